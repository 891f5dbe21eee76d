/*
 * Keeps one shared factory that hands out service and DAO objects. Each object is created on the
 * first call to its getter, and that same object is returned on every later call. Callers first
 * get the factory through getInstance, which builds it once under the class lock. Each getter
 * tests its own field for null, stores a new implementation there and returns the field, so
 * nothing is built until it is asked for. Most getters are typed by a service interface while the
 * object created is a chosen implementation class, so switching an implementation touches only
 * that getter. The factory also caches a single Role looked up by level.
 */
package com.ixvavex.testcenter.util;

import com.ixvavex.testcenter.importer.dao.DATAManageDAO;
import com.ixvavex.testcenter.importer.dao.DATAManageDAOExtend;
import com.ixvavex.testcenter.importer.dao.TestLabManageDAO;
import com.ixvavex.testcenter.importer.model.DataSetExtend;
import com.ixvavex.testcenter.service.impl.FileServiceImpl;
import com.ixvavex.testcenter.service.impl.MainBoardServiceImpl;
import com.ixvavex.testcenter.service.impl.NoticeServiceImpl;
import com.ixvavex.testcenter.service.impl.TcDataportServiceImpl;
import com.ixvavex.testcenter.service.impl.TcEnvironmentServiceImpl;
import com.ixvavex.testcenter.service.impl.TcPlanServiceImpl;
import com.ixvavex.testcenter.service.impl.TcRequestEnServiceImpl;
import com.ixvavex.testcenter.service.impl.TcResourceGroupImpl;
import com.ixvavex.testcenter.service.impl.TcSceneServiceImpl;
import com.ixvavex.testcenter.service.impl.TcSetServiceImpl;
import com.ixvavex.testcenter.service.impl.TcSystemServiceImpl;
import com.ixvavex.testcenter.service.impl.TcUserServiceImpl;
import com.ixvavex.testcenter.service.impl.TestItemServiceImpl;
import com.ixvavex.testcenter.service.impl.extend.CaseServiceExtend;
import com.ixvavex.testcenter.service.impl.extend.ComServiceExtend;
import com.ixvavex.testcenter.service.impl.extend.DictServiceExtend;
import com.ixvavex.testcenter.service.impl.extend.ReqServiceExtend;
import com.ixvavex.testcenter.service.impl.extend.TcMachineServiceExtend;
import com.ixvavex.testcenter.service.inter.MainBoardService;
import com.ixvavex.testcenter.service.inter.NoticeService;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.service.inter.TcComService;
import com.ixvavex.testcenter.service.inter.TcDataDicService;
import com.ixvavex.testcenter.service.inter.TcDataportService;
import com.ixvavex.testcenter.service.inter.TcEnvironmentService;
import com.ixvavex.testcenter.service.inter.TcMachineService;
import com.ixvavex.testcenter.service.inter.TcPlanService;
import com.ixvavex.testcenter.service.inter.TcRequestEnService;
import com.ixvavex.testcenter.service.inter.TcRequirementService;
import com.ixvavex.testcenter.service.inter.TcResourceGroupService;
import com.ixvavex.testcenter.service.inter.TcSceneService;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.service.inter.TcSystemService;
import com.ixvavex.testcenter.service.inter.TcUserService;
import com.ixvavex.testcenter.service.inter.TestItemService;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;

public class ServiceFactory {

	
	/**
	 * Set by the first getInstance call and never cleared, so every later caller shares this
	 * factory and therefore the same service objects.
	 */
	private static ServiceFactory instance = null;

	/**
	 * Each service and DAO field stays null until its getter runs, and that getter is the only
	 * place in this class that assigns it.
	 */
	private  TcCaseService tcCaseService = null;
	private  TcComService tcComService = null;
	private  TcPlanService tcPlanService = null;
	private  TcRequirementService tcRequirementService = null;
	private  TcSetService tcSetService = null;
	private  TcSystemService tcSystemService = null; 
	private  TcUserService tcUserService = null;
	private  TcDataDicService tcDataDicService = null;
	private  TcSceneService tcSceneService = null;
	/**
	 * Filled by the first getRole call that finds a role; once set, it is returned for every
	 * level.
	 */
	private  Role currentRole = null;
	private TcMachineService tcMachineService = null;
	private TcResourceGroupService tcRgService = null;
	private TcEnvironmentService tcEnService = null;
	private TcRequestEnService tcReqServcie = null;
	private TestItemService itemService = null;
	private MainBoardService mainBoardService = null;
	private NoticeService noticeService = null;
	private TcDataportService dataPortService =null;

