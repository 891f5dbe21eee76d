/*
 * Declares component operations. It covers a component tree and groups, manual components passed
 * as String[][] rows, check records, script and field lookups, quoted dictionary copies and file
 * copying, plus the same seven JSONObject do* operations as the case and dictionary services. Most
 * methods return plain String or raw List results and declare no checked exception. A few, such as
 * getComponentChecks and the check-info methods, declare Exception instead.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.util.exception.TestCenterException;
import com.lormeria.component.ComponentTreeNode;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Extending IUserInfoDAO makes implementations supply that interface's methods as well.
 */
public interface TcComService extends IUserInfoDAO{
	public List loadComTree(String projectId, ComBean comBean, String userId);
	public String storeComponentGroup(String groupName, String projectId);
	/**
	 * This and updateComponentName take an int type with the id, so one entry point serves more
	 * than one node kind. The implementation maps the type values.
	 */
	public String deleteComponentNode(String componentId,String projectId,int type,String userId);
	public String queryInheritChildCom(String componentId, String oldInherid);
	public String updateComponentName(String componentId,String projectId,int type,String name);
	public List getComponentInfo(String componentId ,String projectId, String involvedValue);
	/**
	 * Each inner array of inputList is one input row.
	 */
	public String saveManualComponent(String projectId,String[][] inputList,String groupId);
	public String storeComponent(String[] data,String projectId,String groupId,String userId);
	public List fillRunEnviromentList(String projectId);
	public List<Map> getComponentChecks(String projectId, String userId, String checkValue) throws Exception;
	public List getScriptName(String projectId,String type);
	public String updateComponent(String[] data, String projectId, String componentId);
	public List getComponentData(String projectId, String userId, String componentId);
	public boolean checkParam(String paramsName,String paramsValue);
	public String deleteUploadFile(String fileName, String uploadFileRadio, int projectId);
	public List loadComponentDesignInfo(String componentId,String componentName);
	public String deleteManualComponent(String componentId, String quoteComId, String projectId);
	/**
	 * It receives row data as String[][], unlike TcCaseService.updateComponentData, which takes a
	 * single name, id and value.
	 */
	public String updateComponentData(String comId, String tcId, String[][] inputInfo, String userId);
	public String storeCheckInfo(String[] data, String projectId) throws Exception;
	public String deleteCheckInfo(String projectId, String userId, String checkId) throws Exception;
	public String updateCheckInfo(String[] input, String projectId) throws Exception;
	
	
	/**
	 * getFieldList and getCompontChecksList declare Exception, unlike most lookups here.
	 */
	public List getFieldList(String type ,String cont) throws Exception ;
	
	/**
	 * The project id is an int here but a String in the other component methods.
	 */
	public List<String[]> getCompontChecksList(int projectId,String userId)throws Exception;
   
    public JSONObject doAdd(JSONObject params, String userId) throws TestCenterException;
    public JSONObject doModify(JSONObject formData, String userId) throws TestCenterException;
    public JSONObject doDelete(JSONObject formData, String userId) throws TestCenterException;
    public JSONObject doCommit(JSONObject formData, String userId) throws TestCenterException;
    public JSONObject doCheckout(JSONObject formData,String userId) throws TestCenterException;
    /**
     * Unlike the other do* operations, doMakeDir takes no user id.
     */
    public JSONObject doMakeDir(JSONObject formData) throws TestCenterException;
    public JSONObject doImport(JSONObject params, String userId) throws TestCenterException;
    
    /**
     * This is the one method returning a ComponentTreeNode rather than a List, String or JSON
     * result.
     */
    public ComponentTreeNode returnComponentInfo(String componentId, String projectId);
  
    
  //加载引用字典详细信息
    public String copyQuoteDict(String[] comData, String comId);
    //删除组件引用
    public String deleteCopyQuote(String comId);
    
    public List<Map> getEachComponentInfo(String comName, String projectId);
    
	/**
	 * It returns nothing and declares no exception, so a copy failure cannot be reported to the
	 * caller through this signature.
	 */
	public void copyFile(String oldPath, String newPath);
	
}
