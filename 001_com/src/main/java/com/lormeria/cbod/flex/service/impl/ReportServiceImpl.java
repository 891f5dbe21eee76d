/*
 * Stores, deletes and lists custom chart reports per project through the report DAO, and turns
 * stored report definitions into chart data through the bug service. The save, delete and lookup
 * methods answer with a JSONObject whose boolean flag tells success, and they turn caught failures
 * into flag false instead of throwing. getReportArr ties the parts together: it loads the selected
 * definitions through the array-based getReportByUserName overload, then parses each one's
 * seriesConditions JSON. By seriesType, it hands the result to one of three bug-service builders.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.Factory.BugServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IReportDAO;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.flex.service.inter.IReportService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

//自定义报表的实现接口
public class ReportServiceImpl implements IReportService {

	//实例化自定义报表的dao接口层
	private IReportDAO reportDao=(IReportDAO)DAOFactroy.getInstance().getReportDao();
	
	//实例化缺陷Bug的service逻辑层
	private BugManageService bugService=(BugManageService)BugServiceFactory.getInstance().getBugManageService();
	
	/**
	 * 保存自定义报表到数据库
	 * 
	 * @param JSONObject param
	 * @return JSONObject
	 */	
	@SuppressWarnings("rawtypes")
	public JSONObject saveReport(JSONObject param,String lang) {
		// All seven keys are required: json-lib's getString throws when a key is missing, and this
		// happens before the try block, so that exception reaches the caller instead of becoming
		// flag false.
		JSONObject returnObj=new JSONObject();
		Map<String,String> report=new HashMap<String,String>();
		report.put("reportName", param.getString("reportName"));
		report.put("seriesType", param.getString("seriesType"));
		report.put("seriesConditions", param.getString("seriesConditions"));
		report.put("conditions", param.getString("conditions"));
		report.put("chartType", param.getString("chartType"));
		report.put("userName", param.getString("userName"));
		report.put("projectId", param.getString("projectId"));
		try{
			// Names must be unique within a project: the DAO returns the reports in projectId that
			// already carry this name, and the save goes ahead only when that list is empty.
			List checkReportNamqResultSet=reportDao.checkReportSameName(param.getInt("projectId"),param.getString("reportName"));
			if(checkReportNamqResultSet.size()==0){
				reportDao.saveReport(report);
				returnObj.put("flag",true);
			}else{
				returnObj.put("flag",false);
				// A duplicate name gives flag false plus a message looked up in the caller's
				// language.
				String value=TCLang.getString("reportServiceImple.sameName", lang);
				returnObj.put("errorMessage",value);
			}
		}catch (Exception e) {
			// Any failure in the check or the save is printed and reported only as flag false,
			// without an errorMessage.
			e.printStackTrace();
			returnObj.put("flag",false);
		}
		return returnObj;
	}
	
	/**
	 * 删除数据库中的指定id的自定义报表
	 * 
	 * @param JSONObject param
	 * @return JSONObject
	 */	
	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject deleteReport(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		Integer projectId=param.getInt("projectId");
		JSONArray reportIDArr=param.getJSONArray("reportIDArr");
		int reportIDArrLen=reportIDArr.size();
		// Each id in reportIDArr becomes its own map of id and projectId, and all of them go to
		// the DAO in one call; an empty array sends an empty list.
		List<Map<String,String>> reportList=new ArrayList<Map<String,String>>();
		for(int i=0;i<reportIDArrLen;i++){
			Map<String,String> report=new HashMap<String,String>();
			report.put("id", reportIDArr.getString(i));
			report.put("projectId",projectId.toString());
			reportList.add(report);
		}
		try {
			reportDao.deleteReport(reportList,projectId);
			returnObj.put("flag", true);
		} catch (SQLException e) {
			e.printStackTrace();
			// Only SQLException is turned into flag false here.
			returnObj.put("flag", false);
		}
		return returnObj;
	}
	
	/**
	 * 根据用户名获取指定的自定义报表
	 * 
	 * @param JSONArray reportIdArr
	 * @param String userName
	 * @param int projectId
	 * @return JSONObject
	 */	
	@Override
	public JSONObject getReportByUserName(JSONArray reportIdArr,
			String userName, int projectId) {
		JSONObject returnObj=new JSONObject();
		try {
			// Loads the stored reports selected by the ids in reportIdArr for this user and
			// project; on success reportArr holds one entry per row the DAO returned, in its
			// order.
			List<Map<String,String>> reportList=reportDao.getReportByUserName(reportIdArr,userName,projectId);
			JSONArray reportArr=new JSONArray();
			int reportListLen=reportList.size();
			for(int i=0;i<reportListLen;i++){
				Map<String,String> reportObj=reportList.get(i);
				JSONObject reportJson=new JSONObject();
				reportJson.put("id", reportObj.get("id"));
				reportJson.put("reportName", reportObj.get("reportName"));
				reportJson.put("seriesType", reportObj.get("seriesType"));
				reportJson.put("seriesConditions", reportObj.get("seriesConditions"));
				reportJson.put("conditions", reportObj.get("conditions"));
				reportJson.put("chartType", reportObj.get("chartType"));
				reportJson.put("userName", reportObj.get("userName"));
				reportJson.put("projectId", reportObj.get("projectId"));
				reportArr.add(reportObj);
			}
			returnObj.put("reportArr",reportArr);
			returnObj.put("flag", true);
		} catch (SQLException e) {
			e.printStackTrace();
			// On SQLException the result has flag false and no reportArr key.
			returnObj.put("flag", false);
		}
		return returnObj;
	}

	
	/**
	 * 根据用户名获取指定的自定义报表
	 * 
	 * @param JSONObject param
	 * @return JSONObject
	 */	
	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject getReportByUserName(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		Map<String,String> report=new HashMap<String,String>();
		report.put("userName", param.getString("userName"));
		report.put("projectId", param.getString("projectId"));
		try {
			// Unlike the overload above, no id list is given: the DAO gets a map of userName and
			// projectId, both as strings, plus projectId as an int.
			List<Map<String,String>> reportList=reportDao.getReportByUserName(report,param.getInt("projectId"));
			JSONArray reportArr=new JSONArray();
			int reportListLen=reportList.size();
			for(int i=0;i<reportListLen;i++){
				Map<String,String> reportObj=reportList.get(i);
				JSONObject reportJson=new JSONObject();
				reportJson.put("id", reportObj.get("id"));
				reportJson.put("reportName", reportObj.get("reportName"));
				reportJson.put("seriesType", reportObj.get("seriesType"));
				reportJson.put("seriesConditions", reportObj.get("seriesConditions"));
				reportJson.put("conditions", reportObj.get("conditions"));
				reportJson.put("chartType", reportObj.get("chartType"));
				reportJson.put("userName", reportObj.get("userName"));
				reportJson.put("projectId", reportObj.get("projectId"));
				reportArr.add(reportObj);
			}
			returnObj.put("reportArr",reportArr);
			returnObj.put("flag", true);
		} catch (SQLException e) {
			e.printStackTrace();
			returnObj.put("flag", false);
		}
		return returnObj;
	}
	
	/**
	 * 自定义报表中，根据指定报表数组id，获取数据库中的数据之后根据数据再计算要图表的数据
	 * 
	 * @param JSONArray reportConditionArr
	 * @return JSONObject
	 */	
	@Override
	public JSONObject getReportArr(JSONArray reportConditionArr,String userName,int projectId,String lang){
		JSONObject returnObj=new JSONObject();
		JSONArray reportArr=new JSONArray();
		// The incoming array serves only as the id filter and is then replaced by the full stored
		// definitions, whose seriesConditions, conditions, seriesType, chartType, reportName and
		// projectId are read below.
		reportConditionArr=getReportByUserName(reportConditionArr,userName,projectId).getJSONArray("reportArr");
		int reportConditionArrLen=reportConditionArr.size();
		for(int i=0;i<reportConditionArrLen;i++){
			// Each builder gets one parameter object: the parsed seriesConditions text plus
			// projectId and, under the key group_field_condition, the stored conditions text.
			JSONObject reportCondition=reportConditionArr.getJSONObject(i);
			//将seriesConditions字符串解析成json对象
			JSONObject param=(JSONObject)JSONObject.fromObject(reportCondition.getString("seriesConditions"));
			//添加项目id
			param.put("projectId", reportCondition.get("projectId"));
			//获取conditions字段
			param.put("group_field_condition", reportCondition.getString("conditions"));
			//系列类型
			int x_type=reportCondition.getInt("seriesType");
			//系列类型为1
			if(x_type==1){
				// seriesType picks the builder: 1 and 2 pass the language to getNewBugReprotData
				// and getNewTimeBugReprotData, 3 calls getSeriesData without it; any other value
				// adds nothing, so reportArr can be shorter than the definition list.
				JSONObject report=bugService.getNewBugReprotData(param,lang);
				//添加图表类型
				report.put("chartType",reportCondition.getInt("chartType"));
				//添加报表名称
				report.put("reportName",reportCondition.getString("reportName"));
				//添加到数组
				reportArr.add(report);
			}
			//系列类型为2
			if(x_type==2){
				// Example: a definition with seriesType 2, chartType 1 and reportName R yields the
				// time-based data object with chartType 1 and reportName R added, placed in the
				// same order as the definitions.
				JSONObject report=bugService.getNewTimeBugReprotData(param,lang);
				//添加图表类型
				report.put("chartType",reportCondition.getInt("chartType"));
				//添加报表名称
				report.put("reportName",reportCondition.getString("reportName"));
				//添加到数组
				reportArr.add(report);
			}
			//系列类型为3
			if(x_type==3){
				JSONObject report=bugService.getSeriesData(param);
				//添加图表类型
				report.put("chartType",reportCondition.getInt("chartType"));
				//添加报表名称
				report.put("reportName",reportCondition.getString("reportName"));
				//添加到数组
				reportArr.add(report);
			}
		}
		//添加到返回的json里
		returnObj.put("reportArr",reportArr);
		// The result carries only reportArr; unlike the other methods it sets no flag.
		return returnObj;
	}

}
