/*
 * Tracks the progress of one test-set run for a RunStatePane. It keeps a private clone of the
 * chosen set and hands it to a TCRunner, and as that runner's listener it counts finished
 * components and cases, appends a text log and keeps elapsed and estimated remaining time as
 * display strings. setSet must run, directly or through the six-argument startRun, before the
 * five-argument startRun, because a restart clones originSet. The timer made in runnerStarted
 * ticks once a second on its own thread and updates elapsedTime, restTime and both timer strings;
 * caseFinished also writes restTime. Each database access opens a Hibernate session, points the
 * DAO at it and closes it afterwards.
 */
package com.ralrivo.tc.runner;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.RunningStateListener;
import com.ralrivo.tc.testcase.TestSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.hibernate.Session;

public class RunState implements RunningStateListener {
	private RunStatePane runStatePane = null;
	private TestSet setToRun = null;
	private TestSet originSet = null;
	private ITCRunner setRunner = null;
	private int totalCom = 0;
	private int totalCase = 0;
	private int failedCom = 0;
	private int failedCase = 0;
	private int successCom = 0;
	private int successCase = 0;
	
	private String autoRunImagePath;
	private Integer runType;
	
	public Integer getRunType() {
		return runType;
	}
	public void setRunType(Integer runType) {
		this.runType = runType;
	}
	public String getAutoRunImagePath() {
		return autoRunImagePath;
	}
	public void setAutoRunImagePath(String autoRunImagePath) {
		this.autoRunImagePath = autoRunImagePath;
	}
	private StringBuffer runningLog = new StringBuffer("");
	private String runTimer = "";
	private String restTimer = "0日00时00分00秒";
	private String startTimer = "";
	/**
	 * Raw offset of the default time zone in milliseconds, read once when the class loads;
	 * subtracting it before formatting makes a duration read as a local wall-clock value.
	 */
	public static final long zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
	private SimpleDateFormat sdf = new SimpleDateFormat("HH时mm分ss秒");
	private SimpleDateFormat sdft = new SimpleDateFormat("D日HH时mm分ss秒");
	private long elapsedTime = -zoneOffset;
	private long restTime = 0;
	private Timer timer = null;
	/**
	 * Milliseconds added to the remaining-time estimate in caseFinished when the raw estimate is
	 * over one second.
	 */
	private long restTimeOffset = 6000;
	
	private IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();
	private ISetDAO setDao = DSDAOFactory.getInstance().getSetDAO();

	/**
	 * Runs once a second from the timer made in runnerStarted. It adds a second to elapsedTime,
	 * and counts restTime down by a second only while at least one second remains, so this task
	 * never drives restTime below zero.
	 */
	public class TimeCalTask extends TimerTask{
		public void run() {
			elapsedTime += 1000;
			setRunTimer(formatTime(elapsedTime-zoneOffset));

			if( restTime >= 1000){
				restTime -= 1000;
				setRestTimer(formatTime(restTime-zoneOffset));
			}
		}
	}
	
	/**
	 * The runner is built with this object and registers it as its listener, so the runner's
	 * callbacks arrive in caseFinished, runnerStarted and the other listener methods below.
	 */
	public RunState(RunStatePane runStatePane) throws Exception {
		this.runStatePane = runStatePane;
		setRunner = new TCRunner(this);
		setRunner.addRunningStateListener(this);
		sdft.setTimeZone(TimeZone.getDefault());
	}	
	public void setSet(TestSet set) {
		// Reference comparison: passing the same set object again keeps the existing clone and
		// skips the database fill.
		if(originSet != set){
			set.setPlaninialized(true);
			originSet = set;
			// The run works on a clone with its group cleared, filled from the database for the
			// executor's project, while originSet stays as the source for later restarts.
			setToRun = (TestSet)originSet.clone();
			
			setToRun.setGroup(null);

            Session session = openSession();
            setDao.setSession(session);
			setDao.fillTestSet(setToRun.getName(), setToRun.getTableName(), setToRun, runStatePane.getExecutor().getProjectID().toString());
			closeSession(session);
		}
	}
	
