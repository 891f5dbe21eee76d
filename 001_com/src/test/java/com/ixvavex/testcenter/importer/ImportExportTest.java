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

import testsupport.TestEnv;

/** D20: Excel export and import through the test-center pages (DataToolForTC, DataSet, the dictionary service). */
public class ImportExportTest {
    static final int PID = 9507, UID = 950701;
    static MockHttpServletRequest signed;
    static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9507");
        TestEnv.createUser(UID, "u950701", "pw", 90, PID);
        cleanCentral();
        root = java.nio.file.Files.createTempDirectory("job13-xls").toFile();
        signed = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, UID, "u950701", 90));
        signed.getSession().setAttribute("currentProjectId", String.valueOf(PID));
        File tmp = new File(root, "tmp");
        tmp.mkdirs();
        signed.getServletContext().setAttribute("javax.servlet.context.tempdir", tmp);
        TestEnv.exec("INSERT INTO testcenter_9507.tc_data_dict (pk_id, data_dicti_name, project_id) VALUES (5, 'Cities', 9507), (6, 'Towns', 9507)");
        TestEnv.exec("INSERT INTO testcenter_9507.tc_data_items (fk_dict_id, data_items_name, data_items_desc, data_items_type, project_id) VALUES (5, 'city', 'a city', 1, 9507)");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        cleanCentral();
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        org.apache.commons.io.FileUtils.deleteDirectory(root);
    }

    static MockHttpServletResponse dict(String method, String... params) throws Exception {
        return TestEnv.dispatch(new TcDictAction(), "/testcenterTcDict", "method=" + method, signed, params);
    }

    /** A multipart/form-data request with one file, as the page's upload form sends it. */
    static void upload(MockHttpServletRequest r, String name, byte[] data) throws Exception {
        String b = "----job13boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
        body.write(data);
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        r.setContentType("multipart/form-data; boundary=" + b);
        r.setContent(body.toByteArray());
    }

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
        assertTrue(dict("getAllDataItems", "dictName", "Cities").getContentAsString().contains("\"name\":\"city\""));
        MockHttpServletResponse xls = dict("downLoadDataFile");
        assertEquals("application/x-msdownload", xls.getContentType());
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray()));
        assertEquals("数据项名称", book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        assertEquals("city", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        dict("getAllDataItems", "dictName", "Towns");
        signed.removeAllParameters();
        signed.setParameter("method", "upLoadDataFile");
        upload(signed, "cities.xls", xls.getContentAsByteArray());
        MockHttpServletResponse res = new MockHttpServletResponse();
        new TcDictAction().execute(TestEnv.mapping("/testcenterTcDict"), null, signed, res);
        signed.setContent(null);
        signed.setContentType(null);
        assertTrue(res.getContentAsString().startsWith("{success:true"));
        assertEquals("a city", one("SELECT data_items_desc FROM testcenter_9507.tc_data_items WHERE fk_dict_id=6 AND data_items_name='city'"));
        assertEquals("the upload is removed after the import", 0, new File(root, "tmp").list().length);
    }

    /** Cases imported from an Excel sheet through the case page (importCaseDataFile); the same sheet again is refused as duplicate. */
    @Test
    public void casesImportedFromExcel() throws Exception {
        TestEnv.grantAll(PID, UID, "casecontrol");
        MockHttpServletRequest r = TestEnv.legacySignIn(PID, UID, "u950701", 90);
        HSSFWorkbook book = new HSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet sh = book.createSheet("case");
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
        assertEquals("{\"success\":true,\"data\":{\"returnmessage\":false}}", importCases(r, xls.toByteArray()));
        // the importer writes the project's cases into the shared tables, keyed by project_id
        assertEquals("1", one("SELECT level FROM testcenter.allcase WHERE project_id=9507 AND name='wrong password'"));
        assertEquals("1", one("SELECT count(*) FROM testcenter.allcase WHERE project_id=9507 AND name='login' AND level=0"));
        assertEquals("refused", one("SELECT expected_result FROM testcenter.manualcase WHERE project_id=9507"));
        String again = importCases(r, xls.toByteArray());
        assertTrue(again, again.contains("\"returnmessage\":true") && again.contains("wrong password"));
        assertEquals("1", one("SELECT count(*) FROM testcenter.allcase WHERE project_id=9507 AND name='wrong password'"));
    }

    static String importCases(MockHttpServletRequest signedIn, byte[] xls) throws Exception {
        MockHttpServletRequest up = TestEnv.atWebRoot(root, signedIn);
        up.setParameter("method", "importCaseDataFile");
        upload(up, "cases.xls", xls);
        MockHttpServletResponse res = new MockHttpServletResponse();
        res.setCharacterEncoding("UTF-8");
        new com.ixvavex.testcenter.action.TcCaseAction().execute(TestEnv.mapping("/testcenterTcCase"), null, up, res);
        return res.getContentAsString();
    }

    static void cleanCentral() throws Exception {
        for (String t : new String[] { "allcase", "manualcase" }) {
            TestEnv.exec("DELETE FROM testcenter." + t + " WHERE project_id=?", PID);
        }
    }
}
