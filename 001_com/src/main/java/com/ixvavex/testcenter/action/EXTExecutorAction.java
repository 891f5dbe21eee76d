/*
 * Drives an automated test run held as an ETCExecutor in the HTTP session and reports on it to the
 * browser as JSON. A client calls prepare to create or refresh the session executor. It then calls
 * start, which parses the JSON body into a run name, a test set and the chosen runners, and
 * launches the run. readdata and readclientinfo are polled for progress and for available runners,
 * and suspend, resume, stop, cancel and destoryEXTExecutor act on that same session object.
 * Request data passes through instance fields, filled by initParameters and copied onto the
 * executor by start.
 */
package com.ixvavex.testcenter.action;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.runner.ETCExecutor;
import com.ralrivo.tc.runner.WLInfo;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.IWorkLine;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.service.impl.TcUserServiceImpl;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.MappingDispatchAction;
import org.hibernate.Session;

/**
 * Because this extends MappingDispatchAction, each Struts mapping names the method to invoke, so
 * every public method with the action signature can serve as an endpoint.
 */
public class EXTExecutorAction extends MappingDispatchAction {
	/**
	 * These fields carry one start request's parsed input from initParameters to start; they live
	 * on the action instance, not in the session.
	 */
	private String runName;
	private String runDesc;
	private String planName;
	private String userIp;
	private String userName;
	private Integer projectID;
	private WLInfo[] selectedInfos = null;
	private TestSet testSet;
	private TcSetService tcSetService = ServiceFactory.getInstance()
			.getTcSetService();
	Logger log = Logger.getLogger(TcUserServiceImpl.class);
	private String path = "/uploadfile/autorun";

	public ActionForward beforePrepare(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		return null;
	}
	
