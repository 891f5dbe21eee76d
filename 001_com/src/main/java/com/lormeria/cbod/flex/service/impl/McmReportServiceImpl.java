/*
 * Computes requirement and case statistics for manual test runs and returns them either as JSON or
 * as a LogReportForm with chart data. getReportRunInfo reports one run: it combines counts from
 * the report DAO, version and cycle names, and the per-requirement and per-case detail arrays
 * built by getReqRunDetail and getCaseRunDetail. The two cycle methods first collect every run log
 * id of a cycle through getCondition, then apply the same counting to the whole id list.
 * getFailDem is the shared rule that decides which requirements count as failed. Both DAO fields
 * come from factory singletons when the service is created, and every method uses them.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IMcmReportDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;
import com.lormeria.cbod.flex.service.inter.McmReportService;
import com.lormeria.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class McmReportServiceImpl implements McmReportService{
	
	/**
	 * Report DAO used by every method here for counts, failures, run logs and detail rows.
	 */
	IMcmReportDAO mcreport = FlexDAOFactory.getInstance().getMcmReportDAO();
	/**
	 * Used only to look up version and cycle names from a run log's plan cycle set id.
	 */
	IMcmRunLogBaseinfoDAO mcmRunLogBaseinfo = McDAOFactory.getInstance().getMcmRunLogBaseinfoDAO();
	
	/**
	 * 获得MC项目执行结果，界面左上角统计那些饼图，新功能模块相关功能列表和运行需求明细，案例运行明细
	 * 
	 * projectId:1,runId:5
	 * */
	public JSONObject getReportRunInfo(JSONObject param , String lang) {
		JSONObject returnJson = new JSONObject();
		// flag starts true and is switched to false, with errorInfo, only in the catch; keys
		// already put before an exception stay in the response.
		returnJson.put("flag", true);
		try{
			Integer runId   = param.getInt("runId");
			Integer projectId = param.getInt("projectId");
			//项目需求统计项
			int reqTotal = this.mcreport.getDemTotal(projectId);
			// Each key is a requirement id and each value holds strings that getFailDem compares
			// with failing cases' table names; the map size is the number of executed
			// requirements.
			Map<Integer,List<String>> reqCaseMap = this.mcreport.getCaseByReq(runId, projectId);
			//失败需求数统计
			List<McmCaseLogBaseinfo> failList = this.mcreport.getFailDem(runId, projectId);
			// A requirement is failed if any one of its strings matches a failing case, so 4
			// executed requirements with 1 match give demfail 1 and demsuccess 3.
			int faildem = getFailDem(reqCaseMap, failList);
			//成功需求数
			int successdem = reqCaseMap.size() - faildem;
			//案例执行状态统计
			McmRunLogBaseinfo mcmRunLog = this.mcreport.findById(runId, projectId);
			
			//需求覆盖率：执行需求总数除以项目需求总数 
			String demV = StringUtil.getDoubleString(reqCaseMap.size(), reqTotal);
			//需求成功率：执行成功需求总数除以执行需求总数
			String demsuccV = StringUtil.getDoubleString(successdem, reqCaseMap.size());
			returnJson.put("demV", demV);
			returnJson.put("demsuccV", demsuccV);
			returnJson.put("demfail", faildem);
			returnJson.put("demsuccess", successdem);
			returnJson.put("rundem", reqCaseMap.size());
			// caseTotal must be put before the next line, which reads it back with getInt; a null
			// run log throws here and ends in the catch with flag false.
			returnJson.put("caseTotal", mcmRunLog.getRunSuccessNum() + mcmRunLog.getRunFailNum() + mcmRunLog.getRunNotexecNum());
			//案例成功率：执行成功案例总数除以执行案例总数
			String successV = StringUtil.getDoubleString(mcmRunLog.getRunSuccessNum(), returnJson.getInt("caseTotal"));
			returnJson.put("successV", successV);
			returnJson.put("projectdem", reqTotal);
			
			// When this returns null, versionName and cycleName are simply absent from the
			// response.
			Map<String,String> mapObj = this.mcmRunLogBaseinfo.getPlanAndCycleByRunLogId(mcmRunLog.getPlanCycleSetId(),projectId);
			if(mapObj != null){
				//设置版本名称
				returnJson.put("versionName",mapObj.get("versionName"));
				//设置周期名称
				returnJson.put("cycleName",mapObj.get("cycleName"));
			}
			
			//获取Mcm 执行报告下运行需求明细
			returnJson.put("reqRunDetailArr", getReqRunDetail(param));
			//获取Mcm 执行报告下案例明细
			JSONArray caseDataArr = getCaseRunDetail(param);

			//i18n message
			String value = TCLang.getString("mcmReportServiceImpl.notRun",lang);
			// value is used for caseState "0" and value1 for every other state code.
			String value1 = TCLang.getString("mcmReportServiceImpl.runFails",lang);
			
			if (caseDataArr != null && caseDataArr.size() > 0) {
				int caseDataArrLen = caseDataArr.size();
				JSONObject jsonObj = null;
				for (int i = 0; i < caseDataArrLen; i++) {
					jsonObj = caseDataArr.getJSONObject(i);
					// Objects in caseDataArr are changed in place, so the array stored under
					// caseRunDetailArr carries the localized state text instead of the raw code.
					jsonObj.put("caseState", (jsonObj.getString("caseState").equals("0") ? value : value1));
					// With an empty reqId the name is kept unchanged; otherwise the id is appended
					// in brackets, so reqName "Login" with reqId "12" becomes "Login[12]".
					if("".equals(caseDataArr.getJSONObject(i).getString("reqId"))){
						jsonObj.put("reqName", jsonObj.getString("reqName"));
					}else{
						jsonObj.put("reqName", new StringBuilder(jsonObj.getString("reqName")).append("[")
								.append(caseDataArr.getJSONObject(i).getString("reqId")).append("]").toString());
					}
				}
			}
			returnJson.put("caseRunDetailArr", caseDataArr);
		}catch (Exception ex) {
			// Only the exception message is logged; the caller sees the generic errorInfo text.
			Log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get Mcm RunInfo fail");
		}
		return returnJson;
	}
	
	/**
	 * 获得手工所有轮次的 项目需求统计
	 * 项目需求统计项
	 * */
	public JSONObject findHandRunInfoByCycle(Integer projectId, Integer cycleId, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			//获取手工周期下的所有轮次
			List<Integer> logIdList = this.mcreport.getCondition(projectId,cycleId);
			// This overload counts requirements for the given cycle, not the whole project.
			int reqTotal = this.mcreport.getDemTotal(projectId,cycleId);
			int faildem = 0;
			int successdem = 0;
			int rundem = 0;
			int caseTotal = 0;
			int successCase = 0;
			int failCase = 0;
			int notrunCase = 0;
			int projectdem = 0;
			String demV = "0.00";
			String demsuccV = "0.00";
			String successV = "0.00";
			if(logIdList != null && logIdList.size() != 0){
				// These DAO overloads take the whole id list, so the counts below are totals
				// across all runs of the cycle.
				Map<Integer,List<String>> reqCaseMap = this.mcreport.getCaseByReq(logIdList, projectId);
				//失败需求数统计
				List<McmCaseLogBaseinfo> failList = this.mcreport.getFailDem(logIdList, projectId);
				faildem = getFailDem(reqCaseMap, failList);
				//成功需求数
				successdem = reqCaseMap.size() - faildem;
				//案例执行状态统计
				McmRunLogBaseinfo mcmRunLog = this.mcreport.findById(logIdList, projectId);
				

				//需求覆盖率：执行需求总数除以项目需求总数 
				demV = StringUtil.getDoubleString(reqCaseMap.size(), reqTotal);
				//需求成功率：执行成功需求总数除以执行需求总数
				demsuccV = StringUtil.getDoubleString(successdem, reqCaseMap.size());
				//获取执行需求总数
				rundem = reqCaseMap.size();
				//获取案例总数
				caseTotal = mcmRunLog.getRunSuccessNum() + mcmRunLog.getRunFailNum() + mcmRunLog.getRunNotexecNum();
				//获取案例成功总数
				successCase = mcmRunLog.getRunSuccessNum();
				failCase = mcmRunLog.getRunFailNum();
				notrunCase = mcmRunLog.getRunNotexecNum();
				//案例成功率：执行成功案例总数除以执行案例总数
				successV = StringUtil.getDoubleString(mcmRunLog.getRunSuccessNum(), caseTotal);
			}
			//需求覆盖率
			returnJson.put("demV", demV);
			//需求成功率
			returnJson.put("demsuccV", demsuccV);
			//需求失败总数
			returnJson.put("demfail", faildem);
			//需求成功总数
			returnJson.put("demsuccess", successdem);
			//执行需求总数
			returnJson.put("rundem", rundem);
			//案例总数
			returnJson.put("caseTotal", caseTotal);
			//案例成功总数
			returnJson.put("successCase", successCase);
			//案例失败总数
			returnJson.put("failCase", failCase);
			//未执行总数
			returnJson.put("notrunCase", notrunCase);
			//案例成功率
			returnJson.put("successV", successV);
			returnJson.put("projectdem", reqTotal);
		}catch (Exception ex) {
			Log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get Mcm RunInfo fail");
		}
		return returnJson;
	}
	
	
	/**
	 * 获得手工所有轮次的 项目需求统计
	 * 项目需求统计项
	 * */
	public LogReportForm findHandRunInfoByCycleOut(Integer projectId, Integer cycleId) {
		// The form is returned even when a step throws, holding only the values set before the
		// failure.
		LogReportForm logform = new LogReportForm();
		try{
			//获取手工周期下的所有轮次
			List<Integer> logIdList = this.mcreport.getCondition(projectId,cycleId);
			int reqTotal = this.mcreport.getDemTotal(projectId,cycleId);
			int faildem = 0;
			int successdem = 0;
			int rundem = 0;
			int caseTotal = 0;
			int successCase = 0;
			int failCase = 0;
			int notrunCase = 0;
			String demV = "0.00";
			if(logIdList != null && logIdList.size() != 0){
				Map<Integer,List<String>> reqCaseMap = this.mcreport.getCaseByReq(logIdList, projectId);
				//失败需求数统计
				List<McmCaseLogBaseinfo> failList = this.mcreport.getFailDem(logIdList, projectId);
				faildem = getFailDem(reqCaseMap, failList);
				//成功需求数
				successdem = reqCaseMap.size() - faildem;
				//案例执行状态统计
				McmRunLogBaseinfo mcmRunLog = this.mcreport.findById(logIdList, projectId);
				

				//需求覆盖率：执行需求总数除以项目需求总数 
				demV = StringUtil.getDoubleString(reqCaseMap.size(), reqTotal);
				//获取执行需求总数
				rundem = reqCaseMap.size();
				//获取案例总数
				caseTotal = mcmRunLog.getRunSuccessNum() + mcmRunLog.getRunFailNum() + mcmRunLog.getRunNotexecNum();
				//获取案例成功总数
				successCase = mcmRunLog.getRunSuccessNum();
				failCase = mcmRunLog.getRunFailNum();
				notrunCase = mcmRunLog.getRunNotexecNum();
			}
			//需求覆盖率
			logform.setDemCovRate(demV);
			//需求成功总数
			logform.setDemSuccess(successdem);
			//需求失败总数
			logform.setDemFail(faildem);
			//执行需求总数
			logform.setDembyRuntotal(rundem);
			//项目需求总数
			logform.setDembyProjecttotal(reqTotal);
			//需求成功率
			logform.setDemSuccessRate((double)successdem * 100.0 / rundem);
			
			//案例总数
			logform.setDembycasetotal(caseTotal);
			//案例成功数
			logform.setCaseSuccess(successCase);
			//案例失败数
			logform.setCaseFail(failCase);
			//案例未执行数
			logform.setCaseRead(notrunCase);
			//案例成功率
			logform.setCaseSuccessRate((double)successCase * 100.0 / caseTotal);
			// The form itself is handed to the DAO along with the cycle and project ids.
			this.mcreport.getVersionAndPlanInfo(cycleId,projectId,logform);
			// A missing project makes this throw, which skips the coverage rate and both chart
			// lists.
			logform.setProjectName(DAOFactory.getInstance().getProjectDAO().queryProjectById(projectId).getName());
			// Coverage as a percentage of the project's requirements: 3 executed out of 12 gives
			// 25.0.
			logform.setDemfugaiRate((double)(rundem * 100)/logform.getDembyProjecttotal());
			// Case chart slices are success, failure and not run; each rate is a fraction of the
			// case total rather than a percentage, so 8 of 10 gives 0.8 before Util.toFormatDouble
			// formats it.
			List<ChartReportForm> caseList = new ArrayList<ChartReportForm>();
			ChartReportForm reportChart = new ChartReportForm("成功",logform.getCaseSuccess());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getCaseSuccess())/logform.getDembycasetotal()));
			caseList.add(reportChart);
			reportChart = new ChartReportForm("失败",logform.getCaseFail());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getCaseFail())/logform.getDembycasetotal()));
			caseList.add(reportChart);
			reportChart = new ChartReportForm("未执行",logform.getCaseRead());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getCaseRead())/logform.getDembycasetotal()));
			caseList.add(reportChart);
			logform.setCaseList(caseList);
			
			// The requirement chart has only success and failure slices, each divided by the
			// executed requirement count.
			List<ChartReportForm> reqList = new ArrayList<ChartReportForm>();
			reportChart = new ChartReportForm("成功",logform.getDemSuccess());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getDemSuccess())/logform.getDembyRuntotal()));
			reqList.add(reportChart);
			reportChart = new ChartReportForm("失败",logform.getDemFail());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getDemFail())/logform.getDembyRuntotal()));
			reqList.add(reportChart);
			logform.setReqList(reqList);
		}catch (Exception ex) {
			// Errors are only logged; the form carries no error marker.
			Log.error(ex.getMessage());
		}
		return logform;
	}
	
	/**
	 * 获取失败需求统计
	 * */
	public int getFailDem(Map<Integer,List<String>> map,List<McmCaseLogBaseinfo> failList){
		int faildem = 0;
		// A null failure list gives 0 before the map is examined.
		if(failList == null){
			return 0;
		}
		boolean flag = false;
		if(map != null && map.size() > 0){
			int failcasesize = failList.size(); 
			Iterator<Map.Entry<Integer,List<String>>> iter =  map.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<Integer,List<String>> entry = iter.next();
				if(entry.getKey().equals("")){
					continue;
				}
				// For each requirement its strings are checked against every failing case; the
				// first match counts the requirement once and leaves both inner loops. With
				// strings [t1, t2] and failing tables [t2], t1 finds nothing, t2 matches, and
				// faildem rises by 1.
				List<String> tables = entry.getValue();
				for(String table : tables ){
					for(int i = 0 ; i < failcasesize ; i++){
						McmCaseLogBaseinfo mc = failList.get(i);
						if(table.equals(mc.getTableName())){
							faildem++;
							flag = true;
							break;
						}
					}
					if(flag){
						break;
					}
				}
				// Reset so the next requirement starts unmatched.
				flag = false;
			}
			return faildem;
		}
		return faildem;
	}
	
	/**
	 * 获取Mcm RunLog需求运行结果明细
	 * */
	public JSONArray getReqRunDetail(JSONObject param){
		JSONArray reqRunDetailArr = new JSONArray();
		int projectId = param.getInt("projectId");
		int runId = param.getInt("runId");
		List<Map<String, String>> reqRunDetailList;
		try {
			// One row per result, each holding reqId, reqName and state as strings; rows are
			// grouped by requirement id below.
			reqRunDetailList = mcreport.getReqRunDetail(projectId,runId);
			JSONObject reqRunDetail_Json;
			int reqId;
			int state;
			Map<Integer, Map<String, String>> laneReqRunDetailMap = new HashMap<Integer, Map<String,String>>();
			for(Map<String, String> reqRunDetail : reqRunDetailList){
				// A non-numeric reqId or state throws NumberFormatException, which the
				// SQLException catch does not handle, so it reaches the caller.
				reqId = Integer.parseInt(reqRunDetail.get("reqId"));
				state = Integer.parseInt(reqRunDetail.get("state"));
				Map<String, String> laneReqRunDetail = laneReqRunDetailMap.get(reqId);
				if(laneReqRunDetail == null){
					laneReqRunDetail = new HashMap<String, String>();
					laneReqRunDetail.put("reqName", reqRunDetail.get("reqName"));
					laneReqRunDetail.put("reqId", reqRunDetail.get("reqId"));
					laneReqRunDetail.put("failed", "0");
					laneReqRunDetail.put("success", "0");
					laneReqRunDetail.put("notRun", "0");
				}
				
				// State 0 counts as not run, 2 as success and 3 as failed; any other state still
				// creates the requirement's entry but adds to no counter. Rows for requirement 5
				// with states 2, 3, 2 give success "2", failed "1", notRun "0".
				if(state == 0){
					Integer notRun = Integer.parseInt(laneReqRunDetail.get("notRun"));
					laneReqRunDetail.put("notRun", (++notRun).toString());
				}
				if(state == 2){
					Integer success = Integer.parseInt(laneReqRunDetail.get("success"));
					laneReqRunDetail.put("success", (++success).toString());
				}
				if(state == 3){
					Integer failed = Integer.parseInt(laneReqRunDetail.get("failed"));
					laneReqRunDetail.put("failed", (++failed).toString());
				}
				laneReqRunDetailMap.put(reqId, laneReqRunDetail);
			}
			
			// HashMap iteration order is unspecified, so the output order follows neither reqId
			// nor the query order.
			for(Map.Entry<Integer, Map<String, String>> entry : laneReqRunDetailMap.entrySet()){
				Map<String, String> reqRunDetail = entry.getValue();
				reqRunDetail_Json = new JSONObject();
				reqRunDetail_Json.put("reqName", reqRunDetail.get("reqName"));
				reqRunDetail_Json.put("reqId", reqRunDetail.get("reqId"));
				reqRunDetail_Json.put("failed", reqRunDetail.get("failed"));
				reqRunDetail_Json.put("success", reqRunDetail.get("success"));
				reqRunDetail_Json.put("notRun", reqRunDetail.get("notRun"));
				reqRunDetailArr.add(reqRunDetail_Json);
			}
			
		} catch (SQLException e) {
			// On a database error the array built so far, usually empty, is returned.
			e.printStackTrace();
		}
		return reqRunDetailArr;
	}
	
	/**
	 * 获取Mcm RunLog案例运行结果明细
	 * */
	public JSONArray getCaseRunDetail(JSONObject param){
		JSONArray caseRunDetailArr = new JSONArray();
		int projectId = param.getInt("projectId");
		int runId = param.getInt("runId");
		List<Map<String, String>> caseRunDetailList;
		try {
			// This DAO call takes runId first, the reverse of getReqRunDetail's argument order.
			caseRunDetailList = mcreport.getCaseRunDetail(runId,projectId);
			JSONObject caseRunDetail_Json;
			// Each row is copied into a JSON object under fixed keys; caseState stays the raw code
			// here and is localized by getReportRunInfo.
			for(Map<String, String> caseRunDetail : caseRunDetailList){
				caseRunDetail_Json = new JSONObject();
				caseRunDetail_Json.put("caseName", caseRunDetail.get("caseName"));
				caseRunDetail_Json.put("caseId", caseRunDetail.get("caseId"));
				caseRunDetail_Json.put("caseState", caseRunDetail.get("caseState"));
				caseRunDetail_Json.put("errorDesc", caseRunDetail.get("errorDesc"));
				caseRunDetail_Json.put("reqId", caseRunDetail.get("reqId"));
				caseRunDetail_Json.put("reqName", caseRunDetail.get("reqName"));
				caseRunDetailArr.add(caseRunDetail_Json);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return caseRunDetailArr;
	}
	
}
