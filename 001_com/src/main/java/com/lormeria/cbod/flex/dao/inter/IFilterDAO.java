package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectCategoryTable;

import java.sql.SQLException;
import java.util.List;

/**
 * Bug 过滤条件 (项目分类) 数据访问接口
 */
public interface IFilterDAO {

	/** 查询项目下某父分类的子分类 */
	public List<ProjectCategoryTable> category(int projectId, int parentId) throws SQLException;
}
