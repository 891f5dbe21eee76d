/*
 * Declares storing a project's attribute values and updating them from a String-to-String map;
 * getAttValues returns nothing, so its results can only reach the caller through the list it is
 * given.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectAttribute;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 项目属性值数据访问接口
 */
public interface IProjectAttValueDao {

	public void addProjectValue(int projectId,List<String> values) throws SQLException;
	public void getAttValues(List<ProjectAttribute> list, Integer projectId) throws SQLException;
	public void updateValues(Map<String,String> attValueMap, Integer projectId) throws SQLException;
}
