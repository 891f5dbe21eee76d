/*
 * Struts handler methods for project notices and their attached files. Each method copies request
 * parameters and the logged-in user's project id into a JSONObject, passes it to a service, and
 * writes the JSON it returns as the response body. Notice calls go to a service taken from
 * ServiceFactory. File calls create a new UploadServiceImpl each time and catch their own
 * exceptions.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.impl.UploadServiceImpl;
import com.lormeria.cbod.flex.service.inter.NoticeManageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NoticeManageAction extends BaseAction {

	/**
	 * Fetched once, when the action is created, and shared by all notice handlers on this
	 * instance.
	 */
	NoticeManageService noticeManageService = ServiceFactory.getInstance().getNoticeManageService();

	public ActionForward queryAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Paging values and the enable flag are forwarded as raw strings and are not parsed or
		// checked here.
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("isEnable", request.getParameter("isEnable"));
		// The project id comes from the session's user summary, not from the request.
		params.put("projectId", getUserSummary(request).getProjectID());
		json = noticeManageService.query(params);
		writeResponse(response, json.toString());
		// Returning null tells Struts not to forward, because the body has already been written.
		return null;
	}
	
	public ActionForward deleteNotice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The pids value is forwarded as one string and is not split here.
		params.put("pids", request.getParameter("pids"));
		params.put("projectId", getUserSummary(request).getProjectID());
		json = noticeManageService.delete(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward noticeAdd(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The author name comes from the session user, not from a request parameter.
		params.put("userName", getUserSummary(request).getUserName());
		// Only the free-text fields pass through Ixvavex.getUTFString. Ids and flags are forwarded
		// unchanged.
		params.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		params.put("content", Ixvavex.getUTFString(request.getParameter("content")));
		params.put("significance", request.getParameter("significance"));
		params.put("status", request.getParameter("status"));
		json = noticeManageService.noticeAdd(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward editNotice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The notice is chosen by the client-sent pid, and modifiedDate is forwarded as the client
		// sent it.
		params.put("pid", request.getParameter("pid"));
		params.put("userName",getUserSummary(request).getUserName());
		params.put("content", Ixvavex.getUTFString(request.getParameter("content")));
		params.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		params.put("modifiedDate", request.getParameter("modifiedDate"));
		params.put("significance", request.getParameter("significance"));
		params.put("status", request.getParameter("status"));
		json = noticeManageService.editNotice(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadFiles(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws Exception{
		JSONObject json = new JSONObject();
		// These parameters are sent under different keys: modelId becomes moduleId and modelType
		// becomes moduleType.
		String modelType = request.getParameter("modelType");
		String modelId = request.getParameter("modelId");
		try {
			JSONObject param = new JSONObject();
			param.put("projectId", getUserSummary(request).getProjectID());
			param.put("moduleId", modelId);
			param.put("moduleType", modelType);
			// A new UploadServiceImpl is built on each call instead of coming from ServiceFactory.
			UploadServiceImpl uploadService = new UploadServiceImpl();
			json = uploadService.loadFiles(param);
		} catch (Exception ex) {
			// If the lookup fails, the error is only printed and json stays the empty object, so
			// the client receives "{}".
			ex.printStackTrace();
		}
		// Runs after both success and failure, so a response is always written.
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws Exception{
		JSONObject json = new JSONObject();
		try {
			// The upload folder <webroot>/file/ is passed to deleteFiles as path, together with the
			// detail string.
			String path = request.getRealPath("/").concat("/file/");
			
			JSONObject param = new JSONObject();
			param.put("projectId", getUserSummary(request).getProjectID());
			param.put("path", path);
			// Only detail is decoded. The path and project id are passed as they are.
			param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
			UploadServiceImpl uploadService = new UploadServiceImpl();
			json = uploadService.deleteFiles(param);
		} catch (Exception ex) {
			// As in loadFiles, a failure is logged and the client receives an empty JSON object.
			ex.printStackTrace();
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	
	
}
