package com.ixvavex.testcenter.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Every store and update method declares Exception, while the load, return and delete methods
 * declare none. machineId is always an int and userId a String. storeOsInfo and storeSoftWareInfo
 * already receive a patch array, and storeOsPatchInfo and storeSoftPatchInfo also store patch
 * arrays on their own. deleteSystemInfo and deleteSoftInfo both name their parameter systemId.
 */
public interface TcMachineService {
	
	/**
	 * 保存机器的基本信息
	 * @param formData 机器基本信息
	 * @param userId 用户身份标识
	 * @return JSONObject 机器id
	 */
	public JSONObject storeMachineInfo(JSONObject formData, String userId)  throws Exception ;
	
	/**
	 * 保存机器上远程连接信息
	 * @param conInfo  远程连接信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeRemoteConnInfo(JSONArray conInfo, int machineId, String userId)  throws Exception ;

	/**
	 * 保存机器上硬件信息
	 * @param hardWare 硬件信息
	 * @param cm  cmos信息
	 * @param bio  bios信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeHardWareInfo(JSONObject hardWare,JSONArray cm,JSONArray bio,int machineId, String userId)  throws Exception ;
	/**
	 * 保存IP信息
	 * @param ip  IP信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeIpInfo(JSONArray ip, int machineId, String userId)  throws Exception ;
	
	/**
	 * 保存二级IP信息
	 * @param l2Info  二级IP信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeL2Info(JSONArray l2Info, int machineId, String userId)  throws Exception ;
	/**
	 * 保存操作系统信息
	 * @param operationSys  操作系统信息
	 * @param osPatches 操作系统补丁信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeOsInfo(JSONObject operationSys,JSONArray osPatches ,int machineId, String userId)  throws Exception ;
	
	/**
	 * 保存补丁信息
	 * @param osPatches 操作系统补丁信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeOsPatchInfo(JSONArray osPatches, int machineId, String userId)  throws Exception ;
	
	
	/**
	 * 保存软件信息
	 * @param softWareInfo  软件信息
	 * @param softWarePtach 软件补丁信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeSoftWareInfo(JSONObject softWareInfo,JSONArray softWarePtach ,int machineId, String userId)  throws Exception ;
	
	/**
	 * 保存软件补丁信息
	 * @param softPatch  软件补丁信息
	 * @param machineId 机器Id
	 * @param userId  用课身份标识
	 * @return String  返回status
	 */
	public String storeSoftPatchInfo(JSONArray softPatch , int machineId, String userId)  throws Exception ;
	
	/**
	 * 查询机器树形结构
	 * @param projectId 项目ID
	 * @return List 数据结果集
	 */
	public List<Map> loadMachineTree(String projectId);	
	
	/**
	 * 删除机器
	 * @param machineId 机器ID
	 * @return Strng操作结果
	 */
	public String deleteMachineInfo(int machineId);	
	
	/**
	 * 删除机器操作系统
	 * @param systemId 机器ID
	 * @return Strng操作结果
	 */	
	public String deleteSystemInfo(int systemId);
	
	/**
	 * 删除机器软件信息
	 * @param systemId 软件ID
	 * @return String操作结果
	 */	
	public String deleteSoftInfo(int systemId);
	
	/**
	 * 加载机器软件信息列表
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> loadMachineSoft(int machineId);
	
	/**
	 * 加载机器远程连接信息列表
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> loadRemoteConn(int machineId);
	
	
	/**
	 * 加载机器操作系统信息列表
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> loadMachineOs(int machineId);
	
	/**
	 * 加载二级IP地址信息列表
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> loadL2List(int machineId);
	
	/**
	 * 加载操作系统IP地址信息列表
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> loadIpList(int machineId);
	
	/**
	 * 加载操作系统补丁信息列表
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> loadSystemPatch(int machineId);
	
	/**
	 * 加载软件补丁信息列表
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> loadSoftPatch(int machineId);
	
	/**
	 * 返回机器基本信息
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> returnMachineBaseInfo(int machineId);
	
	
	/**
	 * 返回机器硬件信息
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> returnHardWareInfo(int machineId);
	
	/**
	 * 更新机器基本信息
	 * @param formData  表单基本信息
	 * @param userId 用户活动信息
	 * @return JSONObject数据对象
	 */
	public JSONObject upateMachineBaseInfo(JSONObject formData, String userId) throws Exception ;
	
	/**
	 * 更新机器硬件信息
	 * @param formData  表单基本信息
	 * @param userId 用户活动信息
	 * @return JSONObject数据对象
	 */
	public JSONObject updateHardWareInfo(JSONObject formData, String userId) throws Exception ;
	
	/**
	 * 更新机器软件信息
	 * @param formData  表单基本信息
	 * @param userId 用户活动信息
	 * @return JSONObject数据对象
	 */
	public JSONObject updateSoftWareInfo(JSONObject formData, String userId) throws Exception ;
	
	/**
	 * 更新机器操作系统信息
	 * @param formData  表单基本信息
	 * @param userId 用户活动信息
	 * @return JSONObject数据对象
	 */
	public JSONObject updateSystemInfo(JSONObject formData, String userId) throws Exception ;
	
	/**
	 * 返回操作系统信息
	 * @param machineId 机器ID
	 * @return List信息列表
	 */
	public List<Map> returnOperationSysInfo(int machineId);

	/**
	 * Like returnOperationSysInfo, takes an int machineId, returns raw Map rows and declares no
	 * checked exception.
	 */
	public List<Map> returnSoftWareInfo(int machineId);
	
	
	/**
	 * The only method here with no parameters, so its result cannot be narrowed by project or
	 * machine through its arguments.
	 */
	public List<Map> loadResourceGroup();
}
