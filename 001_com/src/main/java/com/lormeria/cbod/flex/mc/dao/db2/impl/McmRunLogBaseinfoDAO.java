/*
 * Reads test-run log records and related counts for a project, using a schema name chosen per
 * project and, mostly, JDBC connections borrowed from the Hibernate session. The list and count
 * methods share one filter scheme: run logs are joined to plan_cycle_set and limited to a project
 * and a cycle, with optional owner, start-time and end-time conditions whose values are bound in
 * the order they were appended. A paged list and its count agree only when both receive the same
 * map and condition. getCaseByReq, getFailDem(Integer, Integer) and getFailDem(Map, List) work as
 * a pipeline: the first groups case tables by requirement, the second lists failed case tables,
 * and the third counts the requirements that have any failed table. getAlluser builds a JSON
 * filter descriptor listing project users for the owner column.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Each query builds schema-qualified SQL on every call. Many methods log or print a failure and
 * return null, zero or a partial list instead of throwing, so callers must handle those values.
 */
public class McmRunLogBaseinfoDAO extends BaseHibernateDAO  implements IMcmRunLogBaseinfoDAO{
    /**
     * Shared by all instances for debug and error output of the query methods.
     */
    private static final Log log = LogFactory.getLog(McmRunLogBaseinfoDAO.class);
	/**
	 * Builds "select * from <schema>.mcm_run_log_baseinfo" and lets MakeHql add the conditions
	 * described by map. Returns null if any step throws.
	 */
	public List selectByAnyProperty(Map map, Integer projectId) {
		try{
	    	String database1 = setDatabase(projectId);	
			StringBuffer hql = new StringBuffer();
			hql.append("select * from ").append(database1).append(".mcm_run_log_baseinfo");
			String sql = MakeHql.makeStringHql(map,hql);
			// The native query has no entity mapping, so rows come back as raw column values, not
			// McmRunLogBaseinfo objects.
			return getSession().createSQLQuery(sql).list();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally {
			// Runs on both the return path and the exception path. The rows are already read into
			// a list by list() before the session is closed.
			if(getSession()!=null) getSession().close();
		}
	}
	
    /**
     * Returns every filtered run log for the project and cycle in map, newest start time first,
     * mapped to McmRunLogBaseinfo.
     */
    public List findAll(int index, int pageCount, int projectId,Map map) {
    	log.debug("finding all McmRunLogBaseinfo instances");
    	Session session = getSession();
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	List<McmRunLogBaseinfo> mcmRunLogLis = new ArrayList<McmRunLogBaseinfo>();
    	try{
	    	String database1 = setDatabase(projectId);
	    	StringBuffer sql = new StringBuffer();
	    	List<String> params = new ArrayList<String>();
			sql.append("select m.* from ")
			.append(database1)
			.append(".mcm_run_log_baseinfo as m inner join ")
			.append(database1)
			.append(".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			// Callers are expected to supply all three filter keys, with "" meaning no filter. An
			// absent key is not treated as empty.
			if(!"".equals(map.get("objectName"))){
		  		sql.append(" and m.RUN_OWNER_UNAME like ?");
		  		// Only a leading % is added, so the owner match is a suffix match: "ann" matches
		  		// "joann" but not "annie".
		  		params.add("%" + String.valueOf(map.get("objectName")));
				}
				if(!"".equals(map.get("startTime"))){
					sql.append(" and m.RUN_STARTTIME >=?");
					params.add(String.valueOf(map.get("startTime")));
				}
				// When endTime equals startTime, no end bound is added. For example, start = end =
				// T gives only RUN_STARTTIME >= T.
				if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
					sql.append(" and m.RUN_ENDTIME <=?");
					params.add(String.valueOf(map.get("endTime")));
				}
			sql.append(" order by RUN_STARTTIME desc");
	    	conn = session.connection();
	    	ps = conn.prepareStatement(sql.toString());
	    	ps.setInt(1, projectId);
	    	// cycleId must be present and numeric. A parse failure is caught below and yields the
	    	// rows read so far, which here is none.
	    	ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
	    	// optional filter values follow projectId and cycleId
	    	for(int i = 0; i < params.size(); i++){
	    		// Optional values take placeholders from 3 onward in the order they were appended.
	    		// With only startTime and endTime set, start is bound at 3 and end at 4.
	    		ps.setString(3 + i, params.get(i));
	    	}
	    	rs = ps.executeQuery();
	    	McmRunLogBaseinfo mcmRunLog = null;
	    	while(rs.next()){
	    		mcmRunLog= new McmRunLogBaseinfo();
	    		mcmRunLog.setRunLogId(rs.getInt("RUN_LOG_ID"));
	    		mcmRunLog.setRunPlanName(rs.getString("RUN_PLAN_NAME"));
	    		mcmRunLog.setRunName(rs.getString("RUN_NAME"));
	    		mcmRunLog.setRunLogState(rs.getInt("RUN_LOG_STATE"));
	    		mcmRunLog.setRunOwnerUname(rs.getString("RUN_OWNER_UNAME"));
	    		mcmRunLog.setRunStarttime(rs.getDate("RUN_STARTTIME"));
	    		mcmRunLog.setRunEndtime(rs.getDate("RUN_ENDTIME"));
	    		mcmRunLog.setRunSuccessNum(rs.getInt("RUN_SUCCESS_NUM"));
	    		mcmRunLog.setRunFailNum(rs.getInt("RUN_FAIL_NUM"));
	    		mcmRunLog.setRunNotexecNum(rs.getInt("RUN_NOTEXEC_NUM"));
	    		mcmRunLog.setRunDesc(rs.getString("RUN_DESC"));
	    		mcmRunLog.setRunRemarks(rs.getString("RUN_REMARKS"));
	    		// CYCLE_SET_ID is the join key to plan_cycle_set.pk_id.
	    		mcmRunLog.setPlanCycleSetId(rs.getInt("CYCLE_SET_ID"));
	    	    mcmRunLogLis.add(mcmRunLog);
	    	}
	    	rs.close();
	    	ps.close();
	    	conn.close();
    	}catch (Exception re){
			log.error("find all failed", re);
			// On failure this returns the list as filled so far, possibly empty, never null.
			return mcmRunLogLis;
		}finally{
			getSession().close();
		}
		return mcmRunLogLis;
    }
    
    /**
     * Counts rows under the same join and optional filters as findAll, without ordering. Returns 0
     * when no row comes back or a step fails.
     */
    public Integer findAllCount(int projectId,Map map) {
    	log.debug("finding all McmRunLogBaseinfo instances");
    	Session session = getSession();
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	Integer num = 0;
    	try{
	    	String database1 = setDatabase(projectId);
	    	StringBuffer sql = new StringBuffer();
	    	List<String> params = new ArrayList<String>();
			sql.append("select count(RUN_LOG_ID) from ")
			.append(database1)
			.append(".mcm_run_log_baseinfo as m inner join ")
			.append(database1)
			.append(".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			if(!"".equals(map.get("objectName"))){
		  		sql.append(" and m.RUN_OWNER_UNAME like ?");
		  		params.add("%" + String.valueOf(map.get("objectName")));
				}
				if(!"".equals(map.get("startTime"))){
					sql.append(" and m.RUN_STARTTIME >=?");
					params.add(String.valueOf(map.get("startTime")));
				}
				if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
					sql.append(" and m.RUN_ENDTIME <=?");
					params.add(String.valueOf(map.get("endTime")));
				}
			
	    	conn = session.connection();
	    	ps = conn.prepareStatement(sql.toString());
	   		ps.setInt(1, projectId);
	   		ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
	   		// optional filter values follow projectId and cycleId
	   		for(int i = 0; i < params.size(); i++){
	   			ps.setString(3 + i, params.get(i));
	   		}
	    	rs = ps.executeQuery();
	    	// count() returns a single row, so only the first row is read.
	    	if(rs.next()){
	    		num = rs.getInt(1);
	    	}
    	}catch (Exception re){
			log.error("find all failed", re);
			return num;
		}finally{
			getSession().close();
		}
		return num;
    }


