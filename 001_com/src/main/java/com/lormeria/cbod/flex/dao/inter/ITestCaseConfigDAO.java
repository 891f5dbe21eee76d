/*
 * Declares how imported test cases reach the database. It covers adding or updating CaseBean lists
 * per project, filling in requirement-scene ids, and recording requirement files with their
 * archive and case-file paths. It also reads the existing cases of given groups and the project's
 * case order id.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.testcenter.FormBean.CaseBean;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 用例导入配置数据访问接口
 */
public interface ITestCaseConfigDAO {

	public void addCaseToDB(List<CaseBean> caseList, String userName, Integer projectId) throws SQLException;
	public void getreqSeneID(List<CaseBean> caseList, Integer projectId);
	public void addRequirementFile(List<CaseBean> caseList, String userName, String zipPath, String caseFilePath, int projectId) throws SQLException;
	public void addCaseToDB(List<CaseBean> caseNewList,List<CaseBean> caseUpdateList, String userName, Integer projectId) throws SQLException;
	/**
	 * The Connection overloads let one import run its adds and updates on the caller's connection
	 * instead of one per call.
	 */
	public void addCaseToDB(List<CaseBean> caseUpdateList, String userName, Integer projectId, Connection conn) throws SQLException;
	public void updateCaseToDB(List<CaseBean> caseNewList, String userName, Integer projectId, Connection conn) throws SQLException;
	public Map<Integer, Map<String,Object[]>> getExistCase(List<Integer> existGroupId, Integer projectId) throws SQLException;
	public int getCaseOrderIdByProject(int projectId) throws SQLException;
}
