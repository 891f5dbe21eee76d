package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Project member and login lookups. The two getUserByName overloads differ only in the password
 * argument. queryUser, getUserById, both getUserByName forms and getModuleButRole declare no
 * SQLException, so callers get no checked failure from them, unlike the project-scoped queries.
 */
public interface IAccountDAO {

	/**
	 * 查询某个项目下的成员信息(包括禁用的)
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> getProjectUsers(int projectId) throws SQLException;

	/**
	 * 查询所有项目成员
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> getCurrentProjectUsers(int projectId) throws SQLException;

	/**
	 * 查询某个项目下的成员信息给fileupload的控件用(不包括禁用的)
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getAllUser(int projectId) throws SQLException;

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 * @throws SQLException
	 */
	public void updateUser(UserTable user) throws SQLException;
	

	//通过用户id查询用户信息
	public UserTable queryUser(int userid);
	
	/**
	 * 
	 * @param value
	 * @param state
	 * @return
	 * @throws SQLException
	 */
	public String valuetodesc(String value, int state) throws SQLException;

	/**
	 * 返回编辑器flash中combox组件的数据集
	 *
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray projects(int userId) throws SQLException;
	
	
	

	/**
	 * @return Map<用户id,用户名>
	 */
	public Map<Integer, String> getUserMap(int projectId) throws SQLException;

	/**
	 * @return Map<用户名,用户id>
	 */
	public Map<String, Integer> getUserNameMap(int projectId) throws SQLException;
	
	
	
	
//-------------------------------------------用户登录处涉及-----------------------------------------------------
	/**
	 * @param userName
	 * @param password
	 * @return
	 */
	public UserTable getUserByName(String userName, String password);
	
	/**
	 * 登陆成功，赋值
	 * @param userId
	 * @return
	 */
	public UserTable getUserById(Integer userId);
	
	/**
	 * 登陆成功，赋值
	 * @param userName
	 * @return
	 */
	public UserTable getUserByName(String userName);
	
//-------------------------------------------用户登录处涉及-----------------------------------------------------
	
	
	
	
	

	/**
	 * 获取模块管理界面显示的各个模块的各角色数据字符串
	 * 
	 * @return moduleId-角色名集合,角色名集合...
	 */
	public String getModuleButRole(int projectId, int menuGroup);

}
