/*
 * Declares project operations over json-lib types, covering projects, their users, roles,
 * categories, workflows and lookups by code. Because it extends IUserInfoDAO, every implementation
 * must also provide that interface's methods. Most methods take a JSONObject of request
 * parameters; a few creation and update methods take a ProjectTable mapping object with extra
 * flags, paths and ids.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import net.sf.json.JSONObject;

public interface ProjectService extends IUserInfoDAO{
	
	public JSONObject loadProject(JSONObject params);
	
	public JSONObject deleteProject(JSONObject params);
	
	public JSONObject updateProject(JSONObject params);
	
	public JSONObject addProject(JSONObject params);
	
	/**
	 * Takes a ProjectTable with a boolean flag, the request JSON, a file path and a url String;
	 * ModuleAddProjectNew has the same parameter list.
	 */
	public JSONObject addProjectNew(ProjectTable  projectTable,boolean flag,JSONObject params,String filePath,String url);
	
	public JSONObject ModuleAddProjectNew(ProjectTable  projectTable,boolean flag,JSONObject params,String filePath,String url);
	
	public JSONObject queryUserOfProject(JSONObject params,String type);

	public JSONObject loadRole(JSONObject params);
	
	public JSONObject add_users_proj(JSONObject params);
	
	public JSONObject updateUserRight(JSONObject params);
	
	public JSONObject delete_users_proj(JSONObject params);
	
	public JSONObject isBookMail(JSONObject params);
	
	public JSONObject queryAllCategory(JSONObject params);
	
	public JSONObject deleteCategory(JSONObject params);
	
	public JSONObject addCategory(JSONObject params);
	
	public JSONObject getWorkflowProject(JSONObject params);
	
	public JSONObject addWorkflowToProject(JSONObject params);
	
	public JSONObject queryProjectProcess(JSONObject params);

	 /**
	  * Takes a primitive int id, so callers cannot pass null here.
	  */
	 public JSONObject getAllUser(int id);
	 
	 /**
	  * Takes a ProjectTable, an Integer and the request JSON; the Integer may be null at the call
	  * site.
	  */
	 public JSONObject updateProjectNew(ProjectTable jts, Integer i, JSONObject params);
	 
	 /**
	  * Takes the JSON as a String rather than a JSONObject, so callers pass JSON text and parsing
	  * happens in the implementation.
	  */
	 public JSONObject searchProjectAtts(Integer projectModuleTypeProject, String json);
	 
	 /**
	  * Looks up by an Integer module type and a projectCode String, with no request JSON.
	  */
	 public JSONObject getCurrentProjectInfo(Integer projectModuleTypeProject, String projectCode);
	 public JSONObject  loadAllProject(JSONObject params);
	 /**
	  * 用于添加缺陷流程至其他项目
	  * @param params
	  * @return
	  */
	 public JSONObject addOtherProjectWorkflow(JSONObject params);
	 
	 public JSONObject queryUserInfo(JSONObject params);
	 
	 /**
	  * Lookup keyed by project code; the code must be carried inside params.
	  */
	 public JSONObject queryUserForProjectByProCode(JSONObject params);
	 
	 public JSONObject loadBugInfoByCode(JSONObject params);
	 
	 public JSONObject queryUserNotInCurrentProjectByCondition(JSONObject params);
	 
	 public JSONObject loadProject_state(JSONObject params);
	 
	 public JSONObject updateData(JSONObject params);
	 
	 public JSONObject updateDictData(JSONObject params);
}
