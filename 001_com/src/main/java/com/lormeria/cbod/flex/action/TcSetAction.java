/*
 * Serves the test-set screens over HTTP: each handler copies request parameters and the caller's
 * project from the user summary into a JSONObject, hands it to a test-set service, and writes the
 * returned JSON as the whole response body. Handlers that change data also pass userName. No
 * handler keeps per-request data in fields, since everything lives in locals. Each returns null,
 * so Struts performs no forward after the body is written. Replies come in three shapes: the
 * service's object sent as is, the service result nested under returnInfo, or loadSetTree's flag
 * plus returnInfo.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;
import com.lormeria.cbod.flex.service.inter.TestSetService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcSetAction extends BaseAction {

	/**
	 * Resolved once from the ServiceFactory singleton when the action is built; every handler on
	 * this instance shares it.
	 */
	private TestSetService testSetService = ServiceFactory.getInstance()
			.getTestSetService();

	/**
	 * Holds the run service rather than the test-set service; in this class only
	 * checkCycleRelateSet uses it.
	 */
	private TcSetRunService tcPlanService = ServiceFactory.getInstance()
			.getTcSetRunService();
	
	/**
	 * @Title: loadSetTree
	 * @Description: 加载测试集文件树，结果以 flag 和 returnInfo 两个属性写回前台。
	 */
	public ActionForward loadSetTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Only these two keys go out; an exception from the service propagates before
		// writeResponse, so nothing is written in that case.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		// getUserSummary is called once per key, so the project and user come from the same
		// session on each call.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("userName", this.getUserSummary(request).getUserName());
		// parentId and queryStr are taken from the request without checks; the service decides how
		// to treat a missing value.
		params.put("parentId", request.getParameter("parentId"));
		params.put("qstr", request.getParameter("queryStr"));

		// flag is set to true unconditionally, so a client can rely on it being true whenever a
		// reply arrives from this handler.
		json.put("flag", true);
		json.put("returnInfo", testSetService.loadSetTree(params));

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * @Title: loadSetByGroup
	 * @Description: 加载文件夹的子文件
	 */
	public ActionForward loadSetByGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("parentId", request.getParameter("parentId"));
		// Only free-text values such as names and descriptions go through Ixvavex.getUTFString. Ids
		// and table names are passed as received.
		params.put("groupName", Ixvavex.getUTFString(request
				.getParameter("groupName")));

		// The service's object replaces the empty one built above and becomes the response body
		// unchanged, with no flag key added.
		json = testSetService.loadSetByGroup(params);

		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward loadSetByParentId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("parentId", request.getParameter("parentId"));
		params.put("qstr", request.getParameter("queryStr"));

		// Takes the same parent and query inputs as loadSetTree but without userName, and sends
		// the service's reply unwrapped.
		json = testSetService.loadSetByParentId(params);

		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward queryTestSetDepend(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));

		// projectId and tableName are the only inputs; the reply shape is whatever queryDepend
		// builds.
		json = testSetService.queryDepend(params);

		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addDependCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		// name, clazz, desc, oldCaseName and dependCase go through getUTFString, while clazzType,
		// clazzSetName, caseClazz and tableName pass as received.
		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("clazz", Ixvavex.getUTFString(req.getParameter("clazz")));
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		params.put("clazzType", req.getParameter("clazzType"));
		params.put("clazzSetName", req.getParameter("clazzSetName"));

		params.put("caseClazz", req.getParameter("caseClazz"));
		params.put("desc", Ixvavex.getUTFString(req.getParameter("desc")));
		params.put("oldCaseName",
				Ixvavex.getUTFString(req.getParameter("oldCaseName")));
		params.put("dependCase",
				Ixvavex.getUTFString(req.getParameter("dependCase")));

		params.put("tableName", req.getParameter("tableName"));

		// The service gets all ten keys in one object and its reply is sent back unwrapped.
		json = testSetService.addDependCase(params);

		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward deleteDependCom(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(req).getProjectID());
		// caseNames arrives as one parameter value; getParameter returns only the first value if
		// the parameter is repeated, so several names must be packed into that one string.
		params.put("caseNames",
				Ixvavex.getUTFString(req.getParameter("caseNames")));
		params.put("tableName", req.getParameter("tableName"));

		json = testSetService.deleteDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward refleshDependCom(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(req).getProjectID());
		// detail is read as a single text value; any parsing of it happens in the service.
		params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
		params.put("tableName", req.getParameter("tableName"));

		// The service reply is written as is, with no extra keys added.
		json = testSetService.refleshDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));
		params.put("type", req.getParameter("type"));

		// paramDesc, paramName and oldName are converted, while paramValue and paramAssign keep
		// the exact request text.
		params.put("paramDesc",
				Ixvavex.getUTFString(req.getParameter("paramDesc")));
		params.put("paramValue", req.getParameter("paramValue"));
		params.put("paramAssign", req.getParameter("paramAssign"));
		params.put("paramName",
				Ixvavex.getUTFString(req.getParameter("paramName")));

		params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));

		// tableName and type are passed along with the parameter fields, and the reply from
		// addIOArg is sent unwrapped.
		json = testSetService.addIOArg(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward removeIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));
		params.put("type", req.getParameter("type"));
		// All names to remove travel in this one converted string, in the same way as caseNames in
		// deleteDependCom.
		params.put("paramNameArr",
				Ixvavex.getUTFString(req.getParameter("paramNameArr")));

		json = testSetService.removeIOArg(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));
		params.put("type", req.getParameter("type"));

		// Unlike the edit handlers, this nests the service result under returnInfo with no flag
		// key, so the client reads returnInfo directly.
		json.put("returnInfo", testSetService.getIOArg(params));
		writeResponse(response, json.toString());
		return null;
	}
 
	public ActionForward queryComList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));

		// Uses the same returnInfo wrapping as getIOArg.
		json.put("returnInfo", testSetService.queryComList(params));
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward queryDependComData(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));

		params.put("type", req.getParameter("type"));
		// The key case_name keeps the request parameter's underscore spelling.
		params.put("case_name",
				Ixvavex.getUTFString(req.getParameter("case_name")));

		// The result is nested under returnInfo, the same as getIOArg.
		json.put("returnInfo", testSetService.queryDependComData(params));
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getCaseAllData(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));

		// Reads the data that updateCaseAllData writes back; the result is nested under
		// returnInfo.
		json.put("returnInfo", testSetService.getCaseAllData(params));
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward updateCaseAllData(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));
		// Counterpart of getCaseAllData: the edited data comes back as one detail string, and the
		// service reply is sent unwrapped.
		params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));

		json = testSetService.updateCaseAllData(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("userName", this.getUserSummary(req).getUserName());
		params.put("parentId", req.getParameter("parentId"));
		// The request's id parameter is stored under pkId for the service.
		params.put("pkId", req.getParameter("id"));
		params.put("group", Ixvavex.getUTFString(req.getParameter("group")));
		params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
		params.put("groupDesc",
				Ixvavex.getUTFString(req.getParameter("groupDesc")));

		// group, oldName and groupDesc are converted, while parentId and the id stay raw.
		json = testSetService.addGroup(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward deleteCaseGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		// lang is passed to the service as a separate argument, not inside params.
		String lang = this.getUserSummary(req).getLang();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("userName", this.getUserSummary(req).getUserName());
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		params.put("id", req.getParameter("id"));

		// Both name and id of the group are sent, together with the caller's userName.
		json = testSetService.removeCaseGroup(params, lang);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("userName", this.getUserSummary(req).getUserName());
		params.put("group", Ixvavex.getUTFString(req.getParameter("group")));
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		params.put("setDesc", Ixvavex.getUTFString(req.getParameter("setDesc")));
		params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
		// As in addCaseGroup, id is renamed pkId and parentId passes raw.
		params.put("pkId", req.getParameter("id"));
		params.put("parentId", req.getParameter("parentId"));

		json = testSetService.addCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward deleteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		params.put("userName", this.getUserSummary(req).getUserName());
		// Here tableName goes through getUTFString, unlike the handlers above that pass it as
		// received.
		params.put("tableName",
				Ixvavex.getUTFString(req.getParameter("tableName")));

		json = testSetService.removeCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward pasteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("userName", this.getUserSummary(req).getUserName());
		params.put("targetGroup",
				Ixvavex.getUTFString(req.getParameter("targetGroup")));
		params.put("accessory",
				Ixvavex.getUTFString(req.getParameter("accessory")));
		// sourceTableName passes as received, while targetGroup, accessory and sourceName are
		// converted.
		params.put("sourceTableName",
				req.getParameter("sourceTableName"));
		params.put("sourceName",
				Ixvavex.getUTFString(req.getParameter("sourceName")));

		json = testSetService.pasteCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward cutCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		// Takes only projectId, userName, targetGroup and sourceName; unlike pasteCase, no source
		// table or accessory is sent.
		params.put("projectId", this.getUserSummary(req).getProjectID());
		params.put("userName", this.getUserSummary(req).getUserName());
		params.put("targetGroup",
				Ixvavex.getUTFString(req.getParameter("targetGroup")));
		params.put("sourceName",
				Ixvavex.getUTFString(req.getParameter("sourceName")));

		json = testSetService.cutCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward checkCycleRelateSet(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reads the UserSummary straight from the session attribute Summary instead of through
		// getUserSummary; without that attribute summary is null and getProjectID throws
		// NullPointerException before anything is written.
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		JSONObject param = new JSONObject();
		param.put("setTableName", request.getParameter("setTableName"));
		param.put("caseTableName", request.getParameter("caseTableName"));
		param.put("projectId", summary.getProjectID());
		// The answer comes from the run service's checkCycleRelateSet, and its toString output is
		// written directly.
		writeResponse(response, tcPlanService.checkCycleRelateSet(param)
				.toString());
		return null;
	}
	
	public ActionForward addCaseDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Reads the session summary the same way, so the same NullPointerException applies when
		// Summary is absent.
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		JSONObject param = new JSONObject();
		param.put("tableName", request.getParameter("tableName"));
		param.put("caseName",
				Ixvavex.getUTFString(request.getParameter("caseName")));
		param.put("depend", Ixvavex.getUTFString(request.getParameter("depend")));
		param.put("projectId", summary.getProjectID());
		// caseName and depend are converted, tableName is not, and the service reply is written
		// unwrapped.
		writeResponse(response, testSetService.addCaseDepend(param).toString());
		return null;
	}
	
	public ActionForward loadDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		JSONObject param = new JSONObject();
		param.put("tableName", request.getParameter("tableName"));
		param.put("projectId", summary.getProjectID());
		// Only tableName and projectId are sent, and the reply from loadDependCom is written as
		// is.
		writeResponse(response, testSetService.loadDependCom(param).toString());
		return null;
	}
	
	public ActionForward queryCaseArgIo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		JSONObject param = new JSONObject();
		param.put("tableName", request.getParameter("tableName"));
		param.put("caseName",Ixvavex.getUTFString(request.getParameter("caseName")));
		param.put("projectId", summary.getProjectID());
		param.put("type", request.getParameter("type"));
		// setName passes here as received, while getHandleTestCase in the run action converts its
		// setName.
		param.put("setName", request.getParameter("setName"));
		
		writeResponse(response, testSetService.queryCaseArgIo(param).toString());
		return null;
	}
	
}
