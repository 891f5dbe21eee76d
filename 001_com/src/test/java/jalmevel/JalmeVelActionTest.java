/*
 * Drives the case-run spreadsheet export end to end through the program's own Struts actions, with
 * no rows inserted by hand. setUp builds one project with two case attributes, two cases in a set,
 * and a plan whose two cycles each run that set by hand. It then records one result per run and
 * ends only the first run. The tests share the static session `s` and this data, and never change
 * it. `exportRunResultsWithTheListedFields` needs the field list that `loadCustom_field` returns,
 * because `createXls` takes it back as its `str` parameter.
 */
package jalmevel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.struts.action.Action;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.flex.FlexCall;
import com.lormeria.cbod.flex.action.AttributeAction;
import com.lormeria.cbod.flex.action.TcCaseAction;
import com.lormeria.cbod.flex.action.TcPlanAction;
import com.lormeria.cbod.flex.action.TcSetAction;
import com.lormeria.cbod.flex.action.TcSetRunAction;
import com.lormeria.cbod.flex.mc.action.RunListAction;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/**
 * A10 export of case-run results: /jalmeVel.do oper=loadProject, loadCustom_field, then createXls with the fields it listed,
 * over runs made by the program (case attributes, cases, a set in two cycles, /tcSetRun.do setHandRun, /mcRunList.do saveCaseState, runEnd).
 */
