/*
 * Exercises the requirement servlet against a real project database. setUp creates one project and
 * one signed-in user, and every test sends operations through call, which hands the servlet and
 * the shared request s to the request, run and json helpers. Requirements that a test does not
 * delete stay in the project for the other tests until tearDown drops it. Replies carry a boolean
 * flag, plus reqId on a successful add and errorInfo on a refusal.
 */
package com.lormeria.cbod.flex.servlet;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** D1: requirements of the flex pages, /requirementServlet?oper=… (<p>.requirement). */
public class RequirementServletTest {
    /**
     * The project gets its own database, named testcenter_ followed by P, which the history test
     * opens directly.
     */
    static final int P = 9404, U = 940040;
    static MockHttpServletRequest s;
    static RequirementServlet servlet;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        servlet = new RequirementServlet();
        TestEnv.createProject(P, "req" + P);
        TestEnv.createUser(U, "reqUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "reqUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(servlet, request(s, oper, kv)));
    }

    /**
     * All requirements share theme, priority, type and remark. A top-level one uses parent 0 and
     * level 0, and a child uses its parent's reqId and level 1.
     */
    static JSONObject add(String name, int parentId, int level) throws Exception {
        return call("addReq", "flag", "0", "reqName", name, "reqTheme", "login", "priority", "1", "type", "0", "remark", "user signs in",
                "level", String.valueOf(level), "parentId", String.valueOf(parentId));
    }

    static JSONArray children(int parentId) throws Exception {
        return call("load", "id", String.valueOf(parentId), "queryStr", "").getJSONArray("returnInfo");
    }

    @Test
    public void requirementIsAddedListedRenamedAndDeletedWithItsChildren() throws Exception {
        JSONObject top = add("Sign in", 0, 0);
        assertTrue(top.getBoolean("flag"));
        int id = top.getInt("reqId");
        int child = add("Wrong password", id, 1).getInt("reqId");
        // The label of the first top-level entry is the requirement's name, and a child appears in
        // the listing under its parent's id.
        JSONObject listed = children(0).getJSONObject(0);
        assertEquals("Sign in", listed.getString("label"));
        assertEquals(child, children(id).getJSONObject(0).getInt("id"));

        JSONObject saved = call("saveReqInfo", "reqId", String.valueOf(id), "reqname", "Sign-in", "oldCovReqName", "Sign in",
                "covProirity", "1", "covType", "0", "covDesc", "d", "covcover", "0", "covTheme", "t", "covReqRBT", "0");
        assertTrue(saved.toString(), saved.getBoolean("flag"));
        assertEquals("Sign-in", children(0).getJSONObject(0).getString("label"));

        // The tier is taken from the listed entry, and optString gives an empty string if the
        // listing had none. Afterwards nothing is listed under the parent's id either, so the
        // child is deleted with it.
        assertTrue(call("deleteReq", "reqId", String.valueOf(id), "tier", listed.optString("tier")).getBoolean("flag"));
        assertEquals(0, children(0).size());
        assertEquals(0, children(id).size());
    }

    /** An edit records each changed field with the value it had (<p>.tc_req_history): the RBT, and the description only when it changed. */
    @Test
    public void editRecordsTheOldValueOfEachChangedField() throws Exception {
        // Worked case: the requirement is added with remark 'user signs in', and its RBT shows as
        // 0 in the history. The save keeps the name and description and sets RBT 5, so one RBT row
        // going from 0 to 5 is expected and no description row.
        String id = String.valueOf(add("Logout", 0, 0).getInt("reqId"));
        assertTrue(call("saveReqInfo", "reqId", id, "reqname", "Logout", "oldCovReqName", "Logout", "covProirity", "1", "covType", "0",
                "covDesc", "user signs in", "covcover", "0", "covTheme", "login", "covReqRBT", "5").getBoolean("flag"));
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + P + "?useSSL=false&characterEncoding=UTF-8", "root", "");
        try {
            java.sql.ResultSet r = c.createStatement().executeQuery("select update_field,initial_value,update_value from tc_req_history where fk_req_id=" + id
                    + " and update_field in ('RBT 需求风险值','描述')");
            assertTrue(r.next());
            assertEquals("RBT 需求风险值", r.getString(1));
            assertEquals("0", r.getString(2));
            assertEquals("5", r.getString(3));
            assertFalse("the description did not change", r.next());
        } finally {
            c.close();
        }
    }

    @Test
    public void aNameIsUsedOnceInAProject() throws Exception {
        assertTrue(add("Export", 0, 0).getBoolean("flag"));
        // A second top-level add with the same name is refused with the error key
        // req_name_already_exist.
        JSONObject again = add("Export", 0, 0);
        assertFalse(again.getBoolean("flag"));
        assertEquals("req_name_already_exist", again.getString("errorInfo"));
    }
}
