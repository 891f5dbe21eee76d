/*
 * Declares reporting queries for one project across versions, requirements, cases, scene cases,
 * run cases and bugs; every method takes a project id, and most answer with json-lib JSONArray or
 * JSONObject values. Several methods return void and take JSON containers instead, so the caller
 * builds the array or object first and reads it after the call. All methods throw SQLException
 * except getRelatedCaseState, which declares the broader Exception.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IProjectProcess {
    public JSONArray queryVersionAll(Integer projectId) throws SQLException;

    public JSONArray queryPropertyByReq(Integer projectId) throws SQLException;

    /**
     * Takes the property as a key plus a JSONArray of values and returns one JSONObject for the
     * whole set, whereas countReqByPropertyValue below takes a single Integer value.
     */
    public JSONObject countReqByProperty(Integer projectId, Integer versionId, String key, JSONArray value) throws SQLException;

    public JSONArray queryReqByProperty(Integer projectId, JSONArray value) throws SQLException;

    public JSONArray countReqByPropertyValue(Integer projectId, Integer versionId, String category, String key, Integer value) throws SQLException;

    /**
     * Returns nothing, so output reaches the caller only through changes to the passed JSONArray
     * arguments or through side effects; result must be an array the caller keeps.
     */
    public void queryReqByProperty2(Integer projectId, JSONArray value, JSONArray result) throws SQLException;

    public JSONArray queryReqByVersion(Integer projectId, Integer versionId, JSONArray category) throws SQLException;

    public JSONObject countSceneCase(Integer projectId) throws SQLException;

    public JSONObject countSceneCaseBug(Integer projectId) throws SQLException;

    public JSONArray querySceneCase(Integer projectId) throws SQLException;

    public JSONArray querySceneCaseBug(Integer projectId) throws SQLException;

    /**
     * Overloaded by a four-argument countCaseByState further down; Java picks the form by argument
     * count, so the two never collide.
     */
    public JSONObject countCaseByState(Integer projectId, JSONObject caseState) throws SQLException;

    public JSONArray queryCaseByName(Integer projectId, Integer index, String state, JSONObject condition) throws SQLException;

    public JSONObject countRunCaseByState(Integer projectId, Integer userId, Integer groupId, String state) throws SQLException;

    /**
     * caseState is typed Object, so the compiler accepts any value here.
     */
    public JSONObject countCaseByState(Integer projectId, Integer state, Object caseState, JSONObject userIds) throws SQLException;

    public JSONArray queryCaseByState(Integer projectId, Integer state, JSONObject userIds) throws SQLException;

    public JSONObject countCaseBugByState(Integer projectId, Integer state, JSONObject userIds) throws SQLException;

    public void countBugByProperty(Integer projectId, JSONObject category, JSONObject condition) throws SQLException;

    /**
     * 查询需求和用例对应的个数
     *
     * @param projectId
     * @param versionId
     * @param reqId
     */
    public void countReqCase(Integer projectId, Integer versionId, JSONArray reqId) throws SQLException;

    public JSONArray queryReqCaseByState(Integer projectId, Integer versionId, Integer userId) throws SQLException;

    /**
     * Overloaded by a two-argument queryReqCase further down that returns a JSONObject instead of
     * a JSONArray, so dropping userId changes the result type.
     */
    public JSONArray queryReqCase(Integer projectId, Integer versionId, Integer userId) throws SQLException;

    public void queryReqCaseBugByState(Integer projectId, Integer versionId, Integer userId, JSONArray reqId) throws SQLException;

    /**
     * The project id comes second here, after the JSONArray that the void signature leaves as the
     * only way to pass data back apart from side effects.
     */
    public void getBugProperty(JSONArray reqBugCount, Integer projectId) throws SQLException;

    public JSONObject queryBugCategory(Integer projectId) throws SQLException;

    public void queryReqCaseBugByProperty(Integer projectId, Integer versionId, JSONObject bugCount) throws SQLException;

    public JSONArray queryReqCaseBugByPropertyValue(Integer projectId, String key, JSONArray values, JSONObject bugCount) throws SQLException;

    public JSONArray queryCurrentProjectUser(Integer projectId) throws SQLException;

    public JSONObject queryReqCaseBug(Integer projectId, Integer reqId) throws SQLException;

    public JSONObject queryReqRunCase(Integer projectId, Integer reqId) throws SQLException;

    public JSONObject queryReqCase(Integer projectId, Integer reqId) throws SQLException;

    public void queryReqCaseBugPropertyByUser(Integer projectId, Integer reqId, Integer userId, JSONObject bug) throws SQLException;

    /**
     * userId is a String here and in queryReqCaseBugByUser, while other methods take user ids as
     * Integer.
     */
    public JSONArray queryReqCaseByUser(Integer projectId, Integer reqId, String userId) throws SQLException;

    public JSONObject queryReqCaseBugByUser(Integer projectId, Integer reqId, String userId) throws SQLException;

    public JSONArray queryRunCaseUser(Integer projectId, Integer userId, Integer planId, String user) throws SQLException;

    public JSONObject countRunCaseUser(Integer projectId, Integer userId, Integer planId, String user) throws SQLException;

    public JSONObject queryRequirement(Integer projectId, Integer reqId) throws SQLException;

    /**
     * Takes primitive ints, so passing a null Integer fails with a NullPointerException during
     * unboxing at the call site; callers must catch Exception, not just SQLException.
     */
    public JSONObject getRelatedCaseState(int projectId, int caseId) throws Exception;

    public JSONArray queryReqByName(Integer projectId, Integer versionId, String name, String description, String discard) throws SQLException;

    public JSONArray queryBugByName(Integer projectId, String status, JSONArray priority, JSONObject bug, String submitter) throws SQLException;
}
