/*
 * Reads and updates manual-test case records (case rows, case steps, log steps, attached files,
 * linked requirements and IO arguments) in a per-project database schema. It mixes Hibernate
 * native SQL queries with plain JDBC on the session's connection. Most methods get the schema name
 * from setDatabase(projectId) and splice it into the SQL text, while user values go through bind
 * parameters; a few build the "testcenter_"+projectId schema name inline. Each method gets a
 * session, runs its statements and closes the session in a finally block. Most query methods catch
 * every exception, print it and return null, so callers must tell null (failure) apart from an
 * empty list (no rows).
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseBaseinfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

 /**
 * @see com.ixvavex.manualtest.dao.module.McmCaseBaseinfo
 */
public class McmCaseBaseinfoDAO extends BaseHibernateDAO implements IMcmCaseBaseinfoDAO {
    
	/**
	 * Shared logger; getIOArg logs its SQL at info level and findById logs the requested id at
	 * debug level.
	 */
	private static final Log log = LogFactory
			.getLog(McmCaseBaseinfoDAO.class);
	
	/** 转义SQL字符串常量中的单引号 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
		// becomes O''Neil; null passes through as null. Only the date filters of the two run-ID
		// search methods use it.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Loads a case's log steps in CASE_STEPS_SEQ order through JDBC on a session from openSession,
	 * skipping rows whose case_steps is null or empty. It returns an empty list when nothing
	 * matches and null on any exception. closeSession releases the result set, statement,
	 * connection and session in finally, which also runs after the return.
	 */
	@Override
	public List findLogSteps(String caseId,Integer projectId) {
		Session session = null;
		Connection conn=null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<McmCaseLogStepsBaseinfo> list=new ArrayList<McmCaseLogStepsBaseinfo>();
		try {
			String database1=setDatabase(projectId);
			session = openSession();
		  	conn=session.connection();
			// A schema name cannot be a bind parameter, so it is concatenated into the text; only
			// caseId is bound.
			String sql="select * from "+database1+".mcm_case_log_steps_baseinfo where CASE_ID=? and case_steps is not null and case_steps <>'' order by CASE_STEPS_SEQ";
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, caseId);
			rset=stmt.executeQuery();
			while(rset.next()){
				McmCaseLogStepsBaseinfo mcstep=new McmCaseLogStepsBaseinfo();
				mcstep.setCaseId(rset.getString("case_id"));
				mcstep.setCaseSteps(rset.getString("case_steps"));
				mcstep.setCaseStepSeq(rset.getInt("case_steps_seq"));
				mcstep.setStepsId(rset.getInt("steps_id"));
				mcstep.setCaseExpectedResult(rset.getString("case_expected_result"));
				mcstep.setDescription(rset.getString("description"));
				mcstep.setCaseFactResult(rset.getString("case_fact_result"));
				list.add(mcstep);
			}
		
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	
	public List findByFile(String caseId,Integer projectId) {
		try {
			String database1=setDatabase(projectId);
			// Hibernate numbers positional parameters from 0, unlike the JDBC PreparedStatement
			// calls elsewhere, which start at 1.
			List list=getSession().createSQLQuery("select * from "+database1+".mcm_case_file "+
					"where case_id=?").addEntity(McmCaseFile.class).setString(0, caseId).list();
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if(this.getSession()!=null)
			{this.getSession().close();	}
			
		}
	}
	/**测试结果--查看关联性，传入用例表名,项目ID 返回：以#分隔的需求名称*/
	@Override
	public String findReqByTableName(String tableName, int projectId) {
		StringBuffer sb=new StringBuffer();
		try {
		// Finds the scene of the allcase row for tableName and joins requirement to tc_req_scene
		// on that scene. The subquery uses "=", so it needs at most one allcase row per table name
		// and project. Names come back as one '#'-joined string: names A and B give "A#B", no
		// match gives "" and an exception gives null.
		List list=	getSession().createSQLQuery("select name from "+"testcenter_"+projectId+
					".requirement a inner join "+"testcenter_"+projectId+
					".tc_req_scene b on a.rqid = b.fk_req_id and a.project_id=b.project_id where  b.project_id = " 
					+projectId+ " and b.pk_id =(select fk_scene_id from "+
					"testcenter_"+projectId+ ".allcase c where c.table_name=? and c.project_id="+projectId+")")
					.setString(0, tableName).list();
		if(list.size()>0){
				for(int i=0;i<list.size();i++){
					sb.append(list.get(i).toString()).append("#");		
					}
				 // Drops the trailing '#'; the list is non-empty here, so the buffer always holds
				 // at least one '#'.
				 if(sb.length()>0)
				 sb.deleteCharAt(sb.length()-1);
			    return sb.toString();
			}else{
			return "";	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if(this.getSession()!=null)
			{this.getSession().close();	}
			
		}
	}
	/**
	 * 从数据库查询IO参数
	 * @param tableName 表名
	 * @param projectId 项目ID
	 * @return IO参数集合
	 * @throws SQLException
	 */
	@Override
	public List<Argument> getIOArg(String tableName,int projectId) throws SQLException {
		// argList stays null until the first row arrives, so no matching rows returns null rather
		// than an empty list.
		List<Argument> argList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = getSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer();
			// Filters rows of type 5 for the given set name; the same 5 is passed as the first
			// Argument constructor value. Rows come back in sequence order.
			sqlstr.append(
					"select ac_io.name,ac_io.value from "
					+ " "
					+ "testcenter_"+projectId+".allcase_set_io ac_io where ac_io.project_id ="
					+ projectId + " and ac_io.type=" + 5 + " " + "and ac_io.set_Name =?");
			sqlstr.append(" order by ac_io.sequence");
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, tableName);
			rset = pstmt.executeQuery();
			Argument arg = null;
			while (rset.next()) {
				if (argList == null) {
					argList = new ArrayList<Argument>();
				}
				arg = new Argument(5, rset.getString(1));
				arg.setValue(rset.getString(2));
				argList.add(arg);
			}
			return argList;
		} finally {
			// No catch block: an SQLException reaches the caller after the result set and
			// statement are closed here and the session is closed below.
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
			getSession().close();
		}

	}

	
	/**
	 * Searches the cases of one run with optional filters, then fills each case's scene ID and
	 * requirement ID. An empty string turns a filter off. A null filter is not equal to "", so it
	 * is still applied: a null executor becomes the pattern "%null%", and a null runState or
	 * endDate throws, which makes the method return null.
	 */
	public List findByRunID(String runid,String executor,String caseName,String runState,String startDate,String endDate,Integer projectId) {
		Session session = getSession();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;		
		List<McmCaseBaseinfo> list=new ArrayList<McmCaseBaseinfo>();
		try {
			String database=setDatabase(projectId);
			
			List<String> params=new ArrayList<String>();
			StringBuffer sql=new StringBuffer()
			.append("select * from "+database+".mcm_case_baseinfo t where GROUP_RUN_ID =?");
			params.add(runid);
			
			if(!"".equals(executor))
			{
				sql.append(" and case_user_name like ?");
				// Wrapping the value in % on both sides makes this a substring match: executor
				// "li" matches any user name containing "li". Values are added to params in the
				// same order as their '?' marks, because they are bound by list index.
				params.add("%"+executor+"%");
			}
			if(!"".equals(caseName))
			{
				sql.append(" and case_name like ?");
				params.add("%"+caseName+"%");
			}
			if(!"".equals(runState))
			{
				// runState is parsed to an int before it is concatenated, so only a number reaches
				// the SQL text; a non-numeric value throws NumberFormatException and the method
				// returns null.
				sql.append(" and case_state = ").append( Integer.parseInt(runState) );
			}
			if(!"".equals(startDate))
			{
				sql.append(" and case_starttime >= '").append(escapeSql(startDate)).append("'");
			}
			if(!"".equals(endDate))
			{
				// Appending " 23:59:59" to the end date keeps start times on that day, up to but
				// not including 23:59:59, because of the strict "<".
				sql.append(" and case_starttime < '").append(escapeSql(endDate.concat(" 23:59:59"))).append("'");
			}
			
			Query query=getSession().createSQLQuery(sql.toString()).addEntity(McmCaseBaseinfo.class);
			for(int i=0;i<params.size();i++)
				query.setString(i, params.get(i));
			// The connection used for the enrichment below comes from the session captured at the
			// start of the method.
			list=(List<McmCaseBaseinfo>)query.list();
			
			StringBuffer sql4=new StringBuffer();
            conn=session.connection();
            st=conn.createStatement();
            
			sql4.append("select t1.pk_id,fk_scene_id,fk_req_id from "+database+".allcase t1 ,"
			+database+".tc_req_scene t2 where t1.fk_scene_id =t2.pk_id ");
			// count tracks how many pk_id terms are in paramSql. Each time it reaches 1000, one
			// query runs, and both the counter and the buffer reset. With 2500 cases, queries run
			// after case 1000 and case 2000, and the final 500 are handled after the loop.
			int count=0;
			Map<Integer,Integer[]> paramMap=new HashMap<Integer, Integer[]>();
			StringBuilder paramSql=new StringBuilder();
			// 每1000个用例分批查询对应的场景ID和需求ID
			for (McmCaseBaseinfo mcmCaseBaseinfo : list) {
				if(paramSql.length()>0)
					paramSql.append(" or ");
				paramSql.append("t1.pk_id=").append(mcmCaseBaseinfo.getCaseSourceId());
				count++; 
				if(count%1000==0){
					rs=st.executeQuery(sql4.toString()+" and ("+paramSql.toString()+")");
					while(rs.next())
						paramMap.put(rs.getInt(1),new Integer[]{rs.getInt(2),rs.getInt(3)});
					paramSql.delete(0, paramSql.length());
					count=0;
				}
			}
			// Queries the leftover partial batch. When the case list is empty, count is 0, so no
			// query is sent with an empty "()" clause.
			if(count>0){
				rs=st.executeQuery(sql4.toString()+" and ("+paramSql.toString()+")");
				while(rs.next())
					paramMap.put(rs.getInt(1),new Integer[]{rs.getInt(2),rs.getInt(3)});
			}
			for (McmCaseBaseinfo mcmCaseBaseinfo : list) {
				if(paramMap.containsKey(mcmCaseBaseinfo.getCaseSourceId())){
					Integer[] paramObj = paramMap.get(mcmCaseBaseinfo.getCaseSourceId());
					mcmCaseBaseinfo.setSceneId(paramObj[0]);
					mcmCaseBaseinfo.setReqId(paramObj[1]);
				}
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
	}
	
	/**
	 * 执行计划-按条件查询用例
	 * @param runid 执行计划id
	 * @param executor 执行人
	 * @param caseName 用例名称
	 * @param runState 执行状态
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param condition 过滤条件
	 * @param projectId 项目id
	 * @return 用例集合
	 */
	public List findByRunIDAndField(String runid,String executor,String caseName,String runState,String startDate,String endDate,String condition,Integer projectId) {
		// Applies the same optional filters as findByRunID but splices the caller's condition text
		// directly after "GROUP_RUN_ID =?", and skips the scene and requirement lookup. The
		// condition must begin with a connective such as "and" to form valid SQL; an empty
		// condition only adds a space.
		try {
			String database=setDatabase(projectId);
			
			List<String> params=new ArrayList<String>();
			StringBuffer sql=new StringBuffer()
			.append("select * from "+database+".mcm_case_baseinfo  where GROUP_RUN_ID =?")
			.append(" "+condition);
			params.add(runid);
			
			if(!"".equals(executor))
			{
				sql.append(" and case_user_name like ?");
				params.add("%"+executor+"%");
			}
			if(!"".equals(caseName))
			{
				sql.append(" and case_name like ?");
				params.add("%"+caseName+"%");
			}
			if(!"".equals(runState))
			{
				sql.append(" and case_state = ").append( Integer.parseInt(runState) );
			}
			if(!"".equals(startDate))
			{
				sql.append(" and case_starttime >= '").append(escapeSql(startDate)).append("'");
			}
			if(!"".equals(endDate))
			{
				sql.append(" and case_starttime < '").append(escapeSql(endDate.concat(" 23:59:59"))).append("'");
			}
			
			Query query=getSession().createSQLQuery(sql.toString()).addEntity(McmCaseBaseinfo.class);
			for(int i=0;i<params.size();i++)
				query.setString(i, params.get(i));
			return query.list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
	}
	
	/**
	 * [功能： 根据测试集名称、阶段周期ID查询用例信息]
	 * 
	 * @param setTableName 测试集表名
	 * @param cycleId 阶段周期ID
	 * @param projectId 项目ID
	 * @return 用例集合
	 */
	public List<McmCaseBaseinfo>  findCaseBySetAndCycle(String setTableName,String cycleId,Integer projectId) {
		// Joins case to run to plan_cycle_set and filters by project, cycle and set table name.
		// Columns are mapped by hand, and each case gets a McmRunBaseinfo holding only the run ID.
		// A non-numeric cycleId throws in parseInt, and the method returns null.
		try {
			String database=setDatabase(projectId);
			StringBuffer sql=new StringBuffer()
			.append("select * from "+database+".mcm_case_baseinfo as c inner join "+database+".mcm_run_baseinfo as r " +
					"on c.GROUP_RUN_ID = r.RUN_ID inner join "+database+".plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id where r.RUN_PROJECT_ID = ")
			.append(projectId)
			.append(" and pc.cycle_id = ? and pc.Set_Table_Name = ? and pc.project_Id = ")
			.append(projectId)			;
			
			Session session = getSession();
			Connection conn = session.connection();
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, Integer.parseInt(cycleId));
			ps.setString(2, setTableName);
			ResultSet rs = ps.executeQuery();
			
			List<McmCaseBaseinfo> mcList = new ArrayList<McmCaseBaseinfo>();
			McmCaseBaseinfo mc = null;
			
			while(rs.next()){
				mc = new McmCaseBaseinfo();
				mc.setCaseId(rs.getString("CASE_ID"));
				mc.setCaseUserName(rs.getString("CASE_USER_NAME"));
				mc.setCaseName(rs.getString("CASE_NAME"));
				mc.setCaseVersion(rs.getString("CASE_VERSION"));
				mc.setCaseState(rs.getInt("CASE_STATE"));
				mc.setCaseStarttime(rs.getDate("CASE_STARTTIME"));
				mc.setCaseEndtime(rs.getDate("CASE_ENDTIME"));
				mc.setGroupName(rs.getString("GROUP_NAME"));
				mc.setDemandId(rs.getString("demand_id"));
				mc.setCaseErrorDesc(rs.getString("CASE_ERROR_DESC"));
				mc.setCaseErrorFile(rs.getString("CASE_ERROR_FILE"));

				mc.setCaseDesc(rs.getString("CASE_DESC"));
				mc.setCasePrecondition(rs.getString("case_precondition"));
				mc.setCaseSourceId(rs.getInt("case_source_Id"));
				
				McmRunBaseinfo mcr = new McmRunBaseinfo();
				mcr.setRunId(rs.getString("RUN_ID"));
				mc.setMcmRunBaseinfo(mcr);
				mcList.add(mc);
			}

			return mcList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**根据执行人查询执行任务
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<McmCaseBaseinfo> taskCaseByRunID( Integer projectId,
			String executor, Integer pageIndex, Integer pageCount) {
		List<McmCaseBaseinfo> mcmCaseBaseInfoList = new ArrayList<McmCaseBaseinfo>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String database=setDatabase(projectId);
			
			String sql="select * from (" +
					"select c.CASE_ID,c.CASE_USER_NAME,c.CASE_NAME,c.CASE_VERSION," +
					"c.CASE_STATE,c.CASE_STARTTIME,c.CASE_ENDTIME,c.GROUP_NAME,c.demand_id,c.CASE_DESC,c.CASE_ERROR_DESC,c.CASE_ERROR_FILE,c.case_precondition,c.case_source_Id," +
					"c.group_run_id,r.RUN_NAME,rownumber()over() as rownumber_ from "+database+".mcm_case_baseinfo as c " +
					"inner join "+database+".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID " +
					"where r.RUN_PROJECT_ID =? and c.case_user_name =? " +
					") as temp_ where rownumber_ between ? and ? ";
			conn=this.getSession().connection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, executor);
			// Page bounds are 1-based and inclusive: pageIndex 3 with pageCount 20 gives rows 41
			// to 60. A null pageIndex or pageCount fails on unboxing, which is caught, and the
			// list comes back empty.
			ps.setInt(3, ( (pageIndex-1) * pageCount ) + 1);
			ps.setInt(4, pageIndex * pageCount);
			
			rs=ps.executeQuery();
			McmCaseBaseinfo mcmCaseBaseinfo = null;
			while(rs.next()){
				mcmCaseBaseinfo = new McmCaseBaseinfo();
				mcmCaseBaseinfo.setCaseId(rs.getString("CASE_ID"));	
				mcmCaseBaseinfo.setCaseUserName(rs.getString("CASE_USER_NAME"));	
				mcmCaseBaseinfo.setCaseName(rs.getString("CASE_NAME"));
				mcmCaseBaseinfo.setCaseVersion(rs.getString("CASE_VERSION"));	
				mcmCaseBaseinfo.setCaseState(rs.getInt("CASE_STATE"));	
				mcmCaseBaseinfo.setCaseStarttime(rs.getDate("CASE_STARTTIME"));	
				mcmCaseBaseinfo.setCaseEndtime(rs.getDate("CASE_ENDTIME"));	
				mcmCaseBaseinfo.setGroupName(rs.getString("GROUP_NAME"));
				mcmCaseBaseinfo.setDemandId(rs.getString("demand_id"));
				mcmCaseBaseinfo.setCaseDesc(rs.getString("CASE_DESC"));
				mcmCaseBaseinfo.setCaseErrorDesc(rs.getString("CASE_ERROR_DESC"));
				mcmCaseBaseinfo.setCaseErrorFile(rs.getString("CASE_ERROR_FILE"));
				mcmCaseBaseinfo.setCasePrecondition(rs.getString("case_precondition"));
				mcmCaseBaseinfo.setCaseSourceId(rs.getInt("case_source_Id"));
				mcmCaseBaseinfo.setGroupRunId(rs.getString("group_run_id"));
				
				mcmCaseBaseinfo.setMcmRunBaseinfo(new McmRunBaseinfo());
				mcmCaseBaseinfo.getMcmRunBaseinfo().setRunName(rs.getString("RUN_NAME"));
				mcmCaseBaseInfoList.add(mcmCaseBaseinfo);
			}

			// Runs two more queries per case, scene ID and then requirement ID, so a page of N
			// cases costs 2N round trips. If uniqueResult finds more than one row it throws; the
			// exception is caught and the list is returned with only the cases enriched so far.
			for (McmCaseBaseinfo mcmCaseBaseinfo2 : mcmCaseBaseInfoList) {
				String sql2="select fk_scene_id from "+database+".allcase where pk_id="+mcmCaseBaseinfo2.getCaseSourceId();
				Object sceneId = getSession().createSQLQuery(sql2).uniqueResult();
				if(sceneId != null&&!sceneId.equals("")){
					mcmCaseBaseinfo2.setSceneId((Integer)sceneId);						
				}
				
				String sql3="select fk_req_id from "+database+".allcase t1 ,"
				+database+".tc_req_scene t2 where t1.pk_id="
				+mcmCaseBaseinfo2.getCaseSourceId()
				+" and t1.fk_scene_id =t2.pk_id";
				Object reqId = getSession().createSQLQuery(sql3).uniqueResult();
				if(reqId != null&&!reqId.equals("")){
					mcmCaseBaseinfo2.setReqId((Integer)reqId);					
				}	
			}
			rs.close();
			ps.close();
			conn.close();
		} catch (Exception ex) {
			ex.printStackTrace(	);
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
		return mcmCaseBaseInfoList;
	}

	/** 获取执行计划对应的阶段周期id 
	 * @param runId 
	 * @return 
	 * @throws SQLException 
	 * **/
	public int getCycleIdByRunId(String runId,int projectId) throws SQLException {
		// Resolves a run's cycle through its cycle set. There is no catch here, so query errors
		// reach the caller.
		String sql="select pcs.cycle_id from testcenter_"+projectId+".mcm_run_baseinfo mrb," +
		"testcenter_"+projectId+".plan_cycle_set pcs where mrb.cycle_set_id=pcs.pk_id and run_id=?";
		Object obj = getSession().createSQLQuery(sql).setString(0, runId).uniqueResult();
		// When the run has no cycle set, obj is null, and unboxing it into the int return value
		// throws NullPointerException. Callers must therefore pass a run ID that has a cycle set.
		Integer cycleId =(Integer) obj ;
		getSession().close();
		return cycleId;
	}
	/** 根据执行人查询执行任务数量 **/
	@Override
	public Integer taskCaseCount(Integer projectId, String  executor) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int taskCaseCount = 0;
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql=new StringBuffer()
						.append("select count(c.CASE_ID) as c from testcenter_"+projectId+".mcm_case_baseinfo as c ")
						.append("inner join testcenter_"+projectId+".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID where r.RUN_PROJECT_ID = ")
						.append(projectId)
						.append(" and c.case_user_name =?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, executor);
			rs = ps.executeQuery();
			if(rs.next()){
				taskCaseCount = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return taskCaseCount;
	}
	
	 /**
	 * 根据执行计划ID 获取用例信息
     * @param runid
	 * @param projectId
	 * @return
    */
	public List<McmCaseBaseinfo> findByRunID(String runid,Integer projectId) {
		List<McmCaseBaseinfo> list=new ArrayList<McmCaseBaseinfo>();
		// setDatabase runs outside the try block, so an exception from it reaches the caller
		// instead of becoming null.
		String database=setDatabase(projectId);
		try {			
			StringBuffer sql=new StringBuffer()
			.append("select * from "+database+".mcm_case_baseinfo ")
			.append(" where GROUP_RUN_ID=?");
				list =(List<McmCaseBaseinfo>) getSession().createSQLQuery(sql.toString()).addEntity(McmCaseBaseinfo.class).setString(0, runid).list();
			return list;
		} catch (Exception ex) {
			ex.printStackTrace(	);
			return null;
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/** 按步骤序号查询用例步骤，并关联所属用例 */
	public List findBySteps(String caseId,Integer projectId) {
		// Loads a case's non-empty steps in sequence order. Every step shares the caseId of the
		// filter, so the parent case row is loaded once, from the first step's ID, and the same
		// instance is attached to every step.
		List<McmCaseStepsBaseinfo> list=new ArrayList<McmCaseStepsBaseinfo>();
		try {
			String database=setDatabase(projectId);
			list=getSession().createSQLQuery("select * from "+database+".mcm_case_steps_baseinfo "+
					"where CASE_ID=? and case_steps is not null and case_steps <>'' order by CASE_STEPS_SEQ").addEntity(McmCaseStepsBaseinfo.class).setString(0, caseId).list();
			if(list.size() != 0){
				String sql = "select * from "+database+".mcm_case_baseinfo where case_id=?";
				McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo)getSession().createSQLQuery(sql).addEntity(McmCaseBaseinfo.class).setString(0, list.get(0).getCaseId()).uniqueResult();
				for (McmCaseStepsBaseinfo mcmCaseStepsBaseinfo : list) {
					mcmCaseStepsBaseinfo.setMcmCaseBaseinfo(mcmCaseBaseinfo);
				}
			return list;
			}else{
				//当前用例没有步骤时，返回空列表
				return list;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
	}
	
	/**
	 * Loads one case together with its run row and all of its steps. Unlike findBySteps, steps
	 * with null or empty text are included here. If several rows share the id, only the first is
	 * used; it returns null when nothing matches or on any exception.
	 */
	public McmCaseBaseinfo findById(String id,Integer projectId) {
        log.debug("getting McmCaseBaseinfo instance with id: " + id);
        try {
            String database=setDatabase(projectId);
           
            McmCaseBaseinfo instance = null;
            List list=getSession().createSQLQuery("select * from "+database+".mcm_case_baseinfo as m where m.case_Id=?")
            .addEntity(McmCaseBaseinfo.class).setString(0, id).list();
            
            if(list!=null&&list.size()>0){
            	instance =(McmCaseBaseinfo) list.get(0);
            	McmRunBaseinfo mcmRunBaseinfo = (McmRunBaseinfo)getSession().createSQLQuery("select * from "+database+".mcm_run_baseinfo "+
                		"where run_id=?").addEntity(McmRunBaseinfo.class).setString(0, instance.getGroupRunId()).uniqueResult();
                instance.setMcmRunBaseinfo(mcmRunBaseinfo);
                List mcm_case_steps_baseinfo_list=getSession().createSQLQuery("select * from "+database+".mcm_case_steps_baseinfo "+
                "where case_id=?").addEntity(McmCaseStepsBaseinfo.class).setString(0, instance.getCaseId()).list();
                instance.setMcmCaseStepsBaseinfos(mcm_case_steps_baseinfo_list);
            }
            return instance;
        }
        catch (Exception re) {
        	re.printStackTrace();
            return null;
        }finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
    }

	/**
	 * Overwrites every column of the case row matched by CASE_ID. It returns true after the
	 * commit, even when no row matched; if anything fails it rolls back the connection and returns
	 * false.
	 */
	public boolean saveCaseState( McmCaseBaseinfo mcmCaseBaseinfo,
			Integer projectId) {
       String database=setDatabase(projectId);
		
		Session session = getSession();
		Connection conn = session.connection();
		try {
			
			session.beginTransaction();
			String sql="update "+database+".mcm_case_baseinfo set CASE_USER_NAME=?"+
					",CASE_NAME=?,CASE_VERSION=?"+
					",CASE_STATE="+mcmCaseBaseinfo.getCaseState()+",CASE_STARTTIME='"+mcmCaseBaseinfo.getCaseStarttime()+
					"',CASE_ENDTIME='"+mcmCaseBaseinfo.getCaseEndtime()+"',GROUP_RUN_ID=?"+
					",GROUP_NAME=?,demand_id=?,CASE_ERROR_DESC=?"+
					",CASE_ERROR_FILE=?,CASE_DESC=?,case_precondition=?"+
					",case_source_Id="+mcmCaseBaseinfo.getCaseSourceId()+" "+
					"where CASE_ID=?";
			PreparedStatement ps = conn.prepareStatement(sql);
			// String.valueOf turns a null field into the four-character text "null", which is then
			// stored in the column instead of SQL NULL.
			ps.setString(1, String.valueOf(mcmCaseBaseinfo.getCaseUserName()));
			ps.setString(2, String.valueOf(mcmCaseBaseinfo.getCaseName()));
			ps.setString(3, String.valueOf(mcmCaseBaseinfo.getCaseVersion()));
			ps.setString(4, String.valueOf(mcmCaseBaseinfo.getGroupRunId()));
			ps.setString(5, String.valueOf(mcmCaseBaseinfo.getGroupName()));
			ps.setString(6, String.valueOf(mcmCaseBaseinfo.getDemandId()));
			ps.setString(7, String.valueOf(mcmCaseBaseinfo.getCaseErrorDesc()));
			ps.setString(8, String.valueOf(mcmCaseBaseinfo.getCaseErrorFile()));
			ps.setString(9, String.valueOf(mcmCaseBaseinfo.getCaseDesc()));
			ps.setString(10, String.valueOf(mcmCaseBaseinfo.getCasePrecondition()));
			ps.setString(11, String.valueOf(mcmCaseBaseinfo.getCaseId()));
		
			ps.executeUpdate();
		
			conn.commit();		
		}catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		} finally {
			if (this.getSession() != null) {
				this.getSession().close();
			}			
		}
		return true;
		
	}
	
	
	public List<String> getCaseTierByExecuteCase(String runId, int type,
			Integer projectId) {
		return null;
	}

	public List<McmCaseBaseinfo> getExecuteCaseByGroupId(Integer parentId,
			int type, String runId, Integer projectId) {
		return null;
	}

	public List<String> queryCaseGroup(String executeUser, Integer runState,
			String runId, Integer projectId) {
		return null;
	}

	public List<McmCaseBaseinfo> queryCaseList(String executeUser,
			Integer runState, String runId, Integer projectId) {
		return null;
	}

	/**
	 * @param runId 用例集合ID
	 * @param type 执行类型
	 * @param caseState 用例状态
	 * @param projectId 项目ID
	 */
	public List<String> getCaseTierByExecuteCase(String runId, int type,
			Integer caseState, Integer projectId) {
		return null;
	}

	/**
	 * @param parentId 用例ID
	 * @param type 执行类型
	 * @param runId 用例集合ID
	 * @param caseState 用例状态
	 * @param projectId 项目ID
	 */
	public List<McmCaseBaseinfo> getExecuteCaseByGroupId(Integer parentId,
			int type, String runId, Integer caseState, Integer projectId) {
		return null;
	}

	public List<McmCaseBaseinfo> BatchfindById(JSONArray caseIdArr,
			Integer projectId) {
		return null;
	}

	@Override
	public boolean BatchsaveCaseState(
			List<McmCaseBaseinfo> mcmCaseBaseinfo, Integer projectId,
			String userName, String errordesc, int caseState) {
		return false;
	}

};
