/*
 * Serves the function-group (priority) screens of a project as JSON. Each public method reads ids
 * and fields from the request, calls the priority DAO, and reports success in "flag", with an
 * "errorInfo" text on failure. getFunArr builds the function-group list used by both the query and
 * the import paths, so both return groups in the same shape. Most methods set "flag" true first
 * and flip it only when the DAO signals a conflict or throws.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.service.inter.PriorityService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class PriorityServiceImpl extends CommanServiceImpl implements
		PriorityService {
	IPriorityDAO priorityDAO=FlexDAOFactory.getInstance().getPriorityDAO();


	@Override
	public JSONObject queryFunGoupByProjectId(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		int projectId=param.getInt("projectId");
		
		try {
			// roleList comes from the inherited helper. If any later step throws, the keys already
			// put stay in the result next to flag false.
			returnJson.put("roleList", queryForProjectPLMemos("user_table_access_level",projectId));
			returnJson.put("funArr", getFunArr(projectId));
			
			List<ApplicationTable> appList=priorityDAO.queryAllApplicationTable(projectId);
			JSONArray funArr=new JSONArray();
			if(appList!=null&&appList.size()>0){
				for(ApplicationTable value:appList){
					JSONObject json=new JSONObject();
					json.put("priorityNo", value.getPriorityNo());
					json.put("appName", value.getAppName());
					json.put("appDesc", value.getAppDesc());
					json.put("appLevel", value.getAppLevel());
					json.put("flag", value.getFlag());
					json.put("module", value.getBelongModule());
					funArr.add(json);
				}
			}
			returnJson.put("appList", funArr);
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Maps each PriorityTable row to a JSON group. A null or empty list yields an empty array,
	 * never null.
	 */
	private JSONArray getFunArr(int projectId) throws SQLException{
		List<PriorityTable> priorityTableList=priorityDAO.getRoleByProjectId(projectId);
		JSONArray funArr=new JSONArray();
		if(priorityTableList!=null&&priorityTableList.size()>0){
			for(PriorityTable value:priorityTableList){
				JSONObject json=new JSONObject();
				json.put("id", value.getPkid());
				json.put("name", value.getFunGroupName());
				json.put("role", value.getAccess_level());
				json.put("fieldString", value.getPriority_field());
				json.put("remark", value.getRemark());
				// Groups with a pkid below 6 are returned as not editable: pkid 5 gives enable
				// false, and pkid 6 gives enable true.
				if(value.getPkid()<6){
					json.put("enable", false);
				}else{
					json.put("enable", true);
				}
				funArr.add(json);
			}
			return funArr;
		}else{
			return funArr;
		}
	}

	@Override
	public JSONObject addPriority(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		int projectId=param.getInt("projectId");
		int roleId=param.getInt("roleId");
		String funName=param.getString("funName");
		// The request key is spelled "filedString", so callers must send the field under that
		// name.
		String fieldString=param.getString("filedString");
		try {
			int pkId=priorityDAO.addPriority(funName,fieldString,roleId,projectId);
			// The DAO returns 0 instead of a new key when the group name is taken. That case is
			// reported as a name conflict rather than as an exception.
			if(pkId==0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "name already exist!");
			}else{
				returnJson.put("pkId", pkId);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add priority fail!");
		}
		return returnJson;
	}

	@Override
	public JSONObject updatePriority(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		int projectId=param.getInt("projectId");
		int roleId=param.getInt("roleId");
		String funName=param.getString("funName");
		String fieldString=param.getString("filedString");
		int id=param.getInt("id");
		try {
			int pkId=priorityDAO.updatePriority(funName,id,fieldString, roleId,projectId);
			// As in addPriority, a 0 from the DAO means the name is already taken.
			if(pkId==0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "name already exist!");
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add priority fail!");
		}
		return returnJson;
	}

	@Override
	public JSONObject deleteSelectedFunGroup(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		// ids arrives as a JSON array string of objects with an id field; for example,
		// [{"id":7},{"id":9}] gives {7, 9}. Parsing happens outside the try, so malformed input
		// throws to the caller instead of setting flag false.
		JSONArray idsArr=JSONArray.fromObject(param.getString("ids"));
		int projectId=param.getInt("projectId");
		int ids[]=new int[idsArr.size()];
		for(int i=0;i<idsArr.size();i++){
			JSONObject json=idsArr.getJSONObject(i);
			ids[i]=json.getInt("id");
		}
		try {
			priorityDAO.deleteSelectedFunGroup(ids,projectId);
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete priority fail!");
		}
		return returnJson;
	}


	@Override
	public JSONObject importPriority(JSONObject param,String lang) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		String value=null;
		int projectId=param.getInt("projectId");
		try {
			String returnInfo=priorityDAO.importPriority(projectId);
			// A non-empty string from the DAO lists the functions that already exist, and it
			// replaces {0} in the localized message. Only an empty string counts as success, and
			// in that case the refreshed group list is returned.
			if(returnInfo.length()>0){
				returnJson.put("flag", false);
				value=TCLang.getString("priorityServiceImpl.functionExist", lang);
				String error=value.replace("{0}", returnInfo);
				returnJson.put("errorInfo", error);
			}else{
				returnJson.put("funArr", getFunArr(projectId));
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			value=TCLang.getString("priorityServiceImpl.importRoleFails", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}
	@Override
	public JSONObject updateButionSelected(JSONObject params) {
		JSONObject returnObj = new JSONObject();
		try {
			// Only SQLException is caught here, so a missing or non-numeric parameter throws to
			// the caller.
			priorityDAO.updateButionSelected(params.getString("butstr"),params.getInt("projectId"),params.getInt("groupId"));
			returnObj.put("flag", true);
			returnObj.put("info", "修改成功!");
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "修改失败!");
			e.printStackTrace();
		}
		return returnObj;
	}
}
