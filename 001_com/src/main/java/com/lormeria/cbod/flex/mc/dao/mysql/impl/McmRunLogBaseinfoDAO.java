/*
 * Reads test-run log records and related requirement and case data from a per-project database
 * schema, using Hibernate sessions and raw JDBC. The schema prefix comes from setDatabase or
 * DefaultSchema.getDatabase and is pasted into each SQL string before the table name. The list,
 * count and paged queries share one filter scheme, taken from a map with objectName, startTime,
 * endTime and cycleId keys. getCaseByReq, getFailDem(Integer, Integer) and getFailDem(Map, List)
 * are built to chain: the first two results feed the third, which counts requirements that have a
 * failed case. Each method opens and closes its own session, so calls are independent.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
* <p>Title: 测试运行日志管理DAL</p>
*/
public class McmRunLogBaseinfoDAO  extends BaseHibernateDAO implements IMcmRunLogBaseinfoDAO {
	/**
	 * Shared by all instances; the methods write through it only in some failure paths, while
	 * others print the stack trace instead.
	 */
	private static final Log log = LogFactory.getLog(McmRunLogBaseinfoDAO.class);

	/**
	 * Returns the raw rows of the SQL that MakeHql.makeStringHql builds from the map and the base
	 * select; on any exception it prints the trace and returns null rather than an empty list.
	 */
	public List selectByAnyProperty(Map map,Integer projectId) {
		try {
			String ss = null;
			String db = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("select * from " + db + ".mcm_run_log_baseinfo");

			ss = MakeHql.makeStringHql(map, sql);

			// The query has no entity mapping, so each list element is a raw row, not a
			// McmRunLogBaseinfo.
			List list = getSession().createSQLQuery(ss).list();
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		} finally {
			if (this.getSession() != null)
				this.getSession().close();
		}
	}
	
