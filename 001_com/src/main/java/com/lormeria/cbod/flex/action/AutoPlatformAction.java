/*
 * Serves JSON requests for an automation platform's requirements, components, scenes and component
 * scripts. Each handler builds a JSONObject of parameters from the request and the session's
 * project ID, and passes it to one AutoPlatformService method obtained from ServiceFactory. It
 * writes the returned JSON through BaseAction.writeResponse and returns null, so Struts forwards
 * nowhere. The two script handlers first check that the requested file name resolves inside the
 * project's script directory.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.AutoPlatformService;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AutoPlatformAction extends BaseAction {

	/**
	 * One service instance per action object, fetched when the action is constructed; every
	 * handler calls through it.
	 */
	private AutoPlatformService autoPlatService = ServiceFactory.getInstance().getAutoPlatformServiceImpl();
	/**
	 * Needs a session holding a Summary, since the project ID is read from it without a null
	 * check; parentId is passed on as sent, possibly null.
	 */
	public ActionForward queryRequirement(ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response)
	        throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		System.out.println("......................");
		params.put("parentId", request.getParameter("parentId"));
		json = autoPlatService.queryRequirement(params);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	public ActionForward queryComponent(ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = null;
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("parentId", request.getParameter("parentId"));
		json = autoPlatService.queryComponent(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	public ActionForward loadComponentScript(ActionMapping mapping, ActionForm form,
	HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		// The script directory is the web root plus "/uploadfile/", the project ID and
		// "/com_manage"; for project 42 that is root/uploadfile/42/com_manage.
		String realPath = getContextPath(request, "")+BaseAction.path1+this.getUserSummary(request).getProjectID()+BaseAction.scripPath;
		param.put("path", realPath);
		String scriptName = Ixvavex.getUTFString(request.getParameter("scriptName"));
		// The check runs on the decoded name, the same value later passed to the service; a
		// rejected name throws, and BaseAction.execute logs that and rethrows it.
		if (!isInsideDir(realPath, scriptName)) {
			throw new IllegalArgumentException("Invalid scriptName: " + scriptName);
		}
		param.put("scriptName", scriptName);
		param.put("dataName", request.getParameter("dataName"));
		json = autoPlatService.loadComponentScript(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Uses the same directory and check as loadComponentScript, applied to fileName; the script
	 * body is decoded the same way but not checked.
	 */
	public ActionForward updateSript(ActionMapping mapping, ActionForm form,
	HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject paramObj = new JSONObject();
		String realPath = getContextPath(request, "")+BaseAction.path1+this.getUserSummary(request).getProjectID()+BaseAction.scripPath;
		String scriptDir = realPath;
		String fileName = Ixvavex.getUTFString(request.getParameter("fileName"));
		if (!isInsideDir(scriptDir, fileName)) {
			throw new IllegalArgumentException("Invalid fileName: " + fileName);
		}
		paramObj.put("path", scriptDir);
		paramObj.put("script", Ixvavex.getUTFString(request.getParameter("script")));
		paramObj.put("fileName", fileName);
		paramObj.put("dataName", request.getParameter("dataName"));
		JSONObject json = autoPlatService.updateScript(paramObj);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward querySceneByReq(ActionMapping mapping, ActionForm form,
	HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject paramObj = new JSONObject();
		// reqIds goes to the service as the raw parameter string, unsplit.
		paramObj.put("reqIds", request.getParameter("reqIds"));
		paramObj.put("projectId", this.getUserSummary(request).getProjectID());
		JSONObject json = autoPlatService.queryScene(paramObj);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Resolves both paths canonically, so ".." segments and links are followed before comparing:
	 * with base /r/s, "a.js" gives /r/s/a.js and passes, while "../t.js" gives /r/t.js and fails.
	 * A null name passes, leaving the service to handle it; a null base becomes the working
	 * directory.
	 */
	private static boolean isInsideDir(String base, String name) throws IOException {
		if (name == null) {
			return true;
		}
		File dir = new File(base == null ? "" : base).getCanonicalFile();
		File target = new File(dir, name).getCanonicalFile();
		String dirPath = dir.getPath();
		// The trailing separator makes a sibling such as /r/s2/x fail the prefix test against
		// /r/s; it also means a name resolving to the directory itself, such as "", fails.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return target.getPath().startsWith(dirPath);
	}
}
