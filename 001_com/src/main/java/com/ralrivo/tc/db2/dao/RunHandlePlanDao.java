/*
 * Copies a stored test plan into run tables for manual execution. sendHandlerTestDate looks up the
 * plan's set name in testplan, reads its groups from plan_set, and expands each group through
 * allset_set, following one nested level. It then reads the cases from allcase and their steps
 * from manualcase, and writes a run row, case rows and step rows into the mcm_ tables. Overloads
 * without a Connection parameter take one from the Hibernate session and delegate to the overload
 * that has one. SQL errors are printed and swallowed, so callers get null, empty lists or status
 * strings rather than exceptions.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.IRunHandlePlanDao;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.util.UUIDHexGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 测试计划执行DAO
 */
public class RunHandlePlanDao extends UserInfoDAO implements IRunHandlePlanDao {
	
	/**
	 * Source of the JDBC connection for the overloads that call session.connection(); setSession
	 * must have been called before any of them runs.
	 */
	protected Session session=null;
	protected DataSource dataSource = null;
	
	Logger log = Logger.getLogger(RunHandlePlanDao.class);
	public void setProjectId(String projectId){
		
	}
	
	public void setSession(Session _session){
		session=_session;
	}
	
	/**
	 * Opens a connection from the session, delegates the lookup and closes the connection in
	 * finally; returns null when the query raises SQLException.
	 */
	public String getTestPlanSet(TestSet set,String projectId){
		Connection conn = null;
		
		try {
			conn = session.connection();
			return getTestPlanSet(set,conn,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	/**
	 *根据测试计划的名称从testplan表中取testset
	 * @param set
	 * @throws SQLException 
	 */
	
	public String getTestPlanSet(TestSet set,Connection conn,String projectId) throws SQLException
	{ 
		String sql="select * from testplan where project_id=? and name=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, projectId);
		stmt.setString(2, set.getName());
		rs = stmt.executeQuery();
		log.debug(sql);
		String testset = null;
		// If several testplan rows match the project and name, the loop keeps the TESTSET of the
		// last row read; no match leaves null.
		while(rs.next())
		{
			testset = rs.getString("TESTSET");
		}
		return testset;
	}
	/**
	 *根据计划集合或者用例集合名称获得其下面的用例集合或者用例，
	 * @param set
	 */
	@SuppressWarnings("unchecked")
	public List getCaseOrPlanSet(String settable,Integer tabletype,HandlePlanModel hpm,String projectId,Connection conn)
	{
		// Same lookup as the overload that takes conn before projectId, but this variant takes
		// ownership of conn and closes it once the delegate returns.
		List list = new ArrayList();
		try{
			list = this.getCaseOrPlanSet(settable, tabletype, hpm, conn,projectId);
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Reads rows of plan_set (tabletype 1) or allset_set (tabletype 2) whose set_name is settable,
	 * and turns each row into a HandleTestCase stamped with hpm's plan id. For plan_set rows,
	 * case_name becomes the group name and table_name names the set to expand next. For allset_set
	 * rows, case_name is the case name and the group comes from hpm. Any other tabletype leaves
	 * table null, the query fails and an empty list is returned.
	 */
	@SuppressWarnings("unchecked")
	public List getCaseOrPlanSet(String settable,Integer tabletype,HandlePlanModel hpm,Connection conn,String projectId) {
		 
			PreparedStatement stmt = null;
			PreparedStatement stmt1 = null;
			ResultSet rs = null;
			ResultSet rst = null;
			List list = new ArrayList();
			String sql = null;
			String sql1 =null;
			String table = null;
			HandleTestCase htc = null;
			if(tabletype == 1){
				table = "plan_set";
			}else if(tabletype==2){
				table = "allset_set";
			}
			try {
				
				sql="select * from "+table+" where project_id=? and set_name=?";
	             
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);
				stmt.setString(2, settable);
				// A second statement on the same table is re-bound for each nested set, so the
				// outer result set rs is not disturbed while nested rows are read.
				sql1="select * from "+table+" where project_id=? and set_name=?";
				stmt1 = conn.prepareStatement(sql1);
				rs = stmt.executeQuery();
				
				
				
				log.debug(sql);
				while(rs.next())
				{    
					htc = new HandleTestCase();
					
					htc.setPlanid(hpm.getPlanid());
					if(tabletype == 1){
					htc.setGroupsetname(rs.getString("case_name"));
					htc.setTablename(rs.getString("table_name"));
					list.add(htc);
					}else if(tabletype==2){
						htc.setCasename(rs.getString("case_name"));
						htc.setGroupsetname(hpm.getGroupname());
						// case_type为1时，table_name是下一级集合的名称，展开其下面的用例
						if(rs.getInt("case_type") == 1){
							String setname = rs.getString("table_name");
							stmt1.setString(1, projectId);
							stmt1.setString(2, setname);
				             
							rst = stmt1.executeQuery();
							log.debug(sql1);
							while(rst.next()){
								htc = new HandleTestCase();
								
								htc.setPlanid(hpm.getPlanid());
								htc.setCasename(rst.getString("case_name"));
								htc.setGroupsetname(hpm.getGroupname());

									htc.setTablename(rst.getString("table_name"));
									list.add(htc);

								
								
							}
							rst.close();
							// The case_type 1 row itself is not added; only one level is followed,
							// so nested rows are added with their table_name whatever their own
							// case_type.
							continue;
						}
						// For a set S with rows (A, type 0, T1) and (B, type 1, S2), where S2
						// holds (C, T2) and (D, T3), the list ends as A/T1, C/T2, D/T3.
						htc.setTablename(rs.getString("table_name"));
						list.add(htc);
					}
					
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			finally{
				try {
										
					rs.close();
				
				} catch (Exception e) {
					e.printStackTrace();					
				}
			
			}
			return list;

	}
	
	/**
	 * Builds one HandleTestCase per allcase row whose table_name matches htc's. Each gets a fresh
	 * UUID case id, state 0, and htc's group set name and plan id. Closes both statements and conn
	 * in finally.
	 */
	public List getCase(HandleTestCase htc,String projectId,Connection conn){
		PreparedStatement pstmt = null;
		PreparedStatement stmt = null;
		
		ResultSet rs = null;
		
		List list = new ArrayList();
		HandleTestCase newhtc = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select a.rqid,a.name,a.group_name,a.version,a.description,a.precondition,a.table_name ");
		sb.append(" from allcase a ");
		sb.append(" where a.project_id = ? and a.table_name = ? ");
		String sql = "select * from allcase where project_id=? and table_name=?";
		try{
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, projectId);
			pstmt.setString(2, htc.getTablename());
			rs = pstmt.executeQuery();			
			while(rs.next())
			{
				newhtc = new HandleTestCase();
				newhtc.setCaseid(UUIDHexGenerator.generate());
				newhtc.setCasename(rs.getString("name"));
				newhtc.setGroupsetname(htc.getGroupsetname());//i.e.set_name
				newhtc.setGroupcasename(rs.getString("group_name"));
				newhtc.setRiq(rs.getInt("rqid"));
				newhtc.setTablename(rs.getString("table_name"));
				newhtc.setCasestate(0);
				newhtc.setVersion(rs.getString("version"));
				newhtc.setDescription(rs.getString("description"));
				newhtc.setPlanid(htc.getPlanid());
				// A null precondition is stored as an empty string.
				newhtc.setPrecondition(rs.getString("precondition")==null?"":rs.getString("precondition"));
				list.add(newhtc);
			}
			// Only when the column-list query returns no rows is the lookup repeated with select
			// *; rows from this path get a single space as precondition instead of the column
			// value.
			if(list.size() < 1){
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);
				stmt.setString(2, htc.getTablename());
				rs = stmt.executeQuery();
				log.debug(sql);
				while(rs.next()){
					newhtc = new HandleTestCase();
					newhtc.setCaseid(UUIDHexGenerator.generate());
					newhtc.setCasename(rs.getString("name"));
					newhtc.setGroupsetname(htc.getGroupsetname());
					newhtc.setGroupcasename(rs.getString("group_name"));						
					newhtc.setRiq(rs.getInt("rqid"));						
					newhtc.setTablename(rs.getString("table_name"));
					newhtc.setCasestate(0);
					newhtc.setVersion(rs.getString("version"));
					newhtc.setDescription(rs.getString("description"));
					newhtc.setPlanid(htc.getPlanid());
					newhtc.setPrecondition(" ");
					list.add(newhtc);
				}
			}
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		finally{
			try {
				if(pstmt!=null)
					pstmt.close();
				
				if(stmt!=null)
					stmt.close();
				
				if(conn!=null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Takes a connection from the session and delegates; any exception is printed and null is
	 * returned.
	 */
	public String sendHandlerTestDate(TestSet set,HandlePlanModel hpm,String projectId){
		Connection conn = null;
		String testset = null;
		try{
			conn = session.connection();
			return sendHandlerTestDate(set, hpm, conn, projectId);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return testset;
		
	}
	/**
	 * Returns "success" when at least one group expanded to entries. When the plan's set has
	 * groups but none has entries, it returns a message saying no cases could be added. When the
	 * set has no groups at all, it returns a message saying the test has no test set.
	 */
	public String sendHandlerTestDate(TestSet set,HandlePlanModel hpm,Connection conn,String projectId){
		List planlist = null;
		List setlist = null;
		List caselist = null;
		String table = null;//存放plan_set表中的table_name
		int casetype = 0;
		// runflag lets insertRunPlanDate run at most once, just before the first case is written
		// and only if some group has entries; caseflag records that any group had entries.
		boolean runflag = true;
		boolean caseflag=false;
		String testset = null;
		try {
			testset = this.getTestPlanSet(set,conn,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		planlist = getCaseOrPlanSet(testset,1,hpm,conn,projectId);
	    if(planlist.size()>0){
	    	for(int seti=0;seti<planlist.size();seti++){
	    		table = ((HandleTestCase)planlist.get(seti)).getTablename();
	    		// hpm's group name is overwritten per group so that the allset_set lookup stamps
	    		// each entry with the group currently being expanded.
	    		hpm.setGroupname(((HandleTestCase)planlist.get(seti)).getGroupsetname());
	    		setlist = getCaseOrPlanSet(table,2,hpm, projectId,conn);
	    		if(setlist.size()>0){
	    			caseflag=true;
	    			if(runflag){
	    				insertRunPlanDate(hpm,projectId,conn);
	    				runflag=false;
	    			}
	    			//生成runid后，再把用例插入到数据库中
	    			for(int casej=0;casej<setlist.size();casej++){
	    				
	    				//根据调度队列集合查询用例集合下面的调度队列和用例
	    				caselist = this.getCase((HandleTestCase)setlist.get(casej),projectId,conn);
	    				//记录已插入的用例名称，防止将相同的用例重复插入
	    				List resetList = new ArrayList();
	    				// resetList is rebuilt for each setlist entry, so duplicate case names are
	    				// suppressed only within one table, not across tables or groups.
	    				for(int i=0;i<caselist.size();i++){	    		    						
	    					if(!resetList.contains(((HandleTestCase)caselist.get(i)).getCasename()))
			    			{
	    						insertHandleTest(((HandleTestCase)caselist.get(i)),projectId,conn);
			    				// Steps are fetched by the case's table_name and tagged with the
			    				// freshly generated case id, so each inserted case gets its own
			    				// copy of that table's manualcase steps.
			    				insertCaseSteps(getManualCaseSteps(((HandleTestCase)caselist.get(i)).getCaseid(),((HandleTestCase)caselist.get(i)).getGroupcasename(),((HandleTestCase)caselist.get(i)).getTablename(),projectId,conn),projectId,conn);

	    						resetList.add(((HandleTestCase)caselist.get(i)).getCasename());
			    			}	
	    				}
	    			}
	    		}
	    	}
	    	if(caseflag)
	    		return "success";
	    	return "没有用例可添加，执行手工失败！";
	    }
		return "该测试没有测试集！";
	}
	
	/**
	 * 将用例插入到mcm_case_baseinfo表中
	 */
	public void insertHandleTest(HandleTestCase htc,String projectId,Connection conn)
	{
		
		PreparedStatement pstmt = null;
		
		
		// Positional insert that relies on mcm_case_baseinfo having exactly these 14 columns in
		// this order; positions 2, 6, 7, 11 and 12 are written as null.
		String sql="insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());
			pstmt.setString(2, null);
			pstmt.setString(3, htc.getCasename());
			pstmt.setString(4, htc.getVersion());
			pstmt.setInt(5, htc.getCasestate());
			pstmt.setDate(6, null);
			pstmt.setDate(7, null);
			pstmt.setString(8, htc.getPlanid());
			pstmt.setString(9, htc.getGroupsetname());
			pstmt.setString(10, htc.getTablename());
			pstmt.setString(11, null);
			pstmt.setString(12, null);
			pstmt.setString(13, htc.getDescription());
			pstmt.setString(14, htc.getPrecondition());
			pstmt.execute();
			log.debug(sql);
			// Commits right after the single insert, so each case row is committed on its own.
			conn.commit();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 将执行计划插入到mcm_run_baseinfo表中
	 */
	public void insertRunPlanDate(HandlePlanModel hpm,String projectId,Connection conn)
	{
		PreparedStatement pstmt = null;
		
		// Positional insert of 11 values: the plan id, the project, both plan names, the current
		// time, three nulls, 0, the run description and an empty string.
		String sql="insert into mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, hpm.getPlanid());
			pstmt.setString(2, projectId);
			pstmt.setString(3, hpm.getPlanName());
			pstmt.setString(4, hpm.getRunPlanName());
			SimpleDateFormat spt = new SimpleDateFormat("yyyy-mm-dd");
			// The time is stored as Date.toLocaleString text, so its format follows the JVM's
			// default locale.
			pstmt.setString(5, new Date().toLocaleString());
			pstmt.setString(6, null);
			pstmt.setString(7, null);
			pstmt.setString(8, null);
			pstmt.setInt(9, 0);
			pstmt.setString(10, hpm.getRunPlanNameDesc());
			pstmt.setString(11, "");
			pstmt.execute();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Session-backed wrapper that closes the connection in finally, whether or not the lookup
	 * found a run.
	 */
	public String selectPlanRunId(HandlePlanModel hpm,String projectId){
		Connection conn = null;
		String runid = null;
		try {
			conn = session.connection();
			runid = selectPlanRunId(hpm,conn,projectId);
		} finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return runid;
		
	}
	
	public String selectPlanRunId(HandlePlanModel hpm,Connection conn,String projectId)
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String runid = null;
		String sql = null;
		try {
			// Finds the run by project, plan name and run name. If several rows match, only the
			// first row's run_id is returned; no match or an SQLException yields null.
			sql="select * from mcm_run_baseinfo where run_project_id=? and plan_run_name=? and run_name=?";
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, hpm.getPlanName());
			stmt.setString(3, hpm.getRunPlanName());
			rs = stmt.executeQuery();
			if(rs.next())
				runid = rs.getString("run_id");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return runid;
	}
	
	public List getManualCaseSteps(String caseid,String groupname,String tableName,String projectId,Connection conn){
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HandleTestStep hts = null;
		List manualCaseSteps = new ArrayList();
		String sql = null;
		try {
			// Steps are matched by project and table_name only, in ascending seq order; the caseid
			// argument is copied onto every step.
			sql="select * from manualcase where project_id=? and table_name=? order by seq asc";

			stmt=conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();
			while(rs.next()){
				hts = new HandleTestStep();
				hts.setCaseId(caseid);
				// Stored seq values are shifted by one, so rows with seq 0, 1, 2 become steps 1,
				// 2, 3.
				hts.setCaseStepsSeq(rs.getInt("seq")+1);
				hts.setCaseSteps(rs.getString("contant"));
				hts.setCaseExpectedResult(rs.getString("expected_result"));
				manualCaseSteps.add(hts);
			}
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return manualCaseSteps;
	}

	public void insertCaseSteps(List handleTestSteps,String projectId,Connection conn){
		PreparedStatement pstmt = null;
		String sql = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result) values(?,?,?,?)";
		try {
			// One prepared statement is bound once per step and added to a batch; the whole batch
			// runs in one call and is then committed.
			pstmt= conn.prepareStatement(sql);
			for(int i=0;i<handleTestSteps.size();i++){
				pstmt.setString(1, ((HandleTestStep)handleTestSteps.get(i)).getCaseId());
				pstmt.setString(2, ((HandleTestStep)handleTestSteps.get(i)).getCaseSteps());
				pstmt.setInt(3, ((HandleTestStep)handleTestSteps.get(i)).getCaseStepsSeq());
				pstmt.setString(4, ((HandleTestStep)handleTestSteps.get(i)).getCaseExpectedResult());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	public  List getMcmCaseBaseinfoCaseId(String groupRunId,Connection conn,String projectId){
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();

		// Filters by group_run_id alone; projectId does not take part in the query, and the list
		// holds one case_id string per matching row.
		String sql = "select case_id from mcm_case_baseinfo where group_run_id=?";
		
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, groupRunId);
			rs = stmt.executeQuery();
			while(rs.next()){
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * 删除已执行过的运行计划
	 * */
	public void deleteMcmRunBaseInfoData(String runId,Connection conn,String projectId){
		PreparedStatement stmt = null;
		// Unlike the insert methods, this neither commits nor closes conn, so the caller decides
		// when the delete takes effect.
		String sql = "delete from mcm_run_baseinfo where run_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, runId);
			stmt.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Session-backed wrapper that closes the connection in finally after the delete.
	 */
	public void deleteMcmCaseBaseInfoData(String caseid,String projectId)
	{
		Connection conn = null;
		try{
			conn=  session.connection();
			deleteMcmCaseBaseInfoData(caseid,conn,projectId);
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 删除已执行计划中的用例记录
	 * 
	 * */
	public void deleteMcmCaseBaseInfoData(String caseid,Connection conn,String projectId)
	{
		PreparedStatement stmt = null;
		String sql = "delete from mcm_case_baseinfo where case_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, caseid);
			stmt.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Session-backed wrapper that closes the connection in finally after the steps are deleted.
	 */
	public void deleteMcmCaseStepsBaseInfo(String caseid,String projectId){
		Connection conn = null;
		try {
			conn =session.connection();
			deleteMcmCaseStepsBaseInfo(caseid,conn,projectId);
		} finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	public void deleteMcmCaseStepsBaseInfo(String caseid,Connection conn,String projectId){
		PreparedStatement stmt = null;
		String sql = "delete from mcm_case_steps_baseinfo where case_id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, caseid);
			stmt.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除已执行的用例
	 * */
	public void deleteAllMcmCaseInfo(String runId,String projectId){
		List list = getMcmCaseBaseinfoCaseId(runId,projectId);
		for(int i=0;i<list.size();i++){
			this.deleteMcmCaseStepsBaseInfo((String)list.get(i),projectId);
			this.deleteMcmCaseBaseInfoData((String)list.get(i),projectId);
		}
		this.deleteMcmRunBaseInfoData(runId,projectId);
	}
	
	public List getMcmCaseBaseinfoCaseId(String groupRunId,String projectId){
		return null;
	}
	
	public void deleteMcmRunBaseInfoData(String groupRunId,String projectId){
		
	}
	
	/**
	 * For each case of the run, steps are deleted before the case row, and the run row is deleted
	 * last, all on the same conn without a commit here.
	 */
	public void deleteAllMcmCaseInfo(String runId,Connection conn,String projectId){
		List list = getMcmCaseBaseinfoCaseId(runId,conn,projectId);
		for(int i=0;i<list.size();i++){
			this.deleteMcmCaseStepsBaseInfo((String)list.get(i),conn,projectId);
			this.deleteMcmCaseBaseInfoData((String)list.get(i),conn,projectId);
		}
		this.deleteMcmRunBaseInfoData(runId,conn,projectId);
	}
	
	public void setUserName(String userName){
		
	}
	
	public void setDatabase(Integer projectId){
		
	}
	
}
