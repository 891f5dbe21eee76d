package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 测试项操作服务类
 * 
 */
public interface TestItemService {

	/** 获取测试项集信息 */
	public JSONObject queryTestItem(String projectId, String milesStoneId) throws TestCenterException;

	/** 添加测试项 */
	public JSONObject addTestItem(JSONObject jobj, String projectId) throws TestCenterException;

	/** 更新测试项 */
	public JSONObject updateTestItem(JSONObject jobj, String projectId) throws TestCenterException;

	/** 删除测试项 */
	public JSONObject deleteTestItem(String projectId, String milestoneUuid, List testItemUuid)
			throws TestCenterException;

}
