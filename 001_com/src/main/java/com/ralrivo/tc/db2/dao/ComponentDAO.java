/*
 * Reads and writes a project's component tree in the component table, where a row with a null
 * modulename stands for a group and a row with a modulename stands for a module inside the group
 * named in its groupname column. Side tables hang off a component: tc_constraints_rule keyed by
 * the component's pk_id, manualcomponent keyed by component name or comId, and com_dict_relation
 * with tc_data_value supplying rule values. Methods without a Connection argument borrow one from
 * the Hibernate session passed to setSession, hand it to the overload that takes a Connection, and
 * close it afterwards. Within this class only storeCheckInfo and updateCheckInfo call commit or
 * rollback; the other writes leave the transaction as they found it. Many methods print and
 * swallow SQL errors and return empty or partial results, while others declare and throw them.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IComponentDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * The username field and the helpers getUserDataConditionSqlBuffer and saveDeletedData come from
 * UserInfoDAO; the session-based methods here are the IComponentDAO entry points, and the
 * Connection overloads do the SQL.
 */
public class ComponentDAO extends UserInfoDAO implements IComponentDAO {
	Logger logger = Logger.getLogger(ComponentDAO.class);
	/**
	 * Schema prefix that getScriptData places in front of the rule table name; being private with
	 * no setter, it keeps its initial value.
	 */
	private String database = "";
	/**
	 * Fetched once from the factory when the DAO is built; used after a module is renamed or
	 * edited so that test cases referring to it are refreshed.
	 */
	private final ITestCaseDAO tcdao = DSDAOFactory.getInstance().getTestCaseDAO();

	/**
	 * Must be set through setSession before any method without a Connection argument is called,
	 * because each of them calls session.connection() first.
	 */
	protected org.hibernate.Session session = null;
	private javax.sql.DataSource dataSource = null;


	public void setProjectId(String projectId) {
		
	}
	
	public void setSession(org.hibernate.Session newSession)
	{
		this.session = newSession;
	}
	
