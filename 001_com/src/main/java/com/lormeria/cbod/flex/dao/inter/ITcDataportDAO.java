/*
 * Declares the data-access operations an implementation must supply for DataPortModel records,
 * their DataPortColumn columns, nested DataPortValue lists and DataPortBindingModel bindings. It
 * adds these to everything inherited from IUserInfoDAO. Results come back as typed models, lists
 * of string lists or maps rather than raw JDBC objects. Every method except
 * queryCaseIdBySceneIdAndDataName and paramsBindingColsBat declares SQLException, so those two
 * give callers no checked failure to handle.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface ITcDataportDAO extends IUserInfoDAO {

	/**
	 * 保存测试数据端口值数据
	 */
	void addTcDatportValue(int projectid, int dataportid,
                           List<List<DataPortValue>> dataportvalues) throws SQLException;

	/**
	 * Takes the same two-level DataPortValue list as addTcDatportValue, plus a column id. Both
	 * return nothing, so a caller learns of failure only through SQLException.
	 */
	void addColumnsValue(int projectid, int dataportid, int columnid,
                         List<List<DataPortValue>> dataportvalues) throws SQLException;

	/**
	 * 读取测试数据中绑定的参数
	 */
	List<Map<String,Object>> loadBindingData(int projectId,
                                                               int caseId) throws SQLException;

	
	void updateParamsBindingCols(DataPortBindingModel binding, Integer userId)throws SQLException;

	int getCaseInfoByPkId(String caseNumber, int projectId)throws SQLException;

	boolean paramsBindingCols(DataPortBindingModel model, int dataId)throws SQLException;

	List<ReqScene> getSceneByReqId(Integer reqId, int projectId)throws SQLException;

	List<Argument> getIOArg(int projectId, int sceneId, String argType, int dataProgress, int columnID) throws SQLException;

	void deleteParamsBindingCols(List<Integer> ids,Integer userId) throws SQLException;

	List<DataPortColumn> getDataPortColumn(int projectId, int caseId)throws SQLException;

	/**
	 * Takes a List<DataPortColumn>, the type getDataPortColumn returns, together with a page
	 * index. It returns plain string lists rather than DataPortValue objects.
	 */
	List<List<String>> getDataPortValue(int projectId, int testDataId,int pageIndex,List<DataPortColumn> columns)throws SQLException;
	
	List<List<String>> getCaseUsedDataPortValue(String dataId,int projectId, int testDataId,List<DataPortBindingModel> models)throws SQLException;

	int addColumnFromSeq(int projectId, int caseId, String userName)throws SQLException;

	void deleteColumn(int projectId, int caseId, List<Integer> columnIds)throws SQLException;

	void deleteDataPortInfoById(int projectid, int id) throws SQLException;

	void deleteDataPortById(int projectid, int id) throws SQLException;

	int insertDataPort(DataPortModel dataport, int tcId) throws SQLException;

	List<DataPortModel> loadDataPortTree(String objectType, int objectId)throws SQLException;

	boolean updateDataPort(DataPortModel dataport,  Integer userId) throws SQLException;
	
	/**
	 * The public modifier is redundant, since every interface method is implicitly public.
	 */
	public void deleteUsedData(List<Integer> ids,Integer helpId)throws SQLException;
	
	List<DataPortModel> getDataPort(String objectType, int objectId)throws SQLException;
	 
	void useHandData(List<Integer> dataId, String compomentName, int projectId)throws SQLException;

	/**
	 * 查询手工验证接口
	 * @param sceneId
	 * @param compomentName
	 * @param projectId
	 * @return
	 */
	Map<String,List<String[]>> queryCaseIdBySceneIdAndDataName(int sceneId, String compomentName,int projectId);

	/**
	 * The map parameter has the same Map<String, List<String[]>> type that
	 * queryCaseIdBySceneIdAndDataName returns, so that result can be passed in directly.
	 */
	void paramsBindingColsBat(List<DataPortBindingModel> dataportBindingCols,
			int projectid, Map<String, List<String[]>> map);
}
