/*
 * Declares the system-configuration service for test-running machines: list, add, delete and
 * update runners, set a per-project running status, and read run parameters.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;
import java.util.Map;

/**
 * 系统参数配置服务类
 * 
 */
public interface TcSystemService {

	/*
	 * 获取所有机器
	 */
	public List getAllRunners();
	/*
	 * 添加测试用例的机器
	 */
	public String addRunners(String address,String ip,String name,String status);
	/*
	 * 删除测试用例的机器
	 */
	public String deleteRunner(String runnerId);
	/**
	 * 更新机器信息
	 */
	public String updateRunner(String name,String ip,String address,String port,String runnerId);
	
	/**
	 * 更新运转状态
	 */
	public String setRunning(String m_Uuid,String status,String projectId,String s_support);
	
	
	/**
	 * Takes no arguments and returns a raw Map, so its keys are fixed only by the implementation.
	 */
	public Map getRunParaInfo();
}
