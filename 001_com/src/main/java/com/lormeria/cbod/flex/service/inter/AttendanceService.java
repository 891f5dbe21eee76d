package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/** 考勤登录记录服务 */
public interface AttendanceService {
	/** param: userId, date (yyyy-MM-dd, 缺省为今天) -> {flag, checked} */
	public JSONObject checkAttendance(JSONObject param);
}
