/*
 * Serves data-dictionary operations to DWR, passing requests with the project id to a
 * TcDataDicService. setTreeName and loadDataDicTree form a two-step locate: the first stores a
 * node name in the session under "enName", and the next tree load uses that name instead of its
 * argument and then clears it. TcEnvironmentDwr reads and writes the same "enName" key, so a name
 * set through either class is consumed by whichever of the two trees loads next.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcDataDicService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * 数据字典管理
 */
public class TcDataDicDwr extends BaseDwr {

	private TcDataDicService tcDataDicService = ServiceFactory.getInstance()
			.getTcDataDicService();

	public TcDataDicDwr() {
		mudel = "test";
	}

	/**
	 * 方法说明：加载数据字典树
	 * 
	 * @param dicId
	 * @return
	 */
	public List<Map> loadDataDicTree(String dicId) throws Exception {
		String name = getDicName();
		if (name != null) {
			// The stored name is used once and cleared, so later loads go back to using the
			// argument.
			dicId = name;
			setDicName(null);
		}
		return tcDataDicService.loadDataDicTree(dicId, getProjectId());
	}

	/**
	 * 方法说明：此方法接受数据字典的
	 * 
	 * @param array
	 * @return
	 */
	public List storeDataDicInfo(String[] array) {
		return tcDataDicService.storeDataDic(getProjectId(), array);
	}

	/**
	 * 方法说明：更新数据字典信息
	 * 
	 * @param array
	 * @return
	 */
	public List updateDataDicInfo(String[] array) {
		return tcDataDicService.updateDataDic(array,getProjectId());
	}

	/**
	 * 方法说明：存储数据项
	 * 
	 * @param staticValue
	 * @param dynamicValue
	 * @return
	 */
	public String storeDataItems(String[] staticValue, String[][] dynamicValue) {
		UserSummary userSummary = getUserSummary();
		// The project id comes straight from UserSummary and is converted with toString().
		return tcDataDicService.storeDataItems(staticValue, dynamicValue,
				userSummary.getProjectID().toString());
	}

	/**
	 * 方法说明：更新数据项
	 * 
	 * @param staticValue
	 * @param dynamicValue
	 * @return
	 */
	public String updateDataItems(String[] staticValue, String[][] dynamicValue) {

		// Only updateDataItems in this class checks edit right. On refusal it returns the message
		// without calling the service.
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		UserSummary userSummary = getUserSummary();
		return tcDataDicService.updateDataItems(staticValue, dynamicValue,
				userSummary.getProjectID().toString());
	}

	/**
	 * 方法说明：删除DataItems
	 * 
	 * @param id
	 * @return
	 */
	public String deleteDataItems(String id) {
		return tcDataDicService.deleteDataItems(id, Integer.valueOf(getProjectId()));
	}

	/**
	 * 返回编辑的数据
	 * 
	 * @param id
	 * @return
	 */
	public List returnDictInfo(String id) {

		return tcDataDicService.returnDictModelByName(id, getProjectId());
	}

	/**
	 * 方法说明：删除数据
	 * 
	 * @param id
	 * @return
	 */
	public String delDataDictInfo(String id) {

		return tcDataDicService.delDataDicInfo(id, getProjectId());
	}

	/**
	 * 方法说明：把要定位的树节点名存入session
	 * 
	 * @param cn
	 * @return
	 */
	public String setTreeName(String cn) {

		setDicName(cn);
		return "success";
	}

	private void setDicName(String name) {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();

		HttpSession session = request.getSession();
		// Storing null is how loadDataDicTree clears a pending locate.
		session.setAttribute("enName", name);

	}

	private String getDicName() {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();

		HttpSession session = request.getSession();
		return (String) session.getAttribute("enName");

	}

}
