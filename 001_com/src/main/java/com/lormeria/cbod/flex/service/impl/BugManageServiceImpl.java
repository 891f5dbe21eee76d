/*
 * Backs the bug screens and reports with JSON results that always carry flag, built by ok or fail.
 * Most methods catch exceptions into fail, so the client gets errorInfo instead of an exception.
 * Lookups go through DAOs from BugDAOFactory and DAOFactroy. Workflow changes are completed by
 * prepare and then handed to BugWorkflowDeal or the workflow Engine, while filters are read and
 * written through a Hibernate session opened and closed per call. Statistics are built as SQL text
 * from column and where, run by the private query helper that returns Object[] rows, and labelled
 * by labels; Excel output is produced with POI as bytes or as a file on disk.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.model.Activity;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.mysql.impl.BugManageDAO;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.flex.synchornized.BugWorkflowDeal;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.sessionbean.WorkflowBean;

/**
 * 缺陷管理服务 (flex 缺陷界面 bugM.do 与自定义报表): 报告、列表、工作流流转、过滤器、统计。
 * 数据来自 BugDAOFactory 的缺陷 DAO, 流转由 BugWorkflowDeal 完成。
 * 每个方法返回 {flag, ...}; 失败时 flag 为 false 并带 errorInfo。
 */
public class BugManageServiceImpl extends BugManageDAO implements BugManageService {
	/**
	 * Shared by all calls. fail logs full stack traces through it, while several helpers log only
	 * the message.
	 */
	private static Logger log = Logger.getLogger(BugManageServiceImpl.class);

	/** 可统计/分组的缺陷列 (客户端字段名 -> bug_table 列) */
	private static final String[][] FIELDS = { { "status", "status" }, { "severity", "severity" }, { "priority", "priority" },
			{ "reproducibility", "reproducibility" }, { "category", "category_id" }, { "handler", "handler_id" },
			{ "reporter", "reporter_id" }, { "profile", "profile_id" } };

	/**
	 * Looked up on each call rather than cached, so the factory decides which DAO instance is
	 * used.
	 */
	private IBugViewDAO viewDAO() { return BugDAOFactory.getInstance().getBugViewDAO(); }
	private IBugReportDAO reportDAO() { return BugDAOFactory.getInstance().getBugReportDAO(); }
	private ICustomizeFieldsDao fieldsDao() { return DAOFactroy.getInstance().getFieldsDao(); }

	private static JSONObject ok() { JSONObject j = new JSONObject(); j.put("flag", true); return j; }

	/**
	 * String.valueOf turns a null exception message into the text "null" rather than leaving
	 * errorInfo out.
	 */
	private static JSONObject fail(Exception e) {
		log.error(e.getMessage(), e);
		JSONObject j = new JSONObject();
		j.put("flag", false);
		j.put("errorInfo", String.valueOf(e.getMessage()));
		return j;
	}

	// ------------------------------------------------------------ 基础信息

