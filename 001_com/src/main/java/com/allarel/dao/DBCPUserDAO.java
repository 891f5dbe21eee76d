/*
 * Reads and writes rows of the arcore_user table through JDBC connections taken from sessions
 * opened by the parent DAO. Each database method opens a session, takes its connection, binds
 * values to positional placeholders, and hands both back to closeSession in a finally block. Rows
 * move between the table and Entity objects keyed by the PARAM_ constants, whose values also match
 * column positions. Paging in list fills the page fields declared outside this class, including
 * the class-level pageIndex, before the page query runs. SQL errors are printed and turned into
 * null, false, or an empty or partial result rather than thrown.
 */
package com.allarel.dao;

import com.allarel.bean.UserBean;
import com.allarel.entity.Entity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

public class DBCPUserDAO extends DBCPDAO {

	/**
	 * Each PARAM_ value is both an Entity key and the column position it is read from, so the
	 * table's column order must stay id, username, passwd, email, phone, mobile, jbtspri, tcpri.
	 */
	public static final int PARAM_ID = 1;
	public static final int PARAM_USERNAME = 2;
	public static final int PARAM_PASSWORD = 3;
	public static final int PARAM_EMAIL = 4;
	public static final int PARAM_PHONE = 5;
	public static final int PARAM_MOBILE = 6;
	public static final int PARAM_JBTSPRI = 7;
	public static final int PARAM_TCPRI = 8;

	public DBCPUserDAO(DataSource ds) {

	}

	@Override
	public List getJbtsProjectItem() {
		return null;
	}

	public int getjbtsProjectId(String id) {
		return 0;
	}

