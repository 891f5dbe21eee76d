/*
 * Declares data-access operations for requirements: Requirement and ReqBean lookups, Integer-keyed
 * attribute maps, filters and their conditions, RequirementTreeNode persistence, history rows,
 * content, locks, and JSON-based handling of points, scenes and users. It extends IUserInfoDAO.
 * Several methods take a java.sql.Connection or Statement from the caller, and some of these sit
 * beside overloads that take neither. Exceptions are uneven: most methods declare SQLException or
 * the broader Exception. Those that declare none are getExistAttributeValue, addSetGuid,
 * deleteHirstory, the two loadReq methods, and the JSONObject-driven methods from loadUsers on,
 * except isTestNameExist.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 需求管理接口，定义需求管理大部分方法
 */
public interface ITcRequirementDAO extends IUserInfoDAO {
	/**
	 * 获取项目下所有需求信息
	 * @return
	 * @throws SQLException
	 */
	Vector<Requirement> getRequirementByPrentId(int projectId, String userName, Integer parentId)throws SQLException;
	
	/**
	 * Returns an int and declares the broad Exception. The overload further down takes a
	 * List<ReqBean> and an extra int, but returns nothing.
	 */
	int addReqAttribute(ReqBean reqModel, Map<Integer, AttriButeProject> attributeMap,int projectId) throws Exception;
	
	Requirement getRequirementById(int parentId, int projectId)throws SQLException;
	
	Vector<Requirement> getRequirementByIdOrName(int projectId, String nameOrId)throws SQLException;

	Requirement getRequirementByName(String reqName, int projectId)throws SQLException;

	/**
	 * 加载运行需求属性信息
	 * @param reqId
	 * @param mproDetailId
	 * @return
	 */
	List<AttriButeValue> getExistAttributeValue(int reqId, int mproDetailId);

	/**
	 * 加载所运行项目需求属性信息
	 * @param reqId
	 * @param mproDetailId
	 * @return
	 * @throws SQLException 
	 */
	Map<Integer, String> getReqAttributeValue(int reqId, int mproDetailId) throws SQLException;
	
	void saveReqAttributeInfo(Requirement requirement, Map<Integer, AttriButeProject> attributeMap,Vector<ReqHistoryModel> historyList) throws SQLException;
	
	public String deleRequirement(int id,String condId,int projectId,List<FileManage> fileManages,String filePath,String strCode, List<String> sub)throws Exception;

	void copyReqPathToCase(int toReqId,int projectId) throws SQLException;
	
	/**
	 * 获取需求关联测试用例状态
	 * @param list
	 * @param reqId
	 * @throws Exception
	 */
	public void getRelatedCaseState(List<Requirement> list,int reqId) throws Exception;

	/**
	 * 上传需求内容
	 * @param pid
	 * @param mproDetailId
	 * @param objectId
	 * @param upfile
	 * @throws Exception
	 */
     public void saveWordReqContent(Integer pid,Integer mproDetailId,Integer objectId,File upfile) throws Exception;
	
	 /**
	  * Takes the same target parameters as saveWordReqContent, but with a String body instead of a
	  * File. getReqContent reads back by pid and mproDetailId only, without objectId.
	  */
	 public void saveReqContent(Integer pid,Integer mproDetailId,Integer objectId,String content) throws Exception;
	
	 public String getReqContent(Integer pid,Integer mproDetailId)throws Exception;

	/**
	 * The three lock methods take and return net.sf.json objects. upLock returns nothing and
	 * declares Exception, while the two lookups declare SQLException.
	 */
	public JSONObject getLock(JSONObject dataJson)throws SQLException;

	public void upLock(JSONObject dataJson)throws Exception;

	public JSONObject getLockByReqId(JSONObject dataJson)throws SQLException;
	
	/**
	 * getAttributeProject and getAttributeColumIndexProject have identical parameters and return
	 * types, so only the method chosen decides which map a caller gets.
	 */
	public Map<Integer, AttriButeProject> getAttributeProject(int mproDetailId,int modelKey) throws SQLException ;

	public Map<Integer, AttriButeProject> getAttributeColumIndexProject(int mproDetailId,int modelKey) throws SQLException ;
	
	/**
	 * Returns void, so its results can only be written into the attributeMap it receives or into
	 * the AttriButeProject values in it.
	 */
	void getReqAttributeValue(Map<Integer, AttriButeProject> attributeMap,Integer createTypeCaseModerl,Integer createCaseModel) throws SQLException;

	Integer addReqFilter(ReqFilter reqFilter, List<ReqFilterCondition> conditions)throws SQLException;

	public void deleteReqFilter(List<ReqFilter> filterList, int mproDetailId,Integer attributeTypeId)throws SQLException;
	
