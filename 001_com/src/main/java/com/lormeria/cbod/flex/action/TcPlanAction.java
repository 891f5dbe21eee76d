/*
 * Struts action handlers for test plans, plan cycles, case sets within a cycle, version
 * requirements, run reports and bug-to-version links. Most handlers copy selected request
 * parameters into a JSONObject, add the project id and sometimes the user name or language from
 * getUserSummary(request), pass it to one service call, and write the result's toString() back
 * with writeResponse. They return null, so Struts performs no forward and the written text is the
 * whole response. readPDF and readWord instead fetch a report bean and render a compiled Jasper
 * template through selectPDFReport or selectWordReport. The three service fields are set when the
 * instance is built and only read afterwards, so handlers keep no per-request state in fields.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.tcPlan.reportBean.TcPlanReportBean;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Every public handler has the four-argument Struts signature, and most declare throws Exception,
 * so parse or service failures propagate out of the handler uncaught.
 */
public class TcPlanAction extends BaseAction {

	/**
	 * Plan, cycle, case-set, report, run-id and bug operations go through this service; it is
	 * obtained from ServiceFactory once per action instance.
	 */
	private TcPlanService tcPlanService = ServiceFactory.getInstance()
			.getTcPlanService();
	
	/**
	 * Used only by loadReq, for the requirement tree lookup.
	 */
	private TcRequirementService tcRequirementService = ServiceFactory.getInstance()
	.getTcRequirementService();
	
	/**
	 * Version-requirement service, taken from FlexDAOFactory rather than ServiceFactory; every
	 * version-requirement handler below delegates to it.
	 */
	private IPlanVersionReqService versionReqService=FlexDAOFactory.getInstance().getVersionReqService();
	
	/**
	 * Assigns the inherited mudle field the value "plancontrol" for each instance.
	 */
	public TcPlanAction(){
		mudle="plancontrol";
	}
	
