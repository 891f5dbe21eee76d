package com.lormeria.cbod.flex.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/**
 * D4: components and their scripts, /tcComponents.do?oper=… (<p>.component); uploaded scripts are
 * kept under file/<pid>/components/<dataName>/ of the web root.
 */
public class TcComponentsActionTest {
    static final int P = 9201, U = 920010;
    static MockHttpServletRequest s;
    static TcComponentsAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new TcComponentsAction();
        TestEnv.createProject(P, "com" + P);
        TestEnv.createUser(U, "comUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "comUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/tcComponents", request(s, oper, kv)));
    }

    static String tree(String name) throws Exception {
        return run(action, "/tcComponents", request(s, "getTree", "nodeId", "*", "name", name, "searchName", "")).getContentAsString();
    }

    @Test
    public void scriptIsUploadedAndAComponentIsStoredOnIt() throws Exception {
        JSONObject group = call("storeComponentGroup", "name", "Web", "desc", "web pages", "parentId", "0");
        assertTrue(group.getBoolean("flag"));
        MockHttpServletRequest up = multipart(request(s, "uploadScipt", "saveDirectory", "d1", "dataName", "d1", "isRepeat", "false"),
                "login.bsh", "print(\"login\");\n".getBytes());
        assertTrue(json(run(action, "/tcComponents", up)).getBoolean("flag"));
        assertTrue(new File(WEBROOT, "file/" + P + "/components/d1/login.bsh").isFile());

        JSONObject com = call("storeComponent", "name", "Login", "version", "1", "desc", "", "extendsComId", "0", "scriptName", "login",
                "runId", "1", "groupName", "Web", "dataName", "d1", "parentId", group.getString("pkId"));
        assertTrue(com.toString(), com.getBoolean("flag"));
        assertTrue(tree("Web").contains("Login"));

        // the script is edited in place and the upload folder removed, both under the web root
        assertTrue(call("updateSript", "dataName", "d1", "fileName", "login", "script", "print(\"changed\");").getBoolean("flag"));
        assertEquals("print(\"changed\");", new String(java.nio.file.Files.readAllBytes(new File(WEBROOT, "file/" + P + "/components/d1/login.bsh").toPath())));
        assertTrue(call("deleteUploadFile", "saveDirectory", "d1").getBoolean("flag"));
        assertFalse(new File(WEBROOT, "file/" + P + "/components/d1").exists());
    }

    @Test
    public void componentNodeIsDeletedWithItsScriptFolder() throws Exception {
        String g = call("storeComponentGroup", "name", "Db", "desc", "", "parentId", "0").getString("pkId");
        run(action, "/tcComponents", multipart(request(s, "uploadScipt", "saveDirectory", "d2", "dataName", "d2", "isRepeat", "false"),
                "query.bsh", "print(\"query\");\n".getBytes()));
        run(action, "/tcComponents", multipart(request(s, "uploadScipt", "saveDirectory", "d2", "dataName", "d2", "isRepeat", "false"),
                "query.xml", "<script/>".getBytes()));
        assertTrue(call("storeComponent", "name", "Query", "version", "1", "desc", "", "extendsComId", "0", "scriptName", "query",
                "runId", "1", "groupName", "Db", "dataName", "d2", "parentId", g).getBoolean("flag"));
        assertTrue(new File(WEBROOT, "file/" + P + "/components/xml/d2.xml").isFile());

        assertEquals("failure", call("deleteComponentNode", "name", "Query", "level", "").getString("info"));
        assertTrue(tree("Db").contains("Query"));
        assertEquals("success", call("deleteComponentNode", "name", "Query", "level", "2").getString("info"));
        assertFalse(tree("Db").contains("Query"));
        assertFalse(new File(WEBROOT, "file/" + P + "/components/d2").exists());
        assertFalse(new File(WEBROOT, "file/" + P + "/components/xml/d2.xml").exists());

        // level 1: the whole group, with the script folders of its components
        run(action, "/tcComponents", multipart(request(s, "uploadScipt", "saveDirectory", "d3", "dataName", "d3", "isRepeat", "false"),
                "insert.bsh", "print(\"insert\");\n".getBytes()));
        assertTrue(call("storeComponent", "name", "Insert", "version", "1", "desc", "", "extendsComId", "0", "scriptName", "insert",
                "runId", "1", "groupName", "Db", "dataName", "d3", "parentId", g).getBoolean("flag"));
        assertEquals("success", call("deleteComponentNode", "name", "Db", "level", "1").getString("info"));
        assertFalse(tree("Db").contains("Insert"));
        assertFalse(new File(WEBROOT, "file/" + P + "/components/d3").exists());
    }

    @Test
    public void groupIsRenamedAndATakenNameIsRefused() throws Exception {
        call("storeComponentGroup", "name", "Ui", "desc", "", "parentId", "0");
        call("storeComponentGroup", "name", "Backend", "desc", "", "parentId", "0");
        assertEquals("success", call("updateComponentName", "newName", "Frontend", "oldName", "Ui", "type", "1").getString("info"));
        java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + P + "?useSSL=false", "root", "");
        try {
            java.sql.ResultSet r = db.createStatement().executeQuery("select count(*) from component where groupname='Frontend'");
            r.next();
            assertEquals(1, r.getInt(1));
        } finally {
            db.close();
        }
        assertEquals("isExists", call("updateComponentName", "newName", "Backend", "oldName", "Frontend", "type", "1").getString("info"));
    }

    @Test
    public void componentNamesAreUniqueInAGroup() throws Exception {
        String g = call("storeComponentGroup", "name", "Api", "desc", "", "parentId", "0").getString("pkId");
        String[] kv = { "name", "Get", "version", "1", "desc", "", "extendsComId", "0", "scriptName", "", "runId", "1", "groupName", "Api",
                "dataName", "", "parentId", g };
        assertTrue(call("storeComponent", kv).getBoolean("flag"));
        assertFalse(call("storeComponent", kv).getBoolean("flag"));
    }
}
