package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.TreeNode;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * Most methods take both a Connection and a taskName. Several also take a second name (taskName1,
 * taskName2, dbName) in a later position, and these are matched by position only.
 */
public interface ITestCaseDAO extends ITestDAO{
	/**
	 * Marks whether a case depends on another.
	 */
	public static enum DEP_TYPE {
		DEPEND,NOT_DEPEND
	}
	/**
	 * getAuditedUsers documents its map values with these same codes (0 prepare, 1 started, 2
	 * finished), so the numbers here must stay in step with it.
	 */
	final static int AUDITING_STATE_PREPARE = 0;  //准备审核
	final static int AUDITING_STATE_READY = 1;   //发起审核
	final static int AUDITING_STATE_FINISHED = 2;  //已审核
	/**
	 * 得到餐数计算器、
	 * @param groupName
	 * @param cnn
	 * @return
	 */
	public int getCasesCount(String groupName,Connection cnn,String taskName);
	
	/**
	 * Takes a TestSet to fill and also returns a TestSet.
	 */
	public TestSet fillTestCase(String caseName, String planName, TestSet testCase, Connection conn, String taskName);
	
	/**
	 * 获取计划计中所有用例集和用例。用例信息为完整信息。
	 * @param planId
	 * @return
	 */
	public Vector initCaseList(int entityDataSource, int planId, Connection conn, String taskName);
	
	/**
	 * 更新用例和用例所属组与需求的关系
	 * @param groupName,caseName,rqid
	 */
	public void updateRqid(String groupName, String caseName, int rqid, Connection conn, String taskName);

	/**
	 *  删除用例和用例所属组与需求的关系
	 */
	public void deleteRqid(String reqId, Connection conn, String taskName);
	
	/**
	 * 需求相关案例查询
	 */
	public Vector getCaseByRqid(Vector caseList, Connection conn, Integer rqid);
	
	/**
	 * 获取用例树关系结构。
	 * @param taskName 测试计划名称
	 * @return 测试用例树形结构关系。每个用例集中的用例，是由对用例所属用例集的关联动态填充。
	 * @throws Exception
	 */
	public Map<SetTreeNode,Vector<TestSet>> getAll(Connection conn, String taskName) throws Exception;
	
	/**
	 * 根据用例集名称获取该用例集下属的用例列表
	 * @param groupName 用例集名称
	 * @return 用例列表。
	 * @throws Exception
	 */
	public TestSet getCaseByGroup(Connection conn, String groupName, String taskName) throws Exception;
	
	/**
	 * 获取该用例的运行者编号列表
	 * @param caseName 用例名称
	 * @return 运行者编号列表。
	 * @throws Exception
	 */
	public Vector<Integer> getCaseRunnerids(String caseName,String planName,Connection conn, String taskName) throws Exception;
	
	/**
	 * 为用例填充树组件角色信息
	 * @param name 用例名称
	 * @throws Exception
	 */
	public void setComponentRole(String name,String planName,Connection conn, String taskName) throws Exception;
	/**
	 * An overload further down takes an extra taskName1 before the Connection. With two String
	 * names in a row, swapping them still compiles.
	 */
	public Vector<Object> getAllExcept(Vector<String> v_DBName, Connection conn, String taskName);
	/**
	 * 添加一个用例分组
	 * @param name 分组名称
	 * @throws Exception
	 */
	
	public boolean addGroup(String name,Connection conn, String taskName) throws Exception;

	/**
	 * 在用例分组下添加一个用例叶节点。
	 * @param name 用例名称
	 * @param leafName 添加的用例名称
	 * @throws Exception
	 */
	public void addLeaf(String parentName,String name,String leafName,Connection conn, String taskName) throws Exception;
	
	/**
	 * 为指定用例添加一个依赖组件。
	 * @param testSet 用例对象
	 * @param component 组件树对象
	 * @throws Exception
	 */
	public void addComponentToCase(TestSet testSet,ComponentTreeNode component,Connection conn, String taskName) throws Exception;

	/**
	 * 为指定用例更新一个依赖组件。
	 * @param testSet 用例对象
	 * @param oldComp 被替换的组件对象
	 * @param newComp 替换组件的对象
	 * @throws Exception
	 */
	public boolean updateComponentInCase(TestSet testSet,ComponentTreeNode oldComp,ComponentTreeNode newComp,Connection conn, String taskName) throws Exception;

	/**
	 * 从用例脚本中删除一个组件。同时从该组件有依赖关系的用例删除对应所有组件。
	 * @param testSet 用例对象
	 * @throws Exception
	 */
	public boolean removeComponentInCase(TestSet testSet,AbstractCase absCase,Connection conn, String taskName) throws Exception;
	/**
	 * 获取用例的手工用例片段。
	 * @param caseName
	 * @return
	 * @throws Exception
	 */
	public ArrayList getManualCase(String caseName,String taskName,Connection conn, String taskName1) throws Exception;
	
