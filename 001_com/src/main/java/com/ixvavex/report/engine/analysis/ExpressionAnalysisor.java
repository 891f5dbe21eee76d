package com.ixvavex.report.engine.analysis;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.engine.QueryConditionAnalysisor;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.utils.ReportUtil;

/**
 * 表达式解析者：不以 SELECT 开头的文本型语句是一个 SQL 表达式（如 CURDATE() 或 ${a}+1），
 * 执行时按 SELECT 表达式求值（见 ReportUtil.setParameterToSql）。
 */
public class ExpressionAnalysisor extends QueryConditionAnalysisor {

	@Override
	public QueryStructureBean analysisQueryStructure(String queryStr, HttpServletRequest request) {
		QueryStructureBean queryStructure = new QueryStructureBean();
		queryStructure.setExpression(queryStr);
		queryStructure.setQueryInfoSubType(QueryInfoSubType.EXPRESSION.getValue());
		queryStructure.setQueryInfoType(QueryInfoSubType.EXPRESSION.getQueryInfoType().getValue());
		List<VariableBean> variables = ReportUtil.getArgumentsInExpression(queryStr);
		ReportUtil.analysisVaribes(variables, request);
		queryStructure.setVariables(variables);
		return queryStructure;
	}
}
