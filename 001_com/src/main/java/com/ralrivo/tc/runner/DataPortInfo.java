/*
 * Plain bean for one column binding of a data port: which port, which column, which parameter it
 * feeds, and a use type whose values are not defined here.
 */
package com.ralrivo.tc.runner;

/**
 * 用例运行时绑定的数据接口（tc_dataport）列：接口号、列名、参数名与使用方式。
 */
public class DataPortInfo {

	private int dpId;
	private String columName;
	private String param;
	private int useType;

	public DataPortInfo() {
	}

	public int getDpId() {
		return dpId;
	}

	public void setDpId(int dpId) {
		this.dpId = dpId;
	}

	public String getColumName() {
		return columName;
	}

	public void setColumName(String columName) {
		this.columName = columName;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

}
