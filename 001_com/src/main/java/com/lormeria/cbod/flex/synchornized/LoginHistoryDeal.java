package com.lormeria.cbod.flex.synchornized;

import java.util.List;

import com.norvono.webteller.appbean.LoginHistoryManage;

/**
 * 登录历史 (login_history) 的同步记录: 登录时记一行, 退出或会话失效时按 ip 记退出时间。
 * username 为 "用户id_项目id"。
 */
public class LoginHistoryDeal {

	private static final LoginHistoryManage manage = new LoginHistoryManage();

	public static synchronized void addLoginHistory(String username, String ip) {
		manage.addLoginHistory(username, ip);
	}

	/** 记录该 ip 最近一次登录的退出时间 */
	public static synchronized void LogoutTime(String ip) {
		manage.LogoutTime(ip);
	}

	/** 多个 ip 的退出时间 */
	public static synchronized void logoutTime(List<String> ips) {
		if (ips == null) return;
		for (String ip : ips) {
			manage.LogoutTime(ip);
		}
	}
}
