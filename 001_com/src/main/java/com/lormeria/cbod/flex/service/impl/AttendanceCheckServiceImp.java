/*
 * Passes attendance operations (sign-in, sign-out, catch-up signing, week and date loading, sign
 * checks) straight to an attendance DAO taken from FlexDAOFactory. Every method forwards its form
 * or list and returns the DAO's answer unchanged, with one exception: endbStateSet turns the DAO's
 * updated-row count into a boolean.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.AttendanceCheckDao;
import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;
import com.lormeria.cbod.flex.service.inter.AttendanceCheckService;

import java.util.List;

import net.sf.json.JSONObject;

public class AttendanceCheckServiceImp implements AttendanceCheckService {

	private AttendanceCheckDao attendanceCheckDAO= FlexDAOFactory.getInstance().getAttendCheckDAO();
	public boolean Signout(AttendanceCheckForm af) {
		boolean b=attendanceCheckDAO.Signoutdao(af);
		return b;
	}

	public boolean addQianDao(AttendanceCheckForm af) {
		boolean b= attendanceCheckDAO.addQianDao(af);
		return b;
	}

	public List<String> getWeekq(AttendanceCheckForm af) {
		List<String> list = attendanceCheckDAO.getWeekq(af);
		return list;
	}

	public JSONObject FengZhuang(List<AttendanceCheckForm> list) {
		JSONObject jso = attendanceCheckDAO.FengZhuang(list);
		return jso;
	}

	public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm af) {
		List<AttendanceCheckForm> list =  attendanceCheckDAO.LoadDate(af);
		return list;
	}

	public boolean isSignDao(AttendanceCheckForm af) {
		boolean bool = attendanceCheckDAO.isSignDao(af);
		return bool;
	}

	public boolean buQianYiQiDao(AttendanceCheckForm af) {
		boolean bool = attendanceCheckDAO.buQianYiQiDao(af);
		return bool;
	}

	/**
	 * Returns true only when the DAO reports more than zero affected rows, so a count of 0 (or
	 * less) gives false.
	 */
	public boolean endbStateSet(int state) {
		boolean bool = false;
		int count = attendanceCheckDAO.endbStateSetDao(state);
		if(count>0){
			bool = true;
		}
		return bool;
	}

}
