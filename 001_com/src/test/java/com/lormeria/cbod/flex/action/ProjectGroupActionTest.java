/*
 * Exercises the project-group endpoint against data prepared once for the class. setUp creates two
 * projects and a user, inserts one bug straight into the first project's tables, and adds a custom
 * field to both projects through the customize-fields action. It then reports further bugs into
 * the second project through the bug servlet. Each test sends requests through call or
 * TestEnv.dispatch with a session signed in to the first project, and reads flag or returnInfo
 * from the JSON reply. The static field set in setUp is read later by the export test, and
 * tearDown clears the shared-schema rows keyed by the b11 names and the user id before dropping
 * the user and both projects.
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

/** B11 project groups: /projectGroup.do oper=addProGroup|queryAllGroup|updateProGroup|addProjectGroupRelation|queryProjectByGroupId|
 *  queryProjectGroupBug|addProjectGroupPriority|queryProjectGroupPriority|queryProjectRoleGroupPriority|checkProjectGroupPermissions|
 *  saveFilter|queryProjectGroupFilterById|deleteFilter|deleteProjectGroupRelationByIdList|deleteProGroup. */
public class ProjectGroupActionTest {
    /**
     * Every row this class creates or deletes is keyed by these ids. The other test classes in
     * this package use different project and user ids.
     */
    private static final int PID = 9214, PID2 = 9726, UID = 920100;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b11");
        TestEnv.createUser(UID, "b11user", "pw", 3, PID);
        // Per-project tables live in a schema named after the project id, for example
        // testcenter_9214; every direct insert below goes into PID's schema, not PID2's.
        String db = "testcenter_" + PID;
        TestEnv.exec("INSERT INTO " + db + ".project_table (id, name, workflow) VALUES (?, 'b11', 1)", PID);
        // Bug 1 belongs to PID with alias b11bug and severity 30, so both the severity>=30 filter
        // and the severity>0 export condition select it.
        TestEnv.exec("INSERT INTO " + db + ".bug_table (id, project_id, reporter_id, handler_id, status, priority, severity, alias, summary, date_submitted, last_updated)"
                + " VALUES (1, ?, ?, ?, 10, 20, 30, 'b11bug', '登录失败', now(), now())", PID, UID, UID);
        TestEnv.createProject(PID2, "b11two");
        // The export test expects b11bug's row to show Linux in the custom-field column, so this
        // value must exist before that test runs.
        TestEnv.exec("INSERT INTO " + db + ".custom_field_value_table (bug_id, project_id, value1) VALUES (1, ?, 'Linux')", PID);
        com.lormeria.cbod.init.impl.StringUtilInitData.initLoadInfo(); // 启动时载入的用户、项目缓存 (ConfigLoad.config)
        org.rennotra.engine.Engine.getInstance().addUserDefinition(UID, "b11user", 3); // 工作流用户, 报告缺陷时进入首步
        // PID2 的缺陷经 bugM.do 报告: 先一个缺严重性被拒的报告 (已取走一个缺陷编号, 此后 bug_new_id 与 id 不同),
        // 再一个带自定义字段值的缺陷和一个不带 (customfield 为空, 无 custom_field_value_table 行) 的缺陷
        for (int p : new int[] { PID, PID2 }) // 两个项目都有此字段 (PID 的缺陷 1 的值为 Linux), field 为 PID2 的
            field = JSONObject.fromObject(TestEnv.dispatch(new CustomizeFieldsAction(), "/customizeFields", "oper=addFields", TestEnv.signedIn(p, UID, "b11user", 3),
                "name", "b11系统", "type", "1", "minLength", "0", "maxLength", "20", "expression", "", "projectId", "" + p, "defaultValue", "",
                "visibleType", "0", "role", "0").getContentAsString()).getInt("id");
        // A failing assertion in a BeforeClass method stops every test in the class, so a bug
        // report that is accepted or refused wrongly shows up here first. The second report sends
        // a JSON array of fieldId/fieldValue pairs naming PID2's field; the third sends an empty
        // customfield.
        assertFalse(report("b11refused", "", "").getBoolean("flag"));
        assertTrue(report("b11bug2", "30", "[{\"fieldId\":" + field + ",\"fieldValue\":\"Windows\"}]").getBoolean("flag"));
        assertTrue(report("b11bug3", "30", "").getBoolean("flag"));
    }

    /**
     * Id of the field created for PID2; it goes into the report payload and into the export's
     * fieldIds list.
     */
    private static int field;

    /**
     * Builds a POST to /bugM.do with the session of the user signed in to PID2, adds the kv pairs,
     * runs the bug servlet directly and parses its body as JSON. Only alias, severity and
     * customfield vary between calls.
     */
    private static JSONObject report(String alias, String severity, String customfield) throws Exception {
        org.springframework.mock.web.MockHttpServletRequest r = new org.springframework.mock.web.MockHttpServletRequest("POST", "/bugM.do");
        r.setSession(TestEnv.signedIn(PID2, UID, "b11user", 3).getSession());
        String[] kv = { "oper", "bugReport", "bug_table_alias", alias, "bug_text_table_additional_information", "", "bug_table_category", "1", "category", "c",
                "fk_case_id", "0", "bug_table_reproducibility", "10", "bug_table_severity", severity, "bug_table_priority", "20", "bug_table_deadline", "",
                "bug_table_handler_id", "" + UID, "bug_text_table_description", "d", "bug_table_summary", "s", "bugfiletableId", "", "customfield", customfield };
        // kv alternates name and value, so it steps by two and the array length must stay even.
        for (int i = 0; i < kv.length; i += 2) r.addParameter(kv[i], kv[i + 1]);
        org.springframework.mock.web.MockHttpServletResponse resp = new org.springframework.mock.web.MockHttpServletResponse();
        new com.lormeria.cbod.flex.servlet.BugManageServlet().service(r, resp);
        return JSONObject.fromObject(resp.getContentAsString());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Relation rows are matched by project id and groups by the name prefix, so groups left
        // behind by a failed test, such as b11组二 or b11过滤, are removed as well.
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_relation WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter.tc_project_group WHERE name LIKE 'b11%'");
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_priority WHERE username='b11user'");
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_filters_table WHERE user_id=?", UID);
        // Removes the user added to the engine in setUp so that its in-memory definitions do not
        // keep it after the class ends.
        org.rennotra.engine.Engine.getInstance().removeUserDefinition(UID);
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(PID2);
    }

    /**
     * Dispatches oper to a new ProjectGroupAction with a request signed in to PID with the same
     * user arguments as setUp, passes params as alternating names and values, and parses the body
     * as JSON.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new ProjectGroupAction(), "/projectGroup", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b11user", 3), params).getContentAsString());
    }

    @Test
    public void groupCollectsProjectsAndShowsTheirBugs() throws Exception {
        JSONObject r = call("addProGroup", "name", "b11组", "description", "d", "default_time", "1");
        assertTrue(r.getBoolean("flag"));
        // The new group's id is kept as a string and reused below as id, groupId and idstr.
        String gid = r.getString("id");
        assertTrue(call("updateProGroup", "id", gid, "name", "b11组二", "description", "d2", "default_time", "2").getBoolean("flag"));
        // Page 1 with pageCount 1000 makes sure the renamed group is listed even when other groups
        // exist.
        assertTrue(call("queryAllGroup", "pageIndex", "1", "pageCount", "1000").getJSONArray("returnInfo").toString().contains("b11组二"));

        assertTrue(call("addProjectGroupRelation", "groupId", gid, "idstr", "" + PID).getBoolean("flag"));
        JSONArray projects = call("queryProjectByGroupId", "groupId", gid).getJSONArray("returnInfo");
        assertEquals(1, projects.size());
        assertEquals("b11", projects.getJSONObject(0).getString("name"));
        // Deleting is refused while the group still has a project attached; after the relation is
        // removed at the end, the same call succeeds.
        assertFalse(call("deleteProGroup", "idstr", gid).getBoolean("flag"));

        // Every other filter is left empty or zero, so the result must include the bug inserted
        // directly into PID.
        r = call("queryProjectGroupBug", "pageIndex", "1", "pageCount", "10", "groupId", gid, "bugid", "0", "projectName", "", "statusId", "0",
                "priority", "0", "rqName", "", "handlerName", "", "alias", "", "createBeginTime", "", "createEndTime", "", "updateBeginTime", "", "updateEndTime", "");
        assertTrue(r.toString(), r.toString().contains("b11bug"));

        // The relation is removed by the id field of the entry returned by queryProjectByGroupId,
        // not by the group id.
        assertTrue(call("deleteProjectGroupRelationByIdList", "idstr", projects.getJSONObject(0).getString("id")).getBoolean("flag"));
        assertTrue(call("deleteProGroup", "idstr", gid).getBoolean("flag"));
    }

    @Test
    public void filterAndExcelExportCoverSeveralProjectsAtOnce() throws Exception {
        // Comma-separated ids of both projects. They are sent as projectId to the filter query and
        // as groupProjectId to the export.
        String ids = PID + "," + PID2;
        org.springframework.mock.web.MockHttpServletRequest req = TestEnv.signedIn(PID, UID, "b11user", 3);
        req.setParameter("projectId", ids);
        org.springframework.mock.web.MockFilterChain chain = new org.springframework.mock.web.MockFilterChain();
        // MockFilterChain records the request only when doFilter passes it on, so a null
        // getRequest means the filter stopped a projectId holding two ids.
        new com.lormeria.cbod.servlet.CheckSessionFilter().doFilter(req, new org.springframework.mock.web.MockHttpServletResponse(), chain);
        assertTrue("the session filter lets several projects through to the action", chain.getRequest() != null);

        // The condition is a label, a colon and an expression on b.severity. All three bugs have
        // severity 30, so each must be found.
        JSONArray found = JSONObject.fromObject(TestEnv.dispatch(new ProjectGroupAction(), "/projectGroup", "oper=queryBugByFilter", req,
                "projectId", ids, "condition", "严重性:b.severity>=30").getContentAsString()).getJSONArray("returnInfo");
        String aliases = "";
        for (int i = 0; i < found.size(); i++) aliases += found.getJSONObject(i).getString("alias") + ";";
        // startsWith requires PID's bug to come first. b11bug3 has no custom_field_value_table row
        // and must still appear.
        assertTrue("a bug without custom values is found too: " + aliases, aliases.startsWith("b11bug;") && aliases.contains("b11bug2;") && aliases.contains("b11bug3;"));

        // A fresh temporary directory serves as the web root for the export, so the last assertion
        // can require it to be empty afterwards.
        java.io.File root = java.nio.file.Files.createTempDirectory("b11web").toFile();
        // fieldIds lists the built-in name column with label 0 and PID2's custom field with label
        // 1. These become spreadsheet columns 0 and 1.
        org.springframework.mock.web.MockHttpServletResponse xls = TestEnv.dispatch(new ProjectGroupAction(), "/projectGroup", "oper=outBugExcel",
                TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "b11user", 3)), "groupProjectId", ids, "filterId", "1", "condition", "严重性:b.severity>0",
                "fieldIds", "[{\"id\":\"0\",\"name\":\"bugManagerServiceImpl.bugName\",\"label\":0},{\"id\":\"" + field + "\",\"name\":\"b11系统\",\"label\":1}]");
        // The response body is the workbook itself. Row 0 holds the headers, so column 1 of that
        // row must read the custom field's name.
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(new java.io.ByteArrayInputStream(xls.getContentAsByteArray())).getSheet(0);
        assertEquals("b11系统", sheet.getCell(1, 0).getContents());
        String rows = "";
        // Data rows start at 1 and each is joined as name=value;. A bug with no value therefore
        // reads b11bug3=;. The same field name gives PID's bug its Linux value.
        for (int r = 1; r < sheet.getRows(); r++) rows += sheet.getCell(0, r).getContents() + "=" + sheet.getCell(1, r).getContents() + ";";
        assertTrue("each bug with its own project's values: " + rows, rows.contains("b11bug=Linux;") && rows.contains("b11bug2=Windows;") && rows.contains("b11bug3=;"));
        // The export writes a temporary file under the web root and must delete it before
        // returning.
        assertEquals("the temporary file is removed", 0, root.list().length);
    }

    @Test
    public void viewRightsAreKeptPerModuleAndChecked() throws Exception {
        // With no priority row for b11user the check gives result 0. After addProjectGroupPriority
        // it must be positive.
        assertEquals(0, call("checkProjectGroupPermissions").getJSONArray("returnInfo").getJSONObject(0).getInt("result"));
        String detail = "[{\"accessLevel\":0,\"type\":1,\"userName\":\"b11user\",\"module\":1}]";
        assertTrue(call("addProjectGroupPriority", "detail", detail).getBoolean("flag"));
        // The entry added with module 1 is listed when groupId is 1, but not when it is 2.
        JSONObject r = call("queryProjectGroupPriority", "groupId", "1");
        assertTrue(r.toString(), r.getJSONArray("userArr").toString().contains("b11user"));
        assertFalse(call("queryProjectGroupPriority", "groupId", "2").getJSONArray("userArr").toString().contains("b11user"));
        assertTrue(call("queryProjectRoleGroupPriority", "groupId", "1").getBoolean("flag"));
        assertTrue(call("checkProjectGroupPermissions").getJSONArray("returnInfo").getJSONObject(0).getInt("result") > 0);
    }

    @Test
    public void filtersAreSavedListedAndDeleted() throws Exception {
        // The group is created only to own the filter; tearDown removes it by its b11 name prefix.
        String gid = call("addProGroup", "name", "b11过滤", "description", "", "default_time", "1").getString("id");
        // id 0 is sent with the new filter; the saved filter is then looked up by the group id.
        JSONObject r = call("saveFilter", "groupId", gid, "filterName", "我的", "filterCondition", "status=10", "filterStringName", "状态=新建",
                "isPublic", "0", "id", "0");
        assertTrue(r.toString(), r.getBoolean("flag"));
        JSONArray filters = call("queryProjectGroupFilterById", "groupId", gid).getJSONArray("returnInfo");
        assertEquals(1, filters.size());
        // deleteFilter takes the id from the listed entry, after which the same query must return
        // an empty list.
        assertTrue(call("deleteFilter", "id", filters.getJSONObject(0).getString("id")).getBoolean("flag"));
        assertEquals(0, call("queryProjectGroupFilterById", "groupId", gid).getJSONArray("returnInfo").size());
    }
}
