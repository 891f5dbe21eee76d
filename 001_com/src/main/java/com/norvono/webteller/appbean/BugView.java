/*
 * Backs a bug detail screen: it loads one bug row, its text and its attached files into the form
 * fields of the user context, builds lookup maps for the page, and carries out the page's actions.
 * setDef drives the display in a fixed order. query fills curr_activity_id and
 * bug_table_project_id first, and the workflow and category steps then read them. submit
 * dispatches on the "oper" field to reassigning, changing status, watching, unwatching or adding a
 * note, and each of these opens its own Hibernate session and transaction. The WorkflowBean kept
 * in the HTTP session is read, updated and written back, so later requests see the current bug,
 * activity and status.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugMonitorTable;
import com.hibernate.mapping.BugMonitorTableId;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.BugnoteTable;
import com.hibernate.mapping.BugnoteTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldStringTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.FuncCtl;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

public class BugView implements ITXBean {
	/**
	 * Shared by all instances; it maps workflow activity ids 1 through 8 to the labels shown for
	 * reachable steps. getWorkflowInfo looks names up here, so an id the engine returns outside
	 * this range gets a null label.
	 */
	private static HashMap<Integer, String> map_actIdToName = new HashMap<Integer, String>();
	Logger log = Logger.getLogger(BugView.class);
	static {
		map_actIdToName.put(1, "新建");
		map_actIdToName.put(2, "确认");
		map_actIdToName.put(3, "分配");
		map_actIdToName.put(4, "修改");
		map_actIdToName.put(5, "已修改");
		map_actIdToName.put(6, "驳回");

		map_actIdToName.put(7, "重开");
		map_actIdToName.put(8, "关闭");
	}

	public BugView() {

	}

	@SuppressWarnings("unchecked")
	public boolean query(IUserContext uc) {

		HttpSession httpSession = ((UserContext) uc).gethttpServletRequest()
				.getSession();
		int currentProjectId = httpSession.getAttribute("currentProjectId") == null ? 0
				: Integer.parseInt(httpSession
						.getAttribute("currentProjectId").toString());
		// wfBean must already be in the session, because the full path below calls setters on it
		// without a null check.
		WorkflowBean wfBean = (WorkflowBean) httpSession
				.getAttribute("wfBean");
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			BugTable bug = null;
			BugTextTable bugtext = null;
			BugFileTable bugfile = null;
			Query qbfile = null;
			List bfileList = null;
			// bug_table_id must be numeric. A parse failure, or a missing row (which makes the
			// calls on bug below throw), lands in the catch, which logs and returns false.
			String bug_Id = uc.getField("bug_table_id").getValue();
			bug = (BugTable) session.get(BugTable.class, Integer
					.parseInt(bug_Id));

			// 向前台设置参数,对所有显示的数据进行设值
			if (!"-1".equals(uc.getField("bugfiletableId").getValue())) {
				uc.getField("curr_activity_id").setValue(
						String.valueOf(bug.getSponsorshipTotal()));
				return true;
			}

			// One formatter is reused: first date-only for the optional deadline, which stays
			// empty when null, then date and time for the submitted and last-updated stamps, which
			// are formatted without a null check.
			SimpleDateFormat o_sdf = new SimpleDateFormat("yyyy-MM-dd");
			String s_deadline = "";
			if (bug.getDeadline() != null) {
				s_deadline = o_sdf.format(bug.getDeadline());
			}
			o_sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			String s_datesubmitted = o_sdf.format(bug.getDateSubmitted());
			String s_datelastupdated = o_sdf.format(bug.getLastUpdated());
			if (bug != null) {
				uc.getField("bug_new_id").setValue(
						String.valueOf(bug.getBugnewid()));
				uc.getField("bug_table_id").setValue(
						String.valueOf(bug.getId()));
				uc.getField("bug_table_project_id").setValue(
						String.valueOf(bug.getProjectId()));
				uc.getField("bug_table_category").setValue(
						String.valueOf(bug.getCategoryId()));
				uc.getField("bug_table_severity").setValue(
						String.valueOf(bug.getSeverity()));
				uc.getField("bug_table_reproducibility").setValue(
						String.valueOf(bug.getReproducibility()));
				uc.getField("bug_table_date_submitted").setValue(s_datesubmitted);
				uc.getField("bug_table_last_updated").setValue(s_datelastupdated);
				uc.getField("bug_table_reporter_id").setValue(
						String.valueOf(bug.getReporterId()));
				uc.getField("bug_table_deadline").setValue(s_deadline);
				uc.getField("bug_table_handler_id").setValue(
						String.valueOf(bug.getHandlerId()));

				uc.getField("bug_table_cc_id").setValue(bug.getCc_id());

				uc.getField("bug_table_priority").setValue(
						String.valueOf(bug.getPriority()));
				uc.getField("bug_table_platform")
						.setValue(bug.getPlatform());
				uc.getField("bug_table_status").setValue(
						String.valueOf(bug.getStatus()));
				uc.getField("bug_table_os").setValue(bug.getOs());
				uc.getField("bug_table_os_build")
						.setValue(bug.getOsBuild());
				uc.getField("bug_table_eta").setValue(bug.getEta());
				uc.getField("bug_table_fixed_in_version").setValue(
						bug.getFixedInVersion());
				uc.getField("bug_table_alias").setValue(bug.getAlias());
				uc.getField("bug_table_summary")
						.setValue(bug.getSummary());
				uc.getField("fk_case_id").setValue(bug.getCaseId());

				// The current workflow activity id is kept in the sponsorship total column. It is
				// copied to the form and, together with the bug id and status, into wfBean, so
				// getWorkflowInfo and later requests work from the same values.
				uc.getField("curr_activity_id").setValue(
						String.valueOf(bug.getSponsorshipTotal()));
				wfBean.setCurrentActId(Integer.parseInt(uc.getField(
						"curr_activity_id").getValue()));
				wfBean.setBugId(Integer.parseInt(uc.getField(
						"bug_table_id").getValue()));
				wfBean.setCurrentStatusId(Integer.parseInt(uc.getField(
						"bug_table_status").getValue()));
				// Written back after the setters so the updated bean is the one getWorkflowInfo
				// reads from the session next.
				httpSession.setAttribute("wfBean", wfBean);

				uc.getField("bug_table_bug_text_id").setValue(
						bug.getBugTextId());

				// Evicted so that nothing on the entity is flushed; this session is used only for
				// reading.
				session.evict(bug);
			}
			// The text row is found through bug_table_bug_text_id, which was set just above, so
			// that value must be numeric. With no matching row, the description field keeps its
			// previous value.
			BugTextTable bugtext1 = (BugTextTable) session.get(
					BugTextTable.class, Integer.parseInt(uc
							.getField("bug_table_bug_text_id").getValue()));
			if (bugtext1 != null) {
				uc.getField("bug_text_table_description").setValue(
						bugtext1.getDescription());
			}
			StringBuffer bugaddinfo = new StringBuffer();
			String showbugfileHql = "from BugFileTable bf where bf.bugId=?";
			// Both output fields are cleared before the file query, so if the query fails they
			// hold empty strings rather than a previous bug's values.
			uc.getField("bugfiletableId").setValue("");
			Query qbfile1 = session.createQuery(showbugfileHql);
			qbfile1.setInteger(0, bug.getId());
			List<BugFileTable> bfileList1 = qbfile1.list();
			uc.getField("bug_text_table_additional_information").setValue(
					"");
			StringBuffer bugIdBuffer = new StringBuffer();
			int len = bfileList1.size();
			// Example: file 4 in folder "a" and file 9 in folder "b" give additional_information
			// "a:4;b:9;" and bugfiletableId "4;9". Only the id list loses its trailing semicolon,
			// and the len check keeps an empty list from being trimmed.
			for (int i = 0; i < len; i++) {
				BugFileTable bugfile1 = bfileList1.get(i);
				bugaddinfo.append(bugfile1.getFolder() + ":"
						+ bugfile1.getId() + ";");
				bugIdBuffer.append(bugfile1.getId() + ";");
			}
			if (len > 0) {
				bugIdBuffer.deleteCharAt(bugIdBuffer.length() - 1);
			}
			uc.getField("bug_text_table_additional_information")
					.setValue(bugaddinfo.toString());
			uc.getField("bugfiletableId").setValue(bugIdBuffer.toString());
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * 获取当前可以跳转到的业务步骤
	 * 
	 * @param uc
	 */
	private void getWorkflowInfo(IUserContext uc) {
		// Insertion order keeps the engine's order of reachable activities for the page.
		LinkedHashMap<Integer, String> map_acts = new LinkedHashMap<Integer, String>();
		HttpSession session = ((UserContext) uc).gethttpServletRequest()
				.getSession();
		WorkflowBean wfBean = (WorkflowBean) session.getAttribute("wfBean");
		// Reads the value query put in curr_activity_id; null gives 0. A non-numeric value throws
		// outside the try and propagates to setDef's caller.
		String sActId = uc.getField("curr_activity_id").getValue();
		Integer currentActivityId = sActId == null ? 0 : Integer
				.parseInt(sActId == null ? "0" : sActId);
		try {
			Engine engine = Engine.getInstance();
			SimpleWorkflow sw = engine.getWorkflow(
					wfBean.getWorkflowId(), 0);
			// Each returned array carries the activity id in its first element, and only that
			// element is used. Any engine error is logged, and wfBean keeps its previous map.
			List<Integer[]> arr_actIds = sw
					.getAccessableActivityIds(wfBean.getUserId(), 0,
							currentActivityId, 0);
			for (Integer[] nActId : arr_actIds) {
				map_acts.put(nActId[0], map_actIdToName.get(nActId[0]));
			}
			wfBean.setMap_acts(map_acts);
			session.setAttribute("wfBean", wfBean);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
	}

	private void mapWapper(IUserContext uc) {
		HttpServletRequest request = ((UserContext) uc).gethttpServletRequest();
		new BugView();
		PickListDAO picklistDao = new PickListDAO();
		// The attribute is cast to String here, so it must be stored as a String holding a number.
		// A missing value makes parseInt throw, and with no try block the exception leaves setDef.
		String projectId = (String) request.getSession().getAttribute(
				"currentProjectId");
		// severity
		List<PickListItem> severity_list = picklistDao
				.queryForProjectPLMemos("bug_table_severity", Integer
						.parseInt(projectId));
		// Keys are Short values built from the index's decimal string, so an index outside the
		// short range throws NumberFormatException. Items with the same index overwrite earlier
		// ones.
		HashMap<Short, PickListItem> severity_map = new HashMap<Short, PickListItem>();

		for (PickListItem item : severity_list) {
			severity_map.put(Short.valueOf(Integer.toString(item.getIndex())),
					item);
		}

		// reproducibility
		List<PickListItem> reproducibility_list = picklistDao
				.queryForProjectPLMemos("bug_table_reproducibility", Integer
						.parseInt(projectId));
		HashMap<Short, PickListItem> reproducibility_map = new HashMap<Short, PickListItem>();
		for (PickListItem item : reproducibility_list) {
			reproducibility_map.put(Short
					.valueOf(Integer.toString(item.getIndex())), item);
		}

		// priority
		List<PickListItem> priority_list = picklistDao
				.queryForProjectPLMemos("bug_table_priority", Integer
						.parseInt(projectId));
		HashMap<Short, PickListItem> priority_map = new HashMap<Short, PickListItem>();
		for (PickListItem item : priority_list) {
			priority_map.put(Short.valueOf(Integer.toString(item.getIndex())),
					item);
		}

		// status
		List<PickListItem> status_list = picklistDao
				.queryForProjectPLMemos("bug_table_status", Integer
						.parseInt(projectId));
		HashMap<Short, PickListItem> status_map = new HashMap<Short, PickListItem>();
		for (PickListItem item : status_list) {
			status_map.put(Short.valueOf(Integer.toString(item.getIndex())),
					item);
		}

		// resolution
		List<PickListItem> resolution_list = picklistDao
				.queryForProjectPLMemos("bug_table_resolution", Integer
						.parseInt(projectId));
		HashMap<Short, PickListItem> resolution_map = new HashMap<Short, PickListItem>();
		for (PickListItem item : resolution_list) {
			resolution_map.put(Short
					.valueOf(Integer.toString(item.getIndex())), item);
		}

		// user
		Account account = new Account();
		// Maps each user id to its row; if an id repeats, the last row wins.
		List<UserTable> user_list = (List) account.alluser();
		HashMap<Integer, UserTable> user_map = new HashMap<Integer, UserTable>();
		for (UserTable item : user_list) {
			user_map.put(item.getId(), item);
		}

		// The maps go on the request, not the session, so they exist only while this response is
		// rendered.
		request.setAttribute("severity_map", severity_map);
		request.setAttribute("reproducibility_map", reproducibility_map);
		request.setAttribute("priority_map", priority_map);
		request.setAttribute("status_map", status_map);
		request.setAttribute("resolution_map", resolution_map);
		request.setAttribute("user_map", user_map);
	}

	@SuppressWarnings("unchecked")
	private void categoryWraper(IUserContext uc) {

		HttpServletRequest request = ((UserContext) uc).gethttpServletRequest();
		// Uses the project id that query wrote into the form, so the categories follow the bug's
		// project, not the session's current project.
		Integer nProjectId = Integer.parseInt(uc.getField(
				"bug_table_project_id").getValue());

		LinkedHashMap map_category = new LinkedHashMap<Integer, String>();
		Session session = null;

		try {
			session = HibernateSessionFactory.getSession();
			// Ordered by category id and put into a LinkedHashMap, so the page lists categories in
			// that order.
			String hql = "from ProjectCategoryTable pct where pct.projectId = :projectId order by pct.categoryId";
			Query query = session.createQuery(hql);
			query.setInteger("projectId", nProjectId);
			List res = query.list();
			for (Object o : res) {
				ProjectCategoryTable o_pct = (ProjectCategoryTable) o;
				map_category.put(o_pct.getCategoryId(), o_pct.getCategory());
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (session != null)
				session.close();
			// Set in finally, so the page always gets a map: empty if the query failed, partial if
			// it failed inside the loop.
			request.setAttribute("category_map", map_category);
		}
	}

	@SuppressWarnings("unchecked")
	private void projectWrapper(IUserContext uc) {

		HttpServletRequest request = ((UserContext) uc).gethttpServletRequest();
		LinkedHashMap map_project = new LinkedHashMap<Integer, String>();
		Session session = null;

		try {
			session = HibernateSessionFactory.getSession();
			// All projects ordered by id become an id-to-name map in that order.
			String hql = "from ProjectTable pt order by pt.id";
			Query query = session.createQuery(hql);
			List res = query.list();
			for (Object o : res) {
				ProjectTable o_pt = (ProjectTable) o;
				map_project.put(o_pt.getId(), o_pt.getName());
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (session != null)
				session.close();
			// As with categories, the map is set even after an error, possibly empty.
			request.setAttribute("project_map", map_project);
		}
	}

	private void relatedUserWrapper(IUserContext uc) {

	}

	public void updateSteppedActId(Integer userId, Integer steppedIntoActId) {

	}

	public boolean handto(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			// load returns a proxy. If no row has this id, the failure surfaces when the setter
			// touches the proxy, and the transaction is rolled back.
			BugTable hander = (BugTable) session.load(BugTable.class,
					Integer.parseInt(uc.getField("bug_table_id").getValue()));
			// The new handler id comes from the "handto" field and must be numeric.
			hander.setHandlerId(Integer.parseInt(uc.getField("handto")
					.getValue()));
			session.update(hander);
			// The flush pushes the update before eviction detaches the object; commit then ends
			// the transaction.
			session.flush();
			session.evict(hander);
			tx.commit();
		} catch (Exception e) {
			if (tx != null)
				tx.rollback();
			log.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * 操作按钮
	 * 
	 * @param uc
	 * @return
	 */
	public boolean activity(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			// The ids are parsed before the session opens, so a non-numeric field returns false
			// with no transaction to roll back.
			int bugid = Integer.parseInt(uc.getField("bug_table_id")
					.getValue());
			int myid = Integer
					.parseInt(uc.getField("myid").getValue());
			int status = Integer.parseInt(uc.getField("statusto")
					.getValue());
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			BugTable activity = (BugTable) session.load(BugTable.class,
					Integer.parseInt(uc.getField("bug_table_id").getValue()));
			// statusto is written both to the entity and to the form's bug_table_status, so
			// afterTx compares the new status against the activity field.
			activity.setStatus(Short.parseShort(uc.getField("statusto").getValue()));
			uc.getField("bug_table_status").setValue(uc.getField("statusto").getValue());
			session.update(activity);
			session.flush();
			session.evict(activity);
			tx.commit();
			org.rennotra.engine.Engine wfbug = org.rennotra.engine.Engine
					.getInstance();
			org.rennotra.engine.SimpleWorkflow swbug = wfbug.getWorkflow(
					bugid, 0);
		} catch (Exception e) {
			if (tx != null)
				tx.rollback();
			log.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * monitor
	 * 
	 * @param uc
	 * @return
	 */
	public boolean monitor(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			int bugid = Integer.parseInt(uc.getField("bug_table_id")
					.getValue());
			int myid = Integer
					.parseInt(uc.getField("myid").getValue());

			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			// A watch is a single row keyed by the bug id and the user id from "myid"; nothing
			// else is stored.
			BugMonitorTable monitor = new BugMonitorTable();
			BugMonitorTableId monitorid = new BugMonitorTableId();
			monitorid.setBugId(bugid);
			monitorid.setUserId(myid);
			monitor.setId(monitorid);
			session.save(monitor);
			tx.commit();

		} catch (Exception e) {
			if (tx != null)
				tx.rollback();
			log.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	public boolean cancelMonitor(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			int bugid = Integer.parseInt(uc.getField("bug_table_id")
					.getValue());
			int myid = Integer
					.parseInt(uc.getField("myid").getValue());

			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			// Runs on the session's own JDBC connection, so the delete belongs to the transaction
			// committed below. Removing a watch that does not exist affects no rows and still
			// returns true.
			String sql = "delete from bug_monitor_table where user_id="+myid+" and bug_id ="+bugid;
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);

			tx.commit();

		} catch (Exception e) {
			if (tx != null)
				tx.rollback();
			log.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * 保存note到表单
	 * 
	 * @param uc
	 * @return
	 */
	public synchronized boolean addnote(IUserContext uc) {
		// synchronized serializes only calls made on the same BugView instance.
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			BugnoteTextTable bugnotetext = new BugnoteTextTable();
			bugnotetext
					.setNote(uc.getField("bugnote_text_table_note").getValue());
			session.save(bugnotetext);
			// The flush forces the note-text insert now, on this session's connection, so the
			// last_insert_id() query below returns the key that insert generated.
			session.flush();

			// to get the id of bugtext
			ResultSet rs = stmt.executeQuery("select last_insert_id()");
			// The key is read as a short. If no row comes back, it stays null and the shortValue
			// call below throws, which rolls back both inserts.
			Short bugtextsave = null;
			if (rs.next()) {
				bugtextsave = rs.getShort(1);
			}
			rs.close();

			// The note row links to the text row through that key. It records "myid" as reporter,
			// view state 0, submitted and modified times of now, and the "activity" field as its
			// note type.
			BugnoteTable bugnote = new BugnoteTable();
			bugnote.setBugId(Integer.parseInt(uc.getField("bug_table_id")
					.getValue()));
			bugnote.setReporterId(Integer.parseInt(uc.getField("myid")
					.getValue()));
			bugnote.setBugnoteTextId(bugtextsave.shortValue());
			bugnote.setViewState(Short.parseShort("0"));
			bugnote.setDateSubmitted(new Date());
			bugnote.setLastModified(new Date());
			bugnote
					.setNoteType(Integer.parseInt(uc.getField("activity")
							.getValue()));

			session.save(bugnote);
			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	public String getcatogery(int catogeryid) {
		Session session = null;
		// Returns the category name, or an empty string when no row has this id or the lookup
		// fails.
		String desc = "";
		try {
			session = HibernateSessionFactory.getSession();

			ProjectCategoryTable catogery = new ProjectCategoryTable();
			catogery = (ProjectCategoryTable) session.get(
					ProjectCategoryTable.class, catogeryid);
			if (catogery != null) {
				desc = catogery.getCategory();
			} else {
				desc = "";
			}
			session.evict(catogery);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return desc;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return desc;
	}

	@SuppressWarnings("unchecked")
	public List queryCustomFieldInCurrentProject(IUserContext uc) {
		Integer project_table_id = Integer.parseInt(uc.getField(
				"bug_table_project_id").getValue());
		Integer bugid = Integer
				.parseInt(uc.getField("bug_table_id").getValue());
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// The {cft.*} and {cfpt.*} placeholders, together with addEntity, make each row an
			// Object[] of a CustomFieldTable and its CustomFieldProjectTable, ordered by the
			// project's sequence.
			String sql = "select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id "
					+ " where cfpt.project_id = :projectId order by cfpt.sequence";
			SQLQuery query = null;
			query = session.createSQLQuery(sql);
			query.addEntity("cft", CustomFieldTable.class);
			query.addEntity("cfpt", CustomFieldProjectTable.class);
			query.setInteger("projectId", project_table_id);
			List custom_field_list = query.list();
			// The list is returned after finally closes the session, so its entities are detached.
			return custom_field_list;
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		// Reached only after an error, so callers get an empty list rather than null.
		return (List) Collections.emptyList();
	}

	@SuppressWarnings("unchecked")
	public String customidtostring(int filedid, int bugid) {
		Session session = null;
		String fieldstring = "";
		try {
			session = HibernateSessionFactory.getSession();
			// Looks up the string value stored for one custom field of one bug. If several rows
			// match, the first is used; with no row, or on an error, the result is an empty
			// string.
			String SQL = "from CustomFieldStringTable a where a.id.fieldId="
					+ filedid + "and a.id.bugId=" + bugid;
			List query = session.createQuery(SQL).list();
			if (query == null || query.size() == 0)
				return "";
			CustomFieldStringTable customfield = (CustomFieldStringTable) query
					.get(0);
			fieldstring = customfield.getValue();

		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return fieldstring;

	}

	@SuppressWarnings("unchecked")
	public boolean isMonitor(int userid, int bugid) {
		Session session = null;
		// rv starts true and is cleared only when the query runs and finds no row, so an error
		// leaves the result true.
		boolean rv = true;
		try {
			session = HibernateSessionFactory.getSession();
			String SQL = "from BugMonitorTable a where a.id.userId=" + userid
					+ "and a.id.bugId=" + bugid;
			List query = session.createQuery(SQL).list();
			if (query == null || query.size() == 0)
				return rv = false;

		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return rv;
	}

	@SuppressWarnings("unchecked")
	public List getBugModifyHistory(String bugId) {
		List list = null;
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// A null id becomes 0. A non-numeric id throws inside the try, so the method returns
			// null, as it does on any error.
			int bugid = bugId == null ? 0 : Integer
					.parseInt(bugId);
			String SQL = "select * from Bug_History_Remark a where a.bug_Id="
					+ bugid + " order by date_modified desc";
			list = session.createSQLQuery(SQL).addEntity(
					BugHistoryRemark.class).list();

		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return list;
	}

	public boolean afterTx(IUserContext uc) throws Exception {
		org.rennotra.engine.Engine wfbug = org.rennotra.engine.Engine
				.getInstance();
		org.rennotra.engine.SimpleWorkflow wf = wfbug.getWorkflow(
				Integer.parseInt(uc.getField("bug_table_id").getValue()), 0);
		// After activity, bug_table_status holds the new status. When it equals the "activity"
		// field, the workflow step for the user in "myid" is abandoned. The method always returns
		// false, and parse or engine errors propagate to the caller.
		if (Integer.parseInt(uc.getField("bug_table_status").getValue()) == Integer
				.parseInt(uc.getField("activity").getValue()))
			wf.abandonActivity(Integer.parseInt(uc.getField("myid")
					.getValue()), Integer.parseInt(uc.getField(
					"activity").getValue()), 0);
		return false;
	}

	public String isBugExit(IUserContext uc, String code) {
		Session session = null;
		String nextPage = null;
		try {
			session = HibernateSessionFactory.getSession();
			HttpSession httpSession = ((UserContext) uc)
					.gethttpServletRequest().getSession();
			int currentProjectId = httpSession
					.getAttribute("currentProjectId") == null ? 0
					: Integer.parseInt(httpSession.getAttribute(
							"currentProjectId").toString());
			int bugid = 0;
			// A missing or non-numeric bug_new_id falls back to 0. The lookup is limited to the
			// session's current project, or to project 0 when none is set.
			String bugId = uc.getField("bug_new_id").getValue();
			if (bugId != null) {
				try {
					bugid = Integer.parseInt(bugId);
				} catch (Exception e) {
					bugid = 0;
				}
			}
			String sql = "select * from Bug_Table where bug_new_id=" + bugid
					+ " and project_Id=" + currentProjectId;
			List tmp = session.createSQLQuery(sql).list();

			// With no match, returns the input page name of the function control row keyed by
			// code; a missing control row ends in the catch and returns null. With a match, copies
			// the first column of the first row into bug_table_id and returns null, so null covers
			// both a found bug and an error.
			if (tmp == null || tmp.size() == 0) {
				FuncCtl functl = (FuncCtl) session.get(FuncCtl.class, code);
				nextPage = functl.getInput_pagename();
			} else {
				uc.getField("bug_table_id").setValue(
						((Object[]) tmp.get(0))[0] + "");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return nextPage;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return nextPage;
	}

	public boolean isBugExist(int bugid, int projectId) {
		boolean flag = false;
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// Same lookup as isBugExit but without the form: true when any row matches. There is
			// no catch, so database errors reach the caller after the session is closed.
			String sql = "select * from Bug_Table where bug_new_id=" + bugid
					+ " and project_Id=" + projectId;
			List tmp = session.createSQLQuery(sql).list();

			if (tmp != null && tmp.size() > 0) {
				flag = true;
			}

		} finally {
			if (session != null) {
				session.close();
			}
		}
		return flag;
	}

	@Override
	public String getTxCode() {
		return null;
	}

	@Override
	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	@Override
	public boolean setDef(IUserContext uc) throws Exception {
		// The order matters: query fills curr_activity_id and bug_table_project_id, which the next
		// steps read. query's result is ignored, so after a failed load the later steps work from
		// whatever the form fields already held.
		this.query(uc);
		this.getWorkflowInfo(uc);
		this.mapWapper(uc);
		this.categoryWraper(uc);
		this.projectWrapper(uc);
		this.relatedUserWrapper(uc);
		return false;
	}

	public boolean submit(IUserContext uc) throws Exception {
		org.rennotra.engine.Engine wfbug = org.rennotra.engine.Engine
				.getInstance();
		// The workflow is fetched before dispatch but used only by addnote; bug_table_id must
		// still be numeric for every operation.
		org.rennotra.engine.SimpleWorkflow wf = wfbug.getWorkflow(
				Integer.parseInt(uc.getField("bug_table_id").getValue()), 0);
		String oper = uc.getField("oper").getValue();
		log.debug("oper:" + oper);
		// An unknown oper falls through with no action and no error; a null oper throws here.
		if (oper.equals("handto")) {
			if (!handto(uc))
				uc.showError("hand to failed!");
		} else if (oper.equals("activity")) {
			if (!activity(uc))
				uc.showError("activity failed!");
		} else if (oper.equals("monitor")) {
			if (!monitor(uc))
				uc.showError("monitor failed!");
		} else if (oper.equals("cancelmonitor")) {
			if (!cancelMonitor(uc))
				uc.showError("cancelmonitor failed!");
		}

		else if (oper.equals("addnote")) {
			// A failed note abandons the user's workflow activity, and a saved note submits it;
			// both calls are keyed by the "activity" field.
			if (addnote(uc) == false) {
				uc.showError("addnote failed!");
				wf.abandonActivity(Integer.parseInt(uc.getField("myid")
						.getValue()), Integer.parseInt(uc.getField(
						"activity").getValue()), 0);
			} else
				wf.submitActivity(Integer.parseInt(uc.getField("myid")
						.getValue()), Integer.parseInt(uc.getField(
						"activity").getValue()), 0);
		}
		// For this function code, after a status change, the next page is switched to the txinit
		// servlet with a different function code. submit returns false on every path.
		if (uc.getField("func_code").getValue().equals("002011")
				&& oper.equals("activity")) {
			uc
					.getZZPage()
					.setUrl(
							"/servlet/ZZMain?func=txinit&func_code=002012");
		}
		return false;
	}
}
