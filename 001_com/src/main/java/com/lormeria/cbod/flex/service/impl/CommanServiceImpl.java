/*
 * Base service that turns pick-list, category, user and attribute data from DAOs and services into
 * net.sf.json objects for subclasses, and reads attribute values back out of request JSON. The
 * protected moduleType field is shared state: every attribute lookup forwards it, so the value a
 * subclass holds scopes those calls. Request-side helpers parse the "attribute" parameter, a JSON
 * array string of {id, value} entries, either into new AttriButeValue rows or onto existing
 * AttriButeProject objects. deleteFileList removes saved file directories from disk below a given
 * root.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.ProjectCategoryTable;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class CommanServiceImpl extends ReadExcelCommanServiceImpl {

	/**
	 * Starts null and is passed unchanged to getAttributeByProjectId,
	 * getAttributeModuleByProjectId and the DAO's getAttributeValueById.
	 */
	protected Integer moduleType = null;
	PickListDAO	pickDao=new PickListDAO();
	
	protected JSONArray queryForAdminPLMemos(String desc) {
		List<PickListItem> items = pickDao.queryForAdminPLMemos(desc);
		return getInfoArray(items);
	}
	
	protected JSONArray queryForProjectPLMemos(String desc,Integer projectId) {
		List<PickListItem> items = pickDao.queryForProjectPLMemos(desc, projectId);
		return getInfoArray(items);
	}
	
	public JSONObject queryUserInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONArray userArr =new JSONArray();
		// Each row is read as a Map; a missing userid, username or accesslevel value makes
		// toString throw and ends the whole call.
		List userList  =PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
		for (Object object : userList) {
			Map mapObj  = (Map)object;
			JSONObject jsonObj  = new JSONObject();
			jsonObj.put("userid",mapObj.get("userid").toString());
			jsonObj.put("username",mapObj.get("username").toString());
			jsonObj.put("accesslevel",mapObj.get("accesslevel").toString());
			userArr.add(jsonObj);
		}
		returnObj.put("userArr",userArr);
		return returnObj;
	}
	
	/**
	 * Maps value to id, desc to label and display to desc, so the desc key holds the display text.
	 * An empty list yields null, not an empty array, so callers must handle null.
	 */
	private JSONArray getInfoArray(List<PickListItem> items) {
		JSONArray jsonArr = null;
		if(items.size()>0){
			jsonArr = new JSONArray();
			for (PickListItem item : items) {
				JSONObject json = new JSONObject();
				json.put("id", item.getValue());
				json.put("label", item.getDesc());
				json.put("desc", item.getDisplay());
				jsonArr.add(json);
			}
			return jsonArr;
		}else{
			return jsonArr;
		}
	}
	
	/**
	 * Follows the same null-for-empty rule as getInfoArray, and a null list also yields null; each
	 * entry carries parentId and childNo beside id and label.
	 */
	protected JSONArray getCategoryArray(List<ProjectCategoryTable> items) {
		JSONArray jsonArr = null;
		if(items!=null&&items.size()>0){
			jsonArr = new JSONArray();
			for (ProjectCategoryTable item : items) {
				JSONObject json = new JSONObject();
				json.put("id", item.getCategoryId());
				json.put("label", item.getCategory());
				json.put("parentId", item.getParentId());
				json.put("childNo", item.getChildNo());
				jsonArr.add(json);
			}
			return jsonArr;
		}else{
			return jsonArr;
		}
	}
	

	protected JSONObject getAttributeByProjectId(JSONObject param){
		AttributeService attributeService=ServiceFactory.getInstance().getAttributeService();
		int projectId=param.getInt("projectId");
		JSONObject returnJson=attributeService.getAttributeByProjectId(projectId,moduleType);
		return returnJson;
	}
	
	protected JSONObject getAttributeModuleByProjectId(JSONObject param){
		AttributeService attributeService=ServiceFactory.getInstance().getAttributeService();
		int projectId=param.getInt("projectId");
		JSONObject returnJson=attributeService.getAttributeModuleByProjectId(projectId,moduleType);
		return returnJson;
	}
	
	/**
	 * Gives an empty array when the DAO list is empty; exceptions reach the caller.
	 */
	protected JSONArray getAttributeValueById(int moduleId,int projectId) throws Exception{
		JSONArray jsonArr = new JSONArray();
		try {
			IAttributeDAO attributeDAO=FlexDAOFactory.getInstance().getAttributeDAO();
			List<AttriButeValue> list=attributeDAO.getAttributeValueById(moduleId,moduleType,projectId);
			for (AttriButeValue abv : list) {
				JSONObject json=new JSONObject();
				json.put("id", abv.getAttributeId());
				json.put("value", abv.getAbValue());
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception ex) {
			throw ex;
		}
		
	}
	
	/**
	 * savePath is joined to path with plain concat, so a separator must already be at the end of
	 * path or the start of savePath. Entries with fileType 0 are skipped. Only one level of
	 * children is deleted before the directory itself, File.delete results are ignored, and false
	 * is returned whatever happened.
	 */
	protected boolean deleteFileList(String path, List<FileManage> files){
		for (FileManage file : files) {
			if(file.getFileType()==0){
				continue;
			}else{
				String filePath=path.concat(file.getSavePath());
				Log.info(filePath);
				File tmpfile=new File(filePath);
				if(tmpfile.exists()){
					File[] childrenFile=tmpfile.listFiles();
					if(childrenFile!=null&&childrenFile.length>0){
						for(int i=0;i<childrenFile.length;i++){
							childrenFile[i].delete();
						}
					}
					tmpfile.delete();
				}
			}
		}
		return false;
	}
	
	/**
	 * Unlike getAttributeValueFromRequest there is no guard here: a missing projectId or attribute
	 * key makes json-lib throw. Every row gets moduleId 0.
	 */
	protected List<AttriButeValue> getAttributeFromRequest(JSONObject param){
		List<AttriButeValue> attributeList=new ArrayList<AttriButeValue>();
		int projectId=param.getInt("projectId");
		JSONArray attributeArr=JSONArray.fromObject(param.getString("attribute"));
		for(int i=0;i<attributeArr.size();i++){
			JSONObject json=attributeArr.getJSONObject(i);
			AttriButeValue abv =new AttriButeValue();
			abv.setAttributeId(json.getInt("id"));
			abv.setAbValue(json.getString("value"));
			abv.setProjectId(projectId);
			abv.setModuleId(0);
			attributeList.add(abv);
		}
		return attributeList;
	}
	
	/**
	 * Returns without change when the map is null or attribute is missing or empty. For each
	 * request entry, the first map value whose columIndex equals its id gets the value; e.g.
	 * [{"id":3,"value":"x"}] sets x on the entry with columIndex 3, and ids with no match are
	 * ignored.
	 */
	protected void getAttributeValueFromRequest(JSONObject param,Map<Integer,AttriButeProject> attributeMap){
		if((attributeMap==null)||(param.get("attribute")==null)||(param.getString("attribute").equals(""))){
			return;
		}
		JSONArray attributeArr=JSONArray.fromObject(param.getString("attribute"));
		for(int i=0;i<attributeArr.size();i++){
			JSONObject json=attributeArr.getJSONObject(i);
			Iterator<Map.Entry<Integer,AttriButeProject>> iter = attributeMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer,AttriButeProject> entry = iter.next();
				AttriButeProject ap=entry.getValue();
				if(ap.getColumIndex()==json.getInt("id")){
					ap.setValue(json.getString("value"));
					break;
				}
			}
		}
		return ;
	}
}
