/*
 * Builds a SIMPLETEXT query structure, which analysisType chooses for strings starting with
 * SELECT. The string is kept verbatim as the expression, alongside the numeric subtype and type.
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
 * 条件语句解析者
 */
public class SimpleTextAnalysisor extends QueryConditionAnalysisor {

    @Override
    public QueryStructureBean analysisQueryStructure(String queryStr, HttpServletRequest request) {

        QueryStructureBean queryStructure = new QueryStructureBean();
        queryStructure.setExpression(queryStr);
        queryStructure.setQueryInfoSubType(QueryInfoSubType.SIMPLETEXT.getValue());
        queryStructure.setQueryInfoType(QueryInfoSubType.SIMPLETEXT.getQueryInfoType().getValue());

        // The extracted variable list goes through ReportUtil.analysisVaribes with the request
        // before it is stored. Processors later read it when turning the expression into SQL.
        List<VariableBean> variables = ReportUtil.getArgumentsInExpression(queryStr);
        ReportUtil.analysisVaribes(variables, request);
        queryStructure.setVariables(variables);
        return queryStructure;
    }

}
