/*
 * Renumbers the tier codes of a case tree in the allcase table. Each row whose tier is the given
 * prefix plus exactly three characters gets the new tier "00800" plus its 1-based position. Every
 * descendant reached through parent_id has its first six tier characters replaced by that same
 * value. All updates go through one statement on a connection with auto-commit off and are
 * committed once at the end; on an error the trace is printed and the commit is skipped.
 */
import com.ixvavex.testcenter.importer.dao.DATATest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class UpdateCaesTier {
	
	/**
	 * 获取数据库连接
	 * @return
	 */
	public Connection getConnection(){
     	// Takes the connection from the DataSource that DATATest builds; on failure the trace is
     	// printed and null is returned.
     	DATATest dtest = new DATATest();
		Connection conn = null;
		try {
			DataSource ds = dtest.setupDataSource();
			conn = ds.getConnection();
			
		} catch (Exception e) {
			e.printStackTrace();
			}
		return conn;
	}

	/**
	 * 对tier字段的更新
	 * @throws SQLException 
	 */
	public void updateCaseTier(String tier) throws SQLException{
		Statement stmt = null;
		List<String[]> dataList = new ArrayList<String[]>();
		Connection conn = getConnection();
		try {
			conn.setAutoCommit(false);
	 		stmt = conn.createStatement();
	 		//查询指定tier下一级的pk_id,name字段
	 		String sql = "select pk_id,name from allcase where tier like ?";
	 		PreparedStatement pstmt = conn.prepareStatement(sql);
	 		// In LIKE each underscore matches exactly one character, so the prefix "008" selects
	 		// tiers of exactly six characters that start with 008.
	 		pstmt.setString(1, tier + "___");
	 		ResultSet rset = pstmt.executeQuery();
	 		while(rset.next()){
	 			dataList.add(new String[] {rset.getString(1),rset.getString(2)});
	 		}
	 		rset.close();
	 		pstmt.close();
	 		// The query's result set and prepared statement are closed before the shared Statement
	 		// is used for the recursive updates.
	 		updateCaseTier(dataList, stmt);
	 		conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	private void updateCaseTier(List<String[]> dataList, Statement stmt) throws NumberFormatException, SQLException{
		if(dataList == null || dataList.size() == 0){
			return;
		}
		int index = 1;
		for(String[] values : dataList){
		 	// The tier is built by concatenation, so index 1 gives 008001 and index 12 gives
		 	// 0080012, a seven-character code.
		 	String tier = "00800" + index ;
			String sql = "update allcase set tier ='" + tier + "' where pk_id =" + Integer.parseInt(values[0]);
			stmt.execute(sql);
			System.out.println(new StringBuilder("name=").append(values[1]));
			// index is post-incremented, so each top-level row's whole subtree is written with the
			// same index as the row itself.
			updateTier(index++, stmt, Integer.parseInt(values[0]));
		}
	}
	
	/**
	 * Works depth-first. It reads all children of parentId into a list before updating, because
	 * executing on the same Statement closes its open ResultSet. It then rewrites every child's
	 * tier in one update and recurses into each child with the index unchanged.
	 */
	private void updateTier(Integer index, Statement stmt, Integer parentId) throws SQLException{
		
		List<String[]> dataList = new ArrayList<String[]>();
 		String sql = "select pk_id,name from allcase where parent_id = " + parentId;
 		ResultSet rset = stmt.executeQuery(sql);
 		while(rset.next()){
 			dataList.add(new String[] {rset.getString(1),rset.getString(2)});
 		}
 		// A row with no children ends the recursion for that branch.
 		if(dataList.size() == 0){
 			return ;
 		}
 		String tier = "00800" + index;
		// SQL substr is 1-based, so substr(tier,7) keeps everything after the first six
		// characters; e.g. index 3 turns child tier 005002001 into 008003001.
		sql = "update allcase set tier = concat('" + tier + "',substr(tier,7)) where parent_id =" + parentId;
		stmt.execute(sql);
		for(String[] values : dataList){
			System.out.println(new StringBuilder("name=").append(values[1]));
			updateTier(index, stmt, Integer.parseInt(values[0]));
		}
	}
	
	
	public static void main(String[] args){
		//定义一级目录的tier
		UpdateCaesTier ut = new UpdateCaesTier();
		try {
			// Renumbers the rows one level below tier 008 and all their descendants.
			ut.updateCaseTier("008");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
