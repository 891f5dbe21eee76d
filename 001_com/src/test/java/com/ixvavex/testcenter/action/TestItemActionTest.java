/*
 * Tests /testItem on two requirements seeded in setUp. Requirement 31 has review 0 and accepts
 * changes; requirement 32 has review 1, and the action answers "review" to an add on it. call()
 * dispatches a method as the signed user and parses the reply, whose info carries the outcome and
 * objList the items. The add, edit and delete steps run inside one test, because each step builds
 * on the items left by the one before.
 */
package com.ixvavex.testcenter.action;

import static org.junit.Assert.*;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import testsupport.TestEnv;

/** D19: test items of a requirement (/testItem). */
public class TestItemActionTest {
    /**
     * setUp creates this project and user and tearDown drops them.
     */
    static final int PID = 9506, UID = 950601;
    static MockHttpServletRequest signed;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9506");
        TestEnv.createUser(UID, "u950601", "pw", 90, PID);
        signed = TestEnv.signedIn(PID, UID, "u950601", 90);
        // Rows 31 and 32 differ only in name and review, so review alone decides which one takes
        // items.
        TestEnv.exec("INSERT INTO testcenter_9506.requirement (rqid, project_id, name, review) VALUES (31, 9506, 'login', 0), (32, 9506, 'pay', 1)");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    static JSONObject call(String method, String... params) throws Exception {
        String reply = TestEnv.dispatch(new TestItemAction(), "/testItem", "method=" + method, signed, params).getContentAsString();
        return JSONObject.fromObject(reply);
    }

    /** A requirement's test items: add two, edit them (the list is replaced), delete one. */
    @Test
    public void itemsAddedEditedAndDeleted() throws Exception {
        // detail is a JSON array of items, each carrying its content; ids come from the store.
        assertEquals("success", call("doAdd", "reqId", "31", "detail", "[{\"content\":\"wrong password\"},{\"content\":\"locked user\"}]").getString("info"));
        JSONArray items = call("doQuery", "reqId", "31").getJSONArray("objList");
        assertEquals(2, items.size());
        assertEquals("wrong password", items.getJSONObject(0).getString("content"));
        JSONArray edited = new JSONArray();
        // An edit sends each item's current itemId with its new content.
        edited.add(JSONObject.fromObject("{\"itemId\":" + items.getJSONObject(0).getInt("itemId") + ",\"content\":\"empty password\"}"));
        edited.add(JSONObject.fromObject("{\"itemId\":" + items.getJSONObject(1).getInt("itemId") + ",\"content\":\"locked user\"}"));
        assertEquals("success", call("doEdit", "reqId", "31", "detail", edited.toString()).getString("info"));
        items = call("doQuery", "reqId", "31").getJSONArray("objList");
        assertEquals(2, items.size());
        assertEquals("empty password", items.getJSONObject(0).getString("content"));
        // The id is read from the list reloaded after the edit, since doEdit replaces the list.
        int second = items.getJSONObject(1).getInt("itemId");
        assertEquals("success", call("doDelete", "reqId", "31", "detail", "[{\"itemId\":" + second + "}]").getString("info"));
        items = call("doQuery", "reqId", "31").getJSONArray("objList");
        assertEquals(1, items.size());
        assertEquals("empty password", items.getJSONObject(0).getString("content"));
    }

    /** A requirement under review keeps its items; a requirement with no items has none to delete. */
    @Test
    public void underReviewOrNothingToDelete() throws Exception {
        // An add on requirement 32 answers "review", and the query after it shows that nothing was
        // stored.
        assertEquals("review", call("doAdd", "reqId", "32", "detail", "[{\"content\":\"x\"}]").getString("info"));
        assertEquals(0, call("doQuery", "reqId", "32").getJSONArray("objList").size());
        // No requirement 33 is seeded and no detail is sent, and the delete answers "fail".
        assertEquals("fail", call("doDelete", "reqId", "33").getString("info"));
    }
}
