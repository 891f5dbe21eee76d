package com.lormeria.cbod.flex.mc.action;

import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.qtpreport.biz.XmlOperateBiz;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 自动化实际执行情况Action
 */
public class AutoRunListAction extends BaseAction {
	private AutoRunListService runListService = McServiceFactory.getInstance().getAutoRunListServiceimpl();

	/**
	 * 查找所有自动化执行信息列表
	 */
	public ActionForward findAllRunList(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		
		params.put("runner", Ixvavex.getUTFString(request.getParameter("runner")));
		params.put("cycleId", request.getParameter("cycleId"));
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		json=runListService.findAll(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取自动化运行信息详细信息
	 */
	public ActionForward getRunDetailInfo(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		String lang = this.getUserSummary(request).getLang();
		// 定义返回的结果集json串
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		String runName=request.getParameter("runName");
		params.put("runName", request.getParameter("runName"));
		Object obj=runListService.getRunDetailInfo(params,lang);
		json.put("runDetailInfo", obj);
		runName="runname='"+runName+"'";
		//获取执行报告中的需求和用例统计信息
		json.put("runReqDetailInfo", runListService.getRunReqDetail(getUserSummary(request).getProjectID(),runName));
		json.put("runCaseDetailInfo", runListService.getRunCaseDetail(getUserSummary(request).getProjectID(),runName));
		writeResponse(response, json.toString());
		return null ;
	}
	
	/**
	 * 获取自动化运行信息详细信息
	 */
	public ActionForward getRunDetailInfoBycle(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		String lang = this.getUserSummary(request).getLang();
		// 定义返回的结果集json串
		JSONObject json = new JSONObject();
		String cycleId=request.getParameter("cycleId");
		Object obj=runListService.getRunDetailInfoBycle(getUserSummary(request).getProjectID(),Integer.parseInt(cycleId),lang);
		json.put("runDetailInfo", obj);
		writeResponse(response, json.toString());
		return null ;
	}
	
	/**
	 * 获取运行的用例信息
	 */
	public ActionForward getCaseLogByRunTable 
	(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		// 定义返回的结果集json串
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("state", request.getParameter("state"));
		json=runListService.getCaseLogByRunTable(params);
		writeResponse(response, json.toString());
		return null ;
	}
	
	/**
	 * 获取运行日志信息
	 */
	public ActionForward getRunLogInfos 
	(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
    	
		// 定义返回的结果集json串
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("setName",Ixvavex.getUTFString(request.getParameter("setName")));
		params.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
		json=runListService.getRunLogInfos(params);
		json.put("qtp",qtpResult(request));
		writeResponse(response, json.toString());
		return null ;
	}
	
	/**
	 * 读取QTP执行结果
	 */
	private String qtpResult(HttpServletRequest request){
		JSONObject returnJson = new JSONObject();
		// 创建解析Xml的对象
		XmlOperateBiz xml = new XmlOperateBiz();
		
		int projectId=getUserSummary(request).getProjectID();
		String comName=Ixvavex.getUTFString(request.getParameter("comName"));
		String runName=Ixvavex.getUTFString(request.getParameter("runName"));
		// 自动化执行结果目录
				String realPath = this.getContextPath(request, "/file/")+"/"+projectId+ "/autoRunResult";
				// 判断该路径是否存在,不存在则创建
				if (!FileMake.isDirExist(realPath)) {
					//创建文件夹存放上传的文件
					String tmpFile = this.getContextPath(request, "/file/");
					FileMake.makeDir(tmpFile, projectId+"");
					tmpFile=tmpFile+File.separator+projectId;
					FileMake.makeDir(tmpFile,"autoRunResult");
				}
				
				String baseDir = realPath;
				 realPath = realPath+File.separator
								+runName+File.separator+comName+".xml";
				 System.out.println(realPath);
				// 返回xml文件信息
				if (isInsideDir(baseDir, realPath)) {
					returnJson.put("result", xml.getResult(realPath));
				} else {
					returnJson.put("result", "");
				}
				
				String text=null;
				text = returnJson.toString().replaceAll("<","");
				text=text.replaceAll(">", "");
			return text;
	}
	
	
	/**
	 * 根据表名查找所有caseId
	 */
	public ActionForward getCaseIdByTableName(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("tableName", Ixvavex.getUTFString(request.getParameter("tableName")));
		json=runListService.getCaseIdByTableName(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取自动化执行日志图片
	 */
	public ActionForward getRunLogImages(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runTable", Ixvavex.getUTFString(request.getParameter("runTable")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("setName",Ixvavex.getUTFString(request.getParameter("setName")));
		params.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
		BufferedOutputStream bos=null;
		try {
			byte[]data=runListService.getImgByteByName(params);
			if(data!=null){
				bos=new BufferedOutputStream(response.getOutputStream());
				bos.write(data);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally{
			if(bos!=null){
				bos.flush();
				bos.close();
				bos=null;
			}
		}
		response.flushBuffer();
		return null;
	}

	/**
	 * 下载自动化执行错误图片
	 */
	public ActionForward downLoadRunLogImages(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runTable", Ixvavex.getUTFString(request.getParameter("runTable")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("setName",Ixvavex.getUTFString(request.getParameter("setName")));
		params.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
		OutputStream out=null;
		try{
			byte[] data=runListService.getImgByteByName(params);
			if(data!=null){
				out=response.getOutputStream();
				response.setHeader("Content-Disposition", "attachment;filename="+"tmpfile");
				out.write(data);
				out.flush();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return null;
		} finally{
			if(out!=null){
				out.close();
			}
		}
		return null;
	}
	
	/**
	 * 根据运行信息和用例名称获取依赖组件和数据
	 */
	public ActionForward getRunDependComByRunCase
	(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("setName",Ixvavex.getUTFString(request.getParameter("setName")));
		params.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
		
		String realPath = this.getContextPath(request, "/file")
		 +File.separator+params.getString("projectId") + "/autoRunResult";
		params.put("path",realPath);
		json=runListService.getRunDependComByRunCase(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 下载自动化执行视频
	 */
	public ActionForward downLoadVideo(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		int projectId=getUserSummary(request).getProjectID();
		String comName=Ixvavex.getUTFString(request.getParameter("comName"));
		String runName=Ixvavex.getUTFString(request.getParameter("runName"));
		// 视频压缩包路径
		String realPath = this.getContextPath(request, "/file")
		 +File.separator+projectId + "/autoRunResult";
		String baseDir = realPath;
		 realPath = realPath+File.separator+runName+File.separator+
		comName+".rar";
		if (!isInsideDir(baseDir, realPath)) {
			return null;
		}
		
			OutputStream out=null;
			try{
				byte[] data=AutoRunListAction.readFile(realPath);
				if(data!=null){
					out=response.getOutputStream();
					response.setHeader("Content-Disposition", "attachment;filename="+"tmpfile");
					out.write(data);
					out.flush();
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
				return null;
			} finally{
				if(out!=null){
					out.close();
				}
			}
			return null;
	}
	
	// 判断文件是否位于指定目录之内
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 根据文件名读取指定文件
		private static byte[] readFile(String path) throws IOException {
			byte[]buff=null;
			File f = new File(path);
			if(!f.exists()){
				return null;
			}
			 InputStream is = new BufferedInputStream(new FileInputStream(f));
			 buff = new byte[is.available()];
			 is.read(buff);
			 is.close();
			return buff;
		}
	
	/**
	 *删除自动化执行信息及对应的执行日志
	 */
	public ActionForward deleteAutoLog(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runNames", Ixvavex.getUTFString(request.getParameter("runNames")));
		json=runListService.deleteAutoLog(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取自动化执行运行信息详细信息
	 */
	public ActionForward getRunDetailInfoByCycle(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		Integer cycleId=Integer.parseInt(request.getParameter("cycleId"));
		json=runListService.getRunDetailInfoByCycle(cycleId,getUserSummary(request).getProjectID());
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除循环中的用例和需求
	 */
	public ActionForward deleteRunCaseInfo(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		String runName=request.getParameter("runName");
		String deleteStr=Ixvavex.getUTFString(request.getParameter("deleteStr"));
		json=runListService.deleteRunCaseInfo(runName,getUserSummary(request).getProjectID(),deleteStr);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 导出报告
	 */
	public ActionForward readWordForCycle(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		String lang=this.getUserSummary(request).getLang();
		String type=request.getParameter("type");
		String root_path = request.getSession().getServletContext().getRealPath("WEB-INF/classes/ireport/");
		root_path=root_path.replace('\\', '/');
		String url =root_path+"/auto_report_classic.jasper";
		if("2".equals(type)){
			url = root_path+"/auto_report_gray_lanscape.jasper";
		}else if("3".equals(type)){
			url = root_path+"/auto_report_classicT.jasper";
		}else if("4".equals(type)){
			url = root_path+"/auto_report_classicT1.jasper";
		}
		String cycleId=request.getParameter("cycleId");
		LogReportForm objLogReportForm=runListService.getRunDetailInfoByCycleForOut(
				Integer.parseInt(cycleId),getUserSummary(request).getProjectID());
		List<LogReportForm> list=new ArrayList<LogReportForm>(1);
		list.add(objLogReportForm);
		Map<String , Object> params = new HashMap<String , Object>();
		params.put("USER", getUserSummary(request).getUserName());
		Map<String , String> parameters = new HashMap<String , String>();
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE","2");
		parameters.put("LANG",lang);
		selectWordReportCycle(list, response, url, parameters);
		return null;
	}

	/**
	 * 导出word空模板
	 */
	public ActionForward readHandWordForCycle(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		String lang=this.getUserSummary(request).getLang();
		String type=request.getParameter("type");
		String root_path = request.getSession().getServletContext().getRealPath("WEB-INF/classes/ireport/");
		root_path=root_path.replace('\\', '/');
		String url =root_path+"/auto_report_classic.jasper";
		if("2".equals(type)){
			url = root_path+"/auto_report_gray_lanscape.jasper";
		}else if("3".equals(type)){
			url = root_path+"/auto_report_classicT.jasper";
		}else if("4".equals(type)){
			url = root_path+"/auto_report_classicT1.jasper";
		}
		String cycleId=request.getParameter("cycleId");
		LogReportForm objLogReportForm=runListService.getRunDetailInfoByCycleForOut(
				Integer.parseInt(cycleId),getUserSummary(request).getProjectID());
		List<LogReportForm> list=new ArrayList<LogReportForm>(1);
		list.add(objLogReportForm);
		objLogReportForm.setProjectName(getUserSummary(request).getProjectName());
		objLogReportForm.setReportstartTime(StringUtil.getNow1());
		objLogReportForm.setReportendTime(StringUtil.getNow1());
		objLogReportForm.setRunUserName(getUserSummary(request).getUserName());
		objLogReportForm.setRunName("aaaa");
		Map<String , Object> params = new HashMap<String , Object>();
		params.put("USER", getUserSummary(request).getUserName());
		Map<String , String> parameters = new HashMap<String , String>();
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE","2");
		parameters.put("LANG",lang);
		selectWordReportCycle(list, response, url, parameters);
		return null;
	}
}
