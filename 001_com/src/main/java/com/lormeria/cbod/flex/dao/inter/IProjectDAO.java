package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;

import org.apache.commons.collections.map.LinkedMap;

/**
 * Project, membership and workflow access. The two getAllProject overloads differ: the paged form
 * returns a List and throws SQLException, while the parameterless form returns a Map keyed by
 * Integer and declares nothing. Several methods take a parameter named sortType in the place where
 * others take projectId, for example queryProjectById(Integer sortType). Check each signature
 * before passing ids. add_users_proj takes Integer[] rights and int[] proj_id. updateUserRight
 * takes Integer[] users and int[] rights. The array types alone do not stop arguments being
 * swapped. queryProjectRole, getPorjectById and queryProjectById declare no checked exception.
 */
public interface IProjectDAO {

	/**
	 * 分页查询项目信息
	 * 
	 * @param conditions
	 * @param pageSize
	 * @param pageNo
	 * @param userId
	 * @param sortType
	 *            中断字段为空时查询所有
	 * @return
	 * @throws SQLException
	 */
	public List<ProjectTable> getAllProject(LinkedMap conditions, int pageSize, int pageNo, int userId, Integer sortType)
			throws SQLException;

	/**
	 * 获取所有项目
	 * 
	 * @return
	 */
	public Map<Integer, ProjectTable> getAllProject();

	/**
	 * 需求模块项目更新
	 * 
	 * @param project
	 * @return
	 * @throws SQLException
	 */
	public Integer updateProject(ProjectTable project, int sortType) throws SQLException;

	/**
	 * 获取所有的项目
	 * 
	 * @param conditions
	 * @param sortType
	 * @return
	 * @throws SQLException
	 */
	public Integer getAllProjectCount(LinkedMap conditions, Integer sortType) throws SQLException;

	/**
	 * 添加项目
	 * 
	 * @param project
	 * @return
	 * @throws SQLException
	 */
	public Integer addProject(ProjectTable project) throws SQLException;

	/**
	 * 
	 * @param sortType
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> queryUserInCurrentProject(int sortType) throws SQLException;

	/**
	 * 
	 * @param sortType
	 *            返回所有的成员
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> queryUserNotInCurrentProject(int sortType, Integer projectId) throws SQLException;

	// ---------------------------------------start通过省份查询职员信息-------------------------------------

	/**
	 * 获取角色模块信息并展现
	 * 
	 * @param roleId
	 * @param roleName
	 * @return
	 */
	public List<Map<String, List<PriorityTable>>> getRoleFungroup(int roleId, String roleName) throws SQLException;

	// ---------------------------------------end通过省份查询职员信息-------------------------------------

	/**
	 * 向project_user_table表中添加记录
	 * 
	 * @param userID
	 *            用户ID
	 * @param rights
	 *            权限
	 * @param proj_id
	 *            项目ID
	 */
	public boolean add_users_proj(Integer[] rights, int[] proj_id, int userID, int type) throws SQLException;

	/**
	 * 当用户修改自己所属项目的权限时，需要更新
	 * 
	 * @param users
	 *            用户集合
	 * @param rights
	 *            权限
	 * @param proj_id
	 *            项目id
	 * @return
	 */
	public boolean updateUserRight(Integer[] users, int[] rights, int proj_id, int userId) throws SQLException;

	/**
	 * 删除用户对该项目的所有权限
	 * 
	 * @param delete
	 *            用户id
	 * @param id
	 *            项目ID
	 */
	public void delete_users_proj(Integer[] delete, int id) throws SQLException;

	/**
	 * -------------------------------------------------start邮件相关--------------------------------------
	 */
	/**
	 * 邮件是否需要发送 type[0]:缺陷，1：任务，2：巡检，3：自动化项目， 4：性能 5：需求管理 6：自定义流程 7：投票
	 * 
	 * @param projectId
	 * @param projects
	 * @param type
	 * @return
	 */
	public boolean isBookMail(int projectId, int[] projects, int type) throws SQLException;

