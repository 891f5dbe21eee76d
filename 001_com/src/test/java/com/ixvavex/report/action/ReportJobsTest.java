/*
 * Drives the report actions end to end by calling their Struts execute method with Spring mock
 * requests, then checks both the JSON replies and the database rows. setUp seeds three users and
 * two pick-list rows, starts the test environment, fills the picker caches and saves three data
 * items through the same analyse, preview and save steps the add dialog uses. The tests build
 * .docx templates with POI, upload them as multipart bodies, configure them and render them to
 * Word and Excel. Every request is built by request() and run by dispatch(), where the oper
 * parameter picks the handler; send() adds parameters and call() parses the reply as JSON.
 * cleanRows runs before and after the class, so leftover J16 rows never change codes or counts.
 */
package com.ixvavex.report.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.lormeria.cbod.init.impl.StringUtilInitData;

import testsupport.TestEnv;

/**
 * E12 data items (/reportSys) and E13 report templates (/reportTemplate), dispatch parameter oper.
 * The data items read the test users 980001-980003 from user_table.
 */
public class ReportJobsTest {

    /**
     * First test user id. The other two are USER+1 and USER+2, and USER also tags the pick-list
     * rows' project_id so cleanRows can find them.
     */
    private static final int USER = 980001;
    /**
     * Parameter masks written into template keys. They bind lo and hi to the whole range
     * 980001..980003, so each key's query sees all three users.
     */
    private static final String LO = "lo:980001", HI = "hi:980003";
    /**
     * Separator that saveTemplate places before each per-key segment of masks, result structures
     * and query keys. The leading copy is then cut off with substring(SEP.length()).
     */
    private static final String SEP = "<=:::=>";
    /**
     * Temporary folder made in setUp. The mock servlet context's webapp folder sits inside it,
     * uploads are looked for under it, and tearDown deletes it recursively.
     */
    private static File root;
    private static MockServletContext context;
    /**
     * The action instances are shared by all tests and invoked directly through execute.
     */
    private static final ReportSysAction sys = new ReportSysAction();
    private static final ReportTemplateAction tpl = new ReportTemplateAction();

    @BeforeClass
    public static void setUp() throws Exception {
        // Cleaning first removes rows left by an interrupted earlier run, which would otherwise
        // make codes taken and counts wrong.
        cleanRows();
        // The access levels 55, 25 and 70 are what the list report later prints, and their sum
        // 55+25+70=150 fills its total row.
        TestEnv.createUser(USER, "j16alice", "pw", 55, null);
        TestEnv.createUser(USER + 1, "j16bob", "pw", 25, null);
        TestEnv.createUser(USER + 2, "j16carol", "pw", 70, null);
        // Two bug_table_priority entries with indices 20 and 40, tagged with USER as project.
        // dataItemJob expects both back from the type 3 picker.
        TestEnv.exec("INSERT INTO testcenter.tx_pklistmemo (plname, tx_index, tx_value, tx_desc, project_id) VALUES ('bug_table_priority', 20, 20, 'J16高', ?),"
                + " ('bug_table_priority', 40, 40, 'J16低', ?)", USER, USER);
        TestEnv.start();
        StringUtilInitData.initLoadInfo(); // the value pickers' caches, filled next at start-up
        root = Files.createTempDirectory("j16").toFile();
        new File(root, "webapp").mkdirs();
        // The context's base path is the temp webapp folder, so the action's real-path lookups
        // resolve inside root.
        context = new MockServletContext("file:" + new File(root, "webapp").getAbsolutePath());
        // Type 1 item: a single value, here the count of users in range. With the default masks
        // that is 3, the number the Word text cell must show.
        saveItem("J16_TEXT", "1", "SELECT COUNT(*) AS CNT FROM user_table WHERE id BETWEEN ${lo} AND ${hi}");
        // Type 2 list item with column aggregation enabled (type 1). This is why the rendered list
        // table gets an extra total row.
        saveItem("J16_LIST", "2", "SELECT username AS UNAME, realname AS RNAME, access_level AS LVL FROM user_table WHERE id BETWEEN ${lo} AND ${hi} ORDER BY id",
                "enableColAggregate", "1", "colAggregateType", "1");
        // Chart item saved without aggregation. Its chart arguments are only attached per template
        // in saveTemplate.
        saveItem("J16_CHART", "2", "SELECT username AS UNAME, access_level AS LVL FROM user_table WHERE id BETWEEN ${lo} AND ${hi} ORDER BY id");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        cleanRows();
        // Drops the three users made in setUp: USER, USER+1 and USER+2.
        for (int i = 0; i < 3; i++) TestEnv.dropUser(USER + i);
        delete(root);
    }

