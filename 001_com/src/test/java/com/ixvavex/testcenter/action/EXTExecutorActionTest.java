/*
 * Runs a test set end to end through EXTExecutorAction, using an in-process CORBA name service on
 * a free loopback port and a tester servant that runs a BeanShell script for each component. setUp
 * copies the runner config into the web root, starts the ORB and name service, and binds the
 * tester there. It also writes the script and a screenshot, and inserts the project's components,
 * set, cases, data pool and cycle rows. Each test builds a session with setChosen and drives
 * prepare, readclientinfo, start and readdata through call, then checks the allrun tables over
 * JDBC and the files the run left behind. tearDown drops the project and user and shuts the ORB
 * down.
 */
package com.ixvavex.testcenter.action;

import static org.junit.Assert.assertArrayEquals;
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
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.testcenter.FormBean.SetBean;
import com.lormeria.cbod.flex.FlexCall;
import com.lormeria.cbod.flex.action.TcCaseAction;
import com.lormeria.cbod.flex.mc.action.AutoRunListAction;
import com.ralrivo.tc.sysconf.DAOXMLTCConfig;
import com.ralrivo.tc.tester.RunnerResource;
import com.ralrivo.tc.tester.StandInTester;
import com.ralrivo.tc.tester.TNameServe;
import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import testsupport.TestEnv;

/**
 * E5 自动化运行：进程内在回环地址起名字服务并注册替身测试机 TA_127_0_0_1（类型 1 的执行器，
 * 脚本名以 bad 结尾的组件失败），经 /extExecutor/prepare、readclientinfo、start、readdata 运行测试集，
 * 查 allrun 行与结果（用例 C1 的参数取自数据池）；从计划循环发起的运行再经 /autoRunList.do 列出并读回结果文件、截图与 Word 报告。
 */
public class EXTExecutorActionTest {

	/**
	 * PID names the project and its testcenter_<PID> schema, which every JDBC helper below opens;
	 * UID is the signed-in user, and tearDown drops both.
	 */
	static final int PID = 9510, UID = 950010;
	/**
	 * Written in setUp as the login component's screenshot, then compared byte for byte with what
	 * getRunLogImages returns in the cycle test.
	 */
	static final byte[] SHOT = { (byte) 0x89, 'P', 'N', 'G', 9, 5, 1 };
	/**
	 * Shared by setUp and tearDown; it is still null only if setUp failed before ORB.init, which
	 * is why tearDown checks it.
	 */
	static ORB orb;
	/**
	 * Web root used by FlexCall; the runner config, the run script, the screenshot and the
	 * file/<PID>/autoRunResult tree all live under it.
	 */
	static File web;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		web = FlexCall.WEBROOT;
		TestEnv.compileReports(web);
		// The runner config is copied into the web root and loaded from there, so DAOXMLTCConfig
		// reads the copy rather than the source tree's file.
		File runner = new File(web, "tc_runner.xml");
		Files.copy(new File(TestEnv.WEBROOT, "WEB-INF/testcenterConfig/tc_runner.xml").toPath(), runner.toPath());
		DAOXMLTCConfig.load(runner.getPath());

		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		// Binds the ORB's server side to the loopback interface, the same host the tester and
		// TNameServe are given below.
		System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		// A free port is found by binding port 0 and closing the socket right away; the port then
		// serves both as the initial naming port and as the persistent server port, so TNameServe
		// below can reach the name service on it.
		ServerSocket free = new ServerSocket(0);
		String port = String.valueOf(free.getLocalPort());
		free.close();
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBInitialPort", port);
		p.put("com.sun.corba.ee.POA.ORBPersistentServerPort", port);
		p.put("org.omg.CORBA.ORBServerId", "1000000");
		orb = ORB.init(new String[0], p);
		// Creating the TransientNameService registers the NameService initial reference on this
		// ORB, which the rebind below resolves; the cast is needed because the constructor takes
		// the ee SPI ORB type.
		new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
		POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		// The POA manager must be active before the servant reference made below can answer calls.
		poa.the_POAManager().activate();
		// runTask(s, d) writes <web>/<s>.xml with d's account value inside Disp, then returns 3
		// when s ends with "bad" and 2 otherwise: login gives 2 and paybad gives 3, hence one
		// successful and one failed component per run.
		File script = new File(web, "run.bsh");
		FileWriter w = new FileWriter(script);
		// 工具把结果文件写在运行脚本旁，登录组件另留一张截图
		w.write("prepareRunEnv() { } runTask(s, d) { r = new FileWriter(\"" + web.getPath() + "/\" + s + \".xml\");"
				+ " r.write(\"<Report><Summary passed='1'/><Step><NodeArgs status='Done'><Disp>\" + d.get(\"account\") + \"</Disp></NodeArgs></Step></Report>\");"
				+ " r.close(); return s.endsWith(\"bad\") ? 3 : 2; }");
		w.close();
		// getRunLogInfos is expected to list the screenshot under exactly this name.
		Files.write(new File(web, PID + "_d_login.png").toPath(), SHOT);
		// The tester accepts runner type 1 only; readclientinfo later reports it as runnerType 1
		// with runnerUser TA_127_0_0_1.
		StandInTester tester = new StandInTester("127.0.0.1", script.getPath(), new int[] { 1 });
		tester.initWorkLine(orb, poa);
		// rebind rather than bind, so an existing entry under the tester's name is replaced
		// instead of raising AlreadyBound; the action reaches the servant through this name.
		NamingContextHelper.narrow(orb.resolve_initial_references("NameService")).rebind(
				new NameComponent[] { new NameComponent(tester.getTesterName(), "") }, poa.servant_to_reference(tester));
		// Static field read by the executor code, pointing its name-service lookups at the port
		// chosen above.
		RunnerResource.tnameserv = new TNameServe("127.0.0.1", port);

