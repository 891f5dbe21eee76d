/*
 * Exposes automation-platform data as JSON. Each query method reads integer keys from the request,
 * calls the DAO, and copies each returned bean's fields into a JSON array under "returnInfo".
 * Every method starts the reply with flag true and switches it to false if anything in its try
 * block throws, such as a missing key, a non-integer value or a DAO error. The exception is
 * swallowed and no detail is returned. Script loading and saving delegate to getScriptSource and
 * updateSript, which this class inherits from ReadExcelCommanServiceImpl.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAutoPlatformDAO;
import com.lormeria.cbod.flex.service.inter.AutoPlatformService;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * desc:自动化测试平台Service实现类
 */
public class AutoPlatformServiceImpl extends ReadExcelCommanServiceImpl
		implements AutoPlatformService {

	/**
	 * Fetched from the factory singleton when the instance is built and shared by every method
	 * here.
	 */
	private IAutoPlatformDAO autoDao = FlexDAOFactory.getInstance().getAutoPlatformDAO();
	
	static Logger log = Logger.getLogger(AutoPlatformServiceImpl.class);
	
	/**
	 * desc:根据projectId和parentId,queryRequirement
	 * 
	 */
	@Override
	public JSONObject queryRequirement(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		// Preset to true so the key is always present. Only the catch block sets it to false.
		returnJson.put("flag", true);
		try {
			int parentId = param.getInt("parentId");
			int projectId = param.getInt("projectId");
			List<Requirement> list = autoDao.queryRequirement(parentId, projectId);
			// When the DAO returns null, "returnInfo" is left out while flag stays true, so
			// callers must treat an absent key differently from an empty array.
			if (list != null) {
				JSONArray jsonArr = new JSONArray();
				for (Requirement req : list) {
					JSONObject json = new JSONObject();
					json.put("id", req.getRqid());
					json.put("name", req.getName());
					json.put("childNo", req.getRqChildNO());
					json.put("lockType", req.getLockType());
					json.put("lockUser", req.getRqLockUser());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			}

		} catch (Exception ex) {
			// Any failure ends up here without logging, and the reply carries no error text.
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * @desc:查询剧本列表
	 */
	@Override
	public JSONObject queryComponent(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int parentId = param.getInt("parentId");
			int projectId = param.getInt("projectId");
			// Uses the same parentId/projectId pair as queryRequirement, but maps ComponentBean
			// fields instead of requirement fields.
			List<ComponentBean> list = autoDao.queryComponent(parentId,
					projectId);
			if (list != null) {
				JSONArray jsonArr = new JSONArray();
				for (ComponentBean com : list) {
					JSONObject json = new JSONObject();
					json.put("id", com.getPkId());
					json.put("groupName", com.getGroupName());
					json.put("scriptName", com.getScriptName());
					json.put("name", com.getName());
					json.put("level", com.getLevel());
					json.put("user", com.getCreateUser());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			}

		} catch (Exception ex) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 *  @desc:加载剧本源代码
	 */
	@Override
	public JSONObject loadComponentScript(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String scriptName = param.getString("scriptName");
			String path = param.getString("path");
			ComponentBean bean = new ComponentBean();
			bean.setScriptName(scriptName);
			// optString yields an empty string when "dataName" is absent, so only scriptName and
			// path are mandatory for loading.
			bean.setDataName(param.optString("dataName"));
			returnJson.put("script", getScriptSource(bean,path));
		} catch (Exception ex) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * @desc:保存剧本源代码
	 */
	@Override
	public JSONObject updateScript(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String path = param.getString("path");
			String script = param.getString("script");
			String fileName = param.getString("fileName");
			// Unlike loadComponentScript, dataName is mandatory here. A missing key throws and the
			// reply comes back with flag false.
			String dataName = param.getString("dataName");
			updateSript(script, dataName, path, fileName);
		} catch (Exception ex) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 描述：根据需求id和projectid获取关联的剧本列表
	 */
	@Override
	public JSONObject queryScene(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			// Expects an array of objects with an "id" key. For example, [{"id":3},{"id":7}]
			// becomes the list [3, 7].
			JSONArray reqIdArr = param.getJSONArray("reqIds");
			// Presized to the array length because every element contributes exactly one id.
			List<Integer> reqList = new ArrayList<Integer>(reqIdArr.size());
			for (int i = 0; i < reqIdArr.size(); i++) {
				JSONObject json = reqIdArr.getJSONObject(i);
				reqList.add(json.getInt("id"));
			}
			List<SceneBean> list = autoDao.queryScene(reqList,projectId);
			if (list != null) {
				JSONArray jsonArr = new JSONArray();
				for (SceneBean bean : list) {
					JSONObject json = new JSONObject();
					json.put("pkId", bean.getPkId());
					json.put("name", bean.getName());
					json.put("desc", bean.getDesc());
					json.put("createUser", bean.getCreateUser());
					// The date is put as whatever object the bean returns, with no formatting
					// applied here.
					json.put("createDate", bean.getCreateDate());
					json.put("reqId", bean.getRqId());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			}

		} catch (Exception ex) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}
}
