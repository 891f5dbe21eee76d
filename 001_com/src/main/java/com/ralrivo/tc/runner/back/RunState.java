/*
 * Tracks one run of a TestSet at the back end. It keeps the original set unchanged, runs a clone
 * of it through a TCRunner that it creates, and counts the case events that the runner sends back
 * to it as a RunningStateListener. The counters, the running log and the elapsed and remaining
 * time strings change through these callbacks and through a one-second Timer, and RunStatePane and
 * ETCExecutor read them through getters. Each load of the set opens a Hibernate session, gives it
 * to the DAO and closes it afterwards.
 */
package com.ralrivo.tc.runner.back;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.runner.WLInfo;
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

/**表示一个测试集运行状态，TestSet在程序运行后端的执行载体.
 * 
 */
public class RunState implements RunningStateListener {
	private RunStatePane runStatePane=null; //运行面板
	private TestSet setToRun=null;//等待运行
	private TestSet originSet=null;//原始的那个对象
	private ITCRunner setRunner=null;//对象运行器
	//---------------------以下变量记录运行过程中的案例数，所有者可主动或被动调用
	private int totalCom=0;//案例总数
	private int totalCase=0;//案例集总数
	private int failedCom=0;//已失败案例数
	private int failedCase=0;//已失败案例集数
	private int successCom=0;//已成功案例数
	private int successCase=0;//已成功案例集数
	//--------------------以下变量记录其他运行状态参数
	private StringBuffer runningLog=new StringBuffer("");//每个案例结束后的运行日志
	private String runTimer="";//字面意义的已运行时间
	private String restTimer="0日00时00分00秒";//剩余时间
	private String startTimer="";//开始时间
	//------------------以下是时间转换用变量
	public static final long zoneOffset=Calendar.getInstance().get(Calendar.ZONE_OFFSET);
	private SimpleDateFormat sdf=new SimpleDateFormat("HH时mm分ss秒");
	private SimpleDateFormat sdft=new SimpleDateFormat("D日HH时mm分ss秒");
	private long elapsedTime=0-zoneOffset;//目前消逝的时间（毫秒）
	private long restTime=0;
	//------------------以下是计数用全局变量，Timer即为每秒运行一次计数的计数器，offset为补正数
	private Timer timer=null;
	/**
	 * Milliseconds added to the estimate in caseFinished whenever the raw estimate is more than
	 * one second.
	 */
	private long restTimeOffset=6000;
	private IRuntimeDAO rtDao=DSDAOFactory.getInstance().getRuntimeDAO();
    private ISetDAO setDao =DSDAOFactory.getInstance().getSetDAO();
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
	/**该类是Timer定时器计数类
	 */
    public class TimeCalTask extends TimerTask{
        /**
         * Runs on the Timer's own thread every 1000 ms. restTime is lowered only while it holds at
         * least a second, so it stops below 1000 and never goes negative.
         */
        public void run() {
      	  elapsedTime+=1000;
      	  setRunTimer(formatTime(elapsedTime-zoneOffset)); 
      	  if(restTime>=1000) {
      		  restTime-=1000;
      		  setRestTimer(formatTime(restTime-zoneOffset));
      	  }
        }
    }
	
	/**接收该对象的参数
	 */
	public RunState(RunStatePane runStatePane) throws Exception {
		this.runStatePane=runStatePane;
		setRunner=new TCRunner(this); //生成个对象运行器
		setRunner.addRunningStateListener(this);
		//---------以下是设置显示时为本地时区
		sdft.setTimeZone(TimeZone.getDefault());
	}
	
	public void setSet(TestSet set){
		// The same object as before means the clone is already loaded, so the DAO work is skipped.
		if(originSet==set)return;
		set.setPlaninialized(true);
		originSet=set;
		// The runner gets a clone and originSet stays unchanged, so a later run can clone a fresh
		// copy. The executor's projectID must be set, or the toString call below fails.
		setToRun=(TestSet) originSet.clone();
		setToRun.setGroup(null);//setToRun是测试过程中间产物,故group=null
		Session session=openSession();
		setDao.setSession(session);
		setDao.fillTestSet(setToRun.getName(),setToRun.getTableName(),setToRun,runStatePane.getExecutor().getProjectID().toString());
		closeSession(session);
	}
	