	/**
	 * Returns the matching row as a UserBean, with all eight columns read by position. Returns
	 * null when no row matches or when the query throws.
	 */
	public UserBean assertLogin(String username, String passwd) {
		final StringBuffer sql = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = null;
		try {

			session = openSession();
			conn = session.connection();
			sql.append("SELECT * FROM ");
			sql.append("`arcore_user` WHERE username=? AND passwd=?;");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, username);
			pstmt.setString(2, passwd);
			rs = pstmt.executeQuery();
			// Only the first matching row is used; any further rows with the same username and
			// passwd are ignored.
			if (rs.next()) {
				final UserBean userBean = new UserBean();
				userBean.setId(rs.getString(1));
				userBean.setUserName(rs.getString(2));
				userBean.setPassWd(rs.getString(3));
				userBean.setEmail(rs.getString(4));
				userBean.setPhone(rs.getString(5));
				userBean.setMobile(rs.getString(6));
				userBean.setJbtsPri(rs.getInt(7));
				userBean.setTcPri(rs.getInt(8));

				return userBean;
			} else {
				return null;
			}

		} catch (SQLException ex) {

			ex.printStackTrace();
			return null;

		} finally {
			// closeSession runs on every path, including the returns inside try and catch.
			closeSession(conn, session);
		}
	}

	/**
	 * Inserts one row from the entity's keys 1 to 7; tcpri is not written. Returns true when at
	 * least one row is reported inserted, and false on SQLException.
	 */
	public boolean addEntity(Entity entity) {
		final StringBuffer sql = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		try {

			session = openSession();
			conn = session.connection();
			sql.append("INSERT INTO ");
			sql
					.append("`arcore_user`(`id`,username,passwd,email,phone,mobile,jbtspri) VALUES(?,?,?,?,?,?,?);");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, entity.getString(PARAM_ID));
			pstmt.setString(2, entity.getString(PARAM_USERNAME));
			pstmt.setString(3, entity.getString(PARAM_PASSWORD));
			pstmt.setString(4, entity.getString(PARAM_EMAIL));
			pstmt.setString(5, entity.getString(PARAM_PHONE));
			pstmt.setString(6, entity.getString(PARAM_MOBILE));
			pstmt.setInt(7, entity.getInt(PARAM_JBTSPRI));
			int ret = pstmt.executeUpdate();
			return ret > 0;

		} catch (SQLException ex) {

			ex.printStackTrace();
			return false;

		} finally {
			closeSession(conn, session);
		}
	}
	
	
	/**
	 * Writes keys 1 to 7 to the row whose id equals the entity's own id, so id is set to the value
	 * it already has; tcpri is left as it is. bool stays false when no row matches.
	 */
	public boolean modifyEntity(Entity entity) {
		final StringBuffer sql = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean bool = false;
		Session session = null;
		try {
			
			session = this.openSession();
			conn = session.connection();
			sql.append("UPDATE ");
			sql.append("`arcore_user` SET `id` = ?,");
			sql.append("username = ?,");
			sql.append("passwd = ?,");
			sql.append("email = ?,");
			sql.append("phone = ?,");
			sql.append("mobile = ?,");
			sql.append("jbtspri =? where");
			sql.append("`id` = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, entity.getString(PARAM_ID));
			pstmt.setString(2, entity.getString(PARAM_USERNAME));
			pstmt.setString(3, entity.getString(PARAM_PASSWORD));
			pstmt.setString(4, entity.getString(PARAM_EMAIL));
			pstmt.setString(5, entity.getString(PARAM_PHONE));
			pstmt.setString(6, entity.getString(PARAM_MOBILE));
			pstmt.setInt(7, entity.getInt(PARAM_JBTSPRI));
			// Placeholder 8 is the WHERE id and takes the same value as placeholder 1.
			pstmt.setString(8, entity.getString(PARAM_ID));
			bool=pstmt.executeUpdate()>0;
		} catch (SQLException ex) {

			ex.printStackTrace();
			return false;

		} finally {
			closeSession(conn,session);
		}
		return bool;
	}

	
	/**
	 * The id is bound as text through String.valueOf, so any Serializable works as long as its
	 * string form equals the stored id. Returns true only if a row was deleted.
	 */
	public boolean removeEntity(Serializable id){
		final StringBuffer sql = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		try {

			session = this.openSession();
			conn = session.connection();
			sql.append("DELETE FROM ");
			sql.append("`arcore_user` WHERE `id` = ?;");			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, String.valueOf(id));
			int ret = pstmt.executeUpdate();
			return ret > 0;

		} catch (SQLException ex) {

			ex.printStackTrace();
			return false;

		} finally {
			this.closeSession(conn,session);
		}
	}
	
	/**
	 * Records the requested page in pageIndex, then counts rows first. An empty table returns an
	 * empty list before any page query. Otherwise getPageIndexBound returns start, end, page count
	 * and the adjusted page index in that order, and that last value overwrites pageIndex.
	 */
	public ArrayList<Entity> list(int pageIndex) {
			final ArrayList<Entity> ret = new ArrayList<Entity>();
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			DBCPUserDAO.pageIndex = pageIndex;
			this.itemcount = getUserItemCount();
			if(itemcount == 0)
				return ret;
			final Integer pageInfos[] = this.getPageIndexBound(pageIndex,
					itemcount);
			startIndex = pageInfos[0];
			endIndex = pageInfos[1];
			pagecount = pageInfos[2];
			DBCPUserDAO.pageIndex = pageInfos[3];
			Session session = null;
			try {			
				session = this.openSession();
				conn = session.connection();
				stmt = conn.createStatement();			
				// startIndex and endIndex go into the LIMIT clause as its two numbers, in that
				// order.
				final String sql = "SELECT * FROM `arcore_user` limit " + startIndex
						+ "," + endIndex + ";";
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					final Entity entity = new Entity();
					// Text columns are added with code 4 and the int jbtspri with code 1, the same
					// pairing getOneEntity uses; tcpri is not loaded.
					entity.addParam(PARAM_ID, 4, rs.getString(1));
					entity.addParam(PARAM_USERNAME,
							4, rs.getString(2));
					entity.addParam(PARAM_PASSWORD,
							4, rs.getString(3));
					entity.addParam(PARAM_EMAIL,
							4, rs.getString(4));
					entity.addParam(PARAM_PHONE,
							4, rs.getString(5));
					entity.addParam(PARAM_MOBILE,
							4, rs.getString(6));
					entity.addParam(PARAM_JBTSPRI,
							1, rs.getInt(7));
					ret.add(entity);
				}
				return ret;

			} catch (SQLException ex) {

				// On failure the rows already read are returned, which may be none.
				ex.printStackTrace();
				return ret;

			} finally {
				this.closeSession(conn,session);
			}
	
	}

	/**
	 * Deletes all ids in one batch on a single prepared statement. Returns false as soon as any
	 * entry reports zero rows deleted, for example an id that does not exist, even though the
	 * other deletes in the batch have already run. JDBC's SUCCESS_NO_INFO (-2) is non-zero and so
	 * counts as success.
	 */
	public boolean removeEntities(Serializable[] ids) {
		final StringBuffer sql = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		try {

			session = this.openSession();
			conn = session.connection();
			sql.append("DELETE FROM ");
			sql.append("`arcore_user` WHERE `id` = ?;");				
			pstmt = conn.prepareStatement(sql.toString());
			for(int i=0;i<ids.length;i++){
				pstmt.setString(1, String.valueOf(ids[i]));
				pstmt.addBatch();
			}			
			int ret[] = pstmt.executeBatch();
			for(int i=0;i<ret.length;i++){
				if(ret[i]==0)
					return false;
			}
			return true;
		} catch (SQLException ex) {

			ex.printStackTrace();
			return false;

		} finally {
			this.closeSession(conn,session);
		}
	}

	/**
	 * Returns the total row count, or 0 on error; list treats 0 as an empty table.
	 */
	private int getUserItemCount() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try {			
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			final String sql = "SELECT COUNT(*) FROM `arcore_user`;";
			rs = stmt.executeQuery(sql);
			// COUNT(*) always yields one row, so the result of next is not checked.
			rs.next();
			return rs.getInt(1);

		} catch (SQLException ex) {

			ex.printStackTrace();
			return 0;

		} finally {
			this.closeSession(conn,session);
		}
	}

	/**
	 * Returns an empty Entity, not null, when no row has this id or the query fails. Callers can't
	 * test for null to detect that nothing was found.
	 */
	public Entity getOneEntity(Serializable id) {
		Entity entity = new Entity();
		final StringBuffer sql = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = null;
		try {
			
			session = this.openSession();
			conn = session.connection();
			sql.append("SELECT * FROM ");
			sql.append("`arcore_user` WHERE `id` = ?;");			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, String.valueOf(id));
			rs = pstmt.executeQuery();						
			if(rs.next()){				
				entity.addParam(PARAM_ID, 4, rs.getString(1));
				entity.addParam(PARAM_USERNAME,4, rs.getString(2));
				entity.addParam(PARAM_PASSWORD,4, rs.getString(3));
				entity.addParam(PARAM_EMAIL,4, rs.getString(4));
				entity.addParam(PARAM_PHONE,4, rs.getString(5));
				entity.addParam(PARAM_MOBILE,4, rs.getString(6));				
				entity.addParam(PARAM_JBTSPRI,1, rs.getInt(7));
			}
			return entity;

		} catch (SQLException ex) {

			ex.printStackTrace();
			return entity;

		} finally {
			this.closeSession(conn,session);
		}
	}

	public ArrayList<Entity> listAll() {
		return null;
	}

}
