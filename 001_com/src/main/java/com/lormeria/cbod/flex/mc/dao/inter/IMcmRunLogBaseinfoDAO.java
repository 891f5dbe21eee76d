/*
 * Declares queries over a project's manual run log records: property-matched lists, paged lists
 * with their counts, variants narrowed by a field or column name, single records by id, users as
 * JSON, and requirement success and failure figures.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

public interface IMcmRunLogBaseinfoDAO {

    List selectByAnyProperty(Map proProperty, Integer proId);

    List findAll(int getStep0IconPostion, int page, int startRecordNum, Map proPropertys);

    Integer findAllCount(int proId, Map proProperty);

    public Integer findAllCountByField(int proId, Map proProperty, String columns);

    public List findAllByField(int getStep0IconPostion, int page, int puaPage, Map proPropertys, String field);

    public JSONObject getAlluser(int proId) throws SQLException;

    McmRunLogBaseinfo findById(Integer head_id, Integer proId);

    List sortRunList(Map proProperty, Integer proId);

    public int getDemTotal(Integer proId);

    public Map<Integer, Vector<String>> getCaseByReq(Integer proId, Integer requirementId);

    public List<McmCaseLogBaseinfo> getFailDem(Integer proId, Integer requirementId);

    List getSuccessDem(String runName, Integer proId);

    /**
     * Unlike the other members, this getFailDem overload takes no project id; it works from a
     * requirement-to-case map, shaped like the result of getCaseByReq, and a case log list like
     * the one getFailDem(Integer, Integer) returns.
     */
    int getFailDem(Map<Integer, Vector<String>> ownRequirements, List<McmCaseLogBaseinfo> logDemNums);

    Map<String, String> getPlanAndCycleByRunLogId(Integer runLogId, Integer proId);

}
