/*
 * Holds one JDBC connection and one statement in static fields shared by every instance and every
 * static call. Building an instance loads driver, URL, user and password from the properties file
 * at db_prop_url. open then connects either through DriverManager with those values or through a
 * JNDI DataSource, and the query, update, batch and prepared-statement helpers all run on that
 * connection. beginTrans, followed by commit or roolback, brackets a transaction by saving and
 * restoring the auto-commit flag. close releases the connection and the last statement.
 */
package com.norvono.dbi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class dbinterface {
    /**
     * Path of the properties file the constructor reads; it must be assigned before the first
     * instance is built, since the constructor opens it directly.
     */
    public static String db_prop_url;       //运行环境的数据库配置文件
    public final static int OPTION_JDBC_MODE = 0; //通过JDBC连接
    public final static int OPTION_DATASOURCE_MODE = 1; //通过容器提供的缓冲池获取连接
    private static String driverName = "com.mysql.jdbc.Driver";//MS-SQL 2000 sql.server."com.microsoft.sqlserver.jdbc.SQLServerDriver"; Oracle.oracle."oracle.jdbc.driver.OracleDriver"; Mysql."com.mysql.jdbc.Driver";
    private static String url = null;//MS-SQL2000."jdbc:microsoft:sqlserver://127.0.0.1:1433;dbname=ZZYNT";Oracle."jdbc:oracle:thin:@localhost:1521:orcl";Mysql."jdbc:mysql://127.0.0.1:3306/jscs";
    private static String user = null;
    private static String password = null;
    /**
     * Shared by all instances; open reuses it while it is still open, so every caller works on the
     * same connection and transaction state.
     */
    private static Connection conn = null;
    /**
     * Each executeQuery, executeUpdate or doBatch call replaces this with a new statement, and
     * close only closes the one held last.
     */
    private static Statement stmt = null;

    /**
     * 默认构造器
     */
    public dbinterface() {
      //读取配置文件
      java.util.Properties prop=new java.util.Properties();
      try {
          // A missing or unreadable file is only printed; the Properties object stays empty and
          // every setting below becomes null.
          prop.load(new java.io.FileInputStream(db_prop_url));
      }
      catch (FileNotFoundException e) {
          e.printStackTrace();
      }
      catch (IOException e) {
          e.printStackTrace();
      }
      // These assignments overwrite the static settings, so each new instance reloads them for all
      // callers; a key absent from the file sets its setting to null.
      driverName=prop.getProperty("db.driver.class");
      url=prop.getProperty("db.connection.url");
      user=prop.getProperty("db.connection.username");
      password=prop.getProperty("db.connection.password");
      
    }

    public static boolean open(int option) {
        try {
            // An existing open connection is returned as is, so the option argument only matters
            // when no usable connection exists.
            if (conn != null && !conn.isClosed()) {
                return true;
            } else {
                switch (option) {
                case OPTION_JDBC_MODE:
                    // Uses url, user and password as set by the constructor; if no instance was
                    // ever created they are still null.
                    conn = DriverManager.getConnection(url,user,password);
                    break;
                case OPTION_DATASOURCE_MODE:
                    //数据池连接
                    Context context = new InitialContext();
                    // A null DataSource from this lookup leaves conn unchanged.
                    DataSource ds = (DataSource) context.lookup(
                        "java:comp/env/jdbc/jbts");
                    if (ds != null) {
                        conn = ds.getConnection();
                    }
                    break;
                } //end of switch
            }

        } catch (SQLException e) {
            System.err.println("\ufffd\ufffd\u077f\ufffdl\ufffd\u04f4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u077f\ufffd\ufffd\ufffd\ufffd\ufffd!");
            e.printStackTrace();
            return false;
        } catch (NamingException e) {
		e.printStackTrace();
	}
        // True is also returned after a NamingException, an option other than the two constants,
        // or a null DataSource, so a true result does not mean conn is set; getConn shows the
        // actual connection.
        return true;
    }

    public PreparedStatement getPreparedStmt(String sql) throws SQLException {
        PreparedStatement preStmt = null;
        // Without an earlier open there is no connection, and null is returned instead of
        // throwing.
        if(conn == null) {
            return null;
        }
        try {
            //其中用通过动态存储过程 PreparedStatement
            preStmt = conn.prepareStatement(sql);
            return preStmt;
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Saved by beginTrans and restored by commit and roolback; because it is static, only the
     * value from the latest beginTrans is kept.
     */
    private static boolean isAutoCommit; //原自动提交状态.

    public void beginTrans() throws SQLException {
        try {
            // Unlike commit and roolback, this does not check conn for null, so it needs a prior
            // successful open.
            isAutoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            System.out.print("beginTrans Errors");
            throw ex;
        }
    }

    /**
     * 提交事务处理
     */
    public void commit() throws SQLException {
        try {
            if (conn == null) {
                return;
            }
            conn.commit();
            // Restores the mode saved by beginTrans; if beginTrans was never called, the saved
            // flag is still false and auto-commit stays off.
            conn.setAutoCommit(isAutoCommit);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            System.out.print("Commit Errors!");
            throw ex;
        }
    }

    /**
     * 恢复事务处理
     */
    public void roolback() {
        if (conn == null) {
            return;
        }
        try {
            //如果建立数据库连接过程中提交自动修改为否.
            conn.rollback();
            // Unlike commit, a failure here is printed and not thrown, so the caller gets no
            // exception.
            conn.setAutoCommit(isAutoCommit);
        } catch (SQLException ex) {
            ex.printStackTrace();
            System.out.print("Roolback Error!");
        }
    }

    /**
     * 是否自动更新标志.
     */
    public boolean getAutoCommit() throws SQLException {
        boolean result = false;
        // No connection reports false, the same answer as a connection with auto-commit off.
        if (conn == null) {
            return false;
        }
        try {
            result = conn.getAutoCommit();
            return result;
        } catch (SQLException ex) {
            ex.printStackTrace();
            System.out.println("getAutoCommit fail " + ex.getMessage());
            throw ex;
        }
    }

    public Connection getConn() {
        return conn;
    }

    /**
     *1.查询过程 SQL语句处理系统:
     *产生的结果集做滚动不修改.
     */
    public static ResultSet executeQuery(String sql) throws SQLException {
        ResultSet rs = null;
        if (conn == null) {
            return null;
        }
        try {
            //查询过程产生的结果集做滚动不修改.
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                        ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(sql);
            return rs;
        } catch (SQLException ex) {
            ex.printStackTrace();
            System.out.println("dbTrans.executeQuery:" + ex.getMessage());
            throw ex;
        }
    }

    /**
     *2.插入、删除与更新过程 SQL语句:
     *查询结果集做滚动同时可修改数值.
     */
    public static void executeUpdate(String sql) throws SQLException {
        if (conn == null) {
            return;
        }
        try {
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                        ResultSet.CONCUR_UPDATABLE);
            // The update count returned here is discarded, so callers learn only whether an
            // exception was thrown.
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            ex.printStackTrace();
            System.out.println("dbTrans.executeUpdate:" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * 批处理
     * @param sql String SQL语句
     * @exception SQLException
     * @return int[] 执行语句数
     */
    public static int[] doBatch(String sql) throws SQLException {
        if (conn == null) {
            return null;
        }
        int[] rowResult = null;
        try {
            stmt = conn.createStatement();
            //按;分行
            StringTokenizer st = new StringTokenizer(sql, ";");
            String token;
            //形成批处理.
            while (st.hasMoreElements()) {
                token = st.nextToken();
                stmt.addBatch(token);
            }
            //执行批处理
            rowResult = stmt.executeBatch();
        } catch (SQLException ex) {
            ex.printStackTrace();
            System.out.println("dbTrans.doBatch" + ex.getMessage());
            throw ex;
        }
        return rowResult;
    }

    public static void close() {
        try {
            // The connection is closed before the statement, any SQLException from either is
            // ignored, and both fields keep their references; a later open sees the closed
            // connection and makes a new one.
            if (conn != null && !conn.isClosed())
                conn.close();
            if (stmt != null)
                stmt.close();
        } catch (SQLException e) {
        }
    }
}
