/*
 * Saves, lists, checks and deletes saved report definitions in the project's tc_report table. Each
 * method calls setDatabase with a project id and uses the returned name as the schema prefix, then
 * runs a prepared statement on the connection of a new Hibernate session. Report fields travel as
 * string maps: numeric fields are parsed with Integer.parseInt on write and read back with
 * getString, so ids and types reach callers as strings.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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
     * Returns every stored name equal to reportName within the project; an empty list means the
     * name is not yet taken there.
     */
    public List checkReportSameName(final int projectId, String reportName) throws SQLException {
        String database = this.setDatabase(projectId);
        List result = new ArrayList();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        session = this.openSession();
        conn = session.connection();
        
        StringBuffer sql = new StringBuffer(new StringBuilder("select name from ").append(database).append(".tc_report where projectId = ? and name = ?").toString());
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setString(2, reportName);
        rs = ps.executeQuery();
        while(rs.next()){
            result.add(rs.getString(1));
        }
            
        rs.close();
        ps.close();
        conn.close();
        closeSession(session);
        return result;
    }
    
    /**
     * Expects the map keys reportName, seriesType, seriesConditions, conditions, chartType,
     * userName and projectId. A missing or non-numeric seriesType, chartType or projectId makes
     * Integer.parseInt throw NumberFormatException, and a missing reportName throws
     * NullPointerException at replaceAll.
     */
    public void saveReport(final Map<String, String> report) throws SQLException {
        String database = this.setDatabase(Integer.parseInt(report.get("projectId")));
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        StringBuffer sql = new StringBuffer(new StringBuilder("insert into ").append(database).append(".tc_report (name,seriesType,seriesConditions,conditions,chartType,userName,projectId) value(?,?,?,?,?,?,?)").toString());
        
        session = openSession();
        conn = session.connection();
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        // Em dashes in the name are stored as plain hyphens.
        ps.setString(index++, report.get("reportName").replaceAll("—", "-"));
        ps.setInt(index++, Integer.parseInt(report.get("seriesType")));
        
        // Absent condition strings are stored as empty strings rather than SQL NULL.
        String seriesConditions = (report.get("seriesConditions") == null) ? "" : report.get("seriesConditions");
        ps.setString(index++, seriesConditions);
        
        String conditions = (report.get("conditions") == null) ? "" : report.get("conditions");
        ps.setString(index++, conditions);
        
        ps.setInt(index++, Integer.parseInt(report.get("chartType")));
        ps.setString(index++, report.get("userName"));
        ps.setInt(index++, Integer.parseInt(report.get("projectId")));
        ps.executeUpdate();
        
        // The insert is committed explicitly on the connection.
        conn.commit();
        ps.close();
        conn.close();
        closeSession(session);
    }
    
    /**
     * Deletes one row per map, binding the projectId and id stored in that map; the projectId
     * argument only selects the database. All deletes go in one batch, followed by a commit.
     */
    public void deleteReport(final List<Map<String, String>> reportList, final Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        session = openSession();
        conn = session.connection();
        StringBuffer sql = new StringBuffer(new StringBuilder("delete from ").append(database).append(".tc_report where projectId = ? and id = ?").toString());
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        
        final int reportListLen = reportList.size();
        for(int i = 0; i < reportListLen; i++) {
            ps.setInt(index++, Integer.parseInt(reportList.get(i).get("projectId")));
            ps.setInt(index++, Integer.parseInt(reportList.get(i).get("id")));
            ps.addBatch();
            
            // Resetting index keeps every batched row bound to placeholders 1 and 2.
            index = 1;
        }
        ps.executeBatch();
        
        conn.commit();
        ps.close();
        closeSession(session);
    }
    
    /**
     * Merges stored fields into the caller's maps rather than building new ones. For each row of
     * this user in the project, every map whose "id" string equals the row id gets seriesType,
     * seriesConditions, conditions, chartType, userName and projectId overwritten. Unmatched maps
     * are left as they were, and the same list is returned. Every map needs an "id" entry, or
     * toString throws NullPointerException. A map with id "7" matches the row whose id column
     * reads back as "7".
     */
    public List<Map<String, String>> getReportByUserName(final List<Map<String, String>> reportList, final String userName, final int projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(new StringBuilder("select id, name, seriesType, seriesConditions, conditions, chartType, userName, projectId from ").append(database).append(".tc_report where projectId = ? and userName = ?").toString());
        
        session = openSession();
        conn = session.connection();
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        
        ps.setInt(index++, projectId);
        ps.setString(index++, userName);
        rs = ps.executeQuery();
        
        Map<String, String> reportObj = null;
        while(rs.next()) {
            final int reportIdListLen = reportList.size();
            for(int i = 0; i < reportIdListLen; i++) {
                reportObj = reportList.get(i);
                if(reportObj.get("id").toString().equals(rs.getString("id"))) {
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
     * Builds a fresh map for each stored report of the user, taking projectId and userName from
     * the report map; the projectId argument only selects the database. The name column is
     * returned under the key reportName, the key saveReport reads.
     */
    public List<Map<String, String>> getReportByUserName(final Map<String, String> report, Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        List<Map<String, String>> reportList = new ArrayList<Map<String, String>>();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(new StringBuilder("select id, name, seriesType, seriesConditions, conditions, chartType, userName, projectId from ").append(database).append(".tc_report where projectId = ? and userName = ?").toString());
        
        session = openSession();
        conn = session.connection();
        ps = conn.prepareStatement(sql.toString());
        int index = 1;
        
        ps.setInt(index++, Integer.parseInt(report.get("projectId")));
        ps.setString(index++, report.get("userName"));
        rs = ps.executeQuery();
        
        Map<String, String> reportObj = null;
        while(rs.next()) {
            reportObj = new HashMap<String, String>();
            
            reportObj.put("id", rs.getString("id"));
            reportObj.put("reportName", rs.getString("name"));
            reportObj.put("seriesType", rs.getString("seriesType"));
            reportObj.put("seriesConditions", rs.getString("seriesConditions"));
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
