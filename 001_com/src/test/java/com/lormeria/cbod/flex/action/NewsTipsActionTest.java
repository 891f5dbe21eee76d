/*
 * Checks the new-bug tip poll: bug news set through NewTipsServiceImpl for a project and user is
 * reported by getBugNews once and then cleared. Only TestEnv is started; no rows are created.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.flex.service.impl.NewTipsServiceImpl;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B3 new-bug tip poll: /tcNewsTips.do oper=getBugNews. */
public class NewsTipsActionTest {
    private static final int PID = 9202, UID = 920020;

    @BeforeClass
    public static void setUp() {
        TestEnv.start();
    }

    private static JSONObject poll() throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new NewsTipsAction(), "/tcNewsTips", "oper=getBugNews",
                TestEnv.signedIn(PID, UID, "b3user", 1)).getContentAsString());
    }

    @Test
    public void newBugsAreToldOnceThenCleared() throws Exception {
        // Two news items go to UID and one to UID+1, and the poll counts 2, so counts are kept per
        // user; the next poll returns 0.
        NewTipsServiceImpl.setBugNews(PID, UID);
        NewTipsServiceImpl.setBugNews(PID, UID);
        NewTipsServiceImpl.setBugNews(PID, UID + 1);
        JSONObject r = poll();
        assertEquals(2, r.getInt("bugNum"));
        assertEquals(0, r.getInt("onLineNum"));
        assertEquals(0, poll().getInt("bugNum"));
    }
}
