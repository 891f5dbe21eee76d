/*
 * Keeps per-project named counters in the table arcsysindex, where each row holds a project id, a
 * counter name and a value idx. increaseIndex reads the row, then either writes back idx+1 or
 * inserts a new row at 0. decreaseIndex lowers idx by one, or deletes the row when it is already
 * 0. The set and run counters go through wrappers that pass the names "set" and "run". Each
 * counter has two overloads. One uses the caller's Connection and leaves commit and close to the
 * caller. The other opens a connection from the Hibernate session, which setSession must supply
 * first, then commits and closes it. The other increase methods return 0, and the saveDeletedData
 * methods do nothing.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

public class SystemDAO extends UserInfoDAO implements ISystemDAO {
	/**
	 * Assigned only by the DataSource constructor. Connections here come from session instead.
	 */
	protected DataSource dataSource = null;
	/**
	 * Source of connections for the overloads that take only a projectId. It is null until
	 * setSession is called, and calling those overloads before then throws NullPointerException,
	 * which their catch blocks do not handle.
	 */
	protected Session session = null;

	public void setProjectId(String projectId) {
		
	}

	public void setUserName(String userName) {
		
	}

	public void setSession(Session _session) {
		session = _session;
	}

	public SystemDAO() {
	}

	// Returns the incremented counter; a missing counter is created at 0. Returns -1 on SQL errors.
	protected synchronized int increaseIndex(String property, Connection conn,
			String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		int idx;
		try {
			// The select and the following write are two separate statements. synchronized stops
			// only threads sharing this object from interleaving between them, not other
			// processes.
			sqlstr = "select idx from arcsysindex where project_Id=? and name = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, property);
			// Only the SQL text is printed, not the bound project id or name.
			System.out.println("sql:" + sqlstr);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()) {
				// For example, a stored idx of 4 becomes 5, the row is updated to 5 and 5 is
				// returned.
				idx = rset.getInt(1);
				idx++;
				sqlstr = "update arcsysindex set idx = ? where project_Id = ? and name = ?";
				System.out.println("sql:" + sqlstr);
				// Closing the select statement also closes rset, which came from it. The later
				// close in finally sits in its own try for this reason.
				stmt.close();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, idx);
				stmt.setString(2, projectId);
				stmt.setString(3, property);
				stmt.execute();
			} else {
				// Carries no column list, so it depends on the table having exactly three columns
				// in the order project id, name, idx. The first call for a new name returns 0 and
				// the next returns 1.
				sqlstr = "insert into arcsysindex values (?,?,0)";
				System.out.println("sql:" + sqlstr);
				stmt.close();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, projectId);
				stmt.setString(2, property);
				stmt.execute();
				idx = 0;
			}
			return idx;
		} catch (SQLException sqle) {
			// The error is only printed and is not rethrown, so the caller must test for -1 before
			// using the value. No rollback is done on the caller's connection.
			sqle.printStackTrace();
			return -1;
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception e) {
			}
			try {
				// stmt is still null if prepareStatement failed. The resulting exception is
				// swallowed here.
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	// Decrements the counter; a counter already at 0 is deleted.
	protected synchronized void decreaseIndex(String property, Connection conn,
			String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		int idx;
		try {
			sqlstr = "select idx from arcsysindex where  project_Id = ? and name = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, property);
			System.out.println("sql:" + sqlstr);
			rset = stmt.executeQuery();
			// When no row exists for the name, nothing is written and the method returns quietly.
			if (rset != null && rset.next()) {
				idx = rset.getInt(1);
				// A counter is never stored below 0. For example, with idx 1 a call writes 0, the
				// next call deletes the row, and a following increase inserts it again at 0.
				if (idx == 0) {
					sqlstr = "delete from arcsysindex where project_Id = ? and  name = ?";
					System.out.println("sql:" + sqlstr);
					stmt.close();
					stmt = conn.prepareStatement(sqlstr);
					stmt.setString(1, projectId);
					stmt.setString(2, property);
					stmt.execute();
				} else {
					idx--;
					sqlstr = "update arcsysindex set idx = ? where project_Id = ? and name = ?";
					System.out.println("sql:" + sqlstr);
					stmt.close();
					stmt = conn.prepareStatement(sqlstr);
					stmt.setInt(1, idx);
					stmt.setString(2, projectId);
					stmt.setString(3, property);
					stmt.execute();
				}
			}
		} catch (SQLException sqle) {
			// Failures are only printed. As the method is void, the caller cannot tell that the
			// counter was left unchanged.
			sqle.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	public SystemDAO(DataSource ds) {
		dataSource = ds;
	}

	/**
	 * Returns a fixed database name, whatever the project.
	 */
	public synchronized String getSystemDB() {
		return "ARConsole";
	}

	public synchronized int increaseSetIndex(Connection conn, String projectId) {
		return increaseIndex("set", conn, projectId);
	}

	public synchronized void decreaseSetIndex(Connection conn, String projectId) {
		decreaseIndex("set", conn, projectId);

	}

	public synchronized int increaseRunIndex(Connection conn, String projectId) {
		return increaseIndex("run", conn, projectId);
	}

	public synchronized void decreaseRunIndex(Connection conn, String projectId) {
		decreaseIndex("run", conn, projectId);
	}

	public String getPlanSet() {
		return "plan_set";
	}

	public String getAllSet_set() {
		return "allset_set";
	}

	protected synchronized int increaseIndex(String property, String projectId) {
		Connection conn = null;
		int idx = 0;
		try {
			conn = session.connection();
			// Auto-commit is turned off so that the select and the update or insert commit
			// together at the commit below.
			conn.setAutoCommit(false);
			idx=increaseIndex(property, conn, projectId);
			// The inner call catches its own SQLException and returns -1, so commit still runs
			// after a failed inner step.
			conn.commit();
			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	
	}

	protected synchronized void decreaseIndex(String property, String projectId) {
		Connection conn = null;
		try {
			// Unlike increaseIndex, auto-commit is not changed here, so the connection keeps
			// whatever mode the session gives it.
			conn = session.connection();
			decreaseIndex(property,conn, projectId);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * This overload and the three below it need setSession to have been called first.
	 */
	public synchronized int increaseSetIndex(String projectId) {
		return increaseIndex("set",projectId);
	}

	public synchronized void decreaseSetIndex(String projectId) {
		decreaseIndex("set",projectId);

	}

	public synchronized int increaseRunIndex(String projectId) {
		return increaseIndex("run",projectId);
	}

	public synchronized void decreaseRunIndex(String projectId) {
		decreaseIndex("run",projectId);
	}

	/**
	 * This and the other increase methods below return 0 for any input without reading or writing
	 * arcsysindex.
	 */
	public int increaseDataIndex(String projectId) {
		return 0;
	}

	public int increaseAllCaseIndex(Connection conn, String projectId) {
		return 0;
	}

	public int increaseAllSetIndex(Connection conn, String projectId) {
		return 0;
	}

	public int increaseReqHisIndex(String projectId) {
		return 0;
	}

	public int increaseReqHisIndex(String projectId, Connection conn) {
		return 0;
	}

	public int increaseDataIndex(String projectId, Connection conn) {
		return 0;
	}

	public int increasePlanIndex(Connection conn, String projectId) {
		return 0;
	}

	public int increaseSceneIndex(String projectId, Connection conn) {
		return 0;
	}

	public int increaseChecksIndex(String projectId, Connection conn) {
		return 0;
	}

	public int increasePropertyIndex(String property, String projectId,
			Connection conn) {
		return 0;
	}

	public int increaseReqReviewIndex(String projectId, Connection conn) {
		return 0;
	}

	/**
	 * All the saveDeletedData and saveDeletedDataList overloads return without writing anything,
	 * and none of them throws the SQLException they declare.
	 */
	public void saveDeletedData(String username, String name,
			int module, Connection conn,
			int projectId) throws SQLException {

	}

	public int increaseNoticeIndex(String projectId, Connection conn) {
		return 0;
	}

	public int increaseTestItemIndex(String projectId, Connection conn) {
		return 0;
	}

	public int increaseLenIndex(String property, int len,
			Connection conn, String projectId) {
		return 0;
	}

	public int increaseTranIndex(String property, int projectId) {
		return 0;
	}

	public int increaseTranLenIndex(String property, int len, int projectId) {
		return 0;
	}

	public void saveDeletedDataList(String username, String name,
			int module, List<String> info, int projectId)
			throws SQLException {

	}

	public void saveDeletedDataList(String username,
			int module, List<String> info, int projectId) throws SQLException {

	}

	public int increaseTranLenIndex(String property, int len, int projectId,
			Connection conn) {
		return 0;
	}

	public void saveDeletedData(String username, String name,
			int module, int projectId) throws SQLException {

	}

	public void saveDeletedDataList(Connection conn, String username,
			int module, List<String> info, int projectId)
			throws SQLException {

	}

}