	//毫秒数打印为：xx日xx时xx分xx秒
	private String formatTime(long time) {
		// Days come from DAY_OF_YEAR minus one. Example with a +8h offset: the caller passes
		// 3723000 minus 28800000, the calendar's local time is 01:02:03 on 1 January, and the
		// result is "0日 1时 2分 3秒"; the %2d fields pad with spaces, not zeros.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return String.format("%d日%2d时%2d分%2d秒", cal.get(Calendar.DAY_OF_YEAR)-1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}
	
	/**
	 * A session is opened just for this query, and the DAO's int result is passed back unchanged.
	 */
	public int getRunEnvState(String runName) throws Exception{
		Session session = openSession();
		rtDao.setSession(session);
		int i = rtDao.getRunEnvState(runName, runStatePane.getExecutor().getProjectID());
		closeSession(session);
		return i;
	}
	
	public boolean isPlanedRun(String runName) throws Exception {
		Session session = openSession();
		rtDao.setSession(session);
		boolean bool = rtDao.isPlanedRun(runName, runStatePane.getExecutor().getProjectID());
		closeSession(session);
		return bool;
	}
	
	public RunStatePane getRunStatePane() {
		return runStatePane;
	}

	public void startRun(String name, String arg, String desc, boolean replaceExistsDB, WLInfo[] selectedInfos) throws Exception{
		totalCom = 0;
		successCom = 0;
		failedCom = 0;
		totalCase = 0;
		successCase = 0;
		failedCase = 0;
		// Counters and times restart for every run, and the per-second task counts on from this
		// zero.
		elapsedTime = 0;
		restTime = 0;
		setStartTimer(sdf.format(new Date(System.currentTimeMillis())));
		
		// In runner states 3 and 4 the clone is rebuilt from originSet and refilled, so the run
		// starts from the stored set rather than the copy used before; originSet must already be
		// set through setSet.
		if(setRunner.getState() == 3 || setRunner.getState() == 4) {
			setToRun = (TestSet)originSet.clone();
			setToRun.setGroup(null);

            Session session = openSession();
            setDao.setSession(session);
            setDao.fillTestSet(setToRun.getName(), setToRun.getTableName(), setToRun, runStatePane.getExecutor().getProjectID().toString());
            closeSession(session);
		}
		// Executors not in selectedInfos are released before the selected ones start, and only
		// then does the set run begin; the runner receives null in place of arg.
		setRunner.releaseOtherWLExecutor(selectedInfos);
		setRunner.WLExecutorStartRun(selectedInfos);
		setRunner.startRun(name, setToRun, null, desc, replaceExistsDB);
	}

	public void startRun(String name, TestSet set, String arg, String desc, boolean replaceExistsDB, WLInfo[] selectedInfos) throws Exception{
		// Installs the set, which does nothing for the same object, and then follows the
		// five-argument path.
		setSet(set);
		startRun(name, arg, desc, replaceExistsDB, selectedInfos);
	}
	
	public void suspendRun() {
		setRunner.suspend();
	}
	
	public void stopRun() {
		setRunner.stopRun(3);
	}
	
	public void releaseResources() {
		setRunner.releaseResources();
	}
	public void releaseOtherResources(int type) {
		setRunner.releaseOtherResources(type);
	}

	public void caseFinished(AbstractCase tcase) {
		// Only cases with a parent are counted or logged.
		if (tcase == null)
			return;
		AbstractCase ac = tcase.getACParent();
		if (ac != null) {
			// Components (type 2) count toward the component totals unless their parent is a
			// RoleUser; a finished state of 3 counts as a failure and any other state as a
			// success.
			if (tcase.getType() == 2 && !(ac instanceof RoleUser)) {		
				if (tcase.getState() == 3){
					failedCom++;
				}
				else{
					successCom++;
				}
				// Remaining time is elapsed time scaled by components left over components done.
				// Example: 20000 ms elapsed, 10 components and 4 done give 20000*6/4 = 30000,
				// which is over 1000, so restTime becomes 36000. The divisor is at least one
				// because a counter was just incremented.
				double rate = (double) (elapsedTime * (totalCom - (failedCom+successCom))) / (failedCom+successCom);
				if( rate > 1000)
					restTime = Math.round(rate) + restTimeOffset;
				else
					restTime = Math.round(rate);
				
			} else if (tcase.getType() == 0) {
				if (tcase.getState() == 3){
					failedCase++;
				}
				else{
					successCase++;
				}
			}
			// Every parented case, of any type, adds one line with its type, full name and state,
			// looked up by index in the AbstractCase name tables.
			logCaseFinished(AbstractCase.typeNames[tcase.getType()] + " [" + tcase.getFullName()
					+ "] 运行 ["+ AbstractCase.stateNames[tcase.getState()] + "]");
		}
	}

	public void caseStarted(AbstractCase tcase) {
	}

	public void resume() throws Exception {
		setRunner.resume();
	}
	
	public void runnerStarted() {
		// The null check keeps a single timer even if the runner reports starting again; the start
		// time is refreshed only when a new timer is made.
		if (timer == null) {
			setStartTimer(sdf.format(new Date(System.currentTimeMillis())));
			timer = new Timer();
			// The first tick fires at once, then every 1000 ms.
			timer.schedule(new TimeCalTask(), 0, 1000);
		}
	}

	public void runnerStopping() {
	}

	public void runnerStopped() {
		// Clearing the field lets the next runnerStarted make a new timer; the remaining-time
		// display is reset but the elapsed one keeps its last value.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		setRestTimer("0日00时00分00秒");
	}
	
	public void logCaseFinished(String str) {
		runningLog.append(str + "\n");
	}
	
	public void totalCaseAvailable(int count) {
		totalCase = count;
	}
	
	public void totalComAvailable(int count) {
		totalCom = count;
	}
	
	public int getRunnerState() {
		return setRunner.getState();
	}
	public void actionPerformed(Object source, Object[] args) {
		
	}
	
	public Vector<WLInfo> getWLInfos(String[] ips){
		return setRunner.getWorkLineInfos(ips);
	}
	
	public List<String> findAvailableIps(){
		return setRunner.findAvailableIps();
	}
	
	public ITCRunner getSetRunner() {
		return setRunner;
	}
	public TestSet getSetToRun() {
		return setToRun;
	}
	public TestSet getOriginSet() {
		return originSet;
	}
	public int getTotalCom() {
		return totalCom;
	}
	public int getTotalCase() {
		return totalCase;
	}
	public int getFailedCom() {
		return failedCom;
	}
	public int getFailedCase() {
		return failedCase;
	}
	public int getSuccessCom() {
		return successCom;
	}
	public int getSuccessCase() {
		return successCase;
	}
	public static long getZoneOffset() {
		return zoneOffset;
	}
	public SimpleDateFormat getSdf() {
		return sdf;
	}
	public SimpleDateFormat getSdft() {
		return sdft;
	}
	public long getElapsedTime() {
		return elapsedTime;
	}
	public long getRestTime() {
		return restTime;
	}
	public Timer getTimer() {
		return timer;
	}
	public long getRestTimeOffset() {
		return restTimeOffset;
	}
	public IRuntimeDAO getRtDao() {
		return rtDao;
	}
	public ISetDAO getSetDao() {
		return setDao;
	}
	public String getRunningLog() {
		return runningLog.toString();
	}
	public void setRunStatePane(RunStatePane runStatePane) {
		this.runStatePane = runStatePane;
	}
	public String getRunTimer() {
		return runTimer;
	}
	public void setRunTimer(String runTimer) {
		this.runTimer = runTimer;
	}
	public void setRestTime(long restTime) {
		this.restTime = restTime;
	}
	public String getRestTimer() {
		return restTimer;
	}
	public void setRestTimer(String restTimer) {
		this.restTimer = restTimer;
	}
	public String getStartTimer() {
		return this.startTimer;
	}
	public void setStartTimer(String startTimer) {
		this.startTimer = startTimer;
	}
	
	/**
	 * Each call takes a session from the shared HibernateSessionFactory, and callers pair it with
	 * closeSession.
	 */
	public Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	public void closeSession(Session session){
		session.close();
	}
}
