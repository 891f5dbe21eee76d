/*
 * Tests user administration on the shared testcenter schema rather than on a per-project one.
 * setUp makes a project, an admin and a member of that project, plus a user with no project. Each
 * call builds a new action and signs the admin in afresh. Results are checked in user_table and in
 * the workflow engine's user table through row(), and one test round-trips the Excel user template
 * through a temporary web root. tearDown removes every user whose name starts with b6, including
 * the ones the tests add, before dropping the member and the project.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.servlet.ServletContext;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts.action.ActionServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ixvavex.testcenter.util.StringUtil;

import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B6 user administration: /userAccount.do oper=editUser|loadAlluser|getAlluser|getAlluserByCondition|resetUserPassword|removeUser|outUserModel|importUser. */
public class UserAccountActionTest {
    /**
     * PID is the project; ADMIN, KEPT and MEMBER are the user ids made in setUp.
     */
    private static final int PID = 9205, ADMIN = 920050, KEPT = 920051, MEMBER = 920052;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b6");
        TestEnv.createUser(ADMIN, "b6admin", "pw", 1, PID);
        // KEPT belongs to no project, so it can serve as a taken name and as an import target.
        TestEnv.createUser(KEPT, "b6kept", "pw", 3, null);
        TestEnv.createUser(MEMBER, "b6member", "pw", 3, PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The name patterns also catch users the tests create themselves (b6new, b6imp) in both
        // user tables.
        TestEnv.exec("DELETE FROM testcenter.user_table WHERE username LIKE 'b6%'");
        TestEnv.exec("DELETE FROM testcenter.user WHERE name LIKE 'b6%'");
        TestEnv.dropUser(MEMBER);
        TestEnv.dropProject(PID);
    }

    /**
     * A new action is built for each request, and its ActionServlet returns the request's own
     * servlet context, so a web root that atWebRoot sets on the request is the one the action
     * sees.
     */
    private static MockHttpServletResponse send(MockHttpServletRequest req, String oper, String... params) throws Exception {
        UserAccountAction action = new UserAccountAction();
        final ServletContext ctx = req.getSession().getServletContext();
        action.setServlet(new ActionServlet() {
            @Override
            public ServletContext getServletContext() {
                return ctx;
            }
        });
        return TestEnv.dispatch(action, "/userAccount", "oper=" + oper, req, params);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        // Each call signs the admin in again and parses the response body as JSON.
        return JSONObject.fromObject(send(TestEnv.signedIn(PID, ADMIN, "b6admin", 1), oper, params).getContentAsString());
    }

    /**
     * Binds the single id to the one placeholder and returns the first row's columns as strings,
     * or null when there is no row; the connection is closed on every path.
     */
    private static String[] row(String sql, Object id) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter?characterEncoding=UTF-8", "root", "");
        try {
            java.sql.PreparedStatement ps = c.prepareStatement(sql);
            ps.setObject(1, id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String[] r = new String[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < r.length; i++) {
                r[i] = rs.getString(i + 1);
            }
            return r;
        } finally {
            c.close();
        }
    }

    @Test
    public void addEditListResetAndRemoveAUser() throws Exception {
        // An empty id adds a new user; the reply carries the new id.
        JSONObject r = call("editUser", "id", "", "userName", "b6new", "realName", "新用户", "email", "n@example.org",
                "role", "3", "password", "secret", "enable", "1");
        assertTrue(r.toString(), r.getBoolean("flag"));
        int id = r.getInt("id");
        // The stored password is StringUtil.encrypt of the plain text and the new id, so the check
        // has to use that id.
        assertEquals(StringUtil.encrypt("secret", id), row("SELECT password FROM user_table WHERE id=?", id)[0]);
        // the workflow engine's user (its role is the access level) is made, changed and removed with him
        assertEquals("b6new 3", row("SELECT concat(name, ' ', roleid) FROM user WHERE userid=?", id)[0]);

        // Passing the id edits the same user; role 2 should then show as roleid 2 in the engine's
        // table.
        r = call("editUser", "id", "" + id, "userName", "b6new", "realName", "改名", "email", "m@example.org",
                "role", "2", "password", "", "enable", "0");
        assertTrue(r.getBoolean("flag"));
        // Only the first column, realname, is compared.
        assertEquals("改名", row("SELECT realname, access_level FROM user_table WHERE id=?", id)[0]);
        assertEquals("2", row("SELECT roleid FROM user WHERE userid=?", id)[0]);

        r = call("getAlluserByCondition", "pageIndex", "1", "pageCount", "10", "queryName", "b6new", "type", "1");
        assertEquals(1, r.getInt("userCount"));
        assertEquals("改名", r.getJSONArray("returnInfo").getJSONObject(0).getString("realName"));
        // A page size of 1000 puts every user on page 1.
        r = call("loadAlluser", "pageIndex", "1", "pageCount", "1000", "type", "0");
        assertTrue(r.getInt("userCount") >= 1);
        assertTrue(r.getJSONArray("returnInfo").toString().contains("b6new"));
        r = call("getAlluser", "pageIndex", "1", "pageCount", "1000");
        assertTrue(r.getJSONArray("returnInfo").toString().contains("b6kept"));

        assertTrue(call("resetUserPassword", "id", "" + id).getBoolean("flag"));
        // The reset password is "111111", encrypted with the user's id.
        assertEquals(StringUtil.encrypt("111111", id), row("SELECT password FROM user_table WHERE id=?", id)[0]);

        // ids here holds a single id; both the account row and the engine's row must then be gone.
        assertTrue(call("removeUser", "ids", "" + id).getBoolean("flag"));
        assertEquals(null, row("SELECT id FROM user_table WHERE id=?", id));
        assertEquals(null, row("SELECT userid FROM user WHERE userid=?", id));
    }

