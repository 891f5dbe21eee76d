package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.form.RunByCaseForm;

/**
 * 定义在执行界面时，对性能数据的一些处理
 *
 */
public interface RunInfoService {
	
	/**
	 * 根据执行的运行ID获得其中用例的相关情况
	 * @param runID
	 * @return
	 */
	public RunByCaseForm getCaseInfoByRunID(String runID);

}