    /** E12: analyse, preview, add, list, edit-init and delete a data item. */
    @Test
    public void dataItemJob() throws Exception {
        String sql = "SELECT username AS UNAME FROM user_table WHERE id BETWEEN ${lo} AND ${hi} ORDER BY username DESC";
        // Analysing as type 2 reports needPopupValues because the SQL has placeholders, and lists
        // them in order with lo first. paremeterModel is the structure bean reused for preview and
        // saving.
        JSONObject analysed = call(sys, "/reportSys", "getAnalysisStructure", "type", "2", "qrySql", sql);
        assertTrue(analysed.getBoolean("needPopupValues"));
        assertEquals("lo", analysed.getJSONArray("dataList").getJSONObject(0).getString("name"));
        JSONObject model = analysed.getJSONObject("paremeterModel");
        // Picker type 2 offers columns to search; its first option id is username, the option used
        // in the lookup below.
        assertEquals("username", call(sys, "/reportSys", "queryOptionByType", "queryType", "2").getJSONArray("info").getJSONObject(0).getString("id"));
        // type 3: the items of a pick list (central testcenter, project 0)
        String priorities = call(sys, "/reportSys", "queryDataByOption", "queryType", "3", "option", "bug_table_priority", "value", "").getJSONArray("info").toString();
        // The type 3 picker returns each memo row's index as a numeric id and its tx_desc as text.
        assertTrue(priorities, priorities.contains("{\"id\":20,\"text\":\"J16高\"}") && priorities.contains("{\"id\":40,\"text\":\"J16低\"}"));
        // Looking up the second user's login through the username picker returns that user's id,
        // which becomes hi.
        JSONObject picked = call(sys, "/reportSys", "queryDataByOption", "queryType", "2", "option", "username", "value", "j16bob");
        // hi is the picked id 980002, so the preview range 980001..980002 holds two users and
        // resutlCount is 2.
        String vars = vars("980001", picked.getJSONArray("info").getJSONObject(0).getString("id"));
        JSONObject preview = call(sys, "/reportSys", "queryForResult", "strStructureBean", model.toString(), "strStructureVariables", vars);
        assertEquals("succeed", preview.getString("flag"));
        JSONObject res = preview.getJSONObject("resultJson");
        assertEquals(2, res.getInt("resutlCount"));
        // A column's values are stored under its originalIndentifierKey. Rows are keyed by their
        // index as a string, with "0" as the first row.
        String key = res.getJSONArray("titles").getJSONObject(0).getString("originalIndentifierKey");
        assertEquals("j16bob", res.getJSONObject("values").getJSONObject("0").getJSONObject(key).getString("value")); // in the item's order

        // The item is saved with the same model and variables the preview used. titles() reshapes
        // the preview titles into the saved form.
        JSONObject added = call(sys, "/reportSys", "doAddSave", "code", "J16_E12", "name", "J16 E12 names",
                "strQueryStructureDefine", model.toString(), "strVariableDefine", vars, "strTitleDefine", titles(res.getJSONArray("titles")).toString());
        assertEquals("添加成功.", added.getString("result"));
        // The reference code joins the item code with each parameter as name:value in sequence
        // order; this is the text a template key carries.
        assertEquals("#{J16_E12;lo:980001;hi:980002}", scalar("SELECT REFERENEC_CODE FROM testcenter.tm_report_queryinfo WHERE CODE='J16_E12'"));
        // One item row is stored, for the single UNAME column.
        assertEquals("1", scalar("SELECT COUNT(*) FROM testcenter.tm_report_queryinfo_item i JOIN testcenter.tm_report_queryinfo q ON i.QUERYINFO_ID=q.ID WHERE q.CODE='J16_E12'"));

        // The code filter J16_E1 is expected to match only the item just added.
        JSONObject list = call(sys, "/reportSys", "getQueryInfos", "page", "1", "rows", "10", "code", "J16_E1");
        assertEquals(1, list.getInt("total"));
        String id = list.getJSONArray("rows").getJSONObject(0).getString("id");
        // Edit-init returns the stored SQL with its placeholders intact.
        assertEquals(sql, call(sys, "/reportSys", "doEditInit", "recordId", id).getJSONObject("info").getString("qrySql"));
        // The edit renames the item. The item count staying at 1 shows the save replaces the item
        // rows rather than adding to them.
        assertEquals("修改成功.", call(sys, "/reportSys", "doEditSave", "id", id, "code", "J16_E12", "name", "J16 E12 logins",
                "strQueryStructureDefine", model.toString(), "strVariableDefine", vars, "strTitleDefine", titles(res.getJSONArray("titles")).toString()).getString("result"));
        assertEquals("1", scalar("SELECT COUNT(*) FROM testcenter.tm_report_queryinfo_item WHERE QUERYINFO_ID=" + id));
        assertEquals("J16 E12 logins", scalar("SELECT NAME FROM testcenter.tm_report_queryinfo WHERE ID=" + id));

        // No template uses J16_E12, so deleteInfos reports 1 and removes the item together with
        // its parameter rows.
        assertEquals(1, call(sys, "/reportSys", "deleteInfos", "infoIds", id).getInt("result"));
        assertEquals("0", scalar("SELECT COUNT(*) FROM testcenter.tm_report_queryinfo WHERE CODE='J16_E12'"));
        assertEquals("0", scalar("SELECT COUNT(*) FROM testcenter.tm_report_queryinfo_paremeter WHERE QUERYINFO_ID=" + id));
    }

