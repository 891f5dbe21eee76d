/*
 * Gathers the log messages, screenshot names and error text for one component in one run set.
 * getData runs three queries, on allrun_set_log, allrun_set_img and allrun_set_err, each filtered
 * by set, project and comname, and stores the results in public static fields. All three queries
 * share one try block, so an SQLException stops the queries after it.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.SQLException;

public class ScrpicLog extends BaseInfo {
	public ScrpicLog(String projectid) {
		super(projectid);
	}
	
		public static String[] logmsg = new String[100];
		/**
		 * picname has room for 10 names and logmsg for 100. picnum and lognum give how many
		 * entries are filled.
		 */
		public static String[] picname = new String[10];
		public static int lognum;
		public static int picnum;
		public static boolean iferr;
		public static String errmsg = new String();
		
		public static void getData(String comname,String casetable) {
			
			Arconbean report = new Arconbean();
			
			lognum  = 0;
			picnum = 0;
			// A null or empty comname is replaced by a fixed default value before querying.
			if (comname == null || comname.equals("")) {
				comname = "2222";
			}
			try {
	         	String sqlcasetable = "select * from allrun_set_log where set_name = '"+casetable+"' and project_id = '"+projectId+"' and comname='"+comname+"'";
			    ResultSet  rslog = (ResultSet) report.executeQuery(sqlcasetable);			    
			    	while (rslog.next()){
				    	logmsg[lognum] = rslog.getString("logmsg");
				    
				    	lognum++;
				    }
			   
			    	String sqltableimg = "select * from allrun_set_img where set_name = '"+casetable+"' and project_id = '"+projectId+"' and comname='"+comname+"'";
			    	String sqlimg = sqltableimg;

				    ResultSet  rsimg = (ResultSet) report.executeQuery(sqlimg);		    	
				    
				    while (rsimg.next()){
				    	picname[picnum] = rsimg.getString("name");
					    picnum++;
					}
				    
				    String tableerr = "select * from allrun_set_err where set_name = '"+casetable+"' and project_id = '"+projectId+"' and comname='"+comname+"'";
				    String sqlerr = tableerr; 
				    iferr = false;
				    ResultSet  rserr = (ResultSet) report.executeQuery(sqlerr);
					    
					 // errmsg keeps the text of the last error row, and iferr becomes true if
					 // there is any error row. When there are none, iferr is false and errmsg is
					 // left as it was.
					 while (rserr.next()){
						 errmsg = rserr.getString("errmsg");
						 iferr = true;
					}
			} catch (SQLException E) {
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
		}

		public static void main(String[] args) {

		}
}
