/*
 * Walks one manual run from start to end. A set is sent for manual execution, found in the run
 * list, each case gets a state, the run is ended, and the summary row is read over JDBC. setUp
 * builds on ManualCall.runLog and adds set2 as cycle set 6, with cases c1 and c2, each having one
 * manual step. The run id and the case ids are pulled from earlier replies, so the calls must
 * happen in this order. call builds a new signed-in request for every call.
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
    private static final int PID = 9606, UID = 960006;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "e2");
        TestEnv.createUser(UID, "e2user", "pw", 1, PID);
        ManualCall.runLog(PID); // cases c1, c2 over requirement 11, cycle 3
        String db = "testcenter_" + PID;
        // pk_id 6 is the value sent later as cycleId and expected back as cycle_set_id.
        TestEnv.exec("INSERT INTO " + db + ".plan_cycle_set (pk_id, project_id, cycle_id, planid, name, set_table_name) VALUES (6,?,3,2,'set2','set2')", PID);
        for (int i = 1; i <= 2; i++) {
            // For i = 1 and 2 this links case1 to table c1 and case2 to c2, each with a single
            // step whose seq is 1.
            TestEnv.exec("INSERT INTO " + db + ".allset_set (project_id, case_name, table_name, set_name) VALUES (?,?,?,'set2')", PID, "case" + i, "c" + i);
            TestEnv.exec("INSERT INTO " + db + ".manualcase (seq, contant, project_id, table_name, expected_result) VALUES (1,'open',?,?,'shown')", PID, "c" + i);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /**
     * The action and the path are passed in, so one helper serves both TcSetRunAction and
     * RunListAction.
     */
    private static JSONObject call(org.apache.struts.action.Action action, String path, String oper, String... params) throws Exception {
        MockHttpServletRequest r = FlexCall.request(TestEnv.signedIn(PID, UID, "e2user", 1), oper, params);
        return FlexCall.json(FlexCall.run(action, path, r));
    }

    @Test
    public void sendASetToManualRunExecuteAndEnd() throws Exception {
        JSONObject j = call(new TcSetRunAction(), "/tcSetRun", "setHandRun", "tableName", "set2", "runName", "mrun", "name", "set2",
                "cycleId", "6", "runType", "1", "desc", "d", "isUpCaseRunState", "false");
        assertTrue(j.toString(), j.getBoolean("flag"));
        // The same request again must fail: a set is sent once only.
        j = call(new TcSetRunAction(), "/tcSetRun", "setHandRun", "tableName", "set2", "runName", "mrun", "name", "set2",
                "cycleId", "6", "runType", "1", "desc", "d", "isUpCaseRunState", "false");
        assertFalse("a set is sent once", j.getBoolean("flag"));

        RunListAction runs = new RunListAction();
        j = call(runs, "/mcRunList", "findAllRunList", "runName", "", "setName", "", "runDate", "", "runState", "", "pageIndex", "1",
                "pageCount", "10", "type", "0");
        assertTrue(j.toString(), j.toString().contains("mrun"));
        // The greedy leading ".*" makes the capture the last runId in the reply; with no match the
        // whole reply is returned unchanged.
        String runId = j.toString().replaceAll(".*\"runId\":\"([^\"]+)\".*", "$1");

        j = call(runs, "/mcRunList", "findCaseByRunId", "runId", runId, "executor", "", "caseName", "", "runState", "", "startDate", "", "endDate", "");
        assertTrue(j.toString(), j.toString().contains("case1"));
        // The lazy prefix and the greedy bracket cut from the first "[" to the last "]", which
        // here is the case array.
        JSONArray cases = JSONArray.fromObject(j.toString().replaceAll(".*?(\\[.*\\]).*", "$1"));
        assertEquals(2, cases.size());
        for (int i = 0; i < 2; i++) {
            String caseId = cases.getJSONObject(i).getString("caseId");
            // Case 0 gets state 2 with no error, and case 1 gets state 3 with the error text
            // "wrong", giving one success and one failure.
            j = call(runs, "/mcRunList", "saveCaseState", "caseId", caseId, "caseState", i == 0 ? "2" : "3", "stepArr", "[]", "desc", "",
                    "errordesc", i == 0 ? "" : "wrong", "flag", "exe");
            assertTrue(j.toString(), j.getBoolean("flag"));
        }
        j = call(runs, "/mcRunList", "runEnd", "runId", runId);
        assertTrue(j.toString(), j.getBoolean("flag"));
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
        // The summary row is keyed by the set name "set2", not by the run name "mrun".
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT run_success_num, run_fail_num, cycle_set_id FROM mcm_run_log_baseinfo WHERE run_name='set2'");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals(1, rs.getInt(2));
        assertEquals(6, rs.getInt(3));
        c.close();
    }
}
