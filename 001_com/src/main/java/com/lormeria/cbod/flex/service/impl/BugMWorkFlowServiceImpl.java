/*
 * Answers bug-workflow questions from the workflow Engine's model and maps bug form records onto
 * BugTable. getNextActivityRoles follows an activity's transitions, either straight to activities
 * or through one level of routes. It collects the distinct target activities, then returns their
 * distinct roles labelled from the project's "user_table_access_level" pick list. map_RoleToName
 * is per-instance state that is filled on first use. checkBugReportEnable tests whether an access
 * level is a role key of activity 1.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

/**
 * 描述:缺陷工作流实现类
 */
public class BugMWorkFlowServiceImpl extends CommanServiceImpl{
	
	/**
	 * Caches role id to description. It is filled once per instance by setBaseInfo.
	 */
	protected HashMap<Integer, String> map_RoleToName = new HashMap<Integer, String>();
	
	private void setBaseInfo(Integer projectId) {
		// Loads only when the cache is empty, so later calls with another projectId keep the first
		// project's labels.
		if (map_RoleToName.size() == 0) {
			PickListDAO p = new PickListDAO();
			List<PickListItem> items = p
					.queryForProjectPLMemos("user_table_access_level", projectId);
			for (PickListItem item : items) {
				map_RoleToName.put(item.getIndex(), item.getDesc());
			}
		} else {
			return;
		}
		
	}
	
	/**
	 * 描述:获取指定节点的下一节点的角色
	 * @param workflowId 流程ID
	 * @param currentActivityId 当前节点编号
	 * @param projectId 项目id
	 * @return
	 */
	public JSONArray getNextActivityRoles(int workflowId, int currentActivityId, 
			Integer projectId) {
		setBaseInfo(projectId);
		JSONArray roleArr = new JSONArray();
		List<Integer>targetActivityList = new ArrayList<Integer>();
		
		Workflow workflow = (Workflow)Engine.getInstance().getWorkFlow().get(workflowId);
		Activity activity = (Activity)workflow.getActivities().get(currentActivityId);
		Set<Transition> transitions = activity.getTransitions();
		for (Transition tion : transitions) {
			// 'r' marks a route and 'a' marks an activity. For a route, only its transitions that
			// lead to activities are kept, so a route leading to another route is not followed.
			char c = tion.getTarget();
			int targetId = tion.getTargetId();
			if (c == 'r') {
				Route route = (Route)workflow.getRoutes().get(targetId);
				Set<Transition> routeTransitions = route.getTransitions();
				for (Transition routtion : routeTransitions) {
					if (routtion.getTarget() == 'a' 
							&& !targetActivityList.contains(routtion.getTargetId())) {
						targetActivityList.add(routtion.getTargetId());
					}
				}
			} else if (c == 'a' && !targetActivityList.contains(targetId)) {
				targetActivityList.add(targetId);
			}
		}
		
		List<Integer> roleIdList = new ArrayList<Integer>();
		for (Integer activityId : targetActivityList) {
			Activity ac = (Activity)workflow.getActivities().get(activityId);
			// Target ids with no matching activity in the workflow are skipped.
			if (ac != null) {
				Map<Integer, Role> roleMap = ac.getRoles();
				Iterator<Map.Entry<Integer, Role>> iter = roleMap.entrySet().iterator();
				while (iter.hasNext()) {
					java.util.Map.Entry<Integer, Role> entry = iter.next();
					Role r = entry.getValue();
					// A role shared by several target activities is emitted once, at its first
					// appearance.
					if (!roleIdList.contains(r.getId())) {
						JSONObject json = new JSONObject();
						json.put("id", r.getId());
						// The label is null when the role id has no entry in the access-level pick
						// list.
						json.put("label", map_RoleToName.get(r.getId()));
						roleArr.add(json);
						roleIdList.add(r.getId());
					}
				}
			}
		}
		
		return roleArr;
	}
	
	/**
	 * 描述:判断当前登录用户是否可以提交缺陷
	 * @param workflowId 流程ID
	 * @param accessLevel 当前用户的权限级别ID
	 * @return
	 */
	public boolean checkBugReportEnable(Integer workflowId, Integer accessLevel) {
		boolean flag = false;
		Workflow workflow = (Workflow) Engine.getInstance().getWorkFlow().get(
				workflowId);
		Activity activity = (Activity) workflow.getActivities()
				.get(1);
		Map<Integer, Role> roles = activity.getRoles();
		// The access level is checked against the role-map keys of the activity with key 1.
		if (roles.containsKey(accessLevel)) {
			flag = true;
		}
		return flag;
	}
	
	protected BugTable getBugInfo(JSONObject param) throws ParseException {
		BugTable bug = new BugTable();
		bug.setProjectId(param.getInt("projectId"));
		bug.setReporterId(param.getInt("userId"));
		
		bug.setDateSubmitted(StringUtil.now());
		bug.setLastUpdated(StringUtil.now());
		bug.setCategoryId(param.getInt("bug_table_category"));
		bug.setCategory(param.getString("category"));
		bug.setBugnewid(0);
		bug.setCaseId(param.getInt("fk_case_id"));
		bug.setBugTextId(0);
		bug.setReproducibility(Short.parseShort(param
				.getString("bug_table_reproducibility")));
		bug.setSeverity(Short.parseShort(param
				.getString("bug_table_severity")));
		bug.setPriority(Short.parseShort(param
				.getString("bug_table_priority")));
		bug.setCycleId(param.get("bug_cycle_id") == null ? ""
				: param.getString("bug_cycle_id"));
		bug.setVersion(param.getString("procode"));

		// An empty deadline leaves the deadline unset. Otherwise StringUtil.getDbDate parses it
		// and may throw the declared ParseException.
		String deadlineString = param.getString("bug_table_deadline");
		if (deadlineString != null && !"".equals(deadlineString)) {
			bug.setDeadline(StringUtil.getDbDate(deadlineString));
		}

		bug.setProfileId(param.getInt("profile"));
		// The OS, platform and OS-build columns carry the form's bugcode, transcode and runCaseId
		// values.
		bug.setOs(param.getString("bugcode"));
		bug.setPlatform(param.getString("transcode"));
		bug.setOsBuild(param.getString("runCaseId"));

		bug.setHandlerId(Integer.parseInt(param
				.getString("bug_table_handler_id")));
		// The cc id is stored as a string, with each "——" replaced by "-".
		bug.setCc_id(param.getString("bug_table_cc_id").replaceAll("——", "-"));
		String alias = param.getString("bug_table_alias");
		String aliasT= alias.replaceAll("——", "-");
		bug.setAlias(aliasT);

		bug.setSummary(param.getString("bug_table_summary"));
		bug.setDuplicateId(0);

		bug.setResolution(Short.parseShort("1"));
		bug.setProjection(Short.parseShort("0"));
		bug.setEta(Short.parseShort("0"));

		// 版本默认为0
		bug.setVersion("0");
		bug.setFixedInVersion("0");
		bug.setBuild("0");
		bug.setViewState(Short.parseShort("0"));
		bug.setSponsorshipTotal(0);
		bug.setSticky(Byte.parseByte("0"));
		bug.setStatus(Short.parseShort("1"));
		return bug;
	}
}
