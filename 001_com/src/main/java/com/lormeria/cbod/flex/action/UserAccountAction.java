/*
 * Serves the user-account screens: paged listing, search, edit, removal, password reset,
 * spreadsheet import and template export. Each handler copies request parameters into a
 * JSONObject, calls the shared userService, and writes the returned JSON with writeResponse. List,
 * search and edit calls also carry a "manager" scope, which is 0 when the logged-in user is named
 * admin and otherwise that user's own manager value. Most handlers have no try/catch, so a service
 * exception leaves the method for Struts to handle.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.impl.UserAccountServiceImpl;
import com.lormeria.cbod.flex.service.inter.UserAccountService;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Title: UserAccountAction
 * @Description: UserAccountAction
 */
public class UserAccountAction extends BaseAction{
	/**
	 * Obtained once per action instance from the ServiceFactory singleton and shared by every
	 * handler here.
	 */
	UserAccountService userService = ServiceFactory.getInstance().getUserAccountServiceImpl();
	//设置单个上传文件的大小限制,单位:byte
	private int maxPostSize = 15*1024*1024;//15M
	public ActionForward getAlluser(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
		para.put("pageIndex",request.getParameter("pageIndex"));
		para.put("pageCount",request.getParameter("pageCount"));
		// A missing type defaults to "-1". loadAlluser below passes type through without a
		// default.
		para.put("type", request.getParameter("type") == null ? "-1" : request.getParameter("type"));
		UserSummary us = super.getUserSummary(request);
		// Calls equals on the user name itself, so a null name throws here. updateUser uses
		// "admin".equals, which accepts null.
		if(us.getUserName().equals("admin")){
			para.put("manager", 0);
		}else{
	        para.put("manager", us.getManager());
		}
		json = userService.getAlluser(para);
        this.writeResponse(response, json.toString());
        return null;
	}
	
	public ActionForward loadAlluser(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
		para.put("pageIndex",request.getParameter("pageIndex"));
		para.put("pageCount",request.getParameter("pageCount"));
		para.put("type",request.getParameter("type"));
		UserSummary us = super.getUserSummary(request);
		if(us.getUserName().equals("admin")){
			para.put("manager", 0);
		}else{
	        para.put("manager", us.getManager());
		}
		json = userService.loadAlluser(para);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward editUser(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        // The language goes to the service as a separate argument, not inside para.
        String lang = super.getUserSummary(request).getLang();
        para.put("projectId", super.getUserSummary(request).getProjectID());
        para.put("isFree", super.getUserSummary(request).isVersionFree());
        para.put("id", request.getParameter("id"));
        para.put("userName", Ixvavex.getUTFString(request.getParameter("userName")));
        para.put("realName", Ixvavex.getUTFString(request.getParameter("realName")));
        para.put("email", Ixvavex.getUTFString(request.getParameter("email")));
        para.put("role", request.getParameter("role"));
        // The password is forwarded as received, with no processing in this layer.
        para.put("password", request.getParameter("password"));
        para.put("enable", request.getParameter("enable"));
        UserSummary us = super.getUserSummary(request);
		if(us.getUserName().equals("admin")){
			para.put("manager", 0);
		}else{
	        para.put("manager", us.getManager());
		}
		System.out.println(request.getParameter("enable"));
        json = userService.editUser(para,lang);
        this.writeResponse(response, json.toString());
        return null;
	}
	
	public ActionForward removeUser(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		
        String lang = super.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        // All ids arrive as one raw string, and the service decides how to split them.
        para.put("ids", request.getParameter("ids"));
        json = userService.removeUser(para,lang);
        this.writeResponse(response, json.toString());
        return null;
	}

	public ActionForward updateUser(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        para.put("pageIndex",request.getParameter("pageIndex"));
        para.put("pageCount",request.getParameter("pageCount"));
        para.put("type", request.getParameter("type") == null ? "-1" : request.getParameter("type"));
        para.put("manager", "admin".equals(super.getUserSummary(request).getUserName()) ? 0 : super.getUserSummary(request).getManager());
        // Despite the handler's name, this only reloads the user list, using the same parameter
        // defaults as getAlluser.
        json = userService.loadAlluser(para);
        this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward resetUserPassword(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        para.put("id", request.getParameter("id"));
        json = userService.resetUserPassword(para);
        this.writeResponse(response, json.toString());
        return null;
	}
	
	public ActionForward getAlluserByCondition(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        para.put("pageIndex",request.getParameter("pageIndex"));
		para.put("pageCount",request.getParameter("pageCount"));
		para.put("queryName",Ixvavex.getUTFString(request.getParameter("queryName")));
		para.put("type",request.getParameter("type"));
		UserSummary us = super.getUserSummary(request);
		if(us.getUserName().equals("admin")){
			para.put("manager", 0);
		}else{
	        para.put("manager", us.getManager());
		}
        json = userService.getAlluserByCondition(para);
        this.writeResponse(response, json.toString());
        return null;
	}
	
	
	public ActionForward importUser(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		String lang = super.getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        
        String realPath = super.getContextPath(request, "");
        //告诉前台错误文件保存的路径
        para.put("errpath", super.getContextPath(request, "").concat("/").concat("file"));
        // Directories are created parent first. For context path R and time value T, the upload
        // folder is R/file/tmpFile/T.
        FileMake.makeDir(realPath, "file");
        FileMake.makeDir(realPath, "file/tmpFile");
        String timepath=StringUtil.getTime().toString();
        realPath = realPath.concat("/").concat("file/tmpFile");
        FileMake.makeDir(realPath, timepath);
        realPath = realPath.concat("/").concat(timepath);
        boolean flag = true;
        String errorInfo = "";
		try {
			para.put("path", realPath);
			DiskFileItemFactory diskFactory = new DiskFileItemFactory();
			// threshold极限、临界值，即硬盘缓存 4K
			diskFactory.setSizeThreshold(4 * 1024);
			ServletFileUpload upload = new ServletFileUpload(diskFactory);
			// 用来设置请求最大字节数， -1表示不限制大小
			upload.setSizeMax(this.maxPostSize);
			// The same 4 KB disk threshold and 15 MB request cap as the upload actions apply here.
			List<FileItem> list = upload.parseRequest(request);
			for (FileItem items : list) {
				// Only file parts are imported; ordinary form fields are skipped.
				if (!items.isFormField()) {
					String exportFilepath = realPath.concat("/").concat(items.getName());
					log.debug("exportFilePath:" + exportFilepath);
					items.write(new File(exportFilepath));
					para.put("fileName", items.getName());
					// json is replaced for each file, so with several uploaded files only the last
					// import result reaches the client.
					json = userService.importUser(para);
					File file = new File(exportFilepath);
					// The uploaded copy is removed after import, but the timestamped folder is
					// left in place.
					file.delete();
				}
			}
		}catch (Exception e) {
			// On failure, the client gets the last import result, or "{}" if none finished.
			e.printStackTrace();
		}
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward outUserModel(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		Integer projectId = super.getUserSummary(request).getProjectID();
		String path = super.servlet.getServletContext().getRealPath("/");
		String outPath = null;
		try {
			// The service writes the template straight to the response, so this handler calls no
			// writeResponse. Errors are only printed.
			UserAccountServiceImpl.outUserModelFile(path,response,projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
