package com.ixvavex.manualtest.form;

/**
 * 用例名称与编号
 */
public class CaseByNameForm {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
