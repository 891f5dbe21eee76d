/*
 * Returns the attendance DAO's checkAttendance result for a user and date under checked. The date
 * is taken from the request, or set to today as yyyy-MM-dd when absent or empty. Any error,
 * including a missing userId, is logged and yields flag=false.
 */
package com.lormeria.cbod.flex.service.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAttendanceDAO;
import com.lormeria.cbod.flex.service.inter.AttendanceService;

/** 考勤登录记录服务, 数据来自 FlexDAOFactory.getAttendanceDAO */
public class AttendanceServiceImpl implements AttendanceService {
	private static Logger log = Logger.getLogger(AttendanceServiceImpl.class);

	@Override
	public JSONObject checkAttendance(JSONObject param) {
		JSONObject json = new JSONObject();
		try {
			IAttendanceDAO dao = FlexDAOFactory.getInstance().getAttendanceDAO();
			String date = param.optString("date", "");
			if (date.length() == 0) date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			json.put("checked", dao.checkAttendance(param.getInt("userId"), date));
			json.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
		}
		return json;
	}
}
