/*
 * Tests the download of a manual test run's report as PDF and as RTF (served for the Word link)
 * from ManualTestReportAction. The class setup seeds a project, a signed-in user and a run log,
 * then clears the central testcenter tables for that project. Two tests request the report for run
 * log id 1 and check the format markers and the run figures. A third ends a run through
 * CaseListAction, finds the new log through LogRunListAction's history list, and asks for both
 * reports with that log's id, so it depends on those three actions working in that order.
 */
package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.struts.form.CaseListForm;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/** E9 manual test report download: /manualTestReport.do method=readPDF|readWord, id = run-log id. */
public class ManualTestReportActionTest {
    /**
     * Cleanup deletes rows by PID, so these ids must differ from the other test classes' ids
     * (9603, 9604 and their users) to keep classes from deleting each other's data.
     */
    private static final int PID = 9600, UID = 960000;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.compileReports(FlexCall.WEBROOT);
        TestEnv.createProject(PID, "e9");
        TestEnv.createUser(UID, "e9user", "pw", 1, PID);
        ManualCall.runLog(PID);
        // Runs after ManualCall.runLog and clears the central rows left for PID or 'e9run', so the
        // legacy history list later holds only the log that runEnd writes.
        cleanCentral();
    }

    /** The legacy pages keep their runs and run logs in the central schema. */
    private static void cleanCentral() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.mcm_case_baseinfo WHERE group_run_id='e9run'");
        TestEnv.exec("DELETE FROM testcenter.mcm_run_baseinfo WHERE run_id='e9run'");
        // Must run before the next statement, because its subquery finds the case logs through the
        // project's run logs; deleting the run logs first would leave these case logs behind.
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_baseinfo WHERE log_run_baseinfo_id IN (SELECT run_log_id FROM testcenter.mcm_run_log_baseinfo WHERE project_id=?)", PID);
        TestEnv.exec("DELETE FROM testcenter.mcm_run_log_baseinfo WHERE project_id=?", PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        cleanCentral();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    @Test
    public void pdfReportOfARunLog() throws Exception {
        MockHttpServletResponse r = ManualCall.run(new ManualTestReportAction(), "/manualTestReport", null,
                ManualCall.request(TestEnv.signedIn(PID, UID, "e9user", 1), "readPDF", "id", "1"));
        assertEquals("application/pdf", r.getContentType());
        String pdf = new String(r.getContentAsByteArray(), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        // In a PDF the page tree's /Count gives the page total, so the report must fit on exactly
        // one page.
        assertTrue(pdf.contains("/Count 1"));
        // The expected text is the title's UTF-16BE bytes read as ISO-8859-1, one char per byte,
        // so it can be compared with the extracted text, where CJK font glyphs appear as two-byte
        // codes.
        assertTrue("the Chinese title in the CJK font", TestEnv.pdfText(r.getContentAsByteArray()).contains(new String("手工测试报告".getBytes("UTF-16BE"), "ISO-8859-1")));
    }

    @Test
    public void wordReportCarriesTheRunFigures() throws Exception {
        MockHttpServletResponse r = ManualCall.run(new ManualTestReportAction(), "/manualTestReport", null,
                ManualCall.request(TestEnv.signedIn(PID, UID, "e9user", 1), "readWord", "id", "1"));
        String rtf = r.getContentAsString();
        assertTrue(rtf.startsWith("{\\rtf"));
        // These values must all appear in the RTF body; the 50.0% is the rate the report computes
        // for the seeded run.
        assertTrue(rtf.contains("run1") && rtf.contains("set1") && rtf.contains("50.0%") && rtf.contains("case2") && rtf.contains("cycle3") && rtf.contains("V1.0"));
    }

    /** A run ended on the legacy pages (runEnd, central log): the PDF and Word links its row on the history page (mc/mclogrunlist.jsp) gives. */
    @Test
    public void reportsOfARunFromTheLegacyHistory() throws Exception {
        TestEnv.exec("INSERT INTO testcenter.mcm_run_baseinfo (run_id, run_project_id, run_name, plan_run_name, run_add_time, plan_state) VALUES ('e9run',?,'legacy e9','plan e9',now(),1)", "" + PID);
        // Two cases in the run, one in state 2 and one in state 3; the reports below expect 50.0%,
        // one of the two.
        TestEnv.exec("INSERT INTO testcenter.mcm_case_baseinfo (case_id, case_name, case_state, group_run_id, group_name) VALUES ('e9run1','lc1',2,'e9run','g'),('e9run2','lc2',3,'e9run','g')");
        MockHttpServletRequest s = TestEnv.signedIn(PID, UID, "e9user", 1);
        // Ending the run on the legacy page is what writes the central run log that the history
        // list then reads.
        ManualCall.run(new CaseListAction(), "/caseList", new CaseListForm(), ManualCall.request(s, "runEnd", "runid", "e9run"));
        MockHttpServletRequest history = ManualCall.request(s, "readLogRun");
        ManualCall.run(new LogRunListAction(), "/manualtestLogRunList", new LogRunListForm(), history);
        // Takes the first history entry; this is the runEnd log only because setUp cleared the
        // project's other central logs.
        String id = "" + ((McmRunLogBaseinfo) ((java.util.List) history.getAttribute("logRunList")).get(0)).getRunLogId();
        // projectId "0" mirrors the links on the history page's rows rather than the signed-in
        // project.
        MockHttpServletResponse pdf = ManualCall.run(new ManualTestReportAction(), "/manualTestReport", null, ManualCall.request(s, "readPDF", "id", id, "projectId", "0"));
        assertTrue(TestEnv.pdfText(pdf.getContentAsByteArray()).contains(new String("legacy e9".getBytes("UTF-16BE"), "ISO-8859-1")));
        String rtf = ManualCall.run(new ManualTestReportAction(), "/manualTestReport", null, ManualCall.request(s, "readWord", "id", id, "projectId", "0")).getContentAsString();
        assertTrue(rtf, rtf.contains("legacy e9") && rtf.contains("plan e9") && rtf.contains("50.0%"));
    }
}
