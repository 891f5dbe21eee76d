/*
 * Runs a DATALIST query structure against the database. process turns the structure's expression
 * and variables into SQL plus a bind-parameter list, then fetches rows through the report DAO.
 * processCount reuses the same preparation but asks only for the row total.
 */
package com.ixvavex.report.engine.processor;

import com.ixvavex.report.dao.impl.DAOFactory;
import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.report.utils.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

public class DatalistProcessor extends QueryInfoProcessor {

    /**
     * Reassigned from DAOFactory on every call rather than set once.
     */
    IReportSysDAO reportDao = null;

    @Override
    public QueryResultBean process(QueryStructureBean queryStructure) throws Exception {

        String sql = queryStructure.getExpression();
        List<Object> param = new ArrayList<Object>();
        // The list handed in here is the one later passed to the DAO as the statement's bind
        // parameters.
        sql = ReportUtil.setParameterToSql(queryStructure, sql, param);

        reportDao = DAOFactory.getInstance().getReportSysDAO();
        QueryResultBean result = reportDao.processQueryForDataList(sql, param);
        // The structure is attached only to a non-empty result, so an empty result comes back
        // without it.
        if (ValidationUtil.isNotEmpty(result)) {
            result.setQueryStructure(queryStructure);
        }
        return result;
    }

    @Override
    public int processCount(QueryStructureBean queryStructure) throws Exception {
        String sql = queryStructure.getExpression();
        List<Object> param = new ArrayList<Object>();
        sql = ReportUtil.setParameterToSql(queryStructure, sql, param);

        reportDao = DAOFactory.getInstance().getReportSysDAO();
        return reportDao.processQueryCount(sql, param);
    }

}
