/*
 * Reads test-execution report data from a per-project database schema: the run logs of a cycle,
 * requirement-to-case-table groupings, failed or unexecuted case logs, summed run counts,
 * requirement details per case, and plan and version facts written into a report form. Most
 * methods open a Hibernate session, take its JDBC connection, and build SQL text with the
 * project's schema name in front of each table. They hand their resources to the inherited
 * closeSession in a finally block. The list overloads join several run-log ids into one OR chain.
 * getVersionAndPlanInfo passes its one Statement to getDemTotal and getTestPlayCycle, so those
 * helpers query on the caller's connection.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.form.LogReportForm;
import com.lormeria.cbod.flex.dao.inter.IMcmReportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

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
 * mcm执行报告表Dao层
 */
public class McmReportDAO extends ReportCommanDAO implements IMcmReportDAO {
	/**
	 * Used by the getFailDem and findById overloads to record only the exception message; the
	 * other methods print the stack trace instead.
	 */
	private static final Log log = LogFactory.getLog(McmReportDAO.class);

	/**
	 * Collects the run_log_id of each MCM run log whose cycle_set_id matches a plan_cycle_set row
	 * of the given cycle, using an inner join on a subquery. A failure is printed and then
	 * rethrown, so the caller sees it.
	 */
	public List<Integer> getCondition(Integer projectId, Integer cycleId)
			throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Created before the query runs, so a cycle with no matching logs returns an empty list
		// rather than null.
		List<Integer> logIdList = new ArrayList<Integer>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			stmt = conn.createStatement();
			// cycleId goes straight into the SQL text; a null value yields "cycle_id = null",
			// which matches no row in SQL, so the result is empty.
			sql.append("select run_log_id from ").append(DefaultSchema.getDatabase(projectId)).append(".MCM_RUN_LOG_BASEINFO m inner join ").append(
					"(select pk_id from ").append(DefaultSchema.getDatabase(projectId)).append(".plan_cycle_set where cycle_id = ").append(cycleId).append(") c on m.cycle_set_id = c.pk_id");
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				logIdList.add(rs.getInt(1));
			}
			return logIdList;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// The finally block also runs after the return above, so resources are handed back on
			// both the success path and the error path.
			this.closeSession(rs, stmt, conn, session);
		}
	}

	/**
	 * 根据执行日志id和项目id获取REQ关系表mcm_case_req_scene 数据
	 * 
	 * @param logRunId
	 *            执行日志id
	 * @param projectId
	 *            项目id
	 * @return 含有执行异常列表（false）的执行结果表名称集合
	 */
	public Map<Integer, List<String>> getCaseByReq(Integer logRunId,
			Integer projectId) throws SQLException {
		Session session = null;
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			stmt = conn.createStatement();
			List<String> tables = new ArrayList<String>();
			// -1 means that no row has been read yet; the first row starts the first group.
			int reqid = -1;
			sql.append(new StringBuilder("select req_id,case_table_name from ")
					.append(this.setDatabase(projectId.intValue())).append(".mcm_case_req_scene where project_id = ").append(projectId).append(
							" and log_Run_Baseinfo_Id=").toString()).append(
					logRunId).append(" order by req_id");
			rs = stmt.executeQuery(sql.toString());
			// Grouping depends on "order by req_id": rows with the same req_id arrive one after
			// another, so a new list starts only when the id changes. For rows (5,A), (5,B), (7,C)
			// the map becomes {5:[A,B], 7:[C]}.
			while (rs.next()) {
				if (reqid == -1) {
					reqid = rs.getInt(1);
					tables.add(rs.getString(2));
					// The map keeps a reference to the list, so later adds to tables update this
					// entry without another put.
					map.put(reqid, tables);
				} else {
					if (reqid != rs.getInt(1)) {
						reqid = rs.getInt(1);
						tables = new Vector<String>();
						tables.add(rs.getString(2));
						map.put(reqid, tables);
					} else {
						tables.add(rs.getString(2));
					}
				}
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure gives null, not an empty map, so a caller must tell null apart from "no
			// requirements".
			return null;
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
	}

	/**
	 * 根据执行日志id列表和项目id获取REQ关系表mcm_case_req_scene 数据
	 * 
	 * @param logIdList
	 *            执行日志id列表
	 * @param projectId
	 *            项目id
	 * @return 含有执行异常列表（false）的执行结果表名称集合
	 */
	public Map<Integer, List<String>> getCaseByReq(List<Integer> logIdList,
			Integer projectId) throws SQLException {
		Session session = null;
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer condition = new StringBuffer();
			// For ids [3, 8] this builds "log_Run_Baseinfo_Id=3 or log_Run_Baseinfo_Id=8".
			for (Integer runLogId : logIdList) {
				if (condition.length() > 0) {
					condition.append(" or ");
				}
				condition.append("log_Run_Baseinfo_Id=").append(runLogId);
			}
			// An empty id list makes no statement and runs no query, so the method returns the
			// empty map.
			if (condition.length() != 0) {
				StringBuffer sql = new StringBuffer();
				stmt = conn.createStatement();
				List<String> tables = new ArrayList<String>();
				int reqid = -1;
				// The OR chain sits inside parentheses so that the project_id filter applies to
				// every run id, not only to the first one.
				sql.append(new StringBuilder("select req_id,case_table_name from ")
						.append(this.setDatabase(projectId.intValue())).append(".mcm_case_req_scene where project_id = ").append(projectId).append(
								" and (").toString()).append(condition).append(
						") order by req_id");
				rs = stmt.executeQuery(sql.toString());
				// Same grouping by consecutive req_id as in the single-id overload; rows from all
				// the listed runs merge into one map keyed by req_id.
				while (rs.next()) {
					if (reqid == -1) {
						reqid = rs.getInt(1);
						tables.add(rs.getString(2));
						map.put(reqid, tables);
					} else {
						if (reqid != rs.getInt(1)) {
							reqid = rs.getInt(1);
							tables = new Vector<String>();
							tables.add(rs.getString(2));
							map.put(reqid, tables);
						} else {
							tables.add(rs.getString(2));
						}
					}
				}
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
	}

	/**
	 * 根据mcm执行日志id获取非执行成功运行结果列表
	 * 
	 * @param logRunId
	 *            执行日志id
	 * @param projectId
	 *            项目id
	 * @return MCM非成功DEM列表
	 */
	public List<McmCaseLogBaseinfo> getFailDem(Integer logRunId,
			Integer projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays null until the first row arrives, so a run with no matching logs returns null, not
		// an empty list.
		List<McmCaseLogBaseinfo> list = null;
		try {
			session = openSession();
			conn = session.connection();
			// Keeps only case logs whose LOG_STATE is 3 or 0 and sorts them by table name. All
			// values are already in the SQL text, so the prepared statement has no bind
			// parameters.
			String sql = new StringBuilder("select log_id,log_case_name,log_state,log_table_name,log_user_name from ").append(DefaultSchema.getDatabase(projectId)).append(
					".mcm_case_log_baseinfo as r where r.LOG_RUN_BASEINFO_ID = ").append(logRunId).append(
					" and (r.LOG_STATE = 3 or r.LOG_STATE = 0) order by r.LOG_TABLE_NAME").toString();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null)
					list = new ArrayList<McmCaseLogBaseinfo>();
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
			// Only the message is logged and null is returned, so null here means either no rows
			// or a failure.
			log.error(ex.getMessage());
			return null;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 根据mcm执行日志id列表获取非执行成功运行结果列表
	 * 
	 * @param logIdList
	 *            执行日志id列表
	 * @param projectId
	 *            项目id
	 * @return MCM非成功DEM列表
	 */
	public List<McmCaseLogBaseinfo> getFailDem(List<Integer> logIdList,
			Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		List<McmCaseLogBaseinfo> list = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer condition = new StringBuffer();
			// Each id adds "r.LOG_RUN_BASEINFO_ID=n", joined by " or ", and the chain is wrapped
			// in parentheses below before the state filter.
			for (Integer runLogId : logIdList) {
				if (condition.length() > 0) {
					condition.append(" or ");
				}
				condition.append("r.LOG_RUN_BASEINFO_ID=").append(runLogId);
			}
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("select log_id,log_case_name,log_state,log_table_name,log_user_name from ").append(DefaultSchema.getDatabase(projectId)).append(
					".mcm_case_log_baseinfo as r where (").toString()).append(
					condition).append(
					") and (r.LOG_STATE = 3 or r.LOG_STATE = 0) order by r.LOG_TABLE_NAME");
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				if (list == null)
					list = new ArrayList<McmCaseLogBaseinfo>();
				McmCaseLogBaseinfo mlg = new McmCaseLogBaseinfo();
				mlg.setLogId(rset.getInt("log_id"));
				mlg.setLogCaseName(rset.getString("log_case_name"));
				mlg.setLogState(rset.getInt("log_state"));
				mlg.setTableName(rset.getString("log_table_name"));
				mlg.setLogUserName(rset.getString("log_user_name"));
				list.add(mlg);
			}
			// As in the single-id overload, null is returned when no row matches. Unlike that
			// overload, a failure is logged and rethrown.
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * 根据执行日志id获取MCM执行纪录表并returan考核时间、周期
	 * 
	 * @param id
	 *            执行日志ID
	 * @param projectId
	 *            项目ID
	 */
	public McmRunLogBaseinfo findById(Integer id, Integer projectId) {
		Session session = null;
		try {
			session = openSession();
			// Runs a native SQL query through Hibernate and maps each row to McmRunLogBaseinfo
			// with addEntity; only the first row is used.
			List list = session.createSQLQuery(
					new StringBuilder("select * from ").append(this.setDatabase(projectId.intValue())).append(".mcm_run_log_baseinfo as ").append(
							"c where c.RUN_LOG_ID = ").append(id).toString())
					.addEntity(McmRunLogBaseinfo.class).list();
			if (list != null && list.size() > 0) {
				return (McmRunLogBaseinfo) list.get(0);
			} else
				return null;
		} catch (Exception re) {
			log.error(re.getMessage());
			return null;
		} finally {
			// Only the session is passed, because this method opens no JDBC statement or result
			// set itself.
			this.closeSession(session);
		}
	}

	/**
	 * 根据执行日志id列表汇总MCM执行纪录表中的成功、失败、未执行数
	 * 
	 * @param logIdList
	 *            执行日志ID列表
	 * @param projectId
	 *            项目ID
	 */
	public McmRunLogBaseinfo findById(List<Integer> logIdList, Integer projectId)
			throws Exception {
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		// Only the three count fields are set below; all other fields keep the values a fresh
		// McmRunLogBaseinfo has.
		McmRunLogBaseinfo mcmLog = new McmRunLogBaseinfo();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer condition = new StringBuffer();
			for (Integer runLogId : logIdList) {
				if (condition.length() > 0) {
					condition.append(" or ");
				}
				condition.append("run_log_id=").append(runLogId);
			}
			StringBuffer sql = new StringBuffer().append(
					"select run_success_num,run_fail_num,run_notexec_num from ")
					.append(DefaultSchema.getDatabase(projectId)).append(
							".mcm_run_log_baseinfo where (").append(condition)
					.append(")");
			// sum[0], sum[1] and sum[2] add up the success, fail and not-executed counts over all
			// matched runs. For runs with success counts 4 and 6 the result is 10. getInt reads
			// SQL NULL as 0, so a null count adds nothing.
			int[] sum = new int[3];
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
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
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * 获取MCM执行纪录表中reqId和执行结果
	 * 
	 * @param projectId
	 *            项目ID
	 * @param runId
	 *            执行任务ID
	 */
	public List<Map<String, String>> getReqRunDetail(int projectId, int runId)
			throws SQLException {
		// Takes projectId first and runId second, the reverse of getCaseRunDetail's order.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Map<String, String>> reqRunDetailList = new ArrayList<Map<String, String>>();

		try {
			session = this.openSession();
			conn = session.connection();

			StringBuffer sql = new StringBuffer(
					"SELECT r.reqName,r.req_id,c.log_state,c.log_table_name FROM");

			// Joins requirement scenes to case logs by case table name, with both sides limited to
			// the same run id, so each row pairs one requirement with one case result.
			sql.append(new StringBuilder(" ").append(this.setDatabase(projectId)).append(".mcm_case_req_scene as r inner join ").append(
					this.setDatabase(projectId)).append(".mcm_case_log_baseinfo as c on").toString());
			sql.append(new StringBuilder(" r.case_table_name = c.log_table_name where r.project_id = ").append(projectId).toString());
			sql.append(new StringBuilder(" and r.log_run_baseinfo_id = ").append(runId).append(
					" and c.log_run_baseinfo_id = ").append(runId).toString());
			ps = conn.prepareStatement(sql.toString());

			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, String> reqRunDetail = new HashMap<String, String>();
				// Null columns become defaults: "" for reqName, and "-1" for both reqId and state.
				reqRunDetail.put("reqName", rs.getString("reqName") == null ? ""
						: rs.getString("reqName"));
				reqRunDetail.put("reqId", rs.getString("req_id") == null ? "-1"
						: rs.getString("req_id"));
				reqRunDetail.put("state",
						rs.getString("log_state") == null ? "-1" : rs
								.getString("log_state"));
				reqRunDetailList.add(reqRunDetail);
			}
			return reqRunDetailList;
		} catch (Exception ex) {
			// On failure the trace is printed and the list built so far is returned after finally
			// runs, so the result may hold only some rows.
			ex.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return reqRunDetailList;
	}

	/***
	 * 根据执行任务ID获取DEM执行表中非成功纪录的底层纪录ID和执行结果
	 * 
	 * @param runId
	 *            执行任务ID
	 * @param projectId
	 *            项目ID
	 */
	public List<Map<String, String>> getCaseRunDetail(int runId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Map<String, String>> caseRunDetailList = new ArrayList<Map<String, String>>();
		// The scene-id filter for the second query is built up as text. With scene ids 11 and 12
		// it becomes " and ( s.pk_id = 11 or s.pk_id = 12)".
		String sceneIdStr = "";
		sceneIdStr += " and (";
		try {
			session = this.openSession();
			conn = session.connection();

			StringBuffer sql = new StringBuffer(new StringBuilder("SELECT lc.log_case_name,lc.log_source_id,lc.log_state,lc.case_error_desc,c.fk_scene_id FROM ").append(this.setDatabase(projectId)).append(".mcm_case_log_baseinfo as lc ").append(
					"inner join ").append(this.setDatabase(projectId)).append(
					".allcase as c on lc.log_source_id = c.pk_id ").append(
					"where lc.log_run_baseinfo_id = ").append(runId).append(
					" and (lc.log_state = 3 or lc.log_state = 0) and c.project_id = ").append(projectId).toString());
			ps = conn.prepareStatement(sql.toString());

			rs = ps.executeQuery();
			// index records whether the first scene id has been written; the first one goes in
			// without " or ", and continue skips the " or " append for that row.
			int index = 0;
			while (rs.next()) {
				Map<String, String> caseRunDetail = new HashMap<String, String>();
				// reqId and reqName start empty; the second query fills them in for cases whose
				// scene it finds.
				caseRunDetail.put("reqId", "");
				caseRunDetail.put("reqName", "");
				caseRunDetail.put("caseName", rs.getString(1));
				caseRunDetail.put("caseId", rs.getString(2));
				caseRunDetail.put("caseState", rs.getString(3));
				caseRunDetail.put("errorDesc",
						rs.getString(4) == null ? "" : rs.getString(4));
				caseRunDetail.put("sceneId",
						rs.getString(5) == null ? "" : rs.getString(5));
				caseRunDetailList.add(caseRunDetail);
				if (rs.getString(5) != null) {
					if (index == 0) {
						sceneIdStr += " s.pk_id = " + rs.getString(5);
						index++;
						continue;
					}
					sceneIdStr += " or s.pk_id = " + rs.getString(5);
				}

			}
			sceneIdStr += ")";
			// The first result set and statement are closed here because the variables are about
			// to be reassigned; finally only sees the second pair.
			rs.close();
			ps.close();

			sql = new StringBuffer(new StringBuilder("SELECT s.pk_id,r.rqId,r.name FROM ").append(this.setDatabase(projectId)).append(".tc_req_scene as s inner join ").append(
					this.setDatabase(projectId)).append(
					".requirement as r on s.fk_req_id = r.rqid ").toString());
			sql.append(new StringBuilder("where s.project_id = ").append(projectId).append(" ").toString());
			sql.append(new StringBuilder("and r.project_id = ").append(projectId).append(" ").toString());
			// The scene filter is added only when the first query returned rows. With no rows the
			// second query runs without the filter, and the loop below has no case to update.
			if (caseRunDetailList.size() > 0) {
				sql.append(sceneIdStr);
			}
			ps = conn.prepareStatement(sql.toString());

			rs = ps.executeQuery();
			while (rs.next()) {
				for (Map<String, String> caseObj : caseRunDetailList) {
					// Scene pk_id is compared as a string with the stored sceneId. Every scene row
					// scans the whole case list, so all cases that share a scene get the same
					// requirement.
					if (rs.getString(1).equals(caseObj.get("sceneId"))) {
						caseObj.put("reqId", rs.getString(2));
						caseObj.put("reqName", rs.getString(3));
					}
				}
			}
			return caseRunDetailList;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return caseRunDetailList;
	}
	
	/**
	 * 根据项目ID和周期ID获取版本名称、测试目标范围、测试策略、测试环境、测试描述、版本需求总数、考证时间、周期
	 * @param cycleId 测试周期id
	 * @param projectId 项目id
	 * @param objLogReportForm 报表信息表单
	 */
	public void getVersionAndPlanInfo(Integer cycleId,Integer projectId,LogReportForm objLogReportForm) throws Exception
	{
		// The schema name is computed once and reused for every query in this method.
		String database = DefaultSchema.getDatabase(projectId);
		Statement stmt = null;
		Connection conn = null;
		Session session = null;
		ResultSet rs=null;
		try {	
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Stays "" if no test plan row is found, and the version lookup below then searches
			// for tier ''.
			String tier="";
			String sql=new StringBuilder("select tier,description,default1,default2,default3 from ").append(database).append(".testplan where pk_id = (select plan_id from ").append(
					database).append(".plan_cycle where pk_id = ").append(cycleId).append(")").toString();
			rs=stmt.executeQuery(sql);
			if(rs.next())
			{
				// The first three characters of the cycle's plan tier are the key used below to
				// find the plan that carries the version name. The remaining columns are trimmed
				// into the form.
				tier=rs.getString(1).substring(0,3);
				objLogReportForm.setMubiaoFW(rs.getString("default1").trim());
				objLogReportForm.setCeshiCL(rs.getString("default2").trim());
				objLogReportForm.setCeshiHJ(rs.getString("default3").trim());
				objLogReportForm.setCeshiMS(rs.getString("description").trim());
			}
			sql=new StringBuilder("select name from ").append(database).append(".testplan where tier = '").append(tier).append("' and project_id = ").append(
					projectId).toString();
			// Running a new query on the same Statement closes its earlier result set under JDBC
			// rules, so only the reassigned rs stays live.
			rs=stmt.executeQuery(sql);
			if(rs.next())
			{				
				objLogReportForm.setVersionName(rs.getString(1).trim());
			}		
			// The helpers get this same stmt, so their queries close rs from the version lookup.
			// Both also write their results into the form or the total.
			int total=getDemTotal(projectId, cycleId, stmt);
			objLogReportForm.setDembyProjecttotal(total);
			getTestPlayCycle(projectId,cycleId,stmt,objLogReportForm);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;			
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
	}
	
	/**
	 * 获取指定测试目标总DEM数目
	 * @param projectId
	 * @param cycleId
	 * @param stmt
	 */
	public int getDemTotal(Integer projectId,Integer cycleId,Statement stmt)
	{
		// Follows a chain of lookups: cycle, then the plan's tier prefix, then the first testplan
		// with that tier, then a count of plan_version_req rows for that plan id. For example tier
		// "V01..." gives the plan with tier 'V01', and its 12 linked rows give 12.
		ResultSet rs=null;
		int total=0;
		String tier="";
		// Stays 0 when no plan matches the tier, so the count query then looks for version_id 0.
		Integer versionId=0;
		try {
			String sql=new StringBuilder("select tier from ").append(DefaultSchema.getDatabase(projectId)).append(".testplan where pk_id = (select plan_id from ").append(DefaultSchema.getDatabase(projectId)).append(".plan_cycle where pk_id = ").append(
					cycleId).append(")").toString();
			rs=stmt.executeQuery(sql);
			if(rs.next())
			{
				tier=rs.getString(1).substring(0,3);
			}
			sql=new StringBuilder("select pk_Id from ").append(DefaultSchema.getDatabase(projectId)).append(
					".testplan where tier = '".concat(tier).concat("'")).toString();
			rs=stmt.executeQuery(sql);
			if(rs.next())
			{
				versionId=rs.getInt(1);
			}	
			sql=new StringBuilder("select count(*) as c from ").append(DefaultSchema.getDatabase(projectId)).append(".plan_version_req where version_id = ").append(
					versionId).toString();
			rs=stmt.executeQuery(sql);
			if(rs.next())
			{
				total=rs.getInt(1);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure gives 0, the same value as a version with no requirements.
			return 0;
		} finally {
			// Only the result set is passed, because the statement belongs to the caller.
			this.closeSession(rs, null, null, null);
		}
		return total;
	}
	
	/**
	 * 获取指定测试目标及测试周期内对应测试周期、实际执行周期
	 * @param cycleId
	 * @param projectId
	 * @param stmt
	 * @param objLogReportForm
	 * @throws Exception
	 */
	public void getTestPlayCycle(Integer projectId,Integer cycleId,Statement stmt,LogReportForm objLogReportForm) throws Exception
	{
		ResultSet rs=null;
		try {
			// Reads the cycle's planned start and end dates. java.sql.Date.toString writes them as
			// yyyy-mm-dd strings into the form.
			String sql=new StringBuilder("select startdate,enddate from ").append(DefaultSchema.getDatabase(projectId)).append(".plan_cycle where pk_id = ").append(
					cycleId).toString();
			rs=stmt.executeQuery(sql);
			if(rs.next())
			{
				objLogReportForm.setReportstartTime(rs.getDate(1).toString());
				objLogReportForm.setReportendTime(rs.getDate(2).toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// As in getDemTotal, only the result set is passed, since the caller owns stmt.
			this.closeSession(rs, null, null, null);
		}
	}
	
	/**
	 * 获取指定测试目标DEM总数目
	 * @param projectId
	 * @param cycleId
	 */
	public int getDemTotal(Integer projectId,Integer cycleId)
	{
		// Standalone entry point: it opens its own session and statement so the three-argument
		// getDemTotal can run without a caller's connection, and returns 0 on failure.
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			return getDemTotal(projectId, cycleId, stmt);
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
	}
}
