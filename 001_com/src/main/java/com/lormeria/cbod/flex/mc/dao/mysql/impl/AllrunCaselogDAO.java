/*
 * Reads test-run results from a per-project database schema and maps the rows into case logs, run
 * headers, plan cycles, requirement-to-table maps and run images. Most queries open a Hibernate
 * session, take its JDBC connection, prefix table names with DefaultSchema.getDatabase(projectId),
 * and release everything in a finally block. Cycle lookups take two steps: getRunNameByCycle
 * builds an OR condition of run names, and getCaseLogByProArunNameByCycle and getDemTotal2ByCycle
 * splice that text into their WHERE clauses. getDemRunData then combines a requirement map from
 * getDemTotal2 with a case-log list to count requirement outcomes. Most failures are printed or
 * logged and turned into null, zero or an empty map instead of being thrown.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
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
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Case Run Log Model DAO.
 */
public class AllrunCaselogDAO extends BaseHibernateDAO implements IAllrunCaselogDAO {
	/**
	 * Shared class logger; only getImgByteByName writes to it.
	 */
	private static final Log log = LogFactory.getLog(AllrunCaselogDAO.class);

	/**
	 * Loads the case logs of one run. A casetype or state of -1 drops that filter. Any other
	 * casetype limits rows to type 0 rather than to the given value. For example, casetype 5 and
	 * state 3 append " and type = 0 and state = 3". Returns null, not an empty list, when no row
	 * matches.
	 */
	public List<AllrunCaselog> getCaseLogByProArunName(Integer pid, int casetype, String arunname, int state) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = super.openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,");
			sb.append("checktotal,checkfailed,state,set_name,runname,table_name");
			sb.append(" from ").append(DefaultSchema.getDatabase(pid)).append(".Allrun_Caselog as a ");
			// pid goes into the SQL text, while the run name is bound as a parameter.
			sb.append("where a.project_Id = ").append(pid).append(" and a.runname=?");
			if (casetype != -1) {
				sb.append(" and type = 0");// 除开需求的ID
			}
			if (state != -1) {
				sb.append(" and state = ").append(state);
			}
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, arunname);
			rset = stmt.executeQuery();
			while (rset.next()) {
				// The list is created only on the first row, so a run with no logs yields null.
				// Callers must check for null before iterating.
				if (list == null) {
					list = new ArrayList<AllrunCaselog>();
				}
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closes the result set, statement, connection and session whether the query succeeded
			// or failed.
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}

	/**
	 * Same mapping as getCaseLogByProArunName, but only for type-0 rows with a positive RQID,
	 * sorted by RQID. No match yields null.
	 */
	public List<AllrunCaselog> getLogDemTotal(Integer pid, String runname) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = super.openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,");
			sb.append("checktotal,checkfailed,state,set_name,runname,table_name");
			sb.append(" from ").append(DefaultSchema.getDatabase(pid)).append(".Allrun_Caselog as a ");
			sb.append("where a.project_Id = ").append(pid).append(" and a.runname=?");
			sb.append(" and TYPE=0  and RQID>0").append(" order by RQID");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runname);
			rset = stmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<AllrunCaselog>();
				}
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}

	/**
	 * Counts the same rows that getLogDemTotal returns. Returns 0 when nothing matches or when the
	 * query fails.
	 */
	public int getDemTotal(Integer pid, String runname) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		int total = 0;
		try {
			session = super.openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from ");
			sb.append(DefaultSchema.getDatabase(pid)).append(".Allrun_Caselog ");
			sb.append("as a where a.project_Id = ").append(pid);
			sb.append(" and a.runname=?");
			sb.append(" and TYPE=0  and RQID>0");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runname);
			rset = stmt.executeQuery();
			if (rset.next()) {
				// COUNT(*) is never negative, so this test only leaves total at 0 for an empty
				// count.
				if (rset.getInt(1) > 0) {
					total = rset.getInt(1);
				}
			}
			return total;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * runName is matched against the runtimetable column, not runname. Only the first matching row
	 * is used. project_id, sourcedb, setversion and maxreqlevel are selected but not copied into
	 * the Allrun.
	 */
	public Allrun getAllRunByRuName(Integer projectId, String runName) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		Allrun allrun = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select project_id,sourcedb,runtimetable,runname,runner,setname,"
					+ "setversion,description,maxreqlevel,start,finish,state from "
					+ DefaultSchema.getDatabase(projectId) + ".allrun a where a.project_id =" + projectId
					+ " and a.runtimetable = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if (rset.next()) {
				allrun = new Allrun();
				allrun.setRuntimetable(rset.getString("runtimetable"));
				allrun.setRunname(rset.getString("runname"));
				allrun.setRunner(rset.getString("runner"));
				allrun.setSetname(rset.getString("setname"));
				allrun.setDescription(rset.getString("description"));
				allrun.setStart(rset.getTimestamp("start"));
				allrun.setFinish(rset.getTimestamp("finish"));
				allrun.setState(rset.getInt("state"));
			}
			return allrun;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return null;
	}

	/**
	 * Reads one plan cycle by primary key. A missing start or end date is replaced by
	 * StringUtil.getNowShort(). Present dates become strings through java.sql.Date.toString(),
	 * which gives yyyy-mm-dd.
	 */
	public TestPlanCycle getPlanCycle(Integer projectId, Integer cycleId) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		TestPlanCycle planCycle = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "select name,startDate,endDate from " + DefaultSchema.getDatabase(projectId)
					+ ".plan_cycle where pk_id = " + cycleId;
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				planCycle = new TestPlanCycle();
				planCycle.setName(rset.getString(1));
				planCycle
						.setStartDateValue(rset.getDate(2) == null ? StringUtil.getNowShort() : rset.getDate(2)
								.toString());
				planCycle
						.setEndDateValue(rset.getDate(3) == null ? StringUtil.getNowShort() : rset.getDate(3)
								.toString());
			}
			return planCycle;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}

	/**
	 * Returns every case log of the run, with no type or state filter. It is the same as calling
	 * getCaseLogByProArunName(pid, -1, arunname, -1). No match yields null.
	 */
	public List getCaseLogByProArunName2(Integer pid, String arunname) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = super.openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,");
			sb.append("checktotal,checkfailed,state,set_name,runname,table_name");
			sb.append(" from ").append(DefaultSchema.getDatabase(pid)).append(".Allrun_Caselog as a ");
			sb.append("where a.project_Id = ").append(pid).append(" and a.runname=?");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, arunname);
			rset = stmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<AllrunCaselog>();
				}
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}

	/*
	 * Builds an "runname='...' or ..." condition from the runs of the cycle's
	 * sets; null when the cycle has no sets.
	 */
	@Override
	public String getRunNameByCycle(Integer projectId, Integer cycleId) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer condition = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// First query: the pk_ids of the cycle's sets. They become a condition such as
			// "sourceDB=7 or sourceDB=9" that matches allrun rows.
			sb.append("select pk_id from ").append(DefaultSchema.getDatabase(projectId));
			sb.append(".plan_cycle_set where cycle_Id = ").append(cycleId);
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				if (condition.length() > 0) {
					condition.append(" or ");
				}
				condition.append("sourceDB=").append(rset.getInt(1));
			}
			if (condition.length() == 0) {
				return null;
			}
			// Both buffers are emptied and reused, so the second query and the returned condition
			// start from empty text.
			sb.delete(0, sb.length());
			sb.append("select runTimeTable from ").append(DefaultSchema.getDatabase(projectId)).append(".allrun");
			sb.append(" where ").append("project_id = ").append(projectId);
			sb.append(" and (").append(condition.toString()).append(")");
			// Running a new query on the same Statement closes its previous ResultSet under JDBC,
			// so only the latest rset needs closing in finally.
			rset = stmt.executeQuery(sb.toString());
			condition.delete(0, condition.length());
			while (rset.next()) {
				if (condition.length() > 0) {
					condition.append(" or ");
				}
				// For runs r1 and o'k this builds "runname='r1' or runname='o''k'". If the sets
				// have no runs, the result is an empty string rather than null.
				condition.append("runname='").append(escapeLiteral(rset.getString(1))).append("'");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The return inside catch still runs the finally block, so resources are released on
			// failure too.
			return null;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return condition.toString();
	}

	/**
	 * Doubles backslashes and single quotes so the value fits inside a single-quoted SQL literal.
	 * For example, a\b'c becomes a\\b''c. null is returned unchanged, and StringBuffer then
	 * appends it as the text null.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * runName here is a ready SQL condition, usually the output of getRunNameByCycle, not a plain
	 * name.
	 */
	@Override
	public List getCaseLogByProArunNameByCycle(Integer projectId, String runName) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = super.openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,");
			sb.append("checktotal,checkfailed,state,set_name,runname,table_name");
			sb.append(" from ").append(DefaultSchema.getDatabase(projectId)).append(".Allrun_Caselog as a ");
			// The parentheses keep the condition's ORs from binding with the project test, giving
			// "project_Id = 3 and (runname='a' or runname='b')". No match yields null.
			sb.append("where a.project_Id = ").append(projectId).append(" and (").append(runName).append(")");
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<AllrunCaselog>();
				}
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}

	/**
	 * Groups allrun_req_scene rows of one run by req_id into vectors of case table names. This
	 * method uses getSession() rather than openSession().
	 */
	public Map<Integer, Vector<String>> getDemTotal2(Vector<String> tablieNames, String runname, Integer projectid) {
		Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			conn = getSession().connection();
			Vector<String> tables = null;
			sql.append("select req_id,case_table_name from ").append(DefaultSchema.getDatabase(projectid)).append(
					".allrun_req_scene where project_id = ").append(projectid).append(" and runname=?");
			// Sorting by req_id keeps all rows of one requirement together. That lets the loop
			// append to the last created vector.
			sql.append(" order by req_id");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, runname);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Rows (1,t1), (1,t2), (2,t3) give {1:[t1,t2], 2:[t3]}. tables always points at
				// the vector of the most recently added key.
				if (!map.containsKey(rs.getInt(1))) {
					tables = new Vector<String>();
					map.put(rs.getInt(1), tables);
				}
				tables.add(rs.getString(2));
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
			return new HashMap<Integer, Vector<String>>();
		} finally {
			// This overload releases the result set, statement and connection. The session is
			// closed separately just after.
			closeSession(rs, stmt, conn);
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	/**
	 * Same grouping as getDemTotal2, but runname is a ready OR condition, such as the output of
	 * getRunNameByCycle, spliced in parentheses.
	 */
	public Map<Integer, Vector<String>> getDemTotal2ByCycle(Vector<String> tablieNames, String runname, Integer projectid) {
		Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			conn = getSession().connection();
			Vector<String> tables = null;
			stmt = conn.createStatement();
			sql.append("select req_id,case_table_name from ").append(DefaultSchema.getDatabase(projectid)).append(
					".allrun_req_scene where project_id = ").append(projectid).append(" and (");
			sql.append(runname).append(") order by req_id");
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				if (!map.containsKey(rs.getInt(1))) {
					tables = new Vector<String>();
					map.put(rs.getInt(1), tables);
				}
				tables.add(rs.getString(2));
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
			return new HashMap<Integer, Vector<String>>();
		} finally {
			closeSession(rs, stmt, conn);
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	/*
	 * Returns the requirement counts {success, fail, checkfail, ready}. A
	 * requirement is classified by the first of its cases not in state 2;
	 * requirements without such a case count as successful.
	 */
	public int[] getDemRunData(Map map, List logList) {
		int[] demData = new int[4];
		int demsuccess = 0;
		int demfail = 0;
		int demcheckfail = 0;
		int demread = 0;
		// The map is expected to be shaped like the output of getDemTotal2: a key per requirement
		// and a Vector of table names per value.
		Iterator iter = map.entrySet().iterator();
		boolean flag = false;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Entries with an empty-string key are skipped here but are still counted in
			// map.size(), so they end up in the success total.
			if (entry.getKey().equals("")) {
				continue;
			}
			Vector<String> tableNames = (Vector<String>) entry.getValue();
			// For each table, the log list is scanned for type-0 logs of that table. State 2 moves
			// on to the next log, 3 counts as fail, 4 as check fail, and any other state as ready.
			for (String tableName : tableNames) {
				for (int i = 0; i < logList.size(); i++) {
					AllrunCaselog objAllRunLog = (AllrunCaselog) logList.get(i);
					if (objAllRunLog.getType().toString().equals("0") && tableName.equals(objAllRunLog.getTableName())) {
						if (objAllRunLog.getState().toString().equals("2")) {
							continue;
						} else if (objAllRunLog.getState().toString().equals("3")) {
							demfail++;
							flag = true;
						} else if (objAllRunLog.getState().toString().equals("4")) {
							demcheckfail++;
							flag = true;
						} else {
							demread++;
							flag = true;
						}
					}
					// Once a log has classified the requirement, the inner scan stops. The break
					// below also skips the requirement's remaining tables, so each requirement is
					// counted at most once.
					if (!flag) {
						continue;
					} else {
						break;
					}
				}
				if (flag) {
					break;
				} else {
					continue;
				}

			}
			// Resets the marker so the next requirement starts unclassified.
			flag = false;
		}
		// Success is derived rather than counted. For example, 5 requirements with 1 fail, 1 check
		// fail and 0 ready give 3 successes.
		demsuccess = map.size() - demfail - demcheckfail - demread;
		demData[0] = demsuccess;
		demData[1] = demfail;
		demData[2] = demcheckfail;
		demData[3] = demread;
		return demData;
	}

	/**
	 * Collects the image entries and the type-2 expression results of one set run into a single
	 * RunLogInfo. Returns null if either query throws an SQLException.
	 */
	public RunLogInfo getRunLogInfos(Integer projectId, String setName, String runName, String comName) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		RunLogInfo runInfo = new RunLogInfo();
		RunLogInfo info = null;
		try {
			session = super.openSession();
			conn = session.connection();
			// These tables carry no DefaultSchema prefix, so they are read from the connection's
			// default database.
			String sql = "select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from"
					+ " allrun_set_img a inner join allrun_set b on a.project_id = b.project_Id"
					+ " and a.runname = b.runname and a.comName = b.case_name"
					+ " where a.PROJECT_ID=" + projectId + " and a.SET_NAME=?"
					+ " and a.RUNNAME=? and a.COMNAME like ? and b.case_type =2";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			// comName is used as a LIKE prefix, so any % or _ inside it also acts as a wildcard.
			stmt.setString(3, comName + "%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2));
				info.setCase_clazz(rset.getString(3));
				info.setName(rset.getString(4));
				info.setSetName(rset.getString(5));
				info.setRunName(rset.getString(6));
				runInfo.setImageInfos(info);
			}
			String hql = "select name,assign,value from allrun_set_io where PROJECT_ID='" + projectId
					+ "' and SET_NAME=?" + " and RUNNAME=? and type = 2";
			// The first statement is closed before the variable is reused, which also closes its
			// result set. Without this, only the second statement would be released in finally.
			stmt.close();
			stmt = conn.prepareStatement(hql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				String name = rset.getString(1);
				String assign = rset.getString(2);
				// A trailing # is dropped first, and the text after the last remaining # becomes
				// the expression. For example, "a#b#c#" gives "c", and a value with no # is kept
				// whole.
				int lastindex = assign.lastIndexOf("#");
				if (lastindex == assign.length() - 1) {
					assign = assign.substring(0, lastindex);
					lastindex = assign.lastIndexOf("#");
				}
				// Keeps only the part of the name after its last #, so "s#t#u" becomes "u". A name
				// without # is kept whole.
				info.setName(name.substring(name.lastIndexOf("#") + 1));
				info.setExpress(assign.substring(lastindex + 1));
				info.setExpressResult(rset.getString(3));
				runInfo.setExpressInfos(info);
			}
			return runInfo;
		} catch (SQLException e) {
			// On an SQLException, null is what reaches the final return.
			runInfo = null;
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return runInfo;
	}

	/**
	 * Every parameter is read from paraMap and cast to String, so a non-String value such as an
	 * Integer projectId throws a ClassCastException. Returns null for a null map or when no image
	 * row matches.
	 */
	public byte[] getImgByteByName(Map paraMap, int width, int heigh) {
		if (paraMap == null) {
			return null;
		}

		String projectId = (String) paraMap.get("projectId");
		String setName = (String) paraMap.get("setName");
		String runName = (String) paraMap.get("runName");
		String name = (String) paraMap.get("name");
		String comName = (String) paraMap.get("comName");
		String sql = "select image from allrun_set_img where PROJECT_ID=?" + " and SET_NAME=?"
				+ " and RUNNAME=?" + " and NAME = ? and comName = ?";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = null;
		byte[] data = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, setName);
			stmt.setString(3, runName);
			stmt.setString(4, name);
			stmt.setString(5, comName);
			rs = stmt.executeQuery();
			// With several matching rows, the last image read wins.
			while (rs.next()) {
				Blob blob = rs.getBlob("image");
				InputStream inStream = blob.getBinaryStream();
				long nLen = blob.length();
				// The blob length is narrowed to int, so the buffer size assumes the image fits in
				// one Java array.
				int nSize = (int) nLen;
				data = new byte[nSize];
				inStream.read(data);
				inStream.close();
			}
			return data;
		} catch (IOException e) {
			// Whatever data holds at this point, possibly an allocated buffer, is still returned
			// at the end.
			System.out.println("获取图片数据失败,原因:" + e.getMessage());
			log.error("获取图片数据失败,原因:" + e.getMessage());

		} catch (SQLException e) {
			log.error("SQL:" + e.getMessage());
			e.printStackTrace();

		} finally {
			super.closeSession(rs, stmt, conn, session);
		}

		return data;
	}

}
