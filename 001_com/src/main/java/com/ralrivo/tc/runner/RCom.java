/*
 * Component entry for the run queue; the constructor sets the inherited type to 2, the component
 * code, and the class adds the script name and executor type.
 */
package com.ralrivo.tc.runner;

/**
 * 组件原型（component 表的一行）：发往测试机的脚本名与执行器类型。
 * 类型写作 setWlType、读作 getWLType，两者是同一个字段。
 */
public class RCom extends RAC {

	private String scriptName;

	private int wlType;

	public RCom() {
		type = 2;
	}

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	public int getWLType() {
		return wlType;
	}

	public void setWlType(int wlType) {
		this.wlType = wlType;
	}
}
