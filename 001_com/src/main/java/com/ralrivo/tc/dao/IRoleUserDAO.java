package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.model.User;

import java.sql.Connection;
import java.util.Vector;

/**
 * Role and user data access keyed by plan name. Each operation has a form without a Connection and
 * a form with one, and their argument lists differ in both order and content. Almost every
 * parameter is a String, so a wrong order still compiles.
 */
public interface IRoleUserDAO extends IDAO {

	Vector<Role> getAllRoleUsers(String planName);
	
	Vector<String> getAllRoleNames(String planName);
	
	/**
	 * Outcome is returned as a boolean rather than thrown. The Connection form puts the connection
	 * between the old and new name.
	 */
	boolean updateRoleName(String planName, String roleName, String roleNewName);
	
	/**
	 * This form takes caseName. The Connection form takes (planName2, roleName, roleDescription,
	 * connection, roleProperty) and has no caseName.
	 */
	boolean updateRoleEnter(String planName, String roleName, String caseName, String roleDescription);
	
	boolean updateRoleLeave(String planName, String roleName, String caseName, String roleDescription);
	
	/** 
	 * @param planName
	 * @param roleName
	 * @param caseName
	 * @throws Exception 
	 */
	void addRole(String planName, String roleName, String caseName, String plantype, String desc, String updown) throws Exception;
	
	boolean removeRole(String planName, String roleName);
	
	/**
	 * The Connection form drops roleName and adds description and dept, in a different order.
	 */
	boolean addUser(String planName, String roleName, String userName, String leaderName, String departmentName);

	/**
	 * The Connection form orders these as (planName, roleName, connection, userName).
	 */
	boolean removeUser(String planName, String roleName, String userName);
	
	/** 
	 * @param userName
	 * @param userNewName
	 * @throws Exception 
	 */
	void updateUserName(String planName, String roleName, String userName, String userNewName) throws Exception;
	
	/** 
	 * @param role
	 * @return
	 * @throws Exception 
	 */
	Vector<String[]> getUserEnter(User role, String planName) throws Exception;

	/**
	 * Declares Exception; no null or empty result is described here.
	 */
	String getRolenameByCaseName(String casesChildName, String planName) throws Exception;
	
	Vector<String[]> getUserLeave(User role, String planName) throws Exception;

	/** 
	 * @param role 
	 * @param value
	 * @throws Exception
	 */
	void updateUserEnter(User role, Vector<Vector<String>> value, String planName) throws Exception;

	void updateUserLeave(User role, Vector<Vector<String>> value, String planName) throws Exception;
	
	/** 
	 * @param userName
	 * @return
	 */
	boolean isRoleUserNameExit(String planName, String roleName, String userName);

	/** 
	 * @param roleName
	 * @return
	 */
	boolean isRoleNameExit(String planName, String roleName);
	
	/** 
	 * @param reqid
	 * @return
	 */
	Vector<Role> getAllRoleUsers(Connection connection, Integer reqid);

	/** 
	 * @param testPlanSet
	 * @return
	 */
	Vector<Role> getAllRoleUsers(Connection connection, String planName,
			String testPlanSet);

	/** 
	 * @param planName
	 * @return
	 */
	Vector<String> getAllRoleNames(Connection connection, String planName);

	/** 
	 * @param planName
	 * @param connection
	 * @param newName
	 * @return
	 */
	boolean updateRoleName(String planName, String oldName, Connection connection, String newName);

	/**
	 * planName2 holds the plan name. Apart from the connection, all five parameters are Strings.
	 */
	boolean updateRoleEnter(String planName2, String roleName,
			String roleDescription, Connection connection, String roleProperty);

	boolean updateRoleLeave(String planName2, String roleName,
			String roleDescription, Connection connection, String roleProperty);

	/** 
	 * @param planName
	 * @param roleName
	 * @param caseName
	 * @param connection
	 * @param updown
	 * @throws Exception
	 */
	void addRole(String planName, String roleName, String caseName,
			String roleFlag, String desc, Connection connection, String updown) throws Exception;

	/** 
	 * @param planName
	 * @param connection
	 * @param roleName 
	 * @return
	 */
	boolean removeRole(String planName, Connection connection, String roleName);

	/**
	 * Six parameters, five of them Strings. Unlike the four-String form above, this one takes no
	 * roleName.
	 */
	boolean addUser(String planName, String userName, String leaderName,
			String description, Connection connection, String dept);

	boolean removeUser(String planName, String roleName, Connection connection, String userName);

	/** 
	 * @param planName
	 * @param roleName
	 * @param userName
	 * @param connection
	 * @param newName
	 * @throws Exception
	 */
	void updateUserName(String planName, String roleName, String userName,
			Connection connection, String newName) throws Exception;

	/** 
	 * @param role
	 * @param connection
	 * @param planName
	 * @return
	 * @throws Exception
	 */
	Vector<String[]> getUserEnter(User role, Connection connection, String planName) throws Exception;

	String getRolenameByCaseName(String casesChildName, Connection connection,
			String planName) throws Exception;

	Vector<String[]> getUserLeave(User role, Connection connection, String planName) throws Exception;

	/** 
	 * @param role
	 * @param value
	 * @param connection
	 * @param planName
	 * @throws Exception
	 */
	void updateUserEnter(User role, Vector<Vector<String>> value,
			Connection connection, String planName) throws Exception;

	void updateUserLeave(User role, Vector<Vector<String>> value,
			Connection connection, String planName) throws Exception;

	/** 
	 * @param planName
	 * @param roleName
	 * @param connection
	 * @param planName2
	 * @return
	 */
	boolean isRoleUserNameExit(String planName, String roleName, String string2, Connection connection, String planName2);

	/** 
	 * @param planName
	 * @param roleName
	 * @param connection
	 * @param planName2
	 * @return
	 */
	boolean isRoleNameExit(String planName, String roleName, Connection connection, String planName2);

	/**
	 * Exists only with a Connection. Returns the count as an int and declares no checked
	 * exception.
	 */
	int getRoleUserCount(String planName, Connection connection,
			String roleName);




}
