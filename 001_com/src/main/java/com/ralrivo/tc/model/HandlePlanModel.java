/*
 * Plain bean carrying one run plan handed to manual testing between the data layer and its
 * callers; each field is read and written only through its getter and setter pair, with no checks
 * or derived values.
 */
package com.ralrivo.tc.model;

/**
 * 交给手工测试的运行计划：计划号、名称、运行名称与描述、方式、执行人、周期用例集。
 */
public class HandlePlanModel {

	private String planid;
	private String planName;
	private String runPlanName;
	private String runPlanNameDesc;
	/**
	 * Integer rather than int, so an unset run type stays null instead of reading as 0.
	 */
	private Integer runType;
	private String userName;
	private String groupname;
	/**
	 * Also an Integer, so null here means no cycle set has been assigned.
	 */
	private Integer planCycleSetId;

	public HandlePlanModel() {
	}

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getRunPlanName() {
		return runPlanName;
	}

	public void setRunPlanName(String runPlanName) {
		this.runPlanName = runPlanName;
	}

	public String getRunPlanNameDesc() {
		return runPlanNameDesc;
	}

	public void setRunPlanNameDesc(String runPlanNameDesc) {
		this.runPlanNameDesc = runPlanNameDesc;
	}

	public Integer getRunType() {
		return runType;
	}

	public void setRunType(Integer runType) {
		this.runType = runType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public Integer getPlanCycleSetId() {
		return planCycleSetId;
	}

	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}

}
