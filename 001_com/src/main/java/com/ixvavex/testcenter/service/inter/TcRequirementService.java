package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Extends IUserInfoDAO, so implementations must also provide the inherited methods. Ids arrive in
 * mixed forms: projectId as String, Integer or int, and reqId as String, int or Integer. Callers
 * must convert them for each method.
 */
public interface TcRequirementService extends IUserInfoDAO{
	
	/**
	 * 上传需求文件
	 * @param uploadJson - fileName and readerId,businessId,businessType,obsoleteFiles
	 * @return
	 */
	public JSONObject addReqFile(JSONObject uploadJson);
	
	
	/**
	 * 更新/上传需求文件
	 * @param uploadJson - fileName and readerId,businessId,businessType,obsoleteFiles
	 * @return
	 */
	public JSONObject upReqFile(JSONObject uploadJson);
	
	/**
	 * 查找需求文件历史版本
	 * @param params : projectId、reqId
	 * @return
	 */
	public JSONObject getReqHistory(JSONObject params);
	
	/**
	 * 版本回退
	 * @param params : projectId、fileId
	 * @return
	 */
	public JSONObject restoreReq(JSONObject params);
	
	
	/**
	 * 加载测试需求节点树
	 * @param projectId 项目ID
	 * @param userId 用户ID
	 * @param level 加载树的层级
	 * @return 节点信息
	 */
	public List getAll(String projectId, String userId, String level);
	
	/**
	 * 添加节点树
	 * @param projectId 项目ID
	 * @param parentReqId 父节点ID
	 * @param reqType 节点类型
	 * @param reqLevel 节点层级
	 * @param reqName 节点名称
	 * @param reqSort 节点排序
	 * @param reqContent 节点内容
	 * @param userId 用户ID
	 * @param desp 描述
	 * @return r 添加结果，1、成功，-1、已存在
	 */
	public String[] addBroReq(String projectId, int parentReqId, int reqType, int reqLevel, String reqName,
			int reqSort, String reqContent, String userId, String desp);
			
	/**
	 * 删除节点，该删除为逻辑删除，只将节点表中的reqStatus设置为0
	 * @param params 删除参数
	 * @return StatuesOper 删除信息
	 */
	public String deleteReq(JSONObject params);
	
	/**
	 * 更新节点的名称
	 * @param reqId 节点Id
	 * @param projectId 项目Id
	 * @param reqSort 节点的顺序号（不变）
	 * @param reqName 节点的名称
	 * @param userId 用户Id
	 * @return statusOper 操作结果，1、成功，0、失败，-1、名称已存在
	 */
	public String updateReqInfo(String reqId, String projectId, int reqSort,
			String reqName, String userId);
	
	/**
	 * 加载测试需求覆盖列表
	 * @param projectId 项目ID
	 * @param userId 用户ID
	 * @param level 加载深度 
	 * @return 数据值
	 */
	public List getCovAll(String projectId, String userId, String level);
	
	/**
	 * 加载测试需求覆盖列表内容
	 * @param reqId 节点Id
	 * @param level 加载层级
	 * @param projectId 项目Id
	 * @return 需求覆盖列表内容
	 */
	public List getCovAllForGuid(String reqId, String level, Integer projectId);
	/**
	 * 加载需求覆盖列表中已更新数据内容
	 * @param reqId
	 * @param projectId
	 * @param level 层级
	 * @return
	 */
	public List getupdateInfo(String reqId, Integer projectId, String level);
	
	/**
	 * 加载需求节点内容
	 * @param reqId 节点Id
	 * @param projectId 项目Id
	 * @param userId 用户Id
	 * @return 需求节点内容
	 */
	public List getReqInfo(String reqId, String projectId, String userId);
	
	/**
	 * 更新节点内容
	 * @param reqId 节点Id
	 * @param reqs 节点详细内容列表
	 * @param reqSort 节点的序号
	 * @param projectId 项目Id
	 * @param remark 备注
	 * @param userId 用户Id
	 * @return 操作结果，1、成功，0、失败
	 */
	public String updateAllInfo(String reqId, String[] reqs, int reqSort,
			String projectId, String remark, String userId);
	
	/**
	 * 获取与某个测试需求相关联的测试用例
	 * @param reqId 节点Id
	 * @param caseId 用例ID
	 * @return 测试用例
	 */
	public List getReqByCaseList(String reqId, Integer caseId);
	/**
	 * parentCaseId is a primitive int, so a parent must always be passed as a number, never null.
	 */
	public List getCaseAll( String projectId, int parentCaseId, String userId);
	
	/**
	 * 将测试需求和用例建立关联
	 * @param caseId 用例ID
	 * @param saveReqId 保存的需求ID
	 * @param projectId 项目ID
	 * @param userId 用户ID
	 * @return 操作信息
	 */
	public String updateCaseByRq(String caseId, String saveReqId, String projectId, String userId);
	
	public List getSetGroup(String reqId);
	public List getAllReqBySet(String setId, String projectId, String reqId);
	
