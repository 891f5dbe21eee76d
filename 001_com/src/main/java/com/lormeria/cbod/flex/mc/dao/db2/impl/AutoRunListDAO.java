/*
 * Reads and deletes the stored records of automated test runs for a project, and turns them into
 * page lists, counts, maps, JSON arrays, byte arrays and a filled LogReportForm. Many methods
 * build an SQL boolean fragment such as sourcedb='7' or sourcedb='9', or runname='R1' or
 * runname='R2'. Other methods splice that fragment unchanged into their where clause, so the
 * fragment's column must exist in the table being queried. Each public query method opens its own
 * session and hands it to closeSession in finally. The helpers that take a Statement share the one
 * statement opened by getLogInfoByCycle and close only their own result sets. getLogInfoByCycle
 * calls them in order: run names and report times, the requirement total, the case logs, the
 * requirement-to-table map, the requirement counts, and the plan and version text.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.db2.impl.ReportCommanDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 自动运行记录日志
 */
public class AutoRunListDAO extends ReportCommanDAO implements IAutoRunListDAO {

	/**
	 * Logger for this class; getAll, getAllCount's callers, getImgByteByName,
	 * getCaseIdByTableName, getRunComByCase and getRunComDatas write the SQL error message here
	 * before rethrowing.
	 */
	Logger log = Logger.getLogger(AutoRunListDAO.class);

	
	/**
	 * 根据周期id获取日志条件
	 * @param projectId
	 * @param cycleId
	 * @return
	 * @throws SQLException
	 */
    public String getCondtionByCycleId(Integer projectId,Integer cycleId) throws SQLException{
    		
    		Session session = null;
    		Statement stmt =null;
    		Connection conn = null;
    		ResultSet rs = null;
		try {
			// Collects every plan_cycle_set pk_id of the cycle, then joins them into one fragment.
			// For pk ids 7 and 9 the result is sourcedb='7' or sourcedb='9', which getAll and
			// getAllCount take as their condition argument.
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();

			// The ids are gathered fully before the fragment is built, so the result set is no
			// longer needed while the string is assembled.
			List<Integer> pkIdList = new ArrayList<Integer>();
			stmt = conn.createStatement();
			String sql = "select pk_id from "+database+".plan_cycle_set where cycle_id = " + cycleId;
			rs = stmt.executeQuery(sql );
			while (rs.next()) {
				pkIdList.add(rs.getInt(1) );
			}
			// Returns the empty string, not null, when the cycle has no plan_cycle_set rows.
			if (pkIdList.size() == 0) 
				return "";
			
			StringBuffer condition = new StringBuffer();
			
			//遍历每一个运行周期
			for (Integer pkId : pkIdList) {
				// The separator is added only before the second and later terms, so a single id
				// gives sourcedb='7' with no leading or trailing or.
				if(condition.length() > 0) condition.append(" or ");
				condition.append("sourcedb='").append(pkId).append("'");
			}
			//拼接sql条件
			return condition.toString();
		} finally { closeSession(rs, stmt, conn, session); }
	}

	/*根据projId获取自动测试记录列表设置页面*/
	public List<Allrun> getAll(int pageIndex,int pageCount,int projectId,String condition ,Map<String, String> conditionMap) throws SQLException {
		
		// Stays null unless at least one row is read, so callers must treat null as an empty page.
		List<Allrun> list = null;
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try 
		{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			
			StringBuffer sb = new StringBuffer();
			// The inner query selects the project's runs that match the caller's condition and
			// orders them by start, newest first. It then numbers them with the DB2
			// rownumber()over() function as rownumber_. The row numbers are assigned inside the
			// subquery, before the optional runner and time filters of the outer query are
			// applied.
			sb.append("select * from (select tmp.*, rownumber()over() as rownumber_ from ")
			  .append("(select r.project_id,r.sourcedb,r.runtimetable,r.runname,r.runner,r.setname,")
			  .append("r.setversion,r.description,r.maxreqlevel,r.start,r.finish,r.state from ")
			  .append(DefaultSchema.getDatabase(projectId))
			  .append(".allrun as r where  r.PROJECT_ID=").append(projectId)
			  .append(" and (").append(condition.toString()).append(")")
			  .append(" order by r.start desc) as tmp) " )
			  .append(" tmp1  where  tmp1.PROJECT_ID=?");
			
			 // The placeholders are appended in the fixed order runner, startTime, endTime, then
			 // the page bounds. The binding block below tests the same keys in the same order, so
			 // the two blocks must change together or every later index shifts.
			 if (conditionMap.containsKey("runner")) {
				sb.append(" and tmp1.runner like ?");
			}
			
			if (conditionMap.containsKey("startTime")) {
				sb.append(" and tmp1.start >=?");
			}
			
			if (conditionMap.containsKey("endTime")) {
				sb.append(" and tmp1.finish <=?");
			}
			
			// The page bounds always come last, so their indexes are whatever i has reached after
			// the optional filters.
			sb.append(" and rownumber_ between ? and ?");
			
			// i is the next parameter index. It advances once per bound value, so with only runner
			// present the bounds land at 3 and 4.
			int i=1;
			
			ps = conn.prepareStatement(
					sb.toString());
			ps.setInt(i++, projectId);
			
			if (conditionMap.containsKey("runner")) {
				// The runner text is wrapped in % for a substring match: runner bob becomes %bob%.
				ps.setString(i++, "%".concat(conditionMap.get("runner")).concat("%"));
			}
			
			if (conditionMap.containsKey("startTime")) {
				// Both time bounds are passed as strings; the database converts them when
				// comparing with start and finish.
				ps.setString(i++, conditionMap.get("startTime"));
			}
			
			if (conditionMap.containsKey("endTime")) {
				ps.setString(i++, conditionMap.get("endTime"));
			}
			
			// Inclusive row-number window. With pageIndex 3 and pageCount 10 this binds 21 and 30.
			ps.setInt(i++, (pageIndex - 1) * pageCount + 1);
			ps.setInt(i++, pageCount * pageIndex);

			rs = ps.executeQuery();

			while (rs.next())
			{
				// The list is created on the first row only, which is why an empty result returns
				// null rather than an empty list.
				if (list == null) list = new ArrayList<Allrun>();
				
				Allrun ar = new Allrun();
				// Every text column except setversion and sourcedb is trimmed. A null in a trimmed
				// column raises NullPointerException, which is not a SQLException and so skips the
				// log call below.
				ar.setDescription(rs.getString("description").trim());
				ar.setFinish(rs.getDate("finish"));
				ar.setMaxreqlevel(rs.getInt("maxreqlevel"));
				// project_Id is read as an object and turned into a string, because Allrun keeps
				// it as text.
				ar.setProjectId(rs.getObject("project_Id").toString());
				ar.setRunname(rs.getString("runname").trim());
				ar.setRunner(rs.getString("runner").trim());
				ar.setRuntimetable(rs.getString("runtimetable").trim());
				ar.setSetname(rs.getString("setname").trim());
				ar.setSetversion(rs.getString("setversion"));
				ar.setSourcedb(rs.getString("sourcedb"));
				ar.setStart(rs.getDate("start"));
				ar.setState(rs.getInt("state"));
				list.add(ar);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e; // DAO层将jdbc异常抛出,在业务层处理抛出的异常
		} finally {
			// The first call is handed only the prepared statement. The second gets the result
			// set, the plain statement, the connection and the session.
			closeSession(null, ps, null, null);
			closeSession(rs, stmt, conn, session);
		}
		return list; // 如果没有返回记录,返回结果列表为null
	}
	
	/*获取记录数*/
	public int getAllCount(int projectId,Map<String, String> conditionMap,String condition) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Defaults to 0, which is returned if the count query yields no row.
		Integer total = Integer.valueOf(0);
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			
			StringBuffer sb = new StringBuffer();
			// Uses the same runner, time and condition filters as getAll but without row
			// numbering, so the total matches the rows that getAll pages over.
			sb.append("select count(*) num from "+database+".allrun as r where  r.PROJECT_ID=?");
			
			if (conditionMap.containsKey("runner")) {
				sb.append(" and r.runner like ?");
			}
			
			if (conditionMap.containsKey("startTime")) {
				sb.append(" and r.start >=?");
			}
			
			if (conditionMap.containsKey("endTime")) {
				sb.append(" and r.finish <=?");
			}
			
			// The fragment is appended after the placeholders. It must carry no ? markers of its
			// own, since indexes are counted only for projectId and the optional filters.
			sb.append(" and (").append(condition).append(")");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1,projectId);
			
