/*
 * Declares the VP and RTIX settings operations implemented by WebServiceServiceImpl: two store new
 * settings from a JSONObject, two take no arguments and return the stored settings.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IWebServiceService {

	public  JSONObject vpServiceConfig(JSONObject params);
	
	public  JSONObject rtixServiceConfig(JSONObject params);
	
	public  JSONObject loadVpConfig();
	
	public  JSONObject loadRtixConfig();
}
