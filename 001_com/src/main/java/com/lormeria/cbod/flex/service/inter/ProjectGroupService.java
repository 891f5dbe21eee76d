/*
 * Declares project group operations covering groups, their project links, priorities, users,
 * roles, bug queries, saved filters, exports and permission checks. Most methods take a JSONObject
 * named data or params and return a JSONObject; outBugExcel returns raw bytes instead.
 * getNewBugField is the only method here that declares SQLException.
 */
package com.lormeria.cbod.flex.service.inter;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface ProjectGroupService {

	public JSONObject queryAllGroup(JSONObject data);
	
	public JSONObject addProGroup(JSONObject data);
	
	public JSONObject updateProGroup(JSONObject data);
	
	public JSONObject deleteProGroup(JSONObject data);
	
	public JSONObject queryProjectByGroupId(JSONObject data);
	
	public JSONObject addProjectGroupRelation(JSONObject data);
	
	/**
	 * The id list arrives inside the JSONObject, so its format is set by the implementation rather
	 * than this signature.
	 */
	public JSONObject deleteProjectGroupRelationByIdList(JSONObject data);
	
	public JSONObject queryProjectGroupPriority(JSONObject data);
	
	public JSONObject addProjectGroupPriority(JSONObject data);
	
	public JSONObject deleteProjectGroupPriorityByIdList(JSONObject data);
	
	public JSONObject queryUnRelatedProject(JSONObject data);
	
	public JSONObject getAllUser(JSONObject data);
	
	public JSONObject getAllRole(JSONObject data);
	
	public JSONObject queryProjectRoleGroupPriority(JSONObject data);
	
	/**
	 * 根据项目群主键查询缺陷
	 * @param data
	 * @return
	 */
	public JSONObject queryProjectGroupBugByGroupId(JSONObject data);
	
	/**
	 * 根据项目id查询缺陷
	 * @param data
	 * @return
	 */
	public JSONObject queryProjectBugByProjectId(JSONObject data);
	
	/**
	 * 根据项目id查询状态
	 * @param data
	 * @return
	 */
	public JSONObject queryStatusByProjectId(JSONObject data);
	
	/**
	 * 根据项目id查询优先级
	 * @param data
	 * @return
	 */
	public JSONObject queryPriorityByProjectId(JSONObject data);
	
	/**
	 * 根据id查询过滤条件
	 * @param data
	 * @return
	 */
	public JSONObject queryProjectGroupFilterById(JSONObject data);
	
	/**
	 * Declares SQLException, so unlike the other methods here its callers must catch or rethrow a
	 * checked exception; fieldName is a plain String beside params.
	 */
	public JSONObject getNewBugField(JSONObject params,String fieldName) throws SQLException;
	
	/**
	 * 保存过滤条件
	 * @param params
	 * @return
	 */
	public JSONObject saveFilter(JSONObject params);
	
	/**
	 * 根据过滤条件查询缺陷
	 * @param params
	 * @return
	 */
	public JSONObject queryBugByFilter(JSONObject params);
	
	/**
	 * 删除过滤条件
	 * @param params
	 * @return
	 */
	public JSONObject deleteFilter(JSONObject params);
	
	/**
	 * Takes only a JSONObject; the group id it needs must be carried inside params.
	 */
	public JSONObject getAllCustomFieldBygroupId(JSONObject params);
	/**
	 * 缺陷列表导出
	 * @param fieldObject
	 * @param bugList
	 * @return
	 */
	public byte[] outBugExcel(JSONObject fieldObject,String bugList);
	/**
	 * 检测权限
	 * @param params
	 */
	public JSONObject checkProjectGroupPermissions(JSONObject params);
	
	/**
	 * Returns the permission result as a JSONObject, as checkProjectGroupPermissions does.
	 */
	public JSONObject checkReportPermissions(JSONObject params);
}
