package com.lormeria.cbod.flex.mc.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.form.LogReportForm;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Extends IUserInfoDAO, so every implementation must also provide that interface's members.
 */
public interface IAutoRunListDAO extends IUserInfoDAO {

    /**
     * The cycle id comes in as a String here, while getCondtionByCycleId takes an Integer.
     */
    List<Allrun> getAll(int start, int maxResult, int proId, String scycleId, Map<String,String> search) throws SQLException;

    /**
     * 根据proid及搜索条件返回tablename的个数
     *
     * @param proId
     * @param search
     * @param scycleId
     */
    int getAllCount(int proId, Map<String,String> search, String scycleId) throws SQLException;

    String getCondtionByCycleId(Integer proId, Integer iRunCycleId) throws SQLException;


    List<Map<String, String>> getAutoRunReq(int proId, String arunName);

    JSONArray getAutoRunCase(int proId, String arunName);

    /**
     * Overload of getDemTotal(Integer). This one puts the run name before the project id, the
     * reverse of most methods here, and returns a map instead of a count.
     */
    Map<Integer, List<String>> getDemTotal(String arunName, Integer proId) throws SQLException;

    /**
     * 获取当前项目最新执行batch需求总数
     *
     * @param proId
     * @throws SQLException
     */
    int getDemTotal(Integer proId) throws SQLException;

    /**
     * 通过runName获取执行结果  caseLog
     *
     * @param start
     * @param maxResult
     * @param arunName
     * @param proId
     */
    List<AllrunCaselog> getCaseLogByRunTable(int start, int maxResult, String arunName, int proId) throws Exception;

    /**
     * 获取每个用例执行详细信息
     *
     * @param caseName
     */
    RunLogInfo getRunLogInfos(Integer proId, String caseName, String action, String arunName) throws SQLException;

    byte[] getImgByteByName(int proId, String runName, String caseName, String logsFlag, String imgType)
            throws IOException, SQLException;

    /**
     * 描述：获取当前运行case对应的tableID
     *
     * @param proId     项目ID
     * @param arunName  运行的名称
     * @return 用例表ID
     */
    int getCaseIdByTableName(int proId, String arunName) throws SQLException;

    /**
     * 描述：批量查询某个需求下All_caseid 相同集合的所有功能点状态
     *
     * @param req_id    需求id
     * @param case_id   用例id
     * @param tableName  脚本表名
     * @param proId     项目ID
     * @return 功能点状态信息，[{status, point_name},{status, point_name},...]
     */
    List<String[]> getRunComByCase(String req_id, String case_id, String tableName, int proId) throws SQLException;

    /**
     * 描述：批量查询某个需求下All_runcaseid 相同集合的所有功能点状态
     * @param projectId 项目ID
     * @return 功能点状态信息
     */
    List<String[]> getRunComDatas(Integer projectId, String tableName, String caseLogFlag) throws SQLException;

    /**
     * Unlike most methods here, this one and deleteRunCaseInfo declare no checked exception, so
     * failures surface unchecked.
     */
    void deleteAutoLog(JSONObject param);

    List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer proId, String planCycle) throws Exception;

    String getRunNameByCycle(Integer proId, Integer cycleId) throws Exception;

    LogReportForm getLogInfoByCycle(Integer proId, Integer cycleId) throws Exception;

    void deleteRunCaseInfo(String runName, Integer proId, JSONArray caseIds);


}
