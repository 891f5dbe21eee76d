package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface ILockManageService
{
	
	/**
	 * 获取锁列表
	 * @param params
	 * @param type ALL:获取所有锁
	 * @return
	 */
	public JSONObject getLockManage(JSONObject params, String type);

	/**
	 * 根据状态更新锁
	 * @param params
	 * @return
	 */
	public JSONObject upLockManage(JSONObject params);
	
}
