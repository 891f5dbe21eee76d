/*
 * Plain holder for one scene: id, name, case name and role, description, an int component key and
 * an Integer scene set id.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class ReqScene {
	private int pkId;
	private String name;
	private String caseName;
	private String caseRole;
	private String description;
	/**
	 * fkComId is an int, so an unset value reads 0, whereas sceneSetId is an Integer and may be
	 * null.
	 */
	private int fkComId;
	private Integer sceneSetId;

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseRole() {
		return caseRole;
	}

	public void setCaseRole(String caseRole) {
		this.caseRole = caseRole;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFkComId() {
		return fkComId;
	}

	public void setFkComId(int fkComId) {
		this.fkComId = fkComId;
	}

	public Integer getSceneSetId() {
		return sceneSetId;
	}

	public void setSceneSetId(Integer sceneSetId) {
		this.sceneSetId = sceneSetId;
	}
}
