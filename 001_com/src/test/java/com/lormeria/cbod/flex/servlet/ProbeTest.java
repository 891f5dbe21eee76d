package com.lormeria.cbod.flex.servlet;

import static com.lormeria.cbod.flex.FlexCall.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import testsupport.TestEnv;

public class ProbeTest {
    static MockHttpServletRequest s;
    @BeforeClass public static void up() throws Exception {
        TestEnv.start(); TestEnv.createProject(9400, "p9400"); TestEnv.createUser(940000, "u940000", "pw", 10, 9400);
        s = TestEnv.signedIn(9400, 940000, "u940000", 10);
    }
    @AfterClass public static void down() throws Exception { TestEnv.dropProject(9400); TestEnv.dropUser(940000); }
    void p(String what, Object o) { System.out.println("### " + what + " => " + o); }
    @Test public void probe() throws Exception {
        RequirementServlet rs = new RequirementServlet();
        p("addReq", run(rs, request(s, "addReq", "flag","0","reqName","R1","reqTheme","th","priority","1","type","0","remark","rm","level","1","parentId","0")).getContentAsString());
        p("load", run(rs, request(s, "load", "id","0","queryStr","")).getContentAsString());
    }
}
