/*
 * Stores and reads a project's scene designs and the test cases generated from them: scenes, their
 * components and dependencies, typed parameters with data-pool bindings, manual steps, and
 * generated case rows with their copied sets and parameters. Every method gets the project's
 * database name from setDatabase and prefixes each table with it. Multi-statement operations run
 * inside execute, with a Work whose statements all use the one Connection handed to run. Case
 * generation starts with generateCaseGroup, which finds or builds the group path. createHandCase,
 * createAutoCase and createAutoCaseFromExcel then pass into saveCases, which inserts new cases by
 * copying the scene's components or updates existing ones, and then writes the per-case
 * parameters. getComIds, getComField and getCaseData share one column order, so a grid of
 * component data lines up with its field headers.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 场景设计：场景(tc_req_scene)、场景组件(tc_scene_set/_dep)、场景参数(tc_scene_set_io，type 2 检查点、5 手工数据)、
 * 手工步骤(manualscene)，以及由场景生成用例(allcase、allcase_set、allcase_set_dep、allcase_set_io)
 */
public class TcSceneDAO extends CommanDAO implements ITcSceneDAO {
	Logger log = Logger.getLogger(TcSceneDAO.class);

	/** 用例参数中的组件数据类型 */
	private static final int AUTO_DATA = 4;

	/**
	 * Maps a row with columns type, name, assign, value, description, fk_dp_id and cols_name into
	 * an Argument; description fills both desc and description. getIOArg supplies the two
	 * data-pool columns from a join, and getHandIOArg selects them as null so the same mapper can
	 * be reused.
	 */
	private static final RowMapper<Argument> ARG = new RowMapper<Argument>() {
		public Argument map(ResultSet r) throws SQLException {
			Argument arg = new Argument(r.getInt("type"), r.getString("name"));
			arg.setAssign(r.getString("assign"));
			arg.setValue(r.getString("value"));
			arg.setDesc(r.getString("description"));
			arg.setDescription(r.getString("description"));
			arg.setDataPortId(r.getString("fk_dp_id"));
			arg.setDataportValue(r.getString("cols_name"));
			return arg;
		}
	};