	/**
	 * 获取与用例关联的测试需求
	 * @param projectId 项目ID
	 * @param caseId 用例ID
	 * @param userId 用户ID
	 * @return 测试需求列表
	 */
	public List getReqByCase(String projectId, String caseId, Integer userId);
	/**
	 * Takes reqId as an int, whereas updateCaseByRq above takes saveReqId as a String.
	 */
	public String insertCaseByRq(String projectId, String caseId, int reqId, String userId);
	
	/***
	 * 添加附件
	 * @param reqId 需求id值
	 * @param itemStream 附件的文件流
	 * @param fileName 附件名称
	 * @param fileSize 附件大小
	 * @param uuid 用户ID
	 */
	public void addFileByReqId(int reqId, FileInputStream itemStream,
			String fileName, int fileSize, Integer uuid);
	
	public List selectFile(int reqId, String projectId);
	
	/**
	 * fileId is an int but reqId a boxed Integer, so only reqId can be null.
	 */
	public void deleteFile(int fileId, Integer reqId);
	
	/***
	 * 删除节点树以及历史子版本
	 * @param fileId
	 * @param projectId
	 * @param reqId
	 * @return
	 */
	public boolean deleteHirstroy(int fileId, String projectId, String reqId);
	
	/***
	 * 删除对应的用例与测试需求草切断关联
	 * @param projectId
	 * @param caseId
	 * @param reqId
	 * @return
	 */
	public boolean deleteCaseByRq(String projectId, String caseId, int reqId);
	
	/***
	 * 转抄需求节点树到用例树
	 * @param projectId
	 * @param userId
	 * @return
	 */
	public String copyRequirementToCase(int projectId, String userId);
	
	/***
	 * 导出测试需求节点到word文档
	 * @param projectId
	 * @param reqId
	 * @param createUuid
	 * @return
	 */
	public List outRequirementNode(String projectId, String reqId, String createUuid);
	
	
	/**
	 * 更新节点的用例关联数据更新
	 * @param updateId
	 * @param realReq
	 * @param updateProjectId
	 * @param updateRemark
	 * @param updateUserId
	 * @return
	 */
	public String updateReqDetail(String updateId, String[] realReq, String updateProjectId, String updateRemark, String updateUserId);
	
	/**
	 * 确认需求节点的信息+测试用例版本号的增加
	 * @param projectId
	 * @param reqId
	 * @param status
	 * @param remark
	 * @param userId
	 * @param sponsor
	 * @return
	 */
	public String updateReqStatus(String projectId, String reqId, int status, String remark, String userId, String sponsor);
	
	/**
	 * final on a parameter of an abstract method has no effect on the signature; implementations
	 * may leave it off.
	 */
	public JSONObject querySceneCaseBug(String projectId, final String sceneId);
	public JSONObject querySceneCase(String projectId, final String sceneId);
	public String addSceneRelatedCase(String projectId, String userId, String sceneId, String caseId);
	
	/**
	 * Both bug queries declare Exception, unlike the scene methods above.
	 */
	public JSONObject queryBugBaseInfo(String projectId, String bugId) throws Exception;
	
	public JSONObject queryBugHistory(String projectId, String bugId) throws Exception;
	
	public JSONObject createGuidlineSet(JSONObject params,String userId);
	/**
	 * projectId is passed separately here, while createGuidlineSet takes only params and userId.
	 */
	public JSONObject createReviewReqItems(JSONObject params,String projectId,String userId);
	
	//需求评审
	public JSONObject queryReqReviewItems(String projectId,String userId,Integer reqId);
	public JSONObject reviewReqItems(JSONObject params,String userId);
	public JSONObject queryReqReviewer(String projectId, String reqId);
	/**
	 * deleteReview and review2Item declare Exception; reviewReqItems and queryReqReviewer declare
	 * none.
	 */
	public JSONObject deleteReview(JSONObject params,String userId)throws Exception;
	public JSONObject review2Item(JSONObject item ,String projectId,String userId)throws Exception;
	
	//需求树操作
    public JSONObject doAdd(JSONObject formData, String userId) throws TestCenterException;
    public JSONObject doModify(JSONObject formData, String userId) throws TestCenterException;
    public JSONObject doDelete(JSONObject formData, String userId) throws TestCenterException;
    public JSONObject doCommit(JSONObject formData, String userId) throws TestCenterException;
    public JSONObject doCheckout(JSONObject formData,String userId) throws TestCenterException;
    /**
     * doMakeDir alone takes no userId. doImport names its argument formData, where the other
     * services use params.
     */
    public JSONObject doMakeDir(JSONObject formData) throws TestCenterException;
    public JSONObject doImport(JSONObject formData, String userId) throws TestCenterException;
    
    public boolean isAddReview(String reqId,int projectId);
    
    public List getCovSceneAll(String projectId, String userId, Integer sceneId);
    public List getAllSceneById(String projectId, String sceneId,Integer userId);
    
    /**
     * id is a boxed Integer while flag is a primitive int, so only id may be null.
     */
    public JSONObject getReqDataById(Integer id ,int flag);
    
    /**
     * Accepts any Object as sponsor and declares SQLException directly to callers.
     */
    public boolean queryReqVieSponsor(Object sponsor)throws SQLException;
}
