package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** 
 * 脚本管理dao约定.
 */
public interface ICaseSceneDAOExtend extends IUserInfoDAO {
	
	/**
	 * All run-scene methods take and return JSON and declare SQLException.
	 */
	JSONArray loadRunSceneList(JSONObject sceneInfo)throws SQLException;

	JSONObject loadRunSceneDetail(JSONObject sceneInfo) throws SQLException;

	JSONObject saveRunComInfo(JSONObject formateInfo)throws SQLException;

	JSONObject endRunScene(JSONObject formateInfo)throws SQLException;
	
}
