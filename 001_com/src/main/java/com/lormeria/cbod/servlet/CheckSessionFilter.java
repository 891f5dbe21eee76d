package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.UserSummary;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Filter to validate user identity.
 *
 */
public class CheckSessionFilter implements Filter {
	private static final transient Logger log = Logger.getLogger(CheckSessionFilter.class);

	/** The filter config object */
	private FilterConfig config = null;
	private static final int GO_TO_ORIGINAL_PAGE 	= 0;
	private static final int GO_TO_LOGIN_PAGE 		= 1;
	private static final int GO_TO_FORBIDDEN_PAGE 	= 2;
	private static final int GO_TO_SESSION_OUT_PAGE = 3;
	private static final int GO_TO_LOGOUT_PAGE 		= 4;

	/**
	 * do filter.
	 * Lets login and public pages through; other requests without a valid session get a "gotoLogin" JSON answer.
	 * @param request 	ServletRequest object
	 * @param response 	ServletResponse object
	 * @param chain 	FilterChain object
	 * @exception IOException 		 If an I/O error occurs
	 * @exception ServletException   If an error occurs
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;		
		
		try {
			int nextActionToPerform = GO_TO_LOGIN_PAGE;
			
			
			// If you are logging in or no valid session exists.
			if (isLoginSubmit(httpRequest) || !validateSession(httpRequest, httpResponse)) {
				// Session out, relogin
				if (isLoginSubmit(httpRequest)) {// If you are logging in, then continue to your form action.
					chain.doFilter(httpRequest, httpResponse);// pass through filter to LoginAction
					return;
				} else if (isLoginPage(httpRequest)||isForbiddenPage(httpRequest)||isFileManage(httpRequest)) {
					nextActionToPerform = GO_TO_ORIGINAL_PAGE;
				} else {
					nextActionToPerform = GO_TO_LOGIN_PAGE;
				}

				// no session: remove the client's page data
				HttpSession session = httpRequest.getSession(false);
				if (session == null) {
					PageForm form = new PageForm();
					form.removeClient(httpRequest);
				}

			} else if (isLogoutSubmit(httpRequest)) {
				// Log out.
				nextActionToPerform = GO_TO_LOGOUT_PAGE;
			} else if (isChangeProject(httpRequest)) {
			    // Change project.
			    nextActionToPerform = GO_TO_ORIGINAL_PAGE;
			}  else {
				// Normal request,continue with action mapping.
				nextActionToPerform = GO_TO_ORIGINAL_PAGE;
			}

			// forward
			switch (nextActionToPerform) {
			case GO_TO_ORIGINAL_PAGE: 
				chain.doFilter(httpRequest, httpResponse);
			break;
			case GO_TO_LOGIN_PAGE:
				if (log.isDebugEnabled())
					log.debug("User accessing " + httpRequest.getRequestURL() + ". Redirected to login page");
				JSONObject json = new JSONObject();
				json.put("flag", false);
				json.put("errorInfo", "gotoLogin");
				writeResponse(httpResponse, json.toString());
			break;
			case GO_TO_FORBIDDEN_PAGE:
				if (log.isInfoEnabled())
					;
				httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
			break;
			case GO_TO_LOGOUT_PAGE:
				if (log.isDebugEnabled())
					log.debug("User has requested to logout.");
				httpRequest.getRequestDispatcher("/login.do?oper=logout").forward(httpRequest, httpResponse);
			}
		} catch (Exception e) {
			log.error("Error occurs in AAFilter" + e.getMessage());
			throw new ServletException(e);
		}
	}
	
	/**
	 * Validate that a session user exists and update its last access time.
	 * @param req
	 * @param res
	 * @return boolean
	 * @throws Exception
	 */
	public boolean validateSession(HttpServletRequest req, HttpServletResponse res) throws Exception {
		boolean validSession = false;
		UserSummary objSummary = getSessionUser(req);
		if (objSummary != null) {
			objSummary.setLastAccessTime(new Timestamp(System.currentTimeMillis()));
			validSession = true;
		}
		return validSession;
	}

