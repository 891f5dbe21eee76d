/*
 * Runs one work line on its own thread: it repeatedly asks the ComRepository for a queue of
 * components, executes each component through the work line, and reports every result back to the
 * repository. A queue that belongs to a different role first runs the current role's leave
 * component and then the new queue's enter component, so at most one role and user are held at a
 * time. common_state is shared between run() and the interrupt, suspend and resume callers: 1 is
 * running, 2 is paused and 3 is interrupted. Pausing threads block on stateObject until resume or
 * interrupt notifies them.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.IWorkLine;
import com.ralrivo.tc.tester.RunnerResource;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.BufferUnderflowException;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.log4j.Logger;

public class WLExecutor extends WLInfo implements Runnable {

	/**
	 * Keys of the map returned by parseWorklineName.
	 */
	public final static int PARAM_WORKLINE_IP = 1;

	public final static int PARAM_WORKLINE_USER = 2;

	public final static int PARAM_WORKLINE_TYPE = 3;

	private Logger logger = Logger.getLogger(WLExecutor.class);

	// 运行该工作线的TC运行器
	private TCRunner tcRunner = null;

	private String ip;

	private String userName;

	private Integer wLType;

	private ComRepository comRepository;

	private RunnerResource runnerResource;

	private int common_state = 0;

	private ComQueue comQueue;

	/**
	 * Monitor that paused loops wait on and that resume and interrupt notify.
	 */
	private final Object stateObject = new Object();

	private Thread runningThread = null;

	private final IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

	// 按下划线拆分工作线名称，取出第二、三、四段
	public static Map<Integer, String> parseWorklineName(String workLineName) {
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

	public WLExecutor(IWorkLine workLine, TCRunner tcRunner,
			ComRepository comRepository, RunnerResource runnerResource)
			throws Exception {
		// 判断参数合法性
		if (null == tcRunner) {
			workLine.setState(1);
			throw new Exception("tcRunner can NOT be null");
		}
		if (null == comRepository) {
			workLine.setState(1);
			throw new Exception("comRepository can NOT be null");
		}
		if (null == runnerResource) {
			workLine.setState(1);
			throw new Exception("runnerResource can NOT be null");
		}

		this.common_state = 0;
		this.workLine = workLine;
		this.comRepository = comRepository;
		this.runnerResource = runnerResource;
		this.tcRunner = tcRunner;
		this.role = "";
		this.user = "";
		this.fullName = workLine.getName();
		// Example: "A_host_my_tester_7_3" splits into six parts, giving host "host", wlIndex 3 and
		// testerName "my_tester"; the part before the index is skipped.
		String[] nameParts = this.fullName.split("_");
		this.host = nameParts[1];
		this.type = workLine.getType();
		int len = nameParts.length;
		this.wlIndex = Integer.parseInt(nameParts[len - 1]);
		this.testerName = "";
		// Joins parts 2 to length-3 with "_", so tester names that contain underscores are
		// rebuilt.
		for (int i = 2; i < nameParts.length - 2; i++) {
			this.testerName += nameParts[i];
			if (i < nameParts.length - 3) {
				this.testerName += "_";
			}
		}
		// Role and user start empty, so the first queue with a non-empty role always goes through
		// the enter-role step in runComQueue.
		comQueue = new ComQueue();
		comQueue.setWlType(this.type);
		comQueue.setRole(this.role);
		comQueue.setUser(this.user);
		logger.debug("WL准备就绪：type[" + type + "] role[" + role + "] user["
				+ user + "]");
	}

	public void run() {
		this.common_state = 1;
		// Loops until interrupt sets state 3 or the repository returns no queue.
		while(this.common_state == 1 || this.common_state == 2) {
			try {
				// 处于暂停状态，等待唤醒信号
				if(this.common_state == 2){
					synchronized(this.stateObject) {
						this.stateObject.wait();
					}
				}
				// 被唤醒时如果已经不是运行状态，中断运行
				if(this.common_state != 1) {
					break;
				}
				ComQueue cq = this.comRepository
						.getComToRun(comQueue);
				if(cq == null) {
					break;
				}
				this.runComQueue(cq);
			} catch (Exception e) {
				// A BufferUnderflowException comes from a remove timing out after
				// TCConfig.getWLMaxIdle() and retries at once; any other failure waits 10 seconds
				// first.
				if(!(e instanceof BufferUnderflowException)) {
					try {
						Thread.sleep(10000);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			//判断是否空闲状态，如果是则回收角色、用户资源
			this.resotreRunInfo();
		}
		// Always releases the held role and user before the thread finishes.
		this.role = "";
		this.user = "";
		this.workLine.setUser("", "");
		this.comQueue.setUserUsed(true);
		this.comRepository.recycleUser(this.comQueue, true);
		this.stopped();
	}
	
	private void resotreRunInfo() {
		//判断是否空闲状态，如果是则回收角色、用户资源
		if (!this.comRepository.isReadyComsExistData()) {
			this.role = "";
			this.user = "";
			this.workLine.setUser("", "");
			this.comQueue.setUserUsed(true);
			this.comQueue.setRole("");
			this.comRepository.recycleUser(this.comQueue, true);
		}
	}

	/**
	 * Keeps taking components until the end marker (an empty-name node, such as the one interrupt
	 * adds) returns allSuccess, or until a remove timeout throws BufferUnderflowException to
	 * run(). It returns false as soon as the state is no longer running or paused.
	 */
	private boolean runComs(BlockingBuffer comsToRun) throws Exception {
		boolean allSuccess = true;
		ComponentTreeNode ctn = null;
		while(true) {
			ctn = (ComponentTreeNode) comsToRun
					.remove(TCConfig.getWLMaxIdle());
			logger.debug("获得组件：[" + ctn.getFullName()
					+ "]>>>>>>>>>>>>>>>>>>>>");
			if (null == ctn || ctn.getName().equals("")) {
				return allSuccess;
			}
			if(this.common_state != 1 && this.common_state != 2) {
				return false;
			}
			int state = 2;
			try {
				//处于暂停状态，等待唤醒信号
				if(this.common_state == 2) {
					synchronized(this.stateObject) {
						this.stateObject.wait();
					}
				}
				this.comRepository.getDataFromDatapool(ctn);
				this.comRepository.getCaseData(ctn);
				//更改父节点State值
				this.changeParentState(ctn);
				ctn.setState(1);
				ctn.setStartRun(new Date(System.currentTimeMillis()));
				this.tcRunner.fireCaseStartedEvent(ctn);
				//执行用例
				state = this.workLine.executeCase(this.runnerResource.translateCase(ctn), ctn.getData());
				this.runnedComs.add(ctn.getFullName());
				// State 3 means the case failed; the repository restores the data the case had
				// taken.
				if (state == 3) {
					allSuccess = false;
					this.comRepository.restoreDataWhenCaseRunFail(ctn);
				}
				this.logger.info("组件：[" + ctn.getFullName()
						+ "]运行完毕>>>>>>>>>>>>>>>>>>>>");
				System.out.println("name:" + ctn.getName() + "\nfullName:" + ctn.getFullName());
				this.comRepository.setCaseData(ctn);
			} catch (Exception e) {
				e.printStackTrace();
				state = 3;
				allSuccess = false;
			}
			// 处理组件执行结果
			this.comRepository.processFinishedCom(ctn, state);
		}
	}

	/**
	 * Walks every ancestor set and switches any in state 5 to 1, stamping the start time and
	 * firing the start event once per set.
	 */
	private void changeParentState(ComponentTreeNode ctn) {
		TestSet ts = ctn.getACParent();
		while (ts != null) {
			if (ts.getState() == 5) {
				ts.setState(1);
				ts.setStartRun(new Date(System.currentTimeMillis()));
				this.tcRunner.fireCaseStartedEvent(ts);
			}
			ts = ts.getACParent();
		}
	}

	/**
	 * Runs exactly one component from the buffer, the enter or leave step of a role, and returns
	 * false when it gets the end marker or the executor has stopped.
	 */
	private boolean runRoleComs(BlockingBuffer comsToRun) throws Exception {
		boolean allSuccess = true;
		ComponentTreeNode ctn = null;
		ctn = (ComponentTreeNode) comsToRun.remove(TCConfig
				.getWLMaxIdle());
		logger.info("获得组件：[" + ctn.getFullName() + "]>>>>>>>>>>>>>>>>>>>>");
		if (null == ctn || ctn.getName().equals("")) {
			return false;
		}
		if(this.common_state != 1 && this.common_state != 2) {
			return false;
		}
		int state = 2;
		try {
			//处于暂停状态，等待唤醒信号
			if(this.common_state == 2) {
				synchronized(this.stateObject) {
					this.stateObject.wait();
				}
			}
			// 执行前将所在测试方案或测试集设为执行中
			TestSet ts = ctn.getACParent();
			while (ts != null) {
				if (ts.getState() == 5) {
					ts.setState(1);
					ts.setStartRun(new Date(System.currentTimeMillis()));
					this.tcRunner.fireCaseStartedEvent(ts);
				}
				ts = ts.getACParent();
			}
			ctn.setState(1);
			ctn.setStartRun(new Date(System.currentTimeMillis()));
			this.tcRunner.fireCaseStartedEvent(ctn);
			state = this.workLine.executeCase(this.runnerResource.translateCase(ctn), ctn.getData());
			ctn.setEndRun(new Date(System.currentTimeMillis()));
			this.runnedComs.add(ctn.getFullName());
			if (state == 3) {
				allSuccess = false;
			}
			this.logger.info("组件：[" + ctn.getFullName()
					+ "]运行完毕>>>>>>>>>>>>>>>>>>>>");
			// 处理组件执行结果
			this.comRepository.processFinishedCom(ctn, state);
		} catch (Exception e) {
			e.printStackTrace();
			state = 3;
		}
		return allSuccess;
	}

	public boolean runComQueue(ComQueue cq) throws Exception {
		// 运行组件队列
		// 如果队列所属角色不等于当前角色
		if (!cq.getRole().equals(this.role)) {
			// 如果正在占用角色
			if (!this.role.equals("")) {

				try {
					// Failures of the leave step are ignored so the role is still released.
					runRoleComs(this.comQueue.getLeaveRoleComs());
				} catch (Exception e) {
				}
				this.role = "";
				this.user = "";
				this.workLine.setUser("", "");
				this.comQueue.setUserUsed(true);
				this.comRepository.recycleUser(this.comQueue, true);
			}

			// 如果EnterRoleComs执行失败需要做处理
			if (!cq.getRole().equals("") && this.runRoleComs(cq.getEnterRoleComs()) == false) {
				BlockingBuffer comsToRun = cq.getReadyComs();
				while (comsToRun != null && comsToRun.size() > 0) {
					ComponentTreeNode ctn = (ComponentTreeNode) comsToRun
							.remove(TCConfig.getWLMaxIdle());
					this.changeParentState(ctn);
					this.comRepository.processFinishedCom(ctn, 3);
				}
				return false;
			}
			this.role = cq.getRole();
			this.user = cq.getUser();
			this.workLine.setUser(cq.getRole(), cq.getUser());
			this.comQueue = cq;
			this.comQueue.setUserUsed(true);
		}
		// False when any component failed or the run was stopped.
		return runComs(this.comQueue.getReadyComs());
	}

	/**
	 * Clears the ready buffer and adds the end marker so a runComs blocked in remove wakes and
	 * returns; a paused thread is notified so it sees state 3 and exits.
	 */
	public void interrupt() {
		int lastState = this.common_state;
		if (this.common_state == 1 || this.common_state == 2) {
			this.common_state = 3;
			if (this.comQueue.getReadyComs() != null) {
				this.comQueue.getReadyComs().removeAll(this.comQueue.getReadyComs());
				this.comQueue.getReadyComs().add(ComRepository.eoCom);
			}
			if(lastState == 2) {
				synchronized(this.stateObject) {
					this.stateObject.notifyAll();
				}
			}
		}
	}

	public void suspend() {
		// Only a running executor can be paused; other states are left as they are.
		if(this.common_state == 1) {
			this.common_state = 2;
		}
	}

	public void resume() {
		if(this.common_state == 2) {
			this.common_state = 1;
			synchronized(this.stateObject) {
				this.stateObject.notifyAll();
			}
		}
	}
	
	private void stopped() {
		this.workLine.setUser("", "");
	}

	/**
	 * State 3 counts as running: the thread may still be finishing the current component.
	 */
	public boolean isRunning() {
		if(this.common_state != 3 && this.common_state != 1 && this.common_state != 2) {
			return false;
		}
		return true;
	}

	public int getWLType() {
		return this.type;
	}

	public int getWLRunState() {
		return this.common_state;
	}
}
