/*
 * Reads and writes notice rows in the tc_notices table, one table per project schema. Each public
 * method opens its own session, borrows that session's JDBC connection, runs one SQL statement and
 * closes the session before returning, so no state is shared between calls. query and queryCount
 * build the same WHERE filter, so a count from queryCount matches the rows that query pages
 * through for the same projectId and isEnable. addNotice and updateNotice stamp the timestamps
 * themselves. queryNoticeTask returns only recent notices.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.Notice;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.INoticeManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Sessions and connections come from the inherited openSession/closeSession pair; deleteNotice is
 * the only method that gets its session from HibernateSessionFactory instead.
 */
public class NoticeManageDAO extends DbConnection implements INoticeManageDAO {
	/**
	 * Only addNotice writes to this logger, at debug level.
	 */
	Logger log = Logger.getLogger(TcRequirementDAO.class);

	public Vector<Notice> query(int projectId, int pageIndex, int pageCount,
			int isEnable) throws SQLException {
		Vector<Notice> dlist = new Vector<Notice>();
		List list = new ArrayList();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// pageIndex counts from 1 and both bounds are inclusive. For example, pageIndex 3 with
		// pageCount 10 gives firstResult 21 and maxResult 30.
		int firstResult = (pageIndex - 1) * pageCount + 1;
		int maxResult = pageIndex * pageCount;
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			// The inner select numbers every matching row as rownumber_, and the outer select
			// keeps one page of those numbers. The ORDER BY is appended inside the subquery,
			// before it is closed.
			sql
					.append(new StringBuilder(
							"select * from (select pk_id,title,content,significance,status,created_user,created_date,")
							.append(
									"project_id,modifed_user,modified_date,rownumber()over() as rownumber_")
							.append(" from testcenter_").append(projectId)
							.append(".tc_notices").toString());

			// The status value is concatenated into the SQL, and only in this branch, so it is
			// always 1 here. In both branches placeholder 1 is the project id, which keeps
			// parameter indexes 2 and 3 for the page bounds.
			if (isEnable == 1) {
				sql.append(" where (project_Id=? or project_Id=-1) and status=")
						.append(isEnable);
			} else {
				sql.append(" where project_Id=?");
			}
			sql
					.append(
							" order by modified_date desc) as temp_ where rownumber_ between ? and ?")
					.toString();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, firstResult);
			ps.setInt(3, maxResult);
			rs = ps.executeQuery();

			while (rs.next()) {
				// Columns are read by position in the inner select's order, and rownumber_ (column
				// 11) is skipped. getInt returns 0 for SQL NULL, so the boxed int slots are never
				// null; only the string slots can be.
				Object[] objs = { rs.getInt(1), rs.getString(2),
						rs.getString(3), rs.getInt(4), rs.getInt(5),
						rs.getString(6), rs.getString(7), rs.getInt(8),
						rs.getString(9), rs.getString(10) };
				list.add(objs);
			}
			if (list.size() > 0) {
				Object[] o = null;
				Notice notice = null;
				for (int j = 0; j < list.size(); j++) {
					o = (Object[]) list.get(j);
					notice = new Notice();
					if (o[0] != null)
						notice.setPid(Integer.parseInt(o[0].toString()));
					if (o[1] != null)
						notice.setTitle(o[1].toString());
					if (o[2] != null)
						notice.setContent(o[2].toString());
					if (o[3] != null)
						notice.setSignificance(Integer
								.parseInt(o[3].toString()));
					if (o[4] != null)
						notice.setStatus(Integer.parseInt(o[4].toString()));
					if (o[5] != null)
						notice.setCreateUser(o[5].toString());
					// A missing created_date is set to null explicitly, while a missing
					// modified_date is simply not set.
					if (o[6] != null)
						notice.setCreateDate(StringUtil.getFilterDateString(o[6]
								.toString()));
					else
						notice.setCreateDate(null);
					if (o[7] != null)
						notice.setProjectId(Integer.parseInt(o[7].toString()));
					if (o[8] != null)
						notice.setModifedUser(o[8].toString());
					if (o[9] != null)
						notice.setModifedDate(StringUtil.getFilterDateString(o[9]
								.toString()));

					dlist.add(notice);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {			
			if(session!=null){session.close();
			}
		}
		return dlist;
	}

	/**
	 * The pk_id is concatenated into the DELETE and executed on the session's raw connection
	 * inside a Hibernate transaction. An exception propagates after the session is closed.
	 */
	public boolean deleteNotice(int projectId, int pid) throws SQLException {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = (Transaction) session.beginTransaction();
			String sql = new StringBuilder("delete from testcenter_").append(
					projectId).append(".tc_notices where pk_id=").append(pid)
					.toString();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			stmt.execute(sql);
			stmt.close();
			conn.close();
			tx.commit();
		} finally {
			closeSession(session);
		}
		// Returns true even when no row had that pk_id.
		return true;

	}

