/*
 * Handles a project's file requests: multipart uploads, URL entries, remarks, file listing,
 * deletion and downloads. Most handlers gather request parameters and the current user's project
 * ID, user name or user ID, pass them to a new UploadServiceImpl, and write the returned JSON with
 * writeResponse. Each handler returns null, which tells Struts the response is already written and
 * no forward follows. Stored files sit in a per-project folder below the web application's /file/
 * directory. The download handlers stream bytes under a URL-encoded attachment name. The only
 * instance state is the fixed request size limit.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.service.impl.UploadServiceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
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
 * @Title: UploadAction
 * @Description: 文件上传Action类
 */
public class UploadAction extends BaseAction implements IFINALNAME {
	// 设置单个上传文件的大小限制,单位:byte
	private int maxPostSize = 15*1024*1024;//15M
	
	/**
	 * 上传用户文件
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addRequirementFile(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		// This has to run before any parameter is read, because the servlet spec ignores a
		// character encoding set after parameters have been parsed. FileUpload also uses it when
		// decoding field values.
		request.setCharacterEncoding("utf-8"); 
		JSONObject json = new JSONObject();
		// The body is multipart and is consumed later by parseRequest, so these getParameter
		// values come from the query string, not from the form fields.
		String modelType = request.getParameter("modelType");
		String modelId = request.getParameter("modelId");
		String remark = request.getParameter("remark");
		String modifyDate = request.getParameter("modifyDate");
		String size = request.getParameter("size");
		String path = getContextPath(request, "/file/");
		
		try {
			UserSummary us = getUserSummary(request);
			JSONObject logPara = new JSONObject();
			logPara.put("moduleId",request.getParameter("modelId"));
			logPara.put("projectId",getUserSummary(request).getProjectID());
			logPara.put("userName",getUserSummary(request).getUserName());
			logPara.put("module",modelType);
			// Files go in a subfolder named after the current project ID, below the folder
			// returned by getContextPath.
			path = path + "/" + getUserSummary(request).getProjectID();
			DiskFileItemFactory diskFactory = new DiskFileItemFactory();
			// threshold极限、临界值，即硬盘缓存 4K
			diskFactory.setSizeThreshold(4 * 1024);
			ServletFileUpload upload = new ServletFileUpload(diskFactory);
			// 用来设置请求最大字节数， -1表示不限制大小
			upload.setSizeMax(this.maxPostSize);
			// A request larger than maxPostSize makes this throw. The catch below turns that into
			// info "fail".
			List<FileItem> list = upload.parseRequest(request);
			UploadServiceImpl uploadService = new UploadServiceImpl();
			// modelType and modelId must be numeric. A missing or non-numeric value throws
			// NumberFormatException here, so the response becomes {"info":"fail"} and nothing is
			// stored.
			json = uploadService.addRequirementFile(list, path, us.getUserName(), us.getProjectID(), Integer.parseInt(modelType), Integer.parseInt(modelId), modifyDate, remark, size);
			// "success" is added to whatever the service returned, so the service's own keys reach
			// the client along with it.
			json.put("info", "success");
		}catch (Exception e) {
			// If the exception came before the service call, json is still empty, so the client
			// receives only {"info":"fail"}.
			json.put("info", "fail");
			e.printStackTrace();
		}
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加URL
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addUrl(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String modelType = request.getParameter("modelType");
		String modelId = request.getParameter("modelId");
		String fileName = request.getParameter("fileName");
		String remark = request.getParameter("remark");

		try {
			JSONObject logPara = new JSONObject();
			logPara.put("projectId", getUserSummary(request).getProjectID());
			logPara.put("userName", getUserSummary(request).getUserName());
			logPara.put("moduleId",modelId);
			logPara.put("moduleType",modelType);
			logPara.put("fileName",fileName);
			logPara.put("remark",remark);
			UploadServiceImpl uploadService = new UploadServiceImpl();
			// The service result is written as it is, with no info key. If anything throws, the
			// client gets the empty object "{}".
			json = uploadService.addUrl(logPara);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.writeResponse(response, json.toString());
		return null;
	}	
	
	
	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *  保存用户文件描述
	 */
	public ActionForward saveRemark(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String remark = request.getParameter("remark");
		try {
			JSONObject logPara = new JSONObject();
			logPara.put("id", request.getParameter("id"));
			// Only the remark goes through Ixvavex.getUTFString. The id is passed as raw text.
			logPara.put("remark",Ixvavex.getUTFString(request.getParameter("remark")));
			logPara.put("projectId", getUserSummary(request).getProjectID());
			UploadServiceImpl uploadService = new UploadServiceImpl();
			// The project ID goes in with the id, so the service can limit the update to the
			// current project.
			json = uploadService.saveRemark(logPara);
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * 查询用户文件信息
	 */
	public ActionForward loadFiles(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String modelType = request.getParameter("modelType");
		String modelId = request.getParameter("modelId");
		try {
			JSONObject logPara = new JSONObject();
			logPara.put("projectId", getUserSummary(request).getProjectID());
			logPara.put("moduleId",modelId);
			logPara.put("moduleType",modelType);
			UploadServiceImpl uploadService = new UploadServiceImpl();
			// The listing is filtered by the project ID and by whatever moduleId and moduleType
			// strings arrive, including null when a parameter is absent.
			json = uploadService.loadFiles(logPara);
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * 删除用户上传的文件
	 */
	public ActionForward deleteFiles(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		try {
			// The deletion root is the web application root plus "/file/". It is passed to the
			// service together with the raw detail text, and the service decides what to remove.
			String realPath = super.servlet.getServletContext()
			.getRealPath("/").concat("/file/");
			JSONObject logPara = new JSONObject();
			logPara.put("projectId", getUserSummary(request).getProjectID());
			logPara.put("path", realPath);
			logPara.put("detail",Ixvavex.getUTFString(request.getParameter("detail")));
			UploadServiceImpl uploadService = new UploadServiceImpl();
			json = uploadService.deleteFiles(logPara);
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * 点击下载，指定下载文件
	 */
	public ActionForward downLoadFiles(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		OutputStream outs = null;
		try {
			String realPath = super.servlet.getServletContext()
			.getRealPath("/").concat("/file/");
			// The lookup folder becomes <root>/file/<projectId>/, and savePath and fileName are
			// resolved inside it by getFileToByte.
			realPath += getUserSummary(request).getProjectID()+"/";
			String type1 = Ixvavex.getUTFString(request.getParameter("fileName"));
			String type2 = request.getParameter("savePath");
			UploadServiceImpl uploadService = new UploadServiceImpl();
			byte[] buffer = uploadService.getFileToByte(realPath, type2, type1);
			// A null buffer means nothing is written, so the client receives an empty response
			// with no attachment header.
			if(buffer !=null) {
				outs = response.getOutputStream();
				// The name is encoded only after the lookup, so the service sees the raw name.
				// URLEncoder turns a space into "+", so "a b.txt" is offered as "a+b.txt".
				type1 = URLEncoder.encode(type1, "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename=" + type1);
				outs.write(buffer);
				outs.flush();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(outs!= null){
				outs.close();
			}
		}
		return null;
	}

	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * 上传文件
	 */
	public ActionForward uploadFile(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String modelType = request.getParameter("modelType");
		String modifyDate = request.getParameter("modifyDate");
		String size = request.getParameter("size");
		String tmpPath = super.servlet.getServletContext()
				.getRealPath("/");
		tmpPath = tmpPath + "/" + getUserSummary(request).getProjectID();
		
		try {
			UserSummary us = getUserSummary(request);
			DiskFileItemFactory diskFactory = new DiskFileItemFactory();
			// threshold极限、临界值，即硬盘缓存 4K
			diskFactory.setSizeThreshold(4 * 1024);
			ServletFileUpload upload = new ServletFileUpload(diskFactory);
			// 用来设置请求最大字节数， -1表示不限制大小
			upload.setSizeMax(this.maxPostSize);
			List<FileItem> list = upload.parseRequest(request);
			UploadServiceImpl uploadService = new UploadServiceImpl();
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * 上传bug上传的文件
	 */
	public ActionForward uploadBugFile(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		JSONObject js = new JSONObject();
		request.setCharacterEncoding("utf-8");
		String tmpPath = super.servlet.getServletContext().getRealPath("/").concat("/file/");
		// getUserSummary is called outside the try, so a failure here propagates out of the action
		// and is not turned into a JSON reply.
		int projectId = getUserSummary(request).getProjectID();
		tmpPath += projectId + "/";
		String timePath = request.getParameter("timePath");
		String bugId = request.getParameter("bugId");
		Integer user_id = getUserSummary(request).getUserID();
		try {
			// Create a factory for disk-based file items
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4*1024);
			// Create a new file upload handler
			ServletFileUpload upload = new ServletFileUpload(factory);
			// Set overall request size constraint
			upload.setSizeMax(this.maxPostSize);
			List<FileItem> items = upload.parseRequest(request);
			// Only an empty string is replaced with a generated value from StringUtil.getTime(). A
			// missing parameter stays null and is passed on as null.
			if("".equals(timePath)){
				timePath = StringUtil.getTime().toString();
			}
			
			UploadServiceImpl uploadService = new UploadServiceImpl();
			js = uploadService.uploadBugFile(items,tmpPath,timePath,bugId,projectId,user_id);
			// The timePath actually used is returned to the client. A later call that sends it
			// back reuses the same value instead of generating a new one.
			js.put("timePath", timePath);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.writeResponse(response, js.toString());
		return null;
	}
	
	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * bug文件下载
	 */
	public ActionForward downLoadBugFile(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("utf-8");
		String flag = request.getParameter("flag");
		String folder = "";
		// flag must be present. The value "1" selects the runCase folder, and any other value
		// selects bug.
		if(flag.equals("1")){
			folder = "runCase";
		}else{
			folder = "bug";
		}
		String path = super.servlet.getServletContext().getRealPath("/file/" + getUserSummary(request).getProjectID() + "/" + folder + "/");
		// The client value is wrapped in slashes, so "abc" becomes "/abc/" before it is joined
		// with path and fileName.
		String timePath = "/".concat(request.getParameter("timePath")).concat("/");
		String fileName = request.getParameter("fileName");
		String showName = request.getParameter("showName");		
		OutputStream outs = null;
		try {			
			UploadServiceImpl uploadService = new UploadServiceImpl();
			byte[] buffer = uploadService.getFileToByte(path, timePath, fileName);
			if(buffer != null) {
				outs = response.getOutputStream();
				// The attachment is named after showName, not fileName. The stored name is used
				// only for the lookup, and the client sees the display name.
				showName = URLEncoder.encode(showName, "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename=" + showName);
				outs.write(buffer);
				outs.flush();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(outs!= null){
				outs.close();
			}
		}
		return null;
	}
	
	/**
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * 下载文件
	 */
	public ActionForward dwonLoad(ActionMapping mapping,
            ActionForm actionForm,HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		BufferedInputStream bis=null;
		BufferedOutputStream bos=null;
		OutputStream fos=null;
		InputStream fis=null;
		File uploadFile =null;
		String path=request.getParameter("path");
		// The path comes from the client and is resolved through getContextPath. The
		// isInsideFolder check below limits it to the folder that getContextPath(request, "")
		// resolves to.
		path=getContextPath(request, path);
		System.out.println("文件路径" + path);
		uploadFile = new File(path);
		if (!isInsideFolder(new File(getContextPath(request, "")), uploadFile)) {
			// A rejected path is thrown out of the action, not caught. Nothing has been written to
			// the response at this point.
			throw new FileNotFoundException(path);
		}
		fis  = new FileInputStream(uploadFile);
		bis = new BufferedInputStream(fis);
		fos  = response.getOutputStream();
		bos = new BufferedOutputStream(fos);
		response.setContentType(this.getContentType(uploadFile.getName()));
		response.setHeader("Content-Disposition", "attachment;filename="
				+ java.net.URLEncoder.encode(uploadFile.getName(), "utf-8"));
		response.setHeader("Cache-Control", "max-age=0");
		response.setHeader("Pragma", "public");
		// The whole file is loaded into one array sized from available(), then written out in a
		// single call.
		int lenth = bis.available();
		byte[] byteArray = new byte[lenth];
		bis.read(byteArray);
		// Closing the buffered stream also closes the underlying FileInputStream, so the file is
		// no longer held open when it is deleted.
		bis.close();
		bos.write(byteArray);
		bos.flush();
		bos.close();
		System.gc();
		// The file is deleted after it has been sent, so each path can be downloaded once. If
		// delete fails, deleteOnExit schedules removal when the JVM stops.
		if (!uploadFile.delete()) {
			uploadFile.deleteOnExit();
		}
		return null;
	}	
	
	
	/**
	 * @param base
	 * @param file
	 * @return
	 * 判断文件是否位于指定目录之下
	 */
	private boolean isInsideFolder(File base, File file) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links, so a path such as base/../x is
		// compared by where it really points.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops a sibling with a shared prefix from passing. With base
		// /app/file, the prefix is /app/file/, so /app/files/x is rejected. The base folder itself
		// is also rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * @param fileName
	 * @return
	 * 文件内容类型
	 */
	private String getContentType(String fileName) {
		// The extension is taken from the last dot, so "report.tar.xls" gives ".xls". The
		// comparison is case-sensitive, so ".XLS" falls through to application/octet-stream.
		String type = fileName.substring(fileName.lastIndexOf("."));
		if (type.equals(".xls")) {
			return "application/vnd.ms-excel";
		} 
		else {
			return "application/octet-stream";
		}
	}
}
