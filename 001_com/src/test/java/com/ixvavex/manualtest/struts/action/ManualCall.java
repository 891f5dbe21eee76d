package com.ixvavex.manualtest.struts.action;

import javax.servlet.ServletContext;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.flex.FlexCall;

/** Calls a manualtest action as struts-config maps it (dispatch parameter method, its form bean filled from map(...) parameters). */
final class ManualCall {

    private ManualCall() {
    }

    static MockHttpServletRequest request(MockHttpServletRequest signedIn, String method, String... params) {
        MockHttpServletRequest r = FlexCall.request(signedIn, "x");
        r.removeParameter("oper");
        if (method != null) {
            r.addParameter("method", method);
        }
        for (int i = 0; i < params.length; i += 2) {
            r.addParameter(params[i], params[i + 1]);
        }
        return r;
    }

    /** Runs the action; the form (or null) is filled from the request as Struts populates it. Forward path in getForwardedUrl(). */
    static MockHttpServletResponse run(Action action, String path, ActionForm form, MockHttpServletRequest request) throws Exception {
        if (action.getServlet() == null) {
            action.setServlet(new ActionServlet() {
                @Override
                public ServletContext getServletContext() {
                    return FlexCall.CONTEXT;
                }
            });
        }
        if (form != null) {
            org.apache.commons.beanutils.BeanUtils.populate(form, request.getParameterMap());
        }
        ActionMapping mapping = new ActionMapping();
        mapping.setPath(path);
        mapping.setParameter("method");
        MockHttpServletResponse response = new MockHttpServletResponse();
        ActionForward forward = action.execute(mapping, form, request, response);
        if (forward != null) {
            response.setForwardedUrl(forward.getPath());
        }
        return response;
    }
}
