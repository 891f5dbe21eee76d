/*
 * Holds one requirement keyed by an int rqid, with project, name, tier, creator and reqRBT. It
 * also carries priority, type, review, tree position, remark, dates, state, lock data, principal
 * user, impact, a word flag and an array of run states. Every field is set only through its
 * accessor and none is computed from another. Counters such as rqChildNO and tree values such as
 * parentId and level stay exactly as the caller leaves them.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.Date;

/**
 * 实体：表 requirement（映射见 Requirement.hbm.xml）
 */
public class Requirement {
	/**
	 * Primitive key, so an object not yet given an id reads 0 rather than null.
	 */
	private int rqid;
	/**
	 * An int here, while the project id is an Integer in CaseFilter and ReqFilter and a String in
	 * AllrunCaselog, so matching across these types needs a conversion.
	 */
	private int projectId;
	private String name;
	private String tier;
	private String createdUser;
	private String reqRBT;
	// 非持久化字段
	private int priority;
	// 非持久化字段
	private int type;
	// 非持久化字段
	private int review;
	// 非持久化字段
	private int parentId;
	// 非持久化字段
	private int level;
	// 非持久化字段
	private String remark;
	// 非持久化字段
	private Date createDate;
	// 非持久化字段
	private String rqLastMender;
	// 非持久化字段
	private Date rqLastModifiedDate;
	// 非持久化字段
	private int orderId;
	// 非持久化字段
	private int rqState;
	// 非持久化字段
	private int rqChildNO;
	// 非持久化字段
	private int lockType;
	// 非持久化字段
	private String rqLockUser;
	// 非持久化字段
	private String principal_User;
	// 非持久化字段
	private int reqImpact;
	// 非持久化字段
	private boolean hasWord;
	// 非持久化字段
	private int[] runState;

	public int getRqid() {
		return rqid;
	}

	public void setRqid(int rqid) {
		this.rqid = rqid;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public String getReqRBT() {
		return reqRBT;
	}

	public void setReqRBT(String reqRBT) {
		this.reqRBT = reqRBT;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReview() {
		return review;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getRqLastMender() {
		return rqLastMender;
	}

	public void setRqLastMender(String rqLastMender) {
		this.rqLastMender = rqLastMender;
	}

	public Date getRqLastModifiedDate() {
		return rqLastModifiedDate;
	}

	public void setRqLastModifiedDate(Date rqLastModifiedDate) {
		this.rqLastModifiedDate = rqLastModifiedDate;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getRqState() {
		return rqState;
	}

	public void setRqState(int rqState) {
		this.rqState = rqState;
	}

	public int getRqChildNO() {
		return rqChildNO;
	}

	public void setRqChildNO(int rqChildNO) {
		// The child count is set only by callers; adding or removing requirements elsewhere does
		// not change it.
		this.rqChildNO = rqChildNO;
	}

	public int getLockType() {
		return lockType;
	}

	public void setLockType(int lockType) {
		this.lockType = lockType;
	}

	public String getRqLockUser() {
		return rqLockUser;
	}

	public void setRqLockUser(String rqLockUser) {
		this.rqLockUser = rqLockUser;
	}

	public String getPrincipal_User() {
		return principal_User;
	}

	public void setPrincipal_User(String principal_User) {
		this.principal_User = principal_User;
	}

	public int getReqImpact() {
		return reqImpact;
	}

	public void setReqImpact(int reqImpact) {
		this.reqImpact = reqImpact;
	}

	public boolean isHasWord() {
		return hasWord;
	}

	public void setHasWord(boolean hasWord) {
		this.hasWord = hasWord;
	}

	public int[] getRunState() {
		// Returns the array itself, not a copy, so writing to an element changes this
		// requirement's state; it is null until setRunState is called.
		return runState;
	}

	public void setRunState(int[] runState) {
		// Stores the caller's array by reference, so later changes the caller makes to it show
		// through getRunState.
		this.runState = runState;
	}
}
