/*
 * Handles one dispatch operation, relocation, which reads the "model" request parameter and
 * returns a new ActionForward built from the local href value instead of a mapping's named
 * forward.
 */
package com.allarel.struts.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PageLoadAction extends DispatchAction {
	
	public ActionForward relocation(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String model = request.getParameter("model");
		String href = null;
		return new ActionForward(href);
	}
}
