/*
 * Exercises the scene servlet on one requirement, created in setUp through the requirement
 * servlet, so every test works under the same reqId, project and user. Scenes are created and
 * renamed through edit. It sends editScene with an empty sceneId to add a scene and with an
 * existing id to rename one, passing the old name alongside. The other tests cover a scene's
 * manual steps, data-port columns and input/output arguments, and check replies through their
 * flag, returnInfo and errorInfo entries.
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

/** D2: scenes of a requirement, /sceneServlet?oper=… (<p>.tc_req_scene), with their input/output arguments. */
public class SceneServletTest {
    static final int P = 9200, U = 920000;
    static MockHttpServletRequest s;
    static SceneServlet servlet;
    /**
     * Id of the Pay requirement, read as a string from the add reply; every scene in this class is
     * created under it.
     */
    static String reqId;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        servlet = new SceneServlet();
        TestEnv.createProject(P, "scene" + P);
        TestEnv.createUser(U, "sceneUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "sceneUser", 10);
        reqId = json(run(new RequirementServlet(), request(s, "addReq", "flag", "0", "reqName", "Pay", "reqTheme", "", "priority", "1",
                "type", "0", "remark", "", "level", "0", "parentId", "0"))).getString("reqId");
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
     * Apart from the names and id, every call sends the same RBT, completion, master (user U) and
     * description. An empty sceneId creates a scene, and its new id comes back as sceneId.
     */
    static JSONObject edit(String sceneId, String name, String oldName) throws Exception {
        return call("editScene", "reqId", reqId, "sceneId", sceneId, "sceneName", name, "oldSceneName", oldName, "sceneRBT", "1",
                "sceneCom", "1", "sceneMaster", String.valueOf(U), "fileName", "", "filePath", "", "sceneDesc", "card payment", "oldTargetSource", "");
    }

    @Test
    public void sceneIsAddedListedRenamedAndDeleted() throws Exception {
        JSONObject added = edit("", "Card", "");
        assertTrue(added.toString(), added.getBoolean("flag"));
        String sceneId = added.getString("sceneId");
        JSONArray scenes = call("queryScene", "reqId", reqId).getJSONArray("returnInfo");
        // The name is matched with its quotes, so only a JSON string value that is exactly Card
        // counts.
        assertTrue(scenes.toString(), scenes.toString().contains("\"Card\""));

        assertTrue(edit(sceneId, "Card payment", "Card").getBoolean("flag"));
        assertTrue(call("queryScene", "reqId", reqId).toString().contains("Card payment"));

        assertTrue(call("deleteScene", "sceneId", sceneId, "fileName", "").getBoolean("flag"));
        // After the delete, no scene under the requirement has a name containing Card, which also
        // rules out the renamed value.
        assertFalse(call("queryScene", "reqId", reqId).toString().contains("Card"));
    }

    @Test
    public void manualStepsAreStoredAndListed() throws Exception {
        String sceneId = edit("", "Wallet", "").getString("sceneId");
        // The steps go as one JSON array string in detail, with one object per step holding step,
        // expectedResult and description.
        assertTrue(call("addManualScene", "fk_scene_id", sceneId, "precondition", "signed in",
                "detail", "[{\"step\":\"open the wallet\",\"expectedResult\":\"balance shown\",\"description\":\"\"}]").getBoolean("flag"));
        JSONArray steps = call("queryManualScene", "fk_scene_id", sceneId).getJSONArray("returnInfo");
        assertEquals(steps.toString(), 1, steps.size());
        assertEquals("open the wallet", steps.getJSONObject(0).getString("step"));
        assertEquals("balance shown", steps.getJSONObject(0).getString("expectedResult"));
    }

    @Test
    public void dataPortColumnsAreLoadedForSceneArguments() throws Exception {
        // Data port 1 and its columns are inserted straight into the project's database. The two
        // columns carry column_seq 1 and 2, and the expected headers follow that order.
        TestEnv.exec("insert into testcenter_" + P + ".tc_dataport (pk_id,project_id,name) values (1,?,'cards')", P);
        TestEnv.exec("insert into testcenter_" + P + ".tc_dp_columns (projectId,fk_dp_id,column_name,column_seq) values (?,1,'cardNo',1),(?,1,'owner',2)", P, P);
        JSONObject cols = call("loadDataPortValue", "dpId", "1");
        assertTrue(cols.toString(), cols.getBoolean("flag"));
        assertEquals("[{\"header\":\"cardNo\"},{\"header\":\"owner\"}]", cols.getJSONArray("returnInfo").toString());
        // no data port chosen
        assertFalse(call("loadDataPortValue", "dpId", "").getBoolean("flag"));
    }

    @Test
    public void sceneArgumentsAreAddedAndRemoved() throws Exception {
        String sceneId = edit("", "Refund", "").getString("sceneId");
        // Type 1 picks one argument list and is repeated on get and delete. deleteIOArg names the
        // arguments to remove as a JSON array of paramName objects.
        JSONObject a = call("addIOArg", "fk_scene_id", sceneId, "type", "1", "oldName", "", "paramName", "amount", "paramValue", "10",
                "paramAssign", "", "paramDesc", "money");
        assertTrue(a.toString(), a.getBoolean("flag"));
        String args = call("getIOArg", "fk_scene_id", sceneId, "type", "1").toString();
        assertTrue(args, args.contains("amount"));
        assertTrue(call("deleteIOArg", "fk_scene_id", sceneId, "type", "1", "paramNameArr", "[{\"paramName\":\"amount\"}]").getBoolean("flag"));
        assertFalse(call("getIOArg", "fk_scene_id", sceneId, "type", "1").toString().contains("amount"));
        // the same name twice under one requirement
        JSONObject twice = edit("", "Refund", "");
        assertFalse(twice.getBoolean("flag"));
        assertEquals("scene_name_exist", twice.getString("errorInfo"));
    }
}
