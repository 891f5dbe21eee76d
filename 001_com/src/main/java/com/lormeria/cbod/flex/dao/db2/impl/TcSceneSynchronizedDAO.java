/*
 * Manages the cases of a scene, and the dependency rows between them, in the per-project
 * tc_scene_set and tc_scene_set_dep tables. addDependCom and updateDependCom each open a session
 * and first reject a case name already used in the scene. They then write the case row and its
 * dependency rows on one connection and commit, rolling back and rethrowing on SQLException. The
 * helpers take the caller's connection and do not commit. Both public flows return true when the
 * name was a duplicate and nothing was written, and false once the write has committed.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcSceneSynchronizedDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;

/**
 * 场景级相关操作
 */
public class TcSceneSynchronizedDAO extends UserInfoDAO implements ITcSceneSynchronizedDAO {

	/**
	 * 添加一个依赖组件
	 * 先添加到SCENE_SET表中，再添加关系到SCENE_SET_DEP表中
	 * *******************************************
	 * 需要考虑各种时候add，update时caseName重复的问题
	 * *******************************************
	 * @param scene
	 * @param dependList
	 * @param userName
	 */
	public boolean addDependCom(ReqScene scene, List<String> dependList, String userName, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = super.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			//检查该场景下是否含有相同的用例名称了
			if (isCaseNameExist(scene.getCaseName(),projectId, scene.getPkId(),stmt)) {
				return true;
			}
			//添加进SCENE_SET表
			insertSceneSet(scene,userName,projectId,conn);
			//添加进SCENE_SET_DEP表
			if(dependList!=null){
				insertSceneSetDep(scene.getPkId(),scene.getCaseName(),dependList,projectId,conn);
			}
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {
			super.closeSession(null, stmt, conn, session);
		}
		return false;
	}

	/**
	 * 修改一个依赖组件
	 * *******************************************
	 * 需要考虑各种时候add，update时caseName重复的问题
	 * *******************************************
	 * @param scene
	 */
	public boolean updateDependCom(ReqScene scene, List<String> dependList, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = super.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			//检查该场景下是否含有相同的用例名称（除了自己）
			if (isCaseNameExist(scene.getCaseName(), projectId, scene.getPkId(),scene.getSceneSetId(), stmt)) {
				return true;
			}
			//修改进SCENE_SET表
			updateSceneSet(scene,projectId,conn);
			//修改进SCENE_SET_DEP表,先删除在添加
			deleteSceneSetDep(scene.getPkId(),scene.getCaseName(),projectId,conn);
			if(dependList!=null){
				insertSceneSetDep(scene.getPkId(),scene.getCaseName(),dependList,projectId,conn);
			}
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {
			super.closeSession(null, stmt, conn, session);
		}
		return false;
	}
	
	/**
	 * 检查该场景下是否含有相同的用例名称了
	 * @param caseName
	 * @param projectId
	 * @param sceneId
	 * @param stmt
	 * @return
	 * @throws SQLException
	 */
	public boolean isCaseNameExist(String caseName, int projectId, int sceneId, Statement stmt) throws SQLException {
		boolean flag = false;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select CASE_NAME from ").append(super.setDatabase(projectId)).append(".tc_scene_set where CASE_NAME = ?")
					.append(" and project_id = ").append(projectId).append(" and FK_SCENE_ID = ").append(sceneId);
			pstmt = stmt.getConnection().prepareStatement(sql.toString());
			pstmt.setString(1, caseName);
			rset = pstmt.executeQuery();
			// One matching row is enough; the name is checked only within the given scene and
			// project.
			if (rset.next()) {
				flag = true;
			}
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
		return flag;
	}
	
	/**
	 * 检查该场景下是否含有相同的用例名称了,排除自己在外
	 * @param caseName
	 * @param projectId
	 * @param sceneId
	 * @param stmt
	 * @return
	 * @throws SQLException
	 */
	public boolean isCaseNameExist(String caseName, int projectId, int sceneId,int sceneSetId, Statement stmt) throws SQLException {
		boolean flag = false;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select pk_Id from ").append(super.setDatabase(projectId)).append(".tc_scene_set where CASE_NAME = ?")
					.append(" and project_id = ").append(projectId).append(" and FK_SCENE_ID = ").append(sceneId);
			pstmt = stmt.getConnection().prepareStatement(sql.toString());
			pstmt.setString(1, caseName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// Only the first matching row is looked at. If its pk_id equals sceneSetId, it is
				// the case itself and the result is false. Example: while editing case 7, a row
				// with pk_id 7 gives false and a row with pk_id 9 gives true.
				if(rset.getInt(1)!=sceneSetId){
					flag = true;
				}
			}
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
		return flag;
	}
	
