/*
 * Exposes requirement-management operations to browser scripts. Per-user state lives in a
 * RequirementBean stored under the session key "reqBean", and the real work is delegated to a
 * TcRequirementService obtained from ServiceFactory. Setter calls write tree filters, search data
 * and the current requirement id into that bean, and later calls read them back, so the current
 * requirement must be set through setReqid before any method that parses getReqid(). Most mutating
 * methods first check edit rights, answering "right", then ask the service whether the current
 * requirement is under review, answering "review". Query methods call setBaseInfo first so the
 * service carries the user's name and data condition.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.RequirementBean;
import com.ixvavex.testcenter.service.inter.TcRequirementService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.Validate;
import com.lormeria.cbod.servlet.WorkflowRecoverFilter;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 需求管理 Dwr接口类
 */

public class TcRequirementDwr extends BaseDwr {
	
	/**
	 * Service used by every operation here; setBaseInfo writes the user name and data condition
	 * onto this object, so those values are whatever the last setBaseInfo call left.
	 */
	private TcRequirementService tcRequirementService = ServiceFactory.getInstance()
			.getTcRequirementService();
	/** 构造函数 */
	public TcRequirementDwr() {
		mudel = "reqcontrol";
	}

	/**
	 * Returns null when the session holds no "reqBean"; every caller in this class dereferences
	 * the result, so the bean must already be in the session.
	 */
	public RequirementBean getRequirementBean() {
		return ((RequirementBean) getRequest().getSession().getAttribute(
				"reqBean"));
	}

	private void setRequirementBean(final RequirementBean reqbean) {
		// Stores the bean back under the same key that getRequirementBean reads, so each setter
		// below follows a read, modify, write-back order.
		getRequest().getSession().setAttribute("reqBean", reqbean);
	}

	/** 设置查询封装条件 */
	public String setTreeStrOne(final String str) {
		RequirementBean reqBean = this.getRequirementBean();
		// The filter passes through Validate.validate before it is stored; setdataStr,
		// setSelectedReq and setReqname store their arguments unchanged.
		reqBean.setTreeStr1(Validate.validate(str));
		this.setRequirementBean(reqBean);
		return "success";
	}

	/** 设置资源树查询条件 */
	public String setTreeStrTwo(final String str) {
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setTreeStr2(Validate.validate(str));
		this.setRequirementBean(reqBean);
		return "success";
	}

	/**
	 * 设置查询参数
	 * 
	 * @param str
	 * @return
	 */
	public String setdataStr(final String str) {
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setDatastr(str);
		this.setRequirementBean(reqBean);
		return "success";
	}

	/** 设置选中的需求 */
	public String setSelectedReq(final String str) {
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setSelectedReq(str);
		this.setRequirementBean(reqBean);
		return "success";
	}

	/**
	 * 设置查询参数
	 * 
	 * @param reqName
	 * @return
	 */
	public String setReqname(final String reqName) {
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setReqName(reqName);
		this.setRequirementBean(reqBean);
		return "success";
	}

	/** 新增平级目录 */
	public String[] addBroReq(final String reqName, final String type,
			final String parentRqid, final String description,
			final String proirity, final String theme) {
		String[] tmp = null;
		// Without edit rights, the caller gets a two-slot array whose first entry is "right" and
		// whose second is null, instead of the service result.
		if (!this.isOwnEnditRight()) {
			tmp = new String[2];
			tmp[0] = "right";
			return tmp;
		}
		setBaseInfo();
		// type, parentRqid and proirity must be decimal integers, or Integer.parseInt throws
		// NumberFormatException; the literal 0 is passed as the second argument.
		return tcRequirementService.addBroReq(Validate.validate(reqName), 
				0, Integer.parseInt(type), Integer.parseInt(parentRqid), 
				description, Integer.parseInt(proirity), 
						Validate.validate(theme), this.getProjectId(), getUserName());
	}

	public String deleteReq(final String reqid) {
		JSONObject reqJson = null;
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// The review check uses the requirement id held in the session bean, not the reqid
		// argument, so both must be present and numeric.
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		setBaseInfo();
		// The requirement id, project id and the static path from WorkflowRecoverFilter reach the
		// service bundled as JSON keys "rid", "pid" and "path".
		reqJson = new JSONObject();
		reqJson.put("rid", Integer.parseInt(reqid));
		reqJson.put("pid", getProjectId());
		reqJson.put("path", WorkflowRecoverFilter.path);
		return tcRequirementService.deleteReq(reqJson);
	}

