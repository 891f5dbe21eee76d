/*
 * Stores and reads workflow routes. Single routes are saved and flushed through the Hibernate
 * session, and bulk routes are batch-inserted through a caller's connection. Reads return either
 * mapped entities from the session or a map built by hand from a JDBC result set.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRouteDAO;
import org.rennotra.hibernate.mapping.Route;

public class RouteDAO extends BaseDAO implements IRouteDAO {
	public void addRoute(Route route) {
		Session session = null;
		try {
			session = this.getSession();
			session.save(route);
			// flush sends the pending insert now rather than at a later flush or commit, so SQL
			// errors surface here and are printed.
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}
	
	public boolean addRouteSet(Route[] routes,int cache,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try {		
			pstmt = conn.prepareStatement("insert into "+this.getDatabase(projectId)+".route(id,name,workflowid) values(?,?,?)");
			for(int i=0;i<routes.length;i++){				
				pstmt.setInt(1, routes[i].getId());
				pstmt.setString(2, routes[i].getName());
				pstmt.setInt(3, routes[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				// Sends the batch whenever i is a nonzero multiple of cache; the final
				// executeBatch sends the rest.
				if(i!=0){
					if(i%cache==0)
						pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			this.closeSession(null,pstmt,null,null);
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
    public List getRouteByWorkflowId(Integer workflowId,Integer projectId) {
		Session session = null;
		try {
			session = this.getSession();
			// The table name has no schema prefix, so the session's default schema decides which
			// Route table is read.
			SQLQuery sqlQuery = session.createSQLQuery("select * from Route where workflowId = ?");
			List rtn = sqlQuery.addEntity(Route.class).setInteger(0, workflowId).list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.emptyList();
	}
	
	public Map<Integer,Route> getRouteMapByWorkflowId(Integer workflowId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select * from "+this.getDatabase(projectId)+".Route where workflowId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Route route = null;
			Map<Integer,Route> rtn = new HashMap<Integer,Route>();
			while(rset.next()){
				route = new Route();
				route.setRouteid(rset.getInt("routeid"));
				route.setId(rset.getInt("id"));
				route.setName(rset.getString("name"));
				route.setWorkflowId(rset.getInt("workflowid"));
				// Keyed by the id column, not routeid: if two rows share an id, the later row
				// replaces the earlier one. An SQLException yields an empty immutable map.
				rtn.put(route.getId(),route);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		}
		return Collections.emptyMap();
	}
}
