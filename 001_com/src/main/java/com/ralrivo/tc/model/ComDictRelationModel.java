/*
 * Plain data holder for one link between a dictionary item and an entry. It carries the item's
 * name, check rule, description and allowed values, together with the relation, item and entry
 * IDs. It has no logic: each getter and setter only reads or writes its own field. The int IDs
 * read 0 until set, and the strings read null.
 */
package com.ralrivo.tc.model;

/**
 * 数据字典项和项值对应关系表实体类
 *
 */
public class ComDictRelationModel {

	/**
	 * 关联关系主键ID
	 */
	private int relationId;
	/**
	 * 字典项ID
	 */
	private int itemsId;
	/**
	 * 字典项名称
	 */
	private String itemsName;
	/**
	 * 验证规则
	 */
	private String checkMode;
	/**
	 * 字典项描述
	 */
	private String itemsInfo;
	/**
	 * 字典项可选值
	 */
	private String itemsValue;
	/**
	 * 项ID
	 */
	private int dataId;
	public int getRelationId() {
		return relationId;
	}
	public void setRelationId(int relationId) {
		this.relationId = relationId;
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
	public String getCheckMode() {
		return checkMode;
	}
	public void setCheckMode(String checkMode) {
		this.checkMode = checkMode;
	}
	public String getItemsInfo() {
		return itemsInfo;
	}
	public void setItemsInfo(String itemsInfo) {
		this.itemsInfo = itemsInfo;
	}
	public String getItemsValue() {
		return itemsValue;
	}
	public void setItemsValue(String itemsValue) {
		this.itemsValue = itemsValue;
	}
	public int getDataId() {
		return dataId;
	}
	public void setDataId(int dataId) {
		this.dataId = dataId;
	}
	
	
}
