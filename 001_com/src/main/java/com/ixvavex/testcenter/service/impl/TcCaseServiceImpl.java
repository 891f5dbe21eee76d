/*
 * Serves the test-case screens of the test center: it maintains the tree of case groups and cases,
 * each case's dependent components, input, output, data and checkpoint parameters, manual steps,
 * review state and attachment files. Nearly every method builds a TestSet key from request values
 * and delegates storage to the ITestCaseExtDAO, with ICaseSceneDAO, IDataPortExtDao and
 * IComponentExtDAO for scene steps, column bindings and component data. Results go back as
 * JSONObjects holding "objList", "info" or "success", or as short status strings. Several methods
 * read the case table name, group and case name from instance fields set earlier through set_Id,
 * setGroup_Name and setCase_Name, while setId, setGroupName and setCaseName write HTTP session
 * attributes instead. Attachments are stored as files under a save directory, with their names
 * recorded through the DAO.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.exception.TestCenterException;
import com.lormeria.component.ComponentTreeNode;
import com.norvono.dbi.PickListDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

/**
 * Extends UserInfoDAO to inherit the username and udtion fields that setBaseInfo passes on to the
 * case DAO; unchecked warnings are silenced because most lists and maps here are raw types.
 */
@SuppressWarnings("unchecked")
public class TcCaseServiceImpl extends UserInfoDAO implements TcCaseService {

  /**
   * Per-instance selection state set by setGroup_Name, setCase_Name and set_Id; queryComList,
   * queryIOAssign, queryCaseDepend, queryTestCaseData, queryCaseData, delteteDependCase,
   * updateCaseData, updateCaseAllData and addManualCase read it, so these setters must run on the
   * same instance first.
   */
  private String         groupName   = "";
  private String         caseName    = "";
  private String         id          = "";

  /**
   * The four DAOs are fetched once from the DAOFactroy singleton when the instance is created and
   * shared by every method.
   */
  private ICaseSceneDAO  sceneDao    = DAOFactroy.getInstance().getCaseSceneExtDAO();
  private IDataPortExtDao iDpExtDao  = DAOFactroy.getInstance().getDataPortExtDao();
  protected ITestCaseExtDAO caseDao      = DAOFactroy.getInstance().getTestCaseExtDAO();
  private IComponentExtDAO comExtDao = DAOFactroy.getInstance().getComponentExtDAO();

  Logger                 log         = Logger.getLogger(TcCaseServiceImpl.class);

  /**
   * Hands the inherited username and udtion to the case DAO; methods call this before DAO
   * operations that depend on the current user.
   */
  @Override
  public void setBaseInfo() {
    caseDao.setUername(username);
    caseDao.setUserDataCondition(udtion);
  }

  /**
   * Returns the DAO's case tree for the group, filtered by qstr, after binding the current user to
   * the DAO.
   */
  @Override
  public List loadCaseTree(String groupName, String qstr, String projectid) throws Exception {
    setBaseInfo();
    return caseDao.getAll(groupName, qstr, projectid);
  }
  
  @Override
  public List getAllCaseForDelete(String group,String name, String projectId) throws Exception {
    setBaseInfo();
    return caseDao.getAllCaseForDelete(group, name, projectId);
  }
  
  /**
   * Adds a top-level group: the existence check uses level 1 and an empty old name, and the name
   * is trimmed before storing. Returns "exist", "success", or "fail" when any exception occurs.
   */
  @Override
  public String addCaseGroup(String parentId, String groupName, String projectid) throws Exception {
    String msg = null;
    Boolean isExist = false;
    try {
      isExist = caseDao.isGroupExist(parentId, groupName, "", 1, projectid);
      if (isExist) {
        msg = "exist";
      } else {
        caseDao.addGroup(groupName.trim(), projectid);
        msg = "success";
      }
    } catch (Exception e) {
      msg = "fail";
      log.error(e.getMessage());
    }
    return msg;
  }

  /**
   * Adds a child group under parentId with the existence check at level 2. The array holds the
   * status in slot 0 and, only on "success", the new groupId read from the DAO's JSON in slot 1;
   * otherwise slot 1 stays null.
   */
  @Override
  public String[] addCaseGroup(String parentId, String group,String name, String projectid) throws Exception {
    String[] msg = new String[2];
    Boolean isExist = false;
    try {
      isExist = caseDao.isGroupExist(parentId, name, "", 2, projectid);
      if(isExist) {
        msg[0] = "exist";
      } else {
        setBaseInfo();
        JSONObject json = caseDao.addGroup(parentId, group, name, projectid);
        msg[0] = "success";
        msg[1] = json.getString("groupId");
      }
    } catch (Exception e) {
      msg[0] = "fail";
      log.error(e.getMessage());
    }
    return msg;
  }

  /**
   * On a hit, returns success true with the group name and description under "data"; a missing
   * group gives success false. If the DAO throws, the error is logged and an empty object without
   * any "success" key is returned.
   */
  @Override
  public JSONObject getCaseByGroup(String group,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    try {
      TestSet ts = caseDao.getCaseByGroup(group, projectid);
      if(ts != null) {
        JSONObject dataInfo = new JSONObject();
        dataInfo.put("groupName", ts.getGroup());
        dataInfo.put("groupDesc", ts.getDescription());
        result.put("success", true);
        result.put("data", dataInfo);
      } else {
        result.put("success", false);
      }
    } catch(Exception ex) {
      log.error(ex.getMessage());
    }
    return result;
  }
  
  /**
   * Loads the manual case for a table name, its description, and the attachment path recorded for
   * its primary key. filepath stays "" when the path query returns null.
   */
  @Override
  public JSONObject getManualCaseForPrecondition(String tableName, String projectid) throws Exception {
    JSONObject result = new JSONObject();
    try {
      TestSet set = caseDao.getManualCaseForPrecondition(tableName, projectid);
      String filepath = "";
      if (set != null) {
        JSONObject returnJson = caseDao.queryFilePath(0, Integer.valueOf(projectid), set.getPkId());
        JSONObject dataInfo = new JSONObject();
        if(returnJson != null){
          filepath = returnJson.getString("filepath") ;
        }
        dataInfo.put("caseDescription", set.getDescription());
        dataInfo.put("precondition", set.getName());
        dataInfo.put("old_precondition", set.getName());
        // Review state 0, 1 and 2 map to display labels; any other state leaves the label null,
        // while the raw number is still returned as oldauditingState.
        String auditingValue = null;
        switch(set.getState()){
          case 0:
            auditingValue = "未评审";
            break;
          case 1:
            auditingValue = "评审中";
            break;
          case 2:
            auditingValue = "已评审";
            break;
            default:
              break;
        }
        dataInfo.put("auditingState",  auditingValue);
        dataInfo.put("oldauditingState", set.getState());
        result.put("filepath", filepath);
        result.put("success", true);
        result.put("data", dataInfo);
      } else {
        result.put("success", false);
      }
    } catch(Exception ex) {
      log.error(ex.getMessage());
    }
  
    return result;
  }

