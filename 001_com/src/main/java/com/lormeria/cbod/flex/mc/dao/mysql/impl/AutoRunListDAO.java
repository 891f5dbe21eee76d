/*
 * Reads and deletes automated-run results stored in a per-project MySQL schema, whose name comes
 * from setDatabase or DefaultSchema.getDatabase and is prefixed to every table. Most methods open
 * a Hibernate session, borrow its JDBC connection, run SQL built from the schema name and the
 * arguments, map rows into Allrun, AllrunCaselog, RunLogInfo, maps or JSON, and release everything
 * through closeSession in a finally block. Several methods build an SQL OR-fragment such as
 * sourcedb='7' or runname='r1' that callers pass back in as the runCondition or runName argument
 * of the list, count and case-log queries. The cycle report path getLogInfoByCycle shares one
 * Statement among its helpers, each closing only its own ResultSet, and fills a LogReportForm with
 * case, component and requirement counts and rates; the two delete methods run a fixed series of
 * deletes on one connection and commit once, rolling back on any exception.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.dao.mysql.impl.ReportCommanDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 获取mysql数据库中 自动化执行命令的测试结果数据等
 *
 */
public class AutoRunListDAO extends ReportCommanDAO implements IAutoRunListDAO{
	/**
	 * Used by the image, case-id and component lookups to log SQL and errors; the other methods
	 * either print stack traces or report nothing.
	 */
	Logger log = Logger.getLogger(AutoRunListDAO.class);
    
    /**
     * 根据cycleId 获取执行结果表名
     * @param projectId
     * @param cycleId
     * @return
     * @throws SQLException 
     */
    public String getCondtionByCycleId(Integer projectId, Integer cycleId) throws SQLException{
        // Collects every plan_cycle_set pk_id for the cycle and joins them into an OR-fragment
        // over sourcedb, which callers can pass as the runCondition of getAll and getAllCount.
        Session session = null;
        Statement stmt = null;
        Connection conn = null;
        ResultSet rs = null;
        try{
            // setDatabase turns the project id into the schema name that prefixes each table in
            // the SQL below.
            String database = setDatabase(projectId);                
            session = openSession();
            conn = session.connection();
            List<Integer> pkIdList = new ArrayList<Integer>();
            stmt = conn.createStatement();
            String sql = new StringBuilder()
                .append("select pk_id from ")
                .append(database).append(".plan_cycle_set where cycle_id = ")
                .append(cycleId).toString();
            rs = stmt.executeQuery(sql);
            while(rs.next()){
                pkIdList.add(Integer.valueOf(rs.getInt(1)));
            }
            // With no sets the result is the empty string; getRunNameByCycle returns null in the
            // same situation, so callers must check for both forms.
            if(pkIdList.size() == 0) return "";
            StringBuffer condition = new StringBuffer();
            for(Integer pkId : pkIdList){
                // The separator goes only before the second and later entries, so pk_ids 7 and 9
                // give "sourcedb='7' or sourcedb='9'".
                if(condition.length() > 0) condition.append(" or ");
                condition.append("sourcedb='").append(pkId).append("'");
            }
            return condition.toString();
        }finally{
            // Runs on both normal return and exception, so the result set, statement, connection
            // and session are always handed back.
            closeSession(rs, stmt, conn, session);
        }
        
    }
    
