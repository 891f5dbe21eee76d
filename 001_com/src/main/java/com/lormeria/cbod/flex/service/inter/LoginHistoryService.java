/*
 * Declares login history operations returning JSONObject; queryAll alone takes a raw Map beside
 * the parameters and declares SQLException.
 */
package com.lormeria.cbod.flex.service.inter;

import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

public interface LoginHistoryService {

	/**
	 * userNeedMap is a raw Map, so its key and value types are not checked by the compiler.
	 */
	public JSONObject queryAll(Map userNeedMap ,JSONObject params) throws SQLException;
	
	public JSONObject loadCurrentLogin(JSONObject jsonObject);
	
	public JSONObject removeLoginUser(JSONObject jsonObject);
}
