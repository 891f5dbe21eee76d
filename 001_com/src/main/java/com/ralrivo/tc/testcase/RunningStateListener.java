/*
 * Callback interface through which runner progress is reported: per-case start and finish, runner
 * start, stopping and stop, and totals of runnable cases and components.
 */
package com.ralrivo.tc.testcase;

import com.ralrivo.tc.gui.TCEventListener;

/**
 * <p>Title: TC─RunningStateListener</p>
 *
 * <p>Description:测试用例事件监听器抽象结构</p>
 */
public interface RunningStateListener extends TCEventListener{

	public void caseStarted(AbstractCase acb);
	
	public void caseFinished(AbstractCase acb);
	
	public void runnerStarted();
	
	public void runnerStopped();
	
	public void runnerStopping();
	/**
	 * 通知可以运行的TestCase总数
	 * @param count 总数 
	 */
	public void totalCaseAvailable(int count);
	
	public void totalComAvailable(int count);
	
}
