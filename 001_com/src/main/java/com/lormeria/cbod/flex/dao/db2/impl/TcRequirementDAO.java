package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * 需求（DB2）：语句与 MySQL 端相同。
 */
public class TcRequirementDAO extends com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementDAO {
}
