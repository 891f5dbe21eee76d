/*
 * Serves the scene (process design) screens. Each public method reads ids such as projectId and a
 * scene id from a JSONObject of request parameters, calls one of several DAOs taken from two
 * factories, and reshapes the result into a JSONObject or JSONArray. Most methods report success
 * through a boolean "flag" and sometimes an "errorInfo" code, and most catch, log and absorb
 * exceptions, so callers must inspect the returned JSON rather than expect a thrown error. The
 * component-data methods share one column convention: component fields are numbered v0, v1, ... in
 * component order, and case creation reads row values back by that same numbering. New cases draw
 * consecutive primary keys and Set table numbers from the system DAO, and file operations check
 * canonical paths against a base directory.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAOExtend;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.IRequirementExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneSynchronizedDAO;
import com.lormeria.cbod.flex.service.inter.TcSceneService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * Class: TcSceneServiceImpl.java Description: 流程设计实现类
 * 
 */
public class TcSceneServiceImpl implements TcSceneService {

	/**
	 * Scene DAO used for scene name checks, scene add and update, manual steps, dependency removal
	 * and running a scene; it is obtained once from the DAOFactroy singleton when the service is
	 * constructed.
	 */
	private ICaseSceneDAO sceneDao = DAOFactroy.getInstance()
			.getCaseSceneExtDAO();

    /**
     * Extended scene DAO that backs the run-list, run-detail, save-run-component and end-run
     * operations near the end of this class.
     */
    private ICaseSceneDAOExtend sceneDaoExtend = DAOFactroy.getInstance()
            .getCaseSceneExtDAOExttend();    

	protected ITestCaseExtDAO caseDao = DAOFactroy.getInstance()
			.getTestCaseExtDAO();

	private IComponentExtDAO objComExtDao = DAOFactroy.getInstance()
			.getComponentExtDAO();

	protected IRequirementExtDAO extDAO = DAOFactroy.getInstance()
			.getRequirementExtDAO();
	
    /**
     * Main DAO for scene design data: I/O arguments, component fields, case generation and scene
     * deletion. Most methods here go through it rather than sceneDao.
     */
    private ITcSceneDAO tcSceneDAO = FlexDAOFactory.getInstance()
            .getTcSceneDAO();
    
    /**
     * DAO used only by addDependCom and updateDependCom, which add or update a dependent component
     * together with its list of dependency names.
     */
    private ITcSceneSynchronizedDAO tcSceneSyncDAO = FlexDAOFactory.getInstance()
            .getTcSceneSynchronizedDAO();
    
    /**
     * System DAO whose increaseTranLenIndex hands out the starting value of a block of ids for
     * "allcase" and "set_allcase" when new cases are created.
     */
    protected ISystemDAO syDao =  FlexDAOFactory.getInstance().getSystemDAO();
    
    /**
     * Helper that parses the Excel rows in importAutoCaseDataFromExcel into one argument list per
     * case.
     */
    TcSceneServiceImplExtend tcSceneFileExtend = new TcSceneServiceImplExtend();

	Logger log = Logger.getLogger(TcSceneServiceImpl.class);

	public TcSceneServiceImpl() {
		super();
	}

    /**
     * 删除场景
     * @param param
     * @return
     */
    @Override
    public JSONObject deleteScene(JSONObject param) {
        JSONObject json = new JSONObject();
        try {
            // sceneId carries one or more ids separated by ";", for example "12;15", which becomes
            // {12, 15}. A non-numeric part throws NumberFormatException, and the catch then
            // returns flag false.
            String[] sceneIds = param.getString("sceneId").split(";");
            Integer projectId = param.getInt("projectId");
            int length = sceneIds.length; 
            int[] sceneIdsInt = new int[length];
            for(int i = 0 ; i < length; i++){
                sceneIdsInt[i] = Integer.parseInt(sceneIds[i]);
            }
            
            // Attachment directories are removed only after the DAO reports that the scenes were
            // deleted. When it returns false, nothing is removed and the result has no "flag" key
            // at all.
            boolean flag = this.tcSceneDAO.deleteScene(projectId, sceneIdsInt);
            if(flag){
                //删除流程设计对应的附件目录
                String targetSources[] = param.getString("fileName").split(",");
                String path = param.getString("path");
                File sceneImgDri = null;
                if (targetSources != null) {
                    for (int i = 0; i < targetSources.length; i++) {
                        // Forward slashes are turned into backslashes so each name is concatenated
                        // onto path in the same separator style used by uploadFile.
                        String targetSource = targetSources[i].replace("/", "\\");
                        if(!"".equals(targetSource)){
                            sceneImgDri = new File(path + targetSource);
                            // Any name whose canonical location falls outside the base path is
                            // skipped, so relative segments in a name cannot make the loop delete
                            // outside that directory.
                            if (!isInsideDir(new File(path), sceneImgDri)) {
                                continue;
                            }
                            // listFiles returns null when the path is not a directory or cannot be
                            // read. Such entries skip the file loop and only the final delete is
                            // attempted.
                            File[] sceneImgs = sceneImgDri.listFiles();
                            if(sceneImgs != null){
                                for (File sceneImg : sceneImgs) {
                                    sceneImg.delete();
                                }
                            }
                            // The files are deleted first because File.delete does not remove a
                            // directory that still has contents. A subdirectory inside it would
                            // keep this delete from succeeding, and its result is not checked.
                            sceneImgDri.delete();
                        }
                    }
                }
                // flag true is written only after every attachment name has been handled. An
                // exception from file handling reaches the catch and overwrites the result with
                // flag false.
                json.put("flag", true);
            }
        } catch (Exception ex) {
            log.error("deleteScene:" + ex.getMessage());
            json.put("flag", false);
        }
        return json;
    }

	/**
	 * Creates the scene when sceneId is an empty string and updates it otherwise. Both branches
	 * refuse a name that querySceneName reports as taken, answering with errorInfo
	 * "scene_name_exist".
	 */
	public JSONObject editScene(JSONObject param) {
		JSONObject json = new JSONObject();
		try {
			if ("".equals(param.getString("sceneId"))) {
				if (this.sceneDao.querySceneName(param)) {
					json.put("flag", false);
					json.put("errorInfo", "scene_name_exist");
				} else if (this.sceneDao.addScene(param)) {
					json.put("flag", true);
					// createDate and sceneId are read from param after addScene has run, so
					// whatever addScene stores into param is what reaches the caller.
					json.put("createDate", param.get("createDate"));
					json.put("sceneId", param.get("sceneId"));
				} else {
					json.put("flag", false);
				}
			} else {
				String oldName = param.getString("oldSceneName");
				String newName = param.getString("sceneName");
				// The duplicate-name query runs only when the name actually changed. Renaming a
				// scene to its own name therefore never counts as a conflict with itself.
				if (!oldName.equals(newName)
						&& this.sceneDao.querySceneName(param)) {
					json.put("flag", false);
					json.put("errorInfo", "scene_name_exist");
				} else if (this.sceneDao.updateScene(param)) {
					json.put("flag", true);
				} else {
					json.put("flag", false);
				}
			}
		} catch (Exception ex) {
			log.error("queryScene:" + ex.getMessage());
			json.put("flag", false);
		}
		return json;
	}

