/*
 * Reads and writes test plans in the testplan table, each scoped by a project id. It also handles
 * the run history linked to a plan through planlog and allrun, and the role assignments kept in
 * tc_plan_role. Most operations come in pairs. One overload takes the caller's Connection and only
 * runs SQL. The other borrows a connection from the Hibernate Session set through setSession,
 * often with auto-commit off, delegates, commits and closes it. The role methods return lists of
 * maps with keys such as id, text, leaf, checked and children, shaped as nodes of a tree.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.plan.TestPlan;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class PlanDAO extends UserInfoDAO implements IPlanDAO {

	/**
	 * Used only by the overloads without a Connection parameter. setSession must be called before
	 * them, since a null session makes session.connection() throw a NullPointerException out of
	 * those methods.
	 */
	protected Session session=null;
	protected String allTableName = null;
	
	Logger log = Logger.getLogger(PlanDAO.class);
	
	public void setUserName(String userName) {
	}
	
	public void setProjectId(String projectId) {
	}

	public void setSession(Session session){
		this.session=session;
	}
	/**
	 * Exact match on project and name. Returns true as soon as one row exists, and false when
	 * there is no row or when an SQLException is raised, which is printed and not rethrown.
	 */
	public boolean isPlanExists(String planName,Connection conn,String project_Id){
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		String sqlstr=null;
		try{
			sqlstr="select name from testplan where project_Id = ? and name = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,project_Id);
			pstmt.setString(2,planName);
			log.debug(sqlstr);
			rset=pstmt.executeQuery();
			// executeQuery does not return null for a query, so next() alone decides the result;
			// the null check only keeps the close path uniform.
			if(rset!=null && rset.next()){
				return true;
			}
		}
		catch(SQLException se){
			se.printStackTrace();
			return false;
		}
		finally{
			//放在finally中保证pstmt必定被关闭
			try{
				// If prepareStatement failed, pstmt or rset is still null here and the
				// NullPointerException from close is swallowed by the empty catch.
				pstmt.close();
			}
			catch(Exception e){}
			try{
				rset.close();
			}
			catch(Exception e){}
		}
		return false;

	}
	/**
	 * paramObj must carry "projectId" and "name". An empty name lists every plan in the project;
	 * otherwise name is matched as a substring.
	 */
	public JSONArray getTestPlanByName(Connection con,JSONObject paramObj) throws SQLException{
		Connection conn = con;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject testplan =null;
		//定义json数组
		JSONArray testplans = new JSONArray();
		String sql = "select pk_id ,name ,description ,envdesc ,reqs ,testSet from testplan where project_id = ?";
		// Whether the LIKE clause is appended decides whether parameter 2 exists, so the same flag
		// must guard both the SQL text and the second bind below.
		boolean byName = !"".equals(paramObj.getString("name"));
		if(byName){
			sql += " and name like ?";
		}
		ps = conn.prepareStatement(sql);
		ps.setString(1, paramObj.getString("projectId"));
		if(byName){
			// Wrapped in % on both sides, so name "log" matches a plan called "catalog". Any % or
			// _ inside the name is passed through and acts as a LIKE wildcard.
			ps.setString(2, "%"+paramObj.getString("name")+"%");
		}
		rs = ps.executeQuery();
		//返回结果集
		while(rs.next()){
		    testplan = new JSONObject();
		    // The JSON keys differ from the column names: pk_id becomes id (kept as a string
		    // here), description becomes desc and envdesc becomes envDesc.
		    testplan.put("id", rs.getString("pk_id"));
		    testplan.put("name", rs.getString("name"));
		    testplan.put("desc", rs.getString("description"));
		    testplan.put("envDesc", rs.getString("envdesc"));
		    testplan.put("reqs", rs.getString("reqs"));
		    testplan.put("testSet", rs.getString("testSet"));
		    testplans.add(testplan);
		}
	
		// Statement and result set are closed here on the normal path; an SQLException from the
		// query propagates to the caller as declared.
		rs.close();
		ps.close();
		return testplans;
	}

	
	/**
	 * Builds one TestPlan per row of the project. An SQLException is printed and the plans read so
	 * far are returned, so the result is never null but may be partial or empty.
	 */
	public Vector<TestPlan> getAll(Connection conn,String project_Id){
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		StringBuffer sqlstr=new StringBuffer();
		Vector<TestPlan> planNames=new Vector<TestPlan>();
		try{
			sqlstr.append("select pk_id,name,description,envdesc,reqs,TestSet from testplan where "+" project_Id = ?");
			log.debug(sqlstr);
			pstmt=conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1,project_Id);
			rset=pstmt.executeQuery();
			while(rset!=null && rset.next()){
				TestPlan testPlan=new TestPlan();
				// pk_id is read as an int here, while getTestPlanByName returns it as a string.
				testPlan.setId(rset.getInt("pk_id"));
				testPlan.setName(rset.getString("name"));
				testPlan.setDesc(rset.getString("description"));
				testPlan.setEnvDesc(rset.getString("envdesc"));
				testPlan.setReqs(rset.getString("reqs"));
				// The TestSet column is stored as the plan's set table, the same value removePlan
				// and the role methods use as set_name.
				testPlan.setSetTable(rset.getString("TestSet"));
				planNames.add(testPlan); 
			}
		}
		catch(SQLException se){
			se.printStackTrace();
		}
		finally{
			try{
				rset.close();
			}
			catch(Exception e){}
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
		return planNames;
	}
	/**
	 * The inner overload switches auto-commit off and commits on its own. SQLExceptions from
	 * either step are printed, not rethrown, so this method returns normally even when nothing was
	 * inserted.
	 */
	public  void addPlan(TestPlan testPlan,String project_Id){
		Connection conn=null;
		try{
			conn=session.connection();
			addPlan(testPlan,conn,project_Id);
			conn.commit();
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		finally{
			try{
				// conn is null if session.connection() threw; the resulting NullPointerException
				// is caught and ignored.
				conn.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Cascading delete of a plan inside the caller's transaction; no commit happens here. Order:
	 * the testplan row, plan_set rows for the plan's set table, then all data of every run linked
	 * to the plan, then the planlog links, role rows, and finally a deletion record. Any
	 * SQLException propagates.
	 */
	public  void removePlan(TestPlan plan,Connection conn,String project_Id) throws SQLException{
		PreparedStatement pstmt=null;
		String sqlstr=null;
		ResultSet rset=null;
		PreparedStatement pstmtq=null;
		try{
			sqlstr="DELETE FROM testplan WHERE "+" project_Id = ? and NAME = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,project_Id);
			// Matches by name only, so the plan's numeric id plays no part in which rows are
			// removed.
			pstmt.setString(2,plan.getName());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			
			sqlstr="delete from plan_set where "+" project_Id = ? and set_name=?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,project_Id);
			pstmt.setString(2,plan.getSetTable());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			sqlstr="delete from plan_set where "+" project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,project_Id);
			pstmt.setString(2,plan.getSetTable());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			sqlstr="delete from plan_set where "+" project_Id = ? and set_name=?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,project_Id);
			pstmt.setString(2,plan.getSetTable());
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			
			// Finds the plan's runs by joining planlog.runid to allrun.runname. rn is the run name
			// and rtable the runtime table name, which is the set_name key in all the allrun_*
			// tables below.
			sqlstr="select b.runname rn,b.runtimetable rtable from planlog a,allrun b where a.runid = b.runname and a.planname = ? and a.project_Id= ?";
			pstmtq=conn.prepareStatement(sqlstr);
			pstmtq.setString(1,plan.getName());
			pstmtq.setString(2,project_Id);
			log.debug(sqlstr);
			rset=pstmtq.executeQuery();
			String rdb=null;
			// For each run, every allrun_* table is purged for its rtable before the allrun row
			// itself is removed by run name.
			while(rset.next()){
				rdb=rset.getString("rtable");
				sqlstr="delete from allrun_set where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_set where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_set_dep where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_set_io where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_set_err where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_set_img where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_roleuser where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_caselog where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_set_log where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				sqlstr="delete from allrun_requirementlog where "+" project_Id = ? and set_name=?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				pstmt.setString(1,project_Id);
				pstmt.setString(2,rdb);
				pstmt.execute();
				pstmt.close();
				
				sqlstr="delete from allrun where runname = ? and "+" project_Id = ?";
				log.debug(sqlstr);
				pstmt=conn.prepareStatement(sqlstr);
				// Reads rn from the outer result set, which is still open because its statement
				// pstmtq is separate from the pstmt reused for each delete.
				pstmt.setString(1, rset.getString("rn"));
				pstmt.setString(2, project_Id);
				pstmt.execute();
				pstmt.close();
			}
			// Closed here once the loop is done; the finally block closes them again, and any
			// error from the second close is ignored.
			pstmtq.close();
			rset.close();
			// planlog rows must be removed only after the loop, because the run query above finds
			// runs through them; deleting them first would leave the runs and their allrun_* rows
			// in place.
			sqlstr="DELETE FROM planlog WHERE PLANNAME = ? and "+" project_Id = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,plan.getName());
			pstmt.setString(2,project_Id);
			log.debug(sqlstr);
			pstmt.execute();
			
			sqlstr="delete FROM tc_plan_role where set_Name = ?"+" and project_Id = ?";
			log.info(sqlstr);
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,plan.getSetTable());
			// project_Id is bound as an int here, unlike the string binds above. A non-numeric
			// project id throws NumberFormatException after the earlier deletes have already
			// executed on this connection.
			pstmt.setInt(2,Integer.parseInt(project_Id));
			pstmt.execute();
			// Records the deletion through the inherited saveDeletedData with type code 1, using
			// the same connection so it shares the caller's transaction.
			saveDeletedData(plan.getName(), 1 ,conn, Integer.parseInt(project_Id));
		}
		finally{
			try{
				rset.close();
			}
			catch(Exception e){}
			try{
				pstmt.close();
			}
			catch(Exception e){}
			try{
				pstmtq.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Renames the plan in testplan and in planlog together. getRunLog and removePlan join planlog
	 * by plan name, so updating only testplan would detach the run history. No check is made here
	 * that newName is unused.
	 */
	public  void updatePlanName(String oldName,String newName,Connection conn,String project_Id) throws Exception{
		PreparedStatement pstmt=null;
		String sqlstr=null;
		try{
			sqlstr="UPDATE testplan SET NAME = ? WHERE "+" project_Id = ? and NAME = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,newName);
			pstmt.setString(2,project_Id);
			pstmt.setString(3,oldName);
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			// Executed even if the first update matched no row, so it renames planlog links
			// regardless.
			sqlstr="UPDATE planlog SET PLANNAME = ? WHERE "+" project_Id = ? and PLANNAME = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,newName);
			pstmt.setString(2,project_Id);
			pstmt.setString(3,oldName);
			log.debug(sqlstr);
			pstmt.execute();
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Updates the description of the plan matched by project and name. When no row matches, the
	 * update silently changes nothing.
	 */
	public  void updatePlanDesc(String name,String desc,Connection conn,String project_Id) throws Exception{
		PreparedStatement pstmt=null;
		String sqlstr=null;
		try{
			sqlstr="UPDATE testplan SET DESCRIPTION = ? WHERE "+" project_Id = ? " + " and NAME = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,desc);
			pstmt.setString(2,project_Id);
			pstmt.setString(3,name);
			log.debug(sqlstr);
			pstmt.execute();
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * oldName is the plan's current name used to find the row; only the reqs column changes.
	 */
	public  void updatePlanReqs(String oldName,String reqs,Connection conn,String project_Id) throws Exception{
		PreparedStatement pstmt=null;
		String sqlstr=null;
		try{
			sqlstr="UPDATE testplan SET REQS = ? WHERE "+" project_Id = ? " + " and NAME = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,reqs);
			pstmt.setString(2,project_Id);
			pstmt.setString(3,oldName);
			log.debug(sqlstr);
			pstmt.execute();
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * oldName is the plan's current name used to find the row; only the envdesc column changes.
	 */
	public  void updatePlanEnvDesc(String oldName,String envDesc,Connection conn,String project_Id) throws Exception{
		PreparedStatement pstmt=null;
		String sqlstr=null;
		try{
			sqlstr="UPDATE testplan SET ENVDESC = ? WHERE "+" project_Id = ? " + " and NAME = ?";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,envDesc);
			pstmt.setString(2,project_Id);
			pstmt.setString(3,oldName);
			log.debug(sqlstr);
			pstmt.execute();
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Returns one RunEnvInfo per run linked to the plan through planlog, in planlog id order.
	 * Columns are read by position, so indexes 1 to 8 must stay in step with the select list.
	 */
	public  Vector<RunEnvInfo> getRunLog(TestPlan plan,Connection conn,String project_Id) throws Exception{
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		String sqlstr=null;
		try{
			sqlstr="select b.sourcedb,b.runtimeTable,b.runname,b.runner,b.start,b.finish,b.state,b.description from planlog a,allrun b where "+"  a.project_Id = ? and a.runid = b.runname and a.planname = ? order by a.id";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,project_Id);
			pstmt.setString(2,plan.getName());
			log.debug(sqlstr);
			rset=pstmt.executeQuery();
			Vector<RunEnvInfo> reis=new Vector<RunEnvInfo>();
			while(rset.next()){
				RunEnvInfo rei=new RunEnvInfo();
				rei.setSourceDB(rset.getString(1));
				rei.setRuntimeDB(rset.getString(2));
				rei.setRunName(rset.getString(3));
				rei.setRunner(rset.getString(4));
				// getDate returns java.sql.Date values for the start and finish columns.
				rei.setStart(rset.getDate(5));
				rei.setFinish(rset.getDate(6));
				rei.setState(rset.getInt(7));
				rei.setDescription(rset.getString(8));
				// Set table and test set are not stored per run; they are copied from the plan
				// passed in, so every entry carries the same values.
				rei.setSetTable(plan.getSetTable());
				rei.setTestSet(plan.getSet());
				reis.add(rei);
			}
			return reis;
		}
		finally{
			try{
				rset.close();
			}
			catch(Exception e){}
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
	}
	 
	/**
	 * Borrows and closes a session connection around the query; SQL errors still come back as
	 * false from the inner overload.
	 */
	public  boolean isPlanExists(String planName,String project_Id){
		Connection conn=null;
		boolean ret=false;
		try{
			conn=session.connection();
			ret=isPlanExists(planName, conn, project_Id);
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
		return ret;
	}
	/**
	 * The initial empty Vector is replaced by the inner result, which is itself never null.
	 */
	public  Vector<TestPlan> getAll(String project_Id){
		Connection conn=null;
		Vector<TestPlan> planNames=new Vector<TestPlan>();
		try{
			conn=session.connection();
			planNames=getAll(conn, project_Id);
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
		return planNames;
	}
	
	
	/**
	 * Auto-commit is turned off so the whole cascade in the inner removePlan commits once at the
	 * end. If any step throws, commit is never reached and the exception propagates after the
	 * connection is closed.
	 */
	public  void removePlan(TestPlan plan,String project_Id) throws SQLException{
		Connection conn=null;
		try{
			conn=session.connection();
			conn.setAutoCommit(false);
			
			removePlan(plan,conn,project_Id);
			conn.commit();
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Both renames, in testplan and planlog, are committed together by the single commit below.
	 */
	public  void updatePlanName(String oldName,String newName,String project_Id) throws Exception{
		Connection conn=null;
		try{
			conn=session.connection();
			conn.setAutoCommit(false);
			
			updatePlanName(oldName, newName, conn, project_Id);
			conn.commit();
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Same wrapper pattern as updatePlanName: auto-commit off, delegate, commit, close.
	 */
	public  void updatePlanDesc(String name,String desc,String project_Id) throws Exception{
		Connection conn=null;
		try{
			conn=session.connection();
			conn.setAutoCommit(false);
			updatePlanDesc(name, desc, conn, project_Id);
			conn.commit();
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Same wrapper pattern, updating the reqs column through the connection overload.
	 */
	public  void updatePlanReqs(String oldName,String reqs,String project_Id) throws Exception{
		Connection conn=null;
		try{
			conn=session.connection();
			conn.setAutoCommit(false);
			updatePlanReqs(oldName, reqs, conn, project_Id);
			conn.commit();
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Same wrapper pattern, updating the envdesc column through the connection overload.
	 */
	public  void updatePlanEnvDesc(String oldName,String envDesc,String project_Id) throws Exception{
		Connection conn=null;
		try{
			conn=session.connection();
			conn.setAutoCommit(false);
			updatePlanEnvDesc(oldName, envDesc, conn, project_Id);
			conn.commit();
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Only borrows a session connection and delegates. The locally declared statement fields are
	 * never assigned, so only the connection is closed in finally.
	 */
	public  Vector<RunEnvInfo> getRunLog(TestPlan plan,String project_Id) throws Exception{
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		String sqlstr=null;
		try{
			conn=session.connection();
			Vector<RunEnvInfo> reis=new Vector<RunEnvInfo>();
			reis=getRunLog(plan,conn,project_Id);
			return reis;
		}
		finally{
			try{
				conn.close();
			}
			catch(Exception e){}
		}
	}
	/**
	 * Links a run to a plan by inserting one planlog row with a generated id, the project id, plan
	 * name and run name. Any exception rolls the insert back and is printed, not rethrown.
	 */
	public  void addPlanRunInfo(TestPlan plan,String runName,String project_Id){
		Connection conn=null;
		PreparedStatement pstmt=null;
		String sqlstr=null;
		try {
			conn=session.connection();
			String Id=UUIDHexGenerator.generate();
			conn.setAutoCommit(false);
			// The insert lists no columns, so the four values rely on the table's column order
			// matching id, project, plan name, run id.
			sqlstr="INSERT INTO planlog VALUES (?,?,?,?)";
			log.debug(sqlstr);
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setString(1,Id);
			pstmt.setString(2, project_Id);
			pstmt.setString(3,plan.getName());
			pstmt.setString(4,runName);
			pstmt.execute();
			conn.commit();
			
				
		} 
		catch(Exception ex){
			// conn is still null if session.connection() itself failed, so there is nothing to
			// roll back.
			if (conn!=null){
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ex.printStackTrace();
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				conn.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Inserts one testplan row and commits it on the given connection. envdesc and reqs start as
	 * empty strings and plan_rbt as "0". pk_id comes from testPlan.getId(), so the caller must
	 * supply an id not yet used. SQLExceptions are printed, not rethrown.
	 */
	public  void addPlan(TestPlan testPlan,Connection conn,String projectId){
		PreparedStatement pstmt=null;
		String sqlstr=null;
		try{
			conn.setAutoCommit(false);
			new Date();
			
			sqlstr="insert into testplan (pk_id,project_id,name,description,envdesc,reqs,testset,created_user,created_date,plan_rbt) values "+"(?,?,?,?,'','',?,?,?,?)";
			pstmt=conn.prepareStatement(sqlstr);
			pstmt.setInt(1, testPlan.getId());
			pstmt.setString(2, projectId);
			pstmt.setString(3, testPlan.getName());
			pstmt.setString(4, testPlan.getDesc());
			pstmt.setString(5, testPlan.getSetTable());
			// username is not declared in this class, so it comes from a supertype.
			pstmt.setString(6, username);
			pstmt.setDate(7, StringUtil.getNowDate());
			pstmt.setString(8, "0");
			
			
			log.debug(sqlstr);
			pstmt.execute();
			conn.commit();
		}
		catch(SQLException se){
			se.printStackTrace();
		}finally{
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Returns one map per plan_set row of the set, with setName taken from case_name and tableName
	 * from table_name. Each map whose table has roles in tc_plan_role also gets "roleArr", a
	 * comma-joined role list.
	 */
	@Override
	public List loadSetRoleList(String setName,Connection conn,String projectId) throws SQLException {
		List list = new ArrayList();
		//先获取tcsetname,table_name
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		pstmt = conn.prepareStatement("select case_name,table_name from plan_set where set_name=? and project_id = ?");
		pstmt.setString(1,setName);
		pstmt.setString(2,projectId);
		rset = pstmt.executeQuery();
		Map tmpMap = null;
		// Starting the IN list with '' keeps it valid SQL when plan_set has no rows: "('')"
		// matches nothing instead of producing "()". Each row then adds ",?", e.g. two rows give
		// "('',?,?)".
		StringBuffer condition = new StringBuffer().append("(''");
		List<String> tableNames = new ArrayList<String>();
		while(rset.next()){
			tmpMap = new HashMap();
			tmpMap.put("setName", rset.getString(1));
			tmpMap.put("tableName", rset.getString(2));
			list.add(tmpMap);
			condition.append(",?");
			tableNames.add(rset.getString(2));
		}
		condition.append(")");
		//查找角色信息
		pstmt = conn.prepareStatement(new StringBuilder()
				.append("select distinct set_table,role_name from tc_plan_role ")
				.append("where set_table in ")
		.append(condition.toString()).append(" and set_name = ? and project_id = ?").toString());
		// Binds in the same order the placeholders appear. With two tables: parameters 1 and 2 are
		// the table names, 3 is setName and 4 is projectId.
		int paramIndex = 1;
		for(String tableName : tableNames){
			pstmt.setString(paramIndex++, tableName);
		}
		pstmt.setString(paramIndex++, setName);
		pstmt.setString(paramIndex, projectId);
		rset = pstmt.executeQuery();
		String tmpSetTable = null;
		StringBuffer role = new StringBuffer();
		// Groups roles by set_table by comparing each row with the previous one. Trace for rows
		// (T1,admin),(T1,qa),(T2,dev): role becomes "admin," then "admin,qa,". At T2 it is trimmed
		// to "admin,qa" and stored in T1's map, and role restarts as "dev,". The block after the
		// loop stores "dev" for T2.
		while(rset.next()){
			if(tmpSetTable != null && !tmpSetTable.equals(rset.getString(1))){
				if(tmpSetTable != null && !tmpSetTable.equals(rset.getString(1)) && role.length() > 0){
					role.deleteCharAt(role.length() - 1);
					for(int i = 0;i < list.size();i++){
						tmpMap = (Map)list.get(i);
						if(tmpMap.get("tableName").equals(tmpSetTable)){
							tmpMap.put("roleArr", role.toString());
							// The buffer is reset and seeded with the current row's role only when
							// a map for the previous table is found; the break stops at the first
							// matching map.
							role.delete(0, role.length());
							role.append(rset.getString(2)).append(",");
							break;
						}
					}
				}
			}else{
				role.append(rset.getString(2)).append(",");
			}
			tmpSetTable = rset.getString(1);
		}
		// Flushes the last group, which the loop never closes because no later row changes the
		// table.
		if(role.length() > 0){
			role.deleteCharAt(role.length() - 1);
			for(int i = 0;i < list.size();i++){
				tmpMap = (Map)list.get(i);
				if(tmpMap.get("tableName").equals(tmpSetTable)){
					tmpMap.put("roleArr", role.toString());
					break;
				}
			}
		}
		pstmt.close();
		rset.close();
		return list;
	}
	
	/**
	 * Without qstr, lists children of the node whose id is "name-type": type "1" reads allset_set
	 * and yields expandable set nodes, anything else reads allcase_set and yields leaf case nodes.
	 * With qstr, it returns the nodes already assigned to that role instead.
	 */
	public List getAvaliableNodeInfo(String id,String setTableName,String setName,String qstr,Connection conn,String projectId) throws SQLException{
		List list = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String tableName = null;
		if(qstr == null || "".equals(qstr)){
			List<String[]> existList = getExistNodeRoleInfo(setTableName,setName,qstr,conn,projectId);
			// id must contain a '-', otherwise tmp[1] throws ArrayIndexOutOfBoundsException. For
			// "S1-1", tmp[0] is "S1", used as set_name below, and tmp[1] is "1".
			String[] tmp = id.split("-");
			boolean flag = false;
			if("1".equals(tmp[1])){
				tableName = "allset_set";
				flag = true;
			}else{
				tableName = "allcase_set";
			}
			pstmt = conn.prepareStatement(new StringBuilder().append("select case_name,table_name,case_clazz from ")
					.append(tableName).append(" where set_name=? and project_id = ?").toString());
			pstmt.setString(1, tmp[0]);
			pstmt.setString(2,projectId);
			rset = pstmt.executeQuery();
			Map tmpMap = null;
			// Marks a case row that already carries a role; it is reset before continue so the
			// next row starts unmarked.
			boolean tmpflag = false;
			while(rset.next()){
				// case nodes that already carry a role are skipped
				if(!flag){
					for(String[] value : existList){
						// existList entries are [case_table, case_name], compared against this
						// row's table_name and case_name.
						if(value[0].equals(rset.getString(2)) && value[1].equals(rset.getString(1))){
							tmpflag = true;
							break;
						}
					}
				}
				if(tmpflag){
					tmpflag = false;
					continue;
				}
				tmpMap = new HashMap();
				// The node label is case_clazz, while the id is built from table and case name.
				tmpMap.put("text", rset.getString(3));
				
				if(flag){
					tmpMap.put("leaf", false);
					// Set nodes get ids of the form "table-case-2", the same form used for group
					// nodes in getExistNodeRoleInfoByRole.
					tmpMap.put("id", new StringBuilder().append(rset.getString(2)).append("-").append(rset.getString(1)).append("-2").toString());
				}else{
					tmpMap.put("leaf", true);
					tmpMap.put("id", new StringBuilder().append(rset.getString(2)).append("-").append(rset.getString(1)).toString());
				}
				tmpMap.put("checked", false);
				list.add(tmpMap);
			}
		}else{
			// Role filter path: returns early, so the statement fields of this method are never
			// used on it.
			return getExistNodeRoleInfoByRole(setTableName,setName,qstr,conn,projectId);
		}
		pstmt.close();
		rset.close();
		return list;
	}
	
	/**
	 * Returns [case_table, case_name] pairs already assigned any role for this set table and set.
	 * projectId must parse as an int.
	 */
	private List<String[]> getExistNodeRoleInfo(String setTableName,String setName,String qstr,Connection conn,String projectId) throws SQLException{
		List<String[]> list = new ArrayList<String[]>();
		PreparedStatement pstmt = null; 
		ResultSet rset = null;
		try{
			pstmt=conn.prepareStatement("select case_table,case_name from tc_plan_role where set_table = ? and set_name = ? and project_Id = ?");
			pstmt.setString(1, setTableName);
			pstmt.setString(2, setName);
			pstmt.setInt(3, Integer.parseInt(projectId));
			rset=pstmt.executeQuery();
			String tmp[] = null;
			while (rset.next()) {
				tmp = new String[]{rset.getString(1),rset.getString(2)};
				list.add(tmp);
			}
		}finally{
			if (pstmt!=null){
				pstmt.close();
			}
		}
		return list;
	}
		
	/**
	 * Builds a two-level tree for one role. Each new case_table opens a checked, expandable group
	 * node (text set_case_clazz, id "case_table-set_case_name-2"), and each row adds a checked
	 * leaf child (text com_name, id "case_table-case_name").
	 */
	private List getExistNodeRoleInfoByRole(String setTableName,String setName,String qstr,Connection conn,String projectId) throws SQLException{
		List list = new ArrayList();
		String sqlstr = null;
		PreparedStatement pstmt = null; 
		ResultSet rset = null;
		// Group changes are detected only against the previous row, so ORDER BY case_table is what
		// keeps each table in a single group. Rows with tables A, A, B give two groups, the first
		// with two children.
		sqlstr = "select case_table,com_name,set_case_name,set_case_clazz,case_name from tc_plan_role where set_table = ? and set_name = ? and project_Id = ? and role_name = ? order by case_table";
		pstmt=conn.prepareStatement(sqlstr);
		pstmt.setString(1, setTableName);
		pstmt.setString(2, setName);
		pstmt.setInt(3, Integer.parseInt(projectId));
		pstmt.setString(4, qstr);
		rset=pstmt.executeQuery();
		Map groupMap = new HashMap();
		Map childMap = null;
		String group = null;
		List childList = null;
		while (rset.next()) {
			if(group == null || !group.equals(rset.getString(1))){ //新分组,生成group节点
				groupMap = new HashMap();
				groupMap.put("leaf", false);
				groupMap.put("text",rset.getString("set_case_clazz"));
				groupMap.put("id", new StringBuilder().append(rset.getString("case_table")).append("-")
				.append(rset.getString("set_case_name")).append("-2").toString());
				
				childList = new ArrayList();
				groupMap.put("children", childList);
				groupMap.put("checked", true);
				
				list.add(groupMap);
				group = rset.getString(1);
			}
			childMap = new HashMap();
			childMap.put("leaf", true);
			childMap.put("text", rset.getString("com_name"));
			childMap.put("id", new StringBuilder()
			.append(rset.getString("case_table")).append("-")
			.append(rset.getString("case_name")).toString());
			childMap.put("checked", true);
			
			// childList always refers to the current group's list, since a group is opened before
			// the first child of each table.
			childList.add(childMap);
		}
		rset.close();
		pstmt.close();
		return list;
	}

	/**
	 * Batch-inserts one tc_plan_role row per entry of cases. Each entry needs at least five
	 * elements, used as [0] case_table, [1] set_case_name, [2] case_name, [3] set_case_clazz, [4]
	 * com_name. An empty array executes an empty batch.
	 */
	@Override
	public void addRoleToComponent(String[][] cases,String Name,String setName, String role,String setTableName,int pk_id,Connection conn,String projectId) throws SQLException {
		PreparedStatement pstmt = null;
		pstmt=conn.prepareStatement("insert into tc_plan_role (project_id,pk_id,fk_plan_id,testset_name,role_name,set_table,case_table,com_name,set_name,set_case_name,set_case_clazz,case_name) values (?,?,?,?,?,?,?,?,?,?,?,?)");
		String tmp[] = null;
		for(int i = 0;i < cases.length;i++){ 
			tmp = cases[i];
			pstmt.setInt(1, Integer.parseInt(projectId));
			// pk_id is a local copy, so ids run pk_id, pk_id+1, ... for the rows without changing
			// the caller's value.
			pstmt.setInt(2, pk_id++);
			pstmt.setInt(3, 0);
			pstmt.setString(4, Name);
			pstmt.setString(5, role);
			// Keeps the part before the first '-', e.g. "T7-abc" gives "T7". A setTableName
			// without '-' makes indexOf return -1 and substring throw
			// StringIndexOutOfBoundsException.
			pstmt.setString(6, setTableName.substring(0,setTableName.indexOf("-")));
			pstmt.setString(7,tmp[0]);
			pstmt.setString(8,tmp[4]);
			pstmt.setString(9, setName);
			pstmt.setString(10, tmp[1]);
			pstmt.setString(11, tmp[3]);
			pstmt.setString(12, tmp[2]);
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Returns one map with key "rolename" per distinct role assigned within the set table and set.
	 */
	@Override
	public List loadSetSelectedRoles(String setTableName, String role,String setName,Connection conn,String projectId) throws SQLException {
		List list = new ArrayList();
		PreparedStatement pstmt = null; 
		ResultSet rset = null;
		pstmt=conn.prepareStatement("select distinct role_name from tc_plan_role where set_table = ? and set_Name = ? and project_id = ?");
		pstmt.setString(1, setTableName);
		pstmt.setString(2, setName);
		pstmt.setInt(3, Integer.parseInt(projectId));
		rset=pstmt.executeQuery();
		Map map = null;
		while(rset.next()){
			map = new HashMap();
			map.put("rolename", rset.getString(1));
			list.add(map);
		}
		rset.close();
		pstmt.close();
		return list;
	}

	/**
	 * Removes every component assignment of one role for the set table and set, i.e. the rows that
	 * addRoleToComponent inserted with those values.
	 */
	@Override
	public void deleteSetRole(String rolename, String setTableName,
			String setName,Connection conn,String projectId) throws SQLException {
		List list = new ArrayList();
		PreparedStatement pstmt = null; 
		pstmt=conn.prepareStatement("delete from tc_plan_role where set_table = ? and set_Name = ? and role_name = ? and project_id = ?");
		pstmt.setString(1, setTableName);
		pstmt.setString(2, setName);
		pstmt.setString(3, rolename);
		pstmt.setInt(4, Integer.parseInt(projectId));
		pstmt.execute();
		pstmt.close();
	}

	@Override
	public void addPlanRunInfo(TestPlan plan, String runName, Connection conn,
			String project_Id) throws Exception {
	}

	public void setDatabase(Integer projectId) {
	}
	

}
