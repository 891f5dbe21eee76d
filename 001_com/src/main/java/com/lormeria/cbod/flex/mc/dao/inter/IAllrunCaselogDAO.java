/*
 * Declares lookups over a project's automated run case logs: log lists by run name or plan cycle,
 * requirement totals, run and cycle records, per-case run detail and stored image bytes. Every
 * method except getDemRunData takes a project id.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface IAllrunCaselogDAO {

    List getCaseLogByProArunName(Integer proId,int maxResult,String arunName,int page);

    List getLogDemTotal(Integer proId, String arunName);

    /**
     * 获取执行失败的需求列表 action: 执行异常时 算作需求失败
     *
     * @param proId
     * @param arunName
     */
    int getDemTotal(Integer proId, String arunName);

    Allrun getAllRunByRuName(Integer proId, String ruName);

    List getCaseLogByProArunName2(Integer proId, String arunName);

    Map<Integer, Vector<String>> getDemTotal2(Vector<String> vector, String runName, Integer proId);



    /**
     * Takes no project id and works only on the raw map and list passed in, returning the figures
     * as an int array.
     */
    int[] getDemRunData(Map caseVector, List allCaseLogs);

    /**
     * 获取每个用例执行详细信息
     *
     * @param proId
     * @param arunName
     * @param runName
     * @param caseName
     */
    RunLogInfo getRunLogInfos(Integer proId, String arunName, String runName, String caseName);

    byte[] getImgByteByName(Map proProperty, int proId, int imgType);

    /**
     * The ByCycle variants mirror getCaseLogByProArunName2 and getDemTotal2, but select by a plan
     * cycle string instead of a run name.
     */
    List getCaseLogByProArunNameByCycle(Integer proId,String planCycle);

    Map<Integer, Vector<String>> getDemTotal2ByCycle(Vector<String> vector, String planCycle, Integer proId);

    TestPlanCycle getPlanCycle(Integer cycleId, Integer proId);

    String getRunNameByCycle(Integer proId, Integer cycleId);
}
