/*
 * Tests the manual-run cycle report endpoints against run data written by ManualCall.runLog. setUp
 * compiles the report templates into the FlexCall web root, creates the project and user, and
 * writes that data. The JSON tests expect run 1 and cycle 3 to cover two cases, in a cycle named
 * cycle3 under version V1.0. The Word test copies the signed-in session into one bound to
 * FlexCall.CONTEXT before dispatching.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.struts.action.ManualCall;
import com.lormeria.cbod.flex.FlexCall;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** E8 manual-run cycle report: /mcmReport.do oper=getReportInfo (runId) | findHandRunInfoByCycle (cycleId). */
public class McmReportActionTest {
    private static final int PID = 9605, UID = 960005;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.compileReports(FlexCall.WEBROOT);
        TestEnv.createProject(PID, "e8");
        TestEnv.createUser(UID, "e8user", "pw", 1, PID);
        // Writes the run log that every test reads: run 1 inside cycle 3.
        ManualCall.runLog(PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        // Each call builds a new signed-in request and parses the reply as JSON.
        return FlexCall.json(FlexCall.run(new McmReportAction(), "/mcmReport", FlexCall.request(TestEnv.signedIn(PID, UID, "e8user", 1), oper, params)));
    }

    @Test
    public void reportOfARunLog() throws Exception {
        JSONObject j = call("getReportInfo", "runId", "1");
        assertTrue(j.toString(), j.getBoolean("flag"));
        assertEquals(2, j.getInt("caseTotal"));
        // rundem and demfail both count 1 of the two cases, and caseRunDetailArr lists a single
        // detail.
        assertEquals(1, j.getInt("rundem"));
        assertEquals(1, j.getInt("demfail"));
        assertEquals("cycle3", j.getString("cycleName"));
        assertEquals("V1.0", j.getString("versionName"));
        assertEquals(1, j.getJSONArray("caseRunDetailArr").size());
    }

    @Test
    public void reportOfACycle() throws Exception {
        JSONObject j = call("findHandRunInfoByCycle", "cycleId", "3");
        assertTrue(j.toString(), j.getBoolean("flag"));
        assertEquals(2, j.getInt("caseTotal"));
        assertEquals(1, j.getInt("successCase"));
        assertEquals(1, j.getInt("failCase"));
    }

    @Test
    public void wordReportOfACycle() throws Exception {
        MockHttpServletRequest s = TestEnv.signedIn(PID, UID, "e8user", 1);
        MockHttpSession session = new MockHttpSession(FlexCall.CONTEXT); // the action finds the templates through the session's context
        // The new session is empty, so every attribute of the signed-in one, Summary included, is
        // copied over.
        for (Object n : java.util.Collections.list(s.getSession().getAttributeNames())) {
            session.setAttribute((String) n, s.getSession().getAttribute((String) n));
        }
        // type 1 asks for the cycle report as an RTF document, which must contain the version,
        // plan description and environment.
        MockHttpServletRequest r = FlexCall.request(s, "findHandRunInfoByCycleOut", "cycleId", "3", "type", "1");
        r.setSession(session);
        MockHttpServletResponse resp = FlexCall.run(new McmReportAction(), "/mcmReport", r);
        String rtf = resp.getContentAsString();
        assertTrue(rtf, rtf.startsWith("{\\rtf"));
        assertTrue(rtf.contains("V1.0") && rtf.contains("plan desc") && rtf.contains("env"));
    }

    @Test
    public void unknownRunAnswersFlagFalse() throws Exception {
        // Run 77 is not in the written data, so flag is false.
        assertFalse(call("getReportInfo", "runId", "77").getBoolean("flag"));
    }
}
