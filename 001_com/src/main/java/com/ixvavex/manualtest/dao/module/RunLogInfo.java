/*
 * Holds one entry of an execution-log query: project id, set and run names, case and step labels,
 * a check expression and its result. The same type nests inside itself through two lists,
 * imageInfos and expressInfos, so a parent entry gathers sub-entries by calling the two list
 * setters repeatedly. Both lists stay null until their first setter call.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行日志查询信息维护
 */
public class RunLogInfo {

	/** 项目ID */
	private Integer projectId;

	/** 测试计划名称 */
	private String setName;

	/** 执行名称 */
	private String runName;

	/** 用户用例名称 */
	private String name;
	
	/** 对应手工测试用例 */
	private String case_clazz;

	/** 测试步骤注释 */
	private String comName;

	/** 测试点注释 */
	private String checkName;
	
	/** 验证表达式 */
	private String express;
	
	/** 表达式对应验证结果 */
	private String expressResult;

	/** 截屏信息 */
	private List<RunLogInfo> imageInfos;
	
	/** 验证表达式 */
	private List<RunLogInfo> expressInfos;

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCase_clazz() {
		return case_clazz;
	}

	public void setCase_clazz(String case_clazz) {
		this.case_clazz = case_clazz;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getExpressResult() {
		return expressResult;
	}

	public void setExpressResult(String expressResult) {
		this.expressResult = expressResult;
	}

	/**
	 * Returns null, not an empty list, until setImageInfos has been called at least once.
	 */
	public List<RunLogInfo> getImageInfos() {
		return imageInfos;
	}

	/**
	 * Despite its name, this appends rather than replaces: the first call creates the list, and
	 * each later call adds one more entry. A null argument is added as an element too.
	 */
	public void setImageInfos(RunLogInfo imageInfo) {
		if(imageInfos == null) {
			imageInfos = new ArrayList<RunLogInfo>();
		}
		imageInfos.add(imageInfo);
	}

	public List<RunLogInfo> getExpressInfos() {
		return expressInfos;
	}

	/**
	 * Follows the same append-on-set rule as setImageInfos: calls with entries A then B leave
	 * expressInfos holding [A, B], and getExpressInfos returns null before the first call.
	 */
	public void setExpressInfos(RunLogInfo expressInfo) {
		if(expressInfos == null) {
			expressInfos = new ArrayList<RunLogInfo>();
		}
		expressInfos.add(expressInfo);
	}


}
