/*
 * Hands out one shared factory, created on the first getInstance call. The factory creates one
 * ReportSysDAO and one ReportTemplateDAO the first time each is asked for, caches it and returns
 * it on later calls. If a constructor throws, the getter returns null and leaves the field empty,
 * so the next call tries again.
 */
package com.ixvavex.report.dao.impl;

import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.dao.inter.IReportTemplateDAO;

import org.apache.log4j.Logger;

/**
 * 功能：DAO实例工厂
 */
public class DAOFactory {
	Logger  log = Logger.getLogger(DAOFactory.class);
	private static DAOFactory instance = null;
	private IReportSysDAO reportSysDAO = null ;
	private IReportTemplateDAO reportTemplateDAO = null ;
	public static DAOFactory getInstance(){
		if(instance==null) instance = new DAOFactory() ;
		return instance ;
	} 
	
	/**
	 * Only prints a message; no DAO is created here, because the getters build them on demand.
	 */
	public void genareateDAO(){
		System.out.println("DAO初始化");
	}
	
	public IReportSysDAO getReportSysDAO(){
		
		try{
			if(null == reportSysDAO){
				reportSysDAO = new ReportSysDAO() ;
			}
		}catch(Exception e){
			return null ;
		}
		return reportSysDAO ;
	}
	
	
	public IReportTemplateDAO getReportTemplateDAO(){
		try{
			if(null == reportTemplateDAO){
				reportTemplateDAO = new ReportTemplateDAO() ;
			}
		}catch(Exception e){
			return null ;
		}
		return reportTemplateDAO ;
	}
	
}
