/*
 * Handles data dictionary requests for the project of the logged-in user as Struts dispatch
 * actions. Each handler reads request parameters and decodes text through Ixvavex.getUTFString. It
 * builds a JSONObject that carries the projectId taken from the session's "Summary" UserSummary,
 * passes it to the shared tcDataDicService, and writes the JSON result straight to the response
 * through writeResponse. Import and export go through the tempFiles directory under the web
 * application root: upload saves the posted file there and imports it by path, while download
 * empties that directory, exports into it, streams the file and then deletes it.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcDataDicService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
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

public class TcDictAction extends BaseAction {
	
	/**
	 * Fetched once per action instance from the ServiceFactory singleton and shared by every
	 * handler below.
	 */
	protected TcDataDicService tcDataDicService = ServiceFactory.getInstance().getTcDataDicService();

	public static final String TEMPFILES = "tempFiles";
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes. It is applied as the size limit of the whole multipart
	 * request, not of each file.
	 */
	public static final int     MAX_FILE_SIZE         = 15 * 1024 * 1024;  //附件最大文件大小（15M）
	public static final String PAGEENCODING = "UTF-8";

	/*
	 * 取文件名的最后一段（去掉路径部分）
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		// Takes whichever separator, '/' or '\\', appears last, so both path styles reduce to a
		// bare name. For example, "C:\\docs\\items.xls" gives "items.xls". A name with no
		// separator gives -1, so substring(0) returns the whole name, and a name ending in a
		// separator returns "".
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}

	/*
	 * 获取数据字典下的所有数据项
	 */
	public ActionForward getAllDataItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		
		JSONObject jsonreturn = null;
		JSONObject dictionary = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		// parseInt throws NumberFormatException when dictId is missing or not numeric, so this
		// handler fails instead of querying. It also stores dictId as an Integer, while the other
		// handlers pass the raw String.
		int dictId = Integer.parseInt(request.getParameter("dictId"));
		dictionary = new JSONObject();
		dictionary.put("projectId", summary.getProjectID());
		dictionary.put("dictId", dictId);
		jsonreturn = new JSONObject();
		// The service result is wrapped under the key "jsonArr" for the client.
		jsonreturn.put("jsonArr", tcDataDicService.getDataItems(dictionary)); //返回json数组
		writeResponse(response, jsonreturn.toString());
		// Returning null tells Struts that the response has already been written, so no forward
		// takes place.
		return null;
	}
	
	/**
	 * <p>Description:上传数据项文件并导入</p>
	 * @return
	 */
	public ActionForward upLoadDataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnObj = new JSONObject();
		String saveDirectory = request.getRealPath(TEMPFILES+ "/");
		//获取登陆用户的语言
		String lang = getUserSummary(request).getLang();
		
		String realFilePath = "";
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Uploaded items up to 4096 bytes are kept in memory, and larger ones are buffered in
			// temporary disk files by commons-fileupload.
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			// If the request exceeds MAX_FILE_SIZE, parseRequest throws. The catch below then
			// answers with {"info":"failder"}.
			upload.setSizeMax(MAX_FILE_SIZE);
	
			List fileItems = upload.parseRequest(request);
			Iterator iter = fileItems.iterator();
			// Only non-form fields are saved. Each saved file overwrites realFilePath, so when
			// several files are posted only the last one reaches the import. When none are posted,
			// the import receives the initial "" path.
			while(iter.hasNext()){
				FileItem item = (FileItem)iter.next();
				if (!item.isFormField()) { 
					realFilePath = saveDirectory+"\\"+baseName(item.getName());
					File file = new File(realFilePath);
					// Removes any earlier file with the same name, so the write produces a fresh
					// copy.
					file.delete();
					item.write(new File(realFilePath));
				} 
			} 
			
			UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
			JSONObject dictionary = new JSONObject();
			dictionary.put("projectId", summary.getProjectID());
			dictionary.put("filePath", realFilePath);
			// The service result replaces returnObj. If anything throws before this point, the
			// catch adds "info" to the empty object created at the start.
			returnObj = tcDataDicService.importDataItems(dictionary,lang);
			
		} catch (Exception e)  {
			e.printStackTrace();
			returnObj.put("info", "failder");
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * <p>Description:导出数据项文件并下载</p>
	 * @return
	 */
	public ActionForward downLoadDataFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		//获取登陆用户的语言
		String lang = getUserSummary(request).getLang();
		String dictId = request.getParameter("dictId");
		// The file name is decoded first and then reduced to its last path segment. Only that
		// segment is joined to tempFiles/ to form the export path and the download name.
		String fileName = baseName(Ixvavex.getUTFString(request.getParameter("fileName")));
		String realFilePath = request.getRealPath("tempFiles/"+fileName); 
		
		File file = new File(request.getRealPath("tempFiles/")); 
		// Every entry already in tempFiles is deleted before the export, and the directory is
		// created when it does not exist. File.delete on a subdirectory succeeds only if that
		// subdirectory is empty.
		if (file.exists()) {  
			File[] rootFile = file.listFiles();
			for (int i = 0; i < rootFile.length; i++) {
				rootFile[i].delete();
			}

		} else {
			file.mkdirs();
		}
		
	    try {
			//导出数据项文件到服务器临时目录
			JSONObject dictionary = new JSONObject();
			dictionary.put("projectId", summary.getProjectID());
			dictionary.put("dictId", dictId);
			dictionary.put("filePath", realFilePath);
			// The service writes the export file at realFilePath. The streaming below depends on
			// that file existing once the call returns.
			tcDataDicService.exportDataItems(dictionary, lang);
			
			byte[] byteArray = (byte[])null;
			

			// Content type and headers must be set before the output stream is written. The
			// attachment disposition makes the browser save the file under fileName.
			response.setContentType("application/x-msdownload");// 设置强制下载不打开               
			response.setHeader("Content-Disposition", "attachment;filename="+fileName);// 设置文件名 
			
			// The whole export is read into a single byte array and then written to the response
			// in one call.
			InputStream is = new FileInputStream(new File(realFilePath));    //读取文件到二进制数组 
			int lenth = is.available(); byteArray = new byte[lenth];
			is.read(byteArray); 
			is.close();
				
			ServletOutputStream   out   =   response.getOutputStream(); 
			out.write(byteArray);//二进制写入到输出流               
			out.flush();               
			out.close(); 
	    } catch (Exception ex) {
	    	 ex.printStackTrace();
	    } finally {
	    	// Runs whether or not streaming succeeded, so the export file never stays in tempFiles
	    	// after the request.
	    	file = new File(realFilePath); 
		    file.delete();
	    }
		return null;
	}

	/*
	 * 根据id删除dict
	 */
	public ActionForward deleteDictById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String dictId = request.getParameter("dictId");
		JSONObject paramObj = new JSONObject();
		paramObj.put("projectId", summary.getProjectID());
		paramObj.put("dictId", dictId);
		// The service result is written as it is, without the "jsonArr" wrapper used by the query
		// handlers.
		writeResponse(response, tcDataDicService.deleteDictById(paramObj).toString());
		return null;
	}
	
	/*
	 * 根据数据项名称加载数据字典的数据项
	 */
	public ActionForward loadDataItemsList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		JSONObject jsonreturn = null;
		JSONObject dataItems = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String itemsName = request.getParameter("itemsName");
		String dictId = request.getParameter("dictId");
		
		// The name is decoded only when present, and the service query runs only when itemsName
		// was sent.
		itemsName = itemsName!=null?Ixvavex.getUTFString(itemsName):itemsName;
		if(itemsName != null){
			dataItems = new JSONObject();
			dataItems.put("projectId", summary.getProjectID());
			dataItems.put("itemsName", itemsName);
			dataItems.put("dictId", dictId);
			jsonreturn = new JSONObject();
			jsonreturn.put("jsonArr", tcDataDicService.loadDataItemsList(dataItems));
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	/*
	 * 获取ID下的数据项的值
	 */
	public ActionForward loadDataItemsValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		JSONObject dataItems = null;
		String itemsId = request.getParameter("itemsId");
		// Values are looked up only when itemsId was sent. The result goes under "jsonArr"
		// together with the projectId scope.
		if(itemsId != null){
			dataItems = new JSONObject();
			dataItems.put("itemsId", itemsId);
			dataItems.put("projectId", summary.getProjectID());
			jsonreturn = new JSONObject();
			jsonreturn.put("jsonArr", tcDataDicService.queryItemsValue(dataItems));
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	/**
	 * <p>Description:load数据字典树，传入数据字典名称</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadDataDicTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		//为空时，给个空字符串
		String dictName = request.getParameter("dictName");
		// A missing or empty dictName becomes "", so the search does not filter by name.
		dictName = dictName!=null&&!"".equals(dictName)?Ixvavex.getUTFString(dictName):"";
		
		String parentId = request.getParameter("parentId");
		dictName = dictName!=null?Ixvavex.getUTFString(dictName):dictName;
		JSONObject jsonreturn = null;
		JSONObject dictionary = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		// After the normalization above, dictName is never null, so this branch always runs and
		// the tree is always loaded.
		if(dictName != null){
			dictionary = new JSONObject();
			dictionary.put("projectId", summary.getProjectID());
			dictionary.put("dictName", dictName);
			// parentId is passed exactly as received and may be null when the client omits it.
			dictionary.put("parentId", parentId);
			jsonreturn = new JSONObject();
			jsonreturn.put("jsonArr", tcDataDicService.loadDataDicTree(dictionary));
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	/**
	 * <p>Description:根据名称查询数据字典</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getDataDictByName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		//搜索框内容为空时，给个空字符串
		String dictName = request.getParameter("searchName");
		
		// An empty or missing search box becomes "", sent to the service under the key "name", not
		// "dictName".
		dictName = dictName!=null&&!"".equals(dictName)?Ixvavex.getUTFString(dictName):"";
		
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject paramObj = new JSONObject();
		paramObj.put("name", dictName);
		paramObj.put("projectId", summary.getProjectID());
		writeResponse(response, tcDataDicService.getDataDictByName(paramObj).toString());
		return null;
	}
	/**
	 * <p>Description:保存数据字典信息</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ActionForward storeDataDicInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("dictObj"));
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		// dictObj must be the text of a JSON object, otherwise fromObject throws. The put that
		// follows replaces any projectId the client sent with the session's project.
		JSONObject dictionary = JSONObject.fromObject(strObj);
		dictionary.put("projectId", summary.getProjectID());
		writeResponse(response, tcDataDicService.storeDataDic(dictionary).toString());
		return null;
	}

	/**
	 * <p>Description:保存数据字典信息</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ActionForward addDataDicGroup(ActionMapping mapping, ActionForm form,  
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		// Uses the same storeDataDic call and the same dictObj parameter as storeDataDicInfo, so
		// groups and dictionaries are saved through one path.
		String strObj = Ixvavex.getUTFString(request.getParameter("dictObj"));
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject dictionary = JSONObject.fromObject(strObj);
		dictionary.put("projectId", summary.getProjectID());
		writeResponse(response, tcDataDicService.storeDataDic(dictionary).toString());
		return null;
	}
	
	/**
	 * <p>Description:编辑数据字典信息</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ActionForward updateDataDicInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		String dictId = request.getParameter("dictId");
		String parentId = request.getParameter("parentId");
		String newDictName = request.getParameter("newDictName");
		String oldDictName = request.getParameter("oldDictName");

		// Only non-empty values are decoded. An empty string stays "" and a missing value stays
		// null, and the update runs only when newDictName is not null.
		newDictName = newDictName!=null&&!"".equals(newDictName)?Ixvavex.getUTFString(newDictName):newDictName;
		oldDictName = oldDictName!=null&&!"".equals(oldDictName)?Ixvavex.getUTFString(oldDictName):oldDictName;
		
		String dictDesc = request.getParameter("dictDesc");
		dictDesc = dictDesc!=null&&!"".equals(dictDesc)?Ixvavex.getUTFString(dictDesc):dictDesc;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		JSONObject dictionary = null;
		if(newDictName != null){
			dictionary = new JSONObject();
			dictionary.put("projectId", summary.getProjectID());
			dictionary.put("parentId", parentId);
			dictionary.put("dictId", dictId);
			dictionary.put("newDictName", newDictName);
			dictionary.put("oldDictName", oldDictName);
			dictionary.put("dictDesc", dictDesc);
			jsonreturn = tcDataDicService.updateDataDic(dictionary);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	/*
	 * 创建数据字典下的数据项
	 */
	public ActionForward storeDataItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		//按UTF-8解析请求参数
		request.setCharacterEncoding(PAGEENCODING);
		// Parameters are read after the request encoding was set to UTF-8 above. The servlet API
		// applies that encoding only if it is set before the first parameter is read.
		String dictId = request.getParameter("dictId");
		String itemsName = request.getParameter("itemsName");
		itemsName = itemsName!=null&&!"".equals(itemsName)?Ixvavex.getUTFString(itemsName):itemsName;
		
		String itemsDesc = request.getParameter("itemsDesc");
		itemsDesc = itemsDesc!=null&&!"".equals(itemsDesc)?Ixvavex.getUTFString(itemsDesc):itemsDesc;
		String itemsType = request.getParameter("itemsType");
		
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		JSONObject dataItems = null;
		// itemsValues must be the text of a JSON array, otherwise fromObject throws. Because it is
		// parsed before the itemsName check, bad values fail the request even when no name was
		// sent.
		JSONArray itemsValues = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("itemsValues")));
		// Creation goes ahead only when itemsName is present. The parsed array is stored under
		// "itemsValue", in the singular.
		if(itemsName != null){
			dataItems = new JSONObject();
			dataItems.put("dictId", dictId);
			dataItems.put("projectId", summary.getProjectID());
			dataItems.put("itemsName", itemsName);
			dataItems.put("itemsDesc", itemsDesc);
			dataItems.put("itemsType", itemsType);
			dataItems.put("itemsValue", itemsValues);
			jsonreturn = tcDataDicService.storeDataItems(dataItems);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	/*
	 * 编辑数据项
	 */
	public ActionForward updateDataItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		String itemsId = request.getParameter("itemsId");
		String dictId = request.getParameter("dictId");
		String itemsName = request.getParameter("itemsName");
		// Unlike the other text fields, oldItemsName is decoded without a null or empty check.
		String oldItemsName = Ixvavex.getUTFString(request.getParameter("oldItemsName"));
		itemsName = itemsName!=null&&!"".equals(itemsName)?Ixvavex.getUTFString(itemsName):itemsName;
		String itemsType = request.getParameter("itemsType");
		String itemsDesc = request.getParameter("itemsDesc");
		itemsDesc = itemsDesc!=null&&!"".equals(itemsDesc)?Ixvavex.getUTFString(itemsDesc):itemsDesc;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		JSONObject items = null;
		JSONArray itemsValues = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("itemsValues")));
		// The update is keyed by itemsId. Both itemsName and oldItemsName are passed so the
		// service receives the new name and the previous one.
		if(itemsId != null){
			items = new JSONObject();
			items.put("projectId", summary.getProjectID());
			items.put("itemsId", itemsId);
			items.put("dictId", dictId);
			items.put("itemsName", itemsName);
			items.put("oldItemsName", oldItemsName);
			items.put("itemsType", itemsType);
			items.put("itemsDesc", itemsDesc);
			items.put("itemsValue", itemsValues);
			jsonreturn = tcDataDicService.updateDataItems(items);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	/*
	 * 删除数据项
	 */
	public ActionForward deleteDataItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		String itemsIds = request.getParameter("itemsIds");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		JSONObject items = null;
		if(itemsIds != null){
			items = new JSONObject();
			items.put("projectId", summary.getProjectID());
			// itemsIds is passed as one raw string, and any splitting into several ids is left to
			// the service.
			items.put("itemsIds", itemsIds);
			jsonreturn = tcDataDicService.deleteDataItems(items);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	 
	/**
	 * <p>Description:查询数据字典对象</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward returnDictInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String dictId = request.getParameter("dictId");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		JSONObject dictionary = null;
		if(dictId != null){
			dictionary = new JSONObject();
			dictionary.put("projectId", summary.getProjectID());
			dictionary.put("dictId", dictId);
			jsonreturn = new JSONObject();
			// The lookup is keyed by dictId and projectId, and the result is wrapped under
			// "jsonArr".
			jsonreturn.put("jsonArr", tcDataDicService.returnDictModelByName(dictionary));
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	/**
	 * <p>Description:删除数据字典</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ActionForward delDataDictInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		String dictId = request.getParameter("dictId");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		JSONObject dictionary = null;
		if(dictId != null){
			dictionary = new JSONObject();
			dictionary.put("projectId", summary.getProjectID());
			dictionary.put("dictId", dictId);
			// Deletion runs only when dictId is present, and the service result is written
			// unchanged.
			jsonreturn = tcDataDicService.delDataDicInfo(dictionary);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	
	/**
	 * <p>Description:删除数据字典分组</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ActionForward delDataDicGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		// Although the parameter is named dictArr, its decoded text is parsed as a JSON object, so
		// a JSON array here makes fromObject throw.
		String strObj = Ixvavex.getUTFString(request.getParameter("dictArr"));
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", summary.getProjectID());
		writeResponse(response, tcDataDicService.delDataDicGroup(paramObj).toString());
		return null;
	}
}
