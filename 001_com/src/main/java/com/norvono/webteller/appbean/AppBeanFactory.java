/*
 * Lazily creates one shared factory and one shared Project; both getters are synchronized, so
 * concurrent first calls still create a single instance of each.
 */
package com.norvono.webteller.appbean;

/**
 * 交易BEAN的共用实例。
 */
public class AppBeanFactory {
	private static AppBeanFactory instance = null;
	private Project project = null;

	public static synchronized AppBeanFactory getInstance() {
		if (instance == null) {
			instance = new AppBeanFactory();
		}
		return instance;
	}

	public synchronized Project getProject() {
		if (project == null) {
			project = new Project();
		}
		return project;
	}
}
