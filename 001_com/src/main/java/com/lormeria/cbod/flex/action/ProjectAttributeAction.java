/*
 * Lets the browser list, add, update, delete and copy project attributes, and list projects. Each
 * public method copies named request parameters into a JSONObject. Where needed, it also adds the
 * session user's language or manager value from getUserSummary. It then calls the matching
 * IProjectAttributeService method and writes the returned JSON text into the response with
 * writeResponse. Every method returns null, so Struts forwards to no view and the written text is
 * the whole response body.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IProjectAttributeService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAttributeAction extends BaseAction {
	/**
	 * 代理类
	 */
    private IProjectAttributeService proAttService = ServiceFactory.getInstance().
    		getProAttributeService();
    
    /**
     * 查询所有的工程属性
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward getAllProjectAttribute(ActionMapping mapping, 
    		ActionForm form,HttpServletRequest request,
    		HttpServletResponse response) throws Exception{
    	// 获取用户的语言
    	String lang=this.getUserSummary(request).getLang();
    	
    	// 定义接收参数的json
    	JSONObject param = new JSONObject();
    	
	    // 获取projectId
	    param.put("projectId", request.getParameter("projectId"));
	    
	    // 调用方法取数据
	    JSONObject json = proAttService.getAllProjectAttribute(param, lang);
		
	    // 将JSON对象响应到页面中
	    this.writeResponse(response, json.toString());
    	// Returning null tells Struts the response is already complete, so no forward or view is
    	// rendered. The JSON written just above is all the client receives.
    	return null;
    }

    
    /**
     * 添加工程属性
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward addProjectAtt(ActionMapping mapping, ActionForm form
            , HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// 定义接收参数的json
    	JSONObject param = new JSONObject();
    	// 定义接收接口处理好返回的json对象
    	JSONObject json = null;
    	// 获取用户的语言
    	String lang=this.getUserSummary(request).getLang();
    	
    	//将参数依次放置在param对象中
	    param.put("name",Ixvavex.getUTFString(request.getParameter("name")));
		// Only name, defaultValue and description go through Ixvavex.getUTFString. type and
		// projectId are forwarded exactly as getParameter returned them, or as null when absent.
		param.put("type", request.getParameter("type"));
		param.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		param.put("description",Ixvavex.getUTFString(request.getParameter("description")));
		param.put("projectId", request.getParameter("projectId"));
	    // json.toString() is called on the result without a check, so the service has to return an
	    // object; a null result would end the request with a NullPointerException.
	    json = proAttService.addProjectAtt(param,lang);

    	//将JSON对象响应到页面中
	    this.writeResponse(response, json.toString());
		return null;
    }
    
    
    /**
     * 修改工程属性
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward updateProjectAtt(ActionMapping mapping, ActionForm form
            , HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// 定义接收参数的json
    	JSONObject param = new JSONObject();
    	// 定义接收接口处理好返回的json对象
    	JSONObject json = null;
    	// 获取用户的语言
    	String lang=this.getUserSummary(request).getLang();
    	//将参数依次放置在param对象中
    	param.put("id", request.getParameter("id"));
        // Uses the same field set and handling as addProjectAtt, plus id, which identifies the
        // attribute being changed.
        param.put("name",Ixvavex.getUTFString(request.getParameter("name")));
        param.put("type", request.getParameter("type"));
        param.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
        param.put("description",Ixvavex.getUTFString(request.getParameter("description")));
        param.put("projectId", request.getParameter("projectId"));
       	json = proAttService.updateProjectAtt(param,lang);
    
    	//将JSON对象响应到页面中
	    this.writeResponse(response, json.toString());
	   return null;
    }
    
    
    /**
     * 删除工程属性
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteProjectAtt(ActionMapping mapping, ActionForm form
                , HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// 定义接收参数的json
    	JSONObject param = new JSONObject();
    	//获取用户的语言
		String lang=this.getUserSummary(request).getLang();
    	//定义接收接口处理好返回的json对象
	   	JSONObject json = null;
	    //将参数依次放置在param对象中
    	param.put("id", request.getParameter("id"));
    	// The sure parameter is forwarded unchanged next to id and projectId; this method leaves
    	// it to the service to interpret.
    	param.put("sure",request.getParameter("sure"));
    	param.put("projectId", request.getParameter("projectId"));
    	json = proAttService.deleteProjectAtt(param,lang);
    	    	    	
    	//将JSON对象响应到页面中
	    this.writeResponse(response, json.toString());
    return null;
    }

    /**
     * 根据原工程ID将属性赋给目标工程
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws IOException 
     */
    public ActionForward coyeProjectAttribute(ActionMapping mapping, ActionForm form,
                    HttpServletRequest request,HttpServletResponse response) throws IOException {
    	// This method declares only IOException, unlike its neighbours, so it cannot let other
    	// checked exceptions escape.
    	String lang=this.getUserSummary(request).getLang();
    	JSONObject param = new JSONObject();
    	// Both project ids are stored under the keys currentProjectId and tageterProjectId,
    	// spelled exactly as here. Any reader of these keys must use the same spelling.
    	param.put("currentProjectId", request.getParameter("currentProjectId"));
    	param.put("tageterProjectId", request.getParameter("tageterProjectId"));
		this.writeResponse(response,proAttService.coyeProjectAttribute(param, lang).toString());
    	return null;
    }
    
    /**
     * 查询所有工程
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception 
     */
    public ActionForward getAllProject(ActionMapping mapping,ActionForm form,
    		HttpServletRequest request,HttpServletResponse response) throws Exception 
    {
    	// 获取UserSummary
    	UserSummary userSummary = this.getUserSummary(request);
    	// The project list depends only on getManager from the session's UserSummary; no request
    	// parameter affects it.
    	this.writeResponse(response, proAttService.getAllProject(userSummary.getManager()).toString());
    	return null;
    }	
}
