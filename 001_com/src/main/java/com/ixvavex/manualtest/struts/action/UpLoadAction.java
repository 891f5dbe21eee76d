/*
 * Handles a case-entry form post that may carry an attachment. A file of at most 5 MB is streamed
 * under the web root with a timestamped name, and recorded against the case unless the case
 * already lists the same original name. The action then rebuilds a case object and a bug object
 * from request and session values for the next page. The session supplies "Summary", "reqid",
 * "caseId" and "caseName". The "bug" parameter chooses between the bug-submit page and the
 * case-info page.
 */
package com.ixvavex.manualtest.struts.action;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.service.inter.BugSubmitService;
import com.ixvavex.manualtest.service.inter.CaseListService;
import com.ixvavex.manualtest.struts.form.UpLoadForm;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UpLoadAction extends Action {
      
      private CaseListService caseListService = ServiceFactory.getCaseListService();
      private BugSubmitService bugSubmitService = ServiceFactory.getBugSubmitService();
      
	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String generateFileName = "";
		 // The form's time value is kept in the session, so it outlives this request.
		 request.getSession().setAttribute("time", ((UpLoadForm)form).getTime());
		 // The session user summary supplies the project id used for the case lookup and the
		 // bug-state query further down.
		 UserSummary objSummary = (UserSummary)request.getSession().getAttribute("Summary");
		 String caseId = request.getParameter("caseId");
		// 如果表单的 bean 是 UploadForm 的一个实例
		if (form instanceof UpLoadForm) {
			   String encoding = request.getCharacterEncoding();
               // The UTF-8 content type is set only when the request encoding matches "utf-8",
               // ignoring case; otherwise the response keeps its default type.
               if (encoding != null && encoding.equalsIgnoreCase("utf-8"))
               response.setContentType("text/html; charset=UTF-8");
		    // 造型到明确的类型
		    UpLoadForm theForm = (UpLoadForm) form;

		    // 把输入的材料名称放进请求对象   —— 纯粹为了显示
		    request.setAttribute("userTxt",
		      theForm.getCaseName() + "");
		    
		    // 读表单中上载的文件
		    FormFile file = theForm.getTheFile();
		    // 文件尺寸不超过 5MB 时才保存
		    if(file != null && file.getFileSize() <= 5*1024*1024){
	    
		    	// The limit is 5*1024*1024 = 5,242,880 bytes, so a file of exactly that size is
		    	// still saved.
		    	try {
		    		//附件的类型
		    		String type = file.getContentType();
		    		//附件大小，用于日志输出
			        String size = (file.getFileSize() + " bytes");
			        //用于保存附件的原名称
			        String fileName = file.getFileName();
			        //保存附件文件写入的名称
			        Date d = new Date();
			        long t = d.getTime();
			        // The stored name is the current time in milliseconds, an underscore and the
			        // last path segment of the client's file name. For example, t = 1234 and
			        // "docs/report.txt" give "1234_report.txt".
			        generateFileName = t + "_" + new File(file.getFileName()).getName();
			        System.out.println("file.size=" + size);
		 
			        InputStream stream = file.getInputStream();
		 
			    // 建立一个保存文件的流
			        String filePath = request.getRealPath("/").concat("/file/handfile");	
			        
			         // mkdir creates only the last directory level, so the parent path under the
			         // web root must already exist for it to succeed.
			         File tmpfile=new File(filePath);
                     if   (!tmpfile.exists())   {  
                          tmpfile.mkdir();   }
			       
			         ByteArrayOutputStream bos =new ByteArrayOutputStream();
			        OutputStream bos1 =
			         new FileOutputStream(filePath + "/" + generateFileName);
		
					 // Copies the upload in chunks of up to 8192 bytes until read returns -1,
					 // writing only the bytesRead bytes of each chunk.
					 int bytesRead = 0;	
					 byte[] buffer = new byte[8192];	
					 while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {		
					 	bos1.write(buffer, 0, bytesRead);	
					 }
					 bos1.close();
					 stream.close();
					 // The duplicate check uses the case id and the client's original file name.
					 // The generated disk name is stored beside it only when no match is found.
					 boolean bool= caseListService.findTFile(caseId, fileName);
		            if(bool){
		            	request.setAttribute("FileMessage", "该附件已存在，请重新选择之后上传！");
		            }else{
		            caseListService.saveCaseFile(caseId, fileName, generateFileName);	
		            }
			    } catch (Exception e) {
		            // Any failure while saving is only printed, and the action still goes on to
		            // rebuild the case and bug data.
		            System.err.print(e);
		            // 此处不用再返回错误了
		        }
		    }else{
		    	// This branch is also reached when no file was sent, because a null file fails the
		    	// same test and gets the same size message.
		    	request.setAttribute("FileMessage", "附件容量过大!");
		    }
		    McmCaseBaseinfo obj = null;

		    // When checkIsNull reports the plain "errordesc" parameter as empty, the value comes
		    // from the mapped "map(errorDesc)" field instead.
		    String errordesc = request.getParameter("errordesc");
		    if(StringUtil.checkIsNull(errordesc)){
		    	errordesc = request.getParameter("map(errorDesc)");
		    }
		    
		    // Without "reqid" in the session, the case is loaded through the service using the
		    // user's project id. With it, the case is assembled from the session's caseId and
		    // caseName plus DAO lookups, and reqid is parsed as an Integer.
		    if(request.getSession().getAttribute("reqid")==null){	    
		    	obj= caseListService.updateCaseBaseinfo(objSummary.getProjectID(), caseId);
			    obj.setCaseDesc(request.getParameter("desc")==null?"":request.getParameter("desc"));
			    obj.setCaseErrorDesc(errordesc);
			    // A missing caseState defaults to "0"; a non-numeric value throws
			    // NumberFormatException out of execute.
			    obj.setCaseState(Integer.parseInt((request.getParameter("caseState")==null)?"0":request.getParameter("caseState")));
			    request.setAttribute("caseInfo", obj);
		    }else{
		    	McmCaseBaseinfoDAO caseBaseinfoDAO = new McmCaseBaseinfoDAO();
		    	 obj = new McmCaseBaseinfo();
			     obj.setCaseId((String)(request.getSession().getAttribute("caseId")).toString());
			     obj.setCaseName((String)(request.getSession().getAttribute("caseName")).toString());
			     obj.setFile(caseBaseinfoDAO.findByFile(request.getSession().getAttribute("caseId").toString(),0));         
			     obj.setSteps(caseBaseinfoDAO.findBySteps(request.getSession().getAttribute("caseId").toString(),0));
			     obj.setReqStr(caseBaseinfoDAO.findByREQ(Integer.valueOf(request.getSession().getAttribute("reqid").toString())));
			    obj.setCaseDesc(request.getParameter("desc")==null?"":request.getParameter("desc")); 
			    obj.setCaseErrorDesc(errordesc);
			    obj.setCaseState(Integer.parseInt((request.getParameter("caseState")==null)?"0":request.getParameter("caseState")));
			    request.setAttribute("caseInfo", obj);
		    }
		    BugTable bug = new BugTable();
			 // Each numeric bug field defaults to 0 when its mapped parameter is absent, and a
			 // non-numeric value throws. The summary is taken from the "map(endTime)" parameter,
			 // with "0" as the default.
			 bug.setCategoryId(Short.parseShort((request.getParameter("map(casegoryId)")==null)?"0":request.getParameter("map(casegoryId)")));
			 bug.setSeverity(Short.parseShort((request.getParameter("map(severity)")==null)?"0":request.getParameter("map(severity)")));
			 bug.setPriority(Short.parseShort((request.getParameter("map(priority)")==null)?"0":request.getParameter("map(priority)")));
			 bug.setHandlerId(Integer.parseInt((request.getParameter("map(assigned)")==null)?"0":request.getParameter("map(assigned)")));
			 bug.setReproducibility(Short.parseShort((request.getParameter("map(reproducibility)")==null)?"0":request.getParameter("map(reproducibility)")));			
			 bug.setSummary((request.getParameter("map(endTime)")==null)?"0":request.getParameter("map(endTime)"));	
			  
			 request.setAttribute("bugTableInfo", bug);
		    // A non-empty "bug" parameter loads the project's bug states and forwards to the
		    // bug-submit page; otherwise the case-info page is shown.
		    if(request.getParameter("bug") != null&&!request.getParameter("bug").equals("")) {
	    		 request.setAttribute("bugInfo", bugSubmitService.getBugState(objSummary.getProjectID().toString()));
	    		return new ActionForward("/mc/mubugsubmit.jsp");
	    	}else{
	    		return new ActionForward("/mc/mccaseinfo.jsp");
	    	}
		    
		}
		// Reached only when the form is not an UpLoadForm, so no upload or case rebuilding happens
		// on this path.
		if(request.getParameter("bug") != null&&!request.getParameter("bug").equals("")) {
    		 request.setAttribute("bugInfo", bugSubmitService.getBugState(objSummary.getProjectID().toString()));
    		return new ActionForward("/mc/mubugsubmit.jsp");
    	}else{
    		return new ActionForward("/mc/mccaseinfo.jsp");
    	}

}
	}
