/*
 * Stores and edits a project's test sets. Groups (level 0) and sets (level 1) form a tree in
 * allset, a set's members live in allset_set, dependencies between members in allset_set_dep, set
 * parameters in allset_set_io, and each member also has a tracking row in tc_depends_refresh.
 * Every statement runs against the schema from setDatabase(projectId) and is filtered by
 * project_id. Changes with several steps run inside execute(new Work...), so the helpers
 * insertNode, insertMember, uniqueCaseName, deleteMembers and deleteSet all work on the same
 * connection. Subtree lookups treat the tier column as a path prefix: any row whose tier starts
 * with a node's tier counts as that node or one of its descendants.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 测试集：集合树(allset：level 0 为组、1 为集合，集合的成员表名 table_name 为 "Set"+主键)、
 * 集合成员(allset_set)、成员依赖(allset_set_dep)、集合参数(allset_set_io)
 */
public class SetDAO extends CommanDAO implements ISetDAO {
	/**
	 * Only the four-argument isSetNameExist writes to this logger, when its count query fails.
	 */
	Logger log = Logger.getLogger(SetDAO.class);

	/** tc_depends_refresh 中集合成员的对象类型 */
	private static final int SET_OBJ_TYPE = 1;

	/** 删除历史中的测试集模块 */
	private static final int SET_MODULE = 9;

	/**
	 * The string ends with "from " so that callers can append db + ".allset where ...". Its column
	 * list must keep matching the names that SET reads.
	 */
	private static final String SET_COLS = "select pk_id,project_id,parent_id,group_name,name,table_name,description,version,level,tier from ";

	/**
	 * Reads columns by name, so any query mapped with SET must select all ten SET_COLS columns.
	 */
	private static final RowMapper<Allcase> SET = new RowMapper<Allcase>() {
		public Allcase map(ResultSet r) throws SQLException {
			Allcase ac = new Allcase();
			ac.setPkId(r.getInt("pk_id"));
			ac.setProjectId(r.getInt("project_id"));
			ac.setParentId(r.getInt("parent_id"));
			ac.setGroupName(r.getString("group_name"));
			ac.setName(r.getString("name"));
			ac.setTableName(r.getString("table_name"));
			ac.setDescription(r.getString("description"));
			ac.setVersion(r.getString("version"));
			ac.setLevel(r.getInt("level"));
			ac.setTier(r.getString("tier"));
			return ac;
		}
	};

	/**
	 * Maps rows of type, name, assign, value and description from allset_set_io. The description
	 * column fills both setDesc and setDescription.
	 */
	private static final RowMapper<Argument> ARG = new RowMapper<Argument>() {
		public Argument map(ResultSet r) throws SQLException {
			Argument a = new Argument(r.getInt("type"), r.getString("name"));
			a.setAssign(r.getString("assign"));
			a.setValue(r.getString("value"));
			a.setDesc(r.getString("description"));
			a.setDescription(r.getString("description"));
			return a;
		}
	};

	/**
	 * Fetched from the factory on every call. It is used only for increaseTranIndex, which
	 * supplies new primary keys and takes the caller's connection.
	 */
	private ISystemDAO sys() {
		return FlexDAOFactory.getInstance().getSystemDAO();
	}

	/**
	 * 集合树：组与集合按层级嵌套 {id, label, level, tableName, description, parentId, children}。
	 * jobject: projectId；parentId 不为空时只取该节点下的子树；qstr 不为空时只取名称匹配的节点（不嵌套）
	 */
	public JSONArray loadSetTree(JSONObject jobject) throws Exception {
		// The query runs in one of three modes. A non-empty qstr gives a name search. Otherwise a
		// parentId other than empty, "null" or "0" gives that node's subtree. Otherwise the whole
		// project tree is returned.
		int projectId = jobject.getInt("projectId");
		String db = setDatabase(projectId);
		String qstr = jobject.optString("qstr", "");
		String parent = jobject.optString("parentId", "");
		List<Allcase> all;
		// A literal "null" string counts as no filter, just like an empty value.
		if (!StringUtil.checkIsNull(qstr) && !"null".equals(qstr)) {
			// Search results are not nested under ancestors that did not match. Any node whose
			// parent is missing from the result becomes a root in the loops below.
			all = query(SET_COLS + db + ".allset where project_id = ? and name like ? order by tier", SET, projectId, "%" + qstr + "%");
		} else if (!StringUtil.checkIsNull(parent) && !"null".equals(parent) && !"0".equals(parent)) {
			String tier = queryOne("select tier from " + db + ".allset where pk_id = ? and project_id = ?", STR, Integer.valueOf(parent), projectId);
			// Excluding the parent itself makes its direct children roots of the returned array.
			// For example, in the subtree of node 5, child 7 (parent 5) and grandchild 9 (parent
			// 7) give byId {7, 9}. Node 9 goes under 7, and 7 becomes a root because 5 is not in
			// byId.
			all = query(SET_COLS + db + ".allset where project_id = ? and tier like ? and pk_id <> ? order by tier", SET, projectId, tier + "%",
					Integer.valueOf(parent));
		} else {
			all = query(SET_COLS + db + ".allset where project_id = ? order by tier", SET, projectId);
		}
		// Children lists are filled in the tier order of all, so siblings keep their tier order in
		// the output.
		Map<Integer, List<Allcase>> children = new HashMap<Integer, List<Allcase>>();
		Map<Integer, Allcase> byId = new HashMap<Integer, Allcase>();
		for (Allcase ac : all)
			byId.put(ac.getPkId(), ac);
		JSONArray roots = new JSONArray();
		for (Allcase ac : all) {
			// Only parents present in this result get child lists. This is also what decides which
			// nodes are roots in the loop that follows.
			if (byId.containsKey(ac.getParentId())) {
				if (!children.containsKey(ac.getParentId()))
					children.put(ac.getParentId(), new ArrayList<Allcase>());
				children.get(ac.getParentId()).add(ac);
			}
		}
		for (Allcase ac : all) {
			if (!byId.containsKey(ac.getParentId()))
				roots.add(treeNode(ac, children));
		}
		return roots;
	}

