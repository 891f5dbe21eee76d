/*
 * Reads and writes the per-project priority_table and application_table, which live in a schema
 * named "testcenter_" plus the project id, and also reads the shared testcenter schema for the
 * button catalogue and the import template. Every method opens its own Hibernate session, borrows
 * its JDBC connection for plain SQL, and releases the session through an inherited closeSession in
 * finally, so calls share no state. The writing methods turn auto-commit off and commit
 * explicitly. addPriority and updatePriority first look for a clashing FUN_GROUP_NAME and return 0
 * without writing when they find one.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.HibernateException;
import org.hibernate.Session;

@SuppressWarnings("unchecked")
public class PriorityDAO extends DbConnection implements IPriorityDAO{
	
	/**
	 * The WHERE clause joins two row sets: the project's own rows whose IS_DEFAULT is not 1, and
	 * the global project_id 0 rows other than pk_id 1. For projectId 5 this returns testcenter_5
	 * rows with project_id 5 and IS_DEFAULT not 1, plus project_id 0 rows except pk_id 1. When
	 * projectId is 0 the first branch cannot match, so only the global rows come back.
	 */
	public List<PriorityTable> getRoleByProjectId(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<PriorityTable> priorityTableList = new ArrayList<PriorityTable>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select pk_id,project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT from testcenter_")
				.append(projectId)
				.append(".priority_table ")
				.append("where (project_id=? and is_default <> 1 and project_id <> 0) or (project_id=0 and pk_id != 1)");
			String sql = sb.toString();
			session = openSession();
			
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			PriorityTable priorityTable = null;
			while (rs.next()) {
				priorityTable = new PriorityTable();
				priorityTable.setPkid(rs.getInt("pk_id"));
				priorityTable.setProjectId(rs.getInt("project_id"));
				priorityTable.setPriority_field(rs.getString("priority_field"));
				priorityTable.setFunGroupName(rs.getString("FUN_GROUP_NAME"));
				// REMARK carries the button configuration string that updateButionSelected writes.
				priorityTable.setRemark(rs.getString("REMARK"));
				priorityTable.setAccess_level(rs.getInt("ACCESS_LEVEL"));
				priorityTable.setIsDefault(rs.getInt("IS_DEFAULT"));
				priorityTableList.add(priorityTable);
			}
			
			rs.close();
			ps.close();
			conn.close();
		} finally {
			super.closeSession(session);
		}
		return priorityTableList;
	}
	
	/**
	 * Maps every row of the project's application_table into beans, with no filter. A
	 * HibernateException is printed and becomes a null return, while an SQLException propagates,
	 * so callers must handle an exception, a null result and an empty list.
	 */
	public List<ApplicationTable> queryAllApplicationTable(Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder()
				.append("select appNo,appName,priorityNo,appLevel,appGroupNo,appDesc,flag,belong_module from testcenter_")
				.append(projectId)
				.append(".application_table").toString();
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			ApplicationTable app_table = null;
			List<ApplicationTable> application_list = new ArrayList<ApplicationTable>();
			while(rs.next()){
				app_table = new ApplicationTable();
				app_table.setAppNo(rs.getInt("appNo"));
				app_table.setAppName(rs.getString("appName"));
				app_table.setPriorityNo(rs.getInt("priorityNo"));
				app_table.setAppLevel(rs.getInt("appLevel"));
				app_table.setAppGroupNo(rs.getInt("appGroupNo"));
				app_table.setAppDesc(rs.getString("appDesc"));
				app_table.setFlag(rs.getString("flag"));
				app_table.setBelongModule(rs.getInt("belong_module"));
				application_list.add(app_table);
			}
			rs.close();
			ps.close();
			conn.close();
			return application_list;
		}catch(HibernateException he){
			he.printStackTrace();
			return null;
		}finally{
			super.closeSession(session);
		}
	}
	
	/**
	 * Returns 0 when the project already has a row with this FUN_GROUP_NAME. Otherwise it inserts
	 * the row and returns its key from getGeneratedKeys. If no key row comes back, it returns
	 * whatever a new PriorityTable holds. After an SQLException it rolls back, prints the error
	 * and still returns prior.getPkid().
	 */
	public int addPriority(String funName,String fieldString,int roleId,int projectId){
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		PriorityTable prior = new PriorityTable();
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			ps = conn.prepareStatement(new StringBuilder("select pk_id from testcenter_").append(projectId)
					.append(".priority_table where FUN_GROUP_NAME = ? and project_id = ?").toString());
			ps.setString(1, funName);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			// The early return runs inside try, so finally still releases the session; the open
			// transaction has written nothing at this point.
			if(rs.next()){
				return 0;
			}else{
				rs.close();
				ps.close();
				// roleId is stored as ACCESS_LEVEL. New rows are always non-default (IS_DEFAULT
				// 0), and REMARK keeps the bean's initial value because nothing sets it here.
				prior.setAccess_level(roleId);
				prior.setFunGroupName(funName);
				prior.setProjectId(projectId);
				prior.setIsDefault(0);
				prior.setPriority_field(fieldString);
				String sql = new StringBuilder("insert into testcenter_")
					.append(projectId)
					.append(".priority_table(project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT) values(?,?,?,?,?,?)").toString();
				ps = conn.prepareStatement(sql);
				// index walks placeholders 1 to 6 in the same order as the column list of the
				// insert.
				int index = 1;
				ps.setInt(index++, prior.getProjectId());
				ps.setString(index++, prior.getPriority_field());
				ps.setString(index++, prior.getFunGroupName());
				ps.setString(index++, prior.getRemark());
				ps.setInt(index++, prior.getAccess_level());
				ps.setInt(index++, prior.getIsDefault());
				ps.executeUpdate();
				rs=ps.getGeneratedKeys();
				if(rs.next()){
					prior.setPkid(rs.getInt(1));
				}
				conn.commit();
				rs.close();
				ps.close();
				conn.close();
				session.flush();
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			super.closeSession(session);
		}
		return prior.getPkid();
	}

	/**
	 *  修改权限功能表
	 */
	public int updatePriority(String funName, int id, String fieldString, int roleId, int projectId) throws SQLException {
		// The duplicate check excludes the row being edited (pk_id <> id), so saving a row under
		// its own name passes. On a clash the method returns 0; otherwise it returns id. After an
		// exception it rolls back, prints the error and also returns id.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(new StringBuilder("select pk_id from testcenter_").append(projectId)
					.append(".priority_table where FUN_GROUP_NAME = ? and project_id = ? and pk_id <> ?").toString());
			ps.setString(1, funName);
			ps.setInt(2, projectId);
			ps.setInt(3, id);
			rs = ps.executeQuery();
			if(rs.next()){
				return 0;
			}else{
				rs.close();
				ps.close();
				// Only priority_field, FUN_GROUP_NAME and ACCESS_LEVEL change; REMARK and
				// IS_DEFAULT stay as they were, and the row is matched by pk_id alone.
				String sql = new StringBuilder("update testcenter_").append(projectId)
					.append(".priority_table set priority_field = ?, FUN_GROUP_NAME = ?, ACCESS_LEVEL = ? where pk_id = ?").toString();
				
				ps = conn.prepareStatement(sql);
				ps.setString(1, fieldString);
				ps.setString(2, funName);
				ps.setInt(3, roleId);
				ps.setInt(4, id);
				ps.executeUpdate();	
				conn.commit();
				ps.close();
				conn.close();
				session.flush();
				return id;
			}
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			super.closeSession(session);
		}
		return id;
	}

	@Override
	public boolean deleteSelectedFunGroup(int[] pkId, int projectId)
			throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// The leading -1 keeps the IN list valid SQL when pkId is empty. For example, pkId
			// {3,7} and projectId 5 give "delete from testcenter_5.priority_table where pk_id in
			// (-1,3,7) and project_Id = 5".
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("delete from testcenter_").append(projectId)
					.append(".priority_table where pk_id in (-1").toString());
			for(int i=0;i<pkId.length;i++){
				sql.append(",").append(pkId[i]);
			}
			sql.append(") and project_Id = ").append(projectId);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.execute();
			conn.commit();
		}finally{
			super.closeSession(null, pstmt, conn, session);
		}
		
		return flag;
	}

	/**
	 * Copies template rows from the shared testcenter.priority_table (project_id -1, excluding
	 * pk_id 1) into the project schema. Each copy gets project_id set to projectId and IS_DEFAULT
	 * set to 0. Names already present in the target are skipped, so running it twice adds nothing
	 * new. Because the insert has no column list, the select columns must match the target table's
	 * column order. MySQL treats the leading 0 in an auto-increment key column as a request for a
	 * new id.
	 */
	public String importPriority(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer returnStr = new StringBuffer();
		try{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuilder sb = new StringBuilder();
			sb.append("insert into testcenter_")
				.append(projectId).append(".priority_table ")
				.append("select 0,").append(projectId)
				.append(",priority_field,fun_group_name,remark,access_level,0 from testcenter.priority_table ")
				.append("where project_id = -1 and pk_id != 1 ")
				.append("and fun_group_name not in (select fun_group_name from testcenter_")
				.append(projectId).append(".priority_table)");
			String sql = sb.toString();
			pstmt=conn.prepareStatement(sql);
			pstmt.executeUpdate();
			conn.commit();
			pstmt.close();
			conn.close();
		}finally{
			super.closeSession(rset, pstmt, conn, session);
		}
		return returnStr.toString();
	}
	
	/**加载功能部分按钮权限**/
	@SuppressWarnings({ "deprecation", "unchecked" })
	public Map<Integer, JSONArray> loadBution(){
		// Groups every row of testcenter.module_buttion_priority by its fifth column, the module
		// id, into one JSONArray per module. Columns are read by position, so the table's column
		// order matters. For rows (1,b1,…,4), (2,b2,…,4) and (3,b3,…,9) the result is {4:[b1,b2],
		// 9:[b3]}. On any exception the error is printed and the map built so far is returned.
		JSONArray butArr=null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<Integer, JSONArray> map=new HashMap<Integer, JSONArray>();
		try {
			session = openSession();
			conn = session.connection();
			String sql="select * from testcenter.module_buttion_priority";
			pstmt=conn.prepareStatement(sql);
			rset=pstmt.executeQuery();
			while (rset.next()) {
				JSONObject Item=new JSONObject();
				Item.put("id", rset.getInt(1));
				Item.put("butid", rset.getString(2));
				Item.put("butName", rset.getString(3));
				Item.put("remark", rset.getString(4));
				Item.put("moduleId", rset.getInt(5));
				// The array stored in the map is changed in place, so it does not need to be put
				// back.
				if (map.containsKey(rset.getInt(5))) {
					JSONArray moduleButtons=map.get(rset.getInt(5));
					moduleButtons.add(Item);
				}else {//第一次进来
					butArr=new JSONArray();
					butArr.add(Item);
					map.put(rset.getInt(5), butArr);
				}
			}
			return map;
		}catch (Exception ex) {
			ex.printStackTrace();
			return map;
		}finally{
			super.closeSession(rset, pstmt, conn, session);
		}
	}
	
	//修改权限配置按钮   配置部分按钮
	@Override
	public void updateButionSelected(String butStr, int projectId, int groupId)
			throws SQLException {
		// Writes the selected-buttons string into REMARK of the row with pk_id groupId. The schema
		// name comes from DefaultSchema.getDatabase rather than the "testcenter_" prefix, and the
		// row is not filtered by project_id.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql=new StringBuilder("update ").append( DefaultSchema.getDatabase(projectId)).append(".priority_table set remark=? where pk_id=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, butStr);
			pstmt.setInt(2, groupId);
			pstmt.executeUpdate();
			conn.commit();
		}finally{
			super.closeSession(null, pstmt, conn, session);
		}
	}
	
}
