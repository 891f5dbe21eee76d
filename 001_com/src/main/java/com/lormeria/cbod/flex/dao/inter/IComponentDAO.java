package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.TCDDataDict;
import ixvavex.tcder.bean.TCDDataItem;
import ixvavex.tcder.bean.TCDRestrictionBean;
import ixvavex.tcder.bean.vo.DataPoolBeanVo;

/**
 * 组件
 *
 */
public interface IComponentDAO extends IUserInfoDAO {

	/**
	 * 根据组件ID获取组件
	 *
	 * @param parentId
	 * @return
	 * @throws SQLException
	 */
	public List<ComponentBean> getChildrenByParentId(Integer parentId, Integer userId) throws SQLException;

	/**
	 * 根据组件name模糊查询
	 *
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public List<ComponentBean> getComByLikeName(String name, Integer userId) throws SQLException;

	/**
	 * 保存组件组
	 *
	 * @see ComponentBean
	 * @param componentBean
	 * @return
	 */
	public Integer save(ComponentBean componentBean);

	/**
	 * 根据组件ID删除组件
	 *
	 * @param id
	 * @param projectId
	 */
	public void delete(Integer id, Integer projectId) ;

	/**
	 * 更新组件
	 *
	 * @see ComponentBean
	 * @param componentBean
	 */
	public void update(ComponentBean componentBean) ;

	/**
	 * 保存叶子模块
	 *
	 * @param componentBean
	 * @param attValues
	 * @return
	 */
	public Integer saveLeaf(ComponentBean componentBean, List<AttriButeValue> attValues) throws Exception;	
	
	/**
	 * 保存叶子组件字段属性值
	 *
	 * @param 组件id
	 * @param 属性和值集合
	 * @return
	 */
	public Integer saveLeaf(ComponentBean componentBean, Vector<String[]> attValues) throws Exception;

	/**
	 * 叶子模块查询
	 *
	 * @param parentId
	 * @param projectId
	 * @return 返回组件组合树的对象信息
	 */
	public List<ComponentBean> getComponentList(String parentId, int projectId) throws Exception;

	/**
	 * 组件保存或更新
	 *
	 * @param componentBean
	 * @param attValues
	 * @param userId
	 * @return
	 */
	public Integer updateleaf(ComponentBean componentBean, List<String[]> attValues, Integer userId) throws Exception;

	/**
	 * 判断组件组名是否存在
	 *
	 * @see ComponentBean
	 * @param name
	 * @param projectId
	 * @param menuTypeId
	 * @param parentId
	 * @return ComponentBean
	 */
	public boolean isGroupNameExist(String name, int projectId, int menuTypeId, int parentId);

	/**
	 * 组件判断是否存在
	 *
	 * @param name
	 * @param projectId
	 * @param menuTypeId
	 * @param parentId,(组名)
	 * @return
	 */
	public boolean isComNameExist(String name, int projectId, int menuTypeId, int parentId, int componentId) throws SQLException;

	/**
	 * 根据项目ID查询该项目下所有的组件
	 *
	 * @param projectId
	 * @return componentBean
	 */
	public Map<Integer, ComponentBean> getAllComponentByProjectId(Integer projectId) throws SQLException;
	
	/**
	 * 删除组件下的所有组件
	 *
	 * @param beans
	 * @param email
	 * @param projectID
	 * @return
	 */
	public boolean deleteComponentList(List<ComponentBean> beans,String email, Integer projectID) throws SQLException;

	/**
	 * 根据组件ID查找组件
	 *
	 * @see ComponentBean
	 * @param id
	 * @param modulusId
	 * @return ComponentBean
	 */
	public ComponentBean findBeanById(Integer id, Integer modulusId) ;

	/**
	 * 删除叶子组件
	 *
	 * @param componentBean
	 * @param type 功能组件，0，需求与组件关联信息表，1，删除组件级别
	 */
	public boolean removeLeaf(ComponentBean componentBean, String type, Integer userId) throws SQLException;

	/**
	 * 叶子组件手动输入更新.
	 *
	 * @param componentBean
	 * @param attValues
	 * @param userId
	 */
	public void updateHandLeaf(ComponentBean componentBean, List<AttriButeValue> attValues, Integer userId) throws Exception;

	/**
	 * 保存用例导入的Localdatatable信息
	 *
	 * @param json 存放组件信息
	 * @return 返回存放组件的ID集合
	 */
	public List<Integer> saveData(JSONObject json) throws Exception ;

	/**
	 * Returns a raw List, so the element type is not checked at compile time. value is typed
	 * Object, so any argument compiles, and every failure surfaces as the broad Exception.
	 */
	public List getComByAttValue(Object value) throws Exception;

	/**
	 * 根据组件ID获取所对应的组件
	 *
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public ComponentBean getComponentById(Integer id, Integer modulusId) throws SQLException;
		
	
	/**
	 * 获取数据 (自动化平台使用)
	 *
	 * @param projectId 项目ID
	 * @param testcaseType testcaseType=1 取出脚本 testcaseType=2 取出组件 testcaseType=3 取出测试数据
	 * @return
	 */
	public List<String[]> getScriptData(int projectId, int testcaseType, String version) throws SQLException;
	
