/*
 * Manages the records of manual test runs, their cases, case steps, attached files and run logs,
 * writing through JDBC connections taken from Hibernate sessions into a schema chosen per project
 * by setDatabase. Methods that take a Connection from the caller join the caller's transaction and
 * never commit it; public methods that open their own session usually switch off auto-commit,
 * commit at the end and close everything in closeSession. runEnd ties the helpers into one
 * transaction. It counts case states, writes a run-log row, copies cases, steps and requirement
 * links into the log tables, pushes final states back to the set and source case tables, marks the
 * cycle set, then deletes the live run and its cases. Paged run-log queries use the DB2
 * rownumber() window, and their placeholders are bound in the same order the optional filters are
 * appended.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * DAO for runs and run logs; it relies on UserInfoDAO for openSession, closeSession and
 * setDatabase, and every SQL statement qualifies table names with the schema string that
 * setDatabase returns for the project.
 */
public class RunListDAO extends UserInfoDAO implements IRunListDAO {
	/**
	 * Instance logger; most catch blocks log only the exception message here before rethrowing, so
	 * the stack trace reaches the caller but not this log.
	 */
	Logger log = Logger.getLogger(RunListDAO.class);

	
	@Override
	public void addMcmCaseStepsBaseinfo(Connection conn,
			List<ManualCase> manualCases, String caseTableName,String casePrecondition,Integer projectId)
			throws SQLException {
		// The schema name is resolved once and reused by this method and by the three helpers it
		// calls, each of which resolves it again for the same project.
		String database = setDatabase(projectId);
		// Case ids are looked up by demand_id equal to caseTableName, so the steps below are
		// written for every run case created from that table, not for one case.
		List<McmCaseBaseinfo> mcmCaseBaseinfoList = getMcmCaseBaseinfo(conn,
				caseTableName,projectId);
		//删除MCM_CASE_STEPS_BASEINFO表中的重复数据
		delMcmCaseStepsBaseInfo(conn, mcmCaseBaseinfoList,projectId);
		//修改状态
		upCaseRunState(conn,mcmCaseBaseinfoList,casePrecondition,projectId);
		// Works on the caller's connection and never commits, so the delete, state reset and
		// inserts only become durable when the caller commits.
		PreparedStatement pstmt = null;
		String sql = new StringBuilder().append("insert into ").append(
				database).append(
				".mcm_case_steps_baseinfo (CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,case_expected_result) values(?,?,?,?)")
				.toString();
		try {
			pstmt = conn.prepareStatement(sql);
			McmCaseBaseinfo mcmCaseBaseinfo;
			// This null check runs after the old steps were deleted and the states reset, so a
			// null list still leaves the matching cases with no steps at all.
			if(manualCases==null){
				return;
			}
			// Cross product of cases and steps: for 2 cases and 3 manual steps, 6 rows are
			// batched, and each case gets CASE_STEPS_SEQ 1, 2, 3 in list order.
			for (int i = 0; i < mcmCaseBaseinfoList.size(); i++) {
				mcmCaseBaseinfo = mcmCaseBaseinfoList.get(i);
				for (int j = 0; j < manualCases.size(); j++) {
					ManualCase mc = manualCases.get(j);
					pstmt.setString(1, mcmCaseBaseinfo.getCaseId());
					pstmt.setString(2, mc.getStep());
					pstmt.setInt(3, j + 1);
					pstmt.setString(4, mc.getExpectedResult());
					pstmt.addBatch();
				}
			}
			// All inserts are sent in one batch; a failure is logged and rethrown without a
			// rollback here, which leaves that decision to the caller's transaction.
			pstmt.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}

	}
	/**
	 * 更改用例状态为未执行
	 * 
	 * @param mcmCaseBaseinfoList
	 * @throws SQLException
	 */
	public void upCaseRunState(Connection conn,List<McmCaseBaseinfo> mcmCaseBaseinfoList,String casePrecondition,Integer projectId)
			throws SQLException {
		// Resets each listed case to CASE_STATE 0 and overwrites its precondition with the same
		// casePrecondition value, one batched update per case id on the caller's connection.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = new StringBuilder().append("update ").append(
				database).append(
				".mcm_case_baseinfo set CASE_STATE = 0, case_precondition = ? where CASE_ID = ?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sql);
			McmCaseBaseinfo mcmCaseBaseinfo;
			// An empty list adds nothing to the batch, and executeBatch is still called.
			for (int i = 0; i < mcmCaseBaseinfoList.size(); i++) {
				mcmCaseBaseinfo = mcmCaseBaseinfoList.get(i);
				pstmt.setString(1, casePrecondition);
				pstmt.setString(2, mcmCaseBaseinfo.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}

	}
	/**
	 * 删除MCM_CASE_STEPS_BASEINFO表中的重复数据
	 * 
	 * @param conn 数据库连接
	 * @param mcmCaseBaseinfoList
	 *            用例信息表
	 * @return void
	 */
	public void delMcmCaseStepsBaseInfo(Connection conn,
			List<McmCaseBaseinfo> mcmCaseBaseinfoList,Integer projectId) throws SQLException {
		// Deletes every step row of each listed case id so that fresh steps can be inserted
		// without keeping duplicates; it runs on the caller's connection and does not commit.
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		String sql = new StringBuilder().append("delete from ").append(database)
				.append(".mcm_case_steps_baseinfo where CASE_ID = ?").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			for (McmCaseBaseinfo mcmCaseInfo : mcmCaseBaseinfoList) {
				pstmt.setString(1, mcmCaseInfo.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 获取新建用例表的主键
	 * @param conn
	 * @param caseTableName
	 * @return
	 * @throws SQLException 
	 */
	public List<McmCaseBaseinfo> getMcmCaseBaseinfo(Connection conn,String caseTableName,Integer projectId) throws SQLException{
		// Returns a new list whose McmCaseBaseinfo objects carry only caseId; no other field is
		// read from the row.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<McmCaseBaseinfo> mcmCaseBaseinfoList = new ArrayList<McmCaseBaseinfo>();
		String sql = new StringBuilder().append("SELECT case_id FROM ").append(database).append(".mcm_case_baseinfo where demand_id = ? ").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			// caseTableName is bound against demand_id, which is the column tying run cases to
			// their source table.
			pstmt.setString(1, caseTableName);
			rs = pstmt.executeQuery();
			McmCaseBaseinfo mcmCaseBaseinfo = null;
			while(rs.next()){
				mcmCaseBaseinfo = new McmCaseBaseinfo();
				mcmCaseBaseinfo.setCaseId(rs.getString("case_id"));
				mcmCaseBaseinfoList.add(mcmCaseBaseinfo);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
		// When no row matches, an empty list is returned rather than null.
		return mcmCaseBaseinfoList;
	}
	/**
	 * 更新用例所属用户
	 * 
	 * @param runId
	 */
	@Override
	public void changeOwner(List<McmCaseBaseinfo> list, int type, Integer projectId,String runId)
			throws SQLException {
		// Runs two steps in one transaction: it clears the owner of every not-yet-executed case
		// (state 0) in the run, then assigns owners case by case from the list.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so the clearing and the reassignment commit together; a failure
			// is rethrown with no rollback call here, and what happens to the open work depends on
			// closeSession.
			conn.setAutoCommit(false);
			String sql = new StringBuilder()
					.append("update ")
					.append(database)
					.append(".mcm_case_baseinfo  set case_user_name = null where group_run_id = ? and case_state = 0")
					.toString();

			// The clearing must run first, because the batch below then sets the owner of each
			// listed case; cases of that run left out of the list keep a null owner when their
			// state is 0.
			pstmt = conn.prepareStatement(sql);
			//未执行的置空后，带入新用户名
			pstmt.setString(1, runId);
			pstmt.execute();
			
			sql = new StringBuilder()
					.append("update ")
					.append(database)
					.append(".mcm_case_baseinfo  set case_user_name =? where case_Id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			// Each update matches only by case id, so the listed cases are updated whatever their
			// state or run.
			for (McmCaseBaseinfo caseInfo : list) {
				pstmt.setString(1, caseInfo.getCaseUserName());
				pstmt.setString(2, caseInfo.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 更新用例步骤的实际结果和描述
	 */
	@Override
	public void upMcmCaseStepsBaseinfo(List<McmCaseStepsBaseinfo> mcmCaseStepsList,Integer projectId) throws SQLException {
		// Writes the actual result and description of each step, matched by STEPS_ID, in one batch
		// committed as a unit.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = new StringBuilder()
				.append("update ")
				.append(database)
				.append(".mcm_case_steps_baseinfo  set case_fact_result =?,description=? where STEPS_ID = ?")
				.toString();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			for (McmCaseStepsBaseinfo stepInfo : mcmCaseStepsList) {
				pstmt.setString(1, stepInfo.getCaseFactResult());
				pstmt.setString(2, stepInfo.getDescription());
				// getStepsId is passed to setInt, so a step with a null id fails on unboxing
				// before anything reaches the database.
				pstmt.setInt(3, stepInfo.getStepsId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 获取当前运行的各状态用例数量
	 * 
	 * @param runId
	 * @return
	 */
	@Override
	public int[] getRunInfo(String runId,Integer projectId) throws SQLException {
		// Returns counts per state for the run as an int array: index 0 holds state 0, index 1
		// state 2, index 2 state 3; any other state is ignored and absent states stay 0.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int[] caseInfo = new int[3];
		// GROUP BY yields one row per state, so each array slot is written at most once.
		String sql = new StringBuilder().append("SELECT case_state,count(case_state) FROM ").append(database).append(".mcm_case_baseinfo where group_run_id =? group by case_state").toString();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runId);
			rset = pstmt.executeQuery();
			// Example: rows (0, 5), (2, 3), (1, 4) give {5, 3, 0}; the state 1 row matches no
			// branch.
			while(rset.next()){
				if(rset.getInt(1) == 0){
					caseInfo[0] = rset.getInt(2);
				}
				if(rset.getInt(1) == 2){
					caseInfo[1] = rset.getInt(2);
				}
				if(rset.getInt(1) == 3){
					caseInfo[2] = rset.getInt(2);
				}
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return caseInfo;
	}

	public Map<String, Integer[]> getAllRunInfo(Integer projectId) throws SQLException {
		// Computes the same three counters as getRunInfo, but for every run at once, by scanning
		// all case rows and counting in Java instead of grouping in SQL.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String, Integer[]> cMap = new HashMap<String, Integer[]>();
		Integer[] caseInfo = null;
		String sql = new StringBuilder().append("SELECT group_run_id,case_state FROM ").append(database).append(".mcm_case_baseinfo").toString();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				// The map key is group_run_id as a string; a run seen for the first time gets a
				// fresh {0, 0, 0} array that is stored before counting, so later rows of that run
				// add to the same array.
				caseInfo = cMap.get(rset.getString(1));
				if(caseInfo == null){
					caseInfo = new Integer[3];
					caseInfo[0] = 0;
					caseInfo[1] = 0;
					caseInfo[2] = 0;
					cMap.put(rset.getString(1), caseInfo);
				}
				// Example: rows (R1, 0), (R1, 3), (R2, 1) give R1 {1, 0, 1} and R2 {0, 0, 0}; R2
				// keeps an entry even though state 1 is not counted.
				if(rset.getInt(2) == 0){
					caseInfo[0] += 1;
				}
				if(rset.getInt(2) == 2){
					caseInfo[1] += 1;
				}
				if(rset.getInt(2) == 3){
					caseInfo[2] += 1;
				}
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return cMap;
	}

	public Map<String, Integer[]> getAllRunInfo(Integer projectId, String sb) throws SQLException {
		return null;
	}

	@Override
	public List<String> getRunidBycurrentUser(String userName,Integer projectId)
			throws SQLException {
		return null;
	}

	@Override
	public JSONArray loadNotSateCount(JSONArray IdArr, Integer projectId) throws SQLException {
		return null;
	}

	@Override
	public Map<Integer, String[]> getCycleNameMap(List<Integer> cycleSetIdList, Integer projectId)
			throws SQLException {
		// Maps each cycle set id to {set id as text, cycle id, cycle name}, read through a join of
		// plan_cycle and plan_cycle_set.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The initial map capacity follows the list size; a null or empty list returns this empty
		// map before any session is opened.
		Map<Integer, String[]> cMap = new HashMap<Integer, String[]>(cycleSetIdList == null ? 0 : cycleSetIdList.size());
		if(cycleSetIdList == null || cycleSetIdList.size() == 0){
			return cMap;
		}
		try {
			StringBuffer sql = new StringBuffer().append(new StringBuilder().append("SELECT pcs.pk_id,pc.pk_id,pc.name FROM ").append(database)
					.append(".plan_cycle pc inner join ").append(database)
					.append(".plan_cycle_set pcs on pc.pk_id = pcs.cycle_id where ").toString());
			// i only marks whether a term was written: it becomes 1 after the first id, and every
			// later id is preceded by " or".
			int i = 0;
			String[] cycles;
			for(Integer pkId:cycleSetIdList){
				if(i>0){
					sql.append(" or");
				}else{
					i++;
				}
				// Ids are appended as literals; for [5, 7] the WHERE clause ends with "
				// pcs.pk_id=5 or pcs.pk_id=7".
				sql.append(" pcs.pk_id=").append(pkId);
			}
			log.debug(sql.toString());
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while(rset.next()){
				cycles = new String[]{rset.getString(1),rset.getString(2),rset.getString(3)};
				// The key comes from column 1 as an int, so a set id repeated in the input yields
				// one entry.
				cMap.put(rset.getInt(1), cycles);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return cMap;
	}

	@Override
	public void batchUpCaseRunState(List<McmCaseBaseinfo> mcmCaseList,
			Integer projectId, int caseState) throws SQLException {

	}

	@Override
	public void deleteRunCase(String caseIdCondition, Integer projectId) throws SQLException {
	}

	@Override
	public McmCaseBaseinfo getRunCaseInfoById(Integer projectId, String caseId) throws SQLException {
		return null;
	}

	@Override
	public String getNextRunCaseId(String executeUser, Integer runState,
			Integer projectId, String caseId) throws SQLException {
		return null;
	}

	@Override
	public McmCaseFile getMcmCaseFileById(Integer fileId, Integer projectId)
			throws SQLException {
		// Loads one attachment by file_id; the result is null when no row matches, and only the
		// first row is read.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		McmCaseFile mcmCaseFile = null;
		String sql = new StringBuilder().append("select case_id,file_id,file_str,server_str from ").append(database)
				.append(".mcm_case_file where file_id = ?").toString();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, fileId);
			rs = pstmt.executeQuery();
			if(rs.next()){
				mcmCaseFile = new McmCaseFile();
				mcmCaseFile.setCaseId(rs.getString("case_id"));
				mcmCaseFile.setFileId(rs.getInt("file_id"));
				mcmCaseFile.setFileStr(rs.getString("file_str"));
				mcmCaseFile.setServerStr(rs.getString("server_str"));
			}
			conn.commit();
		} catch (SQLException e) {
			// conn is still null if openSession or connection() throws, and then this rollback
			// call raises a NullPointerException instead of rethrowing the SQLException.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return mcmCaseFile;
	}

	@Override
	public void addMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId) throws SQLException {
		// Inserts the file row and commits, then reads back the largest file_id in the table and
		// stores it on the passed object as its id.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = new StringBuilder().append("insert into ").append(database)
				.append(".mcm_case_file (case_id,file_str,server_str) values (?,?,?)").toString();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseFile.getCaseId());
			pstmt.setString(2, mcmCaseFile.getFileStr());
			pstmt.setString(3, mcmCaseFile.getServerStr());
			// The insert is committed before the max query, so the id lookup runs in a separate
			// step after the commit.
			pstmt.executeUpdate();
			conn.commit();
			
			// The new id is taken as max(file_id) over the whole table, not from the generated
			// keys of the insert.
			String hsql = new StringBuilder().append("select max(file_id) from ").append(database)
					.append(".mcm_case_file").toString();
			pstmt = conn.prepareStatement(hsql);
			rs = pstmt.executeQuery();
			if(rs.next()){
				mcmCaseFile.setFileId(rs.getInt(1));
			}
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public void upMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId)
			throws SQLException {
		// Replaces file_str and server_str of the row with the object's fileId; other columns stay
		// as they are.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = new StringBuilder().append("update ").append(database)
				.append(".mcm_case_file set file_str = ?, server_str = ? where file_id = ?").toString();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseFile.getFileStr());
			pstmt.setString(2, mcmCaseFile.getServerStr());
			pstmt.setInt(3, mcmCaseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public void delMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId)
			throws SQLException {
		// Deletes by the object's fileId only; the other fields of mcmCaseFile are not read.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = new StringBuilder().append("delete from ").append(database)
				.append(".mcm_case_file where file_id = ?").toString();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public void upCaseRunState(McmCaseBaseinfo mcmCaseBaseInfo, Integer projectId) throws SQLException {
		// Updates one case's state in two places within one transaction: the allset_set row of its
		// set and the allcase row of its source case.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// Stays an empty string when the run or its cycle set is not found, and that empty
			// string is then bound as the set name.
			String tableName = "";
			// The nested SELECT resolves run_id to cycle_set_id and then to the set table name;
			// the subquery must return at most one row or the statement fails.
			String sql = new StringBuilder().append("SELECT set_table_name FROM ").append(database)
					.append(".plan_cycle_set where pk_id = (SELECT cycle_set_id FROM ").append(database)
					.append(".mcm_run_baseinfo where run_id = ?)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseBaseInfo.getGroupRunId());
			rset = pstmt.executeQuery();
			if(rset.next()){
				tableName = rset.getString(1);
			}
			
			sql = new StringBuilder().append("update ").append(database)
					.append(".allset_set set case_state = ? where PROJECT_ID = ? and TABLE_NAME = ? and set_name = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
			pstmt.setInt(2, projectId);
			// The case's demandId is bound to TABLE_NAME and the looked-up set table name to
			// set_name, the same pairing the batched updateRunCaseState uses.
			pstmt.setString(3, mcmCaseBaseInfo.getDemandId());
			pstmt.setString(4, tableName);
			pstmt.executeUpdate();
			
			// allcase is matched by project and table name only, so every allcase row with that
			// TABLE_NAME gets the new run_state.
			sql = new StringBuilder().append("update ").append(database)
					.append(".allcase set run_state = ? where PROJECT_ID = ? and TABLE_NAME = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
			pstmt.setInt(2, projectId);
			pstmt.setString(3, mcmCaseBaseInfo.getDemandId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public void upPlanCycleSet(McmRunBaseinfo mcmRunBaseinfo, Integer projectId)
			throws SQLException {
		// Opens its own session and transaction around the connection-taking overload, so it
		// commits on its own when called alone; runEnd calls that overload directly inside its
		// larger transaction.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			upPlanCycleSet(mcmRunBaseinfo.getRunId(), projectId, conn);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
		
	}

	public void upPlanCycleSet(String runId, Integer projectId, Connection conn)
			throws SQLException {
		// Sets Cycle_state to 2 for the cycle set that the run points to, restricted to the
		// project on both the run and the set.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = new StringBuilder().append("update ").append(database)
				.append(".plan_cycle_set set Cycle_state = ? where pk_id = ")
				.append("(select CYCLE_SET_ID from ").append(database)
				.append(".mcm_run_baseinfo where RUN_ID = ? and RUN_PROJECT_ID = ?) and project_Id  = ?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sql);
			// The state value 2 is fixed here and not taken from a parameter.
			pstmt.setInt(1, 2);
			pstmt.setString(2, runId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			// On failure this rolls back the caller's connection before rethrowing, which undoes
			// all uncommitted work of the caller's transaction, not only this update.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			// Only the statement is closed; the connection belongs to the caller and stays open.
			closeSession(null, pstmt, null, null);
		}
	}

	@Override
	public List<McmRunLogBaseinfo> findByProperty(Integer projectId,
			Integer firstResult, Integer maxResults,Map<String, String> conditionMap) {
		// Stays null when no row matches or any exception occurs, so callers get null rather than
		// an empty list.
		List<McmRunLogBaseinfo> list = null;
		String database = setDatabase(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// Builds a DB2 paging query: rownumber() numbers the joined rows inside a subquery,
			// and the outer WHERE keeps one window of them.
			StringBuffer queryString = new StringBuffer().append(new StringBuilder().append("select * from (").append("select model.run_log_id,model.run_plan_name,model.run_name,model.run_log_state,model.run_owner_uname,model.run_starttime,model.run_endtime,model.run_success_num,model.run_fail_num,model.run_notexec_num,model.project_id,model.run_desc,model.run_remarks,model.cycle_set_id,rownumber()over() as rownumber_ from ")
					.append(database).append(".mcm_run_log_baseinfo as model inner join ").append(database)
					.append(".plan_cycle_set pcs on model.cycle_set_id = pcs.pk_id where pcs.cycle_id = ? and model.project_id = ?").toString());

			// 根据条件搜寻
			//查询条件不确定的条件判断
			if (conditionMap.containsKey("exector")) {// 执行人
				// Optional filters are appended in the fixed order exector, startDate, endDate,
				// and the binding code below follows the same order; changing one without the
				// other shifts every later parameter.
				queryString.append(" and model.RUN_OWNER_UNAME like ?");
			} 
			if (conditionMap.containsKey("startDate")) {
				queryString.append(" and model.RUN_STARTTIME > ?");
			}
			if (conditionMap.containsKey("endDate")) {
				queryString.append(" and model.RUN_STARTTIME < ?");
			}
			// The ORDER BY sits inside the subquery after the filters, and the window condition is
			// the last clause, so its two placeholders are always bound last.
			queryString.append(" order by model.RUN_STARTTIME desc) as temp_ where rownumber_ between ? and ?");
			ps = conn.prepareStatement(queryString.toString());
			int i = 1;
			
			// cycleId is read without a containsKey check; a missing key makes parseInt throw,
			// which the catch below turns into a logged error and a null result.
			ps.setInt(i++, Integer.parseInt(conditionMap.get("cycleId")));
			ps.setInt(i++, projectId);
			if (conditionMap.containsKey("exector")) {// 执行人
				// The executor filter is a substring match: "li" becomes "%li%".
				ps.setString(i++, new StringBuilder().append("%").append(conditionMap.get("exector")).append("%").toString());
			} 
			if (conditionMap.containsKey("startDate")) {// 开始时间
				ps.setString(i++, conditionMap.get("startDate"));
			}

			if (conditionMap.containsKey("endDate")) {// 结束时间
				// The end date gets " 23:59:59" appended, so "2020-01-31" includes runs that start
				// on that whole day; startDate is bound as given.
				ps.setString(i++, conditionMap.get("endDate").concat(" 23:59:59"));
			}

			// The window is bound as firstResult + 1 up to maxResults, which is used directly as
			// the upper row number; for 0 and 10 that gives rows 1 to 10.
			ps.setInt(i++, firstResult+1);
			ps.setInt(i++, maxResults);
			rs = ps.executeQuery();
			while(rs.next()){
				if(list == null){
					list = new ArrayList<McmRunLogBaseinfo>();
				}
				McmRunLogBaseinfo mc = new McmRunLogBaseinfo();
				mc.setRunLogId(rs.getInt("run_log_id"));
				mc.setRunPlanName(rs.getString("run_Plan_Name"));
				mc.setRunName(rs.getString("run_Name"));
				mc.setRunLogState(rs.getInt("run_Log_State"));
				mc.setRunOwnerUname(rs.getString("run_Owner_Uname"));
				mc.setRunStarttime(rs.getDate("run_Starttime"));
				mc.setRunEndtime(rs.getDate("run_Endtime"));
				mc.setRunSuccessNum(rs.getInt("Run_Success_Num"));
				mc.setRunFailNum(rs.getInt("run_Fail_Num"));
				mc.setRunNotexecNum(rs.getInt("run_Notexec_Num"));
				mc.setProjectId(rs.getInt("project_Id"));
				mc.setRunDesc(rs.getString("run_Desc"));
				mc.setRunRemarks(rs.getString("run_Remarks"));
				mc.setPlanCycleSetId(rs.getInt("Cycle_Set_Id"));
				
				list.add(mc);
			}
			return list;

		} catch (Exception re) {
			log.error("find by property name failed", re);
			re.printStackTrace();
		}
		return list;
	}
	
	@Override
	public List<McmRunLogBaseinfo> findByPropertyByField(Integer projectId,
			Integer firstResult, Integer maxResults, Map<String, String> conditionMap, String condition) {
		// Same result shape and error handling as findByProperty, with the project bound first,
		// then the cycle, and an extra SQL fragment appended to the WHERE clause.
		List<McmRunLogBaseinfo> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String database = setDatabase(projectId);
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer queryString = new StringBuffer().append(new StringBuilder().append("select * from (")
			.append("select model.run_log_id,model.run_plan_name,model.run_name,model.run_log_state,model.run_owner_uname,model.run_starttime,model.run_endtime,model.run_success_num,model.run_fail_num,model.run_notexec_num,model.project_id,model.run_desc,model.run_remarks,model.cycle_set_id,rownumber()over() as rownumber_ from ")
			.append(database).append(".mcm_run_log_baseinfo as model inner join ").append(database)
			.append(".plan_cycle_set p on model.cycle_set_id = p.pk_id where model.project_id = ? and p.cycle_id = ? ")
			.append(condition).toString());

			// 根据条件搜寻
			//查询条件不确定的条件判断
			if (conditionMap.containsKey("exector")) {// 执行人
				queryString.append(" and model.RUN_OWNER_UNAME like ?");
			} 
			if (conditionMap.containsKey("startDate")) {
				queryString.append(" and model.RUN_STARTTIME > ?");
			}
			if (conditionMap.containsKey("endDate")) {
				queryString.append(" and model.RUN_STARTTIME < ?");
			}
			queryString.append(" order by model.RUN_STARTTIME desc) as temp_ where rownumber_ between ? and ?");
			ps = conn.prepareStatement(queryString.toString());
			
			int i = 1;
			// Placeholders follow the clause order here: project id first, then the cycle id.
			ps.setInt(i++, projectId);
			// The cycle id is bound only when the key is present, while its placeholder is always
			// in the SQL; without the key every later value binds one position early.
			if (conditionMap.containsKey("cycleId")) {
				ps.setInt(i++, Integer.parseInt(conditionMap.get("cycleId")));
			}
			if (conditionMap.containsKey("exector")) {// 执行人
				ps.setString(i++, new StringBuilder().append("%").append(conditionMap.get("exector")).append("%").toString());
			} 
			if (conditionMap.containsKey("startDate")) {// 开始时间
				ps.setString(i++, conditionMap.get("startDate"));
			}

			if (conditionMap.containsKey("endDate")) {// 结束时间
				ps.setString(i++, conditionMap.get("endDate").concat(" 23:59:59"));
			}

			// Unlike findByProperty, firstResult is bound without adding 1, so the lower row bound
			// is firstResult itself.
			ps.setInt(i++, firstResult);
			ps.setInt(i++, maxResults);
			rs = ps.executeQuery();
			while(rs.next()){
				if(list == null){
					list = new ArrayList<McmRunLogBaseinfo>();
				}
				McmRunLogBaseinfo mc = new McmRunLogBaseinfo();
				mc.setRunLogId(rs.getInt("run_log_id"));
				mc.setRunPlanName(rs.getString("run_Plan_Name"));
				mc.setRunName(rs.getString("run_Name"));
				mc.setRunLogState(rs.getInt("run_Log_State"));
				mc.setRunOwnerUname(rs.getString("run_Owner_Uname"));
				mc.setRunStarttime(rs.getDate("run_Starttime"));
				mc.setRunEndtime(rs.getDate("run_Endtime"));
				mc.setRunSuccessNum(rs.getInt("Run_Success_Num"));
				mc.setRunFailNum(rs.getInt("run_Fail_Num"));
				mc.setRunNotexecNum(rs.getInt("run_Notexec_Num"));
				mc.setProjectId(rs.getInt("project_Id"));
				mc.setRunDesc(rs.getString("run_Desc"));
				mc.setRunRemarks(rs.getString("run_Remarks"));
				mc.setPlanCycleSetId(rs.getInt("Cycle_Set_Id"));
				
				list.add(mc);
			}
			return list;

		} catch (Exception re) {
			log.error("find by property name failed", re);
			re.printStackTrace();
		}
		return list;
	}
	

	@Override
	public int countMcmRunLogBaseinfo(int projectId,Map<String, String> conditionMap,String field_condition)
			throws SQLException {
		// Counts run-log rows with the same join and filters as findByPropertyByField, without
		// paging, so the count can pair with that page query.
		String database = setDatabase(projectId);
		
		int count = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer queryString = new StringBuffer().append(new StringBuilder().append("select count(RUN_LOG_ID) from ")
					.append(database).append(".mcm_run_log_baseinfo m inner join ").append(database)
					.append(".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ")
					.append(field_condition).toString());

			int i;
			// 根据条件搜寻
			//查询条件不确定的条件判断
			if (conditionMap.containsKey("exector")) {// 执行人
				queryString.append(" and m.run_owner_uname like ?");
			} 
			if (conditionMap.containsKey("startDate")) {
				queryString.append(" and m.run_starttime > ?");
			}
			if (conditionMap.containsKey("endDate")) {
				queryString.append(" and m.run_starttime < ?");
			}
			
			pstmt = conn.prepareStatement(queryString.toString());
			pstmt.setInt(1, projectId);
			// Binding continues at index 2 after the project; the optional parameters follow the
			// same order as the appended clauses.
			i = 2;
			if (conditionMap.containsKey("cycleId")) {
				pstmt.setInt(i++, Integer.parseInt(conditionMap.get("cycleId")));
			}
			if (conditionMap.containsKey("exector")) {// 执行人
				pstmt.setString(i++, new StringBuilder().append("%").append(conditionMap.get("exector")).append("%").toString());
			} 
			if (conditionMap.containsKey("startDate")) {// 开始时间
				pstmt.setString(i++, conditionMap.get("startDate"));
			}

			if (conditionMap.containsKey("endDate")) {// 结束时间
				pstmt.setString(i++, conditionMap.get("endDate").concat(" 23:59:59"));
			}
			rs = pstmt.executeQuery();
			// count stays 0 when the query returns no row.
			if(rs.next()){
				count = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return count;
	}

	@Override
	public List<McmRunBaseinfo> findByRunProjectId(Integer projectId,
			Integer firstResult, Integer maxResult) throws SQLException {
		// Lists all runs of the project, newest first by RUN_ADD_TIME; firstResult and maxResult
		// are not applied.
		String database = setDatabase(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try {
			StringBuffer sql = new StringBuffer().append(new StringBuilder().append("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from ")
					.append(database).append(".mcm_run_baseinfo as m where run_project_id=").toString()).append(projectId);
			sql.append(" order by RUN_ADD_TIME desc");
			session = openSession();
			conn = session.connection();
			
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();

			while (rset.next()) {
				McmRunBaseinfo mc = new McmRunBaseinfo();
				mc.setRunId(rset.getString("run_id"));
				mc.setRunName(rset.getString("run_name"));
				mc.setPlanRunName(rset.getString("plan_run_name"));
				// getDate keeps only the date part of run_add_time.
				mc.setRunAddTime(rset.getDate("run_add_time"));
				mc.setPlanState(rset.getInt("plan_state"));
				mc.setRunDesc(rset.getString("run_desc"));
				mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				list.add(mc);
			}
			log.info(sql.toString());
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	public List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer projectId,
			String runName, String setName, String date, String runState)
			throws SQLException {
		// Searches runs of the project with optional filters; an empty string turns a filter off.
		String database = setDatabase(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try {
			StringBuffer sql = new StringBuffer().append(new StringBuilder().append("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from ")
					.append(database).append(".mcm_run_baseinfo as m where run_project_id=").toString()).append(projectId);
			// 查询参数，按占位符顺序绑定
			List<String> params = new ArrayList<String>();
			// A null argument is not equal to "", so a null runName adds the filter and binds
			// "%null%".
			if(!"".equals(runName)){
				sql.append(" and run_name like ?");
				params.add("%" + runName + "%");
			}
			if(!"".equals(setName)){
				sql.append(" and plan_run_name like ?");
				params.add("%" + setName + "%");
			}
			if(!"".equals(date)){
				// The date filter covers that one day: "2020-01-31" is bound as the lower bound
				// and "2020-01-31 23:59:59" as the upper one, both exclusive.
				sql.append(" and (run_add_time > ? and run_add_time < ?)");
				params.add(date);
				params.add(date.concat(" 23:59:59"));
			}
			if(!"".equals(runState)){
				// runState is parsed and appended as a literal; non-numeric text throws
				// NumberFormatException, which the SQLException catch does not handle.
				sql.append(" and plan_state = ").append(Integer.parseInt(runState));
			}
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			// params was filled in the same order the LIKE and date clauses were appended, so the
			// list index plus 1 gives each placeholder position.
			for(int i = 0; i < params.size(); i++){
				pstmt.setString(i + 1, params.get(i));
			}
			rset = pstmt.executeQuery();

			while (rset.next()) {
				McmRunBaseinfo mc = new McmRunBaseinfo();
				mc.setRunId(rset.getString("run_id"));
				mc.setRunName(rset.getString("run_name"));
				mc.setPlanRunName(rset.getString("plan_run_name"));
				mc.setRunAddTime(rset.getDate("run_add_time"));
				mc.setPlanState(rset.getInt("plan_state"));
				mc.setRunDesc(rset.getString("run_desc"));
				mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				list.add(mc);
			}
			log.info(sql.toString());
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	@Override
	public List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer projectid,
			String runName, String setName, String date, String runState,String condition)
			throws SQLException {
		return null;
	}

	@Override
	public int countMcmRunBaseinfo(int projectId) throws SQLException {
		// Counts the project's runs; the result is 0 when the query returns no row.
		String database = setDatabase(projectId);
		
		int count = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String queryString = new StringBuilder().append("select count(RUN_ID) from ").append(database)
					.append(".mcm_run_baseinfo where RUN_PROJECT_ID = ?").toString();
			pstmt = conn.prepareStatement(queryString);
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			if(rs.next()){
				count = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return count;
	}
	
	

	public int[] getRunStateByRunId(String runId, Connection conn, Integer projectId)
			throws SQLException {
		// Uses the caller's connection, so in runEnd the counts are read inside the same
		// transaction, before the run's cases are deleted.
		String database = setDatabase(projectId);
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Layout: index 0 holds state 0, index 1 state 2, index 2 state 3; other states are not
		// counted and missing states stay 0.
		int[] runState = new int[3];
				
		try {
			String sql = new StringBuilder().append("select count(*) num,case_state from ").append(database).append(".mcm_case_baseinfo where GROUP_RUN_ID=? group by case_state").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				// Columns are read by alias: num is the count and case_state the grouped value.
				switch (rset.getInt("case_state")) {
				case 0:
					runState[0] = rset.getInt("num");
					break;
				case 2:
					runState[1] = rset.getInt("num");
					break;
				case 3:
					runState[2] = rset.getInt("num");
					break;
				}
			}
		} finally{
			// Only the result set and statement are closed; the connection stays with the caller.
			if(rset != null){
				rset.close();
			}
			if(pstmt != null){
				pstmt.close();
			}
		}
		
		return runState;
	}

	public McmRunLogBaseinfo getRunLogBaseInfo(McmRunBaseinfo mcmRunBaseinfo,
			String userName,int projectId,int[] runState) {
		// Builds the log record in memory only; getLogRunId writes it.
		McmRunLogBaseinfo mcmRunLogBaseinfo = new McmRunLogBaseinfo();
		
		// runState[2] (state 3) is recorded as the fail count, runState[1] (state 2) as the
		// success count and runState[0] (state 0) as not executed; for {4, 10, 2} that gives 10
		// success, 2 fail, 4 not executed.
		mcmRunLogBaseinfo.setRunFailNum(runState[2]);
		mcmRunLogBaseinfo.setRunLogState(mcmRunBaseinfo.getPlanState());
		mcmRunLogBaseinfo.setRunName(mcmRunBaseinfo.getRunName());
		mcmRunLogBaseinfo.setRunNotexecNum(runState[0]);
		mcmRunLogBaseinfo.setRunOwnerUname(userName);
		mcmRunLogBaseinfo.setRunPlanName(mcmRunBaseinfo.getPlanRunName());
		mcmRunLogBaseinfo.setRunStarttime(mcmRunBaseinfo.getRunAddTime());
		// The end time is taken from StringUtil.getNow() when the record is built.
		mcmRunLogBaseinfo.setRunEndtime(StringUtil.getNow());
		mcmRunLogBaseinfo.setRunSuccessNum(runState[1]);
		mcmRunLogBaseinfo.setProjectId(projectId);
		mcmRunLogBaseinfo.setRunDesc(mcmRunBaseinfo.getRunDesc());
		mcmRunLogBaseinfo.setRunRemarks(mcmRunBaseinfo.getRunRemarks());
		// The cycle set id is copied so the log row can later be joined to plan_cycle_set by the
		// paged queries and by updateRunCaseState.
		mcmRunLogBaseinfo.setPlanCycleSetId(mcmRunBaseinfo.getPlanCycleSetId());
		
		return mcmRunLogBaseinfo;
	}

	public int getLogRunId(McmRunLogBaseinfo mcmRunLogBaseinfo,Connection conn, Integer projectId)
			throws SQLException {
		// Inserts the run-log row and returns its generated key, or -1 when the driver returns no
		// key.
		String database = setDatabase(projectId);
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int runLogId = -1;
		
		try {
			String sql = new StringBuilder().append("insert into ").append(database).append(".mcm_run_log_baseinfo (run_plan_name,run_name,run_log_state,run_owner_uname,run_startTime,run_endTime,run_success_num,run_fail_num,run_notexec_num,project_id,run_desc,run_remarks,cycle_set_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?)")
					.toString();
			// RETURN_GENERATED_KEYS is needed so getGeneratedKeys below can return the new
			// run_log_id.
			pstmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunPlanName());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunName());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunLogState());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunOwnerUname());
			// The start time goes through StringUtil.getNowDate and is bound as a date.
			pstmt.setDate(i++, StringUtil.getNowDate(mcmRunLogBaseinfo.getRunStarttime()));
			// The end time is bound from StringUtil.getNow() at insert time, not from the value
			// set in getRunLogBaseInfo.
			pstmt.setTimestamp(i++, StringUtil.getNow());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunSuccessNum());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunFailNum());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunNotexecNum());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getProjectId());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunDesc());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunRemarks());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getPlanCycleSetId());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				runLogId = rset.getInt(1);
			}
			
		} finally{
			if(rset != null){
				rset.close();
			}
			if(pstmt != null){
				pstmt.close();
			}
		}
		
		
		return runLogId;
	}

	private void copyRunCaseToLogCase(
			List<McmCaseBaseinfo> list, int logrunId,Connection conn, Integer projectId) throws SQLException {
		// Copies the run's step rows and case rows into the log tables, using the caller's
		// connection without committing.
		String database = setDatabase(projectId);
		
		PreparedStatement stmt = null;
		PreparedStatement casePstmt = null;
		int count = 0;
		try {
			StringBuffer condition = new StringBuffer();
			List<String> caseIds = new ArrayList<String>();
			// Builds "case_id = ? or case_id = ?" with one term per case and collects the ids in
			// the same order for binding.
			for(McmCaseBaseinfo mc:list){
				if(condition.length()>0){
					condition.append(" or ");
				}
				condition.append("case_id = ?");
				caseIds.add(mc.getCaseId());
			}
			
			// Steps are copied in one INSERT ... SELECT on the database side, so step data never
			// passes through Java.
			String stepSql = new StringBuilder().append("insert into ").append(database)
					.append(".mcm_case_log_steps_baseinfo (case_id,case_steps,case_steps_seq,case_expected_result,description,case_fact_result) select case_id,case_steps,case_steps_seq,case_expected_result,description,case_fact_result from ")
					.append(database).append(".mcm_case_steps_baseinfo where (").append(condition).append(")").toString();
			stmt = conn.prepareStatement(stepSql);
			setStrings(stmt, caseIds);
			stmt.execute();
			
			// The log case rows carry logrunId in log_run_baseinfo_id, which links them to the new
			// run-log row.
			String caseSql = new StringBuilder().append("insert into ").append(database)
					.append(".mcm_case_log_baseinfo (log_case_name,log_state,log_run_baseinfo_id,log_case_version,log_case_group_name,log_case_starttime,log_table_name,log_user_name,case_desc,case_error_desc,log_case_id,log_source_id,case_precondition) values (?,?,?,?,?,?,?,?,?,?,?,?,?)")
					.toString();
			casePstmt = conn.prepareStatement(caseSql);
			for(McmCaseBaseinfo mcmCaseBaseinfo:list){
				int i = 1;
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseName());
				casePstmt.setInt(i++, mcmCaseBaseinfo.getCaseState());
				casePstmt.setInt(i++, logrunId);
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseVersion());
				casePstmt.setString(i++, mcmCaseBaseinfo.getGroupName());
				casePstmt.setTimestamp(i++, StringUtil.getNow());
				// The case's demandId is stored as log_table_name.
				casePstmt.setString(i++, mcmCaseBaseinfo.getDemandId());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseUserName());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseDesc());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseErrorDesc());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseId());
				// getCaseSourceId is passed to setInt, so a null source id fails on unboxing.
				casePstmt.setInt(i++, mcmCaseBaseinfo.getCaseSourceId());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCasePrecondition());
				casePstmt.addBatch();
				count++;
				// Batches are sent every 100 rows and the counter restarts; for 250 cases, batches
				// go out after 100 and 200, and the last 50 are sent after the loop.
				if(count % 100 == 0){
					casePstmt.executeBatch();
					count = 0;
				}
			}
			if(count > 0){
				casePstmt.executeBatch();
			}
		} finally{
			// Both statements are closed in the finally block and the connection is left open for
			// the caller.
			closeSession(null, casePstmt, null, null);
			closeSession(null, stmt, null, null);
		}
		
	}

	private void deleteRunFinishedCase(List<McmCaseBaseinfo> list,
			Connection conn, Integer projectId) throws SQLException {
		// Deletes the steps and then the case rows of the listed cases, in chunks of up to 1000
		// ids per statement.
		String database = setDatabase(projectId);
		
		int len;
		String stepSql = new StringBuilder().append("delete from ").append(database).append(".mcm_case_steps_baseinfo where ").toString();
		String caseSql = new StringBuilder().append("delete from ").append(database).append(".mcm_case_baseinfo where ").toString();
		StringBuffer condition = new StringBuffer();
		List<String> caseIds = new ArrayList<String>();
		len = list.size();
		for(int i=0;i<len;i++){
			if(condition.length()>0){
				condition.append(" or ");
			}
			condition.append(" case_id=?");
			caseIds.add(list.get(i).getCaseId());
			// A chunk is flushed at every thousandth id and at the last one: for 2500 cases that
			// is after indexes 999, 1999 and 2499. An empty list runs no statement.
			if((i + 1) % 1000 == 0 || i == len - 1){
				// Steps are deleted before their cases for each chunk, and both statements reuse
				// the same condition and id list.
				executeWithValues(conn, stepSql.concat("(").concat(condition.toString()).concat(")"), caseIds);
				executeWithValues(conn, caseSql.concat("(").concat(condition.toString()).concat(")"), caseIds);
				// The condition and id list are cleared so the next chunk starts with no leftover
				// terms.
				condition.delete(0, condition.length());
				caseIds.clear();
			}
		}
		
	}

	/**
	 * Deletes the run row itself; runEnd calls this after the run's cases have been copied and
	 * deleted.
	 */
	private void deleteRunFinished(String runId,Connection conn, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		
		PreparedStatement pstmt = null;
		try {
			String stepSql = new StringBuilder().append("delete from ").append(database).append(".mcm_run_baseinfo where run_id=?").toString();
			pstmt = conn.prepareStatement(stepSql);
			pstmt.setString(1, runId);
			pstmt.execute();
		} finally{
			closeSession(null, pstmt, null, null);
		}
		
	}
	
	/**
	 * Copies the links between requirements, scenes and source cases into mcm_case_req_scene for
	 * the new run log, reading requirement data in chunks of up to 1000 demand ids.
	 */
	private void copyReqToLogCase(List<McmCaseBaseinfo> list,int logId,int projectId, Connection conn) throws SQLException{
		String database = setDatabase(projectId);
		
		PreparedStatement pstmt = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql;
		int len;
		StringBuffer condition ;
		String tmpSql;
		// Base query: requirements joined to their scenes and to allcase rows through the scene
		// id, within one project; each chunk appends its own table_name OR condition.
		sql = new StringBuffer()
				.append(" select r.rqid,r.name,a.fk_scene_id,a.table_name,a.case_RBT,t.pk_id,scene_Name,a.is_Invalidation")
				.append(new StringBuilder().append(" from ").append(database).append(".requirement r inner join ")
						.append(database)
						.append(".tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id inner join ")
						.append(database)
						.append(".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.project_id =").toString())
				.append(projectId)
				.toString();
		try {
			// projectId and logId are written into the INSERT as literals, so only the seven
			// per-row values are bound in the helper.
			String insertSql = new StringBuilder().append("insert into ").append(database)
					.append(".mcm_case_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,log_run_baseinfo_id) values (")
					.append(projectId).append(",?,?,?,?,?,?,?,").append(logId).append(")").toString();
			pstmt = conn.prepareStatement(insertSql);
			List<String> demandIds = new ArrayList<String>();
			
			condition = new StringBuffer();
			len = list.size();
			for(int i=0;i<len;i++){
				if(condition.length()>0){
					condition.append(" or ");
				}
				condition.append(" a.table_name=?");
				demandIds.add(list.get(i).getDemandId());
				if((i + 1) % 1000 == 0 || i == len - 1){
					tmpSql = sql.toString().concat(" and (").concat(condition.toString()).concat(")");
					// The result set and statement of the previous chunk are closed before the
					// next query is prepared; on the first chunk both are still null.
					closeSession(rset, stmt, null, null);
					stmt = conn.prepareStatement(tmpSql);
					setStrings(stmt, demandIds);
					rset = stmt.executeQuery();
					
					// The overload streams this chunk's rows into the insert batch.
					copyReqToLogCase(pstmt,rset);
					condition.delete(0, condition.length());
					demandIds.clear();
				}
			}
		} finally{
			// The last result set and the insert statement are closed here, and the query
			// statement separately.
			closeSession(rset, pstmt, null, null);
			closeSession(null, stmt, null, null);
		}
	}

	/**
	 * Binds one insert per requirement row and sends a batch after every 100 rows; the final
	 * executeBatch sends the rest, which may be an empty batch.
	 */
	private void copyReqToLogCase(PreparedStatement pstmt,ResultSet rset) throws SQLException {
		int count = 0;
		while(rset.next()){
			// Parameter positions follow the column order of the INSERT: req id, name, table name,
			// RBT, scene id, scene name, invalidation flag.
			pstmt.setInt(1, rset.getInt("rqid"));
			pstmt.setString(2, rset.getString("name"));
			pstmt.setString(3, rset.getString("table_name"));
			pstmt.setString(4, rset.getString("case_RBT"));
			pstmt.setInt(5, rset.getInt("fk_scene_id"));
			pstmt.setString(6, rset.getString("scene_Name"));
			pstmt.setInt(7, rset.getInt("is_Invalidation"));
			pstmt.addBatch();
			count++;
			if(count % 100 == 0){
				pstmt.executeBatch();
			}
		}
		
		pstmt.executeBatch();
		
	}

	private void updateRunCaseState(List<McmCaseBaseinfo> list,
			int projectId,Integer logrunid,Connection conn) throws SQLException {
		// Writes each case's final state back to allset_set for the run's cycle set, grouping the
		// updates by state value.
		String database = setDatabase(projectId);
		
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			String tableName = null;
			// The set table name is looked up through the run-log row created earlier in the same
			// transaction, which is why this step has to run after getLogRunId.
			String sql = new StringBuilder().append("SELECT set_table_name FROM ").append(database)
					.append(".plan_cycle_set where pk_id = (SELECT cycle_set_id FROM ").append(database)
					.append(".mcm_run_log_baseinfo where run_log_id = ").append(logrunid).append(")").toString();
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				tableName = rset.getString(1);
			}
			// Groups demand ids by case state so that one UPDATE per state can cover many cases;
			// states [2, 3, 2] give {2: [d1, d3], 3: [d2]} and two updates.
			Map<Integer,List<String>> stateMap = new HashMap<Integer,List<String>>();
			int len = list.size();
			List<String> ids = null;
			for(int i=0;i<len;i++){
				if(stateMap.containsKey(list.get(i).getCaseState())){
					ids = stateMap.get(list.get(i).getCaseState());
				}else{
					ids = new ArrayList<String>();
					stateMap.put(list.get(i).getCaseState(), ids);
				}
				ids.add(list.get(i).getDemandId());
				
				// Flushes every 1000 cases and at the last one, then clears the map, so each SQL
				// statement holds at most 1000 table-name placeholders.
				if((i + 1) % 1000 == 0 || i == len - 1){
					updateRunCaseState(stateMap, projectId,tableName,conn);
					stateMap.clear();
				}
			}
			
		} finally{
			if(rset != null){
				rset.close();
			}
			if(stmt != null){
				stmt.close();
			}
		}
	}
	
	private void updateSourceCaseState(List<McmCaseBaseinfo> list,
			int projectId,Connection conn) throws SQLException {
		// The returned schema is not kept; the map overload builds the schema name from
		// DefaultSchema.getDatabase instead.
		setDatabase(projectId);
		
		Statement stmt = null;
		try {
			// Same grouping and 1000-case chunking as updateRunCaseState, but the targets are the
			// source rows in allcase.
			Map<Integer,List<String>> stateMap = new HashMap<Integer,List<String>>();
			int len = list.size();
			List<String> ids = null;
			for(int i=0;i<len;i++){
				if(stateMap.containsKey(list.get(i).getCaseState())){
					ids = stateMap.get(list.get(i).getCaseState());
				}else{
					ids = new ArrayList<String>();
					stateMap.put(list.get(i).getCaseState(), ids);
				}
				ids.add(list.get(i).getDemandId());
				
				if((i + 1) % 1000 == 0 || i == len - 1){
					updateSourceCaseState(stateMap, projectId,conn);
					stateMap.clear();
				}
			}
			
		} finally{
			if(stmt != null){
				stmt.close();
			}
		}
	}
	
	

	/**
	 * Runs one UPDATE per state value in the map, setting run_state for all allcase rows whose
	 * table_name is in that state's list.
	 */
	private void updateSourceCaseState(Map<Integer, List<String>> stateMap,
			Integer projectId, Connection conn) throws SQLException {
		Iterator iter = stateMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer,List<String>> entry = (Map.Entry<Integer,List<String>>) iter.next();
			// The state and project id are appended as literals; only the table names are bound,
			// through placeholders built by orCondition.
			String tmpSql = new StringBuilder().append("update ").append(DefaultSchema.getDatabase(projectId)).append(".allcase set run_state = ").append(entry.getKey()).append(" where project_Id =").append(projectId).append(" and (")
					.append(orCondition("table_name = ?", entry.getValue().size())).append(")").toString();
			executeWithValues(conn, tmpSql, entry.getValue());
		}
	}

