/*
 * Declares a DAO that records deleted items by user, module and project and returns per-table
 * index values, and it holds the table names used by the data layer as string constants. Each
 * operation comes in a form without a Connection and a form that takes one from the caller, so the
 * work can run on a connection the caller already holds. Fields in an interface are implicitly
 * public static final, and these are compile-time constants, so changing a value means rebuilding
 * every class that uses it.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/***
 * ISystemDAO
 */
public interface ISystemDAO {
    /**
     * 保存删除数据
     * 
     * @param userName 删除者
     * @param deleteName
     * @param module 模块号
     * @param projectId
     */
    public void saveDeletedData(String userName, String deleteName, int module, int projectId) throws SQLException;

    /**
     * This overload takes the caller's Connection, placed between module and projectId. The list
     * variant below takes it first instead, so check the argument order when switching overloads.
     */
    public void saveDeletedData(String userName, String deleteName, int module, Connection conn, int projectId) throws SQLException;

    /**
     * 批量保存删除数据: 每个名称一行。
     */
    public void saveDeletedDataList(String userName, int module, List<String> names, int projectId) throws SQLException;

    /**
     * After the leading Connection, the parameters keep the order of the connection-less
     * saveDeletedDataList above, so the two differ only by that first argument.
     */
    public void saveDeletedDataList(Connection conn, String userName, int module, List<String> names, int projectId) throws SQLException;

    /**
     * Declares no checked exception, unlike the save methods, so an implementation cannot throw
     * SQLException from here and must surface database failures as unchecked exceptions or through
     * the returned int.
     */
    public int increaseTranIndex(String tableName, int projectId);

    /**
     * Here the Connection is the last parameter, a third placement besides the two used by the
     * save overloads.
     */
    public int increaseTranIndex(String tableName, int projectId, Connection conn);

    /**
     * 通过tableName获取表名的transigent_index
     * 
     * @param tableName
     * @return int
     */
    public int increaseTranLenIndex(String tableName, int arrLength, int projectId);

    /**
     * Takes arrLength in addition to the table name; like increaseTranIndex it declares no checked
     * exception, and the Connection again goes last.
     */
    public int increaseTranLenIndex(String tableName, int arrLength, int projectId, Connection conn);

    /**
     * Each constant holds a table name as a string, and that value, not the constant name, is what
     * identifies the table.
     */
    public final static String TC_ALLCASE_REVIEW = "tc_allcase_review";
    public final static String TC_SCENE_REVIEW = "tc_scene_review";
    public final static String TC_PLAN_ROLE = "tc_plan_role";
    public final static String TC_MACHINE_BASEINFO = "tc_machine_baseinfo";
    /**
     * Named TC_REMOTE_CONN but holds tc_remote_info, so search by the value when tracing this
     * table.
     */
    public final static String TC_REMOTE_CONN = "tc_remote_info";
    public final static String TC_HARDWARE_INFO = "tc_hardware_info";
    public final static String TC_L2_INTERFACE = "tc_l2_interface";
    public final static String TC_IP_INTERFACE = "tc_ip_interface";
    public final static String TC_OS_INFO = "tc_os_info";
    public final static String TC_PATCH_INFO = "tc_patch_info";
    public final static String TC_SOFTWARE_INFO = "tc_software_info";
    public final static String TC_SOFTWARE_SP = "tc_software_sp";
    public final static String TC_RESOURCE_GROUP = "tc_resource_group";
    public final static String TC_RESOURCE_MACHINE = "tc_resource_machine";
    public final static String TC_DEPENDS_REFRESH = "tc_depends_refresh";

    /* 共享资源 */
    public final static String TC_TEST_IFNO = "tc_test_info"; // 测试信息表
    public final static String TC_RESOURCEDESC = "tc_resourcedesc"; // 资源描述表
    public final static String TC_ORDER_RESOURCE = "tc_order_resource"; // 资源预定表
    public final static String TC_ORDER_DESC = "tc_order_desc"; // 预定描述表

    public final static String TC_DATA_VALUE = "tc_data_value";
    /**
     * Holds tc_delete_history; the constants from here to COM_DICT_RELATION close the data group
     * marked by the comment below.
     */
    public final static String TC_DELETE_HISTORY = "tc_delete_history";
    public final static String TC_DATA_DICT = "tc_data_dict";
    public final static String TC_DATA_ITEMS = "tc_data_items";
    public final static String TC_COM_CHECKS = "tc_com_checks";
    public final static String COM_DICT_RELATION = "com_dict_relation";
    /* data end */

    // ----新系统数据库数据表--------------------------------

    /**
     * 用例树 根目录名
     */
    public final static String ALLCASE = "allcase";
    
    /**
	 * 任务表
	 */
	public final static String TC_Task = "tc_task";

    /**
     * 用例集和用例关系表
     */
    public final static String SET_ALLCASE = "set_allcase";

    /**
     * Together with SET_ALLCASE and SET_PLANSET this forms the set_ family of values.
     */
    public final static String SET_ALLSET = "set_allset";

    public final static String SET_PLANSET = "set_planset";

    public final static String REQUIREMENT = "requirement";

    public final static String REQ_REQHIS = "reqhis";

    public final static String REQ_REQREVIEW = "reqreview";

    public final static String TEST_PLAN = "testplan";

    /**
     * TC_DATAPORT, TC_DPDATA, TC_DP_DATAS_FLAG and TC_DP_REQ share the tc_d prefix, but TC_DP_REQ
     * holds tc_dp_req_relation, a longer value than its name suggests.
     */
    public final static String TC_DATAPORT = "tc_dataport";

    public final static String TC_DPDATA = "tc_dpdata";

    public final static String TC_DP_DATAS_FLAG = "tc_dp_datas_flag";
    
    public final static String TC_DBCONN = "tc_dbconn";
    
    public final static String TC_DP_REQ = "tc_dp_req_relation";
    
    /**
     * Named TC_UPLOADFILE but holds allupload_file; the name and the value differ.
     */
    public final static String TC_UPLOADFILE = "allupload_file";
    
    public final static String COMPONENT = "component";
    
    /**
     * Unlike its neighbours, this value keeps mixed case, which matters wherever table names are
     * case-sensitive.
     */
    public final static String TESTITEM = "TestItem";

    /**
     * 上传文件路径
     */
    public final static String TC_NOTICE_FILE = "tc_notice_file";
    
    /* bug表 */
    public final static String TC_BUT_TABLE = "bug_table";
    
    /**
     * 用户情景表
     */
    public final static String TC_REQ_SCENE = "tc_req_scene";
    /**
     * 情景表
     */
    public final static String TC_SCENE_SET = "tc_scene_set";
    /**
     * 项目使用规范
     */
    public final static String TC_NOTICE = "notice";
    
    /**
     * 情景用例执行
     */
    public final static String TC_SCENE_RUN = "tc_scene_run";
    /**
     * 情景用例执行
     */
    public final static String TC_SCENE_RUN_FIELD = "tc_scene_run_field";
    /**
     * 情景用例执行数据
     */
    public final static String TC_SCENE_RUN_DATA = "`tc_scene_run_data";

    /**
     * 需求使用点表
     */
    public final static String REQUIREMENT_USEPOINT = "REQUIREMENT_USEPOINT";

    /**
     * 需求测试点表
     */
    public final static String REQUIREMENT_TESTPOINT = "REQUIREMENT_TESTPOINT";

    /**
     * 情景用例与需求测试点的关系
     */
    public final static String REQUIREMENT_TESTPOINT_SCENE = "REQUIREMENT_TESTPOINT_SCENE";
}
