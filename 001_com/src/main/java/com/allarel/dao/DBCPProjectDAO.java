/*
 * Gives JDBC access to the `project` table over the connection of a Hibernate session that is
 * opened per call and released by closeSession in each finally block. Rows travel as Entity
 * objects keyed by the PARAM_ constants below; insert, update, single-row read and listAll map
 * these keys to the table's columns. list pages through the table: it counts the rows, asks
 * getPageIndexBound for an offset and a row count, and stores those in the base class's static
 * paging fields. getJbtsProjectItem instead loads mapped ProjectTable objects with HQL.
 */
package com.allarel.dao;

import com.allarel.entity.Entity;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Query;
import org.hibernate.Session;

public class DBCPProjectDAO extends DBCPDAO
{
    /**
     * The SELECT * readers map result column n to key n, so the table's column order must match
     * this numbering: id, name, file_path, description, jbts_Project_Id, userid.
     */
    public static final int PARAM_ID = 1;
    public static final int PARAM_NAME = 2;
    public static final int PARAM_FILE_PATH = 3;
    public static final int PARAM_DESC = 4;
    public static final int PARAM_PROJECT_ID = 5;
    public static final int PARAM_USER_ID = 6;

    DBCPProjectDAO(DataSource ds)
    {
        super();
    }