  /**
   * Looks the case up by name in the "testcenter" scope. type "0" writes the fields with a u_
   * prefix (u_caseId and so on), any other number uses the plain keys; a non-numeric type throws
   * inside the try and yields an empty object.
   */
  @Override
  public JSONObject getCaseInfoByCaseName(String caseName, String projectid,String type) throws Exception {
    JSONObject result = new JSONObject();
    try {
      TestSet set = new TestSet();
      set = caseDao.getCaseInfoByCaseName(caseName, projectid, "testcenter");
      if(set != null) {
        JSONObject dataInfo = new JSONObject();
        int caseId = set.getPkId();
        String name = set.getName();
        String caseVersion =set.getVersion();
        String caseDesc = set.getDescription();
        if(Integer.valueOf(type) == 0){
          dataInfo.put("u_caseId", caseId);
          dataInfo.put("u_caseName", name);
          dataInfo.put("u_caseVersion", caseVersion);
          dataInfo.put("u_caseDesc", caseDesc);
        }else{
          dataInfo.put("caseId", caseId);
          dataInfo.put("caseName", name);
          dataInfo.put("caseVersion", caseVersion);
          dataInfo.put("caseDesc", caseDesc);
        }
        result.put("success", true);
        result.put("data", dataInfo);
      } else {
        result.put("success", false);
      }
    } catch(Exception ex) {
      log.error(ex.getMessage());
    }
    return result;
  }
  
  /**
   * Returns "success", "failture" when the DAO reports false, or the exception's own message on
   * failure.
   */
  @Override
  public String deleteCaseGroup(String groupName, String path, String projectid) throws Exception {
    String msg = "success";
    try {
      setBaseInfo();
      if (!caseDao.removeGroup(groupName, path, projectid)) {
        msg = "failture";
      }
    } catch (Exception ex) {
      log.error(ex.getMessage());
      msg = ex.getMessage();
    }
    return msg;
  }
  
  /**
   * Returns "success" or "failture" from the DAO result; any exception is reported as "role".
   */
  @Override
  public String deleteCase(String path, String tableName, String projectid) throws Exception {
    String msg = "success";
    try {
      setBaseInfo();
      if (!caseDao.removeLeaf(path, tableName, projectid)) {
        msg = "failture";
      }
    } catch (Exception ex) {
      log.error(ex.getMessage());
      msg = "role";
    }
    return msg;
  }
  
  /**
   * users is a "~"-separated list, so "amy~bob" becomes two reviewers. The table name comes from
   * the session attribute "id_case" through getTableName, not from the id field.
   */
  @Override
  public String addUserToAuditing(String users, String date, int userId, int projectId) {
    String msg = "success";
    try {
      String[] userArr = users.split("~");
      caseDao.addUserToAuditing(userArr, getTableName(), date, userId, projectId);
    } catch (Exception ex) {
      log.error(ex.getMessage());
      msg = "role";
    }
    return msg;
  }
  
  /**
   * The case name is trimmed for both the existence check and the insert; on the non-duplicate
   * path the DAO's own return string is passed back.
   */
  @Override
  public String addTestCase(String parentId, String groupName,String caseName, String  projectid) {
    String msg;
    Boolean isExist = false;
    try{
      isExist = caseDao.isLeafExist(parentId,caseName.trim(), projectid);
      if(isExist) {
        msg = "exist";
      }else{
        setBaseInfo();
        msg = caseDao.addLeaf(parentId, groupName,caseName.trim(), projectid);
      }
    }catch (Exception e) {
      msg = "failure";
      log.error(e.getMessage());
    }
    return msg;
  }

  /**
   * Checks the new name against siblings at level 2, passing the old name as well, then updates
   * the group by pk_id.
   */
  @Override
  public String updateCaseGroup(String parentId, String pk_id,String oldGroupName, String newGroupName, String groupDesc, String projectid) throws Exception {
    String msg = "success";
    Boolean isExist = false;
    try {
      isExist = caseDao.isGroupExist(parentId,newGroupName, oldGroupName, 2, projectid);
      if(isExist) msg = "exist";
      else {
        caseDao.updateGroupInfo(pk_id,newGroupName,groupDesc,projectid);
      }
    } catch (Exception ex) {
      log.error(ex.getMessage());
      msg = "failture";
    }
    return msg;
  }
  
