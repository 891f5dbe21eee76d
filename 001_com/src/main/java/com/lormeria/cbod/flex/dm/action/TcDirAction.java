/*
 * Struts action for the directory operations of IDMDirService: fetching the tree, adding, updating
 * and deleting directories, and checking whether a directory holds files. Each handler parses a
 * JSON request parameter, calls one service method and writes the text of the returned object as
 * the response. Each handler returns null, so no forward follows. Only getDir and addDir read the
 * session user. getDir turns it into a "session" flag, while addDir records the user name as
 * creator, together with today's date in yyyy-MM-dd form.
 */
package com.lormeria.cbod.flex.dm.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.dm.service.inter.IDMDirService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcDirAction extends BaseAction {
	private IDMDirService dmService = DAOFactroy.getInstance().getDmService();
	

	/**
	 * 获得目录结构
	 */
	public ActionForward getDir(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String parentId = request.getParameter("parentId");
		JSONObject dirParmat = new JSONObject();
		dirParmat.put("parentId", parentId);
		JSONObject returnObj = new JSONObject();
		// getMLJG takes no argument, so the reply is the same whatever "parentId" is sent. The
		// "session" flag is then added as "true" when a "Summary" user exists and "false"
		// otherwise.
		returnObj = dmService.getMLJG();
		if (summary == null) {
			returnObj.put("session", "false");
		}else{
			returnObj.put("session", "true");
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 添加目录
	 */
	public ActionForward addDir(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//获得日期格式
		String strObj = Ixvavex.getUTFString(request.getParameter("dirObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户
		// Throws if no user is logged in, since summary is then null and the service is never
		// reached.
		paramObj.put("dirCreated", summary.getUserName());//用当前用户作为新建人
		paramObj.put("dirCreateDate", dateFormat.format(new Date()));//获得当前日期作为创建日期
		writeResponse(response, dmService.addDir(paramObj).toString());
		return null;
	}
	
	/**
	 * 修改目录
	 */
	public ActionForward upDir(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("dirObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		writeResponse(response, dmService.upDir(paramObj).toString());
		return null;
	}
	
	/**
	 * 删除目录
	 */
	public ActionForward delDir(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String dirIdArr = request.getParameter("idArr");
		// "idArr" must be JSON array text, for example [3,7], and the whole array goes to the
		// service in a single call.
		JSONArray paramObj = JSONArray.fromObject(dirIdArr);
		writeResponse(response, dmService.delDir(paramObj).toString());
		return null;
	}
	
	/**
	 * 验证目录下是否存在文件
	 */
	public ActionForward checkExistFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String dirObj = request.getParameter("dirObj");
		// Unlike the other handlers, this parameter is parsed as sent, without passing through
		// Ixvavex.getUTFString.
		JSONObject paramObj = JSONObject.fromObject(dirObj);
		writeResponse(response, dmService.checkExistFile(paramObj).toString());
		return null;
	}
	
}
