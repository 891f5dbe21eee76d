/*
 * Declares the data-access contract for test cases, extending IUserInfoDAO, without implementing
 * it. Its methods cover the case tree and case groups, dependency components and their argument
 * lists, manual and scene steps with custom attribute values, links from cases to requirements,
 * bugs and scenes, saved case filters and status reports. Many of them pass net.sf.json JSONObject
 * or JSONArray values, or the Allcase, Argument and ManualCase types, and most declare
 * SQLException or Exception. Two methods take a java.sql.Connection from the caller. Three int
 * constants encode the review state of a case as 0, 1 and 2.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.testcenter.FormBean.ManualCase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Anything that implements this interface must also provide every IUserInfoDAO method, so one
 * object serves both the case operations and the user lookups.
 */
public interface ITestCaseDAO extends IUserInfoDAO{
	/**
	 * The dependency methods below take the kind as a plain int type parameter, so callers that
	 * convert from this enum must agree on a mapping, for example by ordinal: DEPEND is 0 and
	 * NOT_DEPEND is 1.
	 */
	public enum DEP_TYPE{
		DEPEND,NOT_DEPEND
	}
    /** 测试用例审核状态--未审核状态 */
    public static final int AUDITING_STATE_PREPARE = 0;
    /** 测试用例审核状态--审核通过状态 */
    public static final int AUDITING_STATE_READY = 1;
    /** 测试用例审核状态--审核不通过状态 */
    public static final int AUDITING_STATE_FINISHED = 2;

	/**
	 * 获得SQL STEP列表
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public JSONArray loadCaseTree(JSONObject obj) throws Exception;
	
	/**
	 * 液面导出用例信息
	 * @param tier			作用层级
	 * @param projectId		项目ID
	 * @return				MAP（KEY-VALUE）；KEY：call, VALUE: iID
	 * @throws SQLException
	 */
	public List<HashMap<String,String>> outportdCaseByTier(Integer tier, String projectId, String format) throws SQLException;
	