	/**
	 * 获取执行列表中所有数据
	 * @param projectId
	 * @param runCondition 
	 * @return
	 * @throws SQLException 
	 */
	public List<Allrun>  getAll(int pageIndex, int pageCount, int projectId, String runCondition, Map<String, String> searchCondtionMap) throws SQLException {
		// Builds one native SQL query over allrun for the project, adds each optional filter only
		// when its key is in searchCondtionMap, appends runCondition verbatim inside parentheses,
		// orders newest first and returns one page mapped to Allrun entities.
		List<Allrun>  list = null;
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder("select r.* from ").append(database).append(".allrun as r where  r.PROJECT_ID=?").toString());
			// The three optional clauses must stay in the same order as the parameter bindings
			// below, because the bind index is advanced only for keys that are present.
			if(searchCondtionMap.containsKey("runner")) sb.append(" and r.runner like ?");
			if(searchCondtionMap.containsKey("startTime")) sb.append(" and r.start >=?");
			if(searchCondtionMap.containsKey("endTime")) sb.append(" and r.finish <=?");			
			// runCondition is not bound but pasted into the text, so it must already be a complete
			// boolean expression, such as the fragment from getCondtionByCycleId.
			sb.append(" and (").append(runCondition).append(")");
			sb.append(" order by r.start desc");
			// Hibernate positional parameters start at 0 here, so the project id takes slot 0 and
			// the optional filters start at 1; getAllCount uses JDBC numbering, which starts at 1.
			Query queryObject = session.createSQLQuery(sb.toString()).addEntity(Allrun.class).setInteger(0, projectId);
			int i = 1;
			// The runner filter is a substring match: runner "li" is bound as "%li%".
			if(searchCondtionMap.containsKey("runner")) queryObject.setString(i++, "%".concat(searchCondtionMap.get("runner")).concat("%"));
			// Both times are bound as strings and compared by the database against the start and
			// finish columns, so the caller supplies them in a format the database accepts.
			if(searchCondtionMap.containsKey("startTime")) queryObject.setString(i++, searchCondtionMap.get("startTime"));
			if(searchCondtionMap.containsKey("endTime")) queryObject.setString(i++, searchCondtionMap.get("endTime"));
			// pageIndex counts from 1: pageIndex 3 with pageCount 20 skips 40 rows and returns at
			// most 20.
			queryObject.setFirstResult((pageIndex -1)*pageCount).setMaxResults(pageCount);
			list = queryObject.list();
		} finally{
		    // Only the session was used here; the result set, statement and connection slots are
		    // passed as they stand.
		    closeSession(rs, stmt, conn, session);
		}
		return list;
	}
	
	/**
	 * Counts the rows getAll would return without paging, so a caller can work out the number of
	 * pages; its WHERE clause must stay in step with getAll's for the counts to match the pages.
	 */
	public int getAllCount(int projectId, Map<String, String> searchCondtionMap, String runCondition) throws SQLException{
	      Session session = null;
          Connection conn = null;
          PreparedStatement pstmt = null;
          ResultSet rset = null;
          Integer totals = 0;
          try {
            String database = setDatabase(projectId);
            session = openSession();
            conn  = session.connection();
              StringBuffer sb = new StringBuffer();
              sb.append(new StringBuilder("select count(*) num from ").append(database).append(".allrun as r where  r.PROJECT_ID=?").toString());
              if(searchCondtionMap.containsKey("runner")) sb.append(" and r.runner like ?");
              if(searchCondtionMap.containsKey("startTime")) sb.append(" and r.start >=?");
              if(searchCondtionMap.containsKey("endTime")) sb.append(" and r.finish <=?");                  
              sb.append(" and (").append(runCondition).append(")");
              pstmt = conn.prepareStatement(sb.toString());
              pstmt.setInt(1, projectId);
              // JDBC parameters are 1-based and slot 1 holds the project id, so the optional
              // filters are bound from 2 upward.
              int i = 2;
              if(searchCondtionMap.containsKey("runner")) pstmt.setString(i++, "%".concat(searchCondtionMap.get("runner")).concat("%"));
              if(searchCondtionMap.containsKey("startTime")) pstmt.setString(i++, searchCondtionMap.get("startTime"));
              if(searchCondtionMap.containsKey("endTime")) pstmt.setString(i++, searchCondtionMap.get("endTime"));
              rset = pstmt.executeQuery();
                  // A count query always yields one row; totals keeps 0 only if it somehow does
                  // not.
                  if (rset.next()) totals = rset.getInt(1);
          } finally {
            closeSession(rset, pstmt, conn, session);
          }
	      return totals;
	}
	
	/**
	 * 根据平台id和执行名称 获取执行的用例信息
	 * @param projectId_
	 * @param runName_
	 * @return
	 */
	public List<AllrunCaselog> getCaseLogByRunName(int projectId_, String runName_){
	    // Loads every allrun_caselog row for one exact run name as entities; any exception is
	    // printed and swallowed, so callers get null on failure and possibly an empty list when
	    // nothing matches.
	    List<AllrunCaselog>  list = null;
        Session session = null;
        try {
            String database = setDatabase(projectId_);
            session = openSession();
            list = session.createSQLQuery(new StringBuilder("select * from ").append(database).append(".allrun_caselog as a where a.PROJECT_ID=? and a.RUNNAME=?").toString()).addEntity(AllrunCaselog.class).setInteger(0, projectId_).setString(1, runName_).list();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }finally {
		    closeSession(session);
        }
		return list;
	}
	
	/**
	 * Resolves a cycle to its runs in two steps: the cycle's plan_cycle_set pk_ids become a
	 * sourceDB fragment, then the matching allrun.runTimeTable values become a fragment such as
	 * "runname='r1' or runname='r2'". It returns null when the cycle has no sets and an empty
	 * string when sets exist but no run matches.
	 */
	public String getRunNameByCycle(Integer projectId, Integer cycleId) throws Exception {
		Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        Session session = null;
        StringBuffer sb = new StringBuffer();
        StringBuffer condition = new StringBuffer();
        try {
        	session = openSession();
        	conn = session.connection();
        	stmt = conn.createStatement();
            sb.append("select pk_id from ")
              .append(DefaultSchema.getDatabase(projectId))
              .append(".plan_cycle_set where cycle_Id = ").append(cycleId);
            rset = stmt.executeQuery(sb.toString());
            while(rset.next()){
            	if(condition.length() > 0) condition.append(" or ");
            	condition.append("sourceDB='").append(rset.getInt(1)).append("'");
            }
            // Stops before the second query, which would otherwise be given an empty "and ()"
            // condition.
            if(condition.length() == 0) return null;
            // The builder is reused for the second query, so it must be cleared first.
            sb.delete(0, sb.length());
            sb.append("select runTimeTable from ").
        		append(DefaultSchema.getDatabase(projectId)).
        		append(".allrun where ").
            	append("project_id = ").append(projectId).
            	append(" and (").append(condition.toString()).append(")");
            // Executing a new query on the same Statement closes the previous ResultSet under JDBC
            // rules, which is why one Statement can serve both queries here.
            rset = stmt.executeQuery(sb.toString());
            // Cleared so the sourceDB fragment is not carried into the run-name fragment that is
            // returned.
            condition.delete(0, condition.length());
            while(rset.next()){
            	if(condition.length() > 0) condition.append(" or ");
            	condition.append("runname='").append(rset.getString(1)).append("'");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The stack trace is printed but the exception is still rethrown, so callers see the
            // failure.
            throw ex;
        } finally {
        	closeSession(rset, stmt, conn, session);
        }
        return condition.toString();
	}
	
	/**
     * 根据平台id和执行名称 获取执行的用例信息
     * @param projectId
     * @param runName
     * @return
     * @throws Exception 
     */
    public List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId, String runName) throws Exception{
    	// Expects runName to be a complete OR-fragment, as produced by getRunNameByCycle, and maps
    	// each allrun_caselog row column by column into a new AllrunCaselog; unlike the entity
    	// queries, project_id is selected but not copied into the object.
    	Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        Session session = null;
        List<AllrunCaselog> list = null;
        StringBuffer sb = new StringBuffer();
        try {
        	session = openSession();
        	conn = session.connection();
        	stmt = conn.createStatement();
            sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
            	.append(DefaultSchema.getDatabase(projectId)).append(".Allrun_Caselog as a where a.project_Id = ").append(projectId).append(" and (").append(runName).append(")");
            rset = stmt.executeQuery(sb.toString());
            while(rset.next()){
            	// The list is created only on the first row, so null means no rows matched, not an
            	// empty list.
            	if(list == null) list = new ArrayList<AllrunCaselog>();
            	AllrunCaselog ac = new AllrunCaselog();
            	ac.setRqid(rset.getInt("rqid"));
            	ac.setCaseName(rset.getString("case_name"));
            	ac.setCaseClazz(rset.getString("case_clazz"));
            	ac.setType(rset.getInt("type"));
            	ac.setTotal(rset.getInt("total"));
            	ac.setReady(rset.getInt("ready"));
            	ac.setSuccess(rset.getInt("success"));
            	ac.setFailed(rset.getInt("failed"));
            	ac.setChecktotal(rset.getInt("checktotal"));
            	ac.setCheckfailed(rset.getInt("checkfailed"));
            	ac.setState(rset.getInt("state"));
            	ac.setSetName(rset.getString("set_name"));
            	ac.setRunname(rset.getString("runname"));
            	ac.setTableName(rset.getString("table_name"));
            	list.add(ac);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
        	closeSession(rset, stmt, conn, session);
        }
        return list;
    }
	
	/**
	 * Pairs the state of each type-0 caselog row with the requirement scenes that share its table
	 * name, applying the same runName fragment to both subqueries, and returns one map per joined
	 * row keyed runReqId, runReqName and runCaseState. Failures are printed and swallowed, so the
	 * result is never null but may be empty or partly filled.
	 */
	public List<Map<String, String>> getAutoRunReq(int projectId_, String runName_) {
		// The session is opened before the try, so a failure here propagates to the caller instead
		// of being swallowed.
		Session session = this.openSession();
		Connection con = null;
		ResultSet rs = null;
		Statement sta = null;
		List<Map<String, String>> runReqList = new ArrayList<Map<String, String>>();
		try {
			con = session.connection();
			sta = con.createStatement();
			String database = setDatabase(projectId_);
			StringBuffer sql = new StringBuffer();
			sql.append("select r.req_id,r.reqName,c.state from")
				.append(" (select table_name,state from ").append(database).append(".allrun_caselog where type = 0 and project_id = ").append(projectId_)
				.append(" and (").append(runName_).append(")) c")
				.append(" inner join")
				.append(" (select req_id,reqName,runname,case_table_name from ").append(database).append(".allrun_req_scene where project_id = ").append(projectId_)
				.append(" and (").append(runName_).append(")) r")
				.append(" on c.table_name = r.case_table_name");
			rs = sta.executeQuery(sql.toString());
			while (rs.next()) {
				// Each map holds exactly three entries, hence the initial capacity.
				Map<String, String> runReq = new HashMap<String, String>(3);
				runReq.put("runReqId", rs.getString("r.req_id"));
				runReq.put("runReqName", rs.getString("r.reqName"));
				runReq.put("runCaseState", rs.getString("c.state"));
				runReqList.add(runReq);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
            this.closeSession(rs, sta, con, session);
		}
		return runReqList;
	}

	/**
	 * Lists, without duplicates, the allcase id and name of every case whose type-0 caselog row in
	 * the given runs has state 3, as a JSON array of objects with runCaseId and runCaseName;
	 * errors leave the array empty or partly filled.
	 */
	public JSONArray getAutoRunCase(int projectId_, String runName_) {
		 Session session = this.openSession();
         // The connection is taken before the try, so a failure to get it is not caught by the
         // handler below.
         Connection con = session.connection();
         PreparedStatement sta = null;
         ResultSet rs = null;
         JSONArray runCaseList = new JSONArray();
         try {
			String database = setDatabase(projectId_);
        	JSONObject runCase = null;
			StringBuffer sql = new StringBuffer(new StringBuilder("SELECT distinct c.pk_id,c.name FROM ").append(database).append(".allrun_caselog as rc inner join ").append(database).append(".allcase as c on rc.table_name = c.table_name ")
				.append("where rc.type = 0 and rc.state = 3 and rc.project_id = ").append(projectId_).append(" and c.project_id = ").append(projectId_).toString())
				.append(" and (").append(runName_).append(")");
         	// Prepared without placeholders; every value, including the runName fragment, is
         	// already in the SQL text.
         	sta = con.prepareStatement(sql.toString());             
          	rs = sta.executeQuery();
	        while (rs.next()) {
	        	runCase = new JSONObject();
	        	runCase.put("runCaseId", rs.getString(1));
	        	runCase.put("runCaseName", rs.getString(2));
	        	runCaseList.add(runCase);
	        }
         } catch (Exception ex) {
        	 ex.printStackTrace();
         } finally {
            this.closeSession(rs, sta, con, session);
         }
		return runCaseList;
	}

	//根据执行名称获得每条需求下的验证场景 返回<需求id,该需求下的所有场景>
	public Map<Integer, List<String>> getDemTotal(String runname, Integer projectId) throws SQLException {
		// Groups the scenes of each requirement into req_id → list of case_table_name for the runs
		// described by runname, ordered by req_id.
		Map<Integer, List<String>> reqMap = new HashMap<Integer, List<String>>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append(new StringBuilder("select req_id,case_table_name from ")
				.append(database).append(".allrun_req_scene where project_id = ").toString())
				.append(projectId).append(" and ").append(runname).append(" order by req_id");
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				// The first row for a req_id creates its list and later rows append to it: rows
				// (5,A),(5,B),(8,C) give {5:[A,B], 8:[C]}.
				if (reqMap.containsKey(rset.getInt("req_id"))) {
					List<String> list = reqMap.get(rset.getInt("req_id"));
					list.add(rset.getString(2));
				} else {
					List<String> list = new ArrayList<String>();
					list.add(rset.getString(2));
					reqMap.put(rset.getInt(1), list);
				}	
			}
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return reqMap;	
	}
	
	/**
	 * 根据条件查询 allrun中的runname
	 * @param projectId_
	 * @param type_
	 * @param runName_
	 * @param state_
	 * @return
	 * @throws Exception 
	 */
	public List<AllrunCaselog> getCaseLogByRunTable(int projectId_, int type_, String runName_, int state_) throws Exception{
		// Returns allrun_caselog entities for one exact run name, optionally narrowed by type and
		// state; errors are printed and then rethrown.
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
		    String database = setDatabase(projectId_);
			session = openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder("select * from ").append(database).append(".allrun_caselog as a where PROJECT_ID=").toString()).append(projectId_).append(" and a.RUNNAME=?");
			// Any type_ other than -1 restricts the rows to type 0; the value itself is not put
			// into the SQL.
			if(type_!=-1){
				sb.append(" and type =0");
			}
			// A state_ of -1 means no state filter; any other value is compared directly, e.g. 3
			// adds "and state=3".
			if(state_!=-1){
				sb.append(" and state=").append(state_);
			}
			// The run name is the only bound parameter, at Hibernate slot 0; project id and state
			// are already in the text.
			list = session.createSQLQuery(sb.toString()).addEntity(AllrunCaselog.class).setString(0, runName_).list();
		}catch (Exception ex) {
        	ex.printStackTrace();
        	throw ex;
        }finally {
		    closeSession(session);
        }
		return list;
	}
	
	/**
	 * 根据条件获取执行的日志信息
	 * @param projectId
	 * @param setName
	 * @param runName
	 * @param comName
	 * @return
	 * @throws SQLException 
	 */
	public RunLogInfo getRunLogInfos(Integer projectId, String setName, String runName, String comName) throws SQLException {
		// Called when the project id is passed as an Integer; a plain int argument selects the
		// other overload, since Java prefers the exact primitive match. It runs two queries on one
		// connection: component images for the exact comName from allrun_set_img joined to
		// allrun_set with case_type 2, then the type-2 allrun_set_io rows whose name starts with
		// comName plus a dot. Each row is handed to runInfo through setImageInfos or
		// setExpressInfos, so a non-null RunLogInfo is returned even when both queries are empty;
		// SQL errors are rethrown.
		Session session = null;
        Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		RunLogInfo runInfo = new RunLogInfo();
		RunLogInfo info = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append(new StringBuilder("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ")
				.append(database).append(".allrun_set_img a inner join ")
				.append(database).append(".allrun_set b on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name ")
				.append("where a.PROJECT_ID=").toString())
				.append(projectId).append(" and a.SET_NAME=? and a.RUNNAME=? and a.COMNAME = ?")
				.append(" and b.case_type =2");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			stmt.setString(3, comName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2));
				info.setCase_clazz(rset.getString(3));
				info.setName(rset.getString(4));
				info.setSetName(rset.getString(5));
				info.setRunName(rset.getString(6));
				runInfo.setImageInfos(info);
			}
			// The first result set and statement are closed here because the variables are
			// reassigned below, and the finally block only sees the second pair.
			rset.close();
			stmt.close();
			StringBuffer hql = new StringBuffer().append(new StringBuilder("select name,assign,value from ")
				.append(database).append(".allrun_set_io where PROJECT_ID=").toString())
				.append(projectId).append(" and SET_NAME=? and RUNNAME=?")
				.append(" and name like ? and type = 2");
			stmt = conn.prepareStatement(hql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			// The trailing ".%" limits matches to names beginning with comName followed by a dot,
			// e.g. comName "login" matches "login.user".
			stmt.setString(3, comName + ".%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				String name = rset.getString(1) ;
				// Keeps only the text after the last '#': "login.step#user" becomes "user"; a name
				// without '#' is kept whole because lastIndexOf returns -1.
				info.setName(name.substring(name.lastIndexOf("#") + 1));
				// In this overload the value column becomes the express and the assign column the
				// expressResult; the int overload takes the express from assign and the result
				// from value.
				info.setExpress(rset.getString(3));
				info.setExpressResult(rset.getString(2));
				runInfo.setExpressInfos(info);
			}
		} catch (SQLException e) {
			runInfo = null;
			throw e;
		} finally{
		    closeSession(rset, stmt, conn, session);
		}
		return runInfo;
	}
	/**
	 * 根据条件获取执行的日志信息
	 * @param projectId
	 * @param setName
	 * @param runName
	 * @param comName
	 * @return
	 * @throws SQLException 
	 */
	public RunLogInfo getRunLogInfos(int projectId, String setName, String runName, String comName) throws SQLException {
	    // Variant for an int project id that differs from the Integer overload in three ways:
	    // comName is matched as a prefix with LIKE, the io query is not narrowed by comName, and
	    // runInfo is created only on the first row, so null is returned when neither query finds
	    // anything.
	    Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		RunLogInfo runInfo = null;
		RunLogInfo info = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ")
				.append(database).append(".allrun_set_img a inner join ")
				.append(database).append(".allrun_set b on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name ")
				.append("where a.PROJECT_ID=").append(projectId).append(" and a.SET_NAME=? and a.RUNNAME=? and a.COMNAME like ?")
				.append(" and b.case_type =2").toString();
			
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			// Only "%" is appended, so "login" matches "login", "login2" and "login.x" alike.
			stmt.setString(3, comName + "%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2));
				info.setCase_clazz(rset.getString(3));
				info.setName(rset.getString(4));
				info.setSetName(rset.getString(5));
				info.setRunName(rset.getString(6));
				// Created lazily so that having no rows in either query leaves the result null.
				if(runInfo == null){
					runInfo = new RunLogInfo();
				}
				runInfo.setImageInfos(info);
			}
			// Closed before the variables are reused for the io query, since the finally block
			// only closes the last pair.
			rset.close();
			stmt.close();
			
			String hql = new StringBuilder("select name,assign,value from ")
				.append(database).append(".allrun_set_io where PROJECT_ID=")
				.append(projectId).append(" and SET_NAME=? and RUNNAME=?")
				.append(" and type = 2").toString();
			stmt = conn.prepareStatement(hql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				String name = rset.getString(1) ;
				String assign = rset.getString(2);
				// Takes the text after the last '#' of assign, ignoring one trailing '#': "a#b#c#"
				// is cut to "a#b#c", its last '#' sits at index 3, and the express becomes "c";
				// "x#y" gives "y".
				int lastindex = assign.lastIndexOf("#") ;
				if(lastindex == assign.length() - 1){
					assign = assign.substring(0, lastindex);
					lastindex = assign.lastIndexOf("#") ;
				}
				info.setName(name.substring(name.lastIndexOf("#") + 1));
				info.setExpress(assign.substring(lastindex + 1));
				info.setExpressResult(rset.getString(3));
				if(runInfo == null){
					runInfo = new RunLogInfo();
				}
				runInfo.setExpressInfos(info);
			}
		} catch (SQLException e) {
			// SQL errors are printed and turned into a null result, so callers see null both for a
			// failure and for no matching rows.
			runInfo = null;
			e.printStackTrace();
			return  runInfo;
		} finally{
		    closeSession(rset, stmt, conn, session);
		}
		return runInfo;
	}
	/**
	 * 根据条件获取执行的图片信息
	 * @param projectId_
	 * @param setName_
	 * @param runName_
	 * @param name_
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public byte[] getImgByteByName(int projectId_,String setName_,String runName_,String name_, String comName) throws IOException, SQLException{
		// Fetches the stored image for one set, run, image name and component as a byte array,
		// returning null when no row matches; if several rows match, the last one read wins.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		byte[] data = null;
		InputStream inStream = null;
		try {
			String database = setDatabase(projectId_);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append(new StringBuilder("select image from ")
				.append(database).append(".allrun_set_img where PROJECT_ID=").toString())
				.append(projectId_).append(" and SET_NAME=? and RUNNAME=? and NAME = ?")
				.append(" and comName = ?");
			// Logs only the SQL text with its placeholders, not the bound values.
			log.debug(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName_);
			stmt.setString(2, runName_);
			stmt.setString(3, name_);
			stmt.setString(4, comName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Blob blob = rs.getBlob("image");
				inStream = blob.getBinaryStream();
				long nLen = blob.length();
				// The blob length is narrowed to int to size the array, so the image is assumed to
				// fit in an int-sized array.
				int nSize = (int) nLen;
				data = new byte[nSize];
				inStream.read(data);
				inStream.close();
			}
			return data;
		}catch (IOException e) {
			log.error("获取图片数据失败,原因:" + e.getMessage());
			return data;
		}catch (SQLException e) {
			// SQL errors are logged and rethrown, unlike read errors.
			log.error("SQL:" + e.getMessage());
			throw e;
		}finally {
			// Closes the stream if the loop was left before reaching its own close.
			if(inStream != null)	inStream.close();
		    closeSession(rs, stmt, conn, session);
		}
	}
	
	/**
	 * 获取用例的主键id
	 * @param projectId
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	public int getCaseIdByTableName(int projectId, String tableName) throws SQLException{
	    // Returns the allcase pk_id for the project's case stored under tableName, or 0 when there
	    // is none; only the first row is read if several match.
	    Session session = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int pkId = 0;
        try{
            String database = setDatabase(projectId);
            session = openSession();
            con = session.connection();
            String sql = new StringBuilder().append("select pk_Id from ").append(database).append(".allcase where project_id = ? and table_name =?").toString();
            pstmt = con.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            pstmt.setString(2, tableName);
            rs = pstmt.executeQuery();
            if(rs.next()){
                pkId = rs.getInt(1);
            }
        }catch (SQLException ex) {
            // Logged and rethrown, so callers can tell a failure from the 0 returned for a missing
            // case.
            log.error(ex.getMessage());
            throw ex;
        }finally{
            closeSession(rs, pstmt, con, session);
        }
        return pkId;
	}
	
	/**
	 * 根据条件获取组件的依赖关系
	 * @param caseName
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> getRunComByCase(String caseName, String runName, String tableName, int projectId) throws SQLException{
        // Lists the component rows (case_type 2) of one run whose case_name starts with caseName
        // followed by '#', each as {case_name, case_clazz, case_state, table_name}; null when
        // there are none.
        List<String[]> dependCom = null;
        Session session = null;
        PreparedStatement pstmt = null;
        Connection conn = null;
        ResultSet rset = null;
        try {
        	String database = setDatabase(projectId);
        	session = openSession();
        	conn = session.connection();
        	String sql = new StringBuilder("SELECT case_name,case_clazz,case_state,table_name FROM ")
        		.append(database).append(".allrun_set where case_type = 2 and case_name like ? and project_id = ? and set_name=? and runname = ?").toString();
        	pstmt = conn.prepareStatement(sql);
            // "#%" matches names of the form caseName#…, e.g. caseName "order" matches "order#1"
            // but not "order2".
            pstmt.setString(1, caseName.concat("#%"));
            pstmt.setInt(2, projectId);
            // The tableName argument is compared with the set_name column.
            pstmt.setString(3, tableName);
            pstmt.setString(4, runName);
            rset = pstmt.executeQuery();
            while(rset.next()){
            	if(dependCom == null) dependCom = new ArrayList<String[]>();
            	dependCom.add(new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4)});
            }
        } catch (SQLException e) {
        	log.error(e.getMessage());
			throw e;
        } finally {
        	closeSession(rset, pstmt, conn, session);
        }
        return dependCom;
	}
	/**
	 * 根据执行名称和comname获得该组件的组件参数集合
	 */
	public List<String[]> getRunComDatas(Integer projectId, String runName,String comName) throws SQLException{
		// Returns the type-4 allrun_set_io entries of one component in a run, in sequence order,
		// each as {parameter name, value}; null when there are none.
		List<String[]> dataList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
				.append(new StringBuilder("SELECT SUBSTRING_INDEX(name,'.',-1),value FROM ")
					.append(database).append(".allrun_set_io where type = 4 and name like ? and runname = ? and project_id = ? order by sequence").toString());
			pstmt = conn.prepareStatement(sql.toString());
			// ".%" limits matches to names that begin with comName followed by a dot.
			pstmt.setString(1, comName.concat(".%"));
			pstmt.setString(2, runName);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(dataList == null) dataList = new ArrayList<String[]>();
				dataList.add(new String[]{rset.getString(1), rset.getString(2)});
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dataList;
	}
	
	/**
	 * Deletes every stored result of the listed runs for a project: params must carry an int
	 * projectId and a comma-separated runNames string. Rows go from allrun, matched on
	 * RUNTIMETABLE, and from seven child tables, matched on runname, using one shared list of
	 * bound names.
	 */
	public void deleteAutoLog(JSONObject params){
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		int projectId = params.getInt("projectId");
		String database = setDatabase(projectId);
		// Each comma-separated name becomes one placeholder in both fragments: "r1,r2" gives " and
		// (runname=? or runname=?)" and the same with RUNTIMETABLE.
		String[] runNames = params.getString("runNames").split(",");
		StringBuffer valueSql = new StringBuffer();
		StringBuffer allRunSql = new StringBuffer(); 
		// The same list is bound to every delete, which works because both fragments contain one
		// placeholder per name in the same order.
		List<String> runNameParams = new ArrayList<String>();
		for(String runName : runNames){
			if(valueSql.length() == 0){
				valueSql.append(" and (runname=?");
				allRunSql.append(" and (RUNTIMETABLE=?");
			}else{
				valueSql.append(" or runname=?");
				allRunSql.append(" or RUNTIMETABLE=?");
			}
			runNameParams.add(runName);
		}
		if(runNames.length > 0){
			valueSql.append(")");
			allRunSql.append(")");
		}
		try {
			session = openSession();
			conn = session.connection();
			// Project id goes into the text; the run names are bound one by one by executeDelete.
			String sql = new StringBuilder("delete from ").append(database).append(".allrun where project_Id=").append(projectId).append(allRunSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_caselog where project_Id=").append(projectId).append(valueSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_req_scene where project_Id=").append(projectId).append(valueSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set where project_Id=").append(projectId).append(valueSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_err where project_Id=").append(projectId).append(valueSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_img where project_Id=").append(projectId).append(valueSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_io where project_Id=").append(projectId).append(valueSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_log where project_Id=").append(projectId).append(valueSql.toString()).toString();
			executeDelete(conn, sql, runNameParams);
			// Committed once after all eight deletes; any exception before this point skips the
			// commit and goes to the rollback below.
			conn.commit();
		} catch (Exception e) {
			// The exception is not rethrown, so the caller returns normally whether or not the
			// deletes succeeded.
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}finally {
			closeSession(null, stmt, conn, session);
		}
	} 

	/**
	 * 根据执行名和项目id 删除指定用例的执行记录
	 * @param runName
	 * @param projectId
	 * @param caseArr
	 */
	public void deleteRunCaseInfo(String runName, Integer projectId,JSONArray caseArr) {
		// Removes the results of selected cases from one run across seven tables, each matched on
		// its own column, and commits once at the end. Each element of caseArr supplies tableName
		// and, for the error and image tables, caseName; any exception triggers a rollback and is
		// not rethrown. An empty caseArr yields "and ()", which the database rejects, so the catch
		// rolls back and nothing is deleted.
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		String database = setDatabase(projectId);
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer condition = new StringBuffer();
			List<String> values = new ArrayList<String>();
			// Each case adds "table_name = ? or set_name = ?" with its tableName bound twice;
			// runName is appended last to fill the trailing "runname = ?". Cases T1 and T2 give
			// values [T1, T1, T2, T2, run].
			for(int i = 0; i < caseArr.size(); i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("table_name = ? or set_name = ?");
				values.add(String.valueOf(json.get("tableName")));
				values.add(String.valueOf(json.get("tableName")));
			}
			values.add(runName);
			String sql = new StringBuilder("delete from ").append(database).append(".allrun_caselog where project_Id=").append(projectId).append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values);
			// Fragment and values are reset before each table, so the placeholder count always
			// matches the number of bound values.
			condition.delete(0, condition.length());
			values.clear();
			
			for(int i = 0; i < caseArr.size(); i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("case_table_name = ?");
				values.add(String.valueOf(json.get("tableName")));
			}
			values.add(runName);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_req_scene where project_Id=").append(projectId).append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values);
			condition.delete(0, condition.length());
			values.clear();
			
			for(int i = 0; i < caseArr.size(); i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("table_name = ?");
				values.add(String.valueOf(json.get("tableName")));
			}
			values.add(runName);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set where project_Id=").append(projectId).append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values);
			condition.delete(0, condition.length());
			values.clear();
			
			// The error and image tables match on comName beginning with caseName followed by '#',
			// and share this one fragment and value list.
			for(int i = 0; i < caseArr.size(); i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("comName like ?"); 
				values.add(String.valueOf(json.get("caseName")).concat("#%"));
			}
			values.add(runName);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_err where project_Id=").append(projectId).append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_img where project_Id=").append(projectId).append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values);
			
			condition.delete(0, condition.length());
			values.clear();
			
			// The io and log tables both match on set_name equal to tableName, again with one
			// shared fragment and value list.
			for(int i = 0; i < caseArr.size(); i++){
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("set_name = ?"); 
				values.add(String.valueOf(json.get("tableName")));
			}
			values.add(runName);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_io where project_Id=").append(projectId).append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values);
			sql = new StringBuilder("delete from ").append(database).append(".allrun_set_log where project_Id=").append(projectId).append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values);

			// Reached only if every delete succeeded; the commit covers all seven deletes.
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Binds values as strings to placeholders 1..n in list order and executes; the list must hold
	 * exactly one value per placeholder. The statement is closed in finally, and any SQLException
	 * reaches the caller so its rollback runs.
	 */
	private void executeDelete(Connection conn, String sql, List<String> values) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < values.size(); i++) {
				pstmt.setString(i + 1, values.get(i));
			}
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

    /**
     * Builds a report for one test cycle using a single Statement that is passed to every helper;
     * each helper closes only its own ResultSet and this method closes the statement. The cycle is
     * turned into a run-name fragment; if it is non-empty, case and component counts come from the
     * caselog rows and requirement figures from the scene grouping and the plan's requirement
     * total, otherwise every field is set to zero.
     */
    public LogReportForm getLogInfoByCycle(Integer cycleId, Integer projectId) throws Exception {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        Session session = null;
        LogReportForm logForm = new LogReportForm();
        try {
    		session = openSession();
    		conn = session.connection(); 
    		stmt = conn.createStatement(); 
        	String runName = getRunDetailInfoByCycle(cycleId, projectId, stmt);
        	// getRunDetailInfoByCycle returns null when the cycle has no sets and "" when no runs
        	// match; both take the all-zero branch.
        	if(runName != null && runName.length() > 0){
	            List<AllrunCaselog> list = getCaseLogByProArunNameByCycle(projectId, runName, stmt);
        		fillAllrunLogForm(list, logForm);
        		// Requirement groups are built from the same run fragment, so they cover the same
        		// runs as the caselog list passed alongside them.
        		Map<Integer, List<String>> map = getDemTotal2ByCycle(runName, projectId, stmt);
        		int demTotal = getDemTotal(projectId, cycleId, stmt);
        		getDemRunData(map,list,demTotal, logForm); 
        	}else{
        		fillAllrunDefaultLogForm(logForm);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {  
        	closeSession(rset, stmt, conn, session);
        }
        return logForm;
    }
    /**
     * 根据条件获取planid   查询执行名称和表名
     * @param cycleId
     * @return
     * @throws Exception 
     */
    public String getRunDetailInfoByCycle(Integer cycleId, Integer projectId, Statement stmt) throws Exception {
        // Does the same two-step resolution as getRunNameByCycle on the caller's Statement: cycle
        // → sourceDB pk_ids → allrun.runTimeTable names, returned as "runname='a' or runname='b'".
        // It returns null when the cycle has no sets; here sourceDB is compared without quotes.
        ResultSet rset = null;
        StringBuffer sb = new StringBuffer();
        StringBuffer condition = new StringBuffer();
        try {
            sb.append("select pk_id from ")
              .append(DefaultSchema.getDatabase(projectId))
              .append(".plan_cycle_set where cycle_Id = ").append(cycleId);
            rset = stmt.executeQuery(sb.toString());
            while(rset.next()){
            	if(condition.length() > 0) condition.append(" or ");
            	condition.append("sourceDB=").append(rset.getInt(1));
            }
            if(condition.length() == 0) return null;
            sb.delete(0, sb.length());
            sb.append("select runTimeTable from ").
        		append(DefaultSchema.getDatabase(projectId)).
        		append(".allrun where ").
            	append("project_id = ").append(projectId).
            	append(" and (").append(condition.toString()).append(")");
            // Re-executing on the caller's Statement closes the earlier result set under JDBC
            // rules before this one is read.
            rset = stmt.executeQuery(sb.toString());
            condition.delete(0, condition.length());
            while(rset.next()){
            	if(condition.length() > 0) condition.append(" or ");
            	condition.append("runname='").append(rset.getString(1)).append("'");
            }
        } catch (Exception ex) {
            throw ex;
        } finally {  
            // Only the result set is closed; the Statement belongs to the caller, who keeps using
            // it.
            closeSession(rset, null, null, null);
        }
        return condition.toString();
    }
    /**
     * 根据平台id和执行名称 获取执行的用例信息
     * @param projectId
     * @param runName
     * @return
     * @throws Exception 
     */
    public List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId, String runName, Statement stmt) throws Exception{
        // Same column-by-column mapping as the two-argument version, but runs on the caller's
        // Statement and leaves it open; returns null when no rows match.
        ResultSet rset = null;
        List<AllrunCaselog> list = null;
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
            	.append(DefaultSchema.getDatabase(projectId)).append(".Allrun_Caselog as a where a.project_Id = ").append(projectId).append(" and (").append(runName).append(")");
            rset = stmt.executeQuery(sb.toString());
            while(rset.next()){
            	if(list == null) list = new ArrayList<AllrunCaselog>();
            	AllrunCaselog ac = new AllrunCaselog();
            	ac.setRqid(rset.getInt("rqid"));
            	ac.setCaseName(rset.getString("case_name"));
            	ac.setCaseClazz(rset.getString("case_clazz"));
            	ac.setType(rset.getInt("type"));
            	ac.setTotal(rset.getInt("total"));
            	ac.setReady(rset.getInt("ready"));
            	ac.setSuccess(rset.getInt("success"));
            	ac.setFailed(rset.getInt("failed"));
            	ac.setChecktotal(rset.getInt("checktotal"));
            	ac.setCheckfailed(rset.getInt("checkfailed"));
            	ac.setState(rset.getInt("state"));
            	ac.setSetName(rset.getString("set_name"));
            	ac.setRunname(rset.getString("runname"));
            	ac.setTableName(rset.getString("table_name"));
            	list.add(ac);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {  
            closeSession(rset, null, null, null);
        }
        return list;
    }
    
    //根据执行名称获得每条需求下的验证场景 返回<需求id,该需求下的所有场景>
    public Map<Integer, List<String>> getDemTotal2ByCycle(String runname, Integer projectid, Statement stmt) throws SQLException {
        // Groups the scenes of each requirement into req_id → list of case_table_name for the run
        // fragment, which is wrapped in parentheses here.
        Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        try {
            List<String> tables = null;
            sql.append(new StringBuilder("select req_id,case_table_name from ")
                .append(DefaultSchema.getDatabase(projectid)).append(".allrun_req_scene where project_id = ")
                .append(projectid).append(" and (").toString())
                .append(runname).append(") order by req_id");
            rs = stmt.executeQuery(sql.toString());
            
            while (rs.next()) {
                // tables is reused across rows, which is correct only because ORDER BY req_id
                // delivers all rows of one req_id together: rows (5,A),(5,B),(8,C) give {5:[A,B],
                // 8:[C]}.
                if (!map.containsKey(rs.getInt(1))) {
                    tables = new Vector<String>();
                    map.put(rs.getInt(1), tables);
                } 
                tables.add(rs.getString(2));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {  
            closeSession(rs, null, null, null);
        }
        return map;
    }
    
    /**
     * 获取需求执行数据
     * @param map
     * @param logList
     */
    public void getDemRunData(Map<Integer, List<String>> map, List<AllrunCaselog> logList, int demAllTotal, LogReportForm logForm) {
        // Sorts the requirements of the run by the first of their cases that did not succeed. For
        // each requirement it walks its case tables against the type-0 log entries; the first
        // matching entry with a state other than 2 puts the requirement in fail (3), check-fail
        // (4) or ready (any other), and the search stops. A requirement whose matched cases are
        // all state 2, or that has no match, is added to none of these counters.
        int demsuccess = 0;//需求成功数
        int demfail = 0;//需求失败数
        int demcheckfail = 0;//需求校验失败数
        int demread = 0;//需求已就绪的用例数
        
        // Every requirement found in the run counts here, whatever its cases' states.
        int demTotal = map.size();//执行包含的需求总数
        Iterator iter = map.entrySet().iterator();
        AllrunCaselog objAllRunLog;
        boolean flag = false;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getKey().equals("")) {
                continue;
            }
            List<String> tableNames = (List<String>) entry.getValue(); //某个需求下所包含的用例名称
            for (String tableName : tableNames) {
                for (int i = 0; i < logList.size(); i++) {
                    objAllRunLog = logList.get(i);
                    // Only case entries (type 0) are compared; component entries are skipped but
                    // still reach the flag check below.
                    if(objAllRunLog.getType().toString().equals("0")){//如果是用例
                        if (tableName.equals(objAllRunLog.getTableName())) {
                            if (objAllRunLog.getState().toString().equals("2")) {
                                // 成功状态不计数，继续查找
                            } else if (objAllRunLog.getState().toString().equals("3")) {
                                demfail++;
                                flag = true;
                            } else if (objAllRunLog.getState().toString().equals("4")) {
                                demcheckfail++;
                                flag = true;
                            } else {
                                demread++;
                                flag = true;
                            }
                        }
                    }
                    // The flag breaks both the log loop and the table loop, so each requirement is
                    // counted at most once: tables [A,B] with A in state 2 and B in state 3 add
                    // one to demfail and stop.
                    if (flag) {
                        break;
                    }
                }
                if (flag) {
                    break;
                }
            }
            // Reset so the next requirement starts its search afresh.
            flag = false;
        }
        logForm.setDemFail(demfail);
        logForm.setDemCheckFail(demcheckfail);
        logForm.setDemSuccess(demsuccess);
        logForm.setDemRead(demread);
        // Coverage is the share of the plan version's requirements that appear in the run: 3 of 12
        // gives 25.0; it is capped at 100 when the run lists more requirements than the plan
        // total, and is 0 when the plan has none.
        if (demAllTotal == 0) {//判断该执行条件是否包含需求
            logForm.setDemfugaiRate(new Double(0));
        } else if (demTotal > demAllTotal) {
            logForm.setDemfugaiRate(100.0);
        } else {
            logForm.setDemfugaiRate(new Double(Integer.valueOf(demTotal).doubleValue() / demAllTotal * 100));
        }
        // Success rate is taken over the requirements in the run; with none it is set to 0.0 to
        // avoid dividing by zero.
        if (demTotal > 0) {
            logForm.setDemSuccessRate(new Double(Integer.valueOf(demsuccess).doubleValue() / Integer.valueOf(demTotal).doubleValue() * 100));
        } else {
            logForm.setDemSuccessRate(0.0);
        }
        logForm.setDembyProjecttotal(demAllTotal);
        logForm.setDembyRuntotal(demTotal);
    }
    
    /**
     * 获取执行的需求总数
     * @param projectId
     * @return
     */
    public int getDemTotal(Integer projectId, Integer cycleId, Statement stmt) {
        // Counts the requirements of the plan version tied to the cycle: cycle → plan → tier, the
        // first three characters of that tier, the first testplan whose tier equals those
        // characters, then the plan_version_req rows for that plan's pk_id. Any exception,
        // including a tier shorter than three characters, is printed and yields 0.
        ResultSet rs = null;
        int total = 0;
        String tier = "";
        Integer versionId = 0;//需求集合id
        try {
            String sql = new StringBuilder("select tier from ")
            	.append(DefaultSchema.getDatabase(projectId)).append(".testplan where pk_id = " +
            			"(select plan_id from ").append(DefaultSchema.getDatabase(projectId)).append(".plan_cycle where pk_id = ")
            			.append(cycleId).append(")").toString();
            rs = stmt.executeQuery(sql);
            if(rs.next()){
            	// Only the first three characters are kept: a tier "001002" becomes "001".
            	tier = rs.getString(1).substring(0, 3);
            }
            sql = new StringBuilder("select pk_Id from ")
            	.append(DefaultSchema.getDatabase(projectId)).append(".testplan where tier = '".concat(tier).concat("'")).toString();
            rs = stmt.executeQuery(sql);
            // When no plan has that tier, versionId stays 0 and the count is taken for version 0.
            if(rs.next()) versionId = rs.getInt(1);
            sql = new StringBuilder("select count(*) as c from ")
        		.append(DefaultSchema.getDatabase(projectId))
        		.append(".plan_version_req where version_id = ")
        		.append(versionId).toString();
            rs = stmt.executeQuery(sql);
            if(rs.next()) total = rs.getInt(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
        	closeSession(rs, null, null, null);
        }
        return total;
    }
    
    /**
     * Reads a cycle's name and dates from plan_cycle with the caller's Statement, returning null
     * when the cycle does not exist; a missing date is replaced by the string from
     * StringUtil.getNowShort(), and a present one is rendered by java.sql.Date.toString as
     * yyyy-mm-dd.
     */
    public TestPlanCycle getPlanCycle(Integer projectId, Integer cycleId, Statement stmt) throws Exception{
    	ResultSet rset = null;
    	Session session = null;
    	TestPlanCycle planCycle = null;
    	try {
    		String sql = new StringBuilder("select name,startDate,endDate from ").append(DefaultSchema.getDatabase(projectId))
    			.append(".plan_cycle where pk_id = ").append(cycleId).toString();
    		rset = stmt.executeQuery(sql);
    		if(rset.next()){
    			planCycle = new TestPlanCycle();
    			planCycle.setName(rset.getString(1));
    			planCycle.setStartDateValue(rset.getDate(2) == null ? StringUtil.getNowShort() : rset.getDate(2).toString());
    			planCycle.setEndDateValue(rset.getDate(3) == null ? StringUtil.getNowShort() : rset.getDate(3).toString());
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    		throw ex;
    	}finally{
    		closeSession(rset, null, null, null);
    	}
    	return planCycle;
    }
    
    /**
     * Counts case entries (type 0) and component entries (type 2) by state, where 2 is success, 3
     * fail, 4 check-fail and anything else ready, and ignores other types. Each total is the sum
     * of its four counters and each success rate is success / total × 100, e.g. 3 successes among
     * 4 entries give 75.0; with no entries of a kind the total is 0 and the double division gives
     * NaN rather than throwing.
     */
    private void fillAllrunLogForm(List<AllrunCaselog> caseList, LogReportForm objLogReportForm){
		Iterator<AllrunCaselog> it = caseList.iterator();
        int casesuccess = 0;//用例成功数
        int casefail = 0;//用例失败数
        int casecheckfail = 0;//用例校验失败数
        int caseread = 0;//用例已就绪数
        
        int comsuccess = 0;//组件成功数
        int comfail = 0;//组件失败数
        int comcheckfail = 0;//组件校验失败数
        int comread = 0;//组件已就绪数
        AllrunCaselog objMcmRunLog;
        while (it.hasNext()) {
            objMcmRunLog = it.next();
            if (objMcmRunLog.getType() == 0) {
                if (objMcmRunLog.getState() == 2) {
                    casesuccess++;
                } else if (objMcmRunLog.getState() == 3) {
                    casefail++;
                } else if (objMcmRunLog.getState() == 4) {
                    casecheckfail++;
                } else {
                    caseread++;
                }
            } else if (objMcmRunLog.getType() == 2) {
                if (objMcmRunLog.getState() == 2) {
                    comsuccess++;
                } else if (objMcmRunLog.getState() == 3) {
                    comfail++;
                } else if (objMcmRunLog.getState() == 4) {
                    comcheckfail++;
                } else {
                    comread++;
                }
            }
        }
        objLogReportForm.setComFail(comfail);
        objLogReportForm.setComCheckFail(comcheckfail);
        objLogReportForm.setComSuccess(comsuccess);
        objLogReportForm.setComRead(comread);
        // The stored total is read back through the getter for the rate below, so it must be set
        // first.
        objLogReportForm.setDembycomtotal(comfail + comcheckfail + comsuccess + comread);
        objLogReportForm.setComSuccessRate(new Double(Integer.valueOf(comsuccess).doubleValue() / objLogReportForm.getDembycomtotal().doubleValue() * 100));

        objLogReportForm.setCaseFail(casefail);
        objLogReportForm.setCaseCheckFail(casecheckfail);
        objLogReportForm.setCaseSuccess(casesuccess);
        objLogReportForm.setCaseRead(caseread);
        // As with components, the case total is set before the rate that divides by it.
        objLogReportForm.setDembycasetotal(casefail + casecheckfail + casesuccess + caseread);
        objLogReportForm.setCaseSuccessRate(new Double(Integer.valueOf(casesuccess).doubleValue() / objLogReportForm.getDembycasetotal().doubleValue() * 100));
    }
    
    /**
     * Sets every count, total and rate of the report to zero for a cycle that has no runs, so the
     * form carries numbers even when nothing was executed.
     */
    private void fillAllrunDefaultLogForm(LogReportForm objLogReportForm){
        objLogReportForm.setComFail(0);
        objLogReportForm.setComCheckFail(0);
        objLogReportForm.setComSuccess(0);
        objLogReportForm.setComRead(0);
        objLogReportForm.setDembycomtotal(0);
        objLogReportForm.setComSuccessRate(0.0);

        objLogReportForm.setCaseFail(0);
        objLogReportForm.setCaseCheckFail(0);
        objLogReportForm.setCaseSuccess(0);
        objLogReportForm.setCaseRead(0);
        objLogReportForm.setDembycasetotal(0);
        objLogReportForm.setCaseSuccessRate(0.0);

        objLogReportForm.setDemFail(0);
        objLogReportForm.setDemCheckFail(0);
        objLogReportForm.setDemSuccess(0);
        objLogReportForm.setDemRead(0);
        objLogReportForm.setDemfugaiRate(new Double(0));
        objLogReportForm.setDemSuccessRate(0.0);
        objLogReportForm.setDembyProjecttotal(0);
        objLogReportForm.setDembyRuntotal(0);
    }
    
}
