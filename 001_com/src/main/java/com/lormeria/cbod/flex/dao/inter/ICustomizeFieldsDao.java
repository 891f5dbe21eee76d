package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Custom field definitions and the reports built on them. delFields, isRelatedProject,
 * relatedProject and delRelatedProject take an untyped Object, so the compiler does not check the
 * argument's shape. getFieldById takes projectId and sortType as Strings, while every other method
 * takes projectId as an int or Integer.
 */
public interface ICustomizeFieldsDao  extends IUserInfoDAO {

	/**
	 * 查询所有字段信息
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Fields> getAllFields(Integer projectID) throws SQLException;

	/**
	 * 返回某个项目下的自定义字段
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Fields> getFieldsByProjectId(int projectId, int localeTemp) throws SQLException;

	/**
	 * 添加一个字段
	 * 
	 * @param field
	 * @return
	 * @throws SQLException
	 */
	public int addFields(Fields field, Integer userId) throws SQLException;

	/**
	 * 添加多个字段
	 * 
	 * @param json
	 * @throws SQLException
	 */
	public void addFieldsArr(JSONObject json, Integer userId) throws SQLException;

	/**
	 * 更新字段
	 * 
	 * @param field
	 * @throws SQLException
	 */
	public void upFields(Fields field, Integer userId) throws SQLException;

	/**
	 * 删除字段 事先判断该字段是否已经被bug使用了
	 * 
	 * @param fields
	 * @throws SQLException
	 */
	public void delFields(Object fields, Integer userId) throws SQLException;

	/**
	 * 判断这个字段是否已经与项目关联
	 * 
	 * @param field
	 * @return
	 * @throws SQLException
	 */
	public boolean isRelatedProject(Object field, Integer projectId) throws SQLException ;

	/**
	 * 得到所有的项目
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Map<String, String>> getAllProject() throws SQLException ;

	/**
	 * 字段关联项目
	 * 
	 * @param fields
	 * @throws SQLException
	 */
	public void relatedProject(Object fields, Integer userId) throws SQLException ;

	/**
	 * 根据projectId来删除字段项目关联表对应记录的project_id
	 */
	public void delRelatedProject(Object field, Integer projectId) throws SQLException;
	
	
	/**
	 * 返回主字段名称 bug详细信息里面的sql查询用
	 * @param fieldId
	 * @param projectId
	 * @param sortType
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> getFieldById(Integer fieldId, String projectId, String sortType) throws SQLException;
	
	/**
	 * 返回字段类型和对应的值 这里主要是用在批处理时,针对下拉框的情况
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public JSONObject getFieldAndValue(JSONObject json, Integer projectId) throws SQLException;
	
	/**
	 * 获取缺陷字段 (flex缺陷界面调用)
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getBugFieldAll(Integer projectId) throws SQLException;
	
	/**
	 * 获取需要批处理的字段类型(这里字段类型为下拉框的单选框)
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getComboBoxField(Integer projectId) throws SQLException;
	
	/**
	 * 获取自定义字段的报表数据
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getFieldReportData(JSONObject json, Integer projectId) throws SQLException;
	
	/**
	 * 获取自定义字段报表数据 根据分类字段(数据字典)
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getFieldReportDataByCategory(JSONObject json, Integer projectId) throws SQLException;
	
	/**
	 * 获取缺陷字段数据
	 * @param projectId
	 * @param time
	 * @param fieldName
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray getBugFieldReportData(Integer projectId, String time, List<String> fieldName) throws SQLException;
	
	/**
	 * 获取缺陷字段数据
	 * @param projectId
	 * @param fieldName
	 * @param category
	 * @param oneTemp
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject getBugFieldReportData(Integer projectId, List<String[]> fieldName, List<String[]> category, List<String> oneTemp) throws SQLException ;
	
	/**
	 * 根据time ，state，module获取缺陷相应的数量，date,激活(无解决方案)，打开，重新打开，重新测试，正在修复(指传入的时间中的日期)
	 * @param projectId
	 * @param list
	 * @param state
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray getBugTimeReportData(Integer projectId, List<String[]> list, List<String> state) throws SQLException ;
	
	/**
	 * 根据项目id获取用户对应的id和name
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public Map<String, Integer> getUserName(int projectId) throws SQLException ;
	
	
	/**
	 * 获取缺陷自定义字段名称
	 * @param projectId
	 * @param temp
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray getBugDField(int projectId, String temp)  throws SQLException;
	
	/**
	 * Overload selected by an int type. It takes the date range as two strings, two JSON arrays
	 * and a String-to-String map, and needs no project id.
	 */
	public JSONArray getNewBugReprotData(int type, JSONObject json, String startDateTemp, String endDateTemp, JSONArray peosonJsonArr, JSONArray jsonArr, Map<String, String> hashMap) throws SQLException ;
	
	/**
	 * Overload that takes projectId explicitly and a single JSONObject in place of the two arrays.
	 * The parameter order differs from the overload above.
	 */
	public JSONArray getNewBugReprotData(String starDate, String endDateTemp, int projectId, JSONObject temp, Map<String, String> hm) throws SQLException;
	
	/**
	 * Takes a list of String-to-String maps and no project id.
	 */
	public JSONArray getNewTimeBugReprotData(List<Map<String, String>> listTemp) throws SQLException ;
	
	/** 获取某缺陷状态下的上升数量，下降数量，修复数量
	 * @param projectId
	 * @param odlList
	 * @param startDate
	 * @param endDate
	 * @throws Exception
	 */
	public void getTimeBugReprotData(int projectId, List<Map<String, Object>> odlList, String startDate, String endDate) throws Exception; 
	
	
	/**
	 * Returns nothing and takes fieldList together with projectId and menuType. It declares only
	 * SQLException.
	 */
	public void getBugCustomValue(List<Fields> fieldList, int projectId, int menuType) throws SQLException;
	
	/**
   * 获取上升量,下降量,解决量
   * 上升:新增状态变更为激活; 
   * 下降:激活变成其他状态;
   * 解决:无解决方案变成其他状态;其他变成无解决方案;状态变成已关闭,已是封板,已验收等状态
   * @param projectId
   * @param startDate
   * @param endDate
   * @param moduleValue
   * @param libraryValue
   * @throws Exception 
   */
	public void getTimeSeriesReprotData(int projectId, String startDate, String endDate, String moduleValue, List<String> libraryValue) throws Exception ;
	

	
	
}
