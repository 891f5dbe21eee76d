/*
 * Every public method hands its query to exec, which reads projectId from the request, runs the
 * work against the project-progress DAO and packs either the result or the exception message into
 * one reply object. Helpers turn loose request fields into typed values: versionId falls back to
 * -1, intOf falls back to null and queryParam falls back to an empty object. Bug property lists
 * are rebuilt on each call from a fixed set of columns plus the bug category, then passed to the
 * DAO to be counted or searched. Per-person statistics join three DAO maps against the project
 * member list by id, by name or by a combined key.
 */
package com.lormeria.cbod.flex.service.impl;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;
import com.lormeria.cbod.flex.service.inter.IProjectProcessService;

/**
 * 项目进度看板: 需求、用例、缺陷按版本、属性、状态和人员的统计, 数据来自 FlexDAOFactory.getProjectProcess()。
 * 统计条件 queryParam: type (1 一个需求 rqId, 2 一个版本 versionId, 3 版本加人员 userName/userId), versionId (-1 为全部)。
 * 每个方法返回 {flag, returnInfo}; 失败时 flag 为 false 并带 errorInfo。
 */
public class ProjectProcessService implements IProjectProcessService {
	private static Logger log = Logger.getLogger(ProjectProcessService.class);

	/** 可统计的缺陷属性 (tx_pklistmemo 列表 bug_table_<列>) */
	private static final String[] BUG_PROPERTIES = { "status", "severity", "priority", "reproducibility" };

	/**
	 * The DAO is resolved through the factory on every call; the class holds no DAO reference.
	 */
	private IProjectProcess dao() { return FlexDAOFactory.getInstance().getProjectProcess(); }

	/**
	 * A unit of work that exec runs with the project id already parsed; any exception it throws
	 * becomes a failed reply.
	 */
	private interface Work {
		Object run(int projectId) throws Exception;
	}

	/**
	 * projectId is parsed inside the try, so a missing or non-numeric projectId also ends as flag
	 * false. Because flag is put after returnInfo, returnInfo is present only on success.
	 * String.valueOf stores a null message as the text null.
	 */
	private static JSONObject exec(JSONObject params, Work w) {
		JSONObject j = new JSONObject();
		try {
			j.put("returnInfo", w.run(params.getInt("projectId")));
			j.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			j.put("flag", false);
			j.put("errorInfo", String.valueOf(e.getMessage()));
		}
		return j;
	}

	/**
	 * Anything that is not an optional minus sign followed by digits, including a missing key,
	 * becomes -1. For example " 12 " gives 12 and "all" gives -1. A digit string beyond int range
	 * passes the pattern but makes parseInt throw, and exec reports that as a failure.
	 */
	private static int versionId(JSONObject p) {
		String v = p.optString("versionId", "");
		return v.trim().matches("-?\\d+") ? Integer.parseInt(v.trim()) : -1;
	}

	/**
	 * Never returns null, so every DAO call receives a condition object even when the request has
	 * none.
	 */
	private static JSONObject queryParam(JSONObject p) {
		JSONObject q = p.optJSONObject("queryParam");
		return q == null ? new JSONObject() : q;
	}

	/**
	 * Uses the same pattern check as versionId but yields null instead of a default when the value
	 * is absent or not an integer.
	 */
	private static Integer intOf(JSONObject p, String key) {
		String v = p.optString(key, "");
		return v.trim().matches("-?\\d+") ? Integer.valueOf(v.trim()) : null;
	}

