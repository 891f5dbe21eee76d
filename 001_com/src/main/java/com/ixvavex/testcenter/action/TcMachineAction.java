/*
 * Serves machine-related lookups and updates as JSON over Struts dispatch methods. Each load
 * method parses an id parameter (or none), asks TcMachineService for a list and returns it under a
 * fixed key such as "softList", "osList", "rgList" or "objList". Each update method packs raw
 * request parameter strings into a JSONObject under fixed keys and passes it, with the current
 * user's project id, to the service. The reply starts as "{}", becomes the service's result when
 * that is non-null, and becomes the submitted object itself when the user lookup or service call
 * throws. Every method writes the response itself and returns null.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcMachineService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcMachineAction extends BaseAction{
	/**
	 * Resolved once per action instance and shared by every method.
	 */
	protected TcMachineService tcMachineService = ServiceFactory.getInstance().getTcMachineService();
	
	public ActionForward loadMachineSoft(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		String machId = request.getParameter("machId");
		
		// machId is parsed without a fallback, so a missing or non-numeric value throws
		// NumberFormatException out of the action.
		objectJSON.put("softList", tcMachineService.loadMachineSoft(Integer.valueOf(machId)));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadMachineOs(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		String machId = request.getParameter("machId");
		
		objectJSON.put("osList", tcMachineService.loadMachineOs(Integer.valueOf(machId)));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadResourceGroup(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		
		// Takes no parameters; the reply carries the full list returned by the service.
		objectJSON.put("rgList", tcMachineService.loadResourceGroup());
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadIpList(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		
		String hwId = request.getParameter("hwId");
		// Unlike machId, osId and softId, hwId is passed through
		// StringUtil.checkIsNullReturnDefault with "0" before being parsed.
		hwId = StringUtil.checkIsNullReturnDefault(hwId, "0");
		objectJSON.put("objList", tcMachineService.loadIpList(Integer.valueOf(hwId)));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadL2List(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		
		String hwId = request.getParameter("hwId");
		hwId = StringUtil.checkIsNullReturnDefault(hwId, "0");
		objectJSON.put("objList", tcMachineService.loadL2List(Integer.valueOf(hwId)));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadSystemPatch(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		
		String osId = request.getParameter("osId");
		// osId is parsed directly; a missing or non-numeric value throws out of the action.
		objectJSON.put("objList", tcMachineService.loadSystemPatch(Integer.valueOf(osId)));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadSoftPatch(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		
		String softId = request.getParameter("softId");
		// softId follows the same direct-parse rule as osId.
		objectJSON.put("objList", tcMachineService.loadSoftPatch(Integer.valueOf(softId)));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadRemoteConn(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		
		String machId = request.getParameter("machId");
		// Same direct parse of machId as loadMachineSoft, with the result under "objList".
		objectJSON.put("objList", tcMachineService.loadRemoteConn(Integer.valueOf(machId)));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward updateMachineInfo(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject jsonObject = null;
		
		// Remains "{}" when the service returns null.
		String responseText = new JSONObject().toString();
		String machineInfo = request.getParameter("machineInfo");
		String remoteConn =  request.getParameter("remoteConn");
		
		try {
			jsonObject = new JSONObject();
			// Both parameters are stored as the raw strings the client sent; the service receives
			// them under these two keys.
			jsonObject.put("machineInfo", machineInfo);
			jsonObject.put("remoteConn", remoteConn);
			JSONObject result = null;
			try
			{
				// The user lookup sits inside the inner try, so a failure there also leads to the
				// echoed-input reply instead of an error.
				UserSummary userSummary = super.getUserSummary(request);
				result = tcMachineService.upateMachineBaseInfo(jsonObject,userSummary.getProjectID().toString());
				if(result != null){
					responseText = result.toString() ;
				}
			}catch(Exception ex)
			{
				// The exception is neither logged nor rethrown; the client gets back its own
				// submitted fields.
				responseText = jsonObject.toString();
			}	
		}catch(Exception e){
			
			// The outer catch only rethrows, so only failures while building jsonObject reach the
			// caller.
			throw e;
		}
		// The reply is written through BaseAction's writeResponse rather than the response writer
		// directly.
		writeResponse(response,responseText);
		return null;
	}
	
	public ActionForward updateHardWareInfo(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject jsonObject = null;
		
		String responseText = new JSONObject().toString();
		String hardWare = request.getParameter("hardWareInfo");
		String l2Info =  request.getParameter("l2Info");
		String ipInfo = request.getParameter("ipInfo");
		
		try {
			jsonObject = new JSONObject();
			// The parameter hardWareInfo is stored under the key "hardWare", the name the service
			// receives.
			jsonObject.put("hardWare", hardWare);
			jsonObject.put("l2Info", l2Info);
			jsonObject.put("ipInfo", ipInfo);
			JSONObject result = null;
			try
			{
				UserSummary userSummary = super.getUserSummary(request);
				// Same fallback order as updateMachineInfo: service result when non-null, else
				// "{}", or the echoed input on any exception.
				result = tcMachineService.updateHardWareInfo(jsonObject,userSummary.getProjectID().toString());
				if(result != null){
					
					responseText = result.toString() ;
				}
			}catch(Exception ex)
			{
				responseText = jsonObject.toString();
			}	
		}catch(Exception e){
			
			throw e;
		}
		writeResponse(response,responseText);
		return null;
	}
	
	public ActionForward updateSoftWareInfo(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject jsonObject = null;
		
		String responseText = new JSONObject().toString();
		String softInfo = request.getParameter("softInfo");
		// The client sends this as spInfo; it is stored under "softPatchInfo" below.
		String softPatchInfo =  request.getParameter("spInfo");

		try {
			jsonObject = new JSONObject();
			jsonObject.put("softInfo", softInfo);
			jsonObject.put("softPatchInfo", softPatchInfo);
			JSONObject result = null;
			try
			{
				UserSummary userSummary = super.getUserSummary(request);
				// A null result leaves "{}"; an exception swaps in the submitted softInfo and
				// softPatchInfo.
				result = tcMachineService.updateSoftWareInfo(jsonObject,userSummary.getProjectID().toString());
				if(result != null){
					responseText = result.toString() ;
				}
			}catch(Exception ex)
			{
				responseText = jsonObject.toString();
			}	
		}catch(Exception e){
			
			throw e;
		}
		writeResponse(response,responseText);
		return null;
	}
	
	public ActionForward updateSystemInfo(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject jsonObject = null;	
		String responseText = new JSONObject().toString();
		String osInfo = request.getParameter("osInfo");
		String osPatchInfo =  request.getParameter("osPatchInfo");
		
		try {
			jsonObject = new JSONObject();
			// Here the keys match the parameter names osInfo and osPatchInfo unchanged.
			jsonObject.put("osInfo", osInfo);
			jsonObject.put("osPatchInfo", osPatchInfo);
			JSONObject result = null;
			try
			{
				UserSummary userSummary = super.getUserSummary(request);
				// Same reply rules as the other update methods, keyed by the session user's
				// project id.
				result = tcMachineService.updateSystemInfo(jsonObject,userSummary.getProjectID().toString());
				if(result != null){
					responseText = result.toString() ;
				}
			}catch(Exception ex)
			{
				responseText = jsonObject.toString();
			}	
		}catch(Exception e){
			
			throw e;
		}
		// Whatever text was chosen above is written once here, even after a swallowed service
		// failure.
		writeResponse(response,responseText);
		return null;
	}

}
