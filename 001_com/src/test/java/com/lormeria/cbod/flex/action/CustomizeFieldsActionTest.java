/*
 * Drives the custom bug field action through TestEnv.dispatch, with each call signed into PID as
 * UID at access level 1. One test takes a field through add, edit, unbind, rebind and delete on
 * one project. Another copies fields between two projects and checks that an add with empty
 * lengths fails. The third reports a bug through the bug servlet with values for two fields and
 * reads them back from the bug list. Each test works on its own projects because the assertions
 * count fields per project; setUp loads the user cache and a workflow user before any bug is
 * reported.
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
     * PID holds the lifecycle test, OTHER is the copy source and COPY its target, and BUGS
     * receives the reported bug; UID is the single signed-in user.
     */
    private static final int PID = 9211, OTHER = 9212, COPY = 9213, BUGS = 9725, UID = 920090;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b10one");
        TestEnv.createProject(OTHER, "b10two");
        TestEnv.createProject(COPY, "b10three");
        TestEnv.createProject(BUGS, "b10bugs");
        TestEnv.createUser(UID, "b10admin", "pw", 1, PID);
        com.lormeria.cbod.init.impl.StringUtilInitData.initLoadInfo(); // 启动时载入的用户缓存 (ConfigLoad.config)
        org.rennotra.engine.Engine.getInstance().addUserDefinition(UID, "b10admin", 1); // 工作流用户, 首步接受角色 1
    }

    @AfterClass
    public static void tearDown() throws Exception {
        org.rennotra.engine.Engine.getInstance().removeUserDefinition(UID);
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(OTHER);
        TestEnv.dropProject(COPY);
        TestEnv.dropProject(BUGS);
    }

    /**
     * The session is always signed into PID; the project a field belongs to travels as the
     * projectId parameter, so calls on OTHER or COPY still run as this user.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new CustomizeFieldsAction(), "/customizeFields", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b10admin", 1), params).getContentAsString());
    }

    /**
     * Creates a type 1 field with length 0 to 20 and default "A|B"; the answer carries info and,
     * on success, the new field's id.
     */
    private static JSONObject add(int pid, String name) throws Exception {
        return call("addFields", "name", name, "type", "1", "minLength", "0", "maxLength", "20", "expression", "",
                "projectId", "" + pid, "defaultValue", "A|B", "visibleType", "0", "role", "0");
    }

    /**
     * getFields lists the fields bound to the project, while getAllFields also keeps a field after
     * it is unbound, as the lifecycle test shows.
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

        // upFields resends every attribute of the field; the new maxLength of 30 is what
        // getAllFields reports next as length_max.
        assertEquals("success", call("upFields", "fieldsObj", "{}", "projectId", "" + PID, "id", "" + id, "name", "浏览器版本", "type", "1", "minLength", "0",
                "maxLength", "30", "expression", "", "defaultValue", "", "visibleType", "0", "role", "0").getString("info"));
        assertEquals(30, fields("getAllFields", PID).getJSONObject(0).getInt("length_max"));

        // The same one-key JSON names the field both for unbinding and for binding it again.
        String obj = "{\"fieldId\":" + id + "}";
        assertEquals("success", call("delRelatedProject", "projectId", "" + PID, "fieldsProjectObj", obj).getString("info"));
        // After unbinding, getFields is empty but getAllFields still has the field, so unbinding
        // keeps its definition.
        assertEquals(0, fields("getFields", PID).size());
        assertEquals(1, fields("getAllFields", PID).size());
        assertEquals("success", call("relatedProject", "fieldsProjectObj", obj).getString("info"));
        assertEquals(1, fields("getFields", PID).size());

        // Only delFields removes the definition, after which getAllFields is empty too.
        assertEquals("success", call("delFields", "projectId", "" + PID, "fieldsObj", "{\"id\":" + id + "}").getString("info"));
        assertEquals(0, fields("getAllFields", PID).size());
    }

    @Test
    public void valuesSentWithAReportedBugAreStoredAndListed() throws Exception {
        // Two fields on BUGS let the bug carry two values, so both must appear in the list.
        int os = add(BUGS, "b10系统").getInt("id");
        int db = add(BUGS, "b10数据库").getInt("id");
        // customfield is a JSON array pairing each fieldId with the value sent for it; the handler
        // is UID, the signed-in user.
        String[] bug = { "bug_table_alias", "b10bug", "bug_text_table_additional_information", "", "bug_table_category", "1", "category", "c",
                "fk_case_id", "0", "bug_table_reproducibility", "10", "bug_table_severity", "50", "bug_table_priority", "30",
                "bug_table_deadline", "", "bug_table_handler_id", "" + UID, "bug_text_table_description", "d", "bug_table_summary", "s",
                "bugfiletableId", "", "customfield", "[{\"fieldId\":" + os + ",\"fieldValue\":\"Linux\"},{\"fieldId\":" + db + ",\"fieldValue\":\"MariaDB\"}]" };
        JSONObject r = bugM("bugReport", bug);
        assertTrue(r.toString(), r.getBoolean("flag"));
        // Empty filters and page 1 return the only bug in BUGS as the first row.
        JSONArray list = bugM("getBugList", "startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "0",
                "orderData", "", "orderType", "", "pageIndex", "1").getJSONArray("returnInfo");
        JSONArray values = list.getJSONObject(0).getJSONArray("customField");
        // Joining name=value pairs and testing with contains makes the check independent of the
        // order the values come back in.
        String shown = "";
        for (int i = 0; i < values.size(); i++) {
            shown += values.getJSONObject(i).getString("fieldName") + "=" + values.getJSONObject(i).getString("fieldValue") + ";";
        }
        assertTrue(shown, shown.contains("b10系统=Linux;") && shown.contains("b10数据库=MariaDB;"));
    }

    /**
     * The bug servlet is called through service rather than dispatch, so the request is built by
     * hand and signed into BUGS, where the fields were added.
     */
    private static JSONObject bugM(String oper, String... kv) throws Exception {
        org.springframework.mock.web.MockHttpServletRequest r = new org.springframework.mock.web.MockHttpServletRequest("POST", "/bugM.do");
        r.setSession(TestEnv.signedIn(BUGS, UID, "b10admin", 1).getSession());
        r.addParameter("oper", oper);
        for (int i = 0; i < kv.length; i += 2) r.addParameter(kv[i], kv[i + 1]);
        org.springframework.mock.web.MockHttpServletResponse resp = new org.springframework.mock.web.MockHttpServletResponse();
        new com.lormeria.cbod.flex.servlet.BugManageServlet().service(r, resp);
        return JSONObject.fromObject(resp.getContentAsString());
    }

    @Test
    public void fieldsAreCopiedFromTheChosenProjectOnce() throws Exception {
        add(OTHER, "操作系统");
        add(OTHER, "数据库");
        assertEquals("success", call("addFieldsArr", "currentProjectId", "" + COPY, "tageterProjectId", "" + OTHER).getString("info"));
        // The second identical copy still answers success but adds nothing: COPY ends with exactly
        // 2 fields.
        assertEquals("success", call("addFieldsArr", "currentProjectId", "" + COPY, "tageterProjectId", "" + OTHER).getString("info"));
        JSONArray copied = fields("getFields", COPY);
        assertEquals(2, copied.size());
        // The first copied field is the first one added to OTHER, so the copy keeps that order.
        assertEquals("操作系统", copied.getJSONObject(0).getString("name"));
        assertTrue(call("getAllProject").getJSONArray("jsonArr").toString().contains("b10two"));
        // Empty minLength and maxLength make addFields answer "failuer" instead of success.
        assertEquals("failuer", call("addFields", "name", "x", "type", "1", "minLength", "", "maxLength", "", "expression", "",
                "projectId", "" + COPY, "defaultValue", "", "visibleType", "0", "role", "0").getString("info"));
    }
}
