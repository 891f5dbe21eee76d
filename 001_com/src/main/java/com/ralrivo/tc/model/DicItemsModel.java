/*
 * Holds one data-dictionary item: its IDs, name, description, type, lock and read-only flags
 * stored as ints, a value type, a path, a pattern string and a list of ItemsValueModel entries.
 * Everything goes through plain getters and setters. Only the value list needs care, because it is
 * shared by reference.
 */
package com.ralrivo.tc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典项表
 *
 */
public class DicItemsModel {

	/**
	 * 字典项ID
	 */
	private int itemsId;
	/**
	 * Int reference read and written only through getDicId and setDicId; it reads 0 until set.
	 */
	private int dicId;
	/**
	 * 字典项名称
	 */
	private String itemsName;
	/**
	 * 字典项描述
	 */
	private String itemsDesc;
	/**
	 * 字典项类型
	 */
	private int itemsType;
	/**
	 * 字典项锁定状态
	 */
	private int lockState;
	/**
	 * 是否只读
	 */
	private int isReadOnly;
	/**
	 * 值类型
	 */
	private int combType;
	/**
	 * Stored as given; nothing here checks or builds it.
	 */
	private String path;
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Starts as an empty ArrayList, so getList only returns null after setList(null). setList
	 * keeps the caller's list object rather than a copy, and getList hands out that same live
	 * list. Adding through either side changes what this model holds.
	 */
	private List<ItemsValueModel> list = new ArrayList<ItemsValueModel>();
	
	
	public List<ItemsValueModel> getList() {
		return list;
	}

	public void setList(List<ItemsValueModel> list) {
		this.list = list;
	}

	public int getDicId() {
		return dicId;
	}

	public void setDicId(int dicId) {
		this.dicId = dicId;
	}

	/**
	 * Kept as a plain string; nothing here checks or compiles it.
	 */
	private String consRegx;

	public String getConsRegx() {
		return consRegx;
	}

	public void setConsRegx(String consRegx) {
		this.consRegx = consRegx;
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

	public int getItemsType() {
		return itemsType;
	}

	public void setItemsType(int itemsType) {
		this.itemsType = itemsType;
	}

	public int getLockState() {
		return lockState;
	}

	public void setLockState(int lockState) {
		this.lockState = lockState;
	}

	public int getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(int isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public int getCombType() {
		return combType;
	}

	public void setCombType(int combType) {
		this.combType = combType;
	}
	
	
	
}
