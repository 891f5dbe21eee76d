/*
 * Hands out one shared instance of each data-access and service object in the test center and
 * creates each one lazily on first request. getInstance keeps a single static factory. Each getter
 * checks its own field, builds the concrete implementation while that field is null, and returns
 * the cached object on later calls. Callers that go through getInstance therefore share the same
 * DAO and service objects. The directory, category and document DAO getters pick a MySQL or DB2
 * implementation from DBconfig.db_name and return null when neither name matches or the check
 * throws. destroy only asks the JVM to collect garbage and leaves every cache in place.
 */
package com.ixvavex.testcenter.util;

import com.ixvavex.testcenter.dao.impl.CaseSceneExtDAO;
import com.ixvavex.testcenter.dao.impl.CaseSceneExtDAOExtend;
import com.ixvavex.testcenter.dao.impl.ComponentExtDaoExtend;
import com.ixvavex.testcenter.dao.impl.DataDicExtDao;
import com.ixvavex.testcenter.dao.impl.DataPortExtDao;
import com.ixvavex.testcenter.dao.impl.EnvironmentExtDaoImpl;
import com.ixvavex.testcenter.dao.impl.MachineAddExtDao;
import com.ixvavex.testcenter.dao.impl.MachineDeleteExtDao;
import com.ixvavex.testcenter.dao.impl.MachineQueryExtDao;
import com.ixvavex.testcenter.dao.impl.MachineUpdateExtDao;
import com.ixvavex.testcenter.dao.impl.NoticeDAOImpl;
import com.ixvavex.testcenter.dao.impl.PlanExtDAO;
import com.ixvavex.testcenter.dao.impl.RequestResourceExtDaoImpl;
import com.ixvavex.testcenter.dao.impl.RequirementExtDAO;
import com.ixvavex.testcenter.dao.impl.ResourceGroupExtDaoImpl;
import com.ixvavex.testcenter.dao.impl.RoleUserExtDAO;
import com.ixvavex.testcenter.dao.impl.SetExtDAO;
import com.ixvavex.testcenter.dao.impl.SysConfigExtDAO;
import com.ixvavex.testcenter.dao.impl.TestCaseExtDAO;
import com.ixvavex.testcenter.dao.impl.TestItemDAOImpl;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAOExtend;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.IDataDicExtDao;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.dao.inter.IEnvironmentExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineAddExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineDeleteExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineQueryExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineUpdateExtDao;
import com.ixvavex.testcenter.dao.inter.INoticeDAO;
import com.ixvavex.testcenter.dao.inter.IPlanExtDAO;
import com.ixvavex.testcenter.dao.inter.IRequestResourceExtDao;
import com.ixvavex.testcenter.dao.inter.IRequirementExtDAO;
import com.ixvavex.testcenter.dao.inter.IResourceGroupExtDao;
import com.ixvavex.testcenter.dao.inter.IRoleUserExtDAO;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.ixvavex.testcenter.dao.inter.ISysConfigExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestItemDAO;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IReportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.CustomizeFieldsDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ReportDAO;
import com.lormeria.cbod.flex.dm.dao.impl.DMCateDaoImpl;
import com.lormeria.cbod.flex.dm.dao.impl.DMDirDaoImpl;
import com.lormeria.cbod.flex.dm.dao.impl.DMDocDaoImpl;
import com.lormeria.cbod.flex.dm.dao.inter.IDMCateDao;
import com.lormeria.cbod.flex.dm.dao.inter.IDMDirDao;
import com.lormeria.cbod.flex.dm.dao.inter.IDMDocDao;
import com.lormeria.cbod.flex.dm.service.impl.DMCateServiceImpl;
import com.lormeria.cbod.flex.dm.service.impl.DMDirServiceImpl;
import com.lormeria.cbod.flex.dm.service.impl.DMDocServiceImpl;
import com.lormeria.cbod.flex.dm.service.inter.IDMCateService;
import com.lormeria.cbod.flex.dm.service.inter.IDMDirService;
import com.lormeria.cbod.flex.dm.service.inter.IDMDocService;
import com.lormeria.cbod.flex.lock.dao.impl.LockDaoImpl;
import com.lormeria.cbod.flex.lock.dao.inter.ILockDao;
import com.lormeria.cbod.flex.lock.service.impl.LockServiceImpl;
import com.lormeria.cbod.flex.lock.service.inter.ILockService;
import com.lormeria.cbod.flex.service.impl.CustomizeFieldsServiceImpl;
import com.lormeria.cbod.flex.service.impl.ReportServiceImpl;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;
import com.lormeria.cbod.flex.service.inter.IReportService;

