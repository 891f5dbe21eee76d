/*
 * Exercises LoginAction's sign-in, admin sign-in, project choice, switching, listing, sign-out and
 * messenger sign-in through the FlexCall helpers. Ordinary sign-in and project choice end at the
 * licence check, so those tests assert the refusal codes and what the session holds afterwards,
 * while admin sign-in passes. setUp loads language files and lookup caches, then makes UID a
 * member of both projects with function groups granting handtest and ispr, ADMIN a level 7 user
 * with no project, and MEMBER a level 3 user in PID with no grants.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.FlexCall;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** A2 sign-in, project choice, switch, sign-out: /login.do oper=login|adminLogin|loginSelectProgram|changeProject|queryProject|logout|loginFromRtix|checkLoginSource. The licence stand-in refuses. */
public class LoginActionTest {
    /**
     * Project and user ids chosen for this test only; tearDown removes exactly these.
     */
    private static final int PID = 9103, PID2 = 9104, UID = 910003, ADMIN = 910004, MEMBER = 910013;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        // the rest of start-up behind the check: languages (configLanguage) and the lookup caches
        com.ralrivo.tc.gui.TCLang.setPath(TestEnv.WEBROOT + "/WEB-INF/testcenterConfig");
        com.lormeria.cbod.init.impl.StringUtilInitData.initLoadInfo();
        TestEnv.createProject(PID, "job9-login");
        TestEnv.createProject(PID2, "job9-login2");
        TestEnv.createUser(UID, "job9login", "pw", 1, PID);
        // Makes UID a member of PID2 as well, so changeProject has a second project and
        // queryProject lists 2.
        TestEnv.exec("INSERT INTO testcenter.project_user_list_table (project_id, user_id, access_level) VALUES (?,?,1)", PID2, UID);
        TestEnv.createUser(ADMIN, "job9admin", "apw", 7, null);
        TestEnv.createUser(MEMBER, "job9member", "pw", 3, PID);
        TestEnv.grantAll(PID, UID, "handtest", "ispr");
        TestEnv.grantAll(PID2, UID, "handtest", "ispr");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        com.hibernate.sessionfactory.HibernateSessionFactory.closeSession();
        // Removes the login history rows whose username begins with the admin id and an
        // underscore, which the admin sign-ins write.
        TestEnv.exec("DELETE FROM testcenter.login_history WHERE username LIKE ?", ADMIN + "_%");
        TestEnv.dropUser(UID);
        TestEnv.dropUser(ADMIN);
        TestEnv.dropUser(MEMBER);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(PID2);
    }

    /**
     * A request with a new, empty session, so no earlier Summary or pending error carries over.
     */
    private static MockHttpServletRequest fresh() {
        MockHttpServletRequest r = new MockHttpServletRequest();
        r.setSession(new MockHttpSession());
        return r;
    }

    private static JSONObject call(MockHttpServletRequest session, String oper, String... params) throws Exception {
        return FlexCall.json(FlexCall.run(new LoginAction(), "/login", FlexCall.request(session, oper, params)));
    }

    @Test
    public void signInEndsInTheLicenceRefusal() throws Exception {
        MockHttpServletRequest s = fresh();
        // Correct credentials still end in the licence refusal, and no Summary is put into the
        // session.
        JSONObject r = call(s, "login", "username", "job9login", "password", "pw", "isAutoLogin", "0", "language", "zh_CN");
        assertFalse(r.getBoolean("flag"));
        assertEquals("license count is full", r.getString("errorInfo"));
        assertNull(s.getSession().getAttribute("Summary"));

        // A wrong password answers login_error, and so does the level 7 admin at the ordinary
        // login.
        r = call(s, "login", "username", "job9login", "password", "wrong", "isAutoLogin", "0", "language", "zh_CN");
        assertEquals("login_error", r.getString("errorInfo"));
        // an admin does not sign in here
        r = call(s, "login", "username", "job9admin", "password", "apw", "isAutoLogin", "0", "language", "zh_CN");
        assertEquals("login_error", r.getString("errorInfo"));
    }

    @Test
    public void adminSignsInWithoutTheCountAndAPendingRefusalIsShownOnce() throws Exception {
        MockHttpServletRequest s = fresh();
        // A refusal left in the session is answered on the first adminLogin; the second call with
        // the same credentials succeeds, so the message is consumed once.
        s.getSession().setAttribute("errorInfo", "liences已过期");
        JSONObject r = call(s, "adminLogin", "username", "job9admin", "password", "apw", "language", "zh_CN");
        assertEquals("liences已过期", r.getString("errorInfo"));
        r = call(s, "adminLogin", "username", "job9admin", "password", "apw", "language", "zh_CN");
        assertTrue(r.toString(), r.getBoolean("flag"));
        assertEquals("mysql", r.getString("dbName"));
        UserSummary sum = (UserSummary) s.getSession().getAttribute("Summary");
        assertEquals(Integer.valueOf(ADMIN), sum.getUserID());
        // Project id -1 in the admin's Summary means no project is chosen yet.
        assertEquals(Integer.valueOf(-1), sum.getProjectID());
        // A non-admin user is refused at adminLogin with the same login_error code.
        r = call(fresh(), "adminLogin", "username", "job9login", "password", "pw", "language", "zh_CN");
        assertEquals("login_error", r.getString("errorInfo"));
    }

    @Test
    public void projectChoiceMeetsTheLicenceCheck() throws Exception {
        // Project -1 is the state after sign-in and before a project is picked.
        MockHttpServletRequest s = TestEnv.signedIn(-1, UID, "job9login", 1);
        JSONObject r = call(s, "loginSelectProgram", "projectId", String.valueOf(PID), "language", "zh_CN");
        assertFalse(r.getBoolean("flag"));
        assertEquals("license_fail", r.getString("errorInfo"));
        // After license_fail the Summary stays in the session with permissions set from UID's
        // function groups.
        assertTrue("his function group gives handtest and ispr", ((UserSummary) s.getSession().getAttribute("Summary")).isPermissions());
        // Project 9199 is never created, so the answer is no_project and the Summary is removed
        // from the session.
        r = call(s, "loginSelectProgram", "projectId", "9199", "language", "zh_CN");
        assertEquals("no_project", r.getString("errorInfo"));
        assertNull(s.getSession().getAttribute("Summary"));
        // a member given no function group gets the default role over the schema's shipped modules
        s = TestEnv.signedIn(-1, MEMBER, "job9member", 3);
        r = call(s, "loginSelectProgram", "projectId", String.valueOf(PID), "language", "zh_CN");
        assertEquals("license_fail", r.getString("errorInfo"));
        UserSummary sum = (UserSummary) s.getSession().getAttribute("Summary");
        // With no function group, MEMBER's role has handtest disabled and no permissions.
        assertFalse(sum.getUserRole().getApplication("handtest").isEnabled());
        assertFalse(sum.isPermissions());
    }

    @Test
    public void switchListAndLeaveProjects() throws Exception {
        MockHttpServletRequest s = TestEnv.signedIn(PID, UID, "job9login", 1);
        // changeProject gets no licence refusal; it moves the Summary's id and name to PID2.
        JSONObject r = call(s, "changeProject", "projectId", String.valueOf(PID2));
        assertTrue(r.getBoolean("flag"));
        UserSummary sum = (UserSummary) s.getSession().getAttribute("Summary");
        assertEquals(Integer.valueOf(PID2), sum.getProjectID());
        assertEquals("job9-login2", sum.getProjectName());

        // queryProject answers a bare JSON array, so the raw response is parsed directly rather
        // than through FlexCall.json.
        MockHttpServletResponse resp = FlexCall.run(new LoginAction(), "/login", FlexCall.request(s, "queryProject"));
        JSONArray list = JSONArray.fromObject(resp.getContentAsString());
        assertEquals(2, list.size());
        assertEquals("the current project comes first", PID2, list.getJSONObject(0).getInt("id"));

        // logout answers flag true and removes the Summary from the session.
        r = call(s, "logout", "projectId", String.valueOf(PID2));
        assertTrue(r.getBoolean("flag"));
        assertNull(s.getSession().getAttribute("Summary"));
    }

    @Test
    public void signInFromTheMessengerIsRefusedToo() throws Exception {
        MockHttpServletRequest s = fresh();
        // loginFromRtix answers with a redirect to the TestLab page; the outcome is read
        // afterwards from the same session through checkLoginSource.
        MockHttpServletResponse resp = FlexCall.run(new LoginAction(), "/login",
                FlexCall.request(s, "loginFromRtix", "userId", String.valueOf(UID), "bugId", "", "projectId", String.valueOf(PID), "language", "zh_CN"));
        assertEquals("/TestLab/TestLab.html", resp.getRedirectedUrl());
        JSONObject r = call(s, "checkLoginSource");
        assertFalse(r.getBoolean("flag"));
        assertEquals("license count is full", r.getString("errorInfo"));
        assertEquals(0, r.getInt("vptype"));
    }
}
