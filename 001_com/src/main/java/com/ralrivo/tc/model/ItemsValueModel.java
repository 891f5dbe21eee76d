/*
 * Plain bean for one dictionary value, carrying the value's own id, text, description and type
 * together with the id, name, description and type of the item it belongs to, so one object holds
 * both.
 */
package com.ralrivo.tc.model;

/**
 * 数据字典项的取值（tc_data_value 的一行）。
 */
public class ItemsValueModel {

	/**
	 * itemId and itemsId are separate fields with separate accessors; setting one never changes
	 * the other.
	 */
	private int itemId;
	private int itemsId;
	private String itemsName;
	private String itemsDesc;
	private String itemsType;
	/**
	 * Primitive int like the other ids here, so any id not set reads as 0.
	 */
	private int dicId;
	private String value;
	private int valueId;
	private String valueDesc;
	private String valueType;

	public ItemsValueModel() {
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemsId() {
		return itemsId;
	}

	public void setItemsId(int itemsId) {
		this.itemsId = itemsId;
	}

	public String getItemsName() {
		return itemsName;
	}

	public void setItemsName(String itemsName) {
		this.itemsName = itemsName;
	}

	public String getItemsDesc() {
		return itemsDesc;
	}

	public void setItemsDesc(String itemsDesc) {
		this.itemsDesc = itemsDesc;
	}

	public String getItemsType() {
		return itemsType;
	}

	public void setItemsType(String itemsType) {
		this.itemsType = itemsType;
	}

	public int getDicId() {
		return dicId;
	}

	public void setDicId(int dicId) {
		this.dicId = dicId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getValueId() {
		return valueId;
	}

	public void setValueId(int valueId) {
		this.valueId = valueId;
	}

	public String getValueDesc() {
		return valueDesc;
	}

	public void setValueDesc(String valueDesc) {
		this.valueDesc = valueDesc;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

}
