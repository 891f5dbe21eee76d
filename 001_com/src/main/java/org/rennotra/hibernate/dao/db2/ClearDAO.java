package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IClearDAO;

public class ClearDAO extends BaseDAO implements IClearDAO {
	/**
	 * Empties every workflow table in the session's default schema, then sets the flag row with id
	 * 1 back to 0 and commits. USER and GROUP are quoted as reserved words. The first failure
	 * returns false without committing.
	 */
	public boolean clearAllData(){
		Session session = null;
		
		Connection conn = null;
		Statement stmt = null;
		try {
			session = this.getSession();
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute("delete from attachment");
			stmt.execute("delete from history");
			stmt.execute("delete from acttransitionto");
			stmt.execute("delete from nextstatus");
			stmt.execute("delete from actpriviousactivity");
			stmt.execute("delete from rtpriviousactivity");
			stmt.execute("delete from rttransitionto");
			stmt.execute("delete from status");
			stmt.execute("delete from route");
			stmt.execute("delete from appdata");
			stmt.execute("delete from activity");
			stmt.execute("delete from workflow");
			stmt.execute("delete from usergroupref");
			stmt.execute("delete from \"USER\"");
			stmt.execute("delete from \"GROUP\"");
			stmt.execute("delete from sw_role");
			stmt.execute("update persistensed set ifpsersistensed = 0 where psersistenseid = 1");
			conn.commit();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			// The session's connection is left open; only the statement is closed.
			try {
				if(stmt != null){
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
