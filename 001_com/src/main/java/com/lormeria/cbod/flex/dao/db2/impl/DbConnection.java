package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端的数据访问基类，与 MySQL 端共用同一套连接管理。
 */
public class DbConnection extends com.lormeria.cbod.flex.dao.mysql.impl.DbConnection {
}
