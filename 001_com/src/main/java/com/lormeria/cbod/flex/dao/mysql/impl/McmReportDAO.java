/*
 * Reads manual-test run results from per-project database schemas for a report. It finds the run
 * log ids of a cycle, groups case tables by requirement, lists case logs in state 3 or 0, sums run
 * counters, builds per-requirement and per-case detail rows, and fills plan and version data into
 * a report form. Every method opens its own Hibernate session, borrows its JDBC connection, builds
 * SQL by appending a schema name and ids, and releases everything through closeSession in a
 * finally block, so calls share no state. The list-taking overloads accept run log ids like those
 * getCondition returns and join them with OR inside one WHERE clause. Error handling differs: some
 * methods rethrow, while others log and return null, an empty result or a partly filled one.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.form.LogReportForm;
import com.lormeria.cbod.flex.dao.inter.IMcmReportDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Session opening and closing and the setDatabase schema prefix are inherited from
 * ReportCommanDAO; the other schema prefix used here comes from DefaultSchema.getDatabase.
 */
public class McmReportDAO extends ReportCommanDAO  implements IMcmReportDAO {

	/**
	 * Used by the methods that log only the exception message rather than printing the stack
	 * trace.
	 */
	private static final Log log = LogFactory.getLog(McmReportDAO.class);

