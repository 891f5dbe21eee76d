/*
 * Opens two JDBC connections and copies data between them: one goes to DB2 through the driver
 * manager, and the other comes from the DataSource that DATATest.setupDataSource builds. copyData
 * and copyDataFromMysqslToDB open both connections and turn off auto-commit on the side being
 * written. Each hands a statement on the other side to CopyAutoLog or CopyComponent, then commits
 * or rolls back, and closes both connections in finally. copyUserTable reads every user row
 * through a statement the caller supplies, drops repeated ids and batch-inserts the rest into the
 * target connection, leaving the commit to the caller. The closeConnection overloads release
 * resources without throwing, and checkBlance checks a balance change on amount strings.
 */
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.importer.dao.DATATest;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class Test {

	/**
	 * Loads the DB2 JDBC driver and connects; on any failure the stack trace is printed and null
	 * is returned instead of an exception.
	 */
	public Connection getConnection() throws SQLException{
	Connection db2Conn = null;                                                                                                                                                             
      try {                                                                                                                                                                                 
       	   Class.forName("com.ibm.db2.jcc.DB2Driver");                                                                                                                                                                        
       	   db2Conn = DriverManager.getConnection("jdbc:db2://203.0.113.22:50000/testdb1", "db_user", "db_password"); 
       	                                                                                                                               
       } catch (SQLException e) {                                                                                                                                                            
           e.printStackTrace();                                                                                                                                                             
       } catch (ClassNotFoundException e) {                                                                                                                                                  
           e.printStackTrace();                                                                                                                                                             
       } catch (Exception e) {                                                                                                                                                               
     	   e.printStackTrace();                                                                                                                                                             
       }                                                                                                                                                                                     
      
       return db2Conn;
	}
	
	/**
	 * Like getConnection, this prints any failure and returns null rather than throwing.
	 */
	public Connection getMysqlConnection(){

		DATATest dtest = new DATATest();
		Connection conn = null;
		try {
			DataSource dataSource = dtest.setupDataSource();
			conn = dataSource.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	
	/**
	 * 从DB2向MySQL复制自动化运行数据
	 * @throws SQLException
	 */
	public void copyData() throws SQLException{
	    Connection db2Conn = getConnection();
		Connection mysqlConn = getMysqlConnection();
		Statement stmt = db2Conn.createStatement();
		
		try {
			// Only the written side has auto-commit off, so everything written through mysqlConn
			// forms one transaction that ends at the commit below; the DB2 statement only feeds
			// reads.
			mysqlConn.setAutoCommit(false);
			System.out.println("copy 数据 开始");
		    CopyAutoLog ctestplan = new CopyAutoLog();
		    ctestplan.copyAllrun(mysqlConn,stmt);
			
			System.out.println("copy 数据 结束 ");
			
			mysqlConn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			// Undoes every write made so far; the exception is not rethrown, so the method returns
			// normally after a failed copy.
			mysqlConn.rollback();
		} finally {
			// Runs after both commit and rollback; the statement is closed before its DB2
			// connection, and null for the statement closes only the connection.
			closeConnection(stmt, db2Conn);
			closeConnection(null, mysqlConn);
		}
	}
	
	/**
	 * 对其他字段进行copy
	 * @throws SQLException 
	 */
	public void copyDataFromMysqslToDB() throws SQLException{
        Connection db2Conn = getConnection();
		Connection mysqlConn = getMysqlConnection();
		// The roles are reversed: the statement reads from the DataSource connection and db2Conn
		// receives the writes, so db2Conn is the one with auto-commit off.
		Statement stmt = mysqlConn.createStatement();
		
		try {
			db2Conn.setAutoCommit(false);
			System.out.println("copy 数据 开始");
            CopyComponent copyData = new CopyComponent();
            copyData.copyDataField(db2Conn, stmt);
			System.out.println("copy 数据 结束 ");
			db2Conn.commit();
		} catch (Exception e) {
		    // Rolls back the DB2 writes first, then the reading connection.
		    db2Conn.rollback();
			e.printStackTrace();
			mysqlConn.rollback();
		} finally {
			closeConnection(stmt, db2Conn);
			closeConnection(null, mysqlConn);
		}
	}
	
	/**
	 * 对用户表进行copy
	 * @param conn  目标数据库连接
	 * @param stmt 源数据连接
	 * @throws Exception
	 */
	public void copyUserTable(Connection conn,Statement stmt) throws Exception{
		
		System.out.println(".............开始copyUserTable");
	    PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Every source row is buffered in memory before any insert, so reading through stmt is
		// finished before writing begins.
		List<UserTable> userList = new ArrayList<UserTable>();
		try {
			
            String sql1 = "select * from testcenter.user_table";
            rset = stmt.executeQuery(sql1);
            while(rset.next()){
            	UserTable user = new UserTable();
            	// The id is read by position 1 rather than by name, which relies on id being the
            	// first column of the source user_table.
            	user.setId(rset.getInt(1));
            	user.setUsername(rset.getString("username"));
            	user.setRealname(rset.getString("realname"));
            	user.setPassword(rset.getString("password"));
            	user.setEmail(rset.getString("email"));
            	user.setMobile(rset.getString("mobile"));
            	user.setDateCreated(rset.getDate("date_created"));
            	user.setLastVisit(rset.getTimestamp("last_visit"));
            	user.setEnabled(rset.getShort("enabled"));
            	user.setProtected_(rset.getShort("protected"));
            	user.setAccessLevel(rset.getShort("access_level"));
            	user.setLoginCount(rset.getInt("login_count"));
            	user.setLostPasswordRequestCount(rset.getShort("lost_password_request_count"));
            	user.setFailedLoginCount(rset.getShort("failed_login_count"));
            	user.setCurrentProjectId(-1);
                userList.add(user);
            }
            
            System.out.println("共有用户："+userList.size());
            StringBuffer sql = new StringBuffer();
			// The statement has 11 placeholders; protected, lost_password_request_count and
			// failed_login_count are written as literal 0 and current_project_id as literal -1, so
			// the source values read for them above are not copied.
			sql.append("insert into ").append("testcenter").append(".user_table ")
			   .append("(id,username,realname,password,email,mobile,date_created,last_visit,")
			   .append("enabled,protected,access_level,login_count,lost_password_request_count,")
			   .append("failed_login_count,current_project_id)")
			   .append("values (?,?,?,?,?,?,?,?,?,0,?,?,0,0,-1)");
			pstmt = conn.prepareStatement(sql.toString(),PreparedStatement.RETURN_GENERATED_KEYS);
    	    // One timestamp is shared by date_created and last_visit of every inserted row,
    	    // replacing the source dates.
    	    Date d = StringUtil.getNowDate();
    	    int i=1;
    	    int sum = 0;
    	    int count = 0;//用来存放缓存中存放的个数
    	    // Holds ids already queued, so the first source row for an id wins and later rows with
    	    // that id are only printed and skipped.
    	    List<Integer> usreIdList = new ArrayList<Integer>();
			for(UserTable user : userList){
				//源数据库中有重复数据，需要判断一下
				if(usreIdList.contains(user.getId())){
					System.out.println("id:"+user.getId()+"....userName:"+ user.getUsername());
					continue;
				}
				usreIdList.add(user.getId());
				// Resets the parameter index for each row, so every addBatch binds positions 1 to
				// 11 again.
				i=1;
				pstmt.setInt(i++, user.getId());
				pstmt.setString(i++, user.getUsername());
				pstmt.setString(i++, user.getRealname());
				pstmt.setString(i++, user.getPassword());
				pstmt.setString(i++, user.getEmail());
				pstmt.setString(i++, user.getMobile());
				pstmt.setDate(i++, d);
				pstmt.setDate(i++, d);
				// A NULL enabled or login_count in the source arrives here as 0, because
				// ResultSet.getShort and getInt return 0 for SQL NULL.
				pstmt.setInt(i++, user.getEnabled().shortValue());
				// The tenth placeholder is access_level, which is always set to 1 whatever the
				// source value was.
				pstmt.setInt(i++, 1);
				pstmt.setInt(i++, user.getLoginCount());
				pstmt.addBatch();
				count ++;
				// Sends the batch after every 100 queued rows; e.g. 250 unique users trigger sends
				// at 100 and 200, and the executeBatch after the loop sends the last 50.
				if(count%100 == 0){//达到100条的时候执行
				    sum += 100;
				    System.out.println("已执行用例个数："+sum);
				    count = 0;
				    pstmt.executeBatch();
				}
			}
			// Sends whatever is left; with zero rows or an exact multiple of 100 the batch is
			// empty.
			pstmt.executeBatch();

			   
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Closes the source result set and the caller's statement; the target connection stays
			// open so the caller can commit or roll back.
			closeConnection(rset, stmt);
		}
		System.out.println(".............结束copyUserTable");
	}
	
	
	
	public void copyRequirement(Connection conn,Statement stmt){
		
	}
	

	/**
	 * Closes the result set before its statement, and each is skipped when null; close errors are
	 * printed, not thrown, so the second close still runs.
	 */
	public void closeConnection(ResultSet rset,Statement stmt){
	    if(rset!=null){
        	try {
            	rset.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
	    if(stmt!=null){
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Same pattern for a statement and its connection.
	 */
	public void closeConnection(Statement stmt,Connection conn) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws IOException, SQLException {
	}
	
	
	/**
	 * Strips commas and dots so that amounts compare as integer cents, then checks that newBalance
	 * equals oldBalance plus value ("c") or minus it (anything else), with value in whole units
	 * times 100; e.g. "1,234.50", "10", "c" gives 123450 + 1000 = 124450, which matches
	 * "1,244.50".
	 */
	public  boolean checkBlance(String  oldBalance,String value,String newBalance,String flag){
		oldBalance = oldBalance.replaceAll(",", "").replace(".", "");
		newBalance = newBalance.replaceAll(",", "").replace(".", "");
		Long value1 = Long.parseLong(oldBalance);
		Integer addValueInt = Integer.parseInt(value)*100;
		Long resultValue = 0l;
		if(flag.equals("c")){
			resultValue = value1+addValueInt;
		}else{
			resultValue = value1 - addValueInt;
		}
		if(resultValue.toString().equals(newBalance)){
			return true;
		}
		
		return false;
	}

}
