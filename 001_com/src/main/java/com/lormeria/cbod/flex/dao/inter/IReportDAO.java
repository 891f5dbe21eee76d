package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 报表DAO接口
 */
public interface IReportDAO {
	
	/**
	 * 检查名字是否相同
	 * @param projectId
	 * @param reportName
	 * @return
	 * @throws SQLException
	 */
	public List checkReportSameName(final int projectId, final String reportName) throws SQLException;
	
	/**
	 * 保存自定义
	 * @param report
	 * @throws SQLException
	 */
	public void saveReport(final Map<String, String> report) throws SQLException;
	
	/**
	 * 删除自定义条件
	 * @param reports
	 * @param projectId
	 * @throws SQLException
	 */
	public void deleteReport(final List<Map<String, String>> reports, final Integer projectId) throws SQLException;
	
	/**
	 * 查询当前用户自定义条件集合
	 * @param reports
	 * @param userName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<Map<String, String>> getReportByUserName(List<Map<String, String>> reports, String userName, final int projectId) throws SQLException;

	/**
	 * 根据Id查询Report
	 * @param report
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<Map<String, String>> getReportByUserName(Map<String, String> report, Integer projectId) throws SQLException;
}
