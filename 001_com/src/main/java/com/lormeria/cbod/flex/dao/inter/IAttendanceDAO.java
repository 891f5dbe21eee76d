/*
 * Declares attendance operations keyed by user id and date string: a boolean check, login and
 * logout writes, and queryAll returning String arrays for one date.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import java.util.List;

/**
 * 考勤登录记录数据访问接口
 */
public interface IAttendanceDAO {

	public boolean checkAttendance(Integer userId, String date) throws SQLException;
	public void login(Integer userId, String date) throws SQLException;
	public void logout(Integer userId, String date) throws SQLException;
	public List<String[]> queryAll(String date) throws SQLException;
}