	/** 删除场景及其组件、参数、步骤，并解除用例与场景的关联 */
	public boolean deleteScene(final int projectId, final int[] sceneIds) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// Per scene, child rows (dependencies, parameters, components, manual steps) are
				// deleted before the scene row itself. Scene data-pool bindings (type 1) are
				// removed, while generated cases are only detached by nulling fk_scene_id, so they
				// outlive the scene.
				for (int id : sceneIds) {
					for (String t : new String[] { "tc_scene_set_dep", "tc_scene_set_io", "tc_scene_set", "manualscene" }) {
						update(conn, "delete from " + db + "." + t + " where project_id = ? and fk_scene_id = ?", projectId, id);
					}
					update(conn, "delete from " + db + ".tc_dp_req_relation where project_id = ? and fk_id = ? and type = 1", projectId, id);
					update(conn, "update " + db + ".allcase set fk_scene_id = null where project_id = ? and fk_scene_id = ?", projectId, id);
					update(conn, "delete from " + db + ".tc_req_scene where project_id = ? and pk_id = ?", projectId, id);
				}
				return sceneIds.length;
			}
		});
		return true;
	}

	/** 项目中除 comName 外的所有组件（叶子） */
	public List<ComponentBean> getAllComponent(String comName, Integer projectId) throws SQLException {
		// level = 1 limits the result to leaf components; a null comName is replaced by "" because
		// modulename <> NULL is never true in SQL and would return no rows.
		return query("select * from " + setDatabase(projectId) + ".component where project_id = ? and level = 1 and modulename <> ? order by tier",
				new RowMapper<ComponentBean>() {
					public ComponentBean map(ResultSet r) throws SQLException {
						return getComponentBean(r);
					}
				}, projectId, comName == null ? "" : comName);
	}

	/** 需求下的场景 {id, label, desc, rbt, complexity, master, fileName, auditingState} */
	@SuppressWarnings("unchecked")
	public List<JSONObject> queryReqSceneByReqId(int projectId, int reqId, String path) throws SQLException {
		JSONArray arr = new JSONArray();
		// Each column is renamed to the key the caller expects; the JSONArray is returned through
		// a double cast because net.sf.json's JSONArray implements List.
		for (JSONObject j : query("select pk_id,scene_name,scene_desc,scene_rbt,scene_complexity,master,file_name,auditing_state from "
				+ setDatabase(projectId) + ".tc_req_scene where project_id = ? and fk_req_id = ? order by pk_id", JSON, projectId, reqId)) {
			JSONObject o = new JSONObject();
			o.put("id", j.get("pk_id"));
			o.put("label", j.get("scene_name"));
			o.put("desc", j.get("scene_desc"));
			o.put("rbt", j.get("scene_rbt"));
			o.put("complexity", j.get("scene_complexity"));
			o.put("master", j.get("master"));
			o.put("fileName", j.get("file_name"));
			o.put("auditingState", j.get("auditing_state"));
			arr.add(o);
		}
		return (List<JSONObject>) (Object) arr;
	}

	/**
	 * 新增场景参数（同一次的参数类型相同）；oldName 不为空时先删除该类型的旧参数。
	 * 输入、输出参数(type 0/1)名称已存在时返回 true（不写入），成功返回 false
	 */
	public boolean addIOArg(final List<Argument> args, final int projectId, final int sceneId, final String oldName) throws SQLException {
		// A null or empty list returns false, the same value as success, without touching the
		// database.
		if (args == null || args.isEmpty())
			return false;
		final String db = setDatabase(projectId);
		// The type of the first argument is used for the duplicate check and the delete, so every
		// argument in one call is expected to share it.
		final int type = args.get(0).getType();
		return execute(new Work<Boolean>() {
			public Boolean run(Connection conn) throws SQLException {
				// Only input and output parameters (type 0/1) are checked for duplicates. An
				// argument named like oldName is skipped because its old row is about to be
				// replaced; e.g. oldName "amt" with args [amt] passes, while oldName "x" with an
				// existing "amt" returns true before anything is deleted or inserted.
				if (type == 0 || type == 1) {
					for (Argument arg : args) {
						if (!arg.getName().equals(oldName) && queryInt(conn, "select count(*) from " + db
								+ ".tc_scene_set_io where project_id=? and fk_scene_id=? and type=? and name=?", projectId, sceneId, type, arg.getName()) > 0)
							return true;
					}
				}
				// Deleting the old row of the same type before inserting makes an edit replace the
				// parameter instead of adding a second one.
				if (!StringUtil.checkIsNull(oldName)) {
					update(conn, "delete from " + db + ".tc_scene_set_io where project_id=? and fk_scene_id=? and type=? and name=?", projectId, sceneId, type, oldName);
				}
				insertIO(conn, db, projectId, sceneId, args);
				return false;
			}
		});
	}

	/**
	 * Null assign and value are stored as "", the value goes through String.valueOf, and the
	 * description falls back from desc to description.
	 */
	private void insertIO(Connection conn, String db, int projectId, int sceneId, List<Argument> args) throws SQLException {
		for (Argument arg : args) {
			update(conn, "insert into " + db + ".tc_scene_set_io (project_id,fk_scene_id,type,name,assign,value,description) values (?,?,?,?,?,?,?)",
					projectId, sceneId, arg.getType(), arg.getName(), arg.getAssign() == null ? "" : arg.getAssign(),
					arg.getValue() == null ? "" : String.valueOf(arg.getValue()), arg.getDesc() == null ? arg.getDescription() : arg.getDesc());
		}
	}

	/** 场景手工步骤 */
	public List<ManualCase> queryManualScene(int sceneId, int projectId) throws SQLException {
		// Steps come back in seq order and are read by column position, so the select list order
		// must match the setter calls.
		return query("select seq,name,expected_result,description from " + setDatabase(projectId)
				+ ".manualscene where fk_scene_id = ? and project_id = ? order by seq", new RowMapper<ManualCase>() {
			public ManualCase map(ResultSet r) throws SQLException {
				ManualCase mc = new ManualCase();
				mc.setSequence(r.getInt(1));
				mc.setStep(r.getString(2));
				mc.setExpectedResult(r.getString(3));
				mc.setDescription(r.getString(4));
				return mc;
			}
		}, sceneId, projectId);
	}

	/** 场景参数（含绑定的数据池列）：(项目ID, 场景ID, 参数类型) */
	public List<Argument> getIOArg(int projectId, int sceneId, int type) throws SQLException {
		String db = setDatabase(projectId);
		// The left join keeps parameters without a binding, giving null fk_dp_id and cols_name. A
		// binding matches on scene id, parameter name and type 1, the same type deleteScene and
		// removeIOArg clear.
		List<Argument> list = query("select io.type,io.name,io.assign,io.value,io.description,r.fk_dp_id,r.cols_name from " + db + ".tc_scene_set_io io left join "
				+ db + ".tc_dp_req_relation r on r.project_id = io.project_id and r.fk_id = io.fk_scene_id and r.para_name = io.name and r.type = 1"
				+ " where io.project_id = ? and io.fk_scene_id = ? and io.type = ? order by io.name", ARG, projectId, sceneId, type);
		// Only input parameters (type 0) pass through mergeInputArgs; other types are returned as
		// queried, sorted by name.
		return type == 0 ? mergeInputArgs(list) : list;
	}

	/** 保存手工数据参数；dpMap 的值为参数名，其数据池绑定改为新参数名 */
	public boolean addHandIOArg(final List<Argument> args, final int projectId, final int sceneId, final Map<String, String> dpMap)
			throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// New rows are inserted first, then existing bindings are re-pointed. The key is
				// matched against para_name concatenated with cols_name: a binding ("acct", "NO")
				// has key "acctNO", and the entry "acctNO" -> "account" renames its para_name to
				// "account".
				insertIO(conn, db, projectId, sceneId, args);
				if (dpMap != null) {
					for (Map.Entry<String, String> e : dpMap.entrySet()) {
						// 键为 旧参数名+数据池列名
						update(conn, "update " + db + ".tc_dp_req_relation set para_name = ? where project_id = ? and fk_id = ? and type = 1"
								+ " and concat(para_name, cols_name) = ?", e.getValue(), projectId, sceneId, e.getKey());
					}
				}
				return args.size();
			}
		});
		return true;
	}

	/** 手工数据参数（不含数据池信息） */
	public List<Argument> getHandIOArg(int projectId, int sceneId, int type) throws SQLException {
		// Constant nulls stand in for the two binding columns, so ARG maps these rows as Arguments
		// with no data-pool link.
		return query("select type,name,assign,value,description,null fk_dp_id,null cols_name from " + setDatabase(projectId)
				+ ".tc_scene_set_io where project_id = ? and fk_scene_id = ? and type = ? order by name", ARG, projectId, sceneId, type);
	}

	/**
	 * 场景生成用例所在的用例组：需求各级名称加场景名称组成的组路径，缺少的组逐级建立，返回最末一级
	 */
	public Allcase generateCaseGroup(final int projectId, final String createUser, final int sceneId) throws Exception {
		final String db = setDatabase(projectId);
		return execute(new Work<Allcase>() {
			public Allcase run(Connection conn) throws SQLException {
				// ROW yields the columns as strings; a missing scene raises SQLException, so
				// nothing is created for it. A null requirement id becomes 0.
				String[] scene = queryOne(conn, "select fk_req_id,scene_name from " + db + ".tc_req_scene where pk_id = ? and project_id = ?", ROW,
						sceneId, projectId);
				if (scene == null)
					throw new SQLException("scene not found: " + sceneId);
				List<String> names = new ArrayList<String>();
				int reqId = scene[0] == null ? 0 : Integer.parseInt(scene[0]);
				String tier = queryOne(conn, "select tier from " + db + ".requirement where rqid = ? and project_id = ?", STR, reqId, projectId);
				if (tier != null) {
					// A requirement tier holds three characters per level, so its prefixes name
					// its ancestors: tier "001002005" yields prefixes "001", "001002" and
					// "001002005", that is, root to the requirement itself. Prefixes with no row
					// are skipped.
					for (int i = 3; i <= tier.length(); i += 3) {
						String n = queryOne(conn, "select name from " + db + ".requirement where project_id = ? and tier = ?", STR, projectId,
								tier.substring(0, i));
						if (n != null)
							names.add(n);
					}
				}
				// The scene name is the last path element, so the returned group is the one
				// directly holding the scene's cases.
				names.add(scene[1]);
				// The walk starts at the virtual root, pkId 0 with an empty tier, which is why the
				// first lookup uses parent_id 0.
				Allcase group = new Allcase();
				group.setPkId(0);
				group.setTier("");
				for (String name : names) {
					// A group (level 0) is reused when one with the same name exists under the
					// current parent; otherwise a new one is inserted with a fresh key from
					// increaseTranIndex and a tier from getPlanTier under the parent's tier.
					String[] row = queryOne(conn, "select pk_id,tier from " + db + ".allcase where parent_id = ? and level = 0 and name = ? and project_id = ?",
							ROW, group.getPkId(), name, projectId);
					if (row == null) {
						int pk = FlexDAOFactory.getInstance().getSystemDAO().increaseTranIndex("allcase", projectId, conn);
						String newTier = getPlanTier("allcase", group.getTier(), conn, projectId);
						update(conn, "insert into " + db + ".allcase (pk_id,project_id,rqid,group_name,name,auditing_state,created_user,created_date,parent_id,level,tier)"
								+ " values (?,?,?,?,?,0,?,?,?,0,?)", pk, projectId, reqId, name, name, createUser, StringUtil.getNow(),
								group.getPkId(), newTier);
						row = new String[] { String.valueOf(pk), newTier };
					}
					// parentId is set before pkId is overwritten, so afterwards it holds the
					// second-to-last group's id, or 0 when the path has one element.
					group.setParentId(group.getPkId());
					group.setPkId(Integer.valueOf(row[0]));
					group.setTier(row[1]);
					group.setName(name);
				}
				group.setSceneId(sceneId);
				group.setProjectId(projectId);
				return group;
			}
		});
	}

	/** 新用例（未在库中的）写入 allcase，并从场景复制组件、依赖和参数定义 */
	private void insertCase(Connection conn, String db, int projectId, int sceneId, Allcase ac, String createUser) throws SQLException {
		// The new tier is planned under the parent's tier, which is the case's tier minus its last
		// three characters: "001002003" gives "001002", and a tier shorter than three characters
		// gives "".
		String tier = getPlanTier("allcase", ac.getTier().length() >= 3 ? ac.getTier().substring(0, ac.getTier().length() - 3) : "", conn, projectId);
		// The parent group's rqid and name fill rqid and group_name; with no parent row they
		// become 0 and "". level 1 marks the row as a case rather than a group.
		String[] parent = queryOne(conn, "select rqid,name from " + db + ".allcase where pk_id = ? and project_id = ?", ROW, ac.getParentId(), projectId);
		update(conn, "insert into " + db + ".allcase (pk_id,fk_scene_id,project_id,rqid,group_name,name,table_name,auditing_state,created_user,created_date,parent_id,level,tier)"
				+ " values (?,?,?,?,?,?,?,0,?,?,?,1,?)", ac.getPkId(), sceneId, projectId, parent == null || parent[0] == null ? 0 : Integer.parseInt(parent[0]),
				parent == null ? "" : parent[1], ac.getName(), ac.getTableName(), createUser, StringUtil.getNow(), ac.getParentId(), tier);
		String t = ac.getTableName();
		// Scene components become case sets in wl_action order; a component with no matching row
		// gets the class name 'nousing'. The case's table name is passed with each of the three
		// copies.
		copyRows(conn, db + ".allcase_set (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,set_name,fk_com_id)",
				"select t.project_id,t.case_name,case when c.modulename is null then 'nousing' else c.modulename end,t.case_type,t.case_role,'',t.case_name,t.wl_action,'','',0,"
						+ "t.case_name,t.fk_com_id from " + db + ".tc_scene_set t left join " + db + ".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id"
						+ " where t.fk_scene_id = ? and t.project_id = ? order by t.wl_action", cols(6, t, 11, t), sceneId, projectId);
		copyRows(conn, db + ".allcase_set_dep (project_id,case_name,depend,set_name)", "select project_id,case_name,depend,depend from " + db
				+ ".tc_scene_set_dep where fk_scene_id = ? and project_id = ?", cols(3, t), sceneId, projectId);
		// Types 4 (component data) and 5 (manual data) are left out because those values are
		// written per case by insertCaseArgs; only the scene-level parameter definitions are
		// copied.
		copyRows(conn, db + ".allcase_set_io (project_id,type,name,assign,value,description,state,set_name,sequence)", "select project_id,type,name,assign,value,"
				+ "description,0,name,0 from " + db + ".tc_scene_set_io where fk_scene_id = ? and project_id = ? and type <> 4 and type <> 5", cols(7, t), sceneId,
				projectId);
	}

	/**
	 * A null list is a no-op. Unlike insertIO, assign is written as given; only value and desc
	 * default to "". set_name and sequence come from each argument, so each one already names the
	 * case table it belongs to.
	 */
	private void insertCaseArgs(Connection conn, String db, int projectId, List<Argument> args) throws SQLException {
		if (args == null)
			return;
		for (Argument arg : args) {
			update(conn, "insert into " + db + ".allcase_set_io (project_id,type,name,assign,value,description,state,set_name,sequence) values (?,?,?,?,?,?,0,?,?)",
					projectId, arg.getType(), arg.getName(), arg.getAssign(), arg.getValue() == null ? "" : String.valueOf(arg.getValue()),
					arg.getDesc() == null ? "" : arg.getDesc(), arg.getSetName(), arg.getSequence());
		}
	}

	/** 删除场景生成的用例（caseMap 中余下的） */
	private void deleteCases(Connection conn, String db, int projectId, Map<Integer, String[]> caseMap) throws SQLException {
		// Each map value is {name, table_name}, the shape built by getCaseTableNameSceneId. Rows
		// keyed by the table name are removed from the three set tables and from manualcase before
		// the case row itself.
		for (Map.Entry<Integer, String[]> e : caseMap.entrySet()) {
			String table = e.getValue()[1];
			for (String t : new String[] { "allcase_set", "allcase_set_dep", "allcase_set_io" }) {
				update(conn, "delete from " + db + "." + t + " where project_id = ? and set_name = ?", projectId, table);
			}
			update(conn, "delete from " + db + ".manualcase where project_id = ? and table_name = ?", projectId, table);
			update(conn, "delete from " + db + ".allcase where project_id = ? and pk_id = ?", projectId, e.getKey());
		}
	}

	/** 保存手工数据生成的用例；参数为 (用例, 参数, 需删除的旧用例, 路径, 创建人, 项目ID) */
	public void createHandCase(List<Allcase> cases, List<Argument> ioArgs, Map<Integer, String[]> caseMap, String path, String createUser,
			int projectId) throws SQLException {
		// Manual data is stored as type 5, and leftover old cases are always deleted.
		saveCases(cases, ioArgs, caseMap, createUser, projectId, 5, true);
	}

	private void saveCases(final List<Allcase> cases, final List<Argument> args, final Map<Integer, String[]> caseMap, final String createUser,
			final int projectId, final int argType, final boolean removeOld) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// A case whose pk_id is absent is inserted, with its parts copied from the scene
				// in its own sceneId. An existing case is renamed, and its parameters of argType
				// are cleared so the following insert replaces them instead of duplicating.
				for (Allcase ac : cases) {
					if (queryInt(conn, "select count(*) from " + db + ".allcase where pk_id = ? and project_id = ?", ac.getPkId(), projectId) == 0) {
						insertCase(conn, db, projectId, ac.getSceneId(), ac, createUser);
					} else {
						update(conn, "update " + db + ".allcase set name = ? where pk_id = ? and project_id = ?", ac.getName(), ac.getPkId(), projectId);
						update(conn, "delete from " + db + ".allcase_set_io where project_id = ? and set_name = ? and type = ?", projectId,
								ac.getTableName(), argType);
					}
				}
				// The whole argument list is inserted once after the loop, not once per case; each
				// argument's set_name routes it to its case.
				insertCaseArgs(conn, db, projectId, args);
				// Every entry left in caseMap is deleted, so a case that should survive must not
				// appear in it.
				if (removeOld && caseMap != null)
					deleteCases(conn, db, projectId, caseMap);
				return cases.size();
			}
		});
	}

	/** 删除场景某类参数：(场景ID, 项目ID, 类型) */
	public void removeIOArg(int sceneId, int projectId, int type) throws SQLException {
		// Removes every parameter of one type from the scene, without touching data-pool bindings.
		update("delete from " + setDatabase(projectId) + ".tc_scene_set_io where fk_scene_id = ? and project_id = ? and type = ?", sceneId, projectId, type);
	}

	/** 删除场景中的指定参数及其数据池绑定：(参数, 项目ID, 场景ID) */
	public void removeIOArg(final List<Argument> ids, final int projectId, final int sceneId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Argument arg : ids) {
					// Type 3 parameters are matched by name and assign together, so same-named
					// rows with another assign remain. Other types are matched by name alone.
					if (arg.getType() == 3)
						update(conn, "delete from " + db + ".tc_scene_set_io where fk_scene_id = ? and project_id = ? and type = 3 and name = ? and assign = ?", sceneId,
								projectId, arg.getName(), arg.getAssign());
					else
						update(conn, "delete from " + db + ".tc_scene_set_io where fk_scene_id = ? and project_id = ? and type = ? and name = ?", sceneId,
								projectId, arg.getType(), arg.getName());
					// The scene binding is removed by parameter name whatever the parameter's
					// type.
					update(conn, "delete from " + db + ".tc_dp_req_relation where fk_id = ? and project_id = ? and type = 1 and para_name = ?", sceneId,
							projectId, arg.getName());
				}
				return ids.size();
			}
		});
	}

	/**
	 * 组件(comId)中尚未在场景里赋给该组件(caseName)的字段 {字段名, 默认值, 只读标记, 描述, 主键}：(组件ID, 场景ID, 类型, 项目ID, 组件名)
	 */
	public List<String[]> queryDependComData(final int comId, final int sceneId, final int type, final int projectId, final String caseName)
			throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<List<String[]>>() {
			public List<String[]> run(Connection conn) throws SQLException {
				List<String> exist = new ArrayList<String>();
				// The pattern caseName + ".%" finds values already assigned to this component
				// instance, and the text after the last '.' is the field name: "login.user" gives
				// "user".
				for (String assign : query(conn, "select assign from " + db + ".tc_scene_set_io where type = ? and fk_scene_id = ? and project_id = ? and assign like ?",
						STR, type, sceneId, projectId, caseName + ".%"))
					exist.add(assign.substring(assign.lastIndexOf('.') + 1));
				List<String[]> fields = getScriptData(comId, projectId, conn);
				// Fields from getScriptData whose first element, the field name, is already
				// assigned are removed, so only unassigned fields are returned.
				for (java.util.Iterator<String[]> it = fields.iterator(); it.hasNext();)
					if (exist.contains(it.next()[0]))
						it.remove();
				return fields;
			}
		});
	}

	/** 场景中所有参数 {名称: 值}：(场景ID, 项目ID) */
	public Map<String, String> getAllParamsFromSceneDefine(int sceneId, int projectId) throws SQLException {
		// Insertion order is kept, but the query has no order by; if a name occurs under several
		// types, the last row read wins.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String[] r : query("select name,value from " + setDatabase(projectId) + ".tc_scene_set_io where project_id = ? and fk_scene_id = ?", ROW,
				projectId, sceneId)) {
			map.put(r[0], r[1]);
		}
		return map;
	}

	/** 场景中的组件 (name=用例名, caseName=用例名, fkComId) ，按执行顺序 */
	public List<Allcase> getComIds(int sceneId, int projectId) throws SQLException {
		// name and caseName both receive case_name, ordered by wl_action, the execution order also
		// used by querySceneDependCom and insertCase.
		return query("select case_name,fk_com_id from " + setDatabase(projectId) + ".tc_scene_set where fk_scene_id = ? and project_id = ? order by wl_action",
				new RowMapper<Allcase>() {
					public Allcase map(ResultSet r) throws SQLException {
						Allcase ac = new Allcase();
						ac.setName(r.getString(1));
						ac.setCaseName(r.getString(1));
						ac.setFkComId(r.getInt(2));
						return ac;
					}
				}, sceneId, projectId);
	}

	/** 各组件的字段 {字段名, 默认值}，键为组件ID */
	public Map<Integer, List<String[]>> getComField(final List<Allcase> coms, final int projectId) throws SQLException {
		return execute(new Work<Map<Integer, List<String[]>>>() {
			public Map<Integer, List<String[]>> run(Connection conn) throws SQLException {
				Map<Integer, List<String[]>> map = new HashMap<Integer, List<String[]>>();
				for (Allcase ac : coms) {
					// Each component id is read once, even if the scene uses that component under
					// several case names; only field name and default value are kept.
					if (!map.containsKey(ac.getFkComId())) {
						List<String[]> fields = new ArrayList<String[]>();
						for (String[] d : getScriptData(ac.getFkComId(), projectId, conn)) {
							fields.add(new String[] { d[0], d[1] });
						}
						map.put(ac.getFkComId(), fields);
					}
				}
				return map;
			}
		});
	}

	/** 保存组件数据生成的用例：(用例, 参数, 旧用例, 路径, 场景ID, 创建人, 项目ID, 是否删除其余旧用例) */
	public void createAutoCase(List<Allcase> cases, List<Argument> autoParam, Map<Integer, String[]> caseMap, String path, Integer sceneId,
			String createUser, int projectId, int removeDb) throws SQLException {
		// Only removeDb == 1 deletes the leftover cases in caseMap; any other value keeps them.
		saveCases(cases, autoParam, caseMap, createUser, projectId, AUTO_DATA, removeDb == 1);
	}

	/** 场景生成的用例 {pk_id: [name, table_name]} */
	public Map<Integer, String[]> getCaseTableNameSceneId(int sceneId, int projectId) throws SQLException {
		Map<Integer, String[]> map = new LinkedHashMap<Integer, String[]>();
		// The map follows query order, which has no order by; each value is {name, table_name},
		// the shape deleteCases reads.
		for (String[] r : query("select pk_id,name,table_name from " + setDatabase(projectId) + ".allcase where fk_scene_id = ? and project_id = ? and level = 1",
				ROW, sceneId, projectId)) {
			map.put(Integer.valueOf(r[0]), new String[] { r[1], r[2] });
		}
		return map;
	}

	/**
	 * Shared suffix for reading a scene's cases (level 1, not groups) in pk_id order; CASE reads
	 * its three columns by position.
	 */
	private static final String CASES_OF_SCENE = ".allcase where fk_scene_id = ? and project_id = ? and level = 1 order by pk_id";

	private static final RowMapper<Allcase> CASE = new RowMapper<Allcase>() {
		public Allcase map(ResultSet r) throws SQLException {
			Allcase ac = new Allcase();
			ac.setPkId(r.getInt(1));
			ac.setName(r.getString(2));
			ac.setTableName(r.getString(3));
			return ac;
		}
	};

	public List<Allcase> getCaseBySceneId(int sceneId, int projectId) throws SQLException {
		return query("select pk_id,name,table_name from " + setDatabase(projectId) + CASES_OF_SCENE, CASE, sceneId, projectId);
	}

	/** 用例的组件数据行 {case_id, case_pk_id, v0..vn}，列顺序同 getComIds/getComField */
	public List<JSONObject> getCaseData(final List<Allcase> caseInfo, final List<Allcase> comIds, final Map<Integer, List<String[]>> comFieldNames,
			final Integer projectId) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<List<JSONObject>>() {
			public List<JSONObject> run(Connection conn) throws SQLException {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (Allcase ac : caseInfo) {
					Map<String, String> values = new HashMap<String, String>();
					// Component values are stored as type 4 under the name "caseName.field"; they
					// are loaded per case into a map for lookup.
					for (String[] r : query(conn, "select name,value from " + db + ".allcase_set_io where project_id = ? and set_name = ? and type = ?", ROW,
							projectId, ac.getTableName(), AUTO_DATA)) {
						values.put(r[0], r[1]);
					}
					JSONObject json = new JSONObject();
					json.put("case_id", ac.getName());
					json.put("case_pk_id", ac.getPkId());
					int count = 0;
					if (comIds != null && comFieldNames != null) {
						// Columns are numbered across all components in comIds order. With login
						// (com 7: user, pwd) and pay (com 9: amt), v0 = login.user, v1 = login.pwd
						// and v2 = pay.amt, and a missing value gives "". A component with no
						// field list adds no columns and does not advance the count.
						for (Allcase com : comIds) {
							List<String[]> fields = comFieldNames.get(com.getFkComId());
							if (fields == null)
								continue;
							for (String[] f : fields) {
								String v = values.get(com.getCaseName() + "." + f[0]);
								json.put("v" + count++, v == null ? "" : v);
							}
						}
					}
					list.add(json);
				}
				return list;
			}
		});
	}

	/** 修改场景检查点(type 2)的值：(参数, 场景ID, 项目ID) */
	public void updateCheckPointValue(final List<Argument> ioArgs, final int sceneId, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Argument arg : ioArgs) {
					// Only checkpoints (type 2) are updated, matched by name; a null value is
					// stored as "". Names with no row are ignored.
					update(conn, "update " + db + ".tc_scene_set_io set value = ? where project_id = ? and fk_scene_id = ? and type = 2 and name = ?",
							arg.getValue() == null ? "" : String.valueOf(arg.getValue()), projectId, sceneId, arg.getName());
				}
				return ioArgs.size();
			}
		});
	}

	/**
	 * 把生成用例的手工数据复制为组件数据：键为手工参数名，值为 "组件用例名_字段名"
	 */
	public void copyHandDataToAuto(final Map<String, String> checkPoinMap, final int projectId, final int sceneId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Map.Entry<String, String> e : checkPoinMap.entrySet()) {
					String target = e.getValue();
					// The target is split at its first '_': "pay_amt_x" gives name "pay.amt_x" and
					// assign "pay.null". With no '_', or one at the start, the whole target is
					// used, e.g. "pay" gives name "pay" and assign "pay.null".
					int idx = target.indexOf('_');
					String name = idx > 0 ? target.substring(0, idx) + "." + target.substring(idx + 1) : target;
					String assign = (idx > 0 ? target.substring(0, idx) : target) + ".null";
					// Each generated case holding a manual (type 5) value for the key gets a type
					// 4 row with that value. The earlier delete of the same name makes a repeated
					// copy replace the row instead of adding another.
					for (String[] c : query(conn, "select a.table_name,io.value from " + db + ".allcase a inner join " + db
							+ ".allcase_set_io io on io.project_id = a.project_id and io.set_name = a.table_name and io.type = 5 and io.name = ?"
							+ " where a.fk_scene_id = ? and a.project_id = ?", ROW, e.getKey(), sceneId, projectId)) {
						update(conn, "delete from " + db + ".allcase_set_io where project_id = ? and set_name = ? and type = 4 and name = ?", projectId, c[0], name);
						update(conn, "insert into " + db + ".allcase_set_io (project_id,type,name,assign,value,description,state,set_name,sequence)"
								+ " values (?,4,?,?,?,'',0,?,0)", projectId, name, assign, c[1], c[0]);
					}
				}
				return checkPoinMap.size();
			}
		});
	}

	/** 项目中定义的角色 */
	public List<Role> getAllRoleUsers(Integer projectId) throws SQLException {
		// Only distinct role names are returned, in name order; other Role fields stay unset.
		return query("select distinct name from " + setDatabase(projectId) + ".role order by name", new RowMapper<Role>() {
			public Role map(ResultSet r) throws SQLException {
				Role role = new Role();
				role.setName(r.getString(1));
				return role;
			}
		});
	}

	/** 场景中的组件及其依赖 */
	@SuppressWarnings("unchecked")
	public List<JSONObject> querySceneDependCom(final Integer sceneId, final Integer projectId) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<List<JSONObject>>() {
			public List<JSONObject> run(Connection conn) throws SQLException {
				// The quoted alias keeps the JSON key as fk_com_Id instead of the database's
				// default case. Components with no matching row still appear, with a null
				// modulename.
				JSONArray arr = queryJson(conn, "select t.pk_id,t.case_name,c.modulename,t.fk_com_id \"fk_com_Id\",t.case_role,t.description,t.wl_action from " + db
						+ ".tc_scene_set t left join " + db + ".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id"
						+ " where t.fk_scene_id = ? and t.project_id = ? order by t.wl_action", sceneId, projectId);
				for (Object o : arr) {
					JSONObject j = (JSONObject) o;
					// Dependencies are read once per component and joined with commas: ["a", "b"]
					// gives "a,b", and none gives "".
					List<String> deps = query(conn, "select depend from " + db + ".tc_scene_set_dep where project_id = ? and fk_scene_id = ? and case_name = ?",
							STR, projectId, sceneId, j.getString("case_name"));
					StringBuilder sb = new StringBuilder();
					for (String d : deps)
						sb.append(sb.length() == 0 ? "" : ",").append(d);
					j.put("comDepends", sb.toString());
				}
				return (List<JSONObject>) (Object) arr;
			}
		});
	}

	/** 场景基本信息 */
	public JSONObject querySenceBaseInfo(Integer sceneId, Integer projectId) throws SQLException {
		// Quoted aliases fix the key spelling; a missing scene gives an empty JSONObject rather
		// than null.
		JSONObject json = queryOne("select scene_name \"d_sceneName\",scene_desc \"d_sceneDesc\",scene_rbt \"d_sceneRbt\",scene_complexity \"d_sceneComplexity\","
				+ "auditing_state \"d_auditingState\",precondition \"d_preconDition\",fk_req_id \"d_reqId\" from "
				+ setDatabase(projectId) + ".tc_req_scene where pk_id = ? and project_id = ?", JSON, sceneId, projectId);
		return json == null ? new JSONObject() : json;
	}

	/** 按名称与需求查询场景 {id, label, rbt} */
	public JSONArray querySceneByReq(JSONObject param, int projectId) throws SQLException {
		String db = setDatabase(projectId);
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		StringBuilder sql = new StringBuilder("select rs.pk_id id,rs.scene_name label,rs.scene_rbt rbt from " + db + ".requirement rq, " + db
				+ ".tc_req_scene rs where rq.project_id = rs.project_id and rq.rqid = rs.fk_req_id and rq.project_id = ?");
		// Each filter adds its SQL and its parameters in the same order as the placeholders; the
		// scene name is wrapped in % for a substring match.
		if (param.get("sceneName") != null) {
			sql.append(" and rs.scene_name like ?");
			params.add("%" + param.getString("sceneName") + "%");
		}
		// detail is an array of {id} objects; one placeholder list from marks is appended, and one
		// requirement id is added per element in array order.
		if (param.get("detail") != null) {
			JSONArray detail = JSONArray.fromObject(param.get("detail"));
			sql.append(" and rq.rqid in ").append(marks(detail.size()));
			for (int i = 0; i < detail.size(); i++)
				params.add(detail.getJSONObject(i).getInt("id"));
		}
		return queryJson(sql.toString(), params.toArray());
	}

	/**
	 * 按条件查询用例 {id, label, tableName, sceneId, rbt}：caseName 名称模糊匹配，rbtTotal 最小 RBT，
	 * coverage 0 未关联场景、1 已关联场景，detail 限定场景
	 */
	public List queryCaseByCondition(JSONObject param, int projectId) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		StringBuilder sql = new StringBuilder("select pk_id id,name label,table_name \"tableName\",fk_scene_id \"sceneId\",case_rbt rbt from ")
				.append(setDatabase(projectId)).append(".allcase where project_id = ? and level = 1");
		if (param.get("caseName") != null) {
			sql.append(" and name like ?");
			params.add("%" + param.getString("caseName") + "%");
		}
		// An empty rbtTotal is ignored; otherwise it is parsed with Double.valueOf, and a
		// non-numeric value throws NumberFormatException before any query runs.
		if (param.get("rbtTotal") != null && !"".equals(param.getString("rbtTotal"))) {
			sql.append(" and case_rbt >= ?");
			params.add(Double.valueOf(param.getString("rbtTotal")));
		}
		if (param.get("coverage") != null) {
			// coverage "0" selects cases not linked to a scene; any other value selects linked
			// ones.
			sql.append("0".equals(param.getString("coverage")) ? " and fk_scene_id is null" : " and fk_scene_id is not null");
		}
		if (param.get("detail") != null) {
			JSONArray detail = JSONArray.fromObject(param.get("detail"));
			// An empty detail array adds no scene filter, so it does not restrict the result.
			if (detail.size() > 0) {
				sql.append(" and fk_scene_id in ").append(marks(detail.size()));
				for (int i = 0; i < detail.size(); i++)
					params.add(detail.getJSONObject(i).getInt("id"));
			}
		}
		return queryJson(sql.append(" order by tier").toString(), params.toArray());
	}

	/** 解除用例与场景的关联：caseIds 逗号分隔 */
	public void unbindCaseDao(JSONObject cases) throws SQLException {
		// "5, 8" becomes ids 5 and 8 after trimming; a non-numeric element throws
		// NumberFormatException before the update. The RBT value is reset along with the scene
		// link.
		String[] ids = String.valueOf(cases.get("caseIds")).split(",");
		List<Object> params = new ArrayList<Object>();
		int projectId = cases.getInt("projectId");
		params.add(projectId);
		for (String id : ids)
			params.add(Integer.valueOf(id.trim()));
		update("update " + setDatabase(projectId) + ".allcase set fk_scene_id = null,case_rbt = 0.0 where project_id = ? and pk_id in "
				+ marks(ids.length), params.toArray());
	}

	/** 场景生成用例中某个手工参数的所有取值：(场景ID, 项目ID, 参数名) */
	public List<String> getAllCaseDataByColumnName(int sceneId, int projectId, String paramName) throws SQLException {
		String db = setDatabase(projectId);
		// io.name is matched with no type filter, so same-named parameters of any type are
		// returned, in case pk_id order.
		return query("select io.value from " + db + ".allcase a inner join " + db + ".allcase_set_io io on io.project_id = a.project_id and io.set_name = a.table_name"
				+ " where a.fk_scene_id = ? and a.project_id = ? and io.name = ? order by a.pk_id", STR, sceneId, projectId, paramName);
	}

	/** 从 Excel 导入的组件数据生成用例：(用例, 创建人, 场景ID, 项目ID, 参数) */
	public boolean createAutoCaseFromExcel(List<Allcase> allsCase, String createUser, Integer sceneId, Integer projectId, List<Argument> allParams)
			throws SQLException {
		// Each case is stamped with the scene id first, because insertCase copies components from
		// the scene the case names. With a null caseMap and removeOld false, no existing case is
		// deleted.
		for (Allcase ac : allsCase)
			ac.setSceneId(sceneId);
		saveCases(allsCase, allParams, null, createUser, projectId, AUTO_DATA, false);
		return true;
	}

	/** 场景生成的手工用例数据：每个用例一行 {case_id, case_pk_id, 参数名: 值} */
	public JSONArray getGenerateCaseDataBySceneId(final int sceneId, final int projectId, int argCount) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				JSONArray arr = new JSONArray();
				// One object per case; manual (type 5) parameters become keys in sequence order,
				// with null values shown as "".
				for (Allcase ac : query(conn, "select pk_id,name,table_name from " + db + CASES_OF_SCENE, CASE, sceneId, projectId)) {
					JSONObject json = new JSONObject();
					json.put("case_id", ac.getName());
					json.put("case_pk_id", ac.getPkId());
					for (String[] r : query(conn, "select name,value from " + db + ".allcase_set_io where project_id = ? and set_name = ? and type = 5 order by sequence",
							ROW, projectId, ac.getTableName())) {
						json.put(r[0], r[1] == null ? "" : r[1]);
					}
					arr.add(json);
				}
				return arr;
			}
		});
	}
}
