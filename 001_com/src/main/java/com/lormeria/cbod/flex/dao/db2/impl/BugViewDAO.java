package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端: 缺陷浏览的 SQL 与 MySQL 端相同。
 */
public class BugViewDAO extends com.lormeria.cbod.flex.dao.mysql.impl.BugViewDAO {
}
