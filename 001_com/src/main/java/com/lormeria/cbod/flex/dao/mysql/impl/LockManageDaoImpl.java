/*
 * Reads, seeds, updates and deletes per-project lock settings in a lock_manage table whose schema
 * comes from setDatabase(projectId). The read turns each row into JSON and adds localized labels
 * from setModuleName and setEnableLockName. The read, update and delete methods open their own
 * session connection and release it through closeSession, while the insert works on a connection
 * the caller supplies and leaves it open.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.ILockManageDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class LockManageDaoImpl extends UserInfoDAO implements ILockManageDao,IFINALNAME {
	//查询锁信息
	public JSONArray getLockManage(JSONObject paramObj,String lang) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject lockManage = null;
		JSONArray lockManageArr = new JSONArray();
		session = super.openSession();
		conn = session.connection();
		int projectId = paramObj.getInt("projectId");
		String sql = "select id,module_id,isEnableLock from " + setDatabase(projectId) + ".lock_manage where project_id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while(rs.next()){
			lockManage = new JSONObject();
			lockManage.put("id", rs.getInt("id"));
			lockManage.put("moduleId", rs.getInt("module_id"));
			lockManage.put("moduleName", this.setModuleName(rs.getInt("module_id"), lang));
			lockManage.put("isEnableLock", rs.getInt("isEnableLock"));
			lockManage.put("isEnableLockName", this.setEnableLockName(rs.getInt("isEnableLock"), lang));
			lockManageArr.add(lockManage);
		}
		this.closeSession(rs, ps, conn, session);
		return lockManageArr;
	}
	
	//根据项目id新增锁数据
	public void addLockManage(JSONObject paramObj,Connection conn) throws SQLException{
		// Only module 2 is seeded, so a new project gets a single row, labelled with the testReq
		// key by setModuleName, with locking off (0).
		Integer[] moduleArr = {2};  //模块数组
		Integer projectId = paramObj.getInt("projectId");
		PreparedStatement ps = null;
		
		String sql = "insert into " + setDatabase(projectId) + ".lock_manage (project_id,module_id,isEnableLock) values (?,?,?)";
		ps = conn.prepareStatement(sql);
		
		for (int i = 0; i < moduleArr.length; i++) {
			ps.setInt(1, paramObj.getInt("projectId"));
			ps.setInt(2, moduleArr[i]);
			ps.setInt(3, 0);
			ps.addBatch();
		}
		ps.executeBatch();
		// Only the statement is closed; the connection stays open, so the caller remains
		// responsible for committing and closing it.
		ps.close();
	}
	
	//修改锁信息
	public void upLockManage(JSONObject lockManageArrObj,Integer projectId) throws SQLException{
		// Each lockManageArr entry must carry id and isEnableLock; only the flag of each listed id
		// changes, and every update is sent in one batch.
		JSONArray lockManageArr = lockManageArrObj.getJSONArray("lockManageArr");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		JSONObject lockManage = null;
		session = super.openSession();
		conn = session.connection();
		String sql = "update " + setDatabase(projectId) + ".lock_manage  set isEnableLock = ? where id = ?";
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < lockManageArr.size(); i++) {
			lockManage = lockManageArr.getJSONObject(i);
			ps.setInt(1, lockManage.getInt("isEnableLock"));
			ps.setInt(2, lockManage.getInt("id"));
			ps.addBatch();
		}
		ps.executeBatch();
		// The batch is committed explicitly before the connection is released.
		conn.commit();
		this.closeSession(null, ps, conn, session);
	}
	
	//删除项目锁数据
	public void delLockManage(JSONObject projectArrObj,Integer projectId) throws SQLException{
		// Each projectArr entry's projectId selects the rows to delete, but the schema always
		// comes from the projectId argument, so every listed project must live in that one schema.
		JSONArray projectArr = projectArrObj.getJSONArray("projectArr");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		JSONObject project = null;
		session = super.openSession();
		conn = session.connection();
		String sql = "delete from " + setDatabase(projectId) + ".lock_manage  where project_Id = ?";
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < projectArr.size(); i++) {
			project = projectArr.getJSONObject(i);
			ps.setInt(1, project.getInt("projectId"));
			ps.addBatch();
		}
		ps.executeBatch();
		this.closeSession(null, ps, conn, session);
	}
	
	// 设置模块名称
	public String setModuleName(int moduleId,String lang){
		// Maps module ids 1 to 6 onto resource keys for lang; any other id, including 0 or a
		// negative value, falls back to the shared other label.
		switch(moduleId){
		case 1:
			return TCLang.getString("lockManagerDaoImpl.testPlan", lang);
		case 2:
			return TCLang.getString("lockManagerDaoImpl.testReq", lang);
		case 3:
			return TCLang.getString("lockManagerDaoImpl.testComp", lang);
		case 4:
			return TCLang.getString("lockManagerDaoImpl.testCase", lang);
		case 5:
			return TCLang.getString("lockManagerDaoImpl.testDictionary", lang);
		case 6:
			return TCLang.getString("lockManagerDaoImpl.dataPool", lang);
		default:
			return TCLang.getString("lockManagerDaoImpl.other", lang);
		}
	}
	
	// 设置启用状态
	public String setEnableLockName(int value,String lang) {
		// A stored 0 gives the disabled label and 1 the enabled label; any other value shows the
		// other label.
		switch(value){
		case 0:
			return TCLang.getString("lockManagerDaoImpl.enableStateFalse", lang);
		case 1:
			return TCLang.getString("lockManagerDaoImpl.enableStateTrue", lang);
		default:
			return TCLang.getString("lockManagerDaoImpl.other", lang);
		}
	}
}
