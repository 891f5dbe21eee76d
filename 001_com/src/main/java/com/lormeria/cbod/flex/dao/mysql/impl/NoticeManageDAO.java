/*
 * Reads and writes notice rows in the tc_notices table of a per-project schema named testcenter_
 * plus the project id. query returns one page of notices through Hibernate native SQL and maps
 * each row's columns by position. queryCount uses the same filter so that a caller can work out
 * the page count. addNotice inserts a notice and copies the generated key back, updateNotice and
 * deleteNotice change or remove a row by pk_id, and queryNoticeTask lists the project's recent
 * notices. Each method opens and closes its own session; apart from the logger, the methods share
 * no state and need no call order.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.Notice;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.INoticeManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class NoticeManageDAO extends DbConnection implements INoticeManageDAO { 
    
    /**
     * Used only by addNotice, for the debug line that logs the id of the inserted notice.
     */
    Logger log = Logger.getLogger(TcRequirementDAO.class);

    /**
     * @see com.lormeria.cbod.flex.dao.inter.INoticeManageDAO#query(int, int, int, int)
     */
    public  Vector<Notice>  query(int projectId,int pageIndex,int pageCount,int isEnable) throws SQLException {
        Session session = null;
        Vector<Notice> dlist = new Vector<Notice>();
        // pageIndex counts from 1, so pageIndex 3 with pageCount 20 skips 40 rows and returns at
        // most the next 20.
        int firstResult = (pageIndex - 1) * pageCount;
        int maxResult = pageCount;
        try {
            session = this.openSession();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from testcenter_"+projectId+".tc_notices");
            // When isEnable is 1, rows whose project_Id is -1 are also included, and only rows
            // with status 1 are kept; any other value returns every row of the project whatever
            // its status.
            if(isEnable==1)
            	sql.append(" where (project_Id=? or project_Id=-1) and status="+isEnable);
            else
            	sql.append(" where project_Id=?");
            // Newest modification first, so page 1 holds the most recently changed notices.
            sql.append(" order by modified_date desc");
            
            // The one positional parameter is the project id; Hibernate numbers native-query
            // parameters from 0.
            @SuppressWarnings("rawtypes")
			List list = session.createSQLQuery(sql.toString())
                            .setInteger(0, projectId)
                            .setFirstResult(firstResult)
                            .setMaxResults(maxResult)
                            .list();
            if (list.size() > 0) {
                Notice notice = null;
                
                for (int j = 0; j < list.size(); j++) {
                    // select * returns each row as an Object[] in table column order, so the
                    // indexes below follow the column list in the comment; adding or reordering
                    // columns in the table shifts every mapping.
                    Object[] o = (Object[]) list.get(j);
                    notice = new Notice();
                    //pk_id,title,content,significance,status,created_user,
                    //created_date,project_id,modifed_user,modified_date
                    if (o[0] != null) {
                        // Numbers are parsed from toString(), so whatever numeric type the driver
                        // returns is accepted.
                        notice.setPid(Integer.parseInt(o[0].toString()));
                    }
                    if (o[1] != null) {
                        notice.setTitle(o[1].toString());
                    }
                    if (o[2] != null) {
                        notice.setContent(o[2].toString());
                    }
                    if (o[3] != null) {
                        notice.setSignificance(Integer.parseInt(o[3].toString()));
                    }
                    if (o[4] != null) {
                        notice.setStatus(Integer.parseInt(o[4].toString()));
                    }
                    if (o[5] != null) {
                        notice.setCreateUser(o[5].toString());
                    }
                    if (o[6] != null) {
                        // Dates pass through StringUtil.getFilterDateString; a null created date
                        // is set to null explicitly, while other null columns keep the Notice
                        // defaults.
                        notice.setCreateDate(StringUtil.getFilterDateString(o[6].toString()));
                    }
                    else
                        notice.setCreateDate(null);
                    
                    if (o[7] != null) {
                        notice.setProjectId(Integer.parseInt(o[7].toString()));
                    }
                    if (o[8] != null) {
                        notice.setModifedUser(o[8].toString());
                    }
                    if (o[9] != null) {
                    	
                    	notice.setModifedDate(StringUtil.getFilterDateString(o[9].toString()));
                    }
                    dlist.add(notice);
                }
            }
        } catch (Exception e) {
        	// Failures are printed and swallowed, so the caller gets the notices mapped so far, or
        	// an empty Vector, instead of an exception.
        	e.printStackTrace();
        } finally {
        	// session is still null if openSession threw.
        	if(session!=null){
        		session.close();
        	}
        }
        return dlist;
    }

    /**
     * @see com.lormeria.cbod.flex.dao.inter.INoticeManageDAO#deleteNotice(int, int)
     */
    public boolean deleteNotice(int projectId,int pid) throws SQLException {
        Session session = null;
        Transaction tx = null;

        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
           
            StringBuffer sql = new StringBuffer();
            // Both ids are concatenated into the statement text rather than bound.
            sql.append("delete from testcenter_"+projectId+".tc_notices where pk_id="+pid);
            // The delete runs as plain JDBC on the session's own connection, inside the Hibernate
            // transaction that is committed below.
            Connection conn = session.connection();
            Statement stmt = conn.createStatement();
            stmt.execute(sql.toString());
            stmt.close();
            stmt = null;
            conn.close();
            tx.commit();
        } finally {
            closeSession(session);
        }
        // There is no catch, so failures propagate; a delete that matches no row still returns
        // true.
        return true;
    }
    

    /**
     * @see com.lormeria.cbod.flex.dao.inter.INoticeManageDAO#queryCount(int, int)
     */
	public int queryCount(int projectId,int isEnable) throws SQLException {
	
		int num = 0;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
            conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sql = new StringBuffer()
					.append("select count(*) count from testcenter_"+projectId+".tc_notices ");
			// Same filter as query, so the count matches the rows that query pages through.
			if(isEnable==1)
            	sql.append(" where (project_Id="+projectId+" or project_Id=-1) and status="+isEnable);
            else
            	sql.append(" where project_Id="+projectId);
			rSet = stmt.executeQuery(sql.toString());

			// count(*) yields exactly one row; num stays 0 only when the query fails and the error
			// is swallowed.
			if (rSet.next()) {
				num = rSet.getInt(1);
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
	
		}
		return num;
	}
	 /**
     * @see com.lormeria.cbod.flex.dao.inter.INoticeManageDAO#addNotice(Notice)
     */
	public boolean addNotice(Notice notice) throws SQLException {
		Session session = null;
		Connection conn = null;  
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try {
			
	        session = this.openSession();
	        conn = session.connection();
			// Auto-commit is off, so the insert and the read of its key are committed together at
			// the commit below.
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append("insert into testcenter_");
			sql.append(notice.getProjectId());
			sql.append(".tc_notices(pk_id,title,content,status,significance,created_date,project_id,created_user,modifed_user,modified_date)");
			sql.append(" values(?,?,?,?,?,?,?,?,?,?)");
	
			pstmt = conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
			// The caller's pid is bound, but any generated key read afterwards overwrites it on
			// the notice.
			pstmt.setInt(1, notice.getPid());
			pstmt.setString(2, notice.getTitle());
			pstmt.setString(3, notice.getContent());
			pstmt.setInt(4, notice.getStatus());
			pstmt.setInt(5, notice.getSignificance());
			// The create date fills both created_date and modified_date, and created_user fills
			// both user columns, so a new notice starts out as modified by its creator at creation
			// time.
			pstmt.setString(6, notice.getCreateDate().toString());
			pstmt.setInt(7, notice.getProjectId());
			pstmt.setString(8, notice.getCreateUser());
			pstmt.setString(9, notice.getCreateUser());
			pstmt.setString(10, notice.getCreateDate().toString());
	
			pstmt.execute();
			rSet = pstmt.getGeneratedKeys();
			if(rSet.next()){
				notice.setPid(rSet.getInt(1));
			}
			log.debug("........notice.id:"+notice.getPid());
			conn.commit();
	
		} catch (Exception e) {
			// Any error, including a null create date, is printed and reported as false.
			e.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}
	 /**
     * @see com.lormeria.cbod.flex.dao.inter.INoticeManageDAO#updateNotice(Notice)
     */
	public boolean updateNotice(Notice notice) throws SQLException {
		Session session = null;
		Transaction tx = null;
		try {
	        session = this.openSession();
	        tx = session.beginTransaction();
	        Connection conn = session.connection();
			PreparedStatement pstmt = null;
			StringBuilder sql = new StringBuilder();
			// update tc_notices set
			// title=?,content=?,status=?,significance=?,modified_date=?,modifed_user=?
			// where pk_id=?
			sql.append("update testcenter_");
			sql.append(notice.getProjectId());
			// Only title, content, status, significance and the modified fields change; the
			// created fields and project_id keep their stored values.
			sql.append(".tc_notices set title = ?,content=?,status=?,significance=?");
			sql.append(" ,modified_date =?,modifed_user=?");
			sql.append(" where pk_id=?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, notice.getTitle());
			pstmt.setString(2, notice.getContent());
			pstmt.setInt(3, notice.getStatus());
			pstmt.setInt(4, notice.getSignificance());
			// A null modified date throws here, and the catch turns that into a false result.
			pstmt.setString(5, notice.getModifedDate().toString());
			pstmt.setString(6, notice.getModifedUser());
			pstmt.setInt(7, notice.getPid());
			pstmt.execute();
			// The Hibernate transaction commits the JDBC update, because it ran on the same
			// connection.
			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}
	/**
     * @see com.lormeria.cbod.flex.dao.inter.INoticeManageDAO#queryNoticeTask(Integer)
     * 查询最新9天内的公告通知
     */
	public Vector<Notice> queryNoticeTask(Integer projectId) throws SQLException {
		// This method has no try block, so any SQLException goes straight to the caller.
		Session session = this.openSession();
        Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector<Notice> noticeTaskArr = new Vector<Notice>();
		StringBuilder sql = new StringBuilder();
		sql.append("select n.pk_id,n.title,n.content,n.significance,n.status,n.created_user,n.created_date,n.modifed_user,n.modified_date");
		sql.append(" from testcenter_" + projectId + ".tc_notices n " );
		// DATE_SUB(CURDATE(), INTERVAL 9 DAY) compared with the date part keeps notices created
		// today or on any of the nine days before. Unlike query, rows with project_id -1 are left
		// out and status is ignored.
		sql.append("where n.project_id = ? and DATE_SUB(CURDATE(),INTERVAL 9 DAY)<= date(n.created_date)order by created_date desc");
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		while(rs.next()){
			Notice n = new Notice();
			// getInt returns 0 for a NULL column; the dates are copied as raw strings without
			// getFilterDateString.
			n.setPid(rs.getInt("pk_id"));
			n.setTitle(rs.getString("title"));
			n.setContent(rs.getString("content"));
			n.setSignificance(rs.getInt("significance"));
			n.setStatus(rs.getInt("status"));
			n.setCreateDate(rs.getString("created_date"));
			n.setCreateUser(rs.getString("created_user"));
			n.setModifedDate(rs.getString("modified_date"));
			n.setModifedUser(rs.getString("modifed_user"));
			noticeTaskArr.add(n);
		}
		closeSession(rs, ps, conn, session);
		return noticeTaskArr;
	}
 
}