	/**
	 * The DAO and dataset fields hold concrete classes rather than interfaces, so their getters
	 * return the implementation type itself.
	 */
	private DATAManageDAO dataManageDAO = null;
	private DATAManageDAOExtend dataManangeDAOExtend = null;
	private TestLabManageDAO testLabDAO = null;
	private DataSetExtend dataExtend = null;

	 /**
	  * Being synchronized on the class means two threads calling at the same moment cannot both
	  * see null and build two factories.
	  */
	 public static synchronized ServiceFactory getInstance()  {
		  if(instance == null) {
				 instance = new ServiceFactory();
		  }
		  return instance;
		 }

	 /**
	  * 获取TC_SYSTEM_DATAPORT表操作类
	  * @return
	  */
	 public TcDataportService getTcDataportService(){
		 // The null check makes repeated calls return one dataport service object, so any state it
		 // keeps is seen by every caller.
		 if(dataPortService==null){
			 dataPortService = new TcDataportServiceImpl();
		 }
		 return dataPortService;
	 }

	 /**
	  * Though declared between the getters, this field follows the same pattern:
	  * getFileServiceImpl fills it once, and it is typed by the implementation class.
	  */
	 private FileServiceImpl fileServiceImpl =null;
	 /**
	  * 获取TC_REQUEST_ENVIRONMENT表操作类
	  * @return
	  */
	 public TcRequestEnService getTcRequestService(){
		 
		 if(tcReqServcie ==null){
			 tcReqServcie = new TcRequestEnServiceImpl();
		 }
		 return tcReqServcie;
	 }
	 /**
	  * 获取TC_ENVIRONMENT表操作类
	  * @return
	  */
	 public TcEnvironmentService getTcEnvironmentService(){
		 
		 if(tcEnService ==null){
			 tcEnService = new TcEnvironmentServiceImpl();
		 }
		 return tcEnService;
	 }

	 /**
	  * 获取TC_RESOURCE_GROUP表操作类
	  * @return
	  */
	 public TcResourceGroupService getTcResourceService(){
		 
		 if(tcRgService ==null){
			 // The resource group interface is served by TcResourceGroupImpl, created once with
			 // its no-argument constructor.
			 tcRgService = new TcResourceGroupImpl();
		 }
		 return tcRgService;
	 }
	 
	 /**
	  * 获取用例模块操作接口
	  * @return TcCaseService
	  */
	 public TcCaseService getTcCaseService(){
		 if(tcCaseService==null){
			 // The case interface is served by CaseServiceExtend from the extend package; the
			 // requirement, common, machine and dictionary getters likewise create their extend
			 // classes.
			 tcCaseService = new CaseServiceExtend();
		 }
		 return tcCaseService;
	 }
	 
	 
	 /**
	  * 获取计划模块操作接口
	  * @return TcPlanService
	  */
	 public TcPlanService getTcPlanService(){
		 if(tcPlanService==null){
			 tcPlanService = new TcPlanServiceImpl();
		 }
		 return tcPlanService;
	 }
	 
	 /**
	  * 获取需求操作接口
	  * @return TcRequirementService
	  */
	 public TcRequirementService getTcRequirementService(){
		 if(tcRequirementService==null){
			 tcRequirementService = new ReqServiceExtend();
		 }
		 return tcRequirementService;
	 }
	 
	 /**
	  * 获取公共操作接口
	  * @return
	  */
	 public TcComService getTcComService(){
		 if(tcComService==null){
			 tcComService = new ComServiceExtend();
		 }
		 return tcComService;
	 }
	 
	 
	 
	 /**
	  * 获取机器设备管理接口
	  */
	 public TcMachineService getTcMachineService(){
		 if(tcMachineService==null){
			 tcMachineService = new TcMachineServiceExtend();
		 }
		 return tcMachineService;
	 }
	 /**
	  * 获取套件接口
	  * @return
	  */
	 public TcSetService getTcSetService(){
		 if(tcSetService == null){
			 tcSetService = new TcSetServiceImpl();
		 }
		 return tcSetService;
	 }
	 
