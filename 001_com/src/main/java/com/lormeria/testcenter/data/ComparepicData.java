/*
 * Totals case and com counts for a list of run names so the runs can be compared side by side. For
 * each index i, a join of testplan with allrun finds the run's runtimetable and testset. The six
 * counters from the matching allrun_requirementlog rows are then summed into the static arrays at
 * the same index i. testidlength records how many slots are valid.
 */
package com.lormeria.testcenter.data;

import java.sql.ResultSet;
import com.lormeria.testcenter.mysql.Arconbean;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Arrays;

public class ComparepicData extends BaseInfo {

	public ComparepicData(String projectid) {
		super(projectid);
	}

	public static int succcase[] = new int[100];
	public static int failedcase[] = new int[100];
	public static int readycase[] = new int[100];
	public static int succcom[] = new int[100];
	public static int failedcom[] = new int[100];
	public static int readycom[] = new int[100];
	public static int testidlength;
	public static String rowKeys[] = new String[10];

	public static void getData(String testid[]) {
		Arconbean report = new Arconbean();
		String dbname[] = new String[100];
		String settable[] = new String[100];

		// All slots are zeroed so the sums below start fresh on each call.
		Arrays.fill(succcase, 0);
		Arrays.fill(failedcase, 0);
		Arrays.fill(readycase, 0);
		Arrays.fill(succcom, 0);
		Arrays.fill(failedcom, 0);
		Arrays.fill(readycom, 0);
		testidlength = 0;
		/* 获取最大比较个数 */
		testidlength = testid.length;

		/* 初始化测试集的名字 */
		dbname[0] = "run_";
		// Because index 0 is preset, the requirement-log query always runs for the first id, even
		// when no run matched. In that case it uses the table name "run_". A later id with no
		// match keeps a null settable entry and zero counters.
		settable[0] = "set";
		for (int i = 0; i < testidlength; i++) {

			try {
				String 		sql = "select * from testplan a,allrun b where a.name=b.setname and a.project_Id = '"+projectId+"' and b.project_Id = '"+projectId+"'";
				ResultSet   rs 	= (ResultSet) report.executeQuery(sql);
				while (rs.next()) {
					String dbrunname = rs.getString("runname");
					String newtestid = null;
					try {
						 // The id's characters are taken as ISO-8859-1 bytes and read again as
						 // GB2312, so an id sent in GB2312 but decoded as Latin-1 can equal the
						 // stored run name.
						 newtestid = new String(testid[i].getBytes("ISO-8859-1"),"GB2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// When several rows match, the last one decides the table names.
					if (newtestid.equals(dbrunname)) {
						dbname[i] = rs.getString("runtimetable");
						settable[i] = rs.getString("testset");
					}
				}

				String tabletemp = new String();
				if (settable[i] != null && !settable[i].equals("")) {
					tabletemp = "select * from allrun_requirementlog where set_Name = '"
							+ dbname[i] + "' and project_Id='"+projectId+"'";
					String sqlsettable = tabletemp;
					ResultSet rssettable = (ResultSet) report.executeQuery(sqlsettable);

					while (rssettable.next()) {
						// The counts add up over every log row of the table. For example, two rows
						// with successcase 3 and 4 give succcase[i] = 7.
						succcase[i] = succcase[i] + rssettable.getInt("successcase");
						failedcase[i] = failedcase[i] + rssettable.getInt("failedcase");
						readycase[i] = readycase[i]+ rssettable.getInt("readycase");
						succcom[i] = succcom[i] + rssettable.getInt("successcom");
						failedcom[i] = failedcom[i] + rssettable.getInt("failedcom");
						readycom[i] = readycom[i] + rssettable.getInt("readycom");
					}
				} else {
					System.out.println("==========>结束");
				}

			} catch (SQLException E) {
			}
			// 关闭数据库连接

			try {
				// closeConn is called once for each id, inside the loop.
				if (report.closeConn()); // 数据库连接关闭完毕
			} catch (Exception ex) {
				System.err.println("closeConn: " + ex.getMessage());
			}
		}

		return;
	}

	public static void main(String[] args) {

	}
}
