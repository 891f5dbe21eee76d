/*
 * Stores and reads a project-scoped component table that holds a three-level tree of root name,
 * group name and module name, with per-module description, script and data names, version, runner
 * id and requirement id. Each public method without a Connection parameter takes a JDBC connection
 * from the Hibernate session given to setSession, passes it to the overload that takes a
 * Connection, and closes it in a finally block. Group rows carry a null modulename, and module
 * rows repeat their group name. Tree readers rebuild the hierarchy by walking rows ordered by
 * groupname. A second table, manualcomponent, holds numbered detail triples per component name.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.IComponentDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ConstraintsModel;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ComponentDAO extends UserInfoDAO implements IComponentDAO {
	/**
	 * Used only by the flag 2 branch of updateComponentName, which logs the values about to be
	 * bound.
	 */
	Logger logger = Logger.getLogger(ComponentDAO.class);
	/**
	 * Supplies a connection to every connection-less wrapper below and stays null until setSession
	 * is called. If it is still null, session.connection() throws a NullPointerException, and that
	 * exception reaches the caller.
	 */
	protected Session session = null;
	@SuppressWarnings("unused")
	private DataSource dataSource = null;

	/**
	 * Ignores its argument; every query here takes the project id as a parameter of its own.
	 */
	public void setProjectId(String projectId) {
	}

	/**
	 * Must run before any wrapper method, because each wrapper calls session.connection() on this
	 * field.
	 */
	public void setSession(Session _session) {
		session = _session;
	}

	/**
	 * Wrapper pattern shared by every connection-less method below: take a connection, delegate,
	 * then close it in finally. Close errors are swallowed, including the NullPointerException
	 * raised when connection() itself failed and conn is still null, so the first exception is the
	 * one that reaches the caller.
	 */
	public boolean execute(String sqlstr, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();

			return execute(sqlstr, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike storeComponentGroup, the inner overload lets insert failures propagate, so this
	 * wrapper throws them to the caller after closing the connection.
	 */
	public void storeComponent(ComponentTreeNode node, String rootName,
			String groupName, String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			storeComponent(node, rootName, groupName, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public void storeComponentGroup(ComponentTreeNode node, String rootName,
			String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			storeComponentGroup(node, rootName, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the whole project tree, or the fallback root that the inner overload builds on SQL
	 * failure.
	 */
	public ComponentTreeNode getInitComponentNode(String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return getInitComponentNode(conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Never returns null; the inner overload returns an empty node when nothing matches.
	 */
	public ComponentTreeNode getComponentByName(String name, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return getComponentByName(name, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The level chooses between deleting a whole group and deleting modules by name; see the inner
	 * overload.
	 */
	public void deleteComponentNode(ComponentTreeNode node, int level,
			String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			deleteComponentNode(node, level, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Exceptions from the update propagate after the connection is closed.
	 */
	public void updateComponentName(ComponentTreeNode node, String name,
			int flag, String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			updateComponentName(node, name, flag, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public void updateScriptAndData(ComponentTreeNode node, int flag,
			String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			updateScriptAndData(node, flag, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Delegates with the same arguments; the inner overload matches rows by module name and
	 * project only.
	 */
	public void updateRqid(String groupname, String componentname, int id,
			String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			updateRqid(groupname, componentname, id, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public Vector initList(int id, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return initList(id, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public Vector getComponentByRqid(Vector v, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return getComponentByRqid(v, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public String[] getAllName(String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return getAllName(conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public Vector<Object> getAllExcept(Vector<String> excepts, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return getAllExcept(excepts, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Type 1 tests for a group name and any other type tests for a module name, both within the
	 * project. It returns true when at least one row exists. A SQLException is printed and yields
	 * false, so a query failure cannot be told apart from absence.
	 */
	public boolean isCompenentExit(String name, int type, Connection conn,
			String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean flag = false;
		try {
			if (type == 1) {
				sqlstr = "select groupname from component where project_Id = ? and groupname = ?";
			} else {
				sqlstr = "select groupname from component where project_Id = ? and modulename = ?";
			}
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, name);
			System.out.println("sql:" + sqlstr);
			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				flag = true;
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				// If prepareStatement or executeQuery threw, rset is null; the
				// NullPointerException from close is swallowed here, as in every finally block of
				// this class.
				rset.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Looks up modules by exact name, ordered by groupname so that the first row read is the one
	 * from the alphabetically lowest group. The runnerid column fills both the runner id and the
	 * WL type. On a SQLException the error is printed and node is returned as it stood at that
	 * point.
	 */
	public ComponentTreeNode getComponentInfo(String comName, Connection conn,
			String projectId) {
		ComponentTreeNode node = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = null;
		try {
			sql = "select * from component where project_Id = ? and modulename = ? order by groupname";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, comName);
			System.out.println("sql:" + sql);
			rset = stmt.executeQuery();
			if (rset.next()) {
				node = new ComponentTreeNode();
			}
			node = new ComponentTreeNode(rset.getString("modulename"));
			node.setVersion(rset.getString("version"));
			node.setDescription(rset.getString("description"));
			node.setScriptName(rset.getString("scriptname"));
			node.setDataName(rset.getString("dataname"));
			node.setRunnerId(rset.getInt("runnerid"));
			node.setWLType(rset.getInt("runnerid"));
		} catch (SQLException se) {
			se.printStackTrace();
			System.err.println("to start");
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
		return node;
	}

	public void setUserName(String userName) {
	}

	/**
	 * Level 1 deletes every row whose groupname equals the node's name, which takes out the group
	 * row together with all its module rows. Level 2 deletes every row whose modulename matches,
	 * in any group of the project. Any other level runs no statement, and the finally close then
	 * meets a null stmt, which is ignored.
	 */
	public void deleteComponentNode(ComponentTreeNode node, int level,
			Connection conn, String projectId) {
		PreparedStatement stmt = null;

		try {
			if (level == 1) {
				String deleStr = "delete from component where groupname = ? and project_Id = ?";
				stmt = conn.prepareStatement(deleStr);
				stmt.setString(1, node.getName());
				stmt.setString(2, projectId);
				System.out.println("sql:" + deleStr);
				stmt.execute();
				deleStr = null;
			}
			if (level == 2) {
				String deleStr = "delete from component where modulename = ? and project_Id = ?";
				stmt = conn.prepareStatement(deleStr);
				stmt.setString(1, node.getName());
				stmt.setString(2, projectId);
				System.out.println("sql:" + deleStr);
				stmt.execute();
				deleStr = null;
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Runs the given SQL text as it is, with no parameter binding. It returns Statement.execute's
	 * flag: true when the first result is a ResultSet, false for an update count. On a
	 * SQLException it shows a modal Swing error dialog with no parent window, which blocks the
	 * calling thread until dismissed, and then returns false.
	 */
	public boolean execute(String sqlstr, Connection conn, String projectId) {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			System.out.println("sql:" + sqlstr);
			return stmt.execute(sqlstr);
		} catch (SQLException se) {
			se.printStackTrace();
			JOptionPane.showConfirmDialog(null, "Query Failed\n\n"
					+ se.getLocalizedMessage(), "Error",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * An empty clazz means no name filter is added in the four-argument overload.
	 */
	public Vector<Object> getAllExcept(Vector<String> excepts, Connection conn,
			String projectId) {
		return getAllExcept(excepts, "", conn, projectId);
	}

	/**
	 * Lists module rows that have a non-empty scriptname, optionally restricted to names
	 * containing clazz and excluding the names in excepts, ordered by modulename. The placeholders
	 * appear in the order project, like-pattern, exclusion list, and the binding code below must
	 * follow that same order. Each row becomes a node of type 2; a failure is printed and the
	 * nodes collected so far are returned.
	 */
	public Vector<Object> getAllExcept(Vector<String> excepts, String clazz,
			Connection conn, String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> comps = new Vector<Object>();
		try {
			sqlstr
					.append("select runnerid,modulename,description,scriptname,dataname,version from component where project_Id = ?"
							+ " and modulename IS NOT NULL  and scriptname is not null and scriptname<>''");
			if (!"".equals(clazz)) {
				sqlstr.append(" and modulename like ?");
			}
			// Adds one placeholder per excluded name; for example, three names give " and
			// modulename not in (?,?,?)". A null or empty vector adds no clause at all.
			String exceptStr = "";
			if (excepts != null && excepts.size() > 0) {
				exceptStr = " and modulename not in (";
				Iterator<String> vts = excepts.iterator();
				boolean havePre = false;
				while (vts.hasNext()) {
					vts.next();
					if (havePre) {
						exceptStr += ",?";
					} else {
						exceptStr += "?";
						havePre = true;
					}
				}
				exceptStr += ")";
			}
			sqlstr.append(exceptStr + "  order by modulename");
			pstmt = conn.prepareStatement(sqlstr.toString());
			// Walks the placeholders in SQL order. With clazz "log" and two excepts, parameter 1
			// is the project, 2 is "%log%", and 3 and 4 are the excluded names.
			int index = 1;
			pstmt.setString(index++, projectId);
			if (!"".equals(clazz)) {
				pstmt.setString(index++, '%' + clazz + '%');
			}
			if (excepts != null && excepts.size() > 0) {
				for (String en : excepts) {
					pstmt.setString(index++, en);
				}
			}
			System.out.println("sql:" + sqlstr.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// Reads by column position in the select list: 1 runnerid, 2 modulename, 3
				// description, 4 scriptname, 6 version. Column 5, dataname, is not read; the data
				// name is derived from scriptname instead.
				ComponentTreeNode ctn = new ComponentTreeNode(rset.getString(2));
				ctn.setRunnerId(rset.getInt(1));
				ctn.setWLType(rset.getInt(1));
				ctn.setDescription(rset.getString(3));
				String scriptname = rset.getString(4);
				ctn.setVersion(rset.getString(6));
				ctn.setType(2);
				if (scriptname != null && !"".equals(scriptname)) {
					// Keeps the full stored name as the upload name, while the display script name
					// has both prefixes removed.
					ctn.setUploadScriptName(scriptname);
					// the stored name carries two underscore-separated prefixes
					String tmpscript = scriptname.substring(scriptname
							.indexOf("_") + 1, scriptname.length());
					// For "a_b_test.py", tmpscript is "b_test.py" and both the script name and the
					// data name become "test.py". With no underscore, indexOf returns -1, the
					// start index becomes 0, and the whole name is kept.
					ctn.setScriptName(tmpscript.substring(tmpscript
							.indexOf("_") + 1, tmpscript.length()));
					ctn.setDataName(tmpscript.substring(
							tmpscript.indexOf("_") + 1, tmpscript.length()));
				}
				comps.add(ctn);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			// The statement and result set are each closed in their own try so that a failure on
			// one still lets the other be attempted.
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		// Prints the number of nodes collected, after a fixed label.
		System.out.println("\u7f01\u52ea\u6b22\u93c1\u4f34\u567a\u951b??" + comps.size());
		return comps;
	}

	/**
	 * Runs two queries: a count to size the array, then the module names in name order to fill it.
	 * For example, three module rows give an array of length 3. The array starts with zero length,
	 * so a failure before the count is read, or a missing count row, returns an empty array rather
	 * than null.
	 */
	public String[] getAllName(Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String[] root = new String[0];
		try {
			sqlstr = "select count(*) from component where project_Id = ? and modulename IS NOT null";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			System.out.println("sql:" + sqlstr);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()) {
				root = new String[rset.getInt(1)];
				sqlstr = "select modulename from component where project_Id = ?"
						+ " and  modulename IS NOT null order by modulename";
				// Closes the counting statement before the variable is pointed at the second
				// query.
				stmt.close();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, projectId);
				System.out.println("sql:" + sqlstr);
				rset = stmt.executeQuery();
				int i = 0;
				while (rset.next()) {
					root[i++] = rset.getString(1);
				}
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return root;
	}

	/**
	 * Returns a fresh, empty node when no row matches or on SQLException, so callers never get
	 * null. Only the first matching row is used. It sets the runner id, WL type, description, and
	 * the full and stripped script names, but leaves the data name and version unset.
	 */
	public ComponentTreeNode getComponentByName(String name, Connection conn,
			String projectId) {
		String sql = null;
		ComponentTreeNode moduleNode = new ComponentTreeNode();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			sql = "select * from component where modulename = ? and project_Id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, name);
			stmt.setString(2, projectId);
			System.out.println("sql:" + sql);
			rset = stmt.executeQuery();
			if (rset.next()) {
				moduleNode = new ComponentTreeNode(rset
						.getString("modulename"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				moduleNode.setWLType(rset.getInt("runnerid"));
				moduleNode.setDescription(rset.getString("description"));
				String scriptname = rset.getString("scriptname");
				if (scriptname != null && !"".equals(scriptname)) {
					moduleNode.setUploadScriptName(scriptname);
					// Same prefix stripping as in getAllExcept: "a_b_test.py" gives the script
					// name "test.py".
					String tmpscript = scriptname.substring(scriptname
							.indexOf("_") + 1, scriptname.length());
					moduleNode.setScriptName(tmpscript.substring(tmpscript
							.indexOf("_") + 1, tmpscript.length()));
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return moduleNode;
	}

	/**
	 * Each entry of v must hold the rqid between its first "_" and its "->"; for example,
	 * "R_12->login" yields "12". One prepared statement is rebound and re-executed per entry, and
	 * every match is appended as "group->module". An entry without "->" makes substring throw; the
	 * error is printed and the matches gathered so far are returned.
	 */
	public Vector getComponentByRqid(Vector v, Connection conn, String projectId) {
		Vector returnVector = new Vector();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String exeStr = "select * from component where project_Id = ? and rqid = ?";
			stmt = conn.prepareStatement(exeStr);
			for (int i = 0; i < v.size(); i++) {
				String combinStr = (String) v.elementAt(i);
				String rqid = combinStr.substring(combinStr.indexOf("_") + 1,
						combinStr.indexOf("->"));
				stmt.setString(1, projectId);
				stmt.setString(2, rqid);
				System.out.println("sql:" + exeStr);
				rset = stmt.executeQuery();
				while (rset.next()) {
					returnVector.add(rset.getString("groupname") + "->"
							+ rset.getString("modulename"));
				}
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return returnVector;
	}

	/**
	 * Builds a tree from rows ordered by groupname, with the root named after the first row's
	 * rootname. A non-empty qstr keeps only rows whose module or group name contains it. No rows
	 * leaves root null. On a SQLException the root is replaced by a childless node named from the
	 * "MainPane.components" language key.
	 */
	public ComponentTreeNode getComponentNode(Connection conn, String qstr,
			String projectId) {
		String sql = null;
		ComponentTreeNode root = null;
		ComponentTreeNode groupNode = null;
		ComponentTreeNode node = null;
		PreparedStatement stmt = null;
		Vector<Object> comp = new Vector<Object>();
		ResultSet rset = null;

		try {
			if (!"".equals(qstr)) {
				sql = "select * from component where project_Id = ?"
						+ " and (modulename like ? or groupname like ?) order by groupname";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);
				// Both like-patterns wrap the query in % on each side, so "log" matches "Login"
				// only if the database comparison ignores case, and always matches "catalog".
				stmt.setString(2, '%' + qstr + '%');
				stmt.setString(3, '%' + qstr + '%');
			} else {
				sql = "select * from component where project_Id = ? order by groupname";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);
			}
			rset = stmt.executeQuery();
			System.out.println("sql:" + sql);
			if (rset.next()) {
				root = new ComponentTreeNode(rset.getString("rootname"));
				groupNode = new ComponentTreeNode(rset.getString("groupname"));
				root.add(groupNode);
				if (!"".equals(qstr) && rset.getString("modulename") != null) {
					node = new ComponentTreeNode(rset.getString("modulename"));
					node.setVersion(rset.getString("version"));
					node.setDescription(rset.getString("description"));
					node.setScriptName(rset.getString("scriptname"));
					node.setDataName(rset.getString("dataname"));
					node.setRunnerId(rset.getInt("runnerid"));
					node.setWLType(rset.getInt("runnerid"));
					groupNode.add(node);
				}
			}
			while (rset.next()) {
				if (!"".equals(qstr)) {
					// Because rows arrive ordered by groupname, equal names are adjacent, so
					// comparing against the current group is enough to start a new one. Rows
					// (G1,null),(G1,m1),(G2,m2) give G1 holding m1 and G2 holding m2. Group rows,
					// with a null modulename, add only the group node.
					if (!groupNode.getName().equals(rset.getString("groupname"))) {
						groupNode = new ComponentTreeNode(rset.getString("groupname"));
						root.add(groupNode);
					}

					if (rset.getString("modulename") != null) {
						node = new ComponentTreeNode(rset.getString("modulename"));
						node.setVersion(rset.getString("version"));
						node.setDescription(rset.getString("description"));
						node.setScriptName(rset.getString("scriptname"));
						node.setDataName(rset.getString("dataname"));
						node.setRunnerId(rset.getInt("runnerid"));
						node.setWLType(rset.getInt("runnerid"));
						groupNode.add(node);
					}
				} else {
					// With no filter, a row from a new group first opens that group, then adds its
					// module if the row has one.
					if (!groupNode.getName().equals(rset.getString("groupname"))) {
						groupNode = new ComponentTreeNode(rset.getString("groupname"));
						root.add(groupNode);

						if (rset.getString("modulename") != null) {
							node = new ComponentTreeNode(rset.getString("modulename"));
							node.setVersion(rset.getString("version"));
							node.setDescription(rset.getString("description"));
							node.setScriptName(rset.getString("scriptname"));
							node.setDataName(rset.getString("dataname"));
							node.setRunnerId(rset.getInt("runnerid"));
							node.setWLType(rset.getInt("runnerid"));
							groupNode.add(node);
						}

					} else {
						if (rset.getString("modulename") != null) {
							node = new ComponentTreeNode(rset
									.getString("modulename"));
							node.setVersion(rset.getString("version"));
							node.setDescription(rset.getString("description"));
							node.setScriptName(rset.getString("scriptname"));
							node.setDataName(rset.getString("dataname"));
							node.setRunnerId(rset.getInt("runnerid"));
							node.setWLType(rset.getInt("runnerid"));
							groupNode.add(node);
						}

					}
				}

			}
		} catch (SQLException se) {
			se.printStackTrace();
			root = new ComponentTreeNode(TCLang.getString("MainPane.components"));
			System.err.println("to start");
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return root;
	}

	/**
	 * Builds the full project tree with the same adjacent-group walk as getComponentNode, but
	 * without a filter. The first row seeds the root, its group and, if present, its module, which
	 * here also receives the rqid. With no rows, the getString call after next() throws a
	 * SQLException, so the caller gets the fallback root named from the "MainPane.components"
	 * language key.
	 */
	public ComponentTreeNode getInitComponentNode(Connection conn,
			String projectId) {
		String sql = null;
		ComponentTreeNode root = null;
		ComponentTreeNode groupNode = null;
		ComponentTreeNode moduleNode = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			sql = "select * from component where project_Id = ? order by groupname";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			System.out.println("sql:" + sql);
			rset = stmt.executeQuery();
			rset.next();
			root = new ComponentTreeNode(rset.getString("rootname"));
			groupNode = new ComponentTreeNode(rset.getString("groupname"));

			if (rset.getString("modulename") != null) {
				moduleNode = new ComponentTreeNode(rset.getString("modulename"));
				moduleNode.setDescription(rset.getString("description"));
				moduleNode.setScriptName(rset.getString("scriptname"));
				moduleNode.setDataName(rset.getString("dataname"));
				moduleNode.setVersion(rset.getString("version"));
				moduleNode.setRqid(rset.getInt("rqid"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				moduleNode.setWLType(rset.getInt("runnerid"));
				groupNode.add(moduleNode);
			}

			root.add(groupNode);

			while (rset.next()) {
				// A row whose groupname matches the current group adds to it; any other groupname
				// opens a new group, which is attached to root after its first module.
				if (groupNode.getName().equals(rset.getString("groupname"))) {
					if (rset.getString("modulename") != null) {
						moduleNode = new ComponentTreeNode(rset
								.getString("modulename"));
						moduleNode.setVersion(rset.getString("version"));
						moduleNode.setDescription(rset.getString("description"));
						moduleNode.setScriptName(rset.getString("scriptname"));
						moduleNode.setDataName(rset.getString("dataname"));
						moduleNode.setRunnerId(rset.getInt("runnerid"));
						moduleNode.setWLType(rset.getInt("runnerid"));
						groupNode.add(moduleNode);
					}
				} else {
					groupNode = new ComponentTreeNode(rset
							.getString("groupname"));
					if (rset.getString("modulename") != null) {
						moduleNode = new ComponentTreeNode(rset
								.getString("modulename"));
						moduleNode.setVersion(rset.getString("version"));
						moduleNode.setDescription(rset.getString("description"));
						moduleNode.setScriptName(rset.getString("scriptname"));
						moduleNode.setDataName(rset.getString("dataname"));
						moduleNode.setRunnerId(rset.getInt("runnerid"));
						moduleNode.setWLType(rset.getInt("runnerid"));
						groupNode.add(moduleNode);
					}
					root.add(groupNode);
				}

			}
		} catch (SQLException se) {
			root = new ComponentTreeNode(TCLang.getString("MainPane.components"));
			System.err.println("to start");
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}

		}
		return root;
	}

	/**
	 * Returns "group->module" for every row of the project whose rqid equals id. A row with a null
	 * modulename would give "G->null" through string concatenation. Errors are printed and the
	 * entries collected so far are returned.
	 */
	public Vector initList(int id, Connection conn, String projectId) {
		Vector vector = new Vector();
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			String exeStr = "select * from component where project_Id = ? and rqid = ?";
			stmt = conn.prepareStatement(exeStr);
			stmt.setString(1, projectId);
			stmt.setInt(2, id);
			System.out.println("sql:" + exeStr);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String combinStr = rset.getString("groupname") + "->"
						+ rset.getString("modulename");
				vector.add(combinStr);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return vector;
	}

	/**
	 * Inserts one module row under the given root and group. The node's WL type goes into
	 * runnerid, and its script name is written to both the scriptname and dataname columns. rqid
	 * is left unset. The method returns 0 whenever the insert succeeds; any exception propagates
	 * once the statement is closed.
	 */
	public int storeComponent(ComponentTreeNode node, String rootName,
			String groupName, Connection conn, String projectId)
			throws Exception {
		PreparedStatement pst = null;
		try {
			String exeStr = "insert into component ( project_Id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,version ) values (?,?,?,?,?,?,?,?,?)";
			pst = conn.prepareStatement(exeStr);
			pst.setString(1, projectId);
			pst.setInt(2, node.getWLType());
			pst.setString(3, rootName);
			pst.setString(4, groupName);
			pst.setString(5, node.getName());
			pst.setString(6, node.getDescription());
			pst.setString(7, node.getScriptName());
			pst.setString(8, node.getScriptName());
			pst.setString(9, node.getVersion());

			System.out.println("sql:" + exeStr);
			pst.execute();

		} finally {
			try {
				pst.close();
			} catch (Exception e) {
			}

		}
		return 0;
	}

	/**
	 * Inserts a group row. The null modulename and null details are what the tree readers and the
	 * "modulename is not null" filters use to tell a group row from a module row. Errors are
	 * printed and swallowed, so callers cannot tell whether the insert happened.
	 */
	public void storeComponentGroup(ComponentTreeNode node, String rootName,
			Connection conn, String projectId) {
		PreparedStatement pst = null;
		try {
			String exeStr = "insert into component ( project_Id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,version ) values (?,?,?,?,?,?,?,?,?)";
			pst = conn.prepareStatement(exeStr);
			pst.setString(1, projectId);
			pst.setInt(2, node.getWLType());
			pst.setString(3, rootName);
			pst.setString(4, node.getName());
			pst.setString(5, null);
			pst.setString(6, null);
			pst.setString(7, null);
			pst.setString(8, null);
			pst.setString(9, null);
			System.out.println("sql:" + exeStr);
			pst.execute();
			exeStr = null;
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				pst.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Here name is the current name used in the WHERE clause, and node supplies the new values.
	 * Flag 1 renames the group on all its rows: with node "Login" and name "Auth", every row of
	 * group "Auth" becomes "Login". Flag 2 rewrites the runner id, name, version, description and
	 * scriptname on every row whose modulename is the old name. Other flags change nothing.
	 * Exceptions propagate.
	 */
	public void updateComponentName(ComponentTreeNode node, String name,
			int flag, Connection conn, String projectId) throws Exception {
		PreparedStatement pst = null;
		try {
			String updateStr = null;
			if (flag == 1) {
				updateStr = "update component set groupname = ? where groupname = ? and project_Id = ?";
				pst = conn.prepareStatement(updateStr);
				pst.setString(1, node.getName());
				pst.setString(2, name);
				pst.setString(3, projectId);
				System.out.println("sql:" + updateStr);
				pst.execute();
			} else if (flag == 2) {
				updateStr = "UPDATE component SET RUNNERID=?, modulename = ? , version = ? , description = ? , scriptname=? WHERE MODULENAME = ? and project_Id=?";
				pst = conn.prepareStatement(updateStr);
				logger.debug(String
						.format("[%d][%s][%s][%s][%s][%s]", node.getWLType(),
								node.getName(), node.getVersion(), node
										.getDescription(), node.getScriptName(),
								node.getName()));
				int i = 1;
				pst.setInt(i++, node.getWLType());
				pst.setString(i++, node.getName());
				pst.setString(i++, node.getVersion());
				pst.setString(i++, node.getDescription());
				pst.setString(i++, node.getScriptName());
				// The seven binds follow the placeholder order; the sixth, the old name, selects
				// the rows to change.
				pst.setString(i++, name);
				pst.setString(i++, projectId);

				pst.execute();
				updateStr = null;
			}

		} finally {
			try {
				pst.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets rqid, bound as the decimal text of id, on every row of the project whose modulename
	 * equals componentname, in whatever group it sits. The groupname argument is not bound. Errors
	 * are printed and swallowed.
	 */
	public void updateRqid(String groupname, String componentname, int id,
			Connection conn, String projectId) {
		PreparedStatement stmt = null;
		try {
			String updateStr = null;
			updateStr = "update component set rqid = ? where modulename = ? and project_Id = ?";
			stmt = conn.prepareStatement(updateStr);
			stmt.setString(1, String.valueOf(id));
			stmt.setString(2, componentname);
			stmt.setString(3, projectId);
			System.out.println("sql:" + updateStr);
			stmt.executeUpdate();

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Substring search on module names, ordered by group. Each hit is returned as a two-element
	 * array of group and module name; a failure returns the hits read so far.
	 */
	public Vector getComponentNodeByName(String comName, Connection conn,
			String projectId) {
		Vector vc = new Vector();
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			sql = "select * from component where modulename like ? and project_Id = ? order by groupname";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "%" + comName + "%");
			stmt.setString(2, projectId);
			System.out.println("sql:" + sql);
			rset = stmt.executeQuery();
			while (rset.next()) {

				String[] str = { rset.getString("groupname"),
						rset.getString("modulename") };
				vc.add(str);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}

		}
		return vc;
	}

	/**
	 * Flag 1 writes the node's script name to every row with that module name in the project. Flag
	 * 2 writes the node's data name only to the row under its parent group, so the node must be
	 * attached to a group node. A null parent throws a NullPointerException, which is printed and
	 * swallowed. Other flags do nothing.
	 */
	public void updateScriptAndData(ComponentTreeNode node, int flag,
			Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ComponentTreeNode parent = (ComponentTreeNode) node.getParent();
		try {
			String updateStr = null;
			if (flag == 1) {
				updateStr = "update component set scriptname = ? where modulename = ? and project_Id = ?";
				stmt = conn.prepareStatement(updateStr);
				stmt.setString(1, node.getScriptName());
				stmt.setString(2, node.getName());
				stmt.setString(3, projectId);
				System.out.println("sql:" + updateStr);
				stmt.executeUpdate();
				updateStr = null;
			}
			if (flag == 2) {
				updateStr = "update component set dataname = ? where groupname = ? and modulename = ? and project_Id = ?";
				stmt = conn.prepareStatement(updateStr);
				stmt.setString(1, node.getDataName());
				stmt.setString(2, parent.getName());
				stmt.setString(3, node.getName());
				stmt.setString(4, projectId);
				System.out.println("sql:" + updateStr);
				stmt.executeUpdate();
				updateStr = null;
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the scriptname of every module row in the group, including nulls for modules that
	 * have none. Group rows are excluded by the not-null filter.
	 */
	public Vector<String> getDeleteFileList(String group, Connection conn,
			String projectid) {
		Vector<String> vc = new Vector<String>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sql = "select scriptname from component where groupname = ? and project_Id = ? and modulename is not null";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, group);
			stmt.setString(2, projectid);
			System.out.println("sql:" + sql);
			rset = stmt.executeQuery();

			while (rset.next())
				vc.add(rset.getString(1));

		} catch (Exception se) {

			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return vc;
	}

	/**
	 * Inserts one manualcomponent row per detail entry, with the values sequence number i+1,
	 * project, component name, then the entry's first three strings. The insert uses no column
	 * list, so it relies on the table's column order, and each entry needs at least three
	 * elements. Exceptions propagate after the statement is closed.
	 */
	public void saveManualComponent(String com1, String[][] detail,
			Connection conn, String projectid) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "insert into manualcomponent values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < detail.length; i++) {
				String[] tmp = detail[i];
				pstmt.setInt(1, i + 1);
				pstmt.setString(2, projectid);
				pstmt.setString(3, com1);
				pstmt.setString(4, tmp[0]);
				pstmt.setString(5, tmp[1]);
				pstmt.setString(6, tmp[2]);
				pstmt.addBatch();
				// flush the batch every ten rows
				if (i > 0 && i % 10 == 0) {
					// Runs at i = 10, 20 and so on, so the first flush sends eleven rows (indexes
					// 0 to 10) and later flushes send ten each. The final executeBatch after the
					// loop sends the remainder.
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			System.out.println("sql:" + sql);

		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Reads columns 4 to 6 of each manualcomponent row for the component, the same positions
	 * saveManualComponent fills from each entry. The query has no ORDER BY, so the rows come back
	 * in whatever order the database returns them. A SQLException is printed and the rows read so
	 * far are returned.
	 */
	public Vector<String[]> loadComponentDesignInfo(String com1,
			Connection conn, String projectid) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = null;
		Vector<String[]> vc = new Vector<String[]>();
		try {
			sql = "select * from manualcomponent where com_name = ? and project_Id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, com1);
			stmt.setString(2, projectid);
			System.out.println("sql:" + sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[3];
				tmp[0] = rset.getString(4);
				tmp[1] = rset.getString(5);
				tmp[2] = rset.getString(6);
				vc.add(tmp);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}

		}
		return vc;
	}

	public void deleteManualComponent(String param, String com1,
			Connection conn, String projectid) throws SQLException {
	}

	public List getConstraintInfo(Connection conn, String projectId, int compId) {
		return null;
	}

	public List getComChecksInfo(Connection conn, int projectId, int compId) {
		return null;
	}

	public boolean storeFieldById(Connection conn, String projectId,
			int comsName, String fieldName) throws Exception {
		return false;
	}

	public boolean deleteCheckInfo(Connection conn, int consId, int comsId,
			int projectId) throws Exception {
		return false;
	}

	public boolean storeCheckInfo(Connection conn, ConstraintsModel cm,
			String projectId) throws Exception {
		return false;
	}

	public boolean updateCheckInfo(Connection conn, ConstraintsModel cm,
			int projectId) throws Exception {
		return false;
	}

	public ComponentTreeNode getComponentByName(Connection conn, String name,
			String projectid) {
		return null;
	}

	public List getConstraintInfo(Connection conn, int projectId, int dictId)
			throws SQLException {
		return null;
	}

	public ConstraintsModel queryById(Connection conn, int consId) {
		return null;
	}

	public void updateComponentData(int com_pkId, String[][] detail,
			Connection conn, int projectId) throws SQLException {
	}

	public Vector getScriptData(int com_pkId, Connection conn, int projectId)
			throws SQLException {
		return null;
	}

	public boolean storeFieldById(Connection conn, String projectId,
			int comsName, Vector<String[]> fieldName) throws Exception {
		return false;
	}

	public void storeFieldById(Connection conn, String projectId,
			int comsName, Vector<String[]> fieldName, int fieldId)
			throws SQLException {
	}

	public JSONArray getComponentNode(Connection conn, String name,
			String searchName, String projectId) {
		return null;
	}

	public boolean isCompenentExit(String name, String oldName, int type,
			Connection conn, String projectid) {
		return false;
	}

	public ComponentTreeNode getComponentByComId(String comId, Connection conn,
			String projectId) {
		return null;
	}

}
