/*
 * Declares data access for a project's manual test runs: bulk changes to case owners and run
 * states, writing case steps, case file records, paged run and run-log lists with counts, and
 * run-end handling. It extends IUserInfoDAO, so implementers must also supply that interface's
 * members. Every member except findByProperty and findByPropertyByField declares SQLException.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.testcenter.FormBean.ManualCase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface IRunListDAO extends IUserInfoDAO {

	/**
	 * 批量更新用例归属
	 *
	 * @param readycaseIds
	 * @param state
	 * @param proId
	 * @param owner
	 * @throws SQLException
	 */
	void changeOwner(List<McmCaseBaseinfo> readycaseIds, int state, Integer proId, String owner) throws SQLException;

	/**
	 * 批量回写用例测试步骤
	 *
	 * @param stepassets step 至少包含case_id步骤编号信息
	 * @param proId 项目ID
	 * @throws SQLException
	 */
	void upMcmCaseStepsBaseinfo(List<McmCaseStepsBaseinfo> stepassets, Integer proId) throws SQLException;

	int[] getRunInfo(String runName, Integer proId) throws SQLException;

	Map<String, Integer[]> getAllRunInfo(Integer projectId, String tableName) throws SQLException;

	/**
	 * The case file members read, add, update and delete one McmCaseFile, each within the given
	 * project id.
	 */
	McmCaseFile getMcmCaseFileById(Integer fileId, Integer projectId) throws SQLException;

	void addMcmCaseFile(McmCaseFile caseFile, Integer projectId) throws SQLException;

	void upMcmCaseFile(McmCaseFile caseFile, Integer projectId) throws SQLException;

	void delMcmCaseFile(McmCaseFile caseFile, Integer projectId) throws SQLException;

	public JSONArray loadNotSateCount(JSONArray proInfo, Integer proId) throws SQLException;

	void upCaseRunState(McmCaseBaseinfo caseBaseinfo, Integer proId) throws SQLException;

	/**
	 * Applies the one state argument to every case in the list rather than using a state held by
	 * each case.
	 */
	void batchUpCaseRunState(List<McmCaseBaseinfo> caseBaseinfo, Integer proId, int state) throws SQLException;

	void upPlanCycleSet(McmRunBaseinfo singleInstance, Integer proId) throws SQLException;

	/**
	 * Unlike the other members, this one is handed a java.sql.Connection by the caller, so the
	 * step rows for the given table name and run id are written through that caller's connection.
	 */
	void addMcmCaseStepsBaseinfo(Connection conn, List<ManualCase> manFiles,String tablename, String runId, Integer proId) throws SQLException;

	List<McmRunLogBaseinfo> findByProperty(Integer proId, Integer start, Integer maxResults,Map<String,String> search);

	/**
	 * Same search map and start and maxResults paging as findByProperty, with a field name added.
	 */
	List<McmRunLogBaseinfo> findByPropertyByField(Integer proId, Integer start, Integer maxResults,Map<String,String> search, String field);

	/**
	 * 当前log表个数
	 */

	public int countMcmRunLogBaseinfo(int proId,Map<String,String> search,String columns) throws SQLException;

	/**
	 * Paged by start and maxResults; countMcmRunBaseinfo gives the matching total for the same
	 * project.
	 */
	public List<McmRunBaseinfo> findByRunProjectId(Integer proId, Integer start, Integer maxResults) throws SQLException;

	public int countMcmRunBaseinfo(int proId) throws SQLException;

	public List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer proId, String proName, String setName, String runName, String owner,
			String field) throws SQLException;

	/**
	 * With getRunCaseInfoById, this is one of only two members that take no project id.
	 */
	void runEnd(List<McmCaseBaseinfo> readycaseIds,McmRunBaseinfo runInfo, int state, String owner) throws SQLException;

	/**
	 * Each cycle id in the list maps to a String array in the result.
	 */
	public Map<Integer,String[]> getCycleNameMap(List<Integer> cycleIds,Integer projectId) throws SQLException;

	List<String> getRunidBycurrentUser(String owner,Integer projectId) throws SQLException;

	public McmCaseBaseinfo getRunCaseInfoById(Integer caseId, String runName) throws SQLException;

	public String getNextRunCaseId(String currBatch, Integer proId, Integer readyType, String runNow) throws SQLException;

	public void deleteRunCase(String tableName,Integer proId) throws SQLException;

}
