/*
 * Reads and writes manual-test run data in a per-project schema, whose name comes from
 * setDatabase(projectId) and is put before every table name. Some methods work on a Connection the
 * caller passes in and leave commit to the caller. Others open their own Hibernate session, turn
 * auto-commit off and commit. The findBy methods run native SQL through Hibernate and map rows to
 * McmRunLogBaseinfo. runEnd chains the connection-taking helpers into one transaction that counts
 * case states, writes a log run, copies cases, steps and requirement links into log tables, pushes
 * states back to the source tables, marks the cycle set finished, and then deletes the live run
 * rows.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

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
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * openSession, closeSession and setDatabase are called unqualified and are not defined here, so
 * they come from UserInfoDAO or its ancestors. Each public method receives projectId so it can
 * build the schema prefix itself.
 */
public class RunListDAO extends UserInfoDAO implements IRunListDAO {
	
	/**
	 * Catch blocks log only e.getMessage() before rethrowing, so the stack trace reaches the log
	 * only through whoever catches the rethrown exception.
	 */
	Logger log = Logger.getLogger(RunListDAO.class);
	
	/**
	 * Rebuilds the steps of every case whose demand_id equals caseTableName. It deletes their old
	 * steps, resets them to state 0 with the new precondition, and then inserts each ManualCase as
	 * a step for every one of those cases. With 2 cases and 3 manual steps it queues 6 inserts,
	 * and each case gets sequence numbers 1, 2 and 3. Everything runs on the caller's conn and is
	 * not committed here.
	 */
	public void addMcmCaseStepsBaseinfo(Connection conn, List<ManualCase> manualCases, String caseTableName, String casePrecondition, Integer projectId) throws SQLException {
		
		String database = setDatabase(projectId);
		
		// 根据用例表名查询用例基本信息集合
		List<McmCaseBaseinfo> mcmCaseBaseinfoList = getMcmCaseBaseinfo(conn, caseTableName, projectId);
		// 删除用例步骤
		delMcmCaseStepsBaseInfo(conn, mcmCaseBaseinfoList, projectId);
		// 更新用例状态为未执行
		upCaseRunState(conn, mcmCaseBaseinfoList, casePrecondition, projectId);
		
		PreparedStatement pstmt = null;
		
		String sql = "insert into "+database+".mcm_case_steps_baseinfo (CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,case_expected_result) values(?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			
			// This check comes after the delete and the state reset have already executed, so a
			// null list leaves the matched cases with no steps at all.
			if(manualCases == null) return;
			
			for(int i=0; i<mcmCaseBaseinfoList.size(); i++) {
				
				McmCaseBaseinfo mcmCaseBaseinfo = mcmCaseBaseinfoList.get(i);
				for(int j=0; j<manualCases.size(); j++) {
					
					ManualCase mc = manualCases.get(j);
					pstmt.setString(1, mcmCaseBaseinfo.getCaseId());
					pstmt.setString(2, mc.getStep());
					// The step sequence is the 1-based position in manualCases, so it is the same
					// for every case and restarts at 1 for each case.
					pstmt.setInt(3, j+1);
					pstmt.setString(4, mc.getExpectedResult());
					
					pstmt.addBatch();
				}
			}
			
			// All rows go in one batch with no intermediate flush. An empty case list or an empty
			// step list executes an empty batch.
			pstmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Sets CASE_STATE to 0 and writes the same precondition text on every listed case id, batched
	 * on the caller's connection. Only getCaseId is read from each element.
	 */
	public void upCaseRunState(Connection conn, List<McmCaseBaseinfo> mcmCaseBaseinfoList, String casePrecondition, Integer projectId) throws SQLException {
		
		String database = setDatabase(projectId);
		
		PreparedStatement pstmt = null;
		
		String sql = "update " + database + ".mcm_case_baseinfo set CASE_STATE = 0, case_precondition = ? where CASE_ID = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			for(int i=0; i<mcmCaseBaseinfoList.size(); i++) {
				McmCaseBaseinfo mcmCaseBaseinfo = mcmCaseBaseinfoList.get(i);
				pstmt.setString(1, casePrecondition);
				pstmt.setString(2,mcmCaseBaseinfo.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
		
	}
	
	/**
	 * Queues one delete per case id against the steps table and sends them as a single batch on
	 * the caller's connection.
	 */
	public void delMcmCaseStepsBaseInfo(Connection conn, List<McmCaseBaseinfo> mcmCaseBaseinfoList, Integer projectId) throws SQLException {
	
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		
		String sql = "delete from " + database + ".mcm_case_steps_baseinfo where CASE_ID = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			for(McmCaseBaseinfo mcmCaseInfo : mcmCaseBaseinfoList) {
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
	 * Matches the demand_id column against caseTableName and fills only caseId on each result. It
	 * returns an empty list when nothing matches and never returns null.
	 */
	public List<McmCaseBaseinfo> getMcmCaseBaseinfo(Connection conn, String caseTableName, Integer projectId) throws SQLException {
		
		String database = setDatabase(projectId);
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<McmCaseBaseinfo> mcmCaseBaseinfoList = new ArrayList<McmCaseBaseinfo>();
		
		String sql = "SELECT case_id FROM " + database + ".mcm_case_baseinfo where demand_id = ? ";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseTableName);
			rs = pstmt.executeQuery();
			
			McmCaseBaseinfo mcmCaseBaseinfo = null;
			while(rs.next()) {
				mcmCaseBaseinfo = new McmCaseBaseinfo();
				mcmCaseBaseinfo.setCaseId(rs.getString("case_id"));
				mcmCaseBaseinfoList.add(mcmCaseBaseinfo);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
		return mcmCaseBaseinfoList;
	}

	/**
	 * 批量修改用例执行人：type为0时设置执行人，type为1时清空执行人
	 */
	public void changeOwner(List<McmCaseBaseinfo> list, int type, Integer projectId, String runId) throws SQLException {
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		// Commit happens only after all batches. A type other than 0 or 1 prepares nothing, but
		// the empty transaction is still committed.
		try {
			int count = 0;

			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);

			if(type == 0) {
				String sql = "update " + database + ".mcm_case_baseinfo  set case_user_name =? where case_Id = ?";
				pstmt = conn.prepareStatement(sql);
				for(McmCaseBaseinfo caseInfo : list) {
					pstmt.setString(1, caseInfo.getCaseUserName());
					pstmt.setString(2, caseInfo.getCaseId());
					pstmt.addBatch();
					count++;
					// Flushes every 50 queued rows to bound the batch size. With 120 cases this
					// sends 50, 50 and then the last 20 through the final executeBatch.
					if(count % 50 == 0) {
						pstmt.executeBatch();
					}
				}
				// Sends the remainder. When the count is an exact multiple of 50, this executes an
				// empty batch.
				pstmt.executeBatch();
			} else if(type == 1) {
				String sql = "update " + database + ".mcm_case_baseinfo  set case_user_name = null where case_Id = ?";
				pstmt = conn.prepareStatement(sql);
				for(McmCaseBaseinfo caseInfo : list) {
					pstmt.setString(1, caseInfo.getCaseId());
					pstmt.addBatch();
					count++;
					if(count % 50 == 0) {
						pstmt.executeBatch();
					}
				}
				// Same remainder flush as the type 0 branch. The count variable is declared once
				// before the branches, so each call flushes on its own 50-row boundaries.
				pstmt.executeBatch();
			}

			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Description:更新用例步骤表实际结果
	 */ 
	public void upMcmCaseStepsBaseinfo(List<McmCaseStepsBaseinfo> mcmCaseStepsList, Integer projectId) throws SQLException {
		// Writes the actual result and description of each step, keyed by STEPS_ID, as one batch
		// in its own transaction. getStepsId is bound with setInt, so each step needs a non-null
		// id.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "update " + database + ".mcm_case_steps_baseinfo  set case_fact_result =?,description=? where STEPS_ID = ?";
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			for(McmCaseStepsBaseinfo stepInfo : mcmCaseStepsList) {
				pstmt.setString(1, stepInfo.getCaseFactResult());
				pstmt.setString(2, stepInfo.getDescription());
				pstmt.setInt(3, stepInfo.getStepsId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Description:查询任务各用例状态数量
	 * @return int[] case_state=0(未执行用例)的数量及case_state=2(成功用例)的数量和case_state=3(失败)的数量
	 */ 
	public int[] getRunInfo(String runId, Integer projectId) throws SQLException {
		// Counts cases per state for one group_run_id through GROUP BY. The result is [state 0,
		// state 2, state 3]. Any other state, such as 1, is dropped, and states with no rows stay
		// 0.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int[] caseInfo = new int[3];
		String sql = "SELECT case_state,count(case_state) FROM "+database+".mcm_case_baseinfo where group_run_id =? group by case_state";
		try {
			session=openSession();
			conn=session.connection();
			pstmt= conn.prepareStatement(sql);
			pstmt.setString(1,runId);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				// Each row carries one distinct state, so at most one of these three checks
				// matches per row.
				if(rset.getInt(1) == 0) {
					caseInfo[0] = rset.getInt(2);
				}
				if(rset.getInt(1) == 2) {
					caseInfo[1] = rset.getInt(2);
				}
				if(rset.getInt(1) == 3) {
					caseInfo[2] = rset.getInt(2);
				}
			}
			conn.commit();
		} catch(SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return caseInfo;
	}
	/**
	 * Description:查询各任务的用例状态数量
	 * param: projectId, sb:查询条件
	 * @return 任务id与数组的map，数组依次为case_state=0(未执行用例)、case_state=2(成功用例)和case_state=3(失败)的数量
	 */
	public Map<String, Integer[]> getAllRunInfo(Integer projectId, String sb) throws SQLException {
		// sb is appended as raw SQL after " where ", and an empty sb selects every case in the
		// schema. Counting happens in Java, one row per case. For example, rows (R1,0), (R1,2),
		// (R2,3) give R1 -> [1,1,0] and R2 -> [0,0,1].
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String, Integer[]> cMap = new HashMap<String, Integer[]>();
		Integer[] caseInfo = null;
		String sql = "SELECT group_run_id,case_state FROM "+database+".mcm_case_baseinfo";
		// The condition text is not escaped or parameterised, so it must already be complete,
		// valid SQL.
		if(sb.length() > 0) {
			sql = sql.concat(" where ").concat(sb);
		}
		try {
			session=openSession();
			conn=session.connection();
			pstmt= conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				caseInfo = cMap.get(rset.getString(1));
				// The first row for a run creates a zeroed array. Integer[] elements start as
				// null, so the ++ below would otherwise fail on unboxing.
				if(caseInfo == null) {
					caseInfo = new Integer[3];
					caseInfo[0] = 0;
					caseInfo[1] = 0;
					caseInfo[2] = 0;
					// The map holds a reference to the array, so later increments through caseInfo
					// update the stored counts without another put.
					cMap.put(rset.getString(1), caseInfo);	
				}
				if(rset.getInt(2) == 0) {
					caseInfo[0]++;
				}
				if(rset.getInt(2) == 2) {
					caseInfo[1]++;
				}
				if(rset.getInt(2) == 3) {
					caseInfo[2]++;
				}
			}
			conn.commit();
		} catch(SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return cMap;
	}
	
	/**
	 * Description:构建主键与周期的map
	 */
	public Map<Integer,String[]> getCycleNameMap(List<Integer> cycleSetIdList, Integer projectId) throws SQLException {
		// Maps each plan_cycle_set pk_id to the string array [set id, cycle id, cycle name], with
		// the cycle name coming from the joined plan_cycle row. Set ids with no matching row are
		// simply absent from the map.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<Integer,String[]> cMap = new HashMap<Integer,String[]>(cycleSetIdList.size());
		// Returning early avoids running a query that ends in "where " with no condition.
		if(cycleSetIdList==null||cycleSetIdList.size()==0){
			return cMap;
		}
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT pcs.pk_id,pc.pk_id,pc.name FROM "+database+".plan_cycle pc inner join "+database+".plan_cycle_set pcs ")
			.append("on pc.pk_id = pcs.cycle_id where ");
			int i = 0;
			for (Integer pkId : cycleSetIdList) {
				// i only flips from 0 to 1, so " or" goes before every id except the first. For
				// ids [4, 9] the clause reads " pcs.pk_id=4 or pcs.pk_id=9".
				if(i>0) {
					sql.append(" or");
				} else {
					i++;
				}
				// The ids are Integer values, so the numbers are concatenated as literals instead
				// of being bound.
				sql.append(" pcs.pk_id=").append(pkId);
			}
			log.debug(sql.toString());
			session=openSession();
			conn=session.connection();
			pstmt= conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while(rset.next()) {
				String[] cycles = {rset.getString(1),rset.getString(2),rset.getString(3)};
				cMap.put(rset.getInt(1), cycles);
			}
		}catch(SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return cMap;
	}
	
	/**
	 * Description:根据fileId查询用例附件信息
	 * param: fileId
	 * @return McmCaseFile
	 */
	public McmCaseFile getMcmCaseFileById(Integer fileId, Integer projectId) throws SQLException {
		// Returns null when no row has this file_id, and otherwise the first row with all four
		// columns copied.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		McmCaseFile mcmCaseFile = null;
		String sql = "select case_id,file_id,file_str,server_str from "+database+".mcm_case_file where file_id = ?";
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, fileId);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				mcmCaseFile = new McmCaseFile();
				mcmCaseFile.setCaseId(rs.getString("case_id"));
				mcmCaseFile.setFileId(rs.getInt("file_id"));
				mcmCaseFile.setFileStr(rs.getString("file_str"));
				mcmCaseFile.setServerStr(rs.getString("server_str"));
			}
			conn.commit();
		} catch(SQLException e) {
			// Rolls back the read-only transaction started by setAutoCommit(false) before the
			// exception is logged and rethrown.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
		return mcmCaseFile;
	}
	
	/**
	 * Description:增加mcmCaseFile
	 * param: McmCaseFile
	 */
	public void addMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId) throws SQLException {
		// Inserts a file row and writes the generated file_id back into the caller's mcmCaseFile,
		// so the caller can read getFileId() afterwards. The id is left unchanged if the driver
		// returns no key.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "insert into "+database+".mcm_case_file (case_id,file_str,server_str) values (?,?,?)";
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, mcmCaseFile.getCaseId());
			pstmt.setString(2, mcmCaseFile.getFileStr());
			pstmt.setString(3, mcmCaseFile.getServerStr());
			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();
			if(rs.next()) {
				mcmCaseFile.setFileId(rs.getInt(1));
			}
			conn.commit();
		} catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Description:更新附件结果说明信息
	 * param: mcmCaseFile
	 */ 
	public void upMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId) throws SQLException {
		// Replaces file_str and server_str of the row with this file_id and commits. The case_id
		// column is not changed.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "update "+database+".mcm_case_file set file_str = ?, server_str = ? where file_id = ?";
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseFile.getFileStr());
			pstmt.setString(2, mcmCaseFile.getServerStr());
			pstmt.setInt(3, mcmCaseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		} catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Description:删除mcmCaseFile
	 * param: mcmCaseFile
	 */
	public void delMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId) throws SQLException {
		// Deletes by the object's file_id only. None of the other fields are read.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "delete from "+database+".mcm_case_file where file_id = ?";
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		} catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Description:随用例状态的改变更新用例的状态，更新原始的用例状态，和计划对象的用例状态
	 * param: mcmCaseBaseInfo, projectId
	 */
	public void upCaseRunState(McmCaseBaseinfo mcmCaseBaseInfo, Integer projectId) throws SQLException {
		// Propagates one case's state to two tables in one transaction. First it resolves the set
		// table name through the run's cycle_set_id. Then it updates allset_set, where TABLE_NAME
		// is matched against the case's demand id and set_name against that looked-up name.
		// Finally it updates allcase.run_state for the same demand id.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			
			String tableName = "";
			String sql = "SELECT set_table_name FROM "+database+".plan_cycle_set where pk_id = (SELECT cycle_set_id FROM "+database+".mcm_run_baseinfo where run_id = ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseBaseInfo.getGroupRunId());
			rset = pstmt.executeQuery();
			
			// With no matching run or cycle set, tableName stays "", and the allset_set update
			// then matches set_name = "".
			if(rset.next()) {
				tableName = rset.getString(1);
			}
			// 更新计划对象中case的表
			sql = "update "+database+".allset_set set case_state = ? where PROJECT_ID = ? and TABLE_NAME = ? and set_name = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
			pstmt.setInt(2, projectId);
			pstmt.setString(3, mcmCaseBaseInfo.getDemandId());
			pstmt.setString(4, tableName);
			pstmt.executeUpdate();
			// 更新原始的用例
			sql = "update "+database+".allcase set run_state = ? where PROJECT_ID = ? and TABLE_NAME = ?";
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
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Description:随用例状态的改变更新用例的状态，更新原始的用例状态，和计划对象的用例状态
	 * param: List<McmCaseBaseinfo> mcmCaseList, projectId, caseState
	 */ 
	public void batchUpCaseRunState(List<McmCaseBaseinfo> mcmCaseList, Integer projectId, int caseState) throws SQLException {
		// Applies one caseState to every listed case in allset_set and allcase. The set table name
		// is looked up only from the first element's group run id, so the list must be non-empty
		// and all of its cases are treated as belonging to that run.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			
			String tableName = "";
			String sql = "SELECT set_table_name FROM "+database+".plan_cycle_set where pk_id = (SELECT cycle_set_id FROM "+database+".mcm_run_baseinfo where run_id = ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseList.get(0).getGroupRunId());
			rset = pstmt.executeQuery();
			if(rset.next()) {
				tableName = rset.getString(1);
			}
			// 更新计划对象中case的表
			sql = "update "+database+".allset_set set case_state = ? where PROJECT_ID = ? and TABLE_NAME = ? and set_name = ?";
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < mcmCaseList.size(); i++) {
				pstmt.setInt(1, caseState);
				pstmt.setInt(2, projectId);
				pstmt.setString(3, mcmCaseList.get(i).getDemandId());
				pstmt.setString(4, tableName);
				pstmt.addBatch();
				// The test also fires at i = 0, so the first flush sends a single row. With 250
				// cases the flushes carry 1, 100 and 100 rows, and the final executeBatch sends
				// the last 49.
				if(i%100==0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			// 更新原始的用例
			sql = "update "+database+".allcase set run_state = ? where PROJECT_ID = ? and TABLE_NAME = ?";
			pstmt = conn.prepareStatement(sql);
			for(int x = 0; x < mcmCaseList.size(); x++) {
				pstmt.setInt(1, caseState);
				pstmt.setInt(2, projectId);
				pstmt.setString(3, mcmCaseList.get(x).getDemandId());
				pstmt.addBatch();
				// Same flush pattern as the first loop, with the index x restarting at 0 for the
				// allcase updates.
				if(x%100==0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Description:更新计划运行状态为运行完成
	 * param: projectId，mcmRunBaseinfo
	 */
	public void upPlanCycleSet(McmRunBaseinfo mcmRunBaseinfo, Integer projectId) throws SQLException {
		// Runs the connection-taking overload inside its own session and transaction, committing
		// on success and rolling back on failure.
		Session session=null;
		Connection conn = null;
		try {
			session=openSession();
			conn=session.connection();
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
	
	/**
	 * Description:更新计划运行状态为运行完成
	 * param: runId，projectId，conn
	 */
	public void upPlanCycleSet(String runId, Integer projectId, Connection conn) throws SQLException {
		// Sets Cycle_state to 2 on the cycle set that the run points to. The run and the cycle set
		// must both belong to projectId, which is bound twice: once for RUN_PROJECT_ID and once
		// for project_Id.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		String sql = "update "+database+".plan_cycle_set set Cycle_state = ? ";
		sql = sql + "where pk_id = (select CYCLE_SET_ID from "+database+".mcm_run_baseinfo where RUN_ID = ? and RUN_PROJECT_ID = ?) and project_Id  = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, 2);
			pstmt.setString(2, runId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			// Rolls back the caller's connection, which also undoes any earlier uncommitted work
			// the caller did on it, such as the steps of runEnd.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			// Only the statement is handed to closeSession, with null for the connection and
			// session, so the caller's connection is left for the caller to commit.
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 查询log任务
	 */
	@SuppressWarnings("unchecked")
	public List<McmRunLogBaseinfo> findByProperty(Integer projectId, Integer firstResult, Integer maxResults, Map<String, String> conditionMap) {
		// Pages log runs of one cycle through Hibernate native SQL with 0-based positional
		// parameters. The cycleId entry is always bound as a String at index 0 and projectId at
		// index 1. The optional filters follow, and i tracks the next free index.
		String database = setDatabase(projectId);
		try {
			StringBuffer queryString = 
				new StringBuffer().append("select ").append("* from "+database+".mcm_run_log_baseinfo as model ")
								  .append("inner join "+database+".plan_cycle_set pcs on model.cycle_set_id = pcs.pk_id")
								  .append(" where pcs.cycle_id = ?").append(" and model.project_id = ?");
			// The append order here must match the binding order below; otherwise values land in
			// the wrong placeholders.
			if(conditionMap.containsKey("exector")) queryString.append(" and model.RUN_OWNER_UNAME like ?");
			if(conditionMap.containsKey("startDate")) queryString.append(" and model.RUN_STARTTIME > ?");
			if(conditionMap.containsKey("endDate")) queryString.append(" and model.RUN_STARTTIME < ?");			                     
			queryString.append(" order by model.RUN_STARTTIME desc");
			Session session = openSession();
			Query queryObject = session.createSQLQuery(queryString.toString()).addEntity(McmRunLogBaseinfo.class);						
			queryObject.setParameter(0, conditionMap.get("cycleId"));
			queryObject.setParameter(1, projectId);
			int i = 2;
			if(conditionMap.containsKey("exector")) queryObject.setParameter(i++, "%"+conditionMap.get("exector")+"%");
			if(conditionMap.containsKey("startDate")) queryObject.setString(i++, conditionMap.get("startDate"));
			// Appending " 23:59:59" makes the end date cover its whole day, while the start date
			// is a strict "after" bound.
			if(conditionMap.containsKey("endDate")) queryObject.setString(i++, conditionMap.get("endDate").concat(" 23:59:59"));
			// setFirstResult and setMaxResults make Hibernate apply paging to the native query,
			// and the result is ordered newest start time first.
			queryObject.setFirstResult(firstResult);
			queryObject.setMaxResults(maxResults);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}
	
	/**
	 * 根据条件查询log任务
	 */
	@SuppressWarnings("unchecked")
	public List<McmRunLogBaseinfo> findByPropertyByField(Integer projectId, Integer firstResult, Integer maxResults,
			Map<String, String> conditionMap,String condition) {
		// Works like findByProperty, but condition is raw SQL appended right after the cycle
		// filter, and projectId comes first at index 0. condition must not contain positional
		// placeholders, since the indexes bound below assume none.
		String database = setDatabase(projectId);
		try {
			StringBuffer queryString = new StringBuffer().append("select ").append("* from "+database+".mcm_run_log_baseinfo as model ")
								  .append("inner join "+database+".plan_cycle_set p on model.cycle_set_id = p.pk_id ")
								  .append("where model.project_id = ? and p.cycle_id = ? ").append(condition);
			if(conditionMap.containsKey("exector")) queryString.append(" and model.RUN_OWNER_UNAME like ?");
			if(conditionMap.containsKey("startDate")) queryString.append(" and model.RUN_STARTTIME > ?");
			if(conditionMap.containsKey("endDate")) queryString.append(" and model.RUN_STARTTIME < ?");			                     
			queryString.append(" order by model.RUN_STARTTIME desc");
			Session session = openSession();
			Query queryObject = session.createSQLQuery(queryString.toString()).addEntity(McmRunLogBaseinfo.class);						

			queryObject.setParameter(0, projectId);
			int i = 1;
			// The p.cycle_id placeholder is bound only when conditionMap has cycleId, so callers
			// need to supply that key. Its value is parsed with Integer.parseInt, so non-numeric
			// text throws NumberFormatException.
			if(conditionMap.containsKey("cycleId")) queryObject.setInteger(i++, Integer.parseInt(conditionMap.get("cycleId")));
			if(conditionMap.containsKey("exector")) queryObject.setParameter(i++, "%"+conditionMap.get("exector")+"%");
			if(conditionMap.containsKey("startDate")) queryObject.setString(i++, conditionMap.get("startDate"));
			if(conditionMap.containsKey("endDate")) queryObject.setString(i++, conditionMap.get("endDate").concat(" 23:59:59"));
			queryObject.setFirstResult(firstResult);
			queryObject.setMaxResults(maxResults);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	
	/**
	 * 查询log任务总数
	 * @param projectId
	 * @param conditionMap
	 * @param field_condition
	 * @return
	 * @throws SQLException
	 */
	public int countMcmRunLogBaseinfo(int projectId, Map<String, String> conditionMap,String field_condition) throws SQLException {
		// Counts the rows that findByPropertyByField would page over, using the same join, raw
		// condition and optional filters. JDBC indexes are 1-based here, so projectId is 1 and i
		// starts at 2. Keep the two methods in step so page totals match the page contents.
		String database = setDatabase(projectId);
		int count = 0;
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			StringBuffer queryString = new StringBuffer().append("select ").append("count(RUN_LOG_ID) " +
									"from "+database+".mcm_run_log_baseinfo m inner join "+database+"" +
									".plan_cycle_set p on m.cycle_set_id = p.pk_id ").append("where m.project_id = ? and p.cycle_id = ? ").append(field_condition);
			if(conditionMap.containsKey("exector")) queryString.append(" and m.run_owner_uname like ?");
			if(conditionMap.containsKey("startDate")) queryString.append(" and m.run_starttime > ?");
			if(conditionMap.containsKey("endDate")) queryString.append(" and m.run_starttime < ?");
			pstmt = conn.prepareStatement(queryString.toString());
			pstmt.setInt(1, projectId);
			int i = 2;
			if(conditionMap.containsKey("cycleId")) pstmt.setInt(i++, Integer.parseInt(conditionMap.get("cycleId")));
			if(conditionMap.containsKey("exector")) pstmt.setString(i++, "%"+conditionMap.get("exector")+"%");
			if(conditionMap.containsKey("startDate")) pstmt.setString(i++, conditionMap.get("startDate"));
			if(conditionMap.containsKey("endDate")) pstmt.setString(i++, conditionMap.get("endDate").concat(" 23:59:59"));
			rs = pstmt.executeQuery();
			// A count query always returns one row, so count takes the total and stays 0 only when
			// nothing matches.
			if(rs.next()) count = rs.getInt(1);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
		return count;
	}
	

	/**
	 * 根据projectid查询出真实计划的runlist
	 */
	public List<McmRunBaseinfo> findByRunProjectId(Integer projectId, Integer firstResult, Integer maxResult) throws SQLException {
		// Returns every run of the project, newest RUN_ADD_TIME first. projectId is an Integer
		// concatenated as a literal rather than bound.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from ")
			   .append(database+".mcm_run_baseinfo as m where run_project_id=").append(projectId);
			sql.append(" order by RUN_ADD_TIME desc");
			
			session=openSession();
			conn=session.connection();
			pstmt= conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while(rset.next()) {
				McmRunBaseinfo mc = new McmRunBaseinfo();
				mc.setRunId(rset.getString("run_id"));
				mc.setRunName(rset.getString("run_name"));
				mc.setPlanRunName(rset.getString("plan_run_name"));
				// getDate returns a java.sql.Date, which is what setRunAddTime receives.
				mc.setRunAddTime(rset.getDate("run_add_time"));
				mc.setPlanState(rset.getInt("plan_state"));
				mc.setRunDesc(rset.getString("run_desc"));
				mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				list.add(mc);
			}
			log.info(sql.toString());
		}catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	

	/**
	 * 根据projectid及查询条件查询出真实计划的runlist
	 */
	public List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer projectId, String runName, String setName,
			String date, String runState, String condition) throws SQLException {
		// Builds a run query with optional filters, and each empty-string argument skips its
		// filter. The LIKE and date values go into params in the order their placeholders are
		// appended. For example, runName "login" plus date D gives ["%login%", "D", "D 23:59:59"],
		// bound to indexes 1 to 3.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		// 按顺序绑定到sql中的占位符
		List<String> params = new ArrayList<String>();
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id,run_perform_uname from ")
			.append(database+".mcm_run_baseinfo as m where run_project_id=").append(projectId);
			if(!"".equals(runName)) {
				sql.append(" and run_name like ?");
				params.add("%"+runName+"%");
			}
			if(!"".equals(setName)) {
				sql.append(" and plan_run_name like ?");
				params.add("%"+setName+"%");
			}
			if(!"".equals(date)) {
				// Both bounds are strict, so this matches runs added after the value of date and
				// before 23:59:59 of that day.
				sql.append(" and (run_add_time > ? and run_add_time < ?)");
				params.add(String.valueOf(date));
				params.add(date.concat(" 23:59:59"));
			}
			if(!"".equals(runState)) {
				// runState is parsed to an int and inlined. Non-numeric text throws
				// NumberFormatException before any session is opened.
				sql.append(" and plan_state = ").append(Integer.parseInt(runState));
			}
			if(condition.length()>0) {
				// condition is raw SQL, wrapped in parentheses so that an OR inside it cannot
				// escape the preceding AND filters.
				sql.append(" and (").append(condition).append(")");
			}
			session=openSession();
			conn=session.connection();
			pstmt= conn.prepareStatement(sql.toString());
			for(int i=0; i<params.size(); i++) {
				pstmt.setString(i+1, params.get(i));
			}
			rset = pstmt.executeQuery();
			while(rset.next()) {
				McmRunBaseinfo mc = new McmRunBaseinfo();
				mc.setRunId(rset.getString("run_id"));
				mc.setRunName(rset.getString("run_name"));
				mc.setPlanRunName(rset.getString("plan_run_name"));
				mc.setRunAddTime(rset.getDate("run_add_time"));
				mc.setPlanState(rset.getInt("plan_state"));
				mc.setRunDesc(rset.getString("run_desc"));
				mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				mc.setRunPerformUname(rset.getString("run_perform_uname"));
				list.add(mc);
			}
			log.info(sql.toString());
		}catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 查询项目下的任务总数
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public int countMcmRunBaseinfo(int projectId) throws SQLException {
		// Returns the number of runs stored for the project. It runs a read-only query inside its
		// own transaction and commits it.
		String database = setDatabase(projectId);
		int count = 0;
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String queryString = "select count(RUN_ID) from "+database+".mcm_run_baseinfo where RUN_PROJECT_ID = ?";
			pstmt = conn.prepareStatement(queryString);
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			if(rs.next()) count = rs.getInt(1);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
		return count;
	}
	

	/**
	 * 根据任务的runid得到任务执行结果
	 */
	public int[] getRunStateByRunId(String runId, Connection conn, Integer projectId) throws SQLException {
		// Same state buckets as getRunInfo, [state 0, state 2, state 3], but on the caller's
		// connection. There is no catch, so an SQLException propagates to runEnd, which rolls
		// back. The result set and statement are closed in finally.
		String database = setDatabase(projectId);
		PreparedStatement stmt=null;
		ResultSet rset=null;
		int[] runState = new int[3];
		try {
			String sql = "select count(*) num,case_state from "+database+".mcm_case_baseinfo where GROUP_RUN_ID=? group by case_state";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, runId);
			rset = stmt.executeQuery();
			while(rset.next()) {
				switch(rset.getInt("case_state")) {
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
		} finally {
			if(rset!=null) rset.close();
			if(stmt!=null) stmt.close();
		}
		return runState;
	}

	/**
	 * Builds the log record in memory without touching the database. runState must hold at least
	 * three entries in the order [not executed, success, fail], as getRunStateByRunId returns
	 * them.
	 */
	public McmRunLogBaseinfo getRunLogBaseInfo(McmRunBaseinfo mcmRunBaseinfo, String userName, int projectId, int[] runState){
		McmRunLogBaseinfo mcmRunLogBaseinfo = new McmRunLogBaseinfo();
		mcmRunLogBaseinfo.setRunFailNum(runState[2]);
		mcmRunLogBaseinfo.setRunLogState(mcmRunBaseinfo.getPlanState());
		mcmRunLogBaseinfo.setRunName(mcmRunBaseinfo.getRunName());
		mcmRunLogBaseinfo.setRunNotexecNum(runState[0]);
		mcmRunLogBaseinfo.setRunOwnerUname(userName);
		mcmRunLogBaseinfo.setRunPlanName(mcmRunBaseinfo.getPlanRunName());
		mcmRunLogBaseinfo.setRunStarttime(mcmRunBaseinfo.getRunAddTime());
		mcmRunLogBaseinfo.setRunEndtime(StringUtil.getNow());
		mcmRunLogBaseinfo.setRunSuccessNum(runState[1]);
		mcmRunLogBaseinfo.setProjectId(projectId);
		mcmRunLogBaseinfo.setRunDesc(mcmRunBaseinfo.getRunDesc());
		mcmRunLogBaseinfo.setRunRemarks(mcmRunBaseinfo.getRunRemarks());
		mcmRunLogBaseinfo.setPlanCycleSetId(mcmRunBaseinfo.getPlanCycleSetId());
		return mcmRunLogBaseinfo;
	}
	

	/**
	 * 增加logrun 返回主键
	 */
	public int getLogRunId(McmRunLogBaseinfo mcmRunLogBaseinfo, Connection conn, Integer projectId) throws SQLException {
		// Inserts one log run row on the caller's connection and returns its generated key, or -1
		// if the driver returns none. The start time is written as runStarttime.toString(). The
		// end time is taken fresh from StringUtil.getNow1() rather than from the object's
		// runEndtime.
		String database = setDatabase(projectId);
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		int runLogId = -1;
		try{
			String sql = "insert into "+database+".mcm_run_log_baseinfo (run_plan_name,run_name,run_log_state," +
					"run_owner_uname,run_startTime,run_endTime,run_success_num,run_fail_num,run_notexec_num," +
					"project_id,run_desc,run_remarks,cycle_set_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunPlanName());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunName());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunLogState());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunOwnerUname());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunStarttime().toString());
			pstmt.setString(i++, StringUtil.getNow1());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunSuccessNum());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunFailNum());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getRunNotexecNum());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getProjectId());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunDesc());
			pstmt.setString(i++, mcmRunLogBaseinfo.getRunRemarks());
			pstmt.setInt(i++, mcmRunLogBaseinfo.getPlanCycleSetId());
			pstmt.execute();
			rset=pstmt.getGeneratedKeys();
			if(rset.next()){
				runLogId= rset.getInt(1);
			}
		}finally{
			if(rset!=null) rset.close();
			if(pstmt!=null) pstmt.close();
		}
		return runLogId;
	}
	

	/**
	 * 复制计划的Case到logCase,同时复制用例的步骤到step_log*/
	private void copyRunCaseToLogCase(List<McmCaseBaseinfo> list, int logrunId, Connection conn, Integer projectId) throws SQLException {
		// For each case, this queues an insert of a log case row that points at logrunId, plus an
		// insert-select that copies all of that case's current step rows into the log steps table.
		// The copied steps keep the original case_id, which the log case row also stores in
		// log_case_id.
		String database = setDatabase(projectId);
		PreparedStatement stepPstmt = null;
		PreparedStatement casePstmt = null;
		int count = 0;
		try {
			String stepSql = "insert into "+database+".mcm_case_log_steps_baseinfo (case_id,case_steps,case_steps_seq," +
					"case_expected_result,description,case_fact_result) select case_id,case_steps," +
					"case_steps_seq,case_expected_result,description,case_fact_result from "+database+".mcm_case_steps_baseinfo where case_id=?" ;
			stepPstmt = conn.prepareStatement(stepSql);
			
			String caseSql ="insert into "+database+".mcm_case_log_baseinfo (log_id,log_case_name,log_state," +
					"log_run_baseinfo_id,log_case_version,log_case_group_name,log_case_starttime,log_table_name,log_user_name," +
					"case_desc,case_error_desc,log_case_id,log_source_id,case_precondition) values" +
					" (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			casePstmt = conn.prepareStatement(caseSql);
			for(McmCaseBaseinfo mcmCaseBaseinfo : list) {
				log.debug("...caseName:"+mcmCaseBaseinfo.getCaseName());
				int i = 1;
				casePstmt.setInt(i++, 0);  //log.id设为0，mysql自动生成
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseName());
				casePstmt.setInt(i++, mcmCaseBaseinfo.getCaseState());
				casePstmt.setInt(i++, logrunId);
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseVersion());
				casePstmt.setString(i++, mcmCaseBaseinfo.getGroupName());
				casePstmt.setObject(i++, mcmCaseBaseinfo.getCaseStarttime());
				casePstmt.setString(i++, mcmCaseBaseinfo.getDemandId());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseUserName());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseDesc ());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseErrorDesc ());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCaseId());
				casePstmt.setInt(i++, mcmCaseBaseinfo.getCaseSourceId ());
				casePstmt.setString(i++, mcmCaseBaseinfo.getCasePrecondition ());
				casePstmt.addBatch();
				
				stepPstmt.setString(1, mcmCaseBaseinfo.getCaseId());
				stepPstmt.addBatch();
				count++;
				// Flushes both batches every 30 cases, log cases first, so 70 cases flush after 30
				// and 60, and the last 10 are flushed after the loop.
				if(count%30 == 0){
					casePstmt.executeBatch();
					stepPstmt.executeBatch();
				}
			}
			casePstmt.executeBatch();
			stepPstmt.executeBatch();
		}finally{
			closeSession(null, casePstmt, null, null);
			closeSession(null, stepPstmt, null, null);
		}
	}
	/**
	 * 删除用例结束后的runCase相关数据
	 * */
	private void deleteRunFinishedCase(List<McmCaseBaseinfo> list,  Connection conn, Integer projectId) throws SQLException{
		// Removes the live cases and their steps in batches of 30 on the caller's connection.
		// Within each flush, the step deletes go before the case deletes.
		String database = setDatabase(projectId);
		PreparedStatement stepPstmt = null;
		PreparedStatement casePstmt = null;
		int count = 0;
		try{
			String stepSql = "delete from "+database+".mcm_case_steps_baseinfo where case_id=?";
			stepPstmt = conn.prepareStatement(stepSql);
			
			String caseSql = "delete from "+database+".mcm_case_baseinfo where case_id=?";
			casePstmt = conn.prepareStatement(caseSql);
			for(McmCaseBaseinfo mcmCaseBaseinfo : list) {
				stepPstmt.setString(1, mcmCaseBaseinfo.getCaseId());
				stepPstmt.addBatch();
				
				casePstmt.setString(1, mcmCaseBaseinfo.getCaseId());
				casePstmt.addBatch();
				count ++;
				if(count%30 == 0){
					stepPstmt.executeBatch();
					casePstmt.executeBatch();
				}
			}
			stepPstmt.executeBatch();
			casePstmt.executeBatch();
		}finally {
			closeSession(null, casePstmt, null, null);
			closeSession(null, stepPstmt, null, null);
		}
	}

	/**
	 * 复制计划到logcase后，删除计划相关数据
	 * */
	private void deleteRunFinished(String runId, Connection conn, Integer projectId) throws SQLException{
		// Deletes the run row itself. runEnd calls it last because upPlanCycleSet finds the cycle
		// set through this row.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try{
			String stepSql = "delete from "+database+".mcm_run_baseinfo where run_id=?";
			pstmt= conn.prepareStatement(stepSql);
			pstmt.setString(1, runId);
			pstmt.execute();
		}finally{
			closeSession(null, pstmt, null, null);
		}
		
	}
	/**
	 * 复制执行用例对应的需求信息到log相对应表
	 * */
	private void copyReqToLogCase(List<McmCaseBaseinfo> list, int logId, int projectId, Connection conn) throws SQLException{
		// Copies the requirement and scene links of each case's source test case into
		// mcm_case_req_scene, tagging every copied row with logId. projectId and logId are
		// inlined, and logId is written as a quoted literal. One insert-select per case can add
		// several rows, one for each joined requirement and scene.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ").append(database)
		   .append(".mcm_case_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,log_run_baseinfo_id)")
		   .append(" select ").append(projectId)
		   .append(",r.rqid,r.name,?,a.case_RBT,t.pk_id,scene_Name,a.is_Invalidation").append(",'").append(logId).append("'")
		   .append(" from ").append(database).append(".requirement r inner join ")
		   .append(database).append(".tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id inner join ")
		   .append(database).append(".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.table_name=? and a.project_id =").append(projectId);
		
		try{
			int count = 0;
			pstmt = conn.prepareStatement(sql.toString());
			for(McmCaseBaseinfo mcaseinfo : list) {
				// Both placeholders take the demand id: the first is stored as case_table_name,
				// and the second filters allcase.table_name.
				pstmt.setString(1, mcaseinfo.getDemandId());
		    	pstmt.setString(2, mcaseinfo.getDemandId());
		        pstmt.addBatch();
		        count++;
		        if(count%30 == 0)
		        	pstmt.executeBatch();
	        }
	        pstmt.executeBatch();
		} finally{
			if(pstmt != null) pstmt.close();
		}
	}
	/**
	 * 复制执行用例后更新源用例对计划状态
	 * */
	private void updateRunCaseState(List<McmCaseBaseinfo> list, int projectId, Integer logrunid, Connection conn) throws SQLException {
		// Finds the set table name through the log run's cycle_set_id. That log row was inserted
		// earlier in the same runEnd transaction, so it is visible here. Each case's own state is
		// then written into allset_set in batches of 30.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// 获取源用例需求表
			String tableName=null;
			String sql = "SELECT set_table_name FROM "+database+".plan_cycle_set where pk_id = (SELECT cycle_set_id FROM "+database+".mcm_run_log_baseinfo where run_log_id = ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, logrunid);
			rset = pstmt.executeQuery();
			if(rset.next()) {
				tableName = rset.getString(1); 
			}
			// 更新计划对象中case的表
			sql = "update "+database+".allset_set set case_state = ? where TABLE_NAME = ? and PROJECT_ID = ? and set_name = ?";
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for(McmCaseBaseinfo mcaseinfo : list) {
				pstmt.setInt(1, mcaseinfo.getCaseState());
		    	pstmt.setString(2, mcaseinfo.getDemandId());
				pstmt.setInt(3, projectId);
				pstmt.setString(4, tableName); 
		        pstmt.addBatch();
		        count++;
		        if(count%30 == 0)
		        	pstmt.executeBatch();
	        }
	        pstmt.executeBatch();
		} finally{
			if(rset != null) rset.close();
			if(pstmt != null) pstmt.close();
		}
	}
	/**
	 * 复制执行用例后更新原始用例的表
	 * */
	private void updateSourceCaseState(List<McmCaseBaseinfo> list,int projectId,Connection conn) throws SQLException {
		// Writes each case's own state into allcase.run_state for every row of the project whose
		// TABLE_NAME equals the case's demand id, flushing every 30 cases.
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try{
			// 更新原始的用例
			String sql = "update "+database+".allcase set run_state = ? where PROJECT_ID = ? and TABLE_NAME = ?";
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for(McmCaseBaseinfo mcaseinfo : list) {
				pstmt.setInt(1, mcaseinfo.getCaseState());
				pstmt.setInt(2, projectId);
				pstmt.setString(3, mcaseinfo.getDemandId());
		        pstmt.addBatch();
		        count++;
		        if(count%30 == 0)
		        	pstmt.executeBatch();
	        }
	        pstmt.executeBatch();
		} finally{
			if(pstmt != null) pstmt.close();
		}
	}
	
