/*
 * For one run name, finds its run set and lists the cases with a success, failed or ready label.
 * getData first scans the testplan and allrun join for the current projectId, taking setName into
 * planname along with runtimetable and testset. If a test set was found, it reads the allrun_set
 * rows for that runtimetable. For each row it queries allrun_set again by that row's set_Name and
 * appends every returned case to casename, casestate and casetable, with caseindex as the count.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.sql.SQLException;

public class LogData extends BaseInfo {

	public LogData(String projectid) {
		super(projectid);
	}

	public static String[] casename = new String[100];
	public static String[] casestate = new String[100];
	public static String[] casetable = new String[100];
	public static int caseindex;
	public static String planname;

	public static void getData(String testid) {

		Arconbean report = new Arconbean();
		String      sqltestplan;
		// Starting from empty strings sends an unmatched run name to the else branch instead of
		// failing on null.
		String      setstemp = new String();
		String      dbnametemp = new String();
		String		tabletemp;

		String setname[] = new String[100];
		String settable[] = new String[100];

		int totalcase = 0;

		// caseindex is reset, but planname keeps its earlier value when no row matches.
		caseindex = 0;

		try {
				sqltestplan = "select * from testplan a,allrun b where a.name=b.setname and a.project_Id = '"+projectId+"' and b.project_Id = '"+projectId+"'";
				ResultSet rstestplan = (ResultSet) report.executeQuery(sqltestplan);
				while (rstestplan.next()) {
					String dbrunname = rstestplan.getString("runname");
					
					// When several rows match, the last one supplies the plan and table names.
					if (testid.equals(dbrunname)) {
						planname = rstestplan.getString("setName");
						dbnametemp = rstestplan.getString("runtimetable");
						setstemp = rstestplan.getString("testset");
	
					}
				}
				tabletemp = new String();
				if (!setstemp.equals("")) {
					tabletemp = "select * from allrun_set where project_Id = '"+projectId+"' and set_Name ='" + dbnametemp+ "'";
					String sqlsettable = tabletemp;
					ResultSet rssettable = (ResultSet) report.executeQuery(sqlsettable);
					int setindex = 0;
	
					while (rssettable.next()) {
	
						// totalcase ends equal to setindex, so the loop below walks exactly the
						// collected set names.
						totalcase++;
						setname[setindex] = rssettable.getString("case_name");
						settable[setindex] = rssettable.getString("set_Name");
						setindex++;
					}
	
					for (int setindex1 = 0; setindex1 < totalcase; setindex1++) {
						tabletemp = "select * from allrun_set where project_Id = '"+projectId+"' and set_Name ='" + settable[setindex1] + "'";
	
						String sqlsettable2 = tabletemp;
						ResultSet rssettable2 = (ResultSet) report.executeQuery(sqlsettable2);
						int casestatetemp = -1;
	
						while (rssettable2.next()) {
	
							casename[caseindex] = rssettable2.getString("case_name");
							casestatetemp = rssettable2.getInt("case_state");
							// The mapping matches ComLogData: 2 is success, 1 or 3 is failed, and
							// anything else is ready.
							if (casestatetemp == 2) {
								casestate[caseindex] = "success";
							} else if (casestatetemp == 3 || casestatetemp == 1) {
								casestate[caseindex] = "failed";
							} else {
								casestate[caseindex] = "ready";
							}
	
							casetable[caseindex] = rssettable2.getString("set_name");
							caseindex++;
						}
					}
				} else {
					System.out.println("测试集已经不存在");
				}

			} catch (SQLException E) {
				System.out.println("SQLException: " + E.getMessage());
				System.out.println("SQLState: " + E.getSQLState());
				System.out.println("VendorError: " + E.getErrorCode());
			}

			// 关闭数据库连接

			try {
				// The connection is closed after an SQLException too.
				if (report.closeConn()); // 数据库连接关闭完毕
			} catch (Exception ex) {
				System.err.println("closeConn: " + ex.getMessage());
			}
			return;
	}

	public static void main(String[] args) {

	}
}
