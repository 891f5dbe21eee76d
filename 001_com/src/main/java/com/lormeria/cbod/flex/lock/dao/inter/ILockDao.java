/*
 * Contract for reading, setting and clearing lock rows through a caller-supplied JDBC connection,
 * the key passed as an Object.
 */
package com.lormeria.cbod.flex.lock.dao.inter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface ILockDao
{
	public abstract Map<String, String> getLock(Connection conn, Object lockObj) throws SQLException;

	public abstract void lock(Connection conn, Object lockObj) throws SQLException;

	public abstract void unlock(Connection conn, Object lockObj) throws SQLException;
}
