/*
 * Declares a database backup contract. Implementations take connection settings and file locations
 * through the setters, then back up, recover and report on data using JSONObject payloads, with
 * separate DB2 property and package methods.
 */
package com.ixvavex.io;

import net.sf.json.JSONObject;

public interface IDBBackup {
	public void setHost(String host, String username, String password, String dbname);
	public void setFileName(String localURL, String serviceURL, String table);
	public JSONObject refleshBackUpInfo() throws Exception;
	public boolean backup(JSONObject obj) throws Exception;
	public JSONObject recover(JSONObject obj) throws Exception;
	public boolean isImportFileExist();
	public JSONObject getAllProject(Integer caseId);
	public JSONObject loadDB2Properties();
	public JSONObject db2PackageBackFile(JSONObject obj);
	public JSONObject writeDB2Properties(JSONObject obj);
}
