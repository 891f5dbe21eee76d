/*
 * Loads the cases of one run set from allrun_set for the current projectId and turns each row's
 * numeric case_state into a label. The results go into the parallel static arrays comname and
 * comstate, with totalcom as the count. Callers read these fields after getData returns.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.SQLException;

public class ComLogData extends BaseInfo{
	public static String[] comname = new String[100];
	public static String[] comstate = new String[100];
	public static int totalcom;
	public ComLogData(String projectid){
		super(projectid);
	}
	public static void getData(String casetable)
	{
		Arconbean	        report = new Arconbean();
	    String	           tabletemp;
	    int                     statetemp=-1;
	    // Without this replacement, concatenating a null name would put the text "null" into the
	    // query.
	    if(casetable==null||casetable.equals(""))
	    {
	     casetable="1111";
	     }
	    // Only the count is reset, so array slots beyond totalcom may still hold results from an
	    // earlier call.
	    totalcom=0;
	    try
	       {
		       
		       
		         tabletemp="select * from allrun_set where set_name = '"+casetable+"' and project_Id ='"+projectId+"'";
		       
		        
		       //***************set_name 表*************************
		      String              sqlcasetable = tabletemp;
		      ResultSet		     rscasetable = (ResultSet)report.executeQuery(sqlcasetable);
		      int                    comindex=0;
		      
		      while ( rscasetable.next())
		      {
		        
		       comname[comindex]=rscasetable.getString("case_name");
		       // totalcom and comindex advance together, so totalcom always equals the number of
		       // filled slots.
		       totalcom++;
		       statetemp=rscasetable.getInt("case_state");
		       // State 2 maps to success, states 1 and 3 to failed, and any other value to ready.
		       // For example, states 2, 3 and 0 give success, failed and ready.
		       if(statetemp==2)
		       {
		       comstate[comindex] ="success";
		       }
		       else if(statetemp==1||statetemp==3)
			    {
			     comstate[comindex] ="failed";
			    }
		       else
		       {
		         comstate[comindex] ="ready";
		       }
		       comindex++;
		    	   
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
			   // The connection is closed whether or not the query raised an SQLException.
			   if (report.closeConn()); // 数据库连接关闭完毕                
		   }                
		   catch (Exception ex)                
		   {                        
			   System.err.println("closeConn: " + ex.getMessage());                
		   }            
		   return;
	}
}