	// ---------------------------------------------end邮件相关--------------------------------------

	// ---------------------------start自定义流程项目分类---------------------------

	/**
	 * 添加流程项目分类，返回添加后的id
	 * 
	 * @param categoryName
	 * @return 返回分类id
	 */
	public int addCategory(String categoryName, int status, int sortType);

	/**
	 * 删除流程项目分类
	 * 
	 * @param categoryId
	 * @return
	 */
	public boolean deleteCategory(int categoryId, int sortType) throws SQLException;

	// ---------------------------end自定义流程项目分类---------------------------

	/**
	 * 删除项目
	 * 
	 * @param sortType
	 * @return
	 */
	public boolean deleteProject(int sortType) throws SQLException;

	/**
	 * Adds the given workflow ids to one project. getExistWorkflow returns the ids already present
	 * for that same projectId.
	 */
	public void addWorkflowToProject(int projectId, List<Integer> workflowIdArray) throws SQLException;

	/**
	 * 获取指定项目的已存在的流程
	 * 
	 * @param projectId
	 * @return
	 */
	public Vector<Integer> getExistWorkflow(int projectId) throws SQLException;

	/**
	 * 更新项目信息
	 * 
	 * @param table
	 * @return
	 * @throws SQLException
	 */
	public Integer updateProjectNew(ProjectTable table, Integer sortType) throws SQLException;

	/**
	 * 判断项目名称是否已经在数据库中存在
	 * 
	 * @param name
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean existsPorjectPK_Id(String name, Integer projectId) throws SQLException;

	/**
	 * user_projs is passed as a single String, and the broad Exception is declared.
	 * ModuleAddProjectNew has identical parameters.
	 */
	public Integer addProjectNew(ProjectTable table, String user_projs) throws Exception;

	/**
	 * 模块中添加项目
	 * 
	 * @param table
	 * @param user_projs
	 * @return
	 * @throws Exception
	 */
	public Integer ModuleAddProjectNew(ProjectTable table, String user_projs) throws Exception;

	/**
	 * 根据项目id查询项目信息
	 * 
	 * @param projectId
	 * @return
	 */
	public ProjectTable getPorjectById(Integer projectId);

	/**
	 * 为某项目添加流程
	 * 
	 * @param sortType
	 * @param workflowId
	 * @throws SQLException
	 */
	public void addOtherProjectWorkflow(Integer sortType, Integer workflowId) throws SQLException;

	/**
	 * 查询用户在已经选择项目中的角色
	 * 
	 * @param sortType
	 * @param userId
	 * @return
	 */
	public Integer queryProjectRole(Integer sortType, Integer userId);

	/**
	 * 根据项目ID查询项目
	 * 
	 * @param sortType
	 * @return
	 */
	public ProjectTable queryProjectById(Integer sortType);

	/**
	 * 根据查询条件查询项目成员信息
	 * 
	 * @param projectId
	 * @param sqlBuffer
	 * @param Values
	 * @param sortType
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> queryUserNotInCurrentProjectByCondition(int projectId, String sqlBuffer, List<String> Values,
			Integer sortType) throws SQLException;

	/**
	 * 判断数据库是否存在
	 * 
	 * @param databaseName
	 * @return
	 */
	public boolean isNotExistsDatabase(String databaseName);

	/**
	 * 复制数据表
	 * 
	 * @param createSql
	 * @throws SQLException
	 */
	public void copyTableToBaseDB(String createSql) throws SQLException;
	
	/**
	 * 拉取数据库剩余更新数据
	 *
	 * @param projectId
	 * @param sql
	 * @return
	 */
	public JSONArray loadProject_state(int projectId, String sql);
	
	/**
	* 拉取数据库剩余更新数据
	*
	* @param projectId
	* @return
	*/
	public boolean updateData(Integer projectId);
	
	/**
	 * Like updateData, it takes only a projectId, returns a boolean and declares no checked
	 * exception.
	 */
	public boolean updateDictData(Integer projectId);
}
