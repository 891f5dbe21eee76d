/*
 * Reads requirement rows and requirement-linked scene rows from a per-project schema, and serves
 * component children through the inherited getChildrenByParentId. Both SQL query methods follow
 * the same path. Each resolves the schema name with setDatabase(projectId), opens a Hibernate
 * session and takes its JDBC connection. It then builds the SQL text by concatenation, maps each
 * row into a bean, and passes all resources to closeSession in finally. Both return null rather
 * than an empty list when no row matches, so callers must check for null.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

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
 * 自动化和平台共享DAO
 * 
 */
public class AutoPlatformDAO extends ComponentShareDAO 
	implements IAutoPlatformDAO {
	
	/**
	 * This field hides the log field of the same name in ComponentShareDAO, so code in this class
	 * logs under AutoPlatformDAO.
	 */
	Logger log = Logger.getLogger(AutoPlatformDAO.class);
	
	/**
	 * 获取需求
	 * @param parentId 父节点id
	 * @param projectId 项目id
	 * @return 返回需求列表
	 */
	public List<Requirement> queryRequirement(int parentId, int projectId) throws SQLException {
		// Stays null until the first row arrives, so an empty result is returned as null and not
		// as an empty list.
		List<Requirement> list = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// For projectId 3 and parentId 10 this produces "... where project_id=3 and
			// parent_Id=10 order by rq_order_id", run against the schema returned by setDatabase.
			sql.append("select rqid,name,rq_child_no,rq_lock_type,rq_lock_user from ").append(database).append(".requirement")
				.append(" where project_id=").append(projectId).append(" and parent_Id=").append(parentId)
				.append(" order by rq_order_id");
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());
			
			while(rSet.next()){
				Requirement tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				
				if (null == list) {
					list = new ArrayList<Requirement>();
				}
				list.add(tempNode);				
			}
		}catch(SQLException ex){
			// Only the message is logged, and the same exception is rethrown so the caller still
			// sees the failure; the finally block closes the resources either way.
			log.error(ex.getMessage());
			throw ex;
		}finally{		
			closeSession(rSet, stmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 根据父节点id和项目id获取节点信息
	 * @param parentId 父节点id
	 * @param projectId 项目id
	 * @return 返回ComponentBean对象列表
	 */
	public List<ComponentBean> queryComponent(Integer parentId, Integer projectId){
		// Delegates without change, so the result comes straight from the inherited Hibernate
		// query.
		return getChildrenByParentId(parentId, projectId);
	}
	
	/**
	 * 根据需求id获取场景
	 * @param reqIds 需求id列表
	 * @param projectId 项目id
	 * @return 返回场景列表
	 */
	public List<SceneBean> queryScene(List<Integer> reqIds, int projectId) throws SQLException {
		List<SceneBean> list = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		// A null or empty id list returns null before any session is opened; otherwise the OR
		// clause built below would be an empty "()".
		if(null == reqIds || reqIds.size() == 0){
			return list;
		}
		StringBuffer sql = new StringBuffer();
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			
			sql.append("SELECT pk_id,scene_name,scene_desc,created_user,created_date,fk_req_id FROM ")
				.append(database).append(".tc_req_scene where project_id = ").append(projectId).append(" and (");
			// i only records that the first id has been written. It becomes 1 after the first id
			// and stays there, so every later id gets an " or " prefix. For ids [5, 7] the clause
			// reads "(fk_req_id = 5 or fk_req_id = 7)".
			int i = 0;
			for (Integer pkId : reqIds) {
				if(i > 0){
					sql.append(" or ");
				}else
					i++;
				sql.append("fk_req_id = ").append(pkId);
			}
			sql.append(")");			
			rSet = stmt.executeQuery(sql.toString());
			while(rSet.next()){
				SceneBean bean = new SceneBean();
				bean.setPkId(rSet.getInt("pk_id"));
				bean.setName(rSet.getString("scene_name"));
				bean.setDesc(rSet.getString("scene_desc"));
				bean.setCreateUser(rSet.getString("created_user"));
				bean.setCreateDate(rSet.getString("created_date"));
				bean.setRqId(rSet.getInt("fk_req_id"));
				if(null == list)
					list = new ArrayList<SceneBean>();
				list.add(bean);
			}
		}catch(SQLException ex){
			// The full generated SQL is logged before the message, so the statement that failed
			// can be inspected.
			log.error(new StringBuilder("sql:").append(sql.toString()).toString());
			log.error(ex.getMessage());
			throw ex;
		}finally{		
			closeSession(rSet, stmt, conn, session);
		}
		return list;
	}
}
