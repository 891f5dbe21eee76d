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

    @Test
    public void dictionaryAddedCommittedAndDeleted() throws Exception {
        System.out.println(call("doAdd", "dictId", "5", "dictName", "Cities"));
        System.out.println(kind("Cities/DICT_Cities.xls"));
        TestEnv.exec("INSERT INTO testcenter_9502.tc_data_items (fk_dict_id, data_items_name, data_items_type, project_id) VALUES (5, 'zip', 1, 9502)");
        System.out.println(call("doCommit", "dictId", "5", "dictName", "Cities"));
        System.out.println(call("doDelete", "dictId", "5", "dictName", "Cities"));
        System.out.println(kind("Cities"));
    }
}
