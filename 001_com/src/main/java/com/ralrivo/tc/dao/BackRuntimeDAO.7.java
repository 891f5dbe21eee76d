package com.ralrivo.tc.dao;
import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Reads and writes run-state rows in the allrun_* tables. State codes used throughout are 0 ready,
 * 1 running, 2 success, 3 failed and 4 check failed, and type 2 marks a component leaf rather than
 * a set.
 */
public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO{
	static Logger logger = Logger.getLogger(BackRuntimeDAO.class);
	public TestSet fillSetRunState2(Connection conn,String runName,
			TestSet set,Integer projectId){
		PreparedStatement stmt =null;
		ResultSet rset = null;
		String sqlstr =null;
		try{
			// map the set's type to the type stored in the case log
			int type = 0 ;
			// Types other than -1, 0 and 1 leave type at 0.
			switch(set.getType()){
				case -1:
					type = 1;break;
				case 0:
					type = 2;	break;
				case 1:
					type = 0;	break;
			}
			sqlstr = "select * from allrun_caselog where project_id='"+projectId+"' "
					+"and runname=? "
					+"and set_name=? and type="+type
					+" and case_name like ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, set.getRunName());
			stmt.setString(2, runName);
			// Matches only case names that start with the set's name followed by a semicolon.
			stmt.setString(3, set.getName()+";%");
			rset = stmt.executeQuery();
			while(rset.next()){
				// Reuses type for the row's own type, so the mapped value is no longer available
				// after this point.
				type = rset.getInt("type");
				int state = rset.getInt("state");
				if (type != 2){
					TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(type);
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					
					ts.setTotal(rset.getInt("total"));
					ts.setReadyCases(rset.getInt("ready"));
					ts.setSuccessCases(rset.getInt("success"));
					ts.setFailedCases(rset.getInt("failed"));
					ts.setCheckFailedCases(rset.getInt("checkfailed"));
					ts.setLogState(state);
					ts.setState(state);
					
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					
					set.addCase(ts);
					// The child's table name is passed as runName, which becomes the set_name
					// filter one level down.
					fillSetRunState2(conn,ts.getTableName(),ts,projectId);
					
				}else{
					ComponentTreeNode ctn = new ComponentTreeNode();
					
					ctn.setName(rset.getString("case_name"));
					ctn.setType(type);
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					ctn.setRunEnv(rset.getString("runname"));
					
					ctn.setState(state);
					ctn.setLogState(state);
					set.addCase(ctn);
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// stmt or rset may still be null if an earlier step failed; the empty catch swallows
			// that.
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
		return set;
	}
	public TestSet fillSetRunState(Connection conn,String setTable,
				TestSet set,Integer projectId) throws Exception{

		PreparedStatement stmt =null;
		ResultSet rset = null;
		String sqlstr =null;
		try{
			// Unlike fillSetRunState2, this reads allrun_set and derives the counts from the
			// children's states rather than from stored totals.
			sqlstr = "select case_name,case_clazz,case_type,table_name,case_state,set_name,runname from allrun_set where project_Id = '"+projectId+"' "
						+"and runname=? "
						+"and set_name = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, set.getRunName());
			stmt.setString(2, set.getTableName());
			
			int running = 0,failed = 0,success = 0,checkfailed = 0,ready =0;
			rset = stmt.executeQuery();
			while(rset.next()){
				
				int type = rset.getInt("case_type");
				int state = rset.getInt("case_state");
				if (type != 2){
					TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(rset.getInt("case_type"));
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					
					ts.setState(state);
					
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					
					set.addCase(ts);
					// only sets that have started hold state of their own children
					if (state != 0){
					fillSetRunState(conn,ts.getTableName(),ts,projectId);
					}
					
				}else{
					ComponentTreeNode ctn = new ComponentTreeNode();
					
					ctn.setName(rset.getString("case_name"));
					ctn.setType(rset.getInt("case_type"));
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					// a component still marked running counts as ready
					if (state == 1)
						state = 0;
					ctn.setState(state);
					set.addCase(ctn);
				}
				// Counts use the state after the component adjustment, so running only counts
				// child sets.
				switch(state){
					case 0:ready ++; break;
					case 1:running ++;break;
					case 2:success ++;break;
					case 3:failed ++;break;
					case 4:checkfailed ++;break;
				}
			}
			set.setReadyCount(ready);
			set.setSuccessCount(success);
			set.setFailedCount(failed);
			set.setCheckFailedCount(checkfailed);
			set.setRunningCount(running);
			// Check failed outranks failed. Otherwise the set keeps the state it came in with.
			if (checkfailed > 0){
				set.setState(4);
			}else if (failed > 0){
				set.setState(3);
			}


		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
		
		return set;
	}
	public void addComLog(Connection conn,ComponentTreeNode node,
			Integer projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		Statement stmt = null;
		ResultSet rset = null;

		try{
			String caseLog = "allrun_caselog";
			stmt = conn.createStatement();
			int rqid = -1;

	
			// The values are positional and must follow the column order of allrun_caselog, 15
			// columns. A component carries rqid -1, zero counts and a null table name.
			sqlstr = "insert into "+caseLog+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			int i=1;
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++,rqid);
			pstmt.setString(i++, node.getName());
			pstmt.setString(i++,node.getClazz());
			pstmt.setInt(i++, node.getType());
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, node.getState());
			pstmt.setString(i++, node.getSetName());
			pstmt.setString(i++,node.getRunEnv());
			pstmt.setString(i++, null);
			pstmt.execute();

		}finally{
			try{pstmt.close();}catch(Exception e){}
		}
	
	
	}
	
	public void addCaseLog(Connection conn,TestSet set,
							Integer projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try{
			String allCase = "allcase";
			String caseLog = "allrun_caselog";
			int rqid = -1;
			
			
			// Only type 0 entries look up a requirement; all others keep rqid -1, as does a type 0
			// entry with no match, and only the first match is used.
			if (set.getType() == 0){
				sqlstr =" SELECT r.reqid FROM requirement_case r inner join allcase a ";
				sqlstr += " on r.projectid = a.project_id and  r.caseTableName = a.table_name ";
				sqlstr += " and a.name = ?";
					
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, set.getClazz());
				rset = stmt.executeQuery();
				if (rset != null && rset.next()){
					rqid = rset.getInt(1);
				}
			}

	
			sqlstr = "insert into "+caseLog+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			int i=1;
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++,rqid);
			pstmt.setString(i++, set.getName());
			pstmt.setString(i++,set.getClazz());
			pstmt.setInt(i++, set.getType());
			// The stored total is ready + failed + success + running. Example: 3, 1, 5, 0 gives 9;
			// check-failed cases are not added.
			pstmt.setInt(i++, set.getReadyCount()+set.getFailedCount()+
							set.getSuccessCount()+set.getRunningCount());
			pstmt.setInt(i++, set.getReadyCount());
			pstmt.setInt(i++, set.getSuccessCount());
			pstmt.setInt(i++, set.getFailedCount());
			pstmt.setInt(i++, set.getTotalCheck());
			pstmt.setInt(i++, set.getCheckFailedCount());
			pstmt.setInt(i++, set.getState());
			pstmt.setString(i++, set.getSetName());
			pstmt.setString(i++,set.getRunName());
			pstmt.setString(i++, set.getTableName());
			pstmt.execute();

		}finally{
			try{pstmt.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Binds runName to every '?' in sql, in order. Every '?' character counts, so sql must hold no
	 * '?' inside a string literal or the parameter indexes shift.
	 */
	private static PreparedStatement prepareForRun(Connection conn, String sql,
				String runName) throws SQLException{
		PreparedStatement ps = conn.prepareStatement(sql);
		int index = 1;
		for (int i = 0; i < sql.length(); i++){
			if (sql.charAt(i) == '?')
				ps.setString(index++, runName);
		}
		return ps;
	}
	
	protected int genReqLogData(Connection conn,String sourceDB,String runtimeDB,
				Integer projectId) throws SQLException,Exception{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		int row,level;
		int maxLevel = -1;
		try{
			String caseLog = "allrun_CaseLog";
			String reqLog =  "allrun_RequirementLog";
			String req = "requirement";
			
			
			// Every '?' here, including the run_name column, is bound to runtimeDB by
			// prepareForRun. Rows start at level 0 until the level update below.
			sqlstr = "insert into "+reqLog+" select "
							+" project_Id, 0,rqid,count(*),0,0,0,sum(checkfailed),sum(checkTotal),0,sum(total),sum(ready),sum(success),sum(failed),"
							+"? run_name from "+
							caseLog+" where type="+0
							+" and project_Id= '"+projectId+"' and set_name=?"
							+" group by rqid order by rqid";
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();
			
			sqlstr = "update "+reqLog+" a set readyCase=(select count(*) from "+caseLog+""
										+" b where a.rqid = b.rqid and project_Id= '"+projectId+"' and set_name=? and"
										+" b.state = "+0
										+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? and c.state = "+0
										+" and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();

			
			sqlstr = "update "+reqLog+" a set successCase=(select count(*) from "+caseLog+""
										+" b where project_Id= '"+projectId+"' and set_name=? and  a.rqid = b.rqid and b.state = "+2
										+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? and c.state = "+2
										+" and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();

			// Running cases (state 1) are counted as failed here.
			sqlstr = "update "+reqLog+" a set failedCase=(select count(*) from "+caseLog+""
										+" b where project_Id= '"+projectId+"' and set_name=? "
										+"and a.rqid = b.rqid and b.state in ( "+3+","+1
										+") and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? "
										+"and c.state in ("+3+","+1+") and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();

			sqlstr = "update "+reqLog+" a set checkfailedCase=(select count(*) from "+caseLog+""
										+" b where project_Id= '"+projectId+"' and set_name=? and a.rqid = b.rqid and b.state = "+4
										+" and b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+caseLog+""
										+" c where project_Id= '"+projectId+"' and set_name=? and c.state = "+4
										+" and c.rqid = a.rqid and c.type = "+0+")";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			row = stmt.executeUpdate();
		


			// The exists guard keeps the level at 0 for rqids that have no requirement row.
			// Without it the subquery would write null.
			sqlstr = "update "+reqLog+" a set level = (select level from "+req+" b where "
						+"project_Id= '"+projectId+"' and  set_name=? and a.rqid = b.rqid) where project_Id= '"+projectId+"' and set_name=? and exists (select 1 from "+req
						+" c where project_Id= '"+projectId+"' and  set_name=? and c.rqid = a.rqid)";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			stmt.execute();

			sqlstr = "select max(level) from "+reqLog+" where project_Id= '"+projectId+"' and set_name=?";
			stmt.close();
			stmt = prepareForRun(conn, sqlstr, runtimeDB);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()){
				level = rset.getInt(1);
			
				maxLevel = level;
			}else{
				return -1;
			}
			// With no rows, or a top level of 0 or less, nothing is rolled up and -1 is returned.
			if (level <= 0){
				return -1;
			}
					
			int updateRow = 0;
			// roll each level up into its parent requirement, then level 0 into a total row
			do{
				
				if (level > 0)
					sqlstr = "insert into "+reqLog+" select a.project_Id,"
					+(level-1)+" level,b.parent_id rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),"
					+"sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),"
					+"? set_name  from "+reqLog+" a,"+req+ " b where "
					+"a.project_id= '"+projectId+"' and a.set_name=? and a.level = "+(level)+" and  a.rqid = b.rqid "
					+"group by level,rqid order by level,rqid";
				
				else 
					sqlstr = "insert into "+reqLog+" select a.project_Id,-1 level,0 rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),"
					+"sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),"
					+"? set_name  from "+reqLog+" a where "
					+"a.project_Id= '"+projectId+"' and a.set_name=? and a.level = "+(level)
					+" group by level order by level";
				stmt.close();
				stmt = prepareForRun(conn, sqlstr, runtimeDB);
				stmt.executeUpdate();
			}while(level-- > 0);

		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
		return maxLevel;
	}

	
	public Vector<String[]> getCoverageStatistics(String sourceDB,String runtimeDB,
			int level, Integer projectId) throws Exception{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try{
			String reqLog = runtimeDB+".requirementLog";
			stmt = conn.createStatement();
			sqlstr = "select rqid,totalCase caseTotal,"
					+"totalCase- readyCase caseRuned,caseRuned / caseTotal,"
					+"totalCom comTotal,totalCom - readyCom comRunned,"
					+"comRunned / totalCom from "+reqLog+" where level = "+level;
			
		    rset = stmt.executeQuery(sqlstr);
		    while(rset.next()){
		    }
		    
		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
			try{conn.close();}catch(Exception e){}
		}
	
		return null ;
	}
	
	private void logComResult(Connection conn, String runName,
			String setName,
			ComResult comResult, Integer projectId){
		String sqlstr = null;
		PreparedStatement pstmt = null;
		if (comResult == null)
			return;
		try{
			// One timestamp is shared by every error, log and image row written for this result.
			Date now = new Date(System.currentTimeMillis());
			String comName = comResult.getCom().getName();
			String [] msgs = comResult.getErrmsgs();
			sqlstr = "insert into allrun_set_err"
					+" values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			
			for(int i=0;msgs != null && i < msgs.length;i++){
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setString(5, setName);
				pstmt.setString(6, runName);
				pstmt.execute();
			}
			pstmt.close();
			
			msgs = comResult.getLogmsgs();
			sqlstr = "insert into allrun_set_log"
					+" values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for(int i=0;msgs != null && i < msgs.length;i++){
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setString(5, setName);
				pstmt.setString(6, runName);
				pstmt.execute();
			}
			pstmt.close();
			
			msgs = comResult.getImgnames();
			byte [][] imgs =  comResult.getImages();
			sqlstr = "insert into allrun_set_img"
					+" values (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			// Image bytes are picked by the same index as the names, so getImages must be at least
			// as long as getImgnames.
			for(int i=0;msgs != null && i < msgs.length;i++){
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setBytes(5, imgs[i]);
				pstmt.setString(6, setName);
				pstmt.setString(7, runName);
				pstmt.execute();
			}
		}catch(Exception e){
			logger.error("log com result failed",e);
		}
	}
}
