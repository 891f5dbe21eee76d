/*
 * Runs each lock request as one transaction on the JDBC connection of a Hibernate session:
 * autocommit is switched off, the DAO reads or creates the row and may update it, then the work is
 * committed. On SQLException the transaction is rolled back and the reply lacks the info key, so
 * callers can tell success only by info. Example: with the row locked by user A, user B gets NOT
 * from isLock, lock and unLock. A gets YES for isLock and unLock but NOT for lock.
 */
package com.lormeria.cbod.flex.lock.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.lock.dao.inter.ILockDao;
import com.lormeria.cbod.flex.lock.service.inter.ILockService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class LockServiceImpl implements ILockService
{
	private ILockDao	lockDao	= DAOFactroy.getInstance().getLockDao();

	protected Session openSession()
	{
		return HibernateSessionFactory.getSession();
	}

	protected void closeSession(Session session)
	{
		if (session != null && session.isOpen())
		{
			session.close();
		}
	}

	public JSONObject isLock(JSONObject lockObj) throws SQLException
	{
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try
		{
			session = openSession();
			conn = session.connection();
			// With autocommit off, an inserted missing row and a following update commit or roll
			// back together.
			conn.setAutoCommit(false);
			Map<String, String> lock = lockDao.getLock(conn, lockObj);
			if (lock.get("isLock").equals("1") && lock.get("userName").equals(lockObj.getString("userName")))
			{
				returnObj.put("isLock", "YES");
			}
			else
			{
				returnObj.put("isLock", "NOT");
			}
			conn.commit();
			returnObj.put("info", "success");
		}
		catch (SQLException e)
		{
			conn.rollback();
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}

	public JSONObject lock(JSONObject lockObj) throws SQLException
	{
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			Map<String, String> lock = lockDao.getLock(conn, lockObj);
			// Acquiring needs a free row; a row already locked, even by the same user, gives NOT.
			if (lock.get("isLock").equals("0"))
			{
				// The DAO updates by row id, so the id found by getLock is copied into the request
				// object.
				lockObj.put("id", Integer.parseInt(lock.get("id")));
				lockDao.lock(conn, lockObj);
				returnObj.put("lock", "YES");
			}
			else
			{
				returnObj.put("lock", "NOT");
			}
			conn.commit();
			returnObj.put("info", "success");
		}
		catch (SQLException e)
		{
			conn.rollback();
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}

	public JSONObject unLock(JSONObject lockObj) throws SQLException
	{
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			Map<String, String> lock = lockDao.getLock(conn, lockObj);
			// Comparing names keeps anyone but the holder from clearing the flag.
			if (lock.get("isLock").equals("1") && lock.get("userName").equals(lockObj.getString("userName")))
			{
				lockObj.put("id", Integer.parseInt(lock.get("id")));
				lockDao.unlock(conn, lockObj);
				returnObj.put("unLock", "YES");
			}
			else
			{
				returnObj.put("unLock", "NOT");
			}
			conn.commit();
			conn.close();
			returnObj.put("info", "success");
		}
		catch (SQLException e)
		{
			conn.rollback();
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}

}
