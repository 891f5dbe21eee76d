package tc.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.rennotra.engine.Engine;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.helper.BasicMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.filetrans.server.FileTransServer;
import com.ixvavex.standin.RtxWebService;
import com.ixvavex.standin.SoapHostStandIn;
import com.ixvavex.standin.VpHost;
import com.ixvavex.standin.VpWebService;
import com.lormeria.cbod.flex.service.impl.EmailManageServiceImpl;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.service.impl.ProjectServiceImpl;
import com.lormeria.cbod.flex.servlet.BugManageServlet;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.lormeria.cbod.servlet.SessionConfigListener;

import tc.service.factory.ServiceFactory;
import tc.service.rtx.RTXServiceImp;

import testsupport.TestEnv;

/**
 * C7：VP 系统经 XFire 调用 /services/TcService (TCWebInterface)：项目是否存在、VP 把缺陷置为完成 (5) / 关闭 (8)。
 * vp_service.properties 设 connectToVP=true (否则这些调用不做事)，rtix_service.properties 设 connectToRTIX=true，指向本机的 RTX 替身。
 * 项目 9120 (pro_code P9120，默认项目代表 912000)，缺陷 bug_new_id 7。
 * C7 推送：项目 9122 (P9122) 里经 bugM.do 流转的缺陷，确认 (2) 时推给 VP (newProblemNotify)，关闭 (8) / 重新打开 (7) 时
 * 告知 VP (updateproblemStatus)，提交后给处理人发 RTX 消息；VP 为本机替身 VpHost。报告缺陷时的邮件发到进程内 SMTP。
 */
