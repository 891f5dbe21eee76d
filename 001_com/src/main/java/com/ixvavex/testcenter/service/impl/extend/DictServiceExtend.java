/*
 * Keeps data-dictionary files under SVN by overriding the SVN operations of TcDataDicServiceImpl.
 * Each operation reads its inputs from the params JSON and calls the shared svnClient, after first
 * calling either setSVNClientManager or init on it. Add and commit first write the dictionary's
 * items, loaded through the inherited dataDicDao, to an Excel file through xlsHandler. Every
 * operation catches its own exceptions and returns a JSONObject holding either "info": "success"
 * or an "error" message, so callers must inspect the result rather than rely on an exception.
 */
package com.ixvavex.testcenter.service.impl.extend;

import com.ixvavex.io.IExcel;
import com.ixvavex.io.IOHandlerFactory;
import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.testcenter.service.impl.TcDataDicServiceImpl;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class DictServiceExtend extends TcDataDicServiceImpl {
	private Logger log = Logger.getLogger(DictServiceExtend.class);
	
	/**
	 * One client per service instance, shared by all operations; each method prepares it again
	 * before use, so no method depends on setup done by an earlier call.
	 */
	private ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
	
	private IExcel xlsHandler = IOHandlerFactory.getReqHandler();
	/**
	 * 导入项目至svn库中
	 * @param params 项目信息
	 */
	@Override
	public JSONObject doImport(JSONObject params,int dictId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		// Read before the try block, so a missing "workingCopyPath" key escapes as a JSON
		// exception instead of becoming an "error" entry; the other methods read their params the
		// same way.
		String workingCopyPath = params.getString("workingCopyPath");
		try {
			// init svnurl
			svnClient.setSVNClientManager();
			svnClient.doImport(workingCopyPath);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doImport is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
	/**
	 * 在svn库中创建目录
	 * @param params
	 */
	@Override
	public JSONObject doMakeDir(JSONObject params) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		String importDir = params.getString("projectName");
		try {
			// init svnurl
			svnClient.setSVNClientManager();
			svnClient.doMakeDir(importDir);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doMakeDir is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
	
	/**
	 * 添加数据字典文件至svn库
	 * @param params
	 * @param dictId 
	 */
	@Override
	public JSONObject doAdd(JSONObject params,int dictId) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
		int itemsId = 0;
		String fileDir = params.getString("fileDir");
		String dictName = params.getString("dictName");
		// For fileDir "/data" and dictName "city", the local file is "/data/city/DICT_city.xls"
		// and the repository path is "city/DICT_city.xls".
		String fileName = "DICT_" + dictName + ".xls";
		String tcFileDir = fileDir + "/" + dictName;
		String tcFilePath = tcFileDir + "/" + fileName;
		String svnFileDir = dictName;
		String svnFilePath = dictName+"/"+fileName;
		try {
			// Selects the project database first, so the following item lookup reads that
			// project's dictionary.
			dataDicDao.setDatabase(params.getInt("projectId"));
			
			JSONObject objList = dataDicDao.getDictItemsById(0, dictId);
			// The file name is passed to the Excel writer inside the item object, which is written
			// into tcFileDir; tcFilePath must name the same file for the following read to find
			// it.
			objList.put("fileName", fileName);
			xlsHandler.writeDictObjToExcel(objList, tcFileDir);
			
			svnClient.init();
			InputStream stream = new FileInputStream(tcFilePath);
			// The repository directory and the file path are both given, so the directory named
			// after the dictionary is where the file is added.
			svnClient.doAdd(svnFileDir,svnFilePath, stream);
			objReturn.put("info", "success");
		} catch (Exception e) {
			e.printStackTrace();
			String message = "doAdd is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
	/**
	 * 检出工作副本
	 * @param params 
	 * @param projectName
	 */
	@Override
	public JSONObject doCheckout(JSONObject params,String projectName) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		String workingCopyPath = params.getString("workingCopyPath");
		
		try {
			svnClient.setSVNClientManager();
			svnClient.doCheckout(workingCopyPath);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doCheckout is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}

	/**
	 * 修改数据字典文件
	 * @param params
	 */
	public JSONObject doModify(JSONObject params,int dictId) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
		String fileDir = params.getString("fileDir");
		String dictName = params.getString("dictName");
		String fileName = "DICT_" + dictName + ".xls";
		String tcFileDir = fileDir + "/" + dictName;
		String tcFilePath = tcFileDir + "/" + fileName;
		try {
			svnClient.setSVNClientManager();
			// The client works on the local file path here, while add, delete and commit use
			// repository-relative paths.
			svnClient.doModify(tcFilePath);
			JSONObject data = new JSONObject();
			// Reads the file back after the SVN step; an unreadable file still turns the result
			// into an error, even though the SVN step already ran.
			data = xlsHandler.readDictObjFromExcel(tcFilePath);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doModify is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
	/**
	 * 删除数据字典文件及其数据项
	 * @param params
	 */
	@Override
	public JSONObject doDelete(JSONObject params,int dictId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		int itemsId = 0;
		String fileDir = params.getString("fileDir");
		String dictName = params.getString("dictName");
		String fileName = "DICT_" + dictName + ".xls";
		String tcFileDir = fileDir + "/" + dictName;
		String tcFilePath = tcFileDir + "/" + fileName;
		try {
			dataDicDao.setDatabase(params.getInt("projectId"));
			// Steps run in order: local file, database items, then the repository directory. A
			// failure part way leaves the earlier steps done and returns only an error message.
			xlsHandler.deleteTestObj(tcFilePath);
			dataDicDao.deleteItemsByDictId(dictId);
			
			dataDicDao.getDataItems(dictId, params.getInt("projectId"));
			svnClient.init();
			// Removes the whole directory named after the dictionary in the repository, not only
			// the Excel file.
			svnClient.doDelete(dictName);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doDelete is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
	/**
	 * 提交数据字典文件
	 * @param params
	 */
	@Override
	public JSONObject doCommit(JSONObject params,int dictId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		int itemsId = 0;
		String fileDir = params.getString("fileDir");
		String dictName = params.getString("dictName");
		String fileName = "DICT_" + dictName + ".xls";
		String tcFileDir = fileDir + "/" + dictName;
		// Fresh items are exported to a sibling "TEMP" directory so the existing working file
		// stays intact for comparison.
		String tcTempFileDir = fileDir + "/" + "TEMP";
		String tcFilePath = tcFileDir + "/" + fileName;
		try {
			dataDicDao.setDatabase(params.getInt("projectId"));
			String svnFileDir = dictName;
			String svnFilePath = dictName+"/"+fileName;
			JSONObject objList = dataDicDao.getDictItemsById(0, dictId);
			objList.put("fileName", fileName);
			xlsHandler.writeDictObjToExcel(objList, tcTempFileDir);
			svnClient.init();
			// The existing file at tcFilePath, normally written by doAdd, is the old side of the
			// commit; if it is absent, FileInputStream throws and the commit is reported as an
			// error.
			InputStream oldStream = new FileInputStream(tcFilePath);
			InputStream newStream = new FileInputStream(tcTempFileDir + "/" + fileName);
			// The client receives the old and new contents as two streams and commits the change
			// under the dictionary's directory.
			svnClient.doCommit(svnFileDir,svnFilePath, oldStream,newStream);
			objReturn.put("info", "success");
		} catch (Exception e) {
			e.printStackTrace();
			String message = "提交失败" + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}finally{
			try {
				// Runs whether or not the commit succeeded, so the TEMP export never outlives the
				// call; a failure here is only logged and does not change the returned result.
				xlsHandler.deleteTestObj(tcTempFileDir);
			} catch (Exception e) {
				log.info("delete file fail "+e.getMessage());
				e.printStackTrace();
			}
		}
		return objReturn;
	}
	
	public List getDataItems(JSONObject dictionary) {
		return null;
	}

	public JSONObject storeDataItems(JSONObject dictionary) {
		return null;
	}

	public JSONObject updateDataItems(JSONObject dictionary) {
		return null;
	}

	public JSONObject deleteDataItems(JSONObject dictionary) {
		return null;
	}

	public boolean importDataItems(JSONObject dictionary) {
		return false;
	}

	public void exportDataItems(JSONObject dictionary) throws Exception {
	}

	public JSONObject delDataDicInfo(JSONObject dictionary) {
		return null;
	}

	public JSONArray loadDataDicTree(JSONObject dictionary) throws Exception {
		return null;
	}

	public JSONArray returnDictModelByName(JSONObject dictionary) {
		return null;
	}

	public JSONArray queryItemsValue(JSONObject dictionary) throws Exception {
		return null;
	}

	public JSONArray storeDataDic(JSONObject dictionary) {
		return null;
	}

	public JSONObject updateDataDic(JSONObject dictionary) {
		return null;
	}

	public JSONArray loadDataItemsList(JSONObject dictionary) {
		return null;
	}

}
