package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.servlet.SessionConfigListener;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B14 database backup and restore (mysqldump and the mysql client): /dbBackup.do oper=doBackup|loadDBBack|queryFileByDate|
 *  downloadDBBackFile|doRecover|refleshDataBackupInfo|getAllProject|loadDB2Properties; desktop /manualtestDBBackup.do method=doBackup. */
public class DBBackupActionTest {
    private static final int PID = 9216, UID = 920120;
    private static File root;
    /** one action object as Struts keeps it: the backup progress messages live in it */
    private static DBBackupAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new DBBackupAction();
        TestEnv.createProject(PID, "b14");
        TestEnv.createUser(UID, "b14admin", "pw", 1, PID);
        TestEnv.exec("INSERT INTO testcenter_" + PID + ".project_table (id, name, status, enabled, workflow) VALUES (?, 'b14', 10, 1, 1)", PID);
        TestEnv.exec("INSERT INTO testcenter_" + PID + ".project_category_table (project_id, category, parent_id) VALUES (?, 'b14分类', 0)", PID);
        root = Files.createTempDirectory("b14web").toFile();
        new File(root, "WEB-INF/classes").mkdirs();
        SessionConfigListener.realPath = root.getAbsolutePath();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    private static MockHttpServletRequest signedIn() {
        return TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "b14admin", 1));
    }

    private static MockHttpServletResponse send(String oper, String... params) throws Exception {
        return send(signedIn(), oper, params);
    }

    private static MockHttpServletResponse send(MockHttpServletRequest req, String oper, String... params) throws Exception {
        final ServletContext ctx = req.getSession().getServletContext();
        action.setServlet(new ActionServlet() {
            @Override
            public ServletContext getServletContext() {
                return ctx;
            }
        });
        return TestEnv.dispatch(action, "/dbBackup", "oper=" + oper, req, params);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(send(oper, params).getContentAsString());
    }

    private static String one(String sql) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?characterEncoding=UTF-8", "root", "");
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void projectIsBackedUpListedDownloadedAndRestoredAfterItWasDropped() throws Exception {
        JSONObject r = call("doBackup", "proId", "" + PID, "projectName", "b14");
        assertTrue(r.toString(), r.getBoolean("flag"));
        JSONArray files = call("loadDBBack", "proId", "" + PID).getJSONArray("fileList");
        assertEquals(1, files.size());
        String name = files.getJSONObject(0).getString("name");
        JSONArray byDate = call("queryFileByDate", "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getJSONArray("nameList");
        assertEquals(name, byDate.getJSONObject(0).getString("name"));
        byte[] zip = send("downloadDBBackFile", "proId", "" + PID, "fileName", name).getContentAsByteArray();
        assertTrue(zip.length > 100 && zip[0] == 'P' && zip[1] == 'K');
        // a backup sent back from the user's PC is kept beside the others
        send(com.lormeria.cbod.flex.FlexCall.multipart(signedIn(), "mine.zip", zip), "upDBBackFile", "proId", "" + PID, "fileName", "mine.zip");
        assertEquals(2, call("loadDBBack", "proId", "" + PID).getJSONArray("fileList").size());
        assertTrue(new File(root, "DBBackTempFile/" + PID + "/mine_BackUP.zip").isFile());
        assertTrue(call("refleshDataBackupInfo").toString().contains("10"));

        TestEnv.exec("DROP DATABASE testcenter_" + PID);
        TestEnv.exec("DELETE FROM testcenter.project_table WHERE id=?", PID);
        r = call("doRecover", "proId", "" + PID, "fileName", name);
        assertTrue(r.getBoolean("flag"));
        assertEquals("b14分类", one("SELECT category FROM testcenter_" + PID + ".project_category_table"));
        assertEquals("b14", one("SELECT name FROM project_table WHERE id=" + PID));
        assertTrue(call("getAllProject").toString().contains("b14"));
    }

    @Test
    public void db2BackupFolderSettingIsRead() throws Exception {
        Files.write(new File(root, "WEB-INF/classes/db2_back_config.properties").toPath(),
                "len=2\ndb2BackPath1=/tmp/old\ndb2BackPath2=/tmp/b14db2\n".getBytes("ISO-8859-1"));
        JSONObject r = call("loadDB2Properties");
        assertTrue(r.getBoolean("flag"));
        assertEquals("/tmp/b14db2", r.getString("message"));
    }

    @Test
    public void desktopBackupOfTheSignedInProjectAnswersOnItsPage() throws Exception {
        File own = Files.createTempDirectory("b14desk").toFile();
        MockHttpServletRequest req = TestEnv.atWebRoot(own, TestEnv.signedIn(PID, UID, "b14admin", 1));
        req.setParameter("method", "doBackup");
        com.ixvavex.manualtest.struts.action.DBBackupAction desk = new com.ixvavex.manualtest.struts.action.DBBackupAction();
        final ServletContext ctx = req.getSession().getServletContext();
        desk.setServlet(new ActionServlet() {
            @Override
            public ServletContext getServletContext() {
                return ctx;
            }
        });
        com.ixvavex.manualtest.struts.form.LogRunListForm form = new com.ixvavex.manualtest.struts.form.LogRunListForm();
        form.setMap("tcDBIP", "127.0.0.1");
        form.setMap("tcName", "b14");
        org.apache.struts.action.ActionMapping mapping = new org.apache.struts.action.ActionMapping();
        mapping.setPath("/manualtestDBBackup");
        mapping.setParameter("method");
        org.apache.struts.action.ActionForward fwd = desk.execute(mapping, form, req, new MockHttpServletResponse());
        assertEquals("/desktop/dbMgt.jsp", fwd.getPath());
        assertEquals("备份数据库成功！", req.getAttribute("backInfo"));
        assertTrue(java.util.Arrays.toString(new File(own, "DBBackTempFile/" + PID).list()).contains("_Admin.zip"));
    }
}
