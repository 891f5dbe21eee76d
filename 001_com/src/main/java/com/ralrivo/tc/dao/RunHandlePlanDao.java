/*
 * Copies a test plan's cases into the manual-execution tables so they can be run by hand.
 * sendHandlerTestDate drives the flow. It reads the plan's execution set name from testplan and
 * expands it through plan_set into group sets, then through allset_set into case tables, following
 * automatic entries one level down. For each case table it reads allcase rows, writes one
 * mcm_run_baseinfo row before the first case, and writes each case to mcm_case_baseinfo with its
 * manualcase steps in mcm_case_steps_baseinfo. deleteAllMcmCaseInfo removes a run in reverse:
 * steps, then case rows, then the run row. Overloads without a Connection take one from the shared
 * session, while those given a Connection mostly leave it open for the caller.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.util.UUIDHexGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 
 * <p>Title 人工执行测试计划/n
 * <p>Descriptin:人工执行测试计划操作 Dao/n
 */
public class RunHandlePlanDao extends UserInfoDAO implements IRunHandlePlanDao{
	/**
	 * Source of the connection for every overload that takes no Connection, so setSession must be
	 * called before any of them.
	 */
	protected Session session = null;
	protected DataSource dataSource = null;
	Logger log = Logger.getLogger(RunHandlePlanDao.class);
	
	public RunHandlePlanDao() {
		
	}
	
	public void setProjectId(String projectId) {
	}
	
	public void setSession(Session _session) {
		this.session = _session;
	}
	
