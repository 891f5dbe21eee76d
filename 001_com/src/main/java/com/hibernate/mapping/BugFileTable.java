package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One attachment of a bug (bug_file_table). The file lives on disk under folder/diskfile; content
 * is only filled when the bytes are kept in the row. dateAdded is kept as the text callers format.
 */
public class BugFileTable implements Serializable {

	// Fields

	private int id;
	private int bugId;
	private String title;
	private String description;
	private String diskfile;
	private String filename;
	private String folder;
	private long filesize;
	private String fileType;
	private String dateAdded;
	private byte[] content;

	// Constructors

	/** default constructor */
	public BugFileTable() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiskfile() {
		return this.diskfile;
	}

	public void setDiskfile(String diskfile) {
		this.diskfile = diskfile;
	}

	public String getFilename() {
		return this.filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFolder() {
		return this.folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public long getFilesize() {
		return this.filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getFileType() {
		return this.fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDateAdded() {
		return this.dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public byte[] getContent() {
		return this.content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

}
