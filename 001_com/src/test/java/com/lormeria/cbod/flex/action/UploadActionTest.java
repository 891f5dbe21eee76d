/*
 * Tests the upload action for attachments: multipart files are stored under the project's file
 * folder and recorded per module type and module id, then listed, downloaded, re-remarked and
 * deleted. A bug attachment takes its own upload and download operations, with a time-based folder
 * returned in the reply, and a link can be kept as an attachment with no file. setUp signs one
 * user into a new project, and every test shares that request and action.
 */
package com.lormeria.cbod.flex.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** D11: attachments of plans, requirements, components, cases… (/upload.do; <p>.file_manage, files under file/<pid>/<module>/<time>/). */
public class UploadActionTest {
    /**
     * P is the project id and U the user id; tearDown drops both.
     */
    static final int P = 9403, U = 940030;
    static MockHttpServletRequest s;
    static UploadAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new UploadAction();
        TestEnv.createProject(P, "up" + P);
        TestEnv.createUser(U, "upUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "upUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/upload", request(s, oper, kv)));
    }

    @Test
    public void requirementAttachmentIsStoredListedDownloadedAndDeleted() throws Exception {
        // Module type 2 stores under "requirement/", as the savePath check below shows; size 4 is
        // the length of the "spec" bytes.
        MockHttpServletRequest up = multipart(request(s, "addRequirementFile", "modelType", "2", "modelId", "5", "remark", "r",
                "modifyDate", "2026-01-02", "size", "4"), "spec.txt", "spec".getBytes());
        JSONObject added = json(run(action, "/upload", up));
        assertEquals("success", added.getString("info"));
        String savePath = added.getString("savePath");
        assertTrue(savePath.startsWith("requirement/"));
        // savePath is relative to file/<P>/ and already ends with a separator, since the file name
        // is appended to it directly.
        File stored = new File(WEBROOT, "file/" + P + "/" + savePath + "spec.txt");
        assertTrue(stored.isFile());

        JSONArray files = call("loadFiles", "modelType", "2", "modelId", "5").getJSONArray("returnInfo");
        assertEquals(1, files.size());
        assertEquals("spec.txt", files.getJSONObject(0).getString("fileName"));
        // The attachment is listed only under its own module id; id 6 lists nothing.
        assertEquals(0, call("loadFiles", "modelType", "2", "modelId", "6").getJSONArray("returnInfo").size());

        // The download, given the file name and savePath, returns the stored bytes as the body.
        assertEquals("spec", run(action, "/upload", request(s, "downLoadFiles", "fileName", "spec.txt", "savePath", savePath)).getContentAsString());

        JSONObject f = files.getJSONObject(0);
        // deleteFiles takes a JSON array of file rows, here the row exactly as loadFiles returned
        // it.
        JSONArray detail = new JSONArray();
        detail.add(f);
        assertTrue(call("deleteFiles", "detail", detail.toString()).getBoolean("flag"));
        assertFalse(stored.exists());
        assertEquals(0, call("loadFiles", "modelType", "2", "modelId", "5").getJSONArray("returnInfo").size());
    }

    @Test
    public void bugAttachmentIsStoredUnderTheWebRootAndDownloaded() throws Exception {
        new File(WEBROOT, "file").mkdirs(); // as the web root ships it
        // An empty timePath is sent, and the reply names the timePath and filePath the file was
        // stored under.
        JSONObject up = json(run(action, "/upload", multipart(request(s, "uploadBugFile", "timePath", "", "bugId", "12"), "trace.log", "boom".getBytes())));
        assertTrue(up.toString(), up.has("pkId"));
        // The file lies under file/<P>/bug/<timePath>/<filePath> of the web root.
        assertTrue(new File(WEBROOT, "file/" + P + "/bug/" + up.getString("timePath") + "/" + up.getString("filePath")).isFile());
        assertEquals("boom", run(action, "/upload", request(s, "downLoadBugFile", "flag", "2", "timePath", up.getString("timePath"),
                "fileName", up.getString("filePath"), "showName", "trace.log")).getContentAsString());
    }

    @Test
    public void linkIsKeptAsAnAttachmentAndItsRemarkCanChange() throws Exception {
        // addUrl keeps the link text as the fileName of a module-type-1 attachment.
        JSONObject link = call("addUrl", "fileName", "http://127.0.0.1/doc", "modelType", "1", "modelId", "9", "remark", "");
        assertTrue(link.getBoolean("flag"));
        assertTrue(call("saveRemark", "id", link.getString("id"), "remark", "see this").getBoolean("flag"));
        JSONObject f = call("loadFiles", "modelType", "1", "modelId", "9").getJSONArray("returnInfo").getJSONObject(0);
        assertEquals("http://127.0.0.1/doc", f.getString("fileName"));
        assertEquals("see this", f.getString("remark"));
        // no module type: nothing is stored
        assertEquals("fail", json(run(action, "/upload", multipart(request(s, "addRequirementFile", "modelId", "9"), "x.txt", new byte[1]))).getString("info"));
    }
}
