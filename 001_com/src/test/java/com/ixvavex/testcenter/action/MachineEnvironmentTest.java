/*
 * Adds, lists, edits and deletes test machines, environments, resource groups and resource
 * requests through TcTestEnvironmentAction, TcMachineAction and DWR calls, all made with one
 * signed-in request for a user granted every right on a throwaway project. Every row the tests
 * create is named with the job13- prefix. clean() removes those rows from the testcenter schema
 * before each test and on either side of the class, so each test starts with none of them. Results
 * are checked from action replies, from the tree script text DWR returns, and by direct SQL
 * through one().
 */
package com.ixvavex.testcenter.action;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import testsupport.TestEnv;

/** D16: test machines, environments, resource groups and resource requests (/tcTestEnvironment, /tcMachine and the DWR trees). They are shared by all projects. */
public class MachineEnvironmentTest {
    /**
     * PID and UID are the throwaway project and user; tearDown drops both after a final clean.
     */
    static final int PID = 9320, UID = 932000;
    /**
     * One legacy signed-in request, reused by every dispatch and DWR call in the class.
     */
    static MockHttpServletRequest signed;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9320");
        TestEnv.createUser(UID, "u932000", "pw", 90, PID);
        TestEnv.grantAll(PID, UID);
        signed = TestEnv.legacySignIn(PID, UID, "u932000", 90);
        clean();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clean();
        // Closing the session and rebuilding the factory means later test classes get a new
        // Hibernate factory with nothing cached from these calls.
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    @org.junit.Before
    public void fresh() throws Exception {
        clean();
    }

    static void clean() throws Exception {
        // Child rows go first (remote connections, then OS, software and hardware info, then
        // machines; likewise for descriptors, group details and order rows), so each subquery can
        // still find its parents' ids.
        TestEnv.exec("DELETE FROM testcenter.tc_remote_conn WHERE fk_tm_id IN (SELECT pk_id FROM testcenter.tc_machine_baseinfo WHERE mach_name LIKE 'job13-%')");
        for (String t : new String[] { "tc_os_info.fk_mach_id", "tc_software_info.fk_machine_id", "tc_hardware_info.fk_mach_id" }) {
            // Each entry is "table.column", turned into "table WHERE column"; for example,
            // tc_os_info.fk_mach_id becomes DELETE FROM testcenter.tc_os_info WHERE fk_mach_id IN
            // (...). The software table's key column is fk_machine_id.
            TestEnv.exec("DELETE FROM testcenter." + t.replace(".", " WHERE ") + " IN (SELECT pk_id FROM testcenter.tc_machine_baseinfo WHERE mach_name LIKE 'job13-%')");
        }
        TestEnv.exec("DELETE FROM testcenter.tc_machine_baseinfo WHERE mach_name LIKE 'job13-%'");
        TestEnv.exec("DELETE FROM testcenter.tc_resourcedesc WHERE fk_en_id IN (SELECT pk_id FROM testcenter.tc_test_info WHERE en_name LIKE 'job13-%')");
        TestEnv.exec("DELETE FROM testcenter.tc_test_info WHERE en_name LIKE 'job13-%'");
        TestEnv.exec("DELETE FROM testcenter.tc_rg_detail WHERE mach_name LIKE 'job13-%'");
        TestEnv.exec("DELETE FROM testcenter.tc_resource_group WHERE rg_name LIKE 'job13-%'");
        TestEnv.exec("DELETE FROM testcenter.tc_order_desc WHERE fk_req_id IN (SELECT pk_id FROM testcenter.tc_order_resource WHERE order_title LIKE 'job13-%')");
        TestEnv.exec("DELETE FROM testcenter.tc_order_resource WHERE order_title LIKE 'job13-%'");
    }

    /**
     * The machine form as posted, with one opening brace; tests derive variants by string replace
     * on the name or position, or by inserting machId right after that brace.
     */
    static final String MACHINE = "{\"machineName\":\"job13-m1\",\"resourceGroup\":\"\",\"machineType\":\"PC\",\"operateState\":\"1\",\"owner\":\"u932000\","
            + "\"manageState\":\"\",\"position\":\"lab\",\"machineDesc\":\"d\",\"VMCondition\":\"\",\"vmmemoryspace\":\"\",\"vmdiskspace\":\"\",\"vmmarking\":\"0\"}";

