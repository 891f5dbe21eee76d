/*
 * Turns JSON requests from the client into calls on the test-case DAO and wraps the results in
 * JSON. The results usually carry a boolean "flag" and, on failure, an "errorInfo" code. The
 * methods cover the case and group tree, dependency components, manual steps, I/O arguments, saved
 * filters, statistics, and Excel import and export, most of which the extend delegate handles. The
 * import configuration is written as XML by createXML and read back by getConfigInfo partly by
 * element position, so the two must keep the same layout. Saved filters become SQL fragment
 * strings in getFilterCondition, and queryCaseByFilterId then rebuilds a case tree from tier
 * strings made of three-character segments. Most methods catch their exceptions and report them
 * through the flag instead of throwing.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.DataSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentFileServiceImpl;
import com.lormeria.cbod.flex.service.inter.TestCaseService;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class TestCaseServiceImpl extends ReviewServiceImpl implements TestCaseService{
	Logger log = Logger.getLogger(TestCaseServiceImpl.class);	
    /**
     * Obtained once per service instance from the factory singleton; every case query and update
     * in this class goes through this one DAO.
     */
    protected ITestCaseDAO caseDao  = FlexDAOFactory.getInstance().getTestCaseDAO();
    ComponentFileServiceImpl comFileImpl = new ComponentFileServiceImpl();
	/**
	 * Delegate that does the spreadsheet work; importCaseFromExcel, importCaseFromExcelZip and
	 * outCaseToExcel hand their requests to it.
	 */
	TestCaseServiceImplExtend extend = new TestCaseServiceImplExtend();
	
	
	/**
	 * Sets the inherited moduleType to 4; queryAttributeValue, loadCaseFilterCondtion and
	 * addCaseFilter pass that value on to DAO calls, so it must be set before any of them runs.
	 */
	public TestCaseServiceImpl(){
		super();
		this.moduleType = 4;
	}
	
	
	/**
	 * Passes the request straight to the DAO. Unlike most methods here it signals failure by
	 * returning null rather than an object with flag false, so callers must check for null.
	 */
	public JSONArray loadCaseTree(JSONObject param) {
		try {
			return caseDao.loadCaseTree(param);
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * Both projectId and parentId are required integers; a missing or non-numeric key throws
	 * inside the try and yields flag false with no returnInfo.
	 */
	public JSONObject getChildrenByParentId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		JSONArray jsonArr;
		try {
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			jsonArr = caseDao.getChildrenByParentId(parentId,projectId);
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}


	/**
	 * Exports the cases under a tier to a file. Titles and attribute ids are read from the detail
	 * array in the same order, the ids are turned into column indexes by getColumn_Seq, and the
	 * resulting column names go to DataSet.outPortCase together with the titles, the paths and the
	 * DAO.
	 */
	public JSONObject outportdCaseByTier(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			Integer modulType = param.getInt("modultype");
			List<HashMap<String,String>> caseList = this.caseDao.outportdCaseByTier(projectId, param.getString("tier"), "");
			String attributeIdsStr="";
			List<String> titles = new ArrayList<String>();
			// Errors while reading detail are only printed; titles and ids collected before the
			// bad entry are still used, so a malformed entry shortens the export columns rather
			// than aborting the export.
			try{
				 JSONArray dynTitleArray = param.getJSONArray("detail");
			     int length = dynTitleArray.size();
				 JSONObject tempObj = null;
				 for(int i=0; i<length;i++){
				    tempObj = dynTitleArray.getJSONObject(i);
					titles.add(tempObj.getString("abName"));	
					// Builds a comma-separated id list, e.g. ids 7 and 9 give "7,9"; an empty
					// detail array leaves the string empty.
					if(!attributeIdsStr.equals(""))
						attributeIdsStr += ",";
					attributeIdsStr += tempObj.getString("id");
				}
			}catch(Exception e){
				e.printStackTrace();
			}		 
			
		    List<Integer> seqQuenseIndexs = this.caseDao.getColumn_Seq(projectId,modulType,attributeIdsStr);
		
			String fieldName = "";
		    // Each returned index becomes a column name, so indexes 3 and 5 produce
		    // "attribute_3,attribute_5". Titles are passed separately, so headings line up with
		    // data only while this list keeps the order of detail.
		    for(int i=0;i<seqQuenseIndexs.size();i++){
		        if(!fieldName.equals(""))
			        fieldName += ",";
		        fieldName += "attribute_"+seqQuenseIndexs.get(i);
			}
			DataSet dataSet = new DataSet();
			dataSet.outPortCase(caseList, param.getString("filePath"),param.getString("parentPath"),
					titles,
					fieldName,projectId,this.caseDao);
		    returnObj.put("flag", true);
		    return returnObj;
		} catch (Exception e) {
			// Any failure in the DAO calls or the file write gives flag false without an error
			// code.
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
		  
	}
	
	
	/**
	 * Returns null on failure; queryComList calls this method and its own catch turns that null
	 * into an empty array.
	 */
	public JSONArray queryTestCaseDepend(JSONObject param) {
		try {
			return caseDao.queryTestCaseDepend(param);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		}
	}
	
	
	public JSONArray queryTestCaseDnyAttribute() {
		return null;
	}

	
	/**
	 * Creates or edits a dependency component. The name check runs first and receives oldName so
	 * that an edit may keep its own name. The component's arguments are then fetched by case name
	 * and component id and stored together with the list of dependencies.
	 */
	public JSONObject addDependCom(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Allcase acase = new Allcase();
			acase.setProjectId(param.getInt("projectId"));
			acase.setCaseName(param.getString("case_name"));
			acase.setName(param.getString("case_clazz"));
			acase.setDependRole(param.getString("dependRole"));
			acase.setTableName(param.getString("tableName"));
			acase.setDescription(param.getString("descp"));
			acase.setFkComId(param.getInt("fk_com_id"));
			String oldName = param.getString("oldComName");
			
			// A duplicate name returns early with com_depend_name_exist, and nothing is written.
			if(caseDao.isDepNameExist(acase.getTableName(),acase.getCaseName(),oldName,acase.getProjectId())){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "com_depend_name_exist");
				return returnJson;
			}
			
			List<String> depends = new ArrayList<String>();
			String dependCom =  param.getString("dependCom");
			// dependCom is a comma-separated list, e.g. "a,b" gives two entries; an empty value
			// leaves the list empty, and the DAO still receives it.
			if(!StringUtil.checkIsNull(dependCom)){
				String[] str =  StringUtil.splitString(dependCom,",");
				for(int i=0;i<str.length;i++){
					depends.add(str[i]);
				}
			}
			
			List<Argument> args = FlexDAOFactory.getInstance().getComponentDAO().getComponentData(acase.getCaseName(), acase.getFkComId(), acase.getProjectId());
			
			// an old name means an existing dependency is being edited
			if(!StringUtil.checkIsNull(oldName)){
				caseDao.updateDependCom(acase,oldName,depends,args);
			}else{
				caseDao.addDependCom(acase,depends,args);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_depend_com_fail");
		}
		return returnJson;
	}

	
	/**
	 * Each array element must carry a caseName. An absent or empty caseNames array skips the DAO
	 * call but still reports flag true.
	 */
	public JSONObject deleteDependCom(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			JSONArray jsonArr = param.getJSONArray("caseNames");
			List<String> caseNames = null;
			if(jsonArr!=null&&jsonArr.size()>0){
				caseNames = new ArrayList<String>();
				for(int i=0;i<jsonArr.size();i++){
					JSONObject json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
				}
			}
			
			if(caseNames != null){
				String tableName = param.getString("tableName");
				Integer projectId = param.getInt("projectId");
				caseDao.deleteDependCom(tableName,projectId,caseNames);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "delete_dependCom_fail");
		}
		return returnInfo;
	}

	/**
	 * Collects every caseName from detail and passes them, with the argument lists keyed by
	 * component id, to the DAO. An empty detail array does nothing and still returns flag true.
	 */
	public JSONObject refleshDependCom(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			JSONArray jsonArr = param.getJSONArray("detail");
			int projectId =param.getInt("projectId");
			if(jsonArr!=null&&jsonArr.size()>0){
				// component data is loaded once per component id
				Map<Integer,List<Argument>> comData = new HashMap<Integer, List<Argument>>();
				List<String> caseNames = new ArrayList<String>();
				for(int i=0;i<jsonArr.size();i++){
					JSONObject json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
					// When several entries share one fk_com_id, the arguments are fetched with the
					// caseName of the first such entry only, and later entries reuse that list.
					if(comData.get(json.getInt("fk_com_id"))==null){
							comData.put(json.getInt("fk_com_id"), FlexDAOFactory.getInstance().getComponentDAO().getComponentData(json.getString("caseName"), json.getInt("fk_com_id"), projectId));
					}
				}
				caseDao.refleshDependCom(param,caseNames,comData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "reflesh_fail");
		}
		return returnInfo;
	}

	
	/**
	 * Converts steps to JSON with the keys seq, step, result and description. A null list from the
	 * DAO gives null, an empty list gives an empty array, and an SQLException reaches the caller.
	 */
	public JSONArray queryManualCase(String tableName, int projectId) throws SQLException {
		JSONArray jsonArr = null;
		List<ManualCase> stepList = caseDao.queryManualCase(tableName,projectId); 
			if(stepList!=null){
				jsonArr = new JSONArray();
				for(ManualCase mc:stepList){
				JSONObject json = new JSONObject();
				json.put("seq", mc.getSequence());
				json.put("step", mc.getStep());
				json.put("result", mc.getExpectedResult());
				json.put("description", mc.getDescription());
				jsonArr.add(json);
				}
				return jsonArr;
			}
			
			return jsonArr;
	}

	/**
	 * Follows the queryManualCase pattern for the arguments of one type: a null list gives null,
	 * otherwise each argument becomes one object with its name, description, value, assign and
	 * data-port fields.
	 */
	public JSONArray queryIoArg(String tableName, int type, int projectId) throws SQLException {
		JSONArray jsonArr = null;
		List<Argument> dataList = caseDao.getIOArg(tableName, type, projectId);
			if(dataList!=null){
				jsonArr = new JSONArray();
				for(Argument arg:dataList){
					JSONObject json = new JSONObject();
					json.put("ioName", arg.getName());
					json.put("ioDesc", arg.getDescription());
					json.put("ioValue", arg.getValue());
					json.put("ioAssign", arg.getAssign());
					json.put("dpId", arg.getDataPortId());
					json.put("dpValue", arg.getDataportValue());
					jsonArr.add(json);
					}
					return jsonArr;
			}
			
			return jsonArr;
	}

	/**
	 * Looks up the case only to find its table name, then loads its steps and its type 5 arguments
	 * from that table. If getCaseById returns null, getTableName throws, and the result becomes
	 * load_step_fail.
	 */
	public JSONObject queryCaseDesignInfo(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			Allcase acase = caseDao.getCaseById(caseId, projectId);
			returnJson.put("stepList", queryManualCase(acase.getTableName(), projectId));
			returnJson.put("dataList", queryIoArg(acase.getTableName(),5,projectId));
			returnJson.put("precondition",acase.getPrecondition());
		} catch (Exception ex) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_step_fail");
			log.error(ex.getMessage());
		}
		return returnJson;
	}


	/**
	 * The inherited moduleType (4, set in the constructor) selects which attributes' values are
	 * loaded; the list of string arrays goes into the result unchanged.
	 */
	public JSONObject queryAttributeValue(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int caseId = param.getInt("caseId");
			int projectId = param.getInt("projectId");
			List<String[]> valueList = caseDao.getCaseAttributesValues(moduleType, projectId, caseId);
			returnJson.put("valueList",valueList);
		} catch (Exception ex) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_attributeValue_fail");
			log.error(ex.getMessage());
		}
		
		return returnJson;
	}
	


	/**
	 * Saves a case's precondition and its steps, built from detail in array order without sequence
	 * numbers, together with the user name. If no case matches the id, nothing is written, yet
	 * flag is still true.
	 */
	public JSONObject addManualCase(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			List<ManualCase> listCase = null;
			Integer caseId = param.getInt("caseId");
			Integer projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			
			Allcase acase = caseDao.getCaseById(caseId, projectId) ;
			if(acase != null){
				acase.setPrecondition(param.getString("precondition"));
				
				JSONArray jsonArray = JSONArray.fromObject(param.get("detail")); 
				if(jsonArray != null){
					listCase = new ArrayList<ManualCase>();
					Iterator<JSONObject> it = jsonArray.iterator();
					while(it.hasNext()){
						JSONObject jsonObj = it.next();
						ManualCase mc = new ManualCase();
						// Each field passes through StringUtil.checkIsNullReturnDefault with a
						// single space as the fallback value.
						mc.setStep(StringUtil.checkIsNullReturnDefault(jsonObj.getString("step")," "));
						mc.setExpectedResult(StringUtil.checkIsNullReturnDefault(jsonObj.getString("expectedResult")," "));
						mc.setDescription(StringUtil.checkIsNullReturnDefault(jsonObj.getString("description")," "));
						listCase.add(mc);
					}
				}
				
				caseDao.addManualCase(acase, listCase,userName);
			}
			
			result.put("flag", true);
			
		} catch (Exception ex) {
			result.put("flag", false);
			log.error(ex.getMessage());
			result.put("errorInfo", "add_step_fail");
		}
		return result;
	}
	

	/**
	 * Builds the Argument list for one argument type and saves it with the DAO's addIOArg, passing
	 * oldName and caseId through. The shape of the list depends on type, as the branches below
	 * show.
	 */
	public JSONObject addIOArg(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			int type = param.getInt("type");
			String paramDesc = param.getString("paramDesc");
			String paramValue = param.getString("paramValue");
			String paramName = param.getString("paramName");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			String oldName = param.getString("oldName");
			int caseId = param.getInt("caseId");
			
			// types 2 and 3 skip the name uniqueness check
			if(type != 3 && type != 2){
				if(caseDao.isIOArgNameExist(param)){
					result.put("flag", false);
					result.put("errorInfo", "ioName_exist");
					return result;
				}
			}
			List<Argument> args = new ArrayList<Argument>();
			// Type 0 makes one Argument per entry of the paramAssign JSON array. All of them share
			// paramName, paramDesc and paramValue and differ only in the entry's caseArgument. An
			// empty paramAssign gives an empty list, which is still sent to the DAO.
			if(type == 0){
					String paramAssign = param.getString("paramAssign");
					if(!StringUtil.checkIsNull(paramAssign)){
					JSONArray jsonArray = null;
					jsonArray = JSONArray.fromObject(paramAssign); 
					Iterator<JSONObject> it = jsonArray.iterator();
					while(it.hasNext()){
						JSONObject jsonObj = it.next();
						Argument arg = new Argument(paramName,jsonObj.getString("caseArgument"),paramDesc,paramValue);
						arg.setDescription(paramDesc);
						arg.setType(type);
						args.add(arg);
						}
					}
			}else if(type == 1){
					Argument arg = new Argument(paramName,paramValue,paramDesc,null);
					arg.setType(type);
					args.add(arg);
			}else if(type == 3){
				Argument arg = new Argument(paramName,paramValue,paramDesc,null);
				arg.setType(type);
				args.add(arg);
			}else{
					String paramAssign = param.getString("paramAssign");
					if(!StringUtil.checkIsNull(paramAssign)){
					JSONArray jsonArray = null;
					jsonArray = JSONArray.fromObject(paramAssign); 
					for(int i=0;i<jsonArray.size();i++){
						JSONObject jsonObj =(JSONObject) jsonArray.get(i);
						Argument arg = new Argument(jsonObj.getString("name"),"","",jsonObj.getString("value"));
						arg.setDescription(paramDesc);
						arg.setType(type);
						args.add(arg);
						}
					}
			}
			
			caseDao.addIOArg(args, type, projectId, tableName,caseId,oldName);
			
			result.put("flag", true);
			
		} catch (SQLException e) {
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}catch (Exception e) {
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}
		return result;
	}
	

	
	/**
	 * A missing key or any other failure yields an empty array, while a null returned by
	 * queryIoArg (the DAO gave null) is passed on as null.
	 */
	public JSONArray getIOArg(JSONObject jsonparam) {
		JSONArray jsonArr = new JSONArray();
		try{
			String tableName = jsonparam.getString("tableName");
			int type = jsonparam.getInt("type");
			int projectId = jsonparam.getInt("projectId");
			
			jsonArr = queryIoArg(tableName,type,projectId);
		}catch(Exception ex){
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}


	/**
	 * Builds one Argument per entry of paramNameArr, all with the request's type. An empty array
	 * still calls the DAO, with an empty list.
	 */
	public JSONObject removeIOArg(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int type = param.getInt("type");
			JSONArray paramNameArr = param.getJSONArray("paramNameArr");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			List<Argument> argList = new ArrayList<Argument>(paramNameArr.size());
			for(int i=0;i<paramNameArr.size();i++){
				JSONObject json = paramNameArr.getJSONObject(i);
				Argument arg = new Argument(type,json.getString("paramName"));
				// type 3 names arrive as "name~assign"
				if(type == 3){
					// For example "x~y" gives name x and assign y; a name without a tilde makes
					// values[1] throw, and the request reports remove_IOArg_fail.
					String[] values = arg.getName().split("~");
					arg.setName(values[0]);
					arg.setAssign(values[1]);
				}
				argList.add(arg);
			}
			caseDao.removeIOArg(argList,tableName,type,caseId,projectId);
		}catch(Exception ex){
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_IOArg_fail");
		}
		return returnInfo;
	}


	/**
	 * Reduces each dependency to a tree node: fk_com_id becomes id and case_name becomes label. A
	 * null from queryTestCaseDepend makes size() throw, and the catch turns that into an empty
	 * array.
	 */
	public JSONArray queryComList(JSONObject param) {
		JSONArray jsonArr;
		try {
			jsonArr = new JSONArray();
			JSONArray tmpArr = this.queryTestCaseDepend(param);
			for(int i=0;i<tmpArr.size();i++){
				JSONObject tmpjson = tmpArr.getJSONObject(i);
				JSONObject json = new JSONObject();
				json.put("id", tmpjson.getString("fk_com_id"));
				json.put("label", tmpjson.getString("case_name"));
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception e) {
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

	/**
	 * Each string serves as both id and label. A null list and every failure path end in an empty
	 * array, never in null.
	 */
	public JSONArray queryDependComData(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			List<String> listManual = caseDao.queryDependComData(param);
			jsonArr =  new JSONArray();
			if(listManual != null){
				JSONObject object = null;
				for (String tmpValue:listManual) {
					object =new JSONObject();
					object.put("id", tmpValue);
					object.put("label", tmpValue);
					jsonArr.add(object);
				}
				return jsonArr;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			jsonArr =  new JSONArray();
		}catch(Exception e){
			e.printStackTrace();
			jsonArr =  new JSONArray();
		}
		return jsonArr;
	}
	
	
	/**
	 * Returns the DAO's array as it is; an error of either kind gives an empty array instead.
	 */
	public JSONArray getCaseAllData(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			jsonArr = caseDao.getCaseAllData(tableName,projectId);
		}catch (SQLException e) {
			log.error(e.getMessage());
			jsonArr =  new JSONArray();
		}catch(Exception e){
			e.printStackTrace();
			jsonArr =  new JSONArray();
		}
		return jsonArr;
	}


	/**
	 * The whole request object goes to the DAO; only the flag and a fixed error code come back.
	 */
	public JSONObject updateCaseAllData(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			caseDao.updateCaseAllData(param);
		}catch(Exception ex){
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "update_IO_data_Arg fail");
		}
		return returnInfo;
	}


	/**
	 * addPerson is inherited from ReviewServiceImpl. Only SQLException is caught here, and its
	 * message is returned as errorInfo.
	 */
	public JSONObject addReviewer(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
				result.put("flag", true);
				JSONArray jsonArray = this.addPerson(param);
				result.put("returnInfo", jsonArray);
		} catch (SQLException ex) {
			result.put("flag", false);
			result.put("errorInfo", ex.getMessage());
			log.info(" createReviewReqItems "+ex.getMessage());
		}
		return result;
	}
	
	
	/**
	 * clearAll is inherited; any exception is caught and its message is returned as errorInfo.
	 */
	public JSONObject clearAllReview(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
				this.clearAll(param);
				result.put("flag", true);
		} catch (Exception ex) {
			result.put("flag", false);
			result.put("errorInfo", ex.getMessage());
			log.info(" deleteReview "+ex.getMessage());
		}
		return result;
	}
	
	

	/**
	 * Rejects a duplicate name under parentId first, passing oldName so that a rename may keep its
	 * own name. An empty oldName adds a new group, and the DAO's JSON result becomes the response;
	 * otherwise the group with pkId is renamed. flag is put after either branch because the add
	 * branch replaces returnInfo.
	 */
	public JSONObject addGroup(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			if(caseDao.isGroupExist(param.getInt("parentId"), param.getString("name"),
					param.getString("oldName"), 2,param.getInt("projectId"))){
				returnInfo.put("flag",false);
				returnInfo.put("errorInfo", "name_exist");
			}else{
				if("".equals(param.getString("oldName"))){
					returnInfo = caseDao.addGroup(param);
				}else{
					caseDao.updateGroup(param.getString("name"),param.getInt("pkId"),param.getInt("projectId"));
				}
				returnInfo.put("flag",true);
			}
		}catch (Exception ex) {
			returnInfo.put("flag",false);
			returnInfo.put("errorInfo", ex.getMessage());
			log.info("add_group_fail");
		}
		return returnInfo;
	}

	public JSONObject removeCaseGroup(JSONObject param, String lang) {
		JSONObject returnInfo = new JSONObject();
		try {
			caseDao.removeCaseGroup(param,lang);
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_group_fail");
			returnInfo.put("roleError", ex.getMessage());
			log.info(" removeCaseGroup " + ex.getMessage());
		}
		return returnInfo;
	}

	/**
	 * Uses the same duplicate check as addGroup, including the constant 2. A new case is built by
	 * getCaseInfo, and the DAO result replaces returnInfo, so flag is put again; an update keeps
	 * the flag true set at the start.
	 */
	public JSONObject addCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			if(caseDao.isGroupExist(param.getInt("parentId"), param.getString("name"),
					param.getString("oldName"), 2,param.getInt("projectId"))){
				returnInfo.put("flag",false);
				returnInfo.put("errorInfo", "name_exist");
			}else if("".equals(param.getString("oldName"))){
				String userName = param.getString("userName");
				Allcase acase = getCaseInfo(param);
				returnInfo = caseDao.addCase(acase,userName);
				returnInfo.put("flag",true);
			}else{
				caseDao.updateCase(param.getString("name"),param.getString("version"),param.getString("remark"),param.getInt("pkId"),param.getInt("projectId"));
			}
		}catch (Exception ex) {
			returnInfo.put("flag",false);		
			returnInfo.put("errorInfo", "add_case_fail");
			log.info(" addCase "+ex.getMessage());
		}
		return returnInfo;
	}
	
	
 /**
  * The tier is the parent tier followed by "000", e.g. parent "001002" gives "001002000", one
  * three-character level deeper. A new case always gets scene id -1.
  */
 private Allcase getCaseInfo(JSONObject param){
	Allcase acase = new Allcase();
	acase.setProjectId(param.getInt("projectId"));
    acase.setGroupName(param.getString("group"));
	acase.setName(param.getString("name"));
	acase.setVersion(param.getString("version"));
	acase.setParentId(param.getInt("parentId"));
	acase.setTier(param.getString("parentTier").concat("000"));
	acase.setDescription(param.getString("remark"));
	acase.setSceneId(-1);
	return acase;
 }