	/**
	 * 保存用例手工用例片段。
	 * @param manualCase
	 * @param caseName
	 * @return
	 */
	public boolean saveManualCaseOfCase(ArrayList manualCase,String caseName,String taskName,Connection conn,String taskName1) throws NumberFormatException, SQLException;
	
	/**
	 * Reports its result as a boolean and declares no checked exception, unlike
	 * removeManualCaseOfCase.
	 */
	public boolean removeManualCase(int caseId,String groupName,String caseName, Connection conn, String taskName);
	
	/**
	 * Both this and getCaseInfo look a case up by name with the same arguments.
	 */
	public TestSet getCaseInfoByCaseName(String caseName,Connection conn, String taskName);
	
	public TestSet getCaseInfo(String caseName, Connection conn,String taskName);
	
	/**
	 * 为指定用例更新一个依赖组件。(组件参数拷贝)
	 * @param testSet 用例对象
	 * @param oldComp 被替换的组件对象
	 * @param newComp 替换组件的对象
	 * @throws Exception
	 */
	public boolean updateComponentInCase(TestSet testSet,ComponentTreeNode oldComp,ComponentTreeNode newComp,Vector<Argument> arguments,Connection conn, String taskName) throws Exception;

	/**
	 * Returns a ComponentTreeNode for the named case within the given TestSet.
	 */
	public ComponentTreeNode returnComponentDep(TestSet testSet,String caseName,Connection conn, String taskName);
	
	/**
	 * 根据计划名称获取所有用例集，及用例集下的用例列表
	 * @param taskName 测试计划名称
	 */
	public Map<SetTreeNode,Vector<TestSet>> getAllNode(Connection conn, String groupName, String taskName) throws Exception;
	
	/**
	 * 根据需求表名称和需求表中标识获取用例表中对应的内容
	 * @param deptt_scd
	 * @param rqid
	 * @return
	 */
	public boolean deleteCaseByRq( String deptt_scd, String caseName, int rqid, Connection conn);
	
	/**
	 * Updates a requirement's status by name and reports the result as a boolean.
	 */
	public boolean updateReqStatus(Connection conn, String reqName, String taskName);
	
	// 获得不在计划中的所有用例
	public Vector<Object> getAllExcept(Vector<String> v_DBName, String taskName1, Connection conn, String taskName);
	
	/**
	 *  向计划中添加用例和用例组
	 *  @param groupName
	 *  @param taskName
	 *  @return String 文件的绝对路径
	 */
	public String addGroup(String groupName,String taskName, String flag, JSONObject jsonObj, Connection conn, String dbName ) throws Exception;
	/**
	 * 查找用例的最新RQID
	 */
	public int getNextRQId(Connection conn, String taskName);
	
	/**
	 * Same arguments as addLeaf, but returns a boolean where addLeaf returns nothing.
	 */
	public boolean addLeaf2(String parentName,String name,String leafName,Connection conn, String taskName) throws Exception ;
	//查找快速查找里的用例集节点
	public List<TreeNode> getTreeNode(Connection conn, String planId, String setName, String setId ) throws SQLException ;
	/**
	 * getCaseParentByName() 查找用例所属的用例组及用例组
	 * @param caseName
	 * @return 包含用例组父节点链的字符串
	 */
	public String getCaseParentByName(String caseName, Connection conn, String taskName) throws SQLException ;
	
	/**
	 * fromId and toId are ints, while the group and case are given by name. createUserId is
	 * recorded for the copy.
	 */
	public void copyLeaf(int fromId, int toId, String groupName, String caseName,String taskName, Connection conn, int createUserId) throws Exception;
	
	/**
	 * The copy methods take source and destination case names in that order. Swapping them copies
	 * in the opposite direction.
	 */
	public boolean copyCaseDepend(String srcCaseName,String dstCaseName, Connection conn, int createUserId) throws Exception;
	
	public boolean copyCaseIO(String srcCaseName,String dstCaseName, Connection conn, int createUserId) throws Exception;
	
	public boolean copyManualCase(String srcCaseName,String dstCaseName,String taskName, Connection conn, int createUserId) throws Exception;
	
	/**
	 * Takes a List rather than the ArrayList used by saveManualCaseOfCase. The last String is
	 * named dbName here.
	 */
	public boolean saveManualCaseOfCasex(List manualCase,String caseName,String taskName,Connection conn,String dbName) throws NumberFormatException, SQLException;
	
	/**
	 * Declares no checked exception, so callers cannot tell a failure apart from the result.
	 */
	public List getManualCasex(String caseName,String groupName, Connection conn,String dbName);
	
