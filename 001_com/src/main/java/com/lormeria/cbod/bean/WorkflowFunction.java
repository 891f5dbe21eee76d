/*
 * Moves a bug through its workflow using the WorkflowBean kept in the HTTP session. doService
 * fetches the workflow from the engine, then steps into a target activity, submits it or abandons
 * it, and stores the bean back in the session. On submit, saveModify and updateCustomField first
 * copy the form's bug fields, text and custom fields into the database. saveHistory then records a
 * history remark and links uploaded files to the bug. Each of the two save methods uses its own
 * Hibernate session and transaction. The bean expects stepinto first, which records the stepped
 * activity, and then submit or abandon, which use it and clear the step state.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.model.Activity;
import org.rennotra.model.Status;

/**
 * 完成工作流流转功能
 */
public class WorkflowFunction extends DefaultFunction {

	/**
	 * 1. 从session里面获取保存的wfBean;2. 根据操作类型，对wfBean执行相应的操作，
	 * 并将更新后的wfBean放回session. 3. 根据wfBean的参数，设置下一步要转向的界面的相关字段. <br>
	 * 用到的字段：
	 * <ul>
	 * <li>func_code 功能码 并设置为非事务性功能。
	 * <li>tar_activity_id 要转向的activity_id
	 * </ul>
	 * 
	 * @param uc
	 *            UserContext 用户上下文
	 * @param oper
	 *            String 操作名stepinto;submit;abandon
	 * @param l
	 *            String
	 * @return ZZPage
	 * @throws Exception
	 */
	/** ZZMain (func=workflow) 调用的形式：语言取会话的 language，同 ZZAjaxMain */
	public ZZPage doService(UserContext uc, String oper) throws Exception {
		// A missing session language becomes the string "null" through the string concatenation,
		// and is passed on as the language.
		return doService(uc, oper, uc.gethttpServletRequest().getSession().getAttribute("language") + "");
	}