    /** E13: upload a .docx with a text, a data-list (column total) and a chart key, configure it, generate Word and Excel. */
    @Test
    public void templateJob() throws Exception {
        // Three keys, each carrying both masks. template() places each key in its own table: text
        // key in table 0, list in table 1, chart in table 2.
        byte[] docx = template("#{J16_TEXT;" + LO + ";" + HI + "}", "#{J16_LIST;" + LO + ";" + HI + "}", "#{J16_CHART;" + LO + ";" + HI + "}");
        // The upload reply gives a flag and the stored fileName, which later calls pass back
        // unchanged.
        JSONObject up = JSONObject.fromObject(upload(new String[] { "report.docx" }, docx).getContentAsString());
        assertTrue(up.getBoolean("flag"));
        String fileName = up.getString("fileName");

        // resolvingTemplate parses the stored file. error is empty on success, and structrues
        // holds one entry per key found.
        JSONObject resolved = call(tpl, "/reportTemplate", "resolvingTemplate", "fileName", fileName);
        assertEquals("", resolved.getString("error"));
        JSONArray keys = resolved.getJSONArray("structrues");
        assertEquals(3, keys.size());
        // saveTemplate stores one layout row per key, hence 3.
        int templateId = saveTemplate("J16 report", fileName, keys);
        assertEquals("3", scalar("SELECT COUNT(*) FROM testcenter.tm_report_layout WHERE REPORT_ID=" + templateId));

        MockHttpServletResponse word = send(tpl, "/reportTemplate", "processReport", "templateId", "" + templateId, "format", "WORD");
        XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(word.getContentAsByteArray()));
        List<XWPFTable> tables = doc.getTables();
        // The text key's cell is replaced by the J16_TEXT count, 3.
        assertEquals("3", tables.get(0).getRow(0).getCell(1).getText());
        XWPFTable table = tables.get(1);
        // Five rows: a header, one row per user, and the aggregate row.
        assertEquals(5, table.getRows().size());
        // Columns follow the userSequence set in saveTemplate, LVL first and then UNAME; RNAME was
        // dropped and does not appear.
        assertEquals("级别|登录名", rowText(table.getRow(0)));
        assertEquals("55|j16alice", rowText(table.getRow(1)));
        assertEquals("70|j16carol", rowText(table.getRow(3)));
        // The total row sums LVL to 55+25+70=150. The login column has no total, so its cell is
        // empty.
        assertEquals("150|", rowText(table.getRow(4)));
        List<XWPFPicture> pictures = new ArrayList<XWPFPicture>();
        // The chart key's cell now holds an image, so pictures are gathered from the runs of its
        // first paragraph.
        for (XWPFRun run : tables.get(2).getRow(0).getCell(0).getParagraphs().get(0).getRuns()) pictures.addAll(run.getEmbeddedPictures());
        assertEquals(1, pictures.size());
        byte[] jpeg = pictures.get(0).getPictureData().getData();
        // The picture data must start with the JPEG start-of-image bytes FF D8.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);

