/*
 * Keeps the per-run copy of test sets in shared allrun tables and drives a run's bookkeeping from
 * start to finish. A run is registered in allrun. The initTestSet variants then copy a set's
 * cases, dependencies and IO parameters into allrun_set, allrun_set_dep and allrun_set_io under a
 * runname, and rebuild the in-memory case tree from that copy. The getCasesToRun and
 * getComponentToRun family pick cases whose dependencies are met and mark them as taken, and for
 * components initComponent fills data items from IO rows, ancestor sets and data pools. When work
 * ends, processFinishedCom, processFinishedCase and setCaseState2 write outputs, checkpoint
 * results and states back, which releases dependent cases, while createRunLog, fillSetRunState and
 * the statistics methods summarise the run from allrun_caselog and the requirement logs. The
 * sourceDB and runtimeDB fields set by initRunTimeDB are read later by setRunEnvState and
 * logUnFinishedCases, so those calls rely on the same instance.
 */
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
import com.ralrivo.tc.testcase.AbstractCase;
import com.lormeria.component.ComponentTreeNode;
import java.util.Iterator;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.SetStatistics;
import com.ralrivo.tc.runner.RuntimeStatistics;
import java.util.Calendar;

/**
 * Reads and writes run records in allrun and planlog. Methods without a Connection parameter take
 * one from the session and close it themselves; overloads that take a Connection leave closing it
 * to the caller. setSession must be called before any method that uses the session.
 * Reads and writes run-time data for cases and sets through the JDBC connection of the Hibernate
 * session.
 * Runtime-table access that borrows JDBC connections from the Hibernate session. The public
 * wrappers close the connection they take, and the Connection overloads leave closing to the
 * caller.
 * Reads and writes run-state rows in the allrun_* tables. State codes used throughout are 0 ready,
 * 1 running, 2 success, 3 failed and 4 check failed, and type 2 marks a component leaf rather than
 * a set.
 * 1.update allrun_set state in db 2.process finished test case generate result 3.process finished
 * component generate result
 */