	/** 节点及其下级（先建好下级再加入，JSONArray 加入的是副本） */
	private static JSONObject treeNode(Allcase ac, Map<Integer, List<Allcase>> children) {
		JSONObject json = new JSONObject();
		json.put("id", ac.getPkId());
		json.put("label", ac.getName());
		json.put("level", ac.getLevel());
		json.put("tableName", ac.getTableName() == null ? "" : ac.getTableName());
		json.put("description", ac.getDescription() == null ? "" : ac.getDescription());
		json.put("parentId", ac.getParentId());
		// A node with no children gets no "children" key at all, not an empty array.
		List<Allcase> kids = children.get(ac.getPkId());
		if (kids != null) {
			JSONArray arr = new JSONArray();
			for (Allcase k : kids)
				arr.add(treeNode(k, children));
			json.put("children", arr);
		}
		return json;
	}

	/** 集合(tableName)的成员 {case_name, case_clazz, tableName, description, case_type, case_role, runState} */
	public JSONArray queryTestSetDepend(JSONObject jobject) throws SQLException {
		int projectId = jobject.getInt("projectId");
		// The aliases tableName and runState match the client keys. Ordering by flag gives
		// insertion order, since insertMember assigns flags in increasing order.
		return queryJson("select case_name,case_clazz,table_name \"tableName\",description,case_type,case_role,case_state \"runState\",wl_action from "
				+ setDatabase(projectId) + ".allset_set where set_name = ? and project_id = ? order by flag,case_name", jobject.getString("tableName"),
				projectId);
	}

