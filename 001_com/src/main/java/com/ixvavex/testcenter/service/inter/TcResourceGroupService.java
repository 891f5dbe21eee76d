package com.ixvavex.testcenter.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * None of these methods declares a checked exception. queryProjectsByUserId takes userId as an
 * int, while the store and update methods take it as a String. queryAllMachine returns
 * List<Object> instead of the List<Map> used elsewhere.
 */
public interface TcResourceGroupService {
	
	
	/**
	 * 根据用户ID查询所有项目
	 * @return   项目列表
	 */
	public List queryProjectsByUserId(int userId);
	/**
	 * 创建新的资源组基本信息
	 * @param userId   由用户ID生成
	 * @param formData 显示的form表单的数据
	 * @return  资源组id
	 */
	public JSONObject storeResourceGroupInfo(JSONObject formData, String userId);
	
	/**
	 * 更新资源组基本信息
	 * @param userId   创建人ID
	 * @param formData 显示的form表单的数据
	 * @return  资源组id
	 */
	public JSONObject updateResourceGroupInfo(JSONObject formData, String userId);
	
	/**
	 * 更新资源组机器信息
	 * @param resInfo  
	 * @param formId 资源组id
	 * @param RguserId 创建人ID
	 * @return 更新资源组状态标识
	 */
	public String storeResourceMachineInfo(JSONArray resInfo, int formId,
			String RguserId);
	
	/**
	 * 获取资源组信息
	 * @param resId 资源组ID
	 * @return 结果集
	 */
	public List returnResourceGroupInfo(int resId);
	
	/**
	 *   加载资源组所有信息
	 * @return 资源组结果集
	 */
	public List<Map> queryAllResourceGroup(String str);
	
	/**
	 * 获取资源组所有信息
	 * @return 机器集结果集
	 */
	public List<Object> queryAllMachine(String str);
	
	
	/**
	 *   加载资源组所有成员信息
	 * @param rgId 资源组ID
	 * @return 资源组ID查询机器列表
	 */
	public List<Map> loadAllMachByRgID(int rgId);
	
	/**
	 * 删除对应的资源组所有信息
	 * @param    groupId    资源组id
	 * @return   resultInfo  结果信息
	 */
	public String deleteResourceInfo(int groupId);
}
