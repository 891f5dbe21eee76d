package com.lormeria.testcenter.mysql;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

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

	/* 获取数据库链接数据 */
	public Arconbean() {
		Properties prop = new Properties(); // 读取连接信息
		try {
			prop.load(new FileInputStream(db_prop_url));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		driverName = prop.getProperty("db.driver.class");
		connURL = prop.getProperty("db.connection.url");
		username = prop.getProperty("db.connection.username");
		password = prop.getProperty("db.connection.password");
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
			arconbean.executeQuery("select pk_id, reviewer from tc_req_review where project_id = 1 and fk_rq_id = 3");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
