/*
 * Declares data-access operations for scenes, their Argument parameter lists, generated Allcase
 * groups and case data, with some results as net.sf.json objects. It extends IUserInfoDAO. Every
 * method declares a checked exception: generateCaseGroup declares Exception and the rest declare
 * SQLException. Several signatures line up by type. getComIds and getCaseBySceneId return
 * List<Allcase>, getComField turns such a list into Map<Integer, List<String[]>>, and getCaseData
 * accepts exactly those pieces.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.FormBean.ManualCase;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 场景接口
 */
public interface ITcSceneDAO extends IUserInfoDAO {
	
	/**
	 * Takes both a single int id and an int[] of ids, and reports the outcome only as a boolean.
	 */
	boolean deleteScene(int id,int[] ids) throws SQLException;

	List<ComponentBean> getAllComponent(String mId, Integer mproId)throws SQLException;

	List<JSONObject> queryReqSceneByReqId(int compensationId, int detailId, String projectName)throws SQLException;

	boolean addIOArg(List<Argument> args, int dataProgress, int compenId, String objectType)throws SQLException;

	List<ManualCase> queryManualScene(int projectId, int comeponentId)throws SQLException;

	List<Argument> getIOArg(int switchInto, int compenId, int errorCode)throws SQLException;

	boolean addHandIOArg(List<Argument> args, int objectId, int resultCode,Map<String, String> map)throws SQLException;

	List<Argument> getHandIOArg(int pId, int detailId, int typeId)throws SQLException;

	/**
	 * Returns one Allcase, while createHandCase and createAutoCase take List<Allcase> groups, so
	 * its result fits those methods only inside a list.
	 */
	Allcase generateCaseGroup(int resultCode, String objectType, int propertyId)throws Exception;

	/**
	 * The caseNum map has the same Map<Integer, String[]> type that getCaseTableNameSceneId
	 * returns.
	 */
	void createHandCase(List<Allcase> allGroups, List<Argument> ioArgs, Map<Integer, String[]> caseNum, String projectName, String mId, int detailId)throws SQLException;

	/**
	 * There are two removeIOArg overloads: this one selects by three ints, and the next by a
	 * List<Argument> plus objectId and resultCode.
	 */
	void removeIOArg(int objectId, int resultCode, int compenId)throws SQLException;

	void removeIOArg(List<Argument> ids,int objectId, int resultCode)throws SQLException;

	List<String[]> queryDependComData(int scond, int objectId, int sceneId, int projectId, String projectName)throws SQLException;

	/**
	 * 获取场景定义中的全部参数
	 * @param mDetailId
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public Map<String, String> getAllParamsFromSceneDefine(int mDetailId, int type)throws SQLException;

	List<Allcase> getComIds(int switchInto, int compenId)throws SQLException;

	Map<Integer, List<String[]>> getComField(List<Allcase> coms,int typeId)throws SQLException;

	void createAutoCase(List<Allcase> allGroups, List<Argument> autoParam,Map<Integer, String[]> caseNum, String projectName, Integer mId,String mainId, int detailId, int typeId)throws SQLException;

	Map<Integer, String[]> getCaseTableNameSceneId(int sceneId, int typeId)throws SQLException;

	List<Allcase> getCaseBySceneId(int typeId, int mId)throws SQLException;

	List<JSONObject> getCaseData(List<Allcase> caseInfo,	List<Allcase> comIds,Map<Integer, List<String[]>> comFieldNames, Integer projectId)throws SQLException;

	void updateCheckPointValue(List<Argument> ioArgs, int dataProgress,int argType) throws SQLException;

	/**
	 * checkPoinMap is a Map<String, String>, the type that getAllParamsFromSceneDefine returns and
	 * addHandIOArg accepts.
	 */
	void copyHandDataToAuto(Map<String, String> checkPoinMap,int sceneId, int argType)throws SQLException;

	List<Role> getAllRoleUsers(Integer typeId)throws SQLException;

	List<JSONObject> querySceneDependCom(Integer comId, Integer detailId)throws SQLException;

	JSONObject querySenceBaseInfo(Integer comid, Integer detailId)throws SQLException;

	JSONArray querySceneByReq(JSONObject dataJson, int comeponentId)throws SQLException;

	/**
	 * Returns a raw List, so elements arrive untyped and need casts.
	 */
	List queryCaseByCondition(JSONObject dataJson, int compensationId)throws SQLException;

	void unbindCaseDao(JSONObject dataJson)throws SQLException;

	/**
	 * 查询用例针对场景下某个参数的数据
	 */
	List<String> getAllCaseDataByColumnName(int mDetailId, int sId,String paramName)throws SQLException;

	boolean createAutoCaseFromExcel(List<Allcase> allsCase,	String detailTableName, Integer mId, Integer detailId,List<Argument> allParams)throws SQLException;

	/**
	 * 场景生成的手工用例数据：每个用例一行 {case_id, case_pk_id, 参数名: 值}
	 */
	JSONArray getGenerateCaseDataBySceneId(int sceneId, int projectId, int argCount) throws SQLException;
}
