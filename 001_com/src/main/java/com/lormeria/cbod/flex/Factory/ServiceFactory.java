/*
 * Serves as the single access point for the application's service objects, most of which are built
 * on first request and then reused. getInstance creates the shared factory lazily. Each getter
 * tests its own field and, when it is null, constructs the concrete implementation, so callers
 * share one object per cached service. Four getters, for the requirement-file, auto-platform,
 * requirement-extension and project-process services, instead build a new object on every call and
 * overwrite the field. No getter catches exceptions, so a failing constructor passes its exception
 * to the caller and leaves the field unchanged.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.service.impl.AttendanceCheckServiceImp;
import com.lormeria.cbod.flex.service.impl.AttendanceServiceImpl;
import com.lormeria.cbod.flex.service.impl.AttributeServiceImpl;
import com.lormeria.cbod.flex.service.impl.AutoPlatformServiceImpl;
import com.lormeria.cbod.flex.service.impl.DeleteHistoryServiceImpl;
import com.lormeria.cbod.flex.service.impl.EXTExecutorServiceImpl;
import com.lormeria.cbod.flex.service.impl.EmailManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.LockManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.LoginHistoryServiceImpl;
import com.lormeria.cbod.flex.service.impl.NewTipsServiceImpl;
import com.lormeria.cbod.flex.service.impl.NoticeManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.PriorityServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectAttributeServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectGroupServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectProcessService;
import com.lormeria.cbod.flex.service.impl.ProjectServiceImpl;
import com.lormeria.cbod.flex.service.impl.RoleManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.TaskManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcComServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcDataDicServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcDataportServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcPlanServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcReqFileServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcRequirementServiceExtendImpl;
import com.lormeria.cbod.flex.service.impl.TcRequirementServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcSceneServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcSetRunServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcUserServiceImpl;
import com.lormeria.cbod.flex.service.impl.TestCaseServiceImpl;
import com.lormeria.cbod.flex.service.impl.TestSetServiceImpl;
import com.lormeria.cbod.flex.service.impl.UserAccountServiceImpl;
import com.lormeria.cbod.flex.service.impl.WebServiceServiceImpl;
import com.lormeria.cbod.flex.service.inter.AttendanceCheckService;
import com.lormeria.cbod.flex.service.inter.AttendanceService;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.lormeria.cbod.flex.service.inter.AutoPlatformService;
import com.lormeria.cbod.flex.service.inter.DeleteHistoryService;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.cbod.flex.service.inter.EmailManageService;
import com.lormeria.cbod.flex.service.inter.ILockManageService;
import com.lormeria.cbod.flex.service.inter.INewTipsService;
import com.lormeria.cbod.flex.service.inter.IProjectAttributeService;
import com.lormeria.cbod.flex.service.inter.IProjectProcessService;
import com.lormeria.cbod.flex.service.inter.IWebServiceService;
import com.lormeria.cbod.flex.service.inter.LoginHistoryService;
import com.lormeria.cbod.flex.service.inter.NoticeManageService;
import com.lormeria.cbod.flex.service.inter.PriorityService;
import com.lormeria.cbod.flex.service.inter.ProjectGroupService;
import com.lormeria.cbod.flex.service.inter.ProjectService;
import com.lormeria.cbod.flex.service.inter.RoleManageService;
import com.lormeria.cbod.flex.service.inter.TaskManageService;
import com.lormeria.cbod.flex.service.inter.TcComService;
import com.lormeria.cbod.flex.service.inter.TcDataDicService;
import com.lormeria.cbod.flex.service.inter.TcDataportService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TcReqFileService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;
import com.lormeria.cbod.flex.service.inter.TcUserService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;
import com.lormeria.cbod.flex.service.inter.TestSetService;
import com.lormeria.cbod.flex.service.inter.UserAccountService;
import com.norvono.webteller.appbean.MailServerManage;

/**
 * Service 工厂
 * 
 */
public class ServiceFactory {

