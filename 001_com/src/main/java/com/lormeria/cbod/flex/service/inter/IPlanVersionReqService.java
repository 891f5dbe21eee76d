package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IPlanVersionReqService
{

	/**
	 * 根据版本id获取版本下包含的需求
	 * @param params
	 * @return
	 */
	public JSONObject getVersionReq(JSONObject params);
	
	public JSONObject getVersionReqByReqIdAndVersionId(JSONObject params);
	
	public JSONObject getVersionReqByReqId(JSONObject params);
	
	/**
	 * 根据过滤条件获取没有关联的版本
	 * @param params
	 * @return
	 */
	public JSONObject getNotRelateVersion(JSONObject params);
	
	/**
	 * 添加版本关联需求
	 * @param params
	 * @return
	 */
	public JSONObject addVersionReq(JSONObject params);
	
	
	/**
	 * 删除版本关联需求
	 * @param params
	 * @return
	 */
	public JSONObject delVersionReq(JSONObject params);
	
}
