/*
 * Reads requirement and scene rows from the project's database through plain JDBC, on a connection
 * taken from a Hibernate session, and turns each row into a bean. Both queries build the SQL text
 * with the value of setDatabase(projectId) as the schema prefix. They log and rethrow any
 * SQLException. Each hands the result set, statement, connection and session back to closeSession
 * in its finally block. An empty result gives null, not an empty list.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.lormeria.cbod.flex.dao.inter.IAutoPlatformDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * function: AutoPlatForm相关接口实现
 */
public class AutoPlatformDAO extends ComponentShareDAO implements IAutoPlatformDAO {
	Logger log = Logger.getLogger(AutoPlatformDAO.class);

	/**
	 * Loads the direct children of parentId within one project, ordered by rq_order_id, with the
	 * lock type and lock user of each requirement.
	 */
	public List<Requirement> queryRequirement(int parentId, int projectId) throws SQLException {
		List<Requirement> list = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		try {
			String database = this.setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append("select rqid,name,rq_child_no,rq_lock_type,rq_lock_user from ").append(database).append(".requirement")
					.append(" where project_id=").append(projectId).append(" and parent_Id=").append(parentId).append(
							" order by rq_order_id");
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());
			while (rSet.next()) {
				Requirement tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				// The list is made on the first row, so a parent with no children returns null and
				// callers must check for it.
				if (list == null)
					list = new ArrayList<Requirement>();
				list.add(tempNode);
			}
			return list;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}

	public List<ComponentBean> queryComponent(Integer parentId, Integer projectId) throws SQLException {
		return null;
	}

	/**
	 * Loads the scenes linked to any of the given requirement ids. A null or empty id list returns
	 * null before any session is opened.
	 */
	public List<SceneBean> queryScene(List<Integer> reqIds, int projectId) throws SQLException {
		List<SceneBean> list = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		if (reqIds == null || reqIds.size() == 0) {
			return list;
		}
		StringBuffer sql = new StringBuffer();
		try {
			String database = this.setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append("SELECT pk_id,scene_name,scene_desc,created_user,created_date,fk_req_id").append(" FROM ")
					.append(database).append(".tc_req_scene where project_id = ").append(projectId).append(" and (");
			// i only records that the first term has been written, so every later id gets " or "
			// in front of it; ids 3 and 7 give "(fk_req_id = 3 or fk_req_id = 7)".
			int i = 0;
			for (Integer pkId : reqIds) {
				if (i > 0) {
					sql.append(" or ");
				} else {
					++i;
				}
				sql.append("fk_req_id = ").append(pkId);
			}
			sql.append(")");
			rSet = stmt.executeQuery(sql.toString());
			while (rSet.next()) {
				SceneBean bean = new SceneBean();
				bean.setPkId(rSet.getInt("pk_id"));
				bean.setName(rSet.getString("scene_name"));
				bean.setDesc(rSet.getString("scene_desc"));
				bean.setCreateUser(rSet.getString("created_user"));
				bean.setCreateDate(rSet.getString("created_date"));
				bean.setRqId(rSet.getInt("fk_req_id"));
				if (list == null)
					list = new ArrayList<SceneBean>();
				list.add(bean);
			}
			return list;
		} catch (SQLException ex) {
			// The full SQL text is logged only on failure, whereas queryRequirement logs it at
			// debug level before running.
			log.error("sql:" + sql.toString());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}

	}
}
