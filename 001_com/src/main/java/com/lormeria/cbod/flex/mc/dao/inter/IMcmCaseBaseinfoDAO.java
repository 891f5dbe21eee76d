package com.lormeria.cbod.flex.mc.dao.inter;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * Several finders return a raw List. The element types named in the docs are not checked by the
 * compiler, so callers must cast.
 */
public interface IMcmCaseBaseinfoDAO {

	/**
	 * find all McmCaseBaseinfo entities with a specific property value.
	 * 
	 * @param file
	 *            the file to query
	 * @param proId
	 *            project id
	 * @return List<McmCaseBaseinfo> found by query
	 */
	public List findByFile(String file, Integer proId);

	/**
	 * Description:
	 * Get case requirement detail by table name and case id.
	 * 
	 * @param tableName case table name
	 * @param caseId case id
	 * 
	 * @return String of case req detail
	 */
	public String findReqByTableName(String tableName, int caseId);

	/**
	 * Description:
	 * Get all case IOArg by tableName and tableSpace.
	 * 
	 * @param tableName
	 * @param tableSpace
	 * 
	 * @return List<Argument> IOArg list
	 * 
	 * @throws SQLException
	 */
	public List<Argument> getIOArg(String tableName, int tableSpace) throws SQLException;

	public List findLogSteps(String caseId, Integer proId);

	/**
	 * find McmCaseBaseinfo entities with conditions.
	 * 
	 * @param runId
	 * @param caseId
	 *            case_id
	 * @param owner
	 *            执行人
	 * @param field
	 *            排序字段名称
	 * @return List<McmCaseBaseinfo> found by query
	 */

	public List findByRunIDAndField(String runId, String caseId, String owner, String proName, String setName,
			String cycleName, String field, Integer proId);
	
	/**
	 * The overload taking only runId and proId returns a typed List<McmCaseBaseinfo>. This one
	 * returns a raw List.
	 */
	public List findByRunID(String runId, String caseId, String owner, String proName, String setName, String cycleName, Integer proId);

	/**
	 * 通过 proName setName cycleName 获取所有McmCaseBaseinfo
	 * 
	 * @param setName套件名称
	 * @param cycleName计划周期名称
	 * @return find All McmCaseBaseinfo entities with conditions
	 */
	public List<McmCaseBaseinfo> findCaseBySetAndCycle(String setName, String cycleName,Integer proId);
	
	/**
	 * example:round 业务节点的用例
	 * 
	 * @param runId
	 * @param runName
	 * @return 指定round 用例列表
	 */
	public List<McmCaseBaseinfo> taskCaseByRunID(Integer proId, String runId, Integer page, Integer runName);


	/**
	 * Returns a primitive int, so a missing cycle cannot come back as null.
	 */
	int getCycleIdByRunId(String roundid, int proId) throws SQLException;


	/**
	 * Returns a boxed Integer, and unboxing a null result into an int throws NullPointerException.
	 */
	Integer taskCaseCount(Integer proId, String runId);

	public List<McmCaseBaseinfo> findByRunID(String runId,Integer proId);
	
	public List findBySteps(String caseId_p, Integer proId);

	public McmCaseBaseinfo findById(String caseId_p, Integer proId);
	
	public List<McmCaseBaseinfo> BatchfindById(JSONArray caseIds, Integer proId);

	public boolean saveCaseState(McmCaseBaseinfo instance,Integer proId);
	
	/**
	 * 批量缓存更新用例执行状态
	 * @param cases
	 * @param proId
	 * @param runId
	 * @param owner
	 * @param state
	 */
	public boolean BatchsaveCaseState(List<McmCaseBaseinfo> cases, Integer proId, String runId, String owner, int state);
	
	/**
	 * 通过已经分配该组好的case测试需求组数据
	 * @param owner
	 * @param proId
	 */
	public List<String> getCaseTierByExecuteCase(String owner,int state,Integer proId,Integer countypoint);

	/**
	 * 获取某测试需求测试
	 * @param proId
	 * @param state
	 * @param owner
	 * @param countypoint
	 * @param cycleId
	 */
	public List<McmCaseBaseinfo> getExecuteCaseByGroupId(Integer proId, int state,String owner, Integer countypoint, Integer cycleId);

	/**
	 * Takes the same four filters as queryCaseList but returns strings rather than case entities.
	 */
	public List<String> queryCaseGroup(String owner, Integer bResult, String proName, Integer bRule);

	public List<McmCaseBaseinfo> queryCaseList(String owner, Integer bResult, String proName, Integer bRule);

}
