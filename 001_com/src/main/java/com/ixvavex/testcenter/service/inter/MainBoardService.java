/*
 * Declares eight operations, each returning a net.sf.json JSONObject and each able to throw
 * TestCenterException. Four are keyed by a user id string, three of them also by an int project
 * id. The other four take a case id with a project id, or a JSON payload with a uuid.
 */
package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.util.exception.TestCenterException;

import net.sf.json.JSONObject;

public interface MainBoardService {
	public JSONObject queryRQMTask(String uuid, int projectId) throws TestCenterException;
	public JSONObject queryCaseTask(String uuid, int projectId) throws TestCenterException;
	public JSONObject queryBugNotice(String uuid, int projectId) throws TestCenterException;
	/**
	 * This is the only lookup here without a project id, so the uuid alone scopes it.
	 */
	public JSONObject queryNotice(String uuid) throws TestCenterException;
	
	public JSONObject queryCaseInfo(String caseId, int projectId) throws TestCenterException;
	public JSONObject batchReviewCase(JSONObject data, String uuid) throws TestCenterException;
	public JSONObject queryRQMInfo(String caseId, int projectId, String userId) throws TestCenterException;
	public JSONObject batchReviewRQM(JSONObject data, String uuid) throws TestCenterException;
}