	Vector<ReqFilter> loadReqFilter(Integer mproDetailId,Integer attributeTypeId)throws SQLException;

	Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer pk,Integer mproDetailId)throws SQLException;

	/**
	 * 获取过滤树的大样式
	 * @param filterIds
	 * @param mproDetailId
	 * @return
	 * @throws SQLException 
	 */
	Vector<ReqBean> getRequirementByFilterCondtion(String[] filterIds,
			Integer mproDetailId) throws SQLException;

	/**
	 * Returns void, so its output can only be what it changes in rets or in the ReqBean entries of
	 * tbase, both supplied by the caller.
	 */
	void fillRequirementTree(List<ReqBean> rets, Map<Integer, ReqBean> tbase,
			Integer mproDetailId) throws SQLException ;

	/**
	 * 获取满足条件的树
	 * @param filterId
	 * @param mproDetailId
	 * @return
	 * @throws SQLException
	 */
	Vector<ReqBean> getRequirementTreeMapByTier(List<String> filterId, Integer mproDetailId) throws SQLException;

	boolean isReqNameExist(String reqName, Integer mproDetailId,Integer pid)throws SQLException;

	List<Object[]> loadReqByVersionId(Integer pk, Integer mproDetailId)throws SQLException;

	/**
	 * Moving up or down returns nothing, whereas reqMoveLeft and reqMoveRight hand a JSONObject
	 * back to the caller.
	 */
	void reqMoveUp(JSONObject dataJson)throws SQLException;

	void reqMoveDown(JSONObject dataJson)throws SQLException;

	JSONObject reqMoveLeft(JSONObject dataJson)throws SQLException;
	
	JSONObject reqMoveRight(JSONObject dataJson)throws SQLException;
	
	boolean checkReviewStatus(int id, int condId)throws Exception;
	
	/**
	 * 更新自定义文本节点
	 * @param id
	 * @param node
	 * @param conn
	 * @throws Exception
	 */
	void updateRequirementStatus(int id,RequirementTreeNode node,Connection conn)throws Exception;
	
	/**
	 * 树
	 * @param node
	 * @param nodes
	 * @throws Exception
	 */
	void updateRequirementStatus(RequirementTreeNode node,Vector nodes)throws Exception;

	boolean updateRequirementToDB(RequirementTreeNode node,Vector nodes)throws Exception;

	/**
	 * Takes a caller-supplied Connection and declares Exception. addHistoryByField also takes a
	 * passed Connection but declares only SQLException.
	 */
	void updateRequirement(RequirementTreeNode rNode,Connection conn, Integer userId)throws Exception;
	
	 void addHistoryByField(Connection conn,List<ReqHistoryModel> historys,int mproDetailId) throws SQLException;

	public boolean ishaveReqName(String projectName,Integer mproDetailId) throws Exception;
	
	public boolean isReqName(String reqName,Connection connection,Integer mproDetailId) throws Exception;
	
	/**
	 * There are two overloads. This one takes no Connection and declares SQLException; the next
	 * takes a Connection and declares the broader Exception.
	 */
	void storeTreeNodeToDB(RequirementTreeNode requirementTreeNode,Integer projectId,String userName)throws SQLException;
	
	void storeTreeNodeToDB(RequirementTreeNode requirementTreeNode,Connection conn,Integer projectId,String userName)throws Exception;
	
	/**
	 * 根据项目ID获取所有需求文字版中的用例集GUID
	 * @param mproDetailId
	 * @return
	 * @throws Exception
	 */
	public Vector<String> getAllGroupName(Integer mproDetailId)throws Exception;

	public boolean addSetGuid(TestSet testSet, Vector<String> suitObjId,Integer mproDetailId);
	/**
	 * 查询这个需求下面的场景，通过用例表为用例加上所属的场景名称
	 * @param treeId
	 * @param mproDetailId
	 * @return
	 * @throws Exception
	 */

	List querySceneCase(String treeId, Integer mproDetailId)throws Exception;

	/**
	 * getHistoryUpdate is overloaded. One form takes ids and a String; the other takes a tree node
	 * with a Connection, a project id and a user name. Both return a Vector of String arrays.
	 */
	public Vector<String[]> getHistoryUpdate(int condId,Integer pid,String compNameId)throws Exception;
	
	Vector<String[]> getHistoryUpdate(RequirementTreeNode rNode,Connection connection, Integer mproDetailId,String userName)throws Exception;

	public boolean deleteHirstory(int id, Integer projectId, String hisId);
	
    /**
     * Works through a java.sql.Statement passed in, so it runs on whatever connection that
     * statement belongs to.
     */
    public void deleteHistoryFromDB(RequirementTreeNode node,Statement st,String condId,Integer mappId)throws Exception;

	/**
	 * Returns a raw List, as does querySceneCaseBug below, so callers get no element type and must
	 * cast.
	 */
	List getReqList(int projectId,Integer mproDetailId,String compNameId)throws Exception;
	
	public List querySceneCaseBug(int reqId, int sceneId, int projectId) throws Exception;

	public JSONArray loadUsers(JSONObject dataJson);

	public void addReqAttribute(List<ReqBean> reqModelList, Integer mproDetailId, Map<Integer, AttriButeProject> attributeMap, int comment)throws Exception ;

	JSONArray loadUsePointByRqId(JSONObject dataJson);

	boolean saveUsePoint(JSONObject dataJson);

	boolean isTestNameExist(JSONObject dataJson)throws SQLException;

	boolean addUsePiontToTestPoint(JSONObject dataJson);

	int queryUsePointMaxId(JSONObject dataJson);

	JSONArray loadSceneByRqid(JSONObject dataJson);

	JSONArray loadTestPointByRqId(JSONObject dataJson);

	boolean bingSceneByRqid(JSONObject dataJson);

	boolean saveTestPoint(JSONObject dataJson);

	JSONArray loadTestPointBySceneId(JSONObject dataJson);

	boolean cancelRelateRTPoint(JSONObject dataJson);

	boolean addRelateRTPoint(JSONObject dataJson);

	List<UserTable> queryUserInCurrentProject(int id)throws SQLException;

	/**
	 * loadReqPriotry and loadReqState share the (String propertyCode, int projectId) signature and
	 * return a JSONArray without declaring checked exceptions.
	 */
	JSONArray loadReqPriotry(String propertyCode, int projectId);

	JSONArray loadReqState(String propertyCode, int projectId);


}
