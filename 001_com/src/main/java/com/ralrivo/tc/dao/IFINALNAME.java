/*
 * Collects shared constants. They include the numeric category flags TC_PLAN through TC_ALLSET (1
 * to 9), string keys for test-set relationships and node kinds, data-pool rules, and dependency
 * reset states 0 to 3. The reset states are paired by position with the labels in refleshStates,
 * so DEPEND_DELETED = 2 picks the third label. The file also holds task-change codes 0 to 14 and a
 * cloud-version switch key.
 */
package com.ralrivo.tc.dao;

/**
 * Fields declared in an interface are implicitly public, static and final, so the int flags
 * without final are still constants.
 */
public interface IFINALNAME {
	/**
	 * 计划类别标识
	 */
	public static int TC_PLAN = 0x01;

	/**
	 * 需求类别标识
	 */
	public static int TC_REQUIREMENT = 0x02;
	
	/**
	 * 构件类别标识
	 */
	public static int TC_COMPONENT = 0x03;
	
	
	/**
	 * 测试用例类别标识
	 */
	public static int TC_ALLCASE = 0x04;
	
	/**
	 * 数据字典类别标识
	 */
	public static int TC_DICT = 0x05;

	/**
	 * 数据池类别标识
	 */
	public static int TC_DATAPOOL = 0x06;
	
	/**
	 * 用户角色类别标识
	 */
	public static int TC_USER_ROLE = 0x07;
	
	/**
	 * Continues the category flag sequence after TC_USER_ROLE, and TC_ALLSET follows as 9.
	 */
	public static int TC_SCENE = 0x08;
	
	public static int TC_ALLSET = 0x09;
	
	/**
	 * 测试集之间的关系类型
	 */
    public final static String ALLSET_SET = "allset_set";
    
	/**
	 * Relationship type keys use an owner_member form, such as allcase_set for a test case placed
	 * in a set.
	 */
	public final static String ALLCASE_SET = "allcase_set";
    
	public final static String PLAN_SET = "plan_set";
	
	/**
	 * 测试用例
	 */
	public final static String ALLCASE = "allcase";
	
	/**
	 * 测试集
	 */
	public final static String ALLSET = "allset";
	
	/**
	 * 只使用一次
	 */
	public final static int dataPool_Once = 1;
	
	/**
	 * 循环
	 */
	public final static int dataPool_Cycle = 2;
	
	/**
	 * The two arrays pair by position, with entry 0 the use-once label and entry 1 the cycle
	 * label. Their indexes start at 0, whereas dataPool_Once and dataPool_Cycle are 1 and 2.
	 */
	public final static String[] dataPoolRuleValue = {"只使用一次","循环使用"};
	public final static int[] dataPoolRuleIndex = {0, 1};
	
	/**
	 * 重置状态值:初始状态
	 */
	public final static int DEPEND_READY = 0;
	
	/**
	 * 重置状态值：被依赖对象修改
	 */
	public final static int DEPEND_UPDATENAME = 1;
	
	/**
	 * 重置状态值：被依赖对象删除
	 */
	public final static int DEPEND_DELETED = 2;
	
	/**
	 * 重置状态值：数据栏位发生修改，需要人工对映
	 */
	public final static int DEPEND_UPDATE = 3;
	
	/**
	 * 重置状态组
	 */
	public final static String[] refleshStates = {"初始状态","被依赖对象修改","被依赖对象已删除","数据栏位发生改变"};
	
	/**
	 * 计划任务已删除
	 */
	public final static int TaskDeleted = 0;
	
	/**
	 * 提示信息：“任务已删除”
	 */
	public final static String TaskDeletedMes = "已删除 ";
	
    
	/**
	 * 任务名称已更新
	 */
	public final static int TaskNameUpdate = 1;
    
	/**
	 * 任务计划时间上限已更新
	 */
	public final static int taskTimeLimitUpdate = 2;
    
	/**
	 * 计划任务中计划比例进行修改
	 */
	public final static int percentUpdate = 3;
	
	/**
	 * 任务优先级已修改
	 */
	public final static int priorityUpdate = 4;
	
	/**
	 * 任务的实际起始日期已执行
	 */
	public final static int startDateUpdate = 5;
	
	/**
	 * 任务的实际完成日期已执行
	 */
	public final static int endDateUpdate = 6;
	
    /**
     * 上限日期已修改
     */
	public final static int taskLastDateLimitUpdate = 7;
	
	/**
	 * 任务日期类型已发生修改
	 */
	public final static int taskDateTypeUpdate = 8;
	
	/**
	 * 期限日期已发生修改
	 */
	public final static int taskDateLimitUpdate = 9;
	
	/**
	 * 任务类型已发生修改
	 */
	public final static int taskTypeUpdate = 10;
	
	/**
	 * 任务状态已发生修改
	 */
	public final static int taskStateUpdate = 11;
	
	/**
	 * 备注已修改
	 */
	public final static int remarkUpdate = 12;
	
	/**
	 * 负责人已修改
	 */
	public final static int principalUpdate = 13;
	
	/**
	 * 前置任务已修改
	 */
	public final static int precedingIdUPdate = 14;
	
	/**
	 * 云端版本启动标志
	 */
	public final static String CLOUD_VERSION_ENABLE = "cloud_version_enable";
	
}
