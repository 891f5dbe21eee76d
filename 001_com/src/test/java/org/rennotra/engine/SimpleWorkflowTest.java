/*
 * Sets up a project schema from the SQL template and a configured Engine once per class. It then
 * moves bugs through the published workflow, either directly on SimpleWorkflow or through
 * BugWorkflowDeal.saveWorkflow with a fresh WorkflowBean per call. Each test takes new bug ids
 * from a static counter, so workflows never share an id across tests. Helpers fetch the workflow
 * again for every check, so each assertion sees what the database holds after the previous call.
 * tearDown removes the user definition, puts back DBconfig.db_name and drops the schema.
 */
package org.rennotra.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mypack.DBconfig;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.flex.synchornized.BugWorkflowDeal;
import com.lormeria.cbod.sessionbean.WorkflowBean;

/**
 * 缺陷工作流（发布的模板 BugWorkflow_1.xml：1 新建 → 2 确认 → 4 修复 / 8 关闭，8 → 7 重新打开 → 2；
 * 只有头环节 1 限定角色 1..8）在 MariaDB 上按程序调用方的方式流转。流程建在项目 9001 的库
 * testcenter_9001（由 testcenter_project.sql 建、测试后删除）；用户 900101 定义为角色 3，900102 未定义。
 */
public class SimpleWorkflowTest {
	private static final int PID = 9001, U1 = 900101, U2 = 900102;
	private static final String WEB = System.getProperty("webroot", "001_com/src/main/webapp");
	private static final String DB = "jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true&useSSL=false&characterEncoding=UTF-8";
	private static final Engine engine = Engine.getInstance();
	/**
	 * Shared counter, advanced both by newBug and by tests that create a workflow themselves;
	 * createWorkflow refuses an id already used.
	 */
	private static int nextBug = 9001000;
	private static String dbName;

	@BeforeClass
	public static void setUp() throws Exception {
		String script = new String(Files.readAllBytes(new File(WEB, "WEB-INF/sql/testcenter_project.sql").toPath()), "UTF-8");
		// All four statements run in order on one connection, so USE makes the template script
		// land in testcenter_9001; allowMultiQueries in DB lets that script hold many statements.
		exec("DROP DATABASE IF EXISTS testcenter_" + PID, "CREATE DATABASE testcenter_" + PID, "USE testcenter_" + PID, script);
		// 如 ConfigLoad：库类型、应用的 Hibernate 配置、BugWorkflow 目录下的模板
		dbName = DBconfig.db_name;
		// db_name is read just before this call so that tearDown can restore it.
		DBconfig.addDBConfig(WEB + "/WEB-INF/testcenterConfig/DB_sqlormysql.xml");
		engine.configureHibernate("");
		assertTrue(engine.configure(new File(WEB, "WEB-INF/BugWorkflow/BugWorkflow_1.xml")));
		assertTrue(engine.addUserDefinition(U1, "rtests_u1", 3));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		engine.removeUserDefinition(U1);
		DBconfig.db_name = dbName; // 同一 JVM 里的其他测试看到的仍是原值（流程 DAO 已按首次取值选定）
		exec("DROP DATABASE IF EXISTS testcenter_" + PID);
	}

	private static void exec(String... sql) throws Exception {
		Connection c = DriverManager.getConnection(DB, "root", "");
		try {
			Statement s = c.createStatement();
			for (String q : sql) s.execute(q);
		} finally {
			c.close();
		}
	}

	/** 新建缺陷，如 BugReportDAO.saveBug：建流程，以报告人角色打开头环节并提交 */
	private static int newBug() throws Exception {
		int bug = nextBug++;
		exec("INSERT INTO testcenter_" + PID + ".bug_table (id, status, sponsorship_total) VALUES (" + bug + ", 1, 1)");
		assertTrue(engine.createWorkflow(bug, 1, PID));
		SimpleWorkflow sw = engine.getWorkflow(bug, PID);
		// Role 3 lies inside the head activity's allowed roles; the submit that follows marks
		// activity 1 as passed.
		assertTrue(sw.open(U1, 1, 3, PID));
		assertTrue(sw.submitActivity(U1, 1, PID));
		return bug;
	}

	/** 每次请求都重新取流程（状态只在库里） */
	private static SimpleWorkflow wf(int bug) throws Exception {
		return engine.getWorkflow(bug, PID);
	}

	/** 环节的执行人；无人为 0（库里为 null 或 0） */
	private static int ref(int bug, int actId) throws Exception {
		Integer u = wf(bug).getActivityCopy(actId).getUserRef();
		return u == null ? 0 : u.intValue();
	}

