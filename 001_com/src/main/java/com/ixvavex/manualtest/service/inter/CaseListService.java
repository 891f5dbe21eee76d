package com.ixvavex.manualtest.service.inter;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;

import java.util.List;
import java.util.Map;

/**
 * Case operations within one run. Id types vary by method: updateCaseBaseinfo, saveCaseState and
 * showCaseLogState take the case id as an int, while getCaseTestName and findTFile take it as a
 * String. deleteFile takes the project id as an int and runEnd as an Integer. getRunNamePlanName
 * needs both run id and project id. changeOwner applies one user id to every case id in
 * listCaseId.
 */
public interface CaseListService {
	/**
	 * 根据运行ID查询出相应的用例信息
	 * @param runId
	 * @return
	 */
	public List getCaseListByRunID(String runId);
	/**
	 * 根据运行ID和属性查询 出相应的用例信息
	 * @param map
	 * @param runId
	 * @return
	 */
	public List getCaseListByAll(Map map,String runId);
	/**
	 * 根据运行ID查询出所有用例组名
	 * @param runId
	 * @return
	 */
	public List getSelectGroup(String runId);
	/**
	 * 根据运行ID和用例ID查询出所测试的用例名
	 * @param runId
	 * @param caseId
	 * @return
	 */
	public List getCaseTestName(String runId,String caseId);
	/**
	 * 获得用户信息
	 * @param runId
	 * @return
	 */
	public List getUserTable(String runId);
	/**
	 * 更改用例所属者
	 * @param runId
	 * @param userId
	 * @param listCaseId
	 * @return
	 */
	public List changeOwner(String runId,String userId,List listCaseId);
	/**
	 * 用例踢出范围
	 * @param caseId
	 * @return
	 */
	public McmCaseBaseinfo updateCaseBaseinfo(int caseId,String runId);
	/**
	 *	bug记录表
	 */
	public BugTable returnBugTable();
	/**
	 * 保存附件
	 * @param caseId
	 * @param filePath
	 * @return
	 */
    public boolean saveCaseFile(String caseId,String fileName,String filePath);
    /**
     * 删除文件
     * @param fileId
     * @param projectId
     * @return
     */
    public boolean deleteFile(String fileId,int projectId);
    /**
     * 保存或更新用例状态以及各类信息
     * @param runId
     * @param caseId
     * @param caseState
     * @return
     */
    public boolean saveCaseState(String runId,int caseId,String caseState,String testerName,String Remark,String userName);
    /**
     * 结束本次运行
     * @param logRunId
     * @param projectId  
     * @return
     */
    public boolean runEnd(String logRunId,Integer projectId,String userId);
    /**
     * 根据条件排序
     * @param map
     * @return
     */
    public List sortByCaseList(Map map, String runId);
    /**
     * 标示是否有附件
     * @param runId
     * @param caseId
     * @return
     */
    public boolean findTFile(String runId,String caseId);
    /**
     * 得到执行名
     */
    public McmRunBaseinfo getRunNamePlanName(String runId, Integer projectId);
    /**
     * 根据附件ID获得附件
     * @param fildId
     * @return
     */
    public McmCaseFile findFileById(String fildId, Integer projectId);
    /**
     * 各个状态中的转换中同时判断是否逐个记录是否需踢出
     */
    public McmCaseBaseinfo showCaseLogState(int caseId, String runId);
}
