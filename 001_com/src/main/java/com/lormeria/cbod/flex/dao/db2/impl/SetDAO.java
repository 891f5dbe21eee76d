package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * 测试集（DB2）：语句与 MySQL 端相同。
 */
public class SetDAO extends com.lormeria.cbod.flex.dao.mysql.impl.SetDAO {
}
