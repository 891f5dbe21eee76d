/*
 * Declares data dictionary operations. These are a dictionary tree, dictionary creation and update
 * that return List<Map> rows, and item store, update, delete, import and export. A JSONObject do*
 * set completes it. Project ids travel as Strings, while item ids switch between String and int
 * from method to method.
 */
package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface TcDataDicService {
	public List loadDataDicTree(String projectId, String selectedDicId)throws Exception ;
	/**
	 * storeDataDic and updateDataDic both return List<Map> rows instead of a status string.
	 */
	public List<Map> storeDataDic(String projectId, String[] input);
	public String storeDataItems(String[] itemInfo, String[][] input, String projectId);
	/**
	 * The dictionary id is a String but the item id an int, whereas exportDataItems and
	 * delDataDicInfo take itemId as a String.
	 */
	public String deleteDataItems(String dicId, int itemId);
	public String updateDataItems(String[] itemInfo, String[][] input, String projectId);
	public List getDataItems(String dicId, String projectId, String userId);
	public boolean importDataItems(String dicId, String projectTypeId, String itemId);
	public List exportDataItems(String itemId, String projectId, String categoryType)throws Exception ;
	public List<Map<String, String>> returnDictModelByName(String dicName, String projectId);
	public List loadDataItemsList(String projectId, String itemId);
	public List<Map> queryItemsValue(int itemId) throws Exception ;
	
	/**
	 * The user id is an int in these do* methods, except doCheckout, which keeps a String, and
	 * doMakeDir, which takes none.
	 */
	public JSONObject doAdd(JSONObject formData, int userId) throws TestCenterException;
	public JSONObject doModify(JSONObject formData, int userId) throws TestCenterException;
	public JSONObject doDelete(JSONObject formData, int userId) throws TestCenterException;
	public JSONObject doCommit(JSONObject formData, int userId) throws TestCenterException;
	public JSONObject doCheckout(JSONObject formData,String userId) throws TestCenterException;
	public JSONObject doMakeDir(JSONObject formData) throws TestCenterException;
	public JSONObject doImport(JSONObject params, int userId) throws TestCenterException;
	

	public String delDataDicInfo(String projectId, String itemId);

	public List<Map> updateDataDic(String[] input,String projectId);
}
