/*
 * Lists one level of a project's bug-category tree at a time. category returns the direct children
 * of parentId, each with a count of its own sub-categories, so a tree view can tell which nodes
 * can be expanded.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectCategoryTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * Bug 过滤条件: 项目分类树 (项目库的 project_category_table)
 */
public class FilterDAO extends UserInfoDAO implements IFilterDAO {

	/**
	 * 查询某父分类下的分类, childNo 为各分类的子分类数
	 */
	public List<ProjectCategoryTable> category(int projectId, int parentId) throws SQLException {
		String db = setDatabase(projectId);
		// The correlated subquery counts rows whose parent_id equals each returned category_id.
		// For example, a category with two sub-categories gets child_no 2, and a leaf gets 0.
		// Passing a parentId with no children gives an empty result.
		String sql = "select c.category_id, c.project_id, c.category, c.parent_id,"
				+ " (select count(*) from " + db + ".project_category_table s where s.parent_id = c.category_id) child_no"
				+ " from " + db + ".project_category_table c where c.project_id = ? and c.parent_id = ? order by c.category_id";
		List<ProjectCategoryTable> list = new ArrayList<ProjectCategoryTable>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			// Columns are read by position, so this order must match the select list above (id,
			// project, name, parent, child count).
			while (rset.next()) {
				ProjectCategoryTable pct = new ProjectCategoryTable();
				pct.setCategoryId(rset.getInt(1));
				pct.setProjectId(rset.getInt(2));
				pct.setCategory(rset.getString(3));
				pct.setParentId(rset.getInt(4));
				pct.setChildNo(rset.getInt(5));
				list.add(pct);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
}
