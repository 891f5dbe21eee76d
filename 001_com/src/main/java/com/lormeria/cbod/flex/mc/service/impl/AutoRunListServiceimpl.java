/*
 * Serves automated test-run logs: reads request values from a JSONObject, runs queries through the
 * run-list DAO, and shapes the rows into JSON objects, JSON arrays or report forms. Most public
 * methods start a response with flag true, and on any exception they log the message and set flag
 * false, so callers check the flag rather than catch errors. Run summaries come from a list of
 * case-log rows, counted by type and state, and getDemRunData groups that same list per work
 * request. The cycle-based methods instead load a precomputed LogReportForm and either flatten it
 * into the same JSON keys or add totals and chart slices to it. The only state shared between
 * calls is the two DAO handles and the logger, each created once per service instance.
 */
package com.lormeria.cbod.flex.mc.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IMcmReportDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;
import com.lormeria.util.Util;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class AutoRunListServiceimpl implements AutoRunListService
{

	/**
	 * Fetched from the factory singleton when the instance is built, then reused by every query
	 * method here.
	 */
	private IAutoRunListDAO autoDAO = McDAOFactory.getInstance().getAutoRunListDAO();
	Logger log = Logger.getLogger(AutoRunListServiceimpl.class);
	/**
	 * Used only by the export path, to fill version and plan details into a LogReportForm.
	 */
	IMcmReportDAO mcreport = FlexDAOFactory.getInstance().getMcmReportDAO();

	/**
	 * Missing or mistyped keys in param make getInt or getString throw, which ends in flag false
	 * with no returnInfo or total.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject findAll(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			Integer projectId = param.getInt("projectId");
			String runner = param.getString("runner");
			String startTime = param.getString("startTime");
			String endTime = param.getString("endTime");
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			Integer cycleId = param.getInt("cycleId");
			// Only filters with a non-empty value are added, so an empty startTime, endTime or
			// runner leaves that filter out of the DAO query entirely.
			Map<String, String> conditionMap = new HashMap<String, String>(3);
			if (!StringUtil.isEmpty(startTime))
			{
				conditionMap.put("startTime", startTime);
			}
			if (!StringUtil.isEmpty(endTime))
			{
				conditionMap.put("endTime", endTime);
			}
			if (!StringUtil.isEmpty(runner))
			{
				conditionMap.put("runner", runner);
			}
			// The cycle is turned into a condition string first. An empty result means there is
			// nothing to list, so both paging queries are skipped and the reply has an empty array
			// and total 0.
			String condition = autoDAO.getCondtionByCycleId(projectId, cycleId);
			List<Allrun> list = null;
			int total = 0;
			if (!"".equals(condition))
			{
				list = autoDAO.getAll(pageIndex, pageCount, projectId, condition,
						conditionMap);
				total = autoDAO.getAllCount(projectId, conditionMap, condition);
			} else
			{
				list = new ArrayList<Allrun>();
			}
			returnJson.put("returnInfo", getAllRunJSONArray(list));
			returnJson.put("total", total);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Returns null rather than an empty array when the list is null. Start and finish are
	 * formatted through StringUtil.getFormatDate before they are sent.
	 */
	private JSONArray getAllRunJSONArray(List<Allrun> list)
	{
		JSONArray jsonArr = null;
		if (list != null)
		{
			jsonArr = new JSONArray();
			for (Allrun arun : list)
			{
				JSONObject json = new JSONObject();
				json.put("runtimetable", arun.getRuntimetable());
				json.put("runner", arun.getRunner());
				json.put("start", StringUtil.getFormatDate(arun.getStart()));
				json.put("finish", StringUtil.getFormatDate(arun.getFinish()));
				json.put("runName", arun.getRunname());
				jsonArr.add(json);
			}
		}
		return jsonArr;
	}

	/**
	 * Counts the run's log rows into "case" counters (type "0") and "com" counters (type "2").
	 * Rows of any other type are ignored. In each group, state "2" counts as success, "3" as fail,
	 * "4" as check-fail, and any other state as read. For example, type-0 rows with states 2, 2, 3
	 * and 5 give casesuccess 2, casefail 1, caseread 1 and caseTotal 4.
	 */
	public JSONObject getRunDetailInfo(JSONObject param, String lang)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String value = null;
		try
		{
			int projectId = param.getInt("projectId");
			String runName = param.getString("runName");
			// quotes are doubled because the run name ends up inside an SQL literal
			runName = new StringBuilder().append("runname='").append(
					runName.replace("'", "''")).append("'").toString();
			// The same quoted runname='...' string is passed to both this query and the
			// per-request query below, so both are filtered by the same run.
			List<AllrunCaselog> list = autoDAO.getCaseLogByProArunNameByCycle(
					projectId, runName);

			List<String[]> runErrorCaseList = new ArrayList<String[]>();

			// Each counter is reset for every call, and every total key is the plain sum of its
			// four counters.
			int casesuccess = 0, casefail = 0, casecheckfail = 0, caseread = 0, comsuccess = 0, comfail = 0, comcheckfail = 0, comread = 0;

			Vector<String> tables = new Vector<String>();

			for (AllrunCaselog objMcmRunLog : list)
			{
				if (objMcmRunLog.getType().toString().equals("0"))
				{

					if (objMcmRunLog.getState().toString().equals("2"))
					{
						casesuccess++;
					} else if (objMcmRunLog.getState().toString().equals("3"))
					{
						casefail++;
						value = TCLang.getString("autoRunListServiceImpl.runFails",
								lang);
						runErrorCaseList.add(new String[] {
								objMcmRunLog.getCaseClazz(), value });
					} else if (objMcmRunLog.getState().toString().equals("4"))
					{
						value = TCLang.getString("autoRunListServiceImpl.invalidate",
								lang);
						casecheckfail++;
						runErrorCaseList.add(new String[] { objMcmRunLog
								.getCaseClazz() });
					} else
					{
						value = TCLang.getString("autoRunListServiceImpl.notRun",
								lang);
						caseread++;
						runErrorCaseList.add(new String[] {
								objMcmRunLog.getCaseClazz(), value });
					}
					tables.add(objMcmRunLog.getTableName());
				}
				if (objMcmRunLog.getType().toString().equals("2"))
				{

					if (objMcmRunLog.getState().toString().equals("2"))
					{
						comsuccess++;
					} else if (objMcmRunLog.getState().toString().equals("3"))
					{
						comfail++;
					} else if (objMcmRunLog.getState().toString().equals("4"))
					{
						comcheckfail++;
					} else
					{
						comread++;
					}
				}
			}
			returnJson.put("comfail", comfail);
			returnJson.put("comcheckfail", comcheckfail);
			returnJson.put("comsuccess", comsuccess);
			returnJson.put("comread", comread);
			returnJson.put("comTotal", comfail + comcheckfail + comsuccess + comread);

			returnJson.put("casefail", casefail);
			returnJson.put("casecheckfail", casecheckfail);
			returnJson.put("casesuccess", casesuccess);
			returnJson.put("caseread", caseread);
			returnJson.put("caseTotal", casefail + casecheckfail + casesuccess
					+ caseread);

			// The project-wide request count decides whether per-request figures are computed at
			// all. A null count fails the unboxing in the comparison and ends in flag false.
			Integer demAlltotal = autoDAO.getDemTotal(projectId);
			Map<Integer, List<String>> reqMap = null;
			int[] demData = (int[]) null;
			// With no requests in the project, all four request counters stay zero and demRunTotal
			// is reported as 0 without any further query.
			if (demAlltotal == 0)
			{
				demData = new int[4];
				demData[0] = 0;// demsuccess
				demData[1] = 0;// demfail
				demData[2] = 0;// demcheckfail
				demData[3] = 0;// demread
			} else
			{
				// The map of request id to table names and the log list from above feed
				// getDemRunData. The map's size becomes demRunTotal.
				reqMap = autoDAO.getDemTotal(runName, projectId);
				demData = getDemRunData(reqMap, list);
			}
			returnJson.put("demsuccess", demData[0]);
			returnJson.put("demfail", demData[1]);
			returnJson.put("demcheckfail", demData[2]);
			returnJson.put("demread", demData[3]);
			if (reqMap == null)
			{
				returnJson.put("demRunTotal", 0);
			} else
			{
				returnJson.put("demRunTotal", reqMap.size());
			}
			returnJson.put("demTotal", demAlltotal);

			return returnJson;
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			return returnJson;
		}
	}
    /**
     * 获得 的项目运行信息
     * */
	public JSONObject getRunDetailInfoBycle(Integer projectId, Integer cycleId,
			String lang)
	{

		// Does the same counting as getRunDetailInfo, but the run name comes from the cycle and is
		// passed to the DAO as returned, without being wrapped in a runname condition.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String value = null;
		try
		{
			String runName = autoDAO.getRunNameByCycle(projectId, cycleId);
			List<AllrunCaselog> list = autoDAO.getCaseLogByProArunNameByCycle(
					projectId, runName);
			List<String[]> runErrorCaseList = new ArrayList<String[]>();
			int casesuccess = 0, casefail = 0, casecheckfail = 0, caseread = 0, comsuccess = 0, comfail = 0, comcheckfail = 0, comread = 0;
			
			Vector<String> tables = new Vector<String>();
			
			for (AllrunCaselog objMcmRunLog : list)
			{
				if (objMcmRunLog.getType().toString().equals("0"))
				{

					if (objMcmRunLog.getState().toString().equals("2"))
					{
						casesuccess++;
					} else if (objMcmRunLog.getState().toString().equals("3"))
					{
						casefail++;
						value = TCLang.getString("autoRunListServiceImpl.runFails",
								lang);
						runErrorCaseList.add(new String[] {
								objMcmRunLog.getCaseClazz(), value });
					} else if (objMcmRunLog.getState().toString().equals("4"))
					{
						value = TCLang.getString("autoRunListServiceImpl.invalidate",
								lang);
						casecheckfail++;
						runErrorCaseList.add(new String[] { objMcmRunLog
								.getCaseClazz() });
					} else
					{
						value = TCLang.getString("autoRunListServiceImpl.notRun",
								lang);
						caseread++;
						runErrorCaseList.add(new String[] {
								objMcmRunLog.getCaseClazz(), value });
					}
					tables.add(objMcmRunLog.getTableName());
				}
				if (objMcmRunLog.getType().toString().equals("2"))
				{

					if (objMcmRunLog.getState().toString().equals("2"))
					{
						comsuccess++;
					} else if (objMcmRunLog.getState().toString().equals("3"))
					{
						comfail++;
					} else if (objMcmRunLog.getState().toString().equals("4"))
					{
						comcheckfail++;
					} else
					{
						comread++;
					}
				}
			}
			returnJson.put("comfail", comfail);
			returnJson.put("comcheckfail", comcheckfail);
			returnJson.put("comsuccess", comsuccess);
			returnJson.put("comread", comread);
			returnJson.put("comTotal", comfail + comcheckfail + comsuccess + comread);

			returnJson.put("casefail", casefail);
			returnJson.put("casecheckfail", casecheckfail);
			returnJson.put("casesuccess", casesuccess);
			returnJson.put("caseread", caseread);
			returnJson.put("caseTotal", casefail + casecheckfail + casesuccess
					+ caseread);

			// As in the other method, a zero project total skips the request query and reports
			// zeros.
			Integer demAlltotal = autoDAO.getDemTotal(projectId);
			// Map<工作请求ID, 用例表名列表>
			Map<Integer, List<String>> reqMap = null;
			int[] demData = (int[]) null;
			if (demAlltotal == 0)
			{
				demData = new int[4];
				demData[0] = 0;// demsuccess
				demData[1] = 0;// demfail
				demData[2] = 0;// demcheckfail
				demData[3] = 0;// demread
			} else
			{
				reqMap = autoDAO.getDemTotal(runName, projectId);
				demData = getDemRunData(reqMap, list);
			}
			returnJson.put("demsuccess", demData[0]);
			returnJson.put("demfail", demData[1]);
			returnJson.put("demcheckfail", demData[2]);
			returnJson.put("demread", demData[3]);
			if (reqMap == null)
			{
				returnJson.put("demRunTotal", 0);
			} else
			{
				returnJson.put("demRunTotal", reqMap.size());
			}
			returnJson.put("demTotal", demAlltotal);
			return returnJson;
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			return returnJson;
		}
	}

	/**
	 * Groups request rows by runReqId into one entry per request, counting state 1 as not run, 2
	 * as success and 3 as failed. Other states are ignored. For example, rows (7, state 2), (7,
	 * state 3) and (9, state 1) give request 7 with success 1 and failed 1, and request 9 with
	 * noRun 1. A non-numeric id or state throws and the method returns null.
	 */
	public JSONArray getRunReqDetail(Integer projectId, String runName)
	{
		try
		{
			List<Map<String, String>> runReqList = autoDAO.getAutoRunReq(projectId,
					runName);
			JSONArray runReqDetailArr = new JSONArray();
			Map<Integer, Map<String, Object>> runReqMap = new HashMap<Integer, Map<String, Object>>();
			int runReqListLen = runReqList.size();
			for (int i = 0; i < runReqListLen; i++)
			{
				Map<String, String> runReq = runReqList.get(i);
				Map<String, Object> runReqDetail = null;
				// The first row seen for an id creates its entry. Later rows reuse it, so the name
				// comes from the first row only.
				if (!runReqMap.containsKey(Integer.valueOf(runReq.get("runReqId"))))
				{
					runReqDetail = new HashMap<String, Object>();
					runReqDetail.put("runReqID", runReq.get("runReqId"));
					runReqDetail.put("runReqName", runReq.get("runReqName"));
					runReqDetail.put("failedCaseNum", "0");
					runReqDetail.put("successCaseNum", "0");
					runReqDetail.put("noRunCaseNum", "0");
					runReqMap
							.put(Integer.valueOf(runReq.get("runReqId")), runReqDetail);
				} else
				{
					runReqDetail = runReqMap.get(Integer.valueOf(runReq.get("runReqId")));
				}
				
				// Counters start as the string "0" and become Integer after their first increment,
				// which is why each increment parses through toString().
				switch (Integer.parseInt(runReq.get("runCaseState")))
				{
					case 1:
						// noRunCase
						runReqDetail.put("noRunCaseNum", Integer.parseInt(runReqDetail
								.get("noRunCaseNum").toString()) + 1);
						break;
					case 2:
						runReqDetail.put("successCaseNum", Integer.parseInt(runReqDetail
								.get("successCaseNum").toString()) + 1);
						break;
					case 3:
						runReqDetail.put("failedCaseNum", Integer.parseInt(runReqDetail
								.get("failedCaseNum").toString()) + 1);
						break;
				}
			}
			
			// The output order follows HashMap iteration over the ids, not the order of the query
			// rows.
			for (Map.Entry<Integer, Map<String, Object>> entry : runReqMap.entrySet())
			{
				
				Map<String, Object> runReqDetail = entry.getValue();
				JSONObject runReqDetailJson = new JSONObject();
				runReqDetailJson.put("runReqID", runReqDetail.get("runReqID"));
				runReqDetailJson.put("runReqName", runReqDetail.get("runReqName"));
				runReqDetailJson.put("failedCaseNum", runReqDetail.get("failedCaseNum"));
				runReqDetailJson.put("successCaseNum", runReqDetail
						.get("successCaseNum"));
				runReqDetailJson.put("noRunCaseNum", runReqDetail.get("noRunCaseNum"));
				runReqDetailArr.add(runReqDetailJson);
			}
			return runReqDetailArr;
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
		}
		return null;
	}

	/**
	 * Hands back the DAO's array directly, with no flag wrapper and no exception handling here.
	 */
	public JSONArray getRunCaseDetail(int projectId, String runName)
	{
		JSONArray runCaseDetailArr = new JSONArray();
		runCaseDetailArr = autoDAO.getAutoRunCase(projectId, runName);
		return runCaseDetailArr;
	}

	/**
	 * Classifies each work request by the first non-success case row found among its tables. Only
	 * type-"0" rows whose table name matches are checked. State "3" counts as fail, "4" as
	 * check-fail, and any state other than "2" as read. Success is whatever remains of the map
	 * size. For example, in a map of three requests, if A has a table in state 3, B's tables are
	 * all in state 2, and C has a table in state 5, the result is fail 1, read 1, success
	 * 3-1-0-1=1. A request whose tables match no row also counts as success.
	 */
	public int[] getDemRunData(Map<Integer, List<String>> map,
			List<AllrunCaselog> logList)
	{
		int[] demData = new int[4];
		try
		{
			int demsuccess = 0;
			int demfail = 0;
			int demcheckfail = 0;
			int demread = 0;
			Iterator<java.util.Map.Entry<Integer, List<String>>> iter = map.entrySet()
					.iterator();
			boolean flag = false;
            
			// If map or logList is null, the exception is caught and the array is returned with
			// all four values still zero.
			while (iter.hasNext())
			{
				Map.Entry<Integer, List<String>> entry = iter.next();
				if ("".equals(entry.getKey()))
				{
					continue;
				}
				List<String> tableNames = entry.getValue();
				// 追加失败判断
				for (String tableName : tableNames)
				{
					// Scanning stops at the first non-success match, so a request is counted once
					// even if several of its tables failed.
					for (AllrunCaselog objAllRunLog : logList)
					{
						if (objAllRunLog.getType().toString().equals("0"))
						{
							if (tableName.equals(objAllRunLog.getTableName()))
							{
								if (objAllRunLog.getState().toString().equals("2"))
								{
									// 如果是成功的话，不需要增加数量
								} else if (objAllRunLog.getState().toString().equals("3"))
								{

									demfail++;
									flag = true;
								} else if (objAllRunLog.getState().toString().equals("4"))
								{

									demcheckfail++;
									flag = true;
								} else
								{

									demread++;
									flag = true;
								}
							}
						}
						// The flag is checked after each row, so the inner loop breaks as soon as
						// a row sets it, and the check below then leaves the table loop too.
						if (flag)
						{
							break;
						}
					}
					if (flag)
					{
						break;
					}
				}
                // 状态复位
				flag = false;
			}
			// 所有工作请求数减去运行失败、验证失败以及未执行的数量
			demsuccess = map.size() - demfail - demcheckfail - demread;

			// The array order is success, fail, check-fail, read, and callers read it by these
			// fixed indexes.
			demData[0] = demsuccess;
			demData[1] = demfail;
			demData[2] = demcheckfail;
			demData[3] = demread;
			return demData;
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
		}
		return demData;
	}

	/**
	 * The 0 and the state value are passed straight to the DAO. Each returned row's names are
	 * trimmed, and a null list gives a null returnInfo.
	 */
	@Override
	public JSONObject getCaseLogByRunTable(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runName");
			int state = param.getInt("state");

			List<AllrunCaselog> list = autoDAO.getCaseLogByRunTable(projectId, 0,
					runTable, state);
			JSONArray jsonArr = null;
			if (list != null)
			{
				jsonArr = new JSONArray();
				for (AllrunCaselog acase : list)
				{
					JSONObject json = new JSONObject();
					json.put("tableName", acase.getTableName().trim());
					json.put("caseName", acase.getCaseName().trim());
					json.put("caseClazz", acase.getCaseClazz().trim());
					json.put("runState", acase.getState());
					json.put("endTime", StringUtil.getFormatDate(acase.getEndTime()));
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Builds three independent arrays, for images, expressions and data values. Each one stays
	 * null in the reply when its source is null.
	 */
	@Override
	public JSONObject getRunLogInfos(JSONObject param) throws SQLException
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runName");
			String setName = param.getString("setName");
			String comName = param.getString("comName");

			JSONArray imageArr = null;
			JSONArray ioArr = null;
			JSONArray dataArr = null;

			// A null RunLogInfo fails at the first getter and ends in flag false.
			RunLogInfo runInfo = autoDAO.getRunLogInfos(projectId, setName, runTable,
					comName);
			if (runInfo.getImageInfos() != null)
			{
				imageArr = new JSONArray();
				for (RunLogInfo info : runInfo.getImageInfos())
				{
					JSONObject json = new JSONObject();
					json.put("name", info.getName());
					json.put("comName", info.getComName());
					json.put("caseClazz", info.getCase_clazz());
					json.put("setName", info.getSetName());
					imageArr.add(json);
				}
			}

			if (runInfo.getExpressInfos() != null)
			{
				ioArr = new JSONArray();
				for (RunLogInfo info : runInfo.getExpressInfos())
				{
					JSONObject json = new JSONObject();
					json.put("name", info.getName());
					json.put("express", info.getExpress());
					json.put("result", info.getExpressResult());
					ioArr.add(json);
				}
			}

			List<String[]> dataList = autoDAO.getRunComDatas(projectId, runTable,
					comName);
			// Each data row is read as name at index 0 and value at index 1, so every row needs at
			// least two elements.
			if (dataList != null)
			{
				dataArr = new JSONArray();
				for (String[] value : dataList)
				{
					JSONObject json = new JSONObject();
					json.put("name", value[0]);
					json.put("value", value[1]);
					dataArr.add(json);
				}
			}

			returnJson.put("returnInfoImage", imageArr);
			returnJson.put("returnInfoIo", ioArr);
			returnJson.put("dataList", dataArr);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Lists the run's dependent cases and marks each one with whether a .rar archive for it exists
	 * under path/runTable/caseName.rar. Each row array is read by position as case name, class,
	 * state and table name.
	 */
	@Override
	public JSONObject getRunDependComByRunCase(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runName");
			String setName = param.getString("setName");
			String comName = param.getString("comName");
			String path = param.getString("path");
			boolean isExist = false;
			JSONArray dependComArr = null;
			List<String[]> dependCom = autoDAO.getRunComByCase(comName, runTable,
					setName, projectId);

			String realPath = null;
			// The base directory is the raw path plus a separator. It is resolved canonically in
			// isInsideDir before any comparison.
			File baseDir = new File(new StringBuilder().append(path)
					.append(File.separator).toString());
			if (dependCom != null)
			{
				dependComArr = new JSONArray();
				for (String[] value : dependCom)
				{
					isExist = false;
					JSONObject json = new JSONObject();
					json.put("caseName", value[0]);
					json.put("clazz", value[1]);
					json.put("state", value[2]);
					json.put("tableName", value[3]);
					realPath = new StringBuilder().append(path).append(File.separator)
							.append(runTable).append(File.separator).append(value[0])
							.append(".rar").toString();
					File realFile = new File(realPath);
					// The containment check runs before exists(), so a name that resolves outside
					// the base directory is reported as not existing without the file being looked
					// up.
					if (isInsideDir(baseDir, realFile) && realFile.exists())
					{
						isExist = true;
					}
					json.put("exist", isExist);
					dependComArr.add(json);
				}
			}
			returnJson.put("dependCom", dependComArr);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Compares canonical paths, which resolves "." and ".." parts before the check. The base gets
	 * a trailing separator so that, for example, /data/logs2/x is not taken as inside /data/logs.
	 * An IOException from resolving a path ends the caller's call with flag false.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	@Override
	public JSONObject getCaseIdByTableName(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			int caseId = autoDAO.getCaseIdByTableName(projectId, tableName);
			returnJson.put("caseId", caseId);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Returns null when the lookup or parameter parsing fails, since exceptions are logged rather
	 * than passed up.
	 */
	@Override
	public byte[] getImgByteByName(JSONObject param) throws SQLException
	{
		byte[] data = (byte[]) null;
		try
		{
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runTable");
			String setName = param.getString("setName");
			String comName = param.getString("comName");
			String name = param.getString("name");
			data = autoDAO.getImgByteByName(projectId, setName, runTable, name, comName);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
		}
		return data;
	}

	/**
	 * The whole params object is handed to the DAO. Success only means no exception was thrown.
	 */
	@Override
	public JSONObject deleteAutoLog(JSONObject params)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			autoDAO.deleteAutoLog(params);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Flattens the stored cycle report into the same keys that getRunDetailInfo produces, so one
	 * client view can read both.
	 */
	@Override
	public JSONObject getRunDetailInfoByCycle(Integer cycleId, Integer projectId)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			LogReportForm logform = autoDAO.getLogInfoByCycle(cycleId, projectId);
			returnJson.put("runDetailInfo", changeLogFormInfoJson(logform));
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Enriches the stored cycle report for export and returns it, or null on any failure. Totals
	 * are set first because every chart rate below divides by them.
	 */
	@Override
	public LogReportForm getRunDetailInfoByCycleForOut(Integer cycleId, Integer projectId)
	{
		try
		{
			LogReportForm logform = autoDAO.getLogInfoByCycle(cycleId, projectId);
			// The script-group total sums all four states, including check-fail, although its
			// chart below has only three slices.
			logform.setDembycomtotal(logform.getComFail() + logform.getComCheckFail()
					+ logform.getComSuccess() + logform.getComRead());
			logform.setDembycasetotal(logform.getCaseFail() + logform.getCaseCheckFail()
					+ logform.getCaseSuccess() + logform.getCaseRead());
			logform.setProjectName(DAOFactory.getInstance().getProjectDAO()
					.queryProjectById(projectId).getName());
			// Modifies logform in place with version and plan information for the cycle.
			mcreport.getVersionAndPlanInfo(cycleId, projectId, logform);

			// 脚本组成员
			List<ChartReportForm> comList = new ArrayList<ChartReportForm>();
			// The slice labels are Chinese display text for success, fail, not executed and
			// check-fail. Each rate is the count divided by its group total, for example
			// comSuccess 6 out of a total of 10 gives a rate of 0.6 before formatting.
			ChartReportForm reportChart = new ChartReportForm("成功",
					logform.getComSuccess());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getComSuccess())
					/ logform.getDembycomtotal()));
			comList.add(reportChart);

			reportChart = new ChartReportForm("失败", logform.getComFail());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getComFail())
					/ logform.getDembycomtotal()));
			comList.add(reportChart);
			
			reportChart = new ChartReportForm("未执行", logform.getComRead());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getComRead())
					/ logform.getDembycomtotal()));
			comList.add(reportChart);

			logform.setComList(comList);

			// 脚本成员
			List<ChartReportForm> caseList = new ArrayList<ChartReportForm>();
			reportChart = new ChartReportForm("成功", logform.getCaseSuccess());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getCaseSuccess())
					/ logform.getDembycasetotal()));
			caseList.add(reportChart);
			reportChart = new ChartReportForm("失败", logform.getCaseFail());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getCaseFail())
					/ logform.getDembycasetotal()));
			caseList.add(reportChart);
			reportChart = new ChartReportForm("未执行", logform.getCaseRead());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getCaseRead())
					/ logform.getDembycasetotal()));
			caseList.add(reportChart);
			reportChart = new ChartReportForm("验证失败", logform.getCaseCheckFail());
			reportChart
					.setRate(Util.toFormatDouble(new Double(logform.getCaseCheckFail())
							/ logform.getDembycasetotal()));
			caseList.add(reportChart);

			logform.setCaseList(caseList);
			// 工作请求
			List<ChartReportForm> reqList = new ArrayList<ChartReportForm>();
			// The request slices divide by the run total stored in the form, not by a sum computed
			// here.
			reportChart = new ChartReportForm("成功", logform.getDemSuccess());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getDemSuccess())
					/ logform.getDembyRuntotal()));
			reqList.add(reportChart);

			reportChart = new ChartReportForm("失败", logform.getDemFail());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getDemFail())
					/ logform.getDembyRuntotal()));
			reqList.add(reportChart);

			reportChart = new ChartReportForm("未执行", logform.getDemRead());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getDemRead())
					/ logform.getDembyRuntotal()));
			reqList.add(reportChart);

			reportChart = new ChartReportForm("验证失败", logform.getDemCheckFail());
			reportChart.setRate(Util.toFormatDouble(new Double(logform.getDemCheckFail())
					/ logform.getDembyRuntotal()));
			reqList.add(reportChart);

			logform.setReqList(reqList);
			return logform;
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
		}
		return null;
	}

	/**
	 * The totals are summed here from the four counters, while the two request totals are taken as
	 * stored in the form.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject changeLogFormInfoJson(LogReportForm logForm)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("comfail", logForm.getComFail());
		returnJson.put("comcheckfail", logForm.getComCheckFail());
		returnJson.put("comsuccess", logForm.getComSuccess());
		returnJson.put("comread", logForm.getComRead());
		returnJson.put("comTotal", logForm.getComFail() + logForm.getComCheckFail()
				+ logForm.getComSuccess() + logForm.getComRead());

		returnJson.put("casefail", logForm.getCaseFail());
		returnJson.put("casecheckfail", logForm.getCaseCheckFail());
		returnJson.put("casesuccess", logForm.getCaseSuccess());
		returnJson.put("caseread", logForm.getCaseRead());
		returnJson.put("caseTotal", logForm.getCaseFail() + logForm.getCaseCheckFail()
				+ logForm.getCaseSuccess() + logForm.getCaseRead());

		returnJson.put("demsuccess", logForm.getDemSuccess());
		returnJson.put("demfail", logForm.getDemFail());
		returnJson.put("demcheckfail", logForm.getDemCheckFail());
		returnJson.put("demread", logForm.getDemRead());
		returnJson.put("demRunTotal", logForm.getDembyRuntotal());
		returnJson.put("demTotal", logForm.getDembyProjecttotal());
		return returnJson;
	}

	/**
	 * deleteStr must parse as a JSON array. If parsing fails, the DAO is never called and flag is
	 * false.
	 */
	@Override
	public JSONObject deleteRunCaseInfo(String runName, Integer projectId,
			String deleteStr)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try
		{
			JSONArray jsonArr = JSONArray.fromObject(deleteStr);
			autoDAO.deleteRunCaseInfo(runName, projectId, jsonArr);
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
}
