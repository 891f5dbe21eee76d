package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class BackRuntimeDAO extends UserInfoDAO
implements IRuntimeDAO{

	Logger log = Logger.getLogger(BackRuntimeDAO.class);
	protected Session session = null;
	static Logger logger = Logger.getLogger(BackRuntimeDAO.class);

	/**
	 * Selects state-0 cases of this run and set that have no dependency row outside states 2, 3
	 * and 4, then sets them all to 1 in one update and commits. On SQLException it rolls back and
	 * returns null. The caller's connection is left open.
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
				// One placeholder per selected case, so three cases give "?,?,?".
				for (int i = 0; i < vctn.size(); i ++) {
					
					sb.append('?');
					if (i < vctn.size() -1)
						sb.append(',');
				}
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
			// Parameter 1 is the new state and the names fill 2 to n+1, so the trailing values
			// start at n+2; with three cases the names bind at 2-4, projectId at 5, run name at 6
			// and set name at 7.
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
				// The run environment is set on component nodes before initComponent receives
				// them.
				if (ac instanceof ComponentTreeNode) {
					((ComponentTreeNode)ac).setRunEnv(set.getRunName());
				initComponent(stmt,(ComponentTreeNode)ac,projectId);
			}
			}
			}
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
	 * Returns one state-0 case of type 2 whose class maps to a component of the given runner, and
	 * marks it state 1. Returns null if there is no match or on SQLException. The session
	 * connection is closed on exit.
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
				// The first role is appended outside the loop so the list reads "?" followed by
				// ",?" for each later role. Values are trimmed before they are bound.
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
			// If every role is blank after trimming, or no roles were given, the IN list is
			// discarded. In that case isRole matches only cases with a null or empty role, and
			// otherwise only cases with a non-empty role.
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
			// The table name is concatenated into the SQL and its dependency table carries a
			// "_dep" suffix. Only dependency rows in state 2 leave a case selectable.
			sqlstr = "select a.case_name,b.runnerid rid,b.scriptname script from "+tableName+"  a,component b " +
					"where a.case_clazz = b.modulename and b.runnerid = ? and " +
					"case_state=? and case_type = ? " + roleCond.toString() + " and " +
					"NOT EXISTS (select 1 from "+tableName+"_dep b where b.depend_state != ? and b.case_Name = a.case_Name)";
			stmt = conn.prepareStatement(sqlstr);
			
			stmt.setInt(1, runnerid);
			stmt.setInt(2, 0);
			stmt.setInt(3, 2);
			// Role values bind from index 4, so the dependency state lands in the slot after them;
			// with two roles they bind at 4 and 5 and the dependency state at 6.
			int pi = 4;
			for (String p : roleParams) {
				stmt.setString(pi++, p);
			}
			stmt.setInt(pi, 2);
			rset = stmt.executeQuery();
			
			// Only the first row is used, and the query has no ORDER BY.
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
	 * Same pick-and-mark as above, for case types 0 and 1 with no runner or role filter.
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

			// Each row is set to state 1 while the result set is still open, and the update's
			// statement is closed after every row.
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
	public RoleUser getUserLeaveCase(String roleName, String userName,String runName,Integer projectId,Connection conn) {
		

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;
		// roleName must be non-null. A leading "lv_" or "en_" is cut off, so "lv_admin" becomes
		// "admin".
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
			// Rows with argtype 2 pair a user with a role; the second query reads argname/argvalue
			// rows with argtype 1.
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);
			// The optional conditions are appended role first, then user, and are bound in that
			// same order from index 3.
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
				// The case name carries the "lv_" prefix, while userName is reset to the raw
				// stored name for the argument query.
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
				// Arguments are built with index 0 before the set is initialised.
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
	 * Always returns 0.
	 */
	public int getTableIndex(String tableName, Integer projectId){
	
		return 0;
	}
	
	public TestSet fillSetRunState(String setTable, TestSet set,Integer projectId)
	throws Exception
	{
		Connection conn = null;
		try{
			conn = session.connection();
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
	 * Fills a new TestSet that carries only the run name, name and type, then totals its
	 * children's states.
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
			ret = fillSetRunState2(conn, setTable, logset, projectId);

				total = ret.getChildCount();
				ret.setTotal(total);
			
			Enumeration enumsets = ret.children();
			while (enumsets.hasMoreElements()){
				ts = (TestSet)enumsets.nextElement();
				state = ts.getLogState();
				// States 0, 5 and 1 count as ready and clear both flags, 3 counts as failed and 4
				// as check-failed. State 2 only raises the success count, and any other state is
				// counted nowhere and leaves the flags unchanged.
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
			// Any ready child leaves the set at 0; otherwise any failed or check-failed child
			// gives 3; otherwise 2. Children {2,3} give 3, {2,5} give 0, and an empty set gives 2.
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
				// The connection passed in is closed here, so the caller cannot use it afterwards.
				conn.close();
			} catch (Exception e) {

			}
		}
	}
	
}
