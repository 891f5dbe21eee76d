/*
 * Declares the bug data access used as a bug moves through the workflow: saving submitted changes
 * with history, reading one bug of a project, and writing a history entry.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;

import java.sql.SQLException;

import net.sf.json.JSONObject;

/**
 * Bug 工作流流转时的 Bug 数据访问接口
 */
public interface IWorkFlowDAO {

	/** 保存提交时修改的 Bug 信息并记历史，返回修改后的 Bug */
	public BugTable saveModifyInfo(Integer bugId, Integer projectId, Integer targetActId, JSONObject param) throws SQLException;

	public BugTable getBugInfo(Integer bugId, Integer projectId) throws SQLException;

	public void saveHistory(BugTable bug, Integer projectId, int userId, String remark, String userName, Integer actId) throws SQLException;
}
