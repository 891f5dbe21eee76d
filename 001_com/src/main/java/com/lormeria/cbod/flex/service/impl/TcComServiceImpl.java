/*
 * Serves the component and script maintenance screens: each public method reads fields from a JSON
 * request, builds a ComponentBean, ConstraintsModel or plain map, hands it to one of the DAO
 * fields, and returns a JSON object whose "flag" or "info" key reports the outcome. Besides
 * database work it manages script files on disk: uploads go into a folder named after the data
 * name plus an "xml" folder, deletes remove those folders, and downloads copy and zip them. The
 * DAO fields are created once per service instance and shared by every call. Several create,
 * update and delete methods are synchronized so that a name check and the following save run
 * without interleaving on the same instance.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ComDictRelationModel;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.sysconf.Runner;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.IDataDicExtDao;
import com.ixvavex.testcenter.importer.model.ReadDataFromExcel;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentFileServiceImpl;
import com.lormeria.cbod.flex.service.bsh.BSHAnalyzerBean;
import com.lormeria.cbod.flex.service.inter.TcComService;
import com.lormeria.component.ComponentTreeNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.server.ixvavex.NetServer;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * 组件、脚本维护服务类，实现了TcComService接口
 * 
 */
public class TcComServiceImpl extends CommanServiceImpl implements TcComService {

	/**
	 * Extended DAO that works with names and string project ids; used for the tree, inheritance
	 * queries, dictionary links, runners and the spreadsheet import.
	 */
	protected IComponentExtDAO objComExtDao = DAOFactroy.getInstance().getComponentExtDAO();
	/**
	 * Data dictionary DAO, read only by copyQuoteDict to fetch a dictionary item and its values.
	 */
	private IDataDicExtDao dataDicDao = DAOFactroy.getInstance().getDataDicExtDao();

	/**
	 * Main component DAO keyed by numeric id and project id; most reads and writes in this class
	 * go through it.
	 */
	private IComponentDAO comDao = FlexDAOFactory.getInstance().getComponentDAO();

	/**
	 * Script file helper: reads the parameter rows of an uploaded script's data and renames script
	 * files after a save.
	 */
	ComponentFileServiceImpl comFileImpl = new ComponentFileServiceImpl();
	/**
	 * DAO whose addGroup and addLeaf return true when the name is already taken; addGroup and
	 * addLeaf here treat that true result as a duplicate-name failure.
	 */
	private IComponentSynchronizedDAO comSynDao = FlexDAOFactory.getInstance().getComponentSynDAO();
	static Logger log = Logger.getLogger(TcComServiceImpl.class);

	/**
	 * moduleType is inherited; importComponent passes it as "module_type" when it looks up
	 * attribute ids.
	 */
	public TcComServiceImpl() {
		super();
		moduleType = 3;
	}

