/*
 * Declares environment operations. Saving and updating use JSONObject form data plus a user id,
 * and resources are attached from a JSONArray under an int form id. Lookups by id and listings
 * return List<Map> rows.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TcEnvironmentService {
	public JSONObject storeEnvironmentInfo(JSONObject formData, String userId);
	public JSONObject updateEnvironmentInfo(JSONObject formData, String userId);
	public String storeEnResourceInfo(JSONArray resInfo, int formId, String RguserId);
	public List returnEnviromentInfo(int resId);
	/**
	 * These two overloads differ only by the String argument, which the no-argument form omits.
	 */
	public List<Map> queryAllEnvironment(String str);
	public List<Map> queryAllEnvironment();
	/**
	 * formId is a String here but an int in storeEnResourceInfo.
	 */
	public List<Map> queryEnResourceById(String formId);
	public String deleteEnvironInfo(int enviromentId);
	public List<Map>loadMachHistory(String machineId);
}
