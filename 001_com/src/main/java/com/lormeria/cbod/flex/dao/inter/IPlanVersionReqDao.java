package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Links between versions and requirements. All queries take parameters in a JSONObject.
 * addVersionReq and delVersionReq take an untyped Object, so any argument compiles. Only
 * addVersionReq returns a count.
 */
public interface IPlanVersionReqDao extends IUserInfoDAO {
	/**
	 * 查询项目中的需求信息
	 * 
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getVersionReq(JSONObject json) throws SQLException;

	/**
	 * 查询项目中的的计划信息
	 * 
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getVersionReqByReqIdAndVersionId(JSONObject json)
			throws SQLException;

	/**
	 * 根据需求Id获取已经关联的版本
	 * 
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getRelateVersionReqByReqId(JSONObject json)
			throws SQLException;

	/**
	 * 根据需求Id取得没有关联的版本
	 * 
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getNotRelateVersion(JSONObject json) throws SQLException;

	/**
	 * 判断是否已经关联
	 * 
	 * @param json
	 * @return
	 */
	public boolean isRelateVersionReq(JSONObject json) throws SQLException;

	/**
	 * 执行批量关联项目中的需求信息
	 * 
	 * @param obj
	 * @return
	 * @throws SQLException
	 */
	public int addVersionReq(Object obj) throws SQLException;

	/**
	 * 执行批量取消关联
	 * 
	 * @param obj
	 * @throws SQLException
	 */
	public void delVersionReq(Object obj) throws SQLException;

}