	public TestSet getManualCaseForPrecondition(String groupName,String caseName, Connection conn,String dbName);
	
	/**
	 * Moves the named case under parentName.
	 */
	public boolean updateCaseParent(String parentName,String name, Connection conn, String taskName) throws Exception;
	
	/**
	 * Maps a scene id to a list of Integer values.
	 */
	public Vector<Integer> getCaseTableNameBySceneId(int sceneId, Connection conn, String taskName) throws SQLException;
	
	/**
	 * element lists the names to remove from groupName.
	 */
	public boolean removeCaseGroup(String caseName,String groupName, List<String> element, Connection conn, String taskName) throws Exception;
	
	/**
	 * taskName and taskName2 are separate String arguments, and only their position tells them
	 * apart.
	 */
	public void updateComponentRole(String caseName,String taskName,Connection conn, String taskName2) throws Exception;
	
	/**
	 * As in updateComponentRole, taskName comes first and taskName2 comes after the Connection.
	 */
	public Map getNoBoundTreeNodeByGroup(String taskName, String groupName, Connection conn, String taskName2) throws Exception;

	/**删除用例的手工用例片段
	 * @param caseId
	 * @param taskName
	 * @param stmt
	 * @throws Exception
	 */
	public boolean removeManualCaseOfCase(String caseId, String taskName,Statement stmt,String taskName2) throws Exception;

	
	/**
	 * 用例被删除前要先删除TestCaseReq表里引用用例表里对应字段的记录
	 */
	public void deleteReqRelationDeletedCase(String name,String tableName,Connection conn,String scene) throws SQLException;
	
	/**审核用例
	 * @param caseName
	 * @param taskName
	 * @param conn
	 * @param taskId
	 */
	public void AuditingCase(String caseName,String taskName,String userName,Connection conn,String taskId) throws Exception;
	
	/**
	 * 用例审核时查找类似getManualCaseForPrecondition
	 */
	public TestSet getManualCaseForPrecondition1(String caseName,Connection conn,String taskName);
	
	/**
	 * 判断用例是否已经被审核
	 * return false 已经审核 true 未审核
	 */
	public boolean caseIsAudited(String caseName,Connection conn,String taskName) throws Exception;
	
	/**
	 * 更新用例前提条件
	 */
	public void updatePrecondition(String caseId,String precondition,Connection conn,String taskName) throws Exception;

	
	//批量增加用例集
	public void addGroupList(RequirementTreeNode node,Connection conn, String taskName)throws SQLException;
	//查找参数的用例集名称是否存在，返回存在的名字（如果输入用例集名称1，2，3如果1和2存在返回1和2）
	@SuppressWarnings("unchecked")
	public void  getExitNodeByReqName(List<String> allName,Connection conn, String taskName)throws SQLException;
	
	
	
	//从用例集中批量删除用例
	@SuppressWarnings("unchecked")
	public String deleteAllSelectedCase(String groupName, String taskName,Connection conn, String taskName2) throws SQLException;
	
	/**
	 *发起用例审核时把用例审核者的信息保存到用例审核表(allcase_review)中
	 * @param toAuditingArr
	 * @param caseId
	 * @param date
	 * @param userId
	 * @param conn
	 */
	public void addUserToAuditing(String[] toAuditingArr,int caseId,Date date,int userId,Connection conn,int entityDataSource) throws SQLException;
	
	/**
	 * 根据用例名称取得用例ＩＤ
	 * @param caseName
	 * @param stmt
	 * @return
	 */
	public Integer getCaseIdByTableName(String caseName, Statement stmt, String taskName)throws SQLException;
	
	/**
	 * 取得审核过该用例的用户
	 * 返回value为：0:准备审核；1：发起审核；2：结束审核
	 * @param caseId
	 * @param conn
	 * @return
	 */
	public Map<String,String> getAuditedUsers(int caseId,Connection conn,int entityDataSource) throws SQLException;
	
	/**
	 * 根据用例ＩＤ取得用户名和内容和父节点信息，用于发邮件
	 * @param caseId
	 * @param conn
	 * @return
	 */
	public String[] getCaseInfoById(int caseId,Connection conn,String duplicateReq_groupName) throws SQLException;
	
	
	/**删除文件映射表中用例相关生成信息，目前只针对生命周期管理
	 * @param caseId
	 * @param taskName
	 * @param stmt
	 * @param belong
	 * @return
	 * @throws SQLException
	 */
	public boolean removeRelationFile(String caseId,String taskName,Statement stmt,String belong) throws SQLException;

	 /**
     * 获得角色对应的用例和用例集的信息
     * @param conn 数据库连接
     * @param role 用户的角色
     * @return 返回角色对应的用例和用例集的信息
     */
    public Vector<Map> getRoleCase( Connection conn, Object role );

   

}
