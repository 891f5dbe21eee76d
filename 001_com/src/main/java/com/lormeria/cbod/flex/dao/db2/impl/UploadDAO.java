/*
 * Stores and reads file records in a project's schema: file_manage rows for files attached to a
 * module, and bug_file_table rows that hold a bug attachment's bytes. Each write method opens its
 * own session, turns off auto-commit, runs one statement or batch and commits. On SQLException it
 * rolls back and prints the error instead of rethrowing it. The insert methods return the key the
 * database generated, or null when none comes back or the insert failed.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * 处理文件上传的类
 *
 */
public class UploadDAO extends UserInfoDAO implements IUploadDAO{
	/**
	 * 保存文件的记录到file_manage表中
	 * @param file
	 * @return file id
	 * @throws SQLException
	 */
	public Integer saveFile(FileManage file) throws SQLException {
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
	    ResultSet rs = null;
		try{
			// Eleven columns, matched in order by the eleven placeholders and the index++ bindings
			// below, so all three must change together.
			String column = "ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,size,"
					+"createUser,createDate,Last_modified,FileSource";
			//新增
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("insert into ").append(this.setDatabase(file.getProjectId().intValue())).append(".file_manage(")
									  .append(column).append(") values (?,?,?,?,?,?,?,?,?,?,?)").toString();
			// RETURN_GENERATED_KEYS lets getGeneratedKeys below read the new row's id.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++,file.getProjectId());
			ps.setInt(index++,file.getModuleType());
			ps.setInt(index++,file.getModuleId());
			ps.setString(index++,file.getFileName());
			ps.setString(index++,file.getSavePath());
			ps.setInt(index++,file.getFileType());
			ps.setString(index++,file.getSize());
			ps.setString(index++,file.getCreateUser());
			ps.setDate(index++,new java.sql.Date(file.getCreateDate().getTime()));
			// Last_modified gets the same value as createDate; both are sent as java.sql.Date
			// built from the bean's createDate milliseconds.
			ps.setDate(index++,new java.sql.Date(file.getCreateDate().getTime()));
			ps.setString(index++,file.getFileSource());

			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if(rs.next()){
				fileId = rs.getInt(1);
			}
			rs.close();
			ps.close();
			conn.commit();
		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
		}finally{
			this.closeSession(session);
		}
	    return fileId;
	}

	/**
	 * 保存缺陷文件
	 * @param bugfile
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Integer saveBugFile(BugFileTable bugfile, int projectId) throws SQLException {
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
	    ResultSet rs = null;
		try{
			String column = "bug_id,title,description,diskfile,filename,folder,filesize,file_type,date_added,content";
			//新增
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The schema name comes from DefaultSchema.getDatabase, while the other methods here
			// use the inherited setDatabase.
			String sql = new StringBuilder("insert into ").append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(".bug_file_table(")
									  .append(column).append(") values (?,?,?,?,?,?,?,?,?,?)").toString();
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			int index = 1;
			ps.setInt(index++, bugfile.getBugId());
			ps.setString(index++, bugfile.getTitle());
			ps.setString(index++, bugfile.getDescription());
			ps.setString(index++, bugfile.getDiskfile());
			ps.setString(index++, bugfile.getFilename());
			ps.setString(index++, bugfile.getFolder());
			ps.setLong(index++, bugfile.getFilesize());
			ps.setString(index++, bugfile.getFileType());
			// date_added is taken from StringUtil.getNow() at insert time rather than from the
			// bean, and content is stored as the raw bytes.
			ps.setTimestamp(index++, StringUtil.getNow());
			ps.setBytes(index++, bugfile.getContent());
			// Generated keys can be read after execute() because the statement was prepared with
			// RETURN_GENERATED_KEYS.
			ps.execute();

			rs = ps.getGeneratedKeys();
			if(rs.next()){
				fileId = rs.getInt(1);
			}
			conn.commit();
		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
	    return fileId;
	}
	/**
	 * 更新文件的备注
	 * @param id
	 * @param remark
	 * @throws SQLException
	 */
	public Integer updateFile (Integer id, String remark, Integer projectId) throws SQLException {
		// fileId is never assigned, so the method returns null whenever it returns.
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Only remark changes and id selects the row; projectId is used only for the schema
			// name, not as a filter.
			String sql = new StringBuilder("update ").append(this.setDatabase(projectId.intValue())).append(".file_manage set remark = ?")
									  .append(" where id = ?").toString();
			ps = conn.prepareStatement(sql);
			ps.setString(1,remark);
			ps.setInt(2,id);

			ps.executeUpdate();
			ps.close();
			conn.commit();
		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
		}finally{
			this.closeSession(session);
		}
		return fileId;
	}
	/**
	 * 取得文件
	 * @param moduleId
	 * @param moduleType
	 * @return
	 */
	public List<FileManage> loadFiles(Integer moduleId, Integer moduleType, Integer projectId) {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// The list is created up front, so callers get an empty list, not null, when nothing
		// matches or the query fails.
		List<FileManage> fileList = new ArrayList<FileManage>();
		try{
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// The project id, module type and module id are written into the SQL text as numbers
			// and must all match.
			String sql = new StringBuilder("select id,file_name,save_path,file_type,size,createUser,createDate,last_modified,file_desc,remark from ")
							.append(this.setDatabase(projectId.intValue())).append(".file_manage where projectId = ")
							.append(projectId).append(" and Module_type = ").append(moduleType).append(" and Module_Id = ")
							.append(moduleId).toString();
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				FileManage f = new FileManage();
				// Columns are read by label, so their order in the select list does not matter.
				f.setId(rset.getInt("id"));
				f.setFileName(rset.getString("file_name"));
				f.setSavePath(rset.getString("save_path"));
				f.setSize(rset.getString("size"));
				f.setCreateUser(rset.getString("createUser"));
				f.setCreateDate(rset.getDate("createDate"));
				f.setFileType(rset.getInt("file_type"));
				f.setRemark(rset.getString("remark"));
				f.setLastModified(rset.getDate("last_modified"));

				fileList.add(f);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			this.closeSession(rset, stmt, conn, session);
		}
		return fileList;
	}
	/**
	 * 删除对应文件的信息
	 * @param deleteFiles
	 * @throws SQLException
	 */
	public void deleteFiles(List<FileManage> deleteFiles, Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);


			// One statement, one batch and one commit for the whole list, so either all listed
			// records are removed or, on SQLException, none; only each FileManage's id is used.
			ps = conn.prepareStatement(new StringBuilder("delete from ").append(this.setDatabase(projectId.intValue()))
					                      .append(".file_manage where id = ?").toString());
			int deleteFilesLen = deleteFiles.size();
			FileManage file = null;
			for(int i = 0;i<deleteFilesLen;i++){
				file = deleteFiles.get(i);
				ps.setInt(1,file.getId());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			conn.commit();
		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
		}finally{
			this.closeSession(session);
		}
	}

}
