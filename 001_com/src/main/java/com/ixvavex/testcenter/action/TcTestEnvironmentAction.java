/*
 * Serves Struts dispatch requests for test machines, resource groups, environments and resource
 * requests. Each handler writes JSON straight to the response and returns null. Read handlers take
 * one request parameter, or the user's ID or project ID. They pass it to one of the four services
 * held in fields and wrap the result under one fixed key. Write handlers copy raw parameter
 * strings into a JSONObject and hand it to a store or update call, together with the session
 * user's project ID as a string. A non-null service result replaces the default empty-object
 * reply, and a failing service call makes the reply echo the packed input instead.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcEnvironmentService;
import com.ixvavex.testcenter.service.inter.TcMachineService;
import com.ixvavex.testcenter.service.inter.TcRequestEnService;
import com.ixvavex.testcenter.service.inter.TcResourceGroupService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.norvono.dbi.PickListDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcTestEnvironmentAction extends BaseAction {

	/**
	 * Each service is looked up once per action instance from the ServiceFactory singleton, and
	 * every request handled by that instance uses the same reference. The fields are protected, so
	 * subclasses share them too.
	 */
	protected TcMachineService tcMachineService=ServiceFactory.getInstance().getTcMachineService();

	/**
	 * Despite its name, this reference also answers the project lookup in loadUserProject and the
	 * machine query in loadMachineList, not only resource-group calls.
	 */
	protected TcResourceGroupService tcRgService=ServiceFactory.getInstance().getTcResourceService();
	
	protected TcEnvironmentService  tcEnService=ServiceFactory.getInstance().getTcEnvironmentService();
	
	protected TcRequestEnService tcReqService=ServiceFactory.getInstance().getTcRequestService();
	

	
	/**
	 *	添加设备信息
	 * */
	public ActionForward addMachineInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	
		JSONObject jsonObject = null;
		// Starts as the text of an empty JSON object, so when the service returns null the client
		// still receives {} rather than an empty body.
		String responseText = new JSONObject().toString(); 
		
		// Each parameter is kept as the raw string the client sent; nothing is parsed or checked
		// here, and an absent parameter stays null.
		String machineInfo = request.getParameter("machineInfo"); 
		String remoteConn = request.getParameter("remoteConn"); 
		// Two parameters change key on the way into the payload: hardWareInfo is stored as
		// hardWare and spInfo as softPatchInfo. The keys the service receives therefore differ
		// from the request's parameter names.
		String hardWare = request.getParameter("hardWareInfo"); 
		String l2Info = request.getParameter("l2Info"); 
		String ipInfo = request.getParameter("ipInfo"); 
		String osInfo = request.getParameter("osInfo"); 
		String osPatchInfo = request.getParameter("osPatchInfo"); 
		String softInfo = request.getParameter("softInfo"); 
		String softPatchInfo = request.getParameter("spInfo"); 
		UserSummary summary=null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("machineInfo",machineInfo);
			jsonObject.put("remoteConn",remoteConn);
			jsonObject.put("hardWare",hardWare);		
			jsonObject.put("l2Info",l2Info);
			jsonObject.put("ipInfo",ipInfo);
			jsonObject.put("osInfo",osInfo);
			jsonObject.put("osPatchInfo",osPatchInfo);
			jsonObject.put("softInfo",softInfo);		
			jsonObject.put("softPatchInfo",softPatchInfo);
			//获取项目id
		JSONObject result = null;
			try {
			    	// The summary is fetched inside the inner try, so a missing summary or project
			    	// ID raises an exception that is caught below and becomes the echo reply
			    	// instead of propagating.
			    	summary=this.getUserSummary(request);
					result = tcMachineService.storeMachineInfo(jsonObject, summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					// On any failure of the summary lookup or the service call, the reply is the
					// packed input object with the same nine keys it was built with, not a service
					// result.
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
		
			// Only a failure while building the JSONObject reaches here, and it is passed on to
			// the Struts framework unchanged.
			throw e;
		}
		writeResponse(response, responseText);
	
	// A null ActionForward tells Struts the response is already complete, so no view is rendered
	// after the JSON.
	return null;
}
	
	/**
	 *	 加载该用户所在的项目
	 * */
	public ActionForward loadUserProject(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		
		JSONObject objectJSON =new  JSONObject ();
		// Unlike the write handlers, nothing here is caught: a null summary makes the next line
		// throw out of the action.
		UserSummary summary= this.getUserSummary(request);
		int userId=summary.getUserID();
		//根据用户id,查找该用户，所在的项目
	    objectJSON.put("dataList",tcRgService.queryProjectsByUserId(userId));
		response.getWriter().write(objectJSON.toString());
	return null;
	}
	
	
	/**
	 *	 加载该用户项目下的所有用户id,name
	 * */
	public ActionForward loadAllUserList(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	    
		JSONObject objectJSON =new  JSONObject ();
		// Reads the Summary session attribute directly instead of calling getUserSummary. The
		// project ID must be a whole-number string, or Integer.valueOf throws
		// NumberFormatException.
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		int projectId=Integer.valueOf(summary.getProjectID().toString());
		//根据选中项目所在的id, 查找用户信息列表
		List<Map<String,Object>> list =PickListDAO.getUserInfoListByProjectId(projectId);
		// A placeholder entry using the same fixed label as both userid and username is appended
		// last, so the returned list always ends with an unassigned choice. This needs the DAO to
		// return a mutable list, or add throws UnsupportedOperationException.
		Map map =new HashMap();
		map.put("userid", "未分配");
		map.put("username", "未分配");
		list.add(map);
		objectJSON.put("userlist", list);
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	
	/**
	 * 根据条件object,获取设备信息
	 * */
	public ActionForward loadMachineList(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject objectJSON =new  JSONObject ();
		// The filter string is passed unchanged to queryAllMachine; an absent parameter arrives
		// there as null.
		String object=request.getParameter("object");
	    objectJSON.put("machineList",tcRgService.queryAllMachine(object));
		response.getWriter().write(objectJSON.toString());
	
	return null;
	}
	
	/**
	 * 资源组信息，通过资源组id, 拿到所设备信息
	 * */
	public ActionForward loadAllMachByRgID(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	    
		JSONObject objectJSON =new  JSONObject ();
		// rgId must be an integer string. A missing or non-numeric value makes Integer.valueOf
		// throw NumberFormatException, which nothing in this method catches.
		String rgId =request.getParameter("rgId");
		//通过资源组id获取设备信息
	    objectJSON.put("objList",tcRgService.loadAllMachByRgID(Integer.valueOf(rgId)));
		response.getWriter().write(objectJSON.toString());
	return null;
	}
	
	
	/**
	 * 加载环境信息
	 * */
	public ActionForward loadEnvironList(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject objectJSON =new  JSONObject ();
		//获取所有环境信息
	    objectJSON.put("environmentList",tcEnService.queryAllEnvironment());
		response.getWriter().write(objectJSON.toString());
	return null;
	}


	/**
	 * 加载需求下的所有资源信息
	 * 
	 * */
	public ActionForward loadRequestResList(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject objectJSON =new  JSONObject ();
		// Unlike rgId above, reqId is handed to the service as a string without parsing, so any
		// text, or null, reaches it.
		String reqId =request.getParameter("reqId");
		//返回需求下资源的所有信息
	    objectJSON.put("objList",tcReqService.queryReqResourceById(reqId));
		response.getWriter().write(objectJSON.toString());
	return null;
	}

	
	
	/**
	 * 
	 * 获取环境下所有重要资源和机器信息
	 * */
	public ActionForward loadAllEnDesc(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject objectJSON =new  JSONObject ();
		String enId =request.getParameter("enId");
		List  list=tcEnService.queryEnResourceById(enId);
		objectJSON.put("objList",list);
		response.getWriter().write(objectJSON.toString());
	return null;
	}
	
	/**
	 * 根据machName,获取到该设备所配置过的所有软硬件等资源
	 * 
	 * 
	 * */
	public ActionForward loadMachHistory(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject objectJSON =new  JSONObject ();
		// The history is looked up by machine name rather than by an ID, and the list is returned
		// under machHistoryList.
		String machName =request.getParameter("machName");
		List  list=tcEnService.loadMachHistory(machName);
		objectJSON.put("machHistoryList",list);
		response.getWriter().write(objectJSON.toString());
	return null;
	}
	
	/**
	 *	添加资源组
	 * */
	public ActionForward addResourceGroupInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString(); 
		
		// Resource-group add and update read the same two parameters and build identical payloads;
		// only the service method they call differs.
		String rgInfo = request.getParameter("rgInfo"); 
		String machine = request.getParameter("machine"); 
	
		UserSummary summary=null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("rgInfo",rgInfo);
			jsonObject.put("machine",machine);
		
			//获取项目id
		JSONObject result = null;
			try {
			    	summary=this.getUserSummary(request);
					result = tcRgService.storeResourceGroupInfo(jsonObject, summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
		
			throw e;
		}
		writeResponse(response, responseText);
	
	return null;
}
	
	
	/**
	 *	修改资源组
	 * */
	public ActionForward updateResourceGroupInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString(); 
		
		// No separate group ID parameter is read, so the update payload carries only what rgInfo
		// and machine hold, exactly as in addResourceGroupInfo.
		String rgInfo = request.getParameter("rgInfo"); 
		String machine = request.getParameter("machine"); 
	
		UserSummary summary=null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("rgInfo",rgInfo);
			jsonObject.put("machine",machine);
		
			//获取项目id
		JSONObject result = null;
			try {
			    	summary=this.getUserSummary(request);
					result = tcRgService.updateResourceGroupInfo(jsonObject, summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
		
			throw e;
		}
		writeResponse(response, responseText);
	
	return null;
}
	/**
	 *	添加环境信息
	 * */
	public ActionForward addEnvironmentInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString(); 
		
		// enInfo and resource are stored under the same names they arrive with, and the update
		// handler below builds the same payload.
		String enInfo = request.getParameter("enInfo"); 
		String resource = request.getParameter("resource"); 
	
		UserSummary summary=null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("enInfo",enInfo);
			jsonObject.put("resource",resource);
			//获取项目id
		JSONObject result = null;
			try {
			    	summary=this.getUserSummary(request);
					result = tcEnService.storeEnvironmentInfo(jsonObject, summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);
	
	return null;
}
	
	
	/**
	 *	修改环境信息
	 * */
	public ActionForward updateEnvironmentInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString(); 
		
		String enInfo = request.getParameter("enInfo"); 
		String resource = request.getParameter("resource"); 

		UserSummary summary=null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("enInfo",enInfo);
			jsonObject.put("resource",resource);
		JSONObject result = null;
			try {
			    	summary=this.getUserSummary(request);
					// Differs from addEnvironmentInfo only in calling updateEnvironmentInfo; the
					// payload keys and the fallback echo are the same.
					result = tcEnService.updateEnvironmentInfo(jsonObject, summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);
	
		return null;
	}
	
	
	/**
	 * 添加资源请求信息
	 * */
	public ActionForward addRequestInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString(); 
		
		String reqInfo = request.getParameter("reqInfo"); 
		String resource = request.getParameter("resource"); 
	
		UserSummary summary=null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("reqInfo",reqInfo);
			jsonObject.put("resource",resource);
			//获取项目id
		JSONObject result = null;
			try {
			    	summary=this.getUserSummary(request);
					// Request add and update share the payload keys reqInfo and resource and the
					// same echo-on-failure rule as the other write handlers.
					result = tcReqService.storeRequestInfo(jsonObject, summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);
	
	return null;
	}
	
	/**
	 * 修改资源请求信息
	 * */
	public ActionForward updateRequestInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString(); 
		
		String reqInfo = request.getParameter("reqInfo"); 
		String resource = request.getParameter("resource"); 

		UserSummary summary=null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("reqInfo",reqInfo);
			jsonObject.put("resource",resource);
			//获取项目id
		JSONObject result = null;
			try {
			    	summary=this.getUserSummary(request);
					result = tcReqService.updateRequestInfo(jsonObject, summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);

		return null;
	}
	
	
	/**
	 * 加载项目下可用的用户
	 * 
	 * */
	public ActionForward loadProjUsersAvaliable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
			
			JSONObject objectJSON =new  JSONObject ();
		    // The service is called with no user or project argument, unlike loadAllUserList,
		    // which filters by the session project ID.
		    objectJSON.put("userlist",tcReqService.loadProjUsersAvaliable());
			response.getWriter().write(objectJSON.toString());
		return null;
		}

}
