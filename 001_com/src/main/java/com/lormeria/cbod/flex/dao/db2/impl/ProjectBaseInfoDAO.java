/*
 * Reads the project list from testcenter.Project_Table and drops projects whose per-project DB2
 * schema does not exist. Both methods take a JDBC connection from a Hibernate session. SQL errors
 * are printed and swallowed rather than thrown, so callers get null or a partly pruned list
 * instead of an exception.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class ProjectBaseInfoDAO extends DbConnection implements IProjectBaseInfoDAO {

    /**
     * Returns null, not an empty list, when the table has no rows or when an exception occurs
     * before the first row is read.
     */
    public List<ProjectTable> getAllProject() {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<ProjectTable> list = null;
        try {
            session = this.openSession();
            conn = session.connection();

            String sql = "select id,name from testcenter.Project_Table p";
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                ProjectTable pt = new ProjectTable();
                pt.setId(rset.getInt(1));
                pt.setName(rset.getString(2));
                list.add(pt);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (session != null)
                session.close();
        }
        return list;
    }

    /**
     * 根据数据库中不存在的数据库为依据 删除在list列表中未找到对应的数据库的 项目id
     * 
     * @param proList
     */
    public void removeNotExistDB(List<ProjectTable> proList) {
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;

        try {
            session = this.openSession();
            conn = session.connection();
            String sql = "select count(*) from  syscat.schemata where schemaname = ?";
            pstmt = conn.prepareStatement(sql);
            ProjectTable pt = null;
            String db = null;
            // For each entry, looks up the schema "testcenter_" plus the project id in
            // syscat.schemata, and removes the entry when the count is 0 or no row comes back.
            // remove(i--) steps the index back so the element shifted into the freed slot is
            // checked next. For ids [1,2,3] with testcenter_2 missing, id 2 is removed at i=1, i
            // becomes 0, and the loop moves back to 1 and checks id 3.
            for (int i = 0; i < proList.size(); i++) {
                pt = proList.get(i);
                db = new StringBuilder("testcenter_").append(pt.getId()).toString();
                pstmt.setString(1, db);
                rset = pstmt.executeQuery();
                if (rset.next()) {
                    if (rset.getInt(1) == 0) {
                        proList.remove(i--);
                    }
                } else {
                    proList.remove(i--);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
    }
}
