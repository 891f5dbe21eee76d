/*
 * Runs one workflow instance over its own copy of the template. Each public operation looks up the
 * activity and checks openness, enablement and permission. It then updates the in-memory Activity
 * objects and writes the changed rows through IActivityDAO on a single connection, committing at
 * the end. A workflow counts as opened once any activity has passed or the head has a user. open
 * must come before stepIntoActivity or abandonActivity, while submitActivity also accepts the head
 * of an unopened workflow. Role and group checks go through the DAO factory on the same
 * connection.
 */
package org.rennotra.engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.model.Activity;
import org.rennotra.model.Route;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

/**
 * 一个缺陷的流程实例（流程id即缺陷id），由 Engine.getWorkflow 按模板和数据库状态建立。
 * 环节的 ispassed 表示流程当前停在该环节（令牌）：提交一个环节时，使它可进入的已通过前序环节
 * （直接前序，或条件成立的路由的前序）被消耗，该环节置为已通过，执行人记为提交用户。
 * 头环节在流程尚无已通过环节时可提交。进入(stepInto)只记录执行人并检查角色/组权限，
 * 放弃(abandon)清除未提交环节的执行人。状态写回 activity 表后提交。
 */
public class SimpleWorkflow {
	private Workflow workflow;

	public SimpleWorkflow(Workflow workflow) {
		// 模板对象由 Engine 按缺陷改写并共用，这里保存一份副本
		this.workflow = new Workflow(workflow);
	}

	/**
	 * 以头环节打开流程，记录打开人。
	 */
	public boolean open(int userId, int actId, int roleId, Integer projectId)
			throws WorkflowAlreadyOpenException, NoSuchIDException, SimpleWorkflowException, SQLException {
		if (isOpened()) {
			throw new WorkflowAlreadyOpenException("workflow " + workflow.getId() + " is already opened");
		}
		// An unknown id throws NoSuchIDException before the head check is made.
		Activity act = find(actId);
		if (!act.isHead()) {
			throw new SimpleWorkflowException("activity " + actId + " is not a head activity");
		}
		Connection conn = getActivityDAO().getConnection();
		try {
			// A refusal returns false without changes; closeConnection in the finally block rolls
			// back the uncommitted work.
			if (!permitted(userId, roleId, act, projectId, conn)) {
				return false;
			}
			act.setUserRef(userId);
			// false records userRef as a user id, not an activity id.
			act.setUserRefType(false);
			save(act, projectId, conn);
			conn.commit();
			return true;
		} finally {
			getActivityDAO().closeConnection(conn);
		}
	}

	/**
	 * 进入环节：环节须可进入，用户须具有环节的角色或属于环节的组。
	 * refType 'u' 表示 userId 为用户id，'a' 表示为环节id。
	 */
	public boolean stepIntoActivity(Integer userId, char refType, int actId, int roleId, Integer projectId)
			throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException {
		// The reference type is checked first, so a bad type throws even when the activity id is
		// unknown.
		if (refType != 'u' && refType != 'a') {
			throw new SimpleWorkflowException("unknown reference type " + refType);
		}
		Activity act = find(actId);
		if (!isOpened()) {
			throw new WorkflowNotOpenedException("workflow " + workflow.getId() + " is not opened");
		}
		// An activity that is not enabled returns false before any connection is opened.
		if (!isEnabled(act)) {
			return false;
		}
		Connection conn = getActivityDAO().getConnection();
		try {
			if (!permitted(userId, roleId, act, projectId, conn)) {
				return false;
			}
			act.setUserRef(userId);
			// With 'a', userRef stores an activity id and the flag is saved as 1.
			act.setUserRefType(refType == 'a');
			save(act, projectId, conn);
			conn.commit();
			return true;
		} finally {
			getActivityDAO().closeConnection(conn);
		}
	}

