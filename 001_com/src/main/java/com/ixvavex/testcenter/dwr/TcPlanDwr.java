/*
 * Exposes test-plan operations to browser scripts through DWR, mostly by forwarding to a
 * TcPlanService along with the current project id. Per-user selection state lives in a PlanBean
 * kept in the HTTP session under "planBean". Setter calls such as setSetTable, setTreeStr and
 * setSetData record the chosen plan, test set and filters, and later calls read them back instead
 * of taking them as arguments. A page must therefore call setSetTable or setPlanName before
 * addPlanSet, removePlanSet, saveHtmlEdit or sendHand, and call setRunName before loadLogInfo.
 * Editing calls are gated by isOwnEnditRight and return the string "right" when it is false.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.service.inter.TcPlanService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 测试计划管理 Dwr接口类
 */

public class TcPlanDwr extends BaseDwr {
	
	/**
	 * Obtained from ServiceFactory when the instance is built; setBaseInfo writes the user's
	 * details onto it before the tree, add and set-selection calls.
	 */
	private TcPlanService tcPlanService = ServiceFactory.getInstance().getTcPlanService();

	// 构造函数
	public TcPlanDwr() {
		this.mudel = "plancontrol";
	}

	// 获取计划信息
	private PlanBean getPlanBean() {
		// Assumes a PlanBean was already placed in the session under "planBean"; every setter
		// below reads, changes and writes back this same object, and there is no fallback when the
		// attribute is absent.
		return ((PlanBean) getRequest().getSession().getAttribute("planBean"));
	}

	// 保存计划信息
	private void setPlanBean(final PlanBean planbean) {
		// Stores the bean under the same key the getter reads, completing the read-modify-write
		// that each setter performs.
		getRequest().getSession().setAttribute("planBean", planbean);
	}

	/**
	 * 加载计划树
	 * 
	 * @param nodeId
	 * @return
	 */
	public List getTree(final String nodeId) {
		// The user details are pushed onto the service first, then loadPlanTree gets the tree
		// filter saved earlier by setTreeStr.
		setBaseInfo();
		return tcPlanService.loadPlanTree(nodeId, getPlanBean().getTreeStr(), 
				this.getProjectId());
	}

	/**
	 * 设置查询条件
	 * 
	 * @param treestr
	 * @return
	 */
	public String setTreeStr(final String treestr) {
		PlanBean bean = getPlanBean();
		// The stored filter is read later by getTree and getAvaliableNodeInfo.
		bean.setTreeStr(treestr);
		setPlanBean(bean);
		return "success";
	}

	/**
	 * 设置组件分布表的名称
	 * 
	 * @param tableName
	 * @return
	 */
	public String setTableName(final String tableName) {
		PlanBean bean = getPlanBean();
		bean.setSetTableName(tableName);
		// Switching the set table also clears any stored selectStr, so a query string for the
		// previous table is not reused.
		bean.setSelectStr("");
		setPlanBean(bean);
		return "success";
	}

	/**
	 * 添加计划
	 * 
	 * @param planName
	 * @return
	 */
	public String addPlan(final String planName) {
		// Returns "right" without calling the service when the user lacks edit permission;
		// removePlan, updatePlan, addPlanSet and sendHand use the same guard.
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		setBaseInfo();
		return tcPlanService.addPlan(Validate
				.validate(planName), this.getProjectId());
	}

