/*
 * Plain holder linking one file record, keyed by an int fileId, to a case through its String
 * caseId, with two string values; an unset fileId reads 0.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 实体：表 mcm_case_file（映射见 McmCaseFile.hbm.xml）
 */
public class McmCaseFile {
	private int fileId;
	private String caseId;
	private String fileStr;
	private String serverStr;

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getFileStr() {
		return fileStr;
	}

	public void setFileStr(String fileStr) {
		this.fileStr = fileStr;
	}

	public String getServerStr() {
		return serverStr;
	}

	public void setServerStr(String serverStr) {
		this.serverStr = serverStr;
	}
}
