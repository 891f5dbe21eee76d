/*
 * Checks the test plan action on a signed-in project. A plan is added, a cycle is added under the
 * pkId the plan reply returns, and both are read back through loadPlan and loadCycle. The second
 * test sends the same plan fields twice and expects the second add to be refused because the name
 * repeats.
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
        // Empty fields are still sent, and the start and end dates go in as yyyy-MM-dd text.
        JSONObject plan = call("addPlan", "planName", "Release 1", "startDate", "2026-01-01", "endDate", "2026-02-01", "desc", "", "tier", "",
                "planType", "1", "mp", "", "cr", "", "hj", "");
        assertTrue(plan.getBoolean("flag"));
        String planId = plan.getString("pkId");
        // The cycle is tied to the plan by the pkId returned from addPlan.
        JSONObject cycle = call("addPlanCycle", "planId", planId, "name", "Cycle 1", "startDate", "2026-01-02", "endDate", "2026-01-10",
                "desc", "", "cycleType", "1", "cycleId", "0");
        assertTrue(cycle.toString(), cycle.getBoolean("flag"));
        // loadPlan takes no parameters; its rows use column-style keys such as esti_start, which
        // holds the startDate sent above in the same text form.
        JSONObject listed = call("loadPlan").getJSONArray("returnInfo").getJSONObject(0);
        assertEquals("Release 1", listed.getString("name"));
        assertEquals("2026-01-01", listed.getString("esti_start"));
        // The cycle list is matched as text, since only the cycle name needs to show up.
        String cycles = call("loadCycle", "planId", planId).toString();
        assertTrue(cycles, cycles.contains("Cycle 1"));
    }

    @Test
    public void planNamesAreUnique() throws Exception {
        String[] p = { "planName", "Release 2", "startDate", "2026-01-01", "endDate", "2026-02-01", "desc", "", "tier", "", "planType", "1",
                "mp", "", "cr", "", "hj", "" };
        assertTrue(call("addPlan", p).getBoolean("flag"));
        assertFalse(call("addPlan", p).getBoolean("flag"));
    }
}
