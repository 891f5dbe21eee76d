/*
 * Tests the attribute action across three projects and one admin user. Attributes are defined per
 * project, bound to a project, reordered, unbound, deleted, and copied from one project to
 * another. Every call signs in on PID and dispatches oper, with arrays sent as JSON strings. The
 * first test checks each step by reading the attribute lists back.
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

/** B8 module extended attributes: /attribute.do oper=addAttribute|getAllAttribute|addAttributeToProj|getAllProjectAttribute|savePrjectAttributeSeq|deleteProjectAttribute|copyAttribute|deleteAttribute|getAllProject. */
public class AttributeActionTest {
    /**
     * OTHER is the source and COPY the target of copyAttribute; PID holds the define, bind and
     * order test.
     */
    private static final int PID = 9207, OTHER = 9208, COPY = 9209, UID = 920070;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b8one");
        TestEnv.createProject(OTHER, "b8two");
        TestEnv.createProject(COPY, "b8three");
        TestEnv.createUser(UID, "b8admin", "pw", 1, PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(OTHER);
        TestEnv.dropProject(COPY);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new AttributeAction(), "/attribute", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b8admin", 1), params).getContentAsString());
    }

    /**
     * Defines one attribute of moduleType 1 on project pid; id is sent as 0, and the reply carries
     * the id the attribute received.
     */
    private static JSONObject add(int pid, String name) throws Exception {
        return call("addAttribute", "projectId", "" + pid, "abName", name, "abDesc", "说明", "moduleType", "1", "showType", "1",
                "defaultValue", "无", "id", "0", "visibleType", "1");
    }

    @Test
    public void attributesAreDefinedBoundOrderedAndRemoved() throws Exception {
        JSONObject r = add(PID, "优先级");
        assertTrue(r.toString(), r.getBoolean("flag"));
        int id = r.getInt("id");
        int id2 = add(PID, "来源").getInt("id");
        // A second attribute with the same name on the same project is refused with errorInfo
        // attributeName_exist.
        assertEquals("attributeName_exist", add(PID, "优先级").getString("errorInfo"));

        JSONArray groups = call("getAllAttribute", "projectId", "" + PID).getJSONArray("returnInfo");
        // Both attributes share moduleType 1 and come back as a single group with two children.
        assertEquals(1, groups.size());
        assertEquals(2, groups.getJSONObject(0).getJSONArray("children").size());

        String attrs = "[{\"id\":" + id + ",\"moduleType\":1},{\"id\":" + id2 + ",\"moduleType\":1}]";
        // Binding takes the attribute ids with their moduleType, plus a list of target projects.
        assertTrue(call("addAttributeToProj", "attributeIds", attrs, "projIds", "[{\"id\":" + PID + "}]").getBoolean("flag"));
        r = call("getAllProjectAttribute", "projectId", "" + PID);
        JSONArray children = r.getJSONArray("returnInfo").getJSONObject(0).getJSONArray("children");
        // Before any order is saved, the first bound child is 优先级, the first one added.
        assertEquals("优先级", children.getJSONObject(0).getString("abName"));

        // The saved order gives id2 orderId 0, so the listing then starts with 来源.
        String seq = "[{\"projectId\":" + PID + ",\"moduleType\":1,\"children\":[{\"attributeId\":" + id2 + ",\"orderId\":0},{\"attributeId\":" + id + ",\"orderId\":1}]}]";
        assertFalse(call("savePrjectAttributeSeq", "projectId", "" + PID, "detail", seq).has("errorInfo"));
        children = call("getAllProjectAttribute", "projectId", "" + PID).getJSONArray("returnInfo").getJSONObject(0).getJSONArray("children");
        assertEquals("来源", children.getJSONObject(0).getString("abName"));

        // Unbinding id2 leaves one bound child, while its definition remains until
        // deleteAttribute; each listing drops to one only after its own step.
        assertFalse(call("deleteProjectAttribute", "projectId", "" + PID, "ids", "[{\"id\":" + id2 + ",\"projectId\":" + PID + "}]").has("errorInfo"));
        assertEquals(1, call("getAllProjectAttribute", "projectId", "" + PID).getJSONArray("returnInfo").getJSONObject(0).getJSONArray("children").size());
        assertTrue(call("deleteAttribute", "projectId", "" + PID, "ids", "[{\"id\":" + id2 + "}]").getBoolean("flag"));
        assertEquals(1, call("getAllAttribute", "projectId", "" + PID).getJSONArray("returnInfo").getJSONObject(0).getJSONArray("children").size());
    }

    @Test
    public void attributesAreCopiedFromAnotherProject() throws Exception {
        add(OTHER, "环境");
        // tageterProjectId names the source and currentProjectId the target; r checks for the
        // success code.
        r(call("copyAttribute", "currentProjectId", "" + COPY, "tageterProjectId", "" + OTHER));
        assertTrue(call("getAllAttribute", "projectId", "" + COPY).toString().contains("环境"));
        assertTrue(call("getAllProject").toString().contains("b8two"));
    }

    /**
     * Fails with the whole reply in the message unless errorInfo is attribute_copy_success.
     */
    private static void r(JSONObject r) {
        assertEquals(r.toString(), "attribute_copy_success", r.getString("errorInfo"));
    }
}
