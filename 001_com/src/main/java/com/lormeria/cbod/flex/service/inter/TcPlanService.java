/*
 * Declares the test plan service contract: plans, their cycles, the sets attached to cycles, plan
 * versions, run logs and reports, case and requirement counts, attributes and bug queries. Most
 * operations exchange net.sf.json objects, but getRunLogTestReport2 returns a TcPlanReportBean.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.tcPlan.reportBean.TcPlanReportBean;

import net.sf.json.JSONObject;

public interface TcPlanService {
	public net.sf.json.JSONObject loadPlan(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadCycle(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addPlan(net.sf.json.JSONObject json);

	/**
	 * Takes the acting user as a separate String named userIds; it is the only method here with a
	 * user argument.
	 */
	public net.sf.json.JSONObject deletePlan(net.sf.json.JSONObject json, String userIds);

	public net.sf.json.JSONObject updatePlan(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addPlanCycle(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteCycle(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadSetList(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addSetToCycle(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadCycleSetList(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updatePlanCycle(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteSetFromCycle(net.sf.json.JSONObject json);

	/**
	 * The only method here that declares throws Exception, so callers must handle a checked
	 * exception.
	 */
	public net.sf.json.JSONArray getAllPlanVersion(net.sf.json.JSONObject json) throws Exception;

	public net.sf.json.JSONObject getTestPlanById(net.sf.json.JSONObject json);
	public net.sf.json.JSONObject getRunId(net.sf.json.JSONObject json);

	
	public JSONObject getRunLogInfoByCycleId(JSONObject json);

	/**
	 * getRunLogTestReport and getRunLogTestReport2 take the same kind of request plus a path
	 * string. The first answers with a JSONObject and the second with a TcPlanReportBean, so
	 * callers that need a typed bean use the second.
	 */
	public net.sf.json.JSONObject getRunLogTestReport(net.sf.json.JSONObject json,String path);

	public TcPlanReportBean getRunLogTestReport2(net.sf.json.JSONObject json2,String path);

	public JSONObject loadCycleProcess(JSONObject json);

	public JSONObject countPlanCaseAndReq(JSONObject json);

	public JSONObject countCycleCaseAndReq(JSONObject json);

	public JSONObject queryPlanAttribute(JSONObject json);

	public JSONObject getAttributeValueByReqId(JSONObject json);

	public JSONObject qureyBugByVersion(JSONObject json);

	public JSONObject qureyBug(JSONObject json);
	
	public JSONObject updateCycleIdByBugId(JSONObject json);
	
	
}
