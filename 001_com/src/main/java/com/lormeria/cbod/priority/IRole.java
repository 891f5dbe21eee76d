/*
 * Declares the string keys that name application areas, grouped by area, plus a localized list of
 * top-level module labels. Every key is a compile-time string constant with a distinct value, so
 * callers can compare them with equals or use them as map keys.
 */
package com.lormeria.cbod.priority;

import com.ralrivo.tc.gui.TCLang;

/**
 * Holds only constants; every field is implicitly public, static and final, and no methods are
 * declared.
 */
public interface IRole {
	
	/**
	 * Keys in this block come in pairs: a tc-prefixed key is followed by a control-suffixed key
	 * for the same area.
	 */
	public static final String APPLICATION_TCPLAN = "tcplan";
	public static final String APPLICATION_PLANCONTROL = "plancontrol";
	public static final String APPLICATION_TCREQUIREMENT = "tcrequirement";
	public static final String APPLICATION_REQCONTROL = "reqcontrol";
	public static final String APPLICATION_TCCOMPONENT = "tccomponent";
	public static final String APPLICATION_COMCONTROL = "comcontrol";
	
	/**
	 * 测试用例模块
	 */
	public static final String APPLICATION_TCCASE = "tccase";
	public static final String APPLICATION_CASECONTROL = "casecontrol";
	public static final String APPLICATION_TCSET = "tcset";
	public static final String APPLICATION_SETCONTROL = "setcontrol";
	public static final String APPLICATION_TCROLE = "tcrole";
	public static final String APPLICATION_ROLECONTROL = "rolecontrol";
	public static final String APPLICATION_TCCONFIG = "tcconfig";
	public static final String APPLICATION_CONFIGCONTROL = "configcontrol";
	/**
	 * From here on most areas have a single key with no control partner.
	 */
	public static final String APPLICATION_DATA_POOL = "data_pool";
	public static final String APPLICATION_DATA_DICTIONARY = "data_dictionary";
	
	public static final String APPLICATION_PLAN_RUN = "plan_run"; //测试计划执行
	public static final String APPLICATION_SET_RUN = "set_run";	//测试集执行
	
	/** 测试报告模块 */
	public static final String APPLICATION_HANDTEST = "handtest";
	public static final String APPLICATION_ISPR = "ispr";
	public static final String APPLICATION_PROJECT_PROCESS = "project_process";
	public static final String APPLICATION_PROJECT_ANALYSE = "project_analyse";
	public static final String APPLICATION_MYVIEW = "myview";//我关注的
	public static final String APPLICATION_STATISTICS = "statistics";
	
	/** 缺陷列表模块*/
	public static final String APPLICATION_BUG_REPORT_SET = "bug_report_set";
	
	/** 测试环境项*/
	public static final String APPLICATION_TEST_MACHINE_M = "test_machine_m";			//测试机管理
	public static final String APPLICATION_RESOURCE_GROUP_M = "resource_group_m";		//测试资源组管理
	public static final String APPLICATION_TEST_ENVIROMENT_M = "test_enviroment_m";		//测试环境管理
	
	/** 日期管理 */
	public static final String APPLCIATION_DATE_MANAGE = "date_manage";  
	
	/** 管理项 */
	public static final String APPLICATION_MANAGEMENT = "management";
	public static final String APPLICATION_MANAGEMENTADD = "managementadd";
	public static final String APPLICATION_MANAGEMENTLIMIT = "managementlimit";
	public static final String APPLICATION_PROJECT = "project";
	public static final String APPLICATION_ROLE_MANAGE = "role_manage";
	public static final String APPLICATION_ACCOUNT = "account";
	
	
	public static final String APPLICATION_NOTICE_MANAGE = "notice_manage";
	
	/**配置项管理*/
	public static final String APPLICATION_PRIORITY = "priority";
	
	public static final String APPLICATION_MAIL = "mail";
	public static final String APPLICATION_DELETE_HISTORY = "delete_history";
	public static final String APPCLIATION_DATA_BACK = "data_back";
	public static final String APPLICATION_LOGINHISTORY = "loginhistory";
	
	public static final String APPLICATION_DEFACT_WORKFLOW = "defact_workflow";
	public static final String APPLICATION_DEFACT_ATTRIBUTE = "defact_attribute";
	
	//简单缺陷项
	public static final String APPLICATION_MODULE_ATTRIBUTE = "module_attribute";
	
	/**插件配置项*/
	public static final String APPLICATION_PLUGIN_TCD = "plugin_tcd";
	public static final String APPLICATION_PLUGIN_AUTOPLATFORM = "plugin_autoplatform";
	
	/**文档配置项*/
	public static final String APPLICATION_DOCUMENT = "plugin_document";
	
	/**
	 * The nine labels are looked up through TCLang once, when the interface is initialized, so
	 * later language changes do not alter them. final fixes only the array reference, not its
	 * elements.
	 */
	public static final String[] modules = new String[] { TCLang.getString("iRole.testPlan"), TCLang.getString("iRole.testRequirement"), TCLang.getString("iRole.building"),
			TCLang.getString("iRole.testCase"), TCLang.getString("iRole.testReport"),
			TCLang.getString("iRole.bugManager"),TCLang.getString("iRole.testTenvironment"),TCLang.getString("iRole.systemSet"),TCLang.getString("iRole.plugin")};

}