	/**
	 * 提交环节：消耗前序令牌，本环节成为当前环节。
	 */
	public boolean submitActivity(Integer userId, int actId, Integer projectId)
			throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException {
		Activity act = find(actId);
		// Submitting a head is allowed on an unopened workflow, so a workflow can start through
		// submitActivity as well as through open.
		if (!act.isHead() && !isOpened()) {
			throw new WorkflowNotOpenedException("workflow " + workflow.getId() + " is not opened");
		}
		// 非起始步骤只能由进入该步骤的用户提交
		if (!isEnabled(act) || (!act.isHead() && (!hasRef(act) || !act.getUserRef().equals(userId)))) {
			return false;
		}
		List<Activity> changed = new ArrayList<Activity>();
		// Example: if C has a passed direct predecessor A and a route R whose conditions hold, A
		// and every passed predecessor of R lose isPassed and are collected for saving.
		for (Map.Entry<Integer, Activity> entry : act.getPriviousActivities().entrySet()) {
			if (entry.getValue() instanceof Route) {
				Route route = workflow.getRoutes().get(entry.getKey());
				if (route == null || route.getConditions() == null || !route.getConditions().evaluate(workflow.getActivities())) {
					continue;
				}
				for (Integer priviousId : route.getPriviousActivities().keySet()) {
					consume(workflow.getActivities().get(priviousId), changed);
				}
			} else {
				consume(workflow.getActivities().get(entry.getKey()), changed);
			}
		}
		// Removing act before adding it again means act is saved once and ends up passed, even if
		// it was consumed as its own predecessor.
		changed.remove(act);
		act.setIsPassed(true);
		act.setUserRef(userId);
		act.setUserRefType(false);
		changed.add(act);
		Connection conn = getActivityDAO().getConnection();
		// All changes are saved in one transaction; a failed save throws SimpleWorkflowException
		// before the commit, and closeConnection rolls back.
		try {
			for (Activity a : changed) {
				save(a, projectId, conn);
			}
			conn.commit();
			return true;
		} finally {
			getActivityDAO().closeConnection(conn);
		}
	}

	/**
	 * 放弃已进入但未提交的环节，只能由进入该环节的用户放弃。
	 */
	public boolean abandonActivity(Integer userId, int actId, Integer projectId)
			throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException {
		Activity act = find(actId);
		if (!isOpened()) {
			throw new WorkflowNotOpenedException("workflow " + workflow.getId() + " is not opened");
		}
		// Passed activities, activities without a user, and activities entered by another user are
		// refused.
		if (act.getIsPassed() || !hasRef(act) || !act.getUserRef().equals(userId)) {
			return false;
		}
		Connection conn = getActivityDAO().getConnection();
		try {
			getActivityDAO().clearIsPassed(actId, workflow.getId(), projectId, conn);
			conn.commit();
			// The in-memory user is cleared only after the commit succeeds.
			act.setUserRef(null);
			act.setUserRefType(false);
			return true;
		} finally {
			getActivityDAO().closeConnection(conn);
		}
	}

	/**
	 * 环节的副本；没有该环节时返回 null。
	 */
	public Activity getActivityCopy(int actId) {
		Activity act = workflow.getActivities().get(actId);
		// Returns a new Activity made by the copy constructor instead of the instance this
		// workflow updates.
		return act == null ? null : new Activity(act);
	}

	/**
	 * 从当前环节经 transition-to（或条件成立的路由）可进入、且用户有权限的环节，
	 * 每项为 {环节id, 状态id}。roleId 为 0 时按用户在流程中的角色判断。
	 */
	public List<Integer[]> getAccessableActivityIds(Integer userId, int roleId, Integer currentActId, int projectId)
			throws SQLException {
		List<Integer[]> rtn = new ArrayList<Integer[]>();
		Activity current = workflow.getActivities().get(currentActId);
		// An unknown current id returns an empty list without touching the database.
		if (current == null) {
			return rtn;
		}
		List<Integer> targets = new ArrayList<Integer>();
		for (Transition t : current.getTransitions()) {
			// A route target expands to that route's activity targets; route conditions are not
			// tested here, because isEnabled filters the targets afterwards.
			if (t.getTarget() == 'r') {
				Route route = workflow.getRoutes().get(t.getTargetId());
				if (route == null) {
					continue;
				}
				for (Transition rt : route.getTransitions()) {
					// The targets list drops duplicates and keeps the order in which targets were
					// first seen.
					if (rt.getTarget() == 'a' && !targets.contains(rt.getTargetId())) {
						targets.add(rt.getTargetId());
					}
				}
			} else if (!targets.contains(t.getTargetId())) {
				targets.add(t.getTargetId());
			}
		}
		Connection conn = getActivityDAO().getConnection();
		try {
			for (Integer id : targets) {
				Activity act = workflow.getActivities().get(id);
				if (act != null && isEnabled(act) && permitted(userId, roleId, act, projectId, conn)) {
					// Example: activity 7 with status 3 gives {7, 3}; without a status it gives
					// {7, 7}.
					rtn.add(new Integer[] { act.getId(), act.getStatus() == null ? act.getId() : act.getStatus().getId() });
				}
			}
			return rtn;
		} finally {
			getActivityDAO().closeConnection(conn);
		}
	}

