/*
 * Declares data-pool operations that run on a Connection the caller supplies. Because every member
 * takes one, several calls can share a transaction that the caller opens and closes. The members
 * read the data a case used and the pool values for its bound columns. They also keep the links
 * between parameters and pool columns in step when a parameter is renamed, removed, added or set
 * by hand.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.DataPortBindingModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 数据池扩展操作：用例执行时使用的数据、参数与数据池列的关联
 */
public interface ITcDataportExtendDAO extends IUserInfoDAO {
	public JSONArray queryCaseUsedData(int projectId, int caseId, String runCaseId, Connection conn) throws SQLException;

	public List<List<String>> getCaseUsedDataPortValue(String caseId, int dpId, int projectId,
			List<DataPortBindingModel> columnList, Connection conn) throws SQLException;

	public void updateDataPortRelatedParam(String paramName, String oldName, int fkId, int type, int checkMode,
			int projectId, Connection conn) throws SQLException;

	public void deleteRelationByParam(String paramName, int fkId, int type, int checkMode, int projectId,
			Connection conn) throws SQLException;

	public void addParamDataPortRelation(List<DataPortBindingModel> dbmList, int projectId, Connection conn)
			throws SQLException;

	public void updateHandParamRelation(Map<String, String> dpMap, int projectId, int caseId, int type, int checkMode,
			Connection conn) throws SQLException;
}