	private String formatTime(long time){
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(time);
		// DAY_OF_YEAR is 1 on the first day, so subtracting 1 gives whole days, and %2d pads with
		// spaces. For example, a duration of 90,061,000 ms, passed in minus zoneOffset, gives "1日
		// 1时 1分 1秒".
		return String.format("%d日%2d时%2d分%2d秒", cal.get(Calendar.DAY_OF_YEAR)-1,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}
	
	/**取得该运行的运行环境状态
	 */
	public int getRunEnvState(String runName) throws Exception{
		Session session=openSession();
		rtDao.setSession(session);
		int i=rtDao.getRunEnvState(runName,runStatePane.getExecutor().getProjectID());
		closeSession(session);
		return i;
	}
	
	/**判断该运行是否为计划中的运行
	 */
	public boolean isPlanedRun(String runName) throws Exception{
		Session session=openSession();
		rtDao.setSession(session);
		boolean b= rtDao.isPlanedRun(runName,runStatePane.getExecutor().getProjectID());
		closeSession(session);
		return b;
	}

	/**返回持有该对象的运行面板
	 */
	public RunStatePane getRunStatePane() {
		return runStatePane;
	}
	
	/**这个针对每一个整体运行，需要重新设置别的东西
	 */
	public void startRun(String runName,String planName,String runDesc,boolean replaceExistsDB,WLInfo[] infos) throws Exception{
		// Counters and timers start from zero on every run, so figures from an earlier run do not
		// carry over.
		totalCom=0;
		successCom=0;
		failedCom=0;
		totalCase=0;
		successCase=0;
		failedCase=0;
		elapsedTime=0;
		restTime=0;
		setStartTimer(sdf.format(new Date(System.currentTimeMillis())));
		// A runner that ended in success or failure has already worked on the current clone, so a
		// fresh clone of the original is loaded first. From READY, the clone made by setSet is
		// used.
		if(setRunner.getState()==ITCRunner.STATE_SUCCESS||setRunner.getState()==ITCRunner.STATE_FAILED){
			setToRun=(TestSet)originSet.clone(); //这里也需要自己new个新的对象出来
			setToRun.setGroup(null);//setToRun是测试过程中间产物,故group=null
			Session session=openSession();
			setDao.setSession(session);
			setDao.fillTestSet(setToRun.getName(),setToRun.getTableName(),setToRun,
					runStatePane.getExecutor().getProjectID().toString());
			closeSession(session);
		}
		// Other worker executors are released before the selected ones start, and only then is the
		// set handed to the runner, with no argument vector.
		setRunner.releaseOtherWLExecutor(infos);
		setRunner.WLExecutorStartRun(infos);
		setRunner.startRun(runName,setToRun, null, runDesc,replaceExistsDB);
	}
	
	public void startRun(String runName, TestSet set,String planName, String runDesc, boolean replaceExistsDB,
			WLInfo[] selectedInfos) throws Exception {
		// setSet loads the set first, so the call below runs on a loaded clone.
		setSet(set);
		this.startRun(runName, planName, runDesc, replaceExistsDB,selectedInfos);
	}

	/**暂停运行
	 */
	public void suspendRun() {
		setRunner.suspend();
	}
	
	/**停止运行
	 */
	public void stopRun() {
		setRunner.stopRun(3);
	}
	
	/**
	 * 释放运行器的资源
	 */
	public void releaseResources(){
		setRunner.releaseResources();
	}
	
	public void releaseOtherResources(int type){
		setRunner.releaseOtherResources(type);
	}

	public void totalCaseAvailable(int totalCase) {
		this.totalCase=totalCase;
	}
	public void totalComAvailable(int totalCom) {
		this.totalCom=totalCom;
	}
	public void caseStarted(AbstractCase tcase) {
	}
	
	/**针对每一个案例运行完毕时的事件监听处理，计数所有的案例
	 * @param tcase 当前运行的案例子类
	 */
	public void caseFinished(final AbstractCase tcase) {
		if(tcase==null)return;
		AbstractCase ac=tcase.getACParent();
		if(ac==null)return;
		//关于案例和案例集个数的统计工作
		if(tcase.getType()==2&&!(ac instanceof RoleUser)){
			if(tcase.getState()==3)failedCom++;
			else successCom++;
			//按平均耗时更新剩余时间
			double rate=(double)(elapsedTime*(totalCom-(failedCom+successCom)))/(failedCom+successCom);
			if(rate>1000){
				restTime= Math.round(rate)+restTimeOffset;
			} else {
				restTime=Math.round(rate);
			}
		}else if(tcase.getType()==0){
			// State 3 counts as failed for both kinds, and every other state counts as success.
			if(tcase.getState()==3)failedCase++;
			else successCase++;
		}
		// Every entry with a parent is logged, counted or not, using its type and state as indexes
		// into the name arrays.
		logCaseFinished(AbstractCase.typeNames[tcase.getType()]+" ["+tcase.getFullName()+"] 运行 ["+AbstractCase.stateNames[tcase.getState()]+"]");
	}
	
	public void resume() throws Exception{
		setRunner.resume();
	}
	
	/**在运行开始时可触发的事件监听
	 */
	public void runnerStarted() {
		// The Timer is created only once per run; runnerStopped cancels and clears it, so a later
		// run starts a new one.
		if(timer==null){
			setStartTimer(sdf.format(new Date(System.currentTimeMillis())));
			timer=new Timer();
			timer.schedule(new TimeCalTask(), 0,1000);
		}
	}
	/**在运行即将结束时可触发的事件监听
	 */
	public void runnerStopping() {
	}
	/**在运行结束时可触发的事件监听
	 */
	public void runnerStopped() {
		if(timer!=null){
			timer.cancel();//释放Timer
			timer=null;
		}
		// Reset to the same text the field starts with, so a finished run shows no remaining time.
		setRestTimer("0日00时00分00秒");
	}
	
	public void logCaseFinished(String str) {
		// One line per finished entry. Nothing in this class clears the log, so it spans every run
		// of this object.
		runningLog.append(str+"\n");
	}
	
	/**当用户调用某RSP外的按钮进行控制时调用此函数
	 */
	public void actionPerformed(Object actionId, Object[] args) {
	}

	public int getRunnerState(){
		return setRunner.getState();
	}

	public Vector<WLInfo> getWLInfos(String[] ips) throws Exception{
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
	
	public TestSet getOriginSet(){
		return originSet;
	}
	
	public int getTotalCom(){
		return totalCom;
	}
	
	public int getTotalCase(){
		return totalCase;
	}
	
	public int getFailedCom(){
		return failedCom;
	}
	
	public int getFailedCase(){
		return failedCase;
	}
	
	public int getSuccessCom(){
		return successCom;
	}
	
	public int getSuccessCase(){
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

	public String getRunningLog(){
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
	
	public void setRestTime(long restTime){
		this.restTime=restTime;
	}

	public String getRestTimer() {
		return restTimer;
	}

	public void setRestTimer(String restTimer) {
		this.restTimer = restTimer;
	}

	public String getStartTimer() {
		return startTimer;
	}

	public void setStartTimer(String startTimer) {
		this.startTimer = startTimer;
	}
	public Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	public void closeSession(Session session){
		session.close();
	}
}
