package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ManageUser;
import com.lormeria.cbod.flex.synchornized.LoginHistoryDeal;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B2 online users and login history: /loginHistory.do oper=queryAll|loadCurrentLogin|removeLoginUser. */
public class LoginHistoryActionTest {
    private static final int PID = 9201, UID = 920010;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.exec("DELETE FROM testcenter.login_history WHERE username LIKE '92001%'");
        TestEnv.createUser(UID, "b2user", "pw", 1, null);
        LoginHistoryDeal.addLoginHistory(UID + "_" + PID, "127.0.0.21");
        LoginHistoryDeal.addLoginHistory(UID + "_" + PID, "127.0.0.22");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.login_history WHERE username LIKE '92001%'");
        TestEnv.dropUser(UID);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new LoginHistoryAction(), "/loginHistory", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b2user", 1), params).getContentAsString());
    }

    @Test
    public void historyOfOneUserByPage() throws Exception {
        JSONObject r = call("queryAll", "pageIndex", "1", "pageCount", "1", "userName", "b2user", "startTime", "", "endTime", "");
        assertTrue(r.getBoolean("flag"));
        assertEquals(2, r.getInt("num"));
        JSONArray list = r.getJSONArray("loginList");
        assertEquals(1, list.size());
        assertEquals("b2user_" + PID, list.getJSONObject(0).getString("userName"));
        // columns read by position: the login time and the address each in its own field
        assertTrue(list.getString(0), list.getJSONObject(0).getString("loginTime").matches("\\d{4}-\\d{2}-\\d{2} .*"));
        assertTrue(list.getString(0), list.getJSONObject(0).getString("ip").startsWith("127.0.0.2"));
        r = call("queryAll", "pageIndex", "1", "pageCount", "10", "userName", "b2user", "startTime", "2000-01-01 00:00:00", "endTime", "2000-12-31 00:00:00");
        assertEquals(0, r.getInt("num"));
    }

    @Test
    public void onlineUserIsListedAndRemovedWithLogoutTime() throws Exception {
        ManageUser.addUser("127.0.0.22", "b2-session", "b2user");
        JSONObject r = call("loadCurrentLogin");
        boolean listed = false;
        for (Object o : r.getJSONArray("returnInfo")) {
            listed |= "b2-session".equals(((JSONObject) o).getString("sessionId"));
        }
        assertTrue(listed);
        r = call("removeLoginUser", "sessionId", "[{\"sessionId\":\"b2-session\"}]");
        assertTrue(r.getBoolean("flag"));
        for (Object[] o : EncodingActionServlet.list) {
            assertFalse("b2-session".equals(o[1]));
        }
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter", "root", "");
        try {
            ResultSet rs = c.createStatement().executeQuery("SELECT logout_time FROM login_history WHERE ip='127.0.0.22' AND username LIKE '92001%'");
            assertTrue(rs.next());
            assertNotNull(rs.getTimestamp(1));
        } finally {
            c.close();
        }
    }
}
