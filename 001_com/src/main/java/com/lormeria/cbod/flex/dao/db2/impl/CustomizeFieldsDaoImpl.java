package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * DB2 端: 自定义字段的 SQL 与 MySQL 端相同。
 */
public class CustomizeFieldsDaoImpl extends com.lormeria.cbod.flex.dao.mysql.impl.CustomizeFieldsDaoImpl {
}
