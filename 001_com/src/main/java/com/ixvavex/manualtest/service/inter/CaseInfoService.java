package com.ixvavex.manualtest.service.inter;

/**
 * 用例信息的相关操作
 *
 */
public interface CaseInfoService {
}
