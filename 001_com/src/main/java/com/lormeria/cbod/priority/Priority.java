/*
 * Builds Role permission objects from the priority_table rows that hold a string of digits. Each
 * row's priority_field string is turned into a char array. Lookups by role id go through
 * Hibernate's session.get. The per-user lookup runs JDBC over the session's connection in a
 * project-specific schema, ORs the digits of all the user's roles together, and falls back to the
 * shared default role when the user has none. The other methods list a project's roles with their
 * access-level labels, or join a user's role ids into one string. Each method opens its own
 * session and closes it in finally. Hibernate and SQL errors are printed and turned into a null
 * result.
 */
package com.lormeria.cbod.priority;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.RoleFunGroup;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class Priority {

	/**
	 * 返回单个权限信息，根据权限ＩＤ查询
	 */
	public static Role getRoleById(int  roleId,int projectId){
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			/**
			 * 查询权限信息
			 */
			PriorityTable priorityTable = 
				(PriorityTable)session.get(PriorityTable.class, roleId);

			if(priorityTable == null){
				return null;
			}
			
			// The stored field is trimmed before it becomes the Role's characters, so padding in
			// the column does not add permission positions.
			Role role=new Role(priorityTable.getPriority_field().trim().toCharArray());
			return role;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}finally{
			if(session != null){
				session.close();
			}
		}
		
	}
	
	/**
	 * 根据权限ＩＤ查询权限是否存在，存在时返回不带权限字段的角色
	 */
	public static Role getRoleById(int pk_id) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			/**
			 * 查询权限信息
			 */
			PriorityTable priorityTable = 
				(PriorityTable)session.get(PriorityTable.class, pk_id);

			if(priorityTable == null){
				return null;
			}
			
			// Only the existence of the row is checked; the returned Role carries no permission
			// characters.
			Role role=new Role(null);
			return role;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}finally{
			if(session != null){
				session.close();
			}
		}
	}
	
	/**
	 * 查询当前用户在当前项目中最大的权限
	 */
	public static Role getRoleByUsername(int userId,int accessLevel,int projectId){
		// The schema name can't be a bound parameter, so it is concatenated into the SQL text,
		// while the ids are bound below.
		String databaseName = DefaultSchema.getDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			String sql = new StringBuilder().append("select * from ").append(databaseName).append(".priority_table ")
											.append("where pk_id in ")
											.append("(select fk_priority_id from ").append(databaseName).append(".role_fun_group")
											.append(" where project_id =? and username=?)")
											.append(" and project_id=?")
											.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			// The username column is bound with the numeric user id.
			pstmt.setInt(2, userId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			List<PriorityTable> priorityTableList=new ArrayList();
			while(rset.next()){
				PriorityTable pt = new PriorityTable();
				// Columns are read by position, so this mapping depends on the column order of
				// priority_table.
				pt.setPkid(rset.getInt(1));
				pt.setProjectId(rset.getInt(2));
				pt.setPriority_field(rset.getString(3));
				pt.setFunGroupName(rset.getString(4));
				pt.setRemark(rset.getString(5));
				pt.setAccess_level(rset.getInt(6));
				pt.setIsDefault(rset.getInt(7));
				priorityTableList.add(pt);
			}
			Role role=null;
			if(priorityTableList!=null&&priorityTableList.size()>0){
				int row=priorityTableList.size();
				// Every role's field is expected to have the first field's length; finalpriority
				// is sized from it.
				int column=priorityTableList.get(0).getPriority_field().length();
				char[][] priorityList=new char[row][column];
				for(PriorityTable value:priorityTableList){
					// Rows are stored from the end backwards; order doesn't matter because the
					// merge is a bitwise OR.
					priorityList[--row]=value.getPriority_field().toCharArray();
				}
				// 各角色的权限位按位或合并
				int[] finalpriority=new int[column];
				for(char[] value1:priorityList){
					for(int i=0;i<value1.length;i++){
						// Each character must be a decimal digit. For example, "1010" OR "0110"
						// gives 1,1,1,0.
						finalpriority[i] = finalpriority[i]|Integer.parseInt(String.valueOf(value1[i]));
					}
				}
				char[] pro_field=new char[column];
				for(int i=0;i<finalpriority.length;i++){
					// Each merged value is written back as the first character of its decimal
					// text, so 1,1,1,0 becomes "1110".
					pro_field[i] = String.valueOf(finalpriority[i]).charAt(0);
				}
				role = new Role(pro_field);
				
			}else {
				
				// A user with no role in the project gets the default role pk_id 0 that
				// testcenter.sql ships. It reuses conn, so it must run before the finally block
				// closes it.
				PriorityTable tmpPri = getPriorityTableById(conn, projectId, 0);
				role=new Role(tmpPri.getPriority_field().toCharArray());
			}
			return role;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{
			// Resources close in reverse order of opening: result set, statement, connection, then
			// session.
			try {
				if (rset != null) {
					rset.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if(conn != null){
					conn.close();
				}
				if (session != null) {
					session.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * 查询默认可见的角色 _id = 0;
	 */
	private static PriorityTable getPriorityTableById(Connection conn,int projectId ,Integer pkId) throws SQLException{
		PriorityTable pt=null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Always reads the shared testcenter schema; the projectId argument is not used in the
			// query.
			String sql="select * from testcenter.priority_table where pk_id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, pkId);
			rset = pstmt.executeQuery();
			// If several rows match, the last one wins; with none, null is returned.
			while(rset.next()){
				pt = new PriorityTable();
				pt.setPkid(rset.getInt(1));
				pt.setProjectId(rset.getInt(2));
				pt.setPriority_field(rset.getString(3));
				pt.setFunGroupName(rset.getString(4));
				pt.setRemark(rset.getString(5));
				pt.setAccess_level(rset.getInt(6));
				pt.setIsDefault(rset.getInt(7));
			}
			
		} finally{
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		
		return pt;
	}
	
	private static List<PriorityTable> getRoleByProjectId(int projectId){
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			//项目内的非默认角色及公共角色
			List<PriorityTable> priorityTableList = 
				session.createSQLQuery("select * from priority_table where (project_id=? and is_default <> 1 and project_id <> 0) or (project_id=0 and pk_id != 1)")
				.addEntity(PriorityTable.class)
				.setInteger(0, projectId).list();

			return priorityTableList;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}finally{
			if(session != null){
				session.close();
			}
		}
	}
	
	public static List<PriorityTable> getRoleGoupFunByProjectId(int projectId,String lang) {
		
		List<PriorityTable> priorityTableList = getRoleByProjectId(projectId);
		if (priorityTableList!=null&&priorityTableList.size()>0) {
			PickListDAO p = new PickListDAO();
			List role_list = p.queryForProjectPLMemos("user_table_access_level", projectId);
			for (PriorityTable value:priorityTableList){
				// Every non-matching item sets the default label, which a later match overwrites
				// before the break; so a role with no matching level keeps the default, and an
				// empty pick list leaves the label unset.
				for (int i=0;i<role_list.size();i++) {
					PickListItem item = (PickListItem)role_list.get(i);
					if (value.getAccess_level() == item.getIndex()) {
						value.setAccessLevelValue(item.getDesc());
						break;
					} else {
						String defaultValue=TCLang.getString("priority.default", lang); 
						value.setAccessLevelValue(defaultValue);
					}
				}
			}
			// The same list is returned whether it is empty or filled; null means the role query
			// failed.
			return priorityTableList;
		}	
		return priorityTableList;
	}

	
	
	public static String getUserExistRoleFunGroupId(String username,int projectId){
		Session session = null;
		StringBuffer sb=new StringBuffer();
		sb.append("");
		try {
			session = HibernateSessionFactory.getSession();
			// HQL positional parameters here are zero-based, matching setString(0) and
			// setInteger(1).
			List<RoleFunGroup> rolefunList=session.createQuery("from RoleFunGroup where username = ? and projectId=?")
			.setString(0, username).setInteger(1, projectId)
			.list();
			if (rolefunList!=null) {
				for(RoleFunGroup role:rolefunList){
				    // Every id gets a trailing separator, e.g. ids 3 and 7 give "3;7;"; no rows
				    // give an empty string.
				    sb.append(role.getFkpriorityId()).append(";");
				}
			}
			return sb.toString();
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}finally{
			if(session != null){
				session.close();
			}
		}
	}
	
	public static void main(String[] args) {
		int i=0;
		int j=1;
		// Prints 1, the bitwise OR of 0 and 1 that getRoleByUsername applies per permission digit.
		int k = i|j;
		System.out.println(k);
	}
}
