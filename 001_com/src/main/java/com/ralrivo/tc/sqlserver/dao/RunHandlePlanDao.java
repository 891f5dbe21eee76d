/*
 * Copies a named test set's manual test cases into run tables. It reads the set name from testplan
 * and expands it through plan_set and then allset_set, where rows with case_type 1 point to a
 * nested set. It then reads cases from allcase and their steps from manualcase, and inserts one
 * run row, the case rows and the step rows into the mcm_* tables. Most operations come in pairs:
 * one takes a connection from the Hibernate session, the other works on a Connection it is given.
 * getCase, insertHandleTest, insertRunPlanDate, getManualCaseSteps and insertCaseSteps close the
 * Connection they receive in their finally blocks.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.IRunHandlePlanDao;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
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

import org.hibernate.Session;

public class RunHandlePlanDao extends UserInfoDAO implements IRunHandlePlanDao{
	/**
	 * Source of connections for the overloads that take no Connection; it must be set through
	 * setSession before any of them is called.
	 */
	protected Session session=null;
	protected DataSource dataSource=null;
	
	public void setProjectId(String projectId) {
		
	}

	public void setSession(Session _session) {
		this.session=_session;
		
	}
	
	public void setUserName(String userName) {
		
	}
	
	/**
	 * Borrows a JDBC connection from the session, delegates, and closes it in finally; returns
	 * null when the query throws SQLException.
	 */
	public String getTestPlanSet(TestSet set,String projectId){
		Connection conn=null;
		try {
			conn=session.connection();
			return getTestPlanSet(set,conn,projectId);			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

 	 }
	
	/**
	 * Reads the TESTSET column of the testplan rows matching project and set name; when several
	 * rows match, the last one read wins, and null is returned when none match.
	 */
	public String getTestPlanSet(TestSet set,Connection conn,String projectId) throws SQLException{
		String sql = "select * from testplan where project_id=? and name=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, projectId);
		stmt.setString(2, set.getName());
		rs = stmt.executeQuery();
		System.out.println(sql);
		String testset=null;
		while (rs.next()){
		  testset = rs.getString("TESTSET");
		  }
		return testset;

 	 }
	/**
	 * Unlike the overload that takes the Connection before projectId, this one closes the
	 * connection once the lookup returns.
	 */
	public List getCaseOrPlanSet(String settable,Integer tabletype,HandlePlanModel hpm,String projectId,Connection conn){
		List list=new ArrayList();
		try {
			list=getCaseOrPlanSet(settable,tabletype,hpm,conn,projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} 
		return list;		
	}
		
	/**
	 * With tabletype 1, each plan_set row becomes one entry whose group set name comes from
	 * case_name and table from table_name. With tabletype 2, allset_set rows are read; a row with
	 * case_type 1 names a nested set whose own rows supply the table names. SQL errors are printed
	 * and the entries collected so far are returned.
	 */
	public List getCaseOrPlanSet(String settable,Integer tabletype,HandlePlanModel hpm,Connection conn,String projectId){
	    PreparedStatement stmt= null;
	    PreparedStatement stmt1= null;
        ResultSet rs=null;
        ResultSet rst=null;
        List list = new ArrayList();
        String sql=null;
        String sql1=null;
        String table=null;
        HandleTestCase htc= null;
        if(tabletype==1) table="plan_set";
      	if(tabletype==2) table="allset_set";
			try {
		    // The table name comes from the fixed choice above, not from the caller, so it is
		    // concatenated; the project and set name are bound as parameters.
		    sql=new StringBuilder("select * from ").append(table).append(" where project_id=? and set_name=?").toString();
		    // nested sets are looked up in the same table
		    sql1=sql;
		    stmt = conn.prepareStatement(sql);
		    // One prepared statement serves every nested lookup; its parameters are rebound for
		    // each case_type 1 row.
		    stmt1 = conn.prepareStatement(sql1);
		    stmt.setString(1, projectId);
		    stmt.setString(2, settable);
			rs = stmt.executeQuery();
			System.out.println(sql);
			while (rs.next()){
				htc=new HandleTestCase();
				htc.setPlanid(hpm.getPlanid());
			  if(tabletype==1){
				htc.setGroupsetname(rs.getString("case_name"));
				htc.setTablename(rs.getString("table_name"));
				list.add(htc);
			  }else if(tabletype==2) {
				htc.setCasename(rs.getString("case_name"));
				htc.setGroupsetname(hpm.getGroupname());
				if(rs.getInt("case_type")==1){
					String	setname=rs.getString("table_name");
					stmt1.setString(1, projectId);
					stmt1.setString(2, setname);
					rst  = stmt1.executeQuery();
					System.out.println(sql1);
					// The same htc object is updated and added once per nested row, so all its
					// entries share the table name set last; e.g. nested tables A then B give two
					// entries both reading B.
					while (rst.next()){
					 htc.setTablename(rst.getString("table_name"));
					 list.add(htc); 					
					}
					rst.close();
				}else {
				  htc.setTablename(rs.getString("table_name"));
				  list.add(htc);
				}
			  }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}  
		return list;
	}
	
	/**
	 * Builds one new entry per allcase row with the given table name, carrying over plan id and
	 * group set name and starting every case at state 0. Closes the connection afterwards.
	 */
	public List getCase(HandleTestCase htc,String projectId,Connection conn){
	    PreparedStatement stmt= null;
        ResultSet rs=null;
        List list = new ArrayList();
        HandleTestCase newhtc=null;
        String sql="select * from allcase where project_id=? and table_name=?";
			try {
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);
				stmt.setString(2, htc.getTablename());
			    rs = stmt.executeQuery();
			    System.out.println(sql);
			    while (rs.next()){
				    newhtc=new HandleTestCase();
				    // A fresh id is generated on each fetch, so the same allcase row read twice
				    // gets two distinct case ids; the steps later inserted are linked by this id.
				    newhtc.setCaseid(UUIDHexGenerator.generate());
				    newhtc.setCasename(rs.getString("name"));
				    newhtc.setGroupsetname(htc.getGroupsetname());
				    newhtc.setGroupcasename(rs.getString("group_name"));
				    newhtc.setRiq(rs.getInt("rqid"));
				    newhtc.setCasestate(0);
				    newhtc.setVersion(rs.getString("version"));
				    newhtc.setDescription(rs.getString("description"));
				    newhtc.setPlanid(htc.getPlanid());
				    list.add(newhtc);
				   }	

			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally{
				  try {
					conn.close();
				} catch (SQLException e) {
				    e.printStackTrace();
				}
			}
			return list;
		
	}
	
	/**
	 * Catches any Exception from the work and returns null in that case; it does not close the
	 * connection itself.
	 */
	public String sendHandlerTestDate(TestSet set,HandlePlanModel hpm,String projectId){
		Connection conn=null;
		String testset=null;
		try {
			conn=session.connection();
			testset=sendHandlerTestDate(set,hpm,conn,projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return testset;
	}
	
	/**
	 * Returns "success" when at least one plan entry expands to a non-empty set list. It returns a
	 * fixed failure message when plan entries exist but none expands, and the localized
	 * runHandle.noTestSet text when no plan entry is found. The run row is inserted once, just
	 * before the first cases.
	 */
	public String sendHandlerTestDate(TestSet set,HandlePlanModel hpm,Connection conn,String projectId){
		List planlist=null;
		List setlist=null;
		List caselist=null;
		String table=null;
		int casetype=0;
		boolean runflag=true;
		boolean caseflag=false;
		String testset=null;
		try {
			// If this lookup fails, testset stays null; binding null to "set_name=?" matches no
			// row under SQL NULL comparison, so the plan list comes back empty.
			testset=getTestPlanSet(set,conn,projectId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		planlist=getCaseOrPlanSet(testset,1,hpm,conn,projectId); 
		if(planlist.size()>0){
		for (int i = 0; i < planlist.size(); i++){
		    table=((HandleTestCase)planlist.get(i)).getTablename();
		    // hpm's group name is overwritten for each plan entry so that the type 2 lookup stamps
		    // its rows with this entry's group set name.
		    hpm.setGroupname(((HandleTestCase)planlist.get(i)).getGroupsetname());
		    // This is the overload that closes the connection it is given (projectId before conn).
		    setlist=	getCaseOrPlanSet(table,2,hpm,projectId,conn);
		    if(setlist.size()>0){
		    	caseflag=true;
 				    // runflag makes insertRunPlanDate run at most once per call, and only once
 				    // some set has entries.
 				    if(runflag==true){
						  insertRunPlanDate(hpm,projectId,conn);
						  runflag=false;
					  }
		    	   for(int j = 0; j < setlist.size();j++ ){
					   	caselist=getCase((HandleTestCase)setlist.get(j),projectId,conn);
					   	// skips cases with a name already inserted for this set
					   	List resetList= new ArrayList();
					   	for(int o=0;o<caselist.size();o++){
					   		if(!resetList.contains(((HandleTestCase)caselist.get(o)).getCasename())){
							insertHandleTest((HandleTestCase)caselist.get(o),projectId,conn);
							// Steps are looked up by group and case name and tagged with the case
							// id generated in getCase, so they link to the row inserted just
							// before.
							insertCaseSteps(getManualCaseSteps(((HandleTestCase)caselist.get(o)).getCaseid(), ((HandleTestCase)caselist.get(o)).getGroupcasename(), ((HandleTestCase)caselist.get(o)).getCasename(), projectId,conn),projectId,conn);
					        resetList.add(((HandleTestCase)caselist.get(o)).getCasename());
					   	}
						}

		    		   }
		    	   
		    	}else continue;
		    
		}
		if(!caseflag) return "没有用例可添加，执行手工失败！";
		else return "success";
		}else return TCLang.getString("runHandle.noTestSet");
	}

	/**
	 * Inserts by column position into all 13 columns; positions 2, 6, 7, 11 and 12 get null.
	 * Commits at once, then closes the connection.
	 */
	public void insertHandleTest(HandleTestCase htc,String projectId,Connection conn){
		PreparedStatement pstmt = null ;
		String sql="insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt =  conn.prepareStatement(sql);
			pstmt.setString(1, htc.getCaseid());
			pstmt.setString(2, null);
			pstmt.setString(3, htc.getCasename());
			pstmt.setString(4, htc.getVersion());
			pstmt.setInt(5, htc.getCasestate());
			pstmt.setDate(6, null);
			pstmt.setDate(7, null);
			pstmt.setString(8, htc.getPlanid());
			pstmt.setString(9, htc.getGroupsetname());
			pstmt.setInt(10, htc.getRiq());
			pstmt.setString(11, null);
			pstmt.setString(12, null);
			pstmt.setString(13, htc.getDescription());
	    	pstmt.execute();
			System.out.println(sql);			
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			  try {
				conn.close();
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
	}
	
	/**
	 * Inserts the run header by column position: plan id, project, plan and run names, start text,
	 * three nulls, 0, description and an empty string. Commits, then closes the connection.
	 */
	public void insertRunPlanDate(HandlePlanModel hpm,String projectId,Connection conn){
		PreparedStatement pstmt = null ;
		String sql="insert into mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt =  conn.prepareStatement(sql);
			pstmt.setString(1, hpm.getPlanid());
			pstmt.setString(2, projectId);
			pstmt.setString(3, hpm.getPlanName());
			pstmt.setString(4, hpm.getRunPlanName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
			// The timestamp is stored as text from Date.toLocaleString, so its format follows the
			// JVM default locale.
			pstmt.setString(5, new Date().toLocaleString());
			pstmt.setString(6, null);
			pstmt.setString(7, null);
			pstmt.setString(8, null);
			pstmt.setInt(9,0);
			pstmt.setString(10, hpm.getRunPlanNameDesc());
			pstmt.setString(11, "");
	    	pstmt.execute();
			System.out.println(sql);			
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			  try {
				conn.close();
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
	}
	
	/**
	 * Borrows a session connection for the lookup and closes it in finally.
	 */
	public String selectPlanRunId(HandlePlanModel hpm,String projectId){
		Connection conn=null;
		String runid=null;
		try {
			conn=session.connection();
			runid=selectPlanRunId(hpm,conn,projectId);
		} finally{
			  try {
				conn.close();
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
		return runid;
		
	}
	
	/**
	 * Returns run_id of the first row matching project, plan name and run plan name, or null when
	 * none matches or the query fails.
	 */
	public String selectPlanRunId(HandlePlanModel hpm,Connection conn,String projectId){
	    PreparedStatement stmt= null;
        ResultSet rs=null;    
        String runid=null;
		String sql=null;
			try {
				sql="select * from mcm_run_baseinfo where run_project_id=? and plan_run_name=? and run_name=?";
			    stmt = conn.prepareStatement(sql);
			    stmt.setString(1, projectId);
			    stmt.setString(2, hpm.getPlanName());
			    stmt.setString(3, hpm.getRunPlanName());
				rs = stmt.executeQuery();
				if(rs.next()){
		    	   runid=rs.getString("run_id");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				
			}   
			return runid;	
	}
	
	/**
	 * Returns the steps of one manual case ordered by seq, each tagged with the given case id.
	 * Closes the connection afterwards.
	 */
	public List getManualCaseSteps(String caseid,String groupname,String casename,String projectId,Connection conn){
	    PreparedStatement stmt= null;
		ResultSet rs=null;	
		HandleTestStep hts=null;
		List manualCaseSteps=new ArrayList();
		String sql=null;
			try {
				 sql="select * from manualcase where project_id=? and group_name=? and name=? order by seq asc";
				 stmt = conn.prepareStatement(sql);
				 stmt.setString(1, projectId);
				 stmt.setString(2, groupname);
				 stmt.setString(3, casename);
				 rs = stmt.executeQuery();
			     while (rs.next()){
			    	 hts=new HandleTestStep();
			    	 hts.setCaseId(caseid);
			    	 // Stored seq is shifted by one, so a step stored with seq 0 is inserted as 1.
			    	 hts.setCaseStepsSeq(rs.getInt("seq")+1);
			    	 hts.setCaseSteps(rs.getString("contant"));
			    	 manualCaseSteps.add(hts);
			     }
			     System.out.println(sql);
			     
				} catch (SQLException e) {
					e.printStackTrace();
				} finally{
					  try {
						  conn.close();
					} catch (SQLException e) {
					    e.printStackTrace();
					}
				}	
			return manualCaseSteps;
	}
	
	/**
	 * Adds every step to one batch, then executes and commits once. Closes the connection
	 * afterwards.
	 */
	public void insertCaseSteps(List handleTestSteps,String projectId,Connection conn){
		PreparedStatement pstmt = null ;
		String sql="insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq) values(?,?,?)";
		try {
			pstmt =  conn.prepareStatement(sql);
           	for (int i = 0; i < handleTestSteps.size(); i++) {
           	pstmt.setString(1,((HandleTestStep)handleTestSteps.get(i)).getCaseId());
           	pstmt.setString(2,((HandleTestStep)handleTestSteps.get(i)).getCaseSteps());
           	pstmt.setInt(3,((HandleTestStep)handleTestSteps.get(i)).getCaseStepsSeq());
           	pstmt.addBatch();
           	}

           pstmt.executeBatch();
           System.out.println(sql);     	
           conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			  try {
				conn.close();
			} catch (SQLException e) {
			       e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the case ids of every case row whose group_run_id equals the given id; errors are
	 * printed and the ids read so far returned.
	 */
	public List getMcmCaseBaseinfoCaseId(String groupRunId,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list=new ArrayList();
		String sql="select case_id from mcm_case_baseinfo where group_run_id=?";
		try {
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, groupRunId);
			rs=stmt.executeQuery();
			while(rs.next()){
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return list;
	}
	
	/**
	 * Deletes the run header; like the other two-Connection deletes it neither commits nor closes,
	 * leaving both to the caller.
	 */
	public void deleteMcmRunBaseInfoData(String runId,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		String sql="delete from mcm_run_baseinfo where run_id=?";
		try {
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, runId);
			stmt.execute();
			System.out.println(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Borrows a session connection and closes it in finally.
	 */
	public void deleteMcmCaseBaseInfoData(String caseid,String projectId) {
		Connection conn=null;
		try {
			conn=session.connection();
			deleteMcmCaseBaseInfoData(caseid,conn,projectId);
	    } finally{
			  try {
				conn.close();
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
	}
	
	public void deleteMcmCaseBaseInfoData(String caseid,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		String sql="delete from mcm_case_baseinfo where case_id=?";
		try {
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, caseid);
			stmt.execute();
			System.out.println(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Borrows a session connection and closes it in finally.
	 */
	public void deleteMcmCaseStepsBaseInfo(String caseid,String projectId) {
		Connection conn=null;
		try {
			conn=session.connection();
			deleteMcmCaseStepsBaseInfo(caseid,conn,projectId);
	    } finally{
			  try {
				conn.close();
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
	}
	
	public void deleteMcmCaseStepsBaseInfo(String caseid,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		String sql="delete from mcm_case_steps_baseinfo where case_id=?";
		try {
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, caseid);
			stmt.execute();
			System.out.println(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
	}
	
	public void deleteAllMcmCaseInfo(String runId,String projectId){
		List list=getMcmCaseBaseinfoCaseId(runId, projectId);
		for (int i = 0; i < list.size(); i++) {
			deleteMcmCaseStepsBaseInfo( (String)list.get(i), projectId);
			deleteMcmCaseBaseInfoData((String)list.get(i), projectId);
		}
		deleteMcmRunBaseInfoData(runId,projectId);			
	}

	public List getMcmCaseBaseinfoCaseId(String groupRunId, String projectId) {
		
		return null;
	}
	
	public void deleteMcmRunBaseInfoData(String groupRunId, String projectId) {
		
		
	}
	
	/**
	 * Deletes in child-to-parent order: for each case id, its step rows and then its case row, and
	 * finally the run row.
	 */
	public void deleteAllMcmCaseInfo(String runId,Connection conn,String projectId){
		List list=getMcmCaseBaseinfoCaseId(runId, conn, projectId);
		for (int i = 0; i < list.size(); i++) {
			deleteMcmCaseStepsBaseInfo( (String)list.get(i),conn,projectId);
			deleteMcmCaseBaseInfoData((String)list.get(i), conn,projectId);
		}
		deleteMcmRunBaseInfoData(runId,conn,projectId);			
	}

}
