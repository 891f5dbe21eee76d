package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 测试用例：用例树(allcase：level 0 为组、1 为用例，用例的数据表名 table_name 为 "Set"+序号)、
 * 用例组件(allcase_set)、组件依赖(allcase_set_dep)、参数(allcase_set_io：type 0 输入、1 输出、2 检查点、3 赋值、4 组件数据、5 手工数据)、
 * 手工步骤(manualcase)、自定义属性(allcase.attribute_<列序号>)、常用过滤器(case_filter / case_filter_condition)
 */
public class TestCaseDAO extends CommanDAO implements ITestCaseDAO {
	Logger log = Logger.getLogger(TestCaseDAO.class);

	/** 删除历史中的用例模块 */
	private static final int CASE_MODULE = 4;
	/** tc_depends_refresh 中用例组件的对象类型 */
	private static final int CASE_OBJ_TYPE = 0;
	/** 用例属性的模块类型 */
	private static final int CASE_ATTRIBUTE_MODULE = 4;

	private static final String CASE_COLS = "select pk_id,project_id,fk_scene_id,rqid,group_name,name,table_name,version,description,auditing_state,"
			+ "precondition,created_user,created_date,parent_id,level,tier,run_state,case_rbt,req_impact from ";

	private static final RowMapper<Allcase> CASE = new RowMapper<Allcase>() {
		public Allcase map(ResultSet r) throws SQLException {
			Allcase ac = new Allcase();
			ac.setPkId(r.getInt("pk_id"));
			ac.setProjectId(r.getInt("project_id"));
			ac.setSceneId(r.getInt("fk_scene_id"));
			ac.setRqid(r.getInt("rqid"));
			ac.setGroupName(r.getString("group_name"));
			ac.setName(r.getString("name"));
			ac.setTableName(r.getString("table_name"));
			ac.setVersion(r.getString("version"));
			ac.setDescription(r.getString("description"));
			ac.setAuditingState(r.getString("auditing_state"));
			ac.setPrecondition(r.getString("precondition"));
			ac.setCreateUser(r.getString("created_user"));
			ac.setCreatedUser(r.getString("created_user"));
			ac.setCreatedDate(r.getTimestamp("created_date"));
			ac.setParentId(r.getInt("parent_id"));
			ac.setLevel(r.getInt("level"));
			ac.setTier(r.getString("tier"));
			ac.setRunState(r.getInt("run_state"));
			ac.setRbt(r.getString("case_rbt"));
			ac.setReqImpact(r.getString("req_impact"));
			return ac;
		}
	};

	private static final RowMapper<Argument> ARG = new RowMapper<Argument>() {
		public Argument map(ResultSet r) throws SQLException {
			Argument a = new Argument(r.getInt("type"), r.getString("name"));
			a.setAssign(r.getString("assign"));
			a.setValue(r.getString("value"));
			a.setDesc(r.getString("description"));
			a.setDescription(r.getString("description"));
			a.setDataPortId(r.getString("fk_dp_id"));
			a.setDataportValue(r.getString("cols_name"));
			return a;
		}
	};

	private static final RowMapper<ManualCase> STEP = new RowMapper<ManualCase>() {
		public ManualCase map(ResultSet r) throws SQLException {
			ManualCase mc = new ManualCase();
			mc.setSequence(r.getInt(1));
			mc.setStep(r.getString(2));
			mc.setExpectedResult(r.getString(3));
			mc.setDescription(r.getString(4));
			return mc;
		}
	};

	private ISystemDAO sys() {
		return FlexDAOFactory.getInstance().getSystemDAO();
	}

	private static JSONObject node(Allcase ac) {
		JSONObject json = new JSONObject();
		json.put("id", ac.getPkId());
		json.put("label", ac.getName());
		json.put("name", ac.getName());
		json.put("level", ac.getLevel());
		json.put("tier", ac.getTier());
		json.put("parentId", ac.getParentId());
		json.put("tableName", ac.getTableName() == null ? "" : ac.getTableName());
		json.put("version", ac.getVersion() == null ? "" : ac.getVersion());
		json.put("description", ac.getDescription() == null ? "" : ac.getDescription());
		json.put("runState", ac.getRunState());
		json.put("sceneId", ac.getSceneId());
		json.put("auditingState", ac.getAuditingState() == null ? "" : ac.getAuditingState());
		json.put("reqImpact", ac.getReqImpact() == null ? "" : ac.getReqImpact());
		return json;
	}

	/**
	 * 用例树的一层：父节点(parentId，空为根)下的组与用例；queryStr 不为空时按名称查询全部匹配的组与用例。
	 * obj: projectId, parentId, queryStr
	 */
	public JSONArray loadCaseTree(JSONObject obj) throws Exception {
		int projectId = obj.getInt("projectId");
		String db = setDatabase(projectId);
		String queryStr = obj.optString("queryStr", "");
		List<Allcase> list;
		if (!StringUtil.checkIsNull(queryStr) && !"null".equals(queryStr)) {
			list = query(CASE_COLS + db + ".allcase where project_id = ? and name like ? order by tier", CASE, projectId, "%" + queryStr + "%");
		} else {
			String parent = obj.optString("parentId", "");
			int parentId = StringUtil.checkIsNull(parent) || "null".equals(parent) ? 0 : Integer.parseInt(parent);
			list = query(CASE_COLS + db + ".allcase where project_id = ? and parent_id = ? order by tier", CASE, projectId, parentId);
		}
		JSONArray arr = new JSONArray();
		for (Allcase ac : list)
			arr.add(node(ac));
		return arr;
	}

