package com.lormeria.cbod.flex.dao.db2.impl;

import com.lormeria.cbod.flex.dao.inter.IAttendanceDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * Every method here does nothing. checkAttendance always returns false, and queryAll returns null
 * rather than a list.
 */
public class AttendanceDAO extends com.lormeria.cbod.flex.dao.mysql.impl.DbConnection implements IAttendanceDAO {

    @Override
    public boolean checkAttendance(Integer userId, String date)
            throws SQLException {
        return false;
    }

    @Override
    public void login(Integer userId, String date) throws SQLException {

    }

    @Override
    public void logout(Integer userId, String date) throws SQLException {

    }

    @Override
    public List<String[]> queryAll(String date) throws SQLException {
        return null;
    }

}
