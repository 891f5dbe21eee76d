/*
 * Tests deleting test logs through ReportLogAction, by run name, by date range and by runner.
 * Setup creates two days of data for the project, each with a manual run log (with its case log
 * and one step) and an automated run (with one case log). The delete helper always expects a
 * forward to log_mgt.jsp and returns the message left in the request's "info" attribute; count
 * then checks the remaining rows over a direct JDBC connection. The two tests touch disjoint
 * tables, so their order does not matter.
 */
package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.struts.form.LogRunListForm;

import testsupport.TestEnv;

/** E4 delete test logs: /reportLog.do method=deleteManualLog|deleteAutoLog with map(startTime), map(endTime), map(runUser), map(runName). */
public class ReportLogActionTest {
    /**
     * Setup and cleanup select by these ids; they differ from the other classes' ids so classes
     * cannot delete each other's rows.
     */
    private static final int PID = 9604, UID = 960004;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createUser(UID, "e4user", "pw", 1, null);
        // Clears rows a previous interrupted run may have left, so the counts below start from
        // exactly the rows inserted here.
        tearDownRows();
        for (int i = 1; i <= 2; i++) {
            // Run logs m1 and m2 start at 10:00 and end at 11:00 on 2024-05-01 and 2024-05-02,
            // giving each day exactly one log to match by name or by date.
            TestEnv.exec("INSERT INTO testcenter.mcm_run_log_baseinfo (run_name, run_owner_uname, run_starttime, run_endtime, project_id)"
                    + " VALUES (?,'tester','2024-05-0" + i + " 10:00:00','2024-05-0" + i + " 11:00:00',?)", "m" + i, PID);
            // Links the case log to the highest run_log_id of the project, which is the row just
            // inserted as long as ids grow with each insert.
            TestEnv.exec("INSERT INTO testcenter.mcm_case_log_baseinfo (log_run_baseinfo_id, log_case_id, log_case_name, log_state)"
                    + " SELECT max(run_log_id), ?, 'lc', 2 FROM testcenter.mcm_run_log_baseinfo WHERE project_id=?", "j14e4c" + i, PID);
            TestEnv.exec("INSERT INTO testcenter.mcm_case_log_steps_baseinfo (case_id, case_steps, case_steps_seq) VALUES (?,'open',1)", "j14e4c" + i);
            // The case log below is tied to this run by runname = runtimetable ("rt" + i), and
            // project_id is bound as a string here.
            TestEnv.exec("INSERT INTO testcenter.allrun (project_id, runtimetable, runname, runner, setname, start, finish)"
                    + " VALUES (?,?,?,'tester','s1','2024-05-0" + i + " 10:00:00','2024-05-0" + i + " 11:00:00')", "" + PID, "rt" + i, "a" + i);
            TestEnv.exec("INSERT INTO testcenter.allrun_caselog (project_id, case_name, type, state, set_name, runname) VALUES (?,'c1',0,2,'s1',?)",
                    "" + PID, "rt" + i);
        }
    }

    private static void tearDownRows() throws Exception {
        // Steps and case logs are found by the 'j14e4c' case id prefix, not through the run logs,
        // so they can be deleted in any order relative to them.
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_steps_baseinfo WHERE case_id LIKE 'j14e4c%'");
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_baseinfo WHERE log_case_id LIKE 'j14e4c%'");
        TestEnv.exec("DELETE FROM testcenter.mcm_run_log_baseinfo WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter.allrun WHERE project_id=?", "" + PID);
        TestEnv.exec("DELETE FROM testcenter.allrun_caselog WHERE project_id=?", "" + PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        tearDownRows();
        TestEnv.dropUser(UID);
    }

    private static String delete(String method, String start, String end, String user, String name) throws Exception {
        // values as a request decodes them (new strings, never the interned "")
        MockHttpServletRequest r = ManualCall.request(TestEnv.signedIn(PID, UID, "e4user", 1), method,
                "map(startTime)", new String(start), "map(endTime)", new String(end), "map(runUser)", new String(user), "map(runName)", new String(name));
        assertEquals("/tcreport/log_mgt.jsp", ManualCall.run(new ReportLogAction(), "/reportLog", new LogRunListForm(), r).getForwardedUrl());
        return (String) r.getAttribute("info");
    }

    private static int count(String sql) throws Exception {
        // The connection opens on the testcenter schema, so the queries passed in name their
        // tables without the schema prefix.
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "");
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    @Test
    public void deleteManualLogsByNameAndByDates() throws Exception {
        // Deleting m1 by name alone must take its case log and step with it, leaving only m2's
        // rows (one of each).
        assertEquals("删除手工测试报告成功！", delete("deleteManualLog", "", "", "", "m1"));
        assertEquals(1, count("SELECT count(*) FROM mcm_run_log_baseinfo WHERE project_id=" + PID));
        assertEquals("the case log of m1 goes with it", 1, count("SELECT count(*) FROM mcm_case_log_baseinfo WHERE log_case_id LIKE 'j14e4c%'"));
        assertEquals(1, count("SELECT count(*) FROM mcm_case_log_steps_baseinfo WHERE case_id LIKE 'j14e4c%'"));
        // A June range matches no log, and the action answers with the failure message rather than
        // the success one.
        assertEquals("删除手工测试报告失败！", delete("deleteManualLog", "2024-06-01", "2024-06-30", "", ""));
        // Start and end on the same day still match m2, which starts at 10:00 that day, so the
        // range covers the whole day; afterwards no manual rows remain.
        assertEquals("删除手工测试报告成功！", delete("deleteManualLog", "2024-05-02", "2024-05-02", "tester", ""));
        assertEquals(0, count("SELECT count(*) FROM mcm_run_log_baseinfo WHERE project_id=" + PID));
        assertEquals(0, count("SELECT count(*) FROM mcm_case_log_baseinfo WHERE log_case_id LIKE 'j14e4c%'"));
    }

    @Test
    public void deleteAutomatedLogsWithTheirCaseLogs() throws Exception {
        // A start date alone, with the other fields empty, matches both automated runs, and their
        // case logs are removed with them.
        assertEquals("删除自动测试报告成功！", delete("deleteAutoLog", "2024-05-01", "", "", ""));
        assertEquals(0, count("SELECT count(*) FROM allrun WHERE project_id='" + PID + "'"));
        assertEquals(0, count("SELECT count(*) FROM allrun_caselog WHERE project_id='" + PID + "'"));
    }
}
