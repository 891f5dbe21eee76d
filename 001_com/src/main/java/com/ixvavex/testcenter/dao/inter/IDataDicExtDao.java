/*
 * Declares data access for data dictionaries, their items (DicItemsModel) and each item's values
 * (ItemsValueModel), covering lookup, storing, update, import, export, deletion and name or
 * duplicate checks. Dictionaries are reached by id or name, sometimes through a project name and
 * sometimes a numeric project id.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.DataDictModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.model.ItemsValueModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 数据字典维护
 *
 */
public interface IDataDicExtDao extends IUserInfoDAO {
	
	/**
	 * The first two overloads differ only in parameter order: (String, int) takes a dictionary id
	 * as text then a project id, (int, String) a project id then a dictionary name, so swapping
	 * argument types selects a different lookup.
	 */
	DataDictModel queryDictModel(String dictId, int projectId) throws Exception;
	
	DataDictModel queryDictModel(int projectId, String dictName) throws Exception;
	
	DataDictModel queryDictModel(int dictId) throws Exception;
	
	List queryDataDic(String dicName, String poc, String scriptName) throws Exception;

	int storeDataDic(String poc, String[] arr) throws Exception;
	
	int storeDataItems(DicItemsModel items, List<ItemsValueModel> list, String pocName) throws Exception;
	
	boolean updateDataItems(DicItemsModel item, List<ItemsValueModel> list, String pocName)throws Exception;

	List<DicItemsModel> getDataItems(int dictId, int poc) throws SQLException;
	
	boolean importDataItems(List<DicItemsModel> items, String pocName)throws Exception;
	
	List exportDataItems(int dictId) throws Exception;

	List loadDataItemsList(String pocName, int projectId, int dictId) throws Exception;

	void delItemAndValue(List<DicItemsModel> items, int projectId, int dictId)throws SQLException;

	List<Map> queryItemsValue(int dictId) throws Exception;
	
	JSONObject getDictItemsById(int projectId, int dictId) throws Exception;

	void deleteItemsByDictId(int projectId) throws SQLException;

	void deleteDictInfo(List<DicItemsModel> dataItmes, int projectId, int pkDictId) throws SQLException;

	boolean isDictNameExist(String pocName, String dictName, int projectId, int dictId)throws Exception;

	void updateDataDicInfo(String[] arr) throws Exception;

	DicItemsModel returnDataItemsInfo(int dictId, int projectId) throws Exception;

	List getAllDictGroup(JSONObject jsobj)throws Exception;
	

	List getAllItems(JSONObject jsonModel)throws Exception;

	void importDataDict(Map<String, Map> data, List importSet, Map<String, DicItemsModel> allItems, List<String> selectItems, int projectId) throws Exception;

	JSONObject queryDataDictByName(String moduleName, String dictName)throws Exception;

	List<DicItemsModel> getAllItemsList(JSONObject selNode)throws Exception;

	/**
	 * Takes an open Connection from the caller, the only method in this interface that does.
	 */
	List<ItemsValueModel> getAllItemsValue(Connection connection, JSONObject jsonModel)throws Exception;

	void delDict(List rowIds, List<DicItemsModel> items, int projectId)throws Exception;
	/**
	 * Both checks take a plain Object and declare no exception, so the checked type is fixed only
	 * by implementers.
	 */
	boolean isDuplicate(Object obj);
	boolean isExist(Object obj);
}
