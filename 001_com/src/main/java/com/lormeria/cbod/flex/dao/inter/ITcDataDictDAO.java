package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.DataDictModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.model.ItemsValueModel;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Implementations also supply the IUserInfoDAO methods. queryDictModel has three overloads: (int,
 * String), (int, int) and (String, int). Swapping the int and String arguments compiles and calls
 * a different overload instead of failing.
 */
public interface ITcDataDictDAO extends IUserInfoDAO {
    /**
     * 检查是否重复
     * 
     * @param type
     * @param value
     * @return
     * @throws SQLException
     */
    public boolean isDuplicate(int projectId, int projectId2, String type, String value) throws SQLException;

    /**
     * 数据字典修改条目信息
     * 
     * @param dataDictItem
     * @param itemValues
     * @param projectId
     * @throws SQLException
     */
    public void updateDataItems(final DicItemsModel dataDictItem, final List<ItemsValueModel> itemValues, final int projectId) throws SQLException;
    
    /**
     * 新建数据字典条目
     * 
     * @param dataDicItem
     * @param modelList
     * @param version
     * @return int
     * @throws SQLException
     */
    public int storeDataItems(final DicItemsModel dataDicItem, final List<ItemsValueModel> modelList, final int version) throws SQLException;
    
    /**
     * 查询数据字典
     * 
     * @return List
     * @throws Exception
     */
    public List<Map> queryDataDic(String name, String projectName, String code) throws Exception;
    
    /**
     * depTable and code are Strings here, while queryDictModel(int depTable, int code) takes both
     * as ints. This method declares Exception, so callers must catch the broader type.
     */
    public JSONObject queryDataDictByName(String depTable, String code) throws Exception;

    /**
     * Returns a raw List and reads its inputs from a JSONObject, so the compiler checks neither
     * the element type nor the keys. getAllItemsList takes the same argument type and returns a
     * typed List<DicItemsModel>.
     */
    public List getAllDictGroup(final JSONObject jsonInfo) throws SQLException;
    
    /**
     * 数据字典返回条目Model
     * @param jsonInfo
     * @return List
     * @throws SQLException
     */
    public List<DicItemsModel> getAllItemsList(final JSONObject jsonInfo) throws SQLException;

    /**
     * 删除数据字典
     * 
     * @param allDictPks
     * @param itemPks
     * @param version
     * @throws SQLException
     */
    public void delDict(final List allDictPks, final List<DicItemsModel> itemPks, final int version) throws SQLException;
    
    /**
     * 获取数据字典
     * @param depTableField
     * @param projectName
     * @return
     * @throws Exception
     */
    public DataDictModel queryDictModel(int depTableField, String projectName) throws Exception ;
    
    /**
     * 获取数据字典条目值
     * 
     * @param depTableField
     * @param projectId
     * @return
     * @throws SQLException
     */
    public List<DicItemsModel> getDataItems(final int depTableField, final int projectId) throws SQLException;
    
    /**
     * 查询数据字典
     * @param depTable
     * @param code
     * @return
     * @throws Exception
     */
    public DataDictModel queryDictModel(int depTable, int code) throws Exception;
    
    /**
     * 数据字典返回条目List
     * @param jsonInfo
     * @return List
     * @throws SQLException
     */
    public List getAllItems(final JSONObject jsonInfo) throws SQLException;

    /**
     * 导入数据字典
     * 
     * @param allDataDict
     * @param importDict
     * @param allDicItems
     * @param parList
     * @param projectId
     * @throws SQLException
     */
    public void importDataDict(final Map<String, Map> allDataDict, final List importDict, final Map<String, DicItemsModel> allDicItems, final List<String> parList,
            final int projectId) throws SQLException;
    
    /**
     * 是否与DictionaryItem的名称相同
     * @param name
     * @param projectName
     * @param projectId
     * @param code
     * @return
     * @throws SQLException
     */
    public boolean isDictNameExist(String name, String projectName, final int projectId, final int code) throws SQLException;
    
    /**
     * 向数据字典（DictionaryValue）里添加值
     * @param projectName
     * @param arrDict
     * @return int
     * @throws SQLException
     */
   public int storeDataDic(final String projectName, final String[] arrDict) throws SQLException ;
												
	/**
	 * 删除数据字典信息
	 * 
	 * @param items
	 * @param id
	 * @param version
	 * @throws SQLException
	 */
	public void delItemAndValue(final List<DicItemsModel> items, final int id, final int version) throws SQLException;
	
	/**
	 * 加载数据字典（DIC_DICT_VALUE）
	 * @param projectName
	 * @param version
	 * @return DataDictModel
	 * @throws Exception
	 */
	public DataDictModel queryDictModel(final String projectName, final int version) throws Exception ;
	
	/**
	 * 加载数据字典条目
	 * @param projectElement
	 * @param code
	 * @return
	 * @throws Exception
	 */
	public List<DicItemsModel> loadDataItemsList(String projectElement, int code, int version) throws Exception;
	
	/**
	 * 查询数据字典
	 * @param allDictPks
	 * @param version
	 * @return
	 * @throws SQLException
	 */
	public List<Map> queryItemsValue(final int allDictPks, final int version) throws SQLException;

    /**
     * 删除数据字典
     * @param list
     */
    public void deleteDictInfo(final List<DicItemsModel> list, final int allArrPks, final int version) throws SQLException;
    
    /**
     * update数据值
     * @param arrDict
     * @param version
     * @throws SQLException
     */
    public void updateDataDicInfo(final String[] arrDict, final int version) throws SQLException ;
}
