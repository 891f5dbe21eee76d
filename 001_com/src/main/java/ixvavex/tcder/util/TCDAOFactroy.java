/*
 * Gives test-case code one entry point for database lookups by forwarding each call to one of
 * three DAOs, which every instance fetches from the FlexDAOFactory singleton when it is built.
 * syDao hands out index values, tcReqDao serves requirements, and comTCDao serves components,
 * scripts, restrictions, data pools and dictionaries. Almost every method passes its arguments
 * straight through, so results and SQLException come from the DAO unchanged. The last three
 * methods only return fixed key strings.
 */
package ixvavex.tcder.util;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.TCDDataDict;
import ixvavex.tcder.bean.TCDDataItem;
import ixvavex.tcder.bean.TCDRestrictionBean;
import ixvavex.tcder.bean.vo.DataPoolBeanVo;

/**
 * 测试用例DAO工厂
 *
 */
public class TCDAOFactroy {
	//系统level的DAO
	protected ISystemDAO syDao = FlexDAOFactory.getInstance()
			.getSystemDAO();		//获取生成自增索引的DAO接口
	/**
	 * Serves the requirement tree and single-requirement queries; like the other DAO fields it is
	 * fetched once per instance and never reassigned in this class.
	 */
	private ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance()
			.getTcRequirementDAO();
	/**
	 * Backs every component, script, restriction, data pool, data port and dictionary method
	 * below.
	 */
	private IComponentDAO comTCDao = FlexDAOFactory.getInstance()
			.getComponentDAO();
	
	/**
	 * Returns the next index for the given counter name within project pid, as computed by syDao.
	 */
	public Integer increaseTranIndex(String name, Integer pid){
		return syDao.increaseTranIndex(name, pid);
	}
	/**
	 * 提供当前指针移动位指定长度
	 * @param name指针类型
	 * @param len移动长度
	 * @param pid project id
	 * @return len的起始位
	 */
	public Integer increaseTranLenIndex(String name, Integer len, Integer pid){
		return syDao.increaseTranLenIndex(name, len, pid);
	}
	
	/**
	 * 获取需求树结构
	 * @param parnetId
	 * @param reqName 未使用，始终按空名称查询
	 * @param projectId
	 * @throws SQLException 
	 */
	public Vector<Requirement> getRequirementByPrentId(int parnetId,
			String reqName, Integer projectId) throws SQLException {
		// The empty string is sent in place of reqName, so two calls that differ only in reqName
		// return the same children.
		return tcReqDao.getRequirementByPrentId(parnetId, "", projectId);
	}
	/**
	 * 获取需求
	 * @param reqId
	 */
	public Requirement getRequirementById(int projectId,int reqId) throws SQLException{
		return tcReqDao.getRequirementById(projectId,reqId);
	}
	/**
	 * 根据组件ID获取脚本
	 * @param componentId
	 * @param scriptType 未使用
	 */
	public List<String[]> getScriptData(Integer componentId,Integer projectId,
			String scriptType) throws SQLException{
		// The locale sent is always zh_CN, so the language of the returned rows does not follow
		// scriptType or any other argument.
		return comTCDao.getScriptData(componentId,projectId, "zh_CN");//FIXME 多语言
	}
	/**
	 * 根据ID获取组件
	 * @param itemId
	 */
	public ComponentBean getComponentById(Integer itemId,Integer projectId) throws SQLException{
		return comTCDao.getComponentById(itemId,projectId);
	}
	/**
	 * 获取组件所有属性列表
	 * @param parentId组件Id
	 */
	public List<ComponentBean> getChildrenByParentId(Integer parentId,
			Integer projectId) throws SQLException{
		return comTCDao.getChildrenByParentId(parentId,projectId);
	}
	/**
	 * 根据脚本ID，属性ID获得属性限制关系
	 * @param scriptId 脚本ID
	 * @param Id 属性ID
	 */
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int scriptId,
			String Id, List<String> idLst,String type) throws SQLException{
		// Id, idLst and type reach the DAO unchanged; no filtering or null check happens here.
		return comTCDao.getRestrictionInfoByScript(scriptId,Id,idLst,type);
	}
	/**
	 * 获得属性关联的数据池
	 * @param classId 属性ID
	 * @return ＤATABEAN列表
	 */
	public List<DataBean> getDataBeans(int classId,Integer projectId) throws SQLException{
		return comTCDao.getDataBeans(classId,projectId);
	}
	/**
	 * @return 数据字典列表
	 */
	public List<TCDDataDict> getDataDictionary(Integer project) throws SQLException{
		return comTCDao.getDataDictionary(project);
	}
	/**
	 * @param type 数据字典ID
	 * @return 字典项列表
	 */
	public List<TCDDataItem> getDataItems(int type,Integer project) throws SQLException{
		return comTCDao.getDataItems(type,project);
	}
	/**
     * 根据数据源Id获取相应的列
     * @param sourceId 数据源Id
     * @throws SQLException 
     */
    public List<DataPortColumn> getDataPortColumn(Integer sourceId,Integer projectId) throws SQLException {
        return comTCDao.getDataPortColumn(sourceId,projectId);
    }
	/**
	 * 获取字典对象
	 * @param id
	 */
	public TCDDataDict getDataDictionary(Integer projectId,Integer id) throws SQLException{
		// Overload of the one-argument getDataDictionary: this one takes the project first and
		// returns a single dictionary by id instead of the whole list.
		return comTCDao.getDataDictionary(projectId,id);
	}

    /**
     * 加载所有的数据池列表
     * @param name :数据池名称
     * @return 加载所有的数据池列表
     * @throws SQLException 
     */
    public List<DataPoolBeanVo> loadDataPortTree(String name,Integer project) throws SQLException {
        return comTCDao.loadDataPortTree(name,project);
    }
	/**
	 * These three methods return fixed keys and touch no DAO, so calling them never triggers a
	 * query.
	 */
	public String TC_REQ_SCENE() {
		return "tc_req_scene";
	}
	public String ALLCASE() {
		return "allcase";
	}
	public String SET_ALLCASE() {
		return "set_allcase";
	}

}
