package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端: SQL 与 MySQL 端相同。
 */
public class WorkFlowDAO extends com.lormeria.cbod.flex.dao.mysql.impl.WorkFlowDAO {
}
