/*
 * Declares run report operations: most return JSON built from JSON input or plain ids, while
 * findHandRunInfoByCycleOut returns a LogReportForm object instead.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.manualtest.form.LogReportForm;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface McmReportService {

	public JSONObject getReportRunInfo(JSONObject params,String uniqueId);
	
	public JSONArray getReqRunDetail(JSONObject dataObj);
	
	public JSONArray getCaseRunDetail(JSONObject dataObj);
	
	public JSONObject findHandRunInfoByCycle(Integer planId, Integer customMetadataId, String uniqueId);
	
	/**
	 * The only method here returning a form object rather than JSON, and it takes no uniqueId,
	 * unlike findHandRunInfoByCycle.
	 */
	public LogReportForm findHandRunInfoByCycleOut(Integer planId, Integer customMetadataId);
}
