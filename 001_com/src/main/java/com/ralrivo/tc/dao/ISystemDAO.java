/*
 * Declares the table names used by the platform's data layer as string constants, and the contract
 * for platform-wide operations that advance stored index counters and record deleted data.
 * Implementations and callers share these names instead of repeating the literals in SQL. Several
 * operations are declared twice, once with and once without a java.sql.Connection argument, so the
 * caller can choose which connection the work runs on.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Fields in an interface are implicitly public, static and final, so each constant is a
 * compile-time value fixed for every implementation; renaming a table means changing its value
 * here.
 */
public interface ISystemDAO extends IDAO{
	//保存平台相关数据表
	// 1. 用例审核角色表
	public static final String TC_ALLCASE_REVIEW = "tc_allcase_review";
	// 2. 用例集组审核
	public static final String TC_SCENE_REVIEW = "tc_scene_review";
	// 2.计划表
	public static final String TC_PLAN_ROLE = "tc_plan_role";
	// 3. 物理设备信息
	public static final String TC_MACHINE_BASEINFO = "tc_machine_baseinfo";
	// 4. 远程连接表
	public static final String TC_REMOTE_CONN = "tc_remote_info";
	// 5. 硬件信息表
	public static final String TC_HARDWARE_INFO = "tc_hardware_info";
	// 6. 网卡配置表
	public static final String TC_L2_INTERFACE = "tc_l2_interface";
	// 7. IP接口表
	public static final String TC_IP_INTERFACE = "tc_ip_interface";
	// 8. 操作系统信息表
	public static final String TC_OS_INFO = "tc_os_info";
	// 9. 补丁信息表
	public static final String TC_PATCH_INFO = "tc_patch_info";
	// 10. 软件（操作系统外）信息表
	public static final String TC_SOFTWARE_INFO = "tc_software_info";
	// 11. 版本号表
	public static final String TC_SOFTWARE_SP = "tc_software_sp";
	// 12. 资源分组表
	public static final String TC_RESOURCE_GROUP = "tc_resource_group";
	// 13. 资源与机器组关系表（资源组与机器表的多对多对应关联表）
	public static final String TC_RESOURCE_MACHINE = "tc_resource_machine";
	// 14. 依赖资源刷新表
	public static final String TC_DEPENDS_REFRESH = "tc_depends_refresh";
	// 16. 测试项目信息表（测试项目组成）
	public static final String TC_TEST_IFNO = "tc_test_info";
	// 17. 资源描述表
	public static final String TC_RESOURCEDESC = "tc_resourcedesc";
	// 18. 最终需求表
	public static final String TC_ORDER_RESOURCE = "tc_order_resource";
	// 19. 最终用户描述表
	public static final String TC_ORDER_DESC = "tc_order_desc";
	// 20. 光标值记录表
	public static final String TC_DATA_VALUE = "tc_data_value";
	// 21. 删除数据的记录表
	public static final String TC_DELETE_HISTORY = "tc_delete_history";
	// 22. data dictionary
	public static final String TC_DATA_DICT = "tc_data_dict";
	// 23. data dictionary item
	public static final String TC_DATA_ITEMS = "tc_data_items";
	// 24. data dictionary check
	public static final String TC_COM_CHECKS = "tc_com_checks";
	// 25. data dictionary relation
	public static final String COM_DICT_RELATION = "com_dict_relation";
	//26.allcase表格
	public static final String ALLCASE = "allcase";
	//26.tc_task表格
	public static final String TC_Task = "tc_task";
	//27.set_allcase表格
	public static final String SET_ALLCASE = "set_allcase";
	//28.set_allset表格
	public static final String SET_ALLSET="set_allset";
	//29.set_planset表格
	public static final String SET_PLANSET="set_planset";
	// 27. 需求表
	public static final String REQUIREMENT = "requirement";
	// 27. 需求历史表
	public static final String REQ_REQHIS = "reqhis";
	// 27. 需求评审表
	public static final String REQ_REQREVIEW = "reqreview";
	// 28. 测试计划表
	public static final String TEST_PLAN = "testplan"; 
	//29. 报文接入表
	public static final String TC_DATAPORT = "tc_dataport";
	// 30. 数据库表
	public static final String TC_DPDATA = "tc_dpdata";
	// 26. 报文与数据信息表关系表
	public static final String TC_DP_DATAS_FLAG = "tc_dp_datas_flag";
	// 27. 数据库连接表
	public static final String TC_DBCONN = "tc_dbconn";
	// 27. 需求与报文接入关系表(外键用)
	public static final String TC_DP_REQ = "tc_dp_req_relation";
	//上传文件信息表
	public static final String TC_UPLOADFILE="allupload_file";	
	//组件表
	public static final String COMPONENT="component";
	//批量测试项目表
	public static final String TESTITEM="TestItem";
	// 34. 邮件通知人表
	public static final String TC_NOTICE_FILE = "tc_notice_file";
	// 缺陷表
	public static final String TC_BUT_TABLE = "bug_table";
	// 39. 用例是否绑定测试点中间表
	public static final String TC_REQ_SCENE = "tc_req_scene";
	// 39. 用例集配置表
	public static final String TC_SCENE_SET = "tc_scene_set";
	// 发布说明表
	public static final String TC_NOTICE = "notice";
	// 运行计划数据库信息表
	public static final String TC_SCENE_RUN = "tc_scene_run"; 
	// 运行计划表字段信息表
	public static final String TC_SCENE_RUN_FIELD = "tc_scene_run_field"; 
	// 用例运行结果表
	public static final String TC_SCENE_RUN_DATA = "`tc_scene_run_data"; 
	/**
	 * These three values are in upper case while most names above are lower case; where the
	 * database compares table names case-sensitively, they must match the stored names exactly.
	 */
	public static final String REQUIREMENT_USEPOINT = "REQUIREMENT_USEPOINT"; // 使用点
	public static final String REQUIREMENT_TESTPOINT = "REQUIREMENT_TESTPOINT"; // 测试点
	public static final String REQUIREMENT_TESTPOINT_SCENE = "REQUIREMENT_TESTPOINT_SCENE"; // 测试点里绑定的用例
	/**
	 * The data source is passed as a String here, whereas ITestCaseDAO.addUserToAuditing takes
	 * entityDataSource as an int, so callers may need to convert between the two forms.
	 */
	public int increasePropertyIndex(String entityDataSource, String propertyName, Connection conn);
	/**
	 * The two saveDeletedData overloads differ only by the Connection argument, which sits between
	 * value and createUserId.
	 */
	public void saveDeletedData(String name,String dataSource,int value, int createUserId) throws SQLException;
	public void saveDeletedData(String name,String dataSource,int value,Connection conn, int createUserId) throws SQLException;
	/**
	 * In this overload the Connection is the first parameter, unlike saveDeletedData where it
	 * comes fourth, so check the argument order when switching between them.
	 */
	public void saveDeletedDataList(String name,int value,List<String> valueList ,int createUserId) throws SQLException;
	public void saveDeletedDataList(Connection conn,String name,int value,List<String> valueList ,int createUserId) throws SQLException;
	/**
	 * None of the index-increment methods declares SQLException, so database failures cannot reach
	 * callers as checked exceptions through these signatures.
	 */
	public int increaseTranIndex(String entityDataSource, int plusValue);
	public int increaseTranLenIndex(String entityDataSource, int plusValue, int len);
	/**
	 * Same parameters as the overload above, plus a caller-supplied Connection as the last
	 * argument.
	 */
	public int increaseTranLenIndex(String entityDataSource, int plusValue, int len, Connection conn);
}