	/**
	 * Project and user come from the user summary, not from request parameters, so the plan list
	 * is always scoped to the summary's project. If the service returns null, json.toString()
	 * throws NullPointerException before anything is written.
	 */
	public ActionForward loadPlan(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		v_param.put("userName", this.getUserSummary(request).getUserName());
		json=tcPlanService.loadPlan(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadCycle(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		// planId is passed as the raw parameter string (null if absent); any conversion to a
		// number is left to the service.
		v_param.put("planId", request.getParameter("planId"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		json=tcPlanService.loadCycle(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	public ActionForward getReqVersion(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response){
		Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		
		return null;
	}
	public ActionForward getTestPlanById(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		// Same pattern as loadCycle: one id from the request plus the summary's project id, with
		// the service's JSONObject written back unchanged.
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		v_param.put("testPlanId", request.getParameter("testPlanId"));
		json=tcPlanService.getTestPlanById(v_param);
		 this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 加载需求方法 
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadReq(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception {
	     // Unlike the other handlers, the service result is not written directly but wrapped under
	     // the "returnInfo" key, so a caller reads response.returnInfo.
	     JSONObject json = new JSONObject();
	     //获取父节点ID
	     String parentId=request.getParameter("id");
	     String str = request.getParameter("queryStr");
		 // Integer.parseInt throws NumberFormatException when "id" is missing or not an integer,
		 // and that happens before the service is called. queryStr is passed as received, without
		 // Ixvavex.getUTFString.
		 json.put("returnInfo", tcRequirementService.getReqByParentId(Integer.parseInt(parentId),str,this.getUserSummary(request).getProjectID(),this.getUserSummary(request).getUserName()));
		 this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 增加测试计划方法 
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addPlan(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		// Free-text fields (name, desc, mp, cr, hj) go through Ixvavex.getUTFString. Ids, dates,
		// tier and planType are passed as received.
		v_param.put("planName", Ixvavex.getUTFString(request.getParameter("planName")));
		v_param.put("startDate", request.getParameter("startDate"));//开始时间
		v_param.put("endDate", request.getParameter("endDate"));//结束时间
		v_param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		v_param.put("tier", request.getParameter("tier"));
		v_param.put("planType", request.getParameter("planType"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		v_param.put("userName", this.getUserSummary(request).getUserName());
		v_param.put("mp", Ixvavex.getUTFString(request.getParameter("mp")));
		v_param.put("cr", Ixvavex.getUTFString(request.getParameter("cr")));
		v_param.put("hj", Ixvavex.getUTFString(request.getParameter("hj")));
		
		// The service's JSONObject is written as-is; any success or error flag inside it is
		// decided by the service, not here.
		json=tcPlanService.addPlan(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 更新测试计划方法 
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updatePlan(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		// pkId identifies the plan being updated. Compared with addPlan this also sends attribute
		// (decoded) and the actual fact_startDate and fact_endDate, and it has no planType.
		v_param.put("pkId", request.getParameter("pkId"));
		v_param.put("planName", Ixvavex.getUTFString(request.getParameter("planName")));
		v_param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		v_param.put("tier", request.getParameter("tier"));
		v_param.put("startDate", request.getParameter("startDate"));
		v_param.put("endDate", request.getParameter("endDate"));
		v_param.put("fact_startDate", request.getParameter("fact_startDate"));
		v_param.put("fact_endDate", request.getParameter("fact_endDate"));
		v_param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		v_param.put("userName", this.getUserSummary(request).getUserName());
		v_param.put("mp", Ixvavex.getUTFString(request.getParameter("mp")));
		v_param.put("cr", Ixvavex.getUTFString(request.getParameter("cr")));
		v_param.put("hj", Ixvavex.getUTFString(request.getParameter("hj")));
		json=tcPlanService.updatePlan(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 删除测试计划方法 
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deletePlan(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		// The language is read once and passed to deletePlan as a separate argument instead of
		// inside v_param, unlike deleteCycle, which puts lang into the parameter object.
		String lang=this.getUserSummary(request).getLang();
		JSONObject v_param=new JSONObject();
		v_param.put("id", request.getParameter("id"));
		// flag is forwarded untouched; its meaning is decided by the service.
		v_param.put("flag", request.getParameter("flag"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		v_param.put("userName", this.getUserSummary(request).getUserName());
		json=tcPlanService.deletePlan(v_param,lang);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 增加测试计划周期方法 
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addPlanCycle(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		v_param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		// The new cycle is attached to planId; cycleId and cycleType are also forwarded as
		// received strings, alongside the decoded name and desc.
		v_param.put("planId", request.getParameter("planId"));
		v_param.put("startDate", request.getParameter("startDate"));
		v_param.put("endDate", request.getParameter("endDate"));
		v_param.put("cycleType", request.getParameter("cycleType"));
		v_param.put("cycleId", request.getParameter("cycleId"));
		v_param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		v_param.put("userName", this.getUserSummary(request).getUserName());
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		json=tcPlanService.addPlanCycle(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 更新测试计划周期方法
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updatePlanCycle(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		// id selects the cycle to update. No userName is added here, while addPlanCycle and
		// deleteCycle both send one.
		v_param.put("id", request.getParameter("id"));
		v_param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		v_param.put("startDate", request.getParameter("startDate"));
		v_param.put("endDate", request.getParameter("endDate"));
		v_param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		v_param.put("planId", request.getParameter("planId"));
		v_param.put("cycleType", request.getParameter("cycleType"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		json=tcPlanService.updatePlanCycle(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * @Description 删除测试计划周期方法
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteCycle(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		v_param.put("id", request.getParameter("id"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		// lang travels inside v_param for this service call, so a change to how language is passed
		// must keep deletePlan's separate-argument form in mind.
		v_param.put("lang", this.getUserSummary(request).getLang());
		v_param.put("userName", this.getUserSummary(request).getUserName());
		json=tcPlanService.deleteCycle(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 加载测试周期的测试用例集列表方法
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCycleSetList(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		// Only the cycle and project ids are sent; loadSetList below takes the same ids plus a
		// decoded queryStr filter.
		v_param.put("cycleId", request.getParameter("cycleId"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		json=tcPlanService.loadCycleSetList(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 加载测试用例集方法
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadSetList(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		v_param.put("cycleId", request.getParameter("cycleId"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		// queryStr is decoded here, whereas loadReq passes its queryStr without decoding.
		v_param.put("queryStr", Ixvavex.getUTFString(request.getParameter("queryStr")));
		json=tcPlanService.loadSetList(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 增加测试用例集方法
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addSetToCycle(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		v_param.put("cycleId", request.getParameter("cycleId"));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		v_param.put("userName", this.getUserSummary(request).getUserName());
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		// detail stays a decoded string; it is not parsed into JSON in this action, so its format
		// is whatever the client and service agree on.
		v_param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		json=tcPlanService.addSetToCycle(v_param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 删除测试用例集方法
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteSetFromCycle(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json=null;
		JSONObject v_param=new JSONObject();
		// Removal is driven by the detail string alone, with no cycleId parameter, unlike
		// addSetToCycle.
		v_param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		v_param.put("projectId", this.getUserSummary(request).getProjectID());
		v_param.put("userName", this.getUserSummary(request).getUserName());
		json=tcPlanService.deleteSetFromCycle(v_param);
		this.writeResponse(response, json.toString());
		return null;
		}
	
	
	public ActionForward getVersionReq(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The client sends the whole query as one JSON text in versionReqObj; it is decoded, then
		// parsed with JSONObject.fromObject, which throws if the text is not valid JSON.
		String versionReqStrObj=Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj=JSONObject.fromObject(versionReqStrObj);
		// put replaces any projectId the client placed in the JSON, so the summary's project
		// always wins; e.g. a client value "99" is overwritten with the session project id.
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.getVersionReq(versionReqObj).toString());
		return null;
	}
	/**
	 * @description 根据需求id和版本id获取版本需求
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReqByReqIdAndVersionId(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same parse, override and delegate steps as getVersionReq; the object is expected to
		// carry both the requirement id and the version id for the service.
		String versionReqStrObj=Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj=JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.getVersionReqByReqIdAndVersionId(versionReqObj).toString());
		return null;
	}
	
	public ActionForward getVersionReqByReqId(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same steps again, delegating to the by-requirement-id lookup.
		String versionReqStrObj=Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj=JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.getVersionReqByReqId(versionReqObj).toString());
		return null;
	}
	
	/**
	 * @description 获取未关联的版本
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getNotRelateVersion(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Reads the JSON from the reqObj parameter, not versionReqObj as the neighbouring handlers
		// do, so the client must use that name here.
		String versionReqStrObj=Ixvavex.getUTFString(request.getParameter("reqObj"));
		JSONObject versionReqObj=JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.getNotRelateVersion(versionReqObj).toString());
		return null;
	}
	
	public ActionForward addVersionReq(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same decode-and-parse steps; the service receives the client's fields plus the
		// overriding projectId.
		String versionReqStrObj=Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj=JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, versionReqService.addVersionReq(versionReqObj).toString());
		return null;
	}
	
	public ActionForward delVersionReq(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		String versionReqStrObj=Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReqObj=JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", this.getUserSummary(request).getProjectID());
		// Besides the project id, the delete also records the current user name, again overwriting
		// any userName the client sent.
		versionReqObj.put("userName", this.getUserSummary(request).getUserName());
		this.writeResponse(response, versionReqService.delVersionReq(versionReqObj).toString());
		return null;
	}
	
	/**
	 * @Description 获取执行Id
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunId(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The parameter object comes wholly from paramObj JSON; a parse failure throws before the
		// service is called.
		JSONObject param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("paramObj")));
		// The project id is stored under "runProjectId", not "projectId", so the service must read
		// that key.
		param.put("runProjectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, tcPlanService.getRunId(param).toString());
		return null;
	}
	
	/**
	 * @Description 为报告加载数据
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunLogInfoByCycleId(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		// cycleId is passed as the raw string; the result is the run log data the report screens
		// load for that cycle.
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.getRunLogInfoByCycleId(param).toString());
		return null;
	}
	
	
	/**
	 * @Description 获得测试执行报告
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunLogTestReport(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// runLogIdArr is parsed with JSONArray.fromObject without getUTFString; the local named
		// cycleIdArr holds those run log ids and is stored under the "runLogIdArr" key.
		JSONArray cycleIdArr = JSONArray.fromObject(request.getParameter("runLogIdArr"));
		// lang is passed to the service as a second argument alongside the parameter object, which
		// also carries the project name.
		String lang=this.getUserSummary(request).getLang();
		
		JSONObject param = new JSONObject();
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("runLogIdArr", cycleIdArr);
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("projectName", this.getUserSummary(request).getProjectName());
		
		this.writeResponse(response, tcPlanService.getRunLogTestReport(param, lang).toString());
		return null;
	}
	
	/**
	 * 用PDF查看报告
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readPDF(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Builds the same parameter object as getRunLogTestReport but calls getRunLogTestReport2,
		// which returns a TcPlanReportBean used as report data instead of JSON.
		String lang=this.getUserSummary(request).getLang();
		JSONArray runLogIdArr = JSONArray.fromObject(request.getParameter("runLogIdArr"));
		JSONObject param = new JSONObject();
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("runLogIdArr", runLogIdArr);
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("projectName", this.getUserSummary(request).getProjectName());
		TcPlanReportBean tcPlanReportBean = this.tcPlanService.getRunLogTestReport2(param,lang);
		request.getParameter("type");
		
		// getRealPath turns the webapp-relative template folder into a file-system path;
		// backslashes become forward slashes so the "/english" and "/CycleTestReport.jasper"
		// suffixes join consistently, e.g. a path ending in \ireport becomes .../ireport.
		String root_path = request.getRealPath("WEB-INF/classes/ireport/");
		root_path=root_path.replace('\\', '/');
		// Only the exact value "en" picks the english template folder; any other language,
		// including null, uses the default folder.
		if("en".equals(lang)){
			root_path = root_path + "/english";
		}
		// With lang "en" the template resolves to .../ireport/english/CycleTestReport.jasper,
		// otherwise to .../ireport/CycleTestReport.jasper.
		final String url = root_path+"/CycleTestReport.jasper";
		// The report data source is a one-element list holding the single bean built for this
		// cycle.
		List<TcPlanReportBean> list = new ArrayList<TcPlanReportBean>();
		list.add(tcPlanReportBean);
		//参数
		Map<String,String> parameters = new HashMap<String,String>();
		// SUBREPORT_DIR is the chosen language folder with a trailing slash, so templates that
		// build paths from this parameter follow the same language choice as the main template.
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE","1");
		// The PDF renderer writes to the response itself; returning null afterwards keeps Struts
		// from writing anything more.
		selectPDFReport(list, response, url, parameters);
		return null;
	}
	
	/**
	 * 用word查看报告
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readWord(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same steps as readPDF up to the final renderer call; a change to the template path,
		// language rule or parameters has to be made in both handlers.
		JSONArray runLogIdArr = JSONArray.fromObject(request.getParameter("runLogIdArr"));
		String lang=this.getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("runLogIdArr", runLogIdArr);
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("projectName", this.getUserSummary(request).getProjectName());
		TcPlanReportBean tcPlanReportBean = this.tcPlanService.getRunLogTestReport2(param,lang);
		request.getParameter("type");
		
		String root_path = request.getRealPath("WEB-INF/classes/ireport/");
		root_path=root_path.replace('\\', '/');
		if("en".equals(lang)){
			root_path = root_path + "/english";
		}
		final String url = root_path+"/CycleTestReport.jasper";
		List<TcPlanReportBean> list = new ArrayList<TcPlanReportBean>();
		list.add(tcPlanReportBean);
		//参数
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE","1");
		// Only this call differs from readPDF: the same template and parameters are rendered
		// through selectWordReport.
		selectWordReport(list, response, url, parameters);
		return null;
	}
	
	
	/**
	 * 加载周期的进度条信息
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCycleProcess(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("cycleId", request.getParameter("cycleId"));
		// Both cycle-progress handlers call the same service method and differ only in runTime:
		// here it is always "", while loadCycleProcessByRunTime forwards the request's runTime.
		param.put("runTime", "");
		this.writeResponse(response, tcPlanService.loadCycleProcess(param).toString());
		return null;
	}
	
	/**
	 * 加载周期的进度条信息
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCycleProcessByRunTime(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("cycleId", request.getParameter("cycleId"));
		// runTime is forwarded as received; a missing parameter gives null here rather than the ""
		// used by loadCycleProcess.
		param.put("runTime", request.getParameter("runTime"));
		this.writeResponse(response, tcPlanService.loadCycleProcess(param).toString());
		return null;
	}
	
	
	
	/**
	 * @Description 查询测试计划的各属性报表数据
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryPlanAttribute(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The empty JSONObject created here is replaced by the service result; only the project id
		// is sent, so the report covers the whole project.
		JSONObject json= new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		json=tcPlanService.queryPlanAttribute(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @Description 获取属性，根据需求ID
	 * @param mapping
	 * @param fm
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAttributeValueByReqId(ActionMapping mapping,ActionForm fm,HttpServletRequest req,HttpServletResponse response) throws Exception{
		JSONObject json= new JSONObject();
		JSONObject param=new JSONObject();
		// This handler names its request parameter req; reqId is passed as the raw string.
		param.put("reqId", req.getParameter("reqId"));
		param.put("projectId", this.getUserSummary(req).getProjectID());
		json=tcPlanService.getAttributeValueByReqId(param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * @Description 获取计划执行情况
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward countPlanCaseAndReq(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		// tier is forwarded as received as the only filter besides project id.
		param.put("tier", request.getParameter("tier"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.countPlanCaseAndReq(param).toString());
		return null;
	}
	
	
	/***
	 * @Description 获取测试周期执行情况 
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward countCycleCaseAndReq(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		// Counts are scoped by planId, mirroring countPlanCaseAndReq, which is scoped by tier.
		param.put("planId", request.getParameter("planId"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.countCycleCaseAndReq(param).toString());
		return null;
	}
	
	/**
	 * @Description 根据缺陷的版本获取缺陷
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward qureyBugByVersion(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		
		// Sends tier, id and type with the project id; qureyBug below sends the same four keys and
		// differs only in the service method called.
		param.put("tier", request.getParameter("tier"));
		param.put("id", request.getParameter("id"));
		param.put("type", request.getParameter("type"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, tcPlanService.qureyBugByVersion(param).toString());
		return null;
	}
	
	/**
	 * 根据版本脚获取缺陷
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward qureyBug(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		
		// Same parameters as qureyBugByVersion, in a different order, which has no effect on the
		// JSONObject lookup.
		param.put("id", request.getParameter("id"));
		param.put("type", request.getParameter("type"));
		param.put("tier", request.getParameter("tier"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, tcPlanService.qureyBug(param).toString());
		return null;
	}
	
	/**
	 * 添加缺陷的版本id
	 * @param mapping
	 * @param fm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateCycleIdByBugId(ActionMapping mapping,ActionForm fm,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		// bugIds must be a JSON array text; JSONArray.fromObject parses it, and the resulting
		// array is sent with the target id so the service can update each listed bug.
		param.put("bugIds", JSONArray.fromObject(request.getParameter("bugIds")));
		param.put("projectId", this.getUserSummary(request).getProjectID());

		this.writeResponse(response, tcPlanService.updateCycleIdByBugId(param).toString());
		return null;
	}
	
}
