package com.lormeria.cbod.flex.mc.action;

import com.ixvavex.manualtest.struts.form.RunListForm;
import com.ixvavex.manualtest.util.PageCon;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.mc.service.inter.RunListService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RunListAction extends BaseAction {
	
	private RunListService runListService = McServiceFactory.getInstance().getRunListService();
	
	public ActionForward findAllRunList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 运行名称
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		// 套件名称
		params.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		// 执行日期
		params.put("runDate", Ixvavex.getUTFString(request.getParameter("runDate")));
		// 运行状态
		params.put("runState", Ixvavex.getUTFString(request.getParameter("runState")));
		// 当前页号
		params.put("pageIndex", request.getParameter("pageIndex"));
		// 每页条数
		params.put("pageCount", request.getParameter("pageCount"));
		// 运行状态
		params.put("runState", Ixvavex.getUTFString(request.getParameter("runState")));
		// 区分未完成和已完成
		params.put("type", request.getParameter("type"));
		// 当前登录用户
		params.put("username", getUserSummary(request).getUserName());
		json = runListService.findAll(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward queryMcmRunBaseinfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 运行名称
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		// 套件名称
		params.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		// 执行日期
		params.put("runDate", Ixvavex.getUTFString(request.getParameter("runDate")));
		// 运行状态
		params.put("runState", Ixvavex.getUTFString(request.getParameter("runState")));
		// 区分未完成和已完成
		params.put("type", request.getParameter("type"));
		// 当前登录用户
		params.put("username", getUserSummary(request).getUserName());
		json = runListService.queryMcmRunBaseinfo(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 选择运行列表
	 */
	public ActionForward selectRunList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RunListForm runlistForm = (RunListForm) form;
		PageCon.nowpage = 0;
		request.getSession().setAttribute("selectedIndex",
				runlistForm.getMap("Integer-planState"));
		UserSummary objSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		request.getSession().setAttribute("map", runlistForm.getMapList());

		return new ActionForward("/mc/mcrunlist.jsp");
	}

	/**
	 * 上一页下一页实现
	 */
	public ActionForward changeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		PageCon.nowpage = Integer
				.parseInt(request.getParameter("nextpage").toString());
		return new ActionForward("/mc/mcrunlist.jsp");
	}

	/**
	 * 通过日期排序列表，每次调用交替升序和降序
	 */
	public ActionForward sortList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Map map = (Map) request.getSession().getAttribute("map");
		// 每个会话各自交替: 上次升序则这次降序
		map.put("orderby", "asc".equals(map.get("orderby")) ? "desc" : "asc");
		map.put("order", "runAddTime");
		map.put("projectId", getUserSummary(request).getProjectID());
		UserSummary objSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		request.setAttribute("allRunInfo", runListService.sortByRunList(map,
				objSummary.getProjectID().toString()));

		return new ActionForward("/mc/mcrunlist.jsp");
	}
	
	/**
	 * 根据runId查询tcRuncase表中的的case
	 */
	public ActionForward findCaseByRunId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 执行人
		params.put("executor", Ixvavex.getUTFString(request.getParameter("executor")));
		// 用例名称
		params.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		// 运行状态
		params.put("runState", request.getParameter("runState"));
		// 执行时间从
		params.put("startDate", request.getParameter("startDate"));
		// 执行时间到
		params.put("endDate", request.getParameter("endDate"));
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.findCaseByRunId(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据runId和排序字段查询tcRuncase表中的的case
	 */
	public ActionForward findCaseByRunIdAndField(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 执行人
		params.put("executor", Ixvavex.getUTFString(request.getParameter("executor")));
		// 用例名称
		params.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		// 运行状态
		params.put("runState", request.getParameter("runState"));
		// 执行时间从
		params.put("startDate", request.getParameter("startDate"));
		// 执行时间到
		params.put("endDate", request.getParameter("endDate"));
		// 排序字段及升降序
		params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.findCaseByRunIdAndField(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 展开运行套件中的cycle类型节点
	 */
	public ActionForward findCaseBySetAndCycle(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 套件模板名称
		params.put("setTableName", request.getParameter("setTableName"));
		// 循环ID
		params.put("cycleId", request.getParameter("cycleId"));
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.findCaseBySetAndCycle(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询当前用户分页的任务用例
	 */
	public ActionForward findTaskCaseByRunId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 开始条数
		params.put("pageIndex", request.getParameter("pageIndex"));
		// 每页条数
		params.put("pageCount", request.getParameter("pageCount"));
		// 提交项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 当前用户ID
		params.put("userId", getUserSummary(request).getUserID());
		// 当前用户名称
		params.put("userName", getUserSummary(request).getUserName());
		// 获取数据
		json = runListService.taskCaseByRunID(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 核对执行人
	 */
	public ActionForward checkExecuteUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnObj = new JSONObject();
		// 添加进返回对象
		returnObj.put("userName", getUserSummary(request).getUserName());
		returnObj.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 更新基础属性
	 */
	public ActionForward updateCaseBaseinfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 用例ID
		params.put("caseId", request.getParameter("caseId"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 表名
		params.put("tableName", request.getParameter("tableName"));
		// 关联需求ID字段
		params.put("fk_scene_Id", request.getParameter("fk_scene_Id"));
		// 获取数据
		json = runListService.updateCaseBaseinfo(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 保存用例状态
	 */
	public ActionForward saveCaseState(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 用例ID
		params.put("caseId", request.getParameter("caseId"));
		// 用例状态 成功或者失败
		params.put("caseState", request.getParameter("caseState"));
		// 失败的步骤集合
		params.put("stepArr", JSONArray.fromObject(
				Ixvavex.getUTFString(request.getParameter("stepArr")).replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));
		params.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		params.put("caseId",request.getParameter("caseId"));
		// 错误信息 仅一条状态是失败的错误信息
		params.put("errordesc", Ixvavex.getUTFString(request.getParameter("errordesc")));
		// 标识 执行页面(exe)or任务列表页面(tas)
		params.put("flag", request.getParameter("flag"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 当前用户名称
		params.put("userName", getUserSummary(request).getUserName());
		// 当前用户ID
		params.put("userId", getUserSummary(request).getUserID());
		// 获取数据
		json = runListService.saveCaseState(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 批量保存用例状态
	 */
	public ActionForward BatchsaveCaseState(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 用例状态 成功或者失败
		params.put("caseState", request.getParameter("caseState"));
		// 选中的用例ID集合
		params.put("caseArr", JSONArray.fromObject(request.getParameter("caseIdArr")));
		// 错误信息 仅一条状态是失败的错误信息
		params.put("errordesc", Ixvavex.getUTFString(request.getParameter("errordesc")));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 当前用户名称
		params.put("userName", getUserSummary(request).getUserName());
		// 获取数据
		json = runListService.BatchsaveCaseState(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 载入用例和可执行人
	 */
	public ActionForward loadCaseAndUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.loadCaseAndUsers(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 更改责任人
	 */
	public ActionForward changeOwner(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 责任人 user_ID,user_Name
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 更改类型
		params.put("type", request.getParameter("type"));
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 获取数据
		json = runListService.changeOwner(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	/**
	 * 执行结束操作
	 */
	public ActionForward runEnd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runid", request.getParameter("runId"));
		// 项目ID
		params.put("projectId",getUserSummary(request).getProjectID());
		// 当前用户名称
		params.put("userName", getUserSummary(request).getUserName());
		// 获取数据
		json = runListService.runEnd(params, lang);
		try {
			writeResponse(response,json.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 批量结束运行
	 */
	public ActionForward runEndAll(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID集合
		params.put("runid_Arr", JSONArray.fromObject(request.getParameter("str")));
		// 提交项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 当前用户名称
		params.put("userName", getUserSummary(request).getUserName());
		// 获取数据
		json = runListService.runEndAll(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据runid查询运行信息
	 */
	public ActionForward getRunInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 提交项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.getRunInfo(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 上传文件
	 */
	public ActionForward upLoadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 用例文件对象
		String strFileObj = request.getParameter("fileObj");
		JSONObject fileObj = JSONObject.fromObject(strFileObj);
		fileObj.put("projectId", getUserSummary(request).getProjectID());
		// 上传路径
		String realPath = getContextPath(request, "/").concat("/file/").concat(fileObj.getString("projectId")).concat("/");
		// 检测文件存放的路径
		String localFileDirPath = realPath + "runCase\\";
		// 生成子文件夹
		String timeStr = StringUtil.getTime().toString();
		File f = new File(localFileDirPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		localFileDirPath = localFileDirPath.concat("\\").concat(timeStr);
		f = new File(localFileDirPath);
		if (!f.exists()) {
			f.mkdir();
		}
		// 生成文件名（时间 + 原扩展名）
		String filePath = StringUtil.getTime().toString()
				+ fileObj.getString("fileName").substring(fileObj.getString("fileName").lastIndexOf("."));
		// 写入文件
		localFileDirPath = localFileDirPath.concat("\\").concat(filePath);
		try {
			File file = new File(localFileDirPath);
			if (!file.exists()) {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				factory.setSizeThreshold(4096);
				ServletFileUpload upload = new ServletFileUpload(factory);
				upload.setSizeMax(15 * 1024 * 1024);

				List<?> fileItems;
				fileItems = upload.parseRequest(request);

				Iterator<?> iter = fileItems.iterator();
				while (iter.hasNext()) {
					FileItem item = (FileItem) iter.next();
					if (!item.isFormField()) {
						item.write(file);
					}
				}

				fileObj.put("filePath", filePath);
				fileObj.put("timePath", timeStr);
				runListService.addMcmCaseFile(fileObj);
				fileObj.put("flag", "success");
			} else {
				fileObj.put("errorInfo", "附件已存在!");
			}
		} catch (Exception e) {
			fileObj.put("flag", "failuer");
			fileObj.put("errorInfo", e.getMessage());
		}
		writeResponse(response,fileObj.toString());
		return null;
	}

	/**
	 * 下载文件
	 */
	public ActionForward downFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String projectId = getUserSummary(request).getProjectID().toString();
		// 设置文件路径 对象 字段：filePath,fileName
		String realPath = getContextPath(request, "/").concat("/file/").concat(projectId).concat("/");
		String strFileObj = Ixvavex.getUTFString(request.getParameter("fileObj"));
		JSONObject caseFile = JSONObject.fromObject(strFileObj);
		String localFilePath = realPath + "runCase\\".concat(caseFile.getString("filePath"))
				.concat("/")
				.concat(caseFile.getString("fileName"));
		File downloadFile = new File(localFilePath).getCanonicalFile();
		String baseDirPath = new File(realPath).getCanonicalPath();
		if (!downloadFile.getPath().startsWith(baseDirPath + File.separator)) {
			return null;
		}
		try {
			byte[] byteArray = null;
			response.setHeader("Content-Disposition","attachment");
			InputStream input;
			input = new FileInputStream(downloadFile);
			int lenth = input.available();
			byteArray = new byte[lenth];
			input.read(byteArray);
			input.close();
			OutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除附件
	 */
	public ActionForward delMcmCaseFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnObj = new JSONObject();
		// 设置文件路径 对象 字段：filePath,fileName projectId
		String realPath = getContextPath(request, "/");
		String strFileObj = Ixvavex.getUTFString(request.getParameter("fileObj"));
		JSONObject caseFile = JSONObject.fromObject(strFileObj);
		caseFile.put("projectId", getUserSummary(request).getProjectID());
		caseFile.put("filePath", realPath + "runCase\\".concat(caseFile.getString("filePath")));
		try {
			runListService.delMcmCaseFile(caseFile);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 用例免执行界面左侧用例树
	 */
	public ActionForward queryExecuteCaseGroupAndUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.queryExecuteCaseGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据用例id，获取统计数据（未设置和未执行）
	 */
	public ActionForward loadNotSateCount(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 用例id数组
		params.put("idArr", JSONArray.fromObject(Ixvavex.getUTFString((request.getParameter("jsonStr")))));
		// 获取数据
		writeResponse(response, runListService.loadNotSateCount(params).toString());
		return null;
	}
	
	/**
	 * 任务用例界面左侧用例树
	 */
	public ActionForward queryAssignedCaseGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 用例状态
		params.put("caseState", request.getParameter("caseState"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.queryAssignedCaseGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 用例免执行界面左侧用例树_点击实现右侧用例列表
	 */
	public ActionForward getExecuteCaseByGroupId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 选中的类型ID
		params.put("parentId", request.getParameter("parentId"));
		// 获取数据
		json = runListService.getExecuteCaseByGroupId(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 任务用例界面左侧用例树_点击实现右侧用例列表
	 */
	public ActionForward getAssignedCaseByGroupId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 选中的类型ID
		params.put("parentId", request.getParameter("parentId"));
		// 用例状态
		params.put("caseState", request.getParameter("caseState"));
		// 获取数据
		json = runListService.getAssignedCaseByGroupId(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 用例执行界面左侧用例树
	 */
	public ActionForward queryCaseGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 运行状态
		params.put("runState", request.getParameter("runState"));
		// 执行人名称
		params.put("executeUser", request.getParameter("executeUser"));
		// 获取数据
		json = runListService.queryCaseGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 用例执行界面右侧用例列表
	 */
	public ActionForward queryCaseList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 用例状态
		params.put("runState", request.getParameter("runState"));
		// 执行人名称
		params.put("executeUser", Ixvavex.getUTFString(request.getParameter("executeUser")));
		// 获取数据
		json = runListService.queryCaseList(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据用例ID获取运行用例
	 */
	public ActionForward getRuncaseById(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 运行ID
		params.put("runId", request.getParameter("runId"));
		// 用例ID
		params.put("caseId", request.getParameter("caseId"));
		// 查询类型
		params.put("type", request.getParameter("type"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 用例状态
		params.put("runState", request.getParameter("runState"));
		// 执行人名称
		params.put("executeUser", request.getParameter("executeUser"));
		// 获取数据
		json = runListService.getRuncaseById(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除运行用例
	 */
	public ActionForward deleteRunCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 删除ID 数组
		params.put("deleteIdStr", request.getParameter("deleteIdStr"));
		// 项目ID
		params.put("projectId", getUserSummary(request).getProjectID());
		// 获取数据
		json = runListService.deleteRunCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	
}
