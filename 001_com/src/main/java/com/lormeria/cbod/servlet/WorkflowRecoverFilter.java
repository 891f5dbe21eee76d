/*
 * Filters every request. When the session holds a stepped workflow bean, a bugM.do request whose
 * oper is queryBugDetailBaseInfo or getWorkflowInfo makes it abandon the stepped activity for the
 * user's project. tcNewsTips.do requests never trigger this. The request always continues down the
 * chain afterwards.
 */
package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.jfree.util.Log;

/**
 * 请求bug详细信息时放弃当前会话中已步进的工作流活动
 */

public class WorkflowRecoverFilter implements Filter {

	private FilterConfig config = null;
	public static String path  = null;

	public void destroy() {	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		String uri = httpRequest.getRequestURI();
		// getSession() with no argument creates a session when the request has none.
		WorkflowBean wfBean = (WorkflowBean)httpRequest.getSession().getAttribute("wfBean");
		if(wfBean!=null&&wfBean.getIsStepped()&&!uri.endsWith("tcNewsTips.do")){
			boolean isBugM = uri.endsWith("bugM.do");
			String oper = httpRequest.getParameter("oper");
			if(isBugM&&("queryBugDetailBaseInfo".equals(oper)||
					"getWorkflowInfo".equals(oper))){
				UserSummary userSummary = 
					(UserSummary) httpRequest.getSession().getAttribute("Summary");
				try{
					// Errors are only logged, so a failed abandon never blocks the request.
					wfBean.abandonSteppedActivity(userSummary.getProjectID());
				}catch(Exception ex){
					Log.error(ex.getMessage());
				}
			}
		}
		chain.doFilter(request, response);
	}

	public void init(FilterConfig config) throws ServletException {
		this.config = config;
		// Static, so the last filter initialised sets the real path seen by all users.
		path = config.getServletContext().getRealPath("/");
	}

}
