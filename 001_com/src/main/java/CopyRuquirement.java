/*
 * Copies every row of the requirement table. It first loads all rows into Requirement objects
 * through the caller's Statement, then writes them back with one PreparedStatement in batches of
 * 100. The connection and statement belong to the caller; only the result set and prepared
 * statement created here are closed. Any exception is printed and swallowed, so the caller gets no
 * signal that the copy stopped partway.
 */
import com.ixvavex.manualtest.dao.module.Requirement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CopyRuquirement
{
	public void copyRequirement(final Connection conn,Statement stmt){
		ResultSet rset=null;
		PreparedStatement pstmt=null;
		try {
			List<Requirement> reqList=new ArrayList<Requirement>();
			System.out.println("copy 需求开始");
			 // Every row is read before the insert starts, so the prepared statement never runs
			 // while this result set is still being walked.
			 String sql1="select rqid,name,priority,type,review,parent_id,level"
				+",req_rbt,created_user,created_date,rq_last_mender,rq_last_modifieddate,rq_order_id"
				+",tier,rq_lock_type,rq_lock_user,rq_state,rq_child_no from testcenter_45.requirement";
			 rset=stmt.executeQuery(sql1);
			 while(rset.next()){
				 Requirement req=new Requirement();
				 req.setRqid(rset.getInt("rqid"));
				 // trim() is called on the name directly, so a null name throws and ends the copy
				 // through the catch below.
				 req.setName(rset.getString("name").trim());
				 req.setPriority(rset.getInt("priority"));
				 req.setType(rset.getInt("type"));
				 req.setReview(rset.getInt("review"));
				 req.setParentId(rset.getInt("parent_id"));
				 req.setLevel(rset.getInt("level"));
				 req.setReqRBT(rset.getString("req_rbt"));
				 req.setCreatedUser(rset.getString("created_user"));
				 req.setCreateDate(rset.getDate("created_date"));
				 req.setRqLastMender(rset.getString("rq_last_mender"));
				 req.setRqLastModifiedDate(rset.getDate("rq_last_modifieddate"));
				 req.setOrderId(rset.getInt("rq_order_id"));
				 req.setTier(rset.getString("tier"));
				 req.setLockType(rset.getInt("rq_lock_type"));
				 req.setRqLockUser(rset.getString("rq_lock_user"));
				 req.setRqState(rset.getInt("rq_state"));
				 req.setRqChildNO(rset.getInt("rq_child_no"));
				 reqList.add(req);
			 }
			 System.out.println("需求信息加载完成："+reqList.size());
			 int count=0;
			 int sum=0;
			 // type and review are written as literal 0, so the values read into the object are
			 // not carried over; the remaining 18 placeholders start with rqid at index 1 and
			 // every row gets project 45.
			 String sql="insert into testcenter_45.requirement (rqid,project_id,name,priority,type,review,parent_id," +
					"level,RQ_Remark,created_user,created_date,Rq_last_mender,rq_last_modifiedDate," +
					"rq_order_id,tier,rq_state,rq_child_no,req_rbt,rq_lock_type,rq_lock_user) values (?,?,?,?,0,0,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,?,?)";
			 pstmt=conn.prepareStatement(sql);
			 for(Requirement node:reqList){
				  pstmt.setInt(1,node.getRqid() );
				  pstmt.setInt(2, 45);
				  pstmt.setString(3,node.getName());
				  pstmt.setInt(4, node.getPriority());
				  pstmt.setInt(5,node.getParentId() );
				  pstmt.setInt(6,node.getLevel() );
				  // No remark column is read above, so this binds the object's value for a field
				  // never set from the query.
				  pstmt.setString(7, node.getRemark());
				  pstmt.setString(8, node.getCreatedUser());
				  // Dates are bound as their string form; a null date throws here and ends the
				  // copy.
				  pstmt.setString(9, node.getCreateDate().toString());
				  pstmt.setString(10, node.getRqLastMender());
				  pstmt.setString(11, node.getRqLastModifiedDate().toString());
				  pstmt.setInt(12,node.getOrderId() );
				  pstmt.setString(13, node.getTier());
				  pstmt.setInt(14, node.getRqState());
				  pstmt.setInt(15,node.getRqChildNO() );
				  pstmt.setString(16, node.getReqRBT());
				  pstmt.setInt(17, node.getLockType());
				  pstmt.setString(18, node.getRqLockUser());
				  pstmt.addBatch();
				  count++;
				  // Flushes every 100 rows; with 250 rows, batches run at 100 and 200 and the last
				  // 50 go out in the final executeBatch below.
				  if(count%100==0){
					  pstmt.executeBatch();
					  count=0;
					  sum+=100;
					  System.out.println("已插入需求个数："+sum);
				  }
				 
			 }
			 pstmt.executeBatch();
			 System.out.println("copy需求 结束 ");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeConnection(rset, pstmt);
		}
	}
	/**
	 * Closes the result set, then the statement, each in its own try so a failure on one still
	 * lets the other close; null arguments are skipped.
	 */
	public void closeConnection(ResultSet rset,Statement stmt){
		     if(rset!=null){
		    	 try {
					rset.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		     }
		     if(stmt!=null){
		    	 try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		     }
	}
}
