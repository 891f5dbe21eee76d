/*
 * Drives the Excel export and import of the dictionary, requirement, case, set and plan actions
 * with Spring mock requests against a live MySQL database, then checks each result in the returned
 * sheet through POI or with a single-value SQL query. setUp creates a project and a user with case
 * and plan rights, and a temporary web root whose tmp folder serves as the servlet temp dir. It
 * also seeds two dictionaries; tearDown removes all of it. Uploads are hand-built multipart bodies
 * placed on copies of a signed-in request, and the action is executed directly. The shared request
 * signed keeps its session across dict calls, so a dictionary chosen by one call decides what the
 * following download or upload acts on.
 */
package com.ixvavex.testcenter.importer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.action.TcDictAction;
import com.ixvavex.testcenter.action.TcPlanAction;
import com.ixvavex.testcenter.action.TcSetAction;
import com.lormeria.cbod.flex.FlexCall;
import org.apache.commons.io.IOUtils;

import testsupport.TestEnv;

/** D20: Excel export and import through the test-center pages (DataToolForTC, DataSet, the dictionary service). */
public class ImportExportTest {
    /**
     * The schema name testcenter_9322 and the user name u932002 in the SQL and sign-in calls are
     * written out by hand, so changing PID or UID means changing those strings too.
     */
    static final int PID = 9322, UID = 932002;
    /**
     * One signed-in request shared by the dictionary test and the requirement test; its session
     * attributes, such as the chosen dictionary, carry over from call to call.
     */
    static MockHttpServletRequest signed;
    /**
     * Temporary web root: tmp under it is the servlet temp dir for uploads, and tempFiles is where
     * the exports write their scratch sheets.
     */
    static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9322");
        TestEnv.createUser(UID, "u932002", "pw", 90, PID);
        TestEnv.grantAll(PID, UID, "casecontrol", "plancontrol");
        // Rows left in the shared testcenter tables by an interrupted run would break the count
        // assertions, so they are removed before anything is seeded.
        cleanCentral();
        root = java.nio.file.Files.createTempDirectory("job13-xls").toFile();
        signed = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "u932002", 90));
        // The project id is stored as a String, not an Integer.
        signed.getSession().setAttribute("currentProjectId", String.valueOf(PID));
        File tmp = new File(root, "tmp");
        tmp.mkdirs();
        // Points the servlet temp dir at tmp, so uploaded files land in a folder the dictionary
        // test can check is empty afterwards.
        signed.getServletContext().setAttribute("javax.servlet.context.tempdir", tmp);
        // Seeds Cities (5), whose items city (51) and port (52) have one value each (61 and 62),
        // and Towns (6), which stays empty as the import target.
        TestEnv.exec("INSERT INTO testcenter_9322.tc_data_dict (pk_id, data_dicti_name, project_id) VALUES (5, 'Cities', 9322), (6, 'Towns', 9322)");
        TestEnv.exec("INSERT INTO testcenter_9322.tc_data_items (pk_id, fk_dict_id, data_items_name, data_items_desc, data_items_type, project_id) VALUES (51, 5, 'city', 'a city', 1, 9322), (52, 5, 'port', 'a port', 0, 9322)");
        TestEnv.exec("INSERT INTO testcenter_9322.tc_data_value (pk_id, value_type, items_value, value_desc, fk_items_id) VALUES (61, '1', 'Paris', 'capital', 51), (62, '0', '8080', 'http', 52)");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        cleanCentral();
        // Closes the Hibernate session and rebuilds the factory, so the next test class does not
        // start from this class's cached state.
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        org.apache.commons.io.FileUtils.deleteDirectory(root);
    }

    /**
     * Dispatches the given method to the dictionary action on the shared request, so parameters
     * and session state set here remain for later calls.
     */
    static MockHttpServletResponse dict(String method, String... params) throws Exception {
        return TestEnv.dispatch(new TcDictAction(), "/testcenterTcDict", "method=" + method, signed, params);
    }

    /** A multipart/form-data request with one file, as the page's upload form sends it. */
    static void upload(MockHttpServletRequest r, String name, byte[] data) throws Exception {
        // The same boundary string frames the part and is named in the content type; the body is
        // an opening delimiter, part headers, a blank line, the file bytes, then the closing
        // delimiter with its trailing "--".
        String b = "----job13boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
        body.write(data);
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        r.setContentType("multipart/form-data; boundary=" + b);
        r.setContent(body.toByteArray());
    }

    /**
     * Opens a new connection for each query and closes it in finally; it returns the first column
     * of the first row, or null when the query returns no row. The URL names no database, so every
     * query qualifies its tables with the schema.
     */
    static String one(String sql) throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false&characterEncoding=UTF-8", "root", "");
        try {
            java.sql.ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** The dictionary page exports a dictionary's items as .xls, and the file uploaded on another dictionary fills it. */
    @Test
    public void dictionaryItemsExportedAndImportedIntoAnother() throws Exception {
        // Listing the items of Cities also selects Cities, and the download on the next line
        // exports that dictionary.
        assertTrue(dict("getAllDataItems", "dictName", "Cities").getContentAsString().contains("\"name\":\"city\""));
        MockHttpServletResponse xls = dict("downLoadDataFile");
        assertEquals("application/x-msdownload", xls.getContentType());
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray()));
        // Row 0 of the sheet holds the column headers, and row 1 holds the first item.
        assertEquals("数据项名称", book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        assertEquals("city", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        // Selecting Towns makes it the dictionary the upload fills, which is why the checks below
        // look at fk_dict_id=6.
        dict("getAllDataItems", "dictName", "Towns");
        // Clears the dictName parameter left by the previous call, so that only method goes along
        // with the multipart body.
        signed.removeAllParameters();
        signed.setParameter("method", "upLoadDataFile");
        upload(signed, "cities.xls", xls.getContentAsByteArray());
        MockHttpServletResponse res = new MockHttpServletResponse();
        // The action runs directly with a null form, because dict would not send the multipart
        // body.
        new TcDictAction().execute(TestEnv.mapping("/testcenterTcDict"), null, signed, res);
        // Resets the body and content type, so later calls on the shared request are no longer
        // multipart.
        signed.setContent(null);
        signed.setContentType(null);
        assertTrue(res.getContentAsString().startsWith("{success:true"));
        // The item description is copied into dictionary 6 together with the name.
        assertEquals("a city", one("SELECT data_items_desc FROM testcenter_9322.tc_data_items WHERE fk_dict_id=6 AND data_items_name='city'"));
        // each item imported under its own id, with its own values
        assertEquals("city=Paris,port=8080", one("SELECT group_concat(concat(i.data_items_name,'=',v.items_value) ORDER BY i.data_items_name) FROM testcenter_9322.tc_data_items i"
                + " JOIN testcenter_9322.tc_data_value v ON v.fk_items_id=i.pk_id WHERE i.fk_dict_id=6"));
        // An empty tmp folder shows that the uploaded file was deleted once the import had read
        // it.
        assertEquals("the upload is removed after the import", 0, new File(root, "tmp").list().length);
    }

    /** D20: a requirement with a child exported from the requirement page (outRequirementNode) as .xls and, once gone, imported back under it; the same sheet again is refused. */
    @Test
    public void requirementsExportedAndImportedBack() throws Exception {
        // Requirement 71 is a root at level 0; 72 is its child at level 1 with priority 2, which
        // lets the check after the import tell the two apart.
        TestEnv.exec("INSERT INTO testcenter_9322.requirement (rqid, project_id, name, theme, priority, type, parent_id, level, description, author, created_date)"
                + " VALUES (71, 9322, 'login', 'security', 0, 0, 0, 0, 'signs in', 'u932002', now()), (72, 9322, 'wrong password', 'errors', 2, 1, 71, 1, 'refused', 'u932002', now())");
        // The session bean and the rqid parameter both name requirement 71 as the node to export.
        com.ixvavex.testcenter.FormBean.RequirementBean bean = new com.ixvavex.testcenter.FormBean.RequirementBean();
        bean.setReqid("71");
        signed.getSession().setAttribute("reqBean", bean);
        // The export writes its scratch sheet under tempFiles in the web root, so the folder must
        // exist first.
        new File(root, "tempFiles").mkdirs();
        byte[] xls = TestEnv.dispatch(new com.ixvavex.testcenter.action.TcRequirementAction(), "/tcRequirement", "method=outRequirementNode", signed, "rqid", "71").getContentAsByteArray();
        org.apache.poi.ss.usermodel.Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
        // Row 2 holds the child: column 1 is its name and column 0 is the path of its parent,
        // "/login".
        assertEquals("wrong password", sheet.getRow(2).getCell(1).getStringCellValue());
        assertEquals("/login", sheet.getRow(2).getCell(0).getStringCellValue());
        // Deleting both rows lets the import recreate them instead of colliding with them.
        TestEnv.exec("DELETE FROM testcenter_9322.requirement WHERE rqid IN (71,72)");
        // The reply to a first import must contain the action's success message.
        assertTrue(upload(new com.ixvavex.testcenter.action.TcRequirementAction(), "/tcRequirement", xls, signed, "addReqFromWord").contains("\u9700\u6c42\u5bfc\u5165\u6210\u529f"));
        // The child comes back under a parent named login and keeps its priority of 2.
        assertEquals("login", one("SELECT p.name FROM testcenter_9322.requirement c JOIN testcenter_9322.requirement p ON p.rqid=c.parent_id WHERE c.name='wrong password' AND c.priority=2"));
        // Importing the same sheet a second time produces a different message, and the count of 2
        // on the next line shows that no rows were added.
        assertTrue(upload(new com.ixvavex.testcenter.action.TcRequirementAction(), "/tcRequirement", xls, signed, "addReqFromWord").contains("\u9700\u6c42\u540d\u91cd\u590d"));
        assertEquals("2", one("SELECT count(*) FROM testcenter_9322.requirement"));
    }

    /** D20: the case page exports the cases under a group it made (outCaseData on the group's id), its scratch sheet written in tempFiles; the sheet imports back. */
    @Test
    public void caseGroupExported() throws Exception {
        // The DWR services and the case action are used with a legacy sign-in instead of the
        // shared request.
        MockHttpServletRequest legacy = TestEnv.legacySignIn(PID, UID, "u932002", 90);
        TestEnv.dwr(legacy, "TcCaseDwr", "addCaseGroup", "0", "", "pay"); // the page writes the group without a tier
        // The group's id is generated by the insert, so it is read back here.
        String group = one("SELECT pk_id FROM testcenter.allcase WHERE project_id=9322 AND name='pay' AND level=0");
        // Adds one case at level 1 under the group, with its own table name.
        TestEnv.exec("INSERT INTO testcenter.allcase (project_id, group_name, name, table_name, level, parent_id) VALUES (9322, 'pay', 'card refused', 'Set93221', 1, ?)", group);
        MockHttpServletRequest r = TestEnv.atWebRoot(root, legacy);
        // The caseId session attribute chooses which group outCaseData exports.
        r.getSession().setAttribute("caseId", group);
        File temp = new File(root, "tempFiles");
        temp.mkdirs();
        byte[] xls = TestEnv.dispatch(new com.ixvavex.testcenter.action.TcCaseAction(), "/testcenterTcCase", "method=outCaseData", r).getContentAsByteArray();
        // Row 1, column 1 of the exported sheet holds the case name.
        assertEquals("card refused", new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
        // The listing of tempFiles doubles as the failure message; the scratch sheet, named with
        // the TestCase_ prefix, stays there after the export.
        assertTrue(java.util.Arrays.toString(temp.list()), java.util.Arrays.toString(temp.list()).contains("TestCase_"));
        // the exported sheet is one the case import reads (once the case is gone)
        TestEnv.exec("DELETE FROM testcenter.allcase WHERE project_id=9322 AND name='card refused'");
        // The import runs on a fresh legacy session, so nothing left in the export's session can
        // affect it.
        String reply = importCases(TestEnv.legacySignIn(PID, UID, "u932002", 90), xls);
        // returnmessage false means the import reported no duplicate cases.
        assertTrue(reply, reply.contains("\"returnmessage\":false"));
        // The recreated case lands under the same group id that it was exported from.
        assertEquals(group, one("SELECT parent_id FROM testcenter.allcase WHERE project_id=9322 AND name='card refused'"));
    }

    /** Cases imported from an Excel sheet through the case page (importCaseDataFile) show in its tree; the same sheet again is refused as duplicate. */
    @Test
    public void casesImportedFromExcel() throws Exception {
        MockHttpServletRequest r = TestEnv.legacySignIn(PID, UID, "u932002", 90);
        HSSFWorkbook book = new HSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet sh = book.createSheet("case");
        // Eleven header columns; each data row is one step of one case, and the first column names
        // the group (here login).
        String[][] rows = { { "目录名", "用例名", "覆盖需求->场景", "版本号", "描述", "前提条件", "步骤序号", "步骤", "预期结果", "创建人", "创建日期" },
                { "login", "wrong password", "", "1.0", "refuse a wrong password", "user exists", "1", "enter a wrong password", "refused", "", "" } };
        for (int i = 0; i < rows.length; i++) {
            org.apache.poi.ss.usermodel.Row row = sh.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        book.write(xls);
        // This whole reply is the exact answer to an import that found no duplicates.
        assertEquals("{\"success\":true,\"data\":{\"returnmessage\":false}}", importCases(r, xls.toByteArray()));
        // the page's tree (TcCaseDwr) shows the group and, under it, the case with its steps
        assertTrue(TestEnv.dwr(r, "TcCaseDwr", "loadCaseTree", "0").contains("login"));
        String group = one("SELECT pk_id FROM testcenter.allcase WHERE project_id=9322 AND name='login' AND level=0");
        assertTrue(TestEnv.dwr(r, "TcCaseDwr", "loadCaseTree", group).contains("wrong password"));
        // Steps are stored in manualcase and linked to the case through table_name and project_id.
        assertEquals("refused", one("SELECT m.expected_result FROM testcenter.manualcase m JOIN testcenter.allcase c ON c.table_name=m.table_name AND c.project_id=m.project_id"
                + " WHERE c.project_id=9322 AND c.name='wrong password'"));
        // A second import of the same bytes sets returnmessage true and names the duplicate case,
        // and the count of 1 shows it was not added again.
        String again = importCases(r, xls.toByteArray());
        assertTrue(again, again.contains("\"returnmessage\":true") && again.contains("wrong password"));
        assertEquals("1", one("SELECT count(*) FROM testcenter.allcase WHERE project_id=9322 AND name='wrong password'"));
    }

    /** D20: a set's and a plan's data go out as .xls from their pages and, uploaded back, fill the emptied rows; a plan sheet on the set page is refused. */
    @Test
    public void setAndPlanDataExportedAndImportedBack() throws Exception {
        // One set, smoke, with table set_9322_1, and one type-4 io row for it; the plan nightly
        // gets a matching row in plan_set_io.
        TestEnv.exec("INSERT INTO testcenter.allset (project_id, group_name, name, table_name) VALUES (?, 'g', 'smoke', 'set_9322_1')", PID);
        TestEnv.exec("INSERT INTO testcenter.allset_set_io (project_id, type, name, assign, value, description, state, set_name) VALUES (?, 4, 'login.user', '-1', 'alice', 'user name', 0, 'set_9322_1')", PID);
        // The project id is passed as a String for testplan, and as an int for the other tables.
        TestEnv.exec("INSERT INTO testcenter.testplan (pk_id, project_id, name, testset) VALUES (93220, ?, 'nightly', 'plan_9322_1')", String.valueOf(PID));
        TestEnv.exec("INSERT INTO testcenter.plan_set_io (project_id, type, name, assign, value, description, state, set_name) VALUES (?, 4, 'smoke.browser', '-1', 'firefox', 'which browser', 0, 'plan_9322_1')", PID);
        MockHttpServletRequest legacy = TestEnv.legacySignIn(PID, UID, "u932002", 90);
        // These DWR calls select the set and the plan in the legacy session, so the two downloads
        // export them.
        TestEnv.dwr(legacy, "TcSetServiceImpl", "setId", "set_9322_1");
        TestEnv.dwr(legacy, "TcPlanDwr", "setSetTable", "plan_9322_1", "nightly");
        MockHttpServletRequest r = TestEnv.atWebRoot(root, legacy);
        new File(root, "tempFiles").mkdirs(); // as the web root ships it
        byte[] set = TestEnv.dispatch(new TcSetAction(), "/testcenterTcSet", "method=downLoadDataFile", r).getContentAsByteArray();
        byte[] plan = TestEnv.dispatch(new TcPlanAction(), "/testcenterTcPlan", "method=downLoadDataFile", r).getContentAsByteArray();
        // Row 6, column 0 of the set sheet holds login, taken from the io name login.user.
        assertEquals("login", new HSSFWorkbook(new ByteArrayInputStream(set)).getSheetAt(0).getRow(6).getCell(0).getStringCellValue());
        // Emptying both io tables lets the uploads below show that the data came back.
        TestEnv.exec("DELETE FROM testcenter.allset_set_io WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter.plan_set_io WHERE project_id=?", PID);
        // The set page refuses a sheet exported from the plan page.
        assertTrue(upload(new TcSetAction(), "/testcenterTcSet", plan, r).startsWith("{success:false"));
        assertTrue(upload(new TcSetAction(), "/testcenterTcSet", set, r).startsWith("{success:true"));
        // The reply to the plan upload is not checked here; the query on the plan table checks the
        // result instead.
        upload(new TcPlanAction(), "/testcenterTcPlan", plan, r);
        assertEquals("login.user=alice/user name", one("SELECT concat(name,'=',value,'/',description) FROM testcenter.allset_set_io WHERE set_name='set_9322_1' AND type=4 AND project_id=9322"));
        assertEquals("smoke.browser=firefox/which browser", one("SELECT concat(name,'=',value,'/',description) FROM testcenter.plan_set_io WHERE set_name='plan_9322_1' AND type=4 AND project_id=9322"));
    }

    /** Posts the .xls to the page's upLoadDataFile (or the method named) as its upload form does; returns the reply. */
    static String upload(org.apache.struts.action.Action action, String path, byte[] xls, MockHttpServletRequest signedIn) throws Exception {
        // Uses upLoadDataFile as the default method name.
        return upload(action, path, xls, signedIn, "upLoadDataFile");
    }

    /**
     * Works on a copy of the signed-in request at the web root, sent as a POST with the chosen
     * method and a single-file body. The response is set to UTF-8 so that non-ASCII reply text
     * reads back correctly.
     */
    static String upload(org.apache.struts.action.Action action, String path, byte[] xls, MockHttpServletRequest signedIn, String method) throws Exception {
        MockHttpServletRequest up = TestEnv.atWebRoot(root, signedIn);
        up.setMethod("POST");
        up.setParameter("method", method);
        upload(up, "data.xls", xls);
        MockHttpServletResponse res = new MockHttpServletResponse();
        res.setCharacterEncoding("UTF-8");
        action.execute(TestEnv.mapping(path), null, up, res);
        return res.getContentAsString();
    }

    /** D20: a QC10 test-plan sheet (subject path, test name, description, step, expected result; one row per step) imported on the flex case page. */
    @Test
    public void qc10CasesImported() throws Exception {
        // Builds the request through FlexCall, which moves the session onto the flex web root.
        MockHttpServletRequest r = FlexCall.request(TestEnv.signedIn(PID, UID, "u932002", 90), "importCaseQC10DataFile");
        // The QC10 sheet is read from the test resources rather than built in code.
        FlexCall.multipart(r, "qc10-cases.xls", IOUtils.toByteArray(ImportExportTest.class.getResourceAsStream("/importer/qc10-cases.xls")));
        // The flex action answers only with a flag, so the database queries below are the real
        // checks.
        assertEquals("{\"flag\":true}", FlexCall.run(new com.lormeria.cbod.flex.action.TcCaseAction(), "/tcCase", r).getContentAsString());
        // The subject Sign-in becomes exactly one top-level group.
        assertEquals("1", one("SELECT count(*) FROM testcenter_9322.allcase WHERE project_id=9322 AND name='Sign-in' AND level=0"));
        // Expected results are joined in step order (seq), and index 1 picks the second step of
        // locked account.
        assertEquals("still refused", one("SELECT group_concat(m.expected_result ORDER BY m.seq) FROM testcenter_9322.manualcase m JOIN testcenter_9322.allcase c"
                + " ON c.table_name=m.table_name AND c.project_id=m.project_id WHERE c.project_id=9322 AND c.name='locked account'").split(",")[1]);
        // open account is stored at level 1, below its group.
        assertEquals("1", one("SELECT level FROM testcenter_9322.allcase WHERE project_id=9322 AND name='open account'"));
    }

    /**
     * Posts the sheet to importCaseDataFile on the case action and returns the JSON reply, which
     * carries returnmessage and, on a repeated import, the duplicate names.
     */
    static String importCases(MockHttpServletRequest signedIn, byte[] xls) throws Exception {
        MockHttpServletRequest up = TestEnv.atWebRoot(root, signedIn);
        up.setParameter("method", "importCaseDataFile");
        upload(up, "cases.xls", xls);
        MockHttpServletResponse res = new MockHttpServletResponse();
        res.setCharacterEncoding("UTF-8");
        new com.ixvavex.testcenter.action.TcCaseAction().execute(TestEnv.mapping("/testcenterTcCase"), null, up, res);
        return res.getContentAsString();
    }

    /**
     * The central testcenter tables hold rows for many projects, so each delete is limited to this
     * project's rows; testplan is matched with a String id and the others with an int.
     */
    static void cleanCentral() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.testplan WHERE project_id=?", String.valueOf(PID));
        for (String t : new String[] { "allcase", "manualcase", "allset", "allset_set_io", "plan_set_io" }) {
            TestEnv.exec("DELETE FROM testcenter." + t + " WHERE project_id=?", PID);
        }
    }
}