	/**
	 * 获取数据 (自动化平台使用)
	 *
	 * @param id 组件或者脚本ID
	 * @param projectId 
	 * @return
	 */
	public List<String[]> getConstraintInfo(int id, int projectId) throws SQLException;
	
	/**
	 * 检验名称是否存在
	 *
	 * @param id 组件或者脚本ID
	 * @param name 名称
	 * @return
	 */
	public boolean isExistCheckName(int id, int type, String name, String checkType) throws SQLException;
	
	
	/**
	 * 保存检验信息
	 *
	 * @param 
	 * @return
	 */
	public boolean storeCheck(ConstraintsModel constraintsModel, Integer userId) throws SQLException;
	
	/**
	 * 更新检验信息
	 *
	 * @param 
	 * @return
	 */
	public boolean updateCheckInfo(ConstraintsModel constraintsModel, int projectId) throws Exception;
	
	 /**
	  * 获取组件设计/测试组件数据
	  *
	  * @param projectId
	  * @param id 组件id
	  * @return
	  * @throws SQLException
	  */
	public List<String[]> getComponentDesignInfo(int projectId, int id) throws SQLException;
	 
	
	
	/**
	 * 保存组件手工录入的值.
	 *
	 * @param componentId 组件ID
	 * @param results 组件值
	 *
	 * @param projectId
	 */
	public void saveManualComponent(Integer componentId, String[][] results, Integer projectId) throws Exception;
	
	/**
	 * 更新组件数据信息.
	 *
	 * @param list
	 * @throws SQLException 
	 */
	public void updateComponentData(List<ComponentData> list, Integer userId) throws SQLException;
	
	
	/**
	 * 通过脚本id组件id获取组件约束
	 *
	 * @param projectId
	 * @param scriptId 脚本id
	 * @param componentId 组件id
	 * @return
	 */
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int projectId,
			String scriptId, List<String> componentId, String constraintId) throws SQLException;
	
	/**
	 * 删除引用的组件数据值(自动化平台用)
	 * @param cycleIds
	 * @param projectId
	 * @throws SQLException 
	 */
	public void deleteCopyQuote(List<Integer> cycleIds, Integer projectId) throws SQLException;
	
	/**
	 * 获取数据库信息.
	 *
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public List<DataBean> getDataBeans(int projectId, Integer userId) throws SQLException;
	
	/**
	 * 获取数据字典.
	 *
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public List<TCDDataDict> getDataDictionary(int projectId) throws SQLException;
	/**
	 * 获取数据项
	 *
	 * @param dictId 数据字典集合id 如果为0，直接跟通过数据库id查询集合id
	 * @return
	 * @throws SQLException 
	 */
	public List<TCDDataItem> getDataItems(int dictId, Integer userId) throws SQLException;
	
	
	/**
	 * 获取某个数据字典的信息.
	 *
	 * @param projectId
	 * @param dictId 数据字典Id
	 * @return
	 * @throws SQLException 
	 */
	public TCDDataDict getDataDictionary(int projectId, int dictId) throws SQLException;

	/**
	 * 获取数据接口树
	 *
	 * @param dataPoolId
	 * @param projectId
	 * @throws SQLException 
	 */
	public List<DataPoolBeanVo> loadDataPortTree(String dataPoolId, int projectId) throws SQLException;	
	
	/* 根据项目id和模块id查询出表头字段
	 * @param menuGroup
	 * @param modulusId
	 * @return
	 * @throws SQLException 
	 */
	public List<DataPortColumn> getDataPortColumn(int menuGroup,
			int modulusId) throws SQLException;	
	
	/**
	 * 删除约束信息
	 * @param ids
	 * @param projectId
	 * @param userId
	 */
	public void deleteCheckInfo(List<Integer> ids, int projectId, int userId) throws Exception;
	
	
	/**
	 * 判断组件是否存在
	 * @param rqId
	 * @param comName
	 * @param projectId
	 * @param connection
	 * @return
	 */
	public boolean isCompenentExit(String rqId, String comName,
			int projectId, Connection connection, Integer sortType);
	
	/**
	 * 通过组件名称找对应id
	 * @param comName
	 * @param connection
	 * @param projectId
	 * @return
	 */
	public ComponentTreeNode getComponentByComId(String comName,
			Connection connection, Integer projectId);
	
	/**
	 * 
	 * @param connection
	 * @param projectId
	 * @param testCaseId
	 * @return
	 * @throws SQLException 
	 */
	 public List<ConstraintsModel> getComChecksInfo(Connection connection, int projectId, int testCaseId) throws SQLException;
	 
	/**
	 * 
	 * @param comName
	 * @param projectId
	 * @param sortType
	 * @return
	 * @throws SQLException 
	 */
	 public List<Argument> getComponentData(String comName,
			int projectId, int sortType) throws SQLException;
	 
	 /**
	 * @param projectId
	 * @param sortType
	 * @param connection
	 * @return
	 * @throws SQLException 
	 */
	public List<String[]> getScriptData(Integer projectId, Integer sortType,
				Connection connection) throws SQLException;
	 
	
}
