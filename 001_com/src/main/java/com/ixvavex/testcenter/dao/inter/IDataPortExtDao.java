/*
 * Declares data access for data ports and their versioned dynamic columns and values, for external
 * database connection settings, and for binding parameters to data port columns. Trees and fetched
 * data come back as JSON arrays, and most methods declare SQLException or Exception.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.DBConnModel;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 数据接口维护
 *
 */
public interface IDataPortExtDao extends IUserInfoDAO {
	
	int insertDataPort(DataPortModel dpModel, int projectId) throws SQLException;

	/**
	 * Takes only the port name, with no project id, unlike insertDataPort and deleteDataPort.
	 */
	boolean isExistDataPort(String dataPortName) throws SQLException;

	boolean deleteDataPort(int dataPortId, int projectId) throws SQLException;

	boolean updateDataPort(DataPortModel dpModel) throws SQLException;

	DataPortModel queryDpModel(int projectId, String pocName, int versionId) throws SQLException;
	
	JSONArray loadDataPortTree(String projectName, String pocName) throws SQLException;

	boolean addColumnsValue(List dyColumns, int projectId, int dpId, String[] values, int version )throws SQLException;
	
	void updateDataState(int projectId, int version)throws Exception;

	JSONArray loadDynamicColumns(int projectId, int versionId);

	JSONObject configDBConn(DBConnModel connModel, String projectName)throws Exception;

	boolean testConfigDBConn(DBConnModel connModel)throws Exception;

	boolean updateDBConnInfo(DBConnModel connModel, String userName)throws Exception;

	boolean deleteDBConnInfo(int pkId, String projectName)throws Exception;

	List<DBConnModel> loadDBConnInfo(String projectName);

	/**
	 * Takes projectId as a String, while most methods here use an int project id or a project
	 * name.
	 */
	boolean isExistConnName(String connName, int connId, String projectId);

	DBConnModel queryDBConnById(int pkId, String projectName);

	boolean createDataIntoDB(String dbUserName, DBConnModel dbConnModel)throws SQLException;

	/**
	 * Receives a raw SQL string together with the connection model.
	 */
	JSONArray getDataFromDataBase(DBConnModel connModel, String sql, String[] dpArr)throws Exception;

	boolean paramsBindingCols(DataPortBindingModel bindingInfo, String projectName)throws Exception;
	
	boolean updateParamsBindingCols(DataPortBindingModel bindingModel)throws Exception;
	
	boolean deleteParamsBindingCols(int dportId, String projectName)throws SQLException;
	
	JSONArray loadBindingData(JSONObject switchInfo)throws SQLException;

	JSONArray loadDataByDpId(JSONObject sceneComInfo);

	boolean delDataByCondition(String tableName, String condition, int projectId)throws SQLException;

	boolean isExistBinding(DataPortBindingModel bindingModel) throws SQLException;
	
	/**
	 * Has the same signature as removeBindingCols in ICaseSceneDAO, so one class can implement
	 * both contracts with a single method.
	 */
	void removeBindingCols(JSONObject removeBindingInfoJson)throws Exception;
	
	Map getCaseBindingCols(JSONObject caseInfo, Map fixationMap)throws SQLException;
	
}
