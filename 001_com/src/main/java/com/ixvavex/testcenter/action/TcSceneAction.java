/*
 * Serves the scene pages of the test center as Struts dispatch methods that each write a JSON body
 * and return null, so no forward follows. Most handlers copy request parameters into a JSONObject,
 * either by hand or through getJSONFromRequest, pass it to the shared tcSceneService, and write
 * the service's JSONObject back. Scene add, edit and delete first ask reqSevice.isAddReview and
 * answer {"info":"review"} without calling the scene service when it returns true. Spreadsheet
 * templates use two calls: createFile writes a file under tempFiles and returns its bare name, and
 * outFile streams that file and then deletes it. Importing keeps state in the session SceneBean,
 * filled in this order: loadColumns, setInfoBeforeimportSceneFile, importSceneFile, then
 * getDataFromimportSceneFile reads it.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.SceneBean;
import com.ixvavex.testcenter.service.inter.TcRequirementService;
import com.ixvavex.testcenter.service.inter.TcSceneService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能测试管理
 * 
 */
public class TcSceneAction extends BaseAction{
	/**
	 * Taken once from the ServiceFactory instance when the action is built; every handler below
	 * shares this one service object.
	 */
	private TcSceneService tcSceneService = ServiceFactory.getInstance().getTcSceneService();
	
	/**
	 * Used here only to ask isAddReview for a project and requirement before a scene is added,
	 * edited or deleted.
	 */
	protected TcRequirementService reqSevice = ServiceFactory.getInstance()
			.getTcRequirementService();
	/**
	 * 临时文件夹
	 */
	public final static String TEMPFILES = "tempFiles";
	
	/**
	 * 临时文件夹最大允许空间
	 */
	public final static int MAX_FILE_SIZE = 15728640;
	
	/**
	 * 页面编码 防止乱码
	 */
	public static final String PAGEENCODING = "UTF-8";

	/**
	 * 获取一对一场景管理记录信息
	 */
	public ActionForward queryScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		// The fallback body is "{}", written when the service returns null.
		String writerString = new JSONObject().toString();
		UserSummary user = getUserSummary(request);
		String reqId = request.getParameter("reqId");
		
