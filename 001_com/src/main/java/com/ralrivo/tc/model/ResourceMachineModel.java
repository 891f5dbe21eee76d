/*
 * Holds one row linking a server to a resource. It has its own key, a server ID, a resource ID,
 * and server name, make, OS type, state and owner. All members are plain fields with getters and
 * setters, and no value is checked.
 */
package com.ralrivo.tc.model;

/**
 * 资源服务器表
 *
 */
public class ResourceMachineModel {
	/** 主键 */
	private int pk_id;
	/**
	 * 服务器ID
	 */
	private int machId;
	/**
	 * 资源ID
	 */
	private int rgId;
	/**
	 * 服务器名称
	 */
	private String machineName;
	/**
	 * 服务器生产类型
	 */
	private String manufactureType;
	/**
	 * 操作系统类型
	 */
	private String osType;
	/**
	 * 服务器情况
	 */
	private String operateState;
	/**
	 *所属用户ID
	 */
	private String ownerId;
	
	public int getPk_id() {
		return pk_id;
	}
	/**
	 * Assigns without "this." because the parameter pkId does not shadow the pk_id field.
	 */
	public void setPk_id(int pkId) {
		pk_id = pkId;
	}
	public int getMachId() {
		return machId;
	}
	public void setMachId(int machId) {
		this.machId = machId;
	}
	public int getRgId() {
		return rgId;
	}
	public void setRgId(int rgId) {
		this.rgId = rgId;
	}
	public String getMachineName() {
		return machineName;
	}
	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}
	public String getManufactureType() {
		return manufactureType;
	}
	public void setManufactureType(String manufactureType) {
		this.manufactureType = manufactureType;
	}
	public String getOsType() {
		return osType;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public String getOperateState() {
		return operateState;
	}
	public void setOperateState(String operateState) {
		this.operateState = operateState;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
}
