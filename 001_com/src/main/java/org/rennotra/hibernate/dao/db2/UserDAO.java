/*
 * Stores, loads and removes User rows, mixing Hibernate session calls with raw JDBC. Single-user
 * methods go through getSession. addUserSet and deleteAllUser build SQL whose table quoting
 * depends on DBconfig.db_name, with backticks around user when it equals mysql. Failures are
 * mostly reported by printing the stack trace and returning false or null instead of throwing.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import mypack.DBconfig;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.hibernate.dao.inter.IUserDAO;
import org.rennotra.hibernate.mapping.User;

public class UserDAO extends BaseDAO implements IUserDAO{

	public boolean addUser(User user) {
		Session session = null;
		try{
			session = getSession();
			
			session.save(user);
			// Flushing pushes the insert to the database now, so a constraint violation surfaces
			// here as a HibernateException and yields false. No transaction is begun or committed
			// here.
			session.flush();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean updateUser(User user) {
		Session session = null;
		try{
			session = getSession();

			session.update(user);
			session.flush();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return false;
		}
		return true;
	}

	public User queryUserById(Integer userId) {
		Session session = null;
		User user = null;
		try {
			session = getSession();
			// HQL against the mapped User entity. The first match is returned, and null means
			// either no such user or a failed query.
			Query q = session.createQuery("from User u where u.userid=:userId");
			List<User> list = q.setInteger("userId", userId).list();

			if (list != null && list.size() > 0) {
				user = (User) list.get(0);
			}
		} catch (HibernateException he) {
			he.printStackTrace();
			user = null;
		}
		return user;
	}

	public boolean deleteUser(User user) {
		Session session = null;
		session = getSession();
		// The transaction starts outside the try, so a failure in getSession or beginTransaction
		// reaches the caller as an exception instead of returning false.
		Transaction tr = session.beginTransaction();
		try{
			session.delete(user);
			tr.commit();
		}
		catch(HibernateException he){
			he.printStackTrace();
			tr.rollback();
			return false;
		}
		finally{
			// Closes the session both on success and after a rollback.
			session.close();
		}
		return true;
	}

	public boolean addUserSet(User[] users, int cache, Connection conn) {
		PreparedStatement pstmt = null;
        try{
        	// Only the quoting of the table name differs: MySQL gets backticks around user, and
        	// the other form leaves it unquoted. Both target the testcenter schema.
        	if(DBconfig.db_name.equals("mysql"))
        		pstmt = conn.prepareStatement("insert into  testcenter.`user`(userid,name,roleid) values(?,?,?)");
        	else
                pstmt = conn.prepareStatement("insert into  testcenter.user(userid,name,roleid) values(?,?,?)");
        	for(int i=0;i<users.length;i++){
	        	pstmt.setInt(1, users[i].getUserid());
	        	pstmt.setString(2, users[i].getName());
	        	pstmt.setInt(3, users[i].getRole().getRoleid());
	
	            pstmt.addBatch();
	            // Same intermediate flush rule as elsewhere: cache must be positive, and the first
	            // flush includes cache+1 users.
	            if(i!=0 && i%cache==0){
	                 pstmt.executeBatch();
	            }
        	}
            pstmt.executeBatch();
        }
        catch(SQLException e){
            e.printStackTrace();
            return false;
        }finally{
        	closeSession(null, pstmt, null, null);
        }
        return true;
	}

	public boolean deleteAllUser() {
		Session session = null;
		Connection conn = null;
		String sql = "";
		Statement stmt = null;
		try{
			session = getSession();
	        conn = session.connection();
	        stmt = conn.createStatement();
	        // MySQL empties the table with TRUNCATE. The other branch deletes every row and quotes
	        // the name as a DB2 delimited identifier.
	        if(DBconfig.db_name.equals("mysql"))
	        	sql = "TRUNCATE table `user`;";
	        else
	        	sql = "delete from \"USER\"";
	        stmt.executeUpdate(sql);
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
	         try{
	            if(stmt!=null)
	               stmt.close();
	            // The connection came from session.connection() and is closed here along with the
	            // statement.
	            if(conn!=null)
	               conn.close();
	         }catch(SQLException e){
	        	 e.printStackTrace();
	         }
		}
        return true; 
	}

}
