/*
 * Declares the test case service contract. It covers the case tree, dependent components and their
 * IO arguments, reviewers and reviews, groups, cut and paste, and links from cases to
 * requirements, bugs and scenes. It also covers statistics, attributes, Excel import and export
 * settings, and saved filters. Requests and replies are net.sf.json objects, and the imported
 * JSONObject used by the later methods is the same class as the fully qualified name used
 * elsewhere.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface TestCaseService {
	/**
	 * Returns a JSONArray, as do queryTestCaseDepend, queryManualCase, getIOArg, queryComList,
	 * queryDependComData, getCaseAllData, queryReviewer and queryReqReviewItems. Every other
	 * method here returns a JSONObject.
	 */
	public net.sf.json.JSONArray loadCaseTree(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject outportdCaseByTier(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryTestCaseDepend(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject refleshDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryCaseDesignInfo(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryAttributeValue(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addManualCase(net.sf.json.JSONObject json);

	/**
	 * The only method here that takes no JSONObject, keyed instead by a table name and a primitive
	 * int project id. It is also the only one that declares a checked java.sql.SQLException for
	 * callers to handle.
	 */
	public net.sf.json.JSONArray queryManualCase(String tableName, int projectId) throws java.sql.SQLException;

	public net.sf.json.JSONObject addIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray getIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject removeIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryComList(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryDependComData(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray getCaseAllData(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateCaseAllData(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryReviewer(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addReviewer(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject reviewReqItems(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteReview(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryReqReviewItems(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject clearAllReview(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addGroup(net.sf.json.JSONObject json);

	/**
	 * The only method here that takes the acting user beside the request, in a String named
	 * userIds.
	 */
	public net.sf.json.JSONObject removeCaseGroup(net.sf.json.JSONObject json, String userIds);

	public net.sf.json.JSONObject addCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject removeCase(net.sf.json.JSONObject json);

	/**
	 * pasteCase and cutCase are separate calls with the same signature. An interface holds no
	 * instance state, so anything shared between a cut and a paste must travel in the requests or
	 * live in the implementation.
	 */
	public net.sf.json.JSONObject pasteCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject cutCase(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addCaseToReq(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getCaseStatistics(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject caseStatisticsQuery(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject importSceneSteps(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryCaseAttribute(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject saveCaseAttributeInfo(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject clearReqImpact(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getBugCaseInfo(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addCaseToBug(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject saveCaseData(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getChildrenByParentId(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addCaseToScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateCheckPointValue(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getCaseByIdOrName(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getCaseById(net.sf.json.JSONObject json);

	

	/**
	 * saveCaseImportConfig, getCaseImportConfig and the two Excel import methods share the same
	 * JSONObject-in, JSONObject-out shape. No config object appears in the import signatures, so
	 * any saved settings an import uses must be looked up by the implementation.
	 */
	public JSONObject saveCaseImportConfig(JSONObject json);

	public JSONObject getCaseImportConfig(JSONObject json);

	public JSONObject importCaseFromExcel(JSONObject json);

	public JSONObject importCaseFromExcelZip(JSONObject json);

	public JSONObject outCaseToExcel(JSONObject json);

	public JSONObject loadAllUsers(JSONObject json);

	/**
	 * The filter methods mirror the requirement filter operations in TcRequirementService, with
	 * Case in place of Req in each name.
	 */
	public JSONObject addCaseFilter(JSONObject json);

	public JSONObject loadCaseFilter(JSONObject json);

	public JSONObject loadCaseFilterCondtion(JSONObject json);

	public JSONObject deleteCaseFilter(JSONObject json);

	public JSONObject queryCaseByFilterId(JSONObject json);

}