    @Test
    public void aTakenNameOrAProjectMemberIsRefused() throws Exception {
        // An empty id with KEPT's username is refused with "user_has_already_exist".
        JSONObject r = call("editUser", "id", "", "userName", "b6kept", "realName", "x", "email", "", "role", "3", "password", "", "enable", "1");
        assertFalse(r.getBoolean("flag"));
        assertEquals("user_has_already_exist", r.getString("errorInfo"));
        // MEMBER belongs to a project, so removal is refused, and the error text starts with his
        // username.
        r = call("removeUser", "ids", "" + MEMBER);
        assertFalse(r.getBoolean("flag"));
        assertTrue(r.getString("errorInfo").startsWith("b6member"));
    }

    @Test
    public void templateDownloadedFilledAndImported() throws Exception {
        // A temporary web root holding only the copied template, so export and import work outside
        // the real web root.
        File root = java.nio.file.Files.createTempDirectory("b6web").toFile();
        File tpl = new File(root, "file/usermodel/user.xls");
        tpl.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File(TestEnv.WEBROOT, "file/usermodel/user.xls").toPath(), tpl.toPath());
        MockHttpServletRequest req = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, ADMIN, "b6admin", 1));
        MockHttpServletResponse res = send(req, "outUserModel");
        assertEquals("application/x-msdownload", res.getContentType());
        // The downloaded body is read back as a workbook, with the header in row 0.
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(res.getContentAsByteArray()));
        HSSFSheet sheet = wb.getSheetAt(0);
        assertEquals("账号", sheet.getRow(0).getCell(0).getStringCellValue());
        // Two rows of four columns: account, real name, email and mobile. For i=5, row 1+5/4=2 and
        // column 5%4=1 take "新导入"; each row is created when i%4 is 0.
        String[] v = {"b6kept", "导入者", "imp@example.org", "123", "b6imp", "新导入", "new@example.org", "456"};
        for (int i = 0; i < v.length; i++) {
            HSSFRow row = i % 4 == 0 ? sheet.createRow(1 + i / 4) : sheet.getRow(1 + i / 4);
            row.createCell(i % 4).setCellValue(v[i]);
        }
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        wb.write(xls);

        req = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, ADMIN, "b6admin", 1));
        String b = "----b6";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A multipart body built by hand with the boundary "----b6" and a single part named "file"
        // that holds the workbook.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"users.xls\"\r\n"
                + "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
        body.write(xls.toByteArray());
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        req.setContentType("multipart/form-data; boundary=" + b);
        req.setContent(body.toByteArray());
        JSONObject r = JSONObject.fromObject(send(req, "importUser").getContentAsString());
        assertTrue(r.toString(), r.getBoolean("flag"));
        // The existing KEPT account is updated from the first row, and its access level stays 3.
        String[] u = row("SELECT realname, email, mobile, access_level FROM user_table WHERE id=?", KEPT);
        assertEquals("导入者", u[0]);
        assertEquals("imp@example.org", u[1]);
        assertEquals("123", u[2]);
        assertEquals("3", u[3]);
        // the new user joins the workflow engine's users (role: his access level) and the name cache, as editUser's
        u = row("SELECT id, access_level FROM user_table WHERE username=?", "b6imp");
        assertEquals("b6imp " + u[1], row("SELECT concat(name, ' ', roleid) FROM user WHERE userid=?", u[0])[0]);
        assertEquals("新导入", com.lormeria.cbod.init.impl.StringUtilInitData.getUserTableId(Integer.parseInt(u[0])).getRealname());
        // and reports: the head step of the project's workflow takes his role
        org.rennotra.engine.Engine engine = org.rennotra.engine.Engine.getInstance();
        // Both createWorkflow and open, which is given the imported user's id, must return true.
        assertTrue(engine.createWorkflow(920901, 1, PID) && engine.getWorkflow(920901, PID).open(Integer.parseInt(u[0]), 1, 0, PID));
    }
}