	public ZZPage doService(UserContext uc, String oper, String l)
			throws Exception {
		/* ***************************************************Init */
		String value = null;
		ZZPage nextPage = new ZZPage();
		StringBuffer sbErrorMsg = new StringBuffer();
		boolean res = false;

		HttpSession session = uc.gethttpServletRequest().getSession();
		WorkflowBean wfBean = (WorkflowBean) session.getAttribute("wfBean");
		uc.getField("func_code").setValue("002011");
		// The redirect URL is set before any check, so the early error returns also carry it.
		nextPage.setUrl("/servlet/ZZMain?func=txinit&sys_ifsave=no");

		Engine engine = Engine.getInstance();
		SimpleWorkflow sw = engine.getWorkflow(wfBean.getWorkflowId(), 0);
		// If the engine has no workflow for this id, the error shows the id and the session bean
		// is not stored back.
		if (sw == null) {
			value = TCLang.getString("workflowFunction.getWorkFlowFails", l);
			uc.showError(value + wfBean.getWorkflowId());
			return nextPage;
		}

		/* ***************************************************Begin StepInto */
		if (oper.trim().equals("stepinto")) {
			// A blank or non-numeric tar_activity_id makes Integer.parseInt throw, and the
			// exception leaves doService.
			wfBean.setTargetActId(Integer.parseInt(uc.getField("tar_activity_id").getValue()));
			res = sw.stepIntoActivity(wfBean.getUserId(), 'u', wfBean.getTargetActId(), 0, 0);
			if (!res) {
				value = TCLang.getString("workflowFunction.intofailsActivityId",
						l);
				sbErrorMsg.append(value + wfBean.getCurrentActId() + " \n");
				value = TCLang.getString("workflowFunction.inotfailsTargetId",
						l);
				sbErrorMsg.append(value + wfBean.getTargetActId());
				uc.showError(sbErrorMsg.toString());
				return nextPage;
			}
			// The stepped id is recorded only when the engine accepts the step. Submit later makes
			// it the current activity, and abandon hands it back to the engine.
			wfBean.setSteppedActId(wfBean.getTargetActId());
		}
		/* ***************************************************End StepInto */

		/* ***************************************************Begin Submit */
		else if (oper.trim().equals("submit")) {
			// The target id submitted here is the one saved by the earlier stepinto, not a fresh
			// form value.
			res = sw.submitActivity(wfBean.getUserId(), wfBean.getTargetActId(), 0);// 提交用户开始的活动
			if (!res) {
				value = TCLang.getString(
						"workflowFunction.commitFailsActivityId", l);
				sbErrorMsg.append(value + wfBean.getTargetActId() + "\n");
				value = TCLang.getString("workflowFunction.commitFailsUserId", l);
				sbErrorMsg.append(value + wfBean.getUserId().intValue());
				uc.showError(sbErrorMsg.toString());
				return nextPage;
			}

			Activity targetActivity = sw.getActivityCopy(wfBean.getTargetActId());
			targetActivity.getStatus();
			// saveModify catches and prints its own exceptions, so saveHistory still runs after a
			// failed modify. The two writes never share a transaction.
			saveModify(wfBean.getBugId(), uc);
			saveHistory((wfBean.getBugId()), uc, wfBean.getUserId(), wfBean.getTargetActId());

			// The activity that was stepped into becomes current, and its status id is taken from
			// the engine's copy of that activity.
			wfBean.setCurrentActId(wfBean.getSteppedActId());
			Activity currentAct = sw.getActivityCopy(wfBean.getCurrentActId());
			Status status = currentAct.getStatus();
			wfBean.setCurrentStatusId(status.getId());

			wfBean.saveCurrentActivityAndStatus(0, "");

			// This runs last, after the stepped and target ids have been used above.
			wfBean.clearStepState();
		}
		/* ***************************************************End Submit */

		/* ***************************************************Begin Abandon */
		else if (oper.trim().equals("abandon")) {
			res = sw.abandonActivity(wfBean.getUserId(), wfBean.getSteppedActId(), 0);
			// The message field is emptied before res is checked, so it is cleared even when the
			// abandon fails.
			uc.getField("bug_text_table_steps_to_reproduce").setValue("");// 放弃后流程留言内容置为空
			if (!res) {
				value = TCLang.getString("workflowFunction.redoFailsActivityId",
						l);
				sbErrorMsg.append(value + wfBean.getSteppedActId() + "\n");
				value = TCLang.getString("workflowFunction.redoFailsUserId", l);
				sbErrorMsg.append(value + wfBean.getUserId().intValue());
				uc.showError(sbErrorMsg.toString());
				return nextPage;
			}

			wfBean.clearStepState();
		}
		/* ***************************************************End Abandon */
		/* ***************************************************End Operation */
		else
			System.out.println("oper = " + oper + "，不合法。需为stepinto，submit或abandon");

		// This is reached on success and also for an unknown oper, which only prints a message.
		// Either way, the bean is stored back for the next request.
		session.setAttribute("wfBean", wfBean);
		return nextPage;
	}

