/*
 * Provides one cached data-access object per application area, picking the MySQL or DB2
 * implementation according to DBconfig.db_name. The factory is a singleton created on the first
 * getInstance call. Every getter fills its field on first use and returns the cached object after
 * that. An unrecognised db_name or a thrown exception gives null and leaves the field empty, so
 * the next call tries again.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.dao.inter.ILoginHistoryDAO;
import com.lormeria.cbod.flex.dao.inter.INoticeManageDAO;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IReviewDAO;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.AttributeDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DeleteHistoryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.EmailManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.LoginHistoryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.NoticeManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.PriorityDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ReviewDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.RoleManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.SetDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.UserAccountDAO;
import com.norvono.dbi.PickListDAO;

import mypack.DBconfig;

public class DAOFactory {
	/**
	 * The single shared factory, set by getInstance. The DAO fields below start null and are
	 * filled lazily by their getters.
	 */
	private static DAOFactory instance = null;
	private ITestCaseDAO testCaseDAO = null;
	private IReviewDAO reviewDAO = null;
	private ISetDAO setDAO = null;
	private IUserAccountDAO userAccountDAO = null;
	private IProjectDAO projectDAO = null;
	private IRoleManageDAO roleMangeDAO = null;
	private IEmailManageDAO emailManageDAO = null;
	private IDeleteHistoryDAO deleteHistoryDAO = null;
	private IPriorityDAO priorityDAO = null;
	/**
	 * Cache for getNoticeManageDAO.
	 */
	private INoticeManageDAO announceManageDAO = null;
	private IAttributeDAO attributeDAO = null;
	private ILoginHistoryDAO loginHistoryDAO=null;
	private PickListDAO pickListDAO=null;

	/**
	 * Returns the one factory, constructing it on the first call.
	 */
	public static DAOFactory getInstance() {
		if(instance == null){
			instance = new DAOFactory();
		}
		return instance;
	}
	
	 
	/**
	 * On the first call, builds TestCaseDAO from mysql.impl or db2.impl depending on db_name, then
	 * keeps returning that object.
	 */
	public ITestCaseDAO getTestCaseDAO() {
		try {
			if(testCaseDAO == null){
				// Matching is exact and case-sensitive. A value such as "MYSQL" or "oracle" leaves
				// testCaseDAO null, and a null db_name throws inside the try, so either way the
				// caller gets null.
				if(DBconfig.db_name.equals("mysql")){
					testCaseDAO = new TestCaseDAO();
				}else if(DBconfig.db_name.equals("db2")){
					testCaseDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseDAO();
				}
			}
			return testCaseDAO;
		} catch (Exception e) {
			// Errors are printed rather than rethrown. Because the field was never assigned, the
			// next call repeats the attempt.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same lazy pattern for reviews: the first successful call fixes the implementation for the
	 * life of the factory.
	 */
	public IReviewDAO getReviewDAO() {
		try {
			if(reviewDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					reviewDAO = new ReviewDAO();
				}else if(DBconfig.db_name.equals("db2")){
					reviewDAO = new com.lormeria.cbod.flex.dao.db2.impl.ReviewDAO();
				}
			}
			return reviewDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The set DAO is created once, from whichever package db_name selects.
	 */
	public ISetDAO getSetDAO() {
		try {
			if(setDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					setDAO = new SetDAO();
				}else if(DBconfig.db_name.equals("db2")){
					setDAO = new com.lormeria.cbod.flex.dao.db2.impl.SetDAO();
				}
			}
			return setDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Callers share one user-account DAO; a null return means db_name matched neither database or
	 * construction failed.
	 */
	public IUserAccountDAO getUserAccountDAO() {
		try {
			if(userAccountDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					userAccountDAO = new UserAccountDAO();
				}else if(DBconfig.db_name.equals("db2")){
					userAccountDAO = new com.lormeria.cbod.flex.dao.db2.impl.UserAccountDAO();
				}
			}
			return userAccountDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The project DAO follows the same cache-on-first-use rule.
	 */
	public IProjectDAO getProjectDAO() {
		try {
			if(projectDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					projectDAO = new ProjectDAO();
				}else if(DBconfig.db_name.equals("db2")){
					projectDAO = new com.lormeria.cbod.flex.dao.db2.impl.ProjectDAO();
				}
			}
			return projectDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Stores its result in roleMangeDAO and returns that one object on every later call.
	 */
	public IRoleManageDAO getRoleMangeDAO() {
		try {
			if(roleMangeDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					roleMangeDAO = new RoleManageDAO();
				}else if(DBconfig.db_name.equals("db2")){
					roleMangeDAO = new com.lormeria.cbod.flex.dao.db2.impl.RoleManageDAO();
				}
			}
			return roleMangeDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The mail-management DAO is chosen by db_name once and then reused.
	 */
	public IEmailManageDAO getEmailManageDAO() {
		try {
			if(emailManageDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					emailManageDAO = new EmailManageDAO();
				}else if(DBconfig.db_name.equals("db2")){
					emailManageDAO = new com.lormeria.cbod.flex.dao.db2.impl.EmailManageDAO();
				}
			}
			return emailManageDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The delete-history DAO is cached the same way; a failed attempt leaves the field null for a
	 * retry.
	 */
	public IDeleteHistoryDAO getDeleteHistoryDAO() {
		try {
			if(deleteHistoryDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					deleteHistoryDAO = new DeleteHistoryDAO();
				}else if(DBconfig.db_name.equals("db2")){
					deleteHistoryDAO = new com.lormeria.cbod.flex.dao.db2.impl.DeleteHistoryDAO();
				}
			}
			return deleteHistoryDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The priority DAO is built lazily from the mysql.impl or db2.impl package.
	 */
	public IPriorityDAO getPriorityDAO() {
		try {
			if(priorityDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					priorityDAO = new PriorityDAO();
				}else if(DBconfig.db_name.equals("db2")){
					priorityDAO = new com.lormeria.cbod.flex.dao.db2.impl.PriorityDAO();
				}
			}
			return priorityDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The attribute DAO is shared across callers after its first creation.
	 */
	public IAttributeDAO getAttributeDAO() {
		try {
			if(attributeDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					attributeDAO = new AttributeDAO();
				}else if(DBconfig.db_name.equals("db2")){
					attributeDAO = new com.lormeria.cbod.flex.dao.db2.impl.AttributeDAO();
				}
			}
			return attributeDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The notice DAO lives in announceManageDAO and is created on first use.
	 */
	public INoticeManageDAO getNoticeManageDAO() {
		try {
			if(announceManageDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					announceManageDAO = new NoticeManageDAO();
				}else if(DBconfig.db_name.equals("db2")){
					announceManageDAO = new com.lormeria.cbod.flex.dao.db2.impl.NoticeManageDAO();
				}
			}
			return announceManageDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The login-history DAO, like the rest, keeps its first implementation even if db_name changes
	 * later.
	 */
	public ILoginHistoryDAO getLoginHistoryDAO() {
		try {
			if(loginHistoryDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					loginHistoryDAO = new LoginHistoryDAO();
				}else if(DBconfig.db_name.equals("db2")){
					loginHistoryDAO = new com.lormeria.cbod.flex.dao.db2.impl.LoginHistoryDAO();
				}
			}
			return loginHistoryDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	 /**
	  * Built once, when the factory is constructed, regardless of db_name.
	  */
	 PickListDAO pickDao = new PickListDAO();
	/**
	 * One PickListDAO serves both "mysql" and "db2". The returned object is the cached
	 * pickListDAO, not the pickDao field.
	 */
	public PickListDAO getPickListDAO(){
		try{
			// Both branches create the same class, yet a db_name other than "mysql" or "db2" still
			// leaves pickListDAO null, and the getter returns null.
			if(pickListDAO==null)
			{
				if(DBconfig.db_name.equals("mysql")){
					pickListDAO = new PickListDAO();
				}else if(DBconfig.db_name.equals("db2")){
					pickListDAO = new PickListDAO();
				}
			}
			return pickListDAO;			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
}
