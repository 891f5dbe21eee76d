/*
 * Drives the encoding action servlet directly with Spring mock requests. setUp builds one servlet
 * from struts-config.xml with UTF-8 as its encoding, but only after the test environment is
 * started, the language path is set and the admin account exists. The first test sends an admin
 * sign-in and then a project request. It checks the JSON written ahead of each action's own answer
 * and what each request leaves in the session. The second test posts a hand-built multipart body
 * and reads the stored notice back over JDBC.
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
     * Account id shared by setUp, both tests and tearDown. In tearDown's LIKE pattern the "_"
     * matches any single character, so "910005_%" removes history rows whose username is 910005
     * followed by at least one more character.
     */
    private static final int ADMIN = 910005;
    /**
     * Built once in setUp and reused by both tests; the servlet, context and mapping state is
     * shared between them.
     */
    private static EncodingActionServlet servlet;
    private static MockServletContext context;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        com.ralrivo.tc.gui.TCLang.setPath(TestEnv.WEBROOT + "/WEB-INF/testcenterConfig");
        TestEnv.createUser(ADMIN, "job9admin2", "apw", 7, null);
        // The context is rooted at the web root on disk, so /WEB-INF/struts-config.xml and the
        // other web files resolve as real files.
        context = new MockServletContext("file:" + new java.io.File(TestEnv.WEBROOT).getAbsolutePath());
        MockServletConfig config = new MockServletConfig(context, "action");
        config.addInitParameter("config", "/WEB-INF/struts-config.xml");
        config.addInitParameter("encoding", "UTF-8");
        servlet = new EncodingActionServlet();
        // init comes last, after the language path and the account exist, so the servlet starts
        // against a complete environment.
        servlet.init(config);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Closes the Hibernate session left open by the requests before the raw SQL deletes run.
        com.hibernate.sessionfactory.HibernateSessionFactory.closeSession();
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=9106");
        TestEnv.exec("DELETE FROM testcenter.login_history WHERE username LIKE ?", ADMIN + "_%");
        TestEnv.dropUser(ADMIN);
    }

    @Test
    public void refusalIsWrittenAndTheSignInActsOnIt() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/login.do");
        // The mock does not derive the servlet path from the URI, and Struts chooses the action by
        // servlet path, so it is set by hand on every request.
        request.setServletPath("/login.do");
        request.addParameter("oper", "adminLogin");
        request.addParameter("username", "job9admin2");
        request.addParameter("password", "apw");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doPost(request, response);
        String body = response.getContentAsString();
        String refusal = "{\"flag\":false,\"errorInfo\":\"liences已过期\"}";
        // The expected body holds the refusal twice: once from the per-request check and once from
        // the sign-in action, which still runs and repeats it as its own answer.
        assertEquals("the check's refusal, then the action, which runs still and, signing in, answers the refusal", refusal + refusal, body);
        // No Summary in the session means the sign-in did not complete.
        assertNull(request.getSession().getAttribute("Summary"));
        assertNull("sign-in took the refusal out of the session", request.getSession().getAttribute("errorInfo"));

        request = new MockHttpServletRequest(context, "GET", "/allarelProject.do");
        request.setServletPath("/allarelProject.do");
        request.addParameter("oper", "doCurrent");
        // A fresh request with an already signed-in session for project -1, so the check runs on a
        // request that is not a sign-in.
        request.setSession(TestEnv.signedIn(-1, ADMIN, "job9admin2", 7).getSession());
        response = new MockHttpServletResponse();
        servlet.doGet(request, response);
        body = response.getContentAsString();
        // The refusal is followed by the action's own success JSON, so the action ran after the
        // check wrote its refusal.
        assertTrue(body, body.startsWith("{\"flag\":false,\"errorInfo\":\"liences已过期\"}{\"success\":true"));
        // Unlike the sign-in, this action leaves the refusal text in the session.
        assertEquals("liences已过期", request.getSession().getAttribute("errorInfo"));
    }

    /** A multipart form (the notice page's add form) is read in the servlet's encoding: its Chinese fields are stored as typed. */
    @Test
    public void multipartFieldsReadInTheConfiguredEncoding() throws Exception {
        // Clears the project's notices so the single-row query below sees only this post.
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=9106");
        String b = "----job21";
        MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/notice.do");
        request.setServletPath("/notice.do");
        request.setQueryString("method=doAdd");
        // The method is set both as query string and as a parameter, because the multipart body
        // carries only the form fields.
        request.addParameter("method", "doAdd");
        request.setContentType("multipart/form-data; boundary=" + b);
        StringBuilder body = new StringBuilder();
        for (String[] f : new String[][] { { "noticeId", "0" }, { "title", "\u53d1\u5e03\u8ba1\u5212" }, { "contents", "\u5468\u4e94\u53d1\u5e03" }, { "significance", "1" }, { "status", "1" } }) {
            // Each part is the boundary line, a Content-Disposition header naming the field, an
            // empty line, then the value, all separated by CRLF.
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        // The closing boundary ends with "--", which marks the end of the multipart body.
        body.append("--").append(b).append("--\r\n");
        // Encoded in UTF-8 to match the servlet's encoding init parameter; read in any other
        // charset, the Chinese fields would be stored as different characters.
        request.setContent(body.toString().getBytes("UTF-8"));
        request.setSession(TestEnv.signedIn(9106, ADMIN, "job9admin2", 7).getSession());
        servlet.doPost(request, new MockHttpServletResponse());
        // characterEncoding=UTF-8 makes the JDBC driver return the stored text as the same
        // characters, so the comparison below is on characters.
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false&characterEncoding=UTF-8", "root", "");
        try {
            // The form field "contents" is stored in the column content; joining both with "/"
            // checks title and content in a single assertion.
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT concat(title,'/',content) FROM tc_notices WHERE project_id=9106");
            assertTrue(rs.next());
            assertEquals("\u53d1\u5e03\u8ba1\u5212/\u5468\u4e94\u53d1\u5e03", rs.getString(1));
        } finally {
            c.close();
        }
    }
}
