/*
 * Hands out MC platform service objects from one shared factory that getInstance creates lazily.
 * Unlike McDAOFactory, none of the getters caches: each call constructs a new implementation and
 * overwrites its field. The field therefore holds only the last object returned, and two calls
 * never return the same instance.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.mc.service.impl.AutoRunListServiceimpl;
import com.lormeria.cbod.flex.mc.service.impl.LogRunListServiceimpl;
import com.lormeria.cbod.flex.mc.service.impl.RunListServiceimpl;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;
import com.lormeria.cbod.flex.mc.service.inter.LogRunListService;
import com.lormeria.cbod.flex.mc.service.inter.RunListService;
import com.lormeria.cbod.flex.service.impl.McmReportServiceImpl;
import com.lormeria.cbod.flex.service.inter.McmReportService;

public class McServiceFactory {

	private static McServiceFactory instance = null;
	private RunListService runListService = null;
	private LogRunListService logRunListService = null;  //记录运行日志类
	private McmReportService mcmReportService = null;
	private AutoRunListService autoRunListService = null; 

	public static McServiceFactory getInstance() {
		
		if (instance == null) {
			instance = new McServiceFactory();
		}
		return instance;
	}
	
	//返回封装类
			public RunListService getRunListService() {

				// Each call here and in the other getters allocates a new object, so state kept
				// inside one returned service is not seen by the next caller.
				runListService = new RunListServiceimpl();
				return runListService ;
			}
			
			//返回封装类
			public LogRunListService getLogRunListServicel() {

				logRunListService = new LogRunListServiceimpl();
				return logRunListService ;
			}

			//返回封装类
			public McmReportService getMcmReportService() {
				
				mcmReportService = new McmReportServiceImpl();
				return mcmReportService ;
			}
			
			//获取自动测试运行列表
			public AutoRunListService getAutoRunListServiceimpl() {
				
				autoRunListService = new AutoRunListServiceimpl();
				return autoRunListService ;
			}
	
	
	
	
	
	
}
