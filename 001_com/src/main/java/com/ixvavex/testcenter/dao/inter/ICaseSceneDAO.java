/*
 * Declares the data access contract for test scenes: finding them by requirement, module or
 * condition, maintaining them, and linking them to cases, dependent components, input and output
 * arguments, data ports, review items and uploaded files. Most operations take a JSONObject
 * carrying the identifying fields and return JSON, lists or maps, and many declare SQLException so
 * database failures reach the caller. Extending IUserInfoDAO, it also requires that contract from
 * implementers.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.Argument;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** 
 * 脚本管理dao约定.
 */
public interface ICaseSceneDAO extends IUserInfoDAO {
	
	/**
	 * Auditing states are plain int codes 0, 1 and 2, shared by every implementer and caller
	 * through this interface.
	 */
	public static final int AUDITING_STATE_PREPARE = 0;//待审
	public static final int AUDITING_STATE_READY = 1;//审核中
	public static final int AUDITING_STATE_FINISHED = 2;//已审
	List queryReqSceneByReqId(int projectId, int moduleId, String appType);
	JSONArray querySceneByReq(JSONObject reqInfo, int projectId);
	List queryCaseByScene(JSONObject sceneInfo, int projectId);
	/**
	 * Returns a boxed Boolean, so a caller that unboxes it must allow for null.
	 */
	Boolean querySceneName(JSONObject sceneInfo);
	boolean addScene(JSONObject sceneInfo);
	boolean updateScene(JSONObject sceneInfo);
	JSONArray loadSceneUpdateHoistory(JSONObject sceneInfo);
	boolean deleteScene(int moduleId, int sceneId, int[] caseId);
	List queryCaseByCondition(JSONObject moduleInfo,int projectId);
	
	JSONObject addDependCom(JSONObject sceneInfo) throws SQLException;
	JSONObject querySceneDependCom(JSONObject sceneInfo) throws Exception;
	List queryComponentColumns(JSONObject componentInfo) throws SQLException;
	List queryColumnsValue(JSONObject comDefineParam, Map columnIdMap)throws Exception;
	JSONObject removeDependCom(JSONObject sceneInfo)throws SQLException;
	JSONObject createCaseByScene(JSONObject sceneInfo)throws SQLException;
	JSONObject querySenceBaseInfo(JSONObject sceneInfo)throws SQLException;
	JSONObject addManualScene(JSONObject sceneInfo, List arguments)throws SQLException;
	List<Map> queryManualScene(JSONObject sceneInfo)throws SQLException;
	List queryDependComData(JSONObject sceneInfo)throws NumberFormatException, SQLException;
	JSONObject addIOArg(JSONObject sceneIOArgInfo, List<Argument> arguments)throws SQLException;
	List<String[]> getIOArg(JSONObject sceneInfo)throws SQLException;
	boolean isIOArgNameExist(JSONObject sceneIOArgInfo)throws SQLException;
	boolean deleteIOArg(JSONObject sceneIOArgInfo)throws SQLException;
	Map<String, String> getAllParamsFromSceneDefine(JSONObject sceneInfoJson)throws SQLException;
	List getIOAssignByParamName(JSONObject sceneInfoJson)throws SQLException;
	/**
	 * Returns nothing, so the only way it hands data back is by filling the given sceneIODataPorts
	 * array or sceneInfo.
	 */
	void getIODataPort(JSONObject sceneInfo, JSONArray sceneIODataPorts)throws SQLException;
	void removeBindingCols(JSONObject removeBindingInfoJson)throws Exception;
	
	void addUserToAuditing(JSONObject sceneIdentityInfo)throws SQLException;
	Map getAuditedUsers(JSONObject sceneIdentityInfo);
	List querySceneReviewItemsById(JSONObject sceneIdentityInfo);
	List querySceneReviewItems(JSONObject sceneIdentityInfo);
	void reviewReqItems(JSONObject auditInfo)throws Exception;
	void deleteReqItems(JSONObject auditInfo)throws Exception;
	List<String> getCaseIdBySceneId(int projectId,int sceneId);
	
	/**
	 * Files are passed as String maps or lists of them, so field names are agreed between caller
	 * and implementer rather than typed.
	 */
	Map<String, String> getSceneFile(Map<String, String> sceneIdentityInfo)throws SQLException;
	void addUpLoadFile(List<Map<String, String>> uploadFiles)throws SQLException;
	List<Map> getFilebySceneId(Map file)throws SQLException;
	void deleteUpLoadFile(List<Map> uploadFiles)throws SQLException;
	
	void unbindCaseDao(JSONObject sceneInfo)throws SQLException;
	JSONObject loadSceneCaseInfo(JSONObject requestJson)throws SQLException;
	
	JSONObject runScene(JSONObject sceneInfo)throws Exception;
	
	List queryOneCaseByCoverage(JSONObject param, int projectId);
	List queryCaseByCoverage(JSONObject param, int projectId);
	/**
	 * These take an open Connection from the caller, so one caller can pass the same connection
	 * through addCaseSet, addCasetSetDep, deleteCaseReLation and addCaseRelation.
	 */
	void addCasetSetDep(JSONObject jsonparam, Map case_tableName, Connection conn) throws SQLException;
	void addCaseSet(JSONObject jsonparam, Map case_tableName, Connection conn) throws SQLException;
	void deleteCaseReLation(JSONObject jsonparam, Connection conn) throws SQLException;
	/**
	 * Takes project and scene ids as Strings, unlike the int ids used elsewhere in this interface.
	 */
	List<Map<String,String>> getReqRelation(String projectId, String sceneId) throws SQLException;
	void addCaseRelation(JSONObject jsonparam,List<Map<String, String>> relations,int sceneId,Connection conn) throws SQLException;
}
