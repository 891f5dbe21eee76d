/*
 * Builds the client's JSON menu tree from a Role and a language code. getMenuJSON adds one
 * top-level node per section in on-screen order, each with text from TCLang and a children list
 * built by that section's method. Each leaf holds an swf path or URL, a label, a type number, an
 * icon name and a flag from role.getApplication(...).isEnabled(). When a role lookup throws
 * NotFabricatedException, the error is logged and the section keeps only the items added before
 * the failure.
 */
package com.allarel.struts.controller;

import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.priority.NotFabricatedException;
import com.lormeria.cbod.priority.Role;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class PageLoadService {
	public final String notice_list = "notice_list";
	Logger log = Logger.getLogger(PageLoadService.class);
	/**
	 * Base path that prefixes the help page URL in the system section.
	 */
	private final String TestMgt = "/TestLab/testcenter";
	private static PageLoadService instance = null;
	
	/**
	 * Returns one shared instance, created on the first call.
	 */
	public static PageLoadService getNewInstance() {
		
		if (instance == null) {
			instance = new PageLoadService();
		}
		return instance;
	}
	/**
	 * Each call builds fresh lists, so nothing is carried over between calls.
	 */
	public synchronized List<JSONObject> getMenuJSON(Role role,String lang) {
		
		List<JSONObject> list = new ArrayList<JSONObject>();
		String value = null;
		//按菜单在界面从上到下添加菜单项
		
		//******testPlan********
		value = TCLang.getString("pageload.testPlan", lang);
		addMenuItemJSON(list, value, getMenuPlanItemJSON(role,lang));
		
		//******testRequirement********
		value = TCLang.getString("pageload.testRequirement", lang);
		addMenuItemJSON(list, value, getMenuReqItemJSON(role,lang));
		
		//******building********
		value = TCLang.getString("pageload.building", lang);
		addMenuItemJSON(list, value, getMenuStuctureItemJSON(role,lang));
		
		//******testCase********
		value = TCLang.getString("pageload.testCase", lang);
		addMenuItemJSON(list, value, getMenuRunItemJSON(role,lang));
		
		//******testReport********
		value = TCLang.getString("pageload.testReport", lang);
		addMenuItemJSON(list, value, getMenuReportItemJSON(role,lang));
		
		//******bugManager********
		value = TCLang.getString("pageload.bugManager", lang);
		addMenuItemJSON(list, value, getMenuBugItemJSON(role,lang));
		
		//******testEnvironment********
		value = TCLang.getString("pageload.testTenvironment", lang);
		// getMenuEnvironmentItemJSON returns an empty list, so this section has no children.
		addMenuItemJSON(list, value, getMenuEnvironmentItemJSON(role));
		
		//******systemSet********
		value = TCLang.getString("pageload.systemSet", lang);
		addMenuItemJSON(list, value, getMenuSystemConfigItemJSON(role,lang));
		
		//********plugIn********
		value = TCLang.getString("pageload.plugin", lang);
		addMenuItemJSON(list, value, getAssistantItemJSON(role,lang));
		return list;
	}
	
	/**
	 * The plan and task manager items both depend on the tcplan application, and myTask is always
	 * enabled. Labels here are resource keys, not translated text.
	 */
	private List<JSONObject> getMenuPlanItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try{
			//******testPlan********
			boolean flag = false;
			if(role.getApplication("tcplan").isEnabled()){
				flag = true;
			}
			String value = null;
			value = "pageload.menu.testPlan";
			addMenuItemJSON(list, "com/ixvavex/testcenter/testplan/testPlanManage.swf", value, flag,
					1,"testPlan.gif");
			//******myTask********
			value = "pageload.menu.myTask";
			addMenuItemJSON(list, "com/ixvavex/testcenter/main/TestTask.swf", value, true,
					1,"myTask.gif");
			//******testTask********
			flag = false;
			if(role.getApplication("tcplan").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.testTask";
			addMenuItemJSON(list, "com/ixvavex/testcenter/main/TaskManager.swf", value,
					flag,1,"testtask.gif");
		}catch(NotFabricatedException e){
			log.error(e.getMessage());
		}
		
		return list;
	}
	
	/**
	 * A single item, gated by the tcrequirement application.
	 */
	private List<JSONObject> getMenuReqItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try{
			//******testRequirement********
			String value = null;
			boolean flag = false;
			if(role.getApplication("tcrequirement").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.testRequirement";
			addMenuItemJSON(
					list,
					"com/ixvavex/testcenter/requirement/Requirement.swf",
					value,
					flag,1,"testReq.gif");
		}catch(NotFabricatedException e){
			log.error(e.getMessage());
		}
		
		
		return list;
	}
	
	/**
	 * Six items, each gated by its own application name. A failed lookup stops the rest: a failure
	 * on tcset leaves only the component and case items.
	 */
	private List<JSONObject> getMenuStuctureItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		
		try{
			//******testComponent********
			boolean flag = false;
			String value = null;
			if(role.getApplication("tccomponent").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.testComponent";
			addMenuItemJSON(list, "com/ixvavex/testcenter/component/ComponentManage.swf", value, flag
					,1,"testComp.gif");
			//******testCase********
			flag = false;
			if(role.getApplication("tccase").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.testCase";
			addMenuItemJSON(list, "com/ixvavex/testcenter/testcase/TestCase.swf", value,
					flag,1,"testCase.gif");
			
			//******testSet********
			flag = false;
			if(role.getApplication("tcset").isEnabled()){
				flag =true;
			}
			value = "pageload.menu.testSet";
			addMenuItemJSON(list, "com/ixvavex/testcenter/testset/TestSet.swf",
					value, flag,1,"testSet.gif");
			//******dataPool********
			flag = false;
			if(role.getApplication("data_pool").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.dataPool";
			addMenuItemJSON(list, "com/ixvavex/testcenter/dataPort/dataPort.swf",
					value, flag,1,"dataPort.gif");
			//******dataDictionary********
			flag = false;
			if(role.getApplication("data_dictionary").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.dataDictionary";
			addMenuItemJSON(list, "com/ixvavex/testcenter/dataDictionary/dictionary.swf",
					value, flag,1,"dictionary.gif");
			//******roleUser********
			flag = false;
			if(role.getApplication("tcrole").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.userRole";
			addMenuItemJSON(list, "com/ixvavex/testcenter/userRole/roleUser.swf",
					value, flag,1,"userRole.gif");
		}catch(NotFabricatedException e){
			log.error(e.getMessage());
		}
		
		return list;
	}
	
	/**
	 * Both manual execution entries share the handtest flag; the second carries a literal label
	 * rather than a resource key.
	 */
	private List<JSONObject> getMenuRunItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		
		try{
			//******manualExecute********
			boolean flag = false;
			String value = null;
			if(role.getApplication("handtest").isEnabled()){
				flag = true;
			}
			
			value = "pageload.menu.manualExecutive";
			
			addMenuItemJSON(list, "com/ixvavex/run/HandRun.swf",
					value, flag,1,"handRun.gif");
			
			value = "pageload.menu.manualExecutive";
			
			addMenuItemJSON(list, "com/ixvavex/run/HandTreeRun.swf",
					"手工执行[树形结构]", flag,1,"handRun.gif");
			
			
		}catch(NotFabricatedException e){
			log.error(e.getMessage());
		}
		return list;
	}
	
	/**
	 * Report items are always enabled and need no role lookup; this catch takes any Exception.
	 */
	private List<JSONObject> getMenuReportItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String value = null;
		try{
			//******projectProcess********
			value = "pageload.menu.projectProcess";
			addMenuItemJSON(list, "com/ixvavex/report/ProjectProcess.swf", value, true,1
					,"handRunReport.gif");
		
			//******projectAnalyse********
				value = "pageload.menu.projectAnalyse";
				addMenuItemJSON(list, "com/ixvavex/testcenter/projectProcess/ProjectAnalysis.swf", value, true,1
						,"myTask.gif");
			
			
		}catch(Exception e){
			log.error(e.getMessage());
		}
		return list;
	}
	
	/**
	 * Defect items use type 2 and are each gated by their own application.
	 */
	private List<JSONObject> getMenuBugItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try{
			//******myView********
			boolean flag = false;
			String value = null;
			if(role.getApplication("myview").isEnabled()){
				flag = true;
			}
			
			value = "pageload.menu.view";
			addMenuItemJSON(list, "com/ixvavex/trans/view/BugView.swf",
					value, flag,2,"view.gif");
			
			//******statisticalForm********
			flag = false;
			if(role.getApplication("statistics").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.statisticalForm";
			addMenuItemJSON(list, 
					"com/ixvavex/trans/final_report/BbQuery.swf",
					value, flag,2,"bugcountReport.gif");
			//******bugStatistics********
			flag = false;
			if(role.getApplication("bug_report_set").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.bugStatistics";
			addMenuItemJSON(
					list,
					"com/ixvavex/trans/custom_report/BugReportMain.swf",
					value, flag,2,"countReport.gif");
		}catch(NotFabricatedException e){
			log.error(e.getMessage());
		}
		
		return list;
	}
	
	/**
	 * The account item is added before the try, so it survives a role lookup failure. The priority
	 * flag gates the role set, delete history, module attribute and defect attribute items, while
	 * workflow and help are always enabled. Only the help label is translated, and its href is
	 * TestMgt plus /help/jsp/tchelp.jsp.
	 */
	private List<JSONObject> getMenuSystemConfigItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// 修改密码
		String value = null;
		value = "pageload.menu.account";
		addMenuItemJSON(list, "com/ixvavex/sysconfig/Account.swf",
				value, true,2,"account.gif");
		
		// 项目设置
		try {
			boolean flag = false;
			if (role.getApplication("project").isEnabled()) {
				flag = true;
			}
			value = "pageload.menu.projectManagement";
			addMenuItemJSON(list, "com/ixvavex/sysconfig/ProjectEdit.swf",
					value, flag,2,"projectManagerment.gif");
			
			//******noticeManagement********
			flag = false;
			if(role.getApplication("notice_manage").isEnabled()){
				flag = true;
			}
			value = "pageload.menu.noticeManagement";
			addMenuItemJSON(list, "com/ixvavex/sysconfig/NoticeManage.swf",
					value, flag,1,"nodeManager.gif");
		
			flag = false;
			if (role.getApplication("priority").isEnabled()) {
				flag = true;
			}
			value = "pageload.menu.roleSet";
			addMenuItemJSON(list, "com/ixvavex/sysconfig/SystemPriority.swf",
					value, flag,2,"roleSet.gif");
			addMenuItemJSON(list, "com/ixvavex/sysconfig/DeleteHistory.swf",
					"pageload.menu.deleteHistory", flag,2,"deleteHistory");
			addMenuItemJSON(list, "com/ixvavex/sysconfig/AttributeManage.swf",
					"pageload.menu.moduleAttribute", flag,2,"moduleProperties");

			addMenuItemJSON(list, "com/ixvavex/sysconfig/customizeFields/fieldsModule.swf",
					"pageload.menu.defactAttribute", flag,2,"bugProperties");
			addMenuItemJSON(list, "com/ixvavex/sysconfig/WorkflowForProject.swf",
					"pageload.menu.defactWorkflow", true,2,"workflow");
			//******help********
			value = TCLang.getString("pageload.menu.help", lang);
			addMenuItemJSON(list, TestMgt.concat("/help/jsp/tchelp.jsp"),
					value, true, 1,"help.gif");
		} catch (NotFabricatedException e) {
			log.error(e.getMessage());
		}
		return list;
	}

	/**
	 * Labels here go through TCLang. The automated platform item is always added with false,
	 * though the plugin_autoplatform lookup can still throw and stop the section. Document
	 * management is always enabled.
	 */
	private List<JSONObject> getAssistantItemJSON(Role role,String lang) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		
		
		try{
			//******testCaseDesignGenerator********
			boolean flag = false;
			String value = null;
			if(role.getApplication("plugin_tcd").isEnabled()){
				flag = true;
			}
			
			value = TCLang.getString("pageload.menu.testCaseDesign",lang);
			addMenuItemJSON(list, "DesktopModule.swf",
					value, flag,2,"projectManagerment.gif");
			
			//******autoTestPlatform********
			flag = false;
			if(role.getApplication("plugin_autoplatform").isEnabled()){
				flag = true;
			}
			value = TCLang.getString("pageload.menu.automatedTestPlatform",lang);
			addMenuItemJSON(list, "com/ixvavex/testcenter/autoRun/AutoPlatform.swf",
				value, false,2,"countReport.gif");
			//*******documentManagement***************
			value = TCLang.getString("pageload.menu.documentManagerment",lang);
			addMenuItemJSON(list, "com/ixvavex/testcenter/documentManage/documentModule.swf", value, true,2,"document.gif");
		}catch(NotFabricatedException e){
			log.error(e.getMessage());
		}
		
		
		return list;
	}
	
	private List<JSONObject> getMenuEnvironmentItemJSON(Role role) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		return list;
	}
	//菜单添加项
	private void addMenuItemJSON(List<JSONObject> list, String href, String text, boolean flag,int type,String iconName)
	{
		// Keys the client reads: href, text, disable (holding the flag argument), flag (holding
		// the type argument) and iconName.
		JSONObject map = new JSONObject();
		map.put("href" , href);
		map.put("text" , text);
		map.put("disable" , flag);
		map.put("flag", type);
		map.put("iconName", iconName);
		list.add(map);
	}
	//带子菜单的菜单添加项
	private void addMenuItemJSON(List<JSONObject> list,String text, List<JSONObject> children)
	{
		// Section node: the text plus the given children list.
		JSONObject map = new JSONObject();
		map.put("text", text);
		map.put("children", children);
		list.add(map);
	}
}
