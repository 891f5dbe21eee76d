/*
 * Declares report storage and lookup operations that return JSONObject; some take a userName
 * String and a projectId beside the JSON input.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IReportService {

	public JSONObject saveReport(JSONObject params,String userName);
	
	public JSONObject deleteReport(JSONObject params);
	
	public JSONObject getReportByUserName(JSONObject params);
	//根据报表id与角色id查询报表id关联数据，用作返回
	public JSONObject getReportArr(JSONArray jsonArr, String userName, int projectId,String referenceId);

	/**
	 * Overloads getReportByUserName: this form takes a JSONArray of report ids plus user name and
	 * int project id instead of one JSONObject.
	 */
	public JSONObject getReportByUserName(JSONArray reportIdArr, String userName, int projectId);
}
