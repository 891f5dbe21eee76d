/*
 * Carries one uploaded file record as a serializable bean: the project and module item it belongs
 * to, its stored name and path, type, size, creator and timestamps. Each field passes through its
 * getter and setter unchanged. lastModified can also be set from text, which parseDate turns into
 * a Date.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A file uploaded to a module item of a project (file_manage): where it is saved, its size and
 * type, who created it and when.
 */
public class FileManage implements Serializable {

	// Fields

	private int id;
	/**
	 * The project and module references are Integer, so they can stay null when unset, whereas id
	 * and fileType default to 0.
	 */
	private Integer projectId;
	private Integer moduleType;
	private Integer moduleId;
	private String fileName;
	private String savePath;
	private int fileType;
	/**
	 * Size is kept as text exactly as given; nothing here computes or checks it.
	 */
	private String size;
	private String createUser;
	private Date createDate;
	private Date lastModified;
	private String fileSource;
	private String remark;

	// Constructors

	/** default constructor */
	public FileManage() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getProjectId() {
		return this.projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getModuleType() {
		return this.moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Integer getModuleId() {
		return this.moduleId;
	}

	public void setModuleId(Integer moduleId) {
		this.moduleId = moduleId;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSavePath() {
		return this.savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getFileType() {
		return this.fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getSize() {
		return this.size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCreateUser() {
		return this.createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String getFileSource() {
		return this.fileSource;
	}

	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Text overload of the lastModified setter. It always overwrites the stored date, so blank or
	 * unparseable text clears an earlier value to null.
	 */
	public void setLastModified(String lastModified) {
		this.lastModified = parseDate(lastModified);
	}

	/** Reads the "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text callers pass; other text gives null. */
	private static Date parseDate(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		// Trimming before the length test keeps surrounding spaces from picking the pattern. A
		// 10-character yyyy-MM-dd text takes the date-only pattern and yields midnight in the
		// default time zone; anything longer takes the time pattern.
		String t = text.trim();
		try {
			// A new SimpleDateFormat is made on each call because a shared instance is not
			// thread-safe. A 19-character yyyy-MM-dd HH:mm:ss text keeps its time of day.
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
		} catch (ParseException e) {
			return null;
		}
	}

}
