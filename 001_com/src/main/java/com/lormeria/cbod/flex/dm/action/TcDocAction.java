/*
 * Struts action behind document management. It serves directory, category, tree and search
 * listings from the three DAOFactroy services, and it moves document files between the client and
 * the document service through a per-user scratch area under the web root's DM folder. Upload,
 * download, batch download and restore each build a timestamped folder DM/<user>/<time>, or
 * DM/down/<time> when there is no user. They resolve the document's directory path with
 * dmService.getDirPath and let dmDocService do the storage work. Download and the two
 * restore/batch handlers first call deleteFile to clear the user's earlier scratch folders. Batch
 * download zips its folder with the private zip overloads before streaming the archive.
 */
package com.lormeria.cbod.flex.dm.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dm.service.inter.IDMCateService;
import com.lormeria.cbod.flex.dm.service.inter.IDMDirService;
import com.lormeria.cbod.flex.dm.service.inter.IDMDocService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * @description 文档管理action类
 */
public class TcDocAction extends BaseAction{
	/**
	 * Shared by the whole instance, but used only inside upLoadFile, which is synchronized, so
	 * calls to it on one instance do not overlap.
	 */
	private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//获得日期格式
	
	/**
	 * All three services are fetched once, when the action object is built, and are reused for
	 * every request it handles.
	 */
	private IDMDirService dmService = DAOFactroy.getInstance().getDmService();
	
	private IDMCateService cateService = DAOFactroy.getInstance().getDmCateService();
	
	
	private IDMDocService dmDocService = DAOFactroy.getInstance().getDmDocService();

	/**
	 * 获得所有目录信息
	 */
	public ActionForward getAllDir(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject dirParmat = new JSONObject();
		dirParmat.put("parentId", 0);
		// The reply is whatever getMLJG returns, which takes no argument, so the "parentId" object
		// built above plays no part in it.
		writeResponse(response, dmService.getMLJG().toString());
		return null;
	}
	
