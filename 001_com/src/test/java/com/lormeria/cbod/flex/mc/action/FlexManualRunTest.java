/*
 * Sends a test set to manual execution and follows the run through the manual run list: finding
 * the run and its cases, uploading, downloading and deleting an attachment, saving each case's
 * result, ending the run and checking its totals in the database. setUp adds, on top of the data
 * from ManualCall.runLog, a cycle-set row 6 for set2 with cases case1 and case2 on tables c1 and
 * c2, each with one manual step. call signs in afresh and runs one Struts action through FlexCall,
 * while uploadAndDownload boots a full ActionServlet from struts-config so the request goes
 * through the servlet's own mapping and multipart handling. The test is ordered: runId and case
 * ids are cut out of earlier replies.
 */
package com.lormeria.cbod.flex.mc.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.struts.action.ManualCall;
import com.lormeria.cbod.flex.FlexCall;
import com.lormeria.cbod.flex.action.TcSetRunAction;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** E2 manual execution in the flex UI: /tcSetRun.do oper=setHandRun, then /mcRunList.do oper=findAllRunList, findCaseByRunId, saveCaseState, runEnd. */
public class FlexManualRunTest {
    /**
     * Project and user made in setUp and removed in tearDown; the user signs in at access level 1.
     */
    private static final int PID = 9606, UID = 960006;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "e2");
        TestEnv.createUser(UID, "e2user", "pw", 1, PID);
        ManualCall.runLog(PID); // cases c1, c2 over requirement 11, cycle 3
        String db = "testcenter_" + PID;
        // Row 6 places set2 in cycle 3 under plan 2; setHandRun sends cycleId 6, the row's primary
        // key, and runEnd later stores it as cycle_set_id.
        TestEnv.exec("INSERT INTO " + db + ".plan_cycle_set (pk_id, project_id, cycle_id, planid, name, set_table_name) VALUES (6,?,3,2,'set2','set2')", PID);
        for (int i = 1; i <= 2; i++) {
            // Each case gets a membership row in set2 and a single step (seq 1) keyed by its table
            // name c1 or c2.
            TestEnv.exec("INSERT INTO " + db + ".allset_set (project_id, case_name, table_name, set_name) VALUES (?,?,?,'set2')", PID, "case" + i, "c" + i);
            TestEnv.exec("INSERT INTO " + db + ".manualcase (seq, contant, project_id, table_name, expected_result) VALUES (1,'open',?,?,'shown')", PID, "c" + i);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Closes the thread's Hibernate session left by the actions before the project's schema is
        // dropped.
        HibernateSessionFactory.closeSession();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /**
     * Each call builds a new signed-in request, so only what the server stored carries from one
     * call to the next.
     */
    private static JSONObject call(org.apache.struts.action.Action action, String path, String oper, String... params) throws Exception {
        MockHttpServletRequest r = FlexCall.request(TestEnv.signedIn(PID, UID, "e2user", 1), oper, params);
        return FlexCall.json(FlexCall.run(action, path, r));
    }

    /**
     * The client's attachment upload (Flash FileReference: multipart field "Filedata", fileObj in the query) to /mcRunList.do as the action
     * servlet maps it in struts-config, on a web root whose real path has no trailing separator (as under the README's start); then its download.
     */
    private static String uploadAndDownload(String caseId, byte[] content) throws Exception {
        // Uploads go into this temporary folder, so the stored file can be checked and deleted
        // without touching the shared web root.
        final java.io.File root = java.nio.file.Files.createTempDirectory("e2root").toFile();
        // Resources and struts-config load from the real web root, but getRealPath maps to the
        // temporary folder: "/" gives the folder's path with no trailing separator, any other path
        // is resolved inside it.
        org.springframework.mock.web.MockServletContext ctx = new org.springframework.mock.web.MockServletContext(
                "file:" + new java.io.File(TestEnv.WEBROOT).getAbsolutePath()) {
            @Override
            public String getRealPath(String path) {
                return "/".equals(path) ? root.getAbsolutePath() : new java.io.File(root, path).getAbsolutePath();
            }
        };
        org.springframework.mock.web.MockServletConfig cfg = new org.springframework.mock.web.MockServletConfig(ctx, "action");
        // The Struts servlet reads its module configuration from this init parameter, as it would
        // from a deployment descriptor.
        cfg.addInitParameter("config", "/WEB-INF/struts-config.xml");
        org.apache.struts.action.ActionServlet servlet = new org.apache.struts.action.ActionServlet();
        servlet.init(cfg);
        org.springframework.mock.web.MockHttpSession session = new org.springframework.mock.web.MockHttpSession(ctx);
        // Copies the Summary attribute from a signed-in session, so the servlet sees the same user
        // as the other calls.
        session.setAttribute("Summary", TestEnv.signedIn(PID, UID, "e2user", 1).getSession().getAttribute("Summary"));
        MockHttpServletRequest r = new MockHttpServletRequest(ctx, "POST", "/mcRunList.do");
        // Set by hand because Struts picks the action mapping from the servlet path, not from the
        // request URI given to the constructor.
        r.setServletPath("/mcRunList.do");
        r.setSession(session);
        r.addParameter("oper", "upLoadFile");
        // fileObj travels as a normal parameter naming the case and original file name; the bytes
        // go in the multipart body.
        r.addParameter("fileObj", "{\"caseId\":\"" + caseId + "\",\"fileName\":\"shot.png\"}");
        String b = "----flashboundary";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The body is built by hand: a Filename text part, then the Filedata file part, each
        // opened by the boundary with CRLF line ends, and closed below by the boundary followed by
        // two dashes.
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\nshot.png\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"shot.png\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(content);
        out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        r.setContentType("multipart/form-data; boundary=" + b);
        r.setContent(out.toByteArray());
        org.springframework.mock.web.MockHttpServletResponse res = new org.springframework.mock.web.MockHttpServletResponse();
        servlet.doPost(r, res);
        // The upload reply gives timePath (the folder), filePath (the stored name) and fileId; the
        // file must then exist at file/<project>/runCase/<timePath>/<filePath> under the temporary
        // root.
        JSONObject up = JSONObject.fromObject(res.getContentAsString());
        assertEquals(res.getContentAsString(), "success", up.getString("flag"));
        assertTrue(new java.io.File(root, "file/" + PID + "/runCase/" + up.getString("timePath") + "/" + up.getString("filePath")).isFile());
        r = new MockHttpServletRequest(ctx, "POST", "/mcRunList.do");
        r.setServletPath("/mcRunList.do");
        r.setSession(session);
        r.addParameter("oper", "downFile");
        // Download names the folder as filePath and the stored name as fileName, so the reply's
        // keys change meaning between upload and download.
        r.addParameter("fileObj", "{\"filePath\":\"" + up.getString("timePath") + "\",\"fileName\":\"" + up.getString("filePath") + "\"}");
        res = new org.springframework.mock.web.MockHttpServletResponse();
        // This response is kept: its body is what the method returns, so the caller compares
        // downloaded bytes as a string.
        servlet.doPost(r, res);
        r = new MockHttpServletRequest(ctx, "POST", "/mcRunList.do");
        r.setServletPath("/mcRunList.do");
        r.setSession(session);
        r.addParameter("oper", "delMcmCaseFile");
        // Delete sends fileId, original name and folder; afterwards the whole timePath folder must
        // be gone, not only the file.
        r.addParameter("fileObj", "{\"fileId\":" + up.getInt("fileId") + ",\"fileName\":\"shot.png\",\"filePath\":\"" + up.getString("timePath") + "\"}");
        servlet.doPost(r, new org.springframework.mock.web.MockHttpServletResponse());
        assertFalse("deleted with its folder", new java.io.File(root, "file/" + PID + "/runCase/" + up.getString("timePath")).exists());
        return res.getContentAsString();
    }

    @Test
    public void sendASetToManualRunExecuteAndEnd() throws Exception {
        // set9 belongs to no cycle, so cycle3 is offered; set2 already sits in cycle 3, so cycle3
        // is left out for it.
        JSONObject j = call(new TcSetRunAction(), "/tcSetRun", "queryOtherCycleList", "tableName", "set9");
        assertTrue(j.toString(), j.toString().contains("\"cycle3\""));
        assertFalse("set2 is in cycle 3 already", call(new TcSetRunAction(), "/tcSetRun", "queryOtherCycleList", "tableName", "set2").toString().contains("cycle3"));
        // First sending of set2 as run mrun into cycle-set 6 with isUpCaseRunState false must
        // succeed, and the identical second call must fail.
        j = call(new TcSetRunAction(), "/tcSetRun", "setHandRun", "tableName", "set2", "runName", "mrun", "name", "set2",
                "cycleId", "6", "runType", "1", "desc", "d", "isUpCaseRunState", "false");
        assertTrue(j.toString(), j.getBoolean("flag"));
        j = call(new TcSetRunAction(), "/tcSetRun", "setHandRun", "tableName", "set2", "runName", "mrun", "name", "set2",
                "cycleId", "6", "runType", "1", "desc", "d", "isUpCaseRunState", "false");
        assertFalse("a set is sent once", j.getBoolean("flag"));

        RunListAction runs = new RunListAction();
        j = call(runs, "/mcRunList", "findAllRunList", "runName", "", "setName", "", "runDate", "", "runState", "", "pageIndex", "1",
                "pageCount", "10", "type", "0");
        assertTrue(j.toString(), j.toString().contains("mrun"));
        // The greedy leading .* makes the capture the last runId in the reply text; with one run
        // this is mrun's id.
        String runId = j.toString().replaceAll(".*\"runId\":\"([^\"]+)\".*", "$1");

        j = call(runs, "/mcRunList", "findCaseByRunId", "runId", runId, "executor", "", "caseName", "", "runState", "", "startDate", "", "endDate", "");
        assertTrue(j.toString(), j.toString().contains("case1"));
        // The lazy prefix and greedy bracket group cut from the first [ to the last ], which is
        // the case array of the reply.
        JSONArray cases = JSONArray.fromObject(j.toString().replaceAll(".*?(\\[.*\\]).*", "$1"));
        assertEquals(2, cases.size());
        j = call(runs, "/mcRunList", "loadCaseAndUsers", "runId", runId);
        assertTrue(j.toString(), j.getBoolean("flag"));
        assertEquals(2, j.getJSONArray("caseList").size());
        // Uploads to the first case and expects the download to return the same bytes.
        assertEquals("hello png", uploadAndDownload(cases.getJSONObject(0).getString("caseId"), "hello png".getBytes("UTF-8")));
        for (int i = 0; i < 2; i++) {
            String caseId = cases.getJSONObject(i).getString("caseId");
            // The first case gets state 2 and the second state 3 with an error text; stepArr is
            // empty because no step results are sent.
            j = call(runs, "/mcRunList", "saveCaseState", "caseId", caseId, "caseState", i == 0 ? "2" : "3", "stepArr", "[]", "desc", "",
                    "errordesc", i == 0 ? "" : "wrong", "flag", "exe");
            assertTrue(j.toString(), j.getBoolean("flag"));
        }
        // runEnd fixes the totals read below: one success and one failure from the two saved
        // states, and cycle_set_id 6 from setUp.
        j = call(runs, "/mcRunList", "runEnd", "runId", runId);
        assertTrue(j.toString(), j.getBoolean("flag"));
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT run_success_num, run_fail_num, cycle_set_id FROM mcm_run_log_baseinfo WHERE run_name='mrun' AND run_plan_name='set2'");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals(1, rs.getInt(2));
        assertEquals(6, rs.getInt(3));
        c.close();
    }
}