	/**
	 * Every session-based method follows this shape: borrow a connection, delegate, and close it
	 * in finally. Close errors are swallowed; if session.connection() itself throws, conn is still
	 * null, the close raises a NullPointerException that the inner catch swallows, and the
	 * original exception reaches the caller.
	 */
	public boolean execute(String sqlstr,String projectId)
	{
		java.sql.Connection conn = null;
		try {
			conn = session.connection();
			return execute(sqlstr,conn,projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}
	

	/**
	 * Declared to throw, so a failed insert from the Connection overload reaches the caller after
	 * the connection is closed, unlike storeComponentGroup, whose overload prints and swallows
	 * errors.
	 */
	public void storeComponent(ComponentTreeNode node, String rootName,
			String groupName,String projectId) throws Exception {
		java.sql.Connection conn = null;
		try {
			conn = session.connection();
			storeComponent(node, rootName, groupName, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	public void storeComponentGroup(ComponentTreeNode node, String rootName,String projectId) {
		java.sql.Connection conn = null;
		try {
			conn = session.connection();
			storeComponentGroup(node, rootName, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	/**
	 * Returns the tree built by the Connection overload; the connection is closed before the
	 * caller walks the nodes, which is fine because the tree holds plain values.
	 */
	public ComponentTreeNode getInitComponentNode(String projectId) {
		java.sql.Connection conn = null;
		try {
			conn = session.connection();
			return getInitComponentNode(conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	/**
	 * Only reorders the arguments for the name-first overload, which returns null when no module
	 * has that name.
	 */
	public ComponentTreeNode getComponentByName(Connection conn,String name,String projectId) {
		return getComponentByName(name, conn, projectId);
	}

	/**
	 * The Connection overload catches every exception, so a caller of this method cannot tell
	 * whether the group or module was removed.
	 */
	public void deleteComponentNode(ComponentTreeNode node, int level,String projectId) {
		java.sql.Connection conn = null;
		try {
			conn = session.connection();
			deleteComponentNode(node, level, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;

		}
	}

	/**
	 * Errors thrown by the rename, including ones from the test case refresh, propagate after the
	 * connection is closed.
	 */
	public void updateComponentName(ComponentTreeNode node, String name,
			int flag,String projectId) throws Exception {
		java.sql.Connection conn = null;
		try {
			conn = session.connection();
		   updateComponentName(node, name, flag, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;

		}
	}

	public void updateScriptAndData(ComponentTreeNode node, int flag,String projectId) {
		java.sql.Connection conn = null;

		try {
			conn = session.connection();
			updateScriptAndData(node, flag, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	public void updateRqid(String groupname, String componentname, int id,String projectId) {
		java.sql.Connection conn = null;

		try {
			conn = session.connection();
			updateRqid(groupname, componentname, id, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	/**
	 * Returns strings of the form group->module for each component whose rqid equals id.
	 */
	public Vector initList(int id,String projectId) {
		java.sql.Connection conn = null;

		try {
			conn = session.connection();
			return initList(id, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;

		}
	}

	/**
	 * Each element of v is parsed for the text between its first underscore and the following
	 * arrow; see the Connection overload.
	 */
	public Vector getComponentByRqid(Vector v,String projectId) {
		java.sql.Connection conn = null;

		try {
			conn = session.connection();
			return getComponentByRqid(v, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;

		}
	}

	public String[] getAllName(String projectId) {
		java.sql.Connection conn = null;

		try {
			conn = session.connection();
			return getAllName(conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}
	

	
	/**
	 * Same as calling the Connection overload with no name filter, so at most ten modules come
	 * back.
	 */
	public java.util.Vector<Object> getAllExcept(Vector<String> excepts,String projectId)
	{
		java.sql.Connection conn = null;
		try {
			conn = session.connection();
			return getAllExcept(excepts,conn,projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;			
		}
	}
	
	
	/**
	 * Returns true when another row already carries name; type 1 compares groupname, any other
	 * type compares modulename. Excluding oldName lets a rename keep its own name: renaming group
	 * A to A finds nothing because of the groupname <> A condition, while renaming A to B finds a
	 * row when group B exists. Only the existence of a row matters, so the selected column is
	 * irrelevant. SQL errors are printed and the result is false.
	 */
	public boolean isCompenentExit(String name, String oldName, int type,Connection conn,
				String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean flag = false;
		try {
			if (type == 1){
				sqlstr = "select groupname from component where project_Id = ? and groupname = ? and groupname <> ?";
			} else{
				sqlstr = "select groupname from component where project_Id = ? and modulename = ? and modulename <> ?";
			}

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, name);
			pstmt.setString(3, oldName);
			logger.debug(new StringBuilder("sql:").append(sqlstr).toString());

			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				flag = true;
			}

		} catch (SQLException se) {
			se.printStackTrace();

		} finally {
			try {
				rset.close();
			} catch (Exception ex) {

			}
			rset = null;
			try {
				pstmt.close();
			} catch (Exception ex) {

			}
			pstmt = null;

		}
		return flag;
	}
	
	/**
	 * Reads the first row, ordered by groupname, for a module name. When no row matches, reading
	 * the columns throws, the catch prints it, and the method returns null.
	 */
	public ComponentTreeNode getComponentInfo(String comName,Connection conn, String projectId) {
		ComponentTreeNode node = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = null;
		try {

			sql = "select * from component where project_Id = ? and modulename=? order by groupname";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, comName);
			logger.debug(new StringBuilder("sql:").append(sql).toString());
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
			// The runnerid column feeds both the runner id and the WL type; storeComponent and
			// updateComponentName write getWLType() back into runnerid, so the two stay equal in
			// storage.
			node.setWLType(rset.getInt("runnerid"));

		} catch (SQLException se) {
			se.printStackTrace();
			System.err.println("to start");

		} finally {
			try {
				rset.close();
			} catch (Exception e) {

			}
			rset = null;

			try {
				stmt.close();
			} catch (Exception e) {

			}
			stmt = null;
		}
		return node;

	}
	
	public void setUserName(String userName) {

	}
	
	/**
	 * Level 1 removes a group and everything under it, level 2 removes one module, and any other
	 * level does nothing. Dependent rows in manualcomponent and tc_constraints_rule go first, and
	 * the names and pk_ids they need are read before the component rows are deleted, since those
	 * rows are the only source of them. Every exception, including a projectId that is not a
	 * number, is printed and swallowed; nothing is committed here, so statements that already ran
	 * stay pending on the caller's connection.
	 */
	public void deleteComponentNode(ComponentTreeNode node, int level,Connection conn,String projectId) {
		java.sql.PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			java.util.Vector<String> modulenames = null;
			java.util.Vector<Integer> pkids = null;
			String deleStr = "";
			String querysql = "";
			if (level == 1) {
				modulenames = new Vector<String>();
				pkids = new Vector<Integer>();
				// Group rows have a null modulename, so this collects only the modules of the
				// group, keeping names for manualcomponent and pk_ids for the rule table.
				querysql = "select pk_id,modulename from component where groupname = ? and project_Id = ? and modulename is not null";

				stmt = conn.prepareStatement(querysql);
				stmt.setString(1, node.getName());
				stmt.setString(2, projectId);
				rs = stmt.executeQuery();
				while(rs.next()){
					modulenames.add(rs.getString(2));
					pkids.add(rs.getInt(1));
				}
				rs.close();
				stmt.close();

				deleStr = "delete from manualcomponent where com_name = ? and project_Id = ?";
				stmt = conn.prepareStatement(deleStr);
				// One delete is queued per module, and saveDeletedData records each module name
				// with type 3 on the same connection before the batch runs.
				for(String modulename:modulenames){
					stmt.setString(1, modulename);
					stmt.setString(2, projectId);
					stmt.addBatch();
					saveDeletedData(modulename, 3, conn,Integer.parseInt(projectId));
					logger.debug(new StringBuilder("sql:").append(deleStr).toString());
				}
				stmt.executeBatch();
				stmt.close();

				deleStr = "delete from tc_constraints_rule where fk_com_id = ? and project_Id = ?";
				stmt = conn.prepareStatement(deleStr);
				// Rules reference the component by pk_id, and the project id is bound as an int
				// here while the component statements bind it as text.
				for (int pkid : pkids) {
					stmt.setInt(1, pkid);
					stmt.setInt(2, Integer.parseInt(projectId));
					stmt.addBatch();
					logger.debug(new StringBuilder("sql:").append(deleStr).toString());
				}
				stmt.executeBatch();
				stmt.close();
				// One statement removes the group row and all its module rows, because both carry
				// the group's name in groupname.
				deleStr = "delete from component where groupname = ? and project_Id = ?";
				logger.debug(new StringBuilder("sql:").append(deleStr).toString());
				stmt = conn.prepareStatement(deleStr);
				stmt.setString(1, node.getName());
				stmt.setString(2, projectId);
				stmt.execute();
				deleStr = null;
				saveDeletedData("组件组：" + node.getName(), 3, conn, Integer.parseInt(projectId));
			}
			// pkid stays 0 when no row has this module name; the rule delete then runs with
			// fk_com_id 0.
			if (level == 2) {
				querysql = "select pk_id from component where modulename = ? and project_Id = ?";
				int pkid = 0;

				stmt = conn.prepareStatement(querysql);
				stmt.setString(1, node.getName());
				stmt.setString(2, projectId);
				rs = stmt.executeQuery();
				if(rs.next())pkid = rs.getInt(1);
				rs.close();
				stmt.close();

				deleStr = "delete from tc_constraints_rule where fk_com_id = ? and project_Id = ?";
				stmt = conn.prepareStatement(deleStr);
				stmt.setInt(1, pkid);
				stmt.setInt(2, Integer.parseInt(projectId));
				stmt.execute();
				stmt.close();
				deleStr = "delete from manualcomponent where com_name = ? and project_Id = ?";
				logger.debug(new StringBuilder("sql:").append(deleStr).toString());

				stmt = conn.prepareStatement(deleStr);
				stmt.setString(1, node.getName());
				stmt.setString(2, projectId);
				stmt.execute();
				stmt.close();
				deleStr = "delete from component where modulename = ? and project_Id = ?";
				logger.debug(new StringBuilder("sql:").append(deleStr).toString());

				stmt = conn.prepareStatement(deleStr);
				stmt.setString(1, node.getName());
				stmt.setString(2, projectId);
				stmt.execute();
				deleStr = null;
				saveDeletedData("组件：" + node.getName(), 3, conn, Integer.parseInt(projectId));
			}

		} catch (Exception se) {
			se.printStackTrace();

		} finally {
			try {
				rs.close();
			} catch (Exception ex) {

			}
			try {
				stmt.close();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Runs arbitrary SQL through a plain Statement. JDBC execute returns true only when the first
	 * result is a ResultSet, so false means either an update count or a failure; failures also
	 * print the stack trace and open a modal Swing error dialog, which needs a display.
	 */
	public boolean execute(String sqlstr,Connection conn,String projectId)
	{
		java.sql.Statement stmt = null;
		try {
			stmt = conn.createStatement();

			logger.debug(new StringBuilder("sql:").append(sqlstr).toString());
			return stmt.execute(sqlstr);
		}
		catch (SQLException se){
			se.printStackTrace();
			javax.swing.JOptionPane.showConfirmDialog
			(null,new StringBuilder("Query Failed\n\n").append(se.getLocalizedMessage()).toString(),
					"Error",javax.swing.JOptionPane.DEFAULT_OPTION,
					javax.swing.JOptionPane.ERROR_MESSAGE);

			return false;
		}finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			stmt = null;
		}
	}

	
	/**
	 * An empty clazz means no modulename LIKE clause in the overload below.
	 */
	public Vector<Object> getAllExcept(Vector<String> excepts,Connection conn, String projectId)
	{
		return getAllExcept(excepts, "", conn, projectId);
	}
	
	/**
	 * Lists at most ten modules that have a non-empty scriptname, ordered by name, skipping names
	 * in excepts and, when clazz is non-empty, keeping names that contain clazz. Placeholders are
	 * bound in the order they appear in the SQL: project, pattern, then one per excluded name. For
	 * excepts [a, b] and clazz x the tail reads and modulename like ? and modulename not in (?,?)
	 * order by modulename limit 10, bound to projectId, %x%, a, b. Errors are printed and the rows
	 * read so far are returned.
	 */
	public Vector<Object> getAllExcept(Vector<String> excepts, String clazz, Connection conn, String projectId)
	{
		PreparedStatement pstmt = null;
		java.sql.ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> comps = new Vector<Object>();
		try {
			sqlstr.append("select runnerid,modulename,description,scriptname,dataname,version,pk_id from component where project_Id = ? and modulename IS NOT NULL and scriptname is not null and scriptname<>''");
			if (!"".equals(clazz)) {
				sqlstr.append(" and modulename like ?");
			}
			
			String exceptStr = "";
			if(excepts != null && excepts.size() > 0){
				exceptStr = " and modulename not in (";
				boolean havePre = false;
				// The iterator only counts entries to emit one question mark each; the values are
				// bound further down.
				for(Iterator<String> vts = excepts.iterator(); vts.hasNext();){
					vts.next();
					if(havePre){
						exceptStr+=",?";
					}else{
						exceptStr+="?";
						havePre = true;
					}
				}
				exceptStr += ")";
			}
			sqlstr.append(exceptStr).append("  order by modulename limit 10");

			pstmt = conn.prepareStatement(sqlstr.toString());
			int index = 1;
			pstmt.setString(index++, projectId);
			if (!"".equals(clazz)) {
				pstmt.setString(index++, '%' + clazz + '%');
			}
			// An empty excepts adds no NOT IN clause above and binds nothing here, so the
			// placeholder count always matches.
			if(excepts != null){
				for(String en : excepts){
					pstmt.setString(index++, en);
				}
			}
			
			logger.debug(new StringBuilder("sql:").append(sqlstr.toString()).toString());
			rset = pstmt.executeQuery();
			ComponentTreeNode ctn = null;
			while(rset.next()){
				ctn = new ComponentTreeNode(rset.getString(2));
				ctn.setRunnerId(rset.getInt(1));
				ctn.setWLType(rset.getInt(1));
				ctn.setDescription(rset.getString(3));
				String scriptname = rset.getString(4);
				ctn.setVersion(rset.getString(6));
				ctn.setComId(rset.getInt(7));
				// Type 2 marks the node as a module, as opposed to a group.
				ctn.setType(2);
				if (scriptname != null && !"".equals(scriptname)) {
					ctn.setUploadScriptName(scriptname);
					
					// The stored name keeps its full form as the upload name, while script and
					// data name both drop everything up to and including the first two
					// underscores: 12_34_login.vbs gives 34_login.vbs, then login.vbs. A name
					// without an underscore is kept whole, since indexOf returns -1 and the
					// substring starts at 0.
					String tmpscript = scriptname.substring(scriptname.indexOf("_") + 1,scriptname.length());
					ctn.setScriptName(tmpscript.substring(tmpscript.indexOf("_") + 1,tmpscript.length()));
					ctn.setDataName(tmpscript.substring(tmpscript.indexOf("_") + 1,tmpscript.length()));
				}
				comps.add(ctn);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ex) {

			}
			pstmt = null;
			try {
				rset.close();
			} catch (Exception ex) {

			}
			rset = null;

		}
		logger.debug(comps.size());
		return comps;
	}

	
	/**
	 * Sizes the result from a COUNT query, then fills it from a second query ordered by name. When
	 * the count query fails, the empty array from the start is returned; errors in either query
	 * are printed rather than thrown.
	 */
	public String[] getAllName(Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String[] root = new String[] {};
		try {
			sqlstr = "select count(*) from component where project_Id = ? and modulename IS NOT null";

			logger.debug(new StringBuilder("sql:").append(sqlstr).toString());
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()) {
				root = new String[rset.getInt(1)];

				sqlstr = "select modulename from component where project_Id = ? and  modulename IS NOT null order by modulename";

				logger.debug(new StringBuilder("sql:").append(sqlstr).toString());
				rset.close();
				stmt.close();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, projectId);
				rset = stmt.executeQuery();
				for (int i = 0; rset.next(); i++) {
					root[i] = rset.getString(1);
				}

			}
		} catch (Exception se) {
			se.printStackTrace();

		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {

			}
			stmt = null;
			try {
				rset.close();
			} catch (Exception ex) {

			}
			rset = null;
		}
		return root;
	}

	/*
	 * 通过组件名称，来查找对应的组件
	 */
	public ComponentTreeNode getComponentByName(String name, Connection conn,String projectId) {
		// Returns the module row for an exact name, or null when none matches or the query fails.
		// Unlike getAllExcept, script name and upload name both keep the raw stored scriptname,
		// with no underscore prefixes removed.
		String sql = null;
		ComponentTreeNode moduleNode = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			sql = "select * from component where modulename = ? and project_Id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, name);
			stmt.setString(2, projectId);

			logger.info(new StringBuilder("sql:").append(sql).toString());
			rset = stmt.executeQuery();
			if (rset.next()) {
				moduleNode = new ComponentTreeNode(rset.getString("modulename"));
				moduleNode.setComId(rset.getInt("pk_id"));
				moduleNode.setExtendCompId(rset.getInt("extend_com_Id"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				moduleNode.setWLType(rset.getInt("runnerid"));
				moduleNode.setDescription(rset.getString("description"));
				moduleNode.setVersion(rset.getString("version"));
				String scriptname = rset.getString("scriptname");
				moduleNode.setScriptName(scriptname);
				moduleNode.setDataName(rset.getString("DATANAME"));
				moduleNode.setUploadScriptName(scriptname);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
				stmt.close();
			} catch (Exception ex) {

			}
		}
		return moduleNode;
	}

	/*
	 * 通过pk_id，来查找对应的组件
	 */
	public ComponentTreeNode getComponentByComId(String comId, Connection conn,String projectId) {
		// Same mapping as the lookup by name, but keyed on pk_id, which is bound as text from
		// comId; returns null when nothing matches or the query fails.
		String sql = null;
		ComponentTreeNode moduleNode = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			sql = new StringBuilder("select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION,extend_com_Id,parent_id,level,type,tier from component ").append(
					"where pk_id = ? and project_Id = ?").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, comId);
			stmt.setString(2, projectId);

			logger.info(new StringBuilder("sql:").append(sql).toString());
			rset = stmt.executeQuery();
			if (rset.next()) {
				moduleNode = new ComponentTreeNode(rset.getString("modulename"));
				moduleNode.setComId(rset.getInt("pk_id"));
				moduleNode.setExtendCompId(rset.getInt("extend_com_Id"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				moduleNode.setWLType(rset.getInt("runnerid"));
				moduleNode.setDescription(rset.getString("description"));
				moduleNode.setVersion(rset.getString("version"));
				String scriptname = rset.getString("scriptname");
				moduleNode.setScriptName(scriptname);
				moduleNode.setDataName(rset.getString("DATANAME"));
				moduleNode.setUploadScriptName(scriptname);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
				stmt.close();
			} catch (Exception ex) {

			}
		}
		return moduleNode;
	}
	
	/**
	 * Each element of v must be a String holding an underscore before an arrow; the rqid is the
	 * text between the first underscore and the first arrow, so REQ_42->login yields 42. Each
	 * match adds group->module to the result. An element without an arrow makes substring throw,
	 * and the catch returns what was collected before it.
	 */
	public Vector getComponentByRqid(Vector v,Connection conn,String projectId)
	{
		Vector returnVector = new Vector();
		java.sql.PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String exeStr = "select * from component where project_Id = ? and rqid = ?";
			stmt = conn.prepareStatement(exeStr);

			// The one prepared statement is reused for every element; each executeQuery closes the
			// result set of the previous round, as JDBC specifies.
			for(int i = 0;i < v.size();i++)
			{
				String combinStr = (String)(v.elementAt(i));
				String rqid = combinStr.substring(combinStr.indexOf("_")+1,combinStr.indexOf("->"));
				stmt.setString(1, projectId);
				stmt.setString(2, rqid);

				logger.debug(new StringBuilder("sql:").append(exeStr).toString());
				rset = stmt.executeQuery();
				while(rset.next())
				{
					returnVector.add(new StringBuilder().append(rset.getString("groupname"))
							.append("->")
							.append(rset.getString("modulename")).toString());
				}
			}
		} catch (Exception se) {
			se.printStackTrace();


		} finally {

			try {
				stmt.close();
			} catch (Exception ex) {

			}
			stmt = null;


		}

		return returnVector;

	}
	
	/* 
	 * 根据组件编号获取属性信息（单个）
	 */
	public Vector getScriptData(int com_pkId,Connection conn,int projectId) throws SQLException
	{
		// Turns every rule row of a component into a ten-slot array: slots 0 to 4 hold target
		// field, value, read-only mark, description and pk_id, and slots 5 to 9 hold the five
		// values from queryByDataId, each passed through StringUtil.checkIsNullReturnDefault with
		// the default "". Rows whose target_field StringUtil.checkIsNull reports as null are left
		// out, which drops the check rows written by storeCheckInfo. SQL errors propagate to the
		// caller.
		Vector vc = new Vector();
		java.sql.PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder("select pk_id ,target_field,paramValue,read_only_marking,description ").
				append("from ").append(database).
				append(".tc_constraints_rule where project_Id = ? and fk_com_id = ?").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, com_pkId);
			rset = pstmt.executeQuery();
			String[] tmp = null;
			String[] copyQuoteItems = null;
			while(rset.next()){
				tmp = new String[10];
				tmp[0] = rset.getString("target_field");
				tmp[1] = rset.getString("paramValue");
				tmp[2] = rset.getString("read_only_marking");
				tmp[3] = rset.getString("description");
				tmp[4] = String.valueOf(rset.getInt("pk_id"));
				//获取属性引用数据信息
				copyQuoteItems = queryByDataId(conn, rset.getInt("pk_id"), projectId);
				tmp[5] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[0], "");
				tmp[6] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[1], "");
				tmp[7] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[2], "");
				tmp[8] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[3], "");
				tmp[9] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[4], "");
				if(!StringUtil.checkIsNull(tmp[0])){
					vc.add(tmp);
				}
			}
		} finally {
			rset.close();
			pstmt.close();
		}
		return vc;
	}
	
	/**
	 * 根据属性编号查询属性引用数据
	 * @param conn
	 * @param dataId  
	 * @return  引用数据数组
	 * @throws SQLException
	 */
	public String[] queryByDataId(Connection conn,int dataId,int projectId) throws SQLException{
		
		// Returns five values for the first com_dict_relation row of a rule: items name, items id,
		// check mode, relation pk_id and a converted value list; with no row all five stay null.
		// The ids are ints, so building the SQL by concatenation puts only digits into it.
		String[] copyQuoteData = new String[5];
		String sql = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try{
			sql = new StringBuilder("select dict_itemsName,dict_itemsId,checkMode,pk_id,itemsValue from com_dict_relation ").
					append("where fk_data_id =").append(dataId).append(" and project_id=").append(projectId).toString();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			logger.debug(new StringBuilder("sql:").append(sql).toString());
			if(rset.next()){
				copyQuoteData[0] = rset.getString("dict_itemsName");
				copyQuoteData[1] = rset.getString("dict_itemsId");
				copyQuoteData[2] = rset.getString("checkMode");
				copyQuoteData[3] = rset.getString("pk_id");
				// In quote mode the values come from tc_data_value for the referenced items id; in
				// any other mode they come from the row's own itemsValue. Both go through
				// conversionType, so the caller always gets translated type labels.
				if("quote".equals(rset.getString("checkMode"))){//引用模式
					copyQuoteData[4] = conversionType(itemsValueByItemsId(conn,rset.getInt("dict_itemsId")));
				}else{//输入模式
					copyQuoteData[4] = conversionType(rset.getString("itemsValue"));
				}
			}
		}finally{
			rset.close();
		}
		return copyQuoteData;
	}
	
	/**
	 * 数据项ID查询数据项值及输入方式
	 * @param conn
	 * @param itemsId 数据项ID
	 * @return
	 * @throws SQLException
	 */
	public String itemsValueByItemsId(Connection conn,int itemsId) throws SQLException{
		// Joins every tc_data_value row of an items id as type=value pairs separated by commas;
		// rows (0, 5) and (1, -1) give 0=5,1=-1, and no rows give an empty string. Any failure is
		// printed and replaced by a new SQLException with no message or cause, so only the printed
		// trace shows the original error.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = "";
		String sql = "select value_type, items_value from tc_data_value where fk_items_id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, itemsId);
			rs = ps.executeQuery();
			int i = 0 ;
			while(rs.next()){
				if(i==0){
					value += rs.getString("value_type") + "=" + rs.getString("items_value");
					i++;
					continue;
				}
				value += "," + rs.getString("value_type") + "=" + rs.getString("items_value");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException();
		}finally{
			rs.close();
			ps.close();
		}
		return value;
	}
	
	/**
	 * 数据值转义
	 * @param value
	 * @return
	 */
	public String conversionType(String value){
		// Rewrites each type=value pair with a readable label: type 0 becomes 边界值, type 1 becomes
		// 无效等价类 and any other type becomes 内点, so 0=5,2=7 turns into 边界值=5,内点=7. A null or empty
		// input returns an empty string. Pairs are split on every comma and equals sign, so a
		// value containing either is cut short, and a piece without an equals sign throws
		// ArrayIndexOutOfBoundsException to the caller.
		String newValue = "";
		if(value != null && !"".equals(value)){
			String[] objArr = value.split(",");
			String[] keyValueArr = null;
			for(int i=0;i<objArr.length;i++){
				keyValueArr = objArr[i].split("=");
				if(keyValueArr[0].equals("0")){
					keyValueArr[0] = "边界值";
				}else if(keyValueArr[0].equals("1")){
					keyValueArr[0] = "无效等价类";
				}else{
					keyValueArr[0] = "内点";
				}
				if(i==0){
					newValue += keyValueArr[0] + "=" + keyValueArr[1]; 
				}else{
					newValue += "," + keyValueArr[0] + "=" + keyValueArr[1];
				}
			}
			return newValue;
		}else{
			return newValue;
		}
	}


	/**
	 * Returns JSON nodes for a tree view in one of three modes: a non-empty name lists the modules
	 * of that group, a non-empty searchName lists modules whose name contains it, and both empty
	 * lists the top-level groups. SQL errors are printed and the nodes built so far are returned.
	 */
	public JSONArray getComponentNode(Connection conn, String name, String searchName,String projectId) {
		ComponentTreeNode root = null;
		ComponentTreeNode groupNode = null;
		ComponentTreeNode moduleNode = null;
		PreparedStatement stmt = null;
		java.util.Vector pathPath = new Vector();
		JSONArray resultArr = new JSONArray();
		JSONObject obj = null;
		ResultSet rset = null;
		try {

			StringBuffer sql = new StringBuffer();
			if (!"".equals(name)) {
				sql.append("select * from component where project_Id = ? and (modulename is not null and groupname = ?)");
				// The inherited helper receives the buffer and the value 2 before the ORDER BY is
				// appended, so whatever it adds lands inside the WHERE clause.
				getUserDataConditionSqlBuffer(sql,2);
				sql.append(" order by groupname");
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, projectId);
				stmt.setString(2, name);

			}
			if (!"".equals(searchName)) {
				sql.append("select * from component where project_Id = ? and modulename like ?");
				sql.append(" order by groupname");
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, projectId);
				stmt.setString(2, new StringBuilder("%").append(searchName).append("%").toString());
			}
			if ("".equals(searchName) && "".equals(name)) {
				sql.append("select * from component where project_Id = ? and parent_id = 0 and level = 0 and modulename is null");
				sql.append(" order by groupname");
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, projectId);
			}
			rset = stmt.executeQuery();
			logger.debug(new StringBuilder("sql:").append(sql).toString());
			// Group rows put their group name in text and keep column values as JDBC objects,
			// while the module branch below reads them as strings; leaf is false here because
			// group rows have a null modulename.
			if("".equals(searchName) && "".equals(name)){
				while (rset.next()) {
					obj = new JSONObject();
					obj.put("id", rset.getString("pk_id"));
					obj.put("runId", rset.getObject("RUNNERID"));
					obj.put("text", rset.getObject("GROUPNAME"));
					obj.put("desc", rset.getObject("DESCRIPTION"));
					obj.put("groupName", rset.getObject("GROUPNAME"));
					obj.put("spcritName", rset.getObject("SCRIPTNAME"));
					obj.put("dataName", rset.getObject("DATANAME"));
					obj.put("version", rset.getObject("VERSION"));
					obj.put("createUser", rset.getObject("created_user"));
					obj.put("createDate", rset.getObject("created_date"));
					obj.put("extendsComId", rset.getObject("extend_com_Id"));
					obj.put("leaf", rset.getObject("MODULENAME") == null?false:true);
					resultArr.add(obj);
				}
			}else{
				while (rset.next()) {
					obj = new JSONObject();
					obj.put("id", rset.getString("pk_id"));
					obj.put("runId", rset.getString("RUNNERID"));
					obj.put("text", rset.getString("MODULENAME"));
					obj.put("desc", rset.getString("DESCRIPTION"));
					obj.put("spcritName", rset.getString("SCRIPTNAME"));
					obj.put("spcritName", rset.getString("SCRIPTNAME"));
					obj.put("groupName", rset.getString("GROUPNAME"));
					obj.put("dataName", rset.getString("DATANAME"));
					obj.put("version", rset.getString("VERSION"));
					obj.put("createUser", rset.getString("created_user"));
					obj.put("createDate", rset.getString("created_date"));
					obj.put("extendsComId", rset.getString("extend_com_Id"));
					obj.put("level", rset.getString("level"));
					obj.put("type", rset.getString("type"));
					//拼装扩展组件信息，便于处理
					JSONObject paramObj = new JSONObject();
					paramObj.put("projectId",projectId);
					paramObj.put("extendsComId", rset.getString("extend_com_Id"));
					obj.put("extendsComObj",getComponentById(conn, paramObj));
					obj.put("leaf", rset.getObject("MODULENAME") == null?false:true);
					resultArr.add(obj);
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
			root = new ComponentTreeNode("组件");
			System.err.println("to start");
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				rset.close();
			} catch (Exception ex) {
			}
		}
		return resultArr;
	}
	
	/**
	 * 获取扩展组件信息
	 * @param conn
	 * @param paramObj 含projectId和extendsComId
	 * @return
	 */
	public JSONObject getComponentById(Connection conn,JSONObject paramObj) {
		// Looks up one component by pk_id from paramObj and returns its fields, or an empty object
		// when nothing matches. Every failure, including an extendsComId that does not parse as an
		// int after trimming, is printed and leaves the object empty or partly filled. If several
		// rows matched, later rows would overwrite the keys of earlier ones.
		JSONObject resultObj = new JSONObject();
		java.sql.PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String exeStr = "select * from component where project_Id = ? and pk_id = ?";
			stmt = conn.prepareStatement(exeStr);
			stmt.setString(1, paramObj.getString("projectId"));
			stmt.setInt(2, Integer.parseInt(paramObj.getString("extendsComId").trim()));

			logger.debug(new StringBuilder("sql:").append(exeStr).toString());
			rset = stmt.executeQuery();
			while(rset.next())
			{
				resultObj.put("id", rset.getString("pk_id"));
				resultObj.put("runId", rset.getString("RUNNERID"));
				resultObj.put("text", rset.getString("MODULENAME"));
				resultObj.put("desc", rset.getString("DESCRIPTION"));
				resultObj.put("spcritName", rset.getString("SCRIPTNAME"));
				resultObj.put("dataName", rset.getString("DATANAME"));
				resultObj.put("version", rset.getString("VERSION"));
				resultObj.put("createUser", rset.getString("created_user"));
				resultObj.put("createDate", rset.getString("created_date"));
				resultObj.put("extendsComId", rset.getString("extend_com_Id"));
				resultObj.put("leaf", rset.getObject("MODULENAME") == null?false:true);
			}

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return resultObj;
	}


	/**
	 * Builds the whole tree for a project in one pass: the first row supplies the root name, and a
	 * new group node starts whenever groupname differs from the previous row's. This relies on
	 * ORDER BY groupname keeping equal names adjacent. Rows (G1, null), (G1, m1), (G2, m2) give
	 * root with G1 holding m1 and G2 holding m2; group rows with a null modulename only create the
	 * group. When the project has no rows, reading the first row throws and the catch returns a
	 * fresh root node without printing the error.
	 */
	public ComponentTreeNode getInitComponentNode(Connection conn,String projectId) {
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

			logger.debug(new StringBuilder("sql:").append(sql).toString());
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
				// The rqid is copied only for the module on the first row; modules on later rows
				// are built without it.
				moduleNode.setRqid(rset.getInt("rqid"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				moduleNode.setWLType(rset.getInt("runnerid"));
				groupNode.add(moduleNode);
			}
			root.add(groupNode);
			while (rset.next()) {
				if (!(groupNode.getName().equals(rset.getString("groupname")))) {
					groupNode = new ComponentTreeNode(rset.getString(
					"groupname"));
					if (rset.getString("modulename") != null) {
						moduleNode = new ComponentTreeNode(rset.getString(
						"modulename"));
						moduleNode.setVersion(rset.getString("version"));
						moduleNode.setDescription(rset.getString("description"));
						moduleNode.setScriptName(rset.getString("scriptname"));
						moduleNode.setDataName(rset.getString("dataname"));
						moduleNode.setRunnerId(rset.getInt("runnerid"));
						moduleNode.setWLType(rset.getInt("runnerid"));
						groupNode.add(moduleNode);
					}
					root.add(groupNode);
				} else {
					if (rset.getString("modulename") != null) {
						moduleNode = new ComponentTreeNode(rset.getString(
						"modulename"));
						moduleNode.setVersion(rset.getString("version"));
						moduleNode.setDescription(rset.getString("description"));
						moduleNode.setScriptName(rset.getString("scriptname"));
						moduleNode.setDataName(rset.getString("dataname"));
						moduleNode.setRunnerId(rset.getInt("runnerid"));
						moduleNode.setWLType(rset.getInt("runnerid"));
						groupNode.add(moduleNode);
					}
				}
			}
		} catch (SQLException se) {
			root = new ComponentTreeNode("");
			System.err.println("to start");
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			stmt = null;
			try {
				rset.close();
			} catch (Exception ex) {
			}
			rset = null;
		}
		return root;
	}

	/**
	 * Lists group->module strings for components whose rqid equals id; the format carries no
	 * underscore, so these strings are not the input format getComponentByRqid expects.
	 */
	public Vector initList(int id, Connection conn,String projectId)
	{
		Vector vector = new Vector();
		java.sql.PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String exeStr = "select * from component where project_Id = ? and rqid = ?";
			stmt = conn.prepareStatement(exeStr);
			stmt.setString(1, projectId);
			stmt.setInt(2, id);

			logger.debug(new StringBuilder("sql:").append(exeStr).toString());
			rset = stmt.executeQuery();
			while(rset.next())
			{
				String combinStr = new StringBuilder().append(rset.getString("groupname"))
						.append("->")
						.append(rset.getString("modulename")).toString();
				vector.add(combinStr);
			}

		} catch (Exception se) {
			se.printStackTrace();

		} finally {

			try {
				stmt.close();
			} catch (Exception ex) {

			}
			stmt = null;


		}
		return vector;
	}
	/**
	 *保存组件信息到数据库
	 */
	public int storeComponent(ComponentTreeNode node, 
			String rootName,
			String groupName, 
			Connection conn,
			String projectId) throws Exception
	{
		// Inserts one module row with the pk_id taken from node.getComId(), so the caller must
		// supply an id not yet used. runnerid takes the WL type, the creator comes from the
		// inherited username and the date from StringUtil.getNowDate; rqid is not written. The
		// flag is never changed, so the result is always 0, and a failure shows only as the
		// exception thrown after the statement is closed.
		int flag = 0;
		java.sql.PreparedStatement pst = null;
		try
		{
			String exeStr = new StringBuilder("insert into component ").
			append("(pk_id,project_Id,runnerid,rootname,groupname,modulename,description,").
			append("scriptname,dataname,version ,extend_com_Id,created_User,created_date) ").
			append("values (?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();

			pst = conn.prepareStatement(exeStr);
			pst.setInt(1, node.getComId());
			pst.setString(2, projectId);
			pst.setInt(3, node.getWLType());
			pst.setString(4, rootName);
			pst.setString(5, groupName);
			pst.setString(6, node.getName());
			pst.setString(7, node.getDescription());
			pst.setString(8, node.getScriptName());
			pst.setString(9, node.getDataName());
			pst.setString(10, node.getVersion());
			pst.setInt(11, node.getExtendCompId());
			pst.setString(12, username);
			pst.setDate(13, com.ixvavex.testcenter.util.StringUtil.getNowDate());

			logger.debug(new StringBuilder("sql:").append(exeStr).toString());
			pst.execute();
		}
		finally
		{
			try
			{
				pst.close();
			}
			catch (Exception e)
			{

			}
		}

		return flag; 
	}

  /*
   *  将除去模块的组件数插入到DB中
   */
  public void storeComponentGroup(ComponentTreeNode node, String rootName,Connection conn,String projectId) {
    // Inserts a group row: the node's name goes into groupname, modulename and the file columns
    // are null, and pk_id is not listed, so its value is left to the database. Errors are printed
    // and not rethrown.
    java.sql.PreparedStatement pst = null;
    try {
      String exeStr = "insert into component "
          + "( project_Id,runnerid,rootname,groupname,modulename,description,"
          +
          "scriptname,dataname,version,created_User,created_date) values"
          + " (?,?,?,?,?,?,?,?,?,?,?)";
      pst = conn.prepareStatement(exeStr);
      pst.setString(1, projectId);
      pst.setInt(2, node.getWLType());
      pst.setString(3, rootName);
      pst.setString(4, node.getName());
      pst.setString(5,null);
      pst.setString(6, null);
      pst.setString(7, null);
      pst.setString(8, null);
      pst.setString(9, null);
      pst.setString(10, username);
      pst.setDate(11, com.ixvavex.testcenter.util.StringUtil.getNowDate());
      logger.debug(new StringBuilder("sql:").append(exeStr).toString());
      pst.execute();
      exeStr = null;
    } catch (Exception se) {
      se.printStackTrace();
    } finally {

      try {
        pst.close();
      } catch (Exception ex) {

      }
    }

  }


  /**
   * node carries the new values and name is the current name used to find the rows. Flag 1 renames
   * a group, which moves every row sharing that groupname, group row and modules alike; flag 2
   * rewrites a module's runner, name, version, description, files and extend id; any other flag
   * changes nothing. Errors propagate.
   */
  public void updateComponentName(ComponentTreeNode node, String name,
      int flag,Connection conn,String projectId) throws Exception{
    PreparedStatement pst = null;
    ResultSet rset = null;
    try {
      String updateStr = null;
      if(flag == 1)
      {
        updateStr = "update component set groupname = ? where groupname = ? and project_Id = ?";
        
        pst = conn.prepareStatement(updateStr);
        pst.setString(1, node.getName());
        pst.setString(2, name);
        pst.setString(3, projectId);
        logger.debug(new StringBuilder("sql:").append(updateStr).toString());
        pst.execute();
      }
      else
      if(flag == 2)
      {	
    	  updateStr = "UPDATE component SET RUNNERID=?, modulename = ? , version = ? , description = ? , scriptname=? ,dataname=?,extend_com_id=? WHERE MODULENAME = ? and project_Id=?";
			pst = conn.prepareStatement(updateStr);
			logger.debug(String.format("[%d][%s][%s][%s][%s][%s]",node.getWLType(),node.getName(),node.getVersion(),node.getDescription(),node.getScriptName(),node.getName(),
    				node.getExtendCompId()));
			int i = 1;
			pst.setInt(i++,node.getWLType());
			pst.setString(i++,node.getName());    			
	    	pst.setString(i++,node.getVersion());
	    	pst.setString(i++, node.getDescription());
	    	pst.setString(i++, node.getScriptName());
	    	pst.setString(i++, node.getDataName());
	    	pst.setInt(i++, node.getExtendCompId());
	    	pst.setString(i++, name);
	    	// Flag 2 binds the project id as an int, so a non-numeric projectId throws
	    	// NumberFormatException before the update runs.
	    	pst.setInt(i++, Integer.parseInt(projectId));
	    	pst.execute();
        //更新此组件关联的测试用例的prarmenter
	    	updateStr = "Select pk_id from component WHERE MODULENAME = ? and project_Id=?";
	    	pst = conn.prepareStatement(updateStr);
	    	pst.setString(1, node.getName());
	    	pst.setInt(2, Integer.parseInt(projectId));
	    	rset = pst.executeQuery();
	    	if(rset.next()){
	    		node.setComId(rset.getInt(1));
	    	}
	    	updateStr = null;
	    	// The refresh runs only when a positive id was found, and it receives the current
	    	// statement object along with the project id.
	    	if(node.getComId() > 0)tcdao.updateRefleshRelation("", String.valueOf(node.getComId()),"", 1, 4, pst,projectId);
      }
    } finally {
      try {
        pst.close();
      } catch (Exception ex) {

      }
    }
  }
  /**
   * Rows are matched by module name and project alone, and the id is bound as text; errors are
   * printed and swallowed.
   */
  public void updateRqid(String groupname,String componentname,int id,Connection conn,String projectId)
    {
    java.sql.PreparedStatement stmt = null;
    try {

      String updateStr = null;

      updateStr = "update component set rqid = ? where modulename = ? and project_Id = ?";
      stmt = conn.prepareStatement(updateStr);
      stmt.setString(1, String.valueOf(id));
      stmt.setString(2, componentname);
      stmt.setString(3, projectId);

      logger.debug(new StringBuilder("sql:").append(updateStr).toString());
      stmt.executeUpdate();

    } catch (Exception se) {
      se.printStackTrace();
    } finally {

      try {
        stmt.close();
      } catch (Exception ex) {

      }
      stmt = null;

    }

  }

  /**
   * Returns [groupname, modulename] pairs for every row whose module name contains comName;
   * percent and underscore characters in comName act as LIKE wildcards.
   */
  public Vector getComponentNodeByName(String comName,Connection conn,String projectId) {
    Vector vc = new Vector();

    String sql = null;
    java.sql.PreparedStatement stmt = null;
    ResultSet rset = null;

    try {

      sql = "select * from component where modulename like ? and project_Id = ? order by groupname";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, "%" + comName + "%");
      stmt.setString(2, projectId);
      logger.debug(new StringBuilder("sql:").append(sql).toString());
      rset = stmt.executeQuery();
      while (rset.next()) {
        String[] str = {rset.getString("groupname"),
            rset.getString("modulename")};
        vc.add(str);
      }
    } catch (SQLException se) {
      se.printStackTrace();

    } finally {
      try {
        stmt.close();
      } catch (Exception ex) {

      }
      stmt = null;
      try {
        rset.close();
      } catch (Exception ex) {
      }
      rset = null;
    }
    return vc;

  }

  /**
   * Flag 1 writes the node's script name, matched by module name; flag 2 writes its data name,
   * matched by module and by the name of the node's parent group. The parent is cast outside the
   * try, so a failing cast reaches the caller, while a null parent only matters under flag 2,
   * where the NullPointerException is printed and swallowed.
   */
  public void updateScriptAndData(ComponentTreeNode node, int flag,Connection conn,String projectId)
  {
    java.sql.PreparedStatement stmt = null;
    ComponentTreeNode parent = (ComponentTreeNode)(node.getParent());
    try {

      String updateStr = null;

      if(flag == 1)
      {
        updateStr = "update component set scriptname = ? where modulename = ? and project_Id = ?";
        stmt = conn.prepareStatement(updateStr);
        stmt.setString(1, node.getScriptName());
        stmt.setString(2, node.getName());
        stmt.setString(3, projectId);
        logger.debug(new StringBuilder("sql:").append(updateStr).toString());
        stmt.executeUpdate();
        updateStr = null;
      }
      if(flag == 2)
      {
        updateStr = "update component set dataname = ? where groupname = ? and modulename = ? and project_Id = ?";
        stmt = conn.prepareStatement(updateStr);
        stmt.setString(1, node.getDataName());
        stmt.setString(2, parent.getName());
        stmt.setString(3, node.getName());
        stmt.setString(4, projectId);
        logger.debug(new StringBuilder("sql:").append(updateStr).toString());
        stmt.executeUpdate();
        updateStr = null;
      }
    } catch (Exception se) {
      se.printStackTrace();

    } finally {

      try {
        stmt.close();
      } catch (Exception ex) {

      }
      stmt = null;


    }

  }
  /**
   * Collects the non-null, non-empty script names of all modules in a group; errors are printed
   * and the names gathered so far are returned.
   */
  public Vector<String> getDeleteFileList(String group,Connection conn,String projectid)
  {
    Vector<String> vc = new Vector<String>();

    java.sql.PreparedStatement stmt = null;
    ResultSet rset = null;

    try {

      String sql = "select scriptname from component where groupname = ? and project_Id = ? and modulename is not null";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, group);
      stmt.setString(2, projectid);
      logger.debug(new StringBuilder("sql:").append(sql).toString());
      rset = stmt.executeQuery();
      while (rset.next())
      {
        if (rset.getString(1) != null && !"".equals(rset.getString(1)))
        {
          vc.add(rset.getString(1));
        }
      }
    } catch (Exception se) {
      se.printStackTrace();

    } finally {
      try {
        stmt.close();
      } catch (Exception ex) {

      }
      stmt = null;
    }
    return vc;
  }

  /**
   * 保存组件设计信息
   *
   *
   * @param com1 String
   * @param detail String[][]
   * @param conn Connection
   * @param projectid String
   * @throws Exception
   */
  public void saveManualComponent(String com1, String[][] detail,Connection conn,String projectid) throws Exception{
    // Replaces the design rows of a component: all rows for com1 in the project are deleted, then
    // detail is inserted with sequence numbers 1 to n. The insert lists no columns, so the values
    // must follow the table's column order, which loadComponentDesignInfo reads back as columns 4
    // to 6. Each detail entry needs at least three elements. Errors are printed and rethrown, with
    // nothing committed here.
    java.sql.PreparedStatement pstmt = null;
    ResultSet rset = null;
    try{
    	String delsql = "delete from manualcomponent where comId = ? and project_id = ?";
    	pstmt = conn.prepareStatement(delsql);
    	pstmt.setString(1, com1);
    	pstmt.setString(2, projectid);
    	pstmt.execute();
    	pstmt.close();
    	String[] tmp = null;
      String sql = "insert into manualcomponent values (?,?,?,?,?,?)";

      pstmt = conn.prepareStatement(sql);
      for (int i = 0; i < detail.length;i++)
      {
        tmp = detail[i];
        pstmt.setInt(1, i+1);
        pstmt.setString(2, projectid);
        pstmt.setString(3, com1);
        pstmt.setString(4, tmp[0]);
        pstmt.setString(5, tmp[1]);
        pstmt.setString(6, tmp[2]);
        pstmt.addBatch();
        // The batch is flushed at indexes 10, 20 and so on; for 25 rows that sends 11, then 10,
        // and the final call sends the last 4.
        if (i > 0 && i % 10 == 0)
        {
          pstmt.executeBatch();
        }
      }      
    	logger.debug(new StringBuilder("sql:").append(sql).toString());
      pstmt.executeBatch();
    }catch (Exception ex) {
    	ex.printStackTrace();
      throw ex;
    } finally {
      try
      {
        pstmt.close();
      }
      catch (Exception ex1)
      {}
    }
  }

  /**
   * 删除组件设计信息
   *
   * @param param String
   * @param com1 String
   * @param conn Connection
   * @param projectid String
   */
  public void deleteManualComponent(String param, String com1,Connection conn,String projectid) throws
      SQLException {
    // Deletes the rows matching one param for a component, keyed on com_name, whereas
    // saveManualComponent and loadComponentDesignInfo key on comId; SQL errors propagate.
    java.sql.PreparedStatement stmt = null;
    ResultSet rset = null;
    String sql = null;

    java.util.Vector vc = new java.util.Vector();
    try {
      sql = "delete from manualcomponent where com_name = ? and project_Id = ? and param=? order by seq";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, com1);
      stmt.setString(2, projectid);
      stmt.setString(3, param);
      logger.debug(new StringBuilder("sql:").append(sql).toString());
      stmt.execute();
    }
    finally
    {
      stmt.close();
      stmt = null;
    }

  }


    /**
     * 加载组件设计信息
     *
     * @param comId String
     * @param conn Connection
     * @param projectid String
     * @return 设计信息列表
     */
    public Vector<String[]> loadComponentDesignInfo(String comId,Connection conn,String projectid) throws Exception{
      // Returns the three design values of each row in sequence order, read by column position 4
      // to 6; SQL errors are printed and the rows read so far are returned.
      java.sql.PreparedStatement stmt = null;
      ResultSet rset = null;
      String sql = null;
      Vector<String[]> vc = new Vector<String[]>();
      try {
        sql = "select * from manualcomponent where comId = ? and project_Id = ? order by seq";
        stmt = conn.prepareStatement(sql);
        stmt.setString(1, comId);
        stmt.setString(2, projectid);
        logger.debug(new StringBuilder("sql:").append(sql).toString());
        rset = stmt.executeQuery();
        while (rset.next()) {
          String[] tmp = new String[3];
          tmp[0] = rset.getString(4);
          tmp[1] = rset.getString(5);
          tmp[2] = rset.getString(6);
          vc.add(tmp);
        }
      }catch (SQLException se) {
        se.printStackTrace();
      }
      finally
      {
        try
        {
          stmt.close();
        }
        catch (Exception ex1)
        {}
            try {
               rset.close();
            } catch (Exception ex) {}
      }
      return vc;
    }

    /**
     * 根据组件ID获取对应的前置校验信息
     * @param conn 数据库连接
     * @param projectId 项目ID
     * @param comId 组件ID
     * @return
     * @throws SQLException
     */
    public List getConstraintInfo(Connection conn, int projectId, int comId) throws SQLException{
    	// Returns the check rules of a component as ten-slot arrays: pk_id, component id, check
    	// name, condition field, condition value, check field, result value, the two value indexes
    	// and the hasCondition flag. Both ids are ints, so concatenating them into the SQL inserts
    	// only digits. Errors propagate.
    	ArrayList<String[]> checkList = new ArrayList<String[]>();
    	StringBuffer sqlStr = new StringBuffer();
    	Statement stmt = null;
    	ResultSet rset = null;
    	try{
    		stmt = conn.createStatement();
    		sqlStr.append("select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,")
   		  	.append("check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ")
   		  	.append(" from tc_constraints_rule")
   		  	.append(" where fk_com_id =").append(comId).append(" and project_id = ").append(projectId);
    		logger.debug(new StringBuilder("sql:").append(sqlStr.toString()).toString());
    		rset = stmt.executeQuery(sqlStr.toString());
    		while(rset.next()){
    			String[] checkStr = {String.valueOf(rset.getInt("pk_id")),
       				 String.valueOf(rset.getInt("fk_com_id")),
       				 rset.getString("check_name"),
       				 rset.getString("condition_field"),
       				 rset.getString("con_value"),
       				 rset.getString("check_field"),
       				 rset.getString("res_value"),
       				 String.valueOf(rset.getInt("con_value_index")),
       				 String.valueOf(rset.getInt("res_value_index")),
       				 String.valueOf(rset.getInt("hasCondition"))
       			 };
    			// Rows whose check_name StringUtil.checkIsNull reports as null are skipped, which
    			// leaves out the field rows written by storeFieldById, since that insert never
    			// sets check_name.
    			boolean isNull = StringUtil.checkIsNull(rset.getString("check_name"));
    			if(!isNull){
    				checkList.add(checkStr);
    			}
    		}
    		
    	} finally{
    		try {
    			 stmt.close();
    			 rset.close();
    		} catch (Exception e) {}
    	}
    	return checkList;
    }
    
    
    /**
     * Replaces the field rows of a component. The first delete matches fk_com_id alone, so it also
     * removes the check rows saved through storeCheckInfo. New rows get consecutive pk_ids
     * starting at fieldId, so fieldId 100 with three entries uses 100, 101 and 102, and the caller
     * must pick a free range. Each entry supplies target field, value and description;
     * read_only_marking is always 0. An empty or null list leaves the component with no rules.
     * Errors propagate.
     */
    public void storeFieldById(Connection conn, String projectId, int comsId, Vector<String[]> fieldName, int fieldId)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		String exeStr;
		int count = 0;
		try
		{
			//校验规则删除
			String deleSql = "delete from tc_constraints_rule where project_id = ? and fk_com_id=?";
			pstmt = conn.prepareStatement(deleSql);
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.setInt(2, comsId);
			pstmt.execute();
			
			if (fieldName != null && fieldName.size() > 0)
			{
				
				exeStr = "insert into tc_constraints_rule(pk_id,project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(exeStr);
				for (String[] value : fieldName)
				{

					pstmt.setInt(1, fieldId++);
					pstmt.setInt(2, Integer.valueOf(projectId));
					pstmt.setInt(3, comsId);
					//目标字段
					pstmt.setString(4, value[0]);
					//隐藏/只读标记
					pstmt.setInt(5, 0);
					//值
					pstmt.setString(6, value[1]);
					//描述
					pstmt.setString(7, value[2]);
					
					pstmt.addBatch();

					count++;
					// Sends the batch every 100 rows to bound its size; the call after the loop
					// sends the remainder.
					if (count > 0 && count % 100 == 0)
						pstmt.executeBatch();
				}
				pstmt.executeBatch();
			}

		}
		finally
		{
			pstmt.close();
		}

	}
    
    
    /**
     * 根据组件ID获取校验字段列表
     * @param conn
     * @param projectId
     * @param comId
     * @return
     * @throws SQLException
     */
    public List<ConstraintsModel>  getComChecksInfo(Connection conn,int projectId,int comId) throws SQLException{
    	// Returns id and target field for every rule row of the component, field rows and check
    	// rows alike; the ints are quoted as string literals in the SQL. Errors propagate.
    	ArrayList<ConstraintsModel> checkList = new ArrayList<ConstraintsModel>();
    	String sql = null;
    	Statement stmt = null;
    	ResultSet rset = null;
    	try{
    		stmt = conn.createStatement();
    		sql = new StringBuilder("select pk_id,target_field from tc_constraints_rule where fk_com_id ='").append(comId).
    				append("' and project_id = '").append(projectId).append("'").toString();
    		logger.debug(new StringBuilder("sql:").append(sql).toString());
    		rset = stmt.executeQuery(sql);
    		ConstraintsModel cm = null;
    		while(rset.next()){
    			cm = new ConstraintsModel();
    			cm.setConsId(rset.getInt("pk_id"));
    			cm.setFiledName(rset.getString("target_field"));
    			checkList.add(cm);
    		}
    		
    	} finally{
    		try {
   			 stmt.close();
   			 rset.close();
    		} catch (Exception e) {}
    	}
    	return checkList;
    }
    
    /**
     * 删除组件前置校验信息
     * @param conn
     * @param consId  校验信息ID
     * @param comsId  组件ID
     * @return
     */
    public boolean deleteCheckInfo(Connection conn,int consId,int comsId,int projectId) throws Exception{
    	// Removes one rule, matched on rule id, component id and project; the result is what
    	// PreparedStatement.execute returns, and any failure is printed and yields false.
    	boolean isDel = false;
    	PreparedStatement pstmt = null;
    	String delSql = "delete from tc_constraints_rule where pk_id=? and fk_com_id=? and project_id=?";
    	try {
			pstmt = conn.prepareStatement(delSql);
			pstmt.setInt(1, consId);
			pstmt.setInt(2, comsId);
			pstmt.setInt(3, projectId);
			isDel = pstmt.execute();
     logger.debug(new StringBuilder("sql:").append(delSql).toString());
    	} catch (Exception e) {
			e.printStackTrace();
			return isDel;
		} finally{
    		pstmt.close();
    	}
		return isDel;
    }
    
    /**
     * 保存组件前置校验信息
     * @param conn  连接
     * @param cm    前置校验信息
     * @return
     */
    public boolean storeCheckInfo(Connection conn,ConstraintsModel cm,String projectId) throws Exception{
    	// Inserts a check rule with the pk_id taken from the model, storing the model's target
    	// field in check_name. On success it commits; on failure it rolls back, which discards
    	// everything pending on the connection, including work done before this call, and returns
    	// false.
    	boolean isStore = false;
    	PreparedStatement pstmt = null;
    	StringBuffer sqlStr = new StringBuffer();
    	sqlStr.append("insert into tc_constraints_rule")
    		.append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index,")
    		.append("check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
    	try {
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setInt(1, cm.getConsId());
			pstmt.setInt(2, cm.getComsId());
			pstmt.setInt(3, Integer.valueOf(projectId));
			pstmt.setString(4, cm.getTargetField());
			pstmt.setString(5, cm.getConditionField());
			pstmt.setString(6, cm.getCon_Value());
			pstmt.setInt(7, cm.getCon_value_index());
			pstmt.setString(8, cm.getCheckField());
			pstmt.setString(9, cm.getCheck_value());
			pstmt.setInt(10, cm.getRes_value_index());
			pstmt.setInt(11, cm.getHasCondition());
			pstmt.execute();
			conn.commit();
			isStore = true;
      logger.debug(new StringBuilder("sql:").append(sqlStr).toString());
    	} catch (Exception e) {
			conn.rollback();
      logger.info(e.getMessage());
		e.printStackTrace();
		return isStore;
		} finally{
    		pstmt.close();
    	}
		return isStore;
    }
    
    /**
     * 根据校验编号更新组件校验信息
     * @param conn 连接
     * @param cm    组件校验bean
     * @return
     */
    public boolean updateCheckInfo(Connection conn,ConstraintsModel cm,int projectId) throws Exception{
    	// Updates a check rule matched on rule id, component id and project and commits on
    	// success. A failure logs the SQL and returns false without rolling back, leaving any
    	// earlier pending work on the connection uncommitted.
    	boolean isUpdate = false;
    	PreparedStatement pstmt = null;
    	String upSql = "update tc_constraints_rule set check_name=?,condition_field=?,con_value=?,"
    		.concat("check_field=?,res_value=?,con_value_index=?,res_value_index=?,hasCondition=?")
    		.concat(" where pk_id=? and fk_com_id=? and project_id=?");
    	try {
			pstmt = conn.prepareStatement(upSql);
			pstmt.setString(1, cm.getTargetField());
			pstmt.setString(2, cm.getConditionField());
			pstmt.setString(3, cm.getCon_Value());
			pstmt.setString(4, cm.getCheckField());
			pstmt.setString(5, cm.getCheck_value());
			pstmt.setInt(6, cm.getCon_value_index());
			pstmt.setInt(7, cm.getRes_value_index());
			pstmt.setInt(8, cm.getHasCondition());
			pstmt.setInt(9, cm.getConsId());
			pstmt.setInt(10, cm.getComsId());
			pstmt.setInt(11, Integer.valueOf(projectId));
			pstmt.execute();
			isUpdate = true;
			conn.commit();
    	} catch (Exception e) {
    	 logger.debug(new StringBuilder("sql:").append(upSql).toString());
			e.printStackTrace();
			return isUpdate;
		} finally{
    		pstmt.close();
    	}
		return isUpdate;
    }
    
    /**
     * Looks up a rule by pk_id alone, without a project condition; with no match the returned
     * model is the freshly built empty one, and SQL errors are printed.
     */
    public ConstraintsModel queryById(Connection conn,int consId){
    	ConstraintsModel cm = new ConstraintsModel();
    	String sql = null;
    	Statement stmt = null;
    	ResultSet rset = null;
    	try{
    		stmt = conn.createStatement();
    		sql = new StringBuilder("select pk_id,target_field from tc_constraints_rule where pk_id ='").append(consId).append("'").toString();
   		 logger.debug(new StringBuilder("sql:").append(sql).toString());
    		rset = stmt.executeQuery(sql);
    		
    		while(rset.next()){
    			cm.setConsId(rset.getInt("pk_id"));
    			cm.setFiledName(rset.getString("target_field"));
    		}
    	} catch (SQLException se) {
    		se.printStackTrace();
    	}finally{
    		try {
   			 stmt.close();
   			 rset.close();
    		} catch (Exception e) {}
    	}
    	return cm;
    }
    
    /**
	 * 更新组件属性
	 *
	 * @param com_pkId 组件pk_id
	 * @param detail 组件属性信息
	 * @param conn 连接
	 * @param projectId 工程编号
     * @throws SQLException
	 */
	public void updateComponentData(int com_pkId,String[][] detail,Connection conn,int projectId) throws SQLException
	{
		// Each detail entry holds description, read-only mark and target field, in that order;
		// rows are matched by target field, so only field rows are updated. A read-only mark that
		// is not an integer throws NumberFormatException before the batch runs, and all entries
		// are sent as one batch.
		PreparedStatement pstmt = null;
		String sql =  "update tc_constraints_rule set description=?,read_only_marking=? where project_Id = ?"
				.concat(" and fk_com_id = ? and target_field=?");
		
		pstmt = conn.prepareStatement(sql);
		int i ;
		for (i = 0; i < detail.length; i++)
		{
			String[] tmpData = detail[i];
			pstmt.setString(1, tmpData[0]);
			pstmt.setInt(2, Integer.parseInt(tmpData[1]));
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, com_pkId);
			pstmt.setString(5, tmpData[2]);
			pstmt.addBatch();
		}
		
		pstmt.executeBatch();
		pstmt.close();
	}
}
