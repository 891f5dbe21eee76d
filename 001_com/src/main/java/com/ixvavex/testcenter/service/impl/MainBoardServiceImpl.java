/*
 * Serves dashboard queries and batch reviews for a project through three DAOs taken from
 * DAOFactroy. Each query puts the DAO's list under objList, and the batch methods set info to
 * success or fail. Exceptions inside the try blocks are logged, not rethrown, so a failed query
 * returns an object without objList.
 */
package com.ixvavex.testcenter.service.impl;

import com.ixvavex.testcenter.dao.inter.INoticeDAO;
import com.ixvavex.testcenter.dao.inter.IRequirementExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.service.inter.MainBoardService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class MainBoardServiceImpl implements MainBoardService {
	/**
	 * Each instance fetches its DAOs once, at construction.
	 */
	protected IRequirementExtDAO extDAO = DAOFactroy.getInstance().getRequirementExtDAO();
	protected ITestCaseExtDAO caseDao = DAOFactroy.getInstance().getTestCaseExtDAO();
	protected INoticeDAO noticeDao = DAOFactroy.getInstance().getNoticeDAO();
	
	private Logger log = Logger.getLogger(MainBoardServiceImpl.class);
	

	@Override
	public JSONObject queryCaseInfo(String projectId, int caseId) throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		try {
			// The DAO takes caseId before projectId, the reverse of this method's parameters.
			List list = caseDao.queryCaseInfo(caseId,projectId);
			objReturn.put("objList", list);
		} catch (Exception e) {
			String message="queryCaseInfo is fail " + e.getMessage();
			log.error(message);
		}
		return objReturn;
	}

	@Override
	public JSONObject batchReviewCase(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		try {
			// Parsing is inside the try, so a non-numeric projectId is reported as fail.
			int proId = Integer.valueOf(projectId); 
			caseDao.batchReviewCaseItems(params, proId);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message="batchReviewCase is fail " + e.getMessage();
			objReturn.put("info", "fail");
			log.error(message);
		}
		return objReturn;
	}	

	@Override
	public JSONObject batchReviewRQM(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		try {
			int proId = Integer.valueOf(projectId); 
			// The requirement DAO is pointed at the project's database before every call; caseDao
			// and noticeDao calls here are not preceded by setDatabase.
			extDAO.setDatabase(proId);
			extDAO.batchReviewReqItems(params, proId);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message="batchReviewRQM is fail " + e.getMessage();
			objReturn.put("info", "fail");
			log.error(message);
		}
		return objReturn;
	}	

	@Override
	public JSONObject queryRQMInfo(String projectId, int rqmId, String lang) throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		try {
			extDAO.setDatabase(Integer.parseInt(projectId));
			List list = extDAO.queryRQMInfo(rqmId,projectId,lang);
			objReturn.put("objList", list);
		} catch (Exception e) {
			String message="queryRQMInfo is fail " + e.getMessage();
			log.error(message);
		}
		return objReturn;
	}

	@Override
	public JSONObject queryRQMTask(String projectId, int userId)
			throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		// Parsed outside the try, so a non-numeric projectId throws NumberFormatException to the
		// caller instead of yielding an empty result.
		int proId = Integer.valueOf(projectId); 
		try {
			extDAO.setDatabase(proId);
			List list = extDAO.queryRQMTask(proId,userId);
			objReturn.put("objList", list);
		} catch (Exception e) {		
			String message="queryRQMTask is fail " + e.getMessage();
			log.error(message);
		}
		return objReturn;
	}


	public JSONObject queryCaseTask(String projectId, int userId)
			throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		int proId = Integer.valueOf(projectId); 
		try {
			List list = caseDao.queryCaseTask(proId,userId);
			objReturn.put("objList", list);
		} catch (Exception e) {		
			String message="queryCaseTask is fail " + e.getMessage();
			log.error(message);
		}
		return objReturn;
	}

	@Override
	public JSONObject queryBugNotice(String projectId, int userId)
			throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		int proId = Integer.valueOf(projectId); 
		try {
			extDAO.setDatabase(proId);
			List list = extDAO.queryBugNotice(proId,userId);
			objReturn.put("objList", list);
		} catch (Exception e) {		
			String message="queryCaseTask is fail " + e.getMessage();
			log.error(message);
		}
		return objReturn;
	}

	@Override
	public JSONObject queryNotice(String projectId)
			throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		int proId = Integer.valueOf(projectId); 
		try {
			List list = noticeDao.queryNotice(proId);
			objReturn.put("objList", list);
		} catch (Exception e) {		
			String message="queryNotice is fail " + e.getMessage();
			log.error(message);
		}
		return objReturn;
	}

}