	/**
	 * Like updateSourceCaseState, but updates allset_set and also requires set_name to equal the
	 * run's set table name.
	 */
	private void updateRunCaseState(Map<Integer, List<String>> stateMap,
			Integer projectId,String tableName, Connection conn) throws SQLException {
		Iterator iter = stateMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer,List<String>> entry = (Map.Entry<Integer,List<String>>) iter.next();
			String tmpSql = new StringBuilder().append("update ").append(DefaultSchema.getDatabase(projectId)).append(".allset_set set case_state = ").append(entry.getKey()).append(" where project_Id =").append(projectId).append(" and (")
					.append(orCondition("table_name = ?", entry.getValue().size())).append(") and set_name = ?").toString();
			// The list is copied before the set name is appended so that the map's own list is not
			// changed; the set name binds to the final placeholder.
			List<String> values = new ArrayList<String>(entry.getValue());
			values.add(tableName);
			executeWithValues(conn, tmpSql, values);
		}
		
	}

	/**
	 * Repeats a condition term count times, joined by " or "; ("table_name = ?", 3) gives three
	 * terms with two ors, and a count of 0 gives an empty string.
	 */
	private static String orCondition(String term, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(" or ");
			}
			sb.append(term);
		}
		return sb.toString();
	}

	/**
	 * Binds the values as strings from index 1 in list order; the number of values must match the
	 * placeholders in the statement.
	 */
	private static void setStrings(PreparedStatement pstmt, List<String> values) throws SQLException {
		int i = 1;
		for (String value : values) {
			pstmt.setString(i++, value);
		}
	}

	/**
	 * Prepares, binds and runs one statement, then closes it even when execution fails; the
	 * connection stays open.
	 */
	private void executeWithValues(Connection conn, String sql, List<String> values) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			setStrings(pstmt, values);
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Ends a run as one transaction on one connection; every helper below uses that connection,
	 * and any SQLException rolls all of it back.
	 */
	@Override
	public void runEnd(List<McmCaseBaseinfo> list,
			McmRunBaseinfo mcmRunBaseinfo, int projectId, String userName) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			int[] runState;
			McmRunLogBaseinfo mcmRunLogBaseinfo;
			Integer logrunid;
			long startTime = 0,endTime = 0;
			startTime  = System.currentTimeMillis();
			// State counts must be read first, while the run's cases still exist;
			// deleteRunFinishedCase removes them later in this method.
			runState = getRunStateByRunId(mcmRunBaseinfo.getRunId(),conn,projectId);
			mcmRunLogBaseinfo = getRunLogBaseInfo(mcmRunBaseinfo,userName,projectId,runState);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("获取运行信息："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			// The log row is inserted before any copy step because the copies and
			// updateRunCaseState refer to its generated id.
			logrunid = getLogRunId(mcmRunLogBaseinfo,conn,projectId);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("插入运行日记记录："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			// Case and step data is copied to the log tables before deleteRunFinishedCase removes
			// the originals.
			copyRunCaseToLogCase(list,logrunid,conn,projectId);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("复制用例到运行日志："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			copyReqToLogCase(list, logrunid,projectId,conn);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("拷贝需求与用例的关系："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			// Needs the run-log row from getLogRunId to find the set table name.
			updateRunCaseState(list,projectId,logrunid,conn);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("修改测试集关联用例状态："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			updateSourceCaseState(list,projectId,conn);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("修改原始用例状态："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			// The cycle set is found through the run row, so this has to run before
			// deleteRunFinished deletes that row.
			upPlanCycleSet(mcmRunBaseinfo.getRunId(),projectId,conn);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("修改轮次绑定："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			deleteRunFinishedCase(list,conn,projectId);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("结束运行用例："+ endTime +"ms");
			
			startTime  = System.currentTimeMillis();
			deleteRunFinished(mcmRunBaseinfo.getRunId(),conn,projectId);
			endTime = (System.currentTimeMillis()-startTime);
			log.info("删除运行记录信息："+ endTime +"ms");
			
			// Nothing is committed until every step above has succeeded.
			conn.commit();
		} catch (SQLException e) {
			// conn is still null if openSession or connection() throws, and then this call raises
			// a NullPointerException in place of the original error.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	
}
