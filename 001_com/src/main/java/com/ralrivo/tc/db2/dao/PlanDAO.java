/*
 * Stores and reads test plans with plain JDBC, always filtered by project id. It covers plan
 * lookup and listing, creating, renaming and editing plans, and the run records linked to a plan.
 * It also handles the per-component role assignments kept in tc_plan_role. Most operations come in
 * two overloads. The one without a Connection takes one from the Hibernate session, turns
 * auto-commit off, calls the overload that takes a Connection, then commits and closes. The
 * Connection overloads leave commit and closing to the caller, so several of them can share one
 * transaction.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.IPlanDAO;
import com.ralrivo.tc.plan.TestPlan;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * The user name written into new rows and saveDeletedData come from UserInfoDAO; setSession must
 * be called before any overload that takes no Connection.
 */
public class PlanDAO extends UserInfoDAO implements IPlanDAO{
	/**
	 * Source of connections for the session-based overloads; it stays null until setSession
	 * assigns it.
	 */
	protected Session session = null;
	protected String allTableName = null;
	
	Logger log = Logger.getLogger(PlanDAO.class);

	/**
	 * Ignores its argument; nothing is stored.
	 */
	public void setUserName(String userName) {
	}

	/**
	 * Ignores its argument; nothing is stored.
	 */
	public void setProjectId(String projectId) {
	}

	public void setSession(Session _session) {
		session = _session;
	}

	/**
	 * True when at least one testplan row in the project has exactly this name. A SQLException
	 * also yields false, so a failed query reads the same as a missing plan.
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
			log.debug(sqlstr);
			rset = pstmt.executeQuery();
			if ( rset != null && rset.next() )
				return true;
			else
				return false;
		} catch (SQLException se) {
			se.printStackTrace();
			return false;
		} finally {
			// If prepareStatement failed, pstmt and rset are still null; the NullPointerException
			// from closing them is swallowed by these catch blocks.
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
			try {
				rset.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}
	

	/**
	 * 根据计划名查询计划
	 * @param con
	 * @param paramObj 包含计划名的关键字和project的id
	 * @return  JSONArray
	 * @throws SQLException
	 */
	public JSONArray getTestPlanByName(Connection con,JSONObject paramObj )
	throws SQLException{
		// The caller owns the connection; it is neither committed nor closed here.
		Connection conn =con;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject testplan = null;
		JSONArray testplans = new JSONArray();
		// paramObj must carry both "projectId" and "name". An empty name lists every plan of the
		// project; a name such as "smoke" becomes the pattern "%smoke%", so % and _ typed by the
		// user also act as wildcards.
		String sql = "select pk_id ,name ,description ,envdesc ,reqs ,testSet from testplan where project_id = ?";
		
		// This test and the one before binding parameter 2 must stay identical, or the placeholder
		// count and the bound parameters fall out of step.
		if(!"".equals(paramObj.getString("name"))){
			sql+=" and name like ?";
		}
		
		ps = conn.prepareStatement(sql);
		ps.setString(1, paramObj.getString("projectId"));
		if(!"".equals(paramObj.getString("name"))){
			ps.setString(2, "%"+paramObj.getString("name")+"%");
		}
		rs = ps.executeQuery();
		while(rs.next()){
			testplan = new JSONObject();
			// Column names are renamed for the JSON client: description becomes desc and envdesc
			// becomes envDesc. The id is returned as a string here, while getAll reads it as an
			// int.
			testplan.put("id", rs.getString("pk_id"));
			testplan.put("name", rs.getString("name"));
			testplan.put("desc", rs.getString("description"));
			testplan.put("envDesc", rs.getString("envdesc"));
			testplan.put("reqs", rs.getString("reqs"));
			testplan.put("testSet", rs.getString("testSet"));
			testplans.add(testplan);
		}
		rs.close();
		ps.close();
		return testplans;	
	}

