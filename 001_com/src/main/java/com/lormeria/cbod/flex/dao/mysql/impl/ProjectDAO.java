/*
 * Manages projects, their members, per-member function groups and defect categories, split between
 * the central testcenter database and one database per project. Project rows, memberships, users,
 * shared pick lists and shared function groups are written centrally. Pages that read a project's
 * database see copies of that data. Methods that change projects or members therefore finish by
 * calling updateData, which replaces the project database's copy of the project row, its
 * memberships and the whole user table. Creating a project follows a fixed order: check the name,
 * insert the row to get its id, create the database named after that id, run the schema script in
 * it, add the lock settings, then call updateData and updateDictData.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;

/**
 * 项目管理：项目(testcenter.project_table)、成员(testcenter.project_user_list_table)、
 * 成员功能组(项目库 role_fun_group)、缺陷分类(项目库 project_category_table)，以及项目库的建立
 */
public class ProjectDAO extends CommanDAO implements IProjectDAO {
	/**
	 * Methods that catch SQLException log the message here, then return an empty, false, zero or
	 * null result instead of throwing.
	 */
	Logger log = Logger.getLogger(ProjectDAO.class);

	/** 项目库的建表脚本（表名不带库名前缀），位于 WEB-INF/sql 下，或在 classpath 根下 */
	public static final String PROJECT_SCHEMA_FILE = "testcenter_project.sql";

	/**
	 * Shared select for every project read; the PROJECT mapper reads these columns by label, so
	 * any column added here needs a matching setter call there. Callers append a where or order
	 * clause after the from part.
	 */
	private static final String COLS = "select id,name,status,enabled,view_state,access_min,description,workflow,manager,create_date,"
			+ "pro_code,pro_pm,pro_testmanager,pro_type,pro_scope,pro_test_type,pro_parent_system,pro_begintime,pro_endtime,"
			+ "pro_planbegintime,pro_planendtime,pro_info,pro_person_number,pro_pm_phone,pro_tm_phone,pro_req_code,pro_testresouce"
			+ " from testcenter.project_table";

	/**
	 * All project columns except id, in the same order as the array built by values(). The same
	 * list, with id prefixed, also copies rows between the central and project databases, so both
	 * project_table definitions must have these columns.
	 */
	private static final String INSERT_COLS = "name,status,enabled,view_state,access_min,description,workflow,manager,create_date,"
			+ "pro_code,pro_pm,pro_testmanager,pro_type,pro_scope,pro_test_type,pro_parent_system,pro_begintime,pro_endtime,"
			+ "pro_planbegintime,pro_planendtime,pro_info,pro_person_number,pro_pm_phone,pro_tm_phone,pro_req_code,pro_testresouce";

	/**
	 * Builds a ProjectTable from one row of COLS; JDBC getInt and getShort return 0 for SQL NULL,
	 * so an empty manager or type comes back as 0.
	 */
	private static final RowMapper<ProjectTable> PROJECT = new RowMapper<ProjectTable>() {
		public ProjectTable map(ResultSet r) throws SQLException {
			ProjectTable p = new ProjectTable();
			p.setId(r.getInt("id"));
			p.setName(r.getString("name"));
			p.setStatus(r.getShort("status"));
			p.setEnabled(r.getShort("enabled"));
			p.setViewState(r.getShort("view_state"));
			p.setAccessMin(r.getShort("access_min"));
			p.setDescription(r.getString("description"));
			p.setWorkflow(r.getInt("workflow"));
			p.setManager(r.getInt("manager"));
			p.setCreateDate(r.getTimestamp("create_date"));
			p.setPro_code(r.getString("pro_code"));
			p.setPro_pm(r.getString("pro_pm"));
			p.setPro_testManager(r.getString("pro_testmanager"));
			p.setPro_type(r.getInt("pro_type"));
			p.setPro_scope(r.getInt("pro_scope"));
			p.setPro_test_type(r.getInt("pro_test_type"));
			p.setPro_parent_system(r.getInt("pro_parent_system"));
			p.setPro_beginTime(r.getString("pro_begintime"));
			p.setPro_endTime(r.getString("pro_endtime"));
			p.setPro_planBeginTime(r.getString("pro_planbegintime"));
			p.setPro_planEndTime(r.getString("pro_planendtime"));
			p.setPro_info(r.getString("pro_info"));
			p.setPro_person_number(r.getInt("pro_person_number"));
			p.setPro_pm_phone(r.getString("pro_pm_phone"));
			p.setPro_tm_phone(r.getString("pro_tm_phone"));
			p.setPro_req_code(r.getString("pro_req_code"));
			p.setPro_testResouce(r.getString("pro_testresouce"));
			return p;
		}
	};

