package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.Role;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Role and user persistence. The two getAllRoleUsers overloads declare no checked exceptions.
 */
public interface ITcRoleUserDAO extends IUserInfoDAO {

	/**
	 * 修改用户数据，包括角色
	 * @param userName
	 * @param password
	 * @param email
	 * @param map
	 * @param mArr
	 * @param projectId
	 * @throws Exception
	 */
	void updateUserData(String userName,String password,String email,	List<String[]> map,List<String[]>  mArr,	Integer projectId)throws Exception;

	/**
	 * 获取所有项目用户列表
	 * @param manager
	 * @param roleType 角色名称
	 * @param projectName 项目名称
	 * @return
	 */
	Vector<Role> getAllRoleUsers(Connection manager,String roleType,String projectName);
	/**
	 * Overloads the method above by project id instead of project name. A bare null third argument
	 * is ambiguous and will not compile without a cast.
	 */
	Vector<Role> getAllRoleUsers(Connection manager,String roleType,Integer projectId);

	/**
	 * 获取所有用户角色
	 * @param connection
	 * @param projectId
	 * @return
	 */
	List<Role> getAllRole(Connection connection,Integer projectId)throws SQLException ;

	void updateUserName(String role,String oldName,String newName,Connection conn,Integer projectId) throws Exception;

}
