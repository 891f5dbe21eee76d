/*
 * Copies test-case data within the testcenter_45 schema. Each step reads every row of a source
 * table into memory through the caller's Statement, then re-inserts the rows with project id 45
 * through a PreparedStatement, batched in groups of 100. copyAllcase handles allcase rows and
 * rewrites each tier code, then calls copyAllcaseSet and copyAllcaseSetIo in that order. The
 * caller owns the Connection and Statement, and they are never closed here. Any failure is printed
 * and rethrown, which skips the remaining steps.
 */
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AllcaseSet;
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

public class CopeCaseData {

	/**
	 * The whole result set is loaded into caseList before the first insert, so the insert loop
	 * never reads rows it is writing.
	 */
	public void copyAllcase(Connection conn, Statement stmt) throws Exception {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			List<Allcase> caseList = new ArrayList<Allcase>();
			System.out.println("copy 用例 开始");
			String sql1 = "select pk_id,fk_scene_id,name,table_name,case_rbt,created_user,created_date,parent_id,level,tier,run_state,case_order_id from testcenter_45.allcase";
			rset = stmt.executeQuery(sql1);
			while (rset.next()) {
				Allcase acase = new Allcase();
				acase.setPkId(rset.getInt("pk_id"));
				acase.setSceneId(rset.getInt("fk_scene_id"));
				acase.setName(rset.getString("name"));
				acase.setTableName(rset.getString("table_name"));
				acase.setRbt(rset.getString("case_rbt"));
				acase.setParentId(rset.getInt("parent_id"));
				// 层级编码中第一个"1"替换为"2"
				acase.setTier(rset.getString("tier").replaceFirst("1", "2"));
				acase.setLevel(rset.getInt("level"));
				acase.setRunState(rset.getInt("run_state"));
				acase.setOrderId(rset.getInt("case_order_id"));
				acase.setCreateUser(rset.getString("created_user"));
				acase.setCreatedDate(rset.getDate("created_date"));
				caseList.add(acase);
			}
			System.out.println("用例信息加载完成："+caseList.size());
			
			int count = 0;
			StringUtil.getNow();
			StringBuffer sql = new StringBuffer();
			sql.append("insert into testcenter_45.allcase (")
				.append("pk_Id,PROJECT_ID,rqid,fk_scene_id,group_name,name")
				.append(",TABLE_NAME,VERSION,DESCRIPTION,auditing_state,is_Invalidation,case_RBT,CREATED_USER,CREATED_DATE,parent_id,level,tier,run_state,case_order_id)")
				.append(" values (?,?,-1,?,'',?,?,'','','0',?,?,?,?,?,1,?,?,?)");
			pstmt = conn.prepareStatement(sql.toString());
			for (Allcase ac : caseList) {
				pstmt.clearParameters();
				pstmt.setInt(1, ac.getPkId());
				pstmt.setInt(2, 45);
				pstmt.setInt(3, ac.getSceneId());
				pstmt.setString(4, ac.getName());
				pstmt.setString(5, ac.getTableName());
				pstmt.setInt(6, ac.getIs_Invalidation());
				pstmt.setString(7, ac.getRbt());
				pstmt.setString(8, ac.getCreateUser());
				pstmt.setTimestamp(9, StringUtil.getDbTimestamp(ac.getCreatedDate().toString()));
				pstmt.setInt(10, ac.getParentId());
				pstmt.setString(11, ac.getTier());
				pstmt.setInt(12, ac.getRunState());
				pstmt.setInt(13, ac.getOrderId());
				pstmt.addBatch();
				count++;
				//每100条提交一次
				if (count % 100 == 0) {
					// Resetting to 0 keeps the modulus check firing on every 100th row. For 250
					// rows, batches run at 100 and 200, and the final executeBatch sends the last
					// 50.
					count = 0;
					pstmt.executeBatch();
				}
			}
			// 提交剩余的批次
			pstmt.executeBatch();
			
			// These calls must come after the loop over rset ends, because running a new query on
			// the shared stmt closes its current ResultSet.
			copyAllcaseSet(conn, stmt);
			copyAllcaseSetIo(conn, stmt);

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
			List<AllcaseSet> caseList = new ArrayList<AllcaseSet>();
			System.out.println("用例依赖组件 开始");
			String sql1 = "select case_name,case_clazz,table_name,wl_action,set_name,flag,fk_com_id from testcenter_45.allcase_set";
			rset = stmt.executeQuery(sql1);
			while (rset.next()) {
				AllcaseSet acase = new AllcaseSet();
				acase.setCaseName(rset.getString("case_name"));
				acase.setClazz(rset.getString("case_clazz"));
				acase.setTableName(rset.getString("table_name"));
				acase.setWlAction(rset.getInt("wl_action"));
				acase.setSetName(rset.getString("set_name"));
				acase.setFlag(rset.getInt("flag"));
				acase.setFkComId(rset.getInt("fk_com_id"));
				caseList.add(acase);
			}
			System.out.println("用例依赖组件完成："+caseList.size());
			
			
			int count = 0;
			int sum = 0;
			// There is no column list, so the values must match the table's column order exactly:
			// eleven bound values, a 0, one bound value, a 0, then one bound value.
			String sqlstr  = "insert into testcenter_45.allcase_set values " +
					"(?,?,?,?,?,?,?,?,?,?,?,0," +
					"?,0,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for (AllcaseSet acase : caseList) {
				pstmt.clearParameters();
				pstmt.setInt(1, 45);//PROJECT_ID
				pstmt.setString(2, acase.getCaseName());
				pstmt.setString(3, acase.getClazz());
				pstmt.setInt(4, 2);
				pstmt.setString(5, "");
				pstmt.setString(6, "");
				pstmt.setString(7, acase.getTableName());
				pstmt.setInt(8, acase.getWlAction());
				pstmt.setString(9, "");
				pstmt.setString(10, "");
				pstmt.setString(11, "");
				// The table name is bound twice, at positions 7 and 12. Position 4 is always 2,
				// and positions 5, 6 and 9 to 11 are empty strings.
				pstmt.setString(12, acase.getTableName());
				pstmt.setInt(13, acase.getFkComId());
				pstmt.addBatch();
				count++;
				//每100条提交一次
				if (count % 100 == 0) {
					count = 0;
					pstmt.executeBatch();
					// sum only grows in whole hundreds, so the progress line never counts the
					// final partial batch.
					sum+=100;
					System.out.println("加载依赖组件个数："+sum);
				}
			}
			//提交剩余的批次
			pstmt.executeBatch();
			System.out.println("copy 用例 依赖组件结束 ");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeConnection(rset, pstmt);
		}
	}
	
	private void copyAllcaseSetIo(Connection conn, Statement stmt) throws Exception {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
			System.out.println("用例依数据 开始");
			String sql1 = "select  type,name,assign,value,description,state,set_name,sequence from testcenter_45.allcase_set_io";
			rset = stmt.executeQuery(sql1);
			while (rset.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", rset.getString("type"));
				map.put("name", rset.getString("name"));
				map.put("value", rset.getString("value"));
				map.put("assign", rset.getString("assign"));
				map.put("description", rset.getString("description"));
				map.put("set_name", rset.getString("set_name"));
				map.put("sequence", rset.getString("sequence"));
				mapList.add(map);
			}
			System.out.println("用例数据加载完成："+mapList.size());
			
			
			int count = 0;
			int sum = 0;
			// Nine values in table order: 45, then type, name, assign and value, a literal '' and
			// 0, then set_name and sequence.
			String sqlstr  = "insert into testcenter_45.allcase_set_io values " +
					"(45,?,?,?,?,'',0,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			// clearParameters is not called here, but all six parameters are set on every pass, so
			// no value carries over from the previous row.
			for (Map<String, String> map : mapList) {
				// type and sequence were stored as strings. A NULL column reaches
				// Integer.parseInt(null), which throws NumberFormatException and aborts the copy.
				pstmt.setInt(1, Integer.parseInt(map.get("type")));
				pstmt.setString(2, map.get("name"));
				pstmt.setString(3, map.get("assign"));
				pstmt.setString(4, map.get("value"));
				pstmt.setString(5, map.get("set_name"));
				pstmt.setInt(6, Integer.parseInt(map.get("sequence")));
				pstmt.addBatch();
				count++;
				//每100条提交一次
				if (count % 100 == 0) {
					count = 0;
					pstmt.executeBatch();
					sum+=100;
					System.out.println("加载用例数据个数："+sum);
				}
			}
			//提交剩余的批次
			pstmt.executeBatch();
			System.out.println("copy 用例数据结束 ");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeConnection(rset, pstmt);
		}
	}
	
	/**
	 * Closes each non-null resource in its own try, so a failure closing the ResultSet still lets
	 * the Statement close. Errors are printed, not rethrown.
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
	
	/**
	 * Prints the tier rewrite for sample codes: 001, 001001, 001002 and 001003 become 002, 002001,
	 * 002002 and 002003.
	 */
	public static void main(String[] args) {
		List<String> list = new ArrayList<String>();
		list.add("001");
		list.add("001001");
		list.add("001002");
		list.add("001003");
		for (String string : list) {
			System.out.println(string.replaceFirst("1", "2"));
		}
	}
	
}
