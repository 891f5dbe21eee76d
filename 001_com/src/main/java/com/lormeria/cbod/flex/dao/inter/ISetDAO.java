package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Implementations also supply every IUserInfoDAO method. The AUDITING_STATE values at the end are
 * compile-time constants inlined into callers, so changing one requires every user to be
 * recompiled.
 */
public interface ISetDAO extends IUserInfoDAO {

    /**
     * 依赖类型
     */
    public enum DEP_TYPE {
        /**
         * 存在依赖关系
         */
        DEPEND,
        /**
         * 依赖关系为空
         */
        NOT_DEPEND
    };

    /**
     * 加载测试集树
     * 
     * @return
     * @throws Exception
     */
    public JSONArray loadSetTree(JSONObject jobject) throws Exception;

    /**
     * 查询用例依赖关系
     * 
     * @param jobject
     * @return
     * @throws SQLException
     */
    public JSONArray queryTestSetDepend(JSONObject jobject) throws SQLException;
    
    /**
     * 检查依赖名称是否存在
     * @param name
     * @param depTable
     * @param depTableField
     * @param projectId
     * @return
     * @throws SQLException
     */
    public boolean isDepNameExist(String name, String depTable, String depTableField, int projectId) throws SQLException;
    
    /**
     * 新增测试集
     * @param jobject
     * @return
     * @throws SQLException
     */
    public JSONObject addSetToSet(JSONObject jobject) throws SQLException;
    
    /**
     * 形势用例新增到测试集
     * @param sceneIds
     * @param jobject
     * @return
     * @throws SQLException
     */
    public JSONObject addSceneCaseToSet(List<String[]> sceneIds, JSONObject jobject) throws SQLException;
    
    
	/**
	 * Each String[] in arrList is read by position, so caller and implementation must agree on the
	 * array layout. parentId is a String here, although userId is an Integer.
	 */
	public void addCaseToSetList(List<String[]> arrList, String projectName, String setCategory, String parentId, String caseType, Integer userId, List<String> unSCListNames)
			throws SQLException;
    
    /**
     * 验证分组名称是否相同
     * @param projectId
     * @param groupName
     * @param parentId
     * @param id
     * @param modifyFlag
     * @return
     * @throws SQLException
     */
    public boolean isGroupExist(int projectId, String groupName, String parentId, int id, int modifyFlag) throws SQLException;
    
    /**
     * 新增测试集分组
     * @param jobject
     * @return
     * @throws SQLException
     */
    public JSONObject addGroup(JSONObject jobject) throws SQLException;

    /**
     * 更新分组名称
     * @param groupName
     * @param remark
     * @param groupId
     * @throws Exception
     */
	public void updateGroup(String groupName, String remark, Integer groupId, int projectId) throws Exception;

	/**
	 * 新增shengcheng
	 * @param jobject
	 * @throws Exception
	 */
	public JSONObject addLeaf(JSONObject jobject) throws Exception;
	
	/**
	 * 更新生成
	 * @param remark
	 * @throws Exception
	 */
	public void updateLeaf(String leafId, String remark, Integer version, int projectId) throws Exception;
	
	/**
	 * 删除测试集分组
	 * @throws SQLException
	 */
	public void removeGroup(List<Allcase> groups, int projectId, String purgeFlag) throws SQLException;
	
	/**
	 * 删除测试集叶子
	 * @param projectId
	 * @param id
	 * @throws SQLException
	 */
	public void removeLeaf(String id, String version, int projectId) throws SQLException;
	
	/**
	 * 删除用例依赖
	 * @throws SQLException
	 */
	public void deleteDependCom(String id, Integer version, List<String> remark) throws SQLException;
	
	/**
	 * 刷新依赖组件
	 * @param jobject
	 * @param args
	 * @throws SQLException
	 */
	public void refleshDependCom(JSONObject jobject, List<String> args) throws SQLException;
	
	public boolean isIOArgNameExist(JSONObject jobject) throws SQLException;
	
	/**
	 * 添加输入输出参数
	 * @return
	 * @throws SQLException
	 */
	public JSONObject addIOArg(List<Argument> arr, int tableName, int projectId, String groupId, int version, String category) throws SQLException;
	
	/**
	 * depTableField is an int here but a String in isSetBindCycle and queryExistCaseArgIo.
	 * addIOArg takes the table as an int, so convert the value to suit each call.
	 */
	public List<Argument> getIOArg(String depTable, int depTableField, int projectId) throws SQLException;
	
