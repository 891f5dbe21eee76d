/*
 * Struts dispatch action whose insertBUG handler does no processing and forwards straight to
 * /mc/close.jsp.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.RunListService;
import com.ixvavex.manualtest.util.ServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 提交BUG Action 
 *
 */
public class BugSubmitAction extends BaseAction {
    private RunListService runListService=ServiceFactory.getRunListService();
    
   
    /**
     * 输入Bug Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward insertBUG(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        // The forward is built from a fixed path, not looked up in the mapping. This target
        // therefore does not depend on the Struts configuration for this action, and nothing is
        // read from the form or request.
        return new ActionForward("/mc/close.jsp");
        
    }
}
