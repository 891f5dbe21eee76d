/*
 * Declares the service contract for business scenes under a requirement, the test cases a scene
 * covers, the atomic components a scene depends on and their attribute values, input/output
 * argument assignments, data ports, review items, Excel import and export, and uploaded files.
 * Most methods take a JSONObject request and return a JSONObject result. A few return a raw List,
 * a String, a boolean or nothing instead. Only the first six methods, clearItem and addUpLoadFile
 * declare checked exceptions, so callers of the rest are not forced to handle Exception.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 业务场景相关操作Service接口
 * 包括：业务场景、场景覆盖的用例、业务场景(原子组件)
 */
public interface TcSceneService {

	//获取需求下的场景
	public JSONObject queryReqSceneByReqId(String reqId,int projectId,String username) throws Exception;

	//获取场景覆盖的用例
	public JSONObject queryCaseByScene(JSONObject jobj,String sceneId) throws Exception;
	
	//获取需求下的场景
	public JSONObject querySceneByReq(JSONObject jobj,String reqId) throws Exception;
	
	//新增场景
	public JSONObject addScene(JSONObject jobj) throws Exception;
	//编辑场景
	public JSONObject editScene(JSONObject jobj) throws Exception;

	//删除场景
	public JSONObject deleteScene(String sceneId,int projectId,String m_Uuid) throws Exception;
	
	//新增差异原子组件
	public JSONObject addDependCom(JSONObject jobj);
	//查询请求中的原子组件
	public JSONObject querySceneDependCom(JSONObject jobj);
	
	//查询原子组件的属性
	public JSONObject queryComponentColumns(JSONObject jobj);
	
	//查询属性的可能取值
	public  List queryColumnsValue(JSONObject jobj);
	
	//移出请求依赖的组件
	public JSONObject removeDependCom(JSONObject jobj);
	
	//导出为excel
	public JSONObject outFile(JSONObject jobj);
	
	//导入excel
	public JSONObject importScenceExcel(JSONObject jobj);
	
	//创建用例
	public JSONObject createCaseByScene(JSONObject jobj);
	
	//获取场景的基本信息
	public JSONObject querySenceBaseInfo(JSONObject jobj);
	
	//添加补充场景
	public JSONObject addManualScene(JSONObject jobj);
	
	//查询补充场景
	public JSONObject queryManualScene(JSONObject jobj);
	
	//获取输出为差异的组件数据
	public JSONObject queryDependComData(JSONObject jobj);
	
	//查询工程下的原子组件集
	public JSONObject queryComList(JSONObject jobj);
	
	//新增入参赋值
	public JSONObject addIOArg(JSONObject jobj);
	
	//获取赋值
	public JSONObject getIOArg(JSONObject jobj);
	
	//删除赋值
	public JSONObject deleteIOArg(JSONObject jobj);
	
	//根据参数名称获取出入参赋值集合
	public JSONObject getIOAssignByParamName(JSONObject jobj);
	
	//添加数据对接点
	public JSONObject addDataport(JSONObject jobj);
	
	//移除数据对接点
	public JSONObject removeDataport(JSONObject jobj);

	//保存用户
	public String addUserToAuditing(JSONObject jobj);
	
	//获取工程人员
	public List loadProjUsers(JSONObject jobj);
	
	//场景基本信息
	public JSONObject querySceneReviewItemsById(JSONObject jobj);
	
	
	//获取检视项
	public JSONObject queryReqReviewItems(JSONObject jobj);

	//审核操作
	public JSONObject reviewReqItems(JSONObject jobj);
	
	//删除审核项
	public JSONObject deleteReqItems(JSONObject jobj);
	
	//清空审核项
	public JSONObject clearItem(JSONObject jobj) throws Exception;
	
	//刷新场景依赖关系
	public String refreshSceneDepend(JSONObject jobj);
	
	//增加上传文件
	public void  addUpLoadFile(Map<String,String> dirMap) throws Exception;
	
	//删除上传文件
	public boolean deleteUpLoadFile(Map dirMap);
	
	
	/**
	 * Unlike its neighbours, it takes an untyped HashMap rather than a JSONObject, and this
	 * interface does not state the map's expected keys. Check the implementing class before
	 * building one; the result still comes back as a JSONObject.
	 */
	public JSONObject unbindCaseDaoImpl(HashMap hashMap);

}
