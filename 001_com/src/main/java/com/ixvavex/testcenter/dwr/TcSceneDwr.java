/*
 * Passes scene auditing and dependency updates from DWR pages to a TcSceneService, packing each
 * request's values into a JSONObject along with the current user and project id.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.service.inter.TcRequirementService;
import com.ixvavex.testcenter.service.inter.TcSceneService;
import com.ixvavex.testcenter.util.ServiceFactory;

import net.sf.json.JSONObject;

public class TcSceneDwr extends BaseDwr {
	private TcSceneService tcSceneService = ServiceFactory.getInstance().getTcSceneService();
	protected TcRequirementService reqSevice = ServiceFactory.getInstance().getTcRequirementService();
	private TcCaseService caseService = ServiceFactory.getInstance().getTcCaseService();
	
	public TcSceneDwr() {
		mudel = "casecontrol";
	}
	
	
	/**
	 * 增加用户id到审核人员的表中
	 * @param users
	 * @param sceneId
	 * @return
	 */
	public String addUserToAuditing(String users, int sceneId){
		JSONObject jsonparam = new JSONObject();
		// Permission is checked before any field is put into the JSON object; without permission
		// the method returns "right".
		if (!isOwnEnditRight()) {
			return "right";
		}
		jsonparam.put("users", users);
		jsonparam.put("username", getUserId());
		// The project id is parsed to an int here, while refreshDepend sends it as a string.
		jsonparam.put("projectId", Integer.parseInt(getProjectId()));
		jsonparam.put("sceneId", sceneId);
		return tcSceneService.addUserToAuditing(jsonparam);
	}


	public String refreshDepend(String[] array){
		JSONObject jsonParam = new JSONObject();
		// The array is positional and needs at least four entries: index 0 is the component name,
		// 1 the key ids (sent with a trailing "~"), 2 the scene id and 3 the scene name.
		jsonParam.put("case_name", array[3]);				//场景名称
		jsonParam.put("comName", array[0]);					//组件名称
		jsonParam.put("pk_ids", array[1] + "~");
		jsonParam.put("fk_scene_id", array[2]);				//场景id
		jsonParam.put("project_id", getProjectId());	//项目
		jsonParam.put("created_user", getUserName());			//作者
		return tcSceneService.refreshSceneDepend(jsonParam);
	}
	
}