/**
 * Each detail entry becomes an [id, value] pair. The DAO returns an int: 1 is reported as
 * case_name_exist, and any other value counts as success.
 */
public JSONObject saveCaseAttributeInfo(JSONObject param) {
	JSONObject returnInfo = new JSONObject();
	returnInfo.put("flag", true);
	try {
		int caseId = param.getInt("caseId");
		int projectId = param.getInt("projectId");
		String caseName = param.getString("caseName");
		String caseVersion = param.getString("version");
		String desc = param.getString("desc");
		int parentId = param.getInt("parentId");
		JSONArray detail = param.getJSONArray("detail");
		List<String[]> attributeValueList = new ArrayList<String[]>();
		for (int i = 0; i < detail.size(); i++) {
			JSONObject json = detail.getJSONObject(i);
			attributeValueList.add(new String[]{json.getString("id"),json.getString("value")});
		}
		int flag = caseDao.saveCaseAttributeInfo(caseName,caseVersion,desc,caseId,projectId,parentId,attributeValueList);
		if(flag==1){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "case_name_exist");
		}
		
	} catch (Exception ex) {
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", "update_case_fail");
		log.info(" addCase "+ex.getMessage());
	}
	return returnInfo;

}

public JSONObject removeCase(JSONObject param) {
	JSONObject returnInfo = new JSONObject();
	try {
		caseDao.removeCase(param);
		returnInfo.put("flag", true);
	}catch (Exception ex) {
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", "remove_case_fail");
		log.info(" removeCase "+ex.getMessage());
	}
	return returnInfo;
}


