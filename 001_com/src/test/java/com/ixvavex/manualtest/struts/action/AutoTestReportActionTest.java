/*
 * Downloads automated-test reports from AutoTestReportAction as HTML, RTF Word, Excel and PDF, and
 * checks that run data seeded into the project schema shows up in each. setUp compiles the report
 * templates into the FlexCall web root, then links every classpath jar into its WEB-INF/lib. Only
 * after that does it start the session listener. Next it seeds the project, user, a plan cycle
 * with one set, a run on that set and four case-log rows. call() wraps each request in a signed-in
 * session and dispatches it by method name.
 */
package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/**
 * E10 自动化测试报告下载：/autoTestReport.do method=readHTML (runName = 运行表名)、readWord (id)，
 * readExcel (runName)，readPDForCycle (cycleId，运行经 allrun.sourcedb 挂在计划循环的测试集上)，
 * 数据取自运行写下的 allrun / allrun_caselog 行。
 */
public class AutoTestReportActionTest {
	/**
	 * Role 70 is given both when the user is created and when each request signs in.
	 */
	static final int PID = 9520, UID = 952000;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.compileReports(FlexCall.WEBROOT);
		// 如 README 的 Jetty 启动: java.class.path 只是 Maven 的启动器, web 应用的 jar 在 web 根的 WEB-INF/lib 下; 启动时由监听器交给报表编译器
		net.sf.jasperreports.engine.util.JRProperties.setProperty(net.sf.jasperreports.engine.util.JRProperties.COMPILER_CLASSPATH, "");
		java.io.File lib = new java.io.File(FlexCall.WEBROOT, "WEB-INF/lib");
		lib.mkdirs();
		// Prefers the surefire test class path and falls back to java.class.path, splitting on the
		// platform path separator.
		String[] jars = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(java.io.File.pathSeparator);
		for (int i = 0; i < jars.length; i++) {
			if (jars[i].endsWith(".jar")) {
				// Links are named by classpath index, so the third entry becomes 2.jar. Directory
				// entries are skipped, which leaves gaps in the numbering.
				java.nio.file.Files.createSymbolicLink(new java.io.File(lib, i + ".jar").toPath(), java.nio.file.Paths.get(jars[i]));
			}
		}
		// Runs after the links exist, so the listener sees the jars in WEB-INF/lib.
		new com.lormeria.cbod.servlet.SessionConfigListener().contextInitialized(new javax.servlet.ServletContextEvent(FlexCall.CONTEXT));
		TestEnv.createProject(PID, "e10");
		TestEnv.createUser(UID, "runner15", "pw", 70, PID);
		String db = "testcenter_" + PID + ".";
		// Cycle id 5 is the cycleId the PDF test asks for.
		TestEnv.exec("INSERT INTO " + db + "plan_cycle (pk_id, name, startDate, endDate) VALUES (5, 'cycle5', now(), now())");
		// The set's table name S1 equals the setname of the run row below, which ties the run to
		// cycle 5.
		TestEnv.exec("INSERT INTO " + db + "plan_cycle_set (pk_id, project_id, cycle_id, name, set_table_name) VALUES (1, ?, 5, 'S1', 'S1')", PID);
		// Values follow allrun's column order with no column list, so a change to that table's
		// columns breaks this insert. RUN_1 is the name the report calls pass, and runner15 and
		// nightly are the strings they look for.
		TestEnv.exec("INSERT INTO " + db + "allrun VALUES (?, '1', 'RUN_1', 'nightly', 'runner15', 'S1', NULL, 'E5', 3, '2026-12-18 23:07:10', '2026-12-18 23:07:21', -1)", PID);
		// Two cases of type 0 in set S1 (C1 passed, state 2; C2 failed, state 3) plus one type-2
		// row for each case, whose set_name is the case's table. One of two cases passing is the
		// 50.0% checked in the PDF.
		TestEnv.exec("INSERT INTO " + db + "allrun_caselog (project_id, rqid, case_name, case_clazz, type, ready, success, failed, state, set_name, runname, table_name)"
				+ " VALUES (?, -1, 'S1#C1', 'login', 0, 1, 1, 0, 2, 'S1', 'RUN_1', 'C1'), (?, -1, 'S1#C2', 'pay', 0, 1, 0, 1, 3, 'S1', 'RUN_1', 'C2'),"
				+ " (?, -1, 'S1#C1#login_0', 'login', 2, 0, 0, 0, 2, 'C1', 'RUN_1', NULL), (?, -1, 'S1#C2#pay_0', 'pay', 2, 0, 0, 0, 3, 'C2', 'RUN_1', NULL)",
				PID, PID, PID, PID);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.dropUser(UID);
		TestEnv.dropProject(PID);
	}

	/**
	 * Every call runs under the same project, user and role, with the method name and parameters
	 * given.
	 */
	private static MockHttpServletResponse call(String method, String... params) throws Exception {
		return ManualCall.run(new AutoTestReportAction(), "/autoTestReport", null,
				ManualCall.request(TestEnv.signedIn(PID, UID, "runner15", 70), method, params));
	}

	@Test
	public void reportOfARunIsDownloadedAsHtmlAndWord() throws Exception {
		String html = call("readHTML", "runName", "RUN_1").getContentAsString();
		assertTrue(html, html.contains("nightly") && html.contains("runner15"));
		assertTrue(html, html.contains("组件数") && html.contains("用例数")); // 三个状态子报表并排，HTML 里都在

		// For the Word report the run name goes in id rather than runName.
		MockHttpServletResponse word = call("readWord", "id", "RUN_1", "type", "2");
		assertEquals("application/msword;charset=utf-8", word.getContentType());
		// ISO-8859-1 maps each byte to one character, so the RTF bytes can be searched as text
		// without decoding errors.
		String rtf = new String(word.getContentAsByteArray(), "ISO-8859-1");
		assertTrue(rtf.startsWith("{\\rtf1"));
		assertTrue(rtf.contains("nightly"));
		assertTrue("开始、结束时间带时分秒", rtf.contains("2026-12-18 23:07:10") && rtf.contains("2026-12-18 23:07:21"));
	}

	@Test
	public void reportOfACycleIsDownloadedAsPdf() throws Exception {
		MockHttpServletResponse pdf = call("readPDForCycle", "cycleId", "5", "type", "1");
		assertEquals("application/pdf", pdf.getContentType());
		// pdfText returns the raw text stream; removing NUL characters lets two-byte glyph strings
		// of ASCII text match as plain words.
		String text = TestEnv.pdfText(pdf.getContentAsByteArray()), ascii = text.replace("\0", "");
		// 运行名称处是循环名，运行人是循环下各运行的运行人；RUN_1 的 2 条用例成功 1 条；中文标题用 CJK 字体（UCS-2）
		assertTrue(text, ascii.contains("(cycle5)Tj") && ascii.contains("(runner15)Tj") && ascii.contains("(50.0%)Tj")
				&& text.contains(new String("自动测试报告".getBytes("UTF-16BE"), "ISO-8859-1")));
	}

	@Test
	public void reportOfARunIsDownloadedAsExcel() throws Exception {
		MockHttpServletResponse xls = call("readExcel", "runName", "RUN_1");
		assertEquals("application/vnd.ms-excel", xls.getContentType());
		// jxl reads the workbook from the response bytes, and only the first sheet is searched.
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray())).getSheet(0);
		assertTrue(sheet.findCell("nightly") != null && sheet.findCell("runner15") != null);
	}
}
