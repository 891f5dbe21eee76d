/*
 * Struts dispatch handlers that send case-library source-control operations (add, delete, modify,
 * commit, checkout, import, make directory) to the inherited tcCaseService and write back its JSON
 * reply. Each handler reads the session's UserSummary through getUserSummary and resolves a
 * working-copy directory under TestConstant.SCM_PATH with getRealPath. It packs these values, plus
 * the table name and case name where needed, into a JSONObject, calls the matching service method
 * and writes the reply as text with writeResponse. A handler falls back to "{}" when the service
 * returns null, and to the request payload itself when the service call fails.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.TestConstant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 用例库SCM相关Action
 */
public class CaseSCMAction extends TcCaseAction {
    /**
     * Puts the case name under the upper-case key "CASENAME", while delete, modify and commit use
     * "caseName", so the service must read each operation's key to match.
     */
    public ActionForward doAdd(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        try {
        	String CASENAME = request.getParameter("caseName");
            //获取工作目录
            String workingCopyPath = getSCMCurrentPath(request);
            try{
            	UserSummary usu = getUserSummary(request);
            
            	jsonObject = new JSONObject();
                jsonObject.put("tableName", getTableName(request));
                jsonObject.put("CASENAME", CASENAME);
                jsonObject.put("fileDir", workingCopyPath);
                JSONObject result = null;
                // The project ID is turned into a string here, so every add is tied to the project
                // in the caller's session summary.
                result = tcCaseService.doAdd(jsonObject, usu.getProjectID().toString());
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
            	// A failure inside the service call is not reported as an error: the client gets
            	// back the JSON it sent, with whatever keys were set before the failure, and it
            	// cannot tell this apart from a request-shaped success reply.
            	responseText = jsonObject.toString();
            }
        
        }
        catch (Exception e) {
            // Failures outside the inner block, such as reading the parameter or resolving the
            // working copy, are rethrown to Struts before any response text is written.
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        // Returning null tells Struts that the response was already written, so no forward is
        // followed.
        return null;

    }

    

	/**
	 * Follows the same flow as doAdd, but sends the case name under "caseName" and calls
	 * tcCaseService.doDelete.
	 */
	public ActionForward doDelete(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        try {
            String caseName = request.getParameter("caseName");
            //获取工作目录
            String workingCopyPath = getSCMCurrentPath(request);
            try{
            	jsonObject = new JSONObject();
                UserSummary usu = getUserSummary(request);
                
                jsonObject.put("tableName", getTableName(request));
                jsonObject.put("caseName", caseName);
                jsonObject.put("fileDir", workingCopyPath);
                JSONObject result = null;
                result = tcCaseService.doDelete(jsonObject, usu.getProjectID().toString());
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
            	responseText = jsonObject.toString();
            }
            
        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
   
    }

	/**
	 * Same request shape as doDelete; only the service method, tcCaseService.doModify, differs.
	 */
	public ActionForward doModify(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        try {
        	String caseName = request.getParameter("caseName");
            //获取工作目录
            String workingCopyPath = getSCMCurrentPath(request);
            try{
            	UserSummary usu = getUserSummary(request);
            	jsonObject = new JSONObject();
            	
                jsonObject.put("tableName", getTableName(request));
                jsonObject.put("caseName", caseName);
                jsonObject.put("fileDir", workingCopyPath);
                JSONObject result = null;
                result = tcCaseService.doModify(jsonObject, usu.getProjectID().toString());
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
            	responseText = jsonObject.toString();
            }

           
        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
	 
    }

	/**
	 * 提交放入用例库
	 */
	public ActionForward doCommit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        // The payload holds the same three keys as delete and modify, "caseName", "tableName" and
        // "fileDir", inserted in a different order, which makes no difference to a JSONObject
        // lookup.
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        try {
        	String caseName = request.getParameter("caseName");
        	String workingCopyPath = getSCMCurrentPath(request);
            try{
            	UserSummary usu = getUserSummary(request);
            	jsonObject = new JSONObject();
            	jsonObject.put("caseName", caseName);
                jsonObject.put("tableName", getTableName(request));
                jsonObject.put("fileDir", workingCopyPath);
                JSONObject result = null;
                result = tcCaseService.doCommit(jsonObject, usu.getProjectID().toString());
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
            	responseText = jsonObject.toString();
            }
            
        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
   
    }

	/**
	 * Unlike the per-case handlers, this reads no case name or table name and sends the resolved
	 * path under "workingCopyPath" instead of "fileDir".
	 */
	public ActionForward doCheckout(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
       
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        try {
        	// Calls getRealPath directly rather than getSCMCurrentPath; both resolve
        	// TestConstant.SCM_PATH, so the directory is the same.
        	String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
            try{
            	UserSummary usu = getUserSummary(request);
            	jsonObject = new JSONObject();
                jsonObject.put("workingCopyPath", workingCopyPath);
                JSONObject result = null;
                result = tcCaseService.doCheckout(jsonObject, usu.getProjectID().toString());
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
            	responseText = jsonObject.toString();
            }
            
        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
    
    }

	/**
	 * Sends only the working-copy path and passes null where the other handlers pass the session
	 * project ID.
	 */
	public ActionForward doImport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        // This path is resolved before either try block, so a failure here propagates straight out
        // of the method without the JSON fallback.
        String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
        try {
            try{
            	jsonObject = new JSONObject();
            	JSONObject result = null;
            	// The returned summary is not stored; only the call itself is made before the
            	// payload is built.
            	getUserSummary(request);
            	jsonObject.put("workingCopyPath", workingCopyPath);
            	result = tcCaseService.doImport(jsonObject, null);
            	if (result != null)
            		//获取返回
            		responseText = result.toString();
            }catch(Exception e){
            	responseText = jsonObject.toString();
            }
            
        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
    
    }
	
	/**
	 * Needs no working-copy path or case name: the payload carries only the session's project
	 * name, and the one-argument tcCaseService.doMakeDir is called without a project ID.
	 */
	public ActionForward doMakeDir(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        try {
            try{
            	jsonObject = new JSONObject();
                JSONObject result = null;
                UserSummary usu = getUserSummary(request);
                
                // Uses getProjectName, not getProjectID, so the service receives the project by
                // name.
                jsonObject.put("projectName", usu.getProjectName());
                result = tcCaseService.doMakeDir(jsonObject);
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
            	responseText = jsonObject.toString();
            }
            
        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
    
    }
	
	/**
     * 获得当前运行路径
     * @param request HttpServletRequest
     * @return String 返回工作目录路径
     */
    private String getSCMCurrentPath(HttpServletRequest request){
    	 //获取工作目录
        String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
		UserSummary usu = getUserSummary(request);
		return workingCopyPath;
    }
	
	
}