	/**
	 * Created by the first getInstance call. Every getter is an instance method, so no service can
	 * be reached before the factory exists.
	 */
	private static ServiceFactory instance = null;
	/**
	 * Service fields start null. For cached getters, null means the service has not been built
	 * yet; the fields of the four always-new getters only record the last object handed out.
	 */
	private TcRequirementService tcRequirementService = null; // 需求访问类
	private TcRequirementExtendService reqExtendService = null;
	private TcSceneService tcSceneService = null; // 场景访问类
	private TestCaseService testCaseService = null;
	private TestSetService testSetService = null;
	private TcDataportService dataPortService = null;
	private TcDataDicService tcDataDicService = null;
	private TcUserService tcUserService = null;
	private TcComService tcComService = null;
	private UserAccountService userAccountService = null;
	private ProjectService projectService = null;
	private RoleManageService roleManageService = null;
	private EmailManageService emailManageService = null;
	private DeleteHistoryService deleteHistoryService = null;
	private PriorityService priorityService = null;
	private TcPlanService tcPlanService = null;
	private AttributeService attributeService = null;
	private NoticeManageService announceManageService = null;
	private LoginHistoryService loginHistoryService = null;
	private TcSetRunService tcSetRunService = null;
	private TaskManageService taskManagerService = null;
	private ILockManageService lockManageService = null;
	private INewTipsService newsTipsService = null;
	private TcReqFileService tcReqFileService = null;
	private MailServerManage serverManage = null;
	private EXTExecutorService exectorService = null;
	private AutoPlatformService autoPlatService = null;
	private IProjectProcessService projectProcessService = null;
	private AttendanceService attendanceService = null; // 考勤表数据访问
	private IProjectAttributeService proAttService = null;
	private IWebServiceService webServiceService = null;
	private AttendanceCheckService adCheckSerice = null;
	private ProjectGroupService proGroupService=null;

	public static ServiceFactory getInstance() {

		// After the first call this only returns the stored factory, so the cached services inside
		// it persist for as long as the class stays loaded.
		if (instance == null) {

			instance = new ServiceFactory();
		}
		return instance;
	}

	// 返回封装类
	public AttendanceCheckService getAttendanceCheckService() {
		// The cached object is an AttendanceCheckServiceImp, but callers see only the
		// AttendanceCheckService interface, so changing the implementation touches just this line.
		if (adCheckSerice == null) {
			adCheckSerice = new AttendanceCheckServiceImp();
		}
		return adCheckSerice;
	}

	public UserAccountService getUserAccountServiceImpl() {
		// The getter name ends in Impl, yet it returns the UserAccountService interface, as
		// getTaskManageServiceImpl, getEXTExecutorServiceImpl and getAutoPlatformServiceImpl also
		// do.
		if (userAccountService == null) {
			userAccountService = new UserAccountServiceImpl();
		}
		return userAccountService;
	}

	public TcRequirementService getTcRequirementService() {
		// The first call stores a TcRequirementServiceImpl. A second call finds the field non-null
		// and returns that same object, so both callers share it.
		if (tcRequirementService == null) {
			tcRequirementService = new TcRequirementServiceImpl();
		}
		return tcRequirementService;
	}

	public TcSceneService getTcSceneService() {
		if (tcSceneService == null) {
			tcSceneService = new TcSceneServiceImpl();
		}
		return tcSceneService;
	}

	public TestCaseService getTestCaseService() {

		// This is a shared test case service, so any state it keeps is visible to every caller
		// that reaches it through this factory.
		if (testCaseService == null) {

			testCaseService = new TestCaseServiceImpl();
		}
		return testCaseService;
	}

	public TestSetService getTestSetService() {

		if (testSetService == null) {

			testSetService = new TestSetServiceImpl();
		}
		return testSetService;
	}

	// 返回封装类
	public TcDataportService getTcDataportService() {
		if (dataPortService == null) {

			dataPortService = new TcDataportServiceImpl();
		}
		return dataPortService;
	}

	// 返回封装类
	public TcDataDicService getTcDataDicService() {
		if (tcDataDicService == null) {

			tcDataDicService = new TcDataDicServiceImpl();
		}
		return tcDataDicService;
	}

	public TcUserService getTcUserService() {
		if (tcUserService == null) {
			tcUserService = new TcUserServiceImpl();
		}
		return tcUserService;
	}

	public TcComService getTcComService() {
		if (tcComService == null) {
			tcComService = new TcComServiceImpl();
		}
		return tcComService;
	}

	public ProjectService getProjectService() {
		// Once built, the project service stays in its field; the class has no method that clears
		// or replaces a cached service.
		if (projectService == null) {
			projectService = new ProjectServiceImpl();
		}
		return projectService;
	}

	public PriorityService getPriorityService() {
		if (priorityService == null) {
			priorityService = new PriorityServiceImpl();
		}
		return priorityService;
	}

	public RoleManageService getRoleManageService() {
		if (roleManageService == null) {
			roleManageService = new RoleManageServiceImpl();
		}
		return roleManageService;
	}

	public EmailManageService getEmailManageService() {
		// This email management service is separate from the MailServerManage object returned by
		// getMailServerManage, and each one has its own cache field.
		if (emailManageService == null) {
			emailManageService = new EmailManageServiceImpl();
		}
		return emailManageService;
	}

