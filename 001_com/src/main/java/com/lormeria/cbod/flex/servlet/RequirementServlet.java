/*
 * Serves requirement-management requests. GET and POST both call doService, which dispatches on
 * the "oper" parameter to one TcRequirementService method. Each branch builds a JSONObject from
 * request fields plus the project id and user data in the session's UserSummary. The response body
 * is the service's own JSONObject, or a new object holding the service value under "returnInfo".
 * Several calls also receive the session's language, and an exception inside the try is printed
 * while the response gets no body.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.jfree.util.Log;

/**
 * 需求管理模块
 * 
 */
public class RequirementServlet extends HttpServlet {
	/**
	 * Created once per servlet instance from ServiceFactory.getInstance() and shared by all
	 * concurrent requests.
	 */
	private TcRequirementService tcRequirementService = ServiceFactory.getInstance().getTcRequirementService();
	
	/**
	 * summary is not checked for null here. If the session holds no "Summary", the first summary
	 * call in a matched branch throws NullPointerException, the catch prints it and nothing is
	 * written; an unmatched oper still prints {}.
	 */
	protected void doService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
		JSONObject json = new JSONObject();
		// Read outside the try, so a missing "language" attribute throws NullPointerException out
		// of doService rather than being caught below.
		String lang =req.getSession().getAttribute("language").toString();  //读取语言种类
		String oper;
		try{
			    oper =req.getParameter("oper"); 
			    HttpSession session = req.getSession(false);
			    if(session!=null){
			    	// Set before getWriter is obtained at the end, so the JSON is written as
			    	// UTF-8.
			    	resp.setCharacterEncoding("UTF-8");
			    	req.setCharacterEncoding("UTF-8");
			    	UserSummary summary = (UserSummary) session.getAttribute("Summary");
		           if("load".equals(oper)){
		                // Integer.parseInt throws NumberFormatException when id is missing or not
		                // a whole number. For example, "12" is passed on as 12 with the query
		                // string, project id and user name, while "" ends in the catch with no
		                // body.
		                String parentId = req.getParameter("id");
		                String str = req.getParameter("queryStr");
		                json.put("returnInfo",tcRequirementService.getReqByParentId(Integer.parseInt(parentId),str,summary.getProjectID(),summary.getUserName()));
		                // Logs the whole reply through the org.jfree.util.Log utility before it is
		                // printed.
		                Log.info("json:"+json.toString());
		            }
		            else if("addReq".equals(oper)){
		            	JSONObject param = new JSONObject();
		            	param.put("flag", req.getParameter("flag"));
		            	param.put("reqName", req.getParameter("reqName"));
		            	param.put("reqTheme", req.getParameter("reqTheme"));
		            	param.put("priority", req.getParameter("priority"));
		            	param.put("type", req.getParameter("type"));
		            	param.put("remark", req.getParameter("remark"));
		            	param.put("level", req.getParameter("level"));
		            	param.put("parentId", req.getParameter("parentId"));
		            	param.put("projectId",summary.getProjectID());
		            	param.put("userName",summary.getUserName()); 
		            	json = tcRequirementService.addReq(param);
		            }else if ("deleteReq".equals(oper)) {
		            	JSONObject param = new JSONObject();
		            	param.put("reqId", req.getParameter("reqId"));
		            	param.put("projectId",summary.getProjectID());
		            	// The service receives the filesystem paths of the web application root
		            	// and of its /file folder, resolved by getRealPath, together with the tier
		            	// parameter and user name.
		            	param.put("path",req.getRealPath("/"));
		            	param.put("tier", req.getParameter("tier"));
		            	param.put("userName", summary.getUserName());
		            	param.put("htmlRealPath", req.getRealPath("/file"));
		            	json = tcRequirementService.deleteReq(param,lang);
					}else if ("saveReqInfo".equals(oper)) {
						JSONObject param = new JSONObject();
						param.put("reqname", req.getParameter("reqname"));
						param.put("covProirity", req.getParameter("covProirity"));
						param.put("covType", req.getParameter("covType"));
						param.put("covDesc", req.getParameter("covDesc"));
						param.put("covcover", req.getParameter("covcover"));
						param.put("covTheme", req.getParameter("covTheme"));
						param.put("covReqRBT", req.getParameter("covReqRBT"));
						param.put("oldCovReqName", req.getParameter("oldCovReqName"));
						param.put("reqId", req.getParameter("reqId"));
						param.put("projectId",summary.getProjectID());
						param.put("userName",summary.getUserName());
		            	json = tcRequirementService.saveReqInfo(param,lang);
					}else if ("loadSetGroup".equals(oper)){
						// Only the project id is needed; the result is wrapped under returnInfo.
						json.put("returnInfo",tcRequirementService.loadSetGroup(summary.getProjectID()));
					}else if("loadSceneByReqIds".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("sceneName", req.getParameter("sceneName"));
						params.put("detail", req.getParameter("detail"));
						params.put("projectId",summary.getProjectID());
						json.put("returnInfo",tcRequirementService.loadSceneByRqIds(params));
					}else if("queryCaseByScene".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("caseName", req.getParameter("caseName"));
						params.put("sceneDetail", req.getParameter("sceneDetail"));
						// Empty strings become null, so a blank field and an absent parameter
						// reach the service the same way: coverage "" or no coverage both give
						// null, while "80" stays "80".
						params.put("coverage", "".equals(req.getParameter("coverage"))?null:req.getParameter("coverage"));
						params.put("rbtTotal", "".equals(req.getParameter("rbtTotal"))?null:req.getParameter("rbtTotal"));
						json.put("returnInfo", tcRequirementService.queryCaseByScene(params));
					}else if("createGuid".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("group", req.getParameter("group"));
						params.put("name", req.getParameter("name"));
						params.put("version", req.getParameter("version"));
						params.put("desc", req.getParameter("desc"));
						params.put("detail", req.getParameter("detail"));
						json = tcRequirementService.createGuidlineSet(params);
					}else if("saveTestItem".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("reqId",req.getParameter("reqId"));
						params.put("detail",req.getParameter("detail"));
						json = tcRequirementService.saveTestItem(params);
					}else if("queryTestItem".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("reqId", req.getParameter("reqId"));
						json.put("returnInfo", tcRequirementService.queryTestItem(params));
					}else if("queryReviewer".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId", summary.getProjectID());
						// The review operations put the requirement id under fkid and add a type
						// value, fixed at 1 except in queryRereviewItem.
						params.put("fkid", req.getParameter("reqId"));
						params.put("type", 1);
						json.put("returnInfo", tcRequirementService.queryReviewer(params));
					}else if("addReviewer".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId", summary .getProjectID() );
						params.put("userId", summary .getUserID());
						params.put("fkid", req.getParameter("reqId") );
						params.put("detail", req.getParameter("detail") );
						params.put("type",1);
						params.put("userName", summary .getUserName());
						json = tcRequirementService.addReviewer(params,lang);
					}else if("reviewItems".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId", summary.getProjectID());
						params.put("fkid", req.getParameter("reqId"));
						params.put("reviewId", req.getParameter("reviewId"));
						params.put("status", req.getParameter("status") );
						params.put("type", 1);
						params.put("remark", req.getParameter("remark"));
						json = tcRequirementService.reviewReqItems(params);
					}else if("deleteReview".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("fkid", req.getParameter("reqId") );
						params.put("reviewId", req.getParameter("reviewId"));
						params.put("userId", summary.getUserID());
						params.put("type", 1);
						json = tcRequirementService.deleteReview(params);
					}else if("queryRereviewItem".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("fkid", req.getParameter("reqId"));
						params.put("userId", summary.getUserID());
						params.put("type", 1);
						// This second put replaces the fixed 1 above, so the service sees the
						// request's type parameter instead.
						params.put("type", req.getParameter("type"));
						json.put("returnInfo",tcRequirementService.queryReqReviewItems(params));
					}else if("clearAllReview".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("fkid",req.getParameter("reqId"));
						params.put("type",1);
						params.put("userId", summary.getUserID());
						params.put("userName", summary.getUserName());
						json = tcRequirementService.clearAllReview(params,lang);
					}else if("querySceneCase".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId", summary.getProjectID());
						params.put("reqId", req.getParameter("reqId"));
						json.put("returnInfo", tcRequirementService.querySceneCase(params));
					}else if("UnbindCase".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId", summary.getProjectID() );
						// caseIds is passed on as the raw request string.
						params.put("caseIds", req.getParameter("caseIds"));
						json = tcRequirementService.UnbindCase(params);
					}else if("loadhistortyInfo".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId",summary.getProjectID());
						params.put("reqId", req.getParameter("reqId"));
						// update_date is forwarded as unparsed text alongside reqId.
						params.put("update_date", req.getParameter("update_date"));
						json.put("returnInfo", tcRequirementService.loadhistortyInfo(params));
					}else if("deleteHirstory".equals(oper)){
						JSONObject params = new JSONObject();
						params.put("projectId", summary.getProjectID());
						params.put("reqId", req.getParameter("reqId"));
						params.put("update_date", req.getParameter("update_date"));
						json = tcRequirementService.deleteHirstroy(params);
					}
			      // Printed for every oper inside an existing session; json is {} when no branch
			      // matched.
			      resp.getWriter().print(json.toString());
			    }
		}catch(Exception e){
			// Parsing failures and service exceptions end here, printed to standard error, and the
			// client gets an empty response.
			e.printStackTrace();
		}
	}
	
	/**
	 * GET and POST share one handler, so each operation works with either method.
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