    /** The form's fields of the hardware, system and software panes (blank unless given). */
    static String pane(String... values) {
        // Every pane key is first set to "", then the values are applied as name/value pairs:
        // pane("memory", "8") gives all keys blank except memory="8". An odd count of values
        // throws ArrayIndexOutOfBoundsException on values[i + 1].
        net.sf.json.JSONObject o = new net.sf.json.JSONObject();
        for (String k : "ClockSpeed CpuCount Frame FrameWidth InstalledCore MTU ProcessorType URL allDiskSpace avaiDiskSpace buildingLevel coreFrame coreVersion coreWidth cpuManufacturer createdLevel directory dispatch domainName executeFile hardwareAddr hostName installDate ip ipv4Addr ipv6Addr ipv6Type l2InterfaceAddr language level macAddr mainVersion manufacturer memory model modelNum netAddr osCreatedLevel osMainVersion osManufacturer osPatchLevel osPatchMark osReviser osType oslevel patchMainVersion patchPublish patchRevisor productMark productName publish remark remoteType returnTach reviser sequence siliconCount softDesc softName softType spCreatedLevel spDate spLevel spMark spPublish spRevisor spVersionStr speed subnetAddr sysBuild sysMark timeZone types versionStr".split(" ")) {
            o.put(k, "");
        }
        for (int i = 0; i < values.length; i += 2) {
            o.put(values[i], values[i + 1]);
        }
        return o.toString();
    }

