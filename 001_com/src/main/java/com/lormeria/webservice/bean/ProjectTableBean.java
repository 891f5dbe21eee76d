/*
 * A plain project list entry with a boxed Integer id, so an unset id reads null rather than 0,
 * plus a name and pro_code that are stored unchanged.
 */
package com.lormeria.webservice.bean;

/** web service 项目列表项 */
public class ProjectTableBean {
	private Integer id;
	private String name;
	private String pro_code;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPro_code() {
		return pro_code;
	}

	public void setPro_code(String pro_code) {
		this.pro_code = pro_code;
	}

}