import mypack.DBconfig;

/**
 * ap数据层工厂类
 */
public class DAOFactroy {

	/**
	 * Set by the first getInstance call and never cleared, so the same factory and its cached
	 * objects are reused for as long as the class stays loaded.
	 */
	private static DAOFactroy instance;
	/**
	 * Stays null until getComponentExtDAO first runs. From then on it holds a
	 * ComponentExtDaoExtend, which every component caller receives.
	 */
	private IComponentExtDAO icoponentExtDAO = null;
	private IPlanExtDAO iplanExtDAO = null;
	private IRequirementExtDAO irequirementExtDAO = null;
	/**
	 * The two scene DAOs are cached in separate fields and built independently, so
	 * getCaseSceneExtDAO and getCaseSceneExtDAOExttend never return the same object.
	 */
	private ICaseSceneDAO icaseSceneDAO = null;
	private ICaseSceneDAOExtend icaseSceneDAOExtend = null;

	private IRoleUserExtDAO iroleUserExtDAO = null;
	private ISetExtDAO isetExtDAO = null;
	private ITestCaseExtDAO itestCaseExtDAO = null;
	private ISysConfigExtDAO isysConfigExtDAO = null;
	private IDataDicExtDao idataDicExtDao = null;
	private INoticeDAO noticeDAO = null;
	private ITestItemDAO itemDAO = null;

	// 环境管理
	private IMachineAddExtDao iMachineAddExtdao = null;
	private IMachineDeleteExtDao iMachineDeleteExtDao = null;
	private IMachineQueryExtDao iMachineQueryExtDao = null;
	private IMachineUpdateExtDao iMachineUpdateExtDao = null;
	private IEnvironmentExtDao iEnExtDao = null;
	private IResourceGroupExtDao iRgExtDao = null;
	private IRequestResourceExtDao iReqExtDao = null;

	// 数据对接点
	private IDataPortExtDao iDpExtDao = null;

	// 目录管理
	private IDMDirDao dmDao = null;

	/**
	 * Filled separately from dmDao. getDmService does not hand the DAO to the service it builds,
	 * so the two caches are populated independently.
	 */
	private IDMDirService dmService = null;

	// 文档管理
	private IDMCateDao dmCateDao = null;
	private IDMCateService dmCateService = null;

	// 锁
	private ILockDao lockDao = null;
	/**
	 * Built without reference to lockDao, in the same way as the other service and DAO pairs in
	 * this class.
	 */
	private ILockService lockService = null;

	// 文档管理
	private IDMDocDao dmDocDao = null;
	private IDMDocService dmDocService = null;

	// 自定义字段
	private ICustomizeFieldsDao fieldsDao = null;
	private ICustomizeFieldsService fieldsService = null;

	// 报表管理
	private IReportDAO reportDao = null;
	private IReportService reportService = null;

	/**
	 * Synchronized on the class, so concurrent first calls through this method produce one
	 * factory. After the first call it only returns the stored object.
	 */
	public static synchronized DAOFactroy getInstance() {
		if (instance == null)
			instance = new DAOFactroy();

		return instance;
	}

	/**
	 * 需求批量创建
	 * 
	 */

	public IRequestResourceExtDao getReqExtDao() {
		// Lazy pattern used by the getters below: the first call builds the implementation and
		// later calls return it again. For example, two calls yield the same
		// RequestResourceExtDaoImpl.
		if (iReqExtDao == null) {
			iReqExtDao = new RequestResourceExtDaoImpl();
		}
		return iReqExtDao;
	}

