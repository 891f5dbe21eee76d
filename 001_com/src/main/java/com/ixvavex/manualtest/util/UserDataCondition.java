package com.ixvavex.manualtest.util;

/**
 * 用户的私有数据过滤条件（表 user_data_condition）：mudleField 每一位对应一个模块
 * （第 1 位为模块 1，依此类推），为 '1' 时该模块只显示本人在 start～end 间创建的数据。
 */
public class UserDataCondition {
	private Integer projectId;
	private String username;
	private String start;
	private String end;
	private String mudleField;

	public boolean isMudleAddFiltered(int module) {
		return mudleField != null && module >= 1 && module <= mudleField.length()
				&& mudleField.charAt(module - 1) == '1';
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getMudleField() {
		return mudleField;
	}

	public void setMudleField(String mudleField) {
		this.mudleField = mudleField;
	}
}
