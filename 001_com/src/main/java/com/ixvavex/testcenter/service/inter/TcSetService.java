/*
 * Declares the test-set service: a tree of groups that hold test sets, the cases added to each
 * set, the components a set or case depends on and their data, input/output argument assignments,
 * run-name checks and run views, and copy, cut and paste of sets. It extends IUserInfoDAO, so any
 * implementation must also supply that interface's members. Ids travel as strings, mostly a
 * project id plus a set, group or case UUID, passed next to a JSONObject request where one is
 * taken. pasteSet and cutSet return String arrays rather than a single String. Every method
 * declares Exception except setSet_Name, setGroup_Name, set_Id, updateSetData and isLeafExit.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.TestSet;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 测试集相关操作
 * 
 */
public interface TcSetService extends IUserInfoDAO {

	/**
	 * 查询分组树
	 */
	public List loadSetTree(String projectId,String username,String roleId)throws Exception;
	
	/**
	 * 添加分组
	 * @param groupName
	 * @return
	 */
	public String addSetGroup(String projectId,String groupName)throws Exception;
	
	/**
	 * 删除分组及其测试集
	 * @param mUUID
	 * @return
	 */
	public String deleteSetGroup(String projectId,String mUUID)throws Exception;
	
	/**
	 * 更新分组
	 */
	public String  updateSetGroup(String projectId,String mUUID,String newGroupName,String m_Uuid)throws Exception ;
	
	/**
	 * 更新测试集(包括移动)
	 * @param set_Id
	 * @param set_Name
	 * @param groupId
	 * @param m_Uuid
	 * @param description
	 * @return
	 */
	public String updateTestSet(String projectId,String set_Id,String set_Name,String groupId,String m_Uuid,String description)throws Exception;
	
	/**
	 * 删除测试集
	 * @param mUUID
	 * @return
	 */
	public String deleteSet(String projectId,String mUUID,String set_Id)throws Exception;
	
	/**
	 * 添加到测试集
	 * @param modelId
	 * @param caseId
	 * @return
	 */
	public String addSetCase(String projectId,String modelId,String caseId)throws Exception;
	
	/**
	 * 查询测试用例事件源
	 */
	public JSONObject queryCaseSourceArg(JSONObject jobj,String caseId)throws Exception;
	
	/**
	 * 查询测试事件参数
	 */
	public JSONObject queryCaseArg(JSONObject jobj,String event_id)throws Exception;
	
	/**
	 * 查询测试集
	 */
	public TestSet querySetSet(String projectId,String caseId,String requestType)throws Exception;
	
	
	/**
	 * 判断RunName是否存在
	 * @return
	 */
	public JSONObject checkRunName(String runName,String projectId)throws Exception;
	
	/**
	 * 查询输入参数赋值
	 */
	public JSONObject queryIOArg(JSONObject jobj,String m_Uuid)throws Exception;
	
	/**
	 * 查询该用例作为依赖的其他用例
	 */
	public JSONObject queryCaseInDepends(JSONObject jobj,String caseUUID) throws Exception;
	
	/**
	 * 新增赋值
	 */
	public JSONObject addIOArg(JSONObject jobj,String projectId)throws Exception;
	
	/**
	 * 删除指定应用到测试集的赋值
	 */
	public JSONObject deleteIOArg(JSONObject jobj,String projectId)throws Exception;
	
	/**
	 * 获取指定测试集的依赖组件
	 */
	public JSONObject queryTestSetDepend(JSONObject jobj,String setId)throws Exception;

	/**
	 * 获取测试集相关信息
	 */
	public JSONObject querySetInfo(String projectId,String setUUID)throws Exception;

	/**
	 * Takes only the project id and no group or set id, so the grouping it returns is not limited
	 * to one group. Like the query methods around it, it declares Exception.
	 */
	public JSONObject getSetByGroup(String projectId)throws Exception;
	
	/**
	 * 获取测试集列表信息
	 */
	public JSONObject queryTestCaseList(JSONObject jobj,String projectId) throws Exception;
	
	/**
	 * 添加指定的依赖组件到测试集
	 */
	public JSONObject addTestSetDepend(JSONObject jobj,String projectId)throws Exception;
	
	/**
	 * 删除测试集指定依赖的组件
	 */
	public JSONObject deleteTestSetDepend(JSONObject jobj,String projectId)throws Exception;
	
	/**
	 * 查询原子组件依赖的所有类关系
	 */
	public JSONObject queryAllDependClazz(JSONObject jobj,String projectId)throws Exception;
	
	/**
	 * 查询测试用例依赖的组件
	 */
	public JSONObject queryCaseDepend(JSONObject jobj,String caseUUID)throws Exception;
	
	/**
	 * 查询测试集的依赖组件数据
	 */
	public JSONObject queryTestSetData(JSONObject jobj,String setUUID)throws Exception;
	
	/**
	 * 查询测试集的依赖组件数据
	 */
	public JSONObject queryTestSetAllData(JSONObject jobj,String setUUID)throws Exception;
	
	/**
	 * 更新测试集的依赖组建数据
	 */
	public JSONObject upadateTestSetData(JSONObject jobj,String setUUID)throws Exception;
	
	/**
	 * 更新测试集的依赖组件数据
	 */
	public JSONObject upadateTestSetAllData(JSONObject jobj,String setUUID)throws Exception;
	
	/**
	 * 加载测试集的基本信息
	 */
	public JSONObject loadSetRunBasicInfo(JSONObject jobj,String setUUID)throws Exception;
	
	/**
	 * 加载树节点的信息
	 */
	public JSONObject loadSetRunTreeInfo(JSONObject jobj,String setUUID)throws Exception;
	
	/**
	 * 获取测试集中的输入输出赋值
	 */
	public JSONObject queryIOAssign(JSONObject jobj,String caseUUID)throws Exception;
	
	/**
	 * 获取测试集中的赋值参数
	 */
	public JSONObject queryTestSetAssign(JSONObject jobj,String setUUID)throws Exception;
	
	/*
	 * 按用例ID获取用例的所有依赖参数
	 */
	public JSONObject queryTestCaseAllArg(JSONObject jobj, String caseUUID) throws Exception;
	

	/*
	 * 获取指定用例的所有输出参数
	 */
	public JSONObject queryTestJalmeVelArg(JSONObject jobj, String caseUUID) throws Exception;
	
	/*
	 * 获取指定用例的入参
	 */
	public JSONObject queryTestCaseInArg(JSONObject jobj,
			String caseId) throws Exception;
	
	/**
	 * 设置测试集名称
	 */
	public void setSet_Name(String set_Name);

	
	/**
	 * 查询分组修改
	 */
	public void setGroup_Name(String group_Name);

	/**
	 * A void setter like setSet_Name and setGroup_Name, declaring no checked exception. Its
	 * parameter is named id, whereas the other methods name the same kind of value set_Id.
	 */
	public void set_Id(String id);

	/**
	 * 修改测试集
	 */
	public String updateSetData(String projectId,String mUUID, String set_Id,String newSetName,String m_Uuid,String description);

	/**
	 * 复制粘贴测试集
	 */
	public String[] pasteSet(String sourceId, String targetId, String mUUID,
			String m_Uuid,String targetSetId,String action)throws Exception;
	
	
	/**
	 * 剪切到测试集
	 */
	public String[] cutSet(String set_Id,String mUUID,String m_Uuid,String module_Id,String retvalue)throws Exception;
	
	
	/**
	 * 判断测试集是否还在分组中存在
	 */
	public Boolean isLeafExit(String mUUID,String set_Id);

}
