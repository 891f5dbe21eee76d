/*
 * Records attendance rows (a sign-in time, a sign-out time and a day per user id) and turns a
 * range of them into a per-user grid of daily work grades. addQianDao, buQianYiQiDao and
 * Signoutdao write one batched statement per selected user. LoadDate reads finished rows and works
 * out the hours worked, rounded down to half hours. FengZhuang then merges rows for the same day,
 * grades each day and builds the JSON result, calling exqueUser once per user. getWeekq supplies
 * the weekday characters for the days of a month, and endbStateSetDao switches the attendance flag
 * both in the database and in TcWorkConfig.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.allarel.dao.DBCPDAO;
import com.allarel.entity.Entity;
import com.lormeria.cbod.flex.dao.inter.AttendanceCheckDao;
import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

import com.lormeria.cbod.flex.variable.TcWorkConfig;

/**
 * 此类包含签到,签退需要的全部数据库操作方法
 */
public class AttendanceCheckDaoimp extends DBCPDAO implements AttendanceCheckDao {
    /**
     * The database methods reassign these shared fields on entry, so they only hold the
     * connection, statement, session and result set of the most recent call.
     */
    private Connection conn = null;
    private PreparedStatement pstmt = null;
    private Session session = null;
    private ResultSet rset = null;

    /**
     * Inserts one open row per user id in af.getUsers(), each with the same sign-in time and day
     * and no SIGNOUTDATE, so that Signoutdao and isSignDao can find it later. Each user entry must
     * be a numeric string, since Integer.parseInt throws NumberFormatException on anything else.
     */
    public boolean addQianDao(AttendanceCheckForm af) {
        // 获取勾选tree树的所有的uid值
        int[] uid = new int[af.getUsers().length];
        String[] users = af.getUsers();
        boolean b = false;
        // 获取数据库连接
        session = openSession();
        conn = session.connection();
        Statement stmt = null;
        String sql = "INSERT INTO testcenter.attendance(UID,SIGNINDATE,LOGINDATA) values(?,?,?)";
        try {
            // 创建采用预编译方式运行的statement
            pstmt = conn.prepareStatement(sql);
            // uid is sized from the same getUsers() array, so every parsed id is stored at the
            // index of its string.
            for (int i = 0; i < uid.length; i++) {
                uid[i] = Integer.parseInt(users[i]);
                // uid设置第一个参数值
                pstmt.setInt(1, uid[i]);
                // 第二个参数值
                pstmt.setString(2, af.getQiandao());
                // 第三个参数值
                pstmt.setString(3, af.getRiqi());
                // 将语句放入batch里
                pstmt.addBatch();
            }
            // 方法内,将所的语句一次性执行
            pstmt.executeBatch();
            b = true;
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            b = true;
        } finally {
            try {
                conn.commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // 关闭数据库连接
            closeSession(conn, session);
        }
        return b;
    }


    /**
     * Sets the sign-out time on each listed user's rows for day af.getRiqi() that are still open.
     * A second sign-out on the same day matches no rows, so a time already written is kept. If a
     * user has several open rows that day, they all get the same sign-out time.
     */
    public boolean Signoutdao(AttendanceCheckForm af) {
        // 获取所有的uid
        String[] uid = af.getUsers();
        int[] Intuid = new int[uid.length];
        boolean b = false;
        // 启动数据库连接
        session = openSession();
        conn = session.connection();
        // sql语句
        String sql = "UPDATE testcenter.attendance SET SIGNOUTDATE= ? WHERE UID=  ?  AND LOGINDATA= ? AND SIGNOUTDATE IS NULL";
        try {
            // 创建采用预编译方式运行的statement
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < uid.length; i++) {
                Intuid[i] = Integer.parseInt(uid[i]);
                pstmt.setString(1, af.getQiantui());
                pstmt.setInt(2, Intuid[i]);
                pstmt.setString(3, af.getRiqi());
                pstmt.addBatch();
            }
            // 方法内,将所的语句一次性执行
            pstmt.executeBatch();
            b = true;
        } catch (SQLException e) {
            // 若捕获异常,数据库连接回滚
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            b = true;
        } finally {
            // 提交数据库连接
            try {
                conn.commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeSession(conn, session);
        }
        return b;
    }

    /**
     * Reads the rows whose LOGINDATA lies between the two bounds, comparing them as strings, in
     * UID then day order. Rows with no sign-out are skipped, so only finished sessions are
     * counted. For each one it stores the user id, the day and the hours worked in cha.
     */
    public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm af) {
        List<AttendanceCheckForm> list = new ArrayList<AttendanceCheckForm>();
        session = openSession();
        conn = session.connection();
        Statement stmt = null;
        String sql = "SELECT UID,SIGNOUTDATE,SIGNINDATE,LOGINDATA FROM testcenter.attendance WHERE LOGINDATA>= ? AND  LOGINDATA<= ? ORDER BY UID,LOGINDATA";
        try {
            PreparedStatement query = conn.prepareStatement(sql);
            stmt = query;
            query.setString(1, String.valueOf(af.getMonthstat()));
            query.setString(2, String.valueOf(af.getMonthend()));
            rset = query.executeQuery();
            while (rset.next()) {
                AttendanceCheckForm aform = new AttendanceCheckForm();
                aform.setUid(rset.getInt("UID"));
                if (rset.getString("SIGNOUTDATE") != null) {
                    // 取分钟部分，判断该分钟是否不小于30，如果是，则工作时长+0.5
                    String jisuan = timeToH(getTime(rset.getString("SIGNOUTDATE")) - getTime(rset.getString("SIGNINDATE"))).substring(3, 5);
                    // Worked example: sign-in 09:10:00 and sign-out 17:45:30 are 33000 and 63930
                    // seconds, a difference of 30930. timeToH turns this into "08:35:30", giving 8
                    // hours plus 0.5 for the 35 minutes, so cha is "8.5". At 8:29 the result is
                    // "8.0".
                    float cha = Integer.parseInt(timeToH(getTime(rset.getString("SIGNOUTDATE")) - getTime(rset.getString("SIGNINDATE"))).substring(0, 2));
                    if (Integer.parseInt(jisuan) >= 30) {
                        cha += 0.5;
                        aform.setCha(String.valueOf(cha));
                    } else {
                        aform.setCha(String.valueOf(cha));
                    }
                    aform.setRiqi(rset.getString("LOGINDATA"));
                    list.add(aform);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            closeSession(conn, session);
        }
        return list;
    }

    /**
     * Builds {"date": [...], "total": n}. Each array entry is one user: "0" holds a running
     * number, "uid" holds the username found by exqueUser, each two-digit day key holds that day's
     * grade, and "level" holds the user's weighted sum. total adds up the levels of all users.
     */
    public JSONObject FengZhuang(List<AttendanceCheckForm> list) {
        JSONArray jsy = new JSONArray();
        JSONObject joo = new JSONObject();
        // 按照id+date分组
        LinkedHashMap<String, AttendanceCheckForm> map = new LinkedHashMap<String, AttendanceCheckForm>();
        // Rows are keyed by uid_day, and the hours of later rows are added into the first row's
        // cha. That first row is an element of the input list, so the list is changed in place.
        // For example, 3.5 and 4.0 on the same day become "7.5".
        for (int i = 0; i < list.size(); i++) {
            AttendanceCheckForm at = list.get(i);
            String key = new StringBuilder(String.valueOf(at.getUid()))
                    .append("_").append(at.getRiqi()).toString();
            // 判断该日期、该用户存不存在
            if (map.containsKey(key)) {
                AttendanceCheckForm at1 = map.get(key);
                float value = Float.parseFloat(at1.getCha());
                value += Float.parseFloat(at.getCha());
                at1.setCha(String.valueOf(value));
            } else {
                map.put(key, at);
            }
        }
        /*
         *按照人员Id分组
         */
        LinkedHashMap<Integer, List<AttendanceCheckForm>> map2 = new LinkedHashMap<Integer, List<AttendanceCheckForm>>();
        // LinkedHashMap keeps first-seen order. With LoadDate's ORDER BY UID, LOGINDATA, users
        // come out in id order and each user's days in date order.
        for (AttendanceCheckForm af : map.values()) {
            if (map2.containsKey(af.getUid())) {
                List<AttendanceCheckForm> list1 = map2.get(af.getUid());
                list1.add(af);
            } else {
                List<AttendanceCheckForm> list1 = new ArrayList<AttendanceCheckForm>();
                list1.add(af);
                map2.put(af.getUid(), list1);
            }
        }
        // count starts at 1 and goes up once per user, on that user's first day. total is summed
        // across all users.
        int count = 1;
        float total = 0;
        for (List<AttendanceCheckForm> list1 : map2.values()) {
            float level = 0;
            JSONObject jso = new JSONObject();
            for (int i = 0; i < list1.size(); i++) {
                AttendanceCheckForm af = list1.get(i);
                String level1 = gradeOf(af);
                // The absence of "uid" marks a user's first day, which also writes the running
                // number and the username. Both branches add the same weights: Y 1, M 0.5, A 1.5,
                // T 2, and an empty grade adds nothing. For example, days graded Y, M and T give a
                // level of 3.5.
                if (jso.containsKey("uid")) {
                    // The last two characters give the two-digit day: the dates are stored as
                    // yyyy-M-dd (month not padded, day padded, as getWeekq builds them).
                    jso.put(af.getRiqi().substring(af.getRiqi().length() - 2), level1);
                    if (level1.equals("Y")) {
                        level++;
                    }
                    if (level1.equals("M")) {
                        level += 0.5;
                    }
                    if (level1.equals("A")) {
                        level += 1.5;
                    }
                    if (level1.equals("T")) {
                        level += 2.0;
                    }
                } else {
                    jso.put("0", count);
                    jso.put("uid", exqueUser(af));
                    jso.put(af.getRiqi().substring(af.getRiqi().length() - 2), level1);
                    if (level1.equals("Y")) {
                        level++;
                    }
                    if (level1.equals("M")) {
                        level += 0.5;
                    }
                    if (level1.equals("A")) {
                        level = (float) (level + 1.5);
                    }
                    if (level1.equals("T")) {
                        level += 2.0;
                    }
                    count++;
                }
            }
            total += level;
            jso.put("level", level);
            jsy.add(jso);
        }
        joo.put("date", jsy);
        joo.put("total", total);
        return joo;
    }

    /**
     * Produces one entry per day from 1 to ad.getDay(). Each day is built as year-month-dd, with
     * the month as given and the day padded to two digits, then parsed and formatted as a Chinese
     * weekday name. The list's index i-1 matches day i.
     */
    public List<String> getWeekq(AttendanceCheckForm ad) {
        SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
        // 中文全称 (星期一…星期日), 与服务器默认语言无关
        SimpleDateFormat formatD = new SimpleDateFormat("EEEE", Locale.CHINA);
        Date d;
        String wekday = "";
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= ad.getDay(); i++) {
            String date = new StringBuilder(String.valueOf(ad.getYear()))
                    .append("-")
                    .append(ad.getMonth())
                    .append("-")
                    .append(i < 10 ? new StringBuilder("0").append(i)
                            .toString() : i).toString();
            try {
                d = formatYMD.parse(date);
                wekday = formatD.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Keeps the third character of the Chinese weekday name (星期四 gives 四). On a parse
            // failure the previous day's name is reused.
            list.add(wekday.substring(2, 3));
        }
        return list;
    }

    /**
     * 按工作时长判断等级
     */
    private static String gradeOf(AttendanceCheckForm af) {
        String ss = "";
        // The hour ranges are half-open: under 2 gives "", [2,6) gives M, [6,10) gives Y, [10,14)
        // gives A, and 14 or more gives T. For example, 8.5 hours gives Y and 1.5 hours gives the
        // empty grade.
        float bi = Float.parseFloat(af.getCha());
        if (bi >= 2 && bi < 6) {
            ss = "M";
        }
        if (bi >= 6 && bi < 10) {
            ss = "Y";
        }
        if (bi >= 10 && bi < 14) {
            ss = "A";
        }
        if (bi >= 14) {
            ss = "T";
        }
        return ss;
    }

    /**
     * 将指定的秒数转换成 hh:mm:ss 格式的字符串
     *
     * @param time 要转换的秒数
     * @return hh:mm:ss 字符串
     */
    public static String timeToH(long time) {
        String timeStr = "";
        // Whole minutes and hours are taken by integer division, then the seconds and minutes are
        // reduced modulo 60. Example: 3725 gives m=62, h=1, s=5, then m=2, so the result is
        // "01:02:05".
        long m = time / 60;
        long h = m / 60;
        long s = time % 60;
        m = m % 60;
        if (h < 10)
            timeStr += "0";
        timeStr += h;
        timeStr += ":";
        if (m < 10)
            timeStr += "0";
        timeStr += m;
        timeStr += ":";
        if (s < 10)
            timeStr += "0";
        timeStr += s;
        return timeStr;
    }

    /**
     * 将hh:mm:ss 转换成秒数
     */
    private static int getTime(String timeStr) {
        // Expects an hh:mm:ss string and fills the three slots in order. Example: "08:35:30" gives
        // (8*60+35)*60+30 = 30930 seconds.
        String[] timeStrArr = timeStr.split(":");
        int[] timeIntArr = new int[3];
        int i = 0;
        for (String str : timeStrArr) {
            if (str.matches("^[0]+$")) { // 如果是全零则直接令其为0
                timeIntArr[i++] = 0;
            } else {
                while (str.startsWith("0")) { // 过滤掉前导0
                    str = str.substring(1);
                }
                timeIntArr[i++] = Integer.parseInt(str);
            }
        }
        return (timeIntArr[0] * 60 + timeIntArr[1]) * 60 + timeIntArr[2]; // 换算为秒数并返回

    }

    // 根据用户ID查询用户名
    public String exqueUser(AttendanceCheckForm af) {
        // Appends the user id straight into the SQL text. It returns the last USERNAME row found,
        // or "" if there is none or the query fails. Each call opens and closes its own session,
        // so FengZhuang runs one query per user.
        session = openSession();
        conn = session.connection();
        String sql = new StringBuilder("SELECT USERNAME FROM testcenter.user_table WHERE ID= ").append(af.getUid()).toString();
        String name = "";
        try {
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                name = rset.getString("USERNAME");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeSession(conn, session);
        }
        return name;
    }

    /**
     * Returns true when the user has at least one row on day af.getRiqi() with no sign-out yet,
     * meaning the user has signed in but not out. It returns false when there is no such row or
     * the query fails.
     */
    public boolean isSignDao(AttendanceCheckForm af) {
        boolean b = false;
        session = openSession();
        conn = session.connection();
        String sql = new StringBuilder(
                "SELECT * FROM testcenter.attendance WHERE LOGINDATA= ? AND UID= ")
                .append(af.getUid())
                .append(" AND SIGNOUTDATE IS  NULL").toString();
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, af.getRiqi());
            rset = pstmt.executeQuery();
            while (rset.next()) {
                b = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeSession(conn, session);
        }
        return b;
    }

    /**
     * Inserts a finished row for each selected user, with the sign-in time, the sign-out time and
     * the day all at once. When getQiantui() is non-null these rows already have SIGNOUTDATE set,
     * so Signoutdao and isSignDao never match them.
     */
    public boolean buQianYiQiDao(AttendanceCheckForm af) {
        // 获取勾选tree树的所有的uid值
        int[] uid = new int[af.getUsers().length];
        String[] users = af.getUsers();
        boolean b = false;
        // 获取数据库连接
        session = openSession();
        conn = session.connection();
        String sql = "INSERT INTO testcenter.attendance(UID,SIGNINDATE,SIGNOUTDATE,LOGINDATA) values(?,?,?,?)";
        try {
            // 创建采用预编译方式运行的statement
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < uid.length; i++) {
                uid[i] = Integer.parseInt(users[i]);
                // uid设置第一个参数值
                pstmt.setInt(1, uid[i]);
                // 第二个参数值 该次login登陆时间
                pstmt.setString(2, af.getQiandao());
                // 第三个参数值该次登陆后logout时间
                pstmt.setString(3, af.getQiantui());
                // 第四个参数值 日期
                pstmt.setString(4, af.getRiqi());
                // 将语句放入batch里
                pstmt.addBatch();
            }
            // 方法内,将所的语句一次性执行
            pstmt.executeBatch();
            b = true;
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            b = true;
        } finally {
            try {
                conn.commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // 关闭数据库连接
            closeSession(conn, session);
        }
        return b;
    }

    /**
     * Returns 0 for any id. The listing and entity methods below likewise return null or false
     * without using the database.
     */
    public int getjbtsProjectId(String id) {
        return 0;
    }

    @Override
    public List getJbtsProjectItem() {
        return null;
    }

    @Override
    public ArrayList<Entity> list(int pageIndex) {
        return null;
    }

    public ArrayList<Entity> listAll() {
        return null;
    }

    /**
     * 修改签退开关
     */
    public int endbStateSetDao(int state) {
        // Updates the attendance_enabled row of Tx_pklistmemo and returns the number of rows
        // changed, which is 0 when nothing matched or the update failed. The count is also printed
        // to standard error.
        session = openSession();
        conn = session.connection();
        int count = 0;
        String sql = new StringBuilder(
                "UPDATE testcenter.Tx_pklistmemo SET tx_value=0")
                .append(state).append(
                        " WHERE PLNAME = 'attendance_enabled'").toString();

        try {
            pstmt = conn.prepareStatement(sql);
            count = pstmt.executeUpdate();
            // The in-memory flag changes only when a row was updated. State 1 turns it on and any
            // other value turns it off.
            if (count > 0) {
                // 启动时读入的考勤开关随之更新
                TcWorkConfig.attendanceEnabled = state == 1;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.err.println(count);
        return count;
    }

    @Override
    public boolean addEntity(Entity entity) {
        return false;
    }

    @Override
    public Entity getOneEntity(Serializable id) {
        return null;
    }

    @Override
    public boolean modifyEntity(Entity entity) {
        return false;
    }

    @Override
    public boolean removeEntity(Serializable id) {
        return false;
    }

    @Override
    public boolean removeEntities(Serializable[] ids) {
        return false;
    }

}