public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO {
	/**
	 * Source database name recorded by the Connection overload of initRunTimeDB and passed on to
	 * genReqLogData when setRunEnvState ends a run; it stays null on an instance where
	 * initRunTimeDB has not run.
	 */
	private  String sourceDB;
	/**
	 * Runtime table name recorded by initRunTimeDB. genReqLogData uses it as the set_name under
	 * which requirement log rows are written and read, logUnFinishedCases compares case table
	 * names against it as a prefix, and initTestSet_de uses it as the schema of the copied tables.
	 */
	private  String runtimeDB;
	/**
	 * Cleared by setRunEnvState just before the requirement log is rebuilt.
	 */
	private final Map<String,Integer> tableIndex = new HashMap<String, Integer>();
	/**
	 * Formats the start and finish strings written to allrun to whole seconds; one instance is
	 * shared by the methods of this DAO.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Logger log=Logger.getLogger(BackRuntimeDAO.class);
	protected DataSource dataSource = null;
	/**
	 * Must be assigned before any public method runs; each of those methods closes the connection
	 * it obtains from it.
	 * Must be set before any public method runs. Every method takes its connection from this
	 * session.
	 * setCaseState2 takes its connection from this field, while updateRunFinishedTime uses the
	 * session passed in.
	 */
	protected Session session = null;
	protected String allTableName = null;
	/**
	 * Schema name placed in front of allcase_set_io in getAllParamsFromDefine.
	 */
	private String database = "";
	static Logger logger = Logger.getLogger(BackRuntimeDAO.class);
	//定义格式，不显示毫秒
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public void setProjectId(Integer projectId) {
	}
	
	/**
	 * Stores the data source, but the query methods here take their connections from session or
	 * from the caller, so setSession is still needed before use.
	 */
	public BackRuntimeDAO(DataSource ds){
		dataSource = ds;
	}

	public void setSession(Session _session) {
		session = _session;
	}

	/**
	 * Returns the state of the allrun row for runName in the project, or -1 when no row matches.
	 * The run name is bound as a parameter, the project id is spliced into the SQL as a quoted
	 * literal, and the connection taken from the session is closed before returning.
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
			try { stmt.close(); }catch (Exception e){}
			try { rset.close(); } catch (Exception e) {}
			try { if(conn != null) conn.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Maps every allrun row to a RunEnvInfo. The query has no WHERE clause, so rows of all
	 * projects come back and projectId does not narrow them.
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
				// start and finish must be text in yyyy-MM-dd HH:mm:ss form. parse reads from the
				// start of the string, so trailing text such as a fraction is ignored, while text
				// that does not parse raises ParseException out of the method.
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
	 * True when planlog holds at least one row whose PLANNAME equals runName for the project. The
	 * false branch returns from inside try, so the finally block still closes the statement,
	 * result set and connection.
	 */
	public boolean isPlanedRun(String runName,Integer projectId) throws Exception{
		Connection conn=null;
		PreparedStatement stmt= null;
		String sqlstr=null;
		ResultSet rset = null;
		
		try {
			conn = session.connection();
			// count(*) yields one row even when nothing matches, so it is normally the zero count,
			// not a missing row, that sends the method to false.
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
	 * Reads the allrun row for the run and project into a RunEnvInfo, or returns null when none
	 * matches. When several rows match, only the first one the driver returns is used.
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
	 * Same mapping as the session-based overload, but on the caller's connection, which is left
	 * open; only the statement and result set are closed here.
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
	 * Opens a session connection for the lookup below and closes it even when the lookup throws.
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
			// Two steps find the newest run. The first query takes max(start) over rows of this
			// set, run name and project, and the second re-selects the row whose start equals that
			// value; rows for an earlier and a later start give the later row.
			sqlstr ="select max(start) from allrun where setName = ? and runname=? and project_Id='"+projectId+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			pstmt.setString(2, runname);
			rset = pstmt.executeQuery();
			if(rset==null || !rset.next()){
				return null;
			}
			// An aggregate over zero rows still returns one row holding NULL, so a set with no
			// runs is caught by this null check rather than by rset.next().
			String date=rset.getString(1);
			if(date==null||date.trim().equals(""))
				return null;
			// The first statement and result set are closed here because both variables are
			// reassigned for the second query; the finally block then closes only the second pair.
			try{
			pstmt.close();
			rset.close();}catch(Exception e){};
			// The maximum is matched back as the same string, so if two rows share that start, the
			// first one returned is used.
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
			// This overload parses with a fractional-second field, so start and finish must carry
			// a fraction after the seconds; text without it makes parse throw ParseException.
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
			// Same two-step lookup as the overload above, but across every run name of the set, so
			// it returns the newest run of the set in the project.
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
			// Unlike the overload that takes a run name, this one parses without a
			// fractional-second field.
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
		// Runs the Connection overload on a session connection and commits. The inner method turns
		// its own SQLExceptions into plain Exceptions, which pass through here without this
		// rollback, so a SQLException reaching this catch can only come from the commit.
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
	 * Registers a run: records sourceDB and runtimeDB on this instance, inserts the allrun row and
	 * copies the project's role users into allrun_roleuser under runtimeDB. Everything goes
	 * through the caller's connection and is committed here; on a SQLException the method rolls
	 * back and rethrows with a message.
	 */
	public boolean initRunTimeDB(String sourceDB, String runtimeDB,String runName, TestSet setToRun, String description, boolean replaceExistsDB,Integer projectId,String userName, Connection conn) throws Exception{
		this.sourceDB = sourceDB;
		this.runtimeDB = runtimeDB;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			stmt = conn.createStatement();
			
			// Values are bound by position, so they must follow allrun's column order: project,
			// source db, runtime db, run name, user, set table, set version, description, then -1,
			// two time strings and 1.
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
			// start and finish both get the current time here; setRunEnvState and
			// updateRunFinishedTime later overwrite finish.
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setInt(i++, 1);
			
			pstmt.execute();

			/**
			 * 运行角色用户与初始化执行人同步
			 */
			sqlstr = "delete from allrun_roleuser where project_id='"+projectId+"' and set_name ='"+runtimeDB+"'";
			// select * with an extra set_name column copies each ROLEUSER row of the project and
			// appends runtimeDB. allrun_roleuser must therefore have ROLEUSER's columns in the
			// same order, followed by set_name.
			sqlstr = "insert into allrun_roleuser select *,? set_name from ROLEUSER where project_id = '"+projectId+"'";
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runtimeDB);
			pstmt.execute();
			// Resetting State to 0 makes every copied user free. getUserEnterCase picks only users
			// in state 0 and flips the chosen one to 1.
			sqlstr = "update allrun_roleuser set State = 0 where project_id = '"+projectId+"' and set_name = ?";
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runtimeDB);
			pstmt.execute();
			
			// The set's run name becomes the runtime table name, which is the runname value that
			// later copy and lookup queries filter by.
			setToRun.setRunName(runtimeDB);
			
			// Commits on the caller's connection even when the caller also commits afterwards, as
			// the session overload does.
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
	 * Shorthand for the overload below with no arguments, so a root set keeps the IO values copied
	 * from its design tables.
	 */
	public boolean initTestSet(TestSet set,Integer projectId) throws Exception{
		return this.initTestSet(set, null,projectId);
	}
	
	/**
	 * Delegates with no arguments to the synchronized overload, which runs initTestSet2.
	 */
	public boolean initTestSet1(TestSet set,Integer projectId) throws Exception{
		return this.initTestSet1(set, null,projectId);
	}
	
	/**
	 * Runs initTestSet2, not the private initTestSet1, inside one transaction on a session
	 * connection. Being synchronized on this DAO, two calls of this method cannot run at once.
	 * initTestSet2 commits on this connection itself before the commit here.
	 */
	public synchronized boolean initTestSet1(TestSet set, Vector<Argument> args,Integer projectId) throws Exception{
		Connection conn=null;
		try {
			conn = session.connection();
			// Autocommit is turned off so that a failure part way through the copy can be rolled
			// back in the catch below.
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
	 * Runs the private initTestSet on a session connection with autocommit off and commits once at
	 * the end. A SQLException is rolled back and rethrown as an Exception with a prefixed message.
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

	/**
	 * Copies one design set into the runtime tables and rebuilds its children. Case rows,
	 * dependencies and IO rows for set.getTableName() are inserted under set.getRunName(), and
	 * case and dependency states are reset to 0. IO input values are then filled from args or from
	 * the parent set, and each copied case row becomes a child node. The caller owns the
	 * transaction.
	 */
	private void initTestSet(Connection conn, TestSet set, Vector<Argument> args, Integer projectId)
			throws SQLException {
		String sql = null;
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			// The design tables come from the set's typeTest: a set with typeTest allset_set reads
			// allset_set, allset_set_dep and allset_set_io.
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet = "allrun_set";
			String toSetDep = "allrun_set_dep";
			String toSetIO = "allrun_set_io";
			String toSetErr = "allrun_set_err";
			String toSetLog = "allrun_set_log";
			String toSetImg = "l";
			//copy set
			stmt = conn.createStatement();
			// The select list is positional and must match allrun_set's column order; the run name
			// is inserted as a text literal between set_name and flag.
			sqlstr = "insert into "
					+ toSet
					+ " select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
					+ set.getRunName() + "',flag" + " from " + fromSet
					+ " where set_name='" + set.getTableName()
					+ "' and project_Id='" + projectId + "'";
			stmt.execute(sqlstr);
			// Copied cases may carry any state from the design table; forcing 0 makes each of them
			// ready for this run.
			sqlstr = "update " + toSet + " set case_state = 0"
					+ " where  set_name = '" + set.getTableName()
					+ "' and project_id = '" + projectId + "'" + " and runname='"
					+ set.getRunName() + "'";
			stmt.execute(sqlstr);
			//copy dep
			sql = "insert into "
					+ toSetDep
					+ " select project_id,case_name,depend,depend_state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSetDep
					+ " where set_name = '" + set.getTableName() + "'"
					+ " and project_Id='" + projectId + "'";
			stmt.execute(sql);
			// Dependency rows of this run start at 0, so each dependency counts as unmet until the
			// finished case writes its final state.
			sql = "update " + toSetDep + " set depend_state = 0"
					+ " where set_name='" + set.getTableName()
					+ "' and project_id = '" + projectId + "'" + " and runname='"
					+ set.getRunName() + "'";
			stmt.execute(sql);
			//copy IO
			sql = "insert into "
					+ toSetIO
					+ " select project_id,type,name,assign,value,description,state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSetIO
					+ " where set_name='" + set.getTableName() + "'"
					+ " and project_Id='" + projectId + "'";
			// IO rows are copied with their stored values, which the updates below may then
			// overwrite.
			stmt.execute(sql);
			
			// In-memory children are cleared so that the tree rebuilt below holds only the rows
			// just copied.
			set.removeAllCases();
			TestSet parent = set.getACParent();
			// A set without a parent is the top of the run and takes its input values from args; a
			// child set takes them from its parent's IO table instead.
			if(parent == null){
				if(args!=null && args.size()>0){
					// Only IO rows of type 0 with the argument's name are changed; an argument
					// with no matching row updates nothing.
					sqlstr = "update "+ toSetIO
					+" set value = ? where runname = '"+set.getRunName() + "'"
					+" and set_name='"+set.getTableName()+"'"
					+" and name = ? and type = ? and project_Id='"+projectId + "'";
					pstmt = conn.prepareStatement(sqlstr);
					Iterator<Argument> iargs = args.iterator();
					while(iargs.hasNext()){
						Argument arg = iargs.next();
						// The value is cast to String, so an Argument holding any other type
						// throws ClassCastException and aborts the copy.
						pstmt.setString(1, (String)arg.getValue());
						pstmt.setString(2, arg.getName());
						pstmt.setInt(3, 0);
						pstmt.execute();
					}
					pstmt.close();
				}
			}else{ 
				// The parent's values are read from its design IO table, named by the parent's
				// typeTest plus _io, not from allrun_set_io.
				String parentIOTable = parent.getTypeTest()+"_io";
				// The EXISTS clause repeats the subquery's match, so rows with no parent
				// counterpart keep their value instead of being set to NULL; placeholders five to
				// seven repeat one to three for it.
				sqlstr = "update "+toSetIO+" a"
				+" set value = (select value from "+parentIOTable+" b"
				+" where  project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"'" 
				+" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? )"
				+" where project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"' and a.type = ?"
				+" and exists ( select 1 from "+parentIOTable+" c where"
				+"  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'"
				+" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?"
				+")";
				pstmt = conn.prepareStatement(sqlstr);
				//copy the parent's out values named "<set name>.<var>" into this set's in variables
				pstmt.setString(1, set.getName());
				// Type 4 selects the parent's rows and type 0 this set's input rows; the same
				// codes are bound again for the EXISTS clause.
				pstmt.setInt(2, 4);
				pstmt.setInt(3, 0);
				pstmt.setInt(4, 0);
				pstmt.setString(5, set.getName());
				pstmt.setInt(6, 4);
				pstmt.setInt(7, 0);
				pstmt.execute();
				pstmt.close();
				// Second pass: a parent row whose assign column, not its name, equals the set
				// name, a dot and the input name, with parent type 0 or 3, supplies the value.
				// Because this pass runs after the first, its value is the one kept where both
				// match.
				sqlstr = "update "+toSetIO+" a"
				+" set value = (select value from "+parentIOTable+" b"
				+" where  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'" 
				+" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? )"
				+" where project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"' and a.type = ?"
				+" and exists ( select 1 from "+parentIOTable+" c where"
				+"  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'"
				+" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?"
				+")";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 0);
				pstmt.setInt(3, 3);
				pstmt.setInt(4, 0);
				pstmt.setInt(5, 0);
				
				pstmt.setString(6, set.getName());
				pstmt.setInt(7, 0);
				pstmt.setInt(8, 3);
				pstmt.setInt(9, 0);
				pstmt.execute();
				pstmt.close();
			}
			
			// Reads back the rows just copied for this run and set; i counts them and becomes the
			// ready case count.
			sqlstr = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from " + toSet 
			+ " where runname = '" + set.getRunName() + "' and set_name='"+set.getTableName() 
			+ "' and project_id='" + projectId + "'";
			rset = stmt.executeQuery(sqlstr);
			int i = 0;
			while(rset!=null && rset.next()){
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				int type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				AbstractCase testcase = null;
				// case_type 2 makes a component leaf. Any other type makes a child TestSet whose
				// design table is allcase_set for type 0 and allset_set for type 1; other types
				// leave typeTest unset.
				if(type==2){
					testcase = new ComponentTreeNode(name);
				}else{
					testcase = new TestSet(set, name, clazz, role, data);
					((TestSet)testcase).setTableName(tablename);
					((TestSet)testcase).setRunName(runname);
					if(type==0){
						((TestSet)testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet)testcase).setTypeTest("allset_set");
					}
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				// The data name doubles as the script name; getComponentToRun later replaces the
				// script name with the one from the component table.
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			// Every copied row was reset to state 0, so the ready count equals the number of rows
			// read.
			set.setReadyCaseCount(i);
			set.setInitialized(true);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用于IO表中包涵的参数与set相关性只为一项时的处理
	 * @param conn
	 * @param set
	 * @param args
	 * @param projectId 
	 * @throws SQLException
	 */
	private void initTestSet1(Connection conn, TestSet set, Vector<Argument> args, Integer projectId)
		throws SQLException {
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			// Variant of initTestSet that does not reset states and copies IO rows one at a time.
			// A row is inserted only when an identical row for this run is not already in
			// allrun_set_io, and only cases still in state 0 are turned into children.
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet = "allrun_set";
			String toSetDep = "allrun_set_dep";
			String toSetIO = "allrun_set_io";
			String toSetErr = "allrun_set_err";
			String toSetLog = "allrun_set_log";
			String toSetImg = "allrun_set_img";
			// Holds the source IO rows read below, one map per row, keyed by column name.
			Vector<Map> vcSetDep = new Vector<Map>();
			StringBuffer sqlstr = new StringBuffer();
			//copy set
			stmt = conn.createStatement();
			sqlstr.append("insert into "+toSet
					+" select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSet
					+ " where set_name='" + set.getTableName()
					+ "' and project_Id='" + projectId + "'");
			// Unlike initTestSet, no update follows, so copied cases keep the state stored in the
			// design table and only those at 0 are picked up at the end.
			stmt.execute(sqlstr.toString());
			//复制dep表
			sql = "insert into "
					+ toSetDep
					+ " select project_id,case_name,depend,depend_state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSetDep
					+ " where set_name = '" + set.getTableName() + "'"
					+ " and project_Id='" + projectId + "'";
			// Dependency rows also keep their stored depend_state.
			stmt.execute(sql);
			
			vcSetDep.removeAllElements();
			if(sqlstr.length()>0){
				sqlstr.delete(0,sqlstr.length());
			}
			
			//查询from表io中的所有语句 
			sqlstr.append(" select project_id,type,name,assign,value,description,state,set_name,'"+
				(set.getRunName() + "'" + " from " + fromSetIO)+
				(" where set_name='" + set.getTableName())+
				("' and project_Id='" + projectId + "'"));
			// Source rows are collected into maps first because the lookups and inserts below
			// reuse this Statement, and running a new query on a Statement closes the result set
			// it returned before.
			rset = stmt.executeQuery(sqlstr.toString());
			while(rset.next()){
				Map map = new HashMap();
				map.put("project_id",rset.getString("project_id"));
				map.put("type",rset.getInt("type"));
				map.put("name",rset.getString("name"));
				map.put("assign",rset.getString("assign"));
				map.put("value",rset.getString("value"));
				map.put("description",rset.getString("description"));
				map.put("state",rset.getInt("state"));
				map.put("set_name",rset.getString("set_name"));
				map.put("runname",set.getRunName());
				vcSetDep.add(map);
			}
			// For each source row, an exact match on every column for this run means the row was
			// copied before. Repeated initialisation of the same set therefore leaves a single
			// copy instead of duplicates.
			if(vcSetDep.size()>0){ //如果有需要拷贝的信息
				for(Map entry : vcSetDep){
					if(sqlstr.length()>0){
						sqlstr.delete(0,sqlstr.length());
					}
					//查询是否存在同样的数据
					sqlstr.append(" select project_id,type,name,assign,value,description,state,set_name,'"+
							(set.getRunName() + "'" + " from " + toSetIO)+
							(" where set_name='" + entry.get("set_name"))+
							("' and project_Id='" + entry.get("project_id")+"' and runname = '"+set.getRunName() + "' and name='"+entry.get("name")+ "' and assign='"+entry.get("assign")+
									"' and value='"+entry.get("value")+"' and type="+entry.get("type")+" and state="+entry.get("state")));
					// Values are spliced in as quoted literals, so the lookup compares text; a row
					// whose value differs in any column is inserted as a new row.
					rset = stmt.executeQuery(sqlstr.toString());
					//如果没数据则拷贝
					if(!rset.next()){
						sqlstr.delete(0,sqlstr.length());
						sqlstr.append("insert into " + toSetIO + " value "+
								("('"+entry.get("project_id")+"'")+
								(","+entry.get("type"))+
								(",'"+entry.get("name")+"'")+
								(",'"+entry.get("assign")+"'")+
								(",'"+entry.get("value")+"'")+
								(",'"+entry.get("description")+"'")+
								(","+entry.get("state"))+
								(",'"+entry.get("set_name")+"'")+
								(",'"+entry.get("runname")+"')"));
						stmt.execute(sqlstr.toString());
					}
				}
			}
			set.removeAllCases();
			TestSet parent = set.getACParent();
			if(parent == null){//如果是第一个set
				if(args != null && args.size()>0){//if arg input,set value to the IO table
					if(sqlstr.length()>0){
						sqlstr.delete(0,sqlstr.length());
					}
					sqlstr.append("update "+ toSetIO)
					.append(" set value = ? where runname = '"+set.getRunName() + "'")
					.append(" and set_name='"+set.getTableName()+"'")
					.append(" and name = ? and type = ? and project_Id='"+projectId + "'");
					pstmt = conn.prepareStatement(sqlstr.toString());
					Iterator<Argument> iargs = args.iterator();
					while(iargs.hasNext()){
						Argument arg = iargs.next();
						pstmt.setString(1, (String)arg.getValue());
						pstmt.setString(2, arg.getName());
						pstmt.setInt(3, 0);
						pstmt.execute();
					}
					pstmt.close();
				}
			}else{ 
				String parentIOTable = parent.getTypeTest()+"_io";
				if(sqlstr.length()>0){
					sqlstr.delete(0,sqlstr.length());
				}
				sqlstr.append("update "+toSetIO+" a")//?代表当前set名
				.append(" set value = (select value from "+parentIOTable+" b")
				.append(" where  project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"'")
				.append(" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? )")
				.append(" where project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"' and a.type = ?") 
				.append(" and exists ( select 1 from "+parentIOTable+" c where")
				.append("  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'")
				.append(" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?")
				.append(")");
				pstmt = conn.prepareStatement(sqlstr.toString());
				//拷贝out值信息
				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 4);
				pstmt.setInt(3, 0);
				pstmt.setInt(4, 0);
				pstmt.setString(5, set.getName());
				pstmt.setInt(6, 4);
				pstmt.setInt(7, 0);
				pstmt.execute();
				pstmt.close();
				
				//拷贝out assign信息
				if(sqlstr.length()>0){
					sqlstr.delete(0,sqlstr.length());
				}
				sqlstr.append("update "+toSetIO+" a")
				.append(" set value = (select value from "+parentIOTable+" b")
				.append(" where  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'")
				.append(" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? )")
				.append(" where project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"' and a.type = ?")
				.append(" and exists ( select 1 from "+parentIOTable+" c where")
				.append("  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'")
				.append(" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?")
				.append(")");
				pstmt = conn.prepareStatement(sqlstr.toString());

				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 0);
				pstmt.setInt(3, 3);
				pstmt.setInt(4, 0);
				pstmt.setInt(5, 0);
				
				pstmt.setString(6, set.getName());
				pstmt.setInt(7, 0);
				pstmt.setInt(8, 3);
				pstmt.setInt(9, 0);
				pstmt.execute();
				pstmt.close();
			}
			if(sqlstr.length()>0){
				sqlstr.delete(0,sqlstr.length());
			}
			// Only rows still at case_state 0 are read back, so cases already finished in an
			// earlier copy are not added as children.
			sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from " + toSet) 
			.append(" where runname = '" + set.getRunName() + "' and set_name='"+set.getTableName()) 
			.append("' and case_state=0 and project_id='" + projectId + "'");
			rset = stmt.executeQuery(sqlstr.toString());
			int i = 0;
			while(rset!=null && rset.next()){
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				int type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				AbstractCase testcase = null;
				if(type==2){
					testcase = new ComponentTreeNode(name);
				}else{
					testcase = new TestSet(set, name, clazz, role, data);
					((TestSet)testcase).setTableName(tablename);
					((TestSet)testcase).setRunName(runname);
					if(type==0){
						((TestSet)testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet)testcase).setTypeTest("allset_set");
					}
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			set.setReadyCaseCount(i);
			set.setInitialized(true);
			sqlstr.delete(0, sqlstr.length());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends the case's name and a semicolon, the prefix that initTestSet2 puts in front of
	 * copied names; a null case leaves the buffer unchanged. A set named order gives order;.
	 */
	private void getRootString(AbstractCase set , StringBuffer sb){
		if(set == null){
			return;
		}
		sb.append(set.getName() + ";");
	}

	/**
	 * Synchronized shorthand for initTestSet2 with no arguments; it returns true or throws.
	 */
	public synchronized boolean initTestSet2(Connection conn, TestSet set, Integer projectId) throws Exception {
		initTestSet2(conn, set, null, projectId);
		return true;
	}

	// 根据表名再追加一次当前用例集的内容
	public void initTestSet2(Connection conn, TestSet set, Vector<Argument> args, Integer projectId) throws SQLException
	{
		// Copies a design set into the runtime tables with every case name, dependency, IO name
		// and assign prefixed by the set's name and a semicolon. Several sets copied into the
		// shared allrun tables under one run therefore stay distinct. States are copied as stored,
		// only state-0 rows carrying the prefix are rebuilt as children, and the method commits on
		// the caller's connection.
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		try
		{
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet = "allrun_set";
			String toSetDep = "allrun_set_dep";
			String toSetIO = "allrun_set_io";
			StringBuffer sqlstr = new StringBuffer();

			stmt = conn.createStatement();

			// 将集合表的相关数据复制到运行表
			// 计算所要转移的内容的决策表的根节点的名称,父决策表名称将作为前缀,与用例名组合构成运行表中的caseName字段
			StringBuffer rootStr = new StringBuffer();
			// For a set named order, rootStr is order;, so a copied case c1 becomes order;c1.
			getRootString(set, rootStr);

			// The prefix, run name and source set name are bound as parameters. The select list is
			// positional and must match allrun_set's column order, ending with Flag.
			sqlstr.append("insert into ").append(toSet)
					.append(" select project_Id,concat(?,case_name),case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,")
					.append("set_name,?,Flag from ")
					.append(fromSet).append(" where set_name=?")
					.append(" and project_Id='").append(projectId).append("'");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, set.getRunName());
			pstmt.setString(3, set.getTableName());
			pstmt.execute();
			pstmt.close();

			Vector<Map> vcSetDep = new Vector<Map>();

			// 将决策表依赖关系拷贝到运行表
			sql = "insert into " + toSetDep + " select project_id,concat(?,case_name),concat(?,depend),depend_state,set_name,? from " + fromSetDep
					+ " where set_name = ? and project_Id='" + projectId + "'";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();
			vcSetDep.removeAllElements();

			// 将决策表中参数拷贝到运行表
			sql = "insert into " + toSetIO
					+ " select project_id,type,concat(?,name),concat(?,assign),value,description,state,set_name,? from " + fromSetIO
					+ " where set_name=? and project_Id='" + projectId + "'";
			logger.debug("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();

			// Children are cleared before rebuilding, so repeated calls do not stack duplicate
			// nodes.
			set.removeAllCases();
			TestSet parent = set.getACParent();
			if (parent == null)
			{
				// 没有父决策表:从传递参数表中获取数据
				if ((args != null) && (args.size() > 0))
				{
					// 需将参数的持有者也构建成新的形式
					if (sqlstr.length() > 0)
						sqlstr.delete(0, sqlstr.length());
					// Only input rows of type 0 in this run and set are updated, matched by their
					// prefixed name.
					sqlstr.append("update ").append(toSetIO)
							.append(" set value = ? where runname = ? and set_name=?")
							.append(" and name = ? and type = ? and project_Id='")
							.append(projectId + "'");
					pstmt = conn.prepareStatement(sqlstr.toString());
					Iterator<Argument> iargs = args.iterator();
					while (iargs.hasNext())
					{
						Argument arg = (Argument) iargs.next();
						pstmt.setString(1, (String) arg.getValue());
						pstmt.setString(2, set.getRunName());
						pstmt.setString(3, set.getTableName());
						// The argument name gets the same prefix as the copied rows: argument user
						// for set order updates the row named order;user.
						pstmt.setString(4, rootStr.toString() + arg.getName());
						pstmt.setInt(5, 0);
						pstmt.execute();
					}
					pstmt.close();
				}
			} else
			{
				// 有父决策表:从父决策表中获取此决策表数据
				String parentIOTable = parent.getTypeTest() + "_io";
				if (sqlstr.length() > 0)
					sqlstr.delete(0, sqlstr.length());
				// The placeholders take the parent's table name for both the subquery and the
				// outer filter. The EXISTS clause repeats the match, so rows without a parent
				// counterpart keep their value rather than becoming NULL.
				sqlstr.append("update ").append(toSetIO)
						.append(" a set value = (select value from ")
						.append(parentIOTable)
						.append(" b where  project_Id = '")
						.append(projectId)
						.append("' and set_Name = ?")
						.append(" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) where project_Id = '")
						.append(projectId)
						.append("' and set_Name = ?")
						.append(" and a.type = ?")
						.append(" and exists ( select 1 from ")
						.append(parentIOTable)
						.append(" c where  project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");

				pstmt = conn.prepareStatement(sqlstr.toString());
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());
				pstmt.setInt(3, 4);// 父决策表传入参数
				pstmt.setInt(4, 0);// 本决策表对外接口(value为空的内容待填充)
				pstmt.setString(5, parent.getTableName());
				pstmt.setInt(6, 0);// 条件限定
				pstmt.setString(7, parent.getTableName());
				pstmt.setString(8, set.getName());
				pstmt.setInt(9, 4);
				pstmt.setInt(10, 0);
				pstmt.execute();
				pstmt.close();
				if (sqlstr.length() > 0)
					sqlstr.delete(0, sqlstr.length());
				// 对某些没有导入的参数，需从父决策表往本决策表直接对应的参数上做复制
				sqlstr.append("update ").append(toSetIO)
						.append(" a set value = (select value from ")
						.append(parentIOTable)
						.append(" b where  project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and a.type = ? and exists ( select 1 from ")
						.append(parentIOTable)
						.append(" c where  project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");
				// Same pattern, matched on the parent's assign column with parent types 0 or 3; as
				// the second update it wins where both match. The twelve bindings cover the parent
				// table, set name and types for the subquery, the outer filter, and the same again
				// for EXISTS.
				pstmt = conn.prepareStatement(sqlstr.toString());
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());// 对外接口参数持有者
				pstmt.setInt(3, 0);// 父决策表对外接口
				pstmt.setInt(4, 3);
				pstmt.setInt(5, 0);// 本决策表对外接口
				pstmt.setString(6, parent.getTableName());
				pstmt.setInt(7, 0);
				pstmt.setString(8, parent.getTableName());
				pstmt.setString(9, set.getName());
				pstmt.setInt(10, 0);
				pstmt.setInt(11, 3);
				pstmt.setInt(12, 0);
				pstmt.execute();
				pstmt.close();
			}
			// 准备决策表中的用例到测试用例或子决策表中
			int type = 2;
			if (sqlstr.length() > 0)
				sqlstr.delete(0, sqlstr.length());
			// Reads only the ready rows of this run and set whose name begins with the set name
			// and a semicolon, ordered by flag and then wl_action. That order becomes the order of
			// the children, which getCasesToRun2 walks.
			sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from ")
					.append(toSet)
					.append(" where runname = ?")
					.append(" and set_name=?")
					.append(" and case_state=0 and case_Name like ?")
					.append(" and project_id='").append(projectId)
					.append("' order by flag asc,wL_action asc");
			log.info("logstr:" + sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getRunName());
			pstmt.setString(2, set.getTableName());
			// The LIKE pattern is the prefix built by getRootString followed by a wildcard.
			pstmt.setString(3, set.getName() + ";%");
			rset = pstmt.executeQuery();
			String name;
			String clazz;
			String role;
			String data;
			String tablename;
			int wlAction;
			String wlCases,setName,runname;
			AbstractCase testcase = null;
			int i = 0;
			while ((rset != null) && (rset.next()))
			{
				i++;
				name = rset.getString(1);
				clazz = rset.getString(2);
				type = rset.getInt(3);
				role = rset.getString(4);
				data = rset.getString(5);
				tablename = rset.getString(6);
				wlAction = rset.getInt(7);
				wlCases = rset.getString(8);
				setName = rset.getString(9);
				runname = rset.getString(10);
				testcase = null;
				if (type == 2){
					testcase = new ComponentTreeNode(name);
				}else{
					testcase = new TestSet(set, name, clazz, role, data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					if(type == 0){
						((TestSet) testcase).setTypeTest("allcase_set");
					}else if(type == 1){
						((TestSet) testcase).setTypeTest("allset_set");
					}
				}

				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			// The ready count is the number of state-0 rows read, not the number of rows copied.
			set.setReadyCaseCount(i);
			set.setInitialized(true);

			sqlstr.delete(0, sqlstr.length());
			// This commit ends whatever transaction the caller opened on conn, so a later rollback
			// by the caller cannot undo the copy.
			conn.commit();
		} finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if (rset != null)
					rset.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

    /**
     * Builds the runtime copy as real tables in the runtimeDB schema rather than as rows of the
     * shared allrun tables. Each target is dropped if present, recreated with CREATE TABLE LIKE
     * from the source, filled and reset, and empty error, log and image tables are cloned from the
     * module tables. It relies on runtimeDB having been set by initRunTimeDB.
     */
    private void initTestSet_de(Connection conn, TestSet set, Vector<Argument> args, Integer projectId) throws SQLException
	{
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try 
		{
			String fromTableName = set.getTableName();
			String fromSet=fromTableName;
			String fromSetDep=fromTableName+"_dep";
			String fromSetIO=fromTableName+"_io";
			
			// getTableIndex returns 0, so set t is copied to runtimeDB.t_0, with t_0_dep and
			// t_0_io beside it.
			String toTableName=fromTableName+"_"+getTableIndex(fromTableName,projectId);
			String toSet = runtimeDB+"."+toTableName;
			String toSetDep=runtimeDB+"."+toTableName+"_dep";
			String toSetIO=runtimeDB+"."+toTableName+"_io";
			String toSetErr=runtimeDB+"."+toTableName+"_err";
			String toSetLog=runtimeDB+"."+toTableName+"_log";
			String toSetImg=runtimeDB+"."+toTableName+"_img";

			stmt = conn.createStatement();
			
			// Dropping first lets the same set be copied again in the same runtime schema without
			// a name clash.
			sqlstr="drop table if exists "+toSet;
			stmt.execute(sqlstr);
			sqlstr="create table "+toSet+" like "+ fromSet;
			stmt.execute(sqlstr);
			sqlstr="insert into "+toSet+" select * from "+ fromSet;
			stmt.execute(sqlstr);
			sqlstr="update "+toSet+" set case_state = 0";
			stmt.execute(sqlstr);
			
			sqlstr="drop table if exists "+toSetDep;
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetDep+" like "+ fromSetDep;
			stmt.execute(sqlstr);
			sqlstr="insert into "+toSetDep+" select * from "+ fromSetDep;
			stmt.execute(sqlstr);
			sqlstr="update "+toSetDep+" set depend_state = 0 ";
			stmt.execute(sqlstr);

			sqlstr="drop table if exists "+toSetIO;
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetIO+" like "+fromSetIO;
			stmt.execute(sqlstr);
			sqlstr="insert into "+toSetIO+" select * from "+ fromSetIO;
			stmt.execute(sqlstr);

			sqlstr="drop table if exists "+toSetErr;
			stmt.execute(sqlstr);
			sqlstr="drop table if exists "+toSetLog;
			stmt.execute(sqlstr);
			sqlstr="drop table if exists "+toSetImg;
			stmt.execute(sqlstr);
		
			// These three tables start empty; only their structure comes from the module tables.
			sqlstr="create table "+toSetErr+" like RUNSETERRMODULE";
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetLog+" like RUNSETLOGMODULE";
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetImg+" like RUNSETIMGMODULE";
			stmt.execute(sqlstr);
			
			// From here the set points at its runtime copy, so later queries that use getTableName
			// reach the copy, not the design table.
			set.setTableName(toSet);
			set.removeAllCases();
			
			TestSet parent = set.getACParent();
			if(parent == null )
			{
				if( (args!=null) && (args.size()>0))
				{
					Iterator<Argument> iargs = args.iterator();
					while(iargs.hasNext())
					{
						Argument a = (Argument)iargs.next();
						// Inputs are matched by name and type 0 only, since the copied table holds
						// this one set.
						sqlstr = "update "+toSetIO+" set value = ? where name = ? and type = ? ";
						pstmt = conn.prepareStatement(sqlstr);
						pstmt.setString(1, (String)a.getValue());
						pstmt.setString(2, a.getName());
						pstmt.setInt(3, 0);
						pstmt.execute();
						pstmt.close();
					}
				}
			}
			else
			{
				// The parent's IO table here is its current table name plus _io, which for a
				// parent prepared by this method is its runtime copy.
				String parentIOTable = parent.getTableName()+"_io";
				sqlstr = "update "+toSetIO+" a set value = (select value from " +
						 parentIOTable + " b where  b.name = CONCAT_WS('.',?,a.name) and b.type = " +
						 4 +
						 " and a.type = " +
						 0 +
						 " ) " +
						 "where a.type = " +
						 0 +
						 " and exists ( select 1 from " +
						 parentIOTable +
						 " c where  c.name = CONCAT_WS('.',?,a.name) and c.type = " +
						 4 + 
						 " and a.type = " +
						 0 +
						 ")";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setString(2, set.getName());
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "update "+toSetIO+" a set value = (select value from " +
				 		parentIOTable + " b where  b.assign = CONCAT_WS('.',?,a.name) and b.type in ( "+
				 		0 + "," +
				 		3 + ")" +
				 		" and a.type = " +
				 		0 + " ) " +
				 		"where a.type = " +
				 		0 +
				 		" and exists ( select 1 from " +
				 		parentIOTable +
				 		" c where  c.assign = CONCAT_WS('.',?,a.name) and c.type in ( " +
				 		0 + "," +
				 		3 + 
				 		") and a.type = " +
				 		0 + ")";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setString(2, set.getName());
				pstmt.execute();
				pstmt.close();
				// The parent's row for this set is pointed at the copy, so reading the parent's
				// cases later leads to the runtime table.
				sqlstr = "update "+parent.getTableName()+ " set table_name = ? where case_name = ?";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, toSet + " ");
				pstmt.setString(2, set.getName());
				pstmt.execute();
				pstmt.close();
			} 
			int type;
			// Every row of the copy is read back, since all states were reset to 0.
			sqlstr = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case from "+toSet;
			rset = stmt.executeQuery(sqlstr);
			String name;
			String clazz;
			String role;
			String data;
			String tn;
			int wlAction;
			String wlCases;
			AbstractCase testcase = null;
			int i=0;
			while ( rset != null && rset.next() )
			{
				i++;
				name = rset.getString(1);
				clazz = rset.getString(2);
				type = rset.getInt(3);
				role = rset.getString(4);
				data = rset.getString(5);
				tn = rset.getString(6);
				wlAction = rset.getInt(7);
				wlCases = rset.getString(8);
				testcase = null;
				if (type == 2)
					testcase = new ComponentTreeNode(name);
				else
				{
					testcase = new TestSet(set,name, clazz, role, data);
					((TestSet)testcase).setTableName(tn);
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				
				set.addCase(testcase);
			}
			set.setReadyCaseCount(i);
		}
		finally
		{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
			try{pstmt.close();}catch(Exception e){}
		}
	}

    //db执行前准备
	private void initComponent(Statement stmt, ComponentTreeNode comp, Integer projectId) throws Exception
	{
		// Fills a component's data items before it runs, in this order: its own type-4 rows, then
		// its exchange data, then values routed through assign chains from each ancestor set,
		// nearest first, and finally the data pool. All queries use the caller's connection,
		// reached through stmt.
		log.info("*************************comp.getName:"+comp.getName()+"\n*****************");
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try{
			// Maps an argument name to the data name it feeds, with dots turned into semicolons;
			// lookups walk this map from entry to entry to find the last name in a chain.
			Map<String,String> mp_argname = new HashMap<String,String>();
			TestSet parent = comp.getACParent();
			String runName = ((ComponentTreeNode)comp).getRunEnv();
			String ioTable = "allrun_set_io";
			
			// For component c1, a type-4 row named c1.user in this run sets item user;
			// SUBSTRING_INDEX with -1 keeps the text after the last dot. There is no set_name
			// filter, so matching rows of any set in the run apply.
			String sqlstr = "select SUBSTRING_INDEX(name,'.',-1),value from "+ioTable+" where "+"project_id="+projectId+" "+"and runname=? "+"and name like ? " +"and type="+4+" ";
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, comp.getName()+".%");
			rset = pstmt.executeQuery();
			String name;
			String value;
			while(rset.next())
			{
				name = rset.getString(1);
				value = rset.getString(2);
				((ComponentTreeNode)comp).setDataItem(name, value);
			}
			rset.close();

			// The rset passed in is only a local inside the callee; reassigning it there leaves
			// this method's variable unchanged.
			getOutAndExchangeDatas(comp, projectId, runName, ioTable, mp_argname, stmt, rset);

			// Walks from the component's parent up to the root, one set per pass.
			while (parent != null)
			{
				String setname = parent.getName();
				// Type 0 or 3 rows whose assign starts with the ancestor's name and a dot are
				// folded into mp_argname as name to assign.
				sqlstr = "select name, assign,value,type from "+ioTable+" where "+"project_id="+projectId+" "+"and runname=? "+"and assign like ? "+"and type in ("+0+","+3+") ";
				log.info("sql:"+sqlstr);
				pstmt.close();
				pstmt = stmt.getConnection().prepareStatement(sqlstr);
				pstmt.setString(1, runName);
				pstmt.setString(2, setname+".%");
				rset = pstmt.executeQuery();
				while(rset.next())
				{
					String argname = rset.getString(1);
					
					String dataname = rset.getString(2);
					String rootdataname = null;
					dataname= dataname.replace(".", ";");//mp_argname的keys是添加了";"的,此处dataname要保持一致
					
					// After the new entry is stored, the chain is followed from its data name. If
					// mp_argname already maps p;x to q;y and this row has assign p.x, dataname p;x
					// leads to root q;y and the component item q;y gets the row's value; with no
					// earlier entry for p;x, nothing is set.
					mp_argname.put(argname, dataname);

					// 沿映射链查找根数据名
					while (mp_argname.get(dataname) != null)
					{
						rootdataname = mp_argname.get(dataname);
						dataname = rootdataname;
					}

					// The value is applied only when the chain walk moved at least one step.
					value = rset.getString(3);
					if (rootdataname != null)
					{
						((ComponentTreeNode)comp).setDataItem(rootdataname, value);
					}
				}

				// Type-4 rows named after the ancestor are split into the part before the first
				// dot and the part after the last: p.x gives argname p and dataname p;x, and the
				// chain is walked from p;x as above.
				sqlstr = "select SUBSTRING_INDEX(name,'.',1), SUBSTRING_INDEX(name,'.',-1),value from "+ioTable+" where "+"project_id="+projectId+" "+"and runname=? "+"and name like ? " +"and type in ("+4+") ";
				log.info("sql:"+sqlstr);
				pstmt.close();
				pstmt = stmt.getConnection().prepareStatement(sqlstr);
				pstmt.setString(1, runName);
				pstmt.setString(2, setname+".%");
				rset = pstmt.executeQuery();
				while(rset.next())
				{
					String argname = rset.getString(1);
					String dataname = argname.concat(";").concat(rset.getString(2));
					String rootdataname = null;
					mp_argname.put(argname, dataname);
					
					while (mp_argname.get(dataname) != null)
					{
						rootdataname = mp_argname.get(dataname);
						dataname = rootdataname;
					}
					value = rset.getString(3);
					if (rootdataname != null)
					{
						((ComponentTreeNode)comp).setDataItem(rootdataname, value);
					}
				}
				
				// The ancestor's own exchange and return data are loaded after its rows have been
				// folded into the map.
				getOutAndExchangeDatas(parent, projectId, runName, ioTable, mp_argname, stmt, rset);
				
				parent = parent.getACParent();
			}
			// The data pool is consulted last, after every ancestor has been processed.
			getDataFromDatapool(stmt,comp,mp_argname, projectId);
		}
		finally
		{
			try{rset.close();}catch(Exception e){}
			try{pstmt.close();}catch(Exception e){}
		}
	}

	/**
	 * Looks up the data pool bindings of the case that contains the component: first the case's
	 * allcase pk_id, then its tc_dp_req_relation rows, then the component's type-0 IO rows that
	 * say which parameter feeds which data item. These are handed to getDataFromPool. The method
	 * returns early when the case has no relation rows or the component has no mapped parameters.
	 */
	public void getDataFromDatapool(Statement stmt, ComponentTreeNode comp,
			Map<String, String> mp_argname, Integer projectId) throws Exception{
		ResultSet rset = null;
		TestSet tcase = comp.getACParent();
		String runName = comp.getRunEnv();
		String ioTable = "allrun" + "_set_io";
		Map<String, String> fieldMap = new HashMap<String, String>();
		List<String[]> dataList = new ArrayList<String[]>();
		// Stays 0 when the case's table has no allcase row, in which case the relation query runs
		// with fk_id 0.
		int fk_case_id = 0;
		int datapool_id = 0;
		int row_flag = 0;
		Connection conn = stmt.getConnection();
		PreparedStatement pstmt = null;
		String sqlstr = "select pk_id from allcase where project_id ="
				+ projectId +" and table_name = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, tcase.getTableName());
		rset = pstmt.executeQuery();
		if(rset.next()){
			fk_case_id = rset.getInt(1);
		}
		rset.close();
		pstmt.close();
		//获取调用总例,数据的名称.数据池id
		sqlstr = "SELECT para_name,cols_name,fk_dp_id,check_mode FROM tc_dp_req_relation where" +
				" fk_id =" + fk_case_id +" and type=0 and project_id = "+projectId +" order by fk_dp_id";
		// Each relation row becomes {para_name, cols_name, fk_dp_id, check_mode}, ordered by pool
		// id so that rows of one pool sit together for getDataFromPool.
		rset = stmt.executeQuery(sqlstr);
		while(rset.next()){
			dataList.add(new String[] { rset.getString(1), rset.getString(2),
					rset.getString(3), rset.getString(4) });
		}
		rset.close();
		// Returns when no relation rows were found.
		if(dataList.size()>0 == false)
			return;
		//获取调用总例的数据ID--value
		sqlstr = "select name,assign,value,type from " + ioTable + " where "
				+"project_id=" +projectId + " " + "and runname=? "
				+ "and assign like ? " + "and type=" + 0;
		System.out.println("数据池—sql:"+ sqlstr);
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, runName);
		pstmt.setString(2, comp.getName() + ".%");
		rset = pstmt.executeQuery();
		while (rset.next()) {
			// Dots become semicolons so that the last segment can be cut at the last semicolon.
			String key = rset.getString(1).replace(".", ";");
			String value = rset.getString(2).replace(".", ";");
			// lastIndexOf returns -1 when there is no semicolon, so the +1 keeps the whole string.
			// A row named login.user with assign c1.account maps user to account.
			fieldMap.put(key.substring(key.lastIndexOf(";") + 1),
					value.substring(value.lastIndexOf(";") + 1));
		}
		rset.close();
		pstmt.close();
		//在数据池中筛选出被调用总例,数据对应的数据池记录
		if (fieldMap.size() > 0)
			getDataFromPool(stmt, comp, projectId,dataList, fieldMap, mp_argname);
	}
	
	/**
	 * Picks one data pool value per relation row and writes it into the component. Rows of the
	 * same pool share a data row: the first pick in a pool records its row_flag, and later columns
	 * of that pool are read only from that row. Each picked cell has its state raised by one.
	 */
	private void getDataFromPool(Statement stmt, ComponentTreeNode comp, 
			Integer projectId, List dataList, Map<String, String> fieldMap, 
			Map<String, String> mp_argname) throws Exception{
		StringBuffer sb = new StringBuffer();
		Connection conn = stmt.getConnection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int datapool_id = 0;
		int row_flag = 0;
		// row_flag returns to 0 whenever the pool id changes, so a new pool starts with a free
		// choice of row.
		for(int i=0; i<dataList.size(); i++){
			String[] value = (String[])dataList.get(i);
			// For rows (p1, colA, 7, 1) and (p2, colB, 7, 1), the first picks any unused colA cell
			// of pool 7, say on row 3, and the second is limited to row 3 for colB.
			if (datapool_id==0 || datapool_id != Integer.parseInt(value[2])){
				datapool_id = Integer.parseInt(value[2]);
				row_flag = 0;
			}
			int pk_id=0;
			// check_mode 1 accepts only cells with state 0, that is, cells never taken.
			switch(Integer.parseInt(value[3])){
			case 1:
				sb.append("select datas,row_flag,pk_id from tc_dp_datas "
								+"where fk_dp_id=")
						.append(datapool_id)
						.append(" and headername=?")
						.append(" and projectid=")
						.append(projectId)
						.append(" and state=0");
				if(row_flag!=0)
					sb.append(" and row_flag=")
						.append(row_flag);
				sb.append(" limit 1");
				break;
			// check_mode 2 accepts any cell but orders by state, so the least used cell comes
			// first and used cells may be taken again.
			case 2:
				sb.append("select datas,row_flag,pk_id from tc_dp_datas "
								+"where fk_dp_id=")
						.append(datapool_id)
						.append(" and headername=?")
						.append(" and projectid=")
						.append(projectId);
				if(row_flag!=0)
					sb.append(" and row_flag=")
						.append(row_flag);
				sb.append(" order by state limit 1");
				break;
			}
			if (pstmt != null)
				pstmt.close();
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, value[1]);
			rset = pstmt.executeQuery();
			// A relation whose parameter the component does not map is skipped, after its query
			// has already run.
			String dataname = fieldMap.get(value[0]);
			if(dataname==null){
				sb.delete(0, sb.length());
				continue;
			}
			// No matching cell means the column is used up. The pool's name is looked up only to
			// make the exception message clearer, and the exception stops the remaining relations.
			if(rset.next()==false){
				sb.delete(0, sb.length());
				sb.append("select name from tc_dataport where pk_id=")
					.append(datapool_id)
					.append(" and project_Id=")
					.append(projectId);
				rset = stmt.executeQuery(sb.toString());
				if(rset.next())
					throw new Exception("数据池:\""+rset.getString(1)+"\""
										+"  数据列：\""+value[0]+"\""
										+" 已全部被使用");
				throw new Exception("数据池中 数据列：\""+value[0]+"\" 已全部被使用");
			}
			//获取到相应的值，循环赋值到comp
			comp.setDataItem(dataname, rset.getString(1));
			// The row of this pick becomes the row for the remaining columns of the same pool.
			row_flag = rset.getInt(2);
			pk_id = rset.getInt(3);
			sb.delete(0, sb.length());
			//更新数据池中数据使用状态为已使用
			sb.append("update tc_dp_datas set state = state+1 where pk_id =")
					.append(pk_id).append(" and projectid=").append(
							projectId);
			// state counts how often the cell was taken, so check_mode 1 will not return it again.
			stmt.execute(sb.toString());
			sb.delete(0, sb.length());
		}
		if (pstmt != null)
			pstmt.close();
	}
	

	/**
	 * Loads a set's or component's exchange, input and return data from the run's allrun_set_io
	 * rows. Any exception is printed and swallowed, so the caller goes on with whatever was
	 * loaded.
	 */
	private void getOutAndExchangeDatas(AbstractCase set, Integer projectId,
			String runName, String ioTable, 
			Map<String, String> mp_argname, Statement stmt, ResultSet rset){
		try {
			//获取set数据
			String sqlstr = "select name,assign,value,type from " + ioTable + " where "
					+ "project_id="+projectId+" " + "and runname=? "
					+ "and assign like ? " + "and (type ="+3+" or type="+0+")";
			log.info("sql:" + sqlstr);
			// First query: rows of type 3 or 0 whose assign starts with this node's name and a
			// dot.
			PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, set.getName() + ".%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String argname = rset.getString(1);
				String dataname = rset.getString(2);
				// A type-3 row passes its assign as key and its name as value, both with dots
				// turned into semicolons, and the key is marked as waited for; both switch
				// branches do the same.
				if(rset.getInt("type")==3){
					String value = argname.replace(".", ";");
					String key = dataname.replace(".", ";");
					switch (set.getType()) {
					case 2:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;
					default:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
					}
				}else{
						// A type-0 row records name to assign as an input mapping for every node
						// type.
						dataname = dataname.replace(".", ";");
						set.setInputOutMap(argname, dataname);
						// Only a component (type 2) also keeps the assign's last segment as a data
						// name, records it in mp_argname under the row's name and takes the row's
						// value as that item.
						switch (set.getType()) {
						case 2:
							dataname = dataname.substring(dataname
									.lastIndexOf(";") + 1, dataname.length());
							mp_argname.put(argname, dataname);// 获取参数在数据池中所对应的名字;
							String value = rset.getString(3);
							set.setDataItem(dataname, value);
							break;
						}
				}
			}
			//获取需要等待并要切换状态的case
			sqlstr = "select name,assign,type from " + ioTable + " where "
					+ "project_id="+projectId+" " + "and runname=? "
					+ "and ((name like ? and type = "+3+") or (assign like ?"
					+ " and type = "+1+"))";
			log.info("sql:" + sqlstr);
			pstmt.close();
			// Second query: rows named after this node with type 3, or assigned from it with type
			// 1.
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, set.getName() + ".%");
			pstmt.setString(3, set.getName() + ".%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String name = rset.getString(1).replace(".", ";");
				// A type-3 row's name is flagged as return data only when the node already knows
				// that name.
				if(rset.getInt("type")==3){
					if(set.isReturnDataExist(name)){
						switch (set.getType()) {
						case 2:
							set.setReturnData(name);
							break;
						default:
							set.setReturnData(name);
						}
					}
				}else{
					// A type-1 row's assign is flagged as return data when known, and the
					// name-to-assign mapping is recorded either way.
					String assign = rset.getString(2).replace(".", ";");
					if(set.isReturnDataExist(assign)){
						set.setReturnData(assign);
					}
					set.setInputOutMap(name, assign);
				}
			}
			pstmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens a session connection for initComponent and closes it afterwards. Exceptions are
	 * printed and not rethrown, so the caller gets no signal and the component may hold only part
	 * of its data.
	 */
	public void initComponent(
			ComponentTreeNode comp, Integer projectId) {
		Statement stmt = null;
		Connection conn = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			initComponent(stmt , comp, projectId);
		}catch (Exception sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				conn.close();
			} catch (Exception ex) {
			}
		}
	}

	public void exposeCaseData(AbstractCase tcase, Integer projectId) {
		if(tcase.getACParent() == null)
			return;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			if(tcase.getParent()!=null){//tcase is a case
				tcase.getACParent().getTableName();
				String ioTable = tcase.getACParent().getTableName()+"_io";
				String sqlstr = "select assign from "+ioTable
						+" where type = "+1+ " and assign like ?";
				PreparedStatement pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, tcase.getName() + ".%");
				rs = pstmt.executeQuery();
				String as ;
				String[] assigns;
				while(rs.next()){
					as = rs.getString(1);
					assigns = as.split("\\.");
					sqlstr = "update "+ioTable+" set value = '"+tcase.getDataItem(assigns[1])
					+ "' where type = "+1+" and assign ='"+as+"'";
					stmt.equals(sqlstr);
				}
				sqlstr = "select name from "+ioTable
				+" where type = "+3+ " and name like ?";
				pstmt.close();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, tcase.getName() + ".%");
				rs = pstmt.executeQuery();
				while(rs.next()){
					as = rs.getString(1);
					assigns = as.split("\\.");
					sqlstr = "update "+ioTable+" set value = '"+tcase.getDataItem(assigns[1])
					+ "' where type = "+3+" and name ='"+as+"'";
					stmt.equals(sqlstr);
				}
				pstmt.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				rs.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Records a finished case in the parent's design tables named by its typeTest, not in the
	 * allrun tables. The case state and the dependency state are updated by name alone. On success
	 * or failure, outputs move to the parent's IO table, and for a case, checkpoints are evaluated
	 * and a case log row is written. Cases without a parent are ignored, and errors are printed,
	 * not thrown.
	 */
	public void setCaseState(AbstractCase tcase, int state, Integer projectId) {
		if(tcase.getACParent() == null)
			return;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		String sqlstr ;
		try {
			conn = session.connection();
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_UPDATABLE);
			// tableName is the parent's design table, for example allset_set, with its _dep and
			// _io tables beside it.
			String tableName = tcase.getACParent().getTypeTest();
			sqlstr = "update "+tableName+" set case_state="
							   +state+" where case_name=?";
			executeUpdate(conn, sqlstr, tcase.getName());
			sqlstr = "update "+tableName+"_dep"+" set depend_state="
								+state+" where depend=?";
			executeUpdate(conn, sqlstr, tcase.getName());
			// Only the final states go further: 2 for success and 3 for failure. Other states just
			// update the two state columns.
			if(state==3 || state==2){
				String argTable = tableName+"_io";
				if(tcase instanceof ComponentTreeNode){
					// for test case
					ComponentTreeNode ctn = (ComponentTreeNode)tcase;
					// A successful component publishes each data item: item user of component c1
					// is written to rows whose assign is c1.user with type 1, or whose name is
					// c1.user with type 3.
					if(state==2){
						Map<String, Object> data = tcase.getAllDataItems();
						Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
						while(di.hasNext()){
							Map.Entry<String, Object> item = di.next();
							sqlstr = "update "+argTable+" set value = ?"
								+" where (assign = ? and type="+1
								+" ) OR (name = ? and type = "
								+3+")";
							executeUpdate(conn, sqlstr, String.valueOf(item.getValue()),
									tcase.getName()+"."+item.getKey(),
									tcase.getName()+"."+item.getKey());
						}
					}
					ctn.clearResult();
				}else if(tcase instanceof TestSet ){
					TestSet tc = (TestSet)tcase;
					String cargTable = tc.getTypeTest()+"_io";
					// A finished child set copies each type-1 value from its own IO table into the
					// parent's rows that point at it: a parent row whose assign or name equals the
					// child's name, a dot and the child row's name receives that value.
					sqlstr = "update "+argTable+" a set value="
							+ "(select value from "+cargTable +
								   " b where b.type="+1+" and ((a.assign = CONCAT_WS('.',?, b.name ) and a.type="+1+")" +
								   " OR (a.name =  CONCAT_WS('.',?,b.name ) and a.type="+3+"))) " +
								   "where exists (select 1 from "+cargTable+" c where c.type="+1+" and ((a.assign = CONCAT_WS('.',?,c.name ) and a.type="+1+")" +
								   " OR (a.name =  CONCAT_WS('.',?,c.name) and a.type="+3+")))";
					executeUpdate(conn, sqlstr, tcase.getName(), tcase.getName(),
							tcase.getName(), tcase.getName());
					// Checkpoints are evaluated only for a case (type 0) that succeeded; a failed
					// case logs zero checks.
					if(tc.getType()==0){
						int totalCheck = 0;
						int checkFailed = 0;
						boolean result = false;
						if(state == 2){
							CheckPointProcessor cpp = new CheckPointProcessor();
							// Each type-2 row of the child's IO table is a checkpoint whose
							// expression sits in assign. An evaluation error is printed and
							// skipped, so that checkpoint is counted but not counted as failed.
							sqlstr = "select name,assign,value from "+cargTable
															+" where type = "+2;
							rset = stmt.executeQuery(sqlstr);
							Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
							while (rset.next()) {
								try {
									totalCheck++;
									result = cpp.evalCheckPoint(tc, rset.getString("assign"));
									if(!result)
										checkFailed++;
									checkResult.put(rset.getString(1), result);
								} catch (SQLException sqle) {
									sqle.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Results are stored as the text true or false in the type-3 rows of
							// the case's IO table that carry the checkpoint's name.
							if(checkResult.isEmpty() == false){
								Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, Boolean> entry = iter.next();
									sqlstr = "update "+cargTable+" set value = ?"
										+" where type="+3+" and name = ?";
									executeUpdate(conn, sqlstr, String.valueOf(entry.getValue()),
											entry.getKey());
								}
							}
						}
						tc.setTotalCheck(totalCheck);
						tc.setCheckFailedCount(checkFailed);
						// One failed checkpoint is enough to turn the case into state 4, both in
						// memory and in the table.
						if (checkFailed > 0) {
							tc.setState(4);
							sqlstr = "update "+tableName+" set case_state="
										   +4+" where case_name=?";
							executeUpdate(conn, sqlstr, tcase.getName());
						}
						addCaseLog(conn, tc,projectId);
					}else if(tc.getType()==1){
						// For a finished set of sets, each child still at state 0 gets its ready
						// count from its table's row count and its check total from its IO table's
						// row count.
						Enumeration menum = tc.children();
						TestSet ctc;
						while(menum.hasMoreElements()){
							ctc = (TestSet)menum.nextElement();
							if(ctc.getState() != 0)
								continue;
							String ctcTable = ctc.getTableName();
							String ctcArgTable = ctc.getTableName()+"_io";
							sqlstr = "select count(*) from " + ctcTable;
							rset = stmt.executeQuery(sqlstr);
							if(rset!=null && rset.next()){
								ctc.setReadyCaseCount(rset.getInt(1));
							}
							try {
								rset.close();
							}catch(Exception ex){}
							sqlstr = "select count(*) from "+ctcArgTable;
							rset = stmt.executeQuery(sqlstr);
							if(rset!=null && rset.next()){
								ctc.setTotalCheck(rset.getInt(1));
							}
							try {
								rset.close();
							}catch(Exception ex){}
							addCaseLog(conn, tc,projectId);
						}
					}
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				conn.close();
			} catch (Exception ex) {
			}
			try {
				rset.close();
			} catch (Exception ex) {
			}
		}
	}
	/**
	 * Binds each string to the next placeholder in order and returns the number of rows changed;
	 * the statement is closed even when the update throws.
	 */
	private int executeUpdate(Connection conn, String sql, String... params)
			throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				pstmt.setString(i + 1, params[i]);
			return pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}
	
	/**
	 * Takes projectId before runName, while the Connection overload takes runName before
	 * projectId; the session connection is closed on return.
	 */
	public RoleUser getUserEnterCase(String roleName, String userName,
			Integer projectId, String runName)
	{
		Connection conn = null;
		RoleUser testcase = null;
		try
		{
			conn = session.connection();
			// The result is null when no free user matches or on any error.
			testcase  = getUserEnterCase(roleName, userName, runName, projectId, conn);
			return testcase;
		}
		finally
		{
			try{if(conn!=null) conn.close();}catch(Exception e){e.printStackTrace();}
		}
	}

	public RoleUser getUserEnterCase(String roleName, String userName,
			String runName, Integer projectId, Connection conn)  {
		// 在运行环境表中取出相应的信息.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;
		// A leading lv_ or en_ is dropped from both names, so en_admin is treated as admin.
		if (roleName != null
				&& (roleName.startsWith("lv_") || roleName.startsWith("en_")))
			roleName = roleName.substring(3);
		if (userName != null
				&& (userName.startsWith("lv_") || userName
						.startsWith("en_")))
			userName = userName.substring(3);
		try {
			String userTable = "allrun_roleuser";
			String userCond = "";
			String roleCond = "";
			// An empty or null user name leaves out the user filter, and a null role leaves out
			// the role filter, so any free user of a matching role, or of any role, may be chosen.
			if (userName != null && !userName.equals(""))
				userCond = " and username = ?";
			if (roleName != null)
				roleCond = " and rolename = ?";

			// Joins the role definitions with the run's user copies. Only rows still in state 0
			// with argtype 2 qualify, and the first row returned is used.
			String sqlstr = new StringBuilder(
					"SELECT B.username ,A.loginname ,A.logintable FROM role A, ")
					.append(userTable)
					.append(" B ")
					.append("WHERE A.name = B.rolename ")
					.append("AND A.project_id = B.project_id ")
					.append("AND B.state = 0 AND B.argtype=? ")
					.append("AND A.project_id =?").append(roleCond).append(userCond)
					.append(" AND B.set_Name = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			// Placeholders shift with the optional filters: with both filters the role is third,
			// the user fourth and the run fifth; with only the role, the run moves to fourth.
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);
			int i = 3;
			if (roleName != null)
				pstmt.setString(i++, roleName);
			if (userName != null && !userName.equals(""))
				pstmt.setString(i++, userName);
			pstmt.setString(i, runName);
			logger.info(new StringBuilder("sql:").append(sqlstr).toString());
			rset = pstmt.executeQuery();
			// The node is named en_ plus the user name and carries the role's login class and
			// login table; as a root it has no parent.
			if (rset != null && rset.next()) {
				// 根据读出来的内容, 产生的统测用例的名字/干什么的类/到哪儿去找这些统测用例.
				String name = "en_" + rset.getString(1);
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				userName = rset.getString(1);
				testcase = new RoleUser(name, clazz, data);
				// 用户是整个测试用例树的根...
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(data);
				testcase.setUser(userName);
			}
			// Returning here skips the close calls below, but the finally block still closes the
			// statement and result set.
			if (testcase == null)
				return null;
			rset.close();
			pstmt.close();

			// 取出跟该用户关联量名值表.
			sqlstr = new StringBuilder(
					"select argname, argvalue from ").append(userTable)
					.append(" where userName = ? and argtype = ? and project_id=? and set_Name = ?")
					.toString();
			logger.info(new StringBuilder("sql:").append(sqlstr).toString());
			// Loads the user's argtype-0 rows of this run as arguments, which initTestSet2 then
			// writes into the login set's input parameters.
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 0);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);
			rset = pstmt.executeQuery();
			Vector<Argument> args = new Vector<Argument>();
			while (rset.next()) {
				args.add(new Argument(0,
						rset.getString(1), rset.getString(2)));
			}
			rset.close();
			pstmt.close();

			// Copies the login table's cases into the runtime tables under this run, with the
			// user's arguments as inputs.
			initTestSet2(conn, testcase, args, projectId);

			// 将运行环境表中相应的信息, 状态设为用户已登录.
			sqlstr = new StringBuilder("update ").append(userTable)
					.append(" set State = 1").append(
							" where State=0 and roleName = ? "
									+ "and userName = ? and  project_id=? and set_Name = ?")
					.toString();
			logger.info(new StringBuilder("sql:").append(sqlstr).toString());
			// Marking the chosen user as state 1 keeps the next call from picking the same user
			// while it is in use.
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, roleName);
			pstmt.setString(2, userName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);
			pstmt.executeUpdate();
			pstmt.close();
			return testcase;
		}
		catch(SQLException se){
			se.printStackTrace();
			logger.error("获取用户", se);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取用户", e);
		} 
		finally {
			try {
				pstmt.close();
				rset.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Opens a session connection, updates the run's state and closes the connection.
	 */
	public void setRunEnvState(String runName, int state, Integer projectId)
	{
		Connection conn = null;
		try
		{
			conn = session.connection();
			setRunEnvState(conn, runName, state, projectId);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * Writes the run's final state, maxReqLevel and finish time. For states 3 and 4 the
	 * requirement log is rebuilt first and its highest level stored; other states store -1.
	 * Exceptions are printed and swallowed.
	 */
	protected void setRunEnvState(Connection conn, String runName,
			int state, Integer projectId)
	{
		PreparedStatement stmt = null;
		try
		{
			int maxReqLevel = - 1;
			// genReqLogData reads the runtimeDB field, so it needs the initRunTimeDB call of this
			// same instance.
			if (state == 4 || state == 3)
			{
				//根据结果库的用例，请求的先后顺序规范层关系
				tableIndex.clear();
				maxReqLevel = genReqLogData(conn, sourceDB, runtimeDB, projectId);
			}
			String finishTime = simpleDateFormat.format(new java.sql.Date(
					System.currentTimeMillis()));
			String sqlstr = "update allrun set state = ?,maxReqLevel = ?,finish = ?"
					+ " where project_Id = ? and runName=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, state);
			stmt.setInt(2, maxReqLevel);
			stmt.setString(3, finishTime);
			// The project id is bound as text here, unlike the integer bindings in other methods.
			stmt.setString(4, String.valueOf(projectId));
			stmt.setString(5, runName);
			stmt.execute();
		}
		catch (Exception se)
		{
			se.printStackTrace();
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * Picks ready cases of a set from allrun_set whose dependencies have all succeeded, marks them
	 * as taken and prepares components. Each chosen node is set to state 5 in memory and 1 in the
	 * table, and components get their data through initComponent. The method returns null on a
	 * SQLException; other exceptions are rolled back and rethrown.
	 */
	public Vector<AbstractCase> getCasesToRun(TestSet set, int[] caseTypes,
			Integer projectId) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		try
		{
			conn = session.connection();
			String tableName = "allrun_set";
			//提取出结果总库中该run_name下等待运行的用例
			String caseTypeCond = "";
			// caseTypes {0, 1} give the clause and case_type in(0,1); a null or empty array leaves
			// types unrestricted.
			if(caseTypes != null && caseTypes.length > 0)
			{
				caseTypeCond = " and case_type in(";
				for(int i=0;i<caseTypes.length;i++)
				{
					caseTypeCond += caseTypes[i];
					if(i < caseTypes.length -1)
						caseTypeCond += ",";
				}
				caseTypeCond += ") ";
			}
			// The NOT EXISTS excludes any case that has a dependency row not yet at state 2.
			sqlstr = new StringBuilder("select a.case_name, a.table_name from ")
				.append(tableName)
				.append("  a")
				.append(" where case_state=?").append(caseTypeCond)
				.append(" and project_id='").append(projectId).append("' ")
				.append("and set_name=? ")
				.append("and NOT EXISTS ")
				.append("(select 1 from ").append(tableName).append("_dep b where ")
				.append( "b.depend_state != ? and b.case_Name = a.case_Name ")
				.append("and project_id='").append(projectId).append("' ")
				.append("and runname=? ")
				.append("and set_name=?")
				.append(")")
				.toString();
			stmt = conn.prepareStatement(sqlstr);
			// Bindings: case state 0, the set's run name as the outer set_name, dependency state
			// 2, the run name as runname, and the set's setName as the dependency set_name.
			stmt.setInt(1, 0);
			stmt.setString(2, set.getRunName());
			stmt.setInt(3, 2);
			stmt.setString(4, set.getRunName());
			stmt.setString(5, set.getSetName());
			rset = stmt.executeQuery();
			while (rset.next())
			{
				String name = rset.getString(1);
				AbstractCase ac = set.getCase(name);
				// State 5 marks the node as handed out. A TestSet child also takes the run name,
				// the table_name column as its set name, and type 0.
				ac.setState(5);
				if(ac instanceof TestSet)
				{
					TestSet ts = (TestSet)ac;
					ts.setRunName(set.getRunName());
					ts.setSetName(rset.getString(2));
					ts.setType(0);
				}
				vctn.add(ac);
			}
			stmt.close();
			// One placeholder per chosen case: three cases give ?,?,? and the run name follows at
			// index five.
			if (vctn.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vctn.size(); i++)
				{
					sb.append('?');
					if (i < vctn.size() - 1)
					{
						sb.append(',');
					}
				}
				//将状态从等待运行改成已进入运行环境
				sqlstr = new StringBuilder("update ").append(tableName)
						.append(" set case_state = ?")
						.append(" where case_name in (").append(sb.toString())
						.append(") and project_id=").append(projectId)
						.append(" and ").append("set_name=?")
						.toString();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, 1);
				for (int i = 0; i < vctn.size(); i++)
				{
					stmt.setString(i + 2, ((AbstractCase) vctn.get(i))
							.getName());
				}
				stmt.setString(vctn.size() + 2, set.getRunName());
				stmt.execute();
				//根据具体节点提取各个组件信息
				for (AbstractCase ac:vctn){
					// Components get their data on the same connection, reached through the update
					// statement.
					if (ac instanceof ComponentTreeNode)
					{
						ac.setRunEnv(set.getRunName());
						initComponent(stmt, (ComponentTreeNode) ac, projectId);
					}
				
				}			
			}
		}
		catch(SQLException se){
			// A SQLException is printed and turns into a null result.
			se.printStackTrace();
			return null;
		}catch (Exception e)
		{
			// Other exceptions, such as those from initComponent or the data pool, roll back and
			// propagate.
			conn.rollback();
			throw e;
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				rset.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return vctn;
	}
	
	/**
	 * 基于allrun_set_dep依赖表，排出往DISPATCHER提供的待运行用例：
	 * 有依赖的用例排在其所依赖的用例之后，没有依赖关系的用例放在最后。
	 * 本方法不做conn.commit，单独调用时上层要负责提交或回滚。
	 * @param conn
	 * @param set
	 * @param caseTypes
	 * @param projectId
	 * @return 排好顺序的待运行用例
	 * @throws Exception
	 */
	
	public Vector<AbstractCase> getCasesToRun2(Connection conn, TestSet set, int[] caseTypes,
			Integer projectId) throws Exception
	{
		// Orders the set's in-memory children so that each case follows the cases it depends on,
		// loading component data on the way. It neither filters by state nor marks anything as
		// taken, and caseTypes is not consulted.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		Vector<AbstractCase> vctntmp = new Vector<AbstractCase>();
		Map dependMap = new HashMap();
		try
		{
			// Collects the unmet dependencies of this run and set: each case name maps to the list
			// of names it still waits on.
			sqlstr = "select case_Name,depend from allrun_set_dep where project_id=? and runname=? " +
					"and set_name=? and depend_state=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, projectId);
			stmt.setString(2, set.getRunName());
			stmt.setString(3, set.getTableName());
			stmt.setInt(4, 0);
			rset = stmt.executeQuery();
			while (rset.next())
			{
				Vector<String> depends = (Vector<String>)dependMap.get(rset.getString(1));
				if(depends == null)
				{
					depends = new Vector<String>();
					dependMap.put(rset.getString(1), depends);
				}
				depends.add(rset.getString(2));
			}
			Map addedMap = new HashMap();
			List<AbstractCase> existRelationMap = new ArrayList<AbstractCase>();
			// Children come from the in-memory tree, in the order initTestSet2 built them.
			Enumeration<AbstractCase> children = set.children();
			while(children.hasMoreElements())
			{
				AbstractCase ac = children.nextElement();
				//根据具体节点提取各个组件信息
				if (ac instanceof ComponentTreeNode)
				{
					System.out.println("..................ac.getName："+ac.getName());
					// initComponent receives the dependency query's statement and reaches conn
					// through it.
					ac.setRunEnv(set.getRunName());
					initComponent(stmt, (ComponentTreeNode) ac, projectId);
				}
				//有依赖关系的用例留到下面按依赖顺序处理
				if(dependMap.get(ac.getName()) == null && addedMap.get(ac.getName())==null)
				{
					vctntmp.add(ac);
				}
				else
				{
					existRelationMap.add(ac);
				}
			}
			// Each case with dependencies is placed after its dependency chain. If c waits on b
			// and b waits on a, the result is a, b, c; addedMap keeps a case from being added
			// twice when several cases share a dependency.
			for(AbstractCase ac : existRelationMap)
			{
				getDepends(ac.getName(), set, vctn, dependMap, ac, addedMap, stmt, projectId);
				if(addedMap.get(ac.getName()) == null)
				{
					addedMap.put(ac.getName(), ac.getName());
					vctn.add(ac);
				}
			}
			// Independent cases already added as someone's dependency are removed; i is stepped
			// back after a removal so the next element is not skipped.
			for(int i=0;i<vctntmp.size();i++)
			{
				AbstractCase ac = vctntmp.get(i);
				if(addedMap.get(ac.getName()) != null)
				{
					vctntmp.remove(i);
					i--;
				}
			}
			// Independent cases come last, in their original order.
			if(vctntmp.size()  > 0)
			{
				vctn.addAll(vctntmp);
			}
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				rset.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return vctn;
	}
	
	private void getDepends(String rootName, TestSet set, Vector<AbstractCase> vctn, 
			Map dependMap, AbstractCase ac, Map addedMap, 
			PreparedStatement stmt) throws Exception
	{
		if(dependMap.get(ac.getName()) == null)
			return ;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
	}
	
	/**
	 * Depth-first walk over dependMap: the dependencies of each dependency are added before it,
	 * then the dependency itself unless addedMap already holds it. The walk does not descend into
	 * a dependency named like rootName, which stops a chain that leads back to the starting case.
	 */
	private void getDepends(String rootName, TestSet set, Vector<AbstractCase> vctn, 
			Map dependMap, AbstractCase ac, Map addedMap, 
			PreparedStatement stmt, Integer projectId) throws Exception
	{
		if(dependMap.get(ac.getName()) == null)
			return ;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
		for(String value : depends)
		{
			AbstractCase acbefore = set.getCase(value);
			
			// Recursion passes the same rootName, so only a return to the starting case is cut
			// off.
			if(!rootName.equals(acbefore.getName()))
			{
				getDepends(rootName, set, vctn, dependMap, acbefore, addedMap, stmt, projectId);
			}
			
			// addedMap is shared with the caller, so a case added here is not added again.
			if(addedMap.get(value) == null)
			{
				vctn.add(acbefore);
				addedMap.put(value, value);
			}
		}
	}
	
	/**
	 * Session wrapper: autocommit is turned off, the Connection overload does the work and
	 * commits, and this commit follows. Any exception is printed and null is returned.
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes,
			Integer projectId)
	{
		Connection conn = null;
		Vector<AbstractCase> vctn = null;
		try
		{
			conn = session.connection();
			conn.setAutoCommit(false);
			vctn = getCasesToRun1(set, caseTypes, projectId, conn);
			conn.commit();
			return vctn;
		}
		catch (SQLException se)
		{
			if (conn != null)
			{
				try
				{
					conn.rollback();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			se.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Picks ready cases of a set whose dependencies have all finished, marks them as running in
	 * allrun_set, prepares the components and commits on the caller's connection. On a
	 * SQLException it rolls back and returns null.
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet set,int[] caseTypes,Integer projectId,Connection conn)
	throws Exception{

		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String caseTypeCond;
		Vector<AbstractCase> vctn = new Vector();
		try{

			//拼一个查询被测用例类型的条件子句
			caseTypeCond ="";
			if (caseTypes!=null && caseTypes.length>0){
				caseTypeCond = " and case_type in(";
				for (int i = 0;i<caseTypes.length;i++)
				{
					caseTypeCond += caseTypes[i];
					if (i < caseTypes.length - 1)
						caseTypeCond += ",";
				}
				caseTypeCond += ") ";
			}

			//获取所有在设置中当前状态为0的用例
			sqlstr = "select distinct a.case_name, a.table_name from allrun_set a " +
			"where a.case_state=? and a.project_id=? and a.runname=? and a.set_name=?" +
			" and not exists (select 1 from allrun_set_dep b " +
			"where b.case_name=a.case_name and b.project_id=a.project_id " +
			"and b.set_name=a.set_name and b.runname=a.runname and b.depend_state " +
			"not in (?,?,?))";
			
			stmt = conn.prepareStatement(sqlstr);
			
			stmt.setInt(1, 0);
			stmt.setInt(2, projectId);
			stmt.setString(3, set.getRunName());
			stmt.setString(4, set.getTableName());
			// A dependency counts as met at state 2, 3 or 4, so failed dependencies release their
			// dependants here, unlike getCasesToRun, which waits for 2.
			stmt.setInt(5, 2);
			stmt.setInt(6, 3);
			stmt.setInt(7, 4);
			
			String name;
			AbstractCase testcase;
			rset = stmt.executeQuery();
			while(rset.next()){
				name = rset.getString(1);
				testcase = set.getCase(name);
				vctn.add(testcase);
			}
			//更新所有看要运行的用例状态为 1,表示运行中:
			if (vctn.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vctn.size(); i ++) {
					
					sb.append('?');
					if (i < vctn.size() -1)
						sb.append(',');
				}
			// Only the chosen names in this project, run and set move to state 1.
			sqlstr = "update allrun_set set case_state = ? where case_name in (" 
				+ sb.toString()
				+ ") and project_id=? and " +
						"runname=? and " +
								"set_name=?";
			
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, 1);
			
			for (int i =0; i < vctn.size(); i ++) {
				
				stmt.setString(i + 2,vctn.get(i).getName());
			}
			// With three cases the names fill placeholders two to four, so project, run and set
			// take five to seven.
			int next = vctn.size() + 2;
			stmt.setInt(next, projectId);
			stmt.setString(next + 1, set.getRunName());
			stmt.setString(next + 2, set.getTableName());
			
			stmt.execute();
			
			//如果是组件，那么要执行的组件还应该包含其依赖的组件定义
			Iterator<AbstractCase> ictn = vctn.iterator();
			AbstractCase ac;
			while (ictn.hasNext())
			{
				ac = ictn.next();
				if (ac instanceof ComponentTreeNode) {
					((ComponentTreeNode)ac).setRunEnv(set.getRunName());
				initComponent(stmt,(ComponentTreeNode)ac,projectId);
			}
			}
			}
			// Commits the caller's transaction even when no case was ready.
			conn.commit();
			return vctn;
		}
		catch(SQLException se)
		{
			if (conn != null)
			{
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			se.printStackTrace();
			return null;
		}
		finally{
			try{
				stmt.close();
				rset.close();
			}
			catch (Exception e)
			{e.printStackTrace();}
		}
	}

	/**
	 * Hands out one ready component of a set for a runner id. It joins the set's own table with
	 * component on class name and runner id, and keeps state-0 components whose dependencies have
	 * all succeeded and which pass the role filter. It takes the first row and marks that
	 * component as running in the table and in memory, and returns null when nothing qualifies or
	 * on a SQLException.
	 */
	public ComponentTreeNode getComponentToRun(TestSet set, int runnerid, boolean isRole, List<String> role, 
			Integer projectId)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String name = null;
		ComponentTreeNode testcase = null;

		try {
			logger.debug("查找用例[" + set.getName() + "]可运行组件：WLType:" + runnerid);
			if (role != null) {
				logger.debug("\u97041\ufffd7\u8981\u7684\u89d2\u8272: ");
				for (int i = 0; i< role.size(); i ++) {
					logger.debug(role.get(i));
				}
			}else {
				logger.debug("\u4e0d\u9700\u8981\u89d2\u82441\ufffd7");
			}
			
			conn = session.connection();
			String tableName = set.getTableName();
			StringBuffer roleCond = new StringBuffer();
			List<String> roleParams = new Vector<String>();
			boolean reallyHaveRole = false;
			//角色条件
			if (role != null &&  role.size() > 0){
				
				if (isRole)
				{
					roleCond.append("and a.case_role in (");
				}
				else
					roleCond.append("and a.case_role not in (");
				Iterator<String> iter = role.iterator();
				String r;
				// The first role is handled before the loop so the list starts with a placeholder
				// and no leading comma. Every role is trimmed and bound, and reallyHaveRole turns
				// true once any role is not blank.
				r = iter.next().trim();
				roleCond.append("?");
				roleParams.add(r);
				if (!r.equals(""))
					reallyHaveRole = true;
				while(iter.hasNext()) {
					r = iter.next().trim();
					if (!r.equals(""))
						reallyHaveRole = true;
					roleCond.append(",?");
					roleParams.add(r);
				}
				roleCond.append(") ");
			}
			// With no role given, or only blank roles, the filter turns to the case's own role:
			// isRole true keeps components without a role, false keeps those with one. For
			// example, roles "" and " " with isRole true select only role-less components.
			if (reallyHaveRole == false) {
				roleCond = new StringBuffer();
				roleParams.clear();
				if (isRole)
				{
					roleCond.append("and (a.case_role is NULL or a.case_role = '' )");
				}
				else
					roleCond.append("and a.case_role is not NULL and a.case_role != ''");
				

			}
			// The subquery's alias b refers to the _dep table, not to component, since the inner
			// alias hides the outer one.
			sqlstr = "select a.case_name,b.runnerid rid,b.scriptname script from "+tableName+"  a,component b " +
					"where a.case_clazz = b.modulename and b.runnerid = ? and " +
					"case_state=? and case_type = ? " + roleCond.toString() + " and " +
					"NOT EXISTS (select 1 from "+tableName+"_dep b where b.depend_state != ? and b.case_Name = a.case_Name)";
			stmt = conn.prepareStatement(sqlstr);
			
			stmt.setInt(1, runnerid);
			stmt.setInt(2, 0);
			stmt.setInt(3, 2);
			// Role values are bound from index four; the dependency state 2 takes the next index.
			int pi = 4;
			for (String p : roleParams) {
				stmt.setString(pi++, p);
			}
			stmt.setInt(pi, 2);
			rset = stmt.executeQuery();
			
			// Only the first qualifying row is used. The runner id from component also becomes the
			// WL type, and the script name replaces the one set at initialisation.
			if (rset != null && rset.next())
			{
				
				name = rset.getString(1);
				testcase = (ComponentTreeNode)set.getCase(name);
				testcase.setRunnerId(rset.getInt("rid"));
				testcase.setWLType(rset.getInt("rid"));
				testcase.setScriptName(rset.getString("script"));
			}
			else
				return null;
		//处理完成一个立即更新状态,表示已运行
			sqlstr = "update " + tableName + " set case_state = ? where case_name = ?";
			// Marking state 1 right away keeps the next caller from getting the same component.
			PreparedStatement ustmt = conn.prepareStatement(sqlstr);
			try {
				ustmt.setInt(1, 1);
				ustmt.setString(2, testcase.getName());
				ustmt.execute();
			} finally {
				ustmt.close();
			}
			testcase.setState(1);

		} catch (SQLException se) {
			se.printStackTrace();
			return null;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

		return testcase;
	}

	/**
	 * Returns the first case or sub-set (type 0 or 1) in the set's table that is still at state 0
	 * and has no dependency short of state 2, and marks it as running. Returns null when none
	 * qualifies or on a SQLException.
	 */
	public AbstractCase getSetToRun(TestSet set, Integer projectId)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String name = null;
		AbstractCase testcase = null;

		try {
			conn = session.connection();
			String tableName = set.getTableName();
			//获取所有在设置中当前状态为0并且没有未完成依赖的用例
			sqlstr = "select a.case_name from "+ set.getTableName() + " a where case_state='0" + 
			"' and a.case_type in (?,?) and NOT EXISTS (select 1 from " + set.getTableName() + 
			"_dep b where b.depend_state != ? and b.case_Name = a.case_name)";
			// case_state is compared with the text 0, while the types are bound as integers.
			stmt = conn.prepareStatement(sqlstr);
			
			stmt.setInt(1, 0);
			stmt.setInt(2, 1);
			stmt.setInt(3, 2);
			rset = stmt.executeQuery();
			
			if (rset != null && rset.next())
			{
				
				name = rset.getString(1);
				testcase = set.getCase(name);
			}
			else
				return null;
		//处理完成一个立即更新状态,表示已运行
			sqlstr = "update " + tableName + " set case_state = ? where case_name = ?";
			PreparedStatement ustmt = conn.prepareStatement(sqlstr);
			try {
				ustmt.setInt(1, 1);
				ustmt.setString(2, testcase.getName());
				ustmt.execute();
			} finally {
				ustmt.close();
			}
			testcase.setState(1);

		} catch (SQLException se) {
			se.printStackTrace();
			return null;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

		return testcase;
	}
	
 
	/**
	 * Like getSetToRun, but takes every qualifying row, marking each as running with its own
	 * update while the query's result set stays open on the same connection; returns null on a
	 * SQLException.
	 */
	public Vector<AbstractCase> getSetsToRun(TestSet set, Integer projectId)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String name = null;
		AbstractCase testcase = null;
		Vector<AbstractCase> vacs = new Vector<AbstractCase>();
		try {
			conn = session.connection();
			String tableName = set.getTableName();
			//获取所有在设置中当前状态为0并且没有未完成依赖的用例
			sqlstr = "select a.case_name from "+ set.getTableName() + " a where case_state='0" + 
			"' and a.case_type in (?,?) and NOT EXISTS (select 1 from " + set.getTableName() + 
			"_dep b where b.depend_state != ? and b.case_Name = a.case_name)";
			stmt = conn.prepareStatement(sqlstr);
			
			stmt.setInt(1, 0);
			stmt.setInt(2, 1);
			stmt.setInt(3, 2);
			rset = stmt.executeQuery();

			while (rset.next())
			{

					name = rset.getString(1);

					testcase = set.getCase(name);

				// 处理完成一个立即更新状态,表示已运行
				sqlstr = "update " + tableName + " set case_state = ? where case_name = ?";
				PreparedStatement ustmt = conn.prepareStatement(sqlstr);
				try {
					ustmt.setInt(1, 1);
					ustmt.setString(2, testcase.getName());
					ustmt.execute();
				} finally {
					ustmt.close();
				}
				testcase.setState(1);

				vacs.add(testcase);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			return null;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

		return vacs;
	}
	/**
	 * Takes projectId before runName and swaps them for the Connection overload; any exception
	 * gives null.
	 */
	public RoleUser getUserLeaveCase(String roleName, String userName,Integer projectId,String runName)
	{
		Connection conn = null;
		RoleUser testcase = null;
		try {
			conn = session.connection();
			testcase = getUserLeaveCase(roleName,userName,runName,projectId,conn);
			return testcase;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally{
			try{
				if (conn != null)
					conn.close();
			}catch (Exception e)
			{}
		}
	}
	/**
	 * Builds the logout node for a user: the role definition gives the logout class and table, the
	 * user's argtype-1 rows become arguments, and initTestSet2 copies the logout table's cases
	 * under runName. Unlike getUserEnterCase, it reads roleuser rather than the run's copy,
	 * ignores the user's state and does not change it.
	 */
	public RoleUser getUserLeaveCase(String roleName, String userName,String runName,Integer projectId,Connection conn) {
		

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;
		// roleName is dereferenced here before any null check, so the caller must pass a role
		// name.
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}
		try {
			String roleTable = "role";
			String userTable = "roleuser";

			String userCond = "";
			String roleCond = "";
			if (userName != null) {
			
				userCond = " and username = ?";
			}
			if (roleName != null) {

				roleCond = " and rolename = ?";
			}
			// Any non-null user name, even an empty one, adds the user filter; the first row
			// returned decides the user.
			String sqlstr = "SELECT B.username uname ,A.logoutname ,A.logouttable FROM "
					+ roleTable
					+ " A,"
					+ userTable
					+ " B WHERE A.name = B.rolename "
					+ "AND A.project_id = B.project_id "
					+ "AND B.argtype=? "
					+ "AND A.project_id = ? "
					+roleCond+userCond;
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);
			int ui = 3;
			if (roleName != null) {
				pstmt.setString(ui++, roleName);
			}
			if (userName != null) {
			
				pstmt.setString(ui ++, userName);
			}

			rset = pstmt.executeQuery();
			String name, clazz, data;
			if (rset != null && rset.next()) {
				// Named lv_ plus the user name; the role passed in is kept as the node's role.
				name = "lv_" + rset.getString(1);
				clazz = rset.getString(2);
				data = rset.getString(3);
				userName = rset.getString(1);
				testcase = new RoleUser(name, clazz, data);
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(rset.getString(3));
				testcase.setUser(rset.getString(1));
				testcase.setRole(roleName);
			}
			
			if (testcase != null) {
				rset.close();
				pstmt.close();
				
				String sqlstr1="select argname, argvalue from " + userTable
				+ " where username = ? and argtype = ? "
				+ "and project_id = ?";
				log.info(sqlstr1);
				pstmt = conn.prepareStatement(sqlstr1);
				
				pstmt.setString(1, userName);
				// argtype 1 selects the logout arguments, whereas getUserEnterCase reads argtype
				// 0.
				pstmt.setInt(2, 1);
				pstmt.setInt(3, projectId);

				rset = pstmt.executeQuery();

				Vector<Argument> args = new Vector<Argument>();

				while (rset.next()) {

					Argument arg = new Argument(0,
							rset.getString(1), rset.getString(2));
					args.add(arg);
				}
				
				rset.close();
				pstmt.close();
				initTestSet2(conn, testcase, args, projectId);
				return testcase;
			}
			return null;

		} catch (SQLException se) {
			se.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally
		{
			try {
				pstmt.close();
				rset.close();
			} catch (Exception e){}
		}
	}
	
	/**
	 * Returns 0 for every table, so initTestSet_de names each copy with the suffix _0.
	 */
	public int getTableIndex(String tableName, Integer projectId){
	
		return 0;
	}
	
	/**
	 * Opens a session connection, fills set with the states of its cases from allrun_set and
	 * returns the same set; the connection is closed afterwards.
	 */
	public TestSet fillSetRunState(String setTable, TestSet set,Integer projectId)
	throws Exception
	{
		Connection conn = null;
		try{
			conn = session.connection();
			// Resolves to the overload that takes the connection first and reads allrun_set.
			fillSetRunState(conn,setTable,set,projectId);
			return set;
		}
		finally
		{
			try {
				conn.close();
			} catch (Exception e) {

			}
		}

	}
	
	/**
	 * Builds a fresh tree from allrun_caselog for the set's run and name, and derives an overall
	 * log state from its children. The set passed in is only read, and the result is a new
	 * TestSet. This overload closes conn in its finally block.
	 */
	public TestSet fillSetRunState(String setTable, TestSet set,Connection conn,Integer projectId)
			throws Exception {
		TestSet ret;
		try {
			int total = 0;
			int state;

			TestSet ts;
			boolean bSuccess = true, bFinished = true;

			TestSet logset = new TestSet();
			logset.setRunName(set.getRunName());
			logset.setName(set.getName());
			logset.setType(set.getType());
			// fillSetRunState2 fills and returns logset itself, so ret and logset are the same
			// object.
			ret = fillSetRunState2(conn, setTable, logset, projectId);

				total = ret.getChildCount();
				ret.setTotal(total);
			
			Enumeration enumsets = ret.children();
			while (enumsets.hasMoreElements()){
				ts = (TestSet)enumsets.nextElement();
				// Log states 0, 5 and 1 count as not finished, 3 as failed, 4 as check failed and
				// 2 as success; other values are not counted.
				state = ts.getLogState();
				if (state == 0
						||state == 5
						|| state == 1) {
					
					int readys = ret.getReadyCount();
					ret.setReadyCases(readys+1);
					ts.setReadyCases(1);
					bSuccess = false;
					bFinished = false;
				} else if (state == 3) {
					int faileds = ret.getFailedCount();
					ret.setFailedCases(faileds+1);
					ts.setFailedCases(1);
					bSuccess = false;
				} else if (state == 4) {
					int checkfaileds = ret.getCheckFailedCount();
					ret.setCheckFailedCases(checkfaileds+1);
					ts.setCheckFailedCases(1);
					bSuccess = false;

				} else if (state == 2) {
					int successes = ret.getSuccessCount();
					ret.setSuccessCases(successes + 1);
				}

			}
			// Any unfinished child gives 0; otherwise any non-success child gives 3; otherwise the
			// result is 2. Children in states 2, 2 and 3 give 3, and children in 2 and 1 give 0.
			if (bFinished == false) {
				ret.setLogState(0);
			} else if (bSuccess == false) {
				ret.setLogState(3);
			}
			else {
				ret.setLogState(2);
			}

			return ret;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Recursively reads case log rows into set. Rows of the mapped type whose case name starts
	 * with the set name and a semicolon become children, and sets among them are filled the same
	 * way, with their own table name as the next set_name. Exceptions are printed and the partly
	 * filled set is returned.
	 */
	public TestSet fillSetRunState2(Connection conn,String runName,
			TestSet set,Integer projectId){
		PreparedStatement stmt =null;
		ResultSet rset = null;
		String sqlstr =null;
		try{
			// map the set's type to the type stored in the case log
			int type = 0 ;
			switch(set.getType()){
				case -1:
					type = 1;break;
				case 0:
					type = 2;	break;
				case 1:
					type = 0;	break;
			}
			// The second argument is bound to set_name. A set of type 1 looks for case rows (type
			// 0), a case of type 0 for component rows (type 2), and type -1 for set rows (type 1).
			sqlstr = "select * from allrun_caselog where project_id='"+projectId+"' "
					+"and runname=? "
					+"and set_name=? and type="+type
					+" and case_name like ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, set.getRunName());
			stmt.setString(2, runName);
			stmt.setString(3, set.getName()+";%");
			rset = stmt.executeQuery();
			while(rset.next()){
				type = rset.getInt("type");
				int state = rset.getInt("state");
				// Rows of type 2 are leaves; all other rows recurse, with the child's own type
				// choosing the next level's rows.
				if (type != 2){
					TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(type);
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					
					ts.setTotal(rset.getInt("total"));
					ts.setReadyCases(rset.getInt("ready"));
					ts.setSuccessCases(rset.getInt("success"));
					ts.setFailedCases(rset.getInt("failed"));
					ts.setCheckFailedCases(rset.getInt("checkfailed"));
					ts.setLogState(state);
					ts.setState(state);
					
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					
					set.addCase(ts);
					fillSetRunState2(conn,ts.getTableName(),ts,projectId);
					
				}else{
					ComponentTreeNode ctn = new ComponentTreeNode();
					
					ctn.setName(rset.getString("case_name"));
					ctn.setType(type);
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					ctn.setRunEnv(rset.getString("runname"));
					
					ctn.setState(state);
					ctn.setLogState(state);
					set.addCase(ctn);
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
		return set;
	}
	/**
	 * Fills set from the allrun_set rows of its run and table, recursing into non-component
	 * children whose state is not 0. It then counts the children's states and raises the set's
	 * state to 4 or 3 when any child check-failed or failed; with neither, set keeps its state.
	 */
	public TestSet fillSetRunState(Connection conn,String setTable,
				TestSet set,Integer projectId) throws Exception{

		PreparedStatement stmt =null;
		ResultSet rset = null;
		String sqlstr =null;
		try{
			sqlstr = "select case_name,case_clazz,case_type,table_name,case_state,set_name,runname from allrun_set where project_Id = '"+projectId+"' "
						+"and runname=? "
						+"and set_name = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, set.getRunName());
			stmt.setString(2, set.getTableName());
			
			int running = 0,failed = 0,success = 0,checkfailed = 0,ready =0;
			rset = stmt.executeQuery();
			while(rset.next()){
				
				int type = rset.getInt("case_type");
				int state = rset.getInt("case_state");
				if (type != 2){
					TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(rset.getInt("case_type"));
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					
					ts.setState(state);
					
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					
					set.addCase(ts);
					// only sets that have started hold state of their own children
					if (state != 0){
					fillSetRunState(conn,ts.getTableName(),ts,projectId);
					}
					
				}else{
					ComponentTreeNode ctn = new ComponentTreeNode();
					
					ctn.setName(rset.getString("case_name"));
					ctn.setType(rset.getInt("case_type"));
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					// a component still marked running counts as ready
					if (state == 1)
						state = 0;
					ctn.setState(state);
					set.addCase(ctn);
				}
				// Children in states 2, 3 and 4 give state 4, since check failures take priority;
				// children in states 2 and 3 give 3. States outside 0 to 4 are not counted.
				switch(state){
					case 0:ready ++; break;
					case 1:running ++;break;
					case 2:success ++;break;
					case 3:failed ++;break;
					case 4:checkfailed ++;break;
				}
			}
			set.setReadyCount(ready);
			set.setSuccessCount(success);
			set.setFailedCount(failed);
			set.setCheckFailedCount(checkfailed);
			set.setRunningCount(running);
			if (checkfailed > 0){
				set.setState(4);
			}else if (failed > 0){
				set.setState(3);
			}


		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
		
		return set;
	}
	/**
	 * Writes one allrun_caselog row for a component, bound by position: project, requirement id
	 * -1, name, class, type, six zeros, state, set name, run env and a null table name.
	 */
	public void addComLog(Connection conn,ComponentTreeNode node,
			Integer projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		Statement stmt = null;
		ResultSet rset = null;

		try{
			String caseLog = "allrun_caselog";
			stmt = conn.createStatement();
			int rqid = -1;

	
			sqlstr = "insert into "+caseLog+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			int i=1;
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++,rqid);
			pstmt.setString(i++, node.getName());
			pstmt.setString(i++,node.getClazz());
			pstmt.setInt(i++, node.getType());
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, node.getState());
			pstmt.setString(i++, node.getSetName());
			pstmt.setString(i++,node.getRunEnv());
			pstmt.setString(i++, null);
			pstmt.execute();

		}finally{
			try{pstmt.close();}catch(Exception e){}
		}
	
	
	}
	
	/**
	 * Writes one allrun_caselog row for a case or set from its in-memory counts, looking up its
	 * requirement id when it is a case.
	 */
	public void addCaseLog(Connection conn,TestSet set,
							Integer projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try{
			String allCase = "allcase";
			String caseLog = "allrun_caselog";
			int rqid = -1;
			
			
			// Only a case (type 0) is linked to a requirement: the first requirement_case row
			// whose case table belongs to the allcase row named by the case's class. Other nodes
			// keep -1.
			if (set.getType() == 0){
				sqlstr =" SELECT r.reqid FROM requirement_case r inner join allcase a ";
				sqlstr += " on r.projectid = a.project_id and  r.caseTableName = a.table_name ";
				sqlstr += " and a.name = ?";
					
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, set.getClazz());
				rset = stmt.executeQuery();
				if (rset != null && rset.next()){
					rqid = rset.getInt(1);
				}
			}

	
			sqlstr = "insert into "+caseLog+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			int i=1;
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++,rqid);
			pstmt.setString(i++, set.getName());
			pstmt.setString(i++,set.getClazz());
			pstmt.setInt(i++, set.getType());
			// The total is ready plus failed plus success plus running, so 2, 1, 5 and 0 give 8;
			// check-failed cases are not part of this sum.
			pstmt.setInt(i++, set.getReadyCount()+set.getFailedCount()+
							set.getSuccessCount()+set.getRunningCount());
			pstmt.setInt(i++, set.getReadyCount());
			pstmt.setInt(i++, set.getSuccessCount());
			pstmt.setInt(i++, set.getFailedCount());
			pstmt.setInt(i++, set.getTotalCheck());
			pstmt.setInt(i++, set.getCheckFailedCount());
			pstmt.setInt(i++, set.getState());
			pstmt.setString(i++, set.getSetName());
			pstmt.setString(i++,set.getRunName());
			pstmt.setString(i++, set.getTableName());
			pstmt.execute();

		}finally{
			try{pstmt.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Binds runName to each '?' found by a character scan, so every placeholder in sql must stand
	 * for the run name; a statement with three placeholders gets it at indexes one to three.
	 */
	private static PreparedStatement prepareForRun(Connection conn, String sql,
				String runName) throws SQLException{
		PreparedStatement ps = conn.prepareStatement(sql);
		int index = 1;
		for (int i = 0; i < sql.length(); i++){
			if (sql.charAt(i) == '?')
				ps.setString(index++, runName);
		}
		return ps;
	}
	
	/**
	 * Rebuilds allrun_RequirementLog for the run named by runtimeDB from its case log and returns
	 * the highest requirement level found, or -1 when none is above 0. sourceDB is not used in the
	 * queries.
	 */
	protected int genReqLogData(Connection conn,String sourceDB,String runtimeDB,
				Integer projectId) throws SQLException,Exception{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		int row,level;
		int maxLevel = -1;
		try{
			String caseLog = "allrun_CaseLog";
			String reqLog =  "allrun_RequirementLog";
			String req = "requirement";
			
			
			// Writes one row per requirement id by summing the type-0 case log rows. The select
			// list is positional, and both placeholders take the run name through prepareForRun.
			sqlstr = "insert into "+reqLog+" select "
							+" project_Id, 0,rqid,count(*),0,0,0,sum(checkfailed),sum(checkTotal),0,sum(total),sum(ready),sum(success),sum(failed),"
							+"? run_name from "+
							caseLog+" where type="+0
							+" and project_Id= '"+projectId+"' and set_name=?"
							+" group by rqid order by rqid";
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();
			
			// Each counter update repeats its filter in the EXISTS clause, so requirements without
			// matching cases keep the value already in the row; all three placeholders take the
			// run name.
			sqlstr = "update "+reqLog+" a set readyCase=(select count(*) from "+caseLog+""
										+" b where a.rqid = b.rqid and project_Id= '"+projectId+"' and set_name=? and"
										+" b.state = "+0
										+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? and c.state = "+0
										+" and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();

			
			sqlstr = "update "+reqLog+" a set successCase=(select count(*) from "+caseLog+""
										+" b where project_Id= '"+projectId+"' and set_name=? and  a.rqid = b.rqid and b.state = "+2
										+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? and c.state = "+2
										+" and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();

			// States 3 and 1 both count as failed here, so cases still running at the end are
			// reported as failed.
			sqlstr = "update "+reqLog+" a set failedCase=(select count(*) from "+caseLog+""
										+" b where project_Id= '"+projectId+"' and set_name=? "
										+"and a.rqid = b.rqid and b.state in ( "+3+","+1
										+") and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? "
										+"and c.state in ("+3+","+1+") and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();

			sqlstr = "update "+reqLog+" a set checkfailedCase=(select count(*) from "+caseLog+""
										+" b where project_Id= '"+projectId+"' and set_name=? and a.rqid = b.rqid and b.state = "+4
										+" and b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? and c.state = "+4
										+" and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();
		


			// Copies each requirement's level from the requirement table, replacing the 0 written
			// in the second column by the first insert.
			sqlstr = "update "+reqLog+" a set level = (select level from "+req+" b where "
						+"project_Id= '"+projectId+"' and  set_name=? and a.rqid = b.rqid) where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+req
						+" c where project_Id= '"+projectId+"' and  set_name=? and c.rqid = a.rqid)";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			stmt.execute();

			sqlstr = "select max(level) from "+reqLog+" where project_Id= '"+projectId+"' and set_name=?";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()){
				level = rset.getInt(1);
			
				maxLevel = level;
			}else{
				return -1;
			}
			// A maximum of 0 or less leaves nothing to roll up; the rows written so far stay and
			// -1 is returned.
			if (level <= 0){
				return -1;
			}
					
			int updateRow = 0;
			// roll each level up into its parent requirement, then level 0 into a total row
			do{
				
				// With a maximum level of 2, the loop inserts level-1 rows from level 2, then
				// level-0 rows from level 1, then a level -1 total row with rqid 0 from all
				// level-0 rows, and stops when the post-decrement test sees 0.
				if (level > 0)
					sqlstr = "insert into "+reqLog+" select a.project_Id,"
					+(level-1)+" level,b.parent_id rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),"
					+"sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),"
					+"? set_name  from "+reqLog+" a,"+req+ " b where "
					+"a.project_id= '"+projectId+"' and a.set_name=? and a.level = "+(level)+" and  a.rqid = b.rqid "
					+"group by level,rqid order by level,rqid";
				
				else 
					sqlstr = "insert into "+reqLog+" select a.project_Id,-1 level,0 rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),"
					+"sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),"
					+"? set_name  from "+reqLog+" a where "
					+"a.project_Id= '"+projectId+"' and a.set_name=? and a.level = "+(level)
					+" group by level order by level";
				stmt.close();
				stmt = prepareForRun(conn, sqlstr, runtimeDB);
				stmt.executeUpdate();
			}while(level-- > 0);

		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
		return maxLevel;
	}

	
	public Vector<String[]> getCoverageStatistics(String sourceDB,String runtimeDB,
			int level, Integer projectId) throws Exception{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try{
			String reqLog = runtimeDB+".requirementLog";
			stmt = conn.createStatement();
			sqlstr = "select rqid,totalCase caseTotal,"
					+"totalCase- readyCase caseRuned,caseRuned / caseTotal,"
					+"totalCom comTotal,totalCom - readyCom comRunned,"
					+"comRunned / totalCom from "+reqLog+" where level = "+level;
			
		    rset = stmt.executeQuery(sqlstr);
		    while(rset.next()){
		    }
		    
		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
			try{conn.close();}catch(Exception e){}
		}
	
		return null ;
	}
	
	/**
	 * Writes a component's error messages, log messages and images to allrun_set_err,
	 * allrun_set_log and allrun_set_img, one row per entry, all with the same timestamp. A null
	 * result writes nothing, and failures are logged rather than thrown, so the caller's
	 * transaction goes on.
	 */
	private void logComResult(Connection conn, String runName,
			String setName,
			ComResult comResult, Integer projectId){
		String sqlstr = null;
		PreparedStatement pstmt = null;
		if (comResult == null)
			return;
		try{
			Date now = new Date(System.currentTimeMillis());
			String comName = comResult.getCom().getName();
			String [] msgs = comResult.getErrmsgs();
			sqlstr = "insert into allrun_set_err"
					+" values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			
			for(int i=0;msgs != null && i < msgs.length;i++){
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setString(5, setName);
				pstmt.setString(6, runName);
				pstmt.execute();
			}
			pstmt.close();
			
			msgs = comResult.getLogmsgs();
			sqlstr = "insert into allrun_set_log"
					+" values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for(int i=0;msgs != null && i < msgs.length;i++){
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setString(5, setName);
				pstmt.setString(6, runName);
				pstmt.execute();
			}
			pstmt.close();
			
			msgs = comResult.getImgnames();
			// Images are paired with names by index, so there must be at least as many images as
			// names.
			byte [][] imgs =  comResult.getImages();
			sqlstr = "insert into allrun_set_img"
					+" values (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for(int i=0;msgs != null && i < msgs.length;i++){
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setBytes(5, imgs[i]);
				pstmt.setString(6, setName);
				pstmt.setString(7, runName);
				pstmt.execute();
			}
		}catch(Exception e){
			logger.error("log com result failed",e);
		}
	}

	/**
	 * Sets the state of a role user in allrun_roleuser after removing an lv_ or en_ prefix from
	 * both names. There is no set_name filter, so the user's rows in every run of the project
	 * change together; errors are printed.
	 */
	public void updateUserState(String roleName, String userName, int state, Integer projectId) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		if (roleName.startsWith("lv_") || roleName.startsWith("en_"))
			roleName = roleName.substring(3);
		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_")))
			userName = userName.substring(3);
		try {
			conn = session.connection();
			sqlstr = "update allrun_roleuser set state = ? where roleName = ? and userName = ? and project_id= ? ";
			logger.debug("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, state);
			pstmt.setString(2, roleName);
			pstmt.setString(3, userName);
			pstmt.setInt (4,projectId.intValue());
			pstmt.execute();

		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e1) {
                e1.printStackTrace();
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e1) {
                e1.printStackTrace();
			}
		}
	}

	/**
	 * Counts case and component results of a run from allrun_caselog, matched by the run's runtime
	 * table name. Case states 0, 1 and 5 count as ready, 2 as success, 3 as failed and 4 as check
	 * failed, and every state adds to the total.
	 */
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Connection conn, Integer projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		RunStatistics rs = new RunStatistics(rei);
		try {
			sqlstr = "select state,count(case_name) case_count from allrun_caselog where project_id='"
					+projectId+"' "
					+"and runname=? "
					+"and type=" + 0 + " "
					+"group by state";

			rs.setCaseTotal(0);
			rs.setCaseReady(0);
			rs.setCaseSuccess(0);
			rs.setCaseFailed(0);
			rs.setCaseCheckFailed(0);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());

			rset = stmt.executeQuery();
			while (rset.next()) {
				int count = 0;
				// Groups {0: 3, 2: 5, 3: 1} give ready 3, success 5, failed 1 and total 9.
				switch (rset.getInt ("state")) {
					case 0:
					case 1:
					case 5:
						count = rs.getCaseReady() + rset.getInt("case_count");
						rs.setCaseReady(count);
						break;
					case 2:
						count = rs.getCaseSuccess() + rset.getInt("case_count");
						rs.setCaseSuccess(count);
						break;
					case 3:
						count = rs.getCaseFailed() + rset.getInt("case_count");
						rs.setCaseFailed(count);
						break;
					case 4:
						count = rs.getCaseCheckFailed() + rset.getInt("case_count");
						rs.setCaseCheckFailed(count);
						break;
				}
				count = rs.getCaseTotal() + rset.getInt("case_count");
				rs.setCaseTotal(count);
			}

			rset.close();
			stmt.close();
			// With no rows the sums are SQL NULL, which getInt reads as 0.
			sqlstr = "select sum(checkfailed) check_failed, sum(checktotal) check_total from allrun_caselog"
				+" where project_id='" + projectId + "' "
				+ "and runname=? ";

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();
			if (rset.next()){
				rs.setCheckFailed(rset.getInt("check_failed"));
				rs.setCheckTotal(rset.getInt("check_total"));
				// Check successes are derived: 10 checks with 2 failed give 8.
				rs.setCheckSuccess(rs.getCheckTotal()-rs.getCheckFailed());
			}
			rset.close();
			stmt.close();

			sqlstr = "select state,count(case_name) case_count from allrun_caselog where project_id='"
					+projectId+"' "
					+"and runname=? "
					+"and type=" + 2 + " "
					+"group by state";

			rs.setComTotal(0);
			rs.setComReady(0);
			rs.setComSuccess(0);
			rs.setComFailed(0);

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();
			while (rset.next()) {
				int count = 0;
				// Components have no check-failed bucket, so a component in state 4 only adds to
				// the total.
				switch (rset.getInt ("state")) {
					case 0:
					case 1:
					case 5:
						count = rs.getComReady() + rset.getInt("case_count");
						rs.setComReady(count);
						break;
					case 2:
						count = rs.getComSuccess() + rset.getInt("case_count");
						rs.setComSuccess(count);
						break;
					case 3:
						count = rs.getComFailed() + rset.getInt("case_count");
						rs.setComFailed(count);
						break;
				}
				count = rs.getComTotal() + rset.getInt("case_count");
				rs.setComTotal(count);
			}

			rset.close();

		} finally {

			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return rs;

	}
	
	/**
	 * Session wrapper around the Connection overload; closes the connection even when the count
	 * fails.
	 */
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Integer projectId) throws Exception {
		Connection conn = null;
		RunStatistics rs = null;
		try {
			conn = session.connection();
			rs = getRunStatistic2(rei, conn, projectId);
		} finally {
			if (conn != null)
				conn.close();

		}
		return rs;
	}

	/**
	 * Reads the run's totals from the requirement log table in the runtime schema: first the level
	 * -1 row, then a row at level 0 with rqid -1. Columns are read by position three to thirteen,
	 * so the table's column order must match. When neither row exists, no counts are set.
	 */
	public RunStatistics getRunStatistic(RunEnvInfo rei, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		RunStatistics rs = new RunStatistics(rei);
		try {
			conn = session.connection();
			String db = rei.getRuntimeDB();
			String table = db + ".requirementlog";
			sqlstr = "select * from " + table + " where level = -1";
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				rs.setCaseTotal(rset.getInt(3));
				rs.setCaseReady(rset.getInt(4));
				rs.setCaseSuccess(rset.getInt(5));
				rs.setCaseFailed(rset.getInt(6));
				rs.setCaseCheckFailed(rset.getInt(7));
				rs.setCheckTotal(rset.getInt(8));
				rs.setCheckSuccess(rset.getInt(9));
				// Check failures are derived here as the total minus the ninth column.
				rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
				rs.setComTotal(rset.getInt(10));
				rs.setComReady(rset.getInt(11));
				rs.setComSuccess(rset.getInt(12));
				rs.setComFailed(rset.getInt(13));
			} else {
				rset.close();
				sqlstr = "select * from " + table + " where level = 0 and rqid = -1";
				pstmt = conn.prepareStatement(sqlstr);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					rs.setCaseTotal(rset.getInt(3));
					rs.setCaseReady(rset.getInt(4));
					rs.setCaseSuccess(rset.getInt(5));
					rs.setCaseFailed(rset.getInt(6));
					rs.setCaseCheckFailed(rset.getInt(7));
					rs.setCheckTotal(rset.getInt(8));
					rs.setCheckSuccess(rset.getInt(9));
					rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
					rs.setComTotal(rset.getInt(10));
					rs.setComReady(rset.getInt(11));
					rs.setComSuccess(rset.getInt(12));
					rs.setComFailed(rset.getInt(13));
				}
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e1) {
			}
			try {
				conn.close();
			} catch (Exception e1) {
			}

			try {
				rset.close();
			} catch (Exception e1) {
			}
		}
		return rs;
	}
	
	/**
	 * Session wrapper: autocommit is turned off before logging so a SQLException can be rolled
	 * back; the exception is then rethrown as an Exception with a message.
	 */
	public void logUnFinishedCases(List<TestSet> setsToRun, Integer projectId) throws Exception {	
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			logUnFinishedCases(conn, setsToRun, projectId);
		} catch (SQLException sqle) {
            sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new Exception("记录未执行用例数失败：" +
				sqle.getMessage());
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

    /**
     * Writes case log rows for cases and sets that will not run in this plan, walking down one
     * level per call. Components are skipped. Cases are logged unless they were already copied for
     * this run and are either planned or finished with 2 or 3. Sub-sets are passed to the next
     * level when they are not initialised, after initTestSet copies them, or when they are
     * initialised but not planned. Each set in the list is logged after its own cases.
     */
    protected void logUnFinishedCases(Connection conn, List<TestSet> sets, Integer projectId) throws Exception {
        Iterator<TestSet> tss = sets.iterator();
        List<TestSet> newSets = new ArrayList<TestSet>();
        while (tss.hasNext()) {
            TestSet ts = (TestSet)tss.next();
            Enumeration tsEnum = ts.children();
            while (tsEnum.hasMoreElements()) {
                AbstractCase ac = (AbstractCase) tsEnum.nextElement();
                if (ac.getType() == 2) //节点直接跳过去
                    continue;
                if (ac.getType() == 0) { //用例
                    TestSet ats = (TestSet)ac;
                    // A case counts as copied for this run when its table name starts with the
                    // runtimeDB field, so this relies on initRunTimeDB of the same instance.
                    if (ats.getTableName().startsWith(runtimeDB) == true &&
                            (sets.contains(ats) || ats.getState() == 2 || ats.getState() == 3)) {
                        //已执行过，或者包含在当前计划集中，则跳过
                        continue;
                    }

                    this.addCaseLog(conn, ats, projectId);
                    continue;
                } else { //子测试集
                    TestSet ats = (TestSet)ac;
                    if(ats.isInitialized()) { //已经初始化过
                        if (sets.contains(ats)) continue; //并且包括在当前计划集中，就会执行
                    } else {
                        // initTestSet copies the sub-set and gives it children, so the next level
                        // can log them.
                        this.initTestSet(conn, ats, null, projectId);
                    }
                    newSets.add(ats);
                }
            }

            this.addCaseLog(conn, ts, projectId);
        }
        // Recursion ends when a level adds no new sub-sets.
        if (newSets.size() > 0)
            logUnFinishedCases(conn, newSets, projectId);

    }

    private SetStatistics analyzeRunEnvInternal (Statement stmt, TestSet set, Map<Integer, RCom> comProtoType, Integer projectId) throws Exception {
		try {
			String relativeset_table_name = set.getTypeTest();
			ResultSet rset = null;
            String sqlstr = "select case_type,case_role,table_name,case_clazz,set_Name from "
					         + relativeset_table_name + " where project_Id= " + projectId +" "
					         + "and set_Name = ?";
		    PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
		    pstmt.setString(1, set.getTableName());
		    rset = pstmt.executeQuery();
		    Vector<TestSet> tables = new Vector<TestSet>();

		    SetStatistics stats = new SetStatistics();
		    int totalCases = 0;
		    int totalComs = 0;

            while(rset != null && rset.next()) {
		    	int caseType = rset.getInt(1);
		    	String caseRole = rset.getString(2);
		    	String tableName = rset.getString(3);
		    	String clazzName = rset.getString(4);
		    	String setName = rset.getString(5);
		    	if (caseType == 2) {
		    		totalComs ++;
		    		if (caseRole != null && !caseRole.trim().equals(""))
		    			stats.addRoleCount (caseRole, 1);
					RCom rc = (RCom)comProtoType.get(clazzName);
		    		stats.addWLCount (rc.getWLType(), 1);

                } else {
		    		if (caseType == 0){
		    			totalCases ++;
		    			TestSet relative_case = new TestSet ();
		    			relative_case.setTableName(tableName);
		    			relative_case.setSetName(setName);
		    			relative_case.setTypeTest("allcase_set");
		    			tables.add(relative_case);
		    		} else {
		    			TestSet relative_set = new TestSet();
		    			relative_set.setTableName(tableName);
		    			relative_set.setSetName(setName);
		    			relative_set.setTypeTest("allset_set");
		    			tables.add(relative_set);
		    		}
		    	}
		    }
            rset.close();
            pstmt.close();
		    for (int i = 0; i<tables.size(); i++) {
		    	SetStatistics subStats = new SetStatistics();
		    	TestSet relative_set = (TestSet)tables.get(i);
		    	subStats = analyzeRunEnvInternal (stmt, relative_set, comProtoType, projectId);
		    	totalCases = totalCases + subStats.getCaseCount();
		    	totalComs = totalComs + subStats.getComCount();

		    	stats.addRoleCount(subStats.getRoleCount());
		    	stats.addWLCount(subStats.getWLCount());
		    }

		    stats.setCaseCount(totalCases);
		    stats.setComCount(totalComs);
		    return stats;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}

	}

	/**
	 * Maps each level-1 component with a module name in the project to an RCom, keyed by its
	 * pk_id.
	 */
	public Map<Integer, RCom> loadComponentInfo(Integer projectId, Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<Integer, RCom> coms = new HashMap<Integer, RCom>();

		try {
			String sqlstr = "select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from component where project_Id=" +projectId+" " +
					"and level=" + 1 + " and MODULENAME IS NOT NULL";
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				RCom rcom = new RCom();
				String scriptName = rset.getString(2);
				String scriptNameXMl = rset.getString(4);
				rcom.setScriptName(scriptName.concat("_").concat(scriptNameXMl));//组合组件类名
				rcom.setWlType(rset.getInt(3));
				coms.put(rset.getInt(1), rcom);
			}
		} finally {
			try {
				pstmt.close();
				rset.close();
			} catch (Exception e){
			}
		}

		return coms;
	}

	/**
	 * Counts distinct case names in allset_set for one set, or, with type plan_set, for every set
	 * listed under the plan in plan_set. Returns 0 when nothing matches or on an error.
	 */
	public int getCaseCount( String setName, String type, Integer projectId) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet  rset = null;
			String sql = null;
			int count = 0;
			try {
				conn = session.connection();
				if(type.equalsIgnoreCase("plan_set")){
				    sql ="select count(distinct CASE_NAME) from allset_set where project_id='"+projectId+"' " +
				    		"and set_name in (select TABLE_NAME from plan_set where set_name=? and project_id='"+projectId+"')";
				}else{
				   sql ="select count(distinct CASE_NAME) from allset_set where set_Name=? and project_id='"+projectId+"'";
				}
					 
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, setName);
				rset = pstmt.executeQuery();
							
				while (rset.next()) {
					count = rset.getInt(1);
				}
			} catch (Exception e) {
                e.printStackTrace();
			} finally {
				try {
					conn.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			return count;
		
	}
        
	/**
	 * Counts rows with a non-null CASE_CLAZZ rather than distinct names, so a class used twice
	 * counts twice; plan_set again widens the count to the plan's sets.
	 */
	public int getNodeCount( String setName, String type, Integer projectId) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet  rset = null;
			String sql = null;
			int count = 0;
			try {
				conn = session.connection();
				if(type.equalsIgnoreCase("plan_set")){
				    sql ="select count(CASE_CLAZZ) from allset_set where project_id='"+projectId+"' " +
				    		"and set_name in (select TABLE_NAME from plan_set where set_name=? and project_id='"+projectId+"')";
				}else{
				   sql ="select count(CASE_CLAZZ) from allset_set where set_Name=? and project_id='"+projectId+"'";
				}
					 
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, setName);
				rset = pstmt.executeQuery();
							
				while (rset.next()) {
					count = rset.getInt(1);
				}
			} catch (Exception e) {
                e.printStackTrace();
			} finally {
				try {
					conn.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			return count;
		
	}
	
	
	//更新测试集中某个依赖关系的状态
    public boolean updateDependentState(TestSet father, AbstractCase dependnode, int state, Integer projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            // Sets depend_state on every dependency row that points at dependnode in the father's
            // set and run, which releases the cases waiting on it; the state is spliced into the
            // SQL as a number.
            String sql =
                    "update allrun_set_dep set depend_state=" + state + " where" +
                            " project_id='" + projectId + "'" +
                            " and depend=?" +
                            " and set_name=?" +
                            " and runname=?;";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, dependnode.getName());
            stmt.setString(2, father.getTableName());
            stmt.setString(3, father.getRunName());
            stmt.executeUpdate();
            
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            try {
                if (conn != null)
                    conn.rollback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new Exception("初始化测试集失败:" + sqle.getLocalizedMessage());
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

  /**
   * 
   * create run log
   * 
   * @param rootSet -
   * @param projectId -
   */
  public void createRunLog(TestSet rootSet, Integer projectId) {
    // Aggregates counts over the tree, then writes log rows for the cases, sets and components
    // below rootSet in one transaction. Any exception is rolled back and printed, not thrown.
    sumup(rootSet, projectId);
    Connection conn = null;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      createCaseLog(conn, rootSet, projectId);
      conn.commit();
    } catch (Exception ex) {
      if (conn != null) {
        try {
          conn.rollback();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
      ex.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 
   * create case log
   * 
   * @param conn -
   * @param rootSet -
   * @param projectId -
   * @throws Exception -
   */
  private void createCaseLog(Connection conn, TestSet rootSet, Integer projectId) throws Exception {
    TestSet testCase = null;
    TestSet testSet = null;
    ComponentTreeNode node = null;
    // A null root writes nothing.
    if (rootSet == null) {
      return;
    }
    Enumeration enumSubSet = rootSet.children();
    while (enumSubSet.hasMoreElements()) {
      AbstractCase ac = (AbstractCase) enumSubSet.nextElement();
      // Cases and sets are logged before their children, so a parent's row precedes its
      // descendants' rows; components are logged as leaves and other types are ignored.
      switch (ac.getType()) {
        case 0:
          testCase = (TestSet) ac;
          addCaseLog(conn, testCase, projectId);
          createCaseLog(conn, testCase, projectId);
          break;
        case 1:
          testSet = (TestSet) ac;
          addCaseLog(conn, testSet, projectId);
          createCaseLog(conn, testSet, projectId);
          break;
        case 2:
          node = (ComponentTreeNode) ac;
          addComLog(conn, node, projectId);
          break;
        default:
          // do nothing
      }
    }
  }

  /**
   * 
   * sumup
   * 
   * @param ac -
   * @param projectId -
   * @return int []
   */
  private int[] sumup(AbstractCase ac, Integer projectId) {
    // Returns twelve counters for the subtree. Indexes 0 to 5 sum sets by ready, in queue,
    // running, success, failed and check failed, and indexes 6 to 11 do the same for cases;
    // components contribute nothing.
    int childcount = 0;
    int i = 0;
    int j = 0;
    int setchildcount = 0;
    int idx = 0;
    TestSet set = null;
    AbstractCase setchild = null;
    AbstractCase child = null;
    int[] ret = new int[12];
    int[] res = null;
    if (ac == null) {
      return ret;
    } else {
      childcount = ac.getChildCount();

      if (childcount == 0) {
        return ret;
      } else {
        for (i = 0; i < childcount; i++) {
          child = (AbstractCase) ac.getChildAt(i);
          switch (child.getType()) {
            case 1:
            case 0:
              set = (TestSet) child;
              setchildcount = 0;
              // A child of type 0 adds its own counts to the case half; a child of type 1 adds to
              // the set half and then adjusts by its sub-sets.
              if (set.getType() == 0) {
                ret[6] += set.getReadyCount();
                ret[7] += set.getInQueueCount();
                ret[8] += set.getRunningCount();
                ret[9] += set.getSuccessCount();
                ret[10] += set.getFailedCount();
                ret[11] += set.getCheckFailedCount();
              } else {
                ret[0] += set.getReadyCount();
                ret[1] += set.getInQueueCount();
                ret[2] += set.getRunningCount();
                ret[3] += set.getSuccessCount();
                ret[4] += set.getFailedCount();
                ret[5] += set.getCheckFailedCount();
                setchildcount = set.getChildCount();

                for (j = 0; j < setchildcount; j++) {
                  setchild = (AbstractCase) set.getChildAt(j);

                  // Each sub-set of type 1 takes one away from the set bucket of its state: a set
                  // with ready count 3 and one sub-set in state 0 leaves 2 in index 0. States
                  // outside 0 to 5 are passed over.
                  if (setchild.getType() == 1) {
                    idx = 0;
                    switch (setchild.getState()) {
                      case 0:
                        idx = 0;
                        break;
                      case 5:
                        idx = 1;

                        break;
                      case 1:
                        idx = 2;
                        break;
                      case 2:
                        idx = 3;
                        break;
                      case 3:
                        idx = 4;
                        break;
                      case 4:
                        idx = 5;
                        break;
                      default:
                        continue;
                    }
                    ret[idx] = ret[idx] - 1;
                  }
                }
              }
              // The child's own subtree totals are added on top, index by index.
              res = sumup(set, projectId);

              ret[0] += res[0];
              ret[1] += res[1];
              ret[2] += res[2];
              ret[3] += res[3];
              ret[4] += res[4];
              ret[5] += res[5];
              ret[6] += res[6];
              ret[7] += res[7];
              ret[8] += res[8];
              ret[9] += res[9];
              ret[10] += res[10];
              ret[11] += res[11];

              break;
            default:
              // do nothing
          }
        }
        return ret;
      }
    }
  }

  /**
   * 
   * update state
   * 
   * @param conn -
   * @param ac -
   * @param runName -
   * @param setName -
   * @param state -
   * @param projectId -
   */
  private void updateState(Connection conn, AbstractCase ac, String runName, String setName,
      int state, Integer projectId) {
    PreparedStatement stmt = null;

    String sqlstr = null;
    try {
      // Updates one allrun_set row by project, run, set, case type and name; state and project are
      // spliced in as numbers. Errors are printed, not thrown, so a caller's commit still goes
      // ahead.
      sqlstr =
          "update allrun_set set case_state=" + state + " where " + "project_id=" + projectId + " "
              + "and runname=? " + "and set_name=? "
              + "and case_type=" + ac.getType() + " " + "and case_name=? ";
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, runName);
      stmt.setString(2, setName);
      stmt.setString(3, ac.getName());
      stmt.execute();


    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 
   * update depend state
   * 
   * @param conn -
   * @param ac -
   * @param runName -
   * @param setName -
   * @param state -
   * @param projectId -
   */
  private void updateDependState(Connection conn, AbstractCase ac, String runName, String setName,
      int state, Integer projectId) {
    PreparedStatement stmt = null;
    String sqlstr = null;
    try {
      // Marks every dependency row in the same run and set that points at this case, which
      // releases its waiting cases in the getCasesToRun methods.
      sqlstr =
          "update allrun_set_dep set depend_state=" + state + " where " + "project_id="
              + projectId + " " + "and runname=? " + "and set_name=? "
              + "and depend=?";
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, runName);
      stmt.setString(2, setName);
      stmt.setString(3, ac.getName());
      stmt.execute();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 
   * update state and dependstate
   * 
   * @param ac -
   * @param runName -
   * @param setName -
   * @param state -
   * @param projectId -
   */
  public void updateStateAndDependState(AbstractCase ac, String runName, String setName, int state,
      Integer projectId) {
    Connection conn = null;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      // Each helper catches its own exceptions, so a failed state update does not stop the
      // dependency update.
      updateState(conn, ac, runName, setName, state, projectId);
      updateDependState(conn, ac, runName, setName, state, projectId);
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
          conn.close();
        }
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * 
   * logging coponent
   * 
   * @param component -
   * @param projectId -
   */
  public void loggingCoponent(ComponentTreeNode component, Integer projectId) {
    Connection conn = null;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      // The run comes from the component's run env and the set from its parent's table name. A
      // component without a parent throws NullPointerException here, which the catch prints.
      logComResult(conn, component.getRunEnv(), component.getACParent().getTableName(),
          component.getResult(), projectId);
      // Clearing the result keeps its messages and images from being written a second time.
      component.clearResult();
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
          conn.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * 
   * process finished com
   * 
   * @param component -
   * @param projectId -
   * @param conn -
   */
  public void processFinishedCom(ComponentTreeNode component, Integer projectId, Connection conn) {
    // Components without a parent are not recorded.
    if (component.getACParent() == null) {
      return;
    }

    PreparedStatement stmt = null;
    ResultSet rset = null;
    String runName = component.getRunEnv();
    String setName = component.getACParent().getTableName();
    String sqlstr = null;

    try {
      // The conn argument is replaced by a fresh session connection, so the caller's connection is
      // neither used nor closed; the connection opened here is closed in finally.
      conn = this.session.connection();
      conn.setAutoCommit(false);
      int comState = component.getState();

      // Only a successful component publishes data: component c1 with item user set to bob writes
      // bob into rows of this run and set whose assign is c1.user with type 1, or whose name is
      // c1.user with type 3.
      if (comState == 2) {
        Map<String, Object> data = component.getAllDataItems();
        Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
        sqlstr =
            "update allrun_set_io set value = ? where " + "project_id="
                + projectId + " " + "and runname=? " + "and set_name=? "
                + "and ((assign =? " + "and type=1) " + "or (name=? " + "and type = 3)) ";
        stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        while (di.hasNext()) {
          Map.Entry<String, Object> item = di.next();
          String dataName = component.getName() + "." + item.getKey();
          stmt.setString(1, String.valueOf(item.getValue()));
          stmt.setString(2, runName);
          stmt.setString(3, setName);
          stmt.setString(4, dataName);
          stmt.setString(5, dataName);
          stmt.executeUpdate();
        }

      }

      // Messages, log entries and images are written before the state change, inside the same
      // transaction.
      logComResult(conn, runName, setName, component.getResult(), projectId);

      component.clearResult();

      // Writing the dependency state with the component's own state lets getCasesToRun1 release
      // dependants for states 2, 3 and 4.
      updateState(conn, component, runName, setName, component.getState(), projectId);
      updateDependState(conn, component, runName, setName, component.getState(), projectId);

      // Commits the data, the logs and both state changes together; any exception rolls all of
      // them back.
      conn.commit();
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
        }
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (rset != null) {
          rset.close();
        }

        if (conn != null) {
          conn.close();
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }

    }
  }

  /**
   * 
   * process finished case
   * 
   * @param testcase -
   * @param projectId -
   * @param conn -
   */

  public void processFinishedCase(TestSet testcase, Integer projectId, Connection conn) {
    // Cases without a parent are not recorded.
    if (testcase.getACParent() == null) {
      return;
    }

    PreparedStatement stmt = null;
    ResultSet rset = null;
    String runName = testcase.getRunName();
    String setName = testcase.getACParent().getTableName();
    String tableName = testcase.getTableName();
    String sqlstr = null;
    // The log state, not the run state, is the result being recorded; a checkpoint failure may
    // raise it to 4 below.
    int case_state = testcase.getLogState();

    try {
      // As in processFinishedCom, the conn argument is replaced by a session connection, which is
      // closed here.
      conn = this.session.connection();
      conn.setAutoCommit(false);
      if (case_state == 2) {

        // out put data
        sqlstr =
            "update allrun_set_io a,allrun_set_io b set a.value = b.value where a.project_id="
                + projectId + " " + "and a.runname=? " + "and a.set_name=? "
                + "and ((a.assign=concat_ws('.',?,b.name) and a.type=1) "
                + "or (a.name=concat_ws('.',?,b.name) and a.type=3)) ";
        // Copies the case's outputs into the parent set's rows that refer to it: a row with assign
        // case.x and type 1, or with name case.x and type 3, takes the value of a row named x.
        stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        stmt.setString(1, runName);
        stmt.setString(2, setName);
        stmt.setString(3, testcase.getName());
        stmt.setString(4, testcase.getName());
        stmt.executeUpdate();

        // process check points
        if (testcase.getType() == 0) {

          // 1. get all args and ret
          Map<String, String> args = getAllParams(conn, runName, tableName, testcase, projectId);

          // 2. evaluate checkpoint
          int totalCheck = 0;
          // Checkpoints are counted and evaluated only for a case (type 0); a set goes straight to
          // the state update.
          int checkFailed = 0;
          boolean result = false;
          CheckPointProcessor cpp = new CheckPointProcessor();
          // Checkpoints are the type-2 rows of the case's own table in this run whose name starts
          // with the case name.
          sqlstr =
              "select name,assign,value from allrun_set_io where project_id=" + projectId + " "
                  + "and runname=? " + "and set_name=? and name like ? "
                  + "and type = 2 ";

          stmt.close();
          stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
          stmt.setString(1, runName);
          stmt.setString(2, testcase.getTableName());
          stmt.setString(3, testcase.getName() + "%");
          rset = stmt.executeQuery();
          Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
          while (rset.next()) {
            try {
              String name = rset.getString(1);
              String assign = rset.getString(2);

              // checkpoint params get from assign last
              int lastindex = assign.lastIndexOf(";");
              // The expression is the text after the last semicolon, ignoring one trailing
              // semicolon: a;b;x>1; gives x>1, and text without a semicolon is used whole.
              if (lastindex == assign.length() - 1) {
                assign = assign.substring(0, lastindex);
                lastindex = assign.lastIndexOf(";");
              }
              assign = assign.substring(lastindex + 1);

              // Every checkpoint row counts toward the total, including one whose evaluation
              // throws.
              totalCheck += 1;
              // The parameters collected from the IO table and the components are what the
              // expression can refer to; an evaluation error counts as a failed check.
              try {
                result = cpp.evalCheckPoint(testcase, assign, args);
              } catch (Exception ex) {
                logger.debug("校验点验证错误:" + assign);
                logger.debug(ex.getMessage());
                result = false;
              }
              if (!result) {
                checkFailed += 1;
              }

              checkResult.put(name, result);
            } catch (SQLException sqle) {
              sqle.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          // 3. update check point result
          if (!checkResult.isEmpty()) {
            // Results are written as the text true or false into the checkpoint rows of the case's
            // table.
            sqlstr =
                "update allrun_set_io set value = ? " + "where " + "project_id="
                    + projectId + " " + "and runname=? " + "and set_name=? "
                    + "and type=2 " + "and name = ?";
            stmt.close();
            stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
            while (iter.hasNext()) {

              Map.Entry<String, Boolean> entry = iter.next();
              String name = entry.getKey();
              boolean res = entry.getValue();
              stmt.setString(1, String.valueOf(res));
              stmt.setString(2, runName);
              stmt.setString(3, tableName);
              stmt.setString(4, name);

              stmt.execute();
            }
          }

          // The checkpoint total is recorded on the case object.
          testcase.setTotalCheck(totalCheck);
          if (checkFailed > 0) {
            case_state = 4;
          }
        }
      }

      // Writes the final state to the case's row in the parent set and to every dependency on it,
      // which releases waiting cases.
      updateState(conn, testcase, runName, setName, case_state, projectId);
      updateDependState(conn, testcase, runName, setName, case_state, projectId);

      // Adds the case's requirement scene links in the same transaction, before the commit.
      saveRelationReq(conn, testcase, runName, setName, projectId);

      // The in-memory state is set after the table updates and before the commit.
      testcase.setState(case_state);
      conn.commit();
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
        }
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (rset != null) {
          rset.close();
        }

        if (conn != null) {
          conn.close();
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * 
   * save relation req
   * 
   * @param conn -
   * @param testcase -
   * @param runName -
   * @param setName -
   * @param projectId -
   * @throws SQLException -
   */
  private void saveRelationReq(Connection conn, TestSet testcase, String runName, String setName,
      Integer projectId) throws SQLException {
    // Records the requirement scenes behind this case in allrun_req_scene: one row per
    // tc_req_scene linked to the case's allcase row through fk_scene_id, with its requirement id
    // and name.
    ResultSet rset = null;
    StringBuffer sql = new StringBuffer();
    sql
        .append("insert into allrun_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)")
        .append(" select ").append(projectId).append(",").append("r.rqid,").append("r.name,")
        .append("?,?,")
        .append("t.pk_id,").append("scene_Name,").append(testcase.getIs_Invalidation()).append(",")
        .append("?,?")
        .append(" from requirement r inner join tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id ")
        .append("inner join allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.table_name=?")
        .append(" and a.project_id =").append(projectId);
    log.info("add relation req:" + sql.toString());
    PreparedStatement stmt = conn.prepareStatement(sql.toString());
    // Table name, RBT, set and run fill the select list, and the table name is bound again for the
    // allcase filter; String.valueOf turns a null value into the text null.
    stmt.setString(1, String.valueOf(testcase.getTableName()));
    stmt.setString(2, String.valueOf(testcase.getCase_RBT()));
    stmt.setString(3, String.valueOf(setName));
    stmt.setString(4, String.valueOf(runName));
    stmt.setString(5, String.valueOf(testcase.getTableName()));
    stmt.execute();
  }

  /**
   * 
   * get all case params from define
   * 
   * @param testcase -
   * @param projectId -
   * @return Map<String,String>
   */
  public Map<String, String> getAllCaseParamsFromDefine(TestSet testcase, Integer projectId) {
    // Only cases (type 0) have design parameters; other nodes get an empty map, and so do cases
    // whose lookup fails.
    if (testcase.getType() != 0) {
      return new HashMap<String, String>();
    }

    String tableName = testcase.getTableName();

    Connection conn = null;

    try {
      conn = this.session.connection();
      return getAllParamsFromDefine(conn, tableName, testcase, projectId);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return new HashMap<String, String>();
  }

    /**
     * 功能说明: 从allrun_set_io中获取参数列表
     * @param conn
     * @param runName
     * @param setName
     * @param testcase
     * @param projectId
     * @return
     */
    private Map<String,String> getAllParams(Connection conn,String runName,String setName,TestSet testcase, Integer projectId)
    {
        // Builds the parameter map that checkpoints are evaluated against. It starts from the IO
        // rows of the run and set except type 4, keyed by the part after the last semicolon, then
        // adds each component child's data items, which replace same-named entries. Errors are
        // printed and the map gathered so far is returned.
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sqlstr = null;
        String key;
        String value;
        HashMap<String,String> params = new HashMap<String,String>();
        try
        {
            sqlstr = new StringBuilder().append( "select name, value from allrun_set_io where project_id=?").append(" ")
            .append("and runname=?").append(" ")
            .append("and set_name=?").append(" ")
            .append("and type !=").append(4).append(" ").toString();
            stmt = conn.prepareStatement(sqlstr);
            stmt.setObject(1, projectId);
            stmt.setString(2, runName);
            stmt.setString(3, setName);
            rset = stmt.executeQuery();
            while(rset.next())
            {
                key = rset.getString(1);
                // order;user becomes user; a name whose only semicolon is its first character is
                // kept whole, since i must be above 0.
                int i = key.lastIndexOf(";");
                if(i > 0)
                    key = key.substring(i+1);
                params.put(key, rset.getString(2));
            }
            // Component data items are added last, so a component's value replaces an IO row with
            // the same key.
            Enumeration enumChildren = testcase.children();
            while(enumChildren.hasMoreElements())
            {
                AbstractCase ac = (AbstractCase)enumChildren.nextElement();
                if(ac instanceof ComponentTreeNode)
                {
                    ComponentTreeNode ctn = (ComponentTreeNode)ac;
                    String[] names = ctn.getDataItemNames();
                    for(int i=0;i<names.length;i++)
                    {
                        String name = names[i];
                        value = ctn.getDataItem(name);
                        params.put(name, value);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if ( stmt != null )
                    stmt.close();
                if ( rset != null )
                    rset.close();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }

        return params;
    }

    /**
     * 功能说明: 从allcase_set_io中获取参数列表
     * @param conn
     * @param setName
     * @param testcase
     * @param projectId
     * @return
     */
    private Map<String,String> getAllParamsFromDefine(Connection conn,String setName,TestSet testcase, Integer projectId)
    {
        // Reads design parameters from allcase_set_io. Rows of types other than 3 and 4 are stored
        // under their full names first, then type-4 rows are stored under the part after their
        // first dot and overwrite same-named entries. Errors are printed and the partial map is
        // returned.
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sqlstr = null;
        HashMap<String,String> params = new HashMap<String,String>();
        try
        {
            sqlstr = new StringBuilder().append( "select name, value from ").append(database)
                .append(".allcase_set_io where ")
                .append("project_id=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and type !=").append(4)
                .append(" and type !=").append(3).toString();
            stmt = conn.prepareStatement(sqlstr);
            stmt.setObject(1, projectId);
            stmt.setString(2, setName);
            rset = stmt.executeQuery();
            while(rset.next())
            {
                String name = rset.getString(1);
                String vl1 = rset.getString(2);
                params.put(name, vl1);
            }
            rset.close();
            stmt.close();
            sqlstr = new StringBuilder().append( "select name, value from ").append(database)
                .append(".allcase_set_io where ")
                .append("project_id=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and type =").append(4).append(" ").toString();
            stmt = conn.prepareStatement(sqlstr);
            stmt.setObject(1, projectId);
            stmt.setString(2, setName);
            rset = stmt.executeQuery();
            while(rset.next())
            {
                String name = rset.getString(1);
                String vl1 = rset.getString(2);
                // login.user becomes user; a name that starts with a dot or has none is kept
                // whole.
                int dotIndex = name.indexOf('.');
                if(dotIndex > 0)
                {
                    name = name.substring(dotIndex + 1);
                }
                params.put(name, vl1);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if ( stmt != null )
                    stmt.close();
                if ( rset != null )
                    rset.close();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Like executeUpdate, but binds with setObject, so Integer project ids reach the driver as
     * numbers; closes the statement even on failure.
     */
    private int runUpdate(Connection conn, String sql, Object... params) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * 功能说明: 设置案例运行结果
     * @param tcase
     * @param state
     */
    @SuppressWarnings("unchecked")
    public void setCaseState2(AbstractCase tcase, int state, Integer projectId)
    {
        // 没有父节点时不做记录
        if(tcase.getACParent() == null)
            return;

        // Records a result in the shared allrun tables, filtered by project, run and parent set.
        // The case state and the dependency states are updated first. For success or failure,
        // outputs, component logs, checkpoints and case logs follow, and errors are printed, not
        // thrown.
        Statement stmt = null;
        PreparedStatement pstmt = null;
        Connection conn = null;
        ResultSet rset = null;
        String sqlstr = "";
        try
        {
            conn = session.connection();
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            // Type 2 is taken as a component and reads its run env; any other type is cast to
            // TestSet for its run name.
            String runName = tcase.getType() == 2 ?
                    ((ComponentTreeNode)tcase).getRunEnv() : ((TestSet)tcase).getRunName();
            String setName = tcase.getACParent().getTableName();
            // 设置allrun_set结果
            sqlstr = new StringBuilder().append( "update allrun_set set case_state=").append(state).append(" where ")
                .append("project_id=?").append(" ")
                .append("and runname=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and case_name=?").append(" ").toString();

            runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName());
            // 设置allrun_set_dep结果
            sqlstr = new StringBuilder().append( "update allrun_set_dep set depend_state=").append(state).append(" where ")
                .append("project_id=?").append(" ")
                .append("and runname=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and depend=?").toString();

            // Releases the cases in the same run and set that wait on this one.
            runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName());
            // Only the final states 2 and 3 publish outputs and write logs.
            if(state == 3 ||
                    state == 2)
            {
                String argTable = "allrun_set_io";
                if(tcase instanceof ComponentTreeNode)
                {
                    ComponentTreeNode ctn = (ComponentTreeNode) tcase;
                    if(state == 2)
                    {
                        Map<String, Object> data = tcase.getAllDataItems();
                        Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
                        for(Map.Entry<String, Object> item; di.hasNext();)
                        {
                            item = di.next();
                            String itemName = new StringBuilder().append(tcase.getName()).append(".").append(item.getKey()).toString();
                            sqlstr = new StringBuilder().append( "update allrun_set_io set value = ?")
                                    .append(" where ")
                                    .append("project_id=?").append(" ")
                                    .append("and runname=?").append(" ")
                                    .append("and set_name=?").append(" ")
                                    .append("and ((assign =?").append(" ")
                                    .append("and type=").append(1).append(") ")
                                    .append("or (name=?").append(" ")
                                    .append("and type = ").append(3).append(")) ").toString();

                            // Item user of component c1 goes to rows whose assign is c1.user with
                            // type 1, or whose name is c1.user with type 3.
                            runUpdate(conn, sqlstr, String.valueOf(item.getValue()), projectId, runName, setName,
                                    itemName, itemName);
                        }
                    }
                    // 记录组件运行结果
                    logComResult(conn, runName, setName, ctn.getResult(), projectId);
                    // The component's result is logged on failure as well as on success, then
                    // cleared so it is not logged twice.
                    ctn.clearResult();

                }
                else if(tcase instanceof TestSet)
                {
                    TestSet tc = (TestSet) tcase;
                    // Copies type-1 values within the parent set: a row whose assign or name is
                    // the case name, a dot and a type-1 row's name takes that row's value. EXISTS
                    // keeps rows without a match from being set to NULL, and the ten bindings
                    // repeat project, run, set and case name for both parts.
                    sqlstr = new StringBuilder().append( "update ").append( argTable).append(" a set value=")
                            .append("(select value from ").append(argTable).append(" b where b.project_id=?").append(" ")
                            .append("and b.runname=?").append(" ")
                            .append("and b.set_name=?").append(" ")
                            .append("and b.type=").append( 1).append(" ")
                            .append("and ((a.assign = CONCAT_WS('.',?")
                            .append(", b.name) ")
                            .append("and a.type=").append( 1).append(") ")
                            .append("or (a.name=CONCAT_WS('.',?").append(",b.name) ")
                            .append("and a.type=").append( 3).append("))) ")
                            .append("where ")
                            .append("exists ")
                            .append("(select 1 from ").append(argTable).append(" c ")
                            .append("where ")
                            .append("c.project_id=?").append(" ")
                            .append("and c.runname=?").append(" ")
                            .append("and c.set_name=?").append(" ")
                            .append("and c.type=").append( 1).append(" ")
                            .append("and ((a.assign=CONCAT_WS('.',?").append(",c.name) ")
                            .append("and a.type=").append( 1).append(") ")
                            .append("or (a.name=CONCAT_WS('.',?")
                            .append(",c.name) ")
                            .append("and a.type=").append( 3)
                            .append(")))").toString();

                    runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName(), tcase.getName(),
                            projectId, runName, setName, tcase.getName(), tcase.getName());
                    if(tc.getType() == 0)
                    { // 检查点与日志
                        int totalCheck = 0;
                        int checkFailed = 0;
                        boolean result = false;
                        if(state == 2)
                        {// 判断案例集结果
                            CheckPointProcessor cpp = new CheckPointProcessor();
                            // All type-2 checkpoint rows of the parent set in this run are
                            // evaluated, not only those named after this case.
                            sqlstr = new StringBuilder().append( "select name,assign,value from ")
                                .append(argTable)
                                .append(" where project_id=?").append(" ")
                                .append("and runname=?").append(" ")
                                .append("and set_name=?").append(" ")
                                .append("and type = ").append(2).append(" ").toString();
                            pstmt = conn.prepareStatement(sqlstr);
                            pstmt.setObject(1, projectId);
                            pstmt.setString(2, runName);
                            pstmt.setString(3, setName);
                            rset = pstmt.executeQuery();
                            String name,assign;
                            Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
                            while(rset.next())
                            {// 检查每个检查点
                                try
                                {
                                    name = rset.getString(1);
                                    assign = rset.getString(2);
                                    totalCheck++;
                                    result = cpp.evalCheckPoint(tc, assign);
                                    if (result == false)
                                    {
                                        checkFailed++;
                                    }
                                    checkResult.put(name, result);
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Results are stored as true or false in the same type-2 rows.
                            if(!checkResult.isEmpty())
                            {
                                Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
                                while (iter.hasNext())
                                {
                                    Map.Entry<String, Boolean> entry = iter.next();
                                    name = entry.getKey();
                                    boolean res = entry.getValue();
                                    sqlstr=  new StringBuilder().append( "update ").append(argTable).append(" set value = ?").append(" ")
                                        .append("where ")
                                        .append("project_id=?").append(" ")
                                        .append("and runname=?").append(" ")
                                        .append("and set_name=?").append(" ")
                                        .append("and type=").append(2).append(" ")
                                        .append("and name = ?").toString();
                                    runUpdate(conn, sqlstr, String.valueOf(res), projectId, runName, setName, name);
                                }
                            }
                        }
                        tc.setTotalCheck(totalCheck);
                        tc.setCheckFailedCount(checkFailed);
                        // Any failed checkpoint raises the case to state 4 in memory and in
                        // allrun_set; a case log row is written either way.
                        if(checkFailed > 0)
                        {
                            tc.setState(4);
                            sqlstr = new StringBuilder().append( "update allrun_set set case_state=")
                                    .append(4)
                                    .append(" where project_id=?").append(" ")
                                    .append("and runname=?").append(" ")
                                    .append("and set_name=?").append(" ")
                                    .append("and case_name=?").append(" ").toString();

                            runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName());
                        }
                        addCaseLog(conn, tc, projectId);
                    }
                    else if(tc.getType() == 1)
                    {
                        // For a set of sets, each child still at state 0 gets its ready count and
                        // check total from the row counts of its table and its IO table.
                        Enumeration enumChildren = tc.children();
                        while(enumChildren.hasMoreElements())
                        {
                            TestSet childcase = (TestSet)enumChildren.nextElement();
                            if(childcase.getState() != 0)
                                continue;
                            String ctcTable = childcase.getTableName();
                            String ctcArgTable = new StringBuilder().append(childcase.getTableName()).append("_io").toString();
                            sqlstr = new StringBuilder().append( "select count(*) from ").append(ctcTable).toString();
                            rset = stmt.executeQuery(sqlstr);
                            if(rset != null && rset.next())
                            {
                                childcase.setReadyCaseCount(rset.getInt(1));
                            }
                            try
                            {
                                rset.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            sqlstr = new StringBuilder().append( "select count(*) from ").append(ctcArgTable).toString();
                            rset = stmt.executeQuery(sqlstr);
                            if(rset != null && rset.next())
                            {
                                childcase.setTotalCheck(rset.getInt(1));
                            }
                            try
                            {
                                rset.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            addCaseLog(conn, tc, projectId);
                        }
                    }
                }
            }
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try
            {
                stmt.close();
            }
            catch ( Exception e )
            {
            }
            try
            {
                if (pstmt != null)
                    pstmt.close();
            }
            catch ( Exception e )
            {
            }
            try
            {
                conn.close();
            }
            catch ( Exception e )
            {
            }
            try
            {
                rset.close();
            }
            catch ( Exception e )
            {
            }
        }
    }

    /**
     * 功能说明: 根据测试案例算出运行结束时间，调用测试案例运行时间
     * @param set
     * @param session
     */
    public void updateRunFinishedTime(TestSet set, String useTime,Session session, Integer projectId) {
        String startTime = "2009-09-10 10:51:38";
        Connection conn   = null;      // 连接对象
        PreparedStatement pstmt = null;  // 执行对象
        ResultSet rset = null;         // 结果集

        conn = session.connection();
        // Reads the run's start time from allrun, matched by a runtimetable equal to the set's run
        // name.
        String sql = new StringBuilder().append("select start from allrun where project_Id = ?")
            .append(" and runtimetable = ?").toString();
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setObject(1, projectId);
            pstmt.setString(2, set.getRunName());
            rset = pstmt.executeQuery();

            if (rset.next()) { startTime = rset.getString(1); }

            // The start text is split at its dashes: the year before the first, the month between
            // them, the day as the two characters after the last, and the next nine characters as
            // the space and clock time. These are reordered as month/day/year time for the
            // java.util.Date string constructor.
            String syear = startTime.substring(0, startTime.indexOf("-"));
            String smon = startTime.substring(startTime.indexOf("-")+1, startTime.lastIndexOf("-"));
            String sday = startTime.substring(startTime.lastIndexOf("-")+1, startTime.lastIndexOf("-")+3);
            String shour = startTime.substring(startTime.lastIndexOf("-")+3, startTime.lastIndexOf("-")+12);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date d = new java.util.Date(new StringBuilder().append(smon).append("/").append(sday).append("/").append(syear).append(shour).toString());

            // useTime carries the unit markers for day, hour, minute and second, and each number
            // is the text between the previous marker and its own, so 1日2时3分4秒 gives 1, 2, 3 and
            // 4. A marker that is absent or sits at index 0 counts as missing.
            int dayIndex = useTime.indexOf("日") > 0 ? useTime.indexOf("日") : 0;
            int hourIndex = useTime.indexOf("时") > 0 ? useTime.indexOf("时") : 0;
            int minIndex = useTime.indexOf("分") > 0 ? useTime.indexOf("分") : 0;
            int secIndex = useTime.indexOf("秒") > 0 ? useTime.indexOf("秒") : 0;

            int day = 0, hour = 0, min = 0, sec = 0;

            if (dayIndex > 0) { day = Integer.parseInt(useTime.substring(0, dayIndex).trim()); }
            if (hourIndex > 0) { hour = Integer.parseInt(useTime.substring(dayIndex+1, hourIndex).trim()); }
            if (minIndex > 0) { min = Integer.parseInt(useTime.substring(hourIndex+1, minIndex).trim()); }
            if (secIndex > 0) { sec = Integer.parseInt(useTime.substring(minIndex+1, secIndex).trim()); }

            Calendar cal = Calendar.getInstance();
            System.out.println(sdf.format(cal.getTime()));
            cal.setTime(d);
            // The parsed span is added to the start time, and the result, formatted to whole
            // seconds, becomes the run's finish.
            cal.add(Calendar.DATE, day);
            cal.add(Calendar.HOUR, hour);
            cal.add(Calendar.MINUTE, min);
            cal.add(Calendar.SECOND, sec);

            sql = new StringBuilder().append("update allrun set finish = ?")
                .append(" where project_Id = ?").append(" and runtimetable = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, sdf.format(cal.getTime()));
            pstmt.setString(2, String.valueOf(projectId));
            pstmt.setString(3, set.getRunName());
            pstmt.execute();
            conn.commit();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                rset.close();
                pstmt.close();
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves dataSource null; session must still be set before any database call.
     */
    public BackRuntimeDAO() {
    }

    public static void main(String[] args) {
        BackRuntimeDAO r=new BackRuntimeDAO();
        r.updateRunFinishedTime(null, null, null, 1);
    }

    // -----------------------------------------------------------------------------------------------
    // 以下方法实现为空
    public void setUserName(String userName)
    {
    }

    public void setDataportInfo(Map<String, Map<Integer, Map<String, Integer>>> dpMap)
    {
    }

    public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType,RuntimeStatistics rs, Integer projectid) throws Exception
    {

    }

    public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType, RuntimeStatistics rs, Integer projectid, Connection conn) throws Exception
    {
    }

    public Map<String, RCom> loadComponentInfo(Integer projectid) throws Exception
    {
        return null;
    }

    public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId) throws Exception
    {
    }

    public void restoreDataToDatapool(Integer projectId)
    {
    }

    public void removeUsedDataPkIdList(List<Integer> dataPKIdList)
    {
    }

    public void restoreDataToDatapool(Integer projectId, List<Integer> dataPkIdList)
    {
    }

    public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool, Connection conn)
    {
    }

    public Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet set, int[] caseTypes, Integer projectId)
            throws Exception
    {
        return null;
    }

    public boolean initTestSet2(Connection conn, Statement stmt, TestSet set, Integer projectId) throws Exception
    {
        return false;
    }

    public void getDataPortValueForCase(ComponentTreeNode comp, Integer projectId,
            Map<String, String> dataPortValueMap) throws Exception
    {
    }

    public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId, Map<String, String> dataPortValueMap)
            throws Exception
    {
    }}
