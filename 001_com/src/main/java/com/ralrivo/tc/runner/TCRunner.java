/*
 * Coordinates a test run: startRun hands the test set to a ComRepository, each work line reported
 * through workLineAvalible becomes a WLExecutor filed under the user IP read from the RunState
 * pane, and the executors picked by WLExecutorStartRun run on a cached thread pool. The state
 * field holds 0 before any run, 1 while running, 2 while suspended and 3 or 4 once stopped, and
 * suspend, resume and the stop methods check it before acting. Run events go onto a blocking FIFO
 * buffer, and one dispatcher thread passes them in order to the registered RunningStateListeners.
 * The executor lists sit in a static map, so every runner in the JVM sees the same lists, and
 * releaseResources ends the dispatcher as its last step.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.IWorkLine;
import com.ralrivo.tc.tester.RunnerResource;
import com.ralrivo.tc.tester.RunnerResourceEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.event.EventListenerList;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;

public class TCRunner implements RunnerResourceEventListener, ITCRunner {

	Logger logger = Logger.getLogger(TCRunner.class);

	private RunState runState = null;

	/**
	 * Cached pool that runs the WLExecutor objects submitted by WLExecutorStartRun.
	 */
	private ExecutorService wlEs = null;

	private ExecutorService exService = null;// Runner用来发送Running事件的线程

	/**
	 * Only startRun, suspend, resume, stopRun, runStopped and releaseOtherResources change this
	 * value.
	 */
	private int state = 0;

	private RunnerResource runnerResource = null;

	private ComRepository comRepository = null;

	/**
	 * Static and synchronized, so every TCRunner in the JVM shares it; the key is the user IP
	 * string from the RunState pane, and the value holds the executors created for that IP.
	 */
	private static Map<String, Vector<WLExecutor>> currentWorkLines = Collections
			.synchronizedMap(new HashMap<String, Vector<WLExecutor>>());

	/**
	 * remove() on this decorated buffer blocks until an event arrives, so the dispatcher waits
	 * here instead of spinning.
	 */
	private Buffer events = BlockingBuffer.decorate(new UnboundedFifoBuffer());

	private EventListenerList ell = new EventListenerList();

	/**
	 * Set by statisticFinished; while it is non-null, workLineAvalible skips work line types it
	 * already lists.
	 */
	private RuntimeStatistics runtimeStatistics = null;

	private TestSet rootSet = null;

	private class RunEventFirer implements Runnable {

		/**
		 * The loop takes events one at a time in the order they were queued, so listeners see them
		 * in the same order and always on this one thread.
		 */
		public void run() {
			while (true) {
				ITCRunEvent itcre = (ITCRunEvent) events.remove();
				// event type -1 stops the dispatcher
				if (itcre.getEventType() == -1) {
					logger.debug("TCRunner Event dispatcher stopped");
					System.out.println("TCRunner Event dispatcher stopped");
					return;
				}
				// Listeners are read again for every event, so a listener added or removed mid-run
				// takes effect from the next event on.
				RunningStateListener[] rsls = ell.getListeners(RunningStateListener.class);
				// Types that match no case below, such as the 7 queued by workLineAvalible, are
				// taken off the queue without any listener being called.
				switch (itcre.getEventType()) {

				case 0:
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].caseStarted(itcre.getEventCase());
					}
					break;
				case 1:
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].caseFinished(itcre.getEventCase());
					}
					break;
				case 2:
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].runnerStarted();
					}
					break;
				case 3:
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].runnerStopping();
					}
					break;
				case 4:
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].runnerStopped();
					}
					break;
				case 5:
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].totalComAvailable(itcre.getCount());
					}
					break;
				case 6:
					for (int i = 0; i < rsls.length; i++) {
						rsls[i].totalCaseAvailable(itcre.getCount());
					}
					break;

				}

			}
		}
	}

	/**
	 * Leaves runState null, yet suspend, resume, the stop methods and every executor lookup read
	 * the user IP through runState; those calls need the RunState constructor.
	 */
	public TCRunner() throws Exception {
		wlEs = Executors.newCachedThreadPool();
		this.exService = Executors.newSingleThreadExecutor();
		exService.execute(new RunEventFirer());
		this.comRepository = new ComRepository(this);

		// The runner passes itself as listener, which is how workLineAvalible and sourcingFailed
		// get called.
		runnerResource = new RunnerResource(this, new String[] {});
	}

	public TCRunner(RunState runState) throws Exception {
		this.runState = runState;
		wlEs = Executors.newCachedThreadPool();
		this.exService = Executors.newSingleThreadExecutor();
		exService.execute(new RunEventFirer());
		this.comRepository = new ComRepository(this);

		runnerResource = new RunnerResource(this, new String[] {});
	}

	public void startRun(String runName, TestSet setToRun, Vector<Argument> args, String desc, boolean replaceExists)
			throws Exception {
		// A new run may start only from state 0, 3 or 4.
		if (state == 1 || state == 2) {
			throw new Exception("运行状态错误：运行器正处于运行或挂起状态");
		}
		this.rootSet = setToRun;
		// State is 1 before setupRunEnv runs; if setupRunEnv throws, it stays 1 and no started
		// event is queued.
		this.state = 1;
		this.comRepository.setupRunEnv(runName, rootSet, args, desc, replaceExists);
		fireRunnerStartedEvent();

	}

	public void sourcingFailed(String errmsg) {

	}

	public void suspend() {
		// Suspending only works from the running state; any other state returns without doing
		// anything.
		if (state != 1) {
			return;
		}

		state = 2;
		// Every executor under this user's IP is suspended and sourcing then stops.
		Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());

		for (int i = 0; currentUse != null && i < currentUse.size(); i++) {
			WLExecutor wle = currentUse.get(i);
			wle.suspend();
		}
		runnerResource.stopSourcing();

	}

	public void resume() throws Exception {
		// Calling this once the run has stopped returns quietly; any other state except 2 throws.
		if (state == 3 || state == 4) {
			return;
		}

		if (state != 2) {
			throw new Exception("运行状\ufffd态\ufffd错误：只有出于暂停状\ufffd态才能继续运行");
		}
		Vector<WLExecutor> workLineVc = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());

		for (int i = 0; workLineVc != null && i < workLineVc.size(); i++) {
			WLExecutor wle = workLineVc.get(i);
			wle.resume();

		}
		// State goes back to 1 only after every executor has been resumed.
		state = 1;

	}

	/**
	 * The parameter hides the field; only the values 3 and 4 do anything, and all other values
	 * return at once.
	 */
	public void stopRun(int state) {

		logger.debug("TCRunner执行停止操作");
		Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
		if (state == 4 || state == 3) {
			this.state = state;
			logger.debug("TCRunner 运行结束");

			if (currentUse != null) {
				for (int i = 0; i < currentUse.size(); i++) {
					WLExecutor wle = currentUse.get(i);
					wle.interrupt();
				}
			}
			// Executors are interrupted before their work lines are released and the map entry
			// removed, and the stopped event is queued only after that.
			releaseCurrentWorkline();
			fireRunnerStoppedEvent();
			runtimeStatistics = null;
			comRepository.stopped(state);
			return;
		}
	}

	/**
	 * With no statistics yet, every work line that is reported gets a new executor; later, only
	 * types missing from the statistics' work line map do.
	 */
	public void workLineAvalible(IWorkLine workLine) {
		try {
			boolean newExecutor = true;

			if (runtimeStatistics != null) {
				if (runtimeStatistics.getWorkLines().get(workLine.getType()) != null) {
					newExecutor = false;
				}
			}

			if (newExecutor) {
				WLExecutor wle = new WLExecutor(workLine, this, comRepository, runnerResource);
				Vector<WLExecutor> workLineVc = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
				// The first work line for an IP creates the vector for that IP, and later ones
				// append to it.
				if (workLineVc == null) {
					workLineVc = new Vector<WLExecutor>();
					currentWorkLines.put(this.runState.getRunStatePane().getUserIp(), workLineVc);
				}
				workLineVc.add(wle);
				// The event carries the new executor as its WLInfo.
				TCRunEvent tcre = new TCRunEvent();
				tcre.setEventType(7);
				tcre.setWLInfo(wle);
				events.add(tcre);
			}
		}

		catch (Exception e) {
			System.err.println("启动WL处理器失败：" + e.getMessage());
			e.printStackTrace();
		}

	}

	public void addRunningStateListener(RunningStateListener rsl) {
		ell.add(RunningStateListener.class, rsl);
	}

	public void removeRunningStateListener(RunningStateListener rsl) {
		ell.remove(RunningStateListener.class, rsl);
	}

	private void fireRunnerStartedEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(2);
		this.events.add(tcre);
	}

	private void fireRunnerStoppedEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(4);
		this.events.add(tcre);
	}

	private void fireRunnerStoppingEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(3);
		this.events.add(tcre);
	}

	TCRunEvent tcre = new TCRunEvent();

	public void fireCaseStartedEvent(AbstractCase tcase) {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventCase(tcase);
		tcre.setEventType(0);
		this.events.add(tcre);

	}

	public void fireCaseFinishedEvent(AbstractCase tcase) {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventCase(tcase);
		tcre.setEventType(1);
		this.events.add(tcre);
	}

	/**
	 * Does the stop work that stopRun does for state 3 or 4, but also logs the stop through
	 * runState and swaps in a fresh ComRepository in place of calling stopped.
	 */
	public void runStopped(int stopState) {

		if (stopState == 4 || stopState == 3) {
			this.state = stopState;
			logger.debug("TCRunner 运行结束");

			Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
			if (currentUse != null) {
				for (int i = 0; i < currentUse.size(); i++) {
					WLExecutor wle = currentUse.get(i);
					wle.interrupt();
				}
				releaseCurrentWorkline();
			}
			fireRunnerStoppedEvent();
			runtimeStatistics = null;
			this.runState.logCaseFinished("#################");
			this.runState.logCaseFinished("运行停止！");
			this.runState.logCaseFinished("#################");
			// 停下的存储器（isFinished 已置）留给它自己的线程收尾，下一次运行用新的
			this.comRepository = new ComRepository(this);
		}
	}

	/**
	 * Stops sourcing, interrupts every executor whose work line state is not 1 (the value the
	 * release methods set), interrupts the repository and releases the lists; exceptions are
	 * logged, not thrown.
	 */
	public void releaseResources() {
		try {
			runnerResource.stopSourcing();

			logger.debug("TCRunner 运行结束");
			System.out.println("TCRunner 运行结束");
			Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
			if (currentUse != null) {
				for (int i = 0; i < currentUse.size(); i++) {
					WLExecutor wle = currentUse.get(i);
					if (wle.getWorkLine().getState() != 1) {
						wle.interrupt();
					}
				}
			}

			comRepository.interrupt();
			if (currentUse != null) {
				releaseCurrentWorkline();
			}

			TCRunEvent tcre = new TCRunEvent();
			// Queued last, so every event already waiting is delivered first; once the dispatcher
			// ends, events queued later are never delivered.
			tcre.setEventType(-1);
			events.add(tcre);
		} catch (Exception e) {
			logger.error("release Resources", e);
		}
	}

	/**
	 * Forces state 4 and releases the current executors; only type 2 also tells the repository it
	 * stopped with state 4.
	 */
	public void releaseOtherResources(int type) {
		try {
			this.state = 4;

			String ip = this.runState.getRunStatePane().getUserIp();

			if (ip != null && !"".equals(ip)) {
				ip.replace(".", "_");
			}

			releaseCurrentWorkline();

			if (type == 2) {
				comRepository.stopped(4);
			}
		} catch (Exception e) {
			logger.error("release Resources", e);
		}
	}

	/**
	 * Counts only the executors under this user's IP that report isRunning; with no entry for the
	 * IP the result is 0.
	 */
	public int getRunningWorkLine() {

		int i = 0;

		Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
		if (currentUse != null) {
			Iterator<WLExecutor> wles = currentUse.iterator();
			while (wles.hasNext()) {
				if (wles.next().isRunning()) {
					i++;
				}
			}
			return i;
		} else {
			return i;
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * Queues the total case count (type 6) before the total com count (type 5), so listeners get
	 * totalCaseAvailable first.
	 */
	public void statisticFinished(RuntimeStatistics rs) {
		this.runtimeStatistics = rs;
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(6);
		tcre.setCount(rs.getTotalCases());
		events.add(tcre);

		tcre = new TCRunEvent();
		tcre.setEventType(5);
		tcre.setCount(rs.getTotalComs());
		events.add(tcre);

	}

	public RunnerResource getRunnerResource() {
		return runnerResource;
	}

	public RunState getRunState() {
		return this.runState;
	}

	public List<String> findAvailableIps() {
		Vector<String> vc = runnerResource.findAvailableIps();

		if (vc != null) {

			List<String> list = new ArrayList<String>(vc.size());
			for (int i = 0; i < vc.size(); i++) {
				String[] value = vc.get(i).split("_");
				String ip = value[1].concat(".").concat(value[2]).concat(".").concat(value[3]).concat(".")
						.concat(value[4]);
				list.add(ip);
			}
			// Empties the vector that runnerResource returned, after the addresses have been
			// copied out of it.
			vc.removeAllElements();
			// Looks at executors for every user IP, not just this one, so a host in use by any
			// runner is left out of the result.
			Collection<Vector<WLExecutor>> currentRun = currentWorkLines.values();
			for (Vector<WLExecutor> wlsVc : currentRun) {
				for (WLExecutor wls : wlsVc) {
					System.out.println("ip:" + wls.getHost());
					if (list.contains(wls.getHost())) {
						list.remove(wls.getHost());
					}
				}
			}

			return list;
		} else {
			return null;
		}
	}

	/**
	 * Asks runnerResource to look up tasks for the given IPs, then returns this user's current
	 * executors as WLInfo values; the result is empty when the IP has none.
	 */
	public Vector<WLInfo> getWorkLineInfos(String[] ips) {
		runnerResource.FindWorkLinetask(ips);

		Vector<WLInfo> v_WLInfos = new Vector<WLInfo>();
		Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
		if (currentUse != null) {
			Iterator<WLExecutor> wles = currentUse.iterator();
			while (wles.hasNext()) {
				v_WLInfos.add(wles.next());
			}
		} else {
			return v_WLInfos;
		}

		return v_WLInfos;

	}

	public void WLExecutorStartRun(WLInfo[] executorToStart) {
		Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
		if (currentUse == null) {
			return;
		}
		for (int i = 0; i < executorToStart.length; i++) {
			String fullname = "WL_" + executorToStart[i].getHost() + "_" + executorToStart[i].getTesterName() + "_"
					+ executorToStart[i].getType() + "_0";
			for (int j = 0; j < currentUse.size(); j++) {
				WLExecutor ectr = currentUse.get(j);
				if (ectr.getFullName().equals(fullname)) {
					wlEs.execute(ectr);
				}
			}
		}
	}

	/**
	 * Keeps only the executors whose host, tester name and type match an entry in the array; each
	 * of the others gets its work line state set to 1 and is dropped from this user's list.
	 */
	public void releaseOtherWLExecutor(WLInfo[] executorToStart) {
		System.out.println("............释放没有使用的workLine");
		Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
		if (currentUse == null) {
			return;
		}
		boolean flag = false;
		for (int i = 0; i < currentUse.size(); i++) {
			flag = false;
			WLExecutor exctr = currentUse.get(i);
			for (int j = 0; j < executorToStart.length; j++) {
				if (exctr.getHost().equals(executorToStart[j].getHost())
						&& exctr.getTesterName().equals(executorToStart[j].getTesterName())
						&& exctr.getType() == executorToStart[j].getType()) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				exctr.getWorkLine().setState(1);
				// The decrement keeps the index on the element that moved into the removed slot,
				// so no executor is skipped.
				currentUse.remove(i--);
			}
		}
	}

	/**
	 * Sets each work line's state to 1, skipping any executor whose call throws, then empties the
	 * vector and removes this user's IP from the shared map.
	 */
	private void releaseCurrentWorkline() {
		Vector<WLExecutor> currentUse = currentWorkLines.get(this.runState.getRunStatePane().getUserIp());
		if (currentUse == null) {
			return;
		}

		for (WLExecutor wlec : currentUse) {
			try {
				System.out.println(wlec.getFullName());
				wlec.getWorkLine().setState(1);
			} catch (Exception e) {
				continue;
			}
		}

		currentUse.removeAll(currentUse);
		currentWorkLines.remove(this.runState.getRunStatePane().getUserIp());
	}
}
