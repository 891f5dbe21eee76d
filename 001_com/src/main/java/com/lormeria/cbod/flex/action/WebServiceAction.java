/*
 * Loads and saves two server configurations, named vp and rtix, through the IWebServiceService
 * from ServiceFactory. The load handlers take no request input and write the service result as
 * text. The save handlers copy a fixed set of request parameters, under the same names, into a
 * JSONObject and write back the service's JSON. None of the handlers catches exceptions, so
 * failures leave the method for Struts to handle.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IWebServiceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @Title WebServiceAction
 * @Description: flex控制器
 */
public class WebServiceAction extends BaseAction {
	/**
	 * Obtained once per action instance and shared by all four handlers.
	 */
	IWebServiceService webServiceService = ServiceFactory.getInstance().getWebServiceService();
	/**
	 * @Description: 获取vp相关信息
	 * 获取vp的web服务地址，获取vp的视频通讯地址，获取vp连接id信息
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadVpConfig(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		// No request parameters are read; the service result is serialized directly into the
		// response.
		this.writeResponse(response, webServiceService.loadVpConfig().toString());
		return null;
	}
	
	/**
	 * @Description: rtix服务器配置
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadRtixConfig(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		this.writeResponse(response, webServiceService.loadRtixConfig().toString());
		return null;
	}
	
	/**
	 * @Description: 保存vp服务器
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward vpServiceConfig(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
		// Values are passed as received strings; any checking of IP or port is left to the
		// service.
		para.put("serviceUrl_IP",request.getParameter("serviceUrl_IP"));
		para.put("serviceUrl_PORT",request.getParameter("serviceUrl_PORT"));
		para.put("socketUrl",request.getParameter("socketUrl"));
		para.put("socketPort",request.getParameter("socketPort"));
		para.put("connectToVP",request.getParameter("connectToVP"));
		json = webServiceService.vpServiceConfig(para);
        this.writeResponse(response, json.toString());
        return null;
	}
	
	/**
	 * @Description: 保存rtix服务器 
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward rtixServiceConfig(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
		// The rtix save also carries the tcUrl IP and port in the same object.
		para.put("rtixUrl_IP",request.getParameter("rtixUrl_IP"));
		para.put("rtixUrl_PORT",request.getParameter("rtixUrl_PORT"));
		para.put("connectToRTIX",request.getParameter("connectToRTIX"));
		para.put("tcUrl_IP",request.getParameter("tcUrl_IP"));
		para.put("tcUrl_PORT",request.getParameter("tcUrl_PORT"));
		json = webServiceService.rtixServiceConfig(para);
        this.writeResponse(response, json.toString());
        return null;
	}
}