public class TcWebServiceImplTest {
	/**
	 * PID receives the inbound calls and holds the bug row BUG, handled by PM. Bugs reported
	 * through `bugM` go to TC as TESTER.
	 */
	private static final int PID = 9120, PM = 912000, BUG = 9120001, TC = 9122, TESTER = 912001;
	/**
	 * Set from the id that `addProjectNew` returns; it stays 0 if setUp fails first, and tearDown
	 * then skips dropping it.
	 */
	private static int QX;
	private static FileTransServer vpFiles;
	private static SoapHostStandIn rtx, vp;
	private static VpHost vpHost;
	/**
	 * TESTER's session in project TC at access level 2, shared by every `bugM` call.
	 */
	private static MockHttpServletRequest signedIn;
	/**
	 * Request namespace that `TestEnv.soap` puts on the operation element.
	 */
	private static final String NS = "http://service.tc";

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		// Serves as the program's real path, so the properties can be rewritten without touching
		// the shipped resources.
		File root = Files.createTempDirectory("c7root").toFile();
		new File(root, "WEB-INF/classes").mkdirs();
		for (String f : new String[] { "vp_service.properties", "rtix_service.properties" })
			Files.copy(new File("001_com/src/main/resources", f).toPath(), new File(root, "WEB-INF/classes/" + f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// VP 的文件传输服务 (替身，本机)：VP 放缺陷的目录 drop/InnerBugs.xml
		File vpRoot = Files.createTempDirectory("vpdrop").toFile();
		new File(vpRoot, "drop").mkdirs();
		// A drop folder with one bug that `createNewBug "drop"`, the call used by
		// `vpCreatesABugFromItsDropFolder`, turns into a bug row; its bugname, bugcode,
		// importancelv and priority reappear as alias, os, severity and priority.
		Files.write(new File(vpRoot, "drop/InnerBugs.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><InnerBugs><InnerBug>"
				+ "<bugname>from vp</bugname><bugcode>QX-1</bugcode><trancode>T01</trancode><desdetail>vp desc</desdetail><attachpj>v1</attachpj>"
				+ "<importancelv>3</importancelv><priority>2</priority><findperson>f</findperson><createperson>c</createperson><createbank>b</createbank>"
				+ "<projectname>qx</projectname><attachment/></InnerBug></InnerBugs>").getBytes("UTF-8"));
		// A folder whose file parses but holds no bug, used to check that `createNewBug` answers
		// "1".
		new File(vpRoot, "empty").mkdirs();
		Files.write(new File(vpRoot, "empty/InnerBugs.xml").toPath(), "<InnerBugs/>".getBytes("UTF-8"));
		// Port 0 lets the system pick a free port, which `getPort` reads back for `socketPort`
		// below.
		vpFiles = new FileTransServer(0, vpRoot);
		vpFiles.start();
		// VP 的 Web 服务 (替身，本机)，读取 TC 送到上面文件服务的缺陷
		vpHost = new VpHost(vpRoot);
		// Also on a free port; `getUrl` gives the address that replaces the default VP service
		// URL.
		vp = new SoapHostStandIn(VpWebService.class, vpHost, 0, "/VPService/services/VPService");
		File vpp = new File(root, "WEB-INF/classes/vp_service.properties"); // 与 VP 对接
		// Read and written as ISO-8859-1, the encoding of properties files, so every other byte
		// round-trips unchanged. Each `replace` only matches the exact shipped default text; if
		// that text differs, the file stays as shipped.
		Files.write(vpp.toPath(), new String(Files.readAllBytes(vpp.toPath()), "ISO-8859-1").replace("connectToVP=false", "connectToVP=true")
				.replace("socketPort=8521", "socketPort=" + vpFiles.getPort())
				.replace("http://127.0.0.1:8089/VPService/services/VPService", vp.getUrl()).getBytes("ISO-8859-1"));
		new File(root, "file").mkdirs(); // ServiceFactory 在其下建 vpservicefile
		// Clears the static factory instance so a new one is made once the rewritten properties
		// are in place.
		ServiceFactory.instance = null;
		// RTX 消息服务 (替身，本机)
		rtx = new SoapHostStandIn(RtxWebService.class, 0, "/RtxWebSvr/services/RtxWebService");
		File rp = new File(root, "WEB-INF/classes/rtix_service.properties");
		Files.write(rp.toPath(), new String(Files.readAllBytes(rp.toPath()), "ISO-8859-1").replace("connectToRTIX=false", "connectToRTIX=true")
				.replace("rtixUrl=http://127.0.0.1:8088/", "rtixUrl=" + rtx.getUrl().replace("RtxWebSvr/services/RtxWebService", "")).getBytes("ISO-8859-1"));
		SessionConfigListener.realPath = root.getAbsolutePath(); // 如 SessionConfigListener 在启动时所设
		TestEnv.createProject(PID, "p9120");
		TestEnv.createUser(PM, "u912000", "pw", 5, PID);
		// P9120 is the code by which the SOAP calls name this project.
		TestEnv.exec("UPDATE testcenter.project_table SET pro_code='P9120' WHERE id=?", PID);
		String db = "testcenter_" + PID;
		// Priority row 1 is marked default, and the next line binds it to PM; the test Javadoc
		// names this PM as the default representative.
		TestEnv.exec("INSERT INTO " + db + ".priority_table (pk_id, project_id, access_level, is_default) VALUES (1, ?, 5, 1)", PID);
		TestEnv.exec("INSERT INTO " + db + ".role_fun_group (project_id, fk_priority_id, username) VALUES (?, 1, ?)", PID, String.valueOf(PM));
		// Bug row BUG starts at status 2 with sponsorship_total 2, handled by PM. VP names it by
		// bug_new_id 7, and `vpFinishesTheBug` expects 5/5 afterwards.
		TestEnv.exec("INSERT INTO " + db + ".bug_table (id, project_id, bug_new_id, alias, status, sponsorship_total, handler_id) VALUES (?,?,7,'vp bug',2,2,?)", BUG, PID, PM);
		// Gives BUG a workflow instance, so status calls on it have a workflow to move.
		Engine.getInstance().createWorkflow(BUG, 1, PID);
		// 工控 (QX) 项目：VP 新建的缺陷都进此项目 (TCVPDictionary.QXProjectCode)，由程序建立；默认项目代表同上，
		// 以项目经理加入并给以新项目的默认项目经理功能组 (pk_id 1)
		ProjectTable qx = new ProjectTable();
		qx.setName("qx9121");
		qx.setPro_code("8800001");
		// The returned JSON carries the new project's id.
		JSONObject made = new ProjectServiceImpl().addProjectNew(qx, false, JSONObject.fromObject("{\"attribute\":[]}"), TestEnv.WEBROOT, "zh_CN");
		QX = made.getInt("id");
		// Adds PM to QX with function group 1 at access level 5.
		FlexDAOFactory.getInstance().getProjectDAO().add_users_proj(new Integer[] { PM }, new int[] { 1 }, 5, QX);
		// 与 VP 对接的项目：项目库里的项目行 (建项目时由总库复制)；测试员由 VP 建 (editUser，TC 用户号即 VP 用户号) 并加入项目
		TestEnv.createProject(TC, "p9122");
		TestEnv.exec("UPDATE testcenter.project_table SET pro_code='P9122' WHERE id=?", TC);
		// Copies the main row into the project's own schema.
		// `bugOfAProjectWithoutCodeIsNotTakenAsPushed` clears pro_code in this copy only.
		TestEnv.exec("INSERT INTO testcenter_" + TC + ".project_table (id, name, pro_code) SELECT id, name, pro_code FROM testcenter.project_table WHERE id=?", TC);
		TestEnv.dropUser(TESTER);
		// Removes any TESTER user and workflow definition left by an earlier run, so that
		// `editUser` creates them afresh.
		Engine.getInstance().removeUserDefinition(TESTER);
		new File(vpRoot, "users").mkdirs();
		Files.write(new File(vpRoot, "users/Users.xml").toPath(), ("<Users><User><userid>" + TESTER + "</userid><loginname>u912001</loginname><username>测试员</username>"
				+ "<password>cHc=</password><email>u912001@tc.test</email><phonenumber/><delflag>0</delflag></User></Users>").getBytes("UTF-8"));
		assertEquals("true", call("editUser", "users"));
		// Operation "0" adds the user to project P9122 and "1" removes, as
		// `vpAddsAndRemovesProjectMembers` shows; "0" is the success reply.
		assertEquals("0", call("addOrRemoveProjectUsers", String.valueOf(TESTER), "P9122", "0"));
		// Called again here, after the projects and users above exist.
		StringUtilInitData.initLoadInfo();
		signedIn = TestEnv.signedIn(TC, TESTER, "u912001", 2);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		vpFiles.close();
		rtx.close();
		vp.close();
		ServiceFactory.connectToVP = false; // 之后的测试不再连本类的替身
		RTXServiceImp.connectToRTIX = false;
		TestEnv.dropProject(TC);
		Engine.getInstance().removeUserDefinition(TESTER);
		TestEnv.dropUser(TESTER);
		TestEnv.dropProject(PID);
		// QX is dropped only when setUp got as far as creating it.
		if (QX > 0) TestEnv.dropProject(QX);
		TestEnv.dropUser(PM);
	}

	private static String call(String op, String... args) throws Exception {
		String p = "";
		// Each argument becomes `<ns:inN>` in order and is not XML-escaped. For example,
		// ("checkProjectExist", "P9120") sends `<ns:in0>P9120</ns:in0>`.
		for (int i = 0; i < args.length; i++) p += "<ns:in" + i + ">" + args[i] + "</ns:in" + i + ">";
		// Takes the text of the first element named `out`, with or without a prefix, up to the
		// next tag. If there is none, as in a fault, the result is null.
		Matcher m = Pattern.compile("<(?:\\w+:)?out[^>]*>([^<]*)<").matcher(TestEnv.soap("TcService", NS, op, p));
		return m.find() ? m.group(1) : null;
	}

	private static String bug() throws Exception {
		// Reads BUG's status and sponsorship_total from PID's schema, returned as
		// "status/sponsorship" such as "5/5".
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT status, sponsorship_total FROM bug_table b WHERE id=" + BUG);
		r.next();
		return r.getInt(1) + "/" + r.getInt(2);
	}

	/**
	 * Name/value pairs of the report form. The handler is TESTER, who also reports, so a report
	 * mails one person; the alias A9122 and the description reappear in what VP receives.
	 */
	private static final String[] FIELDS = { "bug_table_alias", "A9122", "bug_text_table_additional_information", "add",
			"bug_table_category", "1", "category", "cat", "fk_case_id", "0", "bug_table_reproducibility", "10",
			"bug_table_severity", "50", "bug_table_priority", "30", "bug_table_deadline", "2027-01-01",
			"bug_table_handler_id", String.valueOf(TESTER), "bug_text_table_description", "desc", "bug_table_summary", "sum",
			"bugfiletableId", "", "customfield", "" };

	/** bugM.do as the bug pages call it; kv: further request parameters */
	private static JSONObject bugM(String oper, String... kv) throws Exception {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/bugM.do");
		r.setSession(signedIn.getSession());
		r.addParameter("oper", oper);
		// Defaults are added first and `kv` is set after, so a `kv` name replaces its default; for
		// example, `bug_table_summary` "mailed" replaces "sum".
		for (int i = 0; i < FIELDS.length; i += 2) r.addParameter(FIELDS[i], FIELDS[i + 1]);
		for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// Calls the servlet directly on a new POST; every reply is read as JSON with `flag`, plus
		// `bugId` for a report.
		new BugManageServlet().service(r, resp);
		return JSONObject.fromObject(resp.getContentAsString());
	}

	/** steps into and submits each target in turn; false at the first refusal */
	private static boolean moveTo(int bug, int... targets) throws Exception {
		// Each target takes a stepinto then a submit. For example, (bug, 2, 8) makes four calls,
		// and a refusal stops before any later target.
		for (int t : targets) {
			for (String state : new String[] { "stepinto", "submit" }) {
				JSONObject j = bugM("operateWorkFlow", "bugId", String.valueOf(bug), "state", state, "tar_activity_id", String.valueOf(t));
				if (!j.getBoolean("flag")) return false;
			}
		}
		return true;
	}

	@Test
	public void confirmPushesTheBugToVpAndMessagesTheHandler() throws Exception {
		int bug = bugM("bugReport").getInt("bugId");
		// Cleared after the report, so the count below holds only what confirming sent.
		rtx.getCalls().clear();
		assertTrue(moveTo(bug, 2));
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + TC + "?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT bug_new_id FROM bug_table WHERE id=" + bug);
		r.next();
		// `vpHost` keys pushed problems by bugcode, which here is the bug's bug_new_id.
		Map<String, String> p = vpHost.getProblem(String.valueOf(r.getInt(1)));
		assertTrue("VP 收到并读了送来的 InnerBugs.xml", p != null);
		// Checks the pushed fields: the alias, the project code, the description and TESTER's id
		// as creator.
		assertEquals("A9122/P9122/desc/" + TESTER, p.get("bugname") + "/" + p.get("attachpj") + "/" + p.get("desdetail") + "/" + p.get("createperson"));
		assertEquals(1, rtx.getCalls().size());
		// The message goes to the handler's login name and quotes the bug alias.
		assertTrue(rtx.getCalls().get(0), rtx.getCalls().get(0).startsWith("sendNotify(u912001,消息提醒,[您有缺陷待处理，缺陷名称【A9122】"));
	}

