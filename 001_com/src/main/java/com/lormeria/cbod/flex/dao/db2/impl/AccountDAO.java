package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端: 用户账户的 SQL 与 MySQL 端相同。
 */
public class AccountDAO extends com.lormeria.cbod.flex.dao.mysql.impl.AccountDAO {
}
