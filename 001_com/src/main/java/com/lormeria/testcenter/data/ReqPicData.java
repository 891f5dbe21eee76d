/*
 * Counts, for each run named in testid, how many requirement rows at a given level had successful,
 * failed and ready cases. getData first maps each run name to its runtimetable through allrun. It
 * then queries allrun_requirementlog for each table and increments succreq, failedreq and readyreq
 * at that run's index. The results are indexed by position in testid, and testidlength records how
 * many positions there are.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.SQLException;
import java.util.Arrays;

public  class ReqPicData extends BaseInfo{
	
	public ReqPicData(String projectid) {
		super(projectid);
	}
	
	public static int succreq [] = new int [100]; 
	public static int failedreq [] = new int [100]; 
	public static int readyreq [] = new int [100]; 
	public static int testidlength;
	//按执行统计指定级别需求的成功、失败、未执行数
	public static void getData(String testid[], String reqlevel) {
		
		Arconbean report = new Arconbean();

		String dbname []=new String[100];
		int reqlever = 0;
		// parseInt throws NumberFormatException for a null, empty or non-numeric level before any
		// query runs.
		reqlever = Integer.parseInt(reqlevel);
		Arrays.fill(readyreq, 0);
		Arrays.fill(succreq, 0);
		Arrays.fill(failedreq, 0);
		testidlength = 0;
		testidlength = testid.length;
		
		//获取dbname
		for (int testidindex = 0; testidindex < testidlength; testidindex++) {
		 try {
				String sqlallrun = "select * from allrun where project_id = '"+projectId+"' and runname='"+testid[testidindex]+"'";
			    ResultSet  rsallrun = (ResultSet) report.executeQuery(sqlallrun);
			    
				// If several allrun rows match a run name, the last one's table is kept. If none
				// match, that dbname entry stays null.
				while (rsallrun.next()){
					
					dbname[testidindex] = rsallrun.getString("runtimetable");
		    	}
		} catch (SQLException E) {
			System.out.println("SQLException: " + E.getMessage());
			System.out.println("SQLState: " + E.getSQLState());
			System.out.println("VendorError: " + E.getErrorCode());
		}
		
		try {
			    if (report.closeConn())
			       ;
		   } catch (Exception ex) {
			   System.err.println("closeConn: " + ex.getMessage());
		   }
			     
		} 
		
		   //获取需求的执行情况
		int totalreq = 0;
		for (int testidindex = 0; testidindex < testidlength; testidindex++) {
			try {
			   String sqlreqlog = "select * from allrun_requirementlog where set_name = '"+dbname[testidindex]+"' and project_id ='"+projectId+"'";
			   ResultSet  rsreqlog = (ResultSet) report.executeQuery(sqlreqlog);
			     		
			    int succcase = 0;
			    int failedcase = 0;
			    int readycase = 0;
			    int rqidstand = 0;
			    
				    while (rsreqlog.next()){
				    		
				    	int lever = rsreqlog.getInt("level"); 
				    	
				    	succcase = rsreqlog.getInt("successcase");
				    	failedcase = rsreqlog.getInt("failedcase");
				    	readycase = rsreqlog.getInt("readycase");
				    	rqidstand = rsreqlog.getInt("rqid");

			    		if (reqlever==lever && rqidstand!=-1)
			    		{
			    			// The three counters are not exclusive: a row with 2 successful, 1
			    			// failed and 0 ready cases increments both succreq and failedreq for
			    			// that run. Per-run sums can therefore exceed the number of rows.
			    			if(succcase >0){
			    				succreq[testidindex]++;
			    			}
			    			if(failedcase >0){
			    				failedreq[testidindex]++;
			    			}
			    			if(readycase>0){
			    				readyreq[testidindex]++;
			    			}
			    			totalreq++;
			    			
			    		}			    		

				    }
			} catch (SQLException E) {
						System.out
						  .println("SQLException: " + E.getMessage());
						System.out
						   .println("SQLState: " + E.getSQLState());
						System.out
						   .println("VendorError: " + E.getErrorCode());
			}

			// closeConn is called once per run, after that run's table has been read.
			try {
				if (report.closeConn())
				     ;
			} catch (Exception ex) {
					System.err.println("closeConn: " + ex.getMessage());
			}
				
		}
	}
}
