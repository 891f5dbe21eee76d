package com.lormeria.cbod.flex.dao.db2.impl;

/**
 * 场景设计（DB2）：语句与 MySQL 端相同。
 */
public class TcSceneDAO extends com.lormeria.cbod.flex.dao.mysql.impl.TcSceneDAO {
}
