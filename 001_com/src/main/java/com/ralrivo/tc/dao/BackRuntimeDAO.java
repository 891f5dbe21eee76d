package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Reads and writes run records in allrun and planlog. Methods without a Connection parameter take
 * one from the session and close it themselves; overloads that take a Connection leave closing it
 * to the caller. setSession must be called before any method that uses the session.
 */
public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO {
	private  String sourceDB;
	private  String runtimeDB;
	private final Map<String,Integer> tableIndex = new HashMap<String, Integer>();
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Logger log=Logger.getLogger(BackRuntimeDAO.class);
	protected DataSource dataSource = null;
	protected Session session = null;
	protected String allTableName = null;
	private String database = "";
	static Logger logger = Logger.getLogger(BackRuntimeDAO.class);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public void setProjectId(Integer projectId) {
	}
	
	public BackRuntimeDAO(DataSource ds){
		dataSource = ds;
	}

	public void setSession(Session _session) {
		session = _session;
	}

	/**
	 * Returns the state column of the matching run, or -1 when no row matches.
	 */
	public int getRunEnvState(String runName,Integer projectId) throws Exception{
		Connection conn=null;
		PreparedStatement stmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		
		try {
			conn = session.connection();
			 
			sqlstr = "select state from allrun where runName = ? and project_Id='"+projectId+"'";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();

			if(rset==null || !rset.next()){
				return -1;
			}
			return rset.getInt(1);
		} finally {
			// Each close has its own try so a failure, or a null left by an earlier failure, does
			// not skip the others.
			try { stmt.close(); }catch (Exception e){}
			try { rset.close(); } catch (Exception e) {}
			try { if(conn != null) conn.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Builds one entry per row read from allrun; an empty table gives an empty vector, never null.
	 */
	public Vector<RunEnvInfo> getAllRunEnvInfo(Integer projectId) throws Exception{
		Connection conn=null;
		Statement stmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		Vector<RunEnvInfo> reis = new Vector<RunEnvInfo>();
		
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			sqlstr = "select * from allrun ";
			rset = stmt.executeQuery(sqlstr);
			
			
			while(rset.next()){
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				rei.setStart(sdf.parse(rset.getString("start")));
				rei.setFinish(sdf.parse(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				reis.add(rei);
			}
			return reis;
		} finally {
			try { stmt.close(); }catch (Exception e){}
			try { rset.close(); } catch (Exception e) {}
			try { if(conn != null) conn.close(); } catch (Exception e) {}
		}
	}

	/**
	 * True only when planlog holds at least one row for this plan name and project.
	 */
	public boolean isPlanedRun(String runName,Integer projectId) throws Exception{
		Connection conn=null;
		PreparedStatement stmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		
		try {
			conn = session.connection();
			sqlstr = "select count(*) from planlog where PLANNAME = ? and project_ID = '"+projectId+"'";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if(rset==null || !rset.next() || rset.getInt(1) < 1){
				return false;
			}
		} finally {
			try { stmt.close(); }catch (Exception e){}
			try { rset.close(); } catch (Exception e) {}
			try { if(conn != null) conn.close(); } catch (Exception e) {}
		}
		return true;
	}
	
	/**
	 * Returns null when no run matches; otherwise the first matching row.
	 */
	public RunEnvInfo getRunEnvInfo(String runName,Integer projectId) throws Exception{
		Connection conn=null;
		PreparedStatement stmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		
		try {
			conn = session.connection();
			sqlstr = "select * from allrun where runname = ? and project_id = '"+projectId+"'";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if(rset==null || !rset.next()){
				return null;
			}
			RunEnvInfo rei = new RunEnvInfo();
			rei.setDescription(rset.getString("description"));
			rei.setState(rset.getInt("state"));
			rei.setRunName(rset.getString("runName"));
			rei.setRuntimeDB(rset.getString("runtimetable"));
			rei.setSourceDB(rset.getString("sourcedb"));
			rei.setSetName(rset.getString("setName"));
			rei.setSetVersion(rset.getString("setVersion"));
			rei.setStart(sdf.parse(rset.getString("start")));
			rei.setFinish(sdf.parse(rset.getString("finish")));
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			return rei;
		} finally {
			try { stmt.close(); }catch (Exception e){}
			try { rset.close(); } catch (Exception e) {}
			try { if(conn != null) conn.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * The caller owns the connection; only the statement and result set are closed here.
	 */
	public RunEnvInfo getRunEnvInfo(String runName,Integer projectId,Connection conn) throws Exception{
		PreparedStatement stmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		
		try {
			sqlstr = "select * from allrun where runname = ? and project_id = '"+projectId+"'";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if(rset==null || !rset.next()){
				return null;
			}
			RunEnvInfo rei = new RunEnvInfo();
			rei.setDescription(rset.getString("description"));
			rei.setState(rset.getInt("state"));
			rei.setRunName(rset.getString("runName"));
			rei.setRuntimeDB(rset.getString("runtimetable"));
			rei.setSourceDB(rset.getString("sourcedb"));
			rei.setSetName(rset.getString("setName"));
			rei.setSetVersion(rset.getString("setVersion"));
			rei.setStart(sdf.parse(rset.getString("start")));
			rei.setFinish(sdf.parse(rset.getString("finish")));
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			return rei;
		} finally {
			try{
				stmt.close();
				rset.close();
			}catch (Exception e){
			}
		}
	}
	
	
	/**
	 * Opens a session connection for the lookup and always closes it, even when the lookup throws.
	 */
	public RunEnvInfo getSetRunInfo(String setName,Integer projectId,String runName) throws Exception{
		Connection conn=null;
		RunEnvInfo rei=null;
		try {
			conn = session.connection();
			rei=this.getSetRunInfo(setName, conn,projectId,runName);
			return rei;
		} finally {
			if(conn != null) conn.close();
		}
	}
	
	/**
	 * Get the latest run info of the given set and run name.
	 */
	public RunEnvInfo getSetRunInfo(String setName,Connection conn,Integer projectId,String runname) throws Exception{
		PreparedStatement pstmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		
		try {
			sqlstr ="select max(start) from allrun where setName = ? and runname=? and project_Id='"+projectId+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			pstmt.setString(2, runname);
			rset = pstmt.executeQuery();
			if(rset==null || !rset.next()){
				return null;
			}
			String date=rset.getString(1);
			if(date==null||date.trim().equals(""))
				return null;
			// The first statement and result are closed here because both variables are reused,
			// and the finally block closes only the second pair.
			try{
			pstmt.close();
			rset.close();}catch(Exception e){};
			sqlstr ="select * from allrun where setName = ? and start = ? and project_Id='"+projectId+"' and runname=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			pstmt.setString(2, date);
			pstmt.setString(3, runname);
			rset = pstmt.executeQuery();
			if(rset==null || !rset.next() ){
				return null;
			}
			RunEnvInfo rei = new RunEnvInfo();
			rei.setDescription(rset.getString("description"));
			rei.setState(rset.getInt("state"));
			rei.setRunName(rset.getString("runName"));
			rei.setRuntimeDB(rset.getString("runtimetable"));
			rei.setSourceDB(rset.getString("sourcedb"));
			rei.setSetName(rset.getString("setName"));
			rei.setSetVersion(rset.getString("setVersion"));
			// This pattern requires a fraction after the seconds; SimpleDateFormat.parse throws
			// ParseException on start or finish text without one.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			rei.setStart(sdf.parse(rset.getString("start")));
			rei.setFinish(sdf.parse(rset.getString("finish")));
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			return rei;
		} finally {
			try { pstmt.close(); }catch (Exception e){e.printStackTrace();}
			try { rset.close(); } catch (Exception e) {e.printStackTrace();}
		}
	}
	/**
	 * Get the latest run info of the given set.
	 */
	public RunEnvInfo getSetRunInfo(String setName,Connection conn,Integer projectId) throws Exception{
		PreparedStatement pstmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		
		try {
			sqlstr ="select max(start) from allrun where setName = ?  and project_Id='"+projectId+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			rset = pstmt.executeQuery();
			if(rset==null || !rset.next()){
				return null;
			}
			String date=rset.getString(1);
			if(date==null||date.trim().equals(""))
				return null;
			try{
			pstmt.close();
			rset.close();}catch(Exception e){};
			sqlstr ="select * from allrun where setName = ? and start = ? and project_Id='"+projectId+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			pstmt.setString(2, date);
			rset = pstmt.executeQuery();
			if(rset==null || !rset.next() ){
				return null;
			}
			RunEnvInfo rei = new RunEnvInfo();
			rei.setDescription(rset.getString("description"));
			rei.setState(rset.getInt("state"));
			rei.setRunName(rset.getString("runName"));
			rei.setRuntimeDB(rset.getString("runtimetable"));
			rei.setSourceDB(rset.getString("sourcedb"));
			rei.setSetName(rset.getString("setName"));
			rei.setSetVersion(rset.getString("setVersion"));
			// parse(String) reads from the start of the text and ignores what follows, so a
			// trailing fraction after the seconds is accepted here.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			rei.setStart(sdf.parse(rset.getString("start")));
			rei.setFinish(sdf.parse(rset.getString("finish")));
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			return rei;
		} finally {
			try { pstmt.close(); }catch (Exception e){e.printStackTrace();}
			try { rset.close(); } catch (Exception e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Initialize run time database
	 */
	public boolean initRunTimeDB(String sourceDB, String runtimeDB,String runName, TestSet setToRun, String description, boolean replaceExistsDB,Integer projectId,String userName) throws Exception{
		Connection conn=null;
		try {
			conn = session.connection();
			this.initRunTimeDB(sourceDB, runtimeDB, runName, setToRun, description, replaceExistsDB, projectId, userName,conn);
			conn.commit();
		}catch(SQLException sqle){
			sqle.printStackTrace();
			try{conn.rollback();}catch (Exception e){}
			if(conn != null) this.removeRunTimeDB(conn,runtimeDB,projectId);
			throw new Exception("初始化运行环境失败。"+sqle.getLocalizedMessage());
		} finally {
			try { conn.close(); }catch (Exception e){}
		}
		return true;
	}

	/**
	 * Remembers sourceDB and runtimeDB on this instance, then commits on the given connection. A
	 * SQLException is rolled back and rethrown as a plain Exception carrying its message.
	 */
	public boolean initRunTimeDB(String sourceDB, String runtimeDB,String runName, TestSet setToRun, String description, boolean replaceExistsDB,Integer projectId,String userName, Connection conn) throws Exception{
		this.sourceDB = sourceDB;
		this.runtimeDB = runtimeDB;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			stmt = conn.createStatement();
			
			// Values bind by position and must follow the column order of allrun. State starts at
			// -1, maxReqLevel at 1, and start and finish both get the current time as text in
			// yyyy-MM-dd HH:mm:ss.
			sqlstr = "insert into allrun values (?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			int i=1;
			pstmt.setInt(i++,projectId);
			pstmt.setString(i++, sourceDB);
			pstmt.setString(i++, runtimeDB);
			pstmt.setString(i++, runName);
			pstmt.setString(i++, userName);
			pstmt.setString(i++, setToRun.getTableName());
			pstmt.setString(i++, setToRun.getVersion());
			pstmt.setString(i++, description);
			pstmt.setInt(i++, -1);
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setInt(i++, 1);
			
			pstmt.execute();

			/**
			 * 运行角色用户与初始化执行人同步
			 */
			sqlstr = "delete from allrun_roleuser where project_id='"+projectId+"' and set_name ='"+runtimeDB+"'";
			// The bound value is appended after every ROLEUSER column as set_name, so
			// allrun_roleuser needs ROLEUSER's columns followed by set_name.
			sqlstr = "insert into allrun_roleuser select *,? set_name from ROLEUSER where project_id = '"+projectId+"'";
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runtimeDB);
			pstmt.execute();
			// Only the rows copied for this runtime table and project get State 0.
			sqlstr = "update allrun_roleuser set State = 0 where project_id = '"+projectId+"' and set_name = ?";
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runtimeDB);
			pstmt.execute();
			
			// From here on the set carries the runtime table name as its run name.
			setToRun.setRunName(runtimeDB);
			
			conn.commit();
		} catch(SQLException sqle) {
			sqle.printStackTrace();
			try{conn.rollback();}catch (Exception e){}
			throw new Exception("初始化运行环境失败。"+sqle.getLocalizedMessage());
		}finally{
			try{stmt.close();pstmt.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Any failure, SQL or not, is rethrown as a plain Exception with its localized message.
	 */
	public void removeRunTimeDB(String dbName,Integer projectId) throws Exception{
		Connection conn=null;
		
		
		try {
			conn = session.connection();
			this.removeRunTimeDB(conn, dbName,projectId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("删除运行库失败："+e.getLocalizedMessage());
		}finally{
			try{
				if(conn != null) conn.close();
			}catch(Exception e){}
		}
	}

	protected void removeRunTimeDB(Connection conn, String dbName,Integer projectId) throws Exception{
		Statement stmt=null;
		String sqlstr=null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			String allRun = "allRUN";
			// A null or blank name returns without further work.
			if(dbName==null||dbName.trim().equals(""))
				return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("删除运行库失败："+e.getLocalizedMessage());
		}finally{
			try{stmt.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Same as the three-argument form with no arguments.
	 */
	public boolean initTestSet(TestSet set,Integer projectId) throws Exception{
		return this.initTestSet(set, null,projectId);
	}
	
	public boolean initTestSet1(TestSet set,Integer projectId) throws Exception{
		return this.initTestSet1(set, null,projectId);
	}
	
	/**
	 * Synchronized, so calls on one instance run one at a time. Auto-commit is off so the whole
	 * initialization commits or rolls back as one unit.
	 */
	public synchronized boolean initTestSet1(TestSet set, Vector<Argument> args,Integer projectId) throws Exception{
		Connection conn=null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			this.initTestSet2(conn, set, args,projectId);
			conn.commit();
		}catch(SQLException sqle){
			sqle.printStackTrace();
			try{conn.rollback();}catch (Exception e){}
			throw new Exception("初始化测试集失败:"+sqle.getLocalizedMessage());
		} finally {
			try { conn.close(); }catch (Exception e){}
		}
		return true;
	}
	
	
	/**
	 * Auto-commit is off so everything done by the connection overload commits together or is
	 * rolled back on a SQLException.
	 */
	public boolean initTestSet(TestSet set, Vector<Argument> args,Integer projectId) throws Exception{
		Connection conn=null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			this.initTestSet(conn, set, args,projectId);
			
			conn.commit();
		}catch(SQLException sqle){
			sqle.printStackTrace();
			try{conn.rollback();}catch (Exception e){}
			
			throw new Exception("初始化测试集失败:"+sqle.getLocalizedMessage());
		} finally {
			try { conn.close(); }catch (Exception e){}
		}
		return true;
	}

}