	/**
	 * Creates a component group (level 0, type 0, no base component, runner -1) through comSynDao.
	 * On success the DAO has filled in the bean's pkId and tier, which are read back and returned;
	 * on a duplicate name or any exception the flag is false and errorInfo holds a localized
	 * message.
	 */
	public net.sf.json.JSONObject addGroup(net.sf.json.JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {
			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			String groupName = param.getString("name");
			String desc = param.getString("desc");
			String userName = param.getString("userName");
			String tier = param.getString("tier");
			ComponentBean bean = new ComponentBean();
			// 设置projectId
			bean.setProjectId(projectId);
			bean.setParentId(parentId);
			bean.setGroupName(groupName);
			bean.setLevel(0);
			bean.setType(0);
			bean.setExtendId(0);
			bean.setRunnerId(-1);
			bean.setDescription(desc);
			bean.setRootName("rootName");
			bean.setCreateDate(userName);
			bean.setCreateDate(StringUtil.getNow1());
			bean.setTier(tier);
			// The bean is passed in and read again afterwards, so the DAO is expected to set its
			// generated key and tier in place.
			boolean flag = comSynDao.addGroup(bean);
			if (flag) {
				returnJson.put("flag", false);
				// 组件组名称已经存在，请重新输入
				value = TCLang.getString("tcComServiceImpl.saveGroupName", lang);
				returnJson.put("errorInfo", value);
			} else {
				returnJson.put("pkId", bean.getPkId());
				returnJson.put("tier", bean.getTier());
				log.debug("...pkId:" + bean.getPkId() + "....tier:" + bean.getTier());
			}
		} catch (Exception ex) {
			// A missing request key also lands here, because the json-lib getInt and getString
			// calls throw when the key is absent.
			log.info(ex.getMessage());
			returnJson.put("flag", false);

			// 保存失败，请重新输入！
			value = TCLang.getString("tcComServiceImpl.saveFails", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}

	/**
	 * 添加APP叶子节点组件
	 */
	public net.sf.json.JSONObject addLeaf(net.sf.json.JSONObject param, String lang) {

		// Creates a script (APP) leaf component at level 1, type 1, inheriting from extendsComId.
		// The script's data rows are read from the upload folder first and saved together with the
		// bean in one DAO call.
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {
			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			String groupName = param.getString("groupName");
			String desc = param.getString("description");
			String name = param.getString("name");
			String scriptName = param.getString("scriptName");
			Integer runnerId = param.getInt("runId");
			String userName = param.getString("userName");
			int extendId = param.getInt("extendsComId");
			String dataName = param.getString("dataName");
			String version = param.getString("version");
			String path = param.getString("path");
			String tier = param.getString("tier");
			ComponentBean bean = new ComponentBean();
			bean.setProjectId(projectId);
			bean.setParentId(parentId);
			bean.setGroupName(groupName);
			bean.setVersion(version);
			bean.setName(name);
			bean.setLevel(1);
			bean.setType(1);
			bean.setExtendId(extendId);
			bean.setScriptName(scriptName);
			bean.setRunnerId(runnerId);
			bean.setDataName(dataName);
			bean.setDescription(desc);
			bean.setRootName("rootName");
			bean.setCreateDate(userName);
			bean.setCreateDate(StringUtil.getNow1());
			// The leaf's tier is the requested tier with "000" appended; for example a request
			// tier "001" is stored as "001000".
			bean.setTier(tier.concat("000"));
			// Reads the parameter rows for the script from the files under path, keyed by script
			// name, runner and data name, so they can be stored with the new component.
			Vector<String[]> vt = comFileImpl.getScriptData(path, scriptName, runnerId, dataName);
			boolean flag = comSynDao.addLeaf(bean, vt);
			if (flag) {
				returnJson.put("flag", false);
				// 组件名称已经存在，请重新输入
				value = TCLang.getString("tcComServiceImpl.existGroupName", lang);
				returnJson.put("errorInfo", value);
			} else {
				// 替换不正确的脚本名称
				if (bean.getScriptName() != null && !"".equals(bean.getScriptName())) {
					comFileImpl.changeScriptFileName(path, scriptName, bean.getScriptName());
				}
				returnJson.put("pkId", bean.getPkId());
				log.debug("...pkId:" + bean.getPkId() + "....tier:" + bean.getTier());

			}
		} catch (Exception ex) {
			// On failure only flag=false is returned; unlike addGroup no errorInfo message is set.
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);

		}
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject getChildrenByParentId(net.sf.json.JSONObject param) {
		// Lists the direct children of a tree node and converts each bean with getJsonFromBean. An
		// empty JSON array is built only when the DAO returns a list; a null list leaves
		// returnInfo without an array.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer parentId = param.getInt("parentId");
		Integer projectId = param.getInt("projectId");
		try {
			List<ComponentBean> list = this.comDao.getChildrenByParentId(parentId, projectId);
			JSONArray jsonArr = null;
			if (list != null) {
				jsonArr = new JSONArray();
				for (ComponentBean bean : list) {
					JSONObject json = getJsonFromBean(bean);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;

	}

	/**
	 * doEvent:获取组件信息
	 * 
	 * @param paramObj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject getComponentInfo(net.sf.json.JSONObject paramObj, String lang) {
		// Loads one component and dispatches on "type": 0 base info, 1 script text, 2 data rows, 3
		// check rules, 4 manual check steps. An unknown bean gives flag=false; a type outside 0 to
		// 4 leaves obj unset, so null is returned. For example type 2 with comId 15 loads bean 15
		// and returns its data rows in the requested language.
		JSONObject obj = null;
		int type = paramObj.getInt("type");
		int comId = paramObj.getInt("comId");
		int projectId = paramObj.getInt("projectId");
		try {
			ComponentBean bean = this.comDao.getComponentById(comId,projectId);
			if (bean == null) {
				obj = new JSONObject();
				obj.put("flag", false);
			} else {
				// 获取详细信息
				if (type == 0) {
					log.debug("..detail");
					obj = this.getComponentBaseInfo(bean);
					// 获取脚本信息
				} else if (type == 1) {
					log.debug("..script");
					// "path" is read only for the script view, so only type 1 requests need it.
					String path = paramObj.getString("path");
					obj = this.getComponentScript(bean, path);
					// 获取数据
				} else if (type == 2) {
					log.debug("..data");
					obj = this.getComponentData(bean, lang);
					// 获取规则
				} else if (type == 3) {
					log.debug("..rule");
					obj = this.getChecks(bean);
					// 获取检查步骤
				} else if (type == 4) {
					log.debug("..step");
					obj = this.getComponentDesign(bean);
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			obj = new JSONObject();
			obj.put("flag", false);
		}
		return obj;
	}

	/**
	 * 设置基本信息
	 * 
	 * @return
	 */
	private net.sf.json.JSONObject getComponentBaseInfo(ComponentBean bean) {
		// Wraps getComponent's fields under "comInfo" and, when extendId is non-zero, adds the
		// base component's name. If the base lookup returns null the resulting exception is caught
		// and the flag is false.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONObject comJson = getComponent(bean);
			// 设置基类
			if (bean.getExtendId() != 0) {
				ComponentBean extendBean = this.comDao.getComponentById(bean.getExtendId(),bean.getProjectId());
				comJson.put("extendComName", extendBean.getName());
			}
			returnJson.put("comInfo", comJson);
		} catch (Exception ex) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 获取脚本信息
	 * 
	 * @param bean
	 * @return
	 */
	private net.sf.json.JSONObject getComponentScript(ComponentBean bean, String path) {
		// Returns the script source under "script" only when the bean names a script; with no
		// script name the result is an empty object with no flag.
		JSONObject returnJson = new JSONObject();
		if (bean.getScriptName() != null && !"".equals(bean.getScriptName())) {
			try {
				returnJson.put("script", getScriptSource(bean, path));
			} catch (Exception ex) {
				ex.printStackTrace();
				returnJson.put("flag", false);
			}
		}
		return returnJson;
	}

	/**
	 * 获取数据
	 * 
	 * @param bean
	 * @return
	 * @throws SQLException
	 */
	private net.sf.json.JSONObject getComponentData(ComponentBean bean, String lang) throws SQLException {
		// Any SQLException propagates to getComponentInfo, which turns it into flag=false.
		JSONObject returnJson = new JSONObject();
		List<String[]> dataList = comDao.getScriptData(bean.getPkId().intValue(), bean.getProjectId().intValue(), lang);
		returnJson.put("dataList", dataList);
		return returnJson;
	}

	/**
	 * 获取检查规则
	 * 
	 * @param bean
	 * @return
	 * @throws SQLException
	 */
	private net.sf.json.JSONObject getChecks(ComponentBean bean) throws SQLException {
		// Converts each stored check rule row into JSON. Rows hold ten columns: the nine listed
		// below plus hasCondition at index 9. The condition and check columns pack three values
		// joined by "|", for example "AMT|2|1" becomes field AMT, index 2 and type/mode 1.
		JSONObject returnJson = new JSONObject();
		JSONArray checkList = new JSONArray();
		List<String[]> list = comDao.getConstraintInfo(bean.getProjectId(),bean.getPkId());
		for (String[] array : list) {
			JSONObject json = new JSONObject();
			/*
			 * 检查ID 0, foreign_id 1, Target_Field 2, con_Field 3, con_Value 4,
			 * check_Field 5, check_Value 6, con_value_index 7, res_value_index 8
			 */
			json.put("checkId", array[0]);
			json.put("componentId", array[1]);
			json.put("targetField", array[2]);
			// 条件字段
			if (StringUtil.checkIsNull(array[3])) {
				json.put("conditionField", "");
				json.put("con_index", "");
				json.put("con_type", "");
			} else {
				// Pattern.quote is needed because split takes a regular expression and a bare "|"
				// would match the empty string, splitting between every character.
				String[] arr = array[3].split(Pattern.quote("|"));
				json.put("conditionField", arr[0]);
				json.put("con_index", arr[1]);
				json.put("con_type", arr[2]);
			}
			// 条件值
			json.put("condValue", array[4]);
			// 检查字段
			String[] checkArr = array[5].split(Pattern.quote("|"));
			json.put("checkField", checkArr[0]);
			json.put("res_index", checkArr[1]);
			json.put("checkMode", checkArr[2]);
			json.put("checkValue", array[6]);
			// 条件值标识
			json.put("con_value_index", array[7]);
			// 检查结果标识
			json.put("res_value_index", array[8]);
			// 是否有附加条件
			json.put("hasCondition", array[9]);
			checkList.add(json);
		}
		returnJson.put("checkList", checkList);
		return returnJson;
	}

	/**
	 * 获取基本组件信息
	 * 
	 * @param bean
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private net.sf.json.JSONObject getComponent(ComponentBean bean) {
		// Builds the basic field set for the detail view; the script name is sent twice, under
		// "scriptname" and "uploadScriptname".
		JSONObject comJson = new JSONObject();
		comJson.put("name", bean.getName());
		comJson.put("version", bean.getVersion());
		comJson.put("desc", bean.getDescription());
		comJson.put("dataname", bean.getDataName());
		comJson.put("scriptname", bean.getScriptName());

		comJson.put("uploadScriptname", bean.getScriptName());
		// 基类ID
		comJson.put("extendComId", bean.getExtendId());
		// runner
		Runner r = TCConfig.getRunner(bean.getRunnerId());
		if (r == null) {
			comJson.put("runnerid", "No RunEnviroment");
			comJson.put("type", "0");
		} else {
			comJson.put("runnerid", r.getName());
			comJson.put("type", r.getType());
		}
		return comJson;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject getComponentDesign(ComponentBean bean) {
		// Returns a component's manual check steps with a 1-based "index", for example three rows
		// become indexes 1, 2, 3. With no rows returnInfo is given null instead of an array.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<String[]> list = comDao.getComponentDesignInfo(bean.getPkId(),bean.getProjectId());
			JSONArray jsonArr = null;
			if (list != null && list.size() > 0) {
				jsonArr = new JSONArray();
				int i = 1;
				for (String[] tempValue : list) {
					JSONObject json = new JSONObject();
					json.put("index", i++);
					json.put("param", tempValue[0]);
					json.put("value", tempValue[1]);
					json.put("desc", tempValue[2]);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (SQLException e) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 保存检查规则
	 * 
	 * @param paramObj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject storeCheckInfo(net.sf.json.JSONObject paramObj) {
		// Adds a check rule after verifying the target field is not already used on this
		// component. The duplicate check passes an empty old name, whereas updateCheckInfo passes
		// the previous target field so a rule keeping its own name is not rejected.
		JSONObject obj = new JSONObject();
		obj.put("flag", true);
		try {
			int comId = paramObj.getInt("comId");
			int projectId = paramObj.getInt("projectId");
			// 构建数据模型
			ConstraintsModel cm = new ConstraintsModel();
			cm.setTargetField(paramObj.getString("targetField"));
			cm.setComsId(comId);
			cm.setConditionField(paramObj.getString("conditionField"));
			cm.setCon_Value(paramObj.getString("conValue"));
			cm.setCon_value_index(paramObj.getInt("conValueIndex"));
			cm.setCheckField(paramObj.getString("checkField"));
			cm.setCheck_value(paramObj.getString("checkValue"));
			cm.setRes_value_index(paramObj.getInt("resValueIndex"));
			cm.setHasCondition(paramObj.getInt("hasCondition"));
			// 验证目标字段是否已经存在
			if (this.comDao.isExistCheckName(paramObj.getInt("projectId"), comId, "",
					paramObj.getString("targetField"))) {
				obj.put("errorInfo", "isExist");
				obj.put("flag", false);
				return obj;
			} else {
				// A false result from the DAO is reported as "add_fail", the same code used for
				// exceptions.
				boolean isStore = this.comDao.storeCheck(cm,projectId);
				if (!isStore) {
					obj.put("flag", false);
					obj.put("errorInfo", "add_fail");
				}
			}
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "add_fail");
		}
		return obj;
	}

	/**
	 * @Title:updateCheckInfo
	 * @Description:编辑检查规则
	 * @param paramObj 请求json
	 * @return 执行结果
	 * @throws Exception
	 * @return: JSONObject
	 */

	public JSONObject updateCheckInfo(JSONObject paramObj) throws Exception {
		// Edits an existing check rule identified by "conId", with the same duplicate check as
		// storeCheckInfo but excluding the rule's old target field. All exceptions are caught
		// here, so the declared throws clause is not reached from this body.
		JSONObject obj = new JSONObject();
		obj.put("flag", true);
		try {
			int comId = paramObj.getInt("comId");
			int projectId = paramObj.getInt("projectId");
			// 构建数据模型
			ConstraintsModel cm = new ConstraintsModel();
			// 检查Id
			cm.setConsId(paramObj.getInt("conId"));
			cm.setTargetField(paramObj.getString("targetField"));
			cm.setComsId(comId);
			cm.setConditionField(paramObj.getString("conditionField"));
			cm.setCon_Value(paramObj.getString("conValue"));
			cm.setCon_value_index(paramObj.getInt("conValueIndex"));
			cm.setCheckField(paramObj.getString("checkField"));
			cm.setCheck_value(paramObj.getString("checkValue"));
			cm.setRes_value_index(paramObj.getInt("resValueIndex"));
			cm.setHasCondition(paramObj.getInt("hasCondition"));
			// 验证目标字段是否已经存在
			if (this.comDao.isExistCheckName(paramObj.getInt("projectId"), comId,
					paramObj.getString("oldTargetField"), paramObj.getString("targetField"))) {
				obj.put("errorInfo", "isExist");
				obj.put("flag", false);
				return obj;
			} else {
				boolean isStore = comDao.updateCheckInfo(cm,projectId);
				if (!isStore) {
					obj.put("flag", false);
					obj.put("errorInfo", "add_fail");
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			obj.put("flag", false);
			obj.put("errorInfo", "add_fail");
		}
		return obj;
	}

	/**
	 * @Title: saveManualComponent
	 * @Description:保存手工组件检查步骤
	 * @param param 请求json
	 * @return 返回结果
	 * @return: JSONObject
	 */
	@SuppressWarnings("unchecked")
	@Override
	public net.sf.json.JSONObject saveManualComponent(net.sf.json.JSONObject param) {
		// Saves manual check steps: each entry of "detail" becomes a row of param, value and
		// description, each cut to at most 100 characters, and the whole array is written in one
		// DAO call. For example a 130-character description is stored as its first 100 characters.
		// On failure the result carries info=false and no flag key.
		JSONObject returnJson = new JSONObject();
		try {
			JSONArray details = (JSONArray) param.get("detail");
			JSONObject detailsobj = null;
			String[][] detail = new String[details.size()][3];
			for (int i = 0; i < details.size(); i++) {
				detailsobj = details.getJSONObject(i);
				detail[i][0] = detailsobj.getString("param").length() > 100
						? detailsobj.getString("param").substring(0, 100)
						: detailsobj.getString("param");
				detail[i][1] = detailsobj.getString("pValue").length() > 100
						? detailsobj.getString("pValue").substring(0, 100)
						: detailsobj.getString("pValue");
				detail[i][2] = detailsobj.getString("pDesc").length() > 100
						? detailsobj.getString("pDesc").substring(0, 100)
						: detailsobj.getString("pDesc");
			}
			int comId = param.getInt("comId");
			int projectId = param.getInt("projectId");
			this.comDao.saveManualComponent(comId, detail,projectId);
			returnJson.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("info", false);
		}
		return returnJson;
	}

	/**
	 * @Title:addGroup1
	 * @Description:新增组件组，组名已存在时返回错误信息
	 * @param param 请求json
	 * @param lang 语言变量
	 * @return 返回结果
	 * @return: net.sf.json.JSONObject
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject addGroup1(net.sf.json.JSONObject param, String lang) {
		// Creates a group after checking the name with comDao.isGroupNameExist, passing 0 as the
		// id to exclude. Unlike addGroup it stores through comDao.save, returns only the new pkId
		// and sets no tier; its body matches storeComponentGroup, which is synchronized.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String value = null;
		boolean bool = false;
		try {
			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			String groupName = param.getString("name");
			String desc = param.getString("desc");
			String userName = param.getString("userName");
			bool = this.comDao.isGroupNameExist(groupName, parentId, projectId, 0);
			if (!bool) {
				ComponentBean bean = new ComponentBean();
				// 设置projectId
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName(groupName);
				bean.setLevel(0);
				bean.setType(0);
				bean.setExtendId(0);
				bean.setRunnerId(-1);
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateDate(userName);
				bean.setCreateDate(StringUtil.getNow1());
				Integer pkId = this.comDao.save(bean);
				returnJson.put("pkId", pkId);
			} else {
				returnJson.put("flag", false);
				// 组件组名称已经存在，请重新输入
				value = TCLang.getString("tcComServiceImpl.saveGroupName", lang);
				returnJson.put("errorInfo", value);
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);

			// 保存失败，请重新输入！
			value = TCLang.getString("tcComServiceImpl.saveFails", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}

	private void setBaseInfo() {

	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject getComByLikeName(net.sf.json.JSONObject param) {
		// Searches components by partial name; each result that has a base component also carries
		// that base under "extendCom", converted the same way.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String name = param.getString("name");
		Integer projectId = param.getInt("projectId");
		try {
			List<ComponentBean> list = this.comDao.getComByLikeName(name, projectId);
			JSONArray jsonArr = null;
			if (list != null) {
				jsonArr = new JSONArray();
				for (ComponentBean bean : list) {
					JSONObject json = getJsonFromBean(bean);
					if (bean.getExtendsBean() != null) {
						json.put("extendCom", getJsonFromBean(bean.getExtendsBean()));
					}
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	private net.sf.json.JSONObject getJsonFromBean(ComponentBean bean) {
		// Shared bean-to-JSON conversion for tree and search results; a null bean yields an empty
		// object.
		JSONObject obj = new JSONObject();
		if (bean == null)
			return obj;
		obj.put("id", bean.getPkId());
		obj.put("runId", bean.getRunnerId());
		obj.put("desc", bean.getDescription());
		obj.put("groupName", bean.getGroupName());
		obj.put("name", bean.getName());
		obj.put("spcritName", bean.getScriptName());
		obj.put("dataName", bean.getDataName());
		obj.put("version", bean.getVersion());
		obj.put("createUser", bean.getCreateUser());
		obj.put("createDate", bean.getCreateDate());
		obj.put("extendsComId", bean.getExtendId());
		obj.put("level", bean.getLevel());
		obj.put("type", bean.getType());
		obj.put("tier", bean.getTier());
		obj.put("parentId", bean.getParentId());
		return obj;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject deleteGroup(net.sf.json.JSONObject param) {
		// Deletes one node by key and project; any exception sets flag=false with "delete fail".
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer pkId = param.getInt("pkId");
		Integer projectId = param.getInt("projectId");
		try {
			this.comDao.delete(pkId,projectId);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete fail");
		}
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject updateGroup(net.sf.json.JSONObject param) {
		// Only name, description, project id and key are set on the bean passed to update; the
		// request's groupName is stored as the bean's name.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer pkId = param.getInt("pkId");
		Integer projectId = param.getInt("projectId");
		String groupName = param.getString("groupName");
		String desc = param.getString("description");
		try {
			ComponentBean bean = new ComponentBean();
			bean.setName(groupName);
			bean.setDescription(desc);
			bean.setProjectId(projectId);
			bean.setPkId(pkId);
			this.comDao.update(bean);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete fail");
		}
		return returnJson;
	}

	/**
	 * 添加手工组件
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject addHandLeaf(net.sf.json.JSONObject param, String lang) {
		// Creates a manual component: no script, runner -1, empty group and data names, and a type
		// taken from the request. Its attribute values are read from the request by the inherited
		// getAttributeFromRequest and saved with the bean; a duplicate name returns flag=false
		// with a localized message.
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {

			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			String desc = param.getString("description");
			String version = param.getString("version");
			String name = param.getString("name");
			String userName = param.getString("userName");
			Integer type = param.getInt("type");

			boolean bool = this.comDao.isComNameExist(name, parentId, projectId, 0, 2);
			if (!bool) {
				ComponentBean bean = new ComponentBean();
				// 设置projectId
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName("");
				bean.setName(name);
				bean.setVersion(version);
				bean.setLevel(1);
				bean.setType(type);
				bean.setExtendId(0);
				bean.setRunnerId(-1);
				bean.setDataName("");
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateDate(userName);
				bean.setCreateDate(StringUtil.getNow1());
				List<AttriButeValue> attributeList = getAttributeFromRequest(param);
				Integer pkId = this.comDao.saveLeaf(bean, attributeList);
				returnJson.put("pkId", pkId);
			} else {
				returnJson.put("flag", false);
				// 名称已经存在，请重新输入
				value = TCLang.getString("tcComServiceImpl.existName", lang);
				returnJson.put("errorInfo", value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			// 增加失败，请重新输入！
			value = TCLang.getString("tcComServiceImpl.addFails", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}

	/**
	 * 添加APP叶子节点组件，组件的保存需要考虑同一层次上的并发
	 */
	@SuppressWarnings({"unchecked"})
	public synchronized net.sf.json.JSONObject storeComponent(net.sf.json.JSONObject param, String lang) {

		// Creates a script component after a name check. The method is synchronized so that two
		// callers on this instance cannot both pass the check for the same name before either
		// saves. The new key is returned as "comId", unlike addLeaf which uses "pkId".
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {
			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			String groupName = param.getString("groupName");
			String desc = param.getString("description");
			String name = param.getString("name");
			String scriptName = param.getString("scriptName");
			Integer runnerId = param.getInt("runId");
			String userName = param.getString("userName");
			int extendId = param.getInt("extendsComId");
			String dataName = param.getString("dataName");
			String version = param.getString("version");
			String path = param.getString("path");
			boolean bool = this.comDao.isComNameExist(name, parentId, projectId, 0, 1);
			if (!bool) {
				ComponentBean bean = new ComponentBean();
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName(groupName);
				bean.setVersion(version);
				bean.setName(name);
				bean.setLevel(1);
				bean.setType(1);
				bean.setExtendId(extendId);
				bean.setScriptName(scriptName);
				bean.setRunnerId(runnerId);
				bean.setDataName(dataName);
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateDate(userName);
				bean.setCreateDate(StringUtil.getNow1());
				Vector<String[]> vt = comFileImpl.getScriptData(path, scriptName, runnerId, dataName);
				// 返回组件pkId
				Integer pkId = this.comDao.saveLeaf(bean, vt);
				returnJson.put("comId", pkId);
				returnJson.put("flag", true);
			} else {
				returnJson.put("flag", false);
				// 名称已经存在，请重新输入
				value = TCLang.getString("tcComServiceImpl.existName", lang);
				returnJson.put("errorInfo", value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject updateComponent(net.sf.json.JSONObject param) {

		// Updates a script component's fields and, when a script name is given, re-reads its data
		// rows; with no script name the DAO receives a null row vector. The name check excludes
		// the component's own id, so keeping the same name is allowed. The flag stays true in
		// every path: a duplicate name or a failure is reported only through "info".
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String name = param.getString("name");
			Integer id = param.getInt("id");
			Integer projectId = param.getInt("projectId");
			Integer parentId = param.getInt("parentId");
			boolean flag = this.comDao.isComNameExist(name, parentId, projectId, id, 2);
			if (!flag) {
				String desc = param.getString("description");
				String scriptName = param.getString("scriptName");
				// The value is discarded, but the call still makes the request fail into the catch
				// block when "deleteFile" is missing.
				param.getString("deleteFile");
				Integer runnerId = param.getInt("runId");
				int extendId = param.getInt("extendsComId");
				String dataName = param.getString("dataName");
				String version = param.getString("version");
				String path = param.getString("path");
				ComponentBean bean = new ComponentBean();
				bean.setPkId(id);
				bean.setProjectId(projectId);
				bean.setVersion(version);
				bean.setName(name);
				bean.setLevel(1);
				bean.setType(1);
				bean.setExtendId(extendId);
				bean.setScriptName(scriptName);
				bean.setRunnerId(runnerId);
				bean.setDataName(dataName);
				bean.setDescription(desc);

				Vector<String[]> vt = null;
				if (scriptName != null && !"".equals(scriptName)) {
					vt = comFileImpl.getScriptData(path, scriptName, runnerId, dataName);
				}
				this.comDao.updateleaf(bean, vt,projectId);
				returnJson.put("pkId", bean.getPkId());
			} else {
				returnJson.put("info", "isExists");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("info", "failure");
		}
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject queryBaseInfo(net.sf.json.JSONObject param) {
		// Starts from the inherited project attribute lookup and adds the runner list;
		// fillRunEnviromentList does not read its argument, so null is passed.
		JSONObject returnJson = this.getAttributeByProjectId(param);
		returnJson.put("runnerList", this.fillRunEnviromentList(null));
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject getAttributeValueByComId(net.sf.json.JSONObject param) {
		// Returns the attribute values of one component through the inherited
		// getAttributeValueById.
		int projectId = param.getInt("projectId");
		int reqId = param.getInt("id");
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = getAttributeValueById(reqId,projectId);
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAttributeValue fail");
		}
		return returnJson;
	}

	/**
	 * 更新属性信息
	 * 
	 * @param param
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject updateComAttributeInfo(net.sf.json.JSONObject param) {
		// Updates a manual component's name, version, description and attribute values. When the
		// new name already exists on another component the update is skipped, yet the result still
		// has flag=true and no error text.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			String desc = param.getString("description");
			String version = param.getString("version");
			String name = param.getString("name");
			int id = param.getInt("id");

			// 判断名称是否存在
			boolean bool = this.comDao.isComNameExist(name, parentId, projectId, id, 2);
			if (!bool) {
				ComponentBean bean = new ComponentBean();
				bean.setPkId(id);
				bean.setProjectId(projectId);
				bean.setName(name);
				bean.setVersion(version);
				bean.setDescription(desc);
				List<AttriButeValue> attributeList = getAttributeFromRequest(param);
				this.comDao.updateHandLeaf(bean, attributeList,projectId);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAttributeValue fail");
		}
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject uploadFile(List<FileItem> fileItems, String path, String timestamp, String dataName,
			boolean isRepeat, String userName) {
		// Stores uploaded files: xml files go to path/xml/<dataName>.xml, other files go into
		// path/<dataName>. A .bsh script is parsed for the other scripts it references, returned
		// under "nodeInfo". After the loop, a final xls or csv upload is checked for repeated
		// parameter names, and a repeat upload clears stale files from the path/<timestamp>
		// folder.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			System.out.println("timestamp:" + timestamp + "...isReat:" + isRepeat);
			String savePath = path.concat("/").concat(dataName);
			File f = new File(savePath);
			// 如果文件夹不存在，则创建文件夹
			if (!f.exists()) {
				// mkdir creates one level only, so the folder under path can be made only when
				// path itself exists.
				f.mkdir();
			}
			// 创建xml路径
			String xmlPath = path.concat("/xml");
			f = new File(xmlPath);
			if (!f.exists()) {
				f.mkdir();
			}
			String newFileName = "";
			String formatType = "";
			String tmpFileName = "";
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String itemName = getBaseFileName(item.getName());
					// A name without a dot makes lastIndexOf return -1, so substring throws and
					// the upload reports flag=false.
					tmpFileName = itemName.substring(0, itemName.lastIndexOf("."));
					formatType = itemName.substring(itemName.lastIndexOf(".") + 1);
					// This tests whether the extension is a suffix of "xml": "xml" matches, and so
					// does an empty extension from a name ending in a dot.
					if ("xml".endsWith(formatType)) {
						if ("".equals(dataName))
							continue;
						// The xml file is named after dataName rather than the uploaded name, and
						// an empty dataName skips it.
						newFileName = path.concat("/xml/").concat(dataName).concat(".xml");
						f = new File(newFileName);
						// 文件存在，则先删除原有文件
						if (f.exists()) {
							f.delete();
						}
						item.write(f);
					} else {
						// 文件的全路径名
						newFileName = savePath.concat("/").concat(itemName);
						f = new File(newFileName);
						// The resolved parent of the target must be the data folder itself; a name
						// that resolves elsewhere is refused with an IOException, which the outer
						// catch turns into flag=false.
						if (!new File(savePath).getCanonicalFile().equals(f.getCanonicalFile().getParentFile())) {
							throw new IOException("invalid file name: " + itemName);
						}
						// 文件存在，则先删除原有文件，在重新写入
						if (f.exists()) {
							f.delete();
						}
						item.write(f);
						// 解析BSH文件
						if (f.getName().endsWith(".bsh")) {
							Thread.sleep(500);
							String content = "";
							// Each name from the analyzer has its last four characters (".bsh")
							// cut off and is compared case-insensitively with the uploaded
							// script's name, so the script does not list itself. For example
							// uploading Main.bsh that references main.bsh and Util.bsh yields
							// nodeInfo "util.bsh"; several names are joined with "\r".
							List<String> scriptFiles = BSHAnalyzerBean.instance.analyzer(f);
							// 脚本文件名称
							String temp2 = itemName;
							temp2 = temp2.substring(0, temp2.length() - 4);
							for (String s : scriptFiles) {
								String temp1 = s.substring(0, s.length() - 4);
								if (temp1.equalsIgnoreCase(temp2))
									continue;
								content = content.concat(s.toLowerCase() + "\r");
							}
							returnJson.put("nodeInfo", content.trim());
							// The "timestamp" key returned to the client carries dataName, the
							// folder the files were written to.
							returnJson.put("timestamp", dataName);

						}
					}
				}
			}
			// 检查参数
			if ("xls".equals(formatType) || "csv".equals(formatType)) {
				Thread.sleep(500);
				returnJson = checkParam(newFileName);
			}
			// 重复上传时，删除目录中与本次上传文件不同名的文件
			if (isRepeat) {
				// The folder cleaned here is path/<timestamp>, not the dataName folder written
				// above. Each file whose name does not start with the last uploaded file's base
				// name is deleted; for example with base name "login", old.csv is removed while
				// login.bsh and login.csv stay. If that folder is missing, listFiles returns null
				// and the loop throws, ending in flag=false.
				File file = new File(path.concat("/").concat(timestamp));
				File[] fileList = file.listFiles();
				for (File deleteFile : fileList) {
					if (!deleteFile.getName().startsWith(tmpFileName)) {
						deleteFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("repeat", "upload file fail");
		}
		return returnJson;
	}

	/**
	 * 取得上传文件名中最后一个路径分隔符之后的部分
	 */
	private String getBaseFileName(String fileName) {
		// Browsers may send a full client path with either separator, so the last of '/' or '\\'
		// is used; "C:\\dir\\a.bsh" becomes "a.bsh", and a name with neither is returned whole.
		int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(index + 1);
	}

	/**
	 * 检查caelic格式文件属性参数是否重复
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject checkParam(String fileName) throws IOException {
		// Treats the file as comma-separated text and uses the first field of each line as a key;
		// the first repeated key returns flag=false with "arg_repeated", otherwise flag=true. A
		// missing file also gives flag=true. Two blank lines count as a repeat, since each splits
		// into a single empty key.
		JSONObject obj = new JSONObject();
		File file = new File(fileName);
		BufferedReader reader = null;
		if (file.exists()) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			reader = new BufferedReader(new FileReader(file));
			String tmpline = null;
			while ((tmpline = reader.readLine()) != null) {
				String[] tmp = tmpline.split(",");
				if (map.get(tmp[0]) != null) {
					obj.put("flag", false);
					obj.put("repeat", "arg_repeated");
					return obj;
				} else
					map.put(tmp[0], 1);
			}
			map = null;
		}
		obj.put("flag", true);
		return obj;
	}

	/**
	 * 删除上传文件夹的文件
	 * 
	 * @param timstamp
	 * @param type
	 *            0-删除脚本文件夹，其他-只删除其中的文件
	 */
	@SuppressWarnings("unused")
	private void deleteFiles(String path, String timstamp, int type) {
		// Removes the files directly inside path/<timstamp>, then with type 0 the folder itself,
		// and finally path/xml/<timstamp>.xml. File.delete does not remove a non-empty directory,
		// so a subfolder with content stays, and the parent folder then remains as well.
		File file = new File(path.concat("/").concat(timstamp));
		// 删除脚本文件夹或者脚本文件
		if (file.exists()) {
			File[] fileList = file.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					File childFile = fileList[i];
					childFile.delete();
				}
			}
			// 文件夹，则删除
			if (type == 0) {
				file.delete();
			}
		}
		// 删除xml脚本文件
		file = new File(path.concat("/xml/").concat(timstamp + ".xml"));
		if (file.exists()) {
			file.delete();
		}
		file = null;
	}

	/**
	 * doEvent:加载项目下的节点树
	 * 
	 * @param paramObj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONArray loadComTree(net.sf.json.JSONObject paramObj) {
		// Returns the tree built by the extended DAO from the name, search text and project id; on
		// failure null is returned, not an empty array.
		JSONArray objs = null;
		try{
			setBaseInfo();
	   		objs=objComExtDao.getInitComponentNode(paramObj.getString("name"),
	   				paramObj.getString("searchName"),
	   				paramObj.getString("projectId"));
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return objs;
	}

	/**
	 * doEvent:创建组件组节点
	 * 
	 * @param param
	 * @return
	 */
	@SuppressWarnings("unused")
	@Override
	public synchronized JSONObject storeComponentGroup(net.sf.json.JSONObject param, String lang) {
		// Synchronized group creation: the name check, which excludes id 0, and the save run as
		// one step for callers on this instance. A duplicate name returns flag=false with a
		// localized message; success returns the new pkId.
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		boolean bool = false;
		try {
			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			String groupName = param.getString("name");
			String desc = param.getString("desc");
			String userName = param.getString("userName");
			bool = this.comDao.isGroupNameExist(groupName, parentId, projectId, 0);
			if (!bool) {
				ComponentBean bean = new ComponentBean();
				// 设置projectId
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName(groupName);
				bean.setLevel(0);
				bean.setType(0);
				bean.setExtendId(0);
				bean.setRunnerId(-1);
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateDate(userName);
				bean.setCreateDate(StringUtil.getNow1());
				Integer pkId = this.comDao.save(bean);
				returnJson.put("pkId", pkId);
			} else {
				returnJson.put("flag", false);
				// 组件组名称已经存在，请重新输入
				value = TCLang.getString("tcComServiceImpl.saveGroupName", lang);
				returnJson.put("errorInfo", value);
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);

			// 保存失败，请重新输入！
			value = TCLang.getString("tcComServiceImpl.saveFails", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}

	/**
	 * doEvent:修改父组节点内容
	 * 
	 * @param param
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized JSONObject updateComponentGroup(net.sf.json.JSONObject param, String lang) {
		// Renames or re-describes a group; the duplicate check excludes the group's own id, so
		// saving it unchanged is allowed. Unlike updateGroup it sets the bean's groupName and
		// parentId.
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		boolean bool = false;
		try {
			Integer parentId = param.getInt("parentId");
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			String groupName = param.getString("name");
			String desc = param.getString("desc");
			bool = this.comDao.isGroupNameExist(groupName, parentId, projectId, id);
			if (!bool) {
				ComponentBean bean = new ComponentBean();
				// 设置key
				bean.setGroupName(groupName);
				bean.setDescription(desc);
				bean.setParentId(parentId);
				bean.setProjectId(projectId);
				bean.setPkId(id);
				this.comDao.update(bean);
			} else {
				returnJson.put("flag", false);
				// 组件组名称已经存在，请重新输入
				value = TCLang.getString("tcComServiceImpl.existGroupName", lang);
				returnJson.put("errorInfo", value);
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			value = TCLang.getString("tcComServiceImpl.existName", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}

	/**
	 * doEvent:删除组件组节点
	 * 
	 * @param param
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized JSONObject deleteComponentGroup(net.sf.json.JSONObject param, String lang) {
		// Deletes a group and everything beneath it. All components of the project are loaded into
		// a map keyed by id, the target and its descendants are collected, the list is removed in
		// one DAO call, and then script folders of leaf components that name a script are deleted.
		// An id not in the map does nothing and still reports flag=true.
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			String path = param.getString("path");
			List<ComponentBean> deleteList = null;
			Map<Integer, ComponentBean> map = this.comDao.getAllComponentByProjectId(projectId);
			ComponentBean deleteBean = map.get(id);
			if (deleteBean != null) {
				deleteList = new ArrayList<ComponentBean>();
				deleteList.add(deleteBean);
				// Relies on the beans from getAllComponentByProjectId having their children lists
				// filled in; without them only the group itself would be deleted.
				getDeleteChildren(deleteBean, deleteList);
				this.comDao.deleteComponentList(deleteList, param.getString("userName"),projectId);
				// Files are removed only after the database call returns, so a failed database
				// delete leaves the script folders in place.
				for (ComponentBean bean : deleteList) {
					if (bean.getLevel() == 1 && bean.getScriptName() != null
							&& !"".equals(bean.getScriptName())) {
						String folder = bean.getDataName();
						// 删除脚本文件
						deleteFiles(path, folder, 0);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			// 删除失败，请刷新界面重新操作
			value = TCLang.getString("tcComServiceImpl.deleteFails", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}

	/**
	 * 递归获取该父节点下的所有子节点
	 * 
	 * @param deleteBean
	 * @param deleteList
	 */
	private void getDeleteChildren(ComponentBean deleteBean, List<ComponentBean> deleteList) {
		// Appends descendants depth-first, each parent before its children: group G with child S
		// holding leaf L gives [G, S, L] when G is already in the list. A cycle in the children
		// lists would make the recursion run without end.
		List<ComponentBean> children = deleteBean.getChildren();
		if (children != null) {
			for (ComponentBean value : children) {
				deleteList.add(value);
				getDeleteChildren(value, deleteList);
			}
		}

	}

	/**
	 * doEvent:删除组件节点
	 * 
	 * @param param
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized JSONObject deleteComponent(net.sf.json.JSONObject param) {
		// Deletes a single component by id and then, when it names a script, its data folder and
		// xml file. An unknown id leaves everything unchanged with flag=true.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			String path = param.getString("path");
			ComponentBean bean = this.comDao.findBeanById(id,projectId);
			if (bean != null) {
				this.comDao.removeLeaf(bean, param.getString("userName"),projectId);
				if (bean.getScriptName() != null && !"".equals(bean.getScriptName())) {
					String folder = bean.getDataName();
					// 删除脚本文件
					deleteFiles(path, folder, 0);
				}
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete group fail");
		}
		return returnJson;
	}

	/**
	 * 查询继承该组件的子组件
	 */
	@Override
	public JSONObject queryInheritChildCom(net.sf.json.JSONObject paramObj) {
		// Lists the names of components that inherit from the named component, comma-separated,
		// with a "<br>" before every fourth name after the first so four names show per line. For
		// example A to F gives "A,B,C,D,<br>E,F". Any failure, including an unknown name, leaves
		// info as an empty string.
		JSONObject obj = new JSONObject();
		String childComName = "";
		try {
			ComponentTreeNode node=objComExtDao.returnComponentInfo(paramObj.getString("name"),
					paramObj.getString("projectId"));
			int parentComId = node.getComId();
			List<ComponentTreeNode> list = objComExtDao.getChildComponentList(parentComId,
					paramObj.getInt("projectId"));
			for (int i = 0; i < list.size(); i++) {
				if (!("".equals(childComName))) {
					// 每行显示4个组件
					if ((i > 0) && (i % 4 == 0)) {
						childComName = childComName + ",<br>" + list.get(i).getName();
					} else {
						childComName = childComName + "," + list.get(i).getName();
					}
				} else {
					childComName = list.get(i).getName();
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		obj.put("info", childComName);
		return obj;
	}

	/**
	 * 删除组件节点
	 */
	@Override
	public JSONObject deleteComponentNode(net.sf.json.JSONObject paramObj) {
		// For level 2 (a group) each child found by name is deleted first, passing the same level
		// and path, and the named node itself is deleted last; other levels delete only the named
		// node.
		JSONObject obj = new JSONObject();
		try {
			setBaseInfo();
			// 删除组
			if (paramObj.getInt("level") == 2) {
				
				ComponentTreeNode node=objComExtDao.returnComponentInfo(paramObj.getString("name"),
						paramObj.getString("projectId"));
				if(node!=null){
					int parentComId = node.getComId();
					List<ComponentTreeNode> list = objComExtDao.getChildComponentList(parentComId,
							paramObj.getInt("projectId"));
					for (int i = 0; i < list.size(); i++) {
						String childComName = list.get(i).getName();
						// 逐一删除组件
						objComExtDao.deleteComponentNode(childComName, paramObj.getString("path"),
								paramObj.getInt("level"), paramObj.getString("projectId"));
					}
				}
			}

			// 删除组件
			objComExtDao.deleteComponentNode(paramObj.getString("name"), paramObj.getString("path"),
					paramObj.getInt("level"), paramObj.getString("projectId"));
			obj.put("info", "success");
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			obj.put("info", "failure");
		}
		return obj;
	}

	/**
	 * 更新组件名称，需要考虑到组名和组件名的情况
	 */
	@Override
	public JSONObject updateComponentName(net.sf.json.JSONObject paramObj) {
		// Renames a node by name. If the new name is free the DAO rename decides success; if it is
		// taken, type 1 reports "isExists" and any other type reports "success" without renaming.
		JSONObject obj = new JSONObject();
		boolean bool = false;
		try {
			// type为组件或者组
			bool = objComExtDao.isCompenentExit(paramObj.getString("newName"),
					paramObj.getString("oleName"), 1,
					paramObj.getString("projectId"));
			// 如果不存在，则修改名称
			if (!bool) {
				ComponentTreeNode node = new ComponentTreeNode(paramObj.getString("newName"));
				boolean flag = objComExtDao.updateComponentName(node, paramObj.getString("oleName"),
						1, paramObj.getString("projectId"));
				if (!flag) {
					obj.put("info", "failure");
				} else {
					obj.put("info", "success");
				}
			} // 名称已存在
			else {
				if (paramObj.getInt("type") == 1) {
					obj.put("info", "isExists");
				} // 其他类型直接返回成功
				else {
					obj.put("info", "success");
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			obj.put("info", "failure");
		}
		return obj;
	}

	/**
	 * 填充运行环境对象
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONArray fillRunEnviromentList(net.sf.json.JSONObject param) {
		// Converts runners to label/id/resScript entries, where "id" carries the runner type. Type
		// 2 runners are inserted at the front, so several of them end up in reverse order: runners
		// A(1), B(2), C(2) give [C, B, A].
		JSONArray list = new JSONArray();
		try {
			List<Runner> tmp = objComExtDao.getRunner();
			if (tmp != null && tmp.size() > 0) {
				int len = tmp.size();
				for (int i = 0; i < len; i++) {
					Runner ru = tmp.get(i);
					JSONObject map = new JSONObject();
					map.put("label", ru.getName());
					map.put("id", ru.getType());
					map.put("resScript", ru.getResScript());
					//APP排在头部
					if(ru.getType() == 2){
						list.add(0, map);
					}else{
						list.add(map);
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return list;
	}

	/**
	 * 获取脚本名称,包括脚本和资源文件
	 */
	@Override
	public JSONArray getScriptName(net.sf.json.JSONObject paramObj) {
		// Each script or resource name is sent as both the label ("bashName") and the value
		// ("bashValue"); any failure yields an empty array.
		JSONArray list = new JSONArray();
		try {
			Vector vc = objComExtDao.getScriptName(paramObj.getString("resourceScript"),
					paramObj.getString("projectId"));
			if (vc != null) {
				for (int i = 0; i < vc.size(); i++) {
					JSONObject map = new JSONObject();
					map.put("bashName", vc.get(i));
					map.put("bashValue", vc.get(i));
					list.add(map);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return list;
	}

	/**
	 * 获取Excel 或者 CSV 数据参数
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONArray getComponentData(net.sf.json.JSONObject paramObj) {
		// Reads the data parameters of a module from its Excel or CSV file through the extended
		// DAO; each row's first three columns become data, value and desc.
		JSONArray list = new JSONArray();
		try {
			Vector<String[]> vt = objComExtDao.getComponentData(paramObj.getString("modulename"),
					paramObj.getString("path"), paramObj.getString("projectId"));
			if (vt != null && vt.size() > 0) {
				for (String[] tempValue : vt) {
					JSONObject map = new JSONObject();
					map.put("data", tempValue[0]);
					map.put("value", tempValue[1]);
					map.put("desc", tempValue[2]);
					list.add(map);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return list;
	}

	/**
	 * doEvent:CAELIC 加载参数
	 * 
	 * @param paramObj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONArray loadComponentDesignInfo(net.sf.json.JSONObject paramObj) {
		// Same row shape as getComponentDesign but through the extended DAO with string ids, and
		// an empty result stays an empty array instead of null.
		JSONArray list = new JSONArray();
		try {
			Vector<String[]> vt = objComExtDao.loadComponentDesignInfo(paramObj.getString("comId"),
					paramObj.getString("projectId"));
			if (vt != null && vt.size() > 0) {
				int i = 1;
				for (String[] tempValue : vt) {
					JSONObject map = new JSONObject();
					map.put("index", i++);
					map.put("param", tempValue[0]);
					map.put("value", tempValue[1]);
					map.put("desc", tempValue[2]);
					list.add(map);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return list;
	}

	/**
	 * @Title: deleteUploadFile
	 * @Description: 删除上传的Excel和脚本文件
	 * @param paramObj
	 * @return: JSONObject
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject deleteUploadFile(net.sf.json.JSONObject paramObj) {
		// Delegates to the extended DAO with the directory, file name and inherit flag; any
		// exception gives info "failure".
		JSONObject obj = new JSONObject();
		try {
			objComExtDao.deleteUploadFile(paramObj.getString("directory"), paramObj.getString("fileName"),
					paramObj.getInt("inherit"));
			obj.put("info", "success");
		} catch (Exception ex) {
			obj.put("info", "failure");
		}
		return obj;
	}

	/**
	 * @Title: checkParam
	 * @Description:检查csv数据参数（数据文件）
	 * @param paramObj
	 * @return
	 * @return: JSONObject
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject checkParam(net.sf.json.JSONObject paramObj) {
		// Checks <directory>/<filename>.csv for a repeated first field. Note the inverted sense
		// compared with the other checkParam: info=true means a repeat was found, while no repeat,
		// a missing file or a read error gives info=false. The finally block closes the reader on
		// the early return as well.
		JSONObject obj = new JSONObject();
		File file = new File(paramObj.getString("directory").concat("/" + paramObj.getString("filename") + ".csv"));
		BufferedReader reader = null;
		try {
			if (file.exists()) {
				Map map = new HashMap();
				reader = new BufferedReader(new FileReader(file));
				String tmpline = null;
				while ((tmpline = reader.readLine()) != null) {
					String[] tmp = tmpline.split(",");
					if (map.get(tmp[0]) != null) {
						obj.put("info", true);
						return obj;
					} else
						map.put(tmp[0], 1);
				}
				map = null;
			}
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}

		obj.put("info", false);
		return obj;
	}

	/**
	 * @Title: deleteManualComponent
	 * @Description:删除手工组件检查步骤
	 * @param paramObj
	 * @return: JSONObject
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject deleteManualComponent(net.sf.json.JSONObject paramObj) {
		// Success returns from inside the try; only an exception reaches the "failure" result
		// below.
		JSONObject obj = new JSONObject();
		try {
			objComExtDao.deleteManualComponent(paramObj.getString("param"),
					paramObj.getString("comName"), paramObj.getString("projectId"));
			obj.put("info", "success");
			return obj;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		obj.put("info", "failure");
		return obj;
	}

	/**
	 * @Title: updateComponentData
	 * @Description: 修改数据
	 * @param paramObj
	 * @return: JSONObject
	 */
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject updateComponentData(net.sf.json.JSONObject paramObj) {

		// Each "detail" entry becomes a ComponentData with its id, description and read type, and
		// the whole list is updated in one DAO call.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = paramObj.getInt("projectId");
			List<ComponentData> dataList = new ArrayList<ComponentData>();
			JSONArray details = paramObj.getJSONArray("detail");
			JSONObject detailObj = null;
			for (int i = 0; i < details.size(); i++) {
				detailObj = details.getJSONObject(i);
				ComponentData cdata = new ComponentData();
				cdata.setPkId(detailObj.getInt("paramId"));
				cdata.setDescription(detailObj.getString("desc"));
				cdata.setReadType(detailObj.getInt("readValue"));
				dataList.add(cdata);
			}
			this.comDao.updateComponentData(dataList,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 保存脚本信息
	 * 
	 */
	@SuppressWarnings({"unchecked"})
	public net.sf.json.JSONObject updateScript(net.sf.json.JSONObject param) {

		// Writes the edited script text through the inherited updateSript, using the data name,
		// path and file name from the request.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String path = param.getString("path");
			String script = param.getString("script");
			String dataName = param.getString("dataName");
			String fileName = param.getString("fileName");
			updateSript(script, dataName, path, fileName);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	// 获取该条件的组件

	@Override
	@SuppressWarnings("unchecked")
	public net.sf.json.JSONObject getExtendComponentList(net.sf.json.JSONObject param) {
		// The DAO result is iterated as plain objects and each element is cast to an Object[] row,
		// read by position: 17 for extendComId, 5 for the name, 8 for the data name, 2 for the
		// runner. A row of another shape throws and gives flag=false.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String comName = param.getString("extendsComsName");
			Integer projectId = param.getInt("projectId");
			List<ComponentBean> list = comDao.getComponentList(comName, projectId);
			JSONArray consList = new JSONArray();
			for (Object object : list) {
				Object[] objArr = (Object[]) object;
				JSONObject map = new JSONObject();
				map.put("extendComId", objArr[17]);
				map.put("comsName", objArr[5]);
				map.put("dataName", objArr[8]);
				map.put("runnerId", objArr[2]);
				consList.add(map);

			}
			returnJson.put("returnInfo", consList);
		} catch (Exception e) {
			log.info(e.getMessage());
			returnJson.put("flag", false);
		}

		return returnJson;
	}

	/**
	 * @Title: deleteCheckInfo
	 * @Description: 检查规则删除
	 * @param paramObj
	 *            请求json
	 * @return 执行结果
	 * @throws SQLException
	 * @return: net.sf.json.JSONObject
	 */
	@SuppressWarnings("unchecked")
	@Override
	public net.sf.json.JSONObject deleteCheckInfo(net.sf.json.JSONObject paramObj) throws SQLException {
		// Collects the "conId" of each object in "conIds" and deletes those rules of the component
		// in one DAO call.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = paramObj.getInt("projectId");
			int comId = paramObj.getInt("comId");
			JSONArray conIdArr = paramObj.getJSONArray("conIds");
			List<Integer> conIdList = new ArrayList<>(conIdArr.size());
			for (int i = 0; i < conIdArr.size(); i++) {
				JSONObject json = conIdArr.getJSONObject(i);
				conIdList.add(json.getInt("conId"));
			}
			this.comDao.deleteCheckInfo(conIdList,comId,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * @Title: getFieldList
	 * @Description: 获取组件对应字典的属性
	 * @param paramObj
	 *            请求的json参数
	 * @return 结果
	 * @throws Exception
	 * @return: net.sf.json.JSONArray
	 */
	@SuppressWarnings("unchecked")
	@Override
	public net.sf.json.JSONArray getFieldList(net.sf.json.JSONObject paramObj) throws Exception {

		// The request's "comId" is passed as the name for returnComponentInfo to resolve the
		// numeric component id. Nothing here catches exceptions, so an unknown component or DAO
		// failure propagates to the caller.
		JSONArray objs = new JSONArray();
		JSONObject obj = null;
		ComponentTreeNode node=objComExtDao.returnComponentInfo(paramObj.getString("comId"),
				paramObj.getString("projectId"));
		int componentId = node.getComId();
		List<Map> list = objComExtDao.getFieldList(paramObj.getInt("projectId"), componentId, paramObj.getString("comName"));
		for (Map map : list) {
			obj = new JSONObject();
			obj.put("desc", map.get("desc"));
			obj.put("code", map.get("code"));
			obj.put("index", map.get("index"));
			objs.add(obj);
		}
		return objs;
	}

	/**
	 * @Title: getCompontChecksList
	 * @Description: 获取相关检查步骤
	 * @param paramObj
	 *            父组json
	 * @return 子检查规则
	 * @throws Exception
	 * @return: net.sf.json.JSONArray
	 */
	@SuppressWarnings("unchecked")
	@Override
	public net.sf.json.JSONArray getCompontChecksList(net.sf.json.JSONObject paramObj) throws Exception {
		// Uses the same ten-column row layout and "|" splitting as getChecks, but resolves the
		// component by name through the extended DAO; an unknown component yields an empty array.
		JSONArray checkList = new JSONArray();
		ComponentTreeNode node=objComExtDao.returnComponentInfo(paramObj.getString("comId"),
				paramObj.getString("projectId"));
		if(node!=null){
			int componentId = node.getComId();
			List<String[]> list =objComExtDao.getCompontChecksList(paramObj.getInt("projectId"), componentId);
			for (String[] array : list) {
				JSONObject map = new JSONObject();
				/*
				 * 检查ID 0, foreign_id 1, Target_Field 2, con_Field 3, con_Value 4,
				 * check_Field 5, check_Value 6, con_value_index 7, res_value_index 8
				 */
				map.put("checkId", array[0]);
				map.put("componentId", array[1]);
				map.put("targetField", array[2]);
				// 条件字段
				if (StringUtil.checkIsNull(array[3])) {
					map.put("conditionField", "");
					map.put("con_index", "");
					map.put("con_type", "");
				} else {
					String[] arr = array[3].split(Pattern.quote("|"));
					map.put("conditionField", arr[0]);
					map.put("con_index", arr[1]);
					map.put("con_type", arr[2]);
				}
				// 条件值
				map.put("condValue", array[4]);
				// 检查字段
				String[] checkArr = array[5].split(Pattern.quote("|"));
				map.put("checkField", checkArr[0]);
				map.put("res_index", checkArr[1]);
				map.put("checkMode", checkArr[2]);
				map.put("checkValue", array[6]);
				// 条件值标识
				map.put("con_value_index", array[7]);
				// 检查结果标识
				map.put("res_value_index", array[8]);
				map.put("hasCondition", array[9]);
				checkList.add(map);
			}
		}
		return checkList;
	}

	/**
	 * doEvent:选择继承、复制的字典数据存入到数据库
	 * 
	 * @param paramObj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public net.sf.json.JSONObject copyQuoteDict(net.sf.json.JSONObject paramObj) {
		// Replaces the dictionary link of a field: the old link (fieldId, oldItemsId) is deleted
		// first, then a new ComDictRelationModel is built and stored. itemsInfo is the dictionary
		// id, or "id-desc" when the item has a description, for example 12 and "Currency" give
		// "12-Currency".
		ComDictRelationModel cdrm = new ComDictRelationModel();
		JSONObject obj = new JSONObject();
		String message = "success";
		try {
			// 删除原继承、复制的数据字典信息
			this.objComExtDao.deleteCopyQuote(0, paramObj.getInt("fieldId"), paramObj.getInt("oldItemsId"));
			cdrm.setDataId(paramObj.getInt("fieldId"));
			cdrm.setCheckMode(paramObj.getString("checkMode"));
			cdrm.setItemsName(paramObj.getString("itemsName"));
			cdrm.setItemsId(paramObj.getInt("itemsId"));

			String itemsValue = "";
			String itemsInfo = "";
			// 查询字典，字典信息
			DicItemsModel dim = this.dataDicDao.returnDataItemsInfo(paramObj.getInt("itemsId"),0);
			int dictId = dim.getDicId();
			String itemsDesc = dim.getItemsDesc();
			itemsInfo = String.valueOf(dictId);
			if (!StringUtil.checkIsNull(itemsDesc))
				itemsInfo = dictId + "-" + itemsDesc;
			cdrm.setItemsInfo(itemsInfo);
			// 若选择的是复制的数据字典信息
			if ("copy".equals(paramObj.getString("checkMode"))) {
				List<Map> valueList = this.dataDicDao.queryItemsValue(paramObj.getInt("itemsId"));
				for (int i = 0; i < valueList.size(); i++) {
					Map valueMap = valueList.get(i);
					String valueType = valueMap.get("valueType").toString();
					String value = valueMap.get("value").toString();
					if (StringUtil.checkIsNull(itemsValue))
						itemsValue = valueType.concat("=").concat(value + "");
					else
						itemsValue += "," + valueType.concat("=").concat(value + "");
				}
			}
			cdrm.setItemsValue(itemsValue);
			this.objComExtDao.copyQuoteDict(cdrm, paramObj.getString("projectId"));
		} catch (Exception e) {
			message = "failure";
			log.debug(e.getMessage());
			e.printStackTrace();
		}
		obj.put("info", message);
		return obj;
	}

	/**
	 * @Title: deleteCopyQuote
	 * @Description:选择继承、复制的字典数据删除
	 * @param paramObj
	 *            请求json
	 * @return 结果json
	 * @return: net.sf.json.JSONObject
	 */
	@SuppressWarnings("unchecked")
	@Override
	public net.sf.json.JSONObject deleteCopyQuote(net.sf.json.JSONObject paramObj) {
		// Ids equal to 0 are left out before the batch delete, so [{id:0},{id:7}] deletes only 7.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray idArr = paramObj.getJSONArray("ids");
			Integer projectId = paramObj.getInt("projectId");
			List<Integer> idsList = new ArrayList<>(idArr.size());
			for (int i = 0; i < idArr.size(); i++) {
				JSONObject json = idArr.getJSONObject(i);
				if (json.getInt("id") != 0) {
					idsList.add(json.getInt("id"));
				}
			}
			// 批量删除数据字典字典信息
			this.comDao.deleteCopyQuote(idsList,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Returns a new empty array whatever the request holds.
	 */
	@Override
	public JSONArray getEachComponentInfo(JSONObject paramObj) {
		JSONArray list = new JSONArray();
		return list;
	}

	/**
	 * @Title: copyFile
	 * @Description: 文件的复制 拷贝的文件是以流的形式
	 * @param paramObj
	 *            包含源文件路径oldPath和复制文件路径newPath
	 * @return: void
	 */
	@SuppressWarnings({"resource", "unused"})
	public void copyFile(net.sf.json.JSONObject paramObj) {
		// Copies oldPath to newPath in 1 KB chunks when the source exists, and does nothing when
		// it does not. Any exception is logged with the source path and not reported to the
		// caller.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(paramObj.getString("oldPath"));
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(paramObj.getString("oldPath")); // 读入原文件
				FileOutputStream fs = new FileOutputStream(paramObj.getString("newPath"));
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
			}
		} catch (Exception e) {
			log.info("复制源文件路径：" + paramObj.getString("oldPath"));
		}
	}
	
	/**
	 * Prints an empty line and does nothing else.
	 */
	public static void main(String[] args) {
		System.out.println("");
	}
	
	public net.sf.json.JSONObject importComponent(net.sf.json.JSONObject paramObj)throws Exception{
		
		// Imports components from the first sheet of an .xls workbook. The header row is scanned
		// until the "参数序号" column; header cells after column 3 and before it name the attributes.
		// Each data row has 13 columns: path, name, version, description, attribute values, then
		// parameter number, name, value and description, then dictionary name and value.
		// Everything is collected into maps and lists and written by one importCom call, but only
		// when no duplicate-name errors were found.
		JSONObject returnObj = new JSONObject();
		returnObj.put("info", "success");
		ReadDataFromExcel readExcel =new ReadDataFromExcel();
		FileInputStream is = new FileInputStream(new File(paramObj.getString("filePath")));
		// 获得Excle文档对象
		HSSFWorkbook wb = new HSSFWorkbook(is);
		wb.getNumberOfSheets();
		// Excle中的sheet
		HSSFSheet sheet = null;
		HSSFRow row = null;
		HSSFCell cell = null;
		// "comGroupMap" holds existing group paths and "comMap" existing "path/name" keys, both
		// used below to detect rows that already exist in the project.
		Map<String, Map> objMap = this.objComExtDao.getAllCom(paramObj.getInt("projectId"));
		Map<String, Map> comGroupObjMap = objMap.get("comGroupMap");
		Map<String,Map>  comObjMap = objMap.get("comMap");
		
		//文件路径集合
		Map<String,Map>  filePathMap = new HashMap<String, Map>();
		List<String> filePathNameList = new ArrayList<String>();
		//组件名称集合
		Map<String,Map>  comMap = new HashMap<String, Map>();
		
		//属性值集合
		List<Map>  attributeList = new ArrayList<Map>();
		//参数集合
		List<Map>  parameterList = new ArrayList<Map>();
		//数据字典集合
		List<Map>  dataItemsList = new ArrayList<Map>();
		
		// 存放错误信息
		JSONArray errorArr =new JSONArray();
		sheet = wb.getSheetAt(0);
		row = sheet.getRow(0);
		List<String> attNameList = new ArrayList<String>();
		// The loop has no end condition of its own; it stops at the break after the "参数序号" header
		// is found and the rows are processed.
		for (int i = 0;; i++) {
			cell = row.getCell(i);
			String value = readExcel.getStringCellValue(cell).trim();
			if ("参数序号".equals(value)) {
				Map attParam = new HashMap();
				attParam.put("attNameList", attNameList);
				attParam.put("projectId", paramObj.get("projectId"));
				attParam.put("module_type", this.moduleType);
				//通用属性ID别名
				Map<String, Integer> attIdMap = this.objComExtDao.getAttributeId(attParam);
				String comPath = "";
				int pseudoId = 0;
				// totalNum is one past the last row index, so the last pass reads a missing row,
				// which the null check skips.
				int totalNum = sheet.getLastRowNum() + 1;
				for (int j = 1; j <= totalNum; j++) {
					row = sheet.getRow(j);
					if(row==null){
						continue;
					}
					cell = row.getCell(0);
					String value1 = cell == null ?"":readExcel.getStringCellValue(cell).trim();
					//文件路径封装
					if(!"".equals(value1)){
						// Every prefix of the path becomes a group entry when unknown both here
						// and in the project: "A/B/C" yields "A", "A/B" and "A/B/C" in that order,
						// so filePathNameList lists parents before children.
						String[] dirName=value1.split("/");
						if(!"".equals(dirName)){
							String path="";
							for(int k=0;k<dirName.length;k++){
								if(k==0){
									path=dirName[k];
								}else{
									path=path+"/"+dirName[k];
								}
								//当文件路径不存在，则添加文件路径
								if(!filePathMap.containsKey(path)
										&&!comGroupObjMap.containsKey(path)){
									Map obj = new HashMap();
									obj.put("id", -1);
									obj.put("groupName", dirName[k]);
									obj.put("parentId", -1);
									obj.put("level",0);
									obj.put("type",2);
									obj.put("path", path);
									filePathMap.put(path, obj);
									filePathNameList.add(path);
								}
							}
						}
					}
					// Missing cells read as "", so a short row still fills all 13 slots.
					String[] rowValue = new String[13];
					for (int k = 0; k < rowValue.length; k++) {
						cell = row.getCell(k);
						String cellValue = cell==null?"":readExcel.getStringCellValue(cell);
						rowValue[k] = cellValue;
					}
					//判断是否存在，
					if(!"".equals(rowValue[0])){
						//组装有相同文件路经下的组件名称
						comPath=rowValue[0]+"/"+rowValue[1];
						if(comMap.containsKey(comPath)||comObjMap.containsKey(comPath)){
							Map error = new HashMap();
							error.put("type", 0);
							error.put("line", j+1);
							errorArr.add(error);
							if(errorArr.size()>5){
								break;
							}
						}
						//组件对象
						Map com = new HashMap();
						com.put("parentPath", rowValue[0]);
						com.put("moduleName", rowValue[1]);
						com.put("version", rowValue[2]);
						com.put("desc", rowValue[3]);
						com.put("parentId", -1);
						com.put("level",1);
						com.put("type",2);
						comMap.put(comPath, com);
						
						// Attribute values start at column 4: attribute n takes column 3+n and the
						// id found for the n-th header name.
						for(int i1=1;i1<=attIdMap.size();i1++){
							Map attribute = new HashMap();
							attribute.put("attributeId", attIdMap.get(attNameList.get(i1-1)));
							attribute.put("value", rowValue[3+i1]);
							attribute.put("comPath", comPath);
							attributeList.add(attribute);
						}
						// 判断是否存在子数据从而确定参数对象
						if (!"".equals(rowValue[7])) {
							Map parameter = new HashMap();
							parameter.put("pseudoId", pseudoId);
							parameter.put("no", rowValue[7]);
							parameter.put("name", rowValue[8]);
							parameter.put("value", rowValue[9]);
							parameter.put("desc", rowValue[10]);
							parameter.put("comPath", comPath);
							parameterList.add(parameter);
						}
						if (!"".equals(rowValue[12])) {
							//判断字典信息
							Map dataItems = new HashMap();
							dataItems.put("name", rowValue[11]);
							dataItems.put("value", rowValue[12]);
							dataItems.put("parentId", pseudoId);
							dataItemsList.add(dataItems);
						}
					}
					// 若元素名称为空,且参数序号不为空,代表是组件的下一个参数
					if ("".equals(rowValue[0]) && !"".equals(rowValue[7])) {
						Map parameter = new HashMap();
						parameter.put("no", rowValue[7]);
						parameter.put("name", rowValue[8]);
						parameter.put("value", rowValue[9]);
						parameter.put("desc", rowValue[10]);
						parameter.put("comPath", comPath);
						parameter.put("pseudoId", pseudoId);
						parameterList.add(parameter);

						
						if (!"".equals(rowValue[12])) {
							Map dataItems = new HashMap();
							dataItems.put("name", rowValue[11]);
							dataItems.put("value", rowValue[12]);
							dataItems.put("parentId", pseudoId);
							dataItemsList.add(dataItems);
						}
					}
					// Each non-null row gets its own pseudoId; parameters carry it as "pseudoId"
					// and dictionary items as "parentId", which is how importCom can pair them.
					// For example a component on row 1 has pseudoId 0 and its next parameter row
					// has 1.
					pseudoId++;
				}
				//错误信息收集
				if(errorArr.size()==0){
					Map param = new HashMap();
					param.put("projectId", paramObj.get("projectId"));
					param.put("comGroupObjMap", comGroupObjMap);
					param.put("comMap", comMap);
					param.put("filePathNameList", filePathNameList);
					param.put("filePathMap", filePathMap);
					param.put("attributeList", attributeList);
					param.put("parameterList", parameterList);
					param.put("dataItemsList", dataItemsList);
					//导入组件数据入库
					boolean result = this.objComExtDao.importCom(param);
					if(!result){
						// "failder" is the status string this class reports for a failed import or
						// save.
						returnObj.put("info", "failder");
					}
				}else{
					returnObj.put("jsonArr", errorArr);
					returnObj.put("info", "failder");
				}
				break;
			}
			if (i > 3) {
				attNameList.add(value);
			}

		}
		return returnObj;
		
		
	}
	
	
	
	
	 /**
     * 保存数据
     *
     * @param paramObj 请求参数
     */
    @SuppressWarnings("unchecked")
	@Override
    public net.sf.json.JSONObject  savaData(net.sf.json.JSONObject paramObj){
    	// Hands the whole request to the DAO; on failure only info "failder" is set and the flag
    	// key is absent.
    	JSONObject returnObj = new JSONObject();
    	try {
			this.comDao.saveData(paramObj);
			returnObj.put("flag", true);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failder");
			e.printStackTrace();
		}
    	return returnObj;
    }
    
    /**
     * 根据属性值查询组件
     * 
     * @param paramObj
     * @return
     */
	@SuppressWarnings("unchecked")
	@Override
	public net.sf.json.JSONObject getComByAttribute(net.sf.json.JSONObject paramObj) {
		// Converts the components matching the requested attribute values into JSON; if anything
		// throws, an empty object without flag or jsonArr is returned.
		JSONObject returnObj = new JSONObject();
		JSONArray objArr = new JSONArray();
		try {
			List objList  = this.comDao.getComByAttValue(paramObj);
			JSONObject obj = null;
			for(int i=0;i<objList.size();i++){
				ComponentBean com = (ComponentBean)objList.get(i);
				obj = new JSONObject();
				obj.put("id", com.getPkId());
				obj.put("runId",com.getRunnerId());
				obj.put("desc", com.getDescription());
				obj.put("groupName", com.getGroupName());
				obj.put("name",  com.getName());
				obj.put("spcritName",  com.getScriptName());
				obj.put("dataName", com.getDataName());
				obj.put("version", com.getVersion());
				obj.put("createUser", com.getCreateUser());
				obj.put("createDate", com.getCreateDate());
				obj.put("parentId", com.getParentId());
				obj.put("level", com.getLevel()); 
				obj.put("type",com.getType());
				objArr.add(obj);
			}
			returnObj.put("jsonArr", objArr);
			returnObj.put("flag", true);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	@SuppressWarnings({"rawtypes" })
	public JSONObject getComScriptFile(JSONObject param){
    	// Prepares a component download: a temporary folder named by System.nanoTime() is created
    	// under tempFile, the files of path/<dataName> and the file path<dataName>.xml are copied
    	// into it, the result is zipped, and the zip bytes are returned under "data". Any
    	// exception gives flag=false with the download-failed message.
    	JSONObject json = new JSONObject();
    	ComponentBean  bean = null;
		String path = param.getString("path").concat(File.separator);
		String tmepFile = param.getString("tempFile").concat(File.separator);
		String comId = param.getString("comId");
		// The value is not used, but a request without "lang" fails here before any work.
		param.getString("lang");
		Integer projectId = param.getInt("projectId");
		//创建临时目录
		String name = tmepFile+System.nanoTime();
		File outPutDir = new File(name);
		File zipPath = new File(name);
		if(!outPutDir.exists()){
			outPutDir.mkdirs();
		}
		File scriptFileDir = null;
		String[] scripts = null;
   		File inputf = null;
   		File outputf = null;
		try {
			
			bean=this.comDao.getComponentById(Integer.parseInt(comId), projectId);
			if(bean==null){
				json.put("flag", false);
				// 组件下载失败
				json.put("errorInfo", "组件下载失败！");
				return json;
			}
			scriptFileDir = new File(path.concat(bean.getDataName().concat(File.separator)));
			scripts = scriptFileDir.list();
			for (String str : scripts) {
				String temp = outPutDir.getAbsolutePath().concat(File.separator);
				temp = temp.concat(str);
				outputf = new File(temp);
				
				temp = scriptFileDir.getAbsolutePath().concat(File.separator);
				temp = temp.concat(str);
				inputf = new File(temp);
				copyFileUtil(inputf,outputf);
			}
			// 复制xml文件
			inputf = new File(path.concat(bean.getDataName()).concat(".xml"));
			outputf = new File(outPutDir.getAbsolutePath().concat(File.separator));
			copyFileUtil(inputf,outputf);
			doZip(outPutDir, zipPath);
			json.put("flag", true);
			json.put("outDir",outPutDir.getAbsolutePath());
			json.put("zipPath",zipPath.getAbsolutePath());
			json.put("data",getBuffere(zipPath));
			
		} catch (Exception e) {
			json.put("flag", false);
			// 组件下载失败
			json.put("errorInfo", "组件下载失败！");
			e.printStackTrace();
		}
    	return json;
    }

	/**
	 * Writes every file under outPutDir into a zip at zipPath, using names relative to outPutDir.
	 */
	private void doZip(File outPutDir,File zipPath )throws Exception {
		// 创建压缩文件
		if(!zipPath.exists()){
			zipPath.createNewFile();
		}
		OutputStream os =null;
		ZipOutputStream zipOut = null;
		os = new BufferedOutputStream(new FileOutputStream(zipPath));
        zipOut = new ZipOutputStream(os);
        write(zipOut, outPutDir.getAbsolutePath(), "");
        os.flush();
        zipOut.flush();
        os.close();
        zipOut.close();
	}
	/**
	 * 将文件或目录递归写入压缩流
	 * 
	 * @param out
	 * @param path
	 * @param base
	 * @throws Exception
	 */
	private void write(ZipOutputStream out,String path,String base)throws Exception{
		
		// Directories recurse with the base name extended by File.separator, and files become
		// entries; the first call passes "", so dir/a.bsh is stored as "a.bsh" and dir/sub/b.txt
		// as "sub" + separator + "b.txt". Directories get no entries of their own, and
		// putNextEntry closes the previous entry.
		File file = new File(path);
		
		//判断是否是目录
		if(file.isDirectory()){
			base = base.length() == 0?"":base + File.separator;
			File[] tempFiles = file.listFiles();
			for(int i=0;i<tempFiles.length;i++){
				write(out,tempFiles[i].getPath(),base + tempFiles[i].getName());
			}
		}else{
			byte[] buff=new  byte[2048];
        	int bytesRead = -1;
        	ZipEntry entry =new ZipEntry(base);
        	out.putNextEntry(entry);
        	InputStream in = new BufferedInputStream(new FileInputStream(file));
        	while(-1 != (bytesRead=in.read(buff,0,buff.length))){
        		out.write(buff, 0, bytesRead);
        	}
        	in.close();
			out.flush();
		}
	}
	
	/**
	 * Loads the whole file into memory: the buffer is sized from available() and filled by a
	 * single read call.
	 */
	private byte[] getBuffere(File file)throws IOException{
		byte[] buff = null;
		InputStream is = new BufferedInputStream(new FileInputStream(file));
 	    buff=new  byte[is.available()];
 	    is.read(buff);
 	    is.close();
 	    return buff;
	}
	
		
	/**
	 * 文件复制
	 * @param inputf
	 * @param outputf
	 * @throws IOException
	 */
	private void copyFileUtil(File inputf,File outputf)throws IOException{
		// Copies inputf to outputf by reading the whole file into one buffer sized from
		// available(), then writing it out; an existing outputf is overwritten.
		InputStream is = null;
		OutputStream os = null;
		byte[] buff = null;
		is = new BufferedInputStream(new FileInputStream(inputf));
 	    buff=new  byte[is.available()];
 	    is.read(buff);
 	    is.close();
 	    //写出去
		os = new BufferedOutputStream(new FileOutputStream(outputf));
		os.write(buff);
		os.flush();
		os.close();
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public net.sf.json.JSONObject toEditScriptByAr(net.sf.json.JSONObject paramObj){
		// Opens a component's script for editing on a client: the bean's data name and script
		// name, the path and the client IP are passed to NetServer.doEditArScript, whose text
		// result is returned as "resultStr". An unknown component gives flag=false; the success
		// path sets no flag key.
		Integer projectId = null;
		Integer pkId = null;
		ComponentBean bean = null;
		String path = null;
		String dataName = null;
		String scriptName = null;
		String ip = null;
		String result = null;
		JSONObject json = new JSONObject();
		NetServer server =  NetServer.getInstance();
		projectId = paramObj.getInt("projectId");
		pkId = paramObj.getInt("pkId");
		bean = this.comDao.findBeanById(pkId,projectId);
		if(bean==null){
			json.put("flag", false);
			return json;
		}
		path = paramObj.getString("path");
		ip = paramObj.getString("clientIp");
		dataName = bean.getDataName();
		scriptName = bean.getScriptName();
		result = server.doEditArScript(path, dataName, scriptName, ip);
		json.put("resultStr", result);
		
		return json;
	}
	
}
