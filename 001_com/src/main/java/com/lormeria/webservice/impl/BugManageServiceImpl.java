/*
 * Files a bug report in two steps: it checks a role against the first step of a workflow, then
 * saves the bug through the bug report DAO. BugReport converts the incoming bean with chanageData
 * and calls bugReport with workflow template 1 and role 5. bugReport asks checkBugReportEnable for
 * permission, calls saveBug and maps the JSON reply to an integer code. The DAO is fetched from
 * BugDAOFactory once per service instance.
 */
package com.lormeria.webservice.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.webservice.bean.BugTableBean;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Workflow;

/**
 * 缺陷管理接口实现
 */
public class BugManageServiceImpl {
	Logger log = Logger.getLogger(BugManageServiceImpl.class);
	private IBugReportDAO bugreport = BugDAOFactory.getInstance()
			.getBugReportDAO();

	/**
	 * Copies the caller's fields into a new entity, but sets the submission time from
	 * StringUtil.getNow whatever the bean holds. Every other column gets a fixed default (empty
	 * text, "0" or 0, with resolution 1) so that none is left unset.
	 */
	private BugTable chanageData(BugTableBean bug) {
		BugTable bugTable = new BugTable();
		bugTable.setAlias(bug.getAlias());
		bugTable.setProjectId(bug.getProjectId());
		bugTable.setReporterId(bug.getReporterId());
		bugTable.setHandlerId(bug.getHandlerId());

		bugTable.setPriority(bug.getPriority());
		bugTable.setSeverity(bug.getSeverity());
		bugTable.setReproducibility(bug.getReproducibility());
		bugTable.setStatus(bug.getStatus());
		bugTable.setCategoryId(bug.getCategoryId());
		bugTable.setDateSubmitted(StringUtil.getNow());
		bugTable.setLastUpdated(bug.getLastUpdated());
		bugTable.setDeadline(bug.getDeadline());
		bugTable.setSummary(bug.getSummary());
		bugTable.setDescription(bug.getDescription());
		bugTable.setOsBuild("");
		bugTable.setSticky(Byte.parseByte("0"));
		bugTable.setResolution(Short.parseShort("1"));
		bugTable.setProjection(Short.parseShort("0"));
		bugTable.setDuplicateId(0);
		bugTable.setOs("");
		bugTable.setBugnewid(0);
		bugTable.setCaseId(0);
		bugTable.setPlatform(" ");
		bugTable.setBugTextId(0);
		bugTable.setVersion("0");
		bugTable.setFixedInVersion("0");
		bugTable.setBuild("0");
		bugTable.setProfileId(0);
		bugTable.setViewState((short) 0);

		return bugTable;
	}

	public Integer BugReport(BugTableBean bug, String userName, String lang) {
		String mes = "";
		mes = bug.getAlias() + "...." + bug.getSummary() + "....."
				+ bug.getDescription();
		System.out.println(mes);
		// Workflow template 1 and role 5 are fixed here, and bugReport's result code is returned
		// unchanged.
		Integer returnId = bugReport(chanageData(bug), 1, 5, userName, lang);// 向表中插入数据
		return returnId;
	}

	/**
	 * 缺陷报告
	 */
	public Integer bugReport(BugTable bug, Integer workflowTempId,
			Integer roleId, String userName, String lang) {
		// Result codes: the new bug_table_id on success, 0 when the role may not report, and -1
		// when saveBug returns flag false. Any exception also gives -1, including one thrown by
		// the permission check itself.
		Integer returnId = null;
		try {
			// 检查报告权限
			if (checkBugReportEnable(workflowTempId, roleId)) {
				// 有权报告缺陷，则添加缺陷并创建工作流
				JSONObject returnJson = bugreport.saveBug(bug, workflowTempId,
						bug.getDescription(), "", null, null, userName, roleId,
						lang);

				// JSONObject.getBoolean and getInt throw when the key is absent. A reply without
				// "flag" or "bug_table_id" therefore ends in the catch and gives -1.
				if (returnJson.getBoolean("flag")) {
					returnId = returnJson.getInt("bug_table_id");
				} else {
					returnId = -1;
				}
			} else {
				returnId = 0;// 无报告权限
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnId = -1;// 报告异常
		}

		return returnId;
	}

	/**
	 * 判断访问级别，是否有权限报bug
	 */
	public boolean checkBugReportEnable(Integer workflowId,
			Integer accessLevel) {
		boolean flag = false;
		// Permission means the role id is a key of the roles map of the workflow's activity stored
		// under 1. For example, bugReport(bug, 1, 5, ...) is allowed only if that activity of
		// workflow 1 lists role 5.
		Workflow workflow = (Workflow) Engine.getInstance().getWorkFlow()
				.get(workflowId);
		Activity activity = (Activity) workflow.getActivities().get(1);// 报告缺陷总是第一步
		Map<Integer, Role> roles = activity.getRoles();

		if (roles.containsKey(accessLevel)) {
			flag = true;
		}
		return flag;
	}
}
