package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.Connection;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * addLockManage takes the caller's Connection, while upLockManage takes a userId. getLockManage
 * takes SQL text alongside the JSON parameters.
 */
public interface ILockManageDao extends IUserInfoDAO {
	/**
	 * 根据项目id和关键字获取记录
	 * @param json
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getLockManage(JSONObject json, String sql) throws SQLException;
	
	/**
	 * 增加数据许锁定表信息
	 * @param json
	 * @param conn
	 * @throws SQLException 
	 */
	public void addLockManage(JSONObject json, Connection conn) throws SQLException;
	
	/**
	 * 更新数据许锁定表信息
	 * @param json
	 * @param userId
	 */
	public void upLockManage(JSONObject json, Integer userId) throws SQLException;
}
