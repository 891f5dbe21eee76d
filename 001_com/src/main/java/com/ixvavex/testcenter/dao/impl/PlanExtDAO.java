/*
 * Wraps plan, plan-set, case, run and role operations behind one class. Most public methods open a
 * Hibernate session, take its JDBC connection, delegate the work to one of the DAOs held in the
 * fields below, and always close both through closeSession. Write operations switch off
 * auto-commit, commit once after the delegate call, and either roll back and return a status value
 * or let the exception propagate. Read operations usually print the stack trace and return null or
 * false. A few helpers take the caller's connection instead, so they join the caller's
 * transaction.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IPlanDAO;
import com.ralrivo.tc.dao.IRunHandlePlanDao;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.plan.TestPlan;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.testcenter.dao.inter.IPlanExtDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class PlanExtDAO extends UserInfoDAO implements IPlanExtDAO 
{
	/**
	 * Each DAO is fetched once per instance from the factory and shared by all methods below.
	 */
	private final  IPlanDAO plandao = DSDAOFactory.getInstance().getPlanDAO();
	private final ISetDAO setdao = DSDAOFactory.getInstance().getSetDAO();
	private final IRuntimeDAO rtdao = DSDAOFactory.getInstance().getRuntimeDAO();
	private final IRunHandlePlanDao ruhdao = DSDAOFactory.getInstance().getRunHandlePlanDao();
	private final ITestCaseDAO casedao = DSDAOFactory.getInstance().getTestCaseDAO();
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	
	@Override
	public void addIOArg(Vector<Argument> iVector, String case_tableName,String projectid) {}
	
	private void setBaseInfo() {}
	
	
	/**
	 * Reserves a plan id and a plan-set index for the project before any session is opened, so a
	 * non-numeric projectid fails with NumberFormatException first. The plan-set table name is
	 * "Set" plus that index, e.g. index 7 gives "Set7". After the insert commits, the id, name and
	 * set-table name are returned as a JSON object; exceptions propagate to the caller.
	 */
	public JSONObject addPlan(String planName, String desc,String projectid) throws Exception {
		Connection conn = null;
		Session  session = null;
		int pk_id;
		JSONObject testPlanObj=null;
		pk_id = sysdao.increaseTranIndex("testplan",Integer.parseInt(projectid));
		int plansetid = sysdao.increaseTranIndex("set_planset",Integer.parseInt(projectid));
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		this.setBaseInfo();		
		String index = "Set".concat(String.valueOf(plansetid));		
		TestPlan testPlan = new TestPlan();
		testPlan.setId(pk_id);
		testPlan.setName(planName);
		testPlan.setSetTable(index);
		plandao.addPlan(testPlan, conn, projectid);
		conn.commit();	
		
		testPlanObj = new JSONObject();
		testPlanObj.put("id", testPlan.getId());
		testPlanObj.put("name", testPlan.getName());
		testPlanObj.put("testSet", testPlan.getSetTable());			
		closeSession(conn, session);
		return testPlanObj;
	}
	/**
	 * Read-only lookup: the whole parameter object goes to the plan DAO unchanged, and no
	 * transaction is started.
	 */
	public JSONArray getTestPlanByName(JSONObject paramObj) throws Exception {
		Connection conn = null;
		Session session = null;
		session =openSession();
		conn = session.connection();
		JSONArray returnObj = plandao.getTestPlanByName(conn, paramObj);
		closeSession(conn,session);
	return returnObj;
	}
	
	//获取所有计划
	public Vector<TestPlan> getAll(String projectid) {
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();
			this.setBaseInfo();
			return plandao.getAll(conn,projectid);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			this.closeSession(conn,session);	
		}		
	}
	/**
	 * Returns every set not named in except, or null if the lookup throws.
	 */
	public Vector<Object> getAllExcept(Vector<String> except,String projectid) {
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();
			return setdao.getAllExcept(except,conn,projectid);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			this.closeSession(conn,session);	
		}		
	}
	/**
	 * Builds a "plan_set" TestSet whose set name is tableName and returns all argument data for
	 * it. Any exception is swallowed without a trace and null is returned.
	 */
	public Vector<Argument> getCaseData(String tableName,String caseName,String projectid) {
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();		
			TestSet set =new TestSet();	
			set.setTypeTest("plan_set");
			set.setSetName(tableName);	
			return casedao.getCaseAllData(conn,set,projectid);	
		} catch (Exception ex) {
			return null;
		} finally {
			this.closeSession(conn,session);	
		}	
	}
	
	/**
	 * Here tableName acts as a flag and caseName names both the set and the table of an
	 * "allset_set" TestSet. Input arguments (type 0) come first, each as code=value[0],
	 * desc=value[1]; output arguments (type 1), when fetched, follow as code=value[0],
	 * desc=value[2]. Any exception yields null rather than a partial list.
	 */
	public List<Map> getCaseDataByName(String tableName,String caseName,String projectid) {
		Connection conn = null;
		Session  session = null;
		List<Map> list = new ArrayList<Map>();
		try {		
			
			session = openSession();
			conn = session.connection();		
			TestSet set =new TestSet();	
			set.setTypeTest("allset_set");
			set.setSetName(caseName);
			set.setTableName(caseName);
			List<String[]> vcin = null;
			List<String[]> vcout = null;
			Map map = null;
			vcin = setdao.getIOArg(set, 0, conn,projectid);	
			// output arguments are only included when the flag is "1"
			if ("1".equals(tableName)) {		
				vcout = setdao.getIOArg(set, 1, conn,projectid);	
			} 
			
			// Either list may come back null from the DAO, which simply adds no rows.
			if (vcin != null) {
				for (String[] value : vcin) {
					map = new HashMap();
					map.put("code", value[0]);
					map.put("desc", value[1]);
					list.add(map);
				}
			}
		
			if (vcout != null) {
				for (String[] value : vcout) {
					map = new HashMap();
					map.put("code", value[0]);
					map.put("desc", value[2]);
					list.add(map);
				}
			}		
			return list;
		} catch (Exception ex) {
			return null;
		} finally {
			this.closeSession(conn,session);	
		}	
	}
	
	public Vector<String[]> getIOArg(int type,String setName,String projectid) {
		return null;
	}
	
	public Vector<RunEnvInfo> getRunLog(String projectid) {
		return null;
	}
	
	/**
	 * False is returned both when the plan is absent and when the check fails, so false alone does
	 * not prove absence.
	 */
	public boolean isPlanExists(String plan,String projectid){
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			return plandao.isPlanExists(plan, conn,projectid);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			this.closeSession(conn,session);
		}		
	}
	
	/**
	 * Uses the caller's connection and does not commit, so the caller owns the transaction. The
	 * case name is wrapped in a TestSet because the set DAO takes one.
	 */
	public void removeCaseInSet(TestSet set,String caseName,Connection conn,String projectid) throws Exception {
		TestSet ac = new TestSet();
		ac.setName(caseName);	
		setdao.removeCaseInSet(set,ac,conn,projectid);
	}
	
	/**
	 * sourceSet is a "~"-separated list of case names, e.g. "a~b" removes a and then b. Every
	 * removal runs on one connection and is committed once at the end. Exceptions propagate
	 * without an explicit rollback here.
	 */
	public void removeTestSet(String sourceSet,String librarySet,String projectid) throws Exception{
		Connection conn = null;
		Session session = null;
		TestSet set = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			set = new TestSet();
			set.setTypeTest("plan_set");
			set.setName(sourceSet);
			set.setSetName(librarySet);
			String[] str=sourceSet.split("~");		
			for (int i =0; i< str.length; i++) {
				removeCaseInSet(set, str[i],conn,projectid);
			}				
			conn.commit();
		} finally {
			closeSession(conn,session);
		}		
	}
	
	/**
	 * tableName carries the plan name and pid carries the set-table name. A failure rolls back and
	 * returns false; success returns true after commit.
	 */
	public boolean removePlan(String tableName,String pid,String projectid) {
		
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			TestPlan testPlan = new TestPlan();
			testPlan.setName(tableName);
			testPlan.setSetTable(pid);
			plandao.removePlan(testPlan,conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			rollBackConnection(conn); 
			ex.printStackTrace();
			return false;
		} finally {
			this.closeSession(conn,session);	
		}
		return true;
	}
	
	
	/**
	 * tableName is used as the set name, the table name and the explicit table argument. The whole
	 * replacement is one transaction that is rolled back on failure.
	 */
	public boolean replaceCaseData(String tableName,Vector<Argument> vs,int type,String projectid) {
		Connection conn = null;
		Session  session = null;
		TestSet set = new TestSet();
		try {
			session = openSession();
			conn = session.connection();	
			conn.setAutoCommit(false);
			set.setTypeTest("plan_set");
			set.setSetName(tableName);		
			set.setTableName(tableName);
			setdao.replaceCaseData(set,tableName,vs,conn,projectid);
			conn.commit();
		} catch (Exception e) {
			rollBackConnection(conn); 
			e.printStackTrace();
			return false;
		} finally {
			this.closeSession(conn,session);
		}
		return true;
	}
	/**
	 * p_Set picks the update: 1 renames the plan from p_tableName to p_tableDescribe, 2 changes
	 * its description, and any other value changes its environment description. Returns "success"
	 * or a user-facing message.
	 */
	public String updataPlanInfo(String p_tableName,String p_tableDescribe,int p_Set,String projectid) {
		boolean bool = false;
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			if (p_Set == 1) {
				// On rename, an existing target name returns early without committing. It returns
				// "success" only when the new name equals the old one (nothing to change);
				// otherwise it returns the already-exists message.
				bool = plandao.isPlanExists(p_tableDescribe, conn,projectid);
				if (bool) {
					if (p_tableName.equals(p_tableDescribe)) {
						return "success";
					} else {
						return "该计划已存在！";
					}					
				} 
				plandao.updatePlanName(p_tableName, p_tableDescribe, conn,projectid);
			} else if (p_Set == 2) {
				plandao.updatePlanDesc(p_tableName, p_tableDescribe, conn,projectid);
			} else {
				plandao.updatePlanEnvDesc(p_tableName, p_tableDescribe, conn,projectid);
			}
			conn.commit();
		} catch (Exception ex) {
			rollBackConnection(conn); 
			ex.printStackTrace();
			return "更新计划信息失败！";
		} finally {
			this.closeSession(conn,session);	
		}	
		return "success";
	}
	
	public TestPlan getCurrentTestPlan(String planSetName) {
		return null;
	}
	/**
	 * Each call generates a fresh id for the HandlePlanModel before looking up the run id. Null is
	 * returned if the lookup fails.
	 */
	public String selectPlanRunId(String runplanname,String planName,String projectid) {
		HandlePlanModel hpm = new HandlePlanModel();
		hpm.setPlanid(UUIDHexGenerator.generate());
		hpm.setRunPlanName(runplanname);
		hpm.setPlanName(planName);
		String runid = null;
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();		
			runid = ruhdao.selectPlanRunId(hpm,conn,projectid);
		} catch (Exception e) {
			e.printStackTrace();
			return runid;
		} finally {
			closeSession(conn,session);
		}
		return runid;
	}
	
	/**
	 * Failures are only printed, so the caller cannot tell whether the delete happened.
	 */
	public void deleteAllMcmCaseInfo(String planName,String projectid)
	{
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();			
			ruhdao.deleteAllMcmCaseInfo(planName,conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			closeSession(conn,session);
		}
		
	}
	
	/**
	 * Wraps the case name in a TestSet. Returns the DAO's message on commit, or a fixed failure
	 * message after rollback.
	 */
	public String sendHandlerTestDate(String tcase,HandlePlanModel hpm,String projectid) {	
		TestSet set = new TestSet();
		set.setName(tcase);
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();	
			conn.setAutoCommit(false);
			String message = ruhdao.sendHandlerTestDate(set,hpm,conn,projectid);	
			conn.commit();
			return message;
		} catch (Exception ex) {
			rollBackConnection(conn);
			ex.printStackTrace();
			return "发动手工测试失败！";
		} finally {
			closeSession(conn,session);
		}		
	}
	
	public List getLogList(String planSetTableName,String projectid) {
		return null;
	}
	
	public List getRunInfo(String planName,String projectid) {
		return null;
	}
	
	/**
	 * Loads the plan's set and its child cases, then overlays each child's refresh state. The
	 * passed TestPlan is modified in place and always returned. If loading throws, the set is
	 * never attached and the plan comes back unchanged.
	 */
	public TestPlan selectedPlanChanged(TestPlan testPlan,String projectid) {
		TestSet set = new TestSet();
		set.setTypeTest("plan_set");	
		Connection conn = null;
		Session  session = null;
		try 
		{
			session = openSession();
			conn = session.connection();
			setdao.fillTestSet(testPlan.getName(), testPlan.getSetTable(), set, conn,projectid);
			// The state map is keyed by a child's table name concatenated with its name, e.g.
			// table "Set3" and case "login" give "Set3login".
			Map stateMap = setdao.getRefleshState(testPlan.getSetTable(), 1, conn,projectid);
			for (Enumeration<TestSet> enu = set.children(); enu.hasMoreElements();) {
				TestSet objcase = (TestSet) enu.nextElement();	    		
	    		if(stateMap.get(objcase.getTableName().concat(objcase.getName())) != null) {
	    			// The stored state is parsed as an int and mapped through getRefleshStateValue
	    			// before it is set on the case.
	    			objcase.setRefleshStateValue(objcase.getRefleshStateValue(Integer.parseInt(stateMap.get(objcase.getTableName().concat(objcase.getName())).toString())));
				}
	    	}
			set.setName(testPlan.getName());
			testPlan.setSet(set);				
		} 
		catch(Exception e)
    	{
			e.printStackTrace();
    	}
		finally
		{
			closeSession(conn,session);
		}
		return testPlan;
	}
	
	/**
	 * Returns null if the run-log query fails, since the exception is caught here despite the
	 * throws clause.
	 */
	@Override
	public Vector<RunEnvInfo> getRunLog(String planName,String projectid) throws Exception {	
		Vector<RunEnvInfo> vc = null;
		TestPlan plan = new TestPlan();
		plan.setName(planName);
		Connection conn = null;
		Session  session = null;
		try 
		{
			session = openSession();
			conn = session.connection();
			vc = plandao.getRunLog(plan, conn,projectid);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeSession(conn,session);
		}
		return vc;		
	}

	/**
	 * Refreshes the plan's set in its own session first, then opens a second session for the run
	 * info and attaches that set to it. If the runtime DAO returns null, the resulting exception
	 * is caught and null is returned.
	 */
	public RunEnvInfo getSetRunInfo(String planName,String planTableName,String projectid,String runName_New) throws Exception {
		RunEnvInfo rei = null;
		TestPlan plan = new TestPlan();
		plan.setName(planName);
		plan.setSetTable(planTableName);
		TestPlan vv = selectedPlanChanged(plan,projectid);
		Connection conn = null;
		Session  session = null;
		try 
		{
			session = openSession();
			conn = session.connection();
			rei = rtdao.getSetRunInfo(planTableName, conn,Integer.valueOf(Integer.parseInt(projectid)),runName_New);
			rei.setTestSet(vv.getSet());			
		} 
		catch(Exception e)
    	{
			e.printStackTrace();
    	}
		finally
		{
			closeSession(conn,session);
		}
		return rei;		
	}
	/**
	 * Returns null when the statistics query fails.
	 */
	public RunStatistics getRunStatistic2(RunEnvInfo rei,String projectid) throws Exception {
		RunStatistics rsts = null;
		Connection conn = null;
		Session  session = null;
		try 
		{
			session = openSession();
			conn = session.connection();
			rsts = rtdao.getRunStatistic2(rei, conn,Integer.valueOf(Integer.parseInt(projectid)));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeSession(conn,session);	
		}
		return rsts;		
	}
	
	/**
	 * rei must already carry a TestSet, e.g. one attached by getSetRunInfo. The run state is
	 * mapped before the DAO call: 3 becomes set state 2, 4 becomes 3, and anything else becomes 0.
	 * The group is cleared, the run name is set to the runtime DB, and type is set to -1. If the
	 * DAO call fails, the locally adjusted set is returned instead of the DAO's result.
	 */
	public TestSet fillSetRunState(RunEnvInfo rei,String projectid) throws Exception {
		TestSet set = rei.getTestSet();
		openSession();
		if (rei.getState() == 3) {
			set.setState(2);
		} else if(rei.getState() == 4) {
			set.setState(3);
		} else {
			set.setState(0);
		}
		set.setGroup(null);
		set.setRunName(rei.getRuntimeDB());
		set.setType(-1);
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();
			set = rtdao.fillSetRunState(set.getSetName(), set, conn,Integer.valueOf(Integer.parseInt(projectid)));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {		
			closeSession(conn, session);
		}
		return set;
	}
	
	public boolean sendHandlerTestDate(String runName, String desc,String projectid) {
		return false;
	}
	
	/**
	 * Uses the caller's connection. It copies the case caseName from the "allset_set" table
	 * caseSetName into the plan set planSetName. sequence must parse as an int.
	 */
	public void commitCaseArgToSet(String planSetName,String caseSetName,String caseName,String sequence,Connection conn,String projectid) throws Exception{
	    TestSet set = new TestSet();
	    set.setTypeTest("plan_set");
		set.setSetName(planSetName);
		set.setRunSequence(Integer.parseInt(sequence));
		TestSet tcase = new TestSet();
		tcase.setName(caseName);
		tcase.setTableName(caseSetName);
		tcase.setTypeTest("allset_set");
		setdao.commitCaseArgToSet(set,tcase,conn,projectid);
	}
	
	/**
	 * group is comma-separated, e.g. "SetA-login,SetB" adds case login from SetA and then the
	 * whole set SetB. All entries share one run sequence and one transaction, committed once;
	 * exceptions propagate after the statement and session are closed.
	 */
	public void addTestSet(String tableName,String group,String sequence,String projectid) throws Exception
	{
		
		Connection conn = null;
		Session  session = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);	
			stmt = conn.createStatement();	
			TestSet set = new TestSet();	
			set.setTypeTest("plan_set");
			set.setSetName(tableName);		
			String[] str = group.split(",");
			for (int i =0;i< str.length;i++) {			
				// "set-case" entries add a single case, plain names add a whole set
				String[] arr= str[i].split("-");		
				// Only the first two "-" parts are used, so "a-b-c" is treated as set a and case
				// b. The refresh relation for that source set is updated through the shared
				// statement.
				if (arr.length > 1) {
					commitCaseArgToSet(tableName, arr[0], arr[1], sequence, conn,projectid);
					setdao.updateRefleshRelation(tableName, arr[0], "", 0, 1, stmt,projectid);
				} else {
					set.setRunSequence(Integer.parseInt(sequence));
					addCaseToSet(set,str[i],conn,projectid);
				}
						
			}
			conn.commit();		
		} finally {
			stmt.close();
			closeSession(conn,session);
		}		
		
	}
	
	/**
	 * Resolves the named set on the caller's connection and adds it into the target set without
	 * committing.
	 */
	public void addCaseToSet(TestSet set, String name,Connection conn,String projectid) throws Exception {
		TestSet tc = (TestSet) setdao.getTestSetBySetName(name,conn,projectid);
		setdao.addCaseToSet(set, tc, conn,projectid);
	}
	
	
	/**
	 * The whole sequence array is saved in one transaction; exceptions propagate after closing.
	 */
	public void saveSetSequence(String[] ob,String planSetName,String projectId) throws SQLException{	
		 openSession();
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			setdao.saveSetSequence(ob,planSetName,conn, projectId);			
			conn.commit();
		} finally {
			closeSession(conn,session);
		}	
		
	}
	
	/**
	 * Read-only; no rollback handling is needed, and exceptions propagate after closing.
	 */
	public List loadSetRoleList(String p_SetName,String projectId) throws SQLException{
		List vcs = null;
		 openSession();
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();
			vcs = plandao.loadSetRoleList(p_SetName,conn,projectId);	
		} finally {
			closeSession(conn,session);				
		}		
		
		return vcs;
		
	}
	
	public List getAvaliableNodeInfo(String planset_id,String role_id,String p_SetName,String qstr,String projectId) throws SQLException{
		List vcs = null;
		 openSession();	
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();		
		    vcs = plandao.getAvaliableNodeInfo(planset_id,role_id,p_SetName,qstr,conn,projectId);		
		} finally {
			closeSession(conn,session);				
		}		
		
		return vcs;
		
	}
	
	public void deleteSetRole(String plan_id,String role_id,String p_SetName,String projectId) throws SQLException{
		 openSession();
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();			
			conn.setAutoCommit(false);
			plandao.deleteSetRole(plan_id,role_id,p_SetName,conn,projectId);	
			conn.commit();
		} finally {
			closeSession(conn,session);					
		}	
	}
	
	/**
	 * Asks for a "tc_plan_role" index sized by the number of rows in args before the session
	 * opens. That starting id is then passed to the insert, which commits as one transaction.
	 */
	public void addRoleToComponent(String[][] args,String Name,String setName,String role,String setTableName,String projectId) throws SQLException{
		 openSession();
		Connection conn = null;
		Session  session = null;
		int pk_id;
		try {
    		pk_id = sysdao.increaseTranLenIndex("tc_plan_role",args.length,Integer.parseInt(projectId));	
    		session = openSession();
    		conn = session.connection();			
			conn.setAutoCommit(false);
			plandao.addRoleToComponent(args,Name,setName,role,setTableName,pk_id,conn,projectId);	
			conn.commit();
		} finally {
			closeSession(conn,session);					
		}	
	}
	
	public List loadSetSelectedRoles(String planSetId,String p_SetName,String setName,String projectId) throws SQLException{
		 openSession();
		List vcs = null;
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();	
			vcs = plandao.loadSetSelectedRoles(planSetId,p_SetName,setName,conn,projectId);						
		} finally {
			closeSession(conn,session);					
		}	
		return vcs;
	}
	
	/**
	 * Closes the connection before the session. A failed connection close is printed and the
	 * session is still closed. Both nulls are tolerated, so callers may reach this even when
	 * openSession failed.
	 */
	private void closeSession(Connection conn,Session  session) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} 
	 
		if (session != null) {
			session.close();
		}
	}
	  
	/**
	 * Null-safe and swallows rollback errors, so the caller's own failure handling continues.
	 */
	private void rollBackConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.rollback(); 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
 
	/**
	 * Fills the plan set by set name alone, with an empty plan name. Exceptions propagate after
	 * the session is closed.
	 */
	public TestSet querySetList(String planSetName,String projectId) throws Exception {	
		TestSet set = new TestSet();
		set.setTypeTest("plan_set");
		Connection conn = null;
		Session  session = null;
		try {
			session = openSession();
			conn = session.connection();			
			setdao.fillTestSet("",planSetName, set,conn,projectId);	
		} finally {
			closeSession(conn,session);					
		}			
		return set;		
	}

}
