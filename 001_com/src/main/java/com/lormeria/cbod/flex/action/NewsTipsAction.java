/*
 * Returns the bug news for the logged-in user's project and user id as JSON. It adds onLineNum,
 * set to the current size of the static EncodingActionServlet.list.
 */
package com.lormeria.cbod.flex.action;

import com.allarel.struts.controller.EncodingActionServlet;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.INewTipsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewsTipsAction extends BaseAction {
	
	private INewTipsService newTipsService = ServiceFactory.getInstance().getNewsTipsService();
	
	public ActionForward getBugNews(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The UserSummary is read directly from the session attribute Summary instead of through
		// getUserSummary; if that attribute is absent, summary is null and the next line throws
		// NullPointerException.
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("userId", summary.getUserID());
		JSONObject returnObj = newTipsService.getBugNews(param);
		returnObj.put("onLineNum", EncodingActionServlet.list.size());
		writeResponse(response, returnObj.toString());
		return null;
	}

}