			// Index 1 is taken by projectId, so the optional filters start at 2.
			int i=2;
						
			if (conditionMap.containsKey("runner")) {
				pstmt.setString(i++, "%".concat(conditionMap.get("runner")).concat("%"));
			}
			
			if (conditionMap.containsKey("startTime")) {
				pstmt.setString(i++, conditionMap.get("startTime"));
			}
			
			if (conditionMap.containsKey("endTime")) {
				pstmt.setString(i++, conditionMap.get("endTime"));
			}

			rset = pstmt.executeQuery();
			if (rset.next()) {
				total = rset.getInt(1);
			}
		} finally { closeSession(rset, pstmt, conn, session); }
		return total.intValue();
	}

	/**
	 * 获取运行周期名称 
	 * @param projectId 
	 * @param cycleId
	 * @return
	 * @throws Exception
	 */
	public String getRunNameByCycle(Integer projectId,
			Integer cycleId) throws Exception {
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
			
		// sb and condition are each reused for two queries and cleared in between.
		StringBuffer sb = new StringBuffer();
		StringBuffer condition = new StringBuffer();
		try {
			
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			//根据周期id获取pk_id列表
			sb.append("select pk_id from ")
			  .append(DefaultSchema.getDatabase(projectId))
			  .append(".plan_cycle_set where cycle_Id = ")
			  .append(cycleId);
			
			// The first step builds the same sourceDB fragment as getCondtionByCycleId. It returns
			// null, not an empty string, when the cycle has no plan_cycle_set rows.
			rset = stmt.executeQuery(sb.toString());
			
			//拼接sql条件
			while (rset.next()) {
				if(condition.length() > 0) condition.append(" or ");
				condition.append("sourceDB='").append(rset.getInt(1)).append("'");
			}
			
			if(condition.length() == 0)
				return null;
			
			// Clears the buffer so the second query does not carry the first query's text.
			sb.delete(0, sb.length());
			
			sb.append("select runTimeTable from ")
			  .append(DefaultSchema.getDatabase(projectId))
			  .append(".allrun where ")
			  .append("project_id = ").append(projectId)
			  .append(" and (").append(condition.toString())
			  .append(")");
			
			// Running a new query on the same Statement closes its previous result set under JDBC
			// rules, so rset can simply be replaced.
			rset =  stmt.executeQuery(sb.toString());
			// condition is rebuilt from the allrun runTimeTable values. R1 and R2 become
			// runname='R1' or runname='R2', the form that the case-log, requirement and case
			// queries below expect as their runName argument.
			condition.delete(0, condition.length());
			
			while (rset.next()) {
				if(condition.length() > 0) condition.append(" or ");
				condition.append("runname='")
						 .append(rset.getString(1))
						 .append("'");
			}
			// The result is empty when plan ids exist but no allrun row in the project matches
			// them.
			return condition.toString();
			
		} catch (Exception ex) {
			// The stack trace is printed and the same exception is rethrown, so callers still see
			// the failure.
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 获取自动运行详情列表 
	 */
	public List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId,
			String runName) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;

		List<AllrunCaselog> list = null;
		
		// runName is a where fragment, such as the output of getRunNameByCycle, not a single name.
		// It is spliced inside parentheses.
		StringBuffer sb = new StringBuffer();

		try {
			
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			
			
			// Unlike the overload that takes a Statement, this one trims nothing and copies a null
			// table_name as null.
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,")
			  .append("set_name,runname,table_name from ")
			  .append(DefaultSchema.getDatabase(projectId))
			  .append(".Allrun_Caselog as a where a.project_Id = ")
			  .append(projectId).append(" and (")
			  .append(runName)
			  .append(")");
			
			rset = stmt.executeQuery(sb.toString());

			while (rset.next()) {
				// The list is created on the first row, so no matching rows returns null.
				if (list == null)
					list = new ArrayList<AllrunCaselog>();
				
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
				ac.setState(Integer.valueOf(rset.getInt("state")));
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
	 * 根据测试周期cycleId和projectId查询自动化运行报告详情页面里面自动用例详情信息
	 */
	public List<Map<String,String>> getAutoRunReq(int projectId,String runName){
		
		 Session session=null;
		 Connection con=null;
		 Statement stmt=null;
		 ResultSet rs=null;
		 StringBuffer sql = null;
		 // The list is always returned non-null. Because exceptions are printed and not rethrown,
		 // it may be empty or partly filled after a failure.
		 List<Map<String, String>> runReqList = new ArrayList<Map<String, String>>();//存储自动化运行报告详情页面里面的自动用例详情信息
		 
		 try {
			 session =openSession();
			 con=session.connection();
			 stmt = con.createStatement();
			 String database = setDatabase(projectId);
			 /*根据 runName, projectId查询对应的项目需求ID、需求名称、用例执行结果*/
			 sql = new StringBuffer();
			// Joins the type 0 caselog rows to allrun_req_scene rows whose case_table_name equals
			// the caselog table_name. The runName fragment filters both sides, so each matching
			// pair yields one map. A requirement with several matching modules therefore appears
			// several times, once per module row.
			sql.append("select req_id,reqname,state from")
			   .append(" (select state,table_name from ").append(database).append(".allrun_caselog where type = 0")
			   .append(" and (").append(runName).append(")")
			   .append(" and project_id = ").append(projectId).append(") a")
			   .append(" inner join (")
			   .append(" select req_id,reqname,case_table_name from ")
			   .append(database).append(".allrun_req_scene where ")
			   .append("(").append(runName).append(")")
			   .append(" and project_id = ").append(projectId).append(") b")
			   .append(" on a.table_name = b.case_table_name");
			 
			rs=stmt.executeQuery(sql.toString());
			while(rs.next()){
				Map<String,String> runReq= new HashMap<String,String>();//存储自动化运行报告详情页面里面的自动用例详情信息
				// The values go under the keys runReqId, runReqName and runCaseState. A null in
				// any of the three columns raises an exception, which the catch below prints and
				// then drops.
				runReq.put("runReqId", rs.getString("req_id").trim());//存放项目需求ID
				runReq.put("runReqName", rs.getString("reqName").trim());//存放项目需求名称
				runReq.put("runCaseState", rs.getString("state").trim());//存放用例模块的执行结果
				runReqList.add(runReq);
			}
			
		} catch (Exception ex) {
			// The exception is printed and swallowed; the rows read before the failure are still
			// returned.
			ex.printStackTrace();
			
		} finally {
			
			closeSession(rs, stmt, con, session);
		}
		 
		 
		 return runReqList;
	 }
	 
	 /**
	  * 根据测试周期cycleId和projectId查询自动化运行报告详情页面里面的测试用例详情信息
	  */
	 public JSONArray getAutoRunCase(int projectId, String runName){
		 
		 // The session and connection are obtained outside the try, so a failure there reaches the
		 // caller instead of being swallowed.
		 Session session = openSession();
		 Connection con = session.connection();
		 PreparedStatement sta = null;
		 ResultSet rs = null;
		 StringBuffer sql = null;
		 JSONArray runCaseList = new JSONArray();//存放自动化运行报告详情页面里面的测试用例详情信息
		 
		 try {

			String database = setDatabase(projectId);
			// Lists each distinct allcase record whose table has a type 0 caselog row with state 3
			// in the given runs. fillAllrunLogForm counts state 3 as a failure.
			sql = new StringBuffer("SELECT distinct c.pk_id,c.name FROM ");
			sql.append(database).append(".allrun_caselog as rc inner join ").append(database).append(".allcase as c")
			   .append(" on rc.table_name = c.table_name ")
			   .append("where (").append(runName).append(") and rc.type = 0 and rc.state = 3")
			   .append(" and rc.project_id = ").append(projectId)
			   .append(" and c.project_id = ").append(projectId);
			// Prepared with no parameters; all values are already in the SQL text.
			sta = con.prepareStatement(sql.toString());
			rs = sta.executeQuery();
			 
			while(rs.next()){
				JSONObject runCase = new JSONObject();
				// The pk_id and name are trimmed and stored under the keys runCaseId and
				// runCaseName.
				runCase.put("runCaseId", rs.getString("pk_id").trim());
				runCase.put("runCaseName", rs.getString("name").trim());
				runCaseList.add(runCase);
			}
		 } catch (Exception ex) {
			 // Errors are printed only; the caller receives whatever rows were added before the
			 // failure.
			 ex.printStackTrace();
			 
		 } finally {
			 
			 closeSession(rs, sta, con, session);
		 }
		 return runCaseList;
	 }
	 
	 /**
	  * 根据runName 获取自动运行当前周期需求下的模块名
	  * @param runname
	  * @param projectId
	  * @return 需求下模块名列表
	  * @throws SQLException
	  */
	public Map<Integer,List<String>> getDemTotal(String runname, Integer projectId) throws SQLException{
		// Groups case_table_name values by req_id. Rows (5,T1), (5,T2) and (8,T3) give {5:[T1,T2],
		// 8:[T3]}; no rows gives an empty map.
		Map<Integer,List<String>> reqMap = new HashMap<Integer,List<String>>();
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
			
			//查询需求下有多少模块
			sql.append("select req_id,case_table_name from "+database+".allrun_req_scene where project_id = ").append(projectId).append(" and (").append(runname).append(")")
			.append(" order by req_id");
			rset = stmt.executeQuery(sql.toString());
			
			while (rset.next()) {
				// The key is read by column name here and by index 1 in the put below; both refer
				// to req_id.
				if(reqMap.containsKey(rset.getInt("req_id"))){
					List<String> list = reqMap.get(rset.getInt("req_id"));
					list.add(rset.getString(2));
				}else{
					List<String> list = new ArrayList<String>();
					list.add(rset.getString(2));
					reqMap.put(rset.getInt(1), list);
				}
			}
		}finally {
			closeSession(rset,stmt,conn,session);
		}
		return reqMap;
	}
	
	/**
	 * 取得当前运行项目历史日志
	 * @param projectId
	 * @param type
	 * @param runName
	 * @param state
	 * @return
	 * @throws Exception
	 */
	public List<AllrunCaselog> getCaseLogByRunTable(int projectId,int type,String runName,int state) throws Exception{
		Session session=null;
		List<AllrunCaselog> list = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			StringBuffer sb = new StringBuffer();
			// runName here is one name, quoted as a literal, not a fragment like the one most
			// other methods take.
			sb.append("select * from "+database+".allrun_caselog as a where PROJECT_ID=").append(projectId)
			  .append(" and a.RUNNAME='").append(runName).append("'");
			// A type of -1 means no type filter. Any other value limits the rows to type 0; the
			// passed number itself is not used in the SQL.
			if(type!=-1){
				sb.append(" and type =0");
			}		
			//根据状态值过滤
			if(state!=-1){
				// A state of -1 skips the filter; otherwise only rows with exactly that state are
				// returned.
				sb.append(" and state=")
				  .append(state);
			}
			// Runs as a Hibernate native SQL query mapped to the AllrunCaselog entity. select *
			// must therefore return the columns the entity mapping expects.
			list = session.createSQLQuery(sb.toString()).addEntity(AllrunCaselog.class).list();
		}catch(Exception ex){
			ex.printStackTrace();		
			throw ex;
		}finally{
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * 根据 projectId,runname,runset取得运行日志 
	 * @param projectId 项目id
	 * @param setName 用例集名称
	 * @param runName 运行名称
	 * @param comName 组件名称
	 * @return
	 * @throws SQLException
	 */
	public RunLogInfo getRunLogInfos(Integer projectId,String setName,String runName,String comName) throws SQLException{
		
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// runInfo is created before any query, so this overload returns a non-null object even
		// when nothing matches. The int overload below returns null in that case.
		RunLogInfo runInfo = new RunLogInfo();
		RunLogInfo info = null;
		StringBuffer sql = null;
		StringBuffer hql = null;
		
		try {
			
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			
			//查询运行log详情
			sql = new StringBuffer();
			// Joins each image row to its allrun_set container row, with case_type 2, on project,
			// runname and comName equal to case_name. comName is matched exactly.
			sql.append("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname ")
			   .append("from ").append(database).append(".allrun_set_img a inner join ")
			   .append(database).append(".allrun_set b on ")
			   .append("a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name where ")
			   .append("a.PROJECT_ID=").append(projectId)
			   .append(" and a.SET_NAME='").append(setName).append("' and a.RUNNAME='").append(runName)
			   .append("' and a.COMNAME = '").append(comName).append("'")
			   .append(" and b.case_type =2");
			
			rset = stmt.executeQuery(sql.toString());
			// Each row becomes a fresh RunLogInfo and is handed to runInfo.setImageInfos in turn.
			while (rset.next()) {
				info  = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2).trim());
				info.setCase_clazz(rset.getString(3).trim());
				info.setName(rset.getString(4).trim());
				info.setSetName(rset.getString(5).trim());
				info.setRunName(rset.getString(6).trim());
				runInfo.setImageInfos(info);
			}
			
			// The first result set is closed explicitly before rset is pointed at the checkpoint
			// query.
			rset.close();
			//查询检查点详情
			hql = new StringBuffer();
			// Checkpoint rows are type 2 allrun_set_io rows whose name begins with comName
			// followed by a dot. comName login matches login.check1.
			hql.append("select name,assign,value from ").append(database).append(".allrun_set_io where ")
			   .append("PROJECT_ID=").append(projectId)
			   .append(" and SET_NAME='").append(setName).append("' and RUNNAME='").append(runName).append("'")
			   .append(" and name like '").append(comName).append(".%'")
			   .append(" and type = 2");
			
			rset = stmt.executeQuery(hql.toString());
			while (rset.next()) {
				info  = new RunLogInfo();
				String name = rset.getString(1);
				// Keeps the text after the last #. For login.a#chk this is chk; a name without #
				// is kept whole, because lastIndexOf returns -1.
				info.setName(name.substring(name.lastIndexOf("#") + 1));
				// In this overload the value column goes to express and assign goes to
				// expressResult. The int overload maps them the other way round.
				info.setExpress(rset.getString(3));
				info.setExpressResult(rset.getString(2));
				runInfo.setExpressInfos(info);
			}
		} catch (SQLException e) {
			// runInfo is cleared and the exception is rethrown, so the caller never receives the
			// cleared object.
			runInfo = null;
			throw e; //DAO层将jdbc异常抛出,在业务层处理抛出的异常
		} finally {
			closeSession(rset,stmt,conn,session);	
		}
		return runInfo;
	}
	
	/**
	 * 根据 projectId,runname,runset取得运行日志 
	 * @param projectId 项目id
	 * @param setName 用例集名称
	 * @param runName 运行名称
	 * @param comName 组件名称前缀
	 * @return
	 * @throws SQLException
	 */
	public RunLogInfo getRunLogInfos(int projectId,String setName,String runName,String comName) throws SQLException{
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		// runInfo stays null until the first row of either query, so null means that neither query
		// found anything.
		RunLogInfo runInfo =  null;
		RunLogInfo info = null;
		
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			//查询运行log详情
			String sql = "select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from "+database+".allrun_set_img a " +
						 "inner join "+database+".allrun_set b on " +
						 "a.project_id = b.project_Id and a.runname = b.runname " +
						 "and a.comName = b.case_name where " +
						 "a.PROJECT_ID="+projectId+" and a.SET_NAME='"+setName+"' " +
				         "and a.RUNNAME='"+runName+"' and a.COMNAME like'"+comName+ "%' "+
				         "and b.case_type =2";
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				info  = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2).trim());
				info.setCase_clazz(rset.getString(3).trim());
				info.setName(rset.getString(4).trim());
				info.setSetName(rset.getString(5).trim());
				info.setRunName(rset.getString(6).trim());
				if(runInfo == null){
					runInfo = new RunLogInfo();
				}
				runInfo.setImageInfos(info);
			}
			// The image result set is closed before rset is reused for the checkpoint query.
			rset.close();
			//查询检查点详情
			String hql = "select name,assign,value from "+database+".allrun_set_io where " +
					"PROJECT_ID="+projectId+" " +
					"and SET_NAME='"+setName+"' " +
					"and RUNNAME='"+runName+"' " +
					"and type = 2";
			rset = stmt.executeQuery(hql);
			while (rset.next()) {
				info  = new RunLogInfo();
				String name = rset.getString(1);
				String assign = rset.getString(2);
				// If assign ends with #, that trailing # is removed before the last # is found
				// again. The text after it becomes express: a#b# gives b, a#b gives b, and abc
				// gives abc.
				int lastindex = assign.lastIndexOf("#");
				if(lastindex == assign.length()-1){
					assign = assign.substring(0, lastindex);
					lastindex = assign.lastIndexOf("#");
				}
				info.setName(name.substring(name.lastIndexOf("#") + 1));
				info.setExpress(assign.substring(lastindex+1));
				info.setExpressResult(rset.getString(3));
				if(runInfo == null){
					runInfo = new RunLogInfo();
				}
				runInfo.setExpressInfos(info);
			}
		} catch (SQLException e) {
			// The SQLException is printed and not rethrown, so a null return can mean either no
			// rows or a failed query.
			runInfo = null;
			e.printStackTrace();
		} finally {
			closeSession(rset,stmt,conn,session);
		}
		return runInfo;// 如果没有返回记录,返回结果为null
	}
	
	/**
	 * 功能：根据name获取配置表中的图片
	 * 
	 * @return	图片数据
	 * @throws IOException 
	 * @throws SQLException 
	 * 
	 */
	public byte[] getImgByteByName(int projectId,String setName,String runName,String name,String comName) throws IOException, SQLException {

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		Blob blob = null;
		ResultSet rs = null;
		byte[] data = null ;
		InputStream inStream = null;
		
		try {
			
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			
			StringBuffer sql = new StringBuffer();
			// Looks up one image by exact set name, run name, image name and comName.
			sql.append("select image from "+database+".allrun_set_img where ")
			   .append("PROJECT_ID=").append(projectId)
			   .append(" and SET_NAME='").append(setName).append("'")
			   .append(" and RUNNAME='").append(runName).append("' and NAME = '")
			   .append(name).append("' and comName = '").append(comName).append("'");
			
			log.debug(sql.toString());
			rs = stmt.executeQuery(sql.toString());
			// If several rows match, each replaces data, so the bytes of the last row are
			// returned; no row leaves data null.
			while (rs.next()) {
					
				blob =  rs.getBlob("image");
				inStream = blob.getBinaryStream();
				// The blob length is cast to int to size the buffer, and the stream is read with
				// one read call into that buffer.
				long nLen = blob.length();
				int nSize = (int)nLen;
				data = new byte[nSize];
				inStream.read(data);
				inStream.close();
			}
 
		} catch (IOException e) {
			// Read errors are logged and swallowed, so the method returns whatever data holds:
			// null, or bytes from an earlier row.
			log.error("获取图片数据失败,原因:"+e.getMessage());
		}catch (SQLException e) {
			log.error("SQL:"+e.getMessage());
			throw e;
		}finally {
			// The last opened stream is closed here as well, so it is released even when reading
			// throws before the close inside the loop.
			if (inStream != null )
				inStream.close();
			closeSession(rs,stmt,conn,session);
				
		}
		return data; 
	}
	
	
	/**
	 * Returns the allcase pk_id for a table name within the project; 0 when no row matches, and
	 * the first row's id if several match.
	 */
	public int getCaseIdByTableName(int projectId, String tableName) throws SQLException {

		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		int pkId = 0;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			con = session.connection();
			
			String sql = "select pk_Id from "+database+".allcase where project_id = ? and table_name =?";
			
			pstmt = con.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			
			rs = pstmt.executeQuery();
			
			if (rs.next()) {
				pkId = rs.getInt(1);
			}
		}  catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			 closeSession(rs, pstmt, con, session);
		}

		return pkId;
	}
	
	
	/**
	 *  根据父用例名字获取组件
	 * @param caseName 用例名称
	 * @param runName 运行名称
	 * @param tableName 用例表名
	 * @param projectId 项目id
	 * @return
	 * @throws SQLException 
	 */
	public List<String[]> getRunComByCase(String caseName, String runName, String tableName, int projectId)
			throws SQLException {
		
		List<String[]> dependCom = null;
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rset = null;

		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Selects container rows, with case_type 2, whose case_name starts with caseName
			// followed by #. The set_name column is compared with the tableName argument.
			String sql = "SELECT case_name,case_clazz,case_state,table_name FROM "
					  + database+".allrun_set where case_type = 2 "
					  + "and case_name like ? and project_id = ? and set_name=? and runname = ?";
			pstmt = conn.prepareStatement(sql);
			// caseName C1 becomes the pattern C1#%, matching C1#step1 but not C10.
			pstmt.setString(1, caseName.concat("#%"));
			pstmt.setInt(2, projectId);
			pstmt.setString(3, tableName);
			pstmt.setString(4, runName);
			rset = pstmt.executeQuery();

			while (rset.next()) {
				if (dependCom == null) {
					dependCom = new ArrayList<String[]>();
				}
				// Each row becomes a four-element array of trimmed case_name, case_clazz,
				// case_state and table_name. A null column raises NullPointerException, and no
				// rows returns null.
				dependCom.add(new String[]{rset.getString(1).trim(),
						  rset.getString(2).trim(), rset.getString(3).trim(),
						  rset.getString(4).trim()}
				);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e; // DAO层将jdbc异常抛出,在业务层处理抛出的异常
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return dependCom;
	}


	/**
	 * 根据组件名字获取对应的容器数据
	 * @param projectId
	 * @param runName
	 * @param comName
	 * @return 数据集合
	 * @throws SQLException
	 */
	public List<String[]> getRunComDatas(Integer projectId, String runName, String comName) throws SQLException {
		
		List<String[]> dataList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			// The DB2 functions posstr and substr drop everything up to and including the first
			// dot, then rtrim removes trailing blanks, so comA.field1 yields field1. Only type 4
			// rows are read, in sequence order.
			sql.append("SELECT rtrim(substr(name,posstr(name,'.')+1)),value FROM ").append(database)
			     .append(".allrun_set_io where type = 4 and name like ? ")
			     .append("and runname = ? and project_id = ? order by sequence");
			
			pstmt = conn.prepareStatement(sql.toString());
			// comName comA becomes the pattern comA.%, so only that container's entries match.
			pstmt.setString(1, comName.concat(".%"));
			pstmt.setString(2, runName);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();

			while (rset.next()) {
				if (dataList == null) {
					dataList = new ArrayList<String[]>();
				}
				// Each row becomes a [field, value] pair, both trimmed; a null value raises
				// NullPointerException.
				dataList.add(new String[]{rset.getString(1).trim(),rset.getString(2).trim()});
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e; // DAO层将jdbc异常抛出,在业务层处理抛出的异常
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return dataList;
	}


	/**
	 * 根据运行名称删除自动运行日志
	 * 
	 * @param params
	 */
	public void deleteAutoLog(JSONObject params) {
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;	
		// params must hold an int projectId and a comma-separated runNames string; getInt and
		// getString throw when either key is missing.
		int projectId = params.getInt("projectId");
		String database = setDatabase(projectId);
		
		// runNames r1,r2 splits into two names. Each generated clause holds one ? per element, and
		// the same list is bound to every delete.
		String runNames[] = params.getString("runNames").split(",");
		
		StringBuffer valueSql = new StringBuffer();
		StringBuffer allRunSql = new StringBuffer();
		
		// For two names this builds the clauses and (runname=? or runname=?) and and
		// (RUNTIMETABLE=? or RUNTIMETABLE=?). The allrun table keeps the run name in RUNTIMETABLE,
		// the same column getRunNameByCycle turns into runname terms.
		for (int i = 0; i < runNames.length; i++) {
			if(valueSql.length() == 0){
				valueSql.append(" and (runname=?");
				allRunSql.append(" and (RUNTIMETABLE=?");
			}else{
				valueSql.append(" or runname=?");
				allRunSql.append(" or RUNTIMETABLE=?");
			}
		}
		
		// The closing parenthesis is added only when an opening one was written, that is, when the
		// split produced at least one element.
		if(runNames.length > 0){
			valueSql.append(")");
			allRunSql.append(")");
		}
		
		try
		{
			session = openSession();
			conn = session.connection();
			
			//删除allrun
			String sql = "delete from "+database+".allrun where project_Id="+projectId+allRunSql.toString();

			pstmt = conn.prepareStatement(sql);
			// setStringParams binds the names to indexes 1..n, matching the ? markers generated
			// above.
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
			
			//删除allrun_caselog
			sql = "delete from "+database+".allrun_caselog where project_Id="+projectId+valueSql.toString();
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
			
			//删除allrun_req_scene
			sql = "delete from "+database+".allrun_req_scene where project_Id="+projectId+valueSql.toString();
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
			
			//删除allrun_set
			sql = "delete from "+database+".allrun_set where project_Id="+projectId+valueSql.toString();
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
			
			//删除allrun_set_err
			sql = "delete from "+database+".allrun_set_err where project_Id="+projectId+valueSql.toString();
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
			
			//删除allrun_set_img
			sql = "delete from "+database+".allrun_set_img where project_Id="+projectId+valueSql.toString();
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
			
			//删除allrun_set_io
			sql = "delete from "+database+".allrun_set_io where project_Id="+projectId+valueSql.toString();
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
			
			//删除allrun_set_log
			sql = "delete from "+database+".allrun_set_log where project_Id="+projectId+valueSql.toString();
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, Arrays.asList(runNames));
			pstmt.execute();
						
			// All eight deletes are committed together. Any exception rolls the connection back
			// and is only printed, so the caller gets no sign of failure.
			conn.commit();
		}catch(Exception e){
			
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			
		}finally {
			// Only the last prepared statement is handed to closeSession, together with the
			// connection and session.
			closeSession(null, pstmt, conn, session);
		}
	}


	/**
	 * Deletes the records of selected cases in one run from seven result tables, leaving allrun
	 * itself untouched. Each caseArr object must supply tableName, and for the comName patterns
	 * also caseName. Each table gets its own or-list of ? markers, and runName is always bound
	 * after the list.
	 */
	public void deleteRunCaseInfo(String runName, Integer projectId,JSONArray caseArr) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		
		try
		{
			session = openSession();
			conn = session.connection();
			
			StringBuffer condition = new StringBuffer();
			List<String> values = new ArrayList<String>();
			String sql = "";
			
			//循环遍历数据
			for (int i = 0; i < caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				// The caselog rows match on table_name or set_name equal to the case's tableName,
				// so each case adds two values. Two cases give (table_name = ? or set_name = ? or
				// table_name = ? or set_name = ?) and runname = ?, with runName at index 5.
				condition.append("table_name = ? or set_name = ?");
				values.add(String.valueOf(json.get("tableName")));
				values.add(String.valueOf(json.get("tableName")));
			}
			
			//删除allrun_caselog
			sql = "delete from "+database+".allrun_caselog where project_Id="+projectId
				  +" and ("+condition.toString()+")"+" and runname = ?";
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, values);
			// runName takes the index after the last list value, values.size() + 1.
			pstmt.setString(values.size() + 1, runName);
			pstmt.execute();
			pstmt.close();
			// values is cleared after each statement that uses it, before the next list is built;
			// otherwise the old values would occupy the first indexes.
			values.clear();
			
			//循环赋值table_name
			condition.delete(0, condition.length());
			for (int i = 0; i < caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				// The requirement table stores the table name in case_table_name, so the same
				// tableName values are matched against that column.
				condition.append("case_table_name = ?");
				values.add(String.valueOf(json.get("tableName")));
			}
			
			//删除allrun_req_scene
			sql = "delete from "+database+".allrun_req_scene where project_Id="+projectId
				  +" and ("+condition.toString()+")"+" and runname = ?";
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, values);
			pstmt.setString(values.size() + 1, runName);
			pstmt.execute();
			pstmt.close();
			values.clear();
			
			
			//循环赋值table_name
			condition.delete(0, condition.length());
			for (int i = 0; i < caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("table_name = ?");
				values.add(String.valueOf(json.get("tableName")));
			}

			//删除allrun_set
			sql = "delete from "+database+".allrun_set where project_Id="+projectId
				  +" and ("+condition.toString()+")"+" and runname = ?";
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, values);
			pstmt.setString(values.size() + 1, runName);
			pstmt.execute();
			pstmt.close();
			values.clear();
			
			//循环赋值comName
			condition.delete(0, condition.length());
			for (int i = 0; i < caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("comName like ?");
				// comName is matched as a prefix, caseName followed by #. This one list serves
				// both allrun_set_err and allrun_set_img, so values is cleared only after the
				// second of those deletes.
				values.add(String.valueOf(json.get("caseName")).concat("#%"));
			}

			//删除allrun_set_err
			sql = "delete from "+database+".allrun_set_err where project_Id="+projectId
				  +" and ("+condition.toString()+")"+" and runname = ?";
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, values);
			pstmt.setString(values.size() + 1, runName);
			pstmt.execute();
			pstmt.close();
			
			//删除allrun_set_img
			sql = "delete from "+database+".allrun_set_img where project_Id="+projectId
				  +" and ("+condition.toString()+")"+" and runname = ?";
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, values);
			pstmt.setString(values.size() + 1, runName);
			pstmt.execute();
			pstmt.close();
			values.clear();

			
			//循环赋值set_name
			condition.delete(0, condition.length());
			for (int i = 0; i < caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length() > 0) condition.append(" or ");
				condition.append("set_name = ?");
				// The set_io and set_log tables are matched by set_name equal to tableName. Both
				// deletes bind this same list, which is why values is not cleared between them.
				values.add(String.valueOf(json.get("tableName")));
			}

			//删除allrun_set_io
			sql = "delete from "+database+".allrun_set_io where project_Id="+projectId
				  +" and ("+condition.toString()+")"+" and runname = ?";
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, values);
			pstmt.setString(values.size() + 1, runName);
			pstmt.execute();
			pstmt.close();
			
			//删除allrun_set_log
			sql = "delete from "+database+".allrun_set_log where project_Id="+projectId
				  +" and ("+condition.toString()+")"+" and runname = ?";
			pstmt = conn.prepareStatement(sql);
			setStringParams(pstmt, values);
			pstmt.setString(values.size() + 1, runName);
			pstmt.execute();
			pstmt.close();
			
			// The seven deletes are committed together. On any exception they are rolled back,
			// with nothing printed or rethrown except a failure of rollback itself.
			conn.commit();
		}catch(Exception e){
			
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Binds the strings to parameter indexes 1..n in list order; callers bind any further
	 * parameters from n+1 on.
	 */
	private void setStringParams(PreparedStatement pstmt, List<String> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			pstmt.setString(i + 1, values.get(i));
		}
	}

	
	/**
	 * 根据周期ID从cbod数据库中获取一个报告的日志信息
	 */
	public LogReportForm getLogInfoByCycle(Integer cycleId, Integer projectId) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		// The form is filled step by step. Exceptions are rethrown, so a caller only receives it
		// after every step has run.
		LogReportForm logForm = new LogReportForm();
		try {

			session = openSession();
			conn = session.connection();
			// This single Statement is shared by every helper below. Each helper closes only its
			// own result set, and the statement itself is closed in the finally of this method.
			stmt = conn.createStatement();
			// Sets the report start and end times on the form and returns the runname fragment for
			// the cycle, or null when the cycle has no plan ids.
			String runName = getRunDetailInfoByCycle(cycleId, projectId, stmt, logForm);
			// The requirement total of the cycle's version, which getDemRunData uses to compute
			// the coverage rate.
			int demTotal = getDemTotal(projectId, cycleId, stmt);
			logForm.setDembyProjecttotal(demTotal);
			// Without any runs the case, container and requirement statistics are skipped, and
			// those form fields keep the values LogReportForm starts with.
			if ((runName != null) && !("".equals(runName))) {
				List<AllrunCaselog> list = getCaseLogByProArunNameByCycle(projectId, runName, stmt);
				fillAllrunLogForm(list, logForm);
				// The map has one entry per requirement, listing the module tables the runs
				// covered under it; getDemRunData compares these with the case logs.
				Map<Integer,List<String>> map = getDemTotal2ByCycle(runName, projectId, stmt);
				//map中存放的是当前周期的需求以及需求下模块的表名
				getDemRunData(map, list, demTotal, logForm);
			}
			// The plan and version text is filled whether or not any runs were found.
			getVersionAndPlanInfo(cycleId, projectId, stmt, logForm);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return logForm;
	}
	
	/**
	 * Turns a cycle into a runname fragment in two steps, like getRunNameByCycle, but on the
	 * shared statement, with runTimeTable trimmed, and orders the runs by start. The first run's
	 * start becomes the report start time and the last run's finish becomes the end time. With
	 * runs at 09:00 to 10:00 and 11:00 to 12:00, start is 09:00 and finish is 12:00; with only one
	 * run, finish stays empty.
	 */
	public String getRunDetailInfoByCycle(Integer cycleId, Integer projectId, Statement stmt, LogReportForm logForm) throws Exception {
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer condition = new StringBuffer();
		
		try {
			//根据周期id获取pk_id列表
			sb.append("select pk_id from ")
			  .append(DefaultSchema.getDatabase(projectId))
			  .append(".plan_cycle_set where cycle_Id = ")
			  .append(cycleId);
			rset = stmt.executeQuery(sb.toString());
			//拼接sql条件
			while (rset.next()) {
				if(condition.length() > 0)
					condition.append(" or ");
				
				condition.append("sourceDB='").append(rset.getInt(1)).append("'");
			}
			// Returns null when the cycle has no plan_cycle_set rows; it returns an empty fragment
			// when plan ids exist but no allrun row matches.
			if(condition.length() == 0)
				return null;
			sb.delete(0, sb.length());

			//查询allrun_ 的 runTimeTable 作为后续操作的参数
			String start = "";
			String finish = "";
			sb.append("select runTimeTable,start,finish from ")
			  .append(DefaultSchema.getDatabase(projectId))
			  .append(".allrun where ")
			  .append("project_id = ").append(projectId)
			  .append(" and (").append(condition.toString())
			  .append(") order by start");
			
			rset =  stmt.executeQuery(sb.toString());
			condition.delete(0, condition.length());
			
			while (rset.next()) {
				if(condition.length() > 0) {
					condition.append(" or ");
					// finish is overwritten on every row after the first, so the last row in start
					// order wins, not the latest finish.
					finish = rset.getTimestamp(3).toString();
				} else {
					start = rset.getTimestamp(2).toString();
				}
				condition.append("runname='")
						 .append(rset.getString(1).trim())
						 .append("'");
			}
			logForm.setReportstartTime(start);
			logForm.setReportendTime(finish);
			
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Only the result set is handed to closeSession, because the statement belongs to the
			// caller.
			closeSession(rset, null, null, null);
		}
		return condition.toString();
	}
	
	/**
	 * Same query as the two-argument version, but on the caller's statement. It trims case_clazz,
	 * set_name and runname, and turns a null table_name into an empty string so getDemRunData can
	 * compare with equals.
	 */
	public List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId, String runName, Statement stmt) throws Exception {
	
		ResultSet rset = null;
		List<AllrunCaselog> list = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,")
			  .append("checktotal,checkfailed,state,set_name,runname,table_name from ")
			  .append(DefaultSchema.getDatabase(projectId))
			  .append(".Allrun_Caselog as a where a.project_Id = ")
			  .append(projectId)
			  .append(" and (")
			  .append(runName)
			  .append(")");
			
			rset = stmt.executeQuery(sb.toString());

			while (rset.next()) {
				if (list == null)
					list = new ArrayList<AllrunCaselog>();
				
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz").trim());
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(Integer.valueOf(rset.getInt("state")));
				ac.setSetName(rset.getString("set_name").trim());
				ac.setRunname(rset.getString("runname").trim());
				ac.setTableName(rset.getString("table_name") == null ? "": rset.getString("table_name").trim());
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
	
	/**
	 * Builds the same req_id to table-list map as getDemTotal(String, Integer), using Vector lists
	 * and the caller's statement.
	 */
	public Map<Integer,List<String>> getDemTotal2ByCycle(String runname , Integer projectid, Statement stmt) throws SQLException{
		Map<Integer,List<String>> map = new HashMap<Integer,List<String>>();
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		
		try {
			List<String> tables = null;
			sql.append("select req_id,case_table_name from ")
			   .append(DefaultSchema.getDatabase(projectid))
			   .append(".allrun_req_scene where project_id = ")
			   .append(projectid)
			   .append(" and (")
			   .append(runname)
			   .append(") order by req_id");
			
			rs = stmt.executeQuery(sql.toString());
			
			while (rs.next()) {
				// This relies on order by req_id. Rows of one requirement arrive together, so
				// tables still points at that requirement's list when later rows append to it.
				// Without the ordering, rows would be added to the wrong list.
				if (map.containsKey(rs.getInt(1))== false) {
					tables = new Vector<String>();
					map.put(rs.getInt(1), tables);
				}
				tables.add(rs.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}finally {
			closeSession(rs,null,null,null);
		}
		
		return map;
	}
	
	/**
	 * Counts requirements by their worst module. For each requirement, each table is checked
	 * against the type 0 logs with the same table name. State 2 is skipped, state 4 counts a check
	 * failure, and any other state counts a failure. The first such log ends that requirement, so
	 * each requirement adds at most one.
	 */
	public void getDemRunData(Map<Integer,List<String>> map,List<AllrunCaselog> logList, int demAllTotal, LogReportForm logForm) {
		//求出当前运行数据中，涉及的需求数目
		int demsuccess = 0;
		int demfail = 0;
		int demcheckfail = 0;
		int demread = 0;
		// demTotal is the number of requirements the runs covered. Those with no failing log,
		// including those with no matching log at all, count as successes below.
		int demTotal = map.size();//表示覆盖需求
		Iterator iter = map.entrySet().iterator();
		boolean flag = false;
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if(entry.getKey().equals("")){
				continue;
			}
			List<String> tableNames = (List<String>)entry.getValue();
			tableLoop: for(String tableName:tableNames){
			
				for(int i=0; i<logList.size();i++){
					
					AllrunCaselog objAllRunLog = (AllrunCaselog)logList.get(i);
					
					if(!objAllRunLog.getType().toString().equals("0")){
						continue;
					}
					
					if(tableName.equals(objAllRunLog.getTableName())){
						if(objAllRunLog.getState().toString().equals("2")){
							continue;
						}else if(objAllRunLog.getState().toString().equals("3")){
							demfail ++ ;
							flag = true;
						}else if(objAllRunLog .getState().toString().equals("4")){
							demcheckfail++;
							flag = true;
						}else{
							demfail++;
							flag = true;
						}
					}
					
					// flag set means this requirement has already been counted, so the log loop
					// stops and the table loop is left through the tableLoop label.
					if(flag){
						break;
					}
				}
				if(flag){
					break tableLoop;
				}
			}
			// flag is reset so the next requirement is scanned fresh.
			flag = false;
		}
		
		logForm.setDemFail(demfail);
		logForm.setDemCheckFail(demcheckfail);
		// Success is whatever remains: 5 covered requirements with 1 failure and 1 check failure
		// give 3 successes.
		demsuccess = demTotal-demfail-demcheckfail;
		logForm.setDemSuccess(demsuccess);
		logForm.setDemRead(demread);
		
		// The coverage rate is 0 when the version has no requirements. It is capped at 100 when
		// more requirements were covered than the version lists; otherwise it is a percentage, so
		// 3 of 12 gives 25.0.
		if(demAllTotal == 0){
			logForm.setDemfugaiRate(new Double(0));
		}else{
			if(demTotal>demAllTotal){
				logForm.setDemfugaiRate(100.0);
			}else{
			    logForm.setDemfugaiRate(new Double(Integer.valueOf(demTotal).doubleValue()/demAllTotal*100));
			}
		}

		if(demTotal>0){
			// The success rate is taken over the covered requirements: 3 successes out of 4 give
			// 75.0; with none covered it is 0.0.
			logForm.setDemSuccessRate(new Double(Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100));
		}else{
			logForm.setDemSuccessRate(0.0);
		}
		// This repeats the value getLogInfoByCycle already stored, and also records the covered
		// count.
		logForm.setDembyProjecttotal(demAllTotal);
		logForm.setDembyRuntotal(demTotal);
	}
	
	/**
	 * plan_cycle获得一个版本下的需求总数
	 */
	public int getDemTotal(Integer projectId, Integer cycleId, Statement stmt) {
		
		ResultSet rs = null;
		int total = 0;
		
		try {
			String tier = "";
			String sql = "select tier from "+DefaultSchema.getDatabase(projectId)
					   +".testplan where pk_id = (select plan_id from "+DefaultSchema.getDatabase(projectId)
					   +".plan_cycle where pk_id = "+cycleId+")";
			rs = stmt.executeQuery(sql);
			if(rs.next()){
				// A tier shorter than three characters throws here. The exception is caught below
				// and the method returns 0.
				tier = rs.getString(1).substring(0,3);
			}
			
			Integer versionId = 0;
			sql = "select pk_Id from "+DefaultSchema.getDatabase(projectId)
				+".testplan where tier = '"
				+"".concat(tier).concat("'");
			rs = stmt.executeQuery(sql);
			if(rs.next()){
				versionId = rs.getInt(1);
			}
			
			sql = "select count(*) as c from "+DefaultSchema.getDatabase(projectId)
				+".plan_version_req where version_id = "+versionId;
			
			rs = stmt.executeQuery(sql);
			if(rs.next()){
				total = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure yields 0 instead of an exception; the finally block still closes the
			// result set.
			return 0;
		}finally {
			closeSession(rs, null, null, null);
		}
		return total;
	}

	/**
	 * 根据cycleId 得到对应测试周期 名字 开始时间 结束时间
	 * @param projectId
	 * @param cycleId
	 * @param stmt
	 * @return 
	 * @throws Exception
	 */
	public TestPlanCycle getPlanCycle(Integer projectId, Integer cycleId, Statement stmt) throws Exception {
		
		ResultSet rset = null;
		Session session = null;
		TestPlanCycle planCycle  = null;
		try {
			String sql = "select name,startDate,endDate from "+DefaultSchema.getDatabase(projectId)+".plan_cycle where pk_id = "+cycleId;
			rset =stmt.executeQuery(sql);
			if(rset.next()){
				planCycle = new TestPlanCycle();
				planCycle.setName(rset.getString(1));
				planCycle.setStartDateValue(rset.getDate(2) == null?StringUtil.getNowShort():rset.getDate(2).toString());
				planCycle.setEndDateValue(rset.getDate(3) == null?StringUtil.getNowShort():rset.getDate(3).toString());
			}
			return planCycle;
		}catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset,null,null,null);
		}
	}

	/**
	 * 功能：把自动运行的日志存储到LogReportForm里面
	 * @param caseList 存放自动用例日志的集合
	 * @param objLogReportForm 接收日志存储到该实体里面
	 */
	private void fillAllrunLogForm(List<AllrunCaselog> caseList,LogReportForm objLogReportForm) {
		int casesuccess = 0;
		int casefail = 0;
		int casecheckfail = 0;
		int caseread = 0;
		int comsuccess = 0;
		int comfail = 0;
		int comcheckfail = 0;
		int comread = 0;
		for (AllrunCaselog objMcmRunLog : caseList) {
			if(objMcmRunLog.getType().intValue() == 0){//表示类型是测试用例
				if(objMcmRunLog.getState().intValue() == 2){//表示成功
					casesuccess ++;
				}else if(objMcmRunLog.getState().intValue() == 3){//表示失败
					casefail ++;
				}else if(objMcmRunLog.getState().intValue() == 4){//表示检查失败
					casecheckfail ++;
				}else{
					caseread++;
				}
			} else if (objMcmRunLog.getType().intValue() == 2){//表示是运行容器
				if(objMcmRunLog.getState().intValue() == 2){//表示成功
					comsuccess ++;
				}else if(objMcmRunLog.getState().intValue() == 3){//表示失败
					comfail ++;
				}else if(objMcmRunLog.getState().intValue() == 4){//表示检查失败
					comcheckfail ++;
				}else{
					comread++;
				}
			}
		}	
		objLogReportForm.setComFail(comfail);
		objLogReportForm.setComCheckFail(comcheckfail);
		objLogReportForm.setComSuccess(comsuccess);
		objLogReportForm.setComRead(comread);
		// The success rate is successes over the sum of the four counters, times 100, so 6 of 8
		// gives 75.0. With no container logs the division is 0.0/0.0, which yields NaN rather than
		// an exception.
		objLogReportForm.setComSuccessRate(new Double(Integer.valueOf(comsuccess).doubleValue()/Integer.valueOf((comfail+comcheckfail+comsuccess+comread)).doubleValue() *100));
		objLogReportForm.setCaseFail(casefail);
		objLogReportForm.setCaseCheckFail(casecheckfail);
		objLogReportForm.setCaseSuccess(casesuccess);
		objLogReportForm.setCaseRead(caseread);
		// The same formula for test cases; NaN when the list has no type 0 logs.
		objLogReportForm.setCaseSuccessRate(new Double(Integer.valueOf(casesuccess).doubleValue()/Integer.valueOf((casefail+casecheckfail+casesuccess+caseread)).doubleValue()*100)); 
	}
	
	/**
	 * 功能：把自动运行的testplan日志存储到LogReportForm里面
	 * @param cycleId 周期Id
	 * @param projectId 项目Id
	 * @param stmt sql环境的接口
	 * @param objLogReportForm 接收日志存储到该实体里面
	 * @throws Exception 
	 */
	private void getVersionAndPlanInfo(Integer cycleId, Integer projectId, Statement stmt, LogReportForm objLogReportForm) throws Exception{
		String database = DefaultSchema.getDatabase(projectId);
		ResultSet rs = null;
		try {
			int pk_id = 0;
			String tier = "";
			String sql = "select tier,pk_id,description,default1,default2,default3 from "+database+".testplan where pk_id = (select plan_id from "+database+".plan_cycle where pk_id = "+cycleId+")";
			rs = stmt.executeQuery(sql);
			if(rs.next()){
				pk_id = rs.getInt(2);
				// The three-character prefix of the tier identifies the version-level testplan
				// looked up below; a shorter tier throws, and the exception is rethrown to
				// getLogInfoByCycle.
				tier = rs.getString(1).substring(0,3);
				objLogReportForm.setMubiaoFW(rs.getString("default1").trim());
				objLogReportForm.setCeshiCL(rs.getString("default2").trim());
				objLogReportForm.setCeshiHJ(rs.getString("default3").trim());
				objLogReportForm.setCeshiMS(rs.getString("description").trim());
			}
			sql = "select name from "+database+".testplan where tier = '"+tier+"' and project_id = "+projectId;
			rs = stmt.executeQuery(sql);
			// Only the first matching version row is used; without one, the version name is left
			// unset.
			if(rs.next()){
				objLogReportForm.setVersionName(rs.getString(1).trim());
			}
	
		}catch (Exception ex) {
			throw ex;
		}finally {
			closeSession(rs, null, null, null);
		}
	}
}
