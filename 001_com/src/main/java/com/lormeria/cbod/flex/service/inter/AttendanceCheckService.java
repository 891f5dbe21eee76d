/*
 * Declares attendance operations on AttendanceCheckForm. Signout, addQianDao, isSignDao and
 * buQianYiQiDao answer with a boolean, LoadDate returns a list of forms, getWeekq returns strings,
 * endbStateSet takes an integer state, and FengZhuang turns a list of forms into one JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.AttendanceCheckDao;
import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;
import com.lormeria.cbod.flex.service.inter.AttendanceCheckService;
import java.util.List;
import net.sf.json.JSONObject;

/** 服务接口, 实现为 AttendanceCheckServiceImp */
public interface AttendanceCheckService {
	public boolean Signout(AttendanceCheckForm af);
	public boolean addQianDao(AttendanceCheckForm af);
	public List<String> getWeekq(AttendanceCheckForm af);
	public JSONObject FengZhuang(List<AttendanceCheckForm> list);
	public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm af);
	public boolean isSignDao(AttendanceCheckForm af);
	public boolean buQianYiQiDao(AttendanceCheckForm af);
	public boolean endbStateSet(int state);
}
