/*
 * Serves request-tree data to DWR pages by forwarding to a TcRequestEnService. setTreeName stages
 * a filter name in the session under "reqName". The next loadRequestTree call uses that name in
 * place of its own argument and then clears it, so the override applies once.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcRequestEnService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcRequestDwr extends BaseDwr {

	private TcRequestEnService tcReqService = ServiceFactory.getInstance()
			.getTcRequestService();

	/** 构造函数 */
	public TcRequestDwr() {
		mudel = "test";
	}

	/** 获得选中资源组的描述字段 */
	public List loadSelectedReqDesc(final String reqId) {
		return tcReqService.queryReqResourceById(reqId);
	}

	/** 加载资源树 */
	public List<Map> loadRequestTree(String name) {
		// Example: after setTreeName("a"), loadRequestTree("b") queries "a" and resets the
		// attribute to null, so a second loadRequestTree("b") queries "b".
		String reqName = this.getReqName();
		if (reqName != null) {
			name = reqName;
			this.setReqName(null);
		}
		return tcReqService.queryAllRequestList(name);
	}
	
	public List<Map> returnRequestInfo(String reqId) {
		// reqId must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException for anything else.
		return tcReqService.returnRequestInfo(Integer.valueOf(reqId));  
	}
	/**
	 * 删除请求信息
	 * @param rgId
	 * @return
	 */
	public String deleteRequestInfo(int rgId) {
		return tcReqService.deleteRequestInfo(rgId);
	}
	/** 获取当前用户名称 */
	public String getCurrentUser(String str) {
		// The argument is ignored; the name comes from the inherited getUserName.
		return this.getUserName();
	}

	/** 设置资源树查询条件 */
	public String setTreeName(String name) {
		this.setReqName(name);
		return "success";
	}
	
	/** 设置session val */
	private void setReqName(String name) {
		HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
		HttpSession session = request.getSession(); 
		session.setAttribute("reqName", name);
	}
	
	/** 获取session val */
	private String getReqName() {
		HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
		HttpSession session = request.getSession(); 
		return ((String)session.getAttribute("reqName"));
	}
}
