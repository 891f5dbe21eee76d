/*
 * Declares a record-locking contract: check whether a record is locked, lock it and refresh its
 * time, or release it, each taking and returning JSON.
 */
package com.lormeria.cbod.flex.lock.service.inter;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface ILockService {
	/**
	 * 判断当前是否用件被锁定
	 */
	JSONObject isLock(JSONObject params)throws SQLException;
	
	/**
	 * 锁定该条记录，并更新时间
	 */
	JSONObject lock(JSONObject params)throws Exception;
	
	/**
	 * 解除当前所锁定的记录
	 */
	JSONObject unLock(JSONObject params)throws Exception;
}
