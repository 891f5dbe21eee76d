package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * 数据池扩展操作（DB2）：语句与 MySQL 端相同。
 */
public class TcDataportExtendDAO extends com.lormeria.cbod.flex.dao.mysql.impl.TcDataportExtendDAO {
}
