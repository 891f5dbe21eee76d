/*
 * Declares user-account operations: paged user lists with a matching count, filtered by project
 * and access level or by a name-or-id condition, plus adding, updating, removing and existence
 * checks, password reset, and project-available users as a JSONArray.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 用户账号信息操作接口
 *
 */
public interface IUserAccountDAO {
	/**
	 * 获取所有的系统用户信息
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @param currentProjectId
	 *            当前所在的项目
	 * @param accessLevel
	 *            当前所在的系统权限
	 * @return
	 * @throws Exception
	 */
	public List<UserTable> getAlluser(int pageNo, int pageSize,
			int currentProjectId, Integer accessLevel) throws Exception;

	/**
	 * 获取所有的系统用户信息
	 * 
	 * @return
	 */
	public Map<Integer, UserTable> getAlluser();

	/**
	 * 获取当前所在系统权限的所有用户数
	 * 
	 * @param currentProjectId
	 *            当前所在的项目
	 * @param accessLevel
	 *            当前所在的系统权限
	 * @return
	 * @throws SQLException
	 */
	public Integer getAlluserCount(int currentProjectId, Integer accessLevel)
			throws SQLException;
	
	public int addUser(UserTable ut) throws Exception;
	
	/**
	 * The Integer id is passed together with the name, so a check on the user being edited can be
	 * told apart from a check for a new user.
	 */
	public boolean isUserExist(String userName,int currentProjectId,Integer id) throws SQLException;
	
	public void updateUser(UserTable ut,int currentProjectId) throws Exception;
	
	public String removeUser(Integer[] ids,String msg)throws Exception;
	
	public void resetUserPassword(int id)throws SQLException;
	
	public String isUsersExit(Integer[] uids,String msg) throws Exception;
	
	/**
	 * 加载当前项目可选用户
	 * @param currentProjectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadProjUsersAvaliable(Integer currentProjectId)throws SQLException;
	
	/**
	 * This count and getAlluserByCondition take the same condition text and user list, so callers
	 * can page through the results with a matching total.
	 */
	public Integer getAlluserCountByCondition(String s, List<String> user)throws SQLException;
	
	public List<UserTable> getAlluserByCondition(int pageNo, int pageSize, String nameOrId, List<String> user)throws Exception;
	
	public void updateAllUsers(List<UserTable> listUser) throws SQLException;
}
