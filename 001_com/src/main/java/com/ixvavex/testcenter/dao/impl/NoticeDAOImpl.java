/*
 * Reads and writes project notices in tc_notices and their attached file records in
 * tc_notice_file, scoping every query by project id. Each public method opens its own Hibernate
 * session, borrows its JDBC connection, runs one SQL statement, commits after writes and closes
 * everything in finally. New primary keys come from syDao's per-project counters before an insert.
 * A caught SQLException ends in an empty result, a key of 0 or false rather than being rethrown.
 * Files saved with notice id 0 can later be attached to a notice through updateNoticeFile.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.testcenter.dao.inter.INoticeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastList;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class NoticeDAOImpl implements INoticeDAO{
	/**
	 * Supplies the per-project sequence numbers used as primary keys by addNotice ("notice") and
	 * saveUpLoadNoticeFile ("allupload_file").
	 */
	private ISystemDAO syDao=DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(NoticeDAOImpl.class);
	/**
	 * Every DAO call opens its own session and closes it through closeSession, so no session or
	 * connection is kept between calls.
	 */
	private Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	/**
	 * Closes the connection before the session. Each argument is null-checked so finally blocks
	 * can call this even when opening failed part way. A close failure is printed, not thrown.
	 */
	private void closeSession(Connection conn,Session session) {
		if(conn!=null){
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if(session!=null){
			session.close();
		}
	}
	@Override
	public List queryNotice(int projectId) throws Exception {
		Session session=null;
		Connection conn=null;
		List list=new FastList();
		StringBuffer sbSQL=new StringBuffer();
		sbSQL.append(" SELECT n.pk_id,n.title,n.content,n.significance,n.status,n.created_date,n.created_user ");
		sbSQL.append(" FROM tc_notices n where");
		
		sbSQL.append(" n.project_id= "+projectId);
		sbSQL.append(" and DATE_SUB(CURDATE(),INTERVAL 9 DAY)<= date(n.created_date)");
		sbSQL.append(" order by created_date desc");
		Statement stmt=null;
		ResultSet rSet=null;
		try{
			session=openSession();
			conn=session.connection();
			stmt=conn.createStatement();
			rSet=stmt.executeQuery(sbSQL.toString());
			Map map=null;
			log.debug("SQL queryNotice"+sbSQL.toString());
			while(rSet.next()){
				map=new HashMap();
				map.put("id", rSet.getInt("n.pk_id"));
				map.put("title", rSet.getString("n.title"));
				map.put("content", rSet.getString("n.content"));
				map.put("significance", rSet.getInt("n.significance"));
				map.put("status", rSet.getInt("n.status"));
				// created_date must be non-null for every row. The date part is kept as a string
				// in java.sql.Date's yyyy-mm-dd form, without the time.
				map.put("createdDate",rSet.getDate("n.created_date").toString());
				map.put("createdUser", rSet.getString("n.created_user"));
				list.add(map);
			}
		}catch(SQLException sqle){
			log.debug("SQL queryNotice"+sbSQL.toString()+sqle.getMessage());
		}
		finally{
			// Each close sits in its own try, so a failure closing the result set still lets the
			// statement and session close.
			try{if(rSet!=null){rSet.close();}}catch(Exception e){}
			try{if(stmt!=null){stmt.close();}}catch(Exception e){}
			closeSession(conn, session);
		}
		return list;
	}
	/**
	 * 添加公告
	 * @param notice
	 * @throws Exception 
	 */
	@Override
	public int addNotice(NoticeModel notice) throws Exception {
		// Returns the new notice's key on success, or 0 when the insert raises a SQLException.
		int projectId=notice.getProjectId();
		PreparedStatement pst=null;
		Session session=null;
		Connection conn=null;
		StringBuffer sbSQL=new StringBuffer();
		int pkId=0;
		try {
			// The key is drawn from the project's "notice" counter before the session opens. It is
			// then written explicitly as pk_id.
			pkId = syDao.increaseTranIndex("notice",projectId);
			session=openSession();
			conn=session.connection(); 
			sbSQL.append(" insert into tc_notices(pk_id,title,content,significance,status,created_user,created_date,project_id) ");
			sbSQL.append(" value(?,?,?,?,?,?,?,?)");
			log.debug(sbSQL.toString());
			pst=conn.prepareStatement(sbSQL.toString());
			pst.setInt(1, pkId);
			pst.setString(2,notice.getTitle());
			pst.setString(3, notice.getContent());
			pst.setInt(4, notice.getSignificance());
			pst.setInt(5, notice.getStatus());
			pst.setString(6, notice.getUserName());
			// Creation time comes from the application server's clock, not the database's.
			pst.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			pst.setInt(8, projectId);
			pst.executeUpdate();
			// The commit is issued on the raw connection, not through a Hibernate transaction,
			// before the connection is closed in finally.
			conn.commit();
		} catch (SQLException e) {
			pkId=0;
			e.printStackTrace();
		}finally{
			try {
				if(pst!=null){pst.close();}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn,session);
		}
		return pkId;
	}
	/**
	 * 删除公告
	 * @param projectId
	 * @param id
	 * @throws Exception 
	 */
	@Override
	public boolean deleteNotice(int projectId,int id) throws Exception {
		// Returns true only when a row matched both the project id and the notice id. The session
		// is opened before the try, so a failure there propagates to the caller.
		boolean result=false;
		Statement stmt=null;
		Session session=openSession();
		int flag = 0;
		Connection conn=null;
		try {
			conn=session.connection();
			String sql = " delete from tc_notices where  project_id="+projectId+" and pk_id="+id;
			stmt=conn.createStatement();
			flag=stmt.executeUpdate(sql);
			if(flag>0){
				result=true;
			}
			conn.commit();
		} catch (SQLException e) {
			result=false;
			e.printStackTrace();
		}finally{
			try {if(stmt!=null){stmt.close();}} catch (SQLException e) {e.printStackTrace();}
			closeSession(conn,session);
		}
		return result;
	}
	/**
	 * 根据ID查找公告
	 * @param projectId
	 * @param pkid
	 * @throws Exception 
	 */
	@Override
	public NoticeModel queryNoticeById(int projectId,int pkid) throws Exception {
		// Returns a NoticeModel filled from the matching row. When no row matches, a new empty
		// model is returned rather than null, so callers must check its fields to detect absence.
		// Only the key, title, status, significance and content are copied.
		Session session=null;
		Connection conn=null;
		NoticeModel model=new NoticeModel();
		StringBuffer sbSQL=new StringBuffer();
		sbSQL.append(" SELECT n.pk_id,n.title,n.content,n.significance,n.status,n.created_date ");
		sbSQL.append(" FROM tc_notices n  ");
		sbSQL.append(" where n.project_id =  "+projectId);
		sbSQL.append(" and n.pk_id =  "+pkid);
		Statement stmt=null;
		ResultSet rSet=null;
		try{
			session=openSession();
			conn=session.connection();
			stmt=conn.createStatement();
			rSet=stmt.executeQuery(sbSQL.toString());
			log.debug("SQL queryNotice"+sbSQL.toString());
			if(rSet.next()){
				model.setPkId(rSet.getInt("n.pk_id"));
				model.setTitle(rSet.getString("n.title"));
				model.setStatus(rSet.getInt("n.status"));
				model.setSignificance(rSet.getInt("n.significance"));
				model.setContent(rSet.getString("n.content"));
			}
		}catch(SQLException sqle){
			log.debug("SQL queryNotice"+sbSQL.toString()+sqle.getMessage());
		}
		finally{
			try{if(rSet!=null){rSet.close();}}catch(Exception e){}
			try{if(stmt!=null){stmt.close();}}catch(Exception e){}
			closeSession(conn, session);
		}
		return model;
	}
	/**
	 * 批量删除公告
	 * @param projectId
	 * @param pkIds
	 * @throws Exception 
	 */
	@Override
	public boolean deleteNotice(int projectId, List pkIds) throws Exception {
		// Deletes several notices of one project in a single statement and returns true when at
		// least one row was removed.
		boolean result=false;
		Statement stmt=null;
		Session session=openSession();
		int flag = 0;
		Connection conn=null;
		try {
			conn=session.connection();
			
			StringBuffer sbSQL=new StringBuffer();
			conn=session.connection();
			sbSQL.append(" delete from tc_notices ");
			sbSQL.append(" where project_id= "+projectId);
			log.debug(sbSQL.toString());
			// With an empty list no IN clause is added, so the statement deletes every notice of
			// the project. Each element must be an Integer, or the cast below throws
			// ClassCastException.
			if(pkIds!=null & pkIds.size()>0){
				sbSQL.append(" and pk_id in( ");
				for(Object obj:pkIds ){
					Integer pkId=(Integer)obj;
					sbSQL.append(pkId+",");
				}
				// Drops the trailing comma. For pkIds [4, 7] the clause becomes "and pk_id in(
				// 4,7)".
				sbSQL.deleteCharAt(sbSQL.length()-1);
				sbSQL.append(")");
			}
			stmt=conn.createStatement();
			flag=stmt.executeUpdate(sbSQL.toString());
			if(flag>0){
				result=true;
			}
			conn.commit();
		} catch (SQLException e) {
			result=false;
			e.printStackTrace();
		}finally{
			try {
				if(stmt!=null){stmt.close();}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn,session);
		}
		return result;
	}
	/**
	 * 更新公告
	 * @param notice
	 * @throws Exception 
	 */
	@Override
	public boolean updateNotice(NoticeModel notice) throws Exception{
		// Overwrites the editable fields and stamps the modifier and the current time, keyed by
		// project id and notice id. Returns true when a row was updated. The commit runs before
		// the row count is checked.
		boolean result=false;
		PreparedStatement pst=null;
		Session session=openSession();
		int flag = 0;
		Connection conn=null;
		StringBuffer sbSQL=new StringBuffer();
		try {
			conn=session.connection();
			conn=session.connection();
			sbSQL.append(" update tc_notices set title=?,content=?,significance=?,status=?,modifed_user=?,modified_date=?");
			sbSQL.append(" where project_id=? and pk_id = ?");
			log.debug(sbSQL.toString());
			pst=conn.prepareStatement(sbSQL.toString());
			pst.setString(1, notice.getTitle());
			pst.setString(2, notice.getContent());
			pst.setInt(3, notice.getSignificance());
			pst.setInt(4, notice.getStatus());
			pst.setString(5, notice.getUserName());
			pst.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			pst.setInt(7, notice.getProjectId());
			pst.setInt(8, notice.getPkId());
			flag=pst.executeUpdate();
			conn.commit();
			if(flag>0){
				result=true;
			}
		} catch (SQLException e) {
			result=false;
			e.printStackTrace();
		}finally{
			try {
				if(pst!=null){pst.close();}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn,session);
		}
		return result;
	}
	/**
	 * Runs the SQL supplied in jsonParam under "sql", binding "id" to its first placeholder and
	 * "projectId" to its second. A SQLException is swallowed and yields false.
	 */
	public boolean deleteUploadFile(JSONObject jsonParam){
		boolean result=false;
		PreparedStatement pst=null;
		Session session=openSession();
		Connection conn=null;
		try {
			conn=session.connection();
			log.debug(jsonParam.getString("sql"));
			pst=conn.prepareStatement(jsonParam.getString("sql"));
			pst.setInt(1, jsonParam.getInt("id"));
			pst.setInt(2,jsonParam.getInt("projectId"));
			result=pst.execute();
			conn.commit();
		}catch (SQLException e) {
			result=false;
		}finally{
			try{
				if(pst!=null){pst.close();}
			}catch (SQLException e) {}
			closeSession(conn,session);
		}
		return result;
	}
	/**
	 * 加载文件列表
	 * @param noticeId
	 * @param projectId
	 */
	@Override
	public List<NoticeFileModel> loadNoticeFileList(int noticeId, int projectId) {
		// Returns every file record of one notice within the project. The folder column becomes
		// the model's file path. The list is empty when nothing matches or a SQLException occurs.
		List<NoticeFileModel> fileList=new ArrayList<NoticeFileModel>();
		StringBuffer sbSQL=new StringBuffer();
		Session session=null;
		Connection conn=null;
		sbSQL.append(" SELECT f.id,f.tc_notice_id,f.project_id,f.filename,f.folder ");
		sbSQL.append(" FROM tc_notice_file f  ");
		sbSQL.append(" where f.project_id="+projectId);
		sbSQL.append(" and f.tc_notice_id="+noticeId);
		Statement stmt=null;
		ResultSet rSet=null;
		try{
			session=openSession();
			conn=session.connection();
			stmt=conn.createStatement();
			rSet=stmt.executeQuery(sbSQL.toString());
			log.debug("SQL queryNotice"+sbSQL.toString());
			while(rSet.next()){
				NoticeFileModel nFile=new NoticeFileModel();
				nFile.setFileId(rSet.getInt("f.id"));
				nFile.setNoticeId(rSet.getInt("f.tc_notice_id"));
				nFile.setProjectId(rSet.getInt("f.project_id"));
				nFile.setFilename(rSet.getString("f.filename"));
				nFile.setFilePath(rSet.getString("f.folder"));
				fileList.add(nFile);
			}
		}catch(SQLException sqle){
			log.debug("SQL queryNotice"+sbSQL.toString()+sqle.getMessage());
		}
		finally{
			try{
				if(rSet!=null){rSet.close();}
				if(stmt!=null){stmt.close();}
			}catch(Exception e){}
			closeSession(conn, session);
		}
		return fileList;
	}
	/**
	 * 保存NoticeFile 文件信息
	 * 
	 * @param nFile
	 */
	@Override
	public int saveUpLoadNoticeFile(NoticeFileModel nFile) {
		PreparedStatement pst=null;
		Session session=null;
		Connection conn=null;
		StringBuffer sbSQL=new StringBuffer();
		int pkId=0;
		try {
			// File ids come from the project's "allupload_file" counter, separate from the notice
			// counter.
			pkId = syDao.increaseTranIndex("allupload_file",nFile.getProjectId());
			session=openSession();
			conn=session.connection(); 
			sbSQL.append(" insert into tc_notice_file(id,tc_notice_id,project_id,filename,folder)");
			sbSQL.append(" value(?,?,?,?,?)");
			log.debug(sbSQL.toString());
			pst=conn.prepareStatement(sbSQL.toString());
			pst.setInt(1, pkId);
			pst.setInt(2,nFile.getNoticeId());
			pst.setInt(3, nFile.getProjectId());
			pst.setString(4, nFile.getFilename());
			pst.setString(5, nFile.getFilePath());
			pst.execute();
			conn.commit();
		} catch (SQLException e) {
			pkId=0;
		}finally{
			try {
				if(pst!=null){pst.close();}
			} catch (SQLException e) {}
			closeSession(conn,session);
		}
		return pkId;
	}
	/**
	 * 发布公告更新公告所属的上传文件
	 * @param nFile
	 */
	@Override
	public boolean updateNoticeFile(NoticeFileModel nFile) {
		// Attaches every file of the project still stored with tc_notice_id 0 to nFile's notice
		// id. For example, after addNotice returns 15, a call with notice id 15 claims all such
		// pending files in that project at once.
		boolean result=false;
		PreparedStatement pst=null;
		Session session=openSession();
		Connection conn=null;
		try {
			conn=session.connection();
			String sqlStr="update tc_notice_file set tc_notice_id=? where tc_notice_id=0 and project_id=?";
			pst=conn.prepareStatement(sqlStr);
			pst.setInt(1, nFile.getNoticeId());
			pst.setInt(2,nFile.getProjectId());
			result=pst.execute();
			conn.commit();
		}catch (SQLException e) {
			result=false;
		}finally{
			try{
				if(pst!=null){pst.close();}
			}catch (SQLException e) {}
			closeSession(conn,session);
		}
		return result;
	}
}
