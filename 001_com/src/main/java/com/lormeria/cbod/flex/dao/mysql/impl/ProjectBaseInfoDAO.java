/*
 * Reads the project list from testcenter.Project_Table and narrows it to projects whose own schema
 * exists on the server. getAllProject builds ProjectTable entries from id and name.
 * removeNotExistDB then deletes entries from that list in place after checking information_schema.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class ProjectBaseInfoDAO extends DbConnection implements
        IProjectBaseInfoDAO {

    /**
     * 获取所有的project
     */
    @SuppressWarnings("unchecked")
    public List<ProjectTable> getAllProject() {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        // Stays null until the first row arrives, so an empty table yields null rather than an
        // empty list.
        List<ProjectTable> list = null;
        try {
            session = this.openSession();
            conn = session.connection();

            final String sql = "select id,name from testcenter.Project_Table p";
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if (list == null) {
                    list = new ArrayList<ProjectTable>();
                }
                final ProjectTable pt = new ProjectTable();
                pt.setId(Integer.valueOf(rset.getInt(1)));
                pt.setName(rset.getString(2));
                list.add(pt);
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return list;
        } finally {
            if (session != null) {
                session.close();
            }
        }

    }

    /**
     * 去除物理不存在的库，即不存在本地的project
     * @param proList
     */
    public void removeNotExistDB(List<ProjectTable> proList) {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            
            final String sql = "select count(*) from information_schema.SCHEMATA where schema_name = ?";
            pstmt = conn.prepareStatement(sql);
            String db = null;
            for (int i = 0; i < proList.size(); i++) {
                ProjectTable pt = proList.get(i);
                // Schema names are testcenter_ followed by the project id; for example, id 7
                // checks testcenter_7.
                db = new StringBuilder("testcenter_").append(pt.getId()).toString();
                pstmt.setString(1, db);
                rset = pstmt.executeQuery();
                if(rset.next()){
                    if(rset.getInt(1) == 0){//数据库不存在
                        // Decrementing i after a removal keeps the element that shifts into slot i
                        // from being skipped.
                        proList.remove(i--);
                    }
                }else{
                    proList.remove(i--);
                }
            }
        } catch (SQLException e) {
            // A SQL error is printed, and the list stays filtered only up to the failing entry.
            e.printStackTrace();
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }
}
