/*
 * Drives the legacy Struts actions without a servlet container: each test builds a Spring mock
 * request, Struts' RequestUtils fills the form, and the action's execute runs against the mapping
 * TestEnv returns. setUp seeds the rows once for the whole class: two projects, two users and
 * legacy rows whose ids begin with job9. tearDown and cleanLegacy remove those rows again. run and
 * json reset the request's parameters on every call but keep its session, so one request carries
 * the signed-in state through a chain of actions. loadZZDictionary is called before each login2
 * sign-in that is expected to succeed.
 */
package com.allarel.struts.actions;

import static org.junit.Assert.*;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.util.RequestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.allarel.bean.ProjBean;
import com.allarel.bean.UserBean;
import com.allarel.bean.UsrBean;
import com.allarel.struts.forms.CurrentProjectForm;
import com.allarel.struts.forms.LoginForm;
import com.allarel.struts.forms.ProjectForm;
import com.allarel.struts.forms.UserForm;
import com.ixvavex.manualtest.util.UserSummary;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** A6-A9 legacy pages: sign-in/out (/allarelLogin), switch project and menus (/currentProject, /toDesktop, /allarelProject do*), legacy project rows (/allarelProject), legacy users (/user). */
public class LegacyPagesTest {
    /**
     * PID and PID2 are the two projects. UID belongs to both. NEWUSER is created with no project,
     * which the a6 test reads back as current project -1.
     */
    private static final int PID = 9100, PID2 = 9101, UID = 910000, NEWUSER = 910010;

    @BeforeClass
    public static void setUp() throws Exception {
        // The setup runs once, so every test shares these rows and any state a test stores, such
        // as UID's current project.
        TestEnv.start();
        TestEnv.createProject(PID, "job9-a");
        TestEnv.createProject(PID2, "job9-b");
        TestEnv.createUser(UID, "job9user", "pw9", 1, PID);
        TestEnv.createUser(NEWUSER, "job9new", "pw9", 3, null);
        // This membership row gives UID a second project, which is why the project list for UID is
        // expected to hold two entries.
        TestEnv.exec("INSERT INTO testcenter.project_user_list_table (project_id, user_id, access_level) VALUES (?,?,1)", PID2, UID);
        TestEnv.grantAll(PID, UID, "handtest", "ispr");
        TestEnv.grantAll(PID2, UID, "handtest", "ispr", "tcplan"); // the test plan opens only in PID2: the two menus differ
        // Clearing first means rows left by an earlier run with the same job9 ids cannot collide
        // with the inserts below.
        cleanLegacy();
        // The arcore user job9a, password apw, is the account for oper=login. It is not a
        // user_table user, so after its sign-in the desktop lists no projects.
        TestEnv.exec("INSERT INTO testcenter.arcore_user (id, username, passwd, email, phone, mobile, jbtspri) VALUES ('job9a','job9a','apw','a@example.org','1','2',3)");
        // jbts_Project_Id links the legacy row job9p0 to PID. The legacy sign-in turns that link
        // into the Summary's project id, as a6_theLegacySignIn... checks.
        TestEnv.exec("INSERT INTO testcenter.project (id, name, file_path, description, jbts_Project_Id, userid) VALUES ('job9p0','旧项目','/p','d',?,'job9a')", PID);
        // Role entry 91 in the access-level list. a9 passes jbtsPri 91, so the user it adds refers
        // to this role, and tomodify's jbtsRoleBeans is expected to be non-empty.
        TestEnv.exec("INSERT INTO testcenter.tx_pklistmemo (plname, tx_index, tx_desc, project_id) VALUES ('user_table_access_level', 91, 'job9role', -1)");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The Hibernate session the actions used is closed before their rows are deleted.
        com.hibernate.sessionfactory.HibernateSessionFactory.closeSession();
        // The legacy rows go before the projects and users, because job9p0 refers to PID.
        cleanLegacy();
        TestEnv.dropUser(UID);
        TestEnv.dropUser(NEWUSER);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(PID2);
    }

