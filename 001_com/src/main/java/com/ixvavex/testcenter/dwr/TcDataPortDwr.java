/*
 * Exposes data port operations to browser scripts through DWR, forwarding each call to the data
 * port service with the inherited getProjectId() value and, for parameter binding, the current
 * user name. Apart from that scoping it adds no logic of its own. The session attribute "dpName"
 * links setTreeName and loadDataPort: setTreeName stores a tree node name, and the next
 * loadDataPort call in that session uses that name in place of its argument and then clears it.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcDataportService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * 数据端口管理
 */
public class TcDataPortDwr extends BaseDwr {

	/**
	 * The service is looked up once per instance when the instance is created, and every method
	 * below shares it.
	 */
	private TcDataportService dataportService = ServiceFactory.getInstance()
			.getTcDataportService();

	public TcDataPortDwr() {
		// Sets the inherited mudel field to "test".
		mudel = "test";
	}

	/**
	 * 方法说明：添加数据端口信息
	 * 
	 * @param array
	 * @return
	 */
	public List addDataPort(String[] array) {
		return dataportService.addDataPort(array, getProjectId());
	}

	/**
	 * 方法说明：是否删除功能件
	 * 
	 * @param dpId
	 * @return
	 */

	public String isDeleteDataPort(int dpId) {
		return dataportService.isDeleteDataPort(dpId, getProjectId());
	}

	/**
	 * 方法说明：更新数据端口信息
	 * 
	 * @param array
	 * @return
	 */
	public String updateDataPort(String[] array) {
		return dataportService.updateDataPort(array, getProjectId());
	}

	/**
	 * 方法说明：取得DataPort
	 * 
	 * @param dpId
	 * @return
	 */
	public List loadDataPort(String dpId) {
		String name = getDataPortName();
		// The stored name is a one-shot override: clearing it means only the first load after
		// setTreeName uses it. Example: after setTreeName("a"), loadDataPort("b") loads "a", and a
		// second loadDataPort("b") loads "b".
		if (name != null) {
			dpId = name;
			setDataPortName(null);
		}
		return dataportService.loadDataPort(dpId, getProjectId());
	}

	/**
	 * 方法说明：加载修改的model
	 * 
	 * @param dpId
	 * @return
	 */
	public List returnDataPortByName(String dpId) {

		return dataportService.returnDataPortByName(dpId, getProjectId());
	}

	/**
	 * 方法说明：设置列的值
	 * 
	 * @param array
	 * @param info
	 * @return
	 */
	public String addColumnsValue(String[][] array, String[] info) {
		return dataportService.addColumnsValue(array, info, getProjectId());
	}

	/**
	 * 方法说明：配置数据库连接信息
	 * 
	 * @param array
	 * @return
	 */
	public String configDBConn(String[] array) {
		return dataportService.configDBConn(array, getProjectId());
	}

	/**
	 * 方法说明：更新数据库配置信息
	 * 
	 * @param array
	 * @return
	 */
	public String updateDBConnInfo(String[] array) {
		return dataportService.updateDBConnInfo(array, getProjectId());
	}

	/**
	 * 方法说明：删除配置的基本信息
	 * 
	 * @param array
	 * @return
	 */
	public String deleteDBConnInfo(String array) {
		return dataportService.deleteDBConnInfo(array, getProjectId());
	}

	/**
	 * 方法说明：参数与给定类的哪列，进行绑定。
	 * 
	 * @return
	 */
	public String paramsBindingCols(String[] array) {

		return dataportService.paramsBindingCols(array, getProjectId(),
				getUserName());
	}

	/**
	 * 方法说明：更新参数的类、列，归属 （之前已经设置好参数），重新设定。
	 * 
	 * @return
	 */
	public String updateParamsBindingCols(String[] array) {
		// Project id and user name travel to the service in one JSON object here rather than as
		// separate arguments.
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("projectId", this.getProjectId());
		jsonParam.put("username", getUserName());
		return dataportService.updateParamsBindingCols(array, jsonParam);
	}

	/**
	 * 方法说明：删除参数的归属
	 * 
	 * @return
	 */
	public String deleteParamsBindingCols(String params) {
		return dataportService.deleteParamsBindingCols(params, getProjectId());
	}

	/**
	 * 方法说明：(用于删除绑定类参数或普通参数以外的数据)
	 * 
	 * @param params
	 * @return
	 */
	public String delDataByCondition(String[] params) {
		// Only the project id is put in the JSON object here, with no user name.
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("projectId", this.getProjectId());
		return dataportService.delDataByCondition(params, jsonParam);
	}

	/**
	 * 方法说明：功能件内容 状态变化
	 * 
	 * @param dpId
	 * @return
	 */
	public String updateDataState(int dpId) {

		return dataportService.updateDataState(dpId, getProjectId());
	}

	/**
	 * 方法说明：把要定位的树节点名存入session
	 * 
	 * @param cn
	 * @return
	 */
	public String setTreeName(String cn) {

		setDataPortName(cn);
		// Returns "success" whenever the session write does not throw.
		return "success";
	}

	private void setDataPortName(String name) {

		// Reads the request from the current DWR call's web context, so this helper and
		// getDataPortName only work during a DWR call.
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		// getSession() creates a session if none exists, so the write below always has a session
		// to store into.
		HttpSession session = request.getSession();
		session.setAttribute("dpName", name);

	}

	private String getDataPortName() {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		// Returns null when nothing is stored, and loadDataPort then keeps its own argument.
		return (String) session.getAttribute("dpName");

	}
}