	/**
	 * 创建资源环境
	 * 
	 */
	public IEnvironmentExtDao getEnExtDao() {
		if (iEnExtDao == null) {
			iEnExtDao = new EnvironmentExtDaoImpl();
		}
		return iEnExtDao;
	}

	/**
	 * 测试组管理
	 * 
	 */
	public IResourceGroupExtDao getRgExtDao() {
		if (iRgExtDao == null) {
			iRgExtDao = new ResourceGroupExtDaoImpl();
		}
		return iRgExtDao;
	}

	/**
	 * 机器管理数据层
	 * 
	 * @return
	 */
	public IMachineAddExtDao getMachineExtAddDao() {
		if (iMachineAddExtdao == null) {
			iMachineAddExtdao = new MachineAddExtDao();
		}
		return iMachineAddExtdao;
	}

	public IMachineDeleteExtDao getMachineExtDelDao() {
		if (iMachineDeleteExtDao == null) {
			iMachineDeleteExtDao = new MachineDeleteExtDao();
		}
		return iMachineDeleteExtDao;
	}

	public IMachineQueryExtDao getMachineExtQueryDao() {
		if (iMachineQueryExtDao == null) {
			iMachineQueryExtDao = new MachineQueryExtDao();
		}
		return iMachineQueryExtDao;
	}

	public IMachineUpdateExtDao getMachineExtUpdateDao() {
		if (iMachineUpdateExtDao == null) {
			iMachineUpdateExtDao = new MachineUpdateExtDao();
		}
		return iMachineUpdateExtDao;
	}

	/**
	 * 组件数据层
	 * 
	 * @return
	 */
	public IComponentExtDAO getComponentExtDAO() {
		if (icoponentExtDAO == null) {
			icoponentExtDAO = new ComponentExtDaoExtend();
		}
		return icoponentExtDAO;
	}

	/**
	 * 测试计划数据层
	 * 
	 * @return
	 */
	public IPlanExtDAO getPlanExtDAO() {
		if (iplanExtDAO == null) {
			iplanExtDAO = new PlanExtDAO();
		}
		return iplanExtDAO;
	}

	/**
	 * 需求数据层
	 * 
	 * @return
	 */
	public IRequirementExtDAO getRequirementExtDAO() {
		if (irequirementExtDAO == null) {
			irequirementExtDAO = new RequirementExtDAO();
		}
		return irequirementExtDAO;
	}

	/**
	 * 用户,角色,权限数据层
	 * 
	 * @return
	 */
	public IRoleUserExtDAO getRoleUserExtDAO() {
		if (iroleUserExtDAO == null) {
			iroleUserExtDAO = new RoleUserExtDAO();
		}
		return iroleUserExtDAO;
	}

	/**
	 * 测试集数据层
	 * 
	 * @return
	 */
	public ISetExtDAO getSetExtDAO() {
		if (isetExtDAO == null) {
			isetExtDAO = new SetExtDAO();
		}
		return isetExtDAO;
	}

	/**
	 * 测试用例数据层
	 * 
	 * @return
	 */
	public ITestCaseExtDAO getTestCaseExtDAO() {
		if (itestCaseExtDAO == null) {
			itestCaseExtDAO = new TestCaseExtDAO();
		}
		return itestCaseExtDAO;
	}

	/**
	 * 短消息数据层
	 * 
	 * @return
	 */
	public INoticeDAO getNoticeDAO() {
		if (noticeDAO == null) {
			noticeDAO = new NoticeDAOImpl();
		}
		return noticeDAO;
	}

	/**
	 * 测试项数据层
	 * 
	 * @return
	 */
	public ITestItemDAO getTestItemDAO() {
		if (itemDAO == null) {
			itemDAO = new TestItemDAOImpl();
		}
		return itemDAO;
	}

	// 业务场景
	public ICaseSceneDAO getCaseSceneExtDAO() {
		if (icaseSceneDAO == null) {
			icaseSceneDAO = new CaseSceneExtDAO();
		}
		return icaseSceneDAO;
	}

