/*
 * Declares a project's function-permission operations: reading roles and applications, adding,
 * updating and deleting function groups, importing permissions, and loading and saving button
 * selections.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONArray;

/**
 * 功能权限 (priority_table) 数据访问接口
 */
public interface IPriorityDAO {

	public List<PriorityTable> getRoleByProjectId(int projectId) throws SQLException;
	public List<ApplicationTable> queryAllApplicationTable(Integer projectId) throws SQLException;
	/**
	 * Unlike most members here, declares no SQLException, so callers learn its outcome only
	 * through the int it returns.
	 */
	public int addPriority(String funName,String fieldString,int roleId,int projectId);
	public int updatePriority(String funName, int id, String fieldString, int roleId, int projectId) throws SQLException;
	public boolean deleteSelectedFunGroup(int[] pkId, int projectId) throws SQLException;
	public String importPriority(int projectId) throws SQLException;
	public Map<Integer, JSONArray> loadBution();
	public void updateButionSelected(String butStr, int projectId, int groupId) throws SQLException;
}
