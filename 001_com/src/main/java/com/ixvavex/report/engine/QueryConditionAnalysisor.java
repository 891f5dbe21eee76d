/*
 * Turns a raw query string into a QueryStructureBean in two steps. analysisType first classifies
 * the string into a QueryInfoSubType. getAnalysisor then picks the concrete subclass for that
 * subtype. That subclass's analysisQueryStructure builds the bean from the string and the HTTP
 * request.
 */
package com.ixvavex.report.engine;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.engine.analysis.DatalistAnalysisor;
import com.ixvavex.report.engine.analysis.ExpressionAnalysisor;
import com.ixvavex.report.engine.analysis.SimpleTextAnalysisor;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.utils.ValidationUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 条件语句解析者抽象类，转换条件语句为简单bean
 */
public abstract class QueryConditionAnalysisor {

    /**
     * Selects by the subtype's numeric value: 0 gives SimpleTextAnalysisor, 1 gives
     * ExpressionAnalysisor, 2 gives DatalistAnalysisor, and any other value gives null.
     */
    public static QueryConditionAnalysisor getAnalysisor(QueryInfoSubType querySubType) {
        switch (querySubType.getValue()) {
        case 0:
            return new SimpleTextAnalysisor();
        case 1:
            return new ExpressionAnalysisor();
        case 2:
            return new DatalistAnalysisor();
        default:
            return null;
        }
    }

    /**
     * 解析查询条件字符串<br>
     * 
     * @param queryStr
     * @param request
     * @return
     */
    public abstract QueryStructureBean analysisQueryStructure(String queryStr, HttpServletRequest request)
            throws Exception;

    /**
     * An empty query string returns null before the type is read. For type value 1, the text form
     * decides between SIMPLETEXT and EXPRESSION. Type value 2 always yields DATALIST, and every
     * other type value yields null.
     */
    public static QueryInfoSubType analysisType(QueryInfoType queryType, String queryStr) {
        if (ValidationUtil.isEmpty(queryStr)) {
            return null;
        }

        switch (queryType.getValue()) {
        case 1:
            if (isSql(queryStr)) {
                return QueryInfoSubType.SIMPLETEXT;
            } else {
                return QueryInfoSubType.EXPRESSION;
            }
        case 2:
            return QueryInfoSubType.DATALIST;
        default:
            return null;
        }
    }

    /**
     * 判断是否是简单SQL语句<br>
     * 
     * @param queryStr
     * @return
     */
    public static boolean isSql(String queryStr) {
        // Leading whitespace and case are ignored, so "  select id from t" counts as SQL.
        if (queryStr.trim().toUpperCase().startsWith("SELECT")) {
            return true;
        } else {
            return false;
        }
    }
}
