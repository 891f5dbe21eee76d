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
    private static final int PID = 9214, PID2 = 9726, UID = 920100;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b11");
        TestEnv.createUser(UID, "b11user", "pw", 3, PID);
        String db = "testcenter_" + PID;
        TestEnv.exec("INSERT INTO " + db + ".project_table (id, name, workflow) VALUES (?, 'b11', 1)", PID);
        TestEnv.exec("INSERT INTO " + db + ".bug_table (id, project_id, reporter_id, handler_id, status, priority, severity, alias, summary, date_submitted, last_updated)"
                + " VALUES (1, ?, ?, ?, 10, 20, 30, 'b11bug', '登录失败', now(), now())", PID, UID, UID);
        TestEnv.createProject(PID2, "b11two");
        TestEnv.exec("INSERT INTO testcenter_" + PID2 + ".bug_table (id, project_id, reporter_id, handler_id, status, priority, severity, alias, summary, bug_new_id, date_submitted, last_updated)"
                + " VALUES (1, ?, ?, ?, 10, 20, 30, 'b11bug2', '保存失败', 1, now(), now()), (2, ?, ?, ?, 20, 20, 30, 'b11bug3', '已修复', 2, now(), now())",
                PID2, UID, UID, PID2, UID, UID);
        TestEnv.exec("INSERT INTO " + db + ".custom_field_value_table (bug_id, project_id, value1) VALUES (1, ?, 'Linux')", PID);
        TestEnv.exec("INSERT INTO testcenter_" + PID2 + ".custom_field_value_table (bug_id, project_id, value1) VALUES (1, ?, 'Windows'), (2, ?, 'Mac')", PID2, PID2);
        com.lormeria.cbod.init.impl.StringUtilInitData.initLoadInfo(); // 启动时载入的用户、项目缓存 (ConfigLoad.config)
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_relation WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter.tc_project_group WHERE name LIKE 'b11%'");
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_priority WHERE username='b11user'");
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_filters_table WHERE user_id=?", UID);
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(PID2);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new ProjectGroupAction(), "/projectGroup", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b11user", 3), params).getContentAsString());
    }

    @Test
    public void groupCollectsProjectsAndShowsTheirBugs() throws Exception {
        JSONObject r = call("addProGroup", "name", "b11组", "description", "d", "default_time", "1");
        assertTrue(r.getBoolean("flag"));
        String gid = r.getString("id");
        assertTrue(call("updateProGroup", "id", gid, "name", "b11组二", "description", "d2", "default_time", "2").getBoolean("flag"));
        assertTrue(call("queryAllGroup", "pageIndex", "1", "pageCount", "1000").getJSONArray("returnInfo").toString().contains("b11组二"));

        assertTrue(call("addProjectGroupRelation", "groupId", gid, "idstr", "" + PID).getBoolean("flag"));
        JSONArray projects = call("queryProjectByGroupId", "groupId", gid).getJSONArray("returnInfo");
        assertEquals(1, projects.size());
        assertEquals("b11", projects.getJSONObject(0).getString("name"));
        assertFalse(call("deleteProGroup", "idstr", gid).getBoolean("flag"));

        r = call("queryProjectGroupBug", "pageIndex", "1", "pageCount", "10", "groupId", gid, "bugid", "0", "projectName", "", "statusId", "0",
                "priority", "0", "rqName", "", "handlerName", "", "alias", "", "createBeginTime", "", "createEndTime", "", "updateBeginTime", "", "updateEndTime", "");
        assertTrue(r.toString(), r.toString().contains("b11bug"));

        assertTrue(call("deleteProjectGroupRelationByIdList", "idstr", projects.getJSONObject(0).getString("id")).getBoolean("flag"));
        assertTrue(call("deleteProGroup", "idstr", gid).getBoolean("flag"));
    }

    @Test
    public void filterAndExcelExportCoverSeveralProjectsAtOnce() throws Exception {
        String ids = PID + "," + PID2;
        org.springframework.mock.web.MockHttpServletRequest req = TestEnv.signedIn(PID, UID, "b11user", 3);
        req.setParameter("projectId", ids);
        org.springframework.mock.web.MockFilterChain chain = new org.springframework.mock.web.MockFilterChain();
        new com.lormeria.cbod.servlet.CheckSessionFilter().doFilter(req, new org.springframework.mock.web.MockHttpServletResponse(), chain);
        assertTrue("the session filter lets several projects through to the action", chain.getRequest() != null);

        JSONArray found = JSONObject.fromObject(TestEnv.dispatch(new ProjectGroupAction(), "/projectGroup", "oper=queryBugByFilter", req,
                "projectId", ids, "condition", "状态:b.status=10").getContentAsString()).getJSONArray("returnInfo");
        String aliases = "";
        for (int i = 0; i < found.size(); i++) aliases += found.getJSONObject(i).getString("alias") + ";";
        assertEquals("b11bug;b11bug2;", aliases);

        java.io.File root = java.nio.file.Files.createTempDirectory("b11web").toFile();
        org.springframework.mock.web.MockHttpServletResponse xls = TestEnv.dispatch(new ProjectGroupAction(), "/projectGroup", "oper=outBugExcel",
                TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "b11user", 3)), "groupProjectId", "" + PID2, "filterId", "1", "condition", "状态:b.status>0",
                "fieldIds", "[{\"id\":\"0\",\"name\":\"bugManagerServiceImpl.bugName\",\"label\":0},{\"id\":\"7\",\"name\":\"b11系统\",\"label\":1}]");
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(new java.io.ByteArrayInputStream(xls.getContentAsByteArray())).getSheet(0);
        assertEquals("b11系统", sheet.getCell(1, 0).getContents());
        String rows = "";
        for (int r = 1; r < sheet.getRows(); r++) rows += sheet.getCell(0, r).getContents() + "=" + sheet.getCell(1, r).getContents() + ";";
        assertTrue(rows, rows.contains("b11bug2=Windows;") && rows.contains("b11bug3=Mac;"));
        assertEquals("the temporary file is removed", 0, root.list().length);
    }

    @Test
    public void viewRightsAreKeptPerModuleAndChecked() throws Exception {
        assertEquals(0, call("checkProjectGroupPermissions").getJSONArray("returnInfo").getJSONObject(0).getInt("result"));
        String detail = "[{\"accessLevel\":0,\"type\":1,\"userName\":\"b11user\",\"module\":1}]";
        assertTrue(call("addProjectGroupPriority", "detail", detail).getBoolean("flag"));
        JSONObject r = call("queryProjectGroupPriority", "groupId", "1");
        assertTrue(r.toString(), r.getJSONArray("userArr").toString().contains("b11user"));
        assertFalse(call("queryProjectGroupPriority", "groupId", "2").getJSONArray("userArr").toString().contains("b11user"));
        assertTrue(call("queryProjectRoleGroupPriority", "groupId", "1").getBoolean("flag"));
        assertTrue(call("checkProjectGroupPermissions").getJSONArray("returnInfo").getJSONObject(0).getInt("result") > 0);
    }

    @Test
    public void filtersAreSavedListedAndDeleted() throws Exception {
        String gid = call("addProGroup", "name", "b11过滤", "description", "", "default_time", "1").getString("id");
        JSONObject r = call("saveFilter", "groupId", gid, "filterName", "我的", "filterCondition", "status=10", "filterStringName", "状态=新建",
                "isPublic", "0", "id", "0");
        assertTrue(r.toString(), r.getBoolean("flag"));
        JSONArray filters = call("queryProjectGroupFilterById", "groupId", gid).getJSONArray("returnInfo");
        assertEquals(1, filters.size());
        assertTrue(call("deleteFilter", "id", filters.getJSONObject(0).getString("id")).getBoolean("flag"));
        assertEquals(0, call("queryProjectGroupFilterById", "groupId", gid).getJSONArray("returnInfo").size());
    }
}
