package com.ralrivo.tc.model;

/**
 * 项目报表实体类
 *
 */
public class ProjectReportModule {

	/**
	 * 需求总数
	 */
	private int demTotal;
	/**
	 * 需求执行总数
	 */
	private int demRunTotal;
	/**
	 * 需求执行成功总数
	 */
	private int demSuccess;
	/**
	 * 需求执行失败总数
	 */
	private int demFail;
}
