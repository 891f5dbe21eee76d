/*
 * Contract for a test-set runner. It starts, suspends, resumes and stops a run and reports its
 * state to listeners. It also finds available IPs, builds work-line infos for chosen IPs, starts
 * executors on the chosen work lines, and releases the rest.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunnerResource;

import java.util.List;
import java.util.Vector;

public interface ITCRunner
    {
         void startRun(String runName, TestSet setToRun, Vector<Argument> args,
                String desc, boolean replaceExists)
                     throws Exception ;

         void suspend();
         void stopRun(int state);

         void addRunningStateListener(RunningStateListener listener);
         
         void removeRunningStateListener(RunningStateListener listener);
         
         int getState();

         void resume()
             throws Exception;
         RunnerResource getRunnerResource();
         void releaseResources();
         void releaseOtherResources(int type);
         Vector<WLInfo> getWorkLineInfos(String[] selectedIps);
         List<String> findAvailableIps();
         void WLExecutorStartRun(WLInfo[] executorToStart);
         void releaseOtherWLExecutor(WLInfo[] executorToStart);
        
        
         /**
          * STATE_NOT_EXISTS has no entry in stateNames. States 0 to 4 index stateNames directly;
          * for example, STATE_SUSPENDED, which is 2, picks the third name.
          */
         int STATE_NOT_EXISTS = -1;
         int STATE_READY = 0;
         int STATE_RUNNING = 1;
         int STATE_SUSPENDED = 2;
         int STATE_SUCCESS = 3;
         int STATE_FAILED = 4;
         String[] stateNames = {
             "准备", "运行", "暂停", "成功", "失败"
         };
    }
