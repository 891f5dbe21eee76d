/*
 * Runs the component queues handed out by ComRepository for one work line, on its own thread. run
 * asks the repository for batches that match this executor's ComQueue and passes each queue to
 * runComQueue. runComQueue first runs the leave-role component of the active role, then the new
 * queue's enter-role component, then its ready components through the work line. Once a queue
 * fails, the rest of the batch's components are reported with state 3 without running.
 * common_state is shared between run and interrupt, suspend and resume, and a suspended worker
 * waits on stateObject until it is notified.
 */
package com.ralrivo.tc.runner.back;

import com.ralrivo.tc.runner.ComQueue;
import com.ralrivo.tc.runner.WLInfo;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.IWorkLine;
import com.ralrivo.tc.tester.RunnerResource;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.BufferUnderflowException;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.log4j.Logger;

public class WLExecutor extends WLInfo implements Runnable {
	/**为用户信息时的worklineName参数个数*/
	public final static int PARAM_WORKLINE_IP = 1;
	public final static int PARAM_WORKLINE_USER = 2;
	public final static int PARAM_WORKLINE_TYPE = 3;
	
	private Logger logger = Logger.getLogger(WLExecutor.class);

	private ComRepository comRepository;
	private RunnerResource runnerResource;

	/**
	 * 公共状态
	 * 0,stopped 1,running 2,suspending 3.stopping
	 */
	private int common_state = 0;
	/**
	 * Key used to request work from the repository; runComQueue replaces it with the queue now
	 * running, so interrupt clears that queue.
	 */
	private ComQueue comQueue;
	/**
	 * 状态同步对象，pause线程时，线程阻塞在此对象上<br>
	 * 恢复运行时将其唤醒
	 */
	private final Object stateObject = new Object();
	
	private TCRunner tcRunner = null;

	/**
	 * 根据工作线程名解析出其中用户信息
	 * @param workLineName 工作线程名，格式：
	 * 			WorkLine_[ip]_[user]_[type]_[index]
	 * 			其中user,type若为空，则get操作其值后得到的长度是0而不是null
	 * @return 此型用户信息
	 */
	public static Map<Integer, String> parseWorklineName(String workLineName){
		Map<Integer, String> map_params = new HashMap<Integer, String>();
		int fstIndex = workLineName.indexOf('_');
		String strLeft = workLineName.substring(fstIndex + 1);
		int secIndex = strLeft.indexOf('_');
		map_params.put(PARAM_WORKLINE_IP, strLeft.substring(0, secIndex));
		strLeft = strLeft.substring(secIndex + 1);
		int trdIndex = strLeft.indexOf('_');
		map_params.put(PARAM_WORKLINE_USER, strLeft.substring(0, trdIndex));
		strLeft = strLeft.substring(trdIndex + 1);
		int fthIndex = strLeft.indexOf('_');
		map_params.put(PARAM_WORKLINE_TYPE, strLeft.substring(0, fthIndex));
		return map_params;
	}