	public ActionForward prepare(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = new JSONObject();
		// success begins as the string "0" and is replaced by boolean false only when setup
		// throws.
		jsonObject.put("success", "0");
		
		try {
			userIp = request.getRemoteAddr();
			// getSession(false) returns null when no session exists, so the chained getAttribute
			// then throws and the catch reports failure; a new executor is therefore stored only
			// in an existing session.
			ETCExecutor etcr = (ETCExecutor) request.getSession(false).getAttribute(
					"ETCExecutor");
			// An existing executor is reused and re-initialised with the caller's address rather
			// than replaced.
			if (etcr != null) {
				etcr.setUserIp(userIp);
				etcr.sorcing();
			} else {
				etcr = new ETCExecutor();
				etcr.setUserIp(userIp);
				etcr.sorcing();
				request.getSession(true).setAttribute("ETCExecutor", etcr);
			}
			
		} catch (Exception ex) {
			log.error("prepare ETCExecutor failture!");
			jsonObject.put("success",false);
			log.error(ex.getMessage());
		}
		response.getWriter().print(jsonObject.toString());
		return null;

	}
	public ActionForward start(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
				throws Exception {	
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("success", true);
		System.out.println("EXTExecutorAction.start()进入ETCExecutor();");
		String flag = null;
		// initParameters sets success to false only when no runners were chosen; its read and
		// parse errors are just logged, which leaves success true.
		flag = initParameters(request,jsonObject);
		if(!jsonObject.getBoolean("success")){
			response.getWriter().print(jsonObject.toString());
			return null;
		}

		// Nothing is started unless prepare already stored an executor and initParameters built a
		// test set; the reply is the same success JSON either way.
		ETCExecutor etcr = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		if (etcr != null&&testSet!=null) {
			System.out.println("EXTExecutorAction.start()继续运行ETCExecutor");
			//添加相关参数
			etcr.setPlanName(planName);
			etcr.setProjectID(projectID);
			// 从计划循环发起的运行记下循环测试集号（allrun.sourcedb），自动化执行列表按它列出
			etcr.setPlanCycleId(request.getParameter("cycleId"));
			// 运行结果文件存放在 /file/<项目>/autoRunResult 下，自动化执行结果页从那里读
			etcr.setPath(request.getSession().getServletContext().getRealPath("/file/" + projectID + "/autoRunResult"));
			// mkdirs creates any missing folders on the result path before the run starts; an
			// existing folder is left as is.
			new java.io.File(etcr.getPath()).mkdirs();
			etcr.setRunDesc(runDesc);
			etcr.setRunName(runName);
			etcr.setTestSet(testSet);
			etcr.setUserIp(userIp);
			etcr.setSelectedInfos(selectedInfos);
			// 先取所选测试机上的执行器，运行器才有可用的工作线
			String[] ips = new String[selectedInfos.length];
			for (int i = 0; i < ips.length; i++)
				ips[i] = selectedInfos[i].getHost();
			etcr.getWLInfos(ips);
			etcr.startRun();
		}
		response.getWriter().print(jsonObject.toString());
		return null;
	}
	/**
	 * Reads the whole request body as one JSON object with keys flag, runName, runDesc and
	 * runners, and fills the run fields from it and from the session. Flag "2" builds the test set
	 * from the session's setName_set and SetBean with type allset_set, and any other or missing
	 * flag uses planBean with type plan_set. Returns the flag, or "" if the read failed before the
	 * flag was parsed.
	 */
	private String initParameters(HttpServletRequest request,JSONObject result){
		StringBuffer sb = new StringBuffer();
		String flag = "";
		try {
			BufferedReader br = request.getReader();
			String line = null;
			// Lines are joined without newline separators; JSON treats line breaks between tokens
			// as whitespace, so parsing is unaffected.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			JSONObject jsonObject = JSONObject.fromObject(sb.toString());
			flag = jsonObject.getString("flag");
			runName = jsonObject.getString("runName");
			runDesc = jsonObject.getString("runDesc");
			userIp = request.getRemoteAddr();
			
			UserSummary userinfo = (UserSummary) request.getSession()
					.getAttribute("Summary");
			userName = userinfo.getUserName();
			projectID = userinfo.getProjectID();
			PlanBean planBean=(PlanBean) request.getSession().getAttribute("planBean");
			SetBean setBean=(SetBean) request.getSession().getAttribute("SetBean");
			
			
			if (!StringUtil.checkIsNull(flag) && flag.equals("2")) {
				String set_name=(String) request.getSession().getAttribute("setName_set");
				planName=set_name;
				testSet=new TestSet();
				testSet.setName(set_name);
				testSet.setTableName(setBean.getId());
				testSet.setType(1);
				testSet.setTypeTest("allset_set");
				testSet.setUser(userName);
				testSet.setSetName(setBean.getId());
			} else {
				planName = planBean.getPlanName();
				testSet=new TestSet();
				testSet.setName(planName);
				testSet.setTableName(planBean.getSetName());
				testSet.setType(1);
				testSet.setTypeTest("plan_set");
				testSet.setUser(userName);
				testSet.setSetName(planBean.getSetName());
			}
	
			JSONArray arry_runners = jsonObject.getJSONArray("runners");
			// The array is sized from the runner list, and each entry takes its host, tester name
			// and type from runnerIp, runnerUser and runnerType; a missing key throws and is only
			// logged.
			selectedInfos = new WLInfo[arry_runners.size()];
			int i=0;
			for(Iterator it = arry_runners.iterator();it.hasNext();){
				JSONObject json = (JSONObject)it.next();
				WLInfo info = new WLInfo();
				info.setHost(json.getString("runnerIp"));
				info.setTesterName(json.getString("runnerUser"));
				info.setType(json.getInt("runnerType"));
				selectedInfos[i] = info;
				i++;
			}
			// Within this method, an empty runner list is the only condition reported back to the
			// client as a failure.
			if(selectedInfos.length==0){
				result.put("success", false);
				result.put("error_msg", "没有选择执行器");
			}
			return flag;
		} catch (IOException e) {
			log.error(e.getMessage());
		}catch(Exception e){
			log.error(e.getMessage());
		}
		return flag;
	}
	/**
	 * 往前台传送数据
	 */
	public ActionForward readdata(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Each poll waits one second before reading state, so a client that repeats this call in
		// sequence gets at most one update per second.
		Thread.sleep(1000);
		JSONObject json_RunData = new JSONObject();
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");

		// Without an executor, the state defaults to 0, which keeps ifMonitor false; only state 1
		// turns it on.
		int sg_runner_state = etce != null ? etce.getState() : 0;

		//输出状态参数
		if (etce != null) {
			json_RunData.put("fd_project_id", etce.getProjectID());
			json_RunData.put("fd_user_name", etce.getUserName());
			json_RunData.put("fd_user_ip", etce.getUserIp());
			json_RunData.put("fd_total_com", etce.getTotalCom());
			json_RunData.put("fd_total_case", etce.getTotalCase());
			json_RunData.put("fd_failed_com", etce.getFailedCom());
			json_RunData.put("fd_failed_case", etce.getFailedCase());
			json_RunData.put("fd_success_com", etce.getSuccessCom());
			json_RunData.put("fd_success_case", etce.getSuccessCase());
			json_RunData.put("fd_runstarttimer", etce.getStartTimer());
			json_RunData.put("fd_runtimer", etce.getRunTimer());
			json_RunData.put("fd_resttimer", etce.getRestTimer());
			json_RunData.put("fd_exec_state", etce.getState());
			json_RunData.put("fd_run_record", etce.getRunningLog());
			// The error text is read and then cleared, so each message reaches the client once.
			json_RunData.put("errorInfo", etce.getPsp().getErrorInfo());
			etce.getPsp().setErrorInfo("");
			// --运行器状态
			switch (etce.getRunnerState()) {
				case 0:
					json_RunData.put("fd_runner_state", "1");
					break;
				case 1:
					json_RunData.put("fd_runner_state", "2");
					break;
				case 2:
					json_RunData.put("fd_runner_state", "3");
					break;
				case 3:
					json_RunData.put("fd_runner_state", "4");
					break;
				case 4:
					json_RunData.put("fd_runner_state", "5");;
					break;
			}

			if (sg_runner_state == 1) {
				json_RunData.put("ifMonitor", true);
			} else {
				json_RunData.put("ifMonitor", false);
			}
			json_RunData.put("success", true);
		} else {
			json_RunData.put("ifMonitor", false);
			json_RunData.put("success", false);
		}
		response.getWriter().print(json_RunData.toString());
		return null;
	}
	public ActionForward readclientinfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json_RunData = new JSONObject();
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		// Without an executor, nothing is written and the response body stays empty.
		if (etce != null) {
			// 从名字服务找可用的测试机，再取其上的执行器
			List<String> ips = etce.findAvailableIps();
			// A null list from findAvailableIps becomes an empty array, so getWLInfos is still
			// called.
			Vector<WLInfo> wlinfos = etce.getWLInfos(ips == null ? new String[0] : ips.toArray(new String[ips.size()]));
			int c=0;
			// This pass only logs each runner's work-line state; failures are printed and neither
			// stop the loop nor change the reply.
			for (WLInfo value : wlinfos){
				System.out.println("ip:"+value.getHost()+"  type:"+value.getType());
				try {
					IWorkLine workline = value.getWorkLine();
					if(workline != null){
						int possiblestate = workline.getState();
						log.info("......................state:"+possiblestate);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
			List list = new ArrayList();
			Map tmpMap = new HashMap();
			// Runners are de-duplicated on host plus type: given entries hostA type 1, hostA type
			// 1 and hostA type 2, the key hostA_1 is kept only for its first entry, along with
			// that entry's tester name, which gives two rows.
			for (int i = 0; i < wlinfos.size();i++){
				if(tmpMap.get(wlinfos.get(i).getHost()+"_"+wlinfos.get(i).getType()) == null){
					Map map = new HashMap();
					map.put("runnerIp", wlinfos.get(i).getHost());
					map.put("runnerUser", wlinfos.get(i).getTesterName());
					map.put("runnerType", wlinfos.get(i).getType());
					list.add(map);
					tmpMap.put(wlinfos.get(i).getHost()+"_"+wlinfos.get(i).getType(), "-1");
				}
			}
			json_RunData.put("json_logList", list);
			response.getWriter().print(json_RunData.toString());
		}

		return null;
	}
	

	/**
	 * 刷新数据 中间控制值
	 */
	public ActionForward refreshDatas(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Reads the session executor ten times, once a second, and prints its counters to standard
		// output; i runs from 1 to 10 and the loop ends when it reaches 11, so a call blocks for
		// about ten seconds and writes no response.
		boolean flag = true;
		ETCExecutor etce = null;
		int i = 1;
		
		System.out.println("enter to refreshDatas job......");
		while (flag) {
			Thread.sleep(1000);
			System.out.println("----refreshDatas----"+i+"th----");
			etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");

			if (etce == null) {
				System.out.println("Session运行器ETCExecutor为"+etce+"!!");
			} else {
				System.out.println("ProjectID     = "+etce.getProjectID());
				System.out.println("Username      = "+etce.getUserName());
				System.out.println("UserIp        = "+etce.getUserIp());
				System.out.println("TotalCom      = "+etce.getTotalCom());
				System.out.println("TotalCase     = "+etce.getTotalCase());
				System.out.println("FailedCome    = "+etce.getFailedCom());
				System.out.println("FailedCase    = "+etce.getFailedCase());
				System.out.println("SuccessCom    = "+etce.getSuccessCom());
				System.out.println("SuccessCase   = "+etce.getSuccessCase());
				System.out.println("RunTimer      = "+etce.getRunTimer());
				System.out.println("RestTimer     = "+etce.getRestTimer());
				System.out.println("ExecutorState = "+etce.getState());
				System.out.println("Log           = "+etce.getRunningLog());
			}
			System.out.println("---over refreshDatas---"+i+"th----");
			i++;
			if (i == 11){
				flag = false;
			}
		}
		
		System.out.println("out of refreshDatas job......");
		
		return null;
	}

	/**
	 * 挂起测试集
	 */
	public ActionForward suspend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.suspend()");
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		// Unlike resume, suspend writes no JSON reply.
		if (etce != null) {
			etce.suspendRun();
		}
		return null;
	}

	/**
	 * 恢复运行测试集
	 */
	public ActionForward resume(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.resume()");
		ETCExecutor etce = null;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("success", true);
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		// The reply reports success even when no executor exists to resume.
		if (etce != null) {
			etce.resume();
		} 
		response.getWriter().print(jsonObject.toString());
		return null;
	}

	/**
	 * 停止运行测试集
	 */
	public ActionForward stop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.stop()");
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		if (etce != null) {
			etce.stopRun();
		}
		return null;
	}

	/**
	 * 取消运行测试集
	 */
	public ActionForward cancel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.cancel()");
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		// cancelRun is called before the executor is removed from the session; afterwards prepare
		// must run again before another start.
		if (etce != null) {
			etce.cancelRun();
			request.getSession().removeAttribute("ETCExecutor");
		}
		return null;

	}

	public ActionForward restore(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("resource has been restored!");
		return null;
	}
	
	public ActionForward destoryEXTExecutor(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.destoryEXTExecutor()");
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		// This only drops the session reference; unlike cancel, it calls no run method on the
		// executor first.
		if (etce != null) {
			request.getSession().removeAttribute("ETCExecutor");
		}
		return null;
	}
	
	public String getUserName() {
		return userName;
	}

	public Integer getProjectID() {
		return projectID;
	}
	
	/**
	 * Returns whatever HibernateSessionFactory.getSession supplies; the caller is expected to hand
	 * it to closeSession when done.
	 */
	public Session openSession(){
		Session session = HibernateSessionFactory.getSession();
		return session;
	}
	
	public void closeSession(Session session){
		session.close();
	}

}
