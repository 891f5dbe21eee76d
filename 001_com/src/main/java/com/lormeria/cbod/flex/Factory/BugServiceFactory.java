/*
 * Hands out one shared factory and, through it, one shared bug-management service, each created on
 * its first request.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.service.impl.BugManageServiceImpl;
import com.lormeria.cbod.flex.service.inter.BugManageService;

/**
 * 缺陷服务工厂
 */
public class BugServiceFactory {

	private static BugServiceFactory instance = null;

	private BugManageService bugManageService = null;

	public static synchronized BugServiceFactory getInstance() {
		if (instance == null) {
			instance = new BugServiceFactory();
		}
		return instance;
	}

	/**
	 * Synchronized on the factory, so concurrent first calls still create only one service
	 * instance.
	 */
	public synchronized BugManageService getBugManageService() {
		if (bugManageService == null) {
			bugManageService = new BugManageServiceImpl();
		}
		return bugManageService;
	}
}