	/**
	 * 获取删除历史的Service
	 */
	public DeleteHistoryService getDeleteHistoryService() {

		// Cached like the others, so every request for the deletion-history service receives the
		// same DeleteHistoryServiceImpl.
		if (deleteHistoryService == null) {
			deleteHistoryService = new DeleteHistoryServiceImpl();
		}
		return deleteHistoryService;
	}

	public TcPlanService getTcPlanService() {
		if (tcPlanService == null) {
			tcPlanService = new TcPlanServiceImpl();
		}
		return tcPlanService;
	}

	public AttributeService getAttributeService() {
		if (attributeService == null) {
			attributeService = new AttributeServiceImpl();
		}
		return attributeService;
	}

	public NoticeManageService getNoticeManageService() {
		// The notice service is held in the field announceManageService. The field name and the
		// getter name differ, so search for the field when tracing its uses.
		if (announceManageService == null) {
			announceManageService = new NoticeManageServiceImpl();
		}
		return announceManageService;
	}

	public LoginHistoryService getLoginHistoryService() {

		if (loginHistoryService == null) {
			loginHistoryService = new LoginHistoryServiceImpl();
		}
		return loginHistoryService;

	}

	public TcSetRunService getTcSetRunService() {
		if (tcSetRunService == null) {
			tcSetRunService = new TcSetRunServiceImpl();
		}
		return tcSetRunService;
	}

	public TaskManageService getTaskManageServiceImpl() {

		// taskManagerService receives a TaskManageServiceImpl on the first call to
		// getTaskManageServiceImpl and keeps it for later calls.
		if (taskManagerService == null) {
			taskManagerService = new TaskManageServiceImpl();
		}
		return taskManagerService;

	}

	public ILockManageService getLockManageService() {

		if (lockManageService == null) {
			lockManageService = new LockManageServiceImpl();
		}
		return lockManageService;
	}

	public INewTipsService getNewsTipsService() {

		// The getter is named getNewsTipsService while the class is NewTipsServiceImpl, but the
		// object is cached like the others.
		if (newsTipsService == null) {
			newsTipsService = new NewTipsServiceImpl();
		}
		return newsTipsService;
	}

	public TcReqFileService getTcReqFileService() {

		// There is no null check: each call builds a new TcReqFileServiceImpl, so two calls return
		// different objects and the field keeps only the latest.
		tcReqFileService = new TcReqFileServiceImpl();
		return tcReqFileService;
	}

	public MailServerManage getMailServerManage() {
		// MailServerManage is used as a concrete class, not through an interface, so callers
		// depend directly on its type. It is still built once and cached.
		if (serverManage == null) {
			serverManage = new MailServerManage();
		}
		return serverManage;
	}

	public EXTExecutorService getEXTExecutorServiceImpl() {

		// The field is spelled exectorService. On the first call it receives an
		// EXTExecutorServiceImpl, which later calls reuse.
		if (exectorService == null) {
			exectorService = new EXTExecutorServiceImpl();
		}
		return exectorService;
	}

	public AutoPlatformService getAutoPlatformServiceImpl() {

		// Always returns a new AutoPlatformServiceImpl. Objects from earlier calls stay with their
		// callers and are not tracked here.
		autoPlatService = new AutoPlatformServiceImpl();
		return autoPlatService;
	}

	public TcRequirementExtendService getTcRequirementExtendService() {

		// Builds a new TcRequirementServiceExtendImpl each time and stores it in reqExtendService,
		// replacing whatever that field held before.
		reqExtendService = new TcRequirementServiceExtendImpl();
		return reqExtendService;
	}

	public IProjectAttributeService getProAttributeService() {
		// Built on first use; after that, every caller gets the same ProjectAttributeServiceImpl.
		if (proAttService == null) {
			proAttService = new ProjectAttributeServiceImpl();
		}

		return proAttService;
	}

	public IProjectProcessService getProjectProcessService() {
		// The implementation is the class ProjectProcessService from the impl package. It is
		// created on every call, not cached.
		projectProcessService = new ProjectProcessService();
		return projectProcessService;
	}

	public AttendanceService getAttendanceService() {
		// The attendance table service is cached after its first construction. A constructor
		// exception leaves the field null, so the next call tries again.
		if (attendanceService == null) {
			attendanceService = new AttendanceServiceImpl();
		}
		return attendanceService;
	}

	public IWebServiceService getWebServiceService() {
		if (webServiceService == null) {
			// The web service object is created on demand and then reused for every later request.
			webServiceService = new WebServiceServiceImpl();
		}
		return webServiceService;
	}

	public ProjectGroupService getProjectGroupService() {
		// The project group service is the last cached one and follows the same check-then-build
		// rule as the other cached getters.
		if (proGroupService == null) {
			proGroupService = new ProjectGroupServiceImpl();
		}
		return proGroupService;
	}
}
