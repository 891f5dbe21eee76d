/*
 * Declares the test case service as one interface. It covers a group and case tree, case
 * dependencies, manual cases, input and output arguments, review submission and uploaded files. It
 * also has a do* set driven by JSONObject form data. Several void setters and getGroupName have no
 * result beyond what the implementation keeps. Any order they need relative to other calls is set
 * by the implementation, not by this interface.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Extending IUserInfoDAO means any implementation must also supply that interface's methods.
 */
public interface TcCaseService extends IUserInfoDAO{
	/**
	 * The raw List return leaves element types unfixed, so callers cast what they read.
	 */
	public List loadCaseTree(String projectId, String groupName,String caseName) throws Exception;
    /**
     * It returns an array rather than one status string, and the implementation decides what each
     * slot holds. Compare the three-argument overload near the end, which orders its parameters
     * differently.
     */
    public String[] addCaseGroup(String projectId, String groupName,String parentId,String userId) throws Exception;
    
    public JSONObject getCaseByGroup(String groupId,String userId) throws Exception;    
    
    public JSONObject getCaseInfoByCaseName(String caseId, String groupName, String container)throws Exception;    
    
    public String deleteCaseGroup(String groupId, String projectId, String userId) throws Exception;
    
    public  String deleteCase(String caseId, String projectId, String userId) throws Exception;


    /**
     * No checked exception is declared, unlike the tree operations around it.
     */
    public String addTestCase(String caseId, String caseName, String projectId, String userId);
    
    /**
     * The caller must pass the node's current name as oldName together with the new groupName.
     */
    public String updateCaseGroup(String groupId, String groupName, String parentId, String projectId, String oldName, String userId) throws Exception;
    
    /**
     * As with updateCaseGroup, both the new caseName and the previous oldName come from the
     * caller.
     */
    public String updateTestCaseLeaf(String caseId, String caseName, String projectId, String remark, String groupId, String oldName, String userId) throws Exception;
    
    //依赖列表
    public JSONObject addDependCase(JSONObject params,String userId) throws Exception;
    /**
     * This and the next two query methods share the JSONObject params plus userId shape used by
     * most case operations below.
     */
    public JSONObject delteteDependCase(JSONObject params,String userId)throws Exception;
    public JSONObject queryTestCaseDepend(JSONObject params,String userId)throws Exception;
    public JSONObject queryTestCaseDesign(JSONObject params,String userId)throws Exception;
    
    //手工测试用例
    public JSONObject addManualCase(JSONObject params,String userId)throws Exception;
    public JSONObject deleteManualCase(JSONObject params,String userId)throws Exception;
    public JSONObject updateManualCase(JSONObject params,String userId)throws Exception;
    
    //测试用例参数
    public JSONObject queryIOArg(JSONObject params,String userId)throws Exception;
	/**
	 * The argument queries from here to queryTestCaseInArg all take a JSONObject params and a
	 * String userId and may throw any Exception.
	 */
	public JSONObject queryCaseData(JSONObject params, String userId)throws Exception;
	public JSONObject queryCaseAllData(JSONObject params, String userId)throws Exception;
	public JSONObject addIOArg(JSONObject params,String userId)throws Exception;
	public JSONObject deleteIOArg(JSONObject params,String userId)throws Exception;
	public JSONObject queryComList(JSONObject params,String userId)throws Exception;
	public JSONObject updateCaseData(JSONObject params,String userId)throws Exception;
	public JSONObject updateCaseAllData(JSONObject params,String userId)throws Exception;
	public JSONObject queryCaseDepend(JSONObject params,String userId)throws Exception;
	public JSONObject queryIOAssign(JSONObject params,String userId)throws Exception;
	public JSONObject queryTestCaseData(JSONObject params,String userId)throws Exception;
	public JSONObject queryTestCaseAllArg(JSONObject params,String userId)throws Exception;
	public JSONObject queryTestJalmeVelArg(JSONObject params,String userId)throws Exception;
	public JSONObject queryTestCaseInArg(JSONObject params,String userId)throws Exception;

    /**
     * This is a third deletion entry point besides deleteCase and deleteAllSelectedCases, and each
     * returns a String result.
     */
    public String deleteTestCase(String tcaseId, String projectId,String userId) throws Exception;
    
    public JSONObject queryAllDependClazz(JSONObject params, String userId) throws Exception;
    
    //用户角色查询
    public JSONObject queryAllRole(String userId) throws Exception;
    
    //各树节点的重命名方法
    public void setGroup_Name(String oldGroupName);
    public void setCase_Name(String oldCaseName);
    public void set_Id(String variableId);
    
    /**
     * A single name, id and value triple is passed here, whereas TcComService.updateComponentData
     * takes a String[][] and a userId.
     */
    public String updateComponentData(String comId,String tcId,String name,String id,String value);
	
