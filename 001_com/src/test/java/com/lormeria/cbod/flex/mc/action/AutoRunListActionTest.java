package com.lormeria.cbod.flex.mc.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/**
 * E7 自动化执行结果：运行写下的行（allrun 挂在计划循环的测试集上，用例日志、组件日志、截图）
 * 经 /autoRunList.do 列出、查看、取图、导出循环的 Word 报告、删除。
 */
public class AutoRunListActionTest {
	static final int PID = 9512, UID = 950012;
	static final byte[] SHOT = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
	static MockHttpServletRequest signedIn;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.compileReports(FlexCall.WEBROOT);
		TestEnv.createProject(PID, "p9512");
		TestEnv.createUser(UID, "runner15", "pw", 70, PID);
		signedIn = TestEnv.signedIn(PID, UID, "runner15", 70);
		String db = "testcenter_" + PID + ".";
		TestEnv.exec("INSERT INTO " + db + "plan_cycle_set (pk_id, project_id, cycle_id, name, set_table_name) VALUES (1, ?, 5, 'S1', 'S1')", PID);
		TestEnv.exec("INSERT INTO " + db + "allrun VALUES (?, '1', 'RUN_1', 'nightly', 'runner15', 'S1', NULL, 'E5', 3, now(), now(), -1)", PID);
		TestEnv.exec("INSERT INTO " + db + "allrun_caselog (project_id, rqid, case_name, case_clazz, type, ready, success, failed, state, set_name, runname, table_name)"
				+ " VALUES (?, -1, 'S1#C1', 'login', 0, 1, 1, 0, 2, 'S1', 'RUN_1', 'C1'), (?, -1, 'S1#C2', 'pay', 0, 1, 0, 1, 3, 'S1', 'RUN_1', 'C2'),"
				+ " (?, -1, 'S1#C1#login_0', 'login', 2, 0, 0, 0, 2, 'C1', 'RUN_1', NULL)", PID, PID, PID);
		TestEnv.exec("INSERT INTO " + db + "allrun_set (project_id, case_name, case_clazz, case_type, case_role, table_name, wl_action, case_state, set_name, runname, flag)"
				+ " VALUES (?, 'S1#C1#login_0', 'login', 2, '', 'login', 0, 2, 'C1', 'RUN_1', 1)", PID);
		TestEnv.exec("INSERT INTO " + db + "allrun_set_log VALUES (?, 'S1#C1#login_0', curdate(), 'WL_127.0.0.1_TA_127_0_0_1_1_0 ran 9512_d_login: 2', 'C1', 'RUN_1')", PID);
		TestEnv.exec("INSERT INTO " + db + "allrun_set_img VALUES (?, 'S1#C1#login_0', curdate(), 'shot1', ?, 'C1', 'RUN_1')", PID, SHOT);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.dropUser(UID);
		TestEnv.dropProject(PID);
	}

	private static JSONObject call(String oper, String... params) throws Exception {
		return FlexCall.json(FlexCall.run(new AutoRunListAction(), "/autoRunList", FlexCall.request(signedIn, oper, params)));
	}

	private static int count(String table) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table + " where runname in ('RUN_1')");
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	@Test
	public void runsOfACycleAreListedShownAndDeleted() throws Exception {
		JSONObject list = call("findAllRunList", "cycleId", "5", "runner", "", "startTime", "", "endTime", "", "pageIndex", "1", "pageCount", "10");
		assertEquals(1, list.getInt("total"));
		JSONObject run = list.getJSONArray("returnInfo").getJSONObject(0);
		assertEquals("nightly", run.getString("runName"));
		assertEquals("RUN_1", run.getString("runtimetable"));

		JSONObject cases = call("getCaseLogByRunTable", "runName", "RUN_1", "state", "-1");
		assertTrue(cases.toString(), cases.getBoolean("flag"));
		JSONArray rows = cases.getJSONArray("returnInfo");
		assertEquals(2, rows.size());
		assertEquals(3, call("getCaseLogByRunTable", "runName", "RUN_1", "state", "3").getJSONArray("returnInfo").getJSONObject(0).getInt("runState"));

		java.io.File qtp = new java.io.File(FlexCall.WEBROOT, "file/" + PID + "/autoRunResult/RUN_1/S1#C1#login_0.xml");
		qtp.getParentFile().mkdirs();
		java.nio.file.Files.write(qtp.toPath(), "<Report><Summary passed=\"3\" failed=\"0\"/></Report>".getBytes());
		JSONObject log = call("getRunLogInfos", "runName", "RUN_1", "setName", "C1", "comName", "S1#C1#login_0");
		assertTrue(log.toString(), log.getBoolean("flag"));
		assertTrue(log.getString("qtp"), log.getString("qtp").contains("\"passed\":\"3\""));
		assertEquals("shot1", log.getJSONArray("returnInfoImage").getJSONObject(0).getString("name"));

		byte[] img = FlexCall.run(new AutoRunListAction(), "/autoRunList", FlexCall.request(signedIn, "getRunLogImages",
				"runTable", "RUN_1", "name", "shot1", "setName", "C1", "comName", "S1#C1#login_0")).getContentAsByteArray();
		assertArrayEquals(SHOT, img);
		assertEquals(0, FlexCall.run(new AutoRunListAction(), "/autoRunList", FlexCall.request(signedIn, "getRunLogImages",
				"runTable", "RUN_1", "name", "", "setName", "C1", "comName", "S1#C1#login_0")).getContentAsByteArray().length);

		String word = new String(FlexCall.run(new AutoRunListAction(), "/autoRunList", FlexCall.request(signedIn, "readWordForCycle",
				"cycleId", "5", "type", "1")).getContentAsByteArray(), "ISO-8859-1");
		assertTrue(word.startsWith("{\\rtf1") && word.contains("50.0")); // 循环中 2 条用例成功 1 条

		call("deleteAutoLog", "runNames", "RUN_1");
		assertEquals(0, count("allrun_caselog") + count("allrun_set_log") + count("allrun_set_img"));
		assertEquals(0, call("findAllRunList", "cycleId", "5", "runner", "", "startTime", "", "endTime", "", "pageIndex", "1", "pageCount", "10").getInt("total"));
	}
}
