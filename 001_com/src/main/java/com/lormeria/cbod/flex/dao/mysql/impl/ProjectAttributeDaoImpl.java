/*
 * Manages custom attribute definitions in porject_attribute and their per-project links in
 * project_attribute_relation. Each link takes one of 30 column_seq slots, and each slot maps to a
 * value column of project_table_value. addPrjectAtt inserts a definition; when setDatabase gives a
 * non-empty name, it also assigns a slot and seeds a value row on the same connection in one
 * transaction. deleteProjectAtt removes the links before the definition. coyeProjectAttribute
 * replaces one project's links with copies of another project's links.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class ProjectAttributeDaoImpl extends UserInfoDAO implements IProjectAttributeDAO {

	@SuppressWarnings("unchecked")
	@Override
	public List<ProjectAttribute> getAllProjectAttribute(Integer projectId) throws SQLException {
		// Reads every definition, whatever the projectId. index is the 1-based position of each
		// bean in the returned list.
		String sql = "SELECT id,name,`type`,defaultValue,description FROM porject_attribute p;";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
		ProjectAttribute bean = null;
		int index = 0;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			res = ps.executeQuery();
			while(res.next()){
				bean= new ProjectAttribute();
				index ++;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				result.add(bean);
			}
			return result;
		}finally{
			super.closeSession(session);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addPrjectAtt(ProjectAttribute pa, Integer projectId) throws SQLException {
		// With auto-commit off, the definition insert, the link and the seeded value row are
		// committed together at the end. attributeId stays 0 if the driver returns no generated
		// key.
		String sql = "INSERT INTO porject_attribute (name,`type`,defaultValue,description) VALUES (?,?,?,?);";
		Object[] params = {pa.getName(),pa.getType(),pa.getDefaultValue(),pa.getDescription()};
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int attributeId = 0;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
			setParameters(ps,params);
			ps.executeUpdate();
			rs= ps.getGeneratedKeys();
			if(rs.next()){
				attributeId = rs.getInt(1);
			}
			if((super.setDatabase(projectId) !=null ) && super.setDatabase(projectId).length()>0 ){
				addProjectAttributeRelation(conn, attributeId, projectId);
				addProjectAttributeValue(conn, projectId);
			}
			conn.commit();
		}finally{
			super.closeSession(null,ps,conn,session);
		}
	}
	/*
	 * 增加关联关系
	 */
	public void addProjectAttributeRelation(Connection conn, Integer attributeId, Integer projectId) throws SQLException{
		// Finds a free slot: it starts with 1 to 30, removes each column_seq already used by any
		// link of any project, and takes the lowest one left. For used slots {1,2,4} the new link
		// gets 3. When all 30 slots are taken it throws an SQLException. The new link gets orderId
		// 0.
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("select column_seq from project_attribute_relation");
		rs = ps.executeQuery();
		List<Integer> columnSeq = new ArrayList<Integer>();
		for(int i=1; i<= 30; i++){
			columnSeq.add(i);
		}
		boolean b = false;
		while (rs.next()){
			b = true;
			int column_seq = rs.getInt(1);
			int len =columnSeq.size();
			for(int i = 0; i< len; i++){
				if(column_seq == columnSeq.get(i)){
					columnSeq.remove(i);
					break;
				}
			}
		}
		rs.close();
		ps.close();
		if(b && columnSeq.size()==0){
			throw new SQLException();
		}
		Integer column_seq = 1;
		if(columnSeq.size()>0){
			column_seq = columnSeq.get(0);
		}
		ps = conn.prepareStatement("insert into project_attribute_relation (projectId,attributeid,column_seq,orderId) values(?,?,?,?)");
		ps.setInt(1, projectId);
		ps.setInt(2, attributeId);
		ps.setInt(3, column_seq);
		ps.setInt(4, 0);
		ps.executeUpdate();
		ps.close();
	}
	//属性值表中还没有记录时插入一条
	public void addProjectAttributeValue(Connection conn, Integer projectId) throws SQLException{
		// Checks whether project_table_value holds any row at all, not a row for this projectId.
		// It inserts a row with only projectId set when the table is empty.
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("select projectId from project_table_value");
		rs = ps.executeQuery();
		boolean isExist = false;
		if(rs.next()){
			isExist = true;
		}
		ps.close();
		if(!isExist){
			ps = conn.prepareStatement("insert into project_table_value (projectId) values(?)");
			ps.setInt(1, projectId);
			ps.executeUpdate();
			ps.close();
		}
	}
	/**
	 * Binds the parameters to 1-based placeholders in array order. A null or empty array leaves
	 * the statement unchanged.
	 */
	private void setParameters(PreparedStatement ps, Object[] params) throws SQLException {
		if(params == null || params.length ==0){
			return;
		}
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}
	/**
	 * Runs one write statement in its own transaction, committing only after executeUpdate
	 * succeeds.
	 */
	private void execute(String sql, Object[] params) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
		    ps = conn.prepareStatement(sql);
			setParameters(ps, params);
			ps.executeUpdate();
			conn.commit();
		}finally {
			super.closeSession(null,ps,conn,session);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deleteProjectAtt(Integer id,Integer projectId) throws SQLException {
		// The links are deleted before the definition, so no link is left pointing at a removed
		// id. The links go for every project, because projectId is not used.
		String sql = "DELETE FROM project_attribute_relation WHERE attributeid = ?;" ;
		String sql1 = "DELETE FROM porject_attribute WHERE id = ? ;" ;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, id);
			ps.executeUpdate();
			ps = conn.prepareStatement(sql1);
			ps.setObject(1, id);
			ps.executeUpdate();
			session.beginTransaction().commit();
		}finally{
			super.closeSession(null,ps,conn,session);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateProjectAtt(ProjectAttribute pa, Integer projectId) throws SQLException {
		String sql = "UPDATE porject_attribute set name = ?, `type`=?,defaultValue=?,description=? where id =?;";
		// id comes last so that it binds to the WHERE placeholder after the four SET values.
		Object[] params = {pa.getName(),pa.getType(),pa.getDefaultValue(),pa.getDescription(),pa.getId()};
		execute(sql, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProjectAttribute> getAllProjectAttributeById(Integer projectId) throws SQLException {
		// The subquery limits the result to attributes linked to projectId, and r.projectId keeps
		// only that project's link rows. Each bean therefore carries this project's orderId and
		// column_seq, which getAttValues then uses to choose its value column.
		String sql = "SELECT p.id,p.name,p.type,p.defaultValue,p.description,r.orderId,r.column_seq FROM porject_attribute p "
				+ "INNER JOIN project_attribute_relation r ON p.id = r.attributeid WHERE p.id IN (SELECT cr.attributeid FROM project_attribute_relation cr WHERE cr.projectId = ? "
				+ "ORDER BY cr.orderid ASC) and r.projectId=?;";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
		ProjectAttribute bean = null;
		int index = 0;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			while(res.next()){
				bean= new ProjectAttribute();
				index ++;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				bean.setOrderId(res.getInt("orderId"));
				bean.setColumn_seq(res.getInt("column_seq"));
				result.add(bean);
			}
			return result;
		}finally{
			super.closeSession(session);
		}
	}

	@Override
	public JSONObject coyeProjectAttribute(JSONObject param, Integer projectId) throws Exception{
		// With currentProjectId 3 and tageterProjectId 8, the method deletes the links of project
		// 3 and then copies project 8's attributeid, column_seq and orderId as new links for
		// project 3, all in one transaction. If either step fails it rolls back, releases the
		// session and rethrows. On success it returns an empty JSONObject.
		JSONObject returnObj = new JSONObject();
		Session session = super.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn.setAutoCommit(false);
			int currentProjectId = param.getInt("currentProjectId");
			int tageterProjectId = param.getInt("tageterProjectId");
			//清空原有关系
			deleteProjectAttribute(conn, currentProjectId);
			//添加复制的关系
			ps = conn.prepareStatement(new StringBuilder("insert into testcenter.project_attribute_relation (projectId,attributeid,column_seq,orderId) select ")
						.append(currentProjectId).append(",attributeid,column_seq,orderId from testcenter.project_attribute_relation where projectId=").append(tageterProjectId).toString());
			ps.executeUpdate();
			ps.close();
			conn.commit();
			
		}catch(Exception e){
			conn.rollback();
			e.printStackTrace();
			super.closeSession(session);
			throw e;
		}
		return returnObj;
	}
	//删除项目的自定义属性关联
	public void deleteProjectAttribute(Connection conn, Integer projectId) throws SQLException {
		// Runs on the caller's connection and does not commit, so it joins the caller's
		// transaction.
		PreparedStatement ps = conn.prepareStatement(new StringBuilder("delete from testcenter.project_attribute_relation where projectId=").append(projectId).toString());
		ps.executeUpdate();
		ps.close();
	}
	
}
