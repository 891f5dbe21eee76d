/*
 * Sits between ETCExecutor and RunState. It creates the RunState on first use, routes the set and
 * the control calls to it, and records whether a run was started and the message of the last
 * failed start.
 */
package com.ralrivo.tc.runner.back;

import com.ralrivo.tc.runner.WLInfo;
import com.ralrivo.tc.testcase.TestSet;

import java.util.List;
import java.util.Vector;

/**表示一个测试集运行控制面板，TestSet在程序运行后端的执行控制器
 * 
 */
public class RunStatePane {
	private TestSet setToRun=null;//等待运行的测试集合
	private String userIp;//该面板拥有者的IP地址
	private ETCExecutor executor=null;
	private RunState runState=null;
	private boolean runned=false;
	private String errorInfo="";
	
	/**
	 * @param executor
	 */
	public RunStatePane(ETCExecutor executor) {
		this.executor=executor;
	}

	/**
	 * 首先通过自己的私有生成器取得runState，再根据运行器状态开始或恢复运行
	 * @throws Exception 
	 */
	public void start(String runPlanName,String planDesc,String planName,WLInfo[] selectedInfos) throws Exception{
		boolean replaceExistsDB=false;
		try {
			// A null result means the RunState constructor failed, and the call then does nothing.
			if(getRunState()==null) return;
			// Idle or finished runners start a new run and suspended ones resume; a RUNNING runner
			// is left alone.
			if(runState.getRunnerState()==ITCRunner.STATE_FAILED||
				runState.getRunnerState()==ITCRunner.STATE_READY||
				runState.getRunnerState()==ITCRunner.STATE_SUCCESS){
					runState.startRun(runPlanName,planName,planDesc,replaceExistsDB,selectedInfos); //填入运行时名称
					// Set only after startRun returns without an exception.
					runned=true;
				} else if(runState.getRunnerState()==ITCRunner.STATE_SUSPENDED){
					runState.resume();
			}
		} catch(Exception ex){
			System.out.println("--------------------------------------------");
			System.out.println("RunstatePane这里有异常");
			System.out.println(ex.getMessage());
			System.out.println("RunStatePane.start() throws a  Exception!");
			ex.printStackTrace();
			System.out.println("--------------------------------------------");
			// Exceptions are not rethrown. After leftover resources are released, the message is
			// kept in errorInfo for getErrorInfo.
			runState.releaseOtherResources(1);
			errorInfo=ex.getMessage();
		}
	}
	/**暂停RunState的当前动作
	 */
	public void suspend(){
		// suspend, stop, cancel, getWLInfos and findAvailableIps use the field directly, so
		// getRunState or setSetToRun must have created the RunState first.
		runState.suspendRun();
	}
	
	/**停止RunState的当前动作，通常作为强制执行
	 */
	public void stop(){
		runState.suspendRun();
		runState.stopRun();
	}
	
	/**
	 * 释放运行器资源
	 */
	public void cancel(){
		runState.releaseResources();
	}
	
	/**
	 * 获得RunState实例，尚未创建时先创建
	 * @return RunState
	 */
	public RunState getRunState() {
		if(runState==null){
			try{
				// A failing constructor is only printed, which leaves runState null, so the next
				// call tries again.
				runState=new RunState(this);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return runState;
	}
	
	public boolean isRunned(){
		return runned;
	}
	/**
	 * 设置setToRun测试集合
	 * @param set TestSet
	 */
	public void setSetToRun(TestSet set){
		setToRun=set;
		if(getRunState()==null)return;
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
	
	public Vector<WLInfo> getWLInfos(String[] ips) throws Exception{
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
