/*
 * Handles role, bug-state and bug-workflow requests, and answers each with a flag object from
 * result, or from fail, which logs the exception and copies its message. Roles and states are read
 * straight from the pick-list table over the Hibernate session's JDBC connection and changed
 * through the role DAO, whose integer return codes are mapped to error keys. Workflow templates
 * are read from the engine's in-memory map and turned into JSON by toJson and node. Saving goes
 * the other way: toWorkflow, fill, status and toRoles build the model, which
 * RoleManageSynServiceImpl then writes.
 */
package com.lormeria.cbod.flex.service.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;
import com.lormeria.cbod.flex.service.inter.RoleManageService;

/**
 * 角色、缺陷状态与缺陷工作流设计。角色和状态保存在 tx_pklistmemo (user_table_access_level /
 * bug_table_status), 工作流模板由 RoleManageSynServiceImpl 写成 WEB-INF/BugWorkflow/BugWorkflow_&lt;id&gt;.xml。
 * 工作流的 JSON 形式: {id, name, statuses:[{id,name}], activities:[{id,name,head,statusId,nextStatus:[id],
 * roles:[id], transitions:[{targetId,target:"a"|"r"}]}], routes:[{id,name,transitions:[..],priviousActivities:[id]}]}
 */
public class RoleManageServiceImpl implements RoleManageService {
	private static Logger log = Logger.getLogger(RoleManageServiceImpl.class);

	private IRoleManageDAO dao() { return DAOFactory.getInstance().getRoleMangeDAO(); }

	/**
	 * errorInfo is added only when it is non-null, so success replies carry just flag unless a
	 * caller adds more.
	 */
	private static JSONObject result(boolean flag, String errorInfo) {
		JSONObject j = new JSONObject();
		j.put("flag", flag);
		if (errorInfo != null) j.put("errorInfo", errorInfo);
		return j;
	}

	/**
	 * String.valueOf stores a null exception message as the text null.
	 */
	private static JSONObject fail(Exception e) {
		log.error(e.getMessage(), e);
		return result(false, String.valueOf(e.getMessage()));
	}

