/*
 * Manages attribute definitions in testcenter.porject_attribute, their links to projects in
 * project_attribute_relation, and the value row in project_table_value. Each link holds a
 * column_seq, which picks a valueN column of the value row. Adding a definition also links it to a
 * free column and ensures a value row exists, all on one connection inside one transaction.
 * Copying wipes all three tables and rebuilds definitions and links from another schema. Helpers
 * that take a Connection rely on the caller's transaction and leave commit and closing to it.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class ProjectAttributeDaoImpl extends UserInfoDAO implements
		IProjectAttributeDAO {

	/**
	 * The query has no project filter. Beans are numbered 1, 2, 3 in row order through index.
	 */
	@Override
	public List<ProjectAttribute> getAllProjectAttribute(Integer projectId)
			throws SQLException {
		String sql = "SELECT id,name,type,defaultValue,description FROM "
				.concat("testcenter").concat(".porject_attribute p");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
		ProjectAttribute bean = null;
		int index = 0;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			res = ps.executeQuery();
			while (res.next()) {
				bean = new ProjectAttribute();
				index++;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				result.add(bean);
			}
			return result;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Auto-commit is off so the definition, its relation and the value row commit together. If a
	 * helper throws, commit is skipped and the finally block only closes.
	 */
	@Override
	public void addPrjectAtt(ProjectAttribute pa, Integer projectId)
			throws SQLException {
		String sql = "INSERT INTO ".concat("testcenter").concat(
				".porject_attribute (name,type,defaultValue,description) VALUES (?,?,?,?)");
		Object params[] = { pa.getName(), pa.getType(), pa.getDefaultValue(),
				pa.getDescription() };
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int attributeId = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			setParameters(ps, params);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			// attributeId stays 0 if no generated key comes back.
			if (rs.next()) {
				attributeId = rs.getInt(1);
			}
			// The relation and value row are written only when setDatabase yields a non-empty name
			// for the project.
			if (setDatabase(projectId) != null&&setDatabase(projectId).length()>0){
				addProjectAttributeRelation(conn, attributeId, projectId);
				addProjectAttributeValue(conn, projectId);
			}
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}

	}

	/**
	 * Picks the lowest column_seq from 1 to 30 not used by any relation row; the query is not
	 * filtered by project. Example: used {1,2,4} leaves [3,5..30], so 3 is chosen. If rows exist
	 * and all 30 are taken, it throws SQLException; an empty table gives 1. orderId is always 0.
	 */
	public void addProjectAttributeRelation(Connection conn,
			Integer attributeId, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("select column_seq from " + "testcenter"
				+ "." + "project_attribute_relation");
		rs = ps.executeQuery();
		List<Integer> columnSeq = new ArrayList<Integer>();
		for (int i = 1; i <= 30; i++) {
			columnSeq.add(i);
		}
		boolean b = false;
		while (rs.next()) {
			b = true;
			int column_seq = rs.getInt(1);
			int len = columnSeq.size();
			// Removes just one matching entry per row, so a repeated column_seq in the table frees
			// no extra slot.
			for (int i = 0; i < len; i++) {
				if (column_seq == columnSeq.get(i)) {
					columnSeq.remove(i);
					break;
				}
			}
		}
		rs.close();
		ps.close();
		if (b && columnSeq.size() == 0) {
			throw new SQLException();
		}
		Integer column_seq = 1;
		if (columnSeq.size() > 0) {
			column_seq = columnSeq.get(0);
		}
		ps = conn
				.prepareStatement("insert into "
						+ "testcenter"
						+ "."
						+ "project_attribute_relation (projectId,attributeid,column_seq,orderId) values(?,?,?,?)");
		ps.setInt(1, projectId);
		ps.setInt(2, attributeId);
		ps.setInt(3, column_seq);
		ps.setInt(4, 0);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * 
	 * @description 新建工程值
	 * 
	 */
	public void addProjectAttributeValue(Connection conn, Integer projectId)
			throws SQLException {
		// Inserts a row for projectId only when project_table_value has no row at all, since the
		// existence check has no WHERE.
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn
				.prepareStatement("select projectId from " + "testcenter"
						+ "." + "project_table_value");
		rs = ps.executeQuery();
		boolean isExist = false;
		if (rs.next()) {
			isExist = true;
		}
		ps.close();
		if (!isExist) {
			ps = conn
					.prepareStatement("insert into "
							+ "testcenter"
							+ "."
							+ "project_table_value (projectId) values(?)");
			ps.setInt(1, projectId);
			ps.executeUpdate();
			ps.close();
		}
	}

	/**
	 * Binds params to 1-based positions in array order. A null or empty array binds nothing.
	 */
	private void setParameters(PreparedStatement ps, Object[] params)
			throws SQLException {
		if (params == null || params.length == 0) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}

	/**
	 * Runs one update statement in its own session and transaction.
	 */
	private void execute(String sql, Object[] params) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			setParameters(ps, params);
			ps.executeUpdate();
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Relation rows go first, so no link is left pointing at a removed definition. Both deletes
	 * commit through a Hibernate transaction begun on the session.
	 */
	@Override
	public void deleteProjectAtt(Integer id, Integer projectId)
			throws SQLException {
		String sql = "DELETE FROM ".concat("testcenter").concat(
				".project_attribute_relation WHERE attributeid = ?");
		String sql1 = "DELETE FROM ".concat("testcenter").concat(
				".porject_attribute WHERE id = ?");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.executeUpdate();
			ps = conn.prepareStatement(sql1);
			ps.setInt(1, id);
			ps.executeUpdate();
			session.beginTransaction().commit();
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	public void updateProjectAtt(ProjectAttribute pa, Integer projectId)
			throws SQLException {
		// type is quoted with backticks, MySQL identifier quoting. The id comes last in params to
		// fill the WHERE placeholder.
		String sql = "UPDATE ".concat("testcenter").concat(
				".porject_attribute set name = ?, `type`=?,defaultValue=?,description=? where id =?");
		Object[] params = { pa.getName(), pa.getType(), pa.getDefaultValue(),
				pa.getDescription(), pa.getId() };
		execute(sql, params);
	}

	/**
	 * Returns the attributes linked to projectId, each with its orderId and column_seq. The
	 * subquery and the outer condition both bind projectId. Beans are numbered from 1 in row
	 * order.
	 */
	@Override
	public List<ProjectAttribute> getAllProjectAttributeById(Integer projectId)
			throws SQLException {
		StringBuffer sql = new StringBuffer()
				.append(
						"SELECT p.id,p.name,p.type,p.defaultValue,p.description,r.orderId,r.column_seq FROM ")
				.append("testcenter")
				.append(".porject_attribute p INNER JOIN ")
				.append("testcenter")
				.append(".project_attribute_relation r ON p.id = r.attributeid ")
				.append("WHERE p.id IN (SELECT cr.attributeid FROM ")
				.append("testcenter")
				.append(
						".project_attribute_relation cr WHERE cr.projectId = ? ORDER BY cr.orderid ASC) and r.projectId=?");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
		ProjectAttribute bean = null;
		int index = 0;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			res = ps.executeQuery();
			while (res.next()) {
				bean = new ProjectAttribute();
				index++;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				bean.setOrderId(res.getInt("orderId"));
				bean.setColumn_seq(res.getInt("column_seq"));
				result.add(bean);
			}
			return result;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Wipes the three testcenter tables, copies the definitions from the tageterProjectId schema
	 * into the currentProjectId schema, then links every id now in testcenter.porject_attribute to
	 * currentProjectId. Any exception rolls back, closes the session and is rethrown. On success
	 * an empty JSONObject is returned.
	 */
	@Override
	public JSONObject coyeProjectAttribute(JSONObject param, Integer projectId)
			throws Exception {
		JSONObject returnObj = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn.setAutoCommit(false);
			int currentProjectId = param.getInt("currentProjectId");
			int tageterProjectId = param.getInt("tageterProjectId");
			deleteProjectAttribute(conn, projectId);
			ps = conn
					.prepareStatement(new StringBuilder()
							.append(
									"insert into "
											+ DefaultSchema
													.getDatabase(currentProjectId))
							.append(
									".porject_attribute (name,type,defaultValue,description) select name,type,defaultValue,description from  ")
							.append(DefaultSchema.getDatabase(tageterProjectId))
							.append(".porject_attribute").toString());
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("select id from " + "testcenter" + "."
					+ "porject_attribute");
			rs = ps.executeQuery();
			List<Integer> attributeIdList = new ArrayList<Integer>();
			while (rs.next()) {
				attributeIdList.add(rs.getInt(1));
			}
			rs.close();
			ps.close();
			ps = conn
					.prepareStatement(new StringBuilder()
							.append(
									"insert into "
											+ DefaultSchema
													.getDatabase(currentProjectId))
							.append(
									".project_attribute_relation (projectId,attributeid,column_seq,orderId) values (?,?,?,?)")
							.toString());
			int attributeIdListLen = attributeIdList.size();
			// Column sequences are assigned in read order: three ids get column_seq 1, 2 and 3,
			// each with orderId 0.
			for (int i = 0; i < attributeIdListLen; i++) {
				ps.setInt(1, currentProjectId);
				ps.setInt(2, attributeIdList.get(i));
				ps.setInt(3, i + 1);
				ps.setInt(4, 0);
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			conn.commit();
			closeSession(session);
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			closeSession(session);
			throw e;
		}
		return returnObj;
	}

	/**
	 * Deletes every row of the value, relation and definition tables, in that order, with no
	 * WHERE. It uses the caller's connection, so the caller's commit or rollback decides whether
	 * the deletes stick.
	 */
	public void deleteProjectAttribute(Connection conn, Integer projectId)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement("delete from "
				+ "testcenter" + "." + "project_table_value");
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("delete from " + "testcenter" + "."
				+ "project_attribute_relation");
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("delete from " + "testcenter" + "."
				+ "porject_attribute");
		ps.executeUpdate();
		ps.close();
	}
}
