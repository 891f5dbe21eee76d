package com.ixvavex.testcenter.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionMapping;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.ixvavex.testcenter.FormBean.SetBean;
import com.ralrivo.tc.sysconf.DAOXMLTCConfig;
import com.ralrivo.tc.tester.RunnerResource;
import com.ralrivo.tc.tester.StandInTester;
import com.ralrivo.tc.tester.TNameServe;
import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import testsupport.TestEnv;

/**
 * E5 自动化运行：进程内在回环地址起名字服务并注册替身测试机 TA_127_0_0_1（类型 1 的执行器，
 * 脚本名以 bad 结尾的组件失败），经 /extExecutor/prepare、readclientinfo、start、readdata 运行测试集，
 * 查 allrun 行与结果。
 */
public class EXTExecutorActionTest {

	static final int PID = 9701, UID = 970001;
	static ORB orb;
	static File web;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		web = Files.createTempDirectory("autorun").toFile();
		File runner = new File(web, "tc_runner.xml");
		Files.copy(new File(TestEnv.WEBROOT, "WEB-INF/testcenterConfig/tc_runner.xml").toPath(), runner.toPath());
		DAOXMLTCConfig.load(runner.getPath());

		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		ServerSocket free = new ServerSocket(0);
		String port = String.valueOf(free.getLocalPort());
		free.close();
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBInitialPort", port);
		p.put("com.sun.corba.ee.POA.ORBPersistentServerPort", port);
		p.put("org.omg.CORBA.ORBServerId", "1000000");
		orb = ORB.init(new String[0], p);
		new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
		POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		File script = new File(web, "run.bsh");
		FileWriter w = new FileWriter(script);
		w.write("prepareRunEnv() { } runTask(s, d) { return s.endsWith(\"bad\") ? 3 : 2; }");
		w.close();
		StandInTester tester = new StandInTester("127.0.0.1", script.getPath(), new int[] { 1 });
		tester.initWorkLine(orb, poa);
		NamingContextHelper.narrow(orb.resolve_initial_references("NameService")).rebind(
				new NameComponent[] { new NameComponent(tester.getTesterName(), "") }, poa.servant_to_reference(tester));
		RunnerResource.tnameserv = new TNameServe("127.0.0.1", port);

		TestEnv.createProject(PID, "autorun");
		TestEnv.createUser(UID, "runner15", "pw", 70, PID);
		String db = "testcenter_" + PID;
		TestEnv.exec("INSERT INTO " + db + ".component (pk_id, project_id, level, modulename, scriptname, dataname, runnerid, type) VALUES (1, ?, 1, 'login', 'login', 'd', '1', 2), (2, ?, 1, 'pay', 'paybad', 'd', '1', 2)", PID, PID);
		TestEnv.exec("INSERT INTO " + db + ".allset (pk_id, project_id, name, table_name, level) VALUES (1, ?, 'S1', 'S1', 1)", PID);
		TestEnv.exec("INSERT INTO " + db + ".allcase (pk_id, project_id, name, table_name, level) VALUES (1, ?, 'C1', 'C1', 1), (2, ?, 'C2', 'C2', 1)", PID, PID);
		TestEnv.exec("INSERT INTO " + db + ".allset_set (project_id, case_name, case_type, case_role, table_name, wl_action, set_name) VALUES (?, 'C1', 0, '', 'C1', 0, 'S1'), (?, 'C2', 0, '', 'C2', 0, 'S1')", PID, PID);
		TestEnv.exec("INSERT INTO " + db + ".allcase_set (project_id, case_name, case_type, case_role, table_name, wl_action, set_name, fk_com_id) VALUES (?, 'login_0', 2, '', 'login', 0, 'C1', 1), (?, 'pay_0', 2, '', 'pay', 0, 'C2', 2)", PID, PID);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		//TestEnv.dropProject(PID);
		TestEnv.dropUser(UID);
		if (orb != null) {
			orb.shutdown(false);
			orb.destroy();
		}
	}

	private static MockHttpServletResponse call(String method, MockHttpServletRequest request) throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath("/extExecutor/" + method);
		mapping.setParameter(method);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new EXTExecutorAction().execute(mapping, null, request, response);
		return response;
	}

	@Test(timeout = 120000)
	public void runsTestSetOnStandInTester() throws Exception {
		MockHttpServletRequest request = TestEnv.signedIn(PID, UID, "runner15", 70);
		MockHttpSession session = new MockHttpSession(new MockServletContext("file:" + web.getPath(), new FileSystemResourceLoader()));
		for (String n : new String[] { "Summary", "wfBean", "language" })
			session.setAttribute(n, request.getSession().getAttribute(n));
		SetBean setBean = new SetBean();
		setBean.setId("S1");
		session.setAttribute("SetBean", setBean);
		session.setAttribute("setName_set", "S1");
		request.setSession(session);

		assertEquals("0", JSONObject.fromObject(call("prepare", request).getContentAsString()).getString("success"));
		JSONObject clients = JSONObject.fromObject(call("readclientinfo", request).getContentAsString());
		JSONObject client = clients.getJSONArray("json_logList").getJSONObject(0);
		assertEquals("127.0.0.1", client.getString("runnerIp"));
		assertEquals("TA_127_0_0_1", client.getString("runnerUser"));
		assertEquals(1, client.getInt("runnerType"));

		JSONObject body = new JSONObject();
		body.put("flag", "2");
		body.put("runName", "nightly");
		body.put("runDesc", "E5");
		body.put("runners", "[" + client + "]");
		request.setContent(body.toString().getBytes("UTF-8"));
		assertTrue(JSONObject.fromObject(call("start", request).getContentAsString()).getBoolean("success"));

		JSONObject data;
		do {
			data = JSONObject.fromObject(call("readdata", request).getContentAsString());
			System.out.println("readdata " + data);
		} while (data.getInt("fd_exec_state") == 1);
		assertEquals(3, data.getInt("fd_exec_state"));
		assertEquals(1, data.getInt("fd_success_com"));
		assertEquals(1, data.getInt("fd_failed_com"));

		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select runtimetable, state, runner from allrun where runname='nightly'");
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(2));
		} finally {
			c.close();
		}
	}
}