	/**
	 * 构造方法(未激活)
	 * @param workLine IWorkLine 
	 * @param tcRunner TCRunner
	 * @param comRepository ComRepository
	 * @param runnerResource RunnerResource
	 * @throws Exception
	 */
	public WLExecutor(IWorkLine workLine, TCRunner tcRunner,
		ComRepository comRepository, RunnerResource runnerResource) throws Exception {
		// Each null check marks the work line with state 1 before throwing.
		if (tcRunner == null) {
			workLine.setState(1);
			throw new Exception("tcRunner can NOT be null");
		}
		if (comRepository == null) {
			workLine.setState(1);
			throw new Exception("comRepository can NOT be null");
		}if (runnerResource == null) {
			workLine.setState(1);
			throw new Exception("runnerResource can NOT be null");
		}
		common_state = 0;
		super.workLine = workLine;
		this.comRepository = comRepository;
		this.runnerResource = runnerResource;
		this.tcRunner = tcRunner;
		super.role = "";
		super.user = "";
		super.fullName = workLine.getName();
		// Segment 1 is the host and the last is the index; segments 2 to length-3 are joined with
		// '_' into testerName. "WorkLine_h_a_b_3_0" gives "a_b", and the example below gives ""
		// because the loop never runs.
		String[] ni = super.fullName.split("_");
		super.host = ni[1];
		super.type = workLine.getType();
		//最后一项是序号 List_192.168.131.145_12_0
		int len = ni.length;
		// Throws NumberFormatException if the last segment is not an integer.
		super.wlIndex = Integer.parseInt(ni[len - 1]);
		this.testerName = "";
		for (int i = 2; i < ni.length - 2; i++) {
			this.testerName += ni[i];
			if (i < ni.length - 3) {
				this.testerName += "_";
			}
		}
		// Starts with an empty role and user, so the first request is for this work line type
		// only.
		comQueue = new ComQueue();
		comQueue.setWlType(type);
		comQueue.setRole(super.role);
		comQueue.setUser(super.user);
		logger.debug("WL准备就绪："
			+"type"
			+"["
			+type
			+"] role"
			+"["
			+super.role
			+"] user"
			+"["
			+super.user
			+"]");
	}
	/**
	 * 依次取出待运行的组件队列并执行，直到没有可运行的队列或被中断
	 */
	public void run() {
		// The loop keeps going while running (1) or suspended (2); interrupt's state 3 ends it.
		common_state = 1;
		while ((common_state == 1)
			|| (common_state == 2)) {
			try {
				// Blocks until resume or interrupt calls notifyAll; the check after it exits if
				// the wake came from interrupt.
				if (common_state == 2) {
					synchronized (stateObject) {
						stateObject.wait();
					}
				}
				if(common_state != 1) break;
				Vector<ComQueue> vcCq = comRepository
						.getComToRun(this.comQueue);
				// A null or empty batch means no work is left, which ends the thread.
				if (vcCq == null || vcCq.size() == 0)
					break;
				// Becomes false after the first failing queue; every later queue in the batch is
				// drained instead of run.
				boolean runState = true;
				for (ComQueue cq : vcCq) {
					try {
						if (runState) {
							runState = this.runComQueue(cq);
						} else { // 跳过队列组件
							// Waits 5 s, then reports each remaining ready component as finished
							// with state 3, marking its ancestors started first.
							Thread.sleep(5000);
							BlockingBuffer comsToRun = cq.getReadyComs();
							while (comsToRun != null && comsToRun.size() > 0) {
								ComponentTreeNode ctn = (ComponentTreeNode) comsToRun
									.remove();
								this.changeParentState(ctn);
								comRepository.processFinishedCom(ctn, 3);
							}
						}
					} catch (BufferUnderflowException e) {
						if (!(e instanceof BufferUnderflowException)) {
							try {
								Thread.sleep(5000);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} catch (Exception e) {
						// The rethrow reaches the outer catch, which ignores it, so the rest of
						// the batch is skipped.
						e.printStackTrace();
						throw e;
					}
				}
				// Between batches the role and user are dropped, so the next request is not bound
				// to them.
				comRepository.resetReadyComs(this.comQueue);
				super.role = "";
				super.user = "";
				workLine.setUser("", "");
				comQueue.setUserUsed(true);
			} catch (Exception e) {
			}
			// Runs after every pass, including one that ended in an exception.
			resotreRunInfo();
		}
		// On exit the user goes back to the repository before stopped clears the work line's user.
		super.role = "";
		super.user = "";
		workLine.setUser("", "");
		comQueue.setUserUsed(true);
		comRepository.recycleUser(comQueue, true);
		this.stopped();
	}

	private void resotreRunInfo() {
		// Releases the role and user only when the repository has no ready components left;
		// otherwise they stay for the next batch.
		if (!comRepository.isReadyComsExistData()) {
			super.role = "";
			super.user = "";
			workLine.setUser("", "");
			comQueue.setUserUsed(true);
			comQueue.setRole("");
			comRepository.recycleUser(comQueue, true);
		}
	}
	
	/**
	 * Returns true only if no component ended with state 3 and the loop was not ended by a state
	 * change.
	 */
	private boolean runComs(BlockingBuffer comsToRun) throws Exception {
		boolean allSuccess = true;
		ComponentTreeNode ctn = null;
		while (true) { // 执行普通类型组件
			// Waits at most TCConfig.getWLMaxIdle() for each component.
			ctn = (ComponentTreeNode) comsToRun.remove(TCConfig.getWLMaxIdle());
logger.debug("获得组件："
	+"["
	+ctn.getFullName()
	+"]>>>>>>>>>>>>>>>>>>>>");
			// A null or empty-named node ends the queue.
			if (ctn == null || ctn.getName().equals(""))
				break; // 没有取到组件，测试完成
			if (common_state == 1 || common_state == 2) {
				int state = 2;
				try {
					if (common_state == 2) { // 挂起
						synchronized (stateObject) {
								stateObject.wait();
						}
					}
					// 修改上级组件运行状态(略过末层)
					this.changeParentState(ctn);
					// After one failure, each later component waits 10 s and is reported with
					// state 3 without running.
					if (allSuccess == false) {
						Thread.sleep(10000);
						comRepository.processFinishedCom(ctn, 3);
						continue;
					}
					// Case data is loaded before execution and written back by setCaseData
					// afterwards.
					comRepository.getCaseData(ctn);
					ctn.setState(1);
					ctn.setStartRun(new Date(System.currentTimeMillis()));
					tcRunner.fireCaseStartedEvent(ctn);
					// A result of 3 counts as failure and switches the remaining components to
					// skip mode.
					state = this.workLine.executeCase(
			runnerResource.translateCase(ctn), ctn
			.getData());
					
					super.runnedComs.add(ctn.getFullName());
					if(state == 3)
						allSuccess = false;					
		
							logger.info("组件：[" +
								ctn.getFullName() +
								"]运行完毕>>>>>>>>>>>>>>>>>>>>");
		System.out.println("name:" +
			ctn.getName()
			+ "\n" + "fullName:"
			+ ctn.getFullName());
				
					comRepository.setCaseData(ctn);
					comRepository.processFinishedCom(ctn, state);
				} catch (Exception e) {
					e.printStackTrace();
					state = 3;
				}
			} else {
					// Reached in state 0 or 3, so an interrupted queue returns false.
					allSuccess = false;
				break;
			}
		}
		return allSuccess;
	}
	
	private void changeParentState(ComponentTreeNode ctn) {
		// Walks up through every ancestor; only those in state 5 are switched to 1, stamped and
		// announced, so each parent starts once.
		TestSet ts = ctn.getACParent();
		while (ts != null) {
			if (ts.getState() == 5) {
				ts.setState(1);
				ts.setStartRun(new Date(System.currentTimeMillis()));
				tcRunner.fireCaseStartedEvent(ts);
			}
			ts = ts.getACParent();
		}
	}
	
	private boolean runRoleComs(BlockingBuffer comsToRun)
	throws Exception {
		boolean allSuccess = true;
		ComponentTreeNode ctn = null;
		// Takes exactly one component, the single enter or leave step of a role.
		ctn = (ComponentTreeNode) comsToRun.remove(TCConfig.getWLMaxIdle());
logger.info("获得组件："+"[" +
 	ctn.getFullName() +
	"]>>>>>>>>>>>>>>>>>>>>");
		if (ctn == null || ctn.getName().equals(""))
			return false; // 没有取到组件，测试完成
		if (common_state == 1 || common_state == 2) {
			int state = 2;
			try {
				if (common_state == 2) { // 挂起
					synchronized (stateObject) {
						stateObject.wait();
					}
				}
				// 修改上级组件运行状态(略过末层)
				TestSet ts = ctn.getACParent();
				while (ts != null) {
					if (ts.getState() == 5) {
						ts.setState(1);
						ts.setStartRun(new Date(System.currentTimeMillis()));
						tcRunner.fireCaseStartedEvent(ts);
					}
					ts = ts.getACParent();
				}
				ctn.setState(1);
				ctn.setStartRun(new Date(System.currentTimeMillis()));
				tcRunner.fireCaseStartedEvent(ctn);
				state = this.workLine.executeCase(
				runnerResource.translateCase(ctn), ctn
				.getData());
				// Unlike runComs, this path records an end time.
				ctn.setEndRun(new Date(System.currentTimeMillis()));
				super.runnedComs.add(ctn.getFullName());
				if(state == 3)
					allSuccess = false;					
	logger.info("组件：["
						+ ctn.getFullName()
						+ "]运行完毕>>>>>>>>>>>>>>>>>>>>");
				comRepository.processFinishedCom(ctn, state);
			} catch (Exception e) {
				e.printStackTrace();
				state = 3;
			}
			return allSuccess;
		} else {
			return false;
		}
	}
	
	/**
	 * @throws Exception
	 * @return 当前的队列是否运行通过
	 */
	public boolean runComQueue(ComQueue cq) throws Exception {
		// A role from the previous queue is left first, and the user is recycled; an exception
		// here returns false at once.
		if(!super.role.equals("")){
			try{
				runRoleComs(comQueue.getLeaveRoleComs());
			}catch(Exception e){
				return false;
			}			
			super.role = "";
			super.user = "";
			workLine.setUser("", "");
			comQueue.setUserUsed(true);
			comRepository.recycleUser(comQueue, true);
		}
		if(!cq.getRole().equals("")){
			// If entering the new role fails, every ready component of the queue is reported with
			// state 3 and the queue counts as failed.
			if(!runRoleComs(cq.getEnterRoleComs())){
				BlockingBuffer comsToRun = cq.getReadyComs();
				while (comsToRun != null && comsToRun.size() > 0) {
					ComponentTreeNode ctn = (ComponentTreeNode) comsToRun
						.remove();
					this.changeParentState(ctn);
					comRepository.processFinishedCom(ctn, 3);
				}
				return false;
			}	
		}
		// The queue's role and user are adopted only after entry succeeded.
		super.role = cq.getRole();
		super.user = cq.getUser();
		workLine.setUser(cq.getRole(), cq.getUser());
		this.comQueue = cq;
		comQueue.setUserUsed(true);
		return this.runComs(comQueue.getReadyComs());
	}

	/**
	 * 中断
	 */
	public void interrupt() {
		// Only acts when running or suspended.
		int lastState = common_state;
		if (common_state == 1 || common_state == 2) {
			common_state = 3;
			if (comQueue.getReadyComs() != null) {
				// Empties the ready buffer and adds eoCom, so a runComs blocked in remove gets a
				// node straight away instead of waiting out the idle timeout.
				comQueue.getReadyComs().removeAll(comQueue.getReadyComs());
				comQueue.getReadyComs().add(ComRepository.eoCom);
			}
			// A suspended worker is woken so it can see state 3 and leave.
			if(lastState == 2){
				synchronized (this.stateObject) {
					this.stateObject.notifyAll();
				}
			}
		}
	}
	/**
	 * 挂起
	 */
	public void suspend() {
		// Only moves from running to suspended; the worker pauses at its next check, not in the
		// middle of a component.
		if (common_state == 1) {
			common_state = 2;
		}
	}
	/**
	 * 继续
	 */
	public void resume() {
		if (common_state == 2) {
			common_state = 1;
			synchronized (this.stateObject) {
				this.stateObject.notifyAll();
			}
		}
	}
	/**
	 * 线程结束后的行为
	 */	
	private void stopped() {
		workLine.setUser("", "");
	}
	/**
	 * 判断工作线程是否正在运行
	 * @return 如果当前工作线程正在运行，返回true,否则返回false
	 */
	public boolean isRunning() {
		// Stopping (3) counts as running along with 1 and 2; only 0 reports false.
		return (common_state == 3
			|| common_state == 1
			|| common_state == 2);
	}

	public int getWLType() {
		return this.type;
	}

	public int getWLRunState() {
		return this.common_state;
	}
}