	/** 集合(setTable)中是否已有其他同名成员：(成员名, 集合表名, 原名称, 项目ID) */
	public boolean isDepNameExist(String name, String setTable, String oldName, int projectId) throws SQLException {
		// A null oldName becomes "", so on an add every member with the same name counts. On a
		// rename, the member's own current name is skipped, so keeping the name is not a conflict.
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allset_set where set_name = ? and case_name = ? and case_name <> ? and project_id = ?",
				setTable, name, oldName == null ? "" : oldName, projectId) > 0;
	}

	/**
	 * Re-reads the set's member names on every call, so names inserted earlier in the same Work
	 * are taken into account. Example: with "Login" and "Login_1" present, the result is
	 * "Login_2"; with neither present, it is "Login".
	 */
	private String uniqueCaseName(Connection conn, String db, String setName, String name, int projectId) throws SQLException {
		List<String> exist = query(conn, "select case_name from " + db + ".allset_set where set_name = ? and project_id = ?", STR, setName, projectId);
		if (!exist.contains(name))
			return name;
		int i = 1;
		while (exist.contains(name + "_" + i))
			i++;
		return name + "_" + i;
	}

	private void insertMember(Connection conn, String db, int projectId, String setName, String caseName, String clazz, int caseType, String tableName,
			String desc) throws SQLException {
		// The new member gets a flag one above the set's current highest, so it sorts last
		// wherever members are ordered by flag.
		int seq = queryInt(conn, "select max(flag) from " + db + ".allset_set where set_name = ? and project_id = ?", setName, projectId) + 1;
		// New members start with empty case_role, case_data, wl_case and version, with wl_action 0
		// and case_state 0. Only name, class, type, referenced table, description, set and flag
		// come from the caller.
		update(conn, "insert into " + db + ".allset_set (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,"
				+ "description,case_state,set_name,flag) values (?,?,?,?,'','',?,0,'','',?,0,?,?)", projectId, caseName, clazz, caseType, tableName,
				desc == null ? "" : desc, setName, seq);
		// Each member also gets a tracking row with update_mode 0. Its target_obj is the set,
		// depend_obj is the member's table, and depend_name is the member name. deleteMembers,
		// deleteSet, refleshDependCom and getSetRefleshState look these rows up by those same
		// keys.
		update(conn, "insert into " + db + ".tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,0,?)",
				sys().increaseTranIndex("tc_depends_refresh", projectId, conn), projectId, setName, tableName, SET_OBJ_TYPE, caseName);
	}

	/** 把集合(clazzSetName)作为成员加入集合(tableName)，成员名为 clazz */
	public JSONObject addSetToSet(final JSONObject jobject) throws SQLException {
		// Adds the source set as a member with case_type 1. deleteSet relies on that type to
		// remove the membership when the source set is later deleted.
		final int projectId = jobject.getInt("projectId");
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				String setName = jobject.getString("tableName");
				String source = jobject.getString("clazzSetName");
				// Only direct self-membership is rejected; the exception makes execute propagate
				// the failure.
				if (source.equals(setName))
					throw new SQLException("a set cannot contain itself");
				String name = jobject.optString("name", "");
				// When no display name is given, the class name becomes the member name, made
				// unique within the target set.
				String caseName = uniqueCaseName(conn, db, setName, StringUtil.checkIsNull(name) ? jobject.getString("clazz") : name, projectId);
				insertMember(conn, db, projectId, setName, caseName, jobject.getString("clazz"), 1, source, jobject.optString("desc", ""));
				JSONObject ret = new JSONObject();
				ret.put("case_name", caseName);
				ret.put("tableName", source);
				return ret;
			}
		});
	}

	/** 把场景(fk_scene_id)生成的用例加入集合(tableName)，场景参数 ioList {名称, 值, 描述} 作为成员数据 */
	public JSONObject addSceneCaseToSet(final List<String[]> ioList, final JSONObject jobject) throws SQLException {
		// Every level 1 case of the scene is added, in pk_id order, as a type 0 member whose class
		// is the case name.
		final int projectId = jobject.getInt("projectId");
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				String setName = jobject.getString("tableName");
				JSONArray added = new JSONArray();
				for (String[] c : query(conn, "select name,table_name,description from " + db
						+ ".allcase where project_id = ? and fk_scene_id = ? and level = 1 order by pk_id", ROW, projectId, jobject.getInt("fk_scene_id"))) {
					String caseName = uniqueCaseName(conn, db, setName, c[0], projectId);
					insertMember(conn, db, projectId, setName, caseName, c[0], 0, c[1], c[2]);
					if (ioList != null) {
						for (String[] io : ioList) {
							// Every added member gets the same parameter list as type 4 rows, with
							// assign set to the member name. Missing array elements are stored as
							// "".
							update(conn, "insert into " + db + ".allset_set_io (project_id,type,name,assign,value,description,state,set_name) values (?,4,?,?,?,?,0,?)",
									projectId, io[0], caseName, io.length > 1 ? io[1] : "", io.length > 2 ? io[2] : "", setName);
						}
					}
					// The returned list holds the final, possibly suffixed member names, not the
					// original case names.
					added.add(caseName);
				}
				JSONObject ret = new JSONObject();
				ret.put("returnInfo", added);
				return ret;
			}
		});
	}

	/**
	 * 把用例 {名称, 表名, 描述} 加入集合：(用例, 成员名, 原成员名, 集合表名, 描述, 项目ID, 依赖)。
	 * 原成员名不为空时替换该成员；成员名为空时用用例名称。
	 */
	public void addCaseToSetList(final List<String[]> arrList, final String name, final String oldCaseName, final String setName, final String desc,
			final Integer projectId, final List<String> depends) throws SQLException {
		// Each array in arrList is {name, table name, description}. The return value of the Work
		// is ignored.
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// Replacing removes the old member together with its dependencies, assigned
				// parameters and tracking row before the new rows go in.
				if (!StringUtil.checkIsNull(oldCaseName)) {
					deleteMembers(conn, db, setName, projectId, java.util.Collections.singletonList(oldCaseName));
				}
				for (String[] c : arrList) {
					// The custom name is used only when exactly one case is added. With two or
					// more cases, each member is named after its own case, then made unique.
					String caseName = uniqueCaseName(conn, db, setName, StringUtil.checkIsNull(name) || arrList.size() > 1 ? c[0] : name, projectId);
					insertMember(conn, db, projectId, setName, caseName, c[0], 0, c[1], StringUtil.checkIsNull(desc) ? c[2] : desc);
					// Every inserted member receives the full depends list as separate
					// allset_set_dep rows.
					if (depends != null) {
						for (String d : depends) {
							update(conn, "insert into " + db + ".allset_set_dep (project_id,case_name,depend,set_name) values (?,?,?,?)", projectId, caseName, d,
									setName);
						}
					}
				}
				return arrList.size();
			}
		});
	}

	/** 同一父组下是否已有其他同名组：(项目ID, 组名, 父组ID, 本组ID, 0 新增/1 修改) */
	public boolean isGroupExist(int projectId, String groupName, String parentId, int id, int modifyFlag) throws SQLException {
		// In add mode (modifyFlag 0) the excluded id is -1, so any group with the same name
		// counts. In modify mode the group's own row is skipped. Integer.valueOf throws
		// NumberFormatException if parentId is not numeric.
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allset where project_id = ? and parent_id = ? and name = ? and level = 0 and pk_id <> ?",
				projectId, Integer.valueOf(parentId), groupName, modifyFlag == 0 ? -1 : id) > 0;
	}

	/**
	 * Creates a group or set row and returns an Allcase holding only pk, parent, name, table name,
	 * tier and level. Those are the fields that nodeJson and the callers read.
	 */
	private Allcase insertNode(Connection conn, String db, int projectId, int parentId, String name, String desc, int level, String version)
			throws SQLException {
		// The primary key comes from increaseTranIndex on the caller's connection, not from the
		// database.
		int pk = sys().increaseTranIndex(ISystemDAO.SET_ALLSET, projectId, conn);
		// A parentId of 0 or less makes a root node: the parent tier is "" and group_name is "". A
		// parent that does not exist also yields "" instead of null.
		String parentTier = parentId > 0 ? queryOne(conn, "select tier from " + db + ".allset where pk_id = ? and project_id = ?", STR, parentId, projectId) : "";
		String parentName = parentId > 0 ? queryOne(conn, "select name from " + db + ".allset where pk_id = ? and project_id = ?", STR, parentId, projectId) : "";
		String tier = getPlanTier("allset", parentTier == null ? "" : parentTier, conn, projectId);
		// Only sets get a member table name, formed from the new key: for example, pk 42 gives
		// "Set42". Groups store null.
		String tableName = level == 1 ? "Set" + pk : null;
		// group_name stores the parent's name. updateGroup has to rename it on the children when a
		// group is renamed, and loadSetByGroup and isSetNameExist match on it.
		update(conn, "insert into " + db + ".allset (pk_id,project_id,parent_id,group_name,name,table_name,description,version,level,tier,created_user,created_date)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?)", pk, projectId, parentId, parentName == null ? "" : parentName, name, tableName, desc, version,
				level, tier, username, StringUtil.getNow());
		Allcase ac = new Allcase();
		ac.setPkId(pk);
		ac.setParentId(parentId);
		ac.setName(name);
		ac.setTableName(tableName);
		ac.setTier(tier);
		ac.setLevel(level);
		return ac;
	}

	/**
	 * id and pkId carry the same key. Groups get "" as tableName.
	 */
	private static JSONObject nodeJson(Allcase ac) {
		JSONObject json = new JSONObject();
		json.put("id", ac.getPkId());
		json.put("pkId", ac.getPkId());
		json.put("label", ac.getName());
		json.put("tableName", ac.getTableName() == null ? "" : ac.getTableName());
		json.put("tier", ac.getTier());
		json.put("level", ac.getLevel());
		return json;
	}

	/** 新增组：parentId, projectId, group, groupDesc */
	public JSONObject addGroup(final JSONObject jobject) throws SQLException {
		// Groups are always level 0 with an empty version.
		final int projectId = jobject.getInt("projectId");
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				return nodeJson(insertNode(conn, setDatabase(projectId), projectId, jobject.getInt("parentId"), jobject.getString("group"),
						jobject.optString("groupDesc", ""), 0, ""));
			}
		});
	}

	public void updateGroup(final String groupName, final String remark, final Integer groupId, final int projectId) throws Exception {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// Direct children store their parent's name in group_name, so they are renamed
				// first. The next statement then renames the group itself and sets its
				// description.
				update(conn, "update " + db + ".allset set group_name = ? where parent_id = ? and project_id = ?", groupName, groupId, projectId);
				return update(conn, "update " + db + ".allset set name = ?, description = ? where pk_id = ? and project_id = ?", groupName, remark, groupId,
						projectId);
			}
		});
	}

	/** 新增集合：parentId, projectId, name, setDesc, version */
	public JSONObject addLeaf(final JSONObject jobject) throws Exception {
		// Creates a level 1 set under parentId, with a generated table name, and returns its tree
		// node JSON.
		final int projectId = jobject.getInt("projectId");
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				return nodeJson(insertNode(conn, setDatabase(projectId), projectId, jobject.getInt("parentId"), jobject.getString("name"),
						jobject.optString("setDesc", ""), 1, jobject.optString("version", "")));
			}
		});
	}

	/**
	 * A single statement, run outside execute. It changes only this node's name and description,
	 * not the group_name of any other row.
	 */
	public void updateLeaf(String name, String remark, Integer pkId, int projectId) throws Exception {
		update("update " + setDatabase(projectId) + ".allset set name = ?, description = ? where pk_id = ? and project_id = ?", name, remark, pkId, projectId);
	}

	/**
	 * Clears everything keyed by the set's table name, but not its allset row, which the callers
	 * delete themselves.
	 */
	private void deleteSet(Connection conn, String db, String tableName, int projectId) throws SQLException {
		// Members, member dependencies and set parameters are all keyed by set_name.
		for (String t : new String[] { "allset_set", "allset_set_dep", "allset_set_io" }) {
			update(conn, "delete from " + db + "." + t + " where set_name = ? and project_id = ?", tableName, projectId);
		}
		update(conn, "delete from " + db + ".tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ?", tableName, projectId, SET_OBJ_TYPE);
		// 其他集合中以它为成员的记录
		update(conn, "delete from " + db + ".allset_set where table_name = ? and case_type = 1 and project_id = ?", tableName, projectId);
	}

	/** 删除组与集合（getChildGroupAndSet 的结果），并记录删除历史 */
	public void removeGroup(final List<Allcase> groups, final int projectId, String lang) throws SQLException {
		// Expects the getChildGroupAndSet list, which is ordered by tier descending, so
		// descendants are deleted before their ancestors. Groups have no table name and only lose
		// their allset row.
		final String db = setDatabase(projectId);
		final List<String> names = new ArrayList<String>();
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Allcase ac : groups) {
					if (ac.getTableName() != null)
						deleteSet(conn, db, ac.getTableName(), projectId);
					update(conn, "delete from " + db + ".allset where pk_id = ? and project_id = ?", ac.getPkId(), projectId);
					// Names are collected and written to the deletion history once, after all rows
					// in the loop are deleted.
					names.add(ac.getName());
				}
				// Uses the same connection, so the history is written within the same Work as the
				// deletes.
				saveDeletedDataList(conn, SET_MODULE, names, projectId);
				return groups.size();
			}
		});
	}

	/** 删除集合：(名称, 表名, 项目ID) */
	public void removeLeaf(final String name, final String tableName, final int projectId) throws SQLException {
		// Deletes the set's data, then its allset row by table name, then records one history
		// entry.
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				deleteSet(conn, db, tableName, projectId);
				update(conn, "delete from " + db + ".allset where table_name = ? and project_id = ?", tableName, projectId);
				saveDeletedDataList(conn, SET_MODULE, java.util.Collections.singletonList(name), projectId);
				return 1;
			}
		});
	}

	/**
	 * For each name, removes four things. It removes the member row and any dependency where the
	 * member is on either side. It removes parameters assigned to the member directly or in the
	 * form "member.param": for "Login", both "Login" and "Login.user" match. It also removes the
	 * member's tracking row.
	 */
	private void deleteMembers(Connection conn, String db, String setName, int projectId, List<String> caseNames) throws SQLException {
		for (String c : caseNames) {
			update(conn, "delete from " + db + ".allset_set where set_name = ? and case_name = ? and project_id = ?", setName, c, projectId);
			update(conn, "delete from " + db + ".allset_set_dep where set_name = ? and (case_name = ? or depend = ?) and project_id = ?", setName, c, c, projectId);
			update(conn, "delete from " + db + ".allset_set_io where set_name = ? and (assign = ? or assign like ?) and project_id = ?", setName, c, c + ".%",
					projectId);
			update(conn, "delete from " + db + ".tc_depends_refresh where target_obj = ? and depend_name = ? and project_id = ? and obj_type = ?", setName, c,
					projectId, SET_OBJ_TYPE);
		}
	}

	/** 从集合中删除成员：(集合表名, 项目ID, 成员名) */
	public void deleteDependCom(final String setName, final Integer projectId, final List<String> caseNames) throws SQLException {
		// The list size returned by the Work is not used by this method.
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				deleteMembers(conn, setDatabase(projectId), setName, projectId, caseNames);
				return caseNames.size();
			}
		});
	}

	/** 刷新成员：成员类名取自用例当前名称，刷新状态复位 */
	public void refleshDependCom(JSONObject jobject, final List<String> caseNames) throws SQLException {
		final int projectId = jobject.getInt("projectId");
		final String setName = jobject.getString("tableName");
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (String c : caseNames) {
					// Sets case_clazz to the current name of the case whose table the member
					// references. Only type 0 members are changed, and only when that case still
					// exists, so members whose case was removed keep their old class.
					update(conn, "update " + db + ".allset_set s set case_clazz = (select a.name from " + db
							+ ".allcase a where a.table_name = s.table_name and a.project_id = s.project_id) where s.set_name = ? and s.case_name = ?"
							+ " and s.project_id = ? and s.case_type = 0 and exists (select 1 from " + db
							+ ".allcase b where b.table_name = s.table_name and b.project_id = s.project_id)", setName, c, projectId);
					// Resets update_mode to 0. Since getSetRefleshState reports only rows above 0,
					// refreshed members drop out of that map.
					update(conn, "update " + db + ".tc_depends_refresh set update_mode = 0 where target_obj = ? and depend_name = ? and project_id = ? and obj_type = ?",
							setName, c, projectId, SET_OBJ_TYPE);
				}
				return caseNames.size();
			}
		});
	}

	/** 集合中是否已有同类型的同名参数（oldName 除外）：projectId, tableName, type, paramName, oldName */
	public boolean isIOArgNameExist(JSONObject jobject) throws SQLException {
		// A missing oldName becomes "", so every row with the same set, type and name counts as a
		// conflict.
		int projectId = jobject.getInt("projectId");
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allset_set_io where set_name = ? and type = ? and name = ? and name <> ? and project_id = ?",
				jobject.getString("tableName"), jobject.getInt("type"), jobject.getString("paramName"), jobject.optString("oldName", ""), projectId) > 0;
	}

	/** 保存集合参数：(参数, 类型, 项目ID, 集合表名, 保留, 原参数名) */
	public JSONObject addIOArg(final List<Argument> arr, final int type, final int projectId, final String setName, int version, final String oldName)
			throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				// A rename deletes every row of the old name and type, then the loop inserts the
				// new rows.
				if (!StringUtil.checkIsNull(oldName)) {
					update(conn, "delete from " + db + ".allset_set_io where set_name = ? and type = ? and name = ? and project_id = ?", setName, type, oldName,
							projectId);
				}
				for (Argument a : arr) {
					// Null assign, value and description are stored as "". A non-null value is
					// converted with String.valueOf.
					update(conn, "insert into " + db + ".allset_set_io (project_id,type,name,assign,value,description,state,set_name) values (?,?,?,?,?,?,0,?)",
							projectId, type, a.getName(), a.getAssign() == null ? "" : a.getAssign(), a.getValue() == null ? "" : String.valueOf(a.getValue()),
							a.getDescription() == null ? "" : a.getDescription(), setName);
				}
				JSONObject ret = new JSONObject();
				ret.put("count", arr.size());
				return ret;
			}
		});
	}

	/** 集合参数：(集合表名, 类型, 项目ID) */
	public List<Argument> getIOArg(String setName, int type, int projectId) throws SQLException {
		// Uses ARG, so rows come back as Argument objects sorted by name.
		return query("select type,name,assign,value,description from " + setDatabase(projectId)
				+ ".allset_set_io where set_name = ? and type = ? and project_id = ? order by name", ARG, setName, type, projectId);
	}

	/** 删除集合参数：(参数, 集合表名, 类型, 保留, 项目ID)；类型 3 按名称与赋值删除 */
	public void removeIOArg(final List<Argument> arr, final String setName, final int type, int reserved, final int pid) throws SQLException {
		final String db = setDatabase(pid);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Argument a : arr) {
					// For type 3, the assign value must also match, so only that one assignment is
					// removed. For other types, every row of that name and type in the set is
					// deleted.
					if (type == 3)
						update(conn, "delete from " + db + ".allset_set_io where set_name = ? and type = ? and name = ? and assign = ? and project_id = ?", setName,
								type, a.getName(), a.getAssign(), pid);
					else
						update(conn, "delete from " + db + ".allset_set_io where set_name = ? and type = ? and name = ? and project_id = ?", setName, type,
								a.getName(), pid);
				}
				return arr.size();
			}
		});
	}

	/** 集合的全部参数数据 {type, name, assign, value, description}：(集合表名, 项目ID) */
	public JSONArray getCaseAllData(String setName, int projectId) throws SQLException {
		// Returns all parameter rows of the set, sorted by type and then name.
		return queryJson("select type,name,assign,value,description from " + setDatabase(projectId)
				+ ".allset_set_io where set_name = ? and project_id = ? order by type,name", setName, projectId);
	}

	/** 修改集合参数值：projectId, tableName, detail [{type, name, assign, value}] */
	public void updateCaseAllData(final JSONObject jobject) throws SQLException {
		final int projectId = jobject.getInt("projectId");
		final String db = setDatabase(projectId);
		// fromObject accepts the detail either as a JSON array or as its text form.
		final JSONArray detail = JSONArray.fromObject(jobject.get("detail"));
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (int i = 0; i < detail.size(); i++) {
					JSONObject j = detail.getJSONObject(i);
					// Only value changes. A row matches on set, type, name and assign, where a
					// missing assign means "". An item with no matching row changes nothing and
					// raises no error.
					update(conn, "update " + db + ".allset_set_io set value = ? where set_name = ? and type = ? and name = ? and assign = ? and project_id = ?",
							j.getString("value"), jobject.getString("tableName"), j.getInt("type"), j.getString("name"), j.optString("assign", ""), projectId);
				}
				return detail.size();
			}
		});
	}

	/**
	 * 集合(tableName)中成员(case_name)所引用用例的某类参数中，尚未在集合里赋给该成员的参数名 {id, label}：projectId, tableName, case_name, type
	 */
	public JSONArray queryDependCaseData(JSONObject jobject) throws SQLException {
		int projectId = jobject.getInt("projectId");
		String db = setDatabase(projectId);
		String setName = jobject.getString("tableName");
		String caseName = jobject.optString("case_name", "");
		int type = jobject.optInt("type", 0);
		List<String> exist = new ArrayList<String>();
		// Collects the parameter names already assigned to this member. An assign of "Login.user"
		// contributes "user", the text after the last dot.
		for (String assign : query("select assign from " + db + ".allset_set_io where set_name = ? and type = ? and project_id = ? and assign like ?", STR, setName,
				type, projectId, caseName + ".%"))
			exist.add(assign.substring(assign.lastIndexOf('.') + 1));
		JSONArray arr = new JSONArray();
		// Follows the member's table_name into allcase_set_io to list the referenced case's
		// parameter names of this type. Names already collected are skipped: if the case has user
		// and pwd and "Login.user" exists, only pwd is returned.
		for (String n : query("select distinct io.name from " + db + ".allset_set s inner join " + db + ".allcase_set_io io on io.set_name = s.table_name"
				+ " and io.project_id = s.project_id where s.set_name = ? and s.case_name = ? and s.project_id = ? and io.type = ? order by io.name", STR, setName,
				caseName, projectId, type)) {
			if (exist.contains(n))
				continue;
			JSONObject j = new JSONObject();
			j.put("id", n);
			j.put("label", n);
			arr.add(j);
		}
		return arr;
	}

	/** 把集合 sourceTableName 的成员复制到集合 tableName：projectId, sourceTableName, tableName */
	public JSONObject pasteCase(final JSONObject jobject) throws SQLException {
		// Copies only the member rows, in flag order, through insertMember. Each copy gets a
		// unique name in the target, a new flag and its own tracking row. The source's
		// dependencies and parameters are not copied.
		final int projectId = jobject.getInt("projectId");
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				String target = jobject.getString("tableName");
				int count = 0;
				for (String[] m : query(conn, "select case_name,case_clazz,case_type,table_name,description from " + db
						+ ".allset_set where set_name = ? and project_id = ? order by flag", ROW, jobject.getString("sourceTableName"), projectId)) {
					// ROW returns strings, so case_type is parsed back to an int. A null value
					// there would throw NumberFormatException.
					insertMember(conn, db, projectId, target, uniqueCaseName(conn, db, target, m[0], projectId), m[1], Integer.parseInt(m[2]), m[3], m[4]);
					count++;
				}
				JSONObject ret = new JSONObject();
				ret.put("count", count);
				return ret;
			}
		});
	}

	/** 把集合(名称 sourceName)移到组(名称 targetGroup)下：(目标组, 集合名, 项目ID) */
	public JSONObject cutCase(final String targetGroup, final String sourceName, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				// The group and the set are found by name, not by key.
				Integer groupId = queryOne(conn, "select pk_id from " + db + ".allset where name = ? and level = 0 and project_id = ?", INT, targetGroup, projectId);
				Allcase set = queryOne(conn, SET_COLS + db + ".allset where name = ? and level = 1 and project_id = ?", SET, sourceName, projectId);
				if (groupId == null || set == null)
					throw new SQLException("group or set not found");
				String groupTier = queryOne(conn, "select tier from " + db + ".allset where pk_id = ?", STR, groupId);
				// The set gets a fresh tier under the target group, so subtree lookups by tier
				// prefix see it in its new place.
				String tier = getPlanTier("allset", groupTier, conn, projectId);
				// group_name is rewritten together with parent_id so that name-based lookups such
				// as loadSetByGroup follow the move.
				update(conn, "update " + db + ".allset set parent_id = ?, group_name = ?, tier = ? where pk_id = ?", groupId, targetGroup, tier, set.getPkId());
				JSONObject ret = new JSONObject();
				ret.put("name", set.getName());
				ret.put("tableName", set.getTableName());
				ret.put("id", set.getPkId());
				return ret;
			}
		});
	}

	/** 复制集合到组(名称 targetGroup)下，新名称为 前缀+原名称+"_"+新主键：(前缀, 原名称, 原表名, 目标组, 项目ID) */
	public JSONObject pasteSet(final String accessory, final String sourceName, final String sourceTable, final String targetGroup, final int projectId)
			throws SQLException {
		// If the target group is not found, the copy is created at the root (parent 0).
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				Integer groupId = queryOne(conn, "select pk_id from " + db + ".allset where name = ? and level = 0 and project_id = ?", INT, targetGroup, projectId);
				String desc = queryOne(conn, "select description from " + db + ".allset where table_name = ? and project_id = ?", STR, sourceTable, projectId);
				Allcase ac = insertNode(conn, db, projectId, groupId == null ? 0 : groupId, sourceName, desc, 1, "");
				// The final name needs the new key, so the row is inserted first and renamed
				// afterwards. For example, prefix "Copy_", name "Smoke" and key 57 give
				// "Copy_Smoke_57". A null prefix counts as "".
				String newName = (accessory == null ? "" : accessory) + sourceName + "_" + ac.getPkId();
				update(conn, "update " + db + ".allset set name = ? where pk_id = ?", newName, ac.getPkId());
				String t = ac.getTableName();
				// Copies the source's member rows into the new table t, resetting case_state to 0,
				// then copies its dependency and parameter rows. No tc_depends_refresh rows are
				// written for the copied members.
				copyRows(conn, db + ".allset_set (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,"
						+ "case_state,set_name,flag)", "select project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,"
						+ "description,0,set_name,flag from " + db + ".allset_set where set_name = ? and project_id = ?", cols(12, t), sourceTable, projectId);
				copyRows(conn, db + ".allset_set_dep (project_id,case_name,depend,set_name)", "select project_id,case_name,depend,set_name from " + db
						+ ".allset_set_dep where set_name = ? and project_id = ?", cols(3, t), sourceTable, projectId);
				copyRows(conn, db + ".allset_set_io (project_id,type,name,assign,value,description,state,set_name)", "select project_id,type,name,assign,value,"
						+ "description,state,set_name from " + db + ".allset_set_io where set_name = ? and project_id = ?", cols(7, t), sourceTable, projectId);
				JSONObject ret = nodeJson(ac);
				ret.put("name", newName);
				ret.put("label", newName);
				return ret;
			}
		});
	}

	/** 组(名称)下的集合 */
	public List<Allcase> loadSetByGroup(String groupName, Integer projectId) throws Exception {
		// Matches on the stored parent name, so sets under any group with that name are returned.
		return query(SET_COLS + setDatabase(projectId) + ".allset where group_name = ? and level = 1 and project_id = ? order by tier", SET, groupName, projectId);
	}

	/** 集合是否已被测试周期使用：(集合表名, 项目ID) */
	public boolean isSetBindCycle(String setName, Integer projectId) throws SQLException {
		// A set counts as used if any plan_cycle_set row references its table name.
		return queryInt("select count(*) from " + setDatabase(projectId) + ".plan_cycle_set where set_table_name = ? and project_id = ?", setName, projectId) > 0;
	}

	/**
	 * Skips groups, whose table name is null. It stops at the first set that is used, running one
	 * count query per set until then.
	 */
	public boolean isSetGroupBindCycle(List<Allcase> arr, Integer projectId) throws SQLException {
		for (Allcase ac : arr) {
			if (ac.getTableName() != null && isSetBindCycle(ac.getTableName(), projectId))
				return true;
		}
		return false;
	}

	/** 组(名称)中是否已有该名称的集合：(组名, 集合名, 项目ID) */
	public boolean isSetNameExist(String groupName, String setName, Integer projectId) throws SQLException {
		// Scoped by the parent's stored name, not by parent id.
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allset where group_name = ? and name = ? and level = 1 and project_id = ?",
				groupName, setName, projectId) > 0;
	}

	/**
	 * 集合成员（含其用例的层级、父组，依赖以逗号分隔）；成员用例已不存在时 tier 为 null：(项目ID, 集合表名)
	 */
	public List<Allcase> querySetDependCase(final Integer projectId, final String setName) throws SQLException {
		// Besides the member fields, the left join adds the referenced case's tier, parent and
		// key. When the case is missing, tier is null, and getInt on the SQL NULLs gives 0 for
		// parentId and pkId.
		final String db = setDatabase(projectId);
		return execute(new Work<List<Allcase>>() {
			public List<Allcase> run(Connection conn) throws SQLException {
				List<Allcase> list = query(conn, "select s.case_name,s.case_clazz,s.table_name,s.description,s.case_state,a.tier,a.parent_id,a.pk_id from " + db
						+ ".allset_set s left join " + db + ".allcase a on a.table_name = s.table_name and a.project_id = s.project_id"
						+ " where s.set_name = ? and s.project_id = ? order by s.flag", new RowMapper<Allcase>() {
					public Allcase map(ResultSet r) throws SQLException {
						Allcase ac = new Allcase();
						// caseName receives the member name and name receives the member's class.
						ac.setCaseName(r.getString(1));
						ac.setName(r.getString(2));
						ac.setTableName(r.getString(3));
						ac.setDescription(r.getString(4));
						ac.setRunState(r.getInt(5));
						ac.setTier(r.getString(6));
						ac.setParentId(r.getInt(7));
						ac.setPkId(r.getInt(8));
						return ac;
					}
				}, setName, projectId);
				// Runs one extra query per member. Its dependencies are joined with commas, such
				// as "A,B", and a member with none gets "".
				for (Allcase ac : list) {
					StringBuilder sb = new StringBuilder();
					for (String d : query(conn, "select depend from " + db + ".allset_set_dep where set_name = ? and case_name = ? and project_id = ?", STR,
							setName, ac.getCaseName(), projectId))
						sb.append(sb.length() == 0 ? "" : ",").append(d);
					ac.setCaseDepends(sb.toString());
				}
				return list;
			}
		});
	}

	/** 成员的刷新状态 {集合表名+成员名: update_mode}：(集合表名, 项目ID) */
	public Map<String, Integer> getSetRefleshState(String setName, Integer projectId) throws SQLException {
		// Each key is the set table name joined directly to the member name: "Set42" and "Login"
		// give "Set42Login". Only rows with update_mode above 0 are included.
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (String[] r : query("select target_obj,depend_name,update_mode from " + setDatabase(projectId)
				+ ".tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ? and update_mode > 0", ROW, setName, projectId, SET_OBJ_TYPE)) {
			map.put(r[0] + r[1], Integer.valueOf(r[2]));
		}
		return map;
	}

	/** 需求指引方案：在组(group，没有则新建)下建集合(name)并加入选中的用例(detail [{caseId}]) */
	public void createReqGuid(final JSONObject jobject) throws SQLException {
		final int projectId = jobject.getInt("projectId");
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				String group = jobject.getString("group");
				// Finds a group with this name anywhere in the tree. If none exists, it creates
				// one at the root.
				Integer groupId = queryOne(conn, "select pk_id from " + db + ".allset where name = ? and level = 0 and project_id = ?", INT, group, projectId);
				if (groupId == null)
					groupId = insertNode(conn, db, projectId, 0, group, "", 0, "").getPkId();
				Allcase set = insertNode(conn, db, projectId, groupId, jobject.getString("name"), jobject.optString("desc", ""), 1,
						jobject.optString("version", ""));
				if (jobject.get("detail") != null) {
					JSONArray detail = JSONArray.fromObject(jobject.get("detail"));
					for (int i = 0; i < detail.size(); i++) {
						// caseId is parsed as an integer, so a non-numeric value throws. Ids with
						// no matching case are skipped without error.
						String[] c = queryOne(conn, "select name,table_name,description from " + db + ".allcase where pk_id = ? and project_id = ?", ROW,
								Integer.valueOf(detail.getJSONObject(i).getString("caseId")), projectId);
						if (c != null)
							insertMember(conn, db, projectId, set.getTableName(), uniqueCaseName(conn, db, set.getTableName(), c[0], projectId), c[0], 0, c[1], c[2]);
					}
				}
				return 1;
			}
		});
	}

	/** 成员依赖：(成员名, 依赖的成员名, 集合表名, 项目ID) */
	public void addCaseDepend(String caseName, String depend, String setName, Integer projectId) throws SQLException {
		// The count check stops an identical dependency row from being inserted twice. The check
		// and the insert run as separate calls, not inside one Work.
		String db = setDatabase(projectId);
		if (queryInt("select count(*) from " + db + ".allset_set_dep where set_name = ? and case_name = ? and depend = ? and project_id = ?", setName, caseName,
				depend, projectId) == 0)
			update("insert into " + db + ".allset_set_dep (project_id,case_name,depend,set_name) values (?,?,?,?)", projectId, caseName, depend, setName);
	}

	/** 集合的成员 {成员名, 成员表名}：(集合表名, 项目ID) */
	public List<String[]> loadDependCom(String setName, Integer projectId) throws SQLException {
		// Returns each member as {member name, referenced table} in flag order.
		return query("select case_name,table_name from " + setDatabase(projectId) + ".allset_set where set_name = ? and project_id = ? order by flag", ROW,
				setName, projectId);
	}

	/** 用例(表名)某类参数的名称：(用例表名, 类型, 项目ID) */
	public List<String> queryCaseArgIo(String table, int category, Integer projectId) throws SQLException {
		// In allcase_set_io, a case's parameters are keyed by the case's table name, which is
		// stored in set_name.
		return query("select distinct name from " + setDatabase(projectId) + ".allcase_set_io where set_name = ? and type = ? and project_id = ? order by name",
				STR, table, category, projectId);
	}

	/** 集合中已赋给成员(caseName)的参数名（赋值形如 成员名.参数名）：(成员名, 集合表名, 类型, 项目ID) */
	public List<String> queryExistCaseArgIo(String caseName, String setName, int type, Integer projectId) throws SQLException {
		// Strips the "member." prefix: for member "Login", the assign "Login.user" gives "user".
		List<String> list = new ArrayList<String>();
		for (String assign : query("select assign from " + setDatabase(projectId) + ".allset_set_io where set_name = ? and type = ? and assign like ? and project_id = ?",
				STR, setName, type, caseName + ".%", projectId)) {
			list.add(assign.substring(caseName.length() + 1));
		}
		return list;
	}

	/** 所有组名 */
	public Vector<String> getAllGroupName(Connection conn, Integer projectId) throws Exception {
		// Runs on the caller's connection, returning every level 0 name in tier order as a Vector.
		return new Vector<String>(query(conn, "select name from " + setDatabase(projectId) + ".allset where level = 0 and project_id = ? order by tier", STR,
				projectId));
	}

	/** 在组(set.getGroup())下新增集合 set（表名为 set.getTableName()） */
	public void addLeaf(TestSet set, Connection conn, Integer projectId) throws Exception {
		// The group is matched by name and created at the root when absent. It runs on the
		// caller's connection without its own Work.
		String db = setDatabase(projectId);
		Integer groupId = queryOne(conn, "select pk_id from " + db + ".allset where name = ? and level = 0 and project_id = ?", INT, set.getGroup(), projectId);
		if (groupId == null)
			groupId = insertNode(conn, db, projectId, 0, set.getGroup(), "", 0, "").getPkId();
		Allcase ac = insertNode(conn, db, projectId, groupId, set.getName(), set.getDescription(), 1, set.getVersion());
		// A table name on the TestSet replaces the generated "Set"+key value. Members and
		// parameters keyed by that name then belong to this set.
		if (!StringUtil.checkIsNull(set.getTableName()))
			update(conn, "update " + db + ".allset set table_name = ? where pk_id = ?", set.getTableName(), ac.getPkId());
	}

	/** 把用例 tcase 加入集合 set */
	public void addCaseToSet(TestSet tcase, TestSet set, Connection conn, Integer projectId) throws Exception {
		// The member's type comes from tcase.getType(), and its name is the case name made unique
		// within the set.
		String db = setDatabase(projectId);
		insertMember(conn, db, projectId, set.getTableName(), uniqueCaseName(conn, db, set.getTableName(), tcase.getName(), projectId), tcase.getName(),
				tcase.getType(), tcase.getTableName(), tcase.getDescription());
	}

	/** 把用例 tcase 的参数提交为集合 set 的参数（赋值为 成员名.参数名） */
	public void commitCaseArgToSet(TestSet tcase, TestSet set, Connection conn, Integer projectId) throws Exception {
		String db = setDatabase(projectId);
		// Copies each of the case's parameters into the set, assigned as "member.param": case
		// "Login" with parameter "user" gives assign "Login.user". This is the form
		// queryExistCaseArgIo and deleteMembers look for.
		for (String[] io : query(conn, "select type,name,value,description from " + db + ".allcase_set_io where set_name = ? and project_id = ?", ROW,
				tcase.getTableName(), projectId))
			update(conn, "insert into " + db + ".allset_set_io (project_id,type,name,assign,value,description,state,set_name) values (?,?,?,?,?,?,0,?)", projectId,
					Integer.valueOf(io[0]), io[1], tcase.getName() + "." + io[1], io[2], io[3], set.getTableName());
	}

	/** 父节点下的组与集合，qstr 为名称过滤：(父ID, 项目ID, 名称) */
	public List<Allcase> loadSetByParentId(Integer parentId, Integer projectId, String qstr) throws Exception {
		// A null qstr becomes "", and the pattern "%%" then matches every non-null name.
		return query(SET_COLS + setDatabase(projectId) + ".allset where parent_id = ? and project_id = ? and name like ? order by tier", SET, parentId, projectId,
				"%" + (qstr == null ? "" : qstr) + "%");
	}

	/** 同一父节点下是否已有同名节点（原名 oldName 的自身除外）：(父ID, 项目ID, 名称, 原名称) */
	public boolean isSetNameExist(Integer parentId, Integer projectId, String name, String oldName) {
		try {
			// An unchanged name is never a conflict, so the query is skipped.
			if (name != null && name.equals(oldName))
				return false;
			return queryInt("select count(*) from " + setDatabase(projectId) + ".allset where parent_id = ? and name = ? and project_id = ?", parentId, name,
					projectId) > 0;
		} catch (SQLException e) {
			log.error(e.getMessage());
			// If the count query fails, the name is reported as taken.
			return true;
		}
	}

	/** 节点及其下所有组与集合：(节点ID, 项目ID) */
	public List<Allcase> getChildGroupAndSet(Integer pkId, Integer projectId) throws SQLException {
		String db = setDatabase(projectId);
		// A node that does not exist gives an empty list.
		String tier = queryOne("select tier from " + db + ".allset where pk_id = ? and project_id = ?", STR, pkId, projectId);
		if (tier == null)
			return new ArrayList<Allcase>();
		// Rows whose tier starts with the node's tier are the node and its descendants. Sorting
		// descending puts deeper rows first, so with tiers 01, 0101 and 010102 the order is
		// 010102, 0101, 01, which is the order in which removeGroup deletes them.
		return query(SET_COLS + db + ".allset where tier like ? and project_id = ? order by tier desc", SET, tier + "%", projectId);
	}
}
