/*
 * Builds the header and failed-case list for a run report from three queries scoped to the current
 * projectId. First it finds the allrun row whose runname equals the argument and copies its run
 * fields, plus runtimetable into dbname, into static fields. Next it scans allrun_requirementlog
 * for that table to find the highest level. Finally it collects the names of type-0 cases in
 * allrun_caselog whose state counts as failed. Results stay in static fields for callers, and the
 * finally block closes the connection on every exit path.
 */
package com.lormeria.testcenter.data;

import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ReportData extends BaseInfo{
	public static String finishtime="";
	public static String starttime="";
	public static String setname="";
	public static String setVersion="";
	public static String description="";
	public static String runner="";
	public static String dbname="";
	public static int    levelmax;
	public static int failedcaseindex;
	public static String failedcase[] = new String[100];
	public ReportData(String projectid){
		super(projectid);
	}
	public static void getData(String runname)
	{
		 Arconbean		report = new Arconbean();
		
	     try            
		 {     
		        String sqlallrun;
		        String dbrunname;
		        int level;
		        String sqltable;
		
		         sqlallrun = "select * from allrun where project_id = '"+projectId+"'";
		        System.out.println("run report:"+sqlallrun);
		      ResultSet rsallrun = report.executeQuery(sqlallrun);
		  
		      while (rsallrun.next())
		      {
		      dbrunname=rsallrun.getString("runname");
		      // A null runname skips every row, so all fields, dbname included, keep their values
		      // from an earlier call.
		      if(runname==null||!runname.equals(dbrunname))
		       {
		       continue;
		       }
		      if(runname.equals(dbrunname))
		       {
		       
		         dbname=rsallrun.getString("runtimetable");  
		       }
		       starttime=rsallrun.getString("start");
		       finishtime=rsallrun.getString("finish");
		       setname=rsallrun.getString("setName");
		       setVersion=rsallrun.getString("setVersion");
		       description=rsallrun.getString("description");
		       runner=rsallrun.getString("runner");
		
		       // Each blank value becomes three spaces, so later string use never sees null or an
		       // empty string.
		       if(starttime==null||starttime.equals(""))
		       {
		       starttime="   ";
		       }
		       if(finishtime==null||finishtime.equals(""))
		       {
		       finishtime="   ";
		       }
		       if(setname==null||setname.equals(""))
		       {
		       setname="   ";
		       }
		       if(setVersion==null||setVersion.equals(""))
		       {
		       setVersion="   ";
		       }
		       if(description==null||description.equals(""))
		       {
		       description="   ";
		       }
		       if(runner==null||runner.equals(""))
		       {
		       runner="   ";
		       }

		      }
		      String sqlreqlog;

		      // dbname is the runtimetable of the last matching run, or the earlier value when
		      // nothing matched.
		      sqlreqlog = "select * from allrun_requirementlog where project_id = '"+projectId+"' " + "and set_name='" + dbname +"'";
		      System.out.println("run report:"+sqlreqlog);
		      ResultSet rsreqlog = report.executeQuery(sqlreqlog);
		      
		      // levelmax starts at 0, so negative levels never raise it. For example, levels 1, 3
		      // and 2 give 3.
		      levelmax=0;
		      level=0;
		      while (rsreqlog.next())
		      {
		      level=rsreqlog.getInt("level");
		      if(levelmax<level)
		       {
		       levelmax=level;
		       }
		       
		     }
		     
		     sqltable = "select * from allrun_caselog where type = 0 and project_id = '"+projectId+"' " + "and set_name='" + dbname +"'";
 
		   ResultSet rscasetable = report.executeQuery(sqltable);
		     int casestate;
		    
		    // failedcaseindex is reset on each call and ends as the count of filled failedcase
		    // slots.
		    failedcaseindex = 0;
		    while (rscasetable.next())
		    {
		      casestate=rscasetable.getInt("state");
		      	 
		         // States 1 and 3 count as failed, the same codes the other data classes label as
		         // failed.
		         if(casestate==3||casestate==1)
		          {      
		          failedcase[failedcaseindex]=rscasetable.getString("case_name");
		          failedcaseindex++;
		          }     
		     }
		   
		 }
		 catch(SQLException E)
		  {
		         System.out.println("SQLException: " + E.getMessage());     
		         System.out.println("SQLState: " + E.getSQLState());     
		         System.out.println("VendorError: " + E.getErrorCode());     
		  }            
		 finally // 关闭数据库连接        
		 {
			 try            
			 {                
				 // closeConn runs in finally, and its boolean result is ignored.
				 if (report.closeConn()); // 数据库连接关闭完毕            
			 }            
			 catch (Exception ex)            
			 {                
				 System.err.println("closeConn: " + ex.getMessage());            
			 } 
		}
		return;
	}
}
