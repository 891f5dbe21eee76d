/*
 * Runs raw SQL against a database described by a properties file. The static block loads the MySQL
 * driver class once per class load. db_prop_url must name the properties file before any instance
 * is built, since the constructor reads the URL, driver, username and password keys from it. Each
 * execute call opens a new connection held in the instance fields, and closeConn closes only the
 * most recent result set, statement and connection.
 */
package mypack;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class arconbean 
{
	public static String db_prop_url ;

	static 
	{
		try 
		{
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	String driverName = "com.mysql.jdbc.Driver";
	Connection conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	String connURL = null;
	String username = null;
	String password = null;

	public arconbean() 
	{
		Properties prop =new Properties();
		try {
			prop.load(new FileInputStream(db_prop_url));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		this.connURL = prop.getProperty("db.connection.url");
		this.driverName = prop.getProperty("db.driver.class");
		this.username = prop.getProperty("db.connection.username");
		this.password = prop.getProperty("db.connection.password");
	}

	/**
	 * The caller must finish reading the ResultSet before closeConn, which closes it along with
	 * its statement and connection.
	 */
	public ResultSet executeQuery(String sql) throws SQLException 
	{
		conn = DriverManager.getConnection(connURL,username,password);
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		return rs;
	}

	/**
	 * Returns Statement.execute's flag, which is false for a successful INSERT or UPDATE because
	 * those yield an update count, not a result set.
	 */
	public boolean executeInsert(String sql) throws SQLException {
		conn = DriverManager.getConnection(connURL,username,password);
		stmt = conn.createStatement();
		return stmt.execute(sql);
	}
	public boolean closeConn() {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
			return true;
		} catch (SQLException ex) {
			System.err.println("closeConn: " + ex.getMessage());
			return false;
		}
	}

	
}
