/*
 * Wraps the test-item DAO for one project and requirement, turning string ids into ints and each
 * DAO outcome into a JSON reply. Add, update and delete reply with an "info" key of "success" or
 * "fail", and they catch and log any exception. Query replies with the DAO list under "objList".
 * Update deletes the requirement's items and then adds, so the two DAO calls must run in that
 * order.
 */
package com.ixvavex.testcenter.service.impl;

import com.ixvavex.testcenter.dao.inter.ITestItemDAO;
import com.ixvavex.testcenter.service.inter.TestItemService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TestItemServiceImpl implements TestItemService {// 测试项操作

	/**
	 * Shared by every method and taken from the factory singleton when the service is built.
	 */
	protected ITestItemDAO itemDAO = DAOFactroy.getInstance().getTestItemDAO();
	private Logger log = Logger.getLogger(TestItemServiceImpl.class);

	public JSONObject queryTestItem(String projectId, String reqId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		// Parsed before the try, so a non-numeric id throws NumberFormatException to the caller
		// instead of being logged.
		int proId = Integer.valueOf(projectId);
		int rqmId = Integer.valueOf(reqId);
		try {

			List list = itemDAO.queryTestItem(proId, rqmId);
			objReturn.put("objList", list);
		} catch (Exception e) {
			String message = "queryTestItem is fail " + e.getMessage();
			log.error(message);
		}

		return objReturn;
	}

	public JSONObject addTestItem(JSONObject json, String projectId) throws TestCenterException {
		JSONObject jsonList = new JSONObject();
		try {
			int proId = Integer.valueOf(projectId);
			if (itemDAO.addTestItem(json, proId)) {
				jsonList.put("info", "success");
			} else {
				jsonList.put("info", "fail");
			}
		} catch (Exception e) {
			jsonList.put("info", "fail");
			String message = "addTestItem is fail " + e.getMessage();
			log.error(message);
		}
		return jsonList;
	}

	public JSONObject updateTestItem(JSONObject json, String projectId) throws TestCenterException {// update
																									// 测试项先删除，再加入
		JSONObject jsonList = new JSONObject();
		try {
			int proId = Integer.valueOf(projectId);
			String req = json.getString("reqId");
			int reqId = Integer.valueOf(req);
			// Null ids are passed here, unlike deleteTestItem below. The add runs only if this
			// delete reports true, and a later add failure leaves the delete already done.
			if (itemDAO.deleteTestItem(proId, reqId, null)) {
				if (itemDAO.addTestItem(json, proId)) {
					jsonList.put("info", "success");
				} else {
					jsonList.put("info", "fail");
				}
			} else {
				jsonList.put("info", "fail");
			}
		} catch (Exception e) {
			jsonList.put("info", "fail");
			String message = "updateTestItem is fail " + e.getMessage();
			log.error(message);
		}

		return jsonList;
	}

	public JSONObject deleteTestItem(String projectId, String reqId, List pkIds) throws TestCenterException {
		JSONObject jsonList = new JSONObject();
		try {
			int proId = Integer.valueOf(projectId);
			int rqmId = Integer.valueOf(reqId);
			if (itemDAO.deleteTestItem(proId, rqmId, pkIds)) {
				jsonList.put("info", "success");
			} else {
				jsonList.put("info", "fail");
			}
		} catch (Exception e) {
			jsonList.put("info", "fail");
			String message = "deleteTestItem is fail " + e.getMessage();
			log.error(message);
		}

		return jsonList;
	}

}