	/**
	 * Positional parameters for the insert in createProject, 26 entries matching INSERT_COLS one
	 * to one; a null manager is stored as 0.
	 */
	private static Object[] values(ProjectTable p) {
		return new Object[] { p.getName(), p.getStatus(), p.getEnabled(), p.getViewState(), p.getAccessMin(), p.getDescription(),
				p.getWorkflow(), p.getManager() == null ? 0 : p.getManager(), p.getCreateDate(), p.getPro_code(), p.getPro_pm(),
				p.getPro_testManager(), p.getPro_type(), p.getPro_scope(), p.getPro_test_type(), p.getPro_parent_system(),
				p.getPro_beginTime(), p.getPro_endTime(), p.getPro_planBeginTime(), p.getPro_planEndTime(), p.getPro_info(),
				p.getPro_person_number(), p.getPro_pm_phone(), p.getPro_tm_phone(), p.getPro_req_code(), p.getPro_testResouce() };
	}

	/** 查询条件：name、code 模糊匹配，manager 大于 0 时只取其项目，projectId 不为 -1 时只取该项目 */
	private String where(LinkedMap conditions, int projectId, Integer manager, List<Object> params) {
		// The always-true predicate lets every filter be appended the same way as " and ...". Each
		// bound value goes into params in the order its placeholder is appended, and the caller
		// passes that list to the query.
		StringBuilder sb = new StringBuilder(" where 1=1");
		if (conditions != null) {
			Object name = conditions.get("name");
			// A blank string counts as no filter; the value is wrapped in % so, for example, name
			// pay also matches repayment.
			if (name != null && !"".equals(name.toString())) {
				sb.append(" and name like ?");
				params.add("%" + name + "%");
			}
			Object code = conditions.get("code");
			if (code != null && !"".equals(code.toString())) {
				sb.append(" and pro_code like ?");
				params.add("%" + code + "%");
			}
		}
		// -1 means no project filter; getAllProjectCount always passes -1.
		if (projectId != -1) {
			sb.append(" and id = ?");
			params.add(projectId);
		}
		// A null or non-positive manager keeps projects of all managers.
		if (manager != null && manager > 0) {
			sb.append(" and manager = ?");
			params.add(manager);
		}
		return sb.toString();
	}

	public List<ProjectTable> getAllProject(LinkedMap conditions, int pageIndex, int pageCount, int projectId, Integer manager)
			throws SQLException {
		List<Object> params = new ArrayList<Object>();
		// where() must run before page() because it fills params; ordering by id gives page
		// boundaries that do not move between calls.
		String sql = page(COLS + where(conditions, projectId, manager, params) + " order by id", params, pageIndex, pageCount);
		return query(sql, PROJECT, params.toArray());
	}

