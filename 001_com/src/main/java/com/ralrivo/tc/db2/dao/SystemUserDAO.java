/*
 * Reads and writes rows of the sysuser table and updates single columns of testplan rows found by
 * NAME. Every method borrows a JDBC connection from the Hibernate session, so setSession must be
 * called before any query method. Each method prepares one parameterised statement, logs its SQL
 * text at debug level, runs it, and in finally closes what it opened while ignoring any close
 * error. isUserExists and getAll catch SQLException and print it, while the other query methods
 * let failures reach the caller.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.ISystemUserDAO;
import com.ralrivo.tc.sysuser.SysUser;
import com.ralrivo.util.UUIDHexGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class SystemUserDAO extends UserInfoDAO implements ISystemUserDAO{

	protected DataSource dataSource = null;
	protected String allTableName = null;

	protected Session session = null;
	public void setSession(Session session) {
		this.session = session;
	}

	Logger log = Logger.getLogger( SystemUserDAO.class );
	
	/**
	 * Returns true only when at least one sysuser row has this username. A query failure is
	 * printed and also reported as false, so callers cannot tell an error from a missing user.
	 */
	public boolean isUserExists( String user_name )
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		
		try {
			conn = this.session.connection();
			sqlstr = "select name from sysuser where username = ?";
			pstmt = conn.prepareStatement( sqlstr );
			pstmt.setString( 1 , user_name );
			log.debug(sqlstr);
			rset = pstmt.executeQuery();
			if( rset == null ) return false;
			if (!rset.next()) return false;
		} catch (SQLException se ) {
			se.printStackTrace();
			return false;
		} finally {
			try { pstmt.close(); } catch( Exception e ) { }
			try { rset.close(); } catch( Exception e ) { }
			try{ conn.close(); } catch ( Exception eee1 ) { }
		}

		return true;
	}
	
	/**
	 * Loads every sysuser row, ordered by type and then username. Select-list positions 1 to 8 map
	 * to the setters below, so reordering the select means reordering them too. On SQLException
	 * the users read so far are still returned.
	 */
	public Vector<SysUser> getAll()
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<SysUser> sus = new Vector<SysUser>();

		try {
			conn = this.session.connection();
			sqlstr = "select type,username,passwd,email,phone,mobile,privilege,id from sysuser order by type,username";
			pstmt = conn.prepareStatement( sqlstr );
			log.debug(sqlstr);
			rset = pstmt.executeQuery();
			while( rset != null && rset.next() ) {
				SysUser su = new SysUser();
				su.setType(rset.getInt(1));
				su.setName(rset.getString(2));
				su.setPasswd(rset.getString(3));
				su.setEmail(rset.getString(4));
				su.setPhone(rset.getString(5));
				su.setMobile(rset.getString(6));
				su.setPrivilege(rset.getString(7));
				su.setId(rset.getString(8));
				sus.add(su);
			}
		} catch (SQLException se ) {
			se.printStackTrace();
		} finally {
			try { pstmt.close(); } catch( Exception e ) { }
			try { rset.close(); } catch( Exception e ) { }
			try{ conn.close(); } catch ( Exception eee1 ) { }
		}
		return sus;
	}
	
	/**
	 * Inserts a user with a newly generated hex UUID as its id. The VALUES list is positional: the
	 * first column gets NULL and the next eight get id, type, name, password, email, phone, mobile
	 * and privilege, so it depends on the physical column order of sysuser.
	 */
	public void addUser(SysUser su) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn = this.session.connection();
			sqlstr = "insert into sysuser values (NULL,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement( sqlstr );
			pstmt.setString(1, UUIDHexGenerator.generate());
			pstmt.setInt(2,su.getType());
			pstmt.setString(3,su.getName());
			pstmt.setString( 4, su.getPasswd());
			pstmt.setString( 5,su.getEmail());
			pstmt.setString( 6,su.getPhone());
			pstmt.setString( 7,su.getMobile());
			pstmt.setString(8, su.getPrivilege());
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
		}
	}

	/**
	 * Deletes the row with this id. An id that matches nothing is not an error, and SQL failures
	 * propagate to the caller.
	 */
	public void removeSysUser(String id)  throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn = this.session.connection();
			sqlstr = "DELETE FROM sysuser WHERE ID = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, id);
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
		}
	}
	
	/**
	 * Renames every testplan row whose NAME equals oldName, so several rows are renamed if several
	 * share the name. No row changes when nothing matches.
	 */
	public void updatePlanName ( String oldName , String newName ) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn = this.session.connection();
			sqlstr = "UPDATE testplan SET NAME = ? WHERE NAME = ?";
			pstmt = conn.prepareStatement( sqlstr );
			pstmt.setString( 1, newName );
			pstmt.setString( 2, oldName );
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
		}
	}

	/**
	 * Rows are located by NAME, so after updatePlanName a caller must pass the new name here.
	 */
	public void updatePlanDesc( String name , String desc ) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn = this.session.connection();
			sqlstr = "UPDATE testplan SET DESCRIPTION = ? WHERE NAME = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, name);
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
		}
	}
	
	/**
	 * Overloads UserInfoDAO.setDatabase(int) rather than overriding it. An Integer argument binds
	 * here and does nothing, while an int argument binds to the inherited method that returns a
	 * schema name.
	 */
	public void setDatabase(Integer projectId) {
	}

	/**
	 * Matches username and password exactly, binding the char array as a String. Only the first
	 * matching row is read, and null is returned when none matches. Columns are read by name, so
	 * the order of select * does not matter.
	 */
	public SysUser getSysUser(String userName, char[] passwd)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		SysUser su = null;
		ResultSet rs = null;
		try {
			conn = this.session.connection();
			sqlstr = "select * from sysuser WHERE USERNAME = ? AND PASSWD= ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, userName);
			pstmt.setString(2, new String(passwd));
			log.debug(sqlstr);
			rs = pstmt.executeQuery();
			if(rs != null && rs.next()) {
				su = new SysUser();
				su.setType(rs.getInt("TYPE"));
				su.setId(rs.getString("ID"));
				su.setPasswd("passwd");
				su.setName(rs.getString("USERNAME"));
				su.setEmail(rs.getString("EMAIL"));
				su.setMobile(rs.getString("MOBILE"));
				su.setPhone(rs.getString("PHONE"));
			}
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
			try { rs.close();} catch( Exception e ) {  }
		}
		return su;
	}

	/**
	 * Sets REQS on every testplan row named oldName. Failures propagate to the caller.
	 */
	public void updatePlanReqs(String oldName, String reqs)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		
		try {
		
			conn = this.session.connection();
			sqlstr = "UPDATE testplan SET REQS = ? WHERE NAME = ?";
			pstmt = conn.prepareStatement( sqlstr );
			pstmt.setString( 1 , reqs);
			pstmt.setString( 2 , oldName);
			log.debug(sqlstr);
			pstmt.execute();
			
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
		}
	}

	/**
	 * Sets ENVDESC on every testplan row named oldName, in the same way as updatePlanReqs.
	 */
	public void updatePlanEnvDesc(String oldName, String envDesc)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {			
			conn = this.session.connection();
			sqlstr = "UPDATE testplan SET ENVDESC = ? WHERE NAME = ?";
			pstmt = conn.prepareStatement( sqlstr );
			pstmt.setString( 1 , envDesc);
			pstmt.setString( 2 , oldName);
			log.debug(sqlstr);
			pstmt.execute();			
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
		}
	}

	/**
	 * Overwrites type, username, password, email, phone and mobile of the row whose ID equals
	 * su.getId(), so the id must already be set. Privilege is left unchanged.
	 */
	public void modifyUser(SysUser su) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			conn = this.session.connection();
			conn.setAutoCommit(false);
			sqlstr = "UPDATE sysuser SET " +
					"TYPE = ?, " +
					"USERNAME = ?," + "PASSWD = ?," +
					"EMAIL = ?," +
					"PHONE = ?," +
					"MOBILE = ?" +
					" WHERE ID = ?";
			pstmt = conn.prepareStatement( sqlstr );
			pstmt.setInt(1, su.getType());
			pstmt.setString( 2 , su.getName());
			pstmt.setString( 3 , su.getPasswd());
			pstmt.setString( 4 , su.getEmail());
			pstmt.setString( 5 , su.getPhone());
			pstmt.setString( 6 , su.getMobile());
			pstmt.setString( 7 , su.getId());
			log.debug(sqlstr);
			pstmt.execute();
		} finally {
			try { pstmt.close();} catch( Exception e ) {  }
			try{ conn.close(); } catch ( Exception e ) { }
			
		}
	}

}
