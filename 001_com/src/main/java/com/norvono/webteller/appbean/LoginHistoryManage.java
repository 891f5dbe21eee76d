/*
 * Records and reports user logins in the login_history table. addLoginHistory inserts a row with
 * the current login time and a null logout time. LogoutTime fills in the logout time on the newest
 * row for an IP, and outAbnormity stamps every row still lacking one. For reporting,
 * getAllLoginHistory returns one page of rows and getAllLoginHistoryCount counts rows under the
 * same optional filters, and getPageCount turns that total into a number of pages. The filter
 * conditions in the two queries must change together.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.LoginHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;

/**
 * 登录日志
 *
 */
public class LoginHistoryManage implements ITXBean {
	/**
	 * The same page size drives the query offset and getPageCount.
	 */
	private int pagesize = 13;
	private final String[] filterWord = {"'","%"};
	Logger log = Logger.getLogger(LoginHistoryManage.class);

	/**
	 * SQL 字符串过滤
	 * @param username String
	 * @return String
	 */
	private String filterQueryStr(String username){
		// Callers check for null first; a null here would fail in replaceAll. Each entry is used
		// as a regex, and both characters match literally: "ab'c%d" becomes "abcd".
		if(!"".equals(username)){
			for(int i = 0;i < this.filterWord.length;i ++){
				username = username.replaceAll(filterWord[i],"");
			}
			return username;
		}
		return username;
	}

	/**
	 * 取得该条件下所有的登录历史记录
	 * @param username String
	 * @param starttime String
	 * @param endTime String
	 * @param pageIndex int
	 * @return List
	 */
	public List getAllLoginHistory(String username,String starttime,String endTime,int pageIndex){
		List list = new ArrayList();
		List params = new ArrayList();
		Session session = null;
		StringBuffer sb = new StringBuffer();
		// "1=1" lets every optional filter be appended uniformly as " and ...".
		sb.append("select * from login_history where 1=1");
		if(username!=null&&!"".equals(username)){
			username = this.filterQueryStr(username);
			// One value is bound twice, so a single input matches either a username or an IP.
			sb.append(" and (username = ? or ip = ?)");
			params.add(username);
			params.add(username);
		}
		if(starttime!=null&&!"".equals(starttime)){
			sb.append(" and login_Time >= ?");
			params.add(starttime);
		}
		if(endTime!=null&&!"".equals(endTime)){
			// The SQL comparison is never true for rows with a null logout time, so an end filter
			// leaves them out. A day value D is widened to "D 23:59:59" to cover the whole day.
			sb.append(" and logout_Time <= ?");
			params.add(endTime+" 23:59:59");
		}

		sb.append(" order by login_time desc");

		int i = 0;
		try{
			session = (Session) HibernateSessionFactory.getSession();

			Query query = session.createSQLQuery(sb.toString()).addEntity(LoginHistory.class);
			// Parameters are bound in the order their conditions were appended; Hibernate
			// positions start at 0.
			for(; i < params.size(); i++){
				query.setString(i, (String)params.get(i));
			}
			// pageIndex is 1-based: page 3 starts at offset 26 and takes up to 13 rows, which are
			// rows 27 to 39.
			query.setFirstResult((pageIndex - 1) * this.pagesize).setMaxResults(pagesize);
			list = query.list();
		}catch(HibernateException ex){
			this.log.error(ex.getMessage());
		}catch(Exception ex1){
			ex1.printStackTrace();
		}finally{
			if(session!=null) session.close();
		}
		// On failure the empty list from the start is returned, never null.
		return list;
	}

