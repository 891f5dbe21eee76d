/*
 * Keeps the placement of attributes in a project's layout as rows of project_attribute_relation,
 * each linking a project, an attribute, a column position and an order number. Each method first
 * calls setDatabase with the project id. It then takes the JDBC connection of a new Hibernate
 * session, runs one prepared statement, and hands its resources to closeSession in a finally
 * block, which runs even when the statement throws.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ProjectAttributeRelationImpl extends UserInfoDAO implements IProjectAttributeRelationDao {


    /**
     * The four arguments bind through setParameters in array order, so they must stay aligned with
     * the column list projectid, attributeId, column_seq, orderId.
     */
    public void addRelation(int projectId, int attributeId, int column, int orderId) throws SQLException {
        this.setDatabase(projectId);
        String sql = "INSERT INTO project_attribute_relation (projectid,attributeId,column_seq,orderId) VALUES(?,?,?,?)";
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            setParameters(ps, new Object[] {projectId, attributeId, column, orderId});
            ps.executeUpdate();
        } finally {
            this.closeSession(null, ps, conn, session);
        }
    }
    
    public void deleleteRelation(int projectid, int attributeId) throws SQLException {
        this.setDatabase(projectid);
        String sql = "DELETE FROM project_attribute_relation WHERE projectId = ?  AND attributeId =?";
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            this.setParameters(ps, new Object[] {projectid, attributeId});
            ps.executeUpdate();
        } finally {
            this.closeSession(null, ps, conn, session);
        }
    }

    /**
     * Maps column_seq to attributeId, with rows sorted by orderId and kept in that order by the
     * LinkedHashMap. If two rows share a column_seq, the later attribute replaces the value but
     * the key keeps its first position. A project with no rows yields an empty map, never null.
     */
    public Map<Integer, Integer> getRelationByProjectId(int projectId) throws SQLException {
        this.setDatabase(projectId);
        String sql = "SELECT projectid,attributeId,column_seq,orderId FROM project_attribute_relation WHERE projectId = ? ORDER BY orderId";
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();
        try {
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            setParameters(ps, new Object[] {projectId});
            res = ps.executeQuery();
            while (res.next()) {
                result.put(res.getInt("column_seq"), res.getInt("attributeId"));
            }
        } finally {
            this.closeSession(res, ps, conn, session);
        }
        return result;
    }
    /**
     * Binds params to placeholders 1..n in array order with setObject; a null or empty array binds
     * nothing, leaving any placeholders unset.
     */
    private void setParameters(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null || params.length == 0) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    /**
     * Returns true when any row in testcenter.project_attribute_relation references the attribute,
     * whatever its project; projectid only feeds setDatabase. A null attributeId throws
     * NullPointerException when it is unboxed for setInt.
     */
    public boolean existProject(Integer attributeId, Integer projectid) throws SQLException {
        this.setDatabase(projectid);
        String sql = "SELECT projectId FROM testcenter.project_attribute_relation WHERE attributeid = ?";
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        try {
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, attributeId);
            res = ps.executeQuery();
            if (res.next()) {
                return true;
            } else {
                return false;
            }
        } finally {
            this.closeSession(res, ps, conn, session);
        }
    }

    /**
     * Inserts all entries as one JDBC batch, taking each row's project id from the entry itself;
     * the projectId argument only selects the database. index is reset to 1 for each entry so
     * every row fills placeholders 1 to 4, and the batch is then committed through a transaction
     * begun on the session.
     */
    public void addRelations(List<AttriButeProject> attList, Integer projectId) throws SQLException {
        this.setDatabase(projectId);
        String sql = "INSERT INTO project_attribute_relation (projectid,attributeId,column_seq,orderId) VALUES(?,?,?,?)";
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        AttriButeProject att = null;
        try {
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            int index = 1;
            for(int i = 0; i < attList.size(); i++){
                index = 1;
                att = attList.get(i); 
                ps.setObject(index++, att.getProjectId());
                ps.setObject(index++, att.getAttributeId());
                ps.setObject(index++, att.getColumIndex());
                ps.setObject(index++, att.getOrderId());
                ps.addBatch();
            }
            ps.executeBatch();
            session.beginTransaction().commit();
        } finally {
            this.closeSession(null, ps, conn, session);
        }
    }

}
