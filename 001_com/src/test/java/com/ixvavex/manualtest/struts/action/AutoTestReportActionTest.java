package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/**
 * E10 自动化测试报告下载：/autoTestReport.do method=readPDF|readWord (id = 运行表名)、readHTML|readExcel
 * (runName)。报告的数据服务按 Hibernate 实体读 testcenter 库的 allrun / allrun_caselog。
 */
public class AutoTestReportActionTest {
	static final int PID = 9704, UID = 970004;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.compileReports(FlexCall.WEBROOT);
		TestEnv.createProject(PID, "e10");
		TestEnv.createUser(UID, "runner15", "pw", 70, PID);
		clean();
		TestEnv.exec("INSERT INTO testcenter.allrun VALUES (?, '', 'RUN_1', 'nightly', 'runner15', 'S1', NULL, 'E5', 3, now(), now(), -1)", PID);
		TestEnv.exec("INSERT INTO testcenter.allrun_caselog (project_id, rqid, case_name, case_clazz, type, ready, success, failed, state, set_name, runname, table_name)"
				+ " VALUES (?, -1, 'S1#C1', 'login', 0, 1, 1, 0, 2, 'S1', 'RUN_1', 'C1'), (?, -1, 'S1#C2', 'pay', 0, 1, 0, 1, 3, 'S1', 'RUN_1', 'C2'),"
				+ " (?, -1, 'S1#C1#login_0', 'login', 2, 0, 0, 0, 2, 'C1', 'RUN_1', NULL), (?, -1, 'S1#C2#pay_0', 'pay', 2, 0, 0, 0, 3, 'C2', 'RUN_1', NULL)",
				PID, PID, PID, PID);
	}

	private static void clean() throws Exception {
		TestEnv.exec("DELETE FROM testcenter.allrun WHERE project_id=?", PID);
		TestEnv.exec("DELETE FROM testcenter.allrun_caselog WHERE project_id=?", PID);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		clean();
		TestEnv.dropUser(UID);
		TestEnv.dropProject(PID);
	}

	private static MockHttpServletResponse call(String method, String... params) throws Exception {
		return ManualCall.run(new AutoTestReportAction(), "/autoTestReport", null,
				ManualCall.request(TestEnv.signedIn(PID, UID, "runner15", 70), method, params));
	}

	@Test
	public void reportOfARunIsDownloadedInEachFormat() throws Exception {
		MockHttpServletResponse pdf = call("readPDF", "id", "RUN_1");
		assertEquals("application/pdf", pdf.getContentType());
		assertTrue(new String(pdf.getContentAsByteArray(), "ISO-8859-1").startsWith("%PDF"));

		assertTrue(call("readHTML", "runName", "RUN_1").getContentAsString().contains("nightly"));
		byte[] xls = call("readExcel", "runName", "RUN_1").getContentAsByteArray();
		assertTrue(xls.length > 0 && xls[0] == (byte) 0xD0);
		MockHttpServletResponse word = call("readWord", "id", "RUN_1", "type", "2");
		assertTrue(word.getContentAsByteArray().length > 0);
	}
}
