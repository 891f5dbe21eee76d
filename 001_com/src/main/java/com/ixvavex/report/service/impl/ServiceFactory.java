/*
 * Creates one factory on first use and returns a new service object on each call, so callers never
 * share a service instance through it.
 */
package com.ixvavex.report.service.impl;

import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.service.IReportTemplateService;

public class ServiceFactory {

	private static ServiceFactory instance = null;

	public static ServiceFactory getInstance() {
		if (instance == null) {
			instance = new ServiceFactory();
		}
		return instance;
	}

	public IReportSysService getReportSys() {
		return new ReportSysServiceImpl();
	}

	public IReportTemplateService getReportTemplateService() {
		return new ReportTemplateServiceImpl();
	}
}
