/*
 * Tests the run history views: the legacy Struts actions that read the central log tables and the
 * flex LogRunListAction that reads the project's log tables. Setup inserts one central run log
 * with a fixed id and two case logs under it (states 2 and 3, groups grp1 and grp2), beside the
 * project data ManualCall.runLog seeds. The legacy test lists, filters and sorts runs, then lists
 * and filters their cases. The flex test reads run 1 and its cases as JSON.
 */
package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.struts.form.LogCaseListForm;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.lormeria.cbod.flex.FlexCall;
import com.lormeria.cbod.flex.mc.action.LogRunListAction;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/**
 * E3 run history: legacy pages /manualtestLogRunList.do and /logCaseList.do (method; central log tables), and the flex
 * /logRunList.do (oper; project log tables).
 */
public class RunHistoryTest {
    /**
     * LOG is a fixed run_log_id so the case logs can point to it and tearDown can delete exactly
     * these rows.
     */
    private static final int PID = 9603, UID = 960003, LOG = 960003;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "e3");
        TestEnv.createUser(UID, "e3user", "pw", 1, PID);
        ManualCall.runLog(PID);
        TestEnv.exec("INSERT INTO testcenter.mcm_run_log_baseinfo (run_log_id, run_plan_name, run_name, run_owner_uname, run_starttime,"
                + " run_endtime, run_success_num, run_fail_num, project_id) VALUES (?,'plan e3','hist e3','e3user',now(),now(),1,1,?)", LOG, PID);
        for (int i = 1; i <= 2; i++) {
            TestEnv.exec("INSERT INTO testcenter.mcm_case_log_baseinfo (log_run_baseinfo_id, log_case_id, log_case_name, log_case_group_name,"
                    + " log_state) VALUES (?,?,?,?,?)", LOG, "j14log" + i, "lcase" + i, "grp" + i, i == 1 ? 2 : 3);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        // Case logs are deleted by LOG first and the run log by its id after.
        TestEnv.exec("DELETE FROM testcenter.mcm_case_log_baseinfo WHERE log_run_baseinfo_id=?", LOG);
        TestEnv.exec("DELETE FROM testcenter.mcm_run_log_baseinfo WHERE run_log_id=?", LOG);
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    @Test
    public void legacyHistoryListFilterAndCases() throws Exception {
        MockHttpServletRequest s = TestEnv.signedIn(PID, UID, "e3user", 1);
        MockHttpServletRequest r = ManualCall.request(s, "readLogRun");
        // The simple name LogRunListAction is imported from the flex package, so the legacy action
        // must be named in full here.
        assertEquals("/mc/mclogrunlist.jsp", ManualCall.run(new com.ixvavex.manualtest.struts.action.LogRunListAction(), "/manualtestLogRunList",
                new LogRunListForm(), r).getForwardedUrl());
        List runs = (List) r.getAttribute("logRunList");
        // Exactly the one central row inserted in setUp is expected for the project.
        assertEquals(1, runs.size());
        assertEquals("hist e3", ((McmRunLogBaseinfo) runs.get(0)).getRunName());

        // A run name matching nothing gives an empty list even though the plan name filter is
        // empty.
        r = ManualCall.request(s, "selectLogRun", "map(String-%-runName-%)", "nomatch", "map(String-%-runPlanName-%)", "");
        ManualCall.run(new com.ixvavex.manualtest.struts.action.LogRunListAction(), "/manualtestLogRunList", new LogRunListForm(), r);
        assertEquals(0, ((List) r.getAttribute("logRunList")).size());
        // "hist" and "plan" are only parts of "hist e3" and "plan e3", yet the row still matches.
        r = ManualCall.request(s, "selectLogRun", "map(String-%-runName-%)", "hist", "map(String-%-runPlanName-%)", "plan");
        ManualCall.run(new com.ixvavex.manualtest.struts.action.LogRunListAction(), "/manualtestLogRunList", new LogRunListForm(), r);
        assertEquals(1, ((List) r.getAttribute("logRunList")).size());
        // Sorting by failures must keep the same single run.
        r = ManualCall.request(s, "sortList", "case", "fail");
        ManualCall.run(new com.ixvavex.manualtest.struts.action.LogRunListAction(), "/manualtestLogRunList", new LogRunListForm(), r);
        runs = (List) r.getAttribute("logRunList");
        assertEquals(1, runs.size());
        assertEquals("hist e3", ((McmRunLogBaseinfo) runs.get(0)).getRunName());

        r = ManualCall.request(s, "selectLogCaseByID", "logRunId", "" + LOG);
        // Lists both case logs of LOG and also puts the run itself in "logRunInfo".
        assertEquals("/mc/mclogcaselist.jsp", ManualCall.run(new LogCaseListAction(), "/logCaseList", new LogCaseListForm(), r).getForwardedUrl());
        assertEquals(2, ((List) r.getAttribute("logCaseList")).size());
        assertEquals("hist e3", ((McmRunLogBaseinfo) r.getAttribute("logRunInfo")).getRunName());

        // Both filters together match only the second case log, the one in grp2 with state 3.
        r = ManualCall.request(s, "selectLogCase", "map(String-%-logCaseGroupName-%)", "grp2", "map(Integer-logState)", "3");
        ManualCall.run(new LogCaseListAction(), "/logCaseList", new LogCaseListForm(), r);
        List cases = (List) r.getAttribute("logCaseList");
        assertEquals(1, cases.size());
        assertEquals("lcase2", ((McmCaseLogBaseinfo) cases.get(0)).getLogCaseName());
    }

    @Test
    public void flexHistoryAndCaseLogs() throws Exception {
        MockHttpServletRequest s = TestEnv.signedIn(PID, UID, "e3user", 1);
        // These parameters are the paging and filter fields the flex action reads, given empty
        // except the cycle; "run1" comes from the data ManualCall.runLog seeded, not from the
        // central row.
        JSONObject j = FlexCall.json(FlexCall.run(new LogRunListAction(), "/logRunList", FlexCall.request(s, "readLogRun",
                "pageIndex", "1", "pageCount", "10", "exector", "", "startDate", "", "endDate", "", "cycleId", "3")));
        assertTrue(j.toString(), j.toString().contains("run1"));
        // Run log id 1 in the project tables is expected to hold a case named "case2".
        j = FlexCall.json(FlexCall.run(new LogRunListAction(), "/logRunList", FlexCall.request(s, "selectLogCaseByID",
                "logRunId", "1", "executor", "", "caseName", "", "runState", "")));
        assertTrue(j.toString(), j.toString().contains("case2"));
    }
}
