/*
 * Declares data-access operations for attribute definitions (AttriButeTable), their links to
 * projects (AttriButeProject) and their values (AttriButeValue), and inherits the members of
 * IUserInfoDAO; several write operations also take the acting user's id.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface IAttributeDAO extends IUserInfoDAO {
	public List<AttriButeTable> getAllAttribute(int projectId) throws SQLException;
	public Integer addAttribute(AttriButeTable attribute, Integer userId) throws SQLException;
	public JSONObject copyAttribute(JSONObject json, Integer userId) throws SQLException;
	/**
	 * Takes an array of ids, so several attributes can be removed in one call.
	 */
	public Integer deleteAttribute(Integer[] Id, Integer userId) throws SQLException;
	/**
	 * Array form of the project link; unlike the List<AttriButeProject> overload on the next line,
	 * it declares no SQLException.
	 */
	public Integer addAttributeToProj(Integer[] projectIds, Integer[] attIds);
	public Integer addAttributeToProj(List<AttriButeProject> pas) throws SQLException;
	public List<AttriButeProject> getAllProjectAttribute(Integer projectId) throws SQLException;
	public boolean deleteProjectAttribute(List<AttriButeProject> pas, Integer userId) throws SQLException;
	public List<AttriButeTable> getAllAttribute(int projectId, int menuGroup) throws SQLException;
	/**
	 * Takes the same projectId and menuGroup pair as the overload above but returns raw Object[]
	 * rows instead of mapped AttriButeTable entities.
	 */
	public List<Object[]> getAllAttributeForModule(int projectId, int menuGroup) throws SQLException;
	public List<AttriButeValue> getAttributeValueById(int id, int projectId, int menuGroup);
	public boolean isAttributeNameExist(AttriButeTable table, Integer projectId) throws SQLException;
	public boolean savePrjectAttributeSeq(List<AttriButeProject> pas, Integer userId) throws SQLException;
}
