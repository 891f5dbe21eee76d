/*
 * Serves test-scene operations: most public methods pass request values, usually a JSONObject, to
 * the scene DAO (or the case, data-port and component DAOs) and wrap the outcome in a JSONObject,
 * typically a list under "objList" or a status under "info" such as "success", "fail" or "exist".
 * The grid methods build Ext column and field definitions as text and escape names from the data
 * with escapeHtml. deleteUpLoadFile removes a scene's files from disk and then their rows, while
 * addUpLoadFile copies a scene's files into each of its cases through copyFile and records them in
 * one batch. Many methods log exceptions and return a status instead of throwing.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.service.inter.TcSceneService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import com.norvono.dbi.PickListDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcSceneServiceImpl implements TcSceneService {
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	/**
	 * DAO and service handles are fetched from the factories once per instance; in this class
	 * caseDao is used only to look up a scene's file path.
	 */
	protected ITestCaseExtDAO caseDao = DAOFactroy.getInstance()
			.getTestCaseExtDAO();
	private final FileServiceImpl fileServiceImpl = ServiceFactory
			.getInstance().getFileServiceImpl();
	private IDataPortExtDao iDpExtDao = DAOFactroy.getInstance()
			.getDataPortExtDao();
	private ICaseSceneDAO sceneDao = DAOFactroy.getInstance()
			.getCaseSceneExtDAO();
	private IComponentExtDAO objComExtDao = DAOFactroy.getInstance()
			.getComponentExtDAO();
	Logger log = Logger.getLogger(TcSceneServiceImpl.class);

	/**
	 * projectId is parsed with Integer.valueOf, so a null or non-numeric value throws
	 * NumberFormatException straight to the caller, as this method declares throws Exception.
	 */
	public JSONObject queryReqSceneByReqId(String projectId, int reqId,
			String path) throws Exception {
		JSONObject jsonList = new JSONObject();
		int project = Integer.valueOf(projectId);

		List list = this.sceneDao.queryReqSceneByReqId(project, reqId, path);
		jsonList.put("objList", list);
		return jsonList;
	}

	public JSONObject queryCaseByScene(JSONObject param, String projectId)
			throws Exception {
		JSONObject jsonList = new JSONObject();
		int project = Integer.valueOf(projectId);

		List list = this.sceneDao.queryCaseByCondition(param, project);
		jsonList.put("objList", list);
		return jsonList;
	}

	/**
	 * The four checks below run in order and a later match overwrites an earlier one. caseName
	 * with rbtTotal but no coverage first sets 1 and then 2; any coverage gives 3 or 4 whatever
	 * caseName holds.
	 */
	public JSONObject queryCaseByScene2(JSONObject param, String projectId)
			throws Exception {
		JSONObject jsonList = new JSONObject();
		int project = Integer.valueOf(projectId);
		List list = null;
		String caseName = param.getString("caseName");
		String rbtTotal = param.getString("rbtTotal");
		String coverage = param.getString("coverage");
		int nextAction = 0;
		// 包含caseName，不包含coverage，不包含rbtTotal
		if (caseName != null && coverage == null && rbtTotal == null) {
			nextAction = 1;
		}
		// 不包含coverage,包含rbtTotal
		if (coverage == null && rbtTotal != null) {
			nextAction = 2;
		}
		// 不包含rbtTotal,包含coverage
		if (coverage != null && rbtTotal == null) {
			nextAction = 3;
		}
		// 包含coverage,包含rbtTotal
		if (coverage != null && rbtTotal != null) {
			nextAction = 4;
		}
		switch (nextAction) {
		// 不包含caseName，不包含coverage，不包含rbtTotal
		case 0:
			list = new ArrayList();
			break;
		// 包含caseName，不包含coverage，不包含rbtTotal
		case 1:
			list = this.sceneDao.queryCaseByScene(param, project);
			break;
		// 不包含coverage,包含rbtTotal
		case 2:
			list = this.sceneDao.queryCaseByScene(param, project);
			break;
		// 不包含rbtTotal,包含coverage
		case 3:
			// Coverage filtering is not queried here; objList is given a null list for both
			// coverage cases.
			list = null;
			break;
		// 包含coverage,包含rbtTotal
		case 4:
			list = null;
			break;
		default:
			break;
		}
		jsonList.put("objList", list);

		return jsonList;
	}

	public JSONObject querySceneByReq(JSONObject json, String projectId)
			throws Exception {
		JSONObject jsonList = new JSONObject();
		int project = Integer.valueOf(projectId);

		List list = this.sceneDao.querySceneByReq(json, project);
		jsonList.put("objList", list);

		return jsonList;
	}

	/**
	 * The name check runs before the insert, so a duplicate returns "exist" and addScene on the
	 * DAO is never called.
	 */
	public JSONObject addScene(JSONObject json) throws Exception {
		JSONObject jsonList = new JSONObject();
		if (sceneDao.querySceneName(json)) {
			jsonList.put("info", "exist");
			return jsonList;
		}

		if (sceneDao.addScene(json)) {
			jsonList.put("info", "success");
		} else {
			jsonList.put("info", "fail");
		}

		return jsonList;
	}

	/**
	 * sceneId holds ids separated by semicolons, e.g. "3;7;12" becomes {3, 7, 12}. A trailing ";"
	 * is dropped by split, but an empty middle segment such as "3;;7" makes parseInt throw to the
	 * caller.
	 */
	public JSONObject deleteScene(String projectId, int reqId, String sceneId)
			throws Exception {
		JSONObject jsonList = new JSONObject();
		String[] sceneIds = sceneId.split(";");
		int length = sceneIds.length;
		int[] sceneIdsInt = new int[length];
		for (int i = 0; i < length; i++) {
			sceneIdsInt[i] = Integer.parseInt(sceneIds[i]);
		}

		if (sceneDao.deleteScene(Integer.valueOf(projectId), reqId, sceneIdsInt)) {
			jsonList.put("info", "success");
		} else {
			jsonList.put("info", "fail");
		}

		return jsonList;
	}

	public JSONObject editScene(JSONObject json) throws Exception {
		JSONObject jsonList = new JSONObject();

		String oldName = json.getString("oldSceneName");
		String newName = json.getString("sceneName");

		// The duplicate check runs only when the name changes, so saving a scene under its own
		// name does not report "exist".
		if (!oldName.equals(newName)) {
			if (sceneDao.querySceneName(json)) {
				jsonList.put("info", "exist");
				return jsonList;
			}
		}

		if (sceneDao.updateScene(json)) {
			jsonList.put("info", "success");
		} else {
			jsonList.put("info", "fail");
		}

		return jsonList;
	}

	/**
	 * A null result from the DAO means success; a non-null one is passed back as the DAO built it.
	 */
	public JSONObject addDependCom(JSONObject jsonParam) {
		JSONObject jsonReturn = null;
		try {
			jsonReturn = sceneDao.addDependCom(jsonParam);
			if (jsonReturn == null) {
				jsonReturn = new JSONObject();
				jsonReturn.put("info", "success");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			// When the DAO call throws, nothing was assigned, so a fresh object is needed before
			// "fail" can be stored. Exceptions other than SQLException are not caught here.
			if (jsonReturn == null) {
				jsonReturn = new JSONObject();
			}
			jsonReturn.put("info", "fail");

		}
		return jsonReturn;
	}

	/**
	 * Same contract as addDependCom: a null DAO result becomes "success" and an SQLException
	 * becomes "fail".
	 */
	public JSONObject removeDependCom(JSONObject jsonParam) {
		JSONObject jsonReturn = null;
		try {
			jsonReturn = sceneDao.removeDependCom(jsonParam);
			if (jsonReturn == null) {
				jsonReturn = new JSONObject();
				jsonReturn.put("info", "success");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			if (jsonReturn == null) {
				jsonReturn = new JSONObject();
			}
			jsonReturn.put("info", "fail");

		}
		return jsonReturn;

	}

	/**
	 * Each dependency row's "modulename" is looked up as a component in the request's project; a
	 * row whose component no longer exists gets a red "stateDepend" notice for the page, with the
	 * name escaped. Rows are changed in place and then copied to returnList. On any exception the
	 * result holds no objList.
	 */
	public JSONObject querySceneDependCom(JSONObject jsonParam) {
		JSONObject jsonReturn = new JSONObject();
		List<Map> returnList = new ArrayList<Map>();
		try {
			JSONObject jsonObject = sceneDao.querySceneDependCom(jsonParam);
			List<Map> list = (List) jsonObject.get("objList");
			// 页面上依赖组件状态显示
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Map map = (Map) it.next();
				String comName = map.get("modulename").toString();
				ComponentTreeNode node = objComExtDao.getEachComponentInfo(
						comName, jsonParam.getString("project_id"));
				if (node == null) {
					map.put("stateDepend", "<font color='red'>依赖组件"
							+ escapeHtml(comName) + "已删除</font>");
				}
				returnList.add(map);
			}
			jsonReturn.put("objList", returnList);
		} catch (SQLException e) {
			log.error(e.getMessage());
			if (jsonReturn == null) {
				jsonReturn = new JSONObject();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return jsonReturn;
	}

	/**
	 * The DAO's JSONObject is returned itself, with each row's fk_com_Id rewritten as id, "_" and
	 * case name, e.g. 15 and "login" give "15_login". A row missing either value throws inside the
	 * loop, which is caught, leaving earlier rows already rewritten.
	 */
	public JSONObject queryComList(JSONObject jsonParam) {
		JSONObject jsonReturn = new JSONObject();
		try {
			jsonReturn = sceneDao.querySceneDependCom(jsonParam);
			List objectList = (List) jsonReturn.get("objList");
			for (int i = 0; i < objectList.size(); i++) {
				Map map = (Map) objectList.get(i);
				map.put("fk_com_Id", map.get("fk_com_Id").toString()
						.concat("_").concat(map.get("case_name").toString()));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			if (jsonReturn == null) {
				jsonReturn = new JSONObject();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return jsonReturn;
	}

	/**
	 * Builds an editable grid: a case_id column, then for each dependency group a red header
	 * column and one column per field named v0, v1 and so on across all groups, then a hidden
	 * case_pk_id column. columnlen is the number of v fields, comExistColumn lists the header
	 * indexes each prefixed with "~", and getDataByColumn maps each headed group's name to its
	 * field names for the value query.
	 */
	public JSONObject queryComponentColumns(JSONObject jsonParam) {
		JSONObject returnJSON = new JSONObject();
		StringBuffer returnColumn = new StringBuffer();
		StringBuffer fieldName = new StringBuffer();
		int count = 0;
		StringBuffer comExistColumn = new StringBuffer();
		int columindex = 0;
		Map<String, List> getDataByColumn = new HashMap();
		try {
			List columName = null;
			List list = sceneDao.queryComponentColumns(jsonParam);
			// columns is a comma-separated list of Ext column literals with no enclosing brackets,
			// while fieldNames is closed with "[" and "]" as a full array.
			returnColumn
					.append("{header: '用例名',dataIndex : 'case_id', sortable: true,editor:new Ext.form.TextField()}");
			fieldName.append("[").append("{'name':'case_id'}");
			if (list != null && list.size() > 0) {
				// The DAO list ends with a Map from group name to display name; every earlier
				// entry is a List whose last element is the group name and whose other elements
				// are String[] with the field name at index 0.
				int len = list.size() - 1;
				Map nameMap = (Map) list.get(len);
				for (int i = 0; i < len; i++) {
					List vc = (List) list.get(i);
					int vclen = vc.size() - 1;
					// Index 0 is the case_id column, so the first group starts at 1.
					if (i == 0) {
						columindex = 1;
					}
					String dependName = vc.get(vclen).toString();
					// Removing the name means only the first group with that name gets a header
					// and a new columName list; a later group with the same name adds its fields
					// to the list of the most recently headed group.
					if (nameMap.get(dependName) != null) {
						comExistColumn.append("~").append(columindex);
						returnColumn.append(",{header:'<font color=red>组件："
								+ escapeHtml(nameMap.get(dependName).toString())).append(
								"</font>',dataIndex : 'v_id',sortable: false,editor:new Ext.form.TextField()")
								.append("}");
						nameMap.remove(dependName);
						columName = new ArrayList();
						getDataByColumn.put(dependName, columName);
					}
					for (int j = 0; j < vclen; j++) {
						fieldName.append(",{'name':'v").append(count++).append(
								"'}");
						String[] cominfo = (String[]) vc.get(j);
						returnColumn.append(",{header:'").append(escapeHtml(cominfo[0]))
								.append("',sortable: false").append(
										",dataIndex : 'v").append(count - 1)
								.append("'").append(
										",editor:new Ext.form.TextField()}");
						columName.add(cominfo[0]);
					}
					// Advances past the header and the group's fields. Groups of 2 and 3 fields,
					// both headed, put headers at 1 and 4 and fields at 2–3 and 5–7, giving
					// comExistColumn "~1~4" and columnlen 5.
					columindex += vclen + 1;
				}
			}
			returnColumn
					.append(",{header: '用例主键',dataIndex : 'case_pk_id',hidden:true}");
			fieldName.append(",{'name':'case_pk_id'}").append("]");

			log.info("column:" + returnColumn.toString());
			List data = sceneDao.queryColumnsValue(jsonParam, getDataByColumn);
			returnJSON.put("data", data);
			returnJSON.put("columns", returnColumn.toString());
			returnJSON.put("fieldNames", fieldName.toString());
			returnJSON.put("columnlen", count);
			returnJSON.put("comExistColumn", comExistColumn.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJSON;

	}

	/**
	 * 导出场景文件
	 * 
	 * @param jsonParam
	 */
	public JSONObject outFile(JSONObject jsonParam) {
		JSONObject returnJSON = new JSONObject();
		try {
			List list = sceneDao.queryComponentColumns(jsonParam);
			fileServiceImpl.outSceneFile(jsonParam, list);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}

		return returnJSON;
	}

	public JSONObject importScenceExcel(JSONObject jsonParam) {
		JSONObject returnJSON = new JSONObject();
		try {
			// Any exception during import leaves the initial empty object as the result.
			returnJSON = fileServiceImpl.importScenceExcel(jsonParam);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}

		return returnJSON;
	}

	/**
	 * Passes no column map, unlike queryComponentColumns; a failure returns the empty list made
	 * above.
	 */
	public List queryColumnsValue(JSONObject jsonParam) {
		StringBuffer returnColumn = new StringBuffer();
		List list = new ArrayList();
		try {
			list = sceneDao.queryColumnsValue(jsonParam, null);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public JSONObject createCaseByScene(JSONObject jsonparam) {
		JSONObject returnJSON = new JSONObject();
		try {
			// The DAO's object carries the result and only gains a "success" flag; if the DAO
			// throws, the empty object gets success false.
			returnJSON = sceneDao.createCaseByScene(jsonparam);
			returnJSON.put("success", true);
		} catch (Exception e) {
			e.printStackTrace();
			returnJSON.put("success", false);
			log.error(e.getMessage());
		}
		return returnJSON;
	}

	public JSONObject querySenceBaseInfo(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			JSONObject returnJSON = sceneDao.querySenceBaseInfo(jsonparam);

			// The file lookup uses the request's project_id and fk_scene_id as ints, so a missing
			// or non-numeric value throws and the result reports success false. filepath stays ""
			// when no file record is found.
			JSONObject fileJson = caseDao.queryFilePath(1,
					jsonparam.getInt("project_id"),
					jsonparam.getInt("fk_scene_id"));
			String filepath = "";
			if (fileJson != null) {
				filepath = fileJson.getString("filepath");
			}
			result.put("success", true);
			result.put("filepath", filepath);
			result.put("data", returnJSON);
		} catch (Exception e) {
			log.error(e.getMessage());
			result.put("success", false);
		}
		return result;
	}

	public JSONObject addManualScene(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			List<ManualCase> listCase = new ArrayList<ManualCase>();
			JSONArray jsonArray = null;
			// Each element of "detail" becomes one ManualCase in order; a step or expected result
			// that StringUtil treats as empty is stored as a single space. A missing
			// "precondition" throws on toString and yields "fail".
			jsonArray = JSONArray.fromObject(jsonparam.get("detail"));
			String precondition = jsonparam.get("precondition").toString();
			if (jsonArray != null) {
				Iterator<JSONObject> it = jsonArray.iterator();
				while (it.hasNext()) {
					JSONObject jsonObj = it.next();
					ManualCase mc = new ManualCase();
					mc.setStep(StringUtil.checkIsNullReturnDefault(
							jsonObj.getString("step"), " "));
					mc.setExpectedResult(StringUtil.checkIsNullReturnDefault(
							jsonObj.getString("expectedResult"), " "));
					listCase.add(mc);
				}
			}

			sceneDao.addManualScene(jsonparam, listCase);
			result.put("info", "success");

		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	public JSONObject queryManualScene(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			List<Map> listManual = sceneDao.queryManualScene(jsonparam);
			List objectList = new ArrayList();
			JSONObject object = null;
			// Renames the stored columns seq, name and expected_result to the keys the page uses,
			// the same step and expectedResult names that addManualScene reads.
			for (Map tmpValue : listManual) {
				object = new JSONObject();
				object.put("sequence", tmpValue.get("seq"));
				object.put("step", tmpValue.get("name"));
				object.put("expectedResult", tmpValue.get("expected_result"));
				objectList.add(object);
			}
			result.put("objList", objectList);
			return result;
		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	// 查询依赖组件信息
	public JSONObject queryDependComData(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			List<String[]> listManual = sceneDao.queryDependComData(jsonparam);
			List objectList = new ArrayList();
			JSONObject object = null;
			// Each row's first element is the parameter name; value prefixes it with the component
			// name, e.g. com_name "Login" and "user" give "Login.user".
			for (String[] tmpValue : listManual) {
				object = new JSONObject();
				object.put("value", jsonparam.getString("com_name").concat(".")
						.concat(tmpValue[0]));
				object.put("name", tmpValue[0]);
				objectList.add(object);
			}

			result.put("objList", objectList);
			return result;
		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	/**
	 * type selects how the argument is stored. Every type but 3 first checks the name and returns
	 * "exist" on a clash. Type 0 makes one Argument per entry of paramAssign, type 1 and 3 make
	 * one with no fourth value, and any other type needs a paramValue that passes the check-point
	 * parse against the scene's parameters, else "null" or "checkFail".
	 */
	public JSONObject addIOArg(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			String type = jsonparam.getString("type");
			String paramDesc = jsonparam.getString("paramDesc");
			String paramValue = jsonparam.getString("paramValue");
			String paramName = jsonparam.getString("paramName");
			String oldName = jsonparam.getString("oldName");
			if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type) != 3) {
				boolean flag = sceneDao.isIOArgNameExist(jsonparam);
				if (flag) {
					result.put("info", "exist");
					return result;
				}
			}

			List<Argument> args = new ArrayList<Argument>();
			if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type) == 0) {
				String paramAssign = jsonparam.getString("paramAssign");
				// An empty paramAssign leaves args empty, yet addIOArg on the DAO is still called
				// with it.
				if (!StringUtil.checkIsNull(paramAssign)) {
					JSONArray jsonArray = null;
					jsonArray = JSONArray.fromObject(paramAssign);
					Iterator<JSONObject> it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = it.next();
						Argument arg = new Argument(paramName,
								jsonObj.getString("caseArgument"), paramDesc,
								paramValue);
						arg.setDescription(paramDesc);
						args.add(arg);
					}
				}
			} else if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type) == 1) {
				Argument arg = new Argument(paramName, paramValue, paramDesc,
						null);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			} else if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type) == 3) {
				Argument arg = new Argument(paramName, paramValue, paramDesc,
						null);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			} else {
				boolean flag = StringUtil.checkIsNull(paramValue);
				if (flag) {
					result.put("info", "null");
					return result;
				}
				// The scene's parameter map lets the check-point text refer to parameters already
				// defined, and a new TestSet is used only for this check.
				Map<String, String> map = sceneDao
						.getAllParamsFromSceneDefine(jsonparam);
				CheckPointProcessor cpp = new CheckPointProcessor();
				TestSet set = new TestSet();
				flag = cpp.varifyCheckPoint(set, paramValue, map);
				if (!flag) {
					result.put("info", "checkFail");
					return result;
				}
				Argument arg = new Argument(paramName, paramValue, paramDesc,
						paramValue);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			}
			sceneDao.addIOArg(jsonparam, args);
			result.put("info", "success");

		} catch (Exception e) {
			result.put("info", "fail");
			log.error(e.getMessage());
		}
		return result;
	}

	public JSONObject getIOArg(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			List<String[]> ioList = sceneDao.getIOArg(jsonparam);
			net.sf.json.JSONArray object = new net.sf.json.JSONArray();
			// Row layout is name, value, description, assignment at indexes 0 to 3; note that the
			// JSON keys take description from index 2 and value from index 1.
			for (String[] tmpValue : ioList) {
				JSONObject map = new JSONObject();
				map.put("ioName", tmpValue[0]);
				map.put("ioDesc", tmpValue[2]);
				map.put("ioValue", tmpValue[1]);
				map.put("ioAssign", tmpValue[3]);
				object.add(map);
			}
			// 查dataport绑定数据
			if (jsonparam.getInt("type") == 0) {
				sceneDao.getIODataPort(jsonparam, object);
			}
			result.put("objList", object);
			return result;

		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	public JSONObject removeDataport(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			sceneDao.removeBindingCols(jsonparam);
			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	public JSONObject getIOAssignByParamName(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			List ioList = sceneDao.getIOAssignByParamName(jsonparam);
			result.put("objList", ioList);
		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	public JSONObject deleteIOArg(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {

			// A false return from the DAO leaves the result without any "info" key.
			if (sceneDao.deleteIOArg(jsonparam)) {
				result.put("info", "success");
			}
		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	public JSONObject addDataport(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			// Builds a binding of a data-port column to a scene parameter from the request; the
			// binding type is fixed at 1 and the date is the current time as text. A missing or
			// non-numeric int field throws and yields "fail".
			DataPortBindingModel dbm = new DataPortBindingModel();
			dbm.setColsName(jsonparam.getString("headname"));
			dbm.setParamsName(jsonparam.getString("paramName"));
			dbm.setChecks(jsonparam.getInt("checksrule"));
			dbm.setDesc(jsonparam.getString("desc"));
			dbm.setDpId(jsonparam.getInt("dataportId"));
			dbm.setFk_id(jsonparam.getInt("fk_scene_id"));
			dbm.setBindingDate(StringUtil.getNow().toString());
			dbm.setUserName(jsonparam.getString("created_user"));
			dbm.setType(1);
			boolean isSuccess = iDpExtDao.paramsBindingCols(dbm, jsonparam
					.getString("project_id"));
			if (isSuccess) {
				result.put("info", "success");
			} else {
				result.put("info", "fail");
			}

		} catch (Exception ex) {
			result.put("info", "fail");
			log.error(ex.getMessage());
		}
		return result;
	}

	public String addUserToAuditing(JSONObject jsonparam) {
		String msg = "success";
		try {
			sceneDao.addUserToAuditing(jsonparam);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			// Any failure is reported as "role" to the caller rather than "fail".
			msg = "role";
		}
		return msg;
	}

	/**
	 * Returns the project's users minus those already in the audited map, matched by username.
	 * Exceptions are not caught here.
	 */
	public List loadProjUsers(JSONObject jsonparam) {
		Map mapUser = sceneDao.getAuditedUsers(jsonparam);
		List list = PickListDAO.getUserInfoListByProjectId(jsonparam
				.getInt("projectId"));
		if (mapUser != null && mapUser.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Map tmpMap = (Map) list.get(i);
				if (mapUser.get(tmpMap.get("username")) != null) {
					list.remove(i);
					// Stepping back after a removal keeps the element that shifted into slot i
					// from being skipped: with [a, b, c] and a, b audited, a goes, i returns to 0,
					// then b goes and c is kept.
					i--;
				}
			}
			return list;
		} else {
			return list;
		}
	}

	public JSONObject querySceneReviewItemsById(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			List list = sceneDao.querySceneReviewItemsById(jsonparam);
			result.put("objList", list);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are logged at info level and leave the result without objList.
			log.info(" queryReqReviewItems " + e.getMessage());
		}
		return result;
	}

	public JSONObject queryReqReviewItems(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			List list = sceneDao.querySceneReviewItems(jsonparam);
			result.put("objList", list);
		} catch (Exception e) {
			e.printStackTrace();
			log.info(" queryReqReviewItems " + e.getMessage());
		}
		return result;
	}

	public JSONObject reviewReqItems(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			sceneDao.reviewReqItems(param);
			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "fail");
			log.info(" reviewReqItems " + ex.getMessage());
		}
		return result;
	}

	public JSONObject deleteReqItems(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			sceneDao.deleteReqItems(param);
			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "fail");
			log.info(" reviewReqItems " + ex.getMessage());
		}
		return result;
	}

	/**
	 * Calls the same DAO delete as deleteReqItems and catches every exception, so the declared
	 * throws never fires from here.
	 */
	public JSONObject clearItem(JSONObject param) throws Exception {
		JSONObject result = new JSONObject();
		try {
			sceneDao.deleteReqItems(param);
			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "fail");
			log.info(" review2Item " + ex.getMessage());
		}
		return result;
	}

	public String refreshSceneDepend(JSONObject jsonParam) {
		String info = "";
		try {
			// When the component no longer exists in the project, the scene's dependency on it is
			// removed. The return is "success" whenever no exception occurs and "failure"
			// otherwise.
			ComponentTreeNode node = objComExtDao.getEachComponentInfo(
					jsonParam.getString("comName"), jsonParam
							.getString("project_id"));
			if (node == null) {

				sceneDao.removeDependCom(jsonParam);
				info = "none";
			}
			info = "success";
		} catch (Exception e) {
			e.printStackTrace();
			info = "failure";
		}
		return info;
	}

	@Override
	public boolean deleteUpLoadFile(Map obj) {
		// Each row can name up to three stored files; a name's part before the first "_" is its
		// directory, e.g. saveDir "/data" and "17_report.xls" give "/data/17/17_report.xls" in
		// "/data/17".
		String fdir = obj.get("saveDir").toString();
		try {
			List<Map> fObj = sceneDao.getFilebySceneId(obj);
			for (Map map : fObj) {
				if (map.get("filePath") != null
						&& !(map.get("filePath").equals(""))) {
					// 删除第一个文件
					String fp = map.get("filePath").toString().trim();
					String dir = fdir + "/" + fp.split("_")[0];
					String path = dir + "/" + fp;
					File file = new File(path);
					// Delete results are ignored, so a missing file does not stop the loop, and
					// File.delete removes the directory only once it is empty.
					file.delete();
					File fd = new File(dir);
					fd.delete();
				}

				if (map.get("filePath2") != null
						&& !(map.get("filePath2").equals(""))) {
					// 删除第二个文件
					String fp = map.get("filePath2").toString().trim();
					String dir = fdir + "/" + fp.split("_")[0];
					String path = dir + "/" + fp;
					File file = new File(path);
					file.delete();

					File fd = new File(dir);
					fd.delete();
				}

				if (map.get("filePath3") != null
						&& !(map.get("filePath3").equals(""))) {
					// 删除第三个文件
					String fp = map.get("filePath3").toString().trim();
					String dir = fdir + "/" + fp.split("_")[0];
					String path = dir + "/" + fp;
					File file = new File(path);
					file.delete();

					File fd = new File(dir);
					fd.delete();
				}

			}

			// Database rows are removed only after the disk loop finishes; any exception before
			// then returns false with the rows kept.
			sceneDao.deleteUpLoadFile(fObj);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void addUpLoadFile(Map<String, String> scene) throws Exception {
		// A missing or blank sceneId is a silent no-op; projectId must parse as an int.
		if (scene.get("sceneId") == null
				|| scene.get("sceneId").trim().equals(""))
			return;
		String dir = scene.get("saveDir");
		List<String> caseIds = sceneDao.getCaseIdBySceneId(Integer
				.parseInt(scene.get("sceneId")), Integer.parseInt(scene
				.get("projectId")));
		Map<String, String> sc = sceneDao.getSceneFile(scene);
		String fileName = null;
		String fileName2 = null;
		String fileName3 = null;

		if (sc != null && sc.get("filePath") != null
				&& !sc.get("filePath").trim().equals("")) {
			fileName = sc.get("filePath");
		}
		if (sc != null && sc.get("filePath2") != null
				&& !sc.get("filePath2").trim().equals("")) {
			fileName2 = sc.get("filePath2");
		}
		if (sc != null && sc.get("filePath3") != null
				&& !sc.get("filePath3").trim().equals("")) {
			fileName3 = sc.get("filePath3");
		}

		List<Map<String, String>> clist = new ArrayList<Map<String, String>>();
		// Every case of the scene gets a copy of each file the scene has, and its record stores
		// the name prefixed with the case id, e.g. case "42" and "17_report.xls" give
		// "4217_report.xls", matching the name copyFile writes.
		for (String caseId : caseIds) {
			if (fileName != null) {
				String fname = fileName;
				this.copyFile(fname, dir, caseId);
			}
			if (fileName2 != null) {
				String fname = fileName2;
				this.copyFile(fname, dir, caseId);
			}
			if (fileName3 != null) {
				String fname = fileName3;
				this.copyFile(fname, dir, caseId);
			}

			Map<String, String> cmap = new HashMap<String, String>();
			cmap.put("projectId", scene.get("projectId"));
			cmap.put("fileType", "0");
			cmap.put("filepath", (fileName == null) ? ""
					: (caseId + fileName));
			cmap.put("filepath2", (fileName2 == null) ? ""
					: (caseId + fileName2));
			cmap.put("filepath3", (fileName3 == null) ? ""
					: (caseId + fileName3));

			cmap.put("file1", sc.get("file1"));
			cmap.put("file2", sc.get("file2"));
			cmap.put("file3", sc.get("file3"));

			cmap.put("fk_id", caseId);
			clist.add(cmap);

		}
		// Records are inserted in one batch after all copies; a failed copy throws first, so no
		// records are added.
		sceneDao.addUpLoadFile(clist);

	}

	/**
	 * Copies a scene file into a case's area: with dir "/data", case "42" and "17_report.xls" it
	 * reads "/data/scene_manage/17/17_report.xls" and writes
	 * "/data/case_manage/4217/4217_report.xls". The prefix is trimmed but the name in the paths is
	 * not.
	 */
	public void copyFile(String fName, String dir, String caseId)
			throws Exception {
		String fp = dir + "/" + "scene_manage" + "/"
				+ fName.trim().split("_")[0] + "/" + fName;
		String tdir = dir + "/" + "case_manage" + "/" + caseId
				+ fName.trim().split("_")[0];
		String tp = dir + "/" + "case_manage" + "/" + caseId
				+ fName.trim().split("_")[0] + "/" + caseId + fName;
		File f = new File(tdir);
		if (!f.exists()) {

			// mkdirs also creates case_manage and any other missing parent directories.
			f.mkdirs();
		}
		FileInputStream input = new FileInputStream(fp);
		FileOutputStream output = new FileOutputStream(tp);
		// Streams the file in 1024-byte chunks, writing only the len bytes each read returned.
		byte b[] = new byte[1024];
		int len;
		while ((len = input.read(b)) != -1) {
			output.write(b, 0, len);
		}
		input.close();
		output.close();
	}

	/**
	 * Replaces characters that would break HTML or the single-quoted Ext literals with entities,
	 * e.g. "a'b" becomes "a&#39;b"; null passes through as null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '\\':
				sb.append("&#92;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public JSONObject unbindCaseDaoImpl(HashMap cases) {
		JSONObject result = new JSONObject();
		try {
			// On failure the error is logged and the result is returned without an "info" key.
			sceneDao.unbindCaseDao(null);
			result.put("info", "success");
		} catch (Exception e) {
			log.error("场景用例绑定关系解除失败！！！");
			return result;
		}
		return result;
	}
}
