/*
 * Starts manual test runs for a project's test sets and reads back run, case and step data for
 * display. Every method calls setDatabase(projectId) for a schema name and puts it before each
 * table name. Public methods open their own Hibernate session and JDBC connection and release them
 * in finally through closeSession. Private helpers take the caller's Connection and hand only
 * their own statement and result set to closeSession, so their writes join the caller's
 * transaction. sendHandRun drives the write path: it checks for an existing run, collects cases,
 * registers the run, copies cases and steps, updates set, cycle and case states, then commits
 * once.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.RunHandlePlanDao;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 测试集/周期 人工运行DAO
 */
public class TcSetRunDAO extends UserInfoDAO implements ITcSetRunDAO
{
	/**
	 * The logger is registered under RunHandlePlanDao's class name, so messages from this class
	 * appear under that category.
	 */
	Logger log = Logger.getLogger(RunHandlePlanDao.class);
	
	/**
	 * 获取测试集对应的所有周期列表
	 * @param tableName - 测试集名称(即测试集的TableName)
	 * @param projectId - 项目主键ID
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlanCycleSet> getCycleList(String tableName, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// The innermost query picks this set's plan_cycle_set rows. Joining them to plan_cycle
			// adds the cycle name and plan_id, and the outer join to testplan adds the plan name.
			// Ordering by tier lists cycles in plan-tree order. Placeholders are the set table
			// name, then the project id for plan_cycle_set, then the project id for testplan.
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
			.append(" ")
			.append(setDatabase(projectId)).append(".testplan plan")
			.append(" inner join (")
			.append("select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from " + setDatabase(projectId) + ".plan_cycle a inner join (select pk_id,cycle_id,Cycle_state from " + setDatabase(projectId) + ".plan_cycle_set where set_table_name = ? and project_id = ?) b on a.pk_id = b.cycle_id")
			.append(") cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				// The display name joins plan and cycle names with "->", so plan "Release" and
				// cycle "Round1" give "Release->Round1". String.concat throws NullPointerException
				// if either name is null.
				cycleSet.setCycleName(rset.getString(1).concat("->").concat(rset.getString(2)));
				// pkId holds the plan_cycle_set key, while cycleId holds the plan_cycle key it
				// points to.
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setCycleId(rset.getInt(4));
				cycleSet.setCycleState(rset.getInt(5));
				list.add(cycleSet);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 查询所有周期(测试集)
	 * @param projectId - 项目主键ID
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlanCycle> queryAllCycleList(Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		List<TestPlanCycle> list = new ArrayList<TestPlanCycle>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// The left join keeps plans that have no cycle. For those rows the cycle columns are
			// SQL NULL, so getInt returns 0 and getString and getTimestamp return null. Rows come
			// out ordered by tier, which the grouping loop below depends on.
			sb.append("select a.name,b.name,b.pk_id,b.StartDate,b.EndDate,b.cycle_state,a.tier  from " + database + ".testPlan a left join plan_cycle b on a.pk_id = b.plan_id where a.project_id = ? order by tier");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			// tier holds the tier of the latest top-level entry and stays null until the first row
			// arrives, so the first row always becomes top-level.
			String tier = null;
			rset = pstmt.executeQuery();
			TestPlanCycle cycleSet = null;
			// Rows are grouped into a two-level list by tier prefix. A row whose tier starts with
			// the current top-level tier becomes a child of that entry; any other row starts a new
			// top-level entry. For tiers "01", "01", "0101", "02": the first "01" is top-level,
			// the second "01" and "0101" become its children, and "02" starts a new entry. So a
			// plan's second cycle nests under its first.
			while (rset.next()) {
				String tmpTier = rset.getString(7);
				//testSet
				if(tier != null && tmpTier.startsWith(tier)){
					//add to parent.
					TestPlanCycle childSet = new TestPlanCycle();
					childSet.setPlanName(rset.getString(1));
					childSet.setName(rset.getString(2));
					childSet.setPkId(rset.getInt(3));
					childSet.setStartDate(rset.getTimestamp(4));
					childSet.setEndDate(rset.getTimestamp(5));
					childSet.setCycleState(rset.getInt(6));
					cycleSet.addChild(childSet);
				}else{
					//testNode
					cycleSet = new TestPlanCycle();
					cycleSet.setPlanName(rset.getString(1));
					cycleSet.setName(rset.getString(2));
					cycleSet.setPkId(rset.getInt(3));
					cycleSet.setStartDate(rset.getTimestamp(4));
					cycleSet.setEndDate(rset.getTimestamp(5));
					cycleSet.setCycleState(rset.getInt(6));
					list.add(cycleSet);
					// Only top-level rows update tier, so deeper rows such as "010101" are still
					// compared against the top-level prefix "01".
					tier = tmpTier;
				}
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 发起测试
	 * @param hpm - 构造好的 HandlePlanModel 对象
	 * @param tableName - 测试集名称
	 * @param projectId - 项目ID
	 * @param isUpCaseRunState - 是否更新测试用例状态
	 * @return 0：发起成功，1：用例集已被创建运行，2：没有可执行的用例
	 */
	public synchronized Integer sendHandRun(HandlePlanModel hpm, String tableName, Integer projectId, boolean isUpCaseRunState) throws SQLException {
		// synchronized serializes calls made on this DAO instance, so two such callers cannot both
		// pass the run-exists check before either one inserts its run row.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String, HandleTestCase> handCaseMap = null;
		try {
			session = openSession();
			conn = session.connection();
			// Autocommit is turned off so that every insert and update made by the helpers commits
			// together, or rolls back together on SQLException.
			conn.setAutoCommit(false);
			//检查用例集是否已被创建运行，如不存在再进行创建
			String runId = checkSetIsRun(hpm.getPlanCycleSetId(), conn, projectId);
			if (runId != null) { //如果用例集已被创建运行
				return 1;
			} else {
				//获取所有用例集对应的用例:是否执行所有用例
				if (hpm.getRunType().intValue() == 1) { //获取全部用例
					handCaseMap = getAllCaseFromHandRun(tableName,projectId,hpm.getPlanid(), hpm.getPlanName(), 0, conn);
				} else { //排除运行状态为执行完成的用例
					handCaseMap = getAllCaseFromHandRun(tableName,projectId,hpm.getPlanid(), hpm.getPlanName(), 1, conn);
				}
				// With no cases to copy, the method returns 2. At that point nothing has been
				// written on this connection.
				if (handCaseMap == null || handCaseMap.size() == 0) {
					return 2;
				}
				// Registers the run. Its first value is hpm's plan id, which getAllCaseFromHandRun
				// also stored on every case, so each copied case's group_run_id points at this
				// run.
				if (runId == null)
					insertRunPlanDate(hpm,projectId,conn);
						
				//向测试用例基本表添加用例信息(REF:allcase)
				copyCaseToHandRun(handCaseMap, projectId, conn);
				//将该用例集已执行状态更新为已经发起运行
				updatePlanCycleSetState(hpm.getPlanCycleSetId(), conn, projectId);
				//更新周期状态
				updateCycleState(hpm.getPlanCycleSetId(), 1, conn, projectId);
				//更新测试用例主表状态
				if (isUpCaseRunState) {
					// runType is passed unchanged here. Inside updateCaseState, a value of 1 adds
					// the run_state != 2 filter, and any other value updates every case that
					// matches.
					updateCaseState(tableName, projectId, hpm.getRunType(), conn);
				}
				conn.commit();
			}
		} catch (SQLException e) {
			// Any SQLException from a helper undoes every write made on this connection in this
			// call, and the exception is then rethrown.
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		// 0 is reached only after a successful commit; the early returns 1 and 2 leave the method
		// from inside try.
		return 0;
	}
	
	/**
	 * 根据用例集id检查用例集运行的ID(如果用例集存在，则返回用例集运行的ID，反之为null)
	 * @param cycleId   - 用例集Id
	 * @return
	 * @throws SQLException
	 */
	public String checkSetIsRun(Integer cycleId, Connection conn, Integer projectId) throws SQLException {
		// Uses the caller's connection and hands only the statement and result set to
		// closeSession, so it can run inside sendHandRun's transaction.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		String sql = "select run_id from "+database+".mcm_run_baseinfo where cycle_Set_Id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			// Only the first row is read. If several runs share the cycle set id, the one returned
			// depends on the database's row order; with no row the method returns null.
			if (rset.next()) {
				runId = rset.getString(1);
			}
		} catch(SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}
	
	/**
	 * 判断运行日志中是否存在此用例集的ID<br/>
	 * @param cycleId  - 用例集Id
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unused")
	private String checkSetIsInRunLog(Integer cycleId, Connection conn, Integer projectId) throws SQLException {
		// Same lookup as checkSetIsRun, but against the run log table mcm_run_log_baseinfo.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		String sql = "select run_id from "+database+".mcm_run_log_baseinfo where CYCLE_SET_ID = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				runId = rset.getString(1);
			}
		} catch(SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}
	
	/**
	 * 获取测试集下的测试用例(按type决定是否排除运行状态为2的用例)<br/>
	 * @param tableName - 测试集名称
	 * @param projectId - 项目id
	 * @param planId - 用例集id
	 * @param setName - 用例集名称
	 * @param type 【0：全部用例，1：排除运行状态为2的用例】
	 * @param conn - 当前连接
	 * @return
	 */
	private Map<String, HandleTestCase> getAllCaseFromHandRun(String tableName, Integer projectId,String planId,
			String setName, Integer type, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<String, HandleTestCase> handCaseMap = new HashMap<String, HandleTestCase>();
		try {
			// allset_set maps a set name to the table names of its member cases, and the join
			// keeps the allcase rows in that set. The tableName argument is bound to set_name,
			// while setName is only stored on each case as its group set name.
			StringBuffer sql = (StringBuffer) new StringBuffer().
				append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition").
				append(" from " + database + ".allcase acase inner join ").
				append(" (select table_Name from " + database + ".allset_set where project_id = ? and set_name = ?) aset ").
				append(" on acase.table_name = aset.table_name where acase.project_id = ?");
			// type 1 appends the filter that skips cases whose run_state is 2; type 0 takes every
			// case in the set.
			if (type == 1) {
				sql.append(" and acase.run_state != 2");
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				HandleTestCase hcase = new HandleTestCase();
				// Each copied case gets a fresh UUIDHexGenerator id as its run-case key, separate
				// from sourceCaseId, which keeps allcase.pk_id.
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(planId);
				// The map is keyed by case table name, so rows that share a table name leave only
				// the last one. insertStepBath later queries steps by these keys.
				handCaseMap.put(hcase.getTablename(), hcase);
			}
			return handCaseMap;
		} catch(SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 添加运行信息(运行计划中登记运行用例集信息)
	 * @param hpm - 构造好的 HandlePlanModel 对象
	 * @param projectId - 项目ID
	 * @param conn - 当前连接
	 */
	public void insertRunPlanDate(HandlePlanModel hpm, Integer projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// The insert is positional, so the twelve values must follow the table's column order.
		// Value 1 is the run key later matched against group_run_id, and value 12 is the cycle set
		// id that checkSetIsRun and getRunId search by.
		String sql = "insert into " + database + ".mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, hpm.getPlanid());
			pstmt.setInt(2, projectId);
			pstmt.setString(3, hpm.getPlanName());
			pstmt.setString(4, hpm.getRunPlanName());
			pstmt.setTimestamp(5, StringUtil.getNow());
			pstmt.setString(6, null);
			pstmt.setString(7, null);
			pstmt.setString(8, null);
			// The run's state value starts at 0.
			pstmt.setInt(9, 0);
			pstmt.setString(10, hpm.getRunPlanNameDesc());
			pstmt.setString(11, "");
			pstmt.setInt(12, hpm.getPlanCycleSetId());
			pstmt.execute();
			log.debug(sql);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 将需要执行的测试用例相关信息添加到测试用例
	 * @param handCaseMap - 测试用例集合对象
	 * @param projectId - 项目ID
	 * @param conn - 当前连接
	 */
	private void copyCaseToHandRun(Map<String, HandleTestCase> handCaseMap,Integer projectId, Connection conn) throws SQLException {
		//1: 向测试用例表插入信息
		insertHandleTest(handCaseMap.values(), conn, projectId);
		//2: 向测试用例步骤表插入信息
		insertStepBath(handCaseMap, projectId, conn);
	}
	
	/**
	 * 向测试用例表中插入发起运行的用例信息
	 * @param htcList - HandleTextCase对象集合
	 * @param conn - 当前连接
	 * @param projectId - 项目ID
	 */
	private void insertHandleTest(Collection<HandleTestCase> htcList, Connection conn,Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// This is a positional insert of 15 values, so their order must match mcm_case_baseinfo's
		// column layout as labelled on each bind.
		String sql = "insert into "+database+".mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for (HandleTestCase htc : htcList) {
				pstmt.setString(1, htc.getCaseid());//主键
				pstmt.setString(2, null);//用例操作人员名字
				pstmt.setString(3, htc.getCasename());//用例名字
				pstmt.setString(4, htc.getVersion());//用例版本
				pstmt.setInt(5, htc.getCasestate());//用例状态
				pstmt.setDate(6, null);//case_starttime
				pstmt.setDate(7, null);//case_endtime
				pstmt.setString(8, htc.getPlanid());//group_run_id
				pstmt.setString(9, htc.getGroupsetname());//group_name
				pstmt.setString(10, htc.getTablename());//demand_id
				pstmt.setString(11, null);//case_error_desc
				pstmt.setString(12, null);//case_error_file
				pstmt.setString(13, htc.getDescription());//case_desc
				pstmt.setString(14, htc.getPrecondition()); //case_precondition
				pstmt.setInt(15, htc.getSourceCaseId());
				pstmt.addBatch();	
				count++;
				// The batch is sent every 100 rows to keep it bounded, and the call after the loop
				// sends the remainder. For 250 cases, batches go at 100 and 200, and the last 50
				// go after the loop.
				if(count % 100 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			log.debug(sql);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 启动测试用例发起运行
	 * @param handCase
	 * @param projectId
	 * @throws SQLException
	 */
	public void copyCaseToHandRun(HandleTestCase handCase, Integer projectId) throws SQLException {
		// Copies a single case into the run tables on its own session. Both inserts are committed
		// together.
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//1: 向测试用例表插入信息
			insertHandleTest(handCase, projectId, conn);
			//2: 向测试用例步骤表插入信息
			Map<String, HandleTestCase> handCaseMap = new HashMap<String, HandleTestCase>();
			// insertHandleTest has already stored a new case id on handCase, so this one-entry map
			// carries that id into the step rows.
			handCaseMap.put(handCase.getTablename(), handCase);
			insertStepBath(handCaseMap, projectId, conn);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
		} finally {
			closeSession(null, null,conn, session);
		}
	}
	
	/**
	 * 将HandleTestCase对象发起的测试用例添加到测试用例表中
	 * @param htc
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	private void insertHandleTest(HandleTestCase htc,int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null; 
		// INSERT ... SELECT takes NAME, VERSION, DESCRIPTION, precondition and pk_id straight from
		// allcase rows matching the table name and project, so no row is inserted when nothing
		// matches. The statement has ten placeholders in the select list, then the table name and
		// project id.
		String sql = new StringBuilder("insert into ").append(database)
				.append(".mcm_case_baseinfo (").append("CASE_ID,CASE_USER_NAME,CASE_NAME,")
				.append("CASE_VERSION,CASE_STATE,CASE_STARTTIME,")
				.append("CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,")
				.append("demand_id,CASE_ERROR_DESC,CASE_ERROR_FILE,")
				.append("CASE_DESC,case_precondition,case_source_Id")
				.append(") select ?,?,NAME,VERSION,?,?,?,?,?,?,?,?,DESCRIPTION,precondition,pk_id from ")
				.append(database).append(".allcase where TABLE_NAME = ? and PROJECT_ID = ?").toString();
		try {
			// The id is generated here and stored on htc so the caller can read it back after the
			// insert.
			htc.setCaseid(UUIDHexGenerator.generate());
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());//主键
			pstmt.setString(2, null);//用例操作人员名字
			pstmt.setInt(3, 0);//用例状态
			pstmt.setDate(4, null);//case_starttime
			pstmt.setDate(5, null);//case_endtime
			pstmt.setString(6, htc.getPlanid());//group_run_id
			// group_name comes from getSetname here, while the batch overload uses
			// getGroupsetname.
			pstmt.setString(7, htc.getSetname());//group_name
			pstmt.setString(8, htc.getTablename());//demand_id
			pstmt.setString(9, null);//case_error_desc
			pstmt.setString(10, null);//case_error_file
			pstmt.setString(11, htc.getTablename());//allcase.TABLE_NAME
			pstmt.setInt(12, projectId);
			pstmt.executeUpdate();
			log.debug(sql);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 当测试用例执行发起测试后，将其测试步骤信息添加到测试步骤表中
	 * @param htcMap - HandleTestCase对象集合
	 * @param projectId  - 项目ID
	 * @param conn - 当前连接
	 */
	private void insertStepBath(Map<String, HandleTestCase> htcMap,Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		StringBuilder paramSql = new StringBuilder();
		// The project id is appended to the SQL as a number, while case table names are bound as
		// parameters in the OR chains built below.
		paramSql.append("select contant,seq,expected_result,description,table_name from ").append(database).append(".manualcase where project_id=").append(projectId);
		try {
			List<HandleTestStep> list = new ArrayList<HandleTestStep>();
			HandleTestStep ht = null;
			StringBuilder valueSql = new StringBuilder("");
			List<String> tableNames = new ArrayList<String>();
			Set<String> keySet = htcMap.keySet();
			int count = 0;
			// 每1000个用例名查询一次步骤
			for(String _tableName : keySet){
				if(valueSql.length() > 0){
					valueSql.append(" OR ");
				}
				valueSql.append("table_name=?");
				tableNames.add(_tableName);
				count++;
				if(count % 1000 == 0){
					// The SQL is built and prepared again for each chunk, because the number of
					// placeholders depends on how many names the chunk holds.
					pstmt = conn.prepareStatement(paramSql.toString() + " and (" + valueSql.toString() + ")");
					for (int i = 0; i < tableNames.size(); i++) {
						pstmt.setString(i + 1, tableNames.get(i));
					}
					rset = pstmt.executeQuery();
					while (rset.next()) {
						ht = new HandleTestStep();
						String tableName = rset.getString("table_name");
						// The row's table_name is trimmed before the map lookup that finds the
						// run-case id generated for that case.
						String caseId = htcMap.get(tableName.trim()).getCaseid();
						ht.setCaseId(caseId);
						// Column 1 is the step content, 2 its sequence number, 3 the expected
						// result and 4 the description, in the order of the select list.
						ht.setCaseSteps(rset.getString(1));
						ht.setCaseExpectedResult(rset.getString(3));
						ht.setCaseStepsSeq(rset.getInt(2));
						ht.setDescription(rset.getString(4));
						list.add(ht);
					}
					// The OR chain, the bound names and count are all reset, so the next chunk
					// starts at placeholder 1 and the modulo test counts from zero again.
					valueSql.delete(0, valueSql.length());
					tableNames.clear();
					count = 0;
				}
			}
			// Handles the final partial chunk. With an empty map count stays 0, no select runs,
			// and the step list stays empty.
			if(count > 0){
				pstmt = conn.prepareStatement(paramSql.toString() + " and (" + valueSql.toString() + ")");
				for (int i = 0; i < tableNames.size(); i++) {
					pstmt.setString(i + 1, tableNames.get(i));
				}
				rset = pstmt.executeQuery();
				while (rset.next()) {
					ht = new HandleTestStep();
					String tableName = rset.getString("table_name");
					String caseId = htcMap.get(tableName.trim()).getCaseid();
					ht.setCaseId(caseId);
					ht.setCaseSteps(rset.getString(1));
					ht.setCaseExpectedResult(rset.getString(3));
					ht.setCaseStepsSeq(rset.getInt(2));
					ht.setDescription(rset.getString(4));
					list.add(ht);
				}
			}
			// All collected steps are held in memory and then inserted in batches of 100, with the
			// remainder sent after the loop, as in insertHandleTest.
			String sql = "insert into "+database+".mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result,description) values (?,?,?,?,?)";
			count = 0;
			pstmt = conn.prepareStatement(sql);
			for (HandleTestStep _ht : list) {
				pstmt.setString(1, _ht.getCaseId());//主键
				pstmt.setString(2, _ht.getCaseSteps());
				pstmt.setInt(3, _ht.getCaseStepsSeq());
				pstmt.setString(4, _ht.getCaseExpectedResult());
				pstmt.setString(5, _ht.getDescription());//description
				pstmt.addBatch();	
				count++;
				if(count % 100 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 修改用例集已执行状态为已经發起运行
	 * @param cycleSetId - 用例集id
	 * @param conn - 當前连接
	 * @param projectId - 项目ID
	 */
	private void updatePlanCycleSetState(Integer cycleSetId, Connection conn,Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// cycle_state 1 marks the set as started. getMcmRunBaseinfo and getCycleInitiated leave
		// out sets whose cycle_state is 2.
		String sql = "update "+database+".plan_Cycle_set set cycle_state = 1 where pk_id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 修改周期对应测试集状态
	 * @param cycleSetId  - 周期测试集主键ID
	 * @param stateValue - 状态值<br/>
	 * @param conn - 当前连接
	 * @param projectId  - 项目ID
	 */
	private void updateCycleState(Integer cycleSetId, Integer stateValue, Connection conn, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// stateValue is appended into the SQL as a number, and the subquery finds the cycle that
		// owns the given cycle set through plan_cycle_set.pk_id.
		String sql = "update "+database+".plan_cycle set cycle_state = " + stateValue + " where pk_id = " +
				"(select cycle_Id from "+database+".plan_cycle_set where pk_id = " +
				"?)";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 将测试用例的运行状态更新为1，并将测试集的用例状态重置为0
	 * @param tableName - 測試用例与測試集关系表名
	 * @param projectId - 项目ID
	 * @param type - 为1时不更新运行状态为2的用例
	 * @param conn - 当前连接
	 */
	private void updateCaseState(String tableName,Integer projectId, int type, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// allcase rows are matched directly on table_name = tableName, not through allset_set as
		// in getAllCaseFromHandRun.
		String sql = "update "+database+".allcase acase set run_state = 1 where " +
				" acase.table_name = ? and acase.project_id = ?";
		try {
			if (type == 1) {
				// With type 1, cases already at run_state 2 keep that state.
				sql += " and acase.run_state != 2";//不是执行完成
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.executeUpdate();
			// A second statement on the same connection resets case_state to 0 on allset_set rows
			// with the same table name and project.
			sql = "update "+database+".allset_set aset set aset.case_state = 0 where aset.table_name = ? and aset.project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 通过测试用例集名称来获取该用例集对应的McmRunBaseinfo
	 * @param setTableName - 测试用例集名称
	 * @param projectId 
	 * @return
	 * @throws SQLException
	 */
	public List<McmRunBaseinfo> getMcmRunBaseinfo(String setTableName, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Returns the runs whose cycle set belongs to this set table, is in the project and
			// does not have cycle_state 2. Placeholders are the set table name, the project for
			// the set, and the project for the run.
			String sqlstr = new StringBuilder("SELECT r.RUN_ID,r.RUN_PROJECT_ID,r.PLAN_RUN_NAME,r.RUN_NAME,r.RUN_ADD_TIME,r.RUN_PERFORM_STARTTIME,") 
					.append("r.RUN_PERFORM_ENDTIME,r.RUN_PERFORM_UNAME,r.PLAN_STATE,r.RUN_DESC,r.RUN_REMARKS,r.CYCLE_SET_ID FROM ")
					.append(database).append(".mcm_run_baseinfo as r inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state")
					.append(" FROM ").append(database).append(".plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs")
					.append(" on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setTableName);
			pstmt.setInt(2, projectId); 
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				McmRunBaseinfo mrb = new McmRunBaseinfo();
				mrb.setRunId(rset.getString("RUN_ID"));
				mrb.setRunProjectId(rset.getString("RUN_PROJECT_ID"));
				mrb.setPlanRunName(rset.getString("PLAN_RUN_NAME"));
				mrb.setRunName(rset.getString("RUN_NAME"));
				mrb.setRunPerformUname(rset.getString("RUN_PERFORM_UNAME"));
				mrb.setPlanState(rset.getInt("PLAN_STATE"));
				mrb.setRunDesc(rset.getString("RUN_DESC"));
				mrb.setRunRemarks(rset.getString("RUN_REMARKS")); 
				mrb.setPlanCycleSetId(rset.getInt("CYCLE_SET_ID"));
				list.add(mrb);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 查询测试集下已发起运行的周期
	 * @param tableName - 测试集名称(即测试集的TableName)
	 * @param projectId - 项目主键ID
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlanCycleSet> getCycleInitiated(String tableName, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// Has the same shape and result columns as getCycleList. The inner set is narrowed to
			// cycle sets that have an mcm_run_baseinfo row and a cycle_state other than 2. Of the
			// four placeholders, the first is the set table name and the other three are the
			// project id.
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
			.append(" "+database+".testplan plan")
			.append(" inner join (")
			.append("select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from " + database + ".plan_cycle a inner join (SELECT cs.pk_id,cs.cycle_id,cs.Cycle_state FROM ")
			.append(database).append(".mcm_run_baseinfo as r inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state")
			.append(" FROM ").append(database).append(".plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs")
			.append(" on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?) b on a.pk_id = b.cycle_id")
			.append(") cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				// Builds the same "plan->cycle" display name as getCycleList, with the same null
				// rule.
				cycleSet.setCycleName(rset.getString(1).concat("->").concat(rset.getString(2)));
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setCycleId(rset.getInt(4));
				cycleSet.setCycleState(rset.getInt(5));
				list.add(cycleSet);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	

	/**
	 *测试用例集每条测试用例基本信息 
	 * @param runId - run id
	 * @param caseTableName - 測試用例表名
	 * @param projectId - 项目主键ID
	 * @return
	 * @throws SQLException
	 */
	public Object getMcmCaseBaseInfo(String runId, String caseTableName, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// group_run_id together with demand_id, the case table name, picks a run case. Only
			// the first match is read, and the method returns null when none exists.
			String sql = new StringBuilder("SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,")
				.append("GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id")
				.append(" FROM ").append(database).append(".mcm_case_baseinfo where group_run_id = ? AND demand_id = ?").toString();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			pstmt.setString(2, caseTableName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				mcmCaseBaseInfo = new JSONObject();
				mcmCaseBaseInfo.put("caseId", rset.getString("CASE_ID"));
				mcmCaseBaseInfo.put("caseName", rset.getString("CASE_NAME"));
				mcmCaseBaseInfo.put("caseUserName", rset.getString("CASE_USER_NAME"));
				mcmCaseBaseInfo.put("caseVersion", rset.getString("CASE_VERSION"));
				// State and times are read as strings, so their text form comes from the JDBC
				// driver's conversion.
				mcmCaseBaseInfo.put("caseState", rset.getString("CASE_STATE"));
				mcmCaseBaseInfo.put("caseStateTime", rset.getString("CASE_STARTTIME"));
				mcmCaseBaseInfo.put("caseEndTime", rset.getString("CASE_ENDTIME"));
				mcmCaseBaseInfo.put("groupRunId", rset.getString("GROUP_RUN_ID"));
				mcmCaseBaseInfo.put("groupName", rset.getString("GROUP_NAME"));
				mcmCaseBaseInfo.put("caseErrorDesc", rset.getString("CASE_ERROR_DESC"));
				mcmCaseBaseInfo.put("caseErrorFile", rset.getString("CASE_ERROR_FILE"));
				mcmCaseBaseInfo.put("caseDesc", rset.getString("CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset.getString("case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId", rset.getString("case_source_Id"));
				// demandId echoes the caseTableName argument instead of reading the column.
				mcmCaseBaseInfo.put("demandId", caseTableName);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseBaseInfo;
	}
	
	/**
	 * 获取指定测试用例集中当前测试用例的上面或者下一个用例
	 * @param runId - 测试用例集运行ID
	 * @param caseId - 测试用例ID
	 * @param type - 上面或者下一个(L=左[上一条]，R=右[下一条])
	 * @param executor - 持有人
	 * @param projectId - 项目id
	 * @return
	 * @throws SQLException
	 */
	public JSONObject getNextMcmCaseBaseInfo(String runId,String caseId,String type,String executor,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = (StringBuffer) new StringBuffer()
			.append("SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,")
			.append("GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,case_source_Id,demand_id")
			.append(" FROM ").append(database).append(".mcm_case_baseinfo where group_run_id = ?");
			// The executor filter is added only for a non-null, non-empty executor.
			boolean hasExecutor = executor != null && !"".equals(executor);
			if (hasExecutor) {
				sql.append(" and case_user_name = ?");
			}
			boolean hasCaseId = false;
			// "L" returns the largest CASE_ID below caseId through a descending sort. "R" adds
			// case_Id>? with FETCH FIRST 1 ROWS ONLY. Any other type applies no case filter and
			// returns the first row of the run. The insert paths fill CASE_ID from
			// UUIDHexGenerator, so neighbours follow id order, not insertion order.
			if ("L".equals(type)) {
				sql.append(" and case_Id<? order by CASE_ID desc FETCH FIRST 1 ROWS ONLY");
				hasCaseId = true;
			} else if ("R".equals(type)) {
				sql.append(" and case_Id>? FETCH FIRST 1 ROWS ONLY");
				hasCaseId = true;
			}
			pstmt = conn.prepareStatement(sql.toString());
			// index tracks the placeholder position as optional clauses vary. With an executor and
			// "R", the binds are 1 run id, 2 executor, 3 case id.
			int index = 1;
			pstmt.setString(index++, runId);
			if (hasExecutor) {
				pstmt.setString(index++, executor);
			}
			if (hasCaseId) {
				// String.valueOf turns a null caseId into the text "null", which is then compared
				// like any other id.
				pstmt.setString(index++, String.valueOf(caseId));
			}
			rset = pstmt.executeQuery();
			if (rset.next()) {
				mcmCaseBaseInfo = new JSONObject();
				mcmCaseBaseInfo.put("caseId", rset.getString("CASE_ID"));
				mcmCaseBaseInfo.put("caseName", rset.getString("CASE_NAME"));
				mcmCaseBaseInfo.put("caseUserName", rset.getString("CASE_USER_NAME"));
				mcmCaseBaseInfo.put("caseVersion", rset.getString("CASE_VERSION"));
				mcmCaseBaseInfo.put("caseState", rset.getString("CASE_STATE"));
				mcmCaseBaseInfo.put("caseStateTime", rset.getString("CASE_STARTTIME"));
				mcmCaseBaseInfo.put("caseEndTime", rset.getString("CASE_ENDTIME"));
				mcmCaseBaseInfo.put("groupRunId", rset.getString("GROUP_RUN_ID"));
				mcmCaseBaseInfo.put("groupName", rset.getString("GROUP_NAME"));
				mcmCaseBaseInfo.put("caseErrorDesc", rset.getString("CASE_ERROR_DESC"));
				mcmCaseBaseInfo.put("caseErrorFile", rset.getString("CASE_ERROR_FILE"));
				mcmCaseBaseInfo.put("caseDesc", rset.getString("CASE_DESC"));
				mcmCaseBaseInfo.put("casePrecondition", rset.getString("case_precondition"));
				mcmCaseBaseInfo.put("caseSourceId",rset.getString("case_source_Id"));
				mcmCaseBaseInfo.put("demandId",rset.getString("demand_id"));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseBaseInfo;
	}

	/**
     * 根据caseId和setId找到runCaseId
     * @param setTableName - 用例集的TableName
     * @param caseTableName
     * @param cycleId
     * @param projectId
     * @return
     * @throws SQLException
     */
	public JSONObject findCaseBySetAndCycle(String setTableName, String caseTableName, String cycleId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String database = setDatabase(projectId);
		JSONObject obj = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			// Joins run cases to their run and then to the cycle set, filtering by cycle id, set
			// table name and case table name. The project id is appended as a number, and cycleId
			// is bound as a string against pc.cycle_id.
			StringBuffer sql = (StringBuffer) new StringBuffer()
				.append("select c.CASE_ID,c.case_source_Id from ").append(database).append(".mcm_case_baseinfo as c ")
				.append("inner join ").append(database).append(".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID ")
				.append("inner join ").append(database).append(".plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id ")
				.append("where r.RUN_PROJECT_ID = ").append(projectId).append(" and pc.cycle_id = ?").append(" and pc.Set_Table_Name = ?")
				.append(" and pc.project_Id = ").append(projectId).append(" and c.demand_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, cycleId);
			pstmt.setString(2, setTableName);
			pstmt.setString(3, caseTableName);
			rs = pstmt.executeQuery();
			// Only the first match is read. With no match the method returns an empty JSON object,
			// not null.
			if (rs.next()) {
				// runCaseId is the per-run CASE_ID, and caseId is case_source_Id, the allcase key
				// the run case was copied from.
				obj.put("runCaseId", rs.getString("CASE_ID"));
				obj.put("caseId", rs.getString("case_source_Id"));
			}
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return obj;
	}
	
	/**
	 * 测试用例下的每条测试用例步骤信息
	 * @param caseId - 测试用例ID
	 * @param projectId - 项目ID
	 * @return
	 * @throws SQLException
	 */
	public Object mcmCaseStepsBaseInfo(String caseId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		JSONArray mcmCaseStepBaseInfoList = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			// Returns all step rows for the run case in database order; the query itself does not
			// sort, and each entry carries caseStepsSEQ. With no rows the method returns an empty
			// array.
			String sql = new StringBuilder("SELECT CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,STEPS_ID,case_expected_result,description,case_fact_result")
				.append(" FROM ").append(database).append(".mcm_case_steps_baseinfo WHERE CASE_ID = ?").toString();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, caseId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				final JSONObject stepInfo = new JSONObject();
				stepInfo.put("caseId", rset.getString("CASE_ID"));
				stepInfo.put("caseSteps", rset.getString("CASE_STEPS"));
				stepInfo.put("caseStepsSEQ", rset.getString("CASE_STEPS_SEQ"));
				stepInfo.put("stepsId", rset.getString("STEPS_ID"));
				stepInfo.put("caseExpectedResult", rset.getString("case_expected_result"));
				stepInfo.put("description", rset.getString("description"));
				stepInfo.put("caseFactResult", rset.getString("case_fact_result"));
				mcmCaseStepBaseInfoList.add(stepInfo);
			}
			return mcmCaseStepBaseInfoList;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 根据用例集id检查用例集运行的ID(如果用例集存在，则返回用例集运行的ID，反之为null)
	 * @param cycleId   - 用例集Id
	 * @param projectId - 项目ID
	 * @return
	 * @throws SQLException
	 */
	public String getRunId(Integer cycleId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		// Same lookup as checkSetIsRun, but on its own session and connection, for callers outside
		// a transaction.
		String sql = "select run_id from "+database+".mcm_run_baseinfo where cycle_Set_Id = ?";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				runId = rset.getString(1);
			}
		} catch(SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return runId;		
	}

	/**
	 * 未实现，始终返回null
	 * @param hpm - 构造好的 HandlePlanModel 对象
	 * @param tableName - 测试集名称
	 * @param projectIdj - 项目ID
	 * @param isUpCaseRunState - 是否更新测试用例状态
	 * @return
	 * @throws SQLException
	 */
	public Integer sendHandRunAll(HandlePlanModel hpm, String tableName, Integer projectIdj, boolean isUpCaseRunState) throws SQLException {
		return null;
	}

}
