/*
 * Stores and reads project tasks and review tasks using plain JDBC on the connection of a
 * Hibernate session that is opened for each public call. Each public method puts its SQL into a
 * Work callback and runs it through execute for reads or executeTx for writes, which commits on
 * success and rolls back on SQLException. The prepare, update and rows helpers bind parameters by
 * position and turn result rows into string arrays. Table names are qualified by
 * setDatabase(projectId), so the project chooses the schema on every call. Review items are
 * rebuilt as a full module × reviewer grid on each change, and earlier results are carried over.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.hibernate.Session;

/**
 * 任务管理 (项目库): 任务 tc_task (主键即任务编号) 及其前导任务 tc_task_preceding、资源 tc_task_resource、
 * 修改历史 tc_task_history; 评审任务 tc_task_link (一个任务对需求 link_type=1 或用例 link_type=2 的评审)
 * 及其评审项 tc_task_review (每个模块 × 评审人一行, status 0 待评审 1 已评审 2 拒绝)。
 * 参数顺序按服务层 TaskManageServiceImpl 的调用。
 */
public class TaskManageDAO extends UserInfoDAO implements ITaskManageDAO {

	/**
	 * Column order here is the index order toTask reads (1 to 16), so adding or reordering a
	 * column needs the same change in toTask. queryTasks and getTaskById both use it with the
	 * alias t.
	 */
	private static final String TASK_COLS = "t.pk_id, t.task_name, t.time_limit, t.time_limit_type, t.percent, t.priority,"
			+ " t.start_date, t.end_date, t.last_date_limit, t.date_type, t.date_limit, t.task_type, t.task_state, t.creator,"
			+ " t.principal, t.remark";

	/**
	 * A unit of JDBC work that receives a connection owned by execute. Implementations use the
	 * connection but do not close it.
	 */
	private interface Work<T> {
		T run(Connection conn) throws SQLException;
	}

	/**
	 * Opens a session and gives its connection to the work. The connection and session are passed
	 * to closeSession in finally, whether the work returns or throws, and the work's result or
	 * exception passes through unchanged.
	 */
	private <T> T execute(Work<T> work) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			return work.run(conn);
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Wraps the work so it runs with auto-commit off. It commits after the work returns, or rolls
	 * back and rethrows on SQLException, so every statement in one Work succeeds or fails
	 * together.
	 */
	private <T> T executeTx(final Work<T> work) throws SQLException {
		return execute(new Work<T>() {
			public T run(Connection conn) throws SQLException {
				conn.setAutoCommit(false);
				try {
					T t = work.run(conn);
					conn.commit();
					return t;
				} catch (SQLException e) {
					conn.rollback();
					throw e;
				}
			}
		});
	}

	/**
	 * Binds each argument with setObject to placeholders 1, 2, 3… in order, so argument order must
	 * match the order of the ? marks. The caller must close the returned statement.
	 */
	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/**
	 * Runs an insert, update or delete and returns the affected row count. The statement is closed
	 * even when execution throws.
	 */
	private static int update(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(conn, sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Reads every row as an array of strings, one element per selected column, using getString.
	 * Numbers and dates come back as text, SQL NULL comes back as null, and an empty result gives
	 * an empty vector, so callers convert with toInt.
	 */
	private static Vector<String[]> rows(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(conn, sql, params);
		ResultSet rs = null;
		Vector<String[]> list = new Vector<String[]>();
		try {
			rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getString(i + 1);
				}
				list.add(row);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			ps.close();
		}
		return list;
	}

	/**
	 * Null or blank gives 0, and " 12 " gives 12. Any other non-numeric text throws
	 * NumberFormatException.
	 */
	private static int toInt(String s) {
		return s == null || "".equals(s.trim()) ? 0 : Integer.parseInt(s.trim());
	}

	/**
	 * Converts any value through its string form, so Integer 7 and "7 " both give 7. A null
	 * becomes "null" and throws NumberFormatException.
	 */
	private static Integer toInteger(Object o) {
		return Integer.valueOf(String.valueOf(o).trim());
	}

	/**
	 * Looked up through the factory on every call, not kept in a field.
	 */
	private ISystemDAO systemDAO() {
		return FlexDAOFactory.getInstance().getSystemDAO();
	}

	// ------------------------------------------------------------ 任务

	private List<TaskBean> queryTasks(Connection conn, TaskBean bean, String userName, int projectId, String searchKey) throws SQLException {
		// The project filter plus is_deleted = 0 hides tasks sent to the recycle bin by
		// deleteTask.
		StringBuilder sql = new StringBuilder("select ").append(TASK_COLS).append(" from ").append(setDatabase(projectId))
				.append(".tc_task t where t.project_id = ? and t.is_deleted = 0");
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		// A null bean or null loadFlag counts as 0 and adds no owner filter.
		int flag = bean == null || bean.getLoadFlag() == null ? 0 : bean.getLoadFlag();
		if (flag == 1) { // 我创建的
			sql.append(" and t.creator = ?");
			params.add(userName);
		} else if (flag == 2) { // 我负责的
			sql.append(" and t.principal = ?");
			params.add(userName);
		}
		// The trimmed key is wrapped in % for a substring match. Any % or _ inside the key still
		// acts as a LIKE wildcard.
		if (searchKey != null && !"".equals(searchKey.trim())) {
			sql.append(" and t.task_name like ?");
			params.add("%" + searchKey.trim() + "%");
		}
		// Ordering by pk_id keeps the list order stable, and page slicing depends on that order.
		sql.append(" order by t.pk_id");
		PreparedStatement ps = prepare(conn, sql.toString(), params.toArray());
		ResultSet rs = null;
		List<TaskBean> list = new ArrayList<TaskBean>();
		try {
			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(toTask(rs));
			}
		} finally {
			// Only the result set and statement are closed here. The connection stays open for
			// execute to release.
			closeSession(rs, ps, null, null);
		}
		return list;
	}

