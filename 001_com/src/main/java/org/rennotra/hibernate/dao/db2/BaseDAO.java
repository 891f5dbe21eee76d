package org.rennotra.hibernate.dao.db2;

/**
 * 工作流 DAO 基类（DB2）：连接、Session 和库名的取得与 MySQL 相同。
 */
public abstract class BaseDAO extends org.rennotra.hibernate.dao.BaseDAO {
}
