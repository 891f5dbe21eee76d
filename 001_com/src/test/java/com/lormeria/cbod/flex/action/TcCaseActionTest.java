package com.lormeria.cbod.flex.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.lormeria.cbod.flex.servlet.TestCaseServlet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** D3: test cases, /tcCase.do?oper=… and /testCaseServlet?oper=… (<p>.allcase, manualcase). */
public class TcCaseActionTest {
    static final int P = 9202, U = 920020;
    static MockHttpServletRequest s;
    static TcCaseAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new TcCaseAction();
        TestEnv.createProject(P, "case" + P);
        TestEnv.createUser(U, "caseUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "caseUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/tcCase", request(s, oper, kv)));
    }

    @Test
    public void caseIsAddedUnderAGroupAndGetsManualSteps() throws Exception {
        JSONObject group = call("addCaseGroup", "name", "Login", "desc", "", "group", "", "oldName", "", "parentId", "0", "parentTier", "", "pkId", "0");
        assertTrue(group.getBoolean("flag"));
        JSONObject c = call("addCase", "parentId", group.getString("id"), "group", "Login", "name", "BadPassword", "version", "1", "remark", "",
                "pkId", "0", "oldName", "", "parentTier", group.getString("tier"));
        assertTrue(c.toString(), c.getBoolean("flag"));
        JSONArray cases = call("loadCaseTree", "parentId", group.getString("id"), "queryStr", "").getJSONArray("returnInfo");
        assertEquals("BadPassword", cases.getJSONObject(0).getString("name"));
        String caseId = cases.getJSONObject(0).getString("id");
        assertTrue(call("getCaseById", "caseId", caseId).getBoolean("flag"));

        TestCaseServlet servlet = new TestCaseServlet();
        JSONObject steps = json(run(servlet, request(s, "addManualCase", "caseId", caseId, "precondition", "user exists",
                "detail", "[{\"step\":\"1\",\"description\":\"type a wrong password\",\"expectedResult\":\"refused\"}]")));
        assertTrue(steps.toString(), steps.optBoolean("flag", true));
        java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + P + "?useSSL=false", "root", "");
        try {
            java.sql.ResultSet r = db.createStatement().executeQuery("select expected_result from manualcase where project_id=" + P);
            assertTrue(r.next());
            assertEquals("refused", r.getString(1));
        } finally {
            db.close();
        }
        JSONArray back = json(run(servlet, request(s, "queryManualCase", "tableName", cases.getJSONObject(0).getString("tableName"))))
                .getJSONArray("returnInfo");
        assertEquals("type a wrong password", back.getJSONObject(0).getString("description"));
        assertEquals("refused", back.getJSONObject(0).getString("result"));
    }

    /** A group's children, a case found by id with the tiers of its groups, and a QC10 file exported under file/<p>/caseFile/ and one imported into the project. */
    @Test
    public void childrenLookupAndQc10Files() throws Exception {
        JSONObject shop = call("addCaseGroup", "name", "Shop", "desc", "", "group", "", "oldName", "", "parentId", "0", "parentTier", "", "pkId", "0");
        JSONObject cart = call("addCaseGroup", "name", "Cart", "desc", "", "group", "Shop", "oldName", "", "parentId", shop.getString("id"),
                "parentTier", shop.getString("tier"), "pkId", "0");
        JSONObject c = call("addCase", "parentId", cart.getString("id"), "group", "Cart", "name", "AddItem", "version", "1", "remark", "",
                "pkId", "0", "oldName", "", "parentTier", cart.getString("tier"));
        JSONArray kids = call("getChildrenByParentId", "parentId", cart.getString("id")).getJSONArray("returnInfo");
        assertEquals("AddItem", kids.getJSONObject(0).getString("name"));
        JSONObject found = call("getCaseById", "caseId", c.getString("id"));
        assertEquals("AddItem", found.getString("caseName"));
        assertEquals("[\"" + shop.getString("tier") + "\",\"" + cart.getString("tier").substring(3) + "\"]", found.getJSONArray("tierList").toString());

        run(action, "/tcCase", request(s, "outQCCase", "tier", shop.getString("tier"), "path", "", "fileName", "shop.xls"));
        assertTrue(new java.io.File(WEBROOT, "file/" + P + "/caseFile/TCCaseFile.xls").isFile());

        org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
        org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet();
        String[][] rows = { { "Subject", "Test Name", "Step", "Description", "Expected" }, { "Imported\\Checkout", "Pay", "Step 1", "pay by card", "paid" } };
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                (j == 0 ? sheet.createRow(i) : sheet.getRow(i)).createCell(j).setCellValue(rows[i][j]);
            }
        }
        java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
        wb.write(xls);
        assertTrue(json(run(action, "/tcCase", multipart(request(s, "importCaseQC10DataFile"), "qc.xls", xls.toByteArray()))).getBoolean("flag"));
        java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/testcenter_" + P + "?useSSL=false", "root", "");
        try {
            java.sql.ResultSet r = db.createStatement().executeQuery("select m.expected_result from allcase a join manualcase m on m.table_name=a.table_name where a.name='Pay'");
            assertTrue(r.next());
            assertEquals("paid", r.getString(1));
        } finally {
            db.close();
        }
        // the same cases again
        assertFalse(json(run(action, "/tcCase", multipart(request(s, "importCaseQC10DataFile"), "qc.xls", xls.toByteArray()))).getBoolean("flag"));
    }

    @Test
    public void groupNamesAreUniqueAndAMissingCaseIsNotFound() throws Exception {
        call("addCaseGroup", "name", "Pay", "desc", "", "group", "", "oldName", "", "parentId", "0", "parentTier", "", "pkId", "0");
        JSONObject twice = call("addCaseGroup", "name", "Pay", "desc", "", "group", "", "oldName", "", "parentId", "0", "parentTier", "", "pkId", "0");
        assertFalse(twice.getBoolean("flag"));
        assertFalse(call("getCaseById", "caseId", "987654").getBoolean("flag"));
        assertEquals(0, json(run(new TestCaseServlet(), request(s, "queryManualCase", "tableName", ""))).getJSONArray("returnInfo").size());
    }
}
