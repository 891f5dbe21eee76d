/*
 * Keeps one shared registry that maps each user key to its own DataMap, creating the map on first
 * request.
 */
package com.norvono.dictinstance;

import java.util.Hashtable;

public class UserDatas {
	private static UserDatas Instance = null;
	private Hashtable datas = new Hashtable();
	/**
	 * Synchronization keeps the check and put together, so callers for the same user share one
	 * DataMap.
	 */
	public synchronized DataMap getUserDictInstance(String user) {
		if (! datas.containsKey(user)) {
			DataMap di = new DataMap();
			datas.put(user, di);
		}
		return (DataMap)datas.get(user);
	}
	private UserDatas() {
	}
	public static UserDatas getInstance() {
		if (Instance == null) {
			Instance = new UserDatas();
		}
		return Instance;
	}
}