	 /**
	  * pasteCase takes a cmd and a uid that cutCase does not. Both return String arrays whose slot
	  * meaning belongs to the implementation.
	  */
	 public String[] pasteCase(String uid,String groupId, String groupName, String cmd, String projectId, String copyId)  throws Exception;
	 public String[] cutCase(String pid, String groupId, String groupName, String projectId, String copyId) throws Exception;
	 
	 //组件加载
	 public JSONObject getManualCaseForPrecondition(String projectId,String componentId) throws Exception;
	 
	  //获取用例组名称
	  public String getGroupName();
		
	  //提交审核
		public  String AuditingCase(String groupId, String userId, String projectId, String remark);
			
		//判断用例提交审核，是否重复
		public  String caseIsAudited(String caseId, String userId);
	 
		  //删除选中用例
		  public List getAllCaseForDelete(String groupId, String groupName, String userId) throws Exception;
		  
		  /**
		   * All ids arrive packed in one string, so caller and implementation must agree on how
		   * strIds is separated.
		   */
		  public String deleteAllSelectedCases(String strIds,String projectId,String userId);
		  
		  /**
			 * 加载项目用户列表，加载form表单
			 * @param projectId
			 * @param flag
			 * @return
			 */
			public List loadProjUsers(String projectId,int flag);
			
			//提交用例审核
			public String addUserToAuditing(String caseId,String groupId,int projectId, int userId);
	        
			
			//需求评审	
			
			public JSONObject queryReqReviewItems(String caseId, String userId,
					Integer reqId);
			
			/**
			 * Unlike the review methods after it, these two declare no checked exception.
			 */
			public JSONObject reviewReqItems(JSONObject params, String userId);

			public JSONObject deleteReqItems(JSONObject params, String userId);
			
			public JSONObject clearItem(JSONObject params, String userId)throws Exception;
			
			/**
			 * The same seven do* names appear in TcComService and TcDataDicService, so each tree
			 * is driven by one JSONObject-based set. In all three, doMakeDir alone takes no user
			 * id.
			 */
			public JSONObject doAdd(JSONObject params, String userId) throws TestCenterException;
			
			public JSONObject doModify(JSONObject formData, String userId) throws TestCenterException;
			
			public JSONObject doDelete(JSONObject formData, String userId) throws TestCenterException;
			
			public JSONObject doCommit(JSONObject formData, String userId) throws TestCenterException;
			
			public JSONObject doCheckout(JSONObject formData,String userId) throws TestCenterException;

			public JSONObject doMakeDir(JSONObject formData) throws TestCenterException;

			public JSONObject doImport(JSONObject params, String userId) throws TestCenterException;
			
			/**
			 * These three take the case id as an Integer, unlike the String case ids used
			 * elsewhere in this interface.
			 */
			public JSONObject getCaseDesigner(Integer caseId,String uuid)throws Exception; 
			public JSONObject getCaseDepend(Integer caseId,String uuid)throws Exception; 
			public JSONObject getCaseIO(Integer caseId,String uuid)throws Exception; 
			
			//用例评审项
			public JSONObject queryCaseReviewItemsById(Integer caseId,String userId);
			/**
			 * It takes the case id as a plain Object and is the only method here that declares
			 * SQLException.
			 */
			public boolean queryCaseVieSponsor(Object caseId)throws SQLException;
			
			public String uploadFilePath(JSONObject params);

		    /**
		     * The names deleteUploadFile and deleteUpLoadFile differ only by letter case, and they
		     * take different parameters and return types. Check which one a call site resolves to.
		     */
		    public String deleteUploadFile(JSONObject params)throws Exception;
		    
		    /**
		     * 根据剧本ID查询用例
		     * @return
		     */
		    List<String> getCaseIdBySceneId(int projectId,int sceneId);
		    
		    /**
		     * 删除用例上传文件
		     * @param fileInfo
		     * @return
		     */
		    boolean deleteUpLoadFile(Map fileInfo);
		    
		    /**
		     * 添加关联到用例的上传文件
		     * @param fileInfo
		     */
		    void addUpLoadFile(Map<String, String> fileInfo)throws Exception;
		    
		    /**
		     * 加载关联到用例的上传文件
		     * @param projectId
		     * @param groupId
		     * @param userId
		     */
		    public List<Map> loadUploadFiles(String projectId,String groupId,String userId)throws Exception;
		    
		    /**
		     * From here on come a second group of setters and an addCaseGroup overload.
		     */
		    public void setBaseInfo();
		    /**
		     * This overload puts parentId first and projectid third, while the four-argument form
		     * puts projectId first and parentId third. It also returns one String instead of an
		     * array.
		     */
		    public String addCaseGroup(String parentId, String groupName, String projectid) throws Exception;
		    public void setGroupName(String groupName);
		    public void setCaseName(String caseName);
		    /**
		     * Although named as a setter, it returns a String.
		     */
		    public String setCaseInfo(String arr);
		    public void setId(String id);
}
