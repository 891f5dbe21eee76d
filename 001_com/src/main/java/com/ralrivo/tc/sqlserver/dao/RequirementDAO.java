/*
 * Defines a requirement data-access class that meets the IRequirementDAO and StoreAndGetRequirment
 * contracts on top of UserInfoDAO. Every method body here is either empty or returns a fixed null,
 * false or 0. No method reads its arguments, so connections, statements, sessions, streams and
 * project ids pass through untouched and no SQL runs in this class. The class declares no fields
 * of its own, so no state is shared between calls and they may come in any order. Many methods are
 * overloads that differ only in the project id's type or in whether a Connection or Statement is
 * passed; none delegates to another.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.IRequirementDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.lormeria.requirement.RequirementTreeModel;
import com.lormeria.requirement.RequirementTreeNode;
import com.lormeria.requirement.StoreAndGetRequirment;

import java.awt.Component;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Because each contract method is overridden with an empty or constant body, callers using this
 * class get null collections and maps, false checks and level 0 rather than any database results.
 */
public class RequirementDAO extends UserInfoDAO implements StoreAndGetRequirment,IRequirementDAO {

	/**
	 * reqJson, deleteNodeInfo and pstmt are left as they are; the declared Exception is never
	 * thrown, though callers must still catch or declare it to compile.
	 */
	@Override
	public void deleRequirement(JSONObject reqJson, List deleteNodeInfo, Statement pstmt) throws Exception {
		
	}
	/**
	 * returnNames is not appended to, so a caller collecting child names gets its list back
	 * exactly as passed, and the SQLException is never raised.
	 */
	@Override
	public void getAllChild(RequirementTreeNode node, List<String> returnNames, Connection conn,
			String projectId) throws SQLException {
		
	}

	/**
	 * Gives null for every rqid, so a caller that reads the returned node, say for rqid 5, without
	 * a null check throws NullPointerException.
	 */
	public RequirementTreeNode getRequirementTreeNodeById(int rqid, Statement pstmt,
			String projectid) throws Exception {
		return null;
	}

