/*
 * Service for manual test execution that reads and updates runs, their cases, steps, attachments
 * and logs through two DAOs. Some list queries are filtered by run id in memory after loading.
 * Case edits such as owner changes and saved states are written back through the case DAO, and
 * saving a case state also updates the owning run. runEnd closes a run by copying each case and
 * its steps into log records under a new run-log id and then deleting the live steps, cases and
 * run. Both DAOs are created with the service instance and shared by all of its methods.
 */
package com.ixvavex.manualtest.service.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDAO;
import com.ixvavex.manualtest.dao.impl.McmRunBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.form.CaseByNameForm;
import com.ixvavex.manualtest.service.inter.CaseListService;
import com.ixvavex.testcenter.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 手工执行的运行、用例、步骤、附件和日志由 Hibernate 存于中心库（项目号 0），读取时同样用 0
public class CaseListServiceimpl implements CaseListService {
	/**
	 * Used by nearly every method; showCaseLogState and findFileById call setDatabase(0) on it
	 * before querying.
	 */
	private McmCaseBaseinfoDAO caseBaseinfoDAO =  new McmCaseBaseinfoDAO();
	private McmRunBaseinfoDAO mcmRunBaseinfoDAO  = new McmRunBaseinfoDAO();

	/* (non-Javadoc)
	 * @see com.ixvavex.manualtest.service.inter.CaseListService#getCaseListByRunID(java.lang.String)
	 */
	public List getCaseListByRunID(String runID) {
		return caseBaseinfoDAO.findByRunID(runID,0);
	}
	
	
	/**
	 * Loads every case matching the property map, then keeps only those whose run's id equals
	 * runid, in the DAO's order; a null runid throws NullPointerException at toString.
	 */
	public List getCaseListByAll(Map map, String runid) {
		List list = caseBaseinfoDAO.findByAllProperty(map);
		Iterator iter = list.iterator();
		ArrayList array = new ArrayList();
		while (iter.hasNext()) {
			McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo) iter.next();
			if (mcmCaseBaseinfo.getMcmRunBaseinfo().getRunId().equals(
					runid.toString())) {
				array.add(mcmCaseBaseinfo);
			}
		}
		return array;
	}
	/* (non-Javadoc)
	 * @see com.ixvavex.manualtest.service.inter.CaseListService#getSelectGroup(java.lang.String)
	 */
	public List getSelectGroup(String runid) {
		
		
		return caseBaseinfoDAO.findByGroup(runid);
	}
	/* (non-Javadoc)
	 * @see com.ixvavex.manualtest.service.inter.CaseListService#getCaseTestName(java.lang.String, java.lang.String)
	 */
	public List getCaseTestName(String caseName, String caseid) {
		
		List list = new ArrayList();
		String caseStr = caseName;
		
		// Both comma lists are split and paired by position, so names "a,b" with ids "1,2" give
		// forms (1,a) and (2,b). The id list needs at least as many entries as the name list, or
		// id[i] throws ArrayIndexOutOfBoundsException; extra ids are ignored.
		String[] name = caseStr.split(",");
		String[] id = caseid.split(",");
		for(int i=0;i<name.length;i++){
			CaseByNameForm objCaseByName = new CaseByNameForm();
			objCaseByName.setId(id[i]);
			objCaseByName.setName(name[i]);
			list.add(objCaseByName);
		}
		
		
		return list;
	}
	
	public List getUserTable(String projectID) {
		return caseBaseinfoDAO.selectProjectUserTable(projectID);
	}
	
	/**
	 * The new owner is first persisted for each comma-separated id. The caller's list is then
	 * copied so that its in-memory entries show the same owner without reloading.
	 */
	public List changeOwner(String strID,String text,List list) {
		String[] id = strID.split(",");
		Iterator iter = list.iterator();
		int i=0;
		ArrayList array = new ArrayList();
		for(i =0;i<id.length;i++){
			McmCaseBaseinfo mcmCaseBaseinfo = caseBaseinfoDAO.findById(id[i],0);
			mcmCaseBaseinfo.setCaseUserName(text);
			caseBaseinfoDAO.attachDirty(mcmCaseBaseinfo);
		}
		// Every element of the input list is kept in order; only entries whose case id appears in
		// strID get the new owner name.
		while(iter.hasNext()){
			McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo)iter.next();
			for(i =0;i<id.length;i++){
				if(mcmCaseBaseinfo.getCaseId().equals(id[i])){
					mcmCaseBaseinfo.setCaseUserName(text);
				}
			}
			array.add(mcmCaseBaseinfo);
		}
		
		return array;
	}
    
	/**
	 * Case, attachments and steps come from project 0, while the requirement text is looked up
	 * with the caller's projectId.
	 */
	public McmCaseBaseinfo updateCaseBaseinfo(int projectId, String caseId) {
		McmCaseBaseinfo mcmCaseBaseinfo = caseBaseinfoDAO.findById(caseId,0);
		mcmCaseBaseinfo.setFile(caseBaseinfoDAO.findByFile(caseId,0));
		mcmCaseBaseinfo.setSteps(caseBaseinfoDAO.findBySteps(caseId,0));
		mcmCaseBaseinfo.setReqStr(caseBaseinfoDAO.findReqByTableName(mcmCaseBaseinfo.getDemandId(),projectId));
		return mcmCaseBaseinfo;
	}
	/**
	 * Same assembly as updateCaseBaseinfo, but it starts from a log record id. The case id read
	 * from that record drives the lookups, and steps come from findLogSteps instead of
	 * findBySteps.
	 */
	public McmCaseBaseinfo showCaseLogState(int projectId, String logId) {
		caseBaseinfoDAO.setDatabase(0);
		McmCaseBaseinfo mcmCaseBaseinfo = caseBaseinfoDAO.findCaseLogInfoById(logId);
		mcmCaseBaseinfo.setFile(caseBaseinfoDAO.findByFile(mcmCaseBaseinfo.getCaseId(),0));
		mcmCaseBaseinfo.setSteps(caseBaseinfoDAO.findLogSteps(mcmCaseBaseinfo.getCaseId(),0));
		mcmCaseBaseinfo.setReqStr(caseBaseinfoDAO.findReqByTableName(mcmCaseBaseinfo.getDemandId(),projectId));
		
		return mcmCaseBaseinfo;
	}
	public McmCaseFile findFileById(String fileId, Integer projectId) {
		caseBaseinfoDAO.setDatabase(0);
		return caseBaseinfoDAO.findFileById(fileId);
	}
	
	
	/**
	 * Returns a new bug template that is not persisted here. It has category 12 and zero handler,
	 * reproducibility, priority and severity, and the caller fills in the rest.
	 */
	public BugTable returnBugTable() {
		BugTable bug = new BugTable();
		bug.setCategoryId(12);
		bug.setHandlerId(0);
		bug.setReproducibility(Short.parseShort("0"));
		bug.setPriority(Short.parseShort("0"));
		bug.setSeverity(Short.parseShort("0"));
		bug.setHandlerId(0);
		return bug;
	}
	
	/**
	 * Stores only attachment metadata: the file name, the server path and the owning case id. The
	 * result is always true, so a failure can surface only as an exception from saveFile.
	 */
	public boolean saveCaseFile(String caseId, String fileStr, String serverStr) {
		McmCaseFile objmcmCaseFile = new McmCaseFile();
		objmcmCaseFile.setFileStr(fileStr);
		objmcmCaseFile.setServerStr(serverStr);
		objmcmCaseFile.setCaseId(caseId);
		caseBaseinfoDAO.saveFile(objmcmCaseFile);
		return true;
	}
	
	/**
	 * The DAO does the removal using both the path and the id; this method always reports true.
	 */
	public boolean deleteFile(String filePath,int fileId) {
		caseBaseinfoDAO.deleteFile(filePath,fileId);
		return true;
	}
	
	/**
	 * True when any of the case's attachments has a file name exactly equal to fileName, compared
	 * case-sensitively; the scan continues through the whole list.
	 */
	public boolean findTFile(String caseId, String fileName) {
		 boolean bool = false;
		 List list = caseBaseinfoDAO.findByFile(caseId,0);
		 Iterator iter = list.iterator();
		 while(iter.hasNext()){
			
			McmCaseFile mcmCaseFile = ((McmCaseFile)iter.next());
			if(mcmCaseFile.getFileStr().equals(fileName)){
				bool=true;
			}
		 }
		return bool;
	}
	
	/**
	 * A flag of "0" stamps only the start time; any other value stamps both start and end. Every
	 * call also marks the owning run as started, with plan state 1 and the start time set to now.
	 * The user who saves is the case's executor.
	 */
	public boolean saveCaseState(String caseId, int caseState, String desc,
			String errordesc,String flag,String userName) {
			   McmCaseBaseinfo mcmCaseBaseinfo = caseBaseinfoDAO.findById(caseId,0);
			   mcmCaseBaseinfo.setCaseState(caseState);
			   mcmCaseBaseinfo.setCaseDesc(desc);
			   mcmCaseBaseinfo.setCaseErrorDesc(errordesc);
			   mcmCaseBaseinfo.setCaseUserName(userName);
			   // flag must not be null, because equals is called on it.
			   if(flag.equals("0")){
				   mcmCaseBaseinfo.setCaseStarttime(StringUtil.getNow());
			   }else {
				   mcmCaseBaseinfo.setCaseEndtime(StringUtil.getNow());
				   mcmCaseBaseinfo.setCaseStarttime(StringUtil.getNow());
			   }

			   
			caseBaseinfoDAO.saveCaseState(mcmCaseBaseinfo,0);
			
			// This runs after every case save, so the run's perform start time ends up as the time
			// of the latest save rather than the first one. For example, saves at 10:00 and 10:05
			// leave 10:05, and runEnd copies that value into the run log.
			McmRunBaseinfo mcmRunBaseinfo = mcmCaseBaseinfo.getMcmRunBaseinfo();
			
			mcmRunBaseinfo.setRunPerformStarttime(new Date());
			mcmRunBaseinfo.setPlanState(1);
			
			mcmRunBaseinfoDAO.updateRunInfo(mcmRunBaseinfo,0);


		return true;
	}
	/**
	 * Archives a run. It builds a run-log summary from the live run and DAO counts, and returns
	 * false if any case still has state 0. Otherwise it saves the log, moves each case's steps
	 * into log steps, logs and deletes each case, and finally deletes the run.
	 */
	public boolean runEnd(String runid, Integer projectId,String userName) {
		boolean bool = true;
			  try{
	        	   List list = caseBaseinfoDAO.findByRunID(runid,0);
	        	   McmRunBaseinfo mcmRunBaseinfo = mcmRunBaseinfoDAO.findByRunId(runid.toString(),0);
	        	   
	        	   McmRunLogBaseinfo mcmRunLogBaseinfo = new McmRunLogBaseinfo();
	        	   
	        	   // The fail, not-executed and success counts are queried by run id before the
	        	   // state check, but nothing is written until that check passes.
	        	   mcmRunLogBaseinfo.setRunFailNum(mcmRunBaseinfoDAO.getFailCaseG(runid));
	        	   mcmRunLogBaseinfo.setRunLogState(mcmRunBaseinfo.getPlanState());
	        	   mcmRunLogBaseinfo.setRunName(mcmRunBaseinfo.getRunName());
	        	   mcmRunLogBaseinfo.setRunNotexecNum(mcmRunBaseinfoDAO.getNoCaseG(runid));
	        	   mcmRunLogBaseinfo.setRunOwnerUname(userName);
	        	   mcmRunLogBaseinfo.setRunPlanName(mcmRunBaseinfo.getPlanRunName());
	        	   mcmRunLogBaseinfo.setRunStarttime(mcmRunBaseinfo.getRunPerformStarttime());
	        	   mcmRunLogBaseinfo.setRunEndtime(new Date());
	        	   mcmRunLogBaseinfo.setRunSuccessNum(mcmRunBaseinfoDAO.getSucessCaseG(runid));
	        	   mcmRunLogBaseinfo.setProjectId(projectId);
	        	   mcmRunLogBaseinfo.setRunDesc(mcmRunBaseinfo.getRunDesc());
	        	   mcmRunLogBaseinfo.setRunRemarks(mcmRunBaseinfo.getRunRemarks());
	        	   
	        	   Iterator iter = list.iterator();
	        	   // This check runs before any write, so a single case in state 0 leaves every
	        	   // record unchanged.
	        	   while(iter.hasNext()){
	        	    McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo)iter.next();
	        	    if(mcmCaseBaseinfo.getCaseState().intValue()==0){
	        	     return false;
	        	    }
	        	   }
				   //若所有的用例都执行过了，则将其保存到LOG表中
	        	   if(bool){
	        		   // saveRunGetID returns the id of the new run log. Each case log stores it
	        		   // twice: as the string runid and as the integer logRunBaseinfoId.
	        		   Integer logrunid = mcmRunBaseinfoDAO.saveRunGetID(mcmRunLogBaseinfo);
	        		   Iterator iter1 = list.iterator();
	        		   while(iter1.hasNext()){
	        		    McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo)iter1.next();

	   			     	List stepList = caseBaseinfoDAO.findBySteps(mcmCaseBaseinfo.getCaseId(),0);
	   			     	Iterator stepIter = stepList.iterator();
	   			     	while(stepIter.hasNext()){
	   			     	 McmCaseStepsBaseinfo mcmCaseStepsBaseinfo = (McmCaseStepsBaseinfo)stepIter.next();
	   			     	 // Each step is copied into a log step tagged with its case id and then
	   			     	 // deleted, so steps are moved rather than duplicated.
	   			     	 McmCaseLogStepsBaseinfo mcmCaseLogStepBaseinfo  = new McmCaseLogStepsBaseinfo(mcmCaseStepsBaseinfo);
	   			     	 mcmCaseLogStepBaseinfo.setCaseId(mcmCaseBaseinfo.getCaseId());
	   			     	 caseBaseinfoDAO.saveLogSteps(mcmCaseLogStepBaseinfo);
	   			     	 caseBaseinfoDAO.deleteSteps(mcmCaseStepsBaseinfo);
	   			     	}
	        		    
	        		    McmCaseLogBaseinfo mcmCaseLogBaseinfo = new McmCaseLogBaseinfo();
	        		    
	        		    mcmCaseLogBaseinfo.setRunid(String.valueOf(logrunid));
	        		    mcmCaseLogBaseinfo.setLogCaseGroupName(mcmCaseBaseinfo.getGroupName());
	        		    mcmCaseLogBaseinfo.setLogCaseName(mcmCaseBaseinfo.getCaseName());
	        		    mcmCaseLogBaseinfo.setLogCaseStarttime(mcmCaseBaseinfo.getCaseStarttime());
	        		    String version = "";
	        		    // A null case version is logged as a fixed placeholder text meaning no
	        		    // version was added.
	        		    if(mcmCaseBaseinfo.getCaseVersion()==null){
	        		     version = "未加入版本号";
	        		    }else version = mcmCaseBaseinfo.getCaseVersion();
	        		    mcmCaseLogBaseinfo.setLogCaseVersion(version);
	        		    // The case's demand id is stored in the log's table-name field.
	        		    mcmCaseLogBaseinfo.setTableName(mcmCaseBaseinfo.getDemandId());
	        		    mcmCaseLogBaseinfo.setLogRunBaseinfoId(logrunid);
	        		    mcmCaseLogBaseinfo.setLogState(mcmCaseBaseinfo.getCaseState());
	        		    mcmCaseLogBaseinfo.setLogUserName(mcmCaseBaseinfo.getCaseUserName());
	        		    mcmCaseLogBaseinfo.setLogCaseId(mcmCaseBaseinfo.getCaseId());
	        		    mcmCaseLogBaseinfo.setCaseDesc(mcmCaseBaseinfo.getCaseDesc());
	        		    mcmCaseLogBaseinfo.setCaseErrorDesc(mcmCaseBaseinfo.getCaseErrorDesc());
	        		    caseBaseinfoDAO.saveLogCase(mcmCaseLogBaseinfo,projectId);

	        		    
	        		    // A live case is deleted only after its steps and log row are saved. The
	        		    // run is deleted after the loop, once all of its cases are gone.
	        		    caseBaseinfoDAO.delete(mcmCaseBaseinfo);

	        		   }
	        		   mcmRunBaseinfoDAO.deleteRun(mcmRunBaseinfo);
	        	   }
	        	   
	        	   return bool;
	          }catch(Exception ex){
	        	   ex.printStackTrace();
	        	   return false;
	          }

	}
	public McmRunBaseinfo getRunNamePlanName(String run_id,Integer projectId) {
		
		McmRunBaseinfo mcm = null;
		// Looks up the run in project 0 whatever projectId is passed; the result is whatever the
		// DAO returns for run_id.
		mcm = mcmRunBaseinfoDAO.findByRunId(run_id,0);
		return mcm;
	}
	
	/**
	 * Like getCaseListByAll, but it uses the DAO's sorted query. Filtering keeps that order, so
	 * only runId's cases remain, still sorted.
	 */
	public List sortByCaseList(Map map, String runId) {
		 List list = caseBaseinfoDAO.sortCaseList(map);
		 ArrayList array = new ArrayList();
		 Iterator iter = list.iterator();

		while(iter.hasNext()){
		 McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo)iter.next();
		 if(mcmCaseBaseinfo.getMcmRunBaseinfo().getRunId().equals(runId)){
		  array.add(mcmCaseBaseinfo);
		 }
		}  
		return array;
	}
}
