/*
 * Dispatches test-case management requests from GET and POST to a shared TestCaseService, choosing
 * the operation from the "oper" request parameter. doService needs an existing session that holds
 * a UserSummary. It copies the project id and, for some operations, the user name and user id from
 * that summary into a fresh params object, together with the request parameters the operation
 * uses. Query operations wrap the service result under "returnInfo" in a new object. Modifying
 * operations use the object the service returns as the whole reply. The resulting JSON text is
 * printed once per request, but only when a session exists.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TestCaseService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public class TestCaseServlet extends HttpServlet {

	/**
	 * Fetched once when the servlet instance is created and then used by every request that this
	 * instance handles.
	 */
	private TestCaseService testCaseService = ServiceFactory.getInstance().getTestCaseService();
	
	/**
	 * GET and POST both end here, so an operation behaves the same for either method. Each branch
	 * compares a string literal with oper, so a missing (null) oper matches no branch.
	 */
	protected void doService(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException, IOException {
		JSONObject params;
		// The reply starts empty. If oper matches no branch it is printed as "{}". The modifying
		// branches below replace it entirely rather than adding to it.
		JSONObject json = new JSONObject();
		try {			
			final String oper = req.getParameter("oper");			
			// getSession(false) does not create a session, and the final print sits inside the
			// session check, so a request without a session gets no body at all.
			final HttpSession session = req.getSession(false);
			// The attribute is concatenated with an empty string, so a missing "language"
			// attribute becomes the text "null" rather than a null reference. lang is only passed
			// on by deleteCaseGroup.
			final String lang = session != null ? session.getAttribute("language") + "" : "";
			if (session != null) {
				// The response encoding is set before getWriter is first called at the end,
				// because the writer takes its encoding from the response when it is obtained.
				resp.setCharacterEncoding("UTF-8");
				req.setCharacterEncoding("UTF-8");

				// 查询session保存的数据,session是否过期？
				final UserSummary summary = (UserSummary) session.getAttribute("Summary");
				// A session without a "Summary" gets {"session_out":"session is out"} and no
				// operation runs, so the client can test for that key.
				if (null == summary) {
					json.put("session_out", "session is out");
				} else { // 直接从session，解析得到projectId,userId,userName
					params = new JSONObject(); // 放入所有需要的参数，便于使用
					
					// Every branch takes projectId from the session summary rather than from a
					// request parameter.
					if ("loadCaseTree".equals(oper)) { // 加载测试集树
						params.put("projectId", summary.getProjectID());
						params.put("userName", summary.getUserName());
						params.put("parentId", req.getParameter("parentId"));
						params.put("queryStr", req.getParameter("queryStr"));
						json.put("returnInfo", testCaseService.loadCaseTree(params));						
						
					} else if ("queryTestCaseDepend".equals(oper)) { // 查询caseDepend下的组件
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						json.put("returnInfo", testCaseService.queryTestCaseDepend(params));
						
					} else if ("addDependCom".equals(oper)) { // 添加组件
						// The upload folder is resolved to a file-system path from the web
						// application root and passed as "directory". refleshDependCom resolves
						// the same folder again under "directory", and deleteCaseGroup and
						// deleteCase resolve it as "path".
						final String directory = req.getRealPath("/uploadfile/com_manage");
						params.put("projectId", summary.getProjectID());
						
						params.put("case_clazz", req.getParameter("case_clazz"));
						params.put("case_name", req.getParameter("case_name"));
						
						params.put("dependRole", req.getParameter("dependRole"));
						params.put("dependCom", req.getParameter("dependCom"));
						params.put("descp", req.getParameter("descp"));
						params.put("fk_com_id", req.getParameter("fk_com_id"));
						params.put("tableName", req.getParameter("tableName"));
						params.put("oldComName", req.getParameter("oldComName"));
						params.put("scriptName", req.getParameter("scriptName"));
						params.put("directory", directory);
						
						// The service's returned object becomes the reply, so its keys and any
						// error fields are whatever addDependCom puts there.
						json = testCaseService.addDependCom(params);				
						
					} else if ("deleteDependCom".equals(oper)) { // 删除组件
						params.put("projectId", summary.getProjectID());
						params.put("caseNames", req.getParameter("caseNames"));
						params.put("tableName", req.getParameter("tableName"));
						
						json = testCaseService.deleteDependCom(params);
						
					} else if ("refleshDependCom".equals(oper)) { // 刷新组件
						final String directory = req.getRealPath("/uploadfile/com_manage"); // 存放的路径

						params.put("projectId", summary.getProjectID());
						// "detail" goes through Ixvavex.getUTFString before it is stored, as do
						// precondition, paramNameArr, com_name, desc, targetGroup, accessory and
						// caseName in their branches. Plain ids and names are stored as received.
						params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
						params.put("tableName", req.getParameter("tableName"));
						params.put("directory", directory);
						
						json = testCaseService.refleshDependCom(params);
						
					} else if ("addManualCase".equals(oper)){ // 添加手动用例		
						params.put("projectId", summary.getProjectID());
						params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
						params.put("precondition", Ixvavex.getUTFString(req.getParameter("precondition")));
						params.put("pk_id", req.getParameter("pk_id"));
						params.put("userName", summary.getUserName());
						params.put("tableName", req.getParameter("tableName"));
						
						params.put("caseId", req.getParameter("caseId"));
						json = testCaseService.addManualCase(params);
						
					} else if ("queryManualCase".equals(oper)) { // 查询手动用例数据
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						// Unlike the other queries, queryManualCase takes the table name and
						// project id as separate arguments, read back out of params with getString
						// and getInt.
						json.put("returnInfo", testCaseService.queryManualCase(params.getString("tableName"), params.getInt("projectId")));
						
					} else if ("addIOArg".equals(oper)) { // 添加输入参数
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						
						params.put("type", req.getParameter("type"));
						params.put("paramDesc", req.getParameter("paramDesc"));
						params.put("paramValue", req.getParameter("paramValue"));
						params.put("paramAssign", req.getParameter("paramAssign"));
						params.put("paramName", req.getParameter("paramName"));
						
						params.put("oldName", req.getParameter("oldName"));
						
						params.put("caseId", req.getParameter("caseId"));
						json = testCaseService.addIOArg(params);
						
					} else if ("removeIOArg".equals(oper)) { // 删除输入参数
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						params.put("type", req.getParameter("type"));
						params.put("paramName", req.getParameter("paramName"));
						
						params.put("caseId", req.getParameter("caseId"));
						// removeIOArg receives both the single paramName and the paramNameArr
						// list.
						params.put("paramNameArr", Ixvavex.getUTFString(req.getParameter("paramNameArr")));
						json = testCaseService.removeIOArg(params);		
						
					} else if ("getIOArg".equals(oper)) { // 查询输入、期望参数
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						params.put("type", req.getParameter("type"));
						
						json.put("returnInfo", testCaseService.getIOArg(params));						
						
					} else if ("queryComList".equals(oper)) { // 获取组件列表						
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						json.put("returnInfo", testCaseService.queryComList(params));

					} else if ("queryDependComData".equals(oper)) { // 获取组件的依赖信息
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						
						params.put("type", req.getParameter("type"));
						params.put("com_name", Ixvavex.getUTFString(req.getParameter("com_name")));
						params.put("fk_com_Id", req.getParameter("fk_com_Id"));
						
						json.put("returnInfo", testCaseService.queryDependComData(params));						
						
					} else if ("getCaseAllData".equals(oper)){ // 获取测试用例的详细信息
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						json.put("returnInfo", testCaseService.getCaseAllData(params));				
						
					} else if ("updateCaseAllData".equals(oper)){ // 修改测试用例的详细信息
						params.put("projectId", summary.getProjectID());
						params.put("tableName", req.getParameter("tableName"));
						
						params.put("detail", req.getParameter("detail"));
						json = testCaseService.updateCaseAllData(params);
						
					} else if ("queryReviewer".equals(oper)) { // 查询评审的信息
						params.put("projectId", summary.getProjectID());
						// The request's "caseId" parameter is stored under "fkid", and each review
						// branch ends with the fixed type 2, so this servlet addresses the review
						// service with that type every time.
						params.put("fkid", req.getParameter("caseId"));
						params.put("type", 2);
						
						json.put("returnInfo", testCaseService.queryReviewer(params));						
											
					} else if ("addReviewer".equals(oper)) { // 添加评审信息
						params.put("projectId", summary.getProjectID());
						params.put("userId", summary.getUserID());
						params.put("fkid", req.getParameter("caseId"));
						params.put("detail", req.getParameter("detail"));
						params.put("userName", summary.getUserName());
						params.put("type", 2);
						
						json = testCaseService.addReviewer(params);

					} else if ("reviewItems".equals(oper)) { // 更新评审条目评审信息，更新审核状态和备注
						params.put("projectId", summary.getProjectID());
						params.put("fkid", req.getParameter("caseId"));
						params.put("reviewId", req.getParameter("reviewId"));
						
						params.put("status", req.getParameter("status"));
						params.put("remark", req.getParameter("remark"));
						params.put("type", 2);
						
						// The oper "reviewItems" is handled by reviewReqItems.
						json = testCaseService.reviewReqItems(params);
						
					} else if ("deleteReview".equals(oper)) { // 删除某个审核
						params.put("projectId", summary.getProjectID());
						params.put("fkid", req.getParameter("caseId"));
						params.put("reviewId", req.getParameter("reviewId"));
						params.put("userId", summary.getUserID());
						params.put("type", 2);
						
						json = testCaseService.deleteReview(params);						
						
					} else if ("queryRereviewItem".equals(oper)) { // 查询相关的审核追踪
						params.put("projectId", summary.getProjectID());
						params.put("fkid", req.getParameter("caseId"));
						params.put("userId", summary.getUserID());	
						params.put("type", req.getParameter("type"));
						params.put("type", 2);
						// The oper "queryRereviewItem" is handled by queryReqReviewItems.
						json.put("returnInfo", testCaseService.queryReqReviewItems(params));					
										
					} else if ("clearAllReview".equals(oper)){ // 清空所有审核追踪
						params.put("projectId", summary.getProjectID());
						params.put("fkid", req.getParameter("caseId"));
						params.put("userId", summary.getUserID());
						params.put("userName", summary.getUserName());
						params.put("type", 2);
						
						json = testCaseService.clearAllReview(params);						
						
					} else if ("addCaseGroup".equals(oper)) { // 添加测试用例分组
						params.put("projectId", summary.getProjectID());
						params.put("userName", summary.getUserName());
						params.put("parentId", req.getParameter("parentId"));
						
						params.put("group", req.getParameter("group"));
						params.put("name", req.getParameter("name"));
						params.put("pkId", req.getParameter("pkId"));
						params.put("oldName", req.getParameter("oldName"));

						params.put("desc", Ixvavex.getUTFString(req.getParameter("desc")));
						params.put("parentTier", req.getParameter("parentTier"));
						// addCaseGroup and addCase both send pkId and oldName alongside name.
						// addCase also sends version and remark, while addCaseGroup sends desc.
						json = testCaseService.addGroup(params);
						
					} else if ("deleteCaseGroup".equals(oper)){ // 删除测试用例分组
						final String directory = req.getRealPath("/uploadfile/com_manage");
						params.put("projectId", summary.getProjectID());
						params.put("parentId", req.getParameter("parentId"));
						params.put("path", directory);
						
						params.put("tier", req.getParameter("tier"));
						params.put("userName", summary.getUserName());
						// This is the only service call that receives the session language, passed
						// as a separate argument rather than inside params.
						json = testCaseService.removeCaseGroup(params, lang);						
						
					} else if ("addCase".equals(oper)) { // 添加测试或测试集
						params.put("projectId", summary.getProjectID());						
						params.put("userName", summary.getUserName());
						params.put("parentId", req.getParameter("parentId"));
						
						params.put("group", req.getParameter("group"));						
						params.put("name", req.getParameter("name"));
						params.put("version", req.getParameter("version"));
						params.put("remark", req.getParameter("remark"));
						
						params.put("pkId", req.getParameter("pkId"));
						params.put("oldName", req.getParameter("oldName"));
						
						params.put("parentTier", req.getParameter("parentTier"));
						json = testCaseService.addCase(params);					
						
					} else if ("deleteCase".equals(oper)) { // 删除用例数据
						final String directory = req.getRealPath("/uploadfile/com_manage");
						
						params.put("projectId", summary.getProjectID());
						params.put("caseId", req.getParameter("caseId"));
						params.put("name", req.getParameter("name"));
						params.put("tableName", req.getParameter("tableName"));
						params.put("path", directory); // 路径
						
						params.put("userName", summary.getUserName());
						json = testCaseService.removeCase(params);
						
					} else if ("pasteCase".equals(oper)) { // 粘贴用例数据
						params.put("projectId", summary.getProjectID());						
						params.put("userName", summary.getUserName());
						params.put("targetGroup", Ixvavex.getUTFString(req.getParameter("targetGroup")));
						params.put("accessory", Ixvavex.getUTFString(req.getParameter("accessory")));						
						
						params.put("targetId", req.getParameter("targetId"));
						params.put("sourceId", req.getParameter("sourceId"));
						// The request's "caseName" is stored as "sourceName" here. cutCase stores
						// the same parameter as "caseName" and its "sourceId" as "caseId", so the
						// service-side keys differ even though the client sends the same names.
						params.put("sourceName", Ixvavex.getUTFString(req.getParameter("caseName"))); 
						params.put("tableName", req.getParameter("tableName")); 	
						
						params.put("type", req.getParameter("type")); 
						
						params.put("targetTier", req.getParameter("targetTier"));
						params.put("tier", req.getParameter("tier"));
						json = testCaseService.pasteCase(params);

					} else if ("cutCase".equals(oper)) { // 剪切用例数据
						params.put("projectId", summary.getProjectID());
						params.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName"))); // 要剪切的源用例名字
						
						params.put("caseId", req.getParameter("sourceId"));
						params.put("targetId", req.getParameter("targetId"));
						
						params.put("targetTier", req.getParameter("targetTier"));
						params.put("tier", req.getParameter("tier"));
						json = testCaseService.cutCase(params);
					}
				}
				
				// This print is reached only when a session exists. A service call that throws
				// skips it.
				resp.getWriter().print(json.toString());
			}
		} catch (Exception e) {
			// Any exception from reading parameters, calling the service or writing is only
			// printed to standard error, and the client receives no JSON body.
			e.printStackTrace();
		}
	}

	public void doGet(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException, IOException {
		doService(req, resp);
	}

	public void doPost(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException, IOException {
		doService(req, resp);
	}
	
}
