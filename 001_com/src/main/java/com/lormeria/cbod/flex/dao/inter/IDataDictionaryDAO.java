/*
 * Declares paged listing and counting of a project's dictionary lists, loading one list's entries
 * as JSON, and saving edited entries.
 */
package com.lormeria.cbod.flex.dao.inter;

import net.sf.json.JSONArray;

/**
 * 数据字典 (tx_pklistmemo 下拉列表) 数据访问接口
 */
public interface IDataDictionaryDAO {

	/** 分页列出项目的下拉列表名 */
	public JSONArray loadPriority(int projectId, int pageIndex, int pageCount);

	/**
	 * Gives the total that the paging in loadPriority needs.
	 */
	public int loadPriorityCount(int projectId);

	/** 列出某下拉列表的全部条目 */
	public JSONArray loadPriorityData(int projectId, String prioId);

	/** 保存条目的描述与显示名 */
	public void saveData(JSONArray prioList, int projectId) throws Exception;
}
