/*
 * Holds shared path and folder-name constants, with requirement-management names under RQM.
 */
package com.ixvavex.testcenter.util;

import java.io.File;

public interface TestConstant {

	String SCM_PATH =File.separator+"scm";
	/**
	 * 需求管理中使用到的常量
	 */
	interface RQM {
		//需求文件 储存的文件夹名
		String REM_DIR = "requirement";
		String CASE_DIR = "allcase";
	 }
}
