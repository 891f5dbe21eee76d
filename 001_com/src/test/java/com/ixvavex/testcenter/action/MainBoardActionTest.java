/*
 * Drives the main board action end to end against a real MySQL server. setUp builds project 9312
 * and user 930093 through TestEnv, seeds one requirement with two review rows (one for this user,
 * one for reviewer '1') and one notice, and signs in a single shared request. Each test sends
 * methods through call, which dispatches a fresh MainBoardAction on that request and parses the
 * JSON reply, then checks the database directly through one. Tests share the seeded rows, and
 * JUnit 4 does not fix their order. tearDown removes the notice and case rows, resets Hibernate,
 * then drops the user and project.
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

/** D17: the main board (/mainBoard): my requirement and case reviews, batch review, notices. */
public class MainBoardActionTest {
    /**
     * PID and UID are the ids the seeded rows refer to. PID is also written into the literal SQL
     * as schema testcenter_9312, so changing one means changing the other.
     */
    static final int PID = 9312, UID = 930093;
    /**
     * Every call reuses this one signed-in request, so anything an action stores in its session
     * carries over between calls and between tests.
     */
    static MockHttpServletRequest signed;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9312");
        TestEnv.createUser(UID, "u930093", "pw", 90, PID);
        signed = TestEnv.signedIn(PID, UID, "u930093", 90);
        TestEnv.exec("INSERT INTO testcenter_9312.requirement (rqid, project_id, name, theme) VALUES (11, 9312, 'login', 'security')");
        // Review 21 belongs to this user and has status 0. The reviewer is passed as text, the
        // same way the literal '1' is below.
        TestEnv.exec("INSERT INTO testcenter_9312.tc_req_review (pk_id, project_id, reviewer, status, fk_rq_id) VALUES (21, 9312, ?, 0, 11)", String.valueOf(UID));
        // Review 22, on the same requirement, belongs to another reviewer. It must stay out of
        // this user's task list and keep status 0 through every batch.
        TestEnv.exec("INSERT INTO testcenter_9312.tc_req_review (pk_id, project_id, reviewer, status, fk_rq_id) VALUES (22, 9312, '1', 0, 11)");
        // The project's old notices and cases are cleared first. A row left by an interrupted run
        // then cannot clash with pk_id 9312 or add to the counts the tests assert.
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=?", PID);
        cleanCases();
        TestEnv.exec("INSERT INTO testcenter.tc_notices (pk_id, project_id, title, content, significance, status, created_date, created_user) VALUES (9312, 9312, 'release', 'v2 on friday', 1, 1, now(), 'u930093')");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=?", PID);
        cleanCases();
        // The Hibernate session is closed and its factory rebuilt before the user and project are
        // dropped, so the next test class starts from a new factory.
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /** The case pages keep cases and their reviews in the shared tables, keyed by project (TestCaseDAO.addUserToAuditing). */
    static void cleanCases() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.allcase WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter.tc_allcase_review WHERE project_id=?", PID);
    }

    /**
     * params are name/value pairs in turn, as in call("queryRQMDetail", "reqId", "11"). The reply
     * body must be a JSON object, or parsing throws.
     */
    static JSONObject call(String method, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new MainBoardAction(), "/mainBoard", "method=" + method, signed, params).getContentAsString());
    }

    /**
     * Runs one query on a new connection and returns the first column of the first row as a
     * string, or null when no row comes back. The URL names no database, so every query must
     * qualify its tables with the schema.
     */
    static String one(String sql) throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        try {
            java.sql.ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** The board lists my open requirement review, I review it in a batch, and it leaves the list; notices and the requirement's details show. */
    @Test
    public void myReviewTaskReviewedInABatch() throws Exception {
        // objList holds the board's requirement review tasks for this user. Review 22, which
        // belongs to another reviewer, must not appear.
        JSONArray tasks = call("queryRQMTask").getJSONArray("objList");
        assertEquals("only my review", 1, tasks.size());
        assertEquals(21, tasks.getJSONObject(0).getInt("itemId"));
        assertEquals("login", tasks.getJSONObject(0).getString("name"));
        // detail lists the reviews to mark, as JSON objects of reqId and itemId. status 1 and
        // remark ok apply to every one of them.
        assertEquals("success", call("batchReviewRQM", "status", "1", "remark", "ok", "detail", "[{\"reqId\":11,\"itemId\":21}]").getString("info"));
        // Only the listed review 21 takes the remark. Review 22, on the same requirement, keeps
        // status 0.
        assertEquals("ok", one("SELECT remark FROM testcenter_9312.tc_req_review WHERE pk_id=21"));
        assertEquals("0", one("SELECT status FROM testcenter_9312.tc_req_review WHERE pk_id=22"));
        // After the batch the list is empty, so a review set to status 1 no longer counts as a
        // task.
        assertEquals(0, call("queryRQMTask").getJSONArray("objList").size());
        JSONObject notice = call("queryNotice").getJSONArray("objList").getJSONObject(0);
        assertEquals("release", notice.getString("title"));
        // queryRQMDetail returns the requirement row itself. Its theme comes from requirement 11,
        // seeded in setUp.
        assertEquals("security", call("queryRQMDetail", "reqId", "11").getJSONArray("objList").getJSONObject(0).getString("theme"));
    }

    /** A review asked on the requirement page (createReviewItems) reaches my board with me as its creator; a batch review closes it. */
    @Test
    public void reviewAskedOnTheRequirementPageReachesMyBoard() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9312.requirement (rqid, project_id, name, theme) VALUES (12, 9312, 'logout', 'ends')");
        // The requirement page's action is dispatched on the same signed request, so the review it
        // creates comes from this user.
        String reply = TestEnv.dispatch(new TcRequirementAction(), "/tcRequirement", "method=createReviewItems", signed,
                "reqId", "12", "detail", "[{\"reviewer\":" + UID + "}]").getContentAsString();
        assertEquals("{\"info\":\"success\"}", reply);
        // default1 of the new review row is expected to hold the signed-in user's id.
        assertEquals(String.valueOf(UID), one("SELECT default1 FROM testcenter_9312.tc_req_review WHERE fk_rq_id=12"));
        JSONObject task = null;
        // The task is found by reqId rather than by position, because review 21 may still be
        // listed if this test runs before the batch test.
        for (Object o : call("queryRQMTask").getJSONArray("objList")) {
            if (((JSONObject) o).getInt("reqId") == 12) {
                task = (JSONObject) o;
            }
        }
        assertNotNull(task);
        assertEquals("logout", task.getString("name"));
        // itemId is read from the board because createReviewItems assigns the new review's pk_id,
        // so the test cannot know it beforehand.
        call("batchReviewRQM", "status", "1", "remark", "ok", "detail", "[{\"reqId\":12,\"itemId\":" + task.getInt("itemId") + "}]");
        assertEquals("1", one("SELECT status FROM testcenter_9312.tc_req_review WHERE fk_rq_id=12"));
    }

    /** My case review, assigned on the case page: listed, reviewed in a batch, gone from the list; the case's details show. */
    @Test
    public void myCaseReviewTaskReviewedInABatch() throws Exception {
        // This case and its review go into the shared testcenter schema, where only project_id
        // 9312 separates them from other projects' rows.
        TestEnv.exec("INSERT INTO testcenter.allcase (pk_id, project_id, name, table_name, group_name, level, auditing_state) VALUES (31, 9312, 'wrong password', 'Set31', 'login', 1, '0')");
        // Review 41 of case 31 is assigned to this user, with its status given as the text '0'.
        TestEnv.exec("INSERT INTO testcenter.tc_allcase_review (pk_id, fk_case_id, project_id, reviewer, status) VALUES (41, 31, 9312, ?, '0')", String.valueOf(UID));
        JSONArray tasks = call("queryCaseTask").getJSONArray("objList");
        assertEquals(1, tasks.size());
        assertEquals("wrong password", tasks.getJSONObject(0).getString("name"));
        assertEquals("success", call("batchReviewCase", "status", "1", "remark", "fine", "detail", "[{\"caseId\":31,\"itemId\":41}]").getString("info"));
        // The project_id filter limits the check to this project's row in the shared review table.
        assertEquals("fine", one("SELECT remark FROM testcenter.tc_allcase_review WHERE pk_id=41 AND project_id=9312"));
        assertEquals(0, call("queryCaseTask").getJSONArray("objList").size());
        // queryCaseDetail returns the case row, with its table_name column exposed as tableName.
        assertEquals("Set31", call("queryCaseDetail", "caseId", "31").getJSONArray("objList").getJSONObject(0).getString("tableName"));
    }

    /** A batch with no items changes nothing and still answers. */
    @Test
    public void emptyBatch() throws Exception {
        // An empty detail array still gets info success back.
        assertEquals("success", call("batchReviewRQM", "status", "1", "remark", "", "detail", "[]").getString("info"));
        // Review 22 keeps status 0, so the empty batch touched no review.
        assertEquals("0", one("SELECT status FROM testcenter_9312.tc_req_review WHERE pk_id=22"));
    }
}
