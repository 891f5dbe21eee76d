/*
 * Moves requirement data between the project database, Excel workbooks on local disk and an SVN
 * repository. addReqFile, upReqFile, getReqHistory and restoreReq write or read a workbook in a
 * temporary folder and reach SVN through SVNClientUtils, using repository paths under
 * <projectName>\reqManage. The doAdd, doCommit, doModify, doDelete and doCheckout methods drive
 * the shared svnClient over a local tree shaped <model>/0/<RQID>/<RQID>/..., where each
 * requirement's workbook sits in a folder named by its RQID. After checkout, modify or rollback,
 * workbooks are read back into the database through extDAO. Failures come back as "info"/"error"
 * entries in the returned JSONObject instead of being thrown, and the trailing overrides convert
 * String project ids to the Integer overloads.
 */
package com.ixvavex.testcenter.service.impl.extend;

import com.ixvavex.io.IExcel;
import com.ixvavex.io.IOHandlerFactory;
import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.scm.svn.SVNClientImpl;
import com.ixvavex.testcenter.service.impl.TcRequirementServiceImpl;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Relies on the inherited extDAO for every database call; svnClient and xlsHandler are
 * per-instance and reused by all calls, and the SVN methods re-prepare svnClient
 * (setSVNClientManager or init) before each operation.
 */
public class ReqServiceExtend extends TcRequirementServiceImpl {
  
  /**
   * Used only by the svnClient-based methods; the SVNClientUtils-based methods print to stdout and
   * stack traces instead.
   */
  private Logger log = Logger.getLogger(ReqServiceExtend.class);
  
	/**
	 * SVN客户端对象
	 */
	private ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
	/**
	 * EXCEL处理对象
	 */
	private IExcel xlsHandler = IOHandlerFactory.getReqHandler();
  
