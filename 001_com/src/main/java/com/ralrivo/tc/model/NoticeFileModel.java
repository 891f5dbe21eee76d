/*
 * Plain bean for one notice attachment, tied to its notice by noticeId and keeping the file's
 * display name apart from its stored path.
 */
package com.ralrivo.tc.model;

/**
 * 通知的附件（tc_notice_file 的一行）。
 */
public class NoticeFileModel {

	private int fileId;
	private int noticeId;
	/**
	 * Integer, unlike the int ids beside it, so an attachment can carry a null project id.
	 */
	private Integer projectId;
	private String filename;
	private String filePath;

	public NoticeFileModel() {
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
