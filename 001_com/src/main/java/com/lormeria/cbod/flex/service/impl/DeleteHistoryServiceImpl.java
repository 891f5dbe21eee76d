/*
 * Pages through deletion history records for a project and returns them as JSON, together with a
 * total count and a success flag.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.DeleteHistory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;
import com.lormeria.cbod.flex.service.inter.DeleteHistoryService;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DeleteHistoryServiceImpl extends CommanServiceImpl implements DeleteHistoryService{
	
	private IDeleteHistoryDAO deleteHistoryDAO =DAOFactory.getInstance().getDeleteHistoryDAO();
	


	
	/**
	 * flag starts true and is cleared, with errorInfo set, when the DAO returns null or throws
	 * SQLException. num comes from a separate count query given the same map and projectId. lang
	 * is passed only to the page query.
	 */
	public JSONObject queryAll(Map map,JSONObject param,String lang) throws SQLException {
		JSONObject returnJson =new JSONObject();
		returnJson.put("flag", true);
		int projectId=param.getInt("projectId");
		int pageIndex  =param.getInt("pageIndex");
		int pageCount  =param.getInt("pageCount");
		try {
			List<DeleteHistory> testlist =deleteHistoryDAO.query(map, pageIndex, pageCount, lang, projectId);
			if(testlist==null){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "list is null");
			}
			returnJson.put("num", deleteHistoryDAO.queryCount(map,projectId));
			returnJson.put("testList", getInfoArray(testlist));
		} catch (SQLException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		
		return returnJson;
	}
	
	/**
	 * Private, so it does not replace the inherited PickListItem version; an empty list gives null
	 * rather than an empty array.
	 */
	private JSONArray getInfoArray(List<DeleteHistory> items) {
		JSONArray jsonArr = null;
		if(items.size()>0){
			jsonArr = new JSONArray();
			for (DeleteHistory item : items) {
				JSONObject json  =new JSONObject();
				json.put("username", item.getUsername());
				json.put("modelValue", item.getModelValue());
				json.put("createDate", item.getCreateDate());
				json.put("name",item.getName());
				json.put("projectName",item.getProjectName());
				jsonArr.add(json);
			}
			return jsonArr;
		}else{
			return jsonArr;
		}
	}

}
