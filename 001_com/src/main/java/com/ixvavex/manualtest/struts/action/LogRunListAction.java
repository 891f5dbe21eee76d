/*
 * Struts handlers for the list of test runs of the current project, rendered by mclogrunlist.jsp.
 * readLogRun loads the runs for the project in the session's 'Summary', and selectLogRun filters
 * them with form criteria. Both store a criteria map in the session under 'map'. sortList adds
 * order keys to that map and asks the service for a sorted list, so one of the loaders must run
 * first. changeList only sets the static PageCon.nowpage.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.LogRunListService;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.ixvavex.manualtest.util.PageCon;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 测试计划信息
 * 
 * 
 */
public class LogRunListAction extends BaseAction {
	/**
	 * Static, so all sessions share one counter. An odd count after the increment sorts ascending,
	 * and an even one sorts descending.
	 */
	private static int sortCount=0;
	
	private LogRunListService logrunListService = ServiceFactory.getLogRunListService();
	/**
	 * 读取测试信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readLogRun(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary objSummary=(UserSummary)request.getSession().getAttribute(
		"Summary");
		// Throws NullPointerException if the session has no 'Summary' or the summary has no
		// project id.
		request.setAttribute("logRunList", logrunListService.readLogRunList(objSummary.getProjectID().toString()));
		/**
		 * 保存为排序准备
		 */
		request.getSession().setAttribute("map", new HashMap());
		/**
		 * 当前页数
		 */
		PageCon.nowpage=0;
		return new ActionForward("/mc/mclogrunlist.jsp");
	}
	

    /**
     * 分页查看测试
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
	public ActionForward changeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PageCon.nowpage=Integer.parseInt(request.getParameter("nextpage").toString());
		return new ActionForward("/mc/mclogrunlist.jsp");
	}
	
	/**
	 * 根据条件查询测试
	 */
	public ActionForward selectLogRun(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary objSummary=(UserSummary)request.getSession().getAttribute(
		"Summary");
		// The run-name and plan-name criteria are kept in the session as well as in the criteria
		// map stored below.
		request.getSession().setAttribute("StringRunName",Ixvavex.getUTFString(((LogRunListForm)form).getMap("String-%-runName-%").toString()));
	    request.getSession().setAttribute("StringRunPlanName",Ixvavex.getUTFString(((LogRunListForm)form).getMap("String-%-runPlanName-%").toString()));
	    request.setAttribute("logRunList", logrunListService.selectLogRunList(((LogRunListForm)form).getMapList(),objSummary.getProjectID()));
		request.getSession().setAttribute("map",((LogRunListForm)form).getMapList());
		PageCon.nowpage=0;
		return new ActionForward("/mc/mclogrunlist.jsp");
	}

	
	/**
	 * 根据条件重新排序显示LogRunList
	 */
	public ActionForward sortList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Returns the session, creating one if none exists; the result is not kept.
		request.getSession();
		String sortCase=request.getParameter("case");
		Map map=(Map)request.getSession().getAttribute("map");
		sortCount++;
		if(sortCount%2==0){
			map.put("orderby","desc");
		}else{
			map.put("orderby","asc");
		}
		
		// A null 'case' parameter throws NullPointerException. An unrecognised value leaves
		// 'order' as an earlier sort left it.
		if(sortCase.equals("success")){
			map.put("order", "runSuccessNum");
		}else if(sortCase.equals("fail")){
			map.put("order", "runFailNum");
		}else if(sortCase.equals("time")){
			map.put("order", "runStarttime");
		}
		UserSummary objSummary=(UserSummary)request.getSession().getAttribute(
		"Summary");
		request.setAttribute("logRunList", logrunListService.sortByRunList(map,objSummary.getProjectID()));
		return new ActionForward("/mc/mclogrunlist.jsp");
	}
}
