/*
 * Reads and writes user rows in testcenter.user_table, and project membership rows when users are
 * deleted, through the CommanDAO helpers query, queryInt, queryJson, update, insert, page and
 * execute. Full rows are selected with COLS and turned into UserTable objects by USER. Filtered
 * lists and their counts both build their where clause with condition, so a page and its count see
 * the same rows. Passwords are stored as StringUtil.encrypt(password, id), so inserts first write
 * an empty password, get the generated id, and then update the password inside the same Work.
 * Spreadsheet imports go through updateAllUsers, which matches existing rows by username.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 用户管理（库 testcenter.user_table）
 */
public class UserAccountDAO extends CommanDAO implements IUserAccountDAO {

	/**
	 * Selects every column that USER reads by name. A column added to the mapper must also be
	 * added here, or reading that column name will throw.
	 */
	private static final String COLS = "select id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,"
			+ "protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id,manager from testcenter.user_table";

	/** 初始密码 */
	private static final String DEFAULT_PASSWORD = "111111";

	/**
	 * Maps one result row to a UserTable by column name, so the column order in COLS does not
	 * matter. Columns read with getShort or getInt give 0 for SQL NULL.
	 */
	protected static final RowMapper<UserTable> USER = new RowMapper<UserTable>() {
		public UserTable map(ResultSet rset) throws SQLException {
			UserTable ut = new UserTable();
			ut.setId(rset.getInt("id"));
			ut.setUsername(rset.getString("username"));
			ut.setRealname(rset.getString("realname"));
			ut.setPassword(rset.getString("password"));
			ut.setEmail(rset.getString("email"));
			ut.setPhone(rset.getString("phone"));
			ut.setMobile(rset.getString("mobile"));
			ut.setDateCreated(rset.getTimestamp("date_created"));
			ut.setLastVisit(rset.getTimestamp("last_visit"));
			ut.setEnabled(rset.getShort("enabled"));
			ut.setProtected_(rset.getShort("protected"));
			ut.setAccessLevel(rset.getShort("access_level"));
			ut.setLoginCount(rset.getInt("login_count"));
			ut.setLostPasswordRequestCount(rset.getShort("lost_password_request_count"));
			ut.setFailedLoginCount(rset.getShort("failed_login_count"));
			ut.setCurrentProjectId(rset.getInt("current_project_id"));
			ut.setManager(rset.getInt("manager"));
			return ut;
		}
	};

	/** type 为 0/1 时按启用状态过滤，manager 大于 0 时只取该管理者的用户 */
	private String condition(int type, Integer manager, List<Object> params) {
		// Starting with "1=1" lets every filter be appended with " and", and each value is added
		// to params in the same order as its placeholder. Example: type 1 and manager 5 give "
		// where 1=1 and enabled = ? and manager = ?" with params [1, 5]; type -1 and manager null
		// give just " where 1=1".
		StringBuilder sb = new StringBuilder(" where 1=1");
		if (type == 0 || type == 1) {
			sb.append(" and enabled = ?");
			params.add(type);
		}
		if (manager != null && manager > 0) {
			sb.append(" and manager = ?");
			params.add(manager);
		}
		return sb.toString();
	}

	public List<UserTable> getAlluser(int pageNo, int pageSize, int currentProjectId, Integer accessLevel) throws Exception {
		List<Object> params = new ArrayList<Object>();
		// currentProjectId is passed as condition's type and accessLevel as its manager. The
		// params list is also handed to page, and that same list is bound after page returns.
		String sql = page(COLS + condition(currentProjectId, accessLevel, params) + " order by id", params, pageNo, pageSize);
		return query(sql, USER, params.toArray());
	}

