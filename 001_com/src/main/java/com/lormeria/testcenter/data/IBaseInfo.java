/*
 * Exposes a fixed projectId constant that is separate from the mutable one in BaseInfo.
 */
package com.lormeria.testcenter.data;

/**
 * 提供测试中心模块需要的数据
 * */
public interface IBaseInfo {
	public static String projectId="123";
	
	
}
