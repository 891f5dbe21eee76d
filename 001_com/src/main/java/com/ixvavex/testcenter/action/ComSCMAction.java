package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.TestConstant;
import com.lormeria.component.ComponentTreeNode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Uses the inherited tcComService, getUserSummary, getRealPath and writeResponse, and declares no
 * fields of its own.
 */
public class ComSCMAction extends TcComAction{
	/**
     * 增加子件
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward doAdd(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        // Read before the try, so any failure here propagates to Struts before a component lookup
        // is attempted.
        UserSummary usu = getUserSummary(request);
        try {
            String comName = request.getParameter("comName");
            String nodePath = request.getParameter("nodePath").replace("/*/", "").trim();
            String isPNode = request.getParameter("isPNode");
            String model = request.getParameter("model");
            // The lookup runs before the inner try, so a failed lookup is rethrown rather than
            // echoed. Its result is used only for non-parent nodes below.
            ComponentTreeNode cmtn = tcComService.returnComponentInfo(comName, usu.getProjectID().toString());
            //工作目录
            String workingCopyPath = getSCMCurrentPath(request);
            try{
            	
            	jsonObject = new JSONObject();
            	// Only a node flagged Not carries comId; any other isPNode value is sent by name
            	// alone. A missing isPNode throws inside the inner try, so the reply is the
            	// still-empty payload {}.
            	if(isPNode.equals("Not")){
            		//非父构件
            		jsonObject.put("comId", cmtn.getComId());//comId
            	}
                jsonObject.put("comName", comName);
                jsonObject.put("fileDir", workingCopyPath);
                jsonObject.put("nodePath", nodePath);
                jsonObject.put("isPNode", isPNode);
                // Add and commit send the project name in the payload as well as the project ID
                // argument; modify does not.
                jsonObject.put("projectName", usu.getProjectName());
                jsonObject.put("model", model);
                JSONObject result = null;
                result = tcComService.doAdd(jsonObject, usu.getProjectID().toString());
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
            	// The echoed payload holds only the fields added before the failing step.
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
     * 删除子件
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward doDelete(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        UserSummary usu = getUserSummary(request);
        try {
            String comName = request.getParameter("comName");
            // Unlike add, delete always uses the looked-up component. comId and the stored name
            // are sent even for parent nodes, and the requested comName serves only as the lookup
            // key.
            ComponentTreeNode cmtn = tcComService.returnComponentInfo(comName, usu.getProjectID().toString());
            //工作目录
            String workingCopyPath = getSCMCurrentPath(request);
            try{
            	jsonObject = new JSONObject();
                jsonObject.put("comId", cmtn.getComId());//comId
                jsonObject.put("comName", cmtn.getName());
                jsonObject.put("fileDir", workingCopyPath);
                jsonObject.put("nodePath", request.getParameter("nodePath").replace("/*/", "").trim());
                jsonObject.put("projectName", usu.getProjectName());
                jsonObject.put("model", request.getParameter("model"));
                JSONObject result = null;
                result = tcComService.doDelete(jsonObject, usu.getProjectID().toString());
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
     * 修改子件
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward doModify(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        UserSummary usu = getUserSummary(request);
        try {
            String comName = request.getParameter("comName");
            String versionJson = request.getParameter("nodePath");
            String model = request.getParameter("model");
            String isPNode = request.getParameter("isPNode");
            //根据构件名称查找构件ID
            ComponentTreeNode cmtn = tcComService.returnComponentInfo(comName, usu.getProjectID().toString());
            String workingCopyPath = getSCMCurrentPath(request);
            try{
            	jsonObject = new JSONObject();
            	// A missing isPNode throws at this comparison inside the inner try and yields the
            	// empty payload echo.
            	if(isPNode.equals("Not")){
            		//不是父构件
                    jsonObject.put("comId", cmtn.getComId());//ComId
                    // For a non-parent node, the name held by the looked-up component replaces the
                    // requested one; parent nodes keep the request value.
                    comName = cmtn.getName();
            	}
                jsonObject.put("comName", comName);
                jsonObject.put("fileDir", workingCopyPath);
                jsonObject.put("model", model);
                jsonObject.put("nodePath", versionJson);
                jsonObject.put("isPNode", isPNode);
                JSONObject result = null;
                // The payload has no projectName key, unlike add and commit.
                result = tcComService.doModify(jsonObject, usu.getProjectID().toString());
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
     * 提交修改数据到用例库
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward doCommit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        UserSummary usu = getUserSummary(request);
        try {
            String comName = request.getParameter("comName");
            // Stripped and trimmed exactly as in doAdd before being sent as nodePath.
            String versionJson = request.getParameter("nodePath").replace("/*/", "").trim();
            String isPNode = request.getParameter("isPNode");
            String model = request.getParameter("model");
            //根据构件名称查找构件ID
            ComponentTreeNode cmtn = tcComService.returnComponentInfo(comName, usu.getProjectID().toString());
            String workingCopyPath = getSCMCurrentPath(request);
            try{
            	jsonObject = new JSONObject();
            	// Same rule as doAdd: comId only for Not, and comName stays as requested in every
            	// case.
            	if(isPNode.equals("Not")){
            		//不是父构件
                    jsonObject.put("comId", cmtn.getComId());//ComId
            	}
                jsonObject.put("comName", comName);
                jsonObject.put("fileDir", workingCopyPath);
                jsonObject.put("nodePath", versionJson);
                jsonObject.put("isPNode", isPNode);
                jsonObject.put("projectName", usu.getProjectName());
                jsonObject.put("model", model);
                JSONObject result = null;
                result = tcComService.doCommit(jsonObject, usu.getProjectID().toString());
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
     * 从版本库取出数据
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward doCheckout(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
       
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        try {
        	// Uses the bare SCM root; the project travels separately as projectName instead of
        	// being appended to the path.
        	String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
        	String versionJson = request.getParameter("nodePath");
            try{
            	String model = request.getParameter("model");
            	UserSummary usu = getUserSummary(request);
            	jsonObject = new JSONObject();
                jsonObject.put("workingCopyPath", workingCopyPath);
                jsonObject.put("nodePath", versionJson);
                jsonObject.put("model", model);
                jsonObject.put("projectName", usu.getProjectName());
                JSONObject result = null;
                result = tcComService.doCheckout(jsonObject, usu.getProjectID().toString());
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
     * 导入SCM
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward doImport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = new JSONObject().toString();
        // Resolved outside both try blocks, so a failure here propagates directly.
        String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
        try {
            try{
            	jsonObject = new JSONObject();
            	JSONObject result = null;
            	getUserSummary(request);
            	jsonObject.put("workingCopyPath", workingCopyPath);
            	// A null project ID and the bare root path: nothing this handler sends ties the
            	// import to the user's project.
            	result = tcComService.doImport(jsonObject, null);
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
     * 创建文件夹
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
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
            	// Only the project name is sent; the service chooses the directory location.
            	jsonObject.put("projectName", usu.getProjectName());
            	result = tcComService.doMakeDir(jsonObject);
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
		// Reads the user summary itself, so handlers can call it with only the request.
		UserSummary usu = getUserSummary(request);
		// Root plus a literal slash and project name, e.g. /srv/app/scm and demo give
		// /srv/app/scm/demo.
		workingCopyPath =  workingCopyPath + "/"+usu.getProjectName();
		return workingCopyPath;
    }
	
}
