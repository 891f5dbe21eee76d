package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Extends IUserInfoDAO, so implementations must also provide the inherited methods. The four
 * getTestSet overloads all take Strings and differ only in count, so the number of arguments alone
 * picks which one runs.
 */
public interface TcPlanService extends IUserInfoDAO{
	/**
	 * 加载测试计划
	 * @param projectId 项目ID
	 * @param planId 测试计划ID
	 * @param userId 用户ID
	 * @return 计划树
	 */
	public List loadPlanTree(String projectId, String planId,String userId) ;
	/**
	 * 添加计划
	 * @param planName  测试计划名称
	 * @param projectId 项目ID
	 * @return 测试计划结果，1、成功，0、失败，-1、已存在
	 */
	public String addPlan(String planName, String projectId);
	/**
	 * 删除计划包
	 * @param delIds 删除的计划包ID
	 * @param userId 用户ID
	 * @param projectId 项目ID
	 * @return 删除结果
	 */
	public boolean removePlan(String delIds, String userId, String projectId);
	
	/**
	 * 修改计划包
	 * @param planId 需要更新的包ID
	 * @param updatePlanName 更新后的计划包
	 * @param updatePlanName2 更新参数
	 * @return 测试计划结果，1、成功，0、失败，-1、已存在
	 */
	public String updatePlan(String planId,String updatePlanName, String updatePlanName2);
	public String updateDesc(String planId, String desc, String update);
	
	/**
	 * 获取当前测试包的计划
	 * @param planId 计划ID
	 * @return 需要移除的计划
	 */
	public List getTestSet(String planId);
	
	/**
	 * 获取不存在的测试包
	 * @param planId 计划ID
	 * @param projectId 项目ID
	 * @return 需要移除的计划
	 */
	public List getTestSet(String planId, String projectId);
	
	/**
	 * 获取已经存在的测试包
	 * @param planId 计划ID
	 * @param projectId 项目ID
	 * @return 需要移除的计划
	 */
	public List getTestSet(String planId, String projectId, String userId);
	
	/**
	 * 获取当前测试包的计划
	 * @param planId 计划ID
	 * @param setName 计划名称
	 * @param projectId 项目ID
	 * @param userId 用户ID
	 * @return 需要移除的计划
	 */
	public List getTestSet(String planId, String setName, String projectId, String userId);
	/**
	 * 加载计划
	 * @param planId 计划Id
	 * @param projectId 项目ID
	 * @param isHis 是否加载历史计划
	 * @return  计划值数值集合
	 */
	public List fillPlanSet(String planId, String projectId, String isHis);

	/**
	 * Returns a boolean, while addTestSet beside it returns a String status.
	 */
	public boolean removeTestSet(String planSet, String planId, String nodeId);
	public String addTestSet(String planId, String planName, String projectId, String id);
	/**
	 * 刷新测试包
	 * @param planId  计划ID
	 * @param planSets 测试包ID
	 * @param planTypes 刷新类型
	 * @param userId 用户ID
	 */
    public String refreshPlanSet(String planId, String[] planSets, String[] planTypes, String userId);
	
    public String  updateRemark(String updatePlanId,String strSetName,String purpose );
    
    public String  getPlanByDesc(String planDesc,String purpose );
    
    public List getCaseData(String nodeId, String planId, String plandesc);
    public List getRunLog(String nodeId, String plandesc);
    public Map getRunLogInfo(String cpc, String planId, String logId,String planDesc) ;
    
    public String sendHandRun(String cpl,String nodeId,String planDesc,String infoId);
    public String delSendHandRun(String cpl,String nodeId,String planDesc,String infoId);    
 
    public boolean saveCaseData(String setId,List<String[]> caseDatas,String userId);
    
    /**
     * Takes the set ids as an array; their order in it is the only ordering information the
     * signature carries.
     */
    public boolean saveSetSequence(String[] setIds,String planId,String userId);
    
    public List loadSetRoleList(String setId,String projectId);
    
    public List getAvaliableNodeInfo(String nodeId,String level,String startNodeId,String planId,String projectId);
    /**
     * roles is a two-dimensional String array, so each row's column layout must match what the
     * implementation reads.
     */
    public String addRoleToComponent(String[][] roles,String nodeId,String level,String setId,String planId,String projectId);
    
    public List loadSetSelectedRoles(String nodeId,String level,String setId,String planId);    
    
    public String deleteSetRole(String nodeId,String level,String setId,String planId);
    
    public List querySetList(String setId,String planId);
	/**
	 * 	加载测试包
	 * @param planSub 计划子项
	 * @param setName 测试包名称
	 * @param subId 子项ID
	 * @return 测试包列表
	 */
	public List getCaseDataByName(String planSub, String setName, String subId);
	
	/**
	 * 测试包参数
	 */
	public JSONObject addIOArg(JSONObject params, String userId, String subId);
	/**
	 * planId is an int here and in deleteIOArg, while addIOArg has no separate planId parameter.
	 */
	public JSONObject queryIOArg(int planId, String userId, String subId);
	public String deleteIOArg(String[][] args, String planSub, int planId, String subId);
}
