/*
 * Declares two per-project progress summaries, requirement coverage and case information, each
 * returned as a JSONObject.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import net.sf.json.JSONObject;

/**
 * 项目进度数据访问接口
 */
public interface IProjectProcessDAO {

	public JSONObject getRequirementCover(int projectId) throws SQLException;
	public JSONObject getAllCaseInfo(int projectId) throws SQLException;
}