	/**
	 * 导出：层级 tier 下每个用例的每个手工步骤一行 {id, name, path(自 tier 节点起到父组的组名，以 \\ 分隔), seq, contant, expResult}，
	 * 没有步骤的用例也有一行。参数：(项目ID, 层级, 格式)
	 */
	public List<HashMap<String, String>> outportdCaseByTier(final Integer projectId, final String tier, String format) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<List<HashMap<String, String>>>() {
			public List<HashMap<String, String>> run(Connection conn) throws SQLException {
				String t = tier == null ? "" : tier;
				Map<String, String> groupNames = new HashMap<String, String>();
				for (String[] g : query(conn, "select tier,name from " + db + ".allcase where project_id = ? and level = 0 and tier like ?", ROW, projectId, t + "%"))
					groupNames.put(g[0], g[1]);
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (String[] r : query(conn, "select a.pk_id,a.name,a.tier,m.seq,m.contant,m.expected_result from " + db + ".allcase a left join " + db
						+ ".manualcase m on m.table_name = a.table_name and m.project_id = a.project_id where a.project_id = ? and a.level = 1 and a.tier like ?"
						+ " order by a.tier,m.seq", ROW, projectId, t + "%")) {
					StringBuilder path = new StringBuilder();
					int start = Math.max(t.length(), 3);
					for (int k = start; k < r[2].length(); k += 3) {
						String name = groupNames.get(r[2].substring(0, k));
						if (name != null)
							path.append(path.length() == 0 ? "" : "\\").append(name);
					}
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("id", r[0]);
					m.put("name", r[1]);
					m.put("path", path.toString());
					m.put("seq", r[3] == null ? "" : r[3]);
					m.put("contant", r[4] == null ? "" : r[4]);
					m.put("expResult", r[5] == null ? "" : r[5]);
					list.add(m);
				}
				return list;
			}
		});
	}

	/** 用例(tableName)的组件 {case_name, case_clazz, fk_com_id, case_role, description, wl_action, depends} */
	public JSONArray queryTestCaseDepend(final JSONObject obj) throws SQLException {
		final int projectId = obj.getInt("projectId");
		final String db = setDatabase(projectId);
		final String table = obj.getString("tableName");
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				JSONArray arr = queryJson(conn, "select case_name,case_clazz,fk_com_id,case_role,description,wl_action,case_state from " + db
						+ ".allcase_set where set_name = ? and project_id = ? order by wl_action", table, projectId);
				Map<String, Integer> state = new HashMap<String, Integer>();
				for (String[] r : query(conn, "select depend_name,update_mode from " + db
						+ ".tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ? and update_mode > 0", ROW, table, projectId, CASE_OBJ_TYPE))
					state.put(r[0], Integer.valueOf(r[1]));
				for (Object o : arr) {
					JSONObject j = (JSONObject) o;
					StringBuilder sb = new StringBuilder();
					for (String d : query(conn, "select depend from " + db + ".allcase_set_dep where set_name = ? and case_name = ? and project_id = ?", STR, table,
							j.getString("case_name"), projectId))
						sb.append(sb.length() == 0 ? "" : ",").append(d);
					j.put("depends", sb.toString());
					j.put("refleshState", state.containsKey(j.getString("case_name")) ? state.get(j.getString("case_name")) : 0);
				}
				return arr;
			}
		});
	}

	/** 用例中是否已有同名组件（原名称除外）：(用例表名, 组件名, 原名称, 项目ID) */
	public boolean isDepNameExist(String table, String name, String oldName, int projectId) throws SQLException {
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allcase_set where set_name = ? and case_name = ? and case_name <> ? and project_id = ?",
				table, name, oldName == null ? "" : oldName, projectId) > 0;
	}

	private void insertComData(Connection conn, String db, int projectId, String table, String caseName, List<Argument> args) throws SQLException {
		if (args == null)
			return;
		int seq = 1;
		for (Argument a : args) {
			String name = a.getName().startsWith(caseName + ".") ? a.getName() : caseName + "." + a.getName();
			if (queryInt(conn, "select count(*) from " + db + ".allcase_set_io where set_name = ? and project_id = ? and type = 4 and name = ?", table, projectId,
					name) > 0)
				continue;
			update(conn, "insert into " + db + ".allcase_set_io (project_id,type,name,assign,value,description,state,set_name,sequence) values (?,4,?,?,?,?,0,?,?)",
					projectId, name, caseName + ".null", a.getValue() == null ? "" : String.valueOf(a.getValue()),
					a.getDescription() == null ? "" : a.getDescription(), table, seq++);
		}
	}

	private void insertDepends(Connection conn, String db, int projectId, String table, String caseName, List<String> depends) throws SQLException {
		if (depends == null)
			return;
		for (String d : depends)
			update(conn, "insert into " + db + ".allcase_set_dep (project_id,case_name,depend,set_name) values (?,?,?,?)", projectId, caseName, d, table);
	}

	/** 用例中新增组件，依赖与组件数据一并写入 */
	public void addDependCom(final Allcase ac, final List<String> depends, final List<Argument> args) throws SQLException {
		final int projectId = ac.getProjectId();
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				String table = ac.getTableName();
				int seq = queryInt(conn, "select max(wl_action) from " + db + ".allcase_set where set_name = ? and project_id = ?", table, projectId) + 1;
				update(conn, "insert into " + db + ".allcase_set (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,"
						+ "description,case_state,set_name,fk_com_id) values (?,?,?,0,?,'',?,?,'',?,0,?,?)", projectId, ac.getCaseName(), ac.getName(),
						ac.getDependRole() == null ? "" : ac.getDependRole(), table, seq, ac.getDescription(), table, ac.getFkComId());
				insertDepends(conn, db, projectId, table, ac.getCaseName(), depends);
				insertComData(conn, db, projectId, table, ac.getCaseName(), args);
				update(conn, "insert into " + db + ".tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,0,?)",
						sys().increaseTranIndex(ISystemDAO.TC_DEPENDS_REFRESH, projectId, conn), projectId, table, String.valueOf(ac.getFkComId()), CASE_OBJ_TYPE,
						ac.getCaseName());
				return 1;
			}
		});
	}

	/** 修改组件（原名称 preName），其依赖、参数中的名称随之修改 */
	public void updateDependCom(final Allcase ac, final String preName, final List<String> depends, final List<Argument> args) throws SQLException {
		final int projectId = ac.getProjectId();
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				String t = ac.getTableName();
				String n = ac.getCaseName();
				int oldCom = queryInt(conn, "select fk_com_id from " + db + ".allcase_set where set_name = ? and case_name = ? and project_id = ?", t, preName, projectId);
				update(conn, "update " + db + ".allcase_set set case_name=?,case_clazz=?,case_role=?,description=?,fk_com_id=? where set_name=? and case_name=? and project_id=?",
						n, ac.getName(), ac.getDependRole() == null ? "" : ac.getDependRole(), ac.getDescription(), ac.getFkComId(), t, preName, projectId);
				update(conn, "delete from " + db + ".allcase_set_dep where set_name = ? and case_name = ? and project_id = ?", t, preName, projectId);
				update(conn, "update " + db + ".allcase_set_dep set depend = ? where set_name = ? and depend = ? and project_id = ?", n, t, preName, projectId);
				insertDepends(conn, db, projectId, t, n, depends);
				if (oldCom != ac.getFkComId()) {
					update(conn, "delete from " + db + ".allcase_set_io where set_name = ? and type = 4 and name like ? and project_id = ?", t, preName + ".%", projectId);
				} else if (!n.equals(preName)) {
					replacePrefix(conn, db + ".allcase_set_io", "name", preName + ".", n + ".", " and set_name = ? and type = 4 and project_id = ?", t, projectId);
					update(conn, "update " + db + ".allcase_set_io set assign = ? where set_name = ? and type = 4 and assign = ? and project_id = ?", n + ".null", t,
							preName + ".null", projectId);
				}
				if (!n.equals(preName))
					replacePrefix(conn, db + ".allcase_set_io", "assign", preName + ".", n + ".", " and set_name = ? and type <> 4 and project_id = ?", t, projectId);
				insertComData(conn, db, projectId, t, n, args);
				update(conn, "update " + db + ".tc_depends_refresh set depend_name = ?, depend_obj = ? where target_obj = ? and depend_name = ? and project_id = ? and obj_type = ?",
						n, String.valueOf(ac.getFkComId()), t, preName, projectId, CASE_OBJ_TYPE);
				return 1;
			}
		});
	}

	/** 组件(dep_name)是否还没有组件数据：(用例表名, 组件名, 项目ID, 类型) */
	public boolean isNeedToLoadComData(String table, String depName, int projectId, int type) throws SQLException {
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allcase_set_io where set_name = ? and type = ? and name like ? and project_id = ?",
				table, type, depName + ".%", projectId) == 0;
	}

	/** 删除组件及其依赖、参数：(用例表名, 项目ID, 组件名) */
	public void deleteDependCom(final String table, final Integer projectId, final List<String> names) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (String c : names) {
					update(conn, "delete from " + db + ".allcase_set where set_name = ? and case_name = ? and project_id = ?", table, c, projectId);
					update(conn, "delete from " + db + ".allcase_set_dep where set_name = ? and (case_name = ? or depend = ?) and project_id = ?", table, c, c, projectId);
					update(conn, "delete from " + db + ".allcase_set_io where set_name = ? and (name like ? or assign like ?) and project_id = ?", table, c + ".%", c + ".%",
							projectId);
					update(conn, "delete from " + db + ".tc_depends_refresh where target_obj = ? and depend_name = ? and project_id = ? and obj_type = ?", table, c,
							projectId, CASE_OBJ_TYPE);
				}
				return names.size();
			}
		});
	}

	/**
	 * 刷新组件：按组件当前的字段补齐组件数据、去掉已不存在的字段，刷新状态复位。
	 * jo: projectId, tableName, detail [{caseName, fk_com_id}]；variableList 键为组件ID
	 */
	public void refleshDependCom(final JSONObject jo, final List<String> userId, final Map<Integer, List<Argument>> variableList) throws SQLException {
		final int projectId = jo.getInt("projectId");
		final String db = setDatabase(projectId);
		final String table = jo.getString("tableName");
		final JSONArray detail = jo.getJSONArray("detail");
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (int i = 0; i < detail.size(); i++) {
					JSONObject d = detail.getJSONObject(i);
					String caseName = d.getString("caseName");
					List<Argument> args = variableList.get(d.getInt("fk_com_id"));
					List<String> keep = new ArrayList<String>();
					if (args != null) {
						for (Argument a : args)
							keep.add(a.getName().startsWith(caseName + ".") ? a.getName() : caseName + "." + a.getName());
					}
					for (String n : query(conn, "select name from " + db + ".allcase_set_io where set_name = ? and type = 4 and name like ? and project_id = ?", STR,
							table, caseName + ".%", projectId)) {
						if (!keep.contains(n))
							update(conn, "delete from " + db + ".allcase_set_io where set_name = ? and type = 4 and name = ? and project_id = ?", table, n, projectId);
					}
					insertComData(conn, db, projectId, table, caseName, args);
					update(conn, "update " + db + ".tc_depends_refresh set update_mode = 0 where target_obj = ? and depend_name = ? and project_id = ? and obj_type = ?",
							table, caseName, projectId, CASE_OBJ_TYPE);
				}
				return detail.size();
			}
		});
	}

	private void saveSteps(Connection conn, String db, Allcase ac, List<ManualCase> steps, String user) throws SQLException {
		int projectId = ac.getProjectId();
		update(conn, "update " + db + ".allcase set precondition = ? where pk_id = ? and project_id = ?", ac.getPrecondition(), ac.getPkId(), projectId);
		update(conn, "delete from " + db + ".manualcase where table_name = ? and project_id = ?", ac.getTableName(), projectId);
		int seq = 1;
		for (ManualCase mc : steps) {
			update(conn, "insert into " + db + ".manualcase (seq,contant,project_id,table_name,expected_result,created_date,designer,precondition,description)"
					+ " values (?,?,?,?,?,?,?,?,?)", seq++, mc.getStep(), projectId, ac.getTableName(), mc.getExpectedResult(), StringUtil.getNow(), user,
					ac.getPrecondition(), mc.getDescription());
		}
	}

	/** 保存用例的手工步骤与前置条件：(用例, 步骤, 设计人) */
	public void addManualCase(final Allcase ac, final List<ManualCase> steps, final String user) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				saveSteps(conn, setDatabase(ac.getProjectId()), ac, steps == null ? new ArrayList<ManualCase>() : steps, user);
				return 1;
			}
		});
	}

	/** 用例的手工步骤：(用例表名, 项目ID) */
	public List<ManualCase> queryManualCase(String table, int projectId) throws SQLException {
		return query("select seq,contant,expected_result,description from " + setDatabase(projectId)
				+ ".manualcase where table_name = ? and project_id = ? order by seq", STEP, table, projectId);
	}

	/** 用例参数（含数据池绑定）：(用例表名, 类型, 项目ID) */
	public List<Argument> getIOArg(String table, int type, int projectId) throws SQLException {
		String db = setDatabase(projectId);
		List<Argument> list = query("select io.type,io.name,io.assign,io.value,io.description,r.fk_dp_id,r.cols_name from " + db + ".allcase_set_io io left join " + db
				+ ".allcase a on a.table_name = io.set_name and a.project_id = io.project_id left join " + db
				+ ".tc_dp_req_relation r on r.fk_id = a.pk_id and r.project_id = io.project_id and r.para_name = io.name and r.type = 0"
				+ " where io.set_name = ? and io.type = ? and io.project_id = ? order by io.sequence,io.name", ARG, table, type, projectId);
		return type == 0 ? mergeInputArgs(list) : list;
	}

	/** 用例中是否已有同类型同名参数（原名称除外）：projectId, tableName, type, paramName, oldName */
	public boolean isIOArgNameExist(JSONObject obj) throws SQLException {
		int projectId = obj.getInt("projectId");
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allcase_set_io where set_name = ? and type = ? and name = ? and name <> ? and project_id = ?",
				obj.getString("tableName"), obj.getInt("type"), obj.getString("paramName"), obj.optString("oldName", ""), projectId) > 0;
	}

	private void insertArgs(Connection conn, String db, int projectId, String table, List<Argument> list, int type) throws SQLException {
		int seq = 1;
		for (Argument a : list) {
			update(conn, "insert into " + db + ".allcase_set_io (project_id,type,name,assign,value,description,state,set_name,sequence) values (?,?,?,?,?,?,0,?,?)",
					projectId, type, a.getName(), a.getAssign() == null ? "" : a.getAssign(), a.getValue() == null ? "" : String.valueOf(a.getValue()),
					a.getDescription() == null ? "" : a.getDescription(), table, seq++);
		}
	}

	/** 保存参数：(参数, 类型, 项目ID, 用例表名, 用例ID, 原参数名) */
	public JSONObject addIOArg(final List<Argument> list, final int type, final int projectId, final String table, int caseId, final String oldName)
			throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				if (!StringUtil.checkIsNull(oldName)) {
					update(conn, "delete from " + db + ".allcase_set_io where set_name = ? and type = ? and name = ? and project_id = ?", table, type, oldName, projectId);
				}
				insertArgs(conn, db, projectId, table, list, type);
				JSONObject ret = new JSONObject();
				ret.put("count", list.size());
				return ret;
			}
		});
	}

	/** 保存手工数据（先清除该类型原有数据），dpMap 键为 原参数名+数据池列名、值为新参数名：(参数, 类型, 项目ID, 用例表名, 用例ID, dpMap) */
	public JSONObject addHandIOArg(final List<Argument> list, final int type, final int projectId, final String table, final int caseId,
			final Map<String, String> obj) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				update(conn, "delete from " + db + ".allcase_set_io where set_name = ? and type = ? and project_id = ?", table, type, projectId);
				insertArgs(conn, db, projectId, table, list, type);
				if (obj != null) {
					for (Map.Entry<String, String> e : obj.entrySet())
						update(conn, "update " + db + ".tc_dp_req_relation set para_name = ? where project_id = ? and fk_id = ? and type = 0 and concat(para_name, cols_name) = ?",
								e.getValue(), projectId, caseId, e.getKey());
				}
				JSONObject ret = new JSONObject();
				ret.put("count", list.size());
				return ret;
			}
		});
	}

	/** 用例所有参数 {名称: 值}（ts 为用例，取其表名与项目） */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet ts, String selectedUid) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		int projectId = Integer.parseInt(ts.getProjectId());
		for (String[] r : query("select name,value from " + setDatabase(projectId) + ".allcase_set_io where set_name = ? and project_id = ?", ROW, ts.getTableName(),
				projectId))
			map.put(r[0], r[1]);
		return map;
	}

	/** 删除参数：(参数, 用例表名, 类型, 用例ID, 项目ID)；类型 3 按名称与赋值删除 */
	public void removeIOArg(final List<Argument> list, final String table, final int type, final int caseId, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Argument a : list) {
					if (type == 3)
						update(conn, "delete from " + db + ".allcase_set_io where set_name = ? and type = ? and name = ? and assign = ? and project_id = ?", table, type,
								a.getName(), a.getAssign(), projectId);
					else
						update(conn, "delete from " + db + ".allcase_set_io where set_name = ? and type = ? and name = ? and project_id = ?", table, type, a.getName(),
								projectId);
					update(conn, "delete from " + db + ".tc_dp_req_relation where project_id = ? and fk_id = ? and type = 0 and para_name = ?", projectId, caseId,
							a.getName());
				}
				return list.size();
			}
		});
	}

	/**
	 * 组件(fk_com_Id)中尚未在用例里赋给该组件(com_name)的字段名：projectId, tableName, type, com_name, fk_com_Id
	 */
	public List<String> queryDependComData(final JSONObject jo) throws NumberFormatException, SQLException {
		final int projectId = jo.getInt("projectId");
		final String db = setDatabase(projectId);
		final String comName = jo.optString("com_name", jo.optString("comName", ""));
		final int comId = Integer.parseInt(jo.optString("fk_com_Id", jo.optString("fk_com_id", "0")));
		return execute(new Work<List<String>>() {
			public List<String> run(Connection conn) throws SQLException {
				List<String> exist = new ArrayList<String>();
				for (String assign : query(conn, "select assign from " + db + ".allcase_set_io where set_name = ? and type = ? and project_id = ? and assign like ?", STR,
						jo.getString("tableName"), jo.optInt("type", 0), projectId, comName + ".%"))
					exist.add(assign.substring(assign.lastIndexOf('.') + 1));
				List<String> list = new ArrayList<String>();
				for (String[] f : getScriptData(comId, projectId, conn))
					if (!exist.contains(f[0]))
						list.add(f[0]);
				return list;
			}
		});
	}

	/** 用例全部参数 {type, name, assign, value, description}：(用例表名, 项目ID) */
	public JSONArray getCaseAllData(String table, int projectId) throws SQLException {
		return queryJson("select type,name,assign,value,description from " + setDatabase(projectId)
				+ ".allcase_set_io where set_name = ? and project_id = ? order by type,sequence,name", table, projectId);
	}

	/** 修改参数值：projectId, tableName, detail [{type, name, assign, value}] */
	public void updateCaseAllData(final JSONObject obj) throws SQLException {
		final int projectId = obj.getInt("projectId");
		final String db = setDatabase(projectId);
		final JSONArray detail = JSONArray.fromObject(obj.get("detail"));
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (int i = 0; i < detail.size(); i++) {
					JSONObject j = detail.getJSONObject(i);
					update(conn, "update " + db + ".allcase_set_io set value = ? where set_name = ? and type = ? and name = ? and assign = ? and project_id = ?",
							j.getString("value"), obj.getString("tableName"), j.getInt("type"), j.getString("name"), j.optString("assign", ""), projectId);
				}
				return detail.size();
			}
		});
	}

	/** 父节点下是否已有同名节点（原名称除外）：(父ID, 名称, 原名称, 保留, 项目ID) */
	public boolean isGroupExist(int parentId, String name, String oldName, int reserved, int projectId) throws SQLException {
		if (name != null && name.equals(oldName))
			return false;
		return queryInt("select count(*) from " + setDatabase(projectId) + ".allcase where parent_id = ? and name = ? and project_id = ?", parentId, name,
				projectId) > 0;
	}

	private Allcase insertNode(Connection conn, String db, Allcase ac, int level, String user) throws SQLException {
		int projectId = ac.getProjectId();
		int pk = sys().increaseTranIndex(ISystemDAO.ALLCASE, projectId, conn);
		String parentTier = ac.getParentId() != null && ac.getParentId() > 0 ? queryOne(conn, "select tier from " + db
				+ ".allcase where pk_id = ? and project_id = ?", STR, ac.getParentId(), projectId) : "";
		String tier = getPlanTier(ISystemDAO.ALLCASE, parentTier == null ? "" : parentTier, conn, projectId);
		String table = level == 1 ? "Set" + sys().increaseTranIndex(ISystemDAO.SET_ALLCASE, projectId, conn) : null;
		update(conn, "insert into " + db + ".allcase (pk_id,fk_scene_id,project_id,rqid,group_name,name,table_name,version,description,auditing_state,precondition,"
				+ "created_user,created_date,parent_id,level,tier,run_state) values (?,?,?,-1,?,?,?,?,?,?,'',?,?,?,?,?,0)", pk, ac.getSceneId() > 0 ? ac.getSceneId() : null,
				projectId, ac.getGroupName(), ac.getName(), table, ac.getVersion(), ac.getDescription(), AUDITING_STATE_PREPARE, user, StringUtil.getNow(),
				ac.getParentId() == null ? 0 : ac.getParentId(), level, tier);
		ac.setPkId(pk);
		ac.setTier(tier);
		ac.setTableName(table);
		ac.setLevel(level);
		return ac;
	}

	/** 新增用例组：projectId, parentId, name, group, desc, userName */
	public JSONObject addGroup(final JSONObject jo) throws Exception {
		final Allcase ac = new Allcase();
		ac.setProjectId(jo.getInt("projectId"));
		ac.setParentId(jo.getInt("parentId"));
		ac.setName(jo.getString("name"));
		ac.setGroupName(jo.optString("group", ""));
		ac.setDescription(jo.optString("desc", jo.optString("remark", "")));
		ac.setVersion("");
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				return node(insertNode(conn, setDatabase(ac.getProjectId()), ac, 0, jo.optString("userName", username)));
			}
		});
	}

	/** 修改组名：(名称, 组ID, 项目ID) */
	public void updateGroup(String name, int id, int projectId) throws SQLException {
		update("update " + setDatabase(projectId) + ".allcase set name = ? where pk_id = ? and project_id = ?", name, id, projectId);
	}

	private void deleteCaseData(Connection conn, String db, int projectId, Allcase ac) throws SQLException {
		if (ac.getTableName() != null) {
			for (String t : new String[] { "allcase_set", "allcase_set_dep", "allcase_set_io" })
				update(conn, "delete from " + db + "." + t + " where set_name = ? and project_id = ?", ac.getTableName(), projectId);
			update(conn, "delete from " + db + ".manualcase where table_name = ? and project_id = ?", ac.getTableName(), projectId);
			update(conn, "delete from " + db + ".tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ?", ac.getTableName(), projectId, CASE_OBJ_TYPE);
		}
		update(conn, "delete from " + db + ".tc_dp_req_relation where fk_id = ? and project_id = ? and type = 0", ac.getPkId(), projectId);
		update(conn, "delete from " + db + ".allcase where pk_id = ? and project_id = ?", ac.getPkId(), projectId);
	}

	private JSONObject removeSubtree(final int id, final String subtreeTier, final int projectId, final String user) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				String tier = !StringUtil.checkIsNull(subtreeTier) ? subtreeTier : queryOne(conn, "select tier from " + db
						+ ".allcase where pk_id = ? and project_id = ?", STR, id, projectId);
				List<String> names = new ArrayList<String>();
				if (tier != null) {
					for (Allcase ac : query(conn, CASE_COLS + db + ".allcase where tier like ? and project_id = ? order by tier desc", CASE, tier + "%", projectId)) {
						deleteCaseData(conn, db, projectId, ac);
						names.add(ac.getName());
					}
				}
				if (!names.isEmpty())
					sys().saveDeletedDataList(conn, user == null ? "" : user, CASE_MODULE, names, projectId);
				JSONObject ret = new JSONObject();
				ret.put("count", names.size());
				return ret;
			}
		});
	}

	/** 删除用例组及其下所有组与用例：projectId, tier(或 id / pkId), userName */
	public JSONObject removeCaseGroup(JSONObject jo, String msg) throws Exception {
		String tier = jo.optString("tier", "");
		int id = jo.has("id") ? jo.getInt("id") : jo.optInt("pkId", jo.optInt("parentId", 0));
		return removeSubtree(id, tier, jo.getInt("projectId"), jo.optString("userName", username));
	}

	/** 新增用例，返回 {id, tableName, tier, ...}：(用例, 创建人) */
	public JSONObject addCase(final Allcase ac, final String user) throws SQLException {
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				return node(insertNode(conn, setDatabase(ac.getProjectId()), ac, 1, user));
			}
		});
	}

	/** 修改用例：(名称, 版本, 描述, 用例ID, 项目ID) */
	public void updateCase(String name, String version, String remark, int id, int projectId) throws SQLException {
		update("update " + setDatabase(projectId) + ".allcase set name = ?, version = ?, description = ? where pk_id = ? and project_id = ?", name, version, remark, id,
				projectId);
	}

	/** 删除用例：projectId, caseId(或 id), userName */
	public JSONObject removeCase(JSONObject jo) throws SQLException {
		return removeSubtree(jo.has("caseId") ? jo.getInt("caseId") : jo.getInt("id"), null, jo.getInt("projectId"), jo.optString("userName", username));
	}

	/** 复制用例（组则连同其下级）到 parent 下，数据一并复制；返回新节点 */
	private Allcase copyNode(Connection conn, String db, int projectId, Allcase src, int parentId, String name, String user) throws SQLException {
		String oldTable = src.getTableName();
		int oldId = src.getPkId();
		src.setParentId(parentId);
		src.setName(name);
		Allcase copy = insertNode(conn, db, src, src.getLevel(), user);
		if (copy.getLevel() == 1) {
			String t = copy.getTableName();
			copyRows(conn, db + ".allcase_set (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,"
					+ "set_name,fk_com_id)", "select project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,0,set_name,"
					+ "fk_com_id from " + db + ".allcase_set where set_name = ? and project_id = ?", cols(6, t, 11, t), oldTable, projectId);
			copyRows(conn, db + ".allcase_set_dep (project_id,case_name,depend,set_name)", "select project_id,case_name,depend,set_name from " + db
					+ ".allcase_set_dep where set_name = ? and project_id = ?", cols(3, t), oldTable, projectId);
			copyRows(conn, db + ".allcase_set_io (project_id,type,name,assign,value,description,state,set_name,sequence)", "select project_id,type,name,assign,value,"
					+ "description,0,set_name,sequence from " + db + ".allcase_set_io where set_name = ? and project_id = ?", cols(7, t), oldTable, projectId);
			copyRows(conn, db + ".manualcase (seq,contant,project_id,table_name,expected_result,created_date,designer,precondition,description)", "select seq,contant,"
					+ "project_id,table_name,expected_result,created_date,designer,precondition,description from " + db + ".manualcase where table_name = ? and project_id = ?",
					cols(3, t), oldTable, projectId);
		} else {
			for (Allcase child : query(conn, CASE_COLS + db + ".allcase where parent_id = ? and project_id = ? order by tier", CASE, oldId, projectId))
				copyNode(conn, db, projectId, child, copy.getPkId(), child.getName(), user);
		}
		return copy;
	}

	/** 复制用例或组到目标组下，新名称为 前缀+原名称：projectId, sourceId(或 caseId), targetId, accessory, sourceName, userName */
	public JSONObject pasteCase(final JSONObject jo) throws SQLException {
		final int projectId = jo.getInt("projectId");
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				int sourceId = jo.has("sourceId") ? jo.getInt("sourceId") : jo.getInt("caseId");
				Allcase src = queryOne(conn, CASE_COLS + db + ".allcase where pk_id = ? and project_id = ?", CASE, sourceId, projectId);
				if (src == null)
					throw new SQLException("case not found: " + sourceId);
				int target = jo.has("targetId") ? jo.getInt("targetId") : jo.getInt("parentId");
				String targetTier = target > 0 ? queryOne(conn, "select tier from " + db + ".allcase where pk_id = ? and project_id = ?", STR, target, projectId) : "";
				if (src.getLevel() == 0 && targetTier != null && targetTier.startsWith(src.getTier()))
					throw new SQLException("cannot copy a group into itself");
				String name = jo.optString("accessory", "") + src.getName();
				return node(copyNode(conn, db, projectId, src, target, name, jo.optString("userName", username)));
			}
		});
	}

	/** 把用例或组（及其下级）移到目标组下：projectId, caseId(或 id), targetId(或 parentId) */
	public JSONObject cutCase(final JSONObject jo) throws SQLException {
		final int projectId = jo.getInt("projectId");
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				int id = jo.has("caseId") ? jo.getInt("caseId") : jo.getInt("id");
				int parentId = jo.has("targetId") ? jo.getInt("targetId") : jo.getInt("parentId");
				String oldTier = queryOne(conn, "select tier from " + db + ".allcase where pk_id = ? and project_id = ?", STR, id, projectId);
				String parentTier = parentId > 0 ? queryOne(conn, "select tier from " + db + ".allcase where pk_id = ? and project_id = ?", STR, parentId, projectId) : "";
				if (oldTier == null || (parentTier != null && parentTier.startsWith(oldTier)))
					throw new SQLException("cannot move a node under itself");
				String newTier = getPlanTier(ISystemDAO.ALLCASE, parentTier == null ? "" : parentTier, conn, projectId);
				replacePrefix(conn, db + ".allcase", "tier", oldTier, newTier, " and project_id = ?", projectId);
				update(conn, "update " + db + ".allcase set parent_id = ? where pk_id = ? and project_id = ?", parentId, id, projectId);
				JSONObject ret = new JSONObject();
				ret.put("id", id);
				ret.put("tier", newTier);
				ret.put("parentId", parentId);
				return ret;
			}
		});
	}

	/** 用例关联到场景：(用例ID, 场景ID, 项目ID) */
	public void addCaseToReq(Integer caseId, Integer sceneId, Integer projectId) throws SQLException {
		update("update " + setDatabase(projectId) + ".allcase set fk_scene_id = ? where pk_id = ? and project_id = ?", sceneId, caseId, projectId);
	}

	/** 按创建人统计用例数 {userName, caseNumber}：projectId，可选 startDate、endDate、userNames(逗号分隔) */
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getCaseStatistics(Object arr) throws SQLException {
		JSONObject p = JSONObject.fromObject(arr);
		int projectId = p.getInt("projectId");
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		StringBuilder sql = new StringBuilder("select created_user,count(*) from " + setDatabase(projectId) + ".allcase where project_id = ? and level = 1");
		if (!StringUtil.checkIsNull(p.optString("startDate", ""))) {
			sql.append(" and created_date >= ?");
			params.add(p.getString("startDate"));
		}
		if (!StringUtil.checkIsNull(p.optString("endDate", ""))) {
			sql.append(" and created_date <= ?");
			params.add(p.getString("endDate") + " 23:59:59");
		}
		if (!StringUtil.checkIsNull(p.optString("userNames", ""))) {
			String[] names = p.getString("userNames").split(",");
			sql.append(" and created_user in ").append(marks(names.length));
			Collections.addAll(params, (Object[]) names);
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String[] r : query(sql.append(" group by created_user order by created_user").toString(), ROW, params.toArray())) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("userName", r[0]);
			m.put("caseNumber", r[1]);
			list.add(m);
		}
		return list;
	}

	public List<Map<String, String>> caseStatisticsQuery(Object arr) throws SQLException {
		return getCaseStatistics(arr);
	}

	/** 项目中创建过用例的用户 */
	public List<String> getAllUserName(JSONObject jo) throws SQLException {
		int projectId = jo.getInt("projectId");
		return query("select distinct created_user from " + setDatabase(projectId) + ".allcase where project_id = ? and created_user is not null order by created_user",
				STR, projectId);
	}

	/** 把场景步骤导入为用例的手工步骤：(步骤, 用例, 设计人) */
	public void importSceneSteps(List<ManualCase> list, Allcase allcase, String userName) throws SQLException {
		addManualCase(allcase, list, userName);
	}

	/** 用例属性（含值）：(项目ID, 用例ID) */
	public List<AttriButeProject> getCaseAttributes(final int projectId, final int caseId) {
		final String db = setDatabase(projectId);
		try {
			return execute(new Work<List<AttriButeProject>>() {
				public List<AttriButeProject> run(Connection conn) throws SQLException {
					List<AttriButeProject> list = query(conn, "select ap.fk_attribute_id,ap.column_seq,ap.ap_order_id,a.ab_name from " + db + ".attributeproject ap inner join "
							+ db + ".attribute a on ap.fk_attribute_id = a.id where ap.projectid = ? and ap.ap_moduletype = ? order by ap.ap_order_id",
							new RowMapper<AttriButeProject>() {
								public AttriButeProject map(ResultSet r) throws SQLException {
									AttriButeProject ap = new AttriButeProject();
									ap.setAttributeId(r.getInt(1));
									ap.setColumIndex(r.getInt(2));
									ap.setOrderId(r.getInt(3));
									ap.setAppName(r.getString(4));
									ap.setProjectId(projectId);
									ap.setModuleType(CASE_ATTRIBUTE_MODULE);
									return ap;
								}
							}, projectId, CASE_ATTRIBUTE_MODULE);
					for (AttriButeProject ap : list)
						ap.setValue(queryOne(conn, "select attribute_" + ap.getColumIndex() + " from " + db + ".allcase where pk_id = ? and project_id = ?", STR, caseId,
								projectId));
					return list;
				}
			});
		} catch (SQLException e) {
			log.error(e.getMessage());
			return new ArrayList<AttriButeProject>();
		}
	}

	/**
	 * 保存用例基本信息与属性值；同一组下已有同名用例时返回 1，否则返回 0。
	 * 参数：(名称, 版本, 描述, 用例ID, 项目ID, 父组ID, 属性值 [属性ID, 值])
	 */
	public int saveCaseAttributeInfo(final String name, final String version, final String desc, final int caseId, final int projectId, final int parentId,
			final List<String[]> attrVal) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				if (queryInt(conn, "select count(*) from " + db + ".allcase where parent_id = ? and name = ? and pk_id <> ? and project_id = ?", parentId, name, caseId,
						projectId) > 0)
					return 1;
				update(conn, "update " + db + ".allcase set name = ?, version = ?, description = ? where pk_id = ? and project_id = ?", name, version, desc, caseId,
						projectId);
				for (String[] v : attrVal) {
					Integer seq = queryOne(conn, "select column_seq from " + db + ".attributeproject where projectid = ? and fk_attribute_id = ? and ap_moduletype = ?", INT,
							projectId, Integer.valueOf(v[0]), CASE_ATTRIBUTE_MODULE);
					if (seq != null)
						update(conn, "update " + db + ".allcase set attribute_" + seq + " = ? where pk_id = ? and project_id = ?", v[1], caseId, projectId);
				}
				return 0;
			}
		});
	}

	/** 场景步骤：(场景ID, 项目ID) */
	public List<ManualCase> getSceneSteps(int sceneId, int projectId) throws SQLException {
		return query("select seq,name,expected_result,description from " + setDatabase(projectId) + ".manualscene where fk_scene_id = ? and project_id = ? order by seq",
				STEP, sceneId, projectId);
	}

	/** 用例属性值 {属性ID, 值, 属性名}：(模块类型, 项目ID, 用例ID) */
	public List<String[]> getCaseAttributesValues(final int moduleType, final int projectId, final int caseId) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<List<String[]>>() {
			public List<String[]> run(Connection conn) throws SQLException {
				List<String[]> list = new ArrayList<String[]>();
				for (String[] r : query(conn, "select ap.fk_attribute_id,ap.column_seq,a.ab_name from " + db + ".attributeproject ap inner join " + db
						+ ".attribute a on ap.fk_attribute_id = a.id where ap.projectid = ? and ap.ap_moduletype = ? order by ap.ap_order_id", ROW, projectId, moduleType)) {
					String v = queryOne(conn, "select attribute_" + Integer.parseInt(r[1]) + " from " + db + ".allcase where pk_id = ? and project_id = ?", STR, caseId,
							projectId);
					list.add(new String[] { r[0], v == null ? "" : v, r[2] });
				}
				return list;
			}
		});
	}

	/** 清除需求变更影响标记：level 0 时清除层级 tier 下所有用例，否则清除用例 id：(项目ID, 级别, ID, 层级) */
	public void clearReqImpact(Integer projectId, Integer level, Integer id, String tier) throws SQLException {
		String db = setDatabase(projectId);
		if (level != null && level.intValue() == 0)
			update("update " + db + ".allcase set req_impact = null where tier like ? and project_id = ?", tier + "%", projectId);
		else
			update("update " + db + ".allcase set req_impact = null where pk_id = ? and project_id = ?", id, projectId);
	}

	public void clearReqImpact(List<Integer> ids, Integer projectId) throws SQLException {
		if (ids == null || ids.isEmpty())
			return;
		List<Object> params = new ArrayList<Object>(ids);
		params.add(projectId);
		update("update " + setDatabase(projectId) + ".allcase set req_impact = null where pk_id in " + marks(ids.size()) + " and project_id = ?", params.toArray());
	}

	/** 场景前置条件：(场景ID, 项目ID) */
	public String getScenePrecondition(int sceneId, int projectId) throws SQLException {
		String p = queryOne("select precondition from " + setDatabase(projectId) + ".tc_req_scene where pk_id = ? and project_id = ?", STR, sceneId, projectId);
		return p == null ? "" : p;
	}

	/** 用例信息；不存在时为 null：(用例ID, 项目ID) */
	public Allcase getCaseById(Integer caseId, Integer projectId) throws SQLException {
		return queryOne(CASE_COLS + setDatabase(projectId) + ".allcase where pk_id = ? and project_id = ?", CASE, caseId, projectId);
	}

	/** 缺陷关联的用例：bugId, projectId → {flag, caseId, caseName, tier, tableName} */
	public JSONObject getBugCaseInfo(JSONObject jo) throws SQLException {
		int projectId = jo.getInt("projectId");
		String db = setDatabase(projectId);
		JSONObject ret = queryOne("select a.pk_id \"caseId\",a.name \"caseName\",a.tier,a.table_name \"tableName\",a.fk_scene_id \"sceneId\" from " + db + ".bug_table b inner join "
				+ db + ".allcase a on a.pk_id = b.fk_case_id and a.project_id = b.project_id where b.id = ? and b.project_id = ?", JSON, jo.getInt("bugId"), projectId);
		if (ret == null)
			ret = new JSONObject();
		ret.put("flag", true);
		return ret;
	}

	/** 缺陷关联用例：(缺陷ID, 用例ID, 项目ID) */
	public void addCaseToBug(int bugId, int caseId, Integer projectId) throws SQLException {
		update("update " + setDatabase(projectId) + ".bug_table set fk_case_id = ? where id = ? and project_id = ?", caseId, bugId, projectId);
	}

	/** 属性(逗号分隔的属性ID，按给定顺序)在用例模块中的列序号：(项目ID, 模块类型, 属性ID) */
	public List<Integer> getColumn_Seq(Integer projectId, Integer moduleType, String attributeIds) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		if (StringUtil.checkIsNull(attributeIds))
			return list;
		for (String id : attributeIds.split(",")) {
			Integer seq = queryOne("select column_seq from " + setDatabase(projectId) + ".attributeproject where projectid = ? and ap_moduletype = ? and fk_attribute_id = ?",
					INT, projectId, moduleType, Integer.valueOf(id.trim()));
			if (seq != null)
				list.add(seq);
		}
		return list;
	}

	/** 用例的属性列值：(项目ID, 用例ID, 逗号分隔的列名 attribute_N 或列序号 N) */
	public String[] getDynAttribute(Integer projectId, String caseId, String colSeq) throws SQLException {
		if (StringUtil.checkIsNull(colSeq))
			return new String[0];
		StringBuilder cols = new StringBuilder();
		for (String c : colSeq.split(","))
			cols.append(cols.length() == 0 ? "" : ",").append("attribute_").append(Integer.parseInt(c.trim().replaceFirst("(?i)^attribute_", "")));
		String[] row = queryOne("select " + cols + " from " + setDatabase(projectId) + ".allcase where pk_id = ? and project_id = ?", ROW, Integer.valueOf(caseId),
				projectId);
		return row == null ? new String[colSeq.split(",").length] : row;
	}

	/** 父节点下的组与用例：(父ID, 项目ID) */
	public JSONArray getChildrenByParentId(int parentId, int projectId) throws Exception {
		JSONArray arr = new JSONArray();
		for (Allcase ac : query(CASE_COLS + setDatabase(projectId) + ".allcase where parent_id = ? and project_id = ? order by tier", CASE, parentId, projectId))
			arr.add(node(ac));
		return arr;
	}

	/** 用例（组则为其下所有用例）关联到场景：(用例, 场景ID, 项目ID) */
	public void addCaseToScene(final List<Allcase> list, final Integer sceneId, final Integer projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Allcase ac : list) {
					if (ac.getLevel() == 0)
						update(conn, "update " + db + ".allcase set fk_scene_id = ? where tier like ? and level = 1 and project_id = ?", sceneId, ac.getTier() + "%", projectId);
					else
						update(conn, "update " + db + ".allcase set fk_scene_id = ? where pk_id = ? and project_id = ?", sceneId, ac.getPkId(), projectId);
				}
				return list.size();
			}
		});
	}

	/** 修改检查点(type 2)的值：(参数, 用例表名, 项目ID) */
	public void updateCheckPointValue(final List<Argument> variableList, final String table, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Argument a : variableList)
					update(conn, "update " + db + ".allcase_set_io set value = ? where set_name = ? and type = 2 and name = ? and project_id = ?",
							a.getValue() == null ? "" : String.valueOf(a.getValue()), table, a.getName(), projectId);
				return variableList.size();
			}
		});
	}

	/** 按用例ID或名称查询用例 {id, label, tier, tableName, ...} */
	public JSONArray getCaseByIdOrName(int projectId, String value) throws Exception {
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		params.add("%" + value + "%");
		String sql = CASE_COLS + setDatabase(projectId) + ".allcase where project_id = ? and level = 1 and (name like ?";
		if (value != null && value.trim().matches("\\d+")) {
			sql += " or pk_id = ?";
			params.add(Integer.valueOf(value.trim()));
		}
		JSONArray arr = new JSONArray();
		for (Allcase ac : query(sql + ") order by tier", CASE, params.toArray()))
			arr.add(node(ac));
		return arr;
	}

	/** 父节点(parentId)下的组与用例 {pkId, name, tableName, parentId, level}；name 不为空时按名称模糊查询 */
	@SuppressWarnings("rawtypes")
	public Vector<Map> getRoleCase(Connection conn, Object param) {
		Vector<Map> vc = new Vector<Map>();
		JSONObject p = JSONObject.fromObject(param);
		int projectId = p.getInt("projectId");
		try {
			List<Object> params = new ArrayList<Object>();
			params.add(projectId);
			StringBuilder sql = new StringBuilder("select pk_id,name,table_name,parent_id,level from " + setDatabase(projectId) + ".allcase where project_id = ?");
			Object name = p.get("name");
			if (name != null && !(name instanceof net.sf.json.JSONNull) && !"".equals(name.toString())) {
				sql.append(" and name like ?");
				params.add("%" + name + "%");
			} else {
				String parent = p.optString("parentId", "");
				sql.append(" and parent_id = ?");
				params.add(StringUtil.checkIsNull(parent) || "null".equals(parent) ? 0 : Integer.parseInt(parent));
			}
			for (String[] r : query(conn, sql.append(" order by tier").toString(), ROW, params.toArray())) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("pkId", r[0]);
				m.put("name", r[1]);
				m.put("tableName", r[2]);
				m.put("parentId", r[3]);
				m.put("level", r[4]);
				vc.add(m);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		return vc;
	}

	/** 按名称取用例（组名、名称、表名、描述），不存在时为 null：(用例名, 连接, 项目ID) */
	public TestSet getCaseInfo(String name, Connection conn, Integer projectId) {
		try {
			Allcase ac = queryOne(conn, CASE_COLS + setDatabase(projectId) + ".allcase where name = ? and level = 1 and project_id = ?", CASE, name, projectId);
			if (ac == null)
				return null;
			TestSet ts = new TestSet(ac.getGroupName(), ac.getName(), ac.getTableName());
			ts.setDescription(ac.getDescription());
			ts.setVersion(ac.getVersion());
			ts.setProjectId(String.valueOf(projectId));
			return ts;
		} catch (SQLException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/** 项目成员 {id, username, realname}：projectId */
	public JSONArray loadAllUsers(JSONObject jo) {
		try {
			return queryJson("select u.id,u.username,u.realname from testcenter.user_table u inner join testcenter.project_user_list_table p on u.id = p.user_id"
					+ " where p.project_id = ? order by u.username", jo.getInt("projectId"));
		} catch (SQLException e) {
			log.error(e.getMessage());
			return new JSONArray();
		}
	}

	/** 保存常用过滤器及其条件，返回过滤器ID（ID 大于 0 时修改该过滤器） */
	public Integer addCaseFilter(final CaseFilter f, final List<CaseFilterCondition> conds) {
		final String db = setDatabase(f.getProjectId());
		try {
			return execute(new Work<Integer>() {
				public Integer run(Connection conn) throws SQLException {
					int id;
					if (f.getId() != null && f.getId() > 0) {
						id = f.getId();
						update(conn, "update " + db + ".case_filter set filter_name = ? where id = ?", f.getFilterName(), id);
					} else {
						id = insert(conn, "insert into " + db + ".case_filter (filter_name,project_id,user_id) values (?,?,?)", f.getFilterName(), f.getProjectId(),
								f.getUserId());
					}
					for (CaseFilterCondition c : conds)
						update(conn, "insert into " + db + ".case_filter_condition (filter_id,column_index,column_name,filter_flag,filter_type,filter_value,show_flag)"
								+ " values (?,?,?,?,?,?,?)", id, c.getColumnIndex(), c.getColumnName(), c.getFilterFlag(), c.getFilterType(), c.getFilterValue(),
								c.getShowFlag());
					return id;
				}
			});
		} catch (SQLException e) {
			log.error(e.getMessage());
			return 0;
		}
	}

	public Vector<CaseFilter> loadCaseFilter(Integer projectId, Integer userId) throws SQLException {
		return new Vector<CaseFilter>(query("select id,filter_name,project_id,user_id from " + setDatabase(projectId)
				+ ".case_filter where project_id = ? and user_id = ? order by id", new RowMapper<CaseFilter>() {
			public CaseFilter map(ResultSet r) throws SQLException {
				CaseFilter f = new CaseFilter();
				f.setId(r.getInt(1));
				f.setFilterName(r.getString(2));
				f.setProjectId(r.getInt(3));
				f.setUserId(r.getInt(4));
				return f;
			}
		}, projectId, userId));
	}

	public Vector<CaseFilterCondition> queryFilterConditionByFilterId(Integer filterId, Integer projectId) throws SQLException {
		return new Vector<CaseFilterCondition>(query("select column_index,column_name,filter_flag,filter_type,filter_value,show_flag from " + setDatabase(projectId)
				+ ".case_filter_condition where filter_id = ? order by id", new RowMapper<CaseFilterCondition>() {
			public CaseFilterCondition map(ResultSet r) throws SQLException {
				CaseFilterCondition c = new CaseFilterCondition();
				c.setColumnIndex(r.getInt(1));
				c.setColumnName(r.getString(2));
				c.setFilterFlag(r.getInt(3));
				c.setFilterType(r.getString(4));
				c.setFilterValue(r.getString(5));
				c.setShowFlag(r.getInt(6));
				c.setBase(c.getFilterFlag() == 1);
				return c;
			}
		}, filterId));
	}

	/** 删除过滤器：side 为 1 时只删除条件（随后重新保存），0 时连过滤器一并删除 */
	public void deleteCaseFilter(final List<CaseFilter> filters, final int side, Integer projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (CaseFilter f : filters) {
					update(conn, "delete from " + db + ".case_filter_condition where filter_id = ?", f.getId());
					if (side == 0)
						update(conn, "delete from " + db + ".case_filter where id = ?", f.getId());
				}
				return filters.size();
			}
		});
	}

	/** 按过滤条件 {基本列条件, 属性列条件}（调用者拼好的 SQL 片段）查询用例 */
	public Vector<Allcase> getCaseByFilterCondtion(String[] ifr, Integer projectId) throws SQLException {
		return new Vector<Allcase>(query(CASE_COLS + setDatabase(projectId) + ".allcase where project_id = ? and level = 1" + ifr[0] + ifr[1] + " order by tier", CASE,
				projectId));
	}

	/** 层级在 indexList 中的组 */
	public Vector<Allcase> getCaseTreeMapByTier(List<String> indexList, Integer projectId) throws SQLException {
		if (indexList == null || indexList.isEmpty())
			return new Vector<Allcase>();
		List<Object> params = new ArrayList<Object>(indexList);
		params.add(projectId);
		return new Vector<Allcase>(query(CASE_COLS + setDatabase(projectId) + ".allcase where tier in " + marks(indexList.size()) + " and project_id = ? order by tier",
				CASE, params.toArray()));
	}

	/**
	 * 按评审结果更新用例审核状态并返回是否审核通过（可以执行）：没有评审项时不受控制，返回 true；
	 * 有待评审项时不变并返回 false；有评审不通过的置为不通过；全部通过的置为通过。
	 */
	public boolean checkReviewStatus(final int caseId, final int projectId) throws Exception {
		final String db = setDatabase(projectId);
		return execute(new Work<Boolean>() {
			public Boolean run(Connection conn) throws SQLException {
				List<Integer> states = query(conn, "select status from " + db + "." + ISystemDAO.TC_ALLCASE_REVIEW + " where fk_case_id = ? and project_id = ?", INT,
						caseId, projectId);
				if (states.isEmpty())
					return true;
				if (states.contains(AUDITING_STATE_PREPARE))
					return false;
				int state = states.contains(AUDITING_STATE_FINISHED) ? AUDITING_STATE_FINISHED : AUDITING_STATE_READY;
				update(conn, "update " + db + ".allcase set auditing_state = ? where pk_id = ? and project_id = ?", String.valueOf(state), caseId, projectId);
				return state == AUDITING_STATE_READY;
			}
		});
	}
}