/**
 * The DAO's result becomes the response, so whatever it contains is sent back with flag true
 * added.
 */
public JSONObject pasteCase(JSONObject param) {
	JSONObject returnInfo = new JSONObject();
	try {
		returnInfo = caseDao.pasteCase(param);
		returnInfo.put("flag", true);
	}catch (Exception ex) {
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", "paste_fail");
		log.info(" pasteCase "+ex.getMessage());
	}
	return returnInfo;
}


/**
 * returnInfo starts null and is only assigned by the DAO, so the catch must create a fresh object
 * before writing the error.
 */
public JSONObject cutCase(JSONObject param) {
	JSONObject returnInfo = null;
	try {
		returnInfo = caseDao.cutCase(param);
		returnInfo.put("flag", true);
	}catch (Exception ex) {
		returnInfo = new JSONObject();
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", "cut_fail");
		log.info(" cutCase "+ex.getMessage());
	}
	return returnInfo;
}


/**
 * On failure a new object replaces the response, carrying flag false and add_case_to_req_fail.
 */
public JSONObject addCaseToReq(JSONObject param) {
	JSONObject returnInfo = new JSONObject();
	returnInfo.put("flag", true);
	try {
		Integer projectId = param.getInt("projectId");
		Integer sceneId = param.getInt("sceneId");
		Integer caseId = param.getInt("caseId");
		
		caseDao.addCaseToReq(caseId,sceneId,projectId);
	}catch (Exception ex) {
		returnInfo = new JSONObject();
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", "add_case_to_req_fail");
		log.info(" cutCase "+ex.getMessage());
	}
	return returnInfo;
}