	/**
	 * Lists run logs for one project and one cycle, newest start time first, joining
	 * plan_cycle_set to reach cycle_id. The index and pageCount arguments do not enter the SQL, so
	 * every matching row is returned. On failure it returns whatever rows were read so far.
	 */
	public  List findAll(int index,int pageCount,int projectId,Map map) {
        log.debug("finding all McmRunLogBaseinfo instances");


        Session session = this.getSession();
        java.sql.Connection conn = null;
        java.sql.PreparedStatement ps = null;
        java.sql.ResultSet rs = null;
        List<McmRunLogBaseinfo> mcmRunLogLis=new ArrayList<McmRunLogBaseinfo>();
        try {
        	String database = setDatabase(projectId);
            StringBuffer sql = new StringBuffer();
            List<String> params = new ArrayList<String>();
            // Placeholders 1 and 2 are always project_id and cycle_id; optional filters append
            // further placeholders in a fixed order that the params list mirrors.
            sql.append("select m.* from "+ database + ".mcm_run_log_baseinfo as m "
            		+ "inner join "+database+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
    		// An empty string skips a filter; a null map value counts as set, because
    		// "".equals(null) is false.
    		if(!"".equals(map.get("objectName")))
    		{
    			sql.append(" and m.RUN_OWNER_UNAME like ?");
    			// Only a leading wildcard is added, so "li" matches owners whose name ends in
    			// "li", not ones that merely contain it.
    			params.add("%" + map.get("objectName"));
    		}
    		if(!"".equals(map.get("startTime")))
    		{
    			sql.append(" and m.RUN_STARTTIME >=?");
    			params.add(String.valueOf(map.get("startTime")));
    		}
    		// The end filter is dropped when the end date equals the start date, so a single-day
    		// search is bounded only below.
    		if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime")))
    		{
    			sql.append(" and m.RUN_ENDTIME <=?");
    			// Appending 23:59:59 makes the end date inclusive: endTime 2 plus that suffix also
    			// keeps runs that ended late on that day.
    			params.add(map.get("endTime")+" 23:59:59");
    		}
    		sql.append(" order by RUN_STARTTIME desc");
    		conn = session.connection();
            ps = conn.prepareStatement(sql.toString());
            
            ps.setInt(1, projectId);
            // cycleId is required; a missing key throws a NullPointerException and a non-numeric
            // one a NumberFormatException, and both land in the catch below.
            ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
            // filter values follow the two fixed parameters
            for (int i = 0; i < params.size(); i++) {
            	// Example: with objectName and endTime set but startTime empty, the name pattern
            	// binds to slot 3 and the end bound to slot 4.
            	ps.setString(i + 3, params.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
            	McmRunLogBaseinfo mcmRunLog=null;
            	mcmRunLog=new McmRunLogBaseinfo();
            	// Columns are read by table-qualified labels such as m.RUN_LOG_ID; this relies on
            	// the JDBC driver resolving the alias prefix.
            	mcmRunLog.setRunLogId(rs.getInt("m.RUN_LOG_ID"));
            	mcmRunLog.setRunPlanName(rs.getString("m.RUN_PLAN_NAME"));
            	mcmRunLog.setRunName(rs.getString("m.RUN_NAME"));
            	mcmRunLog.setRunLogState(rs.getInt("m.RUN_LOG_STATE"));
            	mcmRunLog.setRunOwnerUname(rs.getString("m.RUN_OWNER_UNAME"));
            	mcmRunLog.setRunStarttime(rs.getDate("m.RUN_STARTTIME"));
            	mcmRunLog.setRunEndtime(rs.getDate("m.RUN_ENDTIME"));
            	mcmRunLog.setRunSuccessNum(rs.getInt("m.RUN_SUCCESS_NUM"));
            	mcmRunLog.setRunFailNum(rs.getInt("m.RUN_FAIL_NUM"));
            	mcmRunLog.setRunNotexecNum(rs.getInt("m.RUN_NOTEXEC_NUM"));
            	mcmRunLog.setRunDesc(rs.getString("m.RUN_DESC"));
            	mcmRunLog.setRunRemarks(rs.getString("m.RUN_REMARKS"));
            	mcmRunLog.setPlanCycleSetId(rs.getInt("m.CYCLE_SET_ID"));
            	mcmRunLogLis.add(mcmRunLog);
            }
			return mcmRunLogLis;
        }catch (Exception re) {
            log.error("find all failed", re);
            return mcmRunLogLis;
        } finally {
        	this.closeSession(rs, ps, conn, session);
        }
     }
	
	/**
	 * Counts the run logs matching the same project, cycle and filter rules as findAll, so callers
	 * can size pages. It returns 0 on failure or when no row comes back.
	 */
	public Integer findAllCount(int projectId,Map map) {

        log.debug("finding all McmRunLogBaseinfo instances");

      Session session = this.getSession();
      java.sql.Connection conn = null;
      java.sql.PreparedStatement ps = null;
      java.sql.ResultSet rs = null;
      Integer num=0;
      try {
      	String database = setDatabase(projectId);
          StringBuffer sql = new StringBuffer();
          List<String> params = new ArrayList<String>();
          
          sql.append("select count(RUN_LOG_ID) from " + database+".mcm_run_log_baseinfo as m "
          		+ "inner join "+database+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
          if(!"".equals(map.get("objectName")))
  		{
  			sql.append(" and m.RUN_OWNER_UNAME like ?");
  			params.add("%" + map.get("objectName"));
  		}
  		if(!"".equals(map.get("startTime")))
  		{
  			sql.append(" and m.RUN_STARTTIME >=?");
  			// Unlike findAll, the date values here are bound with a leading space and the end date
  			// gets no time suffix.
  			params.add(" " + map.get("startTime"));
  		}
  		if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime")))
  		{
  			sql.append(" and m.RUN_ENDTIME <=?");
  			params.add(" " + map.get("endTime"));
  		}
  		conn = session.connection();
          ps = conn.prepareStatement(sql.toString());
        
          ps.setInt(1, projectId);
          ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
          // filter values follow the two fixed parameters
          for (int i = 0; i < params.size(); i++) {
        	  ps.setString(i + 3, params.get(i));
          }
          rs = ps.executeQuery();
  
          if (rs.next()) {
              num=rs.getInt(1);
          }
        
      } catch (Exception re) {
          log.error("find all failed", re);
          return num;
      } finally {
    	  // Only the session is closed here; the statement and result set are left to the session
    	  // and connection lifecycle.
    	  this.getSession().close();
      }
      return num;
  
   }
	
	/**
	 * Runs the filtered select with an extra SQL fragment and returns the integer in column 1 of
	 * the first row, or 0 if there is no row. RuntimeExceptions are logged and rethrown, while
	 * SQLExceptions are printed and yield 0.
	 */
	public Integer findAllCountByField(int projectId,Map map,String field) {
		log.debug("finding all McmRunLogBaseinfo instances");
		Session session = this.getSession(); 
		java.sql.Connection conn = null;
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		Integer c = 0;
		try {
			String database = setDatabase(projectId);
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sb.append("select * from " + database + ".mcm_run_log_baseinfo as m "
            		+ "inner join "+database+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			// The fragment lands straight after the cycle condition, so it must begin with a
			// connective such as " and ...". It must also hold no placeholders, or the parameter
			// numbering below shifts.
			sb.append(field);
			if(!"".equals(map.get("objectName")))
    		{
    			sb.append(" and m.RUN_OWNER_UNAME like ?");
    			params.add("%" + map.get("objectName"));
    		}
    		if(!"".equals(map.get("startTime")))
    		{
    			sb.append(" and m.RUN_STARTTIME >=?");
    			params.add(String.valueOf(map.get("startTime")));
    		}
    		if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime")))
    		{
    			sb.append(" and m.RUN_ENDTIME <=?");
    			params.add(String.valueOf(map.get("endTime")));
    		}
    		sb.append(" order by RUN_STARTTIME desc");
    		conn = session.connection();
            ps = conn.prepareStatement(sb.toString());
            
            ps.setInt(1, projectId);
            ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
            // filter values follow the two fixed parameters
            for (int i = 0; i < params.size(); i++) {
            	ps.setString(i + 3, params.get(i));
            }
            rs = ps.executeQuery();
			if(rs.next()){
				c = rs.getInt(1);
			}
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		} catch(SQLException e){
			e.printStackTrace();
			return c;
		}finally {
			this.getSession().close();
		}
		return c;
	}

	/**
	 * Paged variant of the filtered run-log query, with an extra SQL fragment. It returns null,
	 * not an empty list, when the page has no rows, and on an exception it returns the rows read
	 * so far.
	 */
	public List findAllByField(int index ,int pageCount,int projectId,Map map, String field) {
		
		log.debug("finding all McmRunLogBaseinfo instances");
		List<McmRunLogBaseinfo> list = null;
		Session  session=null;
		java.sql.Connection conn=null;
		java.sql.PreparedStatement ps=null;
		java.sql.ResultSet rs=null;
		try {
			session=this.getSession();
			conn = session.connection();
			String database = setDatabase(projectId);
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sb.append("select * from " + database + ".mcm_run_log_baseinfo as m "
            		+ "inner join "+database+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			sb.append(field);
			if(!"".equals(map.get("objectName")))
    		{
    			sb.append(" and m.RUN_OWNER_UNAME like ?");
    			params.add("%" + map.get("objectName"));
    		}
    		if(!"".equals(map.get("startTime")))
    		{
    			sb.append(" and m.RUN_STARTTIME >=?");
    			params.add(String.valueOf(map.get("startTime")));
    		}
    		if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime")))
    		{
    			sb.append(" and m.RUN_ENDTIME <=?");
    			params.add(map.get("endTime")+" 23:59:59");
    		}
    		// MySQL's "limit offset,count" form; the two placeholders are always the last ones,
    		// after any filter values.
    		sb.append(" order by RUN_STARTTIME desc limit ?,?");
    		ps = conn.prepareStatement(sb.toString());
            
            ps.setInt(1, projectId);
            ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
            // filter values follow the two fixed parameters, paging comes last
            for (int i = 0; i < params.size(); i++) {
            	ps.setString(i + 3, params.get(i));
            }
            // Pages are 1-based: index 3 with pageCount 10 gives offset 20, that is rows 21 to 30
            // of the ordered result.
            ps.setInt(params.size() + 3, (index-1)*pageCount);
            ps.setInt(params.size() + 4, pageCount);
			rs=ps.executeQuery();
			while(rs.next()){
				 if(list == null) list = new ArrayList<McmRunLogBaseinfo>();
				 McmRunLogBaseinfo mc = new McmRunLogBaseinfo();
				 // The select is not table-qualified, so these labels resolve against the joined
				 // columns; project_Id is read here, which findAll does not set.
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
				 mc.setProjectId(rs.getInt("project_Id"));
				 mc.setRunDesc(rs.getString("run_Desc"));
				 mc.setRunRemarks(rs.getString("run_Remarks"));
				 mc.setPlanCycleSetId(rs.getInt("Cycle_Set_Id"));
				 list.add(mc);
			 }
			return list;
		} catch (Exception re) {
			log.error("find all failed", re);
			re.printStackTrace();
			return list;
		} finally {
			this.getSession().close();
		}
	}
	
	/**
	 * Builds a JSON filter descriptor for the run-owner field: a display name, type "3", the
	 * column RUN_OWNER_UNAME and a value array of the project's members. SQLExceptions propagate
	 * to the caller.
	 */
	public JSONObject getAlluser(int projectId) throws SQLException{
		Session session = this.getSession();
        java.sql.Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String database = setDatabase(projectId);
        JSONObject user = new JSONObject();
        JSONObject user_value=null;
        JSONArray user_value_arr=new JSONArray();
        String user_sql="select u.id,u.username from "+database+".user_table as u "
        				+"inner join "+database+".project_user_list_table as p on u.id = p.user_id where p.project_id = ?";
        ps = conn.prepareStatement(user_sql);
        ps.setInt(1, projectId);
        rs = ps.executeQuery();
        user.put("name","发起执行者");
 	    user.put("type", "3");
        
        while (rs.next()) {
        	user_value=new JSONObject();
     	    // Key and value are both the username, because the objectName filter matches on
     	    // RUN_OWNER_UNAME, which holds a user name.
     	    user_value.put("key", rs.getString("username"));
     	    user_value.put("value", rs.getString("username"));
     	    user_value_arr.add(user_value);
		}
        user.put("value", user_value_arr);
        user.put("column_name", "RUN_OWNER_UNAME");
        closeSession(rs, ps, conn);
		return user;
	}

	/**
	 * Loads one run log mapped to the McmRunLogBaseinfo entity. It returns null when no row
	 * matches or on any exception; with several rows the first wins.
	 */
	public McmRunLogBaseinfo findById(Integer runLogBaseinfoId,Integer projectId) {

		try {
			String db=this.setDatabase(projectId);
			List list=this.getSession().createSQLQuery("select * from "+db+".Mcm_Run_Log_Baseinfo as " +
					"c where c.run_Log_Id="+runLogBaseinfoId).addEntity(McmRunLogBaseinfo.class).list();
			if (list!=null&&list.size()>0)
				return (McmRunLogBaseinfo)list.get(0);
			else
				return null;
		} catch (Exception re) {
			re.printStackTrace();
			
			return null;
		} finally {
			if(this.getSession()!=null)
				this.getSession().close();
		}
	}

	
	/**
	 * Like selectByAnyProperty, but it first stores projectId under "String-projectId" in the
	 * caller's map. That key is therefore handed to MakeHql and stays in the map after the call.
	 */
	public List sortRunList(Map map,Integer projectId) {
		try {
			String ss = null;
			String db = this.setDatabase(projectId);
			map.put("String-projectId", projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("select * from " + db + ".mcm_run_log_baseinfo");

			ss = MakeHql.makeStringHql(map, sql);

			List list = this.getSession().createSQLQuery(ss).list();
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		} finally {
			if (this.getSession() != null)
				this.getSession().close();
		}
	}
	/**
	 * Counts the requirement rows of a project; a failed query or a count of zero or less both
	 * give 0.
	 */
	public int getDemTotal(Integer projectId){
		Session session = this.getSession();
		java.sql.Connection conn = null;
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		int total = 0;
		try{
			conn = session.connection();
			String database=this.setDatabase(projectId);
			String sql ="select count(*) from "+database+".requirement where project_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0)
					total = rs.getInt(1);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return total;
	}

	/**
	 * Groups the case table names of one run by requirement id, so the result maps each req_id to
	 * its tables. On any exception it returns null rather than a partial map.
	 */
	public Map<Integer,Vector<String>> getCaseByReq(Integer logRunId,Integer projectId){
		Map<Integer,Vector<String>> map = new HashMap<Integer,Vector<String>>();
		java.sql.Connection conn = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		Session session=null;
		StringBuffer sql = new StringBuffer();
		try{
			session=this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			Vector<String> tables = new Vector<String>();
			int reqid = -1;
			sql.append("select req_id,case_table_name from "+DefaultSchema.getDatabase(projectId)+".mcm_case_req_scene where project_id = "+
					projectId+" and log_Run_Baseinfo_Id=").append(logRunId).append(" order by req_id");
			rs = stmt.executeQuery(sql.toString());
			while(rs.next()){
				// The first row seeds the group; the -1 sentinel assumes real req_id values are
				// never -1.
				if(reqid == -1){
					reqid = rs.getInt(1);
					tables.add(rs.getString(2));
					map.put(reqid, tables);
			   		continue;
				}
				// Example: rows (5,a),(5,b),(7,c) give {5:[a,b], 7:[c]}, with a new vector started
				// whenever the id changes.
				if(reqid != rs.getInt(1)){
			   		reqid = rs.getInt(1);
			   		tables = new Vector<String>();
			   		tables.add(rs.getString(2));
			   		map.put(reqid, tables);
			   		continue;
			   	}
			   	tables.add(rs.getString(2));
			}

		}catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
		return map;
	}

	/**
	 * Returns the case-log table names of one run, wrapped in McmCaseLogBaseinfo objects carrying
	 * only tableName. The result is null when nothing matches or on error.
	 */
	public List<McmCaseLogBaseinfo> getFailDem(Integer logRunId,Integer projectid){
//		测试日志基础信息表TABLE_McmCaseLogBaseinfo,获取状态为失败(3)或0的用例
		java.sql.Connection conn = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs  = null;
		Session session=null;
		List<McmCaseLogBaseinfo> list=null;
		try{
			session=this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String	sql = "select log_table_name from " +DefaultSchema.getDatabase(projectid)+
					".Mcm_Case_Log_Baseinfo as r where r.log_Run_Baseinfo_Id = " +
			logRunId+" and (r.log_State = 3 or r.log_State = 0)";
			rs = stmt.executeQuery(sql);
			while(rs.next()){
				if(list == null) list=new ArrayList<McmCaseLogBaseinfo>();
				McmCaseLogBaseinfo mc = new McmCaseLogBaseinfo();
				mc.setTableName(rs.getString("log_table_name"));
				list.add(mc);
			}
			return list;
		}catch(Exception ex){
			log.error(ex.getMessage());
			return null;
		}finally{
			// The no-argument closeSession is used here, not the overload that takes the
			// connection, statement and result set.
			this.closeSession();
		}
	}

	/**
	 * Same shape as getFailDem(Integer, Integer), but it takes the run id as a string bound with
	 * setString. It yields null for no rows or an error.
	 */
	public List getSuccessDem(String logRunId,Integer projectid){
//		测试日志基础信息表TABLE_McmCaseLogBaseinfo,获取状态为成功状态(2)的用例
		java.sql.Connection conn = null;
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs  = null;
		Session session=null;
		List<McmCaseLogBaseinfo> list=null;
		try{
			session=this.openSession();
			conn = session.connection();
			String	sql = "select log_table_name from "+DefaultSchema.getDatabase(projectid)+
			".Mcm_Case_Log_Baseinfo as r where r.log_Run_Baseinfo_Id = ? and r.log_State = 2";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, logRunId);
		   	rs = stmt.executeQuery();
			while(rs.next()){
				if(list == null) list=new ArrayList<McmCaseLogBaseinfo>();
				McmCaseLogBaseinfo mc = new McmCaseLogBaseinfo();
				mc.setTableName(rs.getString("log_table_name"));
				list.add(mc);
			}
			return list;
		}catch(Exception ex){
			log.error(ex.getMessage());
			return null;
		}finally{
			this.closeSession();
		}
	}

	/**
	 * Counts requirements with at least one failed case table: each map entry adds at most 1.
	 * Example: {5:[a,b], 7:[c]} with failList tables [b,c] gives 2. A null or empty map gives 0.
	 */
	public int getFailDem(Map<Integer,Vector<String>> map,List<McmCaseLogBaseinfo> failList){
//		获得失败数据量
		int faildem = 0;
		boolean flag = false;
		if(map!=null && map.size()>0){
			int failcasesize = failList==null?0:failList.size();
			Iterator<Map.Entry<Integer,Vector<String>>> iter = map.entrySet().iterator();

			while(iter.hasNext()){
				Map.Entry<Integer,Vector<String>> entry = iter.next();
				if(entry.getKey().equals(""))
					continue;
				Vector<String> tables = entry.getValue();
				
				// The inner break leaves the failList scan at the first match, and the flag then
				// stops scanning the entry's other tables, so one requirement never counts twice.
				for(String table : tables){
					for(int i=0;i<failcasesize;i++){
						McmCaseLogBaseinfo mc = failList.get(i);
						if(table.equals(mc.getTableName())){
							faildem++;
							flag=true;
							break;
						}
					}
					if(flag)
						break;
				}
				// The flag is reset per entry, so a match in one requirement does not cut short
				// the next one.
				flag=false;
			}
			return faildem;
		}
		return faildem;
	}
	
	/**
	 * Despite the parameter name, the id is matched against plan_cycle_set.pk_id. It returns the
	 * cycle name and a version name, or null if the query throws.
	 */
	public Map<String, String> getPlanAndCycleByRunLogId(Integer runLogId,Integer projectid){
//		获得周期，版本名称
		Map<String, String> map = new HashMap<String, String>();
		java.sql.Connection conn = null;
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			conn = this.getSession().connection();
			// The version is the testplan whose tier equals the first three characters of the tier
			// of the cycle's plan with planType 2. Example: a tier starting "001" selects the
			// testplan with tier "001".
			sql.append("SELECT pc.name as cycleName,(select tv.name from "+this.setDatabase(projectid.intValue())+".testplan tv where tv.tier=substr((select tp.tier from "+this.setDatabase(projectid.intValue())+".testplan tp where tp.pk_id=pc.plan_id and tp.planType=2),1,3)) ");
			sql.append(" as versionName FROM "+this.setDatabase(projectid.intValue())+".plan_cycle_set pcs,"+this.setDatabase(projectid.intValue())+".plan_cycle pc where pcs.pk_id=? and pcs.cycle_id=pc.pk_id ");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, runLogId);
			rs = ps.executeQuery();
			// If several rows come back, each overwrites the two keys, so the last row wins; with
			// no rows the map stays empty.
			while (rs.next()) {
				map.put("cycleName", rs.getString(1));
				map.put("versionName", rs.getString(2));
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			this.closeSession(rs, ps, conn);
			this.getSession().close();
		}
	}
	
	/**
	 * Removes every ' and % from a sample string and prints it before and after; both characters
	 * are literal in replaceAll's regex syntax.
	 */
	public static void main(String[] args) {
		String str="abcd'123'%'13123213";
		System.out.println(".......str:"+str);
		String[] filterWord1={"'","%"};
		for (int i = 0; i < filterWord1.length; i++) {
			str = str.replaceAll(filterWord1[i],"");
		}
		System.out.println(".......str:"+str);
	}

}
