/*
 * Declares the operations a data-port service must offer, with no implementation of its own; most
 * take a project id as a String, alongside string arrays, numeric or string ids, or JSON form
 * data, and answer with lists, status strings or JSON objects.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface TcDataportService {
	/**
	 * Returns a raw List, so callers must cast its elements; the element type is set only by the
	 * implementation.
	 */
	public List addDataPort(String[] input,String projectId);
	public String isDeleteDataPort(int dataportId, String projectId);
	public String updateDataPort(String[] input, String projectId);
	public List loadDataPort(String empDataPortName, String projectId);
	/**
	 * 删除数据区
	 * @param formData  参数的json格式数据
	 * @return		返回参数的json格式数据
	 */
	public JSONObject removeDataport(JSONObject formData);
	public JSONObject caseBingdingDP(JSONObject formData);
	/**
	 * Takes the data port id as a String, unlike the int id of isDeleteDataPort and
	 * loadDynamicColumns, so callers may need to convert.
	 */
	public List returnDataPortByName(String dataportId, String projectId);
	public String addColumnsValue(String[][] columnsValue, String[] columnsId, String dataportId);
	public List<Map> loadDynamicColumns(int dataportId, String projectId);
	public JSONObject importDataPortExcel(String filename);
	public String configDBConn(String[] input, String projectId);
	public String updateDBConnInfo(String[] input, String dbconnId);
	public String deleteDBConnInfo(String projectId, String dbconnId);
	public List<Map> loadDBConnInfo(String projectId);
	public JSONObject getDataFromDataBase(String projectId, String userId, String dbName,String res);
	public JSONObject createDataIntoDB(String projectId, String userId, String formData);
	public String updateParamsBindingCols(String[] input, JSONObject formData);
	public String deleteParamsBindingCols(String dparamsId, String projectId);
	public List<Map> loadBindingData(JSONObject formData);
	// 数据商店加载数据的接口
	public List<Map> loadDataByDpId(JSONObject formData);
	public String delDataByCondition(String[] key, JSONObject formData);
	public String updateDataState(int DpId, String state);
	public String paramsBindingCols(String[] input, String projectId, String dataportId);
}
