/*
 * Struts dispatch actions for requirement management that read the user's UserSummary ("Summary")
 * and the current RequirementBean ("reqBean") from the session, pass their project and requirement
 * IDs to a TcRequirementService, and write the result straight to the response, so each action
 * returns a null forward. Query actions serialize service lists or JSON objects with json-lib,
 * while review and guideline edits build a JSONObject from request parameters and echo it back
 * when the service call throws. Attachment upload and Excel import let MultipartRequest save
 * posted files into a folder under the container's temp directory, hand them to the service or
 * DataToolForTC, then delete them. setBaseInfo has to run before the service calls that depend on
 * the user name and data condition, because those values are set on the service object rather than
 * passed as arguments.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.RequirementBean;
import com.ixvavex.testcenter.importer.facade.DataToolForTC;
import com.ixvavex.testcenter.importer.model.ReqOperator;
import com.ixvavex.testcenter.service.inter.TcRequirementService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcRequirementAction extends BaseAction {
	
	/**
	 * Folder name used in two places: under the container temp directory for Excel import uploads,
	 * and under the web application's real path for export files.
	 */
	public final static String TEMPFILES = "tempFiles";
	
    private static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8";

	/**
	 * Taken once per action object from ServiceFactory; setBaseInfo pushes the current user's name
	 * and data condition into it before the calls that need them.
	 */
	protected TcRequirementService reqSevice = ServiceFactory.getInstance().getTcRequirementService();
	
	/** the max size of the importing file */
	public static final int MAX_FILE_SIZE = 15728640;
    
	/** web page encoding */
    public static final String PAGEENCODING = "UTF-8";
	
    public  TcRequirementAction(){
		mudle = "reqcontrol";
	}
    
	// 上传文件的临时存放目录（位于容器的临时工作目录下）
	private String getUploadDirectory(HttpServletRequest request, String path) {
		// javax.servlet.context.tempdir is the servlet-spec attribute holding the per-context
		// temporary directory as a File; path is appended below it, e.g. "uploadfile/req_manage".
		File tempDir = (File) request.getSession().getServletContext().getAttribute("javax.servlet.context.tempdir");
		return new File(tempDir, path).getPath();
	}
    
	// 设置用户ID和用户数据操作权限
	private void setBaseInfo(HttpServletRequest request){
		// Both values come from the session's UserSummary through the inherited getUserSummary;
		// loadTree and reviewReqItems call this just before their service call.
		reqSevice.setUername(this.getUserSummary(request).getUserName());
		reqSevice.setUserDataCondition(this.getUserSummary(request).getUction());
	}
	
	/**
	 * Streams the attachment of the session bean's requirement: the service list is read as the
	 * Blob at index 0 and its file name at index 1, a null or empty list sends nothing, and errors
	 * are only printed.
	 */
	public ActionForward selectFile(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

		try{
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
			response.setCharacterEncoding("UTF-8");
			String reqid = reqBean.getReqid();
			// The bean holds reqid as a string; a non-numeric value throws NumberFormatException,
			// which the catch below prints.
			List list = reqSevice.selectFile(Integer.parseInt(reqid),summary.getProjectID().toString());
		if(list != null && list.size() > 0){
			Blob blob = (Blob)list.get(0);		
			String filename = list.get(1).toString();
			// Turns the name into GB2312 bytes and wraps each byte as one ISO-8859-1 char, so a
			// header written as ISO-8859-1 carries the GB2312 bytes of a Chinese file name
			// unchanged.
			filename = new String( filename.getBytes( "GB2312" ), "ISO8859-1" );
			byte[] byteArray = null;
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-Disposition", "attachment;filename=" + filename);
			InputStream is = blob.getBinaryStream();
			int lenth = is.available();
			byteArray = new byte[lenth];
			is.read(byteArray);
			is.close();
			ServletOutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return null; 
	}
	
	/**
	 * 上传文件
	 */
    public ActionForward uploadFile(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,HttpServletResponse response) throws Exception {
        // Uploaded files land in uploadfile/req_manage under the container temp dir, are stored
        // against the reqid parameter and deleted; the reply is a success/msg object literal with
        // single-quoted strings.
        String saveDirectory = getUploadDirectory(request, "uploadfile/req_manage");
		String data="";        
        try{        
			UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
			String reqid = request.getParameter("reqid");  
			// 60 * 1024 * 1024 = 62914560 bytes, the whole-post limit for MultipartRequest; a
			// larger request fails in its constructor and the outer catch sets the failure
			// message.
			int maxPostSize = 60 * 1024 * 1024;
			File fileDir=new File(saveDirectory);
			// mkdirs also creates missing parent folders, since the path sits two levels below the
			// temp directory.
			if(!fileDir.exists()){
				fileDir.mkdirs();			
			}	 	                
            // Constructing MultipartRequest parses the body and writes the uploaded files into
            // saveDirectory, so the loop below only reads files already on disk.
            MultipartRequest multi = new MultipartRequest(request, saveDirectory, maxPostSize,PAGEENCODING); 
            // Success text is the default; it is replaced only by an empty file field or by an
            // exception.
            data = "{success:true,msg:'添加附件成功！'}";
            try{
	            Enumeration files = multi.getFileNames();
	            while (files.hasMoreElements()) {
	                String name = (String) files.nextElement();	                
	                File f = multi.getFile(name);
	                // When getFile gives null for a field, the message switches to the
	                // select-a-file prompt but the loop still processes the remaining fields.
	                if (f != null) {                         
	                	FileInputStream file = new FileInputStream(f);			
	                	// reqid must parse as int; the open stream's available() is passed as the
	                	// size, and the stream is closed and the saved copy deleted only after the
	                	// service returns. An exception here stops the loop and sets the failure
	                	// text.
	                	reqSevice.addFileByReqId(Integer.parseInt(reqid),file,f.getName(),file.available(),summary.getProjectID());
	                   String fileName = multi.getFilesystemName(name);    
	                   
	                   File f1 = new File(saveDirectory+"\\"+fileName);	                   
	                   file.close();	                   
	                   f.delete();
	                } 
	                else{
                         data = "{success:true,msg:'请选中您要上传的附件！'}";
	                	
	                }
	            }
            }
            catch(Exception e){
                 data = "{success:false,msg:'添加附件失败！'}";
            	e.printStackTrace();
            }
     
        }
        catch(Exception e){                    
            e.printStackTrace();
            data = "{success:false,msg:'添加附件失败！'}";

        }
        
	    // Written on every path, success or failure, through the response writer.
	    response.getWriter().write(data);
		return null;
    }   
	
    
    
	
	/**
	 * Sends the requirement tree for the session bean's tree string as a JSON array in the user's
	 * language; setBaseInfo runs first so the service has this user's name and data condition.
	 */
	public ActionForward loadTree(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		try {
			RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			String lang = summary.getLang();  // 国际化
			this.setBaseInfo(request);
		    List list = reqSevice.getAll(reqBean.getTreeStr1(),summary.getProjectID().toString(),lang);							      		      

	    JSONArray objectJSON = JSONArray.fromObject(list);
		response.getWriter().write(objectJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		  }
		  return null;
	}
		
	// 需求版本信息查询
	public ActionForward loadhistortyInfo(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		
		// Passed to the service as given; null when the parameter is absent.
		String update_date = request.getParameter("update_date");
		
		try {
			RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		    // The result list is wrapped under key historyInfo; on any exception nothing is
		    // written and the client gets an empty body.
		    List list = reqSevice.getupdateInfo(reqBean.getReqid(), summary.getProjectID(), update_date);
		    JSONObject objectJSON = new JSONObject();
		    objectJSON.put("historyInfo", list);
		
			response.getWriter().write(objectJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		  }
		  return null;
	}

	/**
	 * 加载需求关联的测试用例
	 */	
	public ActionForward loadCaseList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			
			// Cases linked to the session requirement go out under key caselist; errors are
			// printed and leave the body empty.
			List list = reqSevice.getReqByCaseList(reqBean.getReqid(),summary.getProjectID());
		    JSONObject objectJSON = new JSONObject();
		    objectJSON.put("caselist", list);
			response.getWriter().write(objectJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();   
		  }
		  return null;
	}
	
	
	/**
	 * 查询指定需求的场景及下属测试用例
	 */
	public ActionForward querySceneCase(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shared pattern of the query actions below: the reply defaults to "{}", becomes the
		// service's JSONObject when non-null, and an exception from the service also yields "{}"
		// because tmp_susp is empty. writeResponse comes from BaseAction.
		String reqId = request.getParameter("reqId");
		String write_string = new JSONObject().toString();
		JSONObject tmp_susp = new JSONObject();
		
		JSONObject retObj = null;
		try{		
			UserSummary summary = this.getUserSummary(request);
			retObj = this.reqSevice.querySceneCase(reqId, summary.getProjectID().toString());
			if(null != retObj){
				write_string = retObj.toString();				
			}
		}catch(Exception e){
			write_string = tmp_susp.toString();
		}	
		this.writeResponse(response, write_string);
		return null;
	}
	

	
	/**
	 * 查询场景及case上的bug
	 */
	public ActionForward querySceneCaseBug(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same "{}" fallback as querySceneCase, keyed by the sceneId parameter.
		String sceneId = request.getParameter("sceneId");
		String write_string = new JSONObject().toString();
		JSONObject tmp_susp = new JSONObject();
		
		JSONObject retObj = null;
		try{		
			UserSummary summary = this.getUserSummary(request);
			retObj = this.reqSevice.querySceneCaseBug(sceneId, summary.getProjectID().toString());
			if(null != retObj){
				write_string = retObj.toString();				
			}
		}catch(Exception e){
			write_string = tmp_susp.toString();
		}
		
		this.writeResponse(response, write_string);
		return null;
	}
	
	
	
	/**
	 * 根据bugId查询bug基本信息
	 */
	public ActionForward queryBugBaseInfo(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same "{}" fallback, keyed by the bugId parameter.
		String bugId = request.getParameter("bugId");
		String write_string = new JSONObject().toString();
		JSONObject tmp_susp = new JSONObject();
		
		JSONObject retObj = null;
		try{		
			UserSummary summary = this.getUserSummary(request);
			retObj = this.reqSevice.queryBugBaseInfo(bugId, summary.getProjectID().toString());
			if(null != retObj){
				write_string = retObj.toString();				
			}
		}catch(Exception e){
			write_string = tmp_susp.toString();
		}
		
		this.writeResponse(response, write_string);
		
		return null;
	}
	
	
	/**
	 * 查询评审进度中的评审人问题
	 */
	public ActionForward queryReqVieSponsor(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Has no try block: a service exception propagates out of the action, and on success the
		// plain text true or false is written. The map carries userId, the project ID as a string
		// and the reqId parameter.
		String reqId = request.getParameter("reqId");
		
		UserSummary summary = this.getUserSummary(request);
		HashMap objmap = new HashMap();
		objmap.put("userId", summary.getUserID());
		objmap.put("projectId", summary.getProjectID().toString());
		objmap.put("reqId", reqId);
		
		Boolean bl = this.reqSevice.queryReqVieSponsor(objmap);
		
		this.writeResponse(response, bl.toString());
		
		return null;
	}
	
	
	
	/**
	 * 查询评审进度中的评审人问题-查询评审匹配数量
	 */
	public ActionForward queryReqReviewer(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same "{}" fallback pattern, keyed by the reqId parameter and the project ID.
		String reqId = request.getParameter("reqId");
		
		
		String write_string = new JSONObject().toString();
		JSONObject tmp_susp = new JSONObject();
		
		JSONObject retObj = null;
		try{		
			UserSummary summary = this.getUserSummary(request);
			retObj = this.reqSevice.queryReqReviewer(reqId, summary.getProjectID().toString());
			if(null != retObj){
				write_string = retObj.toString();				
			}
		}catch(Exception e){
			write_string = tmp_susp.toString();
		}
		
		this.writeResponse(response, write_string);
		
		return null;
	}
	
	
	/**
	 * 查询bug历史记录
	 */
	public ActionForward queryBugHistory(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same "{}" fallback pattern, keyed by the bugId parameter.
		String bugId = request.getParameter("bugId");
		String write_string = new JSONObject().toString();
		JSONObject tmp_susp = new JSONObject();
		
		JSONObject retObj = null;
		try{		
			UserSummary summary = this.getUserSummary(request);
			retObj = this.reqSevice.queryBugHistory(bugId, summary.getProjectID().toString());
			if(null != retObj){
				write_string = retObj.toString();				
			}
		}catch(Exception e){
			write_string = tmp_susp.toString();
		}
		
		this.writeResponse(response, write_string);
		return null;
	}
	
	
	/**
	 * 查询需求详情页面的评审进度数据，包括待评审人员和已评审人员的数据
	 */
	public ActionForward queryReviewItems(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// type picks the user filter: 1 queries with null as the user, 2 with the current user's
		// ID. Any other number leaves retObj null, and a missing or non-numeric type throws
		// NumberFormatException; both cases write "{}".
		String reqId = request.getParameter("reqId");
		String type = request.getParameter("type");
		
		String write_string = new JSONObject().toString();
		JSONObject tmp_susp = new JSONObject();
		
		JSONObject retObj = null;
		try{		
			UserSummary summary = this.getUserSummary(request);			
			if(Integer.valueOf(type) == 1){
				
				retObj = this.reqSevice.queryReqReviewItems(reqId, summary.getProjectID().toString(), null);
			}else if(Integer.valueOf(type) == 2){
				retObj = this.reqSevice.queryReqReviewItems(reqId, summary.getProjectID().toString(), summary.getUserID());
			}
			
			if(null != retObj){
				write_string = retObj.toString();				
			}
		}catch(Exception e){
			write_string = tmp_susp.toString();
		}
		
		this.writeResponse(response, write_string);
		return null;
	}
	
	
	// 查询测试指南
	public ActionForward loadSetGroup(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		// The project's guideline groups go out under key setGroupList; errors are only printed.
		try {
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			List list = reqSevice.getSetGroup(summary.getProjectID().toString());
			JSONObject objectJSON = new JSONObject();
			objectJSON.put("setGroupList", list);
			response.getWriter().write(objectJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		  }
		  return null;

		
	}
	
	/**
	 * Filters by the session bean's reqName and selectedReq and returns the list under key
	 * ReqBySetList.
	 */
	public ActionForward loadReqBySet(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			
			List list = reqSevice.getAllReqBySet(reqBean.getReqName(),reqBean.getSelectedReq(),summary.getProjectID().toString());
		    JSONObject objectJSON = new JSONObject();
		    objectJSON.put("ReqBySetList", list);
			response.getWriter().write(objectJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		  }
		  return null;
	}
	
	public ActionForward loadReqByCase(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			
			// Same inputs as loadReqBySet, but getReqByCase receives the project ID object itself,
			// not its string; the list goes out under ReqByCaseList.
			List list = reqSevice.getReqByCase(reqBean.getReqName(),reqBean.getSelectedReq(),summary.getProjectID());
		    JSONObject objectJSON = new JSONObject();
		    objectJSON.put("ReqByCaseList", list);
			response.getWriter().write(objectJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		  }
		  return null;
	}
	
	public ActionForward loadReqByTheme(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			
			// Same service call and key as loadReqBySet, so both give the same output for the same
			// session bean.
			List list = reqSevice.getAllReqBySet(reqBean.getReqName(),reqBean.getSelectedReq(),summary.getProjectID().toString());
		    JSONObject objectJSON = new JSONObject();
		    objectJSON.put("ReqBySetList", list);
			response.getWriter().write(objectJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		  }
		  return null;
	}
	
	
	
	public ActionForward totalData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Fixed option list with no service call: each entry has desc and code, code being the
		// list index, a hyphen and the desc, e.g. index 2 yields "2-" followed by its desc. Sent
		// under key ddd.
		JSONObject objectJSON = new JSONObject();
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("desc", "低级");
		map.put("code", "0-低级");
		list.add(map);
		Map map1 = new HashMap();
		map1.put("desc", "中级");
		map1.put("code", "1-中级");
		list.add(map1);
		Map map2 = new HashMap();
		map2.put("desc", "高级");
		map2.put("code", "2-高级");
		list.add(map2);
		Map map3 = new HashMap();
		map3.put("desc", "最高级");
		map3.put("code", "3-最高级");
		list.add(map3);
		
		objectJSON.put("ddd", list);
		response.getWriter().write(objectJSON.toString());
		return null;
		
	}
	
	public ActionForward totalData1(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Same shape as totalData with four other fixed entries, sent under key bbb.
		JSONObject objectJSON = new JSONObject();
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("desc", "功能");
		map.put("code", "0-功能");
		list.add(map);
		Map map1 = new HashMap();
		map1.put("desc", "标准");
		map1.put("code", "1-标准");
		list.add(map1);
		Map map2 = new HashMap();
		map2.put("desc", "系统");
		map2.put("code", "2-系统");
		list.add(map2);
		Map map3 = new HashMap();
		map3.put("desc", "质量");
		map3.put("code", "3-质量");
		list.add(map3);
		
		objectJSON.put("bbb", list);
		response.getWriter().write(objectJSON.toString());
		return null;
		
	}
	//需求评审--数据查询过滤需要的字段
	public ActionForward queryReviewStatus(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Two fixed entries with codes prefixed 0- and 1-, sent under key objList.
		JSONObject objectJSON = new JSONObject();
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("desc", "待评审");
		map.put("code", "0-待评审");
		list.add(map);
		Map map1 = new HashMap();
		map1.put("desc", "已评审");
		map1.put("code", "1-已评审");
		list.add(map1);
		
		objectJSON.put("objList", list);
		response.getWriter().write(objectJSON.toString());
		return null;
		
	}
	
	
	// 需求交互界面导出
	public ActionForward outRequirementNode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)  throws Exception{
		String projectId = (String) request.getSession(false).getAttribute("currentProjectId");
		//获得需求编号
		String reqid = request.getParameter("rqid");
		// The millisecond timestamp keeps concurrent export names apart: "Requirement" + millis +
		// ".xls" inside the tempFiles folder of the web application.
		String fileName = "Requirement" + System.currentTimeMillis() + ".xls";
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		String lang = summary.getLang();
		RequirementBean reqBean = (RequirementBean)request.getSession().getAttribute("reqBean");
	    //定义导出路径
        String realFilePath = request.getRealPath(TEMPFILES) + "/" + fileName;
        // The exported requirement is the session bean's reqid; the value read from the rqid
        // parameter is replaced here.
        reqid = reqBean.getReqid();
        File file = null;
        //调用导出
       DataToolForTC.extractReqData(summary.getProjectID().toString(), reqid, realFilePath,lang);
        // extractReqData has already written the workbook to realFilePath; this block reads it
        // whole into memory, deletes it and sends the bytes as an attachment.
        try {
            file = new File(request.getRealPath(TEMPFILES));
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(realFilePath);
			byte[] byteArray = null;
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			InputStream is = new FileInputStream(file);
			int lenth = is.available();
			byteArray = new byte[lenth];
			is.read(byteArray);
			is.close();
			// Deleting after the read but before writing the response removes the disk copy even
			// if sending fails.
			file.delete();
			ServletOutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            System.out.println("..............filedelte");
            // finally also runs after the return in the catch, so the export file is removed on
            // each path once the try has been entered.
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        return null;
	}
	
	
	
	
	/**
	 * 添加评审项
	 */
	public ActionForward createReviewItems(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The outer catch only rethrows; the inner catch turns a service exception into an echo of
		// the request object, and a null service result leaves "{}". obj carries reqId, detail,
		// the user name and the user ID as creator.
		JSONObject obj = null;
		
		String write_string = new JSONObject().toString();
		
		try{
			String reqId = request.getParameter("reqId");
			String detail = request.getParameter("detail");
		
			obj = new JSONObject();
			obj.put("reqId", reqId);
			obj.put("detail", detail);
		
			try{
				JSONObject retObj = null;
				UserSummary summary = this.getUserSummary(request);
				String lang = summary.getLang();  // 国际化
				obj.put("userName", summary.getUserName());
				obj.put("creator", summary.getUserID());
			    retObj = this.reqSevice.createReviewReqItems(obj, summary.getProjectID().toString(),lang);
				if(null!=retObj){
					write_string = retObj.toString();
				}
			}catch(Exception e){
				write_string = obj.toString();
			}
		}catch(Exception e){
			throw e;
		}		
		
		this.writeResponse(response, write_string);
		return null;
	}
	
	
	/**
	 * 删除评审项
	 */
	public ActionForward deleteReview(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same echo-on-failure pattern with reqId and reviewId; no user fields are added.
		JSONObject obj = null;
		
		String write_string = new JSONObject().toString();
		
		try{
			String reqId = request.getParameter("reqId");
			String reviewId = request.getParameter("reviewId");
		
			try{
				obj = new JSONObject();
				obj.put("reqId", reqId);
				obj.put("reviewId", reviewId);
				
				JSONObject retObj = null;
				UserSummary summary = this.getUserSummary(request);
			    retObj = this.reqSevice.deleteReview(obj, summary.getProjectID().toString());
				if(null!=retObj){
					write_string = retObj.toString();
				}
			}catch(Exception e){
				write_string = obj.toString();
			}
		}catch(Exception e){
			throw e;
		}		
		
		this.writeResponse(response, write_string);
		return null;
	}
	
	/**
	 * 重新启用评审项
	 */
	public ActionForward review2Item(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same pattern; creator and userName are added and the user's language is passed to the
		// service.
		JSONObject obj = null;
		
		String write_string = new JSONObject().toString();
		
		try{
			String reqId = request.getParameter("reqId");
		
			try{
				obj = new JSONObject();
				obj.put("reqId", reqId);		
				
				JSONObject retObj = null;
				UserSummary summary = this.getUserSummary(request);
				obj.put("creator", summary.getUserID());
				obj.put("userName", summary.getUserName());
			    retObj = this.reqSevice.review2Item(obj, summary.getProjectID().toString(),summary.getLang());
				if(null!=retObj){
					write_string = retObj.toString();
				}
			}catch(Exception e){
				write_string = obj.toString();
			}
		}catch(Exception e){
			throw e;
		}		
		
		this.writeResponse(response, write_string);
		return null;
	}
	
	
	
	
	/**
	 * 编辑评审操作
	 */
	public ActionForward reviewReqItems(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// obj carries no user fields, so setBaseInfo before the service call is what gives the
		// service the reviewing user's name and data condition.
		JSONObject obj = null;
		
		String write_string = new JSONObject().toString();
		
		try{	
			String reqId = request.getParameter("reqId");
			String reviewId = request.getParameter("reviewId");
			String status = request.getParameter("status");
			String remark = request.getParameter("remark");
		
			try{
				obj = new JSONObject();
				obj.put("reqId", reqId);
				obj.put("reviewId", reviewId);
				obj.put("status", status);
				obj.put("remark", remark);
				
				JSONObject retObj = null;
				this.setBaseInfo(request);	//设置用户ID
				UserSummary summary = this.getUserSummary(request);
			    retObj = this.reqSevice.reviewReqItems(obj, summary.getProjectID().toString());
				if(null!=retObj){
					write_string = retObj.toString();
				}
			}catch(Exception e){
				write_string = obj.toString();
			}
		}catch(Exception e){
			throw e;
		}		
		
		this.writeResponse(response, write_string);
		return null;
	}
	
	
	/**
	 * 添加测试指南
	 */
	public ActionForward createGuidlineSet(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The five parameters are copied as given, null when absent; no user data is added, and a
		// service exception echoes obj back.
		JSONObject obj = null;
		
		String write_string = new JSONObject().toString();
		
		try{	
			String group = request.getParameter("group");
			String name = request.getParameter("name");
			String version = request.getParameter("version");
			String desc = request.getParameter("desc");
			String detail = request.getParameter("detail");
		
			obj = new JSONObject();
			obj.put("group", group);
			obj.put("name", name);
			obj.put("version", version);
			obj.put("desc", desc);
			obj.put("detail", detail);
			
			try{				
				JSONObject retObj = null;
				UserSummary summary = this.getUserSummary(request);
			    retObj = this.reqSevice.createGuidlineSet(obj, summary.getProjectID().toString());
				if(null!=retObj){
					write_string = retObj.toString();
				}
			}catch(Exception e){
				write_string = obj.toString();
			}
		}catch(Exception e){
			throw e;
		}		
		
		this.writeResponse(response, write_string);
		return null;
		
	}
	
	/**
	 * 从上传的Excel文件导入需求
	 */
	public ActionForward addReqFromWord(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Excel import: only the first file field is read, since an if is used, not a loop. The
		// reply holds success set to the importer's return string, or stays "{}" on any failure.
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String lang = summary.getLang();
		// Uses the tempFiles folder under the container temp directory, not the web-app path used
		// by outRequirementNode.
		String saveDirectory = getUploadDirectory(request, TEMPFILES);
		String realFilePath = "";
		
		JSONObject result = new JSONObject();		
		
		try{
			File file = new File(saveDirectory);
			if(!file.exists()){
				file.mkdir();
			}
			
			// Parsing writes the posted file into saveDirectory; a post over MAX_FILE_SIZE fails
			// here and the outer catch leaves the result empty.
			MultipartRequest multi = new MultipartRequest(request, saveDirectory,MAX_FILE_SIZE,PAGEENCODING);
	        Enumeration files = multi.getFileNames();
	        
	        if(files.hasMoreElements()){
	        	String name = (String) files.nextElement();
	        	File f = multi.getFile(name);
	        	if (f != null) {
	        		// The importer reads from disk, so the path is built from the name under which
	        		// MultipartRequest saved the file.
	        		realFilePath = saveDirectory + "/" + multi.getFilesystemName(name);
	        		try{
						ReqOperator reqOperator = new ReqOperator();
						String rv = DataToolForTC.importReqDataFromExcel(summary.getProjectID().toString(), summary.getUserName(), realFilePath ,lang);
						result.put("success", rv);				
					}catch(Exception e){
						e.printStackTrace();
					}				
		            // Runs whether the import returned or threw, because the inner catch swallows
		            // import errors.
		            f.delete();
				}
	        	
	        }
		}catch(Exception e){			
			e.printStackTrace();			
		}
		
		response.getWriter().write(result.toString());
		return null;
	}

	
}