	@Override
	public JSONObject queryAllRole(JSONObject params) {
		try {
			JSONObject j = result(true, null);
			j.put("roleList", pickList("user_table_access_level"));
			j.put("stateList", pickList("bug_table_status"));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** tx_pklistmemo 中一个列表的 [{id: tx_index, name: tx_desc}] */
	private JSONArray pickList(String plname) throws Exception {
		// distinct collapses repeated pairs of index and text, and the rows come back sorted by
		// tx_index. The finally block closes the result set, then the statement, then the session.
		Session session = HibernateSessionFactory.getSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray arr = new JSONArray();
		try {
			conn = session.connection();
			ps = conn.prepareStatement("select distinct tx_index, tx_desc from tx_pklistmemo where plname = ? order by tx_index");
			ps.setString(1, plname);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject o = new JSONObject();
				o.put("id", rs.getInt(1));
				o.put("name", rs.getString(2));
				arr.add(o);
			}
			return arr;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			session.close();
		}
	}

	@Override
	public JSONObject addRole(JSONObject params) {
		try {
			// The DAO returns 0 for a name that already exists, which is reported as role_exist;
			// any other value is taken as the new role id.
			int id = dao().addRole(params.getString("roleName"), params.optString("roleDesc", ""));
			if (id == 0) return result(false, "role_exist");
			JSONObject j = result(true, null);
			j.put("roleId", id);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject addState(JSONObject params) {
		try {
			// As with roles, 0 from the DAO means the state name already exists.
			int id = dao().addState(params.getString("name"));
			if (id == 0) return result(false, "state_exist");
			JSONObject j = result(true, null);
			j.put("stateId", id);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 仍被项目成员 (1) 或用户 (2) 使用的角色不删除 */
	@Override
	public JSONObject deleteRole(JSONObject params) {
		try {
			int r = dao().deleteRole(params.getInt("roleId"));
			// Code 0 means the role was deleted and 1 means a project still uses it. Any other
			// nonzero code, not only 2, is reported as role_used_by_user.
			return r == 0 ? result(true, null) : result(false, r == 1 ? "role_used_by_project" : "role_used_by_user");
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** stateId: 一个或多个状态 id, 以 , 或 ; 分隔 */
	@Override
	public JSONObject deleteState(JSONObject params) {
		try {
			List<Integer> ids = new ArrayList<Integer>();
			// For example "3, 5;;7" gives ids 3, 5 and 7, because empty pieces are skipped. A
			// non-numeric piece makes valueOf throw, so the call fails before the DAO is reached.
			for (String s : params.getString("stateId").split("[,;]")) {
				if (s.trim().length() > 0) ids.add(Integer.valueOf(s.trim()));
			}
			return result(dao().deleteState(ids), null);
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 全部工作流模板; roleIds (可选, 以 , 分隔) 只取用到这些角色的模板 */
	@Override
	public JSONObject getWorkflow(JSONObject params) {
		try {
			List<Integer> roleIds = new ArrayList<Integer>();
			for (String s : params.optString("roleIds", "").split("[,;]")) {
				// Unlike deleteState, pieces that are not plain digits are dropped silently. A
				// roleIds holding only such pieces therefore applies no filter, and every template
				// is returned.
				if (s.trim().matches("\\d+")) roleIds.add(Integer.valueOf(s.trim()));
			}
			JSONArray arr = new JSONArray();
			for (Workflow wf : Engine.getInstance().getWorkFlow().values()) {
				if (roleIds.isEmpty() || usesRole(wf, roleIds)) arr.add(toJson(wf));
			}
			JSONObject j = result(true, null);
			j.put("workflow", arr);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/**
	 * Returns true as soon as any activity lists any of the given role ids; a workflow without
	 * activities never matches.
	 */
	private static boolean usesRole(Workflow wf, List<Integer> roleIds) {
		for (Activity a : wf.getActivities().values()) {
			for (Integer id : a.getRoles().keySet()) if (roleIds.contains(id)) return true;
		}
		return false;
	}

	/** 项目的工作流模板, isUsed: 项目中已有缺陷使用该模板 */
	@Override
	public JSONObject getEachWorkflow(JSONObject params) {
		try {
			int workflowId = params.getInt("workflowId");
			// An unknown workflowId still gives a successful reply, with workflow null and isUsed
			// taken from the DAO.
			Workflow wf = Engine.getInstance().getWorkFlow().get(workflowId);
			JSONObject j = result(true, null);
			j.put("workflow", wf == null ? null : toJson(wf));
			j.put("isUsed", dao().isWorkflowUsedByProject(workflowId, params.getInt("projectId")));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 新建工作流模板 (取未用的 id) */
	@Override
	public JSONObject createWorkflow(JSONObject params) {
		try {
			// The workflow field arrives as a JSON string and role defaults to an empty array. A
			// non-positive id is reported as create_workflow_fail, and workflowId is returned in
			// both cases.
			int id = RoleManageSynServiceImpl.getInstance().createWorkflow(params.getString("path"),
					toWorkflow(JSONObject.fromObject(params.getString("workflow"))), toRoles(params.optString("role", "[]")), false);
			JSONObject j = result(id > 0, id > 0 ? null : "create_workflow_fail");
			j.put("workflowId", id);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 保存项目的工作流: isUsed 为 true 时改写原模板, 否则另建模板; 然后把项目指向该模板 */
	@Override
	public JSONObject createEachWorkflow(JSONObject params) {
		try {
			// Only the text true, in any letter case, counts; a missing value or any other value
			// means false.
			boolean isUsed = "true".equalsIgnoreCase(params.optString("isUsed", "false"));
			int id = RoleManageSynServiceImpl.getInstance().createWorkflow(params.getString("path"),
					toWorkflow(JSONObject.fromObject(params.getString("workflow"))), toRoles(params.optString("role", "[]")), isUsed);
			// The project is repointed only after the template was saved with a positive id.
			if (id <= 0) return result(false, "create_workflow_fail");
			dao().changeProjectWorkflow(params.getInt("projectId"), id);
			JSONObject j = result(true, null);
			j.put("workflowId", id);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	// ------------------------------------------------------------ 模型 <-> JSON

	private static JSONObject toJson(Workflow wf) {
		// Statuses, activities and routes are written in the iteration order of the model's maps.
		// nextStatus and roles carry only the map keys, so ids without names. A workflow whose
		// routes are null still gets an empty routes array.
		JSONObject j = new JSONObject();
		j.put("id", wf.getId());
		j.put("name", wf.getName());
		JSONArray statuses = new JSONArray();
		for (Status s : wf.getStatuses().values()) {
			JSONObject o = new JSONObject();
			o.put("id", s.getId());
			o.put("name", s.getName());
			statuses.add(o);
		}
		j.put("statuses", statuses);
		JSONArray acts = new JSONArray();
		for (Activity a : wf.getActivities().values()) {
			JSONObject o = node(a);
			o.put("head", a.isHead());
			// statusId is null for an activity that has no status.
			o.put("statusId", a.getStatus() == null ? null : a.getStatus().getId());
			o.put("nextStatus", JSONArray.fromObject(a.getNextStatus().keySet()));
			o.put("roles", JSONArray.fromObject(a.getRoles().keySet()));
			acts.add(o);
		}
		j.put("activities", acts);
		JSONArray routes = new JSONArray();
		if (wf.getRoutes() != null) {
			for (Route r : wf.getRoutes().values()) {
				// node takes an Activity, so routes share its id, name and transitions output, and
				// only their previous-activity ids are added here.
				JSONObject o = node(r);
				o.put("priviousActivities", JSONArray.fromObject(r.getPriviousActivities().keySet()));
				routes.add(o);
			}
		}
		j.put("routes", routes);
		return j;
	}

	private static JSONObject node(Activity a) {
		JSONObject o = new JSONObject();
		o.put("id", a.getId());
		o.put("name", a.getName());
		JSONArray trans = new JSONArray();
		for (Transition t : a.getTransitions()) {
			JSONObject to = new JSONObject();
			to.put("targetId", t.getTargetId());
			// fill reads this text back by its first letter: a value starting with r becomes a
			// route, and anything else becomes an activity.
			to.put("target", String.valueOf(t.getTarget()));
			trans.add(to);
		}
		o.put("transitions", trans);
		return o;
	}

	/**
	 * Statuses are built first so that activities can refer to them, and activities before routes
	 * because a route keeps only previous-activity ids already in the activity map; any other ids
	 * are dropped. A missing or null id becomes 0. Duplicate ids in an array keep the last entry,
	 * since every map is keyed by id.
	 */
	private static Workflow toWorkflow(JSONObject j) {
		Workflow wf = new Workflow();
		if (j.has("id") && !JSONNull(j.get("id"))) wf.setId(j.getInt("id"));
		else wf.setId(0);
		wf.setName(j.optString("name", ""));
		Map<Integer, Status> statuses = new LinkedHashMap<Integer, Status>();
		JSONArray arr = j.optJSONArray("statuses");
		for (int i = 0; arr != null && i < arr.size(); i++) {
			Status s = new Status();
			s.setId(arr.getJSONObject(i).getInt("id"));
			s.setName(arr.getJSONObject(i).optString("name", ""));
			statuses.put(s.getId(), s);
		}
		wf.setStatuses(statuses);
		Map<Integer, Activity> acts = new LinkedHashMap<Integer, Activity>();
		arr = j.optJSONArray("activities");
		for (int i = 0; arr != null && i < arr.size(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Activity a = new Activity();
			fill(a, o);
			a.setHead(o.optBoolean("head", false));
			// A statusId or nextStatus id missing from the status list gets a bare Status that
			// holds only the id, through status.
			if (o.has("statusId") && !JSONNull(o.get("statusId"))) a.setStatus(status(statuses, o.getInt("statusId")));
			Map<Integer, Status> next = new HashMap<Integer, Status>();
			JSONArray ns = o.optJSONArray("nextStatus");
			for (int k = 0; ns != null && k < ns.size(); k++) next.put(ns.getInt(k), status(statuses, ns.getInt(k)));
			a.setNextStatus(next);
			Map<Integer, Role> roles = new HashMap<Integer, Role>();
			JSONArray rs = o.optJSONArray("roles");
			for (int k = 0; rs != null && k < rs.size(); k++) {
				// Activity roles carry only their id; names come with the separate role list from
				// toRoles.
				Role r = new Role();
				r.setId(rs.getInt(k));
				roles.put(r.getId(), r);
			}
			a.setRoles(roles);
			acts.put(a.getId(), a);
		}
		wf.setActivities(acts);
		Map<Integer, Route> routes = new LinkedHashMap<Integer, Route>();
		arr = j.optJSONArray("routes");
		for (int i = 0; arr != null && i < arr.size(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Route r = new Route();
			fill(r, o);
			Map<Integer, Activity> prev = new HashMap<Integer, Activity>();
			JSONArray ps = o.optJSONArray("priviousActivities");
			for (int k = 0; ps != null && k < ps.size(); k++) {
				if (acts.containsKey(ps.getInt(k))) prev.put(ps.getInt(k), acts.get(ps.getInt(k)));
			}
			r.setPriviousActivities(prev);
			routes.put(r.getId(), r);
		}
		wf.setRoutes(routes);
		return wf;
	}

	/**
	 * json-lib represents a JSON null as the JSONNull singleton rather than Java null, so both
	 * forms are checked.
	 */
	private static boolean JSONNull(Object o) {
		return o == null || net.sf.json.JSONNull.getInstance().equals(o);
	}

	private static Status status(Map<Integer, Status> statuses, int id) {
		Status s = statuses.get(id);
		if (s == null) {
			s = new Status();
			s.setId(id);
		}
		return s;
	}

	private static void fill(Activity a, JSONObject o) {
		a.setId(o.getInt("id"));
		a.setName(o.optString("name", ""));
		JSONArray ts = o.optJSONArray("transitions");
		for (int k = 0; ts != null && k < ts.size(); k++) {
			JSONObject t = ts.getJSONObject(k);
			Transition tr = new Transition();
			tr.setTargetId(t.getInt("targetId"));
			// A missing target defaults to a, which means an activity.
			tr.setTarget(t.optString("target", "a").startsWith("r") ? Transition.TRANSITION_TARGET_ROUTE
					: Transition.TRANSITION_TARGET_ACTIVITY);
			// Transitions are appended to the list returned by getTransitions rather than set as a
			// new list.
			a.getTransitions().add(tr);
		}
	}

	/** role: [{id, name}] */
	private static List<Role> toRoles(String json) {
		List<Role> roles = new ArrayList<Role>();
		// A null or empty string is read as an empty array. Each entry must carry an integer id,
		// otherwise getInt throws.
		JSONArray arr = JSONArray.fromObject(json == null || json.length() == 0 ? "[]" : json);
		for (int i = 0; i < arr.size(); i++) {
			Role r = new Role();
			r.setId(arr.getJSONObject(i).getInt("id"));
			r.setName(arr.getJSONObject(i).optString("name", ""));
			roles.add(r);
		}
		return roles;
	}
}