	/**
	 * 取得该条件下登录历史记录的条数
	 * @param username String
	 * @param starttime String
	 * @param endTime String
	 * @return int
	 */
	public int getAllLoginHistoryCount(String username,String starttime,String endTime){
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		// These conditions repeat those of getAllLoginHistory and must be kept the same to give a
		// matching total.
		sb.append("select count(*) 'count' from Login_History where 1=1");
		if(username!=null&&!"".equals(username)){
			sb.append(" and (username = ? or ip= ?)");
		}
		if(starttime!=null&&!"".equals(starttime)){
			sb.append(" and login_Time >= ?");
		}
		if(endTime!=null&&!"".equals(endTime)){
			sb.append(" and logout_Time <= ?");
		}
		// JDBC parameter positions start at 1. They are bound below in the same order as the
		// conditions above.
		int i = 1;

		try{
			session = (Session) HibernateSessionFactory.getSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sb.toString());
			if(username!=null&&!"".equals(username)){
				username = this.filterQueryStr(username);
				pstmt.setString(i++,username);
				pstmt.setString(i++,username);
			}
			if(starttime!=null&&!"".equals(starttime)){
				pstmt.setString(i++,starttime);
			}
			if(endTime!=null&&!"".equals(endTime)){
				pstmt.setString(i++, endTime+" 23:59:59");
			}
			rs = pstmt.executeQuery();
			// The count query yields one row. 0 is returned if that row is missing or any step
			// fails.
			if(rs.next()){
				return rs.getInt(1);
			}
		}catch(Exception ex){
			this.log.error(ex.getMessage());
		}finally{
			try{
				if(rs!=null) rs.close();
				if(pstmt!=null) pstmt.close();
				if(conn!=null) conn.close();
			}catch(SQLException ex){
				this.log.error(ex.getMessage());
			}
			if(session!=null) session.close();
		}
		return 0;
	}

	/**
     * 记录登录信息
     * @param username String
     * @param ip String
     */
	public void addLoginHistory(String username,String ip){
		Session session = null;
		try{
			session = (Session) HibernateSessionFactory.getSession();
			Transaction tr = session.beginTransaction();
			// Times are stored as fixed-width "yyyy-MM-dd HH:mm:ss" strings, so comparing them as
			// strings follows time order in the filters above.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			LoginHistory history = new LoginHistory();
			history.setUsername(username);
			history.setIp(ip);
			history.setLoginTime(sdf.format(new Date()));
			// A null logout time marks an open login, which LogoutTime or outAbnormity later
			// fills.
			history.setLogoutTime(null);
			session.save(history);
			tr.commit();
		}catch(Exception ex){
			System.out.println("*********user log in fail**********");
			this.log.error("*********user log in fail**********");
			this.log.error(ex.getMessage());
		}finally{
			if(session!=null) session.close();
		}
	}
	/**
     * 记录退出信息
     * @param ip String
     */
	public void LogoutTime(String ip){
		Session session = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			session = (Session) HibernateSessionFactory.getSession();
			Transaction tr = session.beginTransaction();
			// Only the newest login for the IP is updated. Older rows for that IP that are still
			// open stay unchanged, and nothing is written when there is no row.
			List list = session.createQuery("from LoginHistory where ip = ? order by loginTime desc")
				.setString(0, ip).setFirstResult(0).setMaxResults(1).list();

			if(list.size()>0){
				LoginHistory history = (LoginHistory)list.get(0);
				history.setLogoutTime(sdf.format(new Date()));
				session.update(history);
				tr.commit();
			}
		}catch(Exception ex){
			this.log.error("*********user log out fail**********");
			this.log.error(ex.getMessage());
		}finally{
			if(session!=null) session.close();
		}
	}
	/**
     * 获取页面数
     * @param allcount int
     * @return int
     */
	public int getPageCount(int allcount){
		// Rounds up: 27 rows give 2 full pages plus 1, so 3; 26 give 2; 0 gives 0.
		return allcount == 0 ? 0 : (allcount % this.pagesize == 0 ? allcount / this.pagesize : allcount / this.pagesize + 1);
	}

	/**
     * 统计所有有异常的数据然后更新成特定的登出时间
     */
	public void outAbnormity(){
		Session session = null;
		Connection conn = null;

		Statement stmt = null;
		try{
			session = (Session) HibernateSessionFactory.getSession();
			conn = session.connection();
			// With autocommit off, the update takes effect only at the commit below; if the update
			// fails, no commit is made.
			conn.setAutoCommit(false);
			// Every row still open gets the text from StringUtil.getNow1() followed directly by
			// "Logout Unreasonable", so it no longer counts as open.
			String sql = "update testcenter.login_history set logout_time = '" + StringUtil.getNow1() +
				"Logout Unreasonable' where logout_time is null";
			stmt = conn.createStatement();
			stmt.execute(sql);
			conn.commit();
		}catch(Exception ex){
			this.log.error(ex.getMessage());
		}finally{
			try{
				if(stmt!=null) stmt.close();
				if(conn!=null) conn.close();
			}catch(SQLException ex){
				this.log.error(ex.getMessage());
			}
			if(session!=null) session.close();
		}
	}

	/**
	 * The ITXBean methods here return false without acting.
	 */
	public boolean afterTx(IUserContext uc) throws Exception{
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	public boolean setDef(IUserContext uc) throws Exception {
		return false;
	}

	public boolean submit(IUserContext uc) throws Exception {
		return false;
	}

	public static void main(String[] args){
		// Runs the same stripping as filterQueryStr on a sample string and prints it before and
		// after.
		String str = "abcd'123'%'13123213";
		System.out.println(".......str:"+str);
		final String[] filterWord1 = {"'","%",};
		for(int i = 0;i < filterWord1.length;i ++){
			str = str.replaceAll(filterWord1[i],"");
		}
		System.out.println(".......str:"+str);
	}
}
