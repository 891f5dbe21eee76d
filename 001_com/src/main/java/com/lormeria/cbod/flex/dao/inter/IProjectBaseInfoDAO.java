/*
 * Declares listing all projects and a removeNotExistDB step that is applied to such a list.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectTable;
import java.util.List;

/**
 * 项目基本信息数据访问接口
 */
public interface IProjectBaseInfoDAO {

	public List<ProjectTable> getAllProject();
	public void removeNotExistDB(List<ProjectTable> proList);
}