    /**
     * Counts run logs like findAllCount, but inserts condition verbatim right after the cycle
     * placeholder. condition must therefore be empty or start with a connective such as " and
     * ...", and it must not add placeholders, because the binding below numbers only the optional
     * filters after the first two.
     */
    public Integer findAllCountByField(int projectId,Map map,String condition) {
		log.debug("finding all McmRunLogBaseinfo instances");
		Session session=this.getSession();
    	Connection conn=null;
    	PreparedStatement ps=null;
    	ResultSet rs=null;
    	Integer count=0;
    	try {
    		String database1 = setDatabase(projectId);
	    	StringBuffer sb = new StringBuffer();
	    	List<String> params = new ArrayList<String>();
			  sb.append("select count(*) from ")
			  .append(database1)
			  .append(".mcm_run_log_baseinfo as m inner join ")
			  .append(database1)
			  .append(".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ")
			  .append(condition);
			  if(!"".equals(map.get("objectName"))){
				  sb.append(" and m.RUN_OWNER_UNAME like ?");
				  params.add("%" + String.valueOf(map.get("objectName")));
			  }
			  if(!"".equals(map.get("startTime"))){
				  sb.append(" and m.RUN_STARTTIME >=?");
				  params.add(String.valueOf(map.get("startTime")));
			  }
			  if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
				  sb.append(" and m.RUN_ENDTIME <=?");
				  params.add(String.valueOf(map.get("endTime")));
			  }
	    	conn = session.connection();
	    	ps = conn.prepareStatement(sb.toString());
	    	ps.setInt(1, projectId);
	    	ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
	    	// optional filter values follow projectId and cycleId
	    	for(int i = 0; i < params.size(); i++){
	    		ps.setString(3 + i, params.get(i));
	    	}
	    	rs = ps.executeQuery();
    		if(rs.next()){
    			count=rs.getInt(1);
    		}
    	}catch (RuntimeException re){
			log.error("find all failed", re);
			throw re;
    	}catch (SQLException e) {
    		e.printStackTrace();
    	}finally{
			getSession().close();
		}
    	return count;
    }



	 /**
	  * Returns one page of the filtered run logs. rownumber() over() numbers the rows of the inner
	  * query ordered by start time, and the outer query keeps rows whose number falls in the page
	  * range. Returns null when the page is empty or a step fails.
	  */
	 public List findAllByField(int index,int pageCount,int projectId,Map map,String condition){
		 log.debug("finding all McmRunLogBaseinfo instances");
		 List<McmRunLogBaseinfo> list = null;
		 Session session = null;
	    	Connection conn=null;
	    	PreparedStatement ps=null;
	    	ResultSet rs=null;
	    	try {
	    	  session = getSession();
	    	  conn = session.connection();
	    	  String database1=setDatabase(projectId);
	    	  StringBuffer sb = new StringBuffer();
	    	  List<String> params = new ArrayList<String>();
			  // select * over the join returns columns of both tables, so the mapping below reads
			  // each value by column name.
			  sb.append("select * from (select A.*,rownumber() over() as EN from(select * from ")
			  .append(database1)
			  .append(".mcm_run_log_baseinfo as m inner join ")
			  .append(database1)
			  .append(".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ")
			  .append(condition);
			  if(!"".equals(map.get("objectName"))){
				  sb.append(" and m.RUN_OWNER_UNAME like ?");
				  params.add("%" + String.valueOf(map.get("objectName")));
			  }
			  if(!"".equals(map.get("startTime"))){
				  sb.append(" and m.RUN_STARTTIME >=?");
				  params.add(String.valueOf(map.get("startTime")));
			  }
			  if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
				  sb.append(" and m.RUN_ENDTIME <=?");
				  params.add(String.valueOf(map.get("endTime")));
			  }
			  sb.append(" order by RUN_STARTTIME desc) as A)");
			  sb.append("as B where B.EN between ? and ?");
	    	    ps=conn.prepareStatement(sb.toString());
	    	    ps.setInt(1, projectId);
	    	    ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
	    	    // optional filter values follow projectId and cycleId, the row range comes last
	    	    for(int i = 0; i < params.size(); i++){
	    	    	ps.setString(3 + i, params.get(i));
	    	    }
		    	// The page bounds follow the optional values. index is 1-based: index 3 with
		    	// pageCount 10 binds 21 and 30.
		    	ps.setInt(3 + params.size(), (index-1)*pageCount+1);
	    	    ps.setInt(4 + params.size(), index*pageCount);
	    	    rs=ps.executeQuery();
	    	    while(rs.next()){
	    	    	// The list is created only on the first row, so a null result means no rows
	    	    	// rather than an error alone.
	    	    	if(list==null){
	    	    		list=new ArrayList<McmRunLogBaseinfo>();
	    	    	}
	    	    	McmRunLogBaseinfo mc=new McmRunLogBaseinfo();
	    	    	mc.setRunLogId(rs.getInt("run_log_id"));
	    	    	mc.setRunPlanName(rs.getString("run_Plan_Name"));
	    	    	mc.setRunName(rs.getString("run_Name"));
	    	    	mc.setRunLogState(rs.getInt("run_Log_State"));
	    	    	mc.setRunOwnerUname(rs.getString("run_Owner_Uname"));
	    	    	mc.setRunStarttime(rs.getDate("run_Starttime"));
	    	    	mc.setRunEndtime(rs.getDate("run_Endtime"));
	    	    	mc.setRunSuccessNum(rs.getInt("Run_Success_Num"));
	    	    	mc.setRunFailNum(rs.getInt("run_Fail_Num"));
	    	    	mc.setRunNotexecNum(rs.getInt("run_Notexec_Num"));
	    	    	// Unlike findAll, this mapping also fills projectId from the row.
	    	    	mc.setProjectId(rs.getInt("project_Id"));
	    	    	mc.setRunDesc(rs.getString("run_Desc"));
	    	    	mc.setRunRemarks(rs.getString("run_Remarks"));
	    	    	mc.setPlanCycleSetId(rs.getInt("Cycle_Set_Id"));
	    	    	list.add(mc);
	    	    }
	    	   
			} catch (Exception re) {
				log.error("find all failed", re);
				re.printStackTrace();
			}finally{
				getSession().close();
			}
			return list;
	 }

	/**
	 * Builds the filter descriptor for the owner column: a label, type "3", the column name, and
	 * one {key, value} entry per user linked to the project. SQLException is thrown to the caller,
	 * and in that case closeSession below is not reached.
	 */
	public JSONObject getAlluser(int projectId) throws SQLException {
		Session session = getSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String database1 = setDatabase(projectId);
		
		JSONObject user = new JSONObject();
		JSONObject user_value = null;
		JSONArray user_value_arr = new JSONArray();
		
		String user_sql = "select u.id,u.username from " + database1
				+ ".user_table as u inner join " + database1
				+ ".project_user_list_table as p on u.id = p.user_id "
				+ "where p.project_id = ?";
		ps = conn.prepareStatement(user_sql);
	    ps.setInt(1, projectId);
		rs = ps.executeQuery();
		// The label is a fixed display string shown with this filter.
		user.put("name", "发起执行者");
		user.put("type", "3");

		while (rs.next()) {
			user_value = new JSONObject();
			// key and value are both the username because RUN_OWNER_UNAME, the column this
			// descriptor targets, stores names.
			user_value.put("key", rs.getString("username"));
			user_value.put("value", rs.getString("username"));
			user_value_arr.add(user_value);
		}
		user.put("value", user_value_arr);
		user.put("column_name", "RUN_OWNER_UNAME");
		this.closeSession(rs, ps, conn);
		
		return user;
	}
	
	/**
	 * 根据runlogid获取    PlanCycleSetId
	 * @param id
	 * @param projectId
	 * @return
	 */
	public McmRunLogBaseinfo findById(Integer id, Integer projectId) {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		McmRunLogBaseinfo mcmRun = null;
		try {

			// Uses openSession rather than getSession and releases the session with the
			// four-argument closeSession in finally.
			session = this.openSession();
			conn = session.connection();

			// The schema comes from DefaultSchema here rather than setDatabase. The id is placed
			// directly into the SQL text.
			String sql = "select run_log_id,run_Name,run_plan_name,run_log_state,run_owner_uname,run_starttime,run_endtime,"
				+ "run_success_num,run_fail_num,run_notexec_num,project_id,run_desc,run_remarks,cycle_set_id from " 
				+ DefaultSchema.getDatabase(projectId)
				+ ".Mcm_Run_Log_Baseinfo as c where c.run_log_id ="+id;
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			// Leaves the result null when no run log has this id. Exceptions also return null.
			if(rset.next()){
				mcmRun = new McmRunLogBaseinfo();
				mcmRun.setRunLogId(rset.getInt("run_log_id"));
				mcmRun.setRunPlanName(rset.getString("run_plan_name"));
				mcmRun.setRunLogState(rset.getInt("run_log_state"));
				mcmRun.setRunOwnerUname(rset.getString("run_owner_uname"));
				mcmRun.setRunStarttime(rset.getDate("run_starttime"));
				mcmRun.setRunEndtime(rset.getDate("run_endtime"));
				mcmRun.setRunSuccessNum(rset.getInt("run_success_num"));
				mcmRun.setRunFailNum(rset.getInt("run_fail_num"));
				mcmRun.setRunNotexecNum(rset.getInt("run_notexec_num"));
				mcmRun.setProjectId(rset.getInt("project_id"));
				mcmRun.setRunDesc(rset.getString("run_desc"));
				mcmRun.setRunRemarks(rset.getString("run_remarks"));
				mcmRun.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				mcmRun.setRunName(rset.getString("run_Name"));
			}
			
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return mcmRun;
	}
	
    /**
     * 根据条件查询runlist
     * @param map
     * @return
     */
    public List sortRunList(Map map, Integer projectId) {
		try{
	    	String database1 = setDatabase(projectId);
	    	// Adds projectId to the caller's map under this key before MakeHql reads it. The entry
	    	// stays in the map after the call returns.
	    	map.put("String-projectId", projectId);
			StringBuffer hql = new StringBuffer();
			hql.append("select * from ").append(database1).append(".mcm_run_log_baseinfo");
			String sql = MakeHql.makeStringHql(map,hql);
			// As in selectByAnyProperty, rows come back as raw column values, and null is returned
			// on failure.
			return getSession().createSQLQuery(sql).list();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally {
			if(getSession()!=null) getSession().close();
		}
	}
    
    
    /**
     * Counts requirement rows of the project. Returns 0 both when there are none and when a step
     * fails.
     */
    public int getDemTotal(Integer projectId){
		Session session = getSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int total = 0;
		try{
			conn = session.connection();
			String database = setDatabase(projectId);
			String sql = "select count(*) from " + database + ".requirement where project_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
    		rs = ps.executeQuery();
    		// total changes only for a positive count. Otherwise it keeps its initial 0, which
    		// gives the same result.
    		if(rs.next() && rs.getInt(1) > 0)
    		{
    			total = rs.getInt(1);
    		}
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return total;
	}
    
    /**
     * 获得运行前，当前计划下所有用例的需求编号
     * @param logRunId
     * @return
     */
    public  Map<Integer,Vector<String>>  getCaseByReq(Integer logRunId,Integer projectId){
    	Map<Integer,Vector<String>> map = new HashMap<Integer,Vector<String>>();
    	Connection conn = null;
		Statement stmt = null;
    	ResultSet rs = null;
    	Session session =null;
    	StringBuffer sql = new StringBuffer(); 
    	try{
    		session = this.openSession();
    		conn = session.connection();
    		stmt = conn.createStatement();
    		Vector<String> tables = new Vector<String>();
    		// -1 marks that no row has been read yet. The grouping assumes no real req_id equals
    		// -1.
    		int reqid = -1;
    		sql.append("select req_id,case_table_name from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".mcm_case_req_scene where project_id = ")
			.append(projectId)
			.append(" and log_Run_Baseinfo_Id=")
			.append(logRunId)
			.append(" order by req_id");
    		rs = stmt.executeQuery(sql.toString());
    		while(rs.next()){
    			if(reqid == -1){
    				reqid = rs.getInt(1);
    				tables.add(rs.getString(2));
    				// The vector goes into the map before later rows fill it. Later adds to the
    				// same vector are therefore visible through the map.
    				map.put(reqid, tables);
    			}else{
    				if(reqid != rs.getInt(1)){
    					reqid = rs.getInt(1);
    					tables = new Vector<String>();
    					tables.add(rs.getString(2));
    					map.put(reqid, tables);
    				}else{
    					tables.add(rs.getString(2));
    				}
    			}
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    		// An exception returns null, while a run with no rows returns an empty map.
    		return null;
    	}finally{
    		closeSession(rs, stmt, conn, session);
    	}
    	return map;
    }
    /**
     * 获得执行失败的用例
     * @param logRunId
     * @return
     */
    public  List<McmCaseLogBaseinfo> getFailDem(Integer logRunId,Integer projectid){
    	Connection conn=null;
		Statement stmt = null;
		ResultSet rs=null;
    	Session session=null;
    	List<McmCaseLogBaseinfo> list = null;
    	try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Selects case log tables of the run whose state is 3 or 0, the set that
			// getFailDem(Map, List) compares against. Returns null when none match or a step
			// fails.
			String sql = "select log_table_name from "
					+ DefaultSchema.getDatabase(projectid)
					+ ".Mcm_Case_Log_Baseinfo as r where r.log_Run_Baseinfo_Id = "
					+ logRunId + " and (r.log_State = 3 or r.log_State = 0)";
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				if (list == null) {
					list = new ArrayList<McmCaseLogBaseinfo>();
				}
				McmCaseLogBaseinfo mc = new McmCaseLogBaseinfo();
			    mc.setTableName(rs.getString("log_table_name"));
				list.add(mc);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return null;
		} finally {
			closeSession();
		}
			return list;
    }
    
    /**
     * Same lookup as getFailDem(Integer, Integer) but for state 2, with the run id bound as a
     * string parameter. Returns null when nothing matches or a step fails.
     */
    public  List getSuccessDem(String logRunId,Integer projectid){
    	Connection conn=null;
		PreparedStatement stmt = null;
		ResultSet rs=null;
    	Session session=null;
    	List<McmCaseLogBaseinfo> list = null;
    	try {
			session = this.openSession();
			conn = session.connection();
			String sql = "select log_table_name from "
					+ DefaultSchema.getDatabase(projectid)
					+ ".Mcm_Case_Log_Baseinfo as r where r.log_Run_Baseinfo_Id = ?"
					+ " and r.log_State = 2";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, logRunId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (list == null) {
					list = new ArrayList<McmCaseLogBaseinfo>();
				}
				McmCaseLogBaseinfo mc = new McmCaseLogBaseinfo();
			    mc.setTableName(rs.getString("log_table_name"));
				list.add(mc);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return null;
		} finally {
			closeSession();
		}
			return list;
    }
    
    
    /**
     * 对比获得计算失败的需求
     * @param map
     * @param failList
     * @return
     */
    public int getFailDem(Map<Integer,Vector<String>> map,List<McmCaseLogBaseinfo> failList){
    	// Counts the requirements in map that have at least one case table whose name appears in
    	// failList.
    	int faildem = 0;
    	boolean flag = false;
    	// A null or empty map gives 0 without touching failList. Otherwise failList must not be
    	// null.
    	if(map != null && map.size() >0){
    		int failcasesize = failList.size();
    		Iterator<Map.Entry<Integer, Vector<String>>> iter = map.entrySet().iterator(); 
    		while (iter.hasNext()) { 
    		    Map.Entry<Integer,Vector<String>> entry = (Map.Entry<Integer,Vector<String>>) iter.next(); 
    		    if(entry.getKey().equals("")){
    		    	continue;
    		    }
    		    Vector<String> tables = (Vector<String>) entry.getValue();
    		    // For each table of a requirement, it searches failList for the same table name.
    		    // With map {5=[A,B], 7=[C]} and failList tables [B], requirement 5 counts once and
    		    // 7 does not, giving 1.
    		    for(String table :tables){
    		      for(int i=0;i<failcasesize;i++){
    		    	McmCaseLogBaseinfo mc = failList.get(i);
    		    	if(table.equals(mc.getTableName())){
    		    		faildem++;
    		    		flag = true;
    		    		break;
    		    	}
    		      }
    		      // Stops scanning the requirement's remaining tables after the first match, so
    		      // each requirement adds at most 1.
    		      if(flag){
    		    	  break;
    		      }
    		    }
    		    // Reset so the next requirement starts unmatched.
    		    flag = false;
    		}
    		return faildem;
    	}
    	return faildem;
    }
    
    /**
     * 根据logrun获得所属的cycle，version
     * @param logRunId
     * @return
     */
    
    public Map<String,String> getPlanAndCycleByRunLogId(Integer logRunId, Integer projectid){
    	// Returns cycleName and versionName for the plan_cycle_set row whose pk_id equals the
    	// argument. Returns an empty map when no row matches and null on failure.
    	Map<String,String> map = new HashMap<String,String>();
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try{
    		StringBuffer sql = new StringBuffer();
    		conn = getSession().connection();
    		// versionName comes from a subquery. It takes the tier of the planType 2 testplan
    		// owning the cycle, keeps its first three characters, and picks the testplan with that
    		// exact tier. A tier of "001002" looks up tier "001".
    		sql.append("SELECT pc.name as cycleName,(select tv.name from ")
    			.append(setDatabase(projectid.intValue()))
    			.append(".testplan tv where tv.tier=substr((select tp.tier from ")
    			.append(setDatabase(projectid.intValue()))
    			.append(".testplan tp where tp.pk_id=pc.plan_id and tp.planType=2),1,3)) ");
    		sql.append(" as versionName FROM ").append(setDatabase(projectid.intValue()))
				.append(".plan_cycle_set pcs,").append(setDatabase(projectid.intValue()))
				.append(".plan_cycle pc where pcs.pk_id=? and pcs.cycle_id=pc.pk_id ");
    		ps = conn.prepareStatement(sql.toString());
    		ps.setInt(1, logRunId);
    		rs = ps.executeQuery();
    		// If several rows match, the values from the last row overwrite the earlier ones.
    		while(rs.next()){
    			map.put("cycleName", rs.getString(1));
    			map.put("versionName", rs.getString(2));
    		}
    		return map;
    		
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return null;
    	}finally{
    		// Closes the result set, statement and connection first, then the session the
    		// connection was borrowed from.
    		closeSession(rs, ps, conn);
    		getSession().close();
    	}
    }
    /**
     * Removes every ' and % from a sample string and prints it before and after.
     * "abcd'123'%'13123213" becomes "abcd12313123213".
     */
    public static void main(String[] args){
    	String str = "abcd'123'%'13123213";
    	System.out.println(".......str:"+str);
    	String[] filterWord1 = {"'","%"};
		for(int i = 0; i < filterWord1.length;i++) 
		{
			// replaceAll takes a regular expression, but ' and % have no special meaning there, so
			// each is matched literally.
			str = str.replaceAll(filterWord1[i],"");
		}
		System.out.println(".......str:"+str);
  	
    }
}
