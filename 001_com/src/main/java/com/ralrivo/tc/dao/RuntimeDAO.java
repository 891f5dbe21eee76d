/*
 * Records and queries the runtime state of test runs over JDBC. A run gets an allrun row, and its
 * set definitions are copied into the allrun_set, allrun_set_dep and allrun_set_io tables tagged
 * with the run name; TestSet, RoleUser and ComponentTreeNode trees are then rebuilt from those
 * rows. While a run executes, callers pick the cases whose dependencies have ended, fill component
 * data items from io rows and from data pool tables, and write back outputs, check point results
 * and states as each case or component finishes. At the end, per-node rows go to allrun_caselog
 * and are rolled up by requirement level for the statistics methods. initRunTimeDB stores the
 * source and runtime names in fields that setRunEnvState and logUnFinishedCases read later, and
 * setDataportInfo must supply the data port map before any data pool method runs.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.runner.SetStatistics;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Inherits setDatabase, whose result is used as a schema prefix on many table names here, and
 * openSession and closeSession, which the data pool methods use to work on their own session
 * instead of the shared one.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO {

	/**
	 * Source and runtime names of the run last set up by initRunTimeDB on this instance.
	 * setRunEnvState passes runtimeDB to genReqLogData, and logUnFinishedCases compares case table
	 * names against it, so both need initRunTimeDB to have run first.
	 */
	private String sourceDB;
	private String runtimeDB;
	
	private final Map<String,Integer> tableIndex = new HashMap<String,Integer>();
	
	/**
	 * Shared formatter for the start and finish columns written to allrun; its pattern has no
	 * fraction of a second.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	Logger log = Logger.getLogger(RuntimeDAO.class);
	
	protected DataSource dataSource=null;
	/**
	 * Supplies the JDBC connection for the public methods that take no Connection, except those
	 * that call openSession and updateRunFinishedTime, which gets its own session argument. Those
	 * methods close the connection when they are done, so setSession must be called before any of
	 * them.
	 */
	protected Session session=null;
	
	static Logger logger = Logger.getLogger(RuntimeDAO.class);

	//数据驱动
	private Map<String,Map<Integer,Map<String,Integer>>>  dataPortMap= null;
	/**
	 * Maps a field name to the value drawn from the data pool for the current case.
	 * getDataPortValueForCase(Statement, ...) fills it, and getDataFromDatapool(Statement,
	 * ComponentTreeNode, Map, Integer) reads it.
	 */
	private Map<String,String> dataPortValueMap = null;
	/**
	 * Primary keys of pool rows taken with use type 1. restoreDataToDatapool(Integer) sets them
	 * back to unused, and removeUsedDataPkIdList drops ids that should stay used.
	 */
	private List<Integer> dataValuePkIdList =null;
	
	/**
	 * dpMap is keyed by case table name and then by data port id. Each inner map gives a field
	 * name to the number of its value column in tc_dp_values, plus a "useType" entry that picks
	 * the selection rule. Every data pool method reads this map, so it must be set before any of
	 * them runs.
	 */
	public void setDataportInfo(Map<String,Map<Integer,Map<String,Integer>>> dpMap) {	
		dataPortMap= dpMap;
	}
	
	public RuntimeDAO(DataSource ds) {
		dataSource=ds;
	}
	
	public void setSession(Session _session){
		session=_session;
	}
	
	/**
	 * Returns the state column of the run's allrun row, or -1 when no row matches the run name and
	 * project.
	 */
	public int getRunEnvState(String runName, Integer projectId) throws Exception {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		String sqlstr = null;
		ResultSet rset = null;
		try {
			conn=session.connection();
			sqlstr = "select state from allrun where runName = ? and project_Id='" + projectId + "'";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1,runName);
			rset = stmt.executeQuery();
			if ( rset == null || !rset.next()) {
				return -1;
			}
			return rset.getInt(1);
		} finally {
			closeConnection(rset,stmt, conn);
		}	

	}
	
	/**
	 * Builds one RunEnvInfo per allrun row. The query has no project condition, so rows of all
	 * projects are returned. Start and finish pass through StringUtil.getFormatDate.
	 */
	public Vector<RunEnvInfo> getAllRunEnvInfo(Integer projectId) throws Exception {

		Connection conn = null;
		Statement stmt = null;
		
		String sqlstr = null;
		ResultSet rset = null;
		Vector<RunEnvInfo> reis = new Vector<RunEnvInfo>();
		try {
			conn=session.connection();
			stmt = conn.createStatement();
			sqlstr = "select * from allrun ";
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
				rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				reis.add(rei);
			}
			return reis;
		} finally {
			closeConnection(rset,stmt, conn);
		}	

	}
	
	/**
	 * Treats the run as planned when planlog holds at least one row whose PLANNAME equals runName
	 * for the project. No row, or a count below 1, gives false.
	 */
	public boolean isPlanedRun(String runName, Integer projectId) throws Exception
	{

		Connection conn = null;
		Statement stmt = null;
		
		String sqlstr = null;
		ResultSet rset = null;
		boolean isPlan = false;
		try {
			conn=session.connection();
			stmt = conn.createStatement();
			sqlstr = "select count(*) from planlog where PLANNAME = '"+ runName + "' and project_ID = '" + projectId + "'";
			rset =stmt.executeQuery(sqlstr);
			if ( rset == null || !rset.next())
			{
				isPlan = false;
			} else
			{
				if (rset.getInt(1) <1)
				{
					isPlan = false;
				}else
				{
					isPlan = true;
				}
			}
		} finally {
			closeConnection(rset,stmt, conn);
		}	
		return isPlan ;
	}

	/**
	 * Reads the allrun row in the project's schema and maps it the same way as getAllRunEnvInfo.
	 * Returns null when no row matches. Takes a connection from the session and closes it.
	 */
	public RunEnvInfo getRunEnvInfo(String runName, Integer projectId) 
			throws Exception
	{
		Connection conn = null;
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			conn=session.connection();
			stmt = conn.createStatement();
			sqlstr = "select * from "+setDatabase(projectId)+".allrun where runname = '" + runName + "' and project_id = '"+projectId+"'";
			rset = stmt.executeQuery(sqlstr);
			if ( rset == null || !rset.next()) {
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
			rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
			rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
			
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			
			return rei;
		} finally {
			closeConnection(rset,stmt, conn);
		}	

	}
	
	
	/**
	 * Uses the same mapping as the session variant, but on the caller's connection, which stays
	 * open; only the statement and result set are closed.
	 */
	public RunEnvInfo getRunEnvInfo(String runName, Integer projectId, Connection conn) 
			throws Exception
	{
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			stmt = conn.createStatement();
			sqlstr = "select * from "+database+".allrun where runname = '" + runName + "' and project_id = '" + projectId+"'";
			rset = stmt.executeQuery(sqlstr);
			if ( rset == null || !rset.next()) {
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
			rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
			rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
			
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			
			return rei;
		} finally {
			closeConnection(rset,stmt, null);
		}	

	}
	
	
	/**
	 * Delegates to the four-argument form, which also filters on the run name, on a session
	 * connection that is closed afterwards.
	 */
	public RunEnvInfo getSetRunInfo(String setName, Integer projectId, String runName) 
			throws Exception
	{
		Connection conn = null;
		RunEnvInfo rei = null;
		try {
			conn=session.connection();
			rei = getSetRunInfo(setName,conn, projectId, runName);
			return rei;
		} finally {
			closeConnection(null,null, conn);
		}	
	}
	
	/*
	 * 得到最新记录
	 */
	public RunEnvInfo getSetRunInfo(String setName, Connection conn, Integer projectId, String runname) 
			throws Exception
	{
		// Finds the newest run of the set in two steps: max(start) for the set, run and project,
		// then the row with exactly that start string. Returns null when no row comes back or the
		// maximum is null or blank, which is what max gives over no matching rows. Start and
		// finish are parsed with a pattern that needs a fraction of a second after the seconds.
		PreparedStatement pstmt = null;

		String sqlstr = null;
		
		ResultSet rset = null;
		try
		{
			sqlstr = "select max(start) from allrun where setName = ? and runname='"+runname+"' and project_Id='"+projectId+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,setName);

			rset = pstmt.executeQuery();
			if ( rset == null || !rset.next()) {
				return null;
			}
			String date = rset.getString(1); 
			if ( date == null || date.trim().equals(""))
			{
				return null;
			}
			// The first statement and result set are closed here because both variables are reused
			// for the second query. The finally block only sees the second pair and leaves the
			// connection open.
			try{
				pstmt.close();
				rset.close();
			}catch (Exception e)
			{
				// ignore
			}
			sqlstr = "select * from allrun where setName = ? and start = ? and project_Id='"+projectId+"' and runname='"+runname+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,setName);
			pstmt.setString(2, date);
			rset = pstmt.executeQuery();
			if ( rset == null || !rset.next()) {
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
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			rei.setStart(sdf.parse(rset.getString("start")));
			rei.setFinish(sdf.parse(rset.getString("finish")));
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			
			return rei;
		} finally {
			closeConnection(rset,pstmt,null);
		}
	}
	
	/*
	 * 得到最新记录
	 */
	public RunEnvInfo getSetRunInfo(String setName, Connection conn, Integer projectId) 
			throws Exception
	{
		// Does the same two-step lookup without the run name filter, so it returns the newest run
		// of the set across all run names. Start and finish are parsed here with seconds only.
		PreparedStatement pstmt = null;

		String sqlstr = null;
		
		ResultSet rset = null;
		try
		{
			sqlstr = "select max(start) from allrun where setName = ?  and project_Id='"+projectId+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,setName);

			rset = pstmt.executeQuery();
			if ( rset == null || !rset.next()) {
				return null;
			}
			String date = rset.getString(1); 
			if ( date == null || date.trim().equals(""))
			{
				return null;
			}
			try{
				pstmt.close();
				rset.close();
			}catch (Exception e)
			{
				// ignore
			}
			sqlstr = "select * from allrun where setName = ? and start = ? and project_Id='"+projectId+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,setName);
			pstmt.setString(2, date);
			rset = pstmt.executeQuery();
			if ( rset == null || !rset.next()) {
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
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			rei.setStart(sdf.parse(rset.getString("start")));
			rei.setFinish(sdf.parse(rset.getString("finish")));
			
			rei.setRunner(rset.getString("runner"));
			rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
			
			return rei;
		} finally {
			closeConnection(rset,pstmt,null);
		}
	}

	/**
	 * Runs the setup on a session connection and commits. An SQLException is rolled back and
	 * rethrown as a plain Exception carrying its message. The connection is closed in either case.
	 */
	public boolean initRunTimeDB(String sourceDB, String runtimeDB,
			String runName, TestSet setToRun,
			String description, boolean replaceExistsDB, Integer projectId,
			String userName) throws Exception
	{
		Connection conn = null;
		try {
			conn=session.connection();
			this.initRunTimeDB(sourceDB, runtimeDB, runName, setToRun, description, replaceExistsDB, projectId, userName, conn);
			conn.commit();
		} catch (SQLException sqle) {
			
			sqle.printStackTrace();
			try{
				conn.rollback();
			}catch (Exception e)
			{
				// ignore
			}
			throw new Exception("初始化运行环境失败。" +sqle.getLocalizedMessage());
		} finally {
			closeConnection(null,null, conn);
		}
		
		return true;
	}
	
	/**
	 * Registers the run, copies the project's role users into allrun_roleuser under runtimeDB, and
	 * commits on the given connection. It also stores sourceDB and runtimeDB in the fields read
	 * later. It sets setToRun's run name to runtimeDB, so later lookups that use
	 * setToRun.getRunName() see runtimeDB, not runName.
	 */
	public boolean initRunTimeDB(String sourceDB, String runtimeDB,
			String runName, TestSet setToRun, String description,
			boolean replaceExistsDB, Integer projectId, String userName, Connection conn) throws Exception
	{
		this.sourceDB = sourceDB;
		this.runtimeDB = runtimeDB;
		
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			String database = setDatabase(projectId);
			stmt = conn.createStatement();
			// Positional insert, so the allrun column order must match the bind order: project id,
			// sourceDB, runtimeDB, runName, userName, set table name, set version, description,
			// state -1, the current time twice, and a final 1.
			sqlstr = "insert into "+database+".allrun values (?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt =conn.prepareStatement(sqlstr);
			
			int i=1;
			
			pstmt.setInt(i++,projectId);
			pstmt.setString(i++,sourceDB);
			pstmt.setString(i++, runtimeDB);
			pstmt.setString(i++,runName);
			pstmt.setString(i++,userName);
			pstmt.setString(i++,setToRun.getTableName());
			pstmt.setString(i++,setToRun.getVersion());
			pstmt.setString(i++,description);
			pstmt.setInt(i++,-1);
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setInt(i++, 1);

			pstmt.execute();

			// The select takes every ROLEUSER column plus one literal, runtimeDB as set_name, so
			// allrun_roleuser needs exactly one more column than ROLEUSER. The following update
			// puts every copied user back to State 0, which is the state getUserEnterCase looks
			// for.
			sqlstr = "insert into "+database+".allrun_roleuser select *,'"+runtimeDB+"' set_name from ROLEUSER where project_id = '"+projectId+"'";
			stmt.execute(sqlstr);
			
			sqlstr = "update "+database+".allrun_roleuser set State = 0 where project_id = '"+projectId+"' and set_name = '"+runtimeDB+"'";
			stmt.execute(sqlstr);

			setToRun.setRunName(runtimeDB);
			
			conn.commit();
		} catch (SQLException sqle) {
			
			sqle.printStackTrace();
			try{
				conn.rollback();
			}catch (Exception e)
			{
				// ignore
			}
			throw new Exception("初始化运行环境失败。" +sqle.getLocalizedMessage());
		} finally {
			closeConnection(null,pstmt, null);
			closeConnection(null,stmt, null);
		}
		
		return true;

	}
	
	
	/**
	 * Copies a set's definition rows into the shared run tables tagged with the set's run name.
	 * The source tables are the one named by its typeTest and the same name with _dep and _io. It
	 * then resets case and dependency states to 0, fills input values, and rebuilds the set's
	 * children from the copied case rows. The set's table name and run name must already be set.
	 */
	private void initTestSet(Connection conn, TestSet set, Vector<Argument> args, Integer projectId) throws SQLException {
		String sql=null;
		Statement stmt =null;
		String sqlstr = null;
		ResultSet rset =null;
		PreparedStatement pstmt=null;
		try
		{
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName ;
			String fromSetDep = fromTableName + "_dep" ;
			String fromSetIO = fromTableName + "_io" ;
			
			String toSet = "allrun_set";
	            	String toSetDep = "allrun_set_dep";
	            	String toSetIO = "allrun_set_io";
			stmt = conn.createStatement();
	            	// The literal run name is spliced in as the column between set_name and flag,
	            	// so the allrun_set column order has to match this select list.
	            	sqlstr = "insert into "+toSet+" select project_Id,case_name,case_clazz,case_type,case_role,case_data," +
			"table_name,wl_action,wl_case,version,description,case_state,set_name,'" + set.getRunName() + "',flag from "+fromSet+" where set_name='"+ set.getTableName()
			+"' and project_Id='"+projectId+"'";
	            	stmt.execute(sqlstr);
	            	
	            	sqlstr = "update "+toSet+" set case_state = 0 where  set_name = '"+set.getTableName() +"' and project_id = '"+projectId+"' and runname='" + set.getRunName() + "'";
	            	stmt.execute(sqlstr);
		
			sql = "insert into "+toSetDep+" select project_id,case_name,depend,depend_state,set_name,'" + set.getRunName() + "' from "+fromSetDep+" where set_name = '"+ set.getTableName() 
			+"' and project_Id='"+projectId+"'";
			stmt.execute(sql);
			sql = "update "+toSetDep+" set depend_state = 0 where set_name='"+set.getTableName()+"' and project_id = '" + projectId + "' and runname='" + set.getRunName() + "'";
			stmt.execute(sql);
			
			// Input and output rows are copied with their values unchanged; unlike cases and
			// dependencies, their state is not reset.
			sql = "insert into "+toSetIO+" select project_id,type,name,assign,value,description,state,set_name,'" + set.getRunName() + "' from "+fromSetIO+" where set_name='"+ set.getTableName() 
			+"' and project_Id='"+projectId+"'";
			stmt.execute(sql);
			
	            	// Children are cleared before the rows read below rebuild them, so the set
	            	// ends up holding only those rows.
	            	set.removeAllCases();
	            	TestSet parent = (TestSet)set.getACParent();
	            	// A root set takes its input values from args: each argument overwrites the
	            	// type 0 row with the same name in this run and set. A nested set instead
	            	// pulls values from its parent's definition io table.
	            	if (parent == null) {
	            		if (args != null && args.size() > 0) {
	            			sqlstr = "update "+toSetIO+" set value = ? where runname = '"+set.getRunName() +"' and set_name='" + set.getTableName() + "' " + 
	            				"and name = ? and type = ? " +
	            						"and project_Id='"+projectId+"'" ;
	            			pstmt = conn.prepareStatement(sqlstr);
	            			Iterator<Argument> iargs = args.iterator();
	            			while (iargs.hasNext()) 
	            			{
	            				Argument arg = iargs.next();
	            				pstmt.setString(1, (String)arg.getValue());
	            				pstmt.setString(2, arg.getName());
	            				pstmt.setInt(3, 0);
	            				pstmt.execute();
	            			}
	            			pstmt.close();
	            		}
	            	} else {
	            		// The parent's io table is its typeTest plus _io. This first update fills
	            		// type 0 rows from type 4 parent rows named '<set name>.<row name>'. For
	            		// example, for set name S and row p, the parent row S.p supplies the
	            		// value. The EXISTS condition stops rows without such a parent row from
	            		// being set to null.
	            		String parentIOTable = parent.getTypeTest() + "_io";

	            		sqlstr = "update "+toSetIO+" a set value = (" +
	            				"select value from "+parentIOTable+" b where " +
	            				" project_Id = '"+projectId+"' and set_Name = '"+parent.getTableName()+"' and b.name = CONCAT_WS('.',?,a.name) " +
	            				"and b.type = ? and a.type = ? ) where" +
	            				" project_Id = '"+projectId+"' and set_Name = '"+parent.getTableName()+"' and a.type = ?" +
	            				" and exists ( select 1 from "+parentIOTable+" c where " +
	            				" project_Id = '"+projectId+"' and set_name = '"+parent.getTableName()+"' and c.name = CONCAT_WS('.',?,a.name) and c.type = ? " +
	            				"and a.type = ?)";
	            		pstmt = conn.prepareStatement(sqlstr);
	            		pstmt.setString(1,set.getName());
	            		pstmt.setInt(2, 4);
	            		pstmt.setInt(3, 0);
	            		pstmt.setInt(4, 0);

	            		pstmt.setString(5,set.getName());
	            		pstmt.setInt(6, 4);
	            		pstmt.setInt(7, 0);
	            		pstmt.execute();
	            		pstmt.close();
	            		
	            		// Second pass: a parent row of type 0 or 3 whose assign is '<set
	            		// name>.<row name>' supplies the value of the type 0 row. Again, only rows
	            		// with such a parent row are updated.
	            		sqlstr = "update "+toSetIO+" a set value = (" +
	            				"select value from "+parentIOTable+" b where " +
	            				" project_Id = '"+projectId+"' and set_name = '"+parent.getTableName()+"' and b.assign = CONCAT_WS('.',?,a.name) " +
	            				"and b.type in (?,?) and a.type = ? ) where" +
	            				" project_Id = '"+projectId+"' and set_name = '"+parent.getTableName()+"' and a.type = ? " +
	            				"and exists ( select 1 from "+parentIOTable+" c where " +
	            				" project_Id = '"+projectId+"' and set_name = '"+parent.getTableName()+"' and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) " +
	            				"and a.type = ?)";
	            		pstmt = conn.prepareStatement(sqlstr);
	            		pstmt.setString(1,set.getName());
	            		pstmt.setInt(2, 0);
	            		pstmt.setInt(3, 3);
	            		pstmt.setInt(4, 0);
	            		pstmt.setInt(5, 0);
	            		pstmt.setString(6,set.getName());
	            		pstmt.setInt(7, 0);
	            		pstmt.setInt(8, 3);
	            		pstmt.setInt(9, 0);
	            		pstmt.execute();
	            		pstmt.close();
	            	}

	            	// Reloads the copied case rows. Case type 2 becomes a ComponentTreeNode. Any
	            	// other type becomes a TestSet child whose typeTest is allcase_set for type 0
	            	// or allset_set for type 1; other types get no typeTest here.
	            	sqlstr = "select case_name,case_clazz,case_type,case_role,case_data," +
	            			"table_name,wl_action,wl_case,set_name,runname from "+toSet+" where runname = '"+set.getRunName()+"' and set_name='"+
	            			set.getTableName()+"' and project_id='"+projectId+"'" ;
            	rset = stmt.executeQuery(sqlstr);
            	int i=0;
            	while (rset != null && rset.next()) {
            		i++;
            		String name = rset.getString(1);
            		String clazz = rset.getString(2);
            		int type = rset.getInt(3);
            		String role1 = rset.getString(4);
            		String data = rset.getString(5);
            		String tablename = rset.getString(6);
            		int wlAction = rset.getInt(7);
            		String wlCases = rset.getString(8);
            		String setName = rset.getString(9);
            		String runname = rset.getString(10);
            		
    				AbstractCase testcase = null; 
    				if (type == 2) {
    					testcase = new ComponentTreeNode(name);
    				} else {
    					testcase = new TestSet(set,name,clazz,role1,data); 
    					((TestSet) testcase).setTableName(tablename);
    					((TestSet) testcase).setRunName(runname);
    					if (type == 0) {
    						((TestSet) testcase).setTypeTest("allcase_set");
    					} else if (type == 1) {
    						((TestSet) testcase).setTypeTest("allset_set");
    					}
    				}
    				testcase.setType(type);
		    		testcase.setClazz(clazz);
		    		testcase.setRole(role1);
		    		testcase.setDataName(data);
		    		testcase.setScriptName(data);
		    		testcase.setWlAction(wlAction);
		    		testcase.addWlCases(wlCases);
		    		testcase.setSetName(setName);
	            			set.addCase(testcase);            		
            	}
            	// The ready count is the number of rows read, whatever their type.
            	set.setReadyCaseCount(i);
            	set.setInitialized(true);
		}
		finally 
		{
			closeConnection(rset,pstmt, null);
			closeConnection(null,stmt, null);
		}
	}
	
	/**
	 * Appends the case name followed by '#', and nothing for null. '#' is the separator that
	 * initTestSet2 expects in case names, matched as '<name>#%'.
	 */
	private void getRootString(AbstractCase set, StringBuffer sb) {
		if (set == null) {
			return;
		}
		sb.append(set.getName() + "#");
	}
	
	/**
	 * Synchronized entry that loads the set without arguments. It always returns true and lets SQL
	 * errors propagate.
	 */
	public synchronized boolean initTestSet2(Connection conn, Statement stmt, TestSet set, Integer projectId) throws Exception
	{
		initTestSet2(conn, stmt, set, null,projectId);
		return true;
	}
	
    /**
     * Rebuilds the direct children of set from allrun_set rows of its run and table that are still
     * in state 0 and whose case name starts with '<set name>#'. Rows come ordered by wl_action.
     * The caller's statement is used and left open; only the result set is closed.
     */
    public void initTestSet2(Connection conn, Statement stmt, TestSet set, Vector<Argument> args, 
    		Integer projectId) throws SQLException {
		ResultSet rset =null;
		StringBuffer sqlstr = new StringBuffer();
		try
		{
			String database = setDatabase(projectId);
			
			String toSet = database+".allrun_set";

        	set.removeAllCases();
        	// Sets of type 1 load only case rows (type 0); any other set type loads only component
        	// rows (type 2). For example, a type 1 set named S loads the S#... cases and never
        	// components.
        	int type = set.getType() == 1 ? 0 : 2;      	
        	
            if (sqlstr.length() > 0) {
        		sqlstr.delete(0, sqlstr.length());
        	}
    		sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data," +
        			"table_name,wl_action,wl_case,set_name,runname,flag from "+toSet+" where " +
        					"runname = '"+set.getRunName()+"' and set_name='"+set.getTableName()+ "' and " +
        					"case_type="+type+" and case_state=0 " +
        					"and case_Name like '"+set.getName()+"#%' and project_id='"+projectId+"' order by wl_action");
    		log.debug("logstr:"+sqlstr.toString());
        	rset = stmt.executeQuery(sqlstr.toString());
        	int i=0;
        	while (rset != null && rset.next()) 
        	{
        		i++;
        		String name = rset.getString(1);
        		String clazz = rset.getString(2);
        		type = rset.getInt(3);
        		String role1 = rset.getString(4);
        		String data = rset.getString(5);
        		String tablename = rset.getString(6);
        		int wlAction = rset.getInt(7);
        		String wlCases = rset.getString(8);
        		String setName = rset.getString(9);
        		String runname = rset.getString(10);
        		// flag holds the component id; only component nodes receive it, through
        		// setFk_com_id.
        		int comId=rset.getInt(11);
        		
				AbstractCase testcase = null; 
				if (type == 2) 
				{
					testcase = new ComponentTreeNode(name);
					testcase.setFk_com_id(comId);
				} else 
				{
					testcase = new TestSet(set,name,clazz,role1,data); 
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					if (type == 0) 
					{
						((TestSet) testcase).setTypeTest("allcase_set");
					} else if (type == 1) 
					{
						((TestSet) testcase).setTypeTest("allset_set");
					}
				}
				testcase.setType(type);
	    		testcase.setClazz(clazz);
	    		testcase.setRole(role1);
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
		}catch (SQLException ex)
		{
			// The query text is logged before the exception is rethrown, so the failing statement
			// is visible in the log.
			log.error(ex.getMessage());
			log.error("sql:"+sqlstr.toString());
			throw ex;
		}
		finally 
		{
			closeConnection(rset,null, null);
		}

    }
		
	/**
	 * Fills a component's data items for its run from allrun_set_io in three stages. First come
	 * its own type 4 rows, then the outputs, exchanges and inputs read by getOutAndExchangeDatas,
	 * then the values prepared by each enclosing set, walking up the parent chain. The component's
	 * run env must already be set, since every query filters on it.
	 */
	private void initComponent(Statement stmt, ComponentTreeNode  comp, Integer projectId) throws Exception
	{
		log.info("*************************comp.getName:"+comp.getName()+"\n*****************");
		ResultSet rset =null;
		try
		{
			String database = setDatabase(projectId);
			Map<String, String> mp_argname = new HashMap<String,String>();
			String runName=comp.getRunEnv();
			
			//查询入参
			String ioTable = database+".allrun_set_io";
			// SUBSTRING_INDEX(name,'.',-1) keeps the text after the last dot, so a row named
			// 'C.user' for component C becomes item 'user'. The LIKE pattern 'C.%' limits the rows
			// to this component.
			String sqlstr = "select SUBSTRING_INDEX(name,'.',-1),value from " + ioTable + " where " +
			"project_id="+projectId+" " +
			"and runname='"+runName+"' " +
			"and name like '" + comp.getName() + ".%' " +
			"and type="+4+" ";
			rset = stmt.executeQuery(sqlstr);
			while(rset.next())
			{
				String name = rset.getString(1);
				String value = rset.getString(2);
				comp.setDataItem(name, value);
			}
			// getOutAndExchangeDatas fills mp_argname with argument-name-to-data-name pairs, and
			// each ancestor below extends it. The loops use it to follow a chain of assignments to
			// the name that finally receives a value.
			rset.close();
			
			//查询出参和交换参数
			getOutAndExchangeDatas(comp,projectId,runName,ioTable,mp_argname,stmt,rset);

			//查询所有的准备参数
			TestSet testset = (TestSet)comp.getACParent();
			while(testset!=null)
			{
				// For each ancestor, type 0 and 3 rows assigned from '<set name>.' are mapped from
				// argname to their assign, with dots turned into '#'. The inner loop follows the
				// map from that assign until a name has no further entry. The value is stored only
				// if at least one step was taken, under the last name reached. Example: with b→c
				// and c→d already mapped, a row with assign b sets item d; if b has no entry,
				// nothing is set.
				String setname = testset.getName();
				sqlstr = "select name, assign,value,type from " + ioTable + " where " +
						"project_id="+projectId+" " +
						"and runname='"+runName+"' " +
					"and assign like '" + setname + ".%' " +
					"and type in ("+0+","+3+") ";
				
				log.debug("sql:"+sqlstr);
				rset = stmt.executeQuery(sqlstr);
				String rootdataname =null;
				while(rset.next())
				{
					String argname=rset.getString(1);
					String dataname= rset.getString(2);
					rootdataname=null;
					dataname=dataname.replace(".", "#");
					mp_argname.put(argname, dataname);
					// follow the mapping chain to its root data name
					while(mp_argname.get(dataname)!=null)
					{
						rootdataname = (String)mp_argname.get(dataname);
						dataname=rootdataname;
					}
					String value = rset.getString(3);
					if(rootdataname!=null)
					{
						comp.setDataItem(rootdataname, value);
					}
				}
				//数据文件
				sqlstr = "select SUBSTRING_INDEX(name,'.',1), SUBSTRING_INDEX(name,'.',-1),value from " + ioTable + " where " +
							"project_id="+projectId+" " +
							"and runname='"+runName+"' " +
						"and name like '" + setname + ".%' " +
						"and type in ("+4+") ";
				// Data file rows of the ancestor: the text before the first dot is the argument
				// name and the text after the last dot is the column. They are joined as
				// '<arg>#<column>' and resolved through the same chain. Example: a row named F.col
				// maps F → F#col, and sets an item only if F#col itself maps further.
				log.debug("sql:"+sqlstr);
				rset = stmt.executeQuery(sqlstr);
				rootdataname =null;
				while(rset.next())
				{
					String argname=rset.getString(1);
					String dataname= argname.concat("#").concat(rset.getString(2));
					rootdataname=null;
					mp_argname.put(argname, dataname);
					while(mp_argname.get(dataname)!=null)
					{
						rootdataname = (String)mp_argname.get(dataname);
						dataname=rootdataname;
					}
					String value = rset.getString(3);
					if(rootdataname!=null)
					{
						comp.setDataItem(rootdataname, value);
					}
				}
				// Moves to the next enclosing set. The loop ends at the root, whose ACParent is
				// null.
				testset = (TestSet)testset.getACParent();
			}
		}finally 
		{
			closeConnection(rset,null, null);
		}
	}
	
	/**
	 * Resets the ids collected in dataValuePkIdList on a fresh session from openSession, then
	 * commits. Errors are only logged.
	 */
	public void restoreDataToDatapool(Integer projectId) {
		Connection conn = null;
		Session session =null;
		try
		{
			session = openSession();
			conn=session.connection();
			restoreDataToDatapool(projectId, dataValuePkIdList, conn);
			conn.commit();
		}
		catch (Exception ex){
			log.error(ex.getMessage());
		}
		finally{
			closeConnection(null,null,conn);
		}
	}
	
	/**
	 * Same as the overload above, but for an explicit list of ids.
	 */
	public void restoreDataToDatapool(Integer projectId, List<Integer> dataPkIdList) {
		Connection conn = null;
		Session session =null;
		try
		{
			session = openSession();
			conn=session.connection();
			restoreDataToDatapool(projectId, dataPkIdList, conn);
			conn.commit();
		}
		catch (Exception ex){
			log.error(ex.getMessage());
		}
		finally{
			closeConnection(null,null,conn);
		}
	}
	
	/**
	 * 恢复被使用的数据
	 */
	public void restoreDataToDatapool(Integer projectId, List<Integer> dataPkIdList, Connection conn) {
		// Marks every listed pool row as unused again (is_used = 0) in one batch on the caller's
		// connection. A null or empty list does nothing. SQL errors are printed, not thrown, and
		// the caller does the commit.
		PreparedStatement pstmt = null;
		
		try {
			if (dataPkIdList == null || dataPkIdList.size() ==0) {
				return;
			}
			
			String sql = "update "+setDatabase(projectId)+".tc_dp_values set is_used = 0 where pk_id =?";
			pstmt = conn.prepareStatement(sql);
			
			Iterator<Integer> iter = dataPkIdList.iterator();
			while (iter.hasNext()) {
				int pkId = iter.next();
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			closeSession(null,pstmt,null,null);
		}
	}

	/**
	 * Drops the given ids from the field list, so a later restoreDataToDatapool(Integer) leaves
	 * those rows marked used. Nothing happens until getDataPortValueForCase has created the list.
	 */
	public void removeUsedDataPkIdList(List<Integer> dataPkIdList) {
		if (dataValuePkIdList != null) {
			dataValuePkIdList.removeAll(dataPkIdList);
		}
	}

	/**
	 * 获取数据
	 */
	public List<Integer> getDataFromDatapool(Statement stmt, ComponentTreeNode  comp, Integer projectId) throws Exception
	{
		// Draws pool rows for a component and sets its data items directly. fieldMap maps each
		// field name to a data item name, both taken from type 0 rows assigned from this
		// component. Returns null when the port map of the parent's table is empty or no such row
		// exists; otherwise returns the ids drawn with use type 1.
		ResultSet rset =null;
		List<Integer> dataPkIdList =null;
		
		TestSet tcase = (TestSet)comp.getACParent();
		
		Map<Integer,Map<String,Integer>> parmList = dataPortMap.get(tcase.getTableName());
		String runName=comp.getRunEnv();
		
		String ioTable = setDatabase(projectId)+".allrun_set_io";
		Map<String,String> fieldMap =new HashMap<String,String>();
		if (parmList.size() > 0) {
			String sqlstr = "select name,assign,value,type from " + ioTable + " where " +
					"project_id="+projectId+" " +
					"and runname='"+runName+"' " +
				"and assign like '" + comp.getName() + ".%' " +
				"and type="+0;
			log.debug("数据池—sql:"+sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while(rset.next())
			{
				// Dots become '#' first, so names split on either character. Example: name
				// 'S.acct' and assign 'C.user' give the pair acct → user.
				String key =rset.getString(1).replace(".", "#");
				String value=rset.getString(2).replace(".", "#");
				fieldMap.put(key.substring(key.lastIndexOf("#")+1),value.substring(value.lastIndexOf("#")+1));
			}
			rset.close();
			if(fieldMap.size()>0)
			{
				parmList =removeOtherRelationInCase(parmList,fieldMap);
				dataPkIdList = getDataFromPool(stmt,comp,projectId,parmList,fieldMap);
			}
		}
		return dataPkIdList;
		
	}
	
	/**
	 * 去除其它不相关项
	 */
	private Map<Integer, Map<String,Integer>> removeOtherRelationInCase(
				Map<Integer, Map<String,Integer>> parmList,
				Map<String, String> fieldMap) {
		// For each data port, keeps only the fields that appear in fieldMap plus useType, and
		// drops a port when only useType is left. Example: port 7 {useType, user, pwd, extra} with
		// fieldMap {user, pwd} becomes {useType, user, pwd}, while port 8 {useType, other} is
		// dropped.
		Map<Integer, Map<String,Integer>> newParamList = new HashMap<Integer, Map<String,Integer>>();
		Iterator<Map.Entry<Integer, Map<String,Integer>>> iter = parmList.entrySet().iterator();
		while (iter.hasNext()) {
			Map<String,Integer> newParamMap = new HashMap<String,Integer>();
			Map.Entry<Integer, Map<String,Integer>> entry = iter.next();
			Map<String,Integer> paramMap = entry.getValue();
			Iterator<String> keyIter = paramMap.keySet().iterator(); 
			while (keyIter.hasNext()){
				String key =(String)keyIter.next();
				if (fieldMap.containsKey(key) || key.equals("useType")) {
					newParamMap.put(key, paramMap.get(key));
				}
			}
			// "useType" alone does not count as a relation
			if (newParamMap.size()>1) {
				newParamList.put(entry.getKey(), newParamMap);
			}
		}
		return newParamList;
	}


	/**
	 * 从数据库得到所需数据
	 */
	private List<Integer> getDataFromPool(Statement stmt,ComponentTreeNode comp, Integer projectId, Map<Integer,Map<String,Integer>> paramMap, Map<String,String> fieldMap)
						 throws Exception {
		
		// For each data port, builds one query over tc_dp_values selecting pk_Id and the port's
		// value columns in map order. Use type 1 takes only an unused row, use type 2 the least
		// used row, and any other type adds no condition; the first row returned is taken.
		// Example: port 7 with columns 1 and 2 and use type 1 selects pk_Id,value1,value2 where
		// fk_dp_id = 7 and is_used = 0, with limit 1.
		ResultSet rset = null;
		List<Integer> dataPkIdList = new ArrayList<Integer>();
		String database = setDatabase(projectId);
		Iterator<Map.Entry<Integer, Map<String,Integer>>> iter = paramMap.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		
		Map.Entry<Integer, Map<String,Integer>> entry = null;
		while (iter.hasNext()) {
			sb.append("select pk_Id");
			entry = iter.next();
			Map<String,Integer> valueParamMap = entry.getValue();
			Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap.entrySet().iterator();
			// useType is unboxed, so every inner map that reaches this point needs that entry.
			int dataPortUseType = valueParamMap.get("useType");
			while (paramIter.hasNext()) {
				Map.Entry<String, Integer> paramEntry = paramIter.next();
				if (paramEntry.getKey().equals("useType")) {
					continue;
				}
				sb.append(",value").append(paramEntry.getValue());
			}
			sb.append(" from ").append(database).append(".tc_dp_values where ")
					.append("fk_dp_id = ").append(entry.getKey()).append(" and projectId=").append(projectId);
			
			switch (dataPortUseType) {
			case 1:
				sb.append(" and is_used = 0").append(" limit 1");
				break;
			case 2:
				sb.append(" order by is_used limit 1");
				break;
			default:
				break;
			}

			rset = stmt.executeQuery(sb.toString());
			int dataPkId =0;
			// An empty result aborts the whole draw. The exception names the port, looked up in
			// tc_dataport, or gives a generic message when the port row is missing.
			if (!rset.next()) {
				// no usable data left in this data pool
				sb.delete(0, sb.length());
				sb.append("select name from ").append(database).append(".tc_dataport where pk_id=").append(entry.getKey())
					.append(" and project_Id=").append(projectId);
				rset = stmt.executeQuery(sb.toString());
				if (rset.next()) {
					throw new Exception("数据池:\""+rset.getString(1)+" 已全部被使用或者准备数据不够，请补充");
				} else {
					throw new Exception("数据池中   已全部被使用");
				}
			}
			dataPkId = rset.getInt("pk_Id");
			String dataName = null;
			paramIter = valueParamMap.entrySet().iterator();
			while (paramIter.hasNext()) {
				Map.Entry<String, Integer> paramEntry = paramIter.next();
				if (paramEntry.getKey().equals("useType")) {
					continue;
				}
				// Each value column goes into the item named by fieldMap. A field without a
				// mapping stops the copy and zeroes dataPkId, so the row is not marked used; for
				// use type 1 a 0 is still added to the result.
				dataName = (String)fieldMap.get(paramEntry.getKey());
				if (dataName == null) {
					dataPkId=0;
					break;
				}
				comp.setDataItem(dataName, rset.getString(new StringBuilder("value").append(paramEntry.getValue()).toString()));
			}

			sb.delete(0, sb.length());
			// is_used counts uses. Use type 2 therefore keeps moving to the least used row, while
			// use type 1 never sees this row again until it is reset to 0.
			if (dataPkId >0) {
				sb.append("update ").append(database).append(".tc_dp_values set is_used = is_used+1 where pk_id =").append(dataPkId);
				stmt.execute(sb.toString());
			}
			
			sb.delete(0, sb.length());
			if (dataPortUseType == 1) {
				dataPkIdList.add(dataPkId);
			}
		}
		return dataPkIdList;
	}
	
	/**
	 * Second half of the two-step draw. It copies the values that
	 * getDataPortValueForCase(Statement, ...) put into the dataPortValueMap field onto the
	 * component, one per type 0 row assigned from it. The item name is the last segment of the
	 * row's assign, and the lookup key is the last segment of its name; a field with no pooled
	 * value gets null. Returns at once when the parent's table has no data port entry.
	 */
	public void getDataFromDatapool(Statement stmt, ComponentTreeNode  comp,Map<String, String> mp_argname1, 
		Integer projectId) throws Exception
	{
		ResultSet rset =null;
		
		TestSet tcase = (TestSet)comp.getACParent();
		if(!dataPortMap.containsKey(tcase.getTableName()))
		{
			return;
		}
		
		String database = setDatabase(projectId);
		
		Map<Integer,Map<String,Integer>> parmList = dataPortMap.get(tcase.getTableName());
		String runName=comp.getRunEnv();
		
		String ioTable = database+".allrun_set_io";
		if (parmList.size() > 0) {
			String sqlstr = "select name,assign,value,type from " + ioTable + " where " +
					"project_id="+projectId+" " +
					"and runname='"+runName+"' " +
				"and assign like '" + comp.getName() + ".%' " +
				"and type="+0;
			log.debug("数据池—sql:"+sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while(rset.next())
			{
				String key =rset.getString(1).replace(".", "#");
				String value=rset.getString(2).replace(".", "#");
				key =key.substring(key.lastIndexOf("#")+1);
				value=value.substring(value.lastIndexOf("#")+1);
				
				comp.setDataItem(value, dataPortValueMap.get(key));
			
			}
			rset.close();
		}
		
	}
	
	/**
	 * Does the same copy as the Statement form, but reads the map passed in instead of the field,
	 * on its own session that is handed to closeSession at the end. SQL errors are printed and
	 * rethrown.
	 */
	public void getDataFromDatapool(ComponentTreeNode  comp, Integer projectId, 
			Map<String,String> dataPortValueMap) throws Exception
	{
		ResultSet rset =null;
		Session session=null;
		Connection conn=null;
		Statement stmt=null;
		
		TestSet tcase = (TestSet)comp.getACParent();
		if(!dataPortMap.containsKey(tcase.getTableName()))
		{
			return;
		}
		
		try {
			session=openSession();
			conn=session.connection();
			stmt=conn.createStatement();

			String database = setDatabase(projectId);
			
			Map<Integer,Map<String,Integer>> parmList = dataPortMap.get(tcase.getTableName());
			String runName=comp.getRunEnv();
			
			String ioTable = database+".allrun_set_io";
			if (parmList.size() > 0) {
				String sqlstr = "select name,assign,value,type from " + ioTable + " where " +
						"project_id="+projectId+" " +
						"and runname='"+runName+"' " +
					"and assign like '" + comp.getName() + ".%' " +
					"and type="+0;
				log.debug("数据池—sql:"+sqlstr);
				rset = stmt.executeQuery(sqlstr);
				while(rset.next())
				{
					String key =rset.getString(1).replace(".", "#");
					String value=rset.getString(2).replace(".", "#");
					key =key.substring(key.lastIndexOf("#")+1);
					value=value.substring(value.lastIndexOf("#")+1);
					
					comp.setDataItem(value, dataPortValueMap.get(key));
				
				}
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally{
			closeSession(rset,stmt,conn,session);
		}
		
	}
	/**
	 * Reads the io rows of a case or component in two queries. In the first, type 3 rows assigned
	 * from '<name>.' register an exchange pair and a value to wait for, keyed with dots turned
	 * into '#'. Type 0 rows record an input mapping. For components (type 2), type 0 rows also
	 * store their value as a data item named by the last assign segment, and add argname → that
	 * item to mp_argname. Exceptions are printed and swallowed.
	 */
	private void getOutAndExchangeDatas(AbstractCase set, Integer projectId,
			String runName, String ioTable, Map<String,String> mp_argname,
			Statement stmt, ResultSet rset) {
		
		try {
		//获取入参和出参
			String sqlstr = "select name,assign,value,type from " + ioTable + " where " +
						"project_id="+projectId+" " +
						"and runname='"+runName+"' " +
					"and assign like '" + set.getName() + ".%' " +
					"and (type ="+3+" or type="+0+")";
		
			log.debug( "sql:"+sqlstr);
			rset = stmt.executeQuery(sqlstr);
			String value;
			String argname;
			String dataname;
			String value2;
			while(rset.next())
			{
				argname=rset.getString(1);
				dataname= rset.getString(2);
				if (rset.getInt("type")==3) {
						value =argname.replace(".", "#");
						dataname=dataname.replace(".", "#");
						switch(set.getType())
						{
							case 2:
								set.setExchangeData(dataname, value);
								set.setWaitForValue(dataname);
								break;
							default:
								set.setExchangeData(dataname, value);
								set.setWaitForValue(dataname);
								break;	
						}
				} 
				else {
					dataname= dataname.replace(".", "#");
					set.setInputOutMap(argname, dataname);
					switch(set.getType())
					{
						case 2:
							dataname=dataname.substring(dataname.lastIndexOf("#")+1, dataname.length());
							mp_argname.put(argname, dataname);
							
							value2 = rset.getString(3);
							set.setDataItem(dataname, value2);
							break;
						default:
							break;
							
					}
					
				}
			}

			//返回数据
			sqlstr = "select name,assign,type from " + ioTable + " where " +
						"project_id="+projectId+" " +
						"and runname='"+runName+"' " +
					"and ((name like '" + set.getName() + ".%' and type = "+3+") " +
					"or (assign like '" + set.getName() + ".%' and type = "+1+"))";
			// Second query: type 3 rows named from this case and type 1 rows assigned from it. The
			// name (type 3) or assign (type 1) becomes return data only when isReturnDataExist
			// accepts it. Type 1 rows also map name to assign in the input-out map.
			log.debug( "sql:"+sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while(rset.next())
			{
				value = rset.getString(1).replace(".", "#");
				if (rset.getInt("type")==3) {
					if (set.isReturnDataExist(value)) {
						set.setReturnData(value);
					}
				}
				else {
					value2 = rset.getString(2).replace(".", "#");
					if (set.isReturnDataExist(value2)) {
						set.setReturnData(value2);
					}
					set.setInputOutMap(value, value2);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the private loader on a session connection. Any exception is printed and swallowed, so
	 * a component may end up with only some of its data items.
	 */
	public void initComponent(ComponentTreeNode  comp, Integer projectId) 
	{
		Statement stmt =null;
		Connection conn=null;
		
		try {			
			conn=session.connection();
			stmt = conn.createStatement();
			initComponent(stmt, comp,projectId);
		} 
		catch(Exception sqle) {
			sqle.printStackTrace();
		}
		finally 
		{
			closeConnection(null,stmt, conn);
		}
	}
	
	public void exposeCaseData(AbstractCase tcase, Integer projectId)
	{
		if (tcase.getACParent() == null) {
			return;
		}

		Statement stmt=null;
		Connection conn=null;
		ResultSet rs = null;
		
		try
		{
			conn=session.connection();
			stmt=conn.createStatement();
			if (tcase.getParent() == null) {
				return;
			}
			// Returns early for a case without an ACParent or parent node. The table read is the
			// parent's table name plus _io, a definition table, not the runtime allrun_set_io
			// copy.
			String ioTable = tcase.getACParent().getTableName() + "_io";
			String sqlstr = "select assign from "+ ioTable + " where type = "+1 
							+" and assign like '" + tcase.getName() + ".%'";
			rs=stmt.executeQuery(sqlstr);
			while(rs.next())
			{
				String as = rs.getString(1);
				String[] assigns=as.split(".");
				sqlstr = "update "+ioTable+" set value = '"+tcase.getDataItem(assigns[1])+"' where type = "+1+" and assign ='"+as+"'";
				stmt.equals(sqlstr);
			}
			sqlstr = "select name from " + ioTable + " where " + "type = "+3+ " and name like '" + tcase.getName() + ".%'";
			rs=stmt.executeQuery(sqlstr);
			while(rs.next())
			{
				String as = rs.getString(1);
				String[] assigns=as.split(".");
				sqlstr = "update "+ioTable+" set value = '"+tcase.getDataItem(assigns[1])+"' where type = "+3+" and name ='"+as+"'";
				stmt.equals(sqlstr);
			}
		} catch(SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			closeConnection(rs,stmt, conn);
		}
	}

	/**
	 * Looks the user up on a session connection that is closed afterwards. Returns null when no
	 * free user is found or any error occurs.
	 */
	public RoleUser getUserEnterCase(String roleName, String userName,
			Integer projectId, String runName) {
		Connection conn = null;
		RoleUser testcase = null; 
		try {			
			conn=session.connection();
			testcase = getUserEnterCase(roleName, userName, runName, projectId, conn);
		} finally {
			closeConnection(null,null, conn);
		}
		return testcase;
	}

	/**
	 * Hands out one free user login case for a run. Any 'lv_' or 'en_' prefix is cut from the role
	 * and user names. The join picks allrun_roleuser rows of argtype 2 still in state 0 for the
	 * run. The first row becomes a RoleUser named 'en_<user>' with the role's login class and
	 * table. Its argtype 0 arguments are read, initTestSet2 loads its children, and the user's
	 * rows are set to state 1 so the next call skips them.
	 */
	public RoleUser getUserEnterCase(String roleName, String userName, String runName,
			Integer projectId, Connection conn) {
		PreparedStatement pstmt =null;
		Statement stmt = null;
		
		ResultSet rset = null;
		RoleUser testcase = null;
		
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		
		if (userName != null) 
		{
			if (userName.startsWith("lv_") || userName.startsWith("en_")) 
			{
				userName = userName.substring(3);
			}
		}
		try {
			String userTable = "allrun_roleuser";

			String userCond = "";
			String roleCond ="";
			// An empty user name adds no user filter, so any free user of the role can be chosen.
			if (userName != null && !userName.equals("")) 
			{
				userCond = " and username = ?";
			}
			if (roleName != null) 
			{
				roleCond = " and rolename = ?";
			}
			
	
			String sqlstr = "SELECT B.username ,A.loginname ,A.logintable FROM role A, " +
			userTable + " B " + "WHERE A.name = B.rolename "+
			"AND A.project_id = B.project_id " +
			"AND B.state = 0 AND B.argtype=? " +
			"AND A.project_id =?"+roleCond+userCond+" AND B.set_Name = ?";
			
			// Placeholders are numbered in the order they are appended: argtype 2 and the project
			// first, then the role and the user only if their conditions were added, and the run
			// name always last. Example: with a role and no user, the run name is bound at index
			// 4.
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1,2);
			pstmt.setInt(2,projectId);
			int i=3;
			if(roleName!=null)
			{
				pstmt.setString(i++,roleName);
			}
			if (userName != null && !userName.equals("")) 
			{
				pstmt.setString(i++,userName);
			}
			pstmt.setString(i, runName);
			logger.info( "sql:"+sqlstr);
			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) 
			{
				String name = rset.getString(1);
				name = "en_" + name;
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				// userName is replaced by the user actually found. The argument query and the
				// state update below rely on that when the caller passed no user.
				userName = rset.getString(1);

				testcase = new RoleUser(name, clazz, data);
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(data);
				testcase.setUser(userName);
			}
			if (testcase == null) {
				return null;
			}
			rset.close();
			pstmt.close();
			String sqlstr1 = "select argname, argvalue from " + userTable + " where " +  
								"userName = ? and argtype = ? and project_id=? and set_Name = ?";
			logger.info( "sql:"+sqlstr1);
			pstmt = conn.prepareStatement(sqlstr1);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 0);
			pstmt.setInt(3, projectId);
			pstmt.setString(4,runName);
			rset = pstmt.executeQuery();
			Vector<Argument> args = new Vector<Argument>();
			while ( rset.next() ) 
			{
				args.add(new Argument(0,rset.getString(1),rset.getString(2)));
			}
			rset.close();
			pstmt.close();
			
			stmt = conn.createStatement();
			initTestSet2(conn,stmt,testcase, args,projectId);
			
			
			// Marks the user busy only after the case has been built; rows already in state 1 are
			// left as they are.
			sqlstr1 = "update "+userTable+" set State = 1" +
						" where State=0 and roleName = ? and userName = ? and  project_id=? and set_Name = ?";
			logger.info( "sql:"+sqlstr1);
			pstmt = conn.prepareStatement(sqlstr1);
			pstmt.setString(1, roleName);
			pstmt.setString(2, userName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4,runName);
			
			pstmt.executeUpdate();
			pstmt.close();
			return testcase;
		} 
		catch(SQLException se) 
		{
			// SQL errors and other errors are both logged and return null, the same result as
			// finding no free user.
			se.printStackTrace();
			logger.error("获取用户",se);
			return null;
		} catch (Exception e) {

			e.printStackTrace();
			logger.error("获取用户",e);
			return null;
		} 
		finally {
			closeConnection(null,stmt, null);
			closeConnection(rset,pstmt, null);
		}
	}

	/**
	 * Runs the update on a session connection and closes it. Errors inside are printed, not
	 * thrown.
	 */
	public void setRunEnvState(String runName, int state, Integer projectId) 
	{
		Connection conn=null;
		try{
			conn=session.connection();
			this.setRunEnvState(conn, runName, state, projectId);
		}finally{
			closeConnection(null,null, conn);
		}
	}
	
	/**
	 * Sets the run's state, maxReqLevel and finish time in allrun. For states 3 and 4 it first
	 * rebuilds the requirement log with genReqLogData from the runtimeDB field, so initRunTimeDB
	 * must have run on this instance; other states write maxReqLevel -1. It commits only when
	 * auto-commit is off, because JDBC rejects commit in auto-commit mode.
	 */
	protected void setRunEnvState(Connection conn, String runName, int state, Integer projectId) 
	{
		Statement stmt = null;
		try {	
			int maxReqLevel = -1;
			// 如果运行已完成，生成requirementlog表
			if ( state == 4 || state == 3) {
				tableIndex.clear();
				maxReqLevel = genReqLogData(conn, sourceDB, runtimeDB,projectId);
			}
			
			stmt = conn.createStatement();
			String finishTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
			String sqlstr = "update "+setDatabase(projectId)+".allrun set state = "+state+",maxReqLevel = "+maxReqLevel+",finish = '" + finishTime  +
			"' where project_Id = '"+projectId+"' and runName='" + runName+"'";
			stmt.execute(sqlstr);
			if (!conn.getAutoCommit())
				conn.commit();

		} catch(Exception se) {
			se.printStackTrace();
		} finally {
			closeConnection(null,stmt, null);
		}
	}

	/**
	 * Orders a set's children so that each case with dependencies comes after the cases it depends
	 * on. Dependency rows still in depend_state 0 are grouped by case name. Components get their
	 * run env and data loaded along the way. Cases with dependencies are expanded first through
	 * getDepends, and cases without any follow in child order unless already added as a
	 * dependency.
	 */
	public Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet set, int[] caseTypes, Integer projectId) throws Exception {
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<AbstractCase> vctn = new Vector();
		Vector<AbstractCase> vctntmp = new Vector();
		try
		{
			Map<String,Vector<String>> dependMap = new HashMap<String,Vector<String>>();
			String database = setDatabase(projectId);
			sqlstr.append("select case_Name,depend from ").append(database)
			.append(".allrun_set_dep where project_id=").append(projectId)
			.append(" and runname='").append(set.getRunName())
			.append("' and set_name='")
			.append(set.getTableName())
			.append("'").append(" and depend_state=")
			.append(0);
			rset = stmt.executeQuery(sqlstr.toString());
			
			while(rset.next())
			{
				Vector<String> depends = dependMap.get(rset.getString(1));
				if(depends == null)
				{
					depends = new Vector<String>();
					dependMap.put(rset.getString(1),depends);
				}
				depends.add(rset.getString(2));
			}
			Map addedMap = new HashMap();
			List<AbstractCase> existRelationMap = new ArrayList<AbstractCase>();
			Enumeration<AbstractCase> children = set.children();
			while(children.hasMoreElements())
			{
				AbstractCase ac=(AbstractCase)children.nextElement() ;
				if( ac instanceof ComponentTreeNode)
				{
					((ComponentTreeNode)ac).setRunEnv(set.getRunName());
					initComponent(stmt,(ComponentTreeNode)ac,projectId);
				}
				// The same statement serves the dependency query above and initComponent, so
				// dependMap is fully read before any component is loaded.
				if (dependMap.containsKey(ac.getName()) || addedMap.containsKey(ac.getName())) 
				{
					existRelationMap.add(ac);
				}
				else 
				{
					vctntmp.add(ac);
				}
			}
			
			for(AbstractCase ac:existRelationMap)
			{
				// Example: if A depends on B and B depends on C, the order is C, B, A. addedMap
				// makes sure each name is added only once.
				getDepends(ac.getName(),set,vctn,dependMap,ac,addedMap,stmt,projectId);
				//本身
				if(!addedMap.containsKey(ac.getName()))
				{
					addedMap.put(ac.getName(), ac.getName());
					vctn.add(ac);
				}
			}
			
			// Removing by index and stepping i back keeps the loop from skipping the element that
			// shifts into position i.
			for(int i=0;i<vctntmp.size();i++)
			{
				AbstractCase ac=vctntmp.get(i);
				if(addedMap.containsKey(ac.getName()))
				{
					vctntmp.remove(i);
					i--;
				}
			}
			if (vctntmp.size() > 0) {
				vctn.addAll(vctntmp);
			}
		}
		finally 
		{
			closeConnection(rset,null, null);
		}
		return vctn;
		
	}
	
	/**
	 * First half of the data pool draw for a component. For the parent's table, getDataFromPool1
	 * takes one row per data port into the dataPortValueMap field, and the parent case gets the
	 * list of ids drawn with use type 1. The field map and list are created on first use and then
	 * kept, so values from earlier cases stay until overwritten. Nothing happens when the table
	 * has no data port entry.
	 */
	public void getDataPortValueForCase(Statement stmt, ComponentTreeNode comp, Integer projectId) throws Exception {
		TestSet tcase = (TestSet)comp.getACParent();
		if(!dataPortMap.containsKey(tcase.getTableName()))
			return;		

		if (dataPortValueMap ==null) {
			dataPortValueMap = new HashMap<String,String>();
		}
		if (dataValuePkIdList == null) {
			dataValuePkIdList = new ArrayList<Integer>();
		}
		Map<Integer,Map<String,Integer>> parmList = dataPortMap.get(tcase.getTableName());
		if (parmList.size() > 0) {
			List<Integer> dataPkIdList = getDataFromPool1(stmt,comp,projectId,parmList,dataPortValueMap);
			tcase.setDataPkIdList(dataPkIdList);
		}
	}
	
	/**
	 * Does the same draw on its own session with auto-commit off, into the map passed in,
	 * committing once every port has succeeded. An SQL failure is logged as a pool shortage and
	 * rethrown; other exceptions, such as the empty pool message, pass through without a commit.
	 */
	public void getDataPortValueForCase(ComponentTreeNode comp, Integer projectId, Map<String,String> dataPortValueMap) throws Exception {
		TestSet tcase = (TestSet)comp.getACParent();
		Connection conn=null;
		Session session =null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();	
			Map<Integer,Map<String,Integer>> parmList = dataPortMap.get(tcase.getTableName());
			if (parmList.size() > 0) {
				List<Integer> dataPkIdList = getDataFromPool1(stmt,comp,projectId,parmList,dataPortValueMap);
				tcase.setDataPkIdList(dataPkIdList);
			}
			conn.commit();
		}catch (SQLException ex){
			log.error("数据池数据不足");
			throw ex;
		}finally{
			closeSession(null,stmt,conn, session);
		}
	}

	/**
	 * Uses the same selection and marking rules as getDataFromPool, but stores values in
	 * dataPortValueMap under their field names instead of on the component, so no field mapping is
	 * needed. Returns the ids drawn with use type 1. On an SQL error the current query text is
	 * logged before rethrowing.
	 */
	private List<Integer> getDataFromPool1(Statement stmt, ComponentTreeNode comp,
					Integer projectId, Map<Integer,Map<String,Integer>> paramMap, Map<String,String> dataPortValueMap) 
						throws Exception {
		ResultSet rset = null;
		List<Integer> returnDataList = new ArrayList<Integer>();
		StringBuffer sb = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			Iterator<Map.Entry<Integer, Map<String,Integer>>> iter = paramMap.entrySet().iterator();
	
			Map.Entry<Integer, Map<String,Integer>> entry = null;
			while (iter.hasNext()) {
				sb.append("select pk_Id");
				entry = iter.next();
				Map<String,Integer> valueParamMap = entry.getValue();
				Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap.entrySet().iterator();
				int dataPortUseType = valueParamMap.get("useType");
				while (paramIter.hasNext()) {
					Map.Entry<String, Integer> paramEntry = paramIter.next();
					if (paramEntry.getKey().equals("useType")) {
						continue;
					}
					sb.append(",value").append(paramEntry.getValue());
				}
				sb.append(" from ").append(database).append(".tc_dp_values where ")
						.append("fk_dp_id = ").append(entry.getKey()).append(" and projectId=").append(projectId);
				
				switch (dataPortUseType) {
				case 1:
					sb.append(" and is_used = 0").append(" limit 1");
					break;
				case 2:
					sb.append(" order by is_used limit 1");
					break;
				default:
					break;
				}
	
				rset = stmt.executeQuery(sb.toString());
				int dataPkId =0;
				if (!rset.next()) {
					// no usable data left in this data pool
					sb.delete(0, sb.length());
					sb.append("select name from ").append(database).append(".tc_dataport where pk_id=").append(entry.getKey())
						.append(" and project_Id=").append(projectId);
				
					rset = stmt.executeQuery(sb.toString());
					if (rset.next()) {
						throw new Exception("数据池:\""+rset.getString(1)+" 已全部被使用或者准备数据不够，请补充");
					} else {
						throw new Exception("数据池中   已全部被使用");
					}
				}
				dataPkId = rset.getInt("pk_Id");
				paramIter = valueParamMap.entrySet().iterator();
				while (paramIter.hasNext()) {
					Map.Entry<String, Integer> paramEntry = paramIter.next();
					if (paramEntry.getKey().equals("useType")) {
						continue;
					}
					dataPortValueMap.put(paramEntry.getKey(), rset.getString(new StringBuilder("value").append(paramEntry.getValue()).toString()));
				}
	
				sb.delete(0, sb.length());
				if (dataPkId >0) {
					sb.append("update ").append(database).append(".tc_dp_values set is_used = is_used+1 where pk_id =").append(dataPkId);
					stmt.execute(sb.toString());
				}
				
				sb.delete(0, sb.length());
				if (dataPortUseType == 1) {
					returnDataList.add(dataPkId);
				}
			}
			return returnDataList;
		}catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error("sqlstr:"+sb.toString());
			throw ex;
		}
	}
	
	
	private void getDepends(String rootName, TestSet set,Vector<AbstractCase> vctn,Map dependMap,AbstractCase ac, Map addedMap,PreparedStatement stmt) throws Exception
	{
		if(dependMap.get(ac.getName()) == null)
			return;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
	}
	/**
	 * Depth-first. For each dependency of ac, it first recurses into that case's own dependencies,
	 * then appends the dependency if addedMap does not hold it yet. Recursion stops at cases with
	 * no dependencies and does not re-enter rootName, which breaks a cycle leading back to the
	 * starting case. set.getCase must find every named dependency.
	 */
	private void getDepends(String rootName, TestSet set,Vector<AbstractCase> vctn,Map dependMap,AbstractCase ac, Map addedMap,Statement stmt, Integer projectId) throws Exception
	{
		if(dependMap.get(ac.getName()) == null)
			return;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
		for(String value: depends)
		{
			AbstractCase acbefore = set.getCase(value);
			//if cycle relation,do not add relation
			if(!rootName.equals(acbefore.getName()))
			{
				getDepends(rootName,set,vctn,dependMap,acbefore,addedMap,stmt,projectId);
				//store must after depend
			}
			//here may cause exception which indeed is caused by cycle relation
			if(addedMap.get(value) == null)
			{	
				vctn.add(acbefore);
				addedMap.put(value, value);
			}
	
		}
	
	}		
	

	/**
	 * Wraps the selection in one transaction on a session connection: auto-commit off, commit on
	 * success, rollback and null on SQL errors. Other errors also give null.
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes, Integer projectId) {
		Connection conn=null;
		Vector<AbstractCase> vctn =null;
		try {
			conn=session.connection();
			conn.setAutoCommit(false);
			vctn = getCasesToRun1(set,caseTypes,projectId,conn);
			conn.commit();
		} catch(SQLException se) {
			if ( conn != null ) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			se.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		finally {
			closeConnection(null,null, conn);
		}
		return vctn;
	}
	
	/**
	 * Selects cases of the run still in state 0 that have no dependency row outside states 2, 3
	 * and 4. A case whose dependencies have all ended, whatever the outcome, is therefore
	 * eligible. The cases found in the set are marked running (state 1) in one update and
	 * committed. Components among them get their run env and data items loaded.
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes, Integer projectId, Connection conn) throws Exception {
		PreparedStatement stmt=null;
		ResultSet rset = null;
		String sqlstr = null;
		
		Vector<AbstractCase> vctn = new Vector();
		
		try
		{
			String caseTypeCond = "";
			if (caseTypes != null && caseTypes.length > 0)
			{
				caseTypeCond = " and case_type in(";
				for (int i=0; i<caseTypes.length; i++)
				{
					caseTypeCond = caseTypeCond + caseTypes[i];
					if (i < caseTypes.length-1)
					{
						caseTypeCond = caseTypeCond + ",";
					}
				}
				caseTypeCond = caseTypeCond + ") ";
			}
			sqlstr = "select distinct a.case_name, a.table_name from allrun_set a where a.case_state=? and a.project_id=? " +
					"and a.runname=? and a.set_name=? and "+
            	"not exists (select 1 from allrun_set_dep b " +
					"where b.case_name=a.case_name and b.project_id=a.project_id and b.set_name=a.set_name and b.runname=a.runname and b.depend_state not in (?,?,?))";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, 0);
			stmt.setInt(2, projectId);
			stmt.setString(3, set.getRunName());
			stmt.setString(4, set.getTableName());
			stmt.setInt(5, 2);
			stmt.setInt(6, 3);
			stmt.setInt(7, 4);
	            	
			rset = stmt.executeQuery();
			
			while (rset.next()) 
			{
				String name = rset.getString(1);
				AbstractCase testcase = null; 
				testcase = (AbstractCase)set.getCase(name);

	            		// Rows whose case is not among the set's loaded children are skipped, so
	            		// they are not marked running.
	            		if (testcase == null) {
	            			continue;
	            		}
				vctn.add(testcase);
	        }
			// The IN list gets one placeholder per case. Index 1 is the new state and the names
			// start at index 2; for example, three cases give 'in (?,?,?)' with names bound at 2,
			// 3 and 4.
			if (vctn.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				for (int i=0;i<vctn.size();i++) {
					sb.append('?');
					if (i < vctn.size()-1) {
						sb.append(',');
					}
				}
				sqlstr = "update allrun_set set case_state = ? where case_name in (" + sb.toString() + ") and project_id='"+projectId+"' and " +
						"runname='" + set.getRunName() + "' and set_name='"+set.getTableName()+"'";
				stmt = conn.prepareStatement(sqlstr);
				 stmt.setInt(1, 1);
					for (int i=0;i<vctn.size();i++) {
						stmt.setString(i+2, vctn.get(i).getName());//名称
					}
		            stmt.execute();
		            Iterator<AbstractCase> ictn = vctn.iterator();
		            while (ictn.hasNext()) {
		            	AbstractCase ac = ictn.next();
		            	if ( ac instanceof ComponentTreeNode ) {
		            		((ComponentTreeNode)ac).setRunEnv(set.getRunName());
		            		initComponent(stmt,(ComponentTreeNode)ac,projectId);
		            	}
		            }
			}
            conn.commit();
            return vctn;
		} catch(SQLException se) {
			if ( conn != null ) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			se.printStackTrace();
			return null;
		}
		finally 
		{
			closeConnection(rset,stmt, null);
		}
	}

	/**
	 * Looks the user up on a session connection that is closed afterwards. Any failure gives null.
	 */
	public RoleUser getUserLeaveCase(String roleName, String userName, Integer projectId, String runName) {
		Connection conn=null;
		RoleUser testcase=null;
		try {
			conn=session.connection();
			testcase = this.getUserLeaveCase(roleName, userName, runName, projectId, conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			
			closeConnection(null,null, conn);
		}
		return testcase;
		
	}
	
	/**
	 * Builds the logout case for a user. It mirrors getUserEnterCase but reads the definition
	 * tables role and roleuser instead of the run copy. It has no state or run filter, uses the
	 * logout class and table and a 'lv_' name prefix, reads argtype 1 arguments, and changes no
	 * state afterwards. Unlike the login lookup, an empty but non-null user name is still bound as
	 * a filter.
	 */
	public RoleUser getUserLeaveCase(String roleName, String userName, String runName, Integer projectId,
			 Connection conn) {
		PreparedStatement pstmt =null;
		Statement stmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;
		
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		
		if (userName != null) {
			if (userName.startsWith("lv_") || userName.startsWith("en_")) {
				userName = userName.substring(3);
			}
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
			
			String sqlstr = "SELECT B.username uname ,A.logoutname ,A.logouttable FROM "+ roleTable +" A,"+userTable+" B " +
			"WHERE A.name = B.rolename "+
			"AND A.project_id = B.project_id " +
			"AND B.argtype=? " +
			"AND A.project_id = ? "+ roleCond+userCond;
			
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1,2);
			pstmt.setInt(2,projectId);
			int ui=3;
			if(roleName!=null)
			{
				pstmt.setString(ui++,roleName);
			}
			if (userName != null) {
				pstmt.setString(ui++,userName);
			}
			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				String name = rset.getString(1);
				name = "lv_" + name;
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				userName = rset.getString(1);

				testcase = new RoleUser(name, clazz, data);
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(rset.getString(3));
				testcase.setUser(rset.getString(1));
				testcase.setRole(roleName);
			}

			if (testcase == null) {
				return null;
			}
			rset.close();
			pstmt.close();
			String sqlstr1 = "select argname, argvalue from " + userTable + " where " +  
			"username = ? and argtype = ? " +
			"and project_id = ?";
			
			log.info(sqlstr1);
			pstmt = conn.prepareStatement(sqlstr1);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 1);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			Vector<Argument> args = new Vector();
			while ( rset.next() ) {
				args.add(new Argument(0,rset.getString(1),rset.getString(2)));
			}
			rset.close();
			pstmt.close();
			
			stmt =conn.createStatement();
			this.initTestSet2(conn,stmt,testcase, args,projectId);
			return testcase;
		} catch(SQLException se) {
			se.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			closeConnection(null,stmt, null);
			closeConnection(rset,pstmt, null);
		}
	}

	/**
	 * Delegates to fillSetRunState(Connection, String, TestSet, Integer), which counts states from
	 * allrun_set, then closes the session connection.
	 */
	public TestSet fillSetRunState(String setTable, TestSet set, Integer projectId) throws Exception
	{
		Connection conn=null;
		
		try {			
			conn=session.connection();
			this.fillSetRunState(conn,setTable, set, projectId);
		
			return set;
		} 
		finally {
			closeConnection(null,null, conn);
		}
	}
	
	/**
	 * Builds a fresh log tree for the set from allrun_caselog through fillSetRunState2 and tallies
	 * its direct children by log state. States 0, 1 and 5 count as ready and unfinished, 3 as
	 * failed, 4 as check failed and 2 as success. The result's log state is 0 while anything is
	 * unfinished, else 3 if anything failed or failed a check, else 2; for example, children in
	 * states 2 and 4 give 3. The connection passed in is closed before returning.
	 */
	public TestSet fillSetRunState(String setTable, TestSet set, Connection conn, Integer projectId) throws Exception
	{
		try {			
			int total = 0;
			boolean bSuccess = true;
			boolean bFinished = true;
			
			TestSet logset = new TestSet();
			logset.setRunName(set.getRunName());
			logset.setName(set.getName());
			logset.setType(set.getType());
			TestSet ret = fillSetRunState2(conn,setTable, logset,projectId);
			total = ret.getChildCount();
			ret.setTotal(total);
			Enumeration enumsets = ret.children();
			while (enumsets.hasMoreElements()) {
				TestSet ts = (TestSet)enumsets.nextElement();
				int logstate = ts.getLogState();
				switch ( logstate ) {
					case 0:
					case 5:
					case 1:
						int readys = ret.getReadyCount()+1;
						ret.setReadyCases(readys);
						ts.setReadyCases(1);
						bSuccess = false;
						bFinished = false;
						break;
					case 3:
						int faileds = ret.getFailedCount()+1;
						ret.setFailedCases(faileds);
						ts.setFailedCases(1);
						bSuccess = false;
						break;
					case 4:
						int checkfaileds = ret.getCheckFailedCount()+1;
						ret.setCheckFailedCases(checkfaileds);
						ts.setCheckFailedCases(1);
						bSuccess = false;
						break;
					case 2:
						int successes = ret.getSuccessCount()+1;
						ret.setSuccessCases(successes);
						break;
				}
			}
			
			if ( !bFinished) {
				ret.setLogState(0);
			} else if ( !bSuccess ) {
				ret.setLogState(3);
			} else {
				ret.setLogState(2);
			}
			return ret;
		} 
		finally {
			closeConnection(null,null, conn);
		}
	}
	
	/**
	 * Maps the set's type to the caselog type of its children: -1 to 1, 0 to 2, 1 to 0, and
	 * anything else to 0. Rows match by case names beginning with '<set name>;'. Non-component
	 * rows become TestSets carrying their stored counters and are filled recursively by their own
	 * table name. Errors are printed and the partly filled set is returned.
	 */
	public TestSet fillSetRunState2(Connection conn, String setTable, TestSet set, Integer projectId) {
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		try 
		{			
			int type=0;
			switch(set.getType())
			{
				case -1:
					type=1;
					break;
				case 0:
					type=2;
					break;
				case 1:
					type=0;
					break;
			}
			stmt = conn.createStatement();
			sqlstr = "select * from "+database+".allrun_caselog where project_id='"+projectId+"' " +
				"and runname='"+set.getRunName()+"'"+
				"and set_name='"+ setTable +"'" +
				" and type="+type+
				" and case_name like '"+set.getName() +";%'";
			
			rset = stmt.executeQuery(sqlstr);
			while ( rset.next() ) 
			{
				type = rset.getInt("type");
		
				int state = rset.getInt("state");
		
				if(type!=2)
				{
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

					fillSetRunState2(conn,ts.getTableName(), ts, projectId);
					
				}else
				{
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
			return set;
		}catch (SQLException e)
		{
			e.printStackTrace();
			return set;
		} 
		catch(Exception sqle) 
		{
			sqle.printStackTrace();
			return set;
		}
		finally 
		{
			closeConnection(rset,stmt, null);
		}
	}


	/**
	 * Rebuilds the children of set from allrun_set rows of its run and table, recursing into child
	 * sets and cases that have left state 0. Component rows in state 1 are shown as 0, so they
	 * count as ready. The counters are stored on set. Its state becomes 4 if any child failed a
	 * check, else 3 if any failed, and otherwise stays as it was.
	 */
	public TestSet fillSetRunState(Connection conn, String setTable, TestSet set, Integer projectId) throws Exception
	{
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try 
		{			
			stmt = conn.createStatement();
			sqlstr = "select case_name,case_clazz,case_type,table_name,case_state,set_name,runname from allrun_set " +
					"where project_Id = '"+projectId+"' " +
					"and runname='"+set.getRunName()+"' " +
					"and set_name = '"+set.getTableName()+"'";
			int running = 0;
			int failed = 0;
			int success = 0;
			int checkfailed=0;
			int ready =0;
			
			rset = stmt.executeQuery(sqlstr);
			while ( rset.next() ) 
			{
				int type = rset.getInt("case_type");
		
				int state = rset.getInt("case_state");
		
				if(type!=2)
				{
					TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(rset.getInt("case_type"));
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					ts.setState(state);
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					set.addCase(ts);
					if(state!=0)
					{
						this.fillSetRunState(conn,ts.getTableName(), ts, projectId);
					}
				}else
				{
					ComponentTreeNode ctn = new ComponentTreeNode();
					ctn.setName(rset.getString("case_name"));
					ctn.setType(rset.getInt("case_type"));
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					if(state==1)
					{
						state=0;
					}
					ctn.setState(state);
					set.addCase(ctn);
				}
				switch ( state )
				{
					case 0:
						ready++;
						break;
					case 1:
						running++;
						break;
					case 2:
						success++;
						break;
					case 3:
						failed++;
						break;
					case 4:
						checkfailed++;
						break;
				}
			}
			
			set.setReadyCount(ready);
			set.setSuccessCount(success);
			set.setFailedCount(failed);
			set.setCheckFailedCount(checkfailed);
			set.setRunningCount(running);
			if (checkfailed > 0)
			{
				set.setState(4);
			}else if (failed > 0)
			{
				set.setState(3);
			}
			
			return set;
		}
		finally 
		{
			closeConnection(rset,stmt, null);
		}
	}
	
	/**
	 * Adds one allrun_caselog row for a component: requirement id -1, all six counters 0, its
	 * state, set name and run env, and null in the last column. The insert is positional, so the
	 * fifteen values must follow the table's column order.
	 */
	public void addComLog(Connection conn, ComponentTreeNode node, Integer projectId) throws Exception {
		PreparedStatement pstmt =null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		try
		{
			String caseLog = "allrun_caselog";
			
			int rqid = -1;
			
					
			sqlstr = "insert into "+database+"."+caseLog+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			
			int i=1;
			pstmt.setInt(i++,projectId);
			pstmt.setInt(i++, rqid);
			pstmt.setString(i++,node.getName());
			pstmt.setString(i++,node.getClazz());
			pstmt.setInt(i++,node.getType());
			pstmt.setInt(i++,0);
			pstmt.setInt(i++,0);
			pstmt.setInt(i++,0);
			pstmt.setInt(i++,0);
			pstmt.setInt(i++,0);
			pstmt.setInt(i++,0);
			pstmt.setInt(i++,node.getState());
			pstmt.setString(i++, node.getSetName());
			pstmt.setString(i++,node.getRunEnv());
			pstmt.setString(i++, null);
			pstmt.execute();
		}finally 
		{
			closeConnection(null,pstmt, null);
		}
	}
	
	/**
	 * Adds one caselog row for a case or set. For test cases (type 0), the requirement id is the
	 * first requirement_case row joined to allcase by table name where the allcase name equals the
	 * case class; otherwise it is -1. The total written is ready + failed + success + running,
	 * without check failed; for example, 2 ready, 5 success, 1 failed and 0 running give 8.
	 */
	public void addCaseLog(Connection conn, TestSet set, Integer projectId) throws Exception {
		PreparedStatement pstmt =null;
		String sqlstr = null;
		Statement stmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		try
		{
			String allCase = "allcase";
			String caseLog = "allrun_caselog";
			
			stmt = conn.createStatement();
			
			
			int rqid = -1;
			
			if (set.getType() == 0) {
				sqlstr = " SELECT r.reqid FROM "+database+".requirement_case r inner join "+database+".allcase a ";
						
				sqlstr = sqlstr + " on r.projectid = a.project_id and " +
						" r.caseTableName = a.table_name ";
				sqlstr = sqlstr + " and a.name = '"+set.getClazz()+"'";
				
				rset = stmt.executeQuery(sqlstr);
		        if ( rset != null && rset.next()) {
		        	rqid = rset.getInt(1);
		        }
			}
			
						
			sqlstr = "insert into "+database+"."+caseLog+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt =conn.prepareStatement(sqlstr);
			
			int i=1;
			pstmt.setInt(i++,projectId);
			pstmt.setInt(i++, rqid);
			pstmt.setString(i++,set.getName());
			pstmt.setString(i++,set.getClazz());
			pstmt.setInt(i++,set.getType());
			pstmt.setInt(i++,set.getReadyCount()+set.getFailedCount()+set.getSuccessCount()+set.getRunningCount());
			pstmt.setInt(i++,set.getReadyCount());
			pstmt.setInt(i++,set.getSuccessCount());
			pstmt.setInt(i++,set.getFailedCount());
			pstmt.setInt(i++,set.getTotalCheck());
			pstmt.setInt(i++,set.getCheckFailedCount());
			pstmt.setInt(i++,set.getState());
			pstmt.setString(i++, set.getSetName());
			pstmt.setString(i++, set.getRunName());
			pstmt.setString(i++, set.getTableName());
			pstmt.execute();
		}finally 
		{
			closeConnection(null,pstmt, null);
		}
	}
	
	/**
	 * Rebuilds the run's requirement log in allrun_RequirementLog from test case (type 0) rows of
	 * allrun_CaseLog whose set_name is runtimeDB. It writes one row per requirement id, then the
	 * per-state counts, then each row's level from requirement. Returns the highest level found,
	 * or -1 when there is none or it is 0 or below; the roll-up runs only for a level of at least
	 * 1.
	 */
	protected int genReqLogData(Connection conn, String sourceDB, String runtimeDB,Integer projectId) throws SQLException,Exception 
	{
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		int maxLevel=-1;
		try {
			String caseLog = "allrun_CaseLog";
			String reqLog = "allrun_RequirementLog";
			String req = "requirement";
			
			stmt = conn.createStatement();
			// Inserts one row per rqid with the case count and the summed check counters and
			// totals. The positional select list must follow the table's column order, with the
			// literal runtimeDB as the last value.
			sqlstr = "insert into "+reqLog+" select " +
					" project_Id, 0,rqid,count(*),0,0,0,sum(checkfailed),sum(checkTotal),0,sum(total),sum(ready),sum(success),sum(failed),'"
					+ runtimeDB + "' run_name from " + caseLog + " where type="+0+" and project_Id= '"+projectId+ "' and set_name='"+runtimeDB+"' group by rqid order by rqid";
			int row = stmt.executeUpdate(sqlstr);
			// Each of the four updates recounts one bucket from the case log: state 0 is ready, 2
			// success, 3 or 1 failed, and 4 check failed. EXISTS limits each update to rows with
			// at least one case in that bucket; the other rows keep the value inserted above.
			sqlstr = "update "+reqLog+" a set readyCase=(select count(*) from "+caseLog+" b where a.rqid = b.rqid and project_Id= '"+projectId+"' and " +
					"set_name='"+runtimeDB+"' and b.state = "+0+" and  b.type = "+0+
					") where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and exists (select 1 " +
							"from "+caseLog+" c where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and c.state = "+0+" " +
									"and c.rqid = a.rqid and c.type = "+0+")";
			row = stmt.executeUpdate(sqlstr);
			
			sqlstr = "update "+reqLog+" a set successCase=(select count(*) from "+caseLog+" b where project_Id= '"+projectId+"' and " +
					"set_name='"+runtimeDB+"' and  a.rqid = b.rqid and b.state = "+2+" and  b.type = "+0+
					") where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and exists (select 1 from "+caseLog+" c " +
							"where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and c.state = "+2+" " +
									"and c.rqid = a.rqid and c.type = "+0+")";
			row = stmt.executeUpdate(sqlstr);
			
			sqlstr = "update "+reqLog+" a set failedCase=(select count(*) from "+caseLog+" b where project_Id= '"+projectId+"' and " +
					"set_name='"+runtimeDB+"' and a.rqid = b.rqid and b.state in ( "+3+","+1+") and  b.type = "+0+
					") where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and exists (select 1 from "+caseLog+" c where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and c.state in " +
							"("+3+","+1+") and c.rqid = a.rqid and c.type = "+0+")";
			row = stmt.executeUpdate(sqlstr);
			
			sqlstr = "update "+reqLog+" a set checkfailedCase=(select count(*) from "+caseLog+" b where project_Id= '"+projectId+"' and " +
					"set_name='"+runtimeDB+"' and a.rqid = b.rqid and b.state = "+4+" and b.type = "+0 +
					") where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and exists (select 1 from "+caseLog+" c where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"' and c.state = " +
							4+" and c.rqid = a.rqid and c.type = "+0+")";
			row = stmt.executeUpdate(sqlstr);
			
			sqlstr = "update "+reqLog+" a set level = (select level from "+req+" b where project_Id= '"+projectId+"' " +
					"and  set_name='"+runtimeDB+"' and a.rqid = b.rqid) where project_Id= '"+projectId+"' " +
					"and set_name='"+runtimeDB+"' and exists (select 1 from "+req+" c where project_Id= '"+projectId+"' and  set_name='"+runtimeDB+"' and c.rqid = a.rqid)";
			stmt.execute(sqlstr);
			
			sqlstr = "select max(level) from "+reqLog + " where project_Id= '"+projectId+"' and set_name='"+runtimeDB+"'";
			rset = stmt.executeQuery(sqlstr);
			if ( rset == null || !rset.next() ) {
				return -1;
			}
			int level = rset.getInt(1);
			maxLevel = level;
			if ( level <= 0 )
				return -1;
			// The do-while rolls each level up into the one above, summing by the parent id taken
			// from requirement; at level 0 it adds a single level -1 total row instead. Example: a
			// maximum level of 3 inserts rows at levels 2, 1 and 0, then the -1 row, after which
			// 'level-- > 0' sees 0 and stops.
			int updateRow=0;
			// roll each level up into its parent; level 0 is summed into the -1 total row
			do
			{
				if ( level <=0 ) {
					sqlstr = "insert into "+reqLog + " select a.project_Id,-1 level,0 rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase)," +
							"sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),'"
							+runtimeDB+"' set_name  from "+reqLog+" a where a.project_Id= '"+projectId+"' and a.set_name='"+runtimeDB+"' and a.level = "+(level)+" group by level order by level";
				} else {
					sqlstr = "insert into "+reqLog + " select a.project_Id,"+(level-1)+" level,b.parent_id rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase)," +
							"sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),'"+runtimeDB+"' set_name  from "+reqLog+" a,"+req+" b where a.project_id= '"+projectId+"' and " +
									"a.set_name='"+runtimeDB+"' and a.level = "+(level)+" and  a.rqid = b.rqid " +
											"group by level,rqid order by level,rqid";
				}
				updateRow = stmt.executeUpdate(sqlstr);
			} while ( level-->0 );
		} finally {
			closeConnection(rset,stmt, null);
		}
		return maxLevel;
		
	}
	
	/**
	 * Writes a component's error messages to allrun_set_err, its log messages to allrun_set_log,
	 * and its images with their names to allrun_set_img, one row per entry, all stamped with the
	 * same current date. A null result does nothing and a null name array skips its table. Images
	 * pair with names by index, so getImages needs at least as many entries as getImgnames.
	 * Failures are logged, not thrown.
	 */
	private void logComResult(Connection conn, String runName, String setName,ComResult comResult,Integer projectId) {
		String database = setDatabase(projectId);
		String sqlstr = null;
		PreparedStatement pstmt=null;
		if ( comResult == null )
			return;
		try {
			Date now = new Date(System.currentTimeMillis());
			String comName = comResult.getCom().getName();
			String[] msgs = comResult.getErrmsgs();
			
			sqlstr = "insert into "+database+".allrun_set_err values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for ( int i=0; msgs != null && i<msgs.length; i++) {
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
			sqlstr = "insert into "+database+".allrun_set_log values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for ( int i=0; msgs != null && i<msgs.length; i++) {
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
			byte[][] imgs = comResult.getImages();
			sqlstr = "insert into "+database+".allrun_set_img values (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for ( int i=0; msgs != null && i<msgs.length; i++) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setBytes(5, imgs[i]);
				pstmt.setString(6, setName);
				pstmt.setString(7, runName);
				pstmt.execute();
			}
		} catch ( Exception e ) {
			logger.error("log com result failed",e);
		} 
	}
	
	/**
	 * Sets the state of a user's allrun_roleuser rows after cutting any 'lv_' or 'en_' prefix.
	 * There is no run filter, so the rows of every run in the project change. Errors are only
	 * printed.
	 */
	public void updateUserState(String roleName, String userName, int state, Integer projectId) {
		String database = setDatabase(projectId);
		Connection conn = null;
		PreparedStatement pstmt =null;
		
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		
		if (userName != null) {
			if (userName.startsWith("lv_") || userName.startsWith("en_")) {
				userName = userName.substring(3);
			}
		}
		try 
		{		
			conn = session.connection();
			
			String sqlstr = "update "+database+".allrun_roleuser set state = ?" +
					" where roleName = ? and userName = ? and project_id= ? ";
			logger.debug( "sql:"+sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, state);
			pstmt.setString(2, roleName);
			pstmt.setString(3, userName);
			pstmt.setInt(4, projectId);
			
			pstmt.execute();
		} catch(Exception e) {
			e.printStackTrace();
		} 
		finally {
			closeConnection(null,pstmt, conn);
		}
	}

	/**
	 * Counts caselog rows whose runname equals the run's runtime table name. Cases (type 0) and
	 * components (type 2) are grouped by state: 0, 1 and 5 are ready, 2 success, 3 failed, and 4
	 * check failed (cases only). Every state, including unknown ones, adds to the total; for
	 * example, 3 cases in state 0, 5 in state 2 and 1 in state 7 give ready 3, success 5, total 9.
	 * Check success is the check total minus check failed.
	 */
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Connection conn, Integer projectId) throws Exception
	{
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		RunStatistics rs = new RunStatistics(rei);
		try {
			//用例统计
			sqlstr = "select state,count(case_name) case_count from "+database+".allrun_caselog where " +
					"project_id='"+projectId+"' " +
					"and runname='"+rei.getRuntimeDB()+"' " +
					"and type="+0+" " +
					"group by state";
			rs.setCaseTotal(0);
			rs.setCaseReady(0);
			rs.setCaseSuccess(0);
			rs.setCaseFailed(0);
			rs.setCaseCheckFailed(0);
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				int count = 0;
				switch (rset.getInt("state")) {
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
					default:
						break;
				}
				count = rs.getCaseTotal() + rset.getInt("case_count");
				rs.setCaseTotal(count);
			}
			rset.close();
			
			//检查点统计
			sqlstr = "select sum(checkfailed) check_failed, sum(checktotal) check_total from "+database+".allrun_caselog where " +
					"project_id='"+projectId+"' " +
					"and runname='"+rei.getRuntimeDB()+"' ";
			rset = stmt.executeQuery(sqlstr);
			if (rset.next()) {
				rs.setCheckFailed(rset.getInt("check_failed"));
				rs.setCheckTotal(rset.getInt("check_total"));
				rs.setCheckSuccess(rs.getCheckTotal() - rs.getCheckFailed());
			}
			rset.close();
			
			//组件统计
			sqlstr = "select state,count(case_name) case_count from "+database+".allrun_caselog where " +
					"project_id='"+projectId+"' " +
					"and runname='"+rei.getRuntimeDB()+"' " +
					"and type="+2+" " +
					"group by state";
			rs.setComTotal(0);
			rs.setComReady(0);
			rs.setComSuccess(0);
			rs.setComFailed(0);
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				int count = 0;
				switch (rset.getInt("state")) {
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
					default:
						break;
				}
				count = rs.getComTotal() + rset.getInt("case_count");
				rs.setComTotal(count);
			}
			return rs;
		} finally {
			closeConnection(rset,stmt, null);
		}
	}

	/**
	 * Runs the count on a session connection that is closed afterwards.
	 */
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Integer projectId) throws Exception
	{
		Connection conn = null;
		RunStatistics rs = null;
		try {
			conn = session.connection();
			rs = getRunStatistic2(rei, conn, projectId);
			return rs;
		} finally {
			closeConnection(null,null, conn);
		}
	}

	/**
	 * Reads the totals from the requirementlog table in the run's runtime schema: the level -1 row
	 * if present, otherwise the level 0 row with rqid -1. Columns are read by position 3 to 13,
	 * and check failed is total minus success. When neither row exists, no counter is set here.
	 */
	public RunStatistics getRunStatistic(RunEnvInfo rei, Integer projectId) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		RunStatistics rs = new RunStatistics(rei);
		try {
			conn = session.connection();
			String db = rei.getRuntimeDB();
			String table = db + ".requirementlog";
			sqlstr = "select * from "+table+" where level = -1";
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
			} else {
				rset.close();
				sqlstr = "select * from "+table+" where level = 0 and rqid = -1";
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
			return rs;
		} finally {
			closeConnection(rset,pstmt, conn);
		}
	}

	/**
	 * Turns auto-commit off on a session connection and logs the unfinished cases. An SQL error is
	 * rolled back and rethrown with its message. The connection is closed either way.
	 */
	public void logUnFinishedCases(List<TestSet> setsToRun, Integer projectId) throws Exception
	{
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
				// ignore
			}
			throw new Exception("记录未执行用例数失败：" + sqle.getMessage());
		} finally {
			closeConnection(null,null, conn);
		}
	}

	/**
	 * Adds caselog rows below the given sets, one nesting level per call. Components are skipped.
	 * A test case is skipped when its table name starts with runtimeDB and it is either in sets or
	 * in state 2 or 3; otherwise it is logged. Child sets that are not initialized are loaded with
	 * initTestSet, initialized ones already in sets are skipped, and the rest go to the next
	 * level. Each set in sets is logged after its children.
	 */
	protected void logUnFinishedCases(Connection conn, List<TestSet> sets, Integer projectId) throws Exception
	{
		Iterator<TestSet> tss = sets.iterator();
		List<TestSet> newSets = new ArrayList<TestSet>();
		while (tss.hasNext()) {
			TestSet ts = tss.next();
			Enumeration tsEnum = ts.children();
			while (tsEnum.hasMoreElements()) {
				AbstractCase ac = (AbstractCase)tsEnum.nextElement();
				if (ac.getType() == 2) {
					continue;
				}
				if (ac.getType() == 0) {
					TestSet ats = (TestSet)ac;
					if (ats.getTableName().startsWith(runtimeDB)
							&& (sets.contains(ats) || ats.getState() == 2 || ats.getState() == 3)) {
						continue;
					}
					addCaseLog(conn, ats, projectId);
					continue;
				}
				TestSet ats = (TestSet)ac;
				if (ats.isInitialized()) {
					if (sets.contains(ats)) {
						continue;
					}
				} else {
					initTestSet(conn, ats, null, projectId);
				}
				newSets.add(ats);
			}
			addCaseLog(conn, ts, projectId);
		}
		// sub sets found on this level are logged recursively
		if (newSets.size() > 0) {
			logUnFinishedCases(conn, newSets, projectId);
		}
	}

	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType, RuntimeStatistics rs, Integer projectId) throws Exception
	{
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			analyzeRunEnv(set, comProtoType, rs, projectId, conn);
		} finally {
			closeConnection(null,stmt, conn);
		}
	}

	/**
	 * Collects totals for the set through analyzeRunEnvInternal. Case and component counts are
	 * added to rs, the role count replaces the one in rs, and each work line type key is passed to
	 * addWorkLineType.
	 */
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType, RuntimeStatistics rs, Integer projectId,
			Connection conn) throws Exception
	{
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			SetStatistics vi = analyzeRunEnvInternal(stmt, set, comProtoType, projectId);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next().intValue());
			}
		} finally {
			closeConnection(null,stmt, null);
		}
	}

	/**
	 * Walks the definition tables, not the run copy: rows of the set's typeTest table for its
	 * table name. Components count toward the component total, toward their role when it is not
	 * blank, and toward the work line type of the RCom found by fk_com_id in comProtoType. Case
	 * rows count as cases and are walked again as allcase_set; other rows are walked as
	 * allset_set. Any exception is replaced by a generic reload message.
	 */
	private SetStatistics analyzeRunEnvInternal(Statement stmt, TestSet set, Map<Integer, RCom> comProtoType,
			Integer projectId) throws Exception
	{
		try {
			String database = setDatabase(projectId);
			String relativeset_table_name = set.getTypeTest();
			ResultSet rset = null;
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select case_type,case_role,table_name,case_clazz,set_Name");
			// only case sets carry the component id
			if ("allcase_set".equals(relativeset_table_name)) {
				sqlstr.append(",fk_com_id");
			}
			sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name)
					.append(" where project_Id= ").append(projectId).append(" and set_Name = '")
					.append(set.getTableName()).append("'");
			rset = stmt.executeQuery(sqlstr.toString());
			Vector<TestSet> tables = new Vector<TestSet>();
			SetStatistics mvi = new SetStatistics();
			int totalCases = 0;
			int totalComs = 0;
			while (rset != null && rset.next()) {
				int caseType = rset.getInt(1);
				String caseRole = rset.getString(2);
				String tableName = rset.getString(3);
				String setName = rset.getString(5);
				if (caseType == 2) {
					int comId = rset.getInt(6);
					totalComs++;
					if (caseRole != null && !caseRole.trim().equals("")) {
						mvi.addRoleCount(caseRole, 1);
					}
					RCom rc = comProtoType.get(comId);
					mvi.addWLCount(Integer.valueOf(rc.getWLType()), 1);
					continue;
				}
				if (caseType == 0) {
					totalCases++;
					TestSet relative_case = new TestSet();
					relative_case.setTableName(tableName);
					relative_case.setSetName(setName);
					relative_case.setTypeTest("allcase_set");
					tables.add(relative_case);
					continue;
				}
				TestSet relative_set = new TestSet();
				relative_set.setTableName(tableName);
				relative_set.setSetName(setName);
				relative_set.setTypeTest("allset_set");
				tables.add(relative_set);
			}
			rset.close();
			// Children are walked only after the result set is closed, because the same statement
			// runs their queries, and running a new query on a statement closes its open result
			// set.
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeRunEnvInternal(stmt, relative_set, comProtoType, projectId);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}

	/**
	 * Maps module name to an RCom holding the script name, with the runner id as work line type,
	 * for every component of the project that has a module name. A duplicate module name keeps the
	 * last row read.
	 */
	public Map<String, RCom> loadComponentInfo(Integer projectId) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<String, RCom> coms = new HashMap<String, RCom>();
		try {
			conn = session.connection();
			String sqlstr = "select MODULENAME,SCRIPTNAME,RUNNERID from "+database+".component where project_Id='"
					+projectId+"' and MODULENAME IS NOT NULL";
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				RCom rcom = new RCom();
				String scriptName = rset.getString(2);
				rcom.setScriptName(scriptName);
				rcom.setWlType(rset.getInt(3));
				coms.put(rset.getString(1), rcom);
			}
			return coms;
		} finally {
			closeConnection(rset,pstmt, conn);
		}
	}

	/**
	 * Maps component pk_id to an RCom for level 1 components that have module and script names.
	 * The script name is built as '<projectId>_<DATANAME>_<SCRIPTNAME>'; for example, project 5,
	 * data name d and script s give '5_d_s'. The runner id becomes the work line type, and the
	 * caller's connection stays open.
	 */
	public Map<Integer, RCom> loadComponentInfo(Integer projectId, Connection conn) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<Integer, RCom> coms = new HashMap<Integer, RCom>();
		try {
			String sqlstr = "select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from "+database+".component where project_Id="
					+projectId+" and level=1 and MODULENAME IS NOT NULL and SCRIPTNAME IS NOT NULL";
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				RCom rcom = new RCom();
				String scriptName = rset.getString(3);
				String scriptNameXMl = rset.getString(5);
				rcom.setScriptName(projectId.toString().concat("_").concat(scriptNameXMl).concat("_").concat(scriptName));
				rcom.setWlType(rset.getInt(4));
				coms.put(rset.getInt(1), rcom);
			}
			return coms;
		} finally {
			closeConnection(rset,pstmt, null);
		}
	}

	/**
	 * Counts distinct case names in allset_set for one set. For a plan_set type, it counts over
	 * every set table the plan lists in plan_set. Errors are printed and give 0.
	 */
	public int getCaseCount(String setName, String type, Integer projectId)
	{
		Connection conn = null;
		Statement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			conn = session.connection();
			String sql = "";
			if (type.equalsIgnoreCase("plan_set")) {
				sql = "select count(distinct CASE_NAME) from allset_set where project_id='"+projectId
						+"' and set_name in (select TABLE_NAME from plan_set where set_name='"+setName
						+"' and project_id='"+projectId+"')";
			} else {
				sql = "select count(distinct CASE_NAME) from allset_set where set_Name='"+setName
						+"' and project_id='"+projectId+"'";
			}
			pstmt = conn.createStatement();
			rset = pstmt.executeQuery(sql);
			while (rset.next()) {
				count = rset.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			closeConnection(rset,pstmt, conn);
		}
	}

	/**
	 * Uses the same scopes as getCaseCount, but counts rows with a non-null CASE_CLAZZ instead of
	 * distinct names.
	 */
	public int getNodeCount(String setName, String type, Integer projectId)
	{
		Connection conn = null;
		Statement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			conn = session.connection();
			String sql = "";
			if (type.equalsIgnoreCase("plan_set")) {
				sql = "select count(CASE_CLAZZ) from allset_set where project_id='"+projectId
						+"' and set_name in (select TABLE_NAME from plan_set where set_name='"+setName
						+"' and project_id='"+projectId+"')";
			} else {
				sql = "select count(CASE_CLAZZ) from allset_set where set_Name='"+setName
						+"' and project_id='"+projectId+"'";
			}
			pstmt = conn.createStatement();
			rset = pstmt.executeQuery(sql);
			while (rset.next()) {
				count = rset.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			closeConnection(rset,pstmt, conn);
		}
	}

	/**
	 * Sets depend_state on every dependency on dependnode in the father's run and table, with
	 * auto-commit off. An SQL error is rolled back and rethrown with its message.
	 */
	public boolean updateDependentState(TestSet father, AbstractCase dependnode, int state, Integer projectId) throws Exception
	{
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update allrun_set_dep set depend_state="+state+" where" +
					" project_id='"+projectId+"' and depend='"+dependnode.getName()+"'" +
					" and set_name='"+father.getTableName()+"' and runname='"+father.getRunName()+"';";
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw new Exception("初始化测试集失败:" + sqle.getLocalizedMessage());
		} finally {
			closeConnection(null,null, conn);
		}
		return true;
	}

	/**
	 * Writes caselog rows for the whole tree below rootSet in one transaction. Any failure rolls
	 * everything back and is printed, not thrown.
	 */
	public void createRunLog(TestSet rootSet, Integer projectId)
	{
		Connection conn = null;
		try {
			conn = session.connection();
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
			closeConnection(null,null, conn);
		}
	}

	/**
	 * Depth-first. Test cases and sets are logged and then their children; components are logged
	 * as leaves; other types are skipped. rootSet itself gets no row.
	 */
	private void createCaseLog(Connection conn, TestSet rootSet, Integer projectId) throws Exception
	{
		TestSet testCase = null;
		TestSet testSet = null;
		ComponentTreeNode node = null;
		if (rootSet == null) {
			return;
		}
		Enumeration enumSubSet = rootSet.children();
		while (enumSubSet.hasMoreElements()) {
			AbstractCase ac = (AbstractCase)enumSubSet.nextElement();
			switch (ac.getType()) {
				case 0:
					testCase = (TestSet)ac;
					addCaseLog(conn, testCase, projectId);
					createCaseLog(conn, testCase, projectId);
					break;
				case 1:
					testSet = (TestSet)ac;
					addCaseLog(conn, testSet, projectId);
					createCaseLog(conn, testSet, projectId);
					break;
				case 2:
					node = (ComponentTreeNode)ac;
					addComLog(conn, node, projectId);
					break;
				default:
					break;
			}
		}
	}

	/*
	 * ret[0..5]: ready, in queue, running, success, failed, check failed of sets;
	 * ret[6..11]: the same counters of cases
	 */
	private int[] sumup(AbstractCase ac, Integer projectId)
	{
		// Adds the counters of set children (type 1) into ret[0..5] and of case children (type 0)
		// into ret[6..11], recursing into both. For a child set, it then takes one off the bucket
		// matching the state of each of its own type 1 children (0 ready, 5 in queue, 1 running, 2
		// success, 3 failed, 4 check failed). Example: a child set with ready count 3 and one
		// nested set in state 0 adds 3, then takes 1 off ret[0].
		int[] ret = new int[12];
		if (ac == null) {
			return ret;
		}
		int childcount = ac.getChildCount();
		if (childcount == 0) {
			return ret;
		}
		for (int i = 0; i < childcount; i++) {
			AbstractCase child = (AbstractCase)ac.getChildAt(i);
			TestSet set = null;
			switch (child.getType()) {
				case 0:
				{
					set = (TestSet)child;
					ret[6] += set.getReadyCount();
					ret[7] += set.getInQueueCount();
					ret[8] += set.getRunningCount();
					ret[9] += set.getSuccessCount();
					ret[10] += set.getFailedCount();
					ret[11] += set.getCheckFailedCount();
					int[] res = sumup(set, projectId);
					for (int k = 0; k < 12; k++) {
						ret[k] += res[k];
					}
					break;
				}
				case 1:
				{
					set = (TestSet)child;
					ret[0] += set.getReadyCount();
					ret[1] += set.getInQueueCount();
					ret[2] += set.getRunningCount();
					ret[3] += set.getSuccessCount();
					ret[4] += set.getFailedCount();
					ret[5] += set.getCheckFailedCount();
					int setchildcount = set.getChildCount();
					for (int j = 0; j < setchildcount; j++) {
						AbstractCase setchild = (AbstractCase)set.getChildAt(j);
						if (setchild.getType() == 1) {
							switch (setchild.getState()) {
								case 0:
									ret[0]--;
									break;
								case 1:
									ret[2]--;
									break;
								case 2:
									ret[3]--;
									break;
								case 3:
									ret[4]--;
									break;
								case 4:
									ret[5]--;
									break;
								case 5:
									ret[1]--;
									break;
								default:
									break;
							}
						}
					}
					int[] res = sumup(set, projectId);
					for (int k = 0; k < 12; k++) {
						ret[k] += res[k];
					}
					break;
				}
				default:
					break;
			}
		}
		return ret;
	}

	/**
	 * Sets case_state on the allrun_set row matching the node's run, set table, type and name.
	 * Errors are printed and swallowed.
	 */
	private void updateState(Statement stmt, AbstractCase ac, String runName, String setName, int state,
			Integer projectId)
	{
		String database = setDatabase(projectId);
		String sqlstr = null;
		try {
			sqlstr = "update "+database+".allrun_set set case_state="+state+" where " +
					"project_id="+projectId+" " +
					"and runname='"+runName+"' " +
					"and set_name='"+setName+"' " +
					"and case_type="+ac.getType()+" " +
					"and case_name='"+ac.getName()+"' ";
			stmt.execute(sqlstr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets depend_state on every dependency row naming this node in the same run and set;
	 * getCasesToRun1 checks these rows when freeing dependent cases. Errors are printed and
	 * swallowed.
	 */
	private void updateDependState(Statement stmt, AbstractCase ac, String runName, String setName, int state,
			Integer projectId)
	{
		String database = setDatabase(projectId);
		String sqlstr = null;
		try {
			sqlstr = "update "+database+".allrun_set_dep set depend_state="+state+" where " +
					"project_id="+projectId+" " +
					"and runname='"+runName+"' " +
					"and set_name='"+setName+"' " +
					"and depend='"+ac.getName()+"'";
			stmt.execute(sqlstr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Applies both updates on one session connection with auto-commit off, rolling back on an
	 * exception.
	 */
	public void updateStateAndDependState(AbstractCase ac, String runName, String setName, int state, Integer projectId)
	{
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			updateState(stmt, ac, runName, setName, state, projectId);
			updateDependState(stmt, ac, runName, setName, state, projectId);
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
			closeConnection(null,stmt, conn);
		}
	}

	/**
	 * Writes the component's stored result through logComResult, using its parent set's table
	 * name, and then clears it. Errors roll back and are printed.
	 */
	public void loggingCoponent(ComponentTreeNode component, Integer projectId)
	{
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			logComResult(conn, component.getRunEnv(), component.getACParent().getTableName(), component.getResult(),
					projectId);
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
			closeConnection(null,null, conn);
		}
	}

	/**
	 * Saves a finished component in one transaction on the caller's connection. In one batch, each
	 * data item updates the io rows for '<component>.<item>' that are outputs (type 1, by assign),
	 * exchanges (type 3, by name) or data files (type 4, by name). Then its result is logged and
	 * cleared, and its state is written to allrun_set and to the rows depending on it. Any
	 * exception rolls back; a component without an ACParent is ignored.
	 */
	public void processFinishedCom(ComponentTreeNode com1, Integer projectId, Connection conn)
	{
		if (com1.getACParent() == null) {
			return;
		}
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String runName = com1.getRunEnv();
		String setName = com1.getACParent().getTableName();
		StringBuffer sqlstr = new StringBuffer();
		Statement stmt = null;
		try {
			String database = setDatabase(projectId);
			// write the component's data items back as outputs, exchanges and data files
			sqlstr.append("update "+database+".allrun_set_io set value = ? where project_id=? and runname=? and set_name=? and ")
					.append(" (").append(" (assign =? and type=").append(1).append(")")
					.append(" or (name=? and type = ").append(3).append(")")
					.append(" or (name=? and type = ").append(4).append(")")
					.append(" )");
			pstmt = conn.prepareStatement(sqlstr.toString());
			Map<String, Object> data = com1.getAllDataItems();
			Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
			while (di.hasNext()) {
				Map.Entry<String, Object> item = di.next();
				// Values are stored through String.valueOf, so a null item becomes the text
				// 'null'.
				pstmt.setString(1, String.valueOf(item.getValue()));
				pstmt.setInt(2, projectId);
				pstmt.setString(3, runName);
				pstmt.setString(4, setName);
				pstmt.setString(5, com1.getName() + "." + item.getKey());
				pstmt.setString(6, com1.getName() + "." + item.getKey());
				pstmt.setString(7, com1.getName() + "." + item.getKey());
				log.debug("sql:"+sqlstr);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			logComResult(conn, runName, setName, com1.getResult(), projectId);
			com1.clearResult();
			stmt = conn.createStatement();
			updateState(stmt, com1, runName, setName, com1.getState(), projectId);
			updateDependState(stmt, com1, runName, setName, com1.getState(), projectId);
			conn.commit();
		} catch (Exception ex) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			closeConnection(null,stmt, null);
			closeConnection(rset,pstmt, null);
		}
	}

	/**
	 * Saves a finished case or set in one transaction on the caller's connection, using its log
	 * state as the new state. When that state is 2, child values are copied into the parent's io
	 * rows that refer to '<case>.<row>' (type 1 by assign, type 3 by name), and test cases (type
	 * 0) have their check points evaluated. Then the states, dependency states and requirement
	 * scene rows are written, and the object's state is set before committing. Any exception rolls
	 * back.
	 */
	public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool, Connection conn)
	{
		if (testcase.getACParent() == null) {
			return;
		}
		Statement stmt = null;
		ResultSet rset = null;
		String runName = testcase.getRunName();
		String setName = testcase.getACParent().getTableName();
		String tableName = testcase.getTableName();
		String sqlstr = null;
		int case_state = testcase.getLogState();
		try {
			String database = setDatabase(projectId);
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			if (case_state == 2) {
				//出参回写到父集合
				sqlstr = "update "+database+".allrun_set_io a, "+database+".allrun_set_io b set a.value = b.value " +
						"where " +
						"a.project_id="+projectId+" " +
						"and a.runname='"+runName+"' " +
						"and a.set_name='"+setName+"' " +
						"and ((a.assign=concat_ws('.','"+testcase.getName()+"',b.name) and a.type="+1+") " +
						"or (a.name=concat_ws('.','"+testcase.getName()+"',b.name) and a.type="+3+")) ";
				stmt.executeUpdate(sqlstr);
				if (testcase.getType() == 0) {
					Map<String, String> args = getAllParams(conn, runName, tableName, testcase, projectId);
					// Check points are type 2 rows of the case table whose names start with the
					// case name. The text after the last '#' is looked up among the case's
					// parameters, and the check passes only if that value equals the row's value.
					// Example: three check points with one mismatch give totalCheck 3 and state 4.
					int totalCheck = 0;
					int checkFailed = 0;
					boolean result = false;
					//检查点
					sqlstr = "select name,assign,value from "+database+".allrun_set_io where " +
							"project_id="+projectId+" " +
							"and runname='"+runName+"' " +
							"and set_name='"+testcase.getTableName()+"' and name like '"+testcase.getName()+"%' " +
							"and type = "+2+" ";
					rset = stmt.executeQuery(sqlstr);
					Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
					while (rset.next()) {
						result = false;
						try {
							String name = rset.getString(1);
							int lastindex = name.lastIndexOf("#");
							String assign = name.substring(lastindex + 1);
							totalCheck++;
							if (args.containsKey(assign) && args.get(assign).equals(rset.getString(3))) {
								result = true;
							}
							if (!result) {
								checkFailed++;
							}
							checkResult.put(name, result);
						} catch (SQLException sqle) {
							sqle.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!checkResult.isEmpty()) {
						Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, Boolean> entry = iter.next();
							String name = entry.getKey();
							boolean res = entry.getValue();
							// Each result is stored as the text 'true' or 'false' in the assign
							// column of its check point row.
							sqlstr = "update "+database+".allrun_set_io set  assign = '"+res+"' " +
									"where " +
									"project_id="+projectId+" " +
									"and runname='"+runName+"' " +
									"and set_name='"+tableName+"' " +
									"and type="+2+" " +
									"and name = '"+name+"'";
							stmt.execute(sqlstr);
						}
					}
					testcase.setTotalCheck(totalCheck);
					if (checkFailed > 0) {
						case_state = 4;
					}
				}
			}
			updateState(stmt, testcase, runName, setName, case_state, projectId);
			updateDependState(stmt, testcase, runName, setName, case_state, projectId);
			saveRelationReq(conn, testcase, runName, setName, projectId);
			testcase.setState(case_state);
			conn.commit();
		} catch (Exception ex) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			closeConnection(rset,stmt, null);
		}
	}

	/**
	 * Inserts one allrun_req_scene row for each requirement and scene linked to the allcase row
	 * with this case's table name. Each row carries the case's RBT and invalidation values, the
	 * set name and the run name.
	 */
	private void saveRelationReq(Connection conn, TestSet testcase, String runName, String setName, Integer projectId)
			throws SQLException
	{
		Statement stmt = conn.createStatement();
		String database = setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		sql.append("insert into "+database+".allrun_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)")
				.append(" select ").append(projectId).append(",r.rqid,r.name,'")
				.append(testcase.getTableName()).append("','").append(testcase.getCase_RBT())
				.append("',t.pk_id,scene_Name,").append(testcase.getIs_Invalidation()).append(",'").append(setName)
				.append("','").append(runName)
				.append("' from "+database+".requirement r inner join "+database
						+".tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id inner join "+database
						+".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.table_name='")
				.append(testcase.getTableName()).append("' and a.project_id =").append(projectId);
		log.debug("add relation req:"+sql.toString());
		stmt.execute(sql.toString());
	}

	/**
	 * Returns the defined parameters of a test case (type 0) from its definition table. Other
	 * types and errors give an empty map.
	 */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet testcase, Integer projectId)
	{
		if (testcase.getType() != 0) {
			return new HashMap<String, String>();
		}
		String tableName = testcase.getTableName();
		Connection conn = null;
		try {
			conn = session.connection();
			return getAllParamsFromDefine(conn, tableName, testcase, projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeConnection(null,null, conn);
		}
		return new HashMap<String, String>();
	}

	/**
	 * Collects the case's runtime parameters. It reads every io row except data files (type 4),
	 * keyed by the text after the last '#' when that '#' is not at position 0. It then adds each
	 * component child's data items keyed '<component>.<item>', with the component name cut after
	 * its last '#'; for example, child 'S#login' with item user gives 'login.user'. Later entries
	 * overwrite earlier ones with the same key.
	 */
	private Map<String, String> getAllParams(Connection conn, String runName, String setName, TestSet testcase,
			Integer projectId)
	{
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			stmt = conn.createStatement();
			sqlstr = "select name, value from "+setDatabase(projectId)+".allrun_set_io where " +
					"project_id="+projectId+" " +
					"and runname='"+runName+"' " +
					"and set_name='"+setName+"' " +
					"and type !="+4+" ";
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				String key = rset.getString(1);
				int i = key.lastIndexOf("#");
				if (i > 0) {
					key = key.substring(i + 1);
				}
				params.put(key, rset.getString(2));
			}
			//组件数据项
			Enumeration enumChildren = testcase.children();
			while (enumChildren.hasMoreElements()) {
				AbstractCase ac = (AbstractCase)enumChildren.nextElement();
				if (ac instanceof ComponentTreeNode) {
					ComponentTreeNode ctn = (ComponentTreeNode)ac;
					String dependComName = ctn.getName().substring(ctn.getName().lastIndexOf("#") + 1);
					String[] names = ctn.getDataItemNames();
					for (int i = 0; i < names.length; i++) {
						String name = names[i];
						String value = ctn.getDataItem(name);
						params.put(dependComName.concat(".").concat(name), value);
					}
				}
			}
			return params;
		} catch (Exception ex) {
			ex.printStackTrace();
			return params;
		} finally {
			closeConnection(rset,stmt, null);
		}
	}

	/**
	 * Reads parameters from allcase_set_io. Rows other than types 3 and 4 are keyed by their full
	 * name. Data file rows (type 4) are keyed by the text after the first dot when that dot is not
	 * at position 0; for example, 'file.col' gives 'col'. A data file entry replaces an earlier
	 * one with the same key.
	 */
	private Map<String, String> getAllParamsFromDefine(Connection conn, String setName, TestSet testcase,
			Integer projectId)
	{
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		HashMap<String, String> params = new HashMap<String, String>();
		String database = setDatabase(projectId);
		try {
			stmt = conn.createStatement();
			sqlstr = "select name, value from "+database+".allcase_set_io where " +
					"project_id="+projectId+" " +
					"and set_name='"+setName+"' " +
					"and type !="+4+" and type !="+3;
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				params.put(rset.getString(1), rset.getString(2));
			}
			rset.close();
			sqlstr = "select name, value from "+database+".allcase_set_io where " +
					"project_id="+projectId+" " +
					"and set_name='"+setName+"' " +
					"and type ="+4+" ";
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				String name = rset.getString(1);
				String value = rset.getString(2);
				int dotIndex = name.indexOf('.');
				if (dotIndex > 0) {
					name = name.substring(dotIndex + 1);
				}
				params.put(name, value);
			}
			return params;
		} catch (Exception ex) {
			ex.printStackTrace();
			return params;
		} finally {
			closeConnection(rset,stmt, null);
		}
	}
	
	/**
	 * Writes a new state for a case or component on a session connection, to allrun_set and to the
	 * rows depending on it. For states 2 and 3 it also saves results. A component gets its data
	 * items written on success and its log written. A test set gets its outputs copied. A test
	 * case gets its check points evaluated by CheckPointProcessor on success and a caselog row,
	 * after moving to state 4 if any check failed. A node without an ACParent is ignored, and all
	 * errors are only printed.
	 */
	public void setCaseState2(AbstractCase tcase, int state, Integer projectId)
	{
		if (tcase.getACParent() == null) {
			return;
		}
		Statement stmt=null;
		Connection conn=null;
		ResultSet rset = null;
		try
		{
			conn=session.connection();
			stmt=conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			// Components keep their run name in run env and sets keep it in run name, so the
			// node's type picks the cast; a type 2 node must be a ComponentTreeNode.
			String runName = tcase.getType() == 2? ((ComponentTreeNode)tcase).getRunEnv():((TestSet)tcase).getRunName();
			String setName = tcase.getACParent().getTableName();
			
			String sqlstr = "update "+setDatabase(projectId)+".allrun_set set case_state="+state+" where " +
					"project_id="+projectId+" " +
					"and runname='"+runName+"' " +
					"and set_name='"+setName+"' " +
					"and case_name='"+tcase.getName()+"' ";
				
			stmt.execute(sqlstr);

			sqlstr = "update "+setDatabase(projectId)+".allrun_set_dep set depend_state="+state+" where " +
					"project_id="+projectId+" " +
					"and runname='"+runName+"' " +
					"and set_name='"+setName+"' " +
					"and depend='"+tcase.getName()+"'";
				
			stmt.execute(sqlstr);
			
			if(state==3||state==2)
			{
				if(tcase instanceof ComponentTreeNode)
				{
					ComponentTreeNode ctn = (ComponentTreeNode)tcase;
					if(state==2)
					{
						Map<String, Object> data = tcase.getAllDataItems();
						Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
						while (di.hasNext())
						{
							Map.Entry<String, Object> item = di.next();
							sqlstr = "update "+setDatabase(projectId)+".allrun_set_io set value = '"+item.getValue()+"' where " +
									"project_id="+projectId+" " +
									"and runname='"+runName+"' " +
									"and set_name='"+setName+"' " +
									"and ((assign ='"+tcase.getName()+"."+item.getKey()+"' " +
											"and type="+1+") " +
									"or (name='"+tcase.getName()+"."+item.getKey()+"' " +
											"and type = "+3+")) ";
							
							stmt.executeUpdate(sqlstr);
						}
					}
					logComResult(conn,runName, setName, ctn.getResult(),projectId);
					ctn.clearResult();
				}
				else if (tcase instanceof TestSet)
				{
					TestSet tc = (TestSet)tcase;
					
					//reset out name

					sqlstr = "update allrun_set_io a set value=(select value from allrun_set_io b where b.project_id="+projectId+" " +
							"and b.runname='"+runName+"' " +
							"and b.set_name='"+setName+"' " +
							"and b.type="+1+" " +
									"and ((a.assign = CONCAT_WS('.','"+tcase.getName()+"', b.name) and a.type="+1+") " +
											"or (a.name=CONCAT_WS('.','"+tcase.getName()+"',b.name) and a.type="+3+"))) " +
							"where exists (select 1 from allrun_set_io c where " +
									"c.project_id="+projectId+" " +
									"and c.runname='"+runName+"' " +
									"and c.set_name='"+setName+"' " +
									"and c.type="+1+" " +
					"and ((a.assign=CONCAT_WS('.','"+tcase.getName()+"',c.name) and a.type="+1+") " +
							"or (a.name=CONCAT_WS('.','"+tcase.getName()+"',c.name) and a.type="+3+")))";
					
					stmt.executeUpdate(sqlstr);

					//for test case
					if (tc.getType() == 0)
					{
						int totalCheck=0;
						int checkFailed=0;
						boolean result=false;
						
						// Check points are evaluated only on success; for a failed case,
						// totalCheck and checkFailed stay 0.
						if(state==2)
						{
							CheckPointProcessor cpp = new CheckPointProcessor();
							sqlstr = "select name,assign,value from allrun_set_io where project_id="+projectId+" " +
									"and runname='"+runName+"' " +
									"and set_name='"+setName+"' " +
											"and type = "+2+" ";
							rset = stmt.executeQuery(sqlstr);
							Map<String,Boolean> checkResult = new HashMap<String,Boolean>();
							while(rset.next())
							{	
								try {
									String name = rset.getString(1);
									String assign = rset.getString(2); 
									totalCheck++;
									result=cpp.evalCheckPoint(tc, assign);
									if(result==false)
									{
										checkFailed++;
									}
									checkResult.put(name, result);
								} catch (SQLException sqle) {
									sqle.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							if(checkResult.isEmpty()==false)
							{
								Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
								while(iter.hasNext())
								{
									Map.Entry<String, Boolean> entry = iter.next();
									String name = entry.getKey();
									boolean res = entry.getValue();
									sqlstr = "update "+setDatabase(projectId)+".allrun_set_io set value = '"+res+"' where " +
											"project_id="+projectId+" " +
											"and runname='"+runName+"' " +
											"and set_name='"+setName+"' " +
											"and type="+2+" " +
											"and name = '"+name+"'";
									
									stmt.execute(sqlstr);
				
								}
							}
						}
						tc.setTotalCheck(totalCheck);
						tc.setCheckFailedCount(checkFailed);
						if(checkFailed>0)
						{
							tc.setState(4);
							sqlstr = "update "+setDatabase(projectId)+".allrun_set set case_state="+4+" where " +
									"project_id="+projectId+" " +
									"and runname='"+runName+"' " +
									"and set_name='"+setName+"' " +
									"and case_name='"+tcase.getName()+"' ";
							stmt.execute(sqlstr);
						}
						addCaseLog(conn, tc,projectId);
					}
					else if (tc.getType() == 1)
					{
						Enumeration enumChildren = tc.children();
						while ( enumChildren.hasMoreElements() ) {
							// Only children still in state 0 are counted: the row count of their
							// table becomes the ready case count, and the row count of their _io
							// table becomes the total checks.
							TestSet childcase = (TestSet)enumChildren.nextElement();
							if ( childcase.getState() != 0)
								continue;
							String ctcTable = childcase.getTableName();
							String ctcArgTable = childcase.getTableName() + "_io";
							sqlstr = "select count(*) from "+ctcTable;
							
							rset = stmt.executeQuery(sqlstr);
							if ( rset != null && rset.next()) {
								childcase.setReadyCaseCount(rset.getInt(1));
							}
							try {
								rset.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							sqlstr = "select count(*) from "+ctcArgTable;
							
							rset = stmt.executeQuery(sqlstr);
							if ( rset != null && rset.next()) {
								childcase.setTotalCheck(rset.getInt(1));
							}
							try {
								rset.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							addCaseLog(conn, tc,projectId);
						}
						return;
					} else {
						return;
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
		finally 
		{
			closeConnection(rset,stmt, conn);
		}
	}
	
	/**
	 * Sets the finish time of the allrun row whose runtimetable equals the set's run name, using
	 * the given session's connection, then commits and closes that connection.
	 */
	public void updateRunFinishedTime(TestSet set,String useTime,Session session, Integer projectId)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Connection conn=null;
		PreparedStatement pstmt=null;
		try {
			conn = session.connection();
			Calendar cal = Calendar.getInstance();
			System.out.println(sdf.format(cal.getTime()));
			String sql="update "+setDatabase(projectId)+".allrun set finish = '"+sdf.format(cal.getTime())+"' where project_Id = "+projectId+" and runtimetable = '"
					+set.getRunName()+"'";
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			conn.commit();
		}
		catch(java.sql.SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeConnection(null,pstmt, conn);
		}
	}
	
	/*
	 * close statement,prepareStatement,connection 
	 */
	private void closeConnection(ResultSet rset, Statement stmt, Connection con) {
		// Closes the result set, statement and connection in that order, skipping nulls. An
		// SQLException is printed and not rethrown.
		try {
			if (rset != null) {
				rset.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}catch (SQLException sql) {
			sql.printStackTrace();
		}
	}

	public RuntimeDAO()
	{
		
	}

	public static void main(String[] args) {
		RuntimeDAO r = new RuntimeDAO();
		r.updateRunFinishedTime(null, null, null, 1);
	}

	public void setUserName(String userName) {
		
	}

	
}
