/*
 * Form bean for the case upload page, carrying the uploaded file, case name, error description and
 * a time value that the upload action reads. Its validate method always returns null, so Struts
 * reports no form errors, and the size checks happen in the action instead.
 */
package com.ixvavex.manualtest.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UpLoadForm extends ActionForm {
	  // 通用属性
	  public static final String ERROR_PROPERTY_MAX_LENGTH_EXCEEDED
	    = "org.apache.struts.webapp.upload.MaxLengthExceeded";

	  // 上载文件属性
	  protected FormFile theFile;//存储附件文件

	  public FormFile getTheFile() { return theFile; }
	  public void setTheFile(FormFile theFile) { this.theFile = theFile; }
    //MC用例录入时改变用例状态标记-----start
	  private String caseName;
	  private String errordesc;
	  private String time;

	  public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	
	//用例录入时，记录用例的错误描述
	public String getErrordesc() {
		return errordesc;
	}
	public void setErrordesc(String errordesc) {
		this.errordesc = errordesc;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	//MC用例录入时改变用例状态标记-----end
	  public ActionErrors validate(ActionMapping mapping,
		    HttpServletRequest request) {
		  // Returning null tells Struts there are no errors, so every submission reaches the
		  // action.
		  ActionErrors errors = null;
		  return null;  
		  }	 
}
