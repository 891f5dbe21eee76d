/*
 * Turns plan, test-set, case-argument, run-log and IO-parameter data from three DAOs obtained
 * through DAOFactroy into lists of maps and JSON objects for a front end. The plan-tree and
 * plan-description reads, and addPlan, first copy the inherited user fields into the plan DAO
 * through setBaseInfo. Several test-set listings first reload the selected plan with
 * selectedPlanChanged, collect the names of its child sets, and pass them to getAllExcept so sets
 * already in the plan are left out. The run-log detail builds a nested set, case and component
 * tree by recursion. Many operations catch exceptions, log the message and return a status string,
 * boolean, empty list or null rather than throwing.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.plan.TestPlan;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.testcenter.dao.inter.IPlanExtDAO;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.service.inter.TcPlanService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.component.ComponentTreeNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 计划相关操作类的实现
 * */
public class TcPlanServiceImpl extends UserInfoDAO implements TcPlanService {
	/**
	 * Set once in the constructor; the plan DAO serves most calls, while caseDao serves only the
	 * IO-parameter methods.
	 */
	private IPlanExtDAO objIPlanExtDAO;
	private ISetExtDAO objISetExtDAO;
	private ITestCaseExtDAO caseDao;
	
	Logger log = org.apache.log4j.Logger.getLogger(TcPlanServiceImpl.class);	
	/**
	 * Labels indexed by TestSet.getRunSequence() in fillPlanSet, so only run-sequence values 0 to
	 * 2 are valid; the middle entry is an empty label, and any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] runSequence={"进入测试集","","退出测试集"};
	private static String planId;
	
	public TcPlanServiceImpl() {
		objIPlanExtDAO = DAOFactroy.getInstance().getPlanExtDAO();
		objISetExtDAO = DAOFactroy.getInstance().getSetExtDAO();
		caseDao=DAOFactroy.getInstance().getTestCaseExtDAO();
	}
	/**
	 * 设置基本操作信息，主要是用户信息。
	 * */
	private void setBaseInfo() {
		// username and udtion are inherited from UserInfoDAO, so they must be set on this object
		// before the methods that call this helper run.
		objIPlanExtDAO.setUername(username);
		objIPlanExtDAO.setUserDataCondition(udtion);
	}
	
