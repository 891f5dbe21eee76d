/*
 * Turns Struts dispatch requests into report output, JSON replies and file uploads, and gives
 * subclasses the session-based helpers they share. Each of the four report methods sets its
 * content type, builds a JasperPrint through getJasperPrint, and hands it to an exporter bound to
 * the response's writer or stream. getJasperPrint picks its fill route from the REPORTTYPE entry
 * of the same map that it then passes to JasperReports as report parameters. The other helpers
 * read the "Summary" UserSummary or the "uc" UserContext from the session. The permission check
 * also needs the protected mudle field to be set before it is called.
 */
package com.ixvavex.manualtest.struts.action;

import com.oreilly.servlet.MultipartRequest;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.NotFabricatedException;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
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
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.json.JSONObject;

import org.apache.struts.actions.DispatchAction;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/***
 * @description:转发分发Action
 * 
 */
public class BaseAction extends DispatchAction{
	/**
	 * Created once per action instance, so every request this action handles uses the same
	 * factory.
	 */
	public ServiceFactory serviceFactory = new ServiceFactory();
	/**
	 * 报表路径
	 */
	protected String reportPath = "WEB-INF/classes/ireport/";
	/***
	 * 获取当前用户信息
	 * @param request
	 * @return UserSummary
	 */
	public UserSummary getUserSummary(HttpServletRequest request){
		// 获取session中存放的用户对象
		UserSummary summary = null;
		if (request == null)
			return summary;
		// Passing false means no session is created here, so an anonymous request gets null back
		// instead of a new empty session.
		HttpSession session = request.getSession(false);
		if (session != null)
			summary = (UserSummary) session.getAttribute("Summary");
		return summary;
	}

