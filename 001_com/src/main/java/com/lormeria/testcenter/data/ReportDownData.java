/*
 * Builds per-requirement report rows for one run set and one requirement level, and leaves them in
 * public static arrays for callers to read afterwards. getReqData first scans the
 * allrun_requirementlog rows for the set and project, keeping each row whose level equals the
 * requested one and whose rqid is not -1. Each kept row's counts go into slot totalreq of the
 * parallel arrays and are added to the static totals. It then looks up each kept rqid in the
 * requirement table to fill rqname, and finally turns the counts into whole-percent strings.
 * Because every result is static, each call overwrites what the previous call produced, for every
 * reader.
 */
package com.lormeria.testcenter.data;

import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.ResultSet;
import java.sql.SQLException;

public  class ReportDownData extends BaseInfo{
	
	public ReportDownData(String projectid) {
		super(projectid);
	}
	/**
	 * These parallel arrays are indexed by the position of a kept requirement row, from 0 to
	 * totalreq-1, and have room for 100 rows. sreq, freq and rreq are incremented per row, while
	 * the other arrays receive the row's own counts.
	 */
	public static String rqname []= new String[100];
	public static int sreq []= new int[100];
	public static int freq []= new int[100];
	public static int rreq []= new int[100];
	
	public static int scase []= new int[100];
	public static int fcase []= new int[100];
	public static int rcase []= new int[100];
	public static int tcase []= new int[100];
	
	public static int scom []= new int[100];
	public static int fcom []= new int[100];
	public static int rcom []= new int[100];
	public static int tcom []= new int[100];
	
	public static int donecase []= new int[100];
	public static int donecom []= new int[100];
	//用例覆盖率
	public static String covercase1 []= new String[100];
	//脚本覆盖率
	public static String covercom1 []= new String[100];
	//用例实现成功率
	public static String casesuccess1 []= new String[100];
	
	/**
	 * These hold sums over all kept rows and are reset to 0 at the start of each getReqData call.
	 */
	public static int successcase;
	public static int successcom;
	public static int failedcase;
	public static int failedcom;
	public static int totalcom;
	public static int readycom;
	public static int totalcase;
	public static int readycase;
	
	/**
	 * totalreq is the number of kept rows and is the bound for every loop over the arrays.
	 * totalfailedreq and totalreadyreq count the kept rows that have failed or ready cases.
	 */
	public static int totalreq;
	public static int totalsuccreq;
	public static int totalfailedreq;
	public static int totalreadyreq;
	
