package com.ralrivo.tc.runner.back;

import com.ralrivo.tc.runner.WLInfo;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunnerResource;

import java.util.List;
import java.util.Vector;

/**测试集合测试器接口.
 * 
 */
public interface ITCRunner {
	/**测试不存在
	 */
	public static final int STATE_NOT_EXISTS=-1;
	/**准备好，等待运行
	 */
	public static final int STATE_READY=0;
	/**正在运行中
	 */
	public static final int STATE_RUNNING=1;
	/**暂停了
	 */
	public static final int STATE_SUSPENDED=2;
	/**成功结束
	 */
	public static final int STATE_SUCCESS=3;
	/**执行过程失败，或遭遇强制停止，或者其他错误导致了失败
	 */
	public static final int STATE_FAILED=4;
	/**状态名称数组
	 */
	public static final String[] stateNames={"准备","运行","暂停","成功","失败"};
	
	/** 开始依据TC,ARG运行过程.
	 * @param setName 测试集名称
	 * @param tc 测试集（可能包含一定的运行时上下文信息）
	 * @param arguments 命令行参数或其他要求接受的信息（Vector)
	 * @param runDesc 运行描述
	 * @param replaceExistsDB 是否强制覆写已经存在的数据库
	 * @throws Exception
	 */
	public void startRun(String setName,TestSet tc,Vector<Argument> arguments,String runDesc,boolean replaceExistsDB) throws Exception;
	
	/**暂停当前运行过程.
	 */
	public void suspend();
	
	/**
	 * 恢复当前被暂停的运行过程
	 * @throws Exception
	 */
	public void resume() throws Exception;
	
	/**停止当前运行过程.
	 * @param stopType 停止的类型
	 */
	public void stopRun(int stopType);
	
	/**需要此ITCRunner去监听事件的监听器，被放置到监听器队列.
	 * @param l 监听器对象
	 */
	public void addRunningStateListener(RunningStateListener l);
	
	/**移除那些已经失效的监听器.
	 * @param l 监听器对象
	 */
	public void removeRunningStateListener(RunningStateListener l);

	/**释放内部所有的资源
	 */
	public void releaseResources();
	
	/**释放其他资源，stopRun强制停止可能遗留的资源
	 */
	public void releaseOtherResources(int stopType);
	
	/**获得ITCRunner的状态.
	 * @return 返回状态值，以上面的状态常量为准，类型为int
	 */
	public int getState();
	/**
	 * 返回可用的IP地址列表
	 * @return List<String> 可用IP地址列表
	 */
	public List<String> findAvailableIps();
	
	/**
	 * RunState calls releaseOtherWLExecutor first and this method second, with the same selection,
	 * and only then startRun. The selection is null when none was set on the executor.
	 */
	public void WLExecutorStartRun(WLInfo[] infos);
	/**
	 * This is called before every start, including the first, so it must accept workers that were
	 * never started.
	 */
	public void releaseOtherWLExecutor(WLInfo[] infos);
	public RunnerResource getRunnerResource();
	
	/**
	 * 返回IP中能够去执行运行的worker
	 * */
	public Vector<WLInfo> getWorkLineInfos(String[] ips) throws Exception;
}
