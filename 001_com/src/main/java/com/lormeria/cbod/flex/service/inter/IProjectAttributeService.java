/*
 * Declares project attribute operations that all return JSONObject; every method except
 * getAllProject also takes a moduleType String beside the request parameters.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IProjectAttributeService {
	public JSONObject getAllProjectAttribute(JSONObject params,String moduleType);//查询所有属性，返回到前端表格
	
	public JSONObject addProjectAtt(JSONObject params,String moduleType);
	
	public JSONObject updateProjectAtt(JSONObject params,String moduleType);
	
	public JSONObject deleteProjectAtt(JSONObject params,String moduleType);
	
	public JSONObject coyeProjectAttribute(JSONObject params,String moduleType);//用于复制属性
	
	/**
	 * Takes only an Integer module type and no request JSON, so it can be null at the call site.
	 */
	public JSONObject getAllProject(Integer moduleTypeRequirement);	
}
