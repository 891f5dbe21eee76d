/*
 * Plain data holder for a data dictionary entry, with getters and setters only. dictId and
 * projectId are primitive ints and read 0 when never set, while the String fields read null.
 */
package com.ralrivo.tc.model;

/**
 * 数据字典（tc_data_dict 的一行）。
 */
public class DataDictModel {

	private int dictId;
	private String dictName;
	private String dictDesc;
	/**
	 * An int here, whereas the binding model uses an Integer for its project ID.
	 */
	private int projectId;
	private String data_dict_ascript;

	public DataDictModel() {
	}

	public int getDictId() {
		return dictId;
	}

	public void setDictId(int dictId) {
		this.dictId = dictId;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getDictDesc() {
		return dictDesc;
	}

	public void setDictDesc(String dictDesc) {
		this.dictDesc = dictDesc;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getData_dict_ascript() {
		return data_dict_ascript;
	}

	public void setData_dict_ascript(String data_dict_ascript) {
		this.data_dict_ascript = data_dict_ascript;
	}

}
