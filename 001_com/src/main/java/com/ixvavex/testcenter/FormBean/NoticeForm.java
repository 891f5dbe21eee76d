/*
 * Struts fills these properties from request parameters of matching names and binds the multipart
 * upload into theFile; the class adds no validation or reset logic.
 */
package com.ixvavex.testcenter.FormBean;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Struts form of the notice pages (tc_notices): the notice fields and an uploaded attachment.
 */
public class NoticeForm extends ActionForm {
	/**
	 * ActionForm is Serializable, so a fixed version ID is declared.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The int fields read 0 when their parameters are absent.
	 */
	private int pkId;
	private int significance;
	private int status;
	private String title;
	private String contents;
	private String path;
	private FormFile theFile;

	public int getPkId() { return pkId; }
	public void setPkId(int pkId) { this.pkId = pkId; }
	public int getSignificance() { return significance; }
	public void setSignificance(int significance) { this.significance = significance; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContents() { return contents; }
	public void setContents(String contents) { this.contents = contents; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public FormFile getTheFile() { return theFile; }
	public void setTheFile(FormFile theFile) { this.theFile = theFile; }
}
