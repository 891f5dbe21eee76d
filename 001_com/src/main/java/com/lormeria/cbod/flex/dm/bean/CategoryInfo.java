/*
 * Data holder for one document category, with getters and setters and no checks.
 */
package com.lormeria.cbod.flex.dm.bean;

/** 文档分类 (testcenter.categoryinfo 一行) */
public class CategoryInfo {
	/**
	 * cateId is a primitive and reads 0 until set. The creation values are kept as plain Strings
	 * with no format imposed here.
	 */
	private int cateId;
	private String cateName;
	private String cateCreated;
	private String cateCreateDate;
	private String description;

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getCateCreated() {
		return cateCreated;
	}

	public void setCateCreated(String cateCreated) {
		this.cateCreated = cateCreated;
	}

	public String getCateCreateDate() {
		return cateCreateDate;
	}

	public void setCateCreateDate(String cateCreateDate) {
		this.cateCreateDate = cateCreateDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
