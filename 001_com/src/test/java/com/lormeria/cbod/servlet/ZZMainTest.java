/*
 * Drives the ZZMain servlet and its neighbours with mock requests that all share one
 * MockHttpSession. State left in that session by one call, above all the UserContext under uc, is
 * what the next call works on. setUp builds the project and two users, starts the environment and
 * initialises the servlet. It then binds the JNDI data source and signs in through the old login
 * action before calling func=userlogin. Each test opens a page with txinit, which loads the page's
 * fields into uc, then submits through txsubmit, workflow, txmng or selectprofile. Results are
 * checked through the forwarded URL, uc fields and direct queries on testcenter. tearDown deletes
 * the rows the tests leave behind.
 */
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
 * 登录 (func=userlogin)、进入报告缺陷交易 (txinit 004010 → /trans/bug_report.jsp)、提交 (txsubmit, oper=bugreport)，
 * 其余交易 (帐户、项目、平台配置、自定义字段、订阅、过滤器、角色权限、邮件服务器、登录历史、添加附件)，ZZAjaxMain 与 OutDataServlet。
 * 会话由旧登录 (com.allarel LoginAction login2) 留下：操作者的当前项目 9110，旧页面的缺陷在中心库 testcenter 中记为该项目。
 * 用户 911000 (操作者)、911001 (被修改的帐户)，项目 9110。
 */
