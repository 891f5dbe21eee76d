package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>
 * Description: 任务管理IF接口
 * </p>
 */
public abstract interface ITaskManageDAO extends IUserInfoDAO {

	/**
	 * 添加Task
	 * 
	 * @param bean
	 * @throws SQLException
	 */
	public abstract void addTask(final TaskBean bean, final Integer userId) throws SQLException;

	/**
	 * 加载任务列表
	 * 
	 * @param bean
	 * @param searchKey
	 * @return
	 * @throws SQLException
	 */
	public abstract Vector<TaskBean> loadTasks(final TaskBean bean, final String searchKey, final Integer page, final Integer pre, final Integer taskId)
			throws SQLException;

	/**
	 * 搜索加载任务
	 * 
	 * @param bean
	 * @param searchKey
	 * @param taskId
	 * @return
	 * @throws SQLException
	 */
	public abstract Vector<TaskBean> loadTasksByField(final TaskBean bean, final String searchKey, final Integer page, final Integer pre, final Integer taskId,
			final String field) throws SQLException;

	/**
	 * 返回所有任务数量
	 * 
	 * @param bean
	 * @param searchKey
	 * @return
	 * @throws SQLException
	 */
	public abstract Integer loadTasksAll(final TaskBean bean, final String searchKey, final Integer taskId, final String field) throws SQLException;

	/**
	 * 根据taskId删除任务
	 * 
	 * @param errorInfo
	 * @throws SQLException
	 */
	public abstract void deleteTask(final Integer version, final String errorInfo, Integer userId) throws SQLException;

	/**
	 * 根据任务id查询任务详细
	 * 
	 * @param id
	 *            任务Id
	 * @return 任务详细信息
	 * @throws SQLException
	 */
	public abstract TaskBean getTaskById(final Integer id, final Integer userId) throws SQLException;

	/**
	 * 修改任务
	 * 
	 * @param bean
	 * @param histories
	 * @param status
	 * @throws SQLException
	 */
	public abstract void updateTask(final TaskBean bean, final List<TaskHistory> histories, final String status, final Integer userId) throws SQLException;
	
	/**
	 * 根据id查询任务历史信息
	 * 
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public abstract Vector<TaskHistory> queryTaskHistory(final Integer id, final Integer userId) throws SQLException;

	/**
	 * 根据id查询Task
	 * 
	 * @param targetIds
	 * @return
	 * @throws SQLException
	 */
	public abstract Vector<TaskBean> queryTasksName(final List<Integer> targetIds, Integer taskId) throws SQLException;

	/**
	 * 查询所有
	 * 
	 * @param condition
	 * @param idList
	 * @return
	 * @throws SQLException
	 */
	public abstract HashMap<Integer, List<Integer>> isTasks(final String condition, final List<Integer> idList, final Integer taskId) throws SQLException;

	/**
	 * 根据任务ID查找依赖关系
	 * 
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public abstract Vector<String[]> queryPrecedingByTaskId(final Integer id, final Integer userId) throws SQLException;

	/**
	 * 根据任务Id查询资源
	 * 
	 * @param taskId
	 * @return
	 * @throws SQLException
	 */
	public abstract Vector<TaskResource> queryResourceByTaskId(final Integer taskId, final Integer userId) throws SQLException;

	/**
	 * 查询requirement T
	 * 
	 * @param reqId
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public abstract Vector<String[]> queryReqTask(Integer reqId, Integer projectId) throws SQLException;

    /**
     * 查询需求基本信息
     *
     * @param reqId
     * @param projectName
     * @return
     * @throws SQLException 
     */
	public abstract Vector<Object[]> queryReqBaseInfo(Integer reqId, Integer projectId, String projectName) throws SQLException;

    /**
     * 查询需求审核信息
     *
     * @param reqId
     * @param userId
     * @return
     * @throws SQLException 
     */
	public abstract Vector<String[]> queryReqReviewInfo(Integer reqId, Integer projectId, Integer userId) throws SQLException;

