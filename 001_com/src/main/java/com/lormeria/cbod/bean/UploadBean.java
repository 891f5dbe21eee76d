/*
 * Pairs an uploaded script file's name with its state label, both read and written through plain
 * getters and setters.
 */
package com.lormeria.cbod.bean;

/** 上传的脚本文件及其状态 (YES 已上传 / FAIL 失败 / NO 被引用但未上传) */
public class UploadBean {
	private String name;
	private String stateName;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStateName() { return stateName; }
	public void setStateName(String stateName) { this.stateName = stateName; }
}
