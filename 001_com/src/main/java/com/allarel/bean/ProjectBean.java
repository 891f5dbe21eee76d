/*
 * Plain holder for one project as text values, including its id and file_path, with no parsing or
 * checks.
 */
package com.allarel.bean;

/** 旧界面项目 (project) */
public class ProjectBean {
	private String id;
	private String name;
	private String file_path;
	private String desc;
	private String userid;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFile_path() { return file_path; }
	public void setFile_path(String file_path) { this.file_path = file_path; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
}
