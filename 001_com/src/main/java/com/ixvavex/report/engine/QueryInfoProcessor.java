package com.ixvavex.report.engine;

import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.engine.processor.DatalistProcessor;
import com.ixvavex.report.engine.processor.SimpleProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;

/**
 * 执行数据项查询：文本类型取首行首列，数据列表取全部行。
 */
public abstract class QueryInfoProcessor {

	/** 文本类型 → SimpleProcessor，数据列表 → DatalistProcessor；其他为 null */
	public static QueryInfoProcessor getQueryInfoProcessor(QueryInfoType type) {
		if (type == QueryInfoType.TEXT) return new SimpleProcessor();
		if (type == QueryInfoType.DATALIST) return new DatalistProcessor();
		return null;
	}

	public abstract QueryResultBean process(QueryStructureBean queryStructure) throws Exception;

	public abstract int processCount(QueryStructureBean queryStructure) throws Exception;
}
