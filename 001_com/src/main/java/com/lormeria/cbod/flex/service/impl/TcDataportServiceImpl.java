/*
 * Serves the data-port screens: each public method unpacks a JSONObject request, calls the
 * data-port, requirement and test-case DAOs, and reports back in a JSONObject or JSONArray,
 * usually with a boolean "flag" plus an "info" or "errorInfo" code instead of throwing. The main
 * paths are spreadsheet import (importDataPortExcel reads the first sheet through getCellValue,
 * creates columns, then stores rows), column and value loading for a data port or a run case,
 * parameter-to-column bindings, and saved database connections used to test, run SQL or pull
 * sample data. The DAO fields are fetched once per instance and shared by every method; no other
 * state is kept between calls.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.DBConnModel;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcDataportDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.service.inter.TcDataportService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

public class TcDataportServiceImpl implements TcDataportService {

	/**
	 * DAO handles come from the two factories when the service is built; methods mix them, so the
	 * same kind of operation (such as paramsBindingCols) can go through either iDpExtDao or
	 * daportDAO.
	 */
	private IDataPortExtDao iDpExtDao = DAOFactroy.getInstance().getDataPortExtDao();
	protected ITestCaseExtDAO caseDao = DAOFactroy.getInstance().getTestCaseExtDAO();
	private ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance().getTcRequirementDAO();
	private ITcDataportDAO daportDAO = FlexDAOFactory.getInstance().getTcDataportDAO(); 

	
	Logger logger =Logger.getLogger(TcDataportServiceImpl.class);
	
	/**
	 * 是否删除
	 */
	public JSONObject isDeleteDataPort(int dpId, int projectId) {
		// flag starts true and only an exception from the delete turns it false, so a delete that
		// affects no rows still reports success.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			daportDAO.deleteDataPortById(dpId, projectId);
		} catch (Exception e) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 刷新dataPort树
	 */
	public JSONArray loadDataPort(String name, String projectId) {
		// Returns null, not an empty array, when the tree query throws.
		JSONArray list = null;
		try {
			list = iDpExtDao.loadDataPortTree(name, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据dataPort名称在树上找到相应节点
	 */
	public JSONArray returnDataPortByName(String dpName, String projectId) {
		DataPortModel dpm = null;
		try {
			// Looks the model up by name alone, passing 0 as the id, and wraps the single result
			// as a one-element array of {dpId, dataport, desc}.
			dpm = iDpExtDao.queryDpModel(0, dpName, Integer.valueOf(projectId));
		} catch (SQLException e) {
		}
		JSONArray objArr = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("dpId", dpm.getDpId());
		obj.put("dataport", dpm.getDpName());
		obj.put("desc", dpm.getDpMark());
		objArr.add(obj);
		return objArr;
	}
	
	/**
	 * 导入excel文件并将新增或修改数据dataport信息写入数据库中
	 */
	public JSONObject importDataPortExcel(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Expects realFilePath (the uploaded .xls), type (2 means replace all existing data),
			// dpId and projectId; a missing key throws and is reported as import_file_error.
			String realFilePath = param.getString("realFilePath");
			int type = param.getInt("type");
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			List<DataPortColumn> columnList = daportDAO.getDataPortColumn(dpId, projectId);
			List<List<DataPortValue>> valueList = null;
			boolean flag = false;
			// New columns come from the sheet's header row when the data port has no columns yet
			// or when replacing; otherwise header cells are matched by name to the existing
			// columns and unmatched sheet columns are dropped.
			if (columnList == null || type == 2) {
				flag = true;
				valueList = getCellValue(realFilePath, null);
			} else {
				valueList = getCellValue(realFilePath, columnList);
			}
			// A null list comes back from getCellValue only when closing the stream fails. An
			// empty list also arises when existing columns are matched but none of the header
			// names agree, because every data row then yields no cells.
			if(valueList == null || valueList.size() == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "file_no_data");
				return returnJson;
			}
			// The old data is deleted only after the file has been read and found non-empty, so a
			// bad or empty upload leaves the existing data in place.
			if(type == 2) {
				daportDAO.deleteDataPortInfoById(dpId, projectId);
				flag = true;
			}
			
			//对新增或修改的dataPort数据进行入库操作
			if(flag) {
				// On this path getCellValue put the header row first; it is taken off so that only
				// data rows are stored, and its cells carry the 1-based sheet position as
				// columnSeq.
				List<DataPortValue> columnValue = valueList.remove(0);
				Map<Integer, Integer> keyMap = new HashMap<Integer, Integer>(columnValue.size());
				//新增列
				if (columnValue != null && columnValue.size() > 0) {
					for (DataPortValue column : columnValue) {
						// Maps each sheet position to the sequence the DAO assigns to the newly
						// added column; for example, headers in cells 0 and 1 give keys 1 and 2,
						// which may map to 7 and 8 if the data port already uses lower sequences.
						keyMap.put(column.getColumnSeq(), daportDAO.addColumnFromSeq(projectId, dpId, column.getValue()));
					}
				}
				// Rewrites every data cell from its sheet position to the stored column sequence,
				// so the rows line up with the columns just created before they are inserted.
				for (int i = 0; i < valueList.size(); i++) {
					columnValue = valueList.get(i);
					for(DataPortValue dpv : columnValue) {
						dpv.setColumnSeq(keyMap.get(dpv.getColumnSeq()));
					}
				}
			}
			
			//导入新增值
			daportDAO.addTcDatportValue(dpId, projectId, valueList);
		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "import_file_error");
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}
	
	private void importDaportData(int dpId, int projectId, List<List<DataPortValue>> dataList) throws SQLException {
	}

	/**
	 * 对excel表格的列进行判断处理
	 * @param filePath
	 * @param columnList
	 * @return
	 * @throws Exception
	 */
	private List<List<DataPortValue>> getCellValue(String filePath, List<DataPortColumn> columnList) throws Exception {
		List<List<DataPortValue>> list = new ArrayList<List<DataPortValue>>();
		File file = null;
		FileInputStream is = null;
		try {
			file = new File(filePath);
			is = new FileInputStream(file);
			HSSFWorkbook wb = new HSSFWorkbook(is);
			HSSFSheet childSheet= wb.getSheetAt(0);
			int rowNum = childSheet.getLastRowNum();
			HSSFRow row;
			int cellNum = 0;
			Map<Integer, Integer> keyMap = null;
			Map<String, String> nameMap = null;
			for (int j = 0; j <= rowNum; j++) {
				row = childSheet.getRow(j);
				if (row != null) {
					// Only the header row decides the width and which lookup map exists: keyMap
					// when matching existing columns, nameMap when creating new ones.
					if (j == 0) {
						cellNum = row.getLastCellNum();
						if (columnList != null) {
							keyMap = new HashMap<Integer, Integer>(cellNum);
						} else {
							nameMap = new HashMap<String, String>(cellNum);
						}
					}
					List<DataPortValue> valueList = new ArrayList<DataPortValue>();
					loadTable: for(int k=0; k<cellNum; k++) {
						//判断是否新增列
						if(j == 0) {
							
							// Blank header cells are skipped, so their column positions are never
							// put in keyMap, and on the matched path their data cells are skipped
							// too.
							if (row.getCell(k) == null || StringUtil.isEmpty(row.getCell(k).toString())) {
								continue;
							}
							String cellValue = StringUtil.checkIsNullReturnDefault(row.getCell(k).toString(), "");
							if (columnList != null) {
								for (DataPortColumn dpc : columnList) {
									if (cellValue.equals(dpc.getColumnName())) {
										keyMap.put(k, dpc.getColumnSeq());
										// Stops scanning existing columns at the first name match
										// and moves on to the next header cell; a header with no
										// match is simply not mapped.
										continue loadTable;
									}
								}
								
							} else {
								DataPortValue dpv = new DataPortValue();
								//处理列名称字段长度
								if(cellValue.length() > 30) {
									dpv.setValue(cellValue.substring(0, 30));
								} else {
									dpv.setValue(cellValue);
								}
								if (nameMap.containsKey(dpv.getValue())) {
									// A repeated column name aborts the whole import; the message
									// reaches the caller only as import_file_error.
									throw new Exception("列名：'"+dpv.getValue()+"' 存在重复！");
								}
								nameMap.put(dpv.getValue(), "-1");
								// Stores the 1-based sheet position; importDataPortExcel later
								// replaces it with the database sequence.
								dpv.setColumnSeq(k + 1);
								valueList.add(dpv);
							}
						} else if(columnList == null || keyMap.containsKey(k)) {
							String cellValue = "" ;
							if (row.getCell(k) != null && !StringUtil.checkIsNull(row.getCell(k).toString())) {
								//数值型单元格
								if(row.getCell(k).getCellType() == 0) {
									float value = Float.parseFloat(row.getCell(k).toString());
									int cellNumericValue = (int)value;
									cellValue = String.valueOf(cellNumericValue);
								}else {
									cellValue = StringUtil.checkIsNullReturnDefault(row.getCell(k).toString(), "");
								}
							}
							DataPortValue dpv = new DataPortValue();
							dpv.setValue(cellValue);
							// keyMap is non-null exactly when existing columns were given, so its
							// mapped sequence is used there and the sheet position k+1 is used
							// otherwise.
							if (keyMap != null) {
								dpv.setColumnSeq(keyMap.get(k));
							} else {
								dpv.setColumnSeq(k+1);
							}
							valueList.add(dpv);
						}
					}
					// Skips rows that gave no cells, which always includes the header row on the
					// matched path.
					if(valueList.size() > 0) {
						list.add(valueList);
					}
				}
			}
			return list;
		} catch(Exception e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			// Closing and deleting run whether reading succeeded or not, so the uploaded file is
			// removed after one attempt. If close fails, the method returns null instead of the
			// list or the exception, and the file is not deleted.
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
					return null;
				}
			}
			if(file!=null) 
				file.delete(); 
		}
	}
	
	/**
	 * DB连接配置
	 */
	public JSONObject configDBConn(JSONObject connInfo, String projectId) {
		// type 1 saves the connection after checking that its name is not taken in the project,
		// and any other type only tests it. flag reports only that no exception occurred, and info
		// carries the outcome: success, isExist, failure, testSuccess or testFail.
		DBConnModel connModel = new DBConnModel();
		String message = "failure";
		boolean flag = false;
		JSONObject obj = new JSONObject();
		try {
			connModel.setUsername(connInfo.getString("userName"));
			connModel.setPassword(connInfo.getString("password"));
			connModel.setConnURL(connInfo.getString("url"));
			connModel.setConnDriver(connInfo.getString("driver"));
			connModel.setConnName(connInfo.getString("connName"));
			if (Integer.valueOf(connInfo.getString("type")) == 1) {
				// Passes 0 as the connection id to exclude from the name check, whereas
				// updateDBConnInfo passes the connection's own id so that it may keep its name.
				boolean isExist = iDpExtDao.isExistConnName(connInfo.getString("connName"), 0, projectId);
				if (isExist) {
					message = "isExist";
				} else {
					//保存连接信息
					JSONObject rs = iDpExtDao.configDBConn(connModel,projectId);
					if (rs.getBoolean("flag")) {
						message = "success";
						// The new connection's id is returned only when the save reports success.
						obj.put("id", rs.getString("id"));
					}
				}
			} else {
				//测试连接
				message = testConfigDBConn(connModel);
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj.put("info", message);
		obj.put("flag", flag);
		return obj;
	}
	
	/**
	 * Any exception from the connection test is treated the same as a failed test and reported as
	 * testFail.
	 */
	private String testConfigDBConn(DBConnModel connModel) {
		String message = "testFail";
		try {
			boolean isConn = iDpExtDao.testConfigDBConn(connModel);
			if (isConn) {
				message = "testSuccess";
			}
		} catch (Exception e) {
		}
		return message;
	}
	
	/**
	 * 删除已有DB连接信息
	 */
	
	public JSONObject deleteDBConnInfo(JSONObject paramObj) {
		String message = "failure";
		boolean flag = false;
		JSONObject obj = new JSONObject();
		try {
			// ids is a comma-separated list deleted one by one. info becomes success if any delete
			// reports true. A non-numeric id stops the loop with earlier ids already deleted and
			// leaves flag false.
			String[] ids = paramObj.getString("ids").split(",");
			for (int i = 0; i<ids.length; i++) {
				boolean isDel = iDpExtDao.deleteDBConnInfo(Integer.valueOf(ids[i]), paramObj.getString("projectId"));
				if (isDel) {
					message = "success";
				} 
			}
			flag = true;
		} catch (Exception e) {
		}
		obj.put("info", message);
		obj.put("flag", flag);
		return obj;
	}
	
	/**
	 * 修改DB连接信息
	 */
	public JSONObject updateDBConnInfo(JSONObject connInfo) {
		// Returns only info (success, isExist or failure), with no flag. The name check excludes
		// this connection's id, so saving it under its current name is allowed.
		DBConnModel connModel = new DBConnModel();
		String message = "failure";
		JSONObject obj = new JSONObject();
		try {
			connModel.setUsername(connInfo.getString("userName"));
			connModel.setPassword(connInfo.getString("password"));
			connModel.setConnURL(connInfo.getString("url"));
			connModel.setConnDriver(connInfo.getString("driver"));
			connModel.setConnName(connInfo.getString("connName"));
			connModel.setConn_Id(connInfo.getInt("id"));
			boolean isExist = iDpExtDao.isExistConnName(connInfo.getString("connName"), connInfo.getInt("id"), connInfo.getString("projectId"));
			if (isExist) {
				message = "isExist";
			} else {
				boolean isSuccess = iDpExtDao.updateDBConnInfo(connModel, connInfo.getString("projectId"));
				if (isSuccess) {
					message = "success";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj.put("info", message);
		return obj;
	}
	
	/**
	 * 刷新DB连接列表信息
	 */
	public JSONArray loadDBConnInfo(String projectId) {
		// Builds one object per stored connection with the keys connId, conn_name, username,
		// password, url and driver.
		JSONArray connList = new JSONArray();
		List<DBConnModel> list = iDpExtDao.loadDBConnInfo(projectId);
		for (int i = 0; i < list.size(); i++) {
			JSONObject map = new JSONObject();
			map.put("connId", list.get(i).getConn_Id());
			map.put("conn_name", list.get(i).getConnName());
			map.put("username", list.get(i).getUsername());
			map.put("password", list.get(i).getPassword());
			map.put("url", list.get(i).getConnURL());
			map.put("driver", list.get(i).getConnDriver());
			connList.add(map);
		}
		return connList;
	}
	
	/**
	 * 通过数据库生成数据
	 */
	
	public JSONObject createDataIntoDB(JSONObject paramObj) {
		JSONObject returnJSON = new JSONObject();
		String info = "failure";
		boolean flag = false;
		// Looks up the stored connection by connId and runs sqlStr on it; flag means the statement
		// ran without an SQLException, and info says whether the DAO reported a result.
		DBConnModel db = iDpExtDao.queryDBConnById(paramObj.getInt("connId"), paramObj.getString("projectId"));
		try {
			boolean isCreate = iDpExtDao.createDataIntoDB(paramObj.getString("sqlStr"), db);
			if (isCreate) {
				info = "success";
			}
			flag = true;
		} catch (SQLException e) {
			Log.info(e.getMessage());
		}
		returnJSON.put("flag", flag);
		returnJSON.put("info", info);
		return returnJSON;
	}
	
	
	/**
	 * 根据数据库生成样例数据
	 */
	
	public JSONObject getDataFromDataBase(JSONObject paramObj) {
		JSONObject returnJSON = new JSONObject();
		boolean flag = false;
		new StringBuffer();
		new StringBuffer();
		DBConnModel db = iDpExtDao.queryDBConnById(paramObj.getInt("connId"), paramObj.getString("projectId"));
		// headers is a comma-separated list passed with the SQL to the DAO; on failure info holds
		// the exception message instead of success and jsonArr stays null.
		String[] array = paramObj.getString("headers").split(",");
		JSONArray list = null;
		String info = "success";
		try {
			list = iDpExtDao.getDataFromDataBase(db, paramObj.getString("sqlStr"), array);
			flag = true;
		} catch (Exception e) {
			info = e.getMessage();
		}
		returnJSON.put("jsonArr", list);
		returnJSON.put("info", info);
		returnJSON.put("flag", flag);
		return returnJSON;
	}
	
	/**
	 * 数据描述与常用数据绑定入库
	 */
	
	public JSONObject paramsBindingCols(JSONObject paramObj) {
		// Builds one binding from the request fields and stores it. The DAO returns true when the
		// binding already exists, and that is reported as param_exist with flag false.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = paramObj.getInt("projectId");
			DataPortBindingModel dbm = new DataPortBindingModel();
			dbm.setProjectId(projectId);
			dbm.setFk_id(paramObj.getInt("fkId"));
			dbm.setParamsName(paramObj.getString("paramName"));
			dbm.setColsName(paramObj.getString("colName"));
			dbm.setReqName(paramObj.getString("groupName"));
			dbm.setSceneName(paramObj.getString("name"));
			dbm.setChecks(paramObj.getInt("chckType"));
			dbm.setDesc(paramObj.getString("desc"));
			dbm.setDpId(paramObj.getInt("dpId"));
			//钩钩标识
			dbm.setType(paramObj.getInt("type"));
			dbm.setBindingDate(StringUtil.getNow1());
			dbm.setUserName(paramObj.getString("userName"));
			boolean isExist = daportDAO.paramsBindingCols(dbm, projectId);
			if (isExist) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "param_exist");
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_fail");
		}
		return returnJson;
	}
	
	/**
	 * 根据场景名称和数据池名称，往数据描述里添加值
	 * @param paramObj
	 * @return
	 */
	public JSONObject paramsBindingColsBat(JSONObject paramObj) {
		// The DAO supplies a map from data name to key pairs; for each pair, [0] is the numeric id
		// and [1] a name. Every detail entry then yields one binding per pair for its dataName,
		// with sceneName "name_id", for example {"12","Login"} giving "Login_12". A dataName
		// missing from the map makes the call fail with add_fail. All bindings are saved in one
		// DAO call together with the map.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = paramObj.getInt("projectId");
			int sceneId = paramObj.getInt("fk_scene_id");
			String userName = paramObj.getString("userName");
			String udbName = paramObj.getString("udbName");
			JSONArray dataPortList = paramObj.getJSONArray("detail");
			List<DataPortBindingModel> dpbMList = new ArrayList<DataPortBindingModel>();
			DataPortBindingModel dbm = null;
			Map<String, List<String[]>> dataMap = daportDAO.queryCaseIdBySceneIdAndDataName(sceneId, udbName, projectId);
			for (Object object : dataPortList) {
				JSONObject param = JSONObject.fromObject(object);
				String dataName = param.getString("dataName");
				List<String[]> keysList = dataMap.get(dataName);
				for (String[] strings : keysList) {
					dbm = new DataPortBindingModel();
					dbm.setProjectId(projectId);
					dbm.setFk_id(Integer.parseInt(strings[0]));
					dbm.setParamsName(param.getString("paramName"));
					dbm.setColsName(param.getString("colName"));
					dbm.setSceneName(strings[1] + "_" + strings[0]);
					dbm.setChecks(0);
					dbm.setDesc("");
					dbm.setDpId(param.getInt("dpId"));
					//钩钩标识
					dbm.setType(0);
					dbm.setBindingDate(StringUtil.getNow1());
					dbm.setUserName(userName);
					dpbMList.add(dbm);
				}
			}
			daportDAO.paramsBindingColsBat(dpbMList, projectId, dataMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_fail");
		}
		return returnJson;
	}
	
	/**
	 * 逐个保存参数绑定，返回已存在的参数名
	 */
	private JSONObject saveParamsBinding(String params, DataPortBindingModel dbm, String projectId) throws Exception {
		// Without a comma, "a" becomes "a," so split yields the single name; blank names are
		// skipped. Names already bound are collected into params, with ",<br/>" before every
		// even-indexed name after the first entry, so three existing names a,b,c give
		// "a,b,<br/>c". info is overwritten per name and reflects the last non-blank one.
		String message = "";
		JSONObject resultObj = new JSONObject();
		if (params.indexOf(",") == -1) {
			params = params + ",";
		}
		String[] param = params.split(",");
		for (int i = 0; i < param.length; i++) {
			if (!StringUtil.checkIsNull(param[i])) {
				dbm.setParamsName(param[i]);
				boolean isExtist = iDpExtDao.isExistBinding(dbm);
				if (isExtist) {
					resultObj.put("info", "isExtist");
					if (message.length() == 0) {
						message = param[i];
					} else if (i > 0 && i % 2 == 0) {
						message = message + ",<br/>" + param[i];
					} else {
						message = message + "," + param[i];
					}
				} else {
					iDpExtDao.paramsBindingCols(dbm, projectId);
					resultObj.put("info", "success");
				}
			}
		}
		resultObj.put("params", message);
		return resultObj;
	}
	
	/**
	 * 更新已有列数据的描述
	 */
	
	
	public JSONObject updateParamsBindingCols(JSONObject jsonParam) {
		// Updates the column name, check rule and description of the binding given by id, stamping
		// the current time and user.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = jsonParam.getInt("projectId");
			DataPortBindingModel dbm = new DataPortBindingModel();
			dbm.setColsName(jsonParam.getString("colName"));
			dbm.setChecks(jsonParam.getInt("chckType"));
			dbm.setDesc(jsonParam.getString("desc"));
			dbm.setBindingId(jsonParam.getInt("id"));
			dbm.setBindingDate(StringUtil.getNow1());
			dbm.setUserName(jsonParam.getString("username"));
			daportDAO.updateParamsBindingCols(dbm, projectId);
		} catch (Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * Updates the binding if it already exists and inserts it otherwise; success means neither
	 * call threw.
	 */
	private String updateParamsBinding(DataPortBindingModel dbm, String projectId) {
		String message = "failure";
		try {
			boolean isExtist = iDpExtDao.isExistBinding(dbm);
			if (isExtist) {
				iDpExtDao.updateParamsBindingCols(dbm);
			} else {
				iDpExtDao.paramsBindingCols(dbm, projectId);
			}
			message = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * 删除已绑定的列数据
	 */
	public JSONObject deleteParamsBindingCols(JSONObject paramObj) {
		JSONObject obj = new JSONObject();
		obj.put("flag", true);
		try {
			Integer projectId = paramObj.getInt("projectId");
			// ids is a comma-separated list of binding ids deleted in one DAO call; a non-numeric
			// id fails the whole request before anything is deleted.
			String[] ids = paramObj.getString("ids").split(",");
			List<Integer> list = new ArrayList<Integer>(ids.length);
			for (int i = 0; i<ids.length; i++) {
				list.add(Integer.parseInt(ids[i]));
			}
			daportDAO.deleteParamsBindingCols(list, projectId);
		} catch(Exception ex) {
			Log.error(ex.getMessage());
			obj.put("flag", false);
		}
		return obj;
	}
	
	/**
	 * 绑定数据展示
	 */
	public JSONObject loadBindingData(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int dpId = jsonParam.getInt("dpId");
			int projectId = jsonParam.getInt("projectId");
			// The DAO rows are put into returnInfo unchanged.
			List<Map<String, Object>> list = daportDAO.loadBindingData(dpId, projectId);
			returnJson.put("returnInfo", list);
		}catch(Exception e) {
			logger.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 通过dpId查询dp下column信息
	 */
	public JSONArray loadDataByDpId(JSONObject jsonparam) {
		 return iDpExtDao.loadDataByDpId(jsonparam);
	}
	
	/**
	 * 根据条件删除指定数据
	 */
	
	public JSONObject delDataByCondition(String[] arrays, JSONObject jsonParam) {
		// arrays[0] holds comma-separated column names, arrays[1] the condition value and
		// arrays[2] the data port id. Each column is deleted separately, and after each successful
		// delete every binding of that data port is removed by its cols_name. One failing column
		// makes info failure, but the remaining columns are still processed.
		String message = "success";
		JSONObject obj = new JSONObject();
		String[] colsArr = arrays[0].split(",");
		for (int i = 0; i < colsArr.length; i++) {
			try {
				boolean isDel = iDpExtDao.delDataByCondition(colsArr[i], arrays[1], Integer.valueOf(arrays[2]));
				if (isDel) {
					
					// Writes dpId into the caller's jsonParam so that loadBindingData can read it.
					jsonParam.put("dpId", Integer.valueOf(arrays[2]));
					List<Map> list = iDpExtDao.loadBindingData(jsonParam);
					for (int n = 0 ; n< list.size(); n++) {
						Object colsName = list.get(n).get("cols_name");
						iDpExtDao.deleteParamsBindingCols(0, colsName.toString());
					}
				} else {
					message = "failure";
				}
			} catch (SQLException e) {
				message = "failure";
			}
		}
		obj.put("info", message);
		return obj;
	}
	
	/**
	 *  用例数据绑定
	 */
	public JSONObject caseBingdingDP(JSONObject jsonparam) {
		// Resolves the case by its name to get the case id and name, then updates the binding if
		// it exists or inserts it otherwise; info is success or fail, and any exception, including
		// an unknown case, gives fail.
		JSONObject result = new JSONObject();
		String message ="";
		try {
			DataPortBindingModel dbm = new DataPortBindingModel();
			dbm.setReqId(jsonparam.getInt("reqId"));
			dbm.setColsName(jsonparam.getString("headname"));
			dbm.setReqName(jsonparam.getString("reqName"));
			dbm.setParamsName(jsonparam.getString("paramName"));
			dbm.setChecks(jsonparam.getInt("checksrule"));
			dbm.setDesc(jsonparam.getString("desc"));
			dbm.setDpId(jsonparam.getInt("dataportId"));
			TestSet caseInfo = caseDao.getCaseInfoByCaseName(jsonparam.getString("fk_case_id"), jsonparam.getString("project_id"));
			dbm.setSceneName(caseInfo.getName());
  			dbm.setFk_id(caseInfo.getPkId());
			dbm.setBindingDate(StringUtil.getNow().toString());
			dbm.setUserName(jsonparam.getString("created_user"));
			dbm.setType(0);
			boolean isExtist = iDpExtDao.isExistBinding(dbm);
			boolean isSuccess = false;
			if (isExtist) {
				isSuccess = iDpExtDao.updateParamsBindingCols(dbm);
			} else {
				isSuccess = iDpExtDao.paramsBindingCols(dbm,jsonparam.getString("project_id"));
			}
			if (isSuccess) {
				result.put("info", "success");
			} else {
				result.put("info", "fail");
			}
		} catch (Exception ex) {
			result.put("info", "fail");
		}
		return result;
	}
	/**
	 * 删除dataport
	 */
	public JSONObject removeDataport(JSONObject jsonparam) {
		JSONObject result = new JSONObject();
		try {
			// Adds the resolved caseId to the caller's jsonparam, which is what removeBindingCols
			// receives.
			TestSet caseInfo = caseDao.getCaseInfoByCaseName(jsonparam.getString("fk_case_id"), jsonparam.getString("project_id"));
			jsonparam.put("caseId", caseInfo.getPkId());
			iDpExtDao.removeBindingCols(jsonparam);
			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "fail");
		}
		return result;
	}
	
	/**
	 * 更新数据的使用状态
	 */
	public JSONObject updateDataState(int rowflag, String projectId) {
		// A non-numeric projectId throws inside the try and is reported as failure.
		String message = "success";
		JSONObject obj = new JSONObject();
		try {
			iDpExtDao.updateDataState(rowflag, Integer.valueOf(projectId));
		} catch (Exception e) {
			message = "failure";
		}
		obj.put("info", message);
		return obj;
	}
/***********************************************需求列表以及场景列表生成*******************************************/	
	public JSONObject loadAllReq(JSONObject param) {
		// Returns the child requirements of parentId as level 0 nodes and the scenes of parentId
		// as level 1 nodes, for the same tree.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			Vector<Requirement> vc = tcReqDao.getRequirementByPrentId(parentId, "",projectId);
			returnJson.put("reqArr", getGenerateReqArr(vc));
			List<ReqScene> sceneList = daportDAO.getSceneByReqId(projectId, parentId);
			returnJson.put("sceneArr", getGenerateSceneArr(sceneList));
		}catch(Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * Returns null, not an empty array, when there are no requirements; getGenerateSceneArr does
	 * the same for scenes.
	 */
	private JSONArray getGenerateReqArr(Vector<Requirement> vc) throws Exception {
		JSONArray jsonArr = null;
		if (vc ==null || vc.size() == 0) {
			return jsonArr;
		}
		jsonArr = new JSONArray();
		for (Requirement req : vc) {
			JSONObject json = new JSONObject();
			json.put("id",req.getRqid());
			json.put("label",req.getName());
			json.put("level", 0);
			jsonArr.add(json);
		}
		return jsonArr;
	}
	
	private JSONArray getGenerateSceneArr(List<ReqScene> vc) throws Exception {
		JSONArray jsonArr = null;
		if (vc ==null || vc.size() == 0) {
			return jsonArr;
		}
		jsonArr = new JSONArray();
		for (ReqScene scene : vc) {
			JSONObject json = new JSONObject();
			json.put("id",scene.getPkId());
			json.put("label",scene.getName());
			json.put("level", 1);
			jsonArr.add(json);
		}
		return jsonArr;
	}
	
	/**
	 * Prints the JSON text of an array holding one array of three {value:n} objects.
	 */
	public static void main(String[] args) {
		JSONArray jsonArr = new JSONArray();
		JSONArray jsonArr1 = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("value", 1);
		jsonArr1.add(json);
		json = new JSONObject();
		json.put("value", 2);
		jsonArr1.add(json);
		json = new JSONObject();
		json.put("value", 3);
		jsonArr1.add(json);
		jsonArr.add(jsonArr1);
		System.out.println(jsonArr.toString());
	}
	
	/**
	 * 根据scene的PkId获取到指定参数列表
	 */
	public JSONObject loadSceneParam(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			// Reads parameters by scene id with no table name, passing 1 as the last getIOArg
			// argument; loadCaseParam instead passes 0 for the scene, a table name, and 0.
			int sceneId = param.getInt("fk_scene_Id");
			int projectId = param.getInt("projectId");
			int type = param.getInt("type");
			List<Argument> argList = daportDAO.getIOArg(projectId, sceneId, null, type, 1);
			returnJson.put("paramList", returnParamArr(argList));
		}catch(Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}
		return returnJson;
	}
	
	public JSONObject loadCaseParam(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			String tableName = param.getString("tableName");
			int type = param.getInt("type");
			int projectId = param.getInt("projectId");
			List<Argument> argList = daportDAO.getIOArg(projectId, 0, tableName, type, 0);
			returnJson.put("paramList", returnParamArr(argList));
		}catch(Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * Returns only the argument names, or null when there are none.
	 */
	private JSONArray returnParamArr(List<Argument> argList) {
		JSONArray jsonArr = null;
		if (argList != null && argList.size() > 0) {
			jsonArr = new JSONArray();
			for (Argument arg : argList) {
				jsonArr.add(arg.getName());
			}
			return jsonArr;
		} 
		return jsonArr;
	}
	
	/**
	 * 通过dpId值获取dp的数据以及值
	 */
	public JSONObject loadColumnAndValues(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			int isUsed = param.getInt("isUsed");
			// returnJson is replaced by the overload's result, which already carries flag true.
			returnJson = loadColumnAndValues(dpId, isUsed, projectId, lang);
		} catch(Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 只获取指定的列名
	 */
	
	public JSONObject loadColumns(JSONObject param) {
		// These keys are read outside the try, so a missing dpId or projectId throws to the caller
		// instead of setting flag false. A data port without columns gives an empty returnList.
		int dpId = param.getInt("dpId");
		int projectId = param.getInt("projectId");
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<DataPortColumn> list = daportDAO.getDataPortColumn(dpId, projectId);
			JSONArray jsonArr = new JSONArray();
			if (list != null) {
				for (DataPortColumn dpc : list) {
					JSONObject json = new JSONObject();
					json.put("columName", dpc.getColumnName());
					json.put("columnSeq", dpc.getColumnSeq());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnList", jsonArr);
		} catch(SQLException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		
		return returnJson;
		
	}
	
	/**
	 * With no columns only flag is returned. Otherwise head lists each column's name and sequence,
	 * and value is added when the data query yields rows.
	 */
	private JSONObject loadColumnAndValues(int dpId, int useType, int projectId, String lang) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		List<DataPortColumn> list = daportDAO.getDataPortColumn(dpId, projectId);
		JSONArray jsonArr = null;
		if (list != null) {
			jsonArr = new JSONArray();
			for (DataPortColumn dpc : list) {
				JSONObject json = new JSONObject();
				json.put("columName", dpc.getColumnName());
				json.put("columnSeq", dpc.getColumnSeq());
				jsonArr.add(json);
			}
			returnJson.put("head", jsonArr);
			//获取dp的值
			JSONArray valueArr = getDataPortValueArr(list, useType, dpId, projectId, lang);
			if (valueArr != null) {
				returnJson.put("value", valueArr);
			} 
		}else {
			return returnJson;
		} 
		return returnJson;
	}
	
	/**
	 * Each DAO row holds one value per column in column order, then the primary key, then a usage
	 * flag. The width is taken from the first row: with 3 columns a row has 5 entries and len is
	 * 4, so index 3 becomes pkId, index 4 becomes isUsed, and indices 0 to 2 are keyed by their
	 * column's sequence.
	 */
	private JSONArray getDataPortValueArr(List<DataPortColumn> list,Integer useType, int dpId, int projectId, String lang) throws SQLException {
		List<List<String>> DataValueList = daportDAO.getDataPortValue(useType, dpId, projectId, list);
		JSONArray valueArr = null;
		String value = null;
		String value1 = null;
		if (DataValueList != null ) {
			valueArr = new JSONArray();
			int len = DataValueList.get(0).size() - 1;
			for (List<String> valueList : DataValueList) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < valueList.size(); i++) {
					if (i == len - 1) {
						//主键
						json.put("pkId", valueList.get(i));
					} else if(i == len) {
						//是否使用
						value = TCLang.getString("tcDataPortServiceImpl.notuse", lang);
						value1 = TCLang.getString("tcDataPortServiceImpl.notuse", lang);
						json.put("isUsed", "0".equals(valueList.get(i)) ? value : value1);
					} else {
						DataPortColumn dpc = list.get(i);
						json.put(dpc.getColumnSeq(), valueList.get(i));
					}
				}
				valueArr.add(json);
			}
			return valueArr;
		}
		return valueArr;
	}
	
	/**
	 * Rows here hold one value per binding in the order of list, then the primary key last; with 2
	 * bindings a row has 3 entries, len is 2, and index 2 becomes pkId.
	 */
	private JSONArray getCaseUsedDataPortValueArr(List<DataPortBindingModel> list, String caseId, int dpId, int projectId) throws SQLException {
		List<List<String>> DataValueList = daportDAO.getCaseUsedDataPortValue(caseId, dpId, projectId, list);
		JSONArray valueArr = null;
		if (DataValueList != null ) {
			valueArr = new JSONArray();
			int len = DataValueList.get(0).size() - 1;
			for (List<String> valueList : DataValueList) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < valueList.size(); i++) {
					if (i == len) {
						//主键
						json.put("pkId", valueList.get(i));
					} else {
						DataPortBindingModel dpc = list.get(i);
						json.put(dpc.getColumnSeq(), valueList.get(i));
					}
				}
				valueArr.add(json);
			}
			return valueArr;
		}
		return valueArr;
	}
	
	/**
	 * 加载所有DP已绑定数据
	 */
	public JSONObject loadColumnAndValuesForCase(JSONObject param, String lang) {
		// Loads every data port bound to tableName. For each one, the bound columns become
		// headArr, available values become dataList (skipped when loadType is 1), and values
		// already used by runCaseId become usedDataList. returnInfo is set only when at least one
		// data port is found.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			String runCaseId = param.getString("runCaseId");
			int loadType = param.getInt("loadType");
			
			List<DataPortModel> dpmList = daportDAO.getDataPort(tableName, projectId);
			JSONArray dataPortArr = new JSONArray();
			if(dpmList != null && dpmList.size() > 0) {
				for (DataPortModel dpm : dpmList) {
					JSONObject dataPortJson = new JSONObject();
					dataPortJson.put("name", dpm.getDpName());
					dataPortJson.put("id", dpm.getDpId());
					dataPortJson.put("useType", dpm.getUseType());
					List<DataPortBindingModel> list = dpm.getColumnList();
					
					if (list != null) {
						List<JSONObject> headArr = new ArrayList<JSONObject>();
						List<DataPortColumn> columnList = new ArrayList<DataPortColumn>(list.size());
						String tmpColumnName = null;
						JSONObject json = null;
						for(DataPortBindingModel dpbm : list) {
							
							// A new header starts whenever the column name differs from the
							// previous binding, so bindings of one column must arrive next to each
							// other; a column that reappears later gets a second header entry.
							if (tmpColumnName == null || !tmpColumnName.equals(dpbm.getColsName())) {
								//列信息
								DataPortColumn dpc = new DataPortColumn();
								dpc.setColumnName(dpbm.getColsName());
								dpc.setColumnSeq(dpbm.getColumnSeq());
								columnList.add(dpc); 
								json = new JSONObject();
								json.put("colName", dpbm.getColsName());
								json.put("columnSeq", dpbm.getColumnSeq());
								headArr.add(json);
								tmpColumnName = dpbm.getColsName();
							}
							//同一列绑定的多个参数合并显示
							if (json.containsKey("param")) {
								json.put("param", json.getString("param").concat(" || ").concat(dpbm.getParamsName()));
							} else {
								json.put("param", dpbm.getParamsName());
							}
						}
						dataPortJson.put("headArr", headArr);
						int useType = 0;
						// Only useType 2 is passed through to the value query; every other value
						// is queried as 0.
						if (dpm.getUseType() == 2) {
							useType = 2;
						}
						//获取指定DP顺序值
						if(loadType != 1) {
							JSONArray valueArr = getDataPortValueArr(columnList, useType, dpm.getDpId(), projectId, lang);
							if (valueArr != null) {
								dataPortJson.put("dataList", valueArr);
							}
						}
						//获取已使用DP值
						JSONArray usedValueArr = getCaseUsedDataPortValueArr(list, runCaseId, dpm.getDpId(), projectId);
						if(usedValueArr != null) {
							dataPortJson.put("usedDataList", usedValueArr);
						}
					}
					dataPortArr.add(dataPortJson);
				}
				returnJson.put("returnInfo", dataPortArr);
				return returnJson;
			}
		}catch(Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 添加列 
	 */
	public JSONObject addColumnFromSeq(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			
			String columnName = param.getString("columnName");
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			// A returned sequence of 0 means the name already exists in this data port; columnSeq
			// is still sent back either way.
			int columnSeq = daportDAO.addColumnFromSeq(projectId, dpId, columnName);
			if (columnSeq == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "columnName_exist");
			}
			returnJson.put("columnSeq", columnSeq);
		}catch(Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 删除dp列
	 */
	public JSONObject deleteColumn(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// deleteColumn is an array of objects whose columnSeq values are removed in one DAO
			// call.
			JSONArray columnName = param.getJSONArray("deleteColumn");
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			List<Integer> columSeqList = new ArrayList<Integer>(columnName.size());
			for (int i = 0; i < columnName.size(); i++) {
				JSONObject json = columnName.getJSONObject(i);
				columSeqList.add(json.getInt("columnSeq"));
			}
			daportDAO.deleteColumn(projectId, dpId, columSeqList);
		}catch(Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 新增DP列数据
	 */
	public JSONObject addColumnsValue(JSONObject paramObj) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// colValue is an array of rows, each an array of {seq, value} cells. Only SQLException
			// is caught, so malformed JSON throws to the caller.
			int dpId = paramObj.getInt("dpId");
			int mark = paramObj.getInt("mark");
			int projectId = paramObj.getInt("projectId");
			JSONArray values = paramObj.getJSONArray("colValue");
			List<List<DataPortValue>> valueList =new ArrayList<List<DataPortValue>>(values.size());
			for(int i = 0; i < values.size(); i++) {
				JSONArray valueArr = values.getJSONArray(i);
				List<DataPortValue> rowValueList = new ArrayList<DataPortValue>(valueArr.size());
				for(int j = 0; j < valueArr.size(); j++) {
					JSONObject json = valueArr.getJSONObject(j);
					DataPortValue dpv = new DataPortValue();
					dpv.setColumnSeq(json.getInt("seq"));
					dpv.setValue(json.getString("value"));
					rowValueList.add(dpv);
				}
				valueList.add(rowValueList);
			}
			daportDAO.addColumnsValue(dpId, mark, projectId, valueList);
		}catch(SQLException e) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 新增dataport
	 */
	public JSONObject addDataPort(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			DataPortModel dpm = new DataPortModel();
			dpm.setDpName(param.getString("dpName"));
			dpm.setDpMark(param.getString("dpReMark"));
			dpm.setUseType(param.getInt("useType"));
			// The DAO returns -1 when the name is already used, which is reported as name_exist;
			// otherwise the new key is returned as pkId.
			int pkId = daportDAO.insertDataPort(dpm, projectId);
			if(pkId == -1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "name_exist");
			}else {
				returnJson.put("pkId", pkId);
			}
		}catch(Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 修改dp基本信息
	 */
	public JSONObject updateDataPort(JSONObject param) {
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
		
			int projectId = param.getInt("projectId");
			DataPortModel dpm = new DataPortModel();
			dpm.setDpId(param.getInt("id"));
			dpm.setDpName(param.getString("name"));
			dpm.setDpMark(param.getString("remark"));
			dpm.setUseType(param.getInt("useType"));
			// Overwrites the name, remark and use type of the data port with the given id.
			daportDAO.updateDataPort(dpm, projectId);
		
		}catch(Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 加载dp
	 */
	public JSONObject loadDataPort(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String name = param.getString("name");
			int projectId = param.getInt("projectId");
			// Unlike the String overload, this goes through daportDAO and gives returnInfo as a
			// list of {id, name, remark, useType}, null when the DAO returns null.
			List<DataPortModel> list = daportDAO.loadDataPortTree(name, projectId);
			JSONArray jsonArr = null;
			if(list != null) {
				jsonArr = new JSONArray();
				for(DataPortModel dpm : list) {
					JSONObject json = new JSONObject();
					json.put("id", dpm.getDpId());
					json.put("name", dpm.getDpName());
					json.put("remark", dpm.getDpMark());
					json.put("useType", dpm.getUseType());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		}catch(Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 加载列头
	 */
	public JSONObject loadDynamicColumns(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			// Returns only the column names, as header objects in the DAO's order.
			List<DataPortColumn> list = daportDAO.getDataPortColumn(dpId, projectId);
			JSONArray jsonArr = null;
			if(list != null) {
				jsonArr = new JSONArray();
				for(DataPortColumn dpm : list) {
					JSONObject json = new JSONObject();
					json.put("header", dpm.getColumnName());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		}catch(Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * 删除指定pkId的数据
	 */
	public JSONObject deleteUsedData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			// ids is an array of objects whose pkId rows are deleted in one DAO call.
			JSONArray idsArr = param.getJSONArray("ids");
			List<Integer> idsList = new ArrayList<Integer>(idsArr.size());
			for (int i = 0; i<idsArr.size(); i++) {
				JSONObject json = idsArr.getJSONObject(i);
				idsList.add(json.getInt("pkId"));
			}
			daportDAO.deleteUsedData(idsList, projectId);
		}catch(Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
		}
		return returnJson;
	}
	
	
	/**
	 * 使用手动数据
	 */
	public JSONObject useHandData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// pkId is an array of objects whose id values are marked as used by runCaseId in one
			// DAO call.
			JSONArray pkIdArr = param.getJSONArray("pkId");
			String runCaseId = param.getString("runCaseId");
			int projectId = param.getInt("projectId");
			List<Integer> pkIdList = new ArrayList<Integer>(pkIdArr.size());
			for (int i = 0; i < pkIdArr.size(); i++) {
				JSONObject json = pkIdArr.getJSONObject(i);
				pkIdList.add(json.getInt("id"));
			}
			daportDAO.useHandData(pkIdList, runCaseId, projectId);
		}catch(Exception e) {
			returnJson.put("flag", false);
			Log.error(e.getMessage());
		}
		return returnJson;
	}
}
