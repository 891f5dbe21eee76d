package com.ixvavex.testcenter.action;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.scm.svn.SVNClientImpl;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;

import testsupport.TestEnv;

/** D15: dictionaries under version control (/dictSCM), against a file:// repository made with svnkit on this machine. */
public class VersionControlTest {
    static final int PID = 9502, UID = 950201;
    static File root;
    static String url;
    static MockHttpServletRequest signed;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9502");
        TestEnv.createUser(UID, "u950201", "pw", 90, PID);
        root = Files.createTempDirectory("job13-scm").toFile();
        url = "file://" + new File(root, "repo").getAbsolutePath();
        File cfg = new File(root, "scm_config.properties");
        FileWriter w = new FileWriter(cfg);
        w.write("scm.url=" + url + "\nscm.username=\nscm.password=\n");
        w.close();
        // as start-up's configSvn does with WEB-INF/classes/scm_config.properties
        SVNClientImpl.DEFAULT_CFG_DIR = cfg.getPath();
        SVNClientUtils.DEFAULT_CFG_DIR = cfg.getPath();
        SVNClientUtils.loadSVNProperty();
        signed = TestEnv.atWebRoot(new File(root, "webapp"), TestEnv.signedIn(PID, UID, "u950201", 90));
        TestEnv.exec("INSERT INTO testcenter_9502.tc_data_dict (pk_id, data_dicti_name, project_id) VALUES (5, 'Cities', 9502)");
        TestEnv.exec("INSERT INTO testcenter_9502.tc_data_items (fk_dict_id, data_items_name, data_items_type, project_id) VALUES (5, 'city', 1, 9502)");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        org.apache.commons.io.FileUtils.deleteDirectory(root);
    }

    static SVNNodeKind kind(String path) throws Exception {
        SVNRepository r = SVNClientUtils.createSVNRepository(url, "", "", "");
        try {
            return r.checkPath(path, -1);
        } finally {
            r.closeSession();
        }
    }

    static String call(String method, String... params) throws Exception {
        DictSCMAction action = new DictSCMAction();
        action.setServlet(new org.apache.struts.action.ActionServlet() {
            @Override
            public javax.servlet.ServletContext getServletContext() {
                return signed.getServletContext();
            }
        });
        return TestEnv.dispatch(action, "/dictSCM", "method=" + method, signed, params).getContentAsString();
    }

    static long head() throws Exception {
        SVNRepository r = SVNClientUtils.createSVNRepository(url, "", "", "");
        try {
            return r.getLatestRevision();
        } finally {
            r.closeSession();
        }
    }

    /** The dictionary page puts a dictionary under version control, commits its changed items, then deletes it. */
    @Test
    public void dictionaryAddedCommittedAndDeleted() throws Exception {
        assertEquals("{\"info\":\"success\"}", call("doAdd", "dictId", "5", "dictName", "Cities"));
        assertEquals(SVNNodeKind.FILE, kind("Cities/DICT_Cities.xls"));
        long added = head();
        TestEnv.exec("INSERT INTO testcenter_9502.tc_data_items (fk_dict_id, data_items_name, data_items_type, project_id) VALUES (5, 'zip', 1, 9502)");
        assertEquals("{\"info\":\"success\"}", call("doCommit", "dictId", "5", "dictName", "Cities"));
        assertEquals(added + 1, head());
        java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
        SVNRepository r = SVNClientUtils.createSVNRepository(url, "", "", "");
        r.getFile("Cities/DICT_Cities.xls", -1, null, xls);
        r.closeSession();
        org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls.toByteArray()));
        assertTrue(book.getSheet("itemsList").getPhysicalNumberOfRows() >= 2);
        assertEquals("{\"info\":\"success\"}", call("doDelete", "dictId", "5", "dictName", "Cities"));
        assertEquals(SVNNodeKind.NONE, kind("Cities"));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9502.tc_data_items WHERE fk_dict_id=5"));
    }

    /** Without a dictionary id nothing is versioned: the page gets its own fields back. */
    @Test
    public void missingDictionaryIdEchoesTheRequest() throws Exception {
        long before = head();
        String reply = call("doAdd", "dictName", "Nothing");
        assertTrue(reply, reply.contains("\"dictName\":\"Nothing\""));
        assertEquals(before, head());
    }

    static String one(String sql) throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        try {
            java.sql.ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }
}
