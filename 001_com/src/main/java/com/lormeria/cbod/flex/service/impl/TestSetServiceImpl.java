/*
 * Turns JSON requests from a front end into calls on three data-access objects and shapes their
 * results back into JSON for the client. It covers loading the test-set tree, adding cases, sets
 * or scenes to a set as dependencies, managing a set's input/output arguments, and creating,
 * moving or removing groups and leaf sets. Every public method except queryIoArg and main catches
 * its exceptions. Those methods report the outcome in a "flag" key, often with an "errorInfo"
 * code, or return a null or empty array. The DAO fields are built from the factory singletons when
 * the object is constructed and are shared by every call. queryDepend is the most involved path:
 * it collects tier prefixes, fetches the matching group nodes, attaches each case to its parent
 * group through addCaseToTree, and then serializes the result through the mutual recursion of
 * getCaseChildren and getCaseChild.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.service.inter.TestSetService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 测试集的基本操作
 */
public class TestSetServiceImpl implements TestSetService {

	/**
	 * Only exception messages are logged here, not stack traces; several methods also print the
	 * stack trace to standard error.
	 */
	Logger			log			= Logger.getLogger(TestSetServiceImpl.class);

	//set dao
	protected	ISetDAO 	setDao = FlexDAOFactory.getInstance().getSetDAO();
	
	/**
	 * Used by queryDepend to fetch group nodes by tier and by addCaseToSet to resolve the selected
	 * groups and cases into case classes.
	 */
	protected   ITestCaseExtendDAO	caseExtendDao = FlexDAOFactory.getInstance().getTestCaseExtendDAO();

	/**
	 * Used only by addSceneToSet, to read a scene's input/output arguments before they are copied
	 * into a set.
	 */
	private 	ICaseSceneDAO		sceneDao = DAOFactroy.getInstance().getCaseSceneExtDAO();

