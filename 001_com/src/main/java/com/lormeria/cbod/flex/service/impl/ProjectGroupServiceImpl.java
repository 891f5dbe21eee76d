/*
 * Serves JSON requests for project groups: creating, editing and deleting groups, linking projects
 * to them, per-module access entries for roles and users, saved bug filters, and bug, status,
 * priority and custom-field queries across a group's projects. Most public methods follow one
 * pattern: read keys from the incoming JSONObject, call the project-group DAO, copy entity getters
 * into JSON objects, and answer with "flag" true, or false when an exception is caught and
 * printed. Comma-separated id strings are split and parsed into integer lists before they reach
 * the DAO. The Excel export runs from outBugExcel to createBugExcel, which takes bugs from
 * getBugListForOut and writes the header and rows through getHSSFRowValueJXL and createCellJXL
 * into a temporary .xls in the caller's "path". outBugExcel then reads that file into bytes and
 * deletes it.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectGroup;
import com.hibernate.mapping.ProjectGroupPriority;
import com.hibernate.mapping.ProjectGroupRelation;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.db2.impl.CustomizeFieldsDaoImpl;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectGroupDAO;
import com.lormeria.cbod.flex.service.inter.ProjectGroupService;
import com.lormeria.webservice.bean.BugTableBean;
import com.norvono.dbi.PickListItem;
import com.norvono.webteller.appbean.UUIDHexGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;
import org.rennotra.engine.Engine;
import org.rennotra.model.Status;
import org.rennotra.model.Workflow;

public class ProjectGroupServiceImpl implements ProjectGroupService {
	/**
	 * The group DAO backs nearly every call here; it is taken from the factory singleton when the
	 * service is constructed and reused by every call.
	 */
	IProjectGroupDAO proGroupDAO = FlexDAOFactory.getInstance()
			.getProjectGroupDAO();
	IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();
	/**
	 * Used only by getNewBugField, to load the default bug fields for one project.
	 */
	ICustomizeFieldsDao customizeFieDAO = new CustomizeFieldsDaoImpl();

	/**
	 * Cache from status id to status name for one workflow; getBaseInfo fills it on first use and
	 * never reloads it afterwards.
	 */
	private HashMap<Integer, String> map_actIdToName = new HashMap<Integer, String>();
	/**
	 * bugView and accountDAO serve the Excel export: code-to-label maps, the user map and bug
	 * history.
	 */
	private IBugViewDAO bugView = BugDAOFactory.getInstance().getBugViewDAO();
	private IAccountDAO accountDAO = BugDAOFactory.getInstance()
			.getAccountDAO();

	/**
	 * 查询所有项目组信息
	 */
	@Override
	public JSONObject queryAllGroup(JSONObject param) {
		// The flag is set to true up front and overwritten with false in the catch, so any failure
		// below, including a missing key in param, gives flag false with whatever fields were
		// already put.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONObject json = null;
			JSONArray jsonArr = new JSONArray();

			int pageIndex = param.getInt("pageIndex");// 当前页
			int pageCount = param.getInt("pageCount");// 每页多少条记录

			// The DAO does the paging; a null list is treated like an empty page.
			List<ProjectGroup> groupList = proGroupDAO.queryAllGroup(pageIndex,
					pageCount);
			if (groupList != null) {
				for (ProjectGroup group : groupList) {
					json = new JSONObject();
					json.put("name", group.getName());
					json.put("id", group.getId());
					json.put("description", group.getDescription());
					json.put("createDate", group.getCreateDate());
					json.put("creator", group.getCreator());
					// The output key keeps the spelling "defalut_time", which addProGroup and
					// updateProGroup also read, so clients use that spelling in both directions.
					json.put("defalut_time", group.getDefault_time());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
			// The count is a separate query over all groups, not the size of this page, so the
			// client can work out the number of pages.
			returnJson.put("count", proGroupDAO.queryAllGroupCount());
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 *新增项目组
	 */
	@Override
	public JSONObject addProGroup(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// The default time arrives as a string under "defalut_time"; a non-numeric value
			// throws NumberFormatException and the method answers flag false without saving.
			int default_time = Integer.valueOf(jsonParam
					.getString("defalut_time"));
			ProjectGroup group = new ProjectGroup();
			group.setName(jsonParam.getString("name"));
			group.setDescription(jsonParam.getString("description"));
			group.setDefault_time(default_time);
			group.setCreator(jsonParam.getString("userName"));
			proGroupDAO.addProGroup(group);
			// createDate and id are read back from the same object after the insert, so they carry
			// whatever the DAO set on it during addProGroup.
			returnJson.put("createDate", group.getCreateDate());
			returnJson.put("id", group.getId());
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 修改项目组
	 */
	@Override
	public JSONObject updateProGroup(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int default_time = Integer.valueOf(jsonParam
					.getString("defalut_time"));
			// Only name, description, default time and id are set; the creator is not sent to the
			// DAO on update.
			ProjectGroup group = new ProjectGroup();
			group.setName(jsonParam.getString("name"));
			group.setDescription(jsonParam.getString("description"));
			group.setDefault_time(default_time);
			group.setId(jsonParam.getInt("id"));
			proGroupDAO.updateProGroup(group);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 根据id删除项目组信息
	 */
	@Override
	public JSONObject deleteProGroup(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String idstr = jsonParam.getString("idstr");
			// "idstr" is a comma-separated list such as "3,5", parsed to [3, 5]; any blank or
			// non-numeric part throws and ends in flag false before any delete.
			String[] idArr = idstr.split(",");
			List<Integer> idList = new ArrayList<Integer>(idArr.length);
			for (String idValue : idArr) {
				idList.add(Integer.parseInt(idValue));// 可能抛出异常
			}
			// Groups still linked to projects are not deleted: if the DAO reports any relation for
			// the given ids, the method returns flag false at once and deletes none of them, with
			// no error text to tell this case apart from an exception.
			int num = proGroupDAO.queryProjectGroupRelationById(idList);

			if (num > 0) {
				returnJson.put("flag", false);
				return returnJson;
			}
			proGroupDAO.deleteProGroup(idList);

		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 添加权限信息
	 */
	@Override
	public JSONObject addProjectGroupPriority(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {

			// Each "detail" entry becomes one access entry; queryProjectGroupPriority later reads
			// type 0 entries back as roles with an accessLevel and all other types as users by
			// userName.
			JSONArray jsonArr = jsonParam.getJSONArray("detail");
			List<ProjectGroupPriority> list = new ArrayList<ProjectGroupPriority>(jsonArr.size());
			JSONObject json = null;
			for (int i = 0; i < jsonArr.size(); i++){
				json = jsonArr.getJSONObject(i);
				ProjectGroupPriority pgp = new ProjectGroupPriority();
				pgp.setAccessLevel(json.getInt("accessLevel"));
				pgp.setType(json.getInt("type"));
				pgp.setUserName(json.getString("userName"));
				pgp.setModule(json.getInt("module"));
				list.add(pgp);
			}
			// The DAO is skipped for an empty detail array, which still answers flag true.
			if (list.size() > 0)
				proGroupDAO.addProjectGroupPriority(list);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 添加项目与项目组的关系
	 */
	@Override
	public JSONObject addProjectGroupRelation(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Here "idstr" carries a single group id and "detail" the comma-separated project ids,
			// unlike the delete methods, where "idstr" is itself a list.
			Integer groupId = jsonParam.getInt("idstr");// 组的id
			String idStr = jsonParam.getString("detail");// 项目的id
			String[] idArr = idStr.split(",");
			List<Integer> idList = new ArrayList<Integer>(idArr.length);
			for (String value : idArr) {
				idList.add(Integer.parseInt(value));// 可能抛出异常
			}
			// All parsing finishes before this call, so one bad project id links none of the
			// listed projects.
			proGroupDAO.addProjectGroupRelation(idList, groupId);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 根据id批量删除项目权限信息
	 */
	@Override
	public JSONObject deleteProjectGroupPriorityByIdList(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String idstr = jsonParam.getString("idstr");
			String[] idArr = idstr.split(",");
			List<Integer> idList = new ArrayList<Integer>(idArr.length);
			for (String idValue : idArr) {
				idList.add(Integer.parseInt(idValue));// 可能抛出异常
			}
			// These are the access entries' own ids, as returned under "id" by
			// queryProjectGroupPriority.
			proGroupDAO.deleteProjectGroupPriorityByIdList(idList);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 根据id批量删除项目与组的关系信息
	 */
	@Override
	public JSONObject deleteProjectGroupRelationByIdList(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String idstr = jsonParam.getString("idstr");
			String[] idArr = idstr.split(",");
			List<Integer> idList = new ArrayList<Integer>(idArr.length);
			for (String idValue : idArr) {
				idList.add(Integer.parseInt(idValue));// 可能抛出异常
			}
			// These are relation ids, the "id" values from queryProjectByGroupId, not project ids,
			// which go out there as "proId".
			proGroupDAO.deleteProjectGroupRelationByIdList(idList);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 *根据id查询项目关联信息
	 */
	@Override
	public JSONObject queryProjectByGroupId(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			Integer groupId = jsonParam.getInt("idstr");
			List<ProjectGroupRelation> relationList = proGroupDAO
					.queryProjectByGroupId(groupId);
			for (ProjectGroupRelation pgr : relationList) {
				json = new JSONObject();
				json.put("id", pgr.getId());
				json.put("name", pgr.getName());
				// The relation's own id goes out as "id" and the project id as "proId", so
				// relation deletes must send the "id" values.
				json.put("proId", pgr.getProjectId());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 根据模块查询权限信息
	 */
	@Override
	public JSONObject queryProjectGroupPriority(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray roleArr = new JSONArray();
			JSONArray userArr = new JSONArray();
			JSONObject json = null;
			Integer module = jsonParam.getInt("module");
			List<ProjectGroupPriority> priorityList = proGroupDAO
					.queryProjectGroupPriority(module);
			// Entries are split by type: 0 goes to roleArr with only its accessLevel, any other
			// value to userArr with only its username; both arrays are always put, possibly empty.
			for (ProjectGroupPriority pgr : priorityList) {
				json = new JSONObject();
				json.put("id", pgr.getId());
				if (pgr.getType() == 0) {
					json.put("accessLevel", pgr.getAccessLevel());
					roleArr.add(json);
				} else {
					json.put("username", pgr.getUserName());
					userArr.add(json);
				}
			}
			returnJson.put("roleArr", roleArr);
			returnJson.put("userArr", userArr);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 查询未关联的项目
	 */
	@Override
	public JSONObject queryUnRelatedProject(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			Integer groupId = jsonParam.getInt("groupId");
			List<ProjectTable> proList = proGroupDAO.queryUnRelatedProject(groupId);
			if (proList != null){
				for (ProjectTable pt : proList) {
					json = new JSONObject();
					json.put("id", pt.getId());
					json.put("name", pt.getName());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 根据用户名查询人员信息
	 */
	@Override
	public JSONObject getAllUser(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			// The search name, type and module are passed to the DAO in the order name, type,
			// module, which differs from the order they are read.
			String name = jsonParam.getString("username");
			Integer module = jsonParam.getInt("module");
			Integer type = jsonParam.getInt("type");
			List<UserTable> userList = proGroupDAO.getAllUser(name,type,module);
			if (userList != null){
				for (UserTable ut : userList) {
					json = new JSONObject();
					json.put("id", ut.getId());
					json.put("name", ut.getUsername());
					json.put("accessLevel", ut.getAccessLevel());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 查询所有角色（除guest）
	 */
	@Override
	public JSONObject getAllRole(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			Integer module = jsonParam.getInt("module");
			List<PickListItem> pkList = proGroupDAO.getAllRole(module);
			if (pkList != null){
				for (PickListItem pli : pkList) {
					// Items whose index is 7 are left out; for the others the index is also
					// returned as the role's accessLevel.
					if(pli.getIndex() == 7)// 访客，不显示
						continue;
					json = new JSONObject();
					json.put("id", pli.getPkid());
					json.put("name", pli.getDesc());
					json.put("accessLevel", pli.getIndex());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 查询权限信息(角色)
	 */
	@Override
	public JSONObject queryProjectRoleGroupPriority(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray roleArr = new JSONArray();
			JSONObject json = null;
			Integer module = jsonParam.getInt("module");
			List<ProjectGroupPriority> priorityList = proGroupDAO
					.queryProjectGroupRolePriority(module);
			for (ProjectGroupPriority pgr : priorityList) {
				json = new JSONObject();
				json.put("id", pgr.getId());
				// The role's name is held in the entry's userName field and is returned under
				// "roleName".
				json.put("roleName", pgr.getUserName());
				roleArr.add(json);
			}
			returnJson.put("roleArr", roleArr);

		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 根据项目组id查询bug 
	 */
	@Override
	public JSONObject queryProjectGroupBugByGroupId(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int pageIndex = jsonParam.getInt("pageIndex");// 当前页
			int pageCount = jsonParam.getInt("pageCount");// 每页多少条记录
			// The bug list is narrowed by group, paging and the BugTableBean fields below; every
			// key must be present, and "bugid", "statusId" and "priority" must parse as numbers,
			// or the method answers flag false.
			Integer groupId = jsonParam.getInt("groupId");
			BugTableBean bt = new BugTableBean();
			bt.setProjectName(jsonParam.getString("projectName"));
			bt.setId(Integer.valueOf(jsonParam.getString("bugid")));
			bt.setStatus(Short.parseShort(jsonParam.getString("statusId")));
			bt.setPriority(Short.parseShort(jsonParam.getString("priority")));
			bt.setReporterName(jsonParam.getString("rqName"));
			bt.setHandlerName(jsonParam.getString("handlerName"));
			bt.setAlias(jsonParam.getString("alias"));
			bt.setCreateBeginTime(jsonParam.getString("createBeginTime"));
			bt.setCreateEndTime(jsonParam.getString("createEndTime"));
			bt.setUpdateBeginTime(jsonParam.getString("updateBeginTime"));
			bt.setUpdateEndTime(jsonParam.getString("updateEndTime"));
			// 根据条件查询bug list
			JSONArray groupBugList = proGroupDAO.queryProjectGroupBugByGroupId(
					groupId, pageIndex, pageCount,bt);
			// The DAO returns a ready JSONArray, which is passed through unchanged.
			returnJson.put("returnInfo", groupBugList); 
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 根据项目id查询bug 
	 */
	public JSONObject queryProjectBugByProjectId(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int pageIndex = jsonParam.getInt("pageIndex");// 当前页
			int pageCount = jsonParam.getInt("pageCount");// 每页多少条记录
			// The project id is read from the key "groupId", the same key the group query uses.
			Integer projectId = jsonParam.getInt("groupId");
			BugTableBean bt = new BugTableBean();
			bt.setProjectName(jsonParam.getString("projectName"));
			// Same parsing rules as queryProjectGroupBugByGroupId: "bugid", "statusId" and
			// "priority" must be numeric strings.
			bt.setId(Integer.valueOf(jsonParam.getString("bugid")));
			bt.setStatus(Short.parseShort(jsonParam.getString("statusId")));
			bt.setPriority(Short.parseShort(jsonParam.getString("priority")));
			bt.setReporterName(jsonParam.getString("rqName"));
			bt.setHandlerName(jsonParam.getString("handlerName"));
			bt.setAlias(jsonParam.getString("alias"));
			bt.setCreateBeginTime(jsonParam.getString("createBeginTime"));
			bt.setCreateEndTime(jsonParam.getString("createEndTime"));
			bt.setUpdateBeginTime(jsonParam.getString("updateBeginTime"));
			bt.setUpdateEndTime(jsonParam.getString("updateEndTime"));
			JSONArray projectBugList = proGroupDAO.queryProjectBugByProjectId(
					projectId, pageIndex, pageCount,bt);
			returnJson.put("returnInfo", projectBugList); 
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 根据项目id查询所有状态
	 */
	@Override
	public JSONObject queryStatusByProjectId(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			Integer projectId = jsonParam.getInt("projectId");
			// Each bean carries a status code and its display name; only those two go out.
			List<BugTableBean> statusList = proGroupDAO.queryStatusByProjectId(projectId);
			for(BugTableBean bt: statusList){
				json = new JSONObject();
				json.put("status",bt.getStatus());
				json.put("statusName", bt.getStatusName());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr); 
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 根据项目id查询所有优先级
	 */
	@Override
	public JSONObject queryPriorityByProjectId(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			Integer projectId = jsonParam.getInt("projectId");
			// The priority list reuses BugTableBean, carrying the priority code and its
			// description.
			List<BugTableBean> priorityList = proGroupDAO.queryPriority(projectId);
			for(BugTableBean bt: priorityList){
				json = new JSONObject();
				json.put("priority",bt.getPriority());
				json.put("description", bt.getDescription());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr); 
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 根据项目组id查询所有过滤器
	 */
	@Override
	public JSONObject queryProjectGroupFilterById(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject json = null;
			Integer groupId = jsonParam.getInt("groupId");
			// saveFilter stores the group id in the filter's projectId field; this lists the
			// filters for one group id.
			List<FiltersTable> filterList = proGroupDAO.queryProjectGroupFilterById(groupId);
			for(FiltersTable filter: filterList){
				json = new JSONObject();
				json.put("id",filter.getId());
				json.put("name", filter.getName());
				// filterString holds what saveFilter received as "filterCondition", and
				// filterStringName what it received as "filterStringName".
				json.put("isPublic", filter.getIsPublic());
				json.put("filterString", filter.getFilterString());
				json.put("filterStringName", filter.getFilterStringName());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr); 
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 获得新建bug要填写的信息
	 */
	@Override
	public JSONObject getNewBugField(JSONObject param, String lang) throws SQLException {
		JSONObject returnObj = new JSONObject();
		// The id lookup sits outside the try, so its SQLException reaches the caller instead of
		// becoming flag false.
		Integer groupId = param.getInt("groupId");
		List<Integer> projectIdList = proGroupDAO.queryProjectIdByGroupId(groupId);
		int projectId = 0;
		// The loop leaves projectId at the last id in the list, for example [4, 9] gives 9, or 0
		// for an empty list; that one project supplies the default fields.
		for(int i = 0; i < projectIdList.size();i++){
			projectId = projectIdList.get(i);
		}
		try {
			JSONArray fields1 = null;
			JSONArray fields2 = null;
			if(projectId > 0){
				fields1 = customizeFieDAO.getBugDField(projectId,lang);
				// fields2 holds the custom fields of every project in the group, while fields1
				// comes from the single project chosen above.
				fields2 = proGroupDAO.getBugFieldAll(projectIdList);
			}else{
				returnObj.put("flag", false);
			}
			JSONObject field1 = null;
			JSONObject field2 = null;
			// Each default field is reshaped to the custom-field layout, with empty fieldId and
			// fieldCol and fieldWay "1", and inserted at index i, so the defaults come first in
			// their own order: defaults [a, b] and custom [x] give [a, b, x].
			int len = fields1.size();
			for(int i = 0; i < len;i++){
				field1 = fields1.getJSONObject(i);
				field2 = new JSONObject();
				field2.put("fieldId", "");
				field2.put("fieldName", field1.get("name"));
				field2.put("fieldType", field1.get("type"));
				field2.put("fieldValue", field1.get("value"));
				field2.put("fieldCol", "");
				field2.put("column_name", field1.get("column_name"));
				field2.put("fieldWay", "1");
				fields2.add(i,field2);
			}
			
			returnObj.put("fieldArr", fields2);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}

		return returnObj;
	}
	
	/**
	 * 保存过滤器
	 */
	@Override
	public JSONObject saveFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// The filter is built before the try, so a missing key throws JSONException to the caller
		// rather than answering flag false.
		FiltersTable filter = new FiltersTable();
		filter.setId(param.getInt("id"));
		filter.setUserId(param.getInt("userId"));
		// The group id goes into the filter's projectId field.
		filter.setProjectId(param.getInt("groupId"));
		// isPublic is narrowed to a byte, so 0 and 1 pass unchanged while a value such as 256
		// would become 0.
		filter.setIsPublic((byte)param.getInt("isPublic"));
		filter.setName(param.getString("filterName"));
		filter.setFilterString(param.getString("filterCondition"));
		filter.setFilterStringName(param.getString("filterStringName"));
		try {
			int filterId = proGroupDAO.saveFilter(filter);
			// The DAO returns -1 for a filter that already exists and otherwise the saved filter's
			// key, which is returned as pkId.
			if(filterId == -1){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "filter_already_exist");
			}else{
				returnJson.put("pkId", filterId);
			}
		} catch (Exception e) {
			// This catch adds an error code for the client and, unlike the other methods, does not
			// print the stack trace.
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "save_filter_fail");
		}
		return returnJson;
	}
	
	
	/**
	 * 根据过滤器查询bug列表
	 */
	@Override
	public JSONObject queryBugByFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			// "projectId" is a comma-separated id list here, for example "2,7", and the query
			// spans all of those projects.
			String idstr = param.getString("projectId");
			String[] idArr = idstr.split(",");
			List<Integer> idList = new ArrayList<Integer>(idArr.length);
			for (String idValue : idArr) {
				idList.add(Integer.parseInt(idValue));// 可能抛出异常
			}
			
			String fieString = param.getString("condition");
			// The condition string becomes a run of " and ..." clauses, which is passed to the DAO
			// as text together with the project ids.
			StringBuffer condition = getFilterConditionByFiterIdId(fieString);
			JSONArray filterBugList = proGroupDAO.queryBugByFilter(condition.toString(),idList);
			returnJson.put("returnInfo", filterBugList); 
		}catch(Exception ex){
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 根据过滤条件字符串获得过滤条件
	 * @param fieString 过滤条件字符串
	 * @return 默认为StringBuffer为null
	 */
	private StringBuffer getFilterConditionByFiterIdId(String fieString){
		// Returns null only when fieString is null; an empty string yields an empty buffer from
		// getFilterSql.
		StringBuffer condition = null;
		if(fieString != null){
			condition = this.getFilterSql(fieString);
		}
		return condition;
	}
	
	/**
	 * 添加过滤条件前缀
	 * @param fieString <[包含].[包含]:....>形式的字符串
	 * @return 添加前缀后的字符串，默认为空
	 */
	private StringBuffer getFilterSql(String fieString){
		StringBuffer sb = new StringBuffer();
		if(fieString != null && !"".equals(fieString)){
			// Conditions are separated by ";" and each keeps only the text after its first ":",
			// prefixed with " and ". Example: "s:status=1;p:priority=2" gives " and status=1 and
			// priority=2". A part without ":" gives index -1, so the whole part is kept.
			String []conditionArr = fieString.split(";");
			for(int i=0 ; i<conditionArr.length ; i++){
				String condition = conditionArr[i];
				int index = condition.indexOf(":");
				sb.append(" and ").append(condition.substring(index + 1));
			}
			// Both paths return the same buffer; for null or empty input it stays empty.
			return sb;
		}
		return sb;
	}
	
	/**
	 * 根据过滤器ID删除过滤器
	 */
	@Override
	public JSONObject deleteFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer id = param.getInt("id");
			proGroupDAO.deleteFilter(id);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 *  根据项目组查询所对应项目所有的自定义字段
	 */
	@Override
	public JSONObject getAllCustomFieldBygroupId(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// The group id is read before the try, so a missing "groupId" throws to the caller.
		Integer groupId = param.getInt("groupId");
		List<Integer> projectIdList = null;
		try {
			projectIdList = proGroupDAO.queryProjectIdByGroupId(groupId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			JSONArray fields = new JSONArray();
			// A group with no projects gets an empty array and flag true.
			if(projectIdList.size() > 0){
				fields = proGroupDAO.getBugFieldAll(projectIdList);
			}
			returnObj.put("fieldArr", fields);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public byte[] outBugExcel(JSONObject param,String lang) {
		
		// Returns null when createBugExcel produced no file name, which happens when "projectId"
		// is empty; it also stays null when the file is missing or cannot be read.
		byte[] bytes = null;
		String fileName =  createBugExcel(param, lang);
		if (fileName == null)
			return null;
		// The file is looked up in the same "path" directory createBugExcel wrote to, with the
		// same ".xls" suffix.
		File tmpfile = new File(param.getString("path"), fileName + ".xls");
		if(tmpfile.exists()){
			InputStream file = null;
			try {
				file = new FileInputStream(tmpfile);
				// The buffer is sized from available() and filled by one read call.
				bytes = new byte[file.available()];
				file.read(bytes, 0, bytes.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (file != null)
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				// The temporary file is deleted in finally, so it is removed whether the read
				// succeeded or not; only the returned bytes remain.
				tmpfile.delete();
			}
		}
		
		return bytes;
	}	
	
	public void getBaseInfo(int workflowId) {
		// Filled once per service instance: a non-empty cache returns at once, so a later call
		// with a different workflowId keeps the first workflow's names.
		if (map_actIdToName != null && map_actIdToName.size() > 0) {
			return;
		} else {
			Map<Integer, Status> statusMap = getBugStatus(workflowId);
			// getBugStatus reads the statuses of the workflow with this id from the Engine
			// singleton's workflow map.
			if (statusMap != null)
				for (Map.Entry<Integer, Status> entry : statusMap.entrySet()) {
					map_actIdToName.put(entry.getKey(), entry.getValue().getName());
				}
		}
	}
	
	private Map<Integer, Status> getBugStatus(int workFlowId) {
		Engine engine = Engine.getInstance();

		Map<Integer, Workflow> workFlowMap = engine.getWorkFlow();

		// An unknown workflow id gives a null workflow, and the next line then throws
		// NullPointerException.
		Workflow workFlow = (Workflow) workFlowMap.get(Integer.valueOf(workFlowId));
		Map<Integer, Status> statusMap = workFlow.getStatuses();
		
		return statusMap;
	}
	
	public  String createBugExcel(JSONObject param,String lang){
		
		String fileName = null;
		WritableWorkbook book = null;
		try {
			// Nothing is created for an empty "projectId"; fileName then stays null and
			// outBugExcel returns null.
			String idstr = param.getString("projectId");
			if (idstr != null && !"".equals(idstr)) {

				// A generated name gives each export its own file; the workbook is created at
				// once, so a later failure still leaves a file under this name.
				fileName = UUIDHexGenerator.generate();
				String filePath = new File(param.getString("path"), fileName + ".xls").getPath();
				book = Workbook.createWorkbook(new File(filePath));
				WritableSheet sheet = null; 
				String[] idArr = idstr.split(",");
				List<Integer> idList = new ArrayList<Integer>(idArr.length);
				for (String idValue : idArr) {
					idList.add(Integer.parseInt(idValue));// 可能抛出异常
				}
				// Bugs come from getBugListForOut, either through a saved filter's condition or
				// for the whole group.
				JSONArray jbugList = getBugListForOut(param);
				List<BugTable> bugList = new ArrayList<BugTable>();
				SimpleDateFormat sim  = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				// Each JSON bug is copied into a BugTable so the row writer can use typed getters;
				// dates are parsed with the pattern above, and a value that does not match throws
				// and ends the export in the catch.
				for(int j = 0; j < jbugList.size();j++){
					JSONObject obj = jbugList.getJSONObject(j);
					BugTable bt = new BugTable();
					bt.setId(obj.getInt("id"));
					bt.setBugnewid(obj.getInt("id"));
					bt.setReporterId(obj.getInt("reporterId"));
					bt.setHandlerId(obj.getInt("handlerId"));
					bt.setStatus(Short.valueOf(obj.getString("status")));
					bt.setDateSubmitted(sim.parse(obj.getString("createTime")));
					bt.setLastUpdated(sim.parse(obj.getString("lastTime")));
					bt.setPriority(Short.valueOf(obj.getString("priority")));
					bt.setSeverity(Short.valueOf(obj.getString("severity")));
					bt.setAlias(obj.getString("alias"));
					bugList.add(bt);
				}
				// With no bugs only an empty sheet is made; the return inside the try still runs
				// the finally block, which writes and closes the workbook.
				if (bugList == null || bugList.size() == 0) {
					// 没有bug时只生成一个空的工作表
					sheet = book.createSheet("0",0);
					return fileName;
				}
				
				//分别获取表头与字段的关系			
				Map<Short, String> bug_severity_map = bugView.returnHashMap("bug_table_severity",idList.get(0));
				// Like the severity map above, the priority, status and user maps are all loaded
				// for the first project in the list only.
				Map<Short, String> bug_priority_map = bugView.returnHashMap("bug_table_priority",idList.get(0));
				Map<Short, String> bug_status_map = bugView.returnHashMap("bug_table_status",idList.get(0));
				Map<Integer, String> userMap = accountDAO.getUserMap(idList.get(0));
				
				// Each "fieldIds" entry has id, name and label; an id above 0 marks a custom field
				// placed after the base columns, any other id a base column whose header
				// getColumns maps to a bug property.
				JSONArray fieldsInfoArr = param.getJSONArray("fieldIds");
				int fieldCount = fieldsInfoArr.size();
				JSONObject json = null;
				List<String> dynAttInfo = new ArrayList<String>();
				List<String> basePropertise = new ArrayList<String>();
				String key;
				StringBuffer column = new StringBuffer();
				for(int i = 0; i < fieldCount; i++){
					json = fieldsInfoArr.getJSONObject(i);
					int id = Integer.parseInt(json.getString("id"));
					String name = json.getString("name");
					int seq = json.getInt("label");
					if(id > 0)
					{
						key = name.trim();
						dynAttInfo.add(key);
						column.append(",").append("value").append(seq);
					}
					else
						basePropertise.add(name.trim());
				}
				
				// Called before any row is written; the row writer reads each bug's
				// getHistoryList().
				bugView.getBugListHistory(bugList, idList.get(0).intValue());	
				WritableSheet bugSheet = book.createSheet("0",0);
				// Row 0 holds the headers: base columns first, then custom ones, each group in
				// request order.
				int rowIndex = 0, columnIndex = 0;
				for (String str : basePropertise) {
					createCellJXL(str,columnIndex++,rowIndex,bugSheet);					
				}
				for (String att : dynAttInfo) {
					createCellJXL(att,columnIndex++,rowIndex,bugSheet);
				}
				
				rowIndex++;
				
				int size = bugList.size();
				// line is the first free row; one bug may take several rows when it has history,
				// and the next bug starts below the lowest row used.
				int tmpRow = 0, line = rowIndex;
				for (int i = 0 ; i < size ; i++) {
					System.out.println("........line:"+line);
					columnIndex = 0;
					tmpRow = line;
					BugTable bt = bugList.get(i);
					
					// Base columns start at column 0; the call returns the first row after this
					// bug, for example a bug at row 1 with 3 history entries returns 4 and one
					// without history returns 2.
					tmpRow = getHSSFRowValueJXL(bt, basePropertise,bug_severity_map,bug_priority_map,bug_status_map,userMap,bt.getHistoryList(),columnIndex,tmpRow,bugSheet,lang);
					
					columnIndex = basePropertise.size();
					// Custom values are matched to headers by field name, so their column is the
					// base count plus the position in dynAttInfo; fields not among the requested
					// headers are skipped, and all values go on the bug's first row.
					JSONArray dynFieldArray = jbugList.getJSONObject(i).optJSONArray("fieldArr"); // 缺陷本项目的自定义字段值, 按字段名对应表头
					if(dynFieldArray != null && dynFieldArray.size() > 0){
						for(int j= 0;j < dynFieldArray.size(); j++){
							String s = dynFieldArray.getJSONObject(j).getString("fieldName").trim();
							if(dynAttInfo.contains(s))
								createCellJXL(dynFieldArray.getJSONObject(j).getString("fieldValue"),columnIndex + dynAttInfo.indexOf(s),line,bugSheet);
						}						
					}											
					// line only moves forward, to the row returned for this bug.
					if(tmpRow > line)
						line = tmpRow;					
					
				}				
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The workbook is written and closed even after an exception, so rows written so far
			// are kept and the name is still returned.
			if (book != null) {
				try {
					book.write();
					book.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}
	
	
		
	private int getHSSFRowValueJXL(BugTable bt, List<String> basePropertise,Map<Short, String> bug_severity_map,
			Map<Short, String> bug_priority_map,Map<Short, String> bug_status_map,Map<Integer, String> userMap,
			List<BugHistoryRemark> historyList,Integer columnIndex,int tmpRow,WritableSheet sheet,String lang) {

		// isRemark lets the history block run only for the first "1_" column met; later "1_"
		// columns fall through without writing or advancing the column.
		boolean isRemark = false;
		String propertyName;
		// historyRow counts the rows used by history, starting on the bug's own row.
		int historyRow = tmpRow;
		
		// Header names in basePropertise are matched against localized header texts, so they must
		// be in the same language as lang.
		Map<String, String> ATT_PROPERTISE = getColumns(lang);
		
		for(int c = 0; c < basePropertise.size(); c++){
			String str = basePropertise.get(c).toString();
			propertyName = (String) ATT_PROPERTISE.get(str.trim());
			Log.info("导出bug : "+str);
			// A status code missing from the map writes no cell and leaves columnIndex as it is;
			// severity and priority below do the same.
			if( "status".equals(propertyName)){
				if (bug_status_map != null && bug_status_map.containsKey(Short.valueOf(bt.getStatus()))){
					String string = TCLang.getString(bug_status_map.get(Short.valueOf(bt.getStatus())),lang);
					createCellJXL(string,columnIndex++,tmpRow,sheet);
				}
			}else if("alias".equals(propertyName)){
				String alias = bt.getAlias();
				createCellJXL(alias,columnIndex++,tmpRow,sheet);
			}else if("bugnewid".equals(propertyName)){
				String s = String.valueOf(bt.getBugnewid());
				createCellJXL(s,columnIndex++,tmpRow,sheet);
			}else if("value".equals(propertyName)){
				if (bug_severity_map != null && bug_severity_map.containsKey(Short.valueOf(bt.getSeverity()))){
					String string = TCLang.getString(bug_severity_map.get(Short.valueOf(bt.getSeverity())),lang);
					createCellJXL(string,columnIndex++,tmpRow,sheet);
				}
			}else if("summary".equals(propertyName)){
				String summary = bt.getSummary();
				createCellJXL(summary,columnIndex++,tmpRow,sheet);
			}else if("description".equals(propertyName)){
				String description = bt.getDescription();
				createCellJXL(description,columnIndex++,tmpRow,sheet);
			}else if("dateSubmitted".equals(propertyName)){
				String formatDate = StringUtil.getFormatDate(bt.getDateSubmitted());
				createCellJXL(formatDate,columnIndex++,tmpRow,sheet);
			}else if("lastUpdated".equals(propertyName)){
				String formatDate = StringUtil.getFormatDate(bt.getLastUpdated());
				createCellJXL(formatDate,columnIndex++,tmpRow,sheet);
			}else if("reporterId".equals(propertyName)){
				String s = userMap.get(Integer.valueOf(bt.getReporterId()));
				createCellJXL(s,columnIndex++,tmpRow,sheet);
			}else if("handlerId".equals(propertyName)){
				String s = userMap.get(Integer.valueOf(bt.getHandlerId()));
				createCellJXL(s,columnIndex++,tmpRow,sheet);
			}else if("priority".equals(propertyName)){
				if (bug_priority_map != null && bug_priority_map.containsKey(Short.valueOf(bt.getPriority()))){
					String string = TCLang.getString(bug_priority_map.get(Short.valueOf(bt.getPriority())),lang);
					createCellJXL(string,columnIndex++,tmpRow,sheet);
				}
			}else if(propertyName != null && !propertyName.equals("") && propertyName.startsWith("1_") && !isRemark){
				isRemark = true;
				if (historyList != null && historyList.size() > 0) {
					// 每条历史记录占一行，各行都从同一列开始
					int historyColumn = columnIndex;
					for (int k = 0; k < historyList.size(); k++) {
						historyColumn = columnIndex;
						
						BugHistoryRemark remark = (BugHistoryRemark) historyList.get(k);
						if(remark != null){
							// Which history fields appear depends on these literal header names in
							// basePropertise, checked in this fixed order, not on the localized
							// texts from getColumns.
							if (basePropertise.indexOf("操作人") != -1){
								createCellJXL(remark.getUsername(),historyColumn++,historyRow,sheet);
								Log.info("导出bug : "+"操作人");
							}
							if (basePropertise.indexOf("修改时间") != -1){
								createCellJXL(remark.getDateModified(),historyColumn++,historyRow,sheet);
								Log.info("导出bug : "+"修改时间");
							}
							if (basePropertise.indexOf("修改状态") != -1){
								createCellJXL(TCLang.getString(remark.getNewStatus(),lang),historyColumn++,historyRow,sheet);
								Log.info("导出bug : "+"修改状态");
							}
							if(basePropertise.indexOf("备注") != -1){
								createCellJXL(remark.getRemark(),historyColumn++,historyRow,sheet);
								Log.info("导出bug : "+"备注");
							}
						}						
						// Each history entry takes its own row, every row starting from the same
						// column.
						historyRow++;		
					}
					// After the history block the column moves past its fields; with no history
					// only one column is skipped.
					columnIndex = historyColumn;
				} else {
					columnIndex++;
				}
			}
			System.out.println(str+"-------------propertyName:"+propertyName+"----------------C:"+c+"---------------columnIndex:"+columnIndex+"-------------tmpRow:"+tmpRow);
		}
		// The next free row is below the last history row if history was written, else the row
		// after tmpRow. Example: tmpRow 1 with two entries gives historyRow 3, so 3 is returned;
		// with none, 2.
		if(tmpRow < historyRow){
			tmpRow = historyRow;
		}else{
			tmpRow++;
		}
		return tmpRow;
	}
	
	private Map<String, String> getColumns(String lang){
		// Rebuilt on every call, so once per exported bug; keys are the localized header texts,
		// values the property names the row writer branches on.
		Map<String, String> ATT_PROPERTISE = new HashMap<String, String>();
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.state",lang), "status");/* 状态 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.bugName",lang), "alias");/* 单据编号 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.bugId",lang), "bugnewid");/* 缺陷ID */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.ponderance",lang), "value");/* 重要性 */
		ATT_PROPERTISE.put(TCLang.getString(
		"优先级",lang), "priority");/* 优先级 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.summary",lang), "summary"); /* 摘要 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.description",lang), "description");/* 描述 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.createTime",lang), "dateSubmitted");/* 创建时间 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.lastUpdateTime",lang), "lastUpdated");
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.submit",lang), "reporterId");/* 提交人 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.processor",lang), "handlerId");/* 处理人 */
		
		// "1_" values mark history fields for getHSSFRowValueJXL.
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.operator",lang), "1_username");/* 操作人 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.modifyDate",lang), "1_dateModified");/* 修改时间 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.modefyState",lang), "1_newStatus");/* 修改状态 */
		ATT_PROPERTISE.put(TCLang.getString(
		"bugManagerServiceImpl.remark",lang), "1_remark");/* 备注 */
		
		return ATT_PROPERTISE;
	}
	
	protected void createCellJXL(String name, int column,
			int rowIndex, WritableSheet sheet) {
		// The jxl Label places text at (column, row), both zero-based.
		Label label1 = new Label(column, rowIndex, name);
		try {
			sheet.addCell(label1);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * Exceptions go up to createBugExcel, whose catch ends the export.
	 */
	private JSONArray getBugListForOut(JSONObject param) throws Exception{
	
		JSONArray bugList = null;
		String idstr = param.getString("projectId");
		String[] idArr = idstr.split(",");
		List<Integer> idList = new ArrayList<Integer>(idArr.length);
		for (String idValue : idArr) {
			idList.add(Integer.parseInt(idValue));// 可能抛出异常
		}
		
		int filterId = param.getInt("filterId");
		// A filterId above 0 uses the request's "condition" text over the listed projects; the
		// filterId itself is not passed to the DAO.
		if(filterId > 0){
			String fieString = param.getString("condition");
			StringBuffer condition = getFilterConditionByFiterIdId(fieString);
			if(condition != null){
				bugList = proGroupDAO.queryBugByFilter(condition.toString(),idList);
			}
		}else{
			// Without a filter, the group is found from the first project id and its bugs are
			// fetched with page arguments 0 and 0 and no criteria bean.
			Integer groupId = proGroupDAO.queryGroupIdByProjectId(idList.get(0));
			bugList = proGroupDAO.queryProjectGroupBugByGroupId(groupId,0,0, null);			
		}
		
		return bugList;
		}

	@Override
	public JSONObject checkProjectGroupPermissions(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// accessLevel and userName go to the DAO, and its integer comes back wrapped in a
			// one-element returnInfo array.
			Integer accessLevel = param.getInt("accessLevel");
			String userName = param.getString("userName");
			JSONArray resultArr = new JSONArray();
			JSONObject json = null;
			Integer result = proGroupDAO.checkProjectGroupPermissions(accessLevel,userName);
			json = new JSONObject();
			json.put("result", result);
			resultArr.add(json);
			returnJson.put("returnInfo", resultArr);
	
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public JSONObject checkReportPermissions(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer accessLevel = param.getInt("accessLevel");
			String userName = param.getString("userName");
			JSONArray resultArr = new JSONArray();
			JSONObject json = null;
			// Same shape as checkProjectGroupPermissions, backed by the DAO's report check.
			Integer result = proGroupDAO.checkReportPermissions(accessLevel,userName);
			json = new JSONObject();
			json.put("result", result);
			resultArr.add(json);
			returnJson.put("returnInfo", resultArr);
	
		} catch (Exception ex) {
			returnJson.put("flag", false);
			ex.printStackTrace();
		}
		return returnJson;
	}

}
