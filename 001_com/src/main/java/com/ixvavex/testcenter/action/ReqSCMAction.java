/*
 * Handles requirement-file requests against a per-project working copy and reports each outcome as
 * JSON. Every handler reads request parameters and the session user's project, packs them into a
 * JSONObject and passes it to a matching reqSevice method. It then writes that method's JSON
 * result to the response and returns null, so Struts performs no forward. getSCMCurrentPath builds
 * the project working-copy folder used by most handlers. doAdd, upReqFile, getReqHistory and
 * restoreReq let service exceptions propagate. doDelete through doMakeDir instead reply with the
 * request JSON when the service call fails, and reply with "{}" when it returns null.
 */
package com.ixvavex.testcenter.action;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.TestConstant;
import com.lormeria.cbod.flex.lock.service.inter.ILockService;
import com.lormeria.cbod.servlet.WorkflowRecoverFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * reqSevice, writeResponse, getUserSummary and getRealPath are not declared here; they come from
 * the supertypes.
 */
public class ReqSCMAction extends TcRequirementAction implements IFINALNAME{
	private ILockService lockService = DAOFactroy.getInstance().getLockService();
    
    /**
     * 添加 需求文件*/
    public ActionForward doAdd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
    	
    	JSONObject reqObj = null;
    	JSONObject returnObj = new JSONObject();
    	
