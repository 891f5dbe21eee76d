/*
 * Static factory that builds a new Excel request handler or database backup implementation on
 * every call.
 */
package com.ixvavex.io;

import com.ixvavex.io.xls.ExcelReqHandler;

/**
 * IO操作工厂
 * 
 *
 */
public class IOHandlerFactory {

	public static IExcel getReqHandler() {
		return new ExcelReqHandler();
	}
	
	public static IDBBackup getDBBackImpl() {
		return new DBBackupImpl();
	}
}
