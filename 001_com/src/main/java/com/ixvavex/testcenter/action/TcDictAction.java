/*
 * Serves data-dictionary items as JSON, imports an uploaded file into a dictionary, and exports a
 * dictionary to a downloadable .xls file. A DataDicBean kept in the HTTP session under
 * "dataDicBean" carries the dictionary name between requests. getAllDataItems records the name,
 * and upLoadDataFile and downLoadDataFile read it back, so the dictionary they act on is whichever
 * one the session last listed. Every method writes its own response body and returns null, so
 * Struts forwards nowhere.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.DataDicBean;
import com.ixvavex.testcenter.service.inter.TcDataDicService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcDictAction extends BaseAction{
	/**
	 * Resolved once per action instance from the factory singleton and shared by all its request
	 * methods.
	 */
	protected TcDataDicService tcDataDicService = ServiceFactory.getInstance().getTcDataDicService();
	private static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8";
	public static final String TEMPFILES = "tempFiles";
	/**
	 * 1024 * 1024 * 15 = 15,728,640 bytes, the upload limit passed to MultipartRequest; a larger
	 * body makes the constructor throw, which ends in the failure reply.
	 */
	public static final int MAX_FILE_SIZE = 1024 * 1024 * 15;
	public static final String PAGEENCODING = "UTF-8";
	
	public TcDictAction(){
		mudle = "comcontrol";
	}
	
	public ActionForward getAllDataItems(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject objectJSON = new JSONObject();
		UserSummary userSummary = super.getUserSummary(request);
		
		String dictName = request.getParameter("dictName");
		String itemsName = request.getParameter("itemsName");
	
		// The session bean is read, given the requested dictName (null included), and stored back,
		// which sets the dictionary later used for import and export.
		DataDicBean fbean = getDataDicBean(request);
		fbean.setDictName(dictName);
		
		setDataDicBean(fbean,request);
		
		// With neither parameter present, the reply is just "{}" with no dataList key.
		if(dictName != null || itemsName != null){
			objectJSON.put("dataList", tcDataDicService.getDataItems(dictName, itemsName,userSummary.getProjectID().toString()));
		}
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	public ActionForward upLoadDataFile(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Requires an existing session holding currentProjectId; getSession(false) does not create
		// one.
		String projectId = (String) request.getSession(false).getAttribute("currentProjectId");
		// Uploaded files are saved in the container's standard per-application temp directory.
		File uploadDir = (File) request.getSession().getServletContext().getAttribute("javax.servlet.context.tempdir");
		String saveDirectory = uploadDir.getPath();
		DataDicBean fbean = getDataDicBean(request);
		String data ="";
		String realFilePath = "";
		try{
			MultipartRequest multi = new MultipartRequest(request, saveDirectory, MAX_FILE_SIZE, PAGEENCODING);
			// The success reply is set first, then replaced if the import reports no data or
			// anything throws.
			data = "{success:true,msg:'添加附件成功！'}";
			Enumeration files = multi.getFileNames();
			// Only the first uploaded file field is imported.
			if (files.hasMoreElements()) {
	            String name = (String) files.nextElement();
	            File f = multi.getFile(name);
	            if (f != null) {
	                //获得文件输入流
	                new FileInputStream(f);
	                realFilePath = f.getPath();
	                
	                System.out.println("开始解析.... 路径为:"+realFilePath);
	                boolean isImport = tcDataDicService.importDataItems(fbean.getDictName(), realFilePath,projectId);
	                // The saved upload is removed once the import has returned, whatever its
	                // result.
	                f.delete();
	                // An empty import still answers success:true, but with a different message.
	                if (!isImport) {
	                	data = "{success:true,msg:'文件中没有数据，请重新选择导入！'}";
					}
	            }
	        }
		}catch(Exception e){
			data = "{success:false,msg:'添加附件失败！'}";
			e.printStackTrace();
		}
	
		
		response.getWriter().write(data);
		return null;
	}
	
	public ActionForward downLoadDataFile(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){			
		String projectId = (String) request.getSession(false).getAttribute("currentProjectId");
		DataDicBean fbean = getDataDicBean(request);

		// The millisecond timestamp gives each export its own file name.
		String fileName = "Dict_Data"+System.currentTimeMillis()+".xls";
		String realFilePath = request.getRealPath(TEMPFILES+"\\"+fileName);
		File file = new File(request.getRealPath(TEMPFILES+"\\"));
		// Every existing entry in the temp folder is deleted before each export, or the folder is
		// created if absent.
		if(file.exists()){
			File[] rootFile = file.listFiles();
			for(int i = 0;i<rootFile.length;i++){
				rootFile[i].delete();
			}
		}else{
			file.mkdirs();
		}
		try {
			// The service writes the workbook to realFilePath, which is then streamed back as an
			// attachment.
			tcDataDicService.exportDataItems(projectId, fbean.getDictName(), realFilePath);
			
			
			byte[] byteArray = (byte[]) null;
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			InputStream is = new FileInputStream(new File(realFilePath));
			// The whole file is buffered in memory, sized from available(), before writing to the
			// response.
			int lenth = is.available();
			byteArray = new byte[lenth];
			is.read(byteArray);
			is.close();	
			ServletOutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
		
		} catch (Exception ex) {
			// On failure nothing more is written to the response.
			ex.printStackTrace();
			return null;
		}finally{
			// Runs on success and failure alike, so the generated file never outlives the request.
			file = new File(realFilePath);
			file.delete();
		}
		return null;
	}
	
	
	public ActionForward loadDataItemsList(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		JSONObject objectJSON = new JSONObject();
		UserSummary userSummary = super.getUserSummary(request);
		
		String itemsName = request.getParameter("itemsName");	
		// Without itemsName the reply is "{}".
		if(itemsName != null){
			objectJSON.put("dataList", tcDataDicService.loadDataItemsList(itemsName,userSummary.getProjectID().toString()));
		}
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	public ActionForward loadDataItemsValue(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject objectJSON = new JSONObject();
		String itemsId = request.getParameter("itemsId");
		
		// itemsId must be an integer string; otherwise Integer.valueOf throws and the exception
		// leaves the action.
		if(itemsId != null){
			objectJSON.put("valueList", tcDataDicService.queryItemsValue(Integer.valueOf(itemsId)));
		}
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	private void setDataDicBean(DataDicBean fbean,HttpServletRequest request)
	{
		HttpSession session = request.getSession();
		session.setAttribute("dataDicBean", fbean);
	}
	
	/**
	 * Never returns null, but a newly made bean reaches the session only through setDataDicBean.
	 */
	private DataDicBean getDataDicBean(HttpServletRequest request)
	{
		HttpSession session = request.getSession();
		DataDicBean fbean =(DataDicBean)session.getAttribute("dataDicBean");
		
		if(fbean == null){
			fbean = new DataDicBean();
		}
		
		return fbean;
	}
}
