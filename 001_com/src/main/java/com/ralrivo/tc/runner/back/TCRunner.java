/*
 * Runs test cases for one user and manages the work-line executors and the running-state events
 * that go with a run. A run is started with startRun and moved through suspend, resume and stopRun
 * or runStopped, all of which update the state field. Executors are created in workLineAvalible,
 * started by name in WLExecutorStartRun and dropped by releaseOtherWLExecutor or
 * releaseCurrentWorkline. Every notification is queued on a blocking FIFO buffer and handed to
 * listeners on a single dispatcher thread, so listeners receive events in the order they were
 * queued. Executor lists sit in a static map keyed by the user IP taken from runState, so every
 * runner instance shares them.
 */
package com.ralrivo.tc.runner.back;

import com.ralrivo.tc.runner.ITCRunEvent;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.runner.TCRunEvent;
import com.ralrivo.tc.runner.WLInfo;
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

/**
 * 测试执行类，执行测试案例，并协调管理与其执行工作有关的资源（工作线程、运行事件）
 */
public class TCRunner implements RunnerResourceEventListener,ITCRunner {
	
	Logger logger = Logger.getLogger(TCRunner.class);

	private RunState runState = null;

	private ExecutorService wlEs = null;// 执行WorkLine的线程池

	private ExecutorService exService = null;// 分发运行事件的线程

	/**
	 * Run state: startRun sets 1, suspend sets 2, and 3 or 4 end a run; the initial 0 counts as
	 * not running.
	 */
	private int state = 0;

	private RunnerResource runnerResource = null;

	private ComRepository comRepository = null;

	/**
	 * Static, so it is shared by all runners; each key is a user IP from runState, and each value
	 * holds that user's executors, which findAvailableIps scans across all users.
	 */
	private static Map<String, Vector<WLExecutor>> currentWorkLines = Collections.synchronizedMap(new HashMap<String, Vector<WLExecutor>>());

	/**
	 * The blocking decorator makes remove() wait while the buffer is empty, so the dispatcher
	 * thread sleeps until an event arrives.
	 */
	private Buffer events = BlockingBuffer.decorate(new UnboundedFifoBuffer());// 事件集合

	private EventListenerList ell = new EventListenerList();

	private RuntimeStatistics runtimeStatistics = null;

	private TestSet rootSet = null;

