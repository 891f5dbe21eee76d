package com.lormeria.cbod.flex.variable;

/**
 * 系统运行配置 (启动时由 ConfigLoad 从 testcenter.tx_pklistmemo 读入).
 */
public class TcWorkConfig {
	/** 是否启用了考勤功能 (tx_value 为 1 时启用) */
	public static boolean attendanceEnabled = false;
}
