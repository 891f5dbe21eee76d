/*
 * Serves the manual-test run screens: each public method reads fields from a JSON request, calls
 * the run, case and account DAOs held in the instance fields, and turns the returned beans into a
 * JSONObject, usually a boolean "flag" plus a list under a fixed key. Most public methods wrap
 * their DAO work in a try block, so a failure is logged and reported as flag false instead of
 * thrown. Run lists join per-run case counts and cycle names onto run rows. Case-group trees are
 * built by deriving every ancestor tier prefix of the case tiers and fetching those groups in one
 * query. Saving a case result writes the case, then its run, then the run-case state, then the
 * steps, in that order.
 */
package com.lormeria.cbod.flex.mc.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import com.lormeria.cbod.flex.mc.service.inter.RunListService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Holds no per-request state: every method works only on its parameter object and the DAO fields.
 */
public class RunListServiceimpl implements RunListService {
	/**
	 * Each DAO handle is fetched from its factory singleton once, when an instance is built, and
	 * is then shared by all methods. caseBaseinfoDAO also serves the step, file and IO-data reads.
	 */
	IMcmCaseBaseinfoDAO caseBaseinfoDAO= McDAOFactory.getInstance().getMcmCaseBaseinfoDAO();
	private IMcmRunBaseinfoDAO mcmRunBaseinfoDAO = McDAOFactory.getInstance().getMcmRunBaseinfoDAO();
	/**
	 * Used only to list a project's users for the assignment views.
	 */
	private IAccountDAO accountDAO= BugDAOFactory.getInstance().getAccountDAO();
	private IRunListDAO runListDAO= McDAOFactory.getInstance().getRunListDAO();
	/**
	 * Used only by getRuncaseById, to fetch case attribute values.
	 */
	protected ITestCaseDAO caseDao = FlexDAOFactory.getInstance().getTestCaseDAO();

    Logger log = Logger.getLogger(RunListServiceimpl.class);
	/**
	 * Returns exactly what queryMcmRunBaseinfo returns for the same parameters.
	 */
	public JSONObject findAll(JSONObject param){
		return queryMcmRunBaseinfo(param);
    }

   
    /**
     * Returns the run plans of a project, filtered by name, set, date and state, each enriched
     * with its cycle and case counters under runList. All six keys must be present, and username
     * too when type is "0". json-lib getters throw on an absent key, which lands in the catch and
     * yields flag false with no runList.
     */
    public JSONObject queryMcmRunBaseinfo(JSONObject param) {
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	try{
    		Integer projectId = param.getInt("projectId");
    		String runName=param.getString("runName");
    		String setName=param.getString("setName");
    		String runDate=param.getString("runDate");
    		String runState=param.getString("runState");
    		String type=param.getString("type");
    		// Two parallel OR-lists of the same run ids: condition filters run rows by run_id, and
    		// sb filters case statistics by group_run_id. For runs A and B they become " run_id
    		// ='A' or run_id ='B'" and " group_run_id ='A' or group_run_id ='B'". Both stay empty
    		// when type is not "0" or the user has no runs, and the empty strings are still passed
    		// to the DAO.
    		StringBuffer condition=new StringBuffer();
    		StringBuffer sb=new StringBuffer();
    		if("0".equals(type)){  //仅显示当前用户的运行计划
    			List<String> runlist=runListDAO.getRunidBycurrentUser(param.getString("username"), projectId);
    			if(runlist.size()>0){   
        	    	for(String run_id:runlist){
        	    		// The separator is added before every id except the first; it is checked
        	    		// on sb alone because both buffers grow in step.
        	    		if(sb.length()>0){
        	    			sb.append(" or");
        	    			condition.append(" or");
        	    		}
        	    		sb.append(" group_run_id ='").append(run_id).append("'");
        	    		condition.append(" run_id ='").append(run_id).append("'");
        	    	}
        		}
    		}
    		JSONArray jsonArr = new JSONArray();
    		List<McmRunBaseinfo> list = runListDAO.queryMcmRunBaseinfo(projectId,runName, setName, runDate,
    				runState,condition.toString());
    		Map<String,Integer[]> cMap = runListDAO.getAllRunInfo(projectId,sb.toString());
    		Integer[] caseInfo=null;
    		JSONObject json = null;
    		String[] cycles = null;
    		if(list.size()>0){
    			// Collects each distinct cycle-set id once so the cycle names come back from a
    			// single DAO call. contains() keeps the list free of duplicates, e.g. set ids 7,
    			// 7, 9 give [7, 9].
    			List<Integer> cycleSetIdList = new ArrayList<Integer>(list.size());  //获取所有的测试周期set
        		for(McmRunBaseinfo mcbase : list) {
        			if(!cycleSetIdList.contains(mcbase.getPlanCycleSetId())){
        				cycleSetIdList.add(mcbase.getPlanCycleSetId());
        			}
        		}
        		// Keyed by cycle-set id; the code reads index 1 of each value as the cycle id and
        		// index 2 as the cycle name.
        		Map<Integer,String[]> cycleNameMap = runListDAO.getCycleNameMap(cycleSetIdList,projectId);
        		for(McmRunBaseinfo mcbase : list) {
        			 cycles = cycleNameMap.get(mcbase.getPlanCycleSetId());
        			 json = new JSONObject();
        			 json.put("runId", mcbase.getRunId());
        			 json.put("runname", mcbase.getRunName());
       			 	 json.put("planname", mcbase.getPlanRunName());
       			 	 json.put("userName", mcbase.getRunPerformUname()==null?"":mcbase.getRunPerformUname());
        			 json.put("addtime", StringUtil.getFormatShortDate(mcbase.getRunAddTime()));
        			 // A run whose set has no entry in the map is still listed, with the
        			 // placeholder name and cycle id 0.
        			 if(cycles==null){
        				 json.put("cycleName", "No Cycle");
            			 json.put("cycleId", 0);
        			 }else{
        				 json.put("cycleName", cycles[2]);
            			 json.put("cycleId", cycles[1]);
        			 }
       			 	 json.put("runstate", mcbase.getPlanState());
       			 	 // Counts per run id, in the order not executed, succeeded, failed. The total
       			 	 // is their sum, e.g. [4, 5, 1] gives caseTotal 10.
       			 	 caseInfo=cMap.get(mcbase.getRunId());
	       			 json.put("caseTotal", caseInfo[0]+caseInfo[1]+caseInfo[2]);//相关用例
	       			 json.put("notExecute", caseInfo[0]);//未执行
	       			 json.put("caseSuccess", caseInfo[1]);//成功用例
	       			 json.put("caseFail", caseInfo[2]);//失败用例
	       			 jsonArr.add(json);
        		}
    		}
			returnJson.put("runList",jsonArr);
    	}catch(Exception ex){
    		log.error(ex.getMessage());
    		returnJson.put("flag", false);
    	}
		return returnJson;
    }
  
