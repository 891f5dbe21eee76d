/*
 * Checks lock ownership with two users signed into one project, both calling a single shared
 * LockAction on module 7. svnlock rows for the project are deleted before and after, so the test
 * starts with the module unlocked and leaves nothing behind.
 */
package com.lormeria.cbod.flex.lock.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import testsupport.TestEnv;

/** D13: module lock, /lock.do?oper=isLock|lock|unLock with moduleId (testcenter.svnlock). */
public class LockActionTest {
    static final int P = 9401, U1 = 940010, U2 = 940011;
    static MockHttpServletRequest one, two;
    static LockAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new LockAction();
        TestEnv.createProject(P, "lock" + P);
        TestEnv.createUser(U1, "lockA", "pw", 10, P);
        TestEnv.createUser(U2, "lockB", "pw", 10, P);
        TestEnv.exec("DELETE FROM testcenter.svnlock WHERE projectId=?", P);
        one = TestEnv.signedIn(P, U1, "lockA", 10);
        two = TestEnv.signedIn(P, U2, "lockB", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.svnlock WHERE projectId=?", P);
        TestEnv.dropUser(U1);
        TestEnv.dropUser(U2);
        TestEnv.dropProject(P);
    }

    /**
     * Every call targets moduleId 7, and key picks the reply field named after the oper, whose
     * value the test expects to be "YES" or "NOT".
     */
    static String call(MockHttpServletRequest who, String oper, String key) throws Exception {
        return json(run(action, "/lock", request(who, oper, "moduleId", "7"))).getString(key);
    }

    @Test
    public void lockIsHeldByOneUserUntilItIsReleased() throws Exception {
        assertEquals("YES", call(one, "lock", "lock"));
        assertEquals("YES", call(one, "isLock", "isLock"));
        // another user neither holds it, nor takes it, nor releases it
        assertEquals("NOT", call(two, "isLock", "isLock"));
        assertEquals("NOT", call(two, "lock", "lock"));
        assertEquals("NOT", call(two, "unLock", "unLock"));
        assertEquals("YES", call(one, "unLock", "unLock"));
        // After the holder releases the lock the other user can take it; tearDown clears that
        // remaining lock.
        assertEquals("YES", call(two, "lock", "lock"));
    }
}
