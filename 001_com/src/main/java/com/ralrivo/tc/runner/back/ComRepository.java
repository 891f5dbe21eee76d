/*
 * Prepares and feeds one test run. setupRunEnv records the run, creates a pool of user queues for
 * each role, and starts background threads on a cached pool. PrepareComs loads the run's sets and
 * components and hands them to worklines through readyComs, one parent case at a time. Worklines
 * block in getComToRun until a buffer for their WL type appears, then report results through
 * processFinishedCom. ProcessFinishedCom threads drain finishedComs, roll results up to parent
 * sets and call stopped(3) once the root set is done, while RecycleUser refills the role user
 * pools.
 */
package com.ralrivo.tc.runner.back;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRunTimeAddFunDAO;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.runner.ComQueue;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.runner.TCRunRepository;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.lormeria.component.ComponentTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ComRepository extends TCRunRepository {

	Logger logger = Logger.getLogger(ComRepository.class);

	/**
	 * Upper limit checked against comsCount before any component is queued; exceeding it aborts
	 * preparation with an exception.
	 */
	private final int maxComCount = TCConfig.getRunMaxComsInQueue();

	/**
	 * Maps a WL type to the buffer of components ready for it; PrepareComs holds at most one
	 * parent case's components here at a time and waits for the map to empty before adding the
	 * next.
	 */
	private final Map<Integer, Buffer> readyComs = Collections.synchronizedMap(new HashMap<Integer, Buffer>());

	/**
	 * WL type to role to component buffer; only read by getComToRun1.
	 */
	private final Map<Integer, Map<String, Buffer>> readyComs1 = Collections.synchronizedMap(new HashMap<Integer, Map<String, Buffer>>());

	/**
	 * runtime的数据库表名
	 */
	private String runtimeDB;

	/**
	 * Its remove() waits at most 1000 ms and then throws, so ProcessFinishedCom threads wake at
	 * least once a second to recheck isFinished.
	 */
	private final Buffer finishedComs = BlockingBuffer.decorate(new UnboundedFifoBuffer(), 1000L);

	/**
	 * PrepareComs sleeps on this for up to 10 s between passes; stopped wakes it early.
	 */
	private final Object blockPrepareComs = new Object();

	/**
	 * 等待待运行组件时的线程同步
	 */
	private final Object blockGetComToRun = new Object();

	/**
	 * used to wake all threads waiting on it
	 */
	private final Object blockWaitForExec = new Object();

	/**
	 * 开始运行的用例
	 */
	private List<TestSet> setsToRun;

	/**
	 * Collects every child set that prepareComsToRun2 adds to setsToRun.
	 */
	private List<TestSet> befToRun = new ArrayList<TestSet>();

	/**
	 * 全部运行组件
	 */
	private List<ComponentTreeNode> AllComsToRun;

	/**
	 * 存放已经开始运行但未运行完毕的测试用例
	 */
	private final Map<TestSet, Buffer> noneDistrubeSets = Collections.synchronizedMap(new HashMap<TestSet, Buffer>());

	/**
	 * Role name to a pool of ComQueue objects, each carrying one user with its enter and leave
	 * cases; remove() blocks until a user is returned.
	 */
	private final Map<String, Buffer> users = Collections.synchronizedMap(new HashMap<String, Buffer>());

	private final RuntimeStatistics runtimeStatistics = new RuntimeStatistics();

	/**
	 * Hand-off queue for RecycleUser; remove() blocks with no timeout.
	 */
	private final Buffer userToBeRecycled = BlockingBuffer.decorate(new UnboundedFifoBuffer());

	/**
	 * Starts at the total component count and is decremented once for each finished component;
	 * changes go through the synchronized addComsCount.
	 */
	private int comsCount;

	/**
	 * Runs RecycleUser, PrepareComs and the ProcessFinishedCom threads started by setupRunEnv.
	 */
	ExecutorService es = null;

	/**
	 * <code>state</code> 组件线程管理器状态 (0:正在初始化 1:初始化完毕,开始运行 2:开始初始化 3:运行正常结束 4:中途被终止 )
	 */
	private int state = 0;

	private TCRunner tcRunner = null;

	private String runName;

	private TestSet rootSet;

	/**
	 * Component prototypes keyed by component id, supplying script name and WL type to each queued
	 * node.
	 */
	private Map<Integer, RCom> comProtoType = new HashMap<Integer, RCom>();

	/**
	 * Set only by stopped; ends the loops of PrepareComs, ProcessFinishedCom and RecycleUser.
	 */
	private boolean isFinished = false;

	private Vector<ProcessFinishedCom> finishedComProcessors = new Vector<ProcessFinishedCom>();

	private final IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

	private final ISystemDAO sysDao = DSDAOFactory.getInstance().getSystemDAO();

	private final IRunTimeAddFunDAO runAddDao = DSDAOFactory.getInstance().RunTimeAddFunDAO();

	/**
	 * Values produced by finished components, keyed by their return-data key, and read back by
	 * getCaseData for later components.
	 */
	private Map<String, String> caseData;

	/**
	 * Set by getComToRun1 when a WL's role map becomes empty, making isReadyComsExistData report
	 * false.
	 */
	private boolean isCaseChanged = false;

	private Map<String, Map<Integer, Map<String, Integer>>> dataPortMap = null;

	/**
	 * Fills a component's inputs from caseData. Each waited-for key is mapped through exchangeMap
	 * to a caseData key, and the value is stored under the text after the last ";" (for example
	 * "X;Y;field" gives item "field"). Nothing happens before any setCaseData call has created the
	 * map.
	 */
	public void getCaseData(ComponentTreeNode ctn) {
		if (caseData == null)
			return;
		Map<String, String> exchangeMap = ctn.getExchangeData();
		Map<String, String> inoutMap = ctn.getInputOutMap();
		List<String> waitForValue = ctn.getWaitForValue();
		if (waitForValue != null) {
			for (String value : waitForValue) {
				Object source = exchangeMap.get(value);
				if (source == null)
					continue;
				Object target = caseData.get(source);
				if (target != null)
					ctn.setDataItem(value.substring(value.lastIndexOf(";") + 1), target.toString());
			}
		}
		// Ancestor sets can also wait for values; their keys are first followed through the
		// component's inputOutMap chain until a key has no mapping, and only that final key names
		// the data item.
		TestSet testset = ctn.getACParent();
		try {
			while (testset != null) {
				waitForValue = testset.getWaitForValue();
				if (waitForValue != null) {
					for (String value : waitForValue) {
						logger.info("............getData............" + "Name:" + testset.getName());
						Object source = exchangeMap.get(value);
						if (source == null)
							continue;
						Object target = caseData.get(source);
						while (inoutMap.get(value) != null) {
							value = inoutMap.get(value).toString();
						}
						if (target != null)
							ctn.setDataItem(value.substring(value.lastIndexOf(";") + 1), target.toString());
					}
				}
				testset = testset.getACParent();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Records a component's outputs into caseData, creating the map on first use. Only return-data
	 * keys starting with the component's name are stored, with the value of the data item named
	 * after the last ";".
	 */
	public void setCaseData(ComponentTreeNode ctn) {
		if (caseData == null) {
			caseData = null;
			caseData = new HashMap<String, String>();
		}
		Vector<String> returnData = ctn.getReturnData();
		if (returnData != null)
			for (String value : returnData) {
				if (value.startsWith(ctn.getName())) {
					caseData.put(value, ctn.getDataItem(value.substring(value.lastIndexOf(";") + 1)));
				}
			}
		try {
			// For ancestor return keys the inputOutMap chain is followed to decide whether this
			// component produces the value, but the original key is kept as the caseData key so
			// getCaseData finds it.
			TestSet testset = ctn.getACParent();
			Map<String, String> inoutMap = ctn.getInputOutMap();
			while (testset != null) {
				returnData = testset.getReturnData();
				if (returnData != null) {
					for (String value : returnData) {
						String key = value;
						while (inoutMap.get(value) != null) {
							value = inoutMap.get(value).toString();
						}
						System.out.println(".......value:" + value + "...........ctn.getName:" + testset.getName());
						if (value.startsWith(ctn.getName())) {
							caseData.put(key, ctn.getDataItem(value.substring(value.lastIndexOf(";") + 1)));
						}
					}
				}
				testset = testset.getACParent();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only for run type 1: reads resultImage.gif from the auto-run image path and stores its bytes
	 * and a fixed name in the last slot of the result's image arrays, overwriting whatever was
	 * there. A missing file leaves the result unchanged.
	 */
	public void setAfterRunImageToCtn(ComponentTreeNode ctn) {
		if (tcRunner.getRunState().getRunType().intValue() != 1)
			return;
		String path = tcRunner.getRunState().getAutoRunImagePath() + "/resultImage.gif";
		ctn.getResult();
		FileInputStream in = null;
		File imageFile = new File(path);
		if (imageFile.exists()) {
			try {
				in = new FileInputStream(imageFile);
				byte[] b = new byte[in.available()];
				in.read(b, 0, b.length);
				byte[][] comResult = ctn.getResult().getImages();
				comResult[comResult.length - 1] = b;
				ctn.getResult().setImages(comResult);
				String[] comname = ctn.getResult().getImgnames();
				comname[comname.length - 1] = "运行结果屏幕";
				ctn.getResult().setImgnames(comname);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * A cached pool creates threads as needed, so the preparer, recycler and all
	 * finished-component processors can run at the same time.
	 */
	public ComRepository(TCRunner tcRunner) {
		es = Executors.newCachedThreadPool();
		this.tcRunner = tcRunner;
	}

	/**
	 * Variant with its own Hibernate session, opened and closed around the DAO call.
	 */
	private void analyzeRunEnv(TestSet setToRun, Map<Integer, RCom> comProtoType) throws Exception {
		final Session session = openSession();
		rtDao.setSession(session);
		rtDao.analyzeRunEnv(setToRun, comProtoType, runtimeStatistics, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
		closeSession(session);
	}

	private void analyzeRunEnv(TestSet setToRun, Map<Integer, RCom> comProtoType, Connection conn) throws Exception {
		rtDao.analyzeRunEnv(setToRun, comProtoType, runtimeStatistics, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), conn);
	}

	/**
	 * Order matters: statistics are reset before analysis, zero components aborts setup, and the
	 * background threads are started only after the finally block, so a failed setup starts none
	 * of them.
	 */
	public void setupRunEnv(String runName, TestSet setToRun, Vector<Argument> args, String desc, boolean replaceExists) throws Exception {
		this.runName = runName;
		rootSet = setToRun;
		setsToRun = Collections.synchronizedList(new ArrayList<TestSet>());
		Integer projectId = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();
		Session session = null;
		Connection conn = null;
		try {
			int runID = sysDao.increaseTranIndex("run", projectId);
			session = openSession();
			conn = session.connection();
			runtimeStatistics.reset();
			/**
			 * get component info
			 */
			comProtoType = rtDao.loadComponentInfo(projectId, conn);
			/**
			 * 分析组件，载入数据
			 */
			analyzeRunEnv(rootSet, comProtoType, conn);
			tcRunner.statisticFinished(runtimeStatistics);
			logger.info("统计分析结束: 总用例数：" + runtimeStatistics.getTotalCases() + " 总组件数：" + runtimeStatistics.getTotalComs() + " 总角色数：" + runtimeStatistics.getRoleCount());
			if (runtimeStatistics.getTotalComs() == 0)
				throw new Exception("没有运行组件！");
			comsCount = runtimeStatistics.getTotalComs();
			RunEnvInfo rei = rtDao.getRunEnvInfo(runName, projectId, conn);
			// A new run, or one that may not replace an existing one, gets a fresh table name from
			// the run index (index 42 gives "RUN_42"); otherwise the existing run's table is
			// reused.
			if (rei == null || !replaceExists) {
				runtimeDB = "RUN_" + runID;
			} else {
				runtimeDB = rei.getRuntimeDB();
			}
			rtDao.initRunTimeDB("", runtimeDB, runName, setToRun, desc, replaceExists, projectId, tcRunner.getRunState().getRunStatePane().getExecutor().getUserName(), conn);
			setToRun.setState(5);
			/**
			 * 对第一个case初始化
			 */
			setsToRun.add(setToRun);
			/**
			 * 初始化DataPort
			 */
			dataPortMap = runAddDao.getDataPortInfo(rootSet, projectId, conn);
			rtDao.setDataportInfo(dataPortMap);
			/**
			 * 按角色装载用户
			 */
			String roleNames[] = runtimeStatistics.getRoleNameArray();
			for (int i = 0; i < roleNames.length; i++) {
				users.put(roleNames[i], BlockingBuffer.decorate(new UnboundedFifoBuffer()));
			}
		} finally {
			if (conn != null)
				conn.close();
			if (session != null)
				session.close();
		}
		es.execute(new RecycleUser());
		es.execute(new PrepareComs());
		finishedComProcessors = new Vector<ProcessFinishedCom>();
		// The number of processors matters later: stopped and interrupt push one eoCom per
		// processor into finishedComs.
		for (int i = 0; i < TCConfig.getFinishedComProcessorCount(); i++) {
			ProcessFinishedCom processor = new ProcessFinishedCom();
			finishedComProcessors.add(processor);
			es.execute(processor);
		}
	}

	/**
	 * 按workline分角色
	 */
	public ComQueue getComToRun1(ComQueue comqueue) throws Exception {

		// Waits like getComToRun, but against readyComs1, and returns a single queue whose ready
		// buffer is the role's component buffer. If its own role has nothing, it tries the
		// role-less buffer and then any other role's buffer, taking a pooled user for that role.
		isCaseChanged = false;
		Map<String, Buffer> map_ComsOfRole = readyComs1.get(comqueue.getWlType());
		while (map_ComsOfRole == null) {
			synchronized (blockGetComToRun) {
				if (state == 3 || state == 4)
					return null;
				blockGetComToRun.wait();
				if (state == 3 || state == 4)
					return null;
			}

			map_ComsOfRole = readyComs1.get(comqueue.getWlType());
		}
		if (state == 3 || state == 4)
			return null;

		ComQueue cq = null;

		// A queue with a role but no enter case has no user yet; it takes one from the role pool,
		// or prepareUser is called when the role has no pool.
		if (!comqueue.getRole().equals("") && (comqueue.getEnterRoleCase() == null)) {

			//local users
			Buffer bfu = users.get(comqueue.getRole());
			if (bfu == null) {
				prepareUser(comqueue); // 为此WL分配一个角色用户
			} else {
				cq = (ComQueue) bfu.remove();
				comqueue.setRole(cq.getRole());
				comqueue.setUser(cq.getUser());
				comqueue.setEnterRoleCase(cq.getEnterRoleCase());
				comqueue.setLeaveRoleCase(cq.getLeaveRoleCase());
				comqueue.setEnterRoleComs(cq.getEnterRoleComs());
				comqueue.setLeaveRoleComs(cq.getLeaveRoleComs());
			}
		}

		BlockingBuffer vctn = null;
		vctn = (BlockingBuffer) map_ComsOfRole.get(comqueue.getRole());
		if (vctn == null || vctn.size() == 0) {
			if (!comqueue.getRole().equals("")) {
				vctn = (BlockingBuffer) map_ComsOfRole.get("");
				if (vctn != null && vctn.size() > 0) {
					cq = new ComQueue();
					cq.setWlType(comqueue.getWlType());
				}
			}
			if (cq == null) {
				String roleNames[] = runtimeStatistics.getRoleNameArray();
				for (int i = 0; i < roleNames.length; i++) {
					if (!roleNames[i].equals(comqueue.getRole())) {
						vctn = (BlockingBuffer) map_ComsOfRole.get(roleNames[i]);
						if (vctn != null && vctn.size() > 0) {
							Buffer bfu = users.get(roleNames[i]);
							cq = (ComQueue) bfu.remove();
							cq.setWlType(comqueue.getWlType());
							// Dropping the claimed role from the map; once none are left, the WL's
							// readyComs entry is removed as well.
							map_ComsOfRole.remove(roleNames[i]);
							if (map_ComsOfRole.size() == 0) {
								readyComs.remove(Integer.valueOf(comqueue.getWlType()));
								isCaseChanged = true;
							}
							break;
						}
					}
				}
			}
		} else {
			cq = comqueue;
		}
		if (cq != null) {
			cq.setReadyComs(vctn);
		}
		return cq;
	}

	/**
	 * Blocks on blockGetComToRun until PrepareComs publishes a buffer for this WL type, returning
	 * null if the run has ended or was interrupted. It then drains the buffer into one ComQueue
	 * per run of consecutive components with the same role: roles A, A, "", A give three queues
	 * holding [A, A], [""] and [A].
	 */
	public Vector<ComQueue> getComToRun(ComQueue comqueue) throws Exception {
		isCaseChanged = false;
		Buffer comsToRun = readyComs.get(comqueue.getWlType());
		while (comsToRun == null) {
			synchronized (blockGetComToRun) {
				if (state == 3 || state == 4)
					return null;
				blockGetComToRun.wait();
				if (state == 3 || state == 4)
					return null;
			}
			comsToRun = readyComs.get(comqueue.getWlType());
		}
		if (state == 3 || state == 4)
			return null;
		String tmpRole = null;
		ComQueue cq = null;
		BlockingBuffer vctn = null;
		Vector<ComQueue> cqVc = new Vector<ComQueue>(comsToRun.size());
		while (comsToRun != null && comsToRun.size() > 0) {

			ComponentTreeNode ctn = (ComponentTreeNode) comsToRun.remove();

			if (tmpRole != null && tmpRole.equals(ctn.getRole())) {
				vctn.add(ctn);
			} else {
				if (!ctn.getRole().equals("")) {
					// A pooled user is reused; remove() blocks until RecycleUser returns one when
					// the pool is empty.
					Buffer bfu = users.get(ctn.getRole());
					if (bfu == null) {
						cq = new ComQueue();
						cq.setWlType(comqueue.getWlType());
						cq.setRole(ctn.getRole());
						prepareUser(cq); // 为此WL分配一个角色用户
					} else {
						cq = (ComQueue) bfu.remove();
						cq.setWlType(comqueue.getWlType());
					}
				} else {
					// Role-less components get a bare queue with no user.
					cq = new ComQueue();
					cq.setRole(ctn.getRole());
					cq.setWlType(comqueue.getWlType());
				}
				tmpRole = ctn.getRole();
				vctn = (BlockingBuffer) BlockingBuffer.decorate(new UnboundedFifoBuffer());
				cq.setReadyComs(vctn);
				cqVc.add(cq);
				vctn.add(ctn);
			}
		}
		return cqVc;
	}

	public boolean isReadyComsExistData() {
		// Returns false when no WL has a ready buffer or getComToRun1 has just emptied a role map.
		if (isCaseChanged == true || readyComs.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Callers report each finished component here; the ProcessFinishedCom threads pick it up.
	 */
	public void processFinishedCom(ComponentTreeNode ctn, int state) {
		ctn.setState(state);
		finishedComs.add(ctn);
	}

	/**
	 * Persists one finished case or component and fires the finished event, at most once per
	 * Processor instance. Types 0 and 1 are stored as sets and type 2 as a component; the local
	 * conn is never assigned, so null is passed to the DAO.
	 */
	private class Processor {
		public boolean isProcessed = false;

		private void processing(final AbstractCase ac) {
			Session session = null;
			Connection conn = null;
			if (isProcessed == false) {
				switch (ac.getType()) {
				case 0:
					session = openSession();
					rtDao.setSession(session);
					rtDao.processFinishedCase((TestSet) ac, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), false, conn);
					closeSession(session);
					break;
				case 1:
					session = openSession();
					rtDao.setSession(session);
					rtDao.processFinishedCase((TestSet) ac, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), false, conn);
					closeSession(session);
					break;
				case 2:
					session = openSession();
					rtDao.setSession(session);
					rtDao.processFinishedCom((ComponentTreeNode) ac, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), conn);
					closeSession(session);
					break;
				}
				tcRunner.fireCaseFinishedEvent(ac);
				isProcessed = true;
			}
		}
	}

	/**
	 * 回收已运行完毕的组件
	 * 计算文件夹结构运行结果
	 */
	private class ProcessFinishedCom implements Runnable {

		/**
		 * One instance per processor thread, so the map that deduplicates finished sets is not
		 * shared between threads.
		 */
		private HashMap<String, Processor> map_processors = new HashMap<String, Processor>();

		/**
		 * 校验运行子用例或组件是否全部完成
		 * @param testset
		 * @return 子用例或组件完成状态
		 */
		private boolean checkIfSuccess(TestSet testset) {
			// A set counts as complete only if no child is in state 0, 1 or 5. Log state is set to
			// 2 and changed to 3 if a child seen before the first incomplete one is in state 3 or
			// 4.
			boolean ifSuccess = true;
			testset.setLogState(2);
			Enumeration enumChildren = testset.children();
			while (enumChildren.hasMoreElements()) {
				AbstractCase ac = (AbstractCase) enumChildren.nextElement();
				if ((ac.getState() == 0)
						|| (ac.getState() == 5) || (ac.getState() == 1)) {
					ifSuccess = false;
					break;
				}
				if (ac.getState() == 3 || ac.getState() == 4) {
					testset.setLogState(3);
				}
			}
			return ifSuccess;
		}

		public void run() {
			System.out.println("********************************\n*********回收组件**********\n*************");
			// The catch swallows the timeout from finishedComs.remove() along with any other
			// error, so the loop keeps checking isFinished.
			while (isFinished == false) {
				try {
					ComponentTreeNode ctn = (ComponentTreeNode) finishedComs.remove();
					// Elements with an empty name are skipped without any processing.
					if (ctn != null && !ctn.getName().equals("")) {
						addComsCount(-1);
						System.out.println(".....ctn.getName():" + ctn.getName());
						Processor sp = new Processor();
						sp.processing(ctn);

						StringBuffer sb = new StringBuffer();
						TestSet parent = ctn.getACParent();
						// Walks up while each ancestor is complete, so a set is persisted once its
						// last child finishes; the key is the table name plus "_name" for the set
						// and every ancestor (set S2 under S1 in table T gives "T_S2_S1").
						while (parent != null && checkIfSuccess(parent)) {
							sb.delete(0, sb.length());
							sb.append(parent.getTableName());
							getKeyStr(parent, sb);
							Processor case_sp = (Processor) map_processors.get(sb.toString());
							if (case_sp == null) {
								case_sp = new Processor();
								map_processors.put(sb.toString(), case_sp);
							}
							case_sp.processing(parent);
							parent = parent.getACParent();
						}
						// The thread that sees the whole root finished ends the run with state 3.
						if (isSetFinished(rootSet)) {
							logger.info(".......................运行结束");
							stopped(3);
							tcRunner.fireCaseFinishedEvent(rootSet);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Appends "_" and the name of the set and of each ancestor up to the root.
	 */
	private void getKeyStr(TestSet set, StringBuffer sb) {
		sb.append("_").append(set.getName());
		if (set.getACParent() != null) {
			getKeyStr(set.getACParent(), sb);
		}
	}

	private class PrepareComs implements Runnable {

		/**
		 * Marks the manager running, fills the role pools once, then repeats preparation until
		 * stopped. Any exception is shown on the run pane and ends this thread.
		 */
		public void run() {
			state = 1;
			try {
				prepareUsers();
				while (!isFinished) {
					prepareComsToRun1();
					synchronized (blockPrepareComs) {
						blockPrepareComs.wait(10000);
					}
				}
			} catch (Exception e) {
				tcRunner.getRunState().getRunStatePane().setErrorInfo(e.getMessage());
				tcRunner.releaseOtherResources(2);
				logger.error(e.getMessage());
			}
		}
	}

	/**
	 * Loads the whole set tree and then feeds components to worklines. It returns at once unless
	 * state is 1. Each pass initializes every uninitialized set in setsToRun, sets (type 1) before
	 * cases (type 0), which can add more sets. Once a pass finds nothing left to initialize, the
	 * transaction is committed and the components are released. The method then polls every 10 s
	 * until stopped sets setsToRun to null.
	 */
	private void prepareComsToRun1() throws Exception {
		logger.info("加载组件开始");
		if (state != 1) {
			return;
		}
		if (comsCount > maxComCount)
			throw new Exception("运行组件个数大于系统默认最大组件个数!");
		if (setsToRun == null) {
			return;
		}
		boolean isAllSetInfoFinished = false;
		Connection conn = null;
		Session session = openSession();
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			while (setsToRun != null && setsToRun.size() > 0) {
				if (isAllSetInfoFinished == true) {
					logger.info(tcRunner.getRunState().getRunStatePane().getUserIp() + "执行中,每10秒刷新一次");
					Thread.sleep(10000);
					continue;
				}
				Vector<TestSet> cases = new Vector<TestSet>();
				Vector<TestSet> sets = new Vector<TestSet>();
				boolean isAllSetIntoAllRun = true;
				for (int i = 0; i < setsToRun.size(); i++) {
					TestSet ts = (TestSet) setsToRun.get(i);
					if (!ts.isInitialized()) {
						isAllSetIntoAllRun = false;
						if (ts.getType() == 0) {
							cases.add(ts);
						} else if (ts.getType() == 1) {
							sets.add(ts);
						}
					}
				}
				Iterator<TestSet> it = sets.iterator();
				while (it.hasNext()) {
					prepareComsToRun2((TestSet) it.next(), conn);
				}
				it = cases.iterator();
				while (it.hasNext()) {
					prepareComsToRun2((TestSet) it.next(), conn);
				}
				if (isAllSetIntoAllRun == true && isAllSetInfoFinished == false) {
					isAllSetInfoFinished = true;
					conn.commit();
					if (AllComsToRun != null && AllComsToRun.size() > 0) {
						logger.info("...................所有运行组件加载完毕,数量为：" + AllComsToRun.size());
						String parentCaseName = "";
						Buffer msb = null;
						// 每个父用例的组件放入就绪队列后，等待其运行完毕再放入下一个
						for (ComponentTreeNode ctn : AllComsToRun) {
							RCom rcom = comProtoType.get(ctn.getFk_com_id());
							if (rcom != null) {
								ctn.setScriptName(rcom.getScriptName());
								ctn.setWLType(rcom.getWLType());
							}
							if ("".equals(parentCaseName) || !parentCaseName.equals(ctn.getACParent().getName())) {
								if (!"".equals(parentCaseName) == true) {
									synchronized (blockGetComToRun) {
										blockGetComToRun.notifyAll();

									}
									while (isFinished == false && readyComs.size() != 0) {
										logger.info(tcRunner.getRunState().getRunStatePane().getUserIp() + " " + parentCaseName + " 等待用例执行中");
										Thread.sleep(5000);
									}
								}
								// The buffer is registered under the WL type of the parent's first
								// component; later components of the same parent are added to it
								// whatever their WL type.
								msb = BlockingBuffer.decorate(new UnboundedFifoBuffer());
								readyComs.put(ctn.getWLType(), msb);
								parentCaseName = ctn.getACParent().getName();
							}
							arrangeComToRun(ctn, parentCaseName, msb);
						}
						// Wakes worklines for the last parent's group, which has no following
						// group to trigger the notify.
						synchronized (blockGetComToRun) {
							blockGetComToRun.notifyAll();
						}
					}
				}
			}
			if (rootSet.getState() == 2 || rootSet.getState() == 3) {

				System.out.println("_运行结束");
			}
		} catch (Exception ex) {
			// Rolls back the uncommitted set initialization and rethrows with the message only,
			// which PrepareComs shows as the error.
			conn.rollback();
			throw new Exception(ex.getMessage());
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Queues one component and marks it state 5. A role seen for the first time gets an empty pool
	 * plus a queue marked used, sent to RecycleUser so that prepareUser allocates the role's first
	 * user.
	 */
	private void arrangeComToRun(ComponentTreeNode ctn, String parentCaseName, Buffer msb) throws InterruptedException {

		Integer wlType = ctn.getWLType();

		logger.debug("增加组件[" + ctn.getName() + "]到待运行列表：WL：[" + wlType + "] Role: [" + ctn.getRole() + "]");

		//local user
		if (!ctn.getRole().equals("")) {
			Buffer bu = users.get(ctn.getRole());
			if (bu == null) {
				bu = BlockingBuffer.decorate(new UnboundedFifoBuffer());
				users.put(ctn.getRole(), bu);
				ComQueue comqueue = new ComQueue();
				comqueue.setRole(ctn.getRole());
				comqueue.setUserUsed(true);
				userToBeRecycled.add(comqueue);
			}
		}

		msb.add(ctn);
		ctn.setState(5);
	}

	/**
	 * Wakes threads waiting on blockWaitForExec.
	 */
	public void notifyBlockWaitForExec() {
		synchronized (blockWaitForExec) {
			blockWaitForExec.notifyAll();
		}
	}

	/**
	 * Initializes a set through the DAO if needed. A set with no ready children is finished on the
	 * spot: removed from setsToRun, given state 1 and announced. Otherwise components are added to
	 * AllComsToRun, and child sets not already listed are appended to setsToRun with state 5. The
	 * count returned stays 0.
	 */
	private int prepareComsToRun2(TestSet set, Connection conn) throws Exception {
		if (set.isInitialized() == false) {
			rtDao.initTestSet2(conn, null, set, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
			logger.debug("Number of Ready Child :" + set.getReadyCount() + " of" + set.getName());
			if (set.getReadyCount() == 0) {
				setsToRun.remove(set);
				set.setState(1);
				isSetFinished(set);
				tcRunner.fireCaseFinishedEvent(set);
				return 0;
			}
		}
		Iterator<AbstractCase> cases = rtDao.getCasesToRun2(null, set, null, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID()).iterator();
		int ctncount = 0;
		while (cases.hasNext()) {
			AbstractCase ac = cases.next();
			if (ac instanceof ComponentTreeNode) {
				ComponentTreeNode ctn = (ComponentTreeNode) ac;
				if (AllComsToRun == null) {
					AllComsToRun = new ArrayList<ComponentTreeNode>();
				}
				AllComsToRun.add(ctn);
			} else {
				TestSet ts = (TestSet) ac;
				if (!setsToRun.contains(ts)) {
					setsToRun.add(ts);
					ts.setState(5);
					this.befToRun.add(ts);
				}
			}
		}
		return ctncount;
	}

	/**
	 * 准备进入和推出角色的运行组件
	 * @throws Exception
	 */
	private boolean prepareUsers() throws Exception {

		// Fills each role pool with ComQueue entries, each holding a user with its enter and leave
		// cases and their components loaded, on one shared connection.
		Iterator<Map.Entry<String, Buffer>> it_user_entrys = users.entrySet().iterator();
		logger.info("***************************************************运行角色用户");
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			nextEntry:
			while (it_user_entrys.hasNext()) {
				Map.Entry<String, Buffer> user_entry = it_user_entrys.next();
				logger.info("*****************************user_entry:" + user_entry.getValue().size());
				do {

					// A pool already above the limit is skipped; a role with no free user is
					// skipped too, unless its pool is empty, which is an error.
					if (user_entry.getValue().size() > TCConfig.getMaxUsesPerRole()) {
						continue nextEntry;
					}

					ComQueue cq = new ComQueue();
					cq.setRole((String) user_entry.getKey());

					TestSet tse = null;

					logger.info(".........user_entry.getKey():" + user_entry.getKey());

					tse = rtDao.getUserEnterCase(user_entry.getKey(), null, this.runtimeDB, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), conn);
					if (tse == null) {
						logger.info("*****************************user_entry.getKey():" + user_entry.getKey() + "_____________runid:" + tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
						if (user_entry.getValue().size() == 0) {

							throw new Exception("运行错误: 角色[" + user_entry.getKey() + "] 没有用户");
						}
						continue nextEntry;
					}

					cq.setUser(tse.getUser());
					cq.setEnterRoleCase(tse);
					tse.setState(1);

					TestSet tsl = rtDao.getUserLeaveCase(user_entry.getKey(), cq.getUser(), this.runtimeDB, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), conn);
					cq.setLeaveRoleCase(tsl);
					tsl.setState(1);

					cq.setUserUsed(false);

					Buffer bbe = BlockingBuffer.decorate(new UnboundedFifoBuffer());
					Buffer bbl = BlockingBuffer.decorate(new UnboundedFifoBuffer());

					prepareComsToRun(tse, bbe, conn);
					prepareComsToRun(tsl, bbl, conn);
					cq.setEnterRoleComs((BlockingBuffer) bbe);
					cq.setLeaveRoleComs((BlockingBuffer) bbl);
					noneDistrubeSets.put(tse, bbe);
					noneDistrubeSets.put(tsl, bbl);

					// The loop only exits to the exception below after the pool has grown past
					// getMaxUsesPerRole while users remained; with a limit of 2, adding a third
					// user gives size 3 and the run fails.
					user_entry.getValue().add(cq);
				} while (user_entry.getValue().size() <= TCConfig.getMaxUsesPerRole());
				throw new Exception("角色用户数设置过小，目前为：" + TCConfig.getMaxUsesPerRole() + "<br/>请重新设置！");
			}
		} finally {
			logger.info("***************************************************session close");
			closeSession(conn, session);
		}
		return false;
	}

	/**
	 * Gets a new user for a queue: any current user is first reset to state 0, then the role's
	 * enter and leave cases are loaded into the queue with their component buffers. Returns false,
	 * leaving the queue unchanged, when the role has no user; each DAO call uses its own session.
	 */
	private boolean prepareUser(ComQueue cq) throws Exception {
		Integer projectId = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();
		if (!cq.getUser().equals("")) {
			Session session = openSession();
			rtDao.setSession(session);
			rtDao.updateUserState(cq.getRole(), cq.getUser(), 0, projectId);
			closeSession(session);
		}

		Session session = openSession();
		rtDao.setSession(session);
		TestSet tse = rtDao.getUserEnterCase(cq.getRole(), cq.getUser(), projectId, this.runtimeDB);
		closeSession(session);

		if (tse == null) {
			logger.warn("运行错误: 角色[" + cq.getRole() + "] 没有用户");
			return false;
		}
		tse.setState(1);
		cq.setEnterRoleCase(tse);

		Buffer bbe = BlockingBuffer.decorate(new UnboundedFifoBuffer());
		cq.setUser(tse.getUser());

		session = openSession();
		rtDao.setSession(session);
		TestSet tsl = rtDao.getUserLeaveCase(cq.getRole(), cq.getUser(), tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), this.runtimeDB);
		closeSession(session);
		tsl.setState(1);
		cq.setLeaveRoleCase(tsl);

		Buffer bbl = BlockingBuffer.decorate(new UnboundedFifoBuffer());

		prepareComsToRun(tse, bbe);
		prepareComsToRun(tsl, bbl);
		cq.setEnterRoleComs((BlockingBuffer) bbe);
		cq.setLeaveRoleComs((BlockingBuffer) bbl);
		noneDistrubeSets.put(tse, bbe);
		noneDistrubeSets.put(tsl, bbl);
		cq.setUserUsed(false);
		return true;
	}

	/**
	 * Sets state 4 and waits for running worklines, waking them every 11 polls of 1 s and giving
	 * up after three wakes (about 33 s). It then unblocks the processor threads with eoCom entries
	 * and RecycleUser with a fresh queue; RecycleUser stops on a null or empty role.
	 */
	public void interrupt() throws Exception {
		this.state = 4;

		synchronized (blockGetComToRun) {
			blockGetComToRun.notifyAll();
		}
		logger.info("等待WL运行结束");
		int i = tcRunner.getRunningWorkLine();
		int counter = 0;
		int notifynum = 0;
		while (i > 0) {
			logger.info("还有[" + i + "]\u4e2aWL\u5728\u8fd0\u88441\ufffd7");
			Thread.sleep(1000);
			i = tcRunner.getRunningWorkLine();
			if (++counter > 10) {
				synchronized (blockGetComToRun) {
					blockGetComToRun.notifyAll();
					notifynum++;
					counter = 0;
				}
			}
			if (notifynum == 3) {
				break;
			}
		}
		logger.info("终止线程");

		finishedComs.add(eoCom);
		for (i = 0; i < finishedComProcessors.size(); i++) {
			finishedComs.add(eoCom);
		}
		userToBeRecycled.add(new ComQueue());
	}

	/**
	 * used for user stop run process : set run state to runstate stop , insert run log in table
	 * mulit or singel finished  : set run state to runstate finished ,insert run log in table;
	 * @param state
	 */
	public void stopped(int state) {
		// Setting isFinished and waking blockPrepareComs first stops the preparer and processor
		// loops. One eoCom per processor wakes threads blocked in finishedComs.
		try {
			isFinished = true;
			synchronized (blockPrepareComs) {
				blockPrepareComs.notifyAll();
			}
			tcRunner.fireCaseFinishedEvent(rootSet);
			for (int i = 0; i < finishedComProcessors.size(); i++) {
				finishedComs.add(eoCom);
			}
			this.state = state;
			Session session = openSession();
			rtDao.setSession(session);
			rtDao.createRunLog(rootSet, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
			rtDao.updateRunFinishedTime(rootSet, tcRunner.getRunState().getRunTimer(), session,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
			closeSession(session);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// The run environment state is saved even if logging above failed; clearing setsToRun ends
		// the preparer's polling loop, and the final notify makes waiting getComToRun calls return
		// null.
		Session session = openSession();
		rtDao.setSession(session);
		rtDao.setRunEnvState(runName, state, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
		closeSession(session);
		setsToRun = null;
		tcRunner.runStopped(state);

		synchronized (blockGetComToRun) {
			blockGetComToRun.notifyAll();
		}
	}

	/**
	 * Hands a queue back for RecycleUser; a used queue gets a fresh user before returning to its
	 * pool.
	 */
	public void recycleUser(ComQueue comQueue, boolean isUsed) {
		comQueue.setUserUsed(isUsed);
		userToBeRecycled.add(comQueue);
	}

	/**
	 * Removing the WL's buffer lets PrepareComs, which waits for readyComs to empty, publish the
	 * next parent case.
	 */
	public void resetReadyComs(ComQueue comQueue) {
		readyComs.remove(comQueue.getWlType());
	}

	private class RecycleUser implements Runnable {
		/**
		 * Takes queues one at a time, replacing the user of used ones through prepareUser and
		 * dropping those for which none is found. It puts each back into its role pool, creating
		 * the pool if missing, then calls prepareUsers to top the pools up. Any exception ends the
		 * thread and is shown on the run pane.
		 */
		public void run() {
			try {
				while (isFinished == false) {
					ComQueue cq = (ComQueue) userToBeRecycled.remove();
					if (cq.getRole() == null || cq.getRole().equals("")) {
						logger.info("********************************cq.getRole():null");
						return;
					}
					if (cq.isUserUsed() == true) {
						boolean boo = prepareUser(cq);
						if (boo == false) {
							continue;
						}
					}
					Buffer role_cq_buffer = (Buffer) users.get(cq.getRole());
					if (role_cq_buffer == null) {
						role_cq_buffer = BlockingBuffer.decorate(new UnboundedFifoBuffer());
						users.put(cq.getRole(), role_cq_buffer);
					}
					role_cq_buffer.add(cq);
					prepareUsers();
				}
			} catch (Exception e) {
				tcRunner.getRunState().getRunStatePane().setErrorInfo(e.getMessage());
				tcRunner.releaseOtherResources(2);
				logger.error("recycle user failed", e);
			}
		}
	}

	/**
	 * Repeats the run analysis in a session of its own and reports the statistics again.
	 */
	private class CalculateStatistics implements Runnable {

		public void run() {
			try {
				analyzeRunEnv(rootSet, comProtoType);
				tcRunner.statisticFinished(runtimeStatistics);
			} catch (Exception e) {
				logger.error("Calculate com failed:", e);
			}
		}
	}

	//清空用户并重置用户状态
	private void releaseUsers() {
		// Drains every role pool, setting each user's state back to 0 with a separate session per
		// user.
		if (users.size() > 0) {
			Iterator<Buffer> ib = users.values().iterator();
			while (ib.hasNext()) {
				Buffer b = ib.next();
				int count = b.size();
				for (int i = 0; i < count; i++) {
					ComQueue cq = (ComQueue) b.remove();
					Session session = openSession();
					rtDao.setSession(session);
					rtDao.updateUserState(cq.getRole(), cq.getUser(), 0, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
					closeSession(session);
				}
			}
		}
	}

	/**
	 * Loads a set's components into a buffer with script name and WL type taken from the prototype
	 * keyed by getClazz, marking them state 5. An already finished set gets only eoCom and returns
	 * true; every other path returns false.
	 */
	public boolean prepareComsToRun(TestSet set, Buffer bb) throws Exception {
		if (isSetFinished(set)) {
			bb.add(eoCom);
			return true;
		}
		final Session session = openSession();
		rtDao.setSession(session);
		Vector<AbstractCase> coms = rtDao.getCasesToRun1(set, null, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
		closeSession(session);
		for (int i = 0; i < coms.size(); i++) {
			RCom rcom = (RCom) comProtoType.get(coms.get(i).getClazz());
			if (rcom != null) {
				coms.get(i).setScriptName(rcom.getScriptName());
				coms.get(i).setWLType(rcom.getWLType());
			}
		}
		if (coms.size() > 0) {
			bb.addAll(coms);
			for (int i = 0; i < coms.size(); i++) {
				coms.get(i).setState(5);
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Same as the method above but on the caller's connection, and prototypes are looked up by
	 * getFk_com_id.
	 */
	public boolean prepareComsToRun(TestSet set, Buffer bb, Connection conn) throws Exception {
		if (isSetFinished(set)) {
			bb.add(eoCom);
			return true;
		}
		Vector<AbstractCase> coms = rtDao.getCasesToRun1(set, null, tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), conn);
		for (int i = 0; i < coms.size(); i++) {
			RCom rcom = (RCom) comProtoType.get(coms.get(i).getFk_com_id());
			if (rcom != null) {
				coms.get(i).setScriptName(rcom.getScriptName());
				coms.get(i).setWLType(rcom.getWLType());
			}
		}
		if (coms.size() > 0) {
			bb.addAll(coms);
			for (int i = 0; i < coms.size(); i++) {
				coms.get(i).setState(5);
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Synchronized because several ProcessFinishedCom threads decrement the count at once.
	 */
	private synchronized void addComsCount(int count) {
		comsCount += count;
	}

	/**
	 * Wakes every workline waiting for ready components so it can recheck the run state.
	 */
	public void wakeupUselessWL() {
		synchronized (blockGetComToRun) {
			logger.info("#######################wakeupUselesswl notify");
			blockGetComToRun.notifyAll();
		}
	}

	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	public void closeSession(Session session) {
		if (session != null)
			session.close();
	}

	/**
	 * Each close runs separately, so a failing connection close, which is only printed, still lets
	 * the session close.
	 */
	public void closeSession(Connection conn, Session session) {
		if (conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		if (session != null)
			session.close();
	}
}
