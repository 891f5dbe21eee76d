/*
 * Data holder for one machine's hardware details: identity strings, memory and disk sizes, system
 * marks, and CPU facts such as type, architecture, core and CPU counts and clock speed. The
 * machineId int is meant to tie the record to a server. Every member is a plain field with a
 * getter and setter, and no value is derived from another or checked.
 */
package com.ralrivo.tc.model;

public class HardWareInfoModel {

	/**
	 * 硬件信息表主键
	 */
	private int hardWareId;
	/**
	 * 生厂商
	 */
	private String manufacturer;
	/**
	 * 型号
	 */
	private String model;
	
	/**
	 * IP地址
	 */
	private String ipAddr;
	/**
	 * 内存大小
	 */
	private int memory;
	/**
	 * 总磁盘空间
	 */
	private int allDiskSpace;
	/**
	 * 可用磁盘空间
	 */
	private int avaiDiskSpace;
	/**
	 * MAC地址
	 */
	private String macAddr;
	/**
	 * 系统版本
	 */
	private String sysBuild;
	/**
	 * 系统标识
	 */
	private String sysMark;
	/**
	 * 型号
	 */
	private String modelNum;
	/**
	 * 序号
	 */
	private String sequenceNum;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * CPU类型
	 */
	private String processorType;       
	/**
	 * 架构
	 */
	private String frame;             
	/**
	 * 位宽
	 */
	private String frameWidth;     
	/**
	 * 已安装内核
	 */
	private int installedCore;         
	/**
	 * 逻辑CPU数
	 */
	private int cpuCount;               
	/**
	 * 硅芯片数
	 */
	private int siliconCount;           
	/**
	 * 生厂商
	 */
	private String cpuManufacturer;    
	/**
	 * 时钟频率
	 */
	private int clockSpeed;           
	/**
	 * 服务器ID
	 */
	private int machineId;  
	
	
	/**
	 * The processor accessors come before the basic hardware accessors. Their order has no effect,
	 * since each pair touches only its own field.
	 */
	public String getProcessorType() {
		return processorType;
	}

	public void setProcessorType(String processorType) {
		this.processorType = processorType;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public String getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(String frameWidth) {
		this.frameWidth = frameWidth;
	}

	public int getInstalledCore() {
		return installedCore;
	}

	public void setInstalledCore(int installedCore) {
		this.installedCore = installedCore;
	}

	public int getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(int cpuCount) {
		this.cpuCount = cpuCount;
	}

	public int getSiliconCount() {
		return siliconCount;
	}

	public void setSiliconCount(int siliconCount) {
		this.siliconCount = siliconCount;
	}

	public String getCpuManufacturer() {
		return cpuManufacturer;
	}

	public void setCpuManufacturer(String cpuManufacturer) {
		this.cpuManufacturer = cpuManufacturer;
	}

	public int getClockSpeed() {
		return clockSpeed;
	}

	public void setClockSpeed(int clockSpeed) {
		this.clockSpeed = clockSpeed;
	}

	public int getHardWareId() {
		return hardWareId;
	}

	public void setHardWareId(int hardWareId) {
		this.hardWareId = hardWareId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public int getMemory() {
		return memory;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	public int getAllDiskSpace() {
		return allDiskSpace;
	}

	public void setAllDiskSpace(int allDiskSpace) {
		this.allDiskSpace = allDiskSpace;
	}

	public int getAvaiDiskSpace() {
		return avaiDiskSpace;
	}

	public void setAvaiDiskSpace(int avaiDiskSpace) {
		this.avaiDiskSpace = avaiDiskSpace;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getSysBuild() {
		return sysBuild;
	}

	public void setSysBuild(String sysBuild) {
		this.sysBuild = sysBuild;
	}

	/**
	 * Returns the stored mark unchanged, including null if it was never set.
	 */
	public String getSysMark() {
		return sysMark;	}

	public void setSysMark(String sysMark) {
		this.sysMark = sysMark;
	}

	public String getModelNum() {
		return modelNum;
	}

	public void setModelNum(String modelNum) {
		this.modelNum = modelNum;
	}

	public String getSequenceNum() {
		return sequenceNum;
	}

	public void setSequenceNum(String sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Server link as an int, read and written only here; 0 until set.
	 */
	public int getMachineId() {
		return machineId;
	}

	public void setMachineId(int machineId) {
		this.machineId = machineId;
	}
	
	
}
