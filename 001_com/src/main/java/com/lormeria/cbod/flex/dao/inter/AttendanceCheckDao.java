/*
 * Declares attendance-check data operations over AttendanceCheckForm beans. Four of them take a
 * form and return a boolean. LoadDate and getWeekq return lists, FengZhuang turns a form list into
 * one JSONObject, and endbStateSetDao maps an int state to an int.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * 考勤数据访问接口
 */
public interface AttendanceCheckDao {

	public boolean addQianDao(AttendanceCheckForm af);
	public boolean Signoutdao(AttendanceCheckForm af);
	public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm af);
	public JSONObject FengZhuang(List<AttendanceCheckForm> list);
	public List<String> getWeekq(AttendanceCheckForm ad);
	public boolean isSignDao(AttendanceCheckForm af);
	public boolean buQianYiQiDao(AttendanceCheckForm af);
	public int endbStateSetDao(int state);
}
