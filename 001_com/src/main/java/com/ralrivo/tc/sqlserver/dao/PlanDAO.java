/*
 * Stores and reads test plans in a SQL database through JDBC, keyed by project id and plan name.
 * Plans live in testplan, and planlog links plan names to runs in allrun. Most operations come in
 * pairs: the overload taking a Connection runs the SQL, and the overload without one takes a
 * connection from the Hibernate session, delegates, commits for most writes, and closes the
 * connection. setSession must run before any overload without a Connection, because session starts
 * null. Every SQL string is printed to standard output before it runs.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.IPlanDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.plan.TestPlan;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ralrivo.util.UUIDHexGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class PlanDAO extends UserInfoDAO implements IPlanDAO {
	/**
	 * Source of connections for the overloads that take no Connection; while it is null they fail
	 * with a NullPointerException from session.connection().
	 */
	protected Session session = null;
	protected String allTableName = null;

	Logger logger = Logger.getLogger(PlanDAO.class);


	/**
	 * Keeps nothing; each query method receives the project id as a parameter instead.
	 */
	public void setUserName(String userName) {
	}

	public void setProjectId(String projectId) {
	}

	
	public void setSession(Session _session) {
		this.session = _session;
	}

	
	/**
	 * Returns null for every input, so callers must test for null rather than for an empty list.
	 */
	public List getAvaliableNodeInfo(String id, String setTableName,
			String setName, String qstr, Connection conn,String projectId)
			throws SQLException {
		return null;
	}

	
	public void addRoleToComponent(String[][] cases, String Name,
			String setName, String role, String setTableName, int pk_id,
			Connection conn,String projectId) throws SQLException {
	}

	
	public void deleteSetRole(String rolename, String setTableName,
			String setName, Connection conn,String projectId) throws SQLException {
	}

	
	/**
	 * Returns null regardless of arguments.
	 */
	public List loadSetRoleList(String setName, Connection conn,String projectId)
			throws SQLException {
		return null;
	}

	
	/**
	 * Returns null regardless of arguments.
	 */
	public List loadSetSelectedRoles(String setTableName, String role,
			String setName, Connection conn,String projectId) throws SQLException {
		return null;
	}

	
	/**
	 * Returns true as soon as one testplan row matches both project and name; returns false when
	 * none matches and also when the query throws, after printing the stack trace.
	 */
	public boolean isPlanExists(String planName, Connection conn,String project_Id) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			sqlstr = "select name from testplan where project_Id = ? and name = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, planName);
			System.out.println("sql:" + sqlstr);
			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				return true;
			}
		} catch (SQLException se) {
			se.printStackTrace();
			return false;
		} finally {
			// Each close has its own try so that a null statement or result set, left when
			// preparing the query failed, does not stop the other close.
			try {
				pstmt.close();
			} catch (Exception ee) {
			}
			try {
				rset.close();
			} catch (Exception ee) {
			}
		}
		return false;
	}

	
	/**
	 * Builds one TestPlan per testplan row of the project; the result is empty, never null, when
	 * there are no rows or the query throws.
	 */
	public Vector<TestPlan> getAll(Connection conn,String project_Id) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<TestPlan> planNames = new Vector<TestPlan>();
		try {
			// The getString indexes below follow this column order; the TestSet column goes into
			// setSetTable.
			sqlstr = "select name,description,envdesc,reqs,TestSet from testplan where  project_Id = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			rset = pstmt.executeQuery();
			while (rset != null && rset.next()) {
				TestPlan testPlan = new TestPlan();
				testPlan.setName(rset.getString(1));
				testPlan.setDesc(rset.getString(2));
				testPlan.setEnvDesc(rset.getString(3));
				testPlan.setReqs(rset.getString(4));
				testPlan.setSetTable(rset.getString(5));
				planNames.add(testPlan);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception ee) {
			}
			try {
				pstmt.close();
			} catch (Exception ee) {
			}
		}
		return planNames;
	}

	
	/**
	 * Any SQLException is printed and swallowed, so callers cannot tell whether the insert
	 * happened; the inner call has already committed, so this commit covers nothing further.
	 */
	public void addPlan(TestPlan testPlan,String project_Id) {
		Connection conn = null;
		try {
			conn = session.connection();		
			addPlan(testPlan, conn,project_Id);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Turns auto-commit off and commits itself, leaving a caller's connection with auto-commit
	 * still off afterwards.
	 */
	public void addPlan(TestPlan testPlan,Connection conn,String project_Id) {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn.setAutoCommit(false);
			// Relies on testplan column order: project id goes into both of the first two columns,
			// then name, description, two empty strings, and the set table; e.g. project "p1",
			// plan "A", description "d", set "S" inserts ('p1','p1','A','d','','','S').
			sqlstr = "insert into testplan values (?,?,?,?,'','',?)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, testPlan.getName());
			pstmt.setString(4, testPlan.getDesc());
			pstmt.setString(5, testPlan.getSetTable());
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Deletes a plan and what hangs off it: the testplan row, the plan_set rows named by the
	 * plan's set table, the data of every run logged for the plan, and finally the planlog rows.
	 * It neither commits nor catches SQLException, so the caller decides whether the deletes
	 * become permanent.
	 */
	public void removePlan(TestPlan plan, Connection conn,String project_Id)
			throws SQLException {
		PreparedStatement pstmt = null, pstmtq = null;
		String sqlstr = null, rdb;
		ResultSet rset = null;

		try {
			sqlstr = "DELETE FROM testplan WHERE  project_Id = ? and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getName());
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
			pstmt.close();
			sqlstr = "delete from plan_set where project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getSetTable());
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
			pstmt.close();

			sqlstr = "delete from plan_set where project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getSetTable());
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
			pstmt.close();

			sqlstr = "delete from plan_set where project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getSetTable());
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
			pstmt.close();

			// Finds each run of the plan through planlog; rtable names the run's rows in the
			// allrun_* tables, and rn names the allrun row itself.
			sqlstr = "select b.runname rn,b.runtimetable rtable from planlog a,allrun b "
					+ "where a.runid = b.runname and a.planname = ? and a.project_Id= ?";
			pstmtq = conn.prepareStatement(sqlstr);
			pstmtq.setString(1, plan.getName());
			pstmtq.setString(2, project_Id);
			System.out.println("sql:" + sqlstr);
			rset = pstmtq.executeQuery();
			// Every statement in the loop is closed before the next one is prepared, so only one
			// extra statement is open beside the query.
			while (rset.next()) {
				rdb = rset.getString("rtable");
				sqlstr = "delete from allrun_set where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_set where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_set_dep where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_set_io where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_set_err where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_set_img where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_roleuser where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_caselog where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_set_log where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				sqlstr = "delete from allrun_requirementlog where project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();

				// The allrun row is removed after its dependent allrun_* rows, using the run name
				// instead of the runtime table.
				sqlstr = "delete from allrun where runname = ? and project_Id = ?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, rset.getString("rn"));
				pstmt.setString(2, project_Id);
				pstmt.execute();
				pstmt.close();
			}
			// The run query is closed before planlog is deleted, since that query reads planlog.
			pstmtq.close();
			rset.close();

			// planlog goes last because the run lookup above depends on its rows.
			sqlstr = "DELETE FROM planlog WHERE PLANNAME = ? and project_Id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, plan.getName());
			pstmt.setString(2, project_Id);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();

		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e2) {
			}
			try {
				pstmtq.close();
			} catch (Exception e2) {
			}
		}
	}

	
	/**
	 * Renames the plan in testplan and in planlog so that getRunLog, which matches
	 * planlog.planname, still finds the plan's runs under the new name; the caller must commit for
	 * both updates to hold together.
	 */
	public void updatePlanName(String oldName, String newName, Connection conn,String project_Id)
			throws Exception {

		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET NAME = ? WHERE  project_Id = ? and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
			pstmt.close();

			sqlstr = "UPDATE planlog SET PLANNAME = ? WHERE  project_Id = ? and PLANNAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			System.out.println("sqlstr: " + sqlstr);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();

		} finally {
			try {
				pstmt.close();
			} catch (Exception e2) {
			}
		}

	}

	
	/**
	 * Changes only DESCRIPTION of the named plan; a name with no match updates zero rows without
	 * any error.
	 */
	public void updatePlanDesc(String name, String desc, Connection conn,String project_Id)
			throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET DESCRIPTION = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, name);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e2) {
			}
		}
	}

	
	/**
	 * Same pattern as updatePlanDesc, for the REQS column; oldName is the plan's current name, not
	 * a value being replaced.
	 */
	public void updatePlanReqs(String oldName, String reqs, Connection conn,String project_Id)
			throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET REQS = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, reqs);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e2) {
			}
		}
	}

	
	/**
	 * Same pattern for ENVDESC; the plan is matched by its current name.
	 */
	public void updatePlanEnvDesc(String oldName, String envDesc,
			Connection conn,String project_Id) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET ENVDESC = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, envDesc);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e2) {
			}
		}
	}

	
	/**
	 * Returns the runs logged for the plan, ordered by planlog id. Start and finish are read with
	 * getDate, so only their date part is kept. The set table and test set come from the passed
	 * plan, not from the database, so every entry carries the same values.
	 */
	public Vector<RunEnvInfo> getRunLog(TestPlan plan, Connection conn,String project_Id)
			throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			sqlstr = "select b.sourcedb,b.runtimeTable,b.runname,b.runner,b.start,b.finish,"
					+ "b.state,b.description from planlog a,allrun b where  a.project_Id = ?"
					+ " and a.runid = b.runname and a.planname = ? order by a.id";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getName());
			System.out.println("sql:" + sqlstr);
			rset = pstmt.executeQuery();
			Vector<RunEnvInfo> reis = new Vector<RunEnvInfo>();
			while (rset.next()) {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setSourceDB(rset.getString(1));
				rei.setRuntimeDB(rset.getString(2));
				rei.setRunName(rset.getString(3));
				rei.setRunner(rset.getString(4));
				rei.setStart(rset.getDate(5));
				rei.setFinish(rset.getDate(6));
				rei.setState(rset.getInt(7));
				rei.setDescription(rset.getString(8));
				rei.setSetTable(plan.getSetTable());
				rei.setTestSet(plan.getSet());
				reis.add(rei);
			}
			return reis;
		} finally {
			try {
				rset.close();
			} catch (Exception ee) {
			}
			try {
				pstmt.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Returns null regardless of arguments.
	 */
	public JSONArray getTestPlanByName(Connection conn, JSONObject paramObj)
			throws Exception {
		return null;
	}

	
	/**
	 * Read-only, so the connection is closed without a commit; query errors already yield false
	 * inside the delegated call.
	 */
	public boolean isPlanExists(String planName, String project_Id) {
		Connection conn = null;
		boolean ret = false;
		try {
			conn = session.connection();		
			ret = isPlanExists(planName, conn,project_Id);
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}

		return ret;
	}

	
	/**
	 * The initial empty vector is replaced by the delegated result, which is itself never null.
	 */
	public Vector<TestPlan> getAll(String project_Id) {
		Connection conn = null;
		Vector<TestPlan> planNames = new Vector<TestPlan>();
		try {
			conn = session.connection();		
			planNames = getAll(conn, project_Id);
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
		return planNames;
	}

	
	/**
	 * Auto-commit is turned off first so that all deletes of removePlan are committed by the
	 * single commit below; on an exception the commit is skipped, the connection is closed, and
	 * the exception propagates.
	 */
	public void removePlan(TestPlan plan, String project_Id) throws SQLException {
		Connection conn = null;
		try {
			conn = session.connection();			
			conn.setAutoCommit(false);
			removePlan(plan, conn, project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Both renames run on one connection with auto-commit off and are committed together.
	 */
	public void updatePlanName(String oldName, String newName, String project_Id)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();			
			conn.setAutoCommit(false);
			updatePlanName(oldName, newName, conn,project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}

	}

	
	/**
	 * Auto-commit off, delegate, commit; an exception skips the commit and propagates after the
	 * connection is closed.
	 */
	public void updatePlanDesc(String name, String desc, String project_Id) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();			
			conn.setAutoCommit(false);
			updatePlanDesc(name, desc, conn,project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}

	}

	
	/**
	 * Same sequence as updatePlanDesc for the requirements text.
	 */
	public void updatePlanReqs(String oldName, String reqs, String project_Id)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();			
			conn.setAutoCommit(false);
			updatePlanReqs(oldName, reqs, conn,project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Same sequence for the environment description.
	 */
	public void updatePlanEnvDesc(String oldName, String envDesc, String project_Id)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();			
			conn.setAutoCommit(false);
			updatePlanEnvDesc(oldName, envDesc, conn, project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Delegates to the Connection overload and closes the session connection once the list has
	 * been built.
	 */
	public Vector<RunEnvInfo> getRunLog(TestPlan plan, String project_Id)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			conn = session.connection();								
			Vector<RunEnvInfo> reis = new Vector<RunEnvInfo>();
			reis = getRunLog(plan, conn, project_Id);			
			return reis;
		} finally {
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Does nothing for any input.
	 */
	public void addPlanRunInfo(TestPlan plan, String runName, Connection conn, String project_Id)
			throws Exception {
	}

	
	/**
	 * Records that a run belongs to a plan by inserting one planlog row with a newly generated id.
	 * No commit is issued here, so the row is kept according to the session connection's own
	 * auto-commit mode.
	 */
	public void addPlanRunInfo(TestPlan plan, String runName, String project_Id)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String Id = null;
		try {
			conn = session.connection();				
			Id = UUIDHexGenerator.generate();
			// Relies on planlog column order: id, project id, plan name, run id. getRunLog and
			// removePlan join that run id to allrun.runname, so runName must be an allrun run
			// name.
			sqlstr = "INSERT INTO planlog VALUES (?,?,?,?)";
			System.out.println("......sqlstr:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, Id);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, plan.getName());
			pstmt.setString(4, runName);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ee) {
			}
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

}
