/*
 * Exercises the data-port features of the test-center pages through two entry points: DWR calls to
 * TcDataPortDwr through TestEnv.dwr, whose raw reply text is searched for markers, and
 * DataPortAction at /dataPort through TestEnv.dispatch, whose JSON is parsed. setUp creates
 * project 9240 with a fully granted user and project 9241, and signs the same user into both.
 * Several tests make a call on the other session first, to check the next call still works on its
 * own project's schema. Effects are read straight from the testcenter_9240 schema with one(), and
 * clean() runs before and after the class.
 */
package com.ixvavex.testcenter.action;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/** D6/D14: data ports from the test-center pages (TcDataPortDwr through dwr.xml, DataPortAction at /dataPort). Data ports are held in the project schema. */
public class DataPortTest {
    /**
     * The SQL below hard-codes the schema testcenter_9240 and project id 9240, so changing PID
     * means changing those strings too.
     */
    static final int PID = 9240, UID = 924000;
    static MockHttpServletRequest signed, other;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "p9240");
        TestEnv.createUser(UID, "u924000", "pw", 90, PID);
        TestEnv.grantAll(PID, UID);
        TestEnv.createProject(PID + 1, "p9241");
        // another user's session in another project: its calls select that project's schema in the shared DAO
        other = TestEnv.legacySignIn(PID + 1, UID, "u924000", 90);
        // Session for project 9240, which every checked call uses.
        signed = TestEnv.legacySignIn(PID, UID, "u924000", 90);
        // Clears rows left by an earlier run before any test counts them.
        clean();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clean();
        HibernateSessionFactory.closeSession();
        HibernateSessionFactory.rebuildSessionFactory();
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
        TestEnv.dropProject(PID + 1);
    }

    static void clean() throws Exception {
        // Cells, bindings and cases are deleted before the data ports. Ports are also matched by
        // the dp9240 name prefix.
        TestEnv.exec("DELETE FROM testcenter_9240.tc_dp_datas WHERE projectid=?", PID);
        TestEnv.exec("DELETE FROM testcenter_9240.tc_dp_req_relation WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter_9240.allcase WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter_9240.tc_dataport WHERE project_id=? OR name LIKE 'dp9240%'", PID);
    }

    /**
     * Opens a connection per call and returns the first column of the first row, or null when
     * there is no row.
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

    static String page(String method, String dpId) throws Exception {
        // Runs a DataPortAction method for one data port on the signed session and returns the raw
        // reply.
        return TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=" + method, signed, "dpId", dpId).getContentAsString();
    }

    /** Create a data port, give it two columns of two rows, load its columns and values, rename it, list it, drop a column and delete it (each call on the caller's project, whatever another project listed before). */
    @Test
    public void dataPortCreatedFilledLoadedEditedAndDeleted() throws Exception {
        // addDataPort takes a name and a remark. Its reply script contains ".dpId=<id>", from
        // which the new id is taken.
        Matcher m = Pattern.compile("\\.dpId=(\\d+)").matcher(TestEnv.dwr(signed, "TcDataPortDwr", "addDataPort", "array:[string:dp9240a,string:cards]"));
        assertTrue(m.find());
        String dpId = m.group(1);
        assertEquals("cards", one("SELECT remark FROM testcenter_9240.tc_dataport WHERE project_id=9240 AND pk_id=" + dpId));

        // DWR encoding: an outer array of two references, each defined below as one row of two
        // strings.
        String rows = "array:[reference:c0-e1,reference:c0-e2]\nc0-e1=array:[string:6222,string:Ann]\nc0-e2=array:[string:6223,string:Bob]";
        // Arguments are the port id, 0, and the URL-encoded comma list of headers, so the two
        // columns are cardNo and owner.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "addColumnsValue", rows, "array:[string:" + dpId + ",string:0,string:cardNo%2Cowner]").contains("\"success\""));
        // row_flag+0 sorts the flag as a number, and DESC yields the last row's owner.
        assertEquals("Bob", one("SELECT datas FROM testcenter_9240.tc_dp_datas WHERE projectid=9240 AND fk_dp_id=" + dpId + " AND headername='owner' ORDER BY row_flag+0 DESC"));

        String cols = page("loadDataPortValue", dpId);
        assertTrue(cols, cols.contains("{\"header\":\"cardNo\"}") && cols.contains("{\"header\":\"owner\"}"));
        JSONObject data = JSONObject.fromObject(page("loadDataByDp", dpId));
        // Two columns times two rows gives four cells, one list entry per cell.
        assertEquals(4, data.getJSONArray("dataList").size());
        assertTrue(data.toString(), data.toString().contains("\"datas\":\"6223\""));

        // The other project's listing runs first, so the update below must switch back to the 9240
        // schema.
        TestEnv.dwr(other, "TcDataPortDwr", "loadDataPort", "");
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "updateDataPort", "array:[string:dp9240b,string:cards2,string:" + dpId + "]").contains("\"success\""));
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "loadDataPort", "").contains("\"dp9240b\""));
        TestEnv.dwr(other, "TcDataPortDwr", "loadDataPort", "");
        // Arguments are the column name, an empty value and the port id. Removing the owner column
        // drops its two cells, leaving 2.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "delDataByCondition", "array:[string:owner,string:,string:" + dpId + "]").contains("\"success\""));
        assertEquals("2", one("SELECT count(*) FROM testcenter_9240.tc_dp_datas WHERE projectid=9240"));

        // Deleting the port removes its cells too, and loading its columns afterwards gives an
        // empty valueList.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "isDeleteDataPort", dpId).contains("\"success\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9240.tc_dp_datas WHERE projectid=9240"));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9240.tc_dataport WHERE project_id=9240"));
        assertEquals("{\"valueList\":[]}", page("loadDataPortValue", dpId));
    }

    /** The page's Excel import: the sheet's headers and rows come back for the grid (session dpBean), and the upload is removed. */
    @Test
    public void excelSheetIsImportedForTheGrid() throws Exception {
        File root = Files.createTempDirectory("dp9240").toFile();
        // atWebRoot gives a request on the signed session whose web root is the temp folder, so
        // tempFiles is created under it.
        MockHttpServletRequest r = TestEnv.atWebRoot(root, signed);
        // setInfoBeforeImport runs first on the same request r, so the import and the grid load
        // that follow share its session.
        TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=setInfoBeforeImport", r);
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        String[][] cells = { { "cardNo", "owner" }, { "6222", "Ann" } };
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                (j == 0 ? sheet.createRow(i) : sheet.getRow(i)).createCell(j).setCellValue(cells[i][j]);
            }
        }
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        wb.write(xls);
        FlexCall.multipart(r, "cards.xls", xls.toByteArray());
        assertEquals("{\"success\":true}", TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=importDataPortFile", r).getContentAsString());
        // loadColumnsValue reads the imported sheet from the session. The second header, owner,
        // lands under column_1.
        JSONObject grid = JSONObject.fromObject(TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=loadColumnsValue", r).getContentAsString());
        assertEquals("cardNo,owner", grid.getString("headerName"));
        assertEquals("Ann", grid.getJSONArray("dataList").getJSONObject(0).getString("column_1"));
        // After the import, the uploaded file has been removed from tempFiles.
        assertEquals(0, new File(root, "tempFiles").list().length);
        new File(root, "tempFiles").delete();
        root.delete();
    }

    /** An outside database connection (the program's own MariaDB, as its settings name it): saved, listed, tested, used for SQL, renamed and deleted. */
    @Test
    public void dbConnectionSavedListedTestedUsedAndDeleted() throws Exception {
        TestEnv.exec("DELETE FROM testcenter_9240.tc_db_config");
        // The URL comes from hibernate.cfg.xml, so the saved connection reaches the application's
        // own database.
        String url = new org.hibernate.cfg.Configuration().configure("/hibernate.cfg.xml").getProperty("connection.url");
        // Arguments are user, password, URL-encoded URL, driver class and connection name. A
        // trailing flag is added per call.
        String conn = "string:root,string:,string:" + java.net.URLEncoder.encode(url, "UTF-8") + ",string:com.mysql.jdbc.Driver,string:db9240";
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "configDBConn", "array:[" + conn + ",string:1]").contains("\"success\""));
        JSONObject db = JSONObject.fromObject(TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=loadDBConnInfo", signed).getContentAsString())
                .getJSONArray("dbList").getJSONObject(0);
        assertEquals("db9240", db.getString("conn_name"));
        assertEquals(url, db.getString("url"));
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "configDBConn", "array:[" + conn + ",string:0]").contains("\"testSuccess\""));

        String id = db.getString("connId");
        // SQL run through the saved connection creates a one-row table in the project schema,
        // which the next call reads back.
        assertEquals("{\"info\":\"success\"}", TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=createDataIntoDB", signed, "dbConn", id,
                "sql", "CREATE TABLE testcenter_9240.cards AS SELECT '6222' card_no, 'Ann' owner").getContentAsString());
        // headers names the selected columns, and dataList returns the rows as arrays of values.
        JSONObject pulled = JSONObject.fromObject(TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=getDataFromDataBase", signed, "dbConn", id,
                "sql", "SELECT card_no, owner FROM testcenter_9240.cards", "headers", "cardNo,owner").getContentAsString());
        assertEquals("success", pulled.getString("info"));
        assertEquals("[[\"6222\",\"Ann\"]]", pulled.getJSONArray("dataList").toString());

        // The same arguments with a new name, plus the connection id, rename the saved connection.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "updateDBConnInfo", "array:[" + conn.replace("db9240", "db9240b") + ",string:" + id + "]").contains("\"success\""));
        assertEquals("db9240b", one("SELECT conn_name FROM testcenter_9240.tc_db_config WHERE pk_id=" + id));
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "deleteDBConnInfo", id).contains("\"success\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9240.tc_db_config"));
    }

    /** Data-port columns bound to a case's parameters from the data-port page (DWR) and the case page (/dataPort), listed, rebound and unbound. */
    @Test
    public void columnsBoundToCaseParameters() throws Exception {
        // A case whose table_name case9240 is what the bindings refer to.
        TestEnv.exec("INSERT INTO testcenter_9240.allcase (pk_id, project_id, name, table_name) VALUES (1, 9240, 'login', 'case9240')");
        String caseId = one("SELECT pk_id FROM testcenter_9240.allcase WHERE project_id=9240 AND table_name='case9240'");
        // Binds parameters inCard and inOwner to column cardNo of data port 77, so two relation
        // rows are expected.
        String bind = "string:0,string:case9240,string:cardNo,string:req,string:scene,string:inCard%2CinOwner,string:1,string:d,string:77";
        // A successful binding reply contains the marker '0',"");.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "paramsBindingCols", "array:[" + bind + "]").contains("'0',\"\");"));
        assertEquals("2", one("SELECT count(*) FROM testcenter_9240.tc_dp_req_relation WHERE project_id=9240 AND fk_dp_id=77 AND cols_name='cardNo' AND fk_id=" + caseId));
        String bid = one("SELECT pk_id FROM testcenter_9240.tc_dp_req_relation WHERE project_id=9240 AND para_name='inCard'");
        // The rebind moves one parameter, inCard, to column owner and names the row to change by
        // bid.
        String rebind = bind.replace("cardNo", "owner").replace("inCard%2CinOwner", "inCard");
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "updateParamsBindingCols", "array:[" + rebind + ",string:" + bid + "]").contains("\"success\""));
        assertEquals("owner", one("SELECT cols_name FROM testcenter_9240.tc_dp_req_relation WHERE pk_id=" + bid));

        // Binding from the case page adds a third relation row, outCard on cardNo, which the
        // listing below counts.
        assertEquals("{\"info\":\"success\"}", TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=caseBingdingDP", signed, "reqId", "0", "reqName", "req",
                "fk_case_id", "case9240", "case_name", "login", "headname", "cardNo", "checksrule", "1", "desc", "d", "dataportId", "77", "paramName", "outCard").getContentAsString());
        String list = TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=loadBindingData", signed, "dpId", "77").getContentAsString();
        assertEquals(3, JSONObject.fromObject(list).getJSONArray("paramsColsList").size());
        assertTrue(list, list.contains("\"scene_name\":\"login\",\"para_name\":\"outCard\",\"cols_name\":\"cardNo\""));

        // Removes the outCard binding. Deleting inCard's row afterwards, after a call on the other
        // project, leaves only inOwner.
        assertEquals("{\"info\":\"success\"}", TestEnv.dispatch(new DataPortAction(), "/dataPort", "method=removeDataport", signed, "fk_case_id", "case9240",
                "dataportId", "77", "paramName", "outCard").getContentAsString());
        TestEnv.dwr(other, "TcDataPortDwr", "loadDataPort", "");
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "deleteParamsBindingCols", bid).contains("\"success\""));
        assertEquals("inOwner", one("SELECT group_concat(para_name) FROM testcenter_9240.tc_dp_req_relation WHERE project_id=9240"));
    }

    /** A connection name already taken in the project is refused (one row stays); a binding to a case the project lacks fails and writes nothing. */
    @Test
    public void takenConnectionNameAndUnknownCaseAreRefused() throws Exception {
        // The same connection arguments are sent twice, with a URL-encoded URL and flag 1 to save.
        String conn = "array:[string:root,string:,string:jdbc%3Amysql%3A%2F%2Fdb%2Fx,string:com.mysql.jdbc.Driver,string:db9240c,string:1]";
        TestEnv.dwr(signed, "TcDataPortDwr", "configDBConn", conn);
        // A second save under the same name replies isExist and writes no row.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "configDBConn", conn).contains("\"isExist\""));
        assertEquals("1", one("SELECT count(*) FROM testcenter_9240.tc_db_config WHERE conn_name='db9240c'"));

        String bind = "string:0,string:nocase,string:cardNo,string:req,string:scene,string:inCard,string:1,string:d,string:78";
        // The case table nocase does not exist in the project, so the binding fails and no row is
        // written for port 78.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "paramsBindingCols", "array:[" + bind + "]").contains("\"failure\""));
        assertEquals("0", one("SELECT count(*) FROM testcenter_9240.tc_dp_req_relation WHERE project_id=9240 AND fk_dp_id=78"));
    }

    /** A data port name already taken is refused and no second row is written. */
    @Test
    public void takenNameIsRefused() throws Exception {
        TestEnv.dwr(signed, "TcDataPortDwr", "addDataPort", "array:[string:dp9240c,string:]");
        // Reusing the name dp9240c replies isExist, so exactly one port with that name remains.
        assertTrue(TestEnv.dwr(signed, "TcDataPortDwr", "addDataPort", "array:[string:dp9240c,string:again]").contains("\"isExist\""));
        assertEquals("1", one("SELECT count(*) FROM testcenter_9240.tc_dataport WHERE name='dp9240c'"));
    }
}
