/*
 * Serves a task-management front end by turning JSON requests into calls on a task DAO, an account
 * DAO and a static user pick-list lookup, then copying the results back into JSON replies. Most
 * methods read their inputs with getInt or getString, call one DAO method, map the returned beans
 * or positional String arrays to named keys, and signal the outcome with a "flag" key, adding an
 * "errorInfo" code on failure in the task methods. Task edits go through getTaskBean, which builds
 * a bean from the request, and getTaskUpdateHistory, which compares it with the stored bean to
 * produce the history rows saved with the update. Candidate preceding tasks are filtered by
 * duplicateRemoval and duplicaMain, which walk a dependency map and drop ids that would loop back
 * to the task being edited.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;
import com.lormeria.cbod.flex.service.inter.TaskManageService;
import com.norvono.dbi.PickListDAO;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Holds no per-request state beyond the logger and the two DAO fields, so no method depends on
 * another having been called first.
 */
public class TaskManageServiceImpl implements TaskManageService {
	// 注册log4j
	Logger log = Logger.getLogger(TestCaseServiceImpl.class);
	/**
	 * 实例化DAO工厂类
	 */
	private ITaskManageDAO taskDAO = FlexDAOFactory.getInstance().getTaskManageDAO();
	/**
	 * Used only by queryUsers to list the members of a project.
	 */
	private IAccountDAO accountDAO = BugDAOFactory.getInstance().getAccountDAO();

	/**
	 * 加载该项目的所有任务信息集合
	 */
	@Override
	public JSONObject loadTasks(JSONObject param) {
		// flag starts true and is set to false only in the catch, so an empty DAO result still
		// produces a reply with flag true.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			
			// 获取前台传来的参数
			int projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			// pageIndex and pageCount reach only the paged query; the count further down is called
			// without them, so total covers all matching tasks, not one page.
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			// 返回给页面的数据集合
			JSONArray taskArr = new JSONArray();
			TaskBean tb = new TaskBean();
			// loadFlag is the only field set on this bean, which then serves as the filter for
			// both the page query and the count.
			tb.setLoadFlag(param.getInt("loadFlag"));
			// 查询出任务信息集合
			List<TaskBean> taskList = taskDAO.loadTasks(tb, userName, projectId, pageIndex, pageCount);
			// A null list leaves taskArr empty, so the reply still carries an empty taskList
			// together with the total.
			if (taskList != null) {
				//遍历任务信息集合
				for (TaskBean bean : taskList) {
					JSONObject json = new JSONObject();
					json.put("id", bean.getId());
					json.put("taskId", bean.getTaskId());
					json.put("taskName", bean.getTaskName());
					json.put("taskTimeLimit", bean.getTaskTimeLimit());
					json.put("taskTimeLimitType", bean.getTaskTimeLimitType());
					json.put("percent", bean.getPercent());
					json.put("priority", bean.getPriority());
					// Date fields are turned into short date strings by StringUtil before being
					// put, so the front end receives text rather than Date objects.
					json.put("startDate", StringUtil.getFormatShortDate(bean.getStartDate()));
					json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
					json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
					json.put("taskLastDateLimit", StringUtil.getFormatShortDate(bean.getTaskLastDateLimit()));
					json.put("taskDateType", bean.getTaskDateType());
					json.put("taskDateLimit", StringUtil.getFormatShortDate(bean.getTaskDateLimit()));
					json.put("taskType", bean.getTaskType());
					json.put("taskState", bean.getTaskState());
					json.put("creator", bean.getCreator());
					json.put("principal", bean.getPrincipal());
					json.put("remark", bean.getRemark());
					taskArr.add(json);
				}
			}
			// The count is taken with an empty condition, the same call loadTasksByField makes
			// with its filter text.
			int total = taskDAO.loadTasksAll(tb, userName, projectId, "");
			returnJson.put("total", total);
			returnJson.put("taskList", taskArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_Task_fail");
		}
		return returnJson;
	}

	/**
	 * Works like loadTasks, except that the request's condition text is passed to both the paged
	 * query and the count, so total reflects the filtered set.
	 */
	public JSONObject loadTasksByField(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// 获取前台传来的参数
			int projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			// 返回给页面的数据集合
			JSONArray taskArr = new JSONArray();
			TaskBean tb = new TaskBean();
			tb.setLoadFlag(param.getInt("loadFlag"));
			// getString throws when condition is absent, so callers must send the key, even with
			// empty text.
			String condition = param.getString("condition");
			// 查询出任务信息集合
			List<TaskBean> taskList = taskDAO.loadTasksByField(tb, userName, projectId, pageIndex, pageCount, condition);
			//遍历任务信息集合
			if (taskList != null) {
				for (TaskBean bean : taskList) {
					JSONObject json = new JSONObject();
					json.put("id", bean.getId());
					json.put("taskId", bean.getTaskId());
					json.put("taskName", bean.getTaskName());
					json.put("taskTimeLimit", bean.getTaskTimeLimit());
					json.put("taskTimeLimitType", bean.getTaskTimeLimitType());
					json.put("percent", bean.getPercent());
					json.put("priority", bean.getPriority());
					json.put("startDate", StringUtil.getFormatShortDate(bean.getStartDate()));
					json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
					json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
					json.put("taskLastDateLimit", StringUtil.getFormatShortDate(bean.getTaskLastDateLimit()));
					json.put("taskDateType", bean.getTaskDateType());
					json.put("taskDateLimit", StringUtil.getFormatShortDate(bean.getTaskDateLimit()));
					json.put("taskType", bean.getTaskType());
					json.put("taskState", bean.getTaskState());
					json.put("creator", bean.getCreator());
					json.put("principal", bean.getPrincipal());
					json.put("remark", bean.getRemark());
					taskArr.add(json);
				}
			}
			int total = taskDAO.loadTasksAll(tb, userName, projectId, condition);
			returnJson.put("total", total);
			returnJson.put("taskList", taskArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_Task_fail");
		}
		return returnJson;
	}

