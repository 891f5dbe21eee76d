/*
 * Tests the plan action: plans and their cycles are added and listed, repeated plan names are
 * refused, and a cycle report is produced as a PDF. For the report, the run and case logs are
 * seeded by direct SQL into the project schema, and the PDF text is searched for the values it
 * should show. setUp signs one user into a new project, and every test shares that request and
 * action through call().
 */
package com.lormeria.cbod.flex.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** D9: test plans and cycles, /tcPlan.do?oper=… (<p>.testplan, plan_cycle). */
public class TcPlanActionTest {
    /**
     * P is the project id and U the user id; both are removed in tearDown.
     */
    static final int P = 9411, U = 940110;
    static MockHttpServletRequest s;
    static TcPlanAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new TcPlanAction();
        TestEnv.createProject(P, "p" + P);
        TestEnv.createUser(U, "planUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "planUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/tcPlan", request(s, oper, kv)));
    }

    @Test
    public void planGetsACycle() throws Exception {
        JSONObject plan = call("addPlan", "planName", "Release 1", "startDate", "2026-01-01", "endDate", "2026-02-01", "desc", "", "tier", "",
                "planType", "1", "mp", "", "cr", "", "hj", "");
        assertTrue(plan.getBoolean("flag"));
        // The new plan's pkId is passed as planId for the cycle below.
        String planId = plan.getString("pkId");
        JSONObject cycle = call("addPlanCycle", "planId", planId, "name", "Cycle 1", "startDate", "2026-01-02", "endDate", "2026-01-10",
                "desc", "", "cycleType", "1", "cycleId", "0");
        assertTrue(cycle.toString(), cycle.getBoolean("flag"));
        JSONObject listed = call("loadPlan").getJSONArray("returnInfo").getJSONObject(0);
        assertEquals("Release 1", listed.getString("name"));
        // The plan's start date is listed back under "esti_start".
        assertEquals("2026-01-01", listed.getString("esti_start"));
        String cycles = call("loadCycle", "planId", planId).toString();
        assertTrue(cycles, cycles.contains("Cycle 1"));
    }

    /** The cycle report (CycleTestReport layouts) of a cycle's manual run: two cases, one passed and one failed with its error. */
    @Test
    public void cycleReportIsDownloadedAsPdf() throws Exception {
        // The report layouts are built into the web root first, because readPDF renders with them.
        TestEnv.compileReports(WEBROOT);
        // V9 is stored with planType 1, and its tier is given to Sprint9 (planType 2); the report
        // then shows V9 alongside Sprint9.
        String version = call("addPlan", "planName", "V9", "startDate", "2026-01-01", "endDate", "2026-02-01", "desc", "", "tier", "", "planType", "1",
                "mp", "", "cr", "", "hj", "").getString("tier");
        String planId = call("addPlan", "planName", "Sprint9", "startDate", "2026-01-01", "endDate", "2026-02-01", "desc", "", "tier", version,
                "planType", "2", "mp", "", "cr", "", "hj", "").getString("pkId");
        String cycleId = call("addPlanCycle", "planId", planId, "name", "Cycle9", "startDate", "2026-01-02", "endDate", "2026-01-10", "desc", "",
                "cycleType", "1", "cycleId", "0").getString("pkId");
        String db = "testcenter_" + P;
        // Run log 91 is seeded directly, and the readPDF request below selects it through
        // runLogIdArr.
        TestEnv.exec("INSERT INTO " + db + ".mcm_run_log_baseinfo (run_log_id, run_plan_name, run_name, run_owner_uname, project_id) VALUES (91,'run9','Set9','planUser',?)", P);
        for (int i = 1; i <= 2; i++) {
            // Case 901 gets state 2 and no error; case 902 gets state 3 and the error "wrong
            // total".
            TestEnv.exec("INSERT INTO " + db + ".allcase (pk_id, project_id, name, table_name, level, run_state) VALUES (?,?,?,?,1,?)", 900 + i, P, "case9" + i, "c9" + i, i == 1 ? 2 : 3);
            TestEnv.exec("INSERT INTO " + db + ".mcm_case_log_baseinfo (log_run_baseinfo_id, log_case_name, case_error_desc, log_state, log_source_id) VALUES (91,?,?,?,?)",
                    "case9" + i, i == 1 ? "" : "wrong total", i == 1 ? 2 : 3, 900 + i);
        }
        org.springframework.mock.web.MockHttpServletResponse pdf = run(action, "/tcPlan", request(s, "readPDF", "cycleId", cycleId, "runLogIdArr", "[91]"));
        assertEquals("application/pdf", pdf.getContentType());
        // ascii drops the NUL characters before the Tj operands are matched, while text keeps them
        // for the title check.
        String text = TestEnv.pdfText(pdf.getContentAsByteArray()), ascii = text.replace("\0", "");
        // One passed out of two cases gives 50.0%, and only the failed case92 is listed with its
        // error. The title is matched as its UTF-16BE bytes read one character per byte through
        // ISO-8859-1.
        assertTrue(text, ascii.contains("(V9)Tj") && ascii.contains("(Sprint9)Tj") && ascii.contains("(Cycle9)Tj") && ascii.contains("(50.0%)Tj")
                && ascii.contains("(case92)Tj") && ascii.contains("(wrong total)Tj") && !ascii.contains("(case91)Tj")
                && text.contains(new String("测试周期报告".getBytes("UTF-16BE"), "ISO-8859-1")));
    }

    @Test
    public void planNamesAreUnique() throws Exception {
        String[] p = { "planName", "Release 2", "startDate", "2026-01-01", "endDate", "2026-02-01", "desc", "", "tier", "", "planType", "1",
                "mp", "", "cr", "", "hj", "" };
        assertTrue(call("addPlan", p).getBoolean("flag"));
        // The same pairs are sent twice, and the second addPlan must fail.
        assertFalse(call("addPlan", p).getBoolean("flag"));
    }
}