  /**
	 * 提交单个需求（版本管理）
	 * 
	 * @param reqObj
	 * @return
	 */
	public JSONObject addReqFile(JSONObject reqObj) {

		JSONObject returnObj = new JSONObject();
		// 生成临时文件夹名称（避免需求冲突）
		Long time = StringUtil.getTime();
		// Repository paths in this method are joined with backslashes, e.g. projectName "P" and
		// svnDirPath "a" give P\reqManage\a.
		String reqSvnRootPath = reqObj.getString("projectName") + "\\reqManage";
		String fileName = reqObj.getString("reqId") + ".xls";
		// The StringUtil.getTime value becomes a per-call subfolder, so the workbook path is
		// reqDriPath/<time>/<reqId>.xls.
		String localReqDirPath = reqObj.getString("reqDriPath") + "/" + time;
		String localReqFilePath = localReqDirPath + "/" + fileName;
		String reqSvnDirPath = reqSvnRootPath + "\\" + reqObj.getString("svnDirPath");
		File reqFileDir = new File(localReqDirPath);
		if (!reqFileDir.exists()) {
			reqFileDir.mkdirs();
		}
		System.out.println("add req to svn localhost path : " + localReqDirPath);
		try {
			// setDatabase must run before getReqDataById so the lookup targets this project's
			// database.
			extDAO.setDatabase(reqObj.getInt("projectId"));
			JSONObject objList = extDAO.getReqDataById(reqObj.getInt("projectId"), Integer.parseInt(reqObj.getString("reqId")));
			objList.put("fileName", fileName);
			// writeTestObjToExcel reads the "fileName" entry set just above, so the workbook lands
			// at localReqFilePath, the file uploaded below.
			xlsHandler.writeTestObjToExcel(objList, localReqDirPath);
			File file = new File(localReqFilePath);
			String logMessage = "创建" + reqObj.getString("reqName") + "目录";
			// Creates every missing directory along reqSvnDirPath before the repository is opened
			// on that path, since addFile needs the target directory to exist.
			SVNClientUtils.addAllDir(logMessage, reqSvnDirPath);
			SVNRepository repository = SVNClientUtils.createSVNRepository(reqSvnDirPath);
			SVNClientUtils.addFile(repository, reqObj.getString("remarks"), fileName, file);
			returnObj.put("info", "success");
			SVNClientUtils.close(repository);
		} catch (Exception e) {
			// On any failure, including a missing key in reqObj, the caller gets info "failure"
			// plus the exception message; the repository is not closed on this path.
			returnObj.put("errorInfo", e.getMessage());
			returnObj.put("info", "failure");
			e.printStackTrace();
		} finally {
			try {
				// The one-second pause runs whether or not the upload succeeded, before the
				// temporary files are removed below.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		// 删除本地临时文件及其目录
		File[] reqFiles = reqFileDir.listFiles();
		if (reqFiles != null && reqFiles.length > 0) {
			File reqFile = reqFiles[0];
			System.out.println("删除路径 : " + reqFile.getPath());
			System.out.println("是否删除成功 : " + reqFile.delete());
		}

		reqFileDir.delete();

		return returnObj;

	}

	/**
	 * 更新单个需求（版本管理）
	 * 
	 * @param reqObj
	 * @return
	 */
	public JSONObject upReqFile(JSONObject reqObj) {

		JSONObject returnObj = new JSONObject();
		// 生成临时文件夹名称（避免需求冲突）
		Long time = StringUtil.getTime();
		String reqSvnRootPath = reqObj.getString("projectName") + "\\reqManage";
		String fileName = reqObj.getString("reqId") + ".xls";
		String reqLocalDirPath = reqObj.getString("reqDriPath") + "/" + time;
		String reqLocalFilePath = reqLocalDirPath + "/" + fileName;
		String reqSvnDirPath = reqSvnRootPath + "\\" + reqObj.getString("svnDirPath");
		File reqLocalDir = new File(reqLocalDirPath);
		if (!reqLocalDir.exists()) {
			reqLocalDir.mkdirs();
		}
		System.out.println("update req to svn localhost path : " + reqLocalDirPath);
		try {
			extDAO.setDatabase(reqObj.getInt("projectId"));
			JSONObject objList = extDAO.getReqDataById(reqObj.getInt("projectId"), Integer.parseInt(reqObj.getString("reqId")));
			objList.put("fileName", fileName);
			xlsHandler.writeTestObjToExcel(objList, reqLocalDirPath);
			// oldData and newData are passed to modifyFile as the previous and new contents;
			// newData is the freshly written workbook.
			InputStream oldData = new ByteArrayInputStream("dfdsf".getBytes());
			InputStream newData = new FileInputStream(new File(reqLocalFilePath));
			SVNRepository repository = SVNClientUtils.createSVNRepository(reqSvnDirPath);
			SVNClientUtils.modifyFile(repository, reqObj.getString("remarks"), fileName, oldData, newData);
			returnObj.put("info", "success");
		} catch (Exception e) {
			e.printStackTrace();
			returnObj.put("errorInfo", e.getMessage());
			returnObj.put("info", "failuer");
			// The finally block still runs before this return, so the temporary folder is removed
			// on failure as well.
			return returnObj;
		} finally {
			// Cleanup runs after both success and failure, so the workbook is never left in
			// reqLocalDir after the call.
			File[] reqFiles = reqLocalDir.listFiles();
			if (reqFiles != null && reqFiles.length > 0) {
				File reqFile = reqFiles[0];
				reqFile.delete();
			}
			reqLocalDir.delete();
		}
		return returnObj;
	}

	/**
	 * 通过当前需求文件对应的的SVN路径获取该需求历史版本
	 * 
	 * @param reqObj
	 * @return
	 */
	public JSONObject getReqHistory(JSONObject reqObj) {

		JSONObject returnObj = new JSONObject();
		JSONArray reqHistoryArr = new JSONArray();

		String reqSvnRootPath = reqObj.getString("projectName") + "\\reqManage";

		// 查询当前节点的单个文件的版本历史（必须已提交入版本管理器）
		String svnDirPath = reqObj.getString("svnDirPath");
		// With a svnDirPath the history is for one file, e.g. P\reqManage\a\7.xls; an empty
		// svnDirPath queries the whole reqManage folder.
		if (svnDirPath != null && !svnDirPath.equals("")) {
			svnDirPath = reqSvnRootPath + "\\" + svnDirPath + "\\" + reqObj.getInt("reqId") + ".xls";
		} else {
			svnDirPath = reqSvnRootPath;
		}
		System.out.println("get req histrory svn path : " + svnDirPath);
		try {
			SVNRepository repository = SVNClientUtils.createSVNRepository(svnDirPath);
			// Each element is an SVNLogEntry; an empty collection gives an empty jsonArr with info
			// "success".
			Collection collection = SVNClientUtils.getHistoryVersion(repository, 0, -1);
			for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
				JSONObject reqHistory = new JSONObject();
				SVNLogEntry logEntry = (SVNLogEntry) iterator.next();
				reqHistory.put("revision", logEntry.getRevision());
				reqHistory.put("author", logEntry.getAuthor());
				reqHistory.put("message", logEntry.getMessage());
				reqHistory.put("date", StringUtil.getFormatDate(logEntry.getDate()));
				// Only the first changed path of each revision is recorded; a revision that
				// touched several files reports just one of them.
				Iterator localIterator = logEntry.getChangedPaths().entrySet().iterator();
				if (localIterator.hasNext()) {
					Object obj = localIterator.next();
					Map.Entry entry = (Map.Entry) obj;
					reqHistory.put("path", entry.getKey());
				}
				reqHistoryArr.add(reqHistory);
			}
			returnObj.put("jsonArr", reqHistoryArr);
			returnObj.put("info", "success");
			return returnObj;
		} catch (SVNException e) {
			returnObj.put("info", "failuer");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 回滚至历史版本
	 * 
	 * @param paramObj
	 * @return
	 */
	public JSONObject restoreReq(JSONObject paramObj) {
		JSONObject returnObj = new JSONObject();
		// 生成临时文件夹名称（避免需求冲突）
		Long time = StringUtil.getTime();
		String reqRootPath = paramObj.getString("projectName") + "\\reqManage";
		String reqLocalDirPath = paramObj.getString("reqDriPath") + "/" + time;
		// The "file path" is the temp directory itself: rollBackHistory writes into it and
		// getAllReq reads from it.
		String reqLocalFilePath = reqLocalDirPath;
		// Backslash-joined like the other reqManage paths, then turned to forward slashes at the
		// call below.
		String reqDirPath = reqRootPath + "\\" + paramObj.getString("svnDirPath") + "\\" + paramObj.getInt("reqId") + ".xls";
		JSONObject historyObj = paramObj.getJSONObject("historyObj");
		File reqLocalDir = new File(reqLocalDirPath);
		if (!reqLocalDir.exists()) {
			reqLocalDir.mkdirs();
		}
		System.out.println("restore req svn path : " + reqLocalDirPath);
		try {
			extDAO.setDatabase(paramObj.getInt("projectId"));
			// The regex "\\\\" matches one backslash, so P\reqManage\a\7.xls becomes
			// P/reqManage/a/7.xls.
			SVNClientUtils.rollBackHistory(reqDirPath.replaceAll("\\\\", "/"), historyObj.getLong("revision"),
					historyObj.getString("logMessage"), reqLocalFilePath);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("projectId", paramObj.getString("projectId"));
			// isModify "Not" is passed to updateOrSaveReq here and after checkout, while doModify
			// passes "Yes" for a directory reload.
			jsonObject.put("isModify", "Not");
			jsonObject.put("req", xlsHandler.getAllReq(reqLocalFilePath));
			extDAO.updateOrSaveReq(jsonObject);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("errorInfo", e.getMessage());
			returnObj.put("info", "failuer");
			e.printStackTrace();
		} finally {
			File[] reqFiles = reqLocalDir.listFiles();
			if (reqFiles != null && reqFiles.length > 0) {
				File reqFile = reqFiles[0];
				reqFile.delete();
			}
			reqLocalDir.delete();
		}
		return returnObj;
	}

	/**
	 * 需求版本导出功能前清除数据
	 * 
	 * @param filePath
	 */
	public static void clearReqSvnFile(String filePath) {
		// Empties filePath/scm but keeps the scm folder itself; a null or empty filePath, or a
		// missing scm folder, does nothing.
		if (filePath != null && !filePath.equals("")) {
			String scmDirStr = filePath + "/scm";
			File scmDir = new File(scmDirStr);
			File[] fileList = scmDir.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					File file = fileList[i];
					if (file.isDirectory()) {
						// Subfolders are emptied first because File.delete removes a directory
						// only when it is empty.
						dgClearReqSvnFile(file);
					}
					file.delete();
				}
			}
		}
	}

	/**
	 * 递归删除在版本管理器中已提交的所有需求文件
	 * 
	 * @param parentFile
	 */
	public static void dgClearReqSvnFile(File parentFile) {
		// Precondition: parentFile must be a listable directory, otherwise listFiles returns null
		// and the loop throws NullPointerException.
		File[] fileList = parentFile.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			File file = fileList[i];
			if (file.isDirectory()) {
				dgClearReqSvnFile(file);
			}
			// Depth-first: each child folder is emptied by the recursive call before being
			// deleted.
			file.delete();
		}
	}
	
