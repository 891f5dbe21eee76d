/*
 * Carries one document's metadata as a plain mutable bean: each property is a private field with a
 * getter and setter that store and return the value unchanged, with no validation or conversion.
 */
package com.lormeria.cbod.flex.dm.bean;

public class DocumentInfo {

	/**
	 * Numeric ids default to 0 when never set, so a 0 here can mean either unset or a stored id of
	 * 0.
	 */
	private int docId;
	private int cateId;
	private int dirId;
	private String docName;
	/**
	 * Category name copied next to cateId; DMCateDaoImpl.upCate rewrites the cateName column of
	 * documentinfo when a category is renamed, so this value follows the categoryinfo row.
	 */
	private String cateName;
	private String dirName;
	private String docCreated;
	/**
	 * Dates are held as strings, so any formatting or parsing happens outside this class.
	 */
	private String docCreateDate;
	
	private String docUpload;
	private int docDown;
	private String docUploadDate;
	private String lastModified;
	private String docType;
	/**
	 * Size is a string, so callers cannot compare or sum it numerically without parsing it first.
	 */
	private String docSize;
	private String description;
	private String fileDirPath;
	
	private String dateType;
	
	public int getDocId() {
		return docId;
	}
	public void setDocId(int docId) {
		this.docId = docId;
	}
	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	public int getDirId() {
		return dirId;
	}
	public void setDirId(int dirId) {
		this.dirId = dirId;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public String getDirName() {
		return dirName;
	}
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
	
	public String getDocCreated() {
		return docCreated;
	}
	public void setDocCreated(String docCreated) {
		this.docCreated = docCreated;
	}
	public String getDocCreateDate() {
		return docCreateDate;
	}
	public void setDocCreateDate(String docCreateDate) {
		this.docCreateDate = docCreateDate;
	}
	public String getDocUpload() {
		return docUpload;
	}
	public void setDocUpload(String docUpload) {
		this.docUpload = docUpload;
	}
	public int getDocDown() {
		return docDown;
	}
	public void setDocDown(int docDown) {
		this.docDown = docDown;
	}
	public String getDocUploadDate() {
		return docUploadDate;
	}
	public void setDocUploadDate(String docUploadDate) {
		this.docUploadDate = docUploadDate;
	}
	
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public String getDocType() {
		return docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public String getDocSize() {
		return docSize;
	}
	public void setDocSize(String docSize) {
		this.docSize = docSize;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFileDirPath() {
		return fileDirPath;
	}
	/**
	 * The parameter name differs from the field, but the value is stored as given.
	 */
	public void setFileDirPath(String fileDriPath) {
		this.fileDirPath = fileDriPath;
	}
	public String getDateType() {
		return dateType;
	}
	public void setDateType(String dateType) {
		this.dateType = dateType;
	}
	
	
}
