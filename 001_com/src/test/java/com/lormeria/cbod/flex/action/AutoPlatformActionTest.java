/*
 * Tests script saving on the automation platform through FlexCall, on its shared mock web root. A
 * script saved with updateSript lands as <fileName>.bsh under
 * uploadfile/<P>/com_manage/<dataName>, and loadComponentScript reads it back. The action instance
 * and the signed-in request are shared by the whole class.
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

/** D10: automation platform script edit, /autoPlatform.do?oper=… (scripts under uploadfile/<pid>/com_manage/<dataName>/ of the web root). */
public class AutoPlatformActionTest {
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
     * kv holds name, value pairs added after oper; the reply is parsed as JSON.
     */
    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/autoPlatform", request(s, oper, kv)));
    }

    @Test
    public void scriptIsSavedAndReadBack() throws Exception {
        // The test creates the data folder itself before saving into it.
        java.io.File dir = new java.io.File(WEBROOT, "uploadfile/" + P + "/com_manage/d1");
        dir.mkdirs();
        assertTrue(call("updateSript", "fileName", "pay", "dataName", "d1", "script", "print(\"pay\");").getBoolean("flag"));
        assertTrue(new java.io.File(dir, "pay.bsh").isFile());
        // The text read back ends with a newline that the saved script did not have.
        assertEquals("print(\"pay\");\n", call("loadComponentScript", "scriptName", "pay", "dataName", "d1").getString("script"));
        // a script outside the folder is refused
        assertFalse(call("updateSript", "fileName", "pay", "dataName", "../../x", "script", "").getBoolean("flag"));
    }
}