  /**
   * The duplicate check uses isGroupExist with level 2, as for groups; the update receives an
   * array in the order new name, version, description.
   */
  @Override
  public String updateTestCaseLeaf(String parentId, String groupName, String oldName, String newName, String caseVersion, String caseDesc, String projectid) throws Exception {
    String msg = "success";
    boolean isExist = false;
    try {
      isExist = caseDao.isGroupExist(parentId, newName, oldName, 2, projectid);
      if (isExist) msg = "exist";
      else {
        String[] info ={newName,caseVersion,caseDesc};
        if(caseDao.updateCaseInfo(groupName, oldName, info, projectid))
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
   * Uses the same removeLeaf call as deleteCase, here with group and case names; both false and
   * exceptions give "fail".
   */
  @Override
  public String deleteTestCase(String groupName, String caseName, String projectid) throws Exception {
    String msg = "success";
    try {
      if (!caseDao.removeLeaf(groupName, caseName, projectid)) {
        msg = "fail";
      }
    } catch (Exception ex) {
      log.error(ex.getMessage());
      msg = "fail";
    }
    return msg;
  }
  
  /**
   * Fills the case by table name and lists each child component node with its dependencies joined
   * by commas: dependencies A and B give "A,B". Null dependency entries are skipped.
   */
  @Override
  public JSONObject queryTestCaseDepend(JSONObject param,String projectid) throws Exception{
    JSONObject result = new JSONObject();
    TestSet set = new TestSet();
    set.setGroup("");
    set.setName("");
    set.setTableName(param.getString("id"));
    TestSet testSet = caseDao.fillTestCase("", set.getTableName(), set, projectid);
    // One buffer is reused across nodes; it is cleared at the end of each loop pass so one node's
    // dependency names never leak into the next.
    StringBuffer depends = new StringBuffer().append("");
    @SuppressWarnings("rawtypes")
    Enumeration enu = testSet.children();
    List fastList = new FastList();
    while(enu.hasMoreElements()){
      ComponentTreeNode objcase = (ComponentTreeNode)enu.nextElement();
      if(objcase.getDepends() != null && objcase.getDepends().size() > 0){
        for(int k=0;k<objcase.getDepends().size();k++){
          AbstractCase acase = (AbstractCase) objcase.getDepends().get(k);
          if(acase!=null){
            depends.append(acase.getName()).append(",");
          }
        }
        // Drops the trailing comma only when something was appended, so a node whose dependencies
        // are all null yields "".
        if(depends.length() > 0) depends.deleteCharAt(depends.length()-1);
      }
      @SuppressWarnings("rawtypes")
      Map map = new HashMap();
      map.put("nameDepend", objcase.getName());
      map.put("roleDepend", objcase.getRole());
      map.put("comDepends", depends.toString());
      map.put("clazzDepend", objcase.getClazz());
      map.put("descDepend", objcase.getDescription());
      map.put("stateDepend", objcase.getRefleshStateValue());
      map.put("setNameDepend", objcase.getSetName());
      map.put("scriptName", objcase.getUploadScriptName());
      map.put("fk_com_id", objcase.getFk_com_id());
      fastList.add(map);
      depends.delete(0, depends.length());
    }
    result.put("objList", fastList);
    return result;
  }

  /**
   * A nonzero flag returns the manual steps of the scene the case belongs to, renaming seq, name
   * and expected_result to sequence, step and expectedResult; flag 0 returns the case's own manual
   * steps. The scene path adds fk_scene_id to the caller's param object.
   */
  @Override
  public JSONObject queryTestCaseDesign(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    int flag = param.getInt("flag");
    String tableName = param.getString("id");
    List list = null;
    if(flag != 0){
      // 取用例所属场景的手工步骤
      TestSet caseInfo = caseDao.getCaseInfoByCaseName(tableName, projectid, "testcenter");
      int sceneId = caseInfo.getFk_scene_id();
      param.put("fk_scene_id", sceneId);
      List<Map> listManual = sceneDao.queryManualScene(param);
      JSONObject object = null;
      list = new ArrayList();
      for(Map tmpValue : listManual){
        object = new JSONObject();
        object.put("sequence", tmpValue.get("seq"));
        object.put("step", tmpValue.get("name"));
        object.put("expectedResult", tmpValue.get("expected_result"));
        list.add(object);
      }
    } else {
      list = caseDao.getManualCase(tableName, null, projectid);
    }
    result.put("objList", list);
    return result;
  }
  /**
   * Table name, group and case name come from the instance fields, not from param. Each returned
   * value is split at its first "." so "Login.user" yields caseName "Login"; a value with no dot
   * makes subSequence throw.
   */
  @Override
  public JSONObject queryIOAssign(JSONObject param,String projectid)throws Exception{
    JSONObject result = new JSONObject();
    String componentName = param.getString("comName");
    String type = param.getString("type");
    String caseName = getCaseName();
    String groupName = getGroupName();
    TestSet set = new TestSet();
    set.setGroup(groupName);
    set.setTypeTest("allcase_set");
    set.setName(caseName);
    set.setTableName(getId());
    set.setSetName(getId());
    List fList = new FastList();
    Vector<String> vt = caseDao.getIOAssign(set, Integer.valueOf(type),componentName,projectid);
    for(String value:vt){
      @SuppressWarnings({ "rawtypes", "unchecked" })
      Map map = new HashMap();
      map.put("caseName", value.subSequence(0, value.indexOf(".")));
      map.put("caseArgument", value);
      fList.add(map);
    }
    result.put("objList", fList);
    return result;
  }
  
  /**
   * The table comes from the id field; type must be numeric text or parseInt throws to the caller.
   */
  @Override
  public JSONObject queryTestCaseData(JSONObject param,String projectid)throws Exception{
    JSONObject result = new JSONObject();
    String comName = param.getString("comName");
    int type = Integer.parseInt(param.getString("type"));
    String tableName = getId();
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setSetName(tableName);
    set.setType(type);
    Vector<Argument> vector = caseDao.getCaseData(set,comName,projectid);
    result.put("objList", vector);
    return result;
  }
  
  /**
   * Merges both argument kinds: the in-arguments are appended to the out-argument list, and putAll
   * then puts that list in result, so in [x] and out [y] give objList [y, x]. If either query
   * failed and lacks objList, no merge happens.
   */
  @Override
  public JSONObject queryTestCaseAllArg(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    result = queryTestCaseInArg(param,projectid);
    JSONObject outArgs = queryTestJalmeVelArg(param,projectid);
    if (result.get("objList") != null && outArgs.get("objList") != null)
      ((List) outArgs.get("objList")).addAll((List) result.get("objList"));
    result.putAll(outArgs);
    return result;
  }
  
  /**
   * Fetches arguments of type 1 for the set named in param; queryTestCaseInArg does the same for
   * type 0.
   */
  @Override
  public JSONObject queryTestJalmeVelArg(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    String setName = param.getString("setName");
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setTableName(setName);
    result = queryTestCaseArg(set, 1,projectid);
    return result;
  }
  
  @Override
  public JSONObject queryTestCaseInArg(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    String setName = param.getString("setName");
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setTableName(setName);
    result = queryTestCaseArg(set, 0,projectid);
    return result;
  }
  /**
   * Each DAO row is a String array: code is always column 0, description is column 1 for type 0
   * and column 2 for other types. On an exception the error is logged and the returned object has
   * no objList.
   */
  private JSONObject queryTestCaseArg(TestSet set,int type,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    @SuppressWarnings("unchecked")
    List list = new FastList();
    try {
      Vector<String[]> vec = caseDao.getIOArg(set, type,projectid);
      if (vec != null && vec.size() > 0) {
        for (int i = 0; i < vec.size(); i++) {
          @SuppressWarnings({ "rawtypes", "unchecked" })
          String[] str = vec.get(i);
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
      result.put("objList", list);
    } catch (Exception e) {
      log.error(e.getMessage());
    }

    return result;
  }
  
  /**
   * A non-empty oldComName means editing an existing dependent component, otherwise a new one is
   * added. Either way the name is first checked for duplicates, returning info "exist"; other
   * outcomes are "success" or "failure" after an exception.
   */
  @Override
  public JSONObject addDependCase(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    String clazz = param.getString("clazz");
    String business = param.getString("business");
    String dependRole = param.getString("dependRole");
    String descp = param.getString("descp");
    String dependCase = param.getString("dependCase");
    String oldComName = param.getString("oldComName");
    int fk_com_id = param.getInt("fk_com_id");
    String scriptName = param.getString("scriptName");
    String directory = param.getString("directory");
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setName("");
    set.setTableName(param.getString("id"));
    set.setSetName(param.getString("id"));
		
    // dependCase is a comma-separated list of case names, split into the depends vector; empty
    // input leaves it empty.
    Vector<String> depends = new Vector<String>();
    if(!StringUtil.checkIsNull(dependCase)){
      String[] str = StringUtil.splitString(dependCase, ",");
      for (int i = 0; i < str.length; i++) {
        depends.add(str[i]);
      }
    }

    try {
      if (!StringUtil.checkIsNull(oldComName)) {
        // When the name is unchanged the duplicate check is skipped, so saving a component under
        // its own name does not report "exist".
        if(!business.equals(oldComName) && caseDao.isDepNameExist(set, business, oldComName,projectid)) {
          result.put("info", "exist");
          return result;
        }
        // 修改操作
        ComponentTreeNode oldNode = caseDao.returnComponentDep(set, oldComName,projectid);
        // The update works on a fresh node built from the stored one, then overwrites the editable
        // fields; fk_com_id is stored through setFk_scene_id and the type is fixed at 2.
        ComponentTreeNode newNode = (ComponentTreeNode) clone(oldNode);
        newNode.setName(business);
        newNode.setClazz(clazz);
        newNode.setFk_scene_id(fk_com_id);
        newNode.setRole(dependRole);
        newNode.setScriptName(scriptName);
        newNode.setType(2);
        newNode.setDescription(descp);
        caseDao.updateComponentInCase(set, oldNode, newNode, directory, depends,projectid);
      } else {
        if(caseDao.isDepNameExist(set, business, oldComName,projectid)) {
          result.put("info", "exist");
          return result;
        }
        // For a new component, fk_com_id is carried on the set itself through setFk_scene_id
        // before the DAO adds it.
        set.setFk_scene_id(fk_com_id);
        caseDao.addComponentToCase(set, business, clazz, scriptName, dependRole,
            descp, depends, directory,projectid);
      }
      result.put("info", "success");
    } catch (Exception ex) {
    	ex.printStackTrace();
      log.error(ex.getMessage());
      result.put("info", "failure");
    }
    return result;
  }

  /**
   * Removes the named component from the case whose table is in the id field.
   */
  @Override
  public JSONObject delteteDependCase(JSONObject param,String projectid) throws Exception{
    JSONObject result = new JSONObject();
    String tableName = getId();
    getGroupName();
    String caseName = param.getString("caseName");
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setSetName(tableName);
    set.setTableName(tableName);
    caseDao.removeCaseInSet(set, caseName,projectid);
    result.put("info", "success");
    return result;
  }
  
  /**
   * Delete, update and add all share addManualCase, so each request carries the full list of steps
   * in "detail" that is handed to the DAO.
   */
  @Override
  public JSONObject deleteManualCase(JSONObject param,String projectid)throws Exception{
    return addManualCase(param,projectid);
  }

  @Override
  public JSONObject updateManualCase(JSONObject param,String projectid) throws Exception {
    return addManualCase(param,projectid);
  }

  /**
   * Builds one ManualCase per detail entry: blank step, expected result and precondition become "
   * ", a blank designer becomes "UNKOWN". A missing "precondition" key throws and gives info
   * "fail".
   */
  @Override
  public JSONObject addManualCase(JSONObject param,String projectid)throws Exception{
    JSONObject result = new JSONObject();
    try{
      String designer = param.getString("designer");
      String id = param.getString("id");
      TestSet set = new TestSet();
      set.setTableName(id);
      List<ManualCase> listCase = new ArrayList<ManualCase>();
      JSONArray jsonArray = null; 
      ManualCase mc = null;
      
      jsonArray = JSONArray.fromObject(param.get("detail"));
      String precondition = param.get("precondition").toString();
      if(jsonArray!=null){
        Iterator<JSONObject> it = (Iterator<JSONObject>) jsonArray.iterator();
        while(it.hasNext()){
          JSONObject jsonObj = it.next();
          mc = new ManualCase();
          mc.setStep(StringUtil.checkIsNullReturnDefault(jsonObj.getString("step"), " "));
          mc.setExpectedResult(StringUtil.checkIsNullReturnDefault(jsonObj.getString("expectedResult"), " "));
          mc.setDesigner(StringUtil.checkIsNullReturnDefault(designer, "UNKOWN"));
          mc.setPrecondition(StringUtil.checkIsNullReturnDefault(jsonObj.getString("precondition"), " "));
          listCase.add(mc);
        }
        caseDao.saveManualCaseOfCase(set, listCase,projectid);
      }
      // The steps go to the table named by param "id", but the precondition update uses the id
      // field, so both must name the same case.
      caseDao.updatePrecondition(precondition, getId(),projectid);
      result.put("info", "success");
    }catch(Exception ex){
      result.put("info", "fail");
      log.error(ex.getMessage());
    }
    return result;
  }

  /**
   * Lists one kind of case parameter. type 0 maps row columns to inName, inDesc, inValue,
   * ioAssign; 1 to outName, outDataSource, outDesc; 3 to dataName, dataSource, dataDesc; 2 to
   * checkName, dataAssign, checkDesc. Any other type gives an empty list.
   */
  @Override
  public JSONObject queryIOArg(JSONObject param,String projectid) throws Exception{
    JSONObject result = new JSONObject();
    Integer type = Integer.valueOf(param.getString("type"));
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setTableName(param.getString("id"));
    @SuppressWarnings("unchecked")
    List list = new FastList();
    Vector<String[]> vec = caseDao.getIOArg(set, type,projectid);
    // The case lookup supplies fk_case_id, which is written into param together with project_id so
    // getCaseBindingCols can add binding columns to each input row; a case that is not found
    // throws here.
    TestSet caseInfo = caseDao.getCaseInfoByCaseName(param.getString("id"), projectid, "testcenter");//查询对应的参数绑定列别名信息
    param.put("fk_case_id", caseInfo.getPkId());
    param.put("project_id", projectid);
    if (vec != null && vec.size() > 0) {
      int len = vec.size();
      for (int i = 0; i < len; i++) {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        String[] str = vec.get(i);
        
        if (type == 0) {
          Map map = new FastMap();
          map.put("inName", str[0]);
          map.put("inDesc", str[1]);
          map.put("inValue", str[2]);
          map.put("ioAssign", str[3]);
          map = iDpExtDao.getCaseBindingCols(param, map);
          list.add(map);
        } else if (type == 1) {
          Map map = new FastMap();
          map.put("outName", str[0]);
          map.put("outDataSource", str[1]);
          map.put("outDesc", str[2]);
          list.add(map);
        } else if (type == 3) {
          Map map = new FastMap();
          map.put("dataName", str[0]);
          map.put("dataSource", str[1]);
          map.put("dataDesc", str[2]);
          list.add(map);
        }else if(type == 2){
          Map map = new FastMap();
          map.put("checkName", str[0]);
          map.put("dataAssign", str[1]);
          map.put("checkDesc", str[2]);
          list.add(map);
        }
      }
    }
    result.put("objList", list);
    return result;
  }
  
  /**
   * Adds or edits a parameter, with oldName naming the entry being replaced. Results are "exist",
   * "null" for an empty checkpoint expression, "inputFail" for an invalid name, "checkFail" when
   * the expression does not verify, "fail" on exception, and "success".
   */
  @Override
  public JSONObject addIOArg(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    try {
      String type = param.getString("type");
      TestSet set = new TestSet();
      set.setTypeTest("allcase_set");
      set.setSetName(param.getString("id"));
      set.setTableName(param.getString("id"));
      String paramName = null;
      String oldName = param.getString("oldName");
      // Every type except 3 is checked for duplicate names; type 3 entries are keyed by data
      // sources and checked below.
      if(!StringUtil.checkIsNull(type) && Integer.valueOf(type) != 3){
        paramName = param.getString("paramName");
        if(caseDao.isParameterExist(set, paramName, oldName, Integer.parseInt(type),projectid)) {
          result.put("info", "exist");
          return result;
        }
      }
      // An input parameter gets one Argument per detail entry, each with that entry's
      // caseArgument; an empty detail writes nothing.
      if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 0) {
        String paramDesc = param.getString("paramDesc");
        String paramValue = param.getString("paramValue");
        String detail = param.getString("detail");
        Vector<Argument> args = new Vector<Argument>();
        if(!StringUtil.checkIsNull(detail)){
          JSONArray jsonArray = null; 
          Iterator<JSONObject> it = null;
          Argument arg = null;
          jsonArray = JSONArray.fromObject(detail);
          it = jsonArray.iterator();
          while(it.hasNext()){
            JSONObject jsonObj = it.next();
            arg = new Argument(paramName, jsonObj.getString("caseArgument"), paramDesc,paramValue);
            arg.setDescription(paramDesc);
            args.add(arg);
          }
          caseDao.addIOArg(set, args, oldName, projectid);
        }
      } else if (!StringUtil.checkIsNull(type)
          && Integer.valueOf(type) == 1) {
        String paramDesc = param.getString("paramDesc");
        String paramValue = param.getString("paramValue");
        String comSource = param.getString("comSource");
        // Output parameters store their source as component and value joined by a dot, for example
        // "Login.token".
        caseDao.addIOArg(set, Integer.valueOf(type), paramName, oldName, comSource + "." + paramValue, paramDesc,null,projectid);
      } else if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 3) {
        String paramDesc = param.getString("paramDesc");
        String sourceDs = param.getString("sourceDs");
        String targetDs = param.getString("targetDs");
        String isGoOn = param.getString("isGoOn");
        // The duplicate check for a data mapping runs only when isGoOn is "0" and uses the key
        // source*target; deleteIOArg splits the same form back.
        if("0".equals(isGoOn)) {
          if(caseDao.isParameterExist(set, sourceDs +"*"+ targetDs, oldName, Integer.parseInt(type),projectid)) {
            result.put("info", "exist");
            return result;
          }
        }
        caseDao.addIOArg(set, Integer.valueOf(type), sourceDs, oldName, targetDs, paramDesc,null,projectid);
      } else {
        // Checkpoints, and requests with an empty type, land here; with an empty type paramName is
        // still null.
        String expression = param.getString("expression");
        String paramDesc = param.getString("paramDesc");
        boolean flag = StringUtil.checkIsNull(expression);
        if (flag) {
          result.put("info", "null");
          return result;
        }
        CheckPointProcessor cpp = null;
        // A true result from checkInputStringValid rejects the name.
        flag = StringUtil.checkInputStringValid(paramName);
        if(flag){
          result.put("info", "inputFail");
          return result;
        }
        // The expression is verified against every parameter defined for the case before it is
        // stored; it is passed as both the value and the last argument.
        Map<String,String> args = caseDao.getAllCaseParamsFromDefine(set,projectid);
        cpp = new CheckPointProcessor();
        flag = cpp.varifyCheckPoint(set, expression, args);
        if(!flag){
          result.put("info", "checkFail");
          return result;
        }
        caseDao.addIOArg(set, Integer.valueOf(type), paramName, oldName,expression, paramDesc, expression,projectid);
      }
      result.put("info", "success");
    } catch (Exception e) {
      result.put("info", "fail");
      log.error(e.getMessage());
    }

    return result;
  }
  
  /**
   * For type 3 the name has the form source*target and is split at the first "*": "ds1*ds2"
   * removes source "ds1" and target "ds2". A type 3 name with no "*" makes substring throw.
   */
  @Override
  public JSONObject deleteIOArg(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    String paramName = param.getString("paramName");
    Integer type = Integer.valueOf(param.getString("type"));
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setSetName(param.getString("id"));
    set.setTableName(param.getString("id"));
    if(type == 3){
      caseDao.removeIOArg(set, type, paramName.substring(0,paramName.indexOf("*")), paramName.substring(paramName.indexOf("*") + 1,paramName.length()),projectid);
    }else{
      caseDao.removeIOArg(set, type, paramName, null,projectid);
    }
    result.put("info", "success");
    return result;
  }
  
  @Override
  public JSONObject queryCaseAllData(JSONObject param,String projectid) throws Exception{
    JSONObject result = new JSONObject();
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setSetName(param.getString("id"));
    set.setTableName(param.getString("id"));
    Vector<Argument> vector = caseDao.getCaseAllData(set,projectid);
    result.put("objList", vector);
    return result;
  }
  
  /**
   * The table comes from the id field and an empty comName becomes null. Each argument's value
   * moves to desc, and value is rewritten as comName + "." + name, so argument "user" of "Login"
   * reads "Login.user".
   */
  @Override
  public JSONObject queryCaseData(JSONObject param,String projectid) throws Exception{
    JSONObject result = new JSONObject();
    String setName = getId();
    String comName = null;
    if(!StringUtil.checkIsNull(param.getString("comName"))) comName = param.getString("comName");
    TestSet set = new TestSet();
    set.setTypeTest("allcase_set");
    set.setSetName(setName);
    set.setTableName(setName);
    Vector<Argument> vector = caseDao.getCaseData(set,comName,projectid);
    for(Argument args : vector){
    	args.setDesc(args.getValue().toString());
    	args.setValue(comName + "." + args.getName());
    }
    result.put("objList", vector);
    return result;
  }

  /**
   * depType "1" lists cases the component depends on, any other value those it does not depend on.
   * Null entries are dropped, and on an exception the names collected so far still go through
   * getSingList.
   */
  @Override
  public JSONObject queryCaseDepend(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    List<AbstractCase> list = new ArrayList<AbstractCase>();
    List objList = new FastList();
    try {
      String depType = param.getString("depType");
      String caseName = param.getString("caseName");
      String tableName = getId();
      String nodeCaseName = getCaseName();
      String groupName = getGroupName();
      TestSet set = new TestSet();
      set.setGroup(groupName);
      set.setName(caseName);
      set.setTableName(tableName);
      TestSet testSet = caseDao.fillTestCase(nodeCaseName, tableName, set, projectid);
      if (Integer.valueOf(depType) == 1) {
        list = caseDao.getCaseDepends(testSet, caseName, ITestCaseDAO.DEP_TYPE.DEPEND, projectid);
      } else {
        list = caseDao.getCaseDepends(testSet, caseName, ITestCaseDAO.DEP_TYPE.NOT_DEPEND, projectid);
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
      log.error(ex.getMessage());
    }
    result.put("objList", StringUtil.getSingList(objList));
    return result;
  }
  
  @Override
  public JSONObject getCaseDesigner(Integer caseId, String projectid) throws Exception{
    JSONObject result = new JSONObject();
    List list = caseDao.getCaseDesigner(caseId, projectid);
    result.put("objList", list);
    return result;
  }

  @Override
  public JSONObject getCaseDepend(Integer caseId, String projectid) throws Exception{
    JSONObject result = new JSONObject();
    List list = caseDao.getCaseDepend(caseId, projectid);
    result.put("objList", list);
    return result;
  }

  @Override
  public JSONObject getCaseIO(Integer caseId, String projectid) throws Exception{
    JSONObject result = new JSONObject();
    List list = caseDao.getCaseIO(caseId, projectid);
    result.put("objList", list);
    return result;
  }
  
  /**
   * When roles exist the list starts with an entry whose code is "", followed by one entry per
   * role, so two roles give three entries; no roles give an empty list.
   */
  @Override
  public JSONObject queryAllRole(String projectid) throws Exception {
    JSONObject result = new JSONObject();
    @SuppressWarnings("unchecked")
    List list = new FastList();
    @SuppressWarnings("rawtypes")
    Vector<Role> vector = caseDao.getAllRoleUsers(projectid);
    if (vector != null && vector.size() > 0) {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      Map map = new FastMap();
      map.put("code", "");
      list.add(map);
      for (Iterator<Role> iter = vector.iterator(); iter.hasNext();) {
        Role role = iter.next();
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Map map1 = new FastMap();
        map1.put("code", role.getName());
        list.add(map1);
      }
    }
    result.put("objList", list);
    return result;
  }

  /**
   * Lists all components of class clazz except comName itself, returning name, uploaded script
   * name and component id.
   */
  @Override
  public JSONObject queryAllDependClazz(JSONObject param,String projectid)throws Exception{
    String comName = param.getString("comName");
    String clazz = param.getString("clazz");
    JSONObject result = new JSONObject();
    Vector<String> except = new Vector<String>();
    except.add(comName);
    List list = new FastList();
    Vector<Object> fullSet = caseDao.getAllExcept(except, clazz,projectid);
    if(fullSet!=null && fullSet.size()>0){
      Vector<Object> vts = fullSet;
      for(Iterator<Object> it = vts.iterator();it.hasNext();){
        ComponentTreeNode ct = (ComponentTreeNode)it.next();
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Map map = new FastMap();
        map.put("code", ct.getName());
        map.put("scriptName", ct.getUploadScriptName());
        map.put("com_pk_id", ct.getComId());
        list.add(map);
      }
    }
    result.put("objList", list);
    return result;
  }
  
  /**
   * Unlike the other queries, this one passes the caseName and groupName fields directly, and
   * lists each child component's name, description and set name.
   */
  public JSONObject queryComList(JSONObject param,String projectid) throws Exception {
    JSONObject result = new JSONObject();
    String tableName = param.getString("id");
    TestSet set = new TestSet();
    set.setGroup(groupName);
    set.setName(caseName);
    set.setTableName(tableName);
    TestSet testSet = caseDao.fillTestCase(caseName, tableName, set,projectid);
    @SuppressWarnings("rawtypes")
    Enumeration enu = testSet.children();
    List fastList = new FastList();
    while(enu.hasMoreElements()){
      AbstractCase objcase = (ComponentTreeNode)enu.nextElement();
      @SuppressWarnings("rawtypes")
      Map map = new HashMap();
      map.put("code", objcase.getName());
      map.put("desc", objcase.getDescription());
      map.put("setName", objcase.getSetName());
      fastList.add(map);
    }
    result.put("objList", fastList);
    return result;
  }
  
  /**
   * Replaces the data of one component in the case named by the id field. A non-empty assign keeps
   * only the last piece split returns, so "Login.user" would be stored as "user". Returns info
   * "success" or "failure".
   */
  @Override
  public JSONObject updateCaseData(JSONObject param,String projectid)throws Exception{
    JSONObject result = new JSONObject();
    try{
      String caseName = param.getString("caseName");
      String tableName = getId();
      TestSet set = new TestSet();
      set.setTypeTest("allcase_set");
      set.setSetName(tableName);
      set.setTableName(tableName);
      JSONArray jsonArray = null; 
      Iterator<JSONObject> it = null;
      Vector<Argument> args = new Vector<Argument>();
      jsonArray = JSONArray.fromObject(param.get("detail"));
      it = jsonArray.iterator();
      while(it.hasNext()){
        JSONObject jsonObj = it.next();
        String assign = jsonObj.getString("assign");
        if(!StringUtil.checkIsNull(assign)){
          String[] temp = StringUtil.split(assign, ".");
          int size = temp.length;
          assign = temp[size - 1];
        }
        Argument arg = new Argument(jsonObj.getString("name"),assign,jsonObj.getString("description"),jsonObj.getString("value"));
        arg.setDescription(jsonObj.getString("description"));
        args.add(arg);
      }
      caseDao.replaceCaseData(set, caseName, args,projectid);
      result.put("info", "success");
      return result;
    }catch(Exception ex){
      result.put("info", "failure");
      log.error(ex.getMessage());
    }
    return result;
  }

  /**
   * Same conversion as updateCaseData but replaces the data of the whole case, and also copies
   * each entry's desc onto its Argument.
   */
  @Override
  public JSONObject updateCaseAllData(JSONObject param,String projectid)throws Exception{
    JSONObject result = new JSONObject();
    try{
      String tableName = getId();
      TestSet set = new TestSet();
      set.setTypeTest("allcase_set");
      set.setSetName(tableName);
      set.setTableName(tableName);
      JSONArray jsonArray = null; 
      Iterator<JSONObject> it = null;
      Vector<Argument> args = new Vector<Argument>();
      jsonArray = JSONArray.fromObject(param.get("detail"));
      it = jsonArray.iterator();
      while(it.hasNext()){
        JSONObject jsonObj = it.next();
        String assign = jsonObj.getString("assign");
        if(!StringUtil.checkIsNull(assign)){
          String[] temp = StringUtil.split(assign, ".");
          int size = temp.length;
          assign = temp[size - 1];
        }
        Argument arg = new Argument(jsonObj.getString("name"),assign,jsonObj.getString("description"),jsonObj.getString("value"));
        arg.setDesc(jsonObj.getString("desc"));
        arg.setDescription(jsonObj.getString("description"));
        args.add(arg);
      }
      caseDao.replaceCaseAllData(set, args,projectid);
      result.put("info", "success");
      return result;
    }catch(Exception ex){
      result.put("info", "failure");
      log.error(ex.getMessage());
    }
    return result;
  }
  
  /**
   * Builds a new node from the given one by copying name, class, data name, dependencies, role,
   * the wl fields and both script names; description, type and ids are not copied. Its runtime
   * type is ComponentTreeNode, so addDependCase can cast it back.
   */
  protected AbstractCase clone(ComponentTreeNode node) {
    AbstractCase newNode = new ComponentTreeNode();
    newNode.setName(node.getName());
    newNode.setClazz(node.getClazz());
    newNode.setDataName(node.getDataName());
    newNode.setDepends(node.getDepends());
    newNode.setRole(node.getRole());
    newNode.setWlAction(node.getWlAction());
    newNode.setWlCases(node.getWlCases());
    newNode.setScriptName(node.getScriptName());
    newNode.setUploadScriptName(node.getUploadScriptName());
    return newNode;
  }

  /**
   * Rebuilds a component's data in the case from the component's definition rows: column 0 is the
   * name, column 1 the value ("" when absent) and column 2 the description ("" when absent). A
   * zero-length row leaves arg null and the call ends with "fail".
   */
  @Override
  public String updateComponentData(String comName, String clazz, String setName, String path, String projectid) {
    try {
      Vector<String[]> data =comExtDao.getComponentData(Integer.parseInt(clazz),Integer.parseInt(projectid));
      // "none" means the component has no data rows at all.
      if(data == null) return "none";
      TestSet set = new TestSet();
      set.setTypeTest("allcase_set");
      set.setSetName(setName);
      set.setTableName(setName);
      set.setFk_com_id(Integer.parseInt(clazz));
      Vector<Argument> args = new Vector<Argument>();
      
      for(int i=0;i<data.size();i++) {
    	Argument arg = null;
    	String[] d = data.get(i);
    	if(d.length == 1) arg = new Argument(4,d[0],"");
    	else if (d.length>1) arg = new Argument(4,d[0],d[1]);
        if(d.length <3) 
        	arg.setDescription("");
        else 
        	arg.setDescription(d[2]);
        args.add(arg);
      }

      caseDao.replaceCaseData(set, comName, args,projectid);
    } catch (Exception e) {
      log.error(e.getMessage());
      return "fail";
    }
    return "success";
  }
  /**
   * Toggles the review state: "0" is stored as "1" and returns "1"; any other state is stored as
   * "0" and returns "2". "0" is returned when the DAO throws, or when state is null.
   */
  @Override
  public String AuditingCase(String state, String operator, String setName,String projectid) {
    String flag;
    try {
      if(state.equals("0")) {
        state = "1";
        flag = "1";
      }
      else {
        state = "0";
        flag = "2";
      }
      caseDao.AuditingCase(state, operator, setName, projectid);
    } catch (Exception e) {
      log.error(e.getMessage());
      flag = "0";
    }
    return flag;
  }
  
  /**
   * Returns the field set by setGroup_Name; setGroupName writes the session and does not change
   * it.
   */
  public String getGroupName() {
    return groupName;
  }

  @Override
  public void setGroup_Name(String group){
    groupName = group;
  }
  
  @Override
  public void setCase_Name(String caseName){
    this.caseName = caseName;
  }
  
  @Override
  public void set_Id(String id){
    this.id = id;
  }
  
  private String getCaseName() {
    return caseName;
  }

  /**
   * Stores the value only in the session attribute "groupName_case"; it needs a DWR web context,
   * otherwise WebContextFactory.get() gives nothing to read the request from.
   */
  @Override
  public void setGroupName(String groupName) {
    HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
    HttpSession session = request.getSession();
    session.setAttribute("groupName_case", groupName);
  }

  @Override
  public void setCaseName(String caseName) {
    HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
    HttpSession session = request.getSession();
    session.setAttribute("caseName_case", caseName);
  }
  
  /**
   * arr is a numeric case id; the DAO returns group, case name and table name in slots 0 to 2,
   * which go to the session, and the table name is returned. Any failure, including a missing user
   * summary, returns "error".
   */
  @Override
  public String setCaseInfo(String arr) {
    try {
      String[] ar = caseDao.getCaseInfoById(Integer.parseInt(arr),getProjectId());
      setGroupName(ar[0]);
      setCaseName(ar[1]);
      setId(ar[2]);
      return ar[2];
    } catch (Exception ex) {
      log.error(ex.getMessage());
    }
    return "error";
  }

  /**
   * Returns null when there is no request or no session; getSession(false) avoids creating a
   * session just to look.
   */
  public UserSummary getUserSummary() {
    UserSummary summary = null;
    HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
    if (request == null) {
      return summary;
    }
    HttpSession session = request.getSession(false);
    if (session != null) {
      summary = (UserSummary) session.getAttribute("Summary");
    }
    return summary;
  }
      
  /**
   * Dereferences the summary directly, so it throws when no user summary is in the session.
   */
  public String getProjectId() {
    return getUserSummary().getProjectID().toString();
  }
  
  public String getId() {
    return id;
  }
  
  /**
   * Writes only the session attribute "id_case", which getTableName reads; the id field read by
   * getId is set by set_Id.
   */
  @Override
  public void setId(String id){
    HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
    HttpSession session = request.getSession();
    session.setAttribute("id_case", id);
  }
  
  public String getTableName(){
    HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
    HttpSession session = request.getSession();
    return(String) session.getAttribute("id_case");
  }

  /*
   * 粘贴操作
   */
  @Override
  public String[] pasteCase(String accessory, String sourceGroup, String sourceName, 
                            String sourceTableName, String targetName, String  projectid) throws Exception {
    return caseDao.pasteCase(accessory, sourceGroup, sourceName, sourceTableName, targetName, projectid);
  }
  /*
   * 剪切操作
   */
  @Override
  public String[] cutCase(String sourceGroup, String sourceName, String sourceTableName, 
                          String targetName, String  projectid) throws Exception {
    return caseDao.cutCase(sourceGroup, sourceName, sourceTableName, targetName, projectid);
  }

  /**
   * "1" means the case is audited, "2" not audited, "0" that the check failed.
   */
  @Override
  public String caseIsAudited(String tableName, String projectId) {
    try {
      if(!caseDao.caseIsAudited(tableName, projectId)){
        return "2";
      }
      return "1";
    } catch (Exception e) {
      log.error(e.getMessage());
      return "0";
    }
  }

  /**
   * True when no sponsor id is recorded or when it equals the "userId" entry of the map; a missing
   * userId throws.
   */
  @Override
  public boolean queryCaseVieSponsor(Object obj) throws SQLException {
    HashMap objMap = (HashMap) obj;
    Object id = caseDao.queryCaseVieSponsor(obj);
    int userId = Integer.parseInt(objMap.get("userId").toString());
    if(id == null || userId == Integer.parseInt(id.toString())){
      return true;
    }
    return false;
  }
  
  /**
   * Returns the project's users minus those who already appear, by username, among the case's
   * reviewers. The index steps back after each removal so the element shifted into place is
   * checked too: removing index 2 of five moves the next user to index 2, which is examined again.
   */
  @Override
  public List loadProjUsers(String tableName,int projectId) {
    Map mapUser = null;
    try {
      // A failed reviewer query is only logged, leaving mapUser null, and the full user list is
      // returned.
      mapUser = caseDao.getAuditedUsers(tableName, projectId);
    } catch (SQLException e) {
      log.error(e.getMessage());
    }
    List list = PickListDAO.getUserInfoListByProjectId(projectId);
    if(mapUser!=null&&mapUser.size()>0){
      for(int i=0;i<list.size();i++){
        Map tmpMap = (Map)list.get(i);
        if(mapUser.get(tmpMap.get("username"))!= null){
          list.remove(i);
          i--;
        }
      }
      return list;
    }
    
    return list;
  }

  /**
   * A null reply from the DAO means success; any other string is passed back as the DAO's message,
   * and an exception gives "fail".
   */
  @Override
  public String deleteAllSelectedCases(String path, String tableNames, String projectId) {
    String returnInfo = null;
    try {
      returnInfo = caseDao.deleteAllSelectedCases(path, tableNames,projectId);
      if(returnInfo == null){
        returnInfo = "success";
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "fail";
    }
    return returnInfo;
  }
  
  /**
   * On failure the error is printed and logged at info level, and the object is returned without
   * objList.
   */
  @Override
  public JSONObject queryReqReviewItems(String tableName, String projectId,Integer user) {
    JSONObject result = new JSONObject();
    try{
     int proId = Integer.valueOf(projectId);
     List list = caseDao.queryReqReviewItems(tableName,proId,user);
     result.put("objList", list);
    }catch(Exception e){
       e.printStackTrace();
       log.info(" queryReqReviewItems "+e.getMessage());
    }
    return result;
  }

  /**
   * Same as queryReqReviewItems but selects by case id and passes no user.
   */
  @Override
  public JSONObject queryCaseReviewItemsById(Integer caseId, String projectId) {
    JSONObject result = new JSONObject();
    try{
     int proId = Integer.valueOf(projectId);
     List list = caseDao.queryCaseReviewItemsById(caseId, proId,null);
     result.put("objList", list);
    }catch(Exception e){
       e.printStackTrace();
       log.info(" queryReqReviewItems "+e.getMessage());
    }
    return result;
  }
  
  @Override
  public JSONObject reviewReqItems(JSONObject param, String projectId) {
    JSONObject result = new JSONObject();
    try{
      int proId = Integer.valueOf(projectId);
      caseDao.reviewReqItems(param, proId);
      result.put("info",  "success");
    }catch(Exception ex){
      result.put("info",  "fail");
      log.info(" reviewReqItems "+ex.getMessage());
    }
    return result;
  }

  /**
   * The parsed project id is discarded; the conversion only makes non-numeric ids fail with info
   * "fail" before the DAO is called.
   */
  @Override
  public JSONObject deleteReqItems(JSONObject param, String projectId) {
    JSONObject result = new JSONObject();
    try{
      Integer.valueOf(projectId).intValue();
      caseDao.deleteReqItems(param, projectId);
      result.put("info", "success");
    }catch(Exception ex){
      result.put("info",  "fail");
      log.info(" reviewReqItems "+ex.getMessage());
    }
    return result;
  }
  
  /**
   * Performs the same deleteReqItems call as deleteReqItems.
   */
  @Override
  public JSONObject clearItem(JSONObject param, String projectId)
      throws Exception {
    JSONObject result = new JSONObject();
    try{
      Integer.valueOf(projectId).intValue();
      caseDao.deleteReqItems(param, projectId);
      result.put("info", "success");
    }catch(Exception ex){
      result.put("info",  "fail");
      log.info(" review2Item "+ex.getMessage());
    }
    return result;
  }



  public JSONObject doAdd(JSONObject params, String projectId)
      throws TestCenterException {
    return null;
  }

  public JSONObject doCheckout(JSONObject params, String projectName)
      throws TestCenterException {
    return null;
  }

  public JSONObject doCommit(JSONObject params, String projectId)
      throws TestCenterException {
    return null;
  }

  public JSONObject doDelete(JSONObject params, String projectId)
      throws TestCenterException {
    return null;
  }

  public JSONObject doImport(JSONObject params, String projectId)
      throws TestCenterException {
    return null;
  }

  public JSONObject doMakeDir(JSONObject params) throws TestCenterException {
    return null;
  }

  public JSONObject doModify(JSONObject params, String projectId)
      throws TestCenterException {
    return null;
  }

  /**
   * An empty caseId marks a scene attachment: type 1 with the sceneId as id. Otherwise it is a
   * case attachment: type 0 with the case's primary key looked up by name. The reply is a
   * JSON-like string for the upload form.
   */
  @Override
  public String uploadFilePath(JSONObject jsonParam) {
    String data = "";
    String filepath = jsonParam.getString("filepath");
    try {
      if(StringUtil.checkIsNull(jsonParam.getString("caseId"))){
        jsonParam.put("type", 1);
        jsonParam.put("id", jsonParam.getString("sceneId"));
      }else{
        jsonParam.put("type", 0);
        TestSet set = caseDao.getCaseInfoByCaseName(jsonParam.getString("caseId"), jsonParam.getString("projectId"), "testcenter");
        jsonParam.put("id", set.getPkId());
      }
      caseDao.uploadFilePath(jsonParam);
      data = "{success:true,msg:'上传附件成功！',filepath:"+filepath+"}";
    } catch (Exception e) {
      data = "{success:true,msg:'上传附件失败！',filepath:''}";
      log.info(e.getMessage());
    }
    return data;
  }

  /**
   * type "0" resolves caseName to the case's primary key; any other type treats caseName itself as
   * the numeric id.
   */
  @Override
  public List<Map> loadUploadFiles(String projectId,String caseName,String type) throws Exception{
    int pkId = 0;
    if("0".equals(type)){
      TestSet set = caseDao.getCaseInfoByCaseName(caseName, projectId, "testcenter");
      pkId = set.getPkId();
    }else{
      pkId = Integer.valueOf(caseName);
    }
    return caseDao.loadUploadFiles(Integer.valueOf(projectId), pkId, Integer.valueOf(type));
  }

  /**
   * Removes the attachment record first, then the file at filepath/filename, and only when the
   * record delete succeeded and the file exists. Returns "{success:true}" only after the file is
   * deleted; otherwise "{success:false}".
   */
  @Override
  public String deleteUploadFile(JSONObject jsonParam) throws Exception {
    String info = "{success:false}";
    String type = jsonParam.getString("type");
    String filename = jsonParam.getString("filename");
    String filepath = jsonParam.getString("filepath");
    String caseId = jsonParam.getString("caseId");
    if(Integer.valueOf(type)==1){
      jsonParam.put("fk_id", jsonParam.getString("sceneId"));
    }else{
      TestSet set = caseDao.getCaseInfoByCaseName(caseId, jsonParam.getString("projectId"), "testcenter");
      jsonParam.put("fk_id", set.getPkId());
    }
    boolean isDel = caseDao.deleteUploadFile(jsonParam);
    File file = new File(filepath+"/"+filename);
    if(file.exists() && isDel){
      boolean bool = file.delete();
      if(bool){
        // When no attachments remain for the owner, the folder is removed too; File.delete removes
        // a directory only if it is empty.
        List<Map> list = caseDao.loadUploadFiles(jsonParam.getInt("projectId"), jsonParam.getInt("fk_id"), Integer.valueOf(type));
        if(list.size()==0){
          File directory = new File(filepath);
          directory.delete();
        }
        info = "{success:true}";
      }
    }
    return info;
  }

  public List<String> getCaseIdBySceneId(int sceneId, int projectId) {
    return caseDao.getCaseIdBySceneId(sceneId, projectId);
  }
  
  /**
   * 删除场景关联的附件文件及其目录
   */
  public boolean deleteUpLoadFile(Map obj) {
    String fdir = obj.get("saveDir").toString();
    try{
      List<Map> fObj = caseDao.getFilebySceneId(obj);
      for(Map map:fObj){
        //删除文件file1
        if(map.get("filePath")!=null&&!map.get("filePath").equals("")){
        	String fp=map.get("filePath").toString().trim();
          String dir = fdir+"/"+fp.split("_")[0];
          String path=dir+"/"+fp;
          File file=new File(path);
          file.delete();
          File fd = new File(dir);
          fd.delete();
        }
        //删除文件file2
        if(map.get("filePath2")!=null&&!map.get("filePath2").equals("")){
        	String fp=map.get("filePath2").toString().trim();
          String dir = fdir+"/"+fp.split("_")[0];
          String path=dir+"/"+fp;
          File file=new File(path);
          file.delete();
          File fd = new File(dir);
          fd.delete();
        }
        //删除文件file3
        if(map.get("filePath3")!=null&&!map.get("filePath3").equals("")){
        	String fp=map.get("filePath3").toString().trim();
          String dir = fdir+"/"+fp.split("_")[0];
          String path=dir+"/"+fp;
          File file=new File(path);
          file.delete();
          File fd = new File(dir);
          fd.delete();
        }
      }
      caseDao.deleteUpLoadFile(fObj);
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * 将场景的附件复制到该场景下的各个用例
   */
  public void addUpLoadFile( Map<String,String> scene) throws Exception {
    if(scene.get("sceneId")==null ||scene.get("sceneId").trim().equals("")){
      return;
    }
    String dir = scene.get("saveDir");//文件存放根目录；
    List<String> caseIds =caseDao.getCaseIdBySceneId(Integer.parseInt(scene.get("sceneId")), Integer.parseInt(scene.get("projectId")));
    Map<String,String> sc = caseDao.getSceneFile(scene);
    String fileName = null;
    if(sc.get("filePath")!=null && !sc.get("filePath").trim().equals("")){
      fileName = sc.get("filePath");
    }
    String fileName2 = null;
    if(sc.get("filePath2")!=null && !sc.get("filePath2").trim().equals("")){
      fileName2 = sc.get("filePath2");
    }
    String fileName3 = null;
    if(sc.get("filePath3")!=null && !sc.get("filePath3").trim().equals("")){
      fileName3 = sc.get("filePath3");
    }
    List<Map<String, String>> clist = new ArrayList<Map<String, String>>();
    for (String caseId : caseIds) {
      if(fileName!=null){
        String fname=fileName;
        copyFile(fname,dir,caseId);
      }
      if(fileName2!=null){
        String fname=fileName2;
        copyFile(fname,dir,caseId);
      }
      if(fileName3!=null){
        String fname=fileName3;
        copyFile(fname,dir,caseId);
      }
      Map<String,String> cmap = new HashMap<String,String>();
      cmap.put("projectId", scene.get("projectId"));
      cmap.put("fileType", "0");
      cmap.put("filepath", fileName==null?"":caseId+fileName);
      cmap.put("filepath2", fileName2==null?"":caseId+fileName2);
      cmap.put("filepath3", fileName3==null?"":caseId+fileName3);
      cmap.put("file1", sc.get("file1"));
      cmap.put("file2", sc.get("file2"));
      cmap.put("file3", sc.get("file3"));
      cmap.put("fk_id", caseId);
      clist.add(cmap);
    }
    // All case records are added in one DAO call after every copy has finished, so a failed copy
    // throws before any record is written.
    caseDao.addUpLoadFile(clist);
  }
  /**
   * 复制文件
   * @param fName 文件名称
   * @param dir  保存文件的父级目录
   * @param caseId 用例的caseId
   */
  public void copyFile(String fName,String dir,String caseId) throws Exception {
    String fp = dir+"/scene_manage/"+fName.trim().split("_")[0]+"/"+fName;
    String tdir = dir+"/case_manage/"+caseId+fName.trim().split("_")[0];
    String tp =dir+"/case_manage/"+caseId+fName.trim().split("_")[0]+"/"+caseId+fName;//目标文件;

    // The target folder is created with any missing parents, because FileOutputStream does not
    // create directories.
    File f = new File(tdir);//新建一级目录
    if(!f.exists()){
      f.mkdirs();
    }
    FileInputStream input = new FileInputStream(fp);
    FileOutputStream output = new FileOutputStream(tp);
    byte[] b = new byte[1024];
    int len;
    // Copies in 1024-byte chunks, writing only the len bytes each read returned, so the last
    // partial chunk is not padded.
    while((len = input.read(b))!=-1){
      output.write(b, 0, len);
    }
    input.close();
    output.close();
  }

}
