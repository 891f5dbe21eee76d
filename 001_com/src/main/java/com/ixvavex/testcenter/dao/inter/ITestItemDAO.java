/*
 * Declares the data-access contract for a project's test items for a user: query, add, update and
 * delete, with additions and updates passed as a JSONObject.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.util.List;

import net.sf.json.JSONObject;

public interface ITestItemDAO  extends IUserInfoDAO {

	List queryTestItem(int projectId, int userId) throws Exception;

	boolean addTestItem(JSONObject items, int userId) throws Exception;

	boolean updateTestItem(JSONObject items, int userId) throws Exception;

	boolean deleteTestItem(int projectId, int userId,List items) throws Exception;

}
