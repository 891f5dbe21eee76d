/*
 * Serves the plan-control screens' asynchronous requests by reading the "planBean" and "Summary"
 * session attributes and passing set names, plan names and the project ID to TcPlanService. Each
 * handler writes JSON or plain text straight to the response and returns null, so the written body
 * is the entire reply and no Struts forward follows. The upload handler saves a multipart file
 * under the tempFiles web directory, imports it through DataToolForTC and then deletes it. The
 * download handler has DataToolForTC write the current set's data to a new .xls file in that same
 * directory and streams that file back. Most handlers assume both session attributes were stored
 * by an earlier request and dereference them without checks.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.importer.facade.DataToolForTC;
import com.ixvavex.testcenter.service.inter.TcPlanService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcPlanAction extends BaseAction {
	
	/**
	 * A single service instance is taken from the factory when the action is constructed, and
	 * every handler below shares it.
	 */
	private TcPlanService tcPlanService=ServiceFactory.getInstance().getTcPlanService();
	/**
	 * Content type for arbitrary binary data
	 * application/octet-stream
	 * 参考地址：http://www.iana.org/assignments/media-types/index.html
	 */
	private static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8";
	/** upload file temp directory */
	public static final String TEMPFILES = "tempFiles";
	/** upload file max size */
	public static final int MAX_FILE_SIZE = 15 * 1024 * 1024;
	/** encode scheme */
	public static final String PAGEENCODING = "UTF-8";
	/**
	 * 错误日志列表
	 */
	public static List list = null;
	
	public TcPlanAction(){
		// Stores "plancontrol" in the inherited mudle field for every instance of this action.
		this.mudle = "plancontrol";
	}
	
    /**
     * 加入子功能
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {		
		
		// The members parameter is only printed to standard output, without a newline; nothing is
		// stored or forwarded to the service.
		System.out.print(request.getParameter("members"));
		// A fixed escaped message is written through the output stream, and the null return leaves
		// the response as the client's whole reply.
		response.getOutputStream().print("\u4fe1\u606f\u53d1\u9001\u6210\u529f\uff01");
		return null;
	}

    /**
     * 加载该测试计划下的所有测试集
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward loadSetList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		// The type parameter must be present, because equals is called on it directly; the session
		// must likewise hold planBean with a non-null selectStr.
		String type = request.getParameter("type");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
		String selectStr = planBean.getSelectStr();
		// 加载项目
		if (type.equals("2")) {
			// The raw parameter goes through Ixvavex.getUTFString before it is used as the lookup
			// key.
			String value = Ixvavex.getUTFString(request.getParameter("value"));
			objectJSON.put("setList", tcPlanService.getTestSet(value));
		} else if (type.equals("3")) {//加载当前计划
			objectJSON.put("setList", tcPlanService.getTestSet(planBean.getSetName()));
		} else if (selectStr.equals("")) {//加载子计划
			objectJSON.put("setList",tcPlanService.getTestSet(planBean.getPlanName(),planBean.getSetName(),summary.getProjectID().toString()));
		} else {//加载该子计划下的所有测试集
			objectJSON.put("setList",tcPlanService.getTestSet(selectStr,planBean.getPlanName(),planBean.getSetName(),summary.getProjectID().toString()));
		}
		// Whichever branch ran, the client always receives a single object whose only key is
		// setList.
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
    /**
     * 填充测试计划下的测试集
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward loadPlanSetList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject objectJSON = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
		// Plan name, set name and project ID all come from the session, so the request itself
		// carries no criteria.
		objectJSON.put("planSetList", tcPlanService.fillPlanSet(planBean.getPlanName(),
				planBean.getSetName(), summary.getProjectID().toString()));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
    /**
     * 根据项目标识和测试集名称，加载测试集参数列表
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward getsetData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject objectJSON = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
		// Uses the session's set name and data name with the user's project ID to fetch the set's
		// parameter data under planSetData.
		objectJSON.put("planSetData", tcPlanService.getCaseData(planBean.getSetName(),
				planBean.getSetdataName(),summary.getProjectID().toString()));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
    /**
     * 根据测试计划名加载日志
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
	public ActionForward getPlanLogList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		// Any failure, including missing session attributes, is printed and swallowed, so the
		// client can receive an empty body instead of an error status.
		try {
			JSONObject objectJSON = new JSONObject();
			UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
			PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
			objectJSON.put("planLogList", tcPlanService.getRunLog(planBean.getPlanName(),
					summary.getProjectID().toString()));
			response.getWriter().write(objectJSON.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取错误日志列表并交给页面
	 * 
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 */
	public ActionForward getlogList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		 try {
			 // The list is whatever an earlier step stored under logArrayList in the session; it
			 // is serialised as a JSON array rather than wrapped in an object.
			 JSONArray objectJSON = JSONArray.fromObject((List) request.getSession().getAttribute("logArrayList"));
			 System.out.println(objectJSON.toString());
			 response.getWriter().write(objectJSON.toString());
			 
		 } catch (Exception ex) {
				ex.printStackTrace();
			}
		return null;
	}

	/**
     * 上传excel计划
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
	public ActionForward upLoadDataFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 将保存目录传入，以便服务端保存上传文件内容
		String saveDirectory = request.getRealPath(TEMPFILES + "/");
		// Stays empty until the multipart parse succeeds; after that it is set to either the
		// success or the failure text.
		String data = "";
		String realFilePath = "";
		
		try {
			// Constructing MultipartRequest parses the body and saves uploaded files into
			// saveDirectory; a body over MAX_FILE_SIZE (15 × 1024 × 1024 = 15,728,640 bytes)
			// throws, which selects the failure message.
			MultipartRequest multi = new MultipartRequest(request, saveDirectory,
					MAX_FILE_SIZE, PAGEENCODING);

			// Success is assumed before the import runs; if the import throws, the catch block
			// overwrites this value.
			data = "{success:true,msg:'\u6dfb\u52a0\u9644\u4ef6\u6210\u529f\uff01'}";
			Enumeration files = multi.getFileNames();
			// Only the first uploaded file name is handled; any further files stay in the temp
			// directory.
			if (files.hasMoreElements()) {
				String name = (String) files.nextElement();
				File f = multi.getFile(name);
				if (f != null) {
					new FileInputStream(f);
					realFilePath = f.getPath();
					
					System.out.println("\u5f00\u59cb\u89e3\u6790.... \u8def\u5f84\u4e3a:" + realFilePath);
					// Parses the saved spreadsheet from its path on disk, so the file must still
					// exist until this call returns.
					DataToolForTC.importPlanData(realFilePath);
					// Reached only when the import returns normally; a failed import skips this
					// delete and leaves the file on disk.
					f.delete();
				}
			}
		} catch (Exception e) {
			data = "{success:false,msg:'\u6dfb\u52a0\u9644\u4ef6\u5931\u8d25\uff01'}";
			System.out.println(data);
			e.printStackTrace();
		}
		
		System.out.println(data);
		// The reply is a JS-style object literal with single-quoted strings, written whether the
		// upload succeeded or failed.
		response.getWriter().write(data);
		return null;
	}
	
   /**
     * 下载测试计划数据视图的程序代码
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
	public ActionForward downLoadDataFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		try {
			// When the inherited right check fails, the literal text "right" is sent instead of a
			// file.
			if (!this.isOwnEnditRight(request)) {
				response.getWriter().write("right");
			} else {
			    // getSession(false) means an existing session is required; the project ID comes
			    // from currentProjectId, not from the Summary object used elsewhere.
			    String projectId = (String) request.getSession(false).getAttribute("currentProjectId");
	   		    PlanBean planBean=(PlanBean) request.getSession().getAttribute("planBean");
	   		    // Appending the current milliseconds gives names like planData followed by a
	   		    // 13-digit number, which keeps files from concurrent downloads apart.
	   		    String fileName="planData"+System.currentTimeMillis()+".xls";
	   		    String realFilePath=request.getRealPath(TEMPFILES+"/")+"/"+fileName;
	   		    // The export must finish writing the file at realFilePath before it is read back
	   		    // below.
	   		    DataToolForTC.extractPlanData(projectId, planBean.getSetName(), realFilePath);
	   		    byte[] byteArray = null;
				response.setContentType("application/x-msdownload");
				// The attachment header makes the browser save the response under the generated
				// file name.
				response.setHeader("Content-Disposition", "attachment;filename="
					   + fileName);
				   InputStream is = new FileInputStream(new File(realFilePath));
				   // The whole file is loaded into one byte array sized from available() and sent
				   // in a single write.
				   int lenth = is.available();
				   byteArray = new byte[lenth];
				   is.read(byteArray);
				   is.close();
				   ServletOutputStream out = response.getOutputStream();
				   out.write(byteArray);
				   out.flush();
				   // Closing the output stream ends the response, which is why null is returned
				   // instead of a forward.
				   out.close();
			   }
			} catch (Exception ex) {
				ex.printStackTrace();
		    } 
			return null;
	}
	
	/**
     * 显示模块角色列表
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws IOException
     */
    public ActionForward loadSetRoleList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
			JSONObject objectJSON = new JSONObject();
			UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
			PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
			// Looks up the roles of the session's current set within the user's project and
			// returns them under setRoleList.
			objectJSON.put("setRoleList", tcPlanService.loadSetRoleList(planBean.getSetName(),
					summary.getProjectID().toString()));
			response.getWriter().write(objectJSON.toString());
			return null;
	}
    
    /**
     * 把所有模块角色列表的选中的角色显示于"已选角色列表"
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws IOException
     */
    public ActionForward loadSetSelectedRoles(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
			JSONObject objectJSON = new JSONObject();
			UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
			PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
			// setTableName and role come from the request, while the set name and project still
			// come from the session.
			String setTableName = request.getParameter("setTableName");
			String role = request.getParameter("role");
			// The service result goes back under roleList and fills the selected-roles list on the
			// page.
			objectJSON.put("roleList", tcPlanService.loadSetSelectedRoles(setTableName, role,
					planBean.getSetName(), summary.getProjectID().toString()));
			response.getWriter().write(objectJSON.toString());
			return null;
	}
    
    /**
     * 加载项目参数列表
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws IOException
     */
    public ActionForward querySetList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
  		JSONObject objectJSON = new JSONObject();
  		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
  		PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
  		// Returns the parameter list for the session's set and project under objList.
  		objectJSON.put("objList", tcPlanService.querySetList(planBean.getSetName(),
  				summary.getProjectID().toString()));
  		response.getWriter().write(objectJSON.toString());
  		return null;	    	
    }
    
    /**
     * 根据测试集名和参数名取得该参数所对应的ＩＯ参数
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws IOException
     */
    public ActionForward getCaseDataByName(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
		    	JSONObject objectJSON = new JSONObject();
		    	UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		    	PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
		    	String tcase = request.getParameter("name");
		    	String flag = request.getParameter("flag");
		    	
		    	// Only the request's flag and name plus the project ID are passed; the session
		    	// planBean is read but not used here.
		    	objectJSON.put("objList", tcPlanService.getCaseDataByName(flag, tcase, 
		    			summary.getProjectID().toString()));
		    	response.getWriter().write(objectJSON.toString());
		    	return null;
    }

    /**
     * 添加测试集的IO参数
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws IOException
     */
    public ActionForward addIOArg(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
		JSONObject objectJSON = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");

		String paramDesc = request.getParameter("dataDesc");
		String sourceDs = request.getParameter("sourceDs");
		String targetDs = request.getParameter("targetDs");
		String isGoOn = request.getParameter("isGoOn");
		String oldName = request.getParameter("oldName");
    	
    	// The request parameters are repacked under the keys the service reads, with dataDesc
    	// renamed to paramDesc; absent parameters are passed on as null values.
    	jsonObject.put("isGoOn", isGoOn);
    	jsonObject.put("sourceDs", sourceDs);
    	jsonObject.put("targetDs", targetDs);
    	jsonObject.put("paramDesc", paramDesc);
    	jsonObject.put("oldName", oldName);
    	
    	// The service's returned object replaces the empty one created at the top and is sent back
    	// unchanged.
    	objectJSON=tcPlanService.addIOArg(jsonObject, planBean.getSetName(), summary.getProjectID().toString());

		response.getWriter().write(objectJSON.toString());
		return null;
    }

    
    
    /**
     * 加载测试计划相关的参数
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception
     */
	public ActionForward queryParams(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		// Starts as the text of an empty JSON object, so the client receives "{}" when nothing
		// better is produced.
		String responseText = new JSONObject().toString();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
		try {
			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				// The first argument is a fixed 3; the set and project again come from the
				// session.
				result = tcPlanService.queryIOArg(3, planBean.getSetName(), summary.getProjectID()
						.toString());
				// A null result keeps the empty-object default instead of writing nothing.
				if (result != null) {
					responseText = result.toString();
				}
			} catch (Exception ex) {
				// Service failures fall back to the empty object, so only exceptions outside this
				// inner try, such as missing session attributes, reach the caller.
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		// Writing goes through the inherited writeResponse helper rather than the response writer
		// used by the other handlers.
		writeResponse(response, responseText);
		return null;
	}

}
