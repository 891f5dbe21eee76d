/*
 * Struts handlers that load the cases of one test run for mclogcaselist.jsp, filter them by form
 * criteria, sort them and move the page index. selectLogCaseByID takes the run id from a request
 * parameter and stores it in the session, along with the run info, the group list and an empty
 * criteria map. selectLogCase and sortList read the run id back from the session, so one of the
 * two select handlers must run first. sortList also extends the criteria map that a select stored.
 * Every handler except sortList resets or sets the static PageCon.nowpage.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.LogCaseListService;
import com.ixvavex.manualtest.service.inter.LogRunListService;
import com.ixvavex.manualtest.struts.form.LogCaseListForm;
import com.ixvavex.manualtest.util.PageCon;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 读取LogCase信息
 * 
 */
public class LogCaseListAction extends BaseAction {

	/**
	 * Static, so every session shares one counter. Each sortList call increments it, and its
	 * parity picks the direction: the first call gives asc, the second desc, and so on.
	 */
	private static int sortCount = 0;

	private LogRunListService logrunListService = ServiceFactory
			.getLogRunListService();

	private LogCaseListService logCaseListService = ServiceFactory
			.getLogCaseListService();
	
	/**
	 * 根据条件查看某次测试所有Case
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward selectLogCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Throws NullPointerException if no run id is in the session yet, and
		// NumberFormatException if the stored value is not an integer.
		Integer logrunId = Integer.parseInt(request.getSession().getAttribute(
				"logRunId").toString());
		request
				.setAttribute(
						"logCaseList",
						logCaseListService.getLogCaseListByAnyProperty(logrunId,
								((LogCaseListForm) form).getMapList()));
		request.getSession().setAttribute(
				"logCaseGroup",
				Ixvavex.getUTFString(((LogCaseListForm) form).getMap(
						"String-%-logCaseGroupName-%").toString()));
		request.getSession().setAttribute("logState",((LogCaseListForm) form).getMap("Integer-logState"));
		request.setAttribute("logRunInfo", logrunListService
				.getLogRunListByLogRunID(logrunId));
		request.getSession().setAttribute("selectgroup",logCaseListService.getSelectGroup(logrunId));
		// The same criteria map is stored as 'map', and sortList later adds its order keys to it.
		request.getSession().setAttribute("map",
				((LogCaseListForm) form).getMapList());
		request.getSession().setAttribute("logRunInfo",
				logrunListService.getLogRunListByLogRunID(logrunId));
		request.getSession().setAttribute("logRunId", logrunId);
		// PageCon.nowpage is static, so resetting it to 0 sets the first page for every session,
		// not only this one.
		PageCon.nowpage = 0;
		return new ActionForward("/mc/mclogcaselist.jsp");
	}

	/**
	 * 查看某次测试所有Case
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward selectLogCaseByID(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Unlike selectLogCase, the run id comes from the 'logRunId' request parameter and is then
		// written to the session for the later handlers.
		Integer logRunId = Integer.parseInt(request.getParameter("logRunId"));
		request.setAttribute("logCaseList", logCaseListService
				.getLogCaseListAll(logRunId));
		request.setAttribute("logRunInfo", logrunListService
				.getLogRunListByLogRunID(logRunId));
		request.getSession().setAttribute("selectgroup",logCaseListService.getSelectGroup(logRunId));
		request.getSession().setAttribute("logRunId", logRunId);
		request.getSession().setAttribute("logRunInfo",
				logrunListService.getLogRunListByLogRunID(logRunId));
		// An empty criteria map replaces any earlier filter, so a following sortList starts with
		// no filter keys.
		request.getSession().setAttribute("map", new HashMap());
		PageCon.nowpage = 0;
		return new ActionForward("/mc/mclogcaselist.jsp");
	}
	
	/**
	 * 分页查看测试
	 * 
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
		// Only the run info is copied from the session to the request; no case list is set here.
		request.setAttribute("logRunInfo", request.getSession().getAttribute(
				"logRunInfo"));
		// A missing 'nextpage' parameter throws NullPointerException, and a non-numeric one throws
		// NumberFormatException.
		PageCon.nowpage = Integer.parseInt(request.getParameter("nextpage")
				.toString());
		return new ActionForward("/mc/mclogcaselist.jsp");
	}

    /**
     * 根据条件对logCaseList进行排序显示
     */
	public ActionForward sortList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Integer logrunId = Integer.parseInt(request.getSession().getAttribute(
				"logRunId").toString());
		String sortCase = Ixvavex.getUTFString(request.getParameter("case"));
		// The map is null if neither select handler has run. It is changed in place, so the order
		// keys stay in the session for later sorts until a select replaces the map.
		Map map = (Map) request.getSession().getAttribute("map");
		sortCount++;
		if (sortCount % 2 == 0) {
			map.put("orderby", "desc");
		} else {
			map.put("orderby", "asc");
		}
	    // Any other 'case' value leaves 'order' as an earlier sort left it, or absent.
	    if (sortCase.equals("state")) {
			map.put("order", "logState");
		} else if (sortCase.equals("time")) {
			map.put("order", "logCaseStarttime");
		}
		request.setAttribute("logCaseList", logCaseListService.sortByCaseList(
				map, logrunId));
		return new ActionForward("/mc/mclogcaselist.jsp");
	}
}
