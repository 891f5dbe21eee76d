/*
 * Checks the role action on a signed-in project. A role is added and appears as a root node of the
 * tree fetched with id *. It then receives a user, who shows up when the tree is fetched again
 * with the role node's id. The second test expects a repeated role name to be refused.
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

/** D7: case roles and role users, /tcUser.do?oper=… (<p>.role, roleuser). */
public class TcUserActionTest {
    static final int P = 9409, U = 940090;
    static MockHttpServletRequest s;
    static TcUserAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new TcUserAction();
        TestEnv.createProject(P, "p" + P);
        TestEnv.createUser(U, "roleUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "roleUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/tcUser", request(s, oper, kv)));
    }

    @Test
    public void roleIsAddedWithAUserAndShownInTheTree() throws Exception {
        // inTabel and outTabel are sent with the spelling the action reads; success is reported in
        // the info field.
        assertEquals("success", call("addRole", "name", "buyer", "inName", "login", "outName", "logout", "inTabel", "in_t", "outTabel", "out_t").getString("info"));
        JSONArray roots = call("getTree", "id", "*").getJSONArray("jsonArr");
        assertEquals("buyer", roots.getJSONObject(0).getString("text"));
        String roleNode = roots.getJSONObject(0).getString("id");
        // The user is linked to its role by roleName, not by the node id from the tree.
        JSONObject user = call("addUser", "roleName", "buyer", "name", "alice", "inCaseTabel", "in_t", "outCaseTabel", "out_t");
        // Passes unless the reply holds an explicit flag false; a reply without a flag counts as
        // success.
        assertFalse(user.toString(), user.optBoolean("flag", true) == false);
        // Fetching the tree with a role node's id lists that role's users.
        String users = call("getTree", "id", roleNode).toString();
        assertTrue(users, users.contains("alice"));
    }

    @Test
    public void aRoleNameIsUsedOnce() throws Exception {
        call("addRole", "name", "seller", "inName", "", "outName", "", "inTabel", "", "outTabel", "");
        assertFalse("success".equals(call("addRole", "name", "seller", "inName", "", "outName", "", "inTabel", "", "outTabel", "").getString("info")));
    }
}
