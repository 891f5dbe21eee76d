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

/** D15: dictionaries, requirements and components under version control (/dictSCM, /reqSCM, /comSCM), against a file:// repository made with svnkit on this machine. */
public class VersionControlTest {
    /**
     * PID is written into the SQL as schema testcenter_9380. It is also the repository folder that
     * requirement and component paths start with.
     */
    static final int PID = 9380, UID = 938000;
    /**
     * root is the temporary directory holding the repository (repo), the config file and the web
     * root (webapp). tearDown deletes all of it.
     */
    static File root;
    static String url;
    static MockHttpServletRequest signed;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9380");
        TestEnv.createUser(UID, "u938000", "pw", 90, PID);
        root = Files.createTempDirectory("job13-scm").toFile();
        url = "file://" + new File(root, "repo").getAbsolutePath();
        File cfg = new File(root, "scm_config.properties");
        FileWriter w = new FileWriter(cfg);
        // The username and password are left empty, matching the empty credentials that kind, head
        // and svnText pass when they open the repository.
        w.write("scm.url=" + url + "\nscm.username=\nscm.password=\n");
        w.close();
        // as start-up's configSvn does with WEB-INF/classes/scm_config.properties
        SVNClientImpl.DEFAULT_CFG_DIR = cfg.getPath();
        // Both static fields are set before loadSVNProperty runs, so it is called with this file's
        // path in place.
        SVNClientUtils.DEFAULT_CFG_DIR = cfg.getPath();
        SVNClientUtils.loadSVNProperty();
        // atWebRoot gives the signed-in request a servlet context rooted at root/webapp. localText
        // reads the working copy from webapp/scm under that root.
        signed = TestEnv.atWebRoot(new File(root, "webapp"), TestEnv.signedIn(PID, UID, "u938000", 90));
        // Dictionary 5, Cities, starts with one item. dictionaryAddedCommittedAndDeleted versions
        // it and ends by deleting its items.
        TestEnv.exec("INSERT INTO testcenter_9380.tc_data_dict (pk_id, data_dicti_name, project_id) VALUES (5, 'Cities', 9380)");
        TestEnv.exec("INSERT INTO testcenter_9380.tc_data_items (fk_dict_id, data_items_name, data_items_type, project_id) VALUES (5, 'city', 1, 9380)");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The Hibernate session is closed and its factory rebuilt before the user and project are
        // dropped and the temporary directory removed.
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        org.apache.commons.io.FileUtils.deleteDirectory(root);
    }

    /**
     * Opens a fresh session and asks for the node kind at revision -1, which svnkit takes as the
     * latest. It returns NONE for an absent path, which the delete tests expect.
     */
    static SVNNodeKind kind(String path) throws Exception {
        SVNRepository r = SVNClientUtils.createSVNRepository(url, "", "", "");
        try {
            return r.checkPath(path, -1);
        } finally {
            r.closeSession();
        }
    }

    /**
     * Shortcut that sends a method to a new DictSCMAction at /dictSCM.
     */
    static String call(String method, String... params) throws Exception {
        return call(new DictSCMAction(), "/dictSCM", method, params);
    }

    static String call(org.apache.struts.action.Action action, String path, String method, String... params) throws Exception {
        // The action gets an ActionServlet whose getServletContext returns the request's context,
        // so any path it resolves through its servlet also falls under root/webapp.
        action.setServlet(new org.apache.struts.action.ActionServlet() {
            @Override
            public javax.servlet.ServletContext getServletContext() {
                return signed.getServletContext();
            }
        });
        return TestEnv.dispatch(action, path, "method=" + method, signed, params).getContentAsString();
    }

    /**
     * Returns the latest revision number. Tests compare it before and after a call to count
     * commits.
     */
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
        // doAdd takes dictId and dictName. The dictionary is versioned at Cities/DICT_Cities.xls
        // at the repository root, not under testcenter_9380 as requirements and components are.
        assertEquals("{\"info\":\"success\"}", call("doAdd", "dictId", "5", "dictName", "Cities"));
        assertEquals(SVNNodeKind.FILE, kind("Cities/DICT_Cities.xls"));
        // added holds the revision after doAdd, so the check below requires doCommit to make
        // exactly one new revision: head 3 after the add must be 4 after the commit.
        long added = head();
        // A second item, zip, makes the dictionary differ from what was added, so the commit has a
        // change to carry.
        TestEnv.exec("INSERT INTO testcenter_9380.tc_data_items (fk_dict_id, data_items_name, data_items_type, project_id) VALUES (5, 'zip', 1, 9380)");
        assertEquals("{\"info\":\"success\"}", call("doCommit", "dictId", "5", "dictName", "Cities"));
        assertEquals(added + 1, head());
        java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
        SVNRepository r = SVNClientUtils.createSVNRepository(url, "", "", "");
        // The committed workbook is read at HEAD into memory and opened with POI; its itemsList
        // sheet must have at least two rows.
        r.getFile("Cities/DICT_Cities.xls", -1, null, xls);
        r.closeSession();
        org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls.toByteArray()));
        assertTrue(book.getSheet("itemsList").getPhysicalNumberOfRows() >= 2);
        // doDelete removes the dictionary's folder from the repository and its items from the
        // project's tc_data_items.
        assertEquals("{\"info\":\"success\"}", call("doDelete", "dictId", "5", "dictName", "Cities"));
        assertEquals(SVNNodeKind.NONE, kind("Cities"));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9380.tc_data_items WHERE fk_dict_id=5"));
    }

    /** The requirement page versions one requirement: it is added, a change is committed, and its history lists both. */
    @Test
    public void requirementAddedCommittedAndItsHistoryListed() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.requirement (rqid, project_id, name, theme) VALUES (11, 9380, 'login', 'security')");
        // model is req here, yet the file is expected under reqManage, the model the later
        // requirement tests pass. nodePath login becomes the folder, and reqId 11 names the file.
        assertEquals("{\"info\":\"success\"}", call(new ReqSCMAction(), "/reqSCM", "doAdd", "reqId", "11", "reqName", "login", "nodePath", "login", "model", "req", "remarks", "first"));
        assertTrue(svnText("testcenter_9380/reqManage/login/11.xls").contains("security"));
        TestEnv.exec("UPDATE testcenter_9380.requirement SET theme='safety' WHERE rqid=11");
        // upReqFile commits the row's current content with logMessage; svnDirPath names the same
        // folder that nodePath named on the add.
        assertEquals("{\"info\":\"success\"}", call(new ReqSCMAction(), "/reqSCM", "upReqFile", "reqId", "11", "reqName", "login", "svnDirPath", "login", "logMessage", "second"));
        assertTrue(svnText("testcenter_9380/reqManage/login/11.xls").contains("safety"));
        // getReqHistory returns jsonArr with one entry for each of the two commits, oldest first,
        // so index 1 is the upReqFile commit.
        net.sf.json.JSONArray history = net.sf.json.JSONObject.fromObject(call(new ReqSCMAction(), "/reqSCM", "getReqHistory", "reqId", "11", "svnDirPath", "login")).getJSONArray("jsonArr");
        assertEquals(2, history.size());
        assertEquals("second", history.getJSONObject(1).getString("message"));
    }

    /** The component page versions a component under its tree path, then commits a change to it. */
    @Test
    public void componentAddedAndCommitted() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.component (pk_id, project_id, modulename, groupname, description, level, parent_id) VALUES (31, 9380, 'Login', 'web', 'old', 1, 0)");
        // Both calls use the same parameters. comName is the component id, nodePath its group, and
        // isPNode Not marks a single component rather than a group.
        String[] params = { "comName", "31", "nodePath", "web", "isPNode", "Not", "model", "com" };
        assertEquals("{\"info\":\"success\"}", call(new ComSCMAction(), "/comSCM", "doAdd", params));
        // The file path is built from the project folder, model com, the group and modulename
        // Login, not from the id 31.
        assertEquals(SVNNodeKind.FILE, kind("testcenter_9380/com/web/Login/COM_Login.xls"));
        TestEnv.exec("UPDATE testcenter_9380.component SET description='signs a user in' WHERE pk_id=31");
        String reply = call(new ComSCMAction(), "/comSCM", "doCommit", params);
        // The reply is checked for a fixed message, written as Unicode escapes, rather than
        // compared as an exact JSON body.
        assertTrue(reply, reply.contains("\u63d0\u4ea4\u6210\u529f"));
        assertTrue(svnText("testcenter_9380/com/web/Login/COM_Login.xls").contains("signs a user in"));
    }

    /** A requirement lost from the project comes back from an older revision of its history, or by a checkout; deleting it removes it from the repository. */
    @Test
    public void requirementRestoredFromHistoryCheckedOutAndDeleted() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.requirement (rqid, project_id, name, theme, author, description, test_item, created_user, created_date) VALUES (12, 9380, 'logout', 'v1', 'u938000', 'signs out', '', 'u938000', '2026-01-05')");
        // model reqManage with nodePath logout gives testcenter_9380/reqManage/logout/12.xls. The
        // two commits leave a two-entry history.
        call(new ReqSCMAction(), "/reqSCM", "doAdd", "reqId", "12", "reqName", "logout", "nodePath", "logout", "model", "reqManage", "remarks", "first");
        TestEnv.exec("UPDATE testcenter_9380.requirement SET theme='v2' WHERE rqid=12");
        call(new ReqSCMAction(), "/reqSCM", "upReqFile", "reqId", "12", "reqName", "logout", "svnDirPath", "logout", "logMessage", "second");
        net.sf.json.JSONArray history = net.sf.json.JSONObject.fromObject(call(new ReqSCMAction(), "/reqSCM", "getReqHistory", "reqId", "12", "svnDirPath", "logout")).getJSONArray("jsonArr");
        // The row is removed before the restore, so theme v1 below can only come back from the
        // repository.
        TestEnv.exec("DELETE FROM testcenter_9380.requirement WHERE rqid=12");
        // historyObj names the first revision in the history, when theme was v1, together with the
        // log message for the restore commit.
        String first = "{\"revision\":" + history.getJSONObject(0).getLong("revision") + ",\"logMessage\":\"back\"}";
        assertEquals("{\"info\":\"success\"}", call(new ReqSCMAction(), "/reqSCM", "restoreReq", "reqId", "12", "reqName", "logout", "svnDirPath", "logout", "historyObj", first));
        assertEquals("v1", one("SELECT theme FROM testcenter_9380.requirement WHERE rqid=12"));
        // The restore also commits the older content back, so HEAD holds v1 again.
        assertTrue(svnText("testcenter_9380/reqManage/logout/12.xls").contains("v1"));
        // lost again, it comes back by a checkout, which makes the working copy when none is there yet
        TestEnv.exec("DELETE FROM testcenter_9380.requirement WHERE rqid=12");
        // Deleting webapp/scm removes the working copy, so doCheckout must create it anew.
        org.apache.commons.io.FileUtils.deleteDirectory(new File(root, "webapp/scm"));
        // The whole JSON reply is compared, with its message given as Unicode escapes.
        assertEquals("{\"info\":\"\u68c0\u51fa\u5b8c\u6210\uff0c\u8fd8\u539f\u6210\u529f\uff01\"}", call(new ReqSCMAction(), "/reqSCM", "doCheckout", "nodePath", "logout", "model", "reqManage"));
        assertEquals("v1", one("SELECT theme FROM testcenter_9380.requirement WHERE rqid=12"));
        assertEquals("{\"info\":\"success\"}", call(new ReqSCMAction(), "/reqSCM", "doDelete", "reqId", "12", "reqName", "logout", "nodePath", "logout", "model", "reqManage"));
        assertEquals(SVNNodeKind.NONE, kind("testcenter_9380/reqManage/logout"));
    }

    /** A first-level node versions every component of its group; one of them is then deleted from the repository and the project. */
    @Test
    public void componentGroupAddedThenOneDeleted() throws Exception {
        // Both components are in group shop. With isPNode Yes, comName and nodePath name the
        // group, and each member gets its own folder under shop.
        TestEnv.exec("INSERT INTO testcenter_9380.component (pk_id, project_id, modulename, groupname, level, parent_id) VALUES (41, 9380, 'Pay', 'shop', 1, 0), (42, 9380, 'Refund', 'shop', 1, 0)");
        assertEquals("{\"info\":\"success\"}", call(new ComSCMAction(), "/comSCM", "doAdd", "comName", "shop", "nodePath", "shop", "isPNode", "Yes", "model", "com"));
        assertEquals(SVNNodeKind.FILE, kind("testcenter_9380/com/shop/Refund/COM_Refund.xls"));
        // The delete takes the member's id, 41, and must remove only its folder Pay; Refund stays.
        assertEquals("{\"info\":\"success\"}", call(new ComSCMAction(), "/comSCM", "doDelete", "comName", "41", "nodePath", "shop", "model", "com"));
        assertEquals(SVNNodeKind.NONE, kind("testcenter_9380/com/shop/Pay"));
        assertEquals(SVNNodeKind.FILE, kind("testcenter_9380/com/shop/Refund/COM_Refund.xls"));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9380.component WHERE pk_id=41"));
    }

    /** A component lost from the project comes back by a checkout of its node, into the project's own schema. */
    @Test
    public void componentCheckedOutBackIntoTheProject() throws Exception {
        // rootname and description are filled, so the checkout has fields to bring back into the
        // row.
        TestEnv.exec("INSERT INTO testcenter_9380.component (pk_id, project_id, modulename, groupname, rootname, description, level, parent_id) VALUES (51, 9380, 'Search', 'find', 'root', 'looks up', 1, 0)");
        assertEquals("{\"info\":\"success\"}", call(new ComSCMAction(), "/comSCM", "doAdd", "comName", "51", "nodePath", "find", "isPNode", "Not", "model", "com"));
        TestEnv.exec("DELETE FROM testcenter_9380.component WHERE pk_id=51");
        String reply = call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "find", "model", "com");
        assertTrue(reply, reply.contains("\u5df2\u7ecf\u5b8c\u6210\u68c0\u51fa"));
        assertEquals("looks up", one("SELECT description FROM testcenter_9380.component WHERE pk_id=51"));
        // The checkout writes into testcenter_9380.component, and the shared testcenter.component
        // must get no row for this project.
        assertEquals("0", one("SELECT count(*) FROM testcenter.component WHERE project_id=9380"));
    }

    /** Updating a checked-out component node from the repository brings its committed fields back over the project's changes. */
    @Test
    public void componentModifiedFromTheRepository() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.component (pk_id, project_id, modulename, groupname, description, level, parent_id) VALUES (61, 9380, 'Cart', 'basket', 'v1', 1, 0)");
        // Checking out right after adding the group leaves a working copy for doModify to update
        // from.
        call(new ComSCMAction(), "/comSCM", "doAdd", "comName", "basket", "nodePath", "basket", "isPNode", "Yes", "model", "com");
        call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "basket", "model", "com");
        // Both the name and the description change in the row, yet description v1 is expected back
        // from the repository afterwards.
        TestEnv.exec("UPDATE testcenter_9380.component SET modulename='Cart2', description='v2' WHERE pk_id=61");
        String reply = call(new ComSCMAction(), "/comSCM", "doModify", "comName", "basket", "nodePath", "basket", "isPNode", "Yes", "model", "com");
        assertTrue(reply, reply.contains("\u5df2\u7ecf\u5b8c\u6210\u66f4\u65b0"));
        assertEquals("v1", one("SELECT description FROM testcenter_9380.component WHERE pk_id=61"));
    }

    /** Updating a checked-out requirement node from the repository brings its committed fields back over the project's changes. */
    @Test
    public void requirementModifiedFromTheRepository() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.requirement (rqid, project_id, name, theme, author, description, test_item, created_user, created_date) VALUES (13, 9380, 'audit', 'v1', 'u938000', 'logs', '', 'u938000', '2026-01-05')");
        call(new ReqSCMAction(), "/reqSCM", "doAdd", "reqId", "13", "reqName", "audit", "nodePath", "audit", "model", "reqManage", "remarks", "first");
        // A component checkout of nodePath none is used here to turn the SCM root into a working
        // copy, so the requirement's doModify has one to update.
        call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "none", "model", "com");
        // The name changes to audit2 while the request still passes reqName audit, the name the
        // node was added under.
        TestEnv.exec("UPDATE testcenter_9380.requirement SET name='audit2', theme='v2' WHERE rqid=13");
        assertEquals("{\"info\":\"success\"}", call(new ReqSCMAction(), "/reqSCM", "doModify", "reqId", "13", "reqName", "audit", "nodePath", "audit", "model", "reqManage", "isPNode", "Yes"));
        assertEquals("v1", one("SELECT theme FROM testcenter_9380.requirement WHERE rqid=13"));
    }

    /** A leaf requirement added by the page under its tree path is committed there once checked out. */
    @Test
    public void leafRequirementCommittedWhereItWasAdded() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.requirement (rqid, project_id, name, theme, author, description, test_item, created_user, created_date) VALUES (21, 9380, 'export', 'v1', 'u938000', 'writes', '', 'u938000', '2026-01-05')");
        // nodePath 0/21 nests the leaf under folder 0 and a folder named by its id, giving
        // testcenter_9380/reqManage/0/21/21.xls.
        call(new ReqSCMAction(), "/reqSCM", "doAdd", "reqId", "21", "reqName", "export", "nodePath", "0/21", "model", "reqManage", "remarks", "first");
        call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "none", "model", "com");
        TestEnv.exec("UPDATE testcenter_9380.requirement SET theme='v2' WHERE rqid=21");
        // This doCommit answers with a fixed message given as escapes, not with the info success
        // that upReqFile returns.
        assertEquals("{\"info\":\"\u63d0\u4ea4\u6210\u529f\uff01\"}", call(new ReqSCMAction(), "/reqSCM", "doCommit", "reqId", "21", "reqName", "export", "nodePath", "0/21", "model", "reqManage"));
        assertTrue(svnText("testcenter_9380/reqManage/0/21/21.xls").contains("v2"));
    }

    /** Updating a checked-out leaf requirement brings its committed fields back over the project's changes; its test item is left empty, as the page leaves it. */
    @Test
    public void leafRequirementModifiedWhereItWasAdded() throws Exception {
        // test_item is left out of the insert, so the row has no test item through the add,
        // checkout and update.
        TestEnv.exec("INSERT INTO testcenter_9380.requirement (rqid, project_id, name, theme, author, description, created_user, created_date) VALUES (22, 9380, 'import', 'v1', 'u938000', 'reads', 'u938000', '2026-01-05')");
        call(new ReqSCMAction(), "/reqSCM", "doAdd", "reqId", "22", "reqName", "import", "nodePath", "0/22", "model", "reqManage", "remarks", "first");
        call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "none", "model", "com");
        TestEnv.exec("UPDATE testcenter_9380.requirement SET theme='v2' WHERE rqid=22");
        assertEquals("{\"info\":\"success\"}", call(new ReqSCMAction(), "/reqSCM", "doModify", "reqId", "22", "reqName", "import", "nodePath", "0/22", "model", "reqManage", "isPNode", "Not"));
        assertEquals("v1", one("SELECT theme FROM testcenter_9380.requirement WHERE rqid=22"));
    }

    /** A leaf component (named by its id on the page) is found in the working copy under its module's name and updated; its name is still in the project, so the update reports it by name. */
    @Test
    public void leafComponentModifiedFromTheRepository() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.component (pk_id, project_id, modulename, groupname, description, level, parent_id) VALUES (71, 9380, 'Badge', 'profile', 'v1', 1, 0)");
        // comName is the id 71, while the working copy file sits under the module's name, Badge.
        call(new ComSCMAction(), "/comSCM", "doAdd", "comName", "71", "nodePath", "profile", "isPNode", "Not", "model", "com");
        call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "profile", "model", "com");
        // The exact reply is compared. A detection key, whose escaped message names Badge, comes
        // ahead of info success.
        assertEquals("{\"detection\":\"\u65e0\u6cd5\u66f4\u65b0\u91cd\u540d\u7ec4\u4ef6 Badge, \uff01\",\"info\":\"success\"}",
                call(new ComSCMAction(), "/comSCM", "doModify", "comName", "71", "nodePath", "profile", "isPNode", "Not", "model", "com"));
    }

    /** The case page versions a case: added, its data changed and committed without a checkout first; the repository holds the change. */
    @Test
    public void caseAddedThenACommitCarriesItsChange() throws Exception {
        // Cases sit in the shared testcenter.allcase, so this project's rows are cleared before
        // and after the test.
        TestEnv.exec("DELETE FROM testcenter.allcase WHERE project_id=9380");
        TestEnv.exec("INSERT INTO testcenter.allcase (project_id, name, table_name, group_name, level, parent_id, precondition) VALUES (9380, 'locked', 'Set938', 'login', 1, 0, 'exists')");
        // The case set is given through the session attribute id_case, holding the case's
        // table_name. signed is shared, so the value stays for later calls until another test
        // replaces it.
        signed.getSession().setAttribute("id_case", "Set938");
        // doAdd takes only caseName, and the case lands at locked/CASE_locked.xls at the
        // repository root.
        assertEquals("{\"info\":\"success\"}", call(new CaseSCMAction(), "/caseSCM", "doAdd", "caseName", "locked"));
        TestEnv.exec("UPDATE testcenter.allcase SET precondition='is locked' WHERE project_id=9380 AND table_name='Set938'");
        assertEquals("{\"info\":\"success\"}", call(new CaseSCMAction(), "/caseSCM", "doCommit", "caseName", "locked"));
        assertTrue(svnText("locked/CASE_locked.xls").contains("is locked"));
        // A caseName that matches no case gets a reply containing error.
        assertTrue(call(new CaseSCMAction(), "/caseSCM", "doCommit", "caseName", "unknown").contains("error"));
        TestEnv.exec("DELETE FROM testcenter.allcase WHERE project_id=9380");
    }

    /** Once a component checkout has made the SCM root a working copy, a dictionary added and checked out is updated from the repository with its committed change. */
    @Test
    public void dictionaryModifiedFromTheRepositoryAfterACommit() throws Exception {
        TestEnv.exec("INSERT INTO testcenter_9380.tc_data_dict (pk_id, data_dicti_name, project_id) VALUES (6, 'Towns', 9380)");
        TestEnv.exec("INSERT INTO testcenter_9380.tc_data_items (fk_dict_id, data_items_name, data_items_desc, data_items_type, project_id) VALUES (6, 'town', 'v1', 1, 9380)");
        call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "none", "model", "com");
        call("doAdd", "dictId", "6", "dictName", "Towns");
        // A dictionary doCheckout with no parameters comes before the first doModify, which must
        // then succeed.
        call("doCheckout");
        assertEquals("{\"info\":\"success\"}", call("doModify", "dictId", "6", "dictName", "Towns"));
        TestEnv.exec("UPDATE testcenter_9380.tc_data_items SET data_items_desc='v2' WHERE fk_dict_id=6");
        // The row's change is committed; the second doModify must pull it into the working copy,
        // which localText reads from disk rather than from the repository.
        assertEquals("{\"info\":\"success\"}", call("doCommit", "dictId", "6", "dictName", "Towns"));
        assertEquals("{\"info\":\"success\"}", call("doModify", "dictId", "6", "dictName", "Towns"));
        assertTrue(localText("Towns/DICT_Towns.xls").contains("v2"));
    }

    /** Once a component checkout has made the SCM root a working copy, a case added and checked out is updated from the repository with its committed change. */
    @Test
    public void caseModifiedFromTheRepositoryAfterACommit() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.allcase WHERE project_id=9380");
        TestEnv.exec("INSERT INTO testcenter.allcase (project_id, name, table_name, group_name, level, parent_id, precondition) VALUES (9380, 'expired', 'Set939', 'login', 1, 0, 'v1')");
        signed.getSession().setAttribute("id_case", "Set939");
        call(new ComSCMAction(), "/comSCM", "doCheckout", "nodePath", "none", "model", "com");
        call(new CaseSCMAction(), "/caseSCM", "doAdd", "caseName", "expired");
        // A case doCheckout with no parameters comes before the first doModify, as in the
        // dictionary test above.
        call(new CaseSCMAction(), "/caseSCM", "doCheckout");
        assertEquals("{\"info\":\"success\"}", call(new CaseSCMAction(), "/caseSCM", "doModify", "caseName", "expired"));
        TestEnv.exec("UPDATE testcenter.allcase SET precondition='v2' WHERE project_id=9380 AND table_name='Set939'");
        call(new CaseSCMAction(), "/caseSCM", "doCommit", "caseName", "expired");
        // After the commit, this doModify must bring v2 into the working copy file read below.
        assertEquals("{\"info\":\"success\"}", call(new CaseSCMAction(), "/caseSCM", "doModify", "caseName", "expired"));
        assertTrue(localText("expired/CASE_expired.xls").contains("v2"));
        TestEnv.exec("DELETE FROM testcenter.allcase WHERE project_id=9380");
    }

    /** The text of a workbook in the working copy under the web root's scm folder. */
    static String localText(String path) throws Exception {
        // Opens the file under root/webapp/scm and returns the workbook's text as POI's
        // ExcelExtractor gives it, so contains can match a cell value.
        return new org.apache.poi.hssf.extractor.ExcelExtractor(new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(new File(root, "webapp/scm/" + path)))).getText();
    }

    /**
     * Reads the file at HEAD (-1) into memory and returns the workbook's extracted text. A path
     * absent from the repository makes getFile throw.
     */
    static String svnText(String path) throws Exception {
        java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
        SVNRepository r = SVNClientUtils.createSVNRepository(url, "", "", "");
        r.getFile(path, -1, null, xls);
        r.closeSession();
        return new org.apache.poi.hssf.extractor.ExcelExtractor(new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls.toByteArray()))).getText();
    }

    /** Without a dictionary id nothing is versioned: the page gets its own fields back. */
    @Test
    public void missingDictionaryIdEchoesTheRequest() throws Exception {
        // head is read before and after, to show that doAdd without dictId makes no commit.
        long before = head();
        String reply = call("doAdd", "dictName", "Nothing");
        // The reply carries the request's own dictName field back.
        assertTrue(reply, reply.contains("\"dictName\":\"Nothing\""));
        assertEquals(before, head());
    }

    /**
     * Runs one schema-qualified query on a new connection and returns the first column of the
     * first row, or null when there is no row. Counts come back as text, such as "0".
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
}
