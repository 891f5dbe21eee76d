/*
 * Drives NoticeAction directly, the way the Struts request processor would. run() resets the
 * shared request's parameters, adds name, value pairs, populates a NoticeForm from them and calls
 * execute with the /notice mapping. The signed request is rooted at a temporary folder, so uploads
 * land under root/uploadfile/notice. Tests check the returned forwards, the LIST attribute a query
 * sets on the request, and the files on disk. Notice rows for the project are deleted before and
 * after the class, and the temporary folder is removed at the end.
 */
package com.ixvavex.testcenter.action;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.apache.struts.action.ActionForward;
import org.apache.struts.util.RequestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.FormBean.NoticeForm;
import com.ralrivo.tc.model.NoticeModel;

import testsupport.TestEnv;

/** D18: notices of the test-center pages (/notice, NoticeForm, JSP forwards). */
public class NoticeActionTest {
    static final int PID = 9321, UID = 932001;
    static MockHttpServletRequest signed;
    /**
     * A temporary folder that serves as the web root; tearDown deletes it with everything uploaded
     * into it.
     */
    static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9321");
        TestEnv.createUser(UID, "u932001", "pw", 90, PID);
        root = java.nio.file.Files.createTempDirectory("job13-notice").toFile();
        signed = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "u932001", 90));
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=?", PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=?", PID);
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        TestEnv.exec("DELETE FROM testcenter.tc_notice_file WHERE project_id=?", PID);
        org.apache.commons.io.FileUtils.deleteDirectory(root);
    }

    /** Runs /notice with the form filled from the parameters as Struts does. */
    static ActionForward run(NoticeForm form, String... params) throws Exception {
        // Parameters from the previous call are dropped so they cannot fill this form; attributes
        // such as LIST stay, and the tests read LIST after each doQuery.
        signed.removeAllParameters();
        for (int i = 0; i < params.length; i += 2) {
            signed.addParameter(params[i], params[i + 1]);
        }
        // Copies each parameter whose name matches a form property into the form, as Struts does
        // before execute.
        RequestUtils.populate(form, signed);
        return new NoticeAction().execute(TestEnv.mapping("/notice"), form, signed, new MockHttpServletResponse());
    }

    /** A notice is written with the form, listed, viewed, and deleted; each step goes to its struts-config forward. */
    @Test
    public void noticeAddedListedViewedAndDeleted() throws Exception {
        // noticeId 0 marks a new notice; the add ends with a redirect forward back to doQuery.
        ActionForward f = run(new NoticeForm(), "method", "doAdd", "noticeId", "0", "title", "release", "contents", "v2 on friday", "significance", "1", "status", "1");
        assertEquals("/notice.do?method=doQuery", f.getPath());
        f = run(new NoticeForm(), "method", "doQuery");
        assertEquals("/desktop/notice_list.jsp", f.getPath());
        List<NoticeModel> list = (List<NoticeModel>) signed.getAttribute("LIST");
        assertEquals(1, list.size());
        assertEquals("release", list.get(0).getTitle());
        String pk = String.valueOf(list.get(0).getPkId());
        NoticeForm form = new NoticeForm();
        // The form is kept because doView fills it, and its contents are read next.
        f = run(form, "method", "doView", "pk", pk);
        assertEquals("/WEB-INF/jsp/notice/view.jsp", f.getPath());
        assertEquals("v2 on friday", form.getContents());
        // the same page saves an edit when it carries the notice's id
        run(new NoticeForm(), "method", "doAdd", "noticeId", pk, "title", "release 2", "contents", "v2 on monday", "significance", "1", "status", "1");
        run(new NoticeForm(), "method", "doQuery");
        list = (List<NoticeModel>) signed.getAttribute("LIST");
        assertEquals("release 2", list.get(0).getTitle());
        // checkIds is a comma-separated id list; here one id with a trailing comma.
        f = run(new NoticeForm(), "method", "doDelete", "checkIds", pk + ",");
        assertEquals("/notice.do?method=doQuery", f.getPath());
        run(new NoticeForm(), "method", "doQuery");
        assertTrue(((List) signed.getAttribute("LIST")).isEmpty());
    }

    /** D18: a file uploaded on the add page (multipart, as Struts fills NoticeForm.theFile) belongs to the notice saved next, downloads as sent, and goes with the notice. */
    @Test
    public void noticeFileUploadedDownloadedAndDeletedWithTheNotice() throws Exception {
        // A hand-built multipart body with the fields noticeId 0 and title plan, and a file part
        // theFile named plan.txt.
        String b = "----job13";
        signed.removeAllParameters();
        signed.setMethod("POST");
        signed.setParameter("method", "addNoticeFile");
        signed.setContentType("multipart/form-data; boundary=" + b);
        signed.setContent(("--" + b + "\r\nContent-Disposition: form-data; name=\"noticeId\"\r\n\r\n0\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nplan\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"theFile\"; filename=\"plan.txt\"\r\nContent-Type: text/plain\r\n\r\nrelease plan\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        // A module config whose temp dir is root is put on the request, so the multipart handler
        // used during populate writes its temporary parts inside root.
        org.apache.struts.config.impl.ModuleConfigImpl module = new org.apache.struts.config.impl.ModuleConfigImpl("");
        module.getControllerConfig().setTempDir(root.getPath());
        signed.setAttribute(org.apache.struts.Globals.MODULE_KEY, module);
        // init() is left empty so no struts-config is loaded; init(ServletConfig) still stores the
        // servlet config for the multipart code to reach.
        org.apache.struts.action.ActionServlet servlet = new org.apache.struts.action.ActionServlet() {
            @Override
            public void init() {
            }
        };
        servlet.init(new org.springframework.mock.web.MockServletConfig(signed.getServletContext()));
        NoticeForm form = new NoticeForm();
        // populate passes the form's servlet to the multipart handler, so the servlet must be set
        // before populate.
        form.setServlet(servlet);
        RequestUtils.populate(form, signed);
        ActionForward f = new NoticeAction().execute(TestEnv.mapping("/notice"), form, signed, new MockHttpServletResponse());
        // The multipart content is cleared so later dispatches on the same request are not parsed
        // as uploads.
        signed.setContent(null);
        signed.setContentType(null);
        assertEquals("/WEB-INF/jsp/notice/add.jsp", f.getPath());
        // The upload chooses the folder and sets it as the form's path; the next doAdd sends it as
        // path so the saved notice owns the file.
        String folder = form.getPath();
        assertEquals("release plan", new String(java.nio.file.Files.readAllBytes(new File(root, "uploadfile/notice/" + folder + "/plan.txt").toPath()), "UTF-8"));
        run(new NoticeForm(), "method", "doAdd", "noticeId", "0", "path", folder, "title", "plan", "contents", "c", "significance", "1", "status", "1");
        run(new NoticeForm(), "method", "doQuery");
        String pk = String.valueOf(((List<NoticeModel>) signed.getAttribute("LIST")).get(0).getPkId());
        String files = TestEnv.dispatch(new NoticeAction(), "/notice", "method=loadUploadFile", signed, "noticeId", pk).getContentAsString();
        assertTrue(files, files.contains("\"filename\":\"plan.txt\""));
        MockHttpServletResponse res = TestEnv.dispatch(new NoticeAction(), "/notice", "method=downloadFile", signed, "path", folder + "/plan.txt");
        assertEquals("release plan", res.getContentAsString());
        // The file is sent as an attachment under the name it was uploaded with.
        assertEquals("attachment;filename=plan.txt", res.getHeader("Content-Disposition"));
        run(new NoticeForm(), "method", "doDelete", "checkIds", pk + ",");
        // Deleting the notice also deletes its upload folder.
        assertFalse(new File(root, "uploadfile/notice/" + folder).exists());
    }

    /** Viewing without a notice id is refused. */
    @Test(expected = NumberFormatException.class)
    public void viewWithoutId() throws Exception {
        // No pk parameter is sent, so parsing the notice id throws NumberFormatException, which
        // the test expects.
        run(new NoticeForm(), "method", "doView");
    }
}
