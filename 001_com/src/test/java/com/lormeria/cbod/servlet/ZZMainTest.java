package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import testsupport.TestEnv;

/**
 * C6：旧缺陷页面经 /servlet/ZZMain (config = WEB-INF/zzmain-config.xml，数据字典 zzdict.xml，func_ctl 行)：
 * 登录 (func=userlogin)、进入报告缺陷交易 (txinit 004010 → /trans/bug_report.jsp)、提交 (txsubmit, oper=bugreport)。
 * 旧页面的缺陷在项目 0 (中心库 testcenter) 下。用户 930050。
 */
public class ZZMainTest {
	private static final int U = 930050;
	private static final ZZMain servlet = new ZZMain();
	private static final MockServletContext ctx = new MockServletContext("file:" + new File(TestEnv.WEBROOT).getAbsolutePath());
	private static final MockHttpSession session = new MockHttpSession(ctx);
	private static int bug;

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.createUser(U, "u930050", "pw", 5, null);
		MockServletConfig cfg = new MockServletConfig(ctx, "ZZMain");
		cfg.addInitParameter("config", "/WEB-INF/zzmain-config.xml");
		cfg.addInitParameter("paraencode", "UTF-8");
		servlet.init(cfg);
		// 旧登录页 (com.allarel LoginAction) 留下的会话
		session.setAttribute("userName", "u930050");
		session.setAttribute("passWd", com.ixvavex.testcenter.util.StringUtil.encrypt("pw", U)); // 库中存的口令
		session.setAttribute("jbtsPri", 5);
		session.setAttribute("currentProjectId", "0");
		session.setAttribute("Summary", TestEnv.signedIn(0, U, "u930050", 5).getSession().getAttribute("Summary"));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (bug > 0) org.rennotra.engine.Engine.getInstance().removeWorkflow(bug);
		TestEnv.exec("DELETE FROM testcenter.bug_table WHERE reporter_id=?", U);
		TestEnv.dropUser(U);
	}

	private static MockHttpServletResponse zz(String... kv) throws Exception {
		MockHttpServletRequest r = new MockHttpServletRequest(ctx, "POST", "/servlet/ZZMain");
		r.setSession(session);
		for (int i = 0; i < kv.length; i += 2) r.addParameter(kv[i], kv[i + 1]);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.service(r, resp);
		return resp;
	}

	@Test
	public void signOnThenReportABug() throws Exception {
		assertEquals("/servlet/ZZMain?func=txinit", zz("func", "userlogin", "username", "u930050").getForwardedUrl());
		assertEquals("我的工作", "/trans/main.jsp", zz("func", "txinit", "func_code", "002010").getForwardedUrl());
		assertEquals("/trans/bug_report.jsp", zz("func", "txinit", "func_code", "004010").getForwardedUrl());
		zz("func", "txsubmit", "func_code", "004010", "oper", "bugreport", "fk_case_id", "0", "bugfiletableId", "",
				"bug_table_alias", "Z1", "bug_table_summary", "zz bug", "bug_table_category", "1", "bug_table_reproducibility", "10",
				"bug_table_severity", "50", "bug_table_priority", "30", "bug_table_handler_id", String.valueOf(U),
				"bug_text_table_description", "d", "bug_text_table_additional_information", "a", "bug_table_deadline", "");
		ResultSet r = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "").createStatement()
				.executeQuery("SELECT b.id, b.summary, b.status, b.sponsorship_total, (SELECT userref FROM activity WHERE workflowid=b.id AND id=1) FROM bug_table b WHERE reporter_id=" + U);
		assertTrue(r.next());
		bug = r.getInt(1);
		assertEquals("新缺陷在头环节，由报告人提交", "zz bug/1/1/" + U, r.getString(2) + "/" + r.getInt(3) + "/" + r.getInt(4) + "/" + r.getInt(5));
	}

	@Test
	public void wrongPasswordGoesBackToSignIn() throws Exception {
		Object pw = session.getAttribute("passWd");
		session.setAttribute("passWd", "wrong");
		try {
			assertEquals("/index.jsp", zz("func", "userlogin", "username", "u930050").getForwardedUrl());
		} finally {
			session.setAttribute("passWd", pw);
		}
	}
}
