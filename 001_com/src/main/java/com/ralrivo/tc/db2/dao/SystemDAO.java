package com.ralrivo.tc.db2.dao;

/**
 * db2 配置下的序号分配与删除记录：同 MySQL，交给平台（flex）的 ISystemDAO。
 */
public class SystemDAO extends com.ralrivo.tc.dao.SystemDAO {
}
