/*
 * Holds one row of a defect statistics report as a plain bean: report parameters and per-category
 * values as strings, an int bugNum, a raw columnList, and three chart lists. The scalar properties
 * use ordinary get/set pairs. The three chart lists are created empty with the object and grow by
 * one element on each set call, so a filler builds a chart by calling its setter repeatedly and a
 * report reads the whole list back through the getter.
 */
package com.lormeria.cbod.rptdata;

import java.util.ArrayList;
import java.util.List;

/** 缺陷统计报表 (Jasper) 的一行数据 */
public class RptDataBean {
	private String title;
	private String chooseType;
	/**
	 * beginTime and endTime are kept as text, so nothing here checks or enforces a date format.
	 */
	private String beginTime;
	private String endTime;
	private String programName;
	private String creator;
	/**
	 * The fields from open through closed are plain Strings; the bean stores whatever text the
	 * filler passes in, and nothing here parses it as a number.
	 */
	private String open;
	private String confirm;
	private String assigned;
	private String modifying;
	private String modified;
	private String refuse;
	private String reopen;
	private String closed;
	/**
	 * The fields from newfeatures through systemDeadlock are stored as plain text in the same way.
	 */
	private String newfeatures;
	private String insignificant;
	private String markingError;
	private String unreasonable;
	private String mistakes;
	private String grossError;
	private String systemBreakdown;
	private String systemDeadlock;
	private String loginName;
	private String tester;
	/**
	 * bugNum is the only numeric field and reads 0 until it is set.
	 */
	private int bugNum;
	/**
	 * This is a raw List with no element type, so a reader must cast the elements it takes out.
	 */
	private List columnList;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getChooseType() { return chooseType; }
	public void setChooseType(String chooseType) { this.chooseType = chooseType; }
	public String getBeginTime() { return beginTime; }
	public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getProgramName() { return programName; }
	public void setProgramName(String programName) { this.programName = programName; }
	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }
	public String getOpen() { return open; }
	public void setOpen(String open) { this.open = open; }
	public String getConfirm() { return confirm; }
	public void setConfirm(String confirm) { this.confirm = confirm; }
	public String getAssigned() { return assigned; }
	public void setAssigned(String assigned) { this.assigned = assigned; }
	public String getModifying() { return modifying; }
	public void setModifying(String modifying) { this.modifying = modifying; }
	public String getModified() { return modified; }
	public void setModified(String modified) { this.modified = modified; }
	public String getRefuse() { return refuse; }
	public void setRefuse(String refuse) { this.refuse = refuse; }
	public String getReopen() { return reopen; }
	public void setReopen(String reopen) { this.reopen = reopen; }
	public String getClosed() { return closed; }
	public void setClosed(String closed) { this.closed = closed; }
	public String getNewfeatures() { return newfeatures; }
	public void setNewfeatures(String newfeatures) { this.newfeatures = newfeatures; }
	public String getInsignificant() { return insignificant; }
	public void setInsignificant(String insignificant) { this.insignificant = insignificant; }
	public String getMarkingError() { return markingError; }
	public void setMarkingError(String markingError) { this.markingError = markingError; }
	public String getUnreasonable() { return unreasonable; }
	public void setUnreasonable(String unreasonable) { this.unreasonable = unreasonable; }
	public String getMistakes() { return mistakes; }
	public void setMistakes(String mistakes) { this.mistakes = mistakes; }
	public String getGrossError() { return grossError; }
	public void setGrossError(String grossError) { this.grossError = grossError; }
	public String getSystemBreakdown() { return systemBreakdown; }
	public void setSystemBreakdown(String systemBreakdown) { this.systemBreakdown = systemBreakdown; }
	public String getSystemDeadlock() { return systemDeadlock; }
	public void setSystemDeadlock(String systemDeadlock) { this.systemDeadlock = systemDeadlock; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getTester() { return tester; }
	public void setTester(String tester) { this.tester = tester; }
	public int getBugNum() { return bugNum; }
	public void setBugNum(int bugNum) { this.bugNum = bugNum; }
	/**
	 * Returns the stored reference, which stays null until setColumnList is called; the setter
	 * replaces it.
	 */
	public List getColumnList() { return columnList; }
	public void setColumnList(List columnList) { this.columnList = columnList; }

	/** 状态分布图的数据 (逐项加入) */
	private List<Object> statusList = new ArrayList<Object>();
	/** 严重程度分布图的数据 (逐项加入) */
	private List<Object> typeList = new ArrayList<Object>();
	/** 趋势图的数据 (逐项加入) */
	private List<Object> watchLiist = new ArrayList<Object>();

	/**
	 * Returns the live list and never null, since the list is created with the object; changes
	 * made through it show in the bean.
	 */
	public List<Object> getStatusList() { return statusList; }
	/**
	 * Appends instead of replacing: setStatusList(a) then setStatusList(b) leaves [a, b].
	 */
	public void setStatusList(Object item) { statusList.add(item); }
	public List<Object> getTypeList() { return typeList; }
	/**
	 * Appends one item to typeList, like setStatusList.
	 */
	public void setTypeList(Object item) { typeList.add(item); }
	public List<Object> getWatchLiist() { return watchLiist; }
	/**
	 * Appends one item to watchLiist, like the other two chart setters.
	 */
	public void setWatchLiist(Object item) { watchLiist.add(item); }
}
