/*
 * Holds one installed software record: an int software id, an int machine id, and text fields for
 * type, name, description, executable, install date, directory, maker, product, levels, versions,
 * revisor and publish data. Each accessor reads or writes its field directly, with no validation,
 * conversion or synchronization.
 */
package com.ralrivo.tc.model;

public class SoftWareModel {
	/**
	 * Both int ids start at 0 and every string at null, so a fresh instance cannot be told apart
	 * from one set to 0 and null.
	 */
	private int softId;
	private String softType;
	private String softName;
	private String softDesc;
	private String executeFile;
	/**
	 * Stored as plain text; callers decide the format, and nothing is parsed.
	 */
	private String installDate;
	private String directory;
	private String manufacturer;
	private String productMark;
	private String productName;
	private String createdLevel;
	private String level;
	private String mainVersion;
	private String softRevisor;
	private String publish;
	/**
	 * Separate from mainVersion; neither value is derived from or checked against the other.
	 */
	private String versionStr;
	/**
	 * An int that defaults to 0; nothing here confirms it matches an existing machine.
	 */
	private int machId;

	public String getSoftType() {
		return softType;
	}

	public void setSoftType(String softType) {
		this.softType = softType;
	}	
	
	public String getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	public int getSoftId() {
		return softId;
	}

	public void setSoftId(int softId) {
		this.softId = softId;
	}

	public String getSoftName() {
		return softName;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	public String getSoftDesc() {
		return softDesc;
	}

	public void setSoftDesc(String softDesc) {
		this.softDesc = softDesc;
	}

	public String getExecuteFile() {
		return executeFile;
	}

	/**
	 * Stores the name as given; no file lookup or path check occurs.
	 */
	public void setExecuteFile(String executeFile) {
		this.executeFile = executeFile;
	}

	public String getInstallDate() {
		return installDate;
	}

	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}

	public String getDirectory() {
		return directory;
	}

	/**
	 * Any string is kept, including null or empty, with no path normalisation.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getProductMark() {
		return productMark;
	}

	public void setProductMark(String productMark) {
		this.productMark = productMark;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCreatedLevel() {
		return createdLevel;
	}

	public void setCreatedLevel(String createdLevel) {
		this.createdLevel = createdLevel;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSoftRevisor() {
		return softRevisor;
	}

	public void setSoftRevisor(String softRevisor) {
		this.softRevisor = softRevisor;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getVersionStr() {
		return versionStr;
	}

	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}

	public int getMachId() {
		return machId;
	}

	/**
	 * Accepts any int, negative values included.
	 */
	public void setMachId(int machId) {
		this.machId = machId;
	}

}
