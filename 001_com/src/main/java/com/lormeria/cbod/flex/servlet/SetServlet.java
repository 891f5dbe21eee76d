/*
 * Handles the test-set directory tree and its test cases. GET and POST both run doService, which
 * checks the session for a UserSummary, builds a JSONObject from the session's project id and user
 * plus the request parameters for the operation named by "oper", and calls one TestSetService
 * method. Query operations nest the service result under "returnInfo"; change operations send the
 * service's JSONObject as the whole reply. Most operations identify their case by a
 * client-supplied tableName.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TestSetService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public class SetServlet extends HttpServlet{

	/**
	 * Obtained once per servlet instance from the ServiceFactory singleton and used by all
	 * requests, including concurrent ones.
	 */
	private TestSetService testSetService = ServiceFactory.getInstance().getTestSetService();
	
	
	protected void doService(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
			throws ServletException, IOException {
		// Stays empty for an unrecognised or missing oper, so such requests get "{}".
		JSONObject jsonObject = new JSONObject();
		// The session must carry a language attribute, or toString() throws before the try is
		// entered. Only deleteCaseGroup uses it.
		String language = httpservletrequest.getSession().getAttribute("language").toString();
		try{
			
			String operType = httpservletrequest.getParameter("oper");
			
			//用户登陆检测
			HttpSession session = httpservletrequest.getSession(false);
			if(null != session){
				// This must precede getWriter() at the end, because the response encoding is fixed
				// once the writer is obtained.
				httpservletresponse.setCharacterEncoding("UTF-8");
	 			httpservletrequest.setCharacterEncoding("UTF-8");
	 			
				UserSummary summary = (UserSummary) session.getAttribute("Summary");
				// A missing Summary gives {"session_out":"session is out"} without any service
				// call.
				if(summary == null) {
					jsonObject.put("session_out", "session is out");
				} else {
					JSONObject param = new JSONObject();
					if("loadSetTree".equals(operType)){
						//查询测试目录树
						param.put("projectId", summary.getProjectID());	//项目id
						param.put("userName", summary.getUserName());		//用户
						param.put("parentId", httpservletrequest.getParameter("parentId"));		//查询目录id
						// The queryStr request parameter is stored under the shorter key qstr.
						param.put("qstr", httpservletrequest.getParameter("queryStr"));	//查询字符串
						jsonObject.put("returnInfo", testSetService.loadSetTree(param));
					}else if("queryTestSetDepend".equals(operType)){
						//查询依赖组件
						param.put("projectId", summary.getProjectID());
						// tableName is passed exactly as the client sent it.
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						jsonObject.put("returnInfo", testSetService.queryTestSetDepend(param));
					}else if("addDependCase".equals(operType)){
						//添加依赖组件
						param.put("projectId", summary.getProjectID());
						param.put("clazz", httpservletrequest.getParameter("clazz"));
						param.put("name", httpservletrequest.getParameter("name"));
						param.put("clazzType", httpservletrequest.getParameter("clazzType"));
						param.put("clazzSetName", httpservletrequest.getParameter("clazzSetName"));
						param.put("desc", httpservletrequest.getParameter("desc"));
						param.put("oldCaseName", httpservletrequest.getParameter("oldCaseName"));
						param.put("dependCase", httpservletrequest.getParameter("dependCase"));
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						param.put("caseClazz", httpservletrequest.getParameter("caseClazz"));
						// Every field of the dependency is forwarded raw, none through
						// Ixvavex.getUTFString.
						jsonObject = testSetService.addDependCase(param);
					}else if("deleteDependCom".equals(operType)){
						//删除依赖组件
						param.put("projectId", summary.getProjectID());
						// caseNames is one raw string, however many names it holds.
						param.put("caseNames", httpservletrequest.getParameter("caseNames"));
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						jsonObject = testSetService.deleteDependCom(param);
					}else if("refleshDependCom".equals(operType)){
						//刷新依赖组件
						String directory = httpservletrequest.getRealPath("/uploadfile/com_manage");
						param.put("projectId", summary.getProjectID());
						// detail is encoded here, while updateCaseAllData forwards its detail raw.
						param.put("detail", Ixvavex.getUTFString(httpservletrequest.getParameter("detail")));
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						param.put("directory", directory);
						jsonObject = testSetService.refleshDependCom(param);
					}else if("addIOArg".equals(operType)){
						//添加参数
						param.put("projectId", summary.getProjectID());
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						param.put("type", httpservletrequest.getParameter("type"));
						// These argument fields are forwarded raw, unlike removeIOArg's encoded
						// name list.
						param.put("paramDesc", httpservletrequest.getParameter("paramDesc"));
						param.put("paramValue", httpservletrequest.getParameter("paramValue"));
						param.put("paramAssign", httpservletrequest.getParameter("paramAssign"));
						param.put("paramName", httpservletrequest.getParameter("paramName"));
						param.put("oldName", httpservletrequest.getParameter("oldName"));
						jsonObject = testSetService.addIOArg(param);
					}else if("removeIOArg".equals(operType)){
						//删除参数
						param.put("projectId", summary.getProjectID());
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						param.put("type", httpservletrequest.getParameter("type"));
						// Sends both a single raw paramName and an encoded paramNameArr.
						param.put("paramName", httpservletrequest.getParameter("paramName"));
						param.put("paramNameArr", Ixvavex.getUTFString(httpservletrequest.getParameter("paramNameArr")));
						jsonObject = testSetService.removeIOArg(param);
					}else if("getIOArg".equals(operType)){
						//获取参数
						param.put("projectId", summary.getProjectID());
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						param.put("type", httpservletrequest.getParameter("type"));
						// Both list queries below nest their result under returnInfo, like this
						// one.
						jsonObject.put("returnInfo", testSetService.getIOArg(param));
					}else if("queryComList".equals(operType)){
						//查询组件列表
						param.put("projectId", summary.getProjectID());
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						jsonObject.put("returnInfo", testSetService.queryComList(param));
					}else if("queryDependComData".equals(operType)){
						//查询组件数据
						param.put("projectId", summary.getProjectID());
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						param.put("type", httpservletrequest.getParameter("type"));
						// Only case_name is encoded; tableName and type stay raw.
						param.put("case_name", Ixvavex.getUTFString(httpservletrequest.getParameter("case_name")));
						jsonObject.put("returnInfo", testSetService.queryDependComData(param));
					}else if("getCaseAllData".equals(operType)){
						//查询案例所有数据
						param.put("projectId", summary.getProjectID());
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						jsonObject.put("returnInfo", testSetService.getCaseAllData(param));
					}else if("updateCaseAllData".equals(operType)){
						//案例保存数据
						param.put("projectId", summary.getProjectID());
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						param.put("detail", httpservletrequest.getParameter("detail"));
						// Saves all the case's data from one raw detail string.
						jsonObject = testSetService.updateCaseAllData(param);
					}else if("addCaseGroup".equals(operType)){
						//添加组和编辑目录
						param.put("projectId", summary.getProjectID());
						param.put("userName", summary.getUserName());
						param.put("parentId", httpservletrequest.getParameter("parentId"));
						param.put("group", httpservletrequest.getParameter("group"));
						param.put("name", httpservletrequest.getParameter("name"));
						param.put("oldName", httpservletrequest.getParameter("oldName"));
						param.put("groupDesc", Ixvavex.getUTFString(httpservletrequest.getParameter("groupDesc")));
						// The request parameter "id" is stored under pkId, together with oldName,
						// so the service receives both the record id and the previous name.
						// addCase does the same.
						param.put("pkId", httpservletrequest.getParameter("id"));
						jsonObject = testSetService.addGroup(param);
					}else if("deleteCaseGroup".equals(operType)){
						//删除组
						String directory = httpservletrequest.getRealPath("/uploadfile/com_manage");
						param.put("projectId", summary.getProjectID());
						param.put("parentId", httpservletrequest.getParameter("parentId"));
						// Passes the resolved component directory as path, along with the group's
						// id, encoded name and parent.
						param.put("path", directory);
						param.put("id", httpservletrequest.getParameter("id"));
						param.put("name", Ixvavex.getUTFString(httpservletrequest.getParameter("name")));
						param.put("userName", summary.getUserName());
						// This is the only call that also takes the session language.
						jsonObject = testSetService.removeCaseGroup(param, language);
					}else if("addCase".equals(operType)){
						//添加案例和编辑案例
						param.put("projectId", summary.getProjectID());
						param.put("userName", summary.getUserName());
						param.put("parentId", httpservletrequest.getParameter("parentId"));
						param.put("group", httpservletrequest.getParameter("group"));
						param.put("name", httpservletrequest.getParameter("name"));
						param.put("oldName", httpservletrequest.getParameter("oldName"));
						param.put("pkId", httpservletrequest.getParameter("id"));
						param.put("setDesc", Ixvavex.getUTFString(httpservletrequest.getParameter("setDesc")));
						jsonObject = testSetService.addCase(param);
					}else if("deleteCase".equals(operType)){
						//删除案例
						String directory = httpservletrequest.getRealPath("/uploadfile/com_manage");
						param.put("projectId", summary.getProjectID());
						param.put("caseId", httpservletrequest.getParameter("caseId"));
						param.put("name", httpservletrequest.getParameter("name"));
						param.put("tableName", httpservletrequest.getParameter("tableName"));
						// Deleting a case also passes the component directory as path and the
						// acting user.
						param.put("path", directory);
						param.put("userName", summary.getUserName());
						jsonObject = testSetService.removeCase(param);
					}else if("pasteCase".equals(operType)){
						//粘贴案例
						param.put("projectId", summary.getProjectID());
						param.put("userName", summary.getUserName());
						param.put("targetGroup", Ixvavex.getUTFString(httpservletrequest.getParameter("targetGroup")));
						param.put("accessory", Ixvavex.getUTFString(httpservletrequest.getParameter("accessory")));
						param.put("targetId", httpservletrequest.getParameter("targetId"));
						param.put("sourceId", httpservletrequest.getParameter("sourceId"));
						// The caseName request parameter is stored under sourceName. The source is
						// identified by sourceId and sourceTableName, the target by targetId,
						// targetGroup and tableName.
						param.put("sourceName", Ixvavex.getUTFString(httpservletrequest.getParameter("caseName")));
						param.put("tableName", httpservletrequest.getParameter("tableName"));		//表名
						param.put("type", httpservletrequest.getParameter("type"));
						param.put("sourceTableName", httpservletrequest.getParameter("sourceTableName"));
						jsonObject = testSetService.pasteCase(param);
					}else if("cutCase".equals(operType)){
						//剪切案例
						param.put("projectId", summary.getProjectID());
						param.put("caseName", Ixvavex.getUTFString(httpservletrequest.getParameter("caseName")));
						// The request's sourceId is stored under caseId, while sourceName and
						// caseName are encoded separately.
						param.put("caseId", httpservletrequest.getParameter("sourceId"));
						param.put("targetId", httpservletrequest.getParameter("targetId"));
						param.put("sourceName", Ixvavex.getUTFString(httpservletrequest.getParameter("sourceName")));
						param.put("targetGroup", Ixvavex.getUTFString(httpservletrequest.getParameter("targetGroup")));
						param.put("userName", summary.getUserName());
						jsonObject = testSetService.cutCase(param);
					}
				}
				
				// Reached for every path inside the session check, unless an earlier step throws.
				httpservletresponse.getWriter().print(jsonObject.toString());
			}
			
		}catch(Exception e){
			// Errors are only printed to standard error and no reply body is written.
			e.printStackTrace();
		}
	}

	
	/**
	 * GET and POST both run doService, so each operation works with either method.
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
