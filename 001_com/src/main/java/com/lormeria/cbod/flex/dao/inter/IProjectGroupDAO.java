package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectGroup;
import com.hibernate.mapping.ProjectGroupPriority;
import com.hibernate.mapping.ProjectGroupRelation;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.lormeria.webservice.bean.BugTableBean;
import com.norvono.dbi.PickListItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 项目组接口
 */
public interface IProjectGroupDAO {

    /**
     * 查询所有项目组
     * @param pageSize
     * @param pageIndex
     * @return
     * @throws SQLException
     */
	public List<ProjectGroup> queryAllGroup(Integer pageSize, Integer pageIndex) throws SQLException;
	
	/**
	 * 共多少条数据
	 * @return
	 */
	public Integer queryAllGroupCount() throws SQLException;
	
	/**
	 * 添加项目组
	 * @param group
	 * @return
	 * @throws SQLException
	 */
	public boolean addProGroup(ProjectGroup group) throws SQLException;
	
	/**
	 * 更新项目组
	 * @param group
	 * @return
	 * @throws SQLException
	 */
	public boolean updateProGroup(ProjectGroup group) throws SQLException;
	
	/**
	 * 批量删除项目组
	 * @param groupIds
	 * @throws SQLException 
	 */
	public boolean deleteProGroup(List<Integer> groupIds) throws SQLException;
	
	/**
	 * 查询项目组关联的项目
	 * @param groupId
	 * @return
	 */
	public List<ProjectGroupRelation> queryProjectByGroupId(Integer groupId) throws SQLException;

    /**
     * 项目组增加项目
     * @param projectIds
     * @param groupId
     * @throws SQLException 
     */
	public boolean addProjectGroupRelation(List<Integer> projectIds, Integer groupId) throws SQLException;
	
	/**
	 * 批量删除项目组关联的项目
	 * @param idList
	 * @throws SQLException 
	 */
	public boolean deleteProjectGroupRelationByIdList(List<Integer> idList) throws SQLException;

    /**
     * 查询项目组和用户对应的优先级
     * @param groupId
     * @return
     * @throws SQLException 
     */
	public List<ProjectGroupPriority> queryProjectGroupPriority(Integer groupId) throws SQLException;
	
	/**
	 * 增加项目组用户优先级
	 * @param list
	 * @throws SQLException 
	 */
	public boolean addProjectGroupPriority(List<ProjectGroupPriority> list) throws SQLException;

    /**
     * 批量删除项目组用户的优先级
     * @param idList
     * @throws SQLException 
     */
	public boolean deleteProjectGroupPriorityByIdList(List<Integer> idList) throws SQLException;
	
	/**
	 * 查询项目组没有关联的项目
	 * @param groupId
	 * @return 
	 * @throws SQLException 
	 */
	public List<ProjectTable> queryUnRelatedProject(Integer groupId) throws SQLException;
	
	/**
	 * 批量删除的第一个值是否存在于项目组关联项目表中
	 * @param idList
	 * @return
	 * @throws SQLException 
	 */
	public int queryProjectGroupRelationById(List<Integer> idList) throws SQLException;
	
	/**
	 * 查询所有用户
	 * @param order
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws SQLException
	 */
	public List<UserTable> getAllUser(String order, Integer page, Integer pageSize) throws SQLException;;
	
	/**
	 * 查询项目组的成员信息
	 * @param groupId
	 * @return
	 * @throws SQLException 
	 */
	public List<PickListItem> getAllRole(Integer groupId) throws SQLException;
	
	/**
	 * 查询项目组用户对应权限
	 * @param groupId
	 * @return
	 * @throws SQLException 
	 */
	public List<ProjectGroupPriority> queryProjectGroupRolePriority(Integer groupId) throws SQLException;
	
	/**
	 * 
	 * @param groupId
	 * @return
	 * @throws SQLException
	 */
	public List<Integer> queryProjectIdByGroupId(Integer groupId) throws SQLException;
	
    /**
     * 查询项目组的所有bug
     * @param groupId
     * @param page
     * @param pageSize
     * @param bug
     * @return
     * @throws SQLException 
     */
    public JSONArray queryProjectGroupBugByGroupId(Integer groupId, Integer page, Integer pageSize, BugTableBean bug) throws SQLException;
    
    /**
     * 查询项目的所有bug
     * @param projectId
     * @param page
     * @param pageSize
     * @param bug
     * @return
     * @throws SQLException 
     */
    public JSONArray queryProjectBugByProjectId(Integer projectId, Integer page, Integer pageSize, BugTableBean bug) throws SQLException;
    
    /**
     * Status entries come back as BugTableBean objects, the same bean type the bug queries above
     * take as their filter argument.
     */
    public List<BugTableBean> queryStatusByProjectId(Integer projectId) throws SQLException;
    
    /**
     * Returns a boxed Integer, so unboxing a null result into an int throws NullPointerException.
     * Its type matches the workFlowID argument of queryStatusNameBystatusId.
     */
    public Integer queryWorkFlowIdByProjectId(Integer projectId) throws SQLException;
    
    /**
     * Takes priorityId as an Integer, whereas queryPriorityByPriorityId takes a Short. An id has
     * to be converted before it can be passed to the other lookup.
     */
    public List<BugTableBean> queryPriority(Integer priorityId) throws SQLException;
    
    /**
     * statusId is a Short while the workflow and project ids are Integers. An int status must be
     * cast to short, and values outside -32768..32767 wrap when cast; for example, 40000 becomes
     * -25536.
     */
    public String queryStatusNameBystatusId(Short statusId, Integer workFlowID, Integer projectId) throws SQLException;
    
    /**
     * Returns a String for a Short priority id within one project. An int id must be cast to short
     * and is limited to the same 16-bit range as status ids.
     */
    public String queryPriorityByPriorityId(Short priorityId, Integer projectId) throws SQLException;
    
    /**
     * Lists the FiltersTable rows for one project group. saveFilter stores the same type, and
     * deleteFilter removes one by its Integer id.
     */
    public List<FiltersTable> queryProjectGroupFilterById(Integer projectGroupId) throws SQLException;
    
    /**
     * 查询自定义字段
     * @param projectIds
     * @return
     * @throws SQLException
     */
	public JSONArray getBugFieldAll(List<Integer> projectIds) throws SQLException;
	
	/**
	 * 保存过滤器
	 * @param filter
	 * @return
	 * @throws SQLException 
	 */
	public int saveFilter(FiltersTable filter) throws SQLException;
	
	/**
	 * Filter查询
	 * @param filterId
	 * @param projectIds
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray queryBugByFilter(String filterId, List<Integer> projectIds) throws SQLException;	
	
	/**
	 * 删除filter
	 * @param filterId
	 * @return
	 * @throws SQLException 
	 */
	public boolean deleteFilter(Integer filterId) throws SQLException;
	
	/**
	 * 通过项目ID查询项目组ID
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public Integer queryGroupIdByProjectId(Integer projectId) throws SQLException;
	
	/**
	 * 查询当前bug的所有扩展字段
	 * @param fieldIds
	 * @param bugs
	 * @return
	 * @throws SQLException 
	 */
	public HashMap<Integer, JSONArray> getBugFieldValue(List<Integer> fieldIds, List<BugTable> bugs) throws SQLException;
	
	/**
	 * 检查项目组权限
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public Integer checkProjectGroupPermissions(Integer projectId, String permission) throws SQLException;
	
	/**
	 * 检查报表权限
	 * @param groupId
	 * @param permission
	 * @return
	 * @throws SQLException 
	 */
	public Integer checkReportPermissions(Integer groupId, String permission) throws SQLException;

}