	public JSONObject loadSceneUpdateHoistory(JSONObject param) {
		JSONObject json = new JSONObject();
		// No try block here, so an exception from the DAO propagates to the caller instead of
		// becoming a flag.
		json.put("histArr", this.sceneDao.loadSceneUpdateHoistory(param));
		return json;
	}

	public JSONArray queryScene(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		try {
            // The DAO result is cast through Object to JSONArray. If it is not a JSONArray, the
            // ClassCastException is logged and the initial empty array is returned. The null third
            // argument is passed as it stands.
            jsonArr  = (JSONArray) (Object) tcSceneDAO.queryReqSceneByReqId(param.getInt("projectId"),
                    param.getInt("reqId"), null);
		} catch (Exception ex) {
			log.error("queryScene:" + ex.getMessage());
		}
		return jsonArr;
	}

    
	public JSONArray querySceneDependCom(JSONObject jsonParam) {
		JSONArray jsonArr = new JSONArray();
		try {
            Integer sceneId = jsonParam.getInt("fk_scene_id");
            Integer projectId = jsonParam.getInt("project_id");
            // The keys here are fk_scene_id and project_id, unlike the projectId used by most
            // other methods, so callers must send these exact names.
            jsonArr  = (JSONArray) (Object) tcSceneDAO.querySceneDependCom(sceneId, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

    /**
     * 取得全部权限代码
     */
    @Override
    public JSONArray queryAllRole(JSONObject param) {
        JSONArray jsonArr = new JSONArray();
        try {
            List<com.ralrivo.tc.model.Role> vector = this.tcSceneDAO
                    .getAllRoleUsers(param.getInt("projectId"));
            // With no roles, the array stays empty and the blank leading entry is not added
            // either.
            if (vector != null && vector.size() > 0) {
                // 增加一条数据，方便执行未选中清理
                JSONObject json = new JSONObject();
                json.put("code", "");
                jsonArr.add(json);
                Iterator<com.ralrivo.tc.model.Role> iter = vector.iterator();
                while (iter.hasNext()) {
                    Role role = iter.next();
                    json = new JSONObject();
                    // Each role contributes only its name under "code", the same key as the blank
                    // first entry, so the list has a single field per row.
                    json.put("code", role.getName());
                    jsonArr.add(json);
                }
            }
        } catch (Exception ex) {
            log.error("queryAllRole:" + ex.getMessage());
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

	public JSONArray queryClazz(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		try {
			Vector<String> except = new Vector<String>();
			except.add(param.getString("comName"));
			// Returns the components matching comName in the project as rows of code (name),
			// scriptName and com_pk_id. Any failure yields an empty array.
			List<ComponentBean>fullSet = this.tcSceneDAO.getAllComponent(param.getString("comName"), param.getInt("projectId"));
			if (fullSet != null && fullSet.size() > 0) {
				for(ComponentBean bean: fullSet) {
					JSONObject json = new JSONObject();
					json.put("code", bean.getName());
					json.put("scriptName", bean.getScriptName());
					json.put("com_pk_id", bean.getPkId());
					jsonArr.add(json);
				}
			}
		} catch (Exception ex) {
			log.error("queryClazz:" + ex.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

    /**
     * Adds a dependent component built from the request fields plus the named dependency list. The
     * result carries the scene set id as pk_id on success.
     */
    @Override
    public JSONObject addDependCom(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            ReqScene scene = this.getReqScene(param);
            int projectId = param.getInt("projectId");
            String userName = param.getString("userName");
            List<String> dependList = this.getDependList(param);
            boolean flag = tcSceneSyncDAO.addDependCom(scene, dependList, userName, projectId);
            // A true return from the DAO is treated as a name clash, and so is a missing scene set
            // id after the call. getReqScene never sets that id, so pk_id is only present if the
            // DAO call set it on the scene object.
            if(flag || scene.getSceneSetId() == null){
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "case_name_exist");
            }else{
                returnJson.put("pk_id", scene.getSceneSetId());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "add_depend_com_fail");
        }
        return returnJson;
    }
    
    /**
     * 根据参数构造场景对象
     * @param param
     * @return
     */
    private ReqScene getReqScene(JSONObject param){
        ReqScene scene = new ReqScene();
        scene.setCaseName(param.getString("caseName"));
        scene.setCaseRole(param.getString("caseRole"));
        scene.setFkComId(param.getInt("fkComId"));
        scene.setDescription(param.getString("description"));
        scene.setPkId(param.getInt("sceneId"));
        return scene;
    }
    
    /**
     * Collects the dependName of each entry in the "depend" array. It returns null rather than an
     * empty list when the array has no entries, so the DAO calls receive null in that case.
     */
    private List<String> getDependList(JSONObject param){
        List<String> dependList = null;
        JSONArray dependArr = param.getJSONArray("depend");
        if(dependArr != null && dependArr.size() > 0){
            dependList = new ArrayList<String>(dependArr.size());
            JSONObject json = null;
            for(int i = 0 ; i < dependArr.size(); i++){
                json = dependArr.getJSONObject(i);
                dependList.add(json.getString("dependName"));
            }
        }
        return dependList;
    }
    
    @Override
    public JSONObject updateDependCom(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            ReqScene scene = this.getReqScene(param);
            // Unlike the add path, the update needs the existing sceneSetId from the request, and
            // that same value is echoed back as pk_id.
            scene.setSceneSetId(param.getInt("sceneSetId"));
            int projectId = param.getInt("projectId");
            List<String> dependList = this.getDependList(param);
            boolean flag = tcSceneSyncDAO.updateDependCom(scene, dependList, projectId);
            // As in addDependCom, true from the DAO means the case name already exists, and the
            // update is reported as failed with "case_name_exist".
            if (flag) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "case_name_exist");
            } else {
                returnJson.put("pk_id", scene.getSceneSetId());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "update_depend_com_fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject getIOArg(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        JSONObject json = null;
        try {
            int projectId = param.getInt("projectId");
            // The key is "fk_scene_Id" with a capital I, matching addIOArg, deleteIOArg and
            // queryDependComData but not the lowercase key used elsewhere.
            int sceneId = param.getInt("fk_scene_Id");
            int type = param.getInt("type");
            List<Argument> list = tcSceneDAO.getIOArg(projectId, sceneId, type);
            JSONArray jsonArr = null;
            // jsonArr stays null when the DAO returns no arguments. Otherwise each argument
            // becomes one row of name, value, assign, description and both data-port fields.
            if(list != null && list.size() > 0){
                jsonArr = new JSONArray();
                for(Argument arg : list){
                    json = new JSONObject();
                    json.put("ioName", arg.getName());
                    json.put("ioValue", arg.getValue());
                    json.put("ioAssign", arg.getAssign());
                    json.put("ioDesc", arg.getDesc());
                    json.put("ioDataPortId", arg.getDataPortId());
                    json.put("ioDataPort", arg.getDataportValue());
                    jsonArr.add(json);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

	public JSONArray queryComList(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		try {
			// Unlike querySceneDependCom above, this goes through sceneDao and reads its rows from
			// the "objList" entry. fk_com_Id becomes the id as a string and case_name becomes the
			// label.
			JSONObject jsonReturn = this.sceneDao.querySceneDependCom(param);
			List objectList = (List) jsonReturn.get("objList");
			for (int i = 0; i < objectList.size(); i++) {
				Map map = (Map) objectList.get(i);
				JSONObject json = new JSONObject();
				json.put("id", map.get("fk_com_Id").toString());
				json.put("label", map.get("case_name"));
				jsonArr.add(json);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			jsonArr = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

    @Override
    public JSONObject addIOArg(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String type = param.getString("type");
            String paramDesc = param.getString("paramDesc");
            String paramValue = param.getString("paramValue");
            String paramName = param.getString("paramName");
            String oldName = param.getString("oldName");
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_Id");
            List<Argument> args = new ArrayList<Argument>();
            // type selects how arguments are built. 0 means one argument per entry of the
            // paramAssign array, 1 and 3 mean a single argument, and anything else, including an
            // empty type, is handled as checkpoint data of type 2. A non-numeric type throws and
            // is reported as "add_io_error".
            if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 0) {
                // 捕获的是来自于参数表的变量
                String paramAssign = param.getString("paramAssign");
                if (!StringUtil.checkIsNull(paramAssign)) {
                    JSONArray jsonArray = null;
                    jsonArray = JSONArray.fromObject(paramAssign);
                    Iterator<JSONObject> it = jsonArray.iterator();
                    while (it.hasNext()) {
                        JSONObject jsonObj = it.next();
                        // Every entry shares paramName, paramDesc and paramValue and differs only
                        // in its caseArgument. Unlike the other branches, no type is set on these
                        // arguments.
                        Argument arg = new Argument(paramName,
                                jsonObj.getString("caseArgument"), paramDesc,
                                paramValue);
                        arg.setDescription(paramDesc);
                        args.add(arg);
                    }
                }
            } else if (!StringUtil.checkIsNull(type)
                    && Integer.valueOf(type) == 1) {
                // 捕获的是组件参数的变量
                Argument arg = new Argument(paramName, paramValue, paramDesc,
                        null);
                arg.setType(Integer.parseInt(type));
                args.add(arg);
            } else if (!StringUtil.checkIsNull(type)
                    && Integer.valueOf(type) == 3) {
                // 捕获的是返回值的变量
                Argument arg = new Argument(paramName, paramValue, paramDesc,
                        null);
                arg.setType(Integer.parseInt(type));
                args.add(arg);
            } else {
                // 捕获的是校验点的数据变量，type=2
                JSONArray jsonArray = null;
                String paramAssign = param.getString("paramAssign");
                if (!StringUtil.checkIsNull(paramAssign)) {
                    // For checkpoint data each paramAssign entry supplies its own name and value,
                    // for example [{"name":"amt","value":"10"}] gives one type-2 argument named
                    // amt with value 10.
                    jsonArray = JSONArray.fromObject(paramAssign);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        Argument arg = new Argument(jsonObj.getString("name"),
                                "", "", jsonObj.getString("value"));
                        arg.setDescription(paramDesc);
                        arg.setType(2);
                        args.add(arg);
                    }
                }
            }
            // oldName is handed to the DAO with the new arguments. A true result means the
            // parameter name already exists, so the response switches to flag false.
            boolean flag = tcSceneDAO.addIOArg(args, projectId, sceneId,
                    oldName);
            if (flag) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "paramName_is_exist");
            }
        } catch (Exception e) {
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "add_io_error");
            log.error(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject deleteIOArg(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_Id");
            JSONArray paramNameArr = param.getJSONArray("paramNameArr");
            JSONObject json = null;
            int type = param.getInt("type");
            List<Argument> argList = new ArrayList<Argument>(
                    paramNameArr.size());
            // Each selected name becomes an Argument of the request's type, and the whole list is
            // removed in one DAO call.
            for(int i = 0; i < paramNameArr.size(); i++){
                json = paramNameArr.getJSONObject(i);
                Argument arg = new Argument(type, json.getString("paramName"));
                // Return-value entries (type 3) encode the name and its assignment as
                // "name~assign", for example "ret~caseA" becomes name ret and assign caseA. A
                // type-3 name without "~" throws on values[1] and is reported as "delete_io_fail".
                if(type == 3){
                    String [] values = arg.getName().split("~");
                    arg.setName(values[0]);
                    arg.setAssign(values[1]);
                }
                argList.add(arg);
            }
            tcSceneDAO.removeIOArg(argList, projectId, sceneId);
        } catch (Exception ex) {
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete_io_fail");
            log.error(ex.getMessage());
        }
        return returnJson;
    }
    
    @Override
    public JSONObject queryDependComData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int fk_com_Id = param.getInt("fk_com_Id");
            // Here fk_scene_Id is read as a string and parsed, so a numeric string is required,
            // not just a JSON number.
            int sceneId =  Integer.valueOf(param.getString("fk_scene_Id"));
            int type = param.getInt("type");
            String caseName = param.getString("comName");
            int projectId = param.getInt("projectId");
            List<String[]> listManual = tcSceneDAO.queryDependComData(fk_com_Id,
                    sceneId, type, projectId, caseName);
            JSONObject object = null;
            JSONArray jsonArr = null;
            if(listManual != null && listManual.size() > 0){
                jsonArr = new JSONArray();
                // Only the first element of each returned row is used, as both id and label of the
                // option.
                for (String[] tmpValue : listManual) {
                    object = new JSONObject();
                    object.put("id", tmpValue[0]);
                    object.put("label", tmpValue[0]);
                    jsonArr.add(object);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        } catch (SQLException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }
	
	public JSONArray queryManualScene(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		try {
			// Renames the DAO's seq, name and expected_result columns to the sequence, step and
			// expectedResult keys the client uses. Any failure gives an empty array.
			List<Map> listManual = sceneDao.queryManualScene(param);
			JSONObject object = null;
			for (Map tmpValue : listManual) {
				object = new JSONObject();
				object.put("sequence", tmpValue.get("seq"));
				object.put("step", tmpValue.get("name"));
				object.put("expectedResult", tmpValue.get("expected_result"));
				jsonArr.add(object);
			}
			
		} catch (Exception ex) {
			jsonArr = new JSONArray();
			log.error(ex.getMessage());
		}
		return jsonArr;
	}

    @Override
    public JSONObject querySceneDesignInfo(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            // Combines the manual steps and the type-5 arguments of a scene into one response,
            // stepList and dataList. Either list stays null when its DAO call returns null.
            List<ManualCase> listManual = tcSceneDAO.queryManualScene(sceneId,
                    projectId);
            JSONArray jsonArr = null;
            JSONObject json = null;
            if(listManual != null){
                jsonArr = new JSONArray();
                for(ManualCase mc : listManual){
                    json = new JSONObject();
                    json.put("sequence", mc.getSequence());
                    json.put("step", mc.getStep());
                    json.put("expectedResult", mc.getExpectedResult());
                    json.put("description", mc.getDescription());
                    jsonArr.add(json);
                }
            }
            
            returnJson.put("stepList", jsonArr);
            
            // Type 5 is the argument type that addDefaultHandData, createHandCaseByScene and
            // saveSceneData also use for the scene's hand-entered data.
            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            JSONArray argsArr = null;
            if(args != null){
                argsArr = new JSONArray();
                for(Argument arg : args){
                    json = new JSONObject();
                    json.put("name", arg.getName());
                    json.put("value", arg.getValue());
                    json.put("dpValue", arg.getDataportValue());
                    json.put("dpId", arg.getDataPortId());
                    argsArr.add(json);
                }
            }
            returnJson.put("dataList", argsArr);
        } catch (Exception ex) {
            returnJson.put("flag", false);
            log.error(ex.getMessage());
        }
        return returnJson;
    }

	public JSONObject querySenceBaseInfo(JSONObject param) {
		JSONObject json = new JSONObject();
		try {
            int projectId = param.getInt("project_id");
            Integer sceneId = param.getInt("fk_scene_id");
		    // The DAO's object replaces the local one entirely, and the flag is then added to that
		    // returned object.
		    json = this.tcSceneDAO.querySenceBaseInfo(sceneId, projectId);
			json.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
		}
		return json;
	}

	public JSONObject addManualScene(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			List<ManualCase> listCase = new ArrayList<ManualCase>();
			JSONArray jsonArray = null;
			// Each "detail" entry becomes one ManualCase. Step, expected result and description go
			// through StringUtil.checkIsNullReturnDefault with a single space as the default. The
			// whole list is handed to addManualScene together with param.
			jsonArray = JSONArray.fromObject(param.get("detail"));
			if (jsonArray != null) {
				Iterator<JSONObject> it = jsonArray.iterator();
				while (it.hasNext()) {
					JSONObject jsonObj = it.next();
					ManualCase mc = new ManualCase();
					mc.setStep(StringUtil.checkIsNullReturnDefault(jsonObj.getString("step"), " "));		
					mc.setExpectedResult(StringUtil.checkIsNullReturnDefault(jsonObj.getString("expectedResult")," "));
					mc.setDescription(StringUtil.checkIsNullReturnDefault(jsonObj.getString("description")," "));
					listCase.add(mc);
				}
			}

			this.sceneDao.addManualScene(param, listCase);
			result.put("flag", true);
		} catch (Exception ex) {
			result.put("flag", false);
			log.error(ex.getMessage());
		}
		return result;
	}

    @Override
    public JSONObject queryComponentColumns(JSONObject param, String lang) {
        JSONArray jsonArr = new JSONArray();
        JSONObject json = null;
        JSONObject returnJSON = new JSONObject();
        int count = 0;
        try {
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            long startTime = 0L;
            long endTime = 0L;

            startTime = System.currentTimeMillis();

            // The column list always starts with the case name column (field case_id) and ends
            // with case_pk_id, and the component columns sit between them.
            json = new JSONObject();
            json.put("name", TCLang.getString("tcSceneServceImpl.caseName", lang));
            json.put("field", "case_id");
            jsonArr.add(json);

            List<Allcase> comList = this.tcSceneDAO.getComIds(sceneId, projectId);

            List<String[]> comColumnList = null;
            Map<Integer, List<String[]>> comColumnMap = null;
            if (comList != null && comList.size() > 0) {
                comColumnMap = tcSceneDAO.getComField(comList, projectId);
                for (Allcase ac : comList) {
                    json = new JSONObject();
                    // Each component first gets a header column named "com:" plus its name, with
                    // the shared field v_id. It is not counted in count.
                    json.put("name", "com:".concat(ac.getName()));
                    json.put("field", "v_id");
                    jsonArr.add(json);
                    if (comColumnMap != null && comColumnMap.size() > 0) {
                        comColumnList = comColumnMap.get(ac.getFkComId());
                        // count runs across all components rather than restarting per component.
                        // Two components with 2 and 3 fields produce fields v0..v4 and columnlen
                        // 5. queryDefaultColumnsValue and createCaseByScene rely on the same order
                        // to map values back.
                        for (String[] column : comColumnList) {
                            json = new JSONObject();
                            json.put("name", column[0]);
                            json.put("field", "v".concat(String
                                    .valueOf(count++)));
                            jsonArr.add(json);
                        }
                    }
                }
            }

            endTime = System.currentTimeMillis() - startTime;
            log.info("获取列头耗时：" + endTime + "ms");
            startTime = System.currentTimeMillis();

            json = new JSONObject();
            json.put("name", "case_pk_id");
            json.put("field", "case_pk_id");
            jsonArr.add(json);

            List<Allcase> caseList = this.tcSceneDAO.getCaseBySceneId(sceneId,
                    projectId);

            endTime = System.currentTimeMillis() - startTime;
            log.info("获取用例：" + endTime + "ms");
            startTime = System.currentTimeMillis();

            if (caseList != null && caseList.size() > 0) {
                // getCaseData receives the same comList and comColumnMap that built the columns,
                // so the row values line up with the v-numbered fields. With no cases, the "data"
                // key is omitted.
                List<JSONObject> dataList = this.tcSceneDAO.getCaseData(
                        caseList, comList, comColumnMap, projectId);
                returnJSON.put("data", dataList);
            }
            returnJSON.put("columns", jsonArr);
            // On success no "flag" key is written here. Only the failure paths add flag false.
            returnJSON.put("columnlen", count);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJSON.put("flag", false);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJSON.put("flag", false);
        }
        return returnJSON;
    }
    @Override
    public JSONObject queryHandColumns(JSONObject param, String lang) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            long startTime = 0L;
            long endTime = 0L;

            startTime = System.currentTimeMillis();
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            List<Argument> args = tcSceneDAO.getHandIOArg(projectId, sceneId, 5);
            JSONArray columns = new JSONArray();
            // Hand-data columns use each type-5 argument name as both the header and the field
            // key, so data rows are keyed by argument name, which createHandCaseByScene reads
            // back.
            columns.add(getFieldJSON(TCLang.getString("tcSceneServceImpl.caseName", lang), "case_id"));
            if(args != null){
                for(Argument arg : args ){
                    columns.add(getFieldJSON(arg.getName(), arg.getName()));
                }
            }
            columns.add(getFieldJSON("case_pk_id","case_pk_id"));
            
            returnJson.put("columns", columns);
            endTime = System.currentTimeMillis() - startTime;
            log.info("获取列头耗时：" + endTime + "ms");
            startTime = System.currentTimeMillis();
            JSONArray dataArr = null;
            if(args != null){
                // The argument count is passed so the DAO can size each generated row. With no
                // arguments, an empty array is returned as data.
                dataArr = tcSceneDAO.getGenerateCaseDataBySceneId(sceneId, projectId,
                        args.size());
            }else{
                dataArr = new JSONArray();
            }
            endTime = System.currentTimeMillis() - startTime;
            log.info("获取数据：" + endTime + "ms");
            startTime = System.currentTimeMillis();
                        
            endTime = System.currentTimeMillis() - startTime;
            log.info("封装数据：" + endTime + "ms");
            returnJson.put("data", dataArr);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("flag", false);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject addDefaultHandData(JSONObject param, String lang) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            JSONObject data = new JSONObject();
            // Builds a template row for a new hand-data case. case_pk_id 0 marks it as unsaved,
            // and createHandCaseByScene gives such rows fresh ids. Each type-5 argument supplies
            // its current value under its name.
            data.put("case_id", TCLang.getString("tcSceneServceImpl.default", lang));
            data.put("case_pk_id", 0);
            if(args != null){
                for(Argument arg : args ){
                    data.put(arg.getName(), arg.getValue());
                }
            }
            returnJson.put("deaultData", data);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }
    
    /**
     * Builds one column descriptor with the display "name" and the data "field" key.
     */
    private JSONObject getFieldJSON(String name, String field){
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("field", field);
        return json;
    }

    @Override
    public JSONObject queryDefaultColumnsValue(JSONObject param, String lang) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            List<Allcase> comList = this.tcSceneDAO.getComIds(sceneId, projectId);
            Map<Integer, List<String[]>> comDataMap = null;
            JSONObject json = new JSONObject();
            json.put("case_id", TCLang.getString("tcSceneServceImpl.defaultCompData", lang));
            json.put("case_pk_id", 0);
            if (comList != null) {
                comDataMap = tcSceneDAO.getComField(comList, projectId);
                int count = 0;
                // Numbers the fields v0, v1, ... in the same component and field order as
                // queryComponentColumns, and stores each field's second element as the default
                // value. Components with no field list add no keys, so later fields shift to lower
                // numbers.
                for (Allcase accom : comList) {
                    List<String[]> valueList = comDataMap.get(accom.getFkComId());
                    if (valueList != null && valueList.size() > 0) {
                        for (String[] field : valueList) {
                            json.put("v".concat(String.valueOf(count++)),
                                    field[1]);
                        }
                    }
                }
            }
            returnJson.put("returnInfo", json);
        } catch (SQLException e) {
            returnJson.put("flag", false);
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject createCaseByScene(JSONObject param) {
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("flag", true);
        try {
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            String createUser = param.getString("created_user");
            JSONArray datas = param.getJSONArray("data");
            String path = param.getString("path");
            int removeDb = param.getInt("removeDb");
            
            // The group case that new cases are attached to. Its pk id becomes their parent and
            // its tier plus "000" becomes their tier.
            Allcase acGroup = tcSceneDAO.generateCaseGroup(projectId, createUser, sceneId);
            
            log.info("获取存在的用例！");
            // Existing cases of the scene, keyed by pk id. The second array element is the case's
            // data table name.
            Map<Integer, String[]> caseMap = tcSceneDAO
                    .getCaseTableNameSceneId(sceneId, projectId);
            int count = 0;
            // The first pass counts the rows that need new ids. A row with case_pk_id 0, or with a
            // pk id the scene no longer has, counts once. The latter is rewritten to 0 inside
            // datas, and the second pass relies on that rewrite.
            for (int i = 0; i < datas.size(); i++) {
                JSONObject json = datas.getJSONObject(i);
                if (json.getInt("case_pk_id") == 0) {
                    count++;
                } else {
                    if (!caseMap.containsKey(json.getInt("case_pk_id"))) {
                        json.put("case_pk_id", 0);
                        count++;
                    }
                }
            }

            int pkId = 0, tableId = 0;
            if (count > 0) {
                // Each call returns the first value of a block of count ids. With count 3 and a
                // return of 100, the new cases get pk ids 100, 101 and 102, and the table counter
                // advances the same way.
                pkId = this.syDao.increaseTranLenIndex("allcase", count,
                        projectId);
                tableId = this.syDao.increaseTranLenIndex("set_allcase", count,
                        projectId);
            }

            List<Allcase> comList = this.tcSceneDAO.getComIds(sceneId,
                    projectId);

            Map<Integer, List<String[]>> comDataMap = null;
            if (comList != null) {
                comDataMap = tcSceneDAO.getComField(comList, projectId);
            }
            List<Argument> argList = null;
            // argList is created only when components have fields. Otherwise it stays null and
            // createAutoCase receives null.
            if (comDataMap != null && comDataMap.size() > 0) {
                if (argList == null) {
                    argList = new ArrayList<Argument>();
                }
            }

            JSONArray jsonArr = new JSONArray();
            List<Allcase> caseList = new ArrayList<Allcase>();
            log.info("封装数据！");
            int seq = 1;
            for (int i = 0; i < datas.size(); i++) {
                JSONObject json = datas.getJSONObject(i);
                Allcase ac = new Allcase();
                ac.setPkId(json.getInt("case_pk_id"));
                ac.setName(json.getString("case_id"));
                ac.setSceneId(sceneId);
                if (ac.getPkId() == 0) {
                    ac.setParentId(acGroup.getPkId());
                    ac.setTier(acGroup.getTier().concat("000"));

                    ac.setPkId(pkId++);
                    ac.setTableName("Set" + tableId++);

                    JSONObject tmpJson = new JSONObject();
                    tmpJson.put("case_id", ac.getName());
                    tmpJson.put("case_pk_id", ac.getPkId());
                    jsonArr.add(tmpJson);
                } else {
                    String[] value = caseMap.get(ac.getPkId());
                    ac.setTableName(value[1]);
                    // Removing matched cases leaves in caseMap only the existing cases that were
                    // not submitted. createAutoCase receives that remainder along with removeDb.
                    caseMap.remove(ac.getPkId());
                }

                seq = 1;
                if (comDataMap != null && comDataMap.size() > 0) {
                    // count restarts at 0 for each row so that v0, v1, ... are read in the same
                    // order queryComponentColumns numbered them. seq restarts at 1 for each
                    // component.
                    count = 0;
                    for (Allcase com : comList) {
                        seq = 1;
                        List<String[]> list = comDataMap
                                .get(com.getFkComId());
                        for (String[] field : list) {
                            // Type-4 arguments are named "<component case name>.<field>" with the
                            // assignment "<component case name>.null", and each is tied to this
                            // case through its table name.
                            Argument arg = new Argument(4,  com.getCaseName()
                                    .concat(".").concat(field[0]));
                            arg.setAssign(com.getCaseName().concat(".null"));
                            arg.setValue(json.getString("v".concat(String
                                    .valueOf(count++))));
                            arg.setSetName(ac.getTableName());
                            arg.setSequence(seq++);
                            argList.add(arg);
                        }
                    }
                }
                caseList.add(ac);
            }

            log.info("插入到数据库！");
            tcSceneDAO.createAutoCase(caseList, argList, caseMap, path, sceneId, createUser, projectId, removeDb);
            // returnInfo lists only the newly created cases with their new pk ids (case_id and
            // case_pk_id). Existing cases do not appear.
            returnJSON.put("returnInfo", jsonArr);
            return returnJSON;
        } catch (Exception e) {
            e.printStackTrace();
            returnJSON.put("flag", false);
            log.error(e.getMessage());
        }
        return returnJSON;
    }

    @Override
    public JSONObject createHandCaseByScene(JSONObject param) {
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("flag", true);

        try {
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            String createUser = param.getString("created_user");
            JSONArray datas = param.getJSONArray("data");
            String path = param.getString("path");
            // Follows the same id reservation and existing-case matching as createCaseByScene, but
            // its values come from the type-5 hand arguments keyed by name rather than from
            // v-numbered fields.
            Allcase acGroup = tcSceneDAO.generateCaseGroup(projectId, createUser, sceneId);
            Map<Integer, String[]> caseMap = tcSceneDAO.getCaseTableNameSceneId(sceneId,
                    projectId);
            int count = 0;
            for (int i = 0; i < datas.size(); i++) {
                JSONObject json = datas.getJSONObject(i);
                if (json.getInt("case_pk_id") == 0) {
                    count++;
                } else {
                    if (!caseMap.containsKey(json.getInt("case_pk_id"))) {
                        json.put("case_pk_id", 0);
                        count++;
                    }
                }
            }
            int pkId = 0, tableId = 0;
            if (count > 0) {
                pkId = this.syDao.increaseTranLenIndex("allcase", count, projectId);
                tableId = this.syDao.increaseTranLenIndex("set_allcase", count, projectId);
            }

            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            List<Allcase> caseList = new ArrayList<Allcase>();
            List<Argument> argsList = new ArrayList<Argument>();
            for (int i = 0; i < datas.size(); i++) {
                JSONObject json = datas.getJSONObject(i);
                Allcase ac = new Allcase();
                ac.setPkId(json.getInt("case_pk_id"));
                ac.setName(json.getString("case_id"));
                ac.setSceneId(sceneId);
                if (ac.getPkId() == 0) {
                    ac.setParentId(acGroup.getPkId());
                    ac.setTier(acGroup.getTier().concat("000"));
                    ac.setPkId(pkId++);
                    ac.setTableName("Set" + tableId++);
                    // Each new case name is added as a top-level key of the result with its new pk
                    // id. Two new rows with the same name leave only the last id.
                    returnJSON.put(ac.getName(), ac.getPkId());
                } else {
                    // 用例已经存在，沿用原有的数据表名
                    String[] value = caseMap.get(ac.getPkId());
                    ac.setTableName(value[1]);
                    caseMap.remove(ac.getPkId());
                }
                if(args != null){
                    Argument tmpArg = null;
                    int seq = 1;
                    for(Argument arg : args){
                        
                        // Every type-5 argument becomes one value for this case, looked up in the
                        // row by the argument name. The assignment is fixed at "-1" and the
                        // sequence restarts at 1 for each case.
                        tmpArg = new Argument(5, arg.getName());
                        tmpArg.setSetName(ac.getTableName());
                        tmpArg.setValue(json.get(arg.getName()));
                        tmpArg.setAssign("-1");
                        tmpArg.setSequence(seq++);
                        argsList.add(tmpArg);
                    }
                }
                caseList.add(ac);
            }
            tcSceneDAO.createHandCase(caseList, argsList, caseMap, path,
                    createUser, projectId);
        } catch (Exception e) {
            e.printStackTrace();
            returnJSON.put("flag", false);
            log.error(e.getMessage());
        }
        return returnJSON;
    }


	/**
	 * Returns a new empty array whatever the parameter holds.
	 */
	public JSONArray queryColumnsValue(JSONObject jsonParam) {
		JSONArray jsonArr = new JSONArray();
		
		return jsonArr;
	}


	public JSONObject removeDependCom(JSONObject param) {
		JSONObject jsonReturn = null;
		try {
			// The DAO returns null on success. A non-null object is passed on to the caller with
			// flag false added.
			jsonReturn = this.sceneDao.removeDependCom(param);
			if(jsonReturn == null){
				jsonReturn = new JSONObject();
				jsonReturn.put("flag", true);
			}else{
				jsonReturn.put("flag", false);				
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			jsonReturn = new JSONObject();
			jsonReturn.put("flag", false);
		}
		return jsonReturn;
	}
	
	
	public JSONArray querySceneCaseBug(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			// Returns whatever extDAO gives, cast to JSONArray. Any failure leaves the result
			// null, so callers must handle null.
			jsonArr =   (JSONArray) extDAO.querySceneCaseBug(1,param.getInt("fk_scene_id"), param.getInt("project_id"));
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return jsonArr;
	}


	public JSONObject loadSceneCaseInfo(JSONObject param) {
		JSONObject json = null;
		try {
			// The DAO result is returned as is. On an exception the caller gets null, not a flag
			// object.
			json = this.sceneDao.loadSceneCaseInfo(param);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}


	public JSONObject runScene(JSONObject param) {
		JSONObject json = null;
		try {
			// On failure a fresh object carries flag false and the fixed errorInfo text "insert
			// into db error".
			json = this.sceneDao.runScene(param);
		} catch (Exception e) {

			log.error(e.getMessage());
			if(json == null){
				json = new JSONObject();				
			}
			json.put("flag", false);
			json.put("errorInfo", "insert into db error");
		}
		return json;
	}


    @Override
    public JSONArray loadRunSceneList(JSONObject param) {
        JSONArray json = null;
        try {
            // Returns null if the DAO call throws.
            json = sceneDaoExtend.loadRunSceneList( param);
            
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return json;
    }


    @Override
    public JSONObject loadRunSceneDetail(JSONObject param) {
        JSONObject json = null;
        try {
            // The DAO's object is returned unchanged. Only a failure builds a new object, with
            // flag false.
            json = sceneDaoExtend.loadRunSceneDetail(param);
        } catch (Exception e) {
          
            log.error(e.getMessage());
            json = new JSONObject();               
            json.put("flag", false);
        }
        return json;
    }


    
    @Override
    public JSONObject saveRunComInfo(JSONObject param) {
        JSONObject json = null;
        try {
            // Passes the request straight to the extended DAO. On failure it returns flag false
            // instead of the DAO's object.
            json = sceneDaoExtend.saveRunComInfo( param);
            
        } catch (Exception e) {
            log.error(e.getMessage());
            json = new JSONObject();               
            json.put("flag", false);
        }
        return json;
    }


    @Override
    public JSONObject endRunScene(JSONObject param) {
        JSONObject json = null;
        try {
            // Ends the scene run through the extended DAO, with the same failure handling as
            // saveRunComInfo.
            json = sceneDaoExtend.endRunScene( param);
            
        } catch (Exception e) {
            log.error(e.getMessage());
            json = new JSONObject();               
            json.put("flag", false);
        }
        return json;
    }

    @Override
    public JSONObject saveSceneData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            JSONArray dataArr = param.getJSONArray("data");
            JSONObject json = null;
            // All type-5 arguments of the scene are removed first, so the request's data list
            // replaces them entirely. A missing data array only clears them.
            tcSceneDAO.removeIOArg(sceneId, projectId, 5);
            if(dataArr != null){
                List<Argument> argList = new ArrayList<Argument>();
                Map<String, String> dpMap = new HashMap<String, String>(argList.size());
                for(int i = 0; i < dataArr.size(); i++){
                    json = dataArr.getJSONObject(i);
                    Argument arg = new Argument(5, json.getString("name"));
                    arg.setValue(json.getString("value"));
                    argList.add(arg);
                    // A datapool value "source->column" records a rename. The key is oldName
                    // joined directly with the column part and the value is the new name. For
                    // oldName "amt" and datapool "pool->c1", this gives key "amtc1" mapped to the
                    // new name.
                    if(json.get("datapool") != null && !"".equals(json.getString("datapool"))){
                        String[] dpCols = json.getString("datapool").split("->");
                        if(dpCols != null && dpCols.length == 2){
                            dpMap.put(json.getString("oldName").concat(dpCols[1]), arg.getName());
                        }
                    }
                }
                tcSceneDAO.addHandIOArg(argList, projectId, sceneId, dpMap);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }


    @Override
    public JSONObject updateCheckPointValue(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            JSONArray detail = param.getJSONArray("detail");
            List<Argument> argList = new ArrayList<Argument>(detail.size());
            Argument arg = null;
            JSONObject json = null;
            for(int i = 0; i < detail.size(); i++){
                json = detail.getJSONObject(i);
                // Each entry becomes a type-2 checkpoint argument built from its name and value,
                // with "" as the middle constructor argument, and all entries are updated in one
                // DAO call.
                arg = new Argument(json.getString("name"), "", json.getString("value"));
                arg.setType(2);
                argList.add(arg);
            }
            tcSceneDAO.updateCheckPointValue(argList, sceneId, projectId);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }


    @Override
    public JSONObject loadSceneAllParam(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            JSONObject json = null;
            if(args != null){
                // handList holds only the names of the scene's type-5 arguments. It is omitted
                // when the DAO returns null.
                JSONArray handArr = new JSONArray();
                for(Argument arg : args){
                   json = new JSONObject(); 
                   json.put("name", arg.getName());
                   handArr.add(json);
                }
                returnJson.put("handList", handArr);
            }
            
            List<Allcase> comList = this.tcSceneDAO.getComIds(sceneId, projectId);
            List<String[]> comColumnList = null;
            Map<Integer, List<String[]>> comColumnMap = null;
            if (comList != null && comList.size() > 0) {
                JSONArray dataArr = new JSONArray();
                comColumnMap = tcSceneDAO.getComField(comList, projectId);
                for (Allcase ac : comList) {
                    if (comColumnMap != null && comColumnMap.size() > 0) {
                        comColumnList = comColumnMap.get(ac.getFkComId());
                        for (String[] column : comColumnList) {
                            json = new JSONObject();
                            // Each component field appears as "<case name>.<field>" for display
                            // and "<case name>_<field>" as its id. autoList is omitted when the
                            // scene has no components.
                            json.put("name", ac.getCaseName().concat(".").concat(column[0]));
                            json.put("id", ac.getCaseName().concat("_").concat(column[0]));
                            dataArr.add(json);
                        }
                    }
                }
                returnJson.put("autoList", dataArr);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }


    @Override
    public JSONObject copyHandDataToAuto(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            JSONArray relation = param.getJSONArray("relation");
            if(relation != null && relation.size() > 0){
                Map<String, String> relationMap = new HashMap<String, String>();
                JSONObject json = null;
                for(int i = 0; i < relation.size(); i++){
                    json = relation.getJSONObject(i);
                    // Maps each source field to a target field. A source listed twice keeps its
                    // last target, and an empty relation array calls no DAO at all.
                    relationMap.put(json.getString("source"), json.getString("target"));
                }
                tcSceneDAO.copyHandDataToAuto(relationMap, projectId, sceneId);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject uploadFile(List<FileItem> fileItems, String path,
            String timestamp, boolean isRePeat, Integer projectId) {
        
        String newFileName = "";
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            // 保存上传文件
            for (FileItem item : fileItems) {
                // Only real file parts are saved; plain form fields are skipped.
                if (!item.isFormField()) {

                    String tmpSavePath = "file/" + projectId;
                    
                    // 创建项目附件目录
                    makeFileDir(path, tmpSavePath);

                    tmpSavePath += "\\Scene";

                    // 创建场景附件目录
                    makeFileDir(path, tmpSavePath);
                    tmpSavePath += "\\" + timestamp;
                    makeFileDir(path, tmpSavePath);
                    // The stored name is the timestamp plus everything from the first "." of the
                    // uploaded name. "report.v2.xlsx" with timestamp 123 becomes "123.v2.xlsx". A
                    // name without "." makes indexOf return -1, the substring throws, and the
                    // result is flag false.
                    String tmpfileName = timestamp
                            + item.getName().substring(
                                    item.getName().indexOf("."));
                    newFileName = path + "\\" + tmpSavePath + "\\"
                            + tmpfileName;
                    File newFile = new File(newFileName);
                    // The target's canonical path must lie under the base path. Otherwise the
                    // upload stops with an IOException and flag false.
                    if (!isInsideDir(new File(path), newFile)) {
                        throw new IOException("Invalid file name: " + item.getName());
                    }
                    item.write(newFile);

                    // fileSource is the relative directory under path, not the file name.
                    // deleteScene later receives such names through its fileName parameter.
                    returnJson.put("fileSource", tmpSavePath);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject loadParamByFkSceneId(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            JSONObject json = null;
            JSONArray jsonArr = new JSONArray();
            List<Allcase> comList = this.tcSceneDAO
                    .getComIds(sceneId, projectId);

            List<String[]> comColumnList = null;
            Map<Integer, List<String[]>> comColumnMap = null;
            if (comList != null && comList.size() > 0) {
                comColumnMap = tcSceneDAO.getComField(comList, projectId);
                for (Allcase ac : comList) {
                    if (comColumnMap != null && comColumnMap.size() > 0) {
                        comColumnList = comColumnMap.get(ac.getFkComId());
                        for (String[] column : comColumnList) {
                            json = new JSONObject();
                            // The id and the label are both "<case name>.<field>", one option per
                            // field of every component in the scene.
                            json.put("id" , ac.getCaseName().concat(".").concat(column[0]));
                            json.put("label" , ac.getCaseName().concat(".").concat(column[0]));
                            jsonArr.add(json);
                        }
                    }
                }
            }
            returnJson.put("columnList", jsonArr);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }
    
    @Override
    public JSONObject loadDataByColumName(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            String caseName = param.getString("caseName");
            // Returns the DAO's values for the given caseName across the scene's cases as
            // dataList.
            List<String> dataList = tcSceneDAO.getAllCaseDataByColumnName(sceneId, projectId, caseName);
            returnJson.put("dataList", dataList);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject importAutoCaseDataFromExcel(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            String fileName = param.getString("fileName");
            String createUser = param.getString("userName");
            Integer row = param.getInt("row");
            Allcase acGroup = this.tcSceneDAO.generateCaseGroup(projectId,
                    createUser, sceneId);
            List<Allcase> comList = this.tcSceneDAO.getComIds(sceneId,
                    projectId);
            Map<Integer, List<String[]>> comDataMap = null;
            if (comList != null) {
                comDataMap = this.tcSceneDAO.getComField(comList, projectId);
            }
            
            // One argument list per imported case. Its size decides how many ids and tables are
            // reserved below, and an empty result creates nothing.
            List<List<Argument>> caseList = tcSceneFileExtend.importReqFromExcel(fileName, comList, comDataMap);
            int pkId = 0, tableId = 0;
            if (caseList.size() > 0) {
                pkId = this.syDao.increaseTranLenIndex("allcase",
                        caseList.size(), projectId);
                tableId = this.syDao.increaseTranLenIndex("set_allcase",
                        caseList.size(), projectId);
                int caseSize = caseList.size();
                List<Allcase> newCaseList = new ArrayList<Allcase>();
                List<Argument> newargList = new ArrayList<Argument>();
                for (int i = 0; i < caseSize; i++) {
                    Allcase ac = new Allcase();
                    // The name concatenates the group name, the row value and the 1-based index as
                    // text. Group "G", row 2 and the first case give "G21".
                    ac.setName(acGroup.getName() + row + (i + 1));
                    ac.setPkId(pkId++);
                    ac.setTableName("Set" + tableId++);
                    ac.setParentId(acGroup.getPkId());
                    ac.setLevel(1);
                    ac.setTier(acGroup.getTier().concat("000"));
                    ac.setSceneId(sceneId);
                    newCaseList.add(ac);
                    List<Argument> argList = caseList.get(i);
                    for(Argument arg : argList){
                        arg.setSetName(ac.getTableName());
                        newargList.add(arg);
                    }
                    // Empties the per-case list after its arguments have been copied into
                    // newargList. newargList itself still holds the arguments passed to the DAO.
                    argList.removeAll(argList);
                }
                this.tcSceneDAO.createAutoCaseFromExcel(newCaseList, createUser,
                        sceneId, projectId, newargList);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    
    
    
    /**
     * Compares canonical paths, which resolve "." and ".." segments. The separator is appended to
     * the base so a sibling such as "/data2" is not treated as lying inside "/data".
     */
    private boolean isInsideDir(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Creates only the last directory of path plus "\\" plus tmpSavePath, and does nothing if it
     * already exists. Callers must create the parent levels first, and the result of mkdir is not
     * checked.
     */
    private void makeFileDir(String path, String tmpSavePath) {
        String savePath = path + "\\" + tmpSavePath;
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }
    }
    
    public static void main(String[] args) {
        String dd = "答案发发发";
    }

}
