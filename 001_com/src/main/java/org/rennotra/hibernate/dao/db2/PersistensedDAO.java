/*
 * Reads and writes a persistence flag kept in the testcenter.Persistensed table. It uses raw JDBC
 * on the Hibernate session's connection and hands the result set, statement, connection and
 * session to closeSession afterwards.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;

public class PersistensedDAO extends BaseDAO  implements IPersistensedDAO{

	public boolean IfPersistensed () {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			int res = 0;
			session  = this.getSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select ifpsersistensed from ").append("testcenter").append(".Persistensed");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			// Only the first row returned is read. With no row, or a value of 0, the method
			// returns false, as it does after an SQLException.
			if(rset.next()){
				res = rset.getByte(1);
			}
			if(res > 0){
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			this.closeSession(rset,pstmt,conn,session);
		}
		return false;
	}

	public boolean setPersistenseInfo(boolean isPersistensed) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {			
			String flag = isPersistensed == true ? "1":"0";
			session  = this.getSession();
			conn = session.connection();
			// The update has no WHERE clause, so every row of the table gets the flag; the flag is
			// bound as the string "1" or "0" and committed right away.
			StringBuffer sql = new StringBuffer("update ").append("testcenter").append(".Persistensed set  ifpsersistensed = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, flag);
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			this.closeSession(rset,pstmt,conn,session);
		}
		return true;
	}
}