	/**
	 * 删除输入输出参数
	 * @throws SQLException
	 */
	public void removeIOArg(List<Argument> arr, String depTable, int depTableField, int projectId, int version) throws SQLException;
	
	/**
	 * 用例数据加载
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getCaseAllData(String tableName, int id) throws SQLException;
	
	/**
	 * 更新用例全部数据
	 * @param jobject
	 * @throws SQLException
	 */
	public void updateCaseAllData(JSONObject jobject) throws SQLException;
	
	/**
	 * 查询依赖case数据
	 * @param jobject
	 * @return
	 * @throws SQLException
	 */
	public JSONArray queryDependCaseData(JSONObject jobject) throws SQLException;
	
	public JSONObject pasteCase(JSONObject jobject) throws SQLException;
	
	public JSONObject cutCase(String caseId, String name, int id) throws SQLException;
	
	public JSONObject pasteSet(String id, String name, String parentId, String projectName, int userId) throws SQLException;
	
	/**
	 * Declares Exception, not SQLException, so callers must catch the broader type.
	 * loadSetByParentId does the same.
	 */
	public List<Allcase> loadSetByGroup(String groupId, Integer projectId) throws Exception;
	
	/**
	 * Both cycle checks take the target as an Integer allsetId. This one names the source by a
	 * String depTableField, while isSetGroupBindCycle takes a list of Allcase.
	 */
	public boolean isSetBindCycle(String depTableField, Integer allsetId) throws SQLException;
	
	public boolean isSetGroupBindCycle(List<Allcase> arr, Integer allsetId) throws SQLException;
	
	/**
	 * The two isSetNameExist overloads differ in arity. This one takes three arguments and
	 * declares SQLException; the four-argument one declares no checked exception.
	 */
	public boolean isSetNameExist(String depTable, String setId, Integer projectId) throws SQLException;
	
	public List<Allcase> querySetDependCase(Integer projectId, String sceneName) throws SQLException;
	
	/**
	 * Map values are boxed Integers. get on a missing key returns null, and unboxing that into an
	 * int throws NullPointerException.
	 */
	public Map<String, Integer> getSetRefleshState(String allcaseId, Integer version) throws SQLException;
	
	public void createReqGuid(JSONObject jobject) throws SQLException;
	
	public void addCaseDepend(String depTable, String depName, String field, Integer id) throws SQLException;
	
	/**
	 * 查询依赖组件名
	 * @param field
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> loadDependCom(String field, Integer id) throws SQLException;
	
	/**
	 * 查询用例IO参数
	 * @return
	 * @throws SQLException
	 */
	public List<String> queryCaseArgIo(String table, int category, Integer projectId) throws SQLException;
	
	/**
	 * 查询同一测试集下用例参数
	 * @param depTable
	 * @param depTableField
	 * @param projectId
	 * @param version
	 * @return
	 * @throws SQLException
	 */
	public List<String> queryExistCaseArgIo(String depTable, String depTableField, int projectId, Integer version)
			throws SQLException;
	
	/**
	 * 获取所有分组
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public Vector<String> getAllGroupName(final Connection conn, Integer projectId) throws Exception;
	
	/**
	 * 批量新增测试集叶节点
	 * @throws Exception
	 */
	public void addLeaf(final TestSet set, final Connection conn, Integer userId) throws Exception;
	
	/**
	 * 新建pc用例到set(与sql调换)
	 * @param conn
	 * @param userId
	 * @throws Exception
	 */
	public void addCaseToSet(final TestSet set, final TestSet parentSet,
			final Connection conn, Integer userId) throws Exception;
	
	/**
	 * 提交IO_ARG表到set_args
	 * @param conn
	 * @param userId
	 * @throws Exception
	 */
	public void commitCaseArgToSet(final TestSet set, final TestSet parentSet,
			final Connection conn, Integer userId) throws Exception;
	
	/**
	 * 根据父节点查找所有子节点-group
	 * @return
	 * @throws Exception
	 */
	public List<Allcase> loadSetByParentId(Integer projectId, Integer parentId, String requirementNum) throws Exception;
	
	public boolean isSetNameExist(Integer version, Integer projectId, String parentId, String remark);

	public List<Allcase> getChildGroupAndSet(Integer projectId, Integer version) throws SQLException;
	
	/**
	 * The values are 0, 1 and 2. Compare stored states against these names rather than the
	 * literals.
	 */
	public static final int AUDITING_STATE_PREPARE = 0;
	public static final int AUDITING_STATE_READY = 1;
	public static final int AUDITING_STATE_FINISHED = 2;
}
