/*
 * Runs native SQL against the Mcm_Case_Log_Baseinfo table in the schema chosen for a project and
 * returns rows mapped to McmCaseLogBaseinfo. Both methods filter on a required run id and add a
 * filter for executor, case name or state only when that argument is non-null and non-empty. They
 * then bind the values by position with one running index. The second method also inserts a
 * caller-supplied condition after the run-id clause. Runtime failures are logged and rethrown.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseLogBaseinfoDAO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class McmCaseLogBaseinfoDAO extends BaseHibernateDAO implements IMcmCaseLogBaseinfoDAO {
    private static final Log log = LogFactory.getLog(McmCaseLogBaseinfoDAO.class);



    /**
     * 根据mcmruninfo、执行人、用例名称、执行状态等执行日志信息
     */
    public List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfo(final String logRunBaseinfoId, final String executor, final String caseName, final String runState,
                                                            Integer projectId) {
        try {
            // setDatabase and getSession come from BaseHibernateDAO; the returned schema name is
            // prefixed to the table so each project reads its own copy.
            String database = setDatabase(projectId);
            String queryString = "select * from " + database + ".Mcm_Case_Log_Baseinfo as model where model.log_Run_Baseinfo_Id = ?";
            // The placeholders appended here and the binding checks below must test the same
            // arguments in the same order, or values land in the wrong positions.
            if (executor != null && !executor.equals("")) {
                queryString += " and model.log_User_Name like ?";
            }
            if (caseName != null && !caseName.equals("")) {
                queryString += " and model.log_Case_Name like ?";
            }
            if (runState != null && !runState.equals("")) {
                queryString += " and model.log_State = ?";
            }
            Query queryObject = getSession().createSQLQuery(queryString).addEntity(McmCaseLogBaseinfo.class);
            // Positional index from 0; e.g. with executor and runState given but caseName empty,
            // the run id binds to 0, the executor pattern to 1 and the state to 2.
            int index = 0;
            // Integer.parseInt throws NumberFormatException, a RuntimeException, for a null or
            // non-numeric id, so the catch below logs and rethrows it.
            queryObject.setParameter(index++, Integer.parseInt(logRunBaseinfoId));

            if (executor != null && !executor.equals("")) {
                // Wrapping in % makes LIKE match anywhere in the column, e.g. "li" becomes "%li%".
                queryObject.setString(index++, "%" + executor + "%");
            }
            if (caseName != null && !caseName.equals("")) {
                queryObject.setString(index++, "%" + caseName + "%");
            }
            if (runState != null && !runState.equals("")) {
                // The state is compared as an integer, so a non-numeric runState fails like a bad
                // run id.
                queryObject.setParameter(index++, Integer.parseInt(runState));
            }

            return queryObject.list();
        } catch (RuntimeException re) {
            // The exception is rethrown unchanged after logging, so the caller still gets it.
            log.error("find by property name failed", re);
            throw re;
        }
    }

    /**
     * 根据mcmruninfo、执行人、用例名称、执行状态等执行日志信息,并附加传入的查询条件
     */
    public List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfoByField(final String logRunBaseinfoId, final String executor, final String caseName,
                                                                   final String runState, String condition, Integer projectId) {
        try {
            String database = setDatabase(projectId);
            // The condition is spliced in as-is right after the first placeholder, so it has to
            // read as a continuation of the WHERE clause, and any ? inside it would shift the
            // positions bound below.
            String queryString = "select * from " + database + ".Mcm_Case_Log_Baseinfo as model where model.log_Run_Baseinfo_Id = ? " + condition;
            if (executor != null && !executor.equals("")) {
                queryString += " and model.log_User_Name like ?";
            }
            if (caseName != null && !caseName.equals("")) {
                queryString += " and model.log_Case_Name like ?";
            }
            if (runState != null && !runState.equals("")) {
                queryString += " and model.log_State = ?";
            }
            Query queryObject = getSession().createSQLQuery(queryString).addEntity(McmCaseLogBaseinfo.class);
            int index = 0;
            // Same binding order as QueryMcmCaseLogBaseinfo; the condition adds no bound values.
            queryObject.setParameter(index++, Integer.parseInt(logRunBaseinfoId));

            if (executor != null && !executor.equals("")) {
                queryObject.setString(index++, "%" + executor + "%");
            }
            if (caseName != null && !caseName.equals("")) {
                queryObject.setString(index++, "%" + caseName + "%");
            }
            if (runState != null && !runState.equals("")) {
                queryObject.setParameter(index++, Integer.parseInt(runState));
            }

            return queryObject.list();
        } catch (RuntimeException re) {
            log.error("find by property name failed", re);
            throw re;
        }
    }
}
