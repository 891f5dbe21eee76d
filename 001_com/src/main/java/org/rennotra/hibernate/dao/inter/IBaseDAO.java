package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 工作流 DAO 的公共接口：调用方用 getConnection 取得手动提交的连接，在其上执行多个 DAO 操作，
 * 提交或回滚后用 closeConnection 关闭。
 */
public interface IBaseDAO {
	Connection getConnection() throws SQLException;

	void closeConnection(Connection conn);
}
