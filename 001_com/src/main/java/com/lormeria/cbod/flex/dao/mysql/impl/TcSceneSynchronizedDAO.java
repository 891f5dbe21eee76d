package com.lormeria.cbod.flex.dao.mysql.impl;

/**
 * 场景级相关操作（MySQL）：语句与 DB2 端相同。
 */
public class TcSceneSynchronizedDAO extends com.lormeria.cbod.flex.dao.db2.impl.TcSceneSynchronizedDAO {
}