	// 更新节点的信息,判断是否可以更新
	public String updateReqInfo(final String reqid, final String value,
			final String flag) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		// No setBaseInfo call precedes this one; the user name goes to the service as an argument,
		// and flag is parsed to an int.
		return tcRequirementService.updateReqInfo(reqid, value, Integer.parseInt(flag), this.getProjectId(), getUserName());
	}

	/**
	 * 获取需求树-历史查询
	 * 
	 * @param pprid
	 * @param searchMap
	 * @return 返回需求树
	 */
	public List getDocumentAll(final String pprid, final Map searchMap) {
		setBaseInfo();
		// Reads the tree filter treeStr1; searchMap is not used, so this behaves like getAll.
		List list = tcRequirementService.getCovAll(pprid,
				this.getRequirementBean().getTreeStr1(), this.getProjectId());
		RequirementBean reqBean = this.getRequirementBean();
		// Clearing treeStr1 after the query makes each filter apply to one tree load only; a later
		// load without setTreeStrOne gets the unfiltered tree.
		reqBean.setTreeStr1("");
		this.setRequirementBean(reqBean);
		return list;
	}

	/**
	 * 获取需求树
	 * 
	 * @param pprid
	 * @return 返回需求树
	 */
	public List getAll(final String pprid) {
		setBaseInfo();
		List list = tcRequirementService.getCovAll(pprid, this
				.getRequirementBean().getTreeStr1(), this.getProjectId());
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setTreeStr1("");
		this.setRequirementBean(reqBean);
		return list;
	}

	/**
	 * 从优先级开始，获取需求树
	 * 
	 * @param pprid
	 * @return 返回需求树
	 */
	public List getAllReqForGuid(final String pprid) {
		setBaseInfo();
		// Passes the constant 1 in the position where getAll passes the project id.
		List list = tcRequirementService.getCovAllForGuid(pprid, this
				.getRequirementBean().getTreeStr1(), 1);
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setTreeStr1("");
		this.setRequirementBean(reqBean);
		return list;
	}

	/**
	 * 获取需求树关联的场景
	 * 
	 * @param pprid
	 * @return
	 */
	public List getAllSceneByReq(final String pprid) {
		setBaseInfo();
		// Keeps everything after the first underscore, e.g. "req_42" gives "42"; with no
		// underscore, indexOf returns -1 and the whole string is used.
		String reqid = pprid.substring(pprid.indexOf("_") + 1);
		List list = tcRequirementService.getCovSceneAll(reqid, this
				.getRequirementBean().getTreeStr1(), 1);
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setTreeStr1("");
		this.setRequirementBean(reqBean);
		return list;
	}

	/**
	 * 获取需求树关联的场景
	 * 
	 * @param pprid
	 * @return
	 */
	public List getAllSceneByReqId(final String pprid) {
		setBaseInfo();
		String reqid = pprid.substring(pprid.indexOf("_") + 1);
		List list = tcRequirementService.getAllSceneById(reqid, this
				.getRequirementBean().getTreeStr1(), 1);
		RequirementBean reqBean = this.getRequirementBean();
		reqBean.setTreeStr1("");
		this.setRequirementBean(reqBean);
		return list;
	}

	/**
	 * 获得所有相关的testcase, 用于页面加载
	 * 
	 * @return json数据源
	 */
	public List getCaseAll(final String groupName) {
		setBaseInfo();
		// Needs a numeric current requirement id in the session bean.
		return tcRequirementService.getCaseAll(groupName, Integer
				.parseInt(this.getRequirementBean().getReqid()), this.getProjectId());
	}
	
	/**
	 * 获得所有相关的testcase, 用于树形加载
	 * 
	 * @return json数据源
	 */
	public List getRelatedCase(final String groupName, Hashtable searchMap) {
		// The scene id from the search map fills the same service parameter that getCaseAll fills
		// with the requirement id; a missing key yields null, and parseInt then throws
		// NumberFormatException.
		String sceneId = (String) searchMap.get("sceneId");
		setBaseInfo();
		return tcRequirementService.getCaseAll(groupName, Integer
				.parseInt(sceneId), this.getProjectId());
	}

	/**
	 * 设置当前需求编号
	 * 
	 * @param reqid
	 *            需求编号
	 * @return 返回参数
	 */
	public List setReqid(final String reqid) {
		// Always returns null; a null reqid leaves the bean unchanged, and any exception, such as
		// a missing session bean, is printed and swallowed.
		try {
			if (reqid == null) {
				return null;
			}
			RequirementBean reqBean = this.getRequirementBean();
			reqBean.setReqid(reqid);
			this.setRequirementBean(reqBean);
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getfileName(final String reqid) {
		// As a side effect, this also makes reqid the current requirement in the session.
		this.setReqid(reqid);
		List list = tcRequirementService.selectFile(Integer.parseInt(reqid), this.getProjectId());
		// Returns the list's second element (index 1) as the file name, or null when the service
		// returns null or an empty list.
		return list == null || list.isEmpty() ? null : (String) list.get(1);
	}

	// 更新
	public String updateInfo(final String[] arr) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		// A non-null array is forwarded with the session requirement id, the literal 0 and the
		// user's language; a null array yields "failture".
		if (arr != null && !arr.equals("")) {
			return tcRequirementService.updateAllInfo(this.getRequirementBean().getReqid(), arr, 0,
					this.getProjectId(), getUserName(), getUserSummary().getLang());
		}
		return "failture";
	}

	/**
	 * 更新关联测试用例的顺序
	 * 
	 * @param id
	 *            测试用例的ID
	 * @param str
	 *            测试用例的对应顺序
	 * @return
	 */
	public String updateRqByCase(final String id, final String str, final String flag) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// Flag "0" ties the case order to the current session requirement; any other flag sends
		// "-1" as the requirement id.
		if (flag.equals("0")) {
			return tcRequirementService.updateCaseByRq(id, str, this
					.getRequirementBean().getReqid(), this.getProjectId());
		}
		return tcRequirementService.updateCaseByRq(id, str, "-1", this.getProjectId());

	}

	/**
	 * 新增关联测试用例
	 * 
	 * @param tableNames
	 *            表的名称
	 * @param caseNames
	 *            关联用例的名称
	 * @param sceneId
	 *            场景id
	 * @return 返回信息
	 */
	public String addSceneRelatedCase(final String tableNames,
			final String caseNames, final String sceneId) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		return tcRequirementService
				.addSceneRelatedCase(tableNames, caseNames, sceneId, this.getProjectId());
	}

	public String deleteCaseByRq(final String casetablename) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		// The service's boolean result is mapped to "success" or "fail".
		if (tcRequirementService.deleteCaseByRq(casetablename,
				this.getProjectId(), Integer.parseInt(this
						.getRequirementBean().getReqid()))) {
			return "success";
		}
		return "fail";
	}

	/**
	 * 通过需求插入测试用例
	 * 
	 * @param str
	 * @return
	 */
	public String insertCaseByRq(final String str, final String setNames) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		return tcRequirementService.insertCaseByRq(str, setNames, Integer
				.parseInt(this.getRequirementBean().getReqid()), this.getProjectId());
	}

	/**
	 * 删除需求历史信息，如果时间为空，
	 * 则删除所有需求的历史信息
	 * 
	 * @param date
	 *            传入的时间
	 * @return boolean
	 */
	public boolean deleteHirstory(final String date) {
		// Both refusal cases return false, so the caller cannot tell a missing right or review
		// state apart from a failed delete.
		if (!this.isOwnEnditRight()) {
			return false;
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return false;
		}
		if (date != null && !date.equals("")) {
			return tcRequirementService.deleteHirstroy(Integer
					.parseInt(this.getRequirementBean().getReqid()),
					this.getProjectId(), date);
		}
		new Date();
		// With a null or empty date, the current time from StringUtil.getNow() is passed as the
		// date string instead.
		String timestr = StringUtil.getNow().toString();
		return tcRequirementService.deleteHirstroy(Integer
				.parseInt(this.getRequirementBean().getReqid()),
				this.getProjectId(), timestr);
	}
	
	private void setBaseInfo() {
		// Copies the session user's name and data condition onto the shared service object; the
		// query methods and addBroReq and deleteReq call this before reaching the service.
		tcRequirementService.setUername(getUserSummary().getUserName());
		tcRequirementService.setUserDataCondition(this.getUserSummary().getUction());
	}
	

	/**
	 * 删除掉指定的文档
	 * 
	 * @param rqid
	 *            需求编号
	 * @return
	 */
	public String deleteFile(final String rqid) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		// Once the checks pass, the service result is ignored and "success" is returned; the
		// literal 1 is passed as the second argument.
		tcRequirementService.deleteFile(Integer.parseInt(rqid), 1);
		return "success";
	}

	/**
	 * 通过需求,添加测试测试用例
	 * 
	 * @param rqid
	 *            需求编号
	 * @return
	 */
	public String copyRequirementToCase(final String rqid) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (tcRequirementService.isAddReview(this.getProjectId(), Integer
				.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		// rqid must parse as an integer; the review check still uses the session requirement id.
		return tcRequirementService.copyRequirementToCase(Integer.parseInt(rqid), this.getProjectId());
	}

	/**
	 * 导出需求为文件
	 * 
	 * @param rqid
	 *            需求编号
	 * @return
	 */
	public String outRequirement(final String rqid) {
		// Returns an empty string for every rqid without calling the service.
		return "";
	}
}
