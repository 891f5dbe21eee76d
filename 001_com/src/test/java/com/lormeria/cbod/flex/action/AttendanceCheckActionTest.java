/*
 * Tests the attendance flex actions for two users: sign-in, sign-out, make-up entries, the month
 * grid, the daily check, an on/off switch and an Excel month sheet. setUp and tearDown delete both
 * users' attendance rows, so a run starts and ends with none. The tests share U1's rows but use
 * different dates: March 2001 for the grid, today for the daily check and April 2001 for the
 * switch, so they do not collide. The month-grid test temporarily changes the JVM default locale
 * and restores it in finally.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B5 attendance: /attendanceCheck.do oper=Signin|Signout|isSign|buQianOperation|LoadDate|outAttendance|endbState. */
public class AttendanceCheckActionTest {
    /**
     * U1 makes every call; U2 appears only in the make-up entry and the daily check. Both users
     * are created without a project.
     */
    private static final int PID = 9204, U1 = 920040, U2 = 920041;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.exec("DELETE FROM testcenter.attendance WHERE uid IN (?,?)", U1, U2);
        TestEnv.createUser(U1, "b5one", "pw", 1, null);
        TestEnv.createUser(U2, "b5two", "pw", 1, null);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.attendance WHERE uid IN (?,?)", U1, U2);
        TestEnv.dropUser(U1);
        TestEnv.dropUser(U2);
    }

    private static MockHttpServletResponse send(MockHttpServletRequest req, String oper, String... params) throws Exception {
        return TestEnv.dispatch(new AttendanceCheckAction(), "/attendanceCheck", "oper=" + oper, req, params);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(send(TestEnv.signedIn(PID, U1, "b5one", 1), oper, params).getContentAsString());
    }

    @Test
    public void signInOutMakeUpAndMonthView() throws Exception {
        // Signs in at 08:10:00 on 2001-03-05, with the parameter names the action expects.
        assertTrue(call("Signin", "qindaoshi", "08:10:00", "yue", "2001-3-05").getBoolean("ret"));
        // isSign is true on the day of the sign-in, false on another day, and false again once the
        // same day has a sign-out.
        assertTrue(call("isSign", "data", "2001-3-05").getBoolean("bool"));
        assertFalse(call("isSign", "data", "2001-3-06").getBoolean("bool"));
        assertTrue(call("Signout", "signoutdata", "17:45:30", "yue", "2001-3-05").getBoolean("ret"));
        assertFalse(call("isSign", "data", "2001-3-05").getBoolean("bool"));
        // One make-up call covers both users, their ids joined by ";", with type 3 on 2001-03-06
        // from 09:00:00 to 20:30:00.
        assertTrue(call("buQianOperation", "user", U1 + ";" + U2, "type", "3", "date", "2001-3-06",
                "signin", "09:00:00", "signout", "20:30:00").getBoolean("bool"));

        // Locale.setDefault affects the whole JVM, so the server's locale is saved here and put
        // back in finally.
        java.util.Locale server = java.util.Locale.getDefault();
        JSONObject r;
        try {
            // the weekday row holds the Chinese day name's last character whatever the server's default locale
            java.util.Locale.setDefault(java.util.Locale.US);
            // 2001-03-01 was a Thursday, and the first weekday entry must be the same under the US
            // locale as under CHINA.
            assertEquals("四", call("LoadDate", "nian", "2001", "month", "3").getJSONArray("wek").getString(0));
            java.util.Locale.setDefault(java.util.Locale.CHINA);
            r = call("LoadDate", "nian", "2001", "month", "3");
        } finally {
            java.util.Locale.setDefault(server);
        }
        // March has 31 entries, from Thursday the 1st to Saturday the 31st.
        assertEquals(31, r.getJSONArray("wek").size());
        assertEquals("四", r.getJSONArray("wek").getString(0));
        assertEquals("六", r.getJSONArray("wek").getString(30));
        JSONArray rows = r.getJSONArray("date");
        // One row for each user with entries in March; U1's row comes first.
        assertEquals(2, rows.size());
        JSONObject one = rows.getJSONObject(0);
        assertEquals("b5one", one.getString("uid"));
        // Day keys are two-digit: U1 is marked Y on the 5th (sign-in and sign-out) and A on the
        // 6th (make-up).
        assertEquals("Y", one.getString("05"));
        assertEquals("A", one.getString("06"));
        assertEquals(2.5, one.getDouble("level"), 0.001);
        assertEquals(4.0, r.getDouble("total"), 0.001);

        // February 2001 has no entries, so its grid has no rows.
        assertEquals(0, call("LoadDate", "nian", "2001", "month", "2").getJSONArray("date").size());
    }

    @Test
    public void attendanceCheckAnswersWhetherTheUserSignedInToday() throws Exception {
        // Today's date in the yyyy-MM-dd form, so that checkAttendance finds the sign-in for the
        // current day.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(call("Signin", "qindaoshi", "08:30:00", "yue", today).getBoolean("ret"));
        JSONObject r = JSONObject.fromObject(TestEnv.dispatch(new AttendanceAction(), "/attendance", "oper=checkAttendance",
                TestEnv.signedIn(PID, U1, "b5one", 1)).getContentAsString());
        assertTrue(r.getBoolean("flag"));
        assertTrue(r.getBoolean("checked"));
        r = JSONObject.fromObject(TestEnv.dispatch(new AttendanceAction(), "/attendance", "oper=checkAttendance",
                TestEnv.signedIn(PID, U2, "b5two", 1)).getContentAsString());
        // U2 never signed in on today's date, so checked is false.
        assertFalse(r.getBoolean("checked"));
    }

    @Test
    public void switchIsSavedAndReadByIsSign() throws Exception {
        // Setting state 1 answers end true, and isSign then reports end true for any date; setting
        // state 0 makes isSign report end false.
        JSONObject r = call("endbState", "state", "1");
        assertTrue(r.getBoolean("end"));
        assertTrue(call("isSign", "data", "2001-4-01").getBoolean("end"));
        assertTrue(call("endbState", "state", "0").getBoolean("end"));
        assertFalse(call("isSign", "data", "2001-4-01").getBoolean("end"));
    }

    @Test
    public void monthSheetIsDownloadedAsExcel() throws Exception {
        // A scratch web root, so the export has a real path to write to.
        File root = Files.createTempDirectory("b5web").toFile();
        MockHttpServletRequest req = TestEnv.atWebRoot(root, TestEnv.signedIn(PID, U1, "b5one", 1));
        // head lists the column titles, and each object in detail is one row keyed by column
        // index.
        MockHttpServletResponse res = send(req, "outAttendance", "month", "2", "year", "2001",
                "head", "[{\"head\":\"序号\"},{\"head\":\"姓名\"},{\"head\":\"1\"}]",
                "detail", "[{\"0\":\"1\",\"1\":\"b5one\",\"2\":\"Y\"}]",
                "headdata", "2001年2月考勤", "spa", "说明", "heji", "1.0");
        assertEquals("application/x-msdownload", res.getContentType());
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(res.getContentAsByteArray())).getSheetAt(0);
        // The title sits in row 0 at column 13.
        assertEquals("2001年2月考勤", sheet.getRow(0).getCell(13).getStringCellValue());
        // Row 1 holds two leading cells and then the 28 days of February 2001; getLastCellNum is
        // the last index plus one, which gives 30.
        assertEquals(30, sheet.getRow(1).getLastCellNum());
        assertEquals("四", sheet.getRow(1).getCell(2).getStringCellValue()); // 2001-02-01
        assertEquals("姓名", sheet.getRow(2).getCell(1).getStringCellValue());
        // Row 3 holds the detail row, and row 4 holds the total passed as heji, in column 2.
        assertEquals("b5one", sheet.getRow(3).getCell(1).getStringCellValue());
        assertEquals("1.0", sheet.getRow(4).getCell(2).getStringCellValue());
    }
}
