/*
 * Tests the guard on *.do requests and the session listener. pass chains CheckSessionFilter in
 * front of WorkflowRecoverFilter, ending in a MockFilterChain. The chain's request is non-null
 * only when both filters passed the request on, so tests read it as passed or stopped. at sets the
 * /TestLab context path and URI, either on a bare request or on a signed-in one from TestEnv. The
 * listener test works on EncodingActionServlet.list, a static list of online sessions shared with
 * the rest of the program.
 */
package com.lormeria.cbod.servlet;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSessionEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.allarel.struts.controller.EncodingActionServlet;
import com.ixvavex.manualtest.util.UserSummary;

import testsupport.TestEnv;

/** A3 session guard and session lifecycle: CheckSessionFilter and WorkflowRecoverFilter on *.do, SessionConfigListener. */
public class SessionGuardTest {

    @BeforeClass
    public static void setUp() {
        TestEnv.start();
    }

    /** Runs the request through both filters as web.xml chains them; returns the chain (its request is set when the request went on). */
    private static MockFilterChain pass(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception {
        // The mock chain records the request only if the inner filter calls it, which is what the
        // assertions test.
        MockFilterChain chain = new MockFilterChain();
        new CheckSessionFilter().doFilter(request, response,
                (req, res) -> new WorkflowRecoverFilter().doFilter(req, res, chain));
        return chain;
    }

    private static MockHttpServletRequest at(String uri, MockHttpServletRequest from) {
        // A null from gives a fresh request with no session; otherwise the signed-in request is
        // reused and only its path changes.
        MockHttpServletRequest r = from == null ? new MockHttpServletRequest() : from;
        r.setContextPath("/TestLab");
        r.setRequestURI("/TestLab" + uri);
        return r;
    }

    @Test
    public void withoutASessionOnlySignInPassesAndTheRestGetsGotoLogin() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // With no session, bugManage.do is stopped. The response is a JSON gotoLogin body rather
        // than a forward.
        assertNull(pass(at("/bugManage.do", null), response).getRequest());
        assertEquals("{\"flag\":false,\"errorInfo\":\"gotoLogin\"}", response.getContentAsString());
        // These three URIs pass without a session, and the guard writes nothing to the response.
        for (String uri : new String[] {"/login.do", "/allarelLogin.do", "/tcDir.do"}) {
            response = new MockHttpServletResponse();
            assertNotNull(uri, pass(at(uri, null), response).getRequest());
            assertEquals("", response.getContentAsString());
        }
    }

    @Test
    public void aSignedInSessionPassesAndLogoutGoesToTheSignOut() throws Exception {
        MockHttpServletRequest request = at("/bugManage.do", TestEnv.signedIn(9105, 910006, "job9s", 1));
        UserSummary sum = (UserSummary) request.getSession().getAttribute("Summary");
        // A fresh sign-in has no last access time. The non-null check after pass therefore shows
        // the guard set it.
        assertNull(sum.getLastAccessTime());
        assertNotNull(pass(request, new MockHttpServletResponse()).getRequest());
        assertNotNull("the guard notes the access", sum.getLastAccessTime());

        MockHttpServletResponse response = new MockHttpServletResponse();
        // logout.do is stopped even for a signed-in session and forwarded to the sign-out
        // operation of login.do.
        assertNull(pass(at("/logout.do", TestEnv.signedIn(9105, 910006, "job9s", 1)), response).getRequest());
        assertEquals("/login.do?oper=logout", response.getForwardedUrl());
    }

    @Test
    public void sessionsLastAnHourAndAnEndedOneLeavesTheOnlineList() {
        MockHttpSession session = new MockHttpSession();
        SessionConfigListener listener = new SessionConfigListener();
        listener.sessionCreated(new HttpSessionEvent(session));
        // 3600 seconds is the hour named in the test.
        assertEquals(3600, session.getMaxInactiveInterval());
        // Each list entry is an array of IP, session id and user name; index 1 is what the loop
        // below compares.
        EncodingActionServlet.list.add(new Object[] {"127.0.0.9", session.getId(), "job9s"});
        listener.sessionDestroyed(new HttpSessionEvent(session));
        // Every remaining entry is checked, so any leftover entry with this session id fails the
        // test.
        for (Object[] o : EncodingActionServlet.list) {
            assertNotEquals(session.getId(), o[1]);
        }
    }
}
