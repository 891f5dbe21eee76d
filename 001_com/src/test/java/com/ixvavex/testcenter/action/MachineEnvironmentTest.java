package com.ixvavex.testcenter.action;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import testsupport.TestEnv;

/** D16: test machines (/tcTestEnvironment, /tcMachine and the TcMachineDwr tree). Machines are shared by all projects. */
public class MachineEnvironmentTest {
    static final int PID = 9503, UID = 950301;
    static MockHttpServletRequest signed;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9503");
        TestEnv.createUser(UID, "u950301", "pw", 90, PID);
        TestEnv.grantAll(PID, UID);
        signed = TestEnv.legacySignIn(PID, UID, "u950301", 90);
        clean();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clean();
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    static void clean() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.tc_remote_conn WHERE fk_tm_id IN (SELECT pk_id FROM testcenter.tc_machine_baseinfo WHERE mach_name LIKE 'job13-%')");
        TestEnv.exec("DELETE FROM testcenter.tc_machine_baseinfo WHERE mach_name LIKE 'job13-%'");
    }

    static final String MACHINE = "{\"machineName\":\"job13-m1\",\"resourceGroup\":\"\",\"machineType\":\"PC\",\"operateState\":\"1\",\"owner\":\"u950301\","
            + "\"manageState\":\"\",\"position\":\"lab\",\"machineDesc\":\"d\",\"VMCondition\":\"\",\"vmmemoryspace\":\"\",\"vmdiskspace\":\"\",\"vmmarking\":\"0\"}";

    /** The form's fields of the hardware, system and software panes (blank unless given). */
    static String pane(String... values) {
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
        String reply = TestEnv.dispatch(new TcTestEnvironmentAction(), "/tcTestEnvironment", "method=addMachineInfo", signed,
                "machineInfo", MACHINE, "remoteConn", "[{\"remoteType\":\"RDP\",\"URL\":\"rdp://127.0.0.1\"}]",
                "hardWareInfo", pane("memory", "8", "manufacturer", "acme"), "l2Info", "[]", "ipInfo", "[]",
                "osInfo", pane("osType", "Linux", "hostName", "h1"), "osPatchInfo", "[]", "softInfo", pane("softName", "jdk"), "spInfo", "[]").getContentAsString();
        net.sf.json.JSONObject r = net.sf.json.JSONObject.fromObject(reply);
        assertEquals(reply, "success", r.getString("info"));
        String id = r.getString("machId");
        assertTrue(TestEnv.dwr(signed, "TcMachineDwr", "loadMachineTree", "").contains("s0.id=" + id + ";s0.text=\"job13-m1\""));
        reply = TestEnv.dispatch(new TcMachineAction(), "/tcMachine", "method=loadRemoteConn", signed, "machId", id).getContentAsString();
        assertTrue(reply, reply.contains("\"URL\":\"rdp://127.0.0.1\""));
        assertEquals("jdk", one("SELECT si_name FROM testcenter.tc_software_info WHERE fk_machine_id=" + id));
        assertEquals("8", one("SELECT memory FROM testcenter.tc_hardware_info WHERE fk_mach_id=" + id));
        // the name is taken: nothing more is stored
        reply = TestEnv.dispatch(new TcTestEnvironmentAction(), "/tcTestEnvironment", "method=addMachineInfo", signed,
                "machineInfo", MACHINE, "remoteConn", "[]", "hardWareInfo", pane(), "l2Info", "[]",
                "ipInfo", "[]", "osInfo", pane(), "osPatchInfo", "[]", "softInfo", pane(), "spInfo", "[]").getContentAsString();
        assertFalse(reply, reply.contains("machId"));
        assertEquals("1", one("SELECT count(*) FROM testcenter.tc_machine_baseinfo WHERE mach_name='job13-m1'"));
        // deleting the machine removes its system, software and hardware rows
        TestEnv.dwr(signed, "TcMachineDwr", "deleteMachineInfo", id);
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_machine_baseinfo WHERE pk_id=" + id));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_os_info WHERE fk_mach_id=" + id));
        assertEquals("0", one("SELECT count(*) FROM testcenter.tc_software_info WHERE fk_machine_id=" + id));
    }

    static String one(String sql) throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        try {
            java.sql.ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }
}