	/**
	 * 添加组件
	 * 
	 * @param scene
	 * @param userName
	 */
	public void insertSceneSet(ReqScene scene, String userName, int projectId, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try {
			//获取场景级最大WL_ACTION
			int wl_action = 0;
			// The new case gets the next wl_action after the scene's current maximum. MAX returns
			// one row even for an empty scene, and its NULL reads as 0, so the first case gets 1
			// and a scene whose maximum is 4 gets 5.
			String sqlstr = "select max(wl_action) from "+super.setDatabase(projectId)+".tc_scene_set where project_Id = ? and fk_scene_id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,scene.getPkId());
			rset = pstmt.executeQuery();
			if(rset.next()){
				wl_action = rset.getInt(1);
				wl_action++;
			}
			String sql = "insert into "+super.setDatabase(projectId)+".tc_scene_set "
					+ "(PROJECT_ID,FK_SCENE_ID,CASE_NAME,FK_COM_ID,CASE_TYPE,CASE_ROLE,wl_action,DESCRIPTION,CREATED_USER,CREATED_DATE) values (?,?,?,?,?,?,?,?,?,?)";
			// The insert asks for generated keys so that the new pk_id can be read back below.
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, scene.getPkId());
			pstmt.setString(3, scene.getCaseName());
			pstmt.setInt(4, scene.getFkComId());
			// CASE_TYPE is always written as 2 for cases added here.
			pstmt.setInt(5, 2);
			pstmt.setString(6, scene.getCaseRole());
			pstmt.setInt(7, wl_action);
			pstmt.setString(8, scene.getDescription());
			pstmt.setString(9, userName);
			pstmt.setTimestamp(10, StringUtil.getNow());
			
			pstmt.execute();
			
			// The generated pk_id becomes the scene's sceneSetId, which updateSceneSet later
			// matches on.
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				scene.setSceneSetId(rset.getInt(1));
			}
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * 修改某个依赖组件的信息
	 * @param scene
	 */
	public void updateSceneSet(ReqScene scene, int projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try {
			// The row is matched by sceneSetId and project only; wl_action and the creation fields
			// keep the values set at insert.
			String sql = "update "+super.setDatabase(projectId)+".tc_scene_set set case_name = ?,FK_COM_ID=?,case_role=?,DESCRIPTION=? where pk_id=? and project_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, scene.getCaseName());
			pstmt.setInt(2, scene.getFkComId());
			pstmt.setString(3, scene.getCaseRole());
			pstmt.setString(4, scene.getDescription());
			pstmt.setInt(5, scene.getSceneSetId());
			pstmt.setInt(6, projectId);
			pstmt.execute();
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * 添加依赖关系
	 * @param sceneId
	 * @param caseName
	 * @param dependList
	 * @param projectId
	 * @param conn
	 */
	public void insertSceneSetDep(int sceneId, String caseName,List<String> dependList, int projectId, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try {
			// Values are given by position, so the order project, scene, case name, depend must
			// match the table's column order.
			String sql = "insert into "+super.setDatabase(projectId)+".tc_scene_set_dep values (?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			// Each dependency becomes one batched row, so a duplicate in dependList becomes a
			// duplicate row.
			for(String depend : dependList){
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				pstmt.setString(3, caseName);
				pstmt.setString(4, depend);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * 删除依赖关系,包括以自己为依赖和以自己为case（或depend）删除
	 * @param sceneId
	 * @param caseName
	 * @param projectId
	 * @param conn
	 */
	public void deleteSceneSetDep(int sceneId, String caseName, int projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try {
			// Matching on case_name or depend removes both the case's own dependencies and the
			// rows in which other cases depend on it, within this scene and project.
			String sql = "delete from "+super.setDatabase(projectId)+".tc_scene_set_dep where (case_name=? or depend=?) and project_id=? and fk_scene_id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName);
			pstmt.setString(2, caseName);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, sceneId);
			pstmt.execute();
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
	}

}