	@Override
	public JSONObject queryVersionAll(JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception { return dao().queryVersionAll(pid); }
		});
	}

	/** countParam: versionId, columnName (需求属性列, 如 value3), propertyArr (其它属性条件 [{columnName, valueArr}]) */
	@Override
	public JSONObject countReqByProperty(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				return dao().countReqByProperty(pid, versionId(params), params.getString("columnName"), params.optJSONArray("propertyArr"));
			}
		});
	}

	@Override
	public JSONObject countReqByProperty(JSONObject params, String userName) {
		JSONObject p = JSONObject.fromObject(params);
		p.put("userName", userName);
		return countReqByProperty(p);
	}

	/** 需求属性、缺陷属性 (含分类) 及其取值; lang 不参与查询 */
	@Override
	public JSONObject getPropertyAll(JSONObject params, String type) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				JSONObject r = new JSONObject();
				r.put("reqProperty", dao().queryPropertyByReq(pid));
				r.put("bugProperty", bugProperties(pid));
				return r;
			}
		});
	}

	/**
	 * One entry is built per fixed column, with name and columnName equal and an empty valueArr.
	 * The array goes to getBugProperty before the category entry is appended, so that call sees
	 * only the four fixed columns.
	 */
	private JSONArray bugProperties(int pid) throws Exception {
		JSONArray arr = new JSONArray();
		for (String p : BUG_PROPERTIES) {
			JSONObject o = new JSONObject();
			o.put("name", p);
			o.put("columnName", p);
			o.put("propertyType", 1);
			o.put("valueArr", new JSONArray());
			arr.add(o);
		}
		dao().getBugProperty(arr, pid);
		arr.add(dao().queryBugCategory(pid));
		return arr;
	}

	/**
	 * Builds the full property list, DAO lookups included, and returns the first entry whose
	 * columnName matches. An unknown column throws, and exec turns that into flag false.
	 */
	private JSONObject bugProperty(int pid, String columnName) throws Exception {
		for (Object o : bugProperties(pid)) {
			if (columnName.equals(((JSONObject) o).getString("columnName"))) return (JSONObject) o;
		}
		throw new IllegalArgumentException("unknown bug property: " + columnName);
	}

	/** 每个人员提交的缺陷数 (键 reporter_id), 设计的用例数 (键 created_user), 执行的用例数 (键 No.&lt;id&gt;_&lt;名&gt;) */
	@Override
	public JSONObject countReqCaseAndBug(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				// All three counts use the same version id, which is -1 when the request gives
				// none.
				int v = versionId(params);
				JSONObject r = new JSONObject();
				r.put("bug", dao().queryReqCaseBug(pid, v));
				r.put("case", dao().queryReqCase(pid, v));
				r.put("runCase", dao().queryReqRunCase(pid, v));
				return r;
			}
		});
	}

	/** type: bug / case / runCase, 只统计一项 */
	@Override
	public JSONObject countReqCaseAndBug(JSONObject params, String type) {
		// Runs the full three-part count and, on success, replaces returnInfo with the one part
		// named by type. A null or unknown type leaves all three parts in place.
		JSONObject all = countReqCaseAndBug(params);
		if (all.getBoolean("flag") && type != null && all.getJSONObject("returnInfo").has(type)) {
			all.put("returnInfo", all.getJSONObject("returnInfo").get(type));
		}
		return all;
	}

	/** 各执行状态 (run_state) 的用例数 */
	@Override
	public JSONObject countCaseByState(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception { return dao().countCaseByState(pid, queryParam(params)); }
		});
	}

	/** 某状态下名称含 caseName 的用例 */
	@Override
	public JSONObject countCaseByName(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				// caseStateId reaches the DAO as null when it is absent or not an integer;
				// caseName defaults to an empty string.
				return dao().queryCaseByName(pid, intOf(params, "caseStateId"), params.optString("caseName", ""), queryParam(params));
			}
		});
	}

	/** 某状态下的用例 */
	@Override
	public JSONObject countReqCaseByState(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				return dao().queryCaseByState(pid, intOf(params, "caseStateId"), queryParam(params));
			}
		});
	}

	/** 某状态下各用例的缺陷数 */
	@Override
	public JSONObject countCaseBugByState(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				return dao().countCaseBugByState(pid, intOf(params, "caseStateId"), queryParam(params));
			}
		});
	}

	/** 全部缺陷属性的各取值缺陷数 */
	@Override
	public JSONObject countBugByProperty(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				JSONArray arr = bugProperties(pid);
				// Each property entry is passed in turn to countBugByProperty with the same
				// conditions, and that same array is returned.
				for (Object o : arr) dao().countBugByProperty(pid, (JSONObject) o, queryParam(params));
				return arr;
			}
		});
	}

	/** 一个缺陷属性 (columnName) 的各取值缺陷数 */
	@Override
	public JSONObject countBugByProperty0(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				JSONObject property = bugProperty(pid, params.getString("columnName"));
				dao().countBugByProperty(pid, property, queryParam(params));
				return property;
			}
		});
	}

	/** 属性 columnName 取值为 propertyValue 的缺陷 */
	@Override
	public JSONObject queryReqCaseBugByPropertyValue(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				JSONArray values = new JSONArray();
				// An empty or missing propertyValue sends an empty value list rather than a list
				// holding an empty string.
				if (params.optString("propertyValue", "").length() > 0) values.add(params.getString("propertyValue"));
				return dao().queryReqCaseBugByPropertyValue(pid, params.getString("columnName"), values, queryParam(params));
			}
		});
	}

	/** 名称含 bugName、属性 columnName 取值在 propertyValue 中的缺陷 */
	@Override
	public JSONObject queryBugByName(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				// A missing propertyValue array is replaced by an empty one before the DAO call.
				JSONArray values = params.optJSONArray("propertyValue");
				return dao().queryBugByName(pid, params.getString("columnName"), values == null ? new JSONArray() : values,
						queryParam(params), params.optString("bugName", ""));
			}
		});
	}

	/** 项目成员各自的缺陷数、设计用例数和执行用例数 */
	@Override
	public JSONObject countUserCaseAndBug(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				int v = versionId(params);
				// The three maps use different keys: bugs by user id, designed cases by user name,
				// and executed cases by "No." + id + "_" + name. For id 7 and name tester that
				// last key is No.7_tester. Each member object is extended in place, and a member
				// with no entry gets the string 0.
				JSONObject bug = dao().queryReqCaseBug(pid, v), cases = dao().queryReqCase(pid, v), run = dao().queryReqRunCase(pid, v);
				JSONArray users = dao().queryCurrentProjectUser(pid);
				for (Object o : users) {
					JSONObject u = (JSONObject) o;
					u.put("bug_count", bug.optString(u.getString("id"), "0"));
					u.put("case_count", cases.optString(u.getString("name"), "0"));
					u.put("run_case_count", run.optString("No." + u.getString("id") + "_" + u.getString("name"), "0"));
				}
				return users;
			}
		});
	}

	/** 一个人员的用例 (type case)、执行用例 (type run) 或缺陷 (其它) 明细 */
	@Override
	public JSONObject countCaseOrBugByUser(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				int v = versionId(params);
				String type = params.optString("type", "");
				String userName = params.optString("userName", "");
				Integer userId = intOf(params, "userId");
				// Only case and run have their own queries. Any other type, empty included, falls
				// through to a bug query on status with no value filter and a type 3 condition
				// built from version and user.
				if ("case".equals(type)) return dao().queryReqCaseByUser(pid, v, userName);
				if ("run".equals(type)) return dao().queryRunCaseUser(pid, v, userId, userName);
				JSONObject q = new JSONObject();
				q.put("type", 3);
				q.put("versionId", v);
				// A missing userId is stored as the text null through String.valueOf.
				q.put("userId", String.valueOf(userId));
				q.put("userName", userName);
				return dao().queryReqCaseBugByPropertyValue(pid, "status", new JSONArray(), q);
			}
		});
	}

	/** 需求信息及其关联用例的执行状态数 */
	@Override
	public JSONObject queryRequirement(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				// reqId is required; if it is missing, getInt throws and the reply is flag false.
				int reqId = params.getInt("reqId");
				JSONObject req = dao().queryRequirement(pid, reqId);
				// getRelatedCaseState takes the requirement id first and the project id second,
				// the reverse of the order the other DAO calls use.
				req.put("caseState", dao().getRelatedCaseState(reqId, pid));
				return req;
			}
		});
	}

	/** countParam: versionId, columnName, propertyValue; 名称含 reqName 的需求 */
	@Override
	public JSONObject queryReqByName(final JSONObject params) {
		return exec(params, new Work() {
			public Object run(int pid) throws Exception {
				// columnName and propertyValue are passed as null when absent, and reqName
				// defaults to empty.
				return dao().queryReqByName(pid, versionId(params), params.optString("columnName", null),
						params.optString("propertyValue", null), params.optString("reqName", ""));
			}
		});
	}
}
