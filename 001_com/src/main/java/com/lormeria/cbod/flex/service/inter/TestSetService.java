/*
 * Declares the test set service contract: the set tree, dependent cases and components with their
 * IO arguments, case data, groups, cut and paste, and loading sets by group or by parent. Nearly
 * every method exchanges net.sf.json objects, but queryIoArg takes plain arguments and may throw
 * java.sql.SQLException.
 */
package com.lormeria.cbod.flex.service.inter;

public interface TestSetService {
	/**
	 * Several names here repeat methods of TestCaseService with the same signatures: addIOArg,
	 * getIOArg, removeIOArg, queryComList, addGroup, pasteCase and cutCase. They are separate
	 * declarations, and neither interface extends the other.
	 */
	public net.sf.json.JSONArray loadSetTree(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryTestSetDepend(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addDependCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject refleshDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray getIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject removeIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryComList(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryDependComData(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray getCaseAllData(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateCaseAllData(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addGroup(net.sf.json.JSONObject json);

	/**
	 * Takes the acting user in a String named userIds, as the matching method in TestCaseService
	 * does.
	 */
	public net.sf.json.JSONObject removeCaseGroup(net.sf.json.JSONObject json, String userIds);

	public net.sf.json.JSONObject addCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject removeCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject pasteCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject cutCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadSetByGroup(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryDepend(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addCaseDepend(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryCaseArgIo(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadSetByParentId(net.sf.json.JSONObject json);

	/**
	 * Takes a table name and two primitive ints, so neither int can be null, and it declares a
	 * checked SQLException for callers to handle.
	 */
	public net.sf.json.JSONArray queryIoArg(String tableName, int type, int projectId) throws java.sql.SQLException;

}
