package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端: 执行名检查的 SQL 与 MySQL 端相同。
 */
public class EXTExecutorDAO extends com.lormeria.cbod.flex.dao.mysql.impl.EXTExecutorDAO {
}
