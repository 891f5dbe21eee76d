/*
 * Hands out one shared DAO object per bug-tracking data area, choosing a MySQL or DB2
 * implementation from DBconfig.db_name. The factory itself is a lazily created singleton. Each
 * getter builds its DAO on the first call, caches it in a field and returns that same object
 * afterwards. Because the cache is filled only once, db_name matters only until a DAO exists;
 * changing it later does not swap implementations.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.AccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.BugReportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.BugViewDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.FilterDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.RptDataDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.WorkFlowDAO;

import mypack.DBconfig;

public class BugDAOFactory {
	private static BugDAOFactory instance = null;
	private IAccountDAO accountDAO = null;
	private IFilterDAO filterDAO = null;
	private IBugReportDAO bugReportDAO = null;
	private IBugViewDAO bugViewDAO = null;
	private IWorkFlowDAO workflowDAO = null;
	private IRptDataDAO rptDataDAO = null;

	/**
	 * Creates the factory on the first call and returns that same instance from then on.
	 */
	public static BugDAOFactory getInstance() {
		if(instance == null){
			instance = new BugDAOFactory();
		}
		return instance;
	}
	
	 
	public IAccountDAO getAccountDAO() {
		try {
			if(accountDAO == null){
				// The comparison is exact and case-sensitive. "MySQL" or any other value matches
				// neither branch, so the field stays null and null is returned. A null db_name
				// throws inside the try, which also yields null.
				if(DBconfig.db_name.equals("mysql")){
					accountDAO = new AccountDAO();
				}else if(DBconfig.db_name.equals("db2")){
					accountDAO = new com.lormeria.cbod.flex.dao.db2.impl.AccountDAO();
				}
			}
			return accountDAO;
		} catch (Exception e) {
			// Any exception, including one from a DAO constructor, is printed and turned into a
			// null return. The field stays unset, so a later call tries again.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same pattern as getAccountDAO: the mysql.impl or db2.impl FilterDAO is built once and
	 * reused.
	 */
	public IFilterDAO getFilterDAO() {
		try {
			if(filterDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					filterDAO = new FilterDAO();
				}else if(DBconfig.db_name.equals("db2")){
					filterDAO = new com.lormeria.cbod.flex.dao.db2.impl.FilterDAO();
				}
			}
			return filterDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The bug-report DAO is chosen and cached the same way, so every caller shares one object.
	 */
	public IBugReportDAO getBugReportDAO() {
		try {
			if(bugReportDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					bugReportDAO = new BugReportDAO();
				}else if(DBconfig.db_name.equals("db2")){
					bugReportDAO = new com.lormeria.cbod.flex.dao.db2.impl.BugReportDAO();
				}
			}
			return bugReportDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public IBugViewDAO getBugViewDAO() {
		try {
			if(bugViewDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					bugViewDAO = new BugViewDAO();
				}else if(DBconfig.db_name.equals("db2")){
					bugViewDAO = new com.lormeria.cbod.flex.dao.db2.impl.BugViewDAO();
				}
			}
			return bugViewDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public IWorkFlowDAO getWorkFlowDAO() {
		try {
			if(workflowDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					workflowDAO = new WorkFlowDAO();
				}else if(DBconfig.db_name.equals("db2")){
					workflowDAO = new com.lormeria.cbod.flex.dao.db2.impl.WorkFlowDAO();
				}
			}
			return workflowDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The report-data DAO follows the same rule; the first successful call fixes its
	 * implementation for the life of the factory.
	 */
	public IRptDataDAO getRptDataDAO() {
		try {
			if(rptDataDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					rptDataDAO = new RptDataDAO();
				}else if(DBconfig.db_name.equals("db2")){
					rptDataDAO = new com.lormeria.cbod.flex.dao.db2.impl.RptDataDAO();
				}
			}
			return rptDataDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