	@Test
	public void closeAndReopenOfAVpBugAreToldToVp() throws Exception {
		int bug = bugM("bugReport").getInt("bugId");
		// 来自 VP 的缺陷 (AnalyticXML 存法)：view_state 1，os 为 VP 问题单号，build 0
		TestEnv.exec("UPDATE testcenter_" + TC + ".bug_table SET view_state=1, os='QX-9', build='0' WHERE id=?", bug);
		// Confirming (2) then closing (8) reaches VP only as a status change under the VP number
		// QX-9.
		assertTrue(moveTo(bug, 2, 8));
		// `statusBy` is the user who closed the bug and `projectCode` is TC's code.
		assertEquals("8/" + TESTER + "/P9122", vpHost.getProblem("QX-9").get("status") + "/" + vpHost.getProblem("QX-9").get("statusBy") + "/" + vpHost.getProblem("QX-9").get("projectCode"));
		assertTrue(moveTo(bug, 7));
		assertEquals("7", vpHost.getProblem("QX-9").get("status"));
		assertEquals("确认时不把来自 VP 的缺陷再推给 VP", null, vpHost.getProblem("QX-9").get("bugname"));
	}

	@Test
	public void closeAndReopenOfABugReportedHereAreToldToVpByItsBugcode() throws Exception {
		int bug = bugM("bugReport").getInt("bugId"); // 本系统的缺陷：os 为空，VP 以确认时推送的 bugcode (bug_new_id) 知之
		// A local bug is pushed at confirm (2) and then told it is closed (8) under the same
		// bug_new_id.
		assertTrue(moveTo(bug, 2, 8));
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + TC + "?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT bug_new_id FROM bug_table WHERE id=" + bug);
		r.next();
		Map<String, String> p = vpHost.getProblem(String.valueOf(r.getInt(1)));
		assertEquals("推送的缺陷，关闭", "A9122/8", p.get("bugname") + "/" + p.get("status"));
		assertTrue(moveTo(bug, 7));
		// `p` was fetched before the reopen, so this relies on `vpHost` updating that same map.
		assertEquals("7", p.get("status"));
	}

	@Test
	public void reportedBugIsMailedToTheLocalSmtp() throws Exception {
		// Synchronized because the SMTP server delivers messages on its own thread.
		final List<byte[]> mails = Collections.synchronizedList(new ArrayList<byte[]>());
		// Port 0 picks a free port on loopback, and the listener keeps each message's raw bytes.
		SMTPServer smtp = SMTPServer.port(0).bindAddress(InetAddress.getByName("127.0.0.1")).messageHandler(new BasicMessageListener() {
			public void messageArrived(MessageContext context, String from, String to, byte[] data) {
				mails.add(data);
			}
		}).build();
		smtp.start();
		try {
			assertTrue(new EmailManageServiceImpl().update(mailServer(smtp.getPortAllocated())).getBoolean("flag"));
			bugM("bugReport", "bug_table_summary", "mailed");
			assertEquals("报告人即处理人：一封", 1, mails.size());
			MimeMessage m = new MimeMessage(null, new ByteArrayInputStream(mails.get(0)));
			assertEquals("u912001@tc.test", m.getAllRecipients()[0].toString());
			// The subject ends in ']' followed by the summary, which here is "mailed".
			assertTrue(m.getSubject(), m.getSubject().endsWith("]mailed"));
		} finally {
			smtp.stop();
			// In `finally`, so the port 25 settings are put back even when an assertion fails.
			new EmailManageServiceImpl().update(mailServer(25)); // 发布时的设置
		}
	}

	/**
	 * Plain SMTP on loopback with no authentication; only the port differs between the test and
	 * the restore.
	 */
	private static JSONObject mailServer(int port) {
		JSONObject j = new JSONObject();
		j.put("type", "smtp");
		j.put("host", "127.0.0.1");
		j.put("user", "");
		j.put("password", "");
		j.put("auth", "false");
		j.put("port", String.valueOf(port));
		j.put("url", "");
		return j;
	}

	@Test
	public void vpFinishesTheBug() throws Exception {
		rtx.getCalls().clear();
		// "1" means project P9120 exists; `unknownBugOrStatusIsRefused` shows "0" for an unknown
		// code.
		assertEquals("1", call("checkProjectExist", "P9120"));
		// Names bug_new_id 7 of P9120 with target status 5 and expects "true".
		assertEquals("true", call("updateproblemStatus", "P9120", "7", "1", "5", "1"));
		// Both columns move to 5, from 2/2 as setUp left them.
		assertEquals("状态与当前环节为完成", "5/5", bug());
		assertEquals("处理人收到 RTX 消息", 1, rtx.getCalls().size());
		// The message goes to PM, the bug's handler, and quotes the alias, bug_new_id 7 and the
		// project name.
		assertTrue(rtx.getCalls().get(0), rtx.getCalls().get(0).startsWith("sendNotify(u912000,消息提醒,[您有缺陷待处理，缺陷名称【vp bug】,缺陷ID【7】待处理，归属【p9120】"));
	}

	@Test
	public void vpCreatesABugFromItsDropFolder() throws Exception {
		// "0" is success; the bug lands in QX, the only project whose schema is queried here.
		assertEquals("0", call("createNewBug", "drop"));
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + QX + "?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT alias, os, severity, priority FROM bug_table");
		assertEquals(true, r.next());
		// The row matches the drop file: alias "from vp", os "QX-1", severity 3 from importancelv,
		// and priority 2.
		assertEquals("from vp/QX-1/3/2", r.getString(1) + "/" + r.getString(2) + "/" + r.getInt(3) + "/" + r.getInt(4));
		assertEquals("InnerBugs.xml 里没有缺陷：解析失败", "1", call("createNewBug", "empty"));
		assertEquals("放置目录里没有 InnerBugs.xml", "1", call("createNewBug", "nosuch"));
	}

	@Test
	public void vpAddsAndRemovesProjectMembers() throws Exception {
		// Adds TESTER to P9120 and expects membership at access level 2.
		assertEquals("VP 用户即测试员 (login_count)，加入项目", "0", call("addOrRemoveProjectUsers", String.valueOf(TESTER), "P9120", "0"));
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT access_level FROM project_user_list_table WHERE project_id=" + PID + " AND user_id=" + TESTER);
		assertTrue(r.next());
		assertEquals(2, r.getInt(1));
		// Operation "1" removes the membership row again, so no later test sees TESTER in PID.
		assertEquals("0", call("addOrRemoveProjectUsers", String.valueOf(TESTER), "P9120", "1"));
		assertFalse(DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT 1 FROM project_user_list_table WHERE project_id=" + PID + " AND user_id=" + TESTER).next());
	}

	@Test
	public void bugOfAProjectWithoutCodeIsNotTakenAsPushed() throws Exception {
		int bug = bugM("bugReport").getInt("bugId");
		TestEnv.exec("UPDATE testcenter_" + TC + ".project_table SET pro_code=NULL WHERE id=?", TC); // 项目库的项目行没有编号：写不出 InnerBugs.xml
		try {
			// With no code in the project's own row, the confirm is refused.
			assertFalse(moveTo(bug, 2));
		} finally {
			// Restores the code in `finally` so later tests in this class can still push.
			TestEnv.exec("UPDATE testcenter_" + TC + ".project_table SET pro_code='P9122' WHERE id=?", TC);
		}
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + TC + "?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT status, sponsorship_total FROM bug_table WHERE id=" + bug);
		r.next();
		// The refused confirm leaves the bug at status 1 with sponsorship_total 1.
		assertEquals("仍为新建", "1/1", r.getInt(1) + "/" + r.getInt(2));
	}

	@Test
	public void unknownBugOrStatusIsRefused() throws Exception {
		// Unknown bug_new_id 99 is refused with "false".
		assertEquals("false", call("updateproblemStatus", "P9120", "99", "1", "5", "1"));
		// Target status 3 for the known bug 7 is also refused with "false".
		assertEquals("false", call("updateproblemStatus", "P9120", "7", "1", "3", "1"));
		assertEquals("0", call("checkProjectExist", "NOPE"));
	}
}
