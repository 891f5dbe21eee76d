/*
 * Integration tests for downloading the manual test report of one run log as PDF and as RTF Word.
 * A one-time setup starts the test environment, compiles the report designs, creates a project and
 * a signed-in user and seeds a run log. Each test then sends a readPDF or readWord request for
 * run-log id 1 through ManualCall and inspects the bytes returned. Teardown closes the Hibernate
 * session before dropping the user and the project.
 */
package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/** E9 manual test report download: /manualTestReport.do method=readPDF|readWord, id = run-log id. */
public class ManualTestReportActionTest {
    private static final int PID = 9600, UID = 960000;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.compileReports(FlexCall.WEBROOT);
        TestEnv.createProject(PID, "e9");
        TestEnv.createUser(UID, "e9user", "pw", 1, PID);
        ManualCall.runLog(PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    @Test
    public void pdfReportOfARunLog() throws Exception {
        MockHttpServletResponse r = ManualCall.run(new ManualTestReportAction(), "/manualTestReport", null,
                ManualCall.request(TestEnv.signedIn(PID, UID, "e9user", 1), "readPDF", "id", "1"));
        assertEquals("application/pdf", r.getContentType());
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as text
        // for its header marker and for a page tree count of one page.
        String pdf = new String(r.getContentAsByteArray(), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("/Count 1"));
        // The title is compared as its UTF-16BE bytes read one char per byte, the form the test
        // expects pdfText to give for text set in the CJK font.
        assertTrue("the Chinese title in the CJK font", TestEnv.pdfText(r.getContentAsByteArray()).contains(new String("手工测试报告".getBytes("UTF-16BE"), "ISO-8859-1")));
    }

    @Test
    public void wordReportCarriesTheRunFigures() throws Exception {
        MockHttpServletResponse r = ManualCall.run(new ManualTestReportAction(), "/manualTestReport", null,
                ManualCall.request(TestEnv.signedIn(PID, UID, "e9user", 1), "readWord", "id", "1"));
        String rtf = r.getContentAsString();
        assertTrue(rtf.startsWith("{\\rtf"));
        // Each figure is expected to come from the run log that ManualCall.runLog seeded,
        // including its 50.0% rate.
        assertTrue(rtf.contains("run1") && rtf.contains("set1") && rtf.contains("50.0%") && rtf.contains("case2") && rtf.contains("cycle3") && rtf.contains("V1.0"));
    }
}
