/*
 * Tests the role, state and workflow endpoints of the role-management action for one project and
 * one user. setUp copies every workflow file from TestEnv.WEBROOT into a new temporary web root.
 * Every request made through the call helpers points at that copy, so workflow files written by
 * the tests land there and not in the shared web root. One test saves an edited workflow as a new
 * template, another reports two bugs and then saves the template in use, and a third adds and
 * removes a role and a state.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.rennotra.engine.Engine;
import org.springframework.mock.web.MockHttpServletRequest;

import com.ixvavex.manualtest.util.UserSummary;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B13 roles, bug states and workflow design: /roleManage.do oper=queryAllRole|addRole|deleteRole|addState|deleteState|getWorkflow|getEachWorkflow|createEachWorkflow. */
public class RoleManageActionTest {
    private static final int PID = 9215, UID = 920110;
    /**
     * Temporary web root shared by all tests; setUp assigns it before any call helper uses it.
     */
    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b13");
        TestEnv.createUser(UID, "b13admin", "pw", 1, PID);
        TestEnv.exec("INSERT INTO testcenter_" + PID + ".project_table (id, name, workflow) VALUES (?, 'b13', 1)", PID);
        // tx_desc starts with b13, so tearDown's LIKE 'b13%' delete removes this row.
        TestEnv.exec("INSERT INTO testcenter.tx_pklistmemo (plname, tx_index, tx_value, tx_desc, project_id) VALUES ('user_table_access_level', 9215, 9215, 'b13base', -1)");
        com.lormeria.cbod.init.impl.StringUtilInitData.initLoadInfo(); // 启动时载入的用户缓存 (ConfigLoad.config)
        root = Files.createTempDirectory("b13web").toFile();
        // The BugWorkflow folder is created under the temporary root first, because Files.copy
        // needs the target directory to exist.
        File wf = new File(root, "WEB-INF/BugWorkflow");
        wf.mkdirs();
        for (File f : new File(TestEnv.WEBROOT, "WEB-INF/BugWorkflow").listFiles()) {
            Files.copy(f.toPath(), new File(wf, f.getName()).toPath());
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.tx_pklistmemo WHERE tx_desc LIKE 'b13%'");
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /**
     * Takes the request explicitly so a test can inspect that request's session after the call.
     */
    private static JSONObject call(MockHttpServletRequest req, String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new RoleManageAction(), "/roleManage", "oper=" + oper, req, params).getContentAsString());
    }

    /**
     * Builds a new signed-in request at the temporary root for every call, so no session state
     * carries over between calls.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        return call(TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "b13admin", 1)), oper, params);
    }

    @Test
    public void projectWorkflowIsSavedAsANewTemplateAndUsed() throws Exception {
        // project_table was seeded with workflow 1, so the project's current template has id 1.
        JSONObject wf = call("getEachWorkflow").getJSONObject("workflow");
        assertEquals(1, wf.getInt("id"));
        wf.put("name", "b13流程");
        // This request is kept so that its session summary can be checked after the save.
        MockHttpServletRequest req = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "b13admin", 1));
        // isUsed false with a renamed workflow must produce a new template whose id is above 1.
        JSONObject r = call(req, "createEachWorkflow", "workflow", wf.toString(), "role", "[{\"id\":1,\"name\":\"管理员\"}]", "isUsed", "false");
        assertTrue(r.toString(), r.getBoolean("flag"));
        int id = r.getInt("workflowId");
        assertTrue(id > 1);
        // The new template file is written only under the temporary root; the shared web root must
        // stay untouched.
        assertTrue(new File(root, "WEB-INF/BugWorkflow/BugWorkflow_" + id + ".xml").isFile());
        assertFalse(new File(TestEnv.WEBROOT, "WEB-INF/BugWorkflow/BugWorkflow_" + id + ".xml").exists());
        // The save must register the template in the engine, switch the session summary to the new
        // id, and rewrite the project's row.
        assertNotNull(Engine.getInstance().getWorkFlow().get(id));
        assertEquals(id, ((UserSummary) req.getSession().getAttribute("Summary")).getWorkflowId());
        // Reads project_table directly from the project's schema to confirm the workflow column
        // holds the new id; the connection is closed in finally.
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID, "root", "");
        try {
            ResultSet rs = c.createStatement().executeQuery("SELECT workflow FROM project_table WHERE id=" + PID);
            assertTrue(rs.next());
            assertEquals(id, rs.getInt(1));
        } finally {
            c.close();
        }
        // An empty roleIds still lists the new template by name.
        assertTrue(call("getWorkflow", "roleIds", "").getJSONArray("workflow").toString().contains("b13流程"));
    }

    @Test
    public void reportedBugsLeaveTheTemplateItsIdSoSavingItRewritesTheTemplate() throws Exception {
        // bug keeps only the id returned by the second report.
        int bug = 0;
        for (int i = 0; i < 2; i++) {
            MockHttpServletRequest r = new MockHttpServletRequest("POST", "/bugM.do");
            r.setSession(TestEnv.signedIn(PID, UID, "b13admin", 1).getSession());
            String[] kv = { "oper", "bugReport", "bug_table_alias", "b13bug", "bug_text_table_additional_information", "", "bug_table_category", "1",
                    "category", "c", "fk_case_id", "0", "bug_table_reproducibility", "10", "bug_table_severity", "50", "bug_table_priority", "30",
                    "bug_table_deadline", "", "bug_table_handler_id", "" + UID, "bug_text_table_description", "d", "bug_table_summary", "s",
                    "bugfiletableId", "", "customfield", "" };
            for (int k = 0; k < kv.length; k += 2) r.addParameter(kv[k], kv[k + 1]);
            org.springframework.mock.web.MockHttpServletResponse res = new org.springframework.mock.web.MockHttpServletResponse();
            new com.lormeria.cbod.flex.servlet.BugManageServlet().service(r, res);
            // The servlet reply carries the new bug's id under bugId.
            bug = JSONObject.fromObject(res.getContentAsString()).getInt("bugId");
        }
        // Two reports leave the last bug id above 1, so a file named after it would be
        // distinguishable from template 1.
        assertTrue(bug > 1);
        JSONObject wf = call("getEachWorkflow").getJSONObject("workflow");
        assertEquals(1, wf.getInt("id"));
        // isUsed true saves template 1 in place: the reply keeps id 1 and no file named after the
        // bug id appears.
        JSONObject r = call("createEachWorkflow", "workflow", wf.toString(), "role", "[{\"id\":1,\"name\":\"管理员\"}]", "isUsed", "true");
        assertEquals(1, r.getInt("workflowId"));
        assertFalse(new File(root, "WEB-INF/BugWorkflow/BugWorkflow_" + bug + ".xml").exists());
    }

    @Test
    public void rolesAndStatesAreAddedListedAndDeleted() throws Exception {
        JSONObject r = call("addRole", "roleName", "b13评审", "roleDesc", "d");
        assertTrue(r.toString(), r.getBoolean("flag"));
        String roleId = r.getString("roleId");
        // A second role with the same name is refused with errorInfo role_exist.
        assertEquals("role_exist", call("addRole", "roleName", "b13评审", "roleDesc", "d").getString("errorInfo"));
        r = call("addState", "name", "b13挂起");
        assertTrue(r.getBoolean("flag"));
        String stateId = r.getString("stateId");
        r = call("queryAllRole");
        assertTrue(r.getJSONArray("roleList").toString().contains("b13评审"));
        assertTrue(r.getJSONArray("stateList").toString().contains("b13挂起"));
        // Role 1 cannot be deleted because a project still uses it; the new role and state delete
        // normally.
        assertEquals("role_used_by_project", call("deleteRole", "roleId", "1").getString("errorInfo"));
        assertTrue(call("deleteRole", "roleId", roleId).getBoolean("flag"));
        assertTrue(call("deleteState", "stateId", stateId).getBoolean("flag"));
        // After both deletes, neither name appears anywhere in the listing.
        r = call("queryAllRole");
        assertFalse(r.toString().contains("b13评审") || r.toString().contains("b13挂起"));
    }
}
