/*
 * Manages reviewers and review entries for an item identified by fkid within a project, where type
 * 2 leads to test-case status checks and any other type to requirement checks. All work goes
 * through DAOs fetched from FlexDAOFactory. Failures are logged and returned as flag false or an
 * empty array, except in addPerson and clearAll, which pass SQLException on to the caller.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IReviewDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.norvono.dbi.PickListDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ReviewServiceImpl extends CommanServiceImpl {

	/**
	 * The three DAOs are fetched once per instance; reviewDAO holds the review records, while
	 * tcReqDao and tcCaseDao are used here only to recheck an item's review status after a review
	 * is saved.
	 */
	protected IReviewDAO reviewDAO = FlexDAOFactory.getInstance().getReviewDAO();
	protected ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance().getTcRequirementDAO();
	protected ITestCaseDAO tcCaseDao = FlexDAOFactory.getInstance().getTestCaseDAO();
	Logger log = Logger.getLogger(ReviewServiceImpl.class);

	/**
	 * 	查询项目用户列表，根据fkid查询当前用户是否存在于评审人员列表;在项目用户列表中踢除掉评审人员列表的人员，余下的用户列表供页面展示
	 * @param param
	 * @return
	 */
	public JSONArray queryReviewer(JSONObject param) {
		JSONArray jsonArray = new JSONArray();
		try {
			//查询
			List userList = (List) PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
			// The same DAO query as queryReqReviewItems, called here with a null userId.
			List reviewerlist = (List) reviewDAO.queryReqReviewItems(param.getInt("fkid"), param.getInt("projectId"), null, param.getInt("type"));
			Boolean flag = null;
			// Returns the project's users minus those already reviewing: for users [A, B, C] and
			// reviewers [B], B is removed from both lists and [A, C] come back.
			for (int i = 0; i < userList.size(); i++) {
				flag = false;
				Map map = (Map) userList.get(i);
				//循环查看是否存在评审人员列表
				for (int j = 0; j < reviewerlist.size(); j++) {
					JSONObject reviewJson = (JSONObject) reviewerlist.get(j);
					if (map.get("userid").equals(reviewJson.get("userid"))) {
						// Removing the matched user shifts later users down one index, so i--
						// makes the outer loop revisit this index; j-- keeps the inner index in
						// step after the reviewer is removed, so a matched reviewer cannot match
						// again.
						userList.remove(i);
						reviewerlist.remove(j);
						i--;
						j--;
						flag = true;
					}
				}
				//评审人列表中不存在当前循环人员，添加
				if (!flag) {
					JSONObject json = new JSONObject();
					json.put("userid", map.get("userid"));
					json.put("username", map.get("username"));
					jsonArray.add(json);
				}
			}
		} catch (Exception e) {
			// On any failure the users collected so far are still returned.
			e.printStackTrace();
			log.info(" queryReqReviewer " + e.getMessage());
		}
		return jsonArray;
	}

	/**
	 * 增加评审人员
	 * @param param
	 */
	protected JSONArray addPerson(JSONObject param) throws SQLException {
		// Delegates to the DAO and returns its array unchanged; SQLException propagates.
		JSONArray jsonArray = reviewDAO.addReqReview(param);
		return jsonArray;
	}

	/**
	 * 保存输入的验证条目内容
	 * @param param
	 */
	public JSONObject reviewReqItems(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			int fkid = param.getInt("fkid");
			// The timestamp is stored with the review and also returned as reviewDate.
			String time = StringUtil.getNow1();
			param.put("reviewDate", time);
			reviewDAO.reviewReqItems(param);
			// After saving, the item's overall review status is rechecked in the test-case DAO for
			// type 2 and in the requirement DAO for every other type.
			if (param.getInt("type") == 2) {
				tcCaseDao.checkReviewStatus(fkid, param.getInt("projectId"));
			} else {
				tcReqDao.checkReviewStatus(fkid, param.getInt("projectId"));
			}
			result.put("flag", true);
			result.put("reviewDate", time);
		} catch (Exception ex) {
			result.put("flag", false);
			log.info(" reviewReqItems " + ex.getMessage());
		}
		return result;
	}

	/**
	 * 返回指定条件的验证条目信息项
	 * @param param
	 */
	public JSONArray queryReqReviewItems(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		try {
			Integer userId = null;
			//有userId时且必须传此值
			userId = param.getInt("userId");
			jsonArr = (JSONArray) reviewDAO.queryReqReviewItems(param.getInt("fkid"), param.getInt("projectId"), userId, param.getInt("type"));
		} catch (Exception e) {
			e.printStackTrace();
			log.info(" queryReqReviewItems " + e.getMessage());
		}
		return jsonArr;
	}

	/**
	 * 删除一条评审记录
	 * @param param
	 */
	public JSONObject deleteReview(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			// Which records are removed depends on the contents of param.
			reviewDAO.deleteReview(param);
			result.put("flag", true);
		} catch (Exception ex) {
			result.put("flag", false);
			log.info(" deleteReview " + ex.getMessage());
		}
		return result;
	}

	/**
	 * 删除所有评审项
	 * @param param
	 */
	public void clearAll(JSONObject param) throws SQLException {
		// Same DAO call as deleteReview, but SQLException propagates instead of becoming flag
		// false.
		reviewDAO.deleteReview(param);
	}
}
