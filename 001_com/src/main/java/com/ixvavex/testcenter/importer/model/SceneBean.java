package com.ixvavex.testcenter.importer.model;

/**
 * One requirement scene (a tc_req_scene row) as the automation platform lists it: id, owning
 * requirement, name, description, creator and creation date.
 */
public class SceneBean {
	private int pkId;
	private int rqId;
	private String name;
	private String desc;
	private String createUser;
	private String createDate;

	public int getPkId() { return pkId; }
	public void setPkId(int pkId) { this.pkId = pkId; }
	public int getRqId() { return rqId; }
	public void setRqId(int rqId) { this.rqId = rqId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public String getCreateDate() { return createDate; }
	public void setCreateDate(String createDate) { this.createDate = createDate; }
}
