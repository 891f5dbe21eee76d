/*
 * Reads and writes test sets, their cases, dependencies and io arguments in SQL tables whose names
 * are built by concatenation: from allTableName for the master set and group table, or from a
 * TestSet's type-test string for the case table and its "_dep" and "_io" companions. Most
 * operations come in pairs. One form takes a Connection and runs the SQL. The other borrows a
 * connection from the Hibernate session, calls the first, usually turns auto-commit off and
 * commits, and then closes the connection. Every statement binds project_id as a parameter. Type 4
 * rows of an io table hold per-case data named "caseName.item".
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.ITestDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import org.hibernate.Session;

/**
 * Group and leaf listing and insertion are left abstract here, and each of those has a
 * Connection-taking form and a session-based form.
 */
public abstract class TestDAO extends UserInfoDAO implements ITestDAO {

	protected DataSource dataSource = null;

	/**
	 * Connection source for every overload that takes no Connection; those overloads close each
	 * connection they take from it before returning.
	 */
	protected Session session = null;

	/**
	 * Base name of the master table of groups and sets, also used as the prefix of the "_set",
	 * "_set_dep" and "_set_io" tables; this class reads it but never assigns it.
	 */
	protected String allTableName = null;

	public void setUserName(String userName) {

	}

	public void setProjectId(String projectId) {

	}

	public void setSession(Session _session) {
		this.session = _session;
	}

	/**
	 * Binds each value as a string at positions 1..n in argument order, so the varargs must follow
	 * the left-to-right order of the ? marks. For example, prepare(conn, "... project_id=? and
	 * NAME=?", p, s) binds p to 1 and s to 2. The caller owns and must close the returned
	 * statement.
	 */
	private static PreparedStatement prepare(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			pstmt.setString(i + 1, params[i]);
		return pstmt;
	}

	/**
	 * Loads one set's cases into a TestSet. If no table name is given, it first looks the set name
	 * up in the master table. Returns null when setName is null or no table name can be found. On
	 * an SQL error it shows a dialog and still returns the set, possibly half filled.
	 */
	protected TestSet fillSetCase(String setName, String tableName, TestSet set, Connection conn, String projectId) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlstr = null;

		if (setName == null)
			return null;

		TestSet ts = null;

		// A set passed in is refilled in place and returned, so an existing tree node keeps its
		// identity.
		if (set != null)
			ts = set;
		else
			ts = new TestSet();
		ts.setName(setName);
		try {
			// The master lookup runs only when the caller passed no usable table name; a non-blank
			// name skips this query.
			if (tableName == null || tableName.trim().equals("")) {
				sqlstr = "SELECT TABLE_NAME FROM " + allTableName + "  WHERE project_id=? and NAME=?";
				System.out.println("sql:" + sqlstr);
				stmt = prepare(conn, sqlstr, projectId, setName);
				rs = stmt.executeQuery();
				// Only the first matching row is used. When none matches, tableName stays blank
				// and the check below returns null.
				if ((rs != null) && (rs.next())) {
					tableName = rs.getString(1);
					ts.setTableName(tableName);
					rs.close();
				}
				stmt.close();

			}
			if ((tableName == null) || (tableName.trim().equals("")))
				return null;
			ts.setTableName(tableName);
			// Existing children are cleared before reloading, so calling this again on the same
			// set does not duplicate cases.
			ts.removeAllCases();
			// Rows come sorted by case_type then case_name, so type 0 cases are added before type
			// 1 nested sets, each group in name order.
			sqlstr = "SELECT case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,version,table_name FROM "
					+ tableName + "where  project_id=?" + " order by case_type,case_name";
			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId);
			rs = stmt.executeQuery();