	/**
	 * Returns the RUN_LOG_ID of every run log whose cycle_set_id points at a plan_cycle_set row of
	 * the given cycle; the inner join drops run logs of other cycles, and a cycle with no sets
	 * gives an empty list. Failures are printed and rethrown.
	 */
	public List<Integer> getCondition(Integer projectId, Integer cycleId) throws Exception {

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		List<Integer> logIdList = new ArrayList<Integer>();
		try {

			session = this.openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			stmt = conn.createStatement();
			sql.append("select run_log_id from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".MCM_RUN_LOG_BASEINFO m inner join (select pk_id from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".plan_cycle_set where cycle_id = ").append(cycleId).append(") c on m.cycle_set_id = c.pk_id");
			rs = stmt.executeQuery(sql.toString());
			while(rs.next()) {
				logIdList.add(rs.getInt(1));
			}
			return logIdList;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rs,stmt, conn, session);
		}
	}
	/**
	 * Groups case table names by req_id for one run log, e.g. rows (5,A),(5,B),(7,C) become
	 * {5:[A,B], 7:[C]}. Any exception yields null rather than an empty map, so callers must handle
	 * both.
	 */
	public Map<Integer, List<String>> getCaseByReq(Integer logRunId,Integer projectId) throws SQLException {

		Session session = null;	
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();		
		Connection conn =null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{			
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			stmt = conn.createStatement();
			 Vector<String> tables = new Vector<String>();
			 
			 // -1 means no row has been read yet; the first row creates the map entry for its
			 // req_id holding the current Vector.
			 int reqid =-1;
			 sql.append("select req_id,case_table_name from ").append(
					 setDatabase(projectId)).append(
					 ".mcm_case_req_scene").append(
					 " where project_id = ").append(projectId).append(" and log_Run_Baseinfo_Id=")
					 .append(logRunId)
					 .append(" order by req_id");  

			 rs = stmt.executeQuery(sql.toString());  
			 
			 // rows are ordered by req_id, so each new req_id starts a new table list
			 while(rs.next()){
				 if (reqid==-1){
					 reqid=rs.getInt(1);
					 tables.add(rs.getString(2));
					 map.put(reqid, tables);
				 }else{
					 // A change of req_id starts a fresh Vector so earlier entries keep their own
					 // lists; because rows are sorted, a req_id never comes back after its run of
					 // rows ends.
					 if (reqid!=rs.getInt(1)){
						 reqid=rs.getInt(1);
						 tables = new Vector<String>();
						 tables.add(rs.getString(2));
						 map.put(reqid, tables);					 
					 }else{
						 tables.add(rs.getString(2));
					 }
				 }
			 } 
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{							
			this.closeSession(rs,stmt, conn, session);
		}
		return map;
	}

	
	/**
	 * Same grouping as the single-run overload, merged across several run logs, so table names of
	 * one req_id from different runs land in one list.
	 */
	public Map<Integer, List<String>> getCaseByReq(List<Integer> logIdList,Integer projectId) throws SQLException {

		Session session = null;	
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{			
			session = this.openSession();
			conn = session.connection();
			StringBuffer condition = new StringBuffer();
			// For [4, 9] this builds "log_Run_Baseinfo_Id=4 or log_Run_Baseinfo_Id=9"; the query
			// wraps it in parentheses so the ORs stay under the project_id AND.
			for(Integer runLogId : logIdList) {
				if(condition.length()>0 ){
					condition.append(" or ");
				}
				condition.append("log_Run_Baseinfo_Id=").append(runLogId);
			}
			// An empty id list returns the empty map before any query runs; the finally block
			// still closes the session.
			if(condition.length() == 0) {
				return map;
			}
			
			StringBuffer sql = new StringBuffer();
			stmt = conn.createStatement();
			List<String> tables = new ArrayList<String>();
			int reqid =-1;
			sql.append("select req_id,case_table_name from ").append(
					 setDatabase(projectId)).append(
					 ".mcm_case_req_scene").append(
					 " where project_id = ").append(projectId).append(" and (")
					 .append(condition)
					 .append(") order by req_id");
			rs = stmt.executeQuery(sql.toString());  
			
			while(rs.next()){
				 if (reqid==-1){
					 reqid=rs.getInt(1);
					 tables.add(rs.getString(2));
					 map.put(reqid, tables);
				 }else{
					 if (reqid!=rs.getInt(1)){
						 reqid=rs.getInt(1);
						 tables = new Vector<String>();
						 tables.add(rs.getString(2));
						 map.put(reqid, tables);					 
					 }else{
						 tables.add(rs.getString(2));
					 }
				 }
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{			
			this.closeSession(rs,stmt, conn, session);
		}
		return map;
	}
	

	/**
	 * Native Hibernate query mapped onto the McmCaseLogBaseinfo entity, returning the run's case
	 * logs with LOG_STATE 3 or 0. The GROUP BY gives one row per LOG_TABLE_NAME. On error the
	 * message is logged and null is returned.
	 */
	public List<McmCaseLogBaseinfo> getFailDem(Integer logRunId,Integer projectId) {
		Session session = null;
		List<McmCaseLogBaseinfo> list = null;
		try {
			session = this.openSession();
			list = session.createSQLQuery(new StringBuilder("select * from ").append(
					setDatabase(projectId)).append(".mcm_case_log_baseinfo as r where r.LOG_RUN_BASEINFO_ID = "
							).append(logRunId).append(" and (r.LOG_STATE = 3 or r.LOG_STATE = 0) group by r.LOG_TABLE_NAME")
							   .toString())
							   .addEntity(McmCaseLogBaseinfo.class).list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			closeSession(session);
		}

		return list;
	}

	/**
	 * Multi-run version that fills five fields by hand instead of using an entity mapping. Rows
	 * are ordered by table name but not grouped, so one table can appear several times.
	 */
	public List<McmCaseLogBaseinfo> getFailDem(List<Integer> logIdList, Integer projectId) throws Exception {

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		List<McmCaseLogBaseinfo> list = null;
		try {

			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer condition = new StringBuffer();
			for(Integer runLogId : logIdList) {
				if(condition.length()>0 ){
					condition.append(" or ");
				}
				condition.append("r.LOG_RUN_BASEINFO_ID=").append(runLogId);
			}

			StringBuffer sql = new StringBuffer();
			sql.append("select log_id,log_case_name,log_state,log_table_name,log_user_name from ")
			.append(DefaultSchema.getDatabase(projectId)).append(".mcm_case_log_baseinfo as r where (")
			.append(condition).append(") and (r.LOG_STATE = 3 or r.LOG_STATE = 0) order by r.LOG_TABLE_NAME");  
			rset = stmt.executeQuery(sql.toString());

			while(rset.next()) {
				// The list is created only on the first row, so no matching rows gives null, not
				// an empty list.
				if(list == null) {
					list = new ArrayList<McmCaseLogBaseinfo>();
				}
				McmCaseLogBaseinfo mlg = new McmCaseLogBaseinfo();
				mlg.setLogId(rset.getInt("log_id"));
				mlg.setLogCaseName(rset.getString("log_case_name"));
				mlg.setLogState(rset.getInt("log_state"));
				mlg.setTableName(rset.getString("log_table_name"));
				mlg.setLogUserName(rset.getString("log_user_name"));
				list.add(mlg);
			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset,stmt,conn,session);
		}

	}

	/**
	 * Loads the run log with the given RUN_LOG_ID through an entity query. It returns the first
	 * row, or null when nothing matches or when the query fails; a failure is only logged.
	 */
	public McmRunLogBaseinfo findById(Integer id,Integer projectId) {
		Session session = null;
		List<McmRunLogBaseinfo> ls = null;
		try {
			session = this.openSession();
			ls = session.createSQLQuery(new StringBuilder("select * from ").append(
					setDatabase(projectId)).append(".mcm_run_log_baseinfo as ").append(
					"c where c.RUN_LOG_ID = ").append(id).toString()).addEntity(McmRunLogBaseinfo.class).list();			
			
			if (ls!=null && ls.size()>0) {
				return (McmRunLogBaseinfo) ls.get(0);
			}
		} catch (Exception re) {
			log.error(re.getMessage());
		} finally {
			closeSession(session);
		}

		return null;
	}

	/**
	 * Sums the success, fail and not-executed counters over the given run logs into a new
	 * McmRunLogBaseinfo that carries only those three values; e.g. rows (3,1,0) and (2,2,1) give
	 * 5, 3 and 1. No matching rows give zeros.
	 */
	public McmRunLogBaseinfo findById(List<Integer> logIdList, Integer projectId) throws Exception {
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		McmRunLogBaseinfo mcmLog = new McmRunLogBaseinfo();
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			StringBuffer condition = new StringBuffer();
			for(Integer runLogId : logIdList) {
				if(condition.length()>0 ){
					condition.append(" or ");
				}
				condition.append("run_log_id=").append(runLogId);
			}

			StringBuffer sql = new StringBuffer().append(
			"select run_success_num,run_fail_num,run_notexec_num from ").append(
			DefaultSchema.getDatabase(projectId)).append(".mcm_run_log_baseinfo where (").append(condition).append(")");
			// Indexes 0, 1 and 2 follow the column order of the SELECT.
			int[] sum = new int[3];
			rset = stmt.executeQuery(sql.toString());
			while(rset.next()) {
				sum[0] += rset.getInt(1);
				sum[1] += rset.getInt(2);
				sum[2] += rset.getInt(3);
			}
			mcmLog.setRunSuccessNum(sum[0]);
			mcmLog.setRunFailNum(sum[1]);
			mcmLog.setRunNotexecNum(sum[2]);
			return mcmLog;
		} catch (Exception re) {
			log.error(re.getMessage());
			throw re;
		} finally {
			closeSession(rset,stmt,conn,session);
		}

	}
	/**
	 * Joins requirement-scene rows to case logs on the case table name, filtering both sides on
	 * the same run, and returns one map per joined row with keys reqName, reqId and state. Null
	 * columns become "" for reqName and "-1" for the other two. Errors are printed, and the rows
	 * read so far are returned.
	 */
	public List<Map<String,String>> getReqRunDetail(int projectId, int runId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Map<String,String>> reqRunDetailList = new ArrayList<Map<String,String>>();
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("SELECT r.reqName,r.req_id,c.log_state,c.log_table_name FROM");
			sql.append(" ").append(this.setDatabase(projectId)).append(".mcm_case_req_scene as r inner join ")
			.append(this.setDatabase(projectId)).append(".mcm_case_log_baseinfo as c on");
			sql.append(" r.case_table_name = c.log_table_name where r.project_id = ").append(projectId);
			sql.append(" and r.log_run_baseinfo_id = ").append(runId).append(" and c.log_run_baseinfo_id = ")
			.append(runId);
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()) {
				Map<String,String> reqRunDetail = new HashMap<String,String>();
				reqRunDetail.put("reqName", rs.getString("reqName")==null?"":rs.getString("reqName"));
				reqRunDetail.put("reqId", rs.getString("req_id")==null?"-1":rs.getString("req_id"));
				reqRunDetail.put("state", rs.getString("log_state")==null?"-1":rs.getString("log_state"));
				reqRunDetailList.add(reqRunDetail);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return reqRunDetailList;

	}

	/**
	 * Runs two queries. The first reads the run's case logs in state 3 or 0 joined to allcase; the
	 * second looks up the requirement id and name of their scenes and writes them into the
	 * matching maps, which start with empty reqId and reqName.
	 */
	public List<Map<String,String>> getCaseRunDetail(int runId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Map<String,String>> caseRunDetailList = new ArrayList<Map<String,String>>();
		String sceneIdStr = "";
		sceneIdStr += " and (";
		try {
			session = this.openSession();
			conn = session.connection();
			int index = 0;
			StringBuffer sql = new StringBuffer("SELECT lc.log_case_name,lc.log_source_id,lc.log_state,lc.case_error_desc,c.fk_scene_id FROM ");
			sql.append(this.setDatabase(projectId)).append(".mcm_case_log_baseinfo as lc ").append("inner join ")
			.append(this.setDatabase(projectId)).append(".allcase as c on lc.log_source_id = c.pk_id ")
			.append("where lc.log_run_baseinfo_id = ").append(runId).append(" and (lc.log_state = 3 or lc.log_state = 0) ")
			.append("and c.project_id = ").append(projectId);
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()) {
				Map<String,String> caseRunDetail = new HashMap<String,String>();
				caseRunDetail.put("reqId", "");
				caseRunDetail.put("reqName", "");
				caseRunDetail.put("caseName", rs.getString(1));
				caseRunDetail.put("caseId", rs.getString(2));
				caseRunDetail.put("caseState", rs.getString(3));
				caseRunDetail.put("errorDesc", rs.getString(4)==null?"":rs.getString(4));
				caseRunDetail.put("sceneId", rs.getString(5)==null?"":rs.getString(5));
				caseRunDetailList.add(caseRunDetail);
				// Builds the scene filter while reading rows; e.g. scenes 11, 11, 14 give " and (
				// s.pk_id = 11 or s.pk_id = 11 or s.pk_id = 14)", and the repeat does no harm
				// inside an OR.
				if(index == 0) {
					sceneIdStr += " s.pk_id = " + rs.getString(5);
					index++;
				}
				else {
					sceneIdStr += " or s.pk_id = " + rs.getString(5);
				}
			}
			sceneIdStr += ")";
			// The first result set and statement are closed here because the variables are
			// reassigned, and finally only closes the second pair.
			rs.close();
			ps.close();

			sql = new StringBuffer("SELECT s.pk_id,r.rqId,r.name FROM ");
			sql.append(this.setDatabase(projectId)).append(".tc_req_scene as s inner join ")
			.append(this.setDatabase(projectId)).append(".requirement as r on s.fk_req_id = r.rqid ");
			sql.append("where s.project_id = ").append(projectId).append(" ");
			sql.append("and r.project_id = ").append(projectId).append(" ");
			// Without case rows the filter is left out and the query reads every scene of the
			// project, but there are then no maps to update.
			if(caseRunDetailList.size() > 0) {
				sql.append(sceneIdStr);
			}

			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()) {
				// Scene ids are compared as strings, and every case map sharing that scene gets
				// the requirement; the work grows as rows times cases.
				for(Map<String,String> caseObj : caseRunDetailList) {
					if(rs.getString(1).equals(caseObj.get("sceneId"))) {
						caseObj.put("reqId", rs.getString(2));
						caseObj.put("reqName", rs.getString(3));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return caseRunDetailList;
	}

	/**
	 * Fills the report form from three queries on one Statement. Executing a Statement again
	 * closes its previous result set under JDBC, so only the last one needs closing in finally.
	 */
	public void getVersionAndPlanInfo(Integer cycleId, Integer projectId, LogReportForm objLogReportForm) throws Exception {

		String database = DefaultSchema.getDatabase(projectId);
		Statement stmt = null;
		Connection conn = null;
		Session session = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();			

			String tier = "";
			String sql = new StringBuilder("select tier,description,default1,default2,default3 from ").append(database)
			.append(".testplan where pk_id = (select plan_id from ").append(database)
			.append(".plan_cycle where pk_id = ").append(cycleId).append(")").toString();
			rs = stmt.executeQuery(sql);
			if(rs.next()) {
				// Only the first three characters of the plan's tier are kept. A tier shorter than
				// three characters, or a null in any column read here, throws, and the exception
				// is printed and rethrown. If no plan is found, tier stays "" and the next query
				// matches tier = ''.
				tier = rs.getString(1).substring(0, 3);
				objLogReportForm.setMubiaoFW(rs.getString("default1").trim());
				objLogReportForm.setCeshiCL(rs.getString("default2").trim());
				objLogReportForm.setCeshiHJ(rs.getString("default3").trim());
				objLogReportForm.setCeshiMS(rs.getString("description").trim());
			}

			// Looks for a plan in the project whose whole tier equals that three-character value;
			// the first row's name becomes the version name.
			sql = new StringBuilder("select name from ").append(database)
			.append(".testplan where tier = '").append(tier).append("' and project_id = ").append(projectId).toString();
			rs = stmt.executeQuery(sql);
			if(rs.next()) {
				objLogReportForm.setVersionName(rs.getString(1).trim());
			}

			// The cycle's start and end dates are read as java.sql.Date values.
			sql = new StringBuilder("select startDate,enddate from ").append(database)
			.append(".plan_cycle where pk_id = ").append(cycleId).toString();
			rs = stmt.executeQuery(sql);
			if(rs.next()) {
				objLogReportForm.setStartTime(rs.getDate(1));
				objLogReportForm.setEndTime(rs.getDate(2));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rs, stmt, conn, session);
		}
	}

	public int getDemTotal(Integer projectId,Integer cycleId) {

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(null,stmt, conn, session);
		}		
		return 0; 
	}
}