	/**
	 * 加载计划树。
	 */
	public List loadPlanTree(String nodeId, String keyword,String projectid) {
		
		setBaseInfo();
		// keyword must not be null, since keyword.equals is called on it; an empty keyword returns
		// every plan, otherwise only plans whose name contains it as a substring.
		Vector<TestPlan> objplan = objIPlanExtDAO.getAll(projectid);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < objplan.size(); i++) {
			String name = objplan.get(i).getName();
			if(keyword.equals("")){
				Map<String, Object> map = new HashMap<String, Object>();
				// The node id packs two values, set table then description, joined by a comma; a
				// plan with table "t1" and description "d" gets id "t1,d".
				map.put("id", objplan.get(i).getSetTable()+","+objplan.get(i).getDesc());
				map.put("text", name);
				map.put("leaf", true);				
				list.add(map);					
			}else{
				if(name.indexOf(keyword)>=0){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", objplan.get(i).getSetTable()+","+objplan.get(i).getDesc());
					map.put("text", name);
					map.put("leaf", true);				
					list.add(map);
				}
			}			
		}
		return list;
	}
	
	/**
	 * 获取自定义的计划描述信息。
	 */
	public String getPlanByDesc(String setName,String projectid) {
		
		setBaseInfo();
		Vector<TestPlan> objplan = objIPlanExtDAO.getAll(projectid);
		String envDesc = "";
		List list=new ArrayList();
		// Returns an empty string when the DAO gives no plans at all.
		if (objplan == null){
			return envDesc;
		}
		// The loop does not stop at the first match, so if several plans share the set table, the
		// last one's environment description is returned.
		for (int i = 0; i < objplan.size(); i++) {
			if(objplan.get(i).getSetTable().equals(setName)){
				envDesc=objplan.get(i).getEnvDesc();
			}
			
		}
		return envDesc;
	}
	
	/**
	 * 根据计划名称添加计划。
	 */
	public String addPlan(String planName,String projectid) {
		// The existence check runs before setBaseInfo, so it uses whatever user information the
		// DAO already holds.
		boolean bool = objIPlanExtDAO.isPlanExists(planName,projectid);
		if (!bool) { //不存在
			try {
				setBaseInfo();
				String info = "";
				// The new plan is added with an empty second argument; success is reported by
				// returning an empty string, while failure and duplicates return a message.
				objIPlanExtDAO.addPlan(planName, "", projectid);
				return info;
			} catch (Exception ex) {
				log.error(ex.getMessage());
				return "添加计划失败！";
			}
		} else {
			return "该计划已存在！";
		}		
	}
	
	/**
	 * 添加计划归属。
	 * 
	 */
	public String updatePlan(String planName, String value,String projectid) {
		// updataPlanInfo is shared by three wrappers, and the integer picks what is written: 1
		// here, 2 in updateDesc, 3 in updateRemark.
		return objIPlanExtDAO.updataPlanInfo(planName,value, 1,projectid);
	}
	
	/**
	 * 添加计划描述信息。
	 * 
	 */
	public String updateDesc(String planName, String desc,String projectid) {
			return objIPlanExtDAO.updataPlanInfo(planName,desc, 2,projectid);
	}
	
	/**
	 * 删除测试中的计划。
	 */
	public boolean removePlan(String planName, String setName,String projectid){
		return objIPlanExtDAO.removePlan(planName, setName,projectid); 
	}
	
	/**
	 * 获取测试集
	 */
	public List getTestSet(String projectid) {
		List list=new ArrayList();
		// A null exclusion list asks for every test set of the project.
		Vector vec = objIPlanExtDAO.getAllExcept(null,projectid);
		for(int i=0;i<vec.size();i++){
			Map map=new HashMap();
			TestSet set=(TestSet)vec.get(i);
			map.put("desc", set.getName());
			map.put("code", set.getSetName());
			list.add(map);
		}	
		return list;
	}
	
	/**
	 * 选定某个计划后的回调执行。
	 * */	
	public List getTestSet(String planName, String setName, String projectid) {
		List list=new ArrayList();
		TestPlan plan=new TestPlan();
		plan.setName(planName);
		plan.setSetTable(setName);
		TestPlan tplan=objIPlanExtDAO.selectedPlanChanged(plan,projectid); 
		Enumeration<TestSet> enu = tplan.getSet().children();
		// vc stays null when the plan has no child sets, so getAllExcept then behaves as in the
		// unfiltered overload.
		Vector<String> vc=null;
		while(enu.hasMoreElements()){
			TestSet set= enu.nextElement();
			if(vc==null){
				vc=new Vector();
			}
			vc.add(set.getName());			
		}
		Vector vec = objIPlanExtDAO.getAllExcept(vc,projectid);
		for(int i=0;i<vec.size();i++){
			Map map=new HashMap();
			TestSet set=(TestSet)vec.get(i);
			map.put("desc", set.getName());
			map.put("code", set.getSetName());
			list.add(map);
		}
				
		return list;
	}
	
	public List getTestSet(String value,String projectid) {
		List list=new ArrayList();
		Vector vec = objIPlanExtDAO.getAllExcept(null,projectid);
		// Pattern.quote makes the text literal, and the leading ^ makes this a prefix match: value
		// "ab" matches set "abc" but not "xab". A null value becomes the literal text "null".
		String regix="^"+Pattern.quote(String.valueOf(value));
		for(int i=0;i<vec.size();i++){
			Map map=new HashMap();
			TestSet set=(TestSet)vec.get(i);
			Pattern p=Pattern.compile(regix);
			boolean result=p.matcher(set.getName()).find();
			if(result){
				map.put("desc", set.getName());
				map.put("code", set.getSetName());
				list.add(map);
			}			
		}	
		return list;
	}
	
	/**
	 * 选定某个计划后的回调执行。
	 */
	public List getTestSet(String value, String planName, String setName,String projectid) {
		TestPlan plan=new TestPlan();
		plan.setName(planName);
		plan.setSetTable(setName);
		TestPlan tplan=objIPlanExtDAO.selectedPlanChanged(plan,projectid); 
		Enumeration<TestSet> enu = tplan.getSet().children();
		Vector<String> vc=null;
		while(enu.hasMoreElements()){
			TestSet set= enu.nextElement();
			if(vc==null){
				vc=new Vector();
			}
			vc.add(set.getName());			
		}
		List list=new ArrayList();
		Vector vec = objIPlanExtDAO.getAllExcept(vc,projectid);
		// Same prefix match as the two-argument overload, applied only to sets not already in the
		// plan.
		String regix="^"+Pattern.quote(String.valueOf(value));
		for(int i=0;i<vec.size();i++){
			Map map=new HashMap();
			TestSet set=(TestSet)vec.get(i);
			Pattern p=Pattern.compile(regix);
			boolean result=p.matcher(set.getName()).find();
			if(result){
				map.put("desc", set.getName());
				map.put("code", set.getSetName());
				list.add(map);
			}			
		}	
		return list;
	}
	
	/**
	 * 添加测试集到计划
	 * 
	 * @param settable 测试集表名
	 * @param setName 测试集名称
	 * @param runSequece 测试集序列
	 * */
	public String addTestSet(String settable, String setName, String runSequece,String projectid) {
		String info = "";
		try{
			// "success" is returned only when the DAO call throws nothing; any exception gives the
			// error message instead.
			objIPlanExtDAO.addTestSet(settable, setName, runSequece,projectid);
			info="success";
		}catch(Exception ex){
			log.error(ex.getMessage());
			info="添加测试集错误！";
		}
		return info;
	}
	
	/**
	 * 重新获取测试集。
	 * 
	 * @param settable 测试集表名
	 * @param setArr 测试集内容数组，格式为“名称-类别-表名@描述测试集”
	 * @param runSeqArr 测试集序列
	 * @param projectid 项目id
	 * @return 执行结果信息
	 */
	public String refreshPlanSet(String settable, final String[] setArr,
			final String[] runSeqArr,String projectid) {
		String info="";
		boolean isDel=false;
		try{
			// setArr and runSeqArr are parallel arrays. Each entry is split on "-": part 0 is
			// looked up as a set name, and part 2 still carries the "@description" suffix, so
			// "A-x-t1@d" removes table "t1@d" when set "A" no longer exists.
			for(int i=0;i<setArr.length;i++){
				String[] setName=setArr[i].split("-");
				AbstractCase set=objISetExtDAO.getTestSetBySetName(setName[0],projectid);
				if(set==null){
					objIPlanExtDAO.removeTestSet(settable, setName[2], projectid);
					info="数据已经刷新";
				}else{
					// Entries whose set still exists are re-added whole with their matching run
					// sequence; the returned message reflects only the last entry processed, and
					// an empty setArr returns an empty string.
					objIPlanExtDAO.addTestSet(settable, setArr[i], runSeqArr[i],projectid);
					info="success";
				}
			}
			return info;
		}catch(Exception ex){
			log.error(ex.getMessage());
			info="刷新数据出现错误！";
		}
		
		return info;
	}
	
	public boolean removeTestSet(String settable, String setname,String projectid) {
		try{
			objIPlanExtDAO.removeTestSet(settable, setname, projectid);
			return true;
		}catch(Exception ex){
			log.error(ex.getMessage());
			return false;
		}
	}
	
	/**
	 * 填充计划的对应数据。
	 * 
	 * @param planName 计划名称
	 * @param setTable 计划的数据表
	 * @param projectid 项目id
	 * @return 指定计划的信息
	 * */
	public List fillPlanSet(String planName, String setTable,String projectid) {
		TestPlan plan=new TestPlan();
		plan.setName(planName);
		plan.setSetTable(setTable);
		TestPlan tplan=objIPlanExtDAO.selectedPlanChanged(plan, projectid);
		Enumeration<TestSet> enu = tplan.getSet().children();
		List list=new ArrayList();
		// Sequence numbers start at 1 and follow the order of the plan's children.
		int i=0;
		while(enu.hasMoreElements()){
			i++;
			Map map=new HashMap();
			TestSet set= enu.nextElement();
			map.put("sequence", i);
			map.put("setName", set.getName());
			map.put("runTypeValue", runSequence[set.getRunSequence()]);
			map.put("stateDepend", set.getRefleshStateValue());
			map.put("runType",set.getRunSequence());
			// Composite key of table name and set name joined by "-"; querySetList uses "~" for
			// the same pair.
			map.put("tableName",set.getTableName()+"-"+set.getName());
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 添加、更新备注
	 * 
	 * @param planName 计划名称
	 * @param remark 计划备注
	 * @param projectid 项目id
	 * @return 操作结果信息
	 */
	public String updateRemark(String planName, String remark,String projectid) {
		return objIPlanExtDAO.updataPlanInfo(planName,remark, 3,projectid);
	}
	
	/**
	 * 获取当前计划下的用例
	 * 
	 * @param projectid 项目id
	 */
	public List getNowPlanCase(String projectid) {
		TestPlan tcplan=objIPlanExtDAO.getCurrentTestPlan(projectid);
		TestSet set=tcplan.getSet();
		Enumeration e=set.children();
		
		return null;
	}
	
	public List getCaseData(String setName, String tcase,String projectid) {
		Vector<Argument> argObj=objIPlanExtDAO.getCaseData(setName, tcase,projectid);
		List list=new ArrayList();
		String[] str=tcase.split("-");
		for(int i=0;i<argObj.size();i++){
			Map map =new HashMap();
			map.put("name", argObj.get(i).getName());
			map.put("value", argObj.get(i).getValue());
			map.put("desc", argObj.get(i).getDesc());
			map.put("description", argObj.get(i).getDescription());
			map.put("assign", argObj.get(i).getAssign());
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 获取历史测试计划的日志
	 * 
	 * @param planName 计划名称
	 * @param projectid 项目id
	 * @return 日志列表，以及用户信息
	 */
	public List getRunLog(String planName, String projectid) {
		try{
			// Keys "one" to "five" hold run name, runner, start, finish and state in column order.
			// A null runner becomes an empty string, but a null start or finish makes toString
			// throw, and the method then returns null.
			Vector<RunEnvInfo> vec=objIPlanExtDAO.getRunLog(planName, projectid);
			List list=new ArrayList();
			for(int i=0;i<vec.size();i++){
				String userName="";
				Map map=new HashMap();
				if(vec.get(i).getRunner()!=null){
					userName=vec.get(i).getRunner();
				}
				map.put("one", vec.get(i).getRunName());
				map.put("two", userName);
				map.put("three", vec.get(i).getStart().toString());
				map.put("four", vec.get(i).getFinish().toString());
				map.put("five", vec.get(i).getState());
				list.add(map);
				vec.get(i).getTestSet();
			}
			return list;
		}catch(Exception e){
			log.error(e.getMessage());
			return null;
		}
		
	}
	
	/**
	 * 根据日志信息，获取与之关联的日志详细信息
	 * 
	 * @param planName 计划名称
	 * @param setTable 测试集表名
	 * @param projectid 项目id 
	 * @param runName 运行名称
	 * @return 指定计划的日志详细信息
	 */
	public Map getRunLogInfo(String planName, String setTable,
			String projectid, String runName) {
		try{
			Map map=new HashMap();
			// The result holds the run header, the case, component and check counters from
			// getRunStatistic2, and the set tree under "logList"; any exception anywhere yields
			// null.
			RunEnvInfo objRunEnv=objIPlanExtDAO.getSetRunInfo(planName, setTable, projectid, runName);
			map.put("runName", objRunEnv.getRunName());
			String user="";
			if(objRunEnv.getRunner()!=null){
				user=objRunEnv.getRunner();
			}
			map.put("runner", user);
			map.put("runData", objRunEnv.getFinish());
			map.put("rundesc", objRunEnv.getDescription());
			
			RunStatistics objstatic=objIPlanExtDAO.getRunStatistic2(objRunEnv, projectid);
			map.put("casetotal",objstatic.getCaseTotal());
			map.put("caseready",objstatic.getCaseReady());
			map.put("casesuccess", objstatic.getCaseSuccess());
			map.put("casefailed",objstatic.getCaseFailed());
			map.put("casecheckfailed", objstatic.getCaseCheckFailed());
			
			map.put("comtotal",objstatic.getComTotal());
			map.put("comready", objstatic.getComReady());
			map.put("success", objstatic.getComSuccess());
			map.put("comfailed",objstatic.getComFailed());
			
			map.put("checktotal", objstatic.getCheckTotal());
			map.put("checksuccess", objstatic.getCheckSuccess());
			map.put("checkfailed", objstatic.getCheckFailed());
			
			// The returned root's children are the plan's top-level sets; each becomes a row whose
			// descendants come from getChildPlanLog.
			TestSet plan=objIPlanExtDAO.fillSetRunState(objRunEnv,projectid);
			List list=new ArrayList();
			Enumeration enplan=plan.children();
			while(enplan.hasMoreElements()){
				Map setmap=new HashMap();
				TestSet set=(TestSet)enplan.nextElement();
				setmap.put("task", set.getName());
				setmap.put("clazz", set.getClazz());
				setmap.put("type", set.getTypeName());
				setmap.put("state", set.getStateName());
				setmap.put("total",set.getTotal());
				setmap.put("readycount",set.getReadyCount());
				setmap.put("successcount",set.getSuccessCount());
				setmap.put("failcount",set.getFailedCount());
				setmap.put("checkfailcount",set.getCheckFailedCount());
				// cls, uiProvider and iconCls are display hints for a tree grid; only top-level
				// rows get "master-task".
				setmap.put("cls", "master-task");
		        setmap.put("uiProvider", "col");
		        setmap.put("iconCls", "task-folder");
				setmap.put("children", getChildPlanLog(set));
				list.add(setmap);
			}
			map.put("logList", list);
			return map;
		}catch(Exception ex){
			log.error(ex.getMessage());
		}	 
		return null;
	}
	
	/**
	 * 递归遍历日志树。
	 */
	private List getChildPlanLog(TestSet set){
		// Builds the same row shape as getRunLogInfo for each child, descending until it reaches
		// components.
		Enumeration enSet=set.children();
		List setList=new ArrayList();
		while(enSet.hasMoreElements()){
			Map casemap=new HashMap();
			TestSet ccase=(TestSet)enSet.nextElement();
			casemap.put("task", ccase.getName());
			casemap.put("clazz", ccase.getClazz());
			casemap.put("type", ccase.getTypeName());
			casemap.put("state", ccase.getStateName());
			casemap.put("total", ccase.getTotal());
			casemap.put("readycount", ccase.getReadyCount());
			casemap.put("successcount", ccase.getSuccessCount());
			casemap.put("failcount", ccase.getFailedCount());
			casemap.put("checkfailcount", ccase.getCheckFailedCount());
			casemap.put("uiProvider", "col");
            casemap.put("iconCls", "task-folder");
            
			// A child of type 0 holds components, which are emitted as leaf rows without counters.
			// Any other type is treated as a nested set and recursed into, and its children are
			// cast to TestSet, so a ClassCastException here propagates to getRunLogInfo's catch.
			if(ccase.getType()==0){
				Enumeration eccase=ccase.children();
				List caseList=new ArrayList();
				while(eccase.hasMoreElements()){
					Map commap=new HashMap();
					ComponentTreeNode com1=(ComponentTreeNode)eccase.nextElement();
					commap.put("task", com1.getName());
					commap.put("clazz", com1.getClazz());
					commap.put("type", com1.getTypeName());
					commap.put("state", com1.getStateName());
					commap.put("uiProvider", "col");
					commap.put("leaf", true);
					commap.put("iconCls", "task");
					caseList.add(commap);
				}
				casemap.put("children", caseList);
			}else{
				casemap.put("children", getChildPlanLog(ccase));
			}
			setList.add(casemap);
		}
		return setList;
	}
	
	public List getRunLogInfoList(String planName,String projectid){
		return null;
	}

	public String isHandRun(String handName, String desc, String planname,String projectid) {
		return "";
	}

	/**
	 * 手工重新发动测试
	 * 
	 * @param handName 新的运行名称
	 * @param desc 备注信息
	 * @param planname 计划名称
	 * @param projectid 项目id
	 * @return 执行结果信息
	 */
	public String sendHandRun(String handName, String desc, String planname,String projectid) {
		try{
			// An existing run id for this run name returns "cover", letting the caller ask for
			// confirmation and then call delSendHandRun to overwrite.
			if(objIPlanExtDAO.selectPlanRunId(handName, planname, projectid)!=null){
				return "cover";
			}else{
				//更新数据
				HandlePlanModel hpm=new HandlePlanModel();
				hpm.setPlanName(planname);
				hpm.setRunPlanName(handName);
				hpm.setRunPlanNameDesc(desc);
				// Each new run record gets a freshly generated hex UUID as its id.
				hpm.setPlanid(UUIDHexGenerator.generate());
				return objIPlanExtDAO.sendHandlerTestDate(planname, hpm,projectid);				 
			}
		}catch(Exception ex){
			log.error(ex.getMessage());
			return "发动手工测试失败！";
		}
	}
	
	/**
	 * 覆盖修改的方法
	 * 
	 * @param handName 执行名称
	 * @param desc 测试计划描述
	 * @param planname 测试计划名称
	 * @param projectid 项目id
	 * @return 操作结果
	 */
	public String delSendHandRun(String handName, String desc,
			String planname,String projectid) {
		try{
			//删除已经测试过的数据
			objIPlanExtDAO.deleteAllMcmCaseInfo(objIPlanExtDAO.selectPlanRunId(handName, planname, projectid), projectid);
			//更新数据
			HandlePlanModel hpm=new HandlePlanModel();
			// Reached after the results stored under the existing run id are deleted; the new run
			// record is then built exactly as in sendHandRun. The DAO's reply is ignored, and
			// "success" only means nothing threw.
			hpm.setPlanName(planname);
			hpm.setRunPlanName(handName);
			hpm.setRunPlanNameDesc(desc);
			hpm.setPlanid(UUIDHexGenerator.generate());
			objIPlanExtDAO.sendHandlerTestDate(planname, hpm,projectid);
			return "success";
		}catch(Exception ex){
			log.error(ex.getMessage());
		}
		return "fail";
	}
	
	public boolean saveCaseData(String setName, List<String[]> arg, String projectid) {
		Vector<Argument> vec=new Vector<Argument>();
		for(int i=0;i<arg.size();i++){
			// Each row needs at least five entries: [0] assign, [1] short name, [2] value, [3]
			// description, [4] prefix. Row {"in","port","8080","listen port","srv"} becomes
			// argument "srv.port" with value "8080".
			Argument ment=new Argument(arg.get(i)[1],arg.get(i)[2],arg.get(i)[3]);
			ment.setName(arg.get(i)[4]+"."+arg.get(i)[1]);
			ment.setDescription(arg.get(i)[3]);
			ment.setValue(arg.get(i)[2]);
			ment.setAssign(arg.get(i)[0]);					
			vec.add(ment);
		}
		// All rows replace the set's stored arguments in one call, with mode 1.
		return objIPlanExtDAO.replaceCaseData(setName, vec, 1,projectid);
	}

	/**
	 * 从模板导出测试参数。
	 * 
	 * @param setName 测试集
	 * @param projectid 项目id
	 * @return 操作结果
	 */
	public boolean exportCaseData(String setName,String projectid) {
		objIPlanExtDAO.getIOArg(1, setName, projectid);
		return false;
	}

	public boolean importCaseData(String setName, String filepath,String projectid) {
		objIPlanExtDAO.addIOArg(null, setName, projectid);
		return false;
	}

	public boolean saveSetSequence(String[] ob, String setName, String projectId) {
		try {
			 // Only SQLException is caught and turned into false; runtime exceptions still
			 // propagate.
			 objIPlanExtDAO.saveSetSequence(ob, setName,projectId);
			 return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		return false;
	}
	
	public List loadSetRoleList(String setName,String projectId) {
		List roleList=new ArrayList();
		try{
			// On SQLException the empty list created above is returned.
			roleList= objIPlanExtDAO.loadSetRoleList(setName, projectId);
	    }catch(SQLException ex){
	    	log.error(ex.getMessage());
	    }
	    return roleList;
	}
	
	public List getAvaliableNodeInfo(String id, String setTableName, String setName,
			String qstr, String projectId) {
		try{
			List comList =  objIPlanExtDAO.getAvaliableNodeInfo(id,setTableName, setName, qstr, projectId);
			return comList;
		}catch(SQLException ex){
			log.error(ex.getMessage());
		}
		return new ArrayList();
	}
	
	
	public String deleteSetRole(String rolename, String setTableName, String setName,
			String projectId) {
		try{
			objIPlanExtDAO.deleteSetRole(rolename, setTableName, setName, projectId);
			return "success";
		}catch(SQLException ex){
			log.error(ex.getMessage());
		}
		return "fail";		
	}
	
	public String addRoleToComponent(String[][] cases, String Name, String setName,String role,String setTableName,String projectId) {
		try{
			objIPlanExtDAO.addRoleToComponent(cases, Name, setName, role, setTableName, projectId);
			return "success";
		}catch(SQLException ex){
			log.error(ex.getMessage());
		}
		return "fail";
	}
	
	public List loadSetSelectedRoles(String setTableName,String role, String setName,
			String projectId) {
		List roleList=new ArrayList();
		try{
			roleList= objIPlanExtDAO.loadSetSelectedRoles(setTableName, role, setName, projectId);
	    }catch(SQLException ex){
	    	log.error(ex.getMessage());
	    }
	    return roleList;
	}
	
	/**
	 * 加载计划中的测试案例列表。
	 */
	public List querySetList(String planSetName, String projectId) {
		List list = new ArrayList();
		try {
			// Exceptions are printed, and the list, possibly partly filled, is still returned.
			TestSet set = objIPlanExtDAO.querySetList(planSetName, projectId);
			Enumeration<TestSet> enu = set.children();
			while (enu.hasMoreElements()) {
				TestSet objcase = enu.nextElement();
				Map map = new HashMap();
				map.put("name", objcase.getName());
				map.put("tableName", objcase.getTableName() + "~"+ objcase.getName());
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List getCaseDataByName(String flag, String tcase, String projectid) {
		List<Map> argObj = objIPlanExtDAO.getCaseDataByName(flag,tcase, projectid);
		return argObj;
	}


	@Override
	public JSONObject addIOArg(JSONObject param, String setName, String projectid) {
		JSONObject result=new JSONObject();
		TestSet set=new TestSet();
		set.setTypeTest("plan_set");
		set.setSetName(setName);
		set.setTableName(setName);
		String oldName = param.getString("oldName");
		String paramDesc = param.getString("paramDesc");
		String sourceDs = param.getString("sourceDs");
		String targetDs = param.getString("targetDs");
		String isGoOn =param.getString("isGoOn");
		
		try {
			//新增IO参数判断是否存在相同的IO参数，如果存在则前台提交覆盖或取消判断标示
			if("0".equals(isGoOn)&&caseDao.isParameterExist(set, sourceDs + "*"
					+ targetDs, oldName, 3,projectid)){
				result.put("info", "exist");
				return result;
			}
			
			caseDao.addIOArg(set,3,sourceDs,oldName,targetDs,paramDesc,null,projectid);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "fail");
			e.printStackTrace();
		}
		return result;
	}


	@Override
	public JSONObject queryIOArg(int type, String setName, String projectid) {
		JSONObject result=new JSONObject();
		TestSet set=new TestSet();
		set.setTypeTest("plan_set");
		set.setTableName(setName);
		// Each row needs at least three columns: name, source, description. On an exception, the
		// entries built so far are still returned under "objList".
		List list=new FastList();
		try {
			Vector<String[]> vec = caseDao.getIOArg(set,type,projectid);
			if(vec!=null&&vec.size()>0){
				int len=vec.size();
				for(int i=0;i<len;i++){
					String[] row=vec.get(i);
					Map map=new FastMap();
					map.put("dataName", row[0]);
					map.put("dataSource", row[1]);
					map.put("dataDesc", row[2]);
					
					list.add(map);
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		result.put("objList", list);
		return result;
	}
	/**
	 * 删除IO参数
	 */
	@Override
	public String deleteIOArg(String[][] transData, String setName,int type,
			String projectId) {
		
		try {
			TestSet set=new TestSet();
			set.setTypeTest("plan_set");
			set.setSetName(setName);
			set.setTableName(setName);
			// Only the first pair in transData is removed, with parameter kind 3 as in addIOArg.
			// An empty transData throws inside the try and returns "fail", with the error logged
			// at info level.
			caseDao.removeIOArg(set, 3, transData[0][0],transData[0][1] ,projectId);
		} catch (Exception e) {
			log.info(e.getMessage());
			return "fail";
		}
		return "success";
	}

}
