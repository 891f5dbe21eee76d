/*
 * Launches manual test runs from a test set and reads back the runs, copied cases and steps they
 * produce, using plain JDBC on the connection of a Hibernate session obtained through the
 * inherited openSession. Every table name is prefixed with the schema string that the inherited
 * setDatabase returns for the project id. sendHandRun and sendHandRunAll drive one transaction:
 * they check for an existing run of the cycle set, read the set's cases, insert the run row, copy
 * the cases and their steps, mark the cycle set and its cycle as in progress, optionally mark the
 * source cases, then commit. Methods that take a Connection use the caller's connection and close
 * only their own statements and result sets. The query methods without one open and close their
 * own session.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.RunHandlePlanDao;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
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
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * The only instance field is the logger; each method either opens its own session and connection
 * for the call or works on the connection the caller passes in.
 */
public class TcSetRunDAO extends UserInfoDAO implements ITcSetRunDAO
{
	 /**
	  * Used to log the message of a SQLException before it is rethrown, and to log SQL text at
	  * debug level.
	  */
	 Logger log = Logger.getLogger(RunHandlePlanDao.class);

	/**
	 * 根据allset_set的表名映射到所有含有该表名的周期和周期集 <br>
	 * select plan.name,cycle.name,cycle.pk_Id from {projectName}.testplan plan <br>inner
	 * join ( select plan_id,b.pk_id,name,b.cycle_id from {projectName}.plan_cycle a inner
	 * join (select pk_id,cycle_id from {projectName}.plan_cycle_set where
	 * set_table_name=?) b on a.pk_id= b.cycle_id ) cycle on plan.pk_id = cycle.plan_Id
	 * where plan.project_Id=? order by plan.tier <br>
	 * 
	 * @param tableName
	 *            集table表名
	 * @param projectId
	 *            项目Id
	 * @return TestPlanCycleSet集合,属性包括周期名称,周期Id,周期集id
	 */
	@SuppressWarnings("unchecked")
	public List<TestPlanCycleSet> getCycleList(String tableName, Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try
		{
			session = openSession();
			conn = session.connection();
			// Builds a three-level join. The innermost select picks cycle sets bound to the given
			// set table in this project, the middle one joins them to plan_cycle for the cycle
			// name and plan id, and the outer one joins testplan for the plan name, ordered by
			// plan tier.
			StringBuffer sb = new StringBuffer();
			sb
					.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
					.append(" ").append(setDatabase(projectId)).append(".testplan plan").append(
							" inner join (")
			

					.append(
							"select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from ").append(
							setDatabase(projectId)).append(
							".plan_cycle a inner join ").append("(")
							.append(
									"select pk_id,cycle_id,Cycle_state from ").append(
									setDatabase(projectId)).append(
									".plan_cycle_set where set_table_name = ? and project_id = ?")
							.append(")").append(
									" b on a.pk_id = b.cycle_id ").append(")")
					.append(
							" cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			// Parameters follow the text order: 1 is the set table name, 2 the cycle set's project
			// and 3 the plan's project, so the same projectId fills both 2 and 3.
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next())
			{
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				// The display name joins plan and cycle names; plan "Release" and cycle "Round 1"
				// give "Release->Round 1". pkId is the cycle set's own id and cycleId its parent
				// cycle.
				cycleSet.setCycleName(rset.getString(1).concat("->").concat(rset.getString(2)));
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setCycleId(rset.getInt(4));
				cycleSet.setCycleState(rset.getInt(5));
				list.add(cycleSet);
			}
			return list;
		}
		finally
		{
			// Every resource is passed to closeSession because this method opened the session
			// itself.
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 得到所有周期<br>
	 * select a.name,b.name,b.pk_id,b.StartDate,b.EndDate,b.cycle_state from <br>
	 * {projectName}.testPlan a left join plan_cycle b <br>
	 * on a.pk_id = b.plan_id where a.project_id= ? order by tier <br>
	 * 
	 * @param projectId
	 *            项目Id
	 * @return TestPlanCycle的集合 <br>
	 *         (属性包括planName,Name,PkId,StartDate,EndDate,List<TestPlanCycle>
	 *         )
	 */
	@SuppressWarnings("unchecked")
	public List<TestPlanCycle> queryAllCycleList(Integer projectId)
			throws SQLException
   {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		List<TestPlanCycle> list = new ArrayList<TestPlanCycle>();
		try
		{
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// The left join keeps plans that have no cycle. For such rows the cycle columns are
			// SQL NULL, so getString gives null and getInt gives 0. The tier column is selected
			// only to drive the grouping below.
			sb.append(
					"select a.name,b.name,b.pk_id,b.StartDate,b.EndDate,b.cycle_state,a.tier ")
					.append(" from ").append(database).append(".testPlan").append(" a ")
					.append("left join ").append(database).append(".plan_cycle b").append(" ")
					.append("on a.pk_id = b.plan_id")
					.append(" ")
					.append("where a.project_id = ? order by tier");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			// tier holds the tier of the most recent top-level entry and cycleSet holds that
			// entry, so later rows whose tier extends it can be attached as its children.
			String tier = null;
			TestPlanCycle cycleSet = null;
			for(;rset.next();)
			{
				String tmpTier = rset.getString(7);
				// Grouping relies on the tier ordering. With tiers 01, 0101, 0102, 02, row 01
				// becomes a top-level entry, 0101 and 0102 start with 01 and become its children,
				// and 02 opens a new entry. Only the latest top-level tier is compared, so 010101
				// would also become a child of 01. Further cycles of the same plan share its tier
				// and become children of its first row.
				if(tier != null && tmpTier.startsWith(tier))
				{
					TestPlanCycle childSet = new TestPlanCycle();
					childSet.setPlanName(rset.getString(1));
					childSet.setName(rset.getString(2));
					childSet.setPkId(rset.getInt(3));
					childSet.setStartDate(rset.getTimestamp(4));
					childSet.setEndDate(rset.getTimestamp(5));
					childSet.setCycleState(rset.getInt(6));
					cycleSet.addChild(childSet);
					continue;
				}
				// A row that does not extend the current tier opens a new top-level entry and
				// becomes the new grouping prefix.
				cycleSet = new TestPlanCycle();
				cycleSet.setPlanName(rset.getString(1));
				cycleSet.setName(rset.getString(2));
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setStartDate(rset.getTimestamp(4));
				cycleSet.setEndDate(rset.getTimestamp(5));
				cycleSet.setCycleState(rset.getInt(6));
				list.add(cycleSet);
				tier = tmpTier;
			}
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 发起执行，从regup的集中copy用例到人工管理模块中<br>
	 * 
	 * @param hpm
	 *            HandlePlanModel对象
	 * @param tableName
	 *            TestSet集的表名
	 * @param projectId
	 *            项目Id
	 */
	@SuppressWarnings("unchecked")
	public synchronized Integer sendHandRun(HandlePlanModel hpm, String tableName, Integer projectId,boolean isUpCaseRunState)
			throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<HandleTestCase> handCaseList = null;
		try
		{
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so that the run row, the copied cases and steps and the state
			// updates are committed together at step 9, or rolled back together on a SQLException.
			conn.setAutoCommit(false);
			// 1、检查该周期集是否已经发起过执行，如果有，则返回1
			String runId = checkSetIsRun(hpm.getPlanCycleSetId(), conn, projectId);
			// Returning 1 happens before any write, so nothing needs rolling back; closeSession
			// still runs in finally. In the next step, run type 1 selects every case of the set
			// (flag 0), and any other run type drops cases whose run_state is 2 (flag 1).
			if (runId != null)
				return 1;
			// 2、根据runType参数选择是否过滤归档用例
			if(hpm.getRunType() == 1)
				handCaseList = getAllCaseFromHandRun(tableName, projectId, hpm
						.getPlanid(), hpm.getPlanName(), 0, conn);
			else
				handCaseList = getAllCaseFromHandRun(tableName, projectId, hpm
						.getPlanid(), hpm.getPlanName(), 1, conn);
			// 3、若为空，则返回2
			if ((handCaseList == null) || (handCaseList.size() == 0))
				return 2;
			// 4、若runId为空，则插入执行计划
			if (runId == null)
			{
				// runId is always null here, because a non-null value already returned 1, so the
				// run row is inserted on every path that reaches this point.
				insertRunPlanDate(hpm, projectId,conn);
			}
			// 5、copy到人工管理模块
			copyCaseToHandRun(handCaseList, projectId,conn);
			// 6、更改周期集状态为进行中
			updatePlanCycleSetState(hpm.getPlanCycleSetId(), conn, projectId);
			// 7、更改周期状态为1，进行中
			updateCycleState(hpm.getPlanCycleSetId(), 1, conn, projectId);
			// 8、更改用例执行状态为执行中
			if(isUpCaseRunState)
				updateCaseState(tableName, projectId,hpm.getRunType(),conn);	
			// 9、提交
			conn.commit();
		}
		catch (SQLException e)
		{
			// Rolls back every write made so far on this connection, then rethrows the original
			// exception to the caller.
			conn.rollback();
			throw e;
			
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		// Reached only after the commit. The other outcomes are 1 when the cycle set already has a
		// run, and 2 when the set yields no cases to copy.
		return 0;
	}

	/**
	 * 发起执行，从regup的集中copy用例到人工管理模块中<br>
	 * 
	 * @param hpm
	 *            HandlePlanModel对象
	 * @param tableName
	 *            TestSet集的表名
	 * @param projectId
	 *            项目Id
	 */
	@SuppressWarnings("unchecked")
	public Integer sendHandRunAll(HandlePlanModel hpm, String tableName, Integer projectId,boolean isUpCaseRunState)
			throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<HandleTestCase> handCaseList = null;
		try
		{
			session = openSession();
			conn = session.connection();
			// Follows the same steps and return codes as sendHandRun on its own connection. This
			// method is not declared synchronized, so two calls on the same instance are not
			// serialized by the JVM.
			conn.setAutoCommit(false);
			// 1、检查该周期集是否已经发起过执行，如果有，则返回1
			String runId = checkSetIsRun(hpm.getPlanCycleSetId(), conn, projectId);
			if (runId != null)
				return 1;
			// 2、根据runType参数选择是否过滤归档用例
			if(hpm.getRunType() == 1)
				handCaseList = getAllCaseFromHandRun(tableName, projectId, hpm
						.getPlanid(), hpm.getPlanName(), 0, conn);
			else
				handCaseList = getAllCaseFromHandRun(tableName, projectId, hpm
						.getPlanid(), hpm.getPlanName(), 1, conn);
			// 3、若为空，则返回2
			if ((handCaseList == null) || (handCaseList.size() == 0))
				return 2;
			// 4、若runId为空，则插入执行计划
			if (runId == null)
			{
				insertRunPlanDate(hpm, projectId, conn);
			}
			// 5、copy到人工管理模块
			copyCaseToHandRun(handCaseList, projectId,conn);
			// 6、更改周期集状态为进行中
			updatePlanCycleSetState(hpm.getPlanCycleSetId(), conn, projectId);
			// 7、更改周期状态为1，进行中
			updateCycleState(hpm.getPlanCycleSetId(), 1, conn, projectId);
			// 8、更改用例执行状态为执行中
			if(isUpCaseRunState)
				updateCaseState(tableName, projectId, hpm.getRunType(), conn);
			// 9、提交
			conn.commit();
		}
		catch (SQLException e)
		{
			// Same rollback and rethrow as in sendHandRun.
			conn.rollback();
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}

		return 0;
	}

	/**
	 * 根据周期集Id，判断该周期集是否已经发起过执行<br>
	 * 
	 * @param cycleId
	 *            周期集Id
	 * @param projectId
	 *            项目Id
	 * @return 是否已经执行<br>
	 * 
	 * @throws SQLException
	 */
	public String checkSetIsRun(Integer cycleId, Connection conn, Integer projectId)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		String sql = "select run_id from " + database
					 + ".mcm_run_baseinfo where cycle_Set_Id = ?";
		try
		{
			// Runs on the caller's connection, so inside a launch the read belongs to the open
			// transaction. Only the statement and result set are closed in finally.
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			// Only the first matching row is read. Null means the cycle set has no row in
			// mcm_run_baseinfo.
			if (rset.next())
				runId = rset.getString(1);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}

	/**
	 * Same lookup as checkSetIsRun but against mcm_run_log_baseinfo. It returns the first run_id
	 * recorded for the cycle set, or null.
	 */
	private String checkSetIsInRunLog(Integer cycleId, Connection conn, Integer projectId)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		String sql = "select run_id from " + database
					 + ".mcm_run_log_baseinfo where CYCLE_SET_ID = ?";
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next())
				runId = rset.getString(1);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}

	/**
	 * 从regup中选择用例到人工管理模块 <br>
	 * 
	 * @param tableName
	 *            TestSet集的表名
	 * @param projectId
	 *            projectId
	 * @return HandleTestCase 的集合 <br>
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	private List<HandleTestCase> getAllCaseFromHandRun(String tableName, 
			                                                Integer projectId, 
			                                                String planId, 
			                                                String setName, 
			                                                Integer type, 
			                                                Connection conn)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		List<HandleTestCase> handCaseList = new ArrayList<HandleTestCase>();
		try
		{
			//类型为0时代表执行所有的用例不过滤【归档】用例，1为执行
			//所有的用例时【过滤】【归档】用例
			StringBuffer sql = new StringBuffer()
			.append(
					"select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition")
			.append(new StringBuilder(" from ")
					.append(database)
					.append(".allcase acase inner join ")
					.toString())
			.append(new StringBuilder(
					" (select table_Name from ")
					.append(database)
					.append(".allset_set where project_id = ? and set_name = ?) aset ")
					.toString())
			.append(
					" on acase.table_name = aset.table_name where acase.project_id = ?");
			// Type 1 adds the filter that drops cases with run_state 2, and type 0 keeps them. The
			// Integer parameter is unboxed for the comparison.
			if(type == 1)
				sql.append(" and acase.run_state != 2");
			// The inner select finds allset_set rows by project and set_name. The join keeps
			// allcase rows of the same project whose table_name matches, and DISTINCT removes
			// duplicate rows when several set rows share a table name.
			pstmt = conn.prepareStatement(sql.toString());
			// Parameters 1 and 3 both carry the project id. Parameter 2 takes the tableName
			// argument and compares it with set_name.
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next())
			{
				HandleTestCase hcase = new HandleTestCase();
				// Each copied case gets a freshly generated id. insertHandleTest stores it as
				// case_id and insertStepBath reuses it for the copied steps, so both must receive
				// these same list objects.
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				// The group set name does not come from a column. It comes from the setName
				// argument, which both launch methods fill with the plan name from
				// HandlePlanModel.
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				// Every case carries the same plan id, which insertHandleTest stores as
				// group_run_id.
				hcase.setPlanid(planId);
				handCaseList.add(hcase);
			}
			return handCaseList;
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * 插入执行计划 <br>
	 * 
	 * @param hpm
	 *            HandlePlanModel对象
	 * @param projectId
	 *            项目Id
	 */
	public void insertRunPlanDate(HandlePlanModel hpm, Integer projectId, Connection conn)
			throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// Inserts by position into twelve columns with no column list, so the value order below
		// must match the table's column order.
		String sql = "insert into " + database + ".mcm_run_baseinfo values"

				+ "(?,?,?,?,?,?,?,?,?,?,?,?)";
		try
		{
			pstmt = conn.prepareStatement(sql);
			// This is the same plan id that getAllCaseFromHandRun puts on each copied case and
			// that insertHandleTest writes to group_run_id.
			pstmt.setString(1, hpm.getPlanid());		// PlanId
			pstmt.setInt(2, projectId);					// projectid
			pstmt.setString(3, hpm.getPlanName());		// PlanName
			pstmt.setString(4, hpm.getRunPlanName());	// RunPlanName
			// The add time is the string from StringUtil.getNow1. Start and end times are left
			// null.
			pstmt.setString(5, StringUtil.getNow1());	// 添加时间
			pstmt.setString(6, null);					// starttime
			pstmt.setString(7, null);					// endtime
			pstmt.setString(8, hpm.getUserName());		// username
			pstmt.setInt(9, 0);							// 默认类型
			pstmt.setString(10, hpm.getRunPlanNameDesc());// 描述
			pstmt.setString(11, "");					 // 注意事项
			// The cycle set id stored here is what checkSetIsRun and getRunId look up, so a second
			// launch of the same cycle set returns 1.
			pstmt.setInt(12, hpm.getPlanCycleSetId());  // cycleset_id
			pstmt.execute();
			log.debug(sql);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 从Regup的所有用例copy到人工管理模块<br>
	 * 
	 * @param handCaseList
	 *            HandleTestCase对象的集合
	 * @param projectId
	 *            projectId
	 */
	private void copyCaseToHandRun(List<HandleTestCase> handCaseList, Integer projectId, Connection conn)
			throws SQLException
	{
		// Cases are inserted before their steps. Both run on the caller's connection and commit or
		// roll back with it.
		insertHandleTest(handCaseList,conn, projectId);
		insertStepBath(handCaseList, projectId, conn);
	}

	/**
	 * 批量插入用例<br>
	 * 
	 * @param htcList
	 *            HandleTestCase对象的集合
	 * @param projectId
	 *            项目Id
	 */
	private void insertHandleTest(List<HandleTestCase> htcList, Connection conn, Integer projectId)
			throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// The 15 values follow the listed columns (the table also has parent_id, req_id, scene_id).
		String sql = "insert into " + database + ".mcm_case_baseinfo (case_id,case_user_name,case_name,case_version,case_state,"
				+ "case_starttime,case_endtime,group_run_id,group_name,demand_id,case_error_desc,case_error_file,case_desc,"
				+ "case_precondition,case_source_id) values"

				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try
		{
			// count drives the periodic batch flushing inside the loop.
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for (HandleTestCase htc : htcList)
			{
				pstmt.setString(1, htc.getCaseid());        			// caseId
				pstmt.setString(2, null);							// caseUserName
				pstmt.setString(3, htc.getCasename());				// caseName
				pstmt.setString(4, htc.getVersion());	  			// caseVersion
				pstmt.setInt(5, htc.getCasestate());      			// caseState
				pstmt.setDate(6, null);							    // casestarttime
				pstmt.setDate(7, null);											// caseendtime
				// group_run_id ties the copied case to the run through the plan id. demand_id
				// holds the source case's table name, which getMcmCaseBaseInfo and
				// findCaseBySetAndCycle later match against.
				pstmt.setString(8, htc.getPlanid());					// groupRunId
				pstmt.setString(9, htc.getGroupsetname());			// groupName
				pstmt.setString(10, htc.getTablename());						// demandId
				pstmt.setString(11, null);									// caseErrorDesc
				pstmt.setString(12, null);									// caseErrorFile
				pstmt.setString(13, htc.getDescription());				    // caseDesc
				pstmt.setString(14, htc.getPrecondition());				    // casePrecondition
				pstmt.setInt(15, htc.getSourceCaseId());      				// caseSourceId
				pstmt.addBatch();
				count++;
				// Each group of 30 added rows is sent as one batch. For 65 cases, batches go out
				// at 30 and 60, and the final executeBatch after the loop sends the remaining 5.
				if (count % 30 == 0)
				{
					pstmt.executeBatch();
				}
			}
			// Sends whatever is still queued. When the count is an exact multiple of 30, nothing
			// is queued at this point.
			pstmt.executeBatch();
			log.debug(sql);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 单个执行copy单个用例<br>
	 * 
	 * @param handCase HandleTestCase对象
	 * @param projectId 项目Id
	 */
	public void copyCaseToHandRun(HandleTestCase handCase, Integer projectId)
			throws SQLException
	{
		Connection conn = null;
		Session session = null;
		try
		{
			session = openSession();
			conn = session.connection();
			// One transaction covers the case row and its steps.
			conn.setAutoCommit(false);
			//插入模块基本信息表
			insertHandleTest(handCase, projectId,  conn);
			List<HandleTestCase> handCaseList = new ArrayList<HandleTestCase>();
			handCaseList.add(handCase);
			//插入模块步骤信息表
			insertStepBath(handCaseList, projectId, conn);
			conn.commit();
		}
		catch(Exception e)
		{
			// Any exception, not only a SQLException, leads to the rollback. The exception is not
			// rethrown, so the method returns normally either way.
			conn.rollback();
		}
		finally
		{
			// Only the connection and session are passed, because the helpers already closed their
			// own statements.
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 插入用例基本信息
	 * 
	 * @param htc HandleTestCase对象
	 * @param projectId 项目Id
	 */
	private void insertHandleTest(HandleTestCase htc, int projectId, Connection conn)
			throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// INSERT ... SELECT copies name, version, description, precondition and pk_id from every
		// allcase row with the given table name and project. The ten placeholders in the select
		// list supply the other values, and the last two placeholders filter the source rows.
		String sql = "insert into "
				     + database
				     + ".mcm_case_baseinfo ("
				     + "CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,"
				     + "CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,"
				     + "demand_id,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC,case_precondition,"
				     + "case_source_Id"
				     + ") select ?,?,NAME,VERSION,?,?,?,?,?,?,?,?,DESCRIPTION,precondition,pk_id from "
				     + database  + ".allcase where TABLE_NAME = ? and PROJECT_ID = ?";
		
		try
		{
			// Replaces any case id already set on htc.
			htc.setCaseid(UUIDHexGenerator.generate());
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());    		  // caseId
			pstmt.setString(2, null);                  	  	  // caseUserName
			// The state is fixed at 0 here, while the batch insert takes it from each
			// HandleTestCase.
			pstmt.setInt(3, 0);   							  // caseState
			pstmt.setDate(4, null);                           // casestarttime
			pstmt.setDate(5, null);                           // caseendtime
			pstmt.setString(6, htc.getPlanid());              // groupRunId
			// groupName is taken from getSetname here, whereas the batch insert uses
			// getGroupsetname.
			pstmt.setString(7, htc.getSetname());               // groupName
			// The table name is bound twice: once stored as demand_id, and once at parameter 11 to
			// select the source allcase row.
			pstmt.setString(8, htc.getTablename());           // demandId
			pstmt.setString(9, null);                         // caseErrorDesc
			pstmt.setString(10, null);                        // caseErrorFile
			pstmt.setString(11, htc.getTablename());          // TABLE_NAME
			pstmt.setInt(12, projectId);                      // PROJECT_ID
			pstmt.executeUpdate();
			log.debug(sql);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 插入用例步骤信息<br>
	 * 
	 * @param htcList
	 *            HandleTestCase对象的集合
	 * @param projectId
	 *            projectId
	 */
	private void insertStepBath(List<HandleTestCase> htcList, Integer projectId, Connection conn)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// For each case, copies every manualcase row of the same project and table name into
		// mcm_case_steps_baseinfo under the copied case's id. It keeps the step text, seq,
		// expected result and description, selected in ascending seq.
		String sql = "insert into "
				     + database
				     + ".mcm_case_steps_baseinfo("
					 + "case_id,case_steps,case_steps_seq,case_expected_result,description)"
					 + " select ?,contant,seq,expected_result,description from "
				     + database + ".manualcase where project_id=? and table_name=?"
					 + " order by seq asc";
		try
		{
			pstmt = conn.prepareStatement(sql);
			// One INSERT ... SELECT per case is queued, and all are sent in a single executeBatch.
			// A case with no manual steps adds no rows, and an empty list sends an empty batch.
			for (HandleTestCase hcase : htcList)
			{
				pstmt.setString(1, hcase.getCaseid()); 
				pstmt.setInt(2,projectId); 
				pstmt.setString(3, hcase.getTablename());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 将周期集的状态变成正在执行 <br>
	 * 
	 * @param cycleSetId
	 *            周期集的Id
	 * @param projectId
	 *            项目Id
	 */
	private void updatePlanCycleSetState(Integer cycleSetId, Connection conn, Integer projectId)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// State 1 marks the cycle set as in progress. getMcmRunBaseinfo and getCycleInitiated
		// exclude only cycle sets in state 2.
		String sql = "update " + database
						+ ".plan_Cycle_set set cycle_state = 1 where pk_id = ?";
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 将周期的状态改变为 stateValue
	 * 
	 * @param cycleSetId  周期集的Id
	 * @param  stateValue 周期的新状态
	 */
	private void updateCycleState(Integer cycleSetId, Integer stateValue,Connection conn, Integer projectId)
	throws SQLException
	{
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// stateValue is concatenated into the text while the cycle set id is bound. The subquery
		// maps the cycle set to its parent cycle; for stateValue 1 and cycle set 7, cycle_state
		// becomes 1 on the plan_cycle row whose pk_id is the cycle_Id of set 7.
		String sql = "update " + database
				+ ".plan_cycle set cycle_state = " + stateValue
				+ " where pk_id = (select cycle_Id from "
				+ database +  ".plan_cycle_set where pk_id = ?)";
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 将用例状态改为执行状态
	 * 如果type==1则执行时排除【归档】类型用例
	 * 否则不排除【归档】类型用例
	 * @param tableName
	 * @param projectId
	 * @throws SQLException
	 */
	private void updateCaseState(String tableName, Integer projectId, int type, Connection conn)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// Multi-table update over allcase rows joined to allset_set rows on project and table
		// name, with the set row matching the given table name and project. It sets run_state to 1
		// and the set row's case_state to 0.
		String sql = "update " + database
						+ ".allcase acase," +
						"allset_set aset" +
						" set run_state = 1,aset.case_state = 0 where acase.project_id = aset.project_id and acase.table_name =aset.table_name and aset.table_name = ? and aset.project_id = ?";
		try
		{
			// With type 1, cases whose run_state is 2 are left untouched. The launch methods pass
			// their run type here directly, not the 0/1 flag they give getAllCaseFromHandRun.
			if(type == 1)
				sql = sql.concat(" and acase.run_state != 2");

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2,projectId);
			pstmt.execute();
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 根据tableName自己所在的集,查询所有发起执行[周期集]所填入的信息
	 * 获得 List<McmRunBaseinfo>
	 * @param setTableName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<McmRunBaseinfo> getMcmRunBaseinfo(String setTableName, Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			//过滤已经是完成状态的[周期集]
			String sqlstr = "SELECT " +
								"r.RUN_ID,r.RUN_PROJECT_ID,r.PLAN_RUN_NAME,"+
								"r.RUN_NAME,r.RUN_ADD_TIME,r.RUN_PERFORM_STARTTIME," +
								"r.RUN_PERFORM_ENDTIME,r.RUN_PERFORM_UNAME," +
								"r.PLAN_STATE,r.RUN_DESC,r.RUN_REMARKS,r.CYCLE_SET_ID " +
								"FROM " + database + ".mcm_run_baseinfo as r " +
								"inner join " +
								"(SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM " + database + ".plan_cycle_set "+
								"where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs " +
								"on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setTableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next())
			{
				McmRunBaseinfo mrb = new McmRunBaseinfo();
				// Columns are read by table-qualified labels, so renaming the alias r in the SQL
				// means changing these lookups too.
				mrb.setRunId(rset.getString("r.RUN_ID"));
				mrb.setRunProjectId(rset.getString("r.RUN_PROJECT_ID"));
				mrb.setPlanRunName(rset.getString("r.PLAN_RUN_NAME"));
				mrb.setRunName(rset.getString("r.RUN_NAME"));
				mrb.setRunPerformUname(rset.getString("r.RUN_PERFORM_UNAME"));
				mrb.setPlanState(rset.getInt("r.PLAN_STATE"));
				mrb.setRunDesc(rset.getString("r.RUN_DESC"));
				mrb.setRunRemarks(rset.getString("r.RUN_REMARKS"));
				mrb.setPlanCycleSetId(rset.getInt("r.CYCLE_SET_ID"));
				list.add(mrb);
			}
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 根据集tableName获得所有“发起过执行的周期”
	 * select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from {projectName}.testplan plan 
	 * inner join 
	 * (
	 *	select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from {projectName}.plan_cycle a
	 *	inner join
	 *	(
	 *		SELECT cs.pk_id,cs.cycle_id,cs.Cycle_state FROM {projectName}.mcm_run_baseinfo as r
	 *		inner join
	 *		(SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM {projectName}.plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs 
	 *		on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?
	 *	) b on a.pk_id = b.cycle_id
	 * ) cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier;
	 * 
	 * 【注意】 只查询未完成的 ”周期“
	 * 
	 * @param tableName
	 * @param projectId
	 * @return List<TestPlanCycleSet>
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<TestPlanCycleSet> getCycleInitiated(String tableName, Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Same shape as getCycleList, but the innermost level joins mcm_run_baseinfo, so only
			// cycle sets with a run row appear, and cycle sets in state 2 are dropped.
			StringBuffer sb = new StringBuffer();
			sb
	
					.append(
							"select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
					.append(" ").append(database).append(".testplan plan").append(
							" inner join (")
				
	
					.append(
							"select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from ").append(
									database).append(".plan_cycle a inner join ").append(
											"(SELECT cs.pk_id,cs.cycle_id,cs.Cycle_state FROM ").append(
													database).append(".mcm_run_baseinfo as r inner join ").append(
															"(SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM ").append(
																	database).append(".plan_cycle_set ").append(
																			"where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs "). append(
																					"on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?").append(")").append(
																							" b on a.pk_id = b.cycle_id ").append(")")
					.append(
							" cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");
			pstmt = conn.prepareStatement(sb.toString());
			// Four parameters: the set table name, then the project id three times, for the cycle
			// set, the run and the plan.
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, projectId);
			rset = pstmt.executeQuery();
			while (rset.next())
			{
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				// Display name built as in getCycleList, plan name then "->" then cycle name.
				cycleSet.setCycleName(rset.getString(1).concat("->").concat(rset.getString(2)));
				cycleSet.setPkId(rset.getInt(3));
				cycleSet.setCycleId(rset.getInt(4));
				cycleSet.setCycleState(rset.getInt(5));
				list.add(cycleSet);
			}
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 查看用例基本信息<br>
	 * 
	 * @param runId
	 *            执行计划表的id与用例表的groupRunId的对应关系
	 * @param caseTableName
	 *            被查看的用例的tableName的id与用例表的id的对应关系
	 * @param projectId
	 *            项目Id
	 * @return 返回用例信息
	 */
	public Object getMcmCaseBaseInfo(String runId, 
									 String caseTableName,
									 Integer projectId) throws SQLException
 	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		String sql = "";
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Finds the copied case of a run by group_run_id and by demand_id, the source table
			// name stored at copy time. Only the first row is used.
			sql = "SELECT mc.CASE_ID,mc.CASE_USER_NAME,mc.CASE_NAME," +
									   "mc.CASE_VERSION,mc.CASE_STATE,mc.CASE_STARTTIME," +
									   "mc.CASE_ENDTIME,mc.GROUP_RUN_ID,mc.GROUP_NAME," +
									   "mc.CASE_ERROR_DESC,mc.CASE_ERROR_FILE,mc.CASE_DESC," +
									   "mc.case_precondition,mc.case_source_Id " +
			                          "FROM " + database + ".mcm_case_baseinfo as mc " +
			                          "where group_run_id = ? AND demand_id = ?";
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runId);
			pstmt.setString(2, caseTableName);
            rset = pstmt.executeQuery();
            if(rset.next())
            {
            	mcmCaseBaseInfo = new JSONObject();
            	mcmCaseBaseInfo.put("caseId", rset.getString("mc.CASE_ID"));
            	mcmCaseBaseInfo.put("caseName", rset.getString("mc.CASE_NAME"));
            	mcmCaseBaseInfo.put("caseUserName", rset.getString("mc.CASE_USER_NAME"));
            	mcmCaseBaseInfo.put("caseVersion", rset.getString("mc.CASE_VERSION"));
            	mcmCaseBaseInfo.put("caseState",rset.getString("mc.CASE_STATE"));
            	mcmCaseBaseInfo.put("caseStateTime", rset.getString("mc.CASE_STARTTIME"));
            	mcmCaseBaseInfo.put("caseEndTime", rset.getString("mc.CASE_ENDTIME"));
            	mcmCaseBaseInfo.put("groupRunId", rset.getString("mc.GROUP_RUN_ID"));
            	mcmCaseBaseInfo.put("groupName", rset.getString("mc.GROUP_NAME"));
            	mcmCaseBaseInfo.put("caseErrorDesc", rset.getString("mc.CASE_ERROR_DESC"));
            	mcmCaseBaseInfo.put("caseErrorFile", rset.getString("mc.CASE_ERROR_FILE"));
            	mcmCaseBaseInfo.put("caseDesc", rset.getString("mc.CASE_DESC"));
            	mcmCaseBaseInfo.put("casePrecondition", rset.getString("mc.case_precondition"));
            	mcmCaseBaseInfo.put("caseSourceId", rset.getString("mc.case_source_Id"));
            	// demandId is echoed from the argument, not read from the row.
            	mcmCaseBaseInfo.put("demandId", caseTableName);
            }
            //查找对应的场景和需求信息
            sql = "select ac.fk_scene_id,trs.fk_req_id from " + database +".allcase as ac inner join "
            									+ database +".tc_req_scene as trs on ac.fk_scene_id=trs.pk_id where ac.table_name=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, caseTableName);
            rset = pstmt.executeQuery();
            // When several rows match, each iteration overwrites rqId and fk_scene_id, so the last
            // row's values remain.
            while(rset.next())
            {
            	mcmCaseBaseInfo.put("rqId", rset.getInt("fk_req_id"));
            	mcmCaseBaseInfo.put("fk_scene_id", rset.getInt("fk_scene_id"));
            }
		}
		catch (SQLException e)
		{
			// SQL errors are printed and not rethrown. The method then returns whatever object was
			// built so far, which may be null.
			e.printStackTrace();
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return mcmCaseBaseInfo;
	}
	
	/**
	 * 根据Id<"L"或‘R”>选择上或下一个用例的信息
	 * 
	 * @param runId 执行计划在用例表中对应的 groupRunId
	 * @param caseId 当前用例的第一主键id
	 * @param type L:上一个      R：下一个
	 * @param executor 执行者
	 * @param projectId
	 * @return 返回用例信息
	 * @throws SQLException
	 */
	public JSONObject getNextMcmCaseBaseInfo(String runId, 
											 String caseId, 
											 String type, 
											 String executor, 
											 Integer projectId) 
			throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject mcmCaseBaseInfo = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
									.append(
										new StringBuilder(
											"SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION," +
											"CASE_STATE,CASE_STARTTIME,CASE_ENDTIME,GROUP_RUN_ID," +
											"GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,CASE_DESC," +
											"case_precondition,case_source_Id,demand_id FROM ").append(
											database).append(".mcm_case_baseinfo where group_run_id = ?").toString());
			// The executor filter is added only for a non-null, non-empty name.
			boolean hasExecutor = executor != null && !"".equals(executor);
			// The case id is bound only for type L or R. Any other type returns the first case
			// found for the run, with no position filter.
			boolean hasCaseId = "L".equals(type) || "R".equals(type);
			if(hasExecutor)
			{
				sql.append(" and case_user_name = ?");
			}
			if("L".equals(type))   //上一个
			{
				// Previous case: the greatest case_id below the current one, in the column's
				// ordering of case_id values.
				sql.append(" and case_Id<? order by CASE_ID desc limit 1");
			}
			else  if("R".equals(type))
			{
				// Next case: a case_id above the current one. This branch adds no ORDER BY, so
				// which greater id is returned is left to the database.
				sql.append(" and case_Id>? limit 1");
			}
			pstmt = conn.prepareStatement(sql.toString()); 
			// Placeholders are numbered in the order they were appended. With an executor and type
			// L, runId is 1, executor 2 and caseId 3; with no executor and type R, runId is 1 and
			// caseId 2.
			int index = 1;
			pstmt.setString(index++, runId);
			if(hasExecutor)
				pstmt.setString(index++, executor);
			if(hasCaseId)
				pstmt.setString(index++, caseId);
			rset = pstmt.executeQuery();
			if(rset.next())
            {
            	mcmCaseBaseInfo = new JSONObject();
            	mcmCaseBaseInfo.put("caseId", rset.getString("CASE_ID"));
            	mcmCaseBaseInfo.put("caseName", rset.getString("CASE_NAME"));
            	mcmCaseBaseInfo.put("caseUserName", rset.getString("CASE_USER_NAME"));
            	mcmCaseBaseInfo.put("caseVersion", rset.getString("CASE_VERSION"));
            	mcmCaseBaseInfo.put("caseState",rset.getString("CASE_STATE"));
            	mcmCaseBaseInfo.put("caseStateTime", rset.getString("CASE_STARTTIME"));
            	mcmCaseBaseInfo.put("caseEndTime", rset.getString("CASE_ENDTIME"));
            	mcmCaseBaseInfo.put("groupRunId", rset.getString("GROUP_RUN_ID"));
            	mcmCaseBaseInfo.put("groupName", rset.getString("GROUP_NAME"));
            	mcmCaseBaseInfo.put("caseErrorDesc", rset.getString("CASE_ERROR_DESC"));
            	mcmCaseBaseInfo.put("caseErrorFile", rset.getString("CASE_ERROR_FILE"));
            	mcmCaseBaseInfo.put("caseDesc", rset.getString("CASE_DESC"));
            	mcmCaseBaseInfo.put("casePrecondition", rset.getString("case_precondition"));
            	mcmCaseBaseInfo.put("caseSourceId", rset.getString("case_source_Id"));
            	mcmCaseBaseInfo.put("demandId", rset.getString("demand_id"));    //该用例表的第二个主键demand_id(即tableName)
            }
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		// Null when no case matched.
		return mcmCaseBaseInfo;
	}
	
	/**
	 * 根据集和周期id得到执行的用例的信息
	 * 
	 * @param setTableName
	 *            集的唯一表名
	 * @param caseTableName
	 *            测试用例的唯一表名
	 * @param cycleId
	 *            周期id
	 * @param projectId
	 *            项目Id
	 * @return 用例id
	 * @throws SQLException
	 */
	public JSONObject findCaseBySetAndCycle(String setTableName, String caseTableName, String cycleId,Integer projectId) throws SQLException
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String database = setDatabase(projectId);
		JSONObject obj=new JSONObject();
		try
		{
			session = openSession();
			conn = session.connection();
			// Walks from case to run to cycle set: the case's group_run_id must equal the RUN_ID
			// of a run whose cycle set belongs to the given cycle and set table. The project id is
			// appended as a number in two places rather than bound.
			StringBuffer sql = new StringBuffer()
									.append(
										new StringBuilder(
											"select c.CASE_ID,c.case_source_Id from ").append(
											database).append(".mcm_case_baseinfo as c ").append(
											"inner join ").append(
											database).append(".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID ").append(
											"inner join ").append(
											database).append(".plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id ").append(
											"where r.RUN_PROJECT_ID = ").toString())
									.append(projectId).append(" and pc.cycle_id = ?").append(
									" and pc.Set_Table_Name = ?").append(" and pc.project_Id = ").append(
									projectId).append(" and c.demand_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			// Three placeholders, in order: cycle id bound as a string, set table name, and case
			// table name matched against demand_id.
			pstmt.setString(1, cycleId);
			pstmt.setString(2, setTableName);
			pstmt.setString(3, caseTableName);
			rs = pstmt.executeQuery();
			// Only the first match is read.
			if(rs.next())
			{
				obj.put("runCaseId", rs.getString("c.CASE_ID"));
				obj.put("caseId", rs.getString("c.case_source_Id"));
			}
		}
		finally
		{
			closeSession(rs, pstmt, conn, session);
		}
		// An empty JSONObject, not null, when nothing matched.
		return obj;
	}

	/**
	 * 得到用例的步骤和预期结果信息
	 * 
	 * @param caseId
	 *            执行用例的id
	 * @param projectId
	 *            项目Id
	 * @return 返回用例步骤信息
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public Object mcmCaseStepsBaseInfo(String caseId, Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		JSONArray mcmCaseStepBaseInfoList = new JSONArray();
		try
		{
			session = openSession();
			conn = session.connection();
			// There is no ORDER BY, so steps come back in database order. Each entry carries
			// CASE_STEPS_SEQ as a string.
			String sql = "SELECT CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,STEPS_ID,case_expected_result,description,case_fact_result" +
					     " FROM " + database + ".mcm_case_steps_baseinfo WHERE CASE_ID = ?";
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, caseId);
			rset = pstmt.executeQuery();
			while (rset.next())
			{
				JSONObject stepInfo = new JSONObject();
				stepInfo.put("caseId", rset.getString("CASE_ID"));
				stepInfo.put("caseSteps",rset.getString("CASE_STEPS"));
				stepInfo.put("caseStepsSEQ", rset.getString("CASE_STEPS_SEQ"));
				stepInfo.put("stepsId", rset.getString("STEPS_ID"));
				stepInfo.put("caseExpectedResult", rset.getString("case_expected_result"));
				stepInfo.put("description", rset.getString("description"));
				stepInfo.put("caseFactResult", rset.getString("case_fact_result"));
				mcmCaseStepBaseInfoList.add(stepInfo);
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		// An empty JSONArray when the case has no steps.
		return mcmCaseStepBaseInfoList;
	}
	
	/**
	 * 根据周期集id,查出相应的执行id
	 * 
	 * @param cycleId
	 * @return
	 * @throws SQLException
	 */
	public String getRunId(Integer cycleId, Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runId = null;
		String database = setDatabase(projectId);
		// Same lookup as checkSetIsRun, but on a session of its own rather than a caller's
		// connection. Returns the first run_id for the cycle set, or null.
		String sql = "select run_id from " + database 
					+ ".mcm_run_baseinfo where cycle_Set_Id = ?";
		try
		{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next())
				runId = rset.getString(1);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return runId;
	}
	
}