	private static List<Integer> reachable(int bug, int from) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// The question is asked as U2 with role 0. Each entry pairs an activity id with a status
		// id, which this template keeps equal. The ids are sorted so the comparison does not
		// depend on order.
		for (Integer[] a : wf(bug).getAccessableActivityIds(U2, 0, from, PID)) {
			assertEquals("活动 id 即状态 id", a[0], a[1]);
			ids.add(a[0]);
		}
		Collections.sort(ids);
		return ids;
	}

	/** BugManageServlet 每个请求新建 WorkflowBean，steppedActId 为请求的目标环节 */
	private static JSONObject flex(String state, int bug, int user, int target) {
		WorkflowBean bean = new WorkflowBean();
		bean.setUserId(user);
		bean.setBugId(bug);
		bean.setSteppedActId(target);
		// Only state, bug, user and target vary between calls; callers read the flag of the
		// returned JSON.
		return BugWorkflowDeal.saveWorkflow(state, 3, PID, 1, null, "zh_CN", bean, 0);
	}

	@Test
	public void newBugStandsOnHeadAndLeadsOnlyToConfirm() throws Exception {
		int bug = newBug();
		assertFalse("同一缺陷 id 不能再建流程", engine.createWorkflow(bug, 1, PID));
		assertTrue(wf(bug).getActivityCopy(1).getIsPassed());
		assertEquals(U1, ref(bug, 1));
		assertFalse("头环节通过后不能再提交", wf(bug).submitActivity(U1, 1, PID));
		try {
			wf(bug).open(U1, 1, 3, PID);
			fail("已打开的流程不能再打开");
		} catch (WorkflowAlreadyOpenException expected) {
		}
	}

	@Test
	public void headRefusesRolesOutsideItsActors() throws Exception {
		int bug = nextBug++;
		assertTrue(engine.createWorkflow(bug, 1, PID));
		assertFalse("角色 9 不在头环节的 actor 中", wf(bug).open(U2, 1, 9, PID));
		assertFalse("角色 0 且用户未定义：无角色", wf(bug).open(U2, 1, 0, PID));
		assertEquals("被拒时不记录执行人", 0, ref(bug, 1));
		// Role 0 falls back to the role defined for the user, so U1 (defined as 3) is let in while
		// the undefined U2 was refused.
		assertTrue("角色 0 时取用户定义的角色 3", wf(bug).open(U1, 1, 0, PID));
	}

	@Test
	public void stepIntoAbandonAndSubmitMoveTheBug() throws Exception {
		int bug = newBug();
		// Activity 4 is refused because from the head only confirm (2) can be entered.
		assertFalse("修复(4) 从新建不可达", wf(bug).stepIntoActivity(U2, 'u', 4, 3, PID));
		assertTrue(wf(bug).stepIntoActivity(U2, 'u', 2, 3, PID));
		assertEquals(U2, ref(bug, 2));
		assertFalse("只有进入者能放弃", wf(bug).abandonActivity(U1, 2, PID));
		assertTrue(wf(bug).abandonActivity(U2, 2, PID));
		assertEquals(0, ref(bug, 2));
		assertFalse(wf(bug).getActivityCopy(2).getIsPassed());
		// The Flex path steps in again after the direct abandon cleared the executor; the submit
		// then moves the token from 1 to 2.
		assertTrue(flex("stepinto", bug, U2, 2).getBoolean("flag"));
		assertTrue(flex("submit", bug, U2, 2).getBoolean("flag"));
		assertTrue(wf(bug).getActivityCopy(2).getIsPassed());
		assertFalse("令牌从新建移到确认", wf(bug).getActivityCopy(1).getIsPassed());
		assertEquals(Arrays.asList(4, 8), reachable(bug, 2));
		assertFalse("已提交的环节不能放弃", wf(bug).abandonActivity(U2, 2, PID));
		Connection c = DriverManager.getConnection(DB, "root", "");
		try {
			ResultSet r = c.createStatement().executeQuery(
					"SELECT sponsorship_total, status FROM testcenter_" + PID + ".bug_table WHERE id=" + bug);
			assertTrue(r.next());
			// sponsorship_total is read first and status second, so the string is the current
			// activity, then a slash, then the status.
			assertEquals("缺陷的当前环节与状态写回 bug_table", "2/2", r.getInt(1) + "/" + r.getInt(2));
		} finally {
			c.close();
		}
	}

	@Test
	public void submitWithoutStepIntoIsRefused() throws Exception {
		int bug = newBug();
		assertFalse("未进入确认(2)就提交", flex("submit", bug, U2, 2).getBoolean("flag"));
		assertFalse(wf(bug).getActivityCopy(2).getIsPassed());
		// U1 enters confirm, so U2's submit is refused because U2 does not own the step-in, not
		// because no step-in happened.
		assertTrue(flex("stepinto", bug, U1, 2).getBoolean("flag"));
		assertFalse("他人进入的环节不能由别人提交", flex("submit", bug, U2, 2).getBoolean("flag"));
		assertFalse(wf(bug).getActivityCopy(2).getIsPassed());
	}
}
