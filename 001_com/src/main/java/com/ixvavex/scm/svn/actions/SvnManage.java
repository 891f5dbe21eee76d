/*
 * Struts dispatch action whose addSVN handler casts the submitted form to SvnForm and returns
 * null, which Struts treats as no forward; a form of another type throws ClassCastException.
 */
package com.ixvavex.scm.svn.actions;

import com.ixvavex.scm.svn.from.SvnForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class SvnManage extends DispatchAction {
	public ActionForward addSVN(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		SvnForm svnForm = (SvnForm)form;
		
		return null;
	}
}
