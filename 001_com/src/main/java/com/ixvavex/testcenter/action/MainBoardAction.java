/*
 * Serves the main dashboard's asynchronous JSON requests for task lists, details, notices and
 * batch reviews. Each handler reads the project and user from the session's UserSummary, calls the
 * matching MainBoardService method, and writes the returned JSON straight into the response
 * through writeResponse. It returns null, so Struts does no forward. Each handler starts from an
 * empty JSON object string, and a service exception is caught and replaced by the string of the
 * local jsonObject. Failures outside the inner service call, such as a missing project ID in the
 * summary, propagate to the caller.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.MainBoardService;
import com.ixvavex.testcenter.util.ServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 首页看板Action
 */
public class MainBoardAction extends BaseAction {
	
	/**
	 * Fetched once when the action instance is created, so every request handled by that instance
	 * uses the same service object.
	 */
	protected MainBoardService boardSrv = ServiceFactory.getInstance()
	.getMainBoardService();
	
	
	/**
	 * 查询RQM任务
	 */
	public ActionForward queryRQMTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		// Default body is an empty JSON object, so a null service return still writes "{}".
		String result = new JSONObject().toString();
		UserSummary summary = getUserSummary(request);

			try {
				String id = summary.getProjectID().toString();
		        int userId = summary.getUserID();
				jsonObject = new JSONObject();
			    JSONObject returnJSON = null;
				try {
					// The session's project ID is passed as text together with the numeric user
					// ID; any exception thrown here is caught by the inner catch below.
					returnJSON = boardSrv.queryRQMTask(id,userId);
					if (returnJSON != null) {
						result = returnJSON.toString();
					}
				} catch (Exception e) {
					// jsonObject is still empty at this point, so a failed service call answers
					// with "{}" rather than an error status.
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		// Output goes directly to the response body; returning null tells Struts not to forward to
		// any view.
		writeResponse(response, result);
		return null;
	}
	
	/**
	 * 批量评审RQM
	 */
	public ActionForward batchReviewRQM(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		String result = new JSONObject().toString();
		UserSummary summary = getUserSummary(request);
		// These parameters are copied into the review JSON as they arrive, without checks, and may
		// be absent.
		String status =request.getParameter("status");
		String remark =request.getParameter("remark");
		String detail =request.getParameter("detail");
			try {
				String id = summary.getProjectID().toString();
		        int userId = summary.getUserID();
				jsonObject = new JSONObject();
				jsonObject.put("detail", detail);
				jsonObject.put("status", status);
				jsonObject.put("remark", remark);
				// The reviewer is always the logged-in user taken from the session, never a
				// request parameter.
				jsonObject.put("reviewer", userId);
			    JSONObject returnJSON = null;
				try {
					returnJSON = boardSrv.batchReviewRQM(jsonObject,id);
					if (returnJSON != null) {
						result = returnJSON.toString();
					}
				} catch (Exception e) {
					// Unlike the query handlers, jsonObject is filled here, so on failure the
					// reply echoes the submitted fields, e.g.
					// {"detail":"...","status":"1","remark":"ok","reviewer":5}.
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		writeResponse(response, result);
		return null;
	}

	
	/**
	 * 批量评审用例
	 */
	public ActionForward batchReviewCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		String result = new JSONObject().toString();
		UserSummary summary = getUserSummary(request);
		String status =request.getParameter("status");
		String remark =request.getParameter("remark");
		String detail =request.getParameter("detail");
			try {
				String id = summary.getProjectID().toString();
		        int userId = summary.getUserID();
				jsonObject = new JSONObject();
				jsonObject.put("detail", detail);
				jsonObject.put("status", status);
				jsonObject.put("remark", remark);
				jsonObject.put("reviewer", userId);
			    JSONObject returnJSON = null;
				try {
					// Same request shape as batchReviewRQM, sent to the case review method; a
					// failure echoes the same four fields back.
					returnJSON = boardSrv.batchReviewCase(jsonObject,id);
					if (returnJSON != null) {
						result = returnJSON.toString();
					}
				} catch (Exception e) {
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		writeResponse(response, result);
		return null;
	}
	

	
	/**
	 * 查询RQM详情
	 */
	public ActionForward queryRQMDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		String result = new JSONObject().toString();
		// reqId stays 0 when the parameter is missing; a non-numeric value throws
		// NumberFormatException here, before any try block, so it reaches the caller.
		Integer reqId = 0;
		if(request.getParameter("reqId")!= null)
		reqId= Integer.valueOf(request.getParameter("reqId"));
		UserSummary summary = getUserSummary(request);
		// The session language goes to the service together with the project and requirement IDs.
		String lang = summary.getLang();
			try {
				String id = summary.getProjectID().toString();
				jsonObject = new JSONObject();
			    JSONObject returnJSON = null;
				try {
					returnJSON = boardSrv.queryRQMInfo(id,reqId,lang);
					if (returnJSON != null) {
						result = returnJSON.toString();
					}
				} catch (Exception e) {
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		writeResponse(response, result);
		return null;
	}
	
	/**
	 * 查询用例详情
	 */
	public ActionForward queryCaseDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		String result = new JSONObject().toString();
		// caseId stays 0 when the parameter is missing; a non-numeric value throws outside the try
		// blocks.
		Integer caseId = 0;
		if(request.getParameter("caseId")!= null)
		caseId= Integer.valueOf(request.getParameter("caseId"));
		UserSummary summary = getUserSummary(request);
			try {
				String id = summary.getProjectID().toString();
				jsonObject = new JSONObject();
			    JSONObject returnJSON = null;
				try {
					returnJSON = boardSrv.queryCaseInfo(id,caseId);
					if (returnJSON != null) {
						result = returnJSON.toString();
					}
				} catch (Exception e) {
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		writeResponse(response, result);
		return null;
	}
	
	
	
	/**
	 * 查询用例任务
	 */
	public ActionForward queryCaseTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		String result = new JSONObject().toString();
		UserSummary summary = getUserSummary(request);

			try {
				String id = summary.getProjectID().toString();
		        int userId = summary.getUserID();
				jsonObject = new JSONObject();
			    JSONObject returnJSON = null;
				try {
					returnJSON = boardSrv.queryCaseTask(id,userId);
					if (returnJSON != null) {
						result = returnJSON.toString();
					}
				} catch (Exception e) {
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		writeResponse(response, result);
		return null;
	}
	
	/**
	 * 查询缺陷通知
	 */
	public ActionForward queryBugNotice(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		String result = new JSONObject().toString();
		UserSummary summary = getUserSummary(request);

			try {
				String id = summary.getProjectID().toString();
		        int userId = summary.getUserID();
				jsonObject = new JSONObject();
			    JSONObject returnJSON = null;
				try {
					returnJSON = boardSrv.queryBugNotice(id,userId);
					// There is no null check here: a null result throws NullPointerException,
					// which the catch turns into the same "{}" reply.
					result = returnJSON.toString();
				} catch (Exception e) {
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		writeResponse(response, result);
		return null;
	}
	
	/**
	 * 查询项目通知
	 */
	public ActionForward queryNotice(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	                throws Exception {
		JSONObject jsonObject = null;
		String result = new JSONObject().toString();
		UserSummary summary = getUserSummary(request);

			try {
				String id = summary.getProjectID().toString();
				jsonObject = new JSONObject();
			    JSONObject returnJSON = null;
				try {
					// Project notices are looked up by project ID alone, without the user ID.
					returnJSON = boardSrv.queryNotice(id);
					if (returnJSON != null) {
						result = returnJSON.toString();
					}
				} catch (Exception e) {
					result = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
	

		writeResponse(response, result);
		return null;
	}
	
	
}
