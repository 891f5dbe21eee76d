/*
 * Declares nine role, state and workflow operations, each taking a JSONObject of request
 * parameters and returning a JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * @Describe 角色管理 
 */

public interface RoleManageService {
	
	public JSONObject queryAllRole(JSONObject params);
	
	public JSONObject addRole(JSONObject params);
	
	public JSONObject addState(JSONObject params);
	
	public JSONObject deleteRole(JSONObject params);
	
	public JSONObject deleteState(JSONObject params);
	
	public JSONObject getWorkflow(JSONObject params);
	
	public JSONObject getEachWorkflow(JSONObject params);
	
	/**
	 * Takes only the request JSON, as does createEachWorkflow, so which workflow is built depends
	 * on what params carries.
	 */
	public JSONObject createWorkflow(JSONObject params);
	
	public JSONObject createEachWorkflow(JSONObject params);
	

}
