/*
 * Forwards environment queries and deletions from DWR to a TcEnvironmentService, with no project
 * id passed. loadEnvironmentTree consumes a node name left in the session by setTreeName under
 * "enName", the same key TcDataDicDwr uses.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcEnvironmentService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * 环境管理
 */
public class TcEnvironmentDwr extends BaseDwr {

	private TcEnvironmentService tcEnService = ServiceFactory.getInstance()
			.getTcEnvironmentService();

	public TcEnvironmentDwr() {
		mudel = "test";
	}

	/**
	 * 方法说明：加载编辑资源项
	 * 
	 * @return
	 */
	public List loadSelectedEnDesc(String enremId) {

		return tcEnService.queryEnResourceById(enremId);
	}

	/**
	 * 方法说明：加载环境树
	 * 
	 * @return
	 */

	public List<Map> loadEnvironmentTree(String enId) {
		String name = getEnName();
		// A stored name replaces enId once and is cleared. A name left by TcDataDicDwr.setTreeName
		// is consumed here too.
		if (name != null) {
			enId = name;
			setEnName(null);
		}
		return tcEnService.queryAllEnvironment(enId);
	}

	/**
	 * 方法说明：返回环境项信息
	 * 
	 * @return
	 */

	public List<Map> returnEnvironmentInfo(int enId) {
		return tcEnService.returnEnviromentInfo(enId);
	}

	/**
	 * 方法说明：删除环境项
	 * 
	 * @param enId
	 * @return
	 */
	public String deleteEnvironInfo(int enId) {
		return tcEnService.deleteEnvironInfo(enId);
	}

	/**
	 * 方法说明：把要定位的树节点名存入session
	 * 
	 * @param cn
	 * @return
	 */
	public String setTreeName(String cn) {

		setEnName(cn);
		return "success";
	}

	private void setEnName(String name) {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();

		HttpSession session = request.getSession();
		session.setAttribute("enName", name);

	}

	private String getEnName() {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();

		HttpSession session = request.getSession();
		return (String) session.getAttribute("enName");

	}

}
