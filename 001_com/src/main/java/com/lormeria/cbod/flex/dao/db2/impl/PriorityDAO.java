/*
 * Reads and writes rows of a per-project priority table and reads a per-project application table.
 * Most queries target a schema named testcenter_ followed by the project id, while importPriority
 * asks DefaultSchema for the schema name. Each method opens its own session, runs plain SQL on the
 * JDBC connection behind it, and releases the session in a finally block. Before writing, the add
 * and update methods look for another row in the project with the same FUN_GROUP_NAME. If one
 * exists they return 0 and write nothing, so callers can read 0 as "name already taken".
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class PriorityDAO extends DbConnection implements IPriorityDAO {

	/**
	 * Returns two kinds of rows: the project's own rows with IS_DEFAULT other than 1, and the
	 * shared rows stored under project_id 0 except pk_id 1. With projectId 0 only the second
	 * branch can match, because the first branch also demands project_id <> 0.
	 */
	public List<PriorityTable> getRoleByProjectId(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<PriorityTable> priorityTableList = new ArrayList<PriorityTable>();
		try {
			// A schema name cannot be a bind parameter, so projectId is appended as text; being an
			// int, it can only add digits. Only the WHERE value is bound.
			String sql = new StringBuilder()
					.append("select pk_id,project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT ")
					.append("from testcenter_").append(projectId).append(".priority_table ")
					.append("where (project_id=? and is_default <> 1 and project_id <> 0) or ")
					.append("(project_id=0 and pk_id != 1)")
					.toString();
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			PriorityTable priorityTable = null;
			while (rs.next()) {
				priorityTable = new PriorityTable();
				priorityTable.setPkid(rs.getInt("pk_id"));
				priorityTable.setProjectId(rs.getInt("project_id"));
				priorityTable.setPriority_field( rs.getString("priority_field") );
				priorityTable.setFunGroupName( rs.getString("FUN_GROUP_NAME") );
				priorityTable.setRemark(rs.getString("REMARK"));
				priorityTable.setAccess_level(rs.getInt("ACCESS_LEVEL"));
				priorityTable.setIsDefault(rs.getInt("IS_DEFAULT"));
				priorityTableList.add(priorityTable);
			}
			// On the normal path the result set, statement and connection are closed here. The
			// finally block closes the session whether or not a SQLException escaped.
			rs.close();
			ps.close();
			conn.close();
			return priorityTableList;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Loads every row of the project's application_table with no filter. A HibernateException is
	 * printed and becomes a null return, while a SQLException propagates, so callers must handle
	 * both a null list and a thrown error.
	 */
	@Override
	public List<ApplicationTable> queryAllApplicationTable(Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder().append(
					"select appNo,appName,priorityNo,appLevel,appGroupNo,appDesc,flag,belong_module from ")
					.append("testcenter_").append(projectId).append(
							".application_table").toString();
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			ApplicationTable app_table = null;
			List<ApplicationTable> application_list = new ArrayList<ApplicationTable>();
			while (rs.next()) {
				app_table = new ApplicationTable();
				app_table.setAppNo(rs.getInt("appNo"));
				app_table.setAppName(rs.getString("appName"));
				app_table.setPriorityNo(rs.getInt("priorityNo"));
				app_table.setAppLevel(rs.getInt("appLevel"));
				app_table.setAppGroupNo(rs.getInt("appGroupNo"));
				app_table.setAppDesc(rs.getString("appDesc"));
				app_table.setFlag(rs.getString("flag"));
				app_table.setBelongModule(rs.getInt("belong_module"));
				application_list.add(app_table);
			}
			rs.close();
			ps.close();
			conn.close();
			return application_list;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Inserts a non-default row (IS_DEFAULT 0) whose ACCESS_LEVEL is roleId and returns the
	 * generated pk_id. Returns 0 instead when FUN_GROUP_NAME is already used in this project.
	 */
	@Override
	public int addPriority(String funName, String fieldString, int roleId, int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		PriorityTable prior = new PriorityTable();
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so the insert only becomes visible at commit and can be undone by
			// the rollback in the catch block.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(new StringBuilder(
					"select pk_id from testcenter_").append(projectId)
					.append(".priority_table where FUN_GROUP_NAME = ? and project_id = ?")
					.toString());
			ps.setString(1, funName);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			// Returning here still runs the finally block, which closes the result set, statement,
			// connection and session. Nothing has been written at this point.
			if(rs.next()){
				return 0;
			}else{
				rs.close();
				ps.close();
			}
			prior.setAccess_level(roleId);
			prior.setFunGroupName(funName);
			prior.setProjectId(projectId);
			prior.setIsDefault(0);
			prior.setPriority_field(fieldString);
			String sql = new StringBuilder("insert into testcenter_").append(
					projectId).append(
					".priority_table(project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT) values(?,?,?,?,?,?)").toString();
			ps = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++, prior.getProjectId());
			ps.setString(index++, prior.getPriority_field());
			ps.setString(index++, prior.getFunGroupName());
			// REMARK is bound from prior, which this method never sets.
			ps.setString(index++, prior.getRemark());
			ps.setInt(index++, prior.getAccess_level());
			ps.setInt(index++, prior.getIsDefault());
			ps.execute();
			// The new key is read from the first column of the generated keys. If the driver
			// returns none, pkid keeps the value a fresh PriorityTable starts with.
			rs = ps.getGeneratedKeys();
			if(rs.next()){
				prior.setPkid(rs.getInt(1));
			}			
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}  finally {
			closeSession(rs, ps, conn, session);
		}
		return prior.getPkid();
	}

	/**
	 * The duplicate check excludes the row being edited (pk_id <> id), so keeping the current name
	 * passes. Example: rows 5 "A" and 7 "B". Updating id 7 to "A" finds row 5 and returns 0.
	 * Updating id 7 to "B" finds nothing, updates the row and returns 7.
	 */
	@Override
	public int updatePriority(String funName, int id, String fieldString, int roleId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(new StringBuilder(
					"select pk_id from testcenter_").append(projectId)
					.append(".priority_table where FUN_GROUP_NAME = ? and project_id = ? and pk_id <> ?")
					.toString());
			ps.setString(1, funName);
			ps.setInt(2, projectId);
			ps.setInt(3, id);
			rs = ps.executeQuery();
			if(rs.next()){
				return 0;
			}else{
				rs.close();
				ps.close();
			}
			// The row is located by pk_id alone within the project's schema; project_id is not
			// rewritten.
			String sql = new StringBuilder("update testcenter_").append(projectId)
					.append(".priority_table ")
					.append("set priority_field = ?, FUN_GROUP_NAME = ?, ACCESS_LEVEL = ? where pk_id = ?")
					.toString();
			ps = conn.prepareStatement(sql);
			ps.setString(1, fieldString);
			ps.setString(2, funName);
			ps.setInt(3, roleId);
			ps.setInt(4, id);
			ps.executeUpdate();
			conn.commit();
			ps.close();
			conn.close();
			session.flush();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return id;
	}

	/**
	 * Deletes the chosen rows of one project. The IN list starts with -1 so it is never empty.
	 * Example: pkIds {3,8} with projectId 12 gives "delete from testcenter_12.priority_table where
	 * pk_id in (-1,3,8) and project_Id = 12". The returned flag is never changed from false.
	 */
	@Override
	public boolean deleteSelectedFunGroup(int[] pkIds, int projectId)
			throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			// The session comes straight from HibernateSessionFactory here, not from openSession.
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder(
					"delete from testcenter_").append(projectId)
					.append(".priority_table where pk_id in (-1")
					.toString());
			for(int i = 0;i<pkIds.length;i++){
				sql.append(",").append(pkIds[i]);
			}
			sql.append(") and project_Id = ").append(projectId);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * Copies the template rows of testcenter.priority_table (project_id -1, except pk_id 1) into
	 * the project's schema, with project_id set to projectId and is_default set to 0. Any
	 * fun_group_name already present in the target is skipped, so a second run adds nothing. The
	 * result is the text of returnStr, which nothing appends to.
	 */
	@Override
	public String importPriority(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer returnStr = new StringBuffer();
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder().append("insert into ")
					.append(DefaultSchema.getDatabase(projectId))
					.append(".priority_table ")
					.append("(project_id,priority_field,fun_group_name,remark,access_level,is_default) ")
					.append("select ").append(projectId)
					.append(",priority_field,fun_group_name,remark,access_level,0 from ")
					.append("testcenter").append(".priority_table ")
					.append("where project_id = -1 and pk_id != 1 and fun_group_name not in (")
					.append("select fun_group_name from ")
					.append(DefaultSchema.getDatabase(projectId))
					.append(".priority_table)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			conn.commit();
			pstmt.close();
			conn.close();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnStr.toString();
	}

	@Override
	public Map<Integer, JSONArray> loadBution() {
		return null;
	}

	@Override
	public void updateButionSelected(String butStr, int projectId, int groupId)
			throws SQLException {
	}

}
