/*
 * Checks the own-account flex action: updateUser followed by queryUser reads back the new real
 * name, email and stored password, and an empty password keeps the existing one. The project and
 * user are created before TestEnv.start, because start-up loads them into caches. The report
 * action's value lookup is also checked to find the user by the new real name. Each call signs in
 * afresh and parses the reply as JSON.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B1 own account: /account.do oper=queryUser|updateUser. */
public class AccountActionTest {
    private static final int PID = 9200, UID = 920000;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.createProject(PID, "b1");
        TestEnv.createUser(UID, "b1user", "old", 1, PID);
        // This call must come after createUser; if start ran first, the user would be missing from
        // the caches it loads.
        TestEnv.start(); // the user is in the caches loaded at start-up
        TestEnv.exec("UPDATE testcenter.user_table SET last_visit=now() WHERE id=?", UID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /**
     * Signs in again for every call with the same project, user and role, and parses the reply as
     * a JSON object.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new AccountAction(), "/account", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b1user", 1), params).getContentAsString());
    }

    @Test
    public void queryAndUpdateOwnAccount() throws Exception {
        // Changes the password, real name and email in one call; queryUser then reads them back.
        JSONObject r = call("updateUser",
                "password", "newpw", "realname", "张三b1", "email", "b1@example.org");
        assertTrue(r.getBoolean("flag"));
        r = call("queryUser");
        assertTrue(r.toString(), r.getBoolean("flag"));
        assertEquals("张三b1", r.getString("realName"));
        // the report value picker (/reportSys.do) finds him by the new name
        assertEquals(UID, JSONObject.fromObject(TestEnv.dispatch(new com.ixvavex.report.action.ReportSysAction(), "/reportSys", "oper=queryDataByOption",
                TestEnv.signedIn(PID, UID, "b1user", 1), "queryType", "2", "option", "realname", "value", "张三b1").getContentAsString())
                .getJSONArray("info").getJSONObject(0).optInt("id"));
        assertEquals("b1@example.org", r.getString("email"));
        // The stored password equals StringUtil.encrypt applied to the plain text with the user
        // id, so the test recomputes it instead of fixing the value.
        assertEquals(StringUtil.encrypt("newpw", UID), r.getString("password"));
    }

    @Test
    public void emptyPasswordKeepsTheOldOne() throws Exception {
        JSONObject r = call("updateUser",
                "password", "", "realname", "r", "email", "");
        assertTrue(r.getBoolean("flag"));
        // Reads the user through the DAO rather than the action, to check that the stored password
        // is still present.
        UserTable u = BugDAOFactory.getInstance().getAccountDAO().queryUser(UID);
        assertTrue(u.getPassword().length() > 0);
    }
}
