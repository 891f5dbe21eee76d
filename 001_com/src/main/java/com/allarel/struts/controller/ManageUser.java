/*
 * Keeps the shared online-user list in EncodingActionServlet.list, adding an entry on login and
 * removing entries by session id.
 */
package com.allarel.struts.controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 在线用户列表 EncodingActionServlet.list 的维护, 每项为 Object[]{ip, sessionId, userName}。
 */
public class ManageUser {

	/** 登记在线用户; 同一会话只登记一次 */
	public static void addUser(String ip, String sessionId, String userName) {
		List<Object[]> list = EncodingActionServlet.list;
		// Each read and write of the list is synchronized on the list itself, so other code
		// touching it must lock the same object.
		synchronized (list) {
			for (Object[] o : list) {
				// A null sessionId never matches an existing entry, so each call with null adds a
				// new entry.
				if (sessionId != null && sessionId.equals(o[1])) return;
			}
			list.add(new Object[] { ip, sessionId, userName });
		}
	}

	/** 移除会话对应的在线用户, 返回其 ip; 不在线时返回 "" */
	public static String removeUserBySessionId(String sessionId) {
		List<Object[]> list = EncodingActionServlet.list;
		synchronized (list) {
			for (Iterator<Object[]> it = list.iterator(); it.hasNext();) {
				Object[] o = it.next();
				if (sessionId != null && sessionId.equals(o[1])) {
					it.remove();
					// Only the first matching entry is removed, and String.valueOf turns a null ip
					// into "null".
					return String.valueOf(o[0]);
				}
			}
		}
		return "";
	}

	/** 移除多个会话, 返回被移除用户的 ip */
	public static List<String> removeUserBySessionId(List<String> sessionIds) {
		List<String> ips = new ArrayList<String>();
		for (String sessionId : sessionIds) {
			String ip = removeUserBySessionId(sessionId);
			// Ids that were not online come back as "" and are skipped, so the result can be
			// shorter than the input.
			if (!"".equals(ip)) ips.add(ip);
		}
		return ips;
	}
}
