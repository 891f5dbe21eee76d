/*
 * Servlet that serves GET and POST through one flow in doService. It keeps a UserContext in the
 * session under "uc", copies request parameters into it, and handles the upload, textchange and
 * userlogin funcs and the detail-view opers. It then loads the IFunction class that SystemDefault
 * maps to "func" and runs it with an oper code. Finally it forwards to the URL of the page that
 * function returns, or writes that text as the response body. Configuration is loaded once in
 * init, and the session context carries fields and the query bean from one request to the next.
 */
package com.lormeria.cbod.servlet;

import com.lormeria.cbod.bean.DefaultFunction;
import com.lormeria.cbod.bean.IFunction;
import com.lormeria.cbod.bean.SystemDefault;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.bean.ZZPage;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dictinstance.TField;
import com.norvono.facade.UIGenerator;
import com.norvono.webteller.appbean.BugView;
import com.norvono.webteller.appbean.UploadBugFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ZZMain extends HttpServlet{
	
	static Logger log = Logger.getLogger(ZZMain.class);
	private static final long serialVersionUID = 727903606637661911L;
	/**
	 * Kept after init so saveParameter can read the "paraencode" init parameter on every request.
	 */
	private ServletConfig config = null;
	

	public void init()
		throws ServletException
	{
		config = getServletConfig();
		String conf = config.getInitParameter("config"); 
		try
		{
			getServletContext().log("conf Path:"+getServletContext().getRealPath(conf));
			// Gets the webapp root and the real path of the "config" init parameter. A failure is
			// only logged, so the servlet still starts, and later function lookups depend on
			// whatever SystemDefault holds.
			SystemDefault.loadConfig(getServletContext().getRealPath("/"),
						 getServletContext().getRealPath(conf));
		}
		catch(Exception e)
		{
			getServletContext().log("init",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the page first so it holds only this request's parameters. Each parameter is then
	 * stored on the page, and also in the context field of the same name when one exists.
	 */
	private void saveParameter(UserContext uc,Map data)
	{
		try
		{
			Iterator iter = data.entrySet().iterator();
			ZZPage zzp = uc.getZZPage();
			zzp.reset();
			while(iter.hasNext())
			{
				Map.Entry me = (Map.Entry)iter.next();
				String fn = (String)me.getKey(); //field name or parameter name
				TField tfld = uc.getField(fn);
				String va[] = (String [])me.getValue();
				for(int i = 0 ; i< va .length; i++)
				{
					// When a content type is present, each value is re-decoded: its chars become
					// ISO-8859-1 bytes and are read in "paraencode", or UTF-8 by default. For
					// example, "é" sent as UTF-8 arrives as "Ã©", which gives bytes C3 A9 and then
					// "é" again.
					if (uc.gethttpServletRequest().getContentType() != null) {
						va[i] = new String(va[i].getBytes("ISO-8859-1"),
								config.getInitParameter("paraencode") == null ? "UTF-8"
										: config.getInitParameter("paraencode"));
					}
				}

				if(va == null || va.length <= 0)
					continue;
		
				if(tfld != null)
				{
					log(fn+": ["+va.length+"]["+va[0]+"]");
					// Empty arrays were skipped above, so the field gets the first value of a
					// multi-valued parameter.
					if(va.length >= 1)
					{
						tfld.setValue(va[0]);
					}
					else
						tfld.setValue(va);
				}
				zzp.setParaValue(fn,va[0]);
				log.debug("save page para["+fn+":"+va[0]);
			}
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	private String getAbsolutePath(String relPath)
	{
		return "/"+relPath;
	}
	protected void doService(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		req.getSession().getServletContext().getServletContextName();
		HttpSession session =req.getSession();

		// Created up front so the catch blocks below still have a URL to forward to when the
		// function never ran.
		ZZPage nextPage = new ZZPage();
		UserContext uc = null;
		try 
		{
			uc = (UserContext) session.getAttribute("uc");

			if (uc == null) {
				uc = new UserContext();
			}
			String userId = (String) req.getSession().getAttribute("userName");
			String requestedUserId = req.getParameter("username");
			// The session "userName" wins unless it is missing or func is userlogin. For example,
			// session "a" with parameter "b" gives "a", but with func=userlogin it gives "b".
			if (requestedUserId != null
					&& (userId == null || "userlogin".equals(req.getParameter("func")))) {
				userId = requestedUserId;
			}
			uc.setUserId(userId);
			session.setAttribute("uc",uc);
			uc.setHttpServletRequest(req);
			uc.setHttpServletResponse(resp);
			uc.setServletContext(getServletContext());

			String sys_ifsave = req.getParameter("sys_ifsave");
			String func = req.getParameter("func");

			// Parameters are saved only when sys_ifsave is absent or "yes" (any case), and never
			// for textchange.
			if ((sys_ifsave == null   
					|| sys_ifsave.compareToIgnoreCase("yes") == 0)&&!"textchange".equals(func)&&!"1".equals(sys_ifsave))
			{
				saveParameter(uc, req.getParameterMap());
			}

			// 设置当前页码
			String page = null;
			page = req.getParameter("pageIndex");
			if (page != null && !page.equals("")) {
				// Integer.valueOf throws on non-numeric text, and the generic catch below forwards
				// to the page URL.
				uc.getField("pageIndex").setIntegerValue(Integer.valueOf(page));
			}
			
			String currentPage = (String) req.getSession().getAttribute(
					"currentPage");
			if (func != null) {
				// The upload stores the file, clears that file's id, shows the message and
				// forwards by currentPage. The session value "bug_report" goes straight to the
				// JSP, while the other values go back through func txinit with a matching oper.
				if (func.equals("upload")) {
					try {
						req.setCharacterEncoding("UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					UploadBugFile up = new UploadBugFile();
					String message = up.upload(req, resp, uc,currentPage);
					// 清空上传对应的文件id
					String fileName = req.getParameter("fileName");
					if(fileName != null && fileName.length() >0){
						UIGenerator.deleteID(fileName, uc, req);
					}
					uc.showError(message);
					if("bug_report".equals(currentPage)){
						getServletContext().getRequestDispatcher(
								"/trans/bug_report.jsp").forward(req, resp);
						return ;
					}
					if("".equals(currentPage))
						currentPage = uc.getField("currentPage").getValue();
					String bugId = uc.getField("bug_table_id").getValue();
					if("filter".equals(currentPage)){
						getServletContext().getRequestDispatcher(
								"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
										+ bugId + "&oper=filter_view").forward(
								req, resp);
						return ;
					}
					if("bug_report".equals(currentPage)){
						getServletContext().getRequestDispatcher(
								"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
										+ bugId + "&oper=bug_report_view").forward(
								req, resp);
						return ;
					}
					if("jbts_report".equals(currentPage)){
						getServletContext().getRequestDispatcher(
								"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
										+ bugId + "&oper=jbts_report_view").forward(
								req, resp);
						return ;
					}
					getServletContext().getRequestDispatcher(
							"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
									+ bugId + "&oper=view_detail").forward(
							req, resp);
					return ;
				}
				if (func.equals("textchange")) {
					String value = req.getParameter("value");
					// The value is stored without writing anything to the response.
					value = URLDecoder.decode(value, "utf-8");
					uc.getField(req.getParameter("textname")).setValue(value);
					return ;
				}
				if (func.equals("userlogin")) {
					uc.getField("flag_id").setValue("");
				}
				// 处理点击“返回”，“详情”按钮事件
				String oper = req.getParameter("oper");
				// A null oper still reaches dealShowDetail, which checks for null itself.
				if (!"".equals(oper)) {
					dealShowDetail(req, resp, uc, session, oper);
				}
				// 返回我的工作后设置viewstate为空
				if (!"002011".equals(req.getParameter("func_code"))) {
					if(uc.getQuerybean() != null){
						uc.getQuerybean().viewState = "";
						uc.getQuerybean().filterSql = "";
					}
				}
			}
			Class cls = null;
			if (func != null)
				cls = SystemDefault.getFunction(func);
			IFunction ifunc = null;
			// A missing or unmapped func falls back to DefaultFunction. Errors from newInstance
			// are handled by the catches below.
			if (cls == null) {
				ifunc = new DefaultFunction();
				log("do default function");
			} else
				ifunc = (IFunction) cls.newInstance();
			String oper =  req.getParameter("oper");
			// A blank oper takes txcode instead. The other cases set fields or sort order first,
			// and oper is still passed on unchanged.
			if(oper == null || oper.trim().equals(""))
			{
				oper = req.getParameter("txcode");
			}else if("blank".equals(oper)){
				uc.getField("filters_table_id").setValue("0");
			}else if(oper.equals("setline")) { //设置页面显示条数
				String showLineCount=req.getParameter("showLineCount");
				uc.getField("showLineCount").setValue(showLineCount);
			}else if(oper.equals("orderData")) {  //设置页面排序方式
				String orderType=req.getParameter("orderType");
				String orderStatus=req.getParameter("orderData");
				QueryParameterBean querybean = uc.getQuerybean();
				if(querybean != null){
					querybean.orderType=orderType;
					querybean.orderStatus=orderStatus;
				}
			}
				
			
			nextPage = ifunc.doService(uc,oper);
			
			// 处理跳转页面
			if (func == null||func.equals("image"))
				getServletContext().getRequestDispatcher("/trans/userlogin.jsp")
						.forward(req, resp);
			else 
			{				
				// A leading "/" marks a path to forward to; any other text is written to the
				// output stream as UTF-8 bytes.
				if(nextPage.getUrl().startsWith("/") )
				{
					
					RequestDispatcher rd = req.getRequestDispatcher(nextPage.getUrl());
					try
					{
						rd.forward(req, resp);
					}
					catch(NullPointerException npe)
					{
						npe.printStackTrace();
					}
					log.debug(nextPage.getUrl());
				}
				else
				{
					resp.getOutputStream().write(new String(nextPage.getUrl().getBytes(),"UTF-8").getBytes("UTF-8"));
				}
			}

		} catch (InstantiationException ie) {
			log("getfunction", ie);
			uc.showError(ie.getMessage());
			getServletContext().getRequestDispatcher(nextPage.getUrl()).forward(
					req, resp);
		} catch (IllegalAccessException iae) {
			log("getfunction", iae);
			uc.showError(iae.getMessage());
			getServletContext().getRequestDispatcher(nextPage.getUrl()).forward(
					req, resp);
		} catch (Exception e) {
			log("function error", e);
			uc.showError(e.getMessage());		
			e.printStackTrace();
			getServletContext().getRequestDispatcher(nextPage.getUrl()).forward(
					req, resp);
		}

	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException 
	{
		doService(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException 
	{
		doService(req, resp);
	}
	
	/**
	 * doService carries on after this method returns, even when it has forwarded here.
	 */
	private void dealShowDetail(HttpServletRequest req, HttpServletResponse resp,
			UserContext uc, HttpSession session, String oper)
			throws ServletException, IOException {
		// For the view opers, the back page is set, and the request "viewstate" is kept only when
		// the query bean holds an empty one. This assumes the query bean already exists.
		if (oper != null
				&& ("view_detail".equals(oper) || "filter_view".equals(oper)
						|| "bug_report_view".equals(oper) || "jbts_report_view".equals(oper))) {
			if ("view_detail".equals(oper)) {
				uc.setBackPage("main_back");// 返回我的工作
			}else if ("filter_view".equals(oper)) {
				uc.setBackPage("filter_back");
				uc.getQuerybean().filterSql = uc.getField("filtersql").getValue();
			}
			uc.getQuerybean();
			if ("".equals(uc.getQuerybean().viewState)) {
				// 查询状态
				String viewstate = req.getParameter("viewstate");
				uc.getQuerybean().viewState = viewstate;
			}
		} else if (oper != null
				&& ("main_detail".equals(oper)
						|| "filter_detail".equals(oper)
						|| "bug_report_detail".equals(oper) || "jbts_report_detail".equals(oper))
				) {
			// For the detail opers, the back page and function code are set and the session
			// currentPage is cleared. The bug check runs only when the view state was empty. A
			// non-empty answer from isBugExit clears the back page and forwards to
			// /trans/<answer>.jsp.
			BugView bug = new BugView();
			String tmpCode = "";
            if("main_detail".equals(oper)){
            	uc.setBackPage("main_back");
				tmpCode = "002010";
            }else if("filter_detail".equals(oper)){
            	uc.setBackPage("filter_back");
            	tmpCode = "003010";
            } else if("bug_report_detail".equals(oper)){
            	uc.setBackPage("bug_report_back");
            	tmpCode = "004010";
            } else if("jbts_report_detail".equals(oper)){
            	tmpCode = "006010";
            	uc.setBackPage("jbts_report_back");
            }
			session.setAttribute("currentPage", "");
			if (!"".equals(uc.getQuerybean().viewState)) {
				return;
			}
			String viewstate = req.getParameter("viewstate");
			uc.getQuerybean().viewState = viewstate;
			String next = bug.isBugExit(uc, tmpCode);
			if (next != null && !"".equals(next)) {
				uc.setBackPage("");
				session.getServletContext().getRequestDispatcher(
						"/trans/" + next + ".jsp").forward(req,
						resp);
				return;
			}
		}
	}
}
