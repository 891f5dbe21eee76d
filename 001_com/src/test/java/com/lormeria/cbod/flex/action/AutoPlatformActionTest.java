/*
 * Tests the automation platform action through the shared FlexCall request helpers. One test adds
 * a top-level requirement with the requirement servlet and reads it back with queryRequirement.
 * The other uploads a component script through the components action, then reads it, overwrites it
 * and checks the file on disk. Both tests share one action and one signed-in request, built once
 * in setUp after the project and user exist and dropped after all tests.
 */
package com.lormeria.cbod.flex.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/**
 * D10: automation platform, /autoPlatform.do?oper=…: requirements and their scenes, and script edit on the component scripts
 * (file/<pid>/components/<dataName>/ of the web root, where the component page uploads them).
 */
public class AutoPlatformActionTest {
    /**
     * P is the project id and U the user id; the script path checked on disk is built from P, so
     * the upload and the disk read point at the same folder.
     */
    static final int P = 9412, U = 940120;
    static MockHttpServletRequest s;
    static AutoPlatformAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new AutoPlatformAction();
        TestEnv.createProject(P, "p" + P);
        TestEnv.createUser(U, "autoUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "autoUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    /**
     * Each test names only the oper and its parameters, which must come in key, value pairs
     * because request pairs them up.
     */
    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/autoPlatform", request(s, oper, kv)));
    }

    @Test
    public void requirementsAreListed() throws Exception {
        // The requirement is created by a different servlet; parentId 0 makes it top-level, which
        // is why queryRequirement with parentId 0 returns it as the first entry.
        json(run(new com.lormeria.cbod.flex.servlet.RequirementServlet(), request(s, "addReq", "flag", "0", "reqName", "Checkout", "reqTheme", "",
                "priority", "1", "type", "0", "remark", "", "level", "0", "parentId", "0")));
        JSONObject reqs = call("queryRequirement", "parentId", "0");
        assertTrue(reqs.toString(), reqs.getBoolean("flag"));
        assertEquals("Checkout", reqs.getJSONArray("returnInfo").getJSONObject(0).getString("name"));
    }

    @Test
    public void uploadedScriptIsReadAndSaved() throws Exception {
        // saveDirectory and dataName are both "d1", so the upload lands in components/d1, the
        // folder the later calls name with dataName d1.
        MockHttpServletRequest up = multipart(request(s, "uploadScipt", "saveDirectory", "d1", "dataName", "d1", "isRepeat", "false"),
                "pay.bsh", "print(\"pay\");\n".getBytes());
        assertTrue(json(run(new TcComponentsAction(), "/tcComponents", up)).getBoolean("flag"));
        // The script is asked for as "pay" without its extension, and the text comes back
        // unchanged, trailing newline included.
        assertEquals("print(\"pay\");\n", call("loadComponentScript", "scriptName", "pay", "dataName", "d1").getString("script"));
        assertTrue(call("updateSript", "fileName", "pay", "dataName", "d1", "script", "print(\"paid\");").getBoolean("flag"));
        // Reading the file straight from disk proves updateSript replaced the whole content: the
        // old trailing newline is gone.
        assertEquals("print(\"paid\");", new String(java.nio.file.Files.readAllBytes(new java.io.File(WEBROOT, "file/" + P + "/components/d1/pay.bsh").toPath())));
        // a script outside the folder is refused
        assertFalse(call("updateSript", "fileName", "pay", "dataName", "../../x", "script", "").getBoolean("flag"));
    }
}
