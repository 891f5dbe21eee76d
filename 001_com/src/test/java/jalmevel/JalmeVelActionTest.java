/*
 * Seeds project 9102's schema with two attributes, one case, one plan cycle, one running case
 * record and one logged case record. It then calls JalmeVelAction twice through FlexCall with a
 * signed-in session. The AtriList from loadCustom_field is sent back unchanged as the str
 * parameter of createXls, so the export depends on what the first call returned. The reply body is
 * read as an HSSF workbook and checked cell by cell on the 执行中用例 and 结束用例 sheets.
 */
package jalmevel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.flex.FlexCall;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** A10 export of case-run results: /jalmeVel.do oper=loadCustom_field, then createXls with the fields it listed. */
public class JalmeVelActionTest {
    private static final int PID = 9102, UID = 910002;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "job9-xls");
        TestEnv.createUser(UID, "job9x", "pw", 1, PID);
        String db = "testcenter_" + PID;
        // Only attribute 1 (module type 4) is expected in the field list; attribute 2 (module type
        // 1) is also bound to the project but must not appear.
        TestEnv.exec("INSERT INTO " + db + ".attribute (id, ab_name, module_type) VALUES (1, '优先级', 4), (2, '不导出', 1)");
        TestEnv.exec("INSERT INTO " + db + ".attributeproject (projectid, fk_attribute_id, column_seq) VALUES (?, 1, 3), (?, 2, 4)", PID, PID);
        // attribute_3 holds 高, the value expected under the 优先级 header, which matches that
        // attribute's column_seq 3.
        TestEnv.exec("INSERT INTO " + db + ".allcase (pk_id, project_id, name, attribute_3) VALUES (1, ?, '登录用例', '高')", PID);
        TestEnv.exec("INSERT INTO " + db + ".plan_cycle (pk_id, name) VALUES (1, '第一轮')");
        TestEnv.exec("INSERT INTO " + db + ".plan_cycle_set (pk_id, project_id, cycle_id) VALUES (1, ?, 1)", PID);
        TestEnv.exec("INSERT INTO " + db + ".mcm_run_baseinfo (run_id, cycle_set_id) VALUES ('r1', 1)");
        // case_state 2 of the run record is expected to export as 成功; log_state 3 of the log
        // record is expected as 失败 on the finished sheet.
        TestEnv.exec("INSERT INTO " + db + ".mcm_case_baseinfo (case_id, case_state, group_run_id, case_source_id) VALUES ('c1', 2, 'r1', 1)");
        TestEnv.exec("INSERT INTO " + db + ".mcm_run_log_baseinfo (run_log_id, cycle_set_id) VALUES (1, 1)");
        TestEnv.exec("INSERT INTO " + db + ".mcm_case_log_baseinfo (log_run_baseinfo_id, log_state, log_source_id) VALUES (1, 3, 1)");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The thread-bound Hibernate session is closed before the user and the schema are removed.
        com.hibernate.sessionfactory.HibernateSessionFactory.closeSession();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    @Test
    public void exportRunResultsWithTheListedFields() throws Exception {
        JalmeVelAction action = new JalmeVelAction();
        MockHttpServletResponse r = FlexCall.run(action, "/jalmeVel",
                FlexCall.request(TestEnv.signedIn(PID, UID, "job9x", 1), "loadCustom_field", "id", String.valueOf(PID)));
        JSONArray fields = FlexCall.json(r).getJSONArray("AtriList");
        assertEquals(1, fields.size());
        assertEquals("优先级", fields.getJSONObject(0).getString("Aname"));

        r = FlexCall.run(action, "/jalmeVel", FlexCall.request(TestEnv.signedIn(PID, UID, "job9x", 1), "createXls",
                "projectId", String.valueOf(PID), "str", fields.toString()));
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(r.getContentAsByteArray()));
        HSSFSheet running = wb.getSheet("执行中用例");
        assertEquals("优先级", running.getRow(0).getCell(0).getStringCellValue());
        assertEquals("高", running.getRow(1).getCell(0).getStringCellValue());
        assertEquals("登录用例", running.getRow(1).getCell(1).getStringCellValue());
        assertEquals("第一轮", running.getRow(1).getCell(2).getStringCellValue());
        assertEquals("成功", running.getRow(1).getCell(3).getStringCellValue());
        assertEquals("失败", wb.getSheet("结束用例").getRow(1).getCell(3).getStringCellValue());
        // The temporary .xls under file/runCase must no longer exist once the response has been
        // written.
        assertFalse("the file is deleted once sent", new File(FlexCall.WEBROOT, "file/runCase/用例运行结果.xls").exists());
    }
}