	/**
	 * The filter matches query, so it sizes the pages. With pageCount 10 and a count of 25, query
	 * with pageIndex 3 returns rows 21 to 25. Returns 0 if no row comes back or an error is
	 * printed.
	 */
	public int queryCount(int projectId, int isEnable) throws SQLException {
		int num = 0;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sql = new StringBuffer().append(new StringBuilder(
					"select count(*) count from testcenter_").append(projectId)
					.append(".tc_notices ").toString());
			if (isEnable == 1) {
				sql
						.append(" where (project_Id=").append(projectId)
						.append(" or project_Id=-1) and status=").append(
								isEnable);
			} else {
				sql.append(" where project_Id=").append(projectId);
			}
			rSet = stmt.executeQuery(sql.toString());
			if (rSet.next()) {
				num = rSet.getInt(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return num;
	}

	public boolean addNotice(Notice notice) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			conn = session.connection();
			// Auto-commit is turned off so that the insert is only kept by the explicit commit
			// below.
			conn.setAutoCommit(false);
			// The schema name comes from DefaultSchema.getDatabase rather than the literal
			// testcenter_ prefix that the other methods use.
			String sql = new StringBuilder("insert into ").append(
					DefaultSchema.getDatabase(notice.getProjectId())).append(
					".tc_notices").append(
					"(title,content,status,significance,created_date,")
					.append(
							"project_id,created_user,modifed_user,modified_date) ")
					.append("values(?,?,?,?,?,?,?,?,?)").toString();
			// 1 is the value of Statement.RETURN_GENERATED_KEYS, which makes getGeneratedKeys
			// below return the new pk_id.
			pstmt = conn.prepareStatement(sql, 1);
			pstmt.setString(1, notice.getTitle());
			pstmt.setString(2, notice.getContent());
			pstmt.setInt(3, notice.getStatus());
			pstmt.setInt(4, notice.getSignificance());
			// created_date and modified_date each get their own getNow() call.
			pstmt.setTimestamp(5, StringUtil.getNow());
			pstmt.setInt(6, notice.getProjectId());
			pstmt.setString(7, notice.getCreateUser());
			// The creator is also written as the last modifier of the new row.
			pstmt.setString(8, notice.getCreateUser());
			pstmt.setTimestamp(9, StringUtil.getNow());
			pstmt.execute();

			// The generated key is written back into the Notice, so the caller's object carries
			// its new pid.
			rSet = pstmt.getGeneratedKeys();
			if (rSet.next()) {
				notice.setPid(rSet.getInt(1));
			}
			log.debug(new StringBuilder("........notice.id:").append(
					notice.getPid()).toString());
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	/**
	 * Created fields and project_id are left untouched. modified_date is reset to now and the row
	 * is matched by the Notice's pid. Returns true even if no row matched.
	 */
	public boolean updateNotice(Notice notice) throws SQLException {
		Session session = null;
		Transaction tx = null;
		try {
			session = this.openSession();
			tx = (Transaction) session.beginTransaction();
			Connection conn = session.connection();
			PreparedStatement pstmt = null;
			String sql = new StringBuilder("update testcenter_").append(
					notice.getProjectId()).append(".tc_notices").append(
					" set title = ?,").append(
					"content=?,status=?,significance=? ,").append(
					"modified_date =?,modifed_user=? where pk_id=?").toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, notice.getTitle());
			pstmt.setString(2, notice.getContent());
			pstmt.setInt(3, notice.getStatus());
			pstmt.setInt(4, notice.getSignificance());
			pstmt.setTimestamp(5, StringUtil.getNow());
			pstmt.setString(6, notice.getModifedUser());
			pstmt.setInt(7, notice.getPid());
			pstmt.execute();
			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lormeria.cbod.flex.dao.inter.INoticeManageDAO#queryNoticeTask(java
	 * .lang.Integer)
	 */
	public Vector<Notice> queryNoticeTask(Integer projectId)
			throws SQLException {
		// Exceptions propagate directly because there is no try block.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector<Notice> noticeTaskArr = new Vector<Notice>();
		// The date condition keeps notices created today or in the previous nine days. If today is
		// the 20th, rows created on the 11th or later are returned, newest first.
		String sql = new StringBuilder(
				"select n.pk_id,n.title,n.content,n.significance,n.status,")
				.append(
						"n.created_user,n.created_date,n.modifed_user,n.modified_date ").append(
						"from testcenter_").append(projectId).append(
						".tc_notices n ").append("where n.project_id = ? ")
				.append("and DATE_SUB(CURDATE(),INTERVAL 9 DAY)")
				.append(
						"<= date(n.created_date)order by created_date desc")
				.toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		Notice n = null;
		while (rs.next()) {
			n = new Notice();
			n.setPid(rs.getInt("pk_id"));// 主键
			n.setTitle(rs.getString("title"));
			n.setContent(rs.getString("content"));
			n.setSignificance(rs.getInt("significance"));
			n.setStatus(rs.getInt("status"));
			// Dates are stored as raw strings and are not passed through
			// StringUtil.getFilterDateString as in query. projectId is not copied into the Notice.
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
