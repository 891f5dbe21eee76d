/*
 * Hands out one shared factory and, through it, one shared account service, each created on its
 * first request.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.service.impl.AccountServiceImpl;
import com.lormeria.cbod.flex.service.inter.AccountService;

/**
 * 系统(个人账户)服务工厂
 */
public class SystemServiceFactory {

	private static SystemServiceFactory instance = null;

	private AccountService accountService = null;

	public static synchronized SystemServiceFactory getInstance() {
		if (instance == null) {
			instance = new SystemServiceFactory();
		}
		return instance;
	}

	/**
	 * Synchronized on the factory, so concurrent first calls still create only one service
	 * instance.
	 */
	public synchronized AccountService getAccountService() {
		if (accountService == null) {
			accountService = new AccountServiceImpl();
		}
		return accountService;
	}
}