	private IActivityDAO getActivityDAO() {
		return WorkflowDAOFactory.getInstance().getActivityDAO();
	}

	private Activity find(int actId) throws NoSuchIDException {
		Activity act = workflow.getActivities().get(actId);
		if (act == null) {
			throw new NoSuchIDException("no activity " + actId + " in workflow " + workflow.getId());
		}
		return act;
	}

	private static boolean hasRef(Activity act) {
		// Both null and 0 mean that no user is recorded.
		return act.getUserRef() != null && act.getUserRef().intValue() != 0;
	}

	private boolean isOpened() {
		for (Activity act : workflow.getActivities().values()) {
			if (act.getIsPassed() || (act.isHead() && hasRef(act))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 可进入：有已通过的直接前序环节或条件成立的前序路由；头环节在流程尚无已通过环节时可进入。
	 */
	private boolean isEnabled(Activity act) {
		// Returns true on the first predecessor that qualifies; a route counts only when its
		// conditions evaluate to true.
		for (Map.Entry<Integer, Activity> entry : act.getPriviousActivities().entrySet()) {
			if (entry.getValue() instanceof Route) {
				Route route = workflow.getRoutes().get(entry.getKey());
				if (route != null && route.getConditions() != null && route.getConditions().evaluate(workflow.getActivities())) {
					return true;
				}
			} else {
				Activity privious = workflow.getActivities().get(entry.getKey());
				if (privious != null && privious.getIsPassed()) {
					return true;
				}
			}
		}
		// Example: once any activity has passed, a head with no qualifying predecessor is no
		// longer enabled.
		if (act.isHead()) {
			for (Activity a : workflow.getActivities().values()) {
				if (a.getIsPassed()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 环节未指定角色和组时任何人可执行；roleId 不大于 0 时取用户在流程中的角色。
	 */
	private boolean permitted(Integer userId, int roleId, Activity act, Integer projectId, Connection conn) {
		// With no roles and no groups the check needs no database lookup.
		if (act.getRoles().isEmpty() && act.getGroups().isEmpty()) {
			return true;
		}
		if (roleId <= 0) {
			Role role = WorkflowDAOFactory.getInstance().getRoleDAO().getRoleByUserId(userId, roleId, projectId, conn);
			// If the user has no role, 0 is used, and that matches only if the roles map has key
			// 0.
			roleId = role == null ? 0 : role.getRoleid();
		}
		if (act.getRoles().containsKey(roleId)) {
			return true;
		}
		for (Object groupId : WorkflowDAOFactory.getInstance().getUserGroupRefDAO().getGroupByUserId(userId, projectId, conn)) {
			// Group ids are converted through their text form, so each one must be an integer
			// string or NumberFormatException is thrown.
			if (act.getGroups().containsKey(Integer.valueOf(String.valueOf(groupId)))) {
				return true;
			}
		}
		return false;
	}

	private static void consume(Activity act, List<Activity> changed) {
		// Null or not-passed activities are left alone, and changed never gets the same activity
		// twice.
		if (act != null && act.getIsPassed()) {
			act.setIsPassed(false);
			if (!changed.contains(act)) {
				changed.add(act);
			}
		}
	}

	private void save(Activity act, Integer projectId, Connection conn) throws SimpleWorkflowException {
		org.rennotra.hibernate.mapping.Activity row = new org.rennotra.hibernate.mapping.Activity();
		row.setId(act.getId());
		row.setWorkflowid(workflow.getId());
		// A user of 0 is stored as null, which matches hasRef; the flags are stored as bytes 1 or
		// 0.
		row.setUserref(hasRef(act) ? act.getUserRef() : null);
		row.setUserreftype(Byte.valueOf(act.getUserRefType() ? "1" : "0"));
		row.setIspassed(Byte.valueOf(act.getIsPassed() ? "1" : "0"));
		// A false result from the DAO becomes an exception, which makes the caller's finally block
		// roll back.
		if (!getActivityDAO().updateActivity(row, projectId, conn)) {
			throw new SimpleWorkflowException("saving activity " + act.getId() + " of workflow " + workflow.getId() + " failed");
		}
	}
}
