/*
 * Exposes the unlock settings through a lock DAO: getLockManage wraps the DAO result under
 * "lockManageArr", and upLockManage passes the request and its projectId to the DAO. Both answer
 * with a boolean "flag".
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ILockManageDao;
import com.lormeria.cbod.flex.service.inter.ILockManageService;

import java.sql.SQLException;

import net.sf.json.JSONObject;

/**
 * 解锁设置
 * */
public class LockManageServiceImpl implements ILockManageService, IFINALNAME {

	private ILockManageDao lockManageDao = FlexDAOFactory.getInstance()
			.getLockManageDao();

	@Override
	public JSONObject getLockManage(JSONObject paramObj, String lang) {
		JSONObject returnObj = new JSONObject();
		try {
			returnObj.put("lockManageArr", lockManageDao.getLockManage(paramObj, lang));
			returnObj.put("flag", true);
		} catch (SQLException e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject upLockManage(JSONObject paramObj) {
		JSONObject returnObj = new JSONObject();
		try {
			// Only SQLException is caught, so the exception from a missing or non-numeric
			// projectId leaves the method instead of setting flag false.
			Integer projectId = paramObj.getInt("projectId");
			lockManageDao.upLockManage(paramObj, projectId);
			returnObj.put("flag", true);
		} catch (SQLException e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

}
