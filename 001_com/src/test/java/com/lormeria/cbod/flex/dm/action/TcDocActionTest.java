/*
 * Drives the category, directory and document actions through FlexCall, then checks both the
 * database rows and the SVN repository that holds document versions. setUp loads the SVN settings
 * before any repository is opened. It then creates a project and a user, clears leftovers and adds
 * one category and one directory. Their ids are stored in static fields and reused by docObj in
 * every request. clean runs both before and after the tests, removing rows by the fixed names and
 * the DM/<DIR> folder, so reruns start empty. categoryAndDirectoryNamesAreUnique relies on setUp
 * having already added CATE and DIR.
 */
package com.lormeria.cbod.flex.dm.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

import com.ixvavex.scm.svn.Impl.SVNClientUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/**
 * D12: document management. Categories (/tcCate.do), directories (/tcDir.do) and documents
 * (/tcDoc.do) in testcenter.categoryinfo/directoryinfo/documentinfo; each document's versions live
 * in the SVN repository of scm_config.properties under DM/<directory>/<file>.
 */
public class TcDocActionTest {
    /**
     * clean deletes by these fixed names, so no other data may use them.
     */
    static final int P = 9402, U = 940020;
    static final String DIR = "dir9402", CATE = "cate9402";
    static MockHttpServletRequest s;
    static int cateId, dirId;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        // The config path must be set before loadSVNProperty reads it, and both must come before
        // clean opens a repository.
        SVNClientUtils.DEFAULT_CFG_DIR = "001_com/src/main/resources/scm_config.properties";
        SVNClientUtils.loadSVNProperty();
        TestEnv.createProject(P, "dm" + P);
        TestEnv.createUser(U, "dmUser", "pw", 10, P);
        // Clearing rows left by an aborted run keeps the addCate and addDir below from answering
        // "isExist".
        clean();
        s = TestEnv.signedIn(P, U, "dmUser", 10);
        JSONObject cate = json(run(new TcCateAction(), "/tcCate", request(s, "addCate", "cateObj",
                "{\"cateName\":\"" + CATE + "\",\"description\":\"plans\"}")));
        assertEquals("success", cate.getString("info"));
        cateId = cate.getInt("cateId");
        JSONObject dir = json(run(new TcDirAction(), "/tcDir", request(s, "addDir", "dirObj",
                "{\"dirName\":\"" + DIR + "\",\"parentId\":0,\"parentTier\":\"\",\"description\":\"\",\"service\":\"\"}")));
        assertEquals("success", dir.getString("info"));
        dirId = dir.getInt("dirId");
    }

    static void clean() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.documentinfo WHERE dirName=?", DIR);
        TestEnv.exec("DELETE FROM testcenter.directoryinfo WHERE dirName=?", DIR);
        TestEnv.exec("DELETE FROM testcenter.categoryinfo WHERE cateName=?", CATE);
        SVNRepository repo = SVNClientUtils.createSVNRepository("DM");
        try {
            // In SVNKit, revision -1 means HEAD, so this checks the latest tree.
            if (repo.checkPath(DIR, -1) != SVNNodeKind.NONE) {
                SVNClientUtils.deleteDir(repo, "clean", DIR);
            }
        } catch (Exception e) {
            // DM not there yet
        } finally {
            // The repository is closed in finally whether the delete ran, failed or was skipped.
            SVNClientUtils.close(repo);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clean();
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    /**
     * A file part is attached only when file is non-null, and content is read only in that case.
     */
    static JSONObject doc(String oper, String docObj, String file, String content) throws Exception {
        MockHttpServletRequest r = request(s, oper, "docObj", docObj);
        if (file != null) {
            multipart(r, file, content.getBytes("UTF-8"));
        }
        return json(run(new TcDocAction(), "/tcDoc", r));
    }

    /**
     * Every request names the shared category, the shared directory and notes.txt; extra must
     * begin with a comma because it is appended after fileName.
     */
    String docObj(String extra) {
        return "{\"cateId\":" + cateId + ",\"cateName\":\"" + CATE + "\",\"dirId\":" + dirId + ",\"dirName\":\"" + DIR
                + "\",\"fileName\":\"notes.txt\"" + extra + "}";
    }

    @Test
    public void documentIsStoredVersionedReadAndDeleted() throws Exception {
        // The first upload sends flag 1 and no docId; the second sends flag 2 with the docId found
        // in the listing.
        JSONObject added = doc("upLoadFile", docObj(",\"flag\":1,\"docName\":\"notes.txt\",\"docType\":\"txt\",\"docSize\":\"6\","
                + "\"description\":\"\",\"svnFileDirPath\":\"" + DIR + "\",\"logMessege\":\"first\""), "notes.txt", "first\n").getJSONObject("docObj");
        assertEquals("dmUser", added.getString("docUpLoad"));
        JSONArray all = json(run(new TcDocAction(), "/tcDoc", request(s, "getAllDoc"))).getJSONArray("jsonArr");
        JSONObject row = null;
        // getAllDoc lists documents from every directory, so the row is picked by dirName; a later
        // match replaces an earlier one.
        for (int i = 0; i < all.size(); i++) {
            if (DIR.equals(all.getJSONObject(i).getString("dirName"))) row = all.getJSONObject(i);
        }
        assertNotNull(row);
        int docId = row.getInt("docId");
        // a second upload of the same document is a new version
        doc("upLoadFile", docObj(",\"flag\":2,\"docId\":" + docId + ",\"logMessege\":\"second\""), "notes.txt", "second\n");
        JSONArray history = doc("getDocHistory", docObj(""), null, null).getJSONArray("jsonArr");
        // The history lists the oldest version first, so index 0 holds the "first" upload.
        assertEquals(2, history.size());
        assertEquals("first", history.getJSONObject(0).getString("logMessage"));
        long first = history.getJSONObject(0).getLong("revision");
        // Version -1 returns the latest content, while the revision number taken from the history
        // returns the older text.
        assertEquals("second\n", doc("getFileContents", docObj(",\"version\":-1"), null, null).getString("contents"));
        assertEquals("first\n", doc("getFileContents", docObj(",\"version\":" + first), null, null).getString("contents"));

        // The delete names the file by docName together with a docPath that starts with "/".
        JSONObject del = json(run(new TcDocAction(), "/tcDoc", request(s, "delDocFile", "docObj",
                "{\"docId\":" + docId + ",\"docName\":\"notes.txt\",\"docPath\":\"/" + DIR + "\"}")));
        assertEquals("success", del.getString("info"));
        // Opening DM/<DIR> and checking notes.txt at HEAD proves the delete removed the file from
        // SVN, not only the database row.
        SVNRepository repo = SVNClientUtils.createSVNRepository("DM/" + DIR);
        assertEquals(SVNNodeKind.NONE, repo.checkPath("notes.txt", -1));
        SVNClientUtils.close(repo);
    }

    @Test
    public void categoryAndDirectoryNamesAreUnique() throws Exception {
        // A second add of an existing name answers "isExist" instead of "success".
        assertEquals("isExist", json(run(new TcCateAction(), "/tcCate", request(s, "addCate", "cateObj",
                "{\"cateName\":\"" + CATE + "\",\"description\":\"\"}"))).getString("info"));
        assertEquals("isExist", json(run(new TcDirAction(), "/tcDir", request(s, "addDir", "dirObj",
                "{\"dirName\":\"" + DIR + "\",\"parentId\":0,\"parentTier\":\"\",\"description\":\"\",\"service\":\"\"}"))).getString("info"));
        // a document without a name is not deleted
        assertEquals("failer", json(run(new TcDocAction(), "/tcDoc", request(s, "delDocFile", "docObj",
                "{\"docId\":0,\"docName\":\"\",\"docPath\":\"\"}"))).getString("info"));
    }
}
