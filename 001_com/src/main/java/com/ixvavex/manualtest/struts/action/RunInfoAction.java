/*
 * Shows the report of one test run: readRunInfo takes the run id from the form, looks up the run's
 * case information and forwards to mcruninfo.jsp with it in the 'RunInfo' request attribute.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.RunInfoService;
import com.ixvavex.manualtest.struts.form.RunInfoForm;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 读取runInfo信息
 * 
 * 
 */
public class RunInfoAction extends BaseAction {

	private RunInfoService runListService = ServiceFactory.getRunInfoService();

	/**
	 * 查看在某次测试中的测试报告
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readRunInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RunInfoForm objRunInfoForm = (RunInfoForm) form;
		// The id stays a string and is passed through Ixvavex.getUTFString; a missing
		// 'Integer-runID' entry throws NullPointerException.
		request.setAttribute("RunInfo",
				runListService.getCaseInfoByRunID(Ixvavex
						.getUTFString(objRunInfoForm.getMap(
								"Integer-runID").toString())));
		return new ActionForward("/mc/mcruninfo.jsp");
	}



}