  /**
	 * 导入代码
	 * 
	 * @param params
	 *            包含导入本地路径 workingCopyPath
	 * @param projectId
	 * @return
	 * @throws TestCenterException
	 */
	public JSONObject doImport(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		String workingCopyPath = params.getString("workingCopyPath");
		try {
			// The client is prepared on every call before doImport; failures are reported under
			// "error", not "info".
			svnClient.setSVNClientManager();

			// Backslashes become forward slashes, so C:\wc\p is imported as C:/wc/p.
			svnClient.doImport(workingCopyPath.replace("\\", "/"));
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doImport is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
	
  /**
	 * 创建项目第一级目录
	 * 
	 * @param params
	 *            包含项目名称 projectName
	 * 
	 * @return {"info":"success"}
	 * @throws TestCenterException
	 */
	public JSONObject doMakeDir(JSONObject params) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		String importDir = params.getString("projectName");
		try {
			// projectName is passed as the directory to create, one level deep.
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
		 * 生成SVN文件文件夹并添加需求
		 * 
		 * @param params
		 *            包含本地路径 fileDir、节点路径 nodePath 等
		 * @param projectId
		 * @return {"info":"success"} 或 {"error":...}
		 * @throws TestCenterException
		 */
		public JSONObject doAdd(JSONObject params, String projectId) throws TestCenterException {
			JSONObject objReturn = new JSONObject();
			// Integer.valueOf throws NumberFormatException for a non-numeric projectId before
			// anything is created.
			int proId = Integer.valueOf(projectId);
			// Each segment is either "0", the root folder, or a requirement id whose RQID names
			// the next folder down.
			String[] pNodes = params.getString("nodePath").split("/");
			List reqList = new ArrayList();
			//需求树
			extDAO.getTree(Integer.parseInt(params.get("reqId").toString()),proId,reqList);
			//生成文件所在的路径
			String fileDir = params.getString("fileDir");
			params.getString("reqName");
			String svnDir = params.getString("projectName");
			//SVN工厂
			svnClient.setSVNClientManager();
			//文件夹是否存在
			File project_dir = new File(fileDir);
			// The local project folder is fileDir itself, while its SVN twin is /<projectName>;
			// doMakeDir runs only when the local folder is new.
			if(!project_dir.exists()){
				try{
					project_dir.mkdirs();
					svnClient.doMakeDir("/"+params.getString("projectName"));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			fileDir = fileDir + "/" +params.getString("model");
			File model_dir = new File(fileDir);
			if(!model_dir.exists()){
				try{
					model_dir.mkdirs();
					svnClient.doMakeDir("/"+params.getString("projectName")+"/" +params.getString("model"));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			svnDir = svnDir + "/" +params.getString("model");
			
			// Example: fileDir D:/wc, projectName P, model M, nodePath "0/5": "0" gives D:/wc/M/0
			// and P/M/0; "5" adds requirement 5's workbook under those, then both paths gain
			// /<RQID of 5>.
			for (String object : pNodes) {
				if("0".equals(object)){
					//文件夹是否存在
					File root_dir = new File(fileDir + "/0");
					if(!root_dir.exists()){
						try{
							root_dir.mkdirs();
							svnClient.doMakeDir("/"+params.getString("projectName") + "/" + params.getString("model") + "/0");
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					fileDir = fileDir + "/0";
					svnDir = svnDir +"/0" ;
				}else{
				try {
					// A failed lookup is printed and skipped, leaving both paths unchanged for
					// that segment.
					JSONObject objList = extDAO.getReqDataById(proId, Integer.parseInt(object));
					List rList = (List) objList.get("reqList");
					Map rMap = (Map) rList.get(0);
					addMFile(objList,rMap.get("RQ.RQID").toString(), fileDir,objReturn,svnDir);
					fileDir = fileDir + "/" + rMap.get("RQ.RQID").toString();
					svnDir = svnDir +"/" + rMap.get("RQ.RQID");
				}catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
			// Adds the subtree beneath the last folder reached; objReturn collects status from
			// every addMFile call.
			createCNode(reqList,fileDir,objReturn,svnDir,proId);
			return objReturn;
		}
		
		/**
		 * Each reqList entry is a map with "rqid" and an optional "node" list of children, handled
		 * depth-first with child paths one RQID folder deeper.
		 */
		public void createCNode(List reqList,String fileDir,JSONObject objReturn,String svnDir,int proId){
				for (Object object : reqList) {
					Map req = (Map) object;
						try {
							JSONObject objList = extDAO.getReqDataById(proId, Integer.parseInt(req.get("rqid").toString()));
							List rList = (List) objList.get("reqList");
							Map rMap = (Map) rList.get(0);
						    addMFile(objList,rMap.get("RQ.RQID").toString(), fileDir,objReturn,svnDir);
						  //获取子集
							List rL = (List) req.get("node");
							if(rL != null && rL.size() > 0){
								String tFileDir = fileDir+ "/" + rMap.get("RQ.RQID").toString();
								String tSvnDir = svnDir + "/" + rMap.get("RQ.RQID").toString();
								createCNode(rL,tFileDir.trim(),objReturn,tSvnDir.trim(),proId);
							}
							
						} catch (Exception e) {
							// A failing node is printed and skipped, and its children are not
							// visited.
							e.printStackTrace();
						}
				}
		}
		
		/**
		 * 
		 * @param objList
		 * @param fName
		 * @param fileDir
		 * @param objReturn
		 * @param svnDir
		 * @return
		 */
		public JSONObject addMFile(JSONObject objList,String fName,String fileDir,JSONObject objReturn,String svnDir){
			// Adds REQ_<fName>.xls inside a folder named fName under fileDir, mirrored under
			// svnDir, and sets info "success" even when an earlier call already wrote "error" into
			// the shared objReturn.
			try {
				String fileName = "REQ_" + fName + ".xls";
				objList.put("fileName", fileName);
				//本地要使用的路径
				String tcFileDir = fileDir + "/"+fName;
				String tcFilePath = tcFileDir + "/" + fileName;
				//svn要使用的路径
				String svnFileDir = svnDir + "/"+fName;
				String svnFilePath = svnDir + "/"+fName+"/"+fileName;
				File comFile =  new File(tcFilePath);
				// An existing local workbook means the requirement was already added, so repeated
				// doAdd calls add only new ones.
				if(!comFile.exists()){
					xlsHandler.writeTestObjToExcel(objList,tcFileDir);
					// init prepares the client immediately before doAdd, which receives the SVN
					// folder, the file path and the workbook contents.
					svnClient.init();
					InputStream stream = new FileInputStream(tcFilePath);
					svnClient.doAdd(svnFileDir, svnFilePath,stream);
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
		
	/**
	 * 更新svn文件并同步需求数据
	 * 
	 * @param params
	 *            包含本地路径 fileDir、节点路径 nodePath 等
	 * @param projectId
	 * @return
	 * @throws TestCenterException
	 */
	public JSONObject doModify(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		// Stays 0 when params has no reqId.
		int reqId = 0;
		int proId = Integer.valueOf(projectId);
		extDAO.setDatabase(proId);
		String fileDir = params.getString("fileDir");
		String nodePath = params.getString("nodePath");
		String isPNode = params.getString("isPNode");
		
		String fileName = params.get("reqId")+".xls";
		// Example: fileDir D:/wc, model M, nodePath 0/R5 gives D:/wc/M/0/R5, and the file path
		// adds /<reqId>.xls.
		String tcFileDir = fileDir + "/" + params.getString("model")+"/"+nodePath;
		String tcFilePath = tcFileDir + "/" + fileName;
		File f = new File(tcFileDir);
		if(!f.exists()){
			objReturn.put("error", "请添加版本管理!");
			return objReturn;
		}
		// The folder must already be an SVN working copy, i.e. checked out, before it can be
		// modified.
		if(!SVNWCUtil.isVersionedDirectory(f)){
			objReturn.put("error", "请先检出需求!");
			return objReturn;
		}
		try {
			
			if(params.get("reqId") != null){
				reqId = params.getInt("reqId");
			}
			svnClient.setSVNClientManager();
			// "Yes" treats the node as a parent: the whole folder is sent to doModify and every
			// workbook in it is reloaded; otherwise only the single file is read back and saved
			// via modifiedReqData.
			if(isPNode.equals("Yes")){
				svnClient.doModify(tcFileDir);
				//重新拼装需求
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("projectId", projectId);
				jsonObject.put("isModify", "Yes");
				jsonObject.put("req", xlsHandler.getAllReq(tcFileDir));
				extDAO.updateOrSaveReq(jsonObject);
			}else{
				svnClient.doModify(tcFilePath);
				//更新需求
				JSONObject data = new JSONObject();
				data = xlsHandler.readTestObjFromExcel(tcFilePath);
				extDAO.modifiedReqData(proId, reqId, data);
			}
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doModify is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
  
	/**
	 * 删除单个文件（目录）
	 * 
	 * @param params
	 *            包含要删除的节点路径 nodePath 等
	 * @param projectId
	 * @return 是否删除成功
	 * @throws TestCenterException
	 */
	public JSONObject doDelete(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		int reqId = 0;
		String url = "CRM/SVN";
		String fileDir = params.getString("fileDir");
		String nodePath = params.getString("nodePath").replace("\\","/");
		String model = params.getString("model");
		
		String fileName = "REQ_"+params .get("reqId") + ".xls";
		// The local folder is fileDir/model/nodePath and the repository path is
		// projectName/model/nodePath, with nodePath backslashes already turned into slashes.
		String tcFileDir = fileDir + "/" + model+"/"+nodePath ;
    	String tcFilePath = params.getString("projectName")+"/"+model+"/"+nodePath ;
		try {
			if(params.get("reqId") != null){
				reqId = params.getInt("reqId");
			}
			// Local workbook data goes first, then the local folder, then the repository entry;
			// File.delete on the folder succeeds only if it is empty.
			xlsHandler.deleteTestObj(tcFileDir);
			File td = new File(tcFileDir);
			td.delete();
			svnClient.init();
			svnClient.doDelete(tcFilePath);
			objReturn.put("info", "success");
		} catch (Exception e) {
			String message = "doDelete is fail " + e.getMessage();
			log.error(message);
			objReturn.put("error", message);
		}
		return objReturn;
	}
	
	
	/**
	 * 提交文件
	 * 
	 * @param params
	 *            包含本地路径 fileDir、节点路径 nodePath 等
	 * @param projectId
	 * @return
	 * @throws TestCenterException
	 */
	public JSONObject doCommit(JSONObject params,String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		int proId = Integer.valueOf(projectId);
		extDAO.setDatabase(proId);
		// Same path walk as doAdd, but no folders are created, so the working copy must already
		// hold them.
		String[] pNodes = params.getString("nodePath").split("/");
		List reqList = new ArrayList();
		//需求树
		extDAO.getTree(Integer.parseInt(params.get("reqId").toString()),proId,reqList);
		//生成文件所在的路径
		String fileDir = params.getString("fileDir");
		String svnDir = params.getString("projectName");
		fileDir = fileDir + "/" +params.getString("model");
		svnDir = svnDir + "/" +params.getString("model");
		
		for (String object : pNodes) {
			if("0".equals(object)){
				fileDir = fileDir + "/0";
				svnDir = svnDir +"/0" ;
			}else{
			try {
				JSONObject objList = extDAO.getReqDataById(proId, Integer.parseInt(object));
				List rList = (List) objList.get("reqList");
				Map rMap = (Map) rList.get(0);
				fileDir = fileDir + "/" + rMap.get("RQ.RQID").toString();
				svnDir = svnDir +"/" + rMap.get("RQ.RQID");
			}catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
		
		try {
  		JSONObject objList = extDAO.getReqDataById(proId, Integer.parseInt(params.get("reqId").toString()));
			List rList = (List) objList.get("reqList");
			Map rMap = (Map) rList.get(0);
			// The walk's path ends with the selected requirement's folder, e.g. D:/wc/M/0/R5/R12;
			// replace removes every "/R12", giving D:/wc/M/0/R5, and commitMFile appends it back.
			commitMFile(objList,rMap.get("RQ.RQID").toString(),fileDir.replace("/"+rMap.get("RQ.RQID").toString(),"").trim(),objReturn,svnDir.replace("/"+rMap.get("RQ.RQID").toString(),"").trim());
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// The subtree is then committed from the selected requirement's own folder, with full
		// fileDir and svnDir as parents.
		commitCNode(reqList,fileDir,objReturn,svnDir,proId);
		
		return objReturn;
		
	}
	
	/**
	 * Mirrors createCNode, calling commitMFile for each node and recursing into "node" children
	 * one folder deeper.
	 */
	public void commitCNode(List reqList,String fileDir,JSONObject objReturn,String svnDir,int proId){
		for (Object object : reqList) {
			Map req = (Map) object;
				try {
					JSONObject objList = extDAO.getReqDataById(proId, Integer.parseInt(req.get("rqid").toString()));
					List rList = (List) objList.get("reqList");
					Map rMap = (Map) rList.get(0);
				  commitMFile(objList,rMap.get("RQ.RQID").toString(), fileDir,objReturn,svnDir);
					List rL = (List) req.get("node");
					if(rL != null && rL.size() > 0){
						String tFileDir = fileDir+ "/" + rMap.get("RQ.RQID").toString();
						String tSvnDir = svnDir + "/" + rMap.get("RQ.RQID").toString();
						commitCNode(rL,tFileDir.trim(),objReturn,tSvnDir.trim(),proId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 提交文件
	 */
	public JSONObject commitMFile(JSONObject objList,String fName,String fileDir,JSONObject objReturn,String SVNDir){
		// Commits <fName>.xls in folder fName only if that file already exists locally; it is
		// regenerated from the database data before the commit.
		try {
			//本地要使用的路径
			String fileName = fName + ".xls";
			objList.put("fileName", fileName);
			String tcFileDir = fileDir + "/" + fName;
			String tcFilePath = tcFileDir + "/" + fileName;
			//svn要使用的路径
			String svnFileDir = SVNDir + "/" + fName ;
			String svnFilePath = svnFileDir +"/"+ fileName;
			File addFile = new File(fileDir + "/" + fName + "/" + fileName);
			if(addFile.exists()){
			xlsHandler.writeTestObjToExcel(objList, tcFileDir);
			svnClient.init();
			InputStream commitStream = new FileInputStream(tcFilePath);
			// The same stream is passed as both content arguments of doCommit.
			svnClient.doCommit(svnFileDir, svnFilePath, commitStream, commitStream);
			objReturn.put("info", "提交成功！");
			}else{
				// A missing file just sets this info text; exceptions below are printed and do not
				// set "error".
				objReturn.put("info", "需求尚未添加！");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return objReturn;
	}
	
	
	/**
	 * 获取最新的文件到本地路径
	 * 
	 * @param params
	 *            包含检出的本地路径 workingCopyPath、节点路径 nodePath 等
	 * @param projectId
	 * @return
	 * @throws TestCenterException
	 */
	public JSONObject doCheckout(JSONObject params, String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject();
		String workingCopyPath = params.getString("workingCopyPath");
		Properties prop = new Properties();
		String nodePath = params.getString("nodePath");
		try {
			// scm.url is read from the properties file at SVNClientImpl.DEFAULT_CFG_DIR; a missing
			// file throws into the catch below.
			prop.load(new FileInputStream(SVNClientImpl.DEFAULT_CFG_DIR));
			String url = prop.getProperty("scm.url");
			if(nodePath != null && !nodePath.equals("")){
				 url += "/"+params.getString("projectName")+"/"+params.getString("model")+"/"+nodePath;
			}
			// Local node folder, e.g. workingCopyPath W, project P, model M, nodePath 0/R5 gives
			// W/P/M/0/R5.
			String path = workingCopyPath+"/"+params.getString("projectName")+"/"+params.getString("model")+"/"+nodePath;
			File file = new File(path);
			// 先检出，再看需求是否在工作副本中
			svnClient.setSVNClientManager();
			// The checkout covers the whole working copy; the node folder's existence is tested
			// only afterwards.
			svnClient.doCheckout(workingCopyPath);
			if(file.exists()){
			extDAO.setDatabase(Integer.parseInt(projectId));
			//重新组装需求
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("projectId", projectId);
			jsonObject.put("isModify", "Not");
			jsonObject.put("req", xlsHandler.getAllReq(path));
			Object obj = null;
			obj = extDAO.updateOrSaveReq(jsonObject);
			// A non-null result from updateOrSaveReq is reported as a failed restore inside the
			// info text.
			if (obj != null) {
				objReturn.put("info", "检出完成，无法还原需求:" + obj + "!");
			} else {
				objReturn.put("info", "检出完成，还原成功！");
			}
			}else{
				objReturn.put("info", "非版本管理需求，无法检出！");
			}
		} catch (Exception e) {
			String message = "doCheckout is fail " + e.getMessage();
			log.error(message);
			// Unlike the other svnClient methods, failures here go into "info", not "error".
			objReturn.put("info", message);
		}
		return objReturn;
	}

  /**
   * The only adapter running the other way, converting an Integer project id to its String form.
   */
  @Override
  public JSONObject getReqDataById(Integer projectId, int rqid) {
    return getReqDataById(String.valueOf(projectId), rqid);
  }

	/**
	 * These overrides accept the project id as a String and delegate to the Integer overload; a
	 * non-numeric id throws NumberFormatException.
	 */
	@Override
	public String[] addBroReq(String reqName, int status, int type, int parentRqid, String description, int proirity,
			String theme, String projectid, String userName) {
		return addBroReq(reqName, status, type, parentRqid, description, proirity, theme, Integer.valueOf(projectid), userName);
	}

	@Override
	public List getAll(String str, String projectid, String lang) {
		return getAll(str, Integer.valueOf(projectid), lang);
	}

	@Override
	public List getReqInfo(String reqid, String projectid, String lang) {
		return getReqInfo(reqid, Integer.valueOf(projectid), lang);
	}

	@Override
	public List getCovAll(String pprid, String str, String projectid) {
		return getCovAll(pprid, str, Integer.valueOf(projectid));
	}

	@Override
	public String updateReqDetail(String reqid, String[] value, String projectid, String username, String lang) {
		return updateReqDetail(reqid, value, Integer.valueOf(projectid), username, lang);
	}

	@Override
	public String updateAllInfo(String reqid, String[] value, int flag, String projectid, String userName, String lang) {
		return updateAllInfo(reqid, value, flag, Integer.valueOf(projectid), userName, lang);
	}

	@Override
	public String updateReqStatus(String reqid, String value, int flag, String projectid, String userName,
			String lang) {
		return updateReqStatus(reqid, value, flag, Integer.valueOf(projectid), userName, lang);
	}

	@Override
	public String updateReqInfo(String reqid, String value, int flag, String projectid, String userName) {
		return updateReqInfo(reqid, value, flag, Integer.valueOf(projectid), userName);
	}

  @Override
  public List outRequirementNode(String reqid, String projectid, String lang) {
    return outRequirementNode(reqid, Integer.valueOf(projectid), lang);
  }
}