	/**
	 * 获得所有分类信息
	 */
	public ActionForward getAllCate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		writeResponse(response, cateService.getAllCate(null).toString());
		return null;
	}
	
	/**
	 * 获得文档结构树
	 */
	public ActionForward getDocTree(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户对象
		String strObj = Ixvavex.getUTFString(request.getParameter("docObj"));
		JSONObject docParam = JSONObject.fromObject(strObj);
		JSONObject returnObj = new JSONObject();
		// Like the other listings, the service result gets a "session" flag. When a user is logged
		// in, it also gets that user's access level, so the reply carries the permission next to
		// the tree.
		returnObj = dmDocService.getDocTree(docParam);
		if (summary == null) {
			returnObj.put("session", "false");
		}else{
			returnObj.put("session", "true");
			returnObj.put("accessLevel", summary.getAccessLevel());//获得该用户的权限
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 查询所有的文档信息
	 */
	public ActionForward getAllDoc(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户对象 
		JSONObject returnObj = new JSONObject();
		returnObj = dmDocService.getAllDoc();
		if (summary == null) {
			returnObj.put("session", "false");
		}else{
			returnObj.put("session", "true");
			returnObj.put("accessLevel", summary.getAccessLevel());
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 根据关键字查询文档信息
	 */
	public ActionForward searchDoc(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject returnObj = null;
		String strObj = Ixvavex.getUTFString(request.getParameter("docObj"));
		JSONObject docParam = JSONObject.fromObject(strObj);
		returnObj = dmDocService.searchDoc(docParam);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 检查将要添加的文档在目录下是否已存在同名的文档
	 */
	public ActionForward checkFileName(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The name array and the single name both pass through Ixvavex.getUTFString, while "dirId"
		// is taken raw. All three go to checkByDirFileName in one JSON object.
		JSONArray fileNameArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("fileNameArr")));//获得待检查的文档名称
		JSONObject param = new JSONObject();
		param.put("dirId", request.getParameter("dirId"));//获得需要检查的目录ID
		param.put("fileName", Ixvavex.getUTFString(request.getParameter("fileName")));//获得需要检查的文件名称
		param.put("fileNameArr", fileNameArr);
		writeResponse(response, dmDocService.checkByDirFileName(param).toString());
		return null;
	}
	
	/**
	 * 上传文件
	 */
	public synchronized ActionForward upLoadFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getUserSummary comes from BaseAction, and its language is passed to addDoc below.
		String lang = this.getUserSummary(request).getLang();
		
		// The timestamp names a fresh subfolder per upload, so two uploads by the same user keep
		// separate local copies.
		Long time = StringUtil.getTime();
		JSONObject returnObj = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户
		String strObj = request.getParameter("docObj");
		JSONObject docParam = JSONObject.fromObject(strObj);
		String realPath = this.getServlet().getServletContext().getRealPath("/");
		String localFileSavnDirPath = realPath+"/DM/"+summary.getUserName()+"/"+time;//获得要保存到本服务器上的文件目录路径
		//只取文件名部分，防止路径跳出保存目录
		String localFileSavePath = localFileSavnDirPath+"/"+new File(docParam.getString("fileName")).getName();//获得要保存到本服务器上文件的路径
		File file = new File(localFileSavnDirPath);
		// The folder must exist before FileItem.write can create the file inside it.
		file.mkdirs();
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 设置内存缓冲区，超过后写入临时文件
			factory.setSizeThreshold(4096);

			ServletFileUpload upload = new ServletFileUpload(factory);
			// A size maximum of -1 means commons-fileupload places no limit on the total request
			// size.
			upload.setSizeMax(-1);
			List fileItems = upload.parseRequest(request);
			Iterator iter = fileItems.iterator();

			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				// Every file part is written to the same path. With several file parts, each
				// overwrites the last, so only the final one remains.
				if (!item.isFormField()) {
					item.write(new File(localFileSavePath));
				}
			}
			
			docParam.put("localReqFilePath", localFileSavePath);//向该client端的doc对象绑定本地服务器后台保存的文件路径
			// A "flag" of 1 adds a new document with creator, creation date, uploader and
			// modification time. Any other value updates an existing one, which first needs the
			// directory path resolved from "dirId" and "dirName".
			if (docParam.getInt("flag") == 1) {
				docParam.put("docCreated", summary.getUserName());
				docParam.put("docCreateDate", dataFormat.format(new Date()));
				docParam.put("docUpLoad", summary.getUserName());//设置文档上传人
				docParam.put("lastModified", dataFormat.format(new Date()));//设置文档上传更新修改时间
				dmDocService.addDoc(docParam,lang);
			}else{
				JSONObject dir = new JSONObject();
				dir.put("dirId", docParam.getInt("dirId"));
				dir.put("dirName", docParam.getString("dirName"));
				docParam.put("svnFileDirPath", dmService.getDirPath(dir));
				docParam.put("docUpLoad", summary.getUserName());//设置文档上传人
				docParam.put("lastModified", dataFormat.format(new Date()));//设置文档上传更新修改时间
				dmDocService.upDoc(docParam);
			}
			
			returnObj.put("docObj", docParam);
			//删除服务器上本地上传得文件及目录
			File localFilePath = new File(localFileSavePath);
			// The local copy is removed once the service has it. The folder delete then succeeds
			// only if the folder is empty.
			localFilePath.delete();
			file.delete();
		} catch (Exception ex) {
			// The exception is stored in docParam and its stack trace is printed, but returnObj is
			// written below either way.
			docParam.put("errorInfo", ex);
			ex.printStackTrace();
		}
		response.getWriter().write(returnObj.toString());
		return null;
	}
	
	/**
	 * 下载文档
	 */
	@SuppressWarnings("unused")
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Clears this user's earlier scratch folders before a new one is created for this
		// download.
		deleteFile(request, response);//删除当前用户在服务器上的临时文档文件
		JSONObject returnObj = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户
		Long time = StringUtil.getTime();
		String realPath = this.getServlet().getServletContext().getRealPath("/");
		String localFileDirPath = realPath+"/DM/";
		// Logged-in users get DM/<user>/<time>. Anonymous requests share DM/down/<time>.
		if (summary != null) {
			localFileDirPath = realPath+"/DM/"+summary.getUserName()+"/"+time;
		}else{
			localFileDirPath = realPath+"/DM/down/"+time;
		}
		String strObj = Ixvavex.getUTFString(request.getParameter("docObj"));
		JSONObject doc = JSONObject.fromObject(strObj);
		JSONObject obj = null;
		try {
			doc.put("localFileDirPath", localFileDirPath);
			JSONObject dir = new JSONObject();
			dir.put("dirId", doc.getInt("dirId"));
			dir.put("dirName", doc.getString("dirName"));
			// downloadFile needs both the local target folder and the directory path resolved
			// here. The download count is updated only after the download call has returned.
			doc.put("svnFileDirPath", dmService.getDirPath(dir));
			obj = dmDocService.downloadFile(doc);//下载文件到服务器上 并获得下载文件本地路径
			
			//文件下载完成后 更新文档的下载信息
			dmDocService.upDocDown(doc);
			
			//获得服务器的本地下载文件的路径
			String docPath = obj.getString("localFilePath");
			// Streams the local copy to the client in 4096-byte chunks. On success no JSON is
			// written, because the body is the file itself; only on failure does the catch write
			// the info/errorInfo object.
			byte[] byteArray = new byte[4096];
			response.setHeader("Content-Disposition", "attachment");
			InputStream input = new FileInputStream(new File(docPath));
			OutputStream out = response.getOutputStream();
			int count;
			while ((count = input.read(byteArray)) != -1) {
				out.write(byteArray, 0, count);
			}
			input.close();
			out.flush();
			out.close();
			returnObj.put("info", "success");
			return null;
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
			this.writeResponse(response, returnObj.toString());
		}
		return null;
	}

	/**
	 * 批量下载文档
	 */
	public ActionForward batchDownloadFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		deleteFile(request, response);//删除当前用户在服务器上的临时文档文件
		JSONObject returnObj = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户
		Long time = StringUtil.getTime();
		String realPath = this.getServlet().getServletContext().getRealPath("/");
		String localFileDirPath = realPath+"/DM/";
		if (summary != null) {
			localFileDirPath = realPath+"/DM/"+summary.getUserName()+"/"+time;
		}else{
			localFileDirPath = realPath+"/DM/down/"+time;
		}
		String strObj = Ixvavex.getUTFString(request.getParameter("docArr"));
		// Backslashes are doubled so that they survive JSON parsing as literal characters. For
		// example, the text a\b becomes a\\b and parses back to a\b.
		strObj = strObj.replace("\\", "\\\\");
		JSONArray docArr = JSONArray.fromObject(strObj);
		// The service fills localFileDirPath with the documents and updates their download counts.
		// The folder is then zipped to a sibling file named <folder>.zip.
		try {
			
			//批量下载提供的文档参数对象数组
			dmDocService.batchDownloadFile(localFileDirPath, docArr);//下载文件到服务器上
			
			//批量下载完成之后 批量修改文档的下载次数
			dmDocService.batchUpDocDown(docArr);
			
			//将下载到本地的文档文件夹压缩成zip文件
			zip(localFileDirPath, localFileDirPath+".zip");
			
			//获得服务器的本地下载文件的路径
			String docPath = localFileDirPath+".zip";
			// The archive is streamed exactly as in downloadFile, and a JSON error object is
			// written only if a step throws.
			byte[] byteArray = new byte[4096];
			response.setHeader("Content-Disposition", "attachment");
			InputStream input = new FileInputStream(new File(docPath));
			OutputStream out = response.getOutputStream();
			int count;
			while ((count = input.read(byteArray)) != -1) {
				out.write(byteArray, 0, count);
			}
			input.close();
			out.flush();
			out.close();
			returnObj.put("info", "success");
			return null;
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
			this.writeResponse(response, returnObj.toString());
		}
		return null;
	}
	
	/**
	 * 压缩文件夹成zip
	 * @param inputFileName
	 * @param zipFileName
	 * @throws Exception
	 */
	public void zip(String inputFileName, String zipFileName) throws Exception {
		// The public entry point swaps its arguments to reach the overload that opens the output
		// stream.
		zip(zipFileName, new File(inputFileName));
	}

	private void zip(String zipFileName, File inputFile) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
		// Entry names are encoded as GBK, which this ZipOutputStream allows to be set.
		out.setEncoding("gbk");
		zip(out, inputFile, "");
		out.close();
	}

	/**
	 * Walks the tree depth-first. A directory emits an entry named base + "/" and then recurses
	 * into each child with the child's name appended to base. A file emits an entry named base and
	 * copies its bytes in 2048-byte blocks.
	 */
	private void zip(ZipOutputStream out, File f, String base)
			throws Exception {
		final int BUFFER = 2048;
		byte data[] = new byte[BUFFER];
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			out.putNextEntry(new ZipEntry(base + "/"));
			// For the root, base is "", so the first entry is "/" and the children are named
			// plainly. For example, root/a.txt becomes "a.txt", and root/sub/b.txt becomes "sub/"
			// followed by "sub/b.txt".
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < fl.length; i++) {
				zip(out, fl[i], base + fl[i].getName());
			}
		} else {
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			int count;
			while ((count = in.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
			}
			in.close();
		}
	}
	
	/**
	 * 读取文档内容
	 */
	public ActionForward getFileContents(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject returnObj = new JSONObject();
		String realPath = this.getServlet().getServletContext().getRealPath("/");
		String strObj = Ixvavex.getUTFString(request.getParameter("docObj"));
		JSONObject doc = JSONObject.fromObject(strObj);
		File localFilePath = null;
		String contents = "";
		try {
			// Contents are always fetched into DM/down/<time>, whether or not anyone is logged in.
			doc.put("localFileDirPath", realPath+"/DM/down/"+StringUtil.getTime());
			JSONObject dir = new JSONObject();
			dir.put("dirId", doc.getInt("dirId"));
			dir.put("dirName", doc.getString("dirName"));
			doc.put("svnFileDirPath", dmService.getDirPath(dir));
			JSONObject obj = dmDocService.downloadFile(doc);//下载文件到服务器上 并获得下载文件本地路径
			localFilePath = new File(obj.getString("localFilePath"));
			FileReader fileReader = new FileReader(localFilePath);
			BufferedReader br = new BufferedReader(fileReader);
			// Lines are read while the reader reports ready, and a "\n" is appended after each
			// one. A file "x" followed by "y" therefore yields "x\ny\n".
			while (br.ready()) {
				contents += br.readLine()+"\n";
			}
			br.close();
			fileReader.close();
			returnObj.put("contents", contents);
			returnObj.put("info", "success");
		} catch (Exception e) {
			// On any failure, returnObj stays empty, so the client receives "{}" with neither
			// "contents" nor "info".
			e.printStackTrace();
		}
		this.writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 查询文档的历史管理信息
	 */
	public ActionForward getDocHistory(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnObj = new JSONObject();
		String strObj = Ixvavex.getUTFString(request.getParameter("docObj"));
		JSONObject docParam = JSONObject.fromObject(strObj);
		JSONObject doc = new JSONObject();
		doc.put("dirId", docParam.getInt("dirId"));
		doc.put("dirName", docParam.getString("dirName"));
		// The resolved directory path is added to the request object, and the service's history
		// object is returned unchanged.
		docParam.put("svnFileDirPath", dmService.getDirPath(doc));
		returnObj = dmDocService.getDocHistory(docParam);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 恢复归档文档
	 */
	public ActionForward restoreDoc(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		deleteFile(request, response);//删除当前用户在服务器上的临时文档文件
		Long time = StringUtil.getTime();
		JSONObject returnObj = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户
		String realPath = this.getServlet().getServletContext().getRealPath("/");
		// Requires a logged-in user, since summary is dereferenced here. The restore works in a
		// fresh DM/<user>/<time> folder passed to the service as "docLocalDirPath".
		String docLocalDirPath = realPath+"/DM/"+summary.getUserName()+"/"+time;
		String strObj = Ixvavex.getUTFString(request.getParameter("docObj"));
		JSONObject docParam = JSONObject.fromObject(strObj);
		JSONObject doc = new JSONObject();
		doc.put("dirId", docParam.getInt("dirId"));
		doc.put("dirName", docParam.getString("dirName"));
		docParam.put("svnFileDirPath", dmService.getDirPath(doc));
		docParam.put("docLocalDirPath", docLocalDirPath);
		returnObj = dmDocService.restoreDoc(docParam);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 获得所有用户的信息
	 */
	public ActionForward getAllUserName(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		writeResponse(response, dmDocService.getAllUserName().toString());
		return null;
	}
	
	/**
	 * 删除单个文档文件
	 */
	public ActionForward delDocFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Concatenating with "" turns a missing "language" attribute into the text "null" rather
		// than a null reference.
		String lang = ""+request.getSession().getAttribute("language");
		JSONObject param = null;
		param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("docObj")));
		writeResponse(response, dmDocService.delFile(param,lang).toString());
		return null;
	}
	
	/**
	 * 删除当前用户在服务器上的临时文档文件
	 */
	public void deleteFile(HttpServletRequest request, HttpServletResponse response){
		String realPath = this.getServlet().getServletContext().getRealPath("/");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");//获得当前用户
		String localDirPath = realPath+"/DM";//获得操作文件保存在服务器的文件路径
		// Without a user there is no per-user folder to clear, so DM/down folders are left alone.
		if (summary == null) {
			return;
		}
		localDirPath += "/"+summary.getUserName();
		File fileDir = new File(localDirPath);
		if (fileDir.exists()) {
			File[] fileArr = fileDir.listFiles();
			// Clears two levels: files inside each timestamp folder, then the folder or file
			// itself. File.delete returns false for a non-empty directory, so anything nested
			// deeper keeps its parent in place.
			for (int i = 0; i < fileArr.length; i++) {
				if (fileArr[i].isDirectory()) {
					File[] timeDir = fileArr[i].listFiles();
					for (int j = 0; j < timeDir.length; j++) {
						timeDir[j].delete();
					}
				}
				fileArr[i].delete();
			}
		}
	}
}
