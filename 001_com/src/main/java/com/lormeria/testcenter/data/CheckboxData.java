/*
 * Finds the run ids of one plan whose run period overlaps a date range, storing them in the static
 * testid array with idnum as the count. getData joins planlog with allrun for the current
 * projectId, keeps the rows whose planname matches, and tests each one for overlap. The flags ifid
 * and time record whether some row matched the plan and whether the last matching row overlapped.
 * Callers read these static fields after getData returns.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class CheckboxData extends BaseInfo{
	public static String[]      testid = new String[100];
	public static int      idnum;
	public static boolean	time=false;
	public static boolean	ifid=false;
	public CheckboxData(String projectid){
		super(projectid);
	}
	public static void show(){
		System.out.println(projectId);
	}
	public static void getData(String planname,String start,String before)
	{
		Arconbean           report = new Arconbean();
	    // Earlier ids are blanked to empty strings, and idnum is reset below, before the query.
	    Arrays.fill(testid, "");
	    // When parsing fails, each date not yet parsed keeps the current time set here and becomes
	    // a bound of the search.
	    Date startdate=new Date(),finishdate=new Date();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd"); 
        
		
		
		// A null or empty name becomes a single space, so the equals call below never receives
		// null.
		if(planname==null||planname.equals(""))
		{
		  planname=" ";
		}

         try {
        	   startdate=formatter.parse(start);
         	   finishdate=formatter.parse(before);
         	  } catch (Exception e) { 
				System.out.println("unparseable using "+formatter); 
	          } 
		 
	   
		idnum=0;
     try
	   {    
    	 
    	 String	 sql="select * from planlog a,allrun b where a.runid=b.runname and a.project_Id = '"+projectId+"' and b.project_Id = '"+projectId+"'";
   		 System.out.println(sql);
   		ResultSet rs = (ResultSet)report.executeQuery(sql);
    	 while(rs.next())      
    	  {
    	   java.util.Date starttime1=rs.getDate("start");
		   java.util.Date finishtime2=rs.getDate("finish");
		   String plannametemp=rs.getString("planname");
		   
		   if(planname.equals(plannametemp))
		   {
			ifid=true;  		     
    	    testid[idnum]=rs.getString("a.runid");
    	    // A run is left out when it finished before the range starts or started after the
    	    // range ends. With a range of day 10 to day 20, a run from day 5 to day 12 is kept,
    	    // and one from day 21 to day 25 is left out.
    	    if(startdate.after(finishtime2) || finishdate.before(starttime1))
    	     {
    	     time=false;
    	     }
    	    else
    	     {
    	     testid[idnum]=rs.getString ("a.runid"); 
    	     // idnum advances only for runs that overlap the range, so it counts the kept ids.
    	     idnum++;
    	     time=true;
    	     }
		   }
    	   
        }
    	
    	  // The message prints when no row matched the plan, or when the last matching row fell
    	  // outside the range.
    	  if(!time||!ifid)
    	  {
    	   System.out.println("时间选择错误或者该时间段没有相应的测试ID");
    	  }
	  	
	    }
	    catch(SQLException E)     
	    {
	     System.out.println("SQLException: " + E.getMessage());     
	     System.out.println("SQLState: " + E.getSQLState());     
	     System.out.println("VendorError: " + E.getErrorCode());
	  
		}
		// 关闭数据库连接
		try
		{
		  // Closing also runs after an SQLException, and the boolean that closeConn returns is
		  // discarded.
		  if (report.closeConn()); // 数据库连接关闭完毕
		}
		catch (Exception ex)
		{
		  System.err.println("closeConn: " + ex.getMessage());
		}
    	
		return;
	}
	
	public static void main(String[] args) {
		
	}

}
