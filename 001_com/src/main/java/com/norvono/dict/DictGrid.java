package com.norvono.dict;

/**
 * 数据字典中的表格定义（dict-file 的 grid 元素），columns 为各列的字段名。
 */
public class DictGrid {
	public String[] columns;
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
