/*
 * Struts handlers that list the test runs of the current project on mcrunlist.jsp. readRunList
 * loads the project's runs and stores an empty criteria map. selectRunList filters by form
 * criteria and stores those criteria as the map. sortList orders by run add time using that stored
 * map, so a loader must run first. changeList only moves the static PageCon.nowpage.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.RunListService;
import com.ixvavex.manualtest.struts.form.RunListForm;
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

public class RunListAction extends BaseAction {

	/**
	 * An instance field, unlike the static counters in the other list actions. It counts every
	 * sortList call this object handles; odd counts sort ascending and even counts descending.
	 */
	private int sortCount=0;
	
	private RunListService runListService =ServiceFactory.getRunListService();
	
	/**
	 * 读取
	 */
	public ActionForward readRunList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary objSummary=(UserSummary)request.getSession().getAttribute(
				"Summary");
		PageCon.nowpage=0;
		request.setAttribute("allRunInfo", runListService.findAll(Ixvavex
				.getUTFString(objSummary.getProjectID().toString())));
		request.getSession().setAttribute("map", new HashMap());
		return new ActionForward("/mc/mcrunlist.jsp");
	}
	
	/**
	 * 根据不同的条件进行查询
	 */
	public ActionForward selectRunList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RunListForm runlistForm = (RunListForm) form;
		PageCon.nowpage = 0;
		request.getSession().setAttribute("selectedIndex",runlistForm.getMap("Integer-planState"));
		UserSummary objSummary=(UserSummary)request.getSession().getAttribute(
				"Summary");
		request.setAttribute("allRunInfo", runListService.findByProperty(runlistForm.getMapList(),objSummary.getProjectID().toString()));
		request.getSession().setAttribute("map", runlistForm.getMapList());
		return new ActionForward("/mc/mcrunlist.jsp");
	}


	/**
	 * 分页查看测试报告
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
		// A missing or non-numeric 'nextpage' parameter throws an exception.
		PageCon.nowpage=Integer.parseInt(request.getParameter("nextpage").toString());
		return new ActionForward("/mc/mcrunlist.jsp");
	}

    /**
     * 根据实施时间进行排序
     * 
     */
	public ActionForward sortList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Null unless readRunList or selectRunList stored a map earlier; the order keys are added
		// to that session map in place.
		Map map=(Map)request.getSession().getAttribute("map");
		sortCount++;
		if(sortCount%2==0){
			map.put("orderby","desc");
		}else{
			map.put("orderby","asc");
		}
		// The order column is always runAddTime, whatever the request asks for.
		map.put("order", "runAddTime");
		UserSummary objSummary=(UserSummary)request.getSession().getAttribute(
				"Summary");
		request.setAttribute("allRunInfo", runListService.sortByRunList(map,objSummary.getProjectID().toString()));
		return new ActionForward("/mc/mcrunlist.jsp");
	}
}