	/**
	 * 加载该项目的所有用户
	 */
	@Override
	public JSONObject queryUsers(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			// The DAO's user list is converted by getUserArray; a null list is turned into a null
			// value for userList rather than an empty array.
			List<UserTable> userList = accountDAO.getCurrentProjectUsers(projectId);
			returnJson.put("userList", getUserArray(userList));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_users_fail");
		}
		return returnJson;
	}
    //将用户集合转换为JSON数组
	private JSONArray getUserArray(List<UserTable> items) {
		// Each user becomes an entry whose id is the username and whose label is the real name
		// followed by the username in brackets, e.g. real name A and username a1 give "A [a1]".
		JSONArray userMap = new JSONArray();
		if (items == null) {
			return null;
		}
		for (UserTable user : items) {
			JSONObject json = new JSONObject();
			json.put("id", user.getUsername());
			// concat is called on the real name, so every user passed in must have a non-null real
			// name and username.
			json.put("label", user.getRealname().concat(" [").concat(user.getUsername()).concat("]"));
			userMap.add(json);
		}
		return userMap;
	}

	/**
	 * 增加项目任务
	 * 
	 */
	public JSONObject addTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// getTaskBean throws on a missing key or an unparseable date, which aborts before the
			// DAO is called.
			TaskBean tb = getTaskBean(param);
			taskDAO.addTask(tb, param.getInt("projectId"));
			// getTaskBean never sets id or taskId, so both are read back from the same bean after
			// it has been passed to addTask.
			returnJson.put("id", tb.getId());
			returnJson.put("taskId", tb.getTaskId());
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_task_fail");
		}
		return returnJson;
	}

	/**
	 * 处理页面传回来的任务信息
	 * 
	 * @param param
	 * @return
	 * @throws ParseException 
	 */
	private TaskBean getTaskBean(JSONObject param) throws ParseException {
		// Every scalar key below is read with getString or getInt, so each one must be present in
		// param or the method throws.
		TaskBean tb = new TaskBean();
		tb.setTaskName(param.getString("taskName"));
		tb.setRemark(param.getString("remark"));
		tb.setPrincipal(param.getString("principal"));
		tb.setTaskTimeLimit(param.getInt("taskTimeLimit"));
		tb.setTaskTimeLimitType(param.getInt("taskTimeLimitType"));
		tb.setTaskType(param.getInt("taskType"));
		tb.setPercent(param.getInt("percent"));
		tb.setPriority(param.getInt("priority"));
		// StringUtil.getDbDate converts the date text; its ParseException is declared here and
		// handled by the callers' catch blocks.
		tb.setStartDate(StringUtil.getDbDate(param.getString("startDate")));
		tb.setEndDate(StringUtil.getDbDate(param.getString("endDate")));
		tb.setTaskDateLimit(StringUtil.getDbDate(param.getString("taskLastDateLimit")));
		tb.setTaskDateType(param.getInt("taskDateType"));
		tb.setTaskDateLimit(StringUtil.getDbDate(param.getString("taskDateLimit")));
		tb.setTaskState(param.getInt("taskState"));
		// The creator comes from the request's userName, the same key updateTask passes to the DAO
		// as the editing user.
		tb.setCreator(param.getString("userName"));
		
		//处理前导任务
		JSONArray precedingArr = param.getJSONArray("preceding");
		if (precedingArr != null && precedingArr.size() > 0) {
			int size = precedingArr.size();
			for (int i = 0; i < size; i++) {
				JSONObject json = precedingArr.getJSONObject(i);
				// setPrecedingList is called once per entry with a single id; getTaskUpdateHistory
				// later reads the collected ids back as a List<Integer>.
				tb.setPrecedingList(json.getInt("id"));
			}
		}
		//处理任务资源
		JSONArray resourceArr = param.getJSONArray("resource");
		if (resourceArr != null && resourceArr.size() > 0) {
			int size = resourceArr.size();
			for (int i = 0; i < size; i++) {
				JSONObject json = resourceArr.getJSONObject(i);
				// Each resource entry becomes one TaskResource with name, unit and type, handed to
				// the bean one at a time like the preceding ids.
				TaskResource resource = new TaskResource();
				resource.setName(json.getString("name"));
				resource.setUnit(json.getInt("unit"));
				resource.setType(json.getInt("type"));
				tb.setResource(resource);
			}
		}
		return tb;
	}

	/**
	 * 修改项目任务
	 */
	public JSONObject updateTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer id = param.getInt("id");
			String userName = param.getString("userName");
			// 更新之前获取更新之前的大对象
			TaskBean oldTb = taskDAO.getTaskById(id, param.getInt("projectId"));
			TaskBean tb = getTaskBean(param);
			// getTaskBean leaves id unset, so the request id is copied in here; every history row
			// takes its task id from this value.
			tb.setId(id);
			// 获取更新历史
			List<TaskHistory> historyList = getTaskUpdateHistory(oldTb, tb);
			taskDAO.updateTask(tb, historyList, userName, param.getInt("projectId"));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_task_fail");
		}
		return returnJson;
	}

	/**
	 * 获取任务更新历史
	 * 
	 * @param oldBean
	 * @param newBean
	 * @return
	 */
	public List<TaskHistory> getTaskUpdateHistory(TaskBean oldBean, TaskBean newBean) {
		// Each scalar field compared below adds at most one history row, tagged with a numeric
		// type and holding its old and new values as strings. Apart from the two date limits, each
		// field is compared by calling equals on the old bean's value, so those old values must be
		// non-null.
		List<TaskHistory> list = new ArrayList<TaskHistory>(20);
		if (!oldBean.getTaskName().equals(newBean.getTaskName())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(1);
			th.setTcInitValue(oldBean.getTaskName());
			th.setTcUpdateValue(newBean.getTaskName());
			list.add(th);
		}
		// Numeric fields are compared with equals, not ==, so two equal values held in different
		// objects add no row.
		if (!oldBean.getTaskTimeLimit().equals(newBean.getTaskTimeLimit())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(2);
			th.setTcInitValue(oldBean.getTaskTimeLimit().toString());
			th.setTcUpdateValue(newBean.getTaskTimeLimit().toString());
			list.add(th);
		}
		if (!oldBean.getPercent().equals(newBean.getPercent())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(3);
			th.setTcInitValue(oldBean.getPercent().toString());
			th.setTcUpdateValue(newBean.getPercent().toString());
			list.add(th);
		}
		if (!oldBean.getPriority().equals(newBean.getPriority())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(4);
			th.setTcInitValue(oldBean.getPriority().toString());
			th.setTcUpdateValue(newBean.getPriority().toString());
			list.add(th);
		}
		// Start and end dates are compared and stored with the Date's own equals and toString.
		if (!oldBean.getStartDate().equals(newBean.getStartDate())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(5);
			th.setTcInitValue(oldBean.getStartDate().toString());
			th.setTcUpdateValue(newBean.getStartDate().toString());
			list.add(th);
		}
		if (!oldBean.getEndDate().equals(newBean.getEndDate())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(6);
			th.setTcInitValue(oldBean.getEndDate().toString());
			th.setTcUpdateValue(newBean.getEndDate().toString());
			list.add(th);
		}
		// The two date limits are compared only when both sides are non-null, so setting or
		// clearing a limit adds no row, while a change from one date to another adds one.
		if (oldBean.getTaskLastDateLimit() != null && newBean.getTaskLastDateLimit() != null
				&& !oldBean.getTaskLastDateLimit().equals(newBean.getTaskLastDateLimit())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(7);
			th.setTcInitValue(oldBean.getTaskLastDateLimit().toString());
			th.setTcUpdateValue(newBean.getTaskLastDateLimit().toString());
			list.add(th);
		}
		if (!oldBean.getTaskDateType().equals(newBean.getTaskDateType())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(8);
			th.setTcInitValue(oldBean.getTaskDateType().toString());
			th.setTcUpdateValue(newBean.getTaskDateType().toString());
			list.add(th);
		}
		if (oldBean.getTaskDateLimit() != null && newBean.getTaskDateLimit() != null
				&& !oldBean.getTaskDateLimit().equals(newBean.getTaskDateLimit())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(9);
			th.setTcInitValue(oldBean.getTaskDateLimit().toString());
			th.setTcUpdateValue(newBean.getTaskDateLimit().toString());
			list.add(th);
		}
		// Principal changes are tagged 13, and the later state and remark checks 11 and 12, so the
		// type numbers do not follow the order of the checks.
		if (!oldBean.getPrincipal().equals(newBean.getPrincipal())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(13);
			th.setTcInitValue(oldBean.getPrincipal());
			th.setTcUpdateValue(newBean.getPrincipal());
			list.add(th);
		}
		if (!oldBean.getTaskState().equals(newBean.getTaskState())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(11);
			th.setTcInitValue(oldBean.getTaskState().toString());
			th.setTcUpdateValue(newBean.getTaskState().toString());
			list.add(th);
		}
		if (!oldBean.getRemark().equals(newBean.getRemark())) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(12);
			th.setTcInitValue(oldBean.getRemark());
			th.setTcUpdateValue(newBean.getRemark());
			list.add(th);
		}
		// Changes to the preceding-task list are summed up in one type-14 row whose remark text
		// names the added and removed ids, instead of holding old and new values.
		StringBuffer updateSb = new StringBuffer();
		if (oldBean.getPrecedingList() != null) {
			List<Integer> oldIdList = oldBean.getPrecedingList();
			if (newBean.getPrecedingList() == null || newBean.getPrecedingList().size() == 0) {
				updateSb = getUpdateInfo(oldIdList, 0);
			} else {
				List<Integer> newIdList = newBean.getPrecedingList();
				// 将newList的数据复制给临时list
				List<Integer> tmpIdList = new ArrayList<Integer>(newIdList.size());
				for (Integer id : newIdList) {
					tmpIdList.add(id);
				}
				// After removeAll, newIdList holds only ids absent from the old list; e.g. old
				// [3,5] and new [5,7] leave [7], written as "add preceding task Id：7".
				newIdList.removeAll(oldIdList);
				updateSb = getUpdateInfo(newIdList, 0);

				// In the same example, removing the copied new ids [5,7] from old [3,5] leaves
				// [3], which is appended after a newline as the delete line.
				oldIdList.removeAll(tmpIdList);
				updateSb.append("\n").append(getUpdateInfo(oldIdList, 1));
			}
		} else {
			// With no old list, any new ids are all reported as added.
			if (newBean.getPrecedingList() != null) {
				updateSb = getUpdateInfo(newBean.getPrecedingList(), 0);
			}
		}
		// The type-14 row is added only when some change text was produced.
		if (updateSb.length() > 0) {
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(14);
			th.setTcHistoryRemark(updateSb.toString());
			list.add(th);
		}
		return list;
	}

	/**
	 * The first id gets the add or delete prefix chosen by type (0 means add, any other value
	 * delete), and later ids follow after commas; e.g. [4,9] with type 1 gives "delete preceding
	 * task Id：4,9", and an empty list gives an empty buffer.
	 */
	private StringBuffer getUpdateInfo(List<Integer> list, int type) {
		StringBuffer updateSb = new StringBuffer();
		for (Integer id : list) {
			if (updateSb.length() == 0) {
				if (type == 0) {
					updateSb.append("add preceding task Id：").append(id);
				} else {
					updateSb.append("delete preceding task Id：").append(id);
				}
			} else {
				updateSb.append(",").append(id);
			}
		}
		return updateSb;
	}

	/**
	 * 将项目任务添加为回收站
	 */
	public JSONObject deleteTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			// The DAO receives the task id together with the user and project; on success the
			// reply carries only flag.
			taskDAO.deleteTask(id, userName, projectId);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_task_fail");
		}
		return returnJson;
	}

	/**
	 * 将回收站项目任务添加为有效站
	 */
	public JSONObject restoreTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		return returnJson;
	}

	/**
	 * 显示项目任务的历史编辑
	 */
	public JSONObject queryTaskHistory(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// 获取前台传来的项目Id
			Integer projectId = param.getInt("projectId");

			JSONArray jsonArr = new JSONArray();
			// 获取前台传来的任务Id
			Integer taskId = param.getInt("id");
			// 得到后台传来的数据
			Vector<TaskHistory> vc = taskDAO.queryTaskHistory(taskId, projectId);
			// 进行信息遍历处理
			if (vc != null) {
				for (TaskHistory th : vc) {
					JSONObject json = new JSONObject();
					json.put("type", th.getTcHistoryType());
					json.put("initValue", th.getTcInitValue());
					json.put("updateValue", th.getTcUpdateValue());
					json.put("remark", th.getTcHistoryRemark());
					json.put("updateUser", th.getTcUpdateUser());
					json.put("updateDate", StringUtil.getFormatShortDate(th.getTcUpdateDate()));
					jsonArr.add(json);
				}
			}
			returnJson.put("historyList", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_task_history_fail");
		}
		return returnJson;
	}

	/**
	 * 显示项目任务的链接关系
	 */
	public JSONObject queryTaskLinks(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		return returnJson;
	}

	/**
	 * 显示项目任务的基本信息
	 */
	public JSONObject queryTaskInfo(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		return returnJson;
	}

	/**
	 * Builds the list of tasks that can be offered as preceding tasks: request entries with taskId
	 * 0 are skipped and, when the id of the task being edited is given, ids that would form a
	 * dependency loop back to it are removed before names are looked up.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryTasksName(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = new JSONArray();
			JSONArray taskIdArr = param.getJSONArray("taskIds");
			Integer projectId = param.getInt("projectId");
			List<Integer> taskIds = new ArrayList<Integer>(taskIdArr.size());
			for (int i = 0; i < taskIdArr.size(); i++) {
				JSONObject json = taskIdArr.getJSONObject(i);
				// A taskId of 0 is left out of the list sent to the DAO.
				if (json.getInt("taskId") != 0) {
					taskIds.add(json.getInt("taskId"));
				}
			}
			// Empty id text skips the loop check, so every non-zero id goes straight to the name
			// query.
			String id = param.getString("id");
			Vector<TaskBean> vc = null;
			if (!"".equals(id)) {
				// 去掉会与当前任务形成循环依赖的Id
				List<Integer> tasks = duplicateRemoval(Integer.parseInt(id), taskIds,
						taskDAO.isTasks(id, taskIds, projectId));
				//列出剩下所有可添加的
				vc = taskDAO.queryTasksName(tasks, projectId);
			}
			else {
				vc = taskDAO.queryTasksName(taskIds, projectId);
			}
			for (TaskBean tb : vc) {
				JSONObject json = new JSONObject();
				json.put("taskId", tb.getTaskId());
				json.put("taskName", tb.getTaskName());
				jsonArr.add(json);
			}
			returnJson.put("precedingList", jsonArr);
		}catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	//筛选出有效的taskId
	public static List<Integer> duplicateRemoval(int taskID, List<Integer> tasklist,HashMap<Integer,List<Integer>> map){
		// count is a boxed Integer passed by value, so each duplicaMain call starts its own
		// counter at 0 and increments made inside never come back here.
		Integer count = 0;
		List<Integer> validID =  new ArrayList<Integer>();
		for(int j=0;j<tasklist.size();j++){
			// Each candidate is checked on its own and kept when no path leads from it back to
			// taskID; e.g. with map {7:[9], 9:[4]} and taskID 4, candidate 7 reaches 4 through 9
			// and is dropped.
			if(duplicaMain(taskID, tasklist.get(j), map,count)){
				System.out.println("有效值："+ tasklist.get(j));
				validID.add(tasklist.get(j));
			}else{
				System.out.println("无效值："+ tasklist.get(j));
			}
		}
		return validID;
	}
	
	/**
	 * Depth-first walk over dataMap, where each key maps to the ids it leads to. It returns false
	 * as soon as a list reached from taskId contains sourceId, and true when taskId is not a key.
	 */
	public static boolean duplicaMain(int sourceId, int taskId,
			Map<Integer, List<Integer>> dataMap, Integer count) {
		boolean flag = true;
		if (dataMap.containsKey(taskId)) { // 判断Map map中是否有指定的key
			List<Integer> dataList = dataMap.get(taskId); // 获取指定id的List集合
			if(dataList.contains(sourceId)){ 
				return false;  // 如果List集合里有sourceId，就返回false
			}else{
				// count is a local copy that grows by one for each child visited and is passed
				// down at that value, so the limit of 50 bounds this node's children and the chain
				// below them together.
				for (Integer targetId : dataList) { // 遍历List集合
					count++;  // 防止递归深度超过50
					// Once a child has returned false, or count reaches 50, the next iteration
					// returns false, so a long chain is treated the same as a loop.
					if (flag == true && count<50) {  // 判断是否为有效值
						flag = duplicaMain(sourceId, targetId, dataMap, count); // 递归
					}else{
						return false; // 无效值
					}
				}
			}
		} else {
			return true; // map中无该key，视为有效值
		}
		// Reached when every child came back true, when the last child returned false, or when the
		// list is empty, which gives true.
		return flag; // 有效值
	}

	/**
	 * 显示 修改项目任务的任务信息
	 */
	public JSONObject queryTaskEditInfo(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer id = param.getInt("id");
			Integer projectId = param.getInt("projectId");
			// 得到资源信息
			Vector<TaskResource> resourceVc = taskDAO.queryResourceByTaskId(id, projectId);
			// 得到前导任务
			Vector<String[]> preVc = taskDAO.queryPrecedingByTaskId(id, projectId);
			returnJson.put("resourceList", resourceVc);
			returnJson.put("preList", preVc);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_task_edit_fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject queryReqTask(JSONObject param, String lang) {
		// Unlike the task methods above, this reply carries no flag; on failure the stack trace is
		// printed and the empty object is returned.
		JSONObject returnObj = new JSONObject();
		String value=null;
		String value1=null;
		try {
			// Each row is a String array read by position: 0 requirement id, 1 name, 2 theme, 3
			// review id, 4 review status id.
			Vector<String[]> reqTaskArr = taskDAO.queryReqTask(param.getInt("projectId"), param.getInt("userId"));
			JSONArray reqTaskJonArr = new JSONArray();
			for (int i = 0; i < reqTaskArr.size(); i++) {
				JSONObject reqTask = new JSONObject();
				reqTask.put("reqId", reqTaskArr.get(i)[0]);
				reqTask.put("reqName", reqTaskArr.get(i)[1]);
				reqTask.put("reqTheme", reqTaskArr.get(i)[2]);
				reqTask.put("revId", reqTaskArr.get(i)[3]);
				reqTask.put("revStatuId", reqTaskArr.get(i)[4]);
				// The localised labels are looked up for every row with the caller's language
				// code.
				value=TCLang.getString("taskManagerServiceImpl.review",lang);//评审
				value1=TCLang.getString("taskManagerServiceImpl.reviewed",lang);//已评审
				// reqStatu is set in two passes: status 0 gets the review label and any other
				// value the reviewed label, then status 2 overrides that with the reject label;
				// e.g. 2 becomes the reviewed label first and then the reject label. getInt reads
				// back the status text put one line earlier, so it must be numeric.
				reqTask.put("reqStatu", reqTask.getInt("revStatuId") == 0 ?value:value1);
				value=TCLang.getString("taskManagerServiceImpl.reject",lang);//拒绝
				reqTask.put("reqStatu",reqTask.getInt("revStatuId") == 2 ? value : reqTask.getString("reqStatu"));
				reqTaskJonArr.add(reqTask);
			}
			returnObj.put("reqTaskArr", reqTaskJonArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryReqBaseInfo(JSONObject param, String lang) {
		JSONObject returnObj = new JSONObject();
		try {
			// Only the first row is used; an empty result makes get(0) throw, and the method then
			// returns the empty object it started with.
			Vector<Object[]> reqBaseInfoArr = taskDAO.queryReqBaseInfo(param.getInt("projectId"),
					param.getInt("reqId"), lang);
			JSONObject reqBaseInfo = new JSONObject();
			reqBaseInfo.put("reqId", reqBaseInfoArr.get(0)[0]);
			// The requirement id is put under both reqId and ID.
			reqBaseInfo.put("ID", reqBaseInfoArr.get(0)[0]);
			reqBaseInfo.put("reqName", reqBaseInfoArr.get(0)[1]);
			reqBaseInfo.put("reqPriority", reqBaseInfoArr.get(0)[2]);
			reqBaseInfo.put("reqRBT", reqBaseInfoArr.get(0)[3]);
			// Columns 4 and 7 are cast to java.sql.Date before formatting, so the DAO must return
			// that type in those positions.
			reqBaseInfo.put("reqCreatedDate", StringUtil.getFormatShortDate((Date) reqBaseInfoArr.get(0)[4]));
			reqBaseInfo.put("reqCreated", reqBaseInfoArr.get(0)[5]);
			reqBaseInfo.put("reqLastMender", reqBaseInfoArr.get(0)[6]);
			reqBaseInfo.put("reqLastModifiedDate", StringUtil.getFormatShortDate((Date) reqBaseInfoArr.get(0)[7]));
			reqBaseInfo.put("reqRemark", reqBaseInfoArr.get(0)[8]);
			reqBaseInfo.put("reqState", reqBaseInfoArr.get(0)[9]);
			// The filled object replaces returnObj only after every field has been read, so a
			// failure partway still returns an empty object.
			returnObj = reqBaseInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryReqReviewInfo(JSONObject param, String lang) {
		JSONObject returnObj = new JSONObject();
		String value=null;
		String value1=null;
		try {
			Vector<String[]> reqReviewInfoArr = taskDAO.queryReqReviewInfo(param.getInt("projectId"),
					param.getInt("reqId"), param.getInt("userId"));
			JSONArray reqReviewJonArr = new JSONArray();
			for (int i = 0; i < reqReviewInfoArr.size(); i++) {
				JSONObject reqReview = new JSONObject();
				reqReview.put("reId", reqReviewInfoArr.get(i)[0]);
				reqReview.put("reStatuId", reqReviewInfoArr.get(i)[1]);
				value=TCLang.getString("taskManagerServiceImpl.review",lang);//评审
				value1=TCLang.getString("taskManagerServiceImpl.reviewed",lang);//已评审
				// Uses the same two-pass status labelling as queryReqTask, here on column 1.
				reqReview.put("reStatu", reqReview.getInt("reStatuId") == 0 ?value :value1);
				value=TCLang.getString("taskManagerServiceImpl.reject",lang);//拒绝
				reqReview.put("reStatu", reqReview.getInt("reStatuId") == 2 ? value : reqReview.getString("reStatu"));
				reqReview.put("reRemark", reqReviewInfoArr.get(i)[2]);
				reqReview.put("reDate", reqReviewInfoArr.get(i)[3]);
				reqReview.put("reqId", reqReviewInfoArr.get(i)[4]);
				reqReview.put("userName", reqReviewInfoArr.get(i)[5]);
				reqReview.put("falg", reqReviewInfoArr.get(i)[6]);
				reqReviewJonArr.add(reqReview);
			}
			returnObj.put("reqReviewArr", reqReviewJonArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryReqSceneInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// The ten positional columns of each scene row are copied under scene keys, with no
			// status labelling.
			Vector<String[]> reqSceneArr = taskDAO.queryReqSceneInfo(param.getInt("projectId"), param.getInt("reqId"));
			JSONArray reqSceneJsonArr = new JSONArray();
			for (int i = 0; i < reqSceneArr.size(); i++) {
				JSONObject reqScene = new JSONObject();
				reqScene.put("sceneId", reqSceneArr.get(i)[0]);
				reqScene.put("sceneName", reqSceneArr.get(i)[1]);
				reqScene.put("sceneDesc", reqSceneArr.get(i)[2]);
				reqScene.put("sceneRBT", reqSceneArr.get(i)[3]);
				reqScene.put("sceneComplexity", reqSceneArr.get(i)[4]);
				reqScene.put("sceneTargetSource", reqSceneArr.get(i)[5]);
				reqScene.put("sceneFileName", reqSceneArr.get(i)[6]);
				reqScene.put("sceneMaster", reqSceneArr.get(i)[7]);
				reqScene.put("sceneCreatedUser", reqSceneArr.get(i)[8]);
				reqScene.put("sceneCreatedDate", reqSceneArr.get(i)[9]);
				reqSceneJsonArr.add(reqScene);
			}
			returnObj.put("reqSceneArr", reqSceneJsonArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryReqCaseInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// Rows are mapped like scenes, except that column 0 is put as reqId and columns 3 to 8
			// carry the test case fields.
			Vector<String[]> reqCaseArr = taskDAO.queryReqCaseInfo(param.getInt("projectId"), param.getInt("reqId"));
			JSONArray reqCaseJsonArr = new JSONArray();
			for (int i = 0; i < reqCaseArr.size(); i++) {
				JSONObject reqScene = new JSONObject();
				reqScene.put("reqId", reqCaseArr.get(i)[0]);
				reqScene.put("sceneName", reqCaseArr.get(i)[1]);
				reqScene.put("sceneDesc", reqCaseArr.get(i)[2]);
				reqScene.put("caseId", reqCaseArr.get(i)[3]);
				reqScene.put("caseName", reqCaseArr.get(i)[4]);
				reqScene.put("caseDescription", reqCaseArr.get(i)[5]);
				reqScene.put("caseRBT", reqCaseArr.get(i)[6]);
				reqScene.put("caseIsInvalidation", reqCaseArr.get(i)[7]);
				reqScene.put("caseAuditingState", reqCaseArr.get(i)[8]);
				reqScene.put("bc", reqCaseArr.get(i)[9]);
				reqCaseJsonArr.add(reqScene);
			}
			returnObj.put("reqCaseArr", reqCaseJsonArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryReqBugInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// Each row supplies scene, case and bug columns by position.
			Vector<String[]> bugInfoArr = taskDAO.queryReqBugInfo(param.getInt("projectId"), param.getInt("reqId"));
			JSONArray reqBugInfoJsonArr = new JSONArray();
			for (int i = 0; i < bugInfoArr.size(); i++) {
				JSONObject reqScene = new JSONObject();
				reqScene.put("sceneId", bugInfoArr.get(i)[0]);
				reqScene.put("sceneName", bugInfoArr.get(i)[1]);
				reqScene.put("caseId", bugInfoArr.get(i)[2]);
				reqScene.put("caseName", bugInfoArr.get(i)[3]);
				reqScene.put("bugId", bugInfoArr.get(i)[4]);
				reqScene.put("bugAlias", bugInfoArr.get(i)[5]);
				reqScene.put("statusDesc", bugInfoArr.get(i)[6]);
				reqScene.put("resoDesc", bugInfoArr.get(i)[7]);
				reqScene.put("severityDesc", bugInfoArr.get(i)[8]);
				reqScene.put("priorityDesc", bugInfoArr.get(i)[9]);
				reqScene.put("dateSubmitted", bugInfoArr.get(i)[9]);
				reqScene.put("lastUpdated", bugInfoArr.get(i)[9]);
				reqScene.put("reporter", bugInfoArr.get(i)[9]);
				reqScene.put("handler", bugInfoArr.get(i)[9]);
				reqBugInfoJsonArr.add(reqScene);
			}
			returnObj.put("reqBugArr", reqBugInfoJsonArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject saveReqReviewInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// All five values must be present in param; flag becomes true only after the DAO
			// returns without throwing.
			taskDAO.saveReqReviewInfo(param.getInt("projectId"), param.getInt("reqId"), param.getInt("userId"),
					param.getInt("reviewStatus"), param.getString("reviewRemark"));
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryCaseTask(JSONObject param, String lang) {
		JSONObject returnObj = new JSONObject();
		String value=null;
		String value1=null;
		try {
			Vector<String[]> caseTaskArr = taskDAO.queryCaseTask(param.getInt("projectId"), param.getInt("userId"));
			JSONArray caseTaskJonArr = new JSONArray();
			for (int i = 0; i < caseTaskArr.size(); i++) {
				JSONObject caseTask = new JSONObject();
				caseTask.put("caseId", caseTaskArr.get(i)[0]);
				caseTask.put("caseTableName", caseTaskArr.get(i)[1]);
				caseTask.put("caseName", caseTaskArr.get(i)[2]);
				caseTask.put("cevId", caseTaskArr.get(i)[3]);
				caseTask.put("cevStatuId", caseTaskArr.get(i)[4]);
				value=TCLang.getString("taskManagerServiceImpl.review",lang);//评审
				value1=TCLang.getString("taskManagerServiceImpl.reviewed",lang);//已评审
				// Only two labels are used here: status 0 gets the review label and any other
				// value the reviewed label.
				caseTask.put("cevStatu", caseTask.getInt("cevStatuId") == 0 ? value : value1);
				caseTaskJonArr.add(caseTask);
			}
			returnObj.put("caseTaskArr", caseTaskJonArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryBugTask(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Vector<String[]> bugTaskArr = taskDAO.queryBugTask(param.getInt("projectId"), param.getInt("userId"));
			JSONArray bugTaskJonArr = new JSONArray();
			// Indexes 0 to 15 are read without a length check, so every row must have at least 16
			// columns.
			for (int i = 0; i < bugTaskArr.size(); i++) {
				JSONObject bugTask = new JSONObject();
				// 添加bug测试集合到对象中
				bugTask.put("bugId", bugTaskArr.get(i)[0]);
				bugTask.put("bugNewId", bugTaskArr.get(i)[1]);
				bugTask.put("bugAlias", bugTaskArr.get(i)[2]);
				bugTask.put("bugSummary", bugTaskArr.get(i)[3]);
				bugTask.put("serverityDesc", bugTaskArr.get(i)[4]);
				bugTask.put("resoDesc", bugTaskArr.get(i)[5]);
				bugTask.put("statusDesc", bugTaskArr.get(i)[6]);
				bugTask.put("reporter", bugTaskArr.get(i)[7]);
				bugTask.put("reportedDate", bugTaskArr.get(i)[8]);
				bugTask.put("bugPriority", bugTaskArr.get(i)[9]);
				bugTask.put("bugSeverity", bugTaskArr.get(i)[10]);
				bugTask.put("bugReproducibility", bugTaskArr.get(i)[11]);
				bugTask.put("bugCategory", bugTaskArr.get(i)[12]);
				bugTask.put("bugDeadline", bugTaskArr.get(i)[13]);
				bugTask.put("bugLastUpdated", bugTaskArr.get(i)[14]);
				bugTask.put("bugCaseId", bugTaskArr.get(i)[15]);
				bugTaskJonArr.add(bugTask);
			}
			returnObj.put("bugTaskArr", bugTaskJonArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryUserInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONArray userArr = new JSONArray();
		// Users come from the static PickListDAO lookup; each row is a Map whose userid, username
		// and accesslevel values must be non-null, since toString is called on each.
		List userList = PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
		for (Object object : userList) {
			Map mapObj = (Map) object;
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("userid", mapObj.get("userid").toString());
			// label and username carry the same value.
			jsonObj.put("label", mapObj.get("username").toString());
			jsonObj.put("username", mapObj.get("username").toString());
			jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
			userArr.add(jsonObj);
		}
		returnObj.put("userArr", userArr);
		return returnObj;
	}

	/**
	 * Returns only the project users whose userid equals a key of userIdMap; both sides are parsed
	 * as ints, so a key of "7" matches a userid of 7. A null map gives an empty array.
	 */
	public JSONArray queryUserInfo(int projectId, Map userIdMap) {
		JSONArray userArr = new JSONArray();
		List userList = PickListDAO.getUserInfoListByProjectId(projectId);
		for (Object object : userList) {
			Map mapObj = (Map) object;
			if (userIdMap != null) {
				for (Object object2 : userIdMap.entrySet()) {
					Map.Entry entry = (Map.Entry) object2;
					if (Integer.parseInt(entry.getKey().toString()) == Integer
							.parseInt(mapObj.get("userid").toString())) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("userid", mapObj.get("userid").toString());
						jsonObj.put("label", mapObj.get("username").toString());
						jsonObj.put("username", mapObj.get("username").toString());
						jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
						userArr.add(jsonObj);
					}

				}

			}

		}
		return userArr;
	}

	@Override
	public JSONObject createTask(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		DateFormat.getDateInstance();
		try {
			// Passes 1 and 0 as the first two arguments, where editTask passes 2 and the request's
			// taskId to the same DAO method; the id the DAO returns is sent back as taskId.
			int taskId = taskDAO.createTask(1, 0, param.getInt("projectId"), param.getString("taskName"),
					param.getInt("linkType"), param.getString("taskCreator"), param.getString("startTime"),
					param.getString("endTime"), param.getInt("status"), param.getString("taskDesc"),
					param.getJSONArray("moduleIdArr"), param.getJSONArray("userIdArr"));
			returnObj.put("taskId", taskId);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryReviewTask(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// The DAO map holds the link id and link type at top level and, under obj, three
			// parts: moduleInfo as an id-to-name map, userInfo as a map keyed by user id, and
			// reviewInfo as a list of values parsed as ints.
			Map obj = taskDAO.queryReviewTaskLink(param.getInt("projectId"), param.getInt("taskId"));
			Map moduleInfo = (Map) ((Map) obj.get("obj")).get("moduleInfo");
			Map userInfo = (Map) ((Map) obj.get("obj")).get("userInfo");
			List reviewInfo = (List) ((Map) obj.get("obj")).get("reviewInfo");
			JSONArray moduleJsonInfoArr = new JSONArray();
			if (moduleInfo != null) {
				for (Object object : moduleInfo.entrySet()) {
					JSONObject moduleJsonInfo = new JSONObject();
					Map.Entry entry = (Map.Entry) object;
					moduleJsonInfo.put("id", entry.getKey());
					moduleJsonInfo.put("label", entry.getValue());
					// showLabel is the name followed by the id in brackets, e.g. module 12 named
					// Login gives "Login[12]".
					moduleJsonInfo.put("showLabel", entry.getValue() + "[" + entry.getKey() + "]");
					moduleJsonInfoArr.add(moduleJsonInfo);
				}
			}
			JSONArray reviewJsonInfo = new JSONArray();
			if (reviewInfo != null) {
				for (Object object : reviewInfo) {
					reviewJsonInfo.add(Integer.parseInt(object.toString()));
				}
			}
			// A missing link id or link type is sent as an empty string so the front end always
			// gets the key.
			returnObj.put("linkId", obj.get("id") == null ? "" : obj.get("id"));
			returnObj.put("linkType", obj.get("linkType") == null ? "" : obj.get("linkType"));
			returnObj.put("moduleArr", moduleJsonInfoArr);
			// Only the keys of userInfo matter; they filter the project's users through the
			// map-based queryUserInfo.
			returnObj.put("userArr", queryUserInfo(param.getInt("projectId"), userInfo));
			returnObj.put("reviewArr", reviewJsonInfo);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}

		return returnObj;
	}

	@Override
	public JSONObject queryReviewTaskByUser(JSONObject param, String lang) {
		JSONObject returnObj = new JSONObject();
		try {
			Map obj = taskDAO.queryReviewTaskLinkByUser(param.getInt("projectId"), param.getInt("taskId"),
					param.getInt("userId"));
			// Here obj holds a list of module maps rather than a map of parts.
			List moduleInfoList = (List) obj.get("obj");
			String value=null;
			JSONArray moduleJsonInfoArr = new JSONArray();
			if (moduleInfoList != null) {
				for (Object object : moduleInfoList) {
					JSONObject moduleJsonInfo = new JSONObject();
					Map entry = (Map) object;
					moduleJsonInfo.put("id", entry.get("moduleId"));
					moduleJsonInfo.put("label", entry.get("moduleName"));
					moduleJsonInfo.put("showLabel", entry.get("moduleName") + "[" + entry.get("moduleId") + "]");
					moduleJsonInfo.put("status", entry.get("status"));
					// Status 0, 1 and 2 get the review, audit and reject labels, and any other
					// status leaves statusLabel unset; status must be present on every module
					// since toString is called on it.
					if(entry.get("status").toString().equals("0")){
						value=TCLang.getString("taskManagerServiceImpl.review",lang);//评审
						moduleJsonInfo.put("statusLabel", value);
					}
					if(entry.get("status").toString().equals("1")){
						value=TCLang.getString("taskManagerServiceImpl.audit",lang);//审核
						moduleJsonInfo.put("statusLabel", value);
					}
					if(entry.get("status").toString().equals("2")){
						value=TCLang.getString("taskManagerServiceImpl.reject",lang);//拒绝
						moduleJsonInfo.put("statusLabel", value);
					}
					moduleJsonInfo.put("desc", entry.get("remark"));
					moduleJsonInfoArr.add(moduleJsonInfo);
				}
			}
			returnObj.put("linkId", obj.get("id") == null ? "" : obj.get("id"));
			returnObj.put("linkType", obj.get("linkType") == null ? "" : obj.get("linkType"));
			returnObj.put("moduleArr", moduleJsonInfoArr);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject editTask(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// linkId and both arrays are read outside the try, so a missing key throws to the caller
		// instead of producing flag false.
		int linkID = param.getInt("linkId");
		List moduleList = param.getJSONArray("moduleIdArr");
		List userList = param.getJSONArray("userIdArr");
		try {
			// A linkId of -1 or lower, with at least one module and one user, makes the DAO create
			// a link for the existing task, passing 2 and the request's taskId.
			if ((linkID == -1 || linkID < -1) && moduleList.size() > 0 && userList.size() > 0) {
				taskDAO.createTask(2, param.getInt("taskId"), param.getInt("projectId"), param.getString("taskName"),
						param.getInt("linkType"), param.getString("taskCreator"), param.getString("startTime"),
						param.getString("endTime"), param.getInt("status"), param.getString("taskDesc"),
						param.getJSONArray("moduleIdArr"), param.getJSONArray("userIdArr"));
			}
			if (linkID > -1 && moduleList.size() < 0 && userList.size() < 0) {
				taskDAO.deleteTask(param.getInt("projectId"), param.getInt("linkId"), param.getInt("linkType"),
						param.getInt("taskId"), param.getString("startTime"), param.getString("endTime"),
						param.getInt("status"), param.getString("taskDesc"));
			}

			// A linkId of 0 or more, with both lists non-empty, updates that existing link with
			// the new modules and users.
			if (linkID > -1 && moduleList.size() > 0 && userList.size() > 0) {
				taskDAO.updateTask(param.getInt("projectId"), param.getInt("linkId"), param.getInt("linkType"),
						param.getInt("taskId"), param.getString("startTime"), param.getString("endTime"),
						param.getInt("status"), param.getString("taskDesc"), param.getJSONArray("moduleIdArr"),
						param.getJSONArray("userIdArr"));
			}

			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject reviewTask(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// reviewModuleList is handed to the DAO as it arrives; this method does not look
			// inside it.
			taskDAO.reviewTask(param.getInt("projectId"), param.getInt("userId"), param.getInt("linkType"),
					param.getJSONArray("reviewModuleList"));
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject deleteReviewTask(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// Calls the two-argument deleteTask with the project and taskId, a different overload
			// from the one deleteTask above uses.
			taskDAO.deleteTask(param.getInt("projectId"), param.getInt("taskId"));
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryTaskUserReviewInfo(JSONObject param, String lang) {
		JSONObject returnObj = new JSONObject();
		String value=null;
		try {
			// Builds one group per module in two passes: the first attaches user names to the DAO
			// rows and creates an empty group for each module id, the second adds one user entry
			// to its module's group.
			List objList = taskDAO.queryTaskUserReviewInfo(param.getInt("projectId"), param.getInt("taskId"));
			List userList = PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
			Map reviewMap = new HashMap();
			for (Object obj : objList) {
				Map tmp = (Map) obj;
				// Every row is scanned against every project user; each row's userId must match
				// one, since its userName is read with toString in the second pass.
				for (Object user : userList) {
					Map userTmp = (Map) user;
					if (Integer.parseInt(tmp.get("userId").toString()) == Integer
							.parseInt(userTmp.get("userid").toString())) {
						// The name is written into the DAO's own row map, which is how the second
						// loop finds it.
						tmp.put("userName", userTmp.get("username").toString());
					}
				}
				JSONObject reviewTmp = new JSONObject();
				reviewTmp.put("moduleId", tmp.get("moduleId"));
				reviewTmp.put("moduleName", tmp.get("moduleName"));
				reviewTmp.put("moduleLabel", tmp.get("moduleName") + "[" + tmp.get("moduleId") + "]");
				reviewTmp.put("userArr", new JSONArray());
				// A module seen on several rows gets a new group each time, but the second pass
				// only looks up the last one stored, so all of that module's users end up in it.
				reviewMap.put(tmp.get("moduleId").toString(), reviewTmp);
			}
			for (Object obj : objList) {
				Map tmp = (Map) obj;
				JSONObject reviewTmp = (JSONObject) reviewMap.get(tmp.get("moduleId").toString());
				JSONObject objjson = new JSONObject();
				objjson.put("userId", tmp.get("userId").toString());
				objjson.put("status", tmp.get("status").toString());
				// Status 0, 1 and 2 get the review, reviewed and reject labels; unlike
				// queryReviewTaskByUser, 1 maps to the reviewed label rather than audit.
				if(tmp.get("status").toString().equals("0")){
					value=TCLang.getString("taskManagerServiceImpl.review",lang);//评审
					objjson.put("statusLabel", value);
				}
				if(tmp.get("status").toString().equals("1")){
					value=TCLang.getString("taskManagerServiceImpl.reviewed",lang);//已评审
					objjson.put("statusLabel",value);
				}
				if(tmp.get("status").toString().equals("2")){
					value=TCLang.getString("taskManagerServiceImpl.reject",lang);//拒绝
					objjson.put("statusLabel", value);
				}
				objjson.put("remark", tmp.get("remark").toString());
				objjson.put("userName", tmp.get("userName").toString());
				((JSONArray) reviewTmp.get("userArr")).add(objjson);
			}
			JSONArray reviewArr = new JSONArray();
			// The groups come out in HashMap order, not in the order of the DAO's rows.
			for (Object object : reviewMap.entrySet()) {
				Map.Entry entry = (Map.Entry) object;
				reviewArr.add(entry.getValue());
			}
			returnObj.put("reviewArr", reviewArr);
			returnObj.put("flag", true);
			return returnObj;
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

}
