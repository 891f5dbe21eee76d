package com.lormeria.cbod.flex.dm.service.inter;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Document and file operations, mostly JSONObject in and out. addDoc takes typeCodeXH next to the
 * document. addDocFile and delFile take a server path as a separate argument. batchDownloadFile
 * takes zoneName and a JSONArray of entries. The file-handling methods declare Exception, the
 * database ones SQLException. getDocTree, getAllDoc, searchDoc, getDocHistory and restoreDoc
 * declare no checked exception.
 */
public interface IDMDocService
{
	/**
	 * 获取文档树
	 * @return
	 */
	public abstract JSONObject getDocTree(JSONObject docObj);
	/**
	 * 获取所有文档
	 * @return
	 */
	public abstract JSONObject getAllDoc();
	/**
	 * 搜索文档
	 * @return
	 */
	public abstract JSONObject searchDoc(JSONObject docObj);
	/**
	 * 文件上传前检查 文件名是否重复
	 * @param docObj
	 * @return
	 * @throws SQLException
	 */
	public abstract JSONObject checkFileName(JSONObject docObj) throws SQLException;
	/**
	 * 根据文件夹检查文件名
	 * @param docObj
	 * @return
	 * @throws SQLException
	 */
	public abstract JSONObject checkByDirFileName(JSONObject docObj) throws SQLException;
	/**
	 * 添加文档
	 * @return
	 */
	public abstract JSONObject addDoc(JSONObject docObj, String typeCodeXH) throws SQLException;
	/**
	 * 修改文档
	 * @return
	 */
	public abstract JSONObject upDoc(JSONObject docObj) throws SQLException;
	/**
	 * 修改文档下载次数
	 * @return
	 */
	public abstract JSONObject upDocDown(JSONObject docObj) throws SQLException;
	/**
	 * 批量更新文档下载次数
	 * @return
	 */
	public abstract JSONObject batchUpDocDown(JSONArray docArr) throws SQLException;
	/**
	 * 添加文件
	 * @return
	 */
	public abstract JSONObject addDocFile(JSONObject docObj, String uploadPath) throws Exception;
	/**
	 * 修改文件
	 * @return
	 */
	public abstract JSONObject upDocFile(JSONObject docObj) throws Exception;
	/**
	 * 下载文件
	 * @return
	 */
	public abstract JSONObject downloadFile(JSONObject docObj) throws Exception;
	/**
	 * 批量下载文件
	 * @return
	 */
	public abstract JSONObject batchDownloadFile(String zoneName,JSONArray arr) throws Exception;
	/**
	 * 获取历史版本
	 * @param docObj
	 * @return
	 */
	public abstract JSONObject getDocHistory(JSONObject docObj);
	/**
	 * 撤销文档
	 * @param docObj
	 * @return
	 */
	public abstract JSONObject restoreDoc(JSONObject docObj);
	/**
	 * 获取所有人员名称
	 * @return
	 * @throws SQLException 
	 */
	public abstract JSONObject getAllUserName() throws SQLException;
	/**
	 * 删除数据库以及服务器上文件
	 * @param docObj
	 * @return
	 * @throws SQLException 
	 */
	public abstract JSONObject delFile(JSONObject docObj, String path) throws SQLException;
}