	/**
	 * All projects keyed by id in id order, which LinkedHashMap keeps; if the query fails the
	 * error is logged and the map comes back empty.
	 */
	public Map<Integer, ProjectTable> getAllProject() {
		Map<Integer, ProjectTable> map = new LinkedHashMap<Integer, ProjectTable>();
		try {
			for (ProjectTable p : query(COLS + " order by id", PROJECT)) {
				map.put(p.getId(), p);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		return map;
	}

	/** 修改项目基本信息；名称已被其他项目使用时返回 0 */
	public Integer updateProject(ProjectTable project, int currentProjectId) throws SQLException {
		// The duplicate check excludes the project itself, so saving under an unchanged name
		// passes. Only name, status, enabled and description are written.
		if (queryInt("select count(*) from testcenter.project_table where name = ? and id <> ?", project.getName(), project.getId()) > 0)
			return 0;
		update("update testcenter.project_table set name=?,status=?,enabled=?,description=? where id=?", project.getName(),
				project.getStatus(), project.getEnabled(), project.getDescription(), project.getId());
		return 1;
	}

	public Integer getAllProjectCount(LinkedMap conditions, Integer manager) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		// Uses the same filter as getAllProject with projectId -1, giving the total row count for
		// paging.
		return queryInt("select count(*) from testcenter.project_table" + where(conditions, -1, manager, params), params.toArray());
	}

	/** 添加项目并建立项目库；名称已存在时返回 0 */
	public Integer addProject(ProjectTable project) throws SQLException {
		try {
			// A null path makes readProjectSchema fall back to the listener's web root and then to
			// the classpath; an IOException from reading the script is rethrown as SQLException.
			return createProject(project, null);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/** 项目成员（含项目角色、邮件订阅、角色名） */
	public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException {
		// The left join keeps members whose role has no shared (project_id -1) label in
		// tx_pklistmemo; tx_desc is then null for them.
		return query("select u.id,u.username,u.realname,u.email,u.access_level,p.access_level project_role,p.is_book_mail,m.tx_desc"
				+ " from testcenter.user_table u inner join testcenter.project_user_list_table p on u.id = p.user_id"
				+ " left join testcenter.tx_pklistmemo m on m.plname = 'user_table_access_level' and m.tx_index = p.access_level and m.project_id = -1"
				+ " where p.project_id = ? order by u.username", MEMBER, projectId);
	}

	/**
	 * Used by both member and non-member queries, so both must select the same eight column
	 * labels; NOT_IN fills the membership-only columns with constants.
	 */
	private static final RowMapper<UserTable> MEMBER = new RowMapper<UserTable>() {
		public UserTable map(ResultSet r) throws SQLException {
			UserTable u = new UserTable();
			u.setId(r.getInt("id"));
			u.setUsername(r.getString("username"));
			u.setRealname(r.getString("realname"));
			u.setEmail(r.getString("email"));
			u.setAccessLevel(r.getShort("access_level"));
			u.setProjectRole(r.getInt("project_role"));
			u.setIsBookMail(r.getInt("is_book_mail"));
			u.setAccessLevelValue(r.getString("tx_desc"));
			return u;
		}
	};

	/**
	 * Selects enabled users whose access_level is not 7 and who are not members of the project
	 * bound to the first placeholder. Callers append further conditions and the order clause.
	 */
	private static final String NOT_IN = "select u.id,u.username,u.realname,u.email,u.access_level,0 project_role,0 is_book_mail,'' tx_desc"
			+ " from testcenter.user_table u where u.enabled = 1 and u.access_level <> 7"
			+ " and u.id not in (select user_id from testcenter.project_user_list_table where project_id = ?)";

	public List<UserTable> queryUserNotInCurrentProject(int projectId, Integer manager) throws SQLException {
		// A positive manager limits candidates to users whose manager column equals it.
		if (manager != null && manager > 0) {
			return query(NOT_IN + " and u.manager = ? order by u.username", MEMBER, projectId, manager);
		}
		return query(NOT_IN + " order by u.username", MEMBER, projectId);
	}

	/** 项目中各角色(access_level)的功能组，键为角色的访问级别 */
	public List<Map<String, List<PriorityTable>>> getRoleFungroup(int projectId, String lang) throws SQLException {
		// Rows with project_id 0 are shared default groups and are returned with the project's own
		// rows. Rows with is_default 1 are left out. Sorting by access_level, then pk_id, fixes
		// the order in which each key's list is filled below.
		List<PriorityTable> all = query("select pk_id,project_id,priority_field,fun_group_name,remark,access_level,is_default from "
				+ setDatabase(projectId) + ".priority_table where (project_id = ? or project_id = 0) and is_default <> 1 order by access_level,pk_id",
				new RowMapper<PriorityTable>() {
					public PriorityTable map(ResultSet r) throws SQLException {
						PriorityTable p = new PriorityTable();
						p.setPkid(r.getInt(1));
						p.setProjectId(r.getInt(2));
						p.setPriority_field(r.getString(3));
						p.setFunGroupName(r.getString(4));
						p.setRemark(r.getString(5));
						p.setAccess_level(r.getInt(6));
						p.setIsDefault(r.getInt(7));
						return p;
					}
				}, projectId);
		// Groups by access level as a string key; rows at levels 5, 5 and 7 give
		// {"5":[a,b],"7":[c]}. The map is returned as the only element of a list.
		Map<String, List<PriorityTable>> map = new LinkedHashMap<String, List<PriorityTable>>();
		for (PriorityTable p : all) {
			String key = String.valueOf(p.getAccess_level());
			if (!map.containsKey(key))
				map.put(key, new ArrayList<PriorityTable>());
			map.get(key).add(p);
		}
		List<Map<String, List<PriorityTable>>> list = new ArrayList<Map<String, List<PriorityTable>>>();
		list.add(map);
		return list;
	}

	/** 功能组按用户保存在项目库 role_fun_group 中（username 列存用户ID） */
	private void saveFunGroups(Connection conn, Integer[] userIds, int[] funGroups, int projectId) throws SQLException {
		String db = setDatabase(projectId);
		for (Integer uid : userIds) {
			// Deleting first replaces the user's groups, so repeated calls add no duplicates, and
			// an empty funGroups removes all of them. The user id is stored as a string in the
			// username column.
			update(conn, "delete from " + db + ".role_fun_group where project_id = ? and username = ?", projectId, String.valueOf(uid));
			for (int fg : funGroups) {
				update(conn, "insert into " + db + ".role_fun_group (project_id,fk_priority_id,username) values (?,?,?)", projectId, fg,
						String.valueOf(uid));
			}
		}
	}

	/** 添加项目成员：(用户ID, 功能组ID, 角色, 项目ID) */
	public boolean add_users_proj(final Integer[] userIds, final int[] funGroups, final int roleId, final int projectId) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Integer uid : userIds) {
					// An existing membership only has its role changed, so re-adding a member
					// keeps its is_book_mail setting; a new one starts with mail off.
					if (queryInt(conn, "select count(*) from testcenter.project_user_list_table where project_id=? and user_id=?", projectId, uid) == 0) {
						update(conn, "insert into testcenter.project_user_list_table (project_id,user_id,access_level,is_book_mail) values (?,?,?,0)",
								projectId, uid, roleId);
					} else {
						update(conn, "update testcenter.project_user_list_table set access_level=? where project_id=? and user_id=?", roleId,
								projectId, uid);
					}
				}
				if (funGroups != null) // VP 同步成员 (tc ProjectServiceImpl) 不带功能组
					saveFunGroups(conn, userIds, funGroups, projectId);
				return userIds.length;
			}
		});
		// 读成员的页面（手工执行的指派、缺陷的指派对象）读项目库中的副本，与 AccountDAO.updateUser 一样写时同步
		updateData(projectId);
		return true;
	}

	/** 修改成员的角色与功能组：(用户ID, 功能组ID, 角色, 项目ID) */
	public boolean updateUserRight(final Integer[] users, final int[] funGroups, final int roleId, final int projectId) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// Only existing memberships change: for a user outside the project the update
				// matches no row, yet the group rows are still replaced for every listed user.
				for (Integer uid : users) {
					update(conn, "update testcenter.project_user_list_table set access_level=? where project_id=? and user_id=?", roleId, projectId, uid);
				}
				saveFunGroups(conn, users, funGroups, projectId);
				return users.length;
			}
		});
		// The sync runs after the work, so the project database copy reflects the new roles.
		updateData(projectId);
		return true;
	}

	public void delete_users_proj(final Integer[] delete, final int projectId) throws SQLException {
		// Null or empty input returns before any database work or sync.
		if (delete == null || delete.length == 0)
			return;
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// The bound values are projectId followed by the user ids, built by prepend;
				// deleting {4,9} binds (projectId,4,9) against the marks generated for two ids.
				update(conn, "delete from testcenter.project_user_list_table where project_id = ? and user_id in " + marks(delete.length),
						prepend(projectId, delete));
				for (Integer uid : delete) {
					update(conn, "delete from " + setDatabase(projectId) + ".role_fun_group where project_id = ? and username = ?", projectId,
							String.valueOf(uid));
				}
				return delete.length;
			}
		});
		updateData(projectId);
	}

	/**
	 * Returns a new array one longer with first at index 0; (3,[4,9]) gives [3,4,9].
	 */
	private static Object[] prepend(Object first, Object[] rest) {
		Object[] ret = new Object[rest.length + 1];
		ret[0] = first;
		System.arraycopy(rest, 0, ret, 1, rest.length);
		return ret;
	}

	/** 设置成员是否订阅邮件：(项目ID, 用户ID, 值) */
	public boolean isBookMail(final int projectId, final int[] users, final int value) throws SQLException {
		// Only existing memberships change; the method returns true whenever no SQLException is
		// thrown.
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (int uid : users) {
					update(conn, "update testcenter.project_user_list_table set is_book_mail=? where project_id=? and user_id=?", value, projectId, uid);
				}
				return users.length;
			}
		});
		return true;
	}

	/** 添加缺陷分类：(名称, 项目ID, 父分类ID)；同级已有同名分类时返回 0 */
	public int addCategory(String categoryName, int projectId, int parentId) {
		String db = setDatabase(projectId);
		try {
			// Names need only be unique under one parent, so the same name may sit under different
			// parents. A duplicate returns 0, and so does a logged SQL error.
			if (queryInt("select count(*) from " + db + ".project_category_table where project_id=? and parent_id=? and category=?", projectId,
					parentId, categoryName) > 0)
				return 0;
			// Returns insert's result, which createProject also uses as the new row's id.
			return insert("insert into " + db + ".project_category_table (project_id,category,parent_id) values (?,?,?)", projectId,
					categoryName, parentId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return 0;
		}
	}

	/** 删除缺陷分类：有子分类或已被缺陷使用时不删除，返回 false */
	public boolean deleteCategory(int categoryId, int projectId) throws SQLException {
		String db = setDatabase(projectId);
		// Deletes only leaf categories that no bug references; a category with children or in use
		// is kept and false is returned.
		if (queryInt("select count(*) from " + db + ".project_category_table where parent_id = ?", categoryId) > 0
				|| queryInt("select count(*) from " + db + ".bug_table where category = ?", categoryId) > 0)
			return false;
		update("delete from " + db + ".project_category_table where category_id = ?", categoryId);
		return true;
	}

	/** 删除项目：项目记录、成员关系与项目库 */
	public boolean deleteProject(final int projectId) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// Memberships go first, then the project row, and the project database is dropped
				// last, all on the same connection.
				update(conn, "delete from testcenter.project_user_list_table where project_id = ?", projectId);
				update(conn, "delete from testcenter.project_table where id = ?", projectId);
				dropSchema(conn, setDatabase(projectId));
				return 1;
			}
		});
		return true;
	}

	/** 把流程(workflowId)设为多个项目的缺陷流程 */
	public void addWorkflowToProject(int workflowId, List<Integer> projectIds) throws SQLException {
		// Each project is changed through a separate addOtherProjectWorkflow call; an exception
		// stops the loop at that project.
		for (Integer pid : projectIds) {
			addOtherProjectWorkflow(pid, workflowId);
		}
	}

	/** 已有缺陷的项目ID（这些项目的流程不能再修改） */
	public Vector<Integer> getExistWorkflow(int workflowId) throws SQLException {
		Vector<Integer> vc = new Vector<Integer>();
		for (Integer pid : query("select id from testcenter.project_table order by id", INT)) {
			// A missing project database makes the count query fail; that is logged at debug level
			// and the project is skipped, not reported.
			try {
				if (queryInt("select count(*) from " + setDatabase(pid) + ".bug_table where project_id = ?", pid) > 0)
					vc.add(pid);
			} catch (SQLException e) {
				log.debug(e.getMessage()); // 项目库不存在
			}
		}
		return vc;
	}

	/** 修改项目全部信息；名称已被其他项目使用时返回 0 */
	public Integer updateProjectNew(ProjectTable t, Integer projectId) throws SQLException {
		// Same name rule as updateProject, but checked against the projectId argument instead of
		// t's id. view_state, access_min, workflow, manager and create_date are not written.
		if (queryInt("select count(*) from testcenter.project_table where name = ? and id <> ?", t.getName(), projectId) > 0)
			return 0;
		update("update testcenter.project_table set name=?,status=?,enabled=?,description=?,pro_code=?,pro_pm=?,pro_testmanager=?,pro_type=?,"
				+ "pro_scope=?,pro_test_type=?,pro_parent_system=?,pro_begintime=?,pro_endtime=?,pro_planbegintime=?,pro_planendtime=?,"
				+ "pro_info=?,pro_person_number=?,pro_pm_phone=?,pro_tm_phone=?,pro_req_code=?,pro_testresouce=? where id=?", t.getName(),
				t.getStatus(), t.getEnabled(), t.getDescription(), t.getPro_code(), t.getPro_pm(), t.getPro_testManager(), t.getPro_type(),
				t.getPro_scope(), t.getPro_test_type(), t.getPro_parent_system(), t.getPro_beginTime(), t.getPro_endTime(),
				t.getPro_planBeginTime(), t.getPro_planEndTime(), t.getPro_info(), t.getPro_person_number(), t.getPro_pm_phone(),
				t.getPro_tm_phone(), t.getPro_req_code(), t.getPro_testResouce(), projectId);
		updateData(projectId); // 项目库中的项目记录 (pro_code 等) 随总库
		return 1;
	}

	/** 项目编号是否已被使用：(编号, 管理者) */
	public boolean existsPorjectPK_Id(String code, Integer manager) throws SQLException {
		// A code that StringUtil.checkIsNull treats as empty never counts as taken. With a
		// positive manager, only that manager's projects are checked, so different managers may
		// reuse a code.
		if (StringUtil.checkIsNull(code))
			return false;
		if (manager != null && manager > 0)
			return queryInt("select count(*) from testcenter.project_table where pro_code = ? and manager = ?", code, manager) > 0;
		return queryInt("select count(*) from testcenter.project_table where pro_code = ?", code) > 0;
	}

	/** 添加项目并按 realPath 下的建表脚本建立项目库；名称已存在时返回 0 */
	public Integer addProjectNew(ProjectTable table, String realPath) throws Exception {
		return createProject(table, realPath);
	}

	public Integer ModuleAddProjectNew(ProjectTable table, String realPath) throws Exception {
		return createProject(table, realPath);
	}

	private Integer createProject(final ProjectTable project, String realPath) throws SQLException, IOException {
		// The script is read before the name check, so a missing script fails before any row is
		// inserted.
		final String script = readProjectSchema(realPath);
		if (queryInt("select count(*) from testcenter.project_table where name = ?", project.getName()) > 0)
			return 0;
		// Inserting first yields the generated id that names the project database. The id is
		// written back into project so the lock setup below can read it.
		int id = insert("insert into testcenter.project_table (" + INSERT_COLS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				values(project));
		project.setId(id);
		final String db = setDatabase(id);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// An existing database with that name is reused and the script runs against it.
				if (!schemaExists(conn, db))
					createSchema(conn, db);
				// The script's table names carry no database prefix, so the connection's catalog
				// is switched to the project database while it runs. The finally block restores
				// the catalog even if a statement fails.
				String current = useSchema(conn, db);
				Statement stmt = conn.createStatement();
				try {
					for (String sql : splitScript(script)) {
						stmt.execute(sql);
					}
				} finally {
					stmt.close();
					useSchema(conn, current);
				}
				// 新项目的锁定设置 (项目库 lock_manage)
				JSONObject lock = new JSONObject();
				lock.put("projectId", project.getId());
				new LockManageDaoImpl().addLockManage(lock, conn);
				return 1;
			}
		});
		// After the script: copy the project row, members and users, then add the shared pick
		// lists and default function groups; their boolean results are not checked here.
		updateData(id);
		updateDictData(id);
		return id;
	}

	/** 项目库是否存在 */
	protected boolean schemaExists(Connection conn, String db) throws SQLException {
		// Reads information_schema, so it needs no catalog switch and works before the database
		// exists.
		return queryInt(conn, "select count(*) from information_schema.SCHEMATA where SCHEMA_NAME = ?", db) > 0;
	}

	protected void createSchema(Connection conn, String db) throws SQLException {
		// if not exists makes a repeated call harmless.
		update(conn, "create database if not exists " + db);
	}

	protected void dropSchema(Connection conn, String db) throws SQLException {
		// if exists lets a project without a database still be deleted.
		update(conn, "drop database if exists " + db);
	}

	/** 切换连接的当前库，返回原来的库 */
	protected String useSchema(Connection conn, String db) throws SQLException {
		// Returns the previous catalog so the caller can restore it; a null db leaves the
		// connection unchanged, which also makes restoring a null catalog do nothing.
		String old = conn.getCatalog();
		if (db != null)
			conn.setCatalog(db);
		return old;
	}

	/** 读取项目库建表脚本 */
	private String readProjectSchema(String realPath) throws IOException {
		InputStream in = null;
		// A file under the web root's WEB-INF/sql wins; otherwise the script comes from the
		// classpath root, and if neither exists an IOException is thrown.
		if (realPath == null)
			realPath = com.lormeria.cbod.servlet.SessionConfigListener.realPath; // addProject 不带 web 根目录
		if (realPath != null) {
			File f = new File(new File(realPath, "WEB-INF/sql"), PROJECT_SCHEMA_FILE);
			if (f.isFile())
				in = new FileInputStream(f);
		}
		if (in == null)
			in = ProjectDAO.class.getResourceAsStream("/" + PROJECT_SCHEMA_FILE);
		if (in == null)
			throw new IOException("project schema script not found: " + PROJECT_SCHEMA_FILE);
		try {
			// Decoded as UTF-8 whatever the platform default is.
			Reader r = new InputStreamReader(in, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			// read returns -1 at end of stream, and the loop stops on any non-positive count.
			for (int n; (n = r.read(buf)) > 0;)
				sb.append(buf, 0, n);
			return sb.toString();
		} finally {
			in.close();
		}
	}

	/** 按行尾的分号拆分脚本，略去 -- 注释行 */
	static List<String> splitScript(String script) {
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		// A statement ends only when a trimmed line ends with a semicolon, so a semicolon inside a
		// line does not split it. Blank and -- lines are dropped even inside a statement. For
		// example, create table a ( / x int / ); becomes one statement, create table a (\n x
		// int\n).
		for (String line : script.split("\r?\n")) {
			String t = line.trim();
			if (t.length() == 0 || t.startsWith("--"))
				continue;
			sb.append(line).append('\n');
			if (t.endsWith(";")) {
				String sql = sb.toString().trim();
				// The trailing semicolon is cut off before the statement is stored.
				list.add(sql.substring(0, sql.length() - 1));
				sb.setLength(0);
			}
		}
		// Text after the last semicolon is still kept as a final statement.
		if (sb.toString().trim().length() > 0)
			list.add(sb.toString().trim());
		return list;
	}

	public ProjectTable getPorjectById(Integer projectId) {
		try {
			// A database error is logged and returns null.
			return queryOne(COLS + " where id = ?", PROJECT, projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/** 修改某项目的缺陷流程（总库与项目库） */
	public void addOtherProjectWorkflow(final Integer projectId, final Integer workflowId) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// The central row and the project database's copy are both updated so they agree;
				// the returned count comes from the project database update.
				update(conn, "update testcenter.project_table set workflow = ? where id = ?", workflowId, projectId);
				return update(conn, "update " + setDatabase(projectId) + ".project_table set workflow = ? where id = ?", workflowId, projectId);
			}
		});
	}

	/** 用户在项目中的角色；不是项目成员时取用户自身的访问级别，用户不存在时为 null */
	public Integer queryProjectRole(Integer projectId, Integer userId) {
		try {
			Integer role = queryOne("select access_level from testcenter.project_user_list_table where project_id = ? and user_id = ?", INT, projectId,
					userId);
			// With no membership row, the user's own access level is used instead.
			return role != null ? role : queryOne("select access_level from testcenter.user_table where id = ?", INT, userId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	public ProjectTable queryProjectById(Integer projectId) {
		return getPorjectById(projectId);
	}

	/** 不在项目中的用户，sqlBuffer 为调用者拼好的 "列 like ?" 条件 */
	public List<UserTable> queryUserNotInCurrentProjectByCondition(int projectId, String sqlBuffer, List<String> values, Integer manager)
			throws SQLException {
		List<Object> params = new ArrayList<Object>();
		// projectId is bound first because NOT_IN's placeholder comes before any appended
		// condition. Each entry in values is wrapped in % and must match one placeholder in
		// sqlBuffer, in order.
		params.add(projectId);
		StringBuilder sql = new StringBuilder(NOT_IN);
		if (!StringUtil.checkIsNull(sqlBuffer)) {
			sql.append(" and (").append(sqlBuffer).append(")");
			for (String v : values)
				params.add("%" + v + "%");
		}
		if (manager != null && manager > 0) {
			sql.append(" and u.manager = ?");
			params.add(manager);
		}
		return query(sql.append(" order by u.username").toString(), MEMBER, params.toArray());
	}

	/**
	 * 恢复前检查项目库：库不存在时建立空库（供导入脚本使用）并返回 true，已存在返回 false
	 */
	public boolean isNotExistsDatabase(String projectId) {
		// The trimmed text is parsed as an integer, so non-numeric input throws
		// NumberFormatException, which this method does not catch.
		final String db = "testcenter_" + Integer.parseInt(projectId.trim());
		try {
			return execute(new Work<Boolean>() {
				public Boolean run(Connection conn) throws SQLException {
					// An existing database gives false; a logged SQL error also gives false.
					if (schemaExists(conn, db))
						return false;
					createSchema(conn, db);
					return true;
				}
			});
		} catch (SQLException e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/** 恢复后把项目库中的项目记录与成员关系复制回总库（已有的不重复） */
	public void copyTableToBaseDB(String projectId) throws SQLException {
		final int pid = Integer.parseInt(projectId.trim());
		final String db = setDatabase(pid);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// The project row is copied with its original id only when the central table lacks
				// it.
				if (queryInt(conn, "select count(*) from testcenter.project_table where id = ?", pid) == 0) {
					update(conn, "insert into testcenter.project_table (id," + INSERT_COLS + ") select id," + INSERT_COLS + " from " + db
							+ ".project_table where id = ?", pid);
				}
				// Memberships are copied only for users that exist centrally and pairs not already
				// present, so running it twice adds nothing.
				update(conn, "insert into testcenter.project_user_list_table (project_id,user_id,access_level,is_book_mail)"
						+ " select p.project_id,p.user_id,p.access_level,p.is_book_mail from " + db + ".project_user_list_table p"
						+ " where p.project_id = ? and p.user_id in (select id from testcenter.user_table) and not exists"
						+ " (select 1 from testcenter.project_user_list_table t where t.project_id = p.project_id and t.user_id = p.user_id)", pid);
				return 1;
			}
		});
	}

	/** 选择列表(tx_pklistmemo)中名为 plname 的项 {tx_index, tx_desc}：取项目自己的，没有时取公共(-1)的 */
	public JSONArray loadProject_state(int projectId, String plname) {
		try {
			// The project's own entries replace the shared list entirely; the shared -1 entries
			// are used only when the project has none and are never merged in.
			JSONArray arr = queryJson("select tx_index,tx_desc from testcenter.tx_pklistmemo where plname = ? and project_id = ? order by tx_index",
					plname, projectId);
			if (arr.isEmpty())
				arr = queryJson("select tx_index,tx_desc from testcenter.tx_pklistmemo where plname = ? and project_id = -1 order by tx_index", plname);
			return arr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			return new JSONArray();
		}
	}

	/** 把总库中该项目的记录、成员与用户同步到项目库 */
	public boolean updateData(final Integer projectId) {
		final String db = setDatabase(projectId);
		try {
			execute(new Work<Integer>() {
				public Integer run(Connection conn) throws SQLException {
					// Each copy is a delete followed by an insert, so repeated syncs leave no
					// duplicates.
					update(conn, "delete from " + db + ".project_table where id = ?", projectId);
					update(conn, "insert into " + db + ".project_table (id," + INSERT_COLS + ") select id," + INSERT_COLS
							+ " from testcenter.project_table where id = ?", projectId);
					update(conn, "delete from " + db + ".project_user_list_table where project_id = ?", projectId);
					update(conn, "insert into " + db + ".project_user_list_table (project_id,user_id,access_level,is_book_mail)"
							+ " select project_id,user_id,access_level,is_book_mail from testcenter.project_user_list_table where project_id = ?", projectId);
					update(conn, "delete from " + db + ".user_table");
					// select * copies users by column position, so both user_table definitions
					// need the same columns in the same order.
					update(conn, "insert into " + db + ".user_table select * from testcenter.user_table");
					return 1;
				}
			});
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/**
	 * 把总库的公共选择列表(project_id=-1)与默认功能组(project_id=0)补到项目库中；项目没有默认项目经理功能组
	 * (access_level 5, is_default 1：VP 新建或改状态的缺陷由其成员提交和处理) 时建立之，如 PickListDAO.getRoleFungroup
	 */
	public boolean updateDictData(final Integer projectId) {
		final String db = setDatabase(projectId);
		try {
			execute(new Work<Integer>() {
				public Integer run(Connection conn) throws SQLException {
					// Adds only the shared (-1) pick-list entries the project database lacks,
					// matched on plname and tx_index; existing entries are left unchanged.
					update(conn, "insert into " + db + ".tx_pklistmemo (plname,tx_index,tx_value,tx_desc,display,project_id)"
							+ " select t.plname,t.tx_index,t.tx_value,t.tx_desc,t.display,t.project_id from testcenter.tx_pklistmemo t"
							+ " where t.project_id = -1 and not exists (select 1 from " + db + ".tx_pklistmemo p where p.plname = t.plname"
							+ " and p.tx_index = t.tx_index and p.project_id = -1)");
					// The count check keeps one default manager group per project, however often
					// this runs.
					if (queryInt(conn, "select count(*) from " + db + ".priority_table where project_id = ? and is_default = 1", projectId) == 0)
						update(conn, "insert into " + db + ".priority_table (project_id,priority_field,fun_group_name,remark,access_level,is_default)"
								+ " values (?,?,?,?,?,?)", projectId, "1111111111111111111111111", "默认项目经理", "", 5, 1);
					// Shared groups (project_id 0) are copied when no group with the same
					// fun_group_name is present yet.
					update(conn, "insert into " + db + ".priority_table (project_id,priority_field,fun_group_name,remark,access_level,is_default)"
							+ " select t.project_id,t.priority_field,t.fun_group_name,t.remark,t.access_level,t.is_default from testcenter.priority_table t"
							+ " where t.project_id = 0 and not exists (select 1 from " + db + ".priority_table p where p.project_id = 0"
							+ " and p.fun_group_name = t.fun_group_name)");
					return 1;
				}
			});
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			return false;
		}
	}
}
