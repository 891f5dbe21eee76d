/*
 * Holds a single dictName, which is null until set.
 */
package com.ixvavex.testcenter.FormBean;

public class DataDicBean {
	
	private String dictName;

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}
	
	
}
