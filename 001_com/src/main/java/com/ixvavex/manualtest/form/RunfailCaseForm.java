/*
 * Pairs a case name with its result string. Both are free-form Strings, so no particular
 * stateValue is enforced here.
 */
package com.ixvavex.manualtest.form;

public class RunfailCaseForm {
	//失败用例名称--用例对应的手工测试用例方法
	private String casename;
	//执行结果：成功或者失败或者未执行--验证表达式验证结果
	private String stateValue;
	public String getCasename() {
		return casename;
	}
	public void setCasename(String casename) {
		this.casename = casename;
	}
	public String getStateValue() {
		return stateValue;
	}
	public void setStateValue(String stateValue) {
		this.stateValue = stateValue;
	}
	
}
