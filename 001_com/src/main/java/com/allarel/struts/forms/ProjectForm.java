/*
 * Struts form for the project pages. It holds one project's fields, the ids selected for a batch
 * action and the page to show.
 */
package com.allarel.struts.forms;

/** 旧界面项目表单 */
public class ProjectForm extends org.apache.struts.action.ActionForm {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String file_path;
	private String desc;
	private int jbtsName_Id;
	/**
	 * ids is null when no boxes are checked, so batch code must test for null before looping.
	 */
	private String[] ids;
	/**
	 * pageIndex defaults to 0 when the request does not set it.
	 */
	private int pageIndex;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFile_path() { return file_path; }
	public void setFile_path(String file_path) { this.file_path = file_path; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public int getJbtsName_Id() { return jbtsName_Id; }
	public void setJbtsName_Id(int jbtsName_Id) { this.jbtsName_Id = jbtsName_Id; }
	public String[] getIds() { return ids; }
	public void setIds(String[] ids) { this.ids = ids; }
	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
}