			while ((rs != null) && (rs.next())) {
				int mtype = rs.getInt("case_type");
				// case_type 0 builds a case entry and 1 builds a nested set entry; with no default
				// branch, rows of any other type are skipped.
				switch (mtype) {
				case 0:
					TestSet tcase = new TestSet(ts, rs.getString("case_name"), rs.getString("case_clazz"),
							rs.getString("case_role"), null);
					tcase.setType(0);
					tcase.setVersion(rs.getString("version"));

					tcase.setWlAction(rs.getInt("wl_action"));
					tcase.addWlCases(rs.getString("wl_case"));
					tcase.setDataName(rs.getString("case_data"));
					tcase.setDescription(rs.getString("description"));
					tcase.setTableName(rs.getString("table_name"));
					tcase.setSetName(rs.getString("table_name"));
					tcase.setTypeTest("allcase_set");
					ts.addCase(tcase);
					break;
				case 1:
					TestSet tset = new TestSet(ts, rs.getString("case_name"), rs.getString("case_clazz"),
							rs.getString("case_role"), null);
					tset.setVersion(rs.getString("version"));
					tset.setWlAction(rs.getInt("wl_action"));
					tset.addWlCases(rs.getString("wl_case"));
					tset.setDataName(rs.getString("case_data"));
					tset.setDescription(rs.getString("description"));
					tset.setTableName(rs.getString("table_name"));
					tset.setSetName(rs.getString("table_name"));
					ts.setTypeTest("allset_set");
					ts.addCase(tset);
				}

			}
		} catch (SQLException se) {
			se.printStackTrace();
			// Option type -1 and message type 0 are the Swing DEFAULT_OPTION and ERROR_MESSAGE
			// values. The dialog blocks the calling thread until it is dismissed.
			JOptionPane.showConfirmDialog(null, "Query Failed\n\n" + se.getLocalizedMessage(), "Error", -1, 0);

		} finally {

			// Each close gets its own try with the exception swallowed, because rs or stmt may
			// still be null if the failure came early.
			try {
				rs.close();
			} catch (Exception e) {

			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ts;
	}

	/**
	 * Table names come from set.getTypeTest(). DEPEND returns the cases that tcase depends on,
	 * from the "_dep" table. NOT_DEPEND returns every case when tcase is blank; otherwise it
	 * returns every case except tcase that tcase does not depend on. Each name is turned into a
	 * child of set with getChild.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase, ITestCaseDAO.DEP_TYPE depType, Connection conn,
			String projectId) {
		List<AbstractCase> la = new ArrayList<AbstractCase>();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlstr = null;

		// With no set or type string there is no table name to build, so an empty list comes back
		// at once.
		if (set == null || set.getTypeTest() == null)
			return la;
		try {
			switch (depType) {
			case DEPEND:
				sqlstr = "select depend from " + set.getTypeTest() + "_dep where project_id=? and "
						+ "case_name = ?";
				stmt = prepare(conn, sqlstr, projectId, tcase);
				break;
			case NOT_DEPEND:
				if (tcase == null || tcase.trim().equals("")) {
					sqlstr = "select case_name from " + set.getTypeTest() + " where project_id=?";
					stmt = prepare(conn, sqlstr, projectId);
				} else {
					sqlstr = "select case_name from " + set.getTypeTest() + " a where not exists (select 1 from "
							+ set.getTypeTest() + "_dep b where  project_id=?"
							+ " and a.case_name = b.depend and b.case_name = ?) and a.case_name != ?";
					// tcase is bound twice: once for the dependency lookup in the subquery and
					// once to leave tcase itself out. With cases A, B and C where A depends on B,
					// tcase A yields only C.
					stmt = prepare(conn, sqlstr, projectId, tcase, tcase);
				}
				break;
			}

			System.out.println("sql:" + sqlstr);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String caseName = rs.getString(1);
				la.add(set.getChild(caseName));
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// On an SQL error the caller gets the cases collected so far, or an empty list.
			return la;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return la;
	}

	/**
	 * Delegates to the protected form, then closes the connection it was given, so the caller's
	 * connection is used up by this call.
	 */
	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn, String projectId) {
		try {
			return getIOArg(conn, ts, type, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads arguments of one type from the set's "_io" table, filtered by project, by set_name
	 * equal to ts.getTableName(), and by type, sorted by name. Type 0 rows become distinct arrays
	 * of name, description and value. Any other type gives arrays of name, assign, description and
	 * value. The int type is written directly into the SQL text.
	 */
	protected Vector<String[]> getIOArg(Connection conn, TestSet ts, int type, String projectId) {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Vector<String[]> args = new Vector();
		String sqlstr = null;
		try {
			if (type == 0)
				sqlstr = "select distinct name,description,value from " + table + " where project_id=?"
						+ " and set_Name = ? and type=" + type + " order by name";
			else
				sqlstr = "select name,assign,description,value from " + table + " where project_id=?"
						+ " and set_Name = ?  and type=" + type + " order by name";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, ts.getTableName());
			rset = stmt.executeQuery();

			while (rset.next()) {
				String[] arg = (String[]) null;
				if (type == 0)
					arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3) };
				else
					arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4) };
				args.add(arg);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return args;
	}

	/**
	 * Runs the same queries as getIOArg but filters on ts.getSetName() and flattens each row into
	 * three consecutive vector entries. For type 0 these are name, description and value; for
	 * other types they are name, assign and description, and the value is dropped. Two rows give
	 * six entries, which readers must take in threes.
	 */
	public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn, String projectId) {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Vector<String> args = new Vector();
		String sqlstr = null;
		try {
			if (type == 0)
				sqlstr = "select distinct name,description,value from " + table + " where project_id=?"
						+ " and set_Name = ? and type=" + type + " order by name";
			else
				sqlstr = "select name,assign,description,value from " + table + " where project_id=?"
						+ " and set_Name=? and type=" + type + " order by name";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, ts.getSetName());
			rset = stmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				String[] arg = (String[]) null;
				if (type == 0)
					arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3) };
				else
					arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4) };
				args.add(arg[0]);
				args.add(arg[1]);
				args.add(arg[2]);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return args;
	}

	/**
	 * Not filtered by set: returns every row of the given type in the project whose assign is
	 * NULL, as flat name and description pairs. Three rows give six entries.
	 */
	public Vector<String> getIOVector(TestSet ts, int type, Connection conn, String projectId) {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Vector<String> args = new Vector();
		String sqlstr = null;
		try {
			sqlstr = "select name,description from " + table + " where project_id=?" + " and type="
					+ type + " and assign IS NULL order by name";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId);
			rset = stmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				args.add(rset.getString(1));
				args.add(rset.getString(2));
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return args;
	}

	/**
	 * Inserts one type 4 row per data item, named "caseName.key", with null assign and
	 * description. Each value is cast to String, so a non-String value throws ClassCastException
	 * partway through. For example, case "login" with item user=bob stores name "login.user" and
	 * value "bob".
	 */
	public void addCaseData(TestSet set, AbstractCase tcase, Connection conn, String projectId) throws Exception {

		Iterator<Map.Entry<String, Object>> dataItems = tcase.getAllDataItems().entrySet().iterator();
		while (dataItems.hasNext()) {
			Map.Entry<String, Object> data = dataItems.next();
			addIOArg(conn, set, 4, tcase.getName() + "." + (String) data.getKey(), null, null,
					(String) data.getValue(), projectId);
		}
	}

	/**
	 * Same as the public form, with the connection first; the replace methods call this one.
	 */
	protected void addCaseData(Connection conn, TestSet set, AbstractCase tcase, String projectId) throws Exception {
		Iterator<Map.Entry<String, Object>> dataItems = tcase.getAllDataItems().entrySet().iterator();
		while (dataItems.hasNext()) {
			Map.Entry<String, Object> data = dataItems.next();
			addIOArg(conn, set, 4, tcase.getName() + "." + (String) data.getKey(), null, null,
					(String) data.getValue(), projectId);
		}
	}

	/**
	 * Like the map form, but assign is also prefixed with the case name and the description is
	 * kept. For case "c1" and an argument named x with assign y, this stores name "c1.x" and
	 * assign "c1.y". A null assign becomes the text "c1.null" through string concatenation.
	 */
	protected void addCaseData(TestSet set, String caseName, Vector<Argument> data, Connection conn, String projectId)
			throws Exception {
		Iterator<Argument> di = data.iterator();
		while (di.hasNext()) {
			Argument d = di.next();
			addIOArg(conn, set, 4, caseName + "." + d.getName(), caseName + "." + d.getAssign(), d.getDescription(),
					(String) d.getValue(), projectId);
		}
	}

	protected void addCaseData(Connection conn, TestSet set, String caseName, Vector<Argument> data, String projectId)
			throws Exception {
		Iterator<Argument> di = data.iterator();
		while (di.hasNext()) {
			Argument d = di.next();
			addIOArg(conn, set, 4, caseName + "." + d.getName(), caseName + "." + d.getAssign(), d.getDescription(),
					(String) d.getValue(), projectId);
		}
	}

	/**
	 * Returns false instead of throwing when the delete fails.
	 */
	public boolean removeCaseData(TestSet set, String caseName, Connection conn, String projectId) {
		try {
			return removeCaseData(conn, set, caseName, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes type 4 rows whose name starts with the case name and a dot, in every set of this
	 * type in the project, because there is no set_name condition. Underscores or percent signs in
	 * the case name act as LIKE wildcards. JDBC execute returns true only when the first result is
	 * a ResultSet, so for this DELETE the result is false whether or not rows were removed.
	 */
	protected boolean removeCaseData(Connection conn, TestSet set, AbstractCase tcase, String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		try {
			sqlstr = "delete from " + set.getTypeTest() + "_io" + " where project_id=?"
					+ " and type = 4 and name like ?";

			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId, tcase.getName() + ".%");
			return stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Deletes the old case's data rows for this set, then inserts the new case's items. It runs on
	 * the caller's connection and leaves commits to the caller. The delete matches set_name
	 * against getTableName(), while the inserts write getSetName().
	 */
	public void replaceCaseData(TestSet set, String oldCaseName, AbstractCase newCase, Connection conn,
			String projectId) throws Exception {
		removeCaseData(conn, set, oldCaseName, projectId);
		addCaseData(conn, set, newCase, projectId);
	}

	/**
	 * Handles one argument at a time: deletes the row with the same name in this set, then inserts
	 * it again. Rows not in data are kept. The name is stored without a case prefix. addIOArg
	 * stores "-1" as assign for plan_set_io, so the assign built here is not kept for that table.
	 */
	protected void addPlanData(Connection conn, TestSet set, String caseName, Vector<Argument> data, String projectId)
			throws Exception {
		Iterator<Argument> di = data.iterator();
		while (di.hasNext()) {
			Argument d = di.next();
			removePlanData(conn, set, caseName, d, projectId);
			addIOArg(conn, set, 4, d.getName(), d.getAssign() + ".", d.getDescription(), (String) d.getValue(),
					projectId);
		}
	}

	/**
	 * "plan_set" sets are updated argument by argument. All other types have every data row of the
	 * case wiped and the full list inserted again.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName, Vector<Argument> args, Connection conn,
			String projectId) throws Exception {
		if (set.getTypeTest().equals("plan_set"))
			addPlanData(conn, set, oldCaseName, args, projectId);
		else {
			removeCaseData(conn, set, oldCaseName, projectId);
			addCaseData(conn, set, oldCaseName, args, projectId);
		}
	}

	/**
	 * Exact name match within one set, unlike the LIKE prefix delete used for case data.
	 */
	protected boolean removePlanData(Connection conn, TestSet set, String caseName, Argument arg, String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		String argTable = set.getTypeTest() + "_io";

		try {
			sqlstr = "delete from " + argTable + " where " + "project_id=?" + " and type ="
					+ 4 + " and name =?" + " and set_name=?";

			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId, arg.getName(), set.getTableName());
			return stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Deletes every type 4 row of the case by the "caseName." prefix, limited to the set whose
	 * set_name equals getTableName().
	 */
	protected boolean removeCaseData(Connection conn, TestSet set, String caseName, String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		String argTable = set.getTypeTest() + "_io";

		try {
			sqlstr = "delete from " + argTable + " where " + "project_id=?" + " and type ="
					+ 4 + " and name like ? and set_name=?";

			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId, caseName + ".%", set.getTableName());
			return stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Each argument is inserted with its own type through the value-taking overload, one statement
	 * at a time and with no transaction handling here.
	 */
	public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn, String projectId) throws Exception {
		Iterator<Argument> ia = args.iterator();
		while (ia.hasNext()) {
			Argument arg = ia.next();
			addIOArg(ts, arg.getType(), arg.getName(), arg.getAssign(), arg.getDescription(), (String) arg.getValue(),
					conn, projectId);
		}
	}

	/**
	 * Returns every type 4 row of the set. The tcase argument is not used in the query.
	 * SUBSTRING_INDEX(name,'.',-1), a MySQL function, keeps the text after the last dot, so
	 * "login.user" becomes the argument name "user", and the full name is put into assign. Closes
	 * the connection passed in.
	 */
	public Vector<Argument> getCaseData(TestSet ts, String tcase, Connection conn, String projectId) throws Exception {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;
		Vector<Argument> data = new Vector();
		try {
			sqlstr = "select SUBSTRING_INDEX(name,'.',-1),value,description,name from " + table
					+ " where project_Id=?" + " and set_Name = ?"
					+ " and type = " + 4;

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, ts.getSetName());
			rset = stmt.executeQuery();
			while (rset.next()) {
				Argument arg = new Argument(4, rset.getString(1), rset.getString(2));
				arg.setDescription(rset.getString(3));
				arg.setAssign(rset.getString(4));
				data.add(arg);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}

			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Returns the type 4 rows of one case, matched by "tcase." prefix, ordered by short name. Rows
	 * whose full name is the assign target of some type 0 argument in the same set are left out.
	 * The binding order is project, set, project, set, pattern, matching the five ? marks. Closes
	 * the connection passed in.
	 */
	public Vector<Argument> getCaseData(Connection conn, TestSet ts, String tcase, String projectId) throws Exception {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;
		Vector<Argument> data = new Vector();
		try {
			sqlstr = "select SUBSTRING_INDEX(name,'.',-1),value,description,assign from " + table
					+ " where project_Id=?" + " and set_Name = ?"
					+ " and type = " + 4 + " and name " + " not in (select assign from "
					+ table + " where type = " + 0 + " and project_Id=?"
					+ " and set_name=?)" + " and name like ?"
					+ " order by SUBSTRING_INDEX(name,'.',-1)";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, ts.getSetName(), projectId, ts.getSetName(), tcase + ".%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				Argument arg = new Argument(4, rset.getString(1), rset.getString(2));
				arg.setDescription(rset.getString(3));
				arg.setAssign(rset.getString(4));
				data.add(arg);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}

			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Stores the argument with a null value.
	 */
	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, Connection conn,
			String projectId) throws Exception {
		addIOArg(ts, type, name, assign, desc, null, conn, projectId);
	}

	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String value, Connection conn,
			String projectId) throws Exception {
		addIOArg(conn, ts, type, name, assign, desc, value, projectId);
	}

	/**
	 * Inserts one io row by column position: project_id, type, name, assign, value, description, a
	 * fixed integer 0, and the set name. This relies on the table's column order. plan_set_io rows
	 * always get "-1" as assign. Both branches build the same SQL. Errors reach the caller, and
	 * committing is left to the caller.
	 */
	protected void addIOArg(Connection conn, TestSet ts, int type, String name, String assign, String desc,
			String value, String projectId) throws Exception {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement stmt = null;
		String sqlstr = null;
		try {
			int i = 1;
			if (table.equals("plan_set_io")) {
				sqlstr = "insert into " + table + " values (?,?,?,?,?,?,?,?)";
			} else {
				sqlstr = "insert into " + table + " values (?,?,?,?,?,?,?,?)";
			}
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(i++, projectId);
			stmt.setInt(i++, type);
			stmt.setString(i++, name);
			if (table.equals("plan_set_io")) {
				stmt.setString(i++, "-1");
			} else {
				stmt.setString(i++, assign);
			}
			stmt.setString(i++, value);
			stmt.setString(i++, desc);
			stmt.setInt(i++, 0);
			stmt.setString(i++, ts.getSetName());

			System.out.println("sql:" + sqlstr);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the assign values of rows with exactly this type and name in the set, one entry per
	 * row.
	 */
	public Vector<String> getIOAssign(TestSet ts, int type, String name, Connection conn, String projectId) {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Vector<String> ios = new Vector();
		boolean ret = false;
		String sqlstr = null;
		String setId = null;
		try {
			sqlstr = "select assign from " + table + " where project_id=? and type=" + type
					+ " and " + "name = ? and set_Name = ? order by name";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, name, ts.getSetName());
			rset = stmt.executeQuery();
			while (rset.next())
				ios.add(rset.getString(1));
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ios;
	}

	/**
	 * Deletes rows of the given type in the set. The name and assign conditions are added only
	 * when they are non-blank, so when both are blank every row of that type in the set is
	 * removed. Parameters follow the order of the clauses: project, set, then name and assign if
	 * present; name "x" with a blank assign binds three values.
	 */
	public boolean removeIOArg(TestSet ts, int type, String name, String assign, Connection conn, String projectId)
			throws Exception {
		String table = ts.getTypeTest() + "_io";
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String[] names = new String[0];
		boolean ret = false;
		try {
			sqlstr = "delete from " + table;
			sqlstr = sqlstr + " where project_id=?" + " and type = " + type + " and set_Name =?";
			if (type != 4) {
				if ((name != null) && (!name.trim().equals("")))
					sqlstr = sqlstr + " and name = ?";
				if ((assign != null) && (!assign.trim().equals("")))
					sqlstr = sqlstr + " and assign = ?";
				pstmt = conn.prepareStatement(sqlstr);
				int i = 1;
				pstmt.setString(i++, projectId);
				pstmt.setString(i++, ts.getSetName());
				if ((name != null) && (!name.trim().equals(""))) {
					pstmt.setString(i++, name);
				}
				if ((assign != null) && (!assign.trim().equals(""))) {
					pstmt.setString(i++, assign);
				}
			}
			System.out.println("sql:" + sqlstr);
			ret = pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public abstract Map<SetTreeNode, Vector<TestSet>> getAll(Connection paramConnection, String paramString)
			throws Exception;

	public abstract Vector<Object> getAllExcept(Vector<String> paramVector, Connection paramConnection,
			String paramString);

	public abstract boolean addGroup(String paramString1, Connection paramConnection, String paramString2)
			throws Exception;

	public abstract Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection paramConnection, String paramString,
			String paramString2) throws Exception;

	/**
	 * Type 1 checks group names and type 2 checks set names in the master table. Returns true as
	 * soon as one row matches, and false on no match or on an SQL error.
	 */
	public boolean isGroupExist(String group, int type, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;

		try {
			if (type == 1)
				sqlstr = "select group_name from " + allTableName + " where project_id=?"
						+ " and group_name = ?";
			else if (type == 2)
				sqlstr = "select name from " + allTableName + " where project_id=?" + " and name = ?";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, group);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * The same check, but rows equal to oldName are ignored so a rename does not clash with the
	 * item itself. Renaming A to A, with group=A and oldName=A, finds no row and returns false.
	 */
	public boolean isGroupExist(String group, String oldName, int type, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;

		try {
			if (type == 1) {
				sqlstr = "select group_name from " + allTableName + " where project_id=?"
						+ " and group_name = ?" + " and group_name <> ?";
			} else {
				if (type == 2)
					sqlstr = "select name from " + allTableName + " where project_id=?"
							+ " and name = ?" + " and name <> ?";
			}
			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, group, oldName);
			rset = stmt.executeQuery();
			if (rset != null && rset.next())
				return true;
			else
				return false;
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Removes each leaf of the group through removeLeaf, limited to names that are not used as a
	 * loginname or logoutname in the role table, then deletes the group's master rows under the
	 * same rule. Rows used by a role survive both steps. removeLeaf turns auto-commit off on this
	 * same connection.
	 */
	public boolean removeGroup(String group, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "select name from " + this.allTableName + " a where project_id=?"
					+ " and group_name = ?" + " and not exists " + "(select 1 from " + "role b "
					+ "where (a.name = b.loginname or a.name = b.logoutname) " + "and b.project_Id = ?"
					+ ")";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, group, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				removeLeaf(group, rset.getString(1), conn, projectId);
			}
			rset.close();
			stmt.close();
			// The correlated subquery refers to the outer table by its full name because this
			// DELETE gives it no alias.
			sqlstr = "delete from " + this.allTableName + " where project_id=?"
					+ " and group_name = ?" + " and not EXISTS " + "(select name from " + "role b "
					+ "where (" + this.allTableName + ".name = b.loginname or " + this.allTableName
					+ ".name = b.logoutname) " + "and b.project_Id = ?)";
			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId, group, projectId);
			stmt.execute();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Renames the group on every master row that has it, header and leaves alike.
	 */
	public boolean updateGroup(String oldGroup, String newGroup, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set group_name = ?" + " where project_id=?"
					+ " and group_name = ?";
			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, newGroup, projectId, oldGroup);
			stmt.execute();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public abstract void addLeaf(String paramString1, String paramString2, String paramString3, Connection paramConnection,
			String paramString4) throws Exception;

	/**
	 * Finds the leaf's table_name, but only for a leaf that has one and is not used by a role. It
	 * then deletes the master row and every row keyed by that table name in the "_set_dep",
	 * "_set_io" and "_set" tables. Returns false when no such leaf exists. It turns auto-commit
	 * off, rolls back on an SQL error, and leaves the commit to the caller.
	 */
	public boolean removeLeaf(String group, String name, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			conn.setAutoCommit(false);

			sqlstr = "select table_name from " + this.allTableName + " a where project_id=?"
					+ " and group_name = ?" + " and name = ?"
					+ " and table_name is not null and not exists " + "(select 1 from " + "role b "
					+ "where (a.name = b.loginname or a.name = b.logoutname) " + "and b.project_Id=?"
					+ ")";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId, group, name, projectId);
			rset = stmt.executeQuery();
			if ((rset != null) && (rset.next())) {
				// Trimmed because the value becomes the set_name key of the dependent deletes
				// below.
				String table = rset.getString(1).trim();
				rset.close();
				stmt.close();

				sqlstr = "delete from " + this.allTableName + " where project_id=?"
						+ " and table_name= ?" + " and group_name = ?" + " and name = ?";

				System.out.println("sql:" + sqlstr);
				stmt = prepare(conn, sqlstr, projectId, table, group, name);
				stmt.execute();
				System.out.println(sqlstr);
				stmt.execute();
				stmt.close();
				// If allTableName is T, the cleanup runs on T_set_dep, T_set_io and T_set, in that
				// order.
				sqlstr = "delete from " + this.allTableName + "_set_dep where set_name=?"
						+ " and project_Id = ?";

				System.out.println("sql:" + sqlstr);
				stmt = prepare(conn, sqlstr, table, projectId);
				stmt.execute();
				stmt.close();
				sqlstr = "delete from " + this.allTableName + "_set_io where set_name=?"
						+ " and project_Id = ?";

				System.out.println("sql:" + sqlstr);
				stmt = prepare(conn, sqlstr, table, projectId);
				stmt.execute();
				stmt.close();
				sqlstr = "delete from " + this.allTableName + "_set where set_name=? and project_Id = ?";

				System.out.println("sql:" + sqlstr);
				stmt = prepare(conn, sqlstr, table, projectId);
				stmt.execute();

			} else {
				// no removable leaf found
				return false;
			}
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception localException1) {
			}
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Renames the leaf in the master table and in manualcase with the same keys. Errors propagate
	 * without a rollback here. It returns true whenever no exception is thrown, even if no rows
	 * matched.
	 */
	public boolean updateLeafName(String group, String oldName, String newName, Connection conn, String projectId)
			throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set name = ?" + " where project_id=?"
					+ " and group_name = ?" + " and name = ?";
			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, newName, projectId, group, oldName);
			stmt.execute();
			stmt.close();

			sqlstr = "update manualcase set name = ? where project_id=?"
					+ " and group_name = ? and name = ?";
			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, newName, projectId, group, oldName);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Same update as updateGroup, but errors are thrown instead of being turned into false.
	 */
	public boolean updateGroupName(String oldName, String newName, Connection conn, String projectId) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set group_name  = ?" + " where project_id=?"
					+ " and group_name = ?";
			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, newName, projectId, oldName);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Only the row with a NULL table_name changes. That is the group's own row, the same kind that
	 * getAllGroupName lists, so leaf descriptions are untouched.
	 */
	public boolean updateGroupDesc(String name, String desc, Connection conn, String projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set description =? where project_id=?"
					+ " and group_name = ? and table_name is NULL";
			System.out.println("sql:" + sqlstr);

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, projectId);
			pstmt.setString(3, name);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Unlike updateGroupDesc, this sets the new name and description on every row of the group,
	 * leaves included.
	 */
	public boolean updateGroupInfo(String oldName, String newName, String desc, Connection conn, String projectId)
			throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set group_name = ? , description =? where project_id=?"
					+ " and group_name = ? ";
			System.out.println("sql:" + sqlstr);

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, desc);
			pstmt.setString(3, projectId);
			pstmt.setString(4, oldName);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateLeafDesc(String group, String name, String desc, Connection conn, String projectId)
			throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set description = ? where project_id=?"
					+ " and group_name = ? and name = ?";

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, projectId);
			pstmt.setString(3, group);
			pstmt.setString(4, name);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateLeafVersion(String group, String name, String version, Connection conn, String projectId)
			throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set version = ?" + " where project_id=?"
					+ " and group_name = ?" + " and name = ?";

			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, version, projectId, group, name);

			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Reports an SQL failure as false rather than throwing.
	 */
	public boolean updateLeafTable(String group, String name, String table, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;

		boolean ret = true;
		try {
			sqlstr = "update " + this.allTableName + " set table_name = ?" + " where project_id=?"
					+ " and group_name = ?" + " and name = ?";
			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, table, projectId, group, name);
			stmt.execute();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Runs two queries with the same filter. The count sizes the array and the second query fills
	 * it in row order. If an error stops the fill, the slots not reached stay null and the partly
	 * filled array is returned.
	 */
	public String[] getAllName(Connection conn, String projectId) {

		PreparedStatement stmt = null;
		ResultSet rset = null;
		String[] names = new String[0];
		try {
			String sqlstr = "select count(*) from " + this.allTableName + " where project_id=?"
					+ " and name is not null";

			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId);
			rset = stmt.executeQuery();
			if (rset.next()) {
				names = new String[rset.getInt(1)];
			}
			rset.close();
			stmt.close();
			sqlstr = "select name from " + this.allTableName + " where project_id=?"
					+ " and name is not null";

			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId);
			rset = stmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				names[(i++)] = rset.getString(1);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return names;
	}

	/**
	 * Groups are the master rows with a NULL table_name, sorted by name. Errors propagate after
	 * resources are closed.
	 */
	public Vector<String> getAllGroupName(Connection conn, String projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<String> groups = new Vector();
		try {
			sqlstr = "select group_name from " + this.allTableName + " where project_id=?"
					+ " and table_name is NULL order by group_name";

			System.out.println("sql:" + sqlstr);

			stmt = prepare(conn, sqlstr, projectId);
			rset = stmt.executeQuery();
			while (rset.next())
				groups.add(rset.getString(1));
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}

			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return groups;
	}

	/**
	 * True when any master row in the project has this name; an SQL error gives false.
	 */
	public boolean isSetDuplicated(String setName, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			String sqlstr = "select name from " + this.allTableName + " where project_id=?"
					+ " and name = ?";

			System.out.println("sql:" + sqlstr);
			stmt = prepare(conn, sqlstr, projectId, setName);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * Runs four deletes in order: the case row, its "_dep" rows, its type 4 data rows found by
	 * "name." prefix, and any io row of any type whose assign starts with that prefix. result
	 * holds only the last execute result, which is false for a DELETE. The rollback on error takes
	 * effect only when the caller turned auto-commit off, as the session overload does.
	 */
	public boolean removeCaseInSet(TestSet set, AbstractCase ac, Connection conn, String projectId) {
		String depTable = set.getTypeTest() + "_dep";
		String table = set.getTypeTest();
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String argTable = table + "_io";
		boolean result = false;
		try {
			sqlstr = "delete from " + table + " where project_id=?" + " and case_name" + "=?"
					+ " and set_Name = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, ac.getName());
			pstmt.setString(3, set.getSetName());

			System.out.println("sql:" + sqlstr);
			result = pstmt.execute();
			pstmt.close();
			sqlstr = "delete from " + depTable + " where project_id=?" + " and case_name" + "=?"
					+ " and set_name = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, ac.getName());
			pstmt.setString(3, set.getSetName());

			System.out.println("sql:" + sqlstr);
			result = pstmt.execute();
			pstmt.close();
			sqlstr = "delete from " + argTable + " where project_id=?" + " and type=?"
					+ " and name like ? and set_name = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setInt(2, 4);
			pstmt.setString(3, ac.getName() + ".%");
			pstmt.setString(4, set.getSetName());
			System.out.println("sql:" + sqlstr);
			result = pstmt.execute();
			pstmt.close();
			sqlstr = "delete from " + argTable + " where project_id=?" + " and assign like ?"
					+ " and set_name = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, ac.getName() + ".%");
			pstmt.setString(3, set.getSetName());
			System.out.println("sql:" + sqlstr);
			result = pstmt.execute();
			pstmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception localException) {
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * The property, matched without regard to case, picks the column: Role sets case_role,
	 * Description sets description, and DataName renames case_name. Any other non-blank property
	 * runs nothing and returns true, while a null or blank one returns false. There is no set_name
	 * condition, so the change applies to every row with this case name in the project. Errors are
	 * rethrown, and the connection passed in is closed in finally.
	 */
	public boolean updateCaseInSet(TestSet set, String caseName, String property, String value, Connection conn,
			String projectId) throws Exception {
		if ((property != null) && (!property.trim().equals(""))) {
			String depTable = set.getTypeTest() + "_dep";
			String table = set.getTypeTest();

			PreparedStatement stmt = null;
			String sqlstr = null;
			boolean ret = true;
			try {
				if (property.equalsIgnoreCase("Role")) {
					sqlstr = "update " + table + " set case_role = ?" + " where project_id=?"
							+ " and case_name = ?";
					System.out.println("sql:" + sqlstr);
					stmt = prepare(conn, sqlstr, value, projectId, caseName);
					stmt.execute();
				} else {
					if (property.equalsIgnoreCase("Description")) {
						sqlstr = "update " + table + " set description = ?" + " where project_id=?"
								+ " and case_name = ?";
						System.out.println("sql:" + sqlstr);
						stmt = prepare(conn, sqlstr, value, projectId, caseName);
						stmt.execute();
					} else {
						if (property.equalsIgnoreCase("DataName")) {
							sqlstr = "update " + table + " set case_name = ?" + " where project_id=?"
									+ " and case_name = ?";
							System.out.println("sql:" + sqlstr);
							stmt = prepare(conn, sqlstr, value, projectId, caseName);
							stmt.execute();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
				throw e;
			} finally {
				try {
					conn.close();
				} catch (Exception e) {
				}
				try {
					stmt.close();
				} catch (Exception localException1) {
				}
			}
			return ret;
		}
		return false;
	}

	/**
	 * table is the base name, and "_io" is appended. Returns the assign column of the set's type 0
	 * rows, or an empty vector on error.
	 */
	public Vector<String> getTestSetAssign(String table, String setname, Connection conn, String projectId) {

		PreparedStatement stmt = null;
		ResultSet rset = null;
		Vector<String> vectors = new Vector();
		String sqlstr = null;
		try {
			sqlstr = "select assign from " + table + "_io where project_id=?" + " and type=0"
					+ " and set_name=?";
			stmt = prepare(conn, sqlstr, projectId, setname);
			rset = stmt.executeQuery();

			vectors = new Vector();
			while (rset.next()) {
				vectors.add(rset.getString(1));
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return vectors;
	}

	/**
	 * Returns whatever the connection-taking form returns, including null.
	 */
	protected TestSet fillSetCase(String setName, String tableName, TestSet set, String projectId) {
		Connection conn = null;
		try {
			conn = this.session.connection();
			set = fillSetCase(setName, tableName, set, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return set;
	}

	public List<AbstractCase> getCaseDepends(TestSet set, String tcase, ITestCaseDAO.DEP_TYPE depType,
			String projectId) {
		List<AbstractCase> la = new ArrayList<AbstractCase>();
		Connection conn = null;
		try {

			conn = this.session.connection();
			la = getCaseDepends(set, tcase, depType, conn, projectId);
			return la;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public Vector<String[]> getIOArg(TestSet ts, int type, String projectId) {
		Connection conn = null;
		try {
			conn = this.session.connection();
			return getIOArg(ts, type, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public Vector<String> getOutArgVector(TestSet ts, int type, String projectId) {
		Connection conn = null;
		Vector<String> args = new Vector();
		try {
			conn = this.session.connection();
			args = getOutArgVector(ts, type, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return args;
	}

	public Vector<String> getIOVector(TestSet ts, int type, String projectId) {
		Connection conn = null;
		Vector<String> args = new Vector();
		try {
			conn = this.session.connection();
			args = getIOVector(ts, type, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return args;
	}

	/**
	 * With auto-commit off, all items are inserted in one transaction, and the commit runs only if
	 * every insert succeeds.
	 */
	public void addCaseData(TestSet set, AbstractCase tcase, String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			addCaseData(set, tcase, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	protected void addCaseData(TestSet set, String caseName, Vector<Argument> data, String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			addCaseData(set, caseName, data, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public boolean removeCaseData(TestSet set, String caseName, String projectId) {
		Connection conn = null;
		try {
			conn = this.session.connection();
			return removeCaseData(conn, set, caseName, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Auto-commit is not changed and no commit is made here, so the delete and inserts follow the
	 * connection's existing mode.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName, AbstractCase newCase, String projectId)
			throws Exception {
		Connection conn = null;
		try {
			conn = this.session.connection();
			removeCaseData(conn, set, oldCaseName, projectId);
			addCaseData(conn, set, newCase, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Always removes and re-inserts; the plan_set branch of the Connection-taking overload is not
	 * used here.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName, Vector<Argument> args, String projectId)
			throws Exception {
		Connection conn = null;
		try {
			conn = this.session.connection();
			removeCaseData(conn, set, oldCaseName, projectId);
			addCaseData(conn, set, oldCaseName, args, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public void addIOArg(TestSet ts, Vector<Argument> args, String projectId) throws Exception {
		Iterator<Argument> ia = args.iterator();
		while (ia.hasNext()) {
			Argument arg = ia.next();
			addIOArg(ts, arg.getType(), arg.getName(), arg.getAssign(), arg.getDescription(), (String) arg.getValue(),
					projectId);
		}
	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase, String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = this.session.connection();
			return getCaseData(conn, ts, tcase, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the session given as an argument rather than the field, and returns an empty vector on
	 * SQLException.
	 */
	public Vector<Argument> getCaseData(Session session, TestSet ts, String tcase, String projectId) throws Exception {
		Vector<Argument> data = new Vector();
		Connection conn = session.connection();
		try {
			data = getCaseData(conn, ts, tcase, projectId);
		} catch (SQLException e) {
			return data;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

		return data;
	}

	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String projectId)
			throws Exception {
	}

	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String value, String projectId)
			throws Exception {
		Connection conn = null;
		try {
			conn = this.session.connection();
			addIOArg(conn, ts, type, name, assign, desc, value, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name, String projectId) {
		Connection conn = null;
		Vector<String> ios = new Vector();
		try {
			conn = this.session.connection();
			ios = getIOAssign(ts, type, name, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ios;
	}

	/**
	 * The delete runs with auto-commit off and is committed before the connection is closed.
	 */
	public boolean removeIOArg(TestSet ts, int type, String name, String assign, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = false;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = removeIOArg(ts, type, name, assign, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public abstract Map<SetTreeNode, Vector<TestSet>> getAll(String paramString) throws Exception;

	public abstract Vector<Object> getAllExcept(Vector<String> paramVector, String paramString);

	public abstract boolean addGroup(String paramString1, String paramString2) throws Exception;

	/**
	 * Checks group names only, using type 1 of the general check.
	 */
	public boolean isGroupExist(String group, String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			ret = isGroupExist(group, 1, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Leaf removals and the group delete share one connection and are committed together.
	 */
	public boolean removeGroup(String group, String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = removeGroup(group, conn, projectId);
			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateGroup(String oldGroup, String newGroup, String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = updateGroup(oldGroup, newGroup, conn, projectId);
			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public abstract void addLeaf(String paramString1, String paramString2, String paramString3, String paramString4)
			throws Exception;

	/**
	 * If removeLeaf throws SQLException, this rolls back every delete made on the connection
	 * before closing it.
	 */
	public boolean removeLeaf(String group, String name, String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = removeLeaf(group, name, conn, projectId);
			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception localException) {
			}
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateLeafName(String group, String oldName, String newName, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			updateLeafName(group, oldName, newName, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateGroupName(String oldName, String newName, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = updateGroupName(oldName, newName, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateGroupDesc(String name, String desc, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = updateGroupDesc(name, desc, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateLeafDesc(String group, String name, String desc, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = updateLeafDesc(group, name, desc, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateLeafVersion(String group, String name, String version, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = updateLeafVersion(group, name, version, conn, projectId);
			conn.commit();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public boolean updateLeafTable(String group, String name, String table, String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = updateLeafTable(group, name, table, conn, projectId);
			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public String[] getAllName(String projectId) {
		Connection conn = null;
		String[] names = new String[0];
		try {
			conn = this.session.connection();
			return getAllName(conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public Vector<String> getAllGroupName(String projectId) throws Exception {
		Connection conn = null;
		Vector<String> groups = new Vector();
		try {
			conn = this.session.connection();
			groups = getAllGroupName(conn, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return groups;
	}

	public boolean isSetDuplicated(String setName, String projectId) {
		Connection conn = null;
		try {
			conn = this.session.connection();
			return isSetDuplicated(setName, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception localException1) {
			}
		}
	}

	/**
	 * The four deletes of removeCaseInSet are committed together, or rolled back when any of them
	 * throws.
	 */
	public boolean removeCaseInSet(TestSet set, AbstractCase ac, String projectId) {
		Connection conn = null;
		boolean result = false;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			result = removeCaseInSet(set, ac, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception localException) {
			}
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Rolls back and rethrows on any error, so the caller sees the original exception.
	 */
	public boolean updateCaseInSet(TestSet set, String caseName, String property, String value, String projectId)
			throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			ret = updateCaseInSet(set, caseName, property, value, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception localException) {
			}
			throw e;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public List getTestSetAssign(String table, String setname, String projectId) {
		Connection conn = null;
		List vcassgin = null;
		try {
			conn = this.session.connection();
			vcassgin = getTestSetAssign(table, setname, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return vcassgin;
	}

	/**
	 * True when the set's "_set" table already has a case named newName other than oldName, which
	 * lets a rename to the same name pass. Errors are rethrown to the caller.
	 */
	public boolean isDepNameExist(TestSet set, String newName, String oldName, Connection conn, String projectId)
			throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			System.out.println(".......................isDepNameExist");
			String table = allTableName + "_set";
			String sql = "select * from " + table
					+ " where case_Name=? and case_Name<>? and project_Id = ? and set_Name=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.setString(3, projectId);
			pstmt.setString(4, set.getSetName());
			System.out.println("sql:" + sql);
			rset = pstmt.executeQuery();
			if (rset.next()) {

				return true;
			} else {

				return false;
			}
		} catch (Exception ex) {

			throw ex;

		}
	}

	/**
	 * For types other than 3, it looks for another row with the same name and type in the set. For
	 * type 3, both name and oldname are "name*assign" pairs split at the first '*': "a*b" gives
	 * name a and assign b. name must contain '*', because otherwise substring(0, -1) throws
	 * StringIndexOutOfBoundsException. A blank oldname makes both old parts the empty string.
	 */
	public boolean isParameterExist(TestSet set, String name, String oldname, int type, Connection conn,
			String projectId) throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String table = allTableName + "_set_io";
			if (3 != type) {
				String sql = "select * from " + table
						+ " where name=? and type=? and project_Id = ? and set_Name=?  and name<>?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, name);
				pstmt.setInt(2, type);
				pstmt.setString(3, projectId);
				pstmt.setString(4, set.getSetName());
				pstmt.setString(5, oldname);
				System.out.println("sql:" + sql);
				rset = pstmt.executeQuery();
			} else {
				// type 3 names are given as "name*assign"
				String old_Name = "";
				String old_Assign = "";
				if (oldname != null && !"".equals(oldname)) {
					old_Name = oldname.substring(0, oldname.indexOf("*"));
					old_Assign = oldname.substring(oldname.indexOf("*") + 1, oldname.length());
				}

				String sql = "select * from " + table
						+ " where name=? and assign=? and type=? and project_Id = ? and set_Name=?  and name<>? and assign<>?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, name.substring(0, name.indexOf("*")));
				pstmt.setString(2, name.substring(name.indexOf("*") + 1, name.length()));
				pstmt.setInt(3, type);
				pstmt.setString(4, projectId);
				pstmt.setString(5, set.getSetName());
				pstmt.setString(6, old_Name);
				pstmt.setString(7, old_Assign);
				System.out.println("sql:" + sql);
				rset = pstmt.executeQuery();
			}
			if (rset.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {

			throw ex;
		}

	}
}
