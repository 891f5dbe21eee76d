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
	 * 1 back to 0. Backticks quote names that are reserved words in MySQL. The first failure
	 * returns false, and tables already truncated stay empty.
	 */
	public boolean clearAllData(){
		Session session = null;
		
		Connection conn = null;
		Statement stmt = null;
		try {
			session = this.getSession();
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute("truncate table attachment");
			stmt.execute("truncate table history");
			stmt.execute("truncate table acttransitionto");
			stmt.execute("truncate table nextstatus");
			stmt.execute("truncate table actpriviousactivity");
			stmt.execute("truncate table rtpriviousactivity");
			stmt.execute("truncate table rttransitionto");
			stmt.execute("truncate table `status`");
			stmt.execute("truncate table route");
			stmt.execute("truncate table appdata");
			stmt.execute("truncate table activity");
			stmt.execute("truncate table workflow");
			stmt.execute("truncate table usergroupref");
			stmt.execute("truncate table `user`");
			stmt.execute("truncate table `group`");
			stmt.execute("truncate table `role`");
			stmt.execute("update persistensed set ifpsersistensed = 0 where psersistenseid = 1");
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
