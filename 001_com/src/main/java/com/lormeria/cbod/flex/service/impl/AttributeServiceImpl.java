/*
 * Manages custom attribute definitions and their links to projects, and shapes DAO results into
 * flat lists or two-level JSON trees for the client. getAllAttribute groups attributes under
 * module-type parents, and getAllProjectAttribute groups project links under project parents. Both
 * trees start a new parent whenever the grouping key changes from one row to the next. Write
 * methods parse JSON arrays passed as strings into entities and hand them to the DAO in one call.
 * Most methods reply with a "flag" and, on a caught exception, an "errorInfo" key instead of
 * throwing.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.ProjectTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.util.Logger;
import org.jfree.util.Log;

public class AttributeServiceImpl extends CommanServiceImpl implements AttributeService {

	/**
	 * Both DAOs are fetched once per instance from the shared factory.
	 */
	private IAttributeDAO attributeDAO= FlexDAOFactory.getInstance().getAttributeDAO();
	private IProjectDAO projectDAO= FlexDAOFactory.getInstance().getProjectDAO();
	Logger log = Logger.getLogger(AttributeServiceImpl.class);

	public JSONObject getAllAttribute(JSONObject param){
	    JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    // This read sits outside the try, so a missing or non-numeric projectId throws out of the
	    // method instead of producing errorInfo.
	    Integer projectId=param.getInt("projectId");
	    try {
			// The tree builder groups runs of consecutive equal moduleType, so all attributes of
			// one type share one parent only if the DAO returns them next to each other.
			List<AttriButeTable> list=attributeDAO.getAllAttribute(projectId.intValue());
			getModuleAttributeList(list,returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}

	/**
	 * 根据projectid，moduletype 得到对应的阐述
	 * @param projectId
	 * @param moduleType
	 * @return
	 */
	public JSONObject getAttributeByProjectId(int projectId,int moduleType){
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
			List<AttriButeTable> list=attributeDAO.getAllAttribute(projectId, moduleType);
			getAttributeList(list,returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}
	
	private void getAttributeList(List<AttriButeTable> list,
			JSONObject returnJson) {
		JSONArray jsonArr=new JSONArray();
		// When the DAO returns null, "returnInfo" is never set, whereas getAttributeListForModule
		// always sets an empty array.
		if(list!=null){
			for(AttriButeTable attrib:list){
				JSONObject json=new JSONObject();
				json.put("id", attrib.getId());
				json.put("moduleType", attrib.getModuleType());
				json.put("abName", attrib.getAbName());
				json.put("abDesc", attrib.getAbDesc());
				json.put("showType", attrib.getShowType());
				json.put("defaultValue", attrib.getDefaultValue());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr);
		}
	}

	/**
	 * 根据projectid，moduletype 得到对应的阐述
	 * @param projectId
	 * @param moduleType
	 * @return
	 */
	public JSONObject getAttributeModuleByProjectId(int projectId,int moduleType){
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
			List<Object[]> list=attributeDAO.getAllAttributeForModule(projectId, moduleType);
			getAttributeListForModule(list,returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}

	private void getAttributeListForModule(List<Object[]> list,
			JSONObject returnJson) {
		JSONArray jsonArr=new JSONArray();
		if(list!=null){
			// Each row holds id, moduleType, abName, showType and defaultValue at indexes 0 to 4;
			// the row has no description, so abDesc is sent empty.
			for(Object[] ob:list){
				JSONObject json=new JSONObject();
				json.put("id", ob[0]);
				json.put("moduleType", ob[1]);
				json.put("abName", ob[2]);
				json.put("abDesc", "");
				json.put("showType", ob[3]);
				json.put("defaultValue", ob[4]);
				jsonArr.add(json);
			}}
		returnJson.put("returnInfo", jsonArr);
	}

	private void getModuleAttributeList(List<AttriButeTable> list,
			JSONObject returnJson) {
		JSONArray jsonArr=new JSONArray();
		if(list!=null){
			// A value of 0 means no group is open yet, and a 0 from a row always opens a new
			// group. For example, types [1,1,2] give parent 1 with two children, then parent 2
			// with one; two adjacent type-0 rows give two separate groups.
			int moduleType=0;
			JSONObject parentJson=null;
			JSONArray childArr=null;
			for(AttriButeTable attrib:list){
				if(moduleType==0 || moduleType!=attrib.getModuleType()){//其中一个为0时为不相同
					// Closes the previous group before opening the next; on the first row childArr
					// is still null, so nothing is added.
					if(childArr!=null){
						parentJson.put("children", childArr);
						jsonArr.add(parentJson);
					}
					moduleType=attrib.getModuleType();
					parentJson=new JSONObject();
					parentJson.put("moduleType", moduleType);
					childArr=new JSONArray();
				}
				JSONObject json=new JSONObject();
				json.put("id", attrib.getId());
				json.put("abName", attrib.getAbName());
				json.put("moduleType", attrib.getModuleType());
				json.put("abDesc", attrib.getAbDesc());
				json.put("showType", attrib.getShowType());
				json.put("defaultValue", attrib.getDefaultValue());
				// The order shown to the client comes from the attribute's default1 field.
				json.put("orderId", attrib.getDefault1());
				json.put("visibleType", attrib.getVisibleType());
				json.put("selected", "false");
				childArr.add(json);
			}
			// Flushes the last open group; for an empty list childArr is still null and
			// "returnInfo" becomes an empty array.
			if(childArr!=null && childArr.size()>0){
				parentJson.put("children",childArr);
				jsonArr.add(parentJson);
			}
			returnJson.put("returnInfo", jsonArr);
		}
	}

	public JSONObject deleteAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
	    	Integer projectId=param.getInt("projectId");
			// "ids" is a JSON string of objects, for example [{"id":3},{"id":5}], which yields the
			// array {3,5}.
			JSONArray idsArr=JSONArray.fromObject(param.getString("ids"));
			Integer[] ids=new Integer[idsArr.size()];
			for(int i=0;i<idsArr.size();i++){
				JSONObject json=idsArr.getJSONObject(i);
				ids[i]=json.getInt("id");
			}
			int flag=this.attributeDAO.deleteAttribute(ids,projectId);
			// A DAO result of 0 is reported as the attribute already being in use; any other value
			// counts as success.
			if(flag==0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "Attribute_has_allready_used");
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_Attribute_fail");
		}
		return returnJson;
	}

	public JSONObject addAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
	    	String abName=param.getString("abName");
	    	String abDesc=param.getString("abDesc");
	    	int moduleType=param.getInt("moduleType");
	    	int showType=param.getInt("showType");
	    	int visibleType=param.getInt("visibleType");
	    	String defaultValue=param.getString("defaultValue");
	    	// The id tells a new attribute (id <= 0) from an existing one. With id 0 and a taken
	    	// name the reply is attributeName_exist; with id 7 the DAO's addAttribute is called
	    	// even if the name exists.
	    	int id=param.getInt("id");
	    	Integer projectId=param.getInt("projectId");
	    	AttriButeTable attrib=new AttriButeTable();
	    	attrib.setAbName(abName);
	    	attrib.setAbDesc(abDesc);
	    	attrib.setModuleType(moduleType);
	    	attrib.setShowType(showType);
	    	attrib.setDefaultValue(defaultValue);
	    	attrib.setId(id);
	    	attrib.setVisibleType(visibleType);
			boolean flag=attributeDAO.isAttributeNameExist(attrib,projectId);
			if(flag && id<=0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "attributeName_exist");
			}else{
				int pkId=attributeDAO.addAttribute(attrib,projectId);
				returnJson.put("id", pkId);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "addAttribute_fail");
		}
		return returnJson;
	}
	
	public JSONObject copyAttribute(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			int projectId = param.getInt("currentProjectId");
			// The whole request goes to the DAO; only the target project comes from
			// "currentProjectId".
			attributeDAO.copyAttribute(param, projectId);
			returnObj.put("errorInfo", "attribute_copy_success");
		} catch (Exception e) {
			returnObj.put("errorInfo", "attribute_copy_fail");
			e.printStackTrace();
		}
		return returnObj;
	}

	public JSONObject addAttributeToProj(JSONObject param) {
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
			// Builds every project and attribute pair: 2 projects and 3 attributes give 6 links.
			// Each link's orderId is the attribute's position 0 to 2 and its column index is 0.
			JSONArray attributeIdsArr=JSONArray.fromObject(param.getString("attributeIds"));
			JSONArray projIdsArr=JSONArray.fromObject(param.getString("projIds"));
			List<AttriButeProject> list=new ArrayList<AttriButeProject>();
			for(int i=0;i<projIdsArr.size();i++){
				JSONObject json=projIdsArr.getJSONObject(i);
				for(int j=0;j<attributeIdsArr.size();j++){
					JSONObject attributeJson=attributeIdsArr.getJSONObject(j);
					AttriButeProject ap=new AttriButeProject();
					ap.setProjectId(json.getInt("id"));
					ap.setAttributeId(attributeJson.getInt("id"));
					ap.setModuleType(attributeJson.getInt("moduleType"));
					ap.setOrderId(j);
					ap.setColumIndex(0);
					list.add(ap);
				}
			}
			this.attributeDAO.addAttributeToProj(list);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "addAttributeToProj_fail");
		}
		return returnJson;		
	}

	public JSONObject getAllProjectAttribute(JSONObject param,Integer manager) {
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
	    	Integer  projectId1=param.getInt("projectId");
	    	List<AttriButeProject> attriPList=this.attributeDAO.getAllProjectAttribute(projectId1);
	    	JSONArray jsonArr=new JSONArray();
	    	if(attriPList!=null){
	    		// Projects and attributes are loaded once into maps keyed by id, so each link
	    		// below needs only map lookups.
	    		Map<Integer,ProjectTable> projectMap=new HashMap<Integer,ProjectTable>();
		    	List<ProjectTable> projectList=this.projectDAO.getAllProject(null, 0, 1000,-1 ,manager);
		    	if(projectList!=null){
		    		for(ProjectTable pt:projectList){
		    			projectMap.put(pt.getId(), pt);
		    		}
		    	}
		    	Map<Integer,AttriButeTable> attribteMap=new HashMap<Integer,AttriButeTable>();
		    	// Only attributes of the request's project are mapped; a link whose attribute or
		    	// project id is absent yields null, the loop throws, and the reply gets
		    	// getAttributeToProj_fail.
		    	List<AttriButeTable> abtlist=this.attributeDAO.getAllAttribute(projectId1.intValue());
		    	if(abtlist!=null){
		    		for(AttriButeTable at:abtlist){
		    			attribteMap.put(at.getId(), at);
		    		}
		    	}
		    	JSONObject parentJson=null;
		    	JSONArray childArr=null;
		    	// A value of -1 means no group is open. A change of project id closes the current
		    	// parent, labelled with that project's id and name, and opens a new one, so links
		    	// must arrive ordered by project to avoid split groups.
		    	int projectId=-1;
		    	for(AttriButeProject ap:attriPList){
		    		if(projectId==-1){
		    			parentJson=new JSONObject();
		    			childArr=new JSONArray();
		    			projectId=ap.getProjectId();
		    		}else if(projectId!=ap.getProjectId()){
		    			ProjectTable pt=projectMap.get(projectId);
		    			parentJson.put("id", pt.getId());
		    			parentJson.put("abName", pt.getName());		    			
		    			parentJson.put("children", childArr);
		    			jsonArr.add(parentJson);
		    			parentJson=new JSONObject();
		    			childArr=new JSONArray();
		    			projectId=ap.getProjectId();
		    		}
		    		AttriButeTable attrib=attribteMap.get(ap.getAttributeId());
		    		JSONObject chidJson=new JSONObject();
		    		chidJson.put("id", attrib.getId());
		    		chidJson.put("moduleType", attrib.getModuleType());
		    		chidJson.put("abName", attrib.getAbName());
		    		chidJson.put("abDesc", attrib.getAbDesc());
		    		chidJson.put("showType", attrib.getShowType());
		    		chidJson.put("defaultValue", attrib.getDefaultValue());
		    		chidJson.put("orderId", ap.getOrderId());
		    		childArr.add(chidJson);
		    	}
		    	
		    	// parentJson is null only when the link list is empty; otherwise the last group
		    	// still needs adding here.
		    	if(parentJson!=null){
		    		ProjectTable pt=projectMap.get(projectId);
	    			parentJson.put("id", pt.getId());
	    			parentJson.put("abName", pt.getName());		    			
	    			parentJson.put("children", childArr);
	    			jsonArr.add(parentJson);
		    	}
	    	}
	    	returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "getAttributeToProj_fail");
		}
		return returnJson;
	}

	public JSONObject deleteProjectAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
			List<AttriButeProject> list=new ArrayList<AttriButeProject>();
	    	JSONArray idsArr=JSONArray.fromObject(param.getString("ids"));
	    	Integer projectId=param.getInt("projectId");
	    	for(int i=0;i<idsArr.size();i++){
	    		JSONObject json=idsArr.getJSONObject(i);
	    		AttriButeProject abp=new AttriButeProject();
	    		abp.setAttributeId(json.getInt("id"));
	    		// Each link takes its project from its own item, while the request's projectId is
	    		// passed to the DAO separately.
	    		abp.setProjectId(json.getInt("projectId"));
	    		list.add(abp);
	    	}
	    	this.attributeDAO.deleteProjectAttribute(list,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "deleteAttributeToProj_fail");
		}
		return returnJson;
	}

	public JSONObject savePrjectAttributeSeq(JSONObject param) {
		JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", true);
	    try {
	    	List<AttriButeProject> list=new ArrayList<AttriButeProject>();
	    	JSONArray detail=JSONArray.fromObject(param.getString("detail"));
	    	Integer projectId=param.getInt("projectId");
	    	for(int i=0;i<detail.size();i++){
	    		JSONObject json=detail.getJSONObject(i);
	    		// Each child becomes a link that inherits its group's projectId and moduleType and
	    		// keeps its own attributeId and orderId.
	    		JSONArray childArr=json.getJSONArray("children");
	    		for(int j=0;j<childArr.size();j++){
	    			JSONObject childJson=childArr.getJSONObject(j);
	    			AttriButeProject abp=new AttriButeProject();
	    			abp.setAttributeId(childJson.getInt("attributeId"));
	    			abp.setProjectId(json.getInt("projectId"));
	    			abp.setModuleType(json.getInt("moduleType"));
	    			abp.setOrderId(childJson.getInt("orderId"));
	    			list.add(abp);
	    		}
	    	}
	    	this.attributeDAO.savePrjectAttributeSeq(list,projectId);
	    } catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "saveAttributeReq_fail");
		}
	    	return returnJson;
	}

	public JSONObject getAllProject( Integer manager) {
		JSONObject returnObj = new JSONObject();
	    JSONArray projectArr = new JSONArray();
	    try {
	    	// This method sets no flag; if anything throws before "jsonArr" is put, the caller
	    	// receives an empty object.
	    	List<ProjectTable> projectList=projectDAO.getAllProject(null, 0, 10000,-1,manager);
			JSONObject obj = null;
			ProjectTable project = null;
			for (int i = 0; i < projectList.size(); i++) {
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// Both "status" and "enabled" carry the project's status value.
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min",project.getAccessMin());
				obj.put("description", project.getDescription());
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
	    	returnObj.put("jsonArr",projectArr);	
	    	return returnObj;	
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    	return returnObj;	
	}

}