    /**
     * 查询需求  情景
     *
     * @param reqId
     * @return
     * @throws SQLException 
     */
	public abstract Vector<String[]> queryReqSceneInfo(Integer reqId, Integer projectId) throws SQLException;

    /**
     * 查询需求用例
     *
     * @param reqId
     * @return
     * @throws SQLException 
     */
	public abstract Vector<String[]> queryReqCaseInfo(Integer reqId, Integer projectId) throws SQLException;

    /**
     * 查询需求Bug
     *
     * @param reqId
     * @return
     * @throws SQLException 
     */
	public abstract Vector<String[]> queryReqBugInfo(Integer reqId, Integer projectId) throws SQLException;

    /**
     * 保存需求审核信息
     *
     * @param projectId
     * @param reqId
     * @param reviewId
     * @param resultStr
     * @throws SQLException 
     */
	public abstract void saveReqReviewInfo(Integer projectId, Integer userId, Integer reqId, Integer reviewId, String resultStr) throws SQLException;

    /**
     * 查询用例执行对应的任务信息
     *
     * @param caseId
     * @return
     * @throws SQLException 
     */
	public abstract Vector<String[]> queryCaseTask(Integer caseId, Integer projectId) throws SQLException;

    /**
     * 查询Bug对应的任务信息
     *
     * @param bugId
     * @return
     * @throws SQLException
     */
	public abstract Vector<String[]> queryBugTask(Integer bugId, Integer projectId) throws SQLException;

    /**
     * createTask
     *
     * @param taskType  任务类型
     * @param userId    任务创建者id
     * @param name      任务名称
     * @param priority  任务重要级别
     * @param startTime 任务开始时间
     * @param endTime   任务结束时间
     * @param remark    备注
     * @param state     审批人对任务审批状态
     * @param remark2   任务批注
     * @param reviewers 审批人id集合
     * @return
     * @throws SQLException 
     */
	public abstract int createTask(int projectId, int userId, int taskType, String name, int priority, String startTime, String endTime, String remark, int state,
			String remark2, List reviewers, List resources) throws SQLException;

    /**
     * queryReviewTaskLink
     *
     * @param projectId
     * @return
     * @throws SQLException
     */
	public abstract Map queryReviewTaskLink(int projectId, int userId) throws SQLException;

    /**
     * In this primitive-int overload of updateTask, passing a null Integer throws
     * NullPointerException at the call site. projectId, userId, taskId and priority are
     * consecutive ints, so swapped arguments still compile. reviewers and resources are raw Lists
     * whose element types the compiler does not check. Unlike createTask, there is no endTime
     * parameter.
     */
    public abstract void updateTask(int projectId, int userId, int taskId, int priority, String name, String startTime, int state, String remark,
			List reviewers, List resources) throws SQLException;

	/**
	 * This is one of three deleteTask overloads, selected by arity and argument types. It carries
	 * the same task fields as the updateTask overload above, but no reviewer or resource lists.
	 */
	public abstract void deleteTask(int projectId, int userId, int taskId, int priority, String name, String startTime, int state, String remark)
			throws SQLException;

    /**
     * queryReviewTaskLinkByUser
     *
     * @param projectId
     * @param userId
     * @return
     * @throws SQLException
     */
	public abstract Map queryReviewTaskLinkByUser(int projectId, int userId, int toUserId) throws SQLException;

    /**
     * 批量审阅
     *
     * @param taskId
     * @param projectId
     * @param reviews
     * @throws SQLException
     */
	public abstract void reviewTask(int projectId, int userId, int taskId, List reviews) throws SQLException;

	/**
	 * 删除任务的评审任务
	 */
	public abstract void deleteTask(int projectId, int taskId) throws SQLException;

	/**
	 * Returns a raw List whose element type the compiler does not check, so callers must cast each
	 * element.
	 */
	public abstract List queryTaskUserReviewInfo(int projectId, int tasksId) throws SQLException;

}
