/*
 * Drives the test-center pages end to end after a legacy sign-in: TestEnv.dwr posts DWR calls
 * through the configured creators, and TestEnv.dispatch runs the page actions, both on the same
 * signed-in request and session. Assertions read rows straight from MySQL through one(). Rows sit
 * either in the project schema testcenter_9341 or in the central testcenter tables keyed by
 * project_id, and cleanCentral empties the central ones before and after the class. Many steps act
 * on what an earlier call chose into the session (getTree, setId, setReqid, setSetTable,
 * setSetData), so the order of calls inside each test matters.
 */
package com.ixvavex.testcenter.dwr;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.action.TcSceneAction;
import com.ixvavex.testcenter.action.TcSetAction;
import com.ixvavex.testcenter.action.TcUserAction;
import com.ixvavex.testcenter.util.TCControl;

import testsupport.TestEnv;

/** D14: the test-center pages' DWR creators (dwr.xml through the DWRServlet) and their actions, after the legacy sign-in. */
public class TestCenterPagesTest {
    /**
     * The SQL in the tests hard-codes 9341 in schema names and project_id values, so PID must stay
     * equal to it.
     */
    static final int PID = 9341, UID = 934001;
    /**
     * The request from the legacy sign-in, passed to every dwr and dispatch call; session is its
     * session, read directly to check what the setters stored.
     */
    static MockHttpServletRequest signed;
    static HttpSession session;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9341");
        TestEnv.createUser(UID, "u934001", "pw", 90, PID);
        // One right per page the tests drive: roles, cases, sets, requirements, components and
        // plans.
        TestEnv.grantAll(PID, UID, "handtest", "ispr", "rolecontrol", "casecontrol", "setcontrol", "reqcontrol", "comcontrol", "plancontrol");
        signed = TestEnv.legacySignIn(PID, UID, "u934001", 90);
        session = signed.getSession();
        // the container starts the filter with the web root (requirement deletes remove scene files under it)
        new com.lormeria.cbod.servlet.WorkflowRecoverFilter().init(new org.springframework.mock.web.MockFilterConfig(signed.getServletContext()));
        // Cleaning before the tests as well removes rows an earlier aborted run left, which would
        // otherwise trigger the "exist" refusals.
        cleanCentral();
    }

    /** The case, set and plan pages keep their cases, groups and plans in the shared tables, keyed by project. */
    static void cleanCentral() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.allcase WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter.allset WHERE project_id=?", PID);
        // project_id is bound as a String here, matching the quoted '9341' the plan queries
        // compare against.
        TestEnv.exec("DELETE FROM testcenter.testplan WHERE project_id=?", String.valueOf(PID));
        // The set and plan child tables (dependencies and io) are keyed by project too.
        for (String t : new String[] { "allset_set", "allset_set_dep", "allset_set_io", "plan_set", "plan_set_dep", "plan_set_io" })
            TestEnv.exec("DELETE FROM testcenter." + t + " WHERE project_id = ?", PID);
        TestEnv.exec("DELETE FROM testcenter.tc_scene_review WHERE project_id=?", PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Central rows go first, while the project still exists.
        cleanCentral();
        // the pooled Hibernate connections hold metadata locks on the project schema until closed
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        // These tables are only emptied at the end, after the project is dropped;
        // componentsPutIntoACaseOnTheCasePage writes allcase_set and allcase_set_dep rows.
        for (String t : new String[] { "allcase_set", "allcase_set_dep", "allcase_set_io", "tc_depends_refresh" })
            TestEnv.exec("DELETE FROM testcenter." + t + " WHERE project_id = ?", PID);
    }

    /**
     * Runs one query on a new connection with no default schema, so every table name must carry
     * its schema, and returns the first column of the first row as a string, or null when no row
     * matches; counts therefore come back as "0", "1" and so on.
     */
    static String one(String sql, Object... params) throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false&characterEncoding=UTF-8", "root", "");
        try {
            java.sql.PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                // Parameters bind 1-based, in the order given.
                ps.setObject(i + 1, params[i]);
            }
            java.sql.ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            // Closed in finally, so a failing query still releases the connection.
            c.close();
        }
    }

    /** The role page: add a role, choose it in the tree, rename it, and the action shows the chosen role (session RoleUserBean). */
    @Test
    public void roleAddedChosenRenamedAndShown() throws Exception {
        // The role is added with a name and four more values, which the tree key below repeats.
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "addRole", "tester", "in", "out", "t_in", "t_out").contains("\"success\""));
        // "*" lists the roles at the root of the tree.
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "getTree", "*").contains("s0.text=\"tester\""));
        // This choice joins the role's fields with ';' in the order first, second, fourth, third
        // and fifth addRole argument; updateRole and queryRoleInfo then act on the chosen role.
        TestEnv.dwr(signed, "TcUserDwr", "getTree", "tester;in;t_in;out;t_out");
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "updateRole", "tester2", "in2", "out", "t_in", "t_out").contains("\"success\""));
        // The second updateRole argument ends up in the loginname column.
        assertEquals("in2", one("SELECT loginname FROM testcenter_9341.role WHERE name='tester2' AND project_id='9341'"));
        // queryRoleInfo takes no role id and answers from the role chosen in the session.
        String reply = TestEnv.dispatch(new TcUserAction(), "/testcenterTcUser", "method=queryRoleInfo", signed).getContentAsString();
        assertTrue(reply, reply.contains("\"d_rolename\":\"tester2\"") && reply.contains("\"d_entercaseName\":\"in2\""));
        // a taken name is refused
        TestEnv.dwr(signed, "TcUserDwr", "addRole", "other", "", "", "", "");
        // Renaming the chosen role to the taken name "other" is refused, and the next check shows
        // the row is left as it was.
        assertFalse(TestEnv.dwr(signed, "TcUserDwr", "updateRole", "other", "", "", "", "").contains("success"));
        assertEquals("in2", one("SELECT loginname FROM testcenter_9341.role WHERE name='tester2'"));
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "removeRole", "other").contains("\"success\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.role WHERE name='other'"));
    }

    /** The role page's users: add one to the chosen role (arguments copied from its sets), rename it, set its data, remove it; a name taken in the role is refused. */
    @Test
    public void roleUserAddedRenamedGivenDataAndRemoved() throws Exception {
        // Rows in two sets, named as the role's second and third fields below, so that adding a
        // user copies one argument from each: type 0 host=1 in set_in and port=2 in set_out.
        TestEnv.exec("INSERT INTO testcenter_9341.allcase_set_io (project_id, type, name, value, set_name) VALUES (9341, 0, 'host', '1', 'set_in'), (9341, 0, 'port', '2', 'set_out')");
        TestEnv.dwr(signed, "TcUserDwr", "addRole", "admin", "in", "out", "set_in", "set_out");
        // The tree key has a sixth part, "0", after the role's fields.
        TestEnv.dwr(signed, "TcUserDwr", "getTree", "admin;in;set_in;out;set_out;0");
        // addUser copies the role's arguments to the new user, so host arrives with argvalue 1 and
        // argtype 0.
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "addUser", "alice").contains("\"success\""));
        assertEquals("1", one("SELECT argvalue FROM testcenter_9341.roleuser WHERE rolename='admin' AND username='alice' AND argtype=0 AND argname='host'"));
        // The same user name twice in one role is refused.
        assertFalse(TestEnv.dwr(signed, "TcUserDwr", "addUser", "alice").contains("\"success\""));
        // The current user is named as role;user and is the one that updateUserName renames.
        TestEnv.dwr(signed, "TcUserDwr", "setCurrentUser", "admin;alice");
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "updateUserName", "bob").contains("\"success\""));
        // After the rename, the user to update is chosen by its new name.
        TestEnv.dwr(signed, "TcUserDwr", "setUpdateUser", "bob");
        // Each array element is "name;value" with ';' URL-encoded as %3B, so "host%3B9" sets host
        // to 9; the first array holds argtype 0 and the second argtype 1, and the role name comes
        // last.
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "updateUserData", "array:[string:host%3B9]", "array:[string:port%3B3]", "admin").contains("\"success\""));
        assertEquals("9", one("SELECT argvalue FROM testcenter_9341.roleuser WHERE rolename='admin' AND username='bob' AND argtype=0 AND argname='host'"));
        assertEquals("3", one("SELECT argvalue FROM testcenter_9341.roleuser WHERE rolename='admin' AND username='bob' AND argtype=1 AND argname='port'"));
        // Removal also takes role;user and leaves no row for the role.
        assertTrue(TestEnv.dwr(signed, "TcUserDwr", "removeUser", "admin;bob").contains("\"success\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.roleuser WHERE rolename='admin'"));
    }

    /** The case and set pages choose a case or set through the services dwr.xml exposes; only their session setters are callable. */
    @Test
    public void caseAndSetChoicesReachTheSession() throws Exception {
        // Each setter stores its argument under a session attribute, checked below.
        TestEnv.dwr(signed, "CaseServiceExtend", "setId", "case_7");
        TestEnv.dwr(signed, "CaseServiceExtend", "setGroupName", "g1");
        TestEnv.dwr(signed, "TcSetServiceImpl", "setId", "set_3");
        assertEquals("case_7", session.getAttribute("id_case"));
        assertEquals("g1", session.getAttribute("groupName_case"));
        assertEquals("set_3", session.getAttribute("id_set"));
        // setId on the set service also keeps a SetBean in the session holding the same id.
        assertEquals("set_3", ((SetBean) session.getAttribute("SetBean")).getId());
        // DWR refuses getId on this creator with its access-denied reply, so only the setters can
        // be reached.
        assertTrue(TestEnv.dwr(signed, "TcSetServiceImpl", "getId").contains("Method access is denied"));
    }

    /** The set page's module switches come from the shipped control file (start-up loads it behind the licence check). */
    @Test
    public void moduleSwitchesFromTheShippedControlFile() throws Exception {
        // The control file is loaded here directly, since the start-up path that loads it does not
        // run in this test.
        TCControl.getInstance().getControl3(TestEnv.WEBROOT + "/WEB-INF/testcenterConfig/tc_control.xml");
        // Passing flag=2 makes the action list the four modules, each with show "1".
        String reply = TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=getSecMudleControl", signed, "flag", "2").getContentAsString();
        assertEquals("{\"info\":[{\"name\":\"depend\",\"show\":\"1\"},{\"name\":\"io\",\"show\":\"1\"},{\"name\":\"data\",\"show\":\"1\"},{\"name\":\"run\",\"show\":\"1\"}]}", reply);
        assertEquals("no flag, no module", "{}", TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=getSecMudleControl", signed).getContentAsString());
    }

    /** The case page puts components into a case (legacy addDependCase, central schema): the rows hold each value in its own column; a taken name is refused; the case's data grid loads. */
    @Test
    public void componentsPutIntoACaseOnTheCasePage() throws Exception {
        // Name/value request parameters; the same array is sent again below to trigger the "exist"
        // refusal.
        String[] login = { "id", "c9341", "fk_com_id", "5", "clazz", "login", "business", "login_0", "scriptName", "login", "dependRole", "",
                "dependCase", "", "descp", "first", "testProcess", "", "releaseCase", "", "oldComName", "" };
        com.ixvavex.testcenter.action.TcCaseAction action = new com.ixvavex.testcenter.action.TcCaseAction();
        assertTrue(TestEnv.dispatch(action, "/testcenterTcCase", "method=addDependCase", signed, login).getContentAsString().contains("\"success\""));
        // The second component depends on login_0 and takes its own business name pay_0.
        assertTrue(TestEnv.dispatch(action, "/testcenterTcCase", "method=addDependCase", signed, "id", "c9341", "fk_com_id", "6", "clazz", "pay",
                "business", "pay_0", "scriptName", "pay", "dependRole", "", "dependCase", "login_0", "descp", "second", "testProcess", "", "releaseCase", "",
                "oldComName", "").getContentAsString().contains("\"success\""));
        // The columns joined by '|' give clazz login, type 2, set c9341, wl_action 1, description,
        // state 0 and component 5; the second component gets wl_action 2.
        assertEquals("login|2|c9341|1|first|0|5", one("SELECT concat_ws('|', case_clazz, case_type, set_name, wl_action, description, case_state, fk_com_id)"
                + " FROM testcenter.allcase_set WHERE project_id = 9341 AND case_name = 'login_0'"));
        assertEquals("2|second|6", one("SELECT concat_ws('|', wl_action, description, fk_com_id) FROM testcenter.allcase_set WHERE project_id = 9341 AND case_name = 'pay_0'"));
        // The dependency is stored as its own row in the dep table and not in allcase_set.
        assertEquals("login_0", one("SELECT depend FROM testcenter.allcase_set_dep WHERE project_id = 9341 AND case_name = 'pay_0' AND set_name = 'c9341'"));
        // Sending the login component again under the same name answers "exist".
        assertTrue(TestEnv.dispatch(action, "/testcenterTcCase", "method=addDependCase", signed, login).getContentAsString().contains("\"exist\""));
        String all = TestEnv.dispatch(action, "/testcenterTcCase", "method=queryCaseAllData", signed, "id", "c9341").getContentAsString();
        // The data grid reply starts with its objList array.
        assertTrue("the case's data grid loads, not the request answered back: " + all, all.startsWith("{\"objList\""));
    }

    /** D14f: a case added on the case page (TcCaseDwr, central schema) is found by the table name the page gave it. */
    @Test
    public void caseFoundByItsTableName() throws Exception {
        // The reply carries the generated table name, such as "Set" followed by digits, which the
        // regex captures.
        String added = TestEnv.dwr(signed, "TcCaseDwr", "addTestCase", "0", "", "card refused");
        java.util.regex.Matcher table = java.util.regex.Pattern.compile("\"(Set\\d+)\"").matcher(added);
        assertTrue(added, table.find());
        // type=1 looks the case up by that table name and not by its display name.
        String reply = TestEnv.dispatch(new com.ixvavex.testcenter.action.TcCaseAction(), "/testcenterTcCase", "method=queryCaseInfoByCaseName", signed, "caseId", table.group(1), "type", "1").getContentAsString();
        assertTrue(reply, reply.contains("\"caseName\":\"card refused\""));
    }

    /** The attachment name of a requirement: null when it has none (it used to throw every time). */
    @Test
    public void attachmentNameOfARequirement() throws Exception {
        // The requirement is inserted directly, with only the columns getfileName reads.
        TestEnv.exec("INSERT INTO testcenter_9341.requirement (rqid, project_id, filename) VALUES (77, 9341, 'spec.doc')");
        assertTrue(TestEnv.dwr(signed, "TcRequirementDwr", "getfileName", "77").contains("\"spec.doc\""));
        // No requirement 78 exists, so the reply script passes null to the callback.
        assertTrue(TestEnv.dwr(signed, "TcRequirementDwr", "getfileName", "78").contains(",null);"));
    }

    /** The scene page (/tcScene): scenes of a requirement added, listed and deleted with their steps, in the project schema; a name taken under the requirement is refused. */
    @Test
    public void scenesAddedListedAndDeleted() throws Exception {
        // Requirement 41 is inserted directly as a top-level node (parent 0) for the scenes.
        TestEnv.exec("INSERT INTO testcenter_9341.requirement (rqid, project_id, name, tier, level, parent_id) VALUES (41, 9341, 'pay', '001', 0, 0)");
        // Reused for the duplicate add, which is refused because the name is taken under the same
        // requirement.
        String[] card = { "reqId", "41", "sceneName", "card", "sceneRBT", "1", "sceneMaster", "", "sceneCom", "1", "sceneDesc", "d", "fileName", "", "filePath", "" };
        assertEquals("{\"info\":\"success\"}", TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=addScene", signed, card).getContentAsString());
        assertEquals("{\"info\":\"exist\"}", TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=addScene", signed, card).getContentAsString());
        String list = TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=queryScene", signed, "reqId", "41").getContentAsString();
        assertTrue(list, list.contains("\"sceneName\":\"card\""));
        // The generated scene id drives all the scene calls that follow.
        String sceneId = one("SELECT pk_id FROM testcenter_9341.tc_req_scene WHERE fk_req_id=41 AND scene_name='card'");
        // detail is a JSON array of steps; one step gives one manualscene row.
        TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=addManualScene", signed, "fk_scene_id", sceneId, "precondition", "",
                "detail", "[{\"step\":\"pay\",\"expectedResult\":\"paid\",\"description\":\"\"}]");
        assertEquals("1", one("SELECT count(*) FROM testcenter_9341.manualscene WHERE fk_scene_id=" + sceneId));
        // a component of the project in the scene: its data fields are the scene's data columns
        TestEnv.exec("INSERT INTO testcenter_9341.component (pk_id, project_id, groupname, modulename, level) VALUES (61, 9341, 'web', 'Swipe', 1)");
        TestEnv.exec("INSERT INTO testcenter_9341.tc_constraints_rule (pk_id, project_id, fk_com_id, target_field, paramvalue) VALUES (62, 9341, 61, 'cardNo', '')");
        // addDependCom puts component 61 into the scene, so its rule's field becomes a data
        // column.
        TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=addDependCom", signed, "fk_scene_id", sceneId, "case_name", "swipe", "fk_com_id", "61",
                "case_role", "", "description", "", "dependCase", "", "old_com_name", "", "scriptName", "", "pk_id", "");
        String cols = TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=loadColumns", signed, "fk_scene_id", sceneId).getContentAsString();
        // One field gives a column length of 1.
        assertTrue(cols, cols.contains("cardNo") && cols.contains("\"columnlen\":1"));
        // the scene goes to review by the chosen users
        assertTrue(TestEnv.dwr(signed, "TcSceneDwr", "addUserToAuditing", UID + "~", sceneId).contains("\"success\""));
        assertEquals(String.valueOf(UID), one("SELECT reviewer FROM testcenter.tc_scene_review WHERE project_id=9341 AND fk_scene_id=" + sceneId));
        assertEquals("1", one("SELECT auditing_state FROM testcenter_9341.tc_req_scene WHERE pk_id=" + sceneId));

        // Deleting the scene also removes its manual steps, checked by the last count.
        assertEquals("{\"info\":\"success\"}", TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=deleteScene", signed, "reqId", "41",
                "sceneId", sceneId, "targetSource", "").getContentAsString());
        assertEquals("{\"objList\":[]}", TestEnv.dispatch(new TcSceneAction(), "/tcScene", "method=queryScene", signed, "reqId", "41").getContentAsString());
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.manualscene WHERE fk_scene_id=" + sceneId));
    }

    /** The id that addBroReq answers (["success","<id>"]). */
    static String added(String reply) {
        // Matches ["success","<digits>"] and returns the digits; the assertion fails with the
        // whole reply when no match is found.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[\"success\",\"(\\d+)\"\\]").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    /** Requirements: a name edit keeps the other fields, the full edit stores them all (a taken name is refused), and a delete takes the children and scenes with it. */
    @Test
    public void requirementEditedAndDeletedWithItsChildrenAndScenes() throws Exception {
        // The third addBroReq argument is the parent id ("0" for a top node), and the fifth and
        // sixth become priority and theme.
        String login = added(TestEnv.dwr(signed, "TcRequirementDwr", "addBroReq", "login", "0", "0", "d1", "1", "t1"));
        String logout = added(TestEnv.dwr(signed, "TcRequirementDwr", "addBroReq", "logout", "0", "0", "d2", "0", "t2"));
        // The child's parent is the first requirement, so deleting that one must also take the
        // child.
        String child = added(TestEnv.dwr(signed, "TcRequirementDwr", "addBroReq", "wrong password", "0", login, "d3", "0", "t3"));
        // Scene 91 under the first requirement checks that the delete also takes its scenes.
        TestEnv.exec("INSERT INTO testcenter_9341.tc_req_scene (pk_id, project_id, fk_req_id, scene_name) VALUES (91, 9341, ?, 'card')", login);
        // setReqid chooses the requirement that updateInfo and deleteReq act on.
        TestEnv.dwr(signed, "TcRequirementDwr", "setReqid", login);
        // Only the name changes, so priority 1 and theme t1 stay as added.
        TestEnv.dwr(signed, "TcRequirementDwr", "updateReqInfo", login, "sign in", "0");
        assertEquals("sign in/1/t1", one("SELECT concat(name,'/',priority,'/',theme) FROM testcenter_9341.requirement WHERE rqid=?", login));
        TestEnv.dwr(signed, "TcRequirementDwr", "setReqid", logout);
        // With the second requirement chosen, taking the name "sign in" is refused.
        String taken = TestEnv.dwr(signed, "TcRequirementDwr", "updateInfo", "array:[string:sign%20in,string:%E4%BD%8E,string:%E6%80%A7%E8%83%BD%E9%9C%80%E6%B1%82,string:x,string:d,string:x,string:t,string:0]");
        assertTrue(taken, taken.contains("\\u8BE5\\u9700\\u6C42\\u5DF2\\u5B58\\u5728"));
        // name, priority 低, type 性能需求, review, description, cover 已覆盖, theme, RBT
        assertTrue(TestEnv.dwr(signed, "TcRequirementDwr", "updateInfo", "array:[string:sign%20out,string:%E4%BD%8E,string:%E6%80%A7%E8%83%BD%E9%9C%80%E6%B1%82,"
                + "string:x,string:new,string:%E5%B7%B2%E8%A6%86%E7%9B%96,string:th,string:2]").contains("\"success\""));
        // Traced from the assertion, the priority, type and cover texts are stored as 2, 1 and 1,
        // and the last array value 2 goes to req_RBT.
        assertEquals("sign out/2/1/1/new/th/2", one("SELECT concat_ws('/',name,priority,type,covered,description,theme,req_RBT) FROM testcenter_9341.requirement WHERE rqid=?", logout));
        TestEnv.dwr(signed, "TcRequirementDwr", "setReqid", login);
        assertTrue(TestEnv.dwr(signed, "TcRequirementDwr", "deleteReq", login).contains("\"success\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.requirement WHERE rqid IN (?,?)", login, child));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.tc_req_scene WHERE pk_id=91"));
        // The unrelated requirement is still there after the delete.
        assertEquals("1", one("SELECT count(*) FROM testcenter_9341.requirement WHERE rqid=?", logout));
    }

    /** Components: groups and components go to the project's schema and show in its tree and info; a taken group or component name is refused; a component is deleted by name with the one inheriting it. */
    @Test
    public void componentGroupsAndComponentsInTheProjectTree() throws Exception {
        // This reply reports success as "true"; the second store of the same group does not.
        assertTrue(TestEnv.dwr(signed, "TcComDwr", "storeComponentGroup", "web").contains("\"true\""));
        assertFalse(TestEnv.dwr(signed, "TcComDwr", "storeComponentGroup", "web").contains("\"true\""));
        assertTrue(TestEnv.dwr(signed, "TcComDwr", "getTree", "").contains("text=\"web\""));
        // Choosing the group makes storeComponent put the new component into it.
        TestEnv.dwr(signed, "TcComDwr", "getTree", "web");
        String login = "array:[string:1,string:Login,string:1.0,string:signs%20in,string:1,string:,string:,string:]";
        // The component's fields arrive as one string array, followed by an empty second array.
        assertTrue(TestEnv.dwr(signed, "TcComDwr", "storeComponent", login, "array:[]").contains("\"true\""));
        assertFalse(TestEnv.dwr(signed, "TcComDwr", "storeComponent", login, "array:[]").contains("\"true\""));
        assertTrue(TestEnv.dwr(signed, "TcComDwr", "getTree", "web").contains("text=\"Login\""));
        // The group is itself a component row, so the group and Login make 2 rows with groupname
        // web.
        assertEquals("2", one("SELECT count(*) FROM testcenter_9341.component WHERE groupname='web'"));
        // Nothing goes to the central component table for this project.
        assertEquals("0", one("SELECT count(*) FROM testcenter.component WHERE project_id=9341"));
        String loginId = one("SELECT pk_id FROM testcenter_9341.component WHERE modulename='Login'");
        String info = TestEnv.dwr(signed, "TcComDwr", "getComponentInfo", loginId);
        assertTrue(info, info.contains("\"Login\"") && info.contains("\"signs in\""));
        // LoginSso inherits Login through extend_com_id.
        TestEnv.exec("INSERT INTO testcenter_9341.component (pk_id, project_id, groupname, modulename, level, extend_com_id) VALUES (63, 9341, 'web', 'LoginSso', 1, ?)", loginId);
        // Deleting Login by name also deletes the component that inherits it.
        assertTrue(TestEnv.dwr(signed, "TcComDwr", "deleteComponentNode", "Login", "2").contains("\"true\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.component WHERE modulename IN ('Login', 'LoginSso')"));
    }

    /** Dictionary: a dictionary and one under it are stored and listed under their parents; a parent id that is no number stores nothing. */
    @Test
    public void dictionariesAddedAndListedInTheirTree() throws Exception {
        // The array holds name, description, parent id and a last value; parent 0 puts it at the
        // root, and the reply script reports through message=.
        String reply = TestEnv.dwr(signed, "TcDataDicDwr", "storeDataDicInfo", "array:[string:Cities,string:towns,string:0,string:0]");
        assertTrue(reply, reply.contains("message=\"success\""));
        String id = one("SELECT pk_id FROM testcenter_9341.tc_data_dict WHERE data_dicti_name='Cities'");
        // The child names the first dictionary's pk_id as its parent.
        TestEnv.dwr(signed, "TcDataDicDwr", "storeDataDicInfo", "array:[string:Capitals,string:,string:" + id + ",string:1]");
        assertTrue(TestEnv.dwr(signed, "TcDataDicDwr", "loadDataDicTree", "0").contains("name=\"Cities\""));
        reply = TestEnv.dwr(signed, "TcDataDicDwr", "loadDataDicTree", id);
        // A tree opened at the parent lists only its children, not the parent itself.
        assertTrue(reply, reply.contains("name=\"Capitals\"") && !reply.contains("Cities"));
        // The update array holds pk_id, name and the new description.
        assertTrue(TestEnv.dwr(signed, "TcDataDicDwr", "updateDataDicInfo", "array:[string:" + id + ",string:Cities,string:all%20towns]").contains("message=\"success\""));
        assertEquals("all towns", one("SELECT data_dict_desc FROM testcenter_9341.tc_data_dict WHERE pk_id=" + id));
        // The non-numeric parent "x" answers failure and stores no row.
        assertTrue(TestEnv.dwr(signed, "TcDataDicDwr", "storeDataDicInfo", "array:[string:Rivers,string:,string:x,string:0]").contains("message=\"failure\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.tc_data_dict WHERE data_dicti_name='Rivers'"));
        // an item and a dictionary are deleted
        TestEnv.exec("INSERT INTO testcenter_9341.tc_data_items (fk_dict_id, data_items_name, data_items_desc, data_items_type, project_id) VALUES (?, 'Paris', '', 0, 9341)", id);
        // The item is deleted by its pk_id.
        assertTrue(TestEnv.dwr(signed, "TcDataDicDwr", "deleteDataItems", one("SELECT pk_id FROM testcenter_9341.tc_data_items WHERE data_items_name='Paris'")).contains("\"success\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.tc_data_items WHERE data_items_name='Paris'"));
        TestEnv.dwr(signed, "TcDataDicDwr", "delDataDictInfo", one("SELECT pk_id FROM testcenter_9341.tc_data_dict WHERE data_dicti_name='Capitals'"));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9341.tc_data_dict WHERE data_dicti_name='Capitals'"));
    }

    /** Sets: a group is added once and listed, with a set added in it; data typed for each of two cases of the set is listed for its case and in the whole-set grid; the set is deleted. */
    @Test
    public void setGroupAddedAndListedWithItsSet() throws Exception {
        // Adding the same group twice answers "exist" the second time.
        assertTrue(TestEnv.dwr(signed, "TcSetDwr", "addSetGroup", "smoke").contains("\"success\""));
        assertTrue(TestEnv.dwr(signed, "TcSetDwr", "addSetGroup", "smoke").contains("\"exist\""));
        assertTrue(TestEnv.dwr(signed, "TcSetDwr", "loadSetTree", "*").contains("text=\"smoke\""));
        // Adds a set to the group; its generated table name is then read from allset.
        TestEnv.dwr(signed, "TcSetDwr", "addSetCase", "smoke", "sign in set");
        assertTrue(TestEnv.dwr(signed, "TcSetDwr", "loadSetTree", "smoke").contains("text=\"sign in set\""));
        String set = one("SELECT table_name FROM testcenter.allset WHERE project_id = 9341 AND name = 'sign in set'");
        // Choosing the set in the session makes the addTestSetDepend and set-data calls act on it.
        TestEnv.dwr(signed, "TcSetServiceImpl", "setId", set);
        // D14: two cases of the case page put into the set at once (clazzType 0) are listed as pay_0 and pay_1; a name taken in it is refused
        TestEnv.dwr(signed, "TcCaseDwr", "addTestCase", "0", "", "card");
        TestEnv.dwr(signed, "TcCaseDwr", "addTestCase", "0", "", "cash");
        // clazz names two cases, and clazzSetName gives their table names comma-joined in name
        // order (card, then cash); the name "pay" is numbered per case as pay_0 and pay_1.
        String[] pay = { "clazzType", "0", "clazz", "card,cash", "clazzSetName", one("SELECT group_concat(table_name ORDER BY name) FROM testcenter.allcase WHERE project_id = 9341"
                + " AND name IN ('card', 'cash')"), "name", "pay", "desc", "d", "oldCaseName", "", "dependCase", "" };
        assertEquals("{\"info\":\"success\"}", TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=addTestSetDepend", signed, pay).getContentAsString());
        String depends = TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=queryTestSetDepend", signed, "id", set).getContentAsString();
        assertTrue(depends, depends.contains("\"nameDepend\":\"pay_0\"") && depends.contains("\"nameDepend\":\"pay_1\""));
        // Index 7 is the value of "name", so the re-add asks for pay_1, which is taken.
        pay[7] = "pay_1";
        assertEquals("{\"info\":\"exist\"}", TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=addTestSetDepend", signed, pay).getContentAsString());
        // detail is a JSON array of rows, one per field, with name, assign, description and value.
        for (String[] row : new String[][] { { "pay_0", "card", "4711" }, { "pay_1", "amount", "12" } })
            assertEquals("{\"info\":\"success\"}", TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=updateCaseData", signed, "caseName", row[0],
                    "detail", "[{\"name\":\"" + row[1] + "\",\"assign\":\"\",\"description\":\"d " + row[1] + "\",\"value\":\"" + row[2] + "\"}]").getContentAsString());
        String listed = TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=queryCaseData", signed, "caseName", "pay_0").getContentAsString();
        assertTrue(listed, listed.contains("\"name\":\"card\"") && listed.contains("\"value\":\"4711\""));
        // The whole-set grid names each case in "desc" and carries the values typed for it, such
        // as 12 for pay_1.
        String all = TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=queryCaseAllData", signed).getContentAsString();
        assertTrue(all, all.contains("\"desc\":\"pay_0\"") && all.contains("\"desc\":\"pay_1\"") && all.contains("\"value\":\"12\""));
        // Deleting the set removes its allset row and its io rows.
        assertTrue(TestEnv.dwr(signed, "TcSetDwr", "deleteSet", "smoke", "sign in set").contains("\"success\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter.allset WHERE project_id = 9341 AND name = 'sign in set'"));
        assertEquals("0", one("SELECT count(*) FROM testcenter.allset_set_io WHERE project_id = 9341"));
    }

    /** Plans: a plan is added once and shown in the plan tree. */
    @Test
    public void planAddedAndListed() throws Exception {
        // The reply for a new plan passes an empty string to the callback; the second add answers
        // the escaped refusal message.
        assertTrue(TestEnv.dwr(signed, "TcPlanDwr", "addPlan", "nightly").contains(",\"\");"));
        assertTrue(TestEnv.dwr(signed, "TcPlanDwr", "addPlan", "nightly").contains("\\u8BE5\\u8BA1\\u5212\\u5DF2\\u5B58\\u5728"));
        assertTrue(TestEnv.dwr(signed, "TcPlanDwr", "getTree", "*").contains("text=\"nightly\""));
        assertEquals("1", one("SELECT count(*) FROM testcenter.testplan WHERE project_id='9341' AND name='nightly'"));
        // a set put into the plan, and data typed for it on the plan page, listed again
        TestEnv.dwr(signed, "TcSetDwr", "addSetGroup", "nights");
        TestEnv.dwr(signed, "TcSetDwr", "addSetCase", "nights", "pay set");
        String set = one("SELECT table_name FROM testcenter.allset WHERE project_id = 9341 AND name = 'pay set'");
        // The plan's testset column is its own set table, chosen with the plan name through
        // setSetTable.
        String plan = one("SELECT testset FROM testcenter.testplan WHERE project_id = '9341' AND name = 'nightly'");
        TestEnv.dwr(signed, "TcPlanDwr", "setSetTable", plan, "nightly");
        // The array holds the set's table name and the run type 1.
        assertTrue(TestEnv.dwr(signed, "TcPlanDwr", "addPlanSet", "array:[string:" + set + ",string:1]").contains("\"success\""));
        // The plan_set row takes the set's name as case_name, its table name, case_type 1 and flag
        // 1.
        assertEquals("pay set|" + set + "|1|1", one("SELECT concat_ws('|', case_name, table_name, case_type, flag) FROM testcenter.plan_set WHERE project_id = 9341 AND set_name = ?", plan));
        String sets = TestEnv.dispatch(new com.ixvavex.testcenter.action.TcPlanAction(), "/testcenterTcPlan", "method=loadPlanSetList", signed).getContentAsString();
        assertTrue("the plan's set listed with the run type it was put in with: " + sets, sets.contains("\"runType\":1"));
        // Chooses the set whose data saveDataInfo and getsetData act on.
        TestEnv.dwr(signed, "TcPlanDwr", "setSetData", set);
        // one row [assign, name, value, description, prefix], as the page's engine sends a String[][]
        assertTrue(TestEnv.dwr(signed, "TcPlanDwr", "saveDataInfo", "array:[reference:c0-e1]\nc0-e1=array:[string:,string:amount,string:12,string:sum,string:pay]").contains("\"success\""));
        String listed = TestEnv.dispatch(new com.ixvavex.testcenter.action.TcPlanAction(), "/testcenterTcPlan", "method=getsetData", signed).getContentAsString();
        // The prefix "pay" comes back as desc.
        assertTrue(listed, listed.contains("\"name\":\"amount\"") && listed.contains("\"value\":\"12\"") && listed.contains("\"desc\":\"pay\""));
    }
}
