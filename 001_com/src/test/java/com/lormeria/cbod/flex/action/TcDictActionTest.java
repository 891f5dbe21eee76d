/*
 * Checks the data dictionary action on a signed-in project. A dictionary is stored from a JSON
 * object and found again in the tree, then given an item with two values; the item and its values
 * are read back. Later calls are keyed on the dictionary id returned by storeDataDicInfo and the
 * item id returned by storeDataItems. The second test shows that duplicates are refused both for
 * dictionary names and, with the reply info isExists, for item names within one dictionary.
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
        // The dictionary travels as one JSON string in dictObj; parentId 0 places it among the
        // entries that loadDataDicTree returns for parentId 0.
        JSONObject dict = call("storeDataDicInfo", "dictObj", "{\"dictName\":\"Cards\",\"dictDesc\":\"card data\",\"parentId\":0,\"level\":1}");
        assertEquals("success", dict.getString("info"));
        String dictId = dict.getString("dictId");
        assertEquals("Cards", call("loadDataDicTree", "parentId", "0", "dictName", "").getJSONArray("jsonArr").getJSONObject(0).getString("name"));
        // itemsValues is a JSON array with one entry per value, here the values 4111 and 5500,
        // which loadDataItemsValue must return later.
        JSONObject item = call("storeDataItems", "dictId", dictId, "itemsName", "cardNo", "itemsDesc", "number", "itemsType", "1",
                "itemsValues", "[{\"valueType\":\"1\",\"value\":\"4111\",\"valueDesc\":\"visa\"},{\"valueType\":\"1\",\"value\":\"5500\",\"valueDesc\":\"master\"}]");
        assertTrue(item.getBoolean("flag"));
        JSONArray items = call("loadDataItemsList", "dictId", dictId, "itemsName", "").getJSONArray("jsonArr");
        assertTrue(items.toString(), items.toString().contains("cardNo"));
        // Values are fetched by the item id from storeDataItems, not by the dictionary id.
        String values = call("loadDataItemsValue", "itemsId", item.getString("id")).toString();
        assertTrue(values, values.contains("4111") && values.contains("5500"));
    }

    @Test
    public void namesAreUniqueWhereTheyAreKept() throws Exception {
        String dictId = call("storeDataDicInfo", "dictObj", "{\"dictName\":\"Users\",\"dictDesc\":\"\",\"parentId\":0,\"level\":1}").getString("dictId");
        assertFalse("success".equals(call("storeDataDicInfo", "dictObj", "{\"dictName\":\"Users\",\"dictDesc\":\"\",\"parentId\":0,\"level\":1}").getString("info")));
        // An empty itemsValues array is accepted, so the item is stored with no values; the same
        // pairs are reused for the duplicate attempt.
        String[] item = { "dictId", dictId, "itemsName", "login", "itemsDesc", "", "itemsType", "1", "itemsValues", "[]" };
        assertTrue(call("storeDataItems", item).getBoolean("flag"));
        JSONObject twice = call("storeDataItems", item);
        assertFalse(twice.getBoolean("flag"));
        assertEquals("isExists", twice.getString("info"));
    }
}