	/**
	 * 报表以page的显示形式
	 * 
	 * @param List
	 * @param HttpServletResponse
	 * @param url
	 * @param Map
	 */
	public void selectHtmlReport(List list, HttpServletResponse response,String url, Map map) {
		// 设定 文档的输出类型
		response.setContentType("text/html;charset=utf-8");
		// The content type is set before this call, and the writer is only taken after it. A
		// failed fill can leave jasperPrint null, which the exporter then receives.
		JasperPrint jasperPrint = getJasperPrint(list,url, map);
		// 导出for HTML页面
		JRHtmlExporter exporter = new JRHtmlExporter();
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 设置导出参数
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_WRITER, out);// 打印输出流
		exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN,
				Boolean.FALSE);// 图片与文本分隔
		// Images in the exported HTML are linked through this relative URI with the image name
		// appended, so the page needs a handler at that path to show them.
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI,
				"./servlets/image?image=");// 图片uri
		exporter.setParameter(
				JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS,
				Boolean.TRUE);

		try {
			exporter.exportReport();
		} catch (JRException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 增删改查的分派入口，由子类覆盖；未覆盖时按未指定的方法处理（DispatchAction.unspecified）。
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return unspecified(mapping, form, request, response);
	}

	/**
	 * Like add, this stays a stub that falls back to unspecified unless a subclass overrides it
	 * for the matching dispatch parameter.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return unspecified(mapping, form, request, response);
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return unspecified(mapping, form, request, response);
	}

	public ActionForward select(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return unspecified(mapping, form, request, response);
	}

	 /**
	  * Written by isOwnEnditRight on each call and then read back within that same call.
	  */
	 private Role currentRole = null;
	 /**
	  * Stays null unless a subclass assigns it, and while it is null isOwnEnditRight returns
	  * false.
	  */
	 protected  String  mudle  = null;


	/**
	 * 报表导出成PDF
	 * 
	 * @param List
	 * @param HttpServletResponse
	 * @param url
	 * @param Map
	 */
	public void selectPDFReport(List list, HttpServletResponse response,
			String url, Map map) throws IOException {
		response.setContentType("application/pdf");
		response.setCharacterEncoding("UTF-8");

		JasperPrint jasperPrint = getJasperPrint(list,url, map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			// The title is URL-encoded so that its non-ASCII characters can go in the
			// Content-Disposition header.
			String att = "attachment; filename="
					+ URLEncoder.encode("PDF测试报表", "UTF-8") + ".pdf";
			response.setHeader("Content-Disposition", att);
			JRExporter exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);
			exporter.exportReport();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so the response is ended even when the export
			// throws and only a stack trace is printed.
			if (ouputStream != null) {
				ouputStream.close();
			}

		}

	}
	
	/**
	 * 报表导出成Excel
	 * 
	 * @param List
	 * @param HttpServletResponse
	 * @param url
	 * @param Map
	 */
	public void selectExcelReport(List list, HttpServletResponse response,String url, Map map) throws IOException {
		response.setContentType("application/vnd.ms-excel");
		response.setCharacterEncoding("UTF-8");

		JasperPrint jasperPrint = getJasperPrint(list,url, map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();

			String att = "attachment; filename="+ URLEncoder.encode("Excel测试报表", "UTF-8") + ".xls";
			response.setHeader("Content-Disposition", att);
			// JRXlsExporter of JasperReports 3.7.6 calls a POI method that POI 3.16 no longer has; the jxl exporter writes the same .xls
			JRExporter exporter = new net.sf.jasperreports.engine.export.JExcelApiExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);
			exporter.exportReport();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ouputStream != null) {
				ouputStream.close();
			}
		}

	}
	/**
	 * 报表导出成Word
	 * 
	 * @param List
	 * @param HttpServletResponse
	 * @param url
	 * @param Map
	 */
	public void selectWordReport(List list, HttpServletResponse response,String url, Map map) throws IOException {
		response.setContentType("application/msword;charset=utf-8");

		JasperPrint jasperPrint = getJasperPrint(list,url, map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			// The name comes from the current millisecond count, so each download gets a different
			// name. The content is RTF written under a .doc extension.
			String tmpFilename = System.currentTimeMillis() + ".doc";
			response.setHeader("Content-Disposition","attachment; filename=" + tmpFilename);
			JRExporter exporter = new JRRtfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);
			exporter.exportReport();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ouputStream != null) {
				ouputStream.close();
			}
		}

	}

	/**
	 * 原取得返回对象(无适时性)
	 * @param list
	 * @param url
	 * @param map
	 * @return
	 */
	private static JasperPrint getJasperPrint(List list, String url, Map map) {
		File reportFile = new File(url);
		// The file must exist even for REPORTTYPE 2, whose branch never reads it.
		if (!reportFile.exists()) {

			throw new JRRuntimeException("File path "+ url  + " not found.");
		}

		JasperPrint jasperPrint = null;
		
		// A missing REPORTTYPE throws a NullPointerException here, and a non-numeric one throws a
		// NumberFormatException. Both escape to the caller because they are outside any try. A
		// value other than 1, 2 or 3 leaves jasperPrint null.
		int reprotType=Integer.parseInt(map.get("REPORTTYPE").toString());
		if(reprotType==2){
			try {
				String lang=map.get("LANG").toString();
				// Only the exact value "en" picks the English builder, and any other value picks
				// the Chinese one. A missing LANG throws inside the try and leaves the result
				// null.
				if("en".equals(lang)){
				 AutoReportPDF_EN autoReportPDF =new AutoReportPDF_EN();
				 jasperPrint =autoReportPDF.preview(map,list); 
				}else{
				 AutoReportPDF_ZN autoReportPDF =new AutoReportPDF_ZN();
				 jasperPrint =autoReportPDF.preview(map,list); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (reprotType==3||reprotType==1) {
			try {
				// Types 1 and 3 take the same route: load the compiled report from the file, then
				// fill it with the map as parameters and each list element as a bean row.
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
	 * 取得返回对象(有适时性)
	 * @param list
	 * @param url
	 * @param map
	 * @return
	 */
	private static JasperPrint getJasperPrintCycle(List list, String url, Map map) {
		File reportFile = new File(url);
		if (!reportFile.exists()) {

			throw new JRRuntimeException("File path "+ url  + " not found.");
		}

		JasperPrint jasperPrint = null;
		
		int reprotType=Integer.parseInt(map.get("REPORTTYPE").toString());
		if(reprotType==2){
			try {
				String lang=map.get("LANG").toString();
				if("en".equals(lang)){
				 AutoReportPDF_EN autoReportPDF =new AutoReportPDF_EN();
				 jasperPrint =autoReportPDF.preview(map,list); 
				}else{
				 AutoReportPDFCycle_ZN autoReportPDF =new AutoReportPDFCycle_ZN();
				 jasperPrint =autoReportPDF.preview(map,list); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (reprotType==3||reprotType==1) {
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
	/***
	 * @description:读出请求字符串
	 * @param:HttpServletRequest 
	 * @return:String json
	 * @throws:Exception
	 */
	protected String readJSONString(HttpServletRequest request) throws Exception{
		// 读出字符串  
		StringBuffer json = new StringBuffer();   
		String line = null;   
		try {     
			BufferedReader reader = request.getReader();     
			// readLine drops line breaks, so a body sent as two lines "{" and "}" comes back as
			// "{}". On a read error, the text read so far is returned.
			while((line = reader.readLine()) != null) {      
				json.append(line);     
			}   
		} catch(Exception e) {     
			System.out.println(e.toString());  
		} 
		String j = json.toString();
		return j;
	}
	/***
	 * @description:返回response
	 * @param:HttpServletResponse,String data
	 * @return:void
	 * @throws:IOException
	 */
	protected void writeResponse(HttpServletResponse response,String data)throws IOException {
		// The encoding is set before getWriter is called, because a writer already obtained keeps
		// the charset it was created with.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().print(data);
	}
	
	
	//判断当前用户是否具有当前模块的权限
	protected boolean isOwnEnditRight(HttpServletRequest request){
		//获取当前用户
		UserContext uc = (UserContext)request.getSession().getAttribute("uc");
		//获取当前用户角色
		currentRole = (Role)uc.getField("my_role").getObjectValue();
		if(currentRole==null){
			// If the user context has no role, one is built from the numeric "level" session
			// attribute. It is cached in the session under "currentRoleMap", but the next call
			// reads "my_role" again rather than that cache.
			int level=Integer.parseInt(request.getSession(false).getAttribute("level").toString());
			new Priority();
			Role role = Priority.getRoleById(level, -1);
			request.getSession(false).setAttribute("currentRoleMap", role);
			currentRole=role;
		}
		try {
			if(mudle==null)return false;
			// The result is the enabled flag of the application named by mudle in the role. A
			// NotFabricatedException from the lookup yields false.
			return currentRole.getApplication(mudle).isEnabled();
		} catch (NotFabricatedException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	* 文件上传
	* 
	* @param request
	* @param response
	* @param path 资源路径(E:\document)
	* @return jsonObject
	* @throws Exception
	*/
	public  JSONObject uploadFile(HttpServletRequest request, HttpServletResponse response,String path) throws Exception {
		UserSummary summary = getUserSummary(request);//获取当前用户数据
		JSONObject jsonObject = new JSONObject();
		try {
			// 15 × 1024 × 1024 = 15,728,640 bytes is the largest request body MultipartRequest
			// accepts before it throws, which leads to the "fail" reply.
			int maxPostSize = 15 * 1024 * 1024;// 文件最大大小
			long time = StringUtil.getNow().getTime();// 取当前时间
			String  saveDirectory=request.getRealPath(path); //放文件路径
			// Each upload goes into its own folder named by the current time in milliseconds. The
			// files are written by the MultipartRequest constructor on the next lines.
			String fileDir = saveDirectory + "\\"+ time; // 文件时间戳路径
			File file = new File(fileDir); //文件夹
			if (file.exists() == false) { // 文件夹不存在则创建该文件夹
				file.mkdirs();
			}
        	MultipartRequest multi = new MultipartRequest(request, fileDir,maxPostSize, "UTF-8"); //保存上传文件到该文件夹
			try{
				String fileName = "";
		
				Enumeration files = multi.getFileNames();
				// Only the first file name is reported, and with no file part the reply is still
				// "success" with an empty fileName.
				if (files.hasMoreElements()) {    		
		          String name = (String) files.nextElement();
		          File tempFile = multi.getFile(name);
		    	  fileName = tempFile.getName();
				} 
				jsonObject.put("success", true);
				jsonObject.put("msg", "success");
				// With path "upload" and time T, the reply holds filePath "upload/T", which uses a
				// forward slash even though the folder on disk was built with a backslash.
				String relativePath = path + "/" + time; //相对路径的文件夹
				jsonObject.put("filePath", relativePath );
				jsonObject.put("fileName", fileName);
			} catch(Exception ex){
				jsonObject.put("success", false);
				jsonObject.put("msg", "fail");
			}
		} catch (Exception ex) {
			jsonObject.put("success", false);
			jsonObject.put("msg", "fail");
		}
		return jsonObject;
	}
	
	/**
	 * 获取文件上传模板路径
	 * @param request
	 * @param relatedPath 相对路径
	 * @return
	 */
	public String getRealPath(HttpServletRequest request, String relatedPath) {
		String realPath = this.getServlet().getServletContext().getRealPath("/"); 
		// The root real path is the default, and it is replaced only when StringUtil.checkIsNull
		// does not flag relatedPath.
		if(!StringUtil.checkIsNull(relatedPath)){
			realPath = this.getServlet().getServletContext().getRealPath(relatedPath);
		}
	    return realPath;
	}
	
	
	/**
	 * 从request中获取需要的参数封装成json
	 */
	protected JSONObject getJSONFromRequest(String[] keys,HttpServletRequest request) {
		JSONObject json = new JSONObject();
		for (String key : keys) {
			// A parameter that is absent is stored as an empty string, so every listed key is
			// always present in the result.
			json.put(key, request.getParameter(key) == null ? "" : request.getParameter(key));
		}
		// These two fields require the "Summary" object in the session. Without it, getUserSummary
		// returns null and this line throws a NullPointerException.
		json.put("created_user", getUserSummary(request).getUserName()); //去session里面取
		json.put("project_id", getUserSummary(request).getProjectID());
		return json;
	}

	/**
	 * Copies the session user's name and data condition into the DAO, so it must run before that
	 * DAO's queries and needs the same "Summary" session object.
	 */
	protected void setBaseInfo(HttpServletRequest request,IUserInfoDAO doservice){
		doservice.setUername(this.getUserSummary(request).getUserName());
		doservice.setUserDataCondition(this.getUserSummary(request).getUction());
	}
	
}
