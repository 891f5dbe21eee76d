/*
 * Front end for starting, pausing, stopping and cancelling a test-set run: it lazily creates one
 * RunState bound to itself and forwards each request to it, while that RunState reads the project
 * ID back through getExecutor. Failures while starting are reported through errorInfo instead of
 * being thrown.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;

import java.util.List;
import java.util.Vector;

public class RunStatePane {
	private TestSet setToRun = null;
	private ETCExecutor executor = null;
	private String userIp;
	private RunState runState = null;
	private boolean runned = false;
	private String errorInfo="";

	public RunStatePane(ETCExecutor executor) {
		this.executor = executor;
	}
	
	public void start(String runPlanName, String planDesc, String planName, WLInfo[] selectedInfos)
	throws Exception{
		boolean replaceExistsDB = false;
		try {
			// If RunState construction failed, start does nothing.
			if(getRunState() == null)
				return;
			// Runner states 3, 0 and 4 begin a new run and mark the pane as having run, state 2
			// resumes, and any other state is ignored.
			if (runState.getRunnerState() == 3 
				|| runState.getRunnerState() == 0 
				|| runState.getRunnerState() == 4) {
				
				runState.startRun(runPlanName, planName, planDesc, replaceExistsDB, selectedInfos);
				runned = true;
			} else if (runState.getRunnerState() == 2)
				runState.resume();
		} catch (Exception e) {
			System.out.println("--------------------------------------------");
			System.out.println("RunstatePane这里有异常");
			System.out.println(e.getMessage());
			System.out.println("RunStatePane.start() throws a  Exception!");
			e.printStackTrace();
			System.out.println("--------------------------------------------");
			// After a failure, resources of type 1 are released and the message is kept in
			// errorInfo for the caller.
			runState.releaseOtherResources(1);
			this.errorInfo = e.getMessage();
		}
	}
	
	public void suspend() {
		runState.suspendRun();
	}
	
	public void stop() {
		// The run is suspended before it is stopped.
		runState.suspendRun();
		runState.stopRun();
	}
	
	public void cancel() {
		runState.releaseResources();
	}
	
	public RunState getRunState() {
		// Created on first use; if the constructor throws, null is returned and the next call
		// tries again.
		if(runState == null) {
			try {
				runState = new RunState(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return runState;
	}
	
	public boolean isRunned() {
		return runned;
	}

	public void setSetToRun(TestSet set) {
		this.setToRun = set;

		if(getRunState() == null)
			return;
		runState.setSet(set);
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public ETCExecutor getExecutor() {
		return executor;
	}
	
	public Vector<WLInfo> getWLInfos(String[] ips){
		return runState.getWLInfos(ips);
	}
	
	public List<String> findAvailableIps(){
		return runState.findAvailableIps();
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

}
