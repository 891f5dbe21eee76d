/*
 * Struts action handling project notices: creating or updating them, viewing, editing, listing and
 * paging, plus managing their attachments under /uploadfile/notice/ in the web app root. Most
 * handlers take the project id from the session's UserSummary and pass it to NoticeService so
 * queries stay within that project. fillNotice copies the submitted NoticeForm into a NoticeModel,
 * and fillForm copies a model back into the form and exposes it as the request attribute "form".
 * Attachments are written to a subdirectory named by the "path" parameter, and isInsideDirectory
 * checks canonical paths before upload, download and delete touch the disk.
 */
package com.ixvavex.testcenter.action;

import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.PageCon;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.NoticeForm;
import com.ixvavex.testcenter.service.inter.NoticeService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 
 * 公告通知Action
 * 
 */
public class NoticeAction extends BaseAction {

	/**
	 * 附件下载响应的内容类型
	 */
	private static final String CONTENT_TYPE = "application/x-msdownload;charset=UTF-8";

	/**
	 * One service instance per action instance, taken from the ServiceFactory singleton and used
	 * by every handler here.
	 */
	protected NoticeService noticeSrv = ServiceFactory.getInstance()
			.getNoticeService();

	/**
	 * 新增公告通知
	 */
	public ActionForward doAdd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		NoticeForm form1 = (NoticeForm) form;
		UserSummary summary = getUserSummary(request);
		NoticeModel noticeModel = fillNotice(form, request);
		// A noticeId that is present and not "0" means the notice row already exists, for example
		// one created while uploading an attachment. So "12" sets pkId 12 and calls updateNotice,
		// while a missing id or "0" calls addNotice; a non-numeric id throws
		// NumberFormatException.
		String ncId = request.getParameter("noticeId");
		int noticeId = 0;
		if (!StringUtil.checkIsNull(ncId) && !"0".equals(ncId)) {
			noticeId = Integer.valueOf(ncId);
			noticeModel.setPkId(noticeId);
			noticeSrv.updateNotice(noticeModel);
		} else {
			noticeId = noticeSrv.addNotice(noticeModel);
		}

