package com.ixvavex.manualtest.form;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ManageUser;

/**
 * 登录时的许可校验与在线客户端登记。许可是否有效、人数是否已满均由
 * EncodingActionServlet.icheck（CheckControl）判断；许可无效时一律拒绝。
 */
public class PageForm {

	/**
	 * 校验许可并把客户端登记到在线列表；许可无效或人数已满时返回 false。
	 */
	public boolean addClientAfterCheckLicense(String ip, String sessionId, String userName, short accessLevel,
			Integer projectId) {
		if (!EncodingActionServlet.icheck.checkLicenseAvaliable()) {
			return false;
		}
		return isOnline(sessionId) || EncodingActionServlet.icheck.checkLicenseNumAvaliable(ip, sessionId, userName);
	}

	/**
	 * 进入项目前的许可校验：0 许可无效，2 人数已满，1 可以进入（已登记的会话直接通过，否则登记）。
	 */
	public static int checkLicenseIsAvaliable(String ip, String sessionId, String userName) {
		if (!EncodingActionServlet.icheck.checkLicenseAvaliable()) {
			return 0;
		}
		if (isOnline(sessionId) || EncodingActionServlet.icheck.checkLicenseNumAvaliable(ip, sessionId, userName)) {
			return 1;
		}
		return 2;
	}

	/**
	 * 把本请求的会话（会话已失效时取客户端带来的会话号）从在线列表中移除。
	 */
	public void removeClient(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		String sessionId = session != null ? session.getId() : request.getRequestedSessionId();
		if (sessionId != null) {
			ManageUser.removeUserBySessionId(sessionId);
		}
	}

	private static boolean isOnline(String sessionId) {
		List list = EncodingActionServlet.list;
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				Object entry = list.get(i);
				if (entry instanceof Object[] && Arrays.asList((Object[]) entry).contains(sessionId)) {
					return true;
				}
			}
		}
		return false;
	}
}
