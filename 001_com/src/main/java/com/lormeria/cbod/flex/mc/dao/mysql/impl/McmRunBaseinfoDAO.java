/*
 * Reads and updates rows of mcm_run_baseinfo in a per-project schema. The two list methods build a
 * select from a filter map with MakeHql.makeStringHql and return null on any failure. findByRunId
 * loads one run and attaches its cases from mcm_Case_Baseinfo. updateRunInfo builds an UPDATE from
 * the fields that have values and runs it over the session's JDBC connection, rolling back on
 * error. Each method closes the session from getSession() in a finally block.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunBaseinfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class McmRunBaseinfoDAO extends BaseHibernateDAO implements IMcmRunBaseinfoDAO {
    private static final Log log = LogFactory.getLog(McmRunBaseinfoDAO.class);


    @SuppressWarnings("unchecked")
    public List findByAnyProperty(Map map, Integer projectId) {
        try {

            String database = setDatabase(projectId);


            StringBuffer hql = new StringBuffer();
            hql.append("select * from " + database + ".mcm_run_baseinfo");

            // makeStringHql gets the filter map and the base select and returns the full statement
            // text.
            String sql = MakeHql.makeStringHql(map, hql);
            return getSession().createQuery(sql).list();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // list() has already loaded the results, so closing the session here does not empty
            // the returned list.
            if (getSession() != null) {
                getSession().close();
            }
        }
    }

    /**
     * Errors are printed and rolled back, not thrown, so the caller cannot tell whether the update
     * happened.
     */
    public void updateRunInfo(McmRunBaseinfo mcmRunBaseinfo, Integer projectId) {
        String database = setDatabase(projectId);
        Session session = getSession();
        // The update, commit and rollback all use this one JDBC connection taken from the session.
        Connection conn = session.connection();
        try {
            session.beginTransaction();
            // values are bound as string parameters in the order their columns are appended
            List<String> params = new ArrayList<String>();
            String sql = "update " + database + ".mcm_run_baseinfo set ";
            // Only this first clause has no leading comma; every later clause starts with one.
            // E.g. planRunName "P1" and runName "R1" give "set plan_run_name=? ,run_name=?  where
            // run_id=?" with params ["P1", "R1", runId].
            if (!mcmRunBaseinfo.getPlanRunName().equals("")) {
                sql += "plan_run_name=? ";
                params.add(String.valueOf(mcmRunBaseinfo.getPlanRunName()));
            }
            if (mcmRunBaseinfo.getRunName() != null && !mcmRunBaseinfo.getRunName().equals("")) {
                sql += ",run_name=? ";
                params.add(String.valueOf(mcmRunBaseinfo.getRunName()));
            }
            if (mcmRunBaseinfo.getRunAddTime() != null && !mcmRunBaseinfo.getRunAddTime().equals("")) {
                sql += ",RUN_ADD_TIME=? ";
                // String.valueOf turns each value into text, since all parameters are bound with
                // setString below.
                params.add(String.valueOf(mcmRunBaseinfo.getRunAddTime()));
            }
            if (mcmRunBaseinfo.getRunPerformStarttime() != null && !mcmRunBaseinfo.getRunPerformStarttime().equals("")) {
                sql += ",RUN_PERFORM_STARTTIME=? ";
                params.add(String.valueOf(mcmRunBaseinfo.getRunPerformStarttime()));
            }
            if (mcmRunBaseinfo.getRunPerformEndtime() != null && !mcmRunBaseinfo.getRunPerformEndtime().equals("")) {
                sql += ",RUN_PERFORM_ENDTIME=?";
                params.add(String.valueOf(mcmRunBaseinfo.getRunPerformEndtime()));
            }
            if (mcmRunBaseinfo.getRunPerformUname() != null && !mcmRunBaseinfo.getRunPerformUname().equals("")) {
                sql += ",RUN_PERFORM_UNAME=?";
                params.add(String.valueOf(mcmRunBaseinfo.getRunPerformUname()));
            }
            if (mcmRunBaseinfo.getPlanState() != null && !mcmRunBaseinfo.getPlanState().equals("")) {
                sql += ",PLAN_STATE=?";
                params.add(String.valueOf(mcmRunBaseinfo.getPlanState()));
            }
            if (mcmRunBaseinfo.getRunDesc() != null && !mcmRunBaseinfo.getRunDesc().equals("")) {
                sql += ",RUN_DESC=?";
                params.add(String.valueOf(mcmRunBaseinfo.getRunDesc()));
            }
            if (mcmRunBaseinfo.getRunRemarks() != null && !mcmRunBaseinfo.getRunRemarks().equals("")) {
                sql += ",RUN_REMARKS=?";
                params.add(String.valueOf(mcmRunBaseinfo.getRunRemarks()));
            }
            if (mcmRunBaseinfo.getPlanCycleSetId() != null && !mcmRunBaseinfo.getPlanCycleSetId().equals("")) {
                sql += ",CYCLE_SET_ID=?";
                params.add(String.valueOf(mcmRunBaseinfo.getPlanCycleSetId()));
            }
            // The run id is always added last, matching the final placeholder.
            sql += " where run_id=?";
            params.add(String.valueOf(mcmRunBaseinfo.getRunId()));
            PreparedStatement stmt = conn.prepareStatement(sql);
            // JDBC parameter indexes start at 1, hence i + 1 against the 0-based list.
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }
            stmt.executeUpdate();
            conn.commit();
        } catch (Exception ex) {
            try {
                // A failure during rollback is only printed, and the original exception is then
                // printed too.
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally {
            if (getSession() != null) {
                getSession().close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List sortRunList(Map map, String projectId) {
        try {
            map.put("String-runProjectId", projectId);
            StringBuffer hql = new StringBuffer();
            hql
                    .append("select * from testcenter_" + projectId + ".mcm_run_baseinfo");
            String sql = MakeHql.makeStringHql(map, hql);
            return getSession().createQuery(sql).list();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (getSession() != null) {
                getSession().close();
            }
        }
    }

    /**
     * Returns null when no row matches or when either query throws.
     */
    public McmRunBaseinfo findByRunId(String runId, Integer projectId) {
        try {
            try {
                String database = setDatabase(projectId);
                List list = getSession().createSQLQuery(
                        "select * from " + database + ".mcm_run_baseinfo as m where m.run_id=?")
                        .addEntity(McmRunBaseinfo.class).setString(0, String.valueOf(runId)).list();
                McmRunBaseinfo mcmRunBaseInfo = null;
                // Only the first matching row is used.
                if (list != null && list.size() > 0) {
                    mcmRunBaseInfo = (McmRunBaseinfo) list.get(0);
                    // Cases belong to the run when group_run_id equals its run id; the id is put
                    // into the SQL text between quotes rather than bound.
                    String sql = "select * from " + database + ".mcm_Case_Baseinfo where group_run_id='"
                            + mcmRunBaseInfo.getRunId() + "'";
                    // Both queries finish before the finally block closes the session, so the case
                    // list is already loaded when the run is returned.
                    mcmRunBaseInfo.setMcmCaseBaseinfos(getSession().createSQLQuery(sql).addEntity(
                            McmCaseBaseinfo.class).list());
                }
                return mcmRunBaseInfo;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } finally {
            if (getSession() != null) {
                getSession().close();
            }
        }
    }
}