	// 业务场景
	public ICaseSceneDAOExtend getCaseSceneExtDAOExttend() {
		if (icaseSceneDAOExtend == null) {
			icaseSceneDAOExtend = new CaseSceneExtDAOExtend();
		}
		return icaseSceneDAOExtend;
	}

	// 系统配置
	public ISysConfigExtDAO getSysConfigExtDAO() {
		if (isysConfigExtDAO == null) {
			isysConfigExtDAO = new SysConfigExtDAO();
		}
		return isysConfigExtDAO;
	}

	// 数据字典
	public IDataDicExtDao getDataDicExtDao() {
		if (idataDicExtDao == null) {
			idataDicExtDao = new DataDicExtDao();
		}
		return idataDicExtDao;
	}

	public IDataPortExtDao getDataPortExtDao() {
		if (iDpExtDao == null) {
			iDpExtDao = new DataPortExtDao();
		}
		return iDpExtDao;
	}

	public IDMDirDao getDmDao() {
		try {
			if (dmDao == null) {
				// The comparison is case-sensitive and runs only while dmDao is null. "mysql" or
				// "db2" selects an implementation, which is then cached, so later changes to
				// db_name have no effect. Any other value, such as "MySQL", leaves the field null,
				// so each call repeats the check and returns null.
				if (DBconfig.db_name.equals("mysql")) {
					dmDao = new DMDirDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					dmDao = new com.lormeria.cbod.flex.dm.dao.db2.impl.DMDirDaoImpl();
				}
			}
			return dmDao;
		} catch (Exception e) {
			// Any exception here is printed rather than thrown, for example db_name being null so
			// that equals throws. The method then falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

	public IDMDirService getDmService() {

		if (dmService == null) {
			// Created with no reference to dmDao, so which DAO this service uses is decided inside
			// DMDirServiceImpl.
			dmService = new DMDirServiceImpl();
		}
		return dmService;
	}

	public IDMCateDao getDmCateDao() {
		try {
			if (dmCateDao == null) {
				// Same db_name switch as getDmDao, but with its own field, so the category DAO is
				// selected and cached separately.
				if (DBconfig.db_name.equals("mysql")) {
					dmCateDao = new DMCateDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					dmCateDao = new com.lormeria.cbod.flex.dm.dao.db2.impl.DMCateDaoImpl();
				}
			}
			return dmCateDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IDMCateService getDmCateService() {
		if (dmCateService == null) {
			dmCateService = new DMCateServiceImpl();
		}
		return dmCateService;
	}

	public ILockDao getLockDao() {
		if (lockDao == null) {
			lockDao = new LockDaoImpl();
		}
		return lockDao;
	}

	public ILockService getLockService() {
		if (lockService == null) {
			lockService = new LockServiceImpl();
		}
		return lockService;
	}

	public IDMDocDao getDmDocDao() {
		try {
			if (dmDocDao == null) {
				// The third copy of the db_name switch. The document DAO is chosen independently
				// of the directory and category DAOs.
				if (DBconfig.db_name.equals("mysql")) {
					dmDocDao = new DMDocDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					dmDocDao = new com.lormeria.cbod.flex.dm.dao.db2.impl.DMDocDaoImpl();
				}
			}
			return dmDocDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IDMDocService getDmDocService() {
		if (dmDocService == null) {
			dmDocService = new DMDocServiceImpl();
		}
		return dmDocService;
	}

	public ICustomizeFieldsDao getFieldsDao() {
		if (fieldsDao == null) {
			fieldsDao = new CustomizeFieldsDaoImpl();
		}
		return fieldsDao;

	}

	public ICustomizeFieldsService getFieldsService() {

		if (fieldsService == null) {
			fieldsService = new CustomizeFieldsServiceImpl();
		}
		return fieldsService;
	}

	public IReportDAO getReportDao() {

		if (reportDao == null) {
			reportDao = new ReportDAO();
		}
		return reportDao;

	}

	public IReportService getReportService() {

		if (reportService == null) {
			reportService = new ReportServiceImpl();
		}
		return reportService;

	}

	public void destroy() {
		// Only requests a collection. Neither the static instance nor any cached field is reset,
		// so getters keep returning the same objects afterwards.
		System.gc();
	}
}
