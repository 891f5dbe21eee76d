/*
 * Holds one directory row as a mutable bean, and instances can form a tree: getMLJG in
 * DMDirDaoImpl fills the scalar fields from testcenter.directoryinfo and hangs each directory on
 * its parent through setChild.
 */
package com.lormeria.cbod.flex.dm.bean;

import flex.messaging.io.ArrayList;

import java.util.List;

public class DirectoryInfo {
	private int dirId;
	private String dirName;
	private String dirCreated;
	private String dirCreateDate;
	private String description;
	/**
	 * Kept as a string; DMDirDaoImpl parses it as an int, and 0 marks a root directory.
	 */
	private String parentId;
	private String disk;
	private String service;
	/**
	 * Child directories; null until setChild or setChilden first supplies a list.
	 */
	private List childen;
	private String tier;
	
	public String getDisk() {
		return disk;
	}
	public void setDisk(String disk) {
		this.disk = disk;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public List getChilden() {
		return childen;
	}
	public void setChilden(List childen) {
		this.childen = childen;
	}
	/**
	 * Appends one child, creating a flex.messaging.io.ArrayList on the first call so callers need
	 * not set up the list; setChilden instead replaces the whole list.
	 */
	public void setChild(Object value){
		if(this.childen == null){
			this.childen = new ArrayList();
		}
		this.childen.add(value);
	}
	
	public int getDirId() {
		return dirId;
	}
	public void setDirId(int dirId) {
		this.dirId = dirId;
	}
	public String getDirName() {
		return dirName;
	}
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
	public String getDirCreated() {
		return dirCreated;
	}
	public void setDirCreated(String dirCreated) {
		this.dirCreated = dirCreated;
	}
	public String getDirCreateDate() {
		return dirCreateDate;
	}
	public void setDirCreateDate(String dirCreateDate) {
		this.dirCreateDate = dirCreateDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	
	
}
