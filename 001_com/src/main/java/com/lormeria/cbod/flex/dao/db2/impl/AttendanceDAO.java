/*
 * Records each user's daily attendance in testcenter.attendance, stamping sign-in and sign-out
 * with the current local time as HH:mm:ss. login calls checkAttendance first and inserts only when
 * the user has no row for that date, while logout closes every still-open row for that user and
 * date. Each method opens and closes its own session, so calls share no state, and SQLExceptions
 * pass up to the caller.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.lormeria.cbod.flex.dao.inter.IAttendanceDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;

/**
 * 考勤登录记录 (testcenter.attendance: uid, signindate, signoutdate, logindata), 与
 * AttendanceCheckDaoimp 同表同格式: 签到/签退时间为 HH:mm:ss, logindata 为日期串。
 */
public class AttendanceDAO extends com.lormeria.cbod.flex.dao.mysql.impl.DbConnection implements IAttendanceDAO {

    private static String nowTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * Binds params to the placeholders in order with setObject and returns the number of affected
     * rows. The finally block closes the statement, connection and session even when the update
     * throws.
     */
    private int update(String sql, Object... params) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                pstmt.setObject(i + 1, params[i]);
            }
            return pstmt.executeUpdate();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    /** 用户当天是否已签到 */
    @Override
    public boolean checkAttendance(Integer userId, String date)
            throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement("select count(*) from testcenter.attendance where uid = ? and logindata = ?");
            pstmt.setInt(1, userId);
            pstmt.setString(2, date);
            rset = pstmt.executeQuery();
            // count(*) always returns one row, so this is true when the user has any record that
            // day, whether open or closed.
            return rset.next() && rset.getInt(1) > 0;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /** 签到: 当天尚无记录时记下当前时间 */
    @Override
    public void login(Integer userId, String date) throws SQLException {
        // A second sign-in on the same day, even after signing out, inserts nothing.
        if (!checkAttendance(userId, date)) {
            update("insert into testcenter.attendance (uid, signindate, logindata) values (?,?,?)", userId, nowTime(), date);
        }
    }

    /** 签退: 记下当前时间到当天未签退的记录 */
    @Override
    public void logout(Integer userId, String date) throws SQLException {
        // If the user has no open row for that day, nothing changes and no error is raised.
        update("update testcenter.attendance set signoutdate = ? where uid = ? and logindata = ? and signoutdate is null", nowTime(),
                userId, date);
    }

    /** 某天的考勤: 每行 [用户ID, 用户名, 签到时间, 签退时间] */
    @Override
    public List<String[]> queryAll(String date) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<String[]> list = new ArrayList<String[]>();
        try {
            session = openSession();
            conn = session.connection();
            // The left join keeps attendance rows whose uid has no user_table entry, giving them a
            // null name; the sign-out column is null for open records.
            pstmt = conn.prepareStatement("select a.uid, u.username, a.signindate, a.signoutdate from testcenter.attendance a"
                    + " left join testcenter.user_table u on a.uid = u.id where a.logindata = ? order by a.uid");
            pstmt.setString(1, date);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                list.add(new String[] { rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4) });
            }
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

}