		try {
			jsonObject = new JSONObject();
			result = null;
			try{
				
				// reqId goes through Integer.valueOf inside the inner try, so a missing or
				// non-numeric reqId ends in the catch below and the client gets "{}". The web
				// root's real path is passed so the service can resolve files on disk.
				result = tcSceneService.queryReqSceneByReqId(user.getProjectID().toString(), Integer.valueOf(reqId), request.getRealPath("/"));
				
				if(result != null){
					writerString =  result.toString();
				}
				
			} catch(Exception e) {
				// Any service failure is swallowed here and answered with the empty object, so the
				// client cannot tell an error from an empty result.
				writerString = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		// Goes through the overridden writeResponse, which sets UTF-8 and application/json before
		// writing.
		writeResponse(response, writerString);
		
		// Returning null tells Struts the response is already complete, so no JSP forward happens;
		// every handler in this class ends this way.
		return null;
	}
	
	/**
	 * 通过场景名称或简述查询相应场景
	 */
	public ActionForward querySceneByReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();
		UserSummary user = getUserSummary(request);
		
		try {
			jsonObject = new JSONObject();
			result = null;
			try{
				// Both search terms are passed as sent, null included when the parameter is
				// absent; the project ID from the session narrows the search.
				JSONObject params = new JSONObject();
				String sceneName = request.getParameter("sceneName");
				String detail = request.getParameter("detail");
				params.put("sceneName", sceneName);
				params.put("detail", detail);
				result = tcSceneService.querySceneByReq(params, user.getProjectID().toString());
				
				if(result != null){
					writerString =  result.toString();
				}
				
			} catch(Exception e) {
				writerString = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);
		
		return null;
	}
	
	/**
	 * 通过场景详细说明描述来查询夸环节或一对一用例
	 */
	public ActionForward queryCaseByScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();
		UserSummary user = getUserSummary(request);
		
		try {
			jsonObject = new JSONObject();
			result = null;
			try{
				JSONObject params = new JSONObject();
				// 页面得到的参数
				String caseName = request.getParameter("caseName");
				String detail = request.getParameter("sceneDetail");
				String coverage = request.getParameter("coverage");
				String rbtTotal = request.getParameter("rbtTotal");
				
				// A blank field is turned into null, so the service sees "no filter" rather than
				// an empty string; for example coverage="" becomes null, while caseName and
				// sceneDetail are passed unchanged even when empty.
				if ("".equals(coverage)) {
					coverage = null;
				}
				
				if ("".equals(rbtTotal)) {
					rbtTotal = null;
				}
				
				// 装填至param中
				params.put("caseName", caseName);
				// The page parameter is sceneDetail, and it is stored under the same key.
				params.put("sceneDetail", detail);
				params.put("coverage", coverage);
				params.put("rbtTotal", rbtTotal);
				
				// 通过dao得到结果
				result = tcSceneService.queryCaseByScene(params, user.getProjectID().toString());
				
				if(result != null){
					writerString =  result.toString();
				}
				
			} catch(Exception e) {
				writerString = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);
		
		return null;
	}
	
	/**
	 * Builds the scene payload for addScene and editScene from nine request parameters plus
	 * projectId and userName from the session summary. Failures are logged and rethrown, so
	 * callers see them outside their inner try.
	 */
	private JSONObject fillSceneJSON(HttpServletRequest request) throws Exception{
		JSONObject returnObj = null;
		UserSummary user = getUserSummary(request);
		try {
			String reqId = request.getParameter("reqId");
			String sceneId = request.getParameter("sceneId");
			String sceneName = request.getParameter("sceneName");
			String sceneRBT = request.getParameter("sceneRBT");
			String sceneMaster = request.getParameter("sceneMaster");
			String sceneCom = request.getParameter("sceneCom");
			String sceneDesc = request.getParameter("sceneDesc");
			String fileName = request.getParameter("fileName");
			String filePath = request.getParameter("filePath");
			
			returnObj = new JSONObject();
			returnObj.put("projectId", user.getProjectID().toString());
			returnObj.put("userName", user.getUserName());
			returnObj.put("reqId", reqId);
			returnObj.put("sceneId", sceneId);
			returnObj.put("sceneName", sceneName);
			
			// sceneRBT is the only optional key: it is left out of the payload when
			// StringUtil.checkIsNull reports it empty, while every other field is put even when
			// null.
			if (!StringUtil.checkIsNull(sceneRBT)) {
				returnObj.put("sceneRBT", sceneRBT);
			}
			
			
			returnObj.put("sceneMaster", sceneMaster);
			returnObj.put("sceneCom", sceneCom);
			returnObj.put("sceneDesc", sceneDesc);
			returnObj.put("fileName", fileName);
			returnObj.put("filePath", filePath);
		} catch (Exception e) {
			// The exception is rethrown after logging, so the caller's request fails instead of
			// receiving a partial payload.
			log.debug("fillSceneJSON fail");
			throw e;
		}
		return returnObj;
	}
		
	/**
	 * 删除需求相应功能测试记录
	 */
	public ActionForward deleteScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();
		UserSummary user = getUserSummary(request);
		String reqId = request.getParameter("reqId");
		String sceneId = request.getParameter("sceneId");
		// targetSource is required: it is split outside both try blocks, so a missing value fails
		// the request before any JSON is written.
		String targetsources=request.getParameter("targetSource");
		// A comma-separated list of directories relative to the web root, e.g. "a/1,a/2" gives two
		// entries.
		String[] targetSources=targetsources.split(",");
		// Real path of the web root; each target directory is resolved against it and must stay
		// inside it.
		String path = request.getRealPath("/");
		String projectId = user.getProjectID().toString();
		
		try {
			jsonObject = new JSONObject();
			result = new JSONObject();
			try{
				// While the requirement is under review, nothing is deleted, neither in the
				// database nor on disk, and the client gets info "review".
				if(reqSevice.isAddReview(user.getProjectID().toString(), Integer.parseInt(reqId))){
					result.put("info", "review");
				}else{
					// The service's "info" field decides the disk cleanup; only the exact string
					// "success" removes the directories.
					result = tcSceneService.deleteScene(projectId, Integer.valueOf(reqId), sceneId);
					if("success".equals(result.get("info"))){
						 File sceneDir = null;
						 for(int i=0;i<targetSources.length;i++){
								// Forward slashes become backslashes before the entry is appended
								// to the root path, e.g. "uploadfile/scene_file/7" becomes
								// "uploadfile\scene_file\7".
								String targetSource=targetSources[i].replace("/", "\\");
								sceneDir = new File(path + targetSource);
								// Entries whose canonical path falls outside the web root are
								// skipped without any error being reported.
								if (!isUnderDirectory(new File(path), sceneDir)) {
									continue;
								}
								// listFiles returns null for a missing path or a non-directory,
								// and then no files are touched; only direct children are removed.
								File[] sceneImgs = sceneDir.listFiles();
								if(sceneImgs!=null){
									for (File sceneImg : sceneImgs) {
										sceneImg.delete();
									}
								}
								// File.delete returns false instead of throwing, so a directory
								// that still holds subdirectories stays in place and the response
								// still reports success.
								sceneDir.delete();
						 }
					}
				}
				if(result != null){
					writerString =  result.toString();
				}
				
			} catch(Exception e) {
				writerString = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);
		
		return null;
	}
	
	/**
	 * 添加场景记录信息 
	 */
	public ActionForward addScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();
		
		try {
			// fillSceneJSON runs outside the inner try, so a failure while building the payload
			// propagates to Struts and is not turned into a JSON answer.
			jsonObject = fillSceneJSON(request);
			result = new JSONObject();
			try{
				UserSummary user = getUserSummary(request);
				// The requirement ID travels inside the filled payload and is parsed with
				// Integer.parseInt before the review check.
				if(reqSevice.isAddReview(user.getProjectID().toString(), Integer.parseInt(jsonObject.getString("reqId")))){
					result.put("info", "review");
				}else{
					//更新数据库
					result = tcSceneService.addScene(jsonObject);
				}
				
				if(result != null){
					writerString =  result.toString();
				}
				
			} catch(Exception e) {
				// On a failure this answers with the submitted payload echoed back, not "{}",
				// since jsonObject already holds the filled scene fields.
				writerString = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		
		
		writeResponse(response, writerString);

		
		return null;
	}
	
	/**
	 * 根据用户的输入内容更新场景相关信息

	 */
	public ActionForward editScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		// oldTargetSource is required and gets the same slash-to-backslash rewrite as in
		// deleteScene; it is read before any try, so a missing value fails the request.
		String oldTargetSource=request.getParameter("oldTargetSource");
		oldTargetSource=oldTargetSource.replace("/", "\\");
		String path = request.getRealPath("/");
		String writerString = new JSONObject().toString();
		
		try {
			jsonObject = fillSceneJSON(request);
			// The previous name is carried next to the new sceneName inside the same payload.
			jsonObject.put("oldSceneName", request.getParameter("oldSceneName"));
			result = new JSONObject();
			try{
				UserSummary user = getUserSummary(request);
				if(reqSevice.isAddReview(user.getProjectID().toString(), Integer.parseInt(jsonObject.getString("reqId")))){
					result.put("info", "review");
				}else{
					result = tcSceneService.editScene(jsonObject);
					// Only after a successful edit is the old attachment directory emptied, so a
					// failed edit leaves the files on disk.
					if("success".equals(result.get("info"))){
						File sceneDir = null;
						sceneDir = new File(path + oldTargetSource);
						// A path outside the web root yields null here, so nothing is deleted.
						// Unlike deleteScene, the directory itself is removed only when it could
						// be listed.
						File[] sceneImgs = isUnderDirectory(new File(path), sceneDir) ? sceneDir.listFiles() : null;
						if(sceneImgs!=null){
							for (File sceneImg : sceneImgs) {
								sceneImg.delete();
							}	
							sceneDir.delete();
						}						
					}
				}
				
				if(result != null){
					writerString =  result.toString();
				}
				
			} catch(Exception e) {
				// As in addScene, a failure echoes the submitted payload back to the client.
				writerString = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		
		
		
		writeResponse(response, writerString);
		
		return null;
	}
	
	/**
	 * 上传附件
	 */
	public ActionForward uploadFileScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		// Path relative to the web root where BaseAction.uploadFile places scene attachments.
		String tmpDir = "/uploadfile/scene_file";
		JSONObject result = new JSONObject();
		
		result = uploadFile(request, response, tmpDir);

		// Written straight to the writer, so unlike writeResponse no content type or UTF-8
		// encoding is set by this handler.
		response.getWriter().write(result.toString());

		return null;
	}
	
	/**
	 * 添加环节依赖组件
	 */
	public ActionForward addDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String resultStr = new JSONObject().toString();
		// getJSONFromRequest copies these request parameters into the payload under the same keys.
		String[] paramName={"fk_scene_id","case_name","fk_com_id","case_role",
				"description","dependCase","old_com_name","scriptName","pk_id"};
		jsonObject=getJSONFromRequest(paramName, request);
		// Every dependent-component record added through this handler is marked with case_type 2.
		jsonObject.put("case_type", 2);
		JSONObject result = null;
		try {
			// There is no inner catch here, so service failures reach Struts instead of becoming a
			// JSON answer.
			result = tcSceneService.addDependCom(jsonObject);
			if(result!=null){
				resultStr=result.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, resultStr);
		return null;
	}
	
	/**
	 * 根据组件id和环节id去除依赖关系
	 */
	public ActionForward removeDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String resultStr = new JSONObject().toString();
		// pk_ids is passed as one string; the service decides how to read several IDs from it.
		String[] paramName={"fk_scene_id","pk_ids"};
		jsonObject=getJSONFromRequest(paramName, request);
        try {
        	JSONObject result = tcSceneService.removeDependCom(jsonObject);
        	if(result!=null){
        		resultStr=result.toString();                                     
        	}
        	
        	
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, resultStr);
		return null;
	}
	
	/**
	 * 查询依赖某环节的组件
	 */
	public ActionForward querySceneDependCom(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		JSONObject result = new JSONObject();
		String[] paramName={"fk_scene_id"};
		jsonObject=getJSONFromRequest(paramName, request);
		try {
			// Service failures propagate here as well, with no fallback body.
			result = tcSceneService.querySceneDependCom(jsonObject);
			
		} catch (Exception e) {
			throw e;
		}
 	    writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 获取组件字段
	 */
	public ActionForward loadColumns(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		JSONObject jsonObject = null;
		String[] paramName={"fk_scene_id"};
		// Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
		// such as "1" gives false.
		Boolean isDefault = Boolean.parseBoolean(request.getParameter("isDefault"));        
		jsonObject=getJSONFromRequest(paramName, request);
		jsonObject.put("isDefault", isDefault);
		try {
			result = tcSceneService.queryComponentColumns(jsonObject);
			
			// The column data and the whole result are cached in the session bean; importSceneFile
			// later replaces its "data" and getDataFromimportSceneFile returns it. getSceneBean
			// requires an existing session.
			SceneBean sceneBean = getSceneBean(request);
			sceneBean.setDefaultData(result.get("data"));
			sceneBean.setResult(result);
			setSceneBean(request, sceneBean);
			// Logs the full result at info level on each call.
			log.info("result.toString():"+result.toString());
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 查询依赖组件关联数据
	 */
	public ActionForward queryColumnsValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		String[] paramName={"fk_scene_id"};
		jsonObject=getJSONFromRequest(paramName, request); 
		try {
			List list = tcSceneService.queryColumnsValue(jsonObject);	
			// The service returns a plain List, which is wrapped under "objList" so the body is
			// still a JSON object.
			result.put("objList", list);
			System.out.print("result:"+result.toString());
		} catch (Exception e) {
			throw e;
		}
		 writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 生成依赖组件故障注入模板文件
	 */
	public ActionForward createFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			String[] paramName={"columnlen","fk_scene_id"};
	        jsonObject=getJSONFromRequest(paramName, request);
	        String detail = request.getParameter("data");
	        // The data parameter arrives URL-encoded and is decoded as UTF-8 before being passed
	        // on, e.g. "a%20b" becomes "a b".
	        jsonObject.put("data",URLDecoder.decode(detail,"UTF-8"));
	        
	        // The name is "Scene_" plus the current time from Util.DatetoFullString plus ".xls".
	        String fileName = "Scene_" + Util.DatetoFullString(new Date()) + ".xls";
        	// Full path under the tempFiles folder, joined with a backslash; the service writes
        	// the spreadsheet to this path.
        	String realFilePath = request.getRealPath(TEMPFILES).concat("\\").concat(fileName);
        	
        	jsonObject.put("fileName", realFilePath);
        	
        	//生成文件
        	tcSceneService.outFile(jsonObject);
        	
        	//文件由outFile方法返回给页面
        	result.put("generateFile", fileName);
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 浏览器文件下载
	 */
	public ActionForward outFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		FileInputStream in = null;
		File file = null;
		try {
			String generateFile = request.getParameter("generateFile");
			// 只允许临时文件夹下的文件名
			if (generateFile != null && (generateFile.contains("..")
					|| generateFile.contains("/") || generateFile.contains("\\"))) {
				return null;
			}
			String realFilePath = request.getRealPath(TEMPFILES).concat("\\").concat(generateFile);
			byte[] byteArray = null;
			response.setContentType("application/x-msdownload");
			// The attachment header makes the browser download the file under its generated name.
			response.setHeader("Content-Disposition", "attachment;filename="+ generateFile);

			file = new File(realFilePath);

			in = new FileInputStream(file);
			// The whole file is read into one buffer sized by available() and sent with a single
			// write.
			byteArray = new byte[in.available()];
			in.read(byteArray, 0, byteArray.length);
			in.close();
			ServletOutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
			// The file is deleted after sending, so each generated file can be downloaded once.
			file.delete();
		} catch (Exception e) {
			// Errors are only printed; the client gets whatever was written before the failure,
			// possibly nothing.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置importSceneFile函数需要的参数
	 */
	public ActionForward setInfoBeforeimportSceneFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// importSceneFile takes these three values from the session bean, not from its own
		// request, so this call must come first in the same session.
		String columnlen = request.getParameter("columnlen");
		String fk_scene_id = request.getParameter("fk_scene_id");
		String comExistColumn = request.getParameter("comExistColumn");
		
		SceneBean bean = getSceneBean(request);
		bean.setColumnlen(columnlen);
		bean.setFk_scene_id(fk_scene_id);
		bean.setComExistColumn(comExistColumn);

		// getSession(false) means a session must already exist; the bean is stored directly rather
		// than through setSceneBean.
		request.getSession(false).setAttribute("sceneBean", bean);

		return null;
	}
	
	
	
	/**
	 * 载入依赖组件故障注入模板文件，结果保存在session中
	 */
	public ActionForward importSceneFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject returnObject = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		JSONObject tmpResult = null;
		
        String[] paramName = { "columnlen", "fk_scene_id", "comExistColumn" };
        
        SceneBean bean = getSceneBean(request);
        
        //参数从session中取
        jsonObject = getJSONFromRequest(paramName, request);
        // The session values replace whatever getJSONFromRequest read for these three keys.
        jsonObject.put("columnlen", bean.getColumnlen());
        jsonObject.put("fk_scene_id", bean.getFk_scene_id());
        jsonObject.put("comExistColumn", bean.getComExistColumn());

        // The upload is saved into tempFiles, so the folder is created first when absent.
        String saveDirectory = request.getRealPath(TEMPFILES + "/");
        File dirFile = new File(saveDirectory);
		if (!dirFile.exists())
			dirFile.mkdirs();
		
        String realFilePath = "";
        try {
            // Parses the multipart body and saves its files to saveDirectory; a body over
            // MAX_FILE_SIZE (15728640 bytes, i.e. 15 × 1024 × 1024) throws, and the client then
            // gets success false.
            MultipartRequest multi = new MultipartRequest(request, saveDirectory,MAX_FILE_SIZE, PAGEENCODING);
            Enumeration files = multi.getFileNames();
            // Only the first file field is handled; a request with no file field throws here and
            // ends in the catch.
            String name = (String) files.nextElement();
    		
            File f = multi.getFile(name);
            // When the field holds no file, the response stays an empty object, with neither
            // success nor info set.
            if (f != null)
            {
            	// The saved name from getFilesystemName is joined to the folder with a backslash
            	// to give the path the service parses.
            	realFilePath = saveDirectory + "\\" + multi.getFilesystemName(name);
            	jsonObject.put("realFilePath", realFilePath);
            	
            	tmpResult = tcSceneService.importScenceExcel(jsonObject);
            	
            	// The uploaded file is removed right after parsing, whatever the parse outcome.
            	f.delete();
            	
            	// success true only means the file was processed; a rejected file still has
            	// success true but adds info false and the service's message.
            	returnObject.put("success", true);
            	
            	//按要求返回信息
            	if("success".equals(tmpResult.getString("info"))){
            		// The imported rows ("mes") replace "data" in the result cached by
            		// loadColumns; if loadColumns never ran, the cached result is null and null is
            		// stored.
            		SceneBean sceneBean = getSceneBean(request);
            		JSONObject result = sceneBean.getResult();
            		
            		if (result != null) {
            			result.put("data", tmpResult.get("mes"));
            		}
            		
            		bean.setResult(result);
            		setSceneBean(request, bean);
            		
            	}else{
            		returnObject.put("info", false);
            		returnObject.put("mes", tmpResult.getString("mes"));
            	}
            	
            	
            }
            
        } catch(Exception e) {
        	// Every failure, including the size limit and a missing file, reaches this catch and
        	// yields success false.
        	e.printStackTrace();
        	returnObject.put("success", false);
        }
        
        // Written through the writer directly, so no JSON content type is set.
        response.getWriter().write(returnObject.toString());
        
        return null;
	}
	
	/**
	 *  获取importSceneFile保存在session中的数据
	 */
	public ActionForward getDataFromimportSceneFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject returnObject = new JSONObject();
		
        SceneBean bean = getSceneBean(request);
        
        try {
        	// Returns the result that loadColumns cached and importSceneFile updated, unchanged.
        	returnObject = bean.getResult();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        writeResponse(response, returnObject.toString());
        
        return null;
	}
	
	/**
	 * 根据依赖组件生成测试用例
	 */
	public ActionForward createCaseByScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject result = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		
		try {
			String[] paramName={"columnlen","fk_scene_id"};
	        jsonObject=getJSONFromRequest(paramName, request);
	        String detail = request.getParameter("data");
	        // Unlike createFile, the data parameter is passed as received, without URL decoding.
	        jsonObject.put("data", detail);
        	result = tcSceneService.createCaseByScene(jsonObject);
        	
        	// The service result must hold "success"; its string form is parsed, so only "true"
        	// triggers the file steps below.
        	if(Boolean.parseBoolean(result.get("success").toString())){
        		// After the cases are created, the scene's upload files are first removed under
        		// uploadfile/case_manage and then added again from uploadfile, in that order.
        		Map dobj = new HashMap();
        		dobj.put("id", jsonObject.get("fk_scene_id"));
        		dobj.put("projectId", jsonObject.get("project_id"));
        		dobj.put("saveDir",request.getRealPath("/uploadfile/case_manage"));
        		tcSceneService.deleteUpLoadFile(dobj);
        		
        		Map obj = new HashMap();
        		obj.put("sceneId", jsonObject.get("fk_scene_id"));
        		obj.put("projectId", jsonObject.get("project_id"));
        		obj.put("saveDir", request.getRealPath("/uploadfile"));
        		tcSceneService.addUpLoadFile(obj);
        	}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 *查询场景相关信息
	 */
	public ActionForward querySenceBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();	
		try {
			String[] paramName={"fk_scene_id"};
			jsonObject=getJSONFromRequest(paramName, request);
			result = null;
			
			try {
				// Failures here fall back to echoing the request payload, as in the handlers
				// below.
				result = tcSceneService.querySenceBaseInfo(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, writerString);
		return null;
	}
	
	/**
	 * 创建/编辑手动测试
	 */
	public ActionForward addManualScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();	
		try {
			// Carries the manual test description and precondition; the service decides between
			// creating and updating.
			String[] paramName={"fk_scene_id","detail","precondition"};
			jsonObject=getJSONFromRequest(paramName, request);
			result = null;
			
			try {
				result = tcSceneService.addManualScene(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}
				
			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;
	}
	
	public ActionForward queryManualScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();	
		try {
			String[] paramName={"fk_scene_id"};
			jsonObject=getJSONFromRequest(paramName, request);
			result = null;
			
			try {
				result = tcSceneService.queryManualScene(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;
		
	}
	
	/**
	 * 查询环节相关的组件
	 */
	public ActionForward queryComList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		// The fallback body is an empty string here, not "{}", so a null service result gives an
		// empty response body.
		String writerString = "";	
		try {
			String[] paramName={"fk_scene_id"};
			jsonObject=getJSONFromRequest(paramName, request);
			try {
				result = tcSceneService.queryComList(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;	
	}
	
	/**
	 * 查询相关依赖组件中保存组件字段参数的数据
	 */
	public ActionForward queryDependComData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = "";	
		try {
			// Note the key fk_com_Id with a capital I; getJSONFromRequest copies it under that
			// exact name.
			String[] paramName={"fk_scene_id","fk_com_Id","com_name","type"};
			jsonObject=getJSONFromRequest(paramName, request);
			try {
				result = tcSceneService.queryDependComData(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;	
	}
	
	/**
	 * 更新/新增组件字段信息
	 */
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = "";	
		try {
			// oldName is sent next to paramName so an existing field entry can be updated instead
			// of added.
			String[] paramName={"fk_scene_id","oldName","paramValue","paramAssign","paramDesc","paramName","type"};
			jsonObject=getJSONFromRequest(paramName, request);
			try {
				result = tcSceneService.addIOArg(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;	
	}

	
	public ActionForward getIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = "";	
		try {
			// type is passed through to the service, which selects among the stored fields by it.
			String[] paramName={"fk_scene_id","type"};
			jsonObject=getJSONFromRequest(paramName, request); 
			try {
				result = tcSceneService.getIOArg(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;	
	}
	
	public ActionForward getIOAssignByParamName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = "";	
		try {
			// Looks up a single field by paramName within the scene and type.
			String[] paramName={"fk_scene_id","type","paramName"};
			jsonObject=getJSONFromRequest(paramName, request);
			try {
				result = tcSceneService.getIOAssignByParamName(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;	
	}
	
	public ActionForward deleteIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = "";	
		try {
			// The field is picked by scene, name and type together, the same keys used by
			// getIOAssignByParamName.
			String[] paramName={"fk_scene_id","paramName","type"};
			jsonObject=getJSONFromRequest(paramName, request);
			try {
				result = tcSceneService.deleteIOArg(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;
	}
	
	public ActionForward addDataport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = "";	
		try {
			String[] paramName={"fk_scene_id","headname","checksrule","desc","dataportId","paramName"};//checksrule  回滚规则  headname 重传规则
			jsonObject=getJSONFromRequest(paramName, request);
			try {
				result = tcSceneService.addDataport(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;	
	}
	
	public ActionForward removeDataport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = "";	
		try {
			// A dataport is picked by scene, dataportId and paramName.
			String[] paramName={"fk_scene_id","dataportId","paramName"};
			jsonObject=getJSONFromRequest(paramName, request);
			try {
				result = tcSceneService.removeDataport(jsonObject);
				if(result != null){
					writerString =  result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;
	}
	
	/**
	 * 载入项目用户（开发人员）
	 */
	public ActionForward loadProjUsersAvaliable(ActionMapping mapping,	ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject objectJSON = new JSONObject();
		// Reads the "Summary" session attribute directly instead of through getUserSummary;
		// getSession() creates a session if none exists.
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		
		// 项目ID
		int projectId = Integer.valueOf(summary.getProjectID().toString());
		String sceneId = request.getParameter("sceneId");
		
		// 传参
		JSONObject jsonparam = new JSONObject();
		jsonparam.put("sceneId", sceneId);
		jsonparam.put("projectId", projectId);
		
		objectJSON.put("userlist", tcSceneService.loadProjUsers(jsonparam));
		// The user list sits under "userlist" and is written without a JSON content type.
		response.getWriter().write(objectJSON.toString());
		
		return null;
	}
	/**
	 * 根据sceneId或reqId获取评审项列表
	 */
	public ActionForward queryReviewItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String writerString = new JSONObject().toString();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonparam = new JSONObject();
		JSONObject result = null;
		
		//get the parameters from request
		String type = request.getParameter("type");
		// sceneId is parsed before the try, so a missing or non-numeric value fails the request
		// instead of returning "{}".
		Integer sceneId = Integer.valueOf(request.getParameter("sceneId"));
		
		try {

			UserSummary user = getUserSummary(request);
			jsonparam.put("sceneId", sceneId);
			jsonparam.put("projectId", user.getProjectID().toString());
			jsonparam.put("userId", user.getUserID());
			//调用接口
			if(Integer.valueOf(type) == 1){
				result = tcSceneService.querySceneReviewItemsById(jsonparam);
			} else if(Integer.valueOf(type) == 2){
				result = tcSceneService.queryReqReviewItems(jsonparam);	
			}

			if (result != null) {
			writerString = result.toString();
		}

		} catch (Exception e) {
			// Unlike most handlers, there is no outer rethrow here: any failure inside the try,
			// including a bad type, becomes "{}".
			writerString = jsonObject.toString();
		}

		writeResponse(response, writerString);
	
		return null;
	}
	
	/**
	 * 评审通过或不通过评审项
	 */
	public ActionForward reviewReqItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();
		
		try {
			String reviewId = request.getParameter("reviewId");
			String status = request.getParameter("status");
			String remark = request.getParameter("remark");
			String username = request.getParameter("username");
			String sceneId = request.getParameter("sceneId");
			
			try {
				UserSummary user = getUserSummary(request); 
				result = null;
				//如果当前的评审项是当前用户创建的
				if (username.equals(user.getUserName())) {
					jsonObject = new JSONObject();
					jsonObject.put("reviewId", reviewId);
					jsonObject.put("status", status);
					jsonObject.put("remark", remark);
					jsonObject.put("sceneId", sceneId);
					jsonObject.put("projectId", user.getProjectID().toString());
					
					result = tcSceneService.reviewReqItems(jsonObject);
					
				} else {
					result = new JSONObject();
					result.put("info", "notfit");
				}

				if (result != null) {
					writerString = result.toString();
				}
			} catch (Exception e) {
				writerString = jsonObject.toString();
			}

		} catch (Exception e) {
			throw e;
		}

		writeResponse(response, writerString);

		return null;
	}
	
	/**
	 * 删除评对应的审项 或保存草稿
	 */
	public ActionForward deleteReqItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();
		
		try {
			// 页面得到的参数
			String reviewId = request.getParameter("reviewId");
			
			try {
				jsonObject = new JSONObject();
				// 装填至param中
				jsonObject.put("reviewId", reviewId);
				// reviewId and sceneId are passed as raw strings together with the session's
				// project ID.
				jsonObject.put("sceneId", request.getParameter("sceneId"));
				
				result = null;
				
				// 通过dao得到结果
				UserSummary user = getUserSummary(request);
				jsonObject.put("projectId", user.getProjectID().toString());
				result = tcSceneService.deleteReqItems(jsonObject);

				if (result != null) {
					writerString = result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}

		} catch (Exception e) {
			throw e;
		}

		writeResponse(response, writerString);

		return null;
	}
	
	/**
	 * 删除之前添加评审项
	 */
	public ActionForward reviewClearItem(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		JSONObject result;
		String writerString = new JSONObject().toString();
		
		try {
			try {
				jsonObject = new JSONObject();
				result = null;

				// 通过dao得到结果
				UserSummary user = getUserSummary(request);
				// The current user's ID is sent as creator, so only items tied to that user and
				// scene are cleared.
				jsonObject.put("creator", user.getUserID());
				jsonObject.put("sceneId", request.getParameter("sceneId"));
				jsonObject.put("projectId", user.getProjectID().toString());
				result = tcSceneService.clearItem(jsonObject);

				if (result != null) {
					writerString = result.toString();
				}

			} catch (Exception e) {
				writerString = jsonObject.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		writeResponse(response, writerString);

		return null;
	}
	
	/**
	 * 维护用例时解除场景与夸环节或一对一用例的依赖关系

	 */
	public ActionForward UnbindCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		JSONObject result = null;
		String writerString = new JSONObject().toString();
		UserSummary user = getUserSummary(request);
		
		HashMap<String, String> showCase = new HashMap<String, String >();
		String caseId = request.getParameter("caseId");
		
	    // The caseId parameter is passed unchanged under the plural key caseIds; there is no try
	    // here, so service failures propagate.
	    showCase.put("caseIds", caseId);
		showCase.put("projectId", user.getProjectID().toString());
		//数据库方面删除
		result = tcSceneService.unbindCaseDaoImpl(showCase);

		if(result != null){
			writerString =  result.toString();
		}
		
		
		writeResponse(response, writerString);
		
		return null;
	}
	
	/**
	 * 判断目标路径是否位于基础目录之下
	 */
	private static boolean isUnderDirectory(File baseDir, File target) throws IOException {
		// Canonical paths resolve ".." and links, so a target is compared by where it really lies
		// on disk.
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			// The trailing separator stops a sibling from matching by prefix: with base C:\app,
			// target C:\app2\x fails because it lacks "C:\app\". The base itself also fails, so
			// the web root is never chosen for deletion.
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * 从session中取得sceneBean，不存在时新建一个
	 */
	private SceneBean getSceneBean(HttpServletRequest request){
		
		// getSession(false) returns null when no session exists, so callers need a session already
		// created by login.
		HttpSession session = request.getSession(false);
		
		SceneBean bean = (SceneBean)session.getAttribute("sceneBean");
		
		// A new bean is returned but not stored; it reaches the session only through setSceneBean
		// or a direct setAttribute.
		return bean == null ? new SceneBean() : bean;
	}
	
	/**
	 * 设置一个SceneBean到session中去
	 */
	private void setSceneBean(HttpServletRequest request, SceneBean bean){
		
		HttpSession session = request.getSession(false);
		
		// Removing before setting means session attribute listeners see a removal followed by an
		// addition rather than a replacement.
		session.removeAttribute("sceneBean");
		session.setAttribute("sceneBean", bean);
		
	}
	/**
	 * 将返回的数据以json形式写入到客户端
	 */
	@Override
	protected void writeResponse(HttpServletResponse response, String writerString) throws IOException {
		// The encoding must be set before getWriter is first called, or the servlet container
		// ignores it and non-ASCII text may be garbled.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().print(writerString);
	}
}
