package com.lormeria.cbod.flex.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.init.impl.StringUtilInitData;

import testsupport.TestEnv;

/**
 * C1/C2：bugM.do (BugManageServlet) 报告缺陷时按项目模板建流程 (BugWorkflow_1.xml：1 新建 → 2 确认 → 4 修复 / 8 关闭)，
 * 按角色进入、提交、放弃环节；缺陷行、流程行随之变化。项目 9300，用户 930000。
 */
public class BugManageServletTest {
	private static final int PID = 9300, U = 930000;
	private static MockHttpServletRequest signedIn;
	private static final BugManageServlet servlet = new BugManageServlet();

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.createProject(PID, "p9300");
		TestEnv.createUser(U, "u930000", "pw", 10, PID);
		StringUtilInitData.initLoadInfo(); // 启动时载入的用户缓存 (ConfigLoad.config)
		signedIn = TestEnv.signedIn(PID, U, "u930000", 10);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.exec("DELETE FROM testcenter.filters_table WHERE user_id=?", U);
		TestEnv.dropProject(PID);
		TestEnv.dropUser(U);
	}

	private static JSONObject call(String oper, String... kv) throws Exception {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/bugM.do");
		r.setSession(signedIn.getSession());
		r.addParameter("oper", oper);
		for (int i = 0; i < kv.length; i += 2) r.addParameter(kv[i], kv[i + 1]);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.service(r, resp);
		return JSONObject.fromObject(resp.getContentAsString());
	}

	private static final String[] BUG = { "bug_table_alias", "A1", "bug_text_table_additional_information", "add",
			"bug_table_category", "1", "category", "cat", "fk_case_id", "0", "bug_table_reproducibility", "10",
			"bug_table_severity", "50", "bug_table_priority", "30", "bug_table_deadline", "2027-01-01",
			"bug_table_handler_id", String.valueOf(U), "bug_text_table_description", "desc", "bug_table_summary", "sum",
			"bugfiletableId", "", "customfield", "" };

	private static int report() throws Exception {
		JSONObject j = call("bugReport", BUG);
		assertTrue(j.toString(), j.getBoolean("flag"));
		return j.getInt("bugId");
	}

	private static JSONObject move(String state, int bug, int target) throws Exception {
		String[] kv = new String[BUG.length + 6];
		System.arraycopy(BUG, 0, kv, 0, BUG.length);
		kv[BUG.length] = "bugId"; kv[BUG.length + 1] = String.valueOf(bug);
		kv[BUG.length + 2] = "state"; kv[BUG.length + 3] = state;
		kv[BUG.length + 4] = "tar_activity_id"; kv[BUG.length + 5] = String.valueOf(target);
		return call("operateWorkFlow", kv);
	}

	/** "状态/当前环节" of the bug and "环节:是否通过:执行人" of its activities */
	private static String rows(int bug) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "");
		try {
			StringBuilder sb = new StringBuilder();
			ResultSet r = c.createStatement().executeQuery("SELECT status, sponsorship_total FROM bug_table WHERE id=" + bug);
			if (r.next()) sb.append(r.getInt(1)).append('/').append(r.getInt(2));
			r = c.createStatement().executeQuery("SELECT id, ispassed, userref FROM activity WHERE workflowid=" + bug + " ORDER BY id");
			while (r.next()) sb.append(' ').append(r.getInt(1)).append(':').append(r.getInt(2)).append(':').append(r.getInt(3));
			return sb.toString();
		} finally {
			c.close();
		}
	}

	@Test
	public void reportCreatesWorkflowAndStepsMoveTheBug() throws Exception {
		int bug = report();
		assertEquals("1/1 1:1:930000 2:0:0 4:0:0 7:0:0 8:0:0", rows(bug));
		JSONObject list = call("getBugList", "startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "0",
				"orderData", "", "orderType", "", "pageIndex", "1");
		assertEquals("sum", list.getJSONArray("returnInfo").getJSONObject(0).getString("summary"));
		assertTrue(move("stepinto", bug, 2).getBoolean("flag"));
		assertTrue(move("submit", bug, 2).getBoolean("flag"));
		assertEquals("2/2 1:0:930000 2:1:930000 4:0:0 7:0:0 8:0:0", rows(bug));
		JSONArray next = call("getWorkflowInfo", "curr_activity_id", "2", "statusId", "2", "bugId", String.valueOf(bug))
				.getJSONObject("returnInfo").getJSONArray("activities");
		int a = next.getJSONObject(0).getInt("id"), b = next.getJSONObject(1).getInt("id");
		assertEquals("确认之后可到修复或关闭", "4,8", Math.min(a, b) + "," + Math.max(a, b));
	}

	/** A user made after start-up (/userAccount.do) is named in the bug list, and the head step takes him by his role. */
	@Test
	public void aUserMadeAfterStartUpReportsAndIsNamed() throws Exception {
		int maker = userAccount("editUser", "id", "", "userName", "u930new", "realName", "新人", "email", "", "role", "3", "password", "pw", "enable", "1").getInt("id");
		int outsider = userAccount("editUser", "id", "", "userName", "u930out", "realName", "外人", "email", "", "role", "10", "password", "pw", "enable", "1").getInt("id");
		try {
			MockHttpServletRequest r = new MockHttpServletRequest("POST", "/bugM.do");
			r.setSession(TestEnv.signedIn(PID, maker, "u930new", 3).getSession());
			String[] kv = BUG.clone();
			kv[19] = String.valueOf(maker); // bug_table_handler_id
			kv[23] = "by u930new"; // bug_table_summary
			for (int i = 0; i < kv.length; i += 2) r.addParameter(kv[i], kv[i + 1]);
			r.addParameter("oper", "bugReport");
			MockHttpServletResponse resp = new MockHttpServletResponse();
			servlet.service(r, resp);
			int bug = JSONObject.fromObject(resp.getContentAsString()).getInt("bugId");
			JSONArray list = call("getBugList", "startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "0",
					"orderData", "", "orderType", "", "pageIndex", "1").getJSONArray("returnInfo");
			for (int i = 0; i < list.size(); i++) {
				if (list.getJSONObject(i).getInt("id") == bug) {
					assertEquals("u930new", list.getJSONObject(i).getString("reporterName"));
					assertEquals("u930new", list.getJSONObject(i).getString("handlerName"));
					bug = 0;
				}
			}
			assertEquals("listed", 0, bug);
			// template 1's head step names the roles 1-8
			org.rennotra.engine.Engine engine = org.rennotra.engine.Engine.getInstance();
			assertTrue(engine.createWorkflow(930901, 1, PID) && engine.createWorkflow(930902, 1, PID));
			assertTrue(engine.getWorkflow(930901, PID).open(maker, 1, 0, PID));
			assertFalse(engine.getWorkflow(930902, PID).open(outsider, 1, 0, PID));
		} finally {
			assertTrue(userAccount("removeUser", "ids", maker + "," + outsider).getBoolean("flag"));
		}
	}

	private static JSONObject userAccount(String oper, String... kv) throws Exception {
		return JSONObject.fromObject(TestEnv.dispatch(new com.lormeria.cbod.flex.action.UserAccountAction(), "/userAccount", "oper=" + oper,
				TestEnv.signedIn(PID, U, "u930000", 1), kv).getContentAsString());
	}

	@Test
	public void abandonFreesTheStepAndUnreachableStepsAreRefused() throws Exception {
		int bug = report();
		assertFalse("修复(4) 从新建不可达", move("stepinto", bug, 4).getBoolean("flag"));
		assertFalse("未进入就提交", move("submit", bug, 2).getBoolean("flag"));
		assertTrue(move("stepinto", bug, 2).getBoolean("flag"));
		assertEquals("1/1 1:1:930000 2:0:930000 4:0:0 7:0:0 8:0:0", rows(bug));
		assertTrue(move("abandon", bug, 2).getBoolean("flag"));
		assertEquals("1/1 1:1:930000 2:0:0 4:0:0 7:0:0 8:0:0", rows(bug));
	}

	@Test
	public void reportWithoutSeverityIsRefusedAndWritesNothing() throws Exception {
		String[] kv = BUG.clone();
		kv[13] = ""; // bug_table_severity
		JSONObject j = call("bugReport", kv);
		assertFalse(j.getBoolean("flag"));
		assertEquals("bug_report_fail", j.getString("errorInfo"));
		assertEquals("", rows(0));
	}

	@Test
	public void savedFilterSelectsBugsByStatus() throws Exception {
		int bug = report();
		int id = call("saveFilter", "filterName", "open", "filterCondition", "status(1)handler(" + U + ")").getInt("id");
		JSONArray found = call("searchBugByFilter", "filterString", String.valueOf(id)).getJSONArray("returnInfo");
		boolean seen = false;
		for (int i = 0; i < found.size(); i++) {
			assertEquals(1, found.getJSONObject(i).getInt("status"));
			seen |= found.getJSONObject(i).getInt("id") == bug;
		}
		assertTrue(seen);
		assertTrue(call("defaultFilter", "id", String.valueOf(id)).getBoolean("flag"));
		assertTrue(call("queryFilterBaseInfo").getJSONArray("returnInfo").getJSONObject(0).getBoolean("isDefault"));
		assertTrue(call("deleteFilter", "id", String.valueOf(id)).getBoolean("flag"));
		assertEquals(0, call("queryFilterBaseInfo").getJSONArray("returnInfo").size());
	}
}
