package com.ixvavex.report.formater;

import java.util.Map;

/**
 * 查询结果格式化：parameterMap 中放 reportTemplate 与 queryResult。
 */
public interface IFormater {
	String formartResult(Map parameterMap) throws Exception;
}
