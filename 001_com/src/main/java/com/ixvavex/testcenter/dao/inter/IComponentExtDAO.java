/*
 * Declares data access for components: a tree of component groups and components per project and
 * module, their scripts and field data, constraints and check lists, dictionary quotes, manual
 * components and bulk import. Methods identify things either by project and module names or by
 * numeric project and component ids, depending on the method. Most declare Exception or
 * SQLException.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.ComDictRelationModel;
import com.ralrivo.tc.model.ConstraintsModel;
import com.lormeria.component.ComponentTreeNode;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 现实本地组件功能dao
 *
 */
public interface IComponentExtDAO extends IUserInfoDAO {
	
	JSONArray getInitComponentNode(String projectName, String moduleName, String userName) throws Exception;

	void storeComponentGroup(String projectName, String moduleName,
			String groupName) throws Exception;

	int storeComponent(ComponentTreeNode newNode, String projectName,
			String moduleName, String scriptName) throws Exception;

	boolean isCompenentExit(String projectName, String moduleName,
			int parsentId, String compName) throws Exception;

	void deleteComponentNode(String projectName, String moduleName,
			int selectId, String scriptName) throws Exception;

	boolean updateComponentName(ComponentTreeNode node, String projectName,
			int selectId, String compName) throws Exception;

	boolean updateScriptAndData(String pocName, String componentName,
			String scriptName, int compId, String flag) throws Exception;

	JSONArray getComponentInfo(String projectName, String componentName, String pocName) throws Exception;

	Vector getScriptName(String projectName, String compName) throws Exception;

	List getRunner()throws Exception;

	ComponentTreeNode returnComponentInfo(String projectName, String selectNodeName) throws Exception;

	/**
	 * Overloaded by getComponentData(int, int) further down; both return rows as String arrays,
	 * this one found by project, component and module names, the other by numeric ids.
	 */
	Vector<String[]> getComponentData(String projectName, String compntName, String compntModuleName) throws Exception;

	Vector getScriptData(String projectName, String scriptName);

	void deleteUploadFile(String filepath, String moduleName, int pkId) throws Exception;
	
	/**
	 * rowData is a two-dimensional array with one inner String array per row, the same shape
	 * updateComponentData takes.
	 */
	void saveManualComponent(String poc, String[][] rowData, String manualScriptId) throws Exception;

	public Vector<String[]> loadComponentDesignInfo(String projectName, String componentNodeId)throws Exception;

	void deleteManualComponent(String moduleName, String compntName, String pocName)throws SQLException;

	boolean storeFieldById(String componentType, int compntId, Vector<String[]> selectedRowData) throws Exception;
	
	// 查询组件约束
	List<ComponentTreeNode> getCompontConstraits(int projectId,int componentId) throws SQLException ;
	
	// 查询校验列表
	List getCompontChecksList(int projectId,int checkTypeId) throws SQLException ;
	
	// 查询组件
	JSONObject getComponentById(int projectId, int componentId) throws SQLException,Exception;
	
	List getFieldList(int projectId, int componentId, String componentName) throws SQLException;
	
	// 添加约束信息
	boolean storeCheckInfo(ConstraintsModel checkInfo,String userName) throws SQLException;
	
	boolean deleteCheckInfo(int projectId, int componentId, int conType) throws SQLException;
	
	boolean updateCheckInfo(ConstraintsModel checkInfo, int userType) throws SQLException;
	
	public ConstraintsModel queryById(int id) throws Exception;
	
	void updateComponentData(int poc, String comName, String[][] rowData, String compntName)throws SQLException;
	
	/**
	 * Like getScriptData and getEachComponentInfo, it declares no checked exception, so an
	 * implementation cannot report failure through one.
	 */
	void deleteComponentData(int projectId, int componentId);
	
	void copyQuoteDict(ComDictRelationModel param, String projectName)throws SQLException;
	
	public boolean deleteCopyQuote(int projectID, int componentId, int quoteId)throws Exception;

	ComponentTreeNode getEachComponentInfo(String pocName,
			String selectNodeName) ;

	List<ComponentTreeNode> getComponentList(String projectName,
			String scriptName, int poc) throws Exception;

	List<ComponentTreeNode> getChildComponentList(int projectId, int pkId) throws Exception;

	List getComGroupByName(int projectId, String comName) throws SQLException;

	// 更新或者保存字段
	Object updateOrSaveZj(JSONObject temp) throws SQLException;

	Vector<String[]> getComponentData(int projectId, int pkId) throws Exception;

	/**
	 * Returns nested raw maps keyed by String, so the inner layout is fixed only by the
	 * implementer and its callers.
	 */
	Map<String, Map> getAllCom(int projectId) throws Exception;

	/**
	 * These bulk operations take raw Maps, so the keys they read are agreed outside this
	 * interface.
	 */
	boolean addComAndGomGroup(Map data) throws Exception;

	boolean importCom(Map parm) throws Exception;

	Map<String, Integer> getAttributeId(Map param)throws Exception;

	/**
	 * checktype is a String here, while getCompontChecksList takes a numeric checkTypeId.
	 */
	boolean isExistCheckName(int projectId, int compId, String checkName, String checktype)throws Exception;
	
}
