/*
 * Checks that the web-service settings action shows and rewrites two properties files, working on
 * copies under a temporary web root. setUp starts the test environment, copies both shipped files
 * into a temporary WEB-INF/classes folder and points the static SessionConfigListener.realPath at
 * that root, so every later action call reads and writes the copies. call sends one oper as a
 * signed-in user and parses the JSON reply, and props reads a copy back from disk to see what was
 * stored. The tests share the same copied files, and the last test swaps realPath for an empty
 * folder and puts it back in finally.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.servlet.SessionConfigListener;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B15 external systems' settings: /webService.do oper=loadVpConfig|vpServiceConfig|loadRtixConfig|rtixServiceConfig (WEB-INF/classes/*.properties). */
public class WebServiceActionTest {
    /**
     * PID and UID only feed TestEnv.signedIn to build the session; no project or user rows are
     * created in this class.
     */
    private static final int PID = 9217, UID = 920130;
    /**
     * Temporary WEB-INF/classes folder holding the copied files; set once in setUp and read by
     * props.
     */
    private static File classes;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        File root = Files.createTempDirectory("b15web").toFile();
        classes = new File(root, "WEB-INF/classes");
        classes.mkdirs();
        // The source path is relative to the working directory, so the tests must run from the
        // folder that contains 001_com; Files.copy throws if a source file is missing.
        for (String f : new String[] {"vp_service.properties", "rtix_service.properties"}) {
            Files.copy(new File("001_com/src/main/resources", f).toPath(), new File(classes, f).toPath());
        }
        // realPath is static, so this one assignment redirects every action call in the class to
        // the temporary root.
        SessionConfigListener.realPath = root.getAbsolutePath();
    }

    /**
     * params are name/value pairs passed on to TestEnv.dispatch, while oper goes in as the query
     * string; the session is signed in at access level 1.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new WebServiceAction(), "/webService", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b15admin", 1), params).getContentAsString());
    }

    private static Properties props(String name) throws Exception {
        Properties p = new Properties();
        // The file is read fresh on each call, so assertions see the action's last write rather
        // than anything cached.
        FileInputStream in = new FileInputStream(new File(classes, name));
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    @Test
    public void vpAddressIsShownAndChanged() throws Exception {
        JSONObject r = call("loadVpConfig");
        assertEquals("127.0.0.1", r.getString("serviceIp"));
        assertEquals("8089", r.getString("servicePort"));
        assertEquals("8521", r.getString("socketPort"));
        // No serviceUrl is sent; the action is expected to build it from serviceUrl_IP and
        // serviceUrl_PORT into the wsdl address checked on the next line.
        assertTrue(call("vpServiceConfig", "serviceUrl_IP", "localhost", "serviceUrl_PORT", "18080", "socketUrl", "localhost",
                "socketPort", "18521", "connectToVP", "true").getBoolean("flag"));
        assertEquals("http://localhost:18080/VPService/services/VPService?wsdl", props("vp_service.properties").getProperty("serviceUrl"));
        // Two saves with the same address and ports 80 then 81: the stored URL must then carry
        // only the second port, which shows the second save replaces the old value.
        call("vpServiceConfig", "serviceUrl_IP", "10.80.0.1", "serviceUrl_PORT", "80", "socketUrl", "localhost", "socketPort", "18521", "connectToVP", "true");
        call("vpServiceConfig", "serviceUrl_IP", "10.80.0.1", "serviceUrl_PORT", "81", "socketUrl", "localhost", "socketPort", "18521", "connectToVP", "true");
        assertEquals("http://10.80.0.1:81/VPService/services/VPService?wsdl", props("vp_service.properties").getProperty("serviceUrl"));
        // Saves known values again so the reload below has exact settings to compare.
        call("vpServiceConfig", "serviceUrl_IP", "localhost", "serviceUrl_PORT", "18080", "socketUrl", "localhost", "socketPort", "18521", "connectToVP", "true");
        r = call("loadVpConfig");
        assertEquals("18080", r.getString("servicePort"));
        // The reply key socketIp holds what was sent as socketUrl; request and reply use different
        // names.
        assertEquals("localhost", r.getString("socketIp"));
        assertEquals("18521", r.getString("socketPort"));
        assertEquals("true", r.getString("connectToVP"));
    }

    @Test
    public void rtxAndTestCenterAddressesAreShownAndChanged() throws Exception {
        JSONObject r = call("loadRtixConfig");
        assertEquals("8088", r.getString("rtixPort"));
        assertEquals("127.0.0.1", r.getString("tcIp"));
        // Only address and port are sent; the slash after the rtix port and the TestLab path of
        // the tc URL come from the action, as the next two asserts read back.
        assertTrue(call("rtixServiceConfig", "rtixUrl_IP", "127.0.0.1", "rtixUrl_PORT", "18088", "connectToRTIX", "true",
                "tcUrl_IP", "localhost", "tcUrl_PORT", "18080").getBoolean("flag"));
        Properties p = props("rtix_service.properties");
        assertEquals("http://127.0.0.1:18088/", p.getProperty("rtixUrl"));
        assertEquals("http://localhost:18080/TestLab/", p.getProperty("tcUrl"));
        assertEquals("true", call("loadRtixConfig").getString("connectToRTIX"));
        // only the port changes: 80 -> 81 leaves the address 10.80.80.1 as it is
        call("rtixServiceConfig", "rtixUrl_IP", "10.80.80.1", "rtixUrl_PORT", "80", "connectToRTIX", "true", "tcUrl_IP", "10.80.80.1", "tcUrl_PORT", "80");
        call("rtixServiceConfig", "rtixUrl_IP", "10.80.80.1", "rtixUrl_PORT", "81", "connectToRTIX", "true", "tcUrl_IP", "10.80.80.1", "tcUrl_PORT", "81");
        // Read after both saves, so each URL must show port 81 from the second call.
        p = props("rtix_service.properties");
        assertEquals("http://10.80.80.1:81/", p.getProperty("rtixUrl"));
        assertEquals("http://10.80.80.1:81/TestLab/", p.getProperty("tcUrl"));
    }

    @Test
    public void withoutTheSettingsFileNothingIsSaved() throws Exception {
        // Keeps the shared root so finally can restore it; without that, later tests in this class
        // would run against the empty folder.
        String saved = SessionConfigListener.realPath;
        // A new empty folder has no WEB-INF/classes, so the settings file is absent there.
        SessionConfigListener.realPath = Files.createTempDirectory("b15none").toString();
        try {
            // With the file absent the save reports flag false, and the load then returns an empty
            // JSON object.
            assertFalse(call("rtixServiceConfig", "rtixUrl_IP", "127.0.0.1", "rtixUrl_PORT", "1", "connectToRTIX", "false",
                    "tcUrl_IP", "127.0.0.1", "tcUrl_PORT", "2").getBoolean("flag"));
            assertTrue(call("loadRtixConfig").isEmpty());
        } finally {
            SessionConfigListener.realPath = saved;
        }
    }
}