		TestEnv.createProject(PID, "autorun");
		TestEnv.createUser(UID, "runner15", "pw", 70, PID);
		String db = "testcenter_" + PID;
		// Both components are type 2 with data name 'd' and runner '1'; only their script names
		// differ, and the script's suffix rule makes login pass and paybad fail.
		TestEnv.exec("INSERT INTO " + db + ".component (pk_id, project_id, level, modulename, scriptname, dataname, runnerid, type) VALUES (1, ?, 1, 'login', 'login', 'd', '1', 2), (2, ?, 1, 'pay', 'paybad', 'd', '1', 2)", PID, PID);
		TestEnv.exec("INSERT INTO " + db + ".allset (pk_id, project_id, name, table_name, level) VALUES (1, ?, 'S1', 'S1', 1)", PID);
		// S1 holds cases C1 and C2; login joins C1 as login_0 by direct SQL, while pay joins C2
		// through the flex page below.
		TestEnv.exec("INSERT INTO " + db + ".allcase (pk_id, project_id, name, table_name, level) VALUES (1, ?, 'C1', 'C1', 1), (2, ?, 'C2', 'C2', 1)", PID, PID);
		TestEnv.exec("INSERT INTO " + db + ".allset_set (project_id, case_name, case_type, case_role, table_name, wl_action, set_name) VALUES (?, 'C1', 0, '', 'C1', 0, 'S1'), (?, 'C2', 0, '', 'C2', 0, 'S1')", PID, PID);
		TestEnv.exec("INSERT INTO " + db + ".allcase_set (project_id, case_name, case_type, case_role, table_name, wl_action, set_name, fk_com_id) VALUES (?, 'login_0', 2, '', 'login', 0, 'C1', 1)", PID);
		// 组件 pay 经 flex 用例页放进用例 C2
		FlexCall.json(FlexCall.run(new TcCaseAction(), "/tcCase", FlexCall.request(setChosen(), "addDependCom", "case_clazz", "pay", "case_name", "pay_0",
				"dependRole", "", "dependCom", "", "descp", "", "fk_com_id", "2", "tableName", "C2", "oldComName", "", "scriptName", "paybad")));
		// 用例 C1 的参数 user 绑定数据池 accounts（循环取用）的列 user，赋给组件 login_0 的 account
		TestEnv.exec("INSERT INTO " + db + ".tc_dataport (pk_id, project_id, name, useType) VALUES (1, ?, 'accounts', 2)", PID);
		// The pool has one column, user, holding one value, alice; the relation binds case
		// parameter user to that column, and the io row assigns it to login_0.account. The script
		// reads it back as d.get("account"), so the result file shows alice.
		TestEnv.exec("INSERT INTO " + db + ".tc_dp_columns (projectId, fk_dp_id, column_name, column_seq) VALUES (?, 1, 'user', 1)", PID);
		TestEnv.exec("INSERT INTO " + db + ".tc_dp_values (projectId, fk_dp_id, value1) VALUES (?, 1, 'alice')", PID);
		TestEnv.exec("INSERT INTO " + db + ".tc_dp_req_relation (project_id, para_name, cols_name, check_mode, fk_dp_id, fk_id, type) VALUES (?, 'user', 'user', 0, 1, 1, 0)", PID);
		TestEnv.exec("INSERT INTO " + db + ".allcase_set_io (project_id, type, name, assign, set_name) VALUES (?, 0, 'user', 'login_0.account', 'C1')", PID);
		// plan_cycle_set row 1 ties S1 to cycle 5: the cycle test starts with cycleId 1 and then
		// lists and reports by cycle 5.
		TestEnv.exec("INSERT INTO " + db + ".plan_cycle_set (pk_id, project_id, cycle_id, name, set_table_name) VALUES (1, ?, 5, 'S1', 'S1')", PID);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.dropProject(PID);
		TestEnv.dropUser(UID);
		if (orb != null) {
			orb.shutdown(false);
			orb.destroy();
		}
	}

	/**
	 * The mapping's parameter is the method name, so the dispatch action runs the method of that
	 * name; the form is null, and the raw response is returned for the caller to parse.
	 */
	private static MockHttpServletResponse call(String method, MockHttpServletRequest request) throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath("/extExecutor/" + method);
		mapping.setParameter(method);
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8"); // as EncodingActionServlet does
		new EXTExecutorAction().execute(mapping, null, request, response);
		return response;
	}

	/** 登录后选了测试集 S1 的会话（页面所在的 web 应用在临时目录） */
	private static MockHttpServletRequest setChosen() {
		// Each call returns a new request and session, so executor state stored in the session
		// lasts only as long as the request a test keeps reusing.
		MockHttpServletRequest request = TestEnv.signedIn(PID, UID, "runner15", 70);
		MockHttpSession session = new MockHttpSession(FlexCall.CONTEXT);
		for (String n : new String[] { "Summary", "wfBean", "language" })
			session.setAttribute(n, request.getSession().getAttribute(n));
		SetBean setBean = new SetBean();
		setBean.setId("S1");
		session.setAttribute("SetBean", setBean);
		session.setAttribute("setName_set", "S1");
		request.setSession(session);
		return request;
	}

	private static JSONObject start(MockHttpServletRequest request, String runName, String runners) throws Exception {
		// The body is a lenient JSON literal with unquoted keys; runners is spliced in as raw
		// array text, for example "[]" to test the no-runner error.
		request.setContent(("{flag:'2',runName:'" + runName + "',runDesc:'E5',runners:" + runners + "}").getBytes("UTF-8"));
		return JSONObject.fromObject(call("start", request).getContentAsString());
	}

	/**
	 * Polls readdata with no pause until fd_exec_state is neither 0 nor 1, and returns that last
	 * reply; if a run never stops, only the test's 120000 ms timeout ends the loop.
	 */
	private static JSONObject readUntilStopped(MockHttpServletRequest request) throws Exception {
		JSONObject data;
		do {
			data = JSONObject.fromObject(call("readdata", request).getContentAsString());
		} while (data.getInt("fd_exec_state") == 1 || data.getInt("fd_exec_state") == 0);
		return data;
	}

	/**
	 * The allrun state for the named run, or -99 when no row has that name.
	 */
	private static int runState(String runName) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select state from allrun where runname='" + runName + "'");
			return rs.next() ? rs.getInt(1) : -99;
		} finally {
			c.close();
		}
	}

	/**
	 * runtimetable is the key that the log tables use as runname, and the name of the run's result
	 * directory; null when there is no row.
	 */
	private static String runTable(String runName) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select runtimetable from allrun where runname='" + runName + "'");
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The where text is spliced in as given; the result set always has one row because count(*) is
	 * used without grouping.
	 */
	private static int count(String table, String where) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table + " where " + where);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	@Test(timeout = 120000)
	public void runsTestSetOnStandInTester() throws Exception {
		MockHttpServletRequest request = setChosen();
		// prepare must come before readclientinfo and start; "0" in success is what this action
		// returns for a good prepare.
		assertEquals("0", JSONObject.fromObject(call("prepare", request).getContentAsString()).getString("success"));
		JSONObject clients = JSONObject.fromObject(call("readclientinfo", request).getContentAsString());
		JSONObject client = clients.getJSONArray("json_logList").getJSONObject(0);
		assertEquals("127.0.0.1", client.getString("runnerIp"));
		assertEquals("TA_127_0_0_1", client.getString("runnerUser"));
		assertEquals(1, client.getInt("runnerType"));

		// The client object read above is sent back verbatim as the only runner.
		assertTrue(start(request, "nightly", "[" + client + "]").getBoolean("success"));
		JSONObject data = readUntilStopped(request);
		// 3 is the state readUntilStopped ends on, and allrun.state matches it once the run is
		// over.
		assertEquals(3, data.getInt("fd_exec_state"));
		assertEquals(1, data.getInt("fd_success_com"));
		assertEquals(1, data.getInt("fd_failed_com"));
		assertEquals(3, runState("nightly"));
		String run = "runname in (select runtimetable from allrun where runname='nightly')";
		// Both components are logged, but only pay_0 gets an error row, keyed as
		// set#case#component.
		assertEquals(2, count("allrun_set_log", run));
		assertEquals(1, count("allrun_set_err", run + " and comname='S1#C2#pay_0'"));
		assertEquals(1, count("allrun_caselog", run + " and case_name='S1#C1' and state=2"));
		assertEquals(1, count("allrun_caselog", run + " and case_name='S1#C2' and state=3"));
		String table = runTable("nightly");
		// The result file is read from file/<PID>/autoRunResult/<runtimetable>/, named by the full
		// component key.
		String result = new String(Files.readAllBytes(new File(web, "file/" + PID + "/autoRunResult/" + table + "/S1#C1#login_0.xml").toPath()), "UTF-8");
		assertTrue(result, result.contains("<Disp>alice</Disp>")); // 数据池的值经工作线交给了工具

		// 同一会话中的第二次运行
		call("prepare", request);
		// The same session is reused, so prepare is called again before start; the second run must
		// still score one success and one failure.
		start(request, "nightly2", "[" + client + "]");
		data = readUntilStopped(request);
		assertEquals(1, data.getInt("fd_success_com"));
		assertEquals(1, data.getInt("fd_failed_com"));
		assertEquals(3, runState("nightly2"));
		assertEquals(1, count("allrun_caselog", "runname in (select runtimetable from allrun where runname='nightly2') and case_name='S1#C2' and state=3"));
	}

	@Test(timeout = 120000)
	public void suspendResumeStopAndCancelActOnTheRun() throws Exception {
		MockHttpServletRequest request = setChosen();
		call("prepare", request);
		String runner = "[{runnerIp:'127.0.0.1',runnerUser:'TA_127_0_0_1',runnerType:1}]";
		// An empty runners array is refused with success false before any run starts.
		JSONObject none = start(request, "none", "[]");
		assertEquals(false, none.getBoolean("success"));
		assertEquals("没有选择执行器", none.getString("error_msg"));

		// 没有在名字服务中登记的测试机：运行等着，停止后结束
		start(request, "ghost", "[{runnerIp:'127.0.0.2',runnerUser:'TA_127_0_0_2',runnerType:1}]");
		// While the run waits on a tester the name service does not know, readdata reports an
		// empty errorInfo, and only stop ends the run.
		assertEquals("", JSONObject.fromObject(call("readdata", request).getContentAsString()).getString("errorInfo"));
		call("stop", request);
		assertEquals(3, readUntilStopped(request).getInt("fd_exec_state"));
		assertEquals(3, runState("ghost"));

		start(request, "paused", runner);
		// Right after suspend, readdata reports state 2; resume returns success, and the run then
		// reaches 3.
		call("suspend", request);
		assertEquals(2, JSONObject.fromObject(call("readdata", request).getContentAsString()).getInt("fd_exec_state"));
		assertTrue(JSONObject.fromObject(call("resume", request).getContentAsString()).getBoolean("success"));
		assertEquals(3, readUntilStopped(request).getInt("fd_exec_state"));
		assertEquals(3, runState("paused"));

		start(request, "stopped", runner);
		call("stop", request);
		assertEquals(3, readUntilStopped(request).getInt("fd_exec_state"));
		assertEquals(3, runState("stopped"));

		// cancel removes ETCExecutor from the session, after which readdata answers with success
		// false.
		call("cancel", request);
		assertEquals(null, request.getSession().getAttribute("ETCExecutor"));
		assertEquals(false, JSONObject.fromObject(call("readdata", request).getContentAsString()).getBoolean("success"));
	}

	private static MockHttpServletResponse autoRunList(String oper, String... params) throws Exception {
		// Each call builds its own request through setChosen; oper selects the AutoRunListAction
		// method and params are name/value pairs.
		return FlexCall.run(new AutoRunListAction(), "/autoRunList", FlexCall.request(setChosen(), oper, params));
	}

	/** 从计划循环 5 的测试集（plan_cycle_set 1）发起的运行列在 /autoRunList.do 的循环下；结果页读到运行写下的结果文件、截图，Word 报告按它的用例日志统计 */
	@Test(timeout = 120000)
	public void runStartedFromACycleShowsInTheAutoRunListWithWhatItWrote() throws Exception {
		MockHttpServletRequest request = setChosen();
		call("prepare", request);
		// cycleId is the plan_cycle_set key (1), not the cycle itself; the list and report below
		// use cycle 5, which that row maps to.
		request.addParameter("cycleId", "1");
		start(request, "cycled", "[{runnerIp:'127.0.0.1',runnerUser:'TA_127_0_0_1',runnerType:1}]");
		readUntilStopped(request);

		JSONObject list = FlexCall.json(autoRunList("findAllRunList", "cycleId", "5", "runner", "", "startTime", "", "endTime", "", "pageIndex", "1", "pageCount", "10"));
		assertEquals(1, list.getInt("total"));
		assertEquals("cycled", list.getJSONArray("returnInfo").getJSONObject(0).getString("runName"));
		String table = runTable("cycled");
		// runName here takes the runtimetable value rather than the run's display name; qtp
		// carries the result file text containing alice.
		JSONObject log = FlexCall.json(autoRunList("getRunLogInfos", "runName", table, "setName", "C1", "comName", "S1#C1#login_0"));
		assertTrue(log.toString(), log.get("qtp").toString().contains("alice"));
		assertEquals(PID + "_d_login.png", log.getJSONArray("returnInfoImage").getJSONObject(0).getString("name"));
		assertArrayEquals(SHOT, autoRunList("getRunLogImages", "runTable", table, "name", PID + "_d_login.png", "setName", "C1",
				"comName", "S1#C1#login_0").getContentAsByteArray());
		// ISO-8859-1 maps each byte to one char, so the RTF header and the percentage can be
		// matched on the raw bytes.
		String word = new String(autoRunList("readWordForCycle", "cycleId", "5", "type", "1").getContentAsByteArray(), "ISO-8859-1");
		assertTrue(word.startsWith("{\\rtf1") && word.contains("50.0")); // 循环中 2 条用例成功 1 条
	}
}
