/*
 * Reads, counts and deletes test run logs for a project. Lookups use Hibernate native SQL and HQL
 * queries, while requirement grouping, image reads and cascading deletes use plain JDBC statements
 * on the session's connection. Paged listings join caselog rows to allrun rows and return pages of
 * 13 rows, and each count method runs the same filtered query and takes the list size. Requirement
 * statistics take two steps: getDemTotal3 or getDemTotal2 builds a map from requirement id to
 * scene table names, then getDemRunData sorts each requirement by the states of its matching case
 * logs. Automated deletes collect the matching allrun rows, clear the dependent tables and then
 * the allrun rows; manual deletes remove steps, then case logs, then run rows.
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.dao.module.RunLogInfo;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Methods that catch their own exceptions report failure as null, 0, false or an empty map, so
 * callers must check those values rather than expect an exception.
 */
public class AllrunCaselogDAO extends BaseHibernateDAO {
	private static final Log log = LogFactory.getLog(AllrunCaselogDAO.class);
	/**
	 * Rows per page for both paged listings; page n starts at offset (n-1)*13, so page 1 covers
	 * rows 0 to 12 and page 3 starts at row 26.
	 */
	private static final int pagesize=13;
    
	/**
	 * 根据项目ID查询用例日志信息
	 * @param projectId 项目ID
	 * @return List[Allrun] 返回集合
	 */
	public List getCaseLogByProjectId(String projectId) {
		try{
			StringBuffer sqlStrbuff = new StringBuffer();
			// The join keeps caselog rows whose RUNNAME equals the run's RUNTIMETABLE, and
			// grouping by r.RUNNAME collapses the many caselog rows of one run into a single
			// Allrun row, newest start first.
			sqlStrbuff.append("select r.* from allrun_caselog as c,allrun as r where c.PROJECT_ID=r.PROJECT_ID and c.RUNNAME=r.RUNTIMETABLE and c.PROJECT_ID=");
			sqlStrbuff.append("?");
			sqlStrbuff.append(" group by r.RUNNAME order by start desc");			
			// addEntity maps each r.* row onto Allrun; the project id binds to the only
			// placeholder, index 0 in Hibernate's positional numbering.
			return (List)getSession().createSQLQuery(sqlStrbuff.toString()).addEntity(Allrun.class).setString(0, projectId).list();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		// Reached only after an exception, so null here means the query failed, not that nothing
		// matched.
		return null;
	}
	/**
	 * 根据项目ID统计用例日志的运行数
	 * @param projectId 项目ID
	 */
	public int CaseLogcCount(String projectId) {
		Integer Itotal = null;
		try{			
			// Counts by fetching the whole unpaged list of grouped runs.
			List totallist = this.getCaseLogByProjectId(projectId);
			// If the lookup failed it returned null, size() throws a NullPointerException, the
			// catch absorbs it, Itotal stays null and the method returns 0.
			Itotal = totallist.size();			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		return Itotal == null? 0 : Itotal;
	}

	/*
	 * 根据项目ID分页查询运行记录
	 */
	public List  getCaseLogByProjectId(int currpage,String projectId) {
		List alllist = null;
		try{
			// currpage is 1-based; the page number is turned into a row offset for setFirstResult.
			int ifirst=(currpage-1) * pagesize;  
			StringBuffer sqlBuffer=new StringBuffer();     
			// Same join and grouping as the unpaged lookup but with no ORDER BY, so row order
			// across pages is whatever the database returns.
			sqlBuffer.append("select r.* from allrun_caselog as c,allrun as r "+
				"where c.PROJECT_ID=r.PROJECT_ID and c.RUNNAME=r.RUNTIMETABLE and " +					
				" c.PROJECT_ID=?"+		
				" group by r.RUNNAME");			
			// setFirstResult and setMaxResults cut the page window out of the grouped result.
			Query queryObject = getSession().createSQLQuery(sqlBuffer.toString()).addEntity(Allrun.class).setString(0, projectId).setFirstResult(ifirst).setMaxResults(pagesize);			
			alllist = (List)queryObject.list();
		}catch(Exception ex){
		 	ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}		
		return alllist;
	}
  
	/*
	 * 根据查询条件统计运行记录数
	 */
	public int CaseLogcCount(String projectId,Map map) {
		int totalcount=0;
		//查询数据
		try{			
			StringBuffer sqlBuffer=new StringBuffer();
			List<String> params = new ArrayList<String>();
			sqlBuffer.append(" select r.* from allrun_caselog as c,allrun as r "+
					" where c.PROJECT_ID=r.PROJECT_ID and c.RUNNAME=r.RUNTIMETABLE and " +					
					" c.PROJECT_ID=?");
			// Each filter clause and its value are appended together, only when the map value
			// differs from the empty string, so placeholders and params stay in step.
			if(!"".equals(map.get("objectName"))){
				sqlBuffer.append(" and r.runner like ?");
				// Only a leading wildcard is added, so "ang" matches runners ending in "ang" such
				// as "Zhang" but not "Angela".
				params.add("%" + map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
				// Times are bound as strings and compared with the start and finish columns.
				sqlBuffer.append(" and r.start >=?");
				params.add(String.valueOf(map.get("startTime")));
			}
			if(!"".equals(map.get("endTime"))){
				sqlBuffer.append(" and r.finish <=?");
				params.add(String.valueOf(map.get("endTime")));
			}
			sqlBuffer.append(" group by r.RUNNAME order by r.start desc");			
			// projectId takes index 0, so the optional values bind from index 1 in the order they
			// were added.
			Query queryObject = getSession().createSQLQuery(sqlBuffer.toString()).addEntity(Allrun.class).setString(0, projectId);			
			for(int i = 0; i < params.size(); i++){
				queryObject.setString(i + 1, params.get(i));
			}
			List list = (List)queryObject.list();
			// The count is the number of grouped runs, one per distinct RUNNAME that passes the
			// filters.
			totalcount = list==null? 0 : list.size();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		return totalcount;
	}
	  
	/*
	 * 根据查询条件分页查询运行记录
	 */
	public List  getCaseLogByProjectId(int currpage,String projectId,Map map) {
		List alllist = null;
		try{
			//查询数据
			StringBuffer sqlBuffer=new StringBuffer();
			List<String> params = new ArrayList<String>();
			sqlBuffer.append("select r.* from allrun_caselog as c,allrun as r where c.PROJECT_ID=r.PROJECT_ID and c.RUNNAME=r.RUNTIMETABLE and " +					
							" c.PROJECT_ID=?");
			if(!"".equals(map.get("objectName"))){
			sqlBuffer.append(" and r.runner like ?");
			params.add("%" + map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
			sqlBuffer.append(" and r.start >=?");
			params.add(String.valueOf(map.get("startTime")));
			}
			// Here the end-time filter is also left out when endTime equals startTime, so then
			// only the start bound applies; endTime must not be null, because equals is called on
			// it, and a null throws inside the try so the method returns null.
			if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
			sqlBuffer.append(" and r.finish <=?");
			params.add(String.valueOf(map.get("endTime")));
			}
			sqlBuffer.append(" group by r.RUNNAME order by r.start desc");			
			// Offset is computed the same way as in the unfiltered paged query.
			int ifirst=(currpage-1) * pagesize;       		
   		    Query queryObject = getSession().createSQLQuery(sqlBuffer.toString()).addEntity(Allrun.class).setString(0, projectId).setFirstResult(ifirst).setMaxResults(pagesize);   		 
			// Optional values bind after projectId, starting at index 1.
			for(int i = 0; i < params.size(); i++){
				queryObject.setString(i + 1, params.get(i));
			}
		    alllist = (List)queryObject.list();		
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		return alllist;
	}
  

	/**
	 * 根据主表项目ID、执行日志名称、查询条件查询Allrun的数据集合
	 * 
	 * @param projectId 项目ID
	 * @param startTime 开始执行的时间
	 * @param finishTime 结束执行的时间
	 * @param runUser 执行者
	 * @param runName 日志执行的名称
	 * @return List[Allrun] 返回集合
	 */
	public List getAllRun(String projectId, String startTime, String finishTime,String runUser,String runName) {
		Session session = null;
		try {	
			// Single quotes are stripped before the value is bound; a null runName throws here and
			// the catch makes the method return null.
			runName = runName.replace("'", "");//过滤输入框用户输入的'字符
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append(" select * from  allrun  ");
			sql.append(" where project_id = ?");
			// projectId goes into the same params list, so binding below starts at index 0 with no
			// offset.
			params.add(projectId);
		    if(startTime != null && !"".equals(startTime)){
		    	sql.append(" and start  >= ?");
		    	params.add(startTime);
		    }
		    if(finishTime != null && !"".equals(finishTime)){
		    	sql.append(" and finish  <= ?");
		    	params.add(finishTime);
		    }
		    // runName is trimmed only for the emptiness test; the untrimmed value is what gets
		    // bound.
		    if(!"".equals(runName.trim())){
		        sql.append(" and runname = ?");
		        params.add(runName);
		    }
		    // Unlike the time values, runUser is tested only against the empty string.
		    if(!"".equals(runUser)){
		        sql.append(" and runner=?");
		        params.add(runUser);
			}
     		session = getSession();
     		Query query = session.createSQLQuery(sql.toString()).addEntity(Allrun.class);
     		// Every collected value, projectId included, binds in insertion order from index 0.
     		for(int i = 0; i < params.size(); i++){
     			query.setString(i, params.get(i));
     		}
     		return (List)query.list();
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if (session != null){
				session.close();
			}
		}
		// null only after an exception.
		return null;
	}
	
	/**
	 * 手工执行日志
	 * @param projectId 项目ID
	 * @param startTime 开始执行的时间
	 * @param finishTime 结束执行的时间
	 */
	public List getAllManualRun(String projectId, String startTime, String finishTime) {
		Session session = null;
		try {
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append(" select * from  mcm_run_log_baseinfo  ");
			sql.append(" where project_id = ?");
			params.add(projectId);
		    // Time filters compare against RUN_STARTTIME and RUN_ENDTIME and are bound in the
		    // order they were appended.
		    if(startTime != null && startTime != ""){
		    	sql.append(" and RUN_STARTTIME  >= ?");
		    	params.add(startTime);
		    }
		    if(finishTime != null && finishTime != ""){
		    	sql.append(" and RUN_ENDTIME  <= ?");
		    	params.add(finishTime);
		    }
   		    session = getSession();
   		    // Rows are mapped onto McmRunLogBaseinfo entities.
   		    Query query = session.createSQLQuery(sql.toString()).addEntity(McmRunLogBaseinfo.class);
   		    for(int i = 0; i < params.size(); i++){
   		    	query.setString(i, params.get(i));
   		    }
   		    return (List)query.list();
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if (session != null){
				session.close();
			}
		}
		return null;
	}
	   

	/**
	 * 根据项目id 和 运行名,查询AllRun对象
	 * @param projectid 项目id
	 * @param runName 运行名
	 */
	public Allrun getAllRunByRuName(String projectid,String runName){
		try {
			// The run name is compared with the runtimetable property, not with runname.
			String hsql = "from Allrun as a where a.projectId=? and a.runtimetable=?";
			List list = getSession().createQuery(hsql).setString(0, projectid).setString(1, runName).list();
			// Only the first match is returned; further matches are ignored and no match gives
			// null.
			if(list != null && list.size() > 0){
				return (Allrun)list.get(0);
			}else {
				return null;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		return null;
	}
		
	/**
	 * 根据项目id 和 运行名查询caseLog表 的数据.
	 * @param projectId 项目id
	 * @param runName 运行名
	 * return List[AllrunCaselog] 返回集合
	 */
	public List getCaseLogByProArunName2(String projectId, String runName) {
		try{
			// Returns every caselog row of one run, with no type or state filter.
			String hsql =  "from AllrunCaselog as a where a.projectId=? and a.runname=?";
			List list = getSession().createQuery(hsql).setString(0, projectId).setString(1, runName).list();
			return list;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		return null;
	}

	/**
	 * 根据项目ID、运行名、查询条件查询AllrunCaselog表的数据集合
	 * @param projectId 项目id
	 * @param type 不为-1时只查询类型为0的用例
	 * @param runName 运行名
	 * @param state 运行状态,-1表示不限
	 * @return List[AllCaseLog] 返回集合
	 */
	public List getCaseLogByProArunName(String projectId, int type, String runName, int state) {
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("from AllrunCaselog as a where a.projectId=?");
			sb.append(" and a.runname=?");
			// Any type other than -1 restricts to type 0; the passed value itself never reaches
			// the query, so type 5 also gives "type =0".
			if(type != -1){
				sb.append(" and type =0");
			}
			if(state != -1){
				// state is an int written straight into the HQL text: -1 adds nothing, while 3
				// appends " and state=3".
				sb.append(" and state="+state);
			}
			List logList = getSession().createQuery(sb.toString()).setString(0, projectId).setString(1, runName).list();
			return logList;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		return null;
	}
	
	/**
	 * @param projectId 项目ID
	 * @param runName 日志名称
	 * @return 需求总数
	 */
	public int getDemTotal(String projectId, String runName ) {
		try {
		    // Grouping by RQID leaves one row per requirement, so the list size is the number of
		    // distinct positive requirement ids among the run's type-0 logs; RQIDs 4, 4, 7 and 0
		    // give 2.
		    String hsql = "select * from allrun_caselog where PROJECT_ID=? and RUNNAME=? and TYPE=0 and RQID>0" +
				" group by RQID";
			return  this.getSession().createSQLQuery(hsql).setString(0, projectId).setString(1, runName).list().size();
		}catch(Exception ex){
		    ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		// 0 is also what a failed query reports.
		return 0;
	}
	
	/**
	 * 根据projectid去requirement_case获取场景所属的reqid
	 * @param tableNames 场景
	 * @param projectid 项目id
	 * @return  map 场景提交的需求
	 */
	public Map getDemTotal3(Vector<String> tableNames,String projectid) {
		// Result: requirement id mapped to a Vector of scene names, plus key "" for scenes that no
		// requirement row referenced.
		Map map = new HashMap();  
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
	    // The empty string marks that no requirement group has been started yet.
	    String reqid = "";
		try {
			conn = this.getSession().connection();
			Vector<String> tables = new Vector<String>();
			sql.append("select reqid,caseTableName from requirement_case where projectid = ? and caseTableName in( ");
		    // One placeholder per scene name; the loop variable only counts.
		    for(String tablename : tableNames){
		    	sql.append("?").append(",");	
		    }
		    // Removes the trailing comma left by the loop.
		    sql.deleteCharAt(sql.length() - 1);
			sql.append(") order by reqid");
			stmt = conn.prepareStatement(sql.toString());
			// projectid takes parameter 1, so scene i binds to index i+2.
			stmt.setString(1, projectid);
			for(int i = 0; i < tableNames.size(); i++){
				stmt.setString(i + 2, tableNames.get(i));
			}
			rs = stmt.executeQuery();
		 	// Rows come ordered by reqid, so each requirement's rows are adjacent and a change of
		 	// reqid is enough to start a new Vector; rows (1,A),(1,B),(2,C) give {1:[A,B], 2:[C]},
		 	// and the first row reuses the Vector made before the loop.
		 	while(rs.next()){
		 		if("".equals(reqid)){
		 			reqid = rs.getString(1);
		 			tables.add(rs.getString(2));
		 			map.put(reqid, tables);
		 		}else {
		 			if(!(reqid.equals(rs.getString(1)))){
		 				reqid = rs.getString(1);
		 				tables = new Vector<String>();
		 				tables.add(rs.getString(2));
		 	    		map.put(reqid, tables);
		 			}else {
		 				tables.add(rs.getString(2));
		 			}
		 		}
		 		//删除已提交需求的场景
				for(int i = 0; i < tableNames.size(); i++){
					if(rs.getString(2).equals(tableNames.get(i))){
						tableNames.remove(i);
					}
				}
		    }
			//未提交需求的场景
			map.put("", tableNames);
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try{
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(conn != null){
					conn.close();
				}
				if (getSession() != null){
					getSession().close();
				} 
			}catch (SQLException e){
				e.printStackTrace();
			}
		}
		// On SQLException an empty map is returned instead.
		return new HashMap();
	}
	
	/**
	 * 根据场景名称获取关联的场景所属的需求
	 * @param tableNames 场景
	 * @param runname 运行名
	 * @param projectid 项目id
	 * @return  map 场景提交的需求
	 */
	public Map<Integer, Vector<String>> getDemTotal2(Vector<String> tableNames, String runname, String projectid) {
        Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
	    	
	    //查询所有需求
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			conn = this.getSession().connection();
			Vector<String> tables = null;
			// projectid is parsed as an int and written into the SQL text; a non-numeric value
			// throws NumberFormatException, which is not caught here and leaves the method once
			// the finally block has run.
			sql.append("select req_id,case_table_name from allrun_req_scene where project_id = " + Integer.parseInt(projectid)+" and runname=?");
			sql.append(" order by req_id");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, runname);
			rs = stmt.executeQuery();
		 	while(rs.next()){
		 		// tables always points at the Vector of the newest key, so this depends on ORDER
		 		// BY req_id keeping rows of one req_id together; rows (3,A),(3,B),(5,C) give
		 		// {3:[A,B], 5:[C]}.
		 		if(!map.containsKey(rs.getInt(1))){
		 			tables = new Vector<String>();
		 			map.put(rs.getInt(1), tables);
		 		}
		 		tables.add(rs.getString(2));
		    }
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn);
			if (getSession() != null){
				getSession().close();
			}
		}
		return new HashMap<Integer, Vector<String>>();
	}
	
	/**
	 * 根据场景及其关联一级需求获取运行日志的数据
	 * @param map 需求与其关联场景的对应关系
	 * @param logList 运行日志
	 * @return [demsuccess, demfail, demcheckfail, demread]
	 */
	public int[] getDemRunData(Map map, List logList) {
		
	    // Result slots come in this fixed order.
	    int[] demData = new int[4]; //[demsuccess, demfail, demcheckfail, demread]
        int demsuccess = 0;
        int demfail = 0;
        int demcheckfail = 0;
        int demread = 0;
	    // The map has the shape built by getDemTotal2 or getDemTotal3: a requirement key mapped to
	    // its scene names.
	    Iterator iter = map.entrySet().iterator();
	    boolean flag = false;
        while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// The "" entry, which holds scenes without a requirement, is skipped by the loop.
			if(entry.getKey().equals("")){
				continue;
			}
			Vector<String> tableNames = (Vector<String>) entry.getValue();
			// The labeled block lets the first counted log end the scan of all scenes of this
			// requirement at once.
			outer : {
				for(String tableName : tableNames){
					for(int i = 0; i < logList.size(); i++){
						AllrunCaselog objAllRunLog = (AllrunCaselog)logList.get(i);
						
						// Only type-0 logs whose table name equals the scene are considered; state
						// 2 is passed over, and any other state counts the requirement once, into
						// demfail for 3, demcheckfail for 4 and demread for any other value.
						if(objAllRunLog.getType().toString().equals("0") && tableName.equals(objAllRunLog.getTableName())){
							if(objAllRunLog.getState().toString().equals("2")){
								continue;
							}else if(objAllRunLog.getState().toString().equals("3")){
								demfail++;
								flag = true;
							}else if(objAllRunLog.getState().toString().equals("4")){
								demcheckfail++;
								flag = true;
							}else{
								demread++;
								flag = true;
							}
					    }
						 
				 		// Stops scanning logs after the first counted one.
				 		if(flag){
				 			break;
				 		}
				    }
					// Then stops scanning the remaining scenes, so each requirement lands in at
					// most one bucket, chosen by the first matching log that is not state 2, in
					// scene order and then log order.
					if(flag){
						break outer;
					}
				 }
			}
			// Reset so the next requirement starts uncounted.
			flag = false;
        }
        // Entries never counted, with no matching log or only state-2 logs, become successes by
        // subtraction; 6 entries with 1 fail, 2 checkfail and 0 read give 3.
        demsuccess = map.size()-demfail-demcheckfail-demread;
        demData[0] = demsuccess;
        demData[1] = demfail;
        demData[2] = demcheckfail;
        demData[3] = demread;
        return demData;
	}
	
	/**
	 * @param projectId 项目ID
	 * @param runName 日志名称
	 * @return 按需求分组的用例日志
	 */
	public List getLogDemTotal(String projectId, String runName ) {
		try {
		    String hsql = "select * from allrun_caselog where PROJECT_ID=? and RUNNAME=? and TYPE=0 " +
			    " and RQID>0 group by RQID";
		    // Same selection as getDemTotal, but the grouped rows come back as AllrunCaselog
		    // entities, one per requirement id.
		    return  this.getSession().createSQLQuery(hsql).addEntity(AllrunCaselog.class).setString(0, projectId).setString(1, runName).list();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (getSession() != null){
				getSession().close();
			}
		}
		return null;
	}
	
    /**
     * 根据项目ID、运行名字、集合名字,图片名字获取图片
     * @param paraMap Map 查询条件
     * @return byte[] 图片
     */
    public byte[] getImgByteByName(Map paraMap,int width,int heigh)
    {	
    	// A null parameter map returns null without touching the database.
    	if(paraMap == null){
    		return null;
    	}
	    String projectId = (String)paraMap.get("projectId");
	    String setName = (String)paraMap.get("setName");
	    String runName = (String)paraMap.get("runName");
	    String name = (String)paraMap.get("name");
	    String comName = (String)paraMap.get("comName");
		// The five map values bind in order to the five columns, so every key is needed for a
		// match.
		String sql = "select image from allrun_set_img where PROJECT_ID=? and SET_NAME=? and RUNNAME=? and " +
				"NAME = ? and comName = ?";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		byte [] data = null;
		try {			
			conn = this.getSession().connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, setName);
			stmt.setString(3, runName);
			stmt.setString(4, name);
			stmt.setString(5, comName);
			rs = stmt.executeQuery();
			// If several rows match, each one replaces data, so the last row's image is returned;
			// no row leaves data null.
			while (rs.next()) {
				Blob blob = rs.getBlob("image");
				InputStream inStream = blob.getBinaryStream();
				long nLen = blob.length();
				// The Blob length is narrowed to int to size the array.
				int nSize = (int) nLen;
				data = new byte[nSize];
				inStream.read(data);
				inStream.close();
			}
		} catch (IOException e) {
			// After an IO or SQL error the method returns whatever data holds, which is null if no
			// row was read yet.
			System.out.println("获取图片数据失败,原因:" + e.getMessage());
			log.error("获取图片数据失败,原因:" + e.getMessage());
		} catch (SQLException e) {
			log.error("SQL:" + e.getMessage());
			e.printStackTrace();
		}finally {
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				// Only the JDBC objects are closed here; this method does not close the session
				// itself.
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
	    return data;
    }
    
    /**
     * 修改图片的大小
     * @param data 图片的二进制流
     * @param nw 新宽度
     * @param nh 新高度
     * @return data 修改成功返回图片byte[]，修改失败为null
     */
    private byte[] ChangeImgSize(byte [] data ,int nw,int nh) {
    	byte [] newdata = null;
    	try {
			// ImageIO.read returns null for bytes it cannot decode, and getWidth then throws a
			// NullPointerException that this method does not catch.
			BufferedImage bis = ImageIO.read(new ByteArrayInputStream(data));
			int w = bis.getWidth();
			int h = bis.getHeight();
			// Width and height scale independently, so the aspect ratio changes when the target
			// shape differs: 200x100 to 100x100 gives sx 0.5 and sy 1.0.
			double sx = (double) nw / w;
			double sy = (double) nh / h;
			AffineTransform transform = new AffineTransform();
			transform.setToScale(sx, sy);
			// With no rendering hints, AffineTransformOp uses nearest-neighbour interpolation.
			AffineTransformOp ato = new AffineTransformOp(transform, null);
			// The destination has no alpha channel, which JPEG output needs.
			BufferedImage bid = new BufferedImage(nw, nh,BufferedImage.TYPE_3BYTE_BGR);
			ato.filter(bis, bid);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The result is always re-encoded as JPEG, whatever the input format was.
			ImageIO.write(bid, "jpeg", baos);
			newdata = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

    	return newdata;
    }
    
    /**
     * 根据条件删除自动化运行日志
     * 
     * @param conn
     * @param projectId
     * @param startTime
     * @param finishTime
     * @param runUser
     * @param runName
     * @return
     * @throws SQLException 
     */
    public boolean deleteAutoRunLog(Connection conn, String projectId, String startTime, String finishTime,String runUser,String runName) throws SQLException{
    	StringBuffer sql = new StringBuffer();
    	List<String> params = new ArrayList<String>();
		sql.append(" delete from  allrun  ");
		sql.append(" where project_id = ?");
		// Uses the same columns and conditions as getAllRun, so the rows deleted are chosen the
		// way that lookup chooses them.
		params.add(projectId);
	    if(startTime != null && !"".equals(startTime)){
	    	sql.append(" and start  >= ?");
	    	params.add(startTime);
	    }
	    if(finishTime != null && !"".equals(finishTime)){
	    	sql.append(" and finish  <= ?");
	    	params.add(finishTime);
	    }
	    if(!"".equals(runName.trim())){
	        sql.append(" and runname = ?");
	        params.add(runName);
	    }
	    if(!"".equals(runUser)){
	        sql.append(" and runner=?");
	        params.add(runUser);
		}
		PreparedStatement stmt = null;
		int result = 0;
		try {
			stmt = conn.prepareStatement(sql.toString());
			// JDBC parameter indexes start at 1.
			for(int i = 0; i < params.size(); i++){
				stmt.setString(i + 1, params.get(i));
			}
			result = stmt.executeUpdate();
    		// Zero affected rows counts as failure.
    		if(result <= 0){
    			return false;
    		}
		}catch(Exception ex){
			ex.printStackTrace();
			log.debug("deleteRunLog fail");
			return false;
		}finally{
			try {
				if (stmt != null){
					stmt.close();
				}
			}catch (SQLException e) {
			  e.printStackTrace();
			}
		}
		
		return true;
    }
    
    /**
     * 根据条件删除手工运行日志
     * 
     * @param conn
     * @param projectId
     * @param startTime
     * @param finishTime
     * @param runUser
     * @param runName
     * @return
     * @throws SQLException 
     */
    public boolean deleteManualRunLog(Connection conn, String projectId, String startTime, 
    		String finishTime,String runUser,String runName) throws SQLException{
    	runName = runName.replace("'", "");//过滤输入框用户输入的'字符
    	StringBuffer sql = new StringBuffer();
    	List<String> params = new ArrayList<String>();
		sql.append(" delete from  mcm_run_log_baseinfo  ");
		sql.append(" where project_id = ?");
		params.add(projectId);
	    if(startTime != null && !"".equals(startTime)){
	    	sql.append(" and RUN_STARTTIME  >= ?");
	    	params.add(startTime);
	    }
	    if(finishTime != null && !"".equals(finishTime)){
	    	sql.append(" and RUN_ENDTIME  <= ?");
	    	params.add(finishTime);
	    }
	    if(!"".equals(runName)){
	        sql.append(" and run_Name=?");
	        params.add(runName);
	    }
	    if(!"".equals(runUser)){
	        sql.append(" and run_owner_uname=?");
	        params.add(runUser);
		}
		PreparedStatement stmt = null;
		int result = 0;
		try {
			// 与 deleteAutoLog 一样，先删这些运行日志的用例日志及其步骤
			String runLogIds = "select run_log_id from " + sql.substring(sql.indexOf("mcm_run_log_baseinfo"));
			// Steps go first because their subquery reaches case ids through the case logs; if the
			// case logs were deleted first, that subquery would match nothing and the steps would
			// stay.
			String[] children = {
					"delete from mcm_case_log_steps_baseinfo where case_id in (select log_case_id from mcm_case_log_baseinfo where log_run_baseinfo_id in ("
							+ runLogIds + "))",
					"delete from mcm_case_log_baseinfo where log_run_baseinfo_id in (" + runLogIds + ")" };
			for (String child : children) {
				stmt = conn.prepareStatement(child);
				// Each child statement holds the filter placeholders exactly once and in the same
				// order, so the same params bind from index 1.
				for(int i = 0; i < params.size(); i++){
					stmt.setString(i + 1, params.get(i));
				}
				stmt.executeUpdate();
				// Closed on each pass, so only the last statement is left for the finally block.
				stmt.close();
			}
			stmt = conn.prepareStatement(sql.toString());
			for(int i = 0; i < params.size(); i++){
				stmt.setString(i + 1, params.get(i));
			}
			result = stmt.executeUpdate();
    		// Only the base delete decides the result; child rows already deleted stay deleted
    		// unless the caller rolls back.
    		if(result <= 0){
    			return false;
    		}
		}catch(Exception ex){
			ex.printStackTrace();
			log.debug("deleteRunLog fail");
			return false;
		}finally{
			try {
				if (stmt != null){
					stmt.close();
				}
			}catch (SQLException e) {
			  e.printStackTrace();
			}
		}
		
		return true;
    }
    
    /**     
	 * 根据项目ID和执行日志名称删除指定表中的日志
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @param projectId 项目ID
	 * @param runNameStr 日志名称列表,形如('a','b')
	 * @return 是否删除了数据
	 */
    public boolean deleteAllRunLog(Connection conn, String tableName, String projectId, String runNameStr) throws SQLException{
  
    	StringBuffer sql = new StringBuffer();
		// tableName and runNameStr go into the SQL text unchanged; only projectId is bound as a
		// parameter.
		sql.append(" delete from  "+tableName);
		sql.append(" where project_id = ?");
		
		sql.append(" and runname  in "+runNameStr);
		
		
		PreparedStatement stmt = null;
		int result = 0;
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, projectId);
			result = stmt.executeUpdate();
    		// A table with no rows for those runs gives false without throwing.
    		if(result <= 0){
    			return false;
    		}
		}catch(Exception ex){
			ex.printStackTrace();
			log.debug("deleteRunLog fail");
			return false;
		}finally{
			try {
				if (stmt != null){
					stmt.close();
				}
			}catch (SQLException e) {
			  e.printStackTrace();
			}
		}
		return true;
    }
    
    /**     
	 * 自动化平台删除日志
	 * @param projectId 项目ID
	 * @param startTime 开始时间
	 * @param finishTime 结束时间
	 * @param runUser 执行者
	 * @param runningName 日志名称
	 * @return 是否删除成功
	 */
    public boolean deleteAutoLog(String projectId, String startTime, String finishTime,String runUser,String runningName) throws SQLException{
    	boolean result = false;
    	Connection conn = null;
    	//查询数据
		List allRunList = getAllRun(projectId, startTime, finishTime, runUser,runningName);
		
    	// An empty match ends the call with false before any delete.
    	if(allRunList != null && allRunList.size() < 1){
			return false;
		}else{
			StringBuffer runNameStr = new StringBuffer();
			runNameStr.append("(");	
			// Builds the IN list from each run's runtimetable, doubling single quotes: runs "r1"
			// and "o'k" give ('r1','o''k').
			for(int i = 0; i < allRunList.size(); i++){
				Allrun run = (Allrun)allRunList.get(i);
				String runName = run.getRuntimetable();
				// Null run names are left out of the list.
				if(runName != null && runName != ""){
					runNameStr.append("'"+runName.replace("'", "''")+"'");
					// A comma follows every entry except the one at the last index.
					if(i+1 >= allRunList.size()){
					}else{
						runNameStr.append(",");
					}
				}
			}
			runNameStr.append(")");
			
			// The transaction and the JDBC connection both come from getSession(); every helper
			// delete below gets this one connection.
			Transaction tran = this.getSession().getTransaction();
			conn = this.getSession().connection();
			try {
				tran.begin();								
				// Dependent set tables are cleared before allrun_set and allrun_caselog, and the
				// allrun rows go last.
				deleteAllRunLog(conn,"allrun_set_log",projectId,runNameStr.toString());				
				deleteAllRunLog(conn,"allrun_set_io",projectId,runNameStr.toString());
				deleteAllRunLog(conn,"allrun_set_img",projectId,runNameStr.toString());
				deleteAllRunLog(conn,"allrun_set_err",projectId,runNameStr.toString());
				deleteAllRunLog(conn,"allrun_set_dep",projectId,runNameStr.toString());
				deleteAllRunLog(conn,"allrun_set",projectId,runNameStr.toString());
				deleteAllRunLog(conn,"allrun_caselog",projectId,runNameStr.toString());
				
				// Only this last step sets the return value; the table deletes above may remove
				// nothing and still leave result true.
				result = deleteAutoRunLog(conn, projectId, startTime, finishTime, runUser,runningName);
				
				// The commit runs whenever no SQLException escapes, including when result is
				// false.
				tran.commit();
			}
			catch (SQLException ex) {
				tran.rollback();
				ex.printStackTrace();
				log.debug("deleteTestLog fail");
				result = false;
			}finally {
				try {
					if (conn != null){
						conn.close();
					}
				}catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return result;
    	}
    }
    
    /**     
	 * 根据项目ID和执行名称删除指定表中的手工日志
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @param projectId 项目ID
	 * @param runNameStr 执行名称列表,形如('a','b')
	 * @return 是否删除了数据
	 */
    public boolean deleteAllManualLog(Connection conn, String tableName, String projectId, String runNameStr) throws SQLException{
    	StringBuffer sql = new StringBuffer();
		sql.append(" delete from  "+tableName);
		// Uses the manual-log columns run_project_id and plan_run_name; runNameStr must already be
		// a parenthesized list of quoted names.
		sql.append(" where run_project_id = ?");
		sql.append(" and plan_run_name  in "+runNameStr);
		
		PreparedStatement stmt = null;
		int result = 0;
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, projectId);
			result = stmt.executeUpdate();
    		if(result <= 0){
    			return false;
    		}
		}catch(Exception ex){
			ex.printStackTrace();
			log.debug("deleteAllManualLog fail");
			return false;
		}finally{
			try {
				if (stmt != null){
					stmt.close();
				}
			}catch (SQLException e) {
			  e.printStackTrace();
			}
		}
		
		return true;
    }
    
    /**     
	 * 根据条件删除手工执行日志
	 * @param projectId 项目ID
	 * @param startTime 开始时间
	 * @param finishTime 结束时间
	 * @param runUser 执行者
	 * @param runningName 日志名称
	 * @return 是否删除成功
	 */
    public boolean deleteManualLog(String projectId, String startTime, String finishTime,String runUser,String runningName) throws SQLException{
    	boolean result = false;
    	Connection conn = null;

		Transaction tran = this.getSession().getTransaction();
		conn = this.getSession().connection();
		try {
			tran.begin();								
			// deleteManualRunLog catches its own exceptions and returns false, so the commit below
			// runs in that case too.
			result = deleteManualRunLog(conn,projectId,startTime,finishTime,runUser,runningName);
			tran.commit();
		}
		catch (SQLException ex) {
			tran.rollback();
			ex.printStackTrace();
			log.debug("deleteManualLog fail");
			result = false;
		}finally {
			try {
				if (conn != null){
					conn.close();
				}
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
    }
    
    /**
	 * 查询运行日志的图片信息和表达式信息
	 * @param projectId 项目ID
	 * @param setName 集合名称
	 * @param runName 日志名称
	 * @param comName 组件名称前缀
	 * @return 日志详情,出错时为null
	 */
    public RunLogInfo getRunLogInfos(String projectId, String setName, String runName, String comName){
    	
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rset = null;
    	// runInfo collects every row of both queries; info is a new holder for each row.
    	RunLogInfo runInfo = new RunLogInfo();// 日志详情表
    	RunLogInfo info = null;// 详细属性值
    	try {
			// 连接数据库
			conn = this.getSession().connection();
			// Joins image rows with set rows of case_type 2 on project, run and component name;
			// comName is used as a prefix through LIKE.
			String sql = "select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from allrun_set_img a inner join allrun_set b " +
					"on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID=? and a.SET_NAME=? and a.RUNNAME=? and " +
					"a.COMNAME like ? and b.case_type =2";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, setName);
			stmt.setString(3, runName);
			stmt.setString(4, comName + "%");
			rset = stmt.executeQuery();
			
			while(rset.next()){
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2));
				info.setCase_clazz(rset.getString(3));
				info.setName(rset.getString(4));
				info.setSetName(rset.getString(5));
				info.setRunName(rset.getString(6));
				runInfo.setImageInfos(info);
			}
			// Closed before the same variables are reused for the second query.
			rset.close();
			stmt.close();
			
			// Reads expression rows of type 2 for the same set and run.
			String hql = "select name,assign,value from allrun_set_io where PROJECT_ID=? and SET_NAME=? and RUNNAME=? and type = 2";
			stmt = conn.prepareStatement(hql);
			stmt.setString(1, projectId);
			stmt.setString(2, setName);
			stmt.setString(3, runName);
			rset = stmt.executeQuery();
			while(rset.next()){
				info = new RunLogInfo();
				String name = rset.getString(1);
				String assign = rset.getString(2);
				// One trailing '#' is dropped, then the text after the last '#' is the expression:
				// "a#b#c#" becomes "a#b#c" and then "c", and a value with no '#' is kept whole.
				int lastindex = assign.lastIndexOf("#");
				if(lastindex == assign.length()-1){
					assign = assign.substring(0,lastindex);
					lastindex = assign.lastIndexOf("#");
				}				
				// Only the part of the name after its last '#' is kept, so "set#x" becomes "x".
				info.setName(name.substring(name.lastIndexOf("#") + 1));
				info.setExpress(assign.substring(lastindex + 1));
				info.setExpressResult(rset.getString(3));
				runInfo.setExpressInfos(info);
			}
		} catch (SQLException e) {
			// SQL errors give null; unchecked exceptions, such as a NullPointerException from a
			// null assign value, are not caught here and propagate after the finally block.
			runInfo = null;
			e.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.closeSession();
		}
		return runInfo;
    }
	
    /**
     * Standalone demo that removes every ' and % with replaceAll, turning "abcd'123'%'13123213"
     * into "abcd12313123213"; both characters are literal in a regex.
     */
    public static void main(String[] args) {
    	String str = "abcd'123'%'13123213";
    	System.out.println(".......str:"+str);
    	String[] filterWord1 = new String[]{"'","%"};
		for(int i=0;i<filterWord1.length;i++){
    		 str = str.replaceAll(filterWord1[i], "");
    	}
		System.out.println(".......str:"+str);
	}
}
