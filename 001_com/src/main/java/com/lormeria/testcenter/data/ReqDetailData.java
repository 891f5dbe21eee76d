/*
 * Classifies each requirement at a requested level in one run set as succeeded, ready or failed,
 * and computes the share that succeeded. getData resets the flag arrays and totals, then scans
 * allrun_requirementlog for the set and project, giving one slot to each row that has the level
 * and an rqid other than -1. It then fetches each slot's name from the requirement table and
 * formats the success share into reqcover. All results are left in public static fields for
 * callers.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.SQLException;
import java.util.Arrays;

public  class ReqDetailData extends BaseInfo{
	
	public ReqDetailData(String projectid) {
		super(projectid);
	}
	
	public static String []reqname = new String [100];
	public static int succreq [] = new int [100]; 
	public static int failedreq [] = new int [100]; 
	public static int readyreq [] = new int [100]; 
	public static String reqcover = new String();
	
	public static int totalreq;
	public static int totalsuccreq;
	public static int totalfailedreq;
	public static int totalreadyreq;
	//统计指定级别各需求的执行情况并计算需求覆盖率
	public static void getData(String dbname, String reqlevel) {
		
		Arconbean report = new Arconbean();
		
		int reqlever = 0;
		// Integer.parseInt throws NumberFormatException on null, empty or non-numeric input, and
		// this happens before any query runs.
		reqlever = Integer.parseInt(reqlevel);
		Arrays.fill(succreq, 0);
		Arrays.fill(failedreq, 0);
		Arrays.fill(readyreq, 0);
		int reqid [] = new int [100];
		totalreq = 0;
		totalsuccreq = 0;
		totalfailedreq = 0;
		totalreadyreq = 0;
		
		   //获取需求的对应情况
		   try {
				
			   String sqlreqlog = "select * from allrun_requirementlog where set_name ='"+dbname+"' and project_id ='"+projectId+"'";
			     ResultSet  rsreqlog = (ResultSet) report.executeQuery(sqlreqlog);
			     		
			     int scase = 0;
			     int fcase = 0;
			     int rcase = 0;
			     int reqidtemp = 0;
			     
				    while (rsreqlog.next()){
				    		
				    	int lever = rsreqlog.getInt("level"); 
				    	scase = rsreqlog.getInt("successcase");
				    	fcase = rsreqlog.getInt("failedcase");
				    	rcase = rsreqlog.getInt("readycase");
				    	reqidtemp = rsreqlog.getInt("rqid");

				    			if (reqlever==lever && reqidtemp != -1){				    				
				    				// A row counts as success only when it has successful cases
				    				// and no failed or ready ones, and as ready only when it has
				    				// ready cases and nothing else. Every other row counts as
				    				// failed, including one whose counts are all zero. For
				    				// example, counts of 3 success, 0 failed and 1 ready count as
				    				// failed.
				    				if(scase >0 && fcase==0 && rcase==0){
				    					succreq[totalreq]++;
				    					totalsuccreq++;
				    				}
				    				else  if(rcase >0&& fcase==0 &&scase==0){
				    					readyreq[totalreq]++;
				    					totalreadyreq++;
				    				}
				    				else{
				    					failedreq[totalreq]++;
				    					totalfailedreq++;
				    				}		
				    					// Each slot gets exactly one of the three flags, so
				    					// succreq, readyreq and failedreq at an index sum to 1.
				    					reqid[totalreq] = reqidtemp;
				    					totalreq++;			    				    				
				    		}
				    }	   
		    }		     		  
				catch (SQLException E) {
					System.out
					  .println("SQLException: " + E.getMessage());
					System.out
					   .println("SQLState: " + E.getSQLState());
					System.out
					   .println("VendorError: " + E.getErrorCode());
			}

			try {
				if (report.closeConn())
				    ;
			 } catch (Exception ex) {
				System.err.println("closeConn: " + ex.getMessage());
			}
		
			
		// For each slot, the whole requirement table is rescanned, and the last row with a
		// matching rqid supplies reqname.
		for (int reqindex = 0; reqindex < totalreq;reqindex++ ){
			   //获取需求的对应名称				
				try {
				     String sql2= "select * from requirement where project_Id='"+projectId+"'";	
				     ResultSet  rs2 = (ResultSet) report.executeQuery(sql2);
    			     
				     int reqidtemp = 0;
					    
				     while (rs2.next()){
					    		
					    	reqidtemp = rs2.getInt("rqid"); 
					    	if (reqid[reqindex] == reqidtemp) {
						    		reqname[reqindex] = rs2.getString("name");
					    	}
					    }
					}
					     		  
				catch (SQLException E) {
						System.out
						  .println("SQLException: " + E.getMessage());
						System.out
						   .println("SQLState: " + E.getSQLState());
						System.out
						   .println("VendorError: " + E.getErrorCode());
				    }
			
		}		

				try {
					 if (report.closeConn())
						 ;
				 } catch (Exception ex) {
					 System.err.println("closeConn: " + ex.getMessage());
				}
				
					int reqcovertemp = 0;
					double srequire = 0.0;
					// Example: 3 successful requirements out of 4 kept gives 0.75, which becomes
					// "75%" with truncation. When totalreq is 0, the double division yields NaN,
					// the int cast turns that into 0, and reqcover becomes "0%".
					srequire = (double) totalsuccreq/totalreq;
					reqcovertemp = (int) (srequire * 100);
					reqcover = String.valueOf(reqcovertemp)+"%";
	}

}