    /**
     * Lists the cases of one run with their execution and error fields under caseList. The seven
     * parameters are read before the try block, so a missing key throws to the caller instead of
     * producing flag false. A null list from the DAO yields an empty caseList.
     */
    public JSONObject findCaseByRunId(JSONObject param) {
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	String runId=param.getString("runId");
    	String executor=param.getString("executor");
    	String caseName=param.getString("caseName");
    	String runState=param.getString("runState");
    	String startDate=param.getString("startDate");
    	String endDate=param.getString("endDate");
    	Integer projectId=param.getInt("projectId");
    	try{
    		JSONArray jsonArr = new JSONArray();
    		List<McmCaseBaseinfo> list = caseBaseinfoDAO.findByRunID(runId, executor,
        			caseName, runState, startDate, endDate,projectId);
    		JSONObject json = null;
    		if(list!=null){
	    		 for(McmCaseBaseinfo mcbase : list) {
	    			 json = new JSONObject();
	    			 //封装json
	    			 json.put("caseId", mcbase.getCaseId());
	    			 json.put("caseUserName", mcbase.getCaseUserName());
	    			 json.put("caseName", mcbase.getCaseName());
	    			 json.put("caseVersion", mcbase.getCaseVersion());
	    			 json.put("caseState", mcbase.getCaseState());
	       			 json.put("caseStart", StringUtil.getFormatDate(mcbase.getCaseStarttime()));
	       			 json.put("caseEnd", StringUtil.getFormatDate(mcbase.getCaseEndtime()));
	       			 json.put("groupName", mcbase.getGroupName());
	       			 json.put("demandId", mcbase.getDemandId());
	       			 json.put("caseErrorDesc", mcbase.getCaseErrorDesc());
	       			 json.put("caseErrorFile", mcbase.getCaseErrorFile());
	       			 json.put("caseDesc", mcbase.getCaseDesc());
	       			 json.put("caseProcondition", mcbase.getCasePrecondition());
	       			 json.put("caseSourceId", mcbase.getCaseSourceId());
	       			 json.put("sceneId", mcbase.getSceneId());
	       			 json.put("reqId", mcbase.getReqId());
	       			 jsonArr.add(json);
	    		 }
    		}
			returnJson.put("caseList",jsonArr);
    	}catch(Exception ex){
    		log.error(ex.getMessage());
    		returnJson.put("flag", false);
    	}
		return returnJson;
    }

      
    
    //根据运行计划的ID和附加条件查询用例
    public JSONObject findCaseByRunIdAndField(JSONObject param) {
    	// Same mapping as findCaseByRunId, but the condition string is passed unchanged to the DAO
    	// as an extra filter, and sceneId and reqId are left out. Here condition and projectId are
    	// read inside the try, so their absence gives flag false.
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	String runId=param.getString("runId");
    	String executor=param.getString("executor");
    	String caseName=param.getString("caseName");
    	String runState=param.getString("runState");
    	String startDate=param.getString("startDate");
    	String endDate=param.getString("endDate");
    	try{
    		JSONArray jsonArr = new JSONArray();
    		List<McmCaseBaseinfo> list = caseBaseinfoDAO.findByRunIDAndField(runId, executor,
        			caseName, runState, startDate, endDate,param.getString("condition"),param.getInt("projectId"));
    		JSONObject json = null;
    		if(list!=null){
	    		 for(McmCaseBaseinfo mcbase : list) {
	    			 json = new JSONObject();
					 //封装json
					 json.put("caseId", mcbase.getCaseId());
					 json.put("caseUserName", mcbase.getCaseUserName());
					 json.put("caseName", mcbase.getCaseName());
					 json.put("caseVersion", mcbase.getCaseVersion());
					 json.put("caseState", mcbase.getCaseState());
	       			 json.put("caseStart", StringUtil.getFormatDate(mcbase.getCaseStarttime()));
	       			 json.put("caseEnd", StringUtil.getFormatDate(mcbase.getCaseEndtime()));
	       			 json.put("groupName", mcbase.getGroupName());
	       			 json.put("demandId", mcbase.getDemandId());
	       			 json.put("caseErrorDesc", mcbase.getCaseErrorDesc());
	       			 json.put("caseErrorFile", mcbase.getCaseErrorFile());
	       			 json.put("caseDesc", mcbase.getCaseDesc());
	       			 json.put("caseProcondition", mcbase.getCasePrecondition());
	       			 json.put("caseSourceId", mcbase.getCaseSourceId());
	    			 jsonArr.add(json);
	    		 }
    		}
			returnJson.put("caseList",jsonArr);
    	}catch(Exception ex){
    		log.error(ex.getMessage());
    		returnJson.put("flag", false);
    	}
		return returnJson;
    }
    
