/*
 * Covers the data-dictionary action: dictionaries are stored from a JSON object, items are stored
 * under a dictionary with a JSON array of values, and both are read back through the tree, list
 * and value operations. One test downloads a dictionary's items as an Excel sheet and checks the
 * scratch folder afterwards. Another checks that repeated names are refused. setUp signs one user
 * into a new project, and every test shares that request and action through call().
 */
package com.lormeria.cbod.flex.action;

import static com.lormeria.cbod.flex.FlexCall.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** D5: data dictionary, /tcDict.do?oper=… (<p>.tc_data_dict, tc_data_items, tc_data_value). */
public class TcDictActionTest {
    /**
     * P is the project id and U the user id; both are dropped in tearDown.
     */
    static final int P = 9408, U = 940080;
    static MockHttpServletRequest s;
    static TcDictAction action;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        action = new TcDictAction();
        TestEnv.createProject(P, "p" + P);
        TestEnv.createUser(U, "dictUser", "pw", 10, P);
        s = TestEnv.signedIn(P, U, "dictUser", 10);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.dropUser(U);
        TestEnv.dropProject(P);
    }

    static JSONObject call(String oper, String... kv) throws Exception {
        return json(run(action, "/tcDict", request(s, oper, kv)));
    }

    @Test
    public void dictionaryGetsItemsWithValues() throws Exception {
        // dictObj is one JSON object as a string; parentId 0 with level 1 stores a top-level
        // dictionary, and the reply carries its dictId.
        JSONObject dict = call("storeDataDicInfo", "dictObj", "{\"dictName\":\"Cards\",\"dictDesc\":\"card data\",\"parentId\":0,\"level\":1}");
        assertEquals("success", dict.getString("info"));
        String dictId = dict.getString("dictId");
        // loadDataDicTree returns its nodes under "jsonArr"; parent 0 with an empty name filter
        // lists the top-level dictionaries.
        assertEquals("Cards", call("loadDataDicTree", "parentId", "0", "dictName", "").getJSONArray("jsonArr").getJSONObject(0).getString("name"));
        // itemsValues is a JSON array with one object per value, two here, each with a type, a
        // value and a description.
        JSONObject item = call("storeDataItems", "dictId", dictId, "itemsName", "cardNo", "itemsDesc", "number", "itemsType", "1",
                "itemsValues", "[{\"valueType\":\"1\",\"value\":\"4111\",\"valueDesc\":\"visa\"},{\"valueType\":\"1\",\"value\":\"5500\",\"valueDesc\":\"master\"}]");
        assertTrue(item.getBoolean("flag"));
        JSONArray items = call("loadDataItemsList", "dictId", dictId, "itemsName", "").getJSONArray("jsonArr");
        assertTrue(items.toString(), items.toString().contains("cardNo"));
        // The item's reply id is used as itemsId, and the whole reply is checked as text for both
        // values.
        String values = call("loadDataItemsValue", "itemsId", item.getString("id")).toString();
        assertTrue(values, values.contains("4111") && values.contains("5500"));
    }

    /** The items of a dictionary downloaded as a sheet (written in the web root's tempFiles scratch folder, then removed). */
    @Test
    public void itemsAreDownloadedAsASheet() throws Exception {
        String dictId = call("storeDataDicInfo", "dictObj", "{\"dictName\":\"Cities\",\"dictDesc\":\"\",\"parentId\":0,\"level\":1}").getString("dictId");
        call("storeDataItems", "dictId", dictId, "itemsName", "city", "itemsDesc", "town", "itemsType", "1",
                "itemsValues", "[{\"valueType\":\"1\",\"value\":\"Paris\",\"valueDesc\":\"fr\"}]");
        byte[] xls = run(action, "/tcDict", request(s, "downLoadDataFile", "dictId", dictId, "fileName", "cities.xls")).getContentAsByteArray();
        // Row 1 is the first data row: column 0 holds the dictionary name, column 1 the item name
        // and column 4 the value.
        org.apache.poi.ss.usermodel.Row row = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls)).getSheetAt(0).getRow(1);
        assertEquals("Cities", row.getCell(0).getStringCellValue());
        assertEquals("city", row.getCell(1).getStringCellValue());
        assertEquals("Paris", row.getCell(4).getStringCellValue());
        // The tempFiles folder remains after the download, but nothing named with a trailing
        // backslash sits beside it and the written sheet is gone.
        assertTrue(new java.io.File(WEBROOT, "tempFiles").isDirectory());
        assertFalse(new java.io.File(WEBROOT, "tempFiles\\").exists());
        assertFalse(new java.io.File(WEBROOT, "tempFiles/cities.xls").exists());
    }

    @Test
    public void namesAreUniqueWhereTheyAreKept() throws Exception {
        String dictId = call("storeDataDicInfo", "dictObj", "{\"dictName\":\"Users\",\"dictDesc\":\"\",\"parentId\":0,\"level\":1}").getString("dictId");
        // The second store of the same dictionary name must not answer "success".
        assertFalse("success".equals(call("storeDataDicInfo", "dictObj", "{\"dictName\":\"Users\",\"dictDesc\":\"\",\"parentId\":0,\"level\":1}").getString("info")));
        // "[]" stores the item with no values; the same array is sent twice below.
        String[] item = { "dictId", dictId, "itemsName", "login", "itemsDesc", "", "itemsType", "1", "itemsValues", "[]" };
        assertTrue(call("storeDataItems", item).getBoolean("flag"));
        JSONObject twice = call("storeDataItems", item);
        assertFalse(twice.getBoolean("flag"));
        // A repeated item name in the same dictionary answers "isExists" with a false flag.
        assertEquals("isExists", twice.getString("info"));
    }
}
