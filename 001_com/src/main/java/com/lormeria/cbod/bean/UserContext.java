/*
 * Holds the per-session state of one user: the identity that login sets and logout clears, a
 * per-user DataMap of fields and grids that loads on first use, page navigation through a ZZPage,
 * error text, and the current request, response and servlet context. getField and getGrid return
 * null until login sets userId. After that they load the DataMap from UserDatas once and reuse it
 * until resetUserDatas drops it. setNextPage copies the page being left into lastPage before it
 * points zzPage at the new URL.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.MailServer;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dictinstance.DataMap;
import com.norvono.dictinstance.TField;
import com.norvono.dictinstance.TForm;
import com.norvono.dictinstance.TGrid;
import com.norvono.dictinstance.UserDatas;
import com.norvono.webteller.appbean.SignOff;
import com.norvono.webteller.appbean.SignOn;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserContext implements IUserContext {

	private String userName = null;
	private String station = null;
	private String userId = null;
	private Map paras = null;
	private String projectName = null;
	/**
	 * Filled only by showError(int, String); getErrorMsg reads errmessage, not this list.
	 */
	private Vector errmsgs = new Vector();// 错误信息
	private String nextPage = null;
	/**
	 * Starts at "/blank.html" so getLastPage has a value before the first setNextPage call.
	 */
	private String lastPage = "/blank.html";
	private String txcode = null;
	private DataMap datamap = null;
	/**
	 * getMessages hands out this synchronized list itself, so every caller shares and sees the
	 * same entries.
	 */
	private List msgs = java.util.Collections.synchronizedList(new ArrayList());
	private HttpServletResponse resp = null;
	private HttpServletRequest req = null;
	private ServletContext servletContext = null;
	private ZZPage zzPage = new ZZPage(); // 会话级BEAN--当前页面信息设置
	private QueryParameterBean querybean;
	private String backPage;
	private List queryBuglist;
	private String errmessage;

	private MailServer mailserver;
	/**
	 * Default transaction bean in which every step returns true. preSubmit also sets FLG_EXECFG to
	 * "Y" in the user's DataMap; setTxBean replaces the whole bean.
	 */
	private ITXBean txBean = new ITXBean() { // 会话级BEAN
		public boolean pack(IUserContext uc) {
			return true;
		}

		public boolean preSubmit(IUserContext uc) {
			// Fetched from UserDatas by getUserId() rather than through the cached datamap field.
			DataMap paras = UserDatas.getInstance().getUserDictInstance(
					getUserId());
			paras.getField("FLG_EXECFG").setValue("Y");
			return true;
		}

		public boolean submit(IUserContext uc) {
			return true;
		}

		public boolean afterTx(IUserContext uc) {
			return true;
		}

		public boolean posttx(IUserContext uc) {
			return true;
		}

		public boolean localBL(IUserContext uc) {
			return true;
		}

		public boolean setDef(IUserContext uc) {
			return true;
		}

		public String getTxCode() {
			return null;
		}
	};

	public Hashtable getConfirm(String scrid) {
		return null;
	}

	public TField getField(String fieldname) {
		if (userId == null)// 未登录
			return null;

		// Loaded only once per session; later lookups reuse it until resetUserDatas sets it back
		// to null.
		if (datamap == null) {// 无数据时加载用户数据
			datamap = UserDatas.getInstance().getUserDictInstance(userId);
		}
		return datamap.getField(fieldname);
	}

	public TGrid getGrid(String gridname) {
		if (userId == null)// 未登录
			return null;
		if (datamap == null) {// 无数据时加载用户数据
			datamap = UserDatas.getInstance().getUserDictInstance(userId);
		}
		return datamap.getGrid(gridname);
	}

	public boolean login(String userName, String passwd, String station)
			throws Exception {
		System.out.println("userName:" + userName);
		// userId is set before SignOn runs because SignOn gets this context, and getField returns
		// null while userId is null; a failed localBL clears both again.
		this.userName = userName;
		this.userId = userName;
		SignOn so = new SignOn();
		SignOn.setSysFieldAttr(this);
		boolean ret = so.localBL(this);
		if (!ret) {
			this.userName = null;
			this.userId = null;
		}
		return ret;
	}

	// 系统登出
	public boolean logout() throws Exception {
		// With nobody logged in, SignOff is not called and false is returned.
		if (userName == null || userId == null) {
			return false;
		}
		SignOff so = new SignOff();
		// The result of localBL is ignored, so the identity is cleared either way.
		so.localBL(this);
		userName = null;
		userId = null; // 用户代码
		return true;
	}

	public String getUserName() {
		return userName;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void pushCurrPage() {
	}

	public TForm[] getForms() {
		return null;
	}
	public ITXBean getTxBean() {
		return txBean;
	}
	public String getTxCode6() {
		return txcode;
	}
	public String getUserID() {
		return userId;
	}
	public void setForms(TForm[] forms) {
	}

	/*
	 * 设置下一页面 scrid-页面标识（文件名）
	 */
	public void setNextPage(String scrid, boolean readonly) {
		// The read-only flag is applied even when scrid is null; a null scrid then leaves
		// nextPage, lastPage and the URL unchanged.
		zzPage.setReadOnly(readonly);
		if (null == scrid)
			return;

		// "abc" becomes "/trans/abc.jsp", while "/servlet/X" is kept as is.
		if (!scrid.startsWith("/"))
			this.nextPage = "/trans/" + scrid + ".jsp";
		else {
			nextPage = scrid;
		}
		// Must read the old URL before setUrl overwrites it, or lastPage would equal the new page.
		this.lastPage = zzPage.getUrl();
		zzPage.setUrl(this.nextPage);
	}

	public String getLastPage() {
		return lastPage;
	}
	public void setAuthPage(boolean auth) {
		zzPage.setAuth(auth);
		
	}
	public void setTxBean(ITXBean bean) {
		txBean = bean;
	}
	public String setTxCode(String txcode) {
		this.txcode = txcode;
		return this.txcode;
	}
	public void showError(int errLevel, String errmsg) {
		errmsgs.add(errmsg);
	}
	/**
	 * Separate from showError(int, String): this single message replaces any earlier one and is
	 * what getErrorMsg returns.
	 */
	public void showError(String errmsg) {
		errmessage = errmsg;
	}

	public ZZPage getZZPage() {
		return zzPage;
	}

	public String getErrorMsg() {
		// Gives "" instead of null when no error was set.
		return errmessage == null ? "" : errmessage;
	}

	public void addMessages(String userid) {
		msgs.add(userid);
	}
	public List getMessages() {
		return msgs;
	}
	public boolean isAuth() {
		return zzPage.isAuth();
	}
	public boolean isPageReadOnly() {
		return zzPage.isReadOnly();
	}
	public void txclear() {
		// Works on the cached DataMap, so a getField or getGrid call after login must have loaded
		// it first.
		datamap.txclear();
	}

	public void setHttpServletResponse(HttpServletResponse resp) {
		this.resp = resp;
	}
	public HttpServletResponse getHttpServletResponse() {
		return resp;
	}

	public void setHttpServletRequest(HttpServletRequest req) {
		this.req = req;
	}
	public HttpServletRequest gethttpServletRequest() {
		return req;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	public ServletContext getServletContext() {
		return servletContext;
	}

	public void resetUserDatas() {
		// The next getField or getGrid reloads the user's DataMap from UserDatas.
		this.datamap = null;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public QueryParameterBean getQuerybean() {
		return querybean;
	}

	public void setQuerybean(QueryParameterBean querybean) {
		this.querybean = querybean;
	}

	public String getBackPage() {
		return backPage;
	}

	public void setBackPage(String backPage) {
		this.backPage = backPage;
	}

	public List getQueryBuglist() {
		return queryBuglist;
	}

	public void setQueryBuglist(List queryBuglist) {
		this.queryBuglist = queryBuglist;
	}

	public MailServer getMailserver() {
		return mailserver;
	}

	public void setMailserver(MailServer mailserver) {
		this.mailserver = mailserver;
	}
	

}
