package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.lormeria.cbod.priority.QueryParameterBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Bug list, paging and lookup queries. getBugListCount takes userId as a String, while the other
 * methods take it as an Integer. saveHistory takes a raw List and declares nothing. The two
 * getRequirementRqIdByBugId overloads differ in return type: the single-bug form returns a String,
 * and the list form returns nothing. getBugList and getBugListByField take the same
 * QueryParameterBean, but only getBugListByField takes a pageIndex.
 */
public interface IBugViewDAO extends IUserInfoDAO {

	/**
	 * 获得项目的bug
	 * 
	 * @param queryParams
	 * @return
	 * @throws SQLException
	 */
	public List<BugTable> getBugList(QueryParameterBean queryParams, Integer userId, JSONObject sortCondition) throws SQLException;

	/**
	 * 获得项目的bug(分页)
	 * 
	 * @param queryParams
	 * @return
	 * @throws SQLException
	 */
	public List<BugTable> getBugListByField(QueryParameterBean queryParams, String survivalPeriod, Integer userId,
			int pageIndex)	throws SQLException;	

	/**
	 * 获取缺陷相关人员
	 * @param bugIds
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public String[] getRelationPerson(Integer[] bugIds, Integer projectId) throws SQLException;
			
	/**
	 * 更新bug和过滤器查询
	 * @param searchSqlBuffer
	 * @param pageIndex
	 * @return
	 * @throws Exception
	 */
	public List<BugTable> getBugListByFilter(StringBuffer searchSqlBuffer, int pageIndex,
			Integer projectId, Integer sortType) throws Exception;
			
	/**
	 * Overload that takes a filterId string instead of a prebuilt SQL buffer and adds
	 * workflowStatus. Like the buffer form, it declares Exception.
	 */
	public List<BugTable> getBugListByFilter(String filterId, int pageIndex,
			Integer projectId, Integer sortType, Integer workflowStatus) throws Exception;

	/**
	 * 更新bug和过滤器查询得到bugList总记录数(分页)
	 * @param searchSqlBuffer
	 * @return
	 * @throws Exception
	 */
	public Integer getBugListByFilterTotal(StringBuffer searchSqlBuffer)
			throws Exception; 

	/**
	 * 获取bug的总记录数(分页)
	 * 
	 * @param queryParams
	 * @param userId
	 * @param pageIndex
	 * @return
	 */
	public Integer getBugListCount(QueryParameterBean queryParams,
			String userId, Integer projectId, int pageIndex)
			throws SQLException;

	/**
	 * 获取bug的描述
	 * 
	 * @param bugId
	 * @return
	 */
	public String getBugDescription(Integer bugId, Integer projectId)
			throws Exception;
			
	/**
	 * 获取bug的描述 
	 * @param list
	 * @param projectId
	 * @throws Exception
	 */
	public void getBugDescriptionList(List<BugTable> list, Integer projectId) throws Exception ;
	
	/**
	 * 获取过滤器中某个缺陷id的前后缺陷
	 * @param searchSqlBuffer
	 * @return
	 * @throws Exception
	 */
	public BugTable getBugUpOrDownByFilter(StringBuffer searchSqlBuffer) throws Exception;
	/**
	 * Overload that takes a FiltersTable with an explicit bugId and sortType instead of a prebuilt
	 * SQL buffer.
	 */
	public BugTable getBugUpOrDownByFilter(FiltersTable filterTable,
			int bugId, Integer sortType, Integer projectId) throws Exception;

	/**
	 * Neighbour lookup for lists built from queryParams rather than from a filter. It declares
	 * only SQLException, while the filter forms declare Exception.
	 */
	public BugTable getBugUpOrDown(QueryParameterBean queryParams,
			Integer bugId, Integer sortType, Integer projectId)
			throws SQLException;

	/**
	 * 获取自定义字段
	 * 
	 * @param projectId
	 * @param localeTemp
	 * @param type
	 *            0为自定义字段，1为组合自定义字段
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray getFieldInfo(Integer projectId, int localeTemp, int type) throws SQLException;

	/**
	 * 获取自定义字段的值
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public HashMap<Integer, JSONArray> getBugFieldValue(Integer projectId,
			List<BugTable> list) throws SQLException;

	/**
	 * 获取自定义字段的值
	 * 
	 * @param projectId
	 * @return key=bug表中id的值
	 * @throws SQLException
	 */
	public Map<Integer, String[]> getBugAttributeValue(Integer projectId,
			List<BugTable> list, String sql, int type) throws SQLException;

	/**
	 * 获取所有的bug
	 * 
	 * @param json
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public List<BugTable> getBug(JSONObject json, Integer userId) throws SQLException;

	/**
	 * 合并bug
	 * 
	 * @param json
	 * @param userId
	 * @throws Exception
	 */
	public void mergeBug(JSONObject json, Integer userId) throws Exception;

	/**
	 * 保存移动、合并、克隆等用户改动的历史记录
	 * @param list
	 * @param bugId
	 */
	public void saveHistory(List list, int bugId, String title);

	/**
	 * 获取“取消重复”字段的含义
	 * 
	 * @param value
	 *            日志字段为字符串
	 * @return
	 */
	public HashMap<Short, String> returnHashMap(String value, Integer sortType);
	/**
	 * 获取bug改动日志字段的值
	 * @param list
	 * @param projectId
	 * @throws SQLException
	 */
	public void getBugListHistory(List<BugTable> list, Integer projectId) throws SQLException;
	
	/**
	 * 获取默认数据字典
	 * @param projectId
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getDefaultField(int projectId, String type) throws SQLException;
	
	
	/**
	 * 获取bug的描述 
	 * @param list
	 * @param projectId
	 * @throws SQLException
	 */
	public void getBugListDescription(List<BugTable> list, Integer projectId) throws SQLException ;
	
	
	/**
	 * 获取agile项目的reqId
	 * @param projectId
	 * @param bugId
	 * @return
	 * @throws Exception
	 */
	public int queryReqId(int projectId, int bugId) throws Exception;
	
	
	
	/**
	 * 获取agile需求id相关信息
	 * @param projectId
	 * @param bugId
	 * @return
	 * @throws SQLException
	 */
	public String getRequirementRqIdByBugId(int projectId, Integer bugId) throws SQLException;
	
	/**
	 * 获取系统版本信息
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlan> queryVersion(JSONObject json ) throws SQLException; 
	
	/**
	 * 根据版本id获取计划信息列表
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlan> queryPlanByVersionId(JSONObject json) throws SQLException; 
	
	/**
	 * 根据计划id查询出所有的周期信息
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlan> queryCycleByPlanId(JSONObject json) throws SQLException;
	
	/**
	 * 获取agile项目id相关信息
	 * @param list
	 * @param projectId
	 * @throws SQLException
	 */
	public void getRequirementRqIdByBugId(List<BugTable> list, Integer projectId) throws SQLException ;
	
	/**
	 * 更新批处理选中的缺陷处理者
	 * @param json
	 * @throws SQLException
	 */
	public void updateHandPerson(JSONObject json) throws SQLException; 
	
	
	/**
	 * 增加Bug信息
	 * @param bugId
	 * @param content
	 * @param userId
	 * @throws SQLException
	 */
	public void addBugDescription(Integer bugId, String content, Integer userId) throws SQLException;
	
	/**
	 * 查询缺陷自定义属性
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Map<String, Integer> queryBugAttribute( Integer projectId) throws SQLException;
	
}