        MockHttpServletResponse excel = send(tpl, "/reportTemplate", "processReport", "templateId", "" + templateId, "format", "EXCEL");
        // The Excel format comes back as an HSSF .xls workbook, one sheet per key.
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(excel.getContentAsByteArray()));
        assertEquals(3, wb.getNumberOfSheets());
        HSSFSheet sheet = null;
        // Sheet names start with the item code, so no sheet order is assumed.
        for (int i = 0; i < 3; i++) if (wb.getSheetName(i).startsWith("J16_LIST")) sheet = wb.getSheetAt(i);
        assertEquals("级别", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("登录名", sheet.getRow(0).getCell(1).getStringCellValue());
        // Row 0 is the header and rows follow id order, so row 2 is USER+1 with level 25. Cells
        // hold strings, not numbers.
        assertEquals("25", sheet.getRow(2).getCell(0).getStringCellValue());
        assertEquals("j16bob", sheet.getRow(2).getCell(1).getStringCellValue());

        // Downloading the template returns exactly the uploaded bytes.
        assertArrayEquals(docx, send(tpl, "/reportTemplate", "doDownloadTemplate", "templateId", "" + templateId).getContentAsByteArray());
        assertEquals(1, call(tpl, "/reportTemplate", "getRPTList", "page", "1", "rows", "10", "name", "J16 report").getInt("total"));
        JSONObject edit = call(tpl, "/reportTemplate", "doInitEdit", "templateId", "" + templateId);
        // For a structure saved with isChart 1, edit-init reports isChart as display text rather
        // than the flag.
        assertEquals("图片", structure(edit.getJSONArray("structrues"), "J16_CHART").getString("isChart"));
    }

    /** Several files in one upload, the used-by message over several data items, deleting several templates. */
    @Test
    public void severalFilesItemsAndTemplates() throws Exception {
        byte[] a = template("#{J16_TEXT;" + LO + ";" + HI + "}", null, "#{J16_CHART;" + LO + ";" + HI + "}");
        byte[] b = template("#{J16_TEXT;" + LO + ";" + HI + "}", null, null);
        // Both files go in one multipart body, as parts file0 and file1.
        JSONObject up = JSONObject.fromObject(upload(new String[] { "a.docx", "b.docx" }, a, b).getContentAsString());
        assertTrue(up.getBoolean("flag"));
        // The returned fileName is a relative path whose parent folder holds every file of this
        // upload.
        File dir = new File(root, "file/tmpReportTemplateFile/" + up.getString("fileName")).getParentFile();
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        String[] names = new String[2];
        // Each stored file is matched to its input by size: a's length gives index 0, anything
        // else 1. The name is rebuilt as folder, separator, file, the same form the upload reply
        // uses.
        for (File f : files) names[Files.readAllBytes(f.toPath()).length == a.length ? 0 : 1] = dir.getName() + File.separator + f.getName();
        int ta = saveTemplate("J16 tpl A", names[0], call(tpl, "/reportTemplate", "resolvingTemplate", "fileName", names[0]).getJSONArray("structrues"));
        int tb = saveTemplate("J16 tpl B", names[1], call(tpl, "/reportTemplate", "resolvingTemplate", "fileName", names[1]).getJSONArray("structrues"));

        // deleteInfos takes ids joined with ':'.
        String ids = scalar("SELECT ID FROM testcenter.tm_report_queryinfo WHERE CODE='J16_TEXT'") + ":"
                + scalar("SELECT ID FROM testcenter.tm_report_queryinfo WHERE CODE='J16_CHART'");
        // J16_TEXT is used by both templates, so the delete is refused. The result is a message
        // naming every template that uses the items, not a count.
        String used = call(sys, "/reportSys", "deleteInfos", "infoIds", ids).getString("result");
        assertTrue(used, used.contains("J16 tpl A") && used.contains("J16 tpl B"));

        // templateIds are also colon-separated. Deleting removes the template rows, their layouts
        // and the uploaded files.
        assertEquals(1, call(tpl, "/reportTemplate", "deleteTemplate", "templateIds", ta + ":" + tb).getInt("result"));
        assertEquals("0", scalar("SELECT COUNT(*) FROM testcenter.tm_report_template WHERE ID IN (" + ta + "," + tb + ")"));
        assertEquals("0", scalar("SELECT COUNT(*) FROM testcenter.tm_report_layout WHERE REPORT_ID IN (" + ta + "," + tb + ")"));
        // This passes if the upload folder is gone or left empty.
        assertFalse(dir.exists() && dir.listFiles().length > 0);
    }

    /** Data item rules: a taken code, a failed save, a preview missing a parameter value. */
    @Test
    public void dataItemRules() throws Exception {
        // A minimal type 1 model with no parameters, reused for both failing saves.
        String model = "{\"expression\":\"SELECT 1 AS ONE\",\"queryInfoType\":1,\"queryInfoSubType\":0}";
        // J16_TEXT already exists from setUp, so the add is refused with a message naming the
        // code.
        assertEquals("数据项编码: [J16_TEXT] 已经存在.", call(sys, "/reportSys", "doAddSave", "code", "J16_TEXT", "name", "J16 other",
                "strQueryStructureDefine", model, "strVariableDefine", "[]", "strTitleDefine", "[]").getString("result"));
        // No item has this id. The edit fails with an error message, and no row appears under the
        // new code.
        assertEquals("修改数据项出错.", call(sys, "/reportSys", "doEditSave", "id", "987654321", "code", "J16_GONE", "name", "J16 gone",
                "strQueryStructureDefine", model, "strVariableDefine", "[]", "strTitleDefine", "[]").getString("result"));
        assertEquals("0", scalar("SELECT COUNT(*) FROM testcenter.tm_report_queryinfo WHERE CODE='J16_GONE'"));

        // The list SQL needs both lo and hi, but the variables below supply only lo.
        String listModel = "{\"expression\":\"SELECT id FROM user_table WHERE id BETWEEN ${lo} AND ${hi}\",\"queryInfoType\":2,\"queryInfoSubType\":2}";
        JSONObject missing = call(sys, "/reportSys", "queryForResult", "strStructureBean", listModel,
                "strStructureVariables", "[{\"name\":\"lo\",\"value\":\"980001\"}]");
        assertEquals("error", missing.getString("flag"));
        // On a missing parameter, flag is error and resultJson becomes a plain message naming the
        // parameter instead of a result object.
        assertEquals("参数 hi 没有定义.", missing.getString("resultJson"));
    }

    /** Template rules: a rejected file type, an unknown data-item code, a name outside the store, no file name. */
    @Test
    public void templateRules() throws Exception {
        // A .txt file is rejected, and the message names the file.
        JSONObject bad = JSONObject.fromObject(upload(new String[] { "notes.txt" }, "x".getBytes()).getContentAsString());
        assertFalse(bad.getBoolean("flag"));
        assertTrue(bad.getString("message").contains("notes.txt"));

        // The upload itself succeeds. The failure only shows when the key's code J16_NONE cannot
        // be resolved to a data item.
        JSONObject up = JSONObject.fromObject(upload(new String[] { "unknown.docx" }, template("#{J16_NONE}", null, null)).getContentAsString());
        assertEquals("引用【J16_NONE】配置错误,该数据项可能已被删除或者修改.",
                call(tpl, "/reportTemplate", "resolvingTemplate", "fileName", up.getString("fileName")).getString("error"));
        assertEquals("报表模板没有找到.", call(tpl, "/reportTemplate", "resolvingTemplate", "fileName", "../../x.docx").getString("error"));
        assertEquals("报表模板没有找到.", call(tpl, "/reportTemplate", "resolvingTemplate").getString("error"));
    }

    // ---------------------------------------------------------------- helpers

    /** Saves a data item as the add dialog does: analyse, preview with the default values, save. */
    private static void saveItem(String code, String type, String sql, String... aggregate) throws Exception {
        // Analysis gives the structure bean and the preview gives the titles; both feed doAddSave.
        JSONObject model = call(sys, "/reportSys", "getAnalysisStructure", "type", type, "qrySql", sql).getJSONObject("paremeterModel");
        // The default masks cover all three users, 980001..980003.
        String vars = vars("980001", "980003");
        JSONObject res = call(sys, "/reportSys", "queryForResult", "strStructureBean", model.toString(), "strStructureVariables", vars)
                .getJSONObject("resultJson");
        List<String> p = new ArrayList<String>(Arrays.asList("code", code, "name", code + " item", "strQueryStructureDefine", model.toString(),
                "strVariableDefine", vars, "strTitleDefine", titles(res.getJSONArray("titles")).toString()));
        // Extra name and value pairs, such as the aggregation flags, are sent as request
        // parameters after the fixed ones.
        p.addAll(Arrays.asList(aggregate));
        JSONObject r = call(sys, "/reportSys", "doAddSave", p.toArray(new String[0]));
        assertEquals("添加成功.", r.getString("result"));
    }

    private static String vars(String lo, String hi) {
        // A JSON array of the two variables. Their sequences 1 and 2 fix the order lo, hi in the
        // reference code.
        return "[{\"name\":\"lo\",\"value\":\"" + lo + "\",\"sequence\":1},{\"name\":\"hi\",\"value\":\"" + hi + "\",\"sequence\":2}]";
    }

    /** Preview titles as the dialog keeps them: the result key becomes the item's identifier key. */
    private static JSONArray titles(JSONArray previewTitles) {
        // Each title keeps its name and sequence, uses the name as default display name, and moves
        // originalIndentifierKey to indentifierKey, spelled as the action reads it.
        JSONArray out = new JSONArray();
        for (int i = 0; i < previewTitles.size(); i++) {
            JSONObject t = previewTitles.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("name", t.getString("name"));
            o.put("sequence", t.getInt("sequence"));
            o.put("defaultDispName", t.getString("name"));
            o.put("indentifierKey", t.getString("originalIndentifierKey"));
            out.add(o);
        }
        return out;
    }

    /**
     * Configures and saves a template as the dialog does: each key's structure from
     * getQueryInfoByStructure; the list shows LVL then UNAME (RNAME hidden) under Chinese names; the
     * chart is a line chart over UNAME.
     */
    private static int saveTemplate(String name, String fileName, JSONArray structures) throws Exception {
        // Three strings built in parallel, one segment per structure in the same order, so the
        // action can pair masks, results and keys by position.
        StringBuilder masks = new StringBuilder(), results = new StringBuilder(), keys = new StringBuilder();
        for (int i = 0; i < structures.size(); i++) {
            JSONObject s = structures.getJSONObject(i);
            // The full structure of a key, fetched with the key and its short structure.
            JSONObject full = call(tpl, "/reportTemplate", "getQueryInfoByStructure", "templateQueryKey", s.getString("templateQueryKey"),
                    "strStructureBean", s.toString()).getJSONObject("jsonStructure");
            if ("J16_LIST".equals(full.getString("code"))) {
                JSONArray shown = new JSONArray();
                // Only LVL and UNAME are kept, in that order by userSequence 1 and 2. RNAME is
                // left out, which hides it in the report.
                for (Object o : full.getJSONArray("titles")) {
                    JSONObject t = (JSONObject) o;
                    if (t.getString("name").equals("LVL")) { t.put("defaultDispName", "级别"); t.put("userSequence", 1); shown.add(t); }
                    if (t.getString("name").equals("UNAME")) { t.put("defaultDispName", "登录名"); t.put("userSequence", 2); shown.add(t); }
                }
                full.put("titles", shown);
            }
            if ("J16_CHART".equals(full.getString("code"))) {
                // The X axis uses the first title's key, UNAME as the chart SQL selects it first.
                // The Y axis refers to NUMBER.
                String x = full.getJSONArray("titles").getJSONObject(0).getString("indentifierKey");
                full.put("chartArguments", JSONObject.fromObject("{\"axisXRef\":\"" + x
                        + "\",\"axisYRef\":\"NUMBER\",\"chartTitle\":\"级别\",\"xName\":\"用户\",\"yName\":\"级别\",\"chartType\":1,\"isChart\":1,\"yTikitUnit\":0}"));
            }
            // A key's masks are joined with ';', and json-lib's join with stripQuotes true drops
            // the quotes around each string.
            masks.append(SEP).append(s.getJSONArray("valueMasks").join(";", true));
            results.append(SEP).append(full.toString());
            keys.append(SEP).append(s.getString("templateQueryKey"));
        }
        JSONObject saved = call(tpl, "/reportTemplate", "doAddSave", "name", name, "scurityPolicy", "0", "fileName", fileName, "isactive", "1",
                "masks", masks.substring(SEP.length()), "resultJson", results.substring(SEP.length()), "queryKeys", keys.substring(SEP.length()));
        assertEquals("添加成功.", saved.getString("result"));
        // The saved template's id comes back in the reply.
        return saved.getInt("templateId");
    }

    /** A .docx with three tables: label + text key, a data-list key, a chart key (null keys left out). */
    private static byte[] template(String text, String list, String chart) throws Exception {
        // Table 0 is one row of two cells: a label and the text key. Each non-null key after it
        // gets a paragraph and a 1x1 table, so table indices shift when the list key is null.
        XWPFDocument d = new XWPFDocument();
        d.createParagraph().createRun().setText("J16 report");
        XWPFTable t = d.createTable(1, 2);
        t.getRow(0).getCell(0).setText("用户数");
        t.getRow(0).getCell(1).setText(text);
        for (String key : new String[] { list, chart }) {
            if (key == null) continue;
            d.createParagraph().createRun().setText(" ");
            d.createTable(1, 1).getRow(0).getCell(0).setText(key);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.write(out);
        return out.toByteArray();
    }

    private static MockHttpServletResponse upload(String[] names, byte[]... contents) throws Exception {
        // A hand-built multipart body. Each file is a part named file<i> with octet-stream type,
        // and the body ends with the closing boundary marked by a trailing "--".
        String boundary = "----j16boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < names.length; i++) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + names[i]
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // contents[i] pairs with names[i], so contents must have at least as many entries as
            // names.
            body.write(contents[i]);
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        MockHttpServletRequest request = request();
        request.setContentType("multipart/form-data; boundary=" + boundary);
        request.setContent(body.toByteArray());
        return dispatch(tpl, "/reportTemplate", request, "uploadTemplate");
    }

    /** A signed-in request whose servlet context has its real path in the test's folder. */
    private static MockHttpServletRequest request() {
        // The signed-in session comes from TestEnv. Its attributes are copied into a session bound
        // to this test's context, so the user stays signed in while real paths resolve under root.
        HttpSession signed = TestEnv.signedIn(0, USER, "j16alice", 90).getSession();
        MockHttpSession session = new MockHttpSession(context);
        for (Enumeration<String> e = signed.getAttributeNames(); e.hasMoreElements();) {
            String n = e.nextElement();
            session.setAttribute(n, signed.getAttribute(n));
        }
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        request.setSession(session);
        request.setMethod("POST");
        return request;
    }

    private static MockHttpServletResponse dispatch(Action action, String path, MockHttpServletRequest request, String oper) throws Exception {
        // The URI follows the application's /TestLab/<path>.do form.
        request.setRequestURI("/TestLab" + path + ".do");
        request.setParameter("oper", oper);
        ActionMapping mapping = new ActionMapping();
        mapping.setPath(path);
        // The mapping's parameter tells the dispatching action that the oper request parameter
        // names the handler method. No form bean is passed.
        mapping.setParameter("oper");
        MockHttpServletResponse response = new MockHttpServletResponse();
        action.execute(mapping, null, request, response);
        return response;
    }

    private static MockHttpServletResponse send(Action action, String path, String oper, String... params) throws Exception {
        MockHttpServletRequest request = request();
        // params alternate name and value, so an odd count throws on the missing value.
        for (int i = 0; i < params.length; i += 2) request.setParameter(params[i], params[i + 1]);
        return dispatch(action, path, request, oper);
    }

    private static JSONObject call(Action action, String path, String oper, String... params) throws Exception {
        // The reply body must be a JSON object, or fromObject throws.
        return JSONObject.fromObject(send(action, path, oper, params).getContentAsString());
    }

    private static JSONObject structure(JSONArray structures, String code) {
        for (int i = 0; i < structures.size(); i++) {
            if (code.equals(structures.getJSONObject(i).getString("code"))) return structures.getJSONObject(i);
        }
        // Returns null when no structure carries the code.
        return null;
    }

    private static String rowText(XWPFTableRow row) {
        // Joins the first two cell texts with '|', e.g. "55|j16alice".
        return row.getCell(0).getText() + "|" + row.getCell(1).getText();
    }

    private static String scalar(String sql) throws Exception {
        // Opens its own JDBC connection per call and closes it in finally. It returns the first
        // column of the first row as a string, or null when there is no row.
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false&characterEncoding=UTF-8", "root", "");
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    private static void cleanRows() throws Exception {
        // Rows are deleted children first: items and format arguments by layout, then layouts,
        // then templates, then item and parameter rows, then the data items themselves.
        String layouts = "SELECT l.ID FROM testcenter.tm_report_layout l JOIN testcenter.tm_report_template t ON l.REPORT_ID=t.ID WHERE t.NAME LIKE 'J16%'";
        TestEnv.exec("DELETE FROM testcenter.tm_report_item WHERE LAYOUT_ID IN (SELECT ID FROM (" + layouts + ") x)");
        TestEnv.exec("DELETE FROM testcenter.tm_report_format_arguments WHERE LAYOUT_ID IN (SELECT ID FROM (" + layouts + ") x)");
        TestEnv.exec("DELETE FROM testcenter.tm_report_layout WHERE REPORT_ID IN (SELECT ID FROM testcenter.tm_report_template WHERE NAME LIKE 'J16%')");
        TestEnv.exec("DELETE FROM testcenter.tm_report_template WHERE NAME LIKE 'J16%'");
        String infos = "SELECT ID FROM testcenter.tm_report_queryinfo WHERE CODE LIKE 'J16%'";
        TestEnv.exec("DELETE FROM testcenter.tm_report_queryinfo_item WHERE QUERYINFO_ID IN (SELECT ID FROM (" + infos + ") x)");
        TestEnv.exec("DELETE FROM testcenter.tm_report_queryinfo_paremeter WHERE QUERYINFO_ID IN (SELECT ID FROM (" + infos + ") x)");
        TestEnv.exec("DELETE FROM testcenter.tm_report_queryinfo WHERE CODE LIKE 'J16%'");
        // The pick-list rows seeded in setUp carry USER as project_id.
        TestEnv.exec("DELETE FROM testcenter.tx_pklistmemo WHERE project_id = ?", USER);
    }

    private static void delete(File f) {
        // listFiles is null for a plain file, so the recursion stops at files and deletes each
        // folder after its contents.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
