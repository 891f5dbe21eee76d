/*
 * Stores and reads workflow routes. Single saves and the entity lookup go through the Hibernate
 * session, and batch inserts go over the caller's connection into the getDatabase(projectId)
 * schema. getRouteMapByWorkflowId builds Route objects by hand from a JDBC result set, keyed by
 * their id column.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRouteDAO;
import org.rennotra.hibernate.mapping.Route;

public class RouteDAO extends BaseDAO implements IRouteDAO{

	public void addRoute(Route route){
		Session hibernateSession = null;		
		try {
			hibernateSession = this.getSession();
			// flush() sends the pending insert to the database right after save, instead of
			// waiting for a later flush. A HibernateException is only printed.
			hibernateSession.save(route);
			hibernateSession.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
		}	
	}
	
	public boolean addRouteSet(Route[] routes,int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into " +getDatabase(projectId)+ ".route(id,name,workflowid) values(?,?,?)");
			for(int i=0; i<routes.length; i++){
				pstmt.setInt(1, routes[i].getId());
				pstmt.setString(2, routes[i].getName());
				pstmt.setInt(3, routes[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				if(i!=0&&i%cache==0){//每累计cache条执行一次批处理
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();	
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}		
		finally{	
			closeSession(null,pstmt,null,null);
		}	
		return true;
	}
	
	public List getRouteByWorkflowId(Integer workflowId,Integer projectId){
		Session hibernateSession = null;
		try {
			hibernateSession = this.getSession();
			// The Route table is named without a schema prefix here, so it resolves against the
			// session connection's default schema.
			List rtn = hibernateSession.createSQLQuery("select * from Route where workflowId = ?")
					.addEntity(Route.class)			
	            	.setInteger(0, workflowId)  
	            	.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}		
	}	
	

	public Map<Integer,Route> getRouteMapByWorkflowId(Integer workflowId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder("select * from ").append(getDatabase(projectId)).append(".Route where workflowId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer,Route> rtn = new HashMap();
			while(rset.next()){
				Route route = new Route();
				// routeid and id are separate columns, and the map below is keyed by id, not
				// routeid.
				route.setRouteid(rset.getInt("routeid"));
				route.setId(rset.getInt("id"));
				route.setName(rset.getString("name"));
				route.setWorkflowId(rset.getInt("workflowid"));
				// A later row with the same id replaces the earlier one, so the map holds one
				// route per id. No rows gives an empty map, and a SQLException gives an immutable
				// empty map.
				rtn.put(route.getId(), route);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
			return Collections.emptyMap();
		}		
	}		
}
