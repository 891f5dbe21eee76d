/*
 * Lists the runs of a test plan and finds the highest requirement level recorded for its first
 * run. getData fills dbname with each allrun row's runtimetable and testid with its runname, in
 * the same order, counting the rows in idnum. It then scans allrun_requirementlog for dbname[0]
 * and keeps the largest level in levelmax.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.SQLException;

public  class ReqLogData extends BaseInfo{
	
	public ReqLogData(String projectid) {
		super(projectid);
	}

	public static int levelmax;
	public static String[] dbname = new String [100];
	public static String[] testid = new String [100];
	public static int idnum;

	public static void getData(String testplan){
		
		Arconbean report = new Arconbean();
		
		idnum = 0;
		
		try {
			    String sqlallrun = "select * from allrun where project_id = '"+projectId+"' and setname='"+testplan+"'";
			    System.out.println(sqlallrun);
			    ResultSet  rsallrun = (ResultSet) report.executeQuery(sqlallrun);
			    
			    while (rsallrun.next()){
			    	dbname[idnum] = rsallrun.getString("runtimetable");			    	
			    	testid[idnum] = rsallrun.getString("runname");
			    	idnum++;
			    }
			
			    // Only the first listed run's table is examined, so levelmax reflects that run
			    // alone.
			    String sqlreqlog = "select * from allrun_requirementlog where set_name = '"+dbname[0]+"' and project_id = '"+projectId+"'";
			    System.out.println(sqlreqlog);
			    ResultSet  rsreqlog = (ResultSet) report.executeQuery(sqlreqlog);
			    int rqlevel = 0;
			    
			    // levelmax starts at 0, so it stays 0 when there are no rows or only levels below
			    // 1.
			    levelmax = 0;
			    while (rsreqlog.next()){
			        rqlevel = rsreqlog.getInt("level");
			        if (levelmax < rqlevel){
			    		levelmax = rqlevel;
			    	}		    	
			    }
		}
			 	 
		catch (SQLException E) {
		    System.out.println("SQLException: " + E .getMessage());
			System.out.println("SQLState: " + E .getSQLState());
			System.out.println("VendorError: " + E .getErrorCode());
		}
		
		try {
			if (report.closeConn())
			    ;
		} 
		catch (Exception ex) {
			System.err.println("closeConn: " + ex.getMessage());
		}
	     
	}

	public static void main(String[] args) {

	}

}
