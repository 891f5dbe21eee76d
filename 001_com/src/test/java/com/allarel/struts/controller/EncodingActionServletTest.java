/*
 * Drives the Struts action servlet directly with mock requests to check that the per-request
 * licence check writes its JSON refusal ahead of each action's own output. setUp runs once for the
 * class: it starts the shared test environment, points the language files at the web root and
 * creates an admin user. It then initialises one servlet from /WEB-INF/struts-config.xml with
 * UTF-8 encoding. The single test reuses that servlet for a sign-in POST and then a signed-in GET.
 * tearDown removes the user's login history rows and the user.
 */
package com.allarel.struts.controller;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import testsupport.TestEnv;

/** A4 per-request licence check: every *.do passes the action servlet, whose check writes the refusal while the licence stand-in refuses. */
public class EncodingActionServletTest {
    /**
     * Also the prefix of the login_history usernames that tearDown deletes (LIKE "910005_%").
     */
    private static final int ADMIN = 910005;
    private static EncodingActionServlet servlet;
    private static MockServletContext context;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        com.ralrivo.tc.gui.TCLang.setPath(TestEnv.WEBROOT + "/WEB-INF/testcenterConfig");
        TestEnv.createUser(ADMIN, "job9admin2", "apw", 7, null);
        // The "file:" prefix makes the mock context resolve resources from the web root on disk,
        // so servlet init can read /WEB-INF/struts-config.xml.
        context = new MockServletContext("file:" + new java.io.File(TestEnv.WEBROOT).getAbsolutePath());
        MockServletConfig config = new MockServletConfig(context, "action");
        config.addInitParameter("config", "/WEB-INF/struts-config.xml");
        config.addInitParameter("encoding", "UTF-8");
        servlet = new EncodingActionServlet();
        servlet.init(config);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        com.hibernate.sessionfactory.HibernateSessionFactory.closeSession();
        TestEnv.exec("DELETE FROM testcenter.login_history WHERE username LIKE ?", ADMIN + "_%");
        TestEnv.dropUser(ADMIN);
    }

    @Test
    public void refusalIsWrittenAndTheSignInActsOnIt() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/login.do");
        request.setServletPath("/login.do");
        request.addParameter("oper", "adminLogin");
        request.addParameter("username", "job9admin2");
        request.addParameter("password", "apw");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doPost(request, response);
        String body = response.getContentAsString();
        String refusal = "{\"flag\":false,\"errorInfo\":\"liences已过期\"}";
        // Compared with equals rather than startsWith, so nothing may follow the two refusals: the
        // login action adds no success JSON of its own.
        assertEquals("the check's refusal, then the action, which runs still and, signing in, answers the refusal", refusal + refusal, body);
        // No Summary in the session means the sign-in did not complete.
        assertNull(request.getSession().getAttribute("Summary"));
        assertNull("sign-in took the refusal out of the session", request.getSession().getAttribute("errorInfo"));

        request = new MockHttpServletRequest(context, "GET", "/allarelProject.do");
        request.setServletPath("/allarelProject.do");
        request.addParameter("oper", "doCurrent");
        // This request carries an already signed-in session, so the action runs normally and its
        // success JSON follows the refusal.
        request.setSession(TestEnv.signedIn(-1, ADMIN, "job9admin2", 7).getSession());
        response = new MockHttpServletResponse();
        servlet.doGet(request, response);
        body = response.getContentAsString();
        assertTrue(body, body.startsWith("{\"flag\":false,\"errorInfo\":\"liences已过期\"}{\"success\":true"));
        // With no sign-in to consume it, the refusal text stays in the session as errorInfo.
        assertEquals("liences已过期", request.getSession().getAttribute("errorInfo"));
    }
}
