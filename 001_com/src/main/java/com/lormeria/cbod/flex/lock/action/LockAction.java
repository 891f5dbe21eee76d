/*
 * Struts action that answers three edit-lock requests (check, acquire, release) by building the
 * same JSON lock key from the request and session user. It passes that key to the lock service and
 * writes the service's JSON result straight to the response. Each handler returns null, so no
 * forward follows the written body.
 */
package com.lormeria.cbod.flex.lock.action;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.lock.service.inter.ILockService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LockAction extends BaseAction implements IFINALNAME
{
	/**
	 * The service is fetched once from the factory when the action object is created, and all
	 * three handlers share it.
	 */
	private ILockService lockService = DAOFactroy.getInstance().getLockService();
	
	/**
	 * 检查是否可以编辑
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward isLock(ActionMapping mapping, ActionForm form,	HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		 
		JSONObject returnObj = null;
		// The moduleId parameter is passed on as a string; the DAO later reads it with getInt, so
		// it must hold a number.
		String moduleId = request.getParameter("moduleId");
		UserSummary summary = getUserSummary(request);
		JSONObject lockObj = new JSONObject();
		lockObj.put("moduleId", moduleId);
		lockObj.put("projectId", summary.getProjectID());
		lockObj.put("userName", summary.getUserName());
		// The fixed value 2 fills the module column that, together with projectId and moduleId,
		// picks the lock row.
		lockObj.put("module", 2);
		// The reply carries isLock YES only when the row is locked by this same user.
		returnObj = lockService.isLock(lockObj);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 加锁
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward lock(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject returnObj = null;
		String moduleId = request.getParameter("moduleId");
		UserSummary summary = getUserSummary(request);
		JSONObject lockObj = new JSONObject();
		lockObj.put("moduleId", moduleId);
		lockObj.put("projectId", summary.getProjectID());
		lockObj.put("userName", summary.getUserName());
		lockObj.put("module", 2);
		returnObj = lockService.lock(lockObj);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 解锁
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward unLock(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject returnObj = null;
		String moduleId = request.getParameter("moduleId");
		UserSummary summary = getUserSummary(request);
		JSONObject lockObj = new JSONObject();
		lockObj.put("moduleId", moduleId);
		lockObj.put("projectId", summary.getProjectID());
		lockObj.put("userName", summary.getUserName());
		lockObj.put("module", 2);
		// Only the current holder can release the lock; anyone else gets unLock NOT.
		returnObj = lockService.unLock(lockObj);
		writeResponse(response, returnObj.toString());
		return null;
	}

}
