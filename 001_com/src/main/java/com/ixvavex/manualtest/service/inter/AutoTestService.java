package com.ixvavex.manualtest.service.inter;

/**
 * 定义自动化测试结果分析时的业务逻辑
 *
 */
public interface AutoTestService {
	
}
