/*
 * Handles data ports, their stored database connections and the bindings of data port columns to
 * test parameters. Each public method turns a caller's string array or JSON object into a model
 * and hands it to the data port DAO. It then reduces the result to a status string such as
 * "success", "failure" or "isExist", or to lists of maps. Some methods call setDatabase with the
 * project id before their DAO calls, while others pass the project id as an argument. The Excel
 * import and the SQL query reader both build the same grid description: a columns string, a
 * fieldNames string naming column_0, column_1 and so on, and rows keyed by those names.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.DBConnModel;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.importer.model.ReadDataFromExcel;
import com.ixvavex.testcenter.service.inter.TcDataportService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

public class TcDataportServiceImpl implements TcDataportService {
	/**
	 * Both DAOs come from the factory singleton when the service is created and are shared by
	 * every method of this instance.
	 */
	private IDataPortExtDao iDpExtDao=DAOFactroy.getInstance().getDataPortExtDao();
	protected ITestCaseExtDAO caseDao = DAOFactroy.getInstance().getTestCaseExtDAO();
	Logger logger = Logger.getLogger(TcDataportServiceImpl.class);

	/**
	 * arrays[0] is the name and arrays[1] the mark, each replaced by an empty string when null.
	 * Returns a one-element list holding a map with "message" and, when a port was created,
	 * "dpId". An empty message means created, "isExist" means the name is taken, and "failure"
	 * covers any exception, including a non-numeric projectId.
	 */
	public List addDataPort(String[] arrays, String projectId) {
		
		DataPortModel dpm=new DataPortModel();
		
		dpm.setDpName(StringUtil.checkIsNullReturnDefault(arrays[0], ""));
		dpm.setDpMark(StringUtil.checkIsNullReturnDefault(arrays[1], ""));
		List list=new ArrayList();
		Map map=new HashMap();
		
		String message="";
		try{
			// The project is selected first so that both the existence check and the insert follow
			// it.
			iDpExtDao.setDatabase(Integer.valueOf(projectId));
			boolean isExist=iDpExtDao.isExistDataPort(arrays[0]);
			if(isExist){
				message="isExist";
			}else{
				int dpId=iDpExtDao.insertDataPort(dpm, Integer.valueOf(projectId));
				map.put("dpId", dpId);
			} 
		}catch(Exception e){
			message="failure";
		}
		map.put("message", message);
		
		list.add(map);	
		
		return list;
	}

	/**
	 * Returns "success" only when the DAO reports a deletion. A false result or a SQLException
	 * leaves "failure". A non-numeric projectId throws NumberFormatException, which the
	 * SQLException catch does not take, so it reaches the caller.
	 */
	public String isDeleteDataPort(int dpId,String projectId) {
		
		String info="failure";
		
		try{      
			boolean isDel=iDpExtDao.deleteDataPort(dpId,Integer.valueOf(projectId));
			
			if(isDel){
				info="success";
			}	
		}catch(SQLException e){
			info="failure";
		}
			
		return info;
	}

	/**
	 * arrays holds the name, mark and id at positions 0, 1 and 2, and a null id becomes "0".
	 * Integer.valueOf on the id runs before the try, so a non-numeric id throws to the caller
	 * instead of giving "failure".
	 */
	public String updateDataPort(String[] arrays, String projectId) {
		
		String info="failure";
		
		DataPortModel dpm=new DataPortModel();
		
		String id=StringUtil.checkIsNullReturnDefault(arrays[2], "0");
		
		dpm.setDpId(Integer.valueOf(id));
		dpm.setDpName(StringUtil.checkIsNullReturnDefault(arrays[0], ""));
		dpm.setDpMark(StringUtil.checkIsNullReturnDefault(arrays[1], ""));
		
		try{
			iDpExtDao.setDatabase(Integer.valueOf(projectId));
			boolean isSuccess=iDpExtDao.updateDataPort(dpm);
			
			if(isSuccess){
				info="success";
			}
		}catch(Exception e){
			info="failure";
		}		
		return info;
	}

	/**
	 * Returns the DAO's tree list, or null when the DAO throws SQLException, so callers must
	 * handle null.
	 */
	public List loadDataPort(String name, String projectId) {
		
		List list=null;
		try{
			list=iDpExtDao.loadDataPortTree(name,projectId);
		}catch(SQLException e){

		}
		
		return list;
	}

	/**
	 * Looks the port up by name with id 0 and wraps its id, name and mark under the keys dpId,
	 * dataport and desc in a single-map list.
	 */
	public List returnDataPortByName(String dpName, String projectId) {
		DataPortModel dpm=null;
		try{
			dpm=iDpExtDao.queryDpModel(0, dpName, Integer.valueOf(projectId));
		}catch(SQLException e){
			
		}
		
		List<Map> list=new ArrayList<Map>();
		Map map=new HashMap();
		
		map.put("dpId", dpm.getDpId());
	    map.put("dataport", dpm.getDpName());
		map.put("desc", dpm.getDpMark());
		
		list.add(map);
		
		return list;
	}

	/**
	 * dpInfo holds the data port id, a numeric mark and a comma-separated column list. For
	 * example, {"3","1","a,b"} gives the columns ["a","b"]. Each row of colsValue is wrapped as a
	 * fixed-size list with Arrays.asList. A SQLException is only logged at debug level and gives
	 * "failure", but a non-numeric dpInfo[0] throws before the try.
	 */
	public String addColumnsValue(String[][] colsValue, String[] dpInfo,
			String projectId) {
		String message="failure";
		int dpId=Integer.valueOf(dpInfo[0]);
		String mark=dpInfo[1];
		String columnStr=dpInfo[2];
		String[] columns=columnStr.split(",");
		boolean isAdd=false;
		List rows=new ArrayList();
		for(int i=0;i<colsValue.length;i++){
			rows.add(Arrays.asList(colsValue[i]));
		}
		try{
			isAdd=iDpExtDao.addColumnsValue(rows, dpId, Integer.valueOf(mark), columns, Integer.valueOf(projectId));
		}catch(SQLException e){
			logger.debug(e.getMessage());
		}
		if(isAdd){
			message="success";
		}
		return message;
	}

	/**
	 * Delegates directly, so exceptions from the DAO or from parsing projectId reach the caller.
	 */
	public List<Map> loadDynamicColumns(int dpId, String projectId) {
		return iDpExtDao.loadDynamicColumns(dpId,Integer.valueOf(projectId));
	}

	/**
	 * Reads only the first sheet of an .xls workbook through HSSF. Row 0 is the header: its cells
	 * build headerName as comma-joined text, fieldNames as [{'name':'column_0'},...] and columns
	 * as grid specs with header, sortable and dataIndex. Every later row becomes a map from
	 * column_k to the cell text. On any exception info becomes "failure" and no other keys are
	 * present, since they are put only after the loop finishes.
	 */
	public JSONObject importDataPortExcel(String realFilePath) {
		JSONObject returnJSON=new JSONObject();
		
		new ReadDataFromExcel();
		
		StringBuffer returnColumns=new StringBuffer();
		StringBuffer fieldName=new StringBuffer();
        StringBuffer headerName=new StringBuffer();
        List<Map> list = new ArrayList<Map>();
        String info = "success";
        
		try {
        	FileInputStream is = new FileInputStream(new File(realFilePath)); 
            HSSFWorkbook wb = new HSSFWorkbook(is);
            returnColumns.append("[");
            HSSFSheet childSheet = wb.getSheetAt(0);

            // getLastRowNum is a zero-based index, hence the inclusive bound. A sheet with only a
            // header gives rowNum 0 and an empty dataList.
            int rowNum = childSheet.getLastRowNum();
            int cellNum=0;

            for (int j = 0; j <= rowNum; j++){               
                    
                // 读取单元格信息
                HSSFRow row = childSheet.getRow(j);
                
                // HSSF returns null for rows never written, and those are skipped. If row 0 is
                // missing, cellNum stays 0, so no header or data cells are read at all.
                if(null==row){
                	continue;
                }
                if(j==0){
                   // The width is fixed by the header row. getLastCellNum is one past the last
                   // cell index, so later rows are read only up to that width and any extra cells
                   // are ignored.
                   cellNum = row.getLastCellNum();
                }
                Map map=new HashMap();
                // count equals k on every pass, so a data cell's key column_k matches the
                // dataIndex of the header at the same position.
                int count=0;
                for (int k = 0; k < cellNum; k++) {
                	if(j==0){
                        // A null header cell adds nothing to headerName but still gets a
                        // fieldNames entry, so headerName can hold fewer names than fieldNames has
                        // entries.
                        if(row.getCell(k) != null){
                            String header = StringUtil.checkIsNullReturnDefault(row.getCell(k).toString(), ""); 
                            if(headerName.length()==0){
                            	 headerName.append(header);
                            }else{
                            	 headerName.append(",").append(header);
                            }
                       }
                       if(fieldName.length()==0){
	                	  fieldName.append("[").append("{'name':'column_").append(count).append("'}");
	                   }else{
	             	      fieldName.append(",{'name':'column_").append(count).append("'}");
	                   }
                       // returnColumns starts as "[", so a length above 1 means an entry is
                       // already written and a separating comma is needed.
                       if(returnColumns.length()>1){
                    	   returnColumns.append(",{header:'").append(row.getCell(k).toString()).append("',sortable: true").append(",dataIndex : 'column_").append(count).append("'").append("}");
                       }else{
                    	   returnColumns.append("{header:'").append(row.getCell(k).toString()).append("',sortable: true").append(",dataIndex : 'column_").append(count).append("'").append("}");
                       }
                	}else{
                		String cellValue="";
                		if(row.getCell(k)!=null&&(!StringUtil.checkIsNull(row.getCell(k).toString()))){
                			// HSSF prints numeric cells as decimals such as 12.0. Parsing to float
                			// and casting to int yields "12" and drops any fraction, so 3.7
                			// becomes "3".
                			if(row.getCell(k).getCellType()==HSSFCell.CELL_TYPE_NUMERIC){
	                			float value=Float.parseFloat(row.getCell(k).toString());
	                			int  cellNumericValue=(int)value;
	                			cellValue=String.valueOf(cellNumericValue);
                			}else{
                				cellValue=row.getCell(k).toString();
                			}
                		}
                		// Null or blank cells are stored as empty strings, so every data row map
                		// has exactly cellNum keys.
                		map.put("column_"+count, cellValue);
                	}   
                	count=count+1;
                }	
                if(j>0){
                	   list.add(map);
                   }
            }  
            returnColumns.append("]");
            fieldName.append("]");
            returnJSON.put("headerName", headerName.toString());
            returnJSON.put("fieldNames", fieldName.toString());
            returnJSON.put("columns", returnColumns.toString());
            returnJSON.put("dataList", list);
            
		} catch (Exception e) {
			info = "failure";
			logger.debug(e.getMessage());
			e.printStackTrace();
        }
		returnJSON.put("info",info);
		return returnJSON;
	}

	/**
	 * connInfo holds the username, password, URL, driver, connection name and a mode flag. Mode 1
	 * saves the connection if its name is unused, checking with id 0, and returns "isExist" or
	 * "success". Any other mode only tests the connection and returns "testSuccess" or "testFail".
	 * An exception, such as a short array, or a false flag from the DAO leaves "failure".
	 */
	public String configDBConn(String[] connInfo, String projectId) {

		DBConnModel connModel=new DBConnModel();
		String message="failure";
		boolean isExist=false;
		try{
			connModel.setUsername(connInfo[0]);
			connModel.setPassword(connInfo[1]);
			connModel.setConnURL(connInfo[2]);
			connModel.setConnDriver(connInfo[3]);
			connModel.setConnName(connInfo[4]);
			
			if(Integer.valueOf(connInfo[5])==1){
				isExist=iDpExtDao.isExistConnName(connInfo[4], 0, projectId);
				if(isExist){
					message="isExist";
				}else if(iDpExtDao.configDBConn(connModel, projectId).getBoolean("flag")){
					message="success";
				}
			}else{
				message=testConfigDBConn(connModel);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return message;
	}
	
	/**
	 * Any exception from the DAO counts as a failed test.
	 */
	private String testConfigDBConn(DBConnModel connModel){
		String message="testFail";
		try{
			boolean isConn=iDpExtDao.testConfigDBConn(connModel);
			if(isConn){
				message="testSuccess";
			}
			
		}catch(Exception e){
			
		}
		return message;
    }

	/**
	 * idStr is a comma-separated list of connection ids, such as "4,7". The result is "success" if
	 * at least one delete reports true before any exception. An exception, such as a non-numeric
	 * id, stops the loop and keeps the message reached so far.
	 */
	public String deleteDBConnInfo(String idStr,String projectId) {
		String message="failure";
		
		try{
			String[] ids=idStr.split(",");
			for(int i=0;i<ids.length;i++){
				boolean isDel=iDpExtDao.deleteDBConnInfo(Integer.valueOf(ids[i]),projectId);
				if(isDel){
					message="success";
				}
			}
		}catch(Exception e){
			
		}		
		return message;
	}

	/**
	 * Uses the same layout as configDBConn, except that index 5 is the connection id. That id is
	 * passed to the name check, where configDBConn passes 0.
	 */
	public String updateDBConnInfo(String[] connInfo, String projectId) {
		String message="failure";
		DBConnModel connModel=new DBConnModel();
		try{
			connModel.setUsername(connInfo[0]);
			connModel.setPassword(connInfo[1]);
			connModel.setConnURL(connInfo[2]);
			connModel.setConnDriver(connInfo[3]);
			connModel.setConnName(connInfo[4]);
			connModel.setConn_Id(Integer.valueOf(connInfo[5]));
			
			boolean isExist=iDpExtDao.isExistConnName(connInfo[4], Integer.valueOf(connInfo[5]), projectId);
			if(isExist){
				message="isExist";
			}else{
				boolean isSuccess=iDpExtDao.updateDBConnInfo(connModel,projectId);
				if(isSuccess){
					message="success";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return message;
	}

	/**
	 * Copies each model into a map with the keys connId, conn_name, username, password, url and
	 * driver, keeping the DAO's order.
	 */
	public List<Map> loadDBConnInfo(String projectId) {
		
		List<Map> connList=new ArrayList<Map>();
		
		List<DBConnModel> list=iDpExtDao.loadDBConnInfo(projectId);
		
		for(int i=0;i<list.size();i++){
			Map map=new HashMap();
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
	 * The stored connection is looked up outside the try, so errors there reach the caller. Only a
	 * SQLException from running sqlStr is caught; it is logged through the JFree Log class rather
	 * than this class's logger and reported as "failure".
	 */
	public JSONObject createDataIntoDB(String sqlStr,String connId,String projectId) {
		
		JSONObject returnJSON=new JSONObject();
		String info="failure";
		
		DBConnModel db=iDpExtDao.queryDBConnById(Integer.valueOf(connId),projectId);
		
		try{
			boolean isCreate=iDpExtDao.createDataIntoDB(sqlStr, db);
			if(isCreate){
				info="success";
			}
		}catch(SQLException e){
			Log.info(e.getMessage());	
		}
		returnJSON.put("info",info);
		return returnJSON;		
	}

	/**
	 * headers is a comma-separated list of column titles. It is split once, both to tell the DAO
	 * the result columns and to build the grid description. For "id,name", fieldNames is
	 * [{'name':'column_0'},{'name':'column_1'}] and columns holds two specs with dataIndex
	 * column_0 and column_1. The description is built even when the query fails; info is then
	 * "failure" and dataList is null.
	 */
	public JSONObject getDataFromDataBase(String sqlStr, String connId,
			String headers,String projectId) {
		
		JSONObject returnJSON=new JSONObject();
		
		StringBuffer returnColumns=new StringBuffer();
		StringBuffer fieldName=new StringBuffer();
		DBConnModel db=iDpExtDao.queryDBConnById(Integer.valueOf(connId),projectId);		
		String[] array=headers.split(",");
		List<Map> list=null;		
		String info="success";
		
		try{
			list=iDpExtDao.getDataFromDataBase(db, sqlStr,array);
		}catch(Exception e){
			info="failure";
		}
		
		returnColumns.append("[");
		for(int i=0;i<array.length;i++){
			            if(fieldName.length()==0){
		            	          fieldName.append("[").append("{'name':'column_").append(i).append("'}");
		                   }else{
		             	      fieldName.append(",{'name':'column_").append(i).append("'}");
		                   }
		                 if(returnColumns.length()>1){
		                    	   returnColumns.append(",{header:'").append(array[i]).append("',sortable: true").append(",dataIndex : 'column_").append(i).append("'").append("}");
		                       }else{
		                    	   returnColumns.append("{header:'").append(array[i]).append("',sortable: true").append(",dataIndex : 'column_").append(i).append("'").append("}");
		                       }
		}
		
		returnColumns.append("]");
        fieldName.append("]");
        
        returnJSON.put("info",info);
        returnJSON.put("headerName", headers);
        returnJSON.put("fieldNames", fieldName.toString());
        returnJSON.put("columns", returnColumns.toString());
        returnJSON.put("dataList", list);
		return returnJSON;		
	}

	/**
	 * array holds: 0 the type (1 means index 1 is already a numeric key, otherwise index 1 is a
	 * case name resolved to its primary key), 2 the column name, 3 the request name, 4 the scene
	 * name, 5 comma-separated parameter names, 6 the checks, 7 the description and 8 the data port
	 * id. The timestamp is local time as yyyy-MM-dd HH:mm:ss. Returns the names already bound, an
	 * empty string when none were, or "failure" on any exception.
	 */
	public String paramsBindingCols(String[] array,String projectId,String username) {
		String message="";
		DataPortBindingModel dbm = new DataPortBindingModel();
		dbm.setProjectId(Integer.valueOf(projectId));
		try{
			//判断是否用例绑定样式
			if(Integer.valueOf(array[0])==1){
				dbm.setFk_id(Integer.valueOf(array[1]));
			}else{
				
				TestSet caseInfo = caseDao.getCaseInfoByCaseName(array[1], projectId);
				dbm.setFk_id(caseInfo.getPkId());
			}
			dbm.setColsName(array[2]);
			dbm.setReqName(array[3]);
			dbm.setSceneName(array[4]);
			dbm.setChecks(Integer.valueOf(array[6]));
		    dbm.setDesc(array[7]);
			dbm.setDpId(Integer.valueOf(array[8]));
			dbm.setType(Integer.valueOf(array[0]));		
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dbm.setBindingDate(df.format(new Date()));
			dbm.setUserName(username);
			message=saveParamsBinding(array[5], dbm, projectId);
		}catch(Exception e){
			message="failure";
		}
		return message;
	}
	
	/**
	 * 保存参数名称
	 * @param params
	 * @param dbm
	 * @return
	 * @throws Exception
	 */
	private String saveParamsBinding(String params,DataPortBindingModel dbm,String projectId) throws Exception{
		String message="";
		// A single name gets a comma appended before splitting. split drops trailing empty
		// strings, so "p1" becomes ["p1"].
		if(params.indexOf(",")==-1){
			params=params+",";
		}
		String[] param=params.split(",");	
		for(int i=0;i<param.length;i++){
			// Empty entries, as from "a,,b", are skipped.
			if(!StringUtil.checkIsNull(param[i])){
				
				dbm.setParamsName(param[i]);
				
				// The same model is reused for every name with only paramsName changed, so each
				// check and insert sees the same other fields.
				boolean isExtist=iDpExtDao.isExistBinding(dbm);
				if(isExtist){	
					if(message.length()==0){				
						message=param[i];						
					}else{
						// Names already bound are collected, with an HTML break before those at
						// even positions after the first. For example, bound names at positions 0
						// to 3 give "p0,p1,<br/>p2,p3". The position is the index in the split
						// array, so skipped or newly saved names shift where the breaks fall.
						if(i>0&&i%2==0){
							message=message+",<br/>"+param[i];
						}else{
							message=message+","+param[i];
						}	
					}	
				}else{
					iDpExtDao.paramsBindingCols(dbm,projectId);
				}
			}
		}
		return message;
	}

	/**
	 * Uses the same array layout as paramsBindingCols plus index 9, the binding id, and takes
	 * projectId and username from jsonParam. If the case name lookup throws, the exception is
	 * swallowed and fk_id is left unset. Each parameter name is updated or inserted in turn, and
	 * message keeps only the last result, so "a,b" where a fails and b succeeds returns "success".
	 */
	public String updateParamsBindingCols(String[] array, JSONObject jsonParam) {
		String message="failure";
		DataPortBindingModel dbm = new DataPortBindingModel();
		if(Integer.valueOf(array[0])==1){	
			dbm.setFk_id(Integer.valueOf(array[1]));		
		}else{
			try {
				TestSet caseInfo = caseDao.getCaseInfoByCaseName(array[1], jsonParam.getString("projectId"));
				dbm.setFk_id(caseInfo.getPkId());
			} catch (Exception e) {
				
			}
		    		   	    
		}		
		dbm.setProjectId(jsonParam.getInt("projectId"));
		dbm.setColsName(array[2]);
		dbm.setReqName(array[3]);
		dbm.setSceneName(array[4]);
		dbm.setChecks(Integer.valueOf(array[6]));
	    dbm.setDesc(array[7]);
		dbm.setDpId(Integer.valueOf(array[8]));
		dbm.setBindingId(Integer.valueOf(array[9]));
		dbm.setType(Integer.valueOf(array[0]));
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dbm.setBindingDate(df.format(new Date()));
		dbm.setUserName(jsonParam.getString("username"));
		
		// indexOf(",")>0 sends a value that starts with a comma, such as ",a", down the
		// single-name branch unchanged.
		if(array[5].indexOf(",")>0){
			String[] params=array[5].split(",");
			for(int i=0;i<params.length;i++){
				
				dbm.setParamsName(params[i]);
				
				message=updateParamsBinding(dbm,jsonParam.getString("projectId"));							
			}
		}else{
			
			dbm.setParamsName(array[5]);
			message=updateParamsBinding(dbm,jsonParam.getString("projectId"));
		}		
		return message;
	}
	
	/**
	 * Updates the binding if one matching dbm exists and inserts it otherwise. The DAO's boolean
	 * results are not checked, so "success" means only that no exception was thrown.
	 */
	private String updateParamsBinding(DataPortBindingModel dbm,String projectId){
		String info="failure";
		try{
			boolean isExtist=iDpExtDao.isExistBinding(dbm);
			if(isExtist){
				iDpExtDao.updateParamsBindingCols(dbm);
			}else{
				iDpExtDao.paramsBindingCols(dbm, projectId);
			}
			info="success";
		}catch(Exception e){
			e.printStackTrace();
		}	
		
		return info;
	}

	/**
	 * Each comma-separated id is deleted on its own, and a null id becomes 0. A failure on one id
	 * sets "failure", but the loop goes on with the rest. The empty second argument is the
	 * column-name form that delDataByCondition uses with id 0.
	 */
	public String deleteParamsBindingCols(String bindingId, String projectId) {
		
		String message="success";
		
		String[] ids=bindingId.split(",");
		
		for(int i=0;i<ids.length;i++){
			try{
				String id=StringUtil.checkIsNullReturnDefault(ids[i], "0");
				iDpExtDao.setDatabase(Integer.valueOf(projectId));
                iDpExtDao.deleteParamsBindingCols(Integer.valueOf(id),"");
			}catch(Exception e){
				message="failure";
				e.printStackTrace();
			}
		}		
		
		return message;
	}

	/**
	 * Returns null when the DAO throws SQLException.
	 */
	public List<Map> loadBindingData(JSONObject jsonParam) {

		List<Map> list=null;		
		try{
			list=iDpExtDao.loadBindingData(jsonParam);
		}catch(SQLException e){
			Log.info(e.getMessage());
		}		
		return list;
	}

	/**
	 * Delegates directly with no exception handling.
	 */
	public List<Map> loadDataByDpId(JSONObject jsonparam) {
		
		return iDpExtDao.loadDataByDpId(jsonparam);
	}

	/**
	 * arrays[0] is a comma-separated list, arrays[1] a condition kind and arrays[2] the data port
	 * id. When the kind is "binding" and a delete succeeds, the port's bindings are reloaded and
	 * each is deleted by its cols_name with id 0. dpId is added to the caller's jsonParam in
	 * place. Only a SQLException marks "failure", and the loop continues with the next entry.
	 */
	public String delDataByCondition(String[] arrays, JSONObject jsonParam) {
		String message="success";		
		String[] colsArr=arrays[0].split(",");
		
		for(int i=0;i<colsArr.length;i++){
			try{	
			iDpExtDao.setDatabase(jsonParam.getInt("projectId"));
			boolean isDel=iDpExtDao.delDataByCondition(colsArr[i], arrays[1],Integer.valueOf(arrays[2]));
			if(isDel&&"binding".equals(arrays[1])){
				jsonParam.put("dpId", Integer.valueOf(arrays[2]));
				List<Map> list=iDpExtDao.loadBindingData(jsonParam);
				for(int n=0;n<list.size();n++){
					Object colsName=list.get(n).get("cols_name");
					iDpExtDao.deleteParamsBindingCols(0,colsName.toString());
				}
			}
			}catch(SQLException e){
				message="failure";
			}
		}
		
		return message;
	}
	
	/**
	 * Builds a type 0 binding from JSON keys and resolves fk_case_id, as a case name, to both the
	 * scene name and the case's primary key. It then updates the binding if it exists and inserts
	 * it otherwise. Returns info "success" only when the DAO reports true; a missing key, a failed
	 * lookup or a false result gives "fail".
	 */
	public JSONObject caseBingdingDP(JSONObject jsonparam) {
		 JSONObject result=new JSONObject();
		 String message="";
		try{
			DataPortBindingModel dbm = new DataPortBindingModel();
			dbm.setReqId(jsonparam.getInt("reqId"));
			dbm.setColsName(jsonparam.getString("headname"));
			dbm.setReqName(jsonparam.getString("reqName"));
			dbm.setParamsName(jsonparam.getString("paramName"));
			dbm.setChecks(jsonparam.getInt("checksrule"));
		    dbm.setDesc(jsonparam.getString("desc"));
			dbm.setDpId(jsonparam.getInt("dataportId"));
			dbm.setProjectId(jsonparam.getInt("project_id"));
			TestSet caseInfo = caseDao.getCaseInfoByCaseName(jsonparam.getString("fk_case_id"), jsonparam.getString("project_id"));
			dbm.setSceneName(caseInfo.getName());
			dbm.setFk_id( caseInfo.getPkId());
			dbm.setBindingDate(StringUtil.getNow().toString());
			dbm.setUserName(jsonparam.getString("created_user"));		
			dbm.setType(0);		
			boolean isExtist=iDpExtDao.isExistBinding(dbm);
			boolean isSuccess = false;	
			if(isExtist){			
				isSuccess=iDpExtDao.updateParamsBindingCols(dbm);
			}else{
				isSuccess= iDpExtDao.paramsBindingCols(dbm, jsonparam.getString("project_id"));
			}
			if(isSuccess)
			{
			   result.put("info", "success");
			}else
			{
			    result.put("info", "fail");
			}
		}catch(Exception ex)
		{
			result.put("info", "fail");
		}
		return result;
	}
	
	/**
	 * Resolves fk_case_id to the case's primary key and stores it in the caller's jsonparam as
	 * caseId before removing the bindings. Any exception gives "fail".
	 */
	public JSONObject removeDataport(JSONObject jsonparam) {
		JSONObject result=new JSONObject();
		 try{		 			
			TestSet caseInfo = caseDao.getCaseInfoByCaseName(jsonparam.getString("fk_case_id"), jsonparam.getString("project_id")); 
			jsonparam.put("caseId", caseInfo.getPkId());
			iDpExtDao.removeBindingCols(jsonparam);
			result.put("info", "success");

		}catch(Exception ex)
		{
			result.put("info", "fail");
		}
		return result;
	}

	/**
	 * Any exception, including a non-numeric projectId, gives "failure".
	 */
	public String updateDataState(int rowflag, String projectId) {
		String message="success";		
		
		try{			
			iDpExtDao.updateDataState(rowflag,Integer.valueOf(projectId));					
		}catch(Exception e){
			message="failure";
		}		
		return message;
	}

	public JSONObject configDBConn(JSONObject connInfo, String projectId)
	{
		return null;
	}

}
