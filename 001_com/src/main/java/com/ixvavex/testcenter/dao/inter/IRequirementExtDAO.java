/*
 * Declares requirement persistence on top of IUserInfoDAO: the requirement tree and its nodes,
 * attached files, change history, and links from requirements to test cases and scenes. It also
 * covers reviews of requirement items and related bug and task queries. Tree and review calls are
 * scoped by a project id. Several calls exchange json-lib JSONObject and JSONArray values rather
 * than model types.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IRequirementExtDAO extends IUserInfoDAO {

    public Vector initCaseList(int projectId, int userId, String userName)
            throws Exception;

    /**
     * parentID is a boxed Integer, so it admits null where an int could not. getSceneAll repeats
     * this same signature.
     */
    public Map getAll(int projectID, String username, Integer parentID)
            throws Exception;

    public void storeTreeNodeToDB(RequirementTreeNode node, Integer refer,
            String userName) throws Exception;

    public boolean deleRequirement(JSONObject check) throws Exception;

    /**
     * The file content comes as a stream together with its fileName. Because fileSize is an int,
     * sizes above Integer.MAX_VALUE (2,147,483,647 bytes) cannot be expressed.
     */
    public boolean storeRequirementAccessory(int reqId,
            InputStream inputStream, String fileName, int fileSize,
            Integer userId) throws Exception;

    public Vector<String> getAllGroupName(String userName) throws Exception;

    public boolean isSetDuplicated(String projectName, String groupName)
            throws Exception;

    public Vector<String> getAllNode(String userName) throws Exception;

    public boolean addSetGuid(TestSet set, Vector<String> guid, String userName)
            throws Exception;

    public List getAllCase(String userName, String caseType) throws Exception;

    public boolean updateRqid(Vector<String> add, Vector<String> del,
            int projectId, String userName) throws Exception;

    public void deleteRqid(String tableName, String projectName)
            throws Exception;

    /**
     * This overload takes a project id, the node, reqName as Object, an int path array, and both
     * an Integer userID and a String userId. The overload below takes only the node and a raw
     * Vector path.
     */
    public boolean updateRequirementToDB(int projectId, RequirementTreeNode node,
            Object reqName, int[] tempPath, Integer userID, String userId)
            throws Exception;

    public void deleteHistoryFromDB(String tableName, String rqid,
            String ttype) throws Exception;

    public Vector<String[]> getHistoryUpdate(int requirementId, Integer userID,
            String userName) throws Exception;

    public boolean deleteRequirementAccessory(int fileId, String referName)
            throws Exception;

    public List getRequirementAccessory(int referId, String referName);

    public boolean ishaveReqName(String referName, Integer projectId)
            throws Exception;

    public int getLevel(int parentId, Integer projectId) throws Exception;

    public List getReqList(int referProjectId, Integer userId, String referName)
            throws Exception;

    public boolean deleteHirstory(int referId, String referType, String userId);

    public boolean deleteCaseByRq(String rqid, String userName, int userId);

    public String copyRequirementToCase(int qid, String min_ver)
            throws Exception;

    public RequirementTreeNode RequirementTreeNodeById(int parentId,
            Integer projectId) throws Exception;

    /**
     * This form takes one requirement id and a project id and returns a String. The Vector form
     * below takes several requirement ids and a user id and returns a Vector.
     */
    public String getCaseByRqid(int referId, Integer projectID)
            throws Exception;

    public boolean updateRequirementToDB(RequirementTreeNode node,
            Vector tempPathArray) throws Exception;

    public void updateRequirementStatus(RequirementTreeNode node,
            Vector changePathArray) throws Exception;

    public Vector getCaseByRqid(Vector requirementIds, Integer userId)
            throws Exception;

    public List querySceneCase(String referId, String projectId)
            throws Exception;

    public List querySceneCaseBug(int referId, int userId, int projectId)
            throws Exception;

    public String addSceneRelatedCase(Vector add, Vector del,
            Integer projectId, String referId);

    public List queryBugBaseInfo(int caseId, int projectId) throws Exception;

    public List queryReqReviewItems(int projectId,int parentId,Integer referId) throws Exception;

    /**
     * addReqReview returns a JSONArray, while deleteReview and reviewReqItems return nothing. For
     * those two, failure shows only as an exception and success only through later queries.
     */
    public JSONArray addReqReview(JSONObject json,int project_id) throws Exception;

    public void deleteReview(JSONObject view,int project_id) throws Exception;

    public void reviewReqItems(JSONObject view,int project_id) throws Exception;

    public boolean checkReviewStatus(int projectId,int referId) throws Exception;

    public String getReqTreeStruts(int projectID,Integer parentID) throws Exception;

    public JSONObject getReqDataById(int id,int projectId) throws Exception;

    public void modifiedReqData(int projectId,int id,JSONObject json) throws Exception;

    public List queryRQMTask(int projectId,int user) throws Exception;

    public List queryBugNotice(int refer,int project) throws Exception;
    
    public List queryRQMInfo(int projectId,String refer,String reqName) throws Exception;
    
    public void batchReviewReqItems(JSONObject json,int row) throws Exception;
    
    public Object updateOrSaveReq(JSONObject json);
    
    public Object queryReqVieSponsor(Object id) throws SQLException;
    
    /**
     * Returns nothing, so its output can reach the caller only through the info list it is given
     * or other state.
     */
    public void getTree(int parentId,int projectId,List info);
    
    public Map getSceneAll(int projectID, String userName, Integer parentID) throws Exception;

    /**
     * projectId is a String here, as in querySceneCase, while most other calls in this interface
     * take it as an int or Integer.
     */
    public boolean isAddReview(String projectId,int reqID) throws SQLException;

}
