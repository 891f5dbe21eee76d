/*
 * Hands out one data-access object per kind of workflow record, picking a MySQL implementation
 * from this package or a DB2 one from the db2 package by comparing the static string
 * DBconfig.db_name with "mysql" or "db2". getInstance lazily builds one shared factory. Each
 * getter then builds its DAO on the first call and keeps it in a field, so later calls return that
 * same object even if db_name changes afterwards. If db_name matches neither value, the getter
 * returns null and leaves the field unset, so the next call tries again.
 */
package org.rennotra.hibernate.dao;

import mypack.DBconfig;

import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.dao.inter.IActpriviousactivityDAO;
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.dao.inter.IClearDAO;
import org.rennotra.hibernate.dao.inter.IGroupDAO;
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;
import org.rennotra.hibernate.dao.inter.IRoleDAO;
import org.rennotra.hibernate.dao.inter.IRouteDAO;
import org.rennotra.hibernate.dao.inter.IRtpriviousactivityDAO;
import org.rennotra.hibernate.dao.inter.IRttransitiontoDAO;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.dao.inter.IUserDAO;
import org.rennotra.hibernate.dao.inter.IUserGroupRefDAO;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;

/**
 * Holds one cached DAO per interface; every field starts null and is filled by its getter on first
 * use.
 */
