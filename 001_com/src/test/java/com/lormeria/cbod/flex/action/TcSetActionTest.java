/*
 * Checks the test set action on a signed-in project. A group is added at the root, a set is added
 * under the id the group reply returns, and both show up when the tree and the group's sets are
 * loaded. The second test expects a repeated group name to be refused.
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

/** D8: test sets, /tcSet.do?oper=… (<p>.allset). */
public class TcSetActionTest {
    static final int P = 9410, U = 940100;
    static MockHttpServletRequest s;
    static TcSetAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new TcSetAction();
        TestEnv.createProject(P, "p" + P);
        TestEnv.createUser(U, "setUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "setUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/tcSet", request(s, oper, kv)));
    }

    @Test
    public void setIsAddedUnderAGroup() throws Exception {
        // The group name goes in the group parameter, and parentId 0 puts it at the root, where
        // loadSetTree with parentId 0 then finds it first.
        JSONObject group = call("addCaseGroup", "group", "Nightly", "groupDesc", "every night", "id", "0", "oldName", "", "parentId", "0");
        assertTrue(group.getBoolean("flag"));
        // The set names its group twice, by name in group and by the id from the previous reply in
        // parentId.
        JSONObject set = call("addCase", "group", "Nightly", "name", "Smoke", "setDesc", "", "id", "0", "oldName", "", "parentId", group.getString("id"));
        assertTrue(set.toString(), set.getBoolean("flag"));
        JSONArray tree = call("loadSetTree", "parentId", "0", "queryStr", "").getJSONArray("returnInfo");
        // Tree nodes carry their name under label, not name.
        assertEquals("Nightly", tree.getJSONObject(0).getString("label"));
        String sets = call("loadSetByParentId", "parentId", group.getString("id"), "queryStr", "").toString();
        assertTrue(sets, sets.contains("Smoke"));
    }

    @Test
    public void groupNamesAreUnique() throws Exception {
        call("addCaseGroup", "group", "Weekly", "groupDesc", "", "id", "0", "oldName", "", "parentId", "0");
        assertFalse(call("addCaseGroup", "group", "Weekly", "groupDesc", "", "id", "0", "oldName", "", "parentId", "0").getBoolean("flag"));
    }
}
