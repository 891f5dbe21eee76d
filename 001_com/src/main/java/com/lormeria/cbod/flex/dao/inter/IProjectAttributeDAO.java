/*
 * Declares create, update, delete and list operations for ProjectAttribute records, plus a copy
 * driven by a JSONObject; every write takes the acting user's id.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface IProjectAttributeDAO extends IUserInfoDAO {
	
	public List<ProjectAttribute> getAllProjectAttribute(Integer projectId) throws SQLException;
	public void addPrjectAtt(ProjectAttribute param, Integer userId) throws SQLException;
	public void updateProjectAtt(ProjectAttribute param, Integer userId) throws SQLException;
	public void deleteProjectAtt(Integer id, Integer userId) throws SQLException;
	public List<ProjectAttribute> getAllProjectAttributeById(Integer projectId) throws SQLException;
	/**
	 * Unlike the other methods, it answers with a JSONObject and declares the broad Exception
	 * rather than SQLException.
	 */
	public JSONObject coyeProjectAttribute(JSONObject json, Integer userId) throws Exception;
}
