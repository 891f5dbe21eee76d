/*
 * Struts action that relays category requests from the client to the IDMCateService obtained from
 * DAOFactroy and writes each service result back as JSON text. Listing adds a "session" flag taken
 * from the session's "Summary" attribute. Adding stamps the logged-in user name and today's date
 * before delegating. Update and delete pass the parsed "cateObj" parameter through unchanged.
 * Every method returns null, so Struts forwards nowhere and the written JSON is the whole
 * response.
 */
package com.lormeria.cbod.flex.dm.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.dm.service.inter.IDMCateService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcCateAction extends BaseAction {

	private IDMCateService cateService = DAOFactroy.getInstance()
			.getDmCateService();

	/**
	 * 获得所有分类信息
	 */
	public ActionForward getAllCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		JSONObject returnObj = new JSONObject();
		// The empty object from the line above is replaced by the service's own object, and the
		// flag is then added to that object. The reply is therefore the full category result plus
		// "session" as the string "true" or "false".
		returnObj = cateService.getAllCate(null);
		if (summary == null) {
			returnObj.put("session", "false");
		}else{
			returnObj.put("session", "true");
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 添加分类
	 */
	public ActionForward addCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		String strObj = Ixvavex.getUTFString(request.getParameter("cateObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户
		// Requires a logged-in session: with no "Summary" attribute, summary is null and this line
		// throws before the service is called.
		paramObj.put("cateCreated", summary.getUserName());//将当前用户作为新建用户
		// The date is formatted as yyyy-MM-dd, so the creation stamp carries no time of day.
		paramObj.put("cateCreateDate", dateFormat.format(new Date()));//获得当前时间作为创建时间
		writeResponse(response, cateService.addCate(paramObj).toString());
		return null;
	}
	
	/**
	 * 修改分类
	 */
	public ActionForward upCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("cateObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		writeResponse(response, cateService.upCate(paramObj).toString());
		return null;
	}
	
	/**
	 * 删除分类
	 */
	public ActionForward delCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("cateObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		writeResponse(response, cateService.delCate(paramObj).toString());
		return null;
	}
}
