/*
 * Forwards machine, operating-system, hardware and software queries and deletions from DWR to a
 * TcMachineService, with no project id. setTreeName stores a node name under the session key
 * "machname". The next loadMachineTree uses it instead of its own argument and then clears it, so
 * a locate works exactly once.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcMachineService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * 机器管理
 */
public class TcMachineDwr extends BaseDwr {

	private TcMachineService tcMachineService = ServiceFactory.getInstance()
			.getTcMachineService();

	public TcMachineDwr() {
		mudel = "test";
	}

	/**
	 * 加载树结构
	 * 
	 * @return
	 */
	public List<Map> loadMachineTree(String mchName) {

		String name = getMachineName();
		// Example: after setTreeName("m1"), loadMachineTree("root") loads "m1", and the following
		// call loads its own argument again.
		if (name != null) {
			mchName = name;
			setMachineName(null);
		}
		return tcMachineService.loadMachineTree(mchName);
	}

	/**
	 * 删除机器信息（包括删除相关的操作系统和软件信息以及硬件信息）
	 * 
	 * @return
	 */
	public String deleteMachineInfo(int mchId) {
		return tcMachineService.deleteMachineInfo(mchId);
	}

	/**
	 * 删除操作系统信息
	 * 
	 * @return
	 */
	public String deleteSystemInfo(int mad) {
		return tcMachineService.deleteSystemInfo(mad);
	}

	/**
	 * 删除软件信息
	 * 
	 * @return
	 */

	public String deleteSoftInfo(int softId) {
		return tcMachineService.deleteSoftInfo(softId);
	}

	/**
	 * 方法说明：返回机器的基本信息
	 * 
	 * @return
	 */
	public List<Map> returnMachineBaseInfo(int mchId) {
		return tcMachineService.returnMachineBaseInfo(mchId);
	}

	/**
	 * 方法说明：返回硬件信息
	 * 
	 * @return
	 */
	public List<Map> returnHardWareInfo(int hardId) {
		return tcMachineService.returnHardWareInfo(hardId);
	}

	/**
	 * 方法说明：返回操作系统信息
	 * 
	 * @param mdId
	 * @return
	 */

	public List<Map> returnOperationSysInfo(int mdId) {
		return tcMachineService.returnOperationSysInfo(mdId);
	}

	/**
	 * 方法说明：返回软件信息
	 * 
	 * @param softId
	 * @return
	 */
	public List<Map> returnSoftWareInfo(int softId) {
		return tcMachineService.returnSoftWareInfo(softId);
	}

	/**
	 * 方法说明：把要定位的树节点名存入session
	 * 
	 * @param cn
	 * @return
	 */
	public String setTreeName(String cn) {

		setMachineName(cn);

		return "success";
	}

	private void setMachineName(String name) {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();

		HttpSession session = request.getSession();
		// Storing null here is how loadMachineTree clears a pending locate.
		session.setAttribute("machname", name);

	}

	private String getMachineName() {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();

		HttpSession session = request.getSession();
		return (String) session.getAttribute("machname");

	}
}
