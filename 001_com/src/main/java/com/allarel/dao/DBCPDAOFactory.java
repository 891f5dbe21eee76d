/*
 * Builds one shared factory lazily, holding a BasicDataSource, and hands out DAOs by numeric type
 * code. getInstance must be called first; getBasicDAO then passes the factory's data source to
 * each new DAO.
 */
package com.allarel.dao;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DBCPDAOFactory implements IDAOFactory{
	public static String db_prop_url;
	private static DBCPDAOFactory instance = null;
	private DataSource ds;
	private DBCPUserDAO userDao;
	private DBCPProjectDAO projectDao;
	private DBCPJBTSRoleDAO jbtsRoleDao;
	private DBCPTCRoleDAO tcRoleDao;
	private DBCPDAOFactory(){
		ds=null;
		userDao=null;
		projectDao=null;
		jbtsRoleDao=null;
		tcRoleDao=null;
	}
	private DataSource setupDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		return ds;
    }
	
	/**
	 * Synchronized so that concurrent callers get one instance; it is rebuilt whenever ds is still
	 * null, which is the case after setupDataSource threw.
	 */
	public static synchronized IDAOFactory getInstance()
    {
        if (instance == null || instance.ds == null)
        {
            instance = new DBCPDAOFactory();
            try
            {
                instance.ds = instance.setupDataSource();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return instance;
    }	
	public IBasicDAO getBasicDAO(int daotype)
    {
        // Codes 1 to 4 each build a fresh DAO and overwrite the matching field; any other code
        // returns null.
        switch (daotype)
        {
        case 1:
        	userDao = new DBCPUserDAO(ds);
            return userDao;
        case 2:
        	projectDao = new DBCPProjectDAO(ds);           
            return projectDao;
        case 3:
        	jbtsRoleDao = new DBCPJBTSRoleDAO(ds);
            return jbtsRoleDao;
        case 4:
        	tcRoleDao = new DBCPTCRoleDAO(ds);
            return tcRoleDao;
        default:
            return null;
        }
    }

}
