/*
 * Placeholder runner that implements both ITCRunner and RunnerResourceEventListener without doing
 * any work. Every void method returns at once. Each query returns a fixed value: state 0, and null
 * for work-line infos, the runner resource and the available IPs.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.IWorkLine;
import com.ralrivo.tc.tester.RunnerResource;
import com.ralrivo.tc.tester.RunnerResourceEventListener;

import java.util.List;
import java.util.Vector;

public class BackTCRunner implements RunnerResourceEventListener ,ITCRunner
{
    public BackTCRunner()
    {
    }

    public void sourcingFailed(String errmsg)
    {
    }

    public void startRun(String runName, TestSet setToRun, Vector<Argument> args, String desc, boolean replaceExists)
        throws Exception
    {
    }

    public void suspend()
    {
    }

    public void stopRun(int finalState)
    {
    }

    public void addRunningStateListener(RunningStateListener rsl)
    {
    }

    public void removeRunningStateListener(RunningStateListener rsl)
    {
    }

    public int getState()
    {
        // Zero equals ITCRunner.STATE_READY, so this runner always reports itself as ready.
        return 0;
    }

    public void resume()
        throws Exception
    {
    }

    public Vector<WLInfo> getWorkLineInfos()
    {
        // Null rather than an empty vector, so callers that iterate the result must check for null
        // first.
        return null;
    }

    public RunnerResource getRunnerResource()
    {
        return null;
    }

    public void releaseResources()
    {
    }

    public void releaseOtherResources(int type)
    {
    }

    public void workLineAvalible(IWorkLine ws)
    {
    }

	public Vector<WLInfo> getWorkLineInfos(String[] selectedIps) {
		return null;
	}

	/**
	 * Null, not an empty list: no IP search is ever made.
	 */
	public List<String> findAvailableIps() {
		return null;
	}

	public void WLExecutorStartRun(WLInfo[] executorToStart) {
		
	}

	public void releaseOtherWLExecutor(WLInfo[] executorToStart) {
		
	}
}
