/*
 * Checks the project-progress dashboard endpoint against one project seeded in setUp. The seed
 * data is a testplan row 1 named as the version, three requirements linked to it through
 * plan_version_req with value1 attributes 高, 高 and 低, one scene and one case on requirement 1, and
 * three bugs on that case. Each test sends an oper through call, signed in as the project's user,
 * and reads returnInfo or flag from the JSON reply. The expected counts follow directly from these
 * rows: two and one for the requirement values, and two and one for the bug priorities.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B12 project progress dashboard: /projectProcess.do oper=queryVersionAll|getPropertyAll|countReqCaseAndBug|countBugByProperty|countReqCaseAndBug. */
public class ProjectProcessActionTest {
    private static final int PID = 9218, UID = 920140;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b12");
        TestEnv.createUser(UID, "b12user", "pw", 3, PID);
        String db = "testcenter_" + PID;
        TestEnv.exec("INSERT INTO " + db + ".project_table (id, name, workflow) VALUES (?, 'b12', 1)", PID);
        // Testplan row 1 is the version that the queryParam and countParam JSON below refer to as
        // versionId 1.
        TestEnv.exec("INSERT INTO " + db + ".testplan (pk_id, project_id, name, planType, created_user, created_date) VALUES (1, ?, 'b12版本', 1, 'b12user', now())", "" + PID);
        TestEnv.exec("INSERT INTO " + db + ".requirement (rqid, project_id, name) VALUES (1, ?, 'b12需求')", PID);
        TestEnv.exec("INSERT INTO " + db + ".plan_version_req (project_id, version_id, version_name, req_id, req_name) VALUES (?, '1', 'b12版本', '1', 'b12需求')", PID);
        // Requirements 2 and 3 join the same version, so version 1 has three requirements in
        // total; only requirement 1 has a scene and a case.
        TestEnv.exec("INSERT INTO " + db + ".requirement (rqid, project_id, name) VALUES (2, ?, 'b12登录'), (3, ?, 'b12退出')", PID, PID);
        TestEnv.exec("INSERT INTO " + db + ".plan_version_req (project_id, version_id, version_name, req_id, req_name) VALUES (?, '1', 'b12版本', '2', 'b12登录'), (?, '1', 'b12版本', '3', 'b12退出')", PID, PID);
        // Two 高 values and one 低 value give the counts 2 and 1 checked in the requirement test.
        TestEnv.exec("INSERT INTO " + db + ".requirement_attribute_value (rqid, project_id, value1) VALUES (1, ?, '高'), (2, ?, '高'), (3, ?, '低')", PID, PID, PID);
        TestEnv.exec("INSERT INTO " + db + ".tc_req_scene (pk_id, project_id, fk_req_id, scene_name) VALUES (1, ?, 1, 'b12场景')", PID);
        TestEnv.exec("INSERT INTO " + db + ".allcase (pk_id, project_id, fk_scene_id, rqid, name, created_user) VALUES (1, ?, 1, 1, 'b12用例', 'b12user')", PID);
        // Bugs 1 and 2 get priority 40 and bug 3 gets priority 20. All three use case 1 and the
        // user as both reporter and handler, so the dashboard test expects counts 2 and 1.
        for (int i = 1; i <= 3; i++) {
            TestEnv.exec("INSERT INTO " + db + ".bug_table (id, project_id, fk_case_id, reporter_id, handler_id, status, priority, severity, summary, date_submitted, last_updated)"
                    + " VALUES (?, ?, 1, ?, ?, 10, ?, 30, ?, now(), now())", i, PID, UID, UID, i == 3 ? 20 : 40, "b12缺陷" + i);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /**
     * Dispatches oper to a new ProjectProcessAction with a request signed in to PID as the seeded
     * user, passes params as alternating names and values, and parses the body as JSON.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new ProjectProcessAction(), "/projectProcess", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b12user", 3), params).getContentAsString());
    }

    @Test
    public void dashboardCountsTheBugsOfAVersionByPriority() throws Exception {
        JSONArray versions = call("queryVersionAll").getJSONArray("returnInfo");
        assertEquals("b12版本", versions.getJSONObject(0).getString("name"));
        // valueArr is read by position: entry 1 must be 低 with count 1 and entry 3 must be 高 with
        // count 2, so the test fixes the order of priority values in the reply.
        JSONObject r = call("countBugByProperty", "columnName", "priority", "queryParam", "{\"type\":2,\"versionId\":1}");
        JSONArray values = r.getJSONObject("returnInfo").getJSONArray("valueArr");
        assertEquals("低", values.getJSONObject(1).getString("name"));
        assertEquals("1", values.getJSONObject(1).getString("count"));
        assertEquals("高", values.getJSONObject(3).getString("name"));
        assertEquals("2", values.getJSONObject(3).getString("count"));
        assertTrue(call("getPropertyAll", "lang", "zh_CN").getBoolean("flag"));
        // Cases are keyed by the creator's name and bugs by the user id as a string. The single
        // case and all three bugs belong to the seeded user.
        JSONObject people = call("countReqCaseAndBug", "countParam", "{\"versionId\":1}").getJSONObject("returnInfo");
        assertEquals("1", people.getJSONObject("case").getString("b12user"));
        assertEquals("3", people.getJSONObject("bug").getString("" + UID));
    }

    @Test
    public void requirementsOfAVersionAreCountedAndFoundByAttributeValue() throws Exception {
        // Counts the version's requirements by the value1 column: 高 for requirements 1 and 2, 低
        // for requirement 3.
        JSONObject counts = call("cuntReqByProperty", "countParam", "{\"versionId\":1,\"columnName\":\"value1\"}").getJSONObject("returnInfo");
        assertEquals("2", counts.getString("高"));
        assertEquals("1", counts.getString("低"));
        // Matching the name 登录 together with value 高 leaves only requirement 2.
        JSONArray found = call("queryReqByName", "reqName", "登录", "countParam", "{\"versionId\":1,\"columnName\":\"value1\",\"propertyValue\":\"高\"}")
                .getJSONArray("returnInfo");
        assertEquals(1, found.size());
        assertEquals("b12登录", found.getJSONObject(0).getString("name"));
    }

    @Test
    public void anUnknownPropertyIsRefused() throws Exception {
        // A columnName the action does not recognise yields flag false instead of a count.
        assertFalse(call("countBugByProperty", "columnName", "nosuch", "queryParam", "{\"type\":2,\"versionId\":1}").getBoolean("flag"));
    }
}
