/*
 * Keeps test-case spreadsheets under SVN version control for the case service. Each overriding
 * method reads its inputs from a JSON params object and drives the SVN client and spreadsheet
 * handler held in fields. It returns a JSON object holding either "info": "success" or an "error"
 * message; exceptions inside its try are logged instead of thrown. Case methods build the local
 * file as fileDir/caseName/CASE_caseName.xls and the repository path as
 * caseName/CASE_caseName.xls. Before any SVN call a method readies the client with init() or
 * setSVNClientManager(), and adding and committing first export the case's database rows to a
 * spreadsheet.
 */
package com.ixvavex.testcenter.service.impl.extend;

import com.ixvavex.io.IExcel;
import com.ixvavex.io.IOHandlerFactory;
import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.testcenter.service.impl.TcCaseServiceImpl;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class CaseServiceExtend extends TcCaseServiceImpl {
	private Logger log = Logger.getLogger(CaseServiceExtend.class);

	/**
	 * One client and one spreadsheet handler per service instance, shared by every method below.
	 */
	private ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
	private IExcel xlsHandler = IOHandlerFactory.getReqHandler();

	/**
	 * 导入工作副本
	 */
	@Override
	public JSONObject doImport(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		String workingCopyPath = params.getString("workingCopyPath");
		try {
			// The client is readied before each operation, here and in the other methods, rather
			// than once at construction.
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
	 * 创建项目目录
	 */
	@Override
	public JSONObject doMakeDir(JSONObject params) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		// The "projectName" value is passed as the directory to create.
		String importDir = params.getString("projectName");
		try {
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
	 * 测试代码
	 * @param args
	 */
	public static void main(String[] args) {
		CaseServiceExtend bean = new CaseServiceExtend();
		JSONObject params = new JSONObject();

		// Sample inputs; of these, only the path given to doModify is used.
		String projectId = "1";
		params.put("reqId", 11);
		params.put("reqName", "test88");
		String fileName = "REQ_REQ005.xls";
		String exportFilepath = "E:/svnTest";
		params.put("fileDir", exportFilepath);
		params.put("projectName", "D:\\workingCopyPath\\demo");

		ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
		svnClient.setSVNClientManager();
		try {
			svnClient.doModify("D:\\workingCopyPath\\demo");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * add
	 */
	@Override
	public JSONObject doAdd(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		String tableName = "";
		// A non-numeric projectId throws NumberFormatException here, before the try, so it is not
		// turned into an "error" entry.
		int proId = Integer.valueOf(projectId);
		String fileDir = params.getString("fileDir");
		String caseName = params.getString("CASENAME");

		try {
			// Example: caseName "login" and fileDir "E:/svnTest" give local file
			// "E:/svnTest/login/CASE_login.xls" and repository path "login/CASE_login.xls".
			String fileName = "CASE_" + caseName + ".xls";
			String tcFileDir = fileDir + "/" + caseName;
			String tcFilePath = tcFileDir + "/" + fileName;
			String svnFileDir = caseName;
			String svnFilePath = caseName + "/" + fileName;

			// Without a "tableName" entry the empty string initialised above is passed to the
			// query.
			if (params.get("tableName") != null)
				tableName = params.getString("tableName");

			Map objList = caseDao.queryCaseData(tableName, projectId);
			// The "fileName" entry is what lets the writer place CASE_<name>.xls under tcFileDir,
			// which tcFilePath then opens.
			objList.put("fileName", fileName);
			xlsHandler.writeCaseObjToExcel(objList, tcFileDir);

			svnClient.init();
			// The spreadsheet must already have been written by the step above, or opening it
			// throws and the add is reported as failed.
			InputStream stream = new FileInputStream(tcFilePath);
			svnClient.doAdd(svnFileDir, svnFilePath, stream);

			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doAdd is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}

	/**
	 * modify
	 */
	@Override
	public JSONObject doModify(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		int reqId = 0;
		int proId = Integer.valueOf(projectId);
		String fileDir = params.getString("fileDir");
		String caseName = params.getString("caseName");

		String fileName = "CASE_" + caseName + ".xls";
		String tcFileDir = fileDir + "/" + caseName;
		String tcFilePath = tcFileDir + "/" + fileName;

		try {
			svnClient.setSVNClientManager();

			// check file
			File caseFile = new File(tcFilePath);
			// Only a case whose spreadsheet exists locally can be updated; otherwise a fixed
			// message is returned without contacting the client further.
			if (!caseFile.isFile()) {
				objReturn.put("error", "非版本管理用例,无法更新！");
				return objReturn;
			}

			svnClient.doModify(tcFilePath);

			JSONObject data = new JSONObject();
			data = xlsHandler.readTestObjFromExcel(tcFilePath);

			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doModify is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}

		return objReturn;
	}

	/**
	 * delete
	 */
	@Override
	public JSONObject doDelete(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		int reqId = 0;
		String fileDir = params.getString("fileDir");
		String caseName = params.getString("caseName");

		String fileName = "CASE_" + caseName + ".xls";
		String tcFileDir = fileDir + "/" + caseName;
		String tcFilePath = tcFileDir + "/" + fileName;

		// If deleting the local spreadsheet throws, the repository delete is skipped and only the
		// error is returned.
		try {
			// delete File
			xlsHandler.deleteTestObj(tcFilePath);

			svnClient.init();
			// Removes the whole caseName directory from the repository, not just the spreadsheet.
			svnClient.doDelete(caseName);

			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doDelete is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}

		return objReturn;
	}

	/**
	 * commit
	 */
	@Override
	public JSONObject doCommit(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		int reqId = 0;
		int proId = Integer.valueOf(projectId);
		String fileDir = params.getString("fileDir");
		String caseName = params.getString("caseName");

		String fileName = "CASE_" + caseName + ".xls";
		String tcFileDir = fileDir + "/" + caseName;
		// The fresh export is written to a TEMP folder beside the case folders, so the tracked
		// file stays unchanged until the commit.
		String tcTempFileDir = fileDir + "/TEMP";
		String tcFilePath = tcFileDir + "/" + fileName;

		// Connecting is tried on its own so an unreachable server gets its own message; this
		// return is outside the try below, so no TEMP cleanup runs.
		try {// connect svn
			svnClient.init();
		} catch (Exception e) {
			objReturn.put("error", "无法连接到SVN服务器！");
			log.error(e.getMessage());
			return objReturn;
		}

		try {

			// check file
			File file = new File(tcFilePath);
			// A case never added has no local spreadsheet and cannot be committed.
			if (!file.isFile()) {
				objReturn.put("error", "非版本管理用例,无法提交！");
				return objReturn;
			}

			// write the case's current data to TEMP and commit it over the file added, at the path doAdd used (as the dictionary does)
			Map objList = caseDao.queryCaseData(params.getString("tableName"), projectId);
			objList.put("fileName", fileName);
			xlsHandler.writeCaseObjToExcel(objList, tcTempFileDir);
			// The client receives the tracked file and the fresh TEMP export as two streams for
			// the same repository path.
			svnClient.doCommit(caseName, caseName + "/" + fileName, new FileInputStream(tcFilePath),
					new FileInputStream(tcTempFileDir + "/" + fileName));

			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doCommit is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		} finally {
			try {
				// delete File
				xlsHandler.deleteTestObj(tcTempFileDir);
			} catch (Exception e) {
				log.info("delete file fail " + e.getMessage());
				e.printStackTrace();
			}
		}

		return objReturn;
	}

	/**
	 * checkout
	 */
	@Override
	public JSONObject doCheckout(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		// The working-copy path is passed through to the client unchanged.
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

}
