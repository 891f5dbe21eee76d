package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.lormeria.cbod.servlet.SessionConfigListener;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B7 project administration: /project.do oper=addProjectNew|addProject|loadProjectByCondition|updateProjectNew|deleteProject,
 *  members (addUsers, queryUserOfProject, updateUserRight, isBookMail, deleteUsers, queryUserByUserName),
 *  categories (addCategory, queryAllCategory, deleteCategory), workflow binding (addWorkflowToProject, getWorkflowProject, addOtherProjectWorkflow),
 *  locks (upLockManage), pick lists (loadProject_state, loadRole). */
public class ProjectActionTest {
    private static final int PID = 9206, ADMIN = 920060, U1 = 920061, U2 = 920062;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        SessionConfigListener.realPath = new File(TestEnv.WEBROOT).getAbsolutePath();
        TestEnv.createProject(PID, "b7base");
        TestEnv.createUser(ADMIN, "b7admin", "pw", 1, PID);
        TestEnv.createUser(U1, "b7userone", "pw", 3, null);
        TestEnv.createUser(U2, "b7usertwo", "pw", 3, null);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        for (String id : ids("SELECT id FROM project_table WHERE name LIKE 'b7new%'")) {
            TestEnv.dropProject(Integer.parseInt(id));
        }
        TestEnv.dropUser(U1);
        TestEnv.dropUser(U2);
        TestEnv.dropUser(ADMIN);
        TestEnv.dropProject(PID);
    }

    private static java.util.List<String> ids(String sql) throws Exception {
        java.util.List<String> r = new java.util.ArrayList<String>();
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter", "root", "");
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            while (rs.next()) {
                r.add(rs.getString(1));
            }
        } finally {
            c.close();
        }
        return r;
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        MockHttpServletRequest req = TestEnv.atWebRoot(new File(TestEnv.WEBROOT), TestEnv.signedIn(PID, ADMIN, "b7admin", 1));
        ProjectAction action = new ProjectAction();
        final ServletContext ctx = req.getSession().getServletContext();
        action.setServlet(new ActionServlet() {
            @Override
            public ServletContext getServletContext() {
                return ctx;
            }
        });
        return JSONObject.fromObject(TestEnv.dispatch(action, "/project", "oper=" + oper, req, params).getContentAsString());
    }

    private static String[] project(String name, String code) {
        return new String[] {"name", name, "status", "10", "enable", "1", "proCode", code, "proInfo", "信息", "proType", "1",
            "parentSystem", "0", "pm", "pm", "pmPhome", "1", "testType", "1", "planBeginTime", "2026-01-01", "planEndTime", "2026-12-31",
            "resouce", "r", "testManager", "tm", "tmPnone", "2", "beginTime", "2026-01-02", "endTime", "2026-12-30", "scope", "1",
            "number", "5", "reqCode", "REQ", "remark", "备注", "attribute", "[]"};
    }

    @Test
    public void addFindUpdateAndDeleteAProjectWithItsSchema() throws Exception {
        JSONObject r = call("addProjectNew", project("b7new", "B7CODE"));
        assertTrue(r.toString(), r.getBoolean("flag"));
        int id = r.getInt("id");
        assertEquals(1, ids("SELECT count(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA='testcenter_" + id + "' AND TABLE_NAME='bug_table'").size());
        assertEquals("b7new", ids("SELECT name FROM testcenter_" + id + ".project_table").get(0));
        // the new project's lock row, switched on by upLockManage
        String lock = ids("SELECT id FROM testcenter_" + id + ".lock_manage WHERE project_id=" + id + " AND module_id=2 AND isEnableLock=0").get(0);
        assertTrue(call("upLockManage", "projectId", "" + id, "lockMangeObj", "{\"lockManageArr\":[{\"id\":" + lock + ",\"isEnableLock\":1}]}").getBoolean("flag"));
        assertEquals("1", ids("SELECT isEnableLock FROM testcenter_" + id + ".lock_manage WHERE id=" + lock).get(0));

        r = call("loadProjectByCondition", "pageIndex", "1", "pageCount", "10", "name", "b7new", "code", "");
        assertTrue(r.toString().contains("B7CODE"));

        String[] p = project("b7new2", "B7CODE");
        String[] upd = java.util.Arrays.copyOf(p, p.length + 2);
        upd[p.length] = "id";
        upd[p.length + 1] = "" + id;
        assertTrue(call("updateProjectNew", upd).getBoolean("flag"));
        assertEquals("b7new2", ids("SELECT name FROM project_table WHERE id=" + id).get(0));

        r = call("addProjectNew", project("b7new3", "B7CODE"));
        assertFalse(r.getBoolean("flag"));
        r = call("addProjectNew", project("b7new2", "B7OTHER"));
        assertEquals("project_name_exist", r.getString("errorInfo"));

        assertTrue(call("deleteProject", "ids", "" + id).getBoolean("flag"));
        assertEquals("0", ids("SELECT count(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME='testcenter_" + id + "'").get(0));
        assertEquals("0", ids("SELECT count(*) FROM project_table WHERE id=" + id).get(0));
    }

    @Test
    public void plainAddProjectTakesTheSchemaFromTheWebRoot() throws Exception {
        JSONObject r = call("addProject", "projectName", "b7newplain", "status", "10", "enable", "1", "description", "d");
        assertTrue(r.toString(), r.getBoolean("flag"));
        assertEquals("1", ids("SELECT count(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA='testcenter_" + r.getInt("id")
                + "' AND TABLE_NAME='bug_table'").get(0));
        assertEquals("1", ids("SELECT count(*) FROM testcenter_" + r.getInt("id") + ".lock_manage").get(0));
    }

    @Test
    public void projectStatesAndRolesArePicked() throws Exception {
        JSONArray states = call("loadProject_state").getJSONArray("proState");
        assertEquals(10, states.getJSONObject(0).getInt("tx_index"));
        JSONArray roles = call("loadRole", "projectId", "" + PID).getJSONArray("roleList");
        assertTrue(roles.toString(), roles.toString().contains("\"id\":\"5\",\"label\":\"项目经理\""));
        assertFalse("the administrator is no project role", roles.toString().contains("\"id\":\"7\""));
    }

    @Test
    public void membersAreAddedRightedMailedFoundAndRemoved() throws Exception {
        String users = "[{\"id\":" + U1 + "},{\"id\":" + U2 + "}]";
        assertTrue(call("addUsers", "projectId", "" + PID, "userIds", users, "role", "3", "fun_groups", "[]").getBoolean("flag"));
        JSONObject r = call("queryUserOfProject", "projectId", "" + PID);
        assertTrue(r.getJSONArray("existUser").toString().contains("b7userone"));
        assertFalse(r.getJSONArray("notExistUser").toString().contains("b7userone"));

        assertTrue(call("updateUserRight", "projectId", "" + PID, "userIds", "[{\"id\":" + U1 + "}]", "role", "2", "fun_groups", "[]").getBoolean("flag"));
        assertTrue(call("isBookMail", "projectId", "" + PID, "userIds", "[{\"id\":" + U1 + "}]", "value", "1").getBoolean("flag"));
        assertEquals("2 1", ids("SELECT concat(access_level,' ',is_book_mail) FROM project_user_list_table WHERE project_id=" + PID + " AND user_id=" + U1).get(0));

        assertTrue(call("deleteUsers", "projectId", "" + PID, "userIds", "[{\"id\":" + U2 + "}]").getBoolean("flag"));
        r = call("queryUserByUserName", "userName", "b7user");
        JSONArray found = r.getJSONArray("notExistUser");
        assertEquals(1, found.size());
        assertEquals("b7usertwo", found.getJSONObject(0).getString("userName"));
        assertEquals("1", ids("SELECT workflow FROM project_table WHERE id=" + PID).get(0));
    }

    @Test
    public void categoriesNestAndAParentWithChildrenStays() throws Exception {
        JSONObject top = call("addCategory", "projectId", "" + PID, "parentId", "0", "name", "界面");
        assertTrue(top.getBoolean("flag"));
        JSONObject child = call("addCategory", "projectId", "" + PID, "parentId", "" + top.getInt("id"), "name", "按钮");
        assertEquals("category_allready_exist", call("addCategory", "projectId", "" + PID, "parentId", "0", "name", "界面").getString("errorInfo"));
        JSONObject r = call("queryAllCategory", "projectId", "" + PID, "parentId", "" + top.getInt("id"));
        assertTrue(r.toString(), r.getJSONArray("category").toString().contains("按钮"));
        assertEquals("category_used", call("deleteCategory", "projectId", "" + PID, "id", "" + top.getInt("id")).getString("errorInfo"));
        assertTrue(call("deleteCategory", "projectId", "" + PID, "id", "" + child.getInt("id")).getBoolean("flag"));
        assertTrue(call("deleteCategory", "projectId", "" + PID, "id", "" + top.getInt("id")).getBoolean("flag"));
    }

    @Test
    public void workflowIsBoundToProjects() throws Exception {
        assertTrue(call("addWorkflowToProject", "workflowId", "3", "ids", "[{\"id\":" + PID + "}]").getBoolean("flag"));
        JSONObject r = call("getWorkflowProject", "workflowId", "3");
        assertTrue(r.getJSONArray("related").toString().contains("b7base"));
        assertFalse(r.getJSONArray("notRelated").toString().contains("b7base"));
        assertTrue(call("addOtherProjectWorkflow", "workflowId", "1").getBoolean("flag"));
        assertEquals("1", ids("SELECT workflow FROM project_table WHERE id=" + PID).get(0));
    }
}