public class ZZMainTest {
	/**
	 * U signs in and acts for every test; U2 is the account that editAnAccount changes, created
	 * with a null project.
	 */
	private static final int U = 911000, U2 = 911001, P = 9110;
	/**
	 * One servlet instance, context and session serve all tests, so the sign-on made in setUp
	 * holds for the whole class.
	 */
	private static final ZZMain servlet = new ZZMain();
	private static final MockServletContext ctx = new MockServletContext("file:" + new File(TestEnv.WEBROOT).getAbsolutePath());
	private static final MockHttpSession session = new MockHttpSession(ctx);

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.createProject(P, "p9110");
		TestEnv.createUser(U, "u911000", "pw", 5, P);
		TestEnv.exec("UPDATE testcenter.user_table SET current_project_id=? WHERE id=?", P, U); // 上次选定的项目
		TestEnv.grantAll(P, U, "handtest", "ispr");
		TestEnv.createUser(U2, "u911001", "pw", 3, null);
		TestEnv.start(); // 启动时载入的项目、用户缓存含上面的帐户和项目
		org.rennotra.engine.Engine.getInstance().addUserDefinition(U2, "u911001", 3); // 新帐户同时登记到工作流引擎 (Account.add 亦然)
		MockServletConfig cfg = new MockServletConfig(ctx, "ZZMain");
		cfg.addInitParameter("config", "/WEB-INF/zzmain-config.xml");
		cfg.addInitParameter("paraencode", "UTF-8");
		servlet.init(cfg);
		// 容器 (WEB-INF/jetty-env.xml) 绑定的 jdbc/cbod，功能码维护 (func=txmng) 的 TXModuleManage 构造时查找
		com.mysql.jdbc.jdbc2.optional.MysqlDataSource ds = new com.mysql.jdbc.jdbc2.optional.MysqlDataSource();
		ds.setUrl("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false");
		ds.setUser("root");
		org.springframework.mock.jndi.SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/cbod", ds);
		// 旧登录 (/allarelLogin.do?oper=login2) 留下的会话，之后直接进缺陷页
		MockHttpServletRequest login = new MockHttpServletRequest(ctx, "POST", "/allarelLogin.do");
		login.setSession(session);
		login.addParameter("oper", "login2");
		com.allarel.struts.forms.LoginForm form = new com.allarel.struts.forms.LoginForm();
		form.setUserName("u911000");
		form.setPassWd("pw");
		// The login action runs on a request carrying the shared session, so whatever it stores
		// there, including the currentProjectId checked next, is seen by every later ZZMain call.
		new com.allarel.struts.actions.LoginAction().execute(TestEnv.mapping("/allarelLogin"), form, login, new MockHttpServletResponse());
		assertEquals(String.valueOf(P), session.getAttribute("currentProjectId"));
		// func=userlogin then signs on to ZZMain itself with the same user name.
		// wrongPasswordGoesBackToSignIn shows that this sign-on depends on the session's passWd
		// attribute.
		zz("func", "userlogin", "username", "u911000");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Each bug reported by U has an engine workflow under the bug's id. The ids are read and
		// their workflows removed before the bug rows are deleted, since afterwards the ids could
		// no longer be found.
		for (ResultSet r = q("SELECT id FROM bug_table WHERE reporter_id=" + U); r.next();) org.rennotra.engine.Engine.getInstance().removeWorkflow(r.getInt(1));
		TestEnv.exec("DELETE FROM testcenter.bug_table WHERE reporter_id=?", U);
		TestEnv.exec("DELETE FROM testcenter.custom_field_table WHERE name='cf911'");
		TestEnv.exec("DELETE FROM testcenter.whine_schedules WHERE name='w911'");
		TestEnv.exec("DELETE FROM testcenter.filters_table WHERE user_id=?", U);
		TestEnv.exec("DELETE FROM testcenter.user_data_condition WHERE username='u911000'");
		TestEnv.exec("DELETE FROM testcenter.project_profile_table WHERE project_id=?", P);
		TestEnv.exec("DELETE FROM testcenter.bug_file_table WHERE title='a911'");
		// This login-history user name joins U and P with an underscore, the form
		// loginHistoryPageListsSignIns writes.
		TestEnv.exec("DELETE FROM testcenter.login_history WHERE username='911000_9110'");
		TestEnv.exec("DELETE FROM testcenter.func_ctl WHERE func_code='911010'");
		TestEnv.dropProject(P);
		// Undoes the engine registration made for U2 in setUp before the account itself is
		// dropped.
		org.rennotra.engine.Engine.getInstance().removeUserDefinition(U2);
		TestEnv.dropUser(U2);
		TestEnv.dropUser(U);
	}

	/**
	 * Sends one POST to ZZMain on the shared session. kv holds names and values in turn, so an odd
	 * count throws ArrayIndexOutOfBoundsException on the last name. The response is returned so
	 * callers can read the forwarded URL.
	 */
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
		// Signing on forwards back into ZZMain with func=txinit, and function code 002010 opens
		// the my-work page.
		assertEquals("/servlet/ZZMain?func=txinit", zz("func", "userlogin", "username", "u911000").getForwardedUrl());
		assertEquals("我的工作", "/trans/main.jsp", zz("func", "txinit", "func_code", "002010").getForwardedUrl());
		// One query reads the id, summary, status and sponsorship_total of the bug, plus the user
		// on activity 1 of its workflow. Joined with slashes, these give zz bug/1/1/U for a fresh
		// report.
		ResultSet r = q("SELECT b.id, b.summary, b.status, b.sponsorship_total, (SELECT userref FROM activity WHERE workflowid=b.id AND id=1) FROM bug_table b WHERE id=" + report("zz bug"));
		assertTrue(r.next());
		String bug = r.getString(1);
		assertEquals("新缺陷在头环节，由报告人提交", "zz bug/1/1/" + U, r.getString(2) + "/" + r.getInt(3) + "/" + r.getInt(4) + "/" + r.getInt(5));
		// 查看 (002011，我的工作的链接) 读出缺陷，修改 (002012) 写回
		assertEquals("/trans/bug_view.jsp", zz("func", "txinit", "func_code", "002011", "bug_table_id", bug, "bugfiletableId", "-1", "oper", "view_detail").getForwardedUrl());
		assertEquals("zz bug", field("bug_table_summary"));
		assertEquals("/trans/bug_update.jsp", zz("func", "txinit", "func_code", "002012").getForwardedUrl());
		// The update is submitted right after the edit page opens on the bug the view loaded.
		// Summary and severity change to 改过 and 60 and are read back as one joined value.
		zz("func", "txsubmit", "func_code", "002012", "oper", "bugupdate", "bug_table_id", bug, "bug_table_summary", "改过", "bug_table_severity", "60");
		assertEquals("改过/60", one("SELECT CONCAT(summary,'/',severity) FROM bug_table WHERE id=" + bug));
		// 工作流 (func=workflow)：进入确认环节 2 再提交
		zz("func", "txinit", "func_code", "002011", "bug_table_id", bug, "bugfiletableId", "-1", "oper", "view_detail");
		assertEquals("/servlet/ZZMain?func=txinit&sys_ifsave=no", zz("func", "workflow", "oper", "stepinto", "tar_activity_id", "2").getForwardedUrl());
		zz("func", "workflow", "oper", "submit", "tar_activity_id", "2");
		// After the submit, status and sponsorship_total are both 2 and activity 2 is marked
		// passed by U, giving 2/2/1/U.
		assertEquals("2/2/1/" + U, one("SELECT CONCAT(b.status,'/',b.sponsorship_total,'/',a.ispassed,'/',a.userref) FROM bug_table b, activity a WHERE a.workflowid=b.id AND a.id=2 AND b.id=" + bug));
	}

	/** 报告缺陷页 (004010) 提交一个缺陷，返回其 id */
	private static String report(String summary) throws Exception {
		assertEquals("/trans/bug_report.jsp", zz("func", "txinit", "func_code", "004010").getForwardedUrl());
		zz("func", "txsubmit", "func_code", "004010", "oper", "bugreport", "fk_case_id", "0", "bugfiletableId", "",
				"bug_table_alias", "Z1", "bug_table_summary", summary, "bug_table_category", "1", "bug_table_reproducibility", "10",
				"bug_table_severity", "50", "bug_table_priority", "30", "bug_table_handler_id", String.valueOf(U),
				"bug_text_table_description", "d", "bug_text_table_additional_information", "a", "bug_table_deadline", "");
		// MAX picks the newest matching bug when a summary was reported more than once. With no
		// match, MAX still yields one NULL row, so one returns null.
		return one("SELECT MAX(id) FROM bug_table WHERE reporter_id=" + U + " AND summary='" + summary + "'");
	}

	private static ResultSet q(String sql) throws Exception {
		// Each call opens a new connection to the central testcenter database and hands back the
		// open result set.
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?useSSL=false", "root", "").createStatement().executeQuery(sql);
	}

	private static String field(String name) {
		// Reads a field value from the UserContext kept under uc, so a page must already have been
		// opened in this session.
		return ((com.lormeria.cbod.bean.UserContext) session.getAttribute("uc")).getField(name).getValue();
	}

	private static String one(String sql) throws Exception {
		ResultSet r = q(sql);
		// Returns the first column of the first row, or null when the query returns no rows.
		return r.next() ? r.getString(1) : null;
	}

	@Test
	public void wrongPasswordGoesBackToSignIn() throws Exception {
		// The session's passWd is swapped for a wrong one and restored in finally, so the other
		// tests, which share the session, can still sign on.
		Object pw = session.getAttribute("passWd");
		session.setAttribute("passWd", "wrong");
		try {
			assertEquals("/index.jsp", zz("func", "userlogin", "username", "u911000").getForwardedUrl());
		} finally {
			session.setAttribute("passWd", pw);
		}
	}

	@Test
	public void editAnAccount() throws Exception {
		// Opening the account page with U2's id loads that account into uc, checked through
		// user_table_username.
		assertEquals("/trans/account.jsp", zz("func", "txinit", "func_code", "008022", "user_table_id", String.valueOf(U2)).getForwardedUrl());
		assertEquals("u911001", field("user_table_username"));
		zz("func", "txsubmit", "func_code", "008022", "oper", "update", "user_table_id", String.valueOf(U2), "user_table_username", "u911001",
				"user_table_realname", "改名", "user_table_email", "e@x", "user_table_access_level", "4", "user_table_enabled", "1", "user_table_protected", "0");
		assertEquals("更新帐户成功!", ((com.lormeria.cbod.bean.UserContext) session.getAttribute("uc")).getErrorMsg());
		assertEquals("改名/4", one("SELECT CONCAT(realname,'/',access_level) FROM user_table WHERE id=" + U2));
		assertEquals("报表取值按新的姓名找到该帐户", U2, picked(2, "realname", "改名"));
	}

	@Test
	public void editAProject() throws Exception {
		// Project P's page opens with its current name p9110; the update then renames the project
		// and sets a new description.
		assertEquals("/trans/project.jsp", zz("func", "txinit", "func_code", "008031", "project_table_id", String.valueOf(P)).getForwardedUrl());
		assertEquals("p9110", field("project_table_name"));
		zz("func", "txsubmit", "func_code", "008031", "oper", "update", "project_table_id", String.valueOf(P), "project_table_name", "p9110改",
				"project_table_status", "10", "project_table_enabled", "1", "project_table_view_state", "10", "project_table_access_min", "10",
				"project_table_description", "新描述");
		assertEquals("新描述", one("SELECT description FROM project_table WHERE id=" + P));
		assertEquals("报表取值按新的项目名找到该项目", P, picked(1, "pt_name", "p9110改"));
	}

	/** 报表取值 (/reportSys.do queryDataByOption) 给出的 id */
	private static int picked(int type, String option, String value) throws Exception {
		// Runs the report action's queryDataByOption on a fresh signed-in request for U in P,
		// passing queryType, option and value. It returns the id of the first info entry. optInt
		// gives 0 when that entry has no id, and an empty info array makes getJSONObject(0) fail.
		return net.sf.json.JSONObject.fromObject(TestEnv.dispatch(new com.ixvavex.report.action.ReportSysAction(), "/reportSys", "oper=queryDataByOption",
				TestEnv.signedIn(P, U, "u911000", 5), "queryType", String.valueOf(type), "option", option, "value", value).getContentAsString())
				.getJSONArray("info").getJSONObject(0).optInt("id");
	}

	@Test
	public void addACustomField() throws Exception {
		assertEquals("/trans/customfield.jsp", zz("func", "txinit", "func_code", "008051").getForwardedUrl());
		zz("func", "txsubmit", "func_code", "008051", "oper", "add", "custom_field_table_name", "cf911", "custom_field_table_type", "0",
				"custom_field_table_possible_values", "", "custom_field_table_default_value", "", "custom_field_table_valid_regexp", "",
				"custom_field_table_access_level_rw", "10", "custom_field_table_length_min", "0", "custom_field_table_length_max", "0");
		// COUNT(*) is read as a string, so exactly one custom field named cf911 is expected.
		assertEquals("1", one("SELECT COUNT(*) FROM custom_field_table WHERE name='cf911'"));
	}

	@Test
	public void subscribeAndFilter() throws Exception {
		assertEquals("/trans/filter.jsp", zz("func", "txinit", "func_code", "003010").getForwardedUrl());
		zz("func", "txsubmit", "func_code", "003010", "oper", "save", "filters_table_name", "f911", "filters_table_is_public", "0");
		// Only this test saves filters for U, so the first row found is the one just saved.
		String filter = one("SELECT id FROM filters_table WHERE user_id=" + U);
		assertTrue("过滤器已存", filter != null);
		zz("func", "txsubmit", "func_code", "003010", "oper", "load", "filters_table_id", filter); // 页面未给条件: 存为 filtersql()
		assertTrue("过滤器可载入", !"load failed!".equals(((com.lormeria.cbod.bean.UserContext) session.getAttribute("uc")).getErrorMsg()));
		assertEquals("/trans/whine.jsp", zz("func", "txinit", "func_code", "009011").getForwardedUrl());
		// The subscription names the saved filter through filters_table_id, and the stored
		// filter_id must equal it.
		zz("func", "txsubmit", "func_code", "009011", "oper", "add", "whine_queries_query_name", "w911", "whine_schedules_mailto", "e@x",
				"whine_cycle", "1", "whine_unit", "d", "whine_date", "2030-01-01", "whine_hours", "08", "whine_minutes", "00", "filters_table_id", filter);
		assertEquals(filter, one("SELECT filter_id FROM whine_schedules WHERE name='w911'"));
		// 订阅页 (whine.jsp) 的列表：HQL count(*) 按 Integer 读
		assertTrue(new com.norvono.webteller.appbean.Whine().allWhine((com.lormeria.cbod.bean.UserContext) session.getAttribute("uc")).size() > 0);
	}

	@Test
	public void chooseRoleForPriorities() throws Exception {
		assertEquals("/trans/priority.jsp", zz("func", "txinit", "func_code", "002001").getForwardedUrl());
		// Opening the priority page leaves role 1 chosen in uc as current_role_id.
		assertEquals("1", field("current_role_id"));
	}

	@Test
	public void ajaxSavesPrivateFilter() throws Exception {
		// ZZAjaxMain gets its own request on the shared session and is called directly. The saved
		// condition is then looked up by user name and the session's project P.
		MockHttpServletRequest r = new MockHttpServletRequest(ctx, "POST", "/servlet/ZZAjaxMain");
		r.setSession(session);
		r.addParameter("oper", "savePrivateFilter");
		r.addParameter("filterField", "101000");
		r.addParameter("start", "2020-01-01");
		r.addParameter("end", "");
		new ZZAjaxMain().service(r, new MockHttpServletResponse());
		assertEquals("101000", one("SELECT module_field FROM user_data_condition WHERE username='u911000' AND project_Id=" + P));
	}

	@Test
	public void exportMyBugsToExcel() throws Exception {
		// A bug is reported first so that the listing below is not empty.
		report("导出");
		// 我的工作页 (main.jsp) 按条件列缺陷，并把条件留在 uc 中供导出
		MockHttpServletRequest page = new MockHttpServletRequest(ctx, "GET", "/trans/main.jsp");
		page.setSession(session);
		page.addParameter("status", "7");
		com.lormeria.cbod.bean.UserContext uc = (com.lormeria.cbod.bean.UserContext) session.getAttribute("uc");
		assertTrue(new com.norvono.webteller.appbean.Bugmange().queryBugByCondition(page, uc, 1).size() > 0);
		MockHttpServletRequest r = new MockHttpServletRequest(ctx, "GET", "/servlet/OutDataServlet");
		r.setSession(session);
		r.addParameter("flag", "bugfile");
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new OutDataServlet().service(r, resp);
		String name = resp.getHeader("Content-Disposition");
		// The Content-Disposition header must name an .xls file. The first byte is compared with
		// the value the assertion message ties to the OLE2 format.
		assertTrue(name, name != null && name.endsWith(".xls"));
		byte[] xls = resp.getContentAsByteArray();
		assertEquals("Excel (OLE2) 文件", 0xD0, xls[0] & 0xFF);
		// The file name is the text after the first '=' in the header, and no file of that name
		// may remain under the web root.
		assertTrue("导出后删去 web 根下的临时文件", !new File(TestEnv.WEBROOT, name.substring(name.indexOf('=') + 1)).exists());
	}

	@Test
	public void mailServerPageSavesTheServer() throws Exception {
		ResultSet r = q("SELECT protocol, host, port, user, password, auth, url FROM mail_server WHERE id=1");
		assertTrue(r.next());
		try {
			assertEquals("/trans/mailserver.jsp", zz("func", "txinit", "func_code", "008060").getForwardedUrl());
			String[] was = new String[6]; // 其余各项按原值提交，只改 URL
			// Null columns are sent as empty strings. Host and port must come back unchanged while
			// url becomes zz911.
			for (int i = 0; i < 6; i++) was[i] = r.getString(i + 1) == null ? "" : r.getString(i + 1);
			zz("func", "txsubmit", "func_code", "008060", "mail_protocol", was[0], "mail_host", was[1], "mail_port", was[2], "mail_user", was[3],
					"mail_password", was[4], "mail_auth", was[5], "mail_url", "zz911");
			assertEquals(was[1] + "/" + was[2] + "/zz911", one("SELECT CONCAT(host,'/',port,'/',url) FROM mail_server WHERE id=1"));
		} finally { // 邮件服务器只有 id 1 一行，其他测试也用：还原
			// Restoring uses the raw values from r, which still sits on the row, so nulls go back
			// as null rather than as the empty strings that were sent.
			TestEnv.exec("UPDATE testcenter.mail_server SET protocol=?, host=?, port=?, user=?, password=?, auth=?, url=? WHERE id=1",
					r.getString(1), r.getString(2), r.getString(3), r.getString(4), r.getString(5), r.getString(6), r.getString(7));
		}
	}

	@Test
	public void projectProfileChosenForABugReport() throws Exception {
		// With an empty profile id the page opens, and the submit that follows adds a profile for
		// project P.
		assertEquals("/trans/profile.jsp", zz("func", "txinit", "func_code", "008037", "project_table_id", String.valueOf(P), "user_profile_table_id", "").getForwardedUrl());
		zz("func", "txsubmit", "func_code", "008037", "oper", "add", "project_table_id", String.valueOf(P), "user_profile_table_platform", "pc911",
				"user_profile_table_os", "linux", "user_profile_table_os_build", "6", "user_profile_table_description", "d");
		String prof = one("SELECT id FROM project_profile_table WHERE project_id=" + P + " AND platform='pc911'");
		assertTrue("平台配置已存", prof != null);
		// 修改：setDef 按 id 读出，update 存回并转回修改项目
		zz("func", "txinit", "func_code", "008037", "project_table_id", String.valueOf(P), "user_profile_table_id", prof);
		assertEquals("linux", field("user_profile_table_os"));
		assertEquals("/servlet/ZZMain?func=txinit&func_code=008031", zz("func", "txsubmit", "func_code", "008037", "oper", "update",
				"user_profile_table_os_build", "7").getForwardedUrl());
		assertEquals("7", one("SELECT os_build FROM project_profile_table WHERE id=" + prof));
		// 报告缺陷页选用该配置 (func=selectprofile)
		zz("func", "txinit", "func_code", "004010");
		assertEquals("/servlet/ZZMain?func=txinit&sys_ifsave=no", zz("func", "selectprofile", "profile", prof).getForwardedUrl());
		// selectprofile copies the profile's platform, os and os_build into the report page's bug
		// fields, giving pc911/linux/7 after the update.
		assertEquals("pc911/linux/7", field("bug_table_platform") + "/" + field("bug_table_os") + "/" + field("bug_table_os_build"));
	}

	@Test
	public void loginHistoryPageListsSignIns() throws Exception {
		// The history entry is written directly under a user name joining U and P, the same name
		// the page is then opened with.
		com.lormeria.cbod.flex.synchornized.LoginHistoryDeal.addLoginHistory("911000_9110", "10.9.110.0"); // 登录 (LoginAction) 所记
		assertEquals("/trans/loginhistory.jsp", zz("func", "txinit", "func_code", "008070", "username", "911000_9110").getForwardedUrl());
		// 页面所列 (LoginHistoryManage 按用户名或 IP 分页)
		com.norvono.webteller.appbean.LoginHistoryManage m = new com.norvono.webteller.appbean.LoginHistoryManage();
		// With the other two criteria empty, the count for that user name is 1, and page 1 starts
		// with the entry added above.
		assertEquals(1, m.getAllLoginHistoryCount("911000_9110", "", ""));
		assertEquals("10.9.110.0", ((com.hibernate.mapping.LoginHistory) m.getAllLoginHistory("911000_9110", "", "", 1).get(0)).getIp());
	}

	@Test
	public void addAnAttachmentToABug() throws Exception {
		String bug = report("附件");
		// The attach page is opened for the new bug, so the saved file row is tied to that bug's
		// id.
		assertEquals("/trans/addfile.jsp", zz("func", "txinit", "func_code", "002013", "bug_file_table_bug_id", bug).getForwardedUrl());
		zz("func", "txsubmit", "func_code", "002013", "oper", "save", "bug_file_table_title", "a911", "bug_file_table_description", "d",
				"bug_file_table_filename", "a.txt", "bug_file_table_diskfile", "a.txt", "bug_file_table_folder", "", "bug_file_table_file_type", "text/plain",
				"bug_file_table_filesize", "3", "bug_file_table_content", "abc");
		// content is cast to text so the stored bytes compare as abc. The expected value joins the
		// bug id, file name, size 3 and that text.
		assertEquals(bug + "/a.txt/3/abc", one("SELECT CONCAT(bug_id,'/',filename,'/',filesize,'/',CAST(content AS CHAR)) FROM bug_file_table WHERE title='a911'"));
	}

	@Test
	public void manageFunctionCodes() throws Exception {
		// The query action loads the func_ctl row for 002010 into uc, read back as name, page and
		// bean.
		assertEquals("/txmng.jsp", zz("func", "txmng", "oper", "query", "func_code", "002010").getForwardedUrl());
		assertEquals("我的工作/main/Bugmange", field("func_name") + "/" + field("input_pagename") + "/" + field("bean_name"));
		zz("func", "txmng", "oper", "add", "func_code", "911010", "func_name", "f911", "input_pagename", "main", "system_id", "00",
				"subsystem_id", "91", "is_local", "N", "bean_name", "Bugmange", "auth", "");
		// CONCAT_WS joins the stored columns with slashes, giving f911/main/00/91/N/Bugmange for
		// the row just added.
		assertEquals("f911/main/00/91/N/Bugmange", one("SELECT CONCAT_WS('/',func_name,input_pagename,system_id,subsystem_id,is_local,bean_name) FROM func_ctl WHERE func_code='911010'"));
		zz("func", "txmng", "oper", "myupdate", "func_code", "911010", "func_name", "g911", "input_pagename", "filter", "system_id", "00",
				"subsystem_id", "91", "is_local", "Y", "bean_name", "Filter", "auth", "1");
		// myupdate changes the name, page, is_local, bean and auth. This check leaves out the
		// system and subsystem ids, which were sent unchanged.
		assertEquals("g911/filter/Y/Filter/1", one("SELECT CONCAT_WS('/',func_name,input_pagename,is_local,bean_name,auth) FROM func_ctl WHERE func_code='911010'"));
		zz("func", "txmng", "oper", "mydelete", "func_code", "911010");
		assertEquals("0", one("SELECT COUNT(*) FROM func_ctl WHERE func_code='911010'"));
	}

	@Test
	public void unknownFunctionCodeStaysOnThePage() throws Exception {
		assertEquals("/trans/main.jsp", zz("func", "txinit", "func_code", "002010").getForwardedUrl());
		// After 002010 has opened main.jsp in this session, a request with an empty function code
		// still forwards to that page.
		assertEquals("/trans/main.jsp", zz("func", "txinit", "func_code", "").getForwardedUrl());
	}
}
