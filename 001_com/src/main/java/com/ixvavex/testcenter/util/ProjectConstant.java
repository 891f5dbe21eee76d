package com.ixvavex.testcenter.util;

/**
 * 测试中心存放常规的定义和用用常量
 */
public interface ProjectConstant {
	/** UserInfo 中获取消息的发送state的key */
	public static final String MESSAGE_INFO = "info";
	
	/** 向用户及客户端消息发送时的act参数名 */
	public static final String ACTION = "act";
	

	/** 测试用例相关 */
	public static interface TestCase {
	} 
}
