/*
 * Runs one test set on behalf of a page. The caller fills in run parameters through setters: name,
 * description, plan, user IP, test set and selected work lines. It then calls sorcing and
 * startRun, which pass them to a RunStatePane created in the constructor. Control and statistics
 * calls are forwarded through that pane's run state. addPageListener starts a background watchdog.
 * The page must keep resetting pageClosed to false through setPageClosed, or the watchdog stops
 * the run.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IPlanDAO;
import com.ralrivo.tc.testcase.TestSet;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ETCExecutor {
	static Logger logger = Logger.getLogger(ETCExecutor.class);
	public int count = 0;
	private String runName;
	private String runDesc;
	private String planName;
	private String userName;
	private String userIp;
	private Integer projectID;
	private TestSet testSet;
	private RunStatePane psp;
	private String path;
	private boolean restoreDataPool;
	
	/**
	 * Starts empty and setPlanCycleId ignores null, so this is never null.
	 */
	private String planCycleId = "";
	
	private IPlanDAO planDao = DSDAOFactory.getInstance().getPlanDAO();
	/**
	 * 传入的工作单元
	 */
	private WLInfo[] selectedInfos = null;
	
	/**
	 * The pane gets this executor as its owner. The cached pool is used only to run page
	 * watchdogs.
	 */
	public ETCExecutor()
    {
		psp = new RunStatePane(this);
		esrun = Executors.newCachedThreadPool();
    }

    /**
     * The user IP reaches the pane only here; startRun passes the test set again but not the IP.
     */
    public void sorcing()
    {
		psp.setUserIp(userIp);
        psp.setSetToRun(testSet);
    }

    /**
     * The test set is set again so that a setTestSet made after sorcing is still the one run.
     */
    public void startRun()
        throws Exception
    {
		psp.setSetToRun(testSet);
		psp.start(runName, runDesc, planName, selectedInfos);
    }

    /**
     * Only releases resources through the run state; it does not suspend or stop the run.
     */
    public void cancelRun()
    {
    	psp.getRunState().releaseResources();
    }

    public void cancelOtherRun()
    {
    }

    public void suspendRun()
    {
    	psp.getRunState().suspendRun();
    }

    /**
     * Suspends first, then stops, so the runner is paused before the stop request reaches it.
     */
    public void stopRun()
    {
    	suspendRun();
    	psp.getRunState().stopRun();
    }

    public void resume()
        throws Exception
    {
    	psp.getRunState().resume();
    }

    /**
     * Asks the set runner held by the run state, while getRunnerState asks the run state itself.
     */
    public int getState()
    {
    	return getPsp().getRunState().getSetRunner().getState();
    }

    public int getTotalCom()
    {
        return getPsp().getRunState().getTotalCom();
    }

    public int getTotalCase()
    {
        return getPsp().getRunState().getTotalCase();
    }

    public int getFailedCom()
    {
        return getPsp().getRunState().getFailedCom();
    }

    public int getFailedCase()
    {
        return getPsp().getRunState().getFailedCase();
    }

    public int getSuccessCom()
    {
    	return getPsp().getRunState().getSuccessCom();
    }

    public int getSuccessCase()
    {
        return getPsp().getRunState().getSuccessCase();
    }

    public String getRunningLog()
    {
        return getPsp().getRunState().getRunningLog();
    }

    public long getRestTime()
    {
    	return getPsp().getRunState().getRestTime();
    }

    public String getRunTimer()
    {
    	return getPsp().getRunState().getRunTimer();
    }

    public String getRestTimer()
    {
    	return getPsp().getRunState().getRestTimer();
    }

    public String getStartTimer()
    {
    	return getPsp().getRunState().getStartTimer();
    }

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getRunDesc() {
		return runDesc;
	}

	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public Integer getProjectID() {
		return projectID;
	}

	public void setProjectID(Integer projectID) {
		this.projectID = projectID;
	}


	/** 
	 * 获取运行状态
	 */
	public int getRunnerState() {
		return psp.getRunState().getRunnerState();
	}

	public TestSet getTestSet() {
		return testSet;
	}

	public void setTestSet(TestSet testSet) {
		this.testSet = testSet;
	}

	public RunStatePane getPsp() {
		return psp;
	}

	public void setPsp(RunStatePane psp) {
		this.psp = psp;
	}

    /**
     * Ignores the userName field; the name comes from the test set, or is null when none is set.
     */
    public String getUserName() {
    	if(testSet==null)
    		return null;
    	else
    		return testSet.getUser();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public IPlanDAO getPlanDao() {
		return planDao;
	}

	public List<String> findAvailableIps() {
		return psp.findAvailableIps();
	}

	public Vector<WLInfo> getWLInfos(String[] ips) {
		return psp.getWLInfos(ips);
	}

	public boolean isRunned(){
		return psp.isRunned();
	}

	public WLInfo[] getSelectedInfos() {
		return selectedInfos;
	}

	public void setSelectedInfos(WLInfo[] selectedInfos) {
		this.selectedInfos = selectedInfos;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isRestoreDataPool() {
		return restoreDataPool;
	}

	public void setRestoreDataPool(boolean restoreDataPool) {
		this.restoreDataPool = restoreDataPool;
	}

	public String getPlanCycleId() {
		return planCycleId;
	}

	/**
	 * Null is ignored, so the last non-null value stays.
	 */
	public void setPlanCycleId(String planCycleId) {
		if(planCycleId!=null)
			this.planCycleId = planCycleId;
	}

	public boolean isPageClosed() {
		return pageClosed;
	}

	public void setPageClosed(boolean pageClosed) {
		this.pageClosed = pageClosed;
	}
	
	/**
	 * Heartbeat flag: the watchdog sets it to true each cycle, and the page must set it back to
	 * false to keep the run alive.
	 */
	private boolean pageClosed = false;
	ExecutorService esrun = null;
	/**
	 * Every call submits another watchdog, so calling it twice starts two threads.
	 */
	public void addPageListener(){
		esrun.execute(new PageCloseLisener());
	}
	// Stops the run once the page stops resetting pageClosed between checks
	private class PageCloseLisener implements Runnable{

		/**
		 * Leaves a finished run alone: it suspends and stops only when the state is neither
		 * STATE_FAILED nor STATE_SUCCESS.
		 */
		private void stopRun(){
			int state = psp.getRunState().getRunnerState();
			psp.getRunState().getSetRunner();
			if(state!=ITCRunner.STATE_FAILED)
				{
				state = psp.getRunState().getRunnerState();
				psp.getRunState().getSetRunner();
				if(state!=ITCRunner.STATE_SUCCESS){
					psp.getRunState().suspendRun();
					psp.getRunState().stopRun();
				}
			}
		}
		
		/**
		 * Example: the flag is set at 0 s and the page resets it at 4 s, so the check at 10 s
		 * loops again. If no reset comes within a 10 s sleep, the loop ends and stopRun runs.
		 */
		public void run() {
			while(!pageClosed){
				pageClosed = true;
				logger.info(".......页面监控中");

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop goes on to its next check.
					e.printStackTrace();
				}
			}
			stopRun();
		}

	}
}
