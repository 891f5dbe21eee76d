/*
 * Handles the test-case module's HTTP requests: trees, groups and cases, dependency components,
 * input and output parameters, reviews, filters, statistics, and import and export of case files.
 * Most handlers read request parameters, add the project id, user name or user id taken from
 * getUserSummary, pack them into a JSONObject and pass it to the shared TestCaseService. The
 * service's JSON is then written straight to the response, and the handler returns null so Struts
 * performs no forward. Upload handlers first write each uploaded file into a timestamped
 * directory, then import it and delete it. Export handlers stream a spreadsheet the service has
 * written to disk.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.importer.facade.DataToolForTC;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.service.inter.TestCaseService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 用例模块action
 */
public class TcCaseAction extends BaseAction {

	/**
	 * Fetched once when the action is constructed, from the instance ServiceFactory.getInstance
	 * returns; every handler below that talks to the service uses this one reference.
	 */
	private TestCaseService testCaseService = ServiceFactory.getInstance().getTestCaseService();
	
	// 上传大小上限 1G
	private int maxPostSize = 1024 * 1024 * 1024;

	/**
	 * 加载组树或用例树数据
	 */
	public ActionForward loadCaseTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The service result is wrapped under "returnInfo", so the client reads the tree from that
		// key rather than from the top level. Only queryStr goes through Ixvavex.getUTFString;
		// parentId is passed as the raw parameter.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		params.put("queryStr", Ixvavex.getUTFString(request.getParameter("queryStr")));
		json.put("returnInfo", testCaseService.loadCaseTree(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 根据父ID获取子组信息
	 */
	public ActionForward getChildrenByParentId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The empty object made here is discarded when the service result replaces it on the next
		// assignments, and that result is written unwrapped, unlike loadCaseTree's "returnInfo"
		// envelope.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("parentId", request.getParameter("parentId"));
		json = testCaseService.getChildrenByParentId(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询用例扩展属性
	 */
	public ActionForward queryTestcaseDynAttrbute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		String projectId = request.getParameter("projectId");
		params.put("projectId", projectId);
		params.put("module_Type", 4);
		return null;
	}

	/**
	 * 查询依赖组件列表
	 */
	public ActionForward queryTestCaseDepend(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Project id comes from the session summary, while tableName is taken from the client as
		// is; the list returned by the service is sent under "returnInfo".
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		json.put("returnInfo", testCaseService.queryTestCaseDepend(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 增加依赖组件
	 */
	public ActionForward addDependCom(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// The directory is project specific: for project 7 it is what getContextPath returns for
		// "/uploadfile/7/com_manage". It is handed to the service as "directory" together with the
		// component fields, and refleshDependCom builds the same path.
		String directory = getContextPath(request, "/uploadfile/" + summary.getProjectID() + "/com_manage");
		params.put("projectId", summary.getProjectID());
		// Free-text fields pass through Ixvavex.getUTFString, while identifier-like fields
		// (fk_com_id, tableName, scriptName) are forwarded unchanged.
		params.put("case_clazz", Ixvavex.getUTFString(request.getParameter("case_clazz")));
		params.put("case_name", Ixvavex.getUTFString(request.getParameter("case_name")));
		params.put("dependRole", Ixvavex.getUTFString(request.getParameter("dependRole")));
		params.put("dependCom", Ixvavex.getUTFString(request.getParameter("dependCom")));
		params.put("descp", Ixvavex.getUTFString(request.getParameter("descp")));
		params.put("fk_com_id", request.getParameter("fk_com_id"));
		params.put("tableName", request.getParameter("tableName"));
		params.put("oldComName", Ixvavex.getUTFString(request.getParameter("oldComName")));
		params.put("scriptName", request.getParameter("scriptName"));
		params.put("directory", directory);
		json = testCaseService.addDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除依赖组件
	 */
	public ActionForward deleteDependCom(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// caseNames travels as a single string, so any list of names is carried in whatever format
		// the client and the service agree on.
		params.put("caseNames", Ixvavex.getUTFString(request.getParameter("caseNames")));
		params.put("tableName", request.getParameter("tableName"));
		json = testCaseService.deleteDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 更新生成依赖组件
	 */
	public ActionForward refleshDependCom(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Uses the same per-project com_manage directory as addDependCom, so both handlers hand
		// the service one shared folder for a project.
		String directory = getContextPath(request, "/uploadfile/" + summary.getProjectID() + "/com_manage");
		params.put("projectId", summary.getProjectID());
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		params.put("tableName", request.getParameter("tableName"));
		params.put("directory", directory);
		json = testCaseService.refleshDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 更新用例编辑区保存的用例数据
	 */
	public ActionForward addManualCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// Raw carriage returns and line feeds inside the text are turned into the two-character
		// escapes \r and \n before parsing. In replaceAll's replacement, "\\\\r" is a literal
		// backslash followed by r. For example, a step text "a<CR><LF>b" becomes a\r\nb, which
		// JSONArray.fromObject accepts as one string. Text that is not a JSON array makes
		// fromObject throw, and the exception leaves the method because there is no try block.
		params.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")).replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));
		params.put("precondition", Ixvavex.getUTFString(request.getParameter("precondition")));
		params.put("caseId", request.getParameter("caseId"));
		// The author name is taken from the session summary, not from a request parameter.
		params.put("userName", summary.getUserName());
		json = testCaseService.addManualCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取用例编辑区设计的信息
	 */
	public ActionForward queryCaseDesignInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Only the project and the caseId are sent; the service's design data is written
		// unwrapped.
		params.put("projectId", summary.getProjectID());
		params.put("caseId", request.getParameter("caseId"));
		json = testCaseService.queryCaseDesignInfo(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取用例动态属性值
	 */
	public ActionForward queryAttributeValue(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Same two-key request as queryCaseDesignInfo, sent to a different service method, with
		// the result written unwrapped.
		params.put("projectId", summary.getProjectID());
		params.put("caseId", request.getParameter("caseId"));
		json = testCaseService.queryAttributeValue(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 添加输入输出参数
	 */
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Both the new paramName and the oldName from the client are forwarded, along with type
		// and tableName; all descriptive values go through getUTFString.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		params.put("paramDesc", Ixvavex.getUTFString(request.getParameter("paramDesc")));
		params.put("paramValue", Ixvavex.getUTFString(request.getParameter("paramValue")));
		params.put("paramAssign", Ixvavex.getUTFString(request.getParameter("paramAssign")));
		params.put("paramName", Ixvavex.getUTFString(request.getParameter("paramName")));
		params.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		params.put("caseId", request.getParameter("caseId"));
		json = testCaseService.addIOArg(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除输入输出参数
	 */
	public ActionForward removeIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// paramNameArr is one string holding whatever set of names the client sends, and it is
		// passed to the service unsplit.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("caseId", request.getParameter("caseId"));
		params.put("type", request.getParameter("type"));
		params.put("paramNameArr", Ixvavex.getUTFString(request.getParameter("paramNameArr")));
		json = testCaseService.removeIOArg(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取输入输出参数
	 */
	public ActionForward getIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Unlike addIOArg and removeIOArg, the result here is wrapped under "returnInfo".
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		json.put("returnInfo", testCaseService.getIOArg(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询已增加的组件库
	 */
	public ActionForward queryComList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The component list is wrapped under "returnInfo".
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		json.put("returnInfo", testCaseService.queryComList(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询依赖组件内容
	 */
	public ActionForward queryDependComData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The key and request parameter here are spelled "fk_com_Id", while addDependCom uses
		// "fk_com_id"; each handler's parameter name must stay in step with what its own service
		// method reads.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		params.put("com_name", Ixvavex.getUTFString(request.getParameter("com_name")));
		params.put("fk_com_Id", request.getParameter("fk_com_Id"));
		json.put("returnInfo", testCaseService.queryDependComData(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取设计界面的所有数据
	 */
	public ActionForward getCaseAllData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The design data is wrapped under "returnInfo", whereas updateCaseAllData below writes
		// its service result unwrapped.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		json.put("returnInfo", testCaseService.getCaseAllData(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 更新设计界面的所有数据
	 */
	public ActionForward updateCaseAllData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// detail carries the whole edited design as one string, converted only by getUTFString.
		params.put("projectId", summary.getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json = testCaseService.updateCaseAllData(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取评审者列表
	 */
	public ActionForward queryReviewer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The review handlers all send the request's caseId under the key "fkid", together with a
		// fixed type of 2.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("fkid", request.getParameter("caseId"));
		params.put("type", 2);
		json.put("returnInfo", testCaseService.queryReviewer(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 添加评审者
	 */
	public ActionForward addReviewer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// The reviewer entry is tied to the session user's id and name; only detail and the case
		// id come from the client.
		params.put("userId", summary.getUserID());
		params.put("fkid", request.getParameter("caseId"));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		params.put("userName", summary.getUserName());
		params.put("type", 2);
		json = testCaseService.addReviewer(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 进行评审操作
	 */
	public ActionForward reviewItems(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("fkid", request.getParameter("caseId"));
		// The service method called is reviewReqItems, with the client's reviewId, status and
		// free-text remark.
		params.put("reviewId", request.getParameter("reviewId"));
		params.put("status", request.getParameter("status"));
		params.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		params.put("type", 2);
		json = testCaseService.reviewReqItems(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除评审者的信息
	 */
	public ActionForward deleteReview(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// userId is taken from the session, so the deletion is requested on behalf of the
		// logged-in user for the given reviewId.
		params.put("projectId", summary.getProjectID());
		params.put("fkid", request.getParameter("caseId"));
		params.put("reviewId", request.getParameter("reviewId"));
		params.put("userId", summary.getUserID());
		params.put("type", 2);
		json = testCaseService.deleteReview(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 根据条件查询评审信息
	 */
	public ActionForward queryRereviewItem(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// The list returned by queryReqReviewItems is wrapped under "returnInfo".
		params.put("fkid", request.getParameter("caseId"));
		params.put("userId", summary.getUserID());
		params.put("type", request.getParameter("type"));
		params.put("type", 2);
		json.put("returnInfo", testCaseService.queryReqReviewItems(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 清除指定评审人的评审信息
	 */
	public ActionForward clearAllReview(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Sends both the session user id and name with the case id, so the service knows whose
		// reviews to clear.
		params.put("projectId", summary.getProjectID());
		params.put("fkid", request.getParameter("caseId"));
		params.put("userId", summary.getUserID());
		params.put("userName", summary.getUserName());
		params.put("type", 2);
		json = testCaseService.clearAllReview(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 增加用例组
	 */
	public ActionForward addCaseGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Besides the new group's name and description, the client sends pkId, oldName and
		// parentTier, and they reach addGroup unchanged.
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		params.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		params.put("pkId", request.getParameter("pkId"));
		params.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		params.put("parentTier", request.getParameter("parentTier"));
		json = testCaseService.addGroup(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除用例组
	 */
	public ActionForward deleteCaseGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The session language is passed to removeCaseGroup as a separate second argument, not
		// inside params. getUserSummary is called again below for the other fields.
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// The path passed as "path" is what getContextPath returns for "/uploadfile/com_manage";
		// it has no project segment.
		String directory = getContextPath(request, "/uploadfile/com_manage");
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		params.put("tier", request.getParameter("tier"));
		params.put("path", directory);
		json = testCaseService.removeCaseGroup(params, lang);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 增加用例
	 */
	public ActionForward addCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Same keys as addCaseGroup except that version and remark take the place of desc, and the
		// service method is addCase.
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("parentId", request.getParameter("parentId"));
		params.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		params.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		params.put("pkId", request.getParameter("pkId"));
		params.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		params.put("parentTier", request.getParameter("parentTier"));
		json = testCaseService.addCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 保存用例属性到数据库
	 */
	public ActionForward saveCaseAttributeInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// caseName, desc, version and detail are converted with getUTFString; the ids are passed
		// through as strings.
		params.put("projectId", summary.getProjectID());
		params.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		params.put("caseId", request.getParameter("caseId"));
		params.put("parentId", request.getParameter("parentId"));
		params.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		params.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json = testCaseService.saveCaseAttributeInfo(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除用例
	 */
	public ActionForward deleteCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// The path handed to removeCase is the same com_manage directory deleteCaseGroup uses.
		String directory = getContextPath(request, "/uploadfile/com_manage");
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("caseId", request.getParameter("caseId"));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("tableName", request.getParameter("tableName"));
		params.put("path", directory);
		json = testCaseService.removeCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 粘贴用例组或用例
	 */
	public ActionForward pasteCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// The request's caseName parameter is stored under "sourceName", so the client's name and
		// the service's key differ.
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("targetGroup", Ixvavex.getUTFString(request.getParameter("targetGroup")));
		params.put("accessory", Ixvavex.getUTFString(request.getParameter("accessory")));
		params.put("targetId", request.getParameter("targetId"));
		params.put("sourceId", request.getParameter("sourceId"));
		params.put("sourceName", Ixvavex.getUTFString(request.getParameter("caseName")));
		params.put("tableName", request.getParameter("tableName"));
		params.put("type", request.getParameter("type"));
		params.put("targetTier", request.getParameter("targetTier"));
		params.put("tier", request.getParameter("tier"));
		json = testCaseService.pasteCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 剪切用例组或用例
	 */
	public ActionForward cutCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// Here the request's sourceId is stored as "caseId", and no user name is sent, unlike
		// pasteCase.
		params.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		params.put("caseId", request.getParameter("sourceId"));
		params.put("targetId", request.getParameter("targetId"));
		params.put("targetTier", request.getParameter("targetTier"));
		params.put("tier", request.getParameter("tier"));
		json = testCaseService.cutCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 关联用例和需求
	 */
	public ActionForward addCaseToReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 获取用户权限信息
		UserSummary summary = getUserSummary(request);
		// Links the case to the given sceneId within the session's project; the service reply is
		// written unwrapped.
		params.put("projectId", summary.getProjectID());
		params.put("caseId", request.getParameter("caseId"));
		params.put("sceneId", request.getParameter("sceneId"));
		json = testCaseService.addCaseToReq(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导出用例数据
	 */
	public ActionForward outCaseData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A missing or non-numeric caseId throws NumberFormatException here, before the try block,
		// so that exception leaves the method instead of being printed.
		Integer pk_id = Integer.parseInt(request.getParameter("caseId"));
		String tier = request.getParameter("tier");
		JSONObject json = new JSONObject();
		json.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json.put("tier", tier);
		json.put("pkId", pk_id);
		json.put("projectId", getUserSummary(request).getProjectID());
		// The export root is what getContextPath returns for "/". The service's fileName is joined
		// to it under "/file/tmpFile/": with a root of "/srv/app" and a fileName of "cases.xls",
		// the file read is "/srv/app/file/tmpFile/cases.xls".
		String path = getContextPath(request, "/");
		json.put("path", path);
		try {
			JSONObject returnJson = testCaseService.outCaseToExcel(json);
			// Nothing is written to the response when the service reports flag false, so the
			// client receives an empty body.
			if (returnJson.getBoolean("flag")) {
				String fileName = returnJson.getString("fileName");
				String realFilePath = path.concat("/file/tmpFile/").concat(fileName);
				byte[] byteArray = null;
				// The download name comes from the request's fileName parameter, not the service's
				// file name. It is URL-encoded in UTF-8 so non-ASCII names fit in the header, and
				// spaces become '+'.
				response.setContentType("application/x-msdownload");
				String tmpFileName = Ixvavex.getUTFString(request.getParameter("fileName"));
				String filename = URLEncoder.encode(tmpFileName, "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename=" + filename);
				// The whole file is buffered in memory and the server copy is deleted before the
				// bytes are written, so each export file is read only once.
				File file = new File(realFilePath);
				InputStream is = new FileInputStream(new File(realFilePath));
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);
				is.close();
				file.delete();
				ServletOutputStream out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
				out.close();
			}
		} catch (Exception ex) {
			// Any failure while exporting is only printed; the method still returns null, and the
			// client gets whatever was written before the error.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 导入用例信息
	 */
	public ActionForward importCaseDataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Uploads are staged under the servlet's real "/file" path plus a per-request timestamp
		// subdirectory; both levels are created if missing.
		UserSummary summary = getUserSummary(request);
		JSONObject result = new JSONObject();
		String timepath = StringUtil.getTime().toString();
		String path = request.getSession().getServletContext().getRealPath("/file");
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		path = path.concat("/").concat(timepath);
		dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// With a 4096-byte threshold, any uploaded item larger than 4 KB is held in a
			// temporary file rather than in memory.
			factory.setSizeThreshold(4096);// 设置缓冲区大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize); // 设置文件上传大小
			List<FileItem> fileItems = upload.parseRequest(request);
			// Plain form fields are ignored; each file part is written to the staging directory,
			// imported, and then deleted.
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					// 获取服务器路径
					String exportFilepath = path.concat("/").concat(baseName(item.getName()));
					item.write(new File(exportFilepath));
					// The import tool returns a message string: empty means success and any text
					// is reported as errorInfo. With several files, flag ends up describing the
					// last file handled.
					String info = DataToolForTC.importCaseData(exportFilepath, summary.getProjectID(),
							summary.getUserName(), 4, DefaultSchema.getDatabase(summary.getProjectID()));
					if (info.length() > 0) {
						result.put("flag", false);
						result.put("errorInfo", info);
					} else {
						result.put("flag", true);
					}
					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			// If parsing or importing throws, the exception is printed and result is written as it
			// stands, which is "{}" when no file was handled.
			ex.printStackTrace();
		}
		// Writes through response.getWriter directly rather than writeResponse.
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * 导入用例信息
	 */
	public ActionForward importCaseDataFile2(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Follows the same staging, import and deletion steps as importCaseDataFile, with the same
		// arguments to DataToolForTC.importCaseData.
		UserSummary summary = getUserSummary(request);
		JSONObject result = new JSONObject();
		String timepath = StringUtil.getTime().toString();
		String path = request.getSession().getServletContext().getRealPath("/file");
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		path = path.concat("/").concat(timepath);
		dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);// 设置缓冲区大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize); // 设置文件上传大小
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					// 获取服务器路径
					String exportFilepath = path.concat("/").concat(baseName(item.getName()));
					item.write(new File(exportFilepath));
					String info = DataToolForTC.importCaseData(exportFilepath, summary.getProjectID(),
							summary.getUserName(), 4, DefaultSchema.getDatabase(summary.getProjectID()));
					if (info.length() > 0) {
						result.put("flag", false);
						result.put("errorInfo", info);
					} else {
						result.put("flag", true);
					}
					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * 导入工具QC10用例信息
	 */
	public ActionForward importCaseQC10DataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The staging root comes from getContextPath rather than getRealPath, and
		// importCaseFromExcelForQC10 receives only the file, project and user, without a database
		// argument.
		UserSummary summary = getUserSummary(request);
		JSONObject result = new JSONObject();
		String timepath = StringUtil.getTime().toString();
		String path = getContextPath(request, "/file");
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		path = path.concat("/").concat(timepath);
		dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);// 设置缓冲区大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize); // 设置文件上传大小
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					// 获取服务器路径
					String exportFilepath = path.concat("/").concat(baseName(item.getName()));
					item.write(new File(exportFilepath));
					String info = DataToolForTC.importCaseFromExcelForQC10(exportFilepath, summary.getProjectID(),
							summary.getUserName());
					if (info.length() > 0) {
						result.put("flag", false);
						result.put("errorInfo", info);
					} else {
						result.put("flag", true);
					}
					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * 根据树层级导出
	 */
	public ActionForward outQCCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The export directory is per project, e.g. "/file/7/caseFile" under the context path for
		// project 7, and is created before the service writes into it.
		UserSummary summary = getUserSummary(request);
		String path = getContextPath(request, "");
		String filePathDir = path + "/file/" + summary.getProjectID() + "/caseFile";
		File caseFile = new File(filePathDir);
		if (!caseFile.exists()) {
			caseFile.mkdirs();
		}
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("tier", request.getParameter("tier"));
		param.put("parentPath", Ixvavex.getUTFString(request.getParameter("path")));
		// The service is told to write to a fixed file name, TCCaseFile.xls, which is read back
		// below from the same path.
		param.put("filePath", filePathDir + "/TCCaseFile.xls");
		param.put("modultype", 4);
		JSONObject returObj = testCaseService.outportdCaseByTier(param);
		// Only a true flag streams the file. This handler sets no content type, leaves the file on
		// disk after sending it, and has no try block, so I/O errors propagate.
		if (returObj.getBoolean("flag")) {
			byte[] byteArray = null;
			String tmpFileName = Ixvavex.getUTFString(request.getParameter("fileName"));
			String filename = URLEncoder.encode(tmpFileName, "UTF-8");
			response.setHeader("Content-Disposition", "attachment;filename=" + filename);
			InputStream input = new FileInputStream(new File(filePathDir + "/TCCaseFile.xls"));
			int lenth = input.available();
			byteArray = new byte[lenth];
			input.read(byteArray);
			input.close();
			OutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
		}

		return null;
	}

	/**
	 * 获取用例统计数据
	 */
	public ActionForward getCaseStatistics(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = getUserSummary(request);
		// Only the session project id is sent; the statistics JSON is written unwrapped.
		JSONObject paramObj = new JSONObject();
		paramObj.put("projectId", summary.getProjectID());
		writeResponse(response, testCaseService.getCaseStatistics(paramObj).toString());
		return null;
	}

	/**
	 * 按条件统计用例
	 */
	public ActionForward caseStatisticsQuery(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = getUserSummary(request);
		// caseObj must be JSON object text. projectId is put after parsing, so it replaces any
		// projectId the client placed in the object.
		String strObj = Ixvavex.getUTFString(request.getParameter("caseObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", summary.getProjectID());
		writeResponse(response, testCaseService.caseStatisticsQuery(paramObj).toString());
		return null;
	}

	/**
	 * 通过projectId获取用例的动态属性
	 */
	public ActionForward queryCaseAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The only input is the session project; the service's attribute JSON is returned as is.
		params.put("projectId", getUserSummary(req).getProjectID());
		json = testCaseService.queryCaseAttribute(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导入场景用例步骤
	 */
	public ActionForward importSceneSteps(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The client's case object is parsed first, then the session project id and user name are
		// put into it, replacing any values the client sent under those keys.
		String caseStrObj = Ixvavex.getUTFString(request.getParameter("caseObj"));
		JSONObject caseObj = JSONObject.fromObject(caseStrObj);
		caseObj.put("projectId", getUserSummary(request).getProjectID());
		caseObj.put("userName", getUserSummary(request).getUserName());
		writeResponse(response, testCaseService.importSceneSteps(caseObj).toString());
		return null;
	}

	/**
	 * 清除用例上面的要素关联
	 */
	public ActionForward clearReqImpact(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// tier, id and level are forwarded as raw strings together with the session project id.
		params.put("tier", request.getParameter("tier"));
		params.put("id", request.getParameter("id"));
		params.put("level", request.getParameter("level"));
		params.put("projectId", getUserSummary(request).getProjectID());
		json = testCaseService.clearReqImpact(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取该缺陷下面的所有用例
	 */
	public ActionForward getBugCaseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// As in caseStatisticsQuery, the session projectId is put after parsing and overrides any
		// client value.
		JSONObject paramObj = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("paramObj")));
		paramObj.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, testCaseService.getBugCaseInfo(paramObj).toString());
		return null;
	}

	/**
	 * 关联用例到缺陷
	 */
	public ActionForward addCaseToBug(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Sends bugId and caseId as raw strings with the session project id; the service reply is
		// written unwrapped.
		JSONObject param = new JSONObject();
		param.put("bugId", request.getParameter("bugId"));
		param.put("caseId", request.getParameter("caseId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, testCaseService.addCaseToBug(param).toString());
		return null;
	}

	/**
	 * 保存输入输出参数列表
	 */
	public ActionForward saveCaseData(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("caseId", req.getParameter("caseId"));
		// Line breaks are removed entirely rather than escaped as addManualCase does, so "a\r\nb"
		// reaches the service as "ab".
		params.put("data", Ixvavex.getUTFString(req.getParameter("data")).replaceAll("\n", "").replaceAll("\r", ""));
		json = testCaseService.saveCaseData(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 添加用例到场景
	 */
	public ActionForward addCaseToScene(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		params.put("sceneId", req.getParameter("sceneId"));
		// ids arrives as a single string and is passed unsplit with the target sceneId.
		params.put("ids", req.getParameter("ids"));
		json = testCaseService.addCaseToScene(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 更新检查点
	 */
	public ActionForward updateCheckPointValue(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(req);
		params.put("projectId", summary.getProjectID());
		// tableName is raw, while detail passes through getUTFString before reaching
		// updateCheckPointValue.
		params.put("tableName", req.getParameter("tableName"));
		params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
		json = testCaseService.updateCheckPointValue(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * id获取Case
	 */
	public ActionForward getCaseById(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(req);
		// Looks the case up by caseId within the session project; the service reply is written as
		// is.
		params.put("projectId", summary.getProjectID());
		params.put("caseId", req.getParameter("caseId"));
		json = testCaseService.getCaseById(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 根据ID或者name查询Case
	 */
	public ActionForward getCaseByOrName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// A single value is sent and the service method getCaseByIdOrName decides how to match it.
		String value = Ixvavex.getUTFString(request.getParameter("value"));
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("value", value);
		writeResponse(response, testCaseService.getCaseByIdOrName(param).toString());

		return null;
	}

	/**
	 * 保存Case导入文件的配置，保存目录为"/file/" + projectId + "/testCase/caseUploadConfig"
	 */
	public ActionForward saveCaseImportConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The config directory is per project, e.g. "/file/7/testCase/caseUploadConfig" under the
		// context root for project 7, and is created before the service is called. Thirteen
		// settings follow; only splitFlag, columnArrtribute and columnContent go through
		// getUTFString.
		Integer projectId = getUserSummary(request).getProjectID();
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		String path = getContextPath(request, "/");
		path += "/file/" + projectId + "/testCase/caseUploadConfig";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		param.put("path", path);
		param.put("head", request.getParameter("head"));
		param.put("rowNum", request.getParameter("rowNum"));
		param.put("caseRow", request.getParameter("caseRow"));
		param.put("caseColumn", request.getParameter("caseColumn"));
		param.put("supportPath", request.getParameter("supportPath"));
		param.put("splitFlag", Ixvavex.getUTFString(request.getParameter("splitFlag")));
		param.put("columnArrtribute", Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		param.put("caseContinue", request.getParameter("caseContinue"));
		param.put("startStr", request.getParameter("startStr"));
		param.put("columnContent", Ixvavex.getUTFString(request.getParameter("columnContent")));
		param.put("startSheet", request.getParameter("startSheet"));
		param.put("endSheet", request.getParameter("endSheet"));
		param.put("startRow", request.getParameter("startRow"));
		writeResponse(response, testCaseService.saveCaseImportConfig(param).toString());
		return null;
	}

	/**
	 * 获取Case导入文件的配置文件
	 */
	public ActionForward getCaseImportConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Builds the same config path as saveCaseImportConfig but does not create it, so the
		// service is handed a path that may not exist yet.
		Integer projectId = getUserSummary(request).getProjectID();
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		String path = getContextPath(request, "/");
		path += "/file/" + projectId + "/testCase/caseUploadConfig";
		param.put("path", path);
		writeResponse(response, testCaseService.getCaseImportConfig(param).toString());
		return null;
	}

	/**
	 * 导入Case
	 */
	public ActionForward importCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// path points the service at the same config directory that saveCaseImportConfig creates,
		// while tier "" and parentId 0 are fixed values sent with every import.
		Integer projectId = getUserSummary(request).getProjectID();
		String path = getContextPath(request, "/");
		path += "/file/" + projectId + "/testCase/caseUploadConfig";
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		param.put("userName", getUserSummary(request).getUserName());
		param.put("path", path);
		param.put("tier", "");
		param.put("parentId", 0);
		String timepath = StringUtil.getTime().toString();
		// Uploads are staged in "/file/<projectId>/tmpFile/<timestamp>", with both levels created
		// if missing.
		String tmpPath = getContextPath(request, "/file/" + projectId + "/tmpFile");
		// 判断路径是否存在，如果不存在创建文件夹
		File dirFile = new File(tmpPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		tmpPath = tmpPath.concat("/").concat(timepath);
		dirFile = new File(tmpPath);
		// 判断路径是否存在，如果不存在创建文件夹
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);// 设置缓冲区大小
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxPostSize); // 设置文件上传大小
			List<FileItem> fileItems = upload.parseRequest(request);
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					// 获取服务器路径
					String exportFilepath = tmpPath.concat("/").concat(baseName(item.getName()));
					item.write(new File(exportFilepath));
					// filePath is replaced for each uploaded file, so with several files json
					// holds the reply for the last one.
					param.put("filePath", exportFilepath);
					json = testCaseService.importCaseFromExcel(param);
					File file = new File(exportFilepath);
					file.delete();
				}
			}
		} catch (Exception ex) {
			// On any exception json is reset to an empty object, so the client receives "{}"
			// rather than a partial reply.
			json = new JSONObject();
			ex.printStackTrace();
		}
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 从zip包导入Case
	 */
	public ActionForward importCaseZip(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Modpath is the project's "/file/<projectId>" folder, sent as "path", while the
		// timestamped extraction folder built below is sent as "filePath".
		String Modpath = getContextPath(request, "/");
		Modpath += "/file/" + getUserSummary(request).getProjectID();
		param.put("path", Modpath);
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName", getUserSummary(request).getUserName());
		param.put("tier", "");
		param.put("parentId", 0);
		String path = getContextPath(request, "/");
		// The timestamped directory serves both as the place the uploaded zip is written and as
		// the root everything is extracted into.
		path += "/file/" + getUserSummary(request).getProjectID() + "/testCaseZip/caseUploadConfigZip/"
				+ StringUtil.getTime();
		param.put("filePath", path);
		File dirFile = new File(path);
		// 判断路径是否存在，如果不存在创建文件夹
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setSizeThreshold(4096);// 设置缓冲区大小
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setSizeMax(maxPostSize); // 设置文件上传大小
		List<FileItem> fileItems = upload.parseRequest(request);
		for (FileItem item : fileItems) {
			if (!item.isFormField()) {
				// 获取服务器路径
				String exportFilepath = path.concat("/").concat(baseName(item.getName()));
				item.write(new File(exportFilepath));
				// 开始解压
				ZipFile zipFile = new ZipFile(exportFilepath, "GBK");
				InputStream in = null;
				String xlsName = "";
				// Every entry is extracted through dearchiveFile; the input stream variable is
				// reassigned for each entry.
				for (Enumeration<ZipArchiveEntry> entries = zipFile.getEntries(); entries.hasMoreElements();) {
					ZipArchiveEntry entry = entries.nextElement();
					String entryName = entry.getName();
					in = zipFile.getInputStream(entry);
					dearchiveFile(in, path, entryName);
					// The last entry whose name ends in "xls" or "xlsx" is remembered as the
					// spreadsheet to import, as its path inside the archive, e.g.
					// "cases/list.xlsx".
					if (entryName.endsWith("xls") || entryName.endsWith("xlsx")) {
						xlsName = entryName;
					}
				}
				if (in != null) {
					in.close();
				}
				zipFile.close();
				File file = new File(exportFilepath);
				file.delete();
				// The import runs only when a spreadsheet entry was found; otherwise json stays an
				// empty object and "{}" is written. This handler has no try block, so parse or
				// extraction errors propagate.
				if (xlsName.length() > 0 && xlsName != "") {
					param.put("xlsName", xlsName);
					json = testCaseService.importCaseFromExcelZip(param);
				}
			}
		}
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 导入文件解压
	 */
	public static String dearchiveFile(InputStream is, String serverPath, String entryName) throws Exception {
		// Forward slashes in the entry name become the platform separator. With serverPath
		// "/tmp/x" and entry "a/b.xls" on Unix, outRealPath is "/tmp/x/a/b.xls".
		String outRealPath = serverPath.concat(File.separator).concat(entryName.replace("/", File.separator));
		// 跳过指向解压目录之外的条目
		String basePath = new File(serverPath).getCanonicalPath();
		// Canonical paths resolve ".." and links. An entry such as "../c.xls" resolves outside
		// serverPath and returns "" without writing anything. Adding the separator keeps a sibling
		// such as "/tmp/x2" from passing the prefix test for "/tmp/x".
		if (!new File(outRealPath).getCanonicalPath().startsWith(basePath + File.separator)) {
			return "";
		}
		// The parent folder comes from cutting at the last separator: "/tmp/x/a/b.xls" gives
		// "/tmp/x/a", which is created if missing.
		File outFile = new File(outRealPath.substring(0, outRealPath.lastIndexOf(File.separator)));

		if (!outFile.exists()) {
			outFile.mkdirs();
		}
		// A directory entry like "a/" ends in a separator, so the cut above already yields
		// "/tmp/x/a" and mkdirs creates it. The check then returns "" instead of opening a file
		// stream on a directory.
		if (new File(outRealPath).isDirectory()) { // 如果为目录则不作解压缩处理
			return "";
		}
		OutputStream os = new FileOutputStream(outRealPath);
		// Copies in 1 KB chunks until read returns a non-positive count, then closes the output;
		// the input stream belongs to the caller.
		byte[] bt = new byte[1024];
		int len;
		while ((len = is.read(bt)) > 0) {
			os.write(bt, 0, len);
		}
		os.close();
		return outRealPath;
	}

	/**
	 * 取上传文件名中的文件名部分（去掉客户端目录）
	 */
	private static String baseName(String fileName) {
		// A null name comes back as null. Taking the larger of the last '/' and '\' positions
		// handles both separator styles: "dir\sub/a.xls" gives "a.xls". With neither present the
		// index is -1 and the whole name is kept. The names "." and ".." become "".
		if (fileName == null) {
			return null;
		}
		int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = fileName.substring(index + 1);
		if (name.equals("..") || name.equals(".")) {
			return "";
		}
		return name;
	}

	/**
	 * 加载所有的过滤器
	 */
	public ActionForward loadCaseFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		// Sends both the session project id and user id; the filter list is written unwrapped.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		json = testCaseService.loadCaseFilter(params);
		writeResponse(response, json.toString());
		return null;

	}

	/**
	 * 获取项目下所有用户
	 */
	public ActionForward loadAllUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();
		// The user list goes out through response.getWriter directly rather than writeResponse.
		param.put("projectId", getUserSummary(request).getProjectID());
		returnJson = testCaseService.loadAllUsers(param);
		response.getWriter().write(returnJson.toString());
		return null;
	}

	/**
	 * 加载过滤器条件
	 */
	public ActionForward loadCaseFilterCondtion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// filterId is forwarded raw with the session project to fetch one filter's conditions.
		param.put("filterId", request.getParameter("filterId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject json = testCaseService.loadCaseFilterCondtion(param);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 添加过滤器
	 */
	public ActionForward addCaseFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The filter is stored against the session user; id, filterName and detail come from the
		// client.
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		params.put("id", request.getParameter("id"));
		params.put("filterName", Ixvavex.getUTFString(request.getParameter("filterName")));
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		writeResponse(response, testCaseService.addCaseFilter(params).toString());
		return null;
	}

	/**
	 * 删除过滤器
	 */
	public ActionForward deleteCaseFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// Deletes by the client's id within the session project; no user id is sent.
		params.put("id", request.getParameter("id"));
		params.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, testCaseService.deleteCaseFilter(params).toString());
		return null;
	}

	/**
	 * 根据filterId查出对应的case组
	 */
	public ActionForward queryCaseByFilterId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// Runs the cases query for one filterId within the session project and writes the result
		// unwrapped.
		params.put("filterId", request.getParameter("filterId"));
		params.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, testCaseService.queryCaseByFilterId(params).toString());
		return null;
	}
}
