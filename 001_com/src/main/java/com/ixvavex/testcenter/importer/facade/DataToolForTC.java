/*
 * Static entry points that move test-center data between the database and Excel files. Each export
 * method asks a DAO obtained from ServiceFactory for data and hands it to a DataSet or
 * DataSetExtend to write the file. Each import method first has a DataSet parse the file and
 * passes the parsed result to a DAO only after parsing succeeds. The two case-import methods
 * report problems as text built in a StringBuffer rather than by throwing. They are static
 * synchronized, so they share the class lock and never run at the same time. Several methods catch
 * exceptions and only print or log them, so callers get an empty or partial result instead of an
 * error.
 */
package com.ixvavex.testcenter.importer.facade;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.importer.dao.DATAManageDAO;
import com.ixvavex.testcenter.importer.dao.DATAManageDAOExtend;
import com.ixvavex.testcenter.importer.model.DataSet;
import com.ixvavex.testcenter.importer.model.DataSetExtend;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class DataToolForTC {

	/**
	 * 导出需求数据
	 * @param projectId
	 * @param id
	 * @param exportFilepath
	 */
	public static void extractReqData(int projectId, int id, String exportFilepath){
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		// The JSON from the DAO for this project and id is written straight to the path; no
		// exception is caught here, so any failure reaches the caller.
		JSONObject params = myDao.requirementData(projectId, id);
		new DataSet().exportReqToExcel(params, exportFilepath);
	}


	/**
	 * 导入需求数据到当前表
	 * @param projectId
	 * @param id
	 * @param exportFilepath
	 */
	public static void modifiedReqData(int projectId, int id, String exportFilepath){
		try{
			DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
			// Any failure while reading the file or updating through the DAO is printed and
			// swallowed, so the caller cannot tell whether the update happened.
			JSONObject params = new DataSet().readReqFromExcel(exportFilepath);
			myDao.modifiedReq(projectId, id, params);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 导出计划的数据
	 * @param projectId
	 * @param tableName
	 * @param exportFilepath
	 */
	public static void extractPlanData(String projectId, String tableName, String exportFilepath){
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		DataSet dataSet = myDao.extractPlanData(projectId, tableName);
		dataSet.exportPlanDataToExcelDoc(exportFilepath);
	}

	/**
	 * 导出用例集数据
	 * @param projectId
	 * @param tableName
	 * @param exportFilepath
	 */
	public static void extractSetData(String projectId, String tableName, String exportFilepath){
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		DataSet dataSet = myDao.extractSetData(projectId, tableName);
		dataSet.exportSetDataToExcelDoc(exportFilepath);
	}

	/**
	 * 导出用例数据
	 * @param projectId
	 * @param pk_id
	 * @param exportFilepath
	 */
	public static void extractCaseData(String projectId, String pk_id, String exportFilepath){
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		// Uses extractCaseData1, keyed by pk_id, where the plan and set exports pass a table name.
		DataSet dataSet = myDao.extractCaseData1(projectId, pk_id);
		dataSet.exportCaseDataToExcelDoc(exportFilepath);
	}

	/**
	 * 导出指定的用例数据
	 * 
	 * @param projectId
	 *            项目ID
	 * @param pk_id
	 *            用例索引值
	 * @param path
	 *            文件生成路径
	 * @param fileName
	 *            文件名称
	 * @param tier
	 * @param jsonArray
	 */
	public static boolean extractCaseData(Integer projectId, Integer pk_id, String path, String fileName,String tier, JSONArray jsonArray) {
		DataSetExtend extend = ServiceFactory.getInstance().getDataSetExtend();
		// Returns the export helper's result. Folder, file name, tier and jsonArray are passed
		// through unchanged.
		return extend.exportCaseDataToExcel(fileName, path, projectId, pk_id, tier, jsonArray);

	}

	/**
	 * 导入计划数据
	 * @param exportFilepath
	 * @return
	 */
	public static boolean importPlanData(String exportFilepath){
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		DataSet dataSet = new DataSet();
		// Parsing fills dataSet in place. The DAO sees it only when parsing returned true, so a
		// file that fails to parse yields false with no database call.
		boolean flag = dataSet.importPlanDataFromExcelDoc(exportFilepath);
		if(flag)
			return myDao.importPlanData(dataSet);
		else
			return false;
	}

	/**
	 * 导入接口集数据
	 * @param exportFilepath
	 * @return
	 * @throws Exception
	 */
	public static boolean importSetData(String exportFilepath) throws Exception{
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		DataSet dataSet = new DataSet();
		// Same order as importPlanData, but exceptions are not caught here and propagate through
		// the declared throws clause.
		boolean flag = dataSet.importSetDataFromExcelDoc(exportFilepath);
		if(flag)
			return myDao.importSetData(dataSet);
		else
			return false;
	}

	/**
	 * 导入用例数据到新表
	 * @param exportFilepath
	 * @param projectId
	 * @param username
	 * @param moduleType
	 * @param database 用例写入的库：测试中心页面为中心库 testcenter，flex 页面为项目库
	 * @return
	 */
	public static synchronized String importCaseData(String exportFilepath, Integer projectId, String username, Integer moduleType, String database){
		DATAManageDAOExtend myDao = ServiceFactory.getInstance().getDataManangeDAOExtend();
		StringBuffer sb = new StringBuffer();
		DataSet dataSet = new DataSet();
		List<String[]> dynTitleList = new ArrayList<String[]>();
		// Dynamic attribute names are fetched before parsing and handed to the parser. sb and
		// dynTitleList act as outputs that the parser fills.
		Map<String, Integer> dynAttMap = myDao.getDynamicAttributeNames(projectId, moduleType, 1);
		List<CaseBean> caseList = dataSet.importCaseDataFromExcelDoc(exportFilepath, sb, dynAttMap, dynTitleList);
		/*import case and attribute to db*/
		if(sb.length()>0){
			return   sb.toString();
		}else if(caseList!=null){
			try {
				// The DAO's message is appended to sb and becomes the returned string.
				String info = myDao.checkImportCase2(caseList, projectId, username, dynTitleList, database);
				sb.append(info);
			} catch (SQLException e) {
				// A SQLException becomes a fixed message. NumberFormatException and other
				// exceptions are only logged, which leaves sb empty, so the caller receives an
				// empty string.
				sb.append("数据库连接失败");
			} catch (NumberFormatException e) {
				Log.error(e.getMessage());
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
			return sb.toString();
		} else {
			// A null case list with an empty sb also returns an empty string.
			return sb.toString();
		}
	}

	
	public static synchronized String importCaseFromExcelForQC10(String exportFilepath, Integer projectId, String username){
		DATAManageDAOExtend myDao = ServiceFactory.getInstance().getDataManangeDAOExtend();
		StringBuffer sb = new StringBuffer();
		String columnsName = "";
		String flag = "";
		// Builds one column name and one placeholder per sequence number. For example, [3, 5]
		// gives columnsName ",attribute_3,attribute_5" and flag ",?,?".
		List<Integer> columns_seq = myDao.getColumnSeq(projectId, 4);
		int columnCount = columns_seq.size();
		for (Integer i : columns_seq) {
			columnsName = columnsName + ",attribute_"+i;
			flag += ",?";
		}
		DataSet dataSet = new DataSet();
		List<String[]> attributeValues = new  ArrayList<String[]>();
		// Only the column count reaches the parser, which fills attributeValues and may append
		// messages to sb.
		List<CaseBean> caseList = dataSet.importCaseFromExcelForQC10(exportFilepath, sb, attributeValues, columnCount);
		/*import case and attribute to db*/
		if(sb.length()>0){
			return   sb.toString();
		}else if(caseList!=null){
			try {
				// Unlike importCaseData, this call passes an empty dynamic-title list and takes
				// the target database from setDatabase for the project.
				String info= myDao.checkImportCase2(caseList, projectId, username, new ArrayList<String[]>(), myDao.setDatabase(projectId));
				sb.append(info);
			}catch (SQLException e) {
				// Only a SQLException adds text to the result. Other exceptions are logged, and
				// the general case also prints its stack trace.
				sb.append("数据库插入失败");
			} catch (NumberFormatException e) {
				Log.error(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(e.getMessage());
			}
			return sb.toString();
		} else {
			return sb.toString();
		}
	}
	
	
	
	/**
	 * 导出某个需求节点的数据
	 * @param projectId
	 * @param reqId
	 * @param exportFilepath
	 */
	public static void extractReqData(String projectId, String reqId, String exportFilepath, String lang){
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		DataSet dataSet = new DataSet("requiremnt");
		try {
			// The DAO fills dataSet in place. If it throws, the error is printed and the export
			// below still runs with whatever dataSet holds, so a partial or empty file can be
			// written.
			myDao.extractReqData(projectId, reqId, dataSet);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		dataSet.exportRequirementNodeToExcelDoc(exportFilepath, lang);
	}

	/**
	 * 导入excel文件中的需求数据，并按照树结构保存到数据库里
	 * @param projectId : 项目id
	 * @param exportFilepath : 保存到磁盘上的excel文件。
	 * @return
	 */
	public static String importReqDataFromExcel(String projectId, String username, String exportFilepath, String lang){
		DATAManageDAO myDao = ServiceFactory.getInstance().getDataManageDAO();
		// rv stays an empty string if parsing or the database step throws.
		String rv = "";
		DataSet dataSet = new DataSet("requiremnt");
		try {
			// The file is parsed into dataSet before the DAO is called. A parse failure skips the
			// database step entirely.
			dataSet.importRequirementNodeFromExcel(exportFilepath);
			rv = myDao.importReqDataFromExcel(projectId, username, dataSet, lang);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * 导入word文件里保存的需求数据，当前未实现，始终返回null
	 * @param exportFilepath : 保存到磁盘上的word文件。
	 * @return
	 */
	public String importReqByWord(String exportFilepath, String projectId){

		return null;
	}

    public static void main(String[] args) {
    	byte i = 2;
		byte j = 3;
	}

}
