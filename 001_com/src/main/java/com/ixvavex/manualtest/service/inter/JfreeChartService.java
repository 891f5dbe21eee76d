/*
 * Declares the chart and statistics queries behind run reports: JFreeChart pies, bars and time
 * series for a run, requirement and case pies for a project and run name, and the table,
 * supplementary and statistics data the report pages show. The JfreeChart servlet casts elements 0
 * to 2 of getPieTcCaseImage2's list to JFreeChart, so implementations must keep that layout.
 */
package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.form.ReportRunForm;

import java.util.List;

import org.jfree.chart.JFreeChart;

public interface JfreeChartService {
	/**
	 * 根据runID得到此RUN的图形饼图信息。
	 * @param logRunId
	 * @return
	 */
	JFreeChart getPieCaseImage(String logRunId,String lang);
	
	/**
	 * 根据runID得到此RUN的图形条图信息。
	 * @param logRunId
	 * @return
	 */
	JFreeChart getBarImage(String logRunId);
	
	/**
	 * 根据runID得到此RUN的线图信息。
	 * @param runId
	 * @return
	 */
	JFreeChart getTimeSeries(String runId);
	
	/**
	 * 需求执行图的统计
	 */
	JFreeChart getPieDemImage(Integer projectId,String runName,String lang);
	
	/**
	 * 用例执行图的统计,用于资源管理器
	 */
	List getPieTcCaseImage2(Integer projectId, String runName,String lang);
	
	/**
	 * 需求执行图的生成
	 */
	JFreeChart getPieDemImage(int successDem, int failDem,String lang);
	
	/**
	 * 批量加工List
	 */
	List getPieTcCaseImage(Integer projectId, String runName,String lang);
	
	/**
	 * 统计报告主页表解析
	 */
	List getTwoTableView(Integer projectId,String runName,int type);
	
	/**
	 * 获取补充内容
	 */
	ReportRunForm getReportRunInfo(Integer projectId, Integer runId);
	
	/**
	 * 得到统计信息解析
	 */
	RunLogInfo getRunLogInfos(Integer projectId, String runName, String startTime, String endTime);

	/**
	 * Takes a run id where getPieTcCaseImage2 takes a run name.
	 */
	List<Object> getPieTcCaseImage2ByCycle(Integer runId, Integer projectId,
			String lang);

}