	/**
	 * Write the data as a UTF-8 JSON response.
	 * @param response
	 * @param data
	 * @throws IOException
	 */
	protected void writeResponse(HttpServletResponse response, String data)
			throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().print(data);
	}
	
	/**
	 * Return the user summary object of the session.
	 * @param request  User request
	 * @return Return the user summary object of the session or null if not found.
	 */
	public static UserSummary getSessionUser(HttpServletRequest request) {
		UserSummary usrObject = null;
		if (request == null)
			return usrObject;
		HttpSession session = request.getSession(false);
		if (session != null) {
			usrObject = (UserSummary) session.getAttribute("Summary");
			if(usrObject==null)
				return null;
			String projectIdStr = request.getParameter("projectId");
			if (projectIdStr != null) {
				if("undefined".equals(projectIdStr))
				{
					usrObject.setProjectID(-1);
				}else if (projectIdStr.indexOf(",") < 0) {
					// 多个项目 (工程组的 a,b) 时不切换当前项目
					Integer projectId = Integer.parseInt(projectIdStr);
					if(!usrObject.isProjectInfoExist(projectId)){
						if(projectId == -1)
							usrObject.setProjectID(-1);
						return usrObject;
				    }
					usrObject.getUserInfoByProjectId(projectId);
					
				}
			}
						
		}
		return usrObject;
	}

	/**
	 * Logout user
	 */
	public void logout(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		if (session != null)
			session.removeAttribute("userBean");
	}

	/**
	 * Return TRUE if the resource requested is the Forbidden Page.
	 */
	private boolean isForbiddenPage(HttpServletRequest hReq) {
		String forbiddenPage = hReq.getContextPath() + "/forbidden.jsp";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(forbiddenPage);
	}
	/**
	 * Return TRUE if the resource requested is a file management action.
	 */
	private boolean isFileManage(HttpServletRequest hReq) {
		String tcDri = hReq.getContextPath() + "/tcDir.do";
		String tcCate = hReq.getContextPath() + "/tcCate.do";
		String tcDoc = hReq.getContextPath() + "/tcDoc.do";
		String rquestedURI = hReq.getRequestURI();
		if(rquestedURI.startsWith(tcDri)||rquestedURI.startsWith(tcCate)||rquestedURI.startsWith(tcDoc)){
			return true;
		}
		return false;
	}

	/**
	 * Return TRUE if the resource requested is the Login Submit URI
	 */
	private boolean isLoginSubmit(HttpServletRequest hReq) {
		String submitPage = hReq.getContextPath() + "/login.do";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(submitPage) || rquestedURI.startsWith(hReq.getContextPath() + "/allarelLogin.do");
	}

	/**
	 * Return the request absolute url prefix for redirection.
	 */
	private String getPrefix(HttpServletRequest request) {
		String url = request.getRequestURL().toString();
		String uri = request.getRequestURI();
		String prefix = "";
		String serverName = request.getServerName();
		if (serverName.endsWith("portal.site.example")) {
			prefix = "https://" + serverName;
		} else {
			prefix = "";
		}
		log.debug("requestURL=" + url + ", redirect to =" + prefix + uri);
		return prefix;
	}

	/**
	 * Return TRUE if the resource requested is the Login Page.
	 */
	private boolean isLoginPage(HttpServletRequest hReq) {
		String loginPage = hReq.getContextPath() + "/welcome/login.jsp";
		String rquestedURI = hReq.getRequestURI();
		// if login.jsp return true
		if(rquestedURI.startsWith(loginPage))
			return true;
		else{
			// if loginFromMsg.jsp return true
			loginPage = hReq.getContextPath() + "/loginFromMsg.jsp";
			return rquestedURI.startsWith(loginPage);
		}
	}

	/**
	 * Return TRUE if the resource requested is the Logout Page.
	 */
	private boolean isLogoutSubmit(HttpServletRequest hReq) {
		String logoutPage = hReq.getContextPath() + "/logout.do";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(logoutPage);
	}
	
	/**
	 * Return TRUE if the resource requested is the ChangeProject Page.
	 */
	private boolean isChangeProject(HttpServletRequest hReq) {
		String changeDivisionPage = hReq.getContextPath() + "/currentProject.do";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(changeDivisionPage);
	}

	/**
	 * Initializes the FilterConfig object.
	 * @param config FilterConfig object
	 * @exception ServletException
	 */
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
	}

	/**
	 * Destroy this filter
	 */
	public void destroy() {
	}
}
