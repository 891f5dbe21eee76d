/*
 * Walks the manual-run pages' Struts actions end to end against the central manual-test tables.
 * This covers listing and filtering runs, opening a run and its cases, saving results, ending a
 * run into the run-log tables, filing a bug, picking owners, and uploading and downloading an
 * attachment. setUp grants the rights, clears leftovers with cleanCentral and seeds run j14run
 * with two cases and run j14runB with case j14run9. call() records each request in last, because
 * the actions answer through request attributes while state such as runname and allList lives in
 * the session.
 */
package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.struts.upload.FormFile;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.form.RunByCaseForm;
import com.ixvavex.manualtest.struts.form.CaseListForm;
import com.ixvavex.manualtest.struts.form.RunInfoForm;
import com.ixvavex.manualtest.struts.form.RunListForm;
import com.ixvavex.manualtest.struts.form.UpLoadForm;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dictinstance.TField;

import testsupport.TestEnv;

/**
 * E1 manual runs (legacy pages, runs and cases in the central manual-test tables): /runList.do, /runInfo.do, /caseList.do,
 * /upLoad.do, /caseInfo.do, /bugSubmit.do with method.
 */
public class ManualRunActionsTest {
    private static final int PID = 9602, UID = 960002;
    /**
     * Case ids are built from it ("j14run1", "j14run2"), and j14runB and j14run9 share the prefix,
     * so cleanCentral's LIKE 'j14run%' removes every seeded run and case.
     */
    private static final String RUN = "j14run";

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "e1");
        TestEnv.createUser(UID, "e1user", "pw", 1, PID);
        // Grants the manual-test, run-admin and plan rights the actions check.
        TestEnv.grantAll(PID, UID, "handtest", "ispr", "plancontrol");
        cleanCentral();
        // Uploads are written below this directory, under file/handfile, as the attachment test
        // checks.
        new java.io.File(com.lormeria.cbod.flex.FlexCall.WEBROOT, "file").mkdir(); // shipped with the web root
        TestEnv.exec("INSERT INTO testcenter.mcm_run_baseinfo (run_id, run_project_id, run_name, plan_run_name, run_add_time, plan_state)"
                + " VALUES (?,?,'run e1','set e1',now(),0)", RUN, "" + PID);
        // Both cases start in state 0, are owned by e1user and sit in group g1, with demand ids t1
        // and t2.
        for (int i = 1; i <= 2; i++) {
            TestEnv.exec("INSERT INTO testcenter.mcm_case_baseinfo (case_id, case_user_name, case_name, case_state, group_run_id, group_name, demand_id)"
                    + " VALUES (?,'e1user',?,0,?,'g1',?)", RUN + i, "case" + i, RUN, "t" + i);
        }
        TestEnv.exec("INSERT INTO testcenter.mcm_run_baseinfo (run_id, run_project_id, run_name, plan_run_name, run_add_time, plan_state)"
                + " VALUES ('j14runB',?,'run B','set B',now(),0)", "" + PID);
        // The case of the second run has no owner and no demand, and is the only case in group g1
        // of j14runB.
        TestEnv.exec("INSERT INTO testcenter.mcm_case_baseinfo (case_id, case_name, case_state, group_run_id, group_name) VALUES ('j14run9','case9',0,'j14runB','g1')");
        // Only case j14run1 gets a step, which updateCaseState is checked to load.
        TestEnv.exec("INSERT INTO testcenter.mcm_case_steps_baseinfo (case_id, case_steps, case_steps_seq, case_expected_result) VALUES (?,'open',1,'shown')", RUN + 1);
    }

    /**
     * The order of deletes matters. Steps, logs and files go before cases and runs, and the
     * project-wide deletes at the end select through tables deleted after them. Running them in
     * another order would leave orphaned rows behind.
     */
    private static void cleanCentral() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.mcm_case_steps_baseinfo WHERE case_id LIKE 'j14run%'");
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_steps_baseinfo WHERE case_id LIKE 'j14run%'");
        TestEnv.exec("DELETE FROM testcenter.mcm_case_file WHERE case_id LIKE 'j14run%'");
        TestEnv.exec("DELETE FROM testcenter.mcm_case_baseinfo WHERE group_run_id LIKE 'j14run%'");
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_baseinfo WHERE log_case_id LIKE 'j14run%'");
        // Must come before the next statement, because its subquery finds the cases through
        // mcm_case_baseinfo.
        TestEnv.exec("DELETE FROM testcenter.mcm_case_steps_baseinfo WHERE case_id IN (SELECT case_id FROM testcenter.mcm_case_baseinfo WHERE group_run_id IN"
                + " (SELECT run_id FROM testcenter.mcm_run_baseinfo WHERE run_project_id=?))", "" + PID);
        TestEnv.exec("DELETE FROM testcenter.mcm_case_baseinfo WHERE group_run_id IN (SELECT run_id FROM testcenter.mcm_run_baseinfo WHERE run_project_id=?)", "" + PID);
        TestEnv.exec("DELETE FROM testcenter.mcm_run_baseinfo WHERE run_id LIKE 'j14run%' OR run_project_id=?", "" + PID);
        // Case-log steps and case logs are found through mcm_run_log_baseinfo, which is only
        // cleared further down.
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_steps_baseinfo WHERE case_id IN (SELECT log_case_id FROM testcenter.mcm_case_log_baseinfo WHERE log_run_baseinfo_id IN"
                + " (SELECT run_log_id FROM testcenter.mcm_run_log_baseinfo WHERE project_id=?))", PID);
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_baseinfo WHERE log_run_baseinfo_id IN (SELECT run_log_id FROM testcenter.mcm_run_log_baseinfo WHERE project_id=?)", PID);
        for (String t : new String[] {"plan_set", "allset_set", "allcase", "manualcase"}) {
            TestEnv.exec("DELETE FROM testcenter." + t + " WHERE project_id=?", PID);
        }
        TestEnv.exec("DELETE FROM testcenter.testplan WHERE project_id=?", "" + PID);
        TestEnv.exec("DELETE FROM testcenter.mcm_run_log_baseinfo WHERE project_id=?", PID);
        // Bug texts are found through bug_table, so they are deleted before the bugs.
        TestEnv.exec("DELETE FROM testcenter.bug_text_table WHERE id IN (SELECT bug_text_id FROM testcenter.bug_table WHERE project_id=?)", PID);
        TestEnv.exec("DELETE FROM testcenter.bug_table WHERE project_id=?", PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        cleanCentral();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    private static MockHttpServletRequest signedIn() {
        MockHttpServletRequest r = TestEnv.signedIn(PID, UID, "e1user", 1);
        // a legacy sign-in context whose my_role is an empty field (no run-admin role); the real login2 is in caseListAfterTheLegacySignIn
        UserContext uc = new UserContext() {
            @Override
            public TField getField(String fieldname) {
                return new TField(null);
            }
        };
        uc.setUserId("" + UID);
        r.getSession().setAttribute("uc", uc);
        return r;
    }

    /**
     * The same session s can be passed to several calls, so state that one action stores in the
     * session is seen by the next.
     */
    private static MockHttpServletResponse call(BaseAction action, String path, Object form, MockHttpServletRequest s, String method, String... params)
            throws Exception {
        MockHttpServletRequest r = ManualCall.request(s, method, params);
        MockHttpServletResponse resp = ManualCall.run(action, path, (org.apache.struts.action.ActionForm) form, r);
        last = r;
        return resp;
    }

    /**
     * Holds the request of the most recent call; tests read action results from its attributes.
     */
    private static MockHttpServletRequest last;

    @Test
    public void executeARunFromListToEnd() throws Exception {
        MockHttpServletRequest s = signedIn();
        assertEquals("/mc/mcrunlist.jsp", call(new RunListAction(), "/runList", new RunListForm(), s, "readRunList").getForwardedUrl());
        List runs = (List) last.getAttribute("allRunInfo");
        assertTrue(runs.size() >= 1);

        // The run info page is reached with the run id in the map-backed form parameter.
        assertEquals("/mc/mcruninfo.jsp", call(new RunInfoAction(), "/runInfo", new RunInfoForm(), s, "readRunInfo", "map(Integer-runID)", RUN).getForwardedUrl());
        RunByCaseForm info = (RunByCaseForm) last.getAttribute("RunInfo");
        // Both counts are 2 with the two seeded cases still unrun.
        assertEquals(2, info.getCaseG());
        assertEquals(2, info.getNoCaseG());

        CaseListAction cases = new CaseListAction();
        assertEquals("/mc/mccaselist.jsp", call(cases, "/caseList", new CaseListForm(), s, "readCaseList", "map(Integer-runID)", RUN).getForwardedUrl());
        List list = (List) last.getAttribute("caseList");
        assertEquals(2, list.size());
        assertEquals("run e1", s.getSession().getAttribute("runname"));
        // The following case calls run on this session with the listed cases stored as allList.
        s.getSession().setAttribute("allList", new ArrayList(list));

        call(cases, "/caseList", new CaseListForm(), s, "updateCaseState", "caseId", RUN + 1);
        McmCaseBaseinfo c = (McmCaseBaseinfo) last.getAttribute("caseInfo");
        assertEquals(1, c.getSteps().size());

        // Case 1 is saved as passed (state 2), and the save forwards to the close page.
        assertEquals("/mc/close.jsp", call(cases, "/caseList", new CaseListForm(), s, "saveCaseState", "caseId", RUN + 1, "caseState", "2",
                "desc", "ok", "errordesc", "", "flag", "1").getForwardedUrl());
        // Ending the run while case 2 has no result fails, with a message containing 失败.
        call(cases, "/caseList", new CaseListForm(), s, "runEnd", "runid", RUN);
        assertTrue(((String) last.getAttribute("message")).contains("失败"));

        call(cases, "/caseList", new CaseListForm(), s, "saveCaseState", "caseId", RUN + 2, "caseState", "3", "desc", "", "errordesc", "bad", "flag", "1");
        // With both cases saved the run ends and forwards back to the run list.
        assertEquals("/runList.do?method=readRunList", call(cases, "/caseList", new CaseListForm(), s, "runEnd", "runid", RUN).getForwardedUrl());
        assertEquals("结束运行成功！", last.getAttribute("message"));
        // After the run ends its case rows are gone from the current-case table.
        assertNull(new McmCaseBaseinfoDAO().findById(RUN + 1, 0));
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "");
        // The run log keeps 1 pass, 1 fail and 0 unrun for the two cases, with the end time not
        // before the start time.
        ResultSet rs = db.createStatement().executeQuery("SELECT run_name, run_success_num, run_fail_num, run_notexec_num, run_endtime >= run_starttime"
                + " FROM mcm_run_log_baseinfo WHERE run_name='run e1' AND project_id=" + PID);
        assertTrue(rs.next());
        assertEquals("run e1", rs.getString(1));
        assertEquals(1, rs.getInt(2));
        assertEquals(1, rs.getInt(3));
        assertEquals(0, rs.getInt(4));
        assertTrue(rs.getBoolean(5));
        db.close();
    }

    /** The legacy sign-in (/allarelLogin oper=login2) leaves uc holding the user's role as my_role; readCaseList takes the run-admin right (ispr) from it. */
    @Test
    public void caseListAfterTheLegacySignIn() throws Exception {
        org.springframework.mock.web.MockServletConfig cfg = new org.springframework.mock.web.MockServletConfig(
                new org.springframework.mock.web.MockServletContext("file:" + new java.io.File(TestEnv.WEBROOT).getAbsolutePath()), "ZZMain");
        cfg.addInitParameter("config", "/WEB-INF/zzmain-config.xml");
        // The servlet is initialized by hand here because the test runs without a container.
        new com.lormeria.cbod.servlet.ZZMain().init(cfg); // load-on-startup: the ZZ dictionary holding uc's fields
        MockHttpServletRequest s = new MockHttpServletRequest();
        com.allarel.struts.forms.LoginForm login = new com.allarel.struts.forms.LoginForm();
        login.setUserName("e1user");
        login.setPassWd("pw");
        s.addParameter("oper", "login2");
        new com.allarel.struts.actions.LoginAction().execute(TestEnv.mapping("/allarelLogin"), login, s, new MockHttpServletResponse());
        // j14runB gives the legacy-signed-in user a case list to open.
        assertEquals("/mc/mccaselist.jsp", call(new CaseListAction(), "/caseList", new CaseListForm(), s, "readCaseList", "map(Integer-runID)", "j14runB").getForwardedUrl());
        // The role left by login2 gives the run-admin permission, so permissions is TRUE.
        assertEquals(Boolean.TRUE, s.getSession().getAttribute("permissions"));
    }

    @Test
    public void filterAndSortRunsAndCases() throws Exception {
        MockHttpServletRequest s = signedIn();
        // Filters by plan state 0 and run names containing B; only "run B" matches among this
        // project's runs.
        call(new RunListAction(), "/runList", new RunListForm(), s, "selectRunList", "map(Integer-planState)", "0", "map(String-%-runName-%)", "B");
        List runs = (List) last.getAttribute("allRunInfo");
        assertEquals(1, runs.size());
        assertEquals("run B", ((McmRunBaseinfo) runs.get(0)).getRunName());
        // Sorting is called with no parameters and still has to return at least one run.
        call(new RunListAction(), "/runList", new RunListForm(), s, "sortList");
        assertTrue(((List) last.getAttribute("allRunInfo")).size() >= 1);
        CaseListAction cases = new CaseListAction();
        // Opening j14runB first makes selectCaseList and sortList work on that run's cases.
        call(cases, "/caseList", new CaseListForm(), s, "readCaseList", "map(Integer-runID)", "j14runB");
        call(cases, "/caseList", new CaseListForm(), s, "selectCaseList", "map(String-%-groupName-%)", "g1", "map(Integer-caseState)", "0");
        // Group g1 in state 0 within j14runB leaves only case9.
        assertEquals(1, ((List) last.getAttribute("caseList")).size());
        call(cases, "/caseList", new CaseListForm(), s, "sortList", "case", "state");
        assertEquals(1, ((List) last.getAttribute("caseList")).size());
    }

    @Test
    public void reportABugFromACase() throws Exception {
        MockHttpServletRequest s = signedIn();
        CaseListAction cases = new CaseListAction();
        // Opens the bug form for case j14run9 with Report set to 1.
        assertEquals("/mc/mubugsubmit.jsp", call(cases, "/caseList", new CaseListForm(), s, "submitBUG", "Report", "1", "caseId", "j14run9").getForwardedUrl());
        assertEquals("case9", ((McmCaseBaseinfo) last.getAttribute("caseInfo")).getCaseName());
        // the form's pick lists: the shipped severities, priorities and reproducibilities
        com.ixvavex.manualtest.form.CaseBugForm bugForm = (com.ixvavex.manualtest.form.CaseBugForm) last.getAttribute("bugInfo");
        // The pick lists have 8 severities, 6 priorities and 6 reproducibilities.
        assertEquals(8, bugForm.getSeverity().size());
        assertEquals(6, bugForm.getPriority().size());
        assertEquals(6, bugForm.getReproducibility().size());
        // bug_table keeps reporter and handler as SMALLINT (BugTable short ids); the test's user ids (960000+) do not fit
        ((com.ixvavex.manualtest.util.UserSummary) s.getSession().getAttribute("Summary")).setUserORadmin("7");
        // Severity 50 and the description are what the bug_table query below reads back, and the
        // assignee 7 also fits the SMALLINT column.
        assertEquals("/mc/close.jsp", call(cases, "/caseList", new CaseListForm(), s, "saveBugInfo", "map(errorDesc)", "crash on save",
                "map(casegoryId)", "1", "map(casegory)", "UI", "map(reproducibility)", "10", "map(severity)", "50", "map(priority)", "30",
                "map(endTime)", "", "map(tableName)", "t9", "map(assigned)", "7", "map(ccid)", "", "map(caseName)", "case9",
                "map(caseId)", "j14run9").getForwardedUrl());
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "");
        // The bug is found by its alias, "Case：" followed by the case name.
        ResultSet rs = db.createStatement().executeQuery("SELECT b.severity, t.description FROM bug_table b JOIN bug_text_table t ON t.id=b.bug_text_id"
                + " WHERE b.project_id=" + PID + " AND b.alias='Case：case9'");
        assertTrue(rs.next());
        assertEquals(50, rs.getInt(1));
        assertEquals("crash on save", rs.getString(2));
        db.close();
    }

    /** A run sent from a test-center plan (TcPlanDwr.sendHand after login2) is listed, its cases run with their steps, and it ends. */
    @Test
    public void aRunSentFromAPlanIsRunToItsEnd() throws Exception {
        // The plan's testset plan_j14 names the plan_set rows.
        TestEnv.exec("INSERT INTO testcenter.testplan (pk_id, project_id, name, testset) VALUES (96020, ?, 'j14plan', 'plan_j14')", "" + PID);
        // The plan holds one entry of type 1, SetS9, whose own cases are listed in allset_set.
        TestEnv.exec("INSERT INTO testcenter.plan_set (project_id, set_name, case_name, table_name, case_type) VALUES (?, 'plan_j14', 'smoke', 'SetS9', 1)", PID);
        TestEnv.exec("INSERT INTO testcenter.allset_set (project_id, set_name, case_name, table_name, case_type) VALUES (?, 'SetS9', 'open', 'Set91', 0), (?, 'SetS9', 'close', 'Set92', 0)", PID, PID);
        TestEnv.exec("INSERT INTO testcenter.allcase (project_id, group_name, name, table_name, rqid, version, precondition) VALUES (?, 'g', 'open', 'Set91', -1, '1', 'none'), (?, 'g', 'close', 'Set92', -1, '1', 'open')", PID, PID);
        // Only table Set91 (case open) has steps, two of them; case close has none, as checked at
        // updateCaseState below.
        TestEnv.exec("INSERT INTO testcenter.manualcase (project_id, table_name, seq, contant, expected_result) VALUES (?, 'Set91', 0, 'click open', 'opened'), (?, 'Set91', 1, 'look', 'seen')", PID, PID);
        MockHttpServletRequest legacy = TestEnv.legacySignIn(PID, UID, "e1user", 1);
        // The plan name is set on the legacy session before sendHand, which sends that plan as a
        // manual run.
        TestEnv.dwr(legacy, "TcPlanDwr", "setPlanName", "j14plan");
        assertTrue(TestEnv.dwr(legacy, "TcPlanDwr", "sendHand", "j14hand", "from the plan", "0").contains("\"success\""));
        // Sending the same run name a second time answers "cover" instead of "success".
        assertTrue("the same run name again", TestEnv.dwr(legacy, "TcPlanDwr", "sendHand", "j14hand", "again", "0").contains("\"cover\""));

        MockHttpServletRequest s = signedIn();
        call(new RunListAction(), "/runList", new RunListForm(), s, "selectRunList", "map(String-%-runName-%)", "j14hand");
        List runs = (List) last.getAttribute("allRunInfo");
        assertEquals(1, runs.size());
        McmRunBaseinfo run = (McmRunBaseinfo) runs.get(0);
        // The run keeps the plan's name and the description given to sendHand.
        assertEquals("j14plan", run.getPlanRunName());
        assertEquals("from the plan", run.getRunDesc());
        CaseListAction cases = new CaseListAction();
        call(cases, "/caseList", new CaseListForm(), s, "readCaseList", "map(Integer-runID)", run.getRunId());
        List list = (List) last.getAttribute("caseList");
        assertEquals(2, list.size());
        s.getSession().setAttribute("allList", new ArrayList(list));
        for (Object o : list) {
            McmCaseBaseinfo c = (McmCaseBaseinfo) o;
            call(cases, "/caseList", new CaseListForm(), s, "updateCaseState", "caseId", c.getCaseId());
            assertEquals("open".equals(c.getCaseName()) ? 2 : 0, ((McmCaseBaseinfo) last.getAttribute("caseInfo")).getSteps().size());
            // Case open is saved as passed (2) and case close as failed (3), giving the 1 and 1
            // read from the run log.
            call(cases, "/caseList", new CaseListForm(), s, "saveCaseState", "caseId", c.getCaseId(), "caseState", "open".equals(c.getCaseName()) ? "2" : "3",
                    "desc", "", "errordesc", "", "flag", "1");
        }
        call(cases, "/caseList", new CaseListForm(), s, "runEnd", "runid", run.getRunId());
        assertEquals("结束运行成功！", last.getAttribute("message"));
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "");
        ResultSet rs = db.createStatement().executeQuery("SELECT run_plan_name, run_success_num, run_fail_num, run_log_id FROM mcm_run_log_baseinfo WHERE run_name='j14hand' AND project_id=" + PID);
        assertTrue(rs.next());
        assertEquals("j14plan", rs.getString(1));
        assertEquals(1, rs.getInt(2));
        assertEquals(1, rs.getInt(3));
        // Uses the run-log id from the row above; exactly one distinct executor is expected.
        rs = db.createStatement().executeQuery("SELECT DISTINCT log_user_name FROM mcm_case_log_baseinfo WHERE log_run_baseinfo_id=" + rs.getInt(4));
        assertTrue(rs.next());
        assertEquals("the executor is who saved the result", "e1user", rs.getString(1));
        assertFalse(rs.next());
        db.close();
    }

    /** A member added through the project page is offered by the owner picker (updateCaseUser), which reads the project schema's members. */
    @Test
    public void ownerPickerOffersTheMembersAdded() throws Exception {
        MockHttpServletRequest s = signedIn();
        // Adds the user to the project as a member with role 1 and no function groups, through the
        // project page's action.
        com.lormeria.cbod.flex.FlexCall.run(new com.lormeria.cbod.flex.action.ProjectAction(), "/project", com.lormeria.cbod.flex.FlexCall.request(s, "addUsers",
                "projectId", "" + PID, "userIds", "[{\"id\":" + UID + "}]", "role", "1", "fun_groups", "[]"));
        call(new CaseListAction(), "/caseList", new CaseListForm(), s, "updateCaseUser", "caseid", "j14run9", "caseName", "case9");
        List users = (List) last.getAttribute("projectUser");
        // The added user is the only member offered.
        assertEquals(1, users.size());
        assertEquals("e1user", ((com.hibernate.mapping.UserTable) users.get(0)).getUsername());
    }

    @Test
    public void endingAnUnknownRunFails() throws Exception {
        call(new CaseListAction(), "/caseList", new CaseListForm(), signedIn(), "runEnd", "runid", "nosuchrun");
        // An unknown run id ends with a message containing 失败.
        assertTrue(((String) last.getAttribute("message")).contains("失败"));
    }

    @Test
    public void uploadedAttachmentIsListedWithTheCase() throws Exception {
        UpLoadForm form = new UpLoadForm();
        // An in-memory upload of the five bytes of "hello" named log.txt; the setters do nothing.
        form.setTheFile(new FormFile() {
            public String getContentType() { return "text/plain"; }
            public void setContentType(String t) { }
            public int getFileSize() { return 5; }
            public void setFileSize(int n) { }
            public String getFileName() { return "log.txt"; }
            public void setFileName(String n) { }
            public byte[] getFileData() { return "hello".getBytes(); }
            public java.io.InputStream getInputStream() { return new java.io.ByteArrayInputStream(getFileData()); }
            public void destroy() { }
        });
        // No method is given; the upload action runs as a plain Struts action with the case id,
        // state 3 and error description.
        MockHttpServletRequest r = ManualCall.request(signedIn(), null, "caseId", "j14run9", "caseState", "3", "map(errorDesc)", "crash");
        assertEquals("/mc/mccaseinfo.jsp", ManualCall.run(new UpLoadAction(), "/upLoad", form, r).getForwardedUrl());
        McmCaseBaseinfo c = (McmCaseBaseinfo) r.getAttribute("caseInfo");
        assertEquals(1, c.getFile().size());
        McmCaseFile f = (McmCaseFile) c.getFile().get(0);
        assertEquals("log.txt", f.getFileStr());
        // The server name of the stored file differs from the original name, and the file must
        // exist under file/handfile.
        assertTrue(new java.io.File(com.lormeria.cbod.flex.FlexCall.WEBROOT, "file/handfile/" + f.getServerStr()).exists());
        assertEquals("crash", c.getCaseErrorDesc());
        // Downloading by file id returns the uploaded bytes unchanged.
        assertEquals("hello", call(new CaseListAction(), "/caseList", new CaseListForm(), signedIn(), "download", "path", "" + f.getFileId()).getContentAsString());
    }
}
