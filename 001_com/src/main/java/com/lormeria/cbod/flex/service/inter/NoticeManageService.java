/*
 * Declares four notice operations, each taking a JSONObject, returning a JSONObject and declaring
 * SQLException, so every caller must handle that checked exception.
 */
package com.lormeria.cbod.flex.service.inter;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface NoticeManageService {

	public JSONObject query(JSONObject json) throws SQLException;
	
	public JSONObject delete(JSONObject json) throws SQLException;
	
	public JSONObject editNotice(JSONObject json) throws SQLException;
	
	public JSONObject noticeAdd(JSONObject json) throws SQLException;
}