	/**
	 * Reads by column position following TASK_COLS, and pk_id fills both id and taskId. A NULL
	 * number reads as 0 through getInt, and a NULL date reads as null.
	 */
	private static TaskBean toTask(ResultSet rs) throws SQLException {
		TaskBean tb = new TaskBean();
		tb.setId(rs.getInt(1));
		tb.setTaskId(rs.getInt(1));
		tb.setTaskName(rs.getString(2));
		tb.setTaskTimeLimit(rs.getInt(3));
		tb.setTaskTimeLimitType(rs.getInt(4));
		tb.setPercent(rs.getInt(5));
		tb.setPriority(rs.getInt(6));
		tb.setStartDate(rs.getDate(7));
		tb.setEndDate(rs.getDate(8));
		tb.setTaskLastDateLimit(rs.getDate(9));
		tb.setTaskDateType(rs.getInt(10));
		tb.setTaskDateLimit(rs.getDate(11));
		tb.setTaskType(rs.getInt(12));
		tb.setTaskState(rs.getInt(13));
		tb.setCreator(rs.getString(14));
		tb.setPrincipal(rs.getString(15));
		tb.setRemark(rs.getString(16));
		return tb;
	}

	/**
	 * pageIndex is 1-based and from = (pageIndex - 1) × pageCount, so page 3 with 10 per page
	 * returns items 20 to 29. A page index of 0 or less starts at 0, pageCount of 0 or less
	 * returns every item from the start point, and a start past the end gives an empty vector.
	 */
	private static Vector<TaskBean> page(List<TaskBean> all, int pageIndex, int pageCount) {
		Vector<TaskBean> v = new Vector<TaskBean>();
		int from = Math.max(0, (pageIndex - 1) * pageCount);
		for (int i = from; i < all.size() && (pageCount <= 0 || i < from + pageCount); i++) {
			v.add(all.get(i));
		}
		return v;
	}

