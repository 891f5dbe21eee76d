/*
 * Lazily builds and caches one data-access object per interface, plus two service objects, behind
 * a single shared factory. Callers first call getInstance and then a getter. Most getters read
 * DBconfig.db_name once, on the first call that finds their field null, and build either the
 * mysql.impl or the db2.impl class of the same simple name. The result is kept in a field, so
 * later calls return the same object. When db_name matches neither "mysql" nor "db2", or
 * construction throws, the field stays null, the getter returns null, and the next call tries
 * again.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.db2.impl.AttendanceCheckDaoimp;
import com.lormeria.cbod.flex.dao.inter.AttendanceCheckDao;
import com.lormeria.cbod.flex.dao.inter.IAttendanceDAO;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IAutoPlatformDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.dao.inter.ILockManageDao;
import com.lormeria.cbod.flex.dao.inter.IMcmReportDAO;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectGroupDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;
import com.lormeria.cbod.flex.dao.inter.IProjectProcessDAO;
import com.lormeria.cbod.flex.dao.inter.IReviewDAO;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.dao.inter.ITcDataDictDAO;
import com.lormeria.cbod.flex.dao.inter.ITcDataportDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRoleUserDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneSynchronizedDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.AutoPlatformDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.BugViewDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.EXTExecutorDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.LockManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.McmReportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.PlanVersionReqDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectAttValueDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectAttributeDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectAttributeRelationImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectBaseInfoDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectGroupDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectProcessDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectProcessImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.RptDataDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcDataDictDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcDataportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementExtendDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcRoleUserDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseConfigDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseExtendDAO;
import com.lormeria.cbod.flex.service.impl.LockManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.PlanVersionReqServiceImpl;
import com.lormeria.cbod.flex.service.inter.ILockManageService;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;

import mypack.DBconfig;

/**
 * No constructor is declared, so the implicit public one lets code build extra factories. Each
 * extra factory has its own instance caches but shares the static attdao.
 */
public class FlexDAOFactory {
	/**
	 * Holds the factory returned by getInstance. It is null until the first call and is never
	 * reset afterwards.
	 */
	private static FlexDAOFactory instance=null;
	/**
	 * Each cache field below starts null. It stays null until its getter succeeds: a failed
	 * construction or an unrecognised db_name leaves it null, so the getter runs its selection
	 * again on the next call.
	 */
	private ITestCaseDAO testCaseDAO=null;  
	private IReviewDAO reviewDAO=null;
	private ISetDAO setDAO=null;
	private IUserAccountDAO userAccountDAO=null;
	private IProjectDAO projectDAO=null;
	private IPriorityDAO priorityDAO=null;
	private IAttributeDAO attributeDAO=null;
	private ITcRequirementDAO tcRequirementDAO=null;
	private IUploadDAO uploadDAO=null;
	private IComponentDAO componentDAO=null;
	private ITcSceneDAO tcSceneDAO=null;
	private ITcSceneSynchronizedDAO tcSceneSyncDAO=null;
	/**
	 * The name planDAO differs from its getter getTcPlanDAO. Search by the getter when tracing
	 * uses.
	 */
	private ITcPlanDAO planDAO=null;
	private ITcSetRunDAO setRunDAO=null;
	private ITaskManageDAO taskManageDAO=null;
	private ITcDataportDAO dataPortDAO=null;
	private ITcDataDictDAO dictDAO=null;
	private IAutoPlatformDAO autoPlateDAO=null;
	private ITcRoleUserDAO tcRoleUserDAO=null;
	/**
	 * This cache, for IProjectProcess, is separate from processDAO below, which caches the
	 * distinct IProjectProcessDAO interface. The two getters never share an object.
	 */
	private IProjectProcess projectProcess=null;
	private IPlanVersionReqDao versionReqDao=null;
	/**
	 * This caches a service rather than a DAO. Its getter never reads db_name.
	 */
	private IPlanVersionReqService versionReqService=null;
	private ILockManageDao lockManageDao=null;
	/**
	 * This service is also created without a database check. See getLockManageService.
	 */
	private ILockManageService lockManageService=null;
	private ITestCaseExtendDAO caseExtendDAO=null;
	private ITcRequirementExtendDAO reqExtendDAO=null;
	private IComponentSynchronizedDAO componentSynDAO=null;
	/**
	 * The name is spelled extExectorDAO here. Keep the spelling in mind when searching for the
	 * EXTExecutor cache.
	 */
	private IEXTExecutorDAO extExectorDAO=null;
	private IProjectProcessDAO processDAO=null;
	private ITestCaseConfigDAO caseConfigDAO=null;
	private IProjectAttributeDAO projectAttDao=null;
	private IProjectAttValueDao projectAttValueDao=null;
	private IProjectAttributeRelationDao projectRelation=null;
	private IProjectBaseInfoDAO projectBaseInfoDAO=null;
	private ISystemDAO systemDAO=null;
	private IBugViewDAO bugViewDao=null;
	private IMcmReportDAO mcmReportDao=null;
	/**
	 * rptDataDAO and attendanceDAO have package access instead of private. Other classes in this
	 * package can therefore read or overwrite these cached objects without going through the
	 * getters.
	 */
	IRptDataDAO rptDataDAO=null;
	IAttendanceDAO attendanceDAO=null;
	private IProjectGroupDAO proGroupDAO=null;
	/**
	 * This is the only static cache. One AttendanceCheckDaoimp is shared across every
	 * FlexDAOFactory object, while the other caches belong to the single factory object that holds
	 * them.
	 */
	private static AttendanceCheckDao attdao=null;
	
