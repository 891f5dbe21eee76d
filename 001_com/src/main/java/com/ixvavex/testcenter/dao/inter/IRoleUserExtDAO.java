/*
 * Declares project role and role-user management on top of IUserInfoDAO: listing, adding, renaming
 * and removing roles and users, user enter and leave records, and per-role data. Calls are
 * addressed by project name, and many of them also take a key string.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.User;
import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;

public interface IRoleUserExtDAO extends IUserInfoDAO {

	public JSONArray getAllRoleUsers(String projectName, String userName,
			String key) throws Exception;

	public Vector<Object> getAllExcept(String projectName,
			Vector<String> userType, String key) throws Exception;

	public Vector<Integer> getCaseRunnerids(String projectName, String user,
			String key) throws Exception;

	public void addRole(String projectName, String userName,
			String description, String append, String IP, String key)
			throws Exception;

	public boolean addUser(String projectName, String roleUser,
			String roleName, String append, String key) throws Exception;

	/**
	 * The userName parameter here, as in getUserLeave, is a User model rather than a String.
	 */
	public Vector<String[]> getUserEnter(User userName, String key)
			throws Exception;

	public Vector<String[]> getUserLeave(User userName, String key)
			throws Exception;

	public void updateUserName(String projectName, String name,
			String roleLabels, String UserID) throws Exception;

	public boolean removeUser(String projectName, String userName,
			String roleName) throws Exception;

	public boolean isRoleUserNameExit(String projectName, String name,
			String type, String userName) throws Exception;

	public boolean isRoleNameExit(String projectName, String type, String key)
			throws Exception;

	public boolean removeRole(String projectName, String roleUserName)
			throws Exception;

	public Vector<String[]> getUserData(String projectName, String roleName,
			int roleType, String Key) throws Exception;

	/**
	 * Receives both the old and the new role rows as nested String vectors, together with roleType
	 * and an ip string.
	 */
	public void updateUserData(String projectName, String roleName,
			String key, Vector<Vector<String>> oldRole,
			Vector<Vector<String>> newRole, int roleType, String ip)
			throws Exception;

	/**
	 * Takes projectName as Object and declares no checked exception.
	 */
	public Vector<Map> getRoleCase(Object projectName);

	int getRoleUserCount(String projectName,String type) throws SQLException;

	/**
	 * Returns a boxed Boolean, which, unlike boolean, can be null. Unboxing a null result throws
	 * NullPointerException, so compare against Boolean.TRUE or check for null first.
	 */
	Boolean updateRole(RoleUserBean oldBean, RoleUserBean newBean, String projectName) throws SQLException;
	
}
