/*
 * Lists and counts login history records, filtering by user name or IP text and by a login time
 * range. Both methods build the same WHERE clause from the map keys userName, startTime and
 * endTime, adding one bound parameter per filter in append order. query pages the rows and
 * rewrites each stored user id into a user name, while queryCount returns the matching total.
 * Errors are printed and swallowed, so callers get a list or zero instead of an exception.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.LoginHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.ILoginHistoryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 登录日志DAO
 */
public class LoginHistoryDAO extends UserInfoDAO implements ILoginHistoryDAO{
	

	/**
	 * query 用于获取登录日志数列表
	 * @param Map,int,int
	 * @return List<LoginHistory>
	 * @exception SQLException
	 */
	public List<LoginHistory> query(Map map, int pageIndex, int pageCount,Integer projectId) throws SQLException {
	    List<LoginHistory> dlist = new ArrayList();
	    Session session = null;
		try {
		    session = HibernateSessionFactory.getSession();
		    StringBuffer sql = new StringBuffer();
		    List<String> params = new ArrayList<String>();
		    // Pages are 1-based: pageIndex 3 with pageCount 20 skips 40 rows and returns at most
		    // 20.
		    int firstResult = (pageIndex - 1) * pageCount;
		    int maxResult = pageCount;
		  
		    sql.append("select * from login_history where 1=1 ");
		    if (map.get("userName")!=null&&!"".equals(map.get("userName"))) {
		    	
		    	// The exact user name is resolved to its id; a row matches when its username
		    	// column starts with that id and an underscore, or when its ip contains the typed
		    	// text.
		    	Object uid = session.createSQLQuery("select u.id from user_table u where u.username=?").setString(0, map.get("userName").toString()).uniqueResult();
		    	// The doubled backslash reaches SQL as \_, so the underscore is matched literally
		    	// rather than as a wildcard; with no user found the prefix is empty and that
		    	// branch matches only values starting with an underscore.
		    	sql.append(" and (username like '"+(uid==null?"":uid)+"\\_%' ");
		    	sql.append(" or ip like ?)");
		    	params.add("%" + map.get("userName") + "%");
			}
		    
	  		if (map.get("startTime")!=null&&!"".equals(map.get("startTime"))) {
	  			sql.append(" and login_time >= ?");
	  			params.add(map.get("startTime").toString());
	  		}
	  		if (map.get("endTime")!=null&&!"".equals(map.get("endTime"))) {
	  			sql.append(" and login_time <= ?");
	  			params.add(map.get("endTime").toString());
	  		}
	  		sql.append(" order by login_time desc");
		  
		    SQLQuery listQuery = session.createSQLQuery(sql.toString());
		    for (int i = 0; i < params.size(); i++) {
		    	// Hibernate positional parameters here start at 0, in the order params was filled.
		    	listQuery.setString(i, params.get(i));
		    }
		    List list = listQuery.setFirstResult(firstResult).setMaxResults(maxResult).list();
		    LoginHistory loginh = null;
		    if (list.size() > 0) {
		    	for (int j = 0; j < list.size(); j++) {
		    		// Columns are read by position from select *, mapped as id, username, login
		    		// time, logout time and ip.
		    		Object[] o = (Object[]) list.get(j);
		    		loginh = new LoginHistory();
		    		if (o[0] != null) {
		    			loginh.setId(Integer.parseInt(o[0].toString()));
		    		}
		    		if (o[1]!=null){
		    			// 用户字段格式为 "用户ID_后缀"，按ID查出用户名后替换
		    			String[] _userStr = o[1].toString().split("_");
		    			String qureyUName = "select u.username from user_table u where u.id=?";
		    			// For a stored value 17_web, id 17 is looked up and the result becomes
		    			// name_web; a missing user gives null_web, and a value without an
		    			// underscore throws, so the catch below returns only the rows mapped so
		    			// far.
		    			String userName = (String)session.createSQLQuery(qureyUName).setString(0, _userStr[0]).uniqueResult();
		    			loginh.setUsername(userName+"_"+_userStr[1]);
		    		}
		    		if (o[2] != null) {
		    			loginh.setLoginTime(o[2].toString());
		    		}
		    		if (o[3] != null) {
		    			loginh.setLogoutTime(o[3].toString());
		    		}
		    		if (o[4] != null) {
		    			loginh.setIp(o[4].toString());
		    		}
		    		dlist.add(loginh);
		    	}
		    }
		}catch (Exception e){
		    e.printStackTrace();
		} finally{
			if(session != null){
				session.close();
			}
		}
		return dlist;
	}

	
        /**
         * queryCount 用于获取登录日志数列表记录条数
         * @param Map
         * @return 记录条数
         * @exception SQLException
         */
    	public int queryCount(Map map,Integer projectId) throws SQLException {
    		Integer num = 0;
    		Session session = null;
    		Connection conn = null;
    		PreparedStatement stmt = null;
    		ResultSet rs = null;
    		session = super.openSession();
    		try {
			    conn = session.connection();
			    StringBuffer sql = new StringBuffer();
			    List<String> params = new ArrayList<String>();
			    // Applies the same filters as query but without ordering or paging, so the count
			    // covers every matching row.
			    sql.append("SELECT count(1) from login_history where 1=1");
    		    if (map.get("userName")!=null&&!"".equals(map.get("userName"))) {
    		    	Object uid = session.createSQLQuery("select u.id from user_table u where u.username=?").setString(0, map.get("userName").toString()).uniqueResult();
    		    	sql.append(" and (username like '"+(uid==null?"":uid)+"\\_%' ");
    		    	sql.append(" or ip like ?)");
    		    	params.add("%" + map.get("userName") + "%");
    			}
    		    if (map.get("startTime")!=null&&!"".equals(map.get("startTime"))) {
		  			sql.append(" and login_time >= ?");
		  			params.add(map.get("startTime").toString());
		  		}
		  		if (map.get("endTime")!=null&&!"".equals(map.get("endTime"))) {
		  			sql.append(" and login_time <= ?");
		  			params.add(map.get("endTime").toString());
		  		}
			    stmt = conn.prepareStatement(sql.toString());
			    for (int i = 0; i < params.size(); i++) {
			    	// JDBC parameter indexes start at 1, hence i + 1 against the 0-based list.
			    	stmt.setString(i + 1, params.get(i));
			    }
			    rs = stmt.executeQuery();
			    if (rs.next()){ 
			    	// num stays 0 when the query fails, since the exception is printed and
			    	// swallowed.
			    	num = rs.getInt(1);
			    }
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(session != null){
					session.close();
				}
			}
    		return num;
    	}
}
