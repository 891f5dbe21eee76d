/*
 * Custom-field service that reads and edits a project's custom field definitions through the
 * fields DAO and lists projects through the project DAO, returning net.sf.json objects. Read
 * methods copy each Fields bean into a flat JSON object and collect the objects under jsonArr.
 * Write methods return an info key of "success" or "failuer", and callers must match those exact
 * strings. The DAOs are fetched from their factories once when the service is created, and
 * openSession and closeSession supply Hibernate sessions for the DbConnection base.
 */
package com.lormeria.cbod.flex.service.impl;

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

public class CustomizeFieldsServiceImpl extends DbConnection implements ICustomizeFieldsService {

	/**
	 * The two DAOs come from two factories, DAOFactroy and FlexDAOFactory, and are shared by every
	 * method of this instance.
	 */
	private ICustomizeFieldsDao fieldsDao = DAOFactroy.getInstance().getFieldsDao();
	private IProjectDAO projectDAO=FlexDAOFactory.getInstance().getProjectDAO();
	
	/**
	 * Any exception, including a missing projectId, is printed and swallowed, which leaves an
	 * object without jsonArr. On success each row also includes visible_type and role, which
	 * getFieldsByProjectId leaves out.
	 */
	public JSONObject getAllFields(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		JSONArray fieldsArr = new JSONArray();

		try {
			Integer projectId = param.getInt("projectId");
			List<Fields> fieldsList = fieldsDao.getAllFields(projectId);

			JSONObject obj = null;
			Fields fields = null;

			for (int i = 0; i < fieldsList.size(); i++) {
				obj = new JSONObject();
				fields = fieldsList.get(i);
				obj.put("id", fields.getId());
				obj.put("name", fields.getName());
				obj.put("type", fields.getType());
				obj.put("possible_values", fields.getPossible_values());
				obj.put("default_value", fields.getDefault_value());
				// The output key is valid_regexp although the bean property is validator_regexp;
				// addFields and upFields read the same value from expression.
				obj.put("valid_regexp", fields.getValidator_regexp());
				obj.put("access_level_r", fields.getAccess_level_r());
				obj.put("access_level_rw", fields.getAccess_level_rw());
				obj.put("length_min", fields.getLength_min());
				obj.put("length_max", fields.getLength_max());
				obj.put("advanced", fields.getAdvanced());
				obj.put("require_report", fields.getRequire_report());
				obj.put("require_update", fields.getRequire_update());
				obj.put("display_report", fields.getDisplay_report());
				obj.put("display_update", fields.getDisplay_update());
				obj.put("require_resolved", fields.getRequire_resolved());
				obj.put("display_resolved", fields.getDisplay_resolved());
				obj.put("display_closed", fields.getDisplay_closed());
				obj.put("require_closed", fields.getRequire_closed());
				obj.put("visible_type", fields.getVisible_type());
				obj.put("role", fields.getRole());
				
				fieldsArr.add(obj);
			}
			returnObj.put("jsonArr", fieldsArr);
			return returnObj;

		} catch (Exception e) {
			System.out.println("get CustomizeFields by project");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Logs and rethrows SQLException, so getFieldsByProjectId passes the failure up rather than
	 * returning an empty result.
	 */
	public List<Fields> getFieldListByProjectId(int projectId,int accleve) throws SQLException{
		List<Fields> fieldsList =null;
		try {
			fieldsList = fieldsDao.getFieldsByProjectId(projectId, accleve);
		} catch (SQLException e) {
			System.out.println("get CustomizeFields by project");
			e.printStackTrace();
			throw e;
		}
		
		return fieldsList;
	}
	

	public void getBugCustomValue(List<Fields> list,int bugId,int projectId) throws SQLException{
		fieldsDao.getBugCustomValue(list, bugId, projectId);
	}
	
	/**
	 * role from the request is passed to the DAO as the access level. Unlike getAllFields there is
	 * no catch, so JSON and SQL errors propagate.
	 */
	public JSONObject getFieldsByProjectId(JSONObject paramObj) throws SQLException{
		JSONObject returnObj = new JSONObject();
		JSONArray fieldsArr = new JSONArray();
		int projectIdj = paramObj.getInt("projectId");
		int accleve = paramObj.getInt("role");
		
		List<Fields> fieldsList = getFieldListByProjectId(projectIdj, accleve);

		JSONObject obj = null;
		Fields fields = null;

		for (int i = 0; i < fieldsList.size(); i++) {
			obj = new JSONObject();
			fields = fieldsList.get(i);
			obj.put("id", fields.getId());
			obj.put("name", fields.getName());
			obj.put("type", fields.getType());
			obj.put("possible_values", fields.getPossible_values());
			obj.put("default_value", fields.getDefault_value());
			obj.put("valid_regexp", fields.getValidator_regexp());
			obj.put("access_level_r", fields.getAccess_level_r());
			obj.put("access_level_rw", fields.getAccess_level_rw());
			obj.put("length_min", fields.getLength_min());
			obj.put("length_max", fields.getLength_max());
			obj.put("advanced", fields.getAdvanced());
			obj.put("require_report", fields.getRequire_report());
			obj.put("require_update", fields.getRequire_update());
			obj.put("display_report", fields.getDisplay_report());
			obj.put("display_update", fields.getDisplay_update());
			obj.put("require_resolved", fields.getRequire_resolved());
			obj.put("display_resolved", fields.getDisplay_resolved());
			obj.put("display_closed", fields.getDisplay_closed());
			obj.put("require_closed", fields.getRequire_closed());
			
			fieldsArr.add(obj);
		}
		returnObj.put("jsonArr", fieldsArr);
		return returnObj;
	}

	/**
	 * Request keys differ from output keys: defaultValue, expression, minLength, maxLength and
	 * visibleType. A missing or non-numeric value makes json-lib throw, which is caught and
	 * reported as failuer. On success id holds what the DAO's addFields returns.
	 */
	public JSONObject addFields(JSONObject paramObj) throws SQLException{
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = paramObj.getInt("projectId");
			Fields fields = new Fields();

			fields.setName(paramObj.getString("name"));
			fields.setType(paramObj.getString("type"));
			fields.setDefault_value(paramObj.getString("defaultValue"));
			fields.setValidator_regexp(paramObj.getString("expression"));
			fields.setLength_min(paramObj.getInt("minLength"));
			fields.setLength_max(paramObj.getInt("maxLength"));
			fields.setVisible_type(paramObj.getInt("visibleType"));
			fields.setRole(paramObj.getInt("role"));
			
			returnObj.put("id",fieldsDao.addFields(fields, projectId)); 
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	public JSONObject addFieldsArr(JSONObject paramObj){
		JSONObject returnObj = new JSONObject();
		try {
			// Reads currentProjectId, not projectId, and hands the whole request object to the
			// DAO.
			Integer projectId = paramObj.getInt("currentProjectId");
			fieldsDao.addFieldsArr(paramObj,projectId); 
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Uses the same request keys as addFields plus id, and returns no id.
	 */
	public JSONObject upFields(JSONObject paramObj) throws SQLException{
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = paramObj.getInt("projectId");
			Fields fields = new Fields();

			fields.setId(paramObj.getInt("id"));
			fields.setName(paramObj.getString("name"));
			fields.setType(paramObj.getString("type"));
			fields.setDefault_value(paramObj.getString("defaultValue"));
			fields.setValidator_regexp(paramObj.getString("expression"));
			fields.setLength_min(paramObj.getInt("minLength"));
			fields.setLength_max(paramObj.getInt("maxLength"));
			fields.setVisible_type(paramObj.getInt("visibleType"));
			fields.setRole(paramObj.getInt("role"));

			fieldsDao.upFields(fields, projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Like relatedProject and delRelatedProject, passes the whole request to the DAO with
	 * projectId; every exception is caught and reported as failuer.
	 */
	public JSONObject delFields(JSONObject paramObj)throws SQLException{
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = paramObj.getInt("projectId");
			fieldsDao.delFields(paramObj,projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	public JSONObject getAllProject(Integer manager){
		JSONObject returnObj = new JSONObject();
		JSONArray projectArr = new JSONArray();
		try {
			// Asks for page 1 with a page size of 10000 for the given manager.
			List<ProjectTable> projectList = projectDAO.getAllProject(null, 1, 10000,-1, manager);
			
			JSONObject obj = null;
			ProjectTable project = null;
			
			for (int i = 0; i < projectList.size(); i++) {
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id",project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// enabled and status both come from getStatus, so they always match.
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description", project.getDescription());
				// createDate is put as a string formatted by StringUtil, not as a Date.
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
			returnObj.put("jsonArr", projectArr);
			return returnObj;

		} catch (Exception e) {
			// On error the stack trace is printed and an object without jsonArr is returned.
			e.printStackTrace();
		}
		return returnObj;
	}
	
	public JSONObject relatedProject(JSONObject relatedProject)throws SQLException{
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = relatedProject.getInt("projectId");
			fieldsDao.relatedProject(relatedProject,projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	
	public JSONObject delRelatedProject(JSONObject relatedProject)throws Exception{
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = relatedProject.getInt("projectId");
			fieldsDao.delRelatedProject(relatedProject,projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	@Override
	public void closeSession(Session session) {
		if (session!=null&&session.isOpen()){
			session.close();
		}
	}
}
