/*
 * Declares one check that takes request parameters as a JSONObject and returns the result as a
 * JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface EXTExecutorService {
	
	public JSONObject checkRunNameIsExist(JSONObject params);

}
