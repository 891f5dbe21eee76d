/*
 * Serves the scene screens' AJAX calls. GET and POST both run doService, which reads the "oper"
 * parameter and checks the session for a UserSummary. It then copies the user's project id and
 * name, plus the request parameters that operation uses, into a JSONObject and passes it to one
 * TcSceneService method. One operation goes to the data-port service instead. Each branch either
 * nests the service result under "returnInfo" or sends the service's own JSONObject as the whole
 * reply, and the reply is printed as JSON text.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcSceneService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

/**
 * Request handling keeps no per-request data in fields; the single field is the shared service
 * reference.
 */
public class SceneServlet extends HttpServlet{

	/**
	 * Fetched from the ServiceFactory singleton once, when the servlet instance is built, and then
	 * used by every request this instance handles, including concurrent ones.
	 */
	private TcSceneService tcSceneService = ServiceFactory.getInstance().getTcSceneService();
	
	
	/**
	 * Writes a reply only inside the session check and only if nothing throws before the final
	 * print. An unknown or missing oper leaves jsonObject empty, so the client gets "{}".
	 */
	protected void doService(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
			throws ServletException, IOException {
		// This is read outside the try, so it is a precondition: the session must carry a language
		// attribute, or toString() throws out of the method. getSession() here creates a session
		// if none exists. The value is used only by the loadColumns and loadDefaultValue
		// operations.
		String language = httpservletrequest.getSession().getAttribute("language").toString();
		JSONObject jsonObject = new JSONObject();
		try{
			
			// The comparisons below are written constant-first, so a request with no oper (null)
			// matches no branch and gets the empty reply rather than an exception.
			String operType = httpservletrequest.getParameter("oper");
			
			//用户登陆检测
			HttpSession session = httpservletrequest.getSession(false);
			if(null != session){
				// This must stay before getWriter() at the end, because the response encoding
				// cannot change once the writer is obtained.
				httpservletresponse.setCharacterEncoding("UTF-8");
	 			httpservletrequest.setCharacterEncoding("UTF-8");
	 			
				// A session without a Summary attribute is treated as logged out.
				UserSummary summary = (UserSummary) session.getAttribute("Summary");
				if(summary == null) {
					// The reply becomes {"session_out":"session is out"} and no service is called.
					jsonObject.put("session_out", "session is out");
				} else {
					// This is the argument bag for the chosen service call. Project id and user
					// name always come from the session summary, never from request parameters.
					JSONObject param = new JSONObject();
					if("queryScene".equals(operType)){
						//查询场景列表
						param.put("projectId", summary.getProjectID());	//项目id
						param.put("userName", summary.getUserName());		//用户
						param.put("reqId", httpservletrequest.getParameter("reqId"));		//需求id
						// The result is nested, so the client reads reply.returnInfo. The same
						// applies to every branch that calls jsonObject.put.
						jsonObject.put("returnInfo", tcSceneService.queryScene(param));
					}else if("editScene".equals(operType)){
						// Sends both the new values and the old name and target source, plus the
						// web-app root from getRealPath("/") as a file-system base for the
						// service.
						param.put("projectId", summary.getProjectID());	//项目id
						param.put("userName", summary.getUserName());		//用户
						param.put("reqId", httpservletrequest.getParameter("reqId"));		//需求id
						param.put("sceneId", httpservletrequest.getParameter("sceneId"));
						// Free-text fields like the scene name go through Ixvavex.getUTFString,
						// while ids and codes are passed exactly as received.
						param.put("sceneName", Ixvavex.getUTFString(httpservletrequest.getParameter("sceneName")));
						Ixvavex.getUTFString(param.getString("sceneName"));
						param.put("sceneRBT", httpservletrequest.getParameter("sceneRBT"));
						param.put("sceneCom", httpservletrequest.getParameter("sceneCom"));
						param.put("sceneMaster", httpservletrequest.getParameter("sceneMaster"));
						param.put("fileName", httpservletrequest.getParameter("fileName"));
						param.put("filePath", httpservletrequest.getParameter("filePath"));
						param.put("sceneDesc", httpservletrequest.getParameter("sceneDesc"));
						param.put("oldSceneName", Ixvavex.getUTFString(httpservletrequest.getParameter("oldSceneName")));
						param.put("oldTargetSource", httpservletrequest.getParameter("oldTargetSource"));
						param.put("path", httpservletrequest.getRealPath("/"));
						// The service's JSONObject replaces the reply wholesale, so its own keys
						// are what the client sees. The same applies to every branch that assigns
						// jsonObject.
						jsonObject = tcSceneService.editScene(param);
					}else if("deleteScene".equals(operType)){
						param.put("projectId", summary.getProjectID());	//项目id
						// Delete needs the scene id, file name and web-app root, but not the user
						// name.
						param.put("sceneId", httpservletrequest.getParameter("sceneId"));
						param.put("fileName", httpservletrequest.getParameter("fileName"));
						param.put("path", httpservletrequest.getRealPath("/").toString());
						jsonObject = tcSceneService.deleteScene(param);
					}else if("querySceneDependCom".equals(operType)){
						// From this branch on, keys switch to snake_case such as project_id and
						// fk_scene_id.
						param.put("project_id", summary.getProjectID());	//项目id
						// The one fk_scene_id parameter is stored under both fk_scene_id and
						// fk_scene_Id, so either spelling finds it; keep the two in step when
						// changing this value.
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						jsonObject.put("returnInfo", tcSceneService.querySceneDependCom(param));
					}else if("queryAllRole".equals(operType)){
						param.put("projectId", summary.getProjectID());	//项目id
						jsonObject.put("returnInfo", tcSceneService.queryAllRole(param));
					}else if("queryClazz".equals(operType)){
						param.put("projectId", summary.getProjectID());	//项目id
						param.put("comName", Ixvavex.getUTFString(httpservletrequest.getParameter("comName")));
						jsonObject.put("returnInfo", tcSceneService.queryClazz(param));
					}else if("addDependCom".equals(operType)){
						// Project and user are stored under both naming styles
						// (project_id/projectId, userName/created_user). This four-key prefix
						// repeats in every later scene-level branch.
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						param.put("case_name", Ixvavex.getUTFString(httpservletrequest.getParameter("case_name")));
						param.put("fk_com_id", httpservletrequest.getParameter("fk_com_id"));
						param.put("scriptName", httpservletrequest.getParameter("scriptName"));
						param.put("case_role", httpservletrequest.getParameter("case_role"));
						param.put("dependCase", Ixvavex.getUTFString(httpservletrequest.getParameter("dependCase")));
						param.put("description", Ixvavex.getUTFString(httpservletrequest.getParameter("description")));
						param.put("pk_id", httpservletrequest.getParameter("pk_id"));
						param.put("old_com_name", Ixvavex.getUTFString(httpservletrequest.getParameter("old_com_name")));
						param.put("case_type", httpservletrequest.getParameter("case_type"));
						jsonObject = tcSceneService.addDependCom(param);
					}else if("removeDependCom".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						// pk_ids is forwarded as one raw string; any splitting into separate ids
						// happens in the service.
						param.put("pk_ids", httpservletrequest.getParameter("pk_ids"));
						jsonObject = tcSceneService.removeDependCom(param);
					}else if("getIOArg".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						// type is forwarded raw; the same getIOArg call serves whatever value the
						// client sends.
						param.put("type", httpservletrequest.getParameter("type"));
						jsonObject.put("returnInfo", tcSceneService.getIOArg(param));					
					}else if("queryComList".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						jsonObject.put("returnInfo", tcSceneService.queryComList(param));
					}else if("queryDependComData".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						param.put("type", httpservletrequest.getParameter("type"));
						// The component name is encoded, but fk_com_Id is read with a capital I,
						// unlike fk_com_id in addDependCom.
						param.put("com_name", Ixvavex.getUTFString(httpservletrequest.getParameter("com_name")));
						param.put("fk_com_Id", httpservletrequest.getParameter("fk_com_Id"));
						jsonObject.put("returnInfo", tcSceneService.queryDependComData(param));
					}else if("loadDataPortValue".equals(operType)){
						param.put("projectId", summary.getProjectID());	//项目id
						param.put("dpId", httpservletrequest.getParameter("dpId"));
						// This is the only branch that uses a service other than tcSceneService,
						// looked up from the factory on each request.
						jsonObject = ServiceFactory.getInstance().getTcDataportService().loadDynamicColumns(param);
					}else if("addIOArg".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						param.put("oldName", Ixvavex.getUTFString(httpservletrequest.getParameter("oldName")));
						param.put("paramValue", Ixvavex.getUTFString(httpservletrequest.getParameter("paramValue")));
						param.put("paramAssign", Ixvavex.getUTFString(httpservletrequest.getParameter("paramAssign")));
						param.put("paramDesc", Ixvavex.getUTFString(httpservletrequest.getParameter("paramDesc")));
						// Every text field of the argument is encoded, including oldName, the
						// argument's previous name.
						param.put("paramName", Ixvavex.getUTFString(httpservletrequest.getParameter("paramName")));
						param.put("type", httpservletrequest.getParameter("type"));
						jsonObject = tcSceneService.addIOArg(param);
					}else if("deleteIOArg".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						// The list of names arrives as a single string and is encoded as a whole.
						param.put("paramNameArr", Ixvavex.getUTFString(httpservletrequest.getParameter("paramNameArr")));
						param.put("type", httpservletrequest.getParameter("type"));
						jsonObject = tcSceneService.deleteIOArg(param);
					}else if("querySenceBaseInfo".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						jsonObject = tcSceneService.querySenceBaseInfo(param);
					}else if("addManualScene".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						// detail is passed raw while precondition is encoded.
						param.put("detail", httpservletrequest.getParameter("detail"));
						param.put("precondition", Ixvavex.getUTFString(httpservletrequest.getParameter("precondition")));
						param.put("created_user", summary.getUserName());
						jsonObject = tcSceneService.addManualScene(param);
					}else if("queryManualScene".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						jsonObject.put("returnInfo", tcSceneService.queryManualScene(param));
					}else if("loadColumns".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						// Same keys as loadDefaultValue except isDefault=false. This branch
						// replaces the reply with queryComponentColumns' object, while
						// loadDefaultValue sends isDefault=true to a different method and nests
						// the result.
						param.put("isDefault", false);
						jsonObject = tcSceneService.queryComponentColumns(param, language);
					}else if("loadDefaultValue".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						param.put("isDefault", true);
						jsonObject.put("returnInfo", tcSceneService.queryDefaultColumnsValue(param, language));
					}else if("createCase".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						param.put("columnlen", httpservletrequest.getParameter("columnlen"));
						// The case data is encoded as one string; columnlen stays the raw
						// parameter text.
						param.put("data", Ixvavex.getUTFString(httpservletrequest.getParameter("data")));
						param.put("path", httpservletrequest.getRealPath("/"));
						// Only the exact string "1" gives 1. "0", "true", an empty value or an
						// absent parameter all give 0.
						param.put("removeDb", "1".equals(httpservletrequest.getParameter("removeDb")) ? 1 : 0);
						jsonObject = tcSceneService.createCaseByScene(param);
					}else if("querySceneCaseBug".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						jsonObject.put("returnInfo", tcSceneService.querySceneCaseBug(param));
					}else if("loadSceneCaseInfo".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						jsonObject = tcSceneService.loadSceneCaseInfo(param);
					}else if("runScene".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						param.put("userName", summary.getUserName());
						// reqName and reqId are raw, while sceneName and runName are encoded.
						param.put("reqName", httpservletrequest.getParameter("reqName"));
						param.put("reqId", httpservletrequest.getParameter("reqId"));
						param.put("fk_scene_id", httpservletrequest.getParameter("fk_scene_id")); param.put("fk_scene_Id", httpservletrequest.getParameter("fk_scene_id"));
						param.put("sceneName", Ixvavex.getUTFString(httpservletrequest.getParameter("sceneName")));
						param.put("runName", Ixvavex.getUTFString(httpservletrequest.getParameter("runName")));
						jsonObject = tcSceneService.runScene(param);
					}else if("loadRunSceneList".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						// Run lists are filtered by state only, with no scene id, so they cover
						// the whole project.
						param.put("state", httpservletrequest.getParameter("state"));
						jsonObject.put("returnInfo", tcSceneService.loadRunSceneList(param));
					}else if("loadRunSceneDetail".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						// The details of one run are looked up by scene_run_id rather than by
						// scene.
						param.put("scene_run_id", httpservletrequest.getParameter("scene_run_id"));
						jsonObject = tcSceneService.loadRunSceneDetail(param);
					}else if("saveRunComInfo".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						// errorInfo and data are encoded; state and pk_id, which identifies the
						// record to update, are raw.
						param.put("errorInfo", Ixvavex.getUTFString(httpservletrequest.getParameter("errorInfo")));
						param.put("state", httpservletrequest.getParameter("state"));
						param.put("data", Ixvavex.getUTFString(httpservletrequest.getParameter("data")));
						param.put("pk_id", httpservletrequest.getParameter("pk_id"));
						jsonObject = tcSceneService.saveRunComInfo(param);
					}else if("endRunScene".equals(operType)){
						param.put("project_id", summary.getProjectID()); param.put("projectId", summary.getProjectID()); param.put("userName", summary.getUserName()); param.put("created_user", summary.getUserName());
						// Ending a run needs only its pk_id beyond the common prefix.
						param.put("pk_id", httpservletrequest.getParameter("pk_id"));
						jsonObject = tcSceneService.endRunScene(param);
					}
				}
				
				// Runs for every path inside the session check, including the session_out and
				// unknown-oper cases. An exception thrown earlier skips it.
				httpservletresponse.getWriter().print(jsonObject.toString());
			}
			
		}catch(Exception e){
			// Exceptions are only printed to standard error, so the client receives no JSON error
			// body.
			e.printStackTrace();
		}
	}

	
	/**
	 * GET and POST share one handler, so every operation is reachable with either method.
	 */
	public void doGet(HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) throws ServletException,
			IOException {
		doService(httpservletrequest,httpservletresponse);
	}

	public void doPost(HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) throws ServletException,
			IOException {
		doService(httpservletrequest,httpservletresponse);
	}

}
