/*
 * Empty implementation of AutoTestService that adds no members or state.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.service.inter.AutoTestService;

public class AutoTestServiceImpl implements AutoTestService {
}
