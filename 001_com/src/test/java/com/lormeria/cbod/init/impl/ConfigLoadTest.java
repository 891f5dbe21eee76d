package com.lormeria.cbod.init.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.hibernate.Session;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;

import mypack.DBconfig;

/** Start-up: the licence check first, then the set-up behind it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigLoadTest {

    /**
     * Web root passed to the loader. The system property webroot overrides the relative default,
     * which only resolves when the tests run from the directory that holds 001_com.
     */
    static final String WEBROOT = System.getProperty("webroot", "001_com/src/main/webapp");

    @Test
    public void a_startStopsAtTheRefusedLicence() {
        assertFalse(new ConfigLoad().load(WEBROOT));
        assertEquals("nothing behind the check is configured", "", DBconfig.db_name);
    }

    @Test
    public void b_configDatabaseHandsOutWorkingDaos() throws Exception {
        new ConfigLoad().configDatabase(WEBROOT);
        assertEquals("mysql", DBconfig.db_name);
        // nanoTime makes the name unique, so no older row can satisfy the lookup by accident.
        String name = "startup-test-" + System.nanoTime();
        Session session = HibernateSessionFactory.getSession();
        Connection conn = session.connection();
        PreparedStatement ps = conn.prepareStatement("insert into testcenter.project_table(name) values(?)");
        ps.setString(1, name);
        ps.executeUpdate();
        ps.close();
        try {
            // The DAO is obtained from FlexDAOFactory after configDatabase. Finding the row
            // inserted through the raw session connection shows that both read the same database.
            List<ProjectTable> projects = FlexDAOFactory.getInstance().getProjectBaseInfoDAO().getAllProject();
            boolean found = false;
            for (ProjectTable p : projects) {
                found |= name.equals(p.getName());
            }
            assertTrue(found);
        } finally {
            // Cleanup takes a session again and closes it at the end, so the row is removed even
            // when the lookup or the assertion fails.
            session = HibernateSessionFactory.getSession();
            ps = session.connection().prepareStatement("delete from testcenter.project_table where name=?");
            ps.setString(1, name);
            ps.executeUpdate();
            HibernateSessionFactory.closeSession();
        }
    }

    /** Behind the check: each project's workflow roles and users (importRoleAndUser), the button-rights cache (initLoadInfo). */
    @Test
    public void c_workflowRolesUsersAndButtonRightsAreLoaded() throws Exception {
        testsupport.TestEnv.createProject(9850, "startup9850");
        // The button row's moduleId is the project id, which is the key butMap is read with below.
        testsupport.TestEnv.exec("INSERT INTO testcenter.module_buttion_priority (butid, butName, remark, moduleId) VALUES ('b9850', 'b', 'r', 9850)");
        try {
            ProjectTable p = new ProjectTable();
            p.setId(9850);
            // Only the id is set on the ProjectTable passed in. importRoleAndUser has to fill that
            // project's own database, testcenter_9850, where role 5 is read back.
            assertTrue(new ConfigLoad().importRoleAndUser(java.util.Collections.singletonList(p)));
            Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_9850?useSSL=false&characterEncoding=UTF-8", "root", "");
            try {
                java.sql.ResultSet rs = conn.createStatement().executeQuery("SELECT name FROM sw_role WHERE roleid = 5");
                assertTrue(rs.next());
                assertEquals("项目经理", rs.getString(1));
            } finally {
                conn.close();
            }
            StringUtilInitData.initLoadInfo();
            assertEquals("b9850", StringUtilInitData.butMap.get(9850).getJSONObject(0).getString("butid"));
        } finally {
            testsupport.TestEnv.exec("DELETE FROM testcenter.module_buttion_priority WHERE butid = 'b9850'");
            testsupport.TestEnv.dropProject(9850);
        }
    }
}