	/**
	 * Creates the db2.impl AttendanceCheckDaoimp on the first call and returns it on every later
	 * one, whatever DBconfig.db_name holds. There is no try block, so a constructor exception
	 * reaches the caller and attdao stays null.
	 */
	public AttendanceCheckDao getAttendCheckDAO(){
		if(attdao==null){
				attdao=new AttendanceCheckDaoimp();
		}
		return attdao;
	}
	/**
	 * The first call constructs the factory. Every later call returns that same object, so all
	 * callers using this method share the DAO caches held in its fields.
	 */
	@SuppressWarnings("static-access")
	public static FlexDAOFactory  getInstance() {
		if(instance==null)
			instance=new FlexDAOFactory();
		return instance;
	}
	
	/**
	 * Example of the shared getter pattern: with db_name "mysql", the first call builds
	 * mysql.impl.TestCaseDAO, stores it and returns it. The second call finds the field set and
	 * returns that same object. With "db2" the db2.impl class is built instead.
	 */
	public ITestCaseDAO getTestCaseDAO() {
		try {
			if (testCaseDAO == null) {
				// The comparison is case-sensitive: "MySQL" matches neither branch and the method
				// returns null. equals is invoked on db_name itself, so a null db_name throws
				// NullPointerException, which the catch below prints and turns into a null return.
				if (DBconfig.db_name.equals("mysql")) {
					testCaseDAO = new  com.lormeria.cbod.flex.dao.mysql.impl.TestCaseDAO();

				} else if (DBconfig.db_name.equals("db2")) {
					testCaseDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseDAO();
				}
			}
			// db_name is consulted only while the field is null. Changing DBconfig.db_name after
			// the first successful call therefore does not swap the cached implementation.
			return testCaseDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same lazy, db_name-driven creation as getTestCaseDAO. The result is null when db_name is
	 * unrecognised or the review DAO constructor throws.
	 */
	public IReviewDAO getReviewDAO(){
		try {
			if (reviewDAO==null) {
				if (DBconfig.db_name.equals("mysql")) {
					reviewDAO = new com.lormeria.cbod.flex.dao.mysql.impl.ReviewDAO();
				} else if (DBconfig.db_name.equals("db2")) {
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
	 * Callers must test the result for null, because an unknown db_name is reported only by a null
	 * return, not by an exception.
	 */
	public ISetDAO getSetDAO(){
		try {
			if (setDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					setDAO = new com.lormeria.cbod.flex.dao.mysql.impl.SetDAO();
				} else if (DBconfig.db_name.equals("db2")) {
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
	 * Builds the user-account DAO for the configured database once and returns the cached object
	 * afterwards.
	 */
	public IUserAccountDAO getUserAccountDAO(){
		try {
			if (userAccountDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					userAccountDAO = new com.lormeria.cbod.flex.dao.mysql.impl.UserAccountDAO();
				} else if (DBconfig.db_name.equals("db2")) {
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
	 * Picks mysql.impl.ProjectDAO or db2.impl.ProjectDAO by db_name on the first successful call
	 * and returns that object from then on.
	 */
	public IProjectDAO getProjectDAO() {
		try {
			if (projectDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectDAO = new com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO();
				} else if (DBconfig.db_name.equals("db2")) {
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
	 * Same pattern for the priority DAO, with both classes named in full because both share the
	 * simple name PriorityDAO.
	 */
	public IPriorityDAO getPriorityDAO(){
		try {
			if (priorityDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					priorityDAO = new com.lormeria.cbod.flex.dao.mysql.impl.PriorityDAO();
				} else if (DBconfig.db_name.equals("db2")) {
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
	 * Caches the attribute DAO. Note that the project-specific attribute data has separate caches
	 * further down.
	 */
	public IAttributeDAO getAttributeDAO(){
		try {
			if (attributeDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					attributeDAO = new com.lormeria.cbod.flex.dao.mysql.impl.AttributeDAO();
				} else if (DBconfig.db_name.equals("db2")) {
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
	 * Lazily creates the requirement DAO. The extended requirement DAO has its own cache and
	 * getter, getTcRequirementExtendDAO.
	 */
	public ITcRequirementDAO getTcRequirementDAO(){
		try {
			if (tcRequirementDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tcRequirementDAO = new com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					tcRequirementDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcRequirementDAO();
				}
			}
			return tcRequirementDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fills planDAO, the field whose name differs from this getter.
	 */
	public ITcPlanDAO getTcPlanDAO(){
		try {
			if (planDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					planDAO = new com.lormeria.cbod.flex.dao.mysql.impl.TcPlanDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					planDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcPlanDAO();
				}
			}
			return planDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Caches the scene DAO. The synchronized scene DAO below is a separate object with its own
	 * field.
	 */
	public ITcSceneDAO getTcSceneDAO(){
		try {
			if (tcSceneDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tcSceneDAO = new com.lormeria.cbod.flex.dao.mysql.impl.TcSceneDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					tcSceneDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcSceneDAO();
				}
			}
			return tcSceneDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Stores into tcSceneSyncDAO. It is created independently of tcSceneDAO, so obtaining one does
	 * not create the other.
	 */
	public ITcSceneSynchronizedDAO getTcSceneSynchronizedDAO(){
		try {
			if (tcSceneSyncDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tcSceneSyncDAO = new com.lormeria.cbod.flex.dao.mysql.impl.TcSceneSynchronizedDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					tcSceneSyncDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcSceneSynchronizedDAO();
				}
			}
			return tcSceneSyncDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Lazily selects the upload DAO by database type and returns null on an unrecognised type or a
	 * construction failure.
	 */
	public IUploadDAO getUploadDAO(){
		try {
			if (uploadDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					uploadDAO = new com.lormeria.cbod.flex.dao.mysql.impl.UploadDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					uploadDAO = new com.lormeria.cbod.flex.dao.db2.impl.UploadDAO();
				}
			}
			return uploadDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Caches the component DAO. getComponentSynDAO keeps a separate object for the synchronized
	 * variant.
	 */
	public IComponentDAO getComponentDAO(){
		try {
			if (componentDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					componentDAO = new com.lormeria.cbod.flex.dao.mysql.impl.ComponentDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					componentDAO = new com.lormeria.cbod.flex.dao.db2.impl.ComponentDAO();
				}
			}
			return componentDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fills setRunDAO, the cache for ITcSetRunDAO.
	 */
	public ITcSetRunDAO getTcSetRunDAO(){
		try {
			if (setRunDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					setRunDAO = new com.lormeria.cbod.flex.dao.mysql.impl.TcSetRunDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					setRunDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcSetRunDAO();
				}
			}
			return setRunDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same lazy selection for the task-management DAO.
	 */
	public ITaskManageDAO getTaskManageDAO(){
		try {
			if (taskManageDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					taskManageDAO = new com.lormeria.cbod.flex.dao.mysql.impl.TaskManageDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					taskManageDAO = new com.lormeria.cbod.flex.dao.db2.impl.TaskManageDAO();
				}
			}
			return taskManageDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The unqualified PlanVersionReqDaoImpl resolves through the import to the mysql.impl class.
	 * The db2 branch spells its class in full because both share a simple name.
	 */
	public IPlanVersionReqDao getVersionReqDao(){
		try {
			if (versionReqDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					versionReqDao = new PlanVersionReqDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					versionReqDao = new com.lormeria.cbod.flex.dao.db2.impl.PlanVersionReqDaoImpl();
				}
			}
			return versionReqDao;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds PlanVersionReqServiceImpl on the first call without reading db_name and without a try
	 * block. A constructor exception therefore propagates to the caller instead of becoming null.
	 */
	public IPlanVersionReqService getVersionReqService(){
		if (versionReqService == null) {
			versionReqService = new PlanVersionReqServiceImpl();
		}
		return versionReqService;
	}
	
	/**
	 * The mysql branch uses the imported mysql.impl LockManageDaoImpl, and the db2 branch the
	 * fully qualified db2.impl class.
	 */
	public ILockManageDao getLockManageDao(){
		try {
			if (lockManageDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					lockManageDao = new LockManageDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					lockManageDao = new com.lormeria.cbod.flex.dao.db2.impl.LockManageDaoImpl();
				}
			}
			return lockManageDao;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Like getVersionReqService, this is created regardless of db_name. Any constructor exception
	 * propagates, leaving lockManageService null for the next attempt.
	 */
	public ILockManageService getLockManageService(){
		if (lockManageService == null) {
			lockManageService = new LockManageServiceImpl();
		}
		return lockManageService;
	}
	
	/**
	 * The unqualified TcRequirementExtendDAO comes from the mysql.impl import. The result is
	 * cached in reqExtendDAO.
	 */
	public ITcRequirementExtendDAO getTcRequirementExtendDAO(){
		try {
			if (reqExtendDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					reqExtendDAO = new TcRequirementExtendDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					reqExtendDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcRequirementExtendDAO();
				}
			}
			return reqExtendDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The imported mysql.impl TestCaseExtendDAO serves "mysql" and the db2.impl class serves
	 * "db2". The cache field is caseExtendDAO.
	 */
	public ITestCaseExtendDAO getTestCaseExtendDAO(){
		try {
			if (caseExtendDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					caseExtendDAO = new TestCaseExtendDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					caseExtendDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseExtendDAO();
				}
			}
			return caseExtendDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Caches the synchronized component DAO in componentSynDAO. It is independent of componentDAO.
	 */
	public IComponentSynchronizedDAO getComponentSynDAO(){
		try {
			if (componentSynDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					componentSynDAO = new ComponentSynchronizedDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					componentSynDAO = new com.lormeria.cbod.flex.dao.db2.impl.ComponentSynchronizedDAO();
				}
			}
			return componentSynDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The mysql branch uses the imported mysql.impl TcDataportDAO and the db2 branch the fully
	 * qualified db2.impl class. The object is cached in dataPortDAO.
	 */
	public ITcDataportDAO getTcDataportDAO(){
		try {
			if (dataPortDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					dataPortDAO = new TcDataportDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					if (dataPortDAO == null) {
						dataPortDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcDataportDAO();
					}
				}
			}
			return dataPortDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The getter name getTcDataDicExtDao differs from both the interface ITcDataDictDAO and the
	 * field dictDAO. The mysql class comes from the mysql.impl import.
	 */
	public ITcDataDictDAO getTcDataDicExtDao(){
		try {
			if (dictDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					dictDAO = new TcDataDictDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					dictDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcDataDictDAO();
				}
			}
			return dictDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Fills extExectorDAO with the mysql.impl EXTExecutorDAO from the import, or with the db2.impl
	 * class.
	 */
	public IEXTExecutorDAO getEXTExecutorDAO(){
		try {
			if (extExectorDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					extExectorDAO = new EXTExecutorDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					extExectorDAO = new com.lormeria.cbod.flex.dao.db2.impl.EXTExecutorDAO();
				}
			}
			return extExectorDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Caches into autoPlateDAO. The mysql branch uses the imported mysql.impl AutoPlatformDAO.
	 */
	public IAutoPlatformDAO getAutoPlatformDAO(){
		try {
			if (autoPlateDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					autoPlateDAO = new AutoPlatformDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					autoPlateDAO = new com.lormeria.cbod.flex.dao.db2.impl.AutoPlatformDAO();
				}
			}
			return autoPlateDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Same lazy selection for the role-user DAO, cached in tcRoleUserDAO.
	 */
	public ITcRoleUserDAO getTcRoleUserDAO(){
		try {
			if (tcRoleUserDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tcRoleUserDAO = new TcRoleUserDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					tcRoleUserDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcRoleUserDAO();
				}
			}
			return tcRoleUserDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns the IProjectProcessDAO implementation held in processDAO. This is not the same
	 * object that getProjectProcess returns.
	 */
	public IProjectProcessDAO getProjectProcessDAO(){
		try {
			if (processDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					processDAO = new ProjectProcessDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					processDAO = new com.lormeria.cbod.flex.dao.db2.impl.ProjectProcessDAO();
				}
			}
			return processDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Caches the test-case configuration DAO in caseConfigDAO, chosen by db_name on the first
	 * successful call.
	 */
	public ITestCaseConfigDAO getTestCaseConfigDAO(){
		try {
			if (caseConfigDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					caseConfigDAO = new TestCaseConfigDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					caseConfigDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseConfigDAO();
				}
			}
			return caseConfigDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Caches the project attribute DAO in projectAttDao. Values and relations have their own
	 * getters below.
	 */
	public IProjectAttributeDAO getProjectAttributeDao(){
		try {
			if (projectAttDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectAttDao = new ProjectAttributeDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectAttDao = new com.lormeria.cbod.flex.dao.db2.impl.ProjectAttributeDaoImpl();
				}
			}
			return projectAttDao;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Lazily selects the bug-view DAO, with the mysql class taken from the mysql.impl import.
	 */
	public IBugViewDAO getBugViewDAO(){
		try {
			if (bugViewDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					bugViewDao = new BugViewDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					bugViewDao = new com.lormeria.cbod.flex.dao.db2.impl.BugViewDAO();
				}
			}
			return bugViewDao;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Caches the IProjectProcess implementation in projectProcess, separately from processDAO,
	 * using ProjectProcessImpl classes rather than ProjectProcessDAO.
	 */
	public IProjectProcess getProjectProcess(){
		try {
			if (projectProcess == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectProcess = new ProjectProcessImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectProcess = new com.lormeria.cbod.flex.dao.db2.impl.ProjectProcessImpl();
				}
			}
			return projectProcess;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns the attribute-value DAO cached in projectAttValueDao, built from
	 * ProjectAttValueDaoImpl for the configured database.
	 */
	public IProjectAttValueDao getProjectAttributeValueDao(){
		try {
			if (projectAttValueDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectAttValueDao = new ProjectAttValueDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectAttValueDao = new com.lormeria.cbod.flex.dao.db2.impl.ProjectAttValueDaoImpl();
				}
			}
			return projectAttValueDao;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Caches into projectRelation. The mysql branch uses the imported
	 * ProjectAttributeRelationImpl.
	 */
	public IProjectAttributeRelationDao getProjectAttRelationDao(){
		try {
			if (projectRelation == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectRelation = new ProjectAttributeRelationImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectRelation = new com.lormeria.cbod.flex.dao.db2.impl.ProjectAttributeRelationImpl();
				}
			}
			return projectRelation;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Lazily builds the project base-info DAO for the configured database and keeps it in
	 * projectBaseInfoDAO.
	 */
	public IProjectBaseInfoDAO getProjectBaseInfoDAO(){
		try {
			if (projectBaseInfoDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectBaseInfoDAO = new ProjectBaseInfoDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					projectBaseInfoDAO = new com.lormeria.cbod.flex.dao.db2.impl.ProjectBaseInfoDAO();
				}
			}
			return projectBaseInfoDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null when db_name is neither recognised value, as with the other selecting getters.
	 */
	public ISystemDAO getSystemDAO(){
		try {
			if (systemDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					systemDAO = new com.lormeria.cbod.flex.dao.db2.impl.SystemDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					systemDAO = new com.lormeria.cbod.flex.dao.db2.impl.SystemDAO();
				}
			}
			return systemDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Same lazy selection for the report DAO, cached in mcmReportDao.
	 */
	public IMcmReportDAO getMcmReportDAO(){
		try {
			if(mcmReportDao == null){
				if(DBconfig.db_name.equals("mysql")){
					mcmReportDao = new McmReportDAO();
					
				}else if(DBconfig.db_name.equals("db2")){
					mcmReportDao = new com.lormeria.cbod.flex.dao.db2.impl.McmReportDAO();
				}
			}
			return mcmReportDao;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fills the package-access field rptDataDAO. Code in this package that sets the field directly
	 * bypasses this selection.
	 */
	public IRptDataDAO getRptDataDAO(){
		try {
			if (rptDataDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					rptDataDAO = new RptDataDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					rptDataDAO = new com.lormeria.cbod.flex.dao.db2.impl.RptDataDAO();
				}
			}
			return rptDataDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * "mysql" and "db2" share one implementation. Any other value returns null on every call.
	 */
	public IAttendanceDAO getAttendanceDAO(){
		try {
			if (attendanceDAO == null) {
				if (DBconfig.db_name.equals("mysql") || DBconfig.db_name.equals("db2")) {
					// 一个实现: 两种库的考勤 SQL 相同
					attendanceDAO = new com.lormeria.cbod.flex.dao.db2.impl.AttendanceDAO();
				}
			}
			// If an earlier call left attendanceDAO null, nothing was cached, so the condition is
			// evaluated again on this call.
			return attendanceDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * This getter never reads DBconfig.db_name. It always builds the imported mysql.impl
	 * ProjectGroupDAO, so it returns null only when that constructor throws.
	 */
	public IProjectGroupDAO getProjectGroupDAO(){
		try {
			if (proGroupDAO == null) {
				proGroupDAO = new ProjectGroupDAO();
			}
			return proGroupDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
