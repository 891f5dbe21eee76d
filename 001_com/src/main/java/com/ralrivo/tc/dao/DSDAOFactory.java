/*
 * Picks and hands out DAO implementations based on DBconfig.db_name. "mysql" selects the classes
 * in this package and "db2" the classes of the same name in com.ralrivo.tc.db2.dao. Callers reach
 * one shared factory through getInstance. Most getters build their DAO on the first call and cache
 * it, so the db_name in force at that call fixes the implementation for later calls. A creation
 * failure is printed and returned to the caller as null. The Ext DAO getters ignore db_name.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.RunnerResourceEventListener;
import com.ixvavex.testcenter.dao.impl.ComponentExtDaoExtend;
import com.ixvavex.testcenter.dao.impl.PlanExtDAO;
import com.ixvavex.testcenter.dao.impl.RequirementExtDAO;
import com.ixvavex.testcenter.dao.impl.SetExtDAO;
import com.ixvavex.testcenter.dao.impl.TestCaseExtDAO;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.IPlanExtDAO;
import com.ixvavex.testcenter.dao.inter.IRequirementExtDAO;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;

import java.util.Properties;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import mypack.DBconfig;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;

public class DSDAOFactory implements IDAOFactory {

	/**
	 * Created lazily in getInstance, and the private constructor makes it the only instance, so
	 * every cached DAO field below is shared by the whole process.
	 */
	private static DSDAOFactory instance = null;

	/**
	 * Public and static, and not written anywhere in this class; userName, unlike it, is also set
	 * through setUserName.
	 */
	public static String projectId = null;

	public static String userName = null;

	private IPlanDAO planDAO = null;

	private IRequirementDAO requirementDAO = null;

	private IRoleUserDAO roleUserDAO = null;

	private IRunnerDAO runnerDAO = null;

	private IRuntimeDAO runtimeDAO = null;

	private IRunTimeAddFunDAO runAddDAO = null;

	private ISetDAO setDAO = null;

	private ISystemDAO systemDAO = null;

	private ISystemUserDAO systemUserDAO = null;

	private ITestCaseDAO testCaseDAO = null;
	
	private IComponentDAO componentDAO = null;
	
	private IRunHandlePlanDao runHandlePlanDao = null;

	private IScriptAndData demoScriptAndData = null;
	
	private ITestCaseExtDAO testcaseextDAO = null;
	
	private ISetExtDAO setextDAO = null;
	
	private IPlanExtDAO planextDAO = null;
	
	private IRequirementExtDAO requirementextDAO = null;
	
	private IComponentExtDAO componentextDAO = null;
	
	private DSDAOFactory() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build separate
	 * factories.
	 */
	public synchronized static IDAOFactory getInstance() {
		if (instance == null)
			instance = new DSDAOFactory();
		return instance;
	}

	/**
	 * Builds a DBCP BasicDataSource for the MySQL driver, taking url, user name and password from
	 * the Hibernate configuration file named by HibernateSessionFactory.getConfigFile(). If that
	 * file cannot be loaded, configure() throws and the caller's catch handles it.
	 */
	private DataSource setupDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();

		Properties props = new Properties();

		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle", "5");
		props.setProperty("initialSize", "10");
		props.setProperty("maxWait", "-1");
		// 数据库地址与账号取自 Hibernate 配置（hibernate.cfg.xml 的 connection.*）
		org.hibernate.cfg.Configuration cfg = new org.hibernate.cfg.Configuration().configure(com.hibernate.sessionfactory.HibernateSessionFactory.getConfigFile());
		props.setProperty("url", cfg.getProperty("connection.url"));
		props.setProperty("username", cfg.getProperty("connection.username"));
		String password = cfg.getProperty("connection.password");
		// Properties.setProperty rejects a null value with NullPointerException, so a missing
		// connection.password is stored as an empty string.
		props.setProperty("password", password == null ? "" : password);

		BasicDataSourceFactory.createDataSource(props);
		ds.setDriverClassName(props.getProperty("driverClassName"));
		ds.setUsername(props.getProperty("username"));
		ds.setPassword(props.getProperty("password"));
		ds.setUrl(props.getProperty("url"));

		return ds;
	}

	public IPlanDAO getPlanDAO() {
		try {
			if (planDAO == null) {
				// A null DBconfig.db_name makes equals throw NullPointerException, and the catch
				// below turns that into a null result. An unknown name returns null without
				// caching, so the next call tries again.
				if (DBconfig.db_name.equals("mysql")) {
					planDAO = new PlanDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					planDAO = new com.ralrivo.tc.db2.dao.PlanDAO();
				} else
					return null;
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return planDAO;
	}

	/**
	 * Unlike the other getters, an unrecognised db_name does not yield null here: each call
	 * returns a new MySQL RequirementDAO that is never stored in requirementDAO.
	 */
	public IRequirementDAO getRequirementDAO() {

		try {
			if (requirementDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					requirementDAO = new RequirementDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					requirementDAO = new com.ralrivo.tc.db2.dao.RequirementDAO();
				} else
					return new RequirementDAO();
			}
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return requirementDAO;

	}

	/**
	 * For an unrecognised db_name, roleUserDAO stays null, so null is returned and creation is
	 * retried on the next call. getRunnerDAO, getSetDAO, getSystemDAO, getSystemUserDAO and
	 * getTestCaseDAO follow the same pattern.
	 */
	public IRoleUserDAO getRoleUserDAO() {
		try {
			if (roleUserDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					roleUserDAO = new RoleUserDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					roleUserDAO = new com.ralrivo.tc.db2.dao.RoleUserDAO();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return roleUserDAO;
	}

	/**
	 * runner and argusArray are used only when the DAO is first created; later calls return the
	 * cached RunnerDAO whatever arguments they pass.
	 */
	public IRunnerDAO getRunnerDAO(RunnerResourceEventListener runner,
			String[] argusArray) {
		try {
			if (runnerDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					runnerDAO = new RunnerDAO(runner, argusArray);
				} else if (DBconfig.db_name.equals("db2")) {
					runnerDAO = new com.ralrivo.tc.db2.dao.RunnerDAO(runner,
							argusArray);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return runnerDAO;

	}

	/**
	 * Not cached: each call builds a new runtime DAO, and getRunTimeExtendDAO below works the same
	 * way.
	 */
	public IRuntimeDAO getRuntimeDAO() {
		try {
			if (DBconfig.db_name.equals("mysql")) {
				return new RuntimeDAO();
			} else if (DBconfig.db_name.equals("db2")) {
				return new com.ralrivo.tc.db2.dao.RuntimeDAO();
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public IRunTimeExtendDAO getRunTimeExtendDAO() {
		try {
			if (DBconfig.db_name.equals("mysql")) {
				return new RunTimeExtendDAO();
			} else if (DBconfig.db_name.equals("db2")) {
				return new com.ralrivo.tc.db2.dao.RunTimeExtendDAO();
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public IRunTimeAddFunDAO RunTimeAddFunDAO() {
		try {
			// setupDataSource runs before every creation, and any exception from it, such as an
			// unloadable Hibernate configuration, makes this method return null instead of a DAO.
			// The DAO is built anew on each call, and an unrecognised db_name gives null.
			setupDataSource();
			if(DBconfig.db_name.equals("mysql")){
				return new RunTimeAddFunDAO();
			}else if (DBconfig.db_name.equals("db2")){
				return new com.ralrivo.tc.db2.dao.RunTimeAddFunDAO();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public ISetDAO getSetDAO() {
		try {
			if (setDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					setDAO = new SetDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					setDAO = new com.ralrivo.tc.db2.dao.SetDAO();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return setDAO;

	}

	public ISystemDAO getSystemDAO() {
		try {
			if (systemDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					systemDAO = new SystemDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					systemDAO = new com.ralrivo.tc.db2.dao.SystemDAO();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return systemDAO;

	}

	public ISystemUserDAO getSystemUserDAO() {
		try {
			if (systemUserDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					systemUserDAO = new SystemUserDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					systemUserDAO = new com.ralrivo.tc.db2.dao.SystemUserDAO();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return systemUserDAO;
	}

	public ITestCaseDAO getTestCaseDAO() {
		try {
			if (testCaseDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					testCaseDAO = new TestCaseDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					testCaseDAO = new com.ralrivo.tc.db2.dao.TestCaseDAO();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return testCaseDAO;
	}

	/**
	 * Independent of db_name. If constructing DemoScriptAndData throws, an error dialog is shown
	 * and null is returned while the field stays null, so the next call retries.
	 */
	public IScriptAndData getScriptAndData() {
		if (demoScriptAndData == null) {
			try {
				demoScriptAndData = new DemoScriptAndData();
			} catch (Exception e) {
				JOptionPane.showConfirmDialog(null,
						"Setup ARConsole Data Source Failed\n\n"
								+ e.getLocalizedMessage(), "Fatal",
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			}
		}
		return demoScriptAndData;
	}

	/**
	 * Builds a new component DAO on every call and overwrites componentDAO. For an unrecognised
	 * db_name, the instance from an earlier call is returned, or null if there was none.
	 */
	public IComponentDAO getComponentDAO() {
		try {
			if(DBconfig.db_name.equals("mysql")){
				componentDAO = new ComponentDAO();
			}else if(DBconfig.db_name.equals("db2")){
				componentDAO = new com.ralrivo.tc.db2.dao.ComponentDAO();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
		
		return componentDAO;
	}
	
	/**
	 * The unbraced null check governs the whole if-else chain, so once a DAO is cached it is
	 * returned without reading db_name again.
	 */
	public IRunHandlePlanDao getRunHandlePlanDao(){
		try {
			if(runHandlePlanDao == null)
				if(DBconfig.db_name.equals("mysql")){
					runHandlePlanDao = new RunHandlePlanDao();
				}else if(DBconfig.db_name.equals("db2")){
					runHandlePlanDao = new com.ralrivo.tc.db2.dao.RunHandlePlanDao();
				}
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}		
		return runHandlePlanDao;
	}

	/**
	 * This getter and the Ext getters below it each create one instance of a fixed class
	 * regardless of db_name, then cache it.
	 */
	public ITestCaseExtDAO getTestCaseExtDAO() {
		try {
			if(testcaseextDAO == null){
				testcaseextDAO = new TestCaseExtDAO();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
		return testcaseextDAO;
	}

	public ISetExtDAO getSetExtDAO() {
		try {
			if(setextDAO == null){
				setextDAO = new SetExtDAO();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return setextDAO;
	}

	public IPlanExtDAO getPlanExtDAO() {
		try {
			if(planextDAO == null){
				planextDAO = new PlanExtDAO();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return planextDAO;
	}

	public IRequirementExtDAO getRequirementExtDAO() {
		try {
			if(requirementextDAO == null){
				requirementextDAO = new RequirementExtDAO();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return requirementextDAO;
	}

	public IComponentExtDAO getComponentExtDAO() {
		try {
			if(componentextDAO == null){
				componentextDAO = new ComponentExtDaoExtend();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return componentextDAO;
	}
	
	/**
	 * Replaces the user name held in the static field, which is visible to every reader in the
	 * process.
	 */
	public static void setUserName(String userName){
		DSDAOFactory.userName = userName;
	}

	public ICaseSceneDAO getCaseSceneExtDAO() {
		return null;
	}

}