    /**
     * Lists the cases of one set table and cycle; unlike the other case lists, each row also
     * carries the id of its run.
     */
    public JSONObject findCaseBySetAndCycle(JSONObject param) {
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	String setTableName=param.getString("setTableName");
    	String cycleId=param.getString("cycleId");
    	Integer projectId = param.getInt("projectId");
    	try{
	    	JSONArray jsonArr = new JSONArray();
	    	JSONObject json = null;
	    	List<McmCaseBaseinfo> list = caseBaseinfoDAO.findCaseBySetAndCycle(setTableName,cycleId,projectId);
	    	if(list!=null){
	    		 for(McmCaseBaseinfo mcbase : list) {
	    			 json = new JSONObject();
	    			 //封装json
	    			 json.put("caseId", mcbase.getCaseId());
	    			 json.put("caseUserName", mcbase.getCaseUserName());
	    			 json.put("caseName", mcbase.getCaseName());
	    			 json.put("caseVersion", mcbase.getCaseVersion());
	    			 json.put("caseState", mcbase.getCaseState());
	       			 json.put("caseStart", StringUtil.getFormatDate(mcbase.getCaseStarttime()));
	       			 json.put("caseEnd", StringUtil.getFormatDate(mcbase.getCaseEndtime()));
	       			 json.put("groupName", mcbase.getGroupName());
	       			 json.put("demandId", mcbase.getDemandId());
	       			 json.put("caseErrorDesc", mcbase.getCaseErrorDesc());
	       			 json.put("caseErrorFile", mcbase.getCaseErrorFile());
	       			 json.put("caseDesc", mcbase.getCaseDesc());
	       			 json.put("caseProcondition", mcbase.getCasePrecondition());
	       			 json.put("caseSourceId", mcbase.getCaseSourceId());
	       			 // runId comes from the run object linked to the case, not from a field of the
	       			 // case itself.
	       			 json.put("runId",mcbase.getMcmRunBaseinfo().getRunId());
	    			 jsonArr.add(json);
	    		 }
    		}
			returnJson.put("caseList",jsonArr);
    	}catch(Exception ex){
    		log.error(ex.getMessage());
    		returnJson.put("flag", false);
    	}
		return returnJson;
    }
    
    /**
     * Returns one page of the cases assigned to a user across the project's runs. countCase is the
     * user's total case count and does not depend on the page, so the number of pages can be
     * worked out from it. projectId is read as a string and parsed, so 12 and "12" both work, but
     * a non-numeric value throws before the try.
     */
    public JSONObject taskCaseByRunID(JSONObject param) {
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	Integer projectId=Integer.parseInt(param.getString("projectId"));
    	String executor =param.getString("userName");
    	Integer page=param.getInt("pageIndex");
		Integer pageCount=param.getInt("pageCount");
    	try{
    		JSONArray jsonArr = new JSONArray();
    		List<McmCaseBaseinfo> list = caseBaseinfoDAO.taskCaseByRunID(projectId, executor,page,pageCount);
    		JSONObject json = null;
    		if(list!=null){
	    		 for(McmCaseBaseinfo mcbase : list) {
	    			 json = new JSONObject();
	    			 json.put("caseId", mcbase.getCaseId());
					 json.put("caseUserName", mcbase.getCaseUserName());
					 json.put("caseName", mcbase.getCaseName());
					 json.put("caseVersion", mcbase.getCaseVersion());
					 json.put("caseState", mcbase.getCaseState());
	       			 json.put("caseStart", StringUtil.getFormatDate(mcbase.getCaseStarttime()));
	       			 json.put("caseEnd", StringUtil.getFormatDate(mcbase.getCaseEndtime()));
	       			 json.put("groupName", mcbase.getGroupName());
	       			 json.put("demandId", mcbase.getDemandId());
	       			 json.put("caseErrorDesc", mcbase.getCaseErrorDesc());
	       			 json.put("caseErrorFile", mcbase.getCaseErrorFile());
	       			 json.put("caseDesc", mcbase.getCaseDesc());
	       			 json.put("caseProcondition", mcbase.getCasePrecondition());
	       			 json.put("caseSourceId", mcbase.getCaseSourceId());
	       			 json.put("groupRunId", mcbase.getGroupRunId());
	       			 json.put("runName", mcbase.getMcmRunBaseinfo().getRunName());
	       			 // One extra DAO lookup per row, so a page of n cases costs n cycle-id queries
	       			 // on top of the list query.
	       			 json.put("cycleId", caseBaseinfoDAO.getCycleIdByRunId(mcbase.getGroupRunId(),projectId));
	       			 json.put("sceneId", mcbase.getSceneId());
	       			 json.put("reqId", mcbase.getReqId());
	    			 jsonArr.add(json);
	    		 }	    		 
    		}
			returnJson.put("caseList",jsonArr);
			// Counted with the same project and executor as the page query, but without pageIndex
			// or pageCount.
			returnJson.put("countCase", caseBaseinfoDAO.taskCaseCount(projectId, executor));
    	}catch(Exception ex){
    		log.error(ex.getMessage());ex.printStackTrace();
    		returnJson.put("flag", false);
    	}
		return returnJson;
    }
    
   
    
   
	
    /**
     * When runId is non-empty, the result object is replaced by findCaseByRunId's result, so that
     * call's flag and caseList are kept and userList is added to it. With an empty runId, only
     * flag and userList are returned.
     */
    public JSONObject loadCaseAndUsers(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
    	String runId        =param.getString("runId");
    	Integer projectId   =param.getInt("projectId");
    	try{
    		if(!"".equals(runId)){
        		returnJson = this.findCaseByRunId(param);
        	}
    		returnJson.put("userList",accountDAO.getAllUser(projectId));
    	}catch(Exception ex){
    		log.error(ex.getMessage());
			returnJson.put("flag",false);
    	}
		return returnJson;
	}
    
    /**
     * Reassigns case executors. Each detail entry {id, userName} becomes a case bean holding only
     * those two fields, and the whole list goes to the DAO in one call, together with type,
     * projectId and runId. A failure, including a missing key in any entry, returns flag false
     * with a fixed error text; a parse failure happens before the DAO is called.
     */
    public JSONObject changeOwner(JSONObject param){
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
		try{
			List<McmCaseBaseinfo> caseInfoList=new ArrayList<McmCaseBaseinfo>();
			Integer projectId=param.getInt("projectId");
			String runId=param.getString("runId");
			int type=param.getInt("type");
			McmCaseBaseinfo caseInfo = null;
			JSONObject json = null;
			JSONArray jsonArr=param.getJSONArray("detail");
			for (int i = 0; i < jsonArr.size(); i++) {
				 json=jsonArr.getJSONObject(i);
				 caseInfo=new McmCaseBaseinfo();
				 caseInfo.setCaseId(json.getString("id"));
				 caseInfo.setCaseUserName(json.getString("userName"));
				 caseInfoList.add(caseInfo);
			}
			runListDAO.changeOwner(caseInfoList,type,projectId,runId);
		}catch(Exception ex){
			log.error(ex.getMessage());
			returnJson.put("flag",false);
			returnJson.put("errorInfo", "add user for case fail");
		}
		return returnJson;
    }
    
