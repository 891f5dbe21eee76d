/*
 * Runs raw SQL against the testcenter MySQL database over plain JDBC and closes the handles on
 * request. The static block registers the MySQL driver once, when the class loads. The constructor
 * turns the escaped "&amp;" in db_prop_url into "&" and takes the user and password from elements
 * 1 and 2 of the getDBConfig array. executeQuery keeps the connection, statement and result set in
 * fields, so the caller reads the rows and then calls closeConn. Each query replaces the stored
 * handles, so closeConn closes only the latest ones.
 */
package com.lormeria.testcenter.mysql;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库链接数据
 */
public class Arconbean {

	public static String db_prop_url = "jdbc:mysql://localhost/testcenter?useUnicode=false&amp;characterEncoding=gb2312";
	String driverName = "com.mysql.jdbc.Driver";
	String connURL = null;
	Connection conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	String username;
	String password;

	/* 加载jdbc驱动 */
	static {
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/* 获取数据库链接数据: db_prop_url 是 JDBC 地址, 用户与密码取自 Hibernate 的连接配置 */
	public Arconbean() {
		// The anonymous DbConnection subclass gives access to getDBConfig; element 0 of its result
		// is not used here.
		String[] cfg = new DbConnection() {
			String[] config() {
				return getDBConfig();
			}
		}.config();
		connURL = db_prop_url.replace("&amp;", "&");
		username = cfg[1];
		password = cfg[2];
	}

	/**
	 * 执行数据库查询
	 * 
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		conn = DriverManager.getConnection(connURL, username, password);
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		return rs;
	}

	/**
	 * 关闭数据库链接
	 * 
	 * @return
	 */
	public boolean closeConn() {
		// Handles are closed in reverse order of opening. The first SQLException skips the
		// remaining closes and yields false.
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
			return true;
		} catch (SQLException ex) {
			System.err.println("closeConn: " + ex.getMessage());
			return false;
		}
	}

	public static void main(String[] args) {
		Arconbean arconbean = new Arconbean();
		try {
			// Sample call only: the returned rows are never read and closeConn is not called.
			arconbean.executeQuery("select pk_id, reviewer from tc_req_review where project_id = 1 and fk_rq_id = 3");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
