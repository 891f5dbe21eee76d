package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IReviewDAO extends IUserInfoDAO {
    /**
     * 查询需求审批信息
     * 
     * @param userId
     * @param projectId
     * @param status
     * @param stage
     * @return
     * @throws Exception
     */
    public abstract List queryReqReviewItems(int userId, int projectId, Integer status, int stage) throws Exception;

    /**
     * 添加需求意见
     * 
     * @param jobject
     * @return
     */
    public JSONArray addReqReview(JSONObject jobject) throws SQLException;

    /**
     * 需求审核
     * 
     * @param jobject
     * @throws SQLException
     */
    public void reviewReqItems(JSONObject jobject) throws SQLException;

    /**
     * Like reviewReqItems, this returns nothing and takes its input as a JSONObject. Failure is
     * reported only through SQLException.
     */
    public void deleteReview(JSONObject jobject) throws SQLException;
}
