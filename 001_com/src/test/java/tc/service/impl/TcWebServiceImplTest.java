package tc.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.rennotra.engine.Engine;

import com.ixvavex.filetrans.server.FileTransServer;
import com.ixvavex.standin.RtxWebService;
import com.ixvavex.standin.SoapHostStandIn;
import com.lormeria.cbod.servlet.SessionConfigListener;

import testsupport.TestEnv;

/**
 * C7：VP 系统经 XFire 调用 /services/TcService (TCWebInterface)：项目是否存在、VP 把缺陷置为完成 (5) / 关闭 (8)。
 * vp_service.properties 设 connectToVP=true (否则这些调用不做事)，rtix_service.properties 照发布的设置 (不发 RTX 消息)。
 * 项目 9305 (pro_code P9305，默认项目代表 930060)，缺陷 bug_new_id 7。
 */
public class TcWebServiceImplTest {
	private static final int PID = 9305, PM = 930060, BUG = 9305001, QX = 9306;
	private static FileTransServer vpFiles;
	private static SoapHostStandIn rtx;
	private static final String NS = "http://service.tc";

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		File root = Files.createTempDirectory("c7root").toFile();
		new File(root, "WEB-INF/classes").mkdirs();
		for (String f : new String[] { "vp_service.properties", "rtix_service.properties" })
			Files.copy(new File("001_com/src/main/resources", f).toPath(), new File(root, "WEB-INF/classes/" + f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// VP 的文件传输服务 (替身，本机)：VP 放缺陷的目录 drop/InnerBugs.xml
		File vpRoot = Files.createTempDirectory("vpdrop").toFile();
		new File(vpRoot, "drop").mkdirs();
		Files.write(new File(vpRoot, "drop/InnerBugs.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><InnerBugs><InnerBug>"
				+ "<bugname>from vp</bugname><bugcode>QX-1</bugcode><trancode>T01</trancode><desdetail>vp desc</desdetail><attachpj>v1</attachpj>"
				+ "<importancelv>3</importancelv><priority>2</priority><findperson>f</findperson><createperson>c</createperson><createbank>b</createbank>"
				+ "<projectname>qx</projectname><attachment/></InnerBug></InnerBugs>").getBytes("UTF-8"));
		new File(vpRoot, "empty").mkdirs();
		Files.write(new File(vpRoot, "empty/InnerBugs.xml").toPath(), "<InnerBugs/>".getBytes("UTF-8"));
		vpFiles = new FileTransServer(0, vpRoot);
		vpFiles.start();
		File vp = new File(root, "WEB-INF/classes/vp_service.properties"); // 与 VP 对接
		Files.write(vp.toPath(), new String(Files.readAllBytes(vp.toPath()), "ISO-8859-1").replace("connectToVP=false", "connectToVP=true")
				.replace("socketPort=8521", "socketPort=" + vpFiles.getPort()).getBytes("ISO-8859-1"));
		// RTX 消息服务 (替身，本机)
		rtx = new SoapHostStandIn(RtxWebService.class, 0, "/RtxWebSvr/services/RtxWebService");
		File rp = new File(root, "WEB-INF/classes/rtix_service.properties");
		Files.write(rp.toPath(), new String(Files.readAllBytes(rp.toPath()), "ISO-8859-1").replace("connectToRTIX=false", "connectToRTIX=true")
				.replace("rtixUrl=http://127.0.0.1:8088/", "rtixUrl=" + rtx.getUrl().replace("RtxWebSvr/services/RtxWebService", "")).getBytes("ISO-8859-1"));
		SessionConfigListener.realPath = root.getAbsolutePath(); // 如 SessionConfigListener 在启动时所设
		TestEnv.createProject(PID, "p9305");
		TestEnv.createUser(PM, "u930060", "pw", 5, PID);
		TestEnv.exec("UPDATE testcenter.project_table SET pro_code='P9305' WHERE id=?", PID);
		String db = "testcenter_" + PID;
		TestEnv.exec("INSERT INTO " + db + ".priority_table (pk_id, project_id, access_level, is_default) VALUES (1, ?, 5, 1)", PID);
		TestEnv.exec("INSERT INTO " + db + ".role_fun_group (project_id, fk_priority_id, username) VALUES (?, 1, ?)", PID, String.valueOf(PM));
		TestEnv.exec("INSERT INTO " + db + ".bug_table (id, project_id, bug_new_id, alias, status, sponsorship_total, handler_id) VALUES (?,?,7,'vp bug',2,2,?)", BUG, PID, PM);
		Engine.getInstance().createWorkflow(BUG, 1, PID);
		// 工控 (QX) 项目：VP 新建的缺陷都进此项目 (TCVPDictionary.QXProjectCode)，默认项目代表同上
		TestEnv.createProject(QX, "qx9306");
		TestEnv.exec("UPDATE testcenter.project_table SET pro_code='8800001' WHERE id=?", QX);
		TestEnv.exec("INSERT INTO testcenter_" + QX + ".priority_table (pk_id, project_id, access_level, is_default) VALUES (1, ?, 5, 1)", QX);
		TestEnv.exec("INSERT INTO testcenter_" + QX + ".role_fun_group (project_id, fk_priority_id, username) VALUES (?, 1, ?)", QX, String.valueOf(PM));
		TestEnv.exec("INSERT INTO testcenter.project_user_list_table (project_id, user_id, access_level) VALUES (?,?,5)", QX, PM);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		vpFiles.close();
		rtx.close();
		TestEnv.dropProject(PID);
		TestEnv.dropProject(QX);
		TestEnv.dropUser(PM);
	}

	private static String call(String op, String... args) throws Exception {
		String p = "";
		for (int i = 0; i < args.length; i++) p += "<ns:in" + i + ">" + args[i] + "</ns:in" + i + ">";
		Matcher m = Pattern.compile("<(?:\\w+:)?out[^>]*>([^<]*)<").matcher(TestEnv.soap("TcService", NS, op, p));
		return m.find() ? m.group(1) : null;
	}

	private static String bug() throws Exception {
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT status, sponsorship_total FROM bug_table b WHERE id=" + BUG);
		r.next();
		return r.getInt(1) + "/" + r.getInt(2);
	}

	@Test
	public void vpFinishesTheBug() throws Exception {
		assertEquals("1", call("checkProjectExist", "P9305"));
		assertEquals("true", call("updateproblemStatus", "P9305", "7", "1", "5", "1"));
		assertEquals("状态与当前环节为完成", "5/5", bug());
		assertEquals("处理人收到 RTX 消息", 1, rtx.getCalls().size());
		assertTrue(rtx.getCalls().get(0), rtx.getCalls().get(0).startsWith("sendNotify(u930060,消息提醒,[您有缺陷待处理，缺陷名称【vp bug】,缺陷ID【7】"));
	}

	@Test
	public void vpCreatesABugFromItsDropFolder() throws Exception {
		assertEquals("0", call("createNewBug", "drop"));
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + QX + "?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT alias, os, severity, priority FROM bug_table");
		assertEquals(true, r.next());
		assertEquals("from vp/QX-1/3/2", r.getString(1) + "/" + r.getString(2) + "/" + r.getInt(3) + "/" + r.getInt(4));
		assertEquals("InnerBugs.xml 里没有缺陷：解析失败", "1", call("createNewBug", "empty"));
	}

	@Test
	public void unknownBugOrStatusIsRefused() throws Exception {
		assertEquals("false", call("updateproblemStatus", "P9305", "99", "1", "5", "1"));
		assertEquals("false", call("updateproblemStatus", "P9305", "7", "1", "3", "1"));
		assertEquals("0", call("checkProjectExist", "NOPE"));
	}
}
