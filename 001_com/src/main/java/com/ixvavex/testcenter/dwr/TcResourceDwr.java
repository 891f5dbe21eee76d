/*
 * Serves resource-group tree data to DWR pages through a TcResourceGroupService. setTreeName
 * stages a filter name in the session under "rgName". loadRecsourceTree then uses that name
 * instead of its own argument once and clears it.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcResourceGroupService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcResourceDwr extends BaseDwr {

	private TcResourceGroupService tcRgService = ServiceFactory.getInstance()
			.getTcResourceService();

	/** 构造函数 */
	public TcResourceDwr() {
		mudel = "test";
	}

	/** 加载资源树 */
	public List<Map> loadRecsourceTree(String name) {
		// Example: after setTreeName("g1"), loadRecsourceTree("all") queries "g1" and sets the
		// attribute to null, so the following call queries "all".
		String rgName = this.getResourceGroup();
		if (rgName != null) {
			name = rgName;
			this.setResourceGroup(null);
		}
		return tcRgService.queryAllResourceGroup(name);
	}
	
	/**
	 * 获取要编辑的资源组
	 * @param rgId
	 * @return
	 */
	public List<String> returnResourceInfo(int rgId) {
		return tcRgService.returnResourceGroupInfo(rgId);  
	}
	/**
	 * 删除资源组
	 * @param rgId
	 * @return
	 */
	public String deleteResourceInfo(int rgId) {
		return tcRgService.deleteResourceInfo(rgId);
	}
	/** 设置资源树查询条件 */
	public String setTreeName(String name) {
		this.setResourceGroup(name);
		return "success";
	}

	/** 设置session val */
	private void setResourceGroup(String name) {
		// The request is taken from the DWR WebContext of the current call; this helper and its
		// getter share the "rgName" key.
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		session.setAttribute("rgName", name);
	}

	/** 获取session val */
	private String getResourceGroup() {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		return ((String) session.getAttribute("rgName"));
	}

}