    /**
     * Closes a single run. A missing runid key is not fatal at first: it sets isEnd and leaves
     * runid empty, the DAO lookups then run with the empty id, and the method returns flag false
     * with a message looked up by key in the requested language. The same message is returned when
     * no run record matches.
     */
    public JSONObject runEnd(JSONObject param,String lang){
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	boolean isEnd=false;
    	String runid="";
    	try{
    		runid= param.getString("runid");
    	}catch(Exception e){
    		isEnd=true;
    	}
		try{
			Integer projectId=param.getInt("projectId");
			String userName=param.getString("userName");
			// The case list is loaded before the existence check, so it is fetched even when the
			// run turns out not to exist.
			List<McmCaseBaseinfo> list = caseBaseinfoDAO.findByRunID(runid,projectId);
			McmRunBaseinfo mcmRunBaseinfo=mcmRunBaseinfoDAO.findByRunId(runid.toString(),projectId);
			if(mcmRunBaseinfo==null){
				isEnd=true;
			}
			if(isEnd){
				returnJson.put("flag",false);
				String value =null;
				value=TCLang.getString("runListServiceImpl.topRunFails", lang);
				returnJson.put("errorInfo",value);
				return returnJson;
			}
			// The DAO receives the run's cases, the run record and the closing user together.
			runListDAO.runEnd(list,mcmRunBaseinfo,projectId,userName);
		}catch(Exception ex){
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag",false);
			returnJson.put("errorInfo", "run end fail");
		}
		return returnJson;
    }
    
    
    /**
     * Closes every run listed in runid_Arr, each element an object with a run_id; ids with no run
     * record are skipped. All runs share one try block, so an exception on one run stops
     * processing of the rest. flag stays true in that case, because the catch only prints the
     * stack trace.
     */
    public JSONObject runEndAll(JSONObject param){
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	
    	Integer projectId=param.getInt("projectId");
		String userName=param.getString("userName");
		JSONArray runid= param.getJSONArray("runid_Arr");
		     try {
		          for (int i = 0; i <runid.size(); i++) {
		                  JSONObject obj = runid.getJSONObject(i);
		                  List<McmCaseBaseinfo> list = caseBaseinfoDAO.findByRunID(obj.getString("run_id"),projectId);
		                  McmRunBaseinfo mcmRunBaseinfo=mcmRunBaseinfoDAO.findByRunId(obj.getString("run_id"),projectId);
		                   if(mcmRunBaseinfo!=null){
		                           runListDAO.runEnd(list,mcmRunBaseinfo,projectId,userName);
		                   }
		          }
		     } catch (Exception e) {
		          e.printStackTrace();
		    }
			return returnJson;
    	
    }

   
    
    public JSONObject findByProperty(JSONObject param) {
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	Map map=new HashMap();
        List list=mcmRunBaseinfoDAO.findByAnyProperty(map,param.getInt("projectId"));  
        Iterator iter=list.iterator();  
        ArrayList array=new ArrayList();
        while(iter.hasNext()){  
        	McmRunBaseinfo mcmRunBaseinfo=(McmRunBaseinfo)iter.next();  
        	if(mcmRunBaseinfo.getRunProjectId().equals(param.getInt("projectId"))){
        		array.add(mcmRunBaseinfo);
        	}
        }
		return returnJson;
    }

    
    /**
     * 查看修改用例基本信息
     */
    public JSONObject updateCaseBaseinfo(JSONObject param) {
    	JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
       	try {
	   		// Nothing is written here: it returns the case's attachments, its steps and the IO
	   		// arguments of the given table. A failure in any of the three reads gives flag false
	   		// with a fixed error text.
	   		String caseId             =param.getString("caseId");
   			int projectId               =param.getInt("projectId");
   			String tableName=param.getString("tableName");
   			returnJson.put("fileList", getRunCaseFileArray(caseId,projectId));//获取用例的相关附件
   			returnJson.put("stepList", getRunCaseStepArray(caseId,projectId));//获取用例的执行步骤
   			returnJson.put("dataList", getIoDataArray(tableName,projectId));//获取用例的IO data
   		} catch (Exception ex) {
   			log.error(ex.getMessage());
   			returnJson.put("flag",false);
   		    returnJson.put("errorInfo","query case info fail");
   		}
   		return returnJson;
       }

   
    /**
	 * 查询用例相关附件
	 * @param caseId 用例ID
	 * @param projectId 
	 * @return json相关附件
	 */
	private JSONArray getRunCaseFileArray (String caseId,Integer projectId){
		JSONArray jsonFile=new JSONArray(); 
		// A null file list gives an empty array.
		List<McmCaseFile> fileList = caseBaseinfoDAO.findByFile(caseId,projectId);
		if(fileList!=null) {
			JSONObject json;
			for (McmCaseFile file : fileList) {
				json = new JSONObject();
				json.put("id",file.getFileId());
				json.put("label",file.getFileStr());
				// Each stored server string has the form built by addMcmCaseFile,
				// timePath_filePath. Splitting on the underscore gives name from the first part
				// and filePath from the second, e.g. "t1_dir" gives name "t1" and filePath "dir".
				// If the path itself holds an underscore, only the text up to it is kept: "t1_a_b"
				// yields filePath "a".
				json.put("filePath",file.getServerStr().split("_")[1]);
				json.put("name",file.getServerStr().split("_")[0]);
				json.put("caseId",file.getCaseId());
				jsonFile.add(json);
	  		 }
		}else{
			return jsonFile;
		}
		return jsonFile;
	}
	
	
	/**
	 * 查询用例执行步骤
	 * @param caseId 用例ID
	 * @param projectId 
	 * @return json执行步骤
	 */
	private JSONArray getRunCaseStepArray (String caseId,Integer projectId){
		JSONObject json;
		JSONArray stepArr=new JSONArray(); 
		// The step text is sent under the key constant. A null step list gives an empty array.
		List<McmCaseStepsBaseinfo> stepList = caseBaseinfoDAO.findBySteps(caseId,projectId);
		if(stepList!=null) {
    		 for(McmCaseStepsBaseinfo step : stepList) {
    			 json = new JSONObject();
    			 json.put("stepsId",step.getStepsId());
    			 json.put("constant",step.getCaseSteps());
    			 json.put("expectResult", step.getCaseExpectedResult());
    			 json.put("description", step.getDescription());
    			 json.put("caseFactResult", step.getCaseFactResult());
    			 stepArr.add(json);
    		 }
		}else{
			return stepArr;
		}
		
		return stepArr;
	}
    
