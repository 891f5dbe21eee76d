/*
 * Serves run-log and case-log queries for pages. Most public methods read fields from a request
 * JSONObject, build a filter map or argument list, call one of the DAOs, and turn the returned
 * entities into JSON arrays through getRunArrFromList or getCaseArrFromList. Each JSON-returning
 * query sets "flag" to true first and turns it to false, with an "errorInfo" text, when a step
 * throws, so callers check flag instead of catching exceptions. Each paged query makes a list call
 * and a count call with the same condition map, so "total" counts the same filtered rows that are
 * being paged.
 */
package com.lormeria.cbod.flex.mc.service.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import com.lormeria.cbod.flex.mc.service.inter.LogRunListService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class LogRunListServiceimpl implements LogRunListService {
	Logger log = Logger.getLogger(LogRunListServiceimpl.class);
	/**
	 * The DAO fields are taken from the McDAOFactory singleton when the service is constructed,
	 * and every method uses them; none is reassigned afterwards.
	 */
	IMcmRunLogBaseinfoDAO mcmRunLogBaseinfoDAO = McDAOFactory.getInstance()
			.getMcmRunLogBaseinfoDAO();
	IMcmCaseBaseinfoDAO caseBaseinfoDAO = McDAOFactory.getInstance()
	.getMcmCaseBaseinfoDAO();
	IMcmCaseLogBaseinfoDAO mcmCaseLogBaseinfoDAO = McDAOFactory.getInstance()
			.getMcmCaseLogBaseinfoDAO();
	private IRunListDAO runListDAO = McDAOFactory.getInstance()
			.getRunListDAO();

	@Override
	public JSONObject readLogRunList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = null;

			Integer projectId = param.getInt("projectId");
			// pageIndex starts at 1 and is turned into a row offset here. For example, pageIndex 3
			// with pageCount 20 gives firstResult 40, so the DAO returns rows 41 to 60.
			int firstResult = (param.getInt("pageIndex") - 1)
					* param.getInt("pageCount");
			int maxResult = param.getInt("pageCount");
			// param of user,time start and time end
			Map<String, String> conditionMap = new HashMap<String, String>(3);
			// An empty string means "no filter", so the key is left out of the map. json-lib's
			// getString throws when a key is absent entirely, and the catch below then reports
			// flag false.
			if (!"".equals(param.getString("exector"))) {
				conditionMap.put("exector", param.getString("exector"));
			}
			if (!"".equals(param.getString("startDate"))) {
				conditionMap.put("startDate", param.getString("startDate"));
			}
			if (!"".equals(param.getString("endDate"))) {
				conditionMap.put("endDate", param.getString("endDate"));
			}
			// Unlike the other filters, cycleId is always put, even when it is empty.
			conditionMap.put("cycleId", param.getString("cycleId"));
			// query sql
			List<McmRunLogBaseinfo> list = runListDAO.findByProperty(projectId,
					firstResult, maxResult, conditionMap);
			// query record amounts/use for show pageIndex
			int total = runListDAO.countMcmRunLogBaseinfo(projectId,
					conditionMap, "");
			returnJson.put("total", total);
			// put list into json
			jsonArr = getRunArrFromList(list);
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			// Only the exception message is logged; the caller gets the fixed errorInfo text and
			// no detail.
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add user for case fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject readLogRunListByField(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = null;

			Integer projectId = param.getInt("projectId");
			int firstResult = (param.getInt("pageIndex") - 1)
					* param.getInt("pageCount");
			int maxResult = param.getInt("pageCount");
			// param of user,time start and time end
			Map<String, String> conditionMap = new HashMap<String, String>(3);
			if (!"".equals(param.getString("exector"))) {
				conditionMap.put("exector", param.getString("exector"));
			}
			if (!"".equals(param.getString("startDate"))) {
				conditionMap.put("startDate", param.getString("startDate"));
			}
			if (!"".equals(param.getString("endDate"))) {
				conditionMap.put("endDate", param.getString("endDate"));
			}
			// Here cycleId is optional: it is added only when the key is present and non-empty.
			// readLogRunList always adds it.
			if (param.get("cycleId")!=null&&!"".equals(param.getString("cycleId"))) {
				conditionMap.put("cycleId", param.getString("cycleId"));
			}
			// query sql
			List<McmRunLogBaseinfo> list = runListDAO.findByPropertyByField(
					projectId, firstResult, maxResult, conditionMap, param
							.getString("condition"));
			// query record amounts/use for show pageIndex
			int total = runListDAO.countMcmRunLogBaseinfo(projectId,
					conditionMap, param.getString("condition"));
			returnJson.put("total", total);
			// put list into json
			jsonArr = getRunArrFromList(list);
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add user for case fail");
		}
		return returnJson;
	}

	/**
	 * get run list by the given properties, keeping only entries of the project
	 * 
	 * @param projectId
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List selectLogRunList(Map map, Integer projectId) {
		// The DAO is already given projectId, but the rows are filtered again in memory, keeping
		// only entries whose project id equals it. A row with a null project id makes equals throw
		// here.
		List list = mcmRunLogBaseinfoDAO.selectByAnyProperty(map, projectId);
		Iterator iter = list.iterator();
		ArrayList array = new ArrayList();
		while (iter.hasNext()) {
			McmRunLogBaseinfo mcmRunLogBaseinfo = (McmRunLogBaseinfo) iter
					.next();
			if (mcmRunLogBaseinfo.getProjectId().equals(projectId)) {
				array.add(mcmRunLogBaseinfo);
			}
		}
		return array;
	}

	/**
	 * get case list of a runLog by user name, case name and state
	 * 
	 */
	@Override
	public JSONObject selectLogCaseByID(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// logRunId is read as an int and passed on as a string. A non-numeric value makes
			// getInt throw, and the response then reports query_log_case_fail.
			Integer logRunId = param.getInt("logRunId");

			List<McmCaseLogBaseinfo> list = mcmCaseLogBaseinfoDAO
					.QueryMcmCaseLogBaseinfo(logRunId.toString(), param
							.getString("logUserName"), param
							.getString("logCaseName"), param
							.getString("logState"), param
							.getInt("projectId"));
			// put list into json
			JSONArray jsonArr = getCaseArrFromList(list);
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query_log_case_fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject selectLogCaseByIDAndField(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer logRunId = param.getInt("logRunId");

			// This takes the same arguments as selectLogCaseByID plus the request's "condition"
			// string, which goes to the ByField DAO query.
			List<McmCaseLogBaseinfo> list = mcmCaseLogBaseinfoDAO
					.QueryMcmCaseLogBaseinfoByField(logRunId.toString(),
							param.getString("logUserName"), param
									.getString("logCaseName"), param
									.getString("logState"), param
									.getString("condition"), param
									.getInt("projectId"));
			// put list into json
			JSONArray jsonArr = getCaseArrFromList(list);
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query_log_case_fail");
		}
		return returnJson;
	}

	/**
	 * Maps each run-log entity to a flat JSON object; start and end times are formatted through
	 * StringUtil.getFormatDate. A null list yields an empty array rather than null, so
	 * "returnInfo" is always an array.
	 */
	private JSONArray getRunArrFromList(List<McmRunLogBaseinfo> list) {
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			for (McmRunLogBaseinfo logInfo : list) {
				JSONObject json = new JSONObject();
				json.put("runLogId", logInfo.getRunLogId());
				json.put("runPlanName", logInfo.getRunPlanName());
				json.put("runName", logInfo.getRunName());
				json.put("runLogState", logInfo.getRunLogState());
				json.put("runOwnerUname", logInfo.getRunOwnerUname());
				json.put("runStarttime", StringUtil.getFormatDate(logInfo
						.getRunStarttime()));
				json.put("runEndtime", StringUtil.getFormatDate(logInfo
						.getRunEndtime()));
				json.put("runSuccessNum", logInfo.getRunSuccessNum());
				json.put("runFailNum", logInfo.getRunFailNum());
				json.put("runNotexecNum", logInfo.getRunNotexecNum());
				json.put("runDesc", logInfo.getRunDesc());
				json.put("runRemarks", logInfo.getRunRemarks());
				json.put("planCycleSetId",logInfo.getPlanCycleSetId());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;

	}

	/**
	 * Case-log counterpart of getRunArrFromList, with the same null handling. Callers can put the
	 * result directly into "returnInfo" without a null check.
	 */
	private JSONArray getCaseArrFromList(List<McmCaseLogBaseinfo> list) {

		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			// put list to JSONArray
			for (McmCaseLogBaseinfo logcaseInfo : list) {
				JSONObject json = new JSONObject();
				json.put("logId", logcaseInfo.getLogId());// logId
				json.put("logCaseName", logcaseInfo.getLogCaseName());// logCase
				// Name
				json.put("logState", logcaseInfo.getLogState());// logState
				json.put("logRunBaseinfoId", logcaseInfo.getLogRunBaseinfoId());// InDBrunBaseinfoId
				json.put("logCaseVersion", logcaseInfo.getLogCaseVersion());// InDBcaseVersion
				json.put("logCaseGroupName", logcaseInfo.getLogCaseGroupName());// InDBcaseGroupName
				json.put("logCaseStarttime", StringUtil.getFormatDate(logcaseInfo.getLogCaseStarttime()));// caseStartTime
				json.put("logCaseEndtime", StringUtil.getFormatDate(logcaseInfo.getLogCaseEndtime()));// caseEndTime
				json.put("logStarttime", StringUtil.getFormatDate(logcaseInfo.getLogStarttime()));// StartTime
				json.put("logEndtime", StringUtil.getFormatDate(logcaseInfo.getLogEndtime()));// EndTime
				json.put("logSubmitState", logcaseInfo.getLogSubmitState());// InDBSubState
				json.put("tableName", logcaseInfo.getTableName());// InDBTableName
				json.put("logUserName", logcaseInfo.getLogUserName());// userName
				json.put("logCaseId", logcaseInfo.getLogCaseId());// CaseId
				json.put("caseDesc", logcaseInfo.getCaseDesc());// CaseDesc
				json.put("caseErrorDesc", logcaseInfo.getCaseErrorDesc()); //caseErrorDesc
				json.put("casePrecondition", logcaseInfo.getCasePrecondition()); //casePrecondition
				json.put("reqId", logcaseInfo.getReqId());//reqId
				json.put("sceneId", logcaseInfo.getSceneId());//sceneId
				jsonArr.add(json);
			}
			// return JSONArray
			return jsonArr;
		} else {
			// return a init JSONArray
			return jsonArr;
		}
	}

	/**
	 * Builds the detail view of one case log from four DAO reads: attached files, executed steps,
	 * the requirement name and the I/O arguments. The scene id sent as "fk_scene_Id" is the table
	 * name passed to the last two reads.
	 */
	public JSONObject showCaseLogState(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String caseId = param.getString("caseId");
			int projectId = param.getInt("projectId");
			String tableName = param.getString("fk_scene_Id");
			// file List
			JSONArray jsonFile = new JSONArray();
			List<McmCaseFile> fileList = caseBaseinfoDAO.findByFile(caseId,
					projectId);
			if (fileList != null) {
				for (McmCaseFile file : fileList) {
					JSONObject json = new JSONObject();
					json.put("id", file.getFileId());
					json.put("label", file.getFileStr());
					// filePath
					json.put("filePath", file.getServerStr().split("_")[1]);
					// serverName
					json.put("name", file.getServerStr().split("_")[0]);
					// caseId
					json.put("caseId", file.getCaseId());
					jsonFile.add(json);
				}
			}
			// fileList and stepList are always arrays, empty when the DAO returns null.
			returnJson.put("fileList", jsonFile);
			// step List
			JSONArray stepArr = new JSONArray();
			List<McmCaseLogStepsBaseinfo> stepList = caseBaseinfoDAO
					.findLogSteps(caseId, projectId);
			if (stepList != null) {
				for (McmCaseLogStepsBaseinfo step : stepList) {
					JSONObject json = new JSONObject();
					json.put("constant", step.getCaseSteps());
					json.put("expectResult", step.getCaseExpectedResult());
					json.put("caseFactResult", step.getCaseFactResult());
					stepArr.add(json);
				}
			}
			returnJson.put("stepList", stepArr);
			// req name
			returnJson.put("reqName", caseBaseinfoDAO.findReqByTableName(
					tableName, projectId));
			// I/0 data List
			List<Argument> dataList = caseBaseinfoDAO.getIOArg(tableName, projectId);
			// dataArr stays null when the DAO returns null, so unlike the lists above, dataList is
			// an array only when arguments were found.
			JSONArray dataArr = null;
			if (dataList != null) {
				dataArr = new JSONArray();
				for (Argument arg : dataList) {
					JSONObject json = new JSONObject();
					json.put("name", arg.getName());
					json.put("value", arg.getValue());
					dataArr.add(json);
				}
			}
			returnJson.put("dataList", dataArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query case info fail");
		}
		return returnJson;
	}

	public JSONObject findRunLogCondition(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// All four filters are put even when empty, so emptiness is left to the DAO. The
			// request key "executor" is stored under "objectName".
			Map<String, String> map = new HashMap<String, String>();
			map.put("objectName", param.getString("executor"));
			map.put("startTime", param.getString("startTime"));
			map.put("endTime", param.getString("endTime"));
			map.put("cycleId", param.getString("cycleId"));
			Integer projectId = param.getInt("projectId");
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			// pageIndex and pageCount go to the DAO as received. No offset is computed here,
			// unlike readLogRunList.
			List<McmRunLogBaseinfo> list = mcmRunLogBaseinfoDAO.findAll(
					pageIndex, pageCount, projectId, map);
			Integer total =mcmRunLogBaseinfoDAO.findAllCount(projectId, map);
			JSONArray jsonArr = getRunArrFromList(list);
			returnJson.put("total", total);
			returnJson.put("returnInfo", jsonArr);
			// Attaches the project's user data from getAlluser. That call has its own flag, so a
			// failure there does not change the outer flag.
			returnJson.put("userField",getAlluser(param));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query case info fail");
		}
		return returnJson;
	}

	public JSONObject findRunLogConditionByField(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("objectName", param.getString("executor"));
			map.put("startTime", param.getString("startTime"));
			map.put("endTime", param.getString("endTime"));
			map.put("cycleId", param.getString("cycleId"));
			Integer projectId = param.getInt("projectId");
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			// Same as findRunLogCondition, plus the free-text "condition", which is applied to
			// both the list query and the count query.
			List<McmRunLogBaseinfo> list = mcmRunLogBaseinfoDAO.findAllByField(
					pageIndex, pageCount, projectId, map, param
							.getString("condition"));
			Integer total = mcmRunLogBaseinfoDAO.findAllCountByField(
					projectId, map,param
					.getString("condition"));
			JSONArray jsonArr = getRunArrFromList(list);
			returnJson.put("total", total);
			returnJson.put("returnInfo", jsonArr);
			returnJson.put("userField",getAlluser(param));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query case info fail");
		}
		return returnJson;
	}

	/**
	 * The object built by the DAO replaces the empty one, and flag is added to it. Only
	 * SQLException is caught. Reading projectId sits outside the try, so a missing or non-numeric
	 * projectId propagates to the caller; in the two findRunLogCondition methods, the caller's
	 * catch handles it. On an SQL error, the result holds only flag false.
	 */
	public JSONObject getAlluser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		int projectId = param.getInt("projectId");
		try {
			returnJson = mcmRunLogBaseinfoDAO.getAlluser(projectId);
			returnJson.put("flag", true);
		} catch (SQLException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public McmRunLogBaseinfo getLogRunListByLogRunID(Integer logRunId,
			Integer projectId) {
		// Plain delegation to the DAO; no JSON wrapping and no error handling, so DAO exceptions
		// reach the caller.
		return mcmRunLogBaseinfoDAO.findById(logRunId, projectId);
	}

	@Override
	public List sortByRunList(Map map, Integer projectId) {
		// Returns the DAO's sorted list as is, with none of the in-memory project filtering done
		// in selectLogRunList.
		return mcmRunLogBaseinfoDAO.sortRunList(map, projectId);
	}

}
