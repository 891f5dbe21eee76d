package com.ixvavex.testcenter.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.norvono.dictinstance.TField;
import com.ralrivo.tc.sysconf.DAOXMLTCConfig;
import com.ralrivo.tc.sysconf.TCConfig;

import testsupport.TestEnv;
import uk.ltd.getahead.dwr.DWRServlet;

/**
 * E6 执行器类型与运行参数：配置页经 DWR 调 TcSystemDwr，改 TCConfig 并重写 tc_runner.xml
 * （用发布的 tc_runner.xml 的临时副本）。
 */
public class TcSystemDwrTest {
	static final int PID = 9511, UID = 950011;
	static DWRServlet dwr;
	static HttpSession session;
	static File xml;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		xml = File.createTempFile("tc_runner", ".xml");
		xml.deleteOnExit();
		Files.copy(new File(TestEnv.WEBROOT, "WEB-INF/testcenterConfig/tc_runner.xml").toPath(), xml.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		DAOXMLTCConfig.load(xml.getPath());
		TestEnv.createProject(PID, "p9511");
		TestEnv.createUser(UID, "u950011", "pw", 90, PID);
		// 用户在本项目的角色带配置管理（configcontrol）权限
		TestEnv.grantAll(PID, UID, "configcontrol", "handtest", "ispr");
		MockServletContext ctx = new MockServletContext("file:" + TestEnv.WEBROOT);
		dwr = new DWRServlet();
		dwr.init(new MockServletConfig(ctx, "dwr-invoker"));
		// 登录留下的会话：Summary 与 uc 中的角色（角色如登录时一样由 Priority 取得并装配；
		// uc 的数据字典不在本测试里，角色字段直接交给它）
		MockHttpServletRequest req = TestEnv.signedIn(PID, UID, "u950011", 90);
		final Role role = Priority.getRoleByUsername(UID, 90, PID);
		role.fabricate(PID);
		final TField myRole = new TField(null);
		myRole.setValue(role);
		UserContext uc = new UserContext() {
			public TField getField(String name) {
				return "my_role".equals(name) ? myRole : super.getField(name);
			}
		};
		uc.setUserId("u950011");
		req.getSession().setAttribute("uc", uc);
		session = req.getSession();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.dropUser(UID);
		TestEnv.dropProject(PID);
	}

	/** One DWR call as dwr/engine.js posts it; returns the reply script. */
	static String call(String method, String... args) throws Exception {
		StringBuilder body = new StringBuilder("callCount=1\npage=/testcenter/system.jsp\nhttpSessionId=" + session.getId() + "\nscriptSessionId=1\n"
				+ "c0-scriptName=TcSystemDwr\nc0-methodName=" + method + "\nc0-id=0\n");
		for (int i = 0; i < args.length; i++) {
			body.append("c0-param").append(i).append("=string:").append(java.net.URLEncoder.encode(args[i], "UTF-8")).append('\n');
		}
		body.append("batchId=0\n");
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/dwr/call/plaincall/TcSystemDwr." + method + ".dwr");
		req.setPathInfo("/call/plaincall/TcSystemDwr." + method + ".dwr");
		req.setServletPath("/dwr");
		req.setContentType("text/plain");
		req.setContent(body.toString().getBytes("UTF-8"));
		req.setSession(session);
		req.setRequestedSessionId(session.getId());
		MockHttpServletResponse res = new MockHttpServletResponse();
		res.setCharacterEncoding("UTF-8");
		dwr.service(req, res);
		return res.getContentAsString();
	}

	private static String written() throws Exception {
		return new String(Files.readAllBytes(xml.toPath()), "UTF-8");
	}

	@Test
	public void runnersAndLimitsAreChangedAndWrittenBack() throws Exception {
		assertTrue(call("getRunParaInfo"), call("getRunParaInfo").contains("WLMaxIdle:3000"));

		assertTrue(call("addRunners", "2", "Selenium", "tc.bsh", "web pages").contains("\"success\""));
		assertEquals("Selenium", TCConfig.getRunner(2).getName());
		assertTrue(written().contains("<RUNNER ID=\"2\" NAME=\"Selenium\" RESOURCE_SCRIPT=\"tc.bsh\" DESC=\"web pages\" />"));

		assertTrue(call("updateRunners", "2", "3", "WebDriver", "tc.bsh", "browser").contains("\"success\""));
		assertEquals(null, TCConfig.getRunner(2));
		assertEquals("WebDriver", TCConfig.getRunner(3).getName());

		assertTrue(call("setRunning", "5000", "50", "2", "3").contains("\"success\""));
		assertTrue(written().contains("<RUNNING WLMaxIdle=\"5000\" RunMaxComsInQueue=\"50\" MaxUsesPerRole=\"2\" FinishedComProcessorCount=\"3\" />"));
		assertEquals(3, TCConfig.getFinishedComProcessorCount());

		assertTrue(call("deleteRunner", "3").contains("\"success\""));
		assertEquals(null, TCConfig.getRunner(3));
		assertTrue(written().contains("<RUNNER ID=\"1\""));
		assertTrue(!written().contains("ID=\"3\""));
	}

	@Test
	public void wrongInputIsRefused() throws Exception {
		String r = call("setRunning", "", "50", "2", "3");
		assertTrue(r, r.contains("\\u8F93\\u5165\\u53EA\\u80FD\\u4E3A\\u6570\\u5B57")); // 输入只能为数字
		r = call("addRunners", "1", "Again", "tc.bsh", "");
		assertTrue(r, r.contains("ID\\u5DF2\\u7ECF\\u5B58\\u5728")); // ID已经存在
		assertEquals("BeanShell", TCConfig.getRunner(1).getName());
	}
}