	/**
	 * 
	 * <p>
	 * Title getTestPlanSet
	 * </p>
	 * <p>
	 * Descriptin:获得测试计划的执行集/n
	 * </p>
	 *  @param set
	 *  @param projectId
	 *  @return
	 */
	public String getTestPlanSet(TestSet set,String projectId) {
		// If the lookup fails, the exception is printed and null is returned, the same result as
		// when no plan matches.
		Connection conn = null;
		String testset = null;
		try {
			conn = session.connection();
			testset = this.getTestPlanSet(set, conn,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return testset;
	}
	
	/**
	 * 
	 * <p>
	 * Title getTestPlanSet
	 * </p>
	 * <p>
	 * Descriptin:获得测试计划的执行集的TestSet对象/n
	 * </p>
	 *  @param set
	 *  @param conn
	 *  @param projectId
	 *  @return
	 */
	public String getTestPlanSet(TestSet set,Connection conn,String projectId) throws SQLException {
		// Finds the plan by project and plan name and returns its TESTSET column.
		// sendHandlerTestDate then uses that value as the set_name to look up in plan_set.
		StringBuilder sql=new StringBuilder("select * from ");
		sql.append("testplan").append(" where project_id=? and name=?");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		stmt = conn.prepareStatement(sql.toString());
		stmt.setString(1, projectId);
		stmt.setString(2, set.getName());
		rs = stmt.executeQuery();
		log.debug(sql.toString());
		String testset = null;
		// With several matching rows the last one's TESTSET wins, and with none the result stays
		// null.
		while (rs.next()) {
            testset = rs.getString("TESTSET");
        }
		return testset;
	}
	
	
	/**
	 * 
	 * <p>
	 * Title getCaseOrPlanSet
	 * </p>
	 * <p>
	 * Descriptin:获得执行集或者用例集的用例或者执行集/n
	 * </p>
	 *  @param settable
	 *  @param tabletype
	 *  @param hpm
	 *  @param projectId
	 *  @param conn
	 *  @return
	 */
	public List getCaseOrPlanSet(String settable,Integer tabletype,HandlePlanModel hpm,String projectId,Connection conn) {
		// Delegates to the overload that takes conn before projectId, then closes the connection
		// it was given, so the caller must not reuse conn afterwards.
		List list = new ArrayList();
		try {
			list = getCaseOrPlanSet(settable,tabletype,hpm,conn, projectId);
		}  finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	/**
	 * 
	 * <p>
	 * Title getCaseOrPlanSet
	 * </p>
	 * <p>
	 * Descriptin:获得执行集或者用例集包含的执行用例或者执行集/n
	 * </p>
	 *  @param settable
	 *  @param tabletype
	 *  @param hpm
	 *  @param conn
	 *  @return
	 */
	public List getCaseOrPlanSet(String settable,Integer tabletype,HandlePlanModel hpm,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		ResultSet rst = null;
		List list = new ArrayList();
		StringBuilder sql = null;
		String table = null;
		HandleTestCase htc = null;
		// tabletype picks the table: 1 reads plan_set (execution set to group sets) and 2 reads
		// allset_set (group set to case tables).
		if (tabletype == 1) {
			table = "plan_set";
		}else {
			if (tabletype == 2) {
				table = "allset_set";
			}
		}
		try {
			sql = new StringBuilder("select * from ");
			sql.append(table).append(" where project_id=? and set_name=?");
			stmt = conn.prepareStatement(sql.toString());
			// the same query is reused for the sets nested in an automatic entry
			stmt1 = conn.prepareStatement(sql.toString());
			stmt.setString(1, projectId);
			stmt.setString(2, settable);
			rs = stmt.executeQuery();
			log.debug(sql.toString());
			while (rs.next()) {
				htc=new HandleTestCase();
				htc.setPlanid(hpm.getPlanid());
				// For a plan_set row, case_name becomes the group set name and table_name is the
				// set that sendHandlerTestDate next looks up here with tabletype 2.
				if (tabletype == 1) {//执行集用例
					htc.setGroupsetname(rs.getString("case_name"));
					htc.setTablename(rs.getString("table_name"));
					list.add(htc);
				} else {
					if (tabletype == 2) {//用例集
						htc.setCasename(rs.getString("case_name"));
						// Every case item carries the group name that the caller placed in hpm
						// just before this call.
						htc.setGroupsetname(hpm.getGroupname());
						//判断数据是自动还是手动，如果是手动的话，直接添加，如果是自动的话取出自动下挂的组下用例
						if (rs.getInt("case_type") == 1) {
							// Expansion goes one level only: the nested rows are added whatever
							// their own case_type, and the automatic row itself adds no item. For
							// example, an automatic row naming set S2 with three rows yields three
							// items.
							String setname = rs.getString("table_name");
							stmt1.setString(1, projectId);
							stmt1.setString(2, setname);
							rst = stmt1.executeQuery();
							log.debug(sql.toString());
							while (rst.next()) {
								htc = new HandleTestCase();
								htc.setPlanid(hpm.getPlanid());
								htc.setCasename(rst.getString("case_name"));
								htc.setGroupsetname(hpm.getGroupname());
								htc.setTablename(rst.getString("table_name"));
								list.add(htc);
							}
							rst.close();
						} else {
							htc.setTablename(rs.getString("table_name"));
							list.add(htc);
						}
					}
				}
			}
		} catch (SQLException e) {
			// An SQLException is printed, and the items gathered before it are returned.
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 
	 * <p>
	 * Title getCase
	 * </p>
	 * <p>
	 * Descriptin:获得执行止集添加的用例/n
	 * </p>
	 *  @param htc
	 *  @param projectId
	 *  @param conn
	 *  @return
	 */
	public List getCase(HandleTestCase htc,String projectId,Connection conn) {
		// Builds one item per case row of htc's table, each with a fresh UUID case id and case
		// state 0; conn stays open for the caller.
		PreparedStatement pstmt = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		HandleTestCase newhtc = null;
		// The column-list query runs first. The select * query built below runs only when the
		// first query returns no rows.
		StringBuffer sb = new StringBuffer();
		sb.append("select a.rqid,a.name,a.group_name,a.version,a.description,a.precondition,a.table_name ");
		sb.append(" from allcase a ");
		sb.append(" where a.project_id = ? and a.table_name = ? ");
		StringBuilder sql=new StringBuilder("select * from ");
		sql.append("allcase").append(" where project_id=? and table_name=?");
		try {
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, projectId);
			pstmt.setString(2, htc.getTablename());
			rs = pstmt.executeQuery();
			while(rs.next()) {
				newhtc = new HandleTestCase();
				// A fresh id is made on every call, so sending the same plan twice gives the same
				// allcase row two different case ids. This id later links the case row to its
				// steps.
				newhtc.setCaseid(UUIDHexGenerator.generate());
				newhtc.setCasename(rs.getString("name"));
				newhtc.setGroupsetname(htc.getGroupsetname());
				newhtc.setGroupcasename(rs.getString("group_name"));
				newhtc.setRiq(rs.getInt("rqid"));
				newhtc.setTablename(rs.getString("table_name"));
				newhtc.setCasestate(0);
				newhtc.setVersion(rs.getString("version"));
				newhtc.setDescription(rs.getString("description"));
				newhtc.setPlanid(htc.getPlanid());
				// A null precondition is stored as an empty string on this path.
				newhtc.setPrecondition(rs.getString("precondition") == null ?"" : rs.getString("precondition"));
				list.add(newhtc);
			}
			
			// The fallback rows get a precondition of a single space rather than the stored value.
			if (list.size() < 1) {
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, projectId);
				stmt.setString(2, htc.getTablename());
				rs = stmt.executeQuery();
				log.debug(sql.toString());
				while (rs.next()) {
					newhtc = new HandleTestCase();
					newhtc.setCaseid(UUIDHexGenerator.generate());
					newhtc.setCasename(rs.getString("name"));
					newhtc.setGroupsetname(htc.getGroupsetname());
					newhtc.setGroupcasename(rs.getString("group_name"));
					newhtc.setRiq(rs.getInt("rqid"));
					newhtc.setTablename(rs.getString("table_name"));
					newhtc.setCasestate(0);
					newhtc.setVersion(rs.getString("version"));
					newhtc.setDescription(rs.getString("description"));
					newhtc.setPlanid(htc.getPlanid());
					newhtc.setPrecondition(" ");
					list.add(newhtc);
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				// Only the statements are closed here, and the connection stays open because
				// sendHandlerTestDate keeps using it.
				if (pstmt != null) {
					pstmt.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 
	 * <p>
	 * Title sendHandlerTestDate
	 * </p>
	 * <p>
	 * Descriptin:人工执行测试发送测试计划思路：首先取出测试计划集，如果是组就遍历组找出组下用例集（判断是否是自动还是手动）如果是自动，然后再遍历出用例/n
	 * </p>
	 *  @param set
	 *  @param hpm
	 *  @return
	 */
	public String sendHandlerTestDate(TestSet set,HandlePlanModel hpm,String projectId) {
		Connection conn = null;
		String testset = null;
		try {
			// This overload does not close the connection it obtains, and an exception anywhere
			// below makes it return null.
			conn = session.connection();
			testset = this.sendHandlerTestDate(set, hpm, conn,projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return testset;
	}
	
	public String sendHandlerTestDate(TestSet set,HandlePlanModel hpm,Connection conn,String projectId) {
		List planlist = null;
		List setlist = null;
		List caselist = null;
		String table = null;
		int casetype = 0;
		boolean runflag = true;
		boolean caseflag = false;
		String testset = null;
		try {
			// A failed lookup leaves testset null, and the plan_set query then runs with a null
			// set name.
			testset = this.getTestPlanSet(set, conn,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The overload with conn before projectId is used because it leaves conn open for the many
		// later queries and inserts.
		planlist=getCaseOrPlanSet(testset, 1, hpm,conn,projectId);
		if(planlist.size()>0){
			for(int i=0;i<planlist.size();i++){
				table=((HandleTestCase) planlist.get(i)).getTablename();
				// The group name must be set on hpm before the tabletype 2 lookup, because that
				// lookup copies it onto each case item it builds.
				hpm.setGroupname(((HandleTestCase) planlist.get(i)).getGroupsetname());
				setlist = getCaseOrPlanSet(table, 2, hpm, conn, projectId);
				if(setlist.size()>0){
					caseflag = true;
					// runflag makes the run row be inserted at most once, and only once some group
					// set has entries. caseflag records that any group set had entries.
					if(runflag){
						this.insertRunPlanDate(hpm,projectId,conn);
						runflag=false;
					}
					for(int j=0;j<setlist.size();j++){
						caselist = this.getCase(((HandleTestCase)setlist.get(j)),projectId,conn);
						//Plan中的组集中可能会包含相同的组集，去掉重复的组集避免重复添加组集用例
						List resetList = new ArrayList();
						for (int c = 0 ; c<caselist.size() ;c ++) {
							if (!resetList.contains(((HandleTestCase)caselist.get(c)).getCasename())) {
								this.insertHandleTest((HandleTestCase)caselist.get(c),projectId,conn);
								// Steps are read from manualcase by the case's table name and
								// tagged with the new case id, then inserted in one batch.
								this.insertCaseSteps(this.getManualCaseSteps(((HandleTestCase)caselist.get(c)).getCaseid(), ((HandleTestCase)caselist.get(c)).getGroupcasename(), ((HandleTestCase)caselist.get(c)).getTablename(),projectId,conn),projectId,conn);
								resetList.add(((HandleTestCase)caselist.get(c)).getCasename());
							}
						}
					}
				}
			}
			// This message is returned when the execution set has group sets but none of them
			// yields any allcase-level entry.
			if (!caseflag) {
				return "没有用例可添加，执行手工失败！";
			}
			// Insert methods print and swallow their own SQLExceptions, so "success" only means
			// the loops completed.
			return "success";
		}
		return "该测试没有测试集！";
	}
	
	/**
	 * 
	 * <p>
	 * Title insertHandleTest
	 * </p>
	 * <p>
	 * Descriptin:将用例的基本信息插入mcm_case_baseinfo表/n
	 * </p>
	 *  @param htc
	 */
	public void insertHandleTest(HandleTestCase htc,String projectId,Connection conn) {
		PreparedStatement pstmt = null;
		// Positional insert in the column order of mcm_case_baseinfo; positions 2, 6, 7, 11, 12
		// and the trailing source, parent, requirement and scene ids are written as null.
		String sql = "insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());
			pstmt.setString(2, null);
			pstmt.setString(3, htc.getCasename());
			pstmt.setString(4, htc.getVersion());
			// Case state comes from getCase, which sets it to 0 for every new case.
			pstmt.setInt(5, htc.getCasestate());
			pstmt.setDate(6, null);
			pstmt.setDate(7, null);
			pstmt.setString(8, htc.getPlanid());
			pstmt.setString(9, htc.getGroupsetname());
			pstmt.setString(10, htc.getTablename());
			pstmt.setString(11, null);
			pstmt.setString(12, null);
			pstmt.setString(13, htc.getDescription());
			pstmt.setString(14, htc.getPrecondition());
			pstmt.setString(15, null);
			pstmt.setString(16, null);
			pstmt.setString(17, null);
			pstmt.setString(18, null);
			pstmt.execute();
			log.debug(sql.toString());
			// Each case is committed on its own, so cases inserted before a later failure remain
			// in the table.
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 
	 * <p>
	 * Title insertRunPlanDate
	 * </p>
	 * <p>
	 * Descriptin:测试计划执行运行表中插入数据/n
	 * </p>
	 *  @param hpm
	 */
	public void insertRunPlanDate(HandlePlanModel hpm,String projectId,Connection conn){
		// Positional insert in mcm_run_baseinfo column order, with the plan id as the first value;
		// a run sent from a plan belongs to no cycle set.
		String sql = "insert into mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, hpm.getPlanid());
			pstmt.setString(2, projectId);
			pstmt.setString(3, hpm.getPlanName());
			pstmt.setString(4, hpm.getRunPlanName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
			// Position 5 gets the current time as a full timestamp.
			pstmt.setTimestamp(5, new java.sql.Timestamp(new Date().getTime()));
			pstmt.setString(6, null); 
			pstmt.setString(7, null);
			pstmt.setString(8, null);
			// The run starts with 0 in position 9 and an empty string in position 11.
			pstmt.setInt(9, 0);
			pstmt.setString(10, hpm.getRunPlanNameDesc());
			pstmt.setString(11, "");
			pstmt.setString(12, null);
			pstmt.execute();
			log.debug(sql.toString());
			// The run row is committed before any case row is inserted, so it exists even if no
			// case insert succeeds.
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * selectPlanRunId
	 *  通过计划执行名称，运行计划的名字以及运行的项目ID来查询运行ID
	 *  @param hpm
	 *  @return String RunId
	 */
	public String selectPlanRunId(HandlePlanModel hpm,String projectId){
		Connection conn = null;
		String runid = null;
		try {
			conn = session.connection();
			runid = selectPlanRunId(hpm,conn,projectId);
		}  finally {
			try {
				// The session connection is closed here after the lookup.
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return runid;
	}
	
	public String selectPlanRunId(HandlePlanModel hpm,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String runid = null;
		StringBuilder sql = null;
		try {
			sql = new StringBuilder("select * from ");
			// A run is identified by project, plan name and run name together. If several rows
			// match, the first one returned wins.
			sql.append("mcm_run_baseinfo").append(" where run_project_id=? and plan_run_name=? and run_name=?");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, projectId);
			stmt.setString(2, hpm.getPlanName());
			stmt.setString(3, hpm.getRunPlanName());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Returns null when no run matches or the query fails.
				runid = rs.getString("run_id");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return runid;
	}
	
	
	/**
	 * 
	 * getManualCaseSteps
	 *  获取手动用例步骤
	 *	@param caseid 用例ID
	 *	@param groupname 组名
	 *  @param tableName 表名
	 *  @return List 
	 * 
	 */
	public List getManualCaseSteps(String caseid,String groupname,String tableName,String projectId,Connection conn){
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HandleTestStep hts = null;
		List manualCaseSteps = new ArrayList();
		StringBuilder sql = null;
		try {
			sql = new StringBuilder("select * from ");
			// Steps come back in ascending seq order, and that order becomes the batch order in
			// insertCaseSteps.
			sql.append("manualcase").append(" where project_id=? and table_name=? order by seq asc");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, projectId);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				hts = new HandleTestStep();
				// Each step takes the case id that insertHandleTest just wrote, which ties the
				// step rows to that case row.
				hts.setCaseId(caseid);
				// Stored seq is shifted by one, so seq values 0, 1, 2 become step numbers 1, 2, 3.
				hts.setCaseStepsSeq(rs.getInt("seq") + 1);
				hts.setCaseSteps(rs.getString("contant"));
				hts.setCaseExpectedResult(rs.getString("expected_result"));
				manualCaseSteps.add(hts);
			}
			log.debug(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// On failure the steps read so far are returned, possibly none, and insertCaseSteps then
		// runs an empty or partial batch.
		return manualCaseSteps;
	}
	
	/**
	 * 
	 * insertCaseSteps
	 * 将用例步骤信息插入到表中
	 *  @param handleTestSteps
	 */
	public void insertCaseSteps(List handleTestSteps,String projectId,Connection conn){
		// All steps go in one batch and one commit, and an empty list runs an empty batch.
		PreparedStatement pstmt = null;
		String sql = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result) values(?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			for(int i=0 ; i < handleTestSteps.size() ; i ++ ){
				pstmt.setString(1, ((HandleTestStep)handleTestSteps.get(i)).getCaseId());
				pstmt.setString(2, ((HandleTestStep)handleTestSteps.get(i)).getCaseSteps());
				// The sequence number is already shifted by getManualCaseSteps, so it is stored
				// unchanged here.
				pstmt.setInt(3, ((HandleTestStep)handleTestSteps.get(i)).getCaseStepsSeq());
				pstmt.setString(4, ((HandleTestStep)handleTestSteps.get(i)).getCaseExpectedResult());
				pstmt.addBatch();
			}
			pstmt.executeBatch();	
			log.debug(sql.toString());
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * <p>
	 * Title getMcmCaseBaseinfoCaseId
	 * </p>
	 * <p>
	 * Descriptin:获得用例基本数据表中所有的用例ID/n
	 * </p>
	 *  @param runId
	 *  @return
	 */
	public List getMcmCaseBaseinfoCaseId(String runId,Connection conn,String projectId){
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		StringBuilder sql = new StringBuilder("select case_id from ");
		// Cases belong to a run through group_run_id. The ids returned feed the per-case deletes
		// in deleteAllMcmCaseInfo.
		sql.append("mcm_case_baseinfo").append(" where group_run_id=?");
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, runId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 is case_id, the only column selected.
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 
	 * <p>
	 * Title deleteMcmRunBaseInfoData
	 * </p>
	 * <p>
	 * Descriptin:删除执行集/n
	 * </p>
	 *  @param runId
	 */
	public void deleteMcmRunBaseInfoData(String runId,Connection conn,String projectId){
		PreparedStatement stmt = null;
		StringBuilder sql = new StringBuilder("delete from ");
		// This delete issues no commit of its own, unlike the insert methods, so whether it
		// persists depends on the connection's transaction handling.
		sql.append("mcm_run_baseinfo").append(" where run_id=?");
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, runId);
			stmt.execute();
			log.debug(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>
	 * Title deleteMcmCaseBaseInfoData
	 * </p>
	 * <p>
	 * Descriptin:删除执行集用例/n
	 * </p>
	 *  @param caseid
	 *  @param projectId
	 */
	public void deleteMcmCaseBaseInfoData(String caseid,String projectId){
		Connection conn = null;
		try {
			conn = session.connection();
			// The session connection is closed after the delete, and the delete's own errors are
			// printed, not thrown.
			this.deleteMcmCaseBaseInfoData(caseid, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void deleteMcmCaseBaseInfoData(String caseid,Connection conn,String projectId){
		PreparedStatement stmt = null;
		StringBuilder sql = new StringBuilder("delete from ");
		// Deletes the case row only, so its step rows must be removed separately via
		// deleteMcmCaseStepsBaseInfo.
		sql.append("mcm_case_baseinfo").append(" where case_id=?");
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, caseid);
			stmt.execute();
			log.debug(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>
	 * Title deleteMcmCaseStepsBaseInfo
	 * </p>
	 * <p>
	 * Descriptin:删除执行集用例步骤/n
	 * </p>
	 *  @param caseid
	 *  @param projectId
	 */
	public void deleteMcmCaseStepsBaseInfo(String caseid,String projectId){
		Connection conn = null;
		try {
			conn = session.connection();
			// Uses and then closes a session connection, like the case-row delete.
			this.deleteMcmCaseStepsBaseInfo(caseid, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void deleteMcmCaseStepsBaseInfo(String caseid,Connection conn,String projectId){
		PreparedStatement stmt = null;
		StringBuilder sql = new StringBuilder("delete from ");
		// Removes every step row for the case in one statement, whatever their sequence numbers.
		sql.append("mcm_case_steps_baseinfo").append(" where case_id=?");
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, caseid);
			stmt.execute();
			log.debug(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>
	 * Title deleteAllMcmCaseInfo
	 * </p>
	 * <p>
	 * Descriptin:删除该执行集所有的用例信息/n
	 * </p>
	 *  @param runId
	 */
	public void deleteAllMcmCaseInfo(String runId,String projectId){
		List list = this.getMcmCaseBaseinfoCaseId(runId,projectId);
		for(int i=0;i<list.size();i++){
			this.deleteMcmCaseStepsBaseInfo((String)list.get(i),projectId);
			this.deleteMcmCaseBaseInfoData((String)list.get(i),projectId);
		}
		this.deleteMcmRunBaseInfoData(runId,projectId);
	}
	
	public List getMcmCaseBaseinfoCaseId(String groupRunId,String projectId){
		return null;
	}
	
	public void deleteMcmRunBaseInfoData(String groupRunId,String projectId){
	}
	
	/**
	 * Deletes in dependency order: each case's steps, then the case row, and the run row last. A
	 * run with no cases deletes only its run row.
	 */
	public void deleteAllMcmCaseInfo(String runId,Connection conn,String projectId){
		List list = this.getMcmCaseBaseinfoCaseId(runId,conn,projectId);
		for(int i=0;i<list.size();i++){
			this.deleteMcmCaseStepsBaseInfo((String)list.get(i),conn,projectId);
			this.deleteMcmCaseBaseInfoData((String)list.get(i),conn,projectId);
		}
		this.deleteMcmRunBaseInfoData(runId,conn,projectId);
	}

	public void setUserName(String userName) {
		
	}

	public void setDatabase(Integer projectId) {
	}

}
