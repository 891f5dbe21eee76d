/*
 * Plain data holder for a data port that extends DBConnModel for its connection fields. It also
 * carries a json-lib JSONObject result and a raw column List. The setters assign both as given, so
 * the caller and the model share the same objects.
 */
package com.ralrivo.tc.model;

import java.util.List;
import net.sf.json.JSONObject;

/**
 * 数据接口（tc_dataport 的一行）及其数据库连接。
 */
public class DataPortModel extends DBConnModel {

	private Integer dpId;
	private String dpName;
	private String dpMark;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int useType;
	private JSONObject result;
	/**
	 * Raw List type, so element types are not checked at compile time.
	 */
	private List columnList;
	private String columnName;

	public DataPortModel() {
	}

	public Integer getDpId() {
		return dpId;
	}

	public void setDpId(Integer dpId) {
		this.dpId = dpId;
	}

	public String getDpName() {
		return dpName;
	}

	public void setDpName(String dpName) {
		this.dpName = dpName;
	}

	public String getDpMark() {
		return dpMark;
	}

	public void setDpMark(String dpMark) {
		this.dpMark = dpMark;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public List getColumnList() {
		return columnList;
	}

	public void setColumnList(List columnList) {
		this.columnList = columnList;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

}
