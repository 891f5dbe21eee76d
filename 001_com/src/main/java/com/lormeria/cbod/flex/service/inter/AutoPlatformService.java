/*
 * Declares five operations, each taking a JSONObject of request parameters and returning a
 * JSONObject, for requirements, components, component scripts and scenes.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface AutoPlatformService{

	public JSONObject queryRequirement(JSONObject params);
	
	public JSONObject queryComponent(JSONObject params);
	
	public JSONObject loadComponentScript(JSONObject params);
	
	public JSONObject updateScript(JSONObject params);
	
	public JSONObject queryScene(JSONObject params);
	
}