	/**
	 * 将当前工作流步骤的相关填写信息, 插入历史表
	 * 
	 * @param bugId
	 * @param uc
	 */
	private void saveHistory(Integer bugId, IUserContext uc, int userId, int id) {
		// All of the following run in one transaction: one BugHistoryRemark row is written, the
		// bug's last-updated time is set, and the listed uploaded files are linked to the bug. Any
		// exception rolls this back and is only printed.
		Session session = null;
		Transaction tx = null;
		BugHistoryRemark bhr = null;
		BugTable bt = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date();
		HttpSession httpSession = ((UserContext) uc).gethttpServletRequest()
				.getSession();

		// If this attribute is missing or non-numeric, the parseInt below throws and the whole
		// history write is rolled back.
		String currentProjectId = (String) httpSession.getAttribute("currentProjectId");
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			UserTable ut = (UserTable) session.get(UserTable.class, userId);
			List statuslist = session.createSQLQuery(
					"select * from status where id=" + id + " and workflowid="
							+ bugId).list();
			bhr = new BugHistoryRemark();
			bhr.setBugId(bugId);
			// Hours, minutes and seconds are appended without padding, so a time of 09:05:03 is
			// stored as "9:5:3".
			bhr.setDateModified(sdf.format(currentDate) + " "
					+ currentDate.getHours() + ":" + currentDate.getMinutes()
					+ ":" + currentDate.getSeconds());
			bhr.setProjectId(Integer.parseInt(currentProjectId));
			bhr.setRemark(uc.getField("bug_text_table_steps_to_reproduce").getValue());
			bhr.setUsername(ut.getUsername());
			// The new status text is the third column of the first matching status row, or an
			// empty string when no row matches.
			bhr.setNewStatus(statuslist == null || statuslist.isEmpty() ? "" : ((Object[]) statuslist.get(0))[2].toString());
			session.save(bhr);

			bt = (BugTable) session.get(BugTable.class, bugId);
			bt.setLastUpdated(new Date());
			session.update(bt);
			session.flush();
			String bugfileId = uc.getField("bugfiletableId").getValue();
			if (!"".equals(bugfileId)) {
				// The field holds ids separated by semicolons. For "12;15", the query becomes
				// "select * from bug_file_table where id in (12,15)".
				String[] bugfileIdG = bugfileId.split(";");
				StringBuffer bugfileSql = new StringBuffer();
				bugfileSql.append("select * from bug_file_table where id in (");
				for (int i = 0; i < bugfileIdG.length; i++) {
					// 只接受数字编号，防止拼接SQL注入
					bugfileSql.append(Integer.parseInt(bugfileIdG[i].trim()) + ",");
				}
				// This removes the comma left after the last id before the list is closed.
				bugfileSql.deleteCharAt(bugfileSql.length() - 1).append(")");
				System.out.println("...............bugfileSql:" + bugfileSql.toString());

				List list = session.createSQLQuery(bugfileSql.toString()).addEntity(BugFileTable.class).list();
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						BugFileTable tmp = (BugFileTable) list.get(j);
						// Each matching file row is reassigned to this bug.
						tmp.setBugId(bt.getId());
						session.saveOrUpdate(tmp);
					}

					session.flush();
				}
			}

			// The commit comes before the form fields are cleared, so the message and file ids
			// stay in the form if the transaction fails. After a commit the file field is "-1",
			// which passes the empty check and queries for id -1.
			tx.commit();
			/*******************************************************************
			 * 提交后清空工作流留言和附件
			 ******************************************************************/
			uc.getField("bug_text_table_steps_to_reproduce").setValue("");// 流程留言内容置为空
			uc.getField("bugfiletableId").setValue("-1");
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			ex.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}

		// These parseInt calls are outside the try, so a non-numeric handler or myid field throws
		// out of saveHistory and then out of doService.
		int handler_id = Integer.parseInt(uc.getField("bug_table_handler_id")
				.getValue());
		int current_id = Integer.parseInt(((uc.getField("myid")).getValue()));
		int reporter_id = bt.getReporterId();

		int[] persons = { current_id, handler_id, reporter_id };

	}

	/**
	 * 将当前步骤录入的修改信息更新到BugTable和BugTextTable
	 * 
	 * @param bugId
	 * @param uc
	 */
	private BugTable saveModify(Integer bugId, IUserContext uc) {
		// The form's bug fields are copied onto the BugTable row and its BugTextTable row, and the
		// custom fields are updated. Everything commits together, and any exception rolls all of
		// it back. The bug as loaded is returned, or null if none was found.
		Session session = null;
		Transaction tx = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		BugTable bt = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			bt = (BugTable) session.get(BugTable.class, bugId);
			BugTextTable btt = null;

			if (bt != null) {
				/* begin修改BUGTABLE信息 */
				btt = (BugTextTable) session.get(BugTextTable.class, bt.getBugTextId());
				// Every number below is parsed from the form. One bad value aborts and rolls back
				// the whole modify.
				bt.setCategoryId(Integer.parseInt(uc.getField("bug_table_category").getValue()));
				bt.setSeverity(Short.parseShort(uc.getField("bug_table_severity").getValue()));
				bt.setReproducibility(Short.parseShort(uc.getField("bug_table_reproducibility").getValue()));
				// An empty deadline clears it. Any other value must match yyyy-MM-dd, otherwise
				// the ParseException rolls back the modify.
				if (!"".equals(uc.getField("bug_table_deadline").getValue())) {
					bt.setDeadline(sdf.parse(uc.getField("bug_table_deadline").getValue()));
				} else
					bt.setDeadline(null);
				bt.setHandlerId(Integer.parseInt(uc.getField("bug_table_handler_id").getValue()));
				bt.setCc_id(uc.getField("bug_table_cc_id").getValue());
				bt.setPriority(Short.parseShort(uc.getField("bug_table_priority").getValue()));
				bt.setPlatform(uc.getField("bug_table_platform").getValue());
				bt.setOs(uc.getField("bug_table_os").getValue());
				bt.setOsBuild(uc.getField("bug_table_os_build").getValue());
				bt.setEta(Short.parseShort(uc.getField("bug_table_eta").getValue()));
				bt.setFixedInVersion(uc.getField("bug_table_fixed_in_version").getValue());
				bt.setAlias(uc.getField("bug_table_alias").getValue());
				bt.setSummary(uc.getField("bug_table_summary").getValue());
				session.update(bt);
				/* end修改BUGTABLE信息 */
			}
			// btt is loaded only when the bug exists, so text fields are written only for an
			// existing bug.
			if (btt != null) {
				/* begin修改BUGTEXTTABLE信息 */
				btt.setDescription(uc.getField("bug_text_table_description").getValue());
				btt.setAdditionalInformation(uc.getField("bug_text_table_additional_information").getValue());
				session.update(btt);
				/* end修改BUGTEXTTABLE信息 */
			}

			// This runs in the same session and transaction. If the bug was not found,
			// bt.getProjectId throws and everything is rolled back.
			updateCustomField(session, uc, bt);
			tx.commit();
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			ex.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
		return bt;
	}

	/**
	 * 更新自定义字段
	 * 
	 * @param session
	 * @param uc
	 * @param bt
	 * @throws SQLException
	 */
	private void updateCustomField(Session session, IUserContext uc,
			BugTable bt) throws SQLException {
		String sql = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			// Fields come in the project's sequence order. Form field custom_field_N is written to
			// the N-th field, so the form must number its fields in this order from 1.
			sql = "select {cft.*},{cfpt.*} from custom_field_table cft inner join "
					+ "custom_field_project_table cfpt on cft.id = cfpt.field_id "
					+ " where cfpt.project_id = :projectId order by cfpt.sequence";
			SQLQuery query = session.createSQLQuery(sql);

			query.addEntity("cft", CustomFieldTable.class);
			query.addEntity("cfpt", CustomFieldProjectTable.class);
			query.setInteger("projectId", bt.getProjectId());
			List custom_field_list = query.list();

			int len = custom_field_list.size();
			// 批量更新自定义字段的值
			sql = "update custom_field_string_table set value = ? where field_id =? and bug_id =?";
			// The JDBC connection comes from the Hibernate session, so the batch runs on the same
			// connection as the entity updates.
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < len; i++) {
				Object[] ob = (Object[]) custom_field_list.get(i);
				CustomFieldTable customfield = (CustomFieldTable) ob[0];
				String value = uc.getField("custom_field_" + (i + 1))
						.getValue();

				pstmt.setString(1, value);
				pstmt.setInt(2, customfield.getId());
				pstmt.setInt(3, bt.getId());
				pstmt.addBatch();
			}
			// This is an UPDATE, so a custom field with no existing row for this bug is left
			// without a value.
			pstmt.executeBatch();
		} finally {
			if (pstmt != null)
				pstmt.close();
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Prints today's date and the same unpadded timestamp format that saveHistory stores.
	 */
	public static void main(String[] args) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		System.out.println(sdf.format(d));
		System.out.println(sdf.format(d) + " " + d.getHours() + ":"
				+ d.getMinutes() + ":" + d.getSeconds());
	}

}
