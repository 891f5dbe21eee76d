/*
 * Holds one test machine record: an int id, text fields for owner, name, description, states,
 * resource group, type and position, plus VM details as a text mark, two int sizes and a text
 * condition. Each accessor passes its value through unchanged, with no validation or
 * synchronization.
 */
package com.ralrivo.tc.model;

public class TestMachineModel {
	/**
	 * Spelled machID with capital ID, so its accessors are getMachID and setMachID; any mapping by
	 * property name must use that casing.
	 */
	private int machID;
	private String owner;
	private String machName;
	/**
	 * Both states are free text; no fixed set of values is enforced here.
	 */
	private String manageState;
	private String machDesc;
	private String operateState;
	private String resourceGroup;
	private String machType;
	private String position;
	private String vmMark;
	/**
	 * The two VM sizes are plain ints defaulting to 0; no unit is fixed here, and negative values
	 * are accepted.
	 */
	private int vmDiskSpace;
	private int vmMemorySpace;
	/**
	 * Null until set, like every other string field.
	 */
	private String vmCondition;

	public String getVmMark() {
		return vmMark;
	}

	public void setVmMark(String vmMark) {
		this.vmMark = vmMark;
	}

	public int getVmDiskSpace() {
		return vmDiskSpace;
	}

	public void setVmDiskSpace(int vmDiskSpace) {
		this.vmDiskSpace = vmDiskSpace;
	}

	public int getVmMemorySpace() {
		return vmMemorySpace;
	}

	public void setVmMemorySpace(int vmMemorySpace) {
		this.vmMemorySpace = vmMemorySpace;
	}

	public String getVmCondition() {
		return vmCondition;
	}

	public void setVmCondition(String vmCondition) {
		this.vmCondition = vmCondition;
	}

	public String getMachName() {
		return machName;
	}

	public void setMachName(String machName) {
		this.machName = machName;
	}

	public String getManageState() {
		return manageState;
	}

	public void setManageState(String manageState) {
		this.manageState = manageState;
	}

	public int getMachID() {
		return machID;
	}

	/**
	 * Any int is stored, 0 included, which matches the default of an unset record.
	 */
	public void setMachID(int machID) {
		this.machID = machID;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getMachDesc() {
		return machDesc;
	}

	public void setMachDesc(String machDesc) {
		this.machDesc = machDesc;
	}

	public String getOperateState() {
		return operateState;
	}

	public void setOperateState(String operateState) {
		this.operateState = operateState;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getMachType() {
		return machType;
	}

	public void setMachType(String machType) {
		this.machType = machType;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

}
