package com.lormeria.cbod.flex.mc.dao.inter;

import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;

import java.util.List;

public interface IMcmCaseLogBaseinfoDAO {
	
	/**
	 * 根据项目、套件、计划周期及用例名称查询用例执行记录
	 * 
	 * @param proName 项目名称
	 * @param setName 套件名称
	 * @param runName 计划周期名称
	 * @param caseName 用例名称
	 * @param proId 项目ID
	 * @return List<McmCaseLogBaseinfo> find McmCaseLogBaseinfo results by query
	 */
	public List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfo(String proName, String setName, String runName, String caseName, Integer proId);

	/**
	 * Takes the same filters as QueryMcmCaseLogBaseinfo plus field, placed before proId. The
	 * leading five parameters are all Strings, so order mistakes still compile.
	 */
	List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfoByField(String proName, String setName, String runName, String caseName, String field,
			Integer proId);

}