	/**
	 * 查询用例IO data
	 * @param tableName 表名
	 * @param projectId
	 * @return json
	 * @throws SQLException 
	 */
	private JSONArray getIoDataArray (String tableName,Integer projectId) throws SQLException{
		JSONObject json;
		// Unlike the file and step helpers, this one returns null rather than an empty array when
		// the DAO returns null.
		List<Argument> dataList = caseBaseinfoDAO.getIOArg(tableName, projectId);
		JSONArray dataArr = null;
		if(dataList!=null) {
        	dataArr = new JSONArray();
       		 for(Argument arg : dataList) {
       			 json = new JSONObject();
       			 json.put("name",arg.getName());
       			 json.put("value",arg.getValue());
       			 dataArr.add(json);
      	  }
        }else{
        	return dataArr;
        }
		
		return dataArr;
	}
    
  
    
    /**
     * 保存测试用例的执行信息
     */
    public JSONObject saveCaseState(JSONObject param) {
    	JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
       	try {
       		// Records one case's execution. The case fields are updated from the request first,
       		// then the run, the run-case state and the steps are updated in that order. Every key
       		// read here must be present and the numeric ones numeric, or the catch returns
       		// update_Case_false.
       		String caseId=param.getString("caseId");
       		int caseState=param.getInt("caseState");
       		String desc=param.getString("desc");
       		String errordesc=param.getString("errordesc");
       		String flag=param.getString("flag");
       		String userName=param.getString("userName");
       		int userId=param.getInt("userId");
       		Integer projectId=param.getInt("projectId");
       		McmCaseBaseinfo  mcmCaseBaseinfo = caseBaseinfoDAO.findById(caseId,projectId);
       		if(mcmCaseBaseinfo!=null){
       			mcmCaseBaseinfo.setCaseState(caseState);
       			mcmCaseBaseinfo.setCaseDesc(desc);
       			mcmCaseBaseinfo.setCaseErrorDesc(errordesc);
       			// flag "0" marks the start of execution and sets only the start time. Any other
       			// value marks completion and sets both end and start to the current time, so a
       			// finished case shows equal start and end.
       			if(flag.equals("0")){//开始执行状态的保存
       				mcmCaseBaseinfo.setCaseStarttime(StringUtil.getNow());
       			}else{//执行完成状态的保存
       				mcmCaseBaseinfo.setCaseEndtime(StringUtil.getNow());
       				mcmCaseBaseinfo.setCaseStarttime(StringUtil.getNow());
       			}
       			mcmCaseBaseinfo.setCaseUserName(userName);
       			caseBaseinfoDAO.saveCaseState(mcmCaseBaseinfo,projectId);	
       			//执行计划的状态同时更改为"running"
       			McmRunBaseinfo mcmRunBaseinfo=mcmCaseBaseinfo.getMcmRunBaseinfo();
       			// Every save restamps the run's start time with the current time and sets plan
       			// state 1, so the stored start time is that of the latest saved case.
       			mcmRunBaseinfo.setRunPerformStarttime(StringUtil.getNow());		
       			mcmRunBaseinfo.setPlanState(1);
       			mcmRunBaseinfoDAO.updateRunInfo(mcmRunBaseinfo,projectId);
       			//执行计划用例的状态变化
       			runListDAO.upCaseRunState(mcmCaseBaseinfo,projectId);
       			//执行计划用例的步骤状态变化
       			JSONArray stepsArr=param.getJSONArray("stepArr");
       			// Steps are rebuilt from the request, not loaded. Each entry needs stepsId
       			// (numeric), caseSteps, caseExpectedResult, description and caseFactResult. A
       			// missing stepArr key fails the call after the case and run have already been
       			// saved.
       			List<McmCaseStepsBaseinfo> mcmCaseStepsList = new ArrayList<McmCaseStepsBaseinfo>();
       			for(int i=0;i<stepsArr.size();i++){
       				McmCaseStepsBaseinfo mcmCaseStepsBaseinfo = new McmCaseStepsBaseinfo();
       				mcmCaseStepsBaseinfo.setStepsId(stepsArr.getJSONObject(i).getInt("stepsId"));
       				mcmCaseStepsBaseinfo.setCaseSteps(stepsArr.getJSONObject(i).getString("caseSteps"));
       				mcmCaseStepsBaseinfo.setCaseExpectedResult(stepsArr.getJSONObject(i).getString("caseExpectedResult"));
       				mcmCaseStepsBaseinfo.setDescription(stepsArr.getJSONObject(i).getString("description"));
       				mcmCaseStepsBaseinfo.setCaseFactResult(stepsArr.getJSONObject(i).getString("caseFactResult"));
       				mcmCaseStepsList.add(mcmCaseStepsBaseinfo);
	       		}
       			runListDAO.upMcmCaseStepsBaseinfo(mcmCaseStepsList,projectId);
       		}else{
       			returnJson.put("flag",false);
				returnJson.put("errorInfo","case_not_exist");
       		}
       	} catch (Exception ex) {
   			log.error(ex.getMessage());
   			returnJson.put("flag",false);
   		    returnJson.put("errorInfo","update_Case_false");
   		}
   		return returnJson;
       }
    
    
    
