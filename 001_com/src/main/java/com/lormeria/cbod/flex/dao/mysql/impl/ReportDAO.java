/*
 * Saves, lists and deletes report definitions in a project's tc_report table, and checks report
 * names; the schema name comes from setDatabase. Each method opens a session, takes its JDBC
 * connection, runs one prepared statement and closes at least that statement on the normal path.
 * Report fields travel as string maps with keys such as projectId, reportName, seriesType and
 * chartType. Numeric values are parsed from those strings before binding.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IReportDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ReportDAO extends UserInfoDAO implements IReportDAO {

    /**
     * Returns every stored name in the project that equals reportName; an empty list means the
     * name is not yet used.
     */
    public List checkReportSameName(final int projectId, String reportName) throws SQLException {
        final String database = this.setDatabase(projectId);
        List result = new ArrayList();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        session = this.openSession();
        conn = session.connection();

        StringBuffer sql = new StringBuffer(new StringBuilder("select name from ").append(database).append(".tc_report")
        		.append(" where projectId = ? and name = ?").toString()); 
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setString(2, reportName);
        
        rs = ps.executeQuery();
        
        String reportNameOld = "";
        
        // Rows are collected as they come, so a name stored twice appears twice.
        while (rs.next()) {
        	reportNameOld = rs.getString(1);
        	result.add(reportNameOld);
        }
        
        rs.close();
        ps.close();
        conn.close();
        this.closeSession(session);

        return result;
    }
    
    public void saveReport(Map<String, String> report) throws SQLException {
        final String database = this.setDatabase(Integer.parseInt(report.get("projectId")));
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        StringBuffer sql = new StringBuffer(
        		new StringBuilder("insert into ").append(database).append(".tc_report")
        		.append(" (name,seriesType,seriesConditions,conditions,chartType,userName,projectId)")
        		.append(" values (?,?,?,?,?,?,?)").toString()); 
        
        session = this.openSession();
        conn = session.connection();
        
        ps = conn.prepareStatement(sql.toString());
        
        int index = 1;
        
        // Em dashes in the name become hyphens before storing. A null reportName, or a missing or
        // non-numeric seriesType, chartType or projectId, throws before the insert runs.
        ps.setString(index++, report.get("reportName").replaceAll("—", "-"));
        ps.setInt(index++, Integer.parseInt(report.get("seriesType")));
        // Missing condition strings are stored as empty strings rather than NULL.
        String seriesConditions = report.get("seriesConditions") == null ? "" : report.get("seriesConditions");
        ps.setString(index++, seriesConditions);
        String conditions = report.get("conditions") == null ? "" : report.get("conditions");
        ps.setString(index++, conditions);
        ps.setInt(index++, Integer.parseInt(report.get("chartType")));
        ps.setString(index++, report.get("userName"));
        ps.setInt(index++, Integer.parseInt(report.get("projectId")));
        ps.executeUpdate();
        conn.commit();
        ps.close();
        conn.close();
        this.closeSession(session);
    }

	public void deleteReport(List<Map<String, String>> reportList,
			Integer projectId) throws SQLException {
		// projectId only chooses the database; each deleted row is matched by the projectId and id
		// inside its own map entry.
		final String database = this.setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        session = this.openSession();
        conn = session.connection();

        StringBuffer sql = new StringBuffer(new StringBuilder("delete from ").append(database).append(".tc_report")
        		.append(" where projectId = ? and id = ?").toString()); 
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        
        int reportListLen = reportList.size();
        for(int i=0;i<reportListLen;i++){
        	ps.setInt(index++, Integer.parseInt(reportList.get(i).get("projectId")));
        	ps.setInt(index++, Integer.parseInt(reportList.get(i).get("id")));
        	ps.addBatch();
        	// Resetting index after each addBatch lets the next entry bind from parameter 1 again.
        	index = 1;
        }
        ps.executeBatch();
        // All deletes run as one batch and are committed together; an entry whose id matches no
        // row deletes nothing.
        conn.commit();
        ps.close();
        this.closeSession(session);
		
	}
    
	/**
	 * Fills in stored fields on the caller's report maps instead of building new ones. For each of
	 * this user's stored reports, every list entry whose id equals the row's id receives
	 * seriesType, seriesConditions, conditions, chartType, userName and projectId. Entries with no
	 * matching row come back unchanged, and every entry needs a non-null id.
	 */
	public List<Map<String, String>>  getReportByUserName(List<Map<String, String>> reportList, String userName, int projectId) throws SQLException {
        final String database = this.setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(new StringBuilder("select id, name, seriesType, seriesConditions, conditions, chartType, userName, projectId from ").append(database).append(".tc_report")
        		.append(" where projectId = ? and userName = ?").toString()); 
        session = openSession();
        conn = session.connection();
        
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setString(index++, userName);
        
        rs = ps.executeQuery();
        Map<String, String> reportObj = null;
        while(rs.next()){
        	int  reportIdListLen = reportList.size();
        	for(int i=0;i<reportIdListLen;i++){
        		reportObj = reportList.get(i);
        		// Ids are compared as strings, so the map's id must match the column's text form
        		// exactly, such as "12".
        		if(reportObj.get("id").toString().equals(rs.getString("id"))){
            		reportObj.put("seriesType", rs.getString("seriesType"));
            		reportObj.put("seriesConditions", rs.getString("seriesConditions"));
            		reportObj.put("conditions", rs.getString("conditions"));
            		reportObj.put("chartType", rs.getString("chartType"));
            		reportObj.put("userName", rs.getString("userName"));
            		reportObj.put("projectId", rs.getString("projectId"));
            	}
        	}
        }
        ps.close();
        
        return reportList;
    }
	
	/**
	 * Builds a new map for each stored report of the user named in the map. The projectId argument
	 * only chooses the database, while the query binds the map's projectId.
	 */
	public List<Map<String, String>>  getReportByUserName(Map<String, String> report, Integer projectId) throws SQLException{
		final String database = this.setDatabase(projectId);
        List<Map<String, String>> reportList = new ArrayList<Map<String, String>>();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // TODO 是否需要判断用户
        StringBuffer sql = new StringBuffer(new StringBuilder("select id, name, seriesType, seriesConditions, conditions, chartType, userName, projectId from ").append(database).append(".tc_report")
        		.append(" where projectId = ? and userName = ?").toString()); 
        session = openSession();
        conn = session.connection();
        
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        ps.setInt(index++, Integer.parseInt(report.get("projectId")));
        ps.setString(index++, report.get("userName"));
        
        rs = ps.executeQuery();
        Map<String, String> reportObj = null;
        while(rs.next()){
        	reportObj = new HashMap<String, String>();
        	reportObj.put("id", rs.getString("id"));
        	// The name column is returned under the key reportName, the same key saveReport reads.
        	reportObj.put("reportName", rs.getString("name"));
        	reportObj.put("seriesType", rs.getString("seriesType"));
        	reportObj.put("seriesConditions", rs.getString("seriesConditions"));
        	// The conditions value read here is replaced by an empty string on the next line, so
        	// returned maps carry empty conditions.
        	reportObj.put("conditions", rs.getString("conditions"));
        	reportObj.put("conditions", "");
        	reportObj.put("chartType", rs.getString("chartType"));
        	reportObj.put("userName", rs.getString("userName"));
        	reportObj.put("projectId", rs.getString("projectId"));
        	reportList.add(reportObj);
        }
        ps.close();
        
        return reportList;
	}
}
