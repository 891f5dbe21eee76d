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
    static final int PID = 9505, UID = 950501;
    static MockHttpServletRequest signed;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9505");
        TestEnv.createUser(UID, "u950501", "pw", 90, PID);
        signed = TestEnv.atWebRoot(java.nio.file.Files.createTempDirectory("job13-notice").toFile(), TestEnv.signedIn(PID, UID, "u950501", 90));
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=?", PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.tc_notices WHERE project_id=?", PID);
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /** Runs /notice with the form filled from the parameters as Struts does. */
    static ActionForward run(NoticeForm form, String... params) throws Exception {
        signed.removeAllParameters();
        for (int i = 0; i < params.length; i += 2) {
            signed.addParameter(params[i], params[i + 1]);
        }
        RequestUtils.populate(form, signed);
        return new NoticeAction().execute(TestEnv.mapping("/notice"), form, signed, new MockHttpServletResponse());
    }

    /** A notice is written with the form, listed, viewed, and deleted; each step goes to its struts-config forward. */
    @Test
    public void noticeAddedListedViewedAndDeleted() throws Exception {
        ActionForward f = run(new NoticeForm(), "method", "doAdd", "noticeId", "0", "title", "release", "contents", "v2 on friday", "significance", "1", "status", "1");
        assertEquals("/notice.do?method=doQuery", f.getPath());
        f = run(new NoticeForm(), "method", "doQuery");
        assertEquals("/desktop/notice_list.jsp", f.getPath());
        List<NoticeModel> list = (List<NoticeModel>) signed.getAttribute("LIST");
        assertEquals(1, list.size());
        assertEquals("release", list.get(0).getTitle());
        String pk = String.valueOf(list.get(0).getPkId());
        NoticeForm form = new NoticeForm();
        f = run(form, "method", "doView", "pk", pk);
        assertEquals("/WEB-INF/jsp/notice/view.jsp", f.getPath());
        assertEquals("v2 on friday", form.getContents());
        // the same page saves an edit when it carries the notice's id
        run(new NoticeForm(), "method", "doAdd", "noticeId", pk, "title", "release 2", "contents", "v2 on monday", "significance", "1", "status", "1");
        run(new NoticeForm(), "method", "doQuery");
        list = (List<NoticeModel>) signed.getAttribute("LIST");
        assertEquals("release 2", list.get(0).getTitle());
        f = run(new NoticeForm(), "method", "doDelete", "checkIds", pk + ",");
        assertEquals("/notice.do?method=doQuery", f.getPath());
        run(new NoticeForm(), "method", "doQuery");
        assertTrue(((List) signed.getAttribute("LIST")).isEmpty());
    }

    /** Viewing without a notice id is refused. */
    @Test(expected = NumberFormatException.class)
    public void viewWithoutId() throws Exception {
        run(new NoticeForm(), "method", "doView");
    }
}
