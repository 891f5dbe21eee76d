package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * Upload storage for plain files and bug files. Only saveBugFile takes the current project id; the
 * others take a projectId parameter or none at all.
 */
public interface IUploadDAO extends IUserInfoDAO{
	/**
	 * 保存上传的数据
	 * @param bft
	 * @return
	 * @throws SQLException
	 */
	public Integer saveFile(FileManage bft) throws SQLException;
	
	/**
	 * 保存上传的BUG文档档
	 * @param bft
	 * @return
	 * @throws SQLException
	 */
	public Integer saveBugFile(BugFileTable bft,int currentProjectId) throws SQLException;
	
	/**
	 * 加载所有上传的文档
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<FileManage> loadFiles(Integer projectId,Integer id,Integer type) throws SQLException;
	
	/**
	 * 删除文档
	 * @param list
	 * @param projectId
	 * @throws SQLException
	 */
	public void deleteFiles(List<FileManage> list,Integer projectId) throws SQLException;
	
	/**
	 * 保存文档信息
	 * @param fileId
	 * @param lab
	 * @return
	 * @throws SQLException
	 */
	public Integer updateFile(Integer fileId,String lab,Integer projectId) throws SQLException;
}
