/*
 * Reads and updates manual-test case records of one project through native SQL on a per-project
 * schema: case base info, case steps, log steps and attached files, plus links to allcase, scene,
 * requirement, run and cycle tables. Each public method builds its own query from the project id
 * and runs it either as a Hibernate SQLQuery mapped to an entity or through the JDBC connection
 * taken from the session. Each closes the session or hands it to closeSession in a finally block,
 * and the class keeps no field besides its logger. Most read methods print the exception and
 * return null or the list read so far instead of throwing. The two update methods commit or roll
 * back on the session's connection and report success as a boolean.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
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
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class McmCaseBaseinfoDAO extends BaseHibernateDAO implements IMcmCaseBaseinfoDAO 
{

	/**
	 * Written to by getIOArg, which logs its generated SQL, and by findById, which logs the id it
	 * looks up.
	 */
	private static final Log log = LogFactory.getLog(McmCaseBaseinfoDAO.class);


	public McmCaseBaseinfoDAO()
	{
	}


	/**
	 * Returns the log steps of one case whose step text is neither null nor empty, ordered by
	 * CASE_STEPS_SEQ and mapped to McmCaseLogStepsBaseinfo; on any failure it prints the stack
	 * trace and returns null rather than an empty list.
	 */
	public List findLogSteps(String caseId, Integer projectId) {
		try {
			
			String database = setDatabase(projectId);
			
			// The schema name is concatenated into the SQL while caseId is bound; Hibernate
			// SQLQuery positions count from 0, unlike the PreparedStatement calls elsewhere in
			// this class, which count from 1.
			return getSession().createSQLQuery(" select * from " + database + ".mcm_case_log_steps_baseinfo "
					+ "where CASE_ID=? and case_steps is not null and case_steps <>'' order by CASE_STEPS_SEQ")
					.addEntity(McmCaseLogStepsBaseinfo.class).setString(0, caseId).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			// The finally block runs after the return value has been computed, so the session is
			// closed on both the success path and the null-returning failure path.
			if(getSession()!=null){
				getSession().close();
			}
		}
	}


	/**
	 * Lists the mcm_case_file rows of a case; the result is an empty list when the case has no
	 * files and null when the query fails.
	 */
	public List findByFile(String caseId, Integer projectId) 
	{
		
		try {
			
			String database = setDatabase(projectId);
			
			StringBuffer sql = new StringBuffer();

			sql.append(" select * from " + database + ".mcm_case_file ");

			sql.append(" where case_id=?");
		
			return getSession().createSQLQuery(sql.toString()).addEntity(McmCaseFile.class).setString(0, caseId).list();

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
		
	}

	/**
	 * Finds the names of the requirements linked through tc_req_scene to the scene of the allcase
	 * row with this table_name and joins them with semicolons, so names A and B give "A;B".
	 * Returns an empty string when nothing matches and null on failure; the schema is built
	 * directly as testcenter_ plus the project id.
	 */
	public String findReqByTableName(String tableName, int projectId)
	{

		StringBuffer sb = new StringBuffer();

		try
		{
			// The subquery is compared with =, so it must yield at most one fk_scene_id; several
			// allcase rows with the same table_name make the query fail and the method return
			// null.
			List list = getSession().createSQLQuery(" select name from testcenter_" + projectId + ".requirement a inner join testcenter_" + projectId + ".tc_req_scene b on a.rqid = b.fk_req_id and a.project_id=b.project_id where  b.project_id = " + projectId + " and b.pk_id =(select fk_scene_id from testcenter_" + projectId + ".allcase c where c.table_name=? and c.project_id=" + projectId + ")").setString(0, tableName).list();
			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{

					sb.append(list.get(i).toString()).append(";");

				}

				if (sb.length() > 0)
				{

					// Removes the separator appended after the last name.
					sb.deleteCharAt(sb.length() - 1);
				}

				return sb.toString();

			}
			else
			{
				return "";
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}
	
	/**
	 * Reads the name and value of each allcase_set_io row of type 5 whose set name matches, in
	 * sequence order, as Arguments of type 5. Returns null, not an empty list, when no row
	 * matches, because the list is created only on the first row; SQL errors reach the caller
	 * after the finally block has closed the result set and statement.
	 */
	public List<Argument> getIOArg(String tableName, int projectId) throws SQLException
    {
        List<Argument> argList = null;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try
        {

            session = getSession();
            conn = session.connection();

            StringBuffer sqlstr = new StringBuffer();
            sqlstr.append(" select ac_io.name,ac_io.value from " + " testcenter_" + projectId + ".allcase_set_io ac_io where ac_io.project_id =");
            sqlstr.append(projectId).append(" and ac_io.type=").append(5).append(" and ac_io.set_Name =?")
                    .append(" order by ac_io.sequence");
            log.info(sqlstr.toString());

            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setString(1, tableName);
            rset = pstmt.executeQuery();
            Argument arg = null;

            while (rset.next())
            {

                if (argList == null)
                {

                    argList = new ArrayList<Argument>();
                }

                // The Argument takes the same type code 5 used in the filter and its name from the
                // first column.
                arg = new Argument(5, rset.getString(1));
                arg.setValue(rset.getString(2));

                argList.add(arg);

            }

            return argList;

        }
        finally
        {
            if (rset != null)
            {
                rset.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
            getSession().close();
        }
    }

	/**
	 * Lists the cases of one run, narrowed by each filter that is not the empty string, then
	 * copies each case's scene and requirement id from allcase and tc_req_scene. A null filter
	 * fails the equals test and adds its clause anyway; a null or non-numeric runState makes
	 * Integer.parseInt throw, so the method returns null.
	 */
	public List findByRunID(String runid, String executor, String caseName,
			String runState, String startDate, String endDate,
			Integer projectId) 
	{
		Session session = getSession();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		
		List<McmCaseBaseinfo> list = new ArrayList<McmCaseBaseinfo>();
		
		try
		{
			String database = setDatabase(projectId);
			
			StringBuffer sql = new StringBuffer();
			sql.append(" select * from " + database + ".mcm_case_baseinfo ");
	
			List<String> params = new ArrayList<String>();
			sql.append(" where GROUP_RUN_ID =?");
			params.add(runid);
	
			if (!"".equals(executor)) {
				sql.append(" and case_user_name like ?");
				params.add("%" + executor + "%");
			}
	
			if (!"".equals(caseName)) {
				sql.append(" and case_name like ?");
				params.add("%" + caseName + "%");
			}
	
			if (!"".equals(runState)) {
				// The state is parsed and inlined as a number instead of being bound, so it takes
				// no entry in params.
				sql.append(" and case_state = ").append(
						Integer.parseInt(runState));
			}
	
			if (!"".equals(startDate)) {
				sql.append(" and case_starttime >= ?");
				params.add(startDate);
			}
	
			if (!"".equals(endDate)) {
				sql.append(" and case_starttime < ?");
				// The end bound gets " 23:59:59" appended, so an end value given as a plain day
				// lets in start times of that day up to, but not including, 23:59:59.
				params.add(endDate.concat(" 23:59:59"));
			}
	
			SQLQuery query = getSession().createSQLQuery(sql.toString());
			// Values are bound in the order their clauses were appended, index 0 being the run id;
			// params keeps each placeholder and its value aligned.
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			list = query.addEntity(
					McmCaseBaseinfo.class).list();
			
			// paramSql collects one t1.pk_id equality per case, joined by or; source ids 7 and 9
			// give and (t1.pk_id=7 or t1.pk_id=9). For a run with no cases the clause is left off
			// and the query reads every allcase row that has a scene.
			StringBuilder paramSql = new StringBuilder();
			StringBuffer sql4 = new StringBuffer();

			sql4.append(" select t1.pk_id,fk_scene_id,fk_req_id from "+ database +".allcase t1 ,"+database+".tc_req_scene t2 where t1.fk_scene_id =t2.pk_id ");
			
			for (McmCaseBaseinfo mcmCaseBaseinfo : list) 
			{
				if(paramSql.length() > 0 )
				{
					paramSql.append(" or ");
				}
				
				paramSql.append("t1.pk_id=").append(mcmCaseBaseinfo.getCaseSourceId());
			}
			
			if(paramSql.length() > 0 )
			{
				sql4.append(" and (").append(paramSql).append(")");
			}
			
			// The ids are already inlined, so the lookup runs as a plain JDBC Statement on the
			// session's connection.
			conn = session.connection();
			st = conn.createStatement();

			rs = st.executeQuery(sql4.toString());
			
			// case source id -> {scene id, requirement id}
			Map<Integer, Integer[]> paramMap = new HashMap<Integer, Integer[]>();
			
			while (rs.next()) 
			{
				// Column 1 is the case source id, columns 2 and 3 the scene and requirement id; a
				// later row with the same pk_id replaces the earlier entry, and getInt turns a
				// NULL into 0.
				paramMap.put(rs.getInt(1), new Integer[]{rs.getInt(2),rs.getInt(3)});
			}	
			
			for (McmCaseBaseinfo mcmCaseBaseinfo : list) 
			{
				// Cases whose source id found no joined scene keep their scene and requirement ids
				// as loaded.
				if(paramMap.containsKey(mcmCaseBaseinfo.getCaseSourceId()))
				{
					Integer[] paramObj = paramMap.get(mcmCaseBaseinfo.getCaseSourceId());
					mcmCaseBaseinfo.setSceneId(paramObj[0]);
	
					mcmCaseBaseinfo.setReqId(paramObj[1]);
					
				}
			}
	
			return list;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}

	/**
	 * Filters like the first findByRunID, but appends the condition string verbatim right after
	 * the run id clause, so it must be empty or start with a connector such as and; it returns the
	 * mapped cases without the scene and requirement lookup.
	 */
	public List findByRunIDAndField(String runid, String executor,
			String caseName, String runState, String startDate, String endDate,
			String condition, Integer projectId) 
	{
		try 
		{
			String database = setDatabase(projectId);
			
			StringBuffer sql = new StringBuffer();

			sql.append(" select * from " + database
					+ ".mcm_case_baseinfo ");

			List<String> params = new ArrayList<String>();
			sql.append(" where GROUP_RUN_ID =? ").append(condition);
			params.add(runid);

			if (!"".equals(executor)) {
				sql.append(" and case_user_name like ?");
				params.add("%" + executor + "%");
			}

			if (!"".equals(caseName)) {
				sql.append(" and case_name like ?");
				params.add("%" + caseName + "%");
			}

			if (!"".equals(runState)) {
				sql.append(" and case_state = ").append(
						Integer.parseInt(runState));
			}

			if (!"".equals(startDate)) {
				sql.append(" and case_starttime >= ?");
				params.add(startDate);
			}

			if (!"".equals(endDate)) {
				sql.append(" and case_starttime < ?");
				params.add(endDate.concat(" 23:59:59"));
			}

			SQLQuery query = getSession().createSQLQuery(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			return query.addEntity(
					McmCaseBaseinfo.class).list();

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}

	
	
	/**
	 * Lists the cases of each run tied to the plan_cycle_set row with this cycle id and set table
	 * name in the project, reading columns by hand through JDBC rather than entity mapping. Each
	 * case gets a new McmRunBaseinfo holding only its run id; returns null on failure.
	 */
	public List<McmCaseBaseinfo> findCaseBySetAndCycle(String setTableName,
			String cycleId, Integer projectId) {
		try {
			String database = setDatabase(projectId);

			StringBuffer sql = new StringBuffer();

			sql.append(" select *  from " + database
					+ ".mcm_case_baseinfo as c inner join " + database
					+ ".mcm_run_baseinfo as r ");
			sql.append(" on c.GROUP_RUN_ID = r.RUN_ID inner join "
					+ database
					+ ".plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id where r.RUN_PROJECT_ID = ")
					.append(projectId);

			sql.append(" and pc.cycle_id = ?")
					.append(" and pc.Set_Table_Name = ?")
					.append(" and pc.project_Id = ").append(projectId);

			Session session = getSession();
			Connection conn = session.connection();
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			ps.setString(1, cycleId);
			ps.setString(2, setTableName);
			ResultSet rs = ps.executeQuery();
			List<McmCaseBaseinfo> mcList = new ArrayList<McmCaseBaseinfo>();
			McmCaseBaseinfo mc = null;

			while (rs.next()) {
				mc = new McmCaseBaseinfo();
				mc.setCaseId(rs.getString("c.CASE_ID"));
				mc.setCaseUserName(rs.getString("c.CASE_USER_NAME"));
				mc.setCaseName(rs.getString("c.CASE_NAME"));
				mc.setCaseVersion(rs.getString("c.CASE_VERSION"));
				mc.setCaseState(rs.getInt("c.CASE_STATE"));
				// rs.getDate returns a java.sql.Date, which carries no time of day, for both the
				// start and the end time.
				mc.setCaseStarttime(rs.getDate("c.CASE_STARTTIME"));
				mc.setCaseEndtime(rs.getDate("c.CASE_ENDTIME"));
				mc.setGroupName(rs.getString("c.GROUP_NAME"));
				mc.setDemandId(rs.getString("c.demand_id"));
				mc.setCaseErrorDesc(rs.getString("c.CASE_ERROR_DESC"));
				mc.setCaseErrorFile(rs.getString("c.CASE_ERROR_FILE"));
				mc.setCaseDesc(rs.getString("c.CASE_DESC"));
				mc.setCasePrecondition(rs.getString("c.case_precondition"));
				mc.setCaseSourceId(rs.getInt("case_source_Id"));

				McmRunBaseinfo mcr = new McmRunBaseinfo();
				mcr.setRunId(rs.getString("r.RUN_ID"));

				mc.setMcmRunBaseinfo(mcr);

				mcList.add(mc);
			}
			return mcList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}

		/**
		 * Returns one page of cases assigned exactly to the executor across the project's runs,
		 * each with its run name and, through two follow-up queries per case, its scene and
		 * requirement id. On failure it returns the cases read so far instead of null.
		 */
		public List<McmCaseBaseinfo> taskCaseByRunID(Integer projectId,
				String executor, Integer pageIndex, Integer pageCount) {
			List<McmCaseBaseinfo> mcmCaseBaseInfoList = new ArrayList<McmCaseBaseinfo>();
			Connection conn =null;
			PreparedStatement ps=null;
			ResultSet rs=null;
			try 
			{
				String database = setDatabase(projectId);
		
				String sql = "select c.CASE_ID,c.CASE_USER_NAME,c.CASE_NAME,c.CASE_VERSION,c.CASE_STATE,c.CASE_STARTTIME,c.CASE_ENDTIME,c.GROUP_NAME,c.demand_id,c.CASE_DESC," +
								"c.CASE_ERROR_DESC,c.CASE_ERROR_FILE,c.case_precondition,c.case_source_Id,c.group_run_id,r.RUN_NAME from "
								+ database + ".mcm_case_baseinfo as c "
								+ "inner join "
								+ database
								+ ".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID " +
								"where r.RUN_PROJECT_ID =? and c.case_user_name =? limit ?,?";
				
				conn= getSession().connection();
				
				ps=conn.prepareStatement(sql);
				ps.setInt(1, projectId);
				ps.setString(2, executor);
				// Pages count from 1: pageIndex 3 with pageCount 20 gives offset 40, which is rows
				// 41 to 60. A pageIndex below 1 gives a negative offset, which MySQL rejects, and
				// the empty list is returned.
				ps.setInt(3, (pageIndex-1) * pageCount);
				ps.setInt(4, pageCount);
				rs=ps.executeQuery();
				
				McmCaseBaseinfo mcmCaseBaseinfo=null;
				while (rs.next()) 
				{
					mcmCaseBaseinfo=new McmCaseBaseinfo();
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
				for(McmCaseBaseinfo caseInfo:mcmCaseBaseInfoList){
					String sql3="select fk_scene_id from "+database+ ".allcase where pk_id="+caseInfo.getCaseSourceId();
					
					// uniqueResult gives null when no allcase row matches and throws when several
					// do; the cast to Integer throws ClassCastException for any other value type,
					// which ends the loop and returns the cases as read.
					Object sceneId=getSession().createSQLQuery(sql3).uniqueResult();
					
					if (sceneId!=null&&!sceneId.equals("")) {
						caseInfo.setSceneId((Integer) sceneId);
					}
					
					String sql4 = 
							" select fk_req_id from "+ database 
							+".allcase t1 ,"+database+".tc_req_scene t2 " +
							"where t1.pk_id="+caseInfo.getCaseSourceId()+" and t1.fk_scene_id =t2.pk_id";

					Object reqId=getSession().createSQLQuery(sql4).uniqueResult();
					
					if(reqId!=null&&!reqId.equals("")){
						caseInfo.setReqId((Integer) reqId);
					 }
				}
				
				rs.close();
				ps.close();
				conn.close();
				
				return mcmCaseBaseInfoList;
			} catch (Exception ex) {
				ex.printStackTrace();
				return mcmCaseBaseInfoList;
			}finally{
				if(getSession()!=null){
					getSession().close();
				}
			}
		}

	/**
	 * Returns the cycle id of the plan_cycle_set row that the run points to. When no row matches,
	 * uniqueResult gives null, the session is still closed, and unboxing null into the int return
	 * throws NullPointerException.
	 */
	public int getCycleIdByRunId(String runId, int projectId) throws SQLException {
		String sql = "select pcs.cycle_id from testcenter_"+projectId+".mcm_run_baseinfo mrb,testcenter_"+projectId+".plan_cycle_set pcs where mrb.cycle_set_id=pcs.pk_id and run_id=?";
	    Integer cycleId = (Integer) getSession().createSQLQuery(sql).setString(0, runId).uniqueResult();
	    getSession().close();
	    return cycleId;
	}

	

	/**
	 * Counts the cases assigned exactly to the executor across the project's runs, with the same
	 * join and filters as taskCaseByRunID. It opens its own session with openSession and releases
	 * result set, statement, connection and session together through closeSession; returns 0 when
	 * nothing matches and null on failure.
	 */
	public Integer taskCaseCount(Integer projectId, String executor) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int taskCaseCount=0;
		try 
		{
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select count(c.CASE_ID) as c from testcenter_"+projectId+".mcm_case_baseinfo as c ");
			sql.append("inner join testcenter_"+projectId+".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID ");
			sql.append("where r.RUN_PROJECT_ID = ").append(projectId);
			sql.append(" and c.case_user_name =?");
		
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, executor);
			rs = ps.executeQuery();

			if (rs.next()) {
				taskCaseCount = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return taskCaseCount;
	}

	/**
	 * Returns every case of the run with no further filter or scene lookup; null on failure.
	 */
	public List<McmCaseBaseinfo> findByRunID(String runid,Integer projectId) 
	{
		List<McmCaseBaseinfo> list = new ArrayList<McmCaseBaseinfo>();
		String database = setDatabase(projectId);
		try {
			String hql = "select * from "+database+".mcm_case_baseinfo  where GROUP_RUN_ID=?";
		
		 list = getSession().createSQLQuery(hql).addEntity(
					McmCaseBaseinfo.class).setString(0, runid).list();
	
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}
	


	/**
	 * Loads the non-empty steps of a case in sequence order and, when there is at least one,
	 * attaches to each the single McmCaseBaseinfo found by the first step's case id. Returns the
	 * empty list when the case has no such steps; if several case rows share that id, uniqueResult
	 * throws and the method returns null.
	 */
	public List findBySteps(String caseId, Integer projectId) {
		
		List<McmCaseStepsBaseinfo> list = new ArrayList<McmCaseStepsBaseinfo>();
		
		
		try {

			String database =setDatabase(projectId);				
				list = getSession().createSQLQuery(
								" select * from "
										+ database
										+ ".mcm_case_steps_baseinfo "
										+ "where CASE_ID=?"
										+ " and case_steps is not null and case_steps <>'' "
										+ "order by CASE_STEPS_SEQ")
						.addEntity(McmCaseStepsBaseinfo.class).setString(0, caseId).list();

				if(list.size()!=0){
				String sql = "select * from " + database
						+ ".mcm_case_baseinfo where case_id=?";

				McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo) getSession()
						.createSQLQuery(sql).addEntity(McmCaseBaseinfo.class)
						.setString(0, list.get(0).getCaseId())
						.uniqueResult();
				
				
				for (McmCaseStepsBaseinfo mcmCaseStepsBaseinfo : list) {

					mcmCaseStepsBaseinfo.setMcmCaseBaseinfo(mcmCaseBaseinfo);
				}
				return list;
				}
			return list;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}
	
	
	/**
	 * Loads the first case row with this id, then its run by GROUP_RUN_ID and all its steps, here
	 * without the empty-step filter or ordering of findBySteps. Returns null both when no row
	 * matches and on failure.
	 */
	public McmCaseBaseinfo findById(String id, Integer projectId) {
		log.debug("getting McmCaseBaseinfo instance with id: " + id);
		McmCaseBaseinfo instance = null;
		try {
			String database = setDatabase(projectId);
			
			List list = getSession().createSQLQuery(
							"select * from " + database + ".mcm_case_baseinfo as m where m.case_Id=?")
					.addEntity(McmCaseBaseinfo.class).setString(0, id).list();
			
			if (list != null && list.size() > 0) {

				instance = (McmCaseBaseinfo) list.get(0);

				McmRunBaseinfo mcmRunBaseinfo = (McmRunBaseinfo) getSession()
						.createSQLQuery(
								"select * from "
										+ database
										+ ".mcm_run_baseinfo where run_id=?").addEntity(
								McmRunBaseinfo.class).setString(0, instance.getGroupRunId()).uniqueResult();

				
				instance.setMcmRunBaseinfo(mcmRunBaseinfo);
				instance.setMcmCaseStepsBaseinfos(getSession().createSQLQuery(
						"select * from " + database + ".mcm_case_steps_baseinfo "
								+ "where case_id=?").addEntity(
						McmCaseStepsBaseinfo.class).setString(0, instance.getCaseId()).list());
			}
			return instance;

		} catch (Exception re) {
			re.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}
	
	/**
	 * Builds one query with an m.case_Id=? clause per array element joined by or, so three ids
	 * give where m.case_Id=? or m.case_Id=? or m.case_Id=?. An empty array leaves nothing after
	 * where, the query fails and the method returns null.
	 */
	public List<McmCaseBaseinfo> BatchfindById(JSONArray caseIdArr, Integer projectId) {
		List<McmCaseBaseinfo> caseList=new ArrayList<McmCaseBaseinfo>();
		String database = setDatabase(projectId);
		McmCaseBaseinfo instance = null;
		String str="";
		for(int i=0;i<caseIdArr.size();i++ ){
			if(str.length()>0){
				str=str+" or";
			}
			str=str+" m.case_Id=?";
		}
		
		try {
			
			SQLQuery query = getSession().createSQLQuery(
							"select * from " + database + ".mcm_case_baseinfo as m where"+str);
			for(int i=0;i<caseIdArr.size();i++ ){
				// Element i binds to the i-th placeholder, counting from 0 as Hibernate does.
				query.setString(i, caseIdArr.getString(i));
			}
			List list = query.addEntity(McmCaseBaseinfo.class).list();
			
			if (list != null && list.size() > 0) {

				for(int x=0;x<list.size();x++){
					instance = (McmCaseBaseinfo) list.get(x);
					caseList.add(instance);
				}
				// only the first case gets its run info attached
				McmRunBaseinfo mcmRunBaseinfo = (McmRunBaseinfo) getSession()
						.createSQLQuery(
								"select * from "
										+ database
										+ ".mcm_run_baseinfo where run_id=?").addEntity(
								McmRunBaseinfo.class).setString(0, caseList.get(0).getGroupRunId()).uniqueResult();
				
				caseList.get(0).setMcmRunBaseinfo(mcmRunBaseinfo);
			}
			return caseList;
			
			
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}	

	
	/**
	 * Overwrites the columns of the case row with this CASE_ID from the fields of the given
	 * object, in a transaction begun on the session and committed on its connection. Returns true
	 * after commit; on any failure it rolls back, prints the error and returns false.
	 */
	public boolean saveCaseState(McmCaseBaseinfo mcmCaseBaseinfo,
			Integer projectId) {
		
		String database = setDatabase(projectId);
		Session session = getSession();
		Connection conn = session.connection();

		try {
			session.beginTransaction();
			
			String sql = "update " + database + ".mcm_case_baseinfo " +
					"set CASE_USER_NAME=?," +
							"CASE_NAME=?," +
							"CASE_VERSION=?," +
							"CASE_STATE=?," +
							"CASE_STARTTIME=?," +
							"CASE_ENDTIME=?," +
							"GROUP_RUN_ID=?," +
							"GROUP_NAME=?,demand_id=?," +
							"CASE_ERROR_DESC=?," +
							"CASE_ERROR_FILE=?," +
							"CASE_DESC=?," +
							"case_precondition=?,"+
							"case_source_Id=? " +
									
			 "where CASE_ID=?";

			PreparedStatement ps = conn.prepareStatement(sql);

			// y counts JDBC positions from 1, so these calls must follow the column order of the
			// SQL, ending with CASE_ID for the where clause.
			int y = 1;
			ps.setString(y++, mcmCaseBaseinfo.getCaseUserName());
			ps.setString(y++, mcmCaseBaseinfo.getCaseName());
			ps.setString(y++, mcmCaseBaseinfo.getCaseVersion());
			ps.setObject(y++, mcmCaseBaseinfo.getCaseState());
			ps.setObject(y++, mcmCaseBaseinfo.getCaseStarttime());
			ps.setObject(y++, mcmCaseBaseinfo.getCaseEndtime());
			ps.setString(y++, mcmCaseBaseinfo.getGroupRunId());
			ps.setString(y++, mcmCaseBaseinfo.getGroupName());
			ps.setString(y++, mcmCaseBaseinfo.getDemandId());
			ps.setString(y++, mcmCaseBaseinfo.getCaseErrorDesc());
			ps.setString(y++, mcmCaseBaseinfo.getCaseErrorFile());
			ps.setString(y++, mcmCaseBaseinfo.getCaseDesc());
			ps.setString(y++, mcmCaseBaseinfo.getCasePrecondition());
			ps.setObject(y++, mcmCaseBaseinfo.getCaseSourceId());
			ps.setString(y++, mcmCaseBaseinfo.getCaseId());

			ps.executeUpdate();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		}finally{
			
			if(getSession()!=null){
				getSession().close();
			}
			
		}
		return true;
	}

	
	
	/**
	 * Sets the given state, the time from StringUtil.getNow and the given user name on each listed
	 * case, keeping each case's own error description. All rows go through one prepared statement
	 * in one transaction; on failure the connection is rolled back and false is returned.
	 */
	public boolean BatchsaveCaseState(List<McmCaseBaseinfo> caseList,
			Integer projectId,String userName,String errordesc,int caseState) {
		
		McmCaseBaseinfo mcmCaseBaseinfo = null;
		
		String database = setDatabase(projectId);
		Session session = getSession();
		Connection conn = session.connection();

		try {
			
			session.beginTransaction();
			
			
			String sql = "update " + database + ".mcm_case_baseinfo " +
					"set CASE_STATE=?,CASE_STARTTIME=?,CASE_ERROR_DESC=?,CASE_USER_NAME=? where CASE_ID=?";
			
			
			PreparedStatement ps = conn.prepareStatement(sql);
		
			for(int i=0;i<caseList.size();i++){
				
				
				mcmCaseBaseinfo=caseList.get(i);
				
				int y = 1;
				ps.setInt(y++, caseState);
				ps.setTimestamp(y++, StringUtil.getNow());
				ps.setString(y++, mcmCaseBaseinfo.getCaseErrorDesc());
				ps.setString(y++, userName);
				ps.setString(y++, mcmCaseBaseinfo.getCaseId());
				ps.addBatch();
				// flush the batch periodically
				if (i % 100 == 0) {
					// i % 100 is 0 at i = 0, 100, 200 and so on, so for 250 cases batches are sent
					// after the 1st, 101st and 201st rows, and the call after the loop sends the
					// last 49.
					ps.executeBatch();
				}
			}
			
			// Sends the rows added since the last flush; an empty list runs an empty batch,
			// commits and returns true.
			ps.executeBatch();
			
			conn.commit();
			
			return true;
			
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}
	
	
	/**
	 * Returns the tier of each run case whose allcase row has level 1, only unassigned cases when
	 * type is 0 and assigned ones otherwise, and only the given state unless caseState is -1. A
	 * null caseState throws while unboxing inside the try, so the empty list is returned; the
	 * schema comes from DefaultSchema.getDatabase.
	 */
	public List<String> getCaseTierByExecuteCase(String runId, int type,
			Integer caseState, Integer projectId) {
		
		List<String> tierList = new ArrayList<String>();
		Session session = getSession();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {

			String condition = "";	
			if (type == 0) {
				condition = " and a.case_user_name is null";
			} else {

				condition = " and a.case_user_name is not null";
			}

			if (caseState != -1) {
				condition += " and case_state =" + caseState;
			}

			conn = session.connection();
			String sql = "select tier from "+DefaultSchema.getDatabase(projectId)+".mcm_case_baseinfo a inner join "+DefaultSchema.getDatabase(projectId)+".allcase b on a.case_source_id = b.pk_id where b.level = 1" +condition
			+" and a.group_run_id = ?";
			PreparedStatement ps = conn.prepareStatement(sql);
			// stmt refers to the same statement so the finally block can pass it to closeSession.
			stmt = ps;
			ps.setString(1, runId);
			
			rset = ps.executeQuery();
			while (rset.next()) {

				tierList.add(rset.getString("tier"));
			}

			return tierList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return tierList;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	
	
	/**
	 * Lists run cases with the same assignment and state filters as getCaseTierByExecuteCase,
	 * limited to children of parentId unless it is -1. Only the -1 branch keeps cases with no
	 * allcase row, because the parent_id test drops rows where b is null; getInt reports their
	 * parent id as 0.
	 */
	public List<McmCaseBaseinfo> getExecuteCaseByGroupId(Integer parentId,
			int type, String runId, Integer caseState, Integer projectId) {
		
		List<McmCaseBaseinfo> caseList = new ArrayList<McmCaseBaseinfo>();
		Session session = getSession();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			String sql = null;	
			
			String condition = "";
			
			if (type == 0) {
				condition = " and a.case_user_name is null";
			} else {

				condition = " and a.case_user_name is not null";
			}

			if (caseState != -1) {
				condition += " and a.case_state =" + caseState;
			}
			
			
			if(parentId==-1){
				sql = "select a.case_id,case_name,b.parent_id,a.case_user_name,a.case_state from "+DefaultSchema.getDatabase(projectId)+".mcm_case_baseinfo a left join "+DefaultSchema.getDatabase(projectId)+".allcase b on a.case_source_id = b.pk_id" +
				" where 1 = 1" +condition+" and a.group_run_id = ?";		
			}else{
				sql = "select a.case_id,case_name,b.parent_id,a.case_user_name,a.case_state from "+DefaultSchema.getDatabase(projectId)+".mcm_case_baseinfo a left join "+DefaultSchema.getDatabase(projectId)+".allcase b on a.case_source_id = b.pk_id" +
						" where b.parent_id = "+parentId+condition+" and a.group_run_id = ?";
			}
			
			PreparedStatement ps = conn.prepareStatement(sql);
			stmt = ps;
			ps.setString(1, runId);
			rset = ps.executeQuery();
			while (rset.next()) {

				McmCaseBaseinfo mcmCaseBaseinfo = new McmCaseBaseinfo();

				mcmCaseBaseinfo.setCaseId(rset.getString("case_id"));
				mcmCaseBaseinfo.setCaseName(rset.getString("case_name"));
				mcmCaseBaseinfo.setParentId(rset.getInt("parent_id"));
				mcmCaseBaseinfo.setCaseState(rset.getInt("case_state"));
				mcmCaseBaseinfo.setCaseUserName(rset.getString("case_user_name"));
				caseList.add(mcmCaseBaseinfo);
			}

			return caseList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return caseList;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	
	/**
	 * Lists the run's cases with their state and parent id, limited to one executor unless
	 * executeUser is the empty string and to one state unless runState is -1.
	 */
	public List<McmCaseBaseinfo> queryCaseList(String executeUser, Integer runState,
			String runId, Integer projectId) {

		List<McmCaseBaseinfo> caseList = new ArrayList<McmCaseBaseinfo>();
		Session session = getSession();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select a.case_id,case_name,a.case_state,b.parent_id from "+DefaultSchema.getDatabase(projectId)+".mcm_case_baseinfo a left join "+DefaultSchema.getDatabase(projectId)+
					".allcase b on a.case_source_id = b.pk_id where a.group_run_id = ?");
			
			
			if (!"".equals(executeUser)) {
				sql.append(" and a.case_user_name =?");
			}

			if (runState != -1) {
				sql.append(" and a.case_state =").append(runState);
			}

			PreparedStatement ps = conn.prepareStatement(sql.toString());
			stmt = ps;
			ps.setString(1, runId);
			// The executor placeholder is always the second, so its binding must depend on the
			// same test that appended it; the state is inlined and takes no placeholder.
			if (!"".equals(executeUser)) {
				ps.setString(2, executeUser);
			}
			rset = ps.executeQuery();
			while (rset.next()) {

				McmCaseBaseinfo mcmCaseBaseinfo = new McmCaseBaseinfo();

				mcmCaseBaseinfo.setCaseId(rset.getString("case_id"));
				mcmCaseBaseinfo.setCaseName(rset.getString("case_name"));
				mcmCaseBaseinfo.setCaseState(rset.getInt("case_state"));
				mcmCaseBaseinfo.setParentId(rset.getInt("parent_id"));

				caseList.add(mcmCaseBaseinfo);
			}

			return caseList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return caseList;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}	
	
	/**
	 * Returns the tier of each run case whose allcase row has level 1, with the same optional
	 * filters as queryCaseList. The level test on the joined table drops cases without an allcase
	 * row despite the left join, and a tier shared by several cases appears once for each of them.
	 */
	public List<String> queryCaseGroup(String executeUser, Integer runState,
			String runId, Integer projectId) {

		List<String> tierList = new ArrayList<String>();
		Session session = getSession();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select b.tier from "+DefaultSchema.getDatabase(projectId)+".mcm_case_baseinfo a left join "+DefaultSchema.getDatabase(projectId)+
					".allcase b on a.case_source_id = b.pk_id where b.level = 1 and a.group_run_id = ?");
			
			
			if (!"".equals(executeUser)) {
				sql.append(" and a.case_user_name =?");
			}

			if (runState != -1) {
				sql.append(" and a.case_state =").append(runState);
			}

			PreparedStatement ps = conn.prepareStatement(sql.toString());
			stmt = ps;
			ps.setString(1, runId);
			if (!"".equals(executeUser)) {
				ps.setString(2, executeUser);
			}
			rset = ps.executeQuery();
			while (rset.next()) {
				tierList.add(rset.getString("tier"));
			}

			return tierList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return tierList;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}	
	
}
