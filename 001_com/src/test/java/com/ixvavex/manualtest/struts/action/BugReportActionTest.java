/*
 * Fetches defect-statistics PDFs from BugReportAction for one project and checks the counts
 * printed in each block. The project holds three bugs with status 1, 2 and 8, all of severity 50
 * and all reported by the test user. The report templates are compiled into a temporary web root.
 * A single signed-in request bound to that root is shared by every call made through pdf().
 */
package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import testsupport.TestEnv;

/** C5：/bugReport.do (method=…) 的缺陷统计 PDF，模板为构建时由 .jrxml 编译的 WEB-INF/classes/ireport/*.jasper。项目 9302，用户 930020。 */
public class BugReportActionTest {
	private static final int PID = 9302, U = 930020;
	private static File root;
	private static MockHttpServletRequest signedIn;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.createProject(PID, "p9302");
		TestEnv.createUser(U, "u930020", "pw", 10, PID);
		// One bug for each of three statuses, so every status the report prints holds 0 or 1 while
		// the severity total is 3.
		for (int status : new int[] { 1, 2, 8 })
			TestEnv.exec("INSERT INTO testcenter_" + PID + ".bug_table (project_id, status, severity, reporter_id, date_submitted) VALUES (?,?,50,?,now())", PID, status, U);
		root = Files.createTempDirectory("c5root").toFile();
		TestEnv.compileReports(root);
		// Binding the request to the temporary root makes the actions load the .jasper files
		// compiled there.
		signedIn = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, U, "u930020", 10));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.dropProject(PID);
		TestEnv.dropUser(U);
	}

	private static byte[] pdf(String method, String... kv) throws Exception {
		// The method goes in the query string; kv supplies the remaining parameters.
		MockHttpServletResponse r = TestEnv.dispatch(new BugReportAction(), "/bugReport", "method=" + method, signedIn, kv);
		return r.getContentAsByteArray();
	}

	private static void assertPdf(byte[] b) {
		// More than 500 bytes rules out an empty or error body before the header check.
		assertTrue("a PDF comes back, " + b.length + " bytes", b.length > 500);
		assertEquals("%PDF", new String(b, 0, 4));
	}

	@Test
	public void baseInfoReportOfTheCurrentMonth() throws Exception {
		byte[] base = pdf("readBugBaseInfoPDF", "description", "azb", "startTime", "", "endTime", "", "useType", "1");
		assertPdf(base);
		assertTrue("登录存的语言 zh_CN 用中文版式", TestEnv.pdfText(base).contains(new String("缺陷基本信息报告".getBytes("UTF-16BE"), "ISO-8859-1")));
		String text = TestEnv.pdfText(base).replace("\0", "");
		assertTrue("the status block counts the bugs by the schema's bug_table_status", text.contains("(open)Tj (1)Tj (confirm)Tj (1)Tj (assigned)Tj (0)Tj")
				&& text.contains("(closed)Tj (1)Tj"));
		// All three bugs have severity 50, so they are counted together in one severity, and the
		// next one stays at 0.
		assertTrue("the severity block counts by the schema's bug_table_severity (50: the fifth)", text.contains("(mistakes)Tj (3)Tj (grossError)Tj (0)Tj"));
	}

	@Test
	public void reporterStatisticsAndTrendReports() throws Exception {
		byte[] stat = pdf("readBugStaticticsPDF", "startTime", "", "endTime", "", "useType", "2");
		assertPdf(stat);
		// Login and name are both u930020, and the count 3 is every seeded bug.
		assertTrue("the reporter's row: login, name, 3 bugs", TestEnv.pdfText(stat).replace("\0", "").contains("(u930020)Tj (u930020)Tj (3)Tj"));
		assertPdf(pdf("readBugWatchPDF", "startTime", "", "endTime", "", "useType", "3"));
	}

	@Test
	public void missingDescriptionGivesNoReport() throws Exception {
		try {
			pdf("readBugBaseInfoPDF", "startTime", "", "endTime", "");
		} catch (NullPointerException expected) {
			// Only a NullPointerException passes. Any other exception fails the test, and no
			// exception falls through to the AssertionError below.
			return; // description is required (split on "z")
		}
		throw new AssertionError("no description must not give a report");
	}
}
