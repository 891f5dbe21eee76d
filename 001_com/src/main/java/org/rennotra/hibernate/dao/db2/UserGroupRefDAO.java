/*
 * Links users to groups through usergroupref rows. addUsergroupref saves one link through the
 * Hibernate session. addUsergrouprefSet batches inserts on a caller-supplied connection.
 * getGroupByUserId lists a user's group ids with plain JDBC.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IUserGroupRefDAO;
import org.rennotra.hibernate.mapping.Usergroupref;

public class UserGroupRefDAO extends BaseDAO implements IUserGroupRefDAO{

	public void addUsergroupref(Usergroupref group) {
		Session session = null;
		try{
			session = getSession();
			// No flush or commit happens here, and failures are only printed, so the caller gets
			// no signal either way.
			session.save(group);
		}
		catch(HibernateException he){
			he.printStackTrace();
		}
	}

	public boolean addUsergrouprefSet(Usergroupref[] usergrouprefs, int cache,
			Connection conn) {
		PreparedStatement pstmt = null;
        try
        {
            // The table name is unqualified, so the insert lands in the connection's default
            // schema.
            pstmt = conn.prepareStatement("insert into usergroupref(userid,groupid) values(?,?)");

            for(int i=0;i<usergrouprefs.length;i++){
            	pstmt.setInt(1, usergrouprefs[i].getUser().getUserid());
            	pstmt.setInt(2, usergrouprefs[i].getGroup().getGroupid());
                pstmt.addBatch();
                if(i!=0 && i%cache==0){
                     pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
            return true;
        }
        catch(SQLException e)
        {
        	e.printStackTrace();
        	return false;
        }
        finally
        {
        	closeSession(null, pstmt, null, null);
        }
	}

	public List getGroupByUserId(Integer userId, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List rtn = new ArrayList();
        try{
        	// The inner join with user drops links whose user row is absent. The query always
        	// reads testcenter, whatever projectId is.
        	pstmt = conn.prepareStatement("SELECT groupid FROM testcenter.usergroupref a inner join testcenter.user b on a.userid =b.userid where a.userid = ?");
        	pstmt.setInt(1, userId);
        	rset = pstmt.executeQuery();
        	while(rset.next()){
        		// Group ids are read as strings, so the list holds String values even though
        		// groupid is bound as an int when inserting.
        		rtn.add(rset.getString(1));
        	}
        	return rtn;
        }catch(HibernateException he){
			he.printStackTrace();
		}catch(SQLException e){
        	e.printStackTrace();
        }finally{
        	closeSession(rset, pstmt, null, null);
        }
        return Collections.emptyList();
	}

}
