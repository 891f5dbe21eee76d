/*
 * Struts dispatch action whose changeCaseInfoState handler ignores its form and request and
 * forwards straight to /mc/close.jsp.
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
 * 用例执行情况
 */
public class CaseInfoAction extends BaseAction {

    private RunListService runListService = ServiceFactory.getRunListService();

    /**
     * 返回关闭页面
     */
    public ActionForward changeCaseInfoState(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // A new ActionForward from a literal path is used, not mapping.findForward. The close page
        // is reached whatever forwards the configuration defines.
        return new ActionForward("/mc/close.jsp");
    }

}
