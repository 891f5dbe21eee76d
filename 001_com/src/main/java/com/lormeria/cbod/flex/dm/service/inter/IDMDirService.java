package com.lormeria.cbod.flex.dm.service.inter;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Folder operations exchanged as JSONObject. delDir takes a JSONArray, so several folders can be
 * removed in one call. getDirPath returns the path as a plain String rather than JSON.
 */
public interface IDMDirService
{
	/**
	 * 获取所有文件夹
	 * @return
	 */
	public abstract JSONObject getAllDir(JSONObject dirObj);
	/**
	 * 添加文件夹
	 * @return
	 */
	public abstract JSONObject addDir(JSONObject dirObj) throws SQLException;
	/**
	 * 修改文件夹
	 * @return
	 */
	public abstract JSONObject upDir(JSONObject dirObj) throws SQLException;
	/**
	 * 删除文件夹
	 * @return
	 */
	public abstract JSONObject delDir(JSONArray delId) throws SQLException;
	/**
	 * 获取目录结构
	 * @return
	 * @throws SQLException
	 */
	public abstract JSONObject getMLJG() throws SQLException;
	/**
	 * 获取文件夹树形层次结构
	 * @param dirObj
	 * @throws SQLException
	 */
	public abstract String getDirPath(JSONObject dirObj) throws SQLException;
	/**
	 * 查看当前文件夹是否存在当前文件名的文件
	 * @param dirObj
	 * @return
	 * @throws SQLException
	 */
	public abstract JSONObject checkExistFile(JSONObject dirObj) throws SQLException;
}
