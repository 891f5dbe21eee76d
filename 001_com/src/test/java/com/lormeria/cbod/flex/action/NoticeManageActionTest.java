/*
 * Runs NoticeManageAction end to end against a schema built for one project. The class setup
 * starts the test environment, creates project 9203 and makes a temporary web root, and the
 * teardown drops the project. Both call overloads put "oper=<name>" in the query, dispatch through
 * TestEnv and parse the response body as JSON. The overload without a request signs in the same
 * user each time, while the other takes a prepared request so the file test can point it at the
 * temporary web root.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B4 notices with files: /noticeManage.do oper=noticeAdd|editNotice|queryAll|deleteNotice|loadFiles|deleteFile. */
public class NoticeManageActionTest {
    /**
     * PID selects the project schema testcenter_9203, which holds the notice and file rows; UID is
     * the user every call signs in as.
     */
    private static final int PID = 9203, UID = 920030;
    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b4");
        // Web root for the file test only; the file that deleteFile must remove is written under
        // it.
        root = Files.createTempDirectory("b4web").toFile();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropProject(PID);
    }

    private static JSONObject call(MockHttpServletRequest req, String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new NoticeManageAction(), "/noticeManage", "oper=" + oper, req, params).getContentAsString());
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return call(TestEnv.signedIn(PID, UID, "b4user", 1), oper, params);
    }

    @Test
    public void addEditListAndDeleteNotices() throws Exception {
        // The add response carries flag and the new notice's id, which the edit and delete below
        // reuse.
        JSONObject r = call("noticeAdd", "title", "停机通知", "content", "周末停机", "significance", "2", "status", "1");
        assertTrue(r.getBoolean("flag"));
        int id = r.getInt("id");
        // A second notice with status 0. The queries below expect isEnable=1 to count only the
        // status-1 notice (num 1) and isEnable=0 to count both (num 2).
        int hidden = call("noticeAdd", "title", "draft", "content", "c", "significance", "1", "status", "0").getInt("id");
        // The first notice's id goes in as pid and every field changes, so the listing below can
        // prove the update; the response also names the editing user.
        r = call("editNotice", "pid", String.valueOf(id), "title", "停机通知2", "content", "改期", "significance", "3", "status", "1", "modifiedDate", "");
        assertTrue(r.getBoolean("flag"));
        assertEquals("b4user", r.getString("modifedUser"));

        r = call("queryAll", "pageIndex", "1", "pageCount", "10", "isEnable", "1");
        assertEquals(1, r.getInt("num"));
        JSONObject n = r.getJSONArray("nlist").getJSONObject(0);
        assertEquals("停机通知2", n.getString("title"));
        assertEquals(3, n.getInt("significance"));
        assertEquals(2, call("queryAll", "pageIndex", "1", "pageCount", "10", "isEnable", "0").getInt("num"));

        // pids is comma separated, so one call removes both notices, and the isEnable=0 count then
        // drops from 2 to 0.
        assertTrue(call("deleteNotice", "pids", id + "," + hidden).getBoolean("flag"));
        assertEquals(0, call("queryAll", "pageIndex", "1", "pageCount", "10", "isEnable", "0").getInt("num"));
    }

    @Test
    public void deletingAFileRemovesRowAndFileOnDisk() throws Exception {
        // The folders match the row inserted below: web root, then file/<PID>/, then the row's
        // Save_path, which holds File_name a.txt.
        File dir = new File(root, "file/" + PID + "/notice/20261217/");
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "x".getBytes());
        // The file row is inserted directly, with Module_type 9 and Module_Id 5, the same pair
        // loadFiles is queried with.
        TestEnv.exec("INSERT INTO testcenter_" + PID + ".file_manage (id, ProjectId, Module_type, Module_Id, File_name, Save_path, File_type, createUser, createDate, Last_modified)"
                + " VALUES (7, ?, 9, 5, 'a.txt', 'notice/20261217/', 1, 'b4user', now(), now())", PID);
        // Both file calls share this request, which points at the temporary root where a.txt was
        // written.
        MockHttpServletRequest req = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "b4user", 1));
        JSONArray files = call(req, "loadFiles", "modelType", "9", "modelId", "5").getJSONArray("returnInfo");
        assertEquals(1, files.size());
        assertEquals("a.txt", files.getJSONObject(0).getString("fileName"));

        // The loadFiles result goes back unchanged as detail, so deletion works from the JSON the
        // listing produced; after it the file is gone from disk and the listing is empty.
        assertTrue(call(req, "deleteFile", "detail", files.toString()).getBoolean("flag"));
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals(0, call(req, "loadFiles", "modelType", "9", "modelId", "5").getJSONArray("returnInfo").size());
    }
}