	/** 新建任务 (参数: 任务, 项目ID), 写回 id 与 taskId */
	public void addTask(final TaskBean bean, final Integer projectId) throws SQLException {
		// The task number is taken from the counter before the transaction opens. A negative
		// result counts as failure, and nothing is written.
		final int id = systemDAO().increaseTranIndex(TC_TASK, projectId);
		if (id < 0) {
			throw new SQLException("no task index");
		}
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				// There are 18 placeholders plus a literal 0 for is_deleted, and the arguments
				// follow the column list one for one.
				update(conn, "insert into " + setDatabase(projectId) + ".tc_task (pk_id, project_id, task_name, time_limit, time_limit_type,"
						+ " percent, priority, start_date, end_date, last_date_limit, date_type, date_limit, task_type, task_state, creator,"
						+ " principal, remark, created_date, is_deleted) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)", id, projectId,
						bean.getTaskName(), bean.getTaskTimeLimit(), bean.getTaskTimeLimitType(), bean.getPercent(), bean.getPriority(),
						bean.getStartDate(), bean.getEndDate(), bean.getTaskLastDateLimit(), bean.getTaskDateType(), bean.getTaskDateLimit(),
						bean.getTaskType(), bean.getTaskState(), bean.getCreator(), bean.getPrincipal(), bean.getRemark(), StringUtil.getNow());
				// Preceding tasks and resources are written in the same transaction, so a failure
				// there also rolls back the task row.
				saveLinks(conn, projectId, id, bean);
				return null;
			}
		});
		// The new number is written back to the bean only after the commit has succeeded.
		bean.setId(id);
		bean.setTaskId(id);
	}

	/**
	 * addTask and createTask both use this counter name, so tasks and review tasks draw numbers
	 * from one sequence.
	 */
	private static final String TC_TASK = ISystemDAO.TC_Task;

	/** 写任务的前导任务与资源 (先清掉旧的) */
	private void saveLinks(Connection conn, int projectId, int id, TaskBean bean) throws SQLException {
		String db = setDatabase(projectId);
		update(conn, "delete from " + db + ".tc_task_preceding where task_id = ?", id);
		update(conn, "delete from " + db + ".tc_task_resource where task_id = ?", id);
		if (bean.getPrecedingList() != null) {
			for (Integer pre : bean.getPrecedingList()) {
				update(conn, "insert into " + db + ".tc_task_preceding (task_id, preceding_id) values (?,?)", id, pre);
			}
		}
		if (bean.getResource() != null) {
			for (TaskResource r : bean.getResource()) {
				update(conn, "insert into " + db + ".tc_task_resource (task_id, name, unit, type) values (?,?,?,?)", id, r.getName(),
						r.getUnit(), r.getType());
			}
		}
	}

	/** 任务列表 (参数: 条件, 用户名, 项目ID, 页号, 每页条数); loadFlag 1 我创建的, 2 我负责的, 其它全部 */
	public Vector<TaskBean> loadTasks(final TaskBean bean, final String userName, final Integer projectId, final Integer pageIndex,
			final Integer pageCount) throws SQLException {
		// Loads every matching task and then slices one page in memory, so the cost grows with the
		// total count, not the page size.
		return execute(new Work<Vector<TaskBean>>() {
			public Vector<TaskBean> run(Connection conn) throws SQLException {
				return page(queryTasks(conn, bean, userName, projectId, null), pageIndex, pageCount);
			}
		});
	}

	/** 按任务名搜索的任务列表 (参数: 条件, 用户名, 项目ID, 页号, 每页条数, 搜索词) */
	public Vector<TaskBean> loadTasksByField(final TaskBean bean, final String userName, final Integer projectId, final Integer pageIndex,
			final Integer pageCount, final String condition) throws SQLException {
		// Same as loadTasks, except the search word narrows rows by task name before paging.
		return execute(new Work<Vector<TaskBean>>() {
			public Vector<TaskBean> run(Connection conn) throws SQLException {
				return page(queryTasks(conn, bean, userName, projectId, condition), pageIndex, pageCount);
			}
		});
	}

	/** 任务总数 (参数: 条件, 用户名, 项目ID, 搜索词) */
	public Integer loadTasksAll(final TaskBean bean, final String userName, final Integer projectId, final String condition) throws SQLException {
		// Uses the same filters as loadTasksByField, so the total agrees with the pages it
		// returns.
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				return queryTasks(conn, bean, userName, projectId, condition).size();
			}
		});
	}

	/** 任务放入回收站 (参数: 任务ID, 用户名, 项目ID), 记删除历史 */
	public void deleteTask(final Integer id, final String userName, final Integer projectId) throws SQLException {
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// The name is read before the soft delete so the recycle-bin record can show it.
				Vector<String[]> name = rows(conn, "select task_name from " + db + ".tc_task where pk_id = ?", id);
				update(conn, "update " + db + ".tc_task set is_deleted = 1 where pk_id = ?", id);
				if (!name.isEmpty()) {
					// This transaction's connection is passed along, so the recycle-bin record
					// commits or rolls back together with the is_deleted flag. An unknown id
					// updates no row and writes no record.
					systemDAO().saveDeletedData(userName, name.get(0)[0], 5, conn, projectId);
				}
				return null;
			}
		});
	}

	/** 任务详细 (参数: 任务ID, 项目ID), 含前导任务与资源; 无则为 null */
	public TaskBean getTaskById(final Integer id, final Integer projectId) throws SQLException {
		return execute(new Work<TaskBean>() {
			public TaskBean run(Connection conn) throws SQLException {
				// Soft-deleted tasks are not filtered out here, so getTaskById still returns a
				// task that deleteTask has marked.
				PreparedStatement ps = prepare(conn, "select " + TASK_COLS + " from " + setDatabase(projectId) + ".tc_task t where t.pk_id = ?", id);
				ResultSet rs = null;
				TaskBean tb = null;
				try {
					rs = ps.executeQuery();
					if (rs.next()) {
						tb = toTask(rs);
					}
				} finally {
					closeSession(rs, ps, null, null);
				}
				// Preceding tasks and resources are loaded only when the task row exists.
				// Otherwise the result stays null.
				if (tb != null) {
					tb.setPrecedingList(new ArrayList<Integer>());
					for (String[] r : rows(conn, "select preceding_id from " + setDatabase(projectId) + ".tc_task_preceding where task_id = ?", id)) {
						tb.getPrecedingList().add(toInt(r[0]));
					}
					tb.setResource(queryResources(conn, id, projectId));
				}
				return tb;
			}
		});
	}

	/** 修改任务 (参数: 任务, 修改历史, 修改人, 项目ID) */
	public void updateTask(final TaskBean bean, final List<TaskHistory> histories, final String userName, final Integer projectId)
			throws SQLException {
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// creator is left unchanged. Every other field in TASK_COLS is overwritten from
				// the bean, including fields that are null in the bean.
				update(conn, "update " + db + ".tc_task set task_name = ?, time_limit = ?, time_limit_type = ?, percent = ?, priority = ?,"
						+ " start_date = ?, end_date = ?, last_date_limit = ?, date_type = ?, date_limit = ?, task_type = ?, task_state = ?,"
						+ " principal = ?, remark = ? where pk_id = ?", bean.getTaskName(), bean.getTaskTimeLimit(), bean.getTaskTimeLimitType(),
						bean.getPercent(), bean.getPriority(), bean.getStartDate(), bean.getEndDate(), bean.getTaskLastDateLimit(),
						bean.getTaskDateType(), bean.getTaskDateLimit(), bean.getTaskType(), bean.getTaskState(), bean.getPrincipal(),
						bean.getRemark(), bean.getId());
				// Preceding tasks and resources are replaced in the same transaction as the task
				// row.
				saveLinks(conn, projectId, bean.getId(), bean);
				if (histories != null) {
					for (TaskHistory h : histories) {
						// Writes one history row per entry, stamped with userName and the current
						// date. A null history list writes none.
						update(conn, "insert into " + db + ".tc_task_history (task_id, history_type, init_value, update_value, remark,"
								+ " update_user, update_date) values (?,?,?,?,?,?,?)", bean.getId(), h.getTcHistoryType(), h.getTcInitValue(),
								h.getTcUpdateValue(), h.getTcHistoryRemark(), userName, StringUtil.getNowDate());
					}
				}
				return null;
			}
		});
	}

	/** 任务修改历史 (参数: 任务ID, 项目ID) */
	public Vector<TaskHistory> queryTaskHistory(final Integer id, final Integer projectId) throws SQLException {
		return execute(new Work<Vector<TaskHistory>>() {
			public Vector<TaskHistory> run(Connection conn) throws SQLException {
				PreparedStatement ps = prepare(conn, "select pk_id, history_type, init_value, update_value, remark, update_user, update_date from "
						+ setDatabase(projectId) + ".tc_task_history where task_id = ? order by pk_id", id);
				ResultSet rs = null;
				Vector<TaskHistory> v = new Vector<TaskHistory>();
				try {
					rs = ps.executeQuery();
					while (rs.next()) {
						TaskHistory h = new TaskHistory();
						h.setId(rs.getInt(1));
						h.setTcTaskId(id);
						h.setTcHistoryType(rs.getInt(2));
						h.setTcInitValue(rs.getString(3));
						h.setTcUpdateValue(rs.getString(4));
						h.setTcHistoryRemark(rs.getString(5));
						h.setTcUpdateUser(rs.getString(6));
						h.setTcUpdateDate(rs.getDate(7));
						v.add(h);
					}
				} finally {
					closeSession(rs, ps, null, null);
				}
				return v;
			}
		});
	}

	/** 指定编号的任务 (只填 id, taskId, taskName) (参数: 任务ID列表, 项目ID) */
	public Vector<TaskBean> queryTasksName(final List<Integer> targetIds, final Integer projectId) throws SQLException {
		final Vector<TaskBean> v = new Vector<TaskBean>();
		// A null or empty id list returns an empty vector without opening a session.
		if (targetIds == null || targetIds.isEmpty()) {
			return v;
		}
		return execute(new Work<Vector<TaskBean>>() {
			public Vector<TaskBean> run(Connection conn) throws SQLException {
				StringBuilder in = new StringBuilder();
				for (Integer id : targetIds) {
					// Ids are joined into a numeric IN list, so [3, 8] becomes "3,8". A null
					// element throws NullPointerException.
					in.append(in.length() == 0 ? "" : ",").append(id.intValue());
				}
				// Deleted tasks are left out, so the result can be shorter than the id list.
				for (String[] r : rows(conn, "select pk_id, task_name from " + setDatabase(projectId) + ".tc_task where is_deleted = 0 and pk_id in ("
						+ in + ") order by pk_id")) {
					TaskBean tb = new TaskBean();
					tb.setId(toInt(r[0]));
					tb.setTaskId(toInt(r[0]));
					tb.setTaskName(r[1]);
					v.add(tb);
				}
				return v;
			}
		});
	}

	/** 项目内的任务依赖: 任务ID -> 其前导任务ID (参数: 当前任务ID, 候选ID, 项目ID) */
	public HashMap<Integer, List<Integer>> isTasks(final String id, final List<Integer> idList, final Integer projectId) throws SQLException {
		return execute(new Work<HashMap<Integer, List<Integer>>>() {
			public HashMap<Integer, List<Integer>> run(Connection conn) throws SQLException {
				HashMap<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
				// Reads every row of tc_task_preceding in the project schema and groups preceding
				// ids by task id. For example, rows (5,2), (5,3) and (7,5) give {5: [2, 3], 7:
				// [5]}.
				for (String[] r : rows(conn, "select task_id, preceding_id from " + setDatabase(projectId) + ".tc_task_preceding")) {
					Integer key = toInt(r[0]);
					if (!map.containsKey(key)) {
						map.put(key, new ArrayList<Integer>());
					}
					map.get(key).add(toInt(r[1]));
				}
				return map;
			}
		});
	}

	/** 前导任务: 每行 [任务ID, 任务名] (参数: 任务ID, 项目ID) */
	public Vector<String[]> queryPrecedingByTaskId(final Integer id, final Integer projectId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// The inner join drops preceding ids that have no task row. Deleted tasks are not
				// filtered out.
				return rows(conn, "select t.pk_id, t.task_name from " + db + ".tc_task_preceding p inner join " + db
						+ ".tc_task t on p.preceding_id = t.pk_id where p.task_id = ? order by t.pk_id", id);
			}
		});
	}

	/**
	 * Shared by getTaskById and queryResourceByTaskId. unit and type pass through toInt, so NULL
	 * reads as 0.
	 */
	private List<TaskResource> queryResources(Connection conn, int id, int projectId) throws SQLException {
		List<TaskResource> list = new ArrayList<TaskResource>();
		for (String[] r : rows(conn, "select pk_id, name, unit, type from " + setDatabase(projectId)
				+ ".tc_task_resource where task_id = ? order by pk_id", id)) {
			TaskResource res = new TaskResource();
			res.setId(toInt(r[0]));
			res.setTaskId(id);
			res.setName(r[1]);
			res.setUnit(toInt(r[2]));
			res.setType(toInt(r[3]));
			list.add(res);
		}
		return list;
	}

	/** 任务资源 (参数: 任务ID, 项目ID) */
	public Vector<TaskResource> queryResourceByTaskId(final Integer taskId, final Integer projectId) throws SQLException {
		return execute(new Work<Vector<TaskResource>>() {
			public Vector<TaskResource> run(Connection conn) throws SQLException {
				return new Vector<TaskResource>(queryResources(conn, taskId, projectId));
			}
		});
	}

	// ------------------------------------------------------------ 评审任务: 需求、用例、缺陷

	/** 用户待评审的需求: 每行 [需求ID, 名称, 主题, 评审项ID, 评审状态] (参数: 项目ID, 用户ID) */
	public Vector<String[]> queryReqTask(final Integer projectId, final Integer userId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// The inner join to requirement drops review items whose requirement row is
				// missing. Items of every status are returned, not only those still to be
				// reviewed.
				return rows(conn, "select r.rqid, r.name, r.theme, v.pk_id, v.status from " + db + ".tc_task_review v inner join " + db
						+ ".tc_task_link l on v.link_id = l.pk_id inner join " + db + ".requirement r on v.module_id = r.rqid"
						+ " where l.project_id = ? and l.link_type = 1 and v.user_id = ? order by v.pk_id", projectId, userId);
			}
		});
	}

	/**
	 * 需求基本信息: 一行 [需求ID, 名称, 优先级名, RBT, 创建日期(Date), 创建人, 最后修改人, 最后修改日期(Date), 描述, 状态]
	 * (参数: 项目ID, 需求ID, 语言)
	 */
	public Vector<Object[]> queryReqBaseInfo(final Integer projectId, final Integer reqId, final String lang) throws SQLException {
		return execute(new Work<Vector<Object[]>>() {
			public Vector<Object[]> run(Connection conn) throws SQLException {
				PreparedStatement ps = prepare(conn, "select rqid, name, priority, req_rbt, created_date, created_user, rq_last_mender,"
						+ " rq_last_modifieddate, description, rq_state from " + setDatabase(projectId) + ".requirement where rqid = ?", reqId);
				ResultSet rs = null;
				Vector<Object[]> v = new Vector<Object[]>();
				try {
					rs = ps.executeQuery();
					// The priority code is an index into the localized names from
					// requirementPriority(lang). A code outside that array is shown as its number,
					// so 7 against four names gives "7".
					String[] priorities = RequirementTreeNode.requirementPriority(lang);
					while (rs.next()) {
						int p = rs.getInt(3);
						// Dates stay as Date objects, which is why the rows are Object[] and not
						// String[].
						v.add(new Object[] { rs.getInt(1), rs.getString(2), p >= 0 && p < priorities.length ? priorities[p] : String.valueOf(p),
								rs.getString(4), rs.getDate(5), rs.getString(6), rs.getString(7), rs.getDate(8), rs.getString(9), rs.getInt(10) });
					}
				} finally {
					closeSession(rs, ps, null, null);
				}
				return v;
			}
		});
	}

	/**
	 * 需求的评审项: 每行 [评审项ID, 状态, 意见, 评审日期, 需求ID, 评审人, 是否为当前用户(1/0)] (参数: 项目ID, 需求ID, 用户ID)
	 */
	public Vector<String[]> queryReqReviewInfo(final Integer projectId, final Integer reqId, final Integer userId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// user_table has no schema prefix, so it resolves in the connection's default
				// schema. The left join leaves the username null when the user row is missing.
				Vector<String[]> v = rows(conn, "select v.pk_id, v.status, v.remark, v.review_date, v.module_id, u.username, v.user_id from " + db
						+ ".tc_task_review v inner join " + db + ".tc_task_link l on v.link_id = l.pk_id left join user_table u on v.user_id = u.id"
						+ " where l.project_id = ? and l.link_type = 1 and v.module_id = ? order by v.pk_id", projectId, reqId);
				for (String[] r : v) {
					// The seventh column is read as user_id and then replaced by "1" when it
					// equals userId and "0" otherwise.
					r[6] = toInt(r[6]) == userId.intValue() ? "1" : "0";
				}
				return v;
			}
		});
	}

	/**
	 * 需求的用户情景: 每行 [ID, 名称, 描述, RBT, 复杂度, 来源类型, 情景文件名, 负责人 (创建人), 创建人, 创建日期] (参数: 项目ID, 需求ID)
	 */
	public Vector<String[]> queryReqSceneInfo(final Integer projectId, final Integer reqId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// The file name comes from the scene's upload with the lowest pk_id and file_type
				// 0, and it is null when the scene has no such upload.
				return rows(conn, "select s.pk_id, s.scene_name, s.scene_desc, s.scene_rbt, s.scene_complexity, s.source_type,"
						+ " f.file1, s.created_user, s.created_user, s.created_date from " + db + ".tc_req_scene s left join " + db
						+ ".allupload_file f on f.pk_id = (select min(a.pk_id) from " + db
						+ ".allupload_file a where a.fk_id = s.pk_id and a.file_type = 0)"
						+ " where s.project_id = ? and s.fk_req_id = ? order by s.pk_id", projectId, reqId);
			}
		});
	}

	/**
	 * 需求的用例: 每行 [需求ID, 情景名, 情景描述, 用例ID, 用例名, 用例描述, RBT, 是否失效, 评审状态, 缺陷数] (参数: 项目ID, 需求ID)
	 */
	public Vector<String[]> queryReqCaseInfo(final Integer projectId, final Integer reqId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// Cases are counted against bug_table through a correlated subquery. A case whose
				// scene row is missing is dropped by the inner join.
				return rows(conn, "select s.fk_req_id, s.scene_name, s.scene_desc, c.pk_id, c.name, c.description, c.case_rbt, c.is_invalidation,"
						+ " c.auditing_state, (select count(*) from " + db + ".bug_table b where b.fk_case_id = c.pk_id) from " + db
						+ ".allcase c inner join " + db + ".tc_req_scene s on c.fk_scene_id = s.pk_id where s.project_id = ? and s.fk_req_id = ?"
						+ " order by s.pk_id, c.pk_id", projectId, reqId);
			}
		});
	}

	/**
	 * 需求的缺陷: 每行 [情景ID, 情景名, 用例ID, 用例名, 缺陷ID, 缺陷名, 状态, 解决情况, 严重程度, 优先级, 提交日期, 最后修改,
	 * 报告人, 处理人] (参数: 项目ID, 需求ID)
	 */
	public Vector<String[]> queryReqBugInfo(final Integer projectId, final Integer reqId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// The four label columns return display text, while users come through left joins,
				// so a missing reporter or handler gives null.
				return rows(conn, "select s.pk_id, s.scene_name, c.pk_id, c.name, b.id, b.alias, " + label(db, "bug_table_status", "b.status")
						+ ", " + label(db, "bug_table_resolution", "b.resolution") + ", " + label(db, "bug_table_severity", "b.severity") + ", "
						+ label(db, "bug_table_priority", "b.priority") + ", b.date_submitted, b.last_updated, ur.username, uh.username from "
						+ db + ".bug_table b inner join " + db + ".allcase c on b.fk_case_id = c.pk_id inner join " + db
						+ ".tc_req_scene s on c.fk_scene_id = s.pk_id left join user_table ur on b.reporter_id = ur.id"
						+ " left join user_table uh on b.handler_id = uh.id where s.project_id = ? and s.fk_req_id = ? order by b.id", projectId,
						reqId);
			}
		});
	}

	/** 下拉列表值的描述 (子查询) */
	private static String label(String db, String plname, String column) {
		// Returns a scalar subquery as text. max() reduces several memo rows to one value and
		// gives null when none match. plname is pasted in as a literal, and every caller shown
		// passes a fixed name.
		return "(select max(p.tx_desc) from " + db + ".tx_pklistmemo p where p.plname = '" + plname + "' and p.tx_value = " + column + ")";
	}

	/** 保存用户对需求的评审结果 (参数: 项目ID, 需求ID, 用户ID, 评审状态, 意见) */
	public void saveReqReviewInfo(final Integer projectId, final Integer reqId, final Integer userId, final Integer status,
			final String remark) throws SQLException {
		execute(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// Sets the result on every review item for this requirement and user across all
				// requirement-type links in the project, using one statement.
				update(conn, "update " + db + ".tc_task_review set status = ?, remark = ?, review_date = ? where module_id = ? and user_id = ?"
						+ " and link_id in (select pk_id from " + db + ".tc_task_link where project_id = ? and link_type = 1)", status,
						remark, StringUtil.getNow(), reqId, userId, projectId);
				return null;
			}
		});
	}

	/** 用户待评审的用例: 每行 [用例ID, 用例表名, 用例名, 评审项ID, 评审状态] (参数: 项目ID, 用户ID) */
	public Vector<String[]> queryCaseTask(final Integer projectId, final Integer userId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// Works like queryReqTask but for case reviews (link_type 2), joining allcase
				// instead of requirement.
				return rows(conn, "select c.pk_id, c.table_name, c.name, v.pk_id, v.status from " + db + ".tc_task_review v inner join " + db
						+ ".tc_task_link l on v.link_id = l.pk_id inner join " + db + ".allcase c on v.module_id = c.pk_id"
						+ " where l.project_id = ? and l.link_type = 2 and v.user_id = ? order by v.pk_id", projectId, userId);
			}
		});
	}

	/**
	 * 用户处理中的缺陷: 每行 [ID, 编号, 名称, 概要, 严重程度名, 解决情况名, 状态名, 报告人, 提交日期, 优先级, 严重程度, 重现性,
	 * 分类, 截止日期, 最后修改, 用例ID] (参数: 项目ID, 用户ID)
	 */
	public Vector<String[]> queryBugTask(final Integer projectId, final Integer userId) throws SQLException {
		return execute(new Work<Vector<String[]>>() {
			public Vector<String[]> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// Filters only by project and handler, so bugs in every status are listed. The
				// label columns give names, and the raw priority and severity codes follow them.
				return rows(conn, "select b.id, b.bug_new_id, b.alias, b.summary, " + label(db, "bug_table_severity", "b.severity") + ", "
						+ label(db, "bug_table_resolution", "b.resolution") + ", " + label(db, "bug_table_status", "b.status")
						+ ", u.username, b.date_submitted, b.priority, b.severity, b.reproducibility, b.category_id, b.deadline,"
						+ " b.last_updated, b.fk_case_id from " + db + ".bug_table b left join user_table u on b.reporter_id = u.id"
						+ " where b.project_id = ? and b.handler_id = ? order by b.id", projectId, userId);
			}
		});
	}

	/**
	 * 新建评审任务 (参数: 1 新任务 / 2 已有任务, 任务ID, 项目ID, 名称, 评审对象类型, 创建人, 开始, 结束, 状态, 说明, 模块ID, 评审人ID),
	 * 返回任务ID。
	 */
	public int createTask(final int op, final int taskId, final int projectId, final String name, final int linkType, final String creator,
			final String startTime, final String endTime, final int state, final String remark, final List modules, final List users)
			throws SQLException {
		// op 1 takes a new task number, and any other op reuses taskId. Both numbers are allocated
		// before the transaction.
		final int id = op == 1 ? systemDAO().increaseTranIndex(TC_TASK, projectId) : taskId;
		final int linkId = systemDAO().increaseTranIndex("tc_task_link", projectId);
		if (id < 0 || linkId < 0) {
			throw new SQLException("no task index");
		}
		return executeTx(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				if (op == 1) {
					// The new task row stores linkType as task_type and uses the creator as
					// principal. Its dates go through getDbDate, while the link row below stores
					// the raw strings.
					update(conn, "insert into " + db + ".tc_task (pk_id, project_id, task_name, time_limit, time_limit_type, percent, priority,"
							+ " start_date, end_date, date_type, task_type, task_state, creator, principal, remark, created_date, is_deleted)"
							+ " values (?,?,?,0,0,0,0,?,?,0,?,?,?,?,?,?,0)", id, projectId, name, StringUtil.getDbDate(startTime),
							StringUtil.getDbDate(endTime), linkType, state, creator, creator, remark, StringUtil.getNow());
				}
				update(conn, "insert into " + db + ".tc_task_link (pk_id, project_id, task_id, link_type, name, creator, start_time, end_time,"
						+ " status, remark) values (?,?,?,?,?,?,?,?,?,?)", linkId, projectId, id, linkType, name, creator, startTime, endTime,
						state, remark);
				// An empty old map makes every item start with status 0, an empty remark and a
				// null review date.
				addReviews(conn, db, projectId, linkId, modules, users, new HashMap<String, String[]>());
				return id;
			}
		});
	}

	/** 每个模块 × 评审人一条评审项; old 中已有的 (模块_评审人) 保留其状态与意见 */
	private void addReviews(Connection conn, String db, int projectId, int linkId, List modules, List users, Map<String, String[]> old)
			throws SQLException {
		// Nothing is inserted when either list is null or empty.
		if (modules == null || users == null || modules.isEmpty() || users.isEmpty()) {
			return;
		}
		// Reserves one block of keys for the whole grid and counts up from its start. For example,
		// 2 modules × 3 users use keys pk to pk + 5, with modules in the outer loop and users in
		// the inner one.
		int pk = systemDAO().increaseTranLenIndex("tc_task_review", modules.size() * users.size(), projectId);
		if (pk < 0) {
			throw new SQLException("no review index");
		}
		for (Object m : modules) {
			for (Object u : users) {
				// The lookup key is "module_user", such as "12_4". A found entry holds [status,
				// remark, review_date] as built by updateTask.
				String[] prev = old.get(toInteger(m) + "_" + toInteger(u));
				update(conn, "insert into " + db + ".tc_task_review (pk_id, link_id, module_id, user_id, status, remark, review_date)"
						+ " values (?,?,?,?,?,?,?)", pk++, linkId, toInteger(m), toInteger(u), prev == null ? 0 : toInt(prev[0]),
						prev == null ? "" : prev[1], prev == null ? null : prev[2]);
			}
		}
	}

	/**
	 * 任务的评审关系 (参数: 项目ID, 任务ID): {id: 评审任务ID, linkType, obj: {moduleInfo: 模块ID->名称, userInfo: 评审人ID->状态,
	 * reviewInfo: 已有人评审过的模块ID}}; 无评审任务时 id 为 -1。
	 */
	public Map queryReviewTaskLink(final int projectId, final int taskId) throws SQLException {
		return execute(new Work<Map>() {
			public Map run(Connection conn) throws SQLException {
				Map<String, Object> result = new HashMap<String, Object>();
				Map<String, Object> obj = new HashMap<String, Object>();
				// Linked maps keep the order in which modules and users are first seen, which
				// follows review item pk_id.
				Map<Object, Object> modules = new LinkedHashMap<Object, Object>();
				Map<Object, Object> users = new LinkedHashMap<Object, Object>();
				List<Integer> reviewed = new ArrayList<Integer>();
				String[] link = link(conn, projectId, taskId);
				// id is -1 and linkType is null when the task has no review link.
				result.put("id", link == null ? -1 : toInt(link[0]));
				result.put("linkType", link == null ? null : toInt(link[1]));
				if (link != null) {
					for (Map<String, Object> r : reviews(conn, projectId, toInt(link[0]), toInt(link[1]), null)) {
						modules.put(r.get("moduleId"), r.get("moduleName"));
						users.put(r.get("taskId"), r.get("status"));
						// String.valueOf lets an Integer status compare with "0". A module is
						// listed once if any reviewer has a status other than 0.
						if (!"0".equals(String.valueOf(r.get("status"))) && !reviewed.contains(r.get("moduleId"))) {
							reviewed.add((Integer) r.get("moduleId"));
						}
					}
				}
				obj.put("moduleInfo", modules);
				obj.put("userInfo", users);
				obj.put("reviewInfo", reviewed);
				result.put("obj", obj);
				return result;
			}
		});
	}

	/** 任务的评审任务行 [pk_id, link_type]; 无则为 null */
	private String[] link(Connection conn, int projectId, int taskId) throws SQLException {
		// There is no order by, so if a task has several link rows, whichever row the database
		// returns first is used.
		Vector<String[]> r = rows(conn, "select pk_id, link_type from " + setDatabase(projectId) + ".tc_task_link where project_id = ? and task_id = ?",
				projectId, taskId);
		return r.isEmpty() ? null : r.get(0);
	}

	/** 评审项: moduleId, moduleName, userId, status, remark (userId 非空时只取该评审人) */
	private List<Map<String, Object>> reviews(Connection conn, int projectId, int linkId, int linkType, Integer userId) throws SQLException {
		String db = setDatabase(projectId);
		// linkType 1 takes names from requirement, and any other value takes them from allcase.
		String module = linkType == 1 ? "select r.name from " + db + ".requirement r where r.rqid = v.module_id" : "select c.name from " + db
				+ ".allcase c where c.pk_id = v.module_id";
		// Without userId, every item of the link is returned; with userId, only that reviewer's
		// items are returned, both in pk_id order.
		Vector<String[]> rs = userId == null ? rows(conn, "select v.module_id, (" + module + "), v.user_id, v.status, v.remark from " + db
				+ ".tc_task_review v where v.link_id = ? order by v.pk_id", linkId) : rows(conn, "select v.module_id, (" + module
				+ "), v.user_id, v.status, v.remark from " + db + ".tc_task_review v where v.link_id = ? and v.user_id = ? order by v.pk_id",
				linkId, userId);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String[] r : rs) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("moduleId", toInt(r[0]));
			// A missing module name or remark becomes "", so callers never receive null for these
			// keys.
			m.put("moduleName", r[1] == null ? "" : r[1]);
			m.put("userId", toInt(r[2]));
			m.put("status", toInt(r[3]));
			m.put("remark", r[4] == null ? "" : r[4]);
			list.add(m);
		}
		return list;
	}

	/**
	 * 修改评审任务 (参数: 项目ID, 评审任务ID, 评审对象类型, 任务ID, 开始, 结束, 状态, 说明, 模块ID, 评审人ID); 保留仍在的评审项的结果。
	 */
	public void updateTask(final int projectId, final int linkId, final int linkType, final int taskId, final String startTime,
			final String endTime, final int state, final String remark, final List modules, final List users) throws SQLException {
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// Only the link row's fields are updated. The task row and the link's name and
				// task_id stay unchanged.
				update(conn, "update " + db + ".tc_task_link set link_type = ?, start_time = ?, end_time = ?, status = ?, remark = ? where pk_id = ?",
						linkType, startTime, endTime, state, remark, linkId);
				Map<String, String[]> old = new HashMap<String, String[]>();
				// Takes a snapshot of current results before the delete, keyed "module_user" in
				// the same text form addReviews builds, for example "12_4".
				for (String[] r : rows(conn, "select module_id, user_id, status, remark, review_date from " + db
						+ ".tc_task_review where link_id = ?", linkId)) {
					old.put(r[0] + "_" + r[1], new String[] { r[2], r[3], r[4] });
				}
				// After the delete and reinsert, pairs still in the lists keep their status,
				// remark and date, removed pairs lose their results, and new pairs start at 0. New
				// review keys are allocated each time.
				update(conn, "delete from " + db + ".tc_task_review where link_id = ?", linkId);
				addReviews(conn, db, projectId, linkId, modules, users, old);
				return null;
			}
		});
	}

	/** 删除评审任务及其评审项 (参数: 项目ID, 评审任务ID, 其余为页面上的任务信息) */
	public void deleteTask(final int projectId, final int linkId, int linkType, int taskId, String startTime, String endTime, int state,
			String remark) throws SQLException {
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// Items are deleted before their link, so no review row is left pointing at a
				// missing link. The task row is not touched.
				update(conn, "delete from " + db + ".tc_task_review where link_id = ?", linkId);
				update(conn, "delete from " + db + ".tc_task_link where pk_id = ?", linkId);
				return null;
			}
		});
	}

	/**
	 * 某评审人在任务中的评审项 (参数: 项目ID, 任务ID, 评审人ID): {id, linkType, obj: [{moduleId, moduleName, status, remark}]}。
	 */
	public Map queryReviewTaskLinkByUser(final int projectId, final int taskId, final int userId) throws SQLException {
		return execute(new Work<Map>() {
			public Map run(Connection conn) throws SQLException {
				Map<String, Object> result = new HashMap<String, Object>();
				String[] link = link(conn, projectId, taskId);
				result.put("id", link == null ? -1 : toInt(link[0]));
				result.put("linkType", link == null ? null : toInt(link[1]));
				// obj is an empty list when the task has no link.
				result.put("obj", link == null ? new ArrayList<Map<String, Object>>() : reviews(conn, projectId, toInt(link[0]), toInt(link[1]),
						userId));
				return result;
			}
		});
	}

	/**
	 * 批量评审 (参数: 项目ID, 评审人ID, 评审任务ID, 评审结果): 每项带 moduleId, status, 可带 remark (或 desc)。
	 */
	public void reviewTask(final int projectId, final int userId, final int linkId, final List reviews) throws SQLException {
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				for (Object o : reviews) {
					Map m = (Map) o;
					// remark wins over desc whenever the key is present, even if its value is
					// null, and a null value is stored as "".
					Object remark = m.containsKey("remark") ? m.get("remark") : m.get("desc");
					// Each entry updates the one item found by link, reviewer and module. An entry
					// that matches no item changes nothing, and a non-numeric status or moduleId
					// throws before anything commits.
					update(conn, "update " + db + ".tc_task_review set status = ?, remark = ?, review_date = ? where link_id = ? and user_id = ?"
							+ " and module_id = ?", toInteger(m.get("status")), remark == null ? "" : String.valueOf(remark), StringUtil.getNow(),
							linkId, userId, toInteger(m.get("moduleId")));
				}
				return null;
			}
		});
	}

	/** 删除任务的评审任务及评审项 (参数: 项目ID, 任务ID) */
	public void deleteTask(final int projectId, final int taskId) throws SQLException {
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// Review items go first, selected through the task's links, and then the links are
				// removed. The row in tc_task remains.
				update(conn, "delete from " + db + ".tc_task_review where link_id in (select pk_id from " + db
						+ ".tc_task_link where project_id = ? and task_id = ?)", projectId, taskId);
				update(conn, "delete from " + db + ".tc_task_link where project_id = ? and task_id = ?", projectId, taskId);
				return null;
			}
		});
	}

	/** 任务的全部评审项: 每项 userId, moduleId, moduleName, status, remark (参数: 项目ID, 任务ID) */
	public List queryTaskUserReviewInfo(final int projectId, final int tasksId) throws SQLException {
		return execute(new Work<List>() {
			public List run(Connection conn) throws SQLException {
				String[] link = link(conn, projectId, tasksId);
				// Returns an empty list when the task has no review link.
				return link == null ? new ArrayList<Map<String, Object>>() : reviews(conn, projectId, toInt(link[0]), toInt(link[1]), null);
			}
		});
	}
}