	@Override
	public JSONObject queryBugBaseInfo(JSONObject params) {
		try {
			// A missing projectId throws inside the try and is returned as a fail result.
			int pid = params.getInt("projectId");
			JSONObject j = ok();
			JSONArray users = new JSONArray();
			// Users come from getCurrentProjectAllUsers, inherited from BugManageDAO, and are
			// reduced to id, userName and realName.
			for (UserTable u : getCurrentProjectAllUsers(pid)) {
				JSONObject o = new JSONObject();
				o.put("id", u.getId());
				o.put("userName", u.getUsername());
				o.put("realName", u.getRealname());
				users.add(o);
			}
			j.put("userList", users);
			JSONArray cats = new JSONArray();
			// category(pid, 0) supplies the project's categories, which are reduced to id and
			// name.
			for (com.hibernate.mapping.ProjectCategoryTable c : BugDAOFactory.getInstance().getFilterDAO().category(pid, 0)) {
				JSONObject o = new JSONObject();
				o.put("id", c.getCategoryId());
				o.put("name", c.getCategory());
				cats.add(o);
			}
			j.put("category", cats);
			// Each key reads its drop-down values under the name bug_table_<field>; for example,
			// severity uses bug_table_severity.
			for (String f : new String[] { "severity", "priority", "reproducibility" }) {
				j.put(f, viewDAO().getDefaultField(pid, "bug_table_" + f));
			}
			// Custom fields are read with role 0 and type 0, the same defaults queryField uses
			// when role and type are absent.
			j.put("customField", viewDAO().getFieldInfo(pid, 0, 0));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject queryBugDetailBaseInfo(JSONObject params) {
		JSONObject j = queryBugBaseInfo(params);
		return withStatus(j, params);
	}

	private JSONObject withStatus(JSONObject j, JSONObject params) {
		// A result that has already failed is returned unchanged, so a later error cannot
		// overwrite the first errorInfo.
		if (!j.getBoolean("flag")) return j;
		try {
			j.put("status", viewDAO().getDefaultField(params.getInt("projectId"), "bug_table_status"));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject queryField(JSONObject params) {
		try {
			JSONObject j = ok();
			j.put("returnInfo", viewDAO().getFieldInfo(params.getInt("projectId"), params.optInt("role", 0), params.optInt("type", 0)));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** bugNumber: 调用者传入的语言, 不参与查询 */
	@Override
	public JSONObject queryBugBaseInfoForView(JSONObject params, String bugNumber) {
		// Gives the same result as queryBugDetailBaseInfo; bugNumber is not read.
		return withStatus(queryBugBaseInfo(params), params);
	}

	@Override
	public JSONObject getBugStatusInfo(JSONObject params) {
		try {
			JSONObject j = ok();
			j.put("returnInfo", reportDAO().getBugStatusInfo(params.getInt("projectId")));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONArray getDefaultField(JSONObject params, String fieldName) {
		try {
			// On SQLException only the message is logged and an empty array is returned, so
			// callers cannot tell an error from a field with no values.
			return viewDAO().getDefaultField(params.getInt("projectId"), fieldName);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return new JSONArray();
		}
	}

	@Override
	public JSONObject getAllCustomField(JSONObject params) {
		try {
			JSONObject j = ok();
			j.put("returnInfo", viewDAO().getFieldInfo(params.getInt("projectId"), params.optInt("role", 0), 0));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject getBugFieldAll(JSONObject params) throws Exception {
		JSONObject j = ok();
		j.put("returnInfo", fieldsDao().getBugFieldAll(params.getInt("projectId")));
		return j;
	}

	@Override
	public JSONObject getComboBoxField(JSONObject params) throws Exception {
		JSONObject j = ok();
		j.put("returnInfo", fieldsDao().getComboBoxField(params.getInt("projectId")));
		return j;
	}

	// ------------------------------------------------------------ 报告与修改

	/** 报告缺陷; userName 位置上调用者传入的是语言 (用于邮件) */
	@Override
	public JSONObject bugReport(JSONObject params, String userName) {
		try {
			int pid = params.getInt("projectId");
			int userId = params.getInt("userId");
			// userName is filled from the StringUtilInitData user cache only when the caller left
			// it out; an unknown id gives "".
			if (!params.has("userName")) {
				UserTable u = StringUtilInitData.getUserTableId(userId);
				params.put("userName", u == null ? "" : u.getUsername());
			}
			if (!params.has("runCaseId")) params.put("runCaseId", "");
			// bugreport is inherited from BugManageDAO and receives the caller's language in
			// userName. Once it succeeds, bug_table_id must be present in params, because it is
			// read right below.
			if (!bugreport(params, userName)) {
				JSONObject j = new JSONObject();
				j.put("flag", false);
				j.put("errorInfo", "bug_report_fail");
				return j;
			}
			int bugId = params.getInt("bug_table_id");
			// 处理人的新缺陷提示 (NewsTipsAction.getBugNews)
			NewTipsServiceImpl.setBugNews(pid, params.optInt("bug_table_handler_id", 0));
			// workflow selects the template and defaults to 1. The returned object is the workflow
			// result with bugId added, so even a workflow failure reports the new bug's id.
			JSONObject wf = addBugWorkflow(bugId, params.optInt("workflow", 1), pid, userId);
			wf.put("bugId", bugId);
			return wf;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 为缺陷按模板建立流程实例 (流程 id 即缺陷 id), 报告人打开并提交第一个环节 */
	private JSONObject addBugWorkflow(int bugId, int workflowTempId, int pid, int userId) throws Exception {
		Engine engine = Engine.getInstance();
		// The workflow instance uses the bug id as its own id; prepare relies on this when it
		// defaults workflowId to bugId.
		if (!engine.createWorkflow(bugId, workflowTempId, pid)) {
			JSONObject j = new JSONObject();
			j.put("flag", false);
			j.put("errorInfo", "create_workflow_fail");
			return j;
		}
		SimpleWorkflow sw = engine.getWorkflow(bugId, pid);
		// Order matters: the instance is fetched after creation, opened at activity 1 for the
		// user, and only then submitted. A failed open stops before any submit or save.
		if (!sw.open(userId, 1, 0, pid)) { // 模板的头环节不接受该用户的角色
			JSONObject j = new JSONObject();
			j.put("flag", false);
			j.put("errorInfo", "open_workflow_fail");
			return j;
		}
		sw.submitActivity(userId, 1, pid);
		// Records activity 1 and status 1 as the bug's current state, with the current time, to
		// match the first activity just submitted.
		WorkflowBean wfBean = new WorkflowBean();
		wfBean.setBugId(bugId);
		wfBean.setCurrentActId(1);
		wfBean.setCurrentStatusId(1);
		wfBean.saveCurrentActivityAndStatus(pid, com.ixvavex.testcenter.util.StringUtil.getNow1());
		return ok();
	}

	/** 为已有缺陷 (按 bug_table 实体读出其项目和报告人) 建立流程实例 */
	@Override
	public JSONObject addBugWorkflow(Integer bugpk, Integer workflowId) {
		Session session = null;
		try {
			// The session is used only to load the bug's project and reporter, and finally closes
			// it on every path, including the early fail.
			session = openSession();
			BugTable bug = (BugTable) session.get(BugTable.class, bugpk);
			if (bug == null) throw new SQLException("bug not found: " + bugpk);
			return addBugWorkflow(bugpk, workflowId, bug.getProjectId(), bug.getReporterId());
		} catch (Exception e) {
			return fail(e);
		} finally {
			closeSession(session);
		}
	}

	@Override
	public JSONObject updateBug(JSONObject params, WorkflowBean workflow) {
		// prepare fills in the bean and params before delegating; exceptions it throws are not
		// caught here.
		prepare(params, workflow);
		return BugWorkflowDeal.updateBug(params, null, workflow);
	}

	/** 流转一个缺陷; type 为调用者传入的语言 */
	@Override
	public JSONObject operateWorkFlow(JSONObject params, String type, WorkflowBean workflow) {
		try {
			prepare(params, workflow);
			return BugWorkflowDeal.operateWorkFlow(params, null, type, workflow);
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 批量流转: 对 bugNumberList ("1,2,3") 中每个缺陷依次进入并提交目标环节 */
	@Override
	public JSONObject operateWorkFlowQuick(JSONObject params, String bugNumberList, WorkflowBean workflow) {
		JSONObject j = ok();
		JSONArray failed = new JSONArray();
		// lang comes from params (zh_CN by default), not from an argument, and is passed to each
		// BugWorkflowDeal call.
		String lang = params.optString("lang", "zh_CN");
		// Example: "12, ,15" handles bugs 12 and 15 and skips the blank entry. A non-numeric entry
		// throws out of the method, because it is parsed before the try.
		for (String s : bugNumberList.split(",")) {
			if (s.trim().length() == 0) continue;
			// Each bug gets its own WorkflowBean carrying only userId, bugId and steppedActId, so
			// prepare looks up the current activity and status for each bug.
			WorkflowBean wf = new WorkflowBean();
			wf.setUserId(workflow.getUserId());
			wf.setBugId(Integer.valueOf(s.trim()));
			wf.setSteppedActId(workflow.getSteppedActId());
			// A copy of params per bug keeps its bugId, state and the values added by prepare from
			// leaking into the next bug.
			JSONObject p = JSONObject.fromObject(params);
			p.put("bugId", wf.getBugId());
			try {
				prepare(p, wf);
				p.put("state", "stepinto");
				// First enters the target activity ("stepinto") and submits it only if that
				// succeeds. A failure at either step, or any exception, puts the bug into
				// failList.
				JSONObject r = BugWorkflowDeal.operateWorkFlowQuick(p, null, lang, wf);
				if (r.getBoolean("flag")) {
					p.put("state", "submit");
					r = BugWorkflowDeal.operateWorkFlowQuick(p, null, lang, wf);
				}
				if (!r.getBoolean("flag")) failed.add(wf.getBugId());
			} catch (Exception e) {
				log.error(e.getMessage());
				failed.add(wf.getBugId());
			}
		}
		j.put("failList", failed);
		// flag is true only when every listed bug moved; the rest are reported in failList.
		j.put("flag", failed.isEmpty());
		return j;
	}

	/** 补齐流转所需: 流程 id (缺陷 id)、当前环节与状态、角色 (0: 按流程中的角色)、来源 (缺陷的 view_state: 0 本系统报告, 确认时推送到 VP; 1 来自 VP) */
	private void prepare(JSONObject params, WorkflowBean wf) {
		// prepare fills only what is missing, so values already set on the bean or in params win
		// over stored data.
		int pid = params.getInt("projectId");
		if (wf.getBugId() == null) wf.setBugId(params.getInt("bugId"));
		// The workflow id equals the bug id, as created by addBugWorkflow.
		if (wf.getWorkflowId() == null) wf.setWorkflowId(wf.getBugId());
		try {
			BugTable bug = BugDAOFactory.getInstance().getWorkFlowDAO().getBugInfo(wf.getBugId(), pid);
			// The current activity is taken from the bug's sponsorshipTotal value and the current
			// status from its status, only when no current activity was given.
			if (bug != null && wf.getCurrentActId() == null) {
				wf.setCurrentActId(bug.getSponsorshipTotal());
				wf.setCurrentStatusId((int) bug.getStatus());
			}
			// sourceType is copied from the bug's view state before the default of 1 below, so the
			// stored value wins whenever the bug is found.
			if (bug != null && !params.has("sourceType")) params.put("sourceType", (int) bug.getViewState());
		} catch (SQLException e) {
			// A lookup error is only logged; the defaults below are still applied, and the bean
			// may be left without a current activity.
			log.error(e.getMessage());
		}
		// Without an explicit target, the stepped activity becomes the target.
		if (wf.getTargetActId() == null) wf.setTargetActId(wf.getSteppedActId());
		if (!params.has("roleId")) params.put("roleId", 0);
		if (!params.has("sourceType")) params.put("sourceType", 1);
		if (!params.has("userName")) {
			UserTable u = StringUtilInitData.getUserTableId(params.getInt("userId"));
			params.put("userName", u == null ? "" : u.getUsername());
		}
		// remark falls back to the bug_text_table_remark value, then to "".
		if (!params.has("remark")) params.put("remark", params.optString("bug_text_table_remark", ""));
	}

	/** 当前环节可进入的下一环节 [{id, statusId, name}] */
	@Override
	public JSONObject getWorkflowInfo(JSONObject params) {
		try {
			int pid = params.optInt("projectId", 0);
			int workflow = params.getInt("workflow");
			// A null workflow yields an empty activity list with flag true, not a failure.
			SimpleWorkflow sw = Engine.getInstance().getWorkflow(workflow, pid);
			JSONArray acts = new JSONArray();
			if (sw != null) {
				// Role 0 is passed. Each entry is [activity id, status id], and the name comes
				// from a copy of that activity.
				for (Integer[] a : sw.getAccessableActivityIds(params.getInt("userId"), 0, params.getInt("curr_activity_id"), pid)) {
					Activity act = sw.getActivityCopy(a[0]);
					JSONObject o = new JSONObject();
					o.put("id", a[0]);
					o.put("statusId", a[1]);
					o.put("name", act == null ? "" : act.getName());
					acts.add(o);
				}
			}
			JSONObject j = ok();
			j.put("activities", acts);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject updateHandPerson(JSONObject params) {
		try {
			// params go to the DAO unchanged; any exception becomes a fail result.
			viewDAO().updateHandPerson(params);
			return ok();
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject addBugDescription(JSONObject inParams) {
		try {
			// bugId, content and userId are all required; if one is missing, the call fails before
			// the DAO is reached.
			viewDAO().addBugDescription(inParams.getInt("bugId"), inParams.getString("content"), inParams.getInt("userId"));
			return ok();
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject mergeBug(JSONObject params) {
		try {
			viewDAO().mergeBug(params, params.getInt("userId"));
			return ok();
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject deleteBugFile(JSONObject params) {
		try {
			reportDAO().deleteBugFile(params.getInt("id"), params.getInt("projectId"));
			return ok();
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 删除一次上传 (timePath) 的附件 */
	@Override
	public JSONObject deleteOtherBugFile(JSONObject params) {
		try {
			reportDAO().deleteBugFileList(params.getString("timePath"), params.getInt("projectId"));
			return ok();
		} catch (Exception e) {
			return fail(e);
		}
	}

	// ------------------------------------------------------------ 列表

	private QueryParameterBean queryBean(JSONObject p) {
		QueryParameterBean q = new QueryParameterBean();
		q.current_project_id = p.getInt("projectId");
		// userId is kept as a string, and null when missing.
		q.my_id = p.optString("userId", null);
		q.beginTime = blank(p.optString("startTime", null));
		q.endTime = blank(p.optString("endTime", null));
		q.statusId = blank(p.optString("statusId", null));
		q.bug_id = blank(p.optString("bugId", null));
		String users = blank(p.optString("user_ids", null));
		// Removes everything except digits, semicolons and commas, then splits on either
		// separator. Example: "3; 5,x7" becomes "3;5,7" and then ["3", "5", "7"].
		if (users != null) q.person_Id = users.replaceAll("[^0-9;,]", "").split("[;,]");
		String flag = blank(p.optString("flag", null));
		// flag defaults to 7 and pageIndex to 1; a non-numeric value throws NumberFormatException.
		q.flag = flag == null ? 7 : Integer.parseInt(flag.trim());
		String page = blank(p.optString("pageIndex", null));
		q.pageIndex = page == null ? 1 : Integer.parseInt(page.trim());
		// Sorting defaults to orderType -1 and DESC; orderData is stored as orderStatus.
		q.orderType = p.optString("orderType", "-1");
		q.orderStatus = p.optString("orderData", "DESC");
		return q;
	}

	private static String blank(String s) {
		// Treats null, whitespace-only text and the literal text "null" as absent.
		return s == null || s.trim().length() == 0 || "null".equals(s) ? null : s;
	}

	@Override
	public JSONObject getBugList(JSONObject params) throws Exception {
		QueryParameterBean q = queryBean(params);
		Integer userId = params.getInt("userId");
		JSONObject sort = new JSONObject();
		sort.put("orderType", q.orderType);
		sort.put("orderData", q.orderStatus);
		// pageCount is passed to the DAO only when the caller sent it.
		if (params.has("pageCount")) sort.put("pageCount", params.getInt("pageCount"));
		List<BugTable> list = viewDAO().getBugList(q, userId, sort);
		JSONObject j = ok();
		j.put("returnInfo", toJson(list, q.current_project_id));
		// The total comes from a separate call with the same bean and page index, so it reflects
		// the same filters as the page.
		j.put("count", viewDAO().getBugListCount(q, String.valueOf(userId), q.current_project_id, q.pageIndex));
		return j;
	}

	@Override
	public JSONObject getBugListByField(JSONObject params) throws Exception {
		QueryParameterBean q = queryBean(params);
		// survivalPeriod is optional and null when absent; unlike getBugList, no total count is
		// returned.
		List<BugTable> list = viewDAO().getBugListByField(q, params.optString("survivalPeriod", null), params.getInt("userId"), q.pageIndex);
		JSONObject j = ok();
		j.put("returnInfo", toJson(list, q.current_project_id));
		return j;
	}

	@Override
	public JSONObject getBugUpOrDown(JSONObject params) {
		try {
			QueryParameterBean q = queryBean(params);
			BugTable bug = viewDAO().getBugUpOrDown(q, params.getInt("bugId"), params.optInt("sortType", 0), q.current_project_id);
			JSONObject j = ok();
			// When there is no neighbouring bug, returnInfo is null. Otherwise the single bug is
			// converted with toJson and its only element is taken.
			j.put("returnInfo", bug == null ? null : toJson(Arrays.asList(bug), q.current_project_id).get(0));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject getBug(JSONObject params) throws Exception {
		// userId defaults to 0 when absent.
		List<BugTable> list = viewDAO().getBug(params, params.optInt("userId", 0));
		JSONObject j = ok();
		j.put("returnInfo", toJson(list, params.getInt("projectId")));
		return j;
	}

	@Override
	public JSONObject checkBugIsExist(JSONObject params) {
		JSONObject j = ok();
		// Exceptions are not caught here; exist is false when the DAO finds no bug.
		BugTable bug = reportDAO().checkBugIsExist(params.getInt("projectId"), params.getInt("bugId"));
		j.put("exist", bug != null);
		if (bug != null) j.put("id", bug.getId());
		return j;
	}

	private JSONArray toJson(List<BugTable> list, int pid) throws Exception {
		JSONArray arr = new JSONArray();
		if (list == null) return arr;
		// Custom field values are loaded once for the whole list, keyed by bug id, rather than
		// once per bug.
		Map<Integer, JSONArray> fields = viewDAO().getBugFieldValue(pid, list);
		// The formatter is local to the call because a SimpleDateFormat instance must not be
		// shared between threads; null dates become "".
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (BugTable b : list) {
			JSONObject o = new JSONObject();
			o.put("id", b.getId());
			o.put("bugNewId", b.getBugnewid());
			o.put("alias", b.getAlias());
			o.put("summary", b.getSummary());
			o.put("status", b.getStatus());
			o.put("priority", b.getPriority());
			o.put("severity", b.getSeverity());
			o.put("reproducibility", b.getReproducibility());
			o.put("category", b.getCategory());
			o.put("categoryId", b.getCategoryId());
			o.put("handlerId", b.getHandlerId());
			// Names come from the StringUtilInitData cache, looked up by id.
			o.put("handlerName", StringUtilInitData.getUserNameById(b.getHandlerId()));
			o.put("reporterId", b.getReporterId());
			o.put("reporterName", StringUtilInitData.getUserNameById(b.getReporterId()));
			// activityId is the same sponsorshipTotal value that prepare uses as the current
			// activity.
			o.put("activityId", b.getSponsorshipTotal());
			o.put("caseId", b.getCaseId());
			o.put("createDate", b.getDateSubmitted() == null ? "" : f.format(b.getDateSubmitted()));
			o.put("lastUpdate", b.getLastUpdated() == null ? "" : f.format(b.getLastUpdated()));
			o.put("deadline", b.getDeadline() == null ? "" : f.format(b.getDeadline()));
			// A bug without custom values gets an empty array, so clients can always iterate
			// customField.
			o.put("customField", fields == null || fields.get(b.getId()) == null ? new JSONArray() : fields.get(b.getId()));
			arr.add(o);
		}
		return arr;
	}

	// ------------------------------------------------------------ 过滤器 (filters_table; is_public=1 为默认过滤器)

	@Override
	public JSONObject queryFilterBaseInfo(JSONObject params) {
		// Returns the same list as queryFilterList.
		return queryFilterList(params);
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONObject queryFilterList(JSONObject params) {
		Session session = null;
		try {
			session = openSession();
			// Returns only filters owned by this user in this project, oldest first; HQL
			// positional parameters are numbered from 0.
			List<FiltersTable> list = session.createQuery("from FiltersTable where projectId = ? and userId = ? order by id")
					.setInteger(0, params.getInt("projectId")).setInteger(1, params.getInt("userId")).list();
			JSONArray arr = new JSONArray();
			for (FiltersTable f : list) {
				JSONObject o = new JSONObject();
				o.put("id", f.getId());
				o.put("name", f.getName());
				o.put("filterString", f.getFilterString());
				o.put("filterStringName", f.getFilterStringName());
				// is_public 1 marks the user's default filter.
				o.put("isDefault", f.getIsPublic() == 1);
				arr.add(o);
			}
			JSONObject j = ok();
			j.put("returnInfo", arr);
			return j;
		} catch (Exception e) {
			return fail(e);
		} finally {
			closeSession(session);
		}
	}

	@Override
	public JSONObject saveFilter(JSONObject params) {
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			FiltersTable f = new FiltersTable();
			f.setProjectId(params.getInt("projectId"));
			f.setUserId(params.getInt("userId"));
			f.setName(params.getString("filterName"));
			f.setFilterString(params.getString("filterCondition"));
			// filterConditionName falls back to filterName, and new filters start as non-default.
			f.setFilterStringName(params.optString("filterConditionName", params.getString("filterName")));
			f.setIsPublic((byte) 0);
			session.save(f);
			tx.commit();
			JSONObject j = ok();
			// The generated id is available after save and is returned to the client.
			j.put("id", f.getId());
			return j;
		} catch (Exception e) {
			// Any failure rolls back the transaction before the fail result is built.
			if (tx != null) tx.rollback();
			return fail(e);
		} finally {
			closeSession(session);
		}
	}

	@Override
	public JSONObject deleteFilter(JSONObject params) {
		// The userId condition limits deletion to the user's own filters; an id owned by someone
		// else deletes nothing but still returns flag true.
		return updateFilters("delete from FiltersTable where id = ? and userId = ?", params.getInt("id"), params.getInt("userId"));
	}

	/** 设为默认: 该过滤器 is_public=1, 同一用户同一项目的其它过滤器为 0 */
	@Override
	public JSONObject defaultFilter(JSONObject params) {
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			FiltersTable f = (FiltersTable) session.get(FiltersTable.class, params.getInt("id"));
			// A missing filter throws, and the transaction is rolled back into a fail result.
			if (f == null) throw new SQLException("filter not found");
			// All of the owner's filters in that project are cleared first and then this one is
			// set, inside one transaction. After commit, it is the only filter with is_public 1
			// for that user and project.
			session.createQuery("update FiltersTable set isPublic = 0 where userId = ? and projectId = ?")
					.setInteger(0, f.getUserId()).setInteger(1, f.getProjectId()).executeUpdate();
			f.setIsPublic((byte) 1);
			session.update(f);
			tx.commit();
			return ok();
		} catch (Exception e) {
			if (tx != null) tx.rollback();
			return fail(e);
		} finally {
			closeSession(session);
		}
	}

	private JSONObject updateFilters(String hql, int id, int userId) {
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			// The HQL must have exactly two positional parameters, with id first and userId
			// second.
			session.createQuery(hql).setInteger(0, id).setInteger(1, userId).executeUpdate();
			tx.commit();
			return ok();
		} catch (Exception e) {
			if (tx != null) tx.rollback();
			return fail(e);
		} finally {
			closeSession(session);
		}
	}

	/** filterString: 过滤器 id */
	@Override
	public JSONObject searchBugByFilter(JSONObject params) {
		// Works on a copy, so the caller's object gets no filterId; filterString holds the
		// filter's id.
		JSONObject p = JSONObject.fromObject(params);
		p.put("filterId", params.getString("filterString"));
		return getBugListByFilter(p);
	}

	@Override
	public JSONObject getBugListByFilter(JSONObject params) {
		try {
			int pid = params.getInt("projectId");
			// Defaults are page 1, sort type 0 and status 0.
			List<BugTable> list = viewDAO().getBugListByFilter(params.getString("filterId"), params.optInt("pageIndex", 1), pid,
					params.optInt("sortType", 0), params.optInt("statusId", 0));
			JSONObject j = ok();
			j.put("returnInfo", toJson(list, pid));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	// ------------------------------------------------------------ 版本、角色

	@Override
	public JSONArray queryVersion(JSONObject params) {
		return plans(params, 0);
	}

	@Override
	public JSONArray queryPlanByVersionId(JSONObject params) {
		return plans(params, 1);
	}

	@Override
	public JSONArray queryCycleByPlanId(JSONObject params) {
		return plans(params, 2);
	}

	private JSONArray plans(JSONObject params, int kind) {
		JSONArray arr = new JSONArray();
		try {
			// kind 0 lists versions, 1 lists the plans of a version and 2 lists the cycles of a
			// plan; the DAO reads its own keys from params.
			List<TestPlan> list = kind == 0 ? viewDAO().queryVersion(params)
					: kind == 1 ? viewDAO().queryPlanByVersionId(params) : viewDAO().queryCycleByPlanId(params);
			for (TestPlan t : list) {
				JSONObject o = new JSONObject();
				o.put("id", t.getPkId());
				o.put("name", t.getPlanName());
				arr.add(o);
			}
		} catch (Exception e) {
			// Errors are only logged, so an empty or short array may mean either no entries or a
			// failed lookup.
			log.error(e.getMessage());
		}
		return arr;
	}

	/** 项目角色 (tx_pklistmemo user_table_access_level) */
	@Override
	public JSONObject loadProjectRole(JSONObject inParams) {
		try {
			JSONArray arr = new JSONArray();
			// setDatabase(projectId) supplies the schema that prefixes the table. Rows come back
			// from the private query as Object[] {tx_index, tx_desc}.
			for (Object o : query("select tx_index, tx_desc from " + setDatabase(inParams.getInt("projectId"))
					+ ".tx_pklistmemo where plname = 'user_table_access_level' order by tx_index")) {
				Object[] r = (Object[]) o;
				JSONObject j = new JSONObject();
				j.put("id", r[0]);
				j.put("name", r[1]);
				arr.add(j);
			}
			JSONObject j = ok();
			j.put("returnInfo", arr);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject loadUserByRole(JSONObject inParams) {
		try {
			JSONObject j = ok();
			j.put("returnInfo", reportDAO().loadUserByRole(inParams.getInt("projectId"), inParams.getInt("roleId")));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	// ------------------------------------------------------------ 统计
	// 统计参数: projectId; field (FIELDS 中的客户端名) ; 可选 startTime/endTime (yyyy-MM-dd);
	// group_field_condition: 过滤串, 形如 status(1,2)severity(3)

	private static String column(String field) {
		// Example: "handler" and "handler_id" both give handler_id; any unknown value gives
		// status.
		for (String[] f : FIELDS) if (f[0].equals(field) || f[1].equals(field)) return f[1];
		return "status";
	}

	/** where 子句 (时间段与过滤串), 参数追加到 args */
	private static String where(JSONObject p, List<Object> args) {
		// projectId is always the first bound argument, followed by the start and end dates when
		// present, in the order their placeholders are appended.
		StringBuilder sb = new StringBuilder(" where b.project_id = ?");
		args.add(p.getInt("projectId"));
		String start = blank(p.optString("startTime", null)), end = blank(p.optString("endTime", null));
		// A start date gets 00:00:00 appended and an end date 23:59:59, so both boundary days are
		// included in full.
		if (start != null) { sb.append(" and b.date_submitted >= ?"); args.add(start + " 00:00:00"); }
		if (end != null) { sb.append(" and b.date_submitted <= ?"); args.add(end + " 23:59:59"); }
		String cond = p.optString("group_field_condition", "");
		int pos = 0;
		// Parses name(ids) groups one after another. Example: "status(1,2)severity(3)" appends "
		// and b.status in (1,2) and b.severity in (3)", and an unknown name falls back to status.
		while (pos < cond.length()) {
			int open = cond.indexOf('(', pos), close = open < 0 ? -1 : cond.indexOf(')', open);
			// Stops at the first group without a matching pair of parentheses; earlier groups are
			// kept.
			if (open < 0 || close < 0) break;
			String col = column(cond.substring(pos, open).trim());
			// Keeps only digits and commas, collapses repeated commas and trims a leading or
			// trailing comma. So "(,1,,2,)" gives "1,2", while "(x)" gives "" and is skipped; only
			// these cleaned ids are written into the SQL text.
			String ids = cond.substring(open + 1, close).replaceAll("[^0-9,]", "").replaceAll(",+", ",").replaceAll("^,|,$", "");
			if (ids.length() > 0) sb.append(" and b.").append(col).append(" in (").append(ids).append(")");
			pos = close + 1;
		}
		return sb.toString();
	}

	/** 值的显示名: 下拉字段取 tx_pklistmemo, 人员取用户名, 分类取分类名 */
	private Map<String, String> labels(int pid, String col) throws Exception {
		// Keys are strings so they match String.valueOf of the grouped values in the report
		// methods.
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Handlers and reporters are labelled with the real names of the project's users.
		if (col.endsWith("handler_id") || col.endsWith("reporter_id")) {
			for (UserTable u : getCurrentProjectAllUsers(pid)) m.put(String.valueOf(u.getId()), u.getRealname());
		} else if (col.equals("category_id")) {
			for (Object o : query("select category_id, category from " + setDatabase(pid) + ".project_category_table where project_id = ?", pid))
				m.put(String.valueOf(((Object[]) o)[0]), String.valueOf(((Object[]) o)[1]));
		} else {
			// Drop-down labels are read from tx_pklistmemo under bug_table_<column>, such as
			// bug_table_priority; tx_value is trimmed so it matches the grouped value.
			for (Object o : query("select tx_value, tx_desc from " + setDatabase(pid) + ".tx_pklistmemo where plname = ? order by tx_index",
					"bug_table_" + col))
				m.put(String.valueOf(((Object[]) o)[0]).trim(), String.valueOf(((Object[]) o)[1]));
		}
		return m;
	}

	/** 按字段分组的缺陷数 {field, data:[{value, name, count}]}; fieldName 为调用者传入的语言 */
	@Override
	public JSONObject getNewBugReprotData(JSONObject params, String fieldName) {
		try {
			int pid = params.getInt("projectId");
			String col = column(params.optString("field", "status"));
			List<Object> args = new ArrayList<Object>();
			// col always comes from column(), and where() supplies the filter text with its
			// arguments in args.
			String sql = "select b." + col + ", count(*) from " + setDatabase(pid) + ".bug_table b" + where(params, args) + " group by b." + col;
			Map<String, String> names = labels(pid, col);
			JSONArray data = new JSONArray();
			for (Object o : query(sql, args.toArray())) {
				Object[] r = (Object[]) o;
				String v = String.valueOf(r[0]);
				JSONObject d = new JSONObject();
				d.put("value", v);
				// A value without a label is shown as the raw value.
				d.put("name", names.containsKey(v) ? names.get(v) : v);
				// Read through Number because the JDBC type returned for count(*) depends on the
				// driver.
				d.put("count", ((Number) r[1]).intValue());
				data.add(d);
			}
			JSONObject j = ok();
			j.put("field", col);
			j.put("data", data);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 按提交日期 (天) 的新增缺陷数与关闭 (状态 8) 缺陷数 {data:[{name: 日期, count, closed}]} */
	@Override
	public JSONObject getNewTimeBugReprotData(JSONObject params, String fieldName) {
		try {
			int pid = params.getInt("projectId");
			List<Object> args = new ArrayList<Object>();
			// One row per submission day, in date order; closed counts the bugs submitted that day
			// whose current status is 8.
			String sql = "select date(b.date_submitted) d, count(*), sum(case when b.status = 8 then 1 else 0 end) from " + setDatabase(pid)
					+ ".bug_table b" + where(params, args) + " group by date(b.date_submitted) order by d";
			JSONArray data = new JSONArray();
			for (Object o : query(sql, args.toArray())) {
				Object[] r = (Object[]) o;
				JSONObject d = new JSONObject();
				d.put("name", String.valueOf(r[0]));
				d.put("count", ((Number) r[1]).intValue());
				// A null sum is reported as 0.
				d.put("closed", r[2] == null ? 0 : ((Number) r[2]).intValue());
				data.add(d);
			}
			JSONObject j = ok();
			j.put("data", data);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 两个字段交叉统计: 按 field 分类, 每个 seriesField 值一个系列 {categories, series:[{name, data:[count...]}]} */
	@Override
	public JSONObject getSeriesData(JSONObject params) {
		try {
			int pid = params.getInt("projectId");
			String col = column(params.optString("field", "status"));
			String sCol = column(params.optString("seriesField", "severity"));
			List<Object> args = new ArrayList<Object>();
			// Groups by both columns, so each row is one (category value, series value, count)
			// cell.
			String sql = "select b." + col + ", b." + sCol + ", count(*) from " + setDatabase(pid) + ".bug_table b" + where(params, args)
					+ " group by b." + col + ", b." + sCol;
			Map<String, String> names = labels(pid, col), sNames = labels(pid, sCol);
			List<String> cats = new ArrayList<String>();
			Map<String, Map<String, Integer>> series = new LinkedHashMap<String, Map<String, Integer>>();
			for (Object o : query(sql, args.toArray())) {
				Object[] r = (Object[]) o;
				String c = String.valueOf(r[0]), s = String.valueOf(r[1]);
				// Categories and series keep the order in which they first appear in the result
				// rows.
				if (!cats.contains(c)) cats.add(c);
				if (!series.containsKey(s)) series.put(s, new LinkedHashMap<String, Integer>());
				series.get(s).put(c, ((Number) r[2]).intValue());
			}
			JSONArray catArr = new JSONArray(), serArr = new JSONArray();
			for (String c : cats) catArr.add(names.containsKey(c) ? names.get(c) : c);
			for (Map.Entry<String, Map<String, Integer>> e : series.entrySet()) {
				JSONArray counts = new JSONArray();
				// Each series gets one count per category, in category order, with 0 where the
				// pair has no row. Example: rows (1,10,4), (2,10,1) and (1,20,3) give categories
				// [1, 2], series 10 → [4, 1] and series 20 → [3, 0].
				for (String c : cats) counts.add(e.getValue().containsKey(c) ? e.getValue().get(c) : 0);
				JSONObject so = new JSONObject();
				so.put("name", sNames.containsKey(e.getKey()) ? sNames.get(e.getKey()) : e.getKey());
				so.put("data", counts);
				serArr.add(so);
			}
			JSONObject j = ok();
			j.put("categories", catArr);
			j.put("series", serArr);
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject getReportData(JSONObject params) {
		// Same as getNewBugReprotData with no language.
		return getNewBugReprotData(params, null);
	}

	/** 项目进度用: 各状态的缺陷数 */
	@Override
	public JSONObject getProjectProcessReportData(JSONObject params) {
		// A copy is used so the caller's field value is not overwritten with status.
		JSONObject p = JSONObject.fromObject(params);
		p.put("field", "status");
		return getNewBugReprotData(p, null);
	}

	@Override
	public JSONObject getTimeBugCount(JSONObject params) {
		return getNewTimeBugReprotData(params, null);
	}

	@Override
	public JSONObject getFieldReportData(JSONObject params) throws Exception {
		JSONObject j = ok();
		// Errors propagate to the caller here.
		j.put("returnInfo", fieldsDao().getFieldReportData(params, params.getInt("projectId")));
		return j;
	}

	@Override
	public JSONObject getBugFieldReportData(JSONObject params, String fieldName) {
		try {
			JSONObject j = ok();
			// fieldName is passed as a one-element list, and time defaults to "".
			j.put("returnInfo", fieldsDao().getBugFieldReportData(params.getInt("projectId"), params.optString("time", ""),
					Arrays.asList(fieldName)));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	/** 新建字段 (processState 等) 的取值 */
	@Override
	public JSONObject getNewBugField(JSONObject params, String fieldName) {
		try {
			JSONObject j = ok();
			j.put("returnInfo", fieldsDao().getBugDField(params.getInt("projectId"), fieldName));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	@Override
	public JSONObject getBugreopenReport(JSONObject params) {
		// Defaults are num 0, startNum 2 and endNum Integer.MAX_VALUE, which leaves the range open
		// at the top.
		try {
			JSONObject j = ok();
			// status: 状态名 (bug_history_remark.newStatus); 取达到该状态 startNum..endNum 次的缺陷
			j.put("returnInfo", reportDAO().getBugreopenReport(params.getInt("projectId"), params.optString("status", ""),
					params.optInt("num", 0), params.optInt("startNum", 2), params.optInt("endNum", Integer.MAX_VALUE)));
			return j;
		} catch (Exception e) {
			return fail(e);
		}
	}

	// ------------------------------------------------------------ 导出

	/** 缺陷导出为 Excel: fieldObject {列名: 标题}, bugList 为缺陷 JSON 数组 */
	@Override
	public byte[] outBugExcel(JSONObject fieldObject, String bugList) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("bug");
		List<String> keys = new ArrayList<String>();
		HSSFRow head = sheet.createRow(0);
		// Column order follows the key order of fieldObject. Each key's value is the header text,
		// and keys remembers that order for the data rows.
		for (Object k : fieldObject.keySet()) {
			head.createCell(keys.size()).setCellValue(fieldObject.getString(k.toString()));
			keys.add(k.toString());
		}
		JSONArray bugs = JSONArray.fromObject(bugList);
		for (int i = 0; i < bugs.size(); i++) {
			HSSFRow row = sheet.createRow(i + 1);
			JSONObject b = bugs.getJSONObject(i);
			// A value missing from a bug becomes an empty cell; data starts at row 1 because row 0
			// holds the header.
			for (int c = 0; c < keys.size(); c++) row.createCell(c).setCellValue(b.optString(keys.get(c), ""));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// An IOException is only logged, and whatever bytes were written are returned.
			wb.write(out);
			wb.close();
		} catch (IOException e) {
			log.error(e.getMessage());
		}
		return out.toByteArray();
	}

	/** 报表数据写为 Excel 文件 sheetName (完整路径) */
	@Override
	public void createBugReportExecl(JSONArray headerJsonArr, JSONArray rowJsonArr, String sheetName) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("report");
		HSSFRow head = sheet.createRow(0);
		// Headers and cells are all written as text through getString.
		for (int c = 0; c < headerJsonArr.size(); c++) head.createCell(c).setCellValue(headerJsonArr.getString(c));
		for (int i = 0; i < rowJsonArr.size(); i++) {
			HSSFRow row = sheet.createRow(i + 1);
			JSONArray r = rowJsonArr.getJSONArray(i);
			// Rows may differ in length; each one is written only as far as its own size.
			for (int c = 0; c < r.size(); c++) row.createCell(c).setCellValue(r.getString(c));
		}
		// sheetName is used as the file path. The stream and workbook are closed in finally, even
		// if writing fails.
		FileOutputStream out = new FileOutputStream(sheetName);
		try {
			wb.write(out);
		} finally {
			out.close();
			wb.close();
		}
	}

	// ------------------------------------------------------------ JDBC

	/** 执行查询, 每行为 Object[] */
	private List<Object> query(String sql, Object... args) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Object> rows = new ArrayList<Object>();
		try {
			session = openSession();
			// Uses the session's JDBC connection directly, and arguments are bound 1-based in the
			// given order.
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] r = new Object[n];
				// Each row becomes an Object[] with one entry per result column, read with
				// getObject, so callers cast as needed.
				for (int i = 0; i < n; i++) r[i] = rs.getObject(i + 1);
				rows.add(r);
			}
		} finally {
			// The result set, statement, connection and session are all released on every path,
			// including a failed query.
			closeSession(rs, ps, conn, session);
		}
		return rows;
	}
}
