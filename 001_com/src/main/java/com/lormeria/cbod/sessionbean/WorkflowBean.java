/*
 * Keeps one session's workflow state for the current defect: the user, the defect, its current
 * activity and status, the allowed activities, and an activity that was stepped into but not yet
 * committed. abandonSteppedActivity asks the workflow engine to drop that pending step and then
 * always clears the step fields. saveCurrentActivityAndStatus writes currentActId and
 * currentStatusId back to bug_table with plain JDBC on the connection of a Hibernate session,
 * inside its transaction. Workflow lookups go through getWorkflowId, which falls back to bugId.
 */
package com.lormeria.cbod.sessionbean;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

/**
 * 会话中的缺陷工作流状态: 当前缺陷、当前环节/状态、已进入(stepped)未提交的目标环节。
 * 一个缺陷的流程实例 id 就是缺陷 id; 未设 workflowId 时取 bugId。
 */
public class WorkflowBean {
	private static Logger log = Logger.getLogger(WorkflowBean.class);

	private Integer userId;
	private Integer bugId;
	private Integer workflowId;
	private Integer currentActId;
	private Integer targetActId;
	/**
	 * When this is non-null, getIsStepped reports a pending step.
	 */
	private Integer steppedActId;
	private Integer currentStatusId;
	/** 当前可跳转的环节 id -> 名称 */
	private Map<Integer, String> map_acts;

	/** 是否有已进入但未提交的环节 */
	public boolean getIsStepped() {
		return steppedActId != null;
	}

	/**
	 * Resets only the pending step and its target; currentActId and currentStatusId are left
	 * unchanged.
	 */
	public void clearStepState() {
		steppedActId = null;
		targetActId = null;
	}

	/** 放弃已进入未提交的环节 (会话结束、离开缺陷页面时) */
	public void abandonSteppedActivity(Integer projectId) {
		// Returns at once when nothing is stepped, so it can be called on every page exit.
		if (!getIsStepped()) return;
		try {
			// The instance is looked up by getWorkflowId, so bugId is used whenever workflowId was
			// never set.
			SimpleWorkflow sw = Engine.getInstance().getWorkflow(getWorkflowId(), projectId);
			if (sw != null) sw.abandonActivity(userId, steppedActId, projectId);
		} catch (Exception e) {
			// Failures are only logged and not rethrown, so the caller cannot tell whether the
			// engine abandoned the step.
			log.error(e.getMessage());
		} finally {
			// Runs even when the engine throws or returns null, so the pending step is cleared in
			// every case.
			clearStepState();
		}
	}

	/** 把当前环节(sponsorship_total)和状态写回缺陷 */
	public void saveCurrentActivityAndStatus(Integer projectId, String lastUpdate) {
		// A null handlerId leaves the handler_id column untouched.
		saveCurrentActivityAndStatus(projectId, null, lastUpdate);
	}

	/** 同上, 并改处理人 (handlerId 非空时) */
	public void saveCurrentActivityAndStatus(Integer projectId, Integer handlerId, String lastUpdate) {
		boolean hasTime = lastUpdate != null && lastUpdate.length() > 0;
		// A null projectId or 0 uses the unqualified bug_table; otherwise the table is qualified
		// with the project's database, for example DefaultSchema.getDatabase(5) + ".bug_table".
		String table = (projectId == null || projectId.intValue() == 0) ? "bug_table"
				: DefaultSchema.getDatabase(projectId) + ".bug_table";
		// With a time but no handler the statement is "update bug_table set sponsorship_total=?,
		// status=?, last_updated=? where id=?".
		String sql = "update " + table + " set sponsorship_total=?, status=?"
				+ (hasTime ? ", last_updated=?" : "") + (handlerId != null ? ", handler_id=?" : "") + " where id=?";
		Session session = null;
		Transaction tx = null;
		PreparedStatement ps = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Connection conn = session.connection();
			ps = conn.prepareStatement(sql);
			// The counter follows the optional clauses in the same order as the SQL, so the two
			// must change together.
			int i = 1;
			ps.setObject(i++, currentActId);
			ps.setObject(i++, currentStatusId);
			if (hasTime) ps.setString(i++, lastUpdate);
			if (handlerId != null) ps.setInt(i++, handlerId);
			// bugId binds the last placeholder, the where id.
			ps.setObject(i, bugId);
			ps.executeUpdate();
			tx.commit();
		} catch (Exception e) {
			// Rolls back and logs; no exception reaches the caller.
			if (tx != null) tx.rollback();
			log.error(e.getMessage());
		} finally {
			try { if (ps != null) ps.close(); } catch (Exception e) { }
			if (session != null && session.isOpen()) session.close();
		}
	}

	public Integer getUserId() { return userId; }
	public void setUserId(Integer userId) { this.userId = userId; }
	public Integer getBugId() { return bugId; }
	public void setBugId(Integer bugId) { this.bugId = bugId; }
	public Integer getWorkflowId() { return workflowId != null ? workflowId : bugId; }
	public void setWorkflowId(Integer workflowId) { this.workflowId = workflowId; }
	public Integer getCurrentActId() { return currentActId; }
	public void setCurrentActId(Integer currentActId) { this.currentActId = currentActId; }
	public Integer getTargetActId() { return targetActId; }
	public void setTargetActId(Integer targetActId) { this.targetActId = targetActId; }
	public Integer getSteppedActId() { return steppedActId; }
	public void setSteppedActId(Integer steppedActId) { this.steppedActId = steppedActId; }
	public Integer getCurrentStatusId() { return currentStatusId; }
	public void setCurrentStatusId(Integer currentStatusId) { this.currentStatusId = currentStatusId; }
	public Map<Integer, String> getMap_acts() { return map_acts; }
	public void setMap_acts(Map<Integer, String> map_acts) { this.map_acts = map_acts; }
}
