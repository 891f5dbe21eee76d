/*
 * Declares the category operations (list, add, update and delete), each taking a JSON object and
 * returning a JSON object; the three writes may throw SQLException.
 */
package com.lormeria.cbod.flex.dm.service.inter;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface IDMCateService
{
	/**
	 * 获取所有分类
	 * @return
	 */
	public abstract JSONObject getAllCate(JSONObject cateObj);
	/**
	 * 添加分类
	 * @return
	 */
	public abstract JSONObject addCate(JSONObject cateObj) throws SQLException;
	/**
	 * 修改分类
	 * @return
	 */
	public abstract JSONObject upCate(JSONObject cateObj) throws SQLException;
	/**
	 * 删除分类
	 * @return
	 */
	public abstract JSONObject delCate(JSONObject cateObj) throws SQLException;

}
