/*
 * Declares the contract for running test sets. It lists and creates cycles, checks a cycle's set
 * links, sets hand runs and moves through hand test cases, exchanging all of these as
 * net.sf.json.JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

public interface TcSetRunService {

	public net.sf.json.JSONObject getCycleList(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryOtherCycleList(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addNewCycle(net.sf.json.JSONObject json);

	/**
	 * setHandRun and getHandleTestCase take an extra String beside the request, named type here
	 * and string there.
	 */
	public net.sf.json.JSONObject setHandRun(net.sf.json.JSONObject json, String type);

	public net.sf.json.JSONObject setHandRunAll(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject checkCycleRelateSet(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getHandleTestCase(net.sf.json.JSONObject json, String string);

	public net.sf.json.JSONObject getCycleInitiated(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getNextTestCaseInfo(net.sf.json.JSONObject json);

}