/**
 * Returns two arrays: jsonArr with a userName and caseNumber per statistics row, and userArr with
 * each name from getAllUserName. Only SQLException is caught; after one, the response holds
 * whichever arrays were added before it, and no flag is ever set.
 */
public JSONObject getCaseStatistics(JSONObject param) {
	
	JSONObject returnObj = new JSONObject();
	JSONArray objArr = new JSONArray();
	JSONArray userArr = new JSONArray();
	try {
		List<Map<String, String>> objList  = caseDao.getCaseStatistics(param);
		JSONObject obj = null;
		for(Map<String, String> mapObj: objList){
			obj = new JSONObject();
			obj.put("userName", mapObj.get("userName"));
			obj.put("caseNumber", mapObj.get("caseNumber"));
			objArr.add(obj);
		}
		returnObj.put("jsonArr", objArr);
		
		List<String>  userNameList  = caseDao.getAllUserName(param);
		JSONObject userObj = null;
		for(String userName: userNameList){
			userObj = new JSONObject();
			userObj.put("userName", userName);
			userArr.add(userObj);
		}
		returnObj.put("userArr", userArr);
	} catch (SQLException e) {
		this.log.info(" get case Statistics Query error : " + e.getMessage());
		e.printStackTrace();
	}
	
	return returnObj;
}
	

/**
 * Uses the same row mapping as getCaseStatistics without the user list; after any error the
 * response has neither jsonArr nor a flag.
 */
public JSONObject caseStatisticsQuery(JSONObject paramObj) {
	JSONObject returnObj = new JSONObject();
	JSONArray objArr = new JSONArray();
	try {
		List<Map<String, String>> objList  = caseDao.caseStatisticsQuery(paramObj);
		JSONObject obj = null;
		for(Map<String, String> mapObj: objList){
			obj = new JSONObject();
			obj.put("userName", mapObj.get("userName"));
			obj.put("caseNumber", mapObj.get("caseNumber"));
			objArr.add(obj);
		}
		returnObj.put("jsonArr", objArr);
	} catch (Exception e) {
		this.log.info(" case Statistics Query error : " + e.getMessage());
		e.printStackTrace();
	}
	
	return returnObj;
}


/**
 * Copies a scene's steps and precondition onto a case. The steps are read first, so a scene
 * without steps returns step_is_null and the case is left alone. Otherwise the case's precondition
 * is overwritten by the scene's, and the imported steps are returned.
 */
public JSONObject importSceneSteps(JSONObject paramObj) {
	JSONObject returnObj = new JSONObject();
	try {
		int caseId = paramObj.getInt("caseId");
		int sceneId = paramObj.getInt("sceneId");
		int projectId = paramObj.getInt("projectId");
		String userName = paramObj.getString("userName");
		List<ManualCase> manualList = caseDao.getSceneSteps(sceneId,projectId);
		if(manualList.size()>0){
			Allcase acase = caseDao.getCaseById(caseId, projectId);
			String precondition = caseDao.getScenePrecondition(sceneId,projectId);
			acase.setPrecondition(precondition);
			caseDao.importSceneSteps(manualList,acase,userName);
			returnObj.put("flag", true);
			returnObj.put("precondition", precondition);
			JSONArray jsonArr = new JSONArray();
			for(ManualCase mcase:manualList){
				// These keys (sequence, expected_result) differ from the ones queryManualCase
				// produces (seq, result).
				JSONObject json = new JSONObject();
				json.put("sequence", mcase.getSequence());
				json.put("step", mcase.getStep());
				json.put("expected_result", mcase.getExpectedResult());
				json.put("description", mcase.getDescription());
				jsonArr.add(json);
			}
			returnObj.put("jsonArr", jsonArr);
		}else{
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "step_is_null");
		}
		
		
	}catch (Exception e) {
		returnObj.put("flag", false);
		e.printStackTrace(); 
	}
	return returnObj;
}


/**
 * Delegates to the inherited attribute lookup, and its result is returned unchanged.
 */
public JSONObject queryCaseAttribute(JSONObject param) {
	return this.getAttributeModuleByProjectId(param);
}


/**
 * Only SQLException is handled; a missing or non-numeric key throws out of this method.
 */
public JSONObject clearReqImpact(JSONObject param) {
	JSONObject returnObj = new JSONObject();
	returnObj.put("flag", true);
	try {
		Integer projectId = param.getInt("projectId");
		Integer id = param.getInt("id");
		Integer level = param.getInt("level");
		String tier = param.getString("tier");
		caseDao.clearReqImpact(projectId,level,id,tier);
	} catch (SQLException e) {
		returnObj.put("flag", false);
		log.error(e.getMessage());
		returnObj.put("errorInfo", "clear_req_impact_fail");
	}
	return returnObj;
}


/**
 * The DAO's object is returned unchanged; only the failure path sets a flag.
 */
public JSONObject getBugCaseInfo(JSONObject param) {
	JSONObject returnJson = null;
	try {
		returnJson = caseDao.getBugCaseInfo(param);
	} catch (Exception e) {
		e.printStackTrace();
		returnJson = new JSONObject();
		returnJson.put("flag", false);
	}
	return returnJson;
}


/**
 * bugId, caseId and projectId are required; any failure gives flag false without an error code.
 */
public JSONObject addCaseToBug(JSONObject param) {
	JSONObject returnJson = new JSONObject();
	returnJson.put("flag", true);
	try {
		int bugId = param.getInt("bugId");
		int caseId = param.getInt("caseId");
		Integer projectId  = param.getInt("projectId");
		caseDao.addCaseToBug(bugId,caseId,projectId);
	} catch (Exception e) {
		returnJson.put("flag", false);
		e.printStackTrace();
	}
	
	return returnJson;
}


/**
 * Saves hand-entered data values as type 5 arguments, the type that queryCaseDesignInfo reads back
 * as dataList. Each entry becomes an Argument with assign "-1", state 0 and an empty description,
 * and optional datapool bindings are gathered into dpMap for the DAO. A missing case or data array
 * skips saving but still reports flag true.
 */
public JSONObject saveCaseData(JSONObject param) {
	JSONObject returnJson = new JSONObject();
	returnJson.put("flag", true);
	try {
		int projectId = param.getInt("projectId");
		int caseId = param.getInt("caseId");
		
		JSONArray dataArr = param.getJSONArray("data");
		
		Allcase acase = caseDao.getCaseById(caseId, projectId);
		
		if(acase!=null&&dataArr!=null){
			List<Argument> argList = new ArrayList<Argument>();
			JSONObject json = null;
			Argument arg = null;
			String[] dpCols = null;
			Map<String,String> dpMap = new HashMap<String, String>(argList.size());
			for (int i = 0; i < dataArr.size(); i++) {
				json = dataArr.getJSONObject(i);
				arg = new Argument(5,json.getString("name"));
				arg.setValue(json.getString("value"));
				arg.setAssign("-1");
				arg.setState(0);
				arg.setDescription("");
				argList.add(arg);
				// datapool bindings are given as "pool->column"
				if(json.get("datapool")!=null&&!"".equals(json.getString("datapool"))){
					// For example datapool "p1->colA" with oldName "x" maps the key "xcolA" to the
					// argument's name; a value that does not split into exactly two parts is
					// ignored.
					dpCols =  json.getString("datapool").split("->");
					if(dpCols!=null&&dpCols.length==2){
						dpMap.put(json.getString("oldName").concat(dpCols[1]), arg.getName());
					}
				}
			}
			caseDao.addHandIOArg(argList,5,projectId,acase.getTableName(),caseId,dpMap);
		
		}
	} catch (Exception e) {
		
		log.error(e.getMessage());
		returnJson.put("flag", false);
	}
	return returnJson;
}


/**
 * Each ids entry must carry id, level and tier; all of them are copied into Allcase objects and
 * linked to the scene in one DAO call.
 */
public JSONObject addCaseToScene(JSONObject param) {

	JSONObject returnJson = new JSONObject();
	returnJson.put("flag", true);
	try {
		int projectId = param.getInt("projectId");
		int sceneId = param.getInt("sceneId");
		JSONArray idsArr =  param.getJSONArray("ids");
		List<Allcase> idsList = new ArrayList<Allcase>(idsArr.size());
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			Allcase ac = new Allcase();
			ac.setPkId(json.getInt("id"));
			ac.setLevel(json.getInt("level"));
			ac.setTier(json.getString("tier"));
			idsList.add(ac);
		}
		caseDao.addCaseToScene(idsList,sceneId,projectId);
	} catch (Exception e) {
		log.error(e.getMessage());
		returnJson.put("flag", false);
	}
	return returnJson;
}


/**
 * Each detail entry becomes a type 2 Argument, built with the three-argument constructor from its
 * name, an empty string and its value.
 */
