/*
 * Plain data holder that binds a data port to a requirement and scene, covering column, parameter
 * and check settings. It extends DBConnModel, so one instance also carries the connection fields.
 * It has no logic beyond getters and setters.
 */
package com.ralrivo.tc.model;

/**
 * 数据接口与需求、场景的绑定（列、参数、检查方式）。
 */
public class DataPortBindingModel extends DBConnModel {

	/**
	 * The ID fields are Integer and read null until set, except reqId.
	 */
	private Integer bindingId;
	private Integer dpId;
	private Integer fk_id;
	/**
	 * Primitive int, so an unset requirement reads as 0, whereas dpId and fk_id read null.
	 */
	private int reqId;
	private String reqName;
	private String sceneName;
	/**
	 * colsName and columnName are separate fields with their own accessors; setting one leaves the
	 * other unchanged.
	 */
	private String colsName;
	private String columnName;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int columnSeq;
	private String paramsName;
	private Integer checks;
	private Integer type;
	private String desc;
	/**
	 * Held as a String, not a date type, so no format is checked here.
	 */
	private String bindingDate;
	/**
	 * Integer, so unlike DataDictModel's projectId it can be null.
	 */
	private Integer projectId;
	private String userName;

	public DataPortBindingModel() {
	}

	public Integer getBindingId() {
		return bindingId;
	}

	public void setBindingId(Integer bindingId) {
		this.bindingId = bindingId;
	}

	public Integer getDpId() {
		return dpId;
	}

	public void setDpId(Integer dpId) {
		this.dpId = dpId;
	}

	public Integer getFk_id() {
		return fk_id;
	}

	public void setFk_id(Integer fk_id) {
		this.fk_id = fk_id;
	}

	public int getReqId() {
		return reqId;
	}

	public void setReqId(int reqId) {
		this.reqId = reqId;
	}

	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getColsName() {
		return colsName;
	}

	public void setColsName(String colsName) {
		this.colsName = colsName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnSeq() {
		return columnSeq;
	}

	public void setColumnSeq(int columnSeq) {
		this.columnSeq = columnSeq;
	}

	public String getParamsName() {
		return paramsName;
	}

	public void setParamsName(String paramsName) {
		this.paramsName = paramsName;
	}

	public Integer getChecks() {
		return checks;
	}

	public void setChecks(Integer checks) {
		this.checks = checks;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBindingDate() {
		return bindingDate;
	}

	public void setBindingDate(String bindingDate) {
		this.bindingDate = bindingDate;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
