/*
 * Plain holder pairing an int id with a description and an int read type; both ints read 0 when
 * unset, so 0 cannot mark a missing id.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class ComponentData {
	private int pkId;
	private String description;
	private int readType;

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getReadType() {
		return readType;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}
}