		return mapping.findForward("listPage");
	}

	/**
	 * 查看公告通知
	 */
	public ActionForward doView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		NoticeForm form1 = (NoticeForm) form;
		UserSummary summary = getUserSummary(request);
		String projectId = summary.getProjectID().toString();
		Integer pk;
		try {
			// A missing or non-numeric pk is logged and rethrown, so the request fails instead of
			// querying.
			pk = new Integer(request.getParameter("pk"));
		} catch (Exception e) {
			log.error("NoticeAction.displayEdit pk is null");
			throw e;
		}
		NoticeModel model = noticeSrv.queryNoticeById(projectId, pk);
		// Both branches forward to "view"; when no notice is found the form is simply left
		// unfilled.
		if (model != null) {
			fillForm(request, model, form1);
			return mapping.findForward("view");
		} else {
			return mapping.findForward("view");
		}
	}

	/**
	 * 显示编辑
	 */
	public ActionForward displayEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		NoticeForm form1 = (NoticeForm) form;
		UserSummary summary = getUserSummary(request);
		String projectId = summary.getProjectID().toString();
		Integer pk;
		try {
			pk = new Integer(request.getParameter("pk"));
		} catch (Exception e) {
			log.error("NoticeAction.displayEdit pk is null");
			throw e;
		}
		NoticeModel model = noticeSrv.queryNoticeById(projectId, pk);
		// Attachments are looked up by notice pk and project id and also exposed as "fileList" for
		// the edit page.
		List<NoticeFileModel> list = noticeSrv.loadNoticeFileList(Integer
				.valueOf(pk), Integer.valueOf(summary.getProjectID().toString
						()));
		// 取第一个附件的路径
		int i = 0;
		// Only the first attachment's directory name is copied into the model, and through
		// fillForm into the form's path field.
		if (i < list.size()) {
			model.setPath(list.get(i).getFilePath());
		}
		request.setAttribute("fileList", list);
		if (model != null) {
			fillForm(request, model, form1);
			return mapping.findForward("edit");
		} else {
			// With no notice found, the JSP is opened directly with an unfilled form.
			return new ActionForward("/desktop/notice_edit.jsp");
		}
	}

	/**
	 * 填充表单数据
	 */
	private void fillForm(HttpServletRequest request, NoticeModel model,
			NoticeForm form1) {
		form1.setPkId(model.getPkId());
		form1.setTitle(model.getTitle());
		form1.setContents(model.getContent());
		form1.setSignificance(model.getSignificance());
		form1.setStatus(model.getStatus());
		form1.setPath(model.getPath());
		// The JSPs read the filled form from the request attribute "form".
		request.setAttribute("form", form1);
	}

	/**
	 * 编辑公告通知
	 */
	public ActionForward doModify(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// fillNotice sets pkId only because the method parameter is "doModify" here; the other
		// fields come from the form.
		NoticeModel noticeModel = fillNotice(form, request);
		noticeSrv.updateNotice(noticeModel);
		return mapping.findForward("listPage");
	}

	/**
	 * 删除
	 */
	public ActionForward doDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = getUserSummary(request);
		String checkedIds = request.getParameter("checkIds");
		List list = new ArrayList();
		if (!StringUtil.checkIsNull(checkedIds)) {
			// checkIds is a comma-separated id list, e.g. "3, 7,9" gives [3, 7, 9].
			// StringTokenizer skips empty tokens such as those from ",,", and a non-numeric token
			// throws NumberFormatException.
			StringTokenizer st = new StringTokenizer(checkedIds.trim(), ",");
			while (st.hasMoreTokens()) {
				String temp = st.nextToken().trim();
				list.add(Integer.valueOf(temp));
			}
		}
		String projectId = summary.getProjectID().toString();
		// The attachment root directory goes to the service together with the ids and project id.
		String directory = new StringBuilder(String.valueOf(request.getRealPath("/")))
				.append("/uploadfile/notice/").toString();
		noticeSrv.deleteNotice(projectId, list, directory);
		return mapping.findForward("listPage");
	}

	/**
	 * 显示列表数据
	 */
	public ActionForward doQuery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		NoticeForm noticeForm = (NoticeForm) form;
		UserSummary summary = getUserSummary(request);
		String projectId = summary.getProjectID().toString();
		// PageCon.nowpage is a static field, so resetting it to page 0 affects every request that
		// reads it, not just this user.
		PageCon.nowpage = 0;
		String directory = new StringBuilder(String.valueOf(request.getRealPath("/")))
				.append("/uploadfile/notice/").toString();
		List list = noticeSrv.queryNotice(projectId, directory);
		request.setAttribute("LIST", list);
		return mapping.findForward("list");
	}

	/**
	 * 分页翻页
	 */
	public ActionForward changeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary objSummary = getUserSummary(request);
		request.setAttribute("UserName", objSummary.getUserName());
		request.setAttribute("userID", objSummary.getUserID().toString());
		// The "nextpage" parameter must be numeric or parseInt throws; the list JSP then renders
		// that page.
		PageCon.nowpage = Integer.parseInt(request.getParameter("nextpage")
				.toString());
		return new ActionForward("/desktop/notice_list.jsp");
	}

	/**
	 * 填充公告信息并返回
	 */
	private NoticeModel fillNotice(ActionForm form, HttpServletRequest request) {
		UserSummary summary = getUserSummary(request);
		NoticeForm noticeForm = (NoticeForm) form;
		NoticeModel noticeModel = new NoticeModel();

		String act = request.getParameter("method");
		// pkId is copied from the form only for the "doModify" method; otherwise it stays at the
		// model's default.
		if ("doModify".equalsIgnoreCase(act)) {
			noticeModel.setPkId(noticeForm.getPkId());
		}
		noticeModel.setTitle(noticeForm.getTitle());
		noticeModel.setContent(noticeForm.getContents());
		noticeModel.setSignificance(noticeForm.getSignificance());
		noticeModel.setStatus(noticeForm.getStatus());
		noticeModel.setProjectId(Integer.valueOf(summary.getProjectID()
				.toString()));
		noticeModel.setUserName(summary.getUserName());
		// The creation date is set to now on every call, including updates.
		noticeModel.setCreatedDate(StringUtil.getNow());
		noticeModel.setPath(noticeForm.getPath());
		return noticeModel;
	}

	/**
	 * 添加公告的时候 可以上传文件
	 */
	public ActionForward addNoticeFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		NoticeModel noticeModel = fillNotice(form, request);

		// uploadFileForNotice stores the file and refills the form itself, then the add page is
		// shown again.
		uploadFileForNotice(form, request, response);

		return mapping.findForward("add");
	}

	/**
	 * 编辑公告时候上传文件
	 */
	public ActionForward uploadNoticeFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		uploadFileForNotice(form, request, response);
		return mapping.findForward("edit");
	}

	/**
	 * 上传文件处理提公告通知功能 此处对前台请求的form表单进行填充
	 */
	private void uploadFileForNotice(ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		NoticeModel noticeModel = fillNotice(form, request);

		int noticeId = 0;
		String ncId = request.getParameter("noticeId");
		String timePath = request.getParameter("path");
		UserSummary summary = getUserSummary(request);
		// Nothing is stored or filled unless the form is a NoticeForm.
		if (form instanceof NoticeForm) {
			String encoding = request.getCharacterEncoding();
			// The HTML response charset is set only when the request was decoded as UTF-8.
			if (null != encoding && encoding.equalsIgnoreCase("utf-8"))
				response.setContentType("text/html; charset=UTF-8");
			NoticeForm theForm = (NoticeForm) form;

			// 上传文件的部分
			FormFile file = theForm.getTheFile();
			// Limit is 5 * 1024 * 1024 = 5,242,880 bytes. A larger file, or no file at all, skips
			// saving and sets the "too large" message.
			if (file != null && file.getFileSize() <= 5 * 1024 * 1024) {
				String contentType = file.getContentType();

				// 文件的大小
				String size;

				size = (file.getFileSize() + " bytes");

				String FileName = file.getFileName();
				/**
				 * 文件保存的路径
				 */
				// 虚拟目录
				String baseDirectory = request.getRealPath("/").concat(
						"/uploadfile/notice/");
				String directory = baseDirectory;
				Date date = new Date();
				// Without a "path" parameter a new subdirectory named by the current millisecond
				// timestamp is used.
				if (StringUtil.checkIsNull(timePath))
					timePath = String.valueOf(date.getTime());
				directory = directory.concat(timePath + "/");
				File newfile = new File(directory);

				NoticeFileModel nFile = new NoticeFileModel();
				nFile.setProjectId(Integer.valueOf(summary.getProjectID()
						.toString()));
				// The record keeps only the subdirectory name and file name, relative to the
				// notice root; downloadFile and deleteFile rebuild full paths from these.
				nFile.setFilePath(timePath);
				nFile.setFilename(FileName);
				try {
					// Canonical-path check: a timePath or file name containing "../" that leads
					// outside the notice root throws IOException. It is caught below and only
					// printed, so nothing is written or recorded.
					if (!isInsideDirectory(new File(baseDirectory), new File(
							directory + FileName))) {
						throw new IOException("Invalid file path: " + timePath
								+ "/" + FileName);
					}
					// Without a noticeId the file record gets no notice id, and the list below is
					// loaded for notice 0.
					if (StringUtil.checkIsNull(ncId))
						noticeId = 0;
					else {
						noticeId = Integer.valueOf(ncId);
						nFile.setNoticeId(noticeId);
					}
					// 如果文件路径不存在
					if (!newfile.exists()) {
						newfile.mkdirs();
						this.readFileInput(file, directory);
						noticeSrv.uploadNoticeFile(nFile);
					} else {
						File f = new File(directory + file.getFileName());
						if (f.exists()) {
							request.setAttribute("FileMessage", "该附件已存在，请重新选择之后上传！");
						} else {
							this.readFileInput(file, directory);
							noticeSrv.uploadNoticeFile(nFile);
						}
					}
					// The list is reloaded after the insert so "fileList" includes the new
					// attachment.
					List<NoticeFileModel> list = noticeSrv.loadNoticeFileList(
							noticeId, Integer.valueOf(summary.getProjectID()
									.toString()));
					request.setAttribute("fileList", list);
				} catch (Exception e) {
					e.printStackTrace();
					System.err.print(e);
				}
			} else {
				request.setAttribute("FileMessage", "附件容量过大!");
			}
			// The notice id and directory name are put back into the form and request so the page
			// keeps them after the upload.
			noticeModel.setPkId(Integer.valueOf(noticeId));
			noticeModel.setPath(timePath);
			this.fillForm(request, noticeModel, theForm);
			request.setAttribute("noticeId", noticeId);
		}
	}

	/**
	 * 上传文件输入流
	 * 
	 * @param file
	 * @param directory
	 */
	private void readFileInput(FormFile file, String directory) {

		try {
			InputStream stream = file.getInputStream();
			@SuppressWarnings("unused")
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// The output file is the directory plus the client-supplied file name, and the copy
			// runs in 8192-byte chunks. Any exception is printed and swallowed, so the caller
			// still records the file.
			OutputStream bos2 = new FileOutputStream(directory
					+ file.getFileName());
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {
				bos2.write(buffer, 0, bytesRead);
			}

			bos2.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 附件的下载功能
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			String path = request.getParameter("path");
			OutputStream outs = null;
			String filename = null;
			FileInputStream finput = null;
			response.setContentType(CONTENT_TYPE);
			outs = response.getOutputStream();
			// 下面就是要截取attachname
			filename = path.substring(path.indexOf("/") + 1, path.length());
			response.setHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode(filename, "UTF-8"));
			File baseDir = new File(new StringBuilder(String.valueOf(request.getRealPath("/")))
					.append("/uploadfile/notice/").toString());
			File file = new File(new StringBuilder(String.valueOf(request.getRealPath("/")))
					.append("/uploadfile/notice/").append(path).toString());
			// A path resolving outside the notice root returns with the headers already set but no
			// body.
			if (!isInsideDirectory(baseDir, file)) {
				return null;
			}
			finput = new FileInputStream(file);
			// The whole file is read into one buffer sized by available() and written in one go.
			byte[] bbug = new byte[finput.available()];
			finput.read(bbug, 0, bbug.length);
			outs.write(bbug);
			outs.flush();
			outs.close();
			finput.close();
		} catch (Exception e) {
		}
		// Returning null tells Struts not to forward, since the response was written directly;
		// exceptions above are swallowed silently.
		return null;
	}

	/**
	 * 删除 上传的文件
	 */
	public ActionForward deleteFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserSummary summary = getUserSummary(request);
		JSONObject jsonParam = new JSONObject();
		String noticeId = request.getParameter("noticeId");// 公告id
		String fileId = request.getParameter("fileId");// 文件id
		String path = request.getParameter("path");// 删除的文件路径
		String flag = request.getParameter("flag");
		try {
			// The file name is read from the parameter "finename" as spelled.
			String filename = request.getParameter("finename");
			String filepath = new StringBuilder(String.valueOf(request.getRealPath("/")))
					.append("/uploadfile/notice/").append(path).append("/")
					.append(filename).toString();
			jsonParam.put("noticeId", noticeId);
			jsonParam.put("fileId", fileId);
			jsonParam.put("flag", flag);
			jsonParam.put("projectId", summary.getProjectID().toString());
			// The service receives all deletion inputs bundled in one JSONObject, including the
			// full file path and the root directory.
			jsonParam.put("filepath", filepath);
			jsonParam.put("directory", new StringBuilder(String.valueOf(request.getRealPath(
					"/"))).append("/uploadfile/notice/").toString());
			// deleteUploadFile runs only when the file resolves inside the notice root; otherwise
			// the page is just refreshed.
			if (isInsideDirectory(new File(new StringBuilder(String.valueOf(
					request.getRealPath("/"))).append("/uploadfile/notice/")
					.toString()), new File(filepath))) {
				noticeSrv.deleteUploadFile(jsonParam);
			}
			NoticeForm theForm = (NoticeForm) form;
			// The notice and its attachment list are reloaded so the page shows the state after
			// deletion; exceptions here are swallowed and leave the form unfilled.
			NoticeModel noticeModel = noticeSrv.queryNoticeById(summary
					.getProjectID().toString(), Integer.valueOf(noticeId));
			noticeModel.setPath(path);
			this.fillForm(request, noticeModel, theForm);
			List<NoticeFileModel> list = noticeSrv.loadNoticeFileList(Integer
					.valueOf(noticeId), Integer.valueOf(summary.getProjectID()
							.toString()));
			request.setAttribute("fileList", list);
		} catch (Exception e) {

		}
		// flag "0" returns to the add page, any other number to the edit page. A missing or
		// non-numeric flag throws NumberFormatException here, outside the try.
		if(Integer.valueOf(flag)==0)
			return mapping.findForward("add");
		else
			return mapping.findForward("edit");
	}

	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideDirectory(File baseDir, File file)
			throws IOException {
		// Canonical paths resolve "..", "." and symbolic links before comparing.
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as ".../notice2/a" from matching base
		// ".../notice"; the base directory itself does not match either.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}

	/**
	 * 加载上传的文件
	 */
	public ActionForward loadUploadFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		String noticeId = request.getParameter("noticeId");
		UserSummary summary = getUserSummary(request);
		// The attachment list is wrapped as {"objList": ...} and written straight to the response,
		// so null is returned instead of a forward. A missing noticeId throws
		// NumberFormatException.
		objectJSON.put("objList", noticeSrv.loadNoticeFile(Integer
				.valueOf(noticeId), Integer.valueOf(summary.getProjectID()
				.toString())));
		response.getWriter().write(objectJSON.toString());
		return null;
	}

}
