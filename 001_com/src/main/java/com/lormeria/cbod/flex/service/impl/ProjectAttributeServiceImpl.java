/*
 * Manages project attribute definitions as JSON. List, add, update, delete and copy each go
 * through the attribute DAO with 0 as the second argument, and failures become flag false with a
 * localized errorInfo looked up by lang. Deletion first checks the relation DAO unless the caller
 * has confirmed, which gives a two-step delete. getAllProject flattens the project list into plain
 * JSON objects.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.service.inter.IProjectAttributeService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class ProjectAttributeServiceImpl extends CommanServiceImpl implements
		IProjectAttributeService {
	private IProjectAttributeDAO projectAttDao = FlexDAOFactory.getInstance().getProjectAttributeDao();
	private IProjectAttributeRelationDao attributeRelationDao = FlexDAOFactory.getInstance().getProjectAttRelationDao();
	private IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();
	@Override
	public JSONObject getAllProjectAttribute(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		try {
			List<ProjectAttribute> list = null;
			// The bean list is put as it is; json-lib converts it into a JSON array when it is
			// put.
			list = projectAttDao.getAllProjectAttribute(0);
			json.put("allProjectAtts", list);
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_searchyAttributeFails", lang));
			Log.info(e.getMessage());
		}
		return json;
	}

	@Override
	public JSONObject addProjectAtt(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		try {
			 ProjectAttribute pa = new ProjectAttribute();
			 pa.setName(param.getString("name"));
			 pa.setDefaultValue(param.getString("defaultValue"));
			 pa.setDescription(param.getString("description"));
			 pa.setType(param.getInt("type"));
			 projectAttDao.addPrjectAtt(pa, 0);
			 json.put("flag", true);
		} catch (Exception e) {
			Log.info(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_addAttributeFails", lang));
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject deleteProjectAtt(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		// id and sure are read outside the try, so a missing key throws to the caller.
		Integer id = param.getInt("id");
		String sure=param.getString("sure");
		try {
			// With "notsure" and a project still linked, the result is flag false plus exist true,
			// and nothing is deleted, so the caller can ask the user and resend with another
			// value. Any other value skips the check and deletes directly.
			if(sure.equals("notsure")){
				boolean b=attributeRelationDao.existProject(id, 0);
				if(b){
					json.put("flag", false);
					json.put("exist", true);
					return json;
				}
			}
			projectAttDao.deleteProjectAtt(id, 0);
			json.put("flag", true);
		} catch (SQLException e) {
			Log.debug(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
			json.put("exist", false);
			json.put("errorInfo", TCLang.getString("project_att_delAttributeFails", lang));
		}
		return json;
	}

	@Override
	public JSONObject updateProjectAtt(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		try {
			ProjectAttribute pa = new ProjectAttribute();
			pa.setId(param.getInt("id"));
			pa.setName(param.getString("name"));
			pa.setDefaultValue(param.getString("defaultValue"));
			pa.setDescription(param.getString("description"));
			pa.setType(param.getInt("type"));
			projectAttDao.updateProjectAtt(pa, 0);
			json.put("flag", true);
		} catch (Exception e) {
			Log.debug(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_modifyAttributeFails", lang));
		}
		return json;
	}

	@Override
	public JSONObject coyeProjectAttribute(JSONObject param, String lang) {
		JSONObject returnObj=new JSONObject();
		try {
			projectAttDao.coyeProjectAttribute(param, 0);
			// This method reports only through "info" and sets no flag.
			returnObj.put("info", "copy_success");
		} catch (Exception e) {
			returnObj.put("info", "copy_failure");
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject getAllProject(Integer manager) {
		JSONObject returnObj = new JSONObject();
		JSONArray projectArr = new JSONArray(); 
		try {
			// Fetches the projects for the given manager in a single call; the fixed arguments are
			// passed to the DAO unchanged.
			List<ProjectTable> projectList = projectDAO.getAllProject(null, 1, 10000, -1, manager);
			JSONObject obj = null;
			ProjectTable project = null;
			for (int i = 0; i < projectList.size(); i++) {
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// enabled carries the same status value as status.
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description", project.getDescription());
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
			returnObj.put("jsonArr", projectArr);
		} catch (Exception e) {
			// On failure the result has no jsonArr key at all, rather than an empty array.
			e.printStackTrace();
		} 
		return returnObj;
	}
}
