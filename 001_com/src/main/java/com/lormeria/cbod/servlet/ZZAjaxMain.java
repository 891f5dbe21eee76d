/*
 * Answers small Ajax calls from custom JavaScript, choosing the work by the "oper" parameter and
 * writing a short plain-text reply. Replies are "1" or "0", a localized message, an echoed id or a
 * string built by PickListDAO. A missing or unknown oper produces an empty reply. Session
 * attributes supply the user context ("uc"), the current project id, the language and the user
 * summary, and "savePrivateFilter" writes the updated summary back to the session.
 */
package com.lormeria.cbod.servlet;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.util.UserDataCondition;
import com.ixvavex.manualtest.util.UserSummary;
import com.norvono.dbi.PickListDAO;
import com.norvono.webteller.appbean.BugView;
import com.norvono.webteller.appbean.DownLoadBugFile;
import com.norvono.webteller.appbean.Filter;
import com.norvono.webteller.appbean.ManageProj;
import com.norvono.webteller.appbean.UserAccount;
import com.norvono.webteller.mailserver.SenderMail;
import com.norvono.webteller.txdrv.IUserContext;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 这是为自定义JavaScript的Ajax编写的一个Servlet
 */

public class ZZAjaxMain extends HttpServlet implements Servlet {

	protected void doService(HttpServletRequest req, HttpServletResponse resp) 
	throws ServletException, IOException {
		PrintWriter out = resp.getWriter();
		IUserContext uc=(IUserContext)req.getSession().getAttribute("uc");
		String oper=req.getParameter("oper");
		// Concatenating with "" turns a missing language attribute into the string "null" rather
		// than null.
		String lang=req.getSession().getAttribute("language")+"";
		if("textchange".equals(oper)){
			// Sets the named field of the session's user context to the posted value and writes no
			// reply.
			uc.getField(req.getParameter("textname")).setValue(req.getParameter("value"));
		}else if("bookmail".equals(oper)){
			String proId = req.getParameter("projectId");
			String usId = req.getParameter("userId");
			String val = req.getParameter("value");
			// Missing ids or value default to 0; non-numeric ones throw NumberFormatException.
			int projectId = (proId==null)?0:Integer.parseInt(proId);
			int userId = (usId==null)?0:Integer.parseInt(usId);
			int value = (val==null)?0:Integer.parseInt(val);
			ManageProj mpro = new ManageProj();
			boolean flag;
			if(mpro.isBookMail(projectId, userId, value)){
				flag=true;
			}else{
				flag=false;
			}
			// The reply is "1" when the project mail booking check succeeds, otherwise "0".
			if(flag==true){
				out.print("1"); 				
			}else{
				out.print("0");
			}
		}
		else if("defaultfilter".equals(oper)){
			String projectId = (String)req.getSession().getAttribute("currentProjectId");
			String filterId = req.getParameter("filter");
			Filter filter =new Filter();
			// Makes the chosen filter the default for the current project; the reply is the
			// localized success or failure text.
			boolean flag =filter.defaultFilter(uc,projectId,filterId);
		if(flag){
			out.println(TCLang.getString("zzajaxmain.filterSuccess", lang));
		}else{
		    out.println(TCLang.getString("zzajaxmain.filterFails", lang));
		}	
			
		}else if("sendMail".equals(oper)){
			
			 try {
				// A thrown exception is printed and no reply is written, so the client receives an
				// empty body rather than "0".
				if (SenderMail.send(uc,null,null)) {  
					System.out.println("邮件发送成功!");  
					out.print("1");  
				} else {  
					System.out.println("邮件发送失败!");  
					out.print("0");  
				}  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if ("seachBugBynewId".equals(oper)){
			String projectId = (String)req.getSession().getAttribute("currentProjectId");
			// Without a current project the search uses project 0.
			projectId = projectId==null?"0":projectId;
			String bugnewId = req.getParameter("bugnewId");
			BugView bugview = new BugView();
			// A missing or non-numeric bugnewId throws NumberFormatException here.
			boolean flag =bugview.isBugExist(Integer.parseInt(bugnewId),Integer.parseInt(projectId));
			if(flag){
				out.print("1");
			}else{
				out.print("0");
			}
			
		}else if ("queryUserByRole".equals(oper)){
			// A missing chooseRole means role 0.
			Integer  role=req.getParameter("chooseRole")==null?0:Integer.parseInt(req.getParameter("chooseRole"));
			PickListDAO picklistDao = new PickListDAO();
			String userstr = picklistDao.getUserByRole(uc,role);
			out.print(userstr);
		}else if ("checkBugFile".equals(oper)){
			
			String bugFileId = req.getParameter("bugFileId");
			DownLoadBugFile bugFile= new DownLoadBugFile();
			// Example: if attachment id 42 exists under the web root's file/handfile folder, the
			// reply is "42", otherwise "0", so the client can act on the reply alone.
			String path = req.getRealPath("/")+"/file/handfile/";
			boolean b = bugFile.isBugFileExist(Integer.parseInt(bugFileId),path);
			if(b){
				out.print(bugFileId);
			}else{
				out.print("0");
			}		
		
		}else if ("queryFungroupByRole".equals(oper)){
			
			Integer  role=req.getParameter("chooseRole")==null?0:Integer.parseInt(req.getParameter("chooseRole"));
			Object currentProjectId =req.getSession().getAttribute("currentProjectId");
			String nProjectId = currentProjectId==null?null:currentProjectId.toString();
			// A missing or empty current project yields an empty reply instead of a query.
			if(nProjectId!=null&&!"".equals(nProjectId)){
			PickListDAO picklistDao = new PickListDAO();
			String userstr = picklistDao.getFungroupByRole(role,Integer.parseInt(nProjectId));
			out.print(userstr);
			}else{
				out.print("");
			}
		}else if("savePrivateFilter".equals(oper)){
			String value = req.getParameter("filterField")==null?"":req.getParameter("filterField");
			String start = req.getParameter("start")==null?"":req.getParameter("start");
			String end = req.getParameter("end")==null?"":req.getParameter("end");
			UserSummary summary = (UserSummary) req.getSession().getAttribute("Summary");
			UserDataCondition udction = summary.getUction();
			// A user without a saved condition gets a new one, filled from the posted range and
			// field plus the summary's user name and project.
			if(udction==null){
				udction=new UserDataCondition();
			}
			udction.setEnd(end);
			udction.setStart(start);
			udction.setMudleField(value);
			udction.setUsername(summary.getUserName());
			udction.setProjectId(summary.getProjectID());
			
			UserAccount acount=new UserAccount();
			// The summary is stored back in the session only when the save succeeds.
			if(acount.saveDataFileter(udction)){
				summary.setUction(udction);
				req.getSession().setAttribute("Summary", summary);
			}
		}
		
	}
	
	/**
	 * GET and POST both go through doService.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException {
		doService(request, response);
		
	}


	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		doService(request, response);
		
	}

}