    /**
     * 批量保存测试用例
     */
    public JSONObject BatchsaveCaseState(JSONObject param) {
    	JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
       	try {
       		// Applies one state, error text and user to many cases at once. An empty caseArr, or
       		// ids that match no case, return case_not_exist without writing anything.
       		JSONArray caseArr=param.getJSONArray("caseArr");
       		String errordesc=param.getString("errordesc");
       		String userName=param.getString("userName");
       		Integer projectId=param.getInt("projectId");
       		int caseState=param.getInt("caseState");
       		if(caseArr.size()>0){
       			List<McmCaseBaseinfo>  caseList = caseBaseinfoDAO.BatchfindById(caseArr,projectId);
       			if(caseList.size()>0){
       				caseBaseinfoDAO.BatchsaveCaseState(caseList,projectId,userName,errordesc,caseState);
	       			
	       			//执行计划的状态同时更改为"running"
	       			McmRunBaseinfo mcmRunBaseinfo=caseList.get(0).getMcmRunBaseinfo();
	       			// The run is taken from the first matched case only, so only that run gets the
	       			// new start time and the running state.
	       			mcmRunBaseinfo.setRunPerformStarttime(StringUtil.getNow());		
	       			mcmRunBaseinfo.setPlanState(1);
	       			mcmRunBaseinfoDAO.updateRunInfo(mcmRunBaseinfo,projectId);
	       			//执行计划用例的状态变化
	       			runListDAO.batchUpCaseRunState(caseList,projectId,caseState);
       			}else{
	       			returnJson.put("flag",false);
					returnJson.put("errorInfo","case_not_exist");
		       	}
       		}else{
       			returnJson.put("flag",false);
				returnJson.put("errorInfo","case_not_exist");
       		}
       	} catch (Exception ex) {
   			log.error(ex.getMessage());
   			returnJson.put("flag",false);
   		    returnJson.put("errorInfo","update_Case_false");
   		}
   		return returnJson;
       }
    

    
    /**
     * Returns the run's counters as not, success and fail, read from indices 0, 1 and 2 of the
     * DAO's array.
     */
    public JSONObject getRunInfo(JSONObject param) {
    	JSONObject returnJson=new JSONObject();
    	returnJson.put("flag", true);
    	String runId=param.getString("runId");
    	Integer projectId=param.getInt("projectId");
    	try{
    		int[] caseInfo=runListDAO.getRunInfo(runId,projectId);
    	    returnJson.put("not", caseInfo[0]);
    		returnJson.put("success", caseInfo[1]);
    		returnJson.put("fail", caseInfo[2]);
    	}catch(Exception ex){
    		log.error(ex.getMessage());
    		returnJson.put("flag", false);
    	}
		return returnJson;
    }
   
    /**
     * Passes the sort map and the project id, as a string, straight to the DAO.
     */
    public List sortByRunList(Map map,String projectId){
    	return mcmRunBaseinfoDAO.sortRunList(map,projectId);
    }
    
    public JSONObject getMcmCaseFileById1(JSONObject paramObj) throws Exception {
    	Integer projectId=0;
		JSONObject returnObj = new JSONObject();
		McmCaseFile mcmCaseFile= this.runListDAO.getMcmCaseFileById(paramObj.getInt("fileId"),projectId);
		if(mcmCaseFile == null){
			return null;
		}
		return returnObj;
	}
    /**
 	 * 添加测试用例的附件
 	 * @param paramObj 
 	 * @return json
 	 */
 	public JSONObject addMcmCaseFile(JSONObject paramObj )throws Exception {
 		McmCaseFile mcmCaseFile = new McmCaseFile();
 		Integer projectId = paramObj.getInt("projectId");
 		mcmCaseFile.setCaseId(paramObj.getString("caseId"));
 		mcmCaseFile.setFileStr(paramObj.getString("fileName"));    //setFileName
 		// The server string joins timePath and filePath with an underscore, e.g. "t1" and "dir"
 		// give "t1_dir", the form that getRunCaseFileArray splits again.
 		mcmCaseFile.setServerStr(new StringBuilder(String.valueOf(paramObj.getString("timePath"))).append("_").append(paramObj.getString("filePath")).toString());  //setFilePath
 		runListDAO.addMcmCaseFile(mcmCaseFile,projectId);
 		// fileId is read back from the bean after the DAO call and added to the request object,
 		// which is itself returned.
 		paramObj.put("fileId", mcmCaseFile.getFileId());
 		return paramObj;
 	}
 
 	public JSONObject upMcmCaseFile1(JSONObject paramObj )throws Exception {
 		Integer projectId = 0;
 		McmCaseFile mcmCaseFile = new McmCaseFile();
 		mcmCaseFile.setFileId(paramObj.getInt("fileId"));
 		mcmCaseFile.setFileStr(paramObj.getString("fileName"));    //setFileName
 		mcmCaseFile.setServerStr(paramObj.getString("filePath"));  //setFilePath
 		runListDAO.upMcmCaseFile(mcmCaseFile,projectId);
 		return null;
 	}
 	
