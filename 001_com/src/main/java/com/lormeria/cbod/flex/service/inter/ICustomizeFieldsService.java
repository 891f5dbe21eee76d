/*
 * Declares custom field operations for projects. Most exchange JSON objects, and two work on
 * Fields lists directly; several declare SQLException, so database errors reach the caller.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.FormBean.Fields;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;
import java.sql.SQLException;
import java.util.List;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Session;

/** 服务接口, 实现为 CustomizeFieldsServiceImpl */
public interface ICustomizeFieldsService {
	public JSONObject getAllFields(JSONObject param);
	/**
	 * Returns the project's fields as Fields beans for the given accleve value.
	 */
	public List<Fields> getFieldListByProjectId(int projectId,int accleve) throws SQLException;
	/**
	 * Returns nothing, so any bug-specific values can only reach the caller through the list
	 * passed in.
	 */
	public void getBugCustomValue(List<Fields> list,int bugId,int projectId) throws SQLException;
	public JSONObject getFieldsByProjectId(JSONObject paramObj) throws SQLException;
	public JSONObject addFields(JSONObject paramObj) throws SQLException;
	/**
	 * Unlike addFields, declares no checked exception.
	 */
	public JSONObject addFieldsArr(JSONObject paramObj);
	public JSONObject upFields(JSONObject paramObj) throws SQLException;
	public JSONObject delFields(JSONObject paramObj) throws SQLException;
	public JSONObject getAllProject(Integer manager);
	public JSONObject relatedProject(JSONObject relatedProject) throws SQLException;
	/**
	 * Declares the broad Exception, so callers must handle any checked exception, not only
	 * SQLException.
	 */
	public JSONObject delRelatedProject(JSONObject relatedProject) throws Exception;
}