public class WorkflowDAOFactory {
	/**
	 * The single shared factory, created on the first getInstance call.
	 */
	private static WorkflowDAOFactory instance = null;
	private IActivityDAO activityDAO = null;
	private IActpriviousactivityDAO actpriviousactivityDAO = null;
	private IActtransitiontoDAO acttransitiontoDAO = null;
	private IClearDAO clearDAO = null;
	private IGroupDAO groupDAO = null;
	private INextStatusDAO nextStatusDAO = null;
	private IPersistensedDAO persistensedDAO = null;
	private IRoleDAO roleDAO = null;
	private IRouteDAO routeDAO = null;
	/**
	 * Cache for getRtpriviousactivityDAO; it is read and written only by that getter, under this
	 * name.
	 */
	private IRtpriviousactivityDAO ptpriviousactivityDAO = null;
	private IRttransitiontoDAO rttransitiontoDAO = null;
	private IStatusDAO statusDAO = null;
	private IUserDAO userDAO = null;
	private IUserGroupRefDAO userGroupRefDAO = null;
	private IWorkflowDAO workflowDAO = null;
	/**
	 * Synchronized on the class, so concurrent first callers cannot each create a factory; the
	 * constructor is the implicit public one, so nothing prevents other instances made with new.
	 */
	public static synchronized WorkflowDAOFactory getInstance() {
		if(instance == null){
			instance = new WorkflowDAOFactory();
		}
		return instance;
	}
	/**
	 * Returns the cached activity DAO, creating it on first call; for example, with db_name "db2"
	 * the first call stores an org.rennotra.hibernate.dao.db2.ActivityDAO and each later call
	 * returns that object.
	 */
	public IActivityDAO getActivityDAO() {
		try{
			if(activityDAO == null){
				// The string literal is compared by value; a null db_name throws
				// NullPointerException here, which the catch below turns into a null result.
				if(DBconfig.db_name.equals("mysql")){
					activityDAO = new ActivityDAO();
				}else if(DBconfig.db_name.equals("db2")){
					activityDAO = new org.rennotra.hibernate.dao.db2.ActivityDAO();
				}
			}
			return activityDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Same lazy create-and-cache scheme as getActivityDAO, keyed on the same db_name check.
	 */
	public IActpriviousactivityDAO getActpriviousactivityDAO() {
		try{
			if(actpriviousactivityDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					actpriviousactivityDAO = new ActpriviousactivityDAO();
				}else if(DBconfig.db_name.equals("db2")){
					actpriviousactivityDAO = new org.rennotra.hibernate.dao.db2.ActpriviousactivityDAO();
				}
			}
			return actpriviousactivityDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public IActtransitiontoDAO getActtransitiontoDAO() {
		try{
			if(acttransitiontoDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					acttransitiontoDAO = new ActtransitiontoDAO();
				}else if(DBconfig.db_name.equals("db2")){
					acttransitiontoDAO = new org.rennotra.hibernate.dao.db2.ActtransitiontoDAO();
				}
			}
			return acttransitiontoDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The clear DAO follows the same rule; a null return means an unknown db_name or a failed
	 * construction.
	 */
	public IClearDAO getClearDAO() {
		try{
			if(clearDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					clearDAO = new ClearDAO();
				}else if(DBconfig.db_name.equals("db2")){
					clearDAO = new org.rennotra.hibernate.dao.db2.ClearDAO();
				}
			}
			return clearDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public IGroupDAO getGroupDAO() {
		try{
			if(groupDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					groupDAO = new GroupDAO();
				}else if(DBconfig.db_name.equals("db2")){
					groupDAO = new org.rennotra.hibernate.dao.db2.GroupDAO();
				}
			}
			return groupDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public INextStatusDAO getNextStatusDAO() {
		try{
			if(nextStatusDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					nextStatusDAO = new NextStatusDAO();
				}else if(DBconfig.db_name.equals("db2")){
					nextStatusDAO = new org.rennotra.hibernate.dao.db2.NextStatusDAO();
				}
			}
			return nextStatusDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The persistensed DAO is created once per factory and shared by every caller of this getter.
	 */
	public IPersistensedDAO getPersistensedDAO() {
		try{
			if(persistensedDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					persistensedDAO = new PersistensedDAO();
				}else if(DBconfig.db_name.equals("db2")){
					persistensedDAO = new org.rennotra.hibernate.dao.db2.PersistensedDAO();
				}
			}
			return persistensedDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public IRoleDAO getRoleDAO() {
		try{
			if(roleDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					roleDAO = new RoleDAO();
				}else if(DBconfig.db_name.equals("db2")){
					roleDAO = new org.rennotra.hibernate.dao.db2.RoleDAO();
				}
			}
			return roleDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public IRouteDAO getRouteDAO() {
		try{
			if(routeDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					routeDAO = new RouteDAO();
				}else if(DBconfig.db_name.equals("db2")){
					routeDAO = new org.rennotra.hibernate.dao.db2.RouteDAO();
				}
			}
			return routeDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The result is stored in the field ptpriviousactivityDAO.
	 */
	public IRtpriviousactivityDAO getRtpriviousactivityDAO() {
		try{
			if(ptpriviousactivityDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					ptpriviousactivityDAO = new RtpriviousactivityDAO();
				}else if(DBconfig.db_name.equals("db2")){
					ptpriviousactivityDAO = new org.rennotra.hibernate.dao.db2.RtpriviousactivityDAO();
				}
			}
			return ptpriviousactivityDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public IRttransitiontoDAO getRttransitiontoDAO() {
		try{
			if(rttransitiontoDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					rttransitiontoDAO = new RttransitiontoDAO();
				}else if(DBconfig.db_name.equals("db2")){
					rttransitiontoDAO = new org.rennotra.hibernate.dao.db2.RttransitiontoDAO();
				}
			}
			return rttransitiontoDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public IStatusDAO getStatusDAO() {
		try{
			if(statusDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					statusDAO = new StatusDAO();
				}else if(DBconfig.db_name.equals("db2")){
					statusDAO = new org.rennotra.hibernate.dao.db2.StatusDAO();
				}
			}
			return statusDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Unmatched db_name leaves userDAO null, so the check on the next call runs again.
	 */
	public IUserDAO getUserDAO() {
		try{
			if(userDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					userDAO = new UserDAO();
				}else if(DBconfig.db_name.equals("db2")){
					userDAO = new org.rennotra.hibernate.dao.db2.UserDAO();
				}
			}
			return userDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public IUserGroupRefDAO getUserGroupRefDAO() {
		try{
			if(userGroupRefDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					userGroupRefDAO = new UserGroupRefDAO();
				}else if(DBconfig.db_name.equals("db2")){
					userGroupRefDAO = new org.rennotra.hibernate.dao.db2.UserGroupRefDAO();
				}
			}
			return userGroupRefDAO;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Last getter; like the others it is not synchronized, and the returned object is the one
	 * cached in workflowDAO.
	 */
	public IWorkflowDAO getWorkflowDAO() {
		try{
			if(workflowDAO == null){
				if(DBconfig.db_name.equals("mysql")){
					workflowDAO = new WorkflowDAO();
				}else if(DBconfig.db_name.equals("db2")){
					workflowDAO = new org.rennotra.hibernate.dao.db2.WorkflowDAO();
				}
			}
			return workflowDAO;
		}catch(Exception e){	
			e.printStackTrace();
			return null;
		}
	}

}