	 /**
	  * 获取系统接口
	  * @return
	  */
	 public TcSystemService getTcSystemService(){
		 if(tcSystemService == null){
			 tcSystemService = new TcSystemServiceImpl();
		 }
		 return tcSystemService;
	 }
	 
	 /**
	  * 获取用户操作接口
	  * @return
	  */
	 
	 public TcUserService getTcUserService(){
		 // The user service is created once and shared, so every caller of getTcUserService works
		 // with the same TcUserServiceImpl.
		 if(tcUserService == null){
			 tcUserService = new TcUserServiceImpl();
		 }
		 return tcUserService;
	 }
	 
	 /**
	  * 获取日常测试任务管理接口
	  * @return
	  */
	 public TcSceneService getTcSceneService(){
		 if(tcSceneService == null){
			 tcSceneService = new TcSceneServiceImpl();
		 }
		 return tcSceneService;
	 }
	    
	 /**
	  * 获取测试项操作接口
	  * @return
	  */
	 public TestItemService getTestItemService(){
		 if(itemService == null){
			 itemService = new TestItemServiceImpl();
		 }
		 return itemService;
	 }
	    
	 /**
	  * 获取文件上传下载服务类方法
	  * @return
	  */
	 public FileServiceImpl getFileServiceImpl(){
		 // This getter returns FileServiceImpl itself, so callers can use members beyond any
		 // interface it may implement.
		 if(fileServiceImpl==null){    			
			 fileServiceImpl = new FileServiceImpl();
		 }
		 return fileServiceImpl;
	 }
	 /**
	  * 获取数据字典操作接口
	  * @return
	  */
	 public TcDataDicService getTcDataDicService(){
		 if(tcDataDicService == null){
			 tcDataDicService = new DictServiceExtend();
		 }
		 return tcDataDicService;
	 }
	 
	 /**
	  * 获取主页操作接口
	  * @return
	  */
	 public MainBoardService getMainBoardService(){
		 if(mainBoardService==null){
			 mainBoardService = new MainBoardServiceImpl();
		 }
		 return mainBoardService;
	 }
	 /**
	  * 获取公告操作接口
	  * @return
	  */
	 public NoticeService getNoticeService(){
		 if(noticeService==null){
			 noticeService = new NoticeServiceImpl();
		 }
		 return noticeService;
	 }
	/**
	 * 获取Role，如果Role为null，则通过用户等级重新从优先级获取用户角色
	 * @param level
	 * @return
	 */
	 public Role getRole(int level){
		 Priority p ;
		 // Only a call made while no role is cached does the lookup, calling Priority.getRoleById
		 // with the given level and -1 and caching the result. A null result leaves the cache
		 // empty, so the next call looks up again. Once a role is cached, later levels are
		 // ignored: getRole(3) then getRole(5) both return the role found for 3.
		 if(this.currentRole == null){
			 
			 p = new Priority();
			 currentRole = Priority.getRoleById(level,-1);
			 return currentRole;
		 }else {
			 return currentRole;
		 }
	 }
	 
	 /**
	  * 请求回收资源
	  */
	 public void destroy(){
		 //直接通过垃圾回收机制回收资源
		 System.gc();
	 }

	/**
	 * Like the service getters, each DAO is built with its no-argument constructor on first
	 * request and reused afterwards.
	 */
	public DATAManageDAO getDataManageDAO() {
		if (dataManageDAO == null){
			dataManageDAO = new DATAManageDAO();
		}
		return dataManageDAO;
	}

	public TestLabManageDAO getTestLabManageDAO() {
		if (testLabDAO == null){
			testLabDAO = new TestLabManageDAO();
		}
		return testLabDAO;
	}


	public DataSetExtend getDataSetExtend() {
		if (dataExtend == null){
			dataExtend = new DataSetExtend();
		}
		return dataExtend;
	}

	public DATAManageDAOExtend getDataManangeDAOExtend(){
		if(dataManangeDAOExtend==null){
			dataManangeDAOExtend = new DATAManageDAOExtend();
		}
		return dataManangeDAOExtend;
	}
}
