/*
 * Serves component and script management requests and replies with JSON or file bytes. Most
 * handlers take the project from the session "Summary" attribute, query tcComService and write a
 * JSONObject to the response writer. uploadScipt saves a multipart upload into a per-upload folder
 * under uploadfile/com_manage. It also copies an XML file of the same name into the xml folder
 * when one exists, validates the upload through checkParam, and deletes the upload when validation
 * reports a problem. downloadScriptName serves a file from the subfolder named by the part of the
 * file name before "_", after checking the folder's canonical path. All handlers return null, so
 * Struts performs no forward.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.service.inter.TcComService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UploadFileRenamePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 实现脚本管理的相应请求
 * 
 */
public class TcComAction extends BaseAction {
	// 脚本管理
	protected TcComService tcComService = ServiceFactory.getInstance()
			.getTcComService();

	/**
	 * Sets the inherited mudle field to "comcontrol" for every instance.
	 */
	public TcComAction() {
		this.mudle = "comcontrol";
	}

	/**
	 * The four BaseAction overrides write nothing and return null, so requests routed to them
	 * receive an empty body.
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return null;
	}

	@Override
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return null;
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return null;
	}

	@Override
	public ActionForward select(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		return null;
	}

	// 加载运行环境列表
	public ActionForward loadRunEnviromentList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		// The session must hold "Summary"; without it getProjectID is called on null and the
		// handler throws.
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// 运行环境列表
		objectJSON.put("EnviromentList", tcComService
				.fillRunEnviromentList(summary.getProjectID().toString()));
		response.getWriter().write(objectJSON.toString());
		return null;
	}

	
	// 获取所有的控件名称
	public ActionForward loadAllFieldsByComName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		String comsName = request.getParameter("comsName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		objectJSON.put("FieldList", tcComService.getFieldList(comsName, summary
				.getProjectID().toString()));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	//加载扩展控件列表
	public ActionForward loadExtendsComList(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response)throws Exception{
		String comsName = request.getParameter("comsName");
		// The extended component names are read from the "extendComs" parameter.
		String extendsComsName = request.getParameter("extendComs");
		JSONObject objectJSON = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		objectJSON.put("ExtendsComList", tcComService.getComponentChecks(
				comsName, extendsComsName, summary.getProjectID().toString())
				);
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	// 加载所有的运行脚本名称
	public ActionForward loadAllScripName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		String runEnv = request.getParameter("runEnv");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// When runEnv is absent or empty, the reply is "{}" with no ScriptNameList key.
		if (runEnv != null && !"".equals(runEnv)) {
			objectJSON.put("ScriptNameList", tcComService.getScriptName(runEnv,
					summary.getProjectID().toString()));
		}
		response.getWriter().write(objectJSON.toString());
		return null;

	}

	// 加载控件信息
	public ActionForward loadComponentInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		String comName = request.getParameter("comName");
		String directory = request.getRealPath("/uploadfile/com_manage");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		if (comName != null) {
			objectJSON.put("dataList", tcComService.getComponentData(comName,
					directory, summary.getProjectID().toString()));
		}
		response.getWriter().write(objectJSON.toString());
		return null;
	}

	// 加载组件信息
	// 加载控件信息
	public ActionForward loadComponentData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same body and "dataList" key as loadComponentInfo, so both endpoints return identical
		// data.
		JSONObject objectJSON = new JSONObject();
		String comName = request.getParameter("comName");
		String directory = request.getRealPath("/uploadfile/com_manage");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		if (comName != null) {
			objectJSON.put("dataList", tcComService.getComponentData(comName,
					directory, summary.getProjectID().toString()));
		}
		response.getWriter().write(objectJSON.toString());
		return null;
	}

	// 加载控件设计信息
	public ActionForward loadComponentDesignInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		String comName = request.getParameter("comName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		if (comName != null) {
			objectJSON.put("datadesignList", tcComService
					.loadComponentDesignInfo(comName, summary.getProjectID()
							.toString()));
		} else {
			// Used only when no comName parameter is present; the session must then hold
			// "comBean", otherwise getComName is called on null.
			ComBean comBean = getComBean(request);
			if (comBean.getComName() != null && !"".equals(comBean.getComName())) {
				objectJSON.put("datadesignList", tcComService
						.loadComponentDesignInfo(comBean.getComName(), summary
								.getProjectID().toString()));
			}
		}
		response.getWriter().write(objectJSON.toString());
		return null;
	}

	// 加载控件描述信息
	public ActionForward loadComponentChecks(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// The project id is parsed from its text form, so a non-numeric id throws
		// NumberFormatException.
		int projectId = Integer.valueOf(summary.getProjectID().toString());
		String comsName = request.getParameter("comsName");
		if (comsName != null) {
			objectJSON.put("checksList", tcComService.getCompontChecksList(
					projectId, comsName));
		}
		response.getWriter().write(objectJSON.toString());
		return null;
	}

	// 上传脚本
	public ActionForward uploadScipt(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String data = "";
		try {
			// 设置上传文件最大值 15M
			int maxPostSize = 15 * 1024 * 1024;
			// 获取客户端上传文件路径根目录
			String saveDirectory1 = request
					.getRealPath("/uploadfile/com_manage");
			new Date();
			// 按时间生成本次上传的保存目录
			String saveDirectory = StringUtil.getUploadFilePah(saveDirectory1);
			File file = new File(saveDirectory);
			if (!file.exists()) {
				file.mkdirs();
			}

			// 获取文件保存的文件夹
			String time = saveDirectory.substring(saveDirectory
					.lastIndexOf("\\") + 1, saveDirectory.length());
			// Parsing the request here also saves the uploaded files into saveDirectory, named
			// through UploadFileRenamePolicy built from time and the user name.
			MultipartRequest multi = new MultipartRequest(request,
					saveDirectory, maxPostSize, "UTF-8", new UploadFileRenamePolicy(Long.valueOf(time),
					summary.getUserName()));
			try {
				// 获取文件名字
				String filename = "";
				Enumeration files = multi.getFileNames();
				// Only the first uploaded file is used: "abc_1.xls" gives filename "abc_1"; a name
				// without a dot makes substring throw, and the inner catch reports failure.
				if (files.hasMoreElements()) {
					String name = (String) files.nextElement();
					File f = multi.getFile(name);
					filename = f.getName().substring(0,
							f.getName().lastIndexOf("."));
				}
				// Looks for an XML file of the same base name directly in the com_manage root,
				// inside the folder named by time.
				String oldPath = saveDirectory1.concat("\\" + time + "\\")
						.concat(filename + ".xml");
				String newDirectory = request
						.getRealPath("\\uploadfile\\com_manage\\xml\\");
				File xmlFile = new File(newDirectory);
				if (!xmlFile.exists()) {
					xmlFile.mkdir();
				}
				int inherit = 0;
				// The target keeps only the text before the first "_": "abc_1" becomes "abc.xml".
				// A name with no "_" throws here and ends in the failure reply.
				String newPath = newDirectory.concat("\\")
						.concat(filename.substring(0, filename.indexOf("_"))
								+ ".xml");
				File oldFile = new File(oldPath);
				if (oldFile.exists()) {
					// inherit records whether the XML file was copied, and deleteUploadFile
					// receives it so it knows about the copied file.
					inherit = 1;
					tcComService.copyFile(oldPath, newPath);
				}
				// When checkParam returns true, the reply keeps success:true but carries msg
				// 'fail' and the upload is deleted; otherwise msg carries the file name.
				if (tcComService.checkParam(saveDirectory, filename)) {
					data = "{success:true,msg:'fail'}";
					tcComService.deleteUploadFile(saveDirectory1, filename
							.substring(0, filename.indexOf("_")), inherit);
				} else {
					data = "{success:true,msg:'" + filename + "'}";
				}
			} catch (Exception ex) {
				data = "{success:false,msg:'添加附件失败！'}";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			data = "{success:false,msg:'添加附件失败！'}";
		}
		response.getWriter().write(data);
		return null;
	}

	// 站点脚本下载
	public ActionForward downloadScriptName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String directory = request.getRealPath("/uploadfile/com_manage");
		String filename = request.getParameter("filename");
		FileInputStream in = null;
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			File file = new File(directory + "/"
					+ filename.substring(0, filename.indexOf("_")));
			// The requested folder is used only if it exists and its canonical path lies inside
			// com_manage.
			if (file.exists() && isInsideDirectory(new File(directory), file)) {
				File[] tmpfiles = file.listFiles();
				for (int i = 0; i < tmpfiles.length; i++) {
					File tmpfile = tmpfiles[i];
					// Only an entry whose name equals the full requested filename is sent, and the
					// loop stops at the first match; with no match the body stays empty.
					if (filename.equals(tmpfile.getName())) {
						// 设置头部信息
						response.setContentType("application/x-msdownload");
						response
								.setHeader("Content-Disposition",
										"attachment;filename="
												+ filename);
						in = new FileInputStream(tmpfile);
						byte b[] = new byte[in.available()];
						in.read(b, 0, b.length);
						out.write(b);
						out.flush();
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here whether the copy succeeded or not.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and links, against the base plus a trailing
	 * separator. With base /app/com_manage, /app/com_manage/abc passes while /app/com_manage2/x
	 * fails. The base itself also fails, as for filename "_x", whose empty prefix points back to
	 * the base.
	 */
	private boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator);
	}

	/**
	 * Returns whatever the session holds under "comBean", which is null when nothing was stored.
	 */
	private ComBean getComBean(HttpServletRequest request) {
		HttpSession session = request.getSession();
		return (ComBean) session.getAttribute("comBean");
	}
}