	/**
	 * Passes the request straight to the DAO; on any exception returnArr is still null, so callers
	 * get null rather than an empty array.
	 */
	@Override
	public JSONArray loadSetTree(JSONObject param) {
		JSONArray returnArr = null;
		try{
			return setDao.loadSetTree(param);
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnArr;
	}
	
	/**
	 * Flag is set to true before the try and is not changed in the catch, so a caller can only
	 * tell a failed lookup by the missing returnInfo key.
	 */
	@Override
	public JSONObject loadSetByGroup(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			String groupName = param.getString("groupName");
			Integer projectId = param.getInt("projectId");
			// groupName and projectId are required; a missing key makes the json-lib getter throw,
			// and that lands in the catch below.
			List<Allcase>	list = setDao.loadSetByGroup(groupName, projectId);
			if(list != null){
				JSONArray	jsonArr = new JSONArray();
				for(Allcase ac:list){
					JSONObject	json = new JSONObject();
					json.put("group", ac.getGroupName());
					json.put("name", ac.getName());
					json.put("tableName", ac.getTableName());
					json.put("description", ac.getDescription());
					jsonArr.add(json);
				}
				// returnInfo is added only when the DAO returns a list, so an empty list gives an
				// empty array but a null list gives no key at all.
				returnJson.put("returnInfo", jsonArr);
			}
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Same shape as loadSetByGroup, but each row also carries its primary key as id and its level;
	 * qstr is forwarded to the DAO unchanged.
	 */
	@Override
	public JSONObject loadSetByParentId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			Integer projectId = param.getInt("projectId");
			Integer parentId = param.getInt("parentId");
			String qstr = param.getString("qstr");
			List<Allcase>	list = setDao.loadSetByParentId(parentId,projectId,qstr);
			if(list != null){
				JSONArray	jsonArr = new JSONArray();
				for(Allcase ac:list){
					JSONObject	json = new JSONObject();
					json.put("id", ac.getPkId());
					json.put("group", ac.getGroupName());
					json.put("name", ac.getName());
					json.put("tableName", ac.getTableName());
					json.put("description", ac.getDescription());
					json.put("level", ac.getLevel());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			}
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * Returns null on any failure; queryComList depends on this and turns the resulting failure
	 * into an empty array.
	 */
	@Override
	public JSONArray queryTestSetDepend(JSONObject param) {
		try{
			return setDao.queryTestSetDepend(param);
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Builds the dependency tree for one set: cases with a tier are hung under their parent
	 * groups, and cases without a tier are reported separately under errorCase. Any exception,
	 * including a malformed tier, clears the flag.
	 */
	@Override
	public JSONObject queryDepend(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try{
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			List<Allcase>	caseList = setDao.querySetDependCase(projectId, tableName);
			
			if(caseList != null){
				Set<String>		tierSet = new HashSet<String>();
				JSONArray 		errorCaseArr = new JSONArray();
				int tierLen = 0;
				//拿到依赖的所有tier标识,tier为空的为多余的组
				for(Allcase acase : caseList){
					// A case with no tier cannot be placed in the tree, so it is serialized on its
					// own and left in caseList.
					if(acase.getTier() == null){
						errorCaseArr.add(getCaseChild(acase));
						continue;
					}
					// The last three characters are the case's own segment, so they are dropped
					// and only the ancestor part is kept. A tier shorter than three characters
					// gives a negative length, and substring then throws into the catch.
					tierLen = acase.getTier().length() - 3;
					String tmpTier = acase.getTier().substring(0, tierLen);
					// The loop collects every three-character prefix of the ancestor part. The
					// first pass adds length 3 twice, because len is reset to 1*3; the set drops
					// the duplicate. For example, tier "001002003" gives tmpTier "001002" and adds
					// "001" and then "001002". A tier of exactly three characters adds nothing.
					for(int i = 1 , len = 3; len <= tierLen; i++){
						tierSet.add(tmpTier.substring(0, len));
						len = i * 3;
					}
				}
				// errorCase is attached before the tree is built, so it is present even when the
				// later steps succeed.
				returnJson.put("errorCase", errorCaseArr);
				
				//取出最新刷新的结果，并关联到case中
				Map<String,Integer> stateMap = setDao.getSetRefleshState(tableName, projectId);
				//查询需要的树节点
				List<Allcase>	groupList = caseExtendDao.getTier(tierSet,projectId);
				//生成树
				for(int i = 0; i < caseList.size(); i++){
					Allcase 	acase = caseList.get(i);
					
					if(acase.getTier() != null){
						// State keys are the table name and case name joined with no separator,
						// for example "T1" and "c1" give "T1c1". The stored number is used as an
						// index into IFINALNAME.refleshStates.
						String key = tableName.concat(acase.getCaseName());
						if(stateMap.containsKey(key)){
							acase.setStateDepend(IFINALNAME.refleshStates[Integer.parseInt(stateMap.get(key).toString())]);
						}
						// Cases that find no parent group are still removed below and so appear
						// nowhere in the output.
						this.addCaseToTree(groupList,caseList.get(i));
						// Removing shifts later elements left, so i is stepped back to revisit the
						// same index. After the loop, caseList holds only the tier-less cases.
						caseList.remove(i--);
					}
				}
				
				JSONArray		jsonArr = new JSONArray();
				//拿到组面板            
				for(Allcase group: groupList){
					JSONObject 	json  = new JSONObject();
					json.put("group", group.getName());
					json.put("level", 0);
					json.put("children", getCaseChildren(group));
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			}
			return returnJson;
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Returns null, not an empty array, when a group has no children list. Children whose tier is
	 * null are skipped here.
	 */
	private JSONArray getCaseChildren(Allcase group){
		List<Allcase>	children = group.getChildren();
		if(children == null){
			return null;
		}
		JSONArray jsonArr = new JSONArray();
		for(Allcase acase : children){
			if(acase.getTier() == null){
				continue;
			}
			jsonArr.add(getCaseChild(acase));
		}
		return jsonArr;
	}
	
	/**
	 * A null case name marks a group node, which recurses through getCaseChildren at level 0; any
	 * other row is a case leaf at level 1 carrying its run state, dependencies and the refresh
	 * state set in queryDepend.
	 */
	private JSONObject getCaseChild(Allcase acase){
		JSONObject 	json = new JSONObject();
		if(acase.getCaseName() == null){	//组需要挂载子节点
			json.put("group", acase.getName());
			json.put("level", 0);
			json.put("children", getCaseChildren(acase));
		}else{
			json.put("case_name", acase.getCaseName());
			json.put("case_clazz", acase.getName());
			json.put("tableName", acase.getTableName());
			json.put("description", acase.getDescription());
			json.put("runState", acase.getRunState());
			json.put("case_depends", acase.getCaseDepends());
			json.put("stateDepend", acase.getStateDepend());
			json.put("level", 1);
		}
		return json;
	}
	
	/**
	 * Depth-first search for the group whose pkId equals the case's parentId. The case is handed
	 * to the first match through setChildren, and the search stops there, so a case lands under at
	 * most one group. Nodes at level 1 are neither matched nor descended into. A null list returns
	 * false.
	 */
	private boolean addCaseToTree(List<Allcase> groupList,Allcase acase){
		boolean flag = false;
		if(groupList == null){
			return flag;
		}
		for(Allcase group : groupList){
			if(group.getLevel() == 1){
				continue;
			}else if(group.getPkId().intValue() == acase.getParentId().intValue()){
				group.setChildren(acase);
				flag = true;
				break;
			}
			// Recurses into the children of a non-matching group. Only a true result stops the
			// loop, so a false result from one subtree moves on to the next sibling.
			flag = this.addCaseToTree(group.getChildren(),acase);
			if(flag)
				break;
		}
		return flag;
	}

	/**
	 * Dispatches on clazzType. Only the set branch contributes a result object; the case and scene
	 * branches and any other value leave an empty object, which still gets flag true.
	 */
	public JSONObject addDependCase(JSONObject param){
		JSONObject 	returnInfo = new JSONObject();
		try{
			//0是case，1是set,2是scene
			switch(param.getInt("clazzType")){
				case 0:
					this.addCaseToSet(param);
					break;
				case 1:
					returnInfo = this.addSetToSet(param);
					break;
				case 2:
					this.addSceneToSet(param);
					break;
			}
	
			returnInfo.put("flag", true);
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_depend_case_fail");
		}
		return returnInfo;
	}
	
	/**
	 * Copies request fields into the keys that sceneDao.getIOArg reads, adding type 0, and writes
	 * them into the caller's JSON object. The scene's arguments are then passed to the set DAO.
	 * The return value is always null.
	 */
	private JSONObject addSceneToSet(JSONObject param) throws SQLException{
		param.put("project_id", param.getInt("projectId"));
		param.put("fk_scene_id", param.getString("clazzSetName"));
		param.put("scenename", param.getString("clazz"));
		param.put("type", 0);
		List<String[]> ioList = sceneDao.getIOArg(param);
		setDao.addSceneCaseToSet(ioList, param);
		return null;
	}
	
	private JSONObject addSetToSet(JSONObject param) throws SQLException{
		return setDao.addSetToSet(param);
	}
	
	/**
	 * Resolves the selected tree nodes into case classes and stores them in the target set under
	 * name, with the optional dependency list. Nothing is written when no case class is found.
	 */
	private void addCaseToSet(JSONObject param) throws SQLException{
		String				tableName;
		String 				name; 
		String 				desc;
		int					projectId;
		String				oldCaseName;
		JSONArray 			jsonArr;
		String 				dependCom;
		List<String> 		depends = new ArrayList<String>();
		dependCom 		= param.getString("dependCase");
		tableName 		= param.getString("tableName");
		projectId 		= param.getInt("projectId");
		oldCaseName		= param.getString("oldCaseName");
		desc			= param.getString("desc");
		name 			= param.getString("name");
		jsonArr = param.getJSONArray("caseClazz");
		List<Integer>		caseIdList = null;
		List<Integer>		caseGroupIdList = null;
		if(jsonArr != null){
			//遍历type
			for(int i = 0; i < jsonArr.size(); i++){
				JSONObject	json = jsonArr.getJSONObject(i);
				// Entries of type 0 are group ids and entries of type 1 are single case ids. Other
				// types are ignored. A list that never receives an entry stays null and is passed
				// to the DAO as null.
				if(json.getInt("type") == 0){
					if(caseGroupIdList == null ){
						caseGroupIdList = new ArrayList<Integer>(10);
					}
					caseGroupIdList.add(json.getInt("id"));
				}else if(json.getInt("type") == 1){
					if(caseIdList == null){
						caseIdList = new ArrayList<Integer>();
					}
					caseIdList.add(json.getInt("id"));
				}
			}
		}
		List<String[]>	caseList = caseExtendDao.getCaseClazz(caseGroupIdList,caseIdList,projectId);
		if(caseList == null || caseList.size() == 0){
			return;
		}
		// dependCase is a comma-separated string; each piece returned by StringUtil.splitString is
		// added in order, and an empty value leaves the list empty.
		if(!StringUtil.checkIsNull(dependCom)){
			String [] str = StringUtil.splitString(dependCom, ",");
			for(int i = 0 ; i < str.length; i++)
				depends.add(str[i]);
		}
		setDao.addCaseToSetList(caseList, name, oldCaseName, tableName, desc, projectId, depends);
	}
	
	/**
	 * Collects the caseName of each entry and deletes those dependencies from the set. An empty or
	 * absent array skips the DAO call and still reports success.
	 */
	public JSONObject deleteDependCom(JSONObject param){
		JSONObject 	returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			JSONArray 	jsonArr = param.getJSONArray("caseNames");
			List<String>	caseNames = null;
			if(jsonArr != null && jsonArr.size() > 0){
				caseNames = new ArrayList<String>();
				for(int i = 0; i < jsonArr.size(); i++){
					JSONObject	json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
				}
			}
			if(caseNames != null){
				String 		tableName 	= param.getString("tableName");
				Integer 	projectId	= param.getInt("projectId");
				setDao.deleteDependCom(tableName, projectId, caseNames);
			}
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "delete_depend_case_fail");
		}
		return returnInfo;
	}
	
	/**
	 * Same collection as deleteDependCom, but the whole request is forwarded together with the
	 * names to the DAO's refresh call. No entries means no call and a true flag.
	 */
	public JSONObject refleshDependCom(JSONObject param){
		JSONObject 	returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			JSONArray 	jsonArr = param.getJSONArray("detail");
			if(jsonArr != null && jsonArr.size() > 0){
				List<String>	caseNames = new ArrayList<String>();
				for(int i = 0; i < jsonArr.size(); i++){
					JSONObject	json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
				}
				//运行
				setDao.refleshDependCom(param, caseNames);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "reflesh_depend_case_fail");
		}
		return returnInfo;
	}

	/**
	 * Adds or renames input/output arguments of a set. The type arrives as a string and selects
	 * how the Argument objects are built, and oldName is forwarded to the DAO. A non-numeric type
	 * makes the parse throw, which ends in add_io_error.
	 */
	@Override
	public JSONObject addIOArg(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			String type			= param.getString("type");
			String paramDesc	= param.getString("paramDesc");
			String paramValue	= param.getString("paramValue");
			String paramName	= param.getString("paramName");
			int projectId		= param.getInt("projectId");
			String tableName	= param.getString("tableName");
			String oldName		= param.getString("oldName");
			//先判断name存不存在
			if(!StringUtil.checkIsNull(type) && (Integer.valueOf(type).intValue() != 3)){
				if(setDao.isIOArgNameExist(param)){//如果存在
					result.put("flag", false);
					result.put("errorInfo", "ioName_exist");
					return result;
				}
			}
			List<Argument> args = new ArrayList<Argument>();
			// Type 0 builds one Argument per element of the paramAssign JSON array, sharing the
			// name, description and value and taking each element's caseArgument. Unlike the other
			// branches, setType is not called on these.
			if(!StringUtil.checkIsNull(type) && Integer.valueOf(type).intValue() == 0){
				String paramAssign	= param.getString("paramAssign");
				if(!StringUtil.checkIsNull(paramAssign)){
					JSONArray 		jsonArray = null;	
					jsonArray = JSONArray.fromObject(paramAssign);
					Iterator<JSONObject> it = jsonArray.iterator();
					//加入输入/输出参数
					while (it.hasNext()){
						JSONObject 	jsonObj = it.next();
						Argument arg = new Argument(paramName,jsonObj.getString("caseArgument"),paramDesc, paramValue);
						arg.setDescription(paramDesc);
						args.add(arg);
					}
				}
			}else if(!StringUtil.checkIsNull(type) && Integer.valueOf(type).intValue() == 1){
				Argument arg = new Argument(paramName,paramValue,paramDesc, null);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			}else if(!StringUtil.checkIsNull(type) && Integer.valueOf(type).intValue() == 3){
				Argument arg = new Argument(paramName,paramValue,paramDesc,null);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			}else{	
				boolean  flag = StringUtil.checkIsNull(paramValue);
		 		if(flag){
		 			result.put("flag", false);
		 			result.put("errorInfo", "paramValue_null");
		 			return result;
		 		}
		 		//添加对输出参数的固定值
		 		TestSet setCondition = new TestSet();
		 		setCondition.setTypeTest("allcase_set");
		 		setCondition.setSetName(param.getString("tableName"));
		 		setCondition.setTableName(param.getString("tableName"));
				// 加入输入/输出参数
		 		Argument arg = new Argument(paramName, paramValue,paramDesc,paramValue);
		 		arg.setType(Integer.parseInt(type));
		 		args.add(arg);
			}
			//加入到数据库中
			setDao.addIOArg(args, Integer.parseInt(type), projectId, tableName, 0, oldName);
	 		result.put("flag", true);
		}catch(SQLException e){
	 		result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}catch(Exception e){
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}
		return result;
	}
	
	
	/**
	 * Any exception yields an empty array. A null list from the DAO still comes back as null,
	 * because queryIoArg returns null in that case.
	 */
	@Override
	public JSONArray getIOArg(JSONObject jsonparam) {
		JSONArray jsonArr = null;
		try{
			//查询
			String		tableName = jsonparam.getString("tableName");
			int			type = jsonparam.getInt("type");
			int			projectId = jsonparam.getInt("projectId");
			jsonArr = this.queryIoArg(tableName, type, projectId);
		} catch(Exception ex){
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
		} 
		return jsonArr;
	}
	
	/**
	 * Maps each Argument to ioName, ioDesc, ioValue and ioAssign. It returns null when the DAO
	 * returns null and lets SQLException reach the caller.
	 */
	@Override
	public JSONArray queryIoArg(String		tableName,  int type,int	projectId) throws SQLException {
		JSONArray jsonArr = null;
			List<Argument> dataList  = setDao.getIOArg(tableName, type,projectId);
			if (dataList != null) {
				jsonArr = new JSONArray();
				for (Argument arg : dataList) {
					JSONObject json = new JSONObject();
					json.put("ioName", arg.getName());
					json.put("ioDesc", arg.getDescription());
					json.put("ioValue", arg.getValue());
					json.put("ioAssign", arg.getAssign());
					jsonArr.add(json);
				}
				return jsonArr;
			}
		return jsonArr;
	}
	
	/**
	 * Builds one Argument per entry of paramNameArr; any failure, including a missing array, sets
	 * remove_IOArg_fail.
	 */
	@Override
	public JSONObject removeIOArg(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int 			type = param.getInt("type");
			JSONArray 		paramNameArr = param.getJSONArray("paramNameArr");
			String 			tableName = param.getString("tableName");
			int				projectId = param.getInt("projectId");
			List<Argument>	argList = new ArrayList<Argument>(paramNameArr.size());
			for(int i = 0 ; i < paramNameArr.size(); i++){
				JSONObject	json = paramNameArr.getJSONObject(i);
				Argument	arg = new Argument(type,json.getString("paramName"));
				// For type 3 the name is "name~assign", for example "x~y" gives name x and assign
				// y. A name with no "~" yields a one-element array, so value[1] throws and the
				// whole removal fails.
				if(type == 3){
					String[]	 value = arg.getName().split("~");
					arg.setName(value[0]);
					arg.setAssign(value[1]);
				}
				argList.add(arg);
			}
			setDao.removeIOArg(argList, tableName, type, 0, projectId);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_IOArg_fail");
		} 
		return returnInfo;
	}
	
	/**
	 * Reshapes the dependency rows into id/label pairs using tableName and case_name. A null
	 * result from queryTestSetDepend fails inside the loop and is turned into an empty array.
	 */
	@Override
	public JSONArray queryComList(JSONObject param){
		JSONArray jsonArr = new JSONArray();
		try{
			JSONArray tmpArr = this.queryTestSetDepend(param);
			for(int i = 0 ;i < tmpArr.size(); i++){
				JSONObject tmpjson = tmpArr.getJSONObject(i);
				JSONObject json = new JSONObject();
				json.put("id", tmpjson.getString("tableName"));
				json.put("label", tmpjson.getString("case_name"));
				jsonArr.add(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

	/**
	 * Both catch branches return an empty array; SQL errors are logged, and other errors are only
	 * printed.
	 */
	@Override
	public JSONArray queryDependComData(JSONObject param) {
		JSONArray 		jsonArr = null;
		try {
			jsonArr = setDao.queryDependCaseData(param);
		} catch (SQLException e) {
			log.error(e.getMessage());
			jsonArr = new JSONArray();
		}catch(Exception e){
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	
	/**
	 * Reads tableName and projectId and returns the DAO's rows, or an empty array if anything
	 * throws.
	 */
	@Override
	public JSONArray getCaseAllData(JSONObject param){
		JSONArray jsonArr = null;
		try {
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			jsonArr =  setDao.getCaseAllData(tableName,projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			jsonArr = new JSONArray();
		}catch(Exception e){
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	
	/**
	 * The whole request is passed to the DAO, so the key names it expects come from the caller.
	 */
	@Override
	public JSONObject updateCaseAllData(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			setDao.updateCaseAllData(param);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "update IO_data_Arg fail");
		}
		return returnInfo;
	}

	/**
	 * Checks the group name among siblings under parentId and projectId, with oldName also passed
	 * to the check. An empty oldName creates the group and takes the DAO's result object;
	 * otherwise the group with pkId is renamed and its description updated. Failures are logged at
	 * info level.
	 */
	@Override
	public JSONObject addGroup(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			boolean bool = setDao.isSetNameExist(
					Integer.valueOf(param.getInt("parentId")), 
					Integer.valueOf(param.getInt("projectId")), 
					param.getString("group"),
					param.getString("oldName"));
			if(bool){//如果存在
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "set name exist");
			}else{
				if("".equals(param.getString("oldName"))){
					returnInfo = setDao.addGroup(param);
				}else{
					setDao.updateGroup(param.getString("group"),
							param.getString("groupDesc"),
							param.getInt("pkId"),
							param.getInt("projectId"));
				}
				returnInfo.put("flag", true);
			}
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_set_fail");
			log.info(new StringBuilder(" addGroup ")
			.append(ex.getMessage()).toString());
		}
		return returnInfo;
	}

	/**
	 * Removes a group together with every group and set returned by getChildGroupAndSet, refusing
	 * with have_bind_cycle when the DAO reports any of them bound to a cycle. The user name is
	 * handed to the shared DAO instance through setUername immediately before removeGroup, not
	 * passed as an argument.
	 */
	@Override
	public JSONObject removeCaseGroup(JSONObject param,String lang) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String name = param.getString("name");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			Integer pkId = param.getInt("id");
			List<Allcase> deleteList = setDao.getChildGroupAndSet(pkId, projectId);
			boolean bool = setDao.isSetGroupBindCycle(deleteList, projectId);
			if (bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "have_bind_cycle");
			} else {
				setDao.setUername(userName);
				setDao.removeGroup(deleteList, projectId,lang);
			}
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_set_fail");
			log.info(new StringBuilder(" removeCaseGroup ")
				.append(ex.getMessage()).toString());
		} 
		return returnInfo;
	}

	/**
	 * Creates a leaf set when oldName is empty, or otherwise renames the set with pkId and updates
	 * its description. Both paths first run the same sibling-name check and reject with
	 * set_name_exist.
	 */
	@Override
	public JSONObject addCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String oldName	= param.getString("oldName");
			String name = param.getString("name");
			int projectId		= param.getInt("projectId");
			Integer parentId	= param.getInt("parentId");
			if("".equals(param.getString("oldName"))){
				boolean bool = setDao.isSetNameExist(
						parentId, 
						Integer.valueOf(projectId), 
						name,
						oldName);
				if(bool){//如果存在
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "set_name_exist");
				}else{
					returnInfo = setDao.addLeaf(param);
					returnInfo.put("flag", true);
				}
			}else{//修改
				Integer pkId = param.getInt("pkId");
				boolean bool = setDao.isSetNameExist(
						parentId, 
						Integer.valueOf(projectId), 
						name,
						oldName);
				if(bool){
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "set_name_exist");
				}else{
					setDao.updateLeaf(name,param.getString("setDesc"),pkId,projectId);
				}
			}
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_set_fail");
			log.info(new StringBuilder(" addCase ")
					.append(ex.getMessage()).toString());
		} 
		return returnInfo;
	}

	/**
	 * Deletes one leaf set unless it is bound to a cycle, setting the user name on the DAO first,
	 * as removeCaseGroup does.
	 */
	@Override
	public JSONObject removeCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String tableName = param.getString("tableName");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			boolean bool = setDao.isSetBindCycle(tableName, projectId);
			if (bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "have_bind_cycle");
			} else {
				setDao.setUername(userName);
				setDao.removeLeaf(param.getString("name"), tableName, projectId);
			}
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_set_fail");
			log.info(new StringBuilder(" removeCase ")
				.append(ex.getMessage()).toString());
		} 
		return returnInfo;
	}

	/**
	 * The DAO's result replaces the initial object, so whatever keys it returns are passed through
	 * with flag added.
	 */
	@Override
	public JSONObject pasteCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			returnInfo = setDao.pasteSet(
					param.getString("accessory"),
					param.getString("sourceName"), 
					param.getString("sourceTableName"),
					param.getString("targetGroup"), 
					param.getInt("projectId"));
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "copy_set_fail");
			log.info(new StringBuilder(" pasteCase ")
			.append(ex.getMessage()).toString());
		} 
		return returnInfo;
	}

	@Override
	public JSONObject cutCase(JSONObject param) {
		// returnInfo starts as null and is only created in the catch, so the success path returns
		// exactly the DAO's object plus flag.
		JSONObject returnInfo = null;
		try {
			returnInfo = setDao.cutCase(
					param.getString("targetGroup"),
					param.getString("sourceName"), 
					param.getInt("projectId"));
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "cut_set_fail");
			log.info(new StringBuilder(" cutCase ")
			.append(ex.getMessage()).toString());
		} 
		return returnInfo;
	}
	
	/**
	 * Unlike most methods here, a failure puts the raw exception message in errorInfo instead of a
	 * fixed code.
	 */
	@Override
	public JSONObject addCaseDepend(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String tableName = param.getString("tableName");
			String caseName = param.getString("caseName");
			String depend = param.getString("depend");
			int projectId = param.getInt("projectId");
			setDao.addCaseDepend(caseName,depend,tableName,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
		}
		return returnObj;
	}

	@Override
	public JSONObject loadDependCom(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			List<String[]> list = setDao.loadDependCom(tableName, projectId);
			if(list != null){
				JSONArray jsonArr = new JSONArray();
				for(String[] values : list){
					JSONObject json = new JSONObject();
					// Each row is expected to hold the label at index 0 and the table name at
					// index 1.
					json.put("tableName", values[1]);
					json.put("label", values[0]);
					jsonArr.add(json);
				}
				returnObj.put("caseArr", jsonArr);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
		}
		return returnObj;
	}
	
	/**
	 * Lists the set's argument names of the requested type, leaving out those already recorded for
	 * caseName with the fixed type 3. Each id is the case name, a dot and the value, for example
	 * "c1" and "out" give "c1.out". A null list returns flag true with no returnInfo.
	 */
	@Override
	public JSONObject queryCaseArgIo(JSONObject param) {
		JSONObject	returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String tableName = param.getString("tableName");
			String setName = param.getString("setName");
			int projectId = param.getInt("projectId");
			int type = param.getInt("type");
			String caseName = param.getString("caseName");
			List<String>		list = setDao.queryCaseArgIo(tableName, type, projectId);
			List<String>		existList = setDao.queryExistCaseArgIo(caseName,setName,3, projectId);
			
			if(list != null){
				JSONArray jsonArr = new JSONArray();
				for(String value : list){
					if(existList != null && existList.contains(value)){
						continue;
					}
					JSONObject 	json = new JSONObject();
					json.put("label", value);
					json.put("id", caseName.concat(".").concat(value));
					jsonArr.add(json);
				}
				returnObj.put("returnInfo",jsonArr);
				return returnObj;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
		}
		return returnObj;
	}
	
	/**
	 * Adds the same string twice to a HashSet, so it prints 1 and then "aa" once.
	 */
	public static void main(String[] args) {
		Set<String> str = new HashSet<String>();
		str.add("aa");
		str.add("aa");
		System.out.println(str.size());
		for(String s : str){
			System.out.println(s);
		} 
	}

}