public class JalmeVelActionTest {
    /**
     * Fixed ids, so setUp's `createProject` and `createUser` can clear and rebuild the same
     * project and user on every run.
     */
    private static final int PID = 9102, UID = 910002;
    /**
     * Signed-in request whose session every `call` reuses, so each action sees this user in
     * project PID.
     */
    private static MockHttpServletRequest s;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "job9-xls");
        TestEnv.createUser(UID, "job9x", "pw", 1, PID);
        // Access level 1 is passed to the session here and to the project membership above.
        s = TestEnv.signedIn(PID, UID, "job9x", 1);
        String p = String.valueOf(PID);
        // The moduleType 4 attribute is the only one `loadCustom_field` lists, and it becomes the
        // first column of both sheets.
        String prio = call(new AttributeAction(), "/attribute", "addAttribute", "projectId", p, "abName", "优先级", "abDesc", "", "moduleType", "4",
                "showType", "1", "defaultValue", "", "id", "0", "visibleType", "1").getString("id");
        // A moduleType 1 attribute that is also added to the project; the assertion of exactly one
        // listed field shows it is left out.
        String other = call(new AttributeAction(), "/attribute", "addAttribute", "projectId", p, "abName", "不导出", "abDesc", "", "moduleType", "1",
                "showType", "1", "defaultValue", "", "id", "0", "visibleType", "1").getString("id");
        // Both attributes are attached to project PID in one call, as JSON arrays of ids with
        // their module types.
        call(new AttributeAction(), "/attribute", "addAttributeToProj", "attributeIds", "[{\"id\":" + other + ",\"moduleType\":1},{\"id\":" + prio
                + ",\"moduleType\":4}]", "projIds", "[{\"id\":" + PID + "}]");

        // The returned group's `id` and `tier` are passed as parent to each case below.
        JSONObject group = call(new TcCaseAction(), "/tcCase", "addCaseGroup", "name", "登录", "desc", "", "group", "", "oldName", "", "parentId", "0",
                "parentTier", "", "pkId", "0");
        String[] names = {"登录用例", "退出用例"}, prios = {"高", "低"};
        // Builds the comma-joined case list, which reads
        // "{\"type\":1,\"id\":A},{\"type\":1,\"id\":B}" after two turns and is wrapped in brackets
        // for `addDependCase`.
        String clazz = "";
        for (int i = 0; i < 2; i++) {
            JSONObject c = call(new TcCaseAction(), "/tcCase", "addCase", "parentId", group.getString("id"), "group", "登录", "name", names[i], "version", "1",
                    "remark", "", "pkId", "0", "oldName", "", "parentTier", group.getString("tier"));
            // Gives the first case the value 高 and the second 低 for the moduleType 4 attribute, as
            // the export rows later show.
            call(new TcCaseAction(), "/tcCase", "saveCaseAttributeInfo", "caseName", names[i], "caseId", c.getString("id"), "parentId", group.getString("id"),
                    "desc", "", "version", "1", "detail", "[{\"id\":" + prio + ",\"value\":\"" + prios[i] + "\"}]");
            clazz += (i == 0 ? "" : ",") + "{\"type\":1,\"id\":" + c.getString("id") + "}";
        }
        JSONObject setGroup = call(new TcSetAction(), "/tcSet", "addCaseGroup", "group", "冒烟", "groupDesc", "", "id", "0", "oldName", "", "parentId", "0");
        // The set's `tableName` is the key that `addDependCase`, `addSetToCycle` and `setHandRun`
        // use to name it.
        String set = call(new TcSetAction(), "/tcSet", "addCase", "group", "冒烟", "name", "登录集", "setDesc", "", "id", "0", "oldName", "", "parentId",
                setGroup.getString("id")).getString("tableName");
        call(new TcSetAction(), "/tcSet", "addDependCase", "clazz", "", "name", "", "clazzType", "0", "clazzSetName", "", "caseClazz", "[" + clazz + "]",
                "desc", "", "oldCaseName", "", "dependCase", "", "tableName", set);

        String planId = call(new TcPlanAction(), "/tcPlan", "addPlan", "planName", "V1", "startDate", "2026-01-01", "endDate", "2026-02-01", "desc", "",
                "tier", "", "planType", "1", "mp", "", "cr", "", "hj", "").getString("pkId");
        for (String cycle : new String[] {"第一轮", "第二轮"}) {
            String cycleId = call(new TcPlanAction(), "/tcPlan", "addPlanCycle", "planId", planId, "name", cycle, "startDate", "2026-01-02", "endDate",
                    "2026-01-10", "desc", "", "cycleType", "1", "cycleId", "0").getString("pkId");
            // The first entry of `returnInfo` is the cycle's set entry, which `setHandRun` takes
            // as `cycleId`.
            String cycleSetId = call(new TcPlanAction(), "/tcPlan", "addSetToCycle", "cycleId", cycleId, "detail", "[{\"name\":\"登录集\",\"id\":\"" + set
                    + "\"}]").getJSONArray("returnInfo").getString(0);
            // Each cycle gets its own run, named after the cycle, so the two runs can be told
            // apart by `runname` below.
            JSONObject sent = call(new TcSetRunAction(), "/tcSetRun", "setHandRun", "tableName", set, "runName", cycle + "执行", "name", "登录集", "cycleId",
                    cycleSetId, "runType", "1", "desc", "", "isUpCaseRunState", "false");
            assertTrue(sent.toString(), sent.getBoolean("flag"));
        }
        // first cycle: 登录用例 passes, 退出用例 is left, the run is ended; second cycle: 登录用例 fails, the run goes on
        JSONArray runs = call(new RunListAction(), "/mcRunList", "findAllRunList", "runName", "", "setName", "", "runDate", "", "runState", "",
                "pageIndex", "1", "pageCount", "10", "type", "0").getJSONArray("runList");
        // Loops over the runs from `findAllRunList`; `first` is true only for the run named after
        // the first cycle.
        for (int r = 0; r < runs.size(); r++) {
            String runId = runs.getJSONObject(r).getString("runId");
            boolean first = runs.getJSONObject(r).getString("runname").equals("第一轮执行");
            JSONArray cases = call(new RunListAction(), "/mcRunList", "findCaseByRunId", "runId", runId, "executor", "", "caseName", "", "runState", "",
                    "startDate", "", "endDate", "").getJSONArray("caseList");
            // Picks the 登录用例 entry by looking only at the first entry's name, which works because
            // each run holds exactly the two cases.
            String caseId = cases.getJSONObject(cases.getJSONObject(0).getString("caseName").equals("登录用例") ? 0 : 1).getString("caseId");
            // State "2" in the first run and "3" in the second are shown in the export as 成功 and
            // 失败; 退出用例 gets no state and stays 未执行.
            assertTrue(call(new RunListAction(), "/mcRunList", "saveCaseState", "caseId", caseId, "caseState", first ? "2" : "3", "stepArr", "[]",
                    "desc", "", "errordesc", "", "flag", "exe").getBoolean("flag"));
            if (first) {
                // Ending only the first run puts its cases on the 结束用例 sheet, while the second
                // run's cases stay on 执行中用例.
                assertTrue(call(new RunListAction(), "/mcRunList", "runEnd", "runId", runId).getBoolean("flag"));
            }
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Closes the thread-bound Hibernate session before the schema is dropped.
        com.hibernate.sessionfactory.HibernateSessionFactory.closeSession();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    private static JSONObject call(Action action, String path, String oper, String... params) throws Exception {
        // Builds a request on the shared session with `oper` and name/value pairs, runs the action
        // at `path`, and parses the response body as JSON.
        return FlexCall.json(FlexCall.run(action, path, FlexCall.request(s, oper, params)));
    }

    /** Rows of a sheet by case name (column 1), each as its cells' text. */
    private static Map<String, String> rows(HSSFSheet sheet) {
        // The header row is keyed too, under 用例名, so a sheet with two cases yields three entries.
        // A repeated case name would overwrite the earlier row.
        Map<String, String> m = new HashMap<String, String>();
        for (Row row : sheet) {
            StringBuilder b = new StringBuilder();
            for (Cell c : row) {
                b.append(c.getStringCellValue()).append('|');
            }
            // Column 1 holds the case name; the other cells come joined in order with a trailing
            // '|'.
            m.put(row.getCell(1).getStringCellValue(), b.toString());
        }
        return m;
    }

    @Test
    public void projectsAreListedForTheSignedInUser() throws Exception {
        JSONObject j = call(new JalmeVelAction(), "/jalmeVel", "loadProject");
        // Every JSON call reports success in `flag`; the JSON text goes into the failure message.
        assertTrue(j.toString(), j.getBoolean("flag"));
        assertTrue(j.toString(), j.getJSONArray("jsonArr").toString().contains("{\"id\":" + PID + ",\"label\":\"job9-xls\""));
    }

    @Test
    public void exportRunResultsWithTheListedFields() throws Exception {
        JalmeVelAction action = new JalmeVelAction();
        // `AtriList` is the field list the page would show, keyed by `Aname`.
        JSONArray fields = call(action, "/jalmeVel", "loadCustom_field", "id", String.valueOf(PID)).getJSONArray("AtriList");
        assertEquals(1, fields.size());
        assertEquals("优先级", fields.getJSONObject(0).getString("Aname"));

        // The listed fields go back unchanged as `str`, so the export columns are those fields
        // followed by the fixed ones in the header assertion.
        MockHttpServletResponse r = FlexCall.run(action, "/jalmeVel", FlexCall.request(s, "createXls", "projectId", String.valueOf(PID), "str",
                fields.toString()));
        // The response body is the .xls file itself, read back here with POI.
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(r.getContentAsByteArray()));
        Map<String, String> running = rows(wb.getSheet("执行中用例")), ended = rows(wb.getSheet("结束用例"));
        assertEquals("优先级|用例名|轮次名|执行结果|执行时间|", running.get("用例名"));
        assertEquals(3, running.size());
        // The time cell is checked only for a year starting with 2 followed by a dash, since it
        // holds the time the state was saved.
        assertTrue(running.get("登录用例"), running.get("登录用例").matches("高\\|登录用例\\|第二轮\\|失败\\|2\\d{3}-.+\\|"));
        // An unexecuted case has an empty time cell, so its row text ends in "||".
        assertEquals("低|退出用例|第二轮|未执行||", running.get("退出用例"));
        assertEquals(3, ended.size());
        assertTrue(ended.get("登录用例"), ended.get("登录用例").matches("高\\|登录用例\\|第一轮\\|成功\\|2\\d{3}-.+\\|"));
        assertEquals("低|退出用例|第一轮|未执行||", ended.get("退出用例"));
        // After the workbook is written to the response, the temporary copy under the web root
        // must not remain.
        assertFalse("the file is deleted once sent", new File(FlexCall.WEBROOT, "file/runCase/用例运行结果.xls").exists());
    }
}
