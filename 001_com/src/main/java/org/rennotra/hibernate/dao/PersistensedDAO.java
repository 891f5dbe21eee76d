/*
 * Reads and writes the flag row that records whether data has been persisted, the same row
 * ClearDAO resets to 0. The check runs raw SQL on the session's connection against
 * testcenter.Persistensed, and the update goes through Hibernate on row id 1.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;
import org.rennotra.hibernate.mapping.Persistensed;

public class PersistensedDAO  extends BaseDAO implements IPersistensedDAO{
	
	/**
	 * 
	 * @return  如果已经持久化，返回true，否则返回false
	 */
	public boolean IfPersistensed(){
		Session hibernateSession = null;
		Connection conn = null;		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			int res = 0;
			hibernateSession = this.getSession();
			conn = hibernateSession.connection();
			StringBuffer sql = new StringBuffer("select ifpsersistensed from ")
			.append("testcenter").append(".Persistensed");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			// Only the first row is read. An empty table leaves res at 0, so the result is false,
			// while any positive byte such as 1 gives true.
			if(rset.next()){
				res = rset.getByte(1);
			}			
			if(res<=0){
				return false;
			}else{
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		finally{	
			closeSession(rset,pstmt,conn,hibernateSession);
		}		
	}
	
	/**
	 * 用来判断是否执行了数据库的持久化
	 * @param isPersistensed 传入的表示当前是否执行了持久化的标志
	 * @return 表示数据更新是否成功
	 */
	public boolean setPersistenseInfo(boolean isPersistensed){
		Session hibernateSession = null;
		
		try {
			hibernateSession = this.getSession();
			
			// A fresh object with id 1 is built rather than loaded, so update() overwrites the
			// stored flag with 1 or 0 taken from the argument.
			Persistensed per = new Persistensed();
			per.setPsersistenseid(1);
			if(isPersistensed){
			
				per.setIfpsersistensed(Byte.valueOf("1"));	
			}else{
				per.setIfpsersistensed(Byte.valueOf("0"));
			}
			// update() expects the row with id 1 to exist; it is committed at once.
			hibernateSession.update(per);
			hibernateSession.beginTransaction().commit();
			
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}	
		return true;
	}
}
