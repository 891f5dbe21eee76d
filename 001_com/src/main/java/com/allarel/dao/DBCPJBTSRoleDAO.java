/*
 * Role DAO whose only working query is listAll, which reads one picklist from tx_pklistmemo
 * through a Hibernate session's JDBC connection and releases it via closeSession. The IBasicDAO
 * methods and the project lookups return fixed results (false, null or 0) and never touch the
 * database, so add, modify, remove, list and getOneEntity give callers nothing back.
 */
package com.allarel.dao;

import com.allarel.entity.Entity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

/**
 * JBTS角色数据存取对象<br>
 * 对象的创建工厂<br>
 * {@link DBCPDAOFactory}<br>
 * 
 * @see DBCPDAO
 * @see DBCPUserDAO
 */
public class DBCPJBTSRoleDAO extends DBCPDAO
{
	public DBCPJBTSRoleDAO(DataSource ds)
    {
        super();
        
    }
	
	public List getJbtsProjectItem() {
		return null;
	}
	
	/**
	 * Always 0 here; no project lookup is made.
	 */
	public int getjbtsProjectId(String id) {
		return 0;
	}
	
	/**
	 * Keys for the two values that listAll stores in each row's Entity.
	 */
	public static final int PARAM_ID = 1;
	public static final int PARAM_DESC = 2;
	@Override
	public boolean addEntity(Entity entity) {
		return false;
	}
	@Override
	public Entity getOneEntity(Serializable id) {
		return null;
	}
	@Override
	public ArrayList<Entity> list(int pageIndex) {
		return null;
	}
	@Override
	public boolean modifyEntity(Entity entity) {
		return false;
	}
	@Override
	public boolean removeEntities(Serializable[] ids) {
		return false;
	}
	@Override
	public boolean removeEntity(Serializable id) {
		return false;
	}
	/**
	 * Lists the picklist rows whose plname is "user_table_access_level". Each row becomes an
	 * Entity holding tx_index under PARAM_ID and tx_desc under PARAM_DESC. On SQLException the rows read
	 * so far are returned, and never null.
	 */
	public ArrayList<Entity> listAll()
    {    	
        StringBuffer sql = new StringBuffer();;
        Connection conn = null;
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList<Entity> ret = new ArrayList<Entity>();
        Session sess = null;
        try
        {
        	// The connection belongs to the session, so closeSession in the finally block closes
        	// both, even when the query fails.
        	sess = openSession();
			conn = sess.connection();
			
            sql.append("SELECT tx_index, tx_desc FROM ");
            sql.append("tx_pklistmemo WHERE plname = ?;");
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1,
                    "user_table_access_level");
            rs = pstmt.executeQuery();
            // Each row becomes its own Entity; both columns are read with getString and stored
            // under the same code 4.
            while (rs.next())
            {            
                Entity entity = new Entity();              
                entity.addParam(PARAM_ID, 4, rs.getString(1));
                entity.addParam(PARAM_DESC, 4, rs.getString(2));                
                ret.add(entity);
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            closeSession(conn, sess);
        }
        return ret;
    }
	
}
