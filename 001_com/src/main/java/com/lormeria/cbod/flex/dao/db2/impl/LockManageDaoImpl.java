/*
 * Reads, seeds, changes and deletes per-project rows of a lock_manage table, in the schema that
 * setDatabase picks from the project id. getLockManage turns each row into a JSON object with
 * localized labels from setModuleName and setEnableLockName. addLockManage runs on a connection
 * the caller passes in and closes only its own statement. upLockManage and delLockManage open
 * their own session and batch one statement per array element.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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

public class LockManageDaoImpl extends UserInfoDAO implements ILockManageDao,IFINALNAME{
	
	/**
	 * 获取模块封锁信息
	 * * 
	 * @param paramObj 请求参数
	 * @param lang 语言环境
	 * @return 查询结果
	 * @throws SQLException
	 */
	public JSONArray getLockManage(JSONObject paramObj,String lang) throws SQLException{
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray lockManageArr = new JSONArray();
		
		// The project id both chooses the schema and filters the rows, so only that project's
		// module locks are returned.
		int projectId = paramObj.getInt("projectId");
		
		String sql = "select id,module_id,isEnableLock from " + this.setDatabase(projectId) + ".lock_manage where project_id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		
		rs = ps.executeQuery();
		JSONObject lockManage = null;
		while(rs.next()){
			lockManage = new JSONObject();
			
			lockManage.put("id", rs.getInt("id"));
			lockManage.put("moduleId", rs.getInt("module_id"));
			// Module ids map to fixed label keys, e.g. module_id 2 gives the text for
			// lockManagerDaoImpl.testReq, while an unlisted id gets the "other" label.
			lockManage.put("moduleName", setModuleName(rs.getInt("module_id"), lang));
			
			lockManage.put("isEnableLock", rs.getInt("isEnableLock"));
			// The label is looked up from the same column value, so 0 and 1 get their own state
			// texts and any other value gets "other".
			lockManage.put("isEnableLockName", setEnableLockName(rs.getInt("isEnableLock"), lang));
			
			lockManageArr.add(lockManage);
		}
		this.closeSession(rs, ps, conn, session);
		return lockManageArr;
	}
	
	/**
	 * 新建项目,即初始化：插入模块封锁记录（默认不启用封锁）
	 * * 
	 * @param paramObj 请求参数
	 * @param conn 数据库连接
	 * @throws SQLException
	 */
	public void addLockManage(JSONObject paramObj,Connection conn) throws SQLException{
		// Each id here becomes one inserted row, so a new project starts with exactly one lock
		// record, for module 2.
		Integer[] moduleArr = {2};		//目前可再添加module即可
		Integer projectId = paramObj.getInt("projectId");
		PreparedStatement ps = null;
		
		String sql = "insert into " + this.setDatabase(projectId) + ".lock_manage (project_id,module_id,isEnableLock) values (?,?,?)";
		ps = conn.prepareStatement(sql);
		
		for(int i=0;i<moduleArr.length;i++){
			ps.setInt(1, paramObj.getInt("projectId"));
			ps.setInt(2, moduleArr[i]);
			// Seeds the lock as off; setEnableLockName shows 0 with the enableStateFalse label.
			ps.setInt(3, 0);
			ps.addBatch();
		}
		// A single batch sends every insert; the connection stays open for the caller, who also
		// owns the transaction.
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * 封锁操作：批量修改 封锁状态
	 * * 
	 * @param lockManageArrObj 包含需要修改的封锁记录
	 * @param projectId 项目id
	 * @throws SQLException
	 */
	public void upLockManage(JSONObject lockManageArrObj,Integer projectId) throws SQLException{
		JSONArray lockManageArr = lockManageArrObj.getJSONArray("lockManageArr");
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		// Rows are matched by their own id only; projectId here only picks the schema, so ids from
		// another project's table in that schema would also be changed.
		String sql = "update " + this.setDatabase(projectId) + ".lock_manage  set isEnableLock = ? where id = ?";
		
		ps = conn.prepareStatement(sql);
		JSONObject lockManage = null;
		for(int i=0; i<lockManageArr.size();i++){
			lockManage = lockManageArr.getJSONObject(i);
			ps.setInt(1, lockManage.getInt("isEnableLock"));
			ps.setInt(2, lockManage.getInt("id"));
			// Each element must carry both "id" and "isEnableLock"; one batched update is queued
			// per element.
			ps.addBatch();
		}
		ps.executeBatch();
		// The explicit commit makes the new lock states persist before the session is closed; null
		// is passed because no result set was opened.
		conn.commit();
		this.closeSession(null, ps, conn, session);
	}
	
	/**
	 * 删除项目:通过项目id删除相对应的模块封锁记录
	 * * 
	 * @param projectArrObj 包含需要删除的项目
	 * @param projectId 项目id
	 * @throws SQLException
	 */
	public void delLockManage(JSONObject projectArrObj,Integer projectId) throws SQLException{
		//projectArr用来接收可以批量操作
		JSONArray projectArr = projectArrObj.getJSONArray("projectArr");
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		
		// Every delete runs against the schema chosen by the projectId argument, whatever project
		// ids the array elements carry.
		String sql = "delete from " + this.setDatabase(projectId) + ".lock_manage  where project_Id = ?";
		ps = conn.prepareStatement(sql);
		JSONObject project = null;
		for(int i=0;i<projectArr.size();i++){
			project = projectArr.getJSONObject(i);
			ps.setInt(1, project.getInt("projectId"));
			ps.addBatch();
		}
		
		ps.executeBatch();
		this.closeSession(null, ps, conn, session);
	}
	
	/**
	 * 设置模块名称
	 * * 
	 * @param moduleId 固化的模块id
	 * @param lang 语言环境
	 */	
	public String setModuleName(int moduleId,String lang){
		// Ids 1 to 6 are fixed module codes, each with its own label key; any other id falls to
		// "other".
		switch(moduleId){
			case 1:return TCLang.getString("lockManagerDaoImpl.testPlan", lang);
			
			case 2:return TCLang.getString("lockManagerDaoImpl.testReq", lang);
			
			case 3:return TCLang.getString("lockManagerDaoImpl.testComp", lang);
			
			case 4:return TCLang.getString("lockManagerDaoImpl.testCase", lang);
			
			case 5:return TCLang.getString("lockManagerDaoImpl.testDictionary", lang);
			
			case 6:return TCLang.getString("lockManagerDaoImpl.dataPool", lang);
			
			default:return TCLang.getString("lockManagerDaoImpl.other", lang);
		}
	}
	
	/**
	 * 设置封锁状态名称
	 * * 
	 * @param value 是否启用封锁状态
	 * @param lang 语言环境
	 */	
	public String setEnableLockName(int value,String lang){
		// Only 0 (off) and 1 (on) have their own labels.
		switch(value){
			case 0:return TCLang.getString("lockManagerDaoImpl.enableStateFalse", lang);
			
			case 1:return TCLang.getString("lockManagerDaoImpl.enableStateTrue", lang);
			
			default:return TCLang.getString("lockManagerDaoImpl.other", lang);
		}
	}
}
