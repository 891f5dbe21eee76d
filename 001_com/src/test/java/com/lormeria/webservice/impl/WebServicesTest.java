/*
 * Calls the services published over SOAP through TestEnv.soap and reads the replies with a
 * regular-expression helper, not an XML parser. setUp creates a project and a user and sets the
 * user's current_project_id to that project; the login reply reports it back. One test signs in
 * and reports a bug, then reads that bug straight from the project's own schema, testcenter_<PID>.
 * The others check login failures and UserService's greeting and add operation.
 */
package com.lormeria.webservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestEnv;

/**
 * C8：XFire 在 /services/* 发布的 LoginService、BugManageService (BugManageServiceImpl) 与 org.sytania UserService，
 * 以 SOAP 调用。项目 9123，用户 912002 (访问级别 5：BugWorkflow_1.xml 头环节的角色之一)。
 */
public class WebServicesTest {
	private static final int PID = 9123, U = 912002;
	/**
	 * Namespace of LoginService and BugManageService. UserService calls pass their own namespace.
	 */
	private static final String DEF = "http://DefaultNamespace";

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		TestEnv.createProject(PID, "p9123");
		TestEnv.createUser(U, "u912002", "pw", 5, PID);
		// The login test expects this project as the projectId in its reply.
		TestEnv.exec("UPDATE testcenter.user_table SET current_project_id=? WHERE id=?", PID, U);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestEnv.dropProject(PID);
		TestEnv.dropUser(U);
	}

	private static String value(String xml, String element) {
		// The pattern allows an optional namespace prefix and attributes, and captures the text up
		// to the next '<'. For example, "<ns1:id>912002</ns1:id>" with element "id" gives
		// "912002". Only the first match is used.
		Matcher m = Pattern.compile("<(?:\\w+:)?" + element + "[^>]*>([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void loginThenReportABugOverSoap() throws Exception {
		// Arguments in0 to in2 are the user name, the password and "1".
		String login = TestEnv.soap("LoginService", DEF, "login", "<ns:in0>u912002</ns:in0><ns:in1>pw</ns:in1><ns:in2>1</ns:in2>");
		assertEquals(login, String.valueOf(U), value(login, "id"));
		assertEquals(String.valueOf(PID), value(login, "projectId"));
		assertEquals("1", value(login, "workflow"));
		// Each bean field carries the bean namespace. in1 is the user name and in2 is "zn".
		String bug = "<ns:in0><alias xmlns=\"http://bean.webservice.lormeria.com\">A9</alias><projectId xmlns=\"http://bean.webservice.lormeria.com\">" + PID
				+ "</projectId><reporterId xmlns=\"http://bean.webservice.lormeria.com\">" + U + "</reporterId><severity xmlns=\"http://bean.webservice.lormeria.com\">50</severity>"
				+ "<summary xmlns=\"http://bean.webservice.lormeria.com\">from soap</summary><description xmlns=\"http://bean.webservice.lormeria.com\">d</description></ns:in0>"
				+ "<ns:in1>u912002</ns:in1><ns:in2>zn</ns:in2>";
		String out = TestEnv.soap("BugManageService", DEF, "BugReport", bug);
		// The out element holds the new bug id. parseInt throws if it is missing or not numeric.
		int id = Integer.parseInt(value(out, "out"));
		assertTrue(out, id > 0);
		// The bug is read from the project schema testcenter_<PID>, not the central testcenter
		// schema.
		java.sql.ResultSet r = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + PID + "?useSSL=false", "root", "")
				.createStatement().executeQuery("SELECT summary, sponsorship_total, (SELECT userref FROM activity WHERE workflowid=b.id AND id=1) FROM bug_table b WHERE id=" + id);
		assertTrue(r.next());
		// Checks the summary, sponsorship_total 1, and U as the user on workflow activity 1.
		assertEquals("from soap/1/" + U, r.getString(1) + "/" + r.getInt(2) + "/" + r.getInt(3));
	}

	@Test
	public void wrongPasswordAndUnknownProject() throws Exception {
		String login = TestEnv.soap("LoginService", DEF, "login", "<ns:in0>u912002</ns:in0><ns:in1>bad</ns:in1><ns:in2>0</ns:in2>");
		assertEquals("user not exist", value(login, "errorInfo"));
		// Project 9399 is never created by setUp, so loginProject reports it as missing even with
		// the right password.
		String p = TestEnv.soap("LoginService", DEF, "loginProject", "<ns:in0>u912002</ns:in0><ns:in1>pw</ns:in1><ns:in2>9399</ns:in2>");
		assertEquals("project not exist", value(p, "errorInfo"));
	}

	@Test
	public void userServiceGreetsAndTakesUsers() throws Exception {
		assertEquals("Hello Tom", value(TestEnv.soap("UserService", "http://ws.sytania.org", "hello", "<ns:in0>Tom</ns:in0>"), "out"));
		// addUser1 takes a user bean in the bean.xfire namespace and answers 1.
		String add = TestEnv.soap("UserService", "http://ws.sytania.org", "addUser1", "<ns:in0><userName xmlns=\"http://bean.xfire.com\">tom</userName></ns:in0>");
		assertEquals(add, "1", value(add, "out"));
	}
}
