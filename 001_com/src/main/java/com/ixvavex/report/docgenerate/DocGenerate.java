/*
 * Declares one call that turns a report template and an export type into an Object.
 */
package com.ixvavex.report.docgenerate;

import com.ixvavex.report.mapping.TmReportTemplate;

/**
 * 文档生成器接口
 */
public interface DocGenerate {

	public Object generate(TmReportTemplate reportTemplate,String exportType) throws Exception;
}
