/*
 * Gives a back-end caller one object for running a TestSet. It holds the run name, description,
 * plan name, user IP, project ID, set and selected WLInfo workers, and forwards each run action to
 * a RunStatePane that it creates in its constructor. The pane creates a RunState on first use,
 * which clones and loads the set and drives the ITCRunner, so the counters, log and timers read
 * here all come from that RunState. Callers set projectID and testSet before sorcing or startRun,
 * because loading the set reads the project ID.
 */
package com.ralrivo.tc.runner.back;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IPlanDAO;
import com.ralrivo.tc.runner.WLInfo;
import com.ralrivo.tc.testcase.TestSet;

import java.util.List;
import java.util.Vector;

/**TestSet在程序运行后端的执行器
 * 
 */
public class ETCExecutor {
	public int count=0;
	private  String runName;//运行名称
	private  String runDesc;//运行描述
	private  String planName;//这次执行使用的计划名称
	private  String userName;
	private  String userIp;//用户ＩＰ地址
	private  Integer projectID;//项目ID
	private TestSet testSet;//测试对象
	private  RunStatePane psp;
	private IPlanDAO planDao=DSDAOFactory.getInstance().getPlanDAO();
	private WLInfo[] selectedInfos=null;

	public ETCExecutor() {
		psp = new RunStatePane(this);
	}

	/**开始初始化工作，需外部调用
	 */
	public void sorcing() {
		psp.setUserIp(userIp);
		// Handing the set to the pane makes RunState clone it and fill it from the set DAO, so the
		// set is loaded here, before startRun.
		psp.setSetToRun(testSet);
	}
	
	/**开始执行工作，除了执行testSet,也执行他的上下文环境（planName）
	 */
	public void startRun() throws Exception {
		// Passing the same set again costs little: RunState.setSet returns at once when it is
		// given the object it already holds.
		psp.setSetToRun(testSet);//把对象传送入psp
		psp.start(runName, runDesc, planName,selectedInfos);
	}
	
	/**释放运行器的所有资源
	 */
	public void cancelRun() {
		psp.getRunState().releaseResources();
	}
	
	public void cancelOtherRun(){
	}

	public void suspendRun() {
		psp.getRunState().suspendRun();
	}

	public void stopRun() {
		// The runner is asked to pause before the stop request reaches it.
		suspendRun(); //首先执行了suspendRun，暂停
		psp.getRunState().stopRun();
	}

	public void resume() throws Exception {
		psp.getRunState().resume();
	}
	
	public int getState(){
		// Reads one of the ITCRunner state constants; getRunnerState reaches the same value
		// through RunState.
		return this.getPsp().getRunState().getSetRunner().getState();
	}
	
	public int getTotalCom(){
		return this.getPsp().getRunState().getTotalCom();
	}
	
	public int getTotalCase(){
		return this.getPsp().getRunState().getTotalCase();
	}
	
	public int getFailedCom(){
		return this.getPsp().getRunState().getFailedCom();
	}
	
	public int getFailedCase(){
		return this.getPsp().getRunState().getFailedCase();
	}
	
	public int getSuccessCom(){
		return this.getPsp().getRunState().getSuccessCom();
	}
	
	public int getSuccessCase(){
		return this.getPsp().getRunState().getSuccessCase();
	}
	
	public String getRunningLog(){
		return this.getPsp().getRunState().getRunningLog();
	}
	
	public long getRestTime(){
		return this.getPsp().getRunState().getRestTime();
	}
	
	public String getRunTimer(){
		return this.getPsp().getRunState().getRunTimer();
	}
	
	public String getRestTimer(){
		return this.getPsp().getRunState().getRestTimer();
	}
	
	public String getStartTimer(){
		return this.getPsp().getRunState().getStartTimer();
	}
	
	public String getRunName() {
		return runName;
	}
	
	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getRunDesc() {
		return runDesc;
	}
	
	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	public String getPlanName() {
		return planName;
	}
	
	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getUserIp() {
		return userIp;
	}
	
	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public Integer getProjectID() {
		return projectID;
	}
	
	public void setProjectID(Integer projectID) {
		this.projectID = projectID;
	}
	
	public int getRunnerState(){
		return psp.getRunState().getRunnerState();
	}

	public TestSet getTestSet() {
		return testSet;
	}
	
	public void setTestSet(TestSet testSet) {
		this.testSet = testSet;
	}

	public RunStatePane getPsp() {
		return psp;
	}

	public void setPsp(RunStatePane psp) {
		this.psp = psp;
	}
	
	public String getUserName(){
		// Taken from the test set's user, or null when no set is assigned; the value passed to
		// setUserName goes into a separate field.
		return testSet==null? null:testSet.getUser();
	}
	
	public void setUserName(String userName) {
		this.userName=userName;
	}

	public IPlanDAO getPlanDao() {
		return planDao;
	}
	
	public List<String> findAvailableIps(){
		return psp.findAvailableIps();
	}
	
	public Vector<WLInfo> getWLInfos(String[] ips) {
		Vector<WLInfo> vc=null;
		// Any exception from the pane is swallowed and comes back as a null result, so callers
		// must check for null.
		try {
			vc=psp.getWLInfos(ips);
		} catch (Exception e) {
			return null;
		}
		return vc;
	}

	public boolean isRunned() {
		return psp.isRunned();
	}

	public WLInfo[] getSelectedInfos() {
		return selectedInfos;
	}

	public void setSelectedInfos(WLInfo[] selectedInfos) {
		this.selectedInfos = selectedInfos;
	}
}
