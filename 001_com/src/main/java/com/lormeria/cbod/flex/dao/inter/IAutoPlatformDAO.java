/*
 * Query methods for the automation platform that return lists of requirements by project and type,
 * components by test case within a project, and scenes for a set of component ids.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.SceneBean;

import java.sql.SQLException;
import java.util.List;

/**
 * queryScene takes a list of component ids, so scenes for several components come back in one
 * call.
 */
public interface IAutoPlatformDAO {
	/**
	 * 查询需求信息
	 * @return List<Requirement>
	 */
	public List<Requirement> queryRequirement(int projectId, int type) throws SQLException;
	/**
	 * 查询组件信息
	 * @return List<ComponentBean>
	 */
	public List<ComponentBean> queryComponent(Integer TestcaseID,Integer projectId) throws SQLException;

	/**
	 * 查询场景信息
	 * @param componentId
	 * @return
	 */
	public List<SceneBean> queryScene(List<Integer> componentId, int projectId) throws SQLException;
}
