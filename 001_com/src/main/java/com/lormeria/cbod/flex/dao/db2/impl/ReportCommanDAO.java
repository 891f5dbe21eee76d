package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端报表类数据访问基类：语句与 MySQL 端相同。
 */
public class ReportCommanDAO extends com.lormeria.cbod.flex.dao.mysql.impl.ReportCommanDAO {
}
