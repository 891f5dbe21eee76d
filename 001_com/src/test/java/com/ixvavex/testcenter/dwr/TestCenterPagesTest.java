package com.ixvavex.testcenter.dwr;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.MockHttpSession;

import com.allarel.struts.actions.LoginAction;
import com.allarel.struts.forms.LoginForm;

import testsupport.TestEnv;
import uk.ltd.getahead.dwr.DWRServlet;

/** D14: the test-center pages' DWR creators (dwr.xml through the DWRServlet) and their actions. */
public class TestCenterPagesTest {
    static final int PID = 9501, UID = 950101;
    static DWRServlet dwr;
    static HttpSession session;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9501");
        TestEnv.createUser(UID, "u950101", "pw", 90, PID);
        MockServletContext ctx = new MockServletContext("file:" + TestEnv.WEBROOT);
        dwr = new DWRServlet();
        dwr.init(new MockServletConfig(ctx, "dwr-invoker"));
        MockHttpServletRequest req = new MockHttpServletRequest(ctx);
        LoginForm form = new LoginForm();
        form.setUserName("u950101");
        form.setPassWd("pw");
        new LoginAction().login2(new ActionMapping(), form, req, new MockHttpServletResponse());
        session = req.getSession();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /** One DWR call as dwr/engine.js posts it; returns the reply script. */
    static String call(String script, String method, String... args) throws Exception {
        StringBuilder body = new StringBuilder("callCount=1\npage=/testcenter/x.jsp\nhttpSessionId=\nscriptSessionId=1\n"
                + "c0-scriptName=" + script + "\nc0-methodName=" + method + "\nc0-id=0\n");
        for (int i = 0; i < args.length; i++) {
            body.append("c0-param").append(i).append("=string:").append(java.net.URLEncoder.encode(args[i], "UTF-8")).append('\n');
        }
        body.append("batchId=0\n");
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/dwr/call/plaincall/" + script + "." + method + ".dwr");
        req.setPathInfo("/call/plaincall/" + script + "." + method + ".dwr");
        req.setServletPath("/dwr");
        req.setContentType("text/plain");
        req.setContent(body.toString().getBytes("UTF-8"));
        req.setSession(session);
        MockHttpServletResponse res = new MockHttpServletResponse();
        dwr.service(req, res);
        return res.getContentAsString();
    }

    @Test
    public void roleAddedRenamedAndListed() throws Exception {
        System.out.println(session.getAttribute("RoleUserBean") + " " + session.getAttribute("uc"));
        System.out.println(call("TcUserDwr", "addRole", "tester", "in", "out", "t_in", "t_out"));
        System.out.println(call("TcUserDwr", "getTree", "*"));
    }
}
