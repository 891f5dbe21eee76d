package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * 测试用例（DB2）：语句与 MySQL 端相同。
 */
public class TestCaseDAO extends com.lormeria.cbod.flex.dao.mysql.impl.TestCaseDAO {
}