	/**
	 * Returns null, not an empty Vector, whatever node and updateDate are given; iterating the
	 * result unguarded throws NullPointerException.
	 */
	@Override
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Connection conn,
			Integer projectid, String updateDate) throws Exception {
		return null;
	}

	/**
	 * Null here too, so the tree vector cannot be walked without a guard.
	 */
	@Override
	public Vector getTreeVector() {
		return null;
	}

	public List getReqInfo(int rqid, Connection conn, String projectid) throws Exception {
		return null;
	}

	@Override
	public void storeDetailInfoOfRequirement(int id, String detailFormRequirement, Connection conn,
			String projectid) throws Exception {

	}

	/**
	 * The InputStream is neither read nor closed here, so the caller keeps ownership and must
	 * close it; name and size are not checked.
	 */
	@Override
	public void storeRequirementAccessory(int id, InputStream in, String name, int size, Connection conn,
			Integer projectid) throws Exception {

	}

	@Override
	public void deleteRequirementAccessory(int id, Connection conn, String projectid) throws Exception {

	}

	@Override
	public void getRequirementAccessory(Component parentComponent, RequirementTreeNode node, Connection conn,
			String projectid) throws Exception {

	}

	/**
	 * Level is 0 for every rqid and project, negative ids included; the other getlevel overloads
	 * below behave the same.
	 */
	public int getlevel(int rqid, Connection conn, String projectid) throws Exception {
		return 0;
	}

	/**
	 * false for any name, null included, since reqName is never dereferenced.
	 */
	public boolean isReqName(String reqName, Connection conn, String projectid) throws Exception {
		return false;
	}

	public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn, String projectid,
			String userName) throws Exception {
	}

	public void deleteHistoryFromDB(RequirementTreeNode node, Statement pstmt, String date,
			String projectid) throws Exception {
	}

	/**
	 * flag and se are not examined, so no flag value selects a different path.
	 */
	public void updateRequirementToDB(int flag, RequirementTreeNode node, Object se, Connection conn,
			String projectid)throws Exception{
	}

	/**
	 * Declared without a throws clause, so callers need no handler; the result is false for any
	 * scene.
	 */
	@Override
	public boolean updateReqCoverage(Connection conn,Integer projectId,Integer sceneId) {
		return false;
		
	}

	/**
	 * Returns null rather than an empty Map for any parentId and tabName.
	 */
	public Map getRequirementByPrentId(int parentId, String tabName, Connection conn,
			String  projectId) throws Exception {
		return null;
	}
	public Map getSceneByPrentId(int parentId, String tabName, Connection conn, String projectId)
			throws SQLException {
	
		return null;
	}
	/**
	 * One of two addCaseBySceneId overloads, this one taking a table and case name; neither adds
	 * anything.
	 */
	@Override
	public void addCaseBySceneId(String tablename, String casename, Integer sceneId, Connection conn,
			Integer projectId) {
	}
	@Override
	public List<Integer> getCaseCom(Connection conn, Integer caseId, Integer projectId) {
		
		return null;
	}
	@Override
	public boolean checkAllCaseSetByCaseID(Connection conn, Integer caseId, Integer projectId) {
	
		return false;
	}
	@Override
	public List getAllCaseSetBySceneId(Connection conn, String sceneId, String projectId) {
	
		return null;
	}
	@Override
	public List getAllCaseSetIOBySceneId(Connection conn, String sceneId, String projectId) {

		return null;
	}
	@Override
	public List getAllCaseSetDepBySceneId(Connection conn, String sceneId, String projectId) {
	
		return null;
	}
	public String getCaseByRqid(int rqid, Connection conn, String projectId) throws Exception {
		
		return null;
	}
	@Override
	public List<Integer> getSceneCom(Connection con, Integer sceneId, Integer projectId) {
		
		return null;
	}
	@Override
	public void deleteSceneCase(Connection con, Integer sceneId, Integer projectId) {
		
	}
	/**
	 * The caseIds list is not read or changed, so an empty or duplicate-filled list gives the same
	 * outcome.
	 */
	@Override
	public void addCaseBySceneId(List<String> caseIds, Integer sceneId, Connection conn, Integer projectId) {
		
		
	}
	@Override
	public boolean checkSceneBCom(Connection con, Integer sceneId, Integer projectId) {
		
		return false;
	}
	@Override
	public boolean checkSceneBAllCase(Connection con, Integer sceneId, Integer projectId) {
		
		return false;
	}
	/**
	 * modelList is not iterated, so an empty, null or long list all behave the same and no
	 * SQLException arises.
	 */
	@Override
	public void addHistoryByField(Connection conn, List<ReqHistoryModel> modelList) throws SQLException {
		
		
	}
	/**
	 * pkIds is not used to number any rows, and allcaseSets is left unchanged.
	 */
	@Override
	public void addTc_scene_set(Connection con, String sceneId, String projectId, List allcaseSets, int pkIds) {
		
		
	}
	@Override
	public void addTc_scene_set_dep(Connection con, String sceneId, String projectId, List allcaseSets) {
		
		
	}
	@Override
	public void addTc_scene_set_io(Connection con, String sceneId, String projectId, List allcaseSets) {
		
		
	}
	@Override
	public boolean checkAllcaseAndRequirment(Connection con, Integer caseId, Integer sceneId, Integer projectId) {
		
		return false;
	}
	@Override
	public boolean deleteCaseBySceneId(String tableName, Integer projectId, Integer sceneId, Connection con) {
	
		return false;
	}
	/**
	 * Overload without a Connection; it takes no database resource and does nothing for any id.
	 */
	public void deleRequirement(int id, String projectid) {


	}
	@Override
	public void deleteHistoryFromDB(RequirementTreeNode node, String date, String projectId) {
		

	}
	@Override
	public void deleteRequirementAccessory(int reqid, String projectid) {


	}
	@Override
	public void getAllNode(String projectid) {

	}
	public List getReqInfo(int rqid, String projectid) {

		return null;
	}
	@Override
	public List getRequirementAccessory(int reqid, Connection conn, String projectid) {

		return null;
	}
	@Override
	public void storeDetailInfoOfRequirement(int id, String detailFormRequirement, String projectid) {

	}
	public void storeHistoryUpdate(RequirementTreeNode nodetype, int requesttype, String projectid, String userid) {

	}
	public void storeHistoryUpdate(RequirementTreeNode node, int flag, Connection conn, String projectid,
			String username) throws Exception {

	}
	@Override
	public void storeRequirementAccessory(int id, InputStream in, String name, int size, Integer projectid) {

	}
	public void storeTreeNodeToDB(RequirementTreeNode treeNodeModel, String projectid, String User_name) {

	}
	@Override
	public void updateRequirement(RequirementTreeNode node, Connection conn, Integer projectid) throws Exception {

	}
	@Override
	public void updateRequirementStatus(int flag, RequirementTreeNode node, Connection conn) throws Exception {

	}
	public void updateRequirementToDB(int flag, RequirementTreeNode node, Object o, String projectid) {


	}
	@Override
	public void updateRequirementToDB(int flag, RequirementTreeNode node, Object o, Integer projectid) {


	}
	@Override
	public RequirementTreeModel getRequirementTreeModelFromTable(Connection conn, Integer projectid) throws Exception {
		return null;
	}
	@Override
	public Map getRequirementByPrentId(int parentId, String tabName, Integer projectid) throws Exception {
		
		return null;
	}
	/**
	 * The session is not stored in this class, so a later call here sees no effect of it.
	 */
	@Override
	public void setSession(Session session) {
		
		
	}
	public List getReqInfo(int rqid, String projectid, String language) {
		
		return null;
	}
	public int getlevel(int rqid, String project) {
		
		return 0;
	}
	public boolean isReqName(String reqName, String projectid) {
		
		return false;
	}
	
	/**
	 * Connection-taking form of getAllNode; like the String-only override, it has no body.
	 */
	public void getAllNode(Connection conn, String projectid) throws Exception {
		
		
	}

	/**
	 * From here on most overloads take the project id as an Integer; they return the same
	 * constants as their String counterparts, so changing the id type at a call site does not
	 * change the result.
	 */
	public void deleteHistoryFromDB(RequirementTreeNode node, Statement pstmt, String date,
			Integer projectid) throws Exception {
	}

	public RequirementTreeNode getRequirementTreeNodeById(int rqid, Statement pstmt,
			Integer projectid) throws Exception {
		return null;
	}

	public List getReqInfo(int rqid, Connection conn, String projectid, String lang) throws Exception {
		return null;
	}

	public String getCaseByRqid(int rqid, Connection conn, Integer projectId) throws Exception {
		return null;
	}

	public List getReqInfo(int rqid, Connection conn, Integer projectid, String lang) throws Exception {
		return null;
	}

	public Map getRequirementByPrentId(int parentId, String tabName, Connection conn,
			Integer projectid) throws Exception {
		return null;
	}

	public Map getSceneByPrentId(int parentId, String tabName, Connection conn, Integer projectId)
			throws SQLException {
		return null;
	}

	public int getlevel(int rqid, Connection conn, Integer projectid) throws Exception {
		return 0;
	}

	public boolean isReqName(String reqName, Connection conn, Integer projectid) throws Exception {
		return false;
	}

	public void storeHistoryUpdate(RequirementTreeNode node, int flag, Integer projectid, String userName) {

	}

	public void storeHistoryUpdate(RequirementTreeNode node, int flag, Connection conn, Integer projectid,
			String username) throws Exception {

	}

	public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn, Integer projectid,
			String userName) throws Exception {
	}

	public void updateRequirementToDB(int flag, RequirementTreeNode node, Object s, Connection conn,
			Integer projectid) throws Exception {
	}

	public void deleRequirement(int id, Integer projectid) {

	}

	/**
	 * Null Vector for any node and project, matching the Connection-taking override above.
	 */
	public Vector getHistoryUpdate(RequirementTreeNode node, Integer projectid) {
		return null;
	}

	public RequirementTreeModel getRequirementTreeModelFromTable(Integer projectid) throws Exception {
		return null;
	}

	public void storeTreeNodeToDB(RequirementTreeNode node, Integer projectid, String userName) {

	}

	public int getlevel(int rqid, Integer projectid) {
		return 0;
	}

	public boolean isReqName(String reqName, Integer projectid) {
		return false;
	}

	/**
	 * Last getReqInfo overload; like the other five, it returns null.
	 */
	public List getReqInfo(int rqid, Integer projectid, String lang) {
		return null;
	}

}