public JSONObject updateCheckPointValue(JSONObject param) {
	JSONObject returnJson = new JSONObject();
	returnJson.put("flag", true);
	try {
		int projectId = param.getInt("projectId");
		String tableName = param.getString("tableName");
		JSONArray detail = param.getJSONArray("detail");
		List<Argument> argList = new ArrayList<Argument>(detail.size());
		for (int i = 0; i < detail.size(); i++) {
			JSONObject json = detail.getJSONObject(i);
			Argument arg = new Argument(json.getString("name"),"",json.getString("value"));
			arg.setType(2);
			argList.add(arg);
		}
		
		caseDao.updateCheckPointValue(argList,tableName,projectId);
		
	} catch (Exception e) {
		log.error(e.getMessage());
		returnJson.put("flag", false);
	}
	return returnJson;
}


/**
 * Besides the case's id, name, tier and table name, returns tierList, the ancestor tier segments
 * of the case.
 */
public JSONObject getCaseById(JSONObject param) {
	JSONObject returnJson = new JSONObject();
	returnJson.put("flag", true);
	try {
		int projectId = param.getInt("projectId");
		int caseId = param.getInt("caseId");
		Allcase ac = caseDao.getCaseById(caseId, projectId);
		List<String> tierList = new ArrayList<String>();
		String fullTier = ac.getTier();
		// Counts the three-character segments and drops the last one: tier "001002003" has length
		// 9, so len is 2 and tierList is ["001", "002"]. A root tier of length 3 gives an empty
		// list.
		int len = fullTier.length()/3-1;
		for (int i = 0; i < len; i++) {
			tierList.add(fullTier.substring(i*3, (i+1)*3));
		}
		returnJson.put("caseId", ac.getPkId());
		returnJson.put("caseName", ac.getName());
		returnJson.put("tier", fullTier);
		returnJson.put("tableName", ac.getTableName());
		returnJson.put("tierList", tierList);
		
	} catch (Exception e) {
		log.error(e.getMessage());
		returnJson.put("flag", false);
	}
	return returnJson;
}


/**
 * projectId and value are read before the try, so a missing key throws to the caller instead of
 * returning flag false.
 */
public JSONObject getCaseByIdOrName(JSONObject param) {
	JSONObject returnObj = new JSONObject();
	int projectId = param.getInt("projectId");
	String value = param.getString("value");
	JSONArray caseArr =new JSONArray();
	try {
		caseArr = caseDao.getCaseByIdOrName(projectId,value);
		returnObj.put("caseArr", caseArr);
		returnObj.put("flag", true);
	} catch (Exception e) {
		returnObj.put("flag", false);
		e.printStackTrace();
	}
	return returnObj;
}


/**
 * Copies the import settings from the request into a CaseConfigBean and writes them with
 * createXML. The head details are read only when head is true, because createXML and getConfigInfo
 * likewise handle them only when the head is enabled.
 */
public JSONObject saveCaseImportConfig(JSONObject param) {
	JSONObject returnObj = new JSONObject();
	returnObj.put("flag", true);
	try {
		int projectId = param.getInt("projectId");
		String path = param.getString("path");
		CaseConfigBean bean = new CaseConfigBean();
		boolean headSet = param.getBoolean("head");
		bean.setHeadEnable((headSet)?1:0);
		if(headSet){
			int rowNum = param.getInt("rowNum");
			bean.setHeadRowNum(rowNum);
			int caseNameRow = param.getInt("caseRow");
			bean.setCaseRowIndex(caseNameRow);
			int caseNameColumn = param.getInt("caseColumn");
			bean.setCaseColumnIndex(caseNameColumn);
			int supportPath = param.getInt("supportPath");
			bean.setSupportPath(supportPath);
			bean.setCaseContinue(param.getInt("caseContinue"));
			bean.setStartStr(param.getString("startStr"));
		}
		
		// a single backslash separator is stored escaped
		String splitFlag = param.getString("splitFlag");
		if(splitFlag.equals("\\")){
			splitFlag = splitFlag.concat(splitFlag);
		}
		bean.setSplitFlag(splitFlag);
		JSONArray columnArr = param.getJSONArray("columnArrtribute");
		JSONObject json = null;
		// Each column attribute becomes a five-slot array holding name, row, column, flag and
		// label, in the slot order that createXML writes.
		if(columnArr!=null&&columnArr.size()>0){
			for (int i = 0; i < columnArr.size(); i++) {
				json = columnArr.getJSONObject(i);
				Object[] ob = new Object[5];
				ob[0] = json.get("columName");
				ob[1] = json.getInt("row");
				ob[2] = json.getInt("column");
				ob[3] = json.getInt("flag");
				ob[4] = json.get("label");
				bean.setCaseColumn(ob);
			}
		}
		
		JSONArray columnContentArr = param.getJSONArray("columnContent");
		if(columnContentArr!=null&&columnContentArr.size()>0){
			for (int i = 0; i < columnContentArr.size(); i++) {
				json = columnContentArr.getJSONObject(i);
				// Content columns use a four-slot array whose slot 2 stays null; createXML and
				// getConfigInfo touch only slots 0, 1 and 3.
				Object[] ob = new Object[4];
				ob[0] = json.get("columName");
				ob[1] = json.getInt("column");
				ob[3] = json.get("label");
				bean.setContentColumn(ob);
			}
		}
		
		int startSheet = param.getInt("startSheet");
		bean.setStartSheet(startSheet);
		int endSheet = param.getInt("endSheet");
		bean.setEndSheet(endSheet);
		int startRow = param.getInt("startRow");
		bean.setStartRow(startRow);
		
		// Errors raised while building the bean, or thrown out of createXML, give flag false.
		createXML(bean,path,projectId);	
		
	} catch (Exception e) {
		returnObj.put("flag", false);
		e.printStackTrace();
	}
	return returnObj;
}

// writes the import configuration to <path>/<projectId>.xml
@SuppressWarnings("unchecked")
public  void createXML(CaseConfigBean bean,String path,int projectId) throws IOException {
	 System.out.println("..........\u751f\u6210XML");
    // Builds a document whose root caseConfig holds Head, caseAttribute, Content with StepList,
    // and BaseInfo, in that order; getConfigInfo finds these sections by name.
    Document doc = DocumentHelper.createDocument();
    Element caseConfig  = doc.addElement("caseConfig");
    caseConfig.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    caseConfig.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
    Element caseHead = caseConfig.addElement("Head");
    caseHead.addAttribute("enable", String.valueOf(bean.getHeadEnable()));
    // Inside Head, RowNum must stay the first child and caseName the second, because getConfigInfo
    // reads those two by position; ContinueCaes is looked up by name.
    if(bean.getHeadEnable() == 1){
        Element rowNum = caseHead.addElement("RowNum");
        rowNum.addAttribute("rowNum", String.valueOf(bean.getHeadRowNum()));
        Element caseName = caseHead.addElement("caseName");
        caseName.addAttribute("rowIndex", String.valueOf(bean.getCaseRowIndex()));
        caseName.addAttribute("columnIndex", String.valueOf(bean.getCaseColumnIndex()));
        caseName.addAttribute("supportPath", String.valueOf(bean.getSupportPath()));
        Element continueCase = caseHead.addElement("ContinueCaes");
        continueCase.addAttribute("flag", String.valueOf(bean.getCaseContinue()));
        continueCase.addAttribute("startStr",bean.getStartStr());
    }
    Element attributeList = caseConfig.addElement("caseAttribute");
    if(bean.getCaseColumList()!=null){
        // Each slot is written with toString, so every slot of a column array must be non-null;
        // getConfigInfo reads the values back as strings.
        for (Object[] ob : bean.getCaseColumList()) {
            Element attribute = attributeList.addElement("Attribute");
            attribute.addAttribute("name", ob[0].toString());
            attribute.addAttribute("rowIndex",ob[1].toString());
            attribute.addAttribute("columnIndex", ob[2].toString());
            attribute.addAttribute("flag", ob[3].toString());
            attribute.addAttribute("label", ob[4].toString());
        }
    }
    Element content = caseConfig.addElement("Content");
    Element stepList = content.addElement("StepList");
    if(bean.getContentColumnList()!=null){
        // Slot 2 is skipped here, which is why content arrays may leave it null.
        for (Object[] ob : bean.getContentColumnList()) {
            Element step = stepList.addElement("step");
            step.addAttribute("name", ob[0].toString());
            step.addAttribute("columnIndex", ob[1].toString());
            step.addAttribute("label",ob[3].toString());
        }
    }
    // splitFlag is written as stored, so a backslash arrives already doubled by
    // saveCaseImportConfig.
    Element baseInfo = caseConfig.addElement("BaseInfo");
    baseInfo.addAttribute("startSheet", String.valueOf(bean.getStartSheet()));
    baseInfo.addAttribute("endSheet", String.valueOf(bean.getEndSheet()));
    baseInfo.addAttribute("startRow", String.valueOf(bean.getStartRow()));
    baseInfo.addAttribute("splitFlag", bean.getSplitFlag());
    System.out.println("..........XML\u751f\u6210\u6210\u529f\uff1a" +caseConfig.toString());
     XMLWriter formatWriter = null;
     OutputStream  out = null;
    try {
    	  // The file is named after the project, e.g. project 2 under "d:/lib" becomes
    	  // "d:/lib/2.xml", and FileOutputStream overwrites any earlier file on each save.
    	  String filePath = path.concat("/").concat(projectId+".xml");
          out = new FileOutputStream(new File(filePath));
          // Produces pretty-printed UTF-8 output; flush pushes the writer's buffer into the stream
          // before the streams are closed below.
          OutputFormat format = OutputFormat.createPrettyPrint();
          format.setEncoding("UTF-8");
          formatWriter = new XMLWriter(out,format);
          formatWriter.write(doc);
          formatWriter.flush();
    }catch (Exception e) {
    	  e.printStackTrace();
	}finally {
		if(out!=null)
			out.close();
		if(formatWriter!=null)
           formatWriter.close();
	}
}
	
	
/**
 * Loads the saved configuration and copies its fields into the response. The case name position
 * comes back as caseRowIndex and caseColumnIndex rather than under the request's caseRow and
 * caseColumn keys. Only DocumentException is caught.
 */