	/**
	 * Returns every user keyed by id, in id order because LinkedHashMap keeps insertion order. On
	 * SQLException the trace is printed and an empty map is returned instead of throwing.
	 */
	public Map<Integer, UserTable> getAlluser() {
		Map<Integer, UserTable> map = new LinkedHashMap<Integer, UserTable>();
		try {
			for (UserTable ut : query(COLS + " order by id", USER)) {
				map.put(ut.getId(), ut);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return map;
	}

	public Integer getAlluserCount(int currentProjectId, Integer accessLevel) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		// Uses the same condition and arguments as getAlluser, so the count matches the paged
		// list.
		return queryInt("select count(*) from testcenter.user_table" + condition(currentProjectId, accessLevel, params), params.toArray());
	}

	public int addUser(final UserTable ut) throws Exception {
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// The password column is written as "" here because encrypt needs the generated
				// id. The real value is set by the update below before the Work returns.
				int id = insert(conn, "insert into testcenter.user_table (username,realname,password,email,phone,mobile,date_created,last_visit,"
						+ "enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id,manager)"
						+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", ut.getUsername(), ut.getRealname(), "", ut.getEmail(), ut.getPhone(),
						ut.getMobile(), ut.getDateCreated(), ut.getLastVisit(), ut.getEnabled(), ut.getProtected_(), ut.getAccessLevel(),
						ut.getLoginCount(), ut.getLostPasswordRequestCount(), ut.getFailedLoginCount(), ut.getCurrentProjectId(),
						ut.getManager());
				// 密码以用户ID加密保存
				String pwd = StringUtil.checkIsNull(ut.getPassword()) ? DEFAULT_PASSWORD : ut.getPassword();
				// Example: a user saved with a blank password gets encrypt(DEFAULT_PASSWORD, id),
				// using its new id.
				update(conn, "update testcenter.user_table set password = ? where id = ?", StringUtil.encrypt(pwd, id), id);
				// The caller's object receives the generated id as well as the return value.
				ut.setId(id);
				return id;
			}
		});
	}

	/** 用户名已被其他用户（id 不同）使用 */
	public boolean isUserExist(String userName, int currentProjectId, Integer id) throws SQLException {
		return queryInt("select count(*) from testcenter.user_table where username = ? and id <> ?", userName, currentProjectId) > 0;
	}

	public void updateUser(UserTable ut, int currentProjectId) throws Exception {
		// A blank password leaves the stored value unchanged. Otherwise the new password is
		// encrypted with the user's id, as in addUser.
		if (StringUtil.checkIsNull(ut.getPassword())) {
			update("update testcenter.user_table set username=?,realname=?,email=?,access_level=?,enabled=? where id=?", ut.getUsername(),
					ut.getRealname(), ut.getEmail(), ut.getAccessLevel(), ut.getEnabled(), ut.getId());
		} else {
			update("update testcenter.user_table set username=?,realname=?,email=?,access_level=?,enabled=?,password=? where id=?",
					ut.getUsername(), ut.getRealname(), ut.getEmail(), ut.getAccessLevel(), ut.getEnabled(),
					StringUtil.encrypt(ut.getPassword(), ut.getId()), ut.getId());
		}
	}

	/** 删除用户及其项目成员关系；成功返回 null，失败返回提示 */
	public String removeUser(final Integer[] ids, String msg) throws Exception {
		// A null or empty id array deletes nothing and counts as success.
		if (ids == null || ids.length == 0)
			return null;
		try {
			execute(new Work<Integer>() {
				public Integer run(Connection conn) throws SQLException {
					// Membership rows are removed before user rows, both on the same connection
					// inside one Work. The user delete never removes the row named admin.
					update(conn, "delete from testcenter.project_user_list_table where user_id in " + marks(ids.length), (Object[]) ids);
					return update(conn, "delete from testcenter.user_table where username <> 'admin' and id in " + marks(ids.length), (Object[]) ids);
				}
			});
		} catch (SQLException e) {
			// Only SQLException becomes a returned message; other exceptions propagate to the
			// caller.
			return TCLang.getString("userAccountDAO.removeUserFail", msg) + e.getMessage();
		}
		return null;
	}

	public void resetUserPassword(int id) throws SQLException {
		update("update testcenter.user_table set password = ? where id = ?", StringUtil.encrypt(DEFAULT_PASSWORD, id), id);
	}

	/** 检查要删除的用户：admin 不能删除，项目中仍有成员身份的用户给出提示；全部可删时返回空串 */
	public String isUsersExit(Integer[] uids, String msg) throws Exception {
		if (uids == null || uids.length == 0)
			return "";
		// The admin check runs first, so a list that contains admin gets only that message, even
		// if other users are still project members.
		List<String> admins = query("select username from testcenter.user_table where username = 'admin' and id in " + marks(uids.length),
				STR, (Object[]) uids);
		if (!admins.isEmpty()) {
			return TCLang.getString("userAccountDAO.cannotDeleteAdmin", msg);
		}
		List<String> names = query("select distinct u.username from testcenter.user_table u, testcenter.project_user_list_table p "
				+ "where u.id = p.user_id and u.id in " + marks(uids.length), STR, (Object[]) uids);
		if (!names.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String n : names) {
				// Joins names with commas and no leading comma. Example: names a and b give "a,b "
				// followed by the project-member message.
				sb.append(sb.length() == 0 ? "" : ",").append(n);
			}
			return sb.append(" ").append(TCLang.getString("userAccountDAO.userInProject", msg)).toString();
		}
		return "";
	}

	/** 所有启用的用户 {id, username, realname}；manager 大于 0 时只取该管理者的用户 */
	public JSONArray loadProjUsersAvaliable(Integer currentProjectId) throws SQLException {
		// A positive argument is matched against the manager column; null or 0 returns all enabled
		// users.
		if (currentProjectId != null && currentProjectId > 0) {
			return queryJson("select id,username,realname from testcenter.user_table where enabled = 1 and manager = ? order by username",
					currentProjectId);
		}
		return queryJson("select id,username,realname from testcenter.user_table where enabled = 1 order by username");
	}

	/** s 为调用者拼好的 "列 like ?" 条件，user 中的名字依次作为模糊匹配值 */
	public Integer getAlluserCountByCondition(String s, List<String> user) throws SQLException {
		// s must contain one placeholder per entry of user, in the same order; each entry is bound
		// as "%name%".
		return queryInt("select count(*) from testcenter.user_table where " + s, likes(user));
	}

	public List<UserTable> getAlluserByCondition(int pageNo, int pageSize, String nameOrId, List<String> user) throws Exception {
		List<Object> params = new ArrayList<Object>(Arrays.asList(likes(user)));
		// nameOrId is inserted as SQL text, like s above. The like values come first in params;
		// page then receives that list, and its contents are bound.
		return query(page(COLS + " where " + nameOrId + " order by id", params, pageNo, pageSize), USER, params.toArray());
	}

	private static Object[] likes(List<String> user) {
		// Example: ["ann", "12"] becomes ["%ann%", "%12%"]; an empty list gives an empty array.
		Object[] ret = new Object[user.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = "%" + user.get(i) + "%";
		}
		return ret;
	}

	/** 导入用户：同名用户更新，其余新增；表格不带角色，已有用户保留其角色，新用户取角色 1 (同 tc UserDAO.insertNotExist)；两者都带回 id */
	public void updateAllUsers(final List<UserTable> listUser) throws SQLException {
		// A null list does nothing; an empty list still runs the Work and returns 0.
		if (listUser == null)
			return;
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (UserTable ut : listUser) {
					// The username decides identity: a match updates that row, and no match
					// inserts a new one.
					Integer id = queryOne(conn, "select id from testcenter.user_table where username = ?", INT, ut.getUsername());
					if (id == null) {
						// New rows get enabled 1 unless given, protected 1, access_level 1 when
						// null (COALESCE), zeroed counters, current_project_id -1, manager 0 when
						// null, and the current time for date_created and last_visit.
						id = insert(conn, "insert into testcenter.user_table (username,realname,email,phone,mobile,date_created,last_visit,enabled,"
								+ "protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id,manager)"
								+ " values (?,?,?,?,?,?,?,?,1,COALESCE(?,1),0,0,0,-1,?)", ut.getUsername(), ut.getRealname(), ut.getEmail(), ut.getPhone(),
								ut.getMobile(), StringUtil.getNow(), StringUtil.getNow(), ut.getEnabled() == null ? (short) 1 : ut.getEnabled(),
								ut.getAccessLevel(), ut.getManager() == null ? 0 : ut.getManager());
						// As in addUser, the password is set after the insert because its
						// encryption uses the new id.
						String pwd = StringUtil.checkIsNull(ut.getPassword()) ? DEFAULT_PASSWORD : ut.getPassword();
						update(conn, "update testcenter.user_table set password = ? where id = ?", StringUtil.encrypt(pwd, id), id);
					} else {
						// Existing rows keep their password, enabled flag and manager; COALESCE
						// keeps the stored access_level when the sheet gives none.
						update(conn, "update testcenter.user_table set realname=?,email=?,phone=?,mobile=?,access_level=COALESCE(?,access_level) where id=?",
								ut.getRealname(), ut.getEmail(), ut.getPhone(), ut.getMobile(), ut.getAccessLevel(), id);
					}
					// Each imported object gets back the id it was matched or inserted with.
					ut.setId(id);
				}
				return listUser.size();
			}
		});
	}
}
