/*
 * Runs ReportAction's saved bug reports for project 9301. Instead of going through
 * TestEnv.dispatch, each call builds a POST request that reuses one signed-in session and adds
 * oper plus key/value pairs. It then runs a shared ReportAction with a mapping whose parameter is
 * oper and no form, and returns the raw response text. Setup seeds three bugs with status 1, 1 and
 * 8, so the status chart has known counts.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionMapping;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import testsupport.TestEnv;

/** C3：/report.do 的自定义缺陷报表：保存、同名拒收、按用户列出、取图表数据、删除。项目 9301，用户 930010。 */
public class ReportActionTest {
	private static final int PID = 9301, U = 930010;
	private static MockHttpServletRequest signedIn;
	/**
	 * One action instance serves every call in both tests.
	 */
	private static final ReportAction action = new ReportAction();

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.createProject(PID, "p9301");
		TestEnv.createUser(U, "u930010", "pw", 10, PID);
		// Only this request's session is used: every call attaches it, so every call runs as
		// u930010.
		signedIn = TestEnv.signedIn(PID, U, "u930010", 10);
		for (int status : new int[] { 1, 1, 8 })
			TestEnv.exec("INSERT INTO testcenter_" + PID + ".bug_table (project_id, status, severity, date_submitted) VALUES (?,?,50,now())", PID, status);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.dropProject(PID);
		TestEnv.dropUser(U);
	}

	private static String call(String oper, String... kv) throws Exception {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/report.do");
		r.setSession(signedIn.getSession());
		r.addParameter("oper", oper);
		// kv is read in name/value pairs; an odd count ends with an ArrayIndexOutOfBoundsException
		// on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) r.addParameter(kv[i], kv[i + 1]);
		ActionMapping m = new ActionMapping();
		m.setPath("/report");
		// The mapping names oper as the request parameter that picks the operation, with path
		// /report.
		m.setParameter("oper");
		MockHttpServletResponse resp = new MockHttpServletResponse();
		action.execute(m, null, r, resp);
		return resp.getContentAsString();
	}

	/**
	 * Saves a chart grouped on the status field: seriesType 1, chartType 2, no extra conditions.
	 */
	private static JSONObject save(String name) throws Exception {
		return JSONObject.fromObject(call("saveReport", "reportName", name, "seriesType", "1", "seriesConditions", "{\"field\":\"status\"}",
				"conditions", "", "chartType", "2"));
	}

	@Test
	public void savedReportIsListedAndGivesItsChartData() throws Exception {
		assertTrue(save("by status").getBoolean("flag"));
		JSONObject mine = mine("by status");
		assertEquals("1", mine.getString("seriesType"));
		// The listed report goes back inside a JSON array; each chart in the answer carries
		// chartType, field and data entries of value and count.
		JSONArray charts = JSONObject.fromObject(call("getReportArr", "reportArr", "[" + mine + "]")).getJSONArray("reportArr");
		assertEquals(1, charts.size());
		JSONObject chart = charts.getJSONObject(0);
		assertEquals(2, chart.getInt("chartType"));
		assertEquals("status", chart.getString("field"));
		JSONArray data = chart.getJSONArray("data");
		String counts = "";
		// Joins value=count pairs in the returned order: two bugs with status 1 and one with 8
		// give "1=2 8=1 ".
		for (int i = 0; i < data.size(); i++) counts += data.getJSONObject(i).getString("value") + "=" + data.getJSONObject(i).getInt("count") + " ";
		assertEquals("1=2 8=1 ", counts);
		// reportIDArr is a JSON array of ids; once the report is deleted, the lookup by name
		// returns null.
		assertTrue(JSONObject.fromObject(call("deleteReport", "reportIDArr", "[" + mine.getString("id") + "]")).getBoolean("flag"));
		assertEquals(null, mine("by status"));
	}

	/** the user's saved report of that name (getReportByUserName), or null */
	private static JSONObject mine(String name) throws Exception {
		JSONArray all = JSONObject.fromObject(call("getReportByUserName")).getJSONArray("reportArr");
		for (int i = 0; i < all.size(); i++)
			if (name.equals(all.getJSONObject(i).getString("reportName"))) return all.getJSONObject(i);
		return null;
	}

	@Test
	public void sameNameInTheProjectIsRefused() throws Exception {
		assertTrue(save("twice").getBoolean("flag"));
		// A second save under a name already used in the project is refused with a non-empty
		// errorMessage.
		JSONObject again = save("twice");
		assertFalse(again.getBoolean("flag"));
		assertTrue(again.getString("errorMessage").length() > 0);
	}
}