	/*
	 * 计划执行结束相关处理
	 */
	public void runEnd(List<McmCaseBaseinfo> list, McmRunBaseinfo mcmRunBaseinfo, int projectId, String userName) throws SQLException {
		// All steps share one connection with auto-commit off, so a failure in any of them rolls
		// back the whole sequence.
		Session session=null;
		Connection conn = null;
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			// The counts come from the database for the whole run, while the copy steps below use
			// only the cases in list.
			int[] runState = getRunStateByRunId(mcmRunBaseinfo.getRunId(), conn, projectId);
			McmRunLogBaseinfo mcmRunLogBaseinfo = getRunLogBaseInfo(mcmRunBaseinfo, userName, projectId, runState);
			Integer logrunid = getLogRunId(mcmRunLogBaseinfo, conn, projectId);
			// Needs the log run id returned just above, because every copied log case references
			// it.
			copyRunCaseToLogCase(list, logrunid, conn, projectId);
			copyReqToLogCase(list, logrunid, projectId, conn);
			updateRunCaseState(list, projectId, logrunid, conn);
			updateSourceCaseState(list, projectId, conn);
			
			// Must run before deleteRunFinished, since its subquery finds the cycle set through
			// the run row.
			upPlanCycleSet(mcmRunBaseinfo.getRunId(), projectId, conn);
			// Deletes run only after the cases and steps have been copied into the log tables
			// earlier in this transaction.
			deleteRunFinishedCase(list, conn, projectId);
			deleteRunFinished(mcmRunBaseinfo.getRunId(), conn, projectId);
			
			conn.commit();
		} catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 查询分配给指定用户的用例所在的任务id
	 * @throws SQLException 
	 * */
	public List<String> getRunidBycurrentUser(String userName, Integer projectId) throws SQLException {
		// Returns each distinct group_run_id that has at least one case assigned to userName. The
		// session is opened before the try, so a failure in openSession escapes without reaching
		// closeSession.
		String database = setDatabase(projectId);
		Session session=null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resut = null;
		session=this.openSession();
		conn=session.connection();
		List<String> runList = new ArrayList<String>();
		String sql = "select distinct group_run_id from "+database+".mcm_case_baseinfo where case_user_name = ?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, userName);
			resut = stmt.executeQuery();
			while(resut.next()) {
				runList.add(resut.getString(1));
			}
		} finally{
			closeSession(resut, stmt, conn, session);
		}
		return runList;
	}

	public JSONArray loadNotSateCount(JSONArray IdArr,Integer projectId)throws SQLException {
		//查询用例表：任务所属cycle_set_id在IdArr里且case_state为0，按group_run_id分组，返回group_run_id、个数及cycle_set_id
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONArray returnArr=new JSONArray();
		try{
			session=this.openSession();
			conn=session.connection();
			StringBuffer sbf=new StringBuffer();
			// Adds one placeholder per array element, joined with OR. Two ids give "
			// mrb.cycle_set_id =? or mrb.cycle_set_id =?".
			for(int i=0;i<IdArr.size();i++){
				if(sbf.length()>0){
					sbf.append(" or");
				}
				sbf.append(" mrb.cycle_set_id =?");
			}
			String sql = " select mcb.group_run_id, count(case_state),mrb.cycle_set_id from "+this.setDatabase(projectId)+".mcm_case_baseinfo as mcb"+
						 " inner join "+this.setDatabase(projectId)+".mcm_run_baseinfo as mrb on mcb.group_run_id=mrb.run_id "+
						 "where mcb.case_state=0 "+
						 "and "+sbf+" group by group_run_id";
			ps=conn.prepareStatement(sql);
			for(int i=0;i<IdArr.size();i++){
				JSONObject objset=IdArr.getJSONObject(i);
				// Each element's "id" is bound as a string, in array order, to match the
				// placeholders built above.
				ps.setString(i+1, objset.getString("id"));
			}
			rs=ps.executeQuery();
			while(rs.next()){
				JSONObject obj=new JSONObject();
				obj.put("run_id", rs.getString(1));
				obj.put("count", rs.getInt(2));
				obj.put("pk_id",rs.getInt(3));
				returnArr.add(obj);
			}
		} catch(SQLException e){
			// SQLExceptions are printed and not rethrown, so the caller gets whatever rows were
			// collected, possibly none. Runs with no state-0 cases do not appear in the result.
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return returnArr;
	}

	/**
	 * Loads one live case by id, with the schema name taken from DefaultSchema.getDatabase.
	 * Returns null when no row matches. case_error_desc is stored into caseDesc, and caseId is set
	 * from the argument.
	 */
	public McmCaseBaseinfo getRunCaseInfoById(Integer projectId, String caseId)throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rset=null;
		McmCaseBaseinfo mcase = null;
		try{
			session=this.openSession();
			conn=session.connection();
			String sql="select case_user_name,case_name,case_state,case_error_desc,demand_id,case_source_id,case_precondition from "
					+DefaultSchema.getDatabase(projectId)+".mcm_case_baseinfo where case_id = ?";
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, caseId);
			rset=stmt.executeQuery();
			while(rset.next()){
				mcase = new McmCaseBaseinfo();
				mcase.setCaseState(rset.getInt("case_state"));
				mcase.setCaseDesc(rset.getString("case_error_desc"));
				mcase.setDemandId(rset.getString("demand_id"));
				mcase.setCaseSourceId(rset.getInt("case_source_id"));
				mcase.setCasePrecondition(rset.getString("case_precondition"));		
				mcase.setCaseName(rset.getString("case_name"));
				mcase.setCaseUserName(rset.getString("case_user_name"));
				
				mcase.setCaseId(caseId);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return mcase;
	}

	/**
	 * Returns the smallest case_id greater than caseId under the column's ordering, or "" when
	 * there is none. An empty executeUser drops the user filter, and runState -1 drops the state
	 * filter. Otherwise runState is inlined as an integer.
	 */
	public String getNextRunCaseId(String executeUser, Integer runState, Integer projectId, String caseId)throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rset=null;
		String returnCaseId="";
		try{
			session=this.openSession();
			conn=session.connection();
			String database=this.setDatabase(projectId);
			String sql="select case_id from "+database+".mcm_case_baseinfo where case_id>?";
			if(!"".equals(executeUser)){
					sql=sql+" and case_user_name = ?";
			}
			if(runState!=-1){
				sql=sql+" and case_state = "+runState;
			}
			sql=sql+" order by case_id limit 1";
			stmt=conn.prepareStatement(sql);
			int i = 1;
			// The user placeholder is bound only when its clause was appended, so i stays in step
			// with the SQL built above.
			stmt.setString(i++, caseId);
			if(!"".equals(executeUser)){
				stmt.setString(i++, executeUser);
			}
			rset=stmt.executeQuery();
			while(rset.next()){
				returnCaseId=rset.getString(1);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return returnCaseId;
	}

	/**
	 * caseIdCondition is a raw WHERE clause applied to all three tables. Steps and files are
	 * deleted before the cases themselves, and all three deletes are committed together or rolled
	 * back together.
	 */
	public void deleteRunCase(String caseIdCondition, Integer projectId)throws SQLException {
		Session session=null;
		Connection conn=null;
		Statement stmt=null;
		ResultSet rset=null;
		try{
			session=this.openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			stmt=conn.createStatement();
			String database=this.setDatabase(projectId);
			
			String sql="delete from "+database+".mcm_case_steps_baseinfo where "+caseIdCondition;
			stmt.execute(sql);
			
			sql="delete from "+database+".mcm_case_file where "+caseIdCondition;
			stmt.execute(sql);
			
			sql="delete from "+database+".mcm_case_baseinfo where "+caseIdCondition;
			stmt.execute(sql);
			
			conn.commit();
		}catch(SQLException sqle){
			conn.rollback();
			throw sqle;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}
}
