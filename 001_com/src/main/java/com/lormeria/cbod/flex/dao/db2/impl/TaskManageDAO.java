package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端: 任务管理的 SQL 与 MySQL 端相同。
 */
public class TaskManageDAO extends com.lormeria.cbod.flex.dao.mysql.impl.TaskManageDAO {
}
