/*
 * Holds one data dictionary field definition; length and scale are given as text and kept as ints,
 * and echo starts out true.
 */
package com.norvono.dict;

/**
 * 数据字典中的字段定义（dict-file 的 field 元素）。length/scale 未给出时为 0。
 */
public class DictField {
	private String name;
	private String datatype;
	private int length;
	private int scale;
	private String label;
	private String pattern;
	/**
	 * An unset echo reads true.
	 */
	private boolean echo = true;

	private static int toInt(String s) {
		// Null, empty or blank text gives 0, and " 12" gives 12 after trimming; text such as "abc"
		// throws NumberFormatException out of setLength or setScale.
		return (s == null || s.trim().length() == 0) ? 0 : Integer.parseInt(s.trim());
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public int getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = toInt(length);
	}
	public int getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = toInt(scale);
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public boolean getEcho() {
		return echo;
	}
	public void setEcho(boolean echo) {
		this.echo = echo;
	}
}