	/**
	 * Dispatch loop run on exService: it takes one event at a time and calls the matching listener
	 * method on every registered RunningStateListener. Type -1 ends the loop; type 7 is taken off
	 * the queue but calls no listener.
	 */
	private class RunEventFirer implements Runnable {
		public void run() {
			while (true) {
				ITCRunEvent itcre = (ITCRunEvent) events.remove();
				if (itcre.getEventType() == -1) {
					logger.debug("TCRunner Event dispatcher stopped");
					System.out.println("TCRunner Event dispatcher stopped");
					return;
				}
				// The listener array is read again for each event, so listeners added or removed
				// between events take effect from the next event onward.
				RunningStateListener[] rsls = ell
						.getListeners(RunningStateListener.class);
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
				case 7:
					break;
				}
			}

		}
	}
	

	// 启动执行WL的承载线程（线程池），发布事件，用于分发和执行测试案例和测试命令
	public TCRunner() throws Exception {
		// The cached pool runs the executors started by WLExecutorStartRun; the single-thread
		// executor runs only the dispatcher loop.
		wlEs = Executors.newCachedThreadPool();
		exService = Executors.newSingleThreadExecutor();
		exService.execute(new RunEventFirer());
		comRepository = new ComRepository(this);
		runnerResource = new RunnerResource(this, new String[] {});
	}
	
	/**
	 * Only this constructor sets runState, and most methods below read the user IP through it.
	 */
	public TCRunner(RunState runState) throws Exception {
		this.runState=runState;
		wlEs = Executors.newCachedThreadPool();
		exService = Executors.newSingleThreadExecutor();
		exService.execute(new RunEventFirer());
		comRepository = new ComRepository(this);
		runnerResource = new RunnerResource(this, new String[] {});
	}

	
	/*
	元素名称    :startRun
	元素作用    :用来配置该执行器，要运行的测试案例和运行时的参数
	参数列表    :
	@param runName     :本次测试的名称
	@param setToRun    : 一个测试案例类树
	@param args        :  运行时所需参数表
	@param desc        : 本次运行的描述
	方法返回值  :抛出异常
	*/
	public void startRun(String runName, TestSet setToRun, Vector<Argument> args, String desc,boolean replaceExists) throws Exception {
		// Rejects a new run while running (1) or suspended (2); states 0, 3 and 4 all allow a
		// start.
		if (state == 1 || state == 2) {
			throw new Exception("运行状态错误：运行器正处于运行或挂起状态");
		}
		this.rootSet = setToRun;
		// The state becomes running before the repository sets up the run environment and before
		// the runner-started event is queued.
		state = 1;
		comRepository.setupRunEnv(runName, rootSet, args, desc,replaceExists);
		fireRunnerStartedEvent();
	}
	
	public void sourcingFailed(String errmsg){
				
	}

	public void suspend() {
		// Has no effect unless running, so a second call while suspended does nothing.
		if (state == 1) {
			state = 2;
			Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
			for (int i = 0; i < currentUse.size(); i++) {
				WLExecutor wle = (WLExecutor)currentUse.get(i);
				wle.suspend();
			}		
			// Stops resource sourcing after the executors are suspended; resume does not restart
			// it.
			runnerResource.stopSourcing();
		}
	}

	// 只有处于暂停状态时才恢复当前用户的所有工作线程
	public void resume() throws Exception {
		// Resuming after a run has ended returns quietly; every other state except suspended (2)
		// throws.
		if (state == 3 || state == 4) {
			return;
		}
		if (state != 2)
			throw new Exception("运行状\ufffd态\ufffd错误：只有出于暂停状\ufffd态才能继续运行");
		Vector<WLExecutor> workLineVc = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
		for (int i = 0; i < workLineVc.size(); i++) {
			WLExecutor wle = (WLExecutor)workLineVc.get(i);
			wle.resume();
		}
		state = 1;
	}
	
	/**
	 * The parameter shadows the state field; a value other than 3 or 4 does nothing at all.
	 */
	public void stopRun(int state) {
		logger.debug("TCRunner执行停止操作");
		Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
		if (state == 4 || state == 3) {
			this.state = state;
			logger.debug("TCRunner 运行结束");
			if (currentUse != null) {
				for (int i = 0; i < currentUse.size(); i++) {
					WLExecutor wle = (WLExecutor) currentUse.get(i);
					wle.interrupt();
				}
			}
			// Executors are interrupted first, then their work lines are marked 1 and the user's
			// entry is removed, then the stopped event is queued, and only after that is the
			// repository told which stop state ended the run.
			releaseCurrentWorkline();
			fireRunnerStoppedEvent();
			runtimeStatistics = null;
			comRepository.stopped(state);
		}
	}

	/*
	元素名称   :workLineavalible
	元素作用   :通知执行器，有可以使用的工作线程
	参数列表   :
	@param workLine       :  可用的工作线程
	方法返回值 :        
	*/
	public void workLineAvalible(IWorkLine workLine) {
		// A new executor is made only when no statistics exist yet or the statistics have no entry
		// for this work line's type; otherwise the work line is ignored.
		try {
			boolean newExecutor = true;
			if (runtimeStatistics != null
					&& runtimeStatistics.getWorkLines().get(workLine.getType()) != null) {
				newExecutor = false;
			}
			if (newExecutor) {
				// The executor is only registered here; it is not run until WLExecutorStartRun
				// matches its full name.
				WLExecutor wle = new WLExecutor(workLine, this, comRepository,runnerResource);
				Vector<WLExecutor> workLineVc = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
				if(workLineVc == null){
					workLineVc = new Vector<WLExecutor>();
					currentWorkLines.put(runState.getRunStatePane().getUserIp(),workLineVc);
				}
				workLineVc.add(wle);//将分配的该用户使用的workline加入到使用集合中
				TCRunEvent tcre = new TCRunEvent();
				tcre.setEventType(7);
				tcre.setWLInfo(wle);
				events.add(tcre);//发布追加任务执行器的事件
			}
		} catch (Exception e) {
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
		events.add(tcre);
	}

	private void fireRunnerStoppedEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(4);
		events.add(tcre);
	}

	private void fireRunnerStoppingEvent() {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventType(3);
		events.add(tcre);
	}
	
	TCRunEvent tcre = new TCRunEvent();

	public void fireCaseStartedEvent(AbstractCase tcase) {		
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventCase(tcase);
		tcre.setEventType(0);
		events.add(tcre);
	}

	public void fireCaseFinishedEvent(AbstractCase tcase) {
		TCRunEvent tcre = new TCRunEvent();
		tcre.setEventCase(tcase);
		tcre.setEventType(1);
		events.add(tcre);
	}

	/**
	 * Same stop sequence as stopRun except that the repository is not notified.
	 */
	public void runStopped(int stopState) {
		if (stopState == 4 || stopState == 3) {
			state = stopState;
			logger.debug("TCRunner 运行结束");
			Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
			if(currentUse!=null){
				for (int i = 0; i < currentUse.size(); i++) {
					WLExecutor wle = (WLExecutor) currentUse.get(i);
					wle.interrupt();
				}				
				releaseCurrentWorkline();
			}
			fireRunnerStoppedEvent();
			runtimeStatistics = null;
		}
	}


	/**
	 * The -1 event is queued last, so every event queued before it is still delivered before the
	 * dispatcher thread ends.
	 */
	public void releaseResources() {
		try {
			runnerResource.stopSourcing();
			logger.debug("TCRunner 运行结束");
			System.out.println("TCRunner 运行结束");
			Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
			if(currentUse!=null){
				for (int i = 0; i < currentUse.size(); i++) {
					WLExecutor wle = (WLExecutor) currentUse.get(i);
					// Executors whose work line is already in state 1 are not interrupted.
					if(wle.getWorkLine().getState()!=1){
						wle.interrupt();
					}				
				}			
				
			}
			
			comRepository.interrupt();
			if(currentUse!=null){
				releaseCurrentWorkline();
			}
			
			TCRunEvent tcre = new TCRunEvent();
			tcre.setEventType(-1);
			events.add(tcre);// 通知事件分发线程停止
		} catch (Exception e) {
			logger.error("release Resources",e);
		}
	}
	
	/**
	 * Marks the run ended (4) and releases the user's work lines; only type 2 also tells the
	 * repository the run stopped.
	 */
	public void releaseOtherResources(int type) {
		try {
			state = 4;
			String ip = runState.getRunStatePane().getUserIp();
			if(ip!=null&&!"".equals(ip)){
				ip.replace(".", "_");
			}
			releaseCurrentWorkline();	
			if (type == 2) {
				comRepository.stopped(4);
			} 
			
		} catch (Exception e) {
			logger.error("release Resources",e);
		}
	}
	
	/**
	 * Counts the current user's executors that report they are running; with no entry for the user
	 * the count is 0.
	 */
	public int getRunningWorkLine() {
		int i = 0;
		Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
		if(currentUse!=null){
			Iterator<WLExecutor> wles = currentUse.iterator();
			while (wles.hasNext()) {
				if (wles.next().isRunning()) {
					i++;
				}
			}
		}else{
			return i;
		}
		return i;
	}

	public int getState() {
		return state;
	}

	/**
	 * Storing the statistics also changes workLineAvalible, which from now on skips work lines
	 * whose type already appears in them. The case total (6) is queued before the command total
	 * (5).
	 */
	public void statisticFinished(RuntimeStatistics rs) {		
		runtimeStatistics = rs;	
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
		return runState;
	}
	
	public List<String> findAvailableIps(){
		Vector<String> vc = runnerResource.findAvailableIps();	
		if(vc!=null){
			List<String> list = new ArrayList<String>(vc.size());
			for(int i=0;i<vc.size();i++){
				String[] value = vc.get(i).split("_");
				String ip = value[1].concat(".").concat(value[2]).concat(".").concat(value[3]).concat(".").concat(value[4]);
				list.add(ip);			
			}
			// Clears the vector returned by runnerResource once its entries are copied.
			vc.removeAllElements();		
			Collection<Vector<WLExecutor>> currentRun = currentWorkLines.values();
			// 判断是否该ip地址已经在使用中，在使用中则弹出
			Iterator<Vector<WLExecutor>> iterator = currentRun.iterator();
			while(iterator.hasNext()){
				Vector<WLExecutor> wlsVc = iterator.next();
				Iterator<WLExecutor> wlsVit = wlsVc.iterator();
				while(wlsVit.hasNext()){
					WLExecutor wls = wlsVit.next();
					System.out.println("ip:"+wls.getHost());
					// 判断当前的任务执行器中是否已经使用了这个ip
					if(list.contains(wls.getHost())){
						// Removes one matching entry per executor; the contains check skips hosts
						// that are not in the list.
						list.remove(wls.getHost());
					}
				}				
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Asks the resource to look for work-line tasks on the given IPs, then returns the current
	 * user's executors as WLInfo; the result is empty when the user has none.
	 */
	public Vector<WLInfo> getWorkLineInfos(String[] ips) throws Exception{
		runnerResource.FindWorkLinetask(ips);
		Vector<WLInfo> v_WLInfos = new Vector<WLInfo>();
		Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
		if(currentUse!=null){
			Iterator<WLExecutor> it = currentUse.iterator();
			while(it.hasNext()){
				WLExecutor wle = it.next();
				v_WLInfos.add(wle);
			}
		}else{
			return v_WLInfos;			
		}
		return v_WLInfos;
	}
	
	public void WLExecutorStartRun(WLInfo[] executorToStart){
		Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
		for(int i=0;i<executorToStart.length;i++){
			String fullname="WL_"+executorToStart[i].getHost()+"_"+executorToStart[i].getTesterName()+"_"+executorToStart[i].getType()+"_0";
			for(int j=0;j<currentUse.size();j++){
				WLExecutor ectr = (WLExecutor)currentUse.get(j);
				if(ectr.getFullName().equals(fullname))
					wlEs.execute(ectr);//启动名称匹配的执行器
			}			
		}
	}

	/**
	 * Keeps only executors that match a requested entry on host, tester name and type together;
	 * each other one has its work line marked 1 and is taken out of the list.
	 */
	public void releaseOtherWLExecutor(WLInfo[] executorToStart){
		System.out.println("............释放没有使用的workLine");
		Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
		boolean flag = false;
		for(int i=0;i<currentUse.size();i++){
			flag = false;
			WLExecutor exctr = (WLExecutor)currentUse.get(i);
			for(int j=0;j<executorToStart.length;j++){
				if(exctr.getHost().equals(executorToStart[j].getHost())){
					if(exctr.getTesterName().equals(executorToStart[j].getTesterName())){
						if(exctr.getType()==executorToStart[j].getType()){
							flag=true;
							break;
						}			
					}								
				}							
			}
			if(!flag){//这个workline不在执行的workLineExecutor中不包含就抛弃
				exctr.getWorkLine().setState(1);
				// Decrementing i after the removal makes the loop check the element that shifted
				// into this slot.
				currentUse.remove(i--);		
			}
		}
	}
	
	/**
	 * Marks each of the user's work lines with state 1, ignoring any failure, then empties the
	 * list and removes the user's map entry; it does nothing when the user has no entry.
	 */
	private void releaseCurrentWorkline(){
		Vector<WLExecutor> currentUse = (Vector<WLExecutor>)currentWorkLines.get(runState.getRunStatePane().getUserIp());
		if(currentUse==null){
			return;
		}else{
			Iterator<WLExecutor> it = currentUse.iterator();
			while(it.hasNext()){
				WLExecutor wlec = it.next();
				try {
					System.out.println(wlec.getFullName());
					wlec.getWorkLine().setState(1);
				} catch (Exception e) {
				}				
			}
			currentUse.removeAll(currentUse);
			currentWorkLines.remove(runState.getRunStatePane().getUserIp());
		}		
	}

}