    /**
     * Deleting by the job9 prefix also removes rows a test created, such as job9b or job9p1, when
     * that test stopped before its own removeOne.
     */
    private static void cleanLegacy() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.arcore_user WHERE id LIKE 'job9%'");
        TestEnv.exec("DELETE FROM testcenter.project WHERE id LIKE 'job9%'");
        TestEnv.exec("DELETE FROM testcenter.tx_pklistmemo WHERE plname='user_table_access_level' AND tx_desc='job9role'");
    }

    /** Runs the action at its struts-config path, the form filled from the request parameters as Struts does. */
    static ActionForward run(Action action, String path, ActionForm form, MockHttpServletRequest request, String... params) throws Exception {
        // The same request object, with its session, is reused across calls. Without this reset,
        // the previous call's parameters would mix with the new ones.
        request.removeAllParameters();
        // params are read as name/value pairs: "oper","login" adds oper=login. An odd count makes
        // the last name read past the end of the array.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        // Actions that read parameters directly get a null form. Otherwise populate copies each
        // request parameter onto the form property of the same name, as Struts would.
        if (form != null) {
            RequestUtils.populate(form, request);
        }
        // Each call gets a fresh response that is then dropped. Tests check only the returned
        // forward and the request and session attributes.
        return action.execute(TestEnv.mapping(path), form, request, new MockHttpServletResponse());
    }

    /**
     * The action writes JSON into the response body, and that body is parsed here. A body that is
     * not a JSON object makes fromObject throw, which fails the test.
     */
    static JSONObject json(Action action, String path, MockHttpServletRequest request, String... params) throws Exception {
        request.removeAllParameters();
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The forward is ignored; only the body written to the response counts.
        action.execute(TestEnv.mapping(path), null, request, response);
        return JSONObject.fromObject(response.getContentAsString());
    }

    /** The menu (JSON) the program builds for the user's fabricated role in the project, in the session language. */
    private static String menu(int projectId) {
        // The role is looked up and fabricated outside any session. Comparing this menu with
        // doQueryMenu's output therefore checks that the action built the menu from the right
        // project's role.
        com.lormeria.cbod.priority.Role role = com.lormeria.cbod.priority.Priority.getRoleByUsername(UID, 1, projectId);
        role.fabricate(projectId);
        return net.sf.json.JSONArray.fromObject(com.allarel.struts.controller.PageLoadService.getNewInstance().getMenuJSON(role, "zh_CN")).toString();
    }

    /** login2 fills the ZZ user context, whose fields come from the ZZ dictionary that ZZMain loads at start-up (load-on-startup in web.xml). */
    private static void loadZZDictionary() throws Exception {
        // The mock context is rooted at the web root on disk, so the servlet's init reads the real
        // /WEB-INF/zzmain-config.xml.
        org.springframework.mock.web.MockServletConfig cfg = new org.springframework.mock.web.MockServletConfig(
                new org.springframework.mock.web.MockServletContext("file:" + new java.io.File(TestEnv.WEBROOT).getAbsolutePath()), "ZZMain");
        cfg.addInitParameter("config", "/WEB-INF/zzmain-config.xml");
        // init is called by hand, taking the place of the container's start-up.
        new com.lormeria.cbod.servlet.ZZMain().init(cfg);
    }

    /** The session login2 leaves (user_table user, current project PID): uc, Summary and the UsrBean it writes as userBean. */
    private static MockHttpServletRequest login2() throws Exception {
        // legacySignIn supplies a session with PID as the current project. The UsrBean below then
        // replaces userBean with what login2 would have written.
        MockHttpServletRequest request = TestEnv.legacySignIn(PID, UID, "job9user", 1);
        UsrBean ubs = new UsrBean();
        ubs.setId(UID);
        ubs.setUserName("job9user");
        ubs.setCurrProjectId(PID);
        ubs.setProject(String.valueOf(PID));
        request.getSession().setAttribute("userBean", ubs);
        request.getSession().setAttribute("myUsername", "job9user");
        return request;
    }

    @Test
    public void a6_signInAndOutOnTheLegacyPages() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // tologin takes no form and puts the project choices for the sign-in page into the
        // request.
        ActionForward f = run(new LoginAction(), "/allarelLogin", null, request, "oper", "tologin");
        assertEquals("/WEB-INF/jsp/allarel/tologinpage.jsp", f.getPath());
        assertTrue(request.getAttribute("lsProjectBeans").toString().length() > 0);

        // The LoginForm is filled from userName, passWd and project; job9p0 is the legacy project
        // seeded in setUp.
        f = run(new LoginAction(), "/allarelLogin", new LoginForm(), request, "oper", "login", "userName", "job9a", "passWd", "apw", "project", "job9p0");
        assertEquals("/WEB-INF/jsp/allarel/tosysmain.jsp", f.getPath());
        // s is kept as it is, so the later checks after logout and the refused sign-in read the
        // same session object.
        HttpSession s = request.getSession();
        assertEquals("job9a", ((UserBean) s.getAttribute("userBean")).getId());
        assertEquals("job9p0", s.getAttribute("currentProjectId"));

        f = run(new LoginAction(), "/allarelLogin", null, request, "oper", "logout");
        assertEquals("/WEB-INF/jsp/allarel/tologinpage.jsp", f.getPath());
        assertNull(s.getAttribute("userBean"));

        // The refused sign-in follows the logout, so userBean can only be set here if the bad
        // password were accepted.
        f = run(new LoginAction(), "/allarelLogin", new LoginForm(), request, "oper", "login", "userName", "job9a", "passWd", "wrong", "project", "job9p0");
        assertEquals("a refused sign-in returns to the legacy sign-in page", "/allarelLogin.do?oper=tologin", f.getPath());
        assertNull(s.getAttribute("userBean"));
    }

    @Test
    public void a6_login2LeavesTheSessionTheGuardAcceptsAndLogout2ClearsIt() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // This refusal happens before the dictionary is loaded, so a failed login2 does not need
        // it.
        ActionForward f = run(new LoginAction(), "/allarelLogin", new LoginForm(), request, "oper", "login2", "userName", "job9user", "passWd", "bad");
        assertEquals("/allarelLogin.do?oper=tologin", f.getPath());
        assertEquals("用户名或密码不正确", request.getAttribute("error"));
        loadZZDictionary();
        TestEnv.exec("UPDATE testcenter.user_table SET current_project_id=? WHERE id=?", PID, UID); // the switches of the a7 tests store his project
        // Success forwards to the same path as refusal, so only the session attributes checked
        // below tell the two apart.
        f = run(new LoginAction(), "/allarelLogin", new LoginForm(), request, "oper", "login2", "userName", "job9user", "passWd", "pw9");
        assertEquals("/allarelLogin.do?oper=tologin", f.getPath());
        HttpSession s = request.getSession();
        UserSummary sum = (UserSummary) s.getAttribute("Summary");
        assertEquals(Integer.valueOf(UID), sum.getUserID());
        assertEquals(Integer.valueOf(PID), sum.getProjectID());
        assertEquals(Integer.valueOf(UID), ((UsrBean) s.getAttribute("userBean")).getId());
        assertEquals("job9-a", ((ProjBean) s.getAttribute("projectBean")).getName());
        // logout2 must clear all three attributes, or the next user in this session would inherit
        // them.
        f = run(new LoginAction(), "/allarelLogin", null, request, "oper", "logout2");
        assertEquals("/WEB-INF/jsp/allarel/tologinpage.jsp", f.getPath());
        assertNull(s.getAttribute("Summary"));
        assertNull(s.getAttribute("userBean"));
        assertNull("the next user without a project sees no project of the last", s.getAttribute("projectBean"));
        // a new user has no current project (-1): the same sign-in result, a project is chosen next
        f = run(new LoginAction(), "/allarelLogin", new LoginForm(), request, "oper", "login2", "userName", "job9new", "passWd", "pw9");
        assertEquals("/allarelLogin.do?oper=tologin", f.getPath());
        // The Summary holds -1 as an Integer, while currentProjectId holds it as the String "-1".
        assertEquals(Integer.valueOf(-1), ((UserSummary) s.getAttribute("Summary")).getProjectID());
        assertEquals("-1", s.getAttribute("currentProjectId"));
        // the legacy pages' exit (oper=logout) signs it out as well: the guard of *.do finds no user
        f = run(new LoginAction(), "/allarelLogin", null, request, "oper", "logout");
        assertEquals("/WEB-INF/jsp/allarel/tologinpage.jsp", f.getPath());
        // getSessionUser is the check the session guard uses. Null here means a later *.do request
        // would find no signed-in user.
        assertNull(com.lormeria.cbod.servlet.CheckSessionFilter.getSessionUser(request));
        assertNull(s.getAttribute("projectBean"));
    }

    @Test
    public void a6_theLegacySignInLeavesTheSessionItsPageLinksNeed() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Signs in as the arcore user job9a on project job9p0, with no user_table row behind it.
        run(new LoginAction(), "/allarelLogin", new LoginForm(), request, "oper", "login", "userName", "job9a", "passWd", "apw", "project", "job9p0");
        assertEquals("the project the legacy row links", Integer.valueOf(PID), ((UserSummary) request.getSession().getAttribute("Summary")).getProjectID());
        // The context path and URI make the filter see a .do page request under /TestLab.
        request.setContextPath("/TestLab");
        request.setRequestURI("/TestLab/runList.do");
        org.springframework.mock.web.MockFilterChain chain = new org.springframework.mock.web.MockFilterChain();
        new com.lormeria.cbod.servlet.CheckSessionFilter().doFilter(request, new MockHttpServletResponse(), chain);
        // MockFilterChain records a request only when doFilter passes it on, so a non-null request
        // means the guard let it through.
        assertNotNull("the session guard lets the page link through", chain.getRequest());
        // The run list opens with the legacy sign-in's session alone, after the filter has let the
        // request through.
        ActionForward f = run(new com.ixvavex.manualtest.struts.action.RunListAction(), "/runList", null, request, "method", "readRunList");
        assertEquals("/mc/mcrunlist.jsp", f.getPath());
        f = run(new ToDesktopAction(), "/toDesktop", null, request);
        assertEquals("an arcore user has no user_table projects", 0, ((List<?>) request.getSession().getAttribute("lsAllProjects")).size());
        // the main page's switch form and its project/menu calls answer as for a session without a user_table user
        assertEquals("/WEB-INF/jsp/allarel/tosysmain.jsp", run(new CurrentProjectAction(), "/currentProject", new CurrentProjectForm(), request, "currentProjectId", String.valueOf(PID)).getPath());
        assertEquals(0, json(new ProjectAction(), "/allarelProject", request, "oper", "doQuery").getJSONArray("objList").size());
        assertTrue(json(new ProjectAction(), "/allarelProject", request, "oper", "doChange", "selectProjectId", String.valueOf(PID)).getBoolean("changeProject"));
        assertEquals(0, json(new ProjectAction(), "/allarelProject", request, "oper", "doQueryMenu").getJSONArray("objList").size());
        assertEquals("the legacy sign-in's project stays", Integer.valueOf(PID), ((UserSummary) request.getSession().getAttribute("Summary")).getProjectID());
    }

    @Test
    public void a7_currentProjectGivesTheHeaderTheNewProjectAndTheMenuItsRole() throws Exception {
        MockHttpServletRequest request = login2();
        // The final assertion needs this difference; with equal menus it would pass even if the
        // session menu never changed.
        assertNotEquals(menu(PID), menu(PID2));
        // Asking for the menu first stores PID's menu in the session. The last assertion then
        // shows the switch replaced it, rather than the first build happening after the switch.
        json(new ProjectAction(), "/allarelProject", request, "oper", "doQueryMenu"); // PID's menu kept in the session
        // The switch to PID2 is what the header's doCurrent and the menu below are expected to
        // follow.
        run(new CurrentProjectAction(), "/currentProject", new CurrentProjectForm(), request, "currentProjectId", String.valueOf(PID2));
        assertEquals("job9-b", json(new ProjectAction(), "/allarelProject", request, "oper", "doCurrent").getString("projectName"));
        assertEquals(menu(PID2), json(new ProjectAction(), "/allarelProject", request, "oper", "doQueryMenu").getJSONArray("objList").toString());
    }

    @Test
    public void a7_aProjectThatDoesNotExistIsNotStoredAndLogin2StillSignsIn() throws Exception {
        MockHttpServletRequest request = login2();
        run(new CurrentProjectAction(), "/currentProject", new CurrentProjectForm(), request, "currentProjectId", String.valueOf(PID2));
        // 9199 matches no project. The Summary keeps job9-b, and that is what the new sign-in
        // below reads back.
        run(new CurrentProjectAction(), "/currentProject", new CurrentProjectForm(), request, "currentProjectId", "9199");
        assertEquals("job9-b", ((UserSummary) request.getSession().getAttribute("Summary")).getProjectName());
        loadZZDictionary();
        // A fresh request means a fresh session, so login2 must take the project from the stored
        // user row, not from the old session.
        request = new MockHttpServletRequest();
        run(new LoginAction(), "/allarelLogin", new LoginForm(), request, "oper", "login2", "userName", "job9user", "passWd", "pw9");
        UserSummary sum = (UserSummary) request.getSession().getAttribute("Summary");
        assertEquals("the last project that exists stays his", Integer.valueOf(PID2), sum.getProjectID());
        assertEquals("job9-b", sum.getProjectName());
    }

    @Test
    public void a7_doChangeGivesTheMenuAllItemsOfTheNewProjectsRole() throws Exception {
        MockHttpServletRequest request = login2();
        // doChange goes through the JSON action rather than the form action; the menu must follow
        // it just the same.
        json(new ProjectAction(), "/allarelProject", request, "oper", "doChange", "selectProjectId", String.valueOf(PID2));
        assertEquals(menu(PID2), json(new ProjectAction(), "/allarelProject", request, "oper", "doQueryMenu").getJSONArray("objList").toString());
    }

    @Test
    public void a7_afterTheFlexSignInTheMenuComesFromTheRoleItLeavesInTheSummary() throws Exception {
        // The session starts with project -1, so PID2 can only come from the project choice below.
        MockHttpServletRequest request = TestEnv.signedIn(-1, UID, "job9user", 1);
        // the project choice keeps the role in the Summary (then meets the licence stand-in's refusal)
        json(new com.lormeria.cbod.flex.action.LoginAction(), "/login", request, "oper", "loginSelectProgram", "projectId", String.valueOf(PID2), "language", "zh_CN");
        // The menu must match PID2's role, which the flex call left in the Summary, even though
        // that call ends in a refusal.
        assertEquals(menu(PID2), json(new ProjectAction(), "/allarelProject", request, "oper", "doQueryMenu").getJSONArray("objList").toString());
    }

    @Test
    public void a7_switchProjectListMineHeaderAndMenu() throws Exception {
        MockHttpServletRequest request = login2();
        HttpSession s = request.getSession();
        // The desktop lists both memberships from setUp, PID and PID2.
        ActionForward f = run(new ToDesktopAction(), "/toDesktop", null, request);
        assertEquals("/WEB-INF/jsp/allarel/tosysmain.jsp", f.getPath());
        assertEquals(2, ((List<?>) s.getAttribute("lsAllProjects")).size());

        f = run(new CurrentProjectAction(), "/currentProject", new CurrentProjectForm(), request, "currentProjectId", String.valueOf(PID2));
        assertEquals("/WEB-INF/jsp/allarel/tosysmain.jsp", f.getPath());
        assertEquals(Integer.valueOf(PID2), ((UserSummary) s.getAttribute("Summary")).getProjectID());
        assertEquals("job9-b", ((ProjBean) s.getAttribute("projectBean")).getName());

        // With the list removed from the session, doQuery's two rows cannot come from the
        // attribute ToDesktopAction left.
        s.removeAttribute("lsAllProjects");
        JSONObject r = json(new ProjectAction(), "/allarelProject", request, "oper", "doQuery");
        assertEquals(2, r.getJSONArray("objList").size());
        // Switching back to PID must update the Summary's project name as well as the
        // changeProject flag.
        r = json(new ProjectAction(), "/allarelProject", request, "oper", "doChange", "selectProjectId", String.valueOf(PID));
        assertTrue(r.getBoolean("changeProject"));
        assertEquals("job9-a", ((UserSummary) s.getAttribute("Summary")).getProjectName());
        r = json(new ProjectAction(), "/allarelProject", request, "oper", "doCurrent");
        assertEquals("job9user", r.getString("userName"));
        assertEquals("job9-a", r.getString("projectName"));
        r = json(new ProjectAction(), "/allarelProject", request, "oper", "doQueryMenu");
        assertTrue(r.getJSONArray("objList").size() > 0);
    }

    @Test
    public void a8_legacyProjectRows() throws Exception {
        MockHttpServletRequest request = login2();
        ProjectAction a = new ProjectAction();
        // jbtsName_Id links the new row to PID. The modify below moves the link to PID2, which
        // tomodify reports back as ppid.
        ActionForward f = run(a, "/allarelProject", new ProjectForm(), request, "oper", "add",
                "id", "job9p1", "name", "项目甲", "file_path", "/f", "desc", "d1", "jbtsName_Id", String.valueOf(PID));
        assertEquals("/allarelProject.do?oper=listPage", f.getPath());
        f = run(a, "/allarelProject", new ProjectForm(), request, "oper", "modify",
                "id", "job9p1", "name", "项目乙", "file_path", "/g", "desc", "d2", "jbtsName_Id", String.valueOf(PID2));
        assertEquals("/allarelProject.do?oper=listPage", f.getPath());
        // tomodify reads the row back, so the shown form holds what modify stored, not what the
        // request carried.
        f = run(a, "/allarelProject", new ProjectForm(), request, "oper", "tomodify", "id", "job9p1");
        assertEquals("/WEB-INF/jsp/allarel/toprojmodify.jsp", f.getPath());
        ProjectForm shown = (ProjectForm) request.getAttribute("form");
        assertEquals("the name as the request gave it (decoded by the servlet's encoding)", "项目乙", shown.getName());
        assertEquals("d2", shown.getDesc());
        assertEquals(PID2, request.getAttribute("ppid"));
        f = run(a, "/allarelProject", new ProjectForm(), request, "oper", "listPage");
        assertEquals("/WEB-INF/jsp/allarel/projmngpage.jsp", f.getPath());
        assertTrue(request.getAttribute("lsProjectBeans").toString().length() > 0);
        f = run(a, "/allarelProject", new ProjectForm(), request, "oper", "toadd");
        assertEquals("/WEB-INF/jsp/allarel/toprojadd.jsp", f.getPath());
        // The first removeOne deletes job9p1. The second finds nothing and forwards to the failure
        // page.
        f = run(a, "/allarelProject", new ProjectForm(), request, "oper", "removeOne", "id", "job9p1");
        assertEquals("/allarelProject.do?oper=listPage", f.getPath());
        f = run(a, "/allarelProject", new ProjectForm(), request, "oper", "removeOne", "id", "job9p1");
        assertEquals("/WEB-INF/jsp/allarel/project/removefailed.jsp", f.getPath());
        // the user id of the session is kept with the row; without a signed-in user add goes to the start page
        f = run(a, "/allarelProject", new ProjectForm(), new MockHttpServletRequest(), "oper", "add", "id", "job9p2", "name", "x");
        // A fresh request has no session user, and that, rather than the thin parameters, decides
        // the forward.
        assertEquals("/index.jsp", f.getPath());
    }

    @Test
    public void a9_legacyUsers() throws Exception {
        MockHttpServletRequest request = login2();
        UserAction a = new UserAction();
        // jbtsPri 91 refers to the role row from setUp.
        ActionForward f = run(a, "/user", new UserForm(), request, "oper", "add",
                "userName", "job9b", "passWd", "b", "email", "b@example.org", "phone", "3", "mobile", "4", "jbtsPri", "91");
        assertEquals("/user.do?oper=listPage", f.getPath());
        f = run(a, "/user", new UserForm(), request, "oper", "modify",
                "id", "job9b", "userName", "job9b", "passWd", "b2", "email", "b2@example.org", "phone", "5", "mobile", "6", "jbtsPri", "91");
        assertEquals("a good update is reported as such", "/user.do?oper=listPage", f.getPath());
        // tomodify loads the stored row, so the password and email shown must be those from the
        // modify call.
        f = run(a, "/user", new UserForm(), request, "oper", "tomodify", "id", "job9b");
        assertEquals("/WEB-INF/jsp/allarel/tousermodify.jsp", f.getPath());
        UserForm shown = (UserForm) request.getAttribute("userForm");
        assertEquals("b2", shown.getPassWd());
        assertEquals("b2@example.org", shown.getEmail());
        assertTrue(request.getAttribute("jbtsRoleBeans").toString(), ((List<?>) request.getAttribute("jbtsRoleBeans")).size() > 0);
        f = run(a, "/user", new UserForm(), request, "oper", "listPage");
        assertEquals("/WEB-INF/jsp/allarel/usermngpage.jsp", f.getPath());
        f = run(a, "/user", new UserForm(), request, "oper", "toadd");
        assertEquals("/WEB-INF/jsp/allarel/touseradd.jsp", f.getPath());
        // Removing job9b here is what makes the following modify fail.
        f = run(a, "/user", new UserForm(), request, "oper", "removeOne", "id", "job9b");
        assertEquals("/user.do?oper=listPage", f.getPath());
        // A modify on a user that no longer exists goes to the failure page, not to the list.
        f = run(a, "/user", new UserForm(), request, "oper", "modify", "id", "job9b", "userName", "job9b");
        assertEquals("/WEB-INF/jsp/allarel/user/modifyfailed.jsp", f.getPath());
        // A new request carries no signed-in user, so add goes to the start page.
        f = run(a, "/user", new UserForm(), new MockHttpServletRequest(), "oper", "add", "userName", "job9c");
        assertEquals("/index.jsp", f.getPath());
    }
}
