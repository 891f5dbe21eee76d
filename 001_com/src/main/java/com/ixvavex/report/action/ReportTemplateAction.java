/*
 * Struts action behind a report-template screen: it lists templates as paged JSON, uploads a file
 * into a per-upload folder under the report store, resolves a stored template's query codes into
 * structures, saves or updates a template with its submitted structures, and renders a report or
 * streams the stored template back. Each public handler reads request parameters, calls the shared
 * template service, writes its own response and returns null, so Struts never forwards. The
 * relative fileName returned by uploadTemplate is what resolvingTemplate and doAddSave later
 * receive, and doAddSave stores it as the template's src. Before a stored file is read or deleted,
 * its relative path is passed through isInReportStore and then joined to getReportStore.
 */
package com.ixvavex.report.action;

import com.ixvavex.report.TemplateResolver;
import com.ixvavex.report.docgenerate.DocType;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.exception.FileNotSupportException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.service.impl.ServiceFactory;
import com.ixvavex.report.upload.HttpFileUpload;
import com.ixvavex.report.utils.ValidationUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportTemplateAction extends BaseAction {

	/**
	 * 系统服务类
	 */
	IReportSysService reportSysService = ServiceFactory.getInstance()
			.getReportSys();
	
	/**
	 * 定义服务类
	 */
	IReportTemplateService reportTemplateService = ServiceFactory.getInstance()
			.getReportTemplateService();

	/**
	 * Paged grid query: page and rows must parse as integers, and each optional filter is copied
	 * into the example template only when non-empty. The reply is {"rows": [...], "total": n}. Any
	 * failure, including a missing or non-numeric page, leaves only the "error" key.
	 */
	public ActionForward getRPTList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		try {
			int page = Integer.parseInt(request.getParameter("page"));
			int rows = Integer.parseInt(request.getParameter("rows"));
			
			TmReportTemplate template = new TmReportTemplate();
			if (ValidationUtil.isNotEmpty(request.getParameter("name"))) {
				template.setName(request.getParameter("name"));
			}
			if (ValidationUtil.isNotEmpty(request.getParameter("isactive"))) {
				template.setIsactive(Integer.parseInt(request.getParameter("isactive")));
			}
			if (ValidationUtil.isNotEmpty(request.getParameter("scurityPolicy"))) {
				template.setScurityPolicy(Integer.parseInt(request.getParameter("scurityPolicy")));
			}
			if (ValidationUtil.isNotEmpty(request.getParameter("projectId"))) {
				template.setProjectId(Integer.parseInt(request.getParameter("projectId")));
			}
			
			
			List<TmReportTemplate> templates = reportTemplateService.getRPTList(template,page,rows);
			
			// The datasource and layout collections are nulled so the serialized rows carry only
			// each template's own properties.
			for(TmReportTemplate tmReportTemplate : templates)
			{
				tmReportTemplate.setTmReportDatasources(null);
				tmReportTemplate.setTmReportLayouts(null);
			}
			
			JSONArray templatesJson = new JSONArray();
			templatesJson = JSONArray.fromObject(templates);
			json.put("rows", templatesJson);
			// The count uses the same filter object as the list, so total matches the filtered
			// rows.
			json.put("total", reportTemplateService.getRPTCount(template,page,rows));
		} catch (Exception e) {
			json.put("error", "查询列表失败.");
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward resolvingTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		try {
			
			// The value is the relative path returned by uploadTemplate, such as folder/uuid.docx,
			// not an absolute path.
			String filePath = request.getParameter("fileName");//fileName
			if (!this.isInReportStore(request, filePath)) {
				throw new FileNotFoundException(filePath);
			}

			List<String> queryInfoCodes = TemplateResolver.resolveWordTemplate(this
					.getReportStore(request) + File.separator + filePath);
			// A template with no query codes is turned into a ResolveException so its message
			// reaches the client.
			if (ValidationUtil.isEmpty(queryInfoCodes)) {
				throw new ResolveException("没有找到任何引用字符串,请检查模板.");
			}

			List<QueryStructureBean> structureList = reportTemplateService
					.initStructureFromTemplate(queryInfoCodes);
			
			JSONArray structruesArrays = new JSONArray();
			structruesArrays = JSONArray.fromObject(structureList);
			
			json.put("filePath", filePath);
			json.put("structrues", structruesArrays);
			json.put("projectName", this.getUserSummary(request).getProjectName());
			json.put("error", "");

		} catch (Exception e) {
			// FileNotFoundException is an IOException, so a path outside the store also gets the
			// not-found text. Resolve and unsupported-file errors pass their own message, and
			// anything else gets a generic one.
			if (e instanceof IOException) {
				json.put("error", "报表模板没有找到.");
			} else if (e instanceof ResolveException|| e instanceof FileNotSupportException) {
				json.put("error", e.getMessage());
			} else {
				json.put("error", "初始化报表失败.");
			}
			log.error(e.getMessage(), e);
		}
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getQueryInfoByStructure(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		try {
			String templateId = request.getParameter("templateId");
			String templateQueryKey = request.getParameter("templateQueryKey");
			String strStructureBean = request.getParameter("strStructureBean");

			// The client sends one structure as JSON. json-lib converts it to a
			// QueryStructureBean, and the service fills it from the database for this template and
			// query key.
			JSONObject obj = JSONObject.fromObject(strStructureBean);
			QueryStructureBean queryStructureBean = (QueryStructureBean) JSONObject
					.toBean(obj, QueryStructureBean.class);

			queryStructureBean = reportTemplateService
					.paddingStructureFromDB(queryStructureBean, templateId, templateQueryKey);

			JSONObject jsonStructure = new JSONObject();
			jsonStructure = JSONObject.fromObject(queryStructureBean);
			json.put("jsonStructure", jsonStructure);

		} catch (Exception e) {
			log.error(e);
			json.put("error", "获得数据项失败,请联系管理员.");
		}
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Saves a new template, or updates one when templateId is present. The name check excludes the
	 * template's own id on update; a new template passes -1. A non-empty check result is returned
	 * as "result" and nothing is saved.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward doAddSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		/**
		 * 数据校验
		 */
		String strTemplateId = request.getParameter("templateId");
		String masks = request.getParameter("masks");
		String resultJson = request.getParameter("resultJson");
		String queryKeys = request.getParameter("queryKeys");
		String templateName = request.getParameter("name");
		String scurityPolicy = request.getParameter("scurityPolicy");
		String fileName = request.getParameter("fileName");
		String isActive = request.getParameter("isactive");

		String result = "";
		JSONObject json = new JSONObject();
		if (ValidationUtil.isNotEmpty(strTemplateId)) {
			result = this.validateName(templateName, Integer
					.parseInt(strTemplateId));
		} else {
			result = this.validateName(templateName, -1);
		}

		if (ValidationUtil.isEmpty(result)) {
			String[] maskArray = null;
			String[] resultArray = null;
			String[] queryKeysArray = null;
			
			Map<String, QueryStructureBean> submitedMap = new HashMap<String, QueryStructureBean>();
			if (ValidationUtil.isNotEmpty(masks)) {
				// masks, resultJson and queryKeys are parallel lists joined with the separator
				// "<=:::=>". For example, "a<=:::=>b" splits into ["a", "b"]. They are split only
				// when masks is non-empty; otherwise all three arrays stay null.
				maskArray = masks.split("<=:::=>");
				resultArray = resultJson.split("<=:::=>");
				queryKeysArray = queryKeys.split("<=:::=>");

				if (ValidationUtil.isNotEmpty(resultArray)) {
					for (int i = 0; i < resultArray.length; i++) {
						
						// Empty segments are skipped, so resultArray may yield fewer structures
						// than there are masks.
						if(ValidationUtil.isNotEmpty(resultArray[i]))
						{
							JSONObject obj = JSONObject.fromObject(resultArray[i]);
							QueryStructureBean queryStructureBean = (QueryStructureBean) JSONObject
									.toBean(obj, QueryStructureBean.class);
							
							// toBean does not type the nested lists, so variables and titles are
							// serialized again and rebuilt as typed VariableBean and
							// QueryTitleBean lists.
							queryStructureBean.setVariables(JSONArray.toList(
								JSONArray.fromObject(queryStructureBean.getVariables()),
								VariableBean.class));
							queryStructureBean.setTitles(JSONArray.toList(
								JSONArray.fromObject(queryStructureBean.getTitles()),
								QueryTitleBean.class));
							
							// Keyed by templateQueryKey, so a later segment with the same key
							// replaces an earlier one.
							submitedMap.put(queryStructureBean.getTemplateQueryKey(),
								queryStructureBean);
						}
						
					}
				}

			}
			// Any failure in this block, such as a fileName outside the store or a non-numeric
			// scurityPolicy, is reported with the single message in the catch below.
			try {
				if (!this.isInReportStore(request, fileName)) {
					throw new FileNotFoundException(fileName);
				}
				// The service combines the masks, the query keys and the parsed structures for
				// this template, and its map replaces the one built above.
				submitedMap = reportTemplateService.getStructuresFromRequest(
						Arrays.asList(maskArray), Arrays.asList(queryKeysArray), submitedMap, strTemplateId);
				
				TmReportTemplate reportTemplate = new TmReportTemplate();
				reportTemplate.setName(templateName);
				reportTemplate.setSrc(fileName);
				reportTemplate.setScurityPolicy(Integer.parseInt(scurityPolicy));
				reportTemplate.setRecordDate(new Date());
				reportTemplate.setRecordCreator(this.getUserSummary(request).getUserID());
				/**
				 * 绑定项目
				 */
				if(reportTemplate.getScurityPolicy()==1)
				{
					// Policy 1 binds the template to the projectId sent in the request, which must
					// then parse as an integer; any other policy clears the project.
					reportTemplate.setProjectId(Integer.parseInt(request.getParameter("projectId")));
				}else
				{
					reportTemplate.setProjectId(null);
				}
				
				if (ValidationUtil.isNotEmpty(strTemplateId)) {
					reportTemplate.setId(Integer.parseInt(strTemplateId));
				}
				if (ValidationUtil.isNotEmpty(isActive)) {
					reportTemplate.setIsactive(Integer.parseInt(isActive));
				}
				// The service returns the template's id, new or existing, and it is sent back as
				// templateId.
				int id = reportTemplateService.saveReoportTemplate(reportTemplate, submitedMap);
				if (ValidationUtil.isNotEmpty(strTemplateId)) {
					json.put("result", "修改成功.");
				} else {
					json.put("result", "添加成功.");
				}
				json.put("templateId", id);
			}catch (Exception ex) {
				json.put("result", "该报表不存在可引用的数据项.");
			}
		} else {
			json.put("result", result);
		}

		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward processReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String templateId = request.getParameter("templateId");
		
		TmReportTemplate reportTemplate = new TmReportTemplate();
		reportTemplate.setId(Integer.parseInt(templateId));
		// The stored record replaces the id-only probe, so processFile sees its src and name.
		reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
		
		processFile(reportTemplate, request, response);
		return null;
	}
	
	/**
	 * 生成报表并按请求的格式写入响应
	 */
	@SuppressWarnings("static-access")
	private void processFile(
			TmReportTemplate reportTemplate, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ServletOutputStream out = null;
		try
		{
			// The format parameter picks both the DocType given to the service and the branch
			// below. WORD casts the result to XWPFDocument and sends .docx; EXCEL casts it to
			// HSSFWorkbook and sends .xls. Any other value matches neither branch, so no body is
			// written.
			String formart = request.getParameter("format");
			if (!this.isInReportStore(request, reportTemplate.getSrc())) {
				throw new FileNotFoundException(reportTemplate.getSrc());
			}
			DocType docType = DocType.getDocType(formart);
			Object object = reportTemplateService.processReport(reportTemplate, this.getReportStore(request)
					+ File.separator + reportTemplate.getSrc(), docType);
			String filename = "";
			
			if("WORD".equals(formart))
			{
				XWPFDocument doc = (XWPFDocument) object;
				// The name is URL-encoded as UTF-8 so non-ASCII names fit in the header. For
				// example, "a b" becomes "a+b.docx".
				filename = URLEncoder.encode(reportTemplate.getName()
							+ ".docx", "UTF-8");
				response.setHeader("Content-Disposition",
						"attachment; filename=\"" + filename + "\"");
				response.setContentType("application/octet-stream;charset=UTF-8");
				response.setHeader("Pragma", "public");
				response.setStatus(response.SC_OK);
				response.setBufferSize(20480);
	
				// max-age=0 and an Expires of 0 stop the download from being served from a cache.
				response.setHeader("Cache-Control", "max-age=0");
				response.setDateHeader("Expires", 0);
	
				out = response.getOutputStream();
				doc.write(out);
			}else if("EXCEL".equals(formart))
			{
				HSSFWorkbook wb = (HSSFWorkbook) object;
				filename = URLEncoder.encode(reportTemplate.getName()
						+ ".xls", "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename="
						+ filename);
				response.setContentType("application/x-msdownload;UTF-8");
				response.setStatus(response.SC_OK);
				out = response.getOutputStream();
				wb.write(out);
			}
		}catch(Exception e)
		{
			// The error text goes through getWriter. The return still runs the finally block,
			// which closes out only if getOutputStream had succeeded.
			log.error(e.getMessage(),e);
			response.setCharacterEncoding("UTF-8");
			PrintWriter writer = response.getWriter();
			writer.println("错误:");
			writer.print(e.getMessage());
			writer.flush();
			writer.close();
			return;
		}finally
		{
			if(out!=null)
			{
				out.flush();
				out.close();
			}
		}
	}

	public ActionForward deleteTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Ids are colon-separated. For example, "3:7" becomes ["3", "7"]; a non-numeric id fails
		// before any record is deleted and yields result 0.
		String infoIds = request.getParameter("templateIds");
		JSONObject json = new JSONObject();
		 
		List<String> filePaths = new java.util.ArrayList<String>();
		try {
			List<String> idList = Arrays.asList(infoIds.split(":"));
			/**
			 * 删除文件
			 */
			for (String id : idList)
			{
				// Each src is read while its record still exists; a template that is not found
				// adds no path.
				TmReportTemplate reportTemplate = new TmReportTemplate();
				reportTemplate.setId(Integer.parseInt(id));
				reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
				if(ValidationUtil.isNotEmpty(reportTemplate))
				{
					filePaths.add(reportTemplate.getSrc());
				}
			}
			reportTemplateService.deleteTemplates(idList);
			// The records are deleted before the files. A path outside the store is rejected by
			// this check, so no file is touched for it.
			for (String filePath : filePaths) {
				if (this.isInReportStore(request, filePath)) {
					this.deleteFileFromDir(this.getReportStore(request) + File.separator	+ filePath);
				}
			}
			
			// 1 means the records were deleted and every in-store file was passed to
			// deleteFileFromDir; any exception gives 0.
			json.put("result", 1);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			json.put("result", 0);
		}
		writeResponse(response, json.toString());
		return null;
		
	}

	@SuppressWarnings("static-access")
	public ActionForward doDownloadTemplate(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		FileInputStream fis = null;
        BufferedInputStream bis = null;
        OutputStream os = null;
        BufferedOutputStream bos = null;
        String path = "";
        try
        {
        	String templateId = request.getParameter("templateId");
			
			TmReportTemplate reportTemplate = new TmReportTemplate();
			reportTemplate.setId(Integer.parseInt(templateId));
			reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
			
        	// The full path is built before the check so the not-found message below can show it.
        	path = this.getReportStore(request)+File.separator+reportTemplate.getSrc();
        	if (!this.isInReportStore(request, reportTemplate.getSrc())) {
        		throw new FileNotFoundException(path);
        	}
        	// The stored template is sent with the suffix "-【模板】.docx", whatever the stored file's
        	// own extension.
        	fis = new FileInputStream(path);
			String filename = URLEncoder.encode(reportTemplate.getName()
					+ "-【模板】.docx", "UTF-8");
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + filename + "\"");
			response.setContentType("application/octet-stream;charset=UTF-8");
			response.setHeader("Pragma", "public");
			response.setStatus(response.SC_OK);
			response.setBufferSize(20480);

			response.setHeader("Cache-Control", "max-age=0");
			response.setDateHeader("Expires", 0);
        	
			bis = new BufferedInputStream(fis);
			os = response.getOutputStream();
	        bos = new BufferedOutputStream(os);
	        // The whole file is read into one array sized from fis.available() and written with a
	        // single call.
	        int len = fis.available();// 获得文件所有的字节数
	        byte[] buffer = new byte[len];// 根据文件的大小定义字节数组
	        bis.read(buffer, 0, len);// 读取文件中的内容
	        // 输出文件内容
	        bos.write(buffer, 0, len);

	        bos.flush();
        }
        catch (Exception e)
        {
        	log.error(e.getMessage(),e);
        	response.setCharacterEncoding("UTF-8");
			PrintWriter writer = response.getWriter();
			writer.println("错误:");
        	
        	// FileNotFoundException is tested before IOException because it is a subclass. A path
        	// outside the store also lands here and shows both the store directory and the joined
        	// path.
        	if(e instanceof FileNotFoundException){
        		writer.print("找不到模板文件,请联系管理员.请检查服务器目录:<b>\"" + this.getReportStore(request)
						+ "\"</b>" + "是否被更改.<br><br>" + "或者直接在服务器上检查文件:<b>\"" + path + "\"</b>"
						+ "是否存在.");
        		writer.flush();
				writer.close();
				return null;
        	}else if(e instanceof IOException){
        		writer.print("文件读取错误.");
        		writer.flush();
				writer.close();
				return null;
        	}else if(e instanceof NullPointerException)
        	{
        		writer.print("找不到模板定义.");
        		writer.flush();
				writer.close();
				return null;
        	}
        	writer.print(e.getMessage());
			writer.flush();
			writer.close();
			return null;
        }finally
        {
        	// Streams are closed on success and on every error branch, since each return passes
        	// through this block.
        	if (fis != null) {
	            fis.close();
	        }
	        if (bis != null) {
	            bis.close();
	        }
	        
	        if (os != null) {
	            os.close();
	 
	        }
	        if (bos != null) {
	            bos.close();
	 
	        }
        }
		return null;
	}
	
	public ActionForward doInitEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String templateId = request.getParameter("templateId");
		
		TmReportTemplate reportTemplate = new TmReportTemplate();
		reportTemplate.setId(Integer.parseInt(templateId));
		// This lookup runs outside the try, so its exceptions reach Struts instead of the JSON
		// error.
		reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
		
		JSONObject json = new JSONObject();
		try {
			if (!this.isInReportStore(request, reportTemplate.getSrc())) {
				throw new FileNotFoundException(reportTemplate.getSrc());
			}
			List<String> queryInfoCodes = TemplateResolver.resolveWordTemplate(this
					.getReportStore(request) + File.separator + reportTemplate.getSrc());
						
			
			List<QueryStructureBean> structureList = reportTemplateService.initStructureFromTemplate(queryInfoCodes);
			
			/**
			 * 初始化图形参数
			 */
			for(QueryStructureBean structure : structureList)
			{
				// Structures whose chart arguments have isChart equal to 1 get the display text
				// "图片"; the others keep the value from initStructureFromTemplate.
				ChartArguments chartArg = reportTemplateService.initChartArg(templateId, structure.getTemplateQueryKey());
				if(chartArg!=null&&1 == chartArg.getIsChart())
				{
					structure.setIsChart("图片");
				}
			}
			
			reportTemplate.setTmReportLayouts(null);
			reportTemplate.setTmReportDatasources(null);
			
			String projectName = null;
			// For policy 1 the project name comes from the template's own project; otherwise it is
			// the current user's project.
			if(reportTemplate.getScurityPolicy() == 1)
			{
				projectName = StringUtilInitData.getProjectNameById(reportTemplate.getProjectId());
			}else
			{
				projectName = this.getUserSummary(request).getProjectName();
			}
			
			JSONObject reportTemplateJson = new JSONObject();	
			reportTemplateJson = JSONObject.fromObject(reportTemplate);
			
			JSONArray structruesArrays = new JSONArray();
			structruesArrays = JSONArray.fromObject(structureList);
			
			
			json.put("projectName", projectName);
			json.put("structrues", structruesArrays);
			json.put("reportTemplate", reportTemplateJson);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			// The exception's own message is used when non-empty. For example, a
			// FileNotFoundException carries the template's src.
			if(ValidationUtil.isNotEmpty(e.getMessage()))
			{
				json.put("error", e.getMessage());
			}
			else{
				json.put("error", "初始化报表失败.");
			}
		}
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 上传文件
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            httpResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward uploadTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The encoding must be set before parseRequest so non-ASCII field values and file names
		// are decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
		JSONObject result = new JSONObject();
		result.put("flag", true);
		

		// Each upload gets a subfolder named from StringUtil.getTime() under the report store;
		// both directories are created if absent.
		String timepath = StringUtil.getTime().toString();

		String path = getReportStore(request);

		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		path = path.concat(File.separator).concat(timepath);
		dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		try {

			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items up to 4096 bytes are kept in memory, and larger ones are buffered as temporary
			// files in the upload folder.
			factory.setSizeThreshold(4096);

			// 设置阀值，超出部分交由硬盘生成临时文件
			factory.setRepository(new File(path));

			HttpFileUpload fu = new HttpFileUpload(factory);
			// The whole request is capped at 150 * 1024 * 1024 = 157,286,400 bytes.
			fu.setSizeMax(150 * 1024 * 1024); // 限制上传文件最大150M
			try {
				@SuppressWarnings("unchecked")
				List<FileItem> fileItemList = fu.parseRequest(request);

				Iterator<FileItem> fileItemListIte = fileItemList.iterator();
				while (fileItemListIte.hasNext()) {
					FileItem item = fileItemListIte.next();

					// The stored name is a random UUID plus the original extension from the last
					// dot, so "plan.v2.docx" is stored as <uuid>.docx. A name without a dot makes
					// substring throw, and the catch below handles it.
					String fileName = UUID.randomUUID().toString()+item.getName().substring(item.getName().lastIndexOf("."), item.getName().length());
					item.write(new File(path.concat(File.separator).concat(fileName)));
					// The reply path is relative to the report store. With several items, each
					// overwrites "fileName", so only the last is returned.
					fileName = timepath+File.separator+fileName;
					result.put("fileName", fileName);
				}
			} catch (Exception e) {
				// 上传的文件类型不被允许
				if(e instanceof HttpFileUpload.InvalidFileUploadException){
					result = new JSONObject();
					result.put("flag", false);
					
					StringBuffer errormes = new StringBuffer();
					errormes.append("<br/>");
					errormes.append("<p>导入文件不被允许</p><br/>");
					Iterator<?> iterator = ((HttpFileUpload.InvalidFileUploadException) e).getInvalidFileList().iterator();
					while(iterator.hasNext()){
						errormes.append(iterator.next());
					}
					result.put("message", errormes.toString());
				}
				log.error(e.getMessage(), e);
			}finally
			{
				// After a 2000 ms pause, the upload helper is disposed on both success and
				// failure.
				java.lang.Thread.sleep(2000); 
				fu.dispose();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage(), ex);
			 
		}
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 验证资源名称是否合法
	 * 
	 * @param name
	 *            String
	 * @return String
	 * @throws Exception
	 */
	private String validateName(String name, int id) throws Exception {
		String result = "";

		// An empty string means the name is free, which doAddSave tests with isEmpty. A message is
		// returned only when a template with this name has a different id.
		TmReportTemplate info = reportTemplateService.getTemplateByName(name);
		if (info != null && info.getId() != id) {
			result += "报表: [" + name + "] 已经存在.";
		}
		return result;
	}
	
	/**
	 * Every stored src is relative to this folder, which is named "tmpReportTemplateFile" and sits
	 * under the server path.
	 */
	private String getReportStore(HttpServletRequest request) {
		return getServerPath(request) + File.separator + "tmpReportTemplateFile";
	}

	private boolean isInReportStore(HttpServletRequest request, String fileName) throws IOException {
		if (fileName == null) {
			return false;
		}
		// Both paths are made canonical, which resolves "." and ".." segments, before comparing
		// them. With base /srv/store, "t1/a.docx" gives true and "../x.docx" gives false. An empty
		// name resolves to the base itself and gives false, because the prefix includes the
		// trailing separator.
		File base = new File(getReportStore(request)).getCanonicalFile();
		File file = new File(base, fileName).getCanonicalFile();
		return file.getPath().startsWith(base.getPath() + File.separator);
	}
}
