package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 测试集实现类
 * 
 */
public class TcSetRunServiceImpl implements TcSetRunService {

	private ITcSetRunDAO setRunDao = FlexDAOFactory.getInstance().getTcSetRunDAO();
	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	private IRunListDAO runListDAO = McDAOFactory.getInstance().getRunListDAO();
	Logger log = Logger.getLogger(TcSetRunServiceImpl.class);

	/***
	 * 根据计划Id，项目Id，查询测试计划-测试集列表信息
	 * 
	 * @param tableName
	 *            计划表名 <String>
	 * 
	 * @param projectId
	 *            项目id <Integer>
	 * 
	 * @return returnJson
	 * return.returnInfo 测试计划-测试集信息 <JSONList>
	 *     <JSONObject>.label 测试集名称 <String>
	 *     <JSONObject>.id 测试集id <Integer>
	 *     <JSONObject>.cycleId 测试计划id <Integer>
     *     <JSONObject>.cycleState 测试计划状态	<Integer> 0:未发送执行 1:已发送执行
         * 
	 * return.errorInfo  错误信息<String>
	 * return.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject getCycleList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {

			String tableName = param.getString("tableName");
			Integer projectId = param.getInt("projectId");
			JSONArray jsonArr = new JSONArray();
			List<TestPlanCycleSet> list = setRunDao.getCycleList(tableName,projectId);
			for (TestPlanCycleSet cycleSet : list) {
				JSONObject json = new JSONObject();
				json.put("label", cycleSet.getCycleName());
				json.put("id", cycleSet.getPkId());
				json.put("cycleId", cycleSet.getCycleId());
				json.put("cycleState", cycleSet.getCycleState());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query cycle fail");
		}
		return returnJson;
	}
	
	/***
	 * 根据项目Id，查询其它测试计划-测试集列表信息
	 * 
	 * @param tableName
	 *            计划表名 <String>
	 * 
	 * @param projectId
	 *            项目id <Integer>
	 * 
	 *  
	 * @return returnJson
	 * return.returnInfo 测试计划-测试集信息 <JSONList>
	 *     .name 版本名称	<String>
	 *     .children 测试计划	<JSONList>
	 *     		<JSONObject>.name 测试计划名称	<String>
	 *     		<JSONObject>.children 测试集		<JSONList>
	 *        		<JSONObject>.name 测试集名称 <String>
	 *        		<JSONObject>.id 测试集id <Integer>
	 *        		<JSONObject>.start 测试计划开始时间 <String> (YYYY-MM-DD)
	 *        		<JSONObject>.end 测试计划结束时间 <String> (YYYY-MM-DD)	
	 *        		<JSONObject>.state 状态	<Integer> (0=待发送、1=进行、2=完成)
	 * return.errorInfo  错误信息<String>
	 * return.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject queryOtherCycleList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {

			String tableName = param.getString("tableName");
			Integer projectId = param.getInt("projectId");
			//查询项目下所有测试集
			List<TestPlanCycleSet> list = setRunDao.getCycleList(tableName,projectId);
			//查询项目下所有测试计划
			List<TestPlanCycle> allCycleList = setRunDao.queryAllCycleList(projectId);
			JSONObject json = null;
			JSONArray children = new JSONArray();
			JSONObject parentJSON = null;
			JSONArray testPlanJson = new JSONArray();
			JSONArray jsonArr = new JSONArray();
			String testPlanName = null;
			boolean flag = false;
			if(allCycleList != null && allCycleList.size() > 0){
				for (TestPlanCycle version : allCycleList) {
					json = new JSONObject();
					json.put("name", version.getPlanName());
					List<TestPlanCycle> planList = version.getChildren();
					if(planList == null){
						jsonArr.add(json);
						continue;
					}
					parentJSON = null;
					testPlanJson = new JSONArray();
					JSONObject cycle = null;
					for (int i=0; i<planList.size(); i++) {
						flag = false;
						//取测试计划下的测试集
						TestPlanCycle tmpCycle = planList.get(i);
						
						if(tmpCycle.getPkId() == null || tmpCycle.getName() == null)
							continue;
						//循环查看测试计划的测试集是否已经被选择执行了，若是把其移除掉
						for (int j=0; j<list.size(); j++) {
							TestPlanCycleSet cycleSet = list.get(j);
							if(tmpCycle.getPkId().intValue() == cycleSet.getCycleId().intValue()){
								planList.remove(i--);
								flag = true;
								break;
							}
						}
						if(!flag){
							if(parentJSON == null){
								parentJSON = new JSONObject();
								parentJSON.put("name", tmpCycle.getPlanName());
								children = new JSONArray();
								testPlanName = tmpCycle.getPlanName();
							} else if(!testPlanName.equals(tmpCycle.getPlanName())){	//判断是否已添加了一个测试计划
								parentJSON.put("children", children);
								testPlanJson.add(parentJSON);
								parentJSON = new JSONObject();
								children = new JSONArray();
								parentJSON.put("name", tmpCycle.getPlanName());
								testPlanName = tmpCycle.getPlanName();
							}
							cycle = new JSONObject();
							cycle.put("name", tmpCycle.getName());
							cycle.put("id", tmpCycle.getPkId());	//测试集id
							cycle.put("start", StringUtil.getFormatDate(tmpCycle.getStartDate()));
							cycle.put("end", StringUtil.getFormatDate(tmpCycle.getEndDate()));
							cycle.put("state", tmpCycle.getCycleState());
							children.add(cycle);
						}
					}
					if(parentJSON != null){
						parentJSON.put("children", children);
						testPlanJson.add(parentJSON);
					}
					json.put("children", testPlanJson);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query cycle fail");
		}
		return returnJson;
	}
	/***
	 * 新建测试计划
	 * 
	 * @param cycleId
	 *            测试计划id <Integer>
	 * @param userName
	 *            用户名 <String>
	 * @param name
	 *            测试集名称 <String>
	 * @param tableName
	 *            计划表名 <String>
	 * @param projectId
	 *            项目id <Integer>
	 * @return returnObj.pkId  生成测试计划ID  <Integer>
	 * @return returnObj.errorInfo  错误信息<String>
	 * @return returnObj.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject addNewCycle(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer cycleId = param.getInt("cycleId");
			String userName = param.getString("userName");
			String name = param.getString("name");
			String tableName = param.getString("tableName");
			Integer projectId = param.getInt("projectId");

			List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
			TestPlanCycleSet cycleSet = new TestPlanCycleSet();
			cycleSet.setCycleId(cycleId);
			cycleSet.setSet_Name(name);
			cycleSet.setTableName(tableName);
			list.add(cycleSet);
			//插入测试计划表
			List<Integer> idsList = tcPlanDao.addSetToCycle(list, userName,projectId);
			
			returnObj.put("pkId", idsList.get(0));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "add plan fail");
		}
		return returnObj;
	}

	/***
	 * 发送执行
	 * 
	 * @param cycleId
	 *            测试计划id <Integer>
	 * @param userName
	 *            用户名 <String>
	 * @param runName 执行名称 <String>
	 * @param name
	 *            测试集名称 <String>
	 * @param tableName
	 *            计划表名 <String>
	 * @param projectId
	 *            项目id <Integer>
	 * @param runType
	 * 			        测试计划类型 <Integer>
	 * 			        		run_type(0=自动；1=手工)
	 * 			        		
	 * @param desc
	 *            测试计划说明 <String>
	 * @return returnObj.errorInfo  错误信息<String>
	 * @return returnObj.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject setHandRun(JSONObject param,String lang) {
		JSONObject returnObj = new JSONObject();
		String value = null;
		returnObj.put("flag", true);
		try {
			Integer cycleId = param.getInt("cycleId");
			String userName = param.getString("userName");
			String runName = param.getString("runName");
			String name = param.getString("name");
			String tableName = param.getString("tableName");
			Integer projectId = param.getInt("projectId");
			// 运行类型 0自动运行  1手工运行
			Integer runType = param.getInt("runType");
			String desc = param.getString("desc");
			
			HandlePlanModel hpm = new HandlePlanModel();
			hpm.setPlanName(name);
			hpm.setRunPlanName(runName);
			hpm.setRunPlanNameDesc(desc);
			hpm.setPlanCycleSetId(cycleId);
			hpm.setRunType(runType);
			hpm.setUserName(userName);
			hpm.setPlanid(UUIDHexGenerator.generate());
			
			Integer flag = setRunDao.sendHandRun(hpm, tableName, projectId,param.getBoolean("isUpCaseRunState"));
			/**
			 * 是否该计划已发送执行，若是则给予提示
			 */
			if(flag == 1){
				returnObj.put("flag", false);
				value = TCLang.getString("tcSetRunServiceImpl.isRun", lang);
				returnObj.put("errorInfo", value);
			}
			/**
			 * 测试集是否有用例，如果没用例，给与提示
			 */
			else if (flag == 2){
				value = TCLang.getString("tcSetRunServiceImpl.testCaseIsNull", lang);
				returnObj.put("flag", false);
				returnObj.put("errorInfo", value);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "add plan fail");
		}
		return returnObj;
	}
	
	/***
	 * 全部发送执行
	 * 发送执行
	 * 
	 * @param runName 执行名称 <String>
	 * 
	 * @param setArr 测试计划JSON数组<JSONArray>
	 *            	<JSONObject>测试集JSON
	 *            			set_lable  测试集名称 <String>
	 *            			cycleId	测试计划编号 <Integer>
	 *            			set_TableName	测试集表名 <String>
	 *            		
	 * @param projectId
	 *            项目id <Integer>
	 * @param userName
	 *            用户名 <String>
	 * @param runType
	 * 			测试计划类型 <Integer>
	 * 			run_type(0=自动；1=手工)
	 * 			        		
	 * @param desc
	 *            测试计划说明 <String>
	 * @return returnObj.errorInfo  错误信息<String>
	 * @return returnObj.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject setHandRunAll(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		HandlePlanModel hpm = null;
		returnObj.put("flag", true);
		try {
			JSONArray objArr = param.getJSONArray("setArr");
			String runName = param.getString("runName");
			Integer projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			// 运行类型 0自动运行  1手工运行
			Integer runType = param.getInt("runType");
			String desc = param.getString("desc");
			
            JSONObject obj = null;
            
			for(int i =0; i < objArr.size(); i++){
				obj = (JSONObject)objArr.get(i);
				hpm = new HandlePlanModel();
				hpm.setPlanName(obj.getString("set_lable"));
				hpm.setRunPlanName(runName + "_" + obj.getString("set_lable"));
				hpm.setRunPlanNameDesc(desc);
				hpm.setPlanCycleSetId(obj.getInt("cycleId"));
				hpm.setRunType(runType);
				hpm.setUserName(userName);
				hpm.setPlanid(UUIDHexGenerator.generate());
				
				setRunDao.sendHandRunAll(hpm, obj.getString("set_TableName") , projectId,param.getBoolean("isUpCaseRunState"));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "add plan fail");
		}
		return returnObj;
	}

	/***
	 * 查询测试集是否已发送执行
	 * 
	 * @param setTableName 测试集T_表名 <String>
	 * 
	 * @param projectId
	 *            项目id <Integer>
	 * 
	 * @return returnObj.relate  YES：已发送执行 NOT：未发送执行<String>
	 */
	public JSONObject checkCycleRelateSet(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			
			List<McmRunBaseinfo> mrbList = setRunDao.getMcmRunBaseinfo(param.getString("setTableName"),
																		param.getInt("projectId"));
			
			if(mrbList.size() == 0)
				returnObj.put("relate", "NOT");	//未发送执行
			else
				returnObj.put("relate", "YES");	//已发送执行
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/***
	 * 根据计划Id，项目Id，查询测试计划-测试集列表信息
	 * 
	 * @param tableName
	 *            计划表名 <String>
	 * 
	 * @param projectId
	 *            项目id <Integer>
	 * 
	 * @return returnJson
	 * return.returnInfo 测试计划-测试集信息 <JSONList>
	 *     <JSONObject>.label 测试集名称 <String>
	 *     <JSONObject>.id 测试集id <Integer>
	 *     <JSONObject>.cycleId 测试计划id <Integer>
     *     <JSONObject>.cycleState 测试计划状态	<Integer> 0:未发送执行 1:已发送执行
         * 
	 * return.errorInfo  错误信息<String>
	 * return.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject getCycleInitiated(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {

			String tableName = param.getString("tableName");
			Integer projectId = param.getInt("projectId");
			JSONArray jsonArr = new JSONArray();
			List<TestPlanCycleSet> list = setRunDao.getCycleInitiated(tableName,projectId);
			for (TestPlanCycleSet cycleSet : list) {
				JSONObject json = new JSONObject();
				json.put("label", cycleSet.getCycleName());
				json.put("id", cycleSet.getPkId());
				json.put("cycleId", cycleSet.getCycleId());
				json.put("cycleState", cycleSet.getCycleState());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query cycle fail");
		}
		return returnJson;
	}


	/***
	 * 获取用例信息
	 * 
	 * @param cycel_set_id 测试计划编号<Integer>
	 * @param projectId 项目ID <Integer>
	 * @param caseTableName 源用例T_表名 <String>
	 * @param setName 源测试集名称 <String>
	 * @param userName 用户名<String>
	 * @return returnObj.runCase 	测试用例信息  <JSONObject>
	 * 								caseId 用例ID
	 * 								caseName 用例名称
	 * 								caseDesc 用例描述信息
	 * 								caseTableName 测试集表名
	 * 								caseTestSet 测试集编号
	 * 								executor 实际执行人
	 * 								step 用例执行步骤	<JSONArray>
	 * 								   stepsExec_ID 测试步骤id tc_mcm_run_steps主键
	 * 								   stepsRun_ID	执行步骤主键
	 * 								   name	步骤名称
	 * 								   desc 步骤描述
	 * 								   exec_state	执行状态
	 * 								   bug_id	bugID
	 * 								   exec_desc	实际执行结果
	 * return.info  执行结果信息<String>
	 * return.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject getHandleTestCase(JSONObject param,String lang) {
	JSONObject returnObj = new JSONObject();
	JSONObject runCase = new JSONObject();
	try {
        String runId = setRunDao.getRunId(param.getInt("cycel_set_id"),param.getInt("projectId"));
        //根据RUNid获取执行用例
        Object runCaseObj = setRunDao.getMcmCaseBaseInfo(runId , param.getString("caseTableName"),param.getInt("projectId"));
        if(runCaseObj == null){
        	//获取源用例信息
        	HandleTestCase handleTestCase = new HandleTestCase();
        	handleTestCase.setPlanid(runId);
        	handleTestCase.setTablename(param.getString("caseTableName"));
        	handleTestCase.setSetname(param.getString("setName"));
        	//复制测试用例到执行中测试集中
        	setRunDao.copyCaseToHandRun(handleTestCase,param.getInt("projectId"));   
            runCase = (JSONObject)setRunDao.getMcmCaseBaseInfo(runId , param.getString("caseTableName"),param.getInt("projectId"));
        }else{
        	runCase = (JSONObject)runCaseObj;
        }
        
        if(runCase==null){
        	returnObj.put("flag", false);
        	String value = TCLang.getString("tcSetRunServiceImpl.caseSrouceIsnotExist", lang);
            returnObj.put("errorInfo", value);
            return returnObj;
        }
		//获取测试用例步骤信息
        Object runCaseStepsArr = setRunDao.mcmCaseStepsBaseInfo(runCase.getString("caseId"),param.getInt("projectId"));
        
        //设置用例执行人
        List<McmCaseBaseinfo> caseInfoList = new ArrayList<McmCaseBaseinfo>();
        McmCaseBaseinfo caseInfo = new McmCaseBaseinfo();
        caseInfo.setCaseId(runCase.getString("caseId"));
        caseInfo.setCaseUserName(param.getString("userName"));
        caseInfoList.add(caseInfo);
        runListDAO.changeOwner(caseInfoList, 0,param.getInt("projectId"),runId);
        
        if(runCaseStepsArr == null)
        	//若该用例无测试步骤，则返回空步骤列表
        	runCase.put("step", new JSONArray());
        else
        	runCase.put("step", (JSONArray)runCaseStepsArr);
        	
        returnObj.put("runCase", runCase);      
        returnObj.put("flag", true);
        returnObj.put("info", "success");
	} catch (SQLException e) {
		log.error(e.getMessage());
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	/***
	 * 获取下一条，或者上一条用例信息
	 * 
	 * @param runId 执行ID<String>
	 * @param caseId 用例编号 <String>
	 * @param type 下一条：type = next 上一条：type = previous <String>
	 * @param runner 执行人员 <String>
	 * @param projectId 项目ID <Integer>
	 * @param userName 用户名<String>
	 * 
	 * @return returnObj.runCase 	测试用例信息  <JSONObject>
	 * 								caseId 用例ID
	 * 								caseName 用例名称
	 * 								caseDesc 用例描述信息
	 * 								caseTableName 测试集表名
	 * 								caseTestSet 测试集编号
	 * 								executor 实际执行人
	 * 								step 用例执行步骤	<JSONArray>
	 * 								   stepsExec_ID 测试步骤id tc_mcm_run_steps主键
	 * 								   stepsRun_ID	执行步骤主键
	 * 								   name	步骤名称
	 * 								   desc 步骤描述
	 * 								   exec_state	执行状态
	 * 								   bug_id	bugID
	 * 								   exec_desc	实际执行结果
	 * return.type  未找到用例时的查询类型<String>
	 * return.flag 接口处理结果 <boolean> true：成功 false：失败
	 */
	public JSONObject getNextTestCaseInfo(JSONObject param) {
		
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String runId = param.getString("runId");
			String caseId = param.getString("caseId");
			String type = param.getString("type");
			String runner = param.getString("runner");
			//判断是否有带过来的执行人员，若没有则用默认的用户名
			if(runner==null || "".equals(runner)){
				runner = param.getString("userName");
			}
			JSONObject caseJson = null;
			
			caseJson = setRunDao.getNextMcmCaseBaseInfo(runId ,caseId , type , runner , param.getInt("projectId"));

	        if(caseJson == null){
	        	returnObj = new JSONObject();
	        	returnObj.put("flag", false);
	        	returnObj.put("type", type);
	        } else
	        	returnObj.put("runCase", caseJson);   
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("errorInfo", e.getMessage());
		}
		return returnObj;
	}

}
