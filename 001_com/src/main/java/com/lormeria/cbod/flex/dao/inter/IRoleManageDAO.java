/*
 * Declares adding and deleting roles and bug states, switching a project's workflow, and checking
 * whether a project uses a workflow; addRole, addState and deleteRole return ints.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import java.util.List;

/**
 * 角色、Bug状态与工作流数据访问接口
 */
public interface IRoleManageDAO {

	public int addRole(String roleName,String desc) throws SQLException;
	public int addState(String name) throws SQLException;
	public int deleteRole(int roleId) throws SQLException;
	public boolean deleteState(List<Integer> stateIds) throws SQLException;
	public boolean changeProjectWorkflow(Integer projectId, Integer workflowId) throws SQLException;
	public boolean isWorkflowUsedByProject(Integer workflowId, Integer projectId) throws SQLException;
}
