/*
 * Stores, updates, lists and deletes file records in per-project database schemas, choosing the
 * schema for each call from the project id. Each write method opens a session, borrows its JDBC
 * connection, turns auto-commit off, runs one prepared statement, then commits, or prints the
 * trace and rolls back on SQLException. The session is closed in finally in every case. Inserts
 * return the generated key as the new record id, and the read maps rows onto FileManage through a
 * Hibernate native query.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Uses openSession, closeSession and setDatabase from outside this class and declares no fields,
 * so separate calls share no state of their own.
 */
public class UploadDAO extends UserInfoDAO implements IUploadDAO
{
	@Override
	public Integer saveFile(FileManage file) throws SQLException
	{
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			String column = "ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource";
			session = this.openSession();
			conn = session.connection();
			// With auto-commit off, the insert and the key read form one transaction that ends in
			// the commit or rollback below.
			conn.setAutoCommit(false);
			// RETURN_GENERATED_KEYS lets getGeneratedKeys return the id the database assigned to
			// the new row.
			ps = conn.prepareStatement("insert into "+ setDatabase(file.getProjectId()) +".file_manage("+ column +") values (?,?,?,?,?,?,?,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
			// index increments after each bind, so setters must follow the order of column
			// exactly; adding a column means adding a placeholder and a setter in the same
			// position.
			int index = 1;
			ps.setInt(index++, file.getProjectId());
			ps.setInt(index++, file.getModuleType());
			ps.setInt(index++, file.getModuleId());
			ps.setString(index++, file.getFileName());
			ps.setString(index++, file.getSavePath());
			ps.setInt(index++, file.getFileType());
			ps.setString(index++, file.getSize());
			ps.setString(index++, file.getCreateUser());
			// createDate and Last_modified both take the creation date
			ps.setDate(index++, new Date(file.getCreateDate().getTime()));
			ps.setDate(index++, new Date(file.getCreateDate().getTime()));
			ps.setString(index++, file.getFileSource());
			
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			
			// If no key comes back, fileId stays null and null is returned.
			if(rs.next())
			{
				fileId = rs.getInt(1);
			}
			
			rs.close();
			ps.close();
			conn.commit();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			conn.rollback();
		}
		finally
		{
			closeSession(session);
		}
		
		return fileId;
	}
	
	/**
	 * Follows the same flow as saveFile, but the schema name is built directly as testcenter_ plus
	 * projectId, so projectId 7 writes to testcenter_7.bug_file_table, and the raw file bytes go
	 * into content.
	 */
	public Integer saveBugFile(BugFileTable bugfile, int projectId) throws SQLException{
		Integer fileId=null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try{
			String column = "bug_id,title,description,diskfile,filename,folder,filesize,file_type,date_added,content";
			session=this.openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			ps=conn.prepareStatement("insert into "+ "testcenter_"+projectId+".bug_file_table("+ column +") values (?,?,?,?,?,?,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++, bugfile.getBugId());
			ps.setString(index++, bugfile.getTitle());
			ps.setString(index++, bugfile.getDescription());
			ps.setString(index++, bugfile.getDiskfile());
			ps.setString(index++, bugfile.getFilename());
			ps.setString(index++, bugfile.getFolder());
			ps.setLong(index++, bugfile.getFilesize());
			ps.setString(index++, bugfile.getFileType());
			// date_added is bound as a string, so the stored format is whatever getDateAdded
			// returns.
			ps.setString(index++, bugfile.getDateAdded());
			ps.setBytes(index++, bugfile.getContent());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			
			if(rs.next())
			{
				fileId = rs.getInt(1);
			}
			
			rs.close();
			ps.close();
			conn.commit();
			
		}catch (SQLException e){
			e.printStackTrace();
			conn.rollback();
		}
		finally
		{
			closeSession(session);
		}
		
		return fileId;
	}

	@Override
	public Integer updateFile(Integer id, String remark, Integer projectId) throws SQLException
	{
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		
		try
		{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Only the remark of the row with the matching id changes; if no row matches, nothing
			// is updated and no error is raised.
			ps = conn.prepareStatement("update "+ setDatabase(projectId)+".file_manage set remark = ? where id = ?");
			ps.setString(1, remark);
			ps.setInt(2, id);
			ps.executeUpdate();
			ps.close();
			conn.commit();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			conn.rollback();
		}
		finally
		{
			closeSession(session);
		}
		
		return fileId;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<FileManage> loadFiles(Integer moduleId, Integer moduleType, Integer projectId)
	{
		Session session = null;
		List<FileManage> fileList = new ArrayList<FileManage>();
		
		try
		{
			session = this.openSession();
			// Hibernate's setInteger positions start at zero, unlike the one-based JDBC indices
			// used elsewhere here.
			SQLQuery query = session.createSQLQuery("select * from "+ setDatabase(projectId) +
					".file_manage where projectId = ? and Module_type = ? and Module_Id = ?");
			// addEntity maps each result row to a FileManage, and no matching rows gives an empty
			// list; exceptions are not caught and propagate after the session closes.
			fileList = query.addEntity(FileManage.class).setInteger(0, projectId).setInteger(1, moduleType).setInteger(2, moduleId).list();
		}
		finally
		{
			closeSession(session);
		}
		
		return fileList;
	}
	
	@Override
	public void deleteFiles(List<FileManage> deleteFiles, Integer projectId) throws SQLException
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		
		try
		{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// One statement is re-bound for each file and all deletes run as a single batch inside
			// one transaction; an empty list gives an empty batch.
			ps = conn.prepareStatement("delete from "+ setDatabase(projectId) +".file_manage where id = ?");
			int deleteFilesLen = deleteFiles.size();
			FileManage file = null;
			
			for(int i = 0; i < deleteFilesLen; i++)
			{
				file = deleteFiles.get(i);
				ps.setInt(1, file.getId());
				ps.addBatch();
			}
			
			ps.executeBatch();
			ps.close();
			conn.commit();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			conn.rollback();
		}
		finally
		{
			closeSession(session);
		}
	}

	
	
}
