/*
 * Carries one test plan record: id, name, estimated and actual start and end timestamps,
 * description, creator and creation time, plus a tier string, an int plan type and three short
 * string fields. Plans nest into a tree through the children list. That list can be set whole with
 * setChildren or grown one node at a time with setChild, and it stays null until either is called.
 */
package com.ixvavex.manualtest.dao.module;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TestPlan {
	private Integer pkId;
	private String planName;			//计划名称
	private Timestamp estiStartDate;
	private Timestamp estiEndDate;
	private Timestamp factStartDate;
	private Timestamp factEndDate;
	private String desc;
	private String createdUser;
	private Timestamp createdDate;
	private String tier;
	/**
	 * As a primitive int, an unset plan type reads as 0 rather than null.
	 */
	private int planType;				//计划类型，是否有层级
	private String mp;
	private String cr;
	private String hj;
	/**
	 * Child plans, null until setChildren or setChild runs, so code that walks the tree must treat
	 * null as a leaf.
	 */
	private List<TestPlan> children;
	
	public Integer getPkId() {
		return pkId;
	}
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}
	public List<TestPlan> getChildren() {
		return children;
	}
	/**
	 * Stores the given list object itself, so later setChild calls append into the caller's list.
	 * Passing null leaves the node with no children.
	 */
	public void setChildren(List<TestPlan> children) {
		this.children = children;
	}
	/**
	 * Appends one child and creates the list on first use. No duplicate check is made, so passing
	 * the same plan twice adds it twice.
	 */
	public void setChild(TestPlan plan) {
		if(children == null){
			children = new ArrayList<TestPlan>();
		}
		children.add(plan);
	}
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	public int getPlanType() {
		return planType;
	}
	public void setPlanType(int planType) {
		this.planType = planType;
	}
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}
	public Timestamp getEstiStartDate() {
		return estiStartDate;
	}
	public void setEstiStartDate(Timestamp estiStartDate) {
		this.estiStartDate = estiStartDate;
	}
	public Timestamp getEstiEndDate() {
		return estiEndDate;
	}
	public void setEstiEndDate(Timestamp estiEndDate) {
		this.estiEndDate = estiEndDate;
	}
	public Timestamp getFactStartDate() {
		return factStartDate;
	}
	public void setFactStartDate(Timestamp factStartDate) {
		this.factStartDate = factStartDate;
	}
	public Timestamp getFactEndDate() {
		return factEndDate;
	}
	public void setFactEndDate(Timestamp factEndDate) {
		this.factEndDate = factEndDate;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCreatedUser() {
		return createdUser;
	}
	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
	public Timestamp getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	public String getMp() {
		return mp;
	}
	public void setMp(String mp) {
		this.mp = mp;
	}
	public String getCr() {
		return cr;
	}
	public void setCr(String cr) {
		this.cr = cr;
	}
	public String getHj() {
		return hj;
	}
	public void setHj(String hj) {
		this.hj = hj;
	}	
}