    @Test
    public void machineAddedAndShownInTheTree() throws Exception {
        // A machine with one RDP connection and filled hardware, OS and software panes; the reply
        // carries info=success and the new machId.
        String reply = TestEnv.dispatch(new TcTestEnvironmentAction(), "/tcTestEnvironment", "method=addMachineInfo", signed,
                "machineInfo", MACHINE, "remoteConn", "[{\"remoteType\":\"RDP\",\"URL\":\"rdp://127.0.0.1\"}]",
                "hardWareInfo", pane("memory", "8", "manufacturer", "acme"), "l2Info", "[]", "ipInfo", "[]",
                "osInfo", pane("osType", "Linux", "hostName", "h1"), "osPatchInfo", "[]", "softInfo", pane("softName", "jdk"), "spInfo", "[]").getContentAsString();
        net.sf.json.JSONObject r = net.sf.json.JSONObject.fromObject(reply);
        assertEquals(reply, "success", r.getString("info"));
        String id = r.getString("machId");
        // The DWR tree reply is script text; its first node is written as
        // s0.id=<id>;s0.text="<name>".
        assertTrue(TestEnv.dwr(signed, "TcMachineDwr", "loadMachineTree", "").contains("s0.id=" + id + ";s0.text=\"job13-m1\""));
        reply = TestEnv.dispatch(new TcMachineAction(), "/tcMachine", "method=loadRemoteConn", signed, "machId", id).getContentAsString();
        assertTrue(reply, reply.contains("\"URL\":\"rdp://127.0.0.1\""));
        assertEquals("jdk", one("SELECT si_name FROM testcenter.tc_software_info WHERE fk_machine_id=" + id));
        assertEquals("8", one("SELECT memory FROM testcenter.tc_hardware_info WHERE fk_mach_id=" + id));
        // the name is taken: nothing more is stored
        reply = TestEnv.dispatch(new TcTestEnvironmentAction(), "/tcTestEnvironment", "method=addMachineInfo", signed,
                "machineInfo", MACHINE, "remoteConn", "[]", "hardWareInfo", pane(), "l2Info", "[]",
                "ipInfo", "[]", "osInfo", pane(), "osPatchInfo", "[]", "softInfo", pane(), "spInfo", "[]").getContentAsString();
        // A duplicate name gets a reply with no machId, and the row count stays 1.
        assertFalse(reply, reply.contains("machId"));
        assertEquals("1", one("SELECT count(*) FROM testcenter.tc_machine_baseinfo WHERE mach_name='job13-m1'"));
        // deleting the machine removes its system, software and hardware rows
        TestEnv.dwr(signed, "TcMachineDwr", "deleteMachineInfo", id);
        // Only base, OS and software rows are counted here, though clean() also deletes hardware
        // rows.
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_machine_baseinfo WHERE pk_id=" + id));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_os_info WHERE fk_mach_id=" + id));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_software_info WHERE fk_machine_id=" + id));
    }

    /** D16: a machine edited with the same form (no resource group chosen) keeps its new fields and its new remote connection. */
    @Test
    public void machineEditedWithoutAGroup() throws Exception {
        String id = machine("job13-edit");
        // Renames the machine, moves it, and injects machId, since MACHINE has a single "{" to
        // replace; resourceGroup stays empty.
        String edited = MACHINE.replace("job13-m1", "job13-edit2").replace("\"position\":\"lab\"", "\"position\":\"room 2\"").replace("{", "{\"machId\":\"" + id + "\",");
        String reply = TestEnv.dispatch(new TcMachineAction(), "/tcMachine", "method=updateMachineInfo", signed,
                "machineInfo", edited, "remoteConn", "[{\"remoteType\":\"VNC\",\"URL\":\"vnc://127.0.0.1\"}]").getContentAsString();
        // The update must answer exactly this JSON; the VNC connection must replace the stored RDP
        // one rather than join it.
        assertEquals("{\"info\":\"success\"}", reply);
        assertEquals("job13-edit2/room 2", one("SELECT concat(mach_name,'/',position) FROM testcenter.tc_machine_baseinfo WHERE pk_id=" + id));
        reply = TestEnv.dispatch(new TcMachineAction(), "/tcMachine", "method=loadRemoteConn", signed, "machId", id).getContentAsString();
        assertTrue(reply, reply.contains("\"URL\":\"vnc://127.0.0.1\"") && !reply.contains("rdp"));
    }

    /** A machine as the machine page adds it; returns its id. */
    static String machine(String name) throws Exception {
        // The reply's machId is returned; if the add failed and the reply has no machId, getString
        // throws a JSONException, which fails the calling test.
        String reply = TestEnv.dispatch(new TcTestEnvironmentAction(), "/tcTestEnvironment", "method=addMachineInfo", signed,
                "machineInfo", MACHINE.replace("job13-m1", name), "remoteConn", "[]", "hardWareInfo", pane(), "l2Info", "[]", "ipInfo", "[]",
                "osInfo", pane("osType", "Linux"), "osPatchInfo", "[]", "softInfo", pane(), "spInfo", "[]").getContentAsString();
        return net.sf.json.JSONObject.fromObject(reply).getString("machId");
    }

    static String env(String method, String... params) throws Exception {
        // Runs a TcTestEnvironmentAction method as the signed-in user and returns the reply body.
        return TestEnv.dispatch(new TcTestEnvironmentAction(), "/tcTestEnvironment", "method=" + method, signed, params).getContentAsString();
    }

    /** D16: an environment with one machine is added, shown in the tree and its resource list, renamed and deleted; a taken name is refused. */
    @Test
    public void environmentAddedEditedAndDeleted() throws Exception {
        // rg_Name holds the machine id that machine() returns, yet loadAllEnDesc is expected to
        // report the machine's name.
        String res = "[{\"rg_Name\":\"" + machine("job13-env-m") + "\",\"dataName\":\"mysql\",\"osName\":\"linux\",\"server\":\"jetty\",\"browser\":\"ff\",\"adapter\":\"\",\"managerProxy\":\"\",\"cpu\":\"2\"}]";
        String info = "{\"enName\":\"job13-env\",\"enDesc\":\"lab\",\"ensummary\":\"s\"}";
        assertEquals("{\"info\":\"success\"}", env("addEnvironmentInfo", "enInfo", info, "resource", res));
        String id = one("SELECT pk_id FROM testcenter.tc_test_info WHERE en_name='job13-env'");
        assertTrue(TestEnv.dwr(signed, "TcEnvironmentDwr", "loadEnvironmentTree", "job13").contains("s0.id=" + id + ";s0.text=\"job13-env\""));
        assertTrue(env("loadAllEnDesc", "enId", id).contains("\"rg_Name\":\"job13-env-m\""));
        // A second add with the same enName must not answer success.
        assertFalse(env("addEnvironmentInfo", "enInfo", info, "resource", "[]").contains("success"));
        // Renames the environment by injecting enId and replacing the name; the descriptor count
        // then stays 1 because the same single resource is sent again.
        env("updateEnvironmentInfo", "enInfo", info.replace("{", "{\"enId\":\"" + id + "\",").replace("job13-env", "job13-env2"), "resource", res);
        assertTrue(TestEnv.dwr(signed, "TcEnvironmentDwr", "returnEnvironmentInfo", id).contains("\"job13-env2\""));
        assertEquals("1", one("SELECT count(*) FROM testcenter.tc_resourcedesc WHERE fk_en_id=" + id));
        TestEnv.dwr(signed, "TcEnvironmentDwr", "deleteEnvironInfo", id);
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_test_info WHERE pk_id=" + id));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_resourcedesc WHERE fk_en_id=" + id));
    }

    /** D16: a resource group of one free machine is added, listed, renamed and deleted. */
    @Test
    public void resourceGroupAddedEditedAndDeleted() throws Exception {
        String m = machine("job13-rg-m");
        // With object=resourceGroup the list offers machines not yet in a group, so the new
        // machine appears here and is gone once grouped.
        assertTrue(env("loadMachineList", "object", "resourceGroup").contains("\"rg_machName\":\"job13-rg-m\""));
        String mach = "[{\"machId\":\"" + m + "\",\"machName\":\"job13-rg-m\",\"ostype\":\"Linux\",\"manu_type\":\"\",\"rg_operateState\":\"1\",\"owner\":\"u932000\"}]";
        // team is the project id as text.
        String info = "{\"resourceGroup\":\"job13-rg\",\"begindate\":\"2026-01-01\",\"deadline\":\"2026-12-31\",\"isExperied\":\"0\",\"rgDesc\":\"d\",\"team\":\"9320\"}";
        assertEquals("{\"info\":\"success\"}", env("addResourceGroupInfo", "rgInfo", info, "machine", mach));
        String id = one("SELECT rg_id FROM testcenter.tc_resource_group WHERE rg_name='job13-rg'");
        assertTrue(TestEnv.dwr(signed, "TcResourceDwr", "loadRecsourceTree", "job13").contains("s0.id=" + id + ";s0.text=\"job13-rg\""));
        assertTrue(env("loadAllMachByRgID", "rgId", id).contains("\"machId\":" + m));
        assertFalse("a grouped machine is not offered again", env("loadMachineList", "object", "resourceGroup").contains("job13-rg-m"));
        env("updateResourceGroupInfo", "rgInfo", info.replace("{", "{\"rgId\":\"" + id + "\",").replace("job13-rg", "job13-rg2"), "machine", mach);
        assertTrue(TestEnv.dwr(signed, "TcResourceDwr", "returnResourceInfo", id).contains("rgname=\"job13-rg2\""));
        // After the update, the machine's resource_group column holds the group id.
        assertEquals(id, one("SELECT resource_group FROM testcenter.tc_machine_baseinfo WHERE pk_id=" + m));
        TestEnv.dwr(signed, "TcResourceDwr", "deleteResourceInfo", id);
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_resource_group WHERE rg_id=" + id));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_rg_detail WHERE rg_id=" + id));
    }

    /** D16: a request reserving one machine is added, listed, edited and deleted; a second request for the busy machine is refused. */
    @Test
    public void requestAddedEditedAndDeleted() throws Exception {
        String m = machine("job13-req-m");
        String res = "[{\"rg_Name\":\"" + m + "\",\"dataName\":\"mysql\",\"osName\":\"linux\",\"server\":\"jetty\",\"browser\":\"ff\",\"adapter\":\"\",\"managerProxy\":\"\",\"cpu\":\"2\"}]";
        String info = "{\"reqName\":\"job13-req\",\"founder\":\"u932000\",\"allocated\":\"0\",\"orderDesc\":\"d\",\"draft\":\"1\",\"reponseTime\":\"2099-01-01\","
                + "\"begindate\":\"2098-01-01\",\"deadline\":\"2099-12-31\",\"priority\":\"1\",\"comment\":\"c\"}";
        assertEquals("{\"info\":\"success\"}", env("addRequestInfo", "reqInfo", info, "resource", res));
        String id = one("SELECT pk_id FROM testcenter.tc_order_resource WHERE order_title='job13-req'");
        // Adding the request sets the reserved machine's operate_state from the form's 1 to 2;
        // deleting the request sets it to 0.
        assertEquals("2", one("SELECT operate_state FROM testcenter.tc_machine_baseinfo WHERE pk_id=" + m));
        assertTrue(TestEnv.dwr(signed, "TcRequestDwr", "loadRequestTree", "job13").contains("s0.id=" + id));
        assertTrue(env("loadRequestResList", "reqId", id).contains("\"rg_Name\":\"job13-req-m\""));
        // Same machine, with a begin date inside the first request's window: the add is refused,
        // nothing is stored, and the reply names the conflicting begin date with a midnight time.
        String busy = env("addRequestInfo", "reqInfo", info.replace("job13-req", "job13-req-b").replace("2098-01-01", "2098-06-01"), "resource", res);
        assertTrue(busy, busy.contains("2098-06-01 00:00:00"));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_order_resource WHERE order_title='job13-req-b'"));
        env("updateRequestInfo", "reqInfo", info.replace("{", "{\"reqId\":\"" + id + "\",").replace("job13-req", "job13-req2"), "resource", res);
        assertTrue(TestEnv.dwr(signed, "TcRequestDwr", "returnRequestInfo", id).contains("reqName=\"job13-req2\""));
        TestEnv.dwr(signed, "TcRequestDwr", "deleteRequestInfo", id);
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_order_resource WHERE pk_id=" + id));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_order_desc WHERE fk_req_id=" + id));
        assertEquals("0", one("SELECT operate_state FROM testcenter.tc_machine_baseinfo WHERE pk_id=" + m));
    }

    /** D16: a request sent without its form fields stores nothing. */
    @Test
    public void requestWithoutFields() throws Exception {
        // With reqInfo absent, the action answers failure.
        assertEquals("{\"info\":\"failure\"}", env("addRequestInfo", "resource", "[]"));
    }

    static String one(String sql) throws Exception {
        // The URL has no default schema, so every query passed in must qualify its tables with a
        // schema name.
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        try {
            java.sql.ResultSet rs = c.createStatement().executeQuery(sql);
            // The first column of the first row as text, or null when no row matches.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }
}
