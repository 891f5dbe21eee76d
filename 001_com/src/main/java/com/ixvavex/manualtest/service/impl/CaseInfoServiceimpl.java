/*
 * Empty implementation of CaseInfoService with no members or state.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.service.inter.CaseInfoService;

public class CaseInfoServiceimpl implements CaseInfoService {

}
