/*
 * Builds a DATALIST query structure from a data-source statement. The raw statement is stored as
 * the expression, and both the subtype and its parent type are recorded as numbers.
 */
package com.ixvavex.report.engine.analysis;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.engine.QueryConditionAnalysisor;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.utils.ReportUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据源语句解析者
 */
public class DatalistAnalysisor extends QueryConditionAnalysisor {

    @Override
    public QueryStructureBean analysisQueryStructure(String queryStr, HttpServletRequest request) throws Exception {
        QueryStructureBean queryStructure = new QueryStructureBean();
        queryStructure.setExpression(queryStr);
        queryStructure.setQueryInfoSubType(QueryInfoSubType.DATALIST.getValue());
        queryStructure.setQueryInfoType(QueryInfoSubType.DATALIST.getQueryInfoType().getValue());
        // Variables are extracted from the statement, then handed with the request to
        // ReportUtil.analysisVaribes. Only after that is the same list attached to the structure.
        List<VariableBean> variables = ReportUtil.getArgumentsInExpression(queryStr);
        ReportUtil.analysisVaribes(variables, request);
        queryStructure.setVariables(variables);
        return queryStructure;
    }
}
