/*
 * Copies test-set data within the testcenter_45 schema in two steps. copyAllcase reads every
 * allset row into string maps through the caller's Statement and re-inserts the rows with project
 * id 45. It then calls copyAllcaseSet, which does the same for allset_set rows and writes flag as
 * 0. Inserts are batched in groups of 100, with a final call for the remainder. The caller's
 * Connection and Statement stay open; each step closes only its own ResultSet and
 * PreparedStatement, and any failure is printed and rethrown.
 */
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyAllSetInfo {

	public void copyAllcase(Connection conn, Statement stmt) throws Exception {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			List<Map<String,String>> caseList = new ArrayList<Map<String,String>>();
			System.out.println("copy 用例 开始");
			String sql1 = "select group_name,name,table_name,created_user,created_date from testcenter_45.allset";
			rset = stmt.executeQuery(sql1);
			while (rset.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("group_name", rset.getString("group_name"));
				map.put("name", rset.getString("name"));
				map.put("table_name", rset.getString("table_name"));
				map.put("created_user", rset.getString("created_user"));
				// The date is carried as text and is turned back into a SQL date by
				// StringUtil.getDbDate when it is bound.
				map.put("created_date", rset.getString("created_date"));
				caseList.add(map);
			}
			System.out.println("用例信息加载完成："+caseList.size());
			
			int count = 0;
			StringUtil.getNow();
			StringBuffer sql = new StringBuffer();
			sql.append("insert into testcenter_45.allset (")
				.append("project_id,group_name,name,table_name,created_user,created_date")
				.append(") values (45,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sql.toString());
			for (Map<String,String> map : caseList) {
				pstmt.clearParameters();
				pstmt.setString(1, map.get("group_name"));
				pstmt.setString(2, map.get("name"));
				pstmt.setString(3, map.get("table_name"));
				pstmt.setString(4, map.get("created_user"));
				pstmt.setDate(5, StringUtil.getDbDate(map.get("created_date")));
				pstmt.addBatch();
				count++;
				//每100条提交一次
				if (count % 100 == 0) {
					count = 0;
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			
			// This call runs only after the allset batches succeed and after the loop over rset
			// has ended, since a new query on the shared stmt closes its current ResultSet.
			copyAllcaseSet(conn, stmt);

			System.out.println("copy 用例 结束 ");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeConnection(rset, pstmt);
		}
	}
	
	private void copyAllcaseSet(Connection conn, Statement stmt) throws Exception {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			List<Map<String,String>> caseList = new ArrayList<Map<String,String>>();
			System.out.println("测试集依赖用例 开始");
			String sql1 = "select case_name,case_clazz,case_type,table_name,wl_action,set_name from testcenter_45.allset_set";
			rset = stmt.executeQuery(sql1);
			while (rset.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("case_name", rset.getString("case_name"));
				map.put("case_clazz", rset.getString("case_clazz"));
				map.put("case_type", rset.getString("case_type"));
				map.put("table_name", rset.getString("table_name"));
				map.put("wl_action", rset.getString("wl_action"));
				map.put("set_name", rset.getString("set_name"));
				caseList.add(map);
			}
			System.out.println("用例依赖组件完成："+caseList.size());
			
			
			int count = 0;
			int sum = 0;
			String sqlstr  = "insert into testcenter_45.allset_set (project_id,case_name,case_clazz,case_type,table_name,wl_action,set_name,flag) values " +
					"(45,?,?,?,?,?,?,0)";
			pstmt = conn.prepareStatement(sqlstr);
			for (Map<String, String> map : caseList) {
				pstmt.clearParameters();
				pstmt.setString(1, map.get("case_name"));
				pstmt.setString(2, map.get("case_clazz"));
				// case_type and wl_action were read as strings, so a NULL in either column reaches
				// Integer.parseInt(null), which throws NumberFormatException and stops the copy.
				pstmt.setInt(3, Integer.parseInt(map.get("case_type") ) );
				pstmt.setString(4, map.get("table_name"));
				pstmt.setInt(5, Integer.parseInt(map.get("wl_action")));
				pstmt.setString(6, map.get("set_name"));
				pstmt.addBatch();
				count++;
				//每100条提交一次
				if (count % 100 == 0) {
					count = 0;
					pstmt.executeBatch();
					sum+=100;
					// For 230 rows this logs 100 and 200. The last 30 rows go out in the final
					// executeBatch without a log line.
					System.out.println("加载依赖用例个数："+sum);
				}
			}
			//提交剩余的批次
			pstmt.executeBatch();
			System.out.println("copy 测试集依赖用例结束 ");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeConnection(rset, pstmt);
		}
	}

	/**
	 * Closes the ResultSet and then the Statement, each in its own try, so one failure does not
	 * skip the other. Exceptions are only printed.
	 */
	public void closeConnection(ResultSet rset, Statement stmt) {
		if (rset != null) {
			try {
				rset.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
