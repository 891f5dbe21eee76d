/*
 * Empties the workflow, user, group and role tables in one pass over the session's JDBC connection
 * and resets the persisted flag, reporting success as a boolean. Auto-commit is switched off so
 * the statements end in a single commit. A SQLException is handed to connRollBack, and the
 * statement, connection and session are always passed to closeSession.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IClearDAO;

public class ClearDAO extends BaseDAO implements IClearDAO{
	
	public boolean clearAllData() {
		Session hibernateSession = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			hibernateSession = this.getSession();
			conn = hibernateSession.connection();
			conn.setAutoCommit(false);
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
			stmt.execute("truncate table `sw_role`");			
			// Setting row 1 back to 0 makes PersistensedDAO.IfPersistensed report false
			// afterwards, because it treats any value at or below zero as not persisted.
			stmt.execute("update persistensed set ifpsersistensed = 0 where psersistenseid = 1");

			conn.commit();			
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}		
		catch (SQLException e) {
			connRollBack(e,conn,null);
			return false;
		}
		finally{
			closeSession(null,stmt,conn,hibernateSession);
		}	
		return true;

	}

}
