/*
 * Handles session and web-application lifecycle events. Each new session gets a one-hour idle
 * timeout. When a session ends, its user is dropped from the logged-in list, the logout is
 * recorded by IP, and any stepped workflow activity is abandoned. At startup the NetServer
 * singleton runs on its own thread, the JasperReports compiler classpath is built, and
 * configuration is loaded. At shutdown the server obtained through the same getInstance accessor
 * is stopped.
 */
package com.lormeria.cbod.servlet;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ManageUser;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.synchornized.LoginHistoryDeal;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import net.server.ixvavex.NetServer;
import net.sf.jasperreports.engine.util.JRProperties;

public class SessionConfigListener implements HttpSessionListener,
		ServletContextListener {

	/**
	 * Shared as a static; it is null until contextInitialized stores the application's real path.
	 */
	public static String realPath=null;
	// 创建session的触发事件
	public void sessionCreated(HttpSessionEvent sessionEvent){
		HttpSession session = sessionEvent.getSession();
		// 60 * 60 = 3600 seconds, so a session that sits idle for one hour expires.
		session.setMaxInactiveInterval(60 * 60);
	}

	// session销毁的触发事件
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
		HttpSession session = sessionEvent.getSession();
		String sessionId = session.getId();
		UserSummary us = 
			(UserSummary) session.getAttribute("Summary");

		System.out.println("..............session is out ...sessionId:"+sessionId);

		// 监听Session销毁，将用户从登录的用户列表中清除
		String ip = ManageUser.removeUserBySessionId(sessionId);
		// Logging and logout bookkeeping run only when the removal returns a non-empty IP.
		if(!"".equals(ip)){
			System.out.println(ip + " 用户操作过期，已退出系统！");
			System.out.println("系统中存在的人数为："+EncodingActionServlet.list.size());
			LoginHistoryDeal.LogoutTime(ip);
		}
		WorkflowBean wfBean = (WorkflowBean)session.getAttribute("wfBean");
		if(wfBean!=null&&wfBean.getIsStepped()){
			// The project ID comes from the "Summary" attribute of the same ending session.
			wfBean.abandonSteppedActivity(us.getProjectID());
		}
	}
	/**
	 * 关闭服务器
	 */
	public void contextDestroyed(ServletContextEvent e) {
       System.out.println("关闭服务器，停止监听");
       NetServer server = NetServer.getInstance();
       // Stops the instance that contextInitialized started on a separate thread.
       server.stop();
	}
	/**
	 * 开启服务器
	 */
	public void contextInitialized(ServletContextEvent e) {
		System.out.println("开启服务器，开启监听");
	     //Socket监听 
	     NetServer server = NetServer.getInstance();
	     // The server runs on its own thread, so context startup carries on past this line.
	     new Thread(server).start();
	     
	     //获取项目真实路径
	     realPath = e.getServletContext().getRealPath("");
	     //运行时编译的报表 (JRJdk13Compiler) 用 web 应用的类路径: WEB-INF/classes 与 WEB-INF/lib 下各 jar
	     StringBuilder classpath = new StringBuilder(realPath).append("/WEB-INF/classes");
	     // listFiles returns null if the directory is missing. The loop guard then leaves only
	     // WEB-INF/classes. For example, with realPath /app and one a.jar, the result on Unix is
	     // /app/WEB-INF/classes:/app/WEB-INF/lib/a.jar.
	     File[] jars = new File(realPath, "WEB-INF/lib").listFiles();
	     for (int i = 0; jars != null && i < jars.length; i++) {
	    	 classpath.append(File.pathSeparator).append(jars[i].getPath());
	     }
	     // Set before ConfigLoad runs, so reports compiled from then on see these classes.
	     JRProperties.setProperty(JRProperties.COMPILER_CLASSPATH, classpath.toString());
	     new com.lormeria.cbod.init.impl.ConfigLoad().load(realPath);
	 }

}
