/*
 * Service behind the test-set screens: it manages set groups and leaf sets, their input, output
 * and assignment parameters, their dependencies and data rows, and builds run-state trees for
 * display. Nearly every method turns request values or a JSONObject into a TestSet query object,
 * hands it to setDao, and repackages the answer as a JSONObject with "success", "info" or
 * "objList", or as a status string such as "success", "exist", "failure" or "failture". Many
 * methods read the current set from the id, setName and groupName fields rather than from their
 * parameters, so set_Id, setSet_Name and setGroup_Name must be called first. setBaseInfo copies
 * the inherited user fields into setDao and runs before the tree, add and delete operations that
 * call it.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcSetServiceImpl extends UserInfoDAO implements TcSetService {
	/**
	 * Read by getGroupName in getSetByGroup and queryCaseDepend; only setGroup_Name assigns it,
	 * while setGroupName writes the session instead.
	 */
	private String groupName = "";
	/**
	 * Read by getSetName; assigned by setSet_Name, and also by queryCaseSourceArg, which stores
	 * the current id here, so later getSetName calls return that id.
	 */
	private String setName = "";
	/**
	 * Key of the current test set, used by most JSON methods as both set name and table name in
	 * DAO calls; only set_Id assigns it, setId does not.
	 */
	private String id = "";
	/**
	 * The three DAOs are fetched from the factory once when the service is created and shared by
	 * all its methods.
	 */
	private ISetExtDAO setDao = DAOFactroy.getInstance().getSetExtDAO();
	private ICaseSceneDAO sceneDao = DAOFactroy.getInstance().getCaseSceneExtDAO();
	private ITestCaseExtDAO caseDao = DAOFactroy.getInstance().getTestCaseExtDAO();
	Logger log = Logger.getLogger(TcSetServiceImpl.class);

	/**
	 * 从session中获取用户名和权限,设置到d层
	 */
	public void setBaseInfo() {
		// username and udtion are inherited from UserInfoDAO; callers that depend on the user's
		// data scope must run this before the DAO call, as loadSetTree, addSetGroup,
		// deleteSetGroup, deleteSet and addSetCase do.
		setDao.setUername(this.username);
		setDao.setUserDataCondition(this.udtion);
	}

	/**
	 * 运行名称重命名检查
	 * 
	 * @param runName
	 *            运行名称
	 * @return
	 */
	public JSONObject checkRunName(String runName, String projectId) throws Exception {

		JSONObject result = new JSONObject();

		// DAO errors are caught here, so the declared exception never comes from the lookup; the
		// client sees success=false plus a generic error message instead.
		try {
			// A true answer means the run name is already taken in this project, so the reply is
			// success=true but valid=false with a message telling the user to rename.
			if (this.setDao.checkRunName(runName, projectId)) {
				result.put("success", true);
				result.put("valid", false);
				result.put("reason", "运行名称 " + runName + " 已存在，请重命名！");
			} else {
				result.put("success", true);
				result.put("valid", true);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			result.put("success", false);
			result.put("valid", false);
			result.put("error", "出现异常，服务器请求失败！");
		}

		return result;
	} 

	public List loadSetTree(String groupName, String qstr, String projectid) throws Exception {

		List list = null;

		// On any DAO failure the error is logged and null is returned, not an empty list.
		try {
			setBaseInfo();
			list = this.setDao.getAll(groupName, qstr,projectid);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return list;
	}

	public String addSetGroup(String groupName, String projectid) throws Exception {
		String msg = "success";
		Boolean isExist = false;
		// The existence check runs outside the try, so its exceptions reach the caller; only a
		// failing addGroup is turned into "failure".
		isExist = setDao.isGroupExist(groupName.trim(),projectid);
		if(isExist){
			msg = "exist";
		}
		else{
			try {
				setBaseInfo();
				this.setDao.addGroup(groupName, projectid);
			} catch (Exception e) {
				msg = "failure";
				log.error(e.getMessage());
			}
		}
		return msg;
	}

	public JSONObject querySetInfo(String type, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			TestSet set = new TestSet();
			// The set is looked up by the current id field, not by a parameter.
			set = (TestSet) setDao.getTestSetBySetName(this.getId(),projectid);
			if (set != null) {
				JSONObject dataInfo = new JSONObject();
				String setName = set.getName();
				String setVer = StringUtil.checkIsNullReturnDefault(set
						.getVersion(), "");
				String setDesc = StringUtil.checkIsNullReturnDefault(set
						.getDescription(), "");
				// type "0" selects the u_-prefixed keys and any other number the plain keys; a
				// non-numeric type throws NumberFormatException, which the catch below turns into
				// an empty result object.
				if (Integer.valueOf(type).intValue() == 0) {
					dataInfo.put("u_setName", setName);
					dataInfo.put("u_setVer", setVer);
					dataInfo.put("u_setDescription", setDesc);
				} else {
					dataInfo.put("setName", setName);
					dataInfo.put("setVer", setVer);
					dataInfo.put("setDescription", setDesc);
				}
				result.put("success", true);
				result.put("data", dataInfo);
			} else {
				// A missing set gives success=false with no data.
				result.put("success", false);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return result;
	}

	public JSONObject getSetByGroup(String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			// Uses the groupName field, so setGroup_Name must have been called; on exception the
			// result is an empty object.
			TestSet ts = this.setDao.getSetByGroup(this.getGroupName(),projectid);

			if (ts != null) {
				JSONObject dataInfo = new JSONObject();
				dataInfo.put("groupName", ts.getGroup());
				dataInfo.put("groupDesc", ts.getDescription());
				result.put("success", true);
				result.put("data", dataInfo);
			} else {
				result.put("success", false);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return result;
	}

	/**
	 * 功能：删除测试集组
	 * 
	 * @param groupName
	 *            测试集组名称
	 * @return
	 */
	public String deleteSetGroup(String groupName, String projectid) throws Exception {
		String msg = "success";
		try {
			setBaseInfo();
			// Both a false return from removeGroup and an exception yield "failture".
			if (!this.setDao.removeGroup(groupName, projectid))
				msg = "failture";
		} catch (Exception ex) {
			log.error(ex.getMessage());
			msg = "failture";
		}

		return msg;
	}

	public String updateSetGroup(String oldName, String newName, String desc, String projectid) throws Exception {
		String result = "success";
		boolean isExist=false;
		try {
			// Mode 1 asks the DAO about group names, given both the new and old name;
			// updateTestSet uses mode 2 for set names. A clash returns "exist" and skips the
			// update.
			isExist = this.setDao.isGroupExist(newName, oldName,1,projectid);
			if(isExist){
				result = "exist";
			}
			else{
				this.setDao.updateGroupInfo(oldName, newName, desc, projectid);
			}

		} catch (Exception ex) {
			result = "failture";
			log.error(ex.getMessage());
		}

		return result;
	}

	public String updateTestSet(String groupName, String oldName,
			String newName, String version, String desc, String projectid) throws Exception {
		String msg = "success";
		boolean isExist=false;
		
		
		try {
			
			// Same check as updateSetGroup but with mode 2, so the new name is checked against set
			// names.
			isExist = this.setDao.isGroupExist(newName, oldName,2,projectid);
			if(isExist){
				msg = "exist";
			}
			else{
				// The DAO receives name, version and description in this order; updateTestCaseLeaf
				// passes only version and description.
				String[] info = { newName, version, desc };
				if (this.setDao.updateSetInfo(groupName, oldName, info, projectid))
					msg = "success";
				else
					msg = "failture";
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			msg = "failture";
		}

		return msg;
	}

	/**
	 * 功能：删除测试集子结点
	 * 
	 * @param groupName
	 *            QA组名称，setName 测试集名称
	 * @return
	 */
	public String deleteSet(String groupName, String setName, String projectid) throws Exception {
		String msg = "success";
		try {
			setBaseInfo();
			// A false return and an exception both give "failture".
			if (!this.setDao.removeLeaf(groupName, setName, projectid))
				msg = "failture";
		} catch (Exception ex) {
			log.error(ex.getMessage());
			msg = "failture";
		}

		return msg;
	}

	public String addSetCase(String groupName, String setName, String projectid) throws Exception {
		Boolean isExist = false;
		String msg;
		// The trimmed name is checked outside the try, so a failing check propagates; the string
		// returned by addLeaf becomes the status.
		isExist = setDao.isLeafExist(setName.trim(),projectid);
		if(isExist){
			msg = "exist";
		}
		else{
			try {
				setBaseInfo();
				msg = this.setDao.addLeaf(groupName, setName.trim(), projectid);
			} catch (Exception e) {
				msg = "failure";
				log.error(e.getMessage());
			}
		}
		return msg;
	}
	
	public Boolean isLeafExit(String name, String projectId) {
		
		Boolean isExist = false;
		try {
			// Any DAO exception is logged at info level and reported as false, the same answer as
			// a name that does not exist.
			isExist = setDao.isLeafExist(name,projectId);
			if(isExist){
				return true;
			}
			else {
				return false;
			}
		} catch (Exception e) {
			log.info(e.getMessage());
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public JSONObject updateSetGroup(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		// The "setName" key carries the group whose description is updated; there is no try block,
		// so DAO and JSON errors reach the caller.
		if (this.setDao.updateGroupDesc(param.getString("setName"), param
				.getString("desc"), projectid))
			result.put("info", "success");
		else
			result.put("info", "failure");

		return result;
	}

	/**
	 * 更新测试集信息
	 * 
	 * @param param
	 *            包含待更新测试集的组名、名称、版本和描述的JSON对象
	 * @return 返回是否成功的JSON对象
	 */
	public JSONObject updateTestCaseLeaf(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		String groupName = param.getString("groupName");
		String caseName = param.getString("setName");
		String caseVersion = param.getString("setVersion");
		String caseDesc = param.getString("setDesc");
		// A two-element array of version and description, without the new-name slot updateTestSet
		// sends.
		String[] info = new String[2];
		info[0] = caseVersion;
		info[1] = caseDesc;

		if (this.setDao.updateSetInfo(groupName, caseName, info, projectid))
			result.put("info", "success");
		else
			result.put("info", "failure");

		return result;
	}

	/**
	 * 查询测试集输入输出参列表
	 * 
	 * @param param
	 *            包含测试集ID和类型的JSON对象
	 * @return 返回输入输出参的JSON对象
	 */
	public JSONObject queryIOArg(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		// The "id" key names the set table, and the "allset_set" type tells the DAO to read
		// set-level parameters.
		String tableName = param.getString("id");
		Integer type = Integer.valueOf(param.getString("type"));
		TestSet set = new TestSet();
		set.setTypeTest("allset_set");
		set.setTableName(tableName);
		List list = new FastList();
		Vector<String[]> vec = this.setDao.getIOArg(set, type, projectid);
		// Each row is read as at least three columns whose meaning depends on type: 0 gives name,
		// description, value; 1 and 3 give name, source, description. Example: type 0 row
		// {"a","d","5"} becomes {inName:a, inDesc:d, inValue:5}. Rows of any other type are
		// fetched but not listed.
		if (vec != null && vec.size() > 0) {
			int len = vec.size();
			String[] str = null;
			Map map = null;
			for (int i = 0; i < len; i++) {
				str = vec.get(i);
				if (type == 0) {
					map = new FastMap();
					map.put("inName", str[0]);
					map.put("inDesc", str[1]);
					map.put("inValue", str[2]);
					list.add(map);
				} else if (type == 1) {
					map = new FastMap();
					map.put("outName", str[0]);
					map.put("outDataSource", str[1]);
					map.put("outDesc", str[2]);
					list.add(map);
				} else if (type == 3) {
					map = new FastMap();
					map.put("dataName", str[0]);
					map.put("dataSource", str[1]);
					map.put("dataDesc", str[2]);
					list.add(map);
				}
			}
		}
		result.put("objList", list);

		return result;
	}
	
	/**
	 * 查询用例输入输出参列表
	 * @param param
	 *            包含用例名称和类型的JSON对象
	 * @return 返回输入输出参的JSON对象
	 */
	public JSONObject queryCaseArg(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		Integer type = Integer.valueOf(param.getString("type"));
		String setName = param.getString("setName");
		TestSet set = new TestSet();
		// Same mapping as queryIOArg but against the case table named by "setName", with "code" as
		// the first key in every branch.
		set.setTypeTest("allcase_set");
		set.setTableName(setName);
		List list = new FastList();
		Vector<String[]> vec = this.setDao.getIOArg(set, type, projectid);
		if (vec != null && vec.size() > 0) {
			int len = vec.size();
			String[] str = null;
			Map map = null;
			for (int i = 0; i < len; i++) {
				str = vec.get(i);
				if (type == 0) {
					map = new FastMap();
					map.put("code", str[0]);
					map.put("inDesc", str[1]);
					map.put("inValue", str[2]);
					list.add(map);
				} else if (type == 1) {
					map = new FastMap();
					map.put("code", str[0]);
					map.put("outDataSource", str[1]);
					map.put("outDesc", str[2]);
					list.add(map);
				} else if (type == 3) {
					map = new FastMap();
					map.put("code", str[0]);
					map.put("dataSource", str[1]);
					map.put("dataDesc", str[2]);
					list.add(map);
				}
			}
		}
		result.put("objList", list);

		return result;
	}

	/**
	 * 查询测试集输入参源列表
	 * 
	 * @param param
	 *            包含类型、测试集名和用例名的JSON对象
	 * @return 返回输入参源的JSON对象
	 */
	public JSONObject queryCaseSourceArgOld(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		String type = param.getString("type");
		String setName = param.getString("setName");
		String caseName = param.getString("caseName");

		TestSet set = new TestSet();
		// Type 1 reads inputs of the current set (the id field); any other type reads inputs of
		// the case table named by setName.
		if (!StringUtil.checkIsNull(type)
				&& Integer.valueOf(type).intValue() == 1) {
			set.setTypeTest("allset_set");
			setName = this.getId();
		} else {
			set.setTypeTest("allcase_set");
		}
		set.setTableName(setName);
		Vector<String[]> vec = this.setDao.getIOArg(set, 0, projectid);
		List fast = new FastList();
		// Existing assignments of the set named by getSetName; inputs whose "caseName.field"
		// already appears here are left out of the list.
		Vector<String> vector = this.setDao.getTestSetAssign("allset_set", this
				.getSetName(), projectid);
		Iterator<String[]> iter = vec.iterator();
		while (iter.hasNext()) {
			String fieldName = iter.next()[0];
			String fullName = caseName + "." + fieldName;
			if (vector.size() > 0) {
				for (int i = 0; i < vector.size(); i++) {
					if (!fullName.equals(vector.get(i))
							&& !vector.contains(fullName)) {
						Map map = new FastMap();
						map.put("code", fieldName);
						map.put("desc", fullName);
						fast.add(map);
					}
				}
			} else {
				if (!vector.contains(fullName)) {
					Map map = new FastMap();
					map.put("code", fieldName);
					map.put("desc", fullName);
					fast.add(map);
				}
			}
		}

		result.put("objList", fast);

		return result;
	}
	
	
	/**
	 * 查询测试集输入参源列表
	 * @param param
	 *            包含类型和用例名的JSON对象
	 * @return 返回输入参源的JSON对象
	 */
	public JSONObject queryCaseSourceArg(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		List fast = new FastList();
		String type = param.getString("type");
		String caseName = param.getString("caseName");
		TestSet set = new TestSet();
		set.setTypeTest("allset_set");
		// Assigns the setName field, not a local, so getSetName afterwards returns the current id.
		setName = this.getId();
		set.setSetName(setName);
		// type must be numeric; a parse failure propagates to the caller.
		set.setType(Integer.parseInt(type));
		Vector<Argument> vector=this.setDao.getCaseData(set, caseName, projectid);
		 // Each argument is listed with its qualified name, e.g. case "login" and argument "user"
		 // give desc "login.user".
		 for(Argument args : vector){
			Map map = new FastMap();
			map.put("code", args.getName());
			map.put("desc", caseName + "."+ args.getName());
			fast.add(map);  
		   }

		result.put("objList", fast);

		return result;
	}

	/**
	 * 查询测试集输出参源列表
	 * 
	 * @param param
	 *            包含用例名的JSON对象
	 * @return 返回输出参源的JSON对象
	 */
	public JSONObject queryIOAssign(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		String caseName = param.getString("caseName");
		TestSet set = new TestSet();
		set.setTypeTest("allset_set");
		set.setSetName(this.getId());
		// Each entry is expected to have the form "case.argument" with at least one dot; the text
		// before the first dot becomes caseName, e.g. "login.user" gives caseName "login".
		Vector<String> vec = this.setDao.getIOAssign(set, 0, caseName, projectid);
		List list = new FastList();
		if (vec != null && vec.size() > 0) {
			int len = vec.size();
			String temp = null;
			Map map = null;
			int index = 0;
			for (int i = 0; i < len; i++) {
				temp = vec.get(i);
				map = new FastMap();
				index = temp.indexOf(".");
				map.put("caseName", temp.substring(0, index));
				map.put("caseArgument", temp);
				list.add(map);
			}
		}
		result.put("objList", list);

		return result;
	}

	/**
	 * 查询测试集输出参源列表
	 * 
	 * @param param
	 *            包含测试集名称的JSON对象
	 * @return 返回输出参源的JSON对象
	 */
	public JSONObject queryTestSetAssign(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			String setName = param.getString("setName");
			List list = new FastList();
			// Every assignment string of the named set becomes one {code} entry; on exception the
			// result stays an empty object.
			Vector<String> vec = this.setDao.getTestSetAssign("allset_set",
					setName, projectid);
			if (vec != null && vec.size() > 0) {
				for (int i = 0; i < vec.size(); i++) {
					String temp = vec.get(i);
					Map map = new FastMap();
					map.put("code", temp);
					list.add(map);
				}
			}
			result.put("objList", list);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return result;
	}

	/**
	 * 查询测试用例输入输出参列表
	 * 
	 * @param param
	 *            包含用例名称的JSON对象
	 * @return 返回输入输出参的JSON对象
	 */
	public JSONObject queryTestCaseAllArg(JSONObject param, String projectid) throws Exception {

		JSONObject inJson = new JSONObject();
		JSONObject outJson = new JSONObject();
		inJson = queryTestCaseInArg(param, projectid);
		outJson = queryTestJalmeVelArg(param, projectid);
		List inList = new FastList();
		List outList = new FastList();
		// queryTestCaseArg always sets objList unless it caught an exception, so the fallbacks
		// only apply when one side failed; otherwise inputs are appended after outputs, giving
		// outputs first, then inputs.
		if (inJson != null && inJson.get("objList") != null)
			if (outJson != null && outJson.get("objList") != null) {
				inList = (List) inJson.get("objList");
				outList = (List) outJson.get("objList");
				outList.addAll(inList);
				inJson.put("objList", outList);
				return inJson;
			} else
				return inJson;
		else
			return outJson;

	}

	/**
	 * 查询测试用例输出参列表
	 * 
	 * @param param
	 *            包含用例名称的JSON对象
	 * @return 返回输出参的JSON对象
	 */
	public JSONObject queryTestJalmeVelArg(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		String setName = param.getString("setName");
		TestSet set = new TestSet();
		set.setTypeTest("allcase_set");
		set.setTableName(setName);
		// Type 1 selects output parameters of the case table named by "setName".
		result = this.queryTestCaseArg(set, 1, projectid);

		return result;
	}

	/**
	 * 查询测试用例输入参列表
	 * 
	 * @param param
	 *            包含用例名称的JSON对象
	 * @return 返回输入参的JSON对象
	 */
	public JSONObject queryTestCaseInArg(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		String setName = param.getString("setName");
		TestSet set = new TestSet();
		set.setTypeTest("allcase_set");
		set.setTableName(setName);
		// Type 0 selects input parameters of the same case table.
		result = this.queryTestCaseArg(set, 0, projectid);

		return result;
	}

	private JSONObject queryTestCaseArg(TestSet set, int type, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		List list = new FastList();

		try {
			Vector<String[]> vec = this.setDao.getIOArg(set, type, projectid);
			if (vec != null && vec.size() > 0) {
				for (int i = 0; i < vec.size(); i++) {
					String[] str = vec.get(i);
					// Inputs take their description from column 1, other types from column 2,
					// because column 1 of output rows holds the data source.
					if (type == 0) {
						Map map = new FastMap();
						map.put("code", str[0]);
						map.put("desc", str[1]);
						list.add(map);
					} else {
						Map map = new FastMap();
						map.put("code", str[0]);
						map.put("desc", str[2]);
						list.add(map);
					}
				}
			}
			
			// Skipped when getIOArg throws, leaving the result without objList;
			// queryTestCaseAllArg relies on that to pick its fallback.
			result.put("objList", list);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return result;
	}

	/**
	 * 添加测试集输入输出参
	 * 
	 * @param param
	 *            包含参数属性的JSON对象
	 * @return 返回执行结果的JSON对象
	 */
	public JSONObject addIOArg(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			String type = param.getString("type");
			String oldName = param.getString("oldName");
			TestSet set = new TestSet();
			set.setTypeTest("allset_set");
			// The current id serves as both set name and table name for all later DAO calls in
			// this method.
			set.setSetName(this.getId());
			set.setTableName(this.getId());

			String paramName = null;
			// Types 0 and 1 need a parameter name and are checked for a clash before anything is
			// removed, so an "exist" reply leaves the stored data unchanged. The old name is
			// passed along with the new one.
			if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() != 3) {
				paramName = param.getString("paramName");
				// 输入输出参重命名检查
				if (this.setDao.isParameterExist(set,paramName,oldName,Integer.parseInt(type), projectid)){
					result.put("info", "exist");
				    return result;
				}
			}

			if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() == 0) {
				String paramDesc = param.getString("paramDesc");
				String paramValue = param.getString("paramValue");
				String detail = param.getString("detail");

				// Editing is done by deleting the old entry and inserting new ones, so removal
				// happens only when oldName is given.
				if (!StringUtil.checkIsNull(oldName))
					this.setDao.removeIOArg(set, Integer.valueOf(type), oldName,null, projectid);

				Vector<Argument> args = new Vector<Argument>();
				// One Argument is built per element of the detail array, all sharing name,
				// description and value but each taking its own caseArgument as source. An empty
				// detail therefore deletes the old entry without adding a new one.
				if (!StringUtil.checkIsNull(detail)) {
					JSONArray jsonArray = null;
					jsonArray = JSONArray.fromObject(detail);
					Iterator<JSONObject> it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = (JSONObject) it.next();
						Argument arg = new Argument(paramName, jsonObj
								.getString("caseArgument"),paramDesc, paramValue);
						arg.setDescription(paramDesc);
						args.add(arg);
					}
					this.setDao.addIOArg(set, args, projectid);
				}

				result.put("info", "success");
			} else if (StringUtil.checkIsNull(type)
					|| Integer.valueOf(type).intValue() != 3) {
				String paramDesc = param.getString("paramDesc");
				String paramSource = param.getString("paramSource");
				String paramValue = param.getString("paramValue");

				if (!StringUtil.checkIsNull(oldName))
					this.setDao.removeIOArg(set, Integer.valueOf(type), oldName,	null, projectid);

				// The source is stored as "paramSource.paramValue", e.g. source "login" and value
				// "token" give "login.token".
				this.setDao.addIOArg(set, Integer.valueOf(type).intValue(),paramName, paramSource + "."+ paramValue, paramDesc,	paramValue, projectid);

				result.put("info", "success");
			} else {
				String paramDesc = param.getString("paramDesc");
				String inputSource = param.getString("inputSource");
				String outSource = param.getString("outSource");
				String assign = null;
				
				// 输入输出参名称赋值重命名检查
				if (!this.setDao.isParameterExist(set,inputSource+"*"+outSource,oldName,Integer.parseInt(type), projectid)){
					if (!StringUtil.checkIsNull(oldName)) {
						// oldName has the form "name*assign": the first piece is the parameter and
						// the last is its assignment, e.g. "a*b" removes name a with assign b.
						String[] temp = StringUtil.split(oldName, "*");
						paramName = temp[0];
						assign =temp[temp.length-1];
						this.setDao.removeIOArg(set, Integer.valueOf(type),	paramName, assign, projectid);
					}
					
					this.setDao.addIOArg(set, Integer.valueOf(type).intValue(),	inputSource, outSource, paramDesc, null,	projectid);
					result.put("info", "success");
				} else {
					result.put("info", "exist");
				}
				
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric type, leaves the reply as "fail", though steps
			// already done by the DAO remain.
			result.put("info", "fail");
			log.error(e.getMessage());
		}

		return result;
	}

	/**
	 * 删除测试集输入输出参
	 * 
	 * @param param
	 *            包含参数名称、类型的JSON对象
	 * @return 返回执行结果的JSON对象
	 */
	public JSONObject deleteIOArg(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			String paramName = param.getString("paramName");
			String assign= null;
			Integer type = Integer.valueOf(param.getString("type"));
			TestSet set = new TestSet();
			set.setTypeTest("allset_set");
			set.setSetName(this.getId());
			set.setTableName(this.getId());
			// Input and output parameters are removed by name alone; assignments arrive as
			// "name*assign" and are split the same way addIOArg splits oldName.
			if(type != 3){
				this.setDao.removeIOArg(set, type, paramName, null, projectid);
			}
			else{
				String[] temp = StringUtil.split(paramName, "*");
				paramName = temp[0];
				assign = temp[temp.length-1];
				this.setDao.removeIOArg(set, type, paramName, assign, projectid);
			}
			
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "fail");
			log.error(e.getMessage());
		}

		return result;
	}

	/**
	 * 查询测试集依赖列表
	 * 
	 * @param param
	 *            包含测试集ID的JSON对象
	 * @return 返回依赖对象的枚举，没有依赖时返回null
	 */
	protected Enumeration querySetDepend(JSONObject param, String projectid) throws Exception {

		String tableName = param.getString("id");
		TestSet set = new TestSet();
		set.setTypeTest("allset_set");
		set.setTableName(tableName);
		// The set is filled from its table with an empty set name; its children are the cases and
		// sets it depends on.
		TestSet testSet = setDao.fillTestSet("", tableName, set, projectid);
		Enumeration<AbstractCase> enu = testSet.children();

		// Returning null for an empty enumeration lets callers skip building a list entirely.
		return enu.hasMoreElements() ? enu : null;
	}

	/**
	 * 查询已添加测试集依赖列表
	 * 
	 * @param param
	 *            包含测试集ID的JSON对象
	 * @return 返回依赖列表的JSON对象
	 */
	public JSONObject queryTestSetDepend(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		Enumeration<AbstractCase> enu = this.querySetDepend(param, projectid);

		// With no children the result has no objList key at all.
		if (enu != null) {
			StringBuffer depends = new StringBuffer();
			List list = new FastList();
			while (enu.hasMoreElements()) {
				// Every child is cast to TestSet, so the DAO must fill children with that type.
				TestSet objcase = (TestSet) enu.nextElement();
				Map map = new HashMap();
				map.put("nameDepend", objcase.getName());
				map.put("clazzDepend", objcase.getClazz());
				map.put("typeDepend", objcase.getTypeName());
				map.put("descDepend", objcase.getDescription());
				map.put("stateDepend", objcase.getRefleshStateValue());
				map.put("role", objcase.getRole());
				map.put("type", objcase.getType());
				map.put("wlAction", objcase.getWlAction());
				map.put("version", objcase.getVersion());
				map.put("setName", objcase.getSetName());
				map.put("setNameDepend", objcase.getTableName());
				// Dependency names are joined with commas, e.g. A and B give "A,B"; the buffer is
				// cleared after each child so names do not leak into the next entry.
				if(objcase.getDepends() != null && objcase.getDepends().size() > 0){
					AbstractCase ac = null;
					for (int i = 0; i < objcase.getDepends().size(); i++) {
						ac = (TestSet) objcase.getDepends().get(i);
						if(ac != null)
							depends.append(ac.getName()).append(",");
					}
					if(depends.length() > 0)
						depends.deleteCharAt(depends.length()-1);
					map.put("dependsDepend", depends.toString());
					depends.delete(0, depends.length());
				}else{
					map.put("dependsDepend", "");
				}
				list.add(map);
			}
			result.put("objList", list);
		}

		return result;
	}

	/**
	 * 添加测试集依赖
	 * 
	 * @param param
	 *            包含测试集的子结点名称、类型和描述的JSON对象
	 * @return 返回添加结果的JSON对象
	 */
	public JSONObject addTestSetDepend(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		try {
			String setName = this.getId();
			String clazz = param.getString("clazz");
			// A missing or empty clazzType is treated as "0", the plain case branch below.
			String clazzType = StringUtil.checkIsNullReturnDefault(param.getString("clazzType"), "0");
			String clazzSetName = param.getString("clazzSetName");
			String name = param.getString("name");
			String desc = param.getString("desc");
			String oldCaseName = param.getString("oldCaseName");
			String dependCase = param.getString("dependCase");

			TestSet set = new TestSet();
			set.setTypeTest("allset_set");
			set.setOldName(oldCaseName);
			set.setSetName(setName);
			
			TestSet tcase = new TestSet();
			tcase.setName(name);
			tcase.setClazz(clazz);
			tcase.setTableName(clazzSetName);
			tcase.setSetName(clazzSetName);
			tcase.setType(Integer.valueOf(clazzType));
			tcase.setDescription(desc);
			// The comma list becomes name-only TestSet placeholders, e.g. "A,B" gives two entries
			// named A and B.
			if(!StringUtil.checkIsNull(dependCase)){
				List<AbstractCase> depends = new FastList();
				String[] str = StringUtil.splitString(dependCase, ",");
				AbstractCase aCase = null;
				for (int i = 0; i < str.length; i++) {
					aCase = new TestSet();
					aCase.setName(str[i]);
					depends.add(aCase);
				}
				tcase.setDepends(depends);
			}
			
			// New dependencies always start with these fixed values: blank role and data name,
			// wlAction 1, version "1", state 0.
			tcase.setRole(" ");
			tcase.setDataName(" ");
			tcase.setWlAction(1);
			tcase.setVersion("1");
			tcase.setState(0);
			// Type 1 adds a whole set into this set; a non-empty message from addSetDuplicate is
			// returned as info and stops the add.
			if(tcase.getType() == 1){
				String returninfo = this.setDao.addSetDuplicate(clazzSetName, setName, projectid);
				if(returninfo.length()>0){
					result.put("info", returninfo);
					return result;
				}
				else{
					this.setDao.addSetToSet(clazzSetName, setName, projectid);
				}
			}else if(tcase.getType() == 2){
				String returnInfo = this.addSceneCaseToset(clazzSetName, setName, name, clazzType, projectid);
				result.put("info", returnInfo);
			}else{
				// 测试集依赖重命名检查
				if (this.setDao.isDepNameExist(set,name,oldCaseName,  projectid)){
					result.put("info", "exist");
					return result;
				}
				
				if (!StringUtil.checkIsNull(oldCaseName)){
					this.setDao.removeCaseInSet(set, oldCaseName, projectid);
				}
				this.setDao.addCaseToSet(set, tcase, projectid);
			}
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "fail");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return result;
	}
	
	public String addSceneCaseToset(String clazzSetName, String setName, String name, String clazzType, String projectid){
		String returnInfo = "";
		
		// The DAOs read the scene id, set, scene name and project from this object; type 0 is
		// fixed.
		JSONObject jsonparam = new JSONObject();
		jsonparam.put("project_id", projectid);
		jsonparam.put("fk_scene_id", clazzSetName);
		jsonparam.put("setName", setName);
		jsonparam.put("scenename", name);
		jsonparam.put("type", 0);
		try{
			// Cases of the scene and the scene's parameters are read first and then written into
			// the set in one DAO call.
			List<TestSet> caseList =  this.setDao.queryCaseBySceneId(jsonparam);
			List<String[]> ioList = this.sceneDao.getIOArg(jsonparam);
			returnInfo = this.setDao.addSceneCaseToSet(caseList, ioList, jsonparam);
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return returnInfo;
	}

	/**
	 * 删除测试集依赖
	 * 
	 * @param param
	 *            包含用例名称的JSON对象
	 * @return 返回删除结果
	 */
	public JSONObject deleteTestSetDepend(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			String setName = this.getId();
			String caseName = param.getString("caseName");
			
			TestSet set = new TestSet();
			set.setTypeTest("allset_set");
			set.setSetName(setName);
			// Removes the dependency named by caseName from the current set; exceptions give
			// "failure".
			this.setDao.removeCaseInSetInfo(set, caseName, projectid);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failure");
			log.error(e.getMessage());
		}

		return result;
	}
	
	public JSONObject queryAllDependClazz(JSONObject param, String projectid) throws Exception {
		
		String clazz = param.getString("caseName");
		String clazzType = param.getString("clazzType");
		JSONObject result = new JSONObject();
		// An empty exclusion list is passed, so the filtering is done in the loop below.
		Vector<String> except = new Vector<String>();
		List list = new FastList();
		Vector<Object> fullSet = this.setDao.getAllExcept(except, clazz, clazzType, projectid);
		if (fullSet != null && fullSet.size() > 0) {
			Iterator<Object> vts = fullSet.iterator();			
			while (vts.hasNext()) {
				TestSet ts = (TestSet) vts.next();
				if(ts != null){
					// Entries without a name are dropped, and so is the current set itself (type 1
					// with the name from getSetName), so a set is never offered as its own
					// dependency.
					if (StringUtil.checkIsNull(ts.getName())) {
						continue;
					}
					if(ts.getName().equals(this.getSetName()) && ts.getType() ==1)
						continue;
					Map map = new FastMap();
					// Only case lists (clazzType 0) carry the primary key; other entries get an
					// empty caseId.
					if(Integer.valueOf(clazzType) == 0)
						map.put("caseId", ts.getPkId());
					else
						map.put("caseId", "");
					map.put("code", ts.getName());
					map.put("setName", ts.getSetName());
					map.put("type", ts.getType());
					list.add(map);
				}
			}
		}
		result.put("objList", list);
		
		return result;
	}

	/**
	 * 根据依赖类型查询测试集依赖列表
	 * 
	 * @param param
	 *            包含依赖类型和用例名称的JSON对象
	 * @return 返回依赖列表的JSON对象
	 */
	public JSONObject queryCaseDepend(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		List<AbstractCase> list = new ArrayList<AbstractCase>();
		List objList = new FastList();

		try {
			String depType = param.getString("depType");
			String caseName = param.getString("caseName");
			String tableName = this.getId();
			String setName = this.getSetName();
			String groupName = this.getGroupName();
			TestSet set = new TestSet();
			set.setTypeTest("allset_set");
			// The current id is both set and table name, while fillTestSet also receives the
			// setName and groupName fields, so all three setters must have run.
			set.setSetName(tableName);
			set.setTableName(tableName);
			set.setGroup(groupName);
			TestSet testSet = setDao.fillTestSet(setName, tableName, set,	projectid);
			// depType 1 asks for the cases caseName depends on; any other number asks for those it
			// does not depend on.
			if (Integer.valueOf(depType).intValue() == 1){
				list = this.setDao.getCaseDepends(testSet, caseName, ITestCaseDAO.DEP_TYPE.DEPEND, projectid);
			}
			else{
				list = this.setDao.getCaseDepends(testSet, caseName, ITestCaseDAO.DEP_TYPE.NOT_DEPEND, projectid);	
			}
				
			Iterator<AbstractCase> iter = list.iterator();
			while (iter.hasNext()) {
				AbstractCase ac = iter.next();
				if (ac != null) {
					Map map = new FastMap();
					map.put("code", ac.getName());
					objList.add(map);
				}
			}
		} catch (Exception ex) {
			// On failure the list built so far, often empty, is still returned under objList.
			log.error(ex.getMessage());
		}
		result.put("objList", StringUtil.getSingList(objList));

		return result;
	}
	
	/**
	 * 查询用例的依赖，并拼接为逗号分隔的字符串
	 * 
	 * @param param
	 *            包含依赖类型和用例名称的JSON对象
	 * @return 返回依赖字符串的JSON对象
	 */
	public JSONObject queryCaseInDepends(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		JSONObject json = queryCaseDepend(param, projectid);
		// The JSONArray from queryCaseDepend holds JSONObjects, which are Maps, so the cast below
		// works.
		List list = json.getJSONArray("objList");
		if(list != null && list.size()>0){
			StringBuffer dependCase = new StringBuffer();
			Map map = null;
			for (int i = 0; i < list.size(); i++) {
				map = (Map) list.get(i);
				dependCase.append((String) map.get("code")).append(",");
			}
			// Removes the trailing comma, e.g. codes A and B give "A,B"; the list is non-empty
			// here, so there is always one to remove.
			dependCase.deleteCharAt(dependCase.length() - 1);
			
			map = new FastMap();
			map.put("dependCase", dependCase.toString());
			JSONObject dataInfo = JSONObject.fromObject(map);
			result.put("success", true);
			result.put("data", dataInfo);
		}else{
			result.put("success", false);
		}

		return result;
	}

	/**
	 * 查询测试用例选择列表
	 * 
	 * @param param
	 *            包含测试集ID的JSON对象
	 * @return 返回用例选择列表的JSON对象
	 */
	public JSONObject queryTestCaseList(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		Enumeration<AbstractCase> enu = this.querySetDepend(param, projectid);

		if (enu != null) {
			List list = new FastList();
			while (enu.hasMoreElements()) {
				TestSet objcase = (TestSet) enu.nextElement();
				Map map = new HashMap();
				map.put("code", objcase.getName());
				map.put("desc", objcase.getDescription());
				// The setName entry joins name and table with an underscore, e.g. "login" in table
				// "t1" gives "login_t1".
				map.put("setName", objcase.getName().concat("_").concat(
						objcase.getTableName()));
				map.put("type", objcase.getType());
				list.add(map);
			}
			result.put("objList", list);
		}

		return result;

	}

	/**
	 * 查询测试集参数行
	 * 
	 * @param param
	 *            包含用例名称的JSON对象
	 * @return 返回参数行的JSON对象
	 */
	public JSONObject queryTestSetData(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		String caseName = param.getString("caseName");
		String tableName = this.getId();
		TestSet set = new TestSet();
		set.setTypeTest("allset_set");
		set.setSetName(tableName);
		// The Argument objects go straight into the JSON, so their bean properties become the
		// client's fields.
		Vector<Argument> vector = this.setDao.getCaseData(set, caseName,
				projectid);
		result.put("objList", vector);

		return result;
	}
	
	/**
	 * 查询测试集所有参数行
	 * 
	 * @param param
	 *            页面传送的JSON对象
	 * @return 返回参数行的JSON对象
	 */
	public JSONObject queryTestSetAllData(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		String tableName = this.getId();
		TestSet set = new TestSet();
		set.setTypeTest("allset_set");
		set.setSetName(tableName);
		// Same as queryTestSetData but for the rows of every case in the current set.
		Vector<Argument> vector = this.setDao.getCaseAlllData(set, projectid);
		result.put("objList", vector);

		return result;
	}

	/**
	 * 更新测试集参数行信息
	 * 
	 * @param param
	 *            包含用例名称及参数详情的JSON对象
	 * @return 返回执行结果的JSON对象
	 */
	public JSONObject upadateTestSetData(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			String caseName = param.getString("caseName");
			String tableName = this.getId();
			TestSet set = new TestSet();
			set.setTypeTest("allset_set");
			set.setSetName(tableName);
			set.setTableName(tableName);
			JSONArray jsonArray = null;
			Vector<Argument> args = new Vector<Argument>();
			jsonArray = JSONArray.fromObject(param.get("detail"));
			Iterator<JSONObject> it = jsonArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = (JSONObject) it.next();
				String assign = jsonObj.getString("assign");
				// Only the part after the last dot of an assignment is kept, e.g. "login.token"
				// becomes "token".
				if(!StringUtil.checkIsNull(assign)){
					String[] temp = StringUtil.split(assign, ".");
					int size = temp.length;
					assign = temp[size - 1];
				}
				Argument arg = new Argument(jsonObj.getString("name"), assign,
						jsonObj.getString("description"), jsonObj.getString("value"));
				arg.setDescription(jsonObj.getString("description"));
				args.add(arg);
			}
			// The DAO replaces all stored rows of this case with the rows built here.
			this.setDao.replaceCaseData(set, caseName, args, projectid);

			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "failure");
			log.error(ex.getMessage());
		}

		return result;
	}
	
	/**
	 * 更新测试集所有参数行信息
	 * 
	 * @param param
	 *            包含参数详情的JSON对象
	 * @return 返回执行结果的JSON对象
	 */
	public JSONObject upadateTestSetAllData(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();

		try {
			String tableName = this.getId();
			TestSet set = new TestSet();
			set.setTypeTest("allset_set");
			set.setSetName(tableName);
			set.setTableName(tableName);
			JSONArray jsonArray = null;
			Vector<Argument> args = new Vector<Argument>();
			jsonArray = JSONArray.fromObject(param.get("detail"));
			Iterator<JSONObject> it = jsonArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = (JSONObject) it.next();
				String assign = jsonObj.getString("assign");
				if(!StringUtil.checkIsNull(assign)){
					String[] temp = StringUtil.split(assign, ".");
					int size = temp.length;
					assign = temp[size - 1];
				}
				Argument arg = new Argument(jsonObj.getString("name"), 
						assign,jsonObj.getString("description"), 
						jsonObj.getString("value"));
				arg.setDescription(jsonObj.getString("description"));
				// Unlike upadateTestSetData, each row also carries the "desc" field.
				arg.setDesc(jsonObj.getString("desc"));
				args.add(arg);
			}
			// An empty case name makes the DAO replace the rows of the whole set.
			this.setDao.replaceCaseData(set, "", args, projectid);

			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "failure");
			log.error(ex.getMessage());
		}

		return result;
	}
	
	
	///////////////////////// log ////////////////////////////////////////////

	/**
	 * 根据测试集名称，查询测试集运行环境信息
	 * 
	 * @param param
	 *            从页面传送的json
	 * @param projectid 工程ID
	 * @return 返回测试集运行环境信息对象的json格式
	 * @throws Exception
	 */
	public JSONObject loadSetRunBasicInfo(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		RunEnvInfo runInfo = this.querySetRunBasicInfo(param, projectid);

		if (runInfo != null) {
			Map map = new HashMap();
			map.put("runName", runInfo.getRunName());
			map.put("runner", runInfo.getRunner());
			map.put("setVersion", runInfo.getSetVersion());
			// Map values become the data object; finish is sent as text.
			map.put("finish", runInfo.getFinish().toString());
			map.put("description", runInfo.getDescription());
			JSONObject dataInfo = JSONObject.fromObject(map);
			result.put("success", true);
			result.put("data", dataInfo);
		} else {
			result.put("success", false);
		}

		return result;
	}

	/**
	 * 获取测试集运行环境信息对象
	 * 
	 * @param param
	 *            从页面传送的json
	 * @param projectid 工程ID
	 * @return 测试集运行环境信息对象
	 * @throws Exception
	 */
	private RunEnvInfo querySetRunBasicInfo(JSONObject param, String projectid) throws Exception {

		String setName = param.getString("setName");
		// Run information is looked up by the "setName" key of the request.
		RunEnvInfo runInfo = this.setDao.getSetRunInfo(setName, projectid);

		return runInfo != null ? runInfo : null;

	}

	/**
	 * 根据表名和测试集名称抽取测试集对象
	 * 
	 * @param tableName
	 *            测试集表名
	 * @param setName
	 *            测试集名称
	 * @param projectid 工程ID
	 * @return 测试集对象
	 * @throws Exception
	 */
	public TestSet querySetSet(String tableName, String setName, String projectid) throws Exception {
		// Looks up a nested set by its table and name.
		TestSet ts = this.setDao.getSetSet(tableName, setName, projectid);
		return ts != null ? ts : null;
	}

	/**
	 * 加载测试集运行树
	 * 
	 * @param param
	 *            树节点信息
	 * @param projectid 工程ID
	 * @return 树json对象
	 * @throws Exception
	 */
	public JSONObject loadSetRunTreeInfo(JSONObject param, String projectid) throws Exception {

		JSONObject result = new JSONObject();
		try {
			String setName = this.getId();
			// Run information is keyed by the setName field, while the tree is built from the id
			// field; with no run record the method returns null, not an empty object.
			RunEnvInfo runInfo = setDao.getSetRunInfo(this.getSetName(), projectid);
			if (runInfo == null) {
				return null;
			}

			// A placeholder type 1 set tells fillSetRunState which set to fill with run states.
			TestSet tempSet = new TestSet();
			tempSet.setTableName(setName);
			tempSet.setSetName(setName);
			tempSet.setName(this.getSetName());
			tempSet.setType(1);

			runInfo.setTestSet(tempSet);
			runInfo.setSetName(setName);

			TestSet testSet = this.setDao.fillSetRunState(runInfo, projectid);
			Enumeration enSet = testSet.children();
			List list = new ArrayList();
			while (enSet.hasMoreElements()) {
				Map setmap = new HashMap();
				TestSet set = (TestSet) enSet.nextElement();
				
				setmap.put("task", set.getName());
				setmap.put("clazz", set.getClazz());
				setmap.put("type", set.getTypeName());
				setmap.put("state", set.getStateName());
				setmap.put("total", set.getTotal());
				setmap.put("readycount", set.getReadyCount());
				// The top level reports successes minus check failures, e.g. 10 successes with 2
				// check failures show 8; nested levels from getChildSetLog show the raw success
				// count.
				setmap.put("successcount", set.getSuccessCount()
						- set.getCheckFailedCount());
				setmap.put("failcount", set.getFailedCount());
				setmap.put("checkfailcount", set.getCheckFailedCount());
				// cls, uiProvider and iconCls are display hints for the client tree and are not
				// used by this service.
				setmap.put("cls", "master-task");
				setmap.put("uiProvider", "col");
				setmap.put("iconCls", "task-folder");
				setmap.put("children", getChildSetLog(set));
				list.add(setmap);
			}
			result.put("objList", list);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return result;
	}

	/**
	 * 加载子测试集/测试用例运行日志
	 * 
	 * @param set
	 *            测试集对象
	 * @return 子测试集/测试用例list
	 */
	@SuppressWarnings("unchecked")
	private List getChildSetLog(TestSet set) {
		// Walks the children recursively: type 1 children become folder nodes filled by a
		// recursive call, type 2 children become leaf nodes with state only, and children of any
		// other type are left out.
		Enumeration enSet = set.children();
		List setList = new ArrayList();
		while (enSet.hasMoreElements()) {
			AbstractCase superCase = (AbstractCase) enSet.nextElement();
			if (superCase.getType() == 1) {
				Map casemap = new HashMap();
				TestSet ccase = (TestSet) superCase;
				casemap.put("task", ccase.getName());
				casemap.put("clazz", ccase.getClazz());
				casemap.put("type", ccase.getTypeName());
				casemap.put("state", ccase.getStateName());
				casemap.put("total", ccase.getTotal());
				casemap.put("readycount", ccase.getReadyCount());
				casemap.put("successcount", ccase.getSuccessCount());
				casemap.put("failcount", ccase.getFailedCount());
				casemap.put("checkfailcount", ccase.getCheckFailedCount());
				casemap.put("uiProvider", "col");
				casemap.put("iconCls", "task-folder");
				casemap.put("cls", "master-task");
				if (ccase.getType() == 0) {
					Enumeration eccase = ccase.children();
					List caseList = new ArrayList();
					while (eccase.hasMoreElements()) {
						Map commap = new HashMap();
						ComponentTreeNode com1 = (ComponentTreeNode) eccase
								.nextElement();
						commap.put("task", com1.getName());
						commap.put("clazz", com1.getClazz());
						commap.put("type", com1.getTypeName());
						commap.put("state", com1.getStateName());
						commap.put("uiProvider", "col");
						commap.put("leaf", true);
						commap.put("iconCls", "task");
						caseList.add(commap);
					}
					casemap.put("children", caseList);
				} else {
					casemap.put("children", getChildSetLog(ccase));
				}
				setList.add(casemap);
			} else if(superCase.getType() == 2){
				Map commap = new HashMap();
				ComponentTreeNode com1 = (ComponentTreeNode) superCase;
				commap.put("task", com1.getName());
				commap.put("clazz", com1.getClazz());
				commap.put("type", com1.getTypeName());
				commap.put("state", com1.getStateName());
				commap.put("uiProvider", "col");
				commap.put("leaf", true);
				commap.put("iconCls", "task");
				setList.add(commap);
			}
		}
		return setList;
	}
	
	/**
	 * 从当前测试集中更新单个依赖对象信息
	 * @param caseName
	 * @param setName
	 * @param clazz
	 * @param tableName
	 * @param type
	 * @param projectid
	 * @return
	 */
	public String updateSetData(String caseName, String setName,String clazz, String tableName, String type, String projectid){
		String info="";
		TestSet set = new TestSet();
		set.setName(caseName);
		set.setSetName(setName);
		set.setTypeTest("allset_set");
		TestSet tcase = new TestSet();
		tcase.setTableName(tableName);
		tcase.setSetName(tableName);
		tcase.setName(caseName);
		// Type "0" targets a case table, any other type a set table.
		if("0".equals(type)){
			tcase.setTypeTest("allcase_set");
		}
		else{
			tcase.setTypeTest("allset_set");
		}
		
		try{
			// A missing case record means the dependency target was deleted, so the dependency is
			// removed and the user is told to add it again; otherwise the target's arguments are
			// copied into this set again.
			TestSet caseSet = this.caseDao.getCaseInfoByCaseName(tableName, projectid, "testcenter");
			if(caseSet == null){
				this.setDao.removeCaseInSetInfo(set, caseName, projectid);
				info = "依赖对象"+clazz+"已经被删除,请重新添加依赖关系";
			}else{
				this.setDao.commitCaseArgToSet(set, tcase, projectid);
				info = "依赖对象"+clazz+"信息刷新成功";
			}
		}catch(Exception e){
			log.error(e.getMessage());
			info = "fail";
		}
		
		return info;
	}
	
	public static void main(String[] args) {
	}

	/**
	 * @return groupName
	 */
	private String getGroupName() {
		return this.groupName;
	}

	/**
	 * @param group
	 *            要设置的 groupName
	 */
	public void setGroup_Name(String group) {
		// Sets the field used by getGroupName, unlike setGroupName, which only writes the session.
		this.groupName = group;
	}

	/**
	 * @param id
	 */
	public void set_Id(String id) {
		// The only writer of the id field that getId and the JSON methods read.
		this.id = id;
	}

	/**
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		// Writes only the session attribute; the groupName field is left unchanged.
		session.setAttribute("groupName_set", groupName);
	}

	/**
	 * @param setName
	 */
	public void setSetName(String setName) {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		// Writes only the session attribute; the setName field is set by setSet_Name.
		session.setAttribute("setName_set", setName);

	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		// Records the id in the session SetBean and the "id_set" attribute; the id field read by
		// getId is not changed.
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		SetBean bean = this.getSetBean();
		if(bean == null)
			bean = new SetBean();
		bean.setId(id);
		this.setSetBean(bean);
		session.setAttribute("id_set", id);
	}

	/**
	 * @return the setName
	 */
	public String getSetName() {
		return this.setName;
	}

	/**
	 * @param setName
	 *            the setName to set
	 */
	public void setSet_Name(String setName) {
		this.setName = setName;
	}
	
	/**
	 * 获取测试集sessionBean
	 * @return
	 */
	private SetBean getSetBean(){
		HttpServletRequest request = WebContextFactory.get()
		.getHttpServletRequest();
		HttpSession session = request.getSession();
		SetBean bean = (SetBean) session.getAttribute("SetBean");
		// Never returns null; a new bean is created when the session has none, but it is stored
		// only when setSetBean is called.
		bean = bean == null ? bean = new SetBean() : bean;
		
		return bean;
	}
	
	/**
	 * 把SetBean设置到session中
	 * @param bean
	 */
	private void setSetBean(SetBean bean){
		HttpServletRequest request = WebContextFactory.get()
		.getHttpServletRequest();
		HttpSession session = request.getSession();
		// Replaces any SetBean already held in the session.
		session.setAttribute("SetBean", bean);
	}
	
	public String[] pasteSet(String accessory, String sourceGroup,String sourceName,String sourceTableName,
			String targetName,String projectid) throws Exception {
		// The returned array comes unchanged from the DAO.
		return this.setDao.pasteSet(accessory, sourceGroup, sourceName, sourceTableName, targetName,projectid);
	}
	
	public String[] cutSet(String sourceGroup,String sourceName,String sourceTableName,
			String targetName,String projectid) throws Exception {
		// Like pasteSet but without the accessory argument; the DAO's array is returned as it is.
		return this.setDao.cutSet(sourceGroup, sourceName, sourceTableName, targetName,projectid);
	}

}
