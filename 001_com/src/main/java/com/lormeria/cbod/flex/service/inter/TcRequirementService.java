/*
 * Declares the requirement service contract. It covers the requirement tree, attributes, sets,
 * scenes and test points, reviewers and reviews, history, locks, filters, ordering moves and use
 * points. Most operations take a net.sf.json.JSONObject and return a JSONObject or a JSONArray,
 * while a few take plain ids instead.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TcRequirementService {

	/**
	 * The id types are mixed. parentId is a primitive int and cannot be null, versionId is a boxed
	 * Integer that a caller may pass as null, and projectId and nodeId are Strings.
	 */
	public JSONArray getReqByParentId(int parentId, String projectId, Integer versionId, String nodeId);

	public net.sf.json.JSONObject addReq(net.sf.json.JSONObject json);

	public JSONObject addReqAttribute(JSONObject json);

	/**
	 * Keyed only by a boxed Integer folder id, with no JSON request.
	 */
	public JSONArray loadSetGroup(Integer folderId);

	public JSONArray loadSceneByRqIds(JSONObject json);

	public JSONArray queryCaseByScene(JSONObject json);

	public JSONObject createGuidlineSet(JSONObject json);

	public JSONObject saveTestItem(JSONObject json);

	public JSONArray queryTestItem(JSONObject json);

	public JSONArray queryReviewer(JSONObject json);

	/**
	 * addReviewer and clearAllReview take the user id as a separate String. saveReqInfo, deleteReq
	 * and saveReqAttributeInfo take an extra String named only string, and the signature does not
	 * state what it holds.
	 */
	public JSONObject addReviewer(JSONObject json, String userId);

	public JSONObject reviewReqItems(JSONObject json);

	public JSONObject deleteReview(JSONObject json);

	public JSONArray queryReqReviewItems(JSONObject json);

	public JSONObject clearAllReview(JSONObject json, String userId);

	public JSONArray querySceneCase(JSONObject json);

	public JSONObject UnbindCase(JSONObject json);

	public JSONArray loadhistortyInfo(JSONObject json);

	public JSONObject deleteHirstroy(JSONObject json);

	public JSONObject saveReqInfo(JSONObject json, String string);

	public JSONObject deleteReq(JSONObject json, String string);

	public JSONObject queryReqAttribute(JSONObject json);

	public JSONObject getAttributeValueByReqId(JSONObject json);

	public JSONObject saveReqAttributeInfo(JSONObject json, String string);

	public JSONObject copyReqPathToCase(JSONObject json);

	public JSONObject queryReqBugList(JSONObject json);

	/**
	 * saveReqContent and saveWordReqContent take the same request type, while getReqContent reads
	 * content back by two boxed Integer ids rather than a JSON request.
	 */
	public JSONObject saveReqContent(JSONObject json);
	
	public JSONObject saveWordReqContent(JSONObject json);

	public  JSONObject getReqContent(Integer req_Id,Integer projectId);

	public JSONObject CancelCaseImpact(JSONObject json);

	/**
	 * checkLock and upLock receive the user id beside the request, while getLockByReqId receives
	 * only the request.
	 */
	public JSONObject checkLock(JSONObject json, String userId);

	public JSONObject upLock(JSONObject json, String userId);

	public JSONObject getLockByReqId(JSONObject json);

	public JSONObject addReqFilter(JSONObject json);

	public JSONObject deleteReqFilter(JSONObject json);

	public JSONObject loadReqFilter(JSONObject json);

	public JSONObject loadReqFilterCondtion(JSONObject json);

	public JSONObject queryReqByFilterId(JSONObject json);

	public JSONObject checkSetNameIsExist(JSONObject json);

	public JSONObject loadReqByVersionId(JSONObject json);

	public JSONObject getRequirementByIdOrName(JSONObject json);

	public JSONObject getProperty(JSONObject json);

	/**
	 * The four move operations share one signature, so a caller picks the direction by the method
	 * it calls.
	 */
	public JSONObject reqMoveUp(JSONObject json);

	public JSONObject reqMoveDown(JSONObject json);

	public JSONObject reqMoveLeft(JSONObject json);

	public JSONObject reqMoveRight(JSONObject json);

	public JSONObject loadUsers(JSONObject json);

	public JSONObject loadUsePointByRqId(JSONObject json);

	public JSONObject saveUsePoint(JSONObject json);

	public JSONObject addUsePiontToTestPoint(JSONObject json);

	public JSONObject queryUsePointMaxId(JSONObject json);
	
	public JSONObject loadSceneByRqid(JSONObject json);

	public JSONObject loadTestPointByRqId(JSONObject json);

	public JSONObject bingSceneByRqid(JSONObject json);

	public JSONObject saveTestPoint(JSONObject json);

	public JSONObject loadTestPointBySceneId(JSONObject json);

	public JSONObject cancelRelateRTPoint(JSONObject json);

	public JSONObject addRelateRTPoint(JSONObject json);

	public JSONObject queryUserOfProject(JSONObject json);

	public JSONObject loadPriotryAndState(JSONObject json);

	/**
	 * Takes the same JSONObject type as createGuidlineSet under a different parameter name.
	 * getupdateInfo below returns a JSONArray rather than a JSONObject.
	 */
	public JSONObject createGuidlineSet1(JSONObject param);

	public JSONArray getupdateInfo(JSONObject param);

}
