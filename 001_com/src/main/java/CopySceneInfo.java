/*
 * Copies scene data in three stages: scenes, then their component links, then their input/output
 * data. Each stage reads its rows completely into string maps through the caller's Statement and
 * re-inserts them with a PreparedStatement in batches of 100 under project 45. The two later
 * stages start only after the scene batch has run, because copyTC_Req_Scene calls them last. Each
 * stage closes only its own result set and prepared statement, and rethrows any exception after
 * printing it, so a failure in any stage propagates out of copyTC_Req_Scene.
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

public class CopySceneInfo {
	public void copyTC_Req_Scene(final Connection conn,Statement stmt) throws Exception{
		ResultSet rset=null;
		PreparedStatement pstmt=null;
		try {
			List<Map<String,String>> caseList=new ArrayList<Map<String,String>>();
			System.out.println("copy 场景 开始");
			 // Values are kept as strings and parsed back to int at insert time, so a null or
			 // non-numeric id throws NumberFormatException and aborts the copy.
			 String sql1="select pk_id,fk_req_ID,scene_name,created_user,created_date from testcenter_45.tc_req_scene";
			 rset=stmt.executeQuery(sql1);
			 while(rset.next()){
				 Map<String,String> map=new HashMap<String,String>();
				 map.put("pk_id", rset.getString("pk_id"));
				 map.put("fk_req_ID", rset.getString("fk_req_ID"));
				 map.put("scene_name", rset.getString("scene_name"));
				 map.put("created_user", rset.getString("created_user"));
				 map.put("created_date", rset.getString("created_date"));
				 caseList.add(map);
			 }
			 System.out.println("用例信息加载完成："+caseList.size());
			 int count=0;
			 StringUtil.getNow();
			 StringBuffer sql=new StringBuffer();
			 sql.append("insert into testcenter_45.tc_req_scene (")
				.append("pk_id,project_id,fk_req_ID,scene_name,scene_rbt,scene_complexity,source_type,")
				.append("created_user,created_date")
				.append(") values(?,45,?,?,'100','100',1,?,?)");
			 pstmt=conn.prepareStatement(sql.toString());
			 for(Map<String,String> map:caseList){
				  pstmt.clearParameters();
				  pstmt.setInt(1, Integer.parseInt(map.get("pk_id")));
				  pstmt.setInt(2, Integer.parseInt(map.get("fk_req_ID")));
				  pstmt.setString(3,map.get("scene_name"));
				  pstmt.setString(4, map.get("created_user"));
				  // The date text is turned into the bound date by StringUtil.getDbDate.
				  pstmt.setDate(5,StringUtil.getDbDate(map.get("created_date")));
				  pstmt.addBatch();
				  count++;
				  // count is reset on each flush, so the check fires once per 100 rows.
				  if(count%100==0){
					  count=0;
					  pstmt.executeBatch();
				  }
			 }
			 // Sends the rows after the last multiple of 100 before the dependent tables are
			 // copied; with an exact multiple the batch is empty.
			 pstmt.executeBatch();
			 // These calls reuse stmt. Re-executing a Statement closes its previous result set,
			 // which does no harm here because rset was fully read above.
			 copyAllSceneSet(conn, stmt);
			 copyAllSceneSetIo(conn, stmt);
			 System.out.println("copy 场景 结束 ");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			closeConnection(rset, pstmt);
		}
	}
	private void copyAllSceneSet(final Connection conn,Statement stmt) throws Exception{
		ResultSet rset=null;
		PreparedStatement pstmt=null;
		try {
			List<Map<String,String>> caseList=new ArrayList<Map<String,String>>();
			System.out.println("场景依赖组件 开始");
			 String sql1="select fk_scene_id,case_name,fk_com_id,created_user,created_date from testcenter_45.tc_scene_set";
			 rset=stmt.executeQuery(sql1);
			 while(rset.next()){
				 Map<String,String> map=new HashMap<String,String>();
				 map.put("fk_scene_id", rset.getString("fk_scene_id"));
				 map.put("case_name", rset.getString("case_name"));
				 map.put("fk_com_id", rset.getString("fk_com_id"));
				 map.put("created_user", rset.getString("created_user"));
				 map.put("created_date", rset.getString("created_date"));
				 caseList.add(map);
			 }
			 System.out.println("用例依赖组件完成："+caseList.size());
			 int count=0;
			 int sum=0;
			 String sqlstr="insert into testcenter_45.tc_scene_set (project_id,fk_scene_id,"+
					"case_name,fk_com_id,case_type,case_role,"+ 
					"description,created_user,created_date)"+ 
					" values (45,?,?,?,2,'','',?,?)";
			 pstmt=conn.prepareStatement(sqlstr);
			 for(Map<String,String> map:caseList){
				  pstmt.clearParameters();
				  pstmt.setInt(1, Integer.parseInt(map.get("fk_scene_id")));
				  pstmt.setString(2, map.get("case_name"));
				  pstmt.setInt(3, Integer.parseInt(map.get("fk_com_id")));
				  pstmt.setString(4, map.get("created_user"));
				  pstmt.setDate(5,StringUtil.getDbDate(map.get("created_date")));
				  pstmt.addBatch();
				  count++;
				  if(count%100==0){
					  count=0;
					  pstmt.executeBatch();
					  sum+=100;
					  // sum only counts full batches of 100, so the last partial batch is never
					  // added to the printed total.
					  System.out.println("加载依赖组件个数："+sum);
				  }
			 }
			 pstmt.executeBatch();
			 System.out.println("copy 场景依赖组件结束 ");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			closeConnection(rset, pstmt);
		}
	}
	private void copyAllSceneSetIo(final Connection conn,Statement stmt) throws Exception{
		ResultSet rset=null;
		PreparedStatement pstmt=null;
		try {
			List<Map<String,String>> mapList=new ArrayList<Map<String,String>>();
			System.out.println("场景依数据 开始");
			 // type and sequence are later parsed as ints, so both columns must hold numeric text.
			 String sql1="select fk_scene_id,type,name,assign,value,sequence from testcenter_45.tc_scene_set_io";
			 rset=stmt.executeQuery(sql1);
			 while(rset.next()){
				 Map<String,String> map=new HashMap<String,String>();
				 map.put("fk_scene_id", rset.getString("fk_scene_id"));
				 map.put("type", rset.getString("type"));
				 map.put("name", rset.getString("name"));
				 map.put("assign", rset.getString("assign"));
				 map.put("value", rset.getString("value"));
				 map.put("sequence", rset.getString("sequence"));
				 mapList.add(map);
			 }
			 System.out.println("用例数据加载完成："+mapList.size());
			 int count=0;
			 int sum=0;
			 String sqlstr="insert into testcenter_45.tc_scene_set_io (project_id,fk_scene_id,"+
					"type,name,assign,"+ 
					"value,sequence)"+ 
					" values (45,?,?,?,?,?,?)";
			 pstmt=conn.prepareStatement(sqlstr);
			 // All six parameters are set on every row, so no value carries over from the previous
			 // row without clearParameters.
			 for(Map<String,String> map:mapList){
				  pstmt.setInt(1, Integer.parseInt(map.get("fk_scene_id")));
				  pstmt.setInt(2, Integer.parseInt(map.get("type")));
				  pstmt.setString(3, map.get("name"));
				  pstmt.setString(4, map.get("assign"));
				  pstmt.setString(5, map.get("value"));
				  pstmt.setInt(6, Integer.parseInt(map.get("sequence"))); 
				  pstmt.addBatch();
				  count++;
				  if(count%100==0){
					  count=0;
					  pstmt.executeBatch();
					  sum+=100;
					  System.out.println("加载场景数据个数："+sum);
				  }
			 }
			 pstmt.executeBatch();
			 System.out.println("copy 场景数据结束 ");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			closeConnection(rset, pstmt);
		}
	}
	/**
	 * Closes the result set, then the statement, each in its own try; a close failure is printed
	 * and ignored, and null arguments are skipped.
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
