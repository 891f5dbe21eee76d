/*
 * Wraps every dispatched Struts request with timing and access logging, and gives subclasses
 * helpers for reports, JSON bodies, uploads and server paths. Each select*Report method gets a
 * JasperPrint from one of three private builders and streams it to the response with a
 * JasperReports exporter. The builders read REPORTTYPE from the parameter map: 2 calls a preview
 * class chosen by LANG, while 1 and 3 fill the compiled report file at url with the list as a bean
 * data source. The current user always comes from the session attribute "Summary", which execute,
 * getJSONFromRequest and getUserSummary all rely on.
 */
package com.lormeria.cbod.flex.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.AutoReportPDFCycle_ZN;
import com.ixvavex.manualtest.struts.action.AutoReportPDF_EN;
import com.ixvavex.manualtest.struts.action.AutoReportPDF_ZN;
import com.ixvavex.manualtest.struts.action.HandReportPDFCycle_ZN;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.priority.Role;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class BaseAction extends DispatchAction {
	/**
	 * Public, static and mutable, so it is shared by every instance; execute skips its log block
	 * when the whole query string maps to a non-empty value here.
	 */
	public static Map<String, String> exceptionMap = new HashMap<String, String>();
	public static final String tmpFile = "file/tmpFile";
	// 自动化平台的脚本即组件脚本：file/<项目ID>/components/<dataName>/
	public static final String path1 = "/file/";
	public static final String scripPath = "/components";
	/**
	 * From here on the constants use backslash separators, and all but bugPath end with one, so
	 * callers append names directly without adding a separator.
	 */
	public static final String runPath = "runCase\\";
	public static final String bugPath = "\\bug\\";
	public static final String requirementPat1 = "file\\requirement\\";
	public static final String filePath= "file\\";
	public static final String components = "components\\";
	static {
		// The match is on the entire query string, so a request with this oper plus any extra
		// parameter is still logged.
		exceptionMap.put("oper=querySocketThreadStatusJSONDataCallback",
				"querySocketThreadStatusJSONDataCallback");
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Serves both as the base for the elapsed time and as the tag printed in the start and end
		// banners, so the two lines of one request can be paired in the log.
		Long startTime = System.currentTimeMillis();
		StringBuilder logBuiler = new StringBuilder();
		ActionForward afwd = null;
		String userName = "anonymous";
		String cause = "";
		// User name precedence is the session summary, then the submitted username on a login
		// request, then "anonymous"; getUserSummary reads the session on each of its two calls.
		if (this.getUserSummary(request) != null) {
			userName = this.getUserSummary(request).getUserName();
		} else if ("login".equals(request.getParameter("oper"))) {
			userName = request.getParameter("username");
		}
		try {
			// DispatchAction invokes the subclass method named by the request parameter that the
			// mapping configures; the log below records the "oper" parameter.
			afwd = super.execute(mapping, form, request, response);
		} catch (Exception e) {
			// The message is kept for the finally block and the exception is rethrown, so the
			// failure is both logged and still seen by Struts.
			cause = e.getMessage();
			log.error("[标识:startTime] " + "错误:" + this.getClass().toString(), e);
			throw e;
		} finally {
			// A request with no query string looks up the null key, finds nothing and is logged;
			// the elapsed time is taken here, so failed requests are timed too.
			if (StringUtil.isEmpty(exceptionMap.get(request.getQueryString()))) {
				logBuiler.append(":");
				logBuiler
						.append("\n=======================请求开始[标识:" + startTime + "]=========================\n");
				logBuiler.append("用户:[" + userName + "]\n");
				logBuiler.append("请求:[" + request.getRequestURL() + "]\n");
				logBuiler.append("查询参数:[" + request.getParameter("oper") + "]\n");
				logBuiler.append("访问者IP:[" + request.getRemoteAddr() + "]\n");
				logBuiler.append("耗时:[" + (System.currentTimeMillis() - startTime) + "ms]\n");
				if (StringUtil.isNotEmpty(cause)) {
					logBuiler.append("遇到了一个错误:\n");
					logBuiler.append(cause + "\n");
				}
				logBuiler.append("=======================请求结束[标识:" + startTime + "]=========================\n");
				log.info(logBuiler.toString());
				logBuiler = null;
			}
		}
		return afwd;
	}
	
	/**
	 * Returns null for a null request or when no session exists; getSession(false) avoids creating
	 * a session for anonymous callers.
	 */
	public UserSummary getUserSummary(HttpServletRequest request) {
		UserSummary summary = null;
		if (request == null)
			return summary;
		HttpSession session = request.getSession(false);
		if (session != null) {
			summary = (UserSummary) session.getAttribute("Summary");
		}
		return summary;
	}

	/** HTML Report Format 格式转换 */
	public void selectHtmlReport(List list, HttpServletResponse response,
			String url, Map map) {
		// The content type is set before getWriter so the UTF-8 charset applies to the writer the
		// exporter uses.
		response.setContentType("text/html;charset=utf-8");
		JasperPrint jasperPrint = getJasperPrint(list, url, map);
		JRHtmlExporter exporter = new JRHtmlExporter();
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_WRITER, out);
		exporter.setParameter(
				JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
		// Report images are referenced through this relative URL, so the page must be able to
		// resolve an image servlet at that path.
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI,
				"./servlets/image?image=");
		exporter.setParameter(
				JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS,
				Boolean.TRUE);
		// Export errors are only printed; the method returns normally and the caller gets no
		// signal.
		try {
			exporter.exportReport();
		} catch (JRException e) {
			e.printStackTrace();
		}
	}

	/** PDF Report Format 格式转换 */
	public void selectPDFReport(List list, HttpServletResponse response,
			String url, Map map) throws IOException {
		// getJasperPrint runs before the stream is opened, so a missing report file throws
		// JRRuntimeException out of this method before any bytes are written.
		response.setContentType("application/pdf");
		response.setCharacterEncoding("UTF-8");
		JasperPrint jasperPrint = getJasperPrint(list, url, map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			// The name is URL-encoded as UTF-8, so browsers that decode percent-encoding show the
			// Chinese file name.
			String att = "attachment; filename="
					+ URLEncoder.encode("PDF测试报表", "UTF-8") + ".pdf";
			response.setHeader("Content-Disposition", att);
			JRExporter exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,
					ouputStream);
			exporter.exportReport();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally also commits the response, even when export failed midway.
			if (ouputStream != null)
				ouputStream.close();
		}
	}

	/** Excel Report Format 格式转换 */
	@SuppressWarnings("deprecation")
	public void selectExcelReport(List list, HttpServletResponse response,
			String url, Map map) throws IOException {
		response.setContentType("application/vnd.ms-excel");
		response.setCharacterEncoding("UTF-8");
		JasperPrint jasperPrint = getJasperPrint(list, url, map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			String att = "attachment; filename="
					+ URLEncoder.encode("Excel测试报表", "UTF-8") + ".xls";
			response.setHeader("Content-Disposition", att);
			// Exporter errors are caught and printed below, while errors in closing the stream
			// propagate as IOException.
			JRExporter exporter = new JRXlsExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,
					ouputStream);
			exporter.setParameter(
					JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS,
					Boolean.TRUE);
			// FALSE puts all pages on one sheet instead of one sheet per page.
			exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET,
					Boolean.FALSE);
			exporter.setParameter(
					JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND,
					Boolean.FALSE);
			exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING,
					"GBK");
			exporter.exportReport();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (ouputStream != null)
				ouputStream.close();
		}

	}
	/** Word Report Format 格式转换 */
	public void selectWordReportCycle(List list, HttpServletResponse response,String url, Map map) throws IOException{
		response.setContentType("application/msword;charset=utf-8");
		// Same as selectWordReport except for the builder, which picks the cycle variant for
		// non-English reports.
		JasperPrint jasperPrint=getJasperPrintCycle(list,url,map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			// A millisecond timestamp gives each download a distinct name; RTF output is sent
			// under a .doc name for Word to open.
			String tmpFilename = System.currentTimeMillis()+".doc";
			response.setHeader("Content-Disposition",
			"attachment; filename=" + tmpFilename);
			JRExporter exporter = new JRRtfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,ouputStream);
			exporter.exportReport();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (ouputStream != null)
				ouputStream.close();
		}
	}
	/** 生成报表（周期报告） */
	private static JasperPrint getJasperPrintCycle(List list, String url,Map map) {
		// The file must exist even for REPORTTYPE 2, whose branch never reads it.
		File reportFile = new File(url);
		if (!reportFile.exists())
			throw new JRRuntimeException("File path " + url+ " not found.");
		JasperPrint jasperPrint = null;
		// Parsed outside any try: a missing key throws NullPointerException and a non-numeric
		// value throws NumberFormatException to the caller; values other than 1, 2 or 3 return
		// null.
		int reprotType = Integer.parseInt(map.get("REPORTTYPE").toString());
		if (reprotType == 2) {
			try {
				// "en" selects the English preview and any other value the Chinese cycle preview;
				// a missing LANG throws inside the try and leaves the result null.
				String lang=map.get("LANG").toString();
				if ("en".equals(lang)) {
					AutoReportPDF_EN autoReportPDF_EN = new AutoReportPDF_EN();
					jasperPrint = autoReportPDF_EN.preview(map, list);
				} else {
					AutoReportPDFCycle_ZN autoReportPDF_ZN = new AutoReportPDFCycle_ZN();
					jasperPrint = autoReportPDF_ZN.preview(map, list);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (reprotType == 3 || reprotType == 1) {
			try {
				// Loads the serialized compiled report, then fills it with the map as parameters
				// and each list element as one row; any failure is printed and null is returned.
				JasperReport jasperReport = (JasperReport) JRLoader.loadObject(reportFile.getPath());
				JRBeanCollectionDataSource jrbean = new JRBeanCollectionDataSource(list);
				jasperPrint = JasperFillManager.fillReport(jasperReport, map, jrbean);                                                                             

			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		return jasperPrint;
	}
	
	/** Word Report Format 格式转换 */
	public void selectWordReportHandCycle(List list, HttpServletResponse response,String url, Map map) throws IOException{
		response.setContentType("application/msword;charset=utf-8");
		JasperPrint jasperPrint=getJasperPrintHandCycle(list,url,map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			String tmpFilename = System.currentTimeMillis()+".doc";
			response.setHeader("Content-Disposition",
			"attachment; filename=" + tmpFilename);
			JRExporter exporter = new JRRtfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,ouputStream);
			exporter.exportReport();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (ouputStream != null)
				ouputStream.close();
		}
	}
	/** 生成报表（手工周期报告） */
	private static JasperPrint getJasperPrintHandCycle(List list, String url,Map map) {
		File reportFile = new File(url);
		if (!reportFile.exists())
			throw new JRRuntimeException("File path " + url+ " not found.");
		JasperPrint jasperPrint = null;
		int reprotType = Integer.parseInt(map.get("REPORTTYPE").toString());
		if (reprotType == 2) {
			try {
				String lang=map.get("LANG").toString();
				if("en".equals(lang)){
					AutoReportPDF_EN autoReportPDF_EN =new AutoReportPDF_EN();
					jasperPrint =autoReportPDF_EN.preview(map, list);
				}else{
					// The manual-cycle Chinese preview; the English path is the same class in all
					// three builders.
					HandReportPDFCycle_ZN autoReportPDF_ZN =new HandReportPDFCycle_ZN();
					jasperPrint =autoReportPDF_ZN.preview(map, list);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (reprotType == 3 || reprotType == 1) {
			try {
				JasperReport jasperReport = (JasperReport) JRLoader.loadObject(reportFile.getPath());
				JRBeanCollectionDataSource jrbean = new JRBeanCollectionDataSource(list);
				jasperPrint = JasperFillManager.fillReport(jasperReport, map, jrbean);                                                                             

			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		return jasperPrint;
	}
	/** Word Report Format 格式转换 */
	public void selectWordReport(List list, HttpServletResponse response,String url, Map map) throws IOException{
		response.setContentType("application/msword;charset=utf-8");
		JasperPrint jasperPrint=getJasperPrint(list,url,map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			String tmpFilename = System.currentTimeMillis()+".doc";
			response.setHeader("Content-Disposition",
			"attachment; filename=" + tmpFilename);
			JRExporter exporter = new JRRtfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,ouputStream);
			exporter.exportReport();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (ouputStream != null)
				ouputStream.close();
		}
	}
	/** 生成报表 */
	private static JasperPrint getJasperPrint(List list, String url,Map map) {
		File reportFile = new File(url);
		if (!reportFile.exists())
			throw new JRRuntimeException("File path " + url+ " not found.");
		JasperPrint jasperPrint = null;
		int reprotType = Integer.parseInt(map.get("REPORTTYPE").toString());
		if (reprotType == 2) {
			try {
				String lang=map.get("LANG").toString();
				if ("en".equals(lang)) {
					AutoReportPDF_EN autoReportPDF_EN = new AutoReportPDF_EN();
					jasperPrint = autoReportPDF_EN.preview(map, list);
				} else {
					AutoReportPDF_ZN autoReportPDF_ZN = new AutoReportPDF_ZN();
					jasperPrint = autoReportPDF_ZN.preview(map, list);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (reprotType == 3 || reprotType == 1) {
			try {
				JasperReport jasperReport = (JasperReport) JRLoader.loadObject(reportFile.getPath());
				JRBeanCollectionDataSource jrbean = new JRBeanCollectionDataSource(list);
				jasperPrint = JasperFillManager.fillReport(jasperReport, map, jrbean);                                                                             

			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		return jasperPrint;
	}
	/**
	 * description 得到请求中的json格式字符串
	 * 
	 * @param request
	 * @return json 字符串
	 * @throws Exception
	 */
	protected String readJSONString(HttpServletRequest request) throws Exception {
		// Lines are joined with no separator, so newlines in the body are dropped; on a read error
		// the text read so far is returned.
		StringBuffer json = new StringBuffer();
		String line = null;
		try {
			// getReader fails if the body was already taken through getInputStream; that failure
			// is printed and an empty string comes back.
			BufferedReader reader = request.getReader();
			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		String j = json.toString();
		return j;
	}

	/**
	 * description 请求返回流
	 * 
	 * @param response
	 * @param data
	 * @throws IOException
	 */
	protected void writeResponse(HttpServletResponse response, String data)
			throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		// Every "<" becomes "&lt;" and newlines are removed before writing; neither pattern is
		// special to the regex, and a null data throws NullPointerException.
		response.getWriter().print(data.replaceAll("<", "&lt;").replaceAll("\n", ""));
	}

	/**
	 * description 文件下载
	 * 
	 * @param response
	 * @param fileName
	 * @throws IOException
	 */
	protected void downResponse(HttpServletResponse response, String fileName)
			throws IOException {
		// Only headers are set; the caller writes the body afterwards. URLEncoder turns spaces
		// into '+', so "a b.txt" is sent as "a+b.txt".
		String filename = URLEncoder.encode(fileName, "UTF-8");
		response.setContentType("application/x-msdownload");
		response.setHeader("Content-Disposition", "attachment;filename="
				+ filename);
	}

	/**
	 * description 文件上传
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public JSONObject uploadFile(HttpServletRequest request,
			HttpServletResponse response, String path) throws Exception {
		JSONObject jsonObject = new JSONObject();
		try {
			// Upload limit of 15 728 640 bytes; a larger request makes MultipartRequest throw and
			// the outer catch returns success false.
			int maxPostSize = 15 * 1024 * 1024;
			long time = StringUtil.getNow().getTime();
			String saveDirectory = request.getRealPath(path);
			// Each upload gets its own directory named by the current millisecond time under the
			// real path of path, and it is created before parsing, so it stays even when the
			// upload fails.
			String fileDir = saveDirectory + "\\" + time;
			File file = new File(fileDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			MultipartRequest multi = null;
			// The constructor parses the whole request and writes every file part into fileDir.
			multi = new MultipartRequest(request, fileDir, maxPostSize, "UTF-8");
			try {
				String fileName = "";
				Enumeration files = multi.getFileNames();
				// Only the first file's name is reported, even when several files are uploaded.
				if (files.hasMoreElements()) {
					String name = (String) files.nextElement();
					File tempFile = multi.getFile(name);
					fileName = tempFile.getName();
				}
				jsonObject.put("success", true);
				jsonObject.put("msg", "success");
				// Returned with '/' although the disk path used a backslash; for path "/upload"
				// and time 123 it is "/upload/123".
				String relativePath = path + "/" + time;
				jsonObject.put("filePath", relativePath);
				jsonObject.put("fileName", fileName);
			} catch (Exception exception) {
				jsonObject.put("success", false);
				jsonObject.put("msg", "fail");
			}
		} catch (Exception exception) {
			jsonObject.put("success", false);
			jsonObject.put("msg", "fail");
		}
		return jsonObject;
	}

	/**
	 * description 得到真实路径
	 * 
	 * @param request
	 * @param relatedPath
	 *            相对路径
	 * @return
	 */
	public String getRealPath(HttpServletRequest request, String relatedPath) {
		// When StringUtil.checkIsNull reports relatedPath as null, the web application root's real
		// path is returned instead.
		String realPath = this.getServlet().getServletContext().getRealPath("/");
		if (!StringUtil.checkIsNull(relatedPath)) {
			realPath = this.getServlet().getServletContext().getRealPath(relatedPath);
		}
		return realPath;
	}

	protected JSONObject getJSONFromRequest(String[] keys,
			HttpServletRequest request) {
		JSONObject json = new JSONObject();
		for (String key : keys) {
			// Missing parameters become "", so every requested key is present in the result.
			json.put(key, request.getParameter(key) == null ? "" : request
					.getParameter(key));
		}
		// Needs a logged-in session; without a "Summary" attribute getUserSummary returns null and
		// this line throws NullPointerException.
		json.put("created_user",this.getUserSummary(request).getUserName());
		json.put("project_id",this.getUserSummary(request).getProjectID());
		return json;
	}

	protected String getContextPath(HttpServletRequest request,String path){
		// Unlike getUserSummary, getSession() here creates a session if the request has none.
		return request.getSession().getServletContext().getRealPath(path);
	}

	public String getIpAddr(HttpServletRequest request) {  
		// Proxy headers are tried in order, and any null, empty or "unknown" value falls through;
		// an x-forwarded-for list of several addresses is returned as sent.
		String ip = request.getHeader("x-forwarded-for");  
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {  
			ip = request.getHeader("Proxy-Client-IP");  
		}  
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {  
			ip = request.getHeader("WL-Proxy-Client-IP");  
		}  
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {  
			ip = request.getRemoteAddr();  
		}  
		return ip;  
	}
	
	public String getServerPath(HttpServletRequest request,String path){
		path = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/" + path;
		return path;
	}
	
	/**
	 * 删除指定文件夹目录下的文件
	 */
	protected void deleteFileFromDir(String filePath) {
		// Deletes the file, then its parent directory if nothing is left; for file/123/a.txt,
		// directory 123 goes only when a.txt was its last entry, and only one level is removed.
		File f = new File(filePath);
		if (f.exists()) {
			File parentFile = f.getParentFile();
			f.delete();
			File[] childrenFile = parentFile.listFiles();
			if (childrenFile == null || childrenFile.length == 0) {
				parentFile.delete();
			}

		}
	}

	/**
	 * 绝对路径在本method做定义
	 * 
	 * @param request
	 * @return
	 */
		
	protected String getServerPath(HttpServletRequest request) {
			// Resolves the web application root, steps to its parent and ensures a "file"
			// directory there; root /srv/webapps/app gives /srv/webapps/file.
			String path = request.getSession().getServletContext().getRealPath("");
			File f = new File(path);
			return this.makeFileDir(f.getParentFile().getAbsolutePath(), "file");
		
	}
	
	/**
	 * 如果目录存在不创建新文件夹，否则创建一个文件夹
	 * @param path
	 * @param addPath 新的文件夹目录
	 * @return
	 */
	protected String makeFileDir(String path, Object addPath){
		 // addPath is joined with the platform separator, so any object's toString can name the
		 // directory.
		 path = path.concat(File.separator).concat(addPath.toString());
		 File f = new File(path);
		 if(!f.exists()){
			 // mkdir creates only the last level; if the parent is missing nothing is created, but
			 // the path is still returned.
			 f.mkdir();
		 }
		 return path;
	}
	private Role currentRole = null;// 当前登录用户的权限
	protected String mudle = null;// 需要验证权限的模块
	
}
