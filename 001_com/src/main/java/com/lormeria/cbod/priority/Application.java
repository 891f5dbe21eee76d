/*
 * Holds one application's fields, set once through the constructor, plus a permission value and a
 * change mark set afterwards.
 */
package com.lormeria.cbod.priority;

/**
 * 一个应用(功能)及当前角色对它的权限值 (application_table 一行 + 权限位)
 */
public class Application {
	private int appNo;
	private String appName;
	private int priorityNo;
	private int appLevel;
	private int appGroupNo;
	private String appDesc;
	private String flag;
	private int belongModule;
	/** 权限值, 取自权限字段中对应的字符 */
	private int priorityValue;
	/** 1: 已修改 */
	private int isChange;

	/**
	 * priorityValue and isChange start at 0, so isEnabled is false until setPriorityValue gives a
	 * non-zero value.
	 */
	public Application(int appNo, String appName, int priorityNo, int appLevel, int appGroupNo,
			String appDesc, String flag, int belongModule) {
		this.appNo = appNo;
		this.appName = appName;
		this.priorityNo = priorityNo;
		this.appLevel = appLevel;
		this.appGroupNo = appGroupNo;
		this.appDesc = appDesc;
		this.flag = flag;
		this.belongModule = belongModule;
	}

	/** 权限值非 0 即可用 */
	public boolean isEnabled() { return priorityValue != 0; }

	public void setPriorityValue(int priorityValue) { this.priorityValue = priorityValue; }
	public String getAppName() { return appName; }
	/**
	 * Returns belongModule.
	 */
	public int getBelongMudle() { return belongModule; }
	public String getFlag() { return flag; }
	public void setFlag(String flag) { this.flag = flag; }
	/**
	 * Only flag, priorityValue and isChange can change after construction; nothing here reads
	 * isChange.
	 */
	public void setIsChange(int isChange) { this.isChange = isChange; }
}
