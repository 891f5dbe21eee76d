/*
 * JDBC access to the svnlock table, where a row per project, module kind and module id records a
 * lock flag, holder name and start time. Callers pass a shared Connection and a JSONObject key.
 * getLock finds the row or inserts an unlocked one; lock and unlock then update that row by its
 * id, which the service copies from getLock before calling them. The methods are synchronized on
 * the DAO instance, which serializes calls through the same instance within one JVM.
 */
package com.lormeria.cbod.flex.lock.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.lock.dao.inter.ILockDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class LockDaoImpl implements ILockDao
{

	public LockDaoImpl()
	{
	}

	/**
	 * Inserts an unlocked row stamped with the current time as yyyy-MM-dd HH:mm:ss text and
	 * returns its generated key, or -1 when the driver returns no key.
	 */
	public synchronized int addLock(Connection conn, Object lockObj) throws SQLException
	{
		JSONObject lock = (JSONObject) lockObj;
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		PreparedStatement ps = null;
		ResultSet rs=null;
		int id = -1;
		String sql = "insert into svnlock(module, isLock, projectId, moduleId, startTime, userName) values (?,?,?,?,?,?)";
		ps = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		ps.setInt(1, lock.getInt("module"));
		ps.setInt(2, 0);
		ps.setInt(3, lock.getInt("projectId"));
		ps.setInt(4, lock.getInt("moduleId"));
		ps.setString(5, dataFormat.format(new Date()));
		ps.setString(6, lock.getString("userName"));
		ps.executeUpdate();
		rs=ps.getGeneratedKeys();
		if (rs.next())
		{
			id=Integer.parseInt(rs.getObject(1).toString());
		}
		ps.close();
		return id;
	}

	public synchronized Map<String, String> getLock(Connection conn, Object lockObj) throws SQLException
	{
		JSONObject lock = (JSONObject) lockObj;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> returnLock = new HashMap<String, String>();
		// If several rows match, only the first one returned is used.
		String sql = "select id,module,isLock,projectId,moduleId,userName from svnlock where projectId = ? and module = ? and moduleId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, lock.getInt("projectId"));
		ps.setInt(2, lock.getInt("module"));
		ps.setInt(3, lock.getInt("moduleId"));
		rs = ps.executeQuery();
		if (rs.next())
		{
			returnLock.put("id", rs.getString("id"));
			returnLock.put("isLock", rs.getString("isLock"));
			returnLock.put("userName", rs.getString("userName"));
		}
		else
		{
			// no lock row yet for this module: create an unlocked one
			returnLock.put("id", String.valueOf(addLock(conn, lockObj)));
			returnLock.put("isLock", "0");
			returnLock.put("userName", lock.getString("userName"));
		}
		rs.close();
		ps.close();
		return returnLock;
	}

	public synchronized void lock(Connection conn, Object lockObj) throws SQLException
	{
		PreparedStatement ps = null;
		JSONObject lock = (JSONObject) lockObj;
		// Writes the requester as holder, so later checks can compare the name.
		String sql = "update svnlock set isLock = 1, userName = ? where id = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, lock.getString("userName"));
		ps.setInt(2, lock.getInt("id"));
		ps.executeUpdate();
		ps.close();
	}

	public synchronized void unlock(Connection conn, Object lockObj) throws SQLException
	{
		JSONObject lock = (JSONObject) lockObj;
		PreparedStatement ps = null;
		// The holder name stays on the row; only the flag is cleared.
		String sql = "update svnlock set isLock = 0 where id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, lock.getInt("id"));
		ps.executeUpdate();
		ps.close();
	}

	protected Session openSession()
	{
		return HibernateSessionFactory.getSession();
	}

	protected void closeSession(Session session)
	{
		// Null or already closed sessions are skipped.
		if (session != null && session.isOpen())
		{
			session.close();
		}
	}
}
