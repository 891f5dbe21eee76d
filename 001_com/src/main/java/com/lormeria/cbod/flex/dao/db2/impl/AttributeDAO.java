package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * 自定义属性（DB2）：语句与 MySQL 端相同。
 */
public class AttributeDAO extends com.lormeria.cbod.flex.dao.mysql.impl.AttributeDAO {
}
