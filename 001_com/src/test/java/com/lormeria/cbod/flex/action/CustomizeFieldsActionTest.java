/*
 * Tests the bug custom-field endpoints end to end: each oper is dispatched through TestEnv as a
 * signed-in admin, and the JSON reply is parsed. setUp creates three projects once for the class.
 * One holds the add, edit, unbind, rebind and delete lifecycle. The other two are the source and
 * the target of a field copy. Both tests build every request with the same helpers, so they differ
 * only in the oper and its parameters, and each works on its own projects.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B10 bug custom fields: /customizeFields.do oper=addFields|getAllFields|getFields|upFields|delRelatedProject|relatedProject|addFieldsArr|delFields|getAllProject. */
public class CustomizeFieldsActionTest {
    /**
     * PID holds the lifecycle test's field, OTHER is the project fields are copied from, and COPY
     * is the project they are copied into; UID is the admin behind every request.
     */
    private static final int PID = 9211, OTHER = 9212, COPY = 9213, UID = 920090;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b10one");
        TestEnv.createProject(OTHER, "b10two");
        TestEnv.createProject(COPY, "b10three");
        // The admin is bound to PID, and every call signs in on PID whatever projectId the
        // parameters carry.
        TestEnv.createUser(UID, "b10admin", "pw", 1, PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(OTHER);
        TestEnv.dropProject(COPY);
    }

    /**
     * Sends oper plus name/value pairs to /customizeFields as the admin and parses the whole
     * response body as one JSON object.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new CustomizeFieldsAction(), "/customizeFields", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b10admin", 1), params).getContentAsString());
    }

    /**
     * Adds a type-1 field with lengths 0 to 20 and default value "A|B" to the given project; a
     * successful reply carries info "success" and the new field's id.
     */
    private static JSONObject add(int pid, String name) throws Exception {
        return call("addFields", "name", name, "type", "1", "minLength", "0", "maxLength", "20", "expression", "",
                "projectId", "" + pid, "defaultValue", "A|B", "visibleType", "0", "role", "0");
    }

    /**
     * Both getFields and getAllFields answer in jsonArr; the lifecycle test shows that getFields
     * lists only fields bound to the project, while getAllFields still lists an unbound one.
     */
    private static JSONArray fields(String oper, int pid) throws Exception {
        return call(oper, "projectId", "" + pid).getJSONArray("jsonArr");
    }

    @Test
    public void fieldIsAddedEditedUnboundReboundAndDeleted() throws Exception {
        JSONObject r = add(PID, "浏览器");
        assertEquals("success", r.getString("info"));
        int id = r.getInt("id");
        assertEquals("浏览器", fields("getFields", PID).getJSONObject(0).getString("name"));

        // upFields sends the full definition again with maxLength raised from 20 to 30, and
        // getAllFields reports it back as length_max.
        assertEquals("success", call("upFields", "fieldsObj", "{}", "projectId", "" + PID, "id", "" + id, "name", "浏览器版本", "type", "1", "minLength", "0",
                "maxLength", "30", "expression", "", "defaultValue", "", "visibleType", "0", "role", "0").getString("info"));
        assertEquals(30, fields("getAllFields", PID).getJSONObject(0).getInt("length_max"));

        // delRelatedProject and relatedProject both name the field by fieldId inside a JSON
        // object.
        String obj = "{\"fieldId\":" + id + "}";
        assertEquals("success", call("delRelatedProject", "projectId", "" + PID, "fieldsProjectObj", obj).getString("info"));
        // After unbinding, getFields drops to 0 while getAllFields stays at 1, so unbinding keeps
        // the field itself.
        assertEquals(0, fields("getFields", PID).size());
        assertEquals(1, fields("getAllFields", PID).size());
        assertEquals("success", call("relatedProject", "fieldsProjectObj", obj).getString("info"));
        assertEquals(1, fields("getFields", PID).size());

        // delFields removes the field outright, so even getAllFields comes back empty.
        assertEquals("success", call("delFields", "projectId", "" + PID, "fieldsObj", "{\"id\":" + id + "}").getString("info"));
        assertEquals(0, fields("getAllFields", PID).size());
    }

    @Test
    public void fieldsAreCopiedFromTheChosenProjectOnce() throws Exception {
        add(OTHER, "操作系统");
        add(OTHER, "数据库");
        // The same copy is sent twice, yet the target ends with two fields, so repeating a copy
        // adds no duplicates.
        assertEquals("success", call("addFieldsArr", "currentProjectId", "" + COPY, "tageterProjectId", "" + OTHER).getString("info"));
        assertEquals("success", call("addFieldsArr", "currentProjectId", "" + COPY, "tageterProjectId", "" + OTHER).getString("info"));
        JSONArray copied = fields("getFields", COPY);
        assertEquals(2, copied.size());
        // Copied fields keep the source's order: the first field added to OTHER comes first.
        assertEquals("操作系统", copied.getJSONObject(0).getString("name"));
        assertTrue(call("getAllProject").getJSONArray("jsonArr").toString().contains("b10two"));
        // With empty minLength and maxLength, addFields answers "failuer" instead of "success".
        assertEquals("failuer", call("addFields", "name", "x", "type", "1", "minLength", "", "maxLength", "", "expression", "",
                "projectId", "" + COPY, "defaultValue", "", "visibleType", "0", "role", "0").getString("info"));
    }
}
