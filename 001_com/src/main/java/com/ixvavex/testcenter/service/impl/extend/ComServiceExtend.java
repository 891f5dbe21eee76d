/*
 * Manages a tree of components kept as per-component Excel files in a local working directory that
 * is mirrored into an SVN repository. Each public operation reads paths and names from a JSON
 * request and builds matching local and repository paths. Before an SVN call it primes the shared
 * svnClient with setSVNClientManager or init, then writes component data through xlsHandler and
 * uses objComExtDao for component rows and ZJ values. Most operations report their outcome in the
 * returned JSONObject under "info", "error" or "detection" rather than throwing; doAdd can still
 * throw before it does any work, as noted there.
 */
package com.ixvavex.testcenter.service.impl.extend;

import com.ixvavex.io.IExcel;
import com.ixvavex.io.IOHandlerFactory;
import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.testcenter.service.impl.TcComServiceImpl;
import com.ixvavex.testcenter.util.exception.TestCenterException;
import com.lormeria.component.ComponentTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class ComServiceExtend extends TcComServiceImpl {

	private Logger log = Logger.getLogger(ComServiceExtend.class);
	/**
	 * One SVN client serves every call on this instance, so each operation re-primes it before use
	 * instead of relying on state left by an earlier call.
	 */
	private ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
	private IExcel xlsHandler = IOHandlerFactory.getReqHandler();

	/**
	 * 通过树上的节点名字查找对应的组件
	 * 
	 * @param comName
	 * @param projectId
	 * @return
	 */
	public ComponentTreeNode returnComponentInfo(String comName, String projectId) {

		ComponentTreeNode node = null;
		try {
			// Any failure in the DAO lookup is swallowed, so a null return means either no match
			// or an error.
			node = objComExtDao.returnComponentInfo(comName, projectId);
		} catch (Exception e) {
		}
		return node;
	}

	public JSONObject doImport(JSONObject params, String projectId) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
		String workingCopyPath = params.getString("workingCopyPath");

		try {
			// The client is primed before the import; if priming or the import throws, the message
			// goes under "error" and "info" is not set.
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

	public JSONObject doMakeDir(JSONObject params) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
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
	 * Both the project id parse and the client priming sit outside any try, so a non-numeric
	 * projectId or a priming failure escapes to the caller instead of landing in objReturn.
	 */
	public JSONObject doAdd(JSONObject params, String projectId) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
		svnClient.setSVNClientManager();
		int comId = 0;
		int proId = Integer.valueOf(projectId);
		String fileDir = params.getString("fileDir");
		String comName = params.getString("comName");
		String isPNode = params.getString("isPNode");
		String comPath = params.getString("nodePath");
		String svnDir = params.getString("projectName");
		
		// Each missing directory level is created locally and in SVN in the same step, so the two
		// trees keep the same shape. For example, fileDir "/wc/P", projectName "P" and model "M"
		// give local "/wc/P/M" and repository "/P/M".
		File project_dir = new File(fileDir);
		if (!project_dir.exists()) {
			try {
				project_dir.mkdirs();
				svnClient.doMakeDir("/" + params.getString("projectName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fileDir += "/" + params.getString("model");
		File model_dir = new File(fileDir);
		if (!model_dir.exists()) {
			try {
				model_dir.mkdirs();
				svnClient.doMakeDir("/" + params.getString("projectName") + "/" + params.getString("model"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		svnDir += "/" + params.getString("model");
		// With nodePath "a/b" the loop creates "/wc/P/M/a" and then "/wc/P/M/a/b", and the
		// matching "/P/M/a" and "/P/M/a/b". An empty nodePath splits to a single empty element,
		// which yields the path suffix "/".
		String[] nodePath = comPath.split("/");
		// 路径生成
		String pathTemp = "";
		for (int i = 0; i < nodePath.length; i++) {
			pathTemp += "/" + nodePath[i];
			File file_dir = new File(fileDir + pathTemp);
			if (!file_dir.exists()) {
				try {
					file_dir.mkdirs();
					svnClient.doMakeDir("/" + params.getString("projectName") + "/" + params.getString("model")
							+ pathTemp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The second loop rebuilds the same suffix, here "/a/b", so fileDir becomes "/wc/P/M/a/b"
		// and svnDir becomes "P/M/a/b". The repository path has no leading slash at this point.
		svnDir += pathTemp;
		pathTemp = "";
		for (int j = 0; j < nodePath.length; j++) {
			pathTemp += "/" + nodePath[j];
		}
		fileDir += pathTemp;
		List comGroup = null;
		// 是一级组件节点
		if (isPNode.equals("Yes")) {

			try {
				// A first-level node may group several components; each element carries a comList,
				// and the MODULENAME of its first entry names that component's file and subfolder.
				comGroup = objComExtDao.getComGroupByName(proId, comName);
				JSONObject objList = null;
				for (Object obj : comGroup) {
					objList = (JSONObject) obj;
					List<Map<String, Object>> cList = (List<Map<String, Object>>) objList.get("comList");
					Map<String, Object> cMap = cList.get(0);
					// The same objReturn is passed in and handed back on each pass, so keys from
					// every component accumulate. A later success does not remove an earlier
					// "error".
					objReturn = addMFile(objList, cMap.get("MODULENAME").toString(), fileDir, objReturn, svnDir);
				}

			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} else {// 是非一级组件节点
			// When comId is absent it stays 0 and is passed to the DAO lookup as is.
			if (params.get("comId") != null) {
				comId = params.getInt("comId");
			}
			JSONObject objList = null;
			try {
				objList = objComExtDao.getComponentById(proId, comId);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<Map<String, Object>> cList = (List<Map<String, Object>>) objList.get("comList");
			Map<String, Object> cMap = cList.get(0);
			addMFile(objList, cMap.get("MODULENAME").toString(), fileDir, objReturn, svnDir);
		}
		return objReturn;
	}

	/**
	 * With fName "Login" and fileDir "/wc/P/M/a", the local file is
	 * "/wc/P/M/a/Login/COM_Login.xls" and the repository file is "P/M/a/Login/COM_Login.xls".
	 */
	public JSONObject addMFile(JSONObject objList, String fName, String fileDir, JSONObject objReturn, String svnDir) {

		try {
			String fileName = "COM_" + fName + ".xls";
			objList.put("fileName", fileName);
			String tcFileDir = fileDir + "/" + fName;
			String tcFilePath = tcFileDir + "/" + fileName;
			String svnFileDir = svnDir + "/" + fName;
			String svnFilePath = svnDir + "/" + fName + "/" + fileName;
			File comFile = new File(tcFilePath);
			// The workbook is generated and added only when the local file is missing. An existing
			// file is left untouched and still reports "success".
			if (!comFile.exists()) {
				xlsHandler.writeComObjToExcel(objList, tcFileDir);
				svnClient.init();
				InputStream stream = new FileInputStream(tcFilePath);
				svnClient.doAdd(svnFileDir, svnFilePath, stream);
			}
			objReturn.put("info", "success");
		} catch (Exception e) {
			e.printStackTrace();
			String message = "doAdd is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}

	public JSONObject doModify(JSONObject params, String projectId) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
		int comId = 0;
		Integer.valueOf(projectId).intValue();
		String fileDir = params.getString("fileDir");
		String comName = params.getString("comName");
		String isPNode = params.getString("isPNode");
		String comPath = params.getString("nodePath");
		String fileName = "COM_" + comName + ".xls";
		// For a first-level node ("Yes") the target is the node directory itself; for "Not" the
		// component's own subfolder is appended. The whole directory or the single file is then
		// updated to match.
		String tcFileDir = fileDir + "/" + params.getString("model") + "/" + comPath;

		// 非一级组件
		if (isPNode.equals("Not")) {
			tcFileDir += "/" + comName;
		}
		String tcFilePath = tcFileDir + "/" + fileName;
		// Both guards return before any SVN or DAO call. A missing folder and an unversioned
		// folder give different error messages.
		File addFile = new File(tcFileDir);
		boolean flag = addFile.exists();
		if (!flag) {
			objReturn.put("error", "\u975e\u7248\u672c\u7ba1\u7406\u7ec4\u4ef6\uff01");
			return objReturn;
		}
		if (!SVNWCUtil.isVersionedDirectory(addFile)) {
			objReturn.put("error", "\u672a\u68c0\u51fa\u6587\u4ef6\uff0c\u65e0\u6cd5\u66f4\u65b0\uff01");
			return objReturn;
		}
		try {
			if (params.get("comId") != null) {
				comId = params.getInt("comId");
			}
			svnClient.setSVNClientManager();
			if (isPNode.equals("Yes")) {
				svnClient.doModify(tcFileDir);
			} else {
				svnClient.doModify(tcFilePath);
			}
			JSONObject jsonObject = new JSONObject();
			// 获取重名组件ZJ
			jsonObject.put("ZJ", xlsHandler.getAllZJ(tcFileDir));
			jsonObject.put("isModify", "Yes");
			jsonObject.put("projectId", projectId);
			Object rst = null;
			// 更新zj
			rst = objComExtDao.updateOrSaveZj(jsonObject);
			// 更新无重名
			if (rst.equals("true")) {
				objReturn.put("detection", "\u5df2\u7ecf\u5b8c\u6210\u66f4\u65b0\uff01");
			} else {
				objReturn.put("detection", "\u65e0\u6cd5\u66f4\u65b0\u91cd\u540d\u7ec4\u4ef6 " + rst + " \uff01");
			}
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doModify is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}

	public JSONObject doDelete(JSONObject params, String projectId) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
		int comId = 0;
		String fileDir = params.getString("fileDir");
		String comName = params.getString("comName");
		String fileName = "COM_" + comName + ".xls";
		// For model "M", nodePath "a" and comName "X", comPath is "M/a/X". The local file sits
		// under fileDir, while the SVN delete targets "P/M/a/X".
		String comPath = params.getString("model") + "/" + params.getString("nodePath") + "/" + comName;
		String tcFileDir = fileDir + "/" + comPath;
		String tcFilePath = tcFileDir + "/" + fileName;
		try {
			if (params.get("comId") != null) {
				comId = params.getInt("comId");
			}
			// The steps run in order: local file, then database rows, then repository. If a step
			// throws, the steps after it are skipped and only the message is returned.
			xlsHandler.deleteTestObj(tcFilePath);
			objComExtDao.deleteComponentData(comId, Integer.valueOf(projectId));
			svnClient.init();
			svnClient.doDelete(params.getString("projectName") + "/" + comPath);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doDelete is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}

	public JSONObject doCommit(JSONObject params, String projectId) {

		JSONObject objReturn = new JSONObject();
		int comId = 0;
		int proId = Integer.valueOf(projectId);
		List comGroup = null;
		String fileDir = params.getString("fileDir");
		String comName = params.getString("comName");
		String isPNode = params.getString("isPNode");
		String comPath = params.getString("nodePath");
		String svnDir = params.getString("projectName");
		
		File project_dir = new File(fileDir);
		if (!project_dir.exists()) {
			try {
				project_dir.mkdirs();
				svnClient.doMakeDir("/" + params.getString("projectName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fileDir += "/" + params.getString("model");
		File model_dir = new File(fileDir);
		if (!model_dir.exists()) {
			try {
				model_dir.mkdirs();
				svnClient.doMakeDir("/" + params.getString("projectName") + "/" + params.getString("model"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		svnDir += "/" + params.getString("model");
		String[] nodePath = comPath.split("/");
		// 路径生成
		String pathTemp = "";
		for (int i = 0; i < nodePath.length; i++) {
			pathTemp += "/" + nodePath[i];
			File file_dir = new File(fileDir + pathTemp);
			if (!file_dir.exists()) {
				try {
					file_dir.mkdirs();
					svnClient.doMakeDir("/" + params.getString("projectName") + "/" + params.getString("model")
							+ pathTemp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		svnDir += pathTemp;
		pathTemp = "";
		for (int j = 0; j < nodePath.length; j++) {
			pathTemp += "/" + nodePath[j];
		}
		fileDir += pathTemp;
		// 一级组件
		if (isPNode.equals("Yes")) {
			// comId is read here, but only the group lookup by name below decides which components
			// are committed.
			if (params.get("comId") != null) {
				comId = params.getInt("comId");
			}
			try {
				comGroup = objComExtDao.getComGroupByName(proId, comName);
				JSONObject objList = null;

				for (Object obj : comGroup) {
					objList = (JSONObject) obj;
					List<Map<String, Object>> cList = (List<Map<String, Object>>) objList.get("comList");
					Map<String, Object> cMap = cList.get(0);
					objReturn = commitMFile(objList, cMap.get("MODULENAME").toString(), fileDir, objReturn, svnDir);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {// 获取非一级组件, comList
			if (params.get("comId") != null) {
				comId = params.getInt("comId");
			}
			try {
				JSONObject objList = objComExtDao.getComponentById(proId, comId);
				List<Map<String, Object>> cList = (List<Map<String, Object>>) objList.get("comList");
				Map<String, Object> cMap = cList.get(0);
				objReturn = commitMFile(objList, cMap.get("MODULENAME").toString(), fileDir, objReturn, svnDir);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objReturn;
	}

	public JSONObject commitMFile(JSONObject objList, String fName, String fileDir, JSONObject objReturn, String SVNDir) {

		try {
			// 生成组件文件
			String fileName = "COM_" + fName + ".xls";
			objList.put("fileName", fileName);
			String tcFileDir = fileDir + "/" + fName;
			String tcFilePath = tcFileDir + "/" + fileName;
			String svnFileDir = SVNDir + "/" + fName;
			String svnFilePath = svnFileDir + "/" + fileName;
			// 上传
			File addFile = new File(fileDir + "/" + fName + "/" + fileName);
			if (addFile.exists()) {
				xlsHandler.writeComObjToExcel(objList, tcFileDir);
				svnClient.init();
				InputStream commitStream = new FileInputStream(tcFilePath);
				svnClient.doCommit(svnFileDir, svnFilePath, commitStream, commitStream);
				objReturn.put("info", "\u63d0\u4ea4\u6210\u529f\uff01");
			} else {
				objReturn.put("info", "\u7ec4\u4ef6" + fName + "\u5c1a\u672a\u6dfb\u52a0\uff01");
			}
		} catch (Exception e) {
			// Exceptions here are printed only, so objReturn keeps whatever keys it already had.
			e.printStackTrace();
		}

		return objReturn;
	}

	public JSONObject doCheckout(JSONObject params, String projectId) throws TestCenterException {

		JSONObject objReturn = new JSONObject();
		String workingCopyPath = params.getString("workingCopyPath");
		String nodePath = params.getString("nodePath");
		try {
			// path points at the checked-out node folder,
			// workingCopyPath/projectName/model/nodePath, where ZJ values are read after the
			// checkout.
			String path = workingCopyPath + "/" + params.getString("projectName") + "/" + params.getString("model")
					+ "/" + nodePath;
			svnClient.setSVNClientManager();
			svnClient.doCheckout(workingCopyPath);
			JSONObject jsonObject = new JSONObject();
			// 获取重名组件ZJ
			jsonObject.put("ZJ", xlsHandler.getAllZJ(path));
			jsonObject.put("isModify", "Not");
			jsonObject.put("projectId", projectId);
			Object rst = null;
			// 存储zj
			rst = objComExtDao.updateOrSaveZj(jsonObject);
			// 无重名
			if (rst != null && rst.equals("true")) {
				objReturn.put("detection", "\u5df2\u7ecf\u5b8c\u6210\u68c0\u51fa\uff01");
			} else {
				objReturn.put("detection", rst + "\u7ec4\u4ef6\u5df2\u5b58\u5728\u65e0\u6cd5\u8fd8\u539f");
			}
		} catch (Exception e) {
			String message = "doCheckout is fail " + e.getMessage();
			log.error(message);
			// On failure only "detection" is set, so callers get no "error" key from this method.
			objReturn.put("detection", "\u68c0\u51fa\u5931\u8d25\uff01");
		}
		return objReturn;
	}
}
