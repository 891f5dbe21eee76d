/*
 * Deletes the automatic or manual test reports of the current project that match a time range, a
 * user and a run name taken from the submitted form. Both handlers follow the same steps. They
 * resolve the project id from the session, widen the dates to whole days and call the DAO. They
 * then put a success or failure message in the 'info' request attribute and forward to
 * log_mgt.jsp.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.dao.impl.AllrunCaselogDAO;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.ixvavex.manualtest.util.UserSummary;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 测试报告信息
 * 
 */
public class ReportLogAction extends BaseAction {
	private McmRunLogBaseinfoDAO manualDao = new McmRunLogBaseinfoDAO();
	private AllrunCaselogDAO autoDao = new AllrunCaselogDAO();
	
	/**
	 * Falls back to "0" when the summary has no project id; a missing 'Summary' throws
	 * NullPointerException.
	 */
	private String getProjectId(HttpServletRequest request) {
		String projectId = "0";
		UserSummary userinfo = (UserSummary) request.getSession()
				.getAttribute("Summary");
		Integer projectID = userinfo.getProjectID();
		if (projectID != null) {
			projectId = projectID.toString();
		}
		return projectId;
	}
	
	/**
	 * 删除自动测试报告
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteAutoLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String projectId = getProjectId(request);
		// A missing form entry throws NullPointerException from toString.
		String startTime = ((LogRunListForm) form).getMap("startTime").toString();
		String endTime = ((LogRunListForm) form).getMap("endTime").toString();
		String runUser = ((LogRunListForm) form).getMap("runUser").toString();
		String runName = ((LogRunListForm) form).getMap("runName").toString();
		// Empty values stay empty. A start value d becomes 'd 00:00:00' and an end value d becomes
		// 'd 23:59:59', so both boundary days are covered whole.
		if(startTime!=null && !startTime.equals("")){
			startTime += " 00:00:00";
		}
		if(endTime!=null && !endTime.equals("")){
			endTime += " 23:59:59";
		}
		if (autoDao.deleteAutoLog(projectId, startTime, endTime, runUser, runName)) {
			request.setAttribute("info", "删除自动测试报告成功！");
		} else {
			request.setAttribute("info", "删除自动测试报告失败！");
		}
		
		return new ActionForward("/tcreport/log_mgt.jsp");
	}
	
	/**
	 * 删除手工测试报告
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteManualLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String projectId = getProjectId(request);
		String startTime = ((LogRunListForm) form).getMap("startTime").toString();
		String endTime = ((LogRunListForm) form).getMap("endTime").toString();
		String runUser = ((LogRunListForm) form).getMap("runUser").toString();
		String runName = ((LogRunListForm) form).getMap("runName").toString();
		if(startTime!=null && !startTime.equals("")){
			startTime += " 00:00:00";
		}
		if(endTime!=null && !endTime.equals("")){
			endTime += " 23:59:59";
		}
		// This also goes through autoDao, calling its deleteManualLog.
		if (autoDao.deleteManualLog(projectId, startTime, endTime, runUser, runName)) {
			request.setAttribute("info", "删除手工测试报告成功！");
		} else {
			request.setAttribute("info", "删除手工测试报告失败！");
		} 
		return new ActionForward("/tcreport/log_mgt.jsp");
	}
}
