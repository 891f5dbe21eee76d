package com.ixvavex.testcenter.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * None of these methods declares a checked exception. The request id is an int in
 * storeReuqestResourceInfo, returnRequestInfo and deleteRequestInfo, but a String named formId in
 * queryReqResourceById.
 */
public interface TcRequestEnService {	
	
	/**
	 * 创建请求
	 * @param formData  请求的基本信息
	 * @param userId    用户信息
	 * @return          请求编号
	 */
	public JSONObject storeRequestInfo(JSONObject formData, String userId);
	
	/**
	 * 更新请求信息
	 * @param formData  请求的基本信息
	 * @param userId    用户信息
	 * @return          请求编号
	 */
	public JSONObject updateRequestInfo(JSONObject formData, String userId);
	
	/**
	 * 保存资源信息
	 * @param resInfo            资源信息
	 * @param requId             请求编号
	 * @param RequserId          用户信息
	 * @return                   操作状态
	 */
	public String storeReuqestResourceInfo(JSONArray resInfo, int requId, String RequserId);
	
	/**
	 * 获取请求基本信息
	 * @param requId          请求编号
	 * @return                请求基本信息
	 */
	public List returnRequestInfo(int requId);
	
	/**
	 * 获取所请求列表
	 * @param str          
	 * @return             请求列表信息
	 */
	public List<Map> queryAllRequestList(String str);
	
	/**
	 *  获取所有的环境信息列表，并返回环境列表
	 * @return  环境列表
	 */
	public List<Map> queryAllEnvironment();
	
	/**
	 *   获取请求资源列表
	 * @param formId   请求编号
	 * @return         请求资源
	 */
	public List<Map> queryReqResourceById(String formId);
	
	/**
	 * 删除对应的请求
	 * @param requestId   请求编号
	 * @return      String   执行状态
	 */
	public String deleteRequestInfo(int requestId);
	/**
	 * Takes no arguments, so the user list cannot be narrowed by project through this call.
	 */
	public List loadProjUsersAvaliable();
}