 	/**
 	 * 删除附件
 	 * @param paramObj
 	 * @return
 	 * @throws Exception
 	 */
 	public JSONObject delMcmCaseFile(JSONObject paramObj) throws Exception {
 		McmCaseFile mcmCaseFile = new McmCaseFile();
 		paramObj.getInt("fileId");
 		mcmCaseFile.setFileId(paramObj.getInt("fileId"));
 		mcmCaseFile.setFileStr(paramObj.getString("fileName"));    //setFileName
 		mcmCaseFile.setServerStr(paramObj.getString("filePath"));  //setFilePath
 		// When filePath names a directory, its direct entries are deleted first and then the
 		// directory itself. For a plain file, listFiles returns null and only the file is deleted.
 		// File.delete signals failure by returning false, not by throwing, so the database row is
 		// removed in either case.
 		File file=new File(paramObj.getString("filePath"));
 		Integer projectId=paramObj.getInt("projectId");
 		if(file.exists()){
 		    File[] childrenFile=file.listFiles();
 		    if(childrenFile!=null){
 		        for(int i=0;i<childrenFile.length;i++){
 		            childrenFile[i].delete();
 		        }
 		    }
 		    file.delete();
 		}
 		runListDAO.delMcmCaseFile(mcmCaseFile,projectId);
 		return null;
 	}  	
 	
// 1、查询用例分组 2、执行用例分组下的用例 3、用例的执行状态、执行人等信息
 	public JSONObject queryExecuteCaseGroup(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			String runId = param.getString("runId");
   			Integer projectId = param.getInt("projectId");
   			// Passes 0 and -1 to get the unassigned case tiers; the assigned variant below passes
   			// 1 and a real state. The tiers are then turned into the group tree, and the project's
   			// users are added.
   			List<String> tierList = caseBaseinfoDAO.getCaseTierByExecuteCase(runId,0,-1,projectId);//获取未分配的分组
   			JSONArray jsonArr = getCaseGroupArray(tierList,projectId);
   			returnJson.put("returnInfo",jsonArr);
   			returnJson.put("userList",accountDAO.getAllUser(projectId));
   		} catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);          
   		}
   		return returnJson;
 	}
 	
 	/**
 	 * Same tree as queryExecuteCaseGroup, but for cases already assigned, filtered by the given
 	 * caseState, and without the user list.
 	 */
 	public JSONObject queryAssignedCaseGroup(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			String runId = param.getString("runId");
   			Integer projectId = param.getInt("projectId");
   			Integer caseState = param.getInt("caseState");
   			List<String> tierList = caseBaseinfoDAO.getCaseTierByExecuteCase(runId,1,caseState,projectId); //已分配分组信息
   			JSONArray jsonArr = getCaseGroupArray(tierList,projectId);
   			returnJson.put("returnInfo",jsonArr);
   		} catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);          
   		}
   		return returnJson;
 	}
 	
 	
 	/**
 	 * Builds the group tree leading to the given case tiers. A tier is read as a chain of
 	 * three-character segments: dropping the last segment of a case tier gives its parent group,
 	 * and every prefix of that parent goes into tierSet, so all ancestor groups come back from one
 	 * getTier query. For "001002003" the parent is "001002", and "001" and "001002" are collected.
 	 * existTierMap marks the parents that directly hold listed cases; its values are never read.
 	 */
 	private JSONArray getCaseGroupArray(List<String> tierList,Integer projectId) throws SQLException{
 		ITestCaseExtendDAO caseExtendDao =  FlexDAOFactory.getInstance().getTestCaseExtendDAO();
 		Map<String, Object> existTierMap = new HashMap<String, Object>();
 		Set<String> tierSet = new HashSet<String>();
 		int tierLen = 0;
 		for(String tier : tierList){
 			// A tier shorter than three characters makes tierLen negative and substring throw. A
 			// tier of exactly three characters gives an empty parent and no prefixes.
 			tierLen = tier.length() - 3;
 			String tmpTier = tier.substring(0,tierLen);
 			if(!existTierMap.containsKey(tmpTier)){
 				existTierMap.put(tmpTier, -1);
 			}else{
 				// A parent already seen has had its prefixes collected, so the next tier is taken.
 				continue;
 			}
 			// 根据分组的tier向上查询fid
 			for(int i=1,len=3;len<=tierLen;len=i*3){
 				// len runs 3, 6, 9 and so on while it fits the parent's length: i is raised after
 				// each add, and len is recomputed as i*3.
 				tierSet.add(tmpTier.substring(0,len));
 				i++;
 			}
 		}
 		
 		// 根据tier集合批量查询分组
 		List<Allcase> groupList = caseExtendDao.getTier(tierSet,projectId);
 		JSONArray jsonArr = new JSONArray();
 		JSONObject json;
 		for(Allcase group : groupList){
 			json = new JSONObject();
 			json.put("group", group.getName());
 			json.put("level", 0);
 			json.put("id", group.getPkId());
 			if(existTierMap.containsKey(group.getTier())) {
 				json.put("childexist", 1);
 			}else{
 				json.put("childexist", 0);
 			}
 			json.put("children",getCaseChildren(group,existTierMap));
 			jsonArr.add(json);
 		}
 		//加入一个无原型的分组
 		json = new JSONObject();
		// A fixed extra node with id 0 and childexist 1 is always appended last, for cases whose
		// group no longer exists. It has no children key.
		json.put("group", "无效节点(原型已被删除)");
		json.put("level", 0);
		json.put("id", 0);
		json.put("childexist", 1);
		jsonArr.add(json);
 		return jsonArr;
 	}

 	/**
 	 * Returns null, not an empty array, when a group has no child list. Children without a tier
 	 * are skipped.
 	 */
 	private JSONArray getCaseChildren(Allcase group,Map<String, Object> existTierMap){
 		List<Allcase> children = group.getChildren();
 		if(children == null) return null;
 		JSONArray jsonArr = new JSONArray();
 		
 		for(Allcase acase : children){
 			if(acase.getTier() == null) continue;
 			jsonArr.add(getCaseChild(acase,existTierMap));
 		}
 		return jsonArr;
 	}
 	
 	/**
 	 * Only group entries, those with no case name, are filled in and recursed into. A case entry
 	 * comes back as an empty object, which getCaseChildren still adds to its array.
 	 */
 	private JSONObject getCaseChild(Allcase acase,Map<String, Object> existTierMap){
 		JSONObject json = new JSONObject();
 		if(acase.getCaseName() == null){ // 不是用例，是用例分组
 			json.put("group", acase.getName());
 			json.put("level", 0);
 			json.put("id", acase.getPkId());
 			if(existTierMap.containsKey(acase.getTier())){
 				json.put("childexist", 1);
 			}else{
 				json.put("childexist", 0);
 			}
 			json.put("children",getCaseChildren(acase,existTierMap));
 		}
 		return json;
 	}
 	
 	/**
 	 * Lists the unassigned cases directly under one group of a run, using the same 0 and -1
 	 * arguments as queryExecuteCaseGroup.
 	 */
 	public JSONObject getExecuteCaseByGroupId(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			String runId = param.getString("runId");
   			Integer projectId = param.getInt("projectId");
   			Integer parentId = param.getInt("parentId");
			List<McmCaseBaseinfo> caseList = caseBaseinfoDAO.getExecuteCaseByGroupId(parentId,0,runId,-1,projectId);
			JSONArray jsonArr = new JSONArray();
			JSONObject json;
			for(McmCaseBaseinfo caseInfo : caseList){
				json = new JSONObject();
				json.put("caseId", caseInfo.getCaseId());
				json.put("caseName", caseInfo.getCaseName());
				json.put("parentId", caseInfo.getParentId());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo",jsonArr);
   		} catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);
   		}
   		return returnJson;
 	}
 	
 	/**
 	 * Has no catch, so DAO failures and missing idArr or projectId keys propagate to the caller.
 	 * The result holds only returnArr, with no flag.
 	 */
 	public JSONObject loadNotSateCount(JSONObject param)throws Exception{
 		JSONObject returnObj = new JSONObject();
 		returnObj.put("returnArr", runListDAO.loadNotSateCount(param.getJSONArray("idArr"),param.getInt("projectId")));
		return returnObj;
	}
 	
 	/**
 	 * Assigned counterpart of getExecuteCaseByGroupId: it passes 1 and caseState, and adds each
 	 * case's state and executor, with an empty string when the executor is missing.
 	 */
 	public JSONObject getAssignedCaseByGroupId(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			String runId = param.getString("runId");
   			Integer projectId = param.getInt("projectId");
   			Integer parentId = param.getInt("parentId");
   			Integer caseState = param.getInt("caseState");
			List<McmCaseBaseinfo> caseList = caseBaseinfoDAO.getExecuteCaseByGroupId(parentId,1,runId,caseState,projectId);
			JSONArray jsonArr = new JSONArray();
			JSONObject json;
			for(McmCaseBaseinfo caseInfo : caseList){
				json = new JSONObject();
				json.put("caseId", caseInfo.getCaseId());
				json.put("caseName", caseInfo.getCaseName());
				json.put("parentId", caseInfo.getParentId());
				json.put("runState", caseInfo.getCaseState());
				if(caseInfo.getCaseUserName() == null){
					json.put("caseUserName", "");
				}else{
					json.put("caseUserName", caseInfo.getCaseUserName());
				}
				jsonArr.add(json);
			}
			returnJson.put("returnInfo",jsonArr);
   		} catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);
   		}
   		return returnJson;
 	}
 	
 	
 	
 	/**
 	 * Builds the group tree for a run's cases filtered by executor and run state, through the same
 	 * getCaseGroupArray used by the assignment views.
 	 */
 	public JSONObject queryCaseGroup(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			String runId = param.getString("runId");
   			Integer projectId = param.getInt("projectId");
   			Integer runState = param.getInt("runState");
   			String executeUser = param.getString("executeUser");
   			List<String> tierList = caseBaseinfoDAO.queryCaseGroup(executeUser,runState,runId,projectId);
   			JSONArray jsonArr = getCaseGroupArray(tierList,projectId);
   			returnJson.put("returnInfo",jsonArr);
   			returnJson.put("returnInfo",jsonArr);
   		} catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);          
   		}
   		return returnJson;
 	}
 	
  	/**
  	 * Flat list of the cases matching the same executor, state and run filters as queryCaseGroup,
  	 * with state and executor for each.
  	 */
  	public JSONObject queryCaseList(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			String runId = param.getString("runId");
   			Integer projectId = param.getInt("projectId");
   			Integer runState = param.getInt("runState");
   			String executeUser = param.getString("executeUser");
   			List<McmCaseBaseinfo> caseList = caseBaseinfoDAO.queryCaseList(executeUser,runState,runId,projectId);
   			JSONArray jsonArr = new JSONArray();
			JSONObject json;
			for(McmCaseBaseinfo caseInfo : caseList){
				json = new JSONObject();
				json.put("caseId", caseInfo.getCaseId());
				json.put("caseName", caseInfo.getCaseName());
				json.put("parentId", caseInfo.getParentId());
				json.put("runState", caseInfo.getCaseState());
				if(caseInfo.getCaseUserName() == null){
					json.put("caseUserName", "");
				}else{
					json.put("caseUserName", caseInfo.getCaseUserName());
				}
				jsonArr.add(json);
			}
			returnJson.put("returnInfo",jsonArr);
   		} catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);          
   		}
   		return returnJson;
 	}
 	
 	/**
 	 * Loads one run case with its attributes, attachments, steps and IO data. The IO data table is
 	 * the case's demandId, whereas updateCaseBaseinfo takes the table name from the caller.
 	 */
 	public JSONObject getRuncaseById(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			String runId = param.getString("runId");
   			String caseId = param.getString("caseId");
   			Integer type = param.getInt("type");//1为数据详情的下一条，0 为用例列表中进入数据详情
   			Integer projectId = param.getInt("projectId");
   			Integer runState = param.getInt("runState");
   			String executeUser = param.getString("executeUser");
   			if(type == 1){// 获取下一条
   				// The next case is looked up in the executor's list for the given state, starting
   				// after the current caseId. An empty id from the DAO means there is none, and the
   				// method returns flag false with a message.
   				caseId = runListDAO.getNextRunCaseId(executeUser,runState,projectId,caseId);
   				if("".equals(caseId)){
   				  returnJson.put("flag",false);
   				  returnJson.put("errorInfo","已经是最后一条执行用例！");
   				  return returnJson;
   				}
   			}
   			McmCaseBaseinfo mcase = runListDAO.getRunCaseInfoById(projectId,caseId);
   			List<String[]> valueList=caseDao.getCaseAttributesValues(4,projectId,mcase.getCaseSourceId());
 			returnJson.put("caseInfo",mcase);
 			returnJson.put("attribute",valueList);
   			returnJson.put("fileList", getRunCaseFileArray(caseId,projectId));//获取用例的相关附件
			returnJson.put("stepList", getRunCaseStepArray(caseId,projectId));//获取用例的执行步骤
			returnJson.put("dataList", getIoDataArray(mcase.getDemandId(),projectId));//获取用例的IO data
   		} catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);          
   		}
   		return returnJson;
 	}
 	
 //删除运行计划的用例数据
 	public JSONObject deleteRunCase(JSONObject param){
 		JSONObject returnJson = new JSONObject();
   		returnJson.put("flag",true);
   		try {
   			// deleteIdStr is a comma-separated list turned into an OR-joined case_id filter, e.g.
   			// "a,b" gives " case_id = 'a' or case_id = 'b'". Spaces are not trimmed, so "a, b"
   			// matches the id " b", and an empty string yields the single clause case_id = ''.
   			String deleteIdStr  = param.getString("deleteIdStr");
   			Integer projectId = param.getInt("projectId");
   			String[] deleteIdStrArr = deleteIdStr.split(",");//执行用例的想要删除的Id
   			StringBuffer sb=new StringBuffer();
	    	for(int i = 0;i < deleteIdStrArr.length;i ++){
	    		if(i > 0){
	    			sb.append(" or");
	    		}
	    		// 单引号转义，防止SQL注入
	    		sb.append(" case_id = '").append(deleteIdStrArr[i].replace("'", "''")).append("'");
	    	}
   			runListDAO.deleteRunCase(sb.toString(),projectId);
   		}catch (Exception ex) {
   			ex.printStackTrace();
   			returnJson.put("flag",false);
   		}
   		return returnJson;
 	}
 	
 	public static void main(String[] args) {
    	String ss="委托成功，合同号:[41]";
    	// The sample string has 13 characters, so substring(10, 12) keeps the two characters
    	// inside the brackets, "41", which parseInt turns into 41.
    	String ss1 = ss.substring(10,ss.length()-1);
    	System.out.println(ss1);
    	Integer.valueOf(Integer.parseInt(ss1));
	}  
 	
}