	/**
	 * 删除计划
	 * 
	 * @param planName
	 * @param setTable
	 * @return
	 */
	public String removePlan(final String planName, final String setTable) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// The service's boolean is translated into "success" or "fail".
		if (tcPlanService.removePlan(planName, setTable, this.getProjectId())) {
			return "success";
		}
		return "fail";
	}

	/**
	 * 修改计划状态
	 * 
	 * @param planName
	 * @param desc
	 * @param value
	 * @return
	 */
	public String updatePlan(final String planName, final String desc,
			final String value) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		String messageStr = "";
		// Two service calls run in order, the description update and then the status update; only
		// the second call's message is returned.
		messageStr = tcPlanService.updateDesc(Validate
				.validate(planName), Validate.validate(desc), this.getProjectId());
		messageStr = tcPlanService.updatePlan(Validate
				.validate(planName), Validate.validate(value), this.getProjectId());
		return messageStr;
	}

	/**
	 * 设置计划名称
	 * 
	 * @param planName
	 */
	public void setPlanName(final String planName) {
		PlanBean bean = this.getPlanBean();
		bean.setPlanName(planName);
		setPlanBean(bean);
	}

	/**
	 * 设置计划查询条件，以方便查询
	 * 
	 * @param selectStr
	 */
	public void setSelectStr(final String selectStr) {
		PlanBean bean = this.getPlanBean();
		bean.setSelectStr(selectStr);
		this.setPlanBean(bean);
	}

	/**
	 * 设置当前测试集，并且返回测试计划信息内容
	 * 
	 * @param setName
	 * @param planName
	 * @return
	 */
	public String setSetTable(final String setName, final String planName) {
		// Records both names in the session bean before loading, so that addPlanSet and its
		// siblings work on this set and saveHtmlEdit and sendHand work on this plan.
		PlanBean bean = this.getPlanBean();
		bean.setPlanName(planName);
		bean.setSetName(setName);
		this.setPlanBean(bean);
		this.setBaseInfo();
		return tcPlanService.getPlanByDesc(setName, this.getProjectId());
	}

	/**
	 * 保存测试集数据
	 * 
	 * @param array
	 * @return
	 */
	public String saveDataInfo(final String[][] array) {
		// Each row of the two-dimensional array becomes one list element in the original order; an
		// empty array gives an empty list.
		List list = new ArrayList();
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		this.getPlanBean().getSetdataName().split("-");
		// The set name comes from the session bean set by setSetTable, not from the arguments.
		boolean bool = tcPlanService.saveCaseData(getPlanBean()
				.getSetName(), list, this.getProjectId());
		if (bool) {
			return "success";
		}
		return "error";
	}

	/**
	 * 添加测试集到测试计划
	 * 
	 * @param array
	 * @return
	 */
	public String addPlanSet(final String[] array) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// A stored set name of "0" means no plan is selected, and a prompt is returned instead of
		// calling the service; otherwise array must hold at least two entries.
		if (this.getPlanBean().getSetName().equals("0")) {
			return "请选中计划！";
		}
		return tcPlanService.addTestSet(this.getPlanBean().getSetName(),
				array[0], array[1], this.getProjectId());
	}

	/**
	 * 刷新测试集别名
	 * 
	 * @param ssetName
	 * @param type
	 * @return
	 */
	public String refreshPlanSet(final String[] ssetName, final String[] type) {
		if (this.getPlanBean().getSetName().equals("0")) {
			return "请选中计划！";
		}
		return tcPlanService.refreshPlanSet(this.getPlanBean().getSetName(),
				ssetName, type, this.getProjectId());
	}

	/**
	 * 从测试计划中移除掉测试集
	 * 
	 * @param ssetName
	 *            移除掉测试集的ID号
	 * @return String
	 */
	public String removePlanSet(final String ssetName) {
		if (this.getPlanBean().getSetName().equals("0")) {
			return "请选中计划！";
		}
		boolean bool = tcPlanService.removeTestSet(this.getPlanBean()
				.getSetName(), ssetName, this.getProjectId());
		if (bool) {
			return "success";
		}
		return "移除测试集错误！";
	}

	/**
	 * 保存测试集的执行序列
	 * 
	 * @param ob
	 * @return
	 */
	public String saveSetSequence(final String[] ob) {
		// ob carries the execution order for the sets of the plan selected in the session; the
		// outcome is mapped to "success" or "fail".
		if (tcPlanService.saveSetSequence(ob, this.getPlanBean().getSetName(),
				this.getProjectId())) {
			return "success";
		}
		return "fail";
	}

	/**
	 * 修改测试计划的描述信息
	 * 
	 * @param editDesc
	 * @return
	 */
	public String saveHtmlEdit(final String editDesc) {
		// editDesc is passed as given, while addPlan and updatePlan run their text through
		// Validate.validate first.
		return tcPlanService.updateRemark(this.getPlanBean()
				.getPlanName(), editDesc, this.getProjectId());
	}

	/**
	 * 传递日志文件名称
	 * 
	 * @param runName
	 * @return
	 */
	public String setRunName(final String runName) {
		// Kept in a separate session attribute rather than in the PlanBean; loadLogInfo reads it
		// back with toString.
		getRequest().getSession().setAttribute("planRunName", runName);
		return "success";
	}

	/**
	 * 加载日志的详细信息
	 * 
	 * @return
	 */
	public List loadLogInfo() {
		try {
			// Any exception, including a missing "planRunName" attribute or a missing key in the
			// returned map, is caught and printed, and the method then returns null instead of a
			// partial list.
			Map map = tcPlanService.getRunLogInfo(getPlanBean().getPlanName(),
					getPlanBean().getSetName(), this.getProjectId(),
						getRequest().getSession().
							getAttribute("planRunName").toString());
			// The result is positional, with 17 entries: the plan name, four run fields (name,
			// runner, data, description), five case counters, four component counters and three
			// check counters, in the order added below.
			List list = new ArrayList();
			list.add(getPlanBean().getPlanName());
			list.add(map.get("runName").toString());
			list.add(map.get("runner").toString());
			list.add(map.get("runData").toString());
			list.add(map.get("rundesc").toString());
			list.add(map.get("casetotal").toString());
			list.add(map.get("caseready").toString());
			list.add(map.get("casesuccess").toString());
			list.add(map.get("casefailed").toString());
			list.add(map.get("casecheckfailed").toString());
			list.add(map.get("comtotal").toString());
			list.add(map.get("comready").toString());
			list.add(map.get("success").toString());
			list.add(map.get("comfailed").toString());
			list.add(map.get("checktotal").toString());
			list.add(map.get("checksuccess").toString());
			list.add(map.get("checkfailed").toString());
			// The detailed log list is stored in the session under "logArrayList" instead of being
			// returned.
			List listdd = (List) map.get("logList");
			getRequest().getSession().setAttribute("logArrayList", listdd);
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得所有组件地址的信息
	 * 
	 * @param id
	 * @return
	 */
	public List getAvaliableNodeInfo(final String id) {
		// Saves the tree filter and clears it before calling the service, so a filter applies to
		// one call only. With treeStr "abc", this call sends "abc" and the next call sends "".
		String qstr = getPlanBean().getTreeStr();
		this.setTreeStr("");
		return tcPlanService.getAvaliableNodeInfo(id,
				this.getPlanBean().getSetTableName(), this.getPlanBean()
						.getSetName(), qstr, this.getProjectId());
	}

	/**
	 * 删除关联组件
	 * 
	 * @param rolename
	 * @return
	 */
	public String deleteSetRole(final String rolename) {
		return tcPlanService.deleteSetRole(rolename, this.getPlanBean()
				.getSetTableName(), this.getPlanBean().getSetName(), this
				.getProjectId());
	}

	/**
	 * 测试集和组件关联
	 * 
	 * @param cases
	 * @param Name
	 * @param role
	 * @param setTableName
	 * @return
	 */
	public String addRoleToComponent(final String[][] cases,
			final String Name, final String role, final String setTableName) {
		// The set table name comes from the caller here, while the set name still comes from the
		// session bean.
		return tcPlanService.addRoleToComponent(cases, Name, this
				.getPlanBean().getSetName(), role, setTableName, this
				.getProjectId());
	}

	public String setSetData(final String str) {
		// Stores the value that saveDataInfo reads back from the bean.
		PlanBean bean = getPlanBean();
		bean.setSetdataName(str);
		setPlanBean(bean);
		return "success";
	}

	/**
	 * 发送任务
	 * 
	 * @param handName
	 *            任务名称
	 * @param desc
	 *            任务描述
	 * @param flag
	 *            1为手动删除任务，其它为手动发送任务
	 * @return
	 */
	public String sendHand(final String handName, final String desc, final String flag) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// A flag of "1" routes to the delete-run service call and any other value sends the run;
		// both use the plan name from the session bean.
		if (flag.equals("1")) {
			return tcPlanService.delSendHandRun(
							Validate.validate(handName),
							Validate.validate(desc),
							getPlanBean().getPlanName(),
							this.getProjectId());
		}
		return tcPlanService.sendHandRun(Validate.validate(handName),
				Validate.validate(desc), getPlanBean().getPlanName(),
				this.getProjectId());
	}

	/**
	 * 删除输入输出参数
	 * 
	 * @param transData
	 * @param type
	 * @return
	 */
	public String deleteIOArg(final String[][] transData, final int type) {
		return tcPlanService.deleteIOArg(transData, getPlanBean().getSetName(),
				type, this.getProjectId());
	}
	
	/**
	 * Copies the session user's name and getUction value onto the service; it is called before
	 * getTree, addPlan and setSetTable.
	 */
	private void setBaseInfo() {
		tcPlanService.setUername(getUserSummary().getUserName());
		tcPlanService.setUserDataCondition(this.getUserSummary().getUction());
	}
	
	
}