	/**
	 * The query criteria arrive inside a JSONObject, so the keys an implementation reads form part
	 * of the contract with callers.
	 */
	public JSONArray queryTestCaseDepend(JSONObject obj) throws SQLException;
	/**
	 * The project is passed twice here, as String projectId and as String currentProjectId, along
	 * with the int type discriminator.
	 */
	public boolean isDepNameExist(String name,String projectId,String currentProjectId,int type) throws SQLException;
	public void addDependCom(Allcase allcase,List<String> userId,List<Argument> variableList) throws SQLException;
	public void updateDependCom(Allcase allcase, String preName,List<String> userId, List<Argument> variableList) throws SQLException;
	/**
	 * Unlike isDepNameExist, currentProjectId is an int here, so callers holding it as a String
	 * must convert it first.
	 */
	public boolean isNeedToLoadComData(String pid,String dep_name,int currentProjectId,int type) throws SQLException;
	public void deleteDependCom(String dep_pid,Integer projectId,List<String> userId) throws SQLException;
	/**
	 * Argument lists arrive as a Map keyed by Integer, not as the single list that addDependCom
	 * and updateDependCom take, so one call can carry lists for several keys.
	 */
	public void refleshDependCom(JSONObject jo,List<String> userId, Map<Integer, List<Argument>> variableList) throws SQLException;
	public void addManualCase(Allcase allcase,List<ManualCase> manualSteps,String selectedUid) throws SQLException; 
	public List<ManualCase> queryManualCase(String selectedUid,int projectId) throws SQLException;
	public List<Argument> getIOArg(String pid,int projectId,int type) throws SQLException;
	public boolean isIOArgNameExist(JSONObject obj) throws SQLException;
	/**
	 * addIOArg and addHandIOArg share their first five parameters and differ only in the last, a
	 * selectedUid String against a Map<String,String>, and both answer with a JSONObject.
	 */
	public JSONObject addIOArg(List<Argument> list,int currentProjectId,int type,String companyDepUserId,int index,String selectedUid) throws SQLException;
	public JSONObject addHandIOArg(List<Argument> list,int currentProjectId,int type,String companyDepUserId,int index,Map<String, String> obj) throws SQLException;
	public Map<String, String> getAllCaseParamsFromDefine(TestSet ts,String selectedUid) throws Exception;
	public void removeIOArg(List<Argument> list,String companyDepUserId,int index,int currentProjectId,int type) throws SQLException;
	/**
	 * The unchecked NumberFormatException is declared next to SQLException, so callers should be
	 * ready to handle it as well.
	 */
	public List<String> queryDependComData(JSONObject jo) throws  NumberFormatException, SQLException ;
	public JSONArray getCaseAllData(String userId,int currentProjectId) throws SQLException;
	public void updateCaseAllData(JSONObject obj) throws SQLException;
	public boolean isGroupExist(int currentProjectID, String selectedUid,String selectedPath,int parentId,int id) throws SQLException;
	public JSONObject addGroup(JSONObject jo) throws Exception;
	public void updateGroup(String path, int id,int parentId) throws SQLException;
	public JSONObject removeCaseGroup(JSONObject jo, String msg) throws Exception;
	public JSONObject addCase(Allcase allcase,String msg) throws SQLException;
	public void updateCase(String name,String desc,String parentName,int isModule,int id) throws SQLException;	
	public JSONObject removeCase(JSONObject jo)throws SQLException;	
	public JSONObject pasteCase(JSONObject jo) throws SQLException;
	public JSONObject cutCase(JSONObject jo) throws SQLException;
	public void addCaseToReq(Integer projectId,Integer reqId,Integer caseId) throws SQLException;
	/**
	 * Both report methods take an untyped Object, so the caller must pass whatever shape the
	 * implementation casts it to.
	 */
	public List<Map<String,String>> getCaseStatistics(Object arr) throws SQLException;//用例状态统计报表的动态列
	public List<Map<String,String>> caseStatisticsQuery(Object arr) throws SQLException;//用例状态统计报表
	/** 获取所有用户名 */
	public List<String> getAllUserName(JSONObject jo) throws SQLException;
	/** 导入场景步骤*/
	public void importSceneSteps(List<ManualCase> list,Allcase allcase, String sceneId) throws SQLException;
	/** 获得自定义输入数据列属性 */
	public List<AttriButeProject> getCaseAttributes(int projectId,int caseId);
	/**
	 * 保存Case到场景中的自定义输入数据列属性值
	 * @param attrName	属性名 
	 * @param version	用例版本 
	 * @param type      属性类型
	 * @param astId	    ASSTEPS表的ID--场景ID
	 * @param scesId	SCENARIOS中的ID--场景步骤的ID
	 * @param atdtId	ATTRIBUTEDEFINITION表中的ID
	 * @param attrVal	属性值 
	 * @return			ASSTEPSDYCOLINFO表中的主键 
	 * @throws SQLException
	 */
	public int saveCaseAttributeInfo(String attrName, String version, String type,
			int astId, int scesId,int atdtId, List<String[]> attrVal) throws SQLException;

	/**
	 * 获得场景步骤的自定义列属性值（Excel导入时使用，必须是倒序排序）
	 * @param astId		ASSTEPS表的ID--场景ID
	 * @param scesId	SCENARIOS中的ID--场景步骤的ID
	 * @return
	 * @throws SQLException
	 */
	public List<ManualCase> getSceneSteps(int astId, int scesId) throws SQLException;	
	/**
	 * 获得Case的自定属性值
	 * @param astId		ASSTEPS表的ID--场景ID
	 * @param scesId	SCENARIOS中的ID--场景步骤的ID
	 * @param atdtId	ATTRIBUTEDEFINITION表中对应的ID
	 * @return			String[]{属性值，属性名，属性版本}
	 * @throws SQLException
	 */
	public  List<String[]> getCaseAttributesValues(int astId, int scesId,int atdtId) throws SQLException;
	
	/**清除旧数据*/
	public void clearReqImpact(Integer projectId,Integer reqId,Integer caseId,String type)throws SQLException;
	
	/**清除旧数据*/
	public void clearReqImpact(List<Integer> s,Integer projectId)throws SQLException;
	
