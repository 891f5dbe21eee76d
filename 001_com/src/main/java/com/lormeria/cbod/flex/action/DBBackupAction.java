/*
 * Handles Struts requests that back up, list, download, upload and restore per-project database
 * backup archives, and that read and write DB2 backup settings. Most work is delegated to the
 * IDBBackup field, while this class builds its JSON parameters and writes each result back as a
 * JSON string. Archives live under the web root in DBBackTempFile/<proId>/. Download and upload
 * resolve paths from request values and check them with isInside before touching the disk. Every
 * handler writes its own response and returns null, so Struts does no forwarding.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.io.IDBBackup;
import com.ixvavex.io.IOHandlerFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.service.impl.DBBackServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DBBackupAction extends BaseAction {
	
	/**
	 * Taken from the factory once, when the action is created. Every request handled by this
	 * instance then uses the same backup handler.
	 */
	private IDBBackup backup = IOHandlerFactory.getDBBackImpl();
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links before the prefix test.
	 * Adding the separator stops a sibling such as DBBackTempFileX from passing as inside
	 * DBBackTempFile. Example: base /app/DBBackTempFile and target /app/DBBackTempFile/../conf
	 * give the canonical target /app/conf, so the result is false.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	
	public ActionForward doBackup(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		//项目ID
		String projectId = request.getParameter("proId");
		// The project name is converted with getUTFString before it is handed to the backup, but
		// the project ID is passed as received.
		String projectName = Ixvavex.getUTFString(request.getParameter("projectName"));
		String path = servlet.getServletContext().getRealPath("/");
		String lang = getUserSummary(request).getLang();
		String value = null;
		JSONObject param = new JSONObject();
		param.put("projectId", projectId);
		param.put("projectName", projectName);
		param.put("path", path);
		try {
			// A false return and a thrown exception lead to the same reply: flag false plus the
			// message under key dbbackupAction.backup.files in the user's language. Success yields
			// only {"flag":true}.
			if(backup.backup(param)) {
				json.put("flag", true);
			} else {
				json.put("flag", false);
				value = TCLang.getString("dbbackupAction.backup.files", lang);
				json.put("errorInfo", value);
			}
		} catch (Exception e) {
			json.put("flag", false);
			value = TCLang.getString("dbbackupAction.backup.files", lang);
			json.put("errorInfo", value);
		}
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 刷新数据备份显示
	 * <p>Title: refleshDataBackupInfo</p>
	 * <p>Description: </p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward refleshDataBackupInfo(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.writeResponse(response, backup.refleshBackUpInfo().toString());
		return null;
	}
	
	/**
	 * 下载指定的备份文件
	 * <p>Title: downloadDBBackFile</p>
	 * <p>Description: </p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward downloadDBBackFile(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		InputStream input = null;
		OutputStream out = null;
		try {
			//获取参数.
			String root = servlet.getServletContext().getRealPath("/");
			// ".zip" is appended here, so the caller sends the bare name. loadDBBack lists names
			// in that same stripped form.
			String path = new StringBuilder(root)
				.append("/DBBackTempFile/").append(request.getParameter("proId"))
				.append("/").append(request.getParameter("fileName")).append(".zip").toString();
			// A path that escapes DBBackTempFile raises FileNotFoundException. The catch below
			// only prints it, so the client gets an empty body rather than an error status.
			if (!isInside(new File(root, "DBBackTempFile"), new File(path))) {
				throw new FileNotFoundException(path);
			}
			//4K的内存空间
			byte[] byteArray = new byte[4096];
			//设置response参数，可以打开下载页面
			response.setHeader("Content-Disposition", "attachment");
			input = new FileInputStream(new File(path));
			out = response.getOutputStream();
	        int count;
	        // Copies in 4096-byte chunks until read returns -1, so the file is never held whole in
	        // memory.
	        while ((count = input.read(byteArray)) != -1){
	        	out.write(byteArray, 0 , count);
	        }
			input.close();
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return null;
	}
	
	/**
	 * 根据日期查找所有对应的数据库备份文件.
	 * <p>Title: queryFileByDate</p>
	 * <p>Description: </p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryFileByDate(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json =  new JSONObject();
		String date = request.getParameter("date");
		// A new service object is created on each call. Its name list is returned under
		// "nameList".
		DBBackServiceImpl dback = new DBBackServiceImpl();
		json.put("nameList", dback.getFileNamesByDate(date, 
				servlet.getServletContext().getRealPath("/")));
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 还原数据库
	 * <p>Title: doRecover</p>
	 * <p>Description: </p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doRecover(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//项目ID
		String projectId = request.getParameter("proId");
		String path = servlet.getServletContext().getRealPath("/");
		String fileName = request.getParameter("fileName");
		
		JSONObject param = new JSONObject();
		param.put("path", path);
		param.put("projectId", projectId);
		// fileName is forwarded unchanged. Any path handling for it is left to recover.
		param.put("fileName", fileName);
		
		this.writeResponse(response, backup.recover(param).toString());
		return null;
	}
	
	/**
	 * 上传数据库备份到服务器
	 * <p>Title: upDBBackFile</p>
	 * <p>Description: </p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward upDBBackFile(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnObj = new JSONObject();
		try {
			//获取参数.
			String projectId = request.getParameter("proId");
			String fileName = request.getParameter("fileName");
			String path = servlet.getServletContext().getRealPath("/");
			//判断使用需要的目录结构是否存在,不存在则新建
			File baseDir = new File(path, "DBBackTempFile");
			path = new StringBuilder(path).append("/DBBackTempFile/")
					.append(projectId).append("/").toString();
			File file = new File(path);
			// The project directory is checked before mkdirs runs, so a proId such as "../x"
			// cannot create folders outside DBBackTempFile.
			if (!isInside(baseDir, file)) {
				throw new FileNotFoundException(path);
			}
			if(!file.exists()) {
				file.mkdirs();
			}
			//将上传的文件保存到临时目录。
			path = new StringBuilder(path)
				.append(fileName.substring(0, fileName.indexOf(".zip")))
				.append("_BackUP.zip").toString();
			// A second check against the project directory covers separators or ".." carried in
			// fileName itself.
			if (!isInside(file, new File(path))) {
				throw new FileNotFoundException(path);
			}
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts up to 4096 bytes stay in memory and larger ones go to temporary disk files.
			// setSizeMax(-1) sets no total size limit.
			factory.setSizeThreshold(4096);

			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(-1L);

			List<FileItem> fileItems = upload.parseRequest(request);
			Iterator<FileItem> iter = fileItems.iterator();
			FileItem item = null;
			while (iter.hasNext()) {
				item = iter.next();
				// Every file part is written to the same target path, so when several files are
				// sent, the last one written replaces the earlier ones.
				if (!item.isFormField()) {
					item.write(new File(path));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply is always the empty object "{}", whether or not the upload was saved.
		response.getWriter().write(returnObj.toString());
		return null;
	}
	
	/**
	 * 用户对应的项目
	 *<p>Title: getAllProject</p>
	 *<p>Description: </p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAllProject(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = getUserSummary(request);
		// The manager value from the session's user summary selects which projects are listed.
		writeResponse(response, backup.getAllProject(summary.getManager()).toString());
		return null;
	}
	
	/**
	 * 获取加载对应项目的可用备份文件列表
	 * <p>Title: loadDBBack</p>
	 * <p>Description: </p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadDBBack(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		String projectId = request.getParameter("proId");
		String path = servlet.getServletContext().getRealPath("/").concat("/DBBackTempFile/");
		File file = new File(path);
		JSONArray fileArr = new JSONArray();
		// If DBBackTempFile is missing, nothing is created and an empty list is returned. If only
		// the project folder is missing, it is created and the list is still empty.
		if(file.exists()) {
			//指定项目的DBBack临时存放目录,不存在则新建
			file = new File(new StringBuilder(path).append(projectId).append("/").toString());
			if(file.exists()) {
				File[] files = file.listFiles();
				for(File file1 : files) {
					if(file1.getName().endsWith(".zip")) {
						JSONObject obj = new JSONObject();
						// The name is cut at the first ".zip", giving the form that
						// downloadDBBackFile expects as fileName.
						obj.put("name", file1.getName().substring(0, file1.getName().indexOf(".zip")));
						fileArr.add(obj);
					}
				}
			} else {
				file.mkdirs();
			}
		} 
		returnJson.put("fileList", fileArr);
		
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	public ActionForward loadDB2Properties(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.writeResponse(response, backup.loadDB2Properties().toString());
		return null;
	}
	
	public ActionForward db2PackageBackFile(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject param = new JSONObject();
		param.put("db2BackPath", Ixvavex.getUTFString(request.getParameter("db2BackPath")));
		param.put("db2Remark", Ixvavex.getUTFString(request.getParameter("db2Remark")));
		// The user name comes from the session summary, not from a request parameter.
		param.put("userName", getUserSummary(request).getUserName());
		
		String projectId = request.getParameter("proId");
		param.put("projectId", projectId);
		// projectName is added unless proId is exactly "-1". A missing proId is not equal to "-1",
		// so in that case projectName is still added.
		if(!"-1".equals(projectId)) {
			param.put("projectName", Ixvavex.getUTFString(request.getParameter("projectName")));
		}
		this.writeResponse(response, backup.db2PackageBackFile(param).toString());
		return null;
	}
	
	public ActionForward writeDB2Properties(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject param = new JSONObject();
		// db2BackPath is the only setting forwarded to writeDB2Properties.
		param.put("db2BackPath", Ixvavex.getUTFString(request.getParameter("db2BackPath")));
		this.writeResponse(response, backup.writeDB2Properties(param).toString());
		return null;
	}
	
}
