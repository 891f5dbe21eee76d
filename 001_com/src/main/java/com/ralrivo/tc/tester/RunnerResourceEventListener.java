/*
 * Callback for a work line becoming available, or for the search for one failing with a message.
 */
package com.ralrivo.tc.tester;

/**
 * 测试机资源事件：发现空闲工作线，或查找工作线失败。
 */
public interface RunnerResourceEventListener {

	public void workLineAvalible(IWorkLine workLine);

	public void sourcingFailed(String msg);
}