	/**
	 * Maps each row of the project's plans to a TestPlan. The testset column becomes setTable. A
	 * SQLException is only printed, so the caller gets the rows read so far, possibly none.
	 */
	public Vector<TestPlan> getAll(Connection conn, String project_Id) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<TestPlan> planNames = new Vector<TestPlan>();
		try {
			sqlstr.append("select pk_id,name,description,envdesc,reqs,TestSet from testplan where  project_Id = ?");
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, project_Id);
			rset = pstmt.executeQuery();
			while ( rset != null && rset.next() )
			{
				TestPlan testPlan = new TestPlan();
				testPlan.setId(rset.getInt("pk_id"));
				testPlan.setName(rset.getString("name"));
				testPlan.setDesc(rset.getString("description"));
				testPlan.setEnvDesc(rset.getString("envdesc"));
				testPlan.setReqs(rset.getString("reqs"));
				testPlan.setSetTable(rset.getString("TestSet"));
				planNames.add(testPlan);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception ignoreEx2) {
			}
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
		}
		return planNames;
	}

	/**
	 * Exceptions other than SQLException, for example from a null session, propagate out of this
	 * method.
	 */
	public void addPlan(TestPlan testPlan, String project_Id) {
		Connection conn = null;
		try {
			conn = session.connection();
			addPlan(testPlan, conn,project_Id);
			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}
	/**
	 * 插入test plan
	 */
	public void addPlan(TestPlan testPlan, Connection conn,String projectId)  {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn.setAutoCommit(false);
			Date timest=new Date();
			// There are eight placeholders: 1 id, 2 project, 3 name, 4 description, 5 testset, 6
			// creator, 7 date, 8 plan_rbt. The two literal '' values sit between placeholders 4
			// and 5.
			sqlstr = "insert into testplan (pk_id,project_id,name,description,envdesc,reqs,testset,created_user,created_date,plan_rbt) values (?,?,?,?,'','',?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, testPlan.getId());
			pstmt.setString(2, projectId);
			pstmt.setString(3, testPlan.getName());
			pstmt.setString(4, testPlan.getDesc());
			pstmt.setString(5, testPlan.getSetTable());
			// username is inherited from UserInfoDAO.
			pstmt.setString(6,this.username);
			pstmt.setDate(7,StringUtil.getNowDate());
			pstmt.setString(8,"0");
			log.debug(sqlstr);
			pstmt.execute();
			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
		}
	}

	/**
	 * Any SQLException from the cascade propagates; the connection is closed in finally whether or
	 * not commit was reached.
	 */
	public void removePlan(TestPlan plan, String project_Id) throws SQLException {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			removePlan(plan,conn,project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}

	/**
	 * Deletes a plan and everything reached from it, in this order. First the testplan row and the
	 * plan_set rows of its set table. Then, for each run joined through planlog, the allrun_* rows
	 * keyed by the run's runtime table and the allrun row itself. Then the planlog entries and the
	 * tc_plan_role rows, and finally a recycle-bin record through the inherited saveDeletedData
	 * with code 1. Nothing is committed here. project_Id must be numeric: it is parsed with
	 * Integer.parseInt only after most deletes have already run.
	 */
	public void removePlan(TestPlan plan, Connection conn, String project_Id) throws SQLException {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		String rdb = null;
		PreparedStatement pstmtq = null;
		try {
			// The plan is matched by name, so plan.getName() and plan.getSetTable() must both be
			// filled in.
			sqlstr = "DELETE FROM testplan WHERE  project_Id = ? and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getName());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			sqlstr = "delete from plan_set where project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getSetTable());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			sqlstr = "delete from plan_set where project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getSetTable());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			sqlstr = "delete from plan_set where project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getSetTable());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			// rn is the run name and rtable is the run's runtime table. The runtime table is the
			// set_name key in every allrun_* table deleted below.
			sqlstr = "select b.runname rn,b.runtimetable rtable from planlog a,allrun b where "
				+ "a.runid = b.runname and a.planname = ? and a.project_Id= ?";
			pstmtq = conn.prepareStatement(sqlstr);
			pstmtq.setString(1, plan.getName());
			pstmtq.setString(2, project_Id);
			log.debug(sqlstr);
			// This result set stays open while the loop executes further statements on the same
			// connection. That needs a driver that allows several open statements per connection.
			rset = pstmtq.executeQuery();
			while (rset.next()) {
				rdb = rset.getString("rtable");
				
				sqlstr = "delete from allrun_set where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_set where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_set_dep where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_set_io where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_set_err where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_set_img where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_roleuser where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_caselog where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_set_log where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "delete from allrun_requirementlog where project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, project_Id);
				pstmt.setString(2, rdb);
				pstmt.execute();
				pstmt.close();
				
				// The allrun row goes last in each pass, after the child rows keyed by its runtime
				// table. rn is read from the current row again.
				sqlstr = "delete from allrun where runname = ? and project_Id = ?";
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, rset.getString("rn"));
				pstmt.setString(2, project_Id);
				pstmt.execute();
				pstmt.close();
			}

			pstmtq.close();
			rset.close();
			// planlog is deleted only after the loop, because the loop's join query reads it.
			sqlstr = "DELETE FROM planlog WHERE PLANNAME = ? and project_Id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, plan.getName());
			pstmt.setString(2, project_Id);
			log.debug(sqlstr);
			pstmt.execute();
			
			// Role rows are keyed by the plan's set table, and the project id is bound as an int
			// here, unlike the string binding used above.
			sqlstr = "delete FROM tc_plan_role where set_Name = ? and project_Id = ?";
			this.log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, plan.getSetTable());
			pstmt.setInt(2, Integer.parseInt(project_Id));
			pstmt.execute();
			
			// 计划回收站插入
			this.saveDeletedData(plan.getName(), 1, conn, Integer.parseInt(project_Id));
		} finally {
			// Each earlier statement was closed right after use; these close whatever was opened
			// last, and the catch blocks swallow failures on null references.
			try {
				rset.close();
			} catch (Exception ignoreEx1) {
			}
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
			try {
				pstmtq.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}

	public void updatePlanName(String oldName, String newName, String project_Id) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			updatePlanName(oldName, newName, conn,project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}

	/**
	 * Renames the plan in testplan and in planlog. The planlog update keeps the run history
	 * attached, since getRunLog and removePlan join planlog by plan name. This method does not
	 * check whether newName is already taken; isPlanExists is the separate check. Nothing is
	 * committed here.
	 */
	public void updatePlanName(String oldName, String newName, Connection conn, String project_Id) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET NAME = ? WHERE  project_Id = ? and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			sqlstr = "UPDATE planlog SET PLANNAME = ? WHERE  project_Id = ? and PLANNAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
		}
	}

	/**
	 * Same wrapper pattern: the connection overload runs, then commit, then close; errors
	 * propagate.
	 */
	public void updatePlanDesc(String name, String desc, String project_Id)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			updatePlanDesc(name, desc, conn, project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}

	/**
	 * Matches by plan name within the project. An unknown name updates zero rows without raising
	 * an error.
	 */
	public void updatePlanDesc(String name, String desc, Connection conn, String project_Id)
			throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET DESCRIPTION = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, name);
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
		}
	}

	/**
	 * Wrapper that commits the requirements update and closes the connection.
	 */
	public void updatePlanReqs(String oldName, String reqs, String project_Id) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			updatePlanReqs(oldName, reqs, conn,project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}

	/**
	 * Overwrites the whole reqs column of the named plan; an unknown name changes nothing.
	 */
	public void updatePlanReqs(String oldName, String reqs, Connection conn, String project_Id)
			throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET REQS = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, reqs);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
		}
	}

	/**
	 * Wrapper that commits the environment description update and closes the connection.
	 */
	public void updatePlanEnvDesc(String oldName, String envDesc, String project_Id) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			updatePlanEnvDesc(oldName, envDesc, conn,project_Id);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
			}
		}
	}

	/**
	 * Overwrites envdesc of the named plan; an unknown name changes nothing.
	 */
	public void updatePlanEnvDesc(String oldName, String envDesc,
			Connection conn, String project_Id) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET ENVDESC = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, envDesc);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, oldName);
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
		}
	}

	/**
	 * Read-only, so auto-commit is left as it is; the connection is closed after the list is
	 * built.
	 */
	public Vector<RunEnvInfo> getRunLog(TestPlan plan, String project_Id) throws Exception {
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
			} catch (Exception ignoreEx2) {
			}
		}
	}

	/**
	 * Lists the runs linked to the plan through planlog, ordered by planlog's id column. Columns
	 * are read by position, one to eight, in the order of the select list. Set table and test set
	 * are copied from the given plan rather than read from the database.
	 */
	public Vector<RunEnvInfo> getRunLog(TestPlan plan, Connection conn, String project_Id)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			sqlstr = "select b.sourcedb,b.runtimeTable,b.runname,b.runner,b.start,b.finish,b.state,b.description from planlog a,allrun b where "
					+ " a.project_Id = ? and a.runid = b.runname and a.planname = ? order by a.id";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, project_Id);
			pstmt.setString(2, plan.getName());
			log.debug(sqlstr);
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
			} catch (Exception ignoreEx1) {
			}
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
			}
		}
	}

	/**
	 * Same semantics as the connection overload, including false on failure; the session
	 * connection is always closed.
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
			} catch (Exception ignoreEx2) {
			}
		}
		return ret;
	}

	/**
	 * Returns whatever the connection overload returns, an empty vector if nothing was read.
	 */
	public Vector<TestPlan> getAll(String project_Id) {
		Connection conn = null;
		Vector<TestPlan> planNames = new Vector<TestPlan>();
		try {
			conn = session.connection();
			planNames = getAll(conn,project_Id);
		} finally {
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
			}
		}
		return planNames;
	}

	/**
	 * Links a run to a plan by inserting a planlog row with a new UUID hex id, which makes the run
	 * visible to getRunLog and removePlan. The VALUES list is positional, so it relies on
	 * planlog's columns being id, project, plan name, run name. On any exception the insert is
	 * rolled back and the error printed, not rethrown.
	 */
	public void addPlanRunInfo(TestPlan plan, String runName, String project_Id) {
		Connection conn = null; 
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn = session.connection();
			String Id = UUIDHexGenerator.generate();
			conn.setAutoCommit(false);
			sqlstr = "INSERT INTO planlog VALUES (?,?,?,?)";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, Id);
			pstmt.setString(2, project_Id);
			pstmt.setString(3, plan.getName());
			pstmt.setString(4, runName);
			pstmt.execute();
			conn.commit();
		} catch(Exception ex){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ex.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignoreEx1) {
				ignoreEx1.printStackTrace();
			}
			try {
				conn.close();
			} catch (Exception ignoreEx2) {
				ignoreEx2.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing; only the session overload writes planlog rows.
	 */
	public void addPlanRunInfo(TestPlan plan, String runName, Connection conn,
			String project_Id) throws Exception {
	}

	/**
	 * Ignores its argument.
	 */
	public void setDatabase(Integer projectId) {
	}

	/**
	 * 加载计划集合下各组件表及其已定制的角色
	 */
	@Override
	public List loadSetRoleList(String setName, Connection conn, String projectId) throws SQLException {
		// Two queries. The first lists the set's components from plan_set as maps with setName and
		// tableName. The second fetches the distinct roles of those tables from tc_plan_role. Each
		// table's roles are then joined with commas into the map's roleArr key. Components without
		// roles get no roleArr entry.
		List list = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		pstmt = conn.prepareStatement("select case_name,table_name from plan_set where set_name=? and project_id = ?");
		pstmt.setString(1, setName);
		pstmt.setString(2, projectId);
		rset = pstmt.executeQuery();
		Map tmpMap = null;
		// The IN list starts with '' so it is never empty. With no components it is ('') and
		// matches nothing; with two it is ('',?,?), and the tables are bound in the same order
		// they were read.
		StringBuffer condition = new StringBuffer().append("(''");
		List<String> setTables = new ArrayList<String>();
		while(rset.next()){
			tmpMap = new HashMap();
			tmpMap.put("setName", rset.getString(1));
			tmpMap.put("tableName", rset.getString(2));
			list.add(tmpMap);
			condition.append(",?");
			setTables.add(rset.getString(2));
		}
		condition.append(")");
		
		// The grouping loop below treats consecutive rows with the same set_table as one group, so
		// each table's rows must arrive together.
		pstmt = conn.prepareStatement("select distinct set_table,role_name from tc_plan_role where set_table in "+condition.toString()+" and set_name = ? and project_id = ?");
		int paramIndex = 1;
		for(String setTable : setTables){
			pstmt.setString(paramIndex++, setTable);
		}
		pstmt.setString(paramIndex++, setName);
		pstmt.setString(paramIndex, projectId);
		rset = pstmt.executeQuery();
		
		String tmpSetTable = null;
		StringBuffer role = new StringBuffer();
		// Trace with rows (T1,admin), (T1,dev), (T2,ops). The first two rows build "admin,dev,".
		// At T2 the trailing comma is dropped, "admin,dev" is stored on T1's map and the buffer
		// restarts as "ops,".
		while(rset.next()){
			if(tmpSetTable!=null && !tmpSetTable.equals(rset.getString(1)) ){
				if(tmpSetTable!=null && !tmpSetTable.equals(rset.getString(1)) && role.length() > 0){
					//将前一个role放入到map中
					role.deleteCharAt(role.length()-1);
					//遍历list,将以前的role写入到table_name相同的map中
					for(int i=0;i<list.size();i++){
						tmpMap = (Map) list.get(i);
						if(tmpMap.get("tableName").equals(tmpSetTable)){
							tmpMap.put("roleArr", role.toString());
							role.delete(0, role.length());
							role.append(rset.getString(2)).append(",");
							break;
						}
					}
					
				}
			}else{
				role.append(rset.getString(2)).append(",");
			}
			tmpSetTable = rset.getString(1);
		}
		// Flushes the last group: in the trace, "ops" is stored on T2's map.
		if(role.length() > 0){
			role.deleteCharAt(role.length()-1);
			for(int i=0;i<list.size();i++){
				tmpMap = (Map) list.get(i);
				if(tmpMap.get("tableName").equals(tmpSetTable)){
					tmpMap.put("roleArr", role.toString());
					break;
				}
			}
		}
		pstmt.close();
		rset.close();
		return list;
	}

	/**
	 * A non-empty qstr returns the nodes already assigned that role, as a checked tree. Otherwise
	 * id has the form "name-type". Type "1" lists group nodes from allset_set; any other type
	 * lists leaf nodes from allcase_set, minus cases already assigned a role. For example,
	 * "Login-1" lists Login's groups. A set name containing "-" would shift the type into tmp[1],
	 * and an id without "-" throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public List getAvaliableNodeInfo(String id, String setTableName, String setName, String qstr, Connection conn, String projectId) throws SQLException {
		List list = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		String tableName = null;
		
		if(qstr != null && !"".equals(qstr))
			return this.getExistNodeRoleInfoByRole(setTableName, setName, qstr, conn, projectId);
		
		List<String[]> existList = this.getExistNodeRoleInfo(setTableName, setName, qstr, conn, projectId);
	
		String[] tmp = id.split("-"); // id为set名-type
		boolean flag = false;
		
		if("1".equals(tmp[1])){ // type为set的时候
			tableName = "allset_set";
			flag = true;
		}else{
			tableName = "allcase_set";
		}
			
		pstmt = conn.prepareStatement("select case_name,table_name,case_clazz from "+tableName+" where set_name=? and project_id = ?");
		pstmt.setString(1,tmp[0]);
		pstmt.setString(2, projectId);
		rset = pstmt.executeQuery();				
		Map tmpMap = null;
		boolean tmpflag = false;
		while(rset.next()){
			// Only case nodes are filtered; group nodes are always offered.
			if( !flag ){// 此处表明节点为case节点,过滤已存在节点
				//判断是否已被选中。数据库中已经存储的节点不会被加到可选节点中
				for(String[] value : existList){
					// A case counts as taken when both its table (case_table) and its name
					// (case_name) match a tc_plan_role row.
					if(value[0].equals(rset.getString(2)) && value[1].equals(rset.getString(1))){
						tmpflag = true;
						break;
					}
				}
			}
			// tmpflag must be reset before skipping, or every later row would be skipped too.
			if(tmpflag){
				tmpflag = false;
				continue;
			}
			tmpMap = new HashMap();
			tmpMap.put("text", rset.getString(3)); // 处理节点文本
			if(flag){// type为1,便是分组节点了
				tmpMap.put("leaf", false);// 不是叶子节点
				// Group ids end in "-2", e.g. "orders-Login-2". Leaf ids are "table-case" with no
				// type suffix.
				tmpMap.put("id", new StringBuilder().append(rset.getString(2)).append("-").append(rset.getString(1)).append("-2").toString());
			}else{
				tmpMap.put("leaf", true);
				tmpMap.put("id", new StringBuilder().append(rset.getString(2)).append("-").append(rset.getString(1)).toString());
			}
			tmpMap.put("checked",false);
			list.add(tmpMap);
		}
		pstmt.close();
		rset.close();
		return list;
	}
	
	/**
	 * 获取为其定义角色的节点数据
	 * @param setTableName
	 * @param setName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private List<String[]> getExistNodeRoleInfo(String setTableName,String setName,String addRole,Connection conn ,String projectId) throws SQLException{
		// Returns [case_table, case_name] pairs for one set table and set name. Closing the
		// statement also closes its result set under JDBC rules; projectId must be numeric.
		List<String[]> list = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try{
			sqlstr = "select case_table,case_name from tc_plan_role where set_table = ? and set_name = ? and project_Id = ?";// 查询所有的数据
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,setTableName);
			pstmt.setString(2,setName);
			pstmt.setInt(3, Integer.parseInt(projectId));
			rset = pstmt.executeQuery(); 
			
			String[] tmp = null;
			while(rset.next()){
				tmp =  new String[]{rset.getString(1),rset.getString(2)};
				list.add(tmp);
			}
			return list;
		}finally{
			if(pstmt!=null)pstmt.close();
		}
	}
	/**
	 * 根据角色查询服务器组件或组件
	 * @param setTableName
	 * @param setName
	 * @param qstr
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private List getExistNodeRoleInfoByRole(String setTableName,String setName,String qstr,Connection conn ,String projectId) throws SQLException{
		// Builds a two-level tree of the nodes that hold role qstr. One checked group is created
		// for each run of rows sharing a case_table, which relies on the order by case_table. Each
		// row becomes a checked leaf under the current group. The group's text and id come from
		// the first row of its run.
		List list = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = "select case_table,com_name,set_case_name,set_case_clazz,case_name from tc_plan_role where set_table = ? and set_name = ? and project_Id = ? and role_name = ? order by case_table";// 查询所有的数据
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1,setTableName);
		pstmt.setString(2,setName);
		pstmt.setInt(3, Integer.parseInt(projectId));
		pstmt.setString(4,qstr);
		
		rset = pstmt.executeQuery(); 
		Map groupMap =  new HashMap();
		Map childMap = null;
		String group = null;
		List childList = null;
		while(rset.next()){
			// A change of case_table starts a new group; every later row is attached to that
			// group's childList.
			if(group == null || !group.equals(rset.getString(1))){
				//不相等表示可以新分组了
				groupMap = new HashMap();
				groupMap.put("leaf", false);
				groupMap.put("text",rset.getString("set_case_clazz"));
				groupMap.put("id",new StringBuilder().append(rset.getString("case_table")).append("-").append(rset.getString("set_case_name")).append("-2").toString());
				childList = new ArrayList();
				groupMap.put("children", childList);
				groupMap.put("checked",true);
				list.add(groupMap);
				group = rset.getString(1);
			}
			childMap = new HashMap();
			childMap.put("leaf",true);
			childMap.put("text",rset.getString("com_name"));
			childMap.put("id",new StringBuilder().append(rset.getString("case_table")).append("-").append(rset.getString("case_name")).toString());
			childMap.put("checked",true);
			childList.add(childMap);
		}
		rset.close();
		pstmt.close();
		return list;
	}

	@Override
	public void addRoleToComponent(String[][] cases, String Name, String setName, String role, String setTableName,int pk_id,Connection conn, String projectId)
			throws SQLException {
		// Batch-inserts one tc_plan_role row per cases entry; the rows are not committed here.
		// Each entry needs five elements: [0] case_table, [1] set_case_name, [2] case_name, [3]
		// set_case_clazz, [4] com_name. pk_id is the first primary key and grows by one per row:
		// 10 with three cases gives 10, 11, 12. The caller must choose a start that is not yet
		// used. An empty cases array runs an empty batch.
		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement("insert into tc_plan_role (project_id,pk_id,fk_plan_id,testset_name,role_name,set_table,case_table,com_name,set_name,set_case_name,set_case_clazz,case_name) values (?,?,?,?,?,?,?,?,?,?,?,?)");
		String[] tmp = null;
		
		for(int i=0;i<cases.length;i++){
			tmp = cases[i];
			
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.setInt(2, pk_id++);
			pstmt.setInt(3, 0);
			pstmt.setString(4, Name);
			pstmt.setString(5, role);
			// Only the part of setTableName before the first "-" is stored: "orders-3" becomes
			// "orders". A value without "-" makes indexOf return -1, and substring then throws.
			pstmt.setString(6, setTableName.substring(0, setTableName.indexOf("-")));
			pstmt.setString(7, tmp[0]);
			pstmt.setString(8, tmp[4]);
			pstmt.setString(9, setName);
			pstmt.setString(10, tmp[1]);
			pstmt.setString(11, tmp[3]);
			pstmt.setString(12, tmp[2]);

			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
	}
	
	@Override
	public List loadSetSelectedRoles(String setTableName, String role, String setName, Connection conn, String projectId) throws SQLException {
		// Returns one map per distinct role, under key "rolename", for the set table and set name;
		// projectId must parse as an int.
		List list = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		pstmt = conn.prepareStatement("select distinct role_name from tc_plan_role where set_table = ? and set_Name = ? and project_id = ?");
		pstmt.setString(1, setTableName);
		pstmt.setString(2, setName);
		pstmt.setInt(3,Integer.parseInt(projectId));
		rset = pstmt.executeQuery();
		
		Map map = null;
		while(rset.next()){
			map = new HashMap();
			map.put("rolename", rset.getString(1));
			list.add(map);
		}
		
		rset.close();
		pstmt.close();
		return list;
	}

	@Override
	public void deleteSetRole(String rolename, String setTableName, String setName, Connection conn, String projectId) throws SQLException {
		// Removes every tc_plan_role row of the role for this set table and set name, across all
		// its components. The delete is not committed here.
		List list = new ArrayList();
		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement("delete from tc_plan_role where set_table = ? and set_Name = ? and role_name = ? and project_id = ?");
		pstmt.setString(1, setTableName);
		pstmt.setString(2, setName);
		pstmt.setString(3, rolename);
		pstmt.setInt(4, Integer.parseInt(projectId));
		pstmt.execute();
		pstmt.close();
	}

}
