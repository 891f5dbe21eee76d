/*
 * Stores and reads rows of project_attribute_relation, which links a project to attributes by
 * column sequence and order number. Each public method first calls the inherited setDatabase with
 * the project id and then opens a session. It borrows the session's JDBC connection, runs one
 * prepared statement and passes the result set, statement, connection and session to closeSession
 * in a finally block.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ProjectAttributeRelationImpl extends UserInfoDAO implements
		IProjectAttributeRelationDao {
	/**
	 * Inserts one relation row. The array binds in the order projectid, attributeId, column_seq,
	 * orderId, so reordering its elements would store values in the wrong columns.
	 */
	public void addRelation(int projectId,int attributeId,int columnSeq,int orderid) throws SQLException {
		setDatabase(projectId);
		final String sql = "INSERT INTO project_attribute_relation (projectid,attributeId,column_seq,orderId) VALUES(?,?,?,?);";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			setParameters(ps, new Object[] { projectId, attributeId, columnSeq, orderid });
			ps.executeUpdate();
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Binds each array element to the placeholder one past its index, because JDBC numbers
	 * placeholders from 1. A null or empty array binds nothing.
	 */
	private void setParameters(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null || params.length == 0) 
			return;
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao#deleleteRelation(int, int)
	 */
	public void deleleteRelation(int projectId, int attributeId) throws SQLException {
		setDatabase(projectId);
		// Matches on the project and attribute pair only, so every duplicate row for that pair is
		// removed.
		final String sql = "DELETE FROM project_attribute_relation WHERE projectId = ?  AND attributeId =?;";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			setParameters(ps, new Object[] {projectId,attributeId});
			ps.executeUpdate();
		} finally {
			closeSession(null, ps, conn, session);
		}

	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao#getRelationByProjectId(int)
	 */
	public Map<Integer, Integer> getRelationByProjectId(int projectId) throws SQLException {
		setDatabase(projectId);
		final String sql = "SELECT projectid,attributeId,column_seq,orderId FROM project_attribute_relation WHERE projectId = ? ORDER BY orderId;";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		// A LinkedHashMap keeps the ORDER BY orderId sequence. If two rows share a column_seq, the
		// later attributeId replaces the earlier one, but the key keeps its first position.
		Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			setParameters(ps, new Object[] { projectId });
			res = ps.executeQuery();
			while(res.next()){
				result.put(res.getInt("column_seq"), res.getInt("attributeId"));
			}
			return result;
		} finally {
			closeSession(res, ps, conn, session);
		}
	}

	/**
	 * 添加关系表
	 * 
	 * @param attList
	 * @param projectId
	 * @throws SQLException
	 */
	public void addRelations(List<AttriButeProject> attList, Integer projectId)
			throws SQLException {
		// The argument only selects the database here; the projectid stored in each row comes from
		// that row's list element.
		setDatabase(projectId);
		final String sql = "INSERT INTO project_attribute_relation (projectid,attributeId,column_seq,orderId) VALUES(?,?,?,?);";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		AttriButeProject att = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			int index = 1;
			for (int i = 0; i < attList.size(); i++) {
				// Resets the placeholder counter for each element so that every batched row binds
				// parameters 1 through 4.
				index = 1;
				att = attList.get(i);
				ps.setObject(index++, att.getProjectId());
				ps.setObject(index++, att.getAttributeId());
				ps.setObject(index++, att.getColumIndex());
				ps.setObject(index++, att.getOrderId());
				ps.addBatch();
			}
			ps.executeBatch();
			// The batch runs before the commit. An empty list adds no batch entries and still
			// commits.
			session.beginTransaction().commit();
		} finally {
			closeSession(null, ps, conn, session);
		}

	}

	public boolean existProject(Integer id,Integer projectId) throws SQLException {
		// projectId only selects the database. The query filters on the attribute id alone, so a
		// row for this attribute under any project counts.
		setDatabase(projectId);
		String sql="SELECT projectId FROM project_attribute_relation WHERE attributeid = ?;";
		Session session = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			connection = session.connection();
			ps = connection.prepareStatement(sql);
			ps.setObject(1, id);
			res = ps.executeQuery();
			// Returns true as soon as one row exists; the row's content is never read.
			if (res.next()) {
				return true;
			}
			return false;
		} finally {
			closeSession(res, ps, connection, session);
		}
	}
}