	/**
	 * 获得场景步骤的前置级联执行ID
	 * @param astId 场景步骤的ID
	 * @param scesId 前置步骤的ID（+号下的ID）
	 * @return 执行ID
	 * @throws SQLException
	 */
	public String getScenePrecondition(int astId,int scesId) throws SQLException;
	/**
	 * 用例详细信息
	 * @param selectedUid	
	 * @param currentProjectId
	 * @return 
	 * @throws SQLException
	 */
	public Allcase getCaseById(Integer selectedUid,Integer currentProjectId) throws SQLException;
	/**
	 * 获得BUG的所有关联场景
	 * @param jo
	 * @return 
	 * @throws SQLException
	 */
	public JSONObject getBugCaseInfo(JSONObject jo) throws SQLException;
	/**
	 * 建立bug和场景关联关系
	 * @param bugId			关联bug的ID
	 * @param caseId		关联场景的ID
	 * @param currentProjectId
	 * @throws SQLException
	 */
	public void addCaseToBug(int bugId, int caseId,Integer currentProjectId)throws SQLException;
	/**
	 * 获得动态属性列标题
	 * @param uid			当前项目
	 * @param pro			属性列（GROUP）
	 * @return 动态属性列列表
	 * @throws SQLException
	 */
	public List<Integer> getColumn_Seq(Integer uid,Integer currentProjectId,String pro)throws SQLException;
		
	/**
	 * col_Seq is a String here, while getColumn_Seq returns the sequence numbers as List<Integer>,
	 * so each value has to be converted to text before this call.
	 */
	public String[] getDynAttribute(Integer currentProjectId,String uid,String col_Seq) throws SQLException;
	
	/**
	 * Declares the broad Exception rather than SQLException, so callers must catch Exception.
	 */
	public JSONArray getChildrenByParentId(int currentProjectId,int uid) throws Exception;
	
	public void addCaseToScene(List<Allcase> list,Integer currentProjectId,Integer scenariosId) throws SQLException;
	/**
	 * 对用例检查点的值的更新
	 * @param scenarioId ：场景定义id
	 * @throws SQLException 
	 */
	public void updateCheckPointValue(List<Argument> variableList,String msg,int scenarioId)throws SQLException;
	
	/**
	 * 根据用例id或用例名称查询用例
	 * @param obj
	 * @return
	 * @throws Exception 
	 */
	public JSONArray getCaseByIdOrName(int projectId,String obj) throws Exception;
	
	/**
	 * Neither this method nor getCaseInfo declares a checked exception, and both use the
	 * Connection they receive instead of opening one, so the caller decides when that connection
	 * is closed.
	 */
	public Vector<Map> getRoleCase(Connection conn,Object projectId);	
	
	public TestSet getCaseInfo(String uid,Connection conn,Integer currentProjectId);	
	
	/**
	 * 系统级别：加载所有用户
	 */
	public JSONArray loadAllUsers(JSONObject jo);
	
	/**
	 * 添加常用过滤器信息
	 * @param caseFilter
	 * @param cfcList
	 * @return
	 * 需要返回过滤器主键
	 */
	public Integer addCaseFilter(CaseFilter caseFilter,List<CaseFilterCondition> cfcList);
	
	/**
	 * Filters are returned as a Vector, and their conditions come separately from
	 * queryFilterConditionByFilterId.
	 */
	public Vector<CaseFilter> loadCaseFilter(Integer currentProjectId,Integer userId)throws SQLException ;
	
	public Vector<CaseFilterCondition> queryFilterConditionByFilterId(Integer filter_id,Integer project_id)throws SQLException ;
	
	/**
	 * The int side parameter changes what the deletion targets, and its meaning is set by the
	 * implementation.
	 */
	public void deleteCaseFilter(List<CaseFilter> filters,int side,Integer currentProjectID)throws SQLException ;
	/**
	 * The filter criteria are passed as a String array, and matching cases come back as a Vector
	 * of Allcase.
	 */
	public Vector<Allcase> getCaseByFilterCondtion(String[] ifr,Integer currentProjectID) throws SQLException ;
	public Vector<Allcase> getCaseTreeMapByTier(List<String> indexList,Integer currentProjectID) throws SQLException ;
	/** 获取是否对用例审核进行了控制  -- 审批通过的用例 才可以进行执行  */
	public boolean checkReviewStatus(int caseId,int currentProjectId) throws Exception;
}
