/*
 * Runs a SIMPLETEXT query structure. Its expression is turned into SQL with bind parameters and
 * executed through the DAO's simple-text query. Counting is not offered for this kind of query.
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

public class SimpleProcessor extends QueryInfoProcessor {

    IReportSysDAO reportDao = null;

    @Override
    public QueryResultBean process(QueryStructureBean queryStructure) throws Exception {

        String sql = queryStructure.getExpression();
        List<Object> param = new ArrayList<Object>();

        // The returned string, not the original expression, is what gets executed.
        sql = ReportUtil.setParameterToSql(queryStructure, sql, param);

        reportDao = DAOFactory.getInstance().getReportSysDAO();
        QueryResultBean result = reportDao.processQueryForSimpleText(sql, param);
        if (ValidationUtil.isNotEmpty(result)) {
            result.setQueryStructure(queryStructure);
        }
        return result;
    }

    /**
     * Any call fails with an exception, so callers must use process only for simple-text queries.
     */
    @Override
    public int processCount(QueryStructureBean queryStructure) throws Exception {
        throw new Exception("Method does not support!");
    }

}
