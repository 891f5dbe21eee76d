/*
 * Serves project, project-member, category and workflow requests. Each method reads a JSONObject
 * or typed arguments, calls the project, process, user-account and attribute DAOs, and answers
 * with a JSONObject. Most answers carry a boolean "flag", set true at the start and switched to
 * false when a DAO reports a conflict or an exception is caught; "errorInfo" then holds either a
 * message key or a TCLang lookup. Listing queries share getQueryCondition for their name/code
 * filter. Successful project inserts and updates are mirrored into StringUtilInitData. Project
 * creation with custom attributes inserts the project first, then stores attribute values and
 * relations under the new key.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectAttribute;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectProcessDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.service.inter.ProjectService;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.jfree.util.Log;

import tc.service.factory.ServiceFactory;

/**
 * 项目相关的信息服务获取信息类, <br>
 * 这些数据基本是从数据库里面读取<br>
 */
public class ProjectServiceImpl extends CommanServiceImpl implements
		ProjectService {

	/**
	 * The DAO fields are fetched from FlexDAOFactory.getInstance() once, when the service instance
	 * is created, and are reused by every call. queryAllCategory is the only method here that
	 * fetches its DAO per call, from BugDAOFactory.
	 */
	private IProjectDAO projectDAO = FlexDAOFactory.getInstance()
			.getProjectDAO();
	private IProjectProcessDAO processDAO = FlexDAOFactory.getInstance()
			.getProjectProcessDAO();
	private IUserAccountDAO userAccountDAO = FlexDAOFactory.getInstance()
			.getUserAccountDAO();
	private IProjectAttValueDao projectAttValueDao = FlexDAOFactory
			.getInstance().getProjectAttributeValueDao();
	private IProjectAttributeRelationDao attributeRelationDao = FlexDAOFactory
			.getInstance().getProjectAttRelationDao();
	private IProjectAttributeDAO projectAttDao = FlexDAOFactory.getInstance()
			.getProjectAttributeDao();

	/**
	 * 获取项目信息
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject loadProject(JSONObject param) {
		// Builds the project page with queryAllProject and then adds "projectCount". A projectId
		// of -1 means no single project is selected, so the total is counted with the same
		// name/code filter and manager; otherwise the count is fixed at 1.
		JSONObject returnJson = queryAllProject(param);
		if (param.getInt("projectId") == -1) {
			try {
				LinkedMap conditionMap = getQueryCondition(param);
				returnJson.put("projectCount", projectDAO.getAllProjectCount(
						conditionMap, param.getInt("manager")));
			} catch (Exception e) {
				// If counting fails, flag becomes false, but the "returnInfo" already placed by
				// queryAllProject stays in the response.
				Log.error(e.getMessage());
				returnJson.put("flag", false);
			}
		} else {
			returnJson.put("projectCount", 1);
		}
		return returnJson;
	}
	
	public JSONObject loadAllProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			LinkedMap conditionMap = getQueryCondition(param);
			// Page 1 with a page size of 10000 and projectId -1 returns, in one page, up to 10000
			// of the manager's projects that match the filter.
			List<ProjectTable> list = projectDAO.getAllProject(conditionMap, 1, 10000,
					-1, param.getInt("manager"));
			// When the DAO returns null or an empty list, the "jsonArr" key is left out entirely
			// instead of being sent as an empty array.
			if (list != null && list.size() > 0) {
				JSONArray jsonArr = new JSONArray();
				 for (ProjectTable pt : list) {
					 JSONObject json = new JSONObject();
					 json.put("id", pt.getId());
					 json.put("label", pt.getName());
					 json.put("workflowId", pt.getWorkflow());
					 jsonArr.add(json);
				 }
				 returnJson.put("jsonArr", jsonArr);	
			} 
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 获取所有的项目<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject queryAllProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// These four getInt calls run outside the try block. A request missing any of these keys
		// therefore throws to the caller instead of producing flag false.
		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		int manager = param.getInt("manager");
		List<ProjectTable> list = null;
		try {
			LinkedMap conditionMap = getQueryCondition(param);
			list = projectDAO.getAllProject(conditionMap, pageIndex, pageCount,
					projectId, manager);
			// "returnInfo" is set only when the DAO returns a list. An empty list still yields an
			// empty array.
			if (list != null) {
				JSONArray jsonArr = null;
				if (list != null) {
					jsonArr = new JSONArray();
					for (ProjectTable proj : list) {
						JSONObject json = new JSONObject();
						json.put("id", proj.getId());// 项目ID
						json.put("name", proj.getName());// 项目名称
						json.put("description", proj.getDescription());// 描述
						json.put("enable", proj.getEnabled());// 是否启用
						json.put("state", proj.getStatus());// 项目状态
						// Only createDate goes through StringUtil.getFormatDate; the other time
						// fields below are passed through as the entity holds them.
						json.put("createDate", StringUtil.getFormatDate(proj
								.getCreateDate()));// 创建时间
						json.put("pro_code", proj.getPro_code());  // 项目编号
						json.put("pro_info", proj.getPro_info());  // 项目描述
						json.put("pro_type", proj.getPro_type());  // 项目类型
						json.put("pro_scope", proj.getPro_scope());  // 项目范围
						json.put("pro_parent_system", proj.getPro_parent_system()); // 所属系统
						json.put("pro_pm", proj.getPro_pm());  // 项目经理
						json.put("pro_pm_phone", proj.getPro_pm_phone()); // 项目经理电话
						json.put("pro_test_type", proj.getPro_test_type());  // 测试类型
						json.put("pro_planBeginTime", proj.getPro_planBeginTime()); // 计划开始时间
						json.put("pro_planEndTime", proj.getPro_planEndTime()); // 计划结束时间
						json.put("pro_testResouce", proj.getPro_testResouce()); // 测试资源
						json.put("pro_testManager", proj.getPro_testManager());  // 测试经理
						json.put("pro_tm_phone", proj.getPro_tm_phone());  // 测试经理电话
						json.put("pro_beginTime", proj.getPro_beginTime());  // 开始时间
						json.put("pro_endTime", proj.getPro_endTime());  // 结束时间
						json.put("pro_person_number", proj.getPro_person_number());  // 人数
						json.put("pro_req_code", proj.getPro_req_code());  // 责任人
						jsonArr.add(json);
					}
				}
				returnJson.put("returnInfo", jsonArr);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 获取查询条件
	 * 
	 * @param param
	 * @return
	 */
	private LinkedMap getQueryCondition(JSONObject param) {
		// Always puts both "name" and "code", in that order, so the DAO always receives two
		// conditions. A value is replaced with an empty string when param is null or
		// StringUtil.checkIsNull rejects it. The add methods call this with null to get a filter
		// with both conditions empty.
		LinkedMap conditionMap = new LinkedMap();
		if (param != null && !StringUtil.checkIsNull(param.get("name"))) {
			conditionMap.put("name", param.get("name"));
		} else {
			conditionMap.put("name", "");
		}
		if (param != null && !StringUtil.checkIsNull(param.get("code"))) {
			conditionMap.put("code", param.get("code"));
		} else {
			conditionMap.put("code", "");
		}
		return conditionMap;
	}

	/**
	 * 添加项目<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject addProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// lang is read before the try block so the catch branch can translate its failure message.
		String lang = param.getString("lang");
		try {
			boolean flag = false;
			// For free accounts, the projects already matching the filter are counted, plus one
			// for the project being added, and the add is refused above 2. Example: 2 existing
			// becomes 3, which is refused; 1 existing becomes 2, which is allowed. In this method
			// the count uses the request's own name/code filter.
			if (param.getBoolean("isFree")) {
				LinkedMap conditionMap = getQueryCondition(param);
				int count = projectDAO.getAllProjectCount(conditionMap,
						param.getInt("manager"));
				count++;
				if (count > 2) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", TCLang.getString(
							"project_att_addProjectCountError", lang));
					// This local flag means "limit reached", the opposite sense of the flag in the
					// response.
					flag = true;
				}
			}
			if (!flag) {
				ProjectTable proj = new ProjectTable();
				proj.setName(param.getString("projectName"));
				// status and enable arrive as strings and are parsed to short. Non-numeric text
				// throws NumberFormatException, which the catch below reports as
				// project_att_addProjectFails.
				proj.setStatus(Short.parseShort(param.getString("status")));
				proj.setEnabled(Short.parseShort(param.getString("enable")));
				proj.setDescription(param.getString("description"));
				proj.setAccessMin(Short.valueOf("0"));
				proj.setViewState(Short.valueOf("0"));
				proj.setCreateDate(StringUtil.getNow());
				proj.setWorkflow(1);
				Integer pkId = projectDAO.addProject(proj);
				// The DAO returns 0 when the project name already exists. That error is reported
				// as a raw key, not translated through TCLang.
				if (pkId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "project_name_exist");
				} else {
					// The shared project info is updated only after the insert has produced a key.
					StringUtilInitData.addProjectInfo(proj);
					returnJson.put("id", pkId);
					returnJson.put("createDate", StringUtil.getFormatDate(proj
							.getCreateDate()));
				}
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", TCLang.getString(
					"project_att_addProjectFails", lang));
		}
		return returnJson;
	}

	/**
	 * 添加项目的新方法，有所有的字段
	 * 
	 * @param proj
	 * @param isFree
	 * @param json
	 * @param realPath
	 * @param lang
	 * @return
	 */

	public JSONObject addProjectNew(ProjectTable proj, boolean isFree,
			JSONObject json, String realPath, String lang) {
		JSONObject returnJson = new JSONObject();

		returnJson.put("flag", true);
		try {
			boolean flag = false;
			if (isFree) {
				// The null argument gives an empty name/code filter, so the limit check counts the
				// manager's projects without narrowing by name or code.
				LinkedMap conditionMap = getQueryCondition(null);
				int count = projectDAO.getAllProjectCount(conditionMap,
						proj.getManager());
				count++;
				if (count > 2) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", TCLang.getString(
							"project_att_addProjectCountError", lang));
					flag = true;
				}
			}
			if (flag) {
				return returnJson;
			}

			// 项目编号不能重复
			if (!projectDAO.existsPorjectPK_Id(proj.getPro_code(), proj
					.getManager())) {
				proj.setAccessMin(Short.valueOf("0"));
				proj.setViewState(Short.valueOf("0"));
				proj.setCreateDate(StringUtil.getNow());
				proj.setWorkflow(1);
				// The caller fills the entity; this method adds only the defaults above and passes
				// realPath through to the DAO.
				Integer pkId = projectDAO.addProjectNew(proj, realPath);

				if (pkId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "project_name_exist");
					return returnJson;
				} else {
					StringUtilInitData.addProjectInfo(proj);
					returnJson.put("id", pkId);
					returnJson.put("createDate", StringUtil.getFormatDate(proj
							.getCreateDate()));
					// Attribute values need the new key, so they are written after the insert and
					// the cache update. If this step throws, the response becomes flag false with
					// project_att_addProjectFails, but the id and createDate already set stay in
					// it.
					addAttributeValue(json, pkId);
				}
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", TCLang.getString(
						"project_pk_id_exists", lang));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", TCLang.getString(
					"project_att_addProjectFails", lang));
		}
		return returnJson;
	}

	/**
	 * 模块接口生成项目信息
	 */
    public JSONObject ModuleAddProjectNew(ProjectTable proj, boolean isFree, JSONObject json, String realPath, String lang) {
        // Follows the same limit check, code check, defaults and attribute step as addProjectNew.
        // The only difference is that the insert goes through projectDAO.ModuleAddProjectNew.
        JSONObject returnJson = new JSONObject();

        returnJson.put("flag", true);
        try {
            boolean flag = false;
            if (isFree) {
                LinkedMap conditionMap = getQueryCondition(null);
                int count = projectDAO.getAllProjectCount(conditionMap, proj.getManager());
                count++;
                if (count > 2) {
                    returnJson.put("flag", false);
                    returnJson.put("errorInfo", TCLang.getString("project_att_addProjectCountError", lang));
                    flag = true;
                }
            }
            if (flag) {
                return returnJson;
            }

            // 项目编号不能重复
            if (!projectDAO.existsPorjectPK_Id(proj.getPro_code(), proj.getManager())) {
                proj.setAccessMin(Short.valueOf("0"));
                proj.setViewState(Short.valueOf("0"));
                proj.setCreateDate(StringUtil.getNow());
                proj.setWorkflow(1);
                Integer pkId = projectDAO.ModuleAddProjectNew(proj, realPath);

                if (pkId == 0) {
                    returnJson.put("flag", false);
                    returnJson.put("errorInfo", "project_name_exist");
                    return returnJson;
                } else {
                    StringUtilInitData.addProjectInfo(proj);
                    returnJson.put("id", pkId);
                    returnJson.put("createDate", StringUtil.getFormatDate(proj.getCreateDate()));
                    addAttributeValue(json, pkId);
                }
            } else {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", TCLang.getString("project_pk_id_exists", lang));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", TCLang.getString("project_att_addProjectFails", lang));
        }
        return returnJson;
    }
    
	/**
	 * 保存项目的自定义属性值及属性关系<br>
	 * 
	 * @param json
	 * @param projectId
	 * @throws SQLException
	 */
	private void addAttributeValue(JSONObject json, int projectId)
			throws SQLException {
		// Expects json to hold an "attribute" array whose elements carry "id", "value" and
		// "orderId". A missing key throws SQLException-free JSON errors up to the caller's catch.
		JSONArray jsonArr = json.getJSONArray("attribute");
		int size = jsonArr.size();
		JSONObject obj = null;
		int id = 0;
		String value = null;
		int orderId = 0;
		List<String> values = new ArrayList<String>();
		List<AttriButeProject> attList = new ArrayList<AttriButeProject>();
		AttriButeProject att = null;
		for (int i = 0; i < size; i++) {
			att = new AttriButeProject();
			obj = jsonArr.getJSONObject(i);
			id = obj.getInt("id");
			value = obj.getString("value");
			orderId = obj.getInt("orderId");
			values.add(value);
			att.setAttributeId(id);
			att.setOrderId(orderId);
			// columIndex is the 1-based position in the request array, and values keeps the same
			// order. So values.get(k) belongs to the relation whose columIndex is k+1. Example:
			// three attributes get columIndex 1, 2 and 3.
			att.setColumIndex((i + 1));
			att.setProjectId(projectId);
			attList.add(att);
		}
		// The values are stored before the relations. With an empty array, both DAO calls still
		// run, with empty lists.
		projectAttValueDao.addProjectValue(projectId, values);
		attributeRelationDao.addRelations(attList, projectId);
	}

	/**
	 * 修改项目
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject updateProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer type;
		try {
			ProjectTable proj = new ProjectTable();
			// The entity id comes from "id", while "projectId" is passed to the DAO as a separate
			// argument.
			proj.setId(param.getInt("id"));
			proj.setName(param.getString("projectName"));
			proj.setStatus(Short.parseShort(param.getString("status")));
			proj.setEnabled(Short.parseShort(param.getString("enable")));
			proj.setDescription(param.getString("description"));
			type = projectDAO
					.updateProject(proj, param.getInt("projectId"));
			// A result of 0 means the new name collides with another project.
			if (type == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "project_name_exist");
			} else {
				StringUtilInitData.updateProjectInfo(proj);
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "project_update_fail");
		}
		return returnJson;
	}

	/**
	 * 获取所有用户，区分是否此项目下的用户，从项目用户表里面读取<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject queryUserOfProject(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Four lookups fill the response: users already in the project, users not in it for
			// this manager, the role list from the inherited queryForProjectPLMemos, and the
			// project's function groups by role in the given language. A failure part way leaves
			// the keys already set in place, alongside flag false.
			List<UserTable> userList = projectDAO
					.queryUserInCurrentProject(param.getInt("projectId"));
			returnJson.put("existUser", getUserInfo(userList));
			userList = projectDAO.queryUserNotInCurrentProject(param
					.getInt("projectId"), param.getInt("manager"));
			returnJson.put("notExistUser", getUserInfo(userList));
			returnJson
					.put("roleList", queryForProjectPLMemos(
							"user_table_access_level", param
									.getInt("projectId")));
			returnJson.put("funList", getRoleFunInfo(projectDAO
					.getRoleFungroup(param.getInt("projectId"), lang)));
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 读取系统所有的角色<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject loadRole(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Returns only the role list that queryUserOfProject also includes, using the same
			// "user_table_access_level" key and projectId.
			returnJson
					.put("roleList", queryForProjectPLMemos(
							"user_table_access_level", param
									.getInt("projectId")));
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 可选用户（<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject queryUserNotInCurrentProjectByCondition(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int type = param.getInt("type");// 1表示用户名，2表示真实姓名
			// Any type other than 1 searches the realname column.
			String column = (type == 1 ? "username" : "realname");
			// Full-width commas are turned into ASCII commas so both separators split names.
			String queryName = param.getString("queryName").replace("，", ",");
			String[] names = queryName.trim().split(",");
			List<String> nameList = new ArrayList<String>(names.length);
			StringBuffer condition = new StringBuffer();
			if (names != null && names.length > 0) {
				// Each non-empty name adds one "column like ?" joined by " or ", and its trimmed
				// text goes into nameList at the same position for binding. Example: type 1 and
				// "tom，ann" give "username like ? or username like ?" with [tom, ann]. If every
				// name is empty, the condition is an empty string and nameList is empty.
				for (int i = 0; i < names.length; i++) {
					if (!StringUtil.isEmpty(names[i])) {
						if (condition.length() > 0) {
							condition.append(" or ");
						}
						condition.append(column).append(" like ?");
						nameList.add(names[i].trim());
					}
				}
			}
			List<UserTable> userList = projectDAO
					.queryUserNotInCurrentProjectByCondition(param
							.getInt("projectId"), condition.toString(),
							nameList, param.getInt("manager"));
			returnJson.put("notExistUser", getUserInfo(userList));
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 获取用户信息<br>
	 * 
	 * @param list
	 * @return
	 */
	private JSONArray getUserInfo(List<UserTable> list) {
		// A null list gives an empty array. Each user becomes one object with account, role,
		// project role, mail setting and default-PM fields.
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				UserTable user = list.get(i);
				JSONObject json = new JSONObject();
				json.put("userName", user.getUsername());
				json.put("realName", user.getRealname());
				json.put("email", user.getEmail());
				json.put("role", user.getAccessLevel());
				json.put("projectRole", user.getProjectRole());
				// 在userTable表里面无用，是区分拥有该项目播放权限的用户
				json.put("id", user.getId());
				json.put("isBookMail", user.getIsBookMail());
				json.put("accessValue", user.getAccessLevelValue());
				json.put("defaultPM", user.getDefaultPM());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}

	/**
	 * 获取权限方面的信息<br>
	 * 
	 * @param funList
	 * @return
	 */
	private JSONArray getRoleFunInfo(List<Map<String, List<PriorityTable>>> funList) {
		// Flattens a list of role-to-priorities maps into one row per priority, tagged with its
		// role key. Example: [{A:[p1,p2]}, {B:[p3]}] gives three rows. A null or empty list gives
		// an empty array.
		JSONArray jsonArr = new JSONArray();
		if (funList != null && funList.size() > 0) {
			for (Map<String, List<PriorityTable>> map : funList) {
				for (Map.Entry<String, List<PriorityTable>> entry : map.entrySet()) {
					List<PriorityTable> list = entry.getValue();
					for (PriorityTable prior : list) {
						JSONObject json = new JSONObject();
						json.put("role", entry.getKey());
						json.put("name", prior.getFunGroupName());
						json.put("id", prior.getPkid());
						jsonArr.add(json);
					}
				}
			}
			return jsonArr;
		}
		return jsonArr;
	}

	/**
	 * 添加项目成员<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject add_users_proj(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// userIds and fun_groups may be JSON text or arrays, since JSONArray.fromObject accepts
		// both. Each element must be an object with an "id". Parsing runs outside the try block,
		// so malformed input throws to the caller.
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));

		JSONArray funIdArr = JSONArray.fromObject(param.get("fun_groups"));
		// One role id and one set of function groups are applied to every listed user.
		Integer roleId = param.getInt("role");
		Integer[] userIds = new Integer[idsArr.size()];
		int[] fun_groups = new int[funIdArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		for (int i = 0; i < funIdArr.size(); i++) {
			JSONObject json = funIdArr.getJSONObject(i);
			fun_groups[i] = json.getInt("id");
		}
		try {
			projectDAO.add_users_proj(userIds, fun_groups, roleId, param
					.getInt("projectId"));
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_pro_user_fail");
		}
		return returnJson;
	}

	public JSONObject updateUserRight(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// Parses the input exactly as add_users_proj does, but passes it to updateUserRight. Only
		// the DAO failure gets the update_pro_user_fail key.
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));

		JSONArray funIdArr = JSONArray.fromObject(param.get("fun_groups"));
		Integer roleId = param.getInt("role");
		Integer[] userIds = new Integer[idsArr.size()];
		int[] fun_groups = new int[funIdArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		for (int i = 0; i < funIdArr.size(); i++) {
			JSONObject json = funIdArr.getJSONObject(i);
			fun_groups[i] = json.getInt("id");
		}
		try {
			projectDAO.updateUserRight(userIds, fun_groups, roleId, param
					.getInt("projectId"));
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_pro_user_fail");
		}
		return returnJson;
	}

	/**
	 * 删除项目成员<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject delete_users_proj(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// Each element of userIds must be an object with an "id". The ids are removed from the
		// project given by "projectId".
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		Integer[] userIds = new Integer[idsArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		try {
			projectDAO.delete_users_proj(userIds, param.getInt("projectId"));
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_proj_user_fail");
		}
		return returnJson;
	}

	/**
	 * 是否邮件通知<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject isBookMail(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		// The same value is applied to every listed user in the project. Unlike the member
		// methods, the ids are collected as primitive ints.
		int value = param.getInt("value");
		int[] userIds = new int[idsArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		try {
			projectDAO
					.isBookMail(param.getInt("projectId"), userIds, value);
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "set_mail_fail");
		}
		return returnJson;
	}

	/**
	 * 查询所有的自定义的标签<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject queryAllCategory(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// Fetches the children of parentId within the project. The rows are converted by the
		// inherited getCategoryArray.
		IFilterDAO filterDAO = BugDAOFactory.getInstance().getFilterDAO();
		try {
			List<ProjectCategoryTable> category = filterDAO.category(param
					.getInt("projectId"), param.getInt("parentId"));
			returnJson.put("category", getCategoryArray(category));
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query_category_fail");
		}
		return returnJson;
	}

	/**
	 * 添加标签<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject addCategory(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String name = param.getString("name");
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			// The DAO returns 0 when the name already exists. On success, parentId, name and id
			// are echoed back so the client can place the new node.
			int id = projectDAO.addCategory(name, projectId, parentId);
			if (id == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "category_allready_exist");
			} else {
				returnJson.put("parentId", parentId);
				returnJson.put("name", name);
				returnJson.put("id", id);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_category_fail");
		}
		return returnJson;

	}

	/**
	 * 删除标签<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject deleteCategory(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int id = param.getInt("id");
			// A false result from the DAO is reported as category_used.
			if (!projectDAO.deleteCategory(id, projectId)) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "category_used");
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_category_fail");
		}
		return returnJson;
	}

	/**
	 * 删除项目<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject deleteProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String pids = param.getString("pids");

		// pids is a comma-separated id list. Each id is deleted in its own try block, so a failing
		// or non-numeric id does not stop the rest. flag ends false if any deletion failed, and
		// errorInfo does not say which one.
		String[] pidsc = pids.split(",");

		if (pidsc != null) {
			for (int i = 0; i < pidsc.length; i++) {
				try {
					if (!projectDAO.deleteProject(Integer.parseInt(pidsc[i]))) {
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "delete_project_false");
					}
				} catch (Exception e) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "delete_project_false");
					e.printStackTrace();
				}
			}
		} else {
			returnJson.put("pids", pids);
			returnJson.put("errorInfo", "pid is null");
		}

		return returnJson;
	}

	/**
	 * 查询使用这个流程的项目<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject getWorkflowProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray relatedArr = new JSONArray();
			JSONArray notRelatedArr = new JSONArray();
			Integer workflowId = param.getInt("workflowId");
			LinkedMap conditionMap = getQueryCondition(param);
			// Lists up to 10000 of the manager's projects and splits them by whether their
			// workflow equals workflowId. A project whose workflow is null makes intValue throw,
			// which ends in flag false.
			List<ProjectTable> listProjectTable = projectDAO.getAllProject(
					conditionMap, 1, 10000, -1, param.getInt("manager"));
			// Project ids in this vector are marked edit false; every other project is marked
			// editable.
			Vector<Integer> vc = projectDAO.getExistWorkflow(2);
			for (ProjectTable project : listProjectTable) {
				JSONObject json = new JSONObject();
				json.put("id", project.getId());
				json.put("name", project.getName());
				
				// 因为关联的项目可能已经有bug了，所以不能删除
				if (vc.contains(project.getId())) {
					json.put("edit", false);
				} else {
					json.put("edit", true);
				}
				
				if (workflowId.intValue() == project.getWorkflow().intValue()) {
					relatedArr.add(json);
				} else {
					notRelatedArr.add(json);
				}
			}
			returnJson.put("related", relatedArr);
			returnJson.put("notRelated", notRelatedArr);
		} catch (Exception ex) {
			Log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 为项目添加流程<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject addWorkflowToProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer workflowId = param.getInt("workflowId");
			// "ids" must be an array of objects that each carry an "id". They are collected in
			// order and assigned workflowId in one DAO call.
			JSONArray projectIdArr = param.getJSONArray("ids");
			List<Integer> projectIds = new ArrayList<Integer>(projectIdArr
					.size());
			for (int i = 0; i < projectIdArr.size(); i++) {
				JSONObject json = projectIdArr.getJSONObject(i);
				projectIds.add(json.getInt("id"));
			}
			projectDAO.addWorkflowToProject(workflowId, projectIds);
		} catch (Exception ex) {
			Log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 获取项目进度<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject queryProjectProcess(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			// 需求覆盖
			JSONObject reqJson = processDAO.getRequirementCover(projectId);
			// reqRunSuccess is added only when both counts are present, and equals total minus
			// fail. Example: 10 runs with 3 failures gives 7.
			if (reqJson.get("reqRunTotal") != null
					&& reqJson.get("reqRunFail") != null) {
				reqJson.put("reqRunSuccess", reqJson.getInt("reqRunTotal")
						- reqJson.getInt("reqRunFail"));
			}
			// 所有用例的信息
			JSONObject caseJson = processDAO.getAllCaseInfo(projectId);
			returnJson.put("reqInfo", reqJson);
			returnJson.put("caseInfo", caseJson);
		} catch (Exception ex) {
			Log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 此方法是为了刷新所有的用户，读取所有的用户<br>
	 * 
	 * @return
	 */
	public JSONObject getAllUser(int manager) {
		JSONObject returnJson = new JSONObject();
		try {
			// flag is set only after the user list has been stored, so a failure leaves just flag
			// false.
			returnJson.put("userList", userAccountDAO
					.loadProjUsersAvaliable(manager));
			returnJson.put("flag", true);
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 更新项目
	 * 
	 * @param proj
	 * @param projectId
	 * @param param
	 * @return
	 */
	public JSONObject updateProjectNew(ProjectTable proj, Integer projectId,
			JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer type;
		try {
			// The caller supplies the entity and projectId. A result of 0 means a name collision,
			// and in that case no attribute values are touched.
			type = projectDAO.updateProjectNew(proj, projectId);
			if (type != 0) {
				StringUtilInitData.updateProjectInfo(proj);
				JSONArray arr = param.getJSONArray("attribute");
				int size = arr.size();
				JSONObject tempObj = null;
				// Maps each "column_seq" to its "value", keeping the request order. A repeated
				// column_seq keeps the later value. The update is skipped when the array is empty.
				Map<String, String> attValueMap = new LinkedHashMap<String, String>();
				for (int i = 0; i < size; i++) {
					tempObj = arr.getJSONObject(i);
					attValueMap.put(tempObj.getString("column_seq"), tempObj
							.getString("value"));
				}

				if (attValueMap.size() > 0) {
					projectAttValueDao.updateValues(attValueMap, projectId);
				}
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "project_name_exist");
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "project_update_fail");
		}
		return returnJson;
	}

	public JSONObject searchProjectAtts(Integer projectId, String lang) {
		JSONObject resultJson = new JSONObject();
		try {
			List<ProjectAttribute> list = projectAttDao
					.getAllProjectAttributeById(projectId);
			// The same list object passed to getAttValues is the one put under "attList". Whatever
			// the DAO sets on those attribute objects therefore appears in the response.
			projectAttValueDao.getAttValues(list, projectId);
			resultJson.put("flag", true);
			resultJson.put("attList", list);
		} catch (SQLException e) {
			e.printStackTrace();
			resultJson.put("flag", false);
			resultJson.put("errorInfo", TCLang.getString(
					"project_att_searchProjectAttFails", lang));
		}
		return resultJson;
	}

	public JSONObject getCurrentProjectInfo(Integer projectId, String lang) {
		JSONObject json = new JSONObject();
		// The lookup runs before the try block, so an exception thrown by getPorjectById reaches
		// the caller.
		ProjectTable pro = projectDAO.getPorjectById(projectId);
		try {
			JSONObject projson = new JSONObject();
			projson.put("id", pro.getId());
			projson.put("name", pro.getName());
			projson.put("state", pro.getStatus());
			projson.put("enabled", pro.getEnabled());
			projson.put("description", pro.getDescription());
			// createDate is sent with toString here, unlike the formatted date in queryAllProject.
			projson.put("createDate", pro.getCreateDate().toString());
			projson.put("pro_code", pro.getPro_code()); // 项目编号
			projson.put("pro_info", pro.getPro_info()); // 项目描述
			projson.put("pro_type", pro.getPro_type()); // 项目类型
			projson.put("pro_scope", pro.getPro_scope()); // 测试范围
			projson.put("pro_parent_system", pro.getPro_parent_system()); // 父系统
			projson.put("pro_pm", pro.getPro_pm()); // 项目经理
			projson.put("pro_pm_phone", pro.getPro_pm_phone()); // 项目经理电话
			projson.put("pro_test_type", pro.getPro_test_type()); // 测试分类
			projson.put("pro_planBeginTime", pro.getPro_planBeginTime()); // 计划开始时间
			projson.put("pro_planEndTime", pro.getPro_planEndTime()); // 计划结束时间
			projson.put("pro_testResouce", pro.getPro_testResouce()); // 测试资源
			projson.put("pro_testManager", pro.getPro_testManager()); // 测试经理
			projson.put("pro_tm_phone", pro.getPro_tm_phone()); // 测试经理电话
			projson.put("pro_beginTime", pro.getPro_beginTime()); // 实际开始时间
			projson.put("pro_endTime", pro.getPro_endTime()); // 实际结束时间
			projson.put("pro_person_number", pro.getPro_person_number()); // 人数
			projson.put("pro_req_code", pro.getPro_req_code()); // 责任人
			if (pro == null) {
				json.put("flag", false);
				json.put("errorInfo", TCLang.getString("project_att_searchFails", lang));
			} else {
				json.put("flag", true);
				json.put("project", projson);
			}
		} catch (Exception ex) {
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_searchFails", lang));
			ex.printStackTrace();
		}
		return json;
	}

	public JSONObject addOtherProjectWorkflow(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer workflowId = param.getInt("workflowId");
			// Both ids are passed straight to the DAO. Any exception only turns flag false, with
			// no errorInfo.
			projectDAO.addOtherProjectWorkflow(projectId, workflowId);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject queryUserInfo(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		boolean flag = true;
		try {
			// "value" is read for every type, so it must be present even for type 0, which ignores
			// it.
			String value = param.getString("value");
			int type = param.getInt("type");
			// Type 0 refreshes all users, 1 looks up by login name, and 2 by real name; flag takes
			// the boolean the user service returns. Any other type calls nothing and leaves flag
			// true.
			if (type == 0) {
				flag = ServiceFactory.getInstance().getUserService()
						.getAllUsersFromVP();
			} else if (type == 1) {
				flag = ServiceFactory.getInstance().getUserService()
						.getUserInfoFromVPByLoginName(value);
			} else if (type == 2) {
				flag = ServiceFactory.getInstance().getUserService()
						.getUserInfoFromVPByRealName(value);
			}
			returnJson.put("flag", flag);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 根据项目编号更新用户<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject queryUserForProjectByProCode(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			int mes = ServiceFactory
					.getInstance()
					.getProductService()
					.queryUsersByProCode(param.getString("procode"));
			// The product service result maps as follows: 0 is reported as reflesh_user_fail, 1 as
			// project_not_exist, and any other value as success.
			if (mes == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "reflesh_user_fail");
			} else if (mes == 1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "project_not_exist");
			} else {
				returnJson.put("flag", true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 定位到某个bug<br>
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject loadBugInfoByCode(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			int mes = ServiceFactory.getInstance().getBugOperator()
					.loadBugInfoByCode(param.getString("bugcode"));
			// Only a result of 1 becomes boolean true. Any other result is stored under "flag" as
			// the integer itself, so callers must handle both types.
			if (mes == 1) {
				returnJson.put("flag", true);
			} else {
				returnJson.put("flag", mes);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	public JSONObject loadProject_state(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// This method has no try block and no flag. The state is read with the
		// "project_table_status" key, and any exception goes to the caller.
		returnObj.put("proState", projectDAO.loadProject_state(param
				.getInt("projectId"), "project_table_status"));
		return returnObj;
	}

	public JSONObject updateData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// The flag is whatever the DAO returns for the project, with no exception handling here.
		returnObj
				.put("flag", projectDAO.updateData(param.getInt("projectId")));
		return returnObj;
	}

	public JSONObject updateDictData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// Works like updateData but calls updateDictData. The DAO result is stored directly as the
		// flag.
		returnObj.put("flag", projectDAO
				.updateDictData(param.getInt("projectId")));
		return returnObj;
	}
}