    	String reqId = request.getParameter("reqId");
    	// reqName and nodePath pass through Ixvavex.getUTFString before use, while reqId, model
    	// and remarks are stored exactly as received.
    	String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));
    	// Resolves to the SCM root plus the project name, so each project works in its own folder.
    	String workingCopyPath = getSCMCurrentPath(request);
    	String svnDirPath = Ixvavex.getUTFString(request.getParameter("nodePath"));
    	String model = request.getParameter("model");
    	String remarks = request.getParameter("remarks");
    	UserSummary summary = getUserSummary(request);
    	
    	// These key names are what addReqFile receives: the working copy goes under "reqDriPath"
    	// and the node path under "svnDirPath", so renaming a key changes what the service sees.
    	reqObj = new JSONObject();
    	reqObj.put("reqId", reqId);
    	reqObj.put("reqName", reqName);
    	reqObj.put("reqDriPath", workingCopyPath);
    	reqObj.put("svnDirPath", svnDirPath);
    	reqObj.put("model", model);
    	reqObj.put("projectId", summary.getProjectID());
    	reqObj.put("projectName", summary.getProjectName());
    	reqObj.put("remarks", remarks);
    	
    	// An exception here propagates out of doAdd before writeResponse runs, so nothing is
    	// written to the response.
    	returnObj = reqSevice.addReqFile(reqObj);
    	
    	writeResponse(response, returnObj.toString());
    	
    	return null;
    }
    
    /**
     * Same flow as doAdd, but the node path comes from the "svnDirPath" parameter and no model is
     * sent.
     */
    public ActionForward upReqFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
    	
    	JSONObject returnObj = new JSONObject();
    	
    	String reqId = request.getParameter("reqId");
    	String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));
    	String reqDriPath = getSCMCurrentPath(request);
    	String svnDirPath = Ixvavex.getUTFString(request.getParameter("svnDirPath"));
    	// The commit text arrives as "logMessage" but is stored under "remarks", the same key
    	// doAdd uses.
    	String remarks = request.getParameter("logMessage");
    	UserSummary summary = getUserSummary(request);
    	
    	JSONObject reqObj = new JSONObject();
    	reqObj.put("reqId", reqId);
    	reqObj.put("reqName", reqName);
    	reqObj.put("remarks", remarks);
    	reqObj.put("reqDriPath", reqDriPath);
    	reqObj.put("svnDirPath", svnDirPath);
    	reqObj.put("projectId", summary.getProjectID());
    	reqObj.put("projectName", summary.getProjectName());
    	
    	returnObj = reqSevice.upReqFile(reqObj);
    	
    	writeResponse(response, returnObj.toString());
    	
    	return null;
	}
    
    /**
     * Needs no working-copy path: only the requirement id, the repository path and the project
     * identify the history to fetch.
     */
    public ActionForward getReqHistory (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
    	
    	JSONObject returnObj = new JSONObject();
    	
    	String svnDirPath = Ixvavex.getUTFString(request.getParameter("svnDirPath"));
    	UserSummary summary = getUserSummary(request);
    	
    	JSONObject reqObj = new JSONObject();
    	reqObj.put("reqId", request.getParameter("reqId"));
    	reqObj.put("svnDirPath", svnDirPath);
    	reqObj.put("projectId", summary.getProjectID());
    	reqObj.put("projectName", summary.getProjectName());
    	
    	
    	returnObj = reqSevice.getReqHistory(reqObj);
    	
    	writeResponse(response, returnObj.toString());
    	
    	return null;
		
	}
    
    /**
     * 恢复需求*/
    public ActionForward restoreReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
    	
    	JSONObject returnObj = new JSONObject();
    	
    	String reqId = request.getParameter("reqId");
    	String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));
    	String reqDriPath = getSCMCurrentPath(request);
    	String svnDirPath = Ixvavex.getUTFString(request.getParameter("svnDirPath"));
    	// The parameter must hold a JSON object text; anything else makes JSONObject.fromObject
    	// throw, so restoreReq fails before reaching the service.
    	JSONObject historyObj = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("historyObj")));
    	UserSummary summary = getUserSummary(request);
    	
    	JSONObject reqObj = new JSONObject();
    	reqObj.put("reqId", reqId);
    	reqObj.put("reqName", reqName);
    	reqObj.put("reqDriPath", reqDriPath);
    	reqObj.put("svnDirPath", svnDirPath);
    	reqObj.put("projectId", summary.getProjectID());
    	reqObj.put("projectName", summary.getProjectName());
    	// Stored as a nested JSONObject, not as text, so the service receives the parsed history
    	// entry.
    	reqObj.put("historyObj", historyObj);
    	
    	returnObj = reqSevice.restoreReq(reqObj);
    	
    	writeResponse(response, returnObj.toString());
    	
    	return null;
	}
    
    public void clearReqSvnFile(String filePath){
    }
    
    public void dgClearReqSvnFile(){
    }
    
    public ActionForward doDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
    	
    	JSONObject jsonObject = null;
		JSONObject result = null;
		// Default reply is "{}", which is what the client gets when the service returns null.
		String responseText = new JSONObject().toString();
		
		try {
			
			String reqId = request.getParameter("reqId");
			// Unlike doAdd, reqName and nodePath are taken raw here, without Ixvavex.getUTFString.
			String reqName = request.getParameter("reqName");
			String workingCopyPath = getSCMCurrentPath(request);;
			String nodePath = request.getParameter("nodePath");
			String model = request.getParameter("model");
			
			try {
				jsonObject = new JSONObject();
				
				UserSummary summary = getUserSummary(request);
				jsonObject.put("reqId", reqId);
				jsonObject.put("reqName", reqName);
				// This group of handlers uses the key "fileDir" for the working copy, whereas
				// doAdd uses "reqDriPath".
				jsonObject.put("fileDir", workingCopyPath);
				jsonObject.put("nodePath", nodePath);
				jsonObject.put("model", model);
				jsonObject.put("projectName", summary.getProjectName());
				// Reads the static path field of WorkflowRecoverFilter at call time; only doDelete
				// sends it.
				jsonObject.put("path", WorkflowRecoverFilter.path);
	    		
				// The project id travels as a separate string argument, while the project name
				// goes inside the JSON.
				result = reqSevice.doDelete(jsonObject, summary.getProjectID().toString());
	
				if (result != null) {
					responseText = result.toString();
				}
			} catch (Exception e) {
				// On any failure inside this block, the request JSON built so far is echoed back
				// in place of a service result.
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			// Failures while reading parameters or the working-copy path are passed to the caller
			// unchanged.
			throw e;
		}
		
		writeResponse(response, responseText);
		
		return null;
    }
    
    
    /**
	 * 修改需求文件信息
	 * <p class="detail">
	 * 功能：修改需求文件信息
	 * </p> 
	 * @return
	 * @throws Exception
	 */
	public ActionForward doModify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same pattern as doDelete, plus the "isPNode" flag and without the filter path.
		JSONObject jsonObject = null;
		JSONObject result = null;
		String responseText = new JSONObject().toString();
		
		try {
			
			String reqId = request.getParameter("reqId");
			String reqName = request.getParameter("reqName");
			String workingCopyPath = getSCMCurrentPath(request);;
			String nodePath = request.getParameter("nodePath");
			String model = request.getParameter("model");
			String isPNode = request.getParameter("isPNode");
			
			try {
				
				UserSummary summary = getUserSummary(request);
				jsonObject = new JSONObject();
				jsonObject.put("reqId", reqId);
				jsonObject.put("reqName", reqName);
				jsonObject.put("fileDir", workingCopyPath);
				jsonObject.put("nodePath", nodePath);
				jsonObject.put("model", model);
				jsonObject.put("isPNode", isPNode);
				jsonObject.put("projectName", summary.getProjectName());
				
				result = reqSevice.doModify(jsonObject, summary.getProjectID().toString());
	
				if(result != null) {
					responseText = result.toString();
				}
			} catch (Exception e) {
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, responseText);
		
		return null;
	}
	
	
	/**
	 * 提交需求文件信息
	 * <p class="detail">
	 * 功能：提交需求文件信息
	 * </p> 
	 * @return
	 * @throws Exception
	 */
	public ActionForward doCommit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same fields as doModify without "isPNode"; only the service method differs.
		JSONObject jsonObject = null;
		JSONObject result = null;
		String responseText = new JSONObject().toString();
		
		try {
			
			String reqId = request.getParameter("reqId");
			String reqName = request.getParameter("reqName");
			String workingCopyPath = getSCMCurrentPath(request);;
			String nodePath = request.getParameter("nodePath");
			String model = request.getParameter("model");
			
			try {
				
				UserSummary summary = getUserSummary(request);
				jsonObject = new JSONObject();
				jsonObject.put("reqId", reqId);
				jsonObject.put("reqName", reqName);
				jsonObject.put("fileDir", workingCopyPath);
				jsonObject.put("nodePath", nodePath);
				jsonObject.put("model", model);
				jsonObject.put("projectName", summary.getProjectName());
				
				result = reqSevice.doCommit(jsonObject, summary.getProjectID().toString());
	
				if(result != null) {
					responseText = result.toString();
				}
			} catch (Exception e) {
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, responseText);
		
    	return null;
	}
	
	
	/**
	 * 需求文件检出
	 * @return
	 * @throws Exception
	 */
	public ActionForward doCheckout(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		JSONObject result = null;
		String responseText = new JSONObject().toString();
		
		String model = request.getParameter("model");
		String nodePath = request.getParameter("nodePath");
		
		try {
			
			// Uses the SCM root itself, not getSCMCurrentPath, so no project folder is appended;
			// the service gets the project name separately.
			String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
			
			try {
				
				UserSummary summary = getUserSummary(request);
				jsonObject = new JSONObject();
				jsonObject.put("workingCopyPath", workingCopyPath);
				jsonObject.put("model", model);
				jsonObject.put("nodePath", nodePath);
				jsonObject.put("projectName", summary.getProjectName());
				
				result = reqSevice.doCheckout(jsonObject, summary.getProjectID().toString());
	
				if(result != null) {
					responseText = result.toString();
				}
			} catch (Exception e) {
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, responseText);
		
		return null;
	}
	
	
	/**
	 * 需求文件导入
	 * @return
	 * @throws Exception
	 */
	public ActionForward doImport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		JSONObject result = null;
		String responseText = new JSONObject().toString();
		
		// 获取--本地工作副本的路径
		String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
		String model = request.getParameter("model");
		String nodePath = request.getParameter("nodePath");
		
		try {
			try {
				jsonObject = new JSONObject();
				
				UserSummary summary = getUserSummary(request);
				jsonObject.put("workingCopyPath", workingCopyPath);
				jsonObject.put("model", model);
				jsonObject.put("nodePath", nodePath);
				jsonObject.put("projectName", summary.getProjectName());
				
				// Unlike the other handlers, no project id is passed; the second argument is null.
				result = reqSevice.doImport(jsonObject, null);
	
				if(result != null) {
					responseText = result.toString();
				}
			} catch (Exception e) {
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, responseText);
		
		return null;
	}
	
	
	/**
	 * 创建文件夹
	 * @return
	 * @throws Exception
	 */
	public ActionForward doMakeDir(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		JSONObject result = null;
		String responseText = new JSONObject().toString();
		
		try {
			try {
				jsonObject = new JSONObject();
				
				UserSummary summary = getUserSummary(request);
				
				// The project name is the only input the service receives for creating the folder.
				jsonObject.put("projectName", summary.getProjectName());
				
				result = reqSevice.doMakeDir(jsonObject);
	
				if(result != null) {
					responseText = result.toString();
				}
			} catch (Exception e) {
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, responseText);
		
		return null;
	}
	
	
	/**
	 * 获取表明本地工作副本所在的文件夹
	 * <p class="detail">
	 * 功能：获取表明本地工作副本所在的文件夹
	 * </p> 
	 * @return
	 */
	private String getSCMCurrentPath(HttpServletRequest request) {
		
		// For example, if the SCM root resolves to /srv/app/scm and the project is Demo, the
		// result is /srv/app/scm/Demo; a forward slash is used regardless of platform.
		String workingCopyPath = getRealPath(request, TestConstant.SCM_PATH);
		UserSummary summary = getUserSummary(request);
		workingCopyPath += "/" + summary.getProjectName();
		
		return workingCopyPath;
	}
}