    @Override
    public boolean addEntity(Entity entity)
    {
    	StringBuffer sql = new StringBuffer();;
    	Connection conn = null;
        PreparedStatement pstmt = null;
        Session sess = null;
        try
        {
        	sess = openSession();
			conn = sess.connection();  			
            sql.append("INSERT INTO ");
            sql.append("`project`(`id`,`name`,file_path,description,jbts_Project_Id,userid) VALUES(?,?,?,?,?,?);");
            // Placeholders follow the column list; the project id is bound with setInt from
            // PARAM_PROJECT_ID and the rest are bound as strings.
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1, entity.getString(PARAM_ID));
            pstmt.setString(2, entity.getString(PARAM_NAME));
			pstmt.setString(3, entity.getString(PARAM_FILE_PATH));
			pstmt.setString(4, entity.getString(PARAM_DESC));
			pstmt.setInt(5, entity.getInt(PARAM_PROJECT_ID));
		    pstmt.setString(6,entity.getString(PARAM_USER_ID));
            // Returns false when no row was inserted or on SQLException; the finally block still
            // closes the session on either early return.
            int ret = pstmt.executeUpdate();
            if(ret <= 0)
                return false;            
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            closeSession(conn, sess);
        }
        return true;
    }
    @Override
    public boolean modifyEntity(Entity entity)
    {
    	StringBuffer sql = new StringBuffer();;
    	Connection conn = null;
        PreparedStatement pstmt = null;
        Session sess = null;

        try
        {
        	sess = openSession();
			conn = sess.connection();
			       
            // The SET list puts jbts_Project_Id before description, unlike the INSERT, so
            // placeholders 4 and 5 are bound in that order. The row is found by PARAM_ID and its
            // id is set to that same value, so the key cannot change through this method.
            sql.append("UPDATE ");
            sql.append("`project` SET `id` = ?,");
            sql.append("`name` = ?,");
            sql.append("file_path = ?,");
            sql.append("jbts_Project_Id = ?,");
            sql.append("description = ?,");
            sql.append("userid=? WHERE ");
            sql.append("`id` = ?;");
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1, entity.getString(PARAM_ID));
            pstmt.setString(2, entity.getString(PARAM_NAME));
            pstmt.setString(3, entity.getString(PARAM_FILE_PATH));
            pstmt.setInt(4, entity.getInt(PARAM_PROJECT_ID));  //int
            pstmt.setString(5, entity.getString(PARAM_DESC));
            pstmt.setString(6, entity.getString(PARAM_USER_ID));
            pstmt.setString(7, entity.getString(PARAM_ID));
            // Returns false when no row matched the id or when the update failed.
            int ret = pstmt.executeUpdate();
            if(ret <= 0)
                return false;            
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            closeSession(conn, sess);
        }
        return true;
    }
    @Override
    public boolean removeEntity(Serializable id)
    {
    	StringBuffer sql = new StringBuffer();;
    	Connection conn = null;
        PreparedStatement pstmt = null;
        Session sess = null;
        try
        {
        	sess = openSession();
			conn = sess.connection();
       
            sql.append("DELETE FROM ");
            sql.append("`project` WHERE `id` = ?;");
            pstmt = conn.prepareStatement(sql.toString());
            // The id is converted with String.valueOf, so a null id is sent as the text "null".
            pstmt.setString(1, String.valueOf(id));
            
            int ret = pstmt.executeUpdate();
            if(ret <= 0)
                return false;            
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            closeSession(conn, sess);
        }
        return true;
    }
    @Override
    public ArrayList<Entity> list(int pi)
    {    	
    	Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList<Entity> ret = new ArrayList<Entity>();
        // The static paging fields are set from this call; pageIndex first holds the raw request
        // and later the clamped page. An empty table returns an empty list before paging is
        // computed, because a zero total would give an offset of -10 with 10 rows per page.
        pageIndex = pi;
        itemcount = getProjectItemCount();
        if (itemcount == 0)
            return ret;
        Integer[] pageInfos = getPageIndexBound(pi, itemcount);
        startIndex = pageInfos[START_INDEX];
        endIndex = pageInfos[END_INDEX];
        pagecount = pageInfos[PAGE_COUNT];
        pageIndex = pageInfos[PAGE_INDEX];
        Session sess = null;
        try
        {
           sess = openSession();
           conn = sess.connection();
            
            stmt = conn.createStatement();
            // The query uses MySQL-style LIMIT offset,count, and endIndex is the number of rows on
            // the page, not an end position. With 25 rows and page 3 this becomes limit 20,5.
            String sql = new StringBuilder("SELECT * FROM `project` limit ").append(startIndex).append(",").append(endIndex).append(";").toString();
            rs = stmt.executeQuery(sql);
            while (rs.next())
            {
                Entity entity = new Entity();
                // Column 5 (the project id) is skipped here, so listed entities carry no
                // PARAM_PROJECT_ID; on SQLException the rows read so far are returned.
                entity.addParam(PARAM_ID, 4, rs.getString(1));
                entity.addParam(PARAM_NAME, 4, rs.getString(2));
                entity.addParam(PARAM_FILE_PATH, 4, rs.getString(3));
                entity.addParam(PARAM_DESC, 4, rs.getString(4));
                entity.addParam(PARAM_USER_ID, 4, rs.getString(6));                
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
    @Override
    public boolean removeEntities(Serializable[] ids)
    {
    	StringBuffer sql = new StringBuffer();;
    	Connection conn = null;
        PreparedStatement pstmt = null;
        Session sess = null;
        try
        {
        	sess = openSession();
			conn = sess.connection();
      
            sql.append("DELETE FROM ");
            sql.append("`project` WHERE `id` = ?;");
            pstmt = conn.prepareStatement(sql.toString());
            // One DELETE is prepared once, batched for each id, and then run together.
            for (int i = 0; i < ids.length; i++)
            {
                pstmt.setString(1, String.valueOf(ids[i]));
                
                pstmt.addBatch();
            }
            int ret[] = pstmt.executeBatch();
            // A zero count for any id makes the result false; by then the whole batch has already
            // executed.
            for (int i = 0; i < ret.length; i++)
                if (ret[i] == 0)
                    return false;

        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            closeSession(conn, sess);
        }
        return true;
    }
    @Override
    public Entity getOneEntity(Serializable id)
    {
        // Returns a new empty Entity, never null, when no row matches or the query fails, so
        // callers must check its contents rather than test for null.
        Entity  entity = new Entity();
        StringBuffer sql = new StringBuffer();;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Session sess = null;

        try
        {
        	sess = openSession();
			conn = sess.connection();
         
            sql.append("SELECT * FROM ");
            sql.append("`project` WHERE `id` = ?;");
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1, String.valueOf(id));
            rs = pstmt.executeQuery();
            if(!rs.next())
                return entity;
            entity.addParam(PARAM_ID, 4, rs.getString(1));
            entity.addParam(PARAM_NAME, 4, rs.getString(2));
            entity.addParam(PARAM_FILE_PATH, 4, rs.getString(3));
            entity.addParam(PARAM_DESC, 4, rs.getString(4));
            // Only this reader fills PARAM_PROJECT_ID; it is read with getInt and stored with code
            // 1, where the string columns use 4.
            entity.addParam(PARAM_PROJECT_ID, 1, rs.getInt(5));
            entity.addParam(PARAM_USER_ID, 4, rs.getString(6));
                        
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            closeSession(conn, sess);
        }
        return entity;
    }
    /**
     * Uses the same column mapping as list, but over every row, with no paging and without
     * touching the static paging fields; errors yield the rows read so far.
     */
    public ArrayList<Entity> listAll()
    {
        StringBuffer sql = new StringBuffer();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList<Entity> ret = new ArrayList<Entity>();
        Session sess = null;
        try
        {
        	sess = openSession();
			conn = sess.connection();
      
            sql.append("SELECT * FROM ");
            sql.append("project;");
            pstmt = conn.prepareStatement(sql.toString());
            rs = pstmt.executeQuery();
            while (rs.next())
            {            
                Entity entity = new Entity();              
                entity.addParam(PARAM_ID, 4, rs.getString(1));
                entity.addParam(PARAM_NAME, 4, rs.getString(2));
                entity.addParam(PARAM_FILE_PATH, 4, rs.getString(3));
                entity.addParam(PARAM_DESC, 4, rs.getString(4));
                entity.addParam(PARAM_USER_ID, 4, rs.getString(6));            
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
    /**
     * Uses HQL on the mapped ProjectTable entity rather than SQL. Returns its objects, or null
     * after any exception, and closes the session in finally, printing any error from the close.
     */
    public List getJbtsProjectItem() {
		Session session = HibernateSessionFactory.getSession();
		List retlist = null;
		try {
			Query query = session.createQuery("from ProjectTable as p");
			retlist = query.list();
			return retlist;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				session.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
    
    public int getjbtsProjectId(String id) {
    	Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int project_id = 0;
        Session sess = null;
        try {
			sess = openSession();
			conn = sess.connection();
			
			String sql = "select jbts_Project_Id  from `project` where `id`=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, String.valueOf(id));
			rs = stmt.executeQuery();
			// If several rows share the id, the last row's value wins; 0 comes back when none
			// matches or when any exception occurs.
			while (rs.next()) {
				project_id = rs.getInt(1);
			}
			return project_id;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return project_id;
		} finally {
			closeSession(conn, sess);
		}
	}
    
    /**
     * COUNT(*) always yields one row, so rs.next() is not checked; a SQLException reports 0, which
     * list treats as an empty table.
     */
    private int getProjectItemCount()
    {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Session sess = null;
        try
        {
        	sess = openSession();
			conn = sess.connection();
			
            stmt = conn.createStatement();
            String sql = "SELECT COUNT(*) FROM `project`;";
            rs = stmt.executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            return 0;
        }
        finally
        {
            closeSession(conn, sess);
        }
    }
}
