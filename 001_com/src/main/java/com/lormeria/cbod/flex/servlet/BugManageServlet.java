/*
 * Serves bug-tracking requests. GET and POST both go to doService, which picks one operation from
 * the "oper" parameter. It fills a JSONObject with the project and user ids from the session's
 * UserSummary plus request fields, and hands it to the shared BugManageService. The response body
 * is the JSONObject the service returns, or a new object holding the service result under
 * "returnInfo". The "language" session attribute is read first and passed only to the calls that
 * take it; a missing "Summary" gives a {"session_out": ...} reply, and an unrecognised oper gives
 * an empty object.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.BugServiceFactory;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public class BugManageServlet extends HttpServlet {
	/**
	 * Obtained once when the servlet instance is built, then used by every request thread this
	 * instance serves.
	 */
	BugManageService bugService = BugServiceFactory.getInstance()
			.getBugManageService();
	
	/**
	 * Reads the operation and session data, runs at most one service call and writes the result as
	 * JSON text; every branch shares the json and params objects declared here.
	 */
	protected void doService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
		JSONObject json = new JSONObject();
		// Evaluated before the try block, so a session without a "language" attribute makes
		// toString throw a NullPointerException that leaves doService instead of reaching the
		// catch below.
		String lang =req.getSession().getAttribute("language").toString();  //读取语言种类
		String oper;
		try{
			    oper =req.getParameter("oper"); 
			    HttpSession session = req.getSession(false);
			    if(session!=null){
			    	// The response encoding must be set before getWriter is called at the end, so
			    	// the JSON text is written as UTF-8.
			    	resp.setCharacterEncoding("UTF-8");
			    	req.setCharacterEncoding("UTF-8");
			    	UserSummary summary = (UserSummary) session.getAttribute("Summary");
			    	// Without a logged-in summary no service is called; json keeps only the
			    	// session_out flag and is still printed below.
			    	if(summary==null){
			    		  json.put("session_out","session is out");
			    	}else{
			    		// Each branch fills this object with only the keys its service method
			    		// reads; project and user ids come from the session, not from request
			    		// parameters.
			    		JSONObject params = new JSONObject();
			    		if("queryBugBaseInfo".equals(oper)){
			    			params.put("projectId",summary.getProjectID());
			    			// The returned object replaces json outright, so its content is
			    			// exactly what the client receives.
			    			json= bugService.queryBugBaseInfo(params);
			    		}else if("queryBugDetailBaseInfo".equals(oper)){
			    		  params.put("projectId",summary.getProjectID());
				    	  json= bugService.queryBugDetailBaseInfo(params);
			    		}else if("bugReport".equals(oper)){     //报bug	
			    			params.put("projectId",summary.getProjectID());
			    			params.put("userId",summary.getUserID());
			    			params.put("workflow",summary.getWorkflowId());
			    			
			    			// Free-text fields such as alias, category, description and summary
			    			// pass through Ixvavex.getUTFString, while ids and codes are copied
			    			// from the request unchanged.
			    			params.put("bug_table_alias", Ixvavex.getUTFString(req.getParameter("bug_table_alias")));
			    			params.put("bug_text_table_additional_information", req.getParameter("bug_text_table_additional_information"));
			    			params.put("bug_table_category", req.getParameter("bug_table_category"));
			    			params.put("category", Ixvavex.getUTFString(req.getParameter("category")));
			    			params.put("fk_case_id", req.getParameter("fk_case_id"));
					    	params.put("bug_table_reproducibility", req.getParameter("bug_table_reproducibility"));
					    	params.put("bug_table_severity", req.getParameter("bug_table_severity"));
					    	params.put("bug_table_priority", req.getParameter("bug_table_priority"));
					    	params.put("bug_table_deadline", req.getParameter("bug_table_deadline"));
				            // profile and bug_table_cc_id are fixed at 0 whatever the request
				            // contains; operateWorkFlow below sets the same two keys the same way.
				            params.put("profile",0);
				            params.put("bug_table_handler_id", req.getParameter("bug_table_handler_id"));
				            params.put("bug_table_cc_id", 0);
				            params.put("bug_text_table_description", Ixvavex.getUTFString(req.getParameter("bug_text_table_description")));
				            params.put("bug_table_summary", Ixvavex.getUTFString(req.getParameter("bug_table_summary")));
				            params.put("bugfiletableId", req.getParameter("bugfiletableId"));
				            params.put("customfield", req.getParameter("customfield"));
				            json = bugService.bugReport(params, lang);
			    		}else if("getBugList".equals(oper)){  //查询bug列表
			    			params.put("projectId",summary.getProjectID());
			    			params.put("userId", summary.getUserID());
			    			params.put("startTime", req.getParameter("startTime"));
			    			params.put("endTime", req.getParameter("endTime"));
			    			params.put("user_ids", req.getParameter("user_ids"));
			    			params.put("statusId", req.getParameter("statusId"));
			    			params.put("flag", req.getParameter("flag"));
			    			params.put("orderData", req.getParameter("orderData"));
			    			params.put("orderType", req.getParameter("orderType"));
			    			params.put("pageIndex", req.getParameter("pageIndex"));
			    			json = bugService.getBugList(params);
			    		}else if("queryInfoForView".equals(oper)){
			    			 params.put("projectId",summary.getProjectID());
		            		 json= bugService.queryBugBaseInfoForView(params, lang);
			    		}else if("getWorkflowInfo".equals(oper)){
			    			
			    			params.put("projectId", summary.getProjectID());
			    			params.put("curr_activity_id", req.getParameter("curr_activity_id"));
			    			// The client's statusId is stored under currentStatusId, and the
			    			// workflow key gets the bugId parameter, whereas bugReport fills
			    			// workflow from the session summary.
			    			params.put("currentStatusId", req.getParameter("statusId")); //前台的变量名statusId为当前状态
			    			params.put("bugId", req.getParameter("bugId"));   //前台参数是bugId
			    			params.put("userId", summary.getUserID());
			    			params.put("workflow", req.getParameter("bugId")); //前台参数是bugId
			    			// The service result is nested under returnInfo in the still-empty
			    			// json, rather than replacing json as most other branches do.
			    			json.put("returnInfo",bugService.getWorkflowInfo(params));
			    		}else if("operateWorkFlow".equals(oper)){
			    			params.put("projectId", summary.getProjectID());
			    			params.put("userId", summary.getUserID());
			    			params.put("bugId",req.getParameter("bugId"));  //前台是bugId
			    			params.put("state", Ixvavex.getUTFString(req.getParameter("state")));
			    			params.put("tar_activity_id", Ixvavex.getUTFString(req.getParameter("tar_activity_id")));
			    			params.put("custom_field", Ixvavex.getUTFString(req.getParameter("custom_field")));
			    			params.put("bug_table_alias", Ixvavex.getUTFString(req.getParameter("bug_table_alias")));
			    			// For this operation the additional-information request field is
			    			// stored under the remark key, while bugReport keeps it under the
			    			// additional_information key.
			    			params.put("bug_text_table_remark", req.getParameter("bug_text_table_additional_information"));
			    			params.put("bug_table_category", req.getParameter("bug_table_category"));
			    			params.put("category", Ixvavex.getUTFString(req.getParameter("category")));
			    			params.put("fk_case_id", req.getParameter("fk_case_id"));
					    	params.put("bug_table_reproducibility", req.getParameter("bug_table_reproducibility"));
					    	params.put("bug_table_severity", req.getParameter("bug_table_severity"));
					    	params.put("bug_table_priority", req.getParameter("bug_table_priority"));
					    	params.put("bug_table_deadline", req.getParameter("bug_table_deadline"));
				            params.put("profile",0);
				            params.put("bug_table_handler_id", req.getParameter("bug_table_handler_id"));
				            params.put("bug_table_cc_id", 0);
				            params.put("bug_text_table_description", Ixvavex.getUTFString(req.getParameter("bug_text_table_description")));
				            params.put("bug_table_summary", Ixvavex.getUTFString(req.getParameter("bug_table_summary")));
				            params.put("bugfiletableId", req.getParameter("bugfiletableId")); //为附件id
				            // getInt reads back values just stored, so a text value such as "5"
				            // becomes 5. A non-numeric tar_activity_id or bugId throws instead:
				            // the catch below prints the trace and no body is written.
				            int tar_activity_id = params.getInt("tar_activity_id"); //目标状态的id
				            int bugId = params.getInt("bugId");
				            int userId = params.getInt("userId");
				            // The bean carries the acting user, the bug and the target activity
				            // alongside params, so the service receives the transition in both
				            // forms.
				            WorkflowBean wfBean = new WorkflowBean();
				            wfBean.setUserId(userId);
				            wfBean.setBugId(bugId);
				            wfBean.setSteppedActId(tar_activity_id);
				            json = bugService.operateWorkFlow(params, lang, wfBean);
			    		}else if("queryFilterBaseInfo".equals(oper)){
			    			params.put("projectId", summary.getProjectID());
			    			params.put("userId", summary.getUserID());
			    			json = bugService.queryFilterBaseInfo(params);
			    		}else if("saveFilter".equals(oper)){
			    			params.put("projectId", summary.getProjectID());
			    			params.put("userId", summary.getUserID());
			    			params.put("filterName", req.getParameter("filterName"));
			    			params.put("filterCondition", req.getParameter("filterCondition"));
			    			json = bugService.saveFilter(params);
			    		}else if("deleteFilter".equals(oper)){
			    			params.put("projectId", summary.getProjectID());
			    			params.put("userId", summary.getUserID());
			    			params.put("id", req.getParameter("id"));
			    			json = bugService.deleteFilter(params);
			    		}else if("defaultFilter".equals(oper)){
			    			params.put("projectId", summary.getProjectID());
			    			params.put("id", req.getParameter("id"));
			    			json = bugService.defaultFilter(params);
			    		}else if("searchBugByFilter".equals(oper)){
			    			params.put("projectId", summary.getProjectID());
			    			params.put("filterString", req.getParameter("filterString"));
			    			json = bugService.searchBugByFilter(params);
			    		}
			    	}
			    	// Reached only when a session exists; the body is the last value assigned to
			    	// json, which is {} when oper matches no branch.
			    	resp.getWriter().print(json.toString());
			    }
		}catch(Exception e){
			// Failures are only printed to standard error; because printing is the last step, any
			// exception before it leaves the response without a body.
			e.printStackTrace();
		}
	}
	
	/**
	 * GET and POST are handled identically, so every operation can be requested either way.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doService(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doService(req, resp);
	}
}
