/*
 * Declares eleven JSONObject-returning operations on attributes and their links to projects; most
 * take a JSONObject of request parameters, while the project lookups take int or Integer ids.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface AttributeService {

	public JSONObject getAllAttribute(JSONObject params);
	
	public JSONObject addAttribute(JSONObject params);
	
	public JSONObject copyAttribute(JSONObject params);
	
	public JSONObject deleteAttribute(JSONObject params);
	
	public JSONObject addAttributeToProj(JSONObject params);
	
	/**
	 * The project id comes as a separate Integer beside params, so unlike the int lookups below it
	 * can be null.
	 */
	public JSONObject getAllProjectAttribute(JSONObject params,Integer projectid);
	
	public JSONObject deleteProjectAttribute(JSONObject params);
	
	public JSONObject getAttributeByProjectId(int projectId, int projectModule);
	
	public JSONObject getAttributeModuleByProjectId(int projectId, int projectModule);
	
	public JSONObject savePrjectAttributeSeq(JSONObject params);
	
	public JSONObject getAllProject(Integer userId);
	
}
