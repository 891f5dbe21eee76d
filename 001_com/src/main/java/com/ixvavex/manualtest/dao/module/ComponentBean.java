/*
 * Describes one node of a component tree: ids, names, script and data names, version and creation
 * data, plus a parent id and an extended-component id. The tree itself lives in memory: addChild
 * appends to a raw List that starts empty, and extendsBean holds the object matching extendId,
 * though this class fills neither. Nothing here keeps parentId, level or extendId in step with
 * children or extendsBean, so the caller must build both sides.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体：表 component（映射见 ComponentBean.hbm.xml）
 */
public class ComponentBean {
	private Integer pkId;
	private Integer projectId;
	private Integer runnerId;
	private String rootName;
	private String groupName;
	private String name;
	private String description;
	private String scriptName;
	private String dataName;
	private String version;
	/**
	 * The parent is referenced only by id; changing it does not touch any parent object's children
	 * list.
	 */
	private Integer parentId;
	private Integer level;
	private Integer type;
	// 非持久化字段
	private String tier;
	private String createUser;
	private String createDate;
	/**
	 * Id of the component this one extends. Setting it neither loads nor clears extendsBean, which
	 * must be set separately.
	 */
	private Integer extendId;
	// 非持久化字段
	private ComponentBean extendsBean;
	// 非持久化字段
	private List children = new ArrayList();

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getRunnerId() {
		return runnerId;
	}

	public void setRunnerId(Integer runnerId) {
		this.runnerId = runnerId;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public Integer getExtendId() {
		return extendId;
	}

	public void setExtendId(Integer extendId) {
		this.extendId = extendId;
	}

	public ComponentBean getExtendsBean() {
		return extendsBean;
	}

	public void setExtendsBean(ComponentBean extendsBean) {
		this.extendsBean = extendsBean;
	}

	/**
	 * Returns the live list, not a copy, so adding to or clearing the result changes this node's
	 * children.
	 */
	public List getChildren() {
		return children;
	}

	/**
	 * Replaces the list wholesale; passing null makes a later addChild throw NullPointerException.
	 */
	public void setChildren(List children) {
		this.children = children;
	}

	/**
	 * Appends without checking for null or duplicates, so the same child added twice appears
	 * twice.
	 */
	public void addChild(ComponentBean child) {
		children.add(child);
	}
}