public JSONObject getCaseImportConfig(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			File file = new File(path);
			// This checks the directory given as path; getConfigInfo then checks the project's
			// file inside it and returns null when that file is absent.
			if(file.exists()){
				CaseConfigBean bean = this.getConfigInfo(path,projectId);
				returnJson.put("head",bean.getHeadEnable());
				if(bean.getHeadEnable()==1){
					  returnJson.put("head", bean.getHeadEnable());
					  returnJson.put("rowNum",bean.getHeadRowNum());
					  returnJson.put("caseRowIndex", bean.getCaseRowIndex());
					  returnJson.put("caseColumnIndex", bean.getCaseColumnIndex());
					  returnJson.put("supportPath", bean.getSupportPath());
					  returnJson.put("caseContinue", bean.getCaseContinue());
					  returnJson.put("startStr",	bean.getStartStr());
				}
					// These lists hold the arrays rebuilt by getConfigInfo, so their slots are
					// strings rather than the integers that saveCaseImportConfig stored.
					returnJson.put("columnArrtribute", bean.getCaseColumList()); 
					returnJson.put("splitFlag",bean.getSplitFlag());
					returnJson.put("columnContent",bean.getContentColumnList());
					returnJson.put("startSheet",bean.getStartSheet());
				    returnJson.put("endSheet",bean.getEndSheet());
					returnJson.put("startRow", bean.getStartRow());
			}else{
				returnJson.put("flag",false);
			}
		}catch (DocumentException e) {
			returnJson.put("flag",false);
			e.printStackTrace();
			
		}
		return returnJson;
	}
	
	
	/**
	 * Reads <path>/<projectId>.xml back into a bean, the reverse of createXML, and returns null
	 * when the file does not exist. Sections are taken with get(0) and Head's first children by
	 * position, so the file must keep createXML's layout. Numeric attributes go through
	 * Integer.parseInt, which throws on a missing or non-numeric value.
	 */
	private CaseConfigBean getConfigInfo(String path,Integer projectId) throws DocumentException{
		Document doc = null;
		CaseConfigBean bean = null;
		File file =  new File(path+"/"+projectId+".xml");
		if(file.exists()){
			bean = new CaseConfigBean();
		    SAXReader reader = new SAXReader();   
		    try {
		        // Turning on this feature makes the parser reject any document with a DOCTYPE
		        // declaration. A parser that does not recognise the feature raises SAXException,
		        // which is rethrown as DocumentException.
		        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    } catch (SAXException e) {
		        throw new DocumentException(e.getMessage());
		    }
		    doc = reader.read(file); 
		     Element root = doc.getRootElement();
		     // Only the first Head element is read; any further ones are ignored.
		     List<Element> list = root.elements("Head");
		      Element ele = list.get(0);
		     String enable = ele.attributeValue("enable");
		     bean.setHeadEnable(Integer.parseInt(enable));
		     // head details are only present when the head is enabled
		     if(bean.getHeadEnable() == 1){
		         Element rowNum = (Element)ele.elements().get(0);
		         bean.setHeadRowNum(Integer.parseInt(rowNum.attributeValue("rowNum")));
		         Element caseName = (Element)ele.elements().get(1);
		         bean.setCaseRowIndex(Integer.parseInt(caseName.attributeValue("rowIndex")));
		         bean.setCaseColumnIndex(Integer.parseInt(caseName.attributeValue("columnIndex")));
		         bean.setSupportPath(Integer.parseInt(caseName.attributeValue("supportPath")));
		         Element continueEle = (Element)ele.element("ContinueCaes");
		         bean.setCaseContinue(Integer.parseInt(continueEle.attributeValue("flag")));
		         bean.setStartStr(continueEle.attributeValue("startStr"));
		     }
		     
		     Element caseAttributeEle = (Element)root.elements("caseAttribute").get(0);
		     
		     // Each Attribute child becomes a five-slot array of its attribute strings; an absent
		     // attribute leaves its slot null.
		     List<Element> attributeList = caseAttributeEle.elements();
		     if(attributeList!=null&&attributeList.size()>0){
		    	 Object ob[] = null;
		    	for (Element attribute : attributeList) {
		    		ob= new Object[5];
					ob[0] = attribute.attributeValue("name");
					ob[1] = attribute.attributeValue("rowIndex");
					ob[2] = attribute.attributeValue("columnIndex");
					ob[3] = attribute.attributeValue("flag");
					ob[4] = attribute.attributeValue("label");
					bean.setCaseColumn(ob);
				}
		     }
		     
		     list = root.elements("Content");
		     ele = list.get(0);
		     Element caseStepEle = (Element)ele.elements("StepList").get(0);
		     // Each step child becomes a four-slot array with slot 2 left null, matching the
		     // arrays that saveCaseImportConfig builds.
		     List<Element> caseStepList = caseStepEle.elements();
		     if(caseStepList!=null&&caseStepList.size()>0){
		    	 Object ob[] = null;
			     for (Element attribute : caseStepList) {
			    	 ob= new Object[4];
			    	 	ob[0] = attribute.attributeValue("name");
						ob[1] = attribute.attributeValue("columnIndex");
						ob[3] = attribute.attributeValue("label");
						bean.setContentColumn(ob);
					}
		     }
		     list = root.elements("BaseInfo");
		     ele = list.get(0);
		     bean.setStartSheet(Integer.parseInt(ele.attributeValue("startSheet")));
		     bean.setEndSheet(Integer.parseInt(ele.attributeValue("endSheet")));
		     bean.setStartRow(Integer.parseInt(ele.attributeValue("startRow")));
		     // splitFlag is taken as written, so a backslash doubled on save stays doubled here.
		     bean.setSplitFlag(ele.attributeValue("splitFlag"));
		     System.out.println(bean.getStartSheet()+"__________"+bean.getEndSheet()+"___________"+bean.getStartRow());
		    
		}
		return bean;
	}
	
	
	/**
	 * Public entry that takes the request; like getCaseImportConfig, it first checks that path
	 * exists and otherwise returns null.
	 */
	public CaseConfigBean getConfigInfo(JSONObject param) throws DocumentException {
		
		int projectId = param.getInt("projectId");
		String path = param.getString("path");
		
		CaseConfigBean bean = null;
		File file =  new File(path);
		if(file.exists()){
			bean = getConfigInfo(path,projectId);
		}
		return bean;
	}
	
	
	/**
	 * Loads the project's import configuration from path and hands it to the extend delegate with
	 * the uploaded file, the user, and the target parent tier and id, in "xls" mode with empty zip
	 * and base paths. When no configuration file is found, the result is no_config_file.
	 */
	public JSONObject importCaseFromExcel(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			String parentTier = param.getString("tier");
			Integer parentId = param.getInt("parentId");
			String userName = param.getString("userName");
			String filePath = param.getString("filePath");
			
			CaseConfigBean bean = getConfigInfo(path,projectId);
			
			if(bean!=null){
				extend.importCaseFromExcel(bean,filePath,userName,projectId,parentTier,parentId,"xls","","");
				// a non-empty start string is reported back as the import error
				if(bean.getStartStr().length()>0){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", bean.getStartStr());
				}
			}else{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "no_config_file");
			}
			
		} catch (DocumentException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Reads its parameters before the try, so a missing key throws to the caller. The
	 * configuration comes from path + "/testCase/caseUploadConfig" rather than from path itself.
	 * The spreadsheet path joins the zip directory and xlsName, e.g. "up/a" and "c.xls" give
	 * "up/a/c.xls".
	 */
	public JSONObject importCaseFromExcelZip(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int projectId = param.getInt("projectId");
		String path = param.getString("path");
		String parentTier = param.getString("tier");
		Integer parentId = param.getInt("parentId");
		String userName = param.getString("userName");
		String ZipPath = param.getString("filePath");
		String xlsName = param.getString("xlsName");
		String filePath = ZipPath.concat("/").concat(xlsName);
		try {
			CaseConfigBean bean = getConfigInfo(path.concat("/testCase/caseUploadConfig"),projectId);
			if(bean!=null){
				// Zip mode also passes the zip directory and the base path on to the delegate.
				extend.importCaseFromExcel(bean,filePath,userName,projectId,parentTier,parentId,"zip",ZipPath,path);
				if(bean.getStartStr().length()>0){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", bean.getStartStr());
				}
			}else{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "no_config_file");
			}
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		return returnJson;
	}

	
	/**
	 * Export is done entirely by the delegate, and its result is returned unchanged.
	 */
	public JSONObject outCaseToExcel(JSONObject param){
		JSONObject returnJson  = new JSONObject();
		returnJson = extend.outCaseToExcel(param);
		return returnJson;
	}
	
	
	/**
	 * Builds a sample request with the head disabled, writes its configuration under d:/lib for
	 * project 2, and reads it back through getConfigInfo.
	 */
	public static void main(String[] args) {
		JSONObject param = new JSONObject();
		param.put("head", "false");
		param.put("splitFlag","--");
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("columName", "1");
		json.put("row", 0);
		json.put("column", 2);
		json.put("flag", 0);
		json.put("type", 1);
		jsonArr.add(json);
		json.put("columName", "2");
		json.put("row", 0);
		json.put("column", 1);
		json.put("flag", 0);
		json.put("type", 2);
		jsonArr.add(json);
		param.put("columnArrtribute",jsonArr);
		param.put("caseContinue",2);
		param.put("startStr","");
		jsonArr = new JSONArray();
		json = new JSONObject();
		json.put("columName", "7");
		json.put("column", 8);
		jsonArr.add(json);
		json.put("columName", "8");
		json.put("column", 9);
		jsonArr.add(json);
		json.put("columName", "9");
		json.put("column", 11);
		jsonArr.add(json);
		param.put("columnContent", jsonArr);
		param.put("startSheet", 2);
		param.put("endSheet", 2);
		param.put("startRow", 3);
		param.put("projectId", 2);
		param.put("path", "d:/lib");
		TestCaseServiceImpl t = new TestCaseServiceImpl();
		t.saveCaseImportConfig(param);
		try {
			t.getConfigInfo(param);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----------------------------------------------------------");
			
	}

	/**
	 * Lists one user's saved filters in a project as id and name pairs. After a failure or a null
	 * result the response is an empty object, with neither list nor flag.
	 */
	public JSONObject loadCaseFilter(JSONObject param) {
		JSONObject returnJson  = new JSONObject();
		try {
			 Integer projectId = param.getInt("projectId");
			 Integer userId = param.getInt("userId");
			 
			 Vector<CaseFilter> caseFilterVector = caseDao.loadCaseFilter(projectId,userId);
			 
			 if(caseFilterVector!=null){
				 JSONArray jsonArr = new JSONArray();
				 JSONObject json = null;
				 for(CaseFilter filter:caseFilterVector){
					 json = new JSONObject();
					 json.put("id", filter.getId());
					 json.put("name", filter.getFilterName());
					 jsonArr.add(json);
				 }
				 returnJson.put("list", jsonArr);
				 return returnJson;
			 }
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		return returnJson;
	}

	/**
	 * There is no exception handling here, so anything loadAllUsers throws reaches the caller.
	 */
	public JSONObject loadAllUsers(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", caseDao.loadAllUsers(param));
		return returnJson;
	}

	/**
	 * Starts with flag false and sets it true only after the conditions are built. The attribute
	 * definitions come from the inherited tcReqDao and are looked up by each custom condition's
	 * column index.
	 */
	public JSONObject loadCaseFilterCondtion(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
		Integer filterId = param.getInt("filterId");
		Integer projectId = param.getInt("projectId");
		Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId,moduleType);
		Vector<CaseFilterCondition> vc = caseDao.queryFilterConditionByFilterId(filterId,projectId);
		if(vc!=null){
			JSONArray jsonArr = new JSONArray();
			AttriButeProject ab = null;
			JSONObject json =  null;
			for(CaseFilterCondition condtion:vc){
				json = new JSONObject();
				json.put("name", condtion.getColumnName());
				// filter flag 1 marks a base column, other conditions refer to custom attributes
				if(condtion.getFilterFlag()!=1){
					// id carries the AttriButeProject found for the condition's column index,
					// while base columns get 0.
					ab = attributeMap.get(condtion.getColumnIndex());
					json.put("id", ab);
				}else{
					json.put("id", 0);
				}
				json.put("showType", condtion.getShowFlag());
				json.put("moduleType", condtion.getFilterFlag());
				json.put("filterType", condtion.getFilterType());
				json.put("value", condtion.getFilterValue());
				jsonArr.add(json);
			}
			returnJson.put("list", jsonArr);
		}
		if(attributeMap!=null)	
			attributeMap.clear();
		returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Saves a filter and its conditions. A base condition (moduleType 1) keeps its column name.
	 * Any other condition treats column as an attribute id, looks it up in the attribute map and
	 * stores that attribute's column index, which getFilterCondition later turns into
	 * attribute_<index>.
	 */
	public JSONObject addCaseFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
		Integer projectId = param.getInt("projectId");
	    Integer userId = param.getInt("userId");
	    String filterName = param.getString("filterName");
	    Integer id = param.getInt("id");
	    
	    JSONArray detail = param.getJSONArray("detail");
		Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId,moduleType);
	    
	    
	    CaseFilter filter = new CaseFilter();
	    filter.setId(id);
	    filter.setFilterName(filterName);
	    filter.setProjectId(projectId);
	    filter.setUserId(userId);
	     
	    List<CaseFilterCondition> condtionList = new ArrayList<CaseFilterCondition>();
	    for(Object object : detail){
	    	JSONObject json  = JSONObject.fromObject(object);
	    	CaseFilterCondition casecondtion = new CaseFilterCondition();
	    	if(json.getInt("moduleType") == 1){
	    		casecondtion.setColumnName(json.getString("column"));
	    	}else{
	    		// A non-numeric column throws and ends the save without flag true; an attribute id
	    		// missing from the map drops only that condition.
	    		Integer attributeId = Integer.parseInt(json.getString("column"));
	    		AttriButeProject ap = attributeMap.get(attributeId);
	    		if(ap==null)
	    			continue;
	    		casecondtion.setColumnIndex(ap.getColumIndex());
	    	}
	    	casecondtion.setShowFlag(json.getInt("showType"));
	    	casecondtion.setFilterFlag(json.getInt("moduleType"));
	    	casecondtion.setFilterType(json.getString("filterType"));
	    	casecondtion.setFilterValue(json.getString("value"));
	    	condtionList.add(casecondtion);
	    }
	    
	    // an existing filter is replaced: delete it before adding it again
	    List<CaseFilter> deleteFilterList = new ArrayList<CaseFilter>(1);
	    deleteFilterList.add(filter);
	    // An id of 0 or less counts as a new filter, and nothing is deleted.
	    if(filter.getId()>0){
	       caseDao.deleteCaseFilter(deleteFilterList,1,projectId);
	    }
	    returnJson.put("flag", true);
		// The response's id is whatever the DAO's addCaseFilter returns.
		returnJson.put("id",caseDao.addCaseFilter(filter,condtionList));
		return returnJson;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	
	/**
	 * Deletes filters by id alone. The 0 passed to deleteCaseFilter differs from the 1 that
	 * addCaseFilter passes when replacing a filter. A null id array leaves flag false.
	 */
	public JSONObject deleteCaseFilter(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",false);
		try {
		JSONArray idArr = param.getJSONArray("id");
		Integer projectId = param.getInt("projectId");
		if(idArr!=null){
			List<CaseFilter> filterList = new ArrayList<CaseFilter>();
			for (int i = 0; i < idArr.size(); i++) {
				JSONObject json = idArr.getJSONObject(i);
				CaseFilter caseFilter = new CaseFilter();
				caseFilter.setId(json.getInt("id"));
				filterList.add(caseFilter);
			}
			caseDao.deleteCaseFilter(filterList,0,projectId);
			returnJson.put("flag",true);
			return returnJson;
		}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Runs a saved filter and returns the matching cases as a tree. The conditions become two SQL
	 * fragments, and the matches are linked to matching parents. The ancestor tiers of the
	 * top-level matches are then loaded as a tree, and each top-level match is hung into it before
	 * the tree is turned into JSON.
	 */
	public JSONObject queryCaseByFilterId(JSONObject param) {
		JSONObject returnObj  = new JSONObject();
		returnObj.put("flag", true);
		Integer projectId = param.getInt("projectId");
		Integer filterId = param.getInt("filterId");
		try {
			Vector<CaseFilterCondition> vc = caseDao.queryFilterConditionByFilterId(filterId,projectId);
			String[] condtions = getFilterCondition(vc);
			Vector<Allcase> allCaseVector = this.caseDao.getCaseByFilterCondtion(condtions,projectId);
			if(allCaseVector!=null&&allCaseVector.size()>0){
				// attach matched cases to matched parents; the rest are top-level results
				Map<Integer,Allcase> keyMap = new HashMap<Integer,Allcase>();
				List<Allcase> caseList= new ArrayList<Allcase>();
				Allcase parentCase = null;
				// Relies on a parent coming before its children in the DAO result: a case whose
				// parent has not been seen yet is taken as top-level. For example rows A(pk 1,
				// parent 0) then B(pk 2, parent 1) make A top-level and B a child of A.
				for(Allcase allcase : allCaseVector){
					if(!keyMap.containsKey(allcase.getParentId())){
						caseList.add(allcase);
						keyMap.put(allcase.getPkId(), allcase);
						continue;
					}
					parentCase = keyMap.get(allcase.getParentId());
					if(parentCase!=null)
						parentCase.setChildren(allcase);
					keyMap.put(allcase.getPkId(), allcase);
				}
				// collect the ancestor tiers (three characters per level) of the top-level results
				List<String> tierList = new ArrayList<String>();
				String tier = null;
				int len = 0;
				for(Allcase allcase :caseList){
					int i=1;
					tier = allcase.getTier();
					len = i*3;
					// Adds every proper prefix not yet in the list, and the full tier only when it
					// is a root of length 3. For tier "001002003" it adds "001" and "001002" but
					// not "001002003", because the match itself is attached to the tree later.
					while(len<=tier.length()){
						    String tmpTier = tier.substring(0,len);
				            if(tierList.contains(tmpTier)){
								i++;
						        len = i*3;
						        continue;
				            }else{
				         	   if(len<tier.length()||(len==tier.length()&&len==3))
				                tierList.add(tmpTier);
				            }
				            i++;
				            len = i*3;
			            }
				 }
				
				Vector<Allcase> treeVc = caseDao.getCaseTreeMapByTier(tierList,projectId);
				
				boolean isRoot = false;
				// A root match (a tier of length 3) is an entry of the loaded tree itself, so it
				// is found by pkId, and only its collected children are copied over. A deeper
				// match is hung below its parent by checkParentCase, which stops at the first tree
				// root that accepts it.
				for(Allcase allcase : caseList){
					if(allcase.getTier().length()==3)
						isRoot = true;
					else
						isRoot = false;
					for(Allcase tmpAllcase : treeVc){
						if(isRoot){
							if(Objects.equals(allcase.getPkId(), tmpAllcase.getPkId())){
								tmpAllcase.setChildren(allcase.getChildren());
								break;
							}
						}else{
							if(this.checkParentCase(allcase, tmpAllcase))
								break;
						}
					}
				}
				
				// Only the loaded tree reaches the output, so a match whose parent was not found
				// in it is left out.
				JSONArray jsonArr = new JSONArray();
				for(Allcase tmpAllcase : treeVc){
					JSONObject json = getCaseJSONObject(tmpAllcase);
					getTreeCaseInfo(tmpAllcase);
					json.put("children", getTreeCaseInfo(tmpAllcase));
					jsonArr.add(json);
				}
				
				returnObj.put("list", jsonArr);
				return returnObj;
			
			}
		} catch (SQLException e) {
			// Only SQLException is caught; after one, and when nothing matches, the response holds
			// flag true and no list.
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Converts the children recursively; a case with no child list gives null as its children
	 * value rather than an empty array.
	 */
	private JSONArray getTreeCaseInfo(Allcase tmpAllcase){
		List<Allcase> children = tmpAllcase.getChildren();
		if(children!=null){
			JSONArray jsonArr = new JSONArray();
			for(Allcase childCase : children){
				JSONObject json = getCaseJSONObject(childCase);
				json.put("children", getTreeCaseInfo(childCase));
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return null;
	}

	/**
	 * Maps Allcase fields to the keys the client tree reads; rqid is sent as reqID and the scene
	 * id as fkSceneId.
	 */
	private JSONObject getCaseJSONObject(Allcase allcase){
		JSONObject json = new JSONObject();
		json.put("id",allcase.getPkId());
		json.put("fkSceneId", allcase.getSceneId());
		json.put("group_name", allcase.getGroupName());
		json.put("name", allcase.getName());
		json.put("table_name", allcase.getTableName());
		json.put("version",allcase.getVersion());
		json.put("description", allcase.getDescription());
		json.put("auditing_state",allcase.getAuditingState());
		json.put("precondition", allcase.getPrecondition());
		json.put("level",allcase.getLevel());
		json.put("sceneName",allcase.getSceneName());
		json.put("reqID",allcase.getRqid());
		json.put("reqName",allcase.getReqName());
		json.put("tier",allcase.getTier());
		json.put("reqImpact", allcase.getReqImpact());
		json.put("parentId", allcase.getParentId());
	    return json;
	}
	
	// attaches childCase below its parent somewhere in the subtree of parentCase
	private boolean checkParentCase(Allcase childCase, Allcase parentCase){
		boolean flag = false;
		// Searches depth-first: the child is attached to the first node in this subtree whose pkId
		// equals its parentId, and the returned true stops the search, so the child is attached
		// only once.
		if(childCase.getParentId().intValue() == parentCase.getPkId().intValue()){
			parentCase.setChildren(childCase);
			flag = true;
		}else{
			List<Allcase> children = parentCase.getChildren();
			if(children!=null && children.size()>0){
				for(Allcase tmpChildCase: children){
					flag = checkParentCase(childCase,tmpChildCase);
					if(flag)
						break;
				}
			}
		}
		return flag;
	}
	
	
	// builds the SQL conditions for base columns and for custom attribute columns
	private String[] getFilterCondition(Vector<CaseFilterCondition> vc){
		// Each fragment is a run of " and ..." clauses. For example a base condition on priority
		// with showFlag 2, value "1;3" and isBase() true gives " and priority in (1,3)". A custom
		// condition on column index 4 with type LR and value "ab" gives " and attribute_4 like
		// '%ab%'".
		StringBuffer sbBase =  new StringBuffer();
		StringBuffer sbCustom = new StringBuffer();
		for(CaseFilterCondition condtion:vc){
			if(condtion.getFilterFlag()==1){
				// A DT condition leaves out the column name here; unless its showFlag is 2,
				// getFilterString then appends its value as a whole clause.
				if(!condtion.getFilterType().equals("DT")){
					sbBase.append(" and ").append(condtion.getColumnName());
				}
				getFilterString(sbBase, condtion);
			}else{
				sbCustom.append(" and ").append("attribute_").append(condtion.getColumnIndex());
                getFilterString(sbCustom, condtion);
			}
		}
		log.debug("baseCondtion: " + sbBase.toString());
		log.debug("sbCustomSQL: " + sbCustom.toString());
		return new String[]{sbBase.toString(),sbCustom.toString()};
	}

	/**
	 * showFlag 2 takes a semicolon-separated list of values and renders it as an in clause; any
	 * other showFlag lets filterType choose the operator.
	 */
	private void getFilterString(StringBuffer sb, CaseFilterCondition condtion){
		if(condtion.getShowFlag()==2){
			sb.append(" in (");
			String[] values = condtion.getFilterValue().split(";");
			for(int i=0;i<values.length;i++){
				if(i>0)
					sb.append(",");
				// Base columns other than created_user and RQ_Last_Mender are written as integers,
				// so their values must parse; a non-numeric value throws NumberFormatException,
				// which queryCaseByFilterId does not catch. All other values are escaped and
				// quoted.
				if(condtion.isBase()&&!"created_user".equalsIgnoreCase(condtion.getColumnName())&&!"RQ_Last_Mender".equalsIgnoreCase(condtion.getColumnName())){
					sb.append(Integer.parseInt(values[i]));
				}else{
					sb.append("'").append(escapeSqlValue(values[i])).append("'");
				}
			}
			sb.append(")");
		}else{
			// L, R and LR put % on the left, on the right or on both sides of the value; S and SE
			// give < and <=.
			if(condtion.getFilterType().equals("L")){
				sb.append(" like '%").append(escapeSqlValue(condtion.getFilterValue())).append("'");
			}else if(condtion.getFilterType().equals("R")){
				sb.append(" like '").append(escapeSqlValue(condtion.getFilterValue())).append("%'");
			}else if(condtion.getFilterType().equals("LR")){
				sb.append(" like '%").append(escapeSqlValue(condtion.getFilterValue())).append("%'");
			}else if(condtion.getFilterType().equals("S")){
				sb.append(" < '").append(escapeSqlValue(condtion.getFilterValue())).append("'");
			}else if(condtion.getFilterType().equals("SE")){
				sb.append(" <= '").append(escapeSqlValue(condtion.getFilterValue())).append("'");
			}else if(condtion.getFilterType().equals("DT")){
				sb.append(" and ").append(condtion.getFilterValue());
			}else{
				sb.append(" ").append(condtion.getFilterType()).append(" '").append(escapeSqlValue(condtion.getFilterValue())).append("'");
			}
		}
	}

	// doubles single quotes so a value cannot close its SQL string literal
	private String escapeSqlValue(String value){
		// A null value is returned as null, which StringBuffer.append then writes as the text
		// null.
		if(value == null)
			return null;
		return value.replace("'", "''");
	}
}
