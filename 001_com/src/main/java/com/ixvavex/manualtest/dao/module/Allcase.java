/*
 * Holds one case row from allcase plus many extra fields that are filled for display and tree
 * building but not stored. The case tree is built by adding child cases to the children list
 * through the Allcase overload of setChildren.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 实体：表 allcase（映射见 Allcase.hbm.xml）
 */
public class Allcase {
	/**
	 * pkId and parentId are Integer and read null until set; projectId is an int and reads 0.
	 */
	private Integer pkId;
	private int projectId;
	private String groupName;
	/**
	 * name is the stored case name; caseName below is a separate non-stored field, so the two can
	 * differ.
	 */
	private String name;
	private String tableName;
	private String version;
	private String description;
	private String precondition;
	private String auditingState;
	private String rbt;
	/**
	 * createUser is the stored creator; createdUser further down is a separate field, and setting
	 * one leaves the other unchanged.
	 */
	private String createUser;
	private Date createdDate;
	private Integer parentId;
	private String tier;
	// 非持久化字段
	private int rqid;
	// 非持久化字段
	private int sceneId;
	// 非持久化字段
	private int is_Invalidation;
	// 非持久化字段
	private int level;
	// 非持久化字段
	private int runState;
	// 非持久化字段
	private int orderId;
	// 非持久化字段
	private String caseName;
	// 非持久化字段
	private List children = new ArrayList();
	// 非持久化字段
	private String createdUser;
	// 非持久化字段
	private int fkComId;
	// 非持久化字段
	private String stateDepend;
	// 非持久化字段
	private String caseDepends;
	// 非持久化字段
	private String dependRole;
	// 非持久化字段
	private String reqImpact;
	// 非持久化字段
	private String reqName;
	// 非持久化字段
	private String sceneName;

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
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

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public String getAuditingState() {
		return auditingState;
	}

	public void setAuditingState(String auditingState) {
		this.auditingState = auditingState;
	}

	public String getRbt() {
		return rbt;
	}

	public void setRbt(String rbt) {
		this.rbt = rbt;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	/**
	 * rqid, sceneId and the other non-stored int fields read 0 when nothing filled them, the same
	 * as a real 0.
	 */
	public int getRqid() {
		return rqid;
	}

	public void setRqid(int rqid) {
		this.rqid = rqid;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public int getIs_Invalidation() {
		return is_Invalidation;
	}

	public void setIs_Invalidation(int is_Invalidation) {
		this.is_Invalidation = is_Invalidation;
	}

	/**
	 * level, runState and orderId keep whatever int is set; nothing here checks a range.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRunState() {
		return runState;
	}

	public void setRunState(int runState) {
		this.runState = runState;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	/**
	 * Returns the live list, so adding to it changes this case's children directly.
	 */
	public List getChildren() {
		return children;
	}

	/**
	 * Replaces the whole list; this raw List accepts elements of any type, and passing null makes
	 * the later single-child setChildren throw NullPointerException.
	 */
	public void setChildren(List children) {
		this.children = children;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public int getFkComId() {
		return fkComId;
	}

	public void setFkComId(int fkComId) {
		this.fkComId = fkComId;
	}

	public String getStateDepend() {
		return stateDepend;
	}

	public void setStateDepend(String stateDepend) {
		this.stateDepend = stateDepend;
	}

	public String getCaseDepends() {
		return caseDepends;
	}

	public void setCaseDepends(String caseDepends) {
		this.caseDepends = caseDepends;
	}

	public String getDependRole() {
		return dependRole;
	}

	public void setDependRole(String dependRole) {
		this.dependRole = dependRole;
	}

	public String getReqImpact() {
		return reqImpact;
	}

	public void setReqImpact(String reqImpact) {
		this.reqImpact = reqImpact;
	}

	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}

	/**
	 * reqName and sceneName are text fields apart from rqid and sceneId; setting an id does not
	 * update the matching name.
	 */
	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	/** 加入一个子用例 */
	public void setChildren(Allcase child) {
		// Unlike setChildren(List), this overload appends one child and keeps the earlier ones;
		// the same child added twice appears twice.
		children.add(child);
	}
}
