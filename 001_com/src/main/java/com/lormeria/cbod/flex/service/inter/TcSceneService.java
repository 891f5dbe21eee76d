/*
 * Declares the scene service contract: querying, editing and deleting scenes; managing the
 * components a scene depends on and their IO arguments; and handling manual and hand data. It also
 * covers building cases from a scene, running scenes, and importing uploaded files or Excel data.
 * Requests and replies are net.sf.json objects.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

public interface TcSceneService {
	/**
	 * queryScene, querySceneDependCom, queryAllRole, queryClazz, queryComList, queryManualScene,
	 * querySceneCaseBug and loadRunSceneList return a JSONArray, and every other method here
	 * returns a JSONObject.
	 */
	public net.sf.json.JSONArray queryScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject editScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadSceneUpdateHoistory(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray querySceneDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryAllRole(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryClazz(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryComList(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteIOArg(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryDependComData(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray queryManualScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject querySenceBaseInfo(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addManualScene(net.sf.json.JSONObject json);

	/**
	 * Takes a second String named type. queryDefaultColumnsValue, queryHandColumns and
	 * addDefaultHandData take a second String named only string.
	 */
	public net.sf.json.JSONObject queryComponentColumns(net.sf.json.JSONObject json, String type);

	public net.sf.json.JSONObject removeDependCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryDefaultColumnsValue(net.sf.json.JSONObject json, String string);

	public net.sf.json.JSONObject createCaseByScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray querySceneCaseBug(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadSceneCaseInfo(net.sf.json.JSONObject json);

	/**
	 * runScene, loadRunSceneList, loadRunSceneDetail, saveRunComInfo and endRunScene are separate
	 * calls. The interface imposes no order among them, so any sequence a run needs is kept by the
	 * implementation and its callers.
	 */
	public net.sf.json.JSONObject runScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray loadRunSceneList(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadRunSceneDetail(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject saveRunComInfo(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject endRunScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject saveSceneData(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject querySceneDesignInfo(net.sf.json.JSONObject json);
	
	/**
	 * Takes parsed FileItem entries, a target path, the project id, a boolean named owerdrite and
	 * a boxed Integer scene id that a caller may pass as null.
	 */
	public net.sf.json.JSONObject uploadFile(List<FileItem> items, String path, String projectId, boolean owerdrite,Integer sceneId);

	public net.sf.json.JSONObject queryHandColumns(net.sf.json.JSONObject json, String string);

	public net.sf.json.JSONObject createHandCaseByScene(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addDefaultHandData(net.sf.json.JSONObject json, String string);

	public net.sf.json.JSONObject updateCheckPointValue(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadSceneAllParam(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject copyHandDataToAuto(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadParamByFkSceneId(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadDataByColumName(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject importAutoCaseDataFromExcel(net.sf.json.JSONObject json);

	
}
