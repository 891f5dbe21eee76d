/*
 * Shared helpers for component DAOs: one maps a component row into a ComponentBean, and one reads
 * a component's constraint parameters on a connection the caller owns.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * function: 模块树协作功能接口
 */
public class ComponentShareDAO extends UserInfoDAO {
	Logger log = Logger.getLogger(ComponentShareDAO.class);

	/**
	 * 根据查询结果，封装ComponentBean object
	 * 
	 * @param rset
	 * @return
	 * @throws SQLException
	 */
	protected ComponentBean getComponentBean(ResultSet rset) throws SQLException {
		// Expects rset to be on a row already, from a query that selected every column read here;
		// this method does not call next.
		ComponentBean cb = new ComponentBean();
		cb.setPkId(rset.getInt("pk_id"));
		cb.setProjectId(rset.getInt("project_id"));
		cb.setRunnerId(rset.getInt("runnerid"));
		cb.setGroupName(rset.getString("groupname"));
		cb.setName(rset.getString("modulename"));
		cb.setDescription(rset.getString("description"));
		cb.setScriptName(rset.getString("scriptname"));
		cb.setDataName(rset.getString("dataname"));
		cb.setVersion(rset.getString("version"));
		cb.setCreateDate(rset.getString("created_date"));
		cb.setCreateUser(rset.getString("created_user"));
		cb.setParentId(rset.getInt("parent_id"));
		cb.setLevel(rset.getInt("level"));
		cb.setType(rset.getInt("type"));
		cb.setTier(rset.getString("tier"));
		return cb;
	}

	/**
	 * 获取模块的约束内容（参数）
	 * 
	 * @param com_pkId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> getScriptData(Integer com_pkId, Integer projectId, Connection conn) throws SQLException {
		// Returns an empty list, never null, when nothing matches.
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select pk_id ,target_field,paramValue,read_only_marking,description ".concat("from ")
					.concat(setDatabase(projectId.intValue())).concat(
							".tc_constraints_rule where project_Id = ? and fk_com_id = ? order by pk_id");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, com_pkId);
			rset = pstmt.executeQuery();
			String[] tmp = null;
			while (rset.next()) {
				// Rows whose target_field StringUtil.checkIsNull flags are skipped.
				if (StringUtil.checkIsNull(rset.getString("target_field")))
					continue;
				// Only slots 0 to 4 are filled: target field, value, read-only marking,
				// description, and pk_id as text. Slots 5 to 9 stay null.
				tmp = new String[10];
				tmp[0] = rset.getString("target_field");
				tmp[1] = rset.getString("paramValue");
				tmp[2] = rset.getString("read_only_marking");
				tmp[3] = rset.getString("description");
				tmp[4] = String.valueOf(rset.getInt("pk_id"));
				vc.add(tmp);
			}
		} finally {
			// The connection is passed as null so it stays open for the caller who supplied it.
			closeSession(rset, pstmt, null, null);
		}
		return vc;
	}

}
