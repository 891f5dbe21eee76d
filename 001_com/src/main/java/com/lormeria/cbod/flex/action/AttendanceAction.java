package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.AttendanceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * @ClassName AttendanceAction
 * @Description 考勤管理任务处理类
 */
public class AttendanceAction extends BaseAction
{

	private AttendanceService	attendanceService	= ServiceFactory.getInstance().getAttendanceService();

	/**
	 * 
	 * <p>
	 * Description:查询用户考勤
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return {@link ActionForward} 返回类型 page
	 * @throws Exception
	 */
	public ActionForward checkAttendance(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject param = new JSONObject();
		param.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, attendanceService.checkAttendance(param).toString());
		return null;
	}

}