	public static void getReqData(String dbname,String reqlevel){
		
		Arconbean report = new Arconbean();
		
		totalcase = 0;
		readycase = 0;
		successcase = 0;
		successcom = 0;
		failedcase = 0;
		failedcom = 0;
		totalcom = 0;
		readycom = 0;
		
		// A null or empty reqlevel means level 0, and a null or empty dbname means the set
		// "arconsole". A non-numeric reqlevel makes Integer.parseInt throw NumberFormatException
		// before any query runs.
		if (reqlevel == null || reqlevel.equals("")) {
			reqlevel = "0";
		}
		if (dbname == null || dbname.equals("")) {
			dbname = "arconsole";
		}
		
		int reqlever = 0;
		reqlever = Integer.parseInt(reqlevel);
		
		int reqid []= new int [100];
		totalreq = 0;
		totalsuccreq = 0;
		totalfailedreq = 0;
		totalreadyreq = 0;
		
		   //获取需求的对应情况
		   try {
			     String sqlreqlog = "select * from allrun_requirementlog where set_name = '"+dbname+"' and project_Id = '"+projectId+"'";		   	
			     ResultSet  rsreqlog = report.executeQuery(sqlreqlog);
			     		
			     int succcasetemp = 0;
			     int failedcasetemp = 0;
			     int readycasetemp = 0;
			     int rqidtemp = 0;
			     boolean ifsubmit = false;
				    
			     while (rsreqlog.next()){
				    		
				    	int lever = rsreqlog.getInt("level"); 
				    	succcasetemp = rsreqlog.getInt("successcase");
				    	failedcasetemp = rsreqlog.getInt("failedcase");
				    	readycasetemp = rsreqlog.getInt("readycase");
				    	rqidtemp = rsreqlog.getInt("rqid");
				    	// Rows with rqid -1 are left out of every array and every total.
				    	if (rqidtemp == -1) {
				    	
				    	}
				    	else {
				    		if (reqlever==lever )
				    		{
				    			ifsubmit = true;
				    			// Each non-zero case count increments its flag array and copies
				    			// the count into the matching case array. A zero count skips both
				    			// writes.
				    			if (succcasetemp >0) {
				    				sreq[totalreq]++;
				    				scase[totalreq] = succcasetemp;
				    			}
				    			if (failedcasetemp >0) {
				    				freq[totalreq]++;
				    				fcase[totalreq] = failedcasetemp;
				    				if (rqidtemp != -1) {
				    					totalfailedreq++;
				    				}
				    				
				    			}
				    			if (readycasetemp >0) {
				    				rreq[totalreq]++;
				    				rcase[totalreq] = readycasetemp;
				    				if (rqidtemp != -1) {
				    					totalreadyreq++;
				    				}
				    			}
				    			scom[totalreq] = rsreqlog.getInt("successcom");
				    			fcom[totalreq] = rsreqlog.getInt("failedcom");
				    			rcom[totalreq] = rsreqlog.getInt("readycom");
				    			tcom[totalreq] = rsreqlog.getInt("totalcom");
				    			tcase[totalreq] = rsreqlog.getInt("totalcase");
				    			
				    			reqid[totalreq] = rsreqlog.getInt("rqid");
				    			
				    			 // totalreq is advanced only after all writes for the row, which
				    			 // keeps one row's values at the same index in every parallel
				    			 // array.
				    			 totalreq++;
				    					 
				    			 successcase += rsreqlog.getInt("successcase");
				    			 successcom += rsreqlog.getInt("successcom");
				    			 failedcase += rsreqlog.getInt("failedcase");
				    			 failedcom += rsreqlog.getInt("failedcom");
				    			 readycase += rsreqlog.getInt("readycase");
				    			 readycom += rsreqlog.getInt("readycom");
				    			 totalcase += rsreqlog.getInt("totalcase");
				    			 totalcom +=  rsreqlog.getInt("totalcom");
				    		}
				    		
				    	} 
				    }
				    			    
				System.out.println("案例没有对应需求"); 
				
			}
				     		  
			catch (SQLException E) {
				System.out
				  .println("SQLException: " + E.getMessage());
				System.out
				   .println("SQLState: " + E.getSQLState());
				System.out
				   .println("VendorError: " + E.getErrorCode());
		    }
		finally {
		try {
				if (report.closeConn())
				    ;
		 } catch (Exception ex) {
				 System.err.println("closeConn: " + ex.getMessage());
		}
		}
	    
		// For each kept row, the project's whole requirement table is queried again and scanned.
		// The row with the matching rqid supplies the name, and a null name leaves rqname
		// unchanged. If several rows match, the last non-null name wins.
		for (int reqindex = 0; reqindex < totalreq;reqindex++ ){
			   //获取需求的对应名称				
				try {
				     String sqlreq= "select * from requirement where project_Id = '"+projectId+"'";	
				     ResultSet  rsreq = report.executeQuery(sqlreq);
    			     
				     int reqidtemp = 0;
					    
				     while (rsreq.next()){
					    		
					    	reqidtemp = rsreq.getInt("rqid"); 
					    	if (reqid[reqindex] == -1) {
						    	rqname[reqindex] = "未对应需求";
						    }
					    	if (reqid[reqindex] == reqidtemp) {						    	
					    		if(rsreq.getString("name") != null){
					    			rqname[reqindex] = rsreq.getString("name");
							    	System.out.println("rqname["+reqindex+"]==============="+rqname[reqindex]);
					    		}
					    		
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
				finally {
				try {
					 if (report.closeConn())
						 ;
				 } catch (Exception ex) {
					 System.err.println("closeConn: " + ex.getMessage());
				}
				}
			
		}		
			
		//计算各需求的覆盖率和成功率
		double  covercase [] = new double [100];
		double  covercom [] = new double [100];
		double  coverscase [] = new double [100];
		int covercase_n [] = new int [100];
		int covercom_n [] = new int [100];
		int coverscase_n [] = new int [100];
		
		for (int reqindex1 = 0;reqindex1 < totalreq; reqindex1++){
					
				// Worked example: with tcase 10, rcase 2 and scase 6, donecase is 8, so covercase
				// is 0.8 and becomes "80%", and casesuccess is 0.6 and becomes "60%". The int cast
				// truncates, so 2 of 3 gives "66%", not "67%". donecom and covercom follow the
				// same steps using tcom and rcom.
				donecase[reqindex1] = tcase[reqindex1] - rcase[reqindex1];
				donecom[reqindex1] = tcom[reqindex1] - rcom[reqindex1];
			
				covercase[reqindex1] = (double) donecase[reqindex1]/(double)tcase[reqindex1];
				covercom[reqindex1] = (double) donecom[reqindex1]/(double)tcom[reqindex1];
				coverscase[reqindex1] = (double) scase[reqindex1]/(double)tcase[reqindex1];
				
				covercase_n[reqindex1] = (int) (covercase[reqindex1] * 100);
				covercase1[reqindex1] = String.valueOf(covercase_n[reqindex1])+"%";
				
				covercom_n[reqindex1] = (int) (covercom[reqindex1] * 100);
				covercom1[reqindex1] = String.valueOf(covercom_n[reqindex1])+"%";
				
				coverscase_n[reqindex1] = (int) (coverscase[reqindex1] * 100);
				casesuccess1[reqindex1] = String.valueOf(coverscase_n[reqindex1])+"%";
		}
			
	}
	
	
}
